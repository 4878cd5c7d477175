/*
 * Runs the app's main screen: a three-page tab pager, a search box in the toolbar, a container
 * that overlays the tabs with detail or search results, and a mini player bar at the bottom.
 * onCreate builds the image options, controls and tabs, registers the activity as a player
 * listener, and either loads ads or waits for a connection. On the library page a search query
 * filters songs locally. On other pages a query fetches suggestions in the background and, when
 * submitted, opens a search fragment in the container. Detail views switch on setDetailMode, and a
 * back press undoes it through popFragment, while player, download and song callbacks refresh the
 * mini player and the pages.
 */
package com.fennemex.musicfree.musicplayer;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBPagerAdapter;
import com.fennemex.musicfree.musicplayer.behavior.BottomNavigation;
import com.fennemex.musicfree.musicplayer.fragment.FragmentDetailTracks;
import com.fennemex.musicfree.musicplayer.fragment.FragmentDiscover;
import com.fennemex.musicfree.musicplayer.fragment.FragmentLibraryHome;
import com.fennemex.musicfree.musicplayer.fragment.FragmentPlaylistHome;
import com.fennemex.musicfree.musicplayer.fragment.FragmentSearchTrack;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;
import com.fennemex.musicfree.musicplayer.view.DBViewPager;
import com.fennemex.musicfree.musicplayer.view.MaterialIconView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.Genre;
import unnamed.Playlist;
import unnamed.Track;
import unnamed.AppSettings;
import unnamed.ActivityUtils;
import unnamed.IntentHelper;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.SuggestionCursorAdapter;
import unnamed.PlayerManager;
import unnamed.DataManager;
import unnamed.AdManager;
import unnamed.SuggestionParser;
import unnamed.AppExecutors;
import unnamed.PlayerListener;
import unnamed.SearchCallback;

