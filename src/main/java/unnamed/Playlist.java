package unnamed;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

/**
 * A playlist: one of the user's, or a top song of the store's feed (with author and image), whose
 * tracks are then searched online.
 */
public class Playlist {
    private long id;
    private String name;
    private String author;
    private String imageUrl;
    private ArrayList<Track> tracks;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }

    public boolean isNativeAd() {
        return false;
    }

    public AdRequest getAdRequest() {
        return null;
    }
}
