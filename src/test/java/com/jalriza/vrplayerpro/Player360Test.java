/*
 * Drives Video3DActivity under Robolectric from the 360 choice of the second indexed row. It
 * checks that the sleep timer pauses and later resumes playback, and that a screenshot is saved
 * only when the metadata shadow has a frame at the current position. It also checks that leaving
 * stores the video name and the 360 flag in the preferences. Indexing, clicks, looper idling and
 * the latest player shadow all come from PlayerTest's static helpers. The helpers share a static
 * player list, so this class relies on indexTwoVideos clearing that list first.
 */
package com.jalriza.vrplayerpro;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.jalriza.vrplayerpro.Activities.Video3DActivity;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import static com.jalriza.vrplayerpro.PlayerTest.*;
import static org.junit.Assert.*;

/** J9 the 360 player: its tools go through PlayerControls and its progress is kept as 360. */
@RunWith(RobolectricTestRunner.class)
public class Player360Test {
    /**
     * A fresh root per test holds the "Camera" folder that indexTwoVideos fills.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The test sets this JVM-wide property itself, so clearing it here keeps it from reaching
        // later tests.
        System.clearProperty(REAL_TIMERS);
    }

    @Test
    public void playsPausesWithItsTimerTakesAScreenshotAndIsKeptAs360() throws Exception {
        // Index 1 is b.mp4, matching row position 1 in the intent below; its path also keys the
        // frame registered later.
        File b = indexTwoVideos(tmp.getRoot())[1];
        // Set before the activity is built, because the timer checks below depend on it being in
        // force when the timer is made.
        System.setProperty(REAL_TIMERS, "true");
        // The 360 choice of a row.
        ActivityController<Video3DActivity> controller = Robolectric.buildActivity(Video3DActivity.class, rowIntent(Video3DActivity.class, 1, true)).setup();
        // Runs the work the activity posted during setup before the player's state is read.
        idle();
        View root = controller.get().getWindow().getDecorView();
        assertEquals("b.mp4", text(root, R.id.toolbarName));
        assertEquals(State.STARTED, player().getState());

        click(root, R.id.timer);
        // A rejected value leaves the dialog showing, so setTimer returns false.
        assertFalse(setTimer("3"));
        assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
        assertTrue(setTimer("6"));
        assertEquals(State.PAUSED, player().getState());
        // The timer was set to 6, and 6500 ms is past 6 seconds, so playback has resumed by now.
        idleFor(6500);
        assertEquals(State.STARTED, player().getState());

        // Pausing fixes the position, so the frame registered next sits exactly where the
        // screenshot is taken.
        click(root, R.id.play);
        // The frame time is in microseconds: position in ms times 1000 gives the time a capture at
        // this position asks for.
        ShadowMediaMetadataRetriever.addFrame(b.getPath(), player().getCurrentPositionRaw() * 1000L, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        click(root, R.id.moreOptions);
        click(popup(), R.id.screenshot);
        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.screenshotPreview).getVisibility());
        // Exactly one non-empty png must appear under Pictures/VR Player, along with one image row
        // in the store.
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VR Player").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        // Later there is no frame: the user isn't told it was saved, and the store gets no second picture.
        click(root, R.id.play);
        idleFor(1000);
        click(root, R.id.moreOptions);
        click(popup(), R.id.screenshot);
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());

        click(root, R.id.backPressed);
        // Running the lifecycle to destroy lets the activity write its preferences before they are
        // read back.
        controller.pause().stop().destroy();
        assertTrue(prefs().is360());
        assertEquals("b.mp4", prefs().getVideoName());
    }
}
