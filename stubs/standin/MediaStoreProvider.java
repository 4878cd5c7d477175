// Stand-in for the device's media store (content://media/external/audio/media),
// registered in Robolectric under authority "media". Holds 3 audio rows whose
// files (generated WAVs) it writes into the public Music folder on creation.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] ALL = {"_id", "title", "artist", "duration", "_data", "album_id", "is_music", "mime_type"};
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        String[][] songs = {{"Kitchen Radio", "Local Band"}, {"Rainy Commute", "Mira Sol"}, {"Garage Demo", "<unknown>"}};
        for (int i = 0; i < songs.length; i++) {
            File f = new File(dir, songs[i][0].replace(' ', '_') + ".wav");
            try (FileOutputStream os = new FileOutputStream(f)) {
                os.write(Audio.wav(i + 1));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            rows.add(new Object[]{(long) i + 1, songs[i][0], songs[i][1], 1000L, f.getAbsolutePath(), 10L + i, 1, "audio/x-wav"});
        }
        return true;
    }

    private static String idOf(Uri uri, String selection, String[] args) {
        if (uri.getPathSegments().size() > 3) return uri.getLastPathSegment();
        return selection != null && selection.replace(" ", "").equals("_id=?") ? args[0] : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = projection != null ? projection : ALL;
        String id = idOf(uri, selection, args);
        MatrixCursor c = new MatrixCursor(cols);
        for (Object[] r : rows) {
            if (id != null && !id.equals(r[0].toString())) continue;
            Object[] v = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                int k = Arrays.asList(ALL).indexOf(cols[i]);
                v[i] = k < 0 ? null : r[k];
            }
            c.addRow(v);
        }
        return c;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = idOf(uri, selection, args);
        int n = rows.size();
        rows.removeIf(r -> r[0].toString().equals(id));
        return n - rows.size();
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
