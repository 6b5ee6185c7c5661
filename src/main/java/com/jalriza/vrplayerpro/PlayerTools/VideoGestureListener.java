/*
 * Turns a single tap on the video into a toggle of the activity's controls. setActivity must be
 * called before the first tap; returning false leaves the tap unconsumed.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalriza.vrplayerpro.Activities.VideoActivity;

public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    private VideoActivity activity;

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        activity.toggleControlsVisibility();
        return false;
    }
}
