/*
 * Shows the list of video folders and keeps a local database index of the device's videos in step
 * with the media store. On start, or once read-storage permission is granted, LoadVideosTask runs
 * indexVideos on a background thread. That method empties the video and suggestion tables and
 * refills them from one media store query. When it finishes, a fresh FolderListAdapter is reloaded
 * and attached, and the progress view is hidden; a swipe to refresh runs the same task again. The
 * floating menu reopens the last played video through PreferenceStore, or opens
 * SelectedVideosActivity for all videos or movies, and the toolbar search is wired to the system
 * search service.
 */
package com.jalriza.vrplayerpro.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.PlayerTools.PreferenceStore;
import com.jalriza.vrplayerpro.R;
import com.jalriza.vrplayerpro.adapters.FolderListAdapter;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements  SwipeRefreshLayout.OnRefreshListener {

    LinearLayout progressLayout;
    FloatingActionMenu fabMenu;
    FloatingActionButton menuItem1,menuItem2,menuItem3;
    /**
     * Created anew on each refresh and used only to stop the refresh spinner after a delay.
     */
    Handler handler;
    /**
     * Replaced by a new instance every time indexing finishes; the instance built in onCreate is
     * never attached to the list.
     */
    FolderListAdapter folderAdapter;
    RecyclerView folderList;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Opened by indexVideos at the start of every indexing run.
     */
    VideoDatabase database;

    /**
     * Removes every single quote, e.g. "It's here.mp4" becomes "Its here.mp4"; null becomes an
     * empty string, so the title and folder values stored from here are never null.
     */
    private String stripQuotes(String str) {
        if(str!=null) return str.replace("\'","");
        else return "";
    }

    /**
     * Rebuilds the index from scratch: both tables are emptied before the query, so a video that
     * is gone from the device also drops out after the next run. Called only from
     * LoadVideosTask.doInBackground, off the main thread.
     */
    private void indexVideos() {

        database.open();
        database.clearTable(database.videoTable);
        database.clearTable(database.suggestionsTable);


        // Order matters: the loop reads each value through its position in this array, e.g.
        // mediaColumns[1] is the file path and mediaColumns[2] the folder name.
        String[] mediaColumns = { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.RESOLUTION, MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.SIZE };
        // No selection, arguments or sort order, so every video on external storage is returned,
        // in the provider's default order.
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null,
                null);

        // One pair of ContentValues is reused for all rows; every key is written again on each
        // pass, so no value carries over from the previous video.
        ContentValues vals = new ContentValues();
        ContentValues suggestVals = new ContentValues();

        assert videoCursor != null;


        // Rows are read by absolute position; an empty cursor skips the loop and leads to the
        // not-found views being shown below.
        for (int i = 0; i < videoCursor.getCount(); i++) {
            videoCursor.moveToPosition(i);
            String title = stripQuotes(videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[0])));

            vals.put("name", title);
            vals.put("path", videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[1])));
            // The folder name is stripped of quotes like the title, while the path, ids, duration,
            // resolution, date and size are stored exactly as the cursor returns them.
            vals.put("folder", stripQuotes(videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[2]))));
            vals.put("folder_id", videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[3])));
            vals.put("video_id", videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[4])));
            vals.put("length", videoCursor.getString(videoCursor.getColumnIndexOrThrow(mediaColumns[5])));
            vals.put("resolution", videoCursor.getString(videoCursor.getColumnIndexOrThrow(mediaColumns[6])));
            vals.put("date", videoCursor.getString(videoCursor.getColumnIndex(mediaColumns[7])));

            vals.put("size", videoCursor.getString(videoCursor.getColumnIndexOrThrow(mediaColumns[8])));


            // Each video also gets a suggestion row whose display text and query text are both the
            // stripped title, so the suggestion and the query it carries match.
            suggestVals.put(SearchManager.SUGGEST_COLUMN_TEXT_1, title);
            suggestVals.put("suggest_intent_query",title);
            // The extra-data column holds the current time in milliseconds at the moment the row
            // is built.
            suggestVals.put("intent_extra_data_key",Calendar.getInstance().getTimeInMillis());

            // A failed insert is printed and skipped, so one bad row does not stop the rest of the
            // index from being built.
            try {
                database.insertRow(database.videoTable, vals);
                database.insertRow(database.suggestionsTable, suggestVals);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

        }
        // Both not-found views show only while there are no videos. Indexing runs on the task's
        // background thread, so the views are changed on the main thread.
        final TextView notfound=(TextView)findViewById(R.id.notfound);
        final TextView notfound1=(TextView)findViewById(R.id.notfound1);
        // Copied to a final local so the posted Runnable can still read it after the cursor is
        // closed below.
        final int count = videoCursor.getCount();
        runOnUiThread(new Runnable() {
            public void run() {
                if(count==0)
                {
                    notfound.setVisibility(View.VISIBLE);
                    notfound1.setVisibility(View.VISIBLE);
                }
                else
                {
                    notfound.setVisibility(View.GONE);
                    notfound1.setVisibility(View.GONE);
                }
            }
        });
        videoCursor.close();
    }

    /**
     * Asks for read access with request code 0, the code onRequestPermissionsResult checks; the
     * answer arrives later through that callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 0);
        }
    }

    /**
     * Offers to reopen the last played video saved in PreferenceStore; when the store reports a
     * first run, only a toast is shown.
     */
    private void showResumeDialog(){

        final PreferenceStore store = new PreferenceStore(this);
        store.loadPreferences();

        if(!store.isFirstTime()){
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
            alertDialog.setTitle("Resume last video");
            alertDialog.setMessage(store.getVideoName());
            alertDialog.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    fabMenu.close(true);

                    // The saved path is checked on disk first, since the file may have been moved
                    // or deleted after it was played.
                    if(new File(store.getVideoPath()).exists())
                    {
                        Intent intent;

                        // 360 videos open in Video3DActivity and others in VideoActivity; both get
                        // the same extras, including the saved position and duration, with
                        // isResumeVideo set to true.
                        if(store.is360())
                        {
                            intent = new Intent(MainActivity.this, Video3DActivity.class);
                        }
                        else {
                            intent = new Intent(MainActivity.this, VideoActivity.class);
                        }

                        if(store.getMode())
                        {
                            intent.putExtra("isVRMode", true);
                        }
                        else {
                            intent.putExtra("isVRMode", false);
                        }

                        intent.putExtra("addSubPath", store.getLastSubPath());
                        intent.putExtra("folder_name", store.getFolderName());
                        intent.putExtra("sort_val",store.getSortValue());
                        intent.putExtra("position", store.getPosition());
                        intent.putExtra("isResumeVideo",true);
                        intent.putExtra("resumeVideoDuration",store.getDuration());
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(MainActivity.this,"Video File Not Found",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            alertDialog.show();
        }
        else {
            Toast.makeText(MainActivity.this,"Video Not Found",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both list shortcuts close the fab menu if it is open, then start SelectedVideosActivity with
     * a title and a numeric value, 5 here and 6 in openMovies.
     */
    private void openAllVideos(){

        if(fabMenu.isOpened()) {
            fabMenu.close(true);
        }

        Intent intent = new Intent(MainActivity.this,SelectedVideosActivity.class);
        intent.putExtra("name","All Videos");
        intent.putExtra("value",5);
        startActivity(intent);
    }

    private  void openMovies(){

        if(fabMenu.isOpened()) {
            fabMenu.close(true);
        }

        Intent intent = new Intent(MainActivity.this,SelectedVideosActivity.class);
        intent.putExtra("name","Movies");
        intent.putExtra("value", 6);
        startActivity(intent);
    }

    /**
     * Sets up the toolbar, the empty folder list, the three fab actions and the refresh listener,
     * then shows the progress view until the first indexing run finishes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setTitle("Folders");
        folderList = (RecyclerView)findViewById(R.id.folder_list);

        database=new VideoDatabase(this);

        folderList.setHasFixedSize(true);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The list gets its adapter only in LoadVideosTask.onPostExecute.
        folderAdapter = new FolderListAdapter(MainActivity.this);

        fabMenu = (FloatingActionMenu)findViewById(R.id.fabMenu);
        menuItem1 = (FloatingActionButton)findViewById(R.id.menuItem1);
        menuItem2 = (FloatingActionButton)findViewById(R.id.menuItem2);
        menuItem3 = (FloatingActionButton)findViewById(R.id.menuItem3);

        menuItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResumeDialog();
            }
        });
        menuItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAllVideos();
            }
        });

        menuItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMovies();
            }
        });

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.refresh);
        swipeRefresh.setOnRefreshListener(this);

        progressLayout=(LinearLayout)findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);

        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without read access, loading waits for onRequestPermissionsResult.
        if(permissionState != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            // With permission already granted, indexing starts straight away.
            new LoadVideosTask().execute();

        }
    }

    /**
     * Runs indexVideos in the background and then, back on the main thread, swaps in a new folder
     * adapter and hides the progress view.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity.this.indexVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Built and reloaded only after indexVideos has returned, so reloadData runs against
            // the rebuilt tables.
            folderAdapter = new FolderListAdapter(MainActivity.this);
            folderAdapter.reloadData();
            folderList.setAdapter(folderAdapter);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Links the search action view to this activity's searchable configuration, so a submitted
     * query goes through the system search flow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);

        // findViewById can return null here, so the dropdown background is set only when the inner
        // text field is found.
        if(textView != null)
        {
            textView.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        }

        // The text cursor drawable is set by reflection on a private TextView field; any failure,
        // such as the field not existing, is only logged, and the menu is still shown.
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(textView, R.drawable.cursor);
        }catch(Exception e) {
            Log.e("SearchCursorException  ", ""+e);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Items other than rate and about are left to the superclass.
        switch (id){
            case R.id.rate:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                startActivity(browserIntent);
                return true;
            case R.id.about:
                Intent intent = new Intent(MainActivity.this,AboutActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0, the storage request, is handled; a grant starts the indexing run
        // that onCreate skipped.
        if (requestCode == 0) {
            // An empty result array, which the system returns when the request is interrupted, is
            // treated as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadVideosTask().execute();
            } else {
                Toast.makeText(this, "Allow permissions to continue.."
                        , Toast.LENGTH_SHORT).show();
                // After a denial the permission is requested again right away, unless the user
                // chose not to be asked again, when the system would refuse it at once.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }

        }
    }

    /**
     * Starts a new indexing task and clears the spinner after 1000 ms on a timer rather than when
     * the task ends, so the list can still change after the spinner has gone.
     */
    @Override
    public void onRefresh() {

        swipeRefresh.setRefreshing(true);
        new LoadVideosTask().execute();
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(fabMenu.isOpened()) {
                    fabMenu.close(true);
                }
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);
    }
}
