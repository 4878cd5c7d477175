/*
 * Builds a discover screen with recommended tracks, genre rows and a horizontal strip of
 * playlists. loadDiscover checks connectivity, then works on the network executor. There it
 * fetches top tracks, loads the genre list if it is still empty and, only when tracks came back,
 * fetches top playlists, then posts the collected DiscoverData to the UI thread. showDiscover
 * rebuilds the three sections from that data, stores the tracks in dataManager and keeps the data
 * for row clicks. A destroyed flag set in onDestroy stops a late result from touching the views,
 * and refreshTrackStatus later updates the download and favorite icons on the track rows.
 */
package com.fennemex.musicfree.musicplayer.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennemex.musicfree.musicplayer.MainActivity;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;
import com.fennemex.musicfree.musicplayer.view.DividerItemDecoration;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppExecutors;
import unnamed.DiscoverData;
import unnamed.Genre;
import unnamed.ItemSizes;
import unnamed.MusicApi;
import unnamed.NetworkUtils;
import unnamed.Playlist;
import unnamed.StringUtils;
import unnamed.Track;
import unnamed.TopPlaylistAdapter;

public class FragmentDiscover extends DBFragment implements View.OnClickListener, ItemSizes {
    public static final String TAG = FragmentDiscover.class.getSimpleName();

    /**
     * Width given to each playlist item, computed once in initViews.
     */
    private int itemWidth;
    /**
     * Set in onDestroy and checked by the posted UI runnable, so a result that arrives after
     * destruction is dropped.
     */
    private boolean destroyed;

    private RecyclerView playlistView;
    /**
     * Data last shown by showDiscover; it stays null until a load returns at least one track,
     * which makes onUserVisible retry.
     */
    private DiscoverData discoverData;
    private MainActivity activity;
    private LinearLayout resultLayout;
    private TextView recommendedTitle;
    private LinearLayoutManager playlistLayoutManager;
    private TextView categoriesTitle;
    private TextView playlistTitle;
    private LinearLayout topListLayout;
    private LinearLayout contentLayout;
    private TopPlaylistAdapter playlistAdapter;
    private LinearLayout categoriesLayout;
    private CircularProgressBar progressBar;

    private TextView emptyText;
    private RelativeLayout headerLayout;

