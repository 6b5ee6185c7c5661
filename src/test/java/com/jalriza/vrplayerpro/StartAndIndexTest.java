package com.jalriza.vrplayerpro;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndIndexTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Media.registerStore();
    }

    @Test
    public void listsFoldersWithCounts() throws Exception {
        Media.grantStorage();
        Media.addVideo(new File(tmp.getRoot(), "Camera"), "a.mp4", 60000, 1000);
        Media.addVideo(new File(tmp.getRoot(), "Camera"), "b.mp4", 60000, 1000);
        Media.addVideo(new File(tmp.getRoot(), "Movies"), "c.mp4", 60000, 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.folder_list);
        list.measure(0, 0); list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.video_num)).getText().toString());
    }
}
