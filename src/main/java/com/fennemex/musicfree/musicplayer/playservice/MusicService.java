/*
 * Runs playback as a started service. Each intent action, all under one prefix, drives
 * PlayerManager's MediaPlayer, and each state change is sent as a broadcast carrying the full
 * event name in an "action" extra. Requests to play go through playCurrent, which resets the
 * player and prepares either a file path at once or a stream URL fetched on the network executor,
 * then posted back to the main thread. The counter request ties each asynchronous prepare to the
 * call that started it, so a skip or stop during a fetch drops the stale result.
 */
package com.fennemex.musicfree.musicplayer.playservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.AppExecutors;
import unnamed.AppSettings;
import unnamed.MusicApi;
import unnamed.PlayerManager;
import unnamed.SettingManager;
import unnamed.Track;

/**
 * Plays PlayerManager's current track on the actions the screens send, and reports the player's
 * state back with "super.android.xmusic.stream.action.ACTION_BROADCAST_PLAYER" broadcasts. Also
 * runs the sleep timer.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Every action this service accepts or broadcasts starts with this string.
     */
    private static final String PREFIX = "super.android.xmusic.stream";

    private final PlayerManager player = PlayerManager.getInstance();
    /**
     * Main-looper handler: runs the progress loop, the sleep timer and the prepare step posted
     * back from the network thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts playback requests, so the result of an older one is dropped. */
    private int request;
    /** Id of the track the player was last given. */
    private long preparedId = -1;
    /**
     * True while a sleep countdown is posted, so starting or resuming playback does not restart a
     * running countdown.
     */
    private boolean sleepArmed;

    /**
     * Broadcasts the position in ms each second; once the player is not playing it stops
     * rescheduling itself.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                sendBroadcast(playerIntent(".action.UPDATE_POS")
                        .putExtra("value", player.getMediaPlayer().getCurrentPosition()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case PREFIX + ".action.PLAY":
                // Resumes without reloading only if the ready player still holds the current
                // track; otherwise that track is prepared afresh.
                if (player.isPlayerReady() && player.getCurrentId() == preparedId) {
                    player.getMediaPlayer().start();
                    onPlaybackStarted();
                } else {
                    playCurrent();
                }
                break;
            case PREFIX + ".action.NEXT":
                // Next follows the shuffle setting; previous never shuffles.
                skip(true, SettingManager.isShuffle(this));
                break;
            case PREFIX + ".action.PREVIOUS":
                skip(false, false);
                break;
            case PREFIX + ".action.TOGGLE_PLAYBACK":
                if (player.isPlaying()) {
                    player.getMediaPlayer().pause();
                    handler.removeCallbacks(progressTask);
                    broadcast(".action.PAUSE");
                } else if (player.isPlayerReady()) {
                    player.getMediaPlayer().start();
                    onPlaybackStarted();
                } else if (!player.isPreparing()) {
                    playCurrent();
                }
                break;
            case PREFIX + ".action.STOP":
                stopPlayback();
                break;
            case PREFIX + ".action.ACTION_SEEK":
                // Seeks before the player is ready are ignored; the target in ms is the "value"
                // extra, 0 if absent.
                if (player.isPlayerReady()) {
                    player.getMediaPlayer().seekTo(intent.getIntExtra("value", 0));
                }
                break;
            case PREFIX + ".action.ACTION_UPDATE_SLEEP_MODE":
                armSleepTimer();
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * Moves to the next or previous track of the queue and plays it.
     */
    private void skip(boolean forward, boolean shuffle) {
        // With no sibling track the current one stays and is played again.
        Track track = player.getSiblingTrack(forward, shuffle);
        if (track != null) {
            player.setCurrentTrack(track);
        }
        playCurrent();
    }

    /**
     * Prepares the current track from its file, or from its stream URL resolved on the network
     * executor.
     */
    private void playCurrent() {
        final Track track = player.getCurrentTrack();
        // Raised before the null check, so even a request with no track voids any earlier pending
        // prepare.
        final int token = ++request;
        if (track == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        player.initPlayer();
        MediaPlayer mediaPlayer = player.getMediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // These flags are what TOGGLE_PLAYBACK and ACTION_SEEK check, so they are set before any
        // asynchronous work.
        player.setPlayerReady(false);
        player.setPreparing(true);
        // Lets a later PLAY tell whether the prepared player still matches the current track.
        preparedId = track.getId();
        broadcast(".action.LOADING");
        String path = player.getFilePath(track);
        // A local track goes straight to prepare even with a null path, which prepare reports as
        // an error.
        if (path != null || track.isLocal()) {
            prepare(token, path);
            return;
        }
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = MusicApi.getTrackStreamUrl(track.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed lookup leaves source null, and prepare then broadcasts an error on the
                // main thread.
                final String source = url;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prepare(token, source);
                    }
                });
            }
        });
    }

    private void prepare(int token, String source) {
        // A mismatch means a newer request, a stop or onDestroy came since: token 4 is dropped
        // once NEXT has raised request to 5.
        if (token != request) {
            return;
        } else if (source == null) {
            fail();
            return;
        }
        try {
            MediaPlayer mediaPlayer = player.getMediaPlayer();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        player.setPreparing(false);
        player.setPlayerReady(true);
        broadcast(".action.DIMISS_LOADING");
        onPlaybackStarted();
    }

    /**
     * Restarts the progress loop from scratch so only one loop runs, and arms the sleep timer only
     * when none is pending.
     */
    private void onPlaybackStarted() {
        broadcast(".action.PLAY");
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (!sleepArmed) {
            armSleepTimer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // At the end of a track, repeat replays it; otherwise playback advances as NEXT does.
        if (SettingManager.isRepeat(this)) {
            playCurrent();
        } else {
            skip(true, SettingManager.isShuffle(this));
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and skip ahead.
        return true;
    }

    private void fail() {
        player.setPreparing(false);
        player.setPlayerReady(false);
        handler.removeCallbacks(progressTask);
        broadcast(".action.ERROR");
    }

    /**
     * Arms the sleep timer from the setting, or disarms it when the setting is 0.
     */
    private void armSleepTimer() {
        handler.removeCallbacks(sleepTask);
        int minutes = AppSettings.getSleepTime(this);
        sleepArmed = minutes > 0;
        if (sleepArmed) {
            // 30 minutes gives 1,800,000 ms; the long literal keeps the product from overflowing
            // int.
            handler.postDelayed(sleepTask, minutes * 60000L);
        }
    }

    private void stopPlayback() {
        // Voids any pending prepare; clearing every handler callback stops both the progress loop
        // and the sleep timer.
        request++;
        handler.removeCallbacksAndMessages(null);
        sleepArmed = false;
        if (player.isPlayerReady()) {
            player.getMediaPlayer().stop();
        }
        player.reset();
        broadcast(".action.STOP");
        stopSelf();
    }

    private Intent playerIntent(String action) {
        // The broadcast action is fixed; the event travels in the "action" extra, such as PREFIX +
        // ".action.PLAY".
        return new Intent(PREFIX + ".action.ACTION_BROADCAST_PLAYER").putExtra("action", PREFIX + action);
    }

    private void broadcast(String action) {
        sendBroadcast(playerIntent(action));
    }

    @Override
    public void onDestroy() {
        // Raising request drops a stream URL that arrives after the service is gone.
        request++;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
