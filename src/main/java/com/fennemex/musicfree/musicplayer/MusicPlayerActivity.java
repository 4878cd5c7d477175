/*
 * This screen mirrors the shared PlayerManager. On creation it snapshots the playlist and current
 * track, wires the transport, seek, shuffle and repeat controls, and registers itself as a
 * PlayerListener. Playback callbacks then drive the play icon, progress slider, time labels, title
 * and loading spinner. User actions never touch the MediaPlayer directly: they go out as service
 * actions such as ".action.PLAY" and ".action.NEXT", or they are written to SettingManager. The
 * local playlist copy lets togglePlayback rebuild the queue if the manager no longer holds one.
 * Background art is handed to a BackgroundLoader, which onDestroy releases.
 */
package com.fennemex.musicfree.musicplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.fennemex.musicfree.musicplayer.fragment.FragmentPlayerListenMusic;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;
import com.fennemex.musicfree.musicplayer.view.SliderView;

import java.util.ArrayList;

import unnamed.Track;
import unnamed.SettingManager;
import unnamed.ActivityUtils;
import unnamed.StringUtils;
import unnamed.PlayerManager;
import unnamed.PlayerListener;

public class MusicPlayerActivity extends DBFragmentActivity implements View.OnClickListener, PlayerListener {

  public static final String TAG = MusicPlayerActivity.class.getSimpleName();

  /**
   * Id of the track last read from PlayerManager; togglePlayback looks it up in the cloned
   * playlist to pick the track to resume, and 0 stands for no track.
   */
  private long currentSongId;

  /**
   * Cover image settings: placeholder while loading, memory and disk caching, EXIF orientation
   * honoured; public, and set to null in onDestroy.
   */
  public DisplayImageOptions coverOptions;

  private DisplayImageOptions backgroundOptions;

  private FragmentPlayerListenMusic listenFragment;

  private CircularProgressBar loadingBar;

  private SliderView seekBar;

  private TextView currentTimeView;

  private TextView durationView;

  private MaterialIconView playButton;

  private MaterialIconView shuffleButton;

  private MaterialIconView repeatButton;

  private com.fennemex.musicfree.musicplayer.view.BackgroundLoader backgroundLoader;

  private RelativeLayout controlLayout;

  private LinearLayout contentLayout;

  /**
   * Control bar params captured in onCreate, so restoreControlLayout can undo the swap to
   * bottomParams made by alignControlLayoutBottom.
   */
  private RelativeLayout.LayoutParams originalParams;

  private RelativeLayout.LayoutParams bottomParams;

  public Track currentSong;

