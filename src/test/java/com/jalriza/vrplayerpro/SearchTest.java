/*
 * Checks search from the main screen: the suggestion provider declared in the searchable XML, the
 * search results screen, and that submitted queries come back as recent suggestions. setUp places
 * three videos in one Films folder and lets MainActivity index them. suggest rebuilds the provider
 * query from the XML's authority and selection, so the tests go through the same path as the
 * search field. search starts SearchActivity with an ACTION_SEARCH intent carrying the query.
 */
package com.jalriza.vrplayerpro;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalriza.vrplayerpro.Activities.MainActivity;
import com.jalriza.vrplayerpro.Activities.SearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: suggestions as you type, and the search's results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Media.registerStore();
        Media.grantStorage();
        File dir = new File(tmp.getRoot(), "Films");
        Media.addVideo(dir, "Holiday.mp4", 60000, 1000);
        Media.addVideo(dir, "Birthday.mp4", 60000, 1000);
        Media.addVideo(dir, "Concert.mp4", 60000, 1000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Queries the suggestions the way the search field does, from the searchable xml's authority and selection. */
    private Cursor suggest(String typed) throws Exception {
        // The first start tag is the searchable element; its android-namespaced attributes supply
        // the authority and the selection.
        XmlResourceParser xml = main.getResources().getXml(R.xml.searchable);
        while (xml.getEventType() != XmlPullParser.START_TAG) xml.next();
        String ns = "http://schemas.android.com/apk/res/android";
        // The Uri path is SearchManager's suggestion query path under the declared authority.
        Uri uri = Uri.parse("content://" + xml.getAttributeValue(ns, "searchSuggestAuthority") + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The typed text is the only selection argument, filled into the selection taken from the
        // XML.
        return main.getContentResolver().query(uri, null, xml.getAttributeValue(ns, "searchSuggestSelection"), new String[]{typed}, null);
    }

    @Test
    public void typedTitleGetsSuggestions() throws Exception {
        // The toolbar's search item must host a SearchView for typed text to reach the suggestions
        // at all.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView() instanceof SearchView);
        Cursor suggestions = suggest("day");
        // "day" matches Holiday.mp4 and Birthday.mp4 but not Concert.mp4, so the match is not
        // limited to the start of the name; Holiday.mp4 comes first.
        assertEquals(2, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Holiday.mp4", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The query column also holds the full name, so choosing a suggestion searches for that
        // exact title.
        assertEquals("Holiday.mp4", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }

    private SearchActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void subtitlePickWithNoProviderRowFallsBackToItsPath() {
        // "con" matches only Concert.mp4, so row 0 is that video.
        SearchActivity found = search("con");
        RecyclerView list = found.findViewById(R.id.video_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.video_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_subtitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(found).getNextStartedActivityForResult().intent;
        // This content Uri has no row in the store, so the pick falls back to the Uri's own path,
        // and no .srt sits beside it.
        shadowOf(found).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/downloads/Concert.mp4")));
        assertEquals("Choose SRT File only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsMatchesOrSaysNothingFoundAndIsRecent() throws Exception {
        SearchActivity found = search("con");
        RecyclerView list = found.findViewById(R.id.video_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Lowercase "con" still finds Concert.mp4, so the search ignores case, and it is the only
        // match.
        assertEquals(1, list.getChildCount());
        assertEquals("Concert.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
        assertEquals("Search Result For con", found.getSupportActionBar().getTitle());

        TextView notFound = search("xyz").findViewById(R.id.notfound);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        // The not-found message quotes the query exactly as typed.
        assertEquals("Whoops! We couldn't find anything for 'xyz'.", notFound.getText().toString());

        // Idling lets the queued saving of recent queries run.
        shadowOf(Looper.getMainLooper()).idle();
        Cursor recent = suggest("");
        // An empty typed string lists recent queries: two after searching "con" and "xyz", with
        // the latest, "xyz", first.
        assertEquals(2, recent.getCount());
        recent.moveToFirst();
        assertEquals("xyz", recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }
}
