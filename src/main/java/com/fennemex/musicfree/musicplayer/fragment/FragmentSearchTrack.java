/*
 * Searches an online music service for tracks matching a query and lists the results with play and
 * menu actions. The query comes from the fragment arguments in readArguments, and initViews runs
 * the first search with it once the views exist; search can also be called again with a new query.
 * Each search hides the list and shows the progress bar, fetches and prepares tracks on the IO
 * executor, then on the UI thread stops loading, tells the activity the search finished and shows
 * either an error toast or the results. The destroyed flag keeps a late result from touching views
 * after onDestroy.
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

import unnamed.Track;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.TrackAdapter;
import unnamed.ItemSizes;
import unnamed.MusicApi;
import unnamed.AppExecutors;

public class FragmentSearchTrack extends DBFragment implements ItemSizes {
    public static final String TAG = FragmentSearchTrack.class.getSimpleName();

    private MainActivity activity;
    private ListView listView;
    private TextView emptyText;
    private CircularProgressBar progressBar;
    private ArrayList<Track> songs;
    private String query;
    private TrackAdapter adapter;
    /**
     * Set in onDestroy and checked in showResults, because a background search can finish after
     * the fragment is gone.
     */
    private boolean destroyed;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_songs, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_datas);

        emptyText = (TextView) rootView.findViewById(R.id.tv_no_result);
        emptyText.setTypeface(activity.typefaceLight);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBar1);

        // query is whatever readArguments found; a null or empty one only shows the empty-query
        // toast.
        search(query);
    }

    private void showResults(final ArrayList<Track> list) {
        if (!destroyed) {
            listView.setAdapter(null);

            if (songs != null) {
                songs.clear();
                songs = null;
            }

            // A null or empty list leaves songs null and shows the no-songs text, while the list
            // view stays hidden from search.
            if (list != null && list.size() > 0) {
                songs = list;

                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                adapter = new TrackAdapter(activity, songs, activity.typefaceBold, activity.typefaceRegular, activity.rectImageOptions);
                listView.setAdapter(adapter);
                adapter.setListener(new TrackAdapter.TrackListener() {
                    @Override
                    public void onTrackClick(Track track) {
                        // Each tap queues a shallow copy of the list, so clearing songs later, in
                        // another search or onDestroy, does not empty the queue.
                        activity.playTracks(track, (ArrayList<Track>) list.clone());
                    }

                    @Override
                    public void onTrackMenuClick(View anchor, Track track) {
                        activity.showSongMenu(anchor, track);
                    }
                });
            } else {
                emptyText.setText(R.string.title_no_songs);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        if (songs != null) {
            songs.clear();
            songs = null;
        }
    }

    public void search(String q) {
        // Checks run in order, empty query first and then connectivity; either failure keeps the
        // current results and the stored query.
        if (StringUtils.isEmpty(q)) {
            activity.showToast(R.string.info_empty);
        } else if (!NetworkUtils.isOnline(activity)) {
            activity.showToast(R.string.info_lose_internet);
        } else {
            query = q;
            emptyText.setVisibility(View.GONE);
            setLoading(true);
            listView.setVisibility(View.GONE);
            AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Track> list = MusicApi.searchTracks(StringUtils.formatQuery(query), 0, 80);
                    final ArrayList<Track> results = activity.dataManager.prepareTracks(activity, list);
                    if (results != null && results.size() > 0) {
                        list.clear();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                            activity.onSearchCompleted();
                            // A null prepared list is treated as a server error, while an empty
                            // one goes to showResults and shows the no-songs text.
                            if (results == null) {
                                activity.showToast(R.string.info_server_error);
                            } else {
                                showResults(results);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setLoading(boolean flag) {
        if (progressBar != null) {
            progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void readArguments() {
        super.readArguments();

        Bundle args = getArguments();
        if (args != null) {
            // The query stored here is what initViews uses for the first search.
            query = args.getString("bonus_data");
        }
    }

    @Override
    public boolean isLoading() {
        // Loading state comes from the progress bar's visibility, which setLoading turns on when a
        // search starts and off when it completes.
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }
}
