/*
 * Renders a list of playlists in which some entries are native ad placeholders, choosing one of
 * two row layouts per position. getItemView asks getItemViewType, which checks isNativeAd on the
 * playlist at that position, then hands off to getPlaylistView or getAdView. Playlist rows show
 * the name, a singular or plural track count and a cover taken from the first track. Row and menu
 * taps go to a PlaylistListener set through setListener. Ad rows load their ad request only when
 * the row is first inflated.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;

import java.util.ArrayList;

public class MixedPlaylistAdapter extends BaseListAdapter implements ItemSizes {

    public static final String TAG = MixedPlaylistAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private Typeface titleTypeface;
    private Typeface countTypeface;
    private final DisplayImageOptions displayOptions;

    /**
     * Stays null until setListener is called. The click handlers read this field when the tap
     * happens, so a listener set after rows were bound still receives taps.
     */
    private PlaylistListener listener;

    public MixedPlaylistAdapter(Activity context, ArrayList<Playlist> playlists, Typeface titleTypeface,
                                Typeface countTypeface, DisplayImageOptions displayOptions) {
        // The playlists go to the base class and are read back through its items list, cast to
        // Playlist at each position.
        super(context, playlists);
        this.titleTypeface = titleTypeface;
        this.countTypeface = countTypeface;
        this.displayOptions = displayOptions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getEmptyView(int position, View convertView, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup viewGroup) {
        // getItemViewType only returns 0 or 1, so result is always assigned.
        int type = getItemViewType(position);
        View result = null;
        if (type == 0) {
            result = getPlaylistView(position, convertView, viewGroup);
        } else if (type == 1) {
            result = getAdView(position, convertView, viewGroup);
        }
        return result;
    }

    /**
     * A non-null convertView is returned unchanged, and loadAd runs only when a fresh row is
     * inflated. A recycled ad row therefore keeps the ad it already loaded rather than loading the
     * request of the playlist now at this position.
     */
    private View getAdView(int position, View convertView, ViewGroup viewGroup) {
        PlaylistAdHolder holder = null;
        if (convertView != null) {
            holder = (PlaylistAdHolder) convertView.getTag();
        }

        final Playlist playlist = (Playlist) items.get(position);

        if (convertView == null || (holder != null && !(holder instanceof PlaylistAdHolder))) {
            // Inflating with a null parent lets the list attach the row itself.
            convertView = inflater.inflate(R.layout.item_native_ads, null);
            holder = new PlaylistAdHolder();
            convertView.setTag(holder);
            holder.adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
            holder.adView.loadAd(playlist.getAdRequest());
        }

        return convertView;
    }

    public View getPlaylistView(int position, View convertView, ViewGroup viewGroup) {
        PlaylistHolder holder;
        if (convertView != null) {
            holder = (PlaylistHolder) convertView.getTag();
        } else {
            holder = null;
        }

        // A new holder and view lookups are made only when there is no recycled row. Otherwise the
        // cached holder from the view's tag is reused.
        if (convertView == null || (holder != null && !(holder instanceof PlaylistHolder))) {
            holder = new PlaylistHolder();
            convertView = inflater.inflate(R.layout.item_playlist, null);
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_playlist_name);
            holder.nameText.setTypeface(titleTypeface);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_number_music);
            holder.countText.setTypeface(countTypeface);
            holder.menuIcon = (MaterialIconView) convertView.findViewById(R.id.img_menu);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.img_playlist);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
        }

        final Playlist playlist = (Playlist) items.get(position);

        holder.nameText.setText(playlist.getName());
        // A playlist with null tracks counts as 0. Counts of 0 or 1 use the singular
        // format_number_music string, and larger counts use format_number_musics. For example, 5
        // tracks gives format_number_musics filled with "5".
        String countText; int count = playlist.getTracks() != null ? playlist.getTracks().size() : 0;
        if (count<=1) {
            countText = String.format(context.getString(R.string.format_number_music), String.valueOf(count));
        } else {
            countText = String.format(context.getString(R.string.format_number_musics), String.valueOf(count));
        }

        // The first track's artwork is used as the playlist cover
        ArrayList<Track> tracks = playlist.getTracks();
        Track first = null;
        if (tracks != null && tracks.size() > 0) {
            first = tracks.get(0);
        }
        if (first != null) {
            if (!first.isLocal()) {
                String coverPath = first.getArtworkPath();
                if (!StringUtils.isEmpty(coverPath)) {
                    if (coverPath.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, displayOptions);
                    } else {
                        coverPath = "file://"+coverPath;
                        ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, displayOptions);
                    }
                } else {
                    // Setting the default drawable also replaces any cover left on a recycled row
                    // by an earlier playlist.
                    holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            } else {
                Uri coverUri = first.getArtworkUri();
                if (coverUri != null) {
                    String coverPath = coverUri.toString();
                    ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, displayOptions);
                } else {
                    holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            }
        } else {
            holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        holder.countText.setText(countText);

        // The listener is replaced on every bind so that a tap reports the playlist now at this
        // position, not the one the recycled row first showed.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaylistClick(playlist);
                }
            }
        });
        // The holder is copied into a final local so the anonymous listener can capture it and
        // pass the menu icon view to onMenuClick.
        final PlaylistHolder menuHolder = holder;
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(menuHolder.menuIcon, playlist);
                }
            }
        });

        return convertView;
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // Two row types are reported: 0 for a playlist and 1 for a native ad, matching
        // getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        Playlist playlist = (Playlist) items.get(i);
        if (playlist.isNativeAd()) {
            return 1;
        }
        return 0;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    private static class PlaylistHolder {
        public TextView nameText, countText;
        public MaterialIconView menuIcon;
        public ImageView coverImage;
        public RelativeLayout rootLayout;
    }

    public class PlaylistAdHolder {
        public NativeExpressAdView adView;
    }

    /**
     * Receives row taps and menu taps. For a menu tap it also gets the menu icon view.
     */
    public interface PlaylistListener {
        void onPlaylistClick(Playlist playlist);
        void onMenuClick(View view, Playlist playlist);
    }
}
