package com.jalriza.vrplayerpro.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;

import com.jalriza.vrplayerpro.Database.VideoDatabase;

/**
 * The videos of the folder named by the "folder" extra, by name. It is SelectedVideosActivity's
 * list, titled by the folder, with sort value 1 so the player reopens the same list.
 */
public class VideoList_Activity extends SelectedVideosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("name", getIntent().getStringExtra("folder"));
        getIntent().putExtra("value", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Cursor queryVideos(VideoDatabase videoDatabase, int indicator) {
        return videoDatabase.queryFolderItems(getIntent().getStringExtra("folder"), "name");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
