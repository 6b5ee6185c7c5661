/*
 * Binds rows of a video cursor to list items, showing each video's name, duration, size and media
 * store thumbnail. Tapping an item opens a dialog offering plain or VR playback. Either choice
 * stores a mode and a cleared pause flag in the "my_prefs" preferences, then starts the matching
 * player with the folder name, sort value and row position. Tapping the info area opens a details
 * dialog whose Share button sends the video's content Uri. Every bind and click handler shares one
 * cursor and repositions it before reading columns, and the adapter itself never closes it.
 */
package com.jalriza.vrplayerpro.adapters;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.VR_Activity;
import com.jalriza.vrplayerpro.Activities.VideoView_Activity;
import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VideoList_Adapter extends RecyclerView.Adapter<VideoList_Adapter.ViewHolder> {
    Cursor cursor;
    Context context;
    String folder_name;
    /**
     * Stored only so it can be forwarded unchanged as the "sort_val" extra to either player.
     */
    int sort_value;
    /**
     * Reassigned on each playback choice; it holds no state between taps.
     */
    SharedPreferences.Editor editor;
    VideoDatabase helper;
    /**
     * The cursor is used where it stands, and no rows are read until a bind moves it.
     */
    public VideoList_Adapter(Context context, Cursor cursor, String folder_name, int sort_val) {
        this.cursor = cursor;
        this.context = context;
        this.folder_name = folder_name;
        this.sort_value = sort_val;
        helper = new VideoDatabase(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_listitem, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        // Every read below depends on the cursor sitting on this holder's row, since other binds
        // move the same cursor.
        cursor.moveToPosition(holder.getAdapterPosition());

        String dur = duration(cursor.getLong(cursor.getColumnIndex("length")));
        String video_name = cursor.getString(cursor.getColumnIndex("name"));

        // The "length" column is in milliseconds; 90,000 becomes "01:30 sec".
        holder.duration.setText(dur+" sec");
        holder.video_name.setText(video_name);
        holder.size.setText(size(cursor.getLong(cursor.getColumnIndex("size"))));
        Bitmap curThumb;
        // The media store id serves both thumbnail lookups. It is captured with the resolver and
        // options for reuse in the info dialog.
        final long id = cursor.getLong(cursor.getColumnIndex("video_id"));
        final ContentResolver crThumb = context.getContentResolver();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the thumbnail at its stored size without downscaling.
        options.inSampleSize = 1;
        // Fall back to the micro thumbnail when no mini thumbnail exists
        curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
        if(curThumb==null) {
            curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MICRO_KIND, options);
        }
        holder.thumbnail.setImageBitmap(curThumb);

        // The dialog is built fresh on every tap, so no dialog state outlives one choice.
        holder.video_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playmode);
                TextView simple = (TextView) dialog.findViewById(R.id.simple);
                TextView vr = (TextView) dialog.findViewById(R.id.vr);
                simple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, VideoView_Activity.class);
                        i.putExtra("folder_name",folder_name);
                        i.putExtra("sort_val",sort_value);
                        // This passes the position given at bind time, while the VR choice below
                        // reads holder.getAdapterPosition() when tapped.
                        i.putExtra("position",position);
                        // apply updates the in-memory preferences at once, so the player started
                        // next reads mode 0 and isPaused false.
                        editor = context.getSharedPreferences("my_prefs",Context.MODE_PRIVATE).edit();
                        editor.putInt("mode",0);
                        editor.putBoolean("isPaused",false);
                        editor.apply();
                        dialog.dismiss();
                        context.startActivity(i);
                    }
                });
                vr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the plain choice but starts VR_Activity and stores mode 1.
                        Intent i = new Intent(context, VR_Activity.class);
                        i.putExtra("folder_name",folder_name);
                        i.putExtra("sort_val",sort_value);
                        i.putExtra("position",holder.getAdapterPosition());
                        editor = context.getSharedPreferences("my_prefs",Context.MODE_PRIVATE).edit();
                        editor.putInt("mode",1);
                        editor.putBoolean("isPaused",false);
                        editor.apply();
                        dialog.dismiss();
                        context.startActivity(i);
                    }
                });
                dialog.show();
            }
        });

        holder.info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap curThumb;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_videoinfo, null);
                // Repositions at tap time because later binds may have moved the shared cursor
                // since this row was bound.
                cursor.moveToPosition(holder.getAdapterPosition());

                ImageView thumb_big = (ImageView) view.findViewById(R.id.thumbnail_big);
                // Only the mini kind is requested here, reusing the id and options captured at
                // bind.
                curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
                thumb_big.setImageBitmap(curThumb);

                TextView vid_name = (TextView) view.findViewById(R.id.vid_name);
                vid_name.setText(cursor.getString(cursor.getColumnIndex("name")));

                TextView vid_res = (TextView) view.findViewById(R.id.vid_res);
                vid_res.setText(cursor.getString(cursor.getColumnIndex("resolution")));

                TextView vid_date = (TextView) view.findViewById(R.id.vid_date);
                vid_date.setText(time(cursor.getLong(cursor.getColumnIndex("date"))));

                TextView vid_len = (TextView) view.findViewById(R.id.vid_len);
                vid_len.setText(duration(cursor.getLong(cursor.getColumnIndex("length"))));

                TextView vid_size = (TextView) view.findViewById(R.id.vid_size);
                vid_size.setText(size(cursor.getLong(cursor.getColumnIndex("size"))));

                TextView vid_loc = (TextView) view.findViewById(R.id.vid_loc);
                vid_loc.setText(cursor.getString(cursor.getColumnIndex("path")));

                builder.setView(view);
                // An AlertDialog closes itself on a button press, so the empty handler just
                // dismisses.
                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // The video's media store Uri, which other apps can open, is read when
                        // Share is pressed, again after repositioning the shared cursor.
                        cursor.moveToPosition(position);
                        long shareId = cursor.getLong(cursor.getColumnIndex("video_id"));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shareId));
                        context.startActivity(Intent.createChooser(intent, "Share via : "));
                    }
                });
                builder.show();
            }
        });


        if(cursor.getCount()==0)
            holder.nf.setVisibility(View.VISIBLE);

    }

    /**
     * Example: 3,725,000 ms gives x=3725, seconds 5, then x=62, minutes 2, then hours 1, yielding
     * "01:02:05". Under an hour the hours field is omitted.
     */
    String duration(long ms){
        int x = (int) (ms/1000);
        int seconds = x % 60;
        x /= 60;
        int minutes = x % 60;
        x /= 60;
        // Hours wrap at 24, so whole days are dropped from the text.
        int hours = x % 24;
        String time;
        if(hours!=0)
            time = String.format("%02d", hours)+":"+String.format("%02d",minutes)+":"+String.format("%02d",seconds);
        else
            time = String.format("%02d",minutes)+":"+String.format("%02d",seconds);
        return time;
    }

    /**
     * Example: 1,572,864 bytes gives exp 2, prefix 'M' and 1572864/1024² = 1.5, so "1.5 MB " with
     * a trailing space. Anything under 1024 returns plain bytes such as "512 bytes".
     */
    String size(long bytes){
        int unit = 1024;
        if(bytes<unit)
            return bytes+" bytes";
        // The integer part of log base 1024 picks the unit, and exp−1 indexes "KMGTPE" starting at
        // K for exp 1.
        int exp = (int)(Math.log(bytes)/Math.log(unit));
        String pre = ("" + "KMGTPE".charAt(exp - 1));
        return String.format("%.1f %sB ", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale, e.g. "05 Mar, 2020
     * 14:07:09".
     */
    String time(long ms){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(ms);
        return dateFormat.format(cl.getTime());
    }
    @Override
    public int getItemCount() {
        // One list item per cursor row.
        return cursor.getCount();
    }

    /**
     * Looks each child view up once per inflated item, so binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView video_name, duration, size, nf;
        ImageView thumbnail;
        LinearLayout video_ll, info_ll;
        ViewHolder(View v) {
            super(v);
            video_name = (TextView) v.findViewById(R.id.video_name);
            duration = (TextView) v.findViewById(R.id.duration);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            size = (TextView) v.findViewById(R.id.size);
            video_ll = (LinearLayout) v.findViewById(R.id.video_ll);
            info_ll = (LinearLayout) v.findViewById(R.id.info_ll);
            nf = (TextView) v.findViewById(R.id.notfound);
        }
    }
}
