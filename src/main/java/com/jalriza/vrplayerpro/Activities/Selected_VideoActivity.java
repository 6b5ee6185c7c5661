/*
 * Shows one category of videos from the video database as a list, picking the query from the
 * "value" extra and titling the toolbar with the "name" extra. The cursor and database helper
 * opened in onCreate stay open for the activity's lifetime and are closed in onDestroy.
 * VideoList_Adapter reads rows from the cursor while the list is shown.
 */
package com.jalriza.vrplayerpro.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.adapters.VideoList_Adapter;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;

public class Selected_VideoActivity extends AppCompatActivity {
    Cursor cursor;
    VideoDatabase helper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        helper = new VideoDatabase(this);
        RecyclerView videoList = (RecyclerView) findViewById(R.id.video_list);
        // The helper must be opened before any of the query calls below run on it.
        helper.open();

        Intent i = getIntent();
        String item_name = i.getStringExtra("name");
        // When no "value" extra is present the default of 1 is used, which selects all videos.
        int val = i.getIntExtra("value",1);
        getSupportActionBar().setTitle(item_name);

        // 1 selects all videos, 2 TV, 3 long and 4 song videos; any other number falls back to all
        // videos.
        if(val == 1)    cursor = helper.queryAllVideos();
        else if(val == 2) cursor = helper.queryTvVideos();
        else if(val == 3) cursor = helper.queryLongVideos();
        else if(val == 4) cursor = helper.querySongVideos();
        else    cursor = helper.queryAllVideos();

        // An empty result reveals the notfound text, and the list is still attached with no rows
        // to show.
        if(cursor.getCount() == 0){
            TextView nf = (TextView) findViewById(R.id.notfound);
            nf.setVisibility(View.VISIBLE);
            nf.setText("Sorry! You don't have any videos in this section.");
        }

        videoList.setHasFixedSize(true);
        LinearLayoutManager grid = new LinearLayoutManager(this);
        videoList.setLayoutManager(grid);
        videoList.setItemAnimator(new DefaultItemAnimator());
        // The title is passed as the folder name and val+4 as the sort value, so values 1 to 4
        // become 5 to 8; the adapter only forwards them into player intents.
        videoList.setAdapter(new VideoList_Adapter(this, cursor,item_name,val+4));
    }
    @Override
    protected void onDestroy() {
        // The cursor is closed before the helper that produced it; both were opened in onCreate.
        super.onDestroy();
        cursor.close();
        helper.close();
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
