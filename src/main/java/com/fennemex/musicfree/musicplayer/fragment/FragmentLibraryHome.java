/*
 * Shows the library's tracks in a list, loading them off the UI thread the first time the fragment
 * becomes visible and showing search matches in their place when a filter is applied. loadSongs
 * and filterSongs both do their data work on an executor and post the result through runOnUiThread
 * to showSongs, which owns the songs field and rebuilds the adapter. The needsReload flag links
 * the two paths: a filter sets it so the next visibility event brings back the full library.
 */
package com.fennemex.musicfree.musicplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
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

import unnamed.ItemSizes;
import unnamed.Track;
import unnamed.TrackAdapter;
import unnamed.AppExecutors;

public class FragmentLibraryHome extends DBFragment implements ItemSizes {
    public static final String TAG = FragmentLibraryHome.class.getSimpleName();

    private MainActivity activity;
    private TextView emptyText;
    private ListView listView;
    /**
     * Displayed list, replaced and cleared by showSongs and cleared on destroy; updateEmptyView
     * reads it to decide whether the empty text shows.
     */
    private ArrayList<Track> songs;
    private CircularProgressBar progressBar;
    private Handler handler = new Handler();
    private TrackAdapter adapter;

    // Set when a filter replaced the list, so the full library is loaded again next time
    private boolean needsReload;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.typefaceLight);

        listView = (ListView) rootView.findViewById(R.id.list_datas);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);

        // A visibility callback that ran before this point found activity null and skipped
        // loading, so it is replayed once the views exist.
        if (isFragmentVisible()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Loads on first visibility, or again after a filter replaced the list. Marking loaded
        // before the async work starts keeps a second visibility event from queuing a duplicate
        // load.
        if ((!isDataLoaded() || needsReload) && activity != null) {
            setDataLoaded(true);

            needsReload = false;
            loadSongs();
        }
    }

    private void loadSongs() {
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the data manager's cached library if present; a null cache triggers a load
                // on this background thread, then the cache is read again.
                ArrayList<Track> list = activity.dataManager.getLibraryTracks();
                if (list == null) {
                    activity.dataManager.loadLibraryTracks(activity);
                    list = activity.dataManager.getLibraryTracks();
                }

                final ArrayList<Track> loaded = activity.dataManager.prepareTracks(activity, list);
                // View changes must happen on the UI thread, so the prepared list is posted back
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showSongs(loaded);
                    }
                });
            }
        });
    }

    /**
     * Runs on the search executor and replaces the shown list with the matches; does nothing until
     * initViews has set activity and listView.
     */
    public void filterSongs(final String query) {
        if (activity != null && listView != null) {
            // Set before the search starts so that the next onFragmentVisible reloads the whole
            // library instead of keeping the filtered view.
            needsReload = true;
            AppExecutors.getInstance().getSearchExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Track> list = activity.dataManager.searchLibraryTracks(query);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSongs(list);
                        }
                    });
                }
            });
        }
    }

    private void showSongs(ArrayList<Track> list) {
        // Detaching the adapter first stops the list from reading the old collection while it is
        // cleared below.
        listView.setAdapter(null);

        if (songs != null) {
            songs.clear();
            songs = null;
        }

        songs = list;

        // A null or empty list attaches no adapter, and updateEmptyView then shows the empty text.
        if (list != null && list.size() > 0) {
            adapter = new TrackAdapter(activity, list, activity.typefaceBold, activity.typefaceRegular, activity.rectImageOptions);
            listView.setAdapter(adapter);
            adapter.setListener(new TrackAdapter.TrackListener() {
                @Override
                public void onTrackClick(Track track) {
                    activity.prepareForPlayback();
                    // The queue is the data manager's full library list, not the shown list, so
                    // after a filter the tapped track plays within the whole library.
                    activity.playTracks(track, activity.dataManager.getLibraryTracks());
                }

                @Override
                public void onTrackMenuClick(View anchor, Track track) {
                    activity.showSongMenu(anchor, track);
                }
            });
        }

        updateEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyView();
    }

    /**
     * Does nothing before initViews; a null or size-0 list shows the empty text, while a list of 3
     * tracks hides it.
     */
    private void updateEmptyView() {
        if (emptyText != null) {
            boolean hasData = (songs != null && songs.size() > 0);
            emptyText.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
        if (songs != null) {
            songs.clear();
            songs = null;
        }
    }

    /**
     * Reloads directly, without touching needsReload or the loaded flag.
     */
    @Override
    public void refresh() {
        loadSongs();
    }
}
