/*
 * Covers the first screen's startup: listing folders with their video counts, indexing on a
 * background task, and the storage permission flow. Each test registers the media store, then
 * either grants storage up front or answers the permission request through answer. answer calls
 * Activity's non-public dispatch method with the extras the system's reply carries. The permission
 * test moves from a refusal that allows asking again, through one that does not, to a grant that
 * finds an empty store, and ends with a refresh that picks up a newly added video.
 */
package com.jalriza.vrplayerpro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
        // Three videos in two directories give two folder rows; Camera, holding two, is the first
        // row and shows 2.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.video_num)).getText().toString());
    }

    /** Answers the pending storage request as the system does, which also ends that request. */
    private static void answer(MainActivity activity, int result) {
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Request code 0 is passed, with the permission names and results carried in the data
        // intent as the system sends them.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void indexesOffTheMainThread() throws Exception {
        Media.grantStorage();
        Media.addVideo(new File(tmp.getRoot(), "Camera"), "a.mp4", 60000, 1000);
        List<Runnable> tasks = new ArrayList<>();
        // Robolectric's AsyncTask executor is replaced by a list, so the indexing task is captured
        // instead of run, and tasks.get(0) is that task.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the task on a separate thread and joining it shows the indexing works off the
        // main looper; the database already holds the row before the looper is drained.
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        Cursor rows = new VideoDatabase(activity).open().queryAllVideos();
        assertEquals(1, rows.getCount());
        rows.close();
        // The folder list is updated only after the main looper runs the task's posted result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.folder_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void refusalAsksAgainAndEmptyStoreSaysNotFoundUntilSwipeReindexes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity without granted storage makes it request READ_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // After a plain refusal the system lets the app ask again; "don't ask again" does not.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Allow permissions to continue..", ShadowToast.getTextOfLatestToast());
        // A new request object means the activity asked again after the refusal that still allowed
        // asking.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        asked = shadowOf(activity).getLastRequestedPermission();
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // With rationale turned off, the same request stays last, so no new request was made.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Storage is granted before the result is delivered, so any check the activity makes
        // afterwards also finds it granted.
        Media.grantStorage();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        // The store holds no videos yet, so both not-found views are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notfound1).getVisibility());

        Media.addVideo(new File(tmp.getRoot(), "New"), "d.mp4", 60000, 1000);
        // onRefresh reindexes and picks up d.mp4, which was added after startup, hiding both
        // not-found views.
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.folder_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notfound1).getVisibility());
    }
}
