/*
 * Checks that the floating resume button on the main screen reopens the last played video in the
 * same player class and mode, near where playback stopped. playThenGoHome runs a player for five
 * simulated seconds, leaves it by its back button, tears it down and builds a new MainActivity.
 * resume then taps the button, checks that the dialog's message names the expected file, presses
 * the positive button and returns the activity MainActivity started next, or null if it started
 * none.
 */
package com.jalriza.vrplayerpro;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.Video3DActivity;
import com.jalriza.vrplayerpro.Activities.VideoActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static com.jalriza.vrplayerpro.PlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J3 resume the last video, in the player it was played in. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File[] videos;

    @Before
    public void setUp() throws Exception {
        // Rebuilt before each test under a fresh temporary folder, so a file deleted in one test
        // is present again in the next; the assertions rely on position 0 being a.mp4 and position
        // 1 being b.mp4.
        videos = indexTwoVideos(tmp.getRoot());
    }

    /** Plays the row for 5 s in the given player, leaves it by its back button, and returns the main screen. */
    MainActivity playThenGoHome(Class<? extends VideoActivity> player, int position, boolean vr) {
        // setup() carries the player through create, start and resume with the row's intent, so
        // playback is running before the clock is advanced.
        ActivityController<? extends VideoActivity> controller = Robolectric.buildActivity(player, rowIntent(player, position, vr)).setup();
        idleFor(5000);
        // The back button is pressed while the player is still live, before its lifecycle is torn
        // down; the resumed intent below expects this exit to have kept at least 4000 of the 5000
        // ms played.
        controller.get().findViewById(R.id.backPressed).performClick();
        controller.pause().stop().destroy();
        // A new MainActivity is set up on each call rather than reusing an earlier one.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the first floating button and, when the dialog names a video, Resume. */
    Intent resume(MainActivity main, String name) {
        main.findViewById(R.id.menuItem1).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message must be exactly the file name, with no other text.
        assertEquals(name, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Null when Resume started nothing, which noVideoOrNoFile relies on after deleting the
        // file.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void resumesInThePlayerItWasPlayedIn() {
        Intent intent = resume(playThenGoHome(VideoActivity.class, 1, false), "b.mp4");
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        // Only a lower bound is checked: 5000 ms were played, and the kept point may fall slightly
        // short of that.
        assertTrue(intent.getIntExtra("resumeVideoDuration", 0) >= 4000);
        VideoActivity again = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        idle();
        assertEquals("b.mp4", text(again.getWindow().getDecorView(), R.id.toolbarName));
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertTrue(player().getCurrentPositionRaw() >= 4000);
        again.finish();

        // The second round uses the 3D player in VR mode at position 0, so the resume target must
        // follow the most recent play, not the first.
        intent = resume(playThenGoHome(Video3DActivity.class, 0, true), "a.mp4");
        assertEquals(Video3DActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isVRMode", false));
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void noVideoOrNoFile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuItem1).performClick();
        // With nothing played yet, the button shows a toast instead of a dialog.
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        main = playThenGoHome(VideoActivity.class, 0, false);
        // The file is deleted after it was played, so the dialog still names a.mp4 but Resume must
        // refuse with a toast and start no activity.
        videos[0].delete();
        assertNull(resume(main, "a.mp4"));
        assertEquals("Video File Not Found", ShadowToast.getTextOfLatestToast());
    }
}
