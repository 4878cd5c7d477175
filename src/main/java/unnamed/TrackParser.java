package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the answers of the online services: the track API's track lists and charts, and the
 * store's top-songs feed. Each method returns null when the answer cannot be read.
 */
public class TrackParser {
    /**
     * A JSON array of tracks.
     */
    public static ArrayList<Track> parseTracks(InputStream input) {
        try {
            JSONArray array = new JSONArray(read(input));
            ArrayList<Track> tracks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                tracks.add(parseTrack(array.getJSONObject(i)));
            }
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A chart: an object whose "collection" holds items with a "track".
     */
    public static ArrayList<Track> parseChartTracks(InputStream input) {
        try {
            JSONArray collection = new JSONObject(read(input)).getJSONArray("collection");
            ArrayList<Track> tracks = new ArrayList<>();
            for (int i = 0; i < collection.length(); i++) {
                JSONObject track = collection.getJSONObject(i).optJSONObject("track");
                if (track != null) {
                    tracks.add(parseTrack(track));
                }
            }
            return tracks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The store's top-songs feed: each entry becomes a playlist named after the song, with its
     * artist as author and its largest image.
     */
    public static ArrayList<Playlist> parseTopSongs(InputStream input) {
        try {
            JSONArray entries = new JSONObject(read(input)).getJSONObject("feed").getJSONArray("entry");
            ArrayList<Playlist> playlists = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                long id = entry.getJSONObject("id").getJSONObject("attributes").optLong("im:id", i);
                Playlist playlist = new Playlist(id, entry.getJSONObject("im:name").getString("label"));
                playlist.setAuthor(entry.getJSONObject("im:artist").getString("label"));
                JSONArray images = entry.optJSONArray("im:image");
                if (images != null && images.length() > 0) {
                    playlist.setImageUrl(images.getJSONObject(images.length() - 1).getString("label"));
                }
                playlists.add(playlist);
            }
            return playlists;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Track parseTrack(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        Track track = new Track(json.optLong("id"), json.optString("title"),
                user != null ? user.optString("username", null) : null, json.optLong("duration"));
        track.setArtworkPath(json.isNull("artwork_url") ? null : json.optString("artwork_url", null));
        track.setLink(json.optString("permalink_url", null));
        track.setStreamUrl(json.optString("stream_url", null));
        return track;
    }

    private static String read(InputStream input) {
        Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
