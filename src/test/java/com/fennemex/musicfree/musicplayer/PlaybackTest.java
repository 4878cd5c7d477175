/*
 * Drives playback through the mini player, the full player screen and the sleep-timer dialog,
 * reading the PlayerManager singleton to learn which track plays. Each test gets a freshly started
 * app from setUp and taps the first top-list row to fill the queue. It then presses controls and
 * advances the clock with AppHost.idle, so that prepare, completion and timer callbacks fire. The
 * static helpers playing, press, playFirst and icon are shared with PlayerScreenTest.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

import unnamed.AppSettings;
import unnamed.PlayerManager;
import unnamed.SettingManager;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        main = AppHost.start();
    }

    /**
     * Waits until the player reports playing, then returns its current track, so a call right
     * after a tap yields the track that tap started.
     */
    static Track playing() throws Exception {
        AppHost.waitFor(() -> PlayerManager.getInstance().isPlaying());
        return PlayerManager.getInstance().getCurrentTrack();
    }

    /**
     * idle(0) runs the tasks the click posted before waiting, so the returned track is the one
     * this press selected rather than the previous one.
     */
    static Track press(View button) throws Exception {
        button.performClick();
        AppHost.idle(0);
        return playing();
    }

    /**
     * Taps the first row of the top list and returns the player's queue; tests treat queue.get(0)
     * as the tapped track and index its neighbours from there.
     */
    static List<Track> playFirst(MainActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.layout_top_list)).getChildAt(0).findViewById(R.id.layout_root).performClick();
        return PlayerManager.getInstance().getPlaylist();
    }

    /**
     * Icon strings hold HTML, so they are rendered through Html.fromHtml to compare with the plain
     * text the button shows.
     */
    static String icon(int id) {
        return Html.fromHtml(RuntimeEnvironment.getApplication().getString(id)).toString();
    }

    @Test
    public void tapPlaysTrackWithSpinnerAndMiniPlayerControlsIt() throws Exception {
        // Each source reports a 60 000 ms duration and a 500 ms preparation delay, which keeps the
        // loading spinner visible long enough to observe.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 500));
        View mini = main.findViewById(R.id.layout_listen_music);
        View spinner = mini.findViewById(R.id.img_status_loading);
        TextView play = mini.findViewById(R.id.btn_play);
        TextView title = mini.findViewById(R.id.tv_song);
        List<Track> queue = playFirst(main);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals(queue.get(0).getTitle(), title.getText().toString());
        assertEquals(queue.get(0).getArtist(), ((TextView) mini.findViewById(R.id.tv_singer)).getText().toString());
        // While the 500 ms prepare runs, the spinner shows and the play button is hidden; both
        // flip once playback starts.
        AppHost.waitFor(() -> spinner.getVisibility() == View.VISIBLE && play.getVisibility() == View.INVISIBLE);
        AppHost.waitFor(() -> PlayerManager.getInstance().isPlaying() && spinner.getVisibility() == View.GONE);
        assertEquals(icon(R.string.icon_pause), play.getText().toString());
        // Tapping the row that is already playing is expected to leave the pause icon, so playback
        // is not toggled off.
        playFirst(main);
        assertEquals(icon(R.string.icon_pause), play.getText().toString());
        play.performClick();
        AppHost.idle(100);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertEquals(icon(R.string.icon_play), play.getText().toString());
        assertEquals(queue.get(1), press(mini.findViewById(R.id.btn_next)));
        AppHost.idle(100);
        assertEquals(queue.get(1).getTitle(), title.getText().toString());
        assertEquals(queue.get(0), press(mini.findViewById(R.id.btn_prev)));
    }

    @Test
    public void skipsWrapAtTheEndsAndTrackEndFollowsRepeatAndShuffle() throws Exception {
        List<Track> queue = playFirst(main);
        playing();
        // Prev from the first track wraps to the last, and next from the last wraps back to index
        // 0.
        assertEquals(queue.get(queue.size() - 1), press(main.findViewById(R.id.btn_prev)));
        assertEquals(queue.get(0), press(main.findViewById(R.id.btn_next)));
        // With repeat on, completing track 0 replays track 0; with it off, completion moves on to
        // track 1.
        SettingManager.setRepeat(main, true);
        assertEquals(queue.get(0), endOfTrack());
        SettingManager.setRepeat(main, false);
        assertEquals(queue.get(1), endOfTrack());
        SettingManager.setShuffle(main, true);
        int inOrder = 0;
        // Three shuffled completions: each next track must differ from the current one, and
        // inOrder counts those that happen to be the sequential successor, e.g. index 2 followed
        // by 3. The final check demands that at least one of the three was not sequential.
        for (int i = 0; i < 3; i++) {
            int index = queue.indexOf(PlayerManager.getInstance().getCurrentTrack());
            Track next = endOfTrack();
            assertNotEquals(queue.get(index), next);
            inOrder += next == queue.get((index + 1) % queue.size()) ? 1 : 0;
        }
        assertNotEquals(3, inOrder);
    }

    /**
     * Advances the clock by 60 000 ms, which the tests expect to run the current track to
     * completion, then waits for whatever plays next.
     */
    private Track endOfTrack() throws Exception {
        AppHost.idle(60_000);
        return playing();
    }

    @Test
    public void unplayableStreamReportsErrorAndScreensDropTheirSpinner() throws Exception {
        List<Track> queue = playFirst(main);
        playing();
        main.findViewById(R.id.layout_listen_music).performClick();
        MusicPlayerActivity screen = PlayerScreenTest.open(main);
        // The data-source URL is built from the musicplayer.server property plus /audio/<id>.mp3
        // for queue.get(1), so preparing the next track throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(System.getProperty("musicplayer.server")
                + "/audio/" + queue.get(1).getId() + ".mp3"), new IOException());
        screen.findViewById(R.id.btn_next).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.info_play_song_error), ShadowToast.getTextOfLatestToast());
        // After the failure, both the player screen and the main screen must hide their spinners
        // and restore the play button.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_status_loading).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_play).getVisibility());
        assertFalse(PlayerManager.getInstance().isPreparing());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        playFirst(main);
        playing();
        shadowOf(main).clickMenuItem(R.id.action_sleep_mode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekArc arc = dialog.findViewById(R.id.seek_sleep);
        TextView info = dialog.findViewById(R.id.tv_info);
        // The arc maps progress 99 to 120 minutes, 0 to off and 1 to 5 minutes; each value is
        // saved to AppSettings as the arc moves.
        arc.setProgress(99);
        assertEquals(120, AppSettings.getSleepTime(main));
        arc.setProgress(0);
        assertEquals(main.getString(R.string.title_off), info.getText().toString());
        arc.setProgress(1);
        assertEquals("5 minutes", info.getText().toString());
        assertEquals(5, AppSettings.getSleepTime(main));
        dialog.findViewById(android.R.id.button1).performClick();
        View miniPlayer = main.findViewById(R.id.layout_listen_music);
        // idle(0) runs the confirm click's posted work first; the clock then stops 1 s short of 5
        // minutes, where the player must still show, and 2 s more crosses the limit.
        AppHost.idle(0);
        AppHost.idle(5 * 60_000 - 1000);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        AppHost.idle(2000);
        assertEquals(View.GONE, miniPlayer.getVisibility());
        assertNull(PlayerManager.getInstance().getMediaPlayer());
    }
}
