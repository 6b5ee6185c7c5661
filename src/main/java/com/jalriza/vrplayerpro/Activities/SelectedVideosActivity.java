/*
 * Lists videos from the local video database in a RecyclerView. The integer "value" extra picks
 * either all videos or only long ones, and the "name" extra titles the toolbar. onCreate opens the
 * database and keeps the resulting cursor for the adapter; onDestroy closes both, so the cursor
 * stays open while the list is shown. A subtitle picked in another activity comes back through
 * onActivityResult, which turns the returned Uri into a path and hands a matching .srt path to the
 * adapter. The options menu adds a search view tied to the app's searchable configuration, plus
 * rate and about items.
 */
package com.jalriza.vrplayerpro.Activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;
import com.jalriza.vrplayerpro.adapters.VideoListAdapter;

import java.io.File;
import java.lang.reflect.Field;

public class SelectedVideosActivity extends AppCompatActivity {

    /**
     * Opened in onCreate by queryVideos and read by the adapter; closed in onDestroy.
     */
    Cursor cursor;
    /**
     * Created in onCreate; onActivityResult passes an accepted subtitle path to it, so results
     * must arrive after onCreate has run.
     */
    VideoListAdapter adapter;
    VideoDatabase videoDatabase;

    /**
     * Resolves a content Uri to a file path by reading the media DATA column. It falls back to the
     * Uri's own path when the resolver gives no cursor, no row or no such column, or when the
     * column holds a null or empty value.
     */
    public String getRealPath(Context context, Uri fContentUri) {
        String result;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(fContentUri, projection, null, null, null);
        if (cursor == null) {
            result = fContentUri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(projection[0]);
            result = hasRow && column_index > -1 ? cursor.getString(column_index) : null;
            cursor.close();
        }
        // This covers a null cursor, a missing row or column, and a DATA value with no usable path.
        if (result == null || result.isEmpty())
            result = fContentUri.getPath();
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A missing result intent is ignored, whatever the result code.
        if (data == null) {
            return;
        }
        // This only logs; a null data string also means getData() is null, so the next check
        // returns.
        if(data.getDataString() == null){
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");
        }
        if (data.getData() == null)
            return;
        String subtitlePath = data.getData().getPath();
        // Request code 20 only adds a log line; the handling below is the same for every request
        // code.
        if (requestCode == 20) {
            Log.d("SubtitleFilePicker", "Generic subtitle file: " + subtitlePath);
        }
        if (resultCode == Activity.RESULT_OK) {

            String str = null;
            // A non-null path from the media resolver replaces the Uri's own path.
            String path = getRealPath(SelectedVideosActivity.this, data.getData());
            if (path != null)
                subtitlePath = path;
            // The text after the last dot is swapped for srt: "/x/clip.txt" gives "/x/clip.srt",
            // and "/x/movie.en.srt" stays "/x/movie.en.srt".
            int dot = subtitlePath.lastIndexOf(".");
            if (dot > -1) {
                str = subtitlePath.substring(0, dot) + ".srt";
            }

            System.out.println("SubPath subtitlePath" + subtitlePath);
            System.out.println("SubPath subPath" + path);
            System.out.println("SubPath str" + str);
            // When the path has no dot, str stays null and new File(null) throws a
            // NullPointerException, which the catch turns into the error toast.
            try {
                File subFile = new File(str);
                Toast toast;
                // Only the existence of the .srt sibling is checked, so picking movie.mp4 is
                // accepted when movie.srt sits beside it.
                if (subFile.exists()) {
                    adapter.setSubtitlePath(str);
                    toast = Toast.makeText(SelectedVideosActivity.this, "Subtitle Added", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(SelectedVideosActivity.this, "Choose SRT File only", Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SelectedVideosActivity.this, "Error retrieving path", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        videoDatabase = new VideoDatabase(this);
        RecyclerView playlist = (RecyclerView) findViewById(R.id.video_list);
        // open() must run before queryVideos, because every VideoDatabase query uses the
        // connection it stores.
        videoDatabase.open();

        Intent i = getIntent();
        String title = i.getStringExtra("name");

        // A missing extra defaults to 5, the all-videos case in queryVideos.
        int indicator = i.getIntExtra("value", 5);

        getSupportActionBar().setTitle(title);

        cursor = queryVideos(videoDatabase, indicator);

        // An empty result still builds the list; only the notfound text is made visible.
        if(cursor.getCount() == 0) {
            TextView notFound = (TextView) findViewById(R.id.notfound);
            notFound.setVisibility(View.VISIBLE);
            notFound.setText("Sorry! You don't have any videos in this section.");
        }

        playlist.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        playlist.setLayoutManager(layoutManager);
        playlist.setItemAnimator(new DefaultItemAnimator());
        playlist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new VideoListAdapter(this, cursor, title, indicator);
        playlist.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database connection it reads from.
        cursor.close();
        videoDatabase.close();
    }

    /**
     * Maps the indicator to a query: 6 gives videos above the length threshold, and 5 or any other
     * value gives all videos, so 7 also lists everything.
     */
    protected Cursor queryVideos(VideoDatabase videoDatabase, int indicator) {
        if(indicator == 5)
            return videoDatabase.queryAllVideos();
        else {
            if(indicator == 6)
                return videoDatabase.queryLongVideos();
            else return videoDatabase.queryAllVideos();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Ties the search view to the searchable configuration declared for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null)
            searchAutoComplete.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_background_mtrl_mult));

        // Swap the search field's text cursor drawable through TextView's private field
        try {
            // If the field is absent, or searchAutoComplete is null, the exception is only printed
            // and the menu still appears, because true is returned below.
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorField.setAccessible(true);
            cursorField.set(searchAutoComplete, R.drawable.cursor);
        } catch (Exception e) {
            System.out.println("Exception Search " + e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Rate opens the store page as on the folder screen. Every other item goes to the superclass.
        if (id == R.id.rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            return true;
        }
        if (id == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
