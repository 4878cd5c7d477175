package unnamed;

/**
 * Player events that the playback service broadcasts and DBFragmentActivity's receiver hands on
 * to the screen that registered.
 */
public interface PlayerListener {
    void onPlayStateChanged(boolean playing);

    /** A track started preparing. */
    void onTrackLoading();

    /** The track finished preparing. */
    void onTrackLoaded();

    /** The playing position, in milliseconds. */
    void onProgressChanged(int position);

    /** Shuffle or repeat changed. */
    void onPlayModeChanged();

    void onPlayError();

    void onPlaybackStopped();
}
