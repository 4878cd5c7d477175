/*
 * Writes one MP3 file and a library.json that lists it as a download into the app's files
 * directory, then starts the main activity and opens the second tab. It checks that the list shows
 * three entries followed by the download. It then types into the search view and waits each time
 * until the list narrows to the expected titles.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void listsLocalAndDownloadedTracksAndFiltersAsYouType() throws Exception {
        Application app = AppHost.setUp();
        File song = new File(app.getFilesDir(), "Neon Drift.mp3");
        Files.write(song.toPath(), new byte[]{1});
        // The JSON must exist before AppHost.start so the activity finds it when it loads; its
        // single download entry points at the file just written.
        Files.write(new File(app.getFilesDir(), "library.json").toPath(), ("{\"playlists\":[],\"downloads\":[{\"id\":1008,"
                + "\"title\":\"Neon Drift\",\"artist\":\"Pulsewave\",\"path\":\"" + song + "\"}]}").getBytes("UTF-8"));
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The tag follows the "android:switcher:<pager id>:<position>" form, which names the page
        // at position 1.
        ListView list = AppHost.waitForList(main, "android:switcher:" + R.id.view_pager + ":1");
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Kitchen Radio", "Rainy Commute", "Garage Demo", "Neon Drift"), AppHost.titles(list));

        main.searchView.setIconified(false);
        main.searchView.setQuery("mira", false);
        AppHost.waitFor(() -> AppHost.titles(list).equals(Arrays.asList("Rainy Commute")));
        // Capitals and a trailing space are still expected to match "Neon Drift".
        main.searchView.setQuery("NEON ", false);
        AppHost.waitFor(() -> AppHost.titles(list).equals(Arrays.asList("Neon Drift")));
    }
}
