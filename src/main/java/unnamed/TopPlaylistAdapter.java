/*
 * Feeds a RecyclerView with playlist tiles that show a title and a cover loaded from the
 * playlist's image URL. onCreateViewHolder hands off to createPlaylistHolder, which inflates the
 * tile, can force it to an itemSize square and sets the title typeface. onBindViewHolder hands off
 * to bindPlaylist, which fills the title and cover and wires taps to a TopPlaylistListener. The
 * items are typed as Object but are cast to Playlist when bound, so the list must hold only
 * playlists.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennemex.musicfree.musicplayer.DBFragmentActivity;
import com.fennemex.musicfree.musicplayer.R;

import java.util.ArrayList;

public class TopPlaylistAdapter extends RecyclerView.Adapter implements ItemSizes {

    public static final String TAG = TopPlaylistAdapter.class.getSimpleName();

    private DBFragmentActivity activity;

    private Typeface typeface;

    /**
     * May be null, in which case the adapter reports zero items.
     */
    private ArrayList<? extends Object> items;

    /**
     * Width and height in pixels applied to each tile's root layout. A value of 0 or below keeps
     * the size defined in the layout.
     */
    private final int itemSize;

    private DisplayImageOptions options;

    private TopPlaylistListener listener;

    public TopPlaylistAdapter(DBFragmentActivity activity, ArrayList<? extends Object> items, Typeface typeface,
                              int itemSize, DisplayImageOptions options) {
        this.activity = activity;
        this.typeface = typeface;
        this.items = items;
        this.options = options;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindPlaylist((TopPlaylistHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPlaylistHolder(viewGroup, i);
    }

    public void bindPlaylist(TopPlaylistHolder holder, final int pos) {
        final Playlist playlist = (Playlist) items.get(pos);

        holder.titleText.setText(playlist.getName());

        String coverPath = playlist.getImageUrl();

        // An empty URL shows the default drawable, which also replaces a cover left on a recycled
        // tile.
        if (!StringUtils.isEmpty(coverPath)) {
            ImageLoader.getInstance().displayImage(coverPath, holder.coverImage, options);
        } else {
            holder.coverImage.setImageResource(R.drawable.ic_rect_music_default);
        }

        // The listener is replaced on each bind so that a tap reports the playlist at the current
        // position.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaylistClick(playlist);
                }
            }
        });
    }

    public void setListener(TopPlaylistListener listener) {
        this.listener = listener;
    }

    public TopPlaylistHolder createPlaylistHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_top_playlist, viewGroup, false);
        TopPlaylistHolder playlistHolder = new TopPlaylistHolder(view);
        // For example, itemSize 300 makes the root layout 300 by 300. The cast requires the root
        // layout's parameters to be RelativeLayout.LayoutParams, which means its parent in the
        // layout must be a RelativeLayout.
        if (itemSize > 0) {
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams)
                    playlistHolder.rootLayout.getLayoutParams();
            coverParams.width = itemSize;
            coverParams.height = itemSize;
            playlistHolder.rootLayout.setLayoutParams(coverParams);
        }
        playlistHolder.titleText.setTypeface(typeface);
        return playlistHolder;
    }

    public static class TopPlaylistHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public RelativeLayout rootLayout;
        public TextView titleText;
        public TopPlaylistHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title_playlist);
            // Marking the title selected lets it scroll if the layout sets marquee ellipsizing.
            titleText.setSelected(true);
            coverImage = (ImageView) view.findViewById(R.id.img_playlist);
            rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        }
    }

    /**
     * Called with the playlist of a tapped tile.
     */
    public interface TopPlaylistListener {
        void onPlaylistClick(Playlist playlist);
    }
}
