/*
 * Owns the app's SQLite file VideoPlayer.db at schema version 3. It holds a table of scanned
 * videos, a table of search suggestions, and a table mapping a video_id to one subtitle path.
 * open() must be called before any other method, since each query and write uses the connection it
 * stores, and close() releases that connection. Video listings use GROUP BY name, so videos that
 * share a name appear once; the long, TV and song queries split rows by length and by keywords in
 * the name.
 */
package com.jalriza.vrplayerpro.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabase extends SQLiteOpenHelper {

    private static String databaseName = "VideoPlayer.db";
    /**
     * These names are concatenated straight into SQL by onCreate and the query methods, so they
     * act as table identifiers, not bound values.
     */
    public String videoTable = "Video_Info", suggestionsTable = "suggessionss", subtitleTable = "table_subtitle";
    private SQLiteDatabase database;

    public VideoDatabase(Context context) {
        super(context, databaseName, null, 3);
    }

    public long insertRow(String table, ContentValues contentValues) {
        // Returns the new row id, or -1 when SQLite rejects the row, for example a null in a
        // not-null column.
        return database.insert(table, null, contentValues);
    }

    public Cursor queryAllVideos() {
        // With select * and GROUP BY, SQLite returns one row per name, taking the other columns
        // from one row of that group.
        return database.rawQuery("select * from " + videoTable + " GROUP BY name;", null);
    }

    public Cursor querySuggestions(String[] selectionArgs) {
        return database.rawQuery("select * from " + suggestionsTable + " where suggest_text_1 LIKE ?;",
                new String[]{"%" + selectionArgs[0] + "%"});
    }

    public Cursor queryLongVideos() {
        // A video counts as long when its length is above 4200000 in the length column's units;
        // names containing hdtv are dropped unless they also contain yify.
        return database.rawQuery("select * from " + videoTable + " where length > 4200000 AND (name NOT LIKE '%hdtv%' OR name LIKE '%yify%') GROUP BY name;", null);
    }

    public Cursor queryTvVideos() {
        // The names queryLongVideos drops: "hdtv" without "yify", of any length.
        return database.rawQuery("select * from " + videoTable + " where name LIKE ? AND name NOT LIKE ? GROUP BY name;",
                new String[]{"%hdtv%", "%yify%"});
    }

    public Cursor querySongVideos() {
        // Neither long enough for queryLongVideos nor TV by queryTvVideos.
        return database.rawQuery("select * from " + videoTable + " where length <= ? AND (name NOT LIKE ? OR name LIKE ?) GROUP BY name;",
                new String[]{"4200000", "%hdtv%", "%yify%"});
    }

    public void clearTable(String table) {
        database.execSQL("DELETE FROM " + table + ";");
    }

    public void replaceRow(String table, ContentValues contentValues) {
        // Replace deletes any row that clashes on a unique key and then inserts, so in the
        // subtitle table a second path for the same video_id overwrites the first.
        database.replace(table, null, contentValues);
    }

    public Cursor querySubtitle(String id) {
        return database.rawQuery("select * from " + subtitleTable + " where video_id = ?;", new String[]{String.valueOf(id)});
    }

    public Cursor searchByName(String name) {
        return database.rawQuery("select * from " + videoTable + " where name LIKE ?;", new String[]{"%" + name + "%"});
    }

    public VideoDatabase open() {
        database = getWritableDatabase();
        return this;
    }

    public void close() {
        database.close();
    }

    public Cursor queryFolders() {
        return database.rawQuery("select folder from " + videoTable + " GROUP BY folder;", null);
    }

    public Cursor queryFolderItems(String folderName, String groupBy) {
        // groupBy is pasted into the SQL without binding, so it must be a column name such as name
        // or path.
        return database.rawQuery("select * from " + videoTable + " where folder = ? GROUP BY " + groupBy + ";", new String[]{String.valueOf(folderName)});
    }

    public void deleteSubtitle(String id) {
        String where_clause = "video_id=?";
        String[] where_args = {String.valueOf(id)};
        database.delete(subtitleTable, where_clause, where_args);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table " + videoTable +
                "(ID INTEGER PRIMARY KEY AUTOINCREMENT,name string not null, path string not null, folder string not null, folder_id string not null, video_id string not null, length string, resolution string, date string not null, size string not null);");

        sqLiteDatabase.execSQL("create table " + suggestionsTable +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT,suggest_text_1 string not null,suggest_intent_query string not null,intent_extra_data_key long not null);");

        // video_id is the primary key, so each video has at most one subtitle row.
        sqLiteDatabase.execSQL("create table " + subtitleTable + "( video_id string PRIMARY KEY not null, subtitle_path string not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // Only an upgrade from version 2 creates the subtitle table; case 2 falls through to
            // default, which returns, and any other old version changes nothing.
            case 2: sqLiteDatabase.execSQL("create table " + subtitleTable + "( video_id string PRIMARY KEY not null, subtitle_path string not null);");
            default: return;
        }
    }
}
