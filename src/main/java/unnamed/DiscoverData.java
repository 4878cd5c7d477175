/*
 * Holds the two lists the Discover page shows; they are set separately and dropped together by
 * clear, after which both getters return null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * What the Discover page shows: the chart tracks and the top playlists.
 */
public class DiscoverData {
    private ArrayList<Track> tracks;
    private ArrayList<Playlist> playlists;

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
    }

    public void clear() {
        tracks = null;
        playlists = null;
    }
}
