/*
 * Backs a list of folders. The constructor opens the database and keeps one cursor of folder rows
 * for the adapter's whole lifetime. Each row shows the folder name and a video count from a second
 * per-folder query. Tapping a row starts VideoList_Activity with that folder name in the "folder"
 * extra.
 */
package com.jalriza.vrplayerpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.VideoList_Activity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;

public class Folder_Adapter extends BaseAdapter {
    Context context;
    Cursor cursor;
    VideoDatabase helper;
    public Folder_Adapter(Context context){
        this.context = context;
        helper = new VideoDatabase(context);
        helper.open();
        // The folder query runs once, so the row count and every row's name come from this single
        // cursor.
        cursor = helper.queryFolders();
    }
    @Override
    public int getCount(){
        return cursor.getCount();
    }
    @Override
    public Object getItem(int position){
        // Rows are read straight from the cursor in getView, so getItem and getItemId are not used
        // to identify them.
        return null;
    }
    @Override
    public long getItemId(int position){
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A recycled view is reused as is; only a missing view is inflated.
        if(convertView==null){
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =  vi.inflate(R.layout.folder_list_item, null);
        }
        LinearLayout folder_ll;
        TextView folder_name, video_num;

        folder_ll = (LinearLayout) convertView.findViewById(R.id.folder_ll);
        folder_name = (TextView) convertView.findViewById(R.id.folder_name);
        video_num = (TextView) convertView.findViewById(R.id.video_num);

        // The shared cursor must be moved to this row before the "folder" column is read.
        cursor.moveToPosition(position);
        final String text = cursor.getString(cursor.getColumnIndex("folder"));
        // The count query runs on every getView call and is closed right after. A count of 1 gives
        // "1 Video", while 0 or 3 give "0 Videos" or "3 Videos".
        Cursor cursor1 = helper.queryFolderItems(text, "name");
        if(cursor1.getCount()==1)
            video_num.setText(cursor1.getCount()+" Video");
        else
            video_num.setText(cursor1.getCount()+" Videos");
        cursor1.close();

        folder_name.setText(text);

        // Setting a fresh listener replaces any listener left by the recycled view's previous row,
        // so the tap opens this row's folder.
        folder_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VideoList_Activity.class);
                i.putExtra("folder",text);
                context.startActivity(i);
            }
        });

        return convertView;
    }
}
