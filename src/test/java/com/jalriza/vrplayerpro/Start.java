/*
 * Lists the folders the app would show for a real directory of videos, run as an entry point that
 * prints rather than asserts. It walks the directory named by the videos system property, or the
 * working directory when that is unset, and inserts one media-store row for each file with a known
 * video extension. It then grants storage, builds MainActivity and prints the action bar title
 * followed by each folder row's name and count. The not-found text is also printed whenever it is
 * visible.
 */
package com.jalriza.vrplayerpro;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher under Robolectric, the Android host here, with the media store
 * stand-in holding the video files found under the folder given as -Dvideos, grants storage access
 * as a user would, and prints the folders the first screen lists. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws IOException {
        Media.registerStore();
        List<File> videos;
        // try-with-resources closes the directory stream that Files.walk keeps open.
        try (Stream<Path> paths = Files.walk(new File(System.getProperty("videos", ".")).toPath())) {
            // Names are lower-cased before matching, so A.MP4 counts; mpe?g accepts both mpg and
            // mpeg, and matches() requires the whole name to fit the pattern.
            videos = paths.map(Path::toFile)
                    .filter(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(mp4|m4v|mkv|webm|avi|mov|3gp|ts|flv|wmv|mpe?g)"))
                    .collect(Collectors.toList());
        }
        for (File video : videos) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
            values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
            // Bucket name and id come from the parent directory, so all files in one directory
            // form one folder; the id is the absolute path's hashCode, so same-named directories
            // at different paths stay apart unless their hashes collide.
            values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, video.getParentFile().getName());
            values.put(MediaStore.Video.VideoColumns.BUCKET_ID, video.getParentFile().getAbsolutePath().hashCode());
            // DATE_TAKEN is filled from the file's last-modified time.
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, video.lastModified());
            values.put(MediaStore.Video.VideoColumns.SIZE, video.length());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Granted after all rows are inserted and before MainActivity is built, so indexing sees
        // every row.
        Media.grantStorage();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the main looper lets the indexing result reach the folder list before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = main.findViewById(R.id.folder_list);
        folders.measure(0, 0);
        // A 100000-pixel-tall layout lets the RecyclerView create a child for every folder; a
        // shorter box would print only the rows that fit.
        folders.layout(0, 0, 1080, 100000);
        System.out.println(main.getSupportActionBar().getTitle() + ":");
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.folder_name)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.video_num)).getText() + " videos)");
        }
        TextView notFound = main.findViewById(R.id.notfound);
        if (notFound.getVisibility() == View.VISIBLE) {
            System.out.println("  " + notFound.getText());
        }
    }
}
