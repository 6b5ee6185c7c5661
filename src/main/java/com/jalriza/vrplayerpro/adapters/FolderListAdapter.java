/*
 * Shows one row per folder returned by the database folder query, with the folder's name and how
 * many videos it holds, and tapping a row opens VideoList_Activity with that name as the "folder"
 * extra. The database stays open for the adapter's lifetime and serves two queries: the folder
 * cursor that drives the item count and row contents, and a per-row item query made during each
 * bind to count that folder's videos. reloadData swaps in a fresh folder cursor and asks
 * RecyclerView to rebind everything.
 */
package com.jalriza.vrplayerpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.VideoList_Activity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;

public class FolderListAdapter extends RecyclerView.Adapter {

    VideoDatabase database;
    Cursor cursor;
    Context context;

    /**
     * The database is opened and the folder query runs here. Every row and the item count come
     * from this one cursor, so folders added later show only after reloadData.
     */
    public FolderListAdapter(Context context) {
        this.context = context;
        database = new VideoDatabase(context);
        database.open();
        cursor = database.queryFolders();
    }



    /**
     * The query is rerun on the already open database and notifyDataSetChanged makes RecyclerView
     * reread getItemCount and rebind every visible row from the new cursor.
     */
    public void reloadData() {
        cursor = database.queryFolders();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderView((FolderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {

        // An empty folder query gives zero rows, so no row is created or bound.
        return cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void bindFolderView(FolderViewHolder holder, int position) {

        // The row is picked with holder.getAdapterPosition() at bind time, not with the position argument.
        cursor.moveToPosition(holder.getAdapterPosition());
        // The "folder" column value is both the label and the key for the item query and the click
        // extra.
        final String folderName = cursor.getString(cursor.getColumnIndex("folder"));
        // Only the row count of this query is used, and it is closed at once so each bind leaves
        // no extra cursor open; for a folder with 3 videos, num becomes "3".
        Cursor subCursor = database.queryFolderItems(folderName, "name");
        String num = subCursor.getCount() + "";
        subCursor.close();
        holder.videoCount.setText(num);
        holder.folderName.setText(folderName);

        // folderName is final, so the listener keeps this row's name; a rebind of the holder
        // replaces the listener with one for the new folder.
        holder.folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, VideoList_Activity.class);
                in.putExtra("folder",folderName);
                context.startActivity(in);
            }
        });


    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(view);
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets text and a
     * listener.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout folderLayout;
        TextView videoCount;
        TextView folderName;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderLayout = (LinearLayout) itemView.findViewById(R.id.folder_ll);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            videoCount = (TextView) itemView.findViewById(R.id.video_num);
        }

    }

}
