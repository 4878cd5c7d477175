/*
 * Covers playlist management both through the third tab's list and directly through DataManager.
 * Row 0 of that list holds the add button, so playlists start at row 1. The helpers name, type,
 * menu and title drive the add dialog, the rename dialog, a row's popup menu and the row label.
 * The first test restarts the app to check that a renamed playlist is kept, and the last one
 * rereads storage with readPlaylists.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.fragment.FragmentDetailTracks;
import com.fennemex.musicfree.musicplayer.fragment.FragmentPlaylistHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.DataManager;
import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.setUp();
    }

    @Test
    public void createRenameDeleteAndKeepPlaylists() throws Exception {
        MainActivity main = AppHost.start();
        ListView list = openTab(main);
        name(list, "Road");
        // Two rows now: the add row plus "Road".
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // A blank name gives the error toast, and "road" is refused as already existing even
        // though the case differs; the count stays at 2.
        name(list, " ");
        assertEquals(main.getString(R.string.info_playlist_error), ShadowToast.getTextOfLatestToast());
        name(list, "road");
        assertEquals(main.getString(R.string.info_playlist_name_existed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        menu(list, R.id.action_rename_playlist);
        type("Trip");
        assertEquals("Trip", title(list));
        // Playing an empty playlist only shows a toast.
        menu(list, R.id.action_play_all);
        assertEquals(main.getString(R.string.info_nosong_playlist), ShadowToast.getTextOfLatestToast());

        // A second setUp and start begins a new app instance, which must still list "Trip".
        AppHost.setUp();
        MainActivity again = AppHost.start();
        ListView kept = openTab(again);
        AppHost.waitFor(() -> kept.getAdapter().getCount() == 2);
        assertEquals("Trip", title(kept));
        menu(kept, R.id.action_delete_playlist);
        // Delete first asks for confirmation, so the row stays until the positive button is
        // pressed.
        assertEquals(2, kept.getAdapter().getCount());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppHost.waitFor(() -> kept.getAdapter().getCount() == 1);
        assertTrue(DataManager.getInstance().getPlaylists().isEmpty());
    }

    @Test
    public void playAllOpenAndRemoveTrack() throws Exception {
        MainActivity main = AppHost.start();
        LinearLayout top = main.findViewById(R.id.layout_top_list);
        // Each top-list row carries its Track as the tag of its root view.
        Track track = (Track) top.getChildAt(0).findViewById(R.id.layout_root).getTag();
        Playlist playlist = new Playlist(1, "Mix");
        main.dataManager.addPlaylist(playlist);
        main.dataManager.addToPlaylist(main, track, playlist, true, null);
        ListView list = openTab(main);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        menu(list, R.id.action_play_all);
        assertEquals(track, PlayerManager.getInstance().getCurrentTrack());

        // Tapping the playlist row opens FragmentDetailTracks; idle(100) lets that transaction run
        // before its list is fetched.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_root).performClick();
        AppHost.idle(100);
        ListView tracks = AppHost.list(main, FragmentDetailTracks.class);
        AppHost.waitFor(() -> tracks.getAdapter() != null);
        assertEquals(1, tracks.getAdapter().getCount());
        tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.img_menu).performClick();
        // Inside a playlist, the track menu hides the add-to-playlist item.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu()
                .findItem(R.id.action_add_playlist).isVisible());
        AppHost.choose(R.id.action_remove_from_playlist);
        // Removing the only track is expected to clear the adapter rather than leave an empty one.
        AppHost.waitFor(() -> tracks.getAdapter() == null);
        assertTrue(playlist.getTracks().isEmpty());
    }

    @Test
    public void playlistKeepsEachTrackOnce() {
        DataManager helper = DataManager.getInstance();
        helper.loadSettings(app);
        helper.readPlaylists();
        Playlist playlist = new Playlist(1, "Mix");
        helper.addPlaylist(playlist);
        // A one-element array lets the lambdas increment a counter that the test reads afterwards.
        int[] calls = {0};
        helper.addToPlaylist(app, new Track(5, "A", "B", 1), playlist, true, () -> calls[0]++);
        // A second add with the same id 5 leaves the size at 2 after the id 6 add, yet calls
        // reaches 2, so the callback is expected on the duplicate call too.
        helper.addToPlaylist(app, new Track(5, "A", "B", 1), playlist, true, () -> calls[0]++);
        helper.addToPlaylist(app, new Track(6, "C", "D", 1), playlist, true, null);
        assertEquals(2, playlist.getTracks().size());
        assertEquals(2, calls[0]);
        // " MIX " matches "Mix", so the name check ignores surrounding spaces and case.
        assertTrue(helper.isPlaylistExisted(" MIX "));
        // A new Track object with id 5 removes the stored one, leaving id 6 at index 0 and raising
        // calls to 3.
        helper.removeFromPlaylist(new Track(5, "A", "B", 1), playlist, () -> calls[0]++);
        assertEquals(6, playlist.getTracks().get(0).getId());
        assertEquals(3, calls[0]);
        // Rereading from storage must show the removal was saved: one track left.
        helper.readPlaylists();
        assertEquals(1, helper.getPlaylists().get(0).getTracks().size());
    }

    /**
     * Selects tab 2 and waits for its adapter before returning the list.
     */
    private static ListView openTab(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ListView list = AppHost.list(main, FragmentPlaylistHome.class);
        AppHost.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static void name(ListView list, String name) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add_playlist).performClick();
        type(name);
    }

    private static void type(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(name);
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /**
     * Opens the popup on row 1, the first playlist, and picks the given item.
     */
    private static void menu(ListView list, int item) {
        list.getAdapter().getView(1, null, list).findViewById(R.id.img_menu).performClick();
        AppHost.choose(item);
    }

    private static String title(ListView list) {
        View row = list.getAdapter().getView(1, null, list);
        return ((TextView) row.findViewById(R.id.tv_playlist_name)).getText().toString();
    }
}
