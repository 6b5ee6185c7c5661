/*
 * Covers the older screens: category lists, the simple player, the VR player, the folder adapter,
 * and what happens without write-settings access. index() puts seven videos in four folders into
 * the test media store and builds MainActivity so the app's database gets filled. category() opens
 * a list by name and value, and play() taps a row and picks a mode in the dialog. simple() and
 * vr() build a player and wait until it is playing. The create listener set in setUp collects
 * every MediaPlayer so tests can inspect the newest one. ScalingPlayer records the scaling mode
 * for the one test that installs it.
 */
package com.jalriza.vrplayerpro;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.Selected_VideoActivity;
import com.jalriza.vrplayerpro.Activities.VR_Activity;
import com.jalriza.vrplayerpro.Activities.VideoList_Activity;
import com.jalriza.vrplayerpro.Activities.VideoView_Activity;
import com.jalriza.vrplayerpro.adapters.Folder_Adapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the older screens, started with the intents their own code builds. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Each test gets a fresh folder for its video files, and JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled in creation order by the create listener, so the last element is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Records the scaling mode, which the host's player does not keep. */
    @Implements(MediaPlayer.class)
    public static class ScalingPlayer extends ShadowMediaPlayer {
        /**
         * Static because Robolectric makes one shadow per player, while the test reads the mode
         * without holding that shadow.
         */
        static int mode;
        @Implementation protected void setVideoScalingMode(int m) { mode = m; }
    }

    @Before
    public void setUp() {
        Media.registerStore();
        Media.grantStorage();
        // Runs for every MediaPlayer created while the test runs, including players made inside
        // the activities.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Set by the VR timer test; cleared here so the property does not reach later tests.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    /** The device's videos, indexed into the app's database by the launcher screen. */
    private void index() throws Exception {
        // Lengths are in milliseconds and every size is 1000 bytes.
        // categoriesSplitTvMoviesAndSongs expects the two Show.HDTV files under TV, Epic and
        // Film.yify.hdtv under Movies, and the rest under Songs.
        add("Shows", "Show.HDTV.E01.mp4", 1500000);
        add("Shows", "Show.HDTV.E02.mp4", 5000000);
        add("Movies", "Epic.mp4", 7000000);
        add("Movies", "Film.yify.hdtv.mp4", 6000000);
        add("Clips", "Clip.yify.hdtv.mp4", 100000);
        add("Clips", "song.mp4", 200000);
        add("Solo", "Edge.mp4", 4200000);
        // Only built for its indexing side effect; the activity itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private void add(String dir, String name, long length) throws Exception {
        Media.addVideo(new File(tmp.getRoot(), dir), name, length, 1000);
    }

    /**
     * Builds the same path Media.addVideo used, so it can be compared with data sources and video
     * URIs.
     */
    private String path(String dir, String name) {
        return new File(new File(tmp.getRoot(), dir), name).getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The "value" extra picks the category; "name" becomes the title.
     */
    private static Selected_VideoActivity category(String name, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Selected_VideoActivity.class)
                .putExtra("name", name).putExtra("value", value);
        return Robolectric.buildActivity(Selected_VideoActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.video_list);
        // Tall enough that all seven rows get child views.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static List<String> names(Activity activity) {
        RecyclerView list = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.video_name));
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a row of a category list and picks a play mode; returns the player's intent. */
    private static Intent play(Activity list, int row, int mode) {
        // Tapping the row's video_ll shows a dialog; mode is the id of its simple or VR choice.
        list(list).getChildAt(row).findViewById(R.id.video_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(mode).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** The simple player, its surface created as the host does once it is shown. */
    private static VideoView_Activity simple(Intent intent) {
        // setup alone does not start playback, because the fake surface holder fires no callbacks.
        return surface(Robolectric.buildActivity(VideoView_Activity.class, intent).setup().get());
    }

    private static VideoView_Activity surface(VideoView_Activity activity) {
        // The first child of the sv1 frame is the SurfaceView. Its callbacks are copied before
        // iterating so one that registers or removes callbacks during surfaceCreated does not
        // disturb the loop.
        SurfaceView view = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.sv1)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** The VR player, once both views were handed the video by their threads. */
    private static VR_Activity vr(Intent intent) throws InterruptedException {
        // Polls for up to 500 × 10 ms = 5 s, because other threads hand the videos over. After
        // that it returns anyway and leaves the state checks to the caller.
        VR_Activity activity = Robolectric.buildActivity(VR_Activity.class, intent).setup().get();
        for (int i = 0; i < 500 && !(state(activity, R.id.video1) == ShadowVideoView.START
                && state(activity, R.id.video2) == ShadowVideoView.START); i++) {
            Thread.sleep(10);
        }
        return activity;
    }

    private static ShadowVideoView view(Activity activity, int id) {
        return shadowOf((VideoView) activity.findViewById(id));
    }

    private static int state(Activity activity, int id) {
        return view(activity, id).getCurrentVideoState();
    }

    /** A one-finger touch that ends with lastAction dx px to the right of where it went down. */
    private static void touch(Activity activity, float dx, int lastAction) {
        // Both events share one down time. The second comes 50 ms later at x = 100 + dx on the
        // same y, so dx = 0 is a tap.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, lastAction, 100 + dx, 100, 0));
    }

    /**
     * These are the extras the players read: list name, sort value and row index.
     */
    private static Intent player(Class<?> cls, String list, int sort, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("folder_name", list).putExtra("sort_val", sort).putExtra("position", position);
    }

    /**
     * Position defaults to -1 so that a missing extra fails even when the expected index is 0.
     */
    private static void assertPlayer(Class<?> cls, int sort, int position, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals("TV", intent.getStringExtra("folder_name"));
        assertEquals(sort, intent.getIntExtra("sort_val", 0));
        assertEquals(position, intent.getIntExtra("position", -1));
    }

    private static int mode() {
        // The "mode" preference; -1 means it was never written, and the tests expect 0 after the
        // simple player and 1 after VR.
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", 0).getInt("mode", -1);
    }

    /**
     * A category row opens either player with the list's name, sort value 6 and the tapped index,
     * and each choice records its mode. The info dialog's negative button shares the row's media
     * store Uri.
     */
    @Test
    public void categoryRowsOpenEitherPlayer() throws Exception {
        index();
        // TV is value 2 and lists only the two Show.HDTV episodes.
        Selected_VideoActivity tv = category("TV", 2);
        assertEquals("TV", tv.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Show.HDTV.E01.mp4", "Show.HDTV.E02.mp4"), names(tv));
        // Row 1 picked as simple gives position 1 with sort value 6.
        assertPlayer(VideoView_Activity.class, 6, 1, play(tv, 1, R.id.simple));
        assertEquals(0, mode());
        assertPlayer(VR_Activity.class, 6, 0, play(tv, 0, R.id.vr));
        assertEquals(1, mode());

        // Share hands other apps the row's media store Uri (the first video added).
        list(tv).getChildAt(0).findViewById(R.id.info_ll).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The started intent is a chooser; the actual send intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(tv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Checks that the simple player opens the right file and starts it. A drag seeks forward, the
     * Crop and default menu items switch the scaling mode, and the VR button hands the same list
     * and position to VR_Activity.
     */
    @Test
    @Config(shadows = ScalingPlayer.class)
    public void simplePlayerPlaysScalesAndSwitchesToVr() throws Exception {
        index();
        // The controller is kept so the test can pause the screen later.
        ActivityController<VideoView_Activity> controller = Robolectric.buildActivity(VideoView_Activity.class,
                player(VideoView_Activity.class, "TV", 6, 1)).setup();
        VideoView_Activity activity = surface(controller.get());
        assertEquals("Show.HDTV.E02.mp4", text(activity.getWindow().getDecorView(), R.id.toolbar_name));
        // The newest player is the one the activity just created on surface creation.
        MediaPlayer mp = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        assertEquals(DataSource.toDataSource(path("Shows", "Show.HDTV.E02.mp4")), shadowOf(mp).getDataSource());
        // Seeks to 3000 ms. The 60 px drag below then moves it to 3500 ms, so 500 ms further.
        mp.seekTo(3000);
        idle();
        touch(activity, 60, MotionEvent.ACTION_MOVE); // a drag 60 px to the right
        idle();
        assertEquals(3500, mp.getCurrentPosition());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Crop", toolbar.getMenu().findItem(R.id.crop).getTitle());
        shadowOf(activity).clickMenuItem(R.id.crop);
        // Crop selects scaling with cropping, and def goes back to plain fit.
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, ScalingPlayer.mode);
        shadowOf(activity).clickMenuItem(R.id.def);
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, ScalingPlayer.mode);

        // Switching to VR stores mode 1 and finishes this screen; the pause is what makes the
        // finishing state visible.
        activity.findViewById(R.id.vr_mode).performClick();
        controller.pause();
        assertTrue(activity.isFinishing());
        assertEquals(1, mode());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertPlayer(VR_Activity.class, 6, 1, intent);
        VR_Activity vr = vr(intent);
        // Both eye views are handed the same file path.
        assertEquals(path("Shows", "Show.HDTV.E02.mp4"), view(vr, R.id.video1).getVideoURIString());
        assertEquals(path("Shows", "Show.HDTV.E02.mp4"), view(vr, R.id.video2).getVideoURIString());

        // The VR player's previous video, switched back to simple: it starts at 0:00, not where the
        // other video was left, and closed while locked it releases its player and stops its runnables.
        vr.findViewById(R.id.prev).performClick();
        // Prev from position 1 opens position 0, the E01 episode.
        VR_Activity first = vr(shadowOf(vr).getNextStartedActivity());
        first.findViewById(R.id.vr_mode).performClick();
        ActivityController<VideoView_Activity> back = Robolectric.buildActivity(VideoView_Activity.class,
                shadowOf(first).getNextStartedActivity()).setup();
        surface(back.get());
        // The player created by the rebuilt simple screen.
        MediaPlayer again = players.get(players.size() - 1);
        idle();
        assertEquals(DataSource.toDataSource(path("Shows", "Show.HDTV.E01.mp4")), shadowOf(again).getDataSource());
        assertEquals(0, again.getCurrentPosition());
        back.get().findViewById(R.id.lock).performClick();
        back.pause().stop().destroy();
        // END shows the player was released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        // Two seconds of queued main-looper work run here. The locked overlay still being visible
        // afterwards is the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, back.get().findViewById(R.id.locked).getVisibility());
    }

    /**
     * Covers the VR player's pause timer, its screenshot save and share, and switching back to the
     * simple player. It also checks that a destroyed VR screen does not hide its controls later.
     */
    @Test
    public void vrPlayerTimesSharesScreenshotAndSwitchesToSimple() throws Exception {
        index();
        // Uses a real CountDownTimer so the countdown advances with the looper clock; tearDown
        // clears it.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        // Screenshots are written to the public Pictures directory, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // 2400000000 µs equals the 2400000 ms seek done below, so the retriever returns this 4x4
        // frame for that position.
        ShadowMediaMetadataRetriever.addFrame(path("Shows", "Show.HDTV.E01.mp4"), 2400000000L, frame);
        VR_Activity activity = vr(player(VR_Activity.class, "TV", 6, 0));
        assertEquals("Show.HDTV.E01.mp4", text(activity.getWindow().getDecorView(), R.id.toolbar_name));

        idle();
        // The tsec menu item is titled "10 sec".
        assertEquals("10 sec", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tsec).getTitle());
        // The fsec item pauses playback and asks for confirmation; the positive button starts the
        // countdown.
        shadowOf(activity).clickMenuItem(R.id.fsec);
        assertEquals(ShadowVideoView.PAUSE, state(activity, R.id.video1));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView info = activity.findViewById(R.id.progress_info);
        // Either 4 or 5 is accepted, since one tick may already have passed before the text is
        // read.
        assertTrue(info.getText().toString().matches("Time Left: [45] sec"));
        // After 5 s the info text is gone and both eye views are playing again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(ShadowVideoView.START, state(activity, R.id.video1));
        assertEquals(ShadowVideoView.START, state(activity, R.id.video2));

        // A frame at 40:00, past what int microseconds can hold.
        ((VideoView) activity.findViewById(R.id.video1)).seekTo(2400000);
        activity.findViewById(R.id.screenshot).performClick();
        assertEquals("Image Saved to Pictures Folder", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VR Video Player");
        // Exactly one file, and it is not empty: the grabbed frame was written there.
        assertEquals(1, dir.list().length);
        assertTrue(dir.listFiles()[0].length() > 0);
        // The host's media store hands the shared copy (its second image row) a stream to fill.
        Uri copy = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        shadowOf(activity.getContentResolver()).registerOutputStream(copy, new ByteArrayOutputStream());
        // The preview opens a dialog whose share button builds a send intent for the saved image.
        activity.findViewById(R.id.screenshot_preview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(copy, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.vr_mode).performClick();
        // Switching to simple stores mode 0 and keeps sort 6 and position 0.
        assertEquals(0, mode());
        assertPlayer(VideoView_Activity.class, 6, 0, shadowOf(activity).getNextStartedActivity());

        // Next closes the screen; destroyed, it no longer runs its hide of the controls.
        ActivityController<VR_Activity> closed = Robolectric.buildActivity(VR_Activity.class,
                player(VR_Activity.class, "TV", 6, 0)).setup();
        // Next on a separate VR screen, which is destroyed right after.
        closed.get().findViewById(R.id.next).performClick();
        closed.pause().stop().destroy();
        // Four seconds of queued work run after the destroy; the toolbar staying visible shows
        // that nothing hid it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, closed.get().findViewById(R.id.toolbar).getVisibility());
    }

    /**
     * Checks the error handling. A missing frame gives "Image Not Saved", and a file the player
     * cannot open gives "Media Player Error", either on Next or when the screen is opened. Opening
     * the simple player straight on that file also finishes the screen.
     */
    @Test
    public void unreadableVideosAndFailedScreenshotsAreReported() throws Exception {
        index();
        DataSource second = DataSource.toDataSource(path("Shows", "Show.HDTV.E02.mp4"));
        // The E02 episode fails to load in the player and in the metadata retriever, while E01
        // still plays.
        ShadowMediaPlayer.addException(second, new IOException("unreadable"));
        ShadowMediaMetadataRetriever.addException(second, new IllegalArgumentException("unreadable"));

        // No frame to grab at 0:00, then a next video that cannot be read.
        VideoView_Activity simple = simple(player(VideoView_Activity.class, "TV", 6, 0));
        // No frame is registered for E01, so the grab at 0:00 fails.
        simple.findViewById(R.id.screenshot).performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
        // Next moves to E02, which the player cannot read.
        simple.findViewById(R.id.next).performClick();
        assertEquals("Media Player Error", ShadowToast.getTextOfLatestToast());

        VideoView_Activity unreadable = simple(player(VideoView_Activity.class, "TV", 6, 1));
        assertEquals("Media Player Error", ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());

        // In VR the screenshot of E02 fails through the retriever exception.
        VR_Activity vr = vr(player(VR_Activity.class, "TV", 6, 1));
        vr.findViewById(R.id.screenshot).performClick();
        assertEquals("Image Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderAdapterShowsCountsAndOpensFolder() throws Exception {
        index();
        // A bare Activity hosts the adapter, outside any of the app's own screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        Folder_Adapter adapter = new Folder_Adapter(activity);
        // Four folders, and getView(0) and getView(3) give Clips and Solo, so the test expects
        // them sorted by name.
        assertEquals(4, adapter.getCount());
        View clips = adapter.getView(0, null, parent);
        assertEquals("Clips", text(clips, R.id.folder_name));
        assertEquals("2 Videos", text(clips, R.id.video_num));
        // Passes the Clips view back as convertView, so binding has to overwrite both texts.
        View solo = adapter.getView(3, clips, parent);
        assertEquals("Solo", text(solo, R.id.folder_name));
        // One video gives the singular "1 Video"; two gave "2 Videos".
        assertEquals("1 Video", text(solo, R.id.video_num));

        solo.findViewById(R.id.folder_ll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoList_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Solo", intent.getStringExtra("folder"));
        // The folder list built from that intent shows exactly one row.
        assertEquals(1, list(Robolectric.buildActivity(VideoList_Activity.class, intent).setup().get()).getChildCount());
    }

    /**
     * Before indexing, an empty TV list shows the not-found text. After indexing, values 1 to 4
     * give All, TV, Movies and Songs, and an unknown value falls back to the full list.
     */
    @Test
    public void categoriesSplitTvMoviesAndSongs() throws Exception {
        Selected_VideoActivity none = category("TV", 2);
        assertEquals(View.VISIBLE, none.findViewById(R.id.notfound).getVisibility());
        assertEquals("Sorry! You don't have any videos in this section.", text(none.getWindow().getDecorView(), R.id.notfound));

        index();
        List<String> all = Arrays.asList("Clip.yify.hdtv.mp4", "Edge.mp4", "Epic.mp4", "Film.yify.hdtv.mp4",
                "Show.HDTV.E01.mp4", "Show.HDTV.E02.mp4", "song.mp4");
        assertEquals(all, names(category("All", 1)));
        assertEquals(Arrays.asList("Show.HDTV.E01.mp4", "Show.HDTV.E02.mp4"), names(category("TV", 2)));
        assertEquals(Arrays.asList("Epic.mp4", "Film.yify.hdtv.mp4"), names(category("Movies", 3)));
        assertEquals(Arrays.asList("Clip.yify.hdtv.mp4", "Edge.mp4", "song.mp4"), names(category("Songs", 4)));
        // Value 9 matches no category and gives the same seven names as All.
        assertEquals(all, names(category("Other", 9)));
        assertEquals(View.GONE, category("TV", 2).findViewById(R.id.notfound).getVisibility());
    }

    /**
     * For each category, the last row opened in either player shows that row's name in the
     * toolbar.
     */
    @Test
    public void playersOpenTheRowTheCategoryShows() throws Exception {
        index();
        for (int value = 1; value <= 4; value++) {
            Selected_VideoActivity list = category("List", value);
            // The last row is used because it is where a wrong position would show up.
            int last = list(list).getChildCount() - 1;
            String name = names(list).get(last);
            assertEquals(name, text(simple(play(list, last, R.id.simple)).getWindow().getDecorView(), R.id.toolbar_name));
            assertEquals(name, text(vr(play(list, last, R.id.vr)).getWindow().getDecorView(), R.id.toolbar_name));
        }
    }

    /**
     * Without write-settings access, both players toast, request WRITE_SETTINGS and open the
     * system settings screen. The simple player is left with an idle player, while the VR player
     * still loads its video. Brightness drags leave the system setting unchanged, and after the
     * grant a tap hides the controls.
     */
    @Test
    public void withoutWriteSettingsThePlayersAskForIt() throws Exception {
        index();
        Application app = RuntimeEnvironment.getApplication();
        // Denies the write-settings app op for this app only.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The settings intent both players are expected to start; filterEquals compares action and
        // data, not extras.
        Intent settings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + app.getPackageName()));
        VideoView_Activity simple = surface(Robolectric.buildActivity(VideoView_Activity.class,
                player(VideoView_Activity.class, "TV", 6, 0)).setup().get());
        assertEquals("Please, allow permissions to continue", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS}, shadowOf(simple).getLastRequestedPermission().requestedPermissions);
        shadowOf(simple).getNextStartedActivity(); // the screen of that request, started after the settings
        assertTrue(settings.filterEquals(shadowOf(simple).getNextStartedActivity()));
        // The player stays IDLE: it is never given a data source.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(players.get(players.size() - 1)).getState());
        simple.onBackPressed();

        VR_Activity vr = vr(player(VR_Activity.class, "TV", 6, 0));
        assertEquals("Allow permissions to continue", ShadowToast.getTextOfLatestToast());
        shadowOf(vr).getNextStartedActivity();
        assertTrue(settings.filterEquals(shadowOf(vr).getNextStartedActivity()));
        // The VR views still get their video even without the access.
        assertEquals(path("Shows", "Show.HDTV.E01.mp4"), view(vr, R.id.video1).getVideoURIString());

        // Dragging the brightness bar leaves the system setting alone; once the user grants the
        // access and comes back, a tap hides the controls.
        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        ((SeekBar) vr.findViewById(R.id.brightnessbar)).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A right key on the brightness bar leaves the system brightness value as it was.
        assertEquals(brightness, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen returns; the screen has to read the granted access again rather than
        // rely on the result code.
        shadowOf(vr).receiveResult(settings, Activity.RESULT_CANCELED, null);
        touch(vr, 0, MotionEvent.ACTION_UP);
        // After the grant, a zero-distance tap hides the toolbar.
        assertEquals(View.GONE, vr.findViewById(R.id.toolbar).getVisibility());
    }
}
