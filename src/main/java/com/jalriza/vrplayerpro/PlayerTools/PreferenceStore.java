/*
 * Wraps one private SharedPreferences file that holds player state: the last video and folder,
 * playback position and duration, sort value, flags, and subtitle text settings. Reads and writes
 * go through separate objects, so loadPreferences must run before any getter and beginEdit before
 * any setter. Setters only queue values on the editor, and nothing is stored until apply(), so the
 * sequence is beginEdit, then setters, then apply. Every getter returns a fixed default when its
 * key has never been written.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private static String PREFS_FILE = "my_prefs";
    private static String KEY_FIRST_TIME = "firsttime";
    private static String KEY_IS_360 = "is360Video";
    private static String KEY_VIDEO_NAME = "name";
    private static String KEY_VIDEO_PATH = "vid_path";
    private static String KEY_FOLDER_NAME = "folder_name";
    private static String KEY_SORT_VALUE = "sort_value";
    private static String KEY_POSITION = "position";
    private static String KEY_VIDEO_DURATION = "video_duration";
    private static String KEY_MODE = "mode";
    private static String KEY_LAST_SUB_PATH = "lastSubPath";
    private static String KEY_SUB_SETTINGS_ENABLED = "subSettingsEnabled";
    private static String KEY_SUB_TEXT_SIZE = "subTextSize";
    private static String KEY_SUB_TEXT_POSITION = "subTextPosition";
    private static String KEY_SUB_TEXT_STYLE = "subTextStyle";
    /**
     * Null until loadPreferences runs; all getters read through it.
     */
    private SharedPreferences preferences;
    /**
     * Null until beginEdit runs; all setters write to it.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void loadPreferences() {
        preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setDuration(int duration) {
        editor.putInt(KEY_VIDEO_DURATION, duration);
    }

    public void setVideoName(String videoName) {
        editor.putString(KEY_VIDEO_NAME, videoName);
    }

    public void setFirstTime(boolean firstTime) {
        editor.putBoolean(KEY_FIRST_TIME, firstTime);
    }

    public void beginEdit() {
        // Each call starts a fresh editor, so values queued on an earlier editor and never applied
        // are dropped.
        editor = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
    }

    public void setSortValue(int sortValue) {
        editor.putInt(KEY_SORT_VALUE, sortValue);
    }

    public void setFolderName(String folderName) {
        editor.putString(KEY_FOLDER_NAME, folderName);
    }

    public void setMode(boolean mode) {
        editor.putBoolean(KEY_MODE, mode);
    }

    public void setPosition(int position) {
        editor.putInt(KEY_POSITION, position);
    }

    public void setVideoPath(String videoPath) {
        editor.putString(KEY_VIDEO_PATH, videoPath);
    }

    public void setIs360(boolean is360) {
        editor.putBoolean(KEY_IS_360, is360);
    }

    public boolean isFirstTime() {
        // Defaults to true until false has been set and applied, so a fresh install reads as a
        // first run.
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public int getDuration() {
        return preferences.getInt(KEY_VIDEO_DURATION, 0);
    }

    public void setSubTextSize(int value) {
        editor.putInt(KEY_SUB_TEXT_SIZE, value);
    }

    public void setLastSubPath(String subPath) {
        editor.putString(KEY_LAST_SUB_PATH, subPath);
    }

    public String getVideoName() {
        // A missing key gives a placeholder text rather than null.
        return preferences.getString(KEY_VIDEO_NAME, "No Video Name Found");
    }

    public void setSubTextPosition(int value) { editor.putInt(KEY_SUB_TEXT_POSITION, value); }

    public String getFolderName() {
        return preferences.getString(KEY_FOLDER_NAME, "No folder name found");
    }

    public void setSubTextStyle(int value) {
        editor.putInt(KEY_SUB_TEXT_STYLE, value);
    }

    public String getVideoPath() {
        return preferences.getString(KEY_VIDEO_PATH, "No Video Path Found");
    }

    public int getSortValue() {
        return preferences.getInt(KEY_SORT_VALUE, 1);
    }

    public int getPosition() {
        return preferences.getInt(KEY_POSITION, 0);
    }

    public boolean getMode() {
        return preferences.getBoolean(KEY_MODE, false);
    }

    public int getSubTextSize() {
        // Unset subtitle settings read as size 17, position 10 and style 1.
        return preferences.getInt(KEY_SUB_TEXT_SIZE, 17);
    }

    public int getSubTextPosition() {
        return preferences.getInt(KEY_SUB_TEXT_POSITION, 10);
    }

    public int getSubTextStyle() {
        return preferences.getInt(KEY_SUB_TEXT_STYLE, 1);
    }

    public String getLastSubPath() {
        return preferences.getString(KEY_LAST_SUB_PATH, "");
    }

    public boolean is360() {
        return preferences.getBoolean(KEY_IS_360, false);
    }

    public void apply() {
        // apply() writes asynchronously and reports no failure; the queued values are visible to
        // later reads of the same preferences at once.
        editor.apply();
    }
}
