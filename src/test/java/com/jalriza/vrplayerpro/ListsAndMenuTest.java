/*
 * Indexes four videos from one folder, then checks two paths through the app. Two of the main
 * screen's floating buttons open SelectedVideosActivity, one listing all four videos and the other
 * only two of them. The rate and about menu items start a view intent aimed at the Play Store host
 * and the about screen, from both the main screen and the list screen. openList performs the
 * click, builds the started list from its intent, and lays the list out. It returns the visible
 * names and checks that the title equals the intent's "name" extra.
 */
package com.jalriza.vrplayerpro;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.AboutActivity;
import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.SelectedVideosActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 all videos and movies, J6 the menu. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Rebuilt in setUp before each test, after the store has been filled.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Media.registerStore();
        Media.grantStorage();
        File dir = new File(tmp.getRoot(), "Films");
        // All four videos share one folder, so only the category choice separates the expected
        // lists.
        Media.addVideo(dir, "clip.mp4", 60000, 1000);
        Media.addVideo(dir, "Feature.mkv", 5000000, 1000);
        Media.addVideo(dir, "Show.HDTV.mkv", 5000000, 1000);
        Media.addVideo(dir, "Film.HDTV.YIFY.mp4", 5000000, 1000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> openList(int button) {
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent the click produced, so the list depends only on that intent's
        // extras.
        SelectedVideosActivity list = Robolectric.buildActivity(SelectedVideosActivity.class, intent).setup().get();
        RecyclerView view = list.findViewById(R.id.video_list);
        view.measure(0, 0);
        // Laid out 4000 px tall so that every row gets a child view and the count of names equals
        // the number of listed videos.
        view.layout(0, 0, 1000, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            names.add(((TextView) view.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        }
        // The title shown comes from the same "name" extra the button put on the intent.
        assertEquals(intent.getStringExtra("name"), list.getSupportActionBar().getTitle());
        return names;
    }

    @Test
    public void floatingButtonsListAllVideosAndMovies() {
        // The first button lists all four videos.
        assertEquals(4, openList(R.id.menuItem2).size());
        List<String> movies = openList(R.id.menuItem3);
        assertEquals(2, movies.size());
        // The second keeps Feature.mkv and Film.HDTV.YIFY.mp4 and drops clip.mp4 and
        // Show.HDTV.mkv.
        assertTrue(movies.contains("Feature.mkv") && movies.contains("Film.HDTV.YIFY.mp4"));
    }

    @Test
    public void rateOpensStoreAndAboutShowsNameAndVersion() {
        // clickMenuItem goes through the activity's options item handling, just as a real menu tap
        // does.
        shadowOf(main).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the host is checked, not the path or query.
        assertEquals("play.google.com", Uri.parse(rate.getDataString()).getHost());

        shadowOf(main).clickMenuItem(R.id.about);
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The about text is the string resource name followed by the test build's version name.
        assertEquals("VR Player\nVersion 1.0", text.getText().toString());

        // Built without extras: its menu still offers about and rate.
        SelectedVideosActivity list = Robolectric.buildActivity(SelectedVideosActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.rate);
        // Rate from the list must open the same address as rate from the main screen.
        assertEquals(rate.getDataString(), shadowOf(list).getNextStartedActivity().getDataString());
    }
}
