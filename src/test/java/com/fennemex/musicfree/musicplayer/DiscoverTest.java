/*
 * Robolectric tests of the Discover page, driven through AppHost. Each test starts the app afresh
 * and waits for the top-chart rows to appear. It then checks what the charts, genres and top
 * playlists show and what each header, genre row and playlist card opens. The expected titles,
 * counts and names are the data of the API server that AppHost starts, so they change with that
 * data.
 */
package com.fennemex.musicfree.musicplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private MainActivity main;
    private LinearLayout top;

    /**
     * A new host per test resets the app's singletons, and the wait for the first chart row means
     * every test begins with Discover's data already bound to views.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        main = AppHost.start();
        top = main.findViewById(R.id.layout_top_list);
        AppHost.waitFor(() -> top.getChildCount() > 0);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsChartsGenresAndTopPlaylistsAndRefreshes() throws Exception {
        // Genre child 1, Rock, is the same genre that genreOpensItsTracks opens.
        assertEquals("Summer in Reverse", text(top.getChildAt(0), R.id.tv_song));
        assertEquals("Pulsewave", text(top.getChildAt(1), R.id.tv_singer));
        LinearLayout genres = main.findViewById(R.id.layout_categories);
        assertEquals(8, genres.getChildCount());
        assertEquals("Rock", text(genres.getChildAt(1), R.id.tv_genre_name));
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.recycler_playlist)).getAdapter().getItemCount());

        // The assertions follow the click with no wait, so with the network off the
        // lost-connection message must be shown synchronously.
        View result = main.findViewById(R.id.layout_result);
        AppHost.setOnline(false);
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(main.getString(R.string.info_lose_internet), text(result, R.id.tv_no_result));

        // Keeping the old first row and waiting for a different view at index 0 proves the refresh
        // rebuilt the rows, and the chart section then holds six rows.
        AppHost.setOnline(true);
        View first = top.getChildAt(0);
        main.findViewById(R.id.btn_refresh).performClick();
        AppHost.waitFor(() -> top.getChildCount() == 6 && top.getChildAt(0) != first);
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void headerOpensAllChartTracks() throws Exception {
        main.findViewById(R.id.layout_header_toplist).performClick();
        // The header opens the whole chart of 30 tracks, and its first title matches the top row
        // on Discover.
        ListView list = AppHost.waitForList(main, "TAG_FRAGMENT_RECOMMENDED_LIST");
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("Summer in Reverse", AppHost.titles(list).get(0));
        assertEquals(main.getString(R.string.title_recommended), main.getSupportActionBar().getTitle());
    }

    @Test
    public void genreOpensItsTracks() throws Exception {
        ((LinearLayout) main.findViewById(R.id.layout_categories)).getChildAt(1).performClick();
        ListView list = AppHost.waitForList(main, "TAG_FRAGMENT_DETAIL_GENRE");
        assertEquals(Arrays.asList("Broken Compass", "Highway Ghosts", "Glass Fortress", "Midnight Radio"),
                AppHost.titles(list));
        assertEquals("Rock", main.getSupportActionBar().getTitle());
    }

    @Test
    public void topPlaylistOpensTracksFoundByNameAndAuthor() throws Exception {
        // The tracks of a top playlist are searched online by its name and author, so card 1
        // yields only Neon Drift, and the toolbar takes the song's name.
        RecyclerView playlists = main.findViewById(R.id.recycler_playlist);
        playlists.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_root).performClick();
        ListView list = AppHost.waitForList(main, "TAG_FRAGMENT_TOP_PLAYLIST");
        assertEquals(Arrays.asList("Neon Drift"), AppHost.titles(list));
        assertEquals("Neon Drift", main.getSupportActionBar().getTitle());
    }
}
