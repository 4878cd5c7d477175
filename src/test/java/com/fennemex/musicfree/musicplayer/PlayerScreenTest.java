/*
 * Exercises MusicPlayerActivity, opened from the intent the main activity starts when the mini
 * player is tapped, and EqualizerActivity, opened from the main menu. Each test first starts
 * playback with the PlaybackTest helpers, then checks labels, artwork, controls, the share intent,
 * the add-to-playlist dialogs, the seek bar and the back key. The equalizer test installs the
 * PresetEqualizer shadow. That shadow records the Equalizer the screen builds and its audio
 * session, and answers preset queries with two fixed names.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Optional;

import unnamed.DataManager;
import unnamed.PlayerManager;
import unnamed.SettingManager;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        main = AppHost.start();
    }

    /**
     * Must be called after the click that launches the screen, since it builds the activity from
     * the intent the main activity queued last.
     */
    static MusicPlayerActivity open(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
    }

    private static String text(MusicPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A drawable inflated from a resource reports that resource id; -1 means the image view now
     * holds a drawable from elsewhere, which the test reads as the artwork having loaded.
     */
    private static boolean loaded(MusicPlayerActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() == -1;
    }

    @Test
    public void playerScreenShowsTheTrackAndControlsPlayback() throws Exception {
        List<Track> queue = PlaybackTest.playFirst(main);
        Track track = PlaybackTest.playing();
        main.findViewById(R.id.layout_listen_music).performClick();
        MusicPlayerActivity screen = open(main);
        assertEquals(track.getTitle(), screen.getSupportActionBar().getTitle().toString());
        assertEquals(track.getTitle(), text(screen, R.id.tv_current_song));
        assertEquals("by " + track.getArtist(), text(screen, R.id.tv_current_singer));
        assertEquals(screen.formatMillis(track.getDuration()), text(screen, R.id.tv_duration));
        assertEquals(PlaybackTest.icon(R.string.icon_pause), text(screen, R.id.btn_play));
        // Polls until both the cover and the blurred background have been replaced by loaded
        // images.
        AppHost.waitFor(() -> loaded(screen, R.id.img_track) && loaded(screen, R.id.img_bg));

        screen.findViewById(R.id.fb_play).performClick();
        AppHost.idle(100);
        assertEquals(PlaybackTest.icon(R.string.icon_play), text(screen, R.id.btn_play));
        assertEquals(queue.get(1), PlaybackTest.press(screen.findViewById(R.id.btn_next)));
        AppHost.idle(100);
        assertEquals(queue.get(1).getTitle(), text(screen, R.id.tv_current_song));
        assertEquals(PlaybackTest.icon(R.string.icon_pause), text(screen, R.id.btn_play));
        assertEquals(queue.get(0), PlaybackTest.press(screen.findViewById(R.id.btn_prev)));

        TextView shuffle = screen.findViewById(R.id.cb_shuffle);
        TextView repeat = screen.findViewById(R.id.cb_repeat);
        shuffle.performClick();
        repeat.performClick();
        // One click on each toggle turns both settings on, and both labels switch to the accent
        // colour.
        assertTrue(SettingManager.isShuffle(screen) && SettingManager.isRepeat(screen));
        int accent = screen.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, shuffle.getCurrentTextColor());
        assertEquals(accent, repeat.getCurrentTextColor());

        screen.findViewById(R.id.img_share).performClick();
        // The share action launches a chooser; the wrapped intent's text is the title, a newline,
        // then the track link.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(track.getTitle() + "\n" + track.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Picking the first entry of the playlist chooser is expected to open the name editor;
        // confirming "Mix" creates a playlist whose first track is the one playing.
        screen.findViewById(R.id.img_add_playlist).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.ed_name)).setText("Mix");
        editor.findViewById(android.R.id.button1).performClick();
        assertEquals(track.getId(), DataManager.getInstance().getPlaylists().get(0).getTracks().get(0).getId());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void seekSliderMovesThePlayer() throws Exception {
        // Sources report a 300 000 ms duration with no preparation delay, so playback starts at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
        PlaybackTest.playFirst(main);
        Track track = PlaybackTest.playing();
        main.findViewById(R.id.layout_listen_music).performClick();
        MusicPlayerActivity screen = open(main);
        View slider = screen.findViewById(R.id.seekBar1);
        // A down and up at half the slider's width (y = 1 keeps it inside the view) should seek to
        // half the track duration, checked within 1000 ms.
        float x = slider.getWidth() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        AppHost.idle(0);
        int position = PlayerManager.getInstance().getMediaPlayer().getCurrentPosition();
        assertEquals(track.getDuration() / 2, position, 1000);
        // After one more second the time label may show either the seek position or one second
        // later, depending on when its refresh ran, so both are accepted.
        AppHost.idle(1000);
        String time = text(screen, R.id.tv_current_time);
        assertTrue(time.equals(screen.formatMillis(position)) || time.equals(screen.formatMillis(position + 1000)));
    }

    /**
     * A shadow that keeps the last constructed Equalizer and its audio session in static fields,
     * so the test can inspect the instance the activity created.
     */
    @Implements(Equalizer.class)
    public static class PresetEqualizer extends ShadowEqualizer {
        static Equalizer created;
        static int session;
        @RealObject
        Equalizer real;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            created = real;
            session = audioSession;
            Shadow.invokeConstructor(Equalizer.class, real, from(int.class, priority), from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The request is read in native byte order with the parameter code at offset 0. Code 7
            // answers the short 2, which the spinner shows as two presets. Code 8 answers a
            // NUL-terminated name picked by the int at offset 4: "Flat" for 0, "Rock" otherwise.
            // Any other code falls back to the default shadow.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            if (p.getInt(0) == 7) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 2)));
            } else if (p.getInt(0) == 8) {
                return Optional.of(ByteBuffer.wrap((p.getInt(4) == 0 ? "Flat\0" : "Rock\0").getBytes()));
            }
            return super.getDefaultParameter(param);
        }
    }

    @Test
    @Config(shadows = PresetEqualizer.class)
    public void equalizerListsPresetsAndAppliesTheChosenOne() throws Exception {
        PlaybackTest.playFirst(main);
        PlaybackTest.playing();
        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        Spinner presets = screen.get().findViewById(R.id.spinner_preset);
        // Two presets come from the shadow's answers above; row 1 renders as "Rock".
        assertEquals(2, presets.getCount());
        TextView rock = presets.getAdapter().getDropDownView(1, null, presets).findViewById(R.id.tv_name);
        assertEquals("Rock", rock.getText().toString());
        // Choosing Rock must build the equalizer on the player's audio session, select preset 1
        // and enable it.
        rock.performClick();
        assertEquals(PlayerManager.getInstance().getMediaPlayer().getAudioSessionId(), PresetEqualizer.session);
        assertEquals(1, PresetEqualizer.created.getCurrentPreset());
        assertTrue(PresetEqualizer.created.getEnabled());
        assertEquals(1, presets.getSelectedItemPosition());

        // Destroying the screen must leave the equalizer enabled on preset 1, and a new screen
        // from the same intent must show row 1 selected again.
        screen.pause().stop().destroy();
        assertTrue(PresetEqualizer.created.getEnabled());
        assertEquals(1, PresetEqualizer.created.getCurrentPreset());
        presets = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get().findViewById(R.id.spinner_preset);
        assertEquals(1, presets.getSelectedItemPosition());
    }
}