    @Override     public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore_home, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        recommendedTitle = (TextView) rootView.findViewById(R.id.tv_recommended_songs);
        recommendedTitle.setTypeface(activity.typefaceBold);
        playlistTitle = (TextView) rootView.findViewById(R.id.tv_playlist);
        playlistTitle.setTypeface(activity.typefaceBold);
        categoriesTitle = (TextView) rootView.findViewById(R.id.tv_categories);
        categoriesTitle.setTypeface(activity.typefaceBold);
        Button refreshBtn = (Button) rootView.findViewById(R.id.btn_refresh);
        refreshBtn.setTypeface(activity.typefaceRegular);
        refreshBtn.setOnClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.typefaceRegular);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.layout_result);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_header_toplist);
        headerLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        playlistView = (RecyclerView) rootView.findViewById(R.id.recycler_playlist);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);

        Drawable dividerDrawble = activity.getResources().getDrawable(R.drawable.alpha_divider);
        playlistView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.HORIZONTAL, dividerDrawble));
        playlistView.setHasFixedSize(true);

        playlistLayoutManager = new LinearLayoutManager(activity);
        playlistLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playlistView.setLayoutManager(playlistLayoutManager);

        topListLayout = (LinearLayout) rootView.findViewById(R.id.layout_top_list);
        categoriesLayout = (LinearLayout) rootView.findViewById(R.id.layout_categories);

        int horizontal_margin = activity.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int small_margin = activity.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        // Screen width minus two small and two horizontal margins, divided by 2.5 so two and a
        // half items span it; for example, 1080 px with 8 px and 16 px margins gives (1080 - 16 -
        // 32) / 2.5 = 412.8, truncated to 412.
        itemWidth = (int) ((activity.getScreenWidth() - (small_margin * 2) - (horizontal_margin * 2)) / 2.5f);

        // When the fragment is not visible at setup, the first load comes later from loadData or
        // onUserVisible.
        if (isFragmentVisible()) {
            loadData();
        }
    }

    @Override     public void loadData() {
        if (isDataLoaded() || activity == null) {
            return;
        }
        // The flag is set before loading starts, so repeat calls to loadData do nothing even if
        // the load fails; onUserVisible and the refresh button load again without this check.
        setDataLoaded(true);
        loadDiscover(true);
    }

    @Override
    public void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        // Reloads on every change to visible until a load has produced data.
        if (visible && discoverData == null && activity != null) {
            loadDiscover(true);
        }
    }

    private void loadDiscover(final boolean force) {
        if (!NetworkUtils.isOnline(activity)) {
            // Offline: the result layout shows the lost-connection message and the spinner is
            // hidden.
            resultLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.info_lose_internet);
            setLoadingState(false, false);
        } else {
            // skip if a load is already running, unless forced
            if (progressBar.getVisibility() == View.VISIBLE && !force) {
                return;
            } else {
                // The spinner is shown only for forced loads; a refresh from the button (force
                // false) runs without it when no spinner is visible.
                setLoadingState(true, force);
            }
            // Resets the message that showDiscover reveals if the load returns no tracks.
            emptyText.setText(R.string.title_no_songs);
            resultLayout.setVisibility(View.GONE);
            AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    final DiscoverData data = new DiscoverData();

                    ArrayList<Genre> genres = activity.dataManager.getGenres();
                    if (genres == null || genres.size() == 0) {
                        // Called on the network thread before the result is posted, since
                        // showDiscover reads the genre list from dataManager rather than from
                        // DiscoverData.
                        activity.dataManager.loadGenres(activity);
                    }

                    ArrayList<Track> tracks = MusicApi.getTopTracksInGenre("all-music", 0, 50);
                    if (tracks != null && tracks.size() > 0) {
                        data.setTracks(tracks);
                        // Playlists are fetched only after tracks succeed, so no tracks means no
                        // playlists either.
                        ArrayList<Playlist> playlists = MusicApi.getTopSongs(10);
                        if (playlists != null && playlists.size() > 0) {
                            data.setPlaylists(playlists);
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setLoadingState is skipped after destruction too, so the spinner is
                            // left as it was.
                            if (!destroyed) {
                                setLoadingState(false, false);
                                showDiscover(data);
                            }
                        }
                    });
                }
            });
        }
    }

    private void showDiscover(DiscoverData data) {

        // An empty result hides all sections and shows the result layout with the message set in
        // loadDiscover, leaving the previous discoverData in place.
        if (data == null || data.getTracks() == null || data.getTracks().size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        // All three sections are cleared first, because each load appends fresh views.
        topListLayout.removeAllViews();
        categoriesLayout.removeAllViews();
        playlistView.setAdapter(null);

        if (discoverData != null) {
            discoverData.clear();
            discoverData = null;
        }

        discoverData = data;

        ArrayList<Track> tracks = data.getTracks();
        if (tracks != null && tracks.size() > 0) {
            // The full list is stored, not just the rows shown; FragmentDetailTracks reads it back
            // with getTopTracks for its favorites type.
            activity.dataManager.setTopTracks(tracks);
            recommendedTitle.setVisibility(View.VISIBLE);
            topListLayout.setVisibility(View.VISIBLE);

            // show at most 6 tracks that have artwork
            int size = tracks.size();
            int count = 0;
            // Tracks without artwork are skipped and count only once added; for example, if
            // entries 0 and 2 lack artwork, entries 1, 3, 4, 5, 6 and 7 are shown, and only the
            // first has no top margin.
            for (int i = 0; i < size && count < 6; i++) {
                Track track = tracks.get(i);
                if (!StringUtils.isEmpty(track.getArtworkPath())) {
                    addTrackView(track, count != 0);
                    count++;
                }
            }
        } else {
            recommendedTitle.setVisibility(View.GONE);
            topListLayout.setVisibility(View.GONE);
        }

        ArrayList<Genre> genres = activity.dataManager.getGenres();
        if (genres != null && genres.size() > 0) {
            int size = genres.size();
            for (int i = 0; i < size; i++) {
                // Every genre after the first gets a divider-sized top margin.
                addGenreView(genres.get(i), i != 0);
            }
        }

        final ArrayList<Playlist> playlists = data.getPlaylists();
        if (playlists != null && playlists.size() > 0) {
            playlistTitle.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.VISIBLE);
            playlistAdapter = new TopPlaylistAdapter(activity, playlists, activity.typefaceRegular, itemWidth, activity.rectImageOptions);
            playlistView.setAdapter(playlistAdapter);
            playlistAdapter.setListener(new TopPlaylistAdapter.TopPlaylistListener() {
                @Override
                public void onPlaylistClick(Playlist playlist) {
                    // Type 13 makes FragmentDetailTracks search tracks online by playlist name and
                    // author when the playlist has none.
                    activity.showPlaylistDetail(playlist, 13);
                }
            });

        } else {
            playlistTitle.setVisibility(View.GONE);
            playlistView.setVisibility(View.GONE);
        }
    }

    private void addGenreView(final Genre genre, boolean hasTopMargin) {
        if (genre == null) {
            return;
        }
        // Inflated without a parent, so the layout params below decide its size in the column.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_genre, null);
        TextView title = (TextView) view.findViewById(R.id.tv_genre_name);
        title.setTypeface(activity.typefaceBold);
        title.setText(genre.getName());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = hasTopMargin ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
        categoriesLayout.addView(view, lp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showGenreDetail(genre);
            }
        });
    }

    private void addTrackView(final Track track, boolean hasTopMargin) {
        if (track == null) {
            return;
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.item_track, null);
        final ImageView cover = (ImageView) v.findViewById(R.id.img_songs);
        final MaterialIconView menu = (MaterialIconView) v.findViewById(R.id.img_menu);
        TextView title = (TextView) v.findViewById(R.id.tv_song);
        TextView subTitle = (TextView) v.findViewById(R.id.tv_singer);
        MaterialIconView imgCloud = (MaterialIconView) v.findViewById(R.id.img_favorite);
        final RelativeLayout root = (RelativeLayout) v.findViewById(R.id.layout_root);

        title.setTypeface(activity.typefaceBold);
        subTitle.setTypeface(activity.typefaceLight);

        title.setText(track.getTitle());
        String artist = track.getArtist();
        // Artists that contain "<unknown>" in any letter case fall back to the localized unknown
        // title, as do empty ones.
        if (!StringUtils.isEmpty(artist) && !artist.toLowerCase(Locale.US).contains("<unknown>")) {
            subTitle.setText(artist);
        } else {
            subTitle.setText(activity.getString(R.string.title_unknown));
        }

        imgCloud.setVisibility(activity.dataManager.isFavorite(track) ? View.VISIBLE : View.INVISIBLE);
        // refreshTrackStatus reads this tag on the row root to find the track for each row.
        root.setTag(track);

        String url = track.getArtworkPath();
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, cover, activity.rectImageOptions);
        } else {
            cover.setImageResource(R.drawable.ic_rect_music_default);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = hasTopMargin ? getResources().getDimensionPixelOffset(R.dimen.divider) : 0;
        topListLayout.addView(v, lp);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showSongMenu(menu, track);
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads discoverData at click time and plays from this track with the full fetched
                // list, including tracks that were not shown.
                ArrayList<Track> tracks = discoverData.getTracks();
                activity.playTracks(track, tracks);
            }
        });
    }

    
    /**
     * Walks the shown track rows and sets each non-local row's menu, download indicator and
     * favorite icon from dataManager; any exception, such as one raised before initViews has run,
     * is printed and swallowed.
     */
    public synchronized void refreshTrackStatus() {
        try {
            if (topListLayout.getChildCount() > 0) {
                int size = topListLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    View view = topListLayout.getChildAt(i);
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.layout_root);
                    Track track = (Track) root.getTag();
                    if (track == null || track.isLocal()) {
                        continue;
                    }
                    MaterialIconView menu = (MaterialIconView) view.findViewById(R.id.img_menu);
                    CircularProgressBar imgDownload = (CircularProgressBar) view.findViewById(R.id.img_status_download);
                    MaterialIconView imgCloud = (MaterialIconView) view.findViewById(R.id.img_favorite);

                    // A downloading track swaps its menu icon for the progress indicator;
                    // otherwise the menu shows and the indicator hides.
                    boolean isDownloading = activity.dataManager.isDownloading(track.getId());

                    menu.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
                    imgDownload.setVisibility(isDownloading ? View.VISIBLE : View.INVISIBLE);

                    imgCloud.setVisibility(activity.dataManager.isFavorite(track) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadingState(boolean loading, boolean forceLoad) {
        // Both flags must be true to show the spinner; setLoadingState(true, false) hides it.
        progressBar.setVisibility((loading && forceLoad) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_header_toplist:
                activity.showRecommended();
                break;

            case R.id.btn_refresh:
                // Unforced, so while the spinner is visible an online refresh returns early.
                loadDiscover(false);
                break;
        }
    }

    @Override     public void onDestroy() {
        super.onDestroy();
        // Checked by the pending UI-thread callback from loadDiscover.
        destroyed = true;
    }

}
