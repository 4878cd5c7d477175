/*
 * Drives the SearchView in the main activity's toolbar. Typing shows suggestions, and picking one
 * opens FragmentSearchTrack under TAG with its result list. Submitted queries with extra spaces or
 * capitals are expected to still match. The second test covers no results, a blank query, an
 * unreachable server set through the musicplayer.server property, and going offline via
 * AppHost.setOnline.
 */
package com.fennemex.musicfree.musicplayer;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.fragment.FragmentSearchTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final String TAG = "TAG_FRAGMENT_SEARCH";
    private MainActivity main;
    private SearchView box;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        main = AppHost.start();
        box = main.searchView;
        // The view is expanded first so that setQuery reaches its text field.
        box.setIconified(false);
    }

    @Test
    public void suggestsThenSearchesOnline() throws Exception {
        box.setQuery("pulse", false);
        AppHost.waitFor(() -> box.getSuggestionsAdapter() != null);
        View row = box.getSuggestionsAdapter().getView(0, null, new FrameLayout(main));
        assertEquals("pulsewave", ((TextView) row.findViewById(R.id.tv_name_options)).getText().toString());
        assertFalse(box.getSuggestionsAdapter().getCursor().isClosed());
        ((AutoCompleteTextView) box.findViewById(R.id.search_src_text)).getOnItemClickListener()
                .onItemClick(null, row, 0, 0);
        ListView list = AppHost.waitForList(main, TAG);
        assertEquals(Arrays.asList("Neon Drift", "Lowlight Signal"), AppHost.titles(list));
        assertEquals(main.getString(R.string.title_search_music), main.getSupportActionBar().getTitle());

        // Leading, trailing and repeated inner spaces plus capitals are all expected to reduce to
        // a match on "Corner Store Kings".
        box.setQuery("  corner   KINGS ", true);
        AppHost.waitFor(() -> AppHost.titles(list).equals(Arrays.asList("Corner Store Kings")));
    }

    @Test
    public void reportsNoSongsEmptyQueryServerFailureAndOffline() throws Exception {
        box.setQuery("zzqx", true);
        AppHost.waitForList(main, TAG);
        FragmentSearchTrack search = (FragmentSearchTrack) main.getSupportFragmentManager().findFragmentByTag(TAG);
        TextView empty = search.getView().findViewById(R.id.tv_no_result);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.title_no_songs), empty.getText().toString());

        search.search(" ");
        assertEquals(main.getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());

        // The server property now points at a local port expected to refuse the connection; once
        // loading ends, the server-error toast must be the latest.
        System.setProperty("musicplayer.server", "http://127.0.0.1:1");
        box.setQuery("rock", true);
        AppHost.waitFor(() -> !search.isLoading());
        assertEquals(main.getString(R.string.info_server_error), ShadowToast.getTextOfLatestToast());

        // When offline, the lost-internet toast is expected at once, without any wait.
        AppHost.setOnline(false);
        box.setQuery("rock", true);
        assertEquals(main.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
    }
}
