/*
 * Plays a local video full screen with on-screen controls, touch gestures, .srt subtitles and an
 * optional VR layout, and remembers where the user stopped. There are two ways in. An ACTION_VIEW
 * intent supplies a single URI from another app. Otherwise, intent extras select a folder, a sort
 * order and a row in the app's video database. onCreate calls initialize, which builds the views
 * and picks the source. It then prepares one MediaPlayer that the video view and the headset
 * receiver also use, and starts a one-second progress loop. Next, previous and completion move
 * videoPosition through the cursor and call reloadVideo, which resets that same player rather than
 * creating a new one. The lifecycle callbacks pause and resume playback, save progress through
 * PreferenceStore, and put back the system brightness mode that gesture brightness changes.
 */
package com.jalriza.vrplayerpro.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriza.vrplayerpro.Database.VideoDatabase;
import com.jalriza.vrplayerpro.PlayerTools.AspectRatioSizer;
import com.jalriza.vrplayerpro.PlayerTools.HeadphoneReceiver;
import com.jalriza.vrplayerpro.PlayerTools.MediaUtils;
import com.jalriza.vrplayerpro.PlayerTools.PlayerDialogs;
import com.jalriza.vrplayerpro.PlayerTools.PreferenceStore;
import com.jalriza.vrplayerpro.PlayerTools.SubtitleSettings;
import com.jalriza.vrplayerpro.PlayerTools.VideoGestureListener;
import com.jalriza.vrplayerpro.R;
import com.jalriza.vrplayerpro.vr.VrModeSettings;
import com.jalriza.vrplayerpro.vr.VrVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnTimedTextListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created in setupVideoView with isVRMode as its flag; reloadVideo re-attaches this same
     * instance instead of building a new one.
     */
    VrVideoView videoView;
    String videoPath;
    String videoName;
    /**
     * Rows come from a database query chosen by sortValue, or from a content-resolver query on the
     * ACTION_VIEW URI; videoPosition indexes its rows and its count bounds next, previous and
     * completion.
     */
    Cursor videoCursor;
    VideoDatabase videoDatabase;
    Handler progressHandler;
    Runnable progressUpdater;
    String folderName;
    /**
     * 1 to 4 sort the folder by name, size, date or length, 5 lists all videos, 6 lists long
     * videos, and any other value searches by name using folderName as the search text.
     */
    int sortValue;
    int videoPosition;
    /**
     * Playback position in milliseconds, refreshed each second by progressUpdater; it is the seek
     * target when isResumeVideo is set, is saved by saveProgress, and decides whether the previous
     * button restarts or goes back.
     */
    int resumeDuration;
    /**
     * Starts true because onPrepared starts playback. onPause leaves it set so that onResume
     * restarts playback; only the play button and the screenshot entry set it false.
     */
    boolean isPlaying=true;
    boolean isResumeVideo = false;
    boolean isVRMode = false;

    //Subtitle to be used in Vr Mode

    TextView subtitleText1, subtitleText2;
    /**
     * Tracks the subtitle button state; onTimedText writes text regardless, but the views are only
     * visible while this is true.
     */
    boolean subtitleShown = false;
    /**
     * The .srt file found next to subPath; valid only while subtitleFileExists is true.
     */
    String subtitlePath;
    /**
     * Base path whose extension findSubtitleFile swaps for .srt; it falls back to the video's own
     * path when the intent supplies none.
     */
    String subPath;
    /**
     * Sized from screenHeight at creation and given both subtitle views, so its style updates
     * cover the second view used in VR mode.
     */
    SubtitleSettings subtitleController;
    LinearLayout subtitleControlsLayout;

    //Media Player

    MediaPlayer mediaPlayer;
    /**
     * Holds the same player and play button this activity uses; it is registered for headset and
     * media-button broadcasts and unregistered in onDestroy.
     */
    HeadphoneReceiver headphoneReceiver;

    //ImageView and TextView for toolbar

    FrameLayout toolbar;
    LinearLayout toolbarLayout;
    ImageView backButton;
    TextView toolbarName;
    ImageView timerButton;
    ImageView multipleAudioButton;
    ImageView subtitleButton;
    ImageView moreOptionsButton;

    //ImageView for screenshot preview

    ImageView screenshotPreview;

    //SeekBar for basic function

    SeekBar brightnessSeekBar;
    SeekBar volumeSeekBar;

    //Progress overlay for seeking, volume and brightness

    TextView seekBarProgressText;
    LinearLayout seekBarProgressLayout;
    ImageView seekBarProgressImage;

    //Layout for controllers

    LinearLayout videoControlsLayout;
    LinearLayout videoSeekBarControlsLayout;
    LinearLayout actionControllerLayout;

    //Starting and Ending Time TextView

    TextView startTimeText;
    SeekBar videoSeekBar;
    TextView endTimeText;

    //ImageView for action control

    ImageView lockScreenButton;
    ImageView previousVideoButton;
    ImageView playButton;
    ImageView nextVideoButton;
    ImageView screenSizeButton;

    //Locking Layout

    FrameLayout lockedLayout;
    GestureDetector gestureDetector;
    VideoGestureListener gestureListener;

    //Layout parameter of main layout

    AspectRatioSizer layoutManager;
    /**
     * Real display size in pixels from getScreenSize, re-read after a rotation; it sizes the video
     * and sets the gesture step lengths.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Read from the prepared player, then handed to a new AspectRatioSizer each time a video is
     * prepared.
     */
    int videoWidth;
    int videoHeight;

    //Layout for video view

    FrameLayout frameLayout;

    //Handlers for controls visibility

    boolean screenLocked = false;
    /**
     * Toggled by moreOptionPopup and cleared by every popup entry that dismisses the popup.
     */
    boolean moreOptionsShowing = false;
    /**
     * Unlike screenLocked, this lock still lets horizontal swipes seek; it blocks vertical
     * gestures, back and the controls, and a tap on lockedLayout clears it together with
     * screenLocked.
     */
    boolean advanceLocked = false;
    Handler controlsHandler;
    /**
     * One runnable with three jobs, chosen when it runs: hide the lock overlay, hide the mode or
     * seek overlay, or hide all controls.
     */
    Runnable hideLockRunnable;

    //Timer

    PlayerDialogs playbackTools;
    /**
     * Null until a sleep timer is started; releasePlayer cancels it if set.
     */
    CountDownTimer countTimer;

    //Rotation and View Type

    private int screenMode = 0;
    boolean isPortrait = false;
    private int bestFitMode = 0;
    private int stretchMode = 1;
    private int vrBestFitMode = 2;

    //Touch Controllers

    boolean controlsVisible = false;
    /**
     * Set by any vertical gesture, volume as well as brightness; ACTION_UP uses it to hide both
     * sliders and the overlay.
     */
    boolean brightnessGestureActive = false;
    boolean seekGestureActive = false;
    /**
     * Where the finger first went down; the move code measures direction from these, while
     * touchLastY moves forward each time a brightness or volume step is taken.
     */
    float touchDownX = 0f;
    float touchDownY = 0f;
    float touchLastY = 0f;
    float touchStartX = 0f;
    /**
     * Counts MOVE events that were ignored; the first two moves of a touch only increment it, so
     * small jitter does not start a gesture.
     */
    int moveCount = 0;
    /**
     * Once a gesture is chosen as horizontal or vertical, these flags keep it that way until
     * ACTION_UP clears them.
     */
    boolean seekingHorizontal = false;
    boolean adjustingVertical = false;

    /**
     * System brightness mode read at setup; back and onPause write it back when hasWriteSettings
     * is true.
     */
    int originalBrightnessMode = 0;
    /**
     * Static, so later instances in the same process share it. From Android 6 the grant is given on
     * the system's settings screen, so onResume reads it again.
     */
    static boolean hasWriteSettings;

    /**
     * Gesture brightness on the 0 to 255 scale, moved in steps of 15 and seeded from the system
     * brightness at setup.
     */
    int brightnessLevel = 0;
    /**
     * Pixels of vertical travel per brightness step, screenHeight / 23; a 1080-pixel height gives
     * 46.
     */
    int brightnessStep = 0;
    /**
     * Highest STREAM_MUSIC index; the volume slider and the gesture use the same scale.
     */
    int maxVolume = 0;
    int volumeLevel = 0;
    /**
     * Pixels per volume step, screenHeight / (maxVolume + 6); with 1080 pixels and a maximum of 15
     * that is 1080 / 21 = 51.
     */
    int volumeStep = 0;

    /**
     * Tells hideLockRunnable that the overlay showing is the screen-mode label, so it hides only
     * that overlay and restores its icon.
     */
    boolean seekOverlayShown = false;

    AudioManager audioManager;

    // Variable for external Mode

    boolean launchedFromIntentView = false;
    /**
     * Set only by findSubtitleFile and cleared only by reloadVideo, so it reflects the most recent
     * lookup for the current video.
     */
    boolean subtitleFileExists = false;

    /**
     * Path of the subtitle last loaded, saved as the last subtitle path; empty until loadSubtitle
     * finds a file, and reset when the video changes.
     */
    private String loadedSubtitlePath = "";

    /**
     * Leaves controlsVisible and the action row untouched, so callers that hide the controls for
     * good must update that flag themselves.
     */
    private void hideControls() {
        volumeSeekBar.setVisibility(View.GONE);
        brightnessSeekBar.setVisibility(View.GONE);
        videoControlsLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        seekBarProgressLayout.setVisibility(View.GONE);
    }


    /**
     * Called when the user turns subtitles on. It relies on findSubtitleFile having already run;
     * without a file it rolls the button and views back to the off state.
     */
    private void loadSubtitle() {

        // Clears text from any earlier video so old cues do not stay on screen while the new
        // source loads.
        subtitleText1.setText("");
        subtitleText2.setText("");

        if (subtitleFileExists) {

            loadedSubtitlePath = subtitlePath;

            addSubtitleSource(subtitlePath);
        } else {

            Toast.makeText(VideoActivity.this, "Subtitle Not Found", Toast.LENGTH_SHORT).show();

            subtitleText1.setVisibility(View.GONE);
            if (isVRMode) {
                subtitleText2.setVisibility(View.GONE);
            }
            subtitleShown = false;
            subtitleButton.setImageResource(R.drawable.sub_off);
        }

    }

    /**
     * Switches to the video at videoPosition, which the caller has already moved. The state is
     * reset in order: player, subtitles, progress, then the new source, layout and subtitle
     * lookup.
     */
    private void reloadVideo() {

        // reset returns the player to its idle state so setDataSource can be called again; keeping
        // the object means the video view and headset receiver still hold the live player.
        mediaPlayer.reset();

        if (subtitleShown) {

            subtitleText1.setVisibility(View.GONE);
            if (isVRMode) {
                subtitleText2.setVisibility(View.GONE);
            }
            subtitleShown = false;

            subtitleButton.setImageResource(R.drawable.sub_off);

            // Detaches timed text so cues from the old source cannot reach the subtitle views.
            mediaPlayer.setOnTimedTextListener(null);

        }

        isResumeVideo = false;
        // With subPath empty, loadCurrentVideoInfo falls back to the new video's path, so the .srt
        // lookup follows the new file, and the file found for the video before is forgotten.
        // isResumeVideo is cleared so the next video starts at 0, and its position and subtitle are
        // not taken from the video before.
        subPath = "";
        subtitleFileExists = false;
        loadedSubtitlePath = "";
        resumeDuration = 0;

        abandonAudioFocus();

        // Stops the running progress chain before a new one is posted below, so only one update
        // loop runs.
        progressHandler.removeCallbacks(progressUpdater);

        startTimeText.setText("00:00");
        endTimeText.setText("00:00");
        videoSeekBar.setProgress(0);


        playButton.setImageResource(R.drawable.ic_pause_circle);
        isPlaying = true;

        // Order matters: loadCurrentVideoInfo sets videoPath and subPath for the new row, and
        // prepareMediaPlayer then creates the AspectRatioSizer that the layout call below uses.
        loadCurrentVideoInfo();
        prepareMediaPlayer();

        progressHandler.postDelayed(progressUpdater, 1000);

        // The same video view is detached and re-added so it lays out again for the new video.
        frameLayout.removeAllViews();
        frameLayout.addView(videoView);

        // A new video always comes back to landscape; the screen size is re-read so the fit uses
        // the rotated dimensions.
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            isPortrait = false;
            Point screenDimensions = getScreenSize();
            screenWidth = screenDimensions.x;
            screenHeight = screenDimensions.y;
        }

        layoutManager.setFitSize(videoView, screenWidth, screenHeight,
                isVRMode, isPortrait);

        screenMode = bestFitMode;

        // Runs last because it needs the subPath that loadCurrentVideoInfo just derived from the
        // new video.
        findSubtitleFile();

    }

    /**
     * Writes the player state as one edit, committed by apply. The position stored is
     * resumeDuration, the last value the progress loop saw, not a fresh read from the player.
     */
    private void saveProgress() {

        PreferenceStore preferenceStore = new PreferenceStore(this);

        preferenceStore.beginEdit();
        preferenceStore.setFirstTime(false);
        preferenceStore.setMode(isVRMode);
        preferenceStore.setVideoName(videoName);
        preferenceStore.setVideoPath(videoPath);
        preferenceStore.setFolderName(folderName);
        preferenceStore.setSortValue(sortValue);
        preferenceStore.setPosition(videoPosition);
        preferenceStore.setDuration(resumeDuration);
        preferenceStore.setLastSubPath(loadedSubtitlePath);
        // Only Video3DActivity records the video as 360.
        preferenceStore.setIs360(this instanceof Video3DActivity);

        preferenceStore.apply();

    }

    /**
     * The null check makes repeat calls harmless; both onBackPressed and onDestroy call it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            progressHandler.removeCallbacks(progressUpdater);
            // A running sleep timer would start the released player when its time is up.
            if (countTimer != null) countTimer.cancel();
            abandonAudioFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Passes no listener, so focus changes from other apps are not reported back here;
     * abandonAudioFocus(null) drops the same request.
     */
    private void requestAudioFocus() {

        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

    }

    private void abandonAudioFocus() {

        audioManager.abandonAudioFocus(null);

    }

    /**
     * Opens the system screen where the user grants this package permission to write settings.
     * Request code 1 is the code the startActivityForResult override and
     * onRequestPermissionsResult check.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private void requestWriteSettingsPermission() {

        final int writeSettingsRequestCode = 1;

        final String permissionName = Settings.ACTION_MANAGE_WRITE_SETTINGS;

        Uri uri = Uri.parse("package:" + getPackageName());

        Intent intent = new Intent(permissionName, uri);

        startActivityForResult(intent, writeSettingsRequestCode);
    }

    /**
     * Returns the position of the first track of the given type, or -1. For example, tracks
     * [video, audio, timed text, timed text] searched for timed text give 2.
     */
    private int findTrackIndex(int trackType, MediaPlayer.TrackInfo[] trackInfos) {
        for (int i = 0; i < trackInfos.length; i++) {

            if (trackInfos[i].getTrackType() == trackType) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only does something on API 16 and up, where the player supports external timed-text sources;
     * on older versions the subtitle state stays as the caller left it.
     */
    private void addSubtitleSource(String str) {

        Log.d("SubTrack", " str = " + str);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            try {

                mediaPlayer.addTimedTextSource(str, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);

                // The first timed-text track in track order is selected.
                int textTrackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());

                if (textTrackIndex >= 0) {

                    mediaPlayer.selectTrack(textTrackIndex);

                    Log.d("SubTrack", " textTrackIndex = " + textTrackIndex);

                } else {

                    Log.w("test", "Cannot find text track!");
                }

                // From here on, cues arrive through onTimedText, which copies them into the
                // subtitle views.
                mediaPlayer.setOnTimedTextListener(this);

                subtitleButton.setImageResource(R.drawable.sub_on);
                subtitleShown = true;

                subtitleText1.setVisibility(View.VISIBLE);
                if (isVRMode) {
                    subtitleText2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

                // Any failure while adding or selecting the track turns subtitles fully off: the
                // listener is removed, the views are hidden and the button shows off.
                Toast.makeText(VideoActivity.this, "Corrupt Srt File", Toast.LENGTH_SHORT).show();

                mediaPlayer.setOnTimedTextListener(null);
                subtitleText1.setVisibility(View.GONE);
                if (isVRMode) {
                    subtitleText2.setVisibility(View.GONE);
                }
                subtitleShown = false;

                subtitleButton.setImageResource(R.drawable.sub_off);

            }


        }

    }

    /**
     * Setup order matters. Views and the player come first, then the source path. The player must
     * be prepared before setupVideoView, which uses the AspectRatioSizer made during preparation,
     * and findSubtitleFile runs last, once subPath is known.
     */
    private void initialize() {

        initViews();
        setClickListeners();

        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

            launchedFromIntentView = true;

            loadVideoFromUri();

            // A URI with no video closes the screen before any player is set up.
            if (isFinishing()) return;
        } else {

            readIntentExtras();
        }


        // The receiver is given the player created in initViews, before it is prepared.
        registerHeadphoneReceiver();
        prepareMediaPlayer();
        setupHandlers();
        setupVideoView();
        setupVolumeAndBrightness();
        findSubtitleFile();
    }

    /**
     * Looks up every view, reads the screen size and creates the objects the rest of setup depends
     * on: the player, the audio manager, the gesture detector, the subtitle settings and the
     * dialogs.
     */
    private void initViews() {

        //Layout for video view

        frameLayout = findViewById(R.id.frameLayout);

        //ToolBar Initialization

        toolbar = findViewById(R.id.toolbar);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        backButton = findViewById(R.id.backPressed);
        toolbarName = findViewById(R.id.toolbarName);
        timerButton = findViewById(R.id.timer);
        multipleAudioButton = findViewById(R.id.multipleAudio);
        subtitleButton = findViewById(R.id.subtitle);
        moreOptionsButton = findViewById(R.id.moreOptions);

        //Basic Function Initialization

        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        screenshotPreview = findViewById(R.id.screenshotPreview);

        //Sub View Initialization

        subtitleControlsLayout = findViewById(R.id.subtitleControlsLayout);
        subtitleText1 = findViewById(R.id.subtitleText1);
        subtitleText2 = findViewById(R.id.subtitleText2);

        //Video Controllers Initialization

        videoControlsLayout = findViewById(R.id.videoControlsLayout);
        videoSeekBarControlsLayout = findViewById(R.id.videoSeekBarControlsLayout);

        startTimeText = findViewById(R.id.startTime);
        videoSeekBar = findViewById(R.id.videoSeekBar);
        endTimeText = findViewById(R.id.endTime);

        //Action Controllers

        actionControllerLayout = findViewById(R.id.actionControllerLayout);
        lockScreenButton = findViewById(R.id.lockScreen);
        previousVideoButton = findViewById(R.id.previousVideo);
        playButton = findViewById(R.id.play);
        nextVideoButton = findViewById(R.id.nextVideo);
        screenSizeButton = findViewById(R.id.screenSize);

        //Progress SeekBar Initialization

        seekBarProgressLayout = findViewById(R.id.seekBarProgressLayout);
        seekBarProgressImage = findViewById(R.id.seekBarProgressImage);
        seekBarProgressText = findViewById(R.id.seekBarProgress);

        //Locked Layout

        lockedLayout = findViewById(R.id.lockedFrameLayout);

        Point screenDimensions = getScreenSize();
        screenWidth = screenDimensions.x;
        screenHeight = screenDimensions.y;

        // The only place a player is created; reloadVideo reuses it, and releasePlayer sets it to
        // null at the end.
        mediaPlayer = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        gestureListener = new VideoGestureListener();
        gestureListener.setActivity(VideoActivity.this);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Needs screenHeight, so the screen size is read just above.
        subtitleController = new SubtitleSettings(this, screenHeight, subtitleText1, subtitleText2, subtitleControlsLayout);

        frameLayout.setKeepScreenOn(true);

        playbackTools = new PlayerDialogs();
        playbackTools.setActivity(VideoActivity.this);

        Log.d("ScreenSize", "Decor Width = " + getWindow().getDecorView().getWidth());
        Log.d("ScreenSize", "Decor Height = " + getWindow().getDecorView().getHeight());
        Log.d("ScreenSize", "Width = " + screenWidth);
        Log.d("ScreenSize", "Height = " + screenHeight);

    }

    /**
     * Every control, the action row and the lock overlay all report to this activity's onClick;
     * the action row's case there does nothing.
     */
    private void setClickListeners() {

        actionControllerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        multipleAudioButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);

        lockScreenButton.setOnClickListener(this);
        previousVideoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        screenSizeButton.setOnClickListener(this);

        screenshotPreview.setOnClickListener(this);

        lockedLayout.setOnClickListener(this);

    }

    /**
     * Reads the list context from the launching intent, opens the database and queries the row
     * set; loadCurrentVideoInfo then reads the row at videoPosition.
     */
    private void readIntentExtras() {
        // Accept Intents to populate the Video
        Intent intent = getIntent();
        folderName = intent.getStringExtra("folder_name");
        sortValue = intent.getIntExtra("sort_val", 1);
        videoPosition = intent.getIntExtra("position", 0);
        subPath = intent.getStringExtra("addSubPath");
        isVRMode = intent.getBooleanExtra("isVRMode", false);
        isResumeVideo = intent.getBooleanExtra("isResumeVideo", false);
        // The resume position is read only when resuming; otherwise it stays 0 so playback starts
        // at the beginning.
        if (isResumeVideo) {
            resumeDuration = intent.getIntExtra("resumeVideoDuration", 0);
        }

        // Kept open for the cursor's lifetime and closed in onDestroy.
        videoDatabase = new VideoDatabase(this);
        videoDatabase.open();

        if (sortValue == 1) {
            videoCursor = videoDatabase.queryFolderItems(folderName, "name");
        } else if (sortValue == 2) {
            videoCursor = videoDatabase.queryFolderItems(folderName, "size");
        } else if (sortValue == 3) {
            videoCursor = videoDatabase.queryFolderItems(folderName, "date");
        } else if (sortValue == 4) {
            videoCursor = videoDatabase.queryFolderItems(folderName, "length");
        } else if (sortValue == 5) {
            videoCursor = videoDatabase.queryAllVideos();
        } else if (sortValue == 6) {
            videoCursor = videoDatabase.queryLongVideos();
        } else {
            videoCursor = videoDatabase.searchByName(folderName);
        }

        loadCurrentVideoInfo();

    }

    /**
     * Reads path, name and length from the cursor row at videoPosition and shows the name and
     * total length.
     */
    private void loadCurrentVideoInfo() {

        videoCursor.moveToPosition(videoPosition);

        videoPath = videoCursor.getString(videoCursor.getColumnIndex("path"));

        Log.d("ScreenSize", "VideoPath = " + videoPath);
        Log.d("ScreenSize", "SubPath = " + subPath);

        // An empty or missing subtitle base falls back to the video path. For example,
        // ".../clip.mp4" then leads findSubtitleFile to ".../clip.srt".
        if (subPath == null || subPath.isEmpty()) {
            subPath = videoPath;
        }

        videoName = videoCursor.getString(videoCursor.getColumnIndex("name"));
        toolbarName.setText(videoName);

        // Shows the stored total length until the progress loop replaces it with the remaining
        // time.
        endTimeText.setText(MediaUtils.formatDuration(videoCursor.getLong(videoCursor.getColumnIndex("length"))));

    }

    /**
     * Queries the URI for display name, file path and duration; the DATA column supplies the path
     * handed to setDataSource.
     */
    private void loadVideoFromUri() {
        // Accept Intents from other Apps
        Uri videoURI = getIntent().getData();
        String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};

        videoCursor = this.getContentResolver().query(videoURI, columns, null, null, null);

        if (videoCursor == null) return;
        if (videoCursor.moveToFirst()) {
            videoName = videoCursor.getString(videoCursor.getColumnIndex(columns[0]));
            videoPath = videoCursor.getString(videoCursor.getColumnIndex(columns[1]));
        } else {
            // Without a row the player made in initViews is released and the activity finishes;
            // initialize checks isFinishing so no further setup runs.
            Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
            mediaPlayer.release();
            mediaPlayer = null;
            finish();
            return;
        }

        Log.d("CursorCount", "CursorCount = " + videoCursor.getCount());

        if (subPath == null || subPath.isEmpty()) {
            subPath = videoPath;
        }

        toolbarName.setText(videoName);

        // In this mode the timer button is the VR toggle, as onClick shows; the timer moves into
        // the options popup instead.
        timerButton.setImageResource(R.drawable.vr_icon);

        endTimeText.setText(MediaUtils.formatDuration(videoCursor.getLong(videoCursor.getColumnIndex(columns[2]))));

    }

    /**
     * Prepares synchronously on the calling thread. Any exception shows a notice and is logged,
     * and the steps below still run.
     */
    private void prepareMediaPlayer() {
        //Setup the MediaPlayer for the current video path
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            // Counts the audio tracks only to warn when there are none; the video still plays.
            MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

            List<Integer> audioTracks = new ArrayList<>();

            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTracks.add(i);
                }
            }

            if (audioTracks.size() == 0) {

                Toast.makeText(this, "Audio Not Supported", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {

            Toast.makeText(this, "Corrupt Video File", Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

        mediaPlayer.setScreenOnWhilePlaying(true);

        // Start video automatically after preparation
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override

            public void onPrepared(MediaPlayer player) {

                // The seek bar's maximum is the duration in milliseconds, so its progress values
                // are player positions.
                videoSeekBar.setMax(mediaPlayer.getDuration());

                playButton.setImageResource(R.drawable.ic_pause_circle);
                mediaPlayer.start();
                requestAudioFocus();
            }
        });
        // Play next video after completing this
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // With N rows, playback ends at position N - 1: the player is released and the
                // activity finishes; earlier positions advance to the next row.
                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    reloadVideo();
                } else {
                    releasePlayer();
                    finish();
                }
            }
        });

        // The dimensions come from the prepared source; a new sizer is made for each video so
        // fitting uses that video's aspect.
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        layoutManager = new AspectRatioSizer(videoWidth, videoHeight);

        // Seeks before playback starts so a resumed video continues from the saved position.
        if (isResumeVideo) {
            mediaPlayer.seekTo(resumeDuration);
        }
    }

    /**
     * One receiver handles two intent actions through two filters.
     */
    private void registerHeadphoneReceiver() {
        headphoneReceiver = new HeadphoneReceiver();
        headphoneReceiver.setPlayer(mediaPlayer, playButton);

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        IntentFilter headPhoneFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        registerReceiver(headphoneReceiver, headPhoneFilter);
        registerReceiver(headphoneReceiver, mediaFilter);
    }

    private void setupHandlers() {

        // Controls start hidden, which matches controlsVisible starting false.
        hideControls();

        // Start runnable to update the SeekBar every second
        progressHandler = new Handler();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // Skipped while the duration is not yet known, which avoids showing a negative
                // remaining time.
                if (mediaPlayer.getDuration() > 0) {

                    videoSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    resumeDuration = mediaPlayer.getCurrentPosition();
                    startTimeText.setText(" " + MediaUtils.formatDuration(resumeDuration));
                    endTimeText.setText("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - resumeDuration) + " ");

                }
                // The runnable posts itself again, so once posted it runs every second until
                // removeCallbacks stops it.
                progressHandler.postDelayed(this, 1000);
            }
        };
        progressHandler.postDelayed(progressUpdater, 1000);

        // Setup controls visibility handler
        controlsHandler = new Handler();
        // A locked screen takes priority: only the lock overlay is hidden. After that the mode or
        // seek overlay is hidden and its icon shown again; otherwise every control is hidden.
        hideLockRunnable = new Runnable() {
            @Override
            public void run() {
                if (screenLocked || advanceLocked) {
                    lockedLayout.setVisibility(View.GONE);
                } else if (seekOverlayShown) {
                    seekBarProgressLayout.setVisibility(View.GONE);
                    seekBarProgressImage.setVisibility(View.VISIBLE);
                    seekOverlayShown = false;
                } else {
                    hideControls();
                }
            }
        };
    }

    /**
     * The view is created with the VR flag current at setup; later VR toggles only change its size
     * through the sizer.
     */
    private void setupVideoView() {

        frameLayout.removeAllViews();

        if (isVRMode) {
            videoView = new VrVideoView(VideoActivity.this, mediaPlayer, true);
        } else {
            videoView = new VrVideoView(VideoActivity.this, mediaPlayer, false);
        }

        frameLayout.addView(videoView);

        layoutManager.setFitSize(videoView, screenWidth, screenHeight, isVRMode, isPortrait);

    }

    /**
     * Sets up the video, volume and brightness sliders from the current system values and works
     * out the pixel lengths the vertical gestures use per step.
     */
    private void setupVolumeAndBrightness() {

        videoSeekBar.setProgress(0);
        videoSeekBar.setOnSeekBarChangeListener(this);

        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume slider uses the stream's own 0 to max index, so its progress can be passed
        // straight to setStreamVolume.
        volumeSeekBar.setMax(maxVolume);

        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeStep = screenHeight / (maxVolume + 6);
        volumeSeekBar.setProgress(volumeLevel);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        brightnessSeekBar.setMax(255);
        try {
            // Failures reading the settings are logged, and the earlier values of 0 are kept.
            originalBrightnessMode = Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            brightnessLevel = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0);


        } catch (Exception e) {
            e.printStackTrace();
        }

        brightnessStep = screenHeight / 23;

        brightnessSeekBar.setProgress(brightnessLevel / 15);

        brightnessSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Returns the real display size including system bars on API 17 and up. On API 16 it calls the
     * hidden getRawWidth and getRawHeight by reflection. On older versions, or if reflection
     * fails, it returns 0 by 0.
     */
    private Point getScreenSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                size.x = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                size.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Swaps subPath's extension for .srt and records the file if it exists. For example,
     * "/storage/Movies/clip.mp4" becomes "/storage/Movies/clip.srt". A path with no dot is
     * skipped.
     */
    private void findSubtitleFile() {

        String str = subPath;

        int index = str.lastIndexOf(".");

        String srtPath = null;

        if (index > -1) {
            srtPath = str.substring(0, index) + ".srt";
        }

        System.out.println("Video Path" + srtPath);

        if (srtPath == null) return;

        File subFile = new File(srtPath);

        // Only ever sets the flag; reloadVideo clears it before calling this, so a missing file
        // cannot leave a stale true behind.
        if (subFile.exists()) {
            subtitlePath = srtPath;
            subtitleFileExists = true;
        }
    }

    /**
     * Shows the toolbar and controls without setting controlsVisible; callers that mean to keep
     * them up set the flag themselves.
     */
    private void showControls() {

        toolbar.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        videoControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses and shows a countdown of timeSeconds in the overlay. When it finishes it resumes
     * playback and hides the overlay.
     */
    public void startCountdown(int timeSeconds) {
        mediaPlayer.pause();
        hideControls();

        seekBarProgressLayout.setVisibility(View.VISIBLE);
        seekBarProgressImage.setVisibility(View.GONE);
        seekBarProgressText.setVisibility(View.VISIBLE);

        // Ticks once a second; onTick shows the milliseconds left divided by 1000 as whole
        // seconds.
        countTimer = new CountDownTimer(timeSeconds * 1000, 1000) {
            @Override
            public void onFinish() {
                // Playback resumes from where it paused; isPlaying is set true and controlsVisible
                // false because the controls were hidden when the countdown began.
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                isPlaying = true;
                seekBarProgressLayout.setVisibility(View.GONE);
                seekBarProgressImage.setVisibility(View.VISIBLE);
                controlsVisible = false;
            }

            @Override
            public void onTick(long milliVal) {
                seekBarProgressText.setText("Time Left: " + milliVal / 1000 + " sec");
            }
        };
        countTimer.start();
    }

    /**
     * Also re-applies immersive mode on each call. While locked it only flashes the lock overlay
     * for a second; otherwise it hides or shows the controls and keeps controlsVisible in step.
     */
    public void toggleControlsVisibility() {

        hideSystemUi();

        if (screenLocked || advanceLocked) {
            lockedLayout.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideLockRunnable);
            controlsHandler.postDelayed(hideLockRunnable, 1000);
        } else if (controlsVisible) {
            toolbar.setVisibility(View.GONE);
            videoControlsLayout.setVisibility(View.GONE);
            controlsVisible = false;
        } else {
            showControls();
            actionControllerLayout.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
    }

    /**
     * Immersive sticky mode, available from API 19, hides the status and navigation bars and
     * brings them back only briefly when the user swipes.
     */
    public void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Inflates a fresh options popup anchored under the given view and wires its entries: rotate,
     * subtitle settings, screenshot and advanced lock, plus the timer when launched from
     * ACTION_VIEW.
     */
    public void moreOptionPopup(View view) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.dialog_moreoptions, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // A background drawable is set together with outside-touchable, so a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Each call builds a new popup. A tap while it shows only resets the flag (the touch outside
        // has closed it); an entry that closes it resets the flag too.
        if (!moreOptionsShowing) {

            TextView rotate = (TextView) popupView.findViewById(R.id.rotate);
            TextView subSettings = (TextView) popupView.findViewById(R.id.subSettings);
            TextView screenshot = (TextView) popupView.findViewById(R.id.screenshot);
            TextView timersPopup = (TextView) popupView.findViewById(R.id.timerPopup);

            // The toolbar timer button is the VR toggle in this mode, so the timer is offered here
            // instead.
            if (launchedFromIntentView) {

                timersPopup.setVisibility(View.VISIBLE);

                timersPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        moreOptionsShowing = false;
                        playbackTools.showTimerDialog(VideoActivity.this);
                    }
                });
            }

            TextView advanceLock = (TextView) popupView.findViewById(R.id.advanceLock);

            rotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindow.dismiss();
                    moreOptionsShowing = false;

                    // Flips between sensor landscape and portrait, then re-reads the screen size
                    // and refits the video in best-fit mode.
                    if (isPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        isPortrait = false;
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isPortrait = true;
                    }

                    Point screenDimensions = getScreenSize();
                    screenWidth = screenDimensions.x;
                    screenHeight = screenDimensions.y;

                    layoutManager.setFitSize(videoView, screenWidth, screenHeight, isVRMode, isPortrait);

                    screenMode = bestFitMode;


                }
            });

            subSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    moreOptionsShowing = false;
                    subtitleController.show(isVRMode);
                }
            });

            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    moreOptionsShowing = false;

                    // The screenshot is taken from a paused player, so the play button switches to
                    // its play icon to match.
                    mediaPlayer.pause();
                    isPlaying = false;

                    playButton.setImageResource(R.drawable.ic_play_circle);

                    saveScreenshot();

                }
            });

            // Does nothing if the advanced lock is already on. Turning it on hides the controls
            // and shows the lock overlay for 1.5 seconds.
            advanceLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!advanceLocked) {
                        popupWindow.dismiss();
                        moreOptionsShowing = false;
                        advanceLocked = true;
                        hideControls();
                        lockedLayout.setVisibility(View.VISIBLE);
                        controlsHandler.removeCallbacks(hideLockRunnable);
                        controlsHandler.postDelayed(hideLockRunnable, 1500);
                    }
                }
            });

            popupWindow.showAsDropDown(view);
            moreOptionsShowing = true;
        } else {
            popupWindow.dismiss();
            moreOptionsShowing = false;
        }

    }

    /**
     * Video3DActivity takes its screenshot through PlayerControls instead.
     */
    void saveScreenshot() {
        // Passes the path, the player and the preview image to PlayerDialogs; a tap on the preview
        // hides it again in onClick.
        playbackTools.saveScreenshot(this, videoPath, mediaPlayer, screenshotPreview);
    }

    /**
     * While either lock is on, back only flashes the lock overlay. Otherwise the activity closes,
     * progress is saved for list launches, the player is released and the brightness mode is
     * restored.
     */
    @Override
    public void onBackPressed() {
        if (!screenLocked && !advanceLocked) {
            super.onBackPressed();

            if (!launchedFromIntentView) {
                saveProgress();
            }

            releasePlayer();

            // Restores the system brightness mode that gesture brightness switched to manual.
            if (hasWriteSettings) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        originalBrightnessMode);
            }
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacks(hideLockRunnable);
            controlsHandler.postDelayed(hideLockRunnable, 1000);
        }

    }

    /**
     * Handles taps for every control registered in setClickListeners, chosen by view id.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.multipleAudio:
                playbackTools.showAudioTrackDialog(this, mediaPlayer, screenWidth);
                break;

            case R.id.timer:

                // In ACTION_VIEW mode this button switches VR on and off: the second subtitle view
                // follows the new state, the shared VR setting is updated and the video is
                // refitted in best-fit mode.
                if (launchedFromIntentView) {
                    if (!isVRMode) {
                        isVRMode = true;

                        if (subtitleShown) {
                            subtitleText2.setVisibility(View.VISIBLE);
                            subtitleController.updateStyle(isVRMode);
                        }

                    } else {
                        isVRMode = false;

                        if (subtitleShown) {
                            subtitleText2.setVisibility(View.GONE);
                        }
                    }

                    if (isVRMode) {
                        VrModeSettings.setVrMode(true);
                    } else {
                        VrModeSettings.setVrMode(false);
                    }
                    layoutManager.setFitSize(videoView, screenWidth, screenHeight, isVRMode, isPortrait);
                    screenMode = bestFitMode;
                } else {
                    // For list launches the button opens the sleep-timer dialog.
                    playbackTools.showTimerDialog(this);
                }

                break;

            case R.id.subtitle:

                // Turning subtitles on shows the views first; loadSubtitle then turns them back
                // off if no .srt file was found or it cannot be read.
                if (subtitleShown) {

                    subtitleButton.setImageResource(R.drawable.sub_off);

                    subtitleShown = false;

                    subtitleText1.setVisibility(View.GONE);
                    if (isVRMode) {
                        subtitleText2.setVisibility(View.GONE);
                    }
                } else {

                    subtitleButton.setImageResource(R.drawable.sub_on);

                    subtitleShown = true;

                    subtitleText1.setVisibility(View.VISIBLE);

                    if (isVRMode) {
                        subtitleText2.setVisibility(View.VISIBLE);
                    }

                    subtitleController.updateStyle(isVRMode);

                    loadSubtitle();
                }
                break;

            case R.id.backPressed:
                onBackPressed();
                break;

            case R.id.moreOptions:
                moreOptionPopup(view);
                break;

            case R.id.actionControllerLayout:
                break;

            case R.id.lockScreen:

                // A tap while locked does nothing; locking hides every control and shows the lock
                // overlay for 1.5 seconds.
                if (!screenLocked) {
                    screenLocked = true;

                    hideControls();

                    lockedLayout.setVisibility(View.VISIBLE);
                    controlsHandler.removeCallbacks(hideLockRunnable);
                    controlsHandler.postDelayed(hideLockRunnable, 1500);
                }
                break;

            // A tap on the lock overlay clears both locks at once and brings the controls back.
            case R.id.lockedFrameLayout:

                if (screenLocked || advanceLocked) {
                    controlsHandler.removeCallbacks(hideLockRunnable);
                    lockedLayout.setVisibility(View.GONE);

                    showControls();

                    screenLocked = false;
                    advanceLocked = false;
                }

                break;

            case R.id.screenshotPreview:
                screenshotPreview.setVisibility(View.GONE);
                break;
            case R.id.previousVideo:
                // Within the first 2.5 seconds the button goes to the previous video; later it
                // restarts the current one. For example, at 1800 ms it goes back, and at 4000 ms
                // it seeks to 0.
                if (resumeDuration < 2500) {
                    if (videoPosition != 0) {
                        videoPosition--;
                        reloadVideo();
                    } else {
                        Toast.makeText(this, "First Video", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mediaPlayer.seekTo(0);
                }
                break;

            case R.id.play:

                // Pausing drops audio focus, and resuming asks for it again.
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_play_circle);
                    mediaPlayer.pause();
                    abandonAudioFocus();
                    isPlaying = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_circle);
                    if (subtitleShown) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                        mediaPlayer.setOnTimedTextListener(this);
                    }
                    mediaPlayer.start();
                    requestAudioFocus();
                    isPlaying = true;
                }

                break;

            case R.id.nextVideo:
                // On the last row only a notice is shown, so the position stays within the cursor.
                if (videoPosition < videoCursor.getCount() - 1) {
                    videoPosition++;
                    reloadVideo();
                } else {
                    Toast.makeText(this, "Last Video", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.screenSize:

                // Cycles the screen mode and shows its label for one second. In normal mode the
                // modes go best fit, then stretch, then best fit. In VR mode they go best fit,
                // then VR best fit, then stretch, then best fit. Each label names the mode the
                // code just left.
                controlsHandler.removeCallbacks(hideLockRunnable);

                seekBarProgressLayout.setVisibility(View.VISIBLE);
                seekBarProgressImage.setVisibility(View.GONE);
                seekBarProgressText.setVisibility(View.VISIBLE);

                if (screenMode == stretchMode) {
                    seekBarProgressText.setText("BEST FIT");
                    screenMode = bestFitMode;
                    layoutManager.setFitSize(videoView, screenWidth, screenHeight, isVRMode, isPortrait);
                } else if (screenMode == bestFitMode) {
                    seekBarProgressText.setText("STRETCH");
                    if (isVRMode) {
                        screenMode = vrBestFitMode;
                    } else {
                        screenMode = stretchMode;
                    }
                    layoutManager.setSize(videoView, screenWidth, screenHeight);
                } else if (screenMode == vrBestFitMode) {
                    seekBarProgressText.setText("VR BEST FIT");
                    screenMode = stretchMode;
                    layoutManager.setSizeWithHalfHeight(videoView, screenWidth, screenHeight);
                }
                // Makes hideLockRunnable hide only this label when it runs.
                seekOverlayShown = true;
                controlsHandler.postDelayed(hideLockRunnable, 1000);

                break;

            default:
                break;
        }
    }

    /**
     * Hides the system bars, loads the layout and checks the settings-write permission, then runs
     * initialize whether or not the permission request was needed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        setContentView(R.layout.activity_video);

        // From API 23 writing system settings needs a grant the user gives on a settings screen;
        // below that hasWriteSettings is taken as true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            requestWriteSettingsPermission();
        } else {
            hasWriteSettings = true;
        }

        initialize();
    }

    /**
     * Each resource is checked for null because the ACTION_VIEW path can finish before the
     * receiver is registered and never opens the database.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!launchedFromIntentView) {
            saveProgress();
        }

        releasePlayer();

        if (headphoneReceiver != null) unregisterReceiver(headphoneReceiver);
        if (videoCursor != null) videoCursor.close();
        if (videoDatabase != null) videoDatabase.close();
    }

    /**
     * Only acts while playing. It stops the progress loop, pauses, saves and restores the
     * brightness mode, leaving isPlaying true so onResume starts playback again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && isPlaying) {

            progressHandler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();
            abandonAudioFocus();

            saveProgress();

            if (hasWriteSettings) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        originalBrightnessMode);
            }
        }
    }

    /**
     * fromUser is true only for user drags. progressUpdater and the touch code call setProgress
     * with fromUser false, so those calls never seek the player.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // s and drawable keep their null and 0 defaults for video seek-bar updates not made by the
        // user; change marks the volume and brightness sliders, whose overlay is shown even for
        // changes made by code.
        String s = null;
        int drawable = 0;

        boolean change = false;

        switch (seekBar.getId()) {
            case R.id.videoSeekBar:
                if (fromUser) {
                    // The bar's progress is a position in milliseconds because onPrepared set its
                    // maximum to the duration.
                    mediaPlayer.seekTo(progress);
                    s = "Time " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition());

                    startTimeText.setText(" " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    endTimeText.setText("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");
                }

                break;

            case R.id.volumeSeekBar:

                // The touch gesture's setProgress also arrives here, so both gesture and drag
                // change the volume through this call. Flags of 0 keep the system volume panel
                // hidden.
                drawable = R.drawable.ic_volume;
                s = "" + progress;

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                change = true;

                break;

            case R.id.brightnessSeekBar:

                // The slider range 0..255 is cut into 17 steps of 15. For example, 100 gives
                // temp=6, which is written back as 90 and shown as "6".
                int temp = progress / 15;

                drawable = R.drawable.ic_brightness;
                s = "" + temp;
                change = true;

                try {
                    // Without manual mode, automatic brightness would override the written level.
                    // Lacking permission, the activity shows a notice and finishes.
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                            temp * 15);

                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            default:
                break;
        }

        // Overlay shown for user drags and for any volume or brightness change, including changes
        // made by the touch gestures.
        if (fromUser || change) {

            seekBarProgressImage.setImageResource(drawable);
            seekBarProgressText.setText(s);
            seekBarProgressLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Handles the request made with code 1 in the startActivityForResult override; only a granted
     * first result turns hasWriteSettings on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasWriteSettings = true;
            }

        }
    }

    /**
     * Re-reads the write permission, because the user may have just granted it on the system
     * screen. If the video was playing, it restarts the progress loop, audio focus, subtitles and
     * playback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteSettings = Settings.System.canWrite(this);
        }

        if (mediaPlayer != null && isPlaying) {
            progressHandler.postDelayed(progressUpdater, 1000);
            requestAudioFocus();

            if (subtitleShown) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.setOnTimedTextListener(this);
            }

            mediaPlayer.start();
            hideSystemUi();

            // Puts manual brightness mode back after onPause restored the original mode.
            if (hasWriteSettings) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }

        }
    }

    /**
     * While the video bar is dragged the action row is hidden, so the time overlay shows without
     * the controls under it; it comes back when the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.VISIBLE);

        if (seekBar.getId() == R.id.videoSeekBar) {
            actionControllerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBarProgressLayout.setVisibility(View.GONE);

        if (seekBar.getId() == R.id.videoSeekBar) {
            actionControllerLayout.setVisibility(View.VISIBLE);
            seekBarProgressText.setText("");
        }
    }

    /**
     * A null TimedText ends the current cue, so the views are cleared; the second view mirrors the
     * first only in VR mode.
     */
    @Override
    public void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {

        if (timedText != null) {

            String str = timedText.getText();
            subtitleText1.setText(str);

            if (isVRMode) {
                subtitleText2.setText(str);
            }

        } else {
            subtitleText1.setText("");

            if (isVRMode) {
                subtitleText2.setText("");
            }
        }

    }

    /**
     * The gesture detector sees every event first, for taps and the like; the switch then handles
     * swipes for seeking, brightness and volume by hand.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event)) {
            // Both the start point and the moving reference are set here, so each swipe is
            // measured from its own start.
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchStartX = touchDownX;
                touchLastY = touchDownY;
                return true;
            // Ends the gesture, clears the direction lock and hides whatever overlay the gesture
            // showed. Controls brought up only for the gesture are hidden again.
            case MotionEvent.ACTION_UP:
                moveCount = 0;
                seekingHorizontal = false;
                adjustingVertical = false;

                if (brightnessGestureActive) {
                    brightnessGestureActive = false;
                    seekBarProgressText.setText("");
                    if (!controlsVisible) {
                        hideControls();
                    } else {
                        volumeSeekBar.setVisibility(View.GONE);
                        brightnessSeekBar.setVisibility(View.GONE);
                        seekBarProgressLayout.setVisibility(View.GONE);
                    }
                }

                if (seekGestureActive) {
                    seekGestureActive = false;
                    seekBarProgressText.setText("");
                    seekBarProgressImage.setVisibility(View.VISIBLE);

                    // When the controls were not already up, or the advanced lock is on, the whole
                    // control set is hidden again and the action row restored for next time.
                    if (controlsVisible && !advanceLocked) {
                        seekBarProgressLayout.setVisibility(View.GONE);
                    } else {
                        actionControllerLayout.setVisibility(View.VISIBLE);
                        hideControls();
                    }
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                // screenLocked blocks every swipe; the first two MOVE events of a touch only bump
                // moveCount.
                if (moveCount >= 2 && !screenLocked) {
                    // Both values are the current position minus the start, so positive means the
                    // finger moved down or right.
                    float y_cord = -(touchDownY - event.getY());
                    float x_cord = -(touchDownX - event.getX());
                    float x_disp = touchStartX - event.getX();

                    // A vertical swipe is taken only if the touch has not already started seeking
                    // and the advanced lock is off.
                    if (Math.abs(y_cord) > Math.abs(x_cord) && !seekingHorizontal && !advanceLocked) {

                        adjustingVertical = true;

                        // Positive when the finger has moved up since the last step, which raises
                        // the level.
                        float temp = touchLastY - event.getY();

                        // Touches that start in the left half of the screen change brightness,
                        // and the rest change volume.
                        if (touchDownX < screenWidth / 2) {
                            // Each stepLength of travel moves brightness by 15. For example, at
                            // level 120 with a step of 46 pixels, a 50-pixel upward move gives
                            // 135, and touchLastY resets so the next step needs another 46 pixels.
                            if (temp >= brightnessStep && brightnessLevel <= 255) {
                                touchLastY = event.getY();
                                brightnessLevel += 15;
                            } else if (temp <= -brightnessStep && (brightnessLevel >= 0)) {
                                touchLastY = event.getY();
                                brightnessLevel -= 15;
                            } else {
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_brightness);
                                // Between steps the overlay shows the brightness icon and, when
                                // the level is outside 0 to 255, the limit it reached.
                                if (brightnessLevel < 0) {
                                    seekBarProgressText.setText(0 + "");
                                }
                                if (brightnessLevel > 255) {
                                    seekBarProgressText.setText(17 + "");
                                }
                            }
                            // The slider's listener writes the level to the system settings, so
                            // setting progress here is what changes the screen brightness.
                            brightnessSeekBar.setVisibility(View.VISIBLE);
                            brightnessSeekBar.setProgress(brightnessLevel);
                            toolbar.setVisibility(View.VISIBLE);

                            if (controlsVisible == false) {
                                toolbarLayout.setVisibility(View.GONE);
                            }
                        } else {

                            // Volume moves one index per volumeStep pixels. For example, level 7
                            // becomes 8 after 51 pixels upward with a step of 51; setProgress then
                            // applies it through onProgressChanged.
                            if (temp >= volumeStep && volumeLevel <= maxVolume) {
                                touchLastY = event.getY();
                                volumeLevel += 1;
                            } else if (temp <= -volumeStep && volumeLevel >= 0) {
                                touchLastY = event.getY();
                                volumeLevel -= 1;
                            } else {
                                seekBarProgressLayout.setVisibility(View.VISIBLE);
                                seekBarProgressImage.setImageResource(R.drawable.ic_volume);
                                if (volumeLevel < 0) {
                                    seekBarProgressText.setText(0 + "");
                                }
                                if (volumeLevel > maxVolume) {
                                    seekBarProgressText.setText(maxVolume + "");
                                }
                            }
                            volumeSeekBar.setProgress(volumeLevel);
                            volumeSeekBar.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);

                            if (controlsVisible == false) {
                                toolbarLayout.setVisibility(View.GONE);
                            }
                        }

                        brightnessGestureActive = true;

                    }
                    // The advanced lock does not block this branch, so seeking still works while
                    // vertical gestures are locked.
                    if (Math.abs(y_cord) < Math.abs(x_cord) && !adjustingVertical) {
                        seekingHorizontal = true;

                        // x_disp is the start minus the current x. A move 100 pixels right gives
                        // -100 and seeks forward 500 ms on each MOVE event; a move 80 pixels left
                        // gives 80 and seeks back 500 ms.
                        if (x_disp < 50) {
                            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() - 100) {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 500);
                            }
                        }
                        if (x_disp > 50) {
                            if (mediaPlayer.getCurrentPosition() > 100) {
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 500);
                            }
                        }
                        String s = "Time " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition());

                        startTimeText.setText(" " + MediaUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                        endTimeText.setText("-" + MediaUtils.formatDuration(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) + " ");

                        seekBarProgressLayout.setVisibility(View.VISIBLE);
                        seekBarProgressImage.setVisibility(View.GONE);

                        // When the controls were hidden, or are locked, only the time row is shown
                        // during the seek, without the action buttons.
                        if (!controlsVisible || advanceLocked) {
                            videoControlsLayout.setVisibility(View.VISIBLE);
                            actionControllerLayout.setVisibility(View.GONE);
                        }

                        seekBarProgressText.setText(s);
                        seekGestureActive = true;
                    }
                    return true;

                } else {
                    moveCount++;
                    return true;
                }
            default:
                // Other actions, such as a cancel, go to the default handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * This override receives every startActivityForResult call made by this activity, including
     * the two-argument one in requestWriteSettingsPermission. For request code 1 it checks the
     * write permission as soon as the settings screen is launched. If writing is already allowed
     * it runs initialize; otherwise it shows a notice and asks for WRITE_SETTINGS with code 1.
     */
    @Override
    @SuppressLint("RestrictedApi")
    @TargetApi(value = Build.VERSION_CODES.M)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);

        if (requestCode == 1) {
            if (Settings.System.canWrite(this)) {
                initialize();
            } else {
                Toast.makeText(this, "Allow permission to change brightness", Toast.LENGTH_SHORT).show();

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_SETTINGS}, 1);

            }
        }
    }
}
