/*
 * Lists the videos of one folder from a cursor supplied by the caller, showing name, duration,
 * size and a thumbnail loaded in the background for each row. Tapping a row opens a play-mode
 * dialog (plain, VR, or 360 through Video3DActivity) where a subtitle can also be picked or
 * removed; starting playback hands the player the folder name, sort value and row position.
 * Picking a subtitle spans two calls: the dialog launches a file chooser for result code 20, and
 * the hosting activity must then pass the chosen path to setSubtitlePath, which stores it against
 * pendingVideoId. subtitlePath and subtitleSelected are shared by all rows and rewritten each time
 * a play-mode dialog opens.
 */
package com.jalriza.vrplayerpro.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Activities.Video3DActivity;
import com.jalriza.vrplayerpro.Activities.VideoActivity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.PlayerTools.MediaUtils;
import com.jalriza.vrplayerpro.R;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * The caller's cursor; the adapter moves its position for binds and dialogs but does not
     * replace or close it.
     */
    private Cursor cursor;
    /**
     * subtitlePath doubles as the checkbox label "Add Subtitle File" while no subtitle is chosen;
     * pendingVideoId stays empty until a chooser is launched, so setSubtitlePath writes nothing to
     * the database before that.
     */
    private String subtitlePath = "Add Subtitle File", pendingVideoId = "";
    /**
     * Passed through to the player unchanged as the "sort_val" extra.
     */
    private int sortValue;
    /**
     * Decides whether startPlayback adds the "addSubPath" extra.
     */
    private boolean subtitleSelected = false;
    private Context context;
    private VideoDatabase database;
    private String folderName;


    public VideoListAdapter(Context context, Cursor cursor, String folderName, int sortValue) {
        this.cursor = cursor;
        this.context = context;
        this.folderName = folderName;
        this.sortValue = sortValue;
        // Created but not opened here; each use below opens it just before a query and closes it
        // right after.
        database = new VideoDatabase(context);
    }

    /**
     * Adds the extras common to all three play modes: "isResumeVideo" false, the folder, the sort
     * value and the row position, plus the subtitle path only when one is selected.
     */
    private void startPlayback(Intent intent, int position) {
        if (subtitleSelected)
            intent.putExtra("addSubPath", subtitlePath);
        intent.putExtra("isResumeVideo", false);
        intent.putExtra("folder_name", folderName);
        intent.putExtra("sort_val", sortValue);
        intent.putExtra("position", position);

        context.startActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoView((VideoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count of the supplied cursor; zero rows means nothing is bound.
        return cursor.getCount();
    }


    public void bindVideoView(final VideoViewHolder holder, int position) {

        // The cursor is moved before every column read, since binds of other rows leave it on a
        // different row.
        cursor.moveToPosition(holder.getAdapterPosition());

        // The length column goes through MediaUtils.formatDuration, and " sec" is appended when
        // the text is set below.
        String len = MediaUtils.formatDuration(cursor.getLong(cursor.getColumnIndex("length")));
        String vidName = cursor.getString(cursor.getColumnIndex("name"));
        final long videoId = cursor.getLong(cursor.getColumnIndex("video_id"));

        holder.durationView.setText(len + " sec");
        holder.nameView.setText(vidName);
        holder.sizeView.setText(MediaUtils.formatFileSize(cursor.getLong(cursor.getColumnIndex("size"))));
        // The placeholder is set first so a recycled holder does not keep showing the previous
        // video's thumbnail while the task runs; the tag records which video this holder now shows
        // and is checked by ThumbnailTask.
        holder.thumbnailView.setImageResource(R.drawable.thumbnail_drawable);
        holder.thumbnailView.setTag(videoId);
        // A new task starts on every bind, and earlier tasks for the same holder keep running;
        // only the tag check keeps their late results off the view.
        ThumbnailTask task = new ThumbnailTask(holder, videoId, context);
        task.execute();

        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, and its listeners read the shared subtitle
                // fields when clicked.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playmode);

                TextView simpleText = (TextView) dialog.findViewById(R.id.simple);
                TextView vrText = (TextView) dialog.findViewById(R.id.vr);
                LinearLayout vr_360 = (LinearLayout) dialog.findViewById(R.id.mode_360);
                final CheckBox subCheckbox = (CheckBox) dialog.findViewById(R.id.add_subtitle);
                final ImageView deleteSubButton = (ImageView) dialog.findViewById(R.id.delete_sub);

                simpleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("isVRMode", false);
                        // holder.getAdapterPosition() is read when the click happens, not captured at bind time.
                        startPlayback(intent, holder.getAdapterPosition());
                    }
                });

                vrText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("isVRMode", true);
                        startPlayback(intent, holder.getAdapterPosition());
                    }
                });

                vr_360.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, Video3DActivity.class);
                        intent.putExtra("isVRMode", true);
                        startPlayback(intent, holder.getAdapterPosition());
                    }
                });

                // The video id as text is the key for the subtitle table lookup, deletion and,
                // through pendingVideoId, insertion.
                final String videoIdString = String.valueOf(videoId);
                // The database is open only for this lookup and is closed again before the dialog
                // is shown.
                database.open();
                Cursor cursor = database.querySubtitle(videoIdString);

                String buttonLabel = subtitlePath;
                // A stored subtitle shows only its file name: "/sdcard/subs/movie.srt" gives
                // "movie.srt", and a path with no "/" gives lastIndexOf -1, so the whole path is
                // shown.
                if (cursor.moveToFirst()) {
                    subtitlePath = cursor.getString(cursor.getColumnIndex("subtitle_path"));
                    buttonLabel = subtitlePath.substring(subtitlePath.lastIndexOf("/") + 1);
                    subtitleSelected = true;
                } else {
                    // With no stored row the shared state is reset, so a subtitle chosen for
                    // another video is not passed to this one's player.
                    subtitleSelected = false;
                    buttonLabel = "Add Subtitle File";
                }
                cursor.close();
                database.close();
                subCheckbox.setText(buttonLabel);
                // This runs before the change listener is attached below, so restoring the checked
                // state does not trigger the add-subtitle prompt.
                subCheckbox.setChecked(subtitleSelected);
                deleteSubButton.setVisibility(subtitleSelected ? View.VISIBLE : View.GONE);

                // Confirming deletes this video's subtitle row, resets the checkbox label, hides
                // the button and closes the play-mode dialog.
                deleteSubButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Do you want to delete subtitle?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                database.open();
                                database.deleteSubtitle(videoIdString);
                                database.close();
                                subCheckbox.setText("Add Subtitle File");
                                deleteSubButton.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", null).show();
                    }
                });

                subCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checking only asks for confirmation; the subtitle is not set until the
                        // chooser result reaches setSubtitlePath. Unchecking clears the shared
                        // state so the next playback has no "addSubPath".
                        if (isChecked) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("Do you want to add subtitle?");
                            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                            /*---------- Pick a subtitle file ------------*/
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    Intent chooser = Intent.createChooser(intent, "Choose a file");
                                    try {
                                        // This is set before the picker starts, so setSubtitlePath
                                        // can store the result against this video. The cast
                                        // requires context to be an AppCompatActivity, and the result
                                        // comes back under request code 20.
                                        pendingVideoId = String.valueOf(videoId);
                                        ((AppCompatActivity) context).startActivityForResult(chooser,
                                                20);
                                    } catch (ActivityNotFoundException exception) {
                                        Log.i("SubtitleFilePicker",
                                                "No file picker found on system");
                                        Toast.makeText(context,
                                                "No file picker found on system",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // Both dialogs close whether or not a chooser could be
                                    // started.
                                    dialogInterface.dismiss();
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Unchecking here fires this listener again with isChecked
                                    // false, which takes the else branch and clears the subtitle
                                    // state.
                                    subCheckbox.setChecked(false);
                                }
                            });

                            builder.show();

                        } else {
                            subtitleSelected = false;
                            subtitlePath = "Add Subtitle File";
                            subCheckbox.setText(subtitlePath);
                        }

                    }
                });
                dialog.show();
            }
        });

        // Opens an info dialog for the row's video with an option to share it.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogLayout = inflater.inflate(R.layout.dialog_videoinfo, null);

                // The cursor is moved to the row's position at click time, since other binds may
                // have left it elsewhere.
                cursor.moveToPosition(holder.getAdapterPosition());

                ImageView thumbnailView = (ImageView) dialogLayout.findViewById(R.id.thumbnail_big);
                // This thumbnail is loaded on the main thread, unlike the rows' thumbnails, which
                // come from ThumbnailTask.
                thumbnailView.setImageBitmap(MediaUtils.getThumbnail(context, videoId));

                TextView nameText = (TextView) dialogLayout.findViewById(R.id.vid_name);
                TextView resText = (TextView) dialogLayout.findViewById(R.id.vid_res);
                TextView dateText = (TextView) dialogLayout.findViewById(R.id.vid_date);
                TextView lenText = (TextView) dialogLayout.findViewById(R.id.vid_len);
                TextView sizeText = (TextView) dialogLayout.findViewById(R.id.vid_size);
                TextView locText = (TextView) dialogLayout.findViewById(R.id.vid_loc);

                nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
                resText.setText(cursor.getString(cursor.getColumnIndex("resolution")));
                dateText.setText(MediaUtils.formatDate(cursor.getLong(cursor.getColumnIndex("date"))));
                lenText.setText(MediaUtils.formatDuration(cursor.getLong(cursor.getColumnIndex("length"))));
                sizeText.setText(MediaUtils.formatFileSize(cursor.getLong(cursor.getColumnIndex("size"))));
                locText.setText(cursor.getString(cursor.getColumnIndex("path")));

                builder.setView(dialogLayout);
                // The empty handler still gives the dialog a button, and AlertDialog closes itself
                // when it is pressed.
                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The cursor is moved again because it may have been moved by binds while
                        // the info dialog was open.
                        cursor.moveToPosition(holder.getAdapterPosition());
                        // The video goes out as its media store Uri, which other apps can open.
                        long shareId = cursor.getLong(cursor.getColumnIndex("video_id"));

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shareId));
                        context.startActivity(Intent.createChooser(shareIntent, "Share via : "));
                    }
                });
                builder.show();
            }
        });

        // notFoundView is only ever made visible here; nothing shown hides it again.
        if (cursor.getCount() == 0) {
            holder.notFoundView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Takes the path picked in the chooser opened from the play-mode dialog; the in-memory state
     * is set every time, but the row of video_id and subtitle_path is written through replaceRow
     * only once pendingVideoId has been set by launching the chooser.
     */
    public void setSubtitlePath(String path) {
        subtitlePath = path;
        subtitleSelected = true;
        if (!pendingVideoId.isEmpty()) {
            database.open();
            ContentValues cv = new ContentValues();
            cv.put("video_id", pendingVideoId);
            cv.put("subtitle_path", path);
            database.replaceRow(database.subtitleTable, cv);
            database.close();
        }
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Holds one row's views, looked up once when the holder is created.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout videoLayout;
        LinearLayout infoLayout;
        TextView durationView;
        TextView sizeView;
        ImageView thumbnailView;
        TextView nameView;
        TextView notFoundView;

        VideoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.video_name);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            sizeView = (TextView) itemView.findViewById(R.id.size);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.video_ll);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.info_ll);
            notFoundView = (TextView) itemView.findViewById(R.id.notfound);

        }

    }

    /**
     * Loads one row's thumbnail off the main thread. AsyncTask runs onPostExecute on the main
     * thread, where the bitmap is put on the holder captured at bind time, if it still shows that
     * video.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * The holder is kept so onPostExecute can compare its current tag with videoId.
         */
        private VideoViewHolder holder;
        private long videoId;
        private Context context;

        ThumbnailTask(VideoViewHolder holder, long videoId, Context context) {
            this.holder = holder;
            this.context = context;
            this.videoId = videoId;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // getThumbnail runs on AsyncTask's background thread, so a slow thumbnail load does
            // not block scrolling.
            return MediaUtils.getThumbnail(context, videoId);
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            super.onPostExecute(aBitmap);
            // A holder rebound to another video meanwhile keeps that video's thumbnail.
            if (Long.valueOf(videoId).equals(holder.thumbnailView.getTag()))
                holder.thumbnailView.setImageBitmap(aBitmap);
        }
    }

}
