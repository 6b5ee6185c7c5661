package com.jalriza.vrplayerpro;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the host hands the app in the tests: storage access, the media store's rows, the player's files. */
public class Media {

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Registers the media store, and runs the app's AsyncTasks in order as they start, so that idling the main looper finishes the indexing. */
    public static void registerStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a video row to the media store and returns its file, created so that it exists, and known to the player. */
    public static File addVideo(File dir, String name, long duration, long size) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Video.VideoColumns.BUCKET_ID, dir.getPath().hashCode());
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, "1920x1080");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, 1600000000000L);
        values.put(MediaStore.Video.VideoColumns.SIZE, size);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return file;
    }
}