  /**
   * Private copy of the manager's playlist taken at creation; togglePlayback reinstalls it when
   * the manager's queue is empty or not ready.
   */
  private ArrayList<Track> playlist;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_player);
    setupViews();

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    ArrayList<Track> queue = PlayerManager.getInstance().getPlaylist();
 
    currentSong = PlayerManager.getInstance().getCurrentTrack();
    // With no queue or no current track there is nothing to show, so the screen leaves before any
    // listener is registered or any loader is built.
    if (queue == null || queue.size() == 0 || currentSong == null) {
      goBack();
      return;
    }

    // ArrayList.clone is shallow: the Track objects are shared, but later adds or removes on the
    // manager's list do not change this copy.
    playlist = (ArrayList<Track>) queue.clone();

    updateTitle();

    coverOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
        .resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

    backgroundOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg)
        .resetViewBeforeLoading(false)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

    loadingBar = (CircularProgressBar) findViewById(R.id.progressBar1);
    // The spinner starts visible; refreshPlaybackState and the isPreparing check below decide
    // whether it stays.
    loadingBar.setVisibility(View.VISIBLE);

    controlLayout = (RelativeLayout) findViewById(R.id.layout_control);
    contentLayout = (LinearLayout) findViewById(R.id.layout_content);

    playButton = (MaterialIconView) findViewById(R.id.btn_play);

    currentTimeView = (TextView) findViewById(R.id.tv_current_time);
    currentTimeView.setTypeface(typefaceLight);

    durationView = (TextView) findViewById(R.id.tv_duration);
    durationView.setTypeface(typefaceLight);

    findViewById(R.id.fb_play).setOnClickListener(this);
    findViewById(R.id.btn_next).setOnClickListener(this);
    findViewById(R.id.btn_prev).setOnClickListener(this);
    seekBar = (SliderView) findViewById(R.id.seekBar1);
    seekBar.setProcessColor(getResources().getColor(R.color.colorAccent));
    seekBar.setBackgroundColor(getResources().getColor(R.color.grey));
    seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {

      @Override
      public void onValueChanged(int val) {
        if (currentSong != null) {
          // The slider reports a percentage, which is scaled to the track's duration in the same
          // unit getDuration uses; for example val 25 with a duration of 200000 gives 25 * 200000
          // / 100 = 50000 passed to seekTo.
          int sec = (int) (val * currentSong.getDuration() / 100f);
          seekTo(sec);
        }
      }
    });

    shuffleButton = (MaterialIconView) findViewById(R.id.cb_shuffle);
    shuffleButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Flips the stored shuffle flag, then reads it back to colour the icon: accent when on,
        // white when off.
        boolean value = SettingManager.isShuffle(MusicPlayerActivity.this);
        SettingManager.setShuffle(MusicPlayerActivity.this, !value);
        shuffleButton.setTextColor(getResources().getColor(SettingManager.isShuffle(MusicPlayerActivity.this) ? R.color.colorAccent : R.color.white));
      }
    });
    // Sets the initial icon colour from the stored flag, so it is right before the first click.
    shuffleButton.setTextColor(getResources().getColor(SettingManager.isShuffle(this) ? R.color.colorAccent : R.color.white));

    repeatButton = (MaterialIconView) findViewById(R.id.cb_repeat);
    repeatButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        boolean value = SettingManager.isRepeat(MusicPlayerActivity.this);
        SettingManager.setRepeat(MusicPlayerActivity.this, !value);
        repeatButton.setTextColor(getResources().getColor(SettingManager.isRepeat(MusicPlayerActivity.this) ? R.color.colorAccent : R.color.white));
      }
    });
    // Same colour rule as shuffle, written with the condition negated: white when repeat is off,
    // accent when on.
    repeatButton.setTextColor(getResources().getColor(!SettingManager.isRepeat(this) ? R.color.white : R.color.colorAccent));

    // From here on, player callbacks update this screen, so every view they touch must already be
    // bound above.
    registerPlayerListener(this);

    refreshPlaybackState();
    listenFragment = (FragmentPlayerListenMusic) getSupportFragmentManager().findFragmentById(R.id.fragment_listen_music);

    // Captured before any alignment swap, so these are the layout file's own params.
    originalParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
    bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    ImageView imgBg = (ImageView) findViewById(R.id.img_bg);
    RelativeLayout bgView = (RelativeLayout) findViewById(R.id.layout_bg);
    backgroundLoader = new com.fennemex.musicfree.musicplayer.view.BackgroundLoader(this, bgView, imgBg, backgroundOptions);
    loadCoverImage();
    // The current track is read again because it may have changed during setup; the spinner then
    // follows the manager's isPreparing flag, overriding the guess made in refreshPlaybackState.
    currentSong = PlayerManager.getInstance().getCurrentTrack();
    currentSongId = currentSong != null ? currentSong.getId() : 0;
    setLoadingState(PlayerManager.getInstance().isPreparing());
    SettingManager.setAppRunning(this, true);

    loadAds();
  }

  private void setupViews() {
    setupToolbar();
    flattenToolbar();
    setToolbarColor(0);
  }

  private void updateTitle() {
    if (currentSong != null) {
      getSupportActionBar().setTitle(currentSong.getTitle());
    }
  }

  @Override
  public void restoreControlLayout() {
    controlLayout.setLayoutParams(originalParams);
  }

  @Override
  public void alignControlLayoutBottom() {
    controlLayout.setLayoutParams(bottomParams);
  }

  /**
   * Infers the player state from the audio session id. A nonzero id means the player is set up, so
   * the play/pause icon can follow isPlaying. An exception from getAudioSessionId is logged and
   * treated like 0.
   */
  private void refreshPlaybackState() {
    int audioSessionId = 0;
    MediaPlayer mediaPlayer = PlayerManager.getInstance().getMediaPlayer();

    if (mediaPlayer != null) {
      try {
        audioSessionId = mediaPlayer.getAudioSessionId();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (audioSessionId != 0) {
      playButton.setText(Html.fromHtml(getString(mediaPlayer != null && mediaPlayer.isPlaying() ? R.string.icon_pause : R.string.icon_play)));
    }

    // No audio session yet means the player is still preparing
    setLoadingState(audioSessionId == 0 ? true : false);
    // The duration label is filled even while loading, from the track's own metadata.
    durationView.setText(formatMillis(currentSong.getDuration()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_listen, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {

      case android.R.id.home:
        goBack();

        break;
      case R.id.action_sleep_mode:
        showSleepTimer();

        break;
      case R.id.action_equalizer:
        openEqualizer();
    }

    // Every case, handled or not, still falls through to the superclass.
    return super.onOptionsItemSelected(item);
  }

  /**
   * If the main screen is not open, MainActivity is started with a slide-right animation;
   * otherwise finishing this activity is enough to reveal it.
   */
  private void goBack() {
    if (!dataManager.isMainScreenOpened()) {
      ActivityUtils.startActivityWithAnimation(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, new Intent(this, MainActivity.class));
    } else {
      finish();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean result = false;

    // The hardware back key takes the same path as the toolbar home button and is reported as
    // consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.fb_play:
        togglePlayback();

        break;

      case R.id.btn_next:
        sendServiceAction(".action.NEXT");

        break;

      case R.id.btn_prev:
        sendServiceAction(".action.PREVIOUS");

        break;
    }
  }

  /**
   * Toggles playback only when the manager holds a non-empty queue and a ready player. Otherwise
   * it reinstalls a clone of the local playlist and plays the track matching currentSongId, or the
   * first track if none matches. Example: the local list is [A id 5, B id 9] and currentSongId is
   * 9, so B becomes current and PLAY is sent; with currentSongId 0, A is played.
   */
  public void togglePlayback() {
    ArrayList<Track> queue = PlayerManager.getInstance().getPlaylist();
    int size = queue != null ? queue.size() : 0;

    if (size > 0 && PlayerManager.getInstance().isPlayerReady()) {
      sendServiceAction(".action.TOGGLE_PLAYBACK");
    } else if (playlist != null && playlist.size() > 0) {
      // A fresh clone is passed so the manager and this screen never share one list instance.
      PlayerManager.getInstance().setPlaylist((ArrayList<Track>) playlist.clone());
      for (Track item : playlist) {
        if (item.getId() == currentSongId) {
          PlayerManager.getInstance().setCurrentTrack(item);
          sendServiceAction(".action.PLAY");
          return;
        }
      }

      PlayerManager.getInstance().setCurrentTrack(playlist.get(0));
      sendServiceAction(".action.PLAY");
    }
  }

  @Override
  public void onPlayStateChanged(boolean isPlaying) {
    playButton.setText(Html.fromHtml(getString(isPlaying ? R.string.icon_pause : R.string.icon_play)));
    // The current track is re-read on each state change, because next and previous switch tracks
    // without telling this screen directly.
    currentSong = PlayerManager.getInstance().getCurrentTrack();

    if (currentSong != null) {
      currentSongId = currentSong.getId();
      durationView.setText(formatMillis(currentSong.getDuration()));
    }

    updateTitle();
  }

  /**
   * The listen fragment may be absent from the layout; the cover is reloaded either way.
   */
  private void refreshPlayer() {
    if (listenFragment != null) {
      listenFragment.updateCurrentSong();
    }

    loadCoverImage();
  }

  /**
   * Picks the background image for the current track. Remote tracks use their image path; local
   * tracks use their image Uri. A missing value falls back to R.drawable.bg, and with no current
   * track nothing is loaded.
   */
  private void loadCoverImage() {
    Track song = PlayerManager.getInstance().getCurrentTrack();
    if (song != null) {
      if (!song.isLocal()) {
        String url = song.getArtworkPath();

        if (!StringUtils.isEmpty(url)) {
          if (!url.startsWith("http")) {
            url = "file://" + url;
          }

          backgroundLoader.loadUrl(url);
        } else {
          backgroundLoader.loadResource(R.drawable.bg, false);
        }
      } else {
        Uri uri = song.getArtworkUri();

        if (uri != null) {
          String url = uri.toString();
          backgroundLoader.loadUrl(url);
        } else {
          backgroundLoader.loadResource(R.drawable.bg, false);
        }
      }
    }
  }

  @Override
  public void onPlayError() {
    showToast(R.string.info_play_song_error);
    // Hides the spinner so the controls become usable again after the failure.
    setLoadingState(false);
  }

  /**
   * Returns every playback view to its zero state: play icon, empty slider and 0 for both time
   * labels.
   */
  @Override
  public void onPlaybackStopped() {
    playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
    seekBar.setValue(0);
    currentTimeView.setText(formatMillis(0));
    durationView.setText(formatMillis(0));
  }

  @Override
  public void onProgressChanged(final int currentDuration) {
    // Zero progress is ignored, so the slider is not reset at track start; for example 30000 of
    // 120000 sets the slider to 25.
    if (currentDuration > 0 && currentSong != null) {
      currentTimeView.setText(formatMillis(currentDuration));
      int val = (int) ((float) currentDuration / currentSong.getDuration() * 100);
      seekBar.setValue(val);
    }
  }

  /**
   * Converts milliseconds to whole seconds before formatting, so 125999 becomes 125.
   */
  public String formatMillis(long millis) {
    return formatTime(millis / 1000);
  }

  @Override
  public void onTrackLoading() {
    setLoadingState(true);
    refreshPlayer();
  }

  @Override
  public void onTrackLoaded() {
    setLoadingState(false);
  }

  /**
   * INVISIBLE keeps the content's space in the layout while loading, and GONE removes the spinner
   * entirely once loading is done.
   */
  private void setLoadingState(final boolean state) {
    contentLayout.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
    loadingBar.setVisibility(state ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The loader is released and the playlist copy emptied, so nothing keeps image work or track
    // lists alive after the screen closes.
    coverOptions = null;

    if (backgroundLoader != null) {
      backgroundLoader.release();
      backgroundLoader = null;
    }

    if (playlist != null) {
      playlist.clear();
      playlist = null;
    }
  }

  @Override
  public void onPlayModeChanged() {
    // Re-syncs both icons when the play mode is changed outside this screen, using the same colour
    // rules as the click handlers.
    shuffleButton.setTextColor(getResources().getColor(SettingManager.isShuffle(this) ? R.color.colorAccent : R.color.white));
    repeatButton.setTextColor(getResources().getColor(!SettingManager.isRepeat(this) ? R.color.white : R.color.colorAccent));
  }

  @Override
  public void onDownloadEvent(long id, int action, String path) {
    super.onDownloadEvent(id, action, path);

    if (action == 82) {
      if (!dataManager.isMainScreenOpened()) {
        attachLocalFiles(id);
      }
    } else if (action == 83) {
      if (!dataManager.isMainScreenOpened()) {
        dataManager.removeDownload(id);
      }
    } else if (action == 84) {
      sendBroadcastAction(".action.ACTION_UPDATE_WHEN_DOWNLOAD");
    }
  }
}
