/*
 * Plays one item of a video list in a fullscreen SurfaceView and drives its on-screen controls,
 * touch gestures, subtitles, screenshots, and brightness and volume overlays. onCreate only adds
 * the surface. surfaceCreated makes the MediaPlayer and, once the write-settings check passes,
 * playVideo loads the list from VideoDatabase using the intent's extras, prepares and starts the
 * file, then wires the controls. The cursor and video_position pick the current item for prev,
 * next and completion, while the "my_prefs" preferences carry the item, resume position, pause
 * flag and subtitle state across instances. Several Handlers run runnables that repost themselves
 * to hide overlays, so showing something means cancelling and reposting one with a delay. onPause
 * saves the position and the following onResume relaunches the activity, so the new instance
 * continues where the old one stopped.
 */
package com.jalriza.vrplayerpro.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Registers itself as the SurfaceHolder callback for the surface made in onCreate, so playback can
 * begin only after that surface exists.
 */
public class VideoView_Activity extends AppCompatActivity implements SurfaceHolder.Callback
{
    /**
     * Null until surfaceCreated runs, and null again after onBackPressed or onDestroy releases it.
     * onPause, onBackPressed and onDestroy check for null before using it.
     */
    MediaPlayer mediaPlayer = null;
    SeekBar video_seekbar , volume_seekbar , brightness_seekbar;
    ImageView play_button , lock , locked , prev , next , screenshot ,screenshot_preview , vr_mode , screenRotation , icon_info ,subtitle;
    String path , vid_name , folder_name;
    Toolbar toolbar;
    /**
     * sort_value comes from the sort_val extra and picks the query in setCursor. brightness_val is
     * the level, out of 255, last applied to this window; once the bar has moved, the brightness
     * listener keeps it at 10 or more.
     */
    int sort_value , brightness_val ;
    /**
     * Row of the cursor now playing. Prev, next and completion move it, drawer_values stores it,
     * and onResume and the VR switch pass it on as the position extra.
     */
    int video_position;
    TextView start_time , end_time , toolbar_name ,progress_info , subtitle_text;
    /**
     * The playlist for this screen, kept open for the activity's life so prev, next and completion
     * can move along it. Its path, name, length and video_id columns are read.
     */
    Cursor cursor;
    /**
     * Each is made on the main thread inside playVideo's helpers. Every one except subtitleHandler
     * drives a runnable that reposts itself, so it keeps firing until removeCallbacks cancels it.
     */
    Handler control_handler , lock_handler , briandvol_handler ,update_handler , subtitleHideHandler;
    private Handler subtitleHandler;
    Runnable control_runnable , lock_runnable , briandvol_runnable , subtitleHideRunnable;
    /**
     * showcontrols is true while the control bar and toolbar are hidden, so the next single tap
     * shows them; control_runnable sets it and the tap handler flips it. While lockset is true,
     * taps and vertical gestures only flash the locked icon, horizontal seeking is off, and back
     * does nothing.
     */
    boolean showcontrols , isPortrait , isSeekingVideo ,  isPaused = false, lockset = false , subtitle_on = false ;
    LinearLayout brightnessBarLayout , video_controls_LL , video_action_controls_LL;
    FrameLayout frame_layout ;
    GestureDetector detector;
    /**
     * Static, so all instances of this activity share it. It stays false until the write-settings
     * check passes, and it gates onPause, onResume and touch handling. A relaunched instance sees
     * the previous value until its own surfaceCreated sets it again.
     */
    static boolean granted;
    /**
     * Made in code rather than in the layout and placed in the sv1 frame. Its holder's callback is
     * what starts playback.
     */
    SurfaceView surfaceView;

    SeekBar.OnSeekBarChangeListener video_listener , brightness_listener  , volume_listener;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AudioManager audioManager;

