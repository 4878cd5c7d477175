/*
 * Tests the popup menu opened from a track row's menu icon in MainActivity under Robolectric. The
 * tests cover adding a chart track to a newly named playlist and sharing its link, refusing
 * downloads, and deleting the song that is playing from the library tab. Each test starts the
 * activity through AppHost after AppHost.setUp has run, opens a row's menu with open and picks an
 * item with AppHost.choose. It then reads the outcome from Robolectric's shadows (latest dialog,
 * latest toast, next started activity) or from the activity's dataManager.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennemex.musicfree.musicplayer.fragment.FragmentLibraryHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {
    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void addsToNewPlaylistAndSharesLink() throws Exception {
        MainActivity main = AppHost.start();
        View row = ((LinearLayout) main.findViewById(R.id.layout_top_list)).getChildAt(0);
        // The row's Track is read from the tag on layout_root, so the assertions below compare
        // against exactly the object the row was bound to.
        Track track = (Track) row.findViewById(R.id.layout_root).getTag();
        Menu menu = open(row);
        // A top-chart row must offer download and hide delete, the opposite of the library row
        // checked in the third test.
        assertTrue(menu.findItem(R.id.action_download_song).isVisible());
        assertFalse(menu.findItem(R.id.action_delete_song).isVisible());
        AppHost.choose(R.id.action_add_playlist);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 0 of the chooser must be the create-playlist entry; clicking it opens a second
        // dialog with the name field, which is why the latest dialog is fetched again after the
        // click.
        assertEquals(main.getString(R.string.title_create_playlist), choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.ed_name)).setText("Fresh");
        // android.R.id.button1 is the confirm button of the name dialog; pressing it should create
        // the playlist holding the track.
        editor.findViewById(android.R.id.button1).performClick();
        // The test expects the new playlist at index 0 of getPlaylists.
        Playlist created = main.dataManager.getPlaylists().get(0);
        assertEquals("Fresh", created.getName());
        assertEquals(track, created.getTracks().get(0));

        // A fresh popup is opened on the same row for the second action.
        open(row);
        AppHost.choose(R.id.action_share);
        // Sharing starts a chooser, so the actual share intent is the EXTRA_INTENT carried by the
        // started intent, not the started intent itself.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(track.getTitle()) && text.contains(track.getLink()));
    }

    @Test
    public void refusesDownloadsOfADownloadedSongAndPastThree() throws Exception {
        MainActivity main = AppHost.start();
        LinearLayout rows = main.findViewById(R.id.layout_top_list);
        Track first = (Track) rows.getChildAt(0).findViewById(R.id.layout_root).getTag();
        // An empty file named after the track's title with .mp3 in the download directory is what
        // the test expects to make the first track count as already downloaded.
        new File(main.dataManager.getDownloadDir(), first.getTitle() + ".mp3").createNewFile();
        open(rows.getChildAt(0));
        AppHost.choose(R.id.action_download_song);
        assertEquals(main.getString(R.string.foramt_downloaded_song), ShadowToast.getTextOfLatestToast());
        // Rows 1 to 4 ask for four more downloads; with a limit of 3 (the expected toast's
        // argument), rows 1 to 3 are accepted and row 4 is the one refused.
        for (int i = 1; i <= 4; i++) {
            open(rows.getChildAt(i));
            AppHost.choose(R.id.action_download_song);
        }
        assertEquals(main.getString(R.string.foramt_maximum_download, "3"), ShadowToast.getTextOfLatestToast());
        Track fourth = (Track) rows.getChildAt(4).findViewById(R.id.layout_root).getTag();
        // The refused fourth request must not have been queued.
        assertFalse(main.dataManager.isDownloading(fourth.getId()));
        // The accepted downloads have to finish and reach the library, which the test expects to
        // hold 6 tracks.
        AppHost.waitFor(() -> main.dataManager.getLibraryTracks().size() == 6);
    }

    @Test
    public void deletesPlayingLocalSongAndSharesFile() throws Exception {
        MainActivity main = AppHost.start();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView list = AppHost.list(main, FragmentLibraryHome.class);
        // The adapter is set asynchronously, so the test waits for it before reading rows.
        AppHost.waitFor(() -> list.getAdapter() != null);
        // The row is built straight from the adapter, so its click and menu handlers are the ones
        // the adapter binds.
        View row = list.getAdapter().getView(0, null, list);
        Track song = (Track) list.getAdapter().getItem(0);
        // Clicking the row plays this song, making it the current track before it is deleted.
        row.findViewById(R.id.layout_root).performClick();
        AppHost.idle(100);
        Menu menu = open(row);
        assertFalse(menu.findItem(R.id.action_download_song).isVisible());
        AppHost.choose(R.id.action_delete_song);
        // Choosing delete only opens a confirmation; the file must still be on disk until the
        // positive button is pressed.
        assertTrue(new File(song.getPath()).exists());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The list must refresh down to 2 items once the deletion goes through.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(main.getString(R.string.info_delete_song_done), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(song.getPath()).exists());
        // After the playing song is deleted, playback must move to the track now first in the
        // list.
        assertEquals(list.getAdapter().getItem(0), PlayerManager.getInstance().getCurrentTrack());

        Track other = (Track) list.getAdapter().getItem(0);
        // shareSong is called directly; for a local track the share carries the file as an
        // EXTRA_STREAM file Uri instead of text with a link.
        main.shareSong(other);
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(other.getPath())), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Clicks the row's img_menu and returns the menu of the latest popup, which relies on that
     * click showing a PopupMenu right away.
     */
    private static Menu open(View row) {
        row.findViewById(R.id.img_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }
}
