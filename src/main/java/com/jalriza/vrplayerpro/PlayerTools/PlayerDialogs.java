/*
 * Builds three player features for VideoActivity: a countdown timer dialog, an audio track picker
 * and a screenshot saver. setActivity must be called before the timer's OK button or a track
 * button is clicked, because both hand control back to the activity to hide the system UI and, for
 * the timer, to start the countdown. The chosen audio track is kept in a static field, so all
 * instances share it and later pickers open with it checked. saveScreenshot grabs the frame at the
 * player's current position, writes it as a PNG under Pictures and registers it with MediaStore.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Activities.VideoActivity;
import com.jalriza.vrplayerpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PlayerDialogs {

    VideoActivity activity;
    /**
     * An index into the list of audio tracks, not into the player's full track list; it starts at
     * 0, so the first audio track is checked until another is chosen.
     */
    private static int selectedTrack;

    public void showTimerDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_value);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#55000000"));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        final EditText timerInput = (EditText) dialog.findViewById(R.id.timerEditText);
        // Prefilled with 10 seconds, which lies inside the accepted range.
        timerInput.setText("10");
        final View setButton = dialog.findViewById(R.id.okay);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(timerInput.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
                    return;
                }
                int seconds = Integer.parseInt(timerInput.getText().toString());
                // The accepted range is 5 to 59 seconds inclusive. Any other number keeps the
                // dialog open and shows a toast.
                if(seconds>=5 && seconds<=59) {
                    dialog.dismiss();
                    activity.hideSystemUi();
                    activity.startCountdown(seconds);
                } else Toast.makeText(context, "Enter valid value", Toast.LENGTH_SHORT).show();
                if(timerInput.getText() == null)
                    Toast.makeText(context, "Empty Field", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    public void showAudioTrackDialog(final Context context, final MediaPlayer player, int width) {
        try {
            // TrackInfo needs API 16, so on older versions no picker is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                MediaPlayer.TrackInfo[] trackInfos = player.getTrackInfo();

                final ArrayList<Integer> audioTracks = new ArrayList<>();

                // Collects the player's indices of audio tracks: for tracks video, audio, text,
                // audio this gives [1, 3].
                for (int i = 0; i < trackInfos.length; i++) {
                    if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
                        audioTracks.add(i);
                }

                Log.d("TrackSize", audioTracks.size() + "");

                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = vi.inflate(R.layout.dialog_multiple_audio, null);
                final RadioGroup group = (RadioGroup) v.findViewById(R.id.audioRadioGroup);

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 0, 15);

                final AlertDialog dialog = new AlertDialog.Builder(context).create();

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));

                dialog.setView(v);
                dialog.show();
                // Sized once the dialog is showing, to half the given width (1080 gives 540), with
                // the height fitting the buttons.
                dialog.getWindow().setLayout(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int track = 0; track < audioTracks.size(); track++) {
                    RadioButton audio = new RadioButton(context);

                    // Labels count from 1, so button 0 reads "Track 1 (Default)"; each button's id
                    // is its position in audioTracks.
                    audio.setText(track == 0 ? "Track " + (track + 1) + " (Default)" : "Track " + (track + 1));
                    audio.setTextSize(16);
                    audio.setTextColor(context.getResources().getColor(R.color.white));
                    audio.setId(track);

                    if (track == selectedTrack) audio.setChecked(true);

                    final int trackNumber = track;

                    audio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            selectedTrack = trackNumber;
                            // Maps the button's position back to the player's track index; in the
                            // example above, button 1 selects player track 3.
                            player.selectTrack(audioTracks.get(trackNumber));
                            activity.hideSystemUi();
                        }
                    });
                    group.addView(audio, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveScreenshot(Context context, String videoPath, MediaPlayer player, ImageView imageView) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);

        // Pictures/VR Player on external storage; mkdir creates only that last folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "VR Player");
        if(!dir.exists())
            dir.mkdir();
        // The name carries the current time in milliseconds, so each capture gets its own file.
        File file = new File(dir, "VRPlayer_" + Calendar.getInstance().getTimeInMillis() + ".png");

        // getCurrentPosition is in milliseconds and getFrameAtTime wants microseconds; the long
        // multiplier keeps 3000000 ms (50 minutes) from overflowing int at 3000000000.
        // CLOSEST_SYNC takes the nearest sync frame, which can differ from the exact position.
        Bitmap bitmap =  mmr.getFrameAtTime(player.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            mmr.release();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 70 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // No frame (null bitmap) or a failed write: nothing is shown or registered.
            Toast.makeText(context,"Image Not Saved", Toast.LENGTH_SHORT).show();
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        Toast.makeText(context,"Image Saved to Gallery", Toast.LENGTH_SHORT).show();
        // Inserting the file's path into MediaStore lets gallery apps list the new image.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, String.valueOf(file));
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }
}
