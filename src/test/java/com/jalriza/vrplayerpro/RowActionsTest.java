/*
 * Exercises the actions on a folder's video rows: the play dialog's three modes, adding and
 * deleting a subtitle, the info dialog with its share button, and the size and duration
 * formatters. setUp indexes two videos through MainActivity and opens the Camera folder list. row
 * lays the RecyclerView out so its children exist, playDialog clicks a row and returns the newest
 * dialog, and answer presses a button on the newest AlertDialog. Subtitle state is read straight
 * from VideoDatabase, so the tests check what was stored, not only what the UI shows.
 */
package com.jalriza.vrplayerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.Video3DActivity;
import com.jalriza.vrplayerpro.Activities.VideoActivity;
import com.jalriza.vrplayerpro.Activities.VideoList_Activity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.PlayerTools.MediaUtils;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File a, b;
    private VideoList_Activity activity;

    /** Indexes two videos of "Camera" (media ids 1 and 2) through MainActivity and opens the folder. */
    @Before
    public void setUp() throws Exception {
        // Registered and granted before MainActivity is set up, because that activity indexes
        // whatever the store holds at that point.
        Media.registerStore();
        Media.grantStorage();
        // a.mp4 gets 65000 and 1572864, which the info dialog shows as 01:05 and 1.5 MB (1572864 /
        // 1048576 = 1.5).
        a = Media.addVideo(new File(tmp.getRoot(), "Camera"), "a.mp4", 65000, 1572864);
        b = Media.addVideo(new File(tmp.getRoot(), "Camera"), "b.mp4", 60000, 1000);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Indexing results reach the database and list only once queued main-looper work runs, so
        // the list activity below finds both rows.
        shadowOf(Looper.getMainLooper()).idle();
        // The folder extra picks which bucket the list shows.
        activity = Robolectric.buildActivity(VideoList_Activity.class,
                new Intent().putExtra("folder", "Camera")).setup().get();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.video_list);
        // Without a measure and layout pass the RecyclerView has no child views and getChildAt
        // returns null; a 1000x2000 box is large enough for both rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private Dialog playDialog(int position) {
        row(position).findViewById(R.id.video_ll).performClick();
        // Returns whichever dialog was shown last, which is the play dialog only if the click
        // opened one.
        return ShadowDialog.getLatestDialog();
    }

    private void answer(int button) {
        // Draining first lets a just-shown dialog finish setting up before its button is used;
        // draining afterwards lets work posted by the click run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedSubtitle(String videoId) {
        VideoDatabase db = new VideoDatabase(activity).open();
        Cursor c = db.querySubtitle(videoId);
        // Null when no row exists for the video id, which is how a deleted or never-added subtitle
        // shows up.
        String path = c.moveToFirst() ? c.getString(c.getColumnIndex("subtitle_path")) : null;
        c.close(); db.close();
        return path;
    }

    /** Ticks "add subtitle" on a row, confirms, and hands the chooser's request the picked Uri. */
    private void pickSubtitle(int position, Uri picked) {
        ((CheckBox) playDialog(position).findViewById(R.id.add_subtitle)).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The chooser is started for result with request code 20; receiveResult then delivers the
        // picked Uri back to the activity under that same code.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(20, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void playModesStartThePlayers() {
        // Parallel arrays: plain mode opens VideoActivity without VR, VR mode opens VideoActivity
        // with isVRMode, and 360 mode opens Video3DActivity with isVRMode.
        Class<?>[] players = {VideoActivity.class, VideoActivity.class, Video3DActivity.class};
        int[] modes = {R.id.simple, R.id.vr, R.id.mode_360};
        for (int i = 0; i < 3; i++) {
            playDialog(1).findViewById(modes[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(players[i].getName(), started.getComponent().getClassName());
            // The default is the opposite of the expected value, so a missing extra fails: for i =
            // 0 the default is true while false is expected.
            assertEquals(i > 0, started.getBooleanExtra("isVRMode", i == 0));
            assertEquals("Camera", started.getStringExtra("folder_name"));
            assertEquals(1, started.getIntExtra("sort_val", -1));
            // Position 1 is the clicked row, b.mp4.
            assertEquals(1, started.getIntExtra("position", -1));
            assertFalse(started.hasExtra("addSubPath"));
            // Building the chosen player with the started intent shows that it opens the same file
            // the row named.
            Activity player = Robolectric.buildActivity(players[i].asSubclass(Activity.class), started).setup().get();
            assertEquals("b.mp4", ((TextView) player.findViewById(R.id.toolbarName)).getText().toString());
        }
    }

    @Test
    public void addsAndDeletesASubtitle() throws Exception {
        // The picked Uri is the video itself, and the stored subtitle is the .srt beside it with
        // the same base name (a.mp4 gives a.srt), so that file is created first.
        File srt = new File(a.getParent(), "a.srt");
        srt.createNewFile();
        pickSubtitle(0, Uri.fromFile(a));
        assertEquals("Subtitle Added", ShadowToast.getTextOfLatestToast());
        // Video id 1 is a.mp4.
        assertEquals(srt.getPath(), storedSubtitle("1"));

        Dialog dialog = playDialog(0);
        CheckBox box = dialog.findViewById(R.id.add_subtitle);
        assertTrue(box.isChecked());
        // Once a subtitle is stored, the checkbox starts ticked and shows the subtitle's file name
        // instead of its default label.
        assertEquals("a.srt", box.getText().toString());
        dialog.findViewById(R.id.simple).performClick();
        // The stored path travels to the player as the addSubPath extra.
        assertEquals(srt.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("addSubPath"));

        playDialog(0).findViewById(R.id.delete_sub).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete removes the stored path, and the checkbox label returns to its
        // default text.
        assertNull(storedSubtitle("1"));
        assertEquals("Add Subtitle File", ((TextView) playDialog(0).findViewById(R.id.add_subtitle)).getText().toString());
    }

    @Test
    public void infoDialogShowsDetailsAndShares() {
        TimeZone zone = TimeZone.getDefault();
        // The date text depends on the default time zone, so it is pinned to UTC and restored in
        // finally, leaving other tests on the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            row(0).findViewById(R.id.info_ll).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("a.mp4", ((TextView) dialog.findViewById(R.id.vid_name)).getText().toString());
            assertEquals("1920x1080", ((TextView) dialog.findViewById(R.id.vid_res)).getText().toString());
            assertEquals("13 Sep, 2020 12:26:40", ((TextView) dialog.findViewById(R.id.vid_date)).getText().toString());
            assertEquals("01:05", ((TextView) dialog.findViewById(R.id.vid_len)).getText().toString());
            // The size text ends in a space, matching formatFileSize's output from KB upward.
            assertEquals("1.5 MB ", ((TextView) dialog.findViewById(R.id.vid_size)).getText().toString());
            assertEquals(a.getPath(), ((TextView) dialog.findViewById(R.id.vid_loc)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
        // The info dialog's negative button is its share action.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is the media-store content Uri for id 1, not a file Uri; the query
        // below resolves it back to a.mp4's path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), stream);
        Cursor row = activity.getContentResolver().query(stream, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(a.getPath(), row.getString(0));
    }

    @Test
    public void subtitlePickRules() throws Exception {
        // No .srt beside the picked file.
        pickSubtitle(1, Uri.fromFile(b));
        assertEquals("Choose SRT File only", ShadowToast.getTextOfLatestToast());
        // A rejected pick stores nothing for video 2.
        assertNull(storedSubtitle("2"));
        // A name with no dot has no .srt to derive.
        File noDot = tmp.newFile("subtitle");
        // Without an extension there is no base name to swap for .srt, so an error toast shows
        // instead.
        pickSubtitle(1, Uri.fromFile(noDot));
        assertEquals("Error retrieving path", ShadowToast.getTextOfLatestToast());
        // A Uri that the provider has no row for falls back to its own path.
        pickSubtitle(1, Uri.parse("content://media/external/downloads/b.mp4"));
        // b.srt does not exist yet at this point; it is created only for the next case.
        assertEquals("Choose SRT File only", ShadowToast.getTextOfLatestToast());
        // A media-store Uri is resolved to its file, whose .srt sibling is stored.
        File srt = new File(b.getParent(), "b.srt");
        srt.createNewFile();
        // Media id 2 resolves through the store to b.mp4, whose sibling b.srt now exists.
        pickSubtitle(1, Uri.parse("content://media/external/video/media/2"));
        assertEquals("Subtitle Added", ShadowToast.getTextOfLatestToast());
        assertEquals(srt.getPath(), storedSubtitle("2"));
        // Storing for video 2 leaves video 1 without a subtitle, so entries are kept per id.
        assertNull(storedSubtitle("1"));
    }

    @Test
    public void formatsSizesAndDurations() {
        // Below 1024 the size is in plain bytes with no trailing space; from 1024 up it steps by
        // powers of 1024 with one decimal and a trailing space.
        assertEquals("1023 bytes", MediaUtils.formatFileSize(1023));
        assertEquals("1.0 KB ", MediaUtils.formatFileSize(1024));
        assertEquals("1.0 MB ", MediaUtils.formatFileSize(1048576));
        assertEquals("1.0 GB ", MediaUtils.formatFileSize(1L << 30));
        // Durations are mm:ss under an hour, with 999 ms truncating to 00:00, and switch to
        // hh:mm:ss at exactly 3600000 ms.
        assertEquals("00:00", MediaUtils.formatDuration(999));
        assertEquals("59:59", MediaUtils.formatDuration(3599999));
        assertEquals("01:00:00", MediaUtils.formatDuration(3600000));
    }
}
