/*
 * Checks startup and top-level navigation: the splash screen's storage check and permission
 * request, and back-key handling across detail and search pages. It also covers the options-menu
 * intents, the rate prompt on a later launch, and an offline start that reloads after a
 * connectivity broadcast. Each test gets a fresh app from setUp, and storage state, permissions
 * and network info are set through Robolectric shadows before the activity is built. The helpers
 * title, back and loaded read the action-bar title, send a back key and wait for a tagged
 * DBFragment to finish loading.
 */
package com.fennemex.musicfree.musicplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.fennemex.musicfree.musicplayer";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.setUp();
    }

    @Test
    public void splashSwallowsBackAndAsksForMissingStorageAfterOneSecond() throws Exception {
        // With storage removed, back is swallowed and the splash keeps running. No dialog exists
        // at 900 ms, and one appears by 1000 ms, so the check is delayed one second.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(900);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(splash.isFinishing());
        AppHost.idle(100);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The dialog's positive button opens the memory-card settings for a result.
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS,
                shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Returning with storage mounted is expected to let the splash continue into the main
        // screen.
        controller.pause().resume();
        AppHost.openMain(splash);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(1000);
        // A second splash with storage removed finishes when the dialog's negative button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void storagePermissionDeniedFinishesAndGrantedGoesOn() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(1000);
        // The splash asks for storage with request code 1001, and the same code is used when
        // delivering the answers below.
        assertEquals(1001, shadowOf(denied).getLastRequestedPermission().requestCode);
        // A denial shows "Permission denied" and finishes the splash.
        denied.onRequestPermissionsResult(1001, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
        SplashActivity granted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idle(1000);
        assertEquals(STORAGE, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is recorded in the shadow before the result is delivered, so any later
        // permission check agrees with the reply.
        shadowOf(app).grantPermissions(STORAGE);
        granted.onRequestPermissionsResult(1001, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.openMain(granted);
    }

    @Test
    public void backLeavesDetailAndSearchThenExitsOnSecondPress() throws Exception {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.layout_header_toplist).performClick();
        // The top-list header opens "Recommended songs"; back returns to Discover with the tabs
        // shown and the container hidden.
        assertEquals("Recommended songs", title(main));
        loaded(main, "TAG_FRAGMENT_RECOMMENDED_LIST");
        assertTrue(back(main));
        assertEquals("Discover", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        main.searchView.setQuery("love", true);
        assertEquals("Search music", title(main));
        loaded(main, "TAG_FRAGMENT_SEARCH");
        // Home leaves the search page and restores the title of the tab selected before searching,
        // here "Playlists".
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals("Playlists", title(main));
        // The first back only shows the exit toast. After 2.1 s of real sleep the window has
        // passed, so the next press again only warns, and an immediate third press finishes the
        // activity.
        back(main);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuOpensStoreMailShareAndWebsite() throws Exception {
        MainActivity main = AppHost.start();
        ShadowActivity shadow = shadowOf(main);
        // Rate opens the store page and marks the app rated; contact wraps a mailto SENDTO intent
        // in a chooser.
        shadow.clickMenuItem(R.id.action_rate_me);
        assertEquals(STORE, shadow.getNextStartedActivity().getDataString());
        assertTrue(AppSettings.isRated(main));
        shadow.clickMenuItem(R.id.action_contact_us);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        shadow.clickMenuItem(R.id.action_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share opens a chooser whose text includes the store link; the website item opens
        // ShowUrlActivity, which loads the site URL into its WebView.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        shadow.clickMenuItem(R.id.action_visit_website);
        Intent site = shadow.getNextStartedActivity();
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, site).setup().get();
        assertEquals("Our website", page.getSupportActionBar().getTitle());
        assertEquals("http://www.musicplayer.example/",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void ratePromptShowsOnThirdLaunch() throws Exception {
        // AppHost.start is the first launch and the next build the second, with no prompt yet. The
        // third launch shows the prompt, whose positive button marks the app rated and opens the
        // store page from the application context.
        AppHost.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertTrue(AppSettings.isRated(app));
        assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineStartLandsOnLibraryAndReloadsOnceOnline() throws Exception {
        // A disconnected Wi-Fi network is made active before start, so the main screen opens on
        // pager page 1, "Library", with an empty top list.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        MainActivity main = AppHost.start();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("Library", title(main));
        LinearLayout topList = main.findViewById(R.id.layout_top_list);
        assertEquals(0, topList.getChildCount());
        // Switching to connected and broadcasting CONNECTIVITY_ACTION must make the main screen
        // load the six top-list rows.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor(() -> topList.getChildCount() == 6);
    }

    private static String title(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    /**
     * Returns onKeyDown's result, which the detail-page case expects to be true.
     */
    private static boolean back(MainActivity main) {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void loaded(MainActivity main, String tag) throws Exception {
        // Polls until the fragment exists, has a view and reports that it is no longer loading.
        AppHost.waitFor(() -> {
            DBFragment fragment = (DBFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null && !fragment.isLoading();
        });
    }
}
