package com.jalriza.vrplayerpro.Activities;

import android.os.Bundle;
import android.view.View;

import com.jalriza.vrplayerpro.PlayerTools.PlayerControls;
import com.jalriza.vrplayerpro.R;

/**
 * The 360 player. It takes VideoActivity's extras and plays the same way; its timer and
 * audio-track buttons and its screenshot go through PlayerControls, and its progress is kept as
 * 360.
 */
public class Video3DActivity extends VideoActivity {

    PlayerControls playerControls = new PlayerControls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playerControls.setActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.timer) {
            playerControls.showTimerDialog(this);
        } else if (view.getId() == R.id.multipleAudio) {
            playerControls.showAudioTrackDialog(this, mediaPlayer, playerControls.getDisplaySize(this).x);
        } else {
            super.onClick(view);
        }
    }

    @Override
    void saveScreenshot() {
        playerControls.saveScreenshot(this, videoPath, mediaPlayer, screenshotPreview);
    }

    /**
     * Pauses and plays again when the time is up, as VideoActivity's countdown does.
     */
    public void pauseWithTimer(int time) {
        startCountdown(time);
    }
}
