/*
 * Indexes three videos from two folders into the test media store, then taps the first folder row
 * on the main screen. It checks that this starts the folder video list titled "Camera", with
 * exactly that folder's two videos. Each row must show its name and its formatted duration and
 * size. The durations show the format: 65000 ms is 1 min 5 s, shown as "01:05 sec", and 3725000 ms
 * is 1 h 2 min 5 s, shown as "01:02:05 sec".
 */
package com.jalriza.vrplayerpro;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.VideoList_Activity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderVideosTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAFolderListsItsVideos() throws Exception {
        Media.registerStore();
        Media.grantStorage();
        Media.addVideo(new File(tmp.getRoot(), "Camera"), "a.mp4", 65000, 2048);
        Media.addVideo(new File(tmp.getRoot(), "Camera"), "b.mp4", 3725000, 500);
        Media.addVideo(new File(tmp.getRoot(), "Movies"), "c.mp4", 60000, 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // registerStore runs the app's AsyncTasks inline, so idling the main looper finishes
        // indexing before the folder list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = main.findViewById(R.id.folder_list);
        // The RecyclerView creates no child rows until it is measured and laid out, and without
        // rows getChildAt would return null.
        folders.measure(0, 0); folders.layout(0, 0, 1000, 2000);
        // The title check below expects row 0 to be the Camera folder.
        folders.getChildAt(0).findViewById(R.id.folder_ll).performClick();

        // Robolectric records the intent instead of starting the activity, so the list screen is
        // built from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoList_Activity.class.getName(), intent.getComponent().getClassName());
        VideoList_Activity activity = Robolectric.buildActivity(VideoList_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.video_list);
        list.measure(0, 0); list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("a.mp4", text(first, R.id.video_name));
        assertEquals("01:05 sec", text(first, R.id.duration));
        // 2048 bytes is 2048 / 1024 = 2.0 KB; the expected text keeps its trailing space.
        assertEquals("2.0 KB ", text(first, R.id.size));
        assertEquals("b.mp4", text(second, R.id.video_name));
        assertEquals("01:02:05 sec", text(second, R.id.duration));
        // Sizes under a kilobyte are shown in plain bytes.
        assertEquals("500 bytes", text(second, R.id.size));
    }
}
