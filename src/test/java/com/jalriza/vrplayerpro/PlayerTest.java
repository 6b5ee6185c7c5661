/*
 * Exercises VideoActivity under Robolectric, and holds the static helpers Player360Test reuses.
 * indexTwoVideos registers a media store, grants storage and adds a.mp4 and b.mp4 under "Camera".
 * It then runs MainActivity so the app indexes them, and installs a create listener that records
 * every later MediaPlayer shadow with a 1600x900 picture. Each test opens the player with
 * rowIntent or a VIEW intent through open(), which keeps the controller. Tests click views, idle
 * the main looper and check the newest player's state, toasts, views and a freshly loaded
 * PreferenceStore. The players list is static and shared by both classes, and each indexing clears
 * it.
 */
package com.jalriza.vrplayerpro;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.VideoActivity;
import com.jalriza.vrplayerpro.PlayerTools.AspectRatioSizer;
import com.jalriza.vrplayerpro.PlayerTools.PreferenceStore;
import com.jalriza.vrplayerpro.vr.VrModeSettings;
import com.jalriza.vrplayerpro.vr.VrVideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8 the player, J10 its video view, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static so the helpers and Player360Test see the same list; player() reads its last entry.
     */
    static final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * System property name; tests that need it set it before opening the player, and tearDown
     * clears it.
     */
    static final String REAL_TIMERS = "robolectric.useRealCountDownTimer";
    /**
     * Assigned by open(); tests use it for lifecycle steps and to reach the running activity.
     */
    ActivityController<VideoActivity> controller;

    /** Two videos in "Camera", indexed by the app's start; the players the app makes are kept and report a 16:9 picture. */
    static File[] indexTwoVideos(File root) throws Exception {
        Media.registerStore();
        Media.grantStorage();
        File[] files = {Media.addVideo(new File(root, "Camera"), "a.mp4", 60000, 1000),
                Media.addVideo(new File(root, "Camera"), "b.mp4", 60000, 1000)};
        // Starting MainActivity and idling lets the app index the two files before any player
        // opens.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The list is static, so shadows from an earlier test are dropped here.
        players.clear();
        // The listener is installed after indexing, so only players made later are recorded;
        // 1600x900 gives the 16:9 picture the size checks rely on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1600);
            ReflectionHelpers.setField(shadow, "videoHeight", 900);
            players.add(shadow);
        });
        return files;
    }

    /** The intent VideoListAdapter sends for a row. */
    static Intent rowIntent(Class<?> player, int position, boolean vr) {
        // Position selects the row within the "Camera" folder; the boolean fills "isVRMode".
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("isVRMode", vr)
                .putExtra("isResumeVideo", false).putExtra("folder_name", "Camera")
                .putExtra("sort_val", 1).putExtra("position", position);
    }

    /**
     * idle runs tasks due now without moving the clock; idleFor moves the looper clock by ms and
     * runs what falls due in that span.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    static void idleFor(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    /**
     * Throws IndexOutOfBoundsException when no player has been made yet, since get(-1) is out of
     * range.
     */
    static ShadowMediaPlayer player() { return players.get(players.size() - 1); }
    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    /**
     * Gives the resource id the drawable was created from, so icons compare against R.drawable
     * constants.
     */
    static int icon(View root, int id) { return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId(); }
    /**
     * Idling after the click lets posted work finish before the caller asserts.
     */
    static void click(View root, int id) { root.findViewById(id).performClick(); idle(); }
    /**
     * The latest popup is the More menu when called right after clicking moreOptions.
     */
    static View popup() { return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(); }

    static PreferenceStore prefs() {
        // A new store that loads what was persisted, so asserts see saved values rather than the
        // activity's in-memory state.
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.loadPreferences();
        return store;
    }

    /** Types into the open timer dialog and taps OK; true when the dialog closed. */
    static boolean setTimer(String value) {
        // Assumes the latest dialog is the timer dialog, opened by clicking R.id.timer beforehand.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.timerEditText)).setText(value);
        dialog.findViewById(R.id.okay).performClick();
        return !dialog.isShowing();
    }

    View open(Intent intent) {
        // setup() runs create, start and resume in order.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        idle();
        return controller.get().getWindow().getDecorView();
    }

    @Before
    public void setUp() throws Exception {
        indexTwoVideos(tmp.getRoot());
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_TIMERS);
    }

    @Test
    public void playsTheFolderInOrderClosesAfterTheLastAndKeepsProgress() {
        View root = open(rowIntent(VideoActivity.class, 0, false));
        assertEquals("a.mp4", text(root, R.id.toolbarName));
        assertEquals(State.STARTED, player().getState());
        // A drag up on the left half of the screen sets the brightness, not the volume.
        long t = SystemClock.uptimeMillis();
        // The first point is ACTION_DOWN at y 400, and the rest are moves up to y 100, all at x
        // 100, which is in the left half.
        for (int y : new int[]{400, 390, 380, 100}) {
            controller.get().onTouchEvent(MotionEvent.obtain(t, t, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.brightnessSeekBar).getVisibility());
        // On the first video, previous only toasts and stays on a.mp4.
        click(root, R.id.previousVideo);
        assertEquals("First Video", ShadowToast.getTextOfLatestToast());
        // The next video plays even after a pause, and one tap on play pauses it.
        click(root, R.id.play);
        click(root, R.id.nextVideo);
        assertEquals("b.mp4", text(root, R.id.toolbarName));
        assertEquals(DataSource.toDataSource(new File(tmp.getRoot(), "Camera/b.mp4").getPath()), player().getDataSource());
        click(root, R.id.play);
        assertEquals(State.PAUSED, player().getState());
        click(root, R.id.play);
        // Rotate turns the screen in this same player, and More opens again after it.
        click(root, R.id.moreOptions);
        click(popup(), R.id.rotate);
        // The landscape qualifier plus configurationChange simulates the turn; the toolbar is read
        // from the activity's current window afterwards.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("b.mp4", text(controller.get().getWindow().getDecorView(), R.id.toolbarName));
        click(root, R.id.moreOptions);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A screenshot pauses; one tap on play plays again.
        click(popup(), R.id.screenshot);
        assertEquals(State.PAUSED, player().getState());
        // No frame at that time: the user isn't told it was saved, and the store gets no picture.
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        // No frame was registered, so the image store stays empty.
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        click(root, R.id.screenshotPreview);
        click(root, R.id.play);
        assertEquals(State.STARTED, player().getState());
        // On the last video, next only toasts.
        click(root, R.id.nextVideo);
        assertEquals("Last Video", ShadowToast.getTextOfLatestToast());
        click(root, R.id.play);
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.ic_play_circle, icon(root, R.id.play));
        click(root, R.id.play);
        assertEquals(State.STARTED, player().getState());
        // Idling 61000 ms lets b.mp4 play to its end; with no next video the activity finishes
        // itself.
        idleFor(61000);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("b.mp4", prefs().getVideoName());
        // The stored position is 1, b.mp4's row.
        assertEquals(1, prefs().getPosition());
        assertFalse(prefs().is360());
    }

    @Test
    public void sleepTimerTakesFiveToFiftyNineAndPlaysAgainWhenTimeIsUp() {
        System.setProperty(REAL_TIMERS, "true");
        View root = open(rowIntent(VideoActivity.class, 0, false));
        click(root, R.id.timer);
        // 4 and 60 are both rejected, bounding the accepted range at 5 to 59.
        for (String wrong : new String[]{"4", "60"}) {
            assertFalse(setTimer(wrong));
            assertEquals("Enter valid value", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(setTimer(""));
        assertEquals("Empty Field", ShadowToast.getTextOfLatestToast());
        assertTrue(setTimer("5"));
        assertEquals(State.PAUSED, player().getState());
        // 4500 ms is short of the 5 seconds set, so playback is still paused; 1000 ms more passes
        // it.
        idleFor(4500);
        assertEquals(State.PAUSED, player().getState());
        idleFor(1000);
        assertEquals(State.STARTED, player().getState());
        // Leaving while the timer runs is no crash when its time is up.
        click(root, R.id.timer);
        // The timer is still running when the activity is destroyed; idling 6000 ms lets it expire
        // afterwards, and the test passes if nothing throws.
        assertTrue(setTimer("5"));
        controller.pause().stop().destroy();
        idleFor(6000);
    }

    @Test
    public void subtitlesOnlyWithAnSrtBesideTheVideoAndTheLastIsKept() throws Exception {
        // An empty a.srt with a.mp4's base name; b.mp4 has no matching file.
        File srt = new File(tmp.getRoot(), "Camera/a.srt");
        srt.createNewFile();
        View root = open(rowIntent(VideoActivity.class, 0, false));
        click(root, R.id.subtitle);
        assertEquals(R.drawable.sub_on, icon(root, R.id.subtitle));
        assertEquals(View.VISIBLE, root.findViewById(R.id.subtitleText1).getVisibility());
        // Pausing makes the activity save the subtitle path, which is checked before resuming.
        controller.pause();
        assertEquals(srt.getPath(), prefs().getLastSubPath());
        controller.resume();
        click(root, R.id.nextVideo);
        click(root, R.id.subtitle);
        assertEquals("Subtitle Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sub_off, icon(root, R.id.subtitle));
        // From a.mp4 with subtitles off, b.mp4 doesn't get a.srt.
        click(root, R.id.previousVideo);
        click(root, R.id.nextVideo);
        click(root, R.id.subtitle);
        assertEquals(R.drawable.sub_off, icon(root, R.id.subtitle));
        click(root, R.id.backPressed);
        // Leaving with subtitles off stores an empty path.
        assertEquals("", prefs().getLastSubPath());
    }

    @Test
    public void subtitleSettingsMapTheBarToSizesTenToFiftyAndAreKept() {
        View root = open(rowIntent(VideoActivity.class, 0, false));
        click(root, R.id.moreOptions);
        click(popup(), R.id.subSettings);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The position is a percent of the screen's height, shown again as it was chosen.
        drag(dialog.findViewById(R.id.subPosBar), dialog.findViewById(R.id.subPosBar).getWidth());
        click(dialog, R.id.okay);
        click(root, R.id.moreOptions);
        click(popup(), R.id.subSettings);
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("100%", text(dialog, R.id.textPosition));
        SeekBar size = dialog.findViewById(R.id.subSizeBar);
        // Touching the size bar and letting go without moving it keeps the size.
        int kept = prefs().getSubTextSize();
        // A touch start and stop with no progress change must not rewrite the stored size.
        shadowOf(size).getOnSeekBarChangeListener().onStartTrackingTouch(size);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(kept, prefs().getSubTextSize());
        // The bar's two ends map to sizes 10 and 50, and the subtitle view takes the size at once,
        // before OK.
        drag(size, 0);
        assertEquals("10", text(dialog, R.id.textSize));
        drag(size, size.getWidth());
        assertEquals("50", text(dialog, R.id.textSize));
        assertEquals(50f, ((TextView) root.findViewById(R.id.subtitleText1)).getTextSize(), 0f);
        // Four steps up land on "Bold/Italic", stored as style 3.
        for (int i = 0; i < 4; i++) dialog.findViewById(R.id.upStyle).performClick();
        assertEquals("Bold/Italic", text(dialog, R.id.textStyle));
        click(dialog, R.id.okay);
        assertEquals(50, prefs().getSubTextSize());
        assertEquals(3, prefs().getSubTextStyle());
    }

    static void drag(SeekBar bar, float x) {
        long t = SystemClock.uptimeMillis();
        // A press and release at the same x moves the bar to that point; y 5 keeps the touch
        // inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void viewIntentPlaysItsVideoAndTheTimerButtonTogglesVrAndTheSizeCycle() {
        // Store id 2 resolves to b.mp4, the second video added.
        View root = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/2")));
        assertEquals("b.mp4", text(root, R.id.toolbarName));
        assertEquals(State.STARTED, player().getState());
        FrameLayout frame = root.findViewById(R.id.frameLayout);
        // The player puts its VrVideoView first in the frame, and the layout params read below are
        // that view's.
        assertTrue(frame.getChildAt(0) instanceof VrVideoView);
        ViewGroup.LayoutParams lp = frame.getChildAt(0).getLayoutParams();
        // 16:9 on the 320x470 screen: best fit, stretch, best fit.
        assertSize(lp, 320, 180, null);
        click(root, R.id.screenSize);
        assertSize(lp, 320, 470, "STRETCH");
        click(root, R.id.screenSize);
        assertSize(lp, 320, 180, "BEST FIT");
        // Here the timer button toggles VR mode, which adds VR BEST FIT to the size cycle; no
        // timer dialog is opened.
        click(root, R.id.timer);
        assertTrue(VrModeSettings.isVrMode());
        click(root, R.id.screenSize);
        assertSize(lp, 320, 470, "STRETCH");
        click(root, R.id.screenSize);
        assertSize(lp, 320, 235, "VR BEST FIT");
        click(root, R.id.screenSize);
        assertSize(lp, 320, 180, "BEST FIT");
        click(root, R.id.timer);
        assertFalse(VrModeSettings.isVrMode());
        assertNull(ShadowDialog.getLatestDialog());

        // Only the media store's videos are offered the player; one with no row closes it and keeps the last video.
        controller.pause();
        for (String store : new String[]{"media", "files"}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://" + store + "/external/video/media/9"), "video/*");
            assertEquals(store.equals("media"), !controller.get().getPackageManager().queryIntentActivities(view, 0).isEmpty());
        }
        // Id 9 has no row, so the new player toasts and finishes, and the name b.mp4 saved earlier
        // stays in the preferences.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/9")));
        assertEquals("Video Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("b.mp4", prefs().getVideoName());
    }

    void assertSize(ViewGroup.LayoutParams lp, int width, int height, String label) {
        // Comparing "WxH" strings shows both sides in one failure message.
        assertEquals(width + "x" + height, lp.width + "x" + lp.height);
        // The size mode's name appears in the seekBarProgress text; null skips that check.
        if (label != null) assertEquals(label, text(controller.get().getWindow().getDecorView(), R.id.seekBarProgress));
    }

    @Test
    public void previousGoesBackOnlyInTheFirstTwoAndAHalfSeconds() {
        View root = open(rowIntent(VideoActivity.class, 1, false));
        // After 3000 ms of b.mp4, previous restarts it instead of going back, so the position is
        // near 0.
        idleFor(3000);
        click(root, R.id.previousVideo);
        assertEquals("b.mp4", text(root, R.id.toolbarName));
        assertTrue(player().getCurrentPositionRaw() < 100);
        // At 1000 ms, inside the first 2.5 s after the restart, previous goes back to a.mp4.
        idleFor(1000);
        click(root, R.id.previousVideo);
        assertEquals("a.mp4", text(root, R.id.toolbarName));
        // The time played of the video before doesn't count for the next.
        idleFor(3100);
        click(root, R.id.nextVideo);
        click(root, R.id.previousVideo);
        assertEquals("a.mp4", text(root, R.id.toolbarName));
    }

    @Test
    public void headphonesUnpluggedPauseAndTheMediaButtonToggles() {
        View root = open(rowIntent(VideoActivity.class, 0, false));
        // Plugging in while it plays keeps it playing.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(State.STARTED, player().getState());
        controller.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.ic_play_circle, icon(root, R.id.play));
        controller.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals(State.STARTED, player().getState());
        assertEquals(R.drawable.ic_pause_circle, icon(root, R.id.play));
        // Each media button broadcast toggles between paused and playing.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        idle();
        assertEquals(State.PAUSED, player().getState());
        controller.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        idle();
        assertEquals(State.STARTED, player().getState());
    }

    @Test
    public void brightnessModeIsPutBackOnceWritingSettingsIsAllowedOnTheSettingsScreen() {
        // A first launch in a new process, with writing settings not yet allowed and brightness on automatic.
        ReflectionHelpers.setStaticField(VideoActivity.class, "hasWriteSettings", false);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        View root = open(rowIntent(VideoActivity.class, 0, false));
        // Allowed there, the user comes back, sets the brightness and leaves.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pause and resume make the activity check the permission again after it was granted.
        controller.pause().resume();
        ((SeekBar) root.findViewById(R.id.brightnessSeekBar)).setProgress(90);
        controller.pause();
        // Brightness was changed through the bar, yet the automatic mode is back once the activity
        // pauses.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void bestFitOfATallPictureKeepsTheRatioUnlessInVr() {
        VrVideoView view = new VrVideoView(RuntimeEnvironment.getApplication(), new MediaPlayer(), false);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // A tall 900x1600 picture in 1920x1080 is height-bound: width 1080*900/1600 = 607.5, kept
        // as 607.
        AspectRatioSizer tall = new AspectRatioSizer(900, 1600);
        tall.setFitSize(view, 1920, 1080, false, false);
        assertEquals("607x1080", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        // With the VR flag set, the tall picture fills the whole area instead of keeping its
        // ratio.
        tall.setFitSize(view, 1920, 1080, true, false);
        assertEquals("1920x1080", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        // In VR a 2:1 picture fits by width: 1920/2 = 960 high.
        new AspectRatioSizer(2, 1).setFitSize(view, 1920, 1080, true, false);
        assertEquals("1920x960", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
    }
}
