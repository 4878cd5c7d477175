/*
 * Shows a list of tracks chosen by an integer type read from the fragment arguments. initViews
 * binds the views and starts loadData. loadData builds the list on the network executor through
 * getTrackList and dataManager.prepareTracks, then returns to the UI thread to hide the progress
 * bar and call showTracks. showTracks installs a new TrackAdapter when the list is non-empty and
 * toggles the empty message, and clicks play a track or open a menu through MainActivity. The
 * progress bar's visibility doubles as the loading flag reported by isLoading.
 */
package com.fennemex.musicfree.musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.MainActivity;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;

import java.util.ArrayList;

import unnamed.AppExecutors;
import unnamed.Genre;
import unnamed.ItemSizes;
import unnamed.Logger;
import unnamed.MusicApi;
import unnamed.Playlist;
import unnamed.StringUtils;
import unnamed.Track;
import unnamed.TrackAdapter;

public class FragmentDetailTracks extends DBFragment implements ItemSizes {
    public static final String TAG = FragmentDetailTracks.class.getSimpleName();

    private ListView listView;
    private TextView emptyView;
    private TrackAdapter adapter;
    private MainActivity activity;

    private ArrayList<Track> tracks;
    private CircularProgressBar progressBar;

    /**
     * Set from the "type" argument, with -1 when the key is absent; it stays 0 when there are no
     * arguments, and any value other than 12, 13, 15 or 16 yields no tracks.
     */
    private int listType;

    @Override     public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        emptyView = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyView.setTypeface(activity.typefaceRegular);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);
        listView = (ListView) rootView.findViewById(R.id.list_datas);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        loadData();

    }

    @Override     public void loadData() {
        // Guards calls made before initViews has bound the activity and the list view.
        if (activity == null || listView == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // getTrackList may make network calls, so it and prepareTracks run off the UI thread; the
        // views are touched only in the posted runnable.
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // prepareTracks receives null when getTrackList finds nothing.
                final ArrayList<Track> loaded = activity.dataManager.prepareTracks(activity, getTrackList());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showTracks(loaded);
                    }
                });
            }
        });
    }

    private ArrayList<Track> getTrackList() {

        // favorites
        if (listType == 15) {
            return activity.dataManager.getTopTracks();
        }

        // current playlist
        if (listType == 12) {
            // When this playlist is null, control falls through the later checks and ends at the
            // final return null.
            Playlist playlist = activity.dataManager.getCurrentPlaylist();
            if (playlist != null) {
                return playlist.getTracks();
            }
        }

        // genre
        if (listType == 16) {

            Genre genre = activity.dataManager.getCurrentGenre();
            if (genre == null) {
                return null;
            }

            ArrayList<Track> tracks = genre.getTracks();
            if (tracks == null) {
                // The fetched list is returned but not stored on the genre, so each load with a
                // null genre list fetches again.
                return MusicApi.getTracksByGenre(StringUtils.urlEncode(genre.getName()), 0, 50);
            }

            return tracks;
        }

        // playlist searched online by name and author
        if (listType == 13) {

            Playlist playlist = activity.dataManager.getCurrentPlaylist();
            if (playlist == null) {
                return null;
            }

            ArrayList<Track> tracks = playlist.getTracks();
            if (tracks == null) {
                // The query is the encoded name and the encoded author joined by a plus sign,
                // passed with the arguments 0 and 25.
                tracks = MusicApi.searchTracks(StringUtils.urlEncode(playlist.getName()) + "+" + StringUtils.urlEncode(playlist.getAuthor()), 0, 25);
                Logger.debug(TAG, "=========>size playlist=" + (tracks != null ? tracks.size() : 0));

                if (tracks != null && tracks.size() > 0) {
                    // Only a non-empty result is cached on the playlist, so a null or empty result
                    // triggers a new search on the next load.
                    playlist.setTracks(tracks);
                }
            }

            return tracks;
        }

        return null;
    }

    private void showTracks(final ArrayList<Track> tracks) {
        // The old adapter is detached before its list is emptied below; with a null or empty
        // result the list view is left without an adapter.
        listView.setAdapter(null);
        if (this.tracks != null) {
            this.tracks.clear();
            this.tracks = null;
        }
        this.tracks = tracks;

        if (tracks != null && tracks.size() > 0) {
            adapter = new TrackAdapter(activity, tracks, activity.typefaceBold, activity.typefaceLight, activity.rectImageOptions);
            listView.setAdapter(adapter);
            adapter.setListener(new TrackAdapter.TrackListener() {
                @Override
                public void onTrackClick(Track track) {
                    // Plays from the clicked track, using the whole displayed list.
                    activity.playTracks(track, tracks);
                }

                @Override
                public void onTrackMenuClick(View view, Track track) {
                    if (listType != 12) {
                        activity.showSongMenu(view, track);
                    } else {
                        // For the current-playlist type, the menu also receives that playlist.
                        activity.showSongMenu(view, track, activity.dataManager.getCurrentPlaylist());
                    }
                }
            });
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean hasData = tracks != null && tracks.size() > 0;
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    @Override     public void onDestroy() {
        super.onDestroy();
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getInt("type", -1);
        }
    }

    @Override
    public boolean isLoading() {
        // True from the start of loadData until its result is shown on the UI thread.
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }
}
