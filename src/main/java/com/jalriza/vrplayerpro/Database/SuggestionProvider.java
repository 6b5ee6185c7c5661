/*
 * Serves search suggestions. A non-empty typed query is matched against the video database's
 * suggestions table. Any other request falls back to the recent-queries store set up in the
 * constructor, with its columns aliased to SearchManager's suggestion column names.
 */
package com.jalriza.vrplayerpro.Database;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.jalriza.vrplayerpro.Database.SuggestionProvider";
    VideoDatabase suggestionDatabase;

    public SuggestionProvider() {
        // The authority must match the provider's declared authority.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    @Override
    public boolean onCreate() {
        suggestionDatabase = new VideoDatabase(getContext());
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        suggestionDatabase.open();
        // Only the first selection argument is used as search text; null, no arguments or an empty
        // string take the recent-queries path.
        if(selectionArgs != null && selectionArgs.length > 0) {
            if(selectionArgs[0].length() > 0){
                return suggestionDatabase.querySuggestions(selectionArgs);
            }
        }
        String KEY_TEXT_1 = "display1";
        String KEY_TEXT_2 = "query";
        String[] COLUMNS = {"_id", KEY_TEXT_1 + " AS " + SearchManager.SUGGEST_COLUMN_TEXT_1, KEY_TEXT_2 + " AS " + SearchManager.SUGGEST_COLUMN_QUERY};
        return super.query(uri, COLUMNS, selection, selectionArgs, sortOrder);
    }
}
