/*
 * Drives the player-side dialogs and actions for the 3D video screen: a sleep timer entry, an
 * audio track picker, frame screenshots and a real display size lookup. The timer and track
 * dialogs call back into the activity given to setActivity, so setActivity must run before those
 * dialogs are used. The chosen audio track is kept in a static field, so it is remembered across
 * instances and across dialog openings within the process.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Activities.Video3DActivity;
import com.jalriza.vrplayerpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PlayerControls {

    /**
     * Holds the position within the list of audio tracks, not the player's own track index. It
     * starts at 0, which is the row labelled Default.
     */
    private static int selectedTrack;

    // Activity
    Video3DActivity activity;

    public void showTimerDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_value);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55000000")));

        final EditText timerEditText = (EditText) dialog.findViewById(R.id.timerEditText);
        // Prefilled with 10, which lies inside the range accepted below.
        timerEditText.setText("10");

        dialog.findViewById(R.id.okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (timerEditText.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
                    return;
                }

                int timer = Integer.parseInt(timerEditText.getText().toString());

                // Only 5 to 59 inclusive is accepted. Out-of-range values keep the dialog open
                // with a toast so the user can retry.
                if(timer >= 5 && timer <= 59) {
                    dialog.dismiss();
                    // The system UI is hidden again before the timer is handed to the activity.
                    activity.hideSystemUi();
                    activity.pauseWithTimer(timer);
                } else {
                    Toast.makeText(context, "Enter valid value", Toast.LENGTH_SHORT).show();
                }

                if (timerEditText.getText() == null) {
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }



    public void showAudioTrackDialog(Context context, final MediaPlayer player, int displayWidthPixels) {
        try {

            // getTrackInfo and selectTrack need API 16, so on older versions the method does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                MediaPlayer.TrackInfo[] trackInfoArray = player.getTrackInfo();

                final ArrayList<Integer> trackIndices = new ArrayList<>();
                // Collects the player's track indices that are audio, so position i in
                // trackIndices maps dialog row i to the real track index passed to selectTrack.
                for (int i = 0; i < trackInfoArray.length; i++) {

                    if (trackInfoArray[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        trackIndices.add(i);
                    }

                }

                Log.d("TrackSize", "" + trackIndices.size());

                LayoutInflater inflater = ((LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View dialogView = inflater.inflate( R.layout.dialog_multiple_audio, null);

                RadioGroup audioRadioGroup = (RadioGroup) dialogView.findViewById(R.id.audioRadioGroup);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 15);

                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
                alertDialog.setView(dialogView);
                // The layout width is set after show, giving the dialog half the display width.
                // The radio buttons are added below to the view that is already shown.
                alertDialog.show();
                alertDialog.getWindow().setLayout(displayWidthPixels/2, ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < trackIndices.size(); i++) {
                    RadioButton radioButton = new RadioButton(context);

                    // Labels are 1-based, while the view ids and selectedTrack are 0-based.
                    if (i == 0) {
                        radioButton.setText("Track " + (i + 1) + " (Default)");
                    } else {
                        radioButton.setText("Track " + (i + 1));
                    }

                    radioButton.setTextSize(16);
                    radioButton.setTextColor(context.getResources().getColor(R.color.white));
                    radioButton.setId(i);
                    // Pre-checks the row matching the remembered selection. If selectedTrack is
                    // beyond this file's audio track count, no row is checked.
                    if (i == selectedTrack) {
                        radioButton.setChecked(true);
                    }

                    // Copied to a final local so each listener keeps its own row index.
                    final int trackId = i;

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            selectedTrack = trackId;
                            // Maps the row to the real track: with audio tracks at indices [1, 3],
                            // row 1 selects track 3.
                            player.selectTrack(trackIndices.get(trackId));
                            activity.hideSystemUi();
                        }
                    });
                    audioRadioGroup.addView(radioButton, params);
                }
            }
        } catch (Exception ex) {
            // Any failure while reading tracks or building the dialog is only logged, so possibly
            // no dialog appears.
            ex.printStackTrace();
        }
    }

    /**
     * Grabs the frame at the player's current position from the file at path. It writes it as a
     * PNG under Pictures/VR Player, shows it in screenShotImage and registers it with the
     * MediaStore. When there is no frame or the write fails, it says so and does neither.
     */
    public void saveScreenshot(Context context, String path, MediaPlayer player, ImageView screenShotImage) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        Bitmap bitmap;

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator+ "VR Player");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File filetoSave = new File(dir, "VRPlayer_" + Calendar.getInstance().getTimeInMillis() + ".png");
        // getCurrentPosition is in milliseconds while getFrameAtTime takes microseconds, so 12,345
        // ms becomes 12,345,000 µs. OPTION_CLOSEST_SYNC returns the nearest sync frame, so the
        // image can come from slightly before or after the frame on screen.
        bitmap = retriever.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

        try {
            // The retriever is released once the bitmap has been extracted. A null bitmap throws
            // at compress and ends up in the catch.
            retriever.release();
            FileOutputStream out = new FileOutputStream(filetoSave);
            // PNG is lossless, so compress ignores the quality value of 70.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // No frame (null bitmap) or a failed write: nothing is shown or registered.
            Toast.makeText(context, "Image Not Saved", Toast.LENGTH_SHORT).show();
            return;
        }

        screenShotImage.setVisibility(View.VISIBLE);
        screenShotImage.setImageBitmap(bitmap);
        Toast.makeText(context, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();

        //add to the media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, String.valueOf(filetoSave));
        // The DATA column carries the absolute file path of the new image.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void setActivity(Video3DActivity activity) {
        this.activity = activity;
    }

    public Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // From API 17, getRealSize reports the full display including the system bars, and API 16
        // reaches the raw size through reflection. Older versions return the Point untouched at
        // (0, 0), as does a reflection failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

}
