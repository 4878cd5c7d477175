/*
 * Lists the user's playlists under a fixed header that holds an add button, and offers play,
 * rename and delete from each row's popup menu. initViews inflates the header and attaches it
 * before any adapter is set; the first visibility event then loads playlists on the IO executor
 * and posts them to showPlaylists on the UI thread. Creating and deleting a playlist both end in
 * refresh, which reruns the same load, while renaming only redraws the current adapter. The
 * playlists field holds the shown list and is cleared whenever it is replaced and on destroy.
 */
package com.fennemex.musicfree.musicplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennemex.musicfree.musicplayer.MainActivity;
import com.fennemex.musicfree.musicplayer.R;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

import unnamed.Playlist;
import unnamed.Track;
import unnamed.Callback;
import unnamed.MixedPlaylistAdapter;
import unnamed.ItemSizes;
import unnamed.AppExecutors;

public class FragmentPlaylistHome extends DBFragment implements View.OnClickListener, ItemSizes {
    public static final String TAG = FragmentPlaylistHome.class.getSimpleName();

    private MainActivity activity;
    private View headerView;
    private ListView listView;
    private ArrayList<Playlist> playlists;
    private MixedPlaylistAdapter playlistAdapter;
    private Handler handler = new Handler();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_datas, container, false);
    }

    @Override
    public void initViews() {
        activity = (MainActivity) getActivity();

        listView = (ListView) rootView.findViewById(R.id.list_datas);
        ViewCompat.setNestedScrollingEnabled(listView, true);

        // The header is added once here, before any adapter; showPlaylists swaps adapters later
        // without adding it again.
        addHeaderView();
    }

    public void addHeaderView() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_playlist, null);

        TextView addPlaylist = (TextView) headerView.findViewById(R.id.tv_add_new_playlist);
        addPlaylist.setTypeface(activity.typefaceBold);

        // The fragment handles this button itself in onClick.
        headerView.findViewById(R.id.btn_add_playlist).setOnClickListener(this);
        listView.addHeaderView(headerView);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Loads once per fragment; any later reload goes through refresh. A call that arrives
        // before initViews is skipped because activity is still null.
        if (!isDataLoaded() && activity != null) {
            setDataLoaded(true);
            loadPlaylists();
        }
    }

    private void loadPlaylists() {
        AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A null cached list makes the data manager load its cache and read the playlists
                // on this background thread before the list is read again.
                ArrayList<Playlist> list = activity.dataManager.getPlaylists();
                if (list == null) {
                    activity.dataManager.loadCachedData(5);
                    activity.dataManager.readPlaylists();
                    list = activity.dataManager.getPlaylists();
                }

                final ArrayList<Playlist> loaded = activity.dataManager.preparePlaylists(activity, list);
                // The adapter and list view may only be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlaylists(loaded);
                    }
                });
            }
        });
    }

    private void showPlaylists(ArrayList<Playlist> list) {
        // The adapter is detached before the old list is cleared, so the list view never draws
        // from a collection that is being emptied.
        listView.setAdapter(null);

        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }

        playlists = list;

        // Any non-null list gets an adapter, an empty one included; only a null result leaves the
        // list with no adapter.
        if (list != null) {
            playlistAdapter = new MixedPlaylistAdapter(activity, list, activity.typefaceBold, activity.typefaceRegular, activity.rectImageOptions);
            listView.setAdapter(playlistAdapter);
            playlistAdapter.setListener(new MixedPlaylistAdapter.PlaylistListener() {
                @Override
                public void onPlaylistClick(Playlist playlist) {
                    activity.showPlaylistDetail(playlist, 12);
                }

                @Override
                public void onMenuClick(View anchor, Playlist playlist) {
                    showPlaylistMenu(anchor, playlist);
                }
            });
        }
    }

    public void showPlaylistMenu(View anchor, final Playlist playlist) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Plays from the first track with the whole playlist as the queue; a null or
                    // empty track list shows a toast instead.
                    case R.id.action_play_all: {
                        if (playlist != null) {
                            ArrayList<Track> tracks = playlist.getTracks();
                            if (tracks != null && tracks.size() > 0) {
                                activity.playTracks(tracks.get(0), tracks);
                            } else {
                                activity.showToast(R.string.info_nosong_playlist);
                            }
                        }
                    } break;

                    case R.id.action_rename_playlist: {
                        if (playlist != null) {
                            // The editor gets the existing playlist here, whereas onClick passes
                            // false and null to create one; its callback only redraws the current
                            // adapter instead of reloading.
                            activity.showPlaylistEditor(true, playlist, new Callback() {
                                @Override
                                public void onAction() {
                                    if (playlistAdapter != null)
                                        playlistAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } break;

                    case R.id.action_delete_playlist: {
                        if (playlist != null) {
                            confirmDelete(playlist);
                        }
                    } break;
                }
                // Every item, including an unmatched ID, is reported as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    private void confirmDelete(final Playlist playlist) {
        // Deletion runs only from the dialog's confirm callback, and refresh then reloads the list
        // from the data manager.
        activity.showConfirmDialog(R.string.title_confirm, getString(R.string.info_delete_playlist), R.string.title_ok, R.string.title_cancel, new Callback() {

            @Override
            public void onAction() {
                activity.dataManager.deletePlaylist(playlist);
                refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the header's add button is routed here; the editor's callback reloads through
        // refresh.
        switch (v.getId()) {
            case R.id.btn_add_playlist: {
                activity.showPlaylistEditor(false, null, new Callback() {
                    @Override
                    public void onAction() {
                        refresh();
                    }
                });
            } break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void refresh() {
        // Ignores calls made before initViews has set activity.
        if (activity != null) {
            loadPlaylists();
        }
    }
}
