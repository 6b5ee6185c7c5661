/*
 * Handles a query sent in by the system search flow. It saves the query to the recent-suggestions
 * store, puts it in the toolbar title, and lists matching videos from VideoDatabase in a
 * VideoListAdapter, or shows a not-found message. It also takes the result of a file picker, turns
 * the chosen file into a path ending in .srt and, when that file exists, passes it to the adapter
 * as the subtitle path. The search runs once, in onCreate, from the launching intent.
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
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Database.SuggestionProvider;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;
import com.jalriza.vrplayerpro.adapters.VideoListAdapter;

import java.io.File;

public class SearchActivity extends AppCompatActivity   {


    /**
     * Set only when a search finds matches; onActivityResult passes a chosen subtitle path to it.
     */
    VideoListAdapter searchAdapter;

    /**
     * With matches the cursor is handed to the adapter and is not closed here.
     */
    private void showSearchResults(String query){
        // The database stays open while the adapter holds the cursor and is closed here only when
        // nothing matched.
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        Cursor cursor = videoDatabase.searchByName(query);
        if(cursor.getCount()>0){
            RecyclerView list = (RecyclerView)findViewById(R.id.video_list);
            list.setHasFixedSize(true);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setItemAnimator(new DefaultItemAnimator());
            list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            searchAdapter = new VideoListAdapter(this,cursor,query,7);
            list.setAdapter(searchAdapter);
        }
        else{
            TextView notfound  = (TextView)findViewById(R.id.notfound);
            // The raw query is put into the message, so a search for "abc" reads "...anything for
            // 'abc'."
            notfound.setText("Whoops! We couldn't find anything for '"+query+"'.");
            notfound.setVisibility(View.VISIBLE);
            cursor.close();
            videoDatabase.close();
        }
    }

    /**
     * Prefers the media store DATA column and falls back to the URI's own path when there is no
     * cursor, no row or no such column, or the value is null or empty.
     */
    public String getPathFromUri(Context context, Uri uri) {

        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            path = hasRow && column_index > -1 ? cursor.getString(column_index) : null;
            cursor.close();
        }
        if (path == null || path.isEmpty()) {
            path = uri.getPath();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker can return no intent; in that case nothing happens.
        if (data == null) {
            return;
        }

        if(data.getDataString() == null) {
            Log.d("SubtitleFilePicker", "Subtitle selection dialog was cancelled");
        }

        if(data.getData() == null) {
            return;
        }

        String filePath = data.getData().getPath();

        // Request code 20 only adds a log line; every request code then goes through the same
        // handling below.
        switch(requestCode) {
            case 20:
                Log.d("SubtitleFilePicker", "Generic subtitle file: " + filePath);
        }

        if(resultCode == Activity.RESULT_OK) {
            Toast toast;

            String resolvedPath = this.getPathFromUri(this, data.getData());
            if(resolvedPath != null) {
                filePath = resolvedPath;
            }
            String str = null;
            // The extension is swapped for .srt, e.g. /videos/clip.txt becomes /videos/clip.srt
            // and a chosen clip.srt stays the same. With no dot, str stays null, new File(null)
            // throws a NullPointerException, and the catch shows the path error toast.
            int index = filePath.lastIndexOf(".");
            if (index > -1)
                str = filePath.substring(0, index) + ".srt";

            System.out.println("SubPath subtitlePath"+filePath);
            System.out.println("SubPath subPath" +resolvedPath);
            System.out.println("SubPath str" +str);

            try {
                File finalSubPath = new File(str);
                // The path is handed to the adapter only if a file exists at the .srt path;
                // otherwise the user is asked to choose an SRT file.
                if(finalSubPath.exists()) {
                    searchAdapter.setSubtitlePath(str);
                    toast = Toast.makeText(SearchActivity.this, "Subtitle Added", Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(SearchActivity.this, "Choose SRT File only", Toast.LENGTH_SHORT);
                }

                toast.show();
            } catch(Exception ex) {
                ex.printStackTrace();
                toast = Toast.makeText(SearchActivity.this, "Error retrieving path", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only ACTION_SEARCH intents run a search; for any other action the screen keeps just its
     * toolbar.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Kept in the recent-query store, which SuggestionProvider offers for an empty field.
            new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY, SuggestionProvider.DATABASE_MODE_QUERIES).saveRecentQuery(query, null);
            getSupportActionBar().setTitle("Search Result For "+query);
            showSearchResults(query);
        }
    }
}
