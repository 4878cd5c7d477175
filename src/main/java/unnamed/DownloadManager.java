/*
 * Downloads tracks queued through DataManager on three background threads. addDownload finds the
 * track by its link, download saves the audio and then the artwork, and each step is reported by a
 * broadcast keyed by the track id. fetch streams one URL into one file and removes the file if the
 * copy does not finish. open routes the URL through NetworkUtils.route and follows redirects by
 * hand.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.fennemex.musicfree.musicplayer.download.error.DownloadException;
import com.fennemex.musicfree.musicplayer.download.error.FileAlreadyExistException;
import com.fennemex.musicfree.musicplayer.download.error.NoMemoryException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads tracks into the download folder in the background and reports each one with the
 * broadcast "super.android.xmusic.stream.action.DOWNLOAD": type 84 progress, 82 done, 83 failed
 * (with the reason in "bonus_data").
 */
public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager instance;

    private final Context context;
    /**
     * Three threads, the same number as DataManager's limit on tracks downloading at once.
     */
    private final Executor executor = Executors.newFixedThreadPool(3);

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity alive.
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Downloads the track registered by DataManager.startDownload under this stream link.
     */
    public void addDownload(final String link) {
        // Only a track registered by DataManager.startDownload with this download link is found;
        // any other link starts nothing and sends no broadcast.
        final Track track = DataManager.getInstance().getDownloadingTrack(link);
        if (track == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(link, track);
            }
        });
    }

    /**
     * Saves the audio as "<title>.mp3" and the artwork as images/<id>.jpg, then broadcasts the
     * result.
     */
    private void download(String link, Track track) {
        File dir = DataManager.getInstance().getDownloadDir();
        try {
            File file = new File(dir, track.getTitle() + ".mp3");
            // An existing file of the same title fails the download, so a second track with that
            // title cannot overwrite the first.
            if (file.exists()) {
                throw new FileAlreadyExistException("File already exists: " + file.getName());
            }
            send(track.getId(), 84, null);
            fetch(link, file, track.getId());
            String artwork = track.getArtworkPath();
            File image = new File(new File(dir, "images"), track.getId() + ".jpg");
            // Artwork is fetched only when it is an http or https URL and not yet saved. Id -1
            // keeps its progress out of the broadcasts, and a failure is only logged.
            if (artwork != null && artwork.startsWith("http") && !image.exists()) {
                try {
                    fetch(artwork, image, -1);
                } catch (DownloadException e) {
                    Logger.debug(TAG, "Artwork not saved: " + e.getMessage());
                }
            }
            send(track.getId(), 82, null);
        } catch (DownloadException e) {
            Logger.debug(TAG, "Download failed: " + e.getMessage());
            send(track.getId(), 83, e.getMessage());
        }
    }

    /**
     * Writes the body of url into file, broadcasting progress for id (unless -1) at most every
     * 10%; a partial file is deleted on failure.
     */
    private void fetch(String url, File file, long id) throws DownloadException {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        boolean done = false;
        try {
            connection = open(url);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadException("HTTP error " + code);
            }
            // getContentLength returns -1 when the server sends no length, and then both the
            // free-space check and the progress broadcasts are skipped.
            long length = connection.getContentLength();
            File dir = file.getParentFile();
            dir.mkdirs();
            if (length > 0 && dir.getUsableSpace() < length) {
                throw new NoMemoryException("Not enough free space");
            }
            input = connection.getInputStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            long step = 0;
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
                total += count;
                // Integer division gives the tenth reached: with length 1000, total 150 gives step
                // 1 and one broadcast, and the next is sent at total 200.
                if (id != -1 && length > 0 && total * 10 / length > step) {
                    step = total * 10 / length;
                    send(id, 84, null);
                }
            }
            output.close();
            done = true;
        } catch (IOException e) {
            throw new DownloadException(e.toString());
        } finally {
            close(input);
            close(output);
            if (connection != null) {
                connection.disconnect();
            }
            // The file is deleted only if this call opened it for writing.
            if (!done && output != null) {
                file.delete();
            }
        }
    }

    /**
     * Opens a GET request through NetworkUtils.route, following redirects (also between http
     * and https).
     */
    private HttpURLConnection open(String url) throws IOException {
        URL target = new URL(NetworkUtils.route(url));
        for (int i = 0; ; i++) {
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Returns on any non-3xx status, on a redirect with no Location, or after five
            // redirects; in that last case fetch sees the 3xx code and fails with an HTTP error.
            if (code / 100 != 3 || location == null || i == 5) {
                return connection;
            }
            connection.disconnect();
            // Location may be relative, so it is resolved against the current URL before being
            // routed again.
            target = new URL(NetworkUtils.route(new URL(target, location).toString()));
        }
    }

    private void send(long id, int type, String reason) {
        Intent intent = new Intent("super.android.xmusic.stream.action.DOWNLOAD");
        intent.putExtra("KEY_SONG_ID", id);
        intent.putExtra("type", type);
        if (reason != null) {
            intent.putExtra("bonus_data", reason);
        }
        context.sendBroadcast(intent);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