    /**
     * Appended to each screenshot file name; it goes up only after a file has been written.
     */
    int screenshot_no =0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag plus the immersive sticky flags hide the status and
        // navigation bars; an edge swipe shows them briefly and they hide again by themselves.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.activity_video_view);
        frame_layout = (FrameLayout) findViewById(R.id.sv1);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        // Both the holder and the frame keep the screen awake; playVideo also calls
        // setScreenOnWhilePlaying on the player.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.requestFocus();
        frame_layout.setKeepScreenOn(true);
        frame_layout.addView(surfaceView);
    }
    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        // A new player is made each time the surface is created, and the previous one released. It
        // has to be bound to this holder before playVideo sets the data source.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(holder);
        // On Android 6 and later, the brightness listener's write to the system setting needs the
        // write-settings grant, so playback waits until Settings.System.canWrite is true. On older
        // releases granted is set at once and playback starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!Settings.System.canWrite(this))
            {
                // Opens the system screen instead of playing. granted stays false, so onPause,
                // onResume and touches do nothing. If the surface is created again on return, this
                // check reruns with a new player.
                requestPermission();
                granted = false;
            }
            else
            {
                playVideo();
                granted = true;
            }
        }
        else
        {
            playVideo();
            granted = true;
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    /**
     * Sends the user to the system screen for this app's write-settings toggle with request code
     * 0, which the startActivityForResult override below looks for.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission()
    {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
    }
    /**
     * Launches for a result pass through this overload, so it sees the request from
     * requestPermission. canWrite is checked as soon as the launch call returns. If the grant is
     * already there the video plays from here; otherwise a toast shows and WRITE_SETTINGS is also
     * requested through the runtime permission dialog. Any other launch with request code 0 runs
     * the same check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        super.startActivityForResult(intent, requestCode, options);
        if (requestCode == 0)
        {
            if (Settings.System.canWrite(this))
            {
                playVideo();
                granted = true;
            }
            else
            {
                Toast.makeText(this,"Please, allow permissions to continue",Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 0);
            }
        }
    }
    /**
     * Runs once the write-settings grant is known, from surfaceCreated or the
     * startActivityForResult override. Order matters here. initialize binds the views that
     * setCursor writes to. setCursor sets path before setDataSource reads it. The saved position
     * and subtitle flag are restored before setSubtitle and the control setup use them. handlers()
     * creates control_handler before the listeners that reschedule control_runnable are attached.
     */
    public void playVideo()
    {
        // The detector gets events only through onTouchEvent, and only while granted is true.
        Android_Gesture android_gesture = new Android_Gesture();
        detector = new GestureDetector(this , android_gesture);
        initialize();
        setCursor();
        update_handler = new Handler();

        try
        {
            // prepare blocks until the file is ready, so start can follow immediately. The music
            // stream is the one that the volume bar and gestures change. Any failure, such as an
            // unreadable path, shows a toast and finishes before the update timer or any control
            // is set up; onDestroy then releases the player.
            mediaPlayer.setDataSource(path);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            System.out.println("Erkjfdnscl" + e);
            Toast.makeText(this,"Media Player Error",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress refresh starts one second in and keeps itself going; pausing, seeking and
        // exiting remove it.
        update_handler.postDelayed(update_runnable,1000);


        sharedPreferences = getSharedPreferences("my_prefs" , MODE_PRIVATE);
        isPaused = sharedPreferences.getBoolean("isPaused" , false );
        // isPaused in the prefs is set by onPause and onBackPressed, and cleared by the list rows
        // and the VR player's switch that open this screen. Only the in-memory flag is cleared
        // here, so the stored flag stays true for the relaunch that onResume makes.
        if(isPaused)
        {
            // Seeks to the position, in milliseconds, that onPause or onBackPressed saved; if the
            // key is absent it seeks to 0.
            int video_dur = sharedPreferences.getInt("video_duration" , 0);
            mediaPlayer.seekTo(video_dur);
            isPaused = false;

            // Subtitle state carries over only on this resume path; on a fresh launch subtitle_on
            // keeps its default of false.
            boolean sub = sharedPreferences.getBoolean("subtitle" , false);
            if(sub)
            {
                subtitle.setImageResource(R.drawable.sub_on);
                subtitle_on = true;
            }
        }
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Runs after the restore above, so a saved subtitle_on loads the .srt track again for the
        // relaunched instance.
        setSubtitle();
        setMediaPlayerListeners();
        handlers();
        video_seekBar();
        drawer_values();
        screenshot();
        setVolume_seekbar();
        setBrightness_seekbar();
        setScreenRotation();
        play_and_pause();
        lock();
        prev_and_next();
        setPlayerMode();
        briandvol_handler();

        // This listener takes taps on the control bar, so they never reach onTouchEvent. Such a
        // tap only pushes the two-second hide back and does not toggle the controls.
        video_controls_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable , 2000);
            }
        });

    }
    /**
     * Binds the views the other methods use. The toolbar becomes the action bar, so
     * onCreateOptionsMenu fills it with the scaling menu. Its up arrow goes through onBackPressed,
     * which saves the position and is ignored while the screen is locked.
     */
    private void initialize()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        video_controls_LL = (LinearLayout) findViewById(R.id.video_control);
        video_action_controls_LL = (LinearLayout) findViewById(R.id.custom_controls);
        brightnessBarLayout = (LinearLayout) findViewById(R.id.brightnessBar_layout);
        video_seekbar = (SeekBar) findViewById(R.id.seekbar);
        brightness_seekbar = (SeekBar) findViewById(R.id.brightnessbar);
        volume_seekbar = (SeekBar) findViewById(R.id.volumeBar);
        toolbar_name = (TextView) findViewById(R.id.toolbar_name);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        subtitle_text = (TextView) findViewById(R.id.subtitle_text);
        progress_info = (TextView) findViewById(R.id.progress_info);
        play_button = (ImageView) findViewById(R.id.play);
        lock = (ImageView) findViewById(R.id.lock);
        locked = (ImageView) findViewById(R.id.locked);
        prev = (ImageView) findViewById(R.id.prev);
        next = (ImageView) findViewById(R.id.next);
        screenshot = (ImageView) findViewById(R.id.screenshot);
        screenshot_preview = (ImageView) findViewById(R.id.screenshot_preview);
        vr_mode = (ImageView) findViewById(R.id.vr_mode);
        screenRotation = (ImageView) findViewById(R.id.screen_rotation);
        icon_info = (ImageView) findViewById(R.id.icon_info);
        subtitle = (ImageView) findViewById(R.id.subtitle);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }
    /**
     * Reads the folder_name, sort_val and position extras and loads the list into cursor. sort_val
     * 1 to 4 lists folder_name's videos, passing name, size, date or length to queryFolderItems.
     * Values 5 to 8 use the fixed queries. Any other value treats folder_name as search text, so
     * sort_val 9 with folder_name "cat" runs searchByName("cat"). The position extra must name an
     * existing row, because path, name and length are read straight from it.
     */
    private void setCursor()
    {
        Intent i = getIntent();
        folder_name = i.getStringExtra("folder_name");
        sort_value = i.getIntExtra("sort_val" , 1);
        video_position = i.getIntExtra("position", 0);
        // The helper is opened here and the cursor it returns is kept for the whole activity.
        VideoDatabase helper = new VideoDatabase(this);
        helper.open();
        if(sort_value == 1)
            cursor = helper.queryFolderItems(folder_name, "name");
        else if(sort_value == 2)
            cursor = helper.queryFolderItems(folder_name, "size");
        else if(sort_value == 3)
            cursor = helper.queryFolderItems(folder_name, "date");
        else if(sort_value == 4)
            cursor = helper.queryFolderItems(folder_name, "length");
        else if(sort_value == 5)
            cursor = helper.queryAllVideos();
        else if(sort_value == 6)
            cursor = helper.queryTvVideos();
        else if(sort_value == 7)
            cursor = helper.queryLongVideos();
        else if(sort_value == 8)
            cursor = helper.querySongVideos();
        else
            cursor = helper.searchByName(folder_name);
        cursor.moveToPosition(video_position);
        path = cursor.getString(cursor.getColumnIndex("path"));
        vid_name = cursor.getString(cursor.getColumnIndex("name"));
        toolbar_name.setText(cursor.getString(cursor.getColumnIndex("name")));
        // The length column goes to duration() as milliseconds; update_runnable later replaces
        // this with the time left, prefixed by a minus sign.
        end_time.setText( duration(cursor.getLong(cursor.getColumnIndex("length"))));

    }
    /**
     * Applies subtitle_on and rebinds the subtitle button each time it runs; playVideo, the button
     * and every play or pause tap call it. When subtitles are on, it loads the .srt beside the
     * video as a timed-text track and routes cues to subtitle_text. When they are off, or no file
     * exists, it hides the text and detaches the cue listener. Nothing runs below Android 4.1,
     * where these MediaPlayer calls are not available.
     */
    private void setSubtitle()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Made here on the main thread, so cue text posted to it is set on the view from that
            // thread.
            subtitleHandler = new Handler();
            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(!subtitle_on)
                    {
                        subtitle.setImageResource(R.drawable.sub_on);
                        subtitle_on = true;
                        setSubtitle();
                    }
                    else
                    {
                        subtitle.setImageResource(R.drawable.sub_off);
                        subtitle_on = false;
                        setSubtitle();
                    }
                }
            });

            if(subtitle_on)
            {
                subtitle_text.setVisibility(View.VISIBLE);
                // Clears any earlier cue while the new track has not yet sent one.
                subtitle_text.setText("  ");

                // The subtitle file is expected next to the video, with the .srt extension
                String str = null;
                // Only the text after the last dot is replaced, so "/sdcard/Movies/trip.v2.mp4"
                // becomes "/sdcard/Movies/trip.v2.srt".
                int ext_pos = path.lastIndexOf(".");
                if (ext_pos > -1)
                {
                    str = path.substring(0 , ext_pos) + ".srt";
                }

                System.out.println("Video Path" + str);
                File file = new File(str);
                if(file.exists())
                {
                    try
                    {
                        // The file is added as a SubRip track. findTrackIndexFor then picks the
                        // first timed-text track in the player's list, and selectTrack turns it on
                        // so cues reach onTimedText. If no such track is listed, the warning is
                        // logged and no track is selected.
                        mediaPlayer.addTimedTextSource(str, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
                        int textTrackIndex = findTrackIndexFor(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                        if (textTrackIndex >= 0)
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            {
                                mediaPlayer.selectTrack(textTrackIndex);
                            }
                        }
                        else
                        {
                            Log.w("test", "Cannot find text track!");
                        }

                        // Each non-null cue is rendered through Html.fromHtml, so SubRip tags such
                        // as <i> show as styling. The hide timer is then pushed out, so unless
                        // another cue arrives first the line is blanked five seconds after this
                        // one.
                        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener()
                        {
                            @Override
                            public void onTimedText(MediaPlayer mp, final TimedText text)
                            {
                                if (text != null)
                                {
                                    subtitleHandler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                                            {
                                                subtitle_text.setText(Html.fromHtml(text.getText()));
                                                subtitleHideHandler.removeCallbacks(subtitleHideRunnable);
                                                subtitleHideHandler.postDelayed(subtitleHideRunnable, 5000);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // Any failure while adding or selecting the track hides the text and drops
                        // the listener. Unlike the file-not-found branch, this leaves subtitle_on
                        // and the sub_on icon as they were.
                        Toast.makeText(this, "Exception Subtitle Not Found", Toast.LENGTH_SHORT).show();
                        subtitle_text.setVisibility(View.GONE);
                        mediaPlayer.setOnTimedTextListener(null);
                    }
                }
                else
                {
                    // When no file is found, subtitles go back off, icon included, so the button's
                    // next tap tries to load the file again.
                    Toast.makeText(this , "Subtitle Not Found" ,Toast.LENGTH_SHORT).show();
                    subtitle_text.setVisibility(View.GONE);
                    subtitle_on = false;
                    subtitle.setImageResource(R.drawable.sub_off);
                    mediaPlayer.setOnTimedTextListener(null);
                }
            }
            else
            {
                // With subtitles off, cues from an already selected track have no listener, and
                // the text view stays hidden.
                subtitle_text.setVisibility(View.GONE);
                mediaPlayer.setOnTimedTextListener(null);
            }
        }
    }
    /**
     * The prepared listener sets the bar's maximum to the duration in milliseconds, so progress,
     * seekTo and getCurrentPosition all share that unit. On completion the next row plays if one
     * exists; after the last row the player stops and the screen closes. With 5 rows, for example,
     * finishing row 3 plays row 4 and finishing row 4 calls finish.
     */
    private void setMediaPlayerListeners()
    {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                video_seekbar.setMax(mediaPlayer.getDuration());
            }
        });
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if(video_position < (cursor.getCount()-1))
                {
                    video_position++;
                    onVideoChange();
                }
                else
                {
                    mediaPlayer.stop();
                    finish();
                }
            }
        });
    }
    /**
     * control_runnable hides the control bar and toolbar, then reposts itself every second, so
     * once started it keeps them hidden until its callbacks are removed. That is why controls that
     * show the bar remove it and post it again with a delay; the delay is how long the controls
     * stay up. subtitleHideRunnable likewise blanks the subtitle line every second once a cue has
     * started it.
     */
    private void handlers()
    {
        control_handler = new Handler();
        control_runnable = new Runnable() {
            @Override
            public void run()
            {
                video_controls_LL.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                showcontrols = true;
                control_handler.postDelayed(this, 1000);
            }
        };
        // The first hide comes two seconds after playback starts.
        control_handler.postDelayed(control_runnable, 2000);

        subtitleHideHandler = new Handler();
        subtitleHideRunnable = new Runnable() {
            @Override
            public void run()
            {
                subtitle_text.setText(" ");
                subtitleHideHandler.postDelayed(this, 1000);
            }
        };

    }
    /**
     * Wires scrubbing on video_seekbar, whose progress is in milliseconds. While dragging, each
     * user change seeks, the controls stop auto-hiding, the action buttons and toolbar give way to
     * a time readout, and the cue listener is detached so no cue reaches subtitle_text. Releasing
     * reattaches the cue listener, seeks to the final spot, refreshes both time labels and
     * restarts the hide and update timers.
     */
    private void video_seekBar()
    {
        video_listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(fromUser)
                {
                    mediaPlayer.seekTo(progress);
                    control_handler.removeCallbacks(control_runnable);
                    // INVISIBLE keeps the buttons' layout space while they are hidden.
                    video_action_controls_LL.setVisibility(View.INVISIBLE);
                    toolbar.setVisibility(View.GONE);
                    progress_info.setVisibility(View.VISIBLE);
                    progress_info.setText("Time " + duration(mediaPlayer.getCurrentPosition()));
                    subtitle_text.setText("..");
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mediaPlayer.setOnTimedTextListener(null);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Touch-down seeks to where the bar already is and runs update_runnable at once,
                // replacing any pending tick.
                mediaPlayer.seekTo(seekBar.getProgress());
                update_handler.removeCallbacks(update_runnable);
                update_handler.postDelayed(update_runnable,0);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                        @Override
                        public void onTimedText(MediaPlayer mp, final TimedText text)
                        {
                            if (text != null)
                            {
                                subtitleHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                                        {
                                            subtitle_text.setText(Html.fromHtml(text.getText()));
                                            subtitleHideHandler.removeCallbacks(subtitleHideRunnable);
                                            subtitleHideHandler.postDelayed(subtitleHideRunnable, 5000);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }


                progress_info.setVisibility(View.GONE);
                mediaPlayer.seekTo(seekBar.getProgress());
                start_time.setText(duration(mediaPlayer.getCurrentPosition()));
                // The time left gets a minus sign; for example, duration 90 000 and position 30
                // 000 give "-01:00".
                end_time.setText("-"+ duration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()));
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable,2000);
                update_handler.removeCallbacks(update_runnable);
                update_handler.postDelayed(update_runnable,0);
                video_action_controls_LL.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

            }
        };
        video_seekbar.setOnSeekBarChangeListener(video_listener);
    }
    /**
     * Refreshes the bar and both time labels from the player once a second, and reposts itself
     * whether or not it updated anything. The check skips the update while getDuration reports no
     * positive length. It runs on update_handler, which playVideo creates before the first post.
     */
    Runnable update_runnable = new Runnable() {
        @Override
        public void run()
        {
            if(mediaPlayer.getDuration() > 0)
            {
                video_seekbar.setProgress(mediaPlayer.getCurrentPosition());
                start_time.setText(duration(mediaPlayer.getCurrentPosition()));
                end_time.setText("-" + duration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()));
            }
            update_handler.postDelayed(this,1000);
        }
    };
    /**
     * Switches playback to the row at video_position, which the caller has already moved. reset
     * returns the player to its idle state, which setDataSource needs, and then the same
     * prepare-then-start order as playVideo follows. On success the stored current item and the
     * screenshot source follow the new file, and subtitles start off for it. On failure a toast
     * shows and the method returns before those steps.
     */
    public void onVideoChange()
    {
        cursor.moveToPosition(video_position);
        path = cursor.getString(cursor.getColumnIndex("path"));
        toolbar_name.setText(cursor.getString(cursor.getColumnIndex("name")));
        end_time.setText(duration(cursor.getLong(cursor.getColumnIndex("length"))));

        try
        {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            play_button.setImageResource(R.drawable.ic_pause_circle);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this,"Media Player Error",Toast.LENGTH_SHORT).show();
            return;
        }
        drawer_values();
        screenshot();
        subtitle_text.setVisibility(View.GONE);
        subtitle.setImageResource(R.drawable.sub_off);
        subtitle_on = false;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
        {
            mediaPlayer.setOnTimedTextListener(null);
        }
    }
    /**
     * Stores the current item in my_prefs under id, name, firsttime, folder_name, sort_value,
     * position and vid_path. It also refreshes vid_name, which screenshot file names use. apply
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    public void drawer_values()
    {
        editor = getSharedPreferences("my_prefs", MODE_PRIVATE).edit();
        editor.putLong("id" , cursor.getLong(cursor.getColumnIndex("video_id")));
        vid_name = cursor.getString(cursor.getColumnIndex("name"));
        editor.putString("name" , vid_name );
        editor.putBoolean("firsttime" , true);
        editor.putString("folder_name" , folder_name);
        editor.putInt("sort_value", sort_value);
        editor.putInt("position", video_position );
        editor.putString("vid_path" , path);
        editor.apply();
    }
    /**
     * The bar runs from 0 to 255, the same scale as the system SCREEN_BRIGHTNESS value it starts
     * from. If that read throws, brightness_val keeps whatever it held, which is 0 on a new
     * instance.
     */
    public void setBrightness_seekbar()
    {
        brightness_seekbar.setMax(255);
        brightness_seekbar.setKeyProgressIncrement(1);
        try
        {
            brightness_val = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        brightness_seekbar.setProgress(brightness_val);
        // Every change, whether from the bar or from the gesture code, clamps the level to at
        // least 10 and sets it on this window as a fraction of 255. Only changes flagged as from
        // the user also write the system setting, which needs the write-settings grant. For
        // example, progress 4 gives level 10 and 10/255 ≈ 0.04, while progress 200 gives about
        // 0.78. The readout is progress divided by 10, so 255 shows 25.
        brightness_listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Cancels the control hide timer; after a drag, onStopTrackingTouch posts it
                // again.
                control_handler.removeCallbacks(control_runnable);
                if (progress < 10)
                {
                    brightness_val = 10;
                }
                else
                {
                    brightness_val = progress;
                }
                if (fromUser)
                {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness_val);
                }
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightness_val / 255f;
                getWindow().setAttributes(layoutParams);
                progress_info.setVisibility(View.VISIBLE);
                icon_info.setVisibility(View.VISIBLE);
                progress_info.setText("" + progress/10);
                brightness_seekbar.setVisibility(View.VISIBLE);
                volume_seekbar.setVisibility(View.GONE);
                icon_info.setImageResource(R.drawable.ic_brightness);
                // Keeps the overlay on screen while the level changes; the end of a drag, or the
                // gesture code, schedules its removal.
                briandvol_handler.removeCallbacks(briandvol_runnable);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // After a drag the overlay goes 500 ms later and the controls two seconds later.
                briandvol_handler.removeCallbacks(briandvol_runnable);
                briandvol_handler.postDelayed(briandvol_runnable, 500);
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
            }
        };

        brightness_seekbar.setOnSeekBarChangeListener(brightness_listener);
    }
    /**
     * The bar has two steps for each stream volume step. With a stream maximum of 15 the bar runs
     * from 0 to 30, and bar value 7 sets and shows volume 3 because the listener divides by 2 with
     * integer division. Volume is set with flag 0, so the system volume panel does not appear.
     */
    public void setVolume_seekbar()
    {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volume_seekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2);
        volume_seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 2);
        volume_listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                control_handler.removeCallbacks(control_runnable);
                volume_seekbar.setVisibility(View.VISIBLE);
                brightness_seekbar.setVisibility(View.GONE);
                progress_info.setVisibility(View.VISIBLE);
                icon_info.setVisibility(View.VISIBLE);
                progress_info.setText("" + progress/2);
                icon_info.setImageResource(R.drawable.ic_volume);
                if (fromUser)
                {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 2, 0);
                }
                briandvol_handler.removeCallbacks(briandvol_runnable);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                briandvol_handler.removeCallbacks(briandvol_runnable);
                briandvol_handler.postDelayed(briandvol_runnable, 500);
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
            }
        };
        volume_seekbar.setOnSeekBarChangeListener(volume_listener);
    }
    /**
     * Each tap switches between sensor landscape and fixed portrait. The hide timer is cancelled
     * here and not posted again.
     */
    private void setScreenRotation()
    {
        screenRotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                control_handler.removeCallbacks(control_runnable);
                // isPortrait starts false, so the first tap forces portrait.
                if (isPortrait)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);/*Landscape view*/
                    isPortrait = false;
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/*portrait view*/
                    isPortrait = true;
                }
            }
        });
    }
    /**
     * Toggles playback. Each tap first reruns setSubtitle and restarts the two-second hide timer.
     * Pausing detaches the cue listener when subtitles are on. Resuming with subtitles on seeks to
     * the bar's position and attaches a new cue listener before start, with the same rendering and
     * five-second hide as setSubtitle's.
     */
    private void play_and_pause()
    {
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setSubtitle();
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
                if (mediaPlayer.isPlaying())
                {
                    play_button.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    if(subtitle_on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mediaPlayer.setOnTimedTextListener(null);
                    }
                }
                else
                {
                    play_button.setImageResource(R.drawable.ic_pause_circle);
                    if(subtitle_on)
                    {
                        mediaPlayer.seekTo(video_seekbar.getProgress());
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                                @Override
                                public void onTimedText(MediaPlayer mp, final TimedText text)
                                {
                                    if (text != null)
                                    {
                                        subtitleHandler.post(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                                                {
                                                    subtitle_text.setText(Html.fromHtml(text.getText()));
                                                    subtitleHideHandler.removeCallbacks(subtitleHideRunnable);
                                                    subtitleHideHandler.postDelayed(subtitleHideRunnable, 5000);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                    mediaPlayer.start();
                }
            }
        });
    }
    /**
     * lock_runnable hides the locked icon and reposts every 1.5 seconds, so the icon stays at most
     * about 1.5 seconds after each flash. Locking hides the controls and sets lockset. Tapping the
     * icon while it shows clears lockset and brings the controls back with a new hide timer.
     */
    private void lock()
    {
        lock_handler = new Handler();
        lock_runnable = new Runnable() {
            @Override
            public void run()
            {
                locked.setVisibility(View.GONE);
                lock_handler.postDelayed(this, 1500);
            }
        };
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                video_controls_LL.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                locked.setVisibility(View.VISIBLE);
                lock_handler.removeCallbacks(lock_runnable);
                lock_handler.postDelayed(lock_runnable, 1500);
                lockset = true;
            }
        });
        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                locked.setVisibility(View.GONE);
                video_controls_LL.setVisibility(View.VISIBLE);
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
                toolbar.setVisibility(View.VISIBLE);
                lockset = false;
            }
        });
    }
    /**
     * Prev restarts the current video unless the bar is under 2 500 ms, in which case it goes to
     * the previous row. At 1 800 ms on row 3 it plays row 2; at 40 000 ms it seeks to 0; on row 0
     * under 2 500 ms it only shows a toast. The bar is refreshed once a second, so its reading can
     * lag the player by up to a second. Next moves on unless the current row is the last.
     */
    private void prev_and_next()
    {
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
                if (video_seekbar.getProgress() < 2500)
                {
                    if (video_position != 0)
                    {
                        video_position--;
                        onVideoChange();
                    }
                    else if( video_position == 0)
                        Toast.makeText(VideoView_Activity.this , "First Video" , Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mediaPlayer.seekTo(0);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                control_handler.removeCallbacks(control_runnable);
                control_handler.postDelayed(control_runnable, 2000);
                if (video_position < cursor.getCount() - 1)
                {
                    video_position++;
                    onVideoChange();
                }
                else
                    Toast.makeText(VideoView_Activity.this , "Last Video",Toast.LENGTH_SHORT).show();
            }
        });
    }
        /**
         * Captures the current position as a PNG in the public Pictures directory and wires the
         * preview dialog. A MediaMetadataRetriever is bound to the current path once per call, and
         * onVideoChange calls this again so the retriever follows the new file. The one-element
         * array lets both click listeners share the last captured frame, because an anonymous
         * class can capture only final locals.
         */
        private void screenshot()
        {
            final Bitmap[] bitmap = new Bitmap[1];
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (ActivityCompat.checkSelfPermission(VideoView_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestStoragePermission();
                    }
                    // The player is paused here and stays paused until the dialog's cancel or the
                    // play button starts it.
                    mediaPlayer.pause();
                    // getFrameAtTime takes microseconds, hence the factor of 1000. The long
                    // literal keeps the product from overflowing int: 3 000 000 ms × 1000 is 3 000
                    // 000 000, above int's 2 147 483 647. OPTION_CLOSEST_SYNC returns the nearest
                    // sync frame, which need not be the exact frame on screen.
                    bitmap[0] = retriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    play_button.setImageResource(R.drawable.ic_play_circle);
                    video_controls_LL.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "VR Video Player");
                    directory.mkdirs();
                    // The name joins vid_name, the current time in milliseconds and screenshot_no
                    // with no separators, then adds .png; the counter keeps two captures in the
                    // same millisecond apart.
                    File filename = new File(directory, vid_name + Calendar.getInstance().getTimeInMillis() + screenshot_no + ".png");
                    // try-with-resources closes the stream. PNG is lossless, so the quality
                    // argument of 100 has no effect. If writing fails, a toast shows and the
                    // counter, preview and MediaStore entry are skipped.
                    try (FileOutputStream outputStream = new FileOutputStream(filename))
                    {
                        bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(VideoView_Activity.this, "Image Not Saved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    screenshot_no++;
                    screenshot_preview.setVisibility(View.VISIBLE);
                    screenshot_preview.setImageBitmap(bitmap[0]);
                    Toast.makeText(VideoView_Activity.this, "Image Saved to Pictures Folder", Toast.LENGTH_SHORT).show();
                    // The file is registered with MediaStore through its DATA path, MIME type and
                    // time taken, so gallery apps can list it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.DATA, String.valueOf(filename));

                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            });
            // Tapping the preview shows the last capture in a dialog. Share stores the bitmap
            // again through insertImage, which creates its own MediaStore image and returns its
            // content URI as a string, then sends that URI through an ACTION_SEND chooser. Cancel
            // closes the dialog and resumes playback.
            screenshot_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    final Dialog dialog = new Dialog(VideoView_Activity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.screenshot_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView image = (ImageView) dialog.findViewById(R.id.image);
                    image.setImageBitmap(bitmap[0]);
                    TextView share = (TextView) dialog.findViewById(R.id.share);
                    TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            String pathbmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap[0], "VR Video Player", null);
                            Uri bmpuri = Uri.parse(pathbmp);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, "- via VR Video Player");
                            intent.putExtra(Intent.EXTRA_STREAM, bmpuri);
                            intent.setType("image/png");
                            startActivity(Intent.createChooser(intent, "Share Image Using:"));
                            screenshot_preview.setVisibility(View.GONE);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            screenshot_preview.setVisibility(View.GONE);
                            mediaPlayer.start();
                            play_button.setImageResource(R.drawable.ic_pause_circle);
                        }
                    });
                    dialog.show();
                }
            });
        }
        /**
         * Requests write and read external storage with request code 0 in both branches.
         * shouldShowRequestPermissionRationale only chooses between the Activity method, which
         * needs Android 6, and the compat helper.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private void requestStoragePermission()
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            }
        }
        /**
         * Passes the same list and row to VR_Activity through the folder_name, sort_val and
         * position extras, and stores mode 1 in my_prefs. The progress timer is stopped first.
         * finish only marks this screen to close, so startActivity still runs, and onDestroy later
         * releases the player.
         */
        private void setPlayerMode()
        {
            vr_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    update_handler.removeCallbacks(update_runnable);
                    finish();
                    Intent i = new Intent(VideoView_Activity.this, VR_Activity.class);
                    i.putExtra("folder_name", folder_name);
                    i.putExtra("sort_val", sort_value);
                    i.putExtra("position", video_position);
                    editor = getSharedPreferences("my_prefs", MODE_PRIVATE).edit();
                    editor.putInt("mode", 1);
                    editor.apply();
                    startActivity(i);
                }
            });
        }
        /**
         * Formats milliseconds as MM:SS, or HH:MM:SS once a full hour is reached. 3 725 000 ms is
         * 3 725 s, giving 5 s, 2 min and 1 h, so "01:02:05"; 59 000 ms gives "00:59". Hours are
         * taken modulo 24, so 90 000 000 ms (25 h) shows "01:00:00".
         */
        private String duration(long mlSeconds)
        {
            String time = "";
            int x = (int) (mlSeconds / 1000);
            int seconds = x % 60;
            x /= 60;
            int minutes = x % 60;
            x /= 60;
            int hours = x % 24;
            if (hours != 0)
            {
                time = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }
            else
            {
                time = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }
            return time;
        }
        /**
         * Acts only when granted is true and a player exists. It stops the progress timer,
         * detaches subtitle cues, and saves the position, pause flag and subtitle state before
         * pausing, so onResume's relaunch can restore all three. For example, leaving at 42 000 ms
         * stores video_duration 42000 and isPaused true.
         */
        @Override
        protected void onPause()
        {
            super.onPause();
            if (granted && mediaPlayer != null)
            {
                update_handler.removeCallbacks(update_runnable);
                if(subtitle_on && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mediaPlayer.setOnTimedTextListener(null);
                }
                int video_duration = mediaPlayer.getCurrentPosition();
                isPaused = true;
                editor = getSharedPreferences("my_prefs", MODE_PRIVATE).edit();
                editor.putInt("video_duration", video_duration);
                editor.putBoolean("isPaused", isPaused);
                editor.putBoolean("subtitle" , subtitle_on);
                editor.apply();
                mediaPlayer.pause();
                play_button.setImageResource(R.drawable.ic_play_circle);
            }
        }
        /**
         * Once onPause has set isPaused, any return to this screen finishes it and starts it again
         * from its own intent. The new instance's playVideo then reads isPaused from my_prefs and
         * seeks to the saved time. On the first resume isPaused is still false, so nothing
         * happens.
         */
        @Override
        protected void onResume()
        {
            super.onResume();
            if (granted)
            {
                if (isPaused)
                {
                    update_handler.removeCallbacks(update_runnable);
                    Intent i = getIntent();
                    finish();
                    // The intent still holds folder_name and sort_val; only position is
                    // overwritten, because prev, next or completion may have moved it.
                    i.putExtra("position", video_position);
                    startActivity(i);
                }
            }
        }
        /**
         * Does nothing while the screen is locked. Otherwise the screen closes, and the current
         * position and a true pause flag are stored so the next launch that finds the flag seeks
         * back to that position. The surface is then detached and the player stopped and released,
         * leaving mediaPlayer null so onDestroy skips it.
         */
        @Override
        public void onBackPressed()
        {
            if (!lockset)
            {
                super.onBackPressed();
                if (mediaPlayer != null)
                {
                    // update_handler is made by playVideo, which waits for the write-settings grant.
                    if (update_handler != null)
                        update_handler.removeCallbacks(update_runnable);
                    editor = getSharedPreferences("my_prefs", MODE_PRIVATE).edit();
                    editor.putInt("video_duration", mediaPlayer.getCurrentPosition());
                    editor.putBoolean("isPaused", true);
                    editor.apply();
                    frame_layout.removeView(surfaceView);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
        @Override
        protected void onDestroy()
        {
            super.onDestroy();
            // Releases the player on exits that don't go through onBackPressed, such as finish()
            // on completion, VR switch or relaunch, locked or not.
            if(mediaPlayer!=null)
            {
                frame_layout.removeView(surfaceView);
                if (update_handler != null)
                    update_handler.removeCallbacks(update_runnable);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The self-reposting runnables stop with the screen. playVideo makes them.
            if(control_handler != null)
            {
                control_handler.removeCallbacks(control_runnable);
                lock_handler.removeCallbacks(lock_runnable);
                briandvol_handler.removeCallbacks(briandvol_runnable);
                subtitleHideHandler.removeCallbacks(subtitleHideRunnable);
            }
        }
        /**
         * Fills the action bar set up in initialize with the scaling menu; returning true shows
         * it.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu)
        {
            getMenuInflater().inflate(R.menu.videoview_menu, menu);
            return true;
        }
        //Menu on selecting items
        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            // def scales the video to fit and crop scales it to fill with cropping. Both need
            // Android 4.1 and restart the two-second hide timer. Other items fall through to the
            // superclass.
            switch (item.getItemId())
                    {
                case R.id.def:
                    control_handler.removeCallbacks(control_runnable);
                    control_handler.postDelayed(control_runnable, 2000);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    }
                    break;
                case R.id.crop:
                    control_handler.removeCallbacks(control_runnable);
                    control_handler.postDelayed(control_runnable, 2000);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    }
                    break;

            }
            return super.onOptionsItemSelected(item);
        }
        /**
         * Only touches that no view consumed reach here, so taps on buttons, seek bars and the
         * control bar do not. They are passed to the gesture detector while granted is true.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if(granted)
            {
                detector.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        }
        /**
         * Returns the index of the first track of the given type, or -1 if none matches.
         * getTrackType needs Android 4.1, so on older releases nothing matches.
         */
        private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo)
        {
            int index = -1;
            for (int i = 0; i < trackInfo.length; i++)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    if (trackInfo[i].getTrackType() == mediaTrackType)
                    {
                        return i;
                    }
                }
            }
            return index;
        }
        /**
         * Turns gestures on the video into control actions. A single tap toggles the controls and
         * a horizontal scroll or fling seeks. A vertical scroll or fling changes brightness on the
         * left half and volume on the right half, by moving the bar and calling its listener.
         * While the screen is locked, a tap or vertical gesture only flashes the locked icon and
         * horizontal gestures do nothing.
         */
        public class Android_Gesture extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener
        {
            /**
             * A horizontal fling must cover more than 100 px at more than 100 px/s to seek.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;
            @Override
            public boolean onSingleTapUp(MotionEvent e1)
            {
                // While locked, a tap only shows the locked icon again for 1.5 seconds.
                if(lockset)
                {
                    locked.setVisibility(View.VISIBLE);
                    lock_handler.removeCallbacks(lock_runnable);
                    lock_handler.postDelayed(lock_runnable, 1500);
                }
                else
                {
                    // The tap flips the controls using showcontrols and gives them three seconds
                    // before control_runnable hides them, longer than the two seconds other
                    // controls use.
                    control_handler.removeCallbacks(control_runnable);
                    control_handler.postDelayed(control_runnable, 3000);
                    if (showcontrols)
                    {
                        video_controls_LL.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        showcontrols = false;
                    }
                    else
                    {
                        video_controls_LL.setVisibility(View.GONE);
                        toolbar.setVisibility(View.GONE);
                        showcontrols = true;
                    }
                    // IMMERSIVE_STICKY needs Android 4.4, so the bar flags are reapplied only
                    // there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
                return true;
            }
            /**
             * Directions are measured from where the gesture began (e1) to the current point (e2),
             * not from the previous event, and the larger of the two distances picks the axis. The
             * method acts on every scroll event, so a long drag applies its step many times.
             */
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                float deltaY = e2.getY() - e1.getY();
                float deltaX = e2.getX() - e1.getX();
                if (Math.abs(deltaX) > Math.abs(deltaY))
                {
                    if(!lockset)
                    {
                        // Only one-finger horizontal drags seek, once per scroll event, so a slow,
                        // long drag adds up to many 500 ms steps.
                        if (e2.getPointerCount() == 1)
                        {
                            // A leftward drag seeks back 500 ms and a rightward one forward.
                            if (deltaX < 0)
                            {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 500);
                            }
                            else
                            {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 500);
                            }

                            // The time readout replaces the brightness or volume icon and is
                            // hidden 500 ms after the last move.
                            briandvol_handler.removeCallbacks(briandvol_runnable);
                            icon_info.setVisibility(View.GONE);
                            progress_info.setVisibility(View.VISIBLE);
                            progress_info.setText("Time : " + duration(mediaPlayer.getCurrentPosition()));
                            briandvol_handler.postDelayed(briandvol_runnable, 500);
                        }
                    }
                }
                else
                {
                    if(!lockset)
                    {
                        // Screen y grows downward, so a positive deltaY means the finger moved
                        // down and lowers the level. The half of frame_layout the finger is on
                        // picks brightness (left) or volume (right).
                        if (deltaY > 0)
                        {
                            if (e2.getX() < frame_layout.getWidth()/2)
                            {
                                brightness_seekbar.setVisibility(View.VISIBLE);
                                volume_seekbar.setVisibility(View.GONE);
                                if(brightness_seekbar.getProgress() > 0)
                                {
                                    // Brightness moves 10 of 255 per event. setProgress clamps to
                                    // the bar's range, so from 5 the step lands on 0, and the
                                    // listener then raises the applied level to 10. When the value
                                    // changes, setProgress already calls the listener with
                                    // fromUser false; the direct call repeats it with true so the
                                    // system setting is also written.
                                    int progress = brightness_seekbar.getProgress() - 10;
                                    brightness_seekbar.setProgress(progress);

                                    icon_info.setVisibility(View.VISIBLE);
                                    icon_info.setImageResource(R.drawable.ic_brightness);
                                    progress_info.setVisibility(View.VISIBLE);
                                    brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                    progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                }
                                else
                                {
                                    icon_info.setImageResource(R.drawable.ic_brightness);
                                    progress_info.setVisibility(View.VISIBLE);
                                    brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                    progress_info.setText(""+brightness_seekbar.getProgress()/10);

                                }

                            }
                            else
                            {
                                volume_seekbar.setVisibility(View.VISIBLE);
                                brightness_seekbar.setVisibility(View.GONE);
                                if(volume_seekbar.getProgress() > 0)
                                {
                                    // Volume moves one bar step, half a stream step, per event.
                                    // From bar 7 (volume 3), one event gives 6, still volume 3,
                                    // and the next gives 5, volume 2.
                                    int progress = volume_seekbar.getProgress() - 1;
                                    volume_seekbar.setProgress(progress);
                                    icon_info.setVisibility(View.VISIBLE);
                                    icon_info.setImageResource(R.drawable.ic_volume);
                                    progress_info.setVisibility(View.VISIBLE);
                                    volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                    progress_info.setText(""+volume_seekbar.getProgress()/2);
                                }
                                else
                                {
                                    icon_info.setImageResource(R.drawable.ic_volume);
                                    progress_info.setVisibility(View.VISIBLE);
                                    volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                    progress_info.setText(""+volume_seekbar.getProgress()/2);

                                }
                            }
                        }
                        else
                        {
                            if (e2.getX() < frame_layout.getWidth()/2)
                            {
                                brightness_seekbar.setVisibility(View.VISIBLE);
                                volume_seekbar.setVisibility(View.GONE);
                                // Raising brightness from 250 asks for 260; that is within max +
                                // 10, so setProgress is called and clamps it to 255.
                                int progress = brightness_seekbar.getProgress() + 10;
                                if (progress <= (brightness_seekbar.getMax() + 10))
                                {
                                    brightness_seekbar.setProgress(progress);
                                    icon_info.setVisibility(View.VISIBLE);
                                    icon_info.setImageResource(R.drawable.ic_brightness);
                                    progress_info.setVisibility(View.VISIBLE);
                                    brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                    progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                }
                                else
                                {
                                    icon_info.setImageResource(R.drawable.ic_brightness);
                                    progress_info.setVisibility(View.VISIBLE);
                                    brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                    progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                }

                            }
                            else
                            {
                                volume_seekbar.setVisibility(View.VISIBLE);
                                brightness_seekbar.setVisibility(View.GONE);
                                // At the top, for example 30 of 30, setProgress clamps the extra
                                // step and the bar stays at 30.
                                if (volume_seekbar.getProgress() <= volume_seekbar.getMax())
                                {
                                    int progress = volume_seekbar.getProgress() + 1;
                                    volume_seekbar.setProgress(progress);
                                    icon_info.setVisibility(View.VISIBLE);
                                    icon_info.setImageResource(R.drawable.ic_volume);
                                    progress_info.setVisibility(View.VISIBLE);
                                    volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                    progress_info.setText(""+volume_seekbar.getProgress()/2);
                                }
                                else
                                {
                                    icon_info.setImageResource(R.drawable.ic_volume);
                                    progress_info.setVisibility(View.VISIBLE);
                                    volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                    progress_info.setText(""+volume_seekbar.getProgress()/2);

                                }
                            }
                        }
                        // The overlay is hidden 500 ms after the last vertical scroll event.
                        briandvol_handler.removeCallbacks(briandvol_runnable);
                        briandvol_handler.postDelayed(briandvol_runnable, 500);
                    }
                    else
                    {
                        // While locked, a vertical scroll only flashes the locked icon for 1.5
                        // seconds.
                        locked.setVisibility(View.VISIBLE);
                        lock_handler.removeCallbacks(lock_runnable);
                        lock_handler.postDelayed(lock_runnable, 1500);
                    }
                }
                return false;
            }
            /**
             * A fling arrives after the scroll events of the same gesture, so its step adds to
             * theirs. A fast horizontal fling seeks 3 000 ms. A vertical fling past 50 px at 50
             * px/s moves brightness by 10, or volume by 4 bar steps, which is two stream steps.
             * Any exception is printed and the fling is reported as not handled.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                boolean result = false;
                try
                {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY))
                    {
                        if(!lockset)
                        {
                            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                            {

                                if (diffX > 0)
                                {
                                    if ((mediaPlayer.getCurrentPosition()) < (mediaPlayer.getDuration()))
                                    {
                                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 3000);
                                        // The bar moves by the same 3 000 ms, so it matches the
                                        // player before the next update_runnable tick.
                                        video_seekbar.setProgress(video_seekbar.getProgress()+3000);
                                    }
                                }
                                else
                                {
                                    if ((mediaPlayer.getCurrentPosition()) > 0)
                                    {
                                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 3000);
                                        video_seekbar.setProgress(video_seekbar.getProgress()-3000);

                                    }
                                }
                            }
                            // Any horizontal fling while unlocked counts as handled, even one too
                            // short or too slow to seek.
                            result = true;
                        }

                    }
                    else if (Math.abs(diffY) > 50 && Math.abs(velocityY) > 50)
                    {
                        if(!lockset)
                        {
                            if (diffY > 0)
                            {
                                // This uses the surface's width to split the screen in half, where
                                // onScroll uses frame_layout's width.
                                if (e2.getX() < surfaceView.getWidth()/2)
                                {
                                    brightness_seekbar.setVisibility(View.VISIBLE);
                                    if(brightness_seekbar.getProgress() > 0)
                                    {
                                        int progress = brightness_seekbar.getProgress() - 10;
                                        brightness_seekbar.setProgress(progress);

                                        icon_info.setVisibility(View.VISIBLE);
                                        icon_info.setImageResource(R.drawable.ic_brightness);
                                        progress_info.setVisibility(View.VISIBLE);
                                        brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                        progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                    }
                                    else
                                    {
                                        icon_info.setImageResource(R.drawable.ic_brightness);
                                        progress_info.setVisibility(View.VISIBLE);
                                        brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                        progress_info.setText(""+brightness_seekbar.getProgress()/10);

                                    }

                                }
                                else
                                {
                                    volume_seekbar.setVisibility(View.VISIBLE);
                                    if(volume_seekbar.getProgress() > 0)
                                    {
                                        // A downward fling on the right takes the bar from 10
                                        // (volume 5) to 6 (volume 3).
                                        int progress = volume_seekbar.getProgress() - 4;
                                        volume_seekbar.setProgress(progress);
                                        icon_info.setVisibility(View.VISIBLE);
                                        icon_info.setImageResource(R.drawable.ic_volume);
                                        progress_info.setVisibility(View.VISIBLE);
                                        volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                        progress_info.setText(""+volume_seekbar.getProgress()/2);
                                    }
                                    else
                                    {
                                        icon_info.setImageResource(R.drawable.ic_volume);
                                        progress_info.setVisibility(View.VISIBLE);
                                        volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                        progress_info.setText(""+volume_seekbar.getProgress()/2);
                                    }
                                }
                            }
                            else
                            {
                                if (e2.getX() < surfaceView.getWidth()/2)
                                {
                                    brightness_seekbar.setVisibility(View.VISIBLE);
                                    int progress = brightness_seekbar.getProgress() + 10;
                                    if (progress <= (brightness_seekbar.getMax() + 10))
                                    {
                                        brightness_seekbar.setProgress(progress);
                                        icon_info.setVisibility(View.VISIBLE);
                                        icon_info.setImageResource(R.drawable.ic_brightness);
                                        progress_info.setVisibility(View.VISIBLE);
                                        brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                        progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                    }
                                    else
                                    {
                                        icon_info.setImageResource(R.drawable.ic_brightness);
                                        progress_info.setVisibility(View.VISIBLE);
                                        brightness_listener.onProgressChanged(brightness_seekbar , brightness_seekbar.getProgress() , true);
                                        progress_info.setText(""+brightness_seekbar.getProgress()/10);
                                    }

                                }
                                else
                                {
                                    volume_seekbar.setVisibility(View.VISIBLE);
                                    // The step must not pass max + 1. At bar 28 of 30 the step
                                    // asks for 32 and the bar stays at 28; at 27 it asks for 31,
                                    // which passes the check, and setProgress clamps it to 30.
                                    int progress = volume_seekbar.getProgress() + 4;
                                    if (progress <= volume_seekbar.getMax()+1)
                                    {
                                        volume_seekbar.setProgress(progress);
                                        icon_info.setVisibility(View.VISIBLE);
                                        icon_info.setImageResource(R.drawable.ic_volume);
                                        progress_info.setVisibility(View.VISIBLE);
                                        volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                        progress_info.setText(""+volume_seekbar.getProgress()/2);
                                    }
                                    else
                                    {
                                        icon_info.setImageResource(R.drawable.ic_volume);
                                        progress_info.setVisibility(View.VISIBLE);
                                        volume_listener.onProgressChanged(volume_seekbar , volume_seekbar.getProgress() , true);
                                        progress_info.setText(""+volume_seekbar.getProgress()/2);

                                    }
                                }
                            }
                        }
                        else
                        {
                            locked.setVisibility(View.VISIBLE);
                            lock_handler.removeCallbacks(lock_runnable);
                            lock_handler.postDelayed(lock_runnable, 1500);
                        }
                        // The overlay hide is scheduled on both the unlocked and the locked path.
                        briandvol_handler.removeCallbacks(briandvol_runnable);
                        briandvol_handler.postDelayed(briandvol_runnable, 500);
                        result = true;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return result;
            }
        }



    /**
     * Creates briandvol_runnable, which both bar listeners cancel while a value changes, so the
     * brightness or volume overlay stays up during a drag and hides only once a delayed post lets
     * it run.
     */
    private void briandvol_handler()
    {
        briandvol_handler = new Handler();
        briandvol_runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Hides the brightness/volume overlay. It is scheduled 500 ms after a drag, scroll
                // or fling ends, then runs every second, as control_runnable does.
                icon_info.setVisibility(View.GONE);
                progress_info.setVisibility(View.GONE);
                volume_seekbar.setVisibility(View.GONE);
                brightness_seekbar.setVisibility(View.GONE);
                isSeekingVideo = false;
                briandvol_handler.postDelayed(this, 1000);
            }
        };
    }
}
