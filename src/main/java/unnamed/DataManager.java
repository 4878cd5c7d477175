package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.playservice.MusicService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's data: the user's playlists and downloaded tracks (kept in a JSON file in the app's
 * storage, so they survive a restart), the library read from the device's media store, the genres,
 * the chart tracks of the Discover page, what is being downloaded and which playlist or genre is
 * open.
 */
public class DataManager {
    private static final int MAX_DOWNLOADS = 3;
    private static DataManager instance;

    private Context context;
    private boolean ready;
    private boolean mainScreenOpened;
    private int limit = 3;
    private ArrayList<Playlist> playlists;
    private ArrayList<Track> downloadedTracks = new ArrayList<>();
    private final ArrayList<Track> downloadingTracks = new ArrayList<>();
    private ArrayList<Track> libraryTracks;
    private ArrayList<Track> topTracks;
    private ArrayList<Genre> genres;
    private Playlist currentPlaylist;
    private Genre currentGenre;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The app's folder on external storage, or null while external storage is not mounted.
     */
    public File getStorageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "MusicPlayer");
        dir.mkdirs();
        return dir;
    }

    public File getDownloadDir() {
        File dir = new File(getStorageDirectory(), "Download");
        dir.mkdirs();
        return dir;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void loadSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets how many images are loaded at once.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Sets up the image loader and its memory and disk caches, once.
     */
    public void initData() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(limit).build());
        }
    }

    /**
     * Reads everything the screens show at start-up: playlists, downloads, library and genres.
     */
    public void loadData(Context context) {
        readPlaylists();
        loadLibraryTracks(context);
        loadGenres(context);
        setReady(true);
    }

    /**
     * Makes sure the image caches are set up, with the given number of loading threads.
     */
    public void loadCachedData(int limit) {
        setLimit(limit);
        initData();
    }

    /**
     * Ready again after release.
     */
    public void initHelper() {
        setReady(true);
    }

    /**
     * Stops the playback service and releases the player.
     */
    public void release() {
        setReady(false);
        if (context != null) {
            context.stopService(new Intent(context, MusicService.class));
        }
        PlayerManager.getInstance().reset();
    }

    public boolean isMainScreenOpened() {
        return mainScreenOpened;
    }

    public void setMainScreenOpened(boolean opened) {
        mainScreenOpened = opened;
    }

    // Playlists

    public ArrayList<Playlist> getPlaylists() {
        return playlists;
    }

    /**
     * Reads the data file: the playlists and the downloaded tracks.
     */
    public synchronized void readPlaylists() {
        ArrayList<Playlist> list = new ArrayList<>();
        ArrayList<Track> downloads = new ArrayList<>();
        File file = getDataFile();
        if (file.exists()) {
            try {
                Scanner scanner = new Scanner(new FileInputStream(file), "UTF-8").useDelimiter("\\A");
                JSONObject data = new JSONObject(scanner.next());
                scanner.close();
                JSONArray array = data.getJSONArray("playlists");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Playlist playlist = new Playlist(item.getLong("id"), item.getString("name"));
                    playlist.setTracks(readTracks(item.getJSONArray("tracks")));
                    list.add(playlist);
                }
                downloads = readTracks(data.getJSONArray("downloads"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playlists = list;
        downloadedTracks = downloads;
    }

    /**
     * Returns a new list of the playlists, so a screen may clear its copy.
     */
    public ArrayList<Playlist> preparePlaylists(Context context, ArrayList<Playlist> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    public boolean isPlaylistExisted(String name) {
        if (playlists != null) {
            for (Playlist playlist : playlists) {
                if (playlist.getName().equalsIgnoreCase(name.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends the playlist, so the newest is the last one.
     */
    public synchronized void addPlaylist(Playlist playlist) {
        if (playlists == null) {
            playlists = new ArrayList<>();
        }
        playlists.add(playlist);
        save();
    }

    public synchronized void renamePlaylist(Playlist playlist, String name) {
        playlist.setName(name);
        save();
    }

    public synchronized void deletePlaylist(Playlist playlist) {
        playlists.remove(playlist);
        save();
    }

    /**
     * Adds the track to the playlist unless it is already there, saves when asked, then runs the
     * callback.
     */
    public synchronized void addToPlaylist(Context context, Track track, Playlist playlist, boolean save,
                                           Callback callback) {
        if (playlist.getTracks() == null) {
            playlist.setTracks(new ArrayList<Track>());
        }
        if (indexOf(playlist.getTracks(), track.getId()) < 0) {
            playlist.getTracks().add(track);
            if (save) {
                save();
            }
        }
        if (callback != null) {
            callback.onAction();
        }
    }

    public synchronized void removeFromPlaylist(Track track, Playlist playlist, Callback callback) {
        if (playlist != null && playlist.getTracks() != null) {
            int index = indexOf(playlist.getTracks(), track.getId());
            if (index >= 0) {
                playlist.getTracks().remove(index);
                save();
            }
        }
        if (callback != null) {
            callback.onAction();
        }
    }

    public Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Library

    public ArrayList<Track> getLibraryTracks() {
        return libraryTracks;
    }

    /**
     * Reads the music of the device's media store, then adds the downloaded tracks whose files
     * are still there.
     */
    public void loadLibraryTracks(Context context) {
        ArrayList<Track> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                Track track = new Track(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3));
                track.setPath(cursor.getString(4));
                track.setArtworkUri(ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), cursor.getLong(5)));
                track.setLocal(true);
                list.add(track);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Track track : downloadedTracks) {
            if (hasFile(track)) {
                list.add(track);
            }
        }
        libraryTracks = list;
    }

    /**
     * The library tracks whose title or artist contains the query, in any case, as a new list.
     */
    public ArrayList<Track> searchLibraryTracks(String query) {
        ArrayList<Track> result = new ArrayList<>();
        String text = query == null ? "" : query.trim().toLowerCase();
        if (libraryTracks != null) {
            for (Track track : libraryTracks) {
                if (contains(track.getTitle(), text) || contains(track.getArtist(), text)) {
                    result.add(track);
                }
            }
        }
        return result;
    }

    // Online lists

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public void loadGenres(Context context) {
        ArrayList<Genre> list = new ArrayList<>();
        for (String name : context.getResources().getStringArray(R.array.list_genres)) {
            list.add(new Genre(name));
        }
        genres = list;
    }

    public Genre getCurrentGenre() {
        return currentGenre;
    }

    public void setCurrentGenre(Genre genre) {
        currentGenre = genre;
    }

    /**
     * The chart tracks that Discover loaded; the Recommended page lists them.
     */
    public ArrayList<Track> getTopTracks() {
        return topTracks;
    }

    public void setTopTracks(ArrayList<Track> tracks) {
        topTracks = tracks;
    }

    /**
     * True for a track of the recommended list.
     */
    public boolean isFavorite(Track track) {
        return topTracks != null && indexOf(topTracks, track.getId()) >= 0;
    }

    /**
     * Returns a new list of the tracks, each online track with a downloaded file carrying its path.
     */
    public ArrayList<Track> prepareTracks(Context context, ArrayList<Track> tracks) {
        if (tracks == null) {
            return null;
        }
        ArrayList<Track> result = new ArrayList<>(tracks);
        for (Track track : result) {
            Track downloaded = findDownloaded(track.getId());
            if (!track.isLocal() && downloaded != null && hasFile(downloaded)) {
                track.setPath(downloaded.getPath());
                track.setArtworkPath(downloaded.getArtworkPath());
            }
        }
        return result;
    }

    // Local files

    public boolean isLocalTrack(Track track) {
        return track.isLocal();
    }

    /**
     * True when a downloaded file of the track is there.
     */
    public boolean hasLocalFile(Track track) {
        Track downloaded = findDownloaded(track.getId());
        return downloaded != null && hasFile(downloaded);
    }

    /**
     * Finds a track by id among those being downloaded, downloaded, in the library, in the charts,
     * in the open playlist and in the player's queue.
     */
    public synchronized Track findTrack(long id) {
        ArrayList<ArrayList<Track>> lists = new ArrayList<>();
        lists.add(downloadingTracks);
        lists.add(downloadedTracks);
        lists.add(libraryTracks);
        lists.add(topTracks);
        lists.add(currentPlaylist != null ? currentPlaylist.getTracks() : null);
        lists.add(PlayerManager.getInstance().getPlaylist());
        for (ArrayList<Track> list : lists) {
            int index = list != null ? indexOf(list, id) : -1;
            if (index >= 0) {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * Deletes the track's file (and its media store row for a local track) in the background,
     * drops it from the lists, then runs the callback on the UI thread.
     */
    public void deleteTrack(final Track track, final Callback callback) {
        AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DataManager.this) {
                    if (track.getPath() != null) {
                        new File(track.getPath()).delete();
                    }
                    if (track.isLocal() && context != null) {
                        context.getContentResolver().delete(ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getId()), null, null);
                    }
                    removeById(libraryTracks, track.getId());
                    removeById(downloadedTracks, track.getId());
                    if (!track.isLocal()) {
                        track.setPath(null);
                    }
                    save();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                });
            }
        });
    }

    // Downloads

    public boolean isDownloadEnabled() {
        return true;
    }

    /**
     * True when a file of the track's name is already in the download folder.
     */
    public boolean isDownloaded(Track track) {
        return new File(getDownloadDir(), track.getTitle() + ".mp3").exists();
    }

    /**
     * Registers the track as downloading; with the maximum already running, runs the callback and
     * returns false.
     */
    public synchronized boolean startDownload(Track track, Callback callback) {
        if (downloadingTracks.size() >= MAX_DOWNLOADS) {
            if (callback != null) {
                callback.onAction();
            }
            return false;
        }
        downloadingTracks.add(track);
        return true;
    }

    public synchronized boolean isDownloading(long id) {
        return indexOf(downloadingTracks, id) >= 0;
    }

    public synchronized Track getDownloadingTrack(String link) {
        for (Track track : downloadingTracks) {
            if (link != null && link.equals(track.getDownloadLink())) {
                return track;
            }
        }
        return null;
    }

    /**
     * Keeps a finished download: saved, and listed in the library.
     */
    public synchronized void addDownloadedTrack(Context context, Track track) {
        removeById(downloadingTracks, track.getId());
        removeById(downloadedTracks, track.getId());
        downloadedTracks.add(track);
        if (libraryTracks != null && indexOf(libraryTracks, track.getId()) < 0) {
            libraryTracks.add(track);
        }
        save();
    }

    public synchronized void removeDownload(long id) {
        removeById(downloadingTracks, id);
    }

    // Helpers

    private File getDataFile() {
        return new File(context.getFilesDir(), "library.json");
    }

    private synchronized void save() {
        try {
            JSONArray list = new JSONArray();
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    list.put(new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                            .put("tracks", writeTracks(playlist.getTracks())));
                }
            }
            JSONObject data = new JSONObject().put("playlists", list).put("downloads", writeTracks(downloadedTracks));
            FileOutputStream output = new FileOutputStream(getDataFile());
            output.write(data.toString().getBytes("UTF-8"));
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONArray writeTracks(ArrayList<Track> tracks) throws Exception {
        JSONArray array = new JSONArray();
        if (tracks != null) {
            for (Track track : tracks) {
                array.put(track.toJson());
            }
        }
        return array;
    }

    private static ArrayList<Track> readTracks(JSONArray array) throws Exception {
        ArrayList<Track> tracks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            tracks.add(Track.fromJson(array.getJSONObject(i)));
        }
        return tracks;
    }

    private Track findDownloaded(long id) {
        int index = indexOf(downloadedTracks, id);
        return index >= 0 ? downloadedTracks.get(index) : null;
    }

    private static boolean hasFile(Track track) {
        return track.getPath() != null && new File(track.getPath()).isFile();
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    private static int indexOf(ArrayList<Track> tracks, long id) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static void removeById(ArrayList<Track> tracks, long id) {
        int index = tracks != null ? indexOf(tracks, id) : -1;
        if (index >= 0) {
            tracks.remove(index);
        }
    }
}
