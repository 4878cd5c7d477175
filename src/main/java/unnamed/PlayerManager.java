package unnamed;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The app's one player: the MediaPlayer, the queue, the current track and whether the player is
 * preparing or prepared. The playback service drives it; the screens read it.
 */
public class PlayerManager {
    private static PlayerManager instance;

    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private Equalizer equalizer;
    private int equalizerSession;
    private ArrayList<Track> playlist;
    private Track currentTrack;
    private boolean preparing;
    private boolean playerReady;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public ArrayList<Track> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<Track> playlist) {
        this.playlist = playlist;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(Track track) {
        currentTrack = track;
    }

    /**
     * The current track's id, or -1 when there is none.
     */
    public long getCurrentId() {
        return currentTrack != null ? currentTrack.getId() : -1;
    }

    /**
     * Makes the track current; true when it can be played: it has an audio file, or it is an
     * online track with an id.
     */
    public boolean play(Track track) {
        currentTrack = track;
        return track != null && (getFilePath(track) != null || !track.isLocal() && track.getId() > 0);
    }

    /**
     * The existing audio file of a local or downloaded track, or null to stream it.
     */
    public String getFilePath(Track track) {
        String path = track.getPath();
        if (path == null && !track.isLocal() && DataManager.getInstance().hasLocalFile(track)) {
            Track saved = DataManager.getInstance().findTrack(track.getId());
            path = saved != null ? saved.getPath() : null;
        }
        return path != null && new File(path).exists() ? path : null;
    }

    /**
     * The track after (forward) or before the current one, wrapping at both ends; with shuffle a
     * random other track. The first track when the current one is not queued, null for no queue.
     */
    public Track getSiblingTrack(boolean forward, boolean shuffle) {
        int size = playlist != null ? playlist.size() : 0;
        int index = -1;
        for (int i = 0; i < size && index < 0; i++) {
            if (playlist.get(i).getId() == getCurrentId()) {
                index = i;
            }
        }
        if (size == 0) {
            return null;
        } else if (index < 0) {
            return playlist.get(0);
        } else if (shuffle && size > 1) {
            int pick = random.nextInt(size - 1);
            return playlist.get(pick >= index ? pick + 1 : pick);
        }
        return playlist.get((index + (forward ? 1 : size - 1)) % size);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && playerReady && mediaPlayer.isPlaying();
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    /**
     * True once the current track is prepared, until the player is reset or fails.
     */
    public boolean isPlayerReady() {
        return playerReady;
    }

    public void setPlayerReady(boolean playerReady) {
        this.playerReady = playerReady;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Creates the MediaPlayer when there is none.
     */
    public void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * The equalizer on the player's audio session, kept beyond the equalizer screen; a new one
     * replaces it when there is none yet or the session is another one.
     */
    public Equalizer getEqualizer() {
        initPlayer();
        int session = mediaPlayer.getAudioSessionId();
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, session);
            equalizerSession = session;
        }
        return equalizer;
    }

    /**
     * Releases the MediaPlayer and clears the preparing and ready state; the queue and the current
     * track stay.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        preparing = false;
        playerReady = false;
    }
}