public class MainActivity extends DBFragmentActivity implements View.OnClickListener, DBFragmentActivity.ConnectivityListener, PlayerListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private DBViewPager viewPager;
    private FragmentDiscover discoverFragment;
    private FragmentLibraryHome libraryFragment;
    private FragmentPlaylistHome playlistFragment;
    private Menu optionsMenu;
    private DBPagerAdapter pagerAdapter;
    private FrameLayout contentContainer;
    /**
     * Backs the search suggestion dropdown; it is rebuilt on every suggestion result and closed in
     * onDestroy.
     */
    private MatrixCursor suggestionCursor;
    private String[] cursorColumns;
    /**
     * Single row buffer that is refilled for every suggestion row added to suggestionCursor.
     */
    private Object[] cursorRowValues;
    /**
     * Latest suggestion strings, indexed by the position SearchView reports when a suggestion is
     * clicked.
     */
    private ArrayList<String> suggestions;
    private AppBarLayout appBar;
    /**
     * Pager pages in tab order; setupTabs adds tabs, titles and pages in the same order, so index
     * i means the same page in all three lists.
     */
    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();
    public DisplayImageOptions rectImageOptions;
    /**
     * Built in onCreate; the rounded displayer's radius of 1000 turns any image up to 2000 px
     * across into a full circle.
     */
    public DisplayImageOptions circleImageOptions;
    private CircularProgressBar loadingProgress;
    private ImageView songImage;
    private TextView songTitle;
    private TextView singerText;
    private MaterialIconView playButton;
    private MaterialIconView prevButton;
    private MaterialIconView nextButton;
    /**
     * Bottom bar holding the now-playing artwork, text and transport buttons; it stays hidden
     * until a track is shown.
     */
    private BottomNavigation miniPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_bar_main);
        initToolbar();
        setPanelExpanded(true);
        dataManager.setMainScreenOpened(true);
        AppSettings.setKeepScreenOn(this, true);
        initFragmentList();
        // Shows a placeholder while loading, and caches in memory and on disk so repeated artwork
        // is not fetched again; EXIF handling keeps rotated photos upright.
        rectImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_rect_music_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        circleImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_circle_music_default)
                .displayer(new RoundedBitmapDisplayer(1000))
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Unselected tabs use the translucent white and the selected tab uses solid white.
        tabLayout.setTabTextColors(getResources().getColor(R.color.alpha_white),
            getResources().getColor(R.color.white));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        viewPager = (DBViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        // Detail and search fragments are placed here, over the pager, while detail mode is on.
        contentContainer = (FrameLayout) findViewById(R.id.container);
        // Swallow all touches on this overlay so they don't reach the views beneath it
        findViewById(R.id.img_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        active = true;
        // Must run before updateNowPlaying below, which writes into the mini player views that
        // this call looks up.
        initControls();
        setupTabs();
        registerPlayerListener(this);
        // Offline, ads wait until onConnectivityChanged reports a connection.
        if (!NetworkUtils.isOnline(this)) {
            registerConnectivityListener(this);
        } else {
            loadAds();
        }
        showRateDialog();
        // A track may already be loaded in the PlayerManager singleton when this activity is
        // created, so the mini player is restored from it.
        Track currentTrack = PlayerManager.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            updateNowPlaying(currentTrack);
            playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance()
                .isPlaying() ? R.string.icon_pause : R.string.icon_play)));
        }
    }

    /**
     * Sets the toolbar to the discovery title with a flat dark-primary look, matching the page
     * that is shown first when online.
     */
    private void initToolbar() {
        setupToolbar();
        setActionBarTitle(R.string.title_discovery);
        flattenToolbar();
        setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Besides the base stop, lets the screen sleep again and asks AdManager to show an ad. If the
     * media player was released, it recreates the player and its helper so a later play has one to
     * use; any failure is only logged.
     */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        AppSettings.setKeepScreenOn(this, false);
        AdManager.getInstance(this).show();
        try {
            if (PlayerManager.getInstance().getMediaPlayer() == null) {
                PlayerManager.getInstance().initPlayer();
                DataManager.getInstance().initHelper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the mini player views: the three buttons go to onClick, and tapping the bar itself
     * opens the full player.
     */
    private void initControls() {
        miniPlayer = (BottomNavigation) findViewById(R.id.layout_listen_music);
        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusicPlayer();
            }
        });
        playButton = (MaterialIconView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        prevButton = (MaterialIconView) findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = (MaterialIconView) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        songTitle = (TextView) findViewById(R.id.tv_song);
        songTitle.setTypeface(typefaceRegular);
        // A TextView only runs its marquee while selected, so this lets long song titles scroll.
        songTitle.setSelected(true);
        singerText = (TextView) findViewById(R.id.tv_singer);
        singerText.setTypeface(typefaceRegular);
        songImage = (ImageView) findViewById(R.id.img_song);
        loadingProgress = (CircularProgressBar) findViewById(R.id.img_status_loading);
        setMiniPlayerVisible(false);
    }

    /**
     * Builds tabs and pages in lockstep: 0 discover, 1 library, 2 playlists. The tab listener and
     * the search routing index tabFragments and tabTitles by the same position.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_hot))));
        tabTitles.add(getString(R.string.title_discovery));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_library))));
        tabTitles.add(getString(R.string.title_library));
        tabLayout.addTab(tabLayout.newTab().setText(Html.fromHtml(getString(R.string.icon_playlist))));
        tabTitles.add(getString(R.string.title_playlist));
        // Tab labels are icon glyph strings, so they only render as icons in the Material Icons
        // font.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons.ttf");
        applyTabTypeface(tabLayout, font);
        discoverFragment = (FragmentDiscover) Fragment.instantiate(this,
            FragmentDiscover.class.getName(), new Bundle());
        tabFragments.add(discoverFragment);
        libraryFragment = (FragmentLibraryHome) Fragment.instantiate(this,
            FragmentLibraryHome.class.getName(), new Bundle());
        tabFragments.add(libraryFragment);
        // Only one of the first two pages is flagged visible at the start: discover when online,
        // otherwise library.
        if (NetworkUtils.isOnline(this) && discoverFragment != null) {
            discoverFragment.setUserVisible(true);
        } else {
            libraryFragment.setUserVisible(true);
        }
        playlistFragment = (FragmentPlaylistHome) Fragment.instantiate(this,
            FragmentPlaylistHome.class.getName(), new Bundle());
        tabFragments.add(playlistFragment);
        pagerAdapter = new DBPagerAdapter(getSupportFragmentManager(),
            tabFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (3) keeps every page alive, so the typed fragment
        // references stay attached to the pager.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        // Page swipes move the tab indicator through the library listener; the override only
        // delegates.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // Each tab selection closes search, moves the pager, sets the title from tabTitles, and
        // calls loadData on that page every time it is selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                closeSearch();
                viewPager.setCurrentItem(tab.getPosition());
                setActionBarTitle(tabTitles.get(tab.getPosition()));
                ((DBFragment) tabFragments.get(tab.getPosition())).loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Offline start lands on the library page, index 1.
        if (!NetworkUtils.isOnline(this)) {
            viewPager.setCurrentItem(tabFragments.indexOf(libraryFragment));
            registerConnectivityListener(this);
        }
    }

    private void setMiniPlayerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the bar gives up its layout space when hidden.
        miniPlayer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openMusicPlayer() {
        // Opens the full player sliding up from the bottom while this activity stays still.
        ActivityUtils.startActivityWithAnimation(this, R.anim.slide_in_from_bottom, R.anim.nothing, false,
            new Intent(this, MusicPlayerActivity.class));
    }

    /**
     * Passes the new connection state to every page. Ads are requested on each reconnect, but not
     * on a disconnect.
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        if (tabFragments != null && tabFragments.size() > 0) {
            for (Fragment fragment : tabFragments) {
                ((DBFragment) fragment).onUserVisible(connected);
            }
        }
        if (connected) {
            loadAds();
        }
    }

    /**
     * Releases the suggestion cursor and lists. After tabFragments is nulled, the null checks in
     * refreshFragments and onConnectivityChanged skip their page loops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cursorColumns = null;
        cursorRowValues = null;
        try {
            if (suggestionCursor != null) {
                suggestionCursor.close();
                suggestionCursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tabFragments != null) {
            tabFragments.clear();
            tabFragments = null;
        }
        if (tabTitles != null) {
            tabTitles.clear();
            tabTitles = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so setSearchMenuVisible can toggle the search item; before the menu is created it
        // is null and toggling does nothing.
        optionsMenu = menu;
        setupSearch(menu, R.id.action_search, new SearchCallback() {
            @Override
            public void onSearchOpened() {
            }

            @Override
            public void onSearchClosed() {
                // Closing search on any page other than the library clears the query text. On the
                // library page the text stays, so it still matches the filtered list.
                if (libraryFragment != null && viewPager.getCurrentItem() !=
                    tabFragments.indexOf(libraryFragment)) {
                    searchView.setQuery("", false);
                }
            }

            @Override
            public void onSearchTextChanged(String query) {
                // On the library page each keystroke filters local songs. Elsewhere a non-empty
                // query starts a suggestion fetch, and an empty one does nothing.
                if (libraryFragment != null && viewPager.getCurrentItem() ==
                    tabFragments.indexOf(libraryFragment)) {
                    libraryFragment.filterSongs(query);
                } else if (!(StringUtils.isEmpty(query))) {
                    loadSuggestions(query);
                }
            }

            @Override
            public void onSearchSubmit(String query) {
                if (libraryFragment != null && viewPager.getCurrentItem() ==
                    tabFragments.indexOf(libraryFragment)) {
                    libraryFragment.filterSongs(query);
                } else if (!(StringUtils.isEmpty(query))) {
                    performSearch(query);
                }
            }
        });
        // Suggestion clicks fill the box and run the search with the string at the same index in
        // suggestions.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Guards against a click arriving before any suggestion list has been stored.
                if (suggestions != null && suggestions.size() > 0) {
                    searchView.setQuery(suggestions.get(position), false);
                    performSearch(suggestions.get(position));
                }
                // Returning false also lets SearchView run its default suggestion handling.
                return false;
            }
        });
        return true;
    }

    /**
     * Every branch falls through to the superclass call. Home works as a back press, popping a
     * shown detail fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sleep_mode:
                showSleepTimer();
                break;
            case R.id.action_equalizer:
                openEqualizer();
                break;
            case android.R.id.home:
                handleDetailBack();
                break;
            case R.id.action_rate_me:
                IntentHelper.openUrl(this, String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName()));
                // Records that the user was sent to the store page.
                AppSettings.setRated(this, true);
                break;
            case R.id.action_contact_us:
                IntentHelper.sendEmail(this, "support@musicplayer.example", "", "");
                break;
            // The braces scope the local variables of the share case.
            case R.id.action_share: {
                final String appURL = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
                String shareText = String.format(getString(R.string.info_share_app), getString(R.string.app_name), appURL);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, getString(R.string.info_share)));
            }
            break;
            case R.id.action_visit_website:
                showUrlPage(getString(R.string.info_visit_website), "http://www.musicplayer.example/");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSearchMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
        }
    }

    /**
     * The playlist is stored before the detail fragment is created; the type decides the fragment
     * tag, e.g. 12 gives TAG_FRAGMENT_DETAIL_PLAYLIST.
     */
    public void showPlaylistDetail(Playlist item, int type) {
        dataManager.setCurrentPlaylist(item);
        setActionBarTitle(item.getName());
        showDetailFragment(type);
    }

    /**
     * Passes the type to FragmentDetailTracks under the key "type". The tag comes from
     * getFragmentTag, so a type other than 12, 13, 15 or 16 gets a null tag.
     */
    private void showDetailFragment(int type) {
        setDetailMode(true);
        Bundle bonusData = new Bundle();
        bonusData.putInt("type", type);
        showFragment(getFragmentTag(type), R.id.container, FragmentDetailTracks.class.getName(), 0,
            bonusData);
    }

    public void showRecommended() {
        setActionBarTitle(R.string.title_recommended);
        setDetailMode(true);
        showDetailFragment(15);
    }

    /**
     * Stores the genre first, then shows the detail fragment for type 16, which is tagged
     * TAG_FRAGMENT_DETAIL_GENRE.
     */
    public void showGenreDetail(Genre item) {
        dataManager.setCurrentGenre(item);
        setActionBarTitle(item.getName());
        setDetailMode(true);
        showDetailFragment(16);
    }

    /**
     * Maps a detail type to its fragment tag, e.g. 15 gives TAG_FRAGMENT_RECOMMENDED_LIST.
     * onMusicEvent later finds the playlist detail by the tag for 12.
     */
    private String getFragmentTag(int type) {
        return type == 12 ? "TAG_FRAGMENT_DETAIL_PLAYLIST" :
            (type == 13 ? "TAG_FRAGMENT_TOP_PLAYLIST" :
                (type == 16 ? "TAG_FRAGMENT_DETAIL_GENRE" :
                    (type == 15 ? "TAG_FRAGMENT_RECOMMENDED_LIST" :
                        null)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed when handleDetailBack pops or blocks. Otherwise the default handling
        // runs and may finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleDetailBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order matters: a loading fragment in the inherited fragments list blocks back entirely.
     * Only after that check is the top fragment popped, and only a successful pop restores the
     * current tab's title and leaves detail mode.
     */
    private boolean handleDetailBack() {
        boolean handled = false;
        // A fragment that is still loading consumes the back press
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment && ((DBFragment) fragment).isLoading()) {
                    return true;
                }
            }
        }
        if (popFragment(null)) {
            setActionBarTitle(tabTitles.get(viewPager.getCurrentItem()));
            setDetailMode(false);
            handled = true;
        }
        return handled;
    }

    /**
     * The container and the tab strip are mutually exclusive. Detail mode also hides search and
     * shows a back arrow, and it expands the app bar so that arrow is on screen.
     */
    public void setDetailMode(boolean enabled) {
        contentContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(!enabled ? View.VISIBLE : View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        getSupportActionBar().setHomeButtonEnabled(enabled);
        setSearchMenuVisible(!enabled);
        if (enabled) {
            appBar.setExpanded(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white1_24dp);
        }
    }

    @Override
    public void onMusicEvent(int event) {
        // Events 7 and 8 both refresh the favorites list, 9 refreshes the playlist page and any
        // open playlist detail, and 10 refreshes the lists; other values are ignored.
        switch (event) {
            case 7:
                refreshFavorites();
                break;
            case 8:
                refreshFavorites();
                break;
            case 9:
                if (playlistFragment != null) {
                    playlistFragment.refresh();
                    // The playlist detail is refreshed only if it is currently in the fragment
                    // manager.
                    if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null) {
                        ((FragmentDetailTracks) getSupportFragmentManager()
                            .findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST"))
                            .refresh();
                    }
                }
                break;
            case 10:
                refreshLists();
                break;
        }
    }

    /**
     * Updates track status on the discover page, reloads the library (a finished download joins
     * it), then asks the base class to update its fragments.
     */
    private void refreshLists() {
        if (discoverFragment != null) {
            discoverFragment.refreshTrackStatus();
        }
        libraryFragment.refresh();
        updateFragments();
    }

    @Override
    public void onDownloadEvent(long id, int event, String path) {
        // Event 82 attaches the downloaded file to the track id. Event 83 deletes that song and
        // refreshes the lists.
        if (event == 82) {
            attachLocalFiles(id);
        } else if (event == 83) {
            dataManager.removeDownload(id);
            refreshLists();
        }
    }

    /**
     * Looked up by tag, so nothing happens unless the favorites fragment is shown.
     */
    private void refreshFavorites() {
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null) {
            ((FragmentDetailTracks) getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_FAVORITE"))
                .refresh();
        }
    }

    @Override
    public void onSongEvent(int event, long songId) {
        // For event 11, if the affected song is the one playing, the service first skips to the
        // next track; then all pages refresh.
        if (event == 11) {
            if (PlayerManager.getInstance().getCurrentId() == songId) {
                sendServiceAction(".action.NEXT");
            }
            refreshFragments();
        }
    }

    @Override
    public void refreshFragments() {
        super.refreshFragments();
        // Assumes playlistFragment and libraryFragment exist whenever tabFragments has entries;
        // setupTabs creates them together.
        if (tabFragments != null && tabFragments.size() > 0) {
            playlistFragment.refresh();
            if (discoverFragment != null) {
                discoverFragment.refreshTrackStatus();
            }
            libraryFragment.refresh();
        }
    }

    /**
     * The mini player always shows the item. A null or empty list leaves the playlist and playback
     * unchanged.
     */
    public void playTracks(Track item, ArrayList<Track> items) {
        updateNowPlaying(item);
        if (items != null && items.size() > 0) {
            // The player gets a clone, so later changes to the caller's list do not alter the
            // player's queue.
            PlayerManager.getInstance().setPlaylist((ArrayList<Track>) items.clone());
            Track currentTrack = PlayerManager.getInstance().getCurrentTrack();
            boolean sameSong = currentTrack != null && currentTrack.getId() == item.getId();
            // When the same song is picked again and a player exists, only the button icon is
            // synced and playback is not restarted.
            if (sameSong) {
                try {
                    if (PlayerManager.getInstance().getMediaPlayer() != null) {
                        playButton.setText(Html.fromHtml(getString(PlayerManager.getInstance()
                            .isPlaying() ? R.string.icon_pause : R.string.icon_play)));
                    } else {
                        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                        // The service is told to PLAY only when PlayerManager accepted the track.
                        if (PlayerManager.getInstance().play(item)) {
                            sendServiceAction(".action.PLAY");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the button falls back to the play icon and the service is
                    // stopped.
                    playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
                    sendServiceAction(".action.STOP");
                }
            } else {
                if (PlayerManager.getInstance().play(item)) {
                    sendServiceAction(".action.PLAY");
                }
            }
        }
    }

    private void updateNowPlaying(Track item) {
        if (item != null) {
            miniPlayer.setVisibility(View.VISIBLE);
            if (!item.isLocal()) {
                String path = item.getArtworkPath();
                if (!(StringUtils.isEmpty(path))) {
                    if (path.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(path, songImage, rectImageOptions);
                    } else {
                        path = "file://" + path;
                        ImageLoader.getInstance().displayImage(path, songImage, rectImageOptions);
                    }
                } else {
                    songImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            } else {
                Uri albumArt = item.getArtworkUri();
                if (albumArt != null) {
                    String uri = albumArt.toString();
                    ImageLoader.getInstance().displayImage(uri, songImage, rectImageOptions);
                } else {
                    songImage.setImageResource(R.drawable.ic_rect_music_default);
                }
            }
            // The title is parsed as HTML, so entities such as &amp; show as characters.
            songTitle.setText(Html.fromHtml(item.getTitle()));
            String artist = item.getArtist();
            // An empty artist, or the literal placeholder "<unknown>" in any case, shows the
            // localized unknown label.
            if (!StringUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
                singerText.setText(artist);
            } else {
                singerText.setText(R.string.title_unknown);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // While playing, the button offers pause; while paused, it offers play.
        playButton.setText(Html.fromHtml(getString(playing ? R.string.icon_pause :
            R.string.icon_play)));
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    /**
     * Hides the bar and resets the button, so a later updateNowPlaying brings the bar back with
     * the play icon.
     */
    @Override
    public void onPlaybackStopped() {
        setMiniPlayerVisible(false);
        playButton.setText(Html.fromHtml(getString(R.string.icon_play)));
    }

    /**
     * Reloads artwork and text from the player's current track once it is prepared.
     */
    @Override
    public void onTrackLoaded() {
        setControlsVisible(false);
        updateNowPlaying(PlayerManager.getInstance().getCurrentTrack());
    }

    @Override
    public void onTrackLoading() {
        setControlsVisible(true);
    }

    /**
     * The service could not play the track: the buttons come back in place of the spinner.
     */
    @Override
    public void onPlayError() {
        setControlsVisible(false);
    }

    @Override
    public void onPlayModeChanged() {
    }

    /**
     * The buttons never touch the player directly. They send actions to the service, and the
     * resulting UI changes arrive through the listener callbacks above.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                sendServiceAction(".action.NEXT");
                break;
            case R.id.btn_play:
                sendServiceAction(".action.TOGGLE_PLAYBACK");
                break;
            case R.id.btn_prev:
                sendServiceAction(".action.PREVIOUS");
                break;
        }
    }

    /**
     * The buttons use INVISIBLE so they keep their space, while the spinner uses GONE.
     */
    private void setControlsVisible(boolean loading) {
        playButton.setVisibility(!loading ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(!loading ? View.VISIBLE : View.INVISIBLE);
        prevButton.setVisibility(!loading ? View.VISIBLE : View.INVISIBLE);
        loadingProgress.setVisibility(!loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Fetches suggestions on the network executor, using the default locale's country and the
     * encoded query. If the stream or the parsed list is null, the previous suggestions stay.
     */
    private void loadSuggestions(final String query) {
        AppExecutors.getInstance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final InputStream inputStream = NetworkUtils.openStream(String.format(
                    "http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&hl=%1$s&q=%2$s",
                    Locale.getDefault().getCountry(), StringUtils.urlEncode(query)));
                if (inputStream != null) {
                    final ArrayList<String> list = SuggestionParser.parse(inputStream);
                    if (list != null) {
                        // Cursor and adapter work must run on the UI thread, where SearchView
                        // lives.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is detached before the old cursor is closed, so the
                                // dropdown never reads a closed cursor.
                                searchView.setSuggestionsAdapter(null);
                                if (suggestions != null) {
                                    suggestions.clear();
                                    suggestions = null;
                                }
                                suggestions = list;
                                try {
                                    cursorRowValues = null;
                                    cursorColumns = null;
                                    if (suggestionCursor != null) {
                                        suggestionCursor.close();
                                        suggestionCursor = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // CursorAdapter needs an "_id" column. For the list ["a","b"] the
                                // rows become (0,"a") and (1,"b"), so each row id equals the
                                // position that onSuggestionClick indexes.
                                cursorColumns = new String[]{"_id", "text"};
                                cursorRowValues = new Object[]{0, "default"};
                                suggestionCursor = new MatrixCursor(cursorColumns);
                                int len = list.size();
                                for (int i = 0; i < len; i++) {
                                    cursorRowValues[0] = i;
                                    cursorRowValues[1] = list.get(i);
                                    suggestionCursor.addRow(cursorRowValues);
                                }
                                SuggestionCursorAdapter adapter = new SuggestionCursorAdapter(MainActivity.this, suggestionCursor, list);
                                searchView.setSuggestionsAdapter(adapter);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reuses an existing search fragment by running the new query in it. Otherwise it pops the
     * current detail fragment, switches to detail mode and shows a new search fragment, with the
     * query in the bundle under "bonus_data".
     */
    private void performSearch(String query) {
        closeSearch();
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH") != null) {
            ((FragmentSearchTrack) getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_SEARCH")).search(query);
        } else {
            popFragment(null);
            Bundle bonusData = new Bundle();
            bonusData.putString("bonus_data", query);
            // Read after the pop, so the new search fragment is placed relative to whatever
            // fragment is current then, if any.
            String currentTag = getCurrentFragmentTag();
            setActionBarTitle(R.string.title_search_music);
            setDetailMode(true);
            // setDetailMode hides search, so it is shown again here to let the user search from
            // the results.
            setSearchMenuVisible(true);
            if (StringUtils.isEmpty(currentTag)) {
                showFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearchTrack.class.getName(), 0,
                    bonusData);
            } else {
                showFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearchTrack.class.getName(),
                    currentTag, bonusData);
            }
        }
    }

    /**
     * Called by the search page once its results are in: the keyboard goes away so they show.
     */
    public void onSearchCompleted() {
        NetworkUtils.hideKeyboard(this, searchView);
    }

    /**
     * Called before a library track is played: the keyboard of the filter box goes away.
     */
    public void prepareForPlayback() {
        NetworkUtils.hideKeyboard(this, searchView);
    }
}
