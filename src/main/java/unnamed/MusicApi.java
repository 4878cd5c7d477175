/*
 * Builds request URLs for a SoundCloud track API and the iTunes top-songs RSS feed, opens them
 * through NetworkUtils and hands each response stream to TrackParser to get Playlist or Track
 * lists. Every method is static and no mutable state is shared. Stream-URL lookups first call
 * resolveRedirect, which makes one request without following redirects. The list methods return
 * null when no stream could be opened.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class MusicApi implements ItemSizes {

    /**
     * Tag passed to Logger.debug when the request URLs below are logged.
     */
    public static final String logTag = MusicApi.class.getSimpleName();

    public static String getTrackStreamUrl(long trackId) {
        String streamUrl = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s",
                String.valueOf(trackId), "YOUR_CLIENT_ID");
        String redirectUrl = resolveRedirect(streamUrl);
        return StringUtils.isEmpty(redirectUrl) ? streamUrl : redirectUrl;
    }

    /**
     * Returns null for empty input, for any status other than 302, 301 or 303, and when opening or
     * reading the connection throws. Otherwise it returns the raw Location header, which is null
     * if the response lacks one.
     */
    public static String resolveRedirect(String link) {
        if (StringUtils.isEmpty(link)) {
            return null;
        }
        String location = null;
        HttpURLConnection con = null;

        try {
            con = (HttpURLConnection) new URL(NetworkUtils.route(link)).openConnection();
            // Redirect following is off so the 3xx status and its Location header stay readable
            // instead of being replaced by the final response.
            con.setInstanceFollowRedirects(false);
            con.setReadTimeout(5000);
            int responseCode = con.getResponseCode();
            boolean success = responseCode == HttpURLConnection.HTTP_OK;
            boolean needToRedirect
                    = !success &&
                    (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER);
            if (needToRedirect) {
                location = con.getHeaderField("Location");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on every path, including after a
            // caught exception.
            if (con != null) {
                con.disconnect();
            }
        }
        return location;
    }

    //这里是为了获取最新的排行榜歌曲的
    public static ArrayList<Playlist> getTopSongs(int limit) {
        String url = String.format("https://itunes.apple.com/%1$s/rss/topsongs/limit=%2$s/json", "us",
                String.valueOf(limit));
        InputStream ips = NetworkUtils.openStream(url);
        ArrayList<Playlist> playlists = null;
        if (ips != null) {
            playlists = TrackParser.parseTopSongs(ips);
        }
        return playlists;
    }
    //按流派获取歌曲列表
    public static ArrayList<Track> getTracksByGenre(String genre, int offset, int limit) {
        // Genre and paging go in as query parameters. For "rock", offset 20 and limit 10 the tail
        // reads "&genres=rock&offset=20&limit=10".
        String urlRequest =
                "http://api.soundcloud.com/tracks.json"
                        + String.format("?client_id=%1$s", "YOUR_CLIENT_ID")
                        + String.format("&genres=%1$s", genre)
                        + String.format(
                        "&offset=%1$s&limit=%2$s",
                        String.valueOf(offset),
                        String.valueOf(limit));

        Logger.debug(logTag, "==============>getListTrackObjectsByGenre="
                + urlRequest);
        InputStream ips = NetworkUtils.openStream(urlRequest);
        ArrayList<Track> tracks = null;
        if (ips != null) {
            tracks = TrackParser
                    .parseTracks(ips);
        }
        return tracks;
    }

    public static ArrayList<Track> searchTracks(String query, int offset, int limit) {
        // Uses the same endpoint and parser as getTracksByGenre, but filters by the q parameter
        // instead of genres.
        String urlRequest =
                "http://api.soundcloud.com/tracks.json"
                        + String.format("?client_id=%1$s", "YOUR_CLIENT_ID")
                        + String.format("&q=%1$s", query)
                        + String.format(
                        "&offset=%1$s&limit=%2$s",
                        String.valueOf(offset),
                        String.valueOf(limit));

        Logger.debug(logTag, "==============>getListTrackObjectsByQuery="
                + urlRequest);
        InputStream ips = NetworkUtils.openStream(urlRequest);
        ArrayList<Track> trackList = null;
        if (ips != null) {
            trackList = TrackParser.parseTracks(ips);
        }
        return trackList;
    }

    public static String getPlayableMp3Url(long trackId) {
        String streamUrl = String.format("http://api.soundcloud.com/tracks/%1$s/stream?client_id=%2$s",
                String.valueOf(trackId), "YOUR_CLIENT_ID");
        // A redirect target wins. Without one, the body of the stream URL is fetched and read as
        // JSON.
        String redirectedLink = resolveRedirect(streamUrl);
        String link = streamUrl;
        if (!StringUtils.isEmpty(redirectedLink)) {
            link = redirectedLink;
        } else {
            String result = NetworkUtils.fetchString(streamUrl);
            if (!StringUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    // If parsing fails or the key is absent, the exception is caught before
                    // assignment, so link keeps streamUrl.
                    link = object.getString("http_mp3_128_url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An empty body yields null, unlike getTrackStreamUrl, which falls back to the
                // stream URL.
                link = null;
            }
        }
        return link;
    }

    //获取流派内的热门歌曲
    public static ArrayList<Track> getTopTracksInGenre(String genre, int offset, int limit) {
        // Charts of kind "top"; offset and limit pass through unchanged.
        return getChartTracks(genre, "top", offset, limit);
    }

    public static ArrayList<Track> getChartTracks(String genre, String kind, int offset, int limit) {
        String urlRequest =
                "https://api-v2.soundcloud.com/charts?"
                        + String.format("&kind=%1$s", kind)
                        + String.format("&client_id=%1$s", "YOUR_CLIENT_ID")
                        + String.format("&genre=soundcloud:genres:%1$s", genre)
                        + String.format(
                        "&offset=%1$s&limit=%2$s",
                        String.valueOf(offset),
                        String.valueOf(limit)) + "&linked_partitioning=1";
        Logger.debug(logTag, "==============>getListHotTrackObjectsInGenre="
                + urlRequest);
        InputStream ips = NetworkUtils.openStream(urlRequest);
        ArrayList<Track> hotTracks = null;
        if (ips != null) {
            hotTracks = TrackParser
                    .parseChartTracks(ips);
        }
        return hotTracks;
    }


}
