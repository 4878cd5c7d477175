package unnamed;

import android.net.Uri;

import com.google.android.gms.ads.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track: either online (from the track API, played from its stream) or local (from the device's
 * media store or downloaded, played from its file). Durations are in milliseconds.
 */
public class Track {
    private long id;
    private String title;
    private String artist;
    private long duration;
    private String artworkPath;
    private Uri artworkUri;
    private String path;
    private String link;
    private String streamUrl;
    private boolean local;

    public Track(long id, String title, String artist, long duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The artwork: a URL for an online track, or a file path once it is downloaded.
     */
    public String getArtworkPath() {
        return artworkPath;
    }

    public void setArtworkPath(String artworkPath) {
        this.artworkPath = artworkPath;
    }

    /**
     * The album art of a local track.
     */
    public Uri getArtworkUri() {
        return artworkUri;
    }

    public void setArtworkUri(Uri artworkUri) {
        this.artworkUri = artworkUri;
    }

    /**
     * The audio file, for a local or downloaded track; null for an online one.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The track's web page, used when it is shared.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The audio stream that a download fetches.
     */
    public String getDownloadLink() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * True for a track of the device's media store.
     */
    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isNativeAd() {
        return false;
    }

    public AdRequest getAdRequest() {
        return null;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("artist", artist)
                .put("duration", duration).put("artwork", artworkPath).put("link", link)
                .put("stream", streamUrl).put("path", path).put("local", local)
                .put("artworkUri", artworkUri != null ? artworkUri.toString() : null);
    }

    public static Track fromJson(JSONObject json) {
        Track track = new Track(json.optLong("id"), json.optString("title", null),
                json.optString("artist", null), json.optLong("duration"));
        track.artworkPath = json.optString("artwork", null);
        track.link = json.optString("link", null);
        track.streamUrl = json.optString("stream", null);
        track.path = json.optString("path", null);
        track.local = json.optBoolean("local");
        String uri = json.optString("artworkUri", null);
        track.artworkUri = uri != null ? Uri.parse(uri) : null;
        return track;
    }
}
