/*
 * Checks TrackParser and SuggestionParser against responses from a local ApiServer, started once
 * for the whole class and stopped after it. Each test fetches a path from that server as a raw
 * stream and passes it straight to a parser. It then compares ids, names and URL endings field by
 * field.
 */
package unnamed;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Appends the path, query included, to the server's base URL and returns the open stream
     * unread, leaving reading it to the parser.
     */
    private static InputStream get(String path) throws Exception {
        return new URL(server.getBaseUrl() + path).openStream();
    }

    @Test
    public void readsTracksAndCharts() throws Exception {
        ArrayList<Track> tracks = TrackParser.parseTracks(get("/tracks.json?q=salt"));
        assertEquals(1, tracks.size());
        Track track = tracks.get(0);
        assertEquals(1004, track.getId());
        assertEquals("Salt & Honey", track.getTitle());
        assertEquals("Ivy Calder", track.getArtist());
        assertEquals(195000, track.getDuration());
        // Only the endings of the URLs are checked, so the assertions do not depend on the host
        // part.
        assertTrue(track.getArtworkPath().endsWith("/artwork/1004-large.jpg"));
        assertTrue(track.getLink().endsWith("/tracks/1004"));
        assertTrue(track.getDownloadLink().endsWith("/tracks/1004/stream"));

        ArrayList<Track> chart = TrackParser.parseChartTracks(get("/charts?genre=soundcloud:genres:all-music&limit=3"));
        // The chart parser must keep the order the response lists the tracks in.
        assertEquals(Arrays.asList(1002L, 1008L, 1011L),
                Arrays.asList(chart.get(0).getId(), chart.get(1).getId(), chart.get(2).getId()));
        // An empty JSON object yields null rather than an empty list, so callers of parseTracks
        // need a null check.
        assertNull(TrackParser.parseTracks(new ByteArrayInputStream("{}".getBytes())));
    }

    @Test
    public void readsTopSongsAndSuggestions() throws Exception {
        // Top songs come back as Playlist objects, each carrying an id, name, author and image
        // URL.
        ArrayList<Playlist> playlists = TrackParser.parseTopSongs(get("/us/rss/topsongs/limit=2/json"));
        assertEquals(2, playlists.size());
        Playlist first = playlists.get(0);
        assertEquals(1002, first.getId());
        assertEquals("Summer in Reverse", first.getName());
        assertEquals("The Velvet Coast", first.getAuthor());
        assertTrue(first.getImageUrl().endsWith("/artwork/1002-170.jpg"));

        // The query "salt" must give the single lower-case suggestion "salt & honey".
        assertEquals(Arrays.asList("salt & honey"), SuggestionParser.parse(get("/complete/search?q=salt")));
    }
}
