/*
 * Renders a track list that mixes real tracks with native ad placeholders, choosing one of two row
 * layouts per position. getItemViewType checks isNativeAd on the Track at that position, and
 * getItemView hands off to getTrackView or getAdView. Track rows show the title, the artist with a
 * fallback label, and the cover art. They also show icons whose visibility comes from the shared
 * DataManager instance: a download in progress hides the menu and shows the progress indicator,
 * and favorite state controls the favorite icon. Row and menu taps go to a TrackListener set
 * through setListener.
 */
package unnamed;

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
import com.fennemex.musicfree.musicplayer.DBFragmentActivity;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;

import java.util.ArrayList;
import java.util.Locale;

public class TrackAdapter extends BaseListAdapter implements ItemSizes {

    public static final String TAG = TrackAdapter.class.getSimpleName();

    private Typeface titleTypeface, artistTypeface;
    /**
     * Download and favorite state is read from this singleton at bind time. A row only reflects
     * later changes once the list rebinds it.
     */
    private final DataManager helper;
    private LayoutInflater inflater;

    private TrackListener listener;

    private DisplayImageOptions options;

    public TrackAdapter(DBFragmentActivity context, ArrayList<Track> tracks,
                        Typeface titleTypeface, Typeface artistTypeface, DisplayImageOptions options) {
        // The tracks go to the base class and are read back through items, cast to Track at each
        // position.
        super(context, tracks);
        this.titleTypeface = titleTypeface;
        this.artistTypeface = artistTypeface;
        this.options = options;
        helper = DataManager.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getEmptyView(int position, View convertView, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        // getItemViewType only returns 0 or 1, so view is always assigned.
        int type = getItemViewType(position);
        if (type == 0) {
            view = getTrackView(position, convertView, viewGroup);
        } else if (type == 1 ) {
            view = getAdView(position, convertView, viewGroup);
        }
        return view;
    }

    /**
     * A non-null convertView is returned unchanged, and loadAd runs only on a fresh inflation. A
     * recycled ad row keeps its earlier ad instead of loading the request of the track now at this
     * position.
     */
    private View getAdView(int position, View convertView, ViewGroup viewGroup) {
        TrackAdHolder holder = null;

        if (convertView != null) {
            holder = (TrackAdHolder) convertView.getTag();
        }

        final Track track = (Track) items.get(position);

        if (convertView == null || (holder != null && !(holder instanceof TrackAdHolder))) {
            convertView = inflater.inflate(R.layout.item_native_ads, null);
            holder = new TrackAdHolder();
            convertView.setTag(holder);
            holder.adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
            holder.adView.loadAd(track.getAdRequest());
        }

        return convertView;
    }

    public View getTrackView(int position, View convertView, ViewGroup viewGroup) {
        TrackHolder holder = null;

        if (convertView != null) {
            holder = (TrackHolder) convertView.getTag();
        }

        // A new holder and view lookups are made only when there is no recycled row. Both
        // typefaces are applied once here, not on every bind.
        if (convertView == null || (holder != null && !(holder instanceof TrackHolder))) {
            holder = new TrackHolder();
            convertView = inflater.inflate(R.layout.item_track, null);
            convertView.setTag(holder);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.img_songs);
            holder.menuIcon = (MaterialIconView) convertView.findViewById(R.id.img_menu);
            holder.favoriteIcon = (MaterialIconView) convertView.findViewById(R.id.img_favorite);
            holder.downloadProgress = (CircularProgressBar) convertView
                    .findViewById(R.id.img_status_download);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_song);
            holder.artistText = (TextView) convertView.findViewById(R.id.tv_singer);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_root);
            holder.titleText.setTypeface(titleTypeface);
            holder.artistText.setTypeface(artistTypeface);
        }

        final Track track = (Track) items.get(position);

        holder.titleText.setText(track.getTitle());
        String artistName = track.getArtist();
        // The artist is lowercased with Locale.US so that matching does not depend on the device
        // locale. For example, "<Unknown>" becomes "<unknown>", matches, and is shown as the
        // title_unknown string, and so is an empty artist.
        if (StringUtils.isEmpty(artistName) || artistName.toLowerCase(Locale.US).contains("<unknown>")) {
            artistName = context.getString(R.string.title_unknown);
        }
        holder.artistText.setText(artistName);

        if (!track.isLocal()) {
            String coverPath = track.getArtworkPath();
            if (!StringUtils.isEmpty(coverPath)) {
                if (coverPath.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, options);
                } else {
                    coverPath = "file://"+coverPath;
                    ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, options);
                }
            } else {
                // The default drawable also replaces a cover left on a recycled row.
                holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
            }
        } else {
            Uri coverUri = track.getArtworkUri();
            if (coverUri != null) {
                String coverPath = coverUri.toString();
                ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, options);
            } else {
                holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
            }
        }

        // The listener is replaced on each bind so that a tap reports the track at the current
        // position.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrackClick(track);
                }
            }
        });

        // The menu icon uses INVISIBLE so that it keeps its space during a download. The progress
        // indicator uses GONE so that it takes no space otherwise. Every visibility is set on
        // every bind so recycled rows do not keep stale state.
        final boolean isDownloading = helper.isDownloading(track.getId());
        holder.menuIcon.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
        holder.favoriteIcon.setVisibility(helper.isFavorite(track) ? View.VISIBLE : View.INVISIBLE);
        holder.downloadProgress.setVisibility(isDownloading ? View.VISIBLE : View.GONE);

        // The holder is copied into a final local so the anonymous listener can pass this row's
        // menu icon to onTrackMenuClick.
        final TrackHolder menuHolder = holder;
        holder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrackMenuClick(menuHolder.menuIcon, track);
                }
            }
        });

        return convertView;
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Returns 1 for a native ad entry and 0 for a real track, matching the two types from
        // getViewTypeCount.
        Track track = (Track) items.get(i);
        if (track.isNativeAd()) {
            return 1;
        }
        return 0;
    }

    public class TrackAdHolder {
        public NativeExpressAdView adView;
    }

    /**
     * Caches the track row's child views so that rebinding skips findViewById.
     */
    private static class TrackHolder {
        public ImageView coverImage;
        public MaterialIconView menuIcon, favoriteIcon;
        public CircularProgressBar downloadProgress;
        public TextView titleText, artistText;
        public RelativeLayout rootLayout;
    }

    /**
     * Receives row taps, and menu taps together with the menu icon view.
     */
    public interface TrackListener {
        void onTrackClick(Track track);
        void onTrackMenuClick(View view, Track track);
    }
}
