/*
 * Tests downloads end to end and the download slots of DataManager. A track is downloaded from a
 * Discover chart row through its popup menu. The test watches the row's spinner and menu button
 * during the transfer, then checks the saved file, the artwork and the library entry. A broken
 * stream link exercises the failure path, and a direct DataManager test checks how many downloads
 * may run at once.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennemex.musicfree.musicplayer.fragment.FragmentLibraryHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.DataManager;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.setUp();
    }

    @Test
    public void downloadsIntoLibrary() throws Exception {
        MainActivity main = AppHost.start();
        View row = ((LinearLayout) main.findViewById(R.id.layout_top_list)).getChildAt(0);
        // The toast appears at once, and the spinner stays visible until the transfer ends.
        Track track = download(row);
        assertEquals(main.getString(R.string.format_add_to_download, track.getTitle()),
                ShadowToast.getTextOfLatestToast());
        View spinner = row.findViewById(R.id.img_status_download);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        AppHost.waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        // The audio is saved as the title plus .mp3 in the download folder and the artwork as
        // images/id.jpg; the track's artwork path switches from its URL to that file.
        File dir = main.dataManager.getDownloadDir();
        assertEquals(new File(dir, track.getTitle() + ".mp3").getAbsolutePath(), track.getPath());
        File image = new File(dir, "images/" + track.getId() + ".jpg");
        assertTrue(image.length() > 0);
        assertEquals(image.getAbsolutePath(), track.getArtworkPath());

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The library shows three tracks plus the download. Track does not override equals, so
        // assertEquals on index 3 checks that the library holds the very Track object from the
        // row.
        ListView list = AppHost.list(main, FragmentLibraryHome.class);
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(track, list.getAdapter().getItem(3));
        // For a downloaded track the menu hides Download and offers Delete.
        list.getAdapter().getView(3, null, list).findViewById(R.id.img_menu).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertFalse(menu.findItem(R.id.action_download_song).isVisible());
        assertTrue(menu.findItem(R.id.action_delete_song).isVisible());
    }

    @Test
    public void failedDownloadClearsRow() throws Exception {
        MainActivity main = AppHost.start();
        View row = ((LinearLayout) main.findViewById(R.id.layout_top_list)).getChildAt(1);
        Track track = (Track) row.findViewById(R.id.layout_root).getTag();
        // Replacing the number before /stream with 0 keeps the URL's shape but gets a 404 from the
        // server, as the report below confirms.
        track.setStreamUrl(track.getDownloadLink().replaceAll("\\d+/stream$", "0/stream"));
        download(row);
        // The menu button is hidden while the download runs and comes back once it fails.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_menu).getVisibility());
        AppHost.waitFor(() -> row.findViewById(R.id.img_menu).getVisibility() == View.VISIBLE);
        assertFalse(main.dataManager.isDownloading(track.getId()));
        assertFalse(new File(main.dataManager.getDownloadDir(), track.getTitle() + ".mp3").exists());
        // The broadcast whose type extra is 83 must carry the 404 status in its bonus_data.
        Intent report = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra("type", 0) == 83).findFirst().get();
        assertTrue(report.getStringExtra("bonus_data").contains("404"));
    }

    /**
     * Four starts with one refusal show a limit of three slots. Finishing track 0 frees a slot for
     * track 3, and removing track 1 frees one for track 4. With tracks 2, 3 and 4 running, track 5
     * is refused and its callback raises the count to 2. A null callback is fine when the start
     * succeeds.
     */
    @Test
    public void finishedOrFailedDownloadFreesASlot() {
        DataManager helper = DataManager.getInstance();
        helper.loadSettings(app);
        int[] refused = {0};
        Track[] tracks = new Track[6];
        for (int i = 0; i < 6; i++) {
            tracks[i] = new Track(i, "T" + i, "A", 1);
        }
        for (int i = 0; i < 4; i++) {
            helper.startDownload(tracks[i], () -> refused[0]++);
        }
        assertEquals(1, refused[0]);
        assertFalse(helper.isDownloading(3));
        helper.addDownloadedTrack(app, tracks[0]);
        assertTrue(helper.startDownload(tracks[3], null));
        helper.removeDownload(1);
        assertTrue(helper.startDownload(tracks[4], null));
        assertFalse(helper.startDownload(tracks[5], () -> refused[0]++));
        assertEquals(2, refused[0]);
    }

    /**
     * Opens the row's popup menu, picks Download and returns the row's track, which is kept as the
     * tag of layout_root.
     */
    private static Track download(View row) {
        row.findViewById(R.id.img_menu).performClick();
        AppHost.choose(R.id.action_download_song);
        return (Track) row.findViewById(R.id.layout_root).getTag();
    }
}
