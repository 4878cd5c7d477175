package com.fennemex.musicfree.musicplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.playservice.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiServer;
import standin.MediaStoreProvider;
import unnamed.DownloadManager;
import unnamed.DataManager;
import unnamed.PlayerManager;
import unnamed.Track;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part, as a device would, for the tests and the start: the stand-in server and
 * the setting that points the app at it, mounted external storage, the storage permission, the
 * media store stand-in, media sources the player knows, and started services handed on.
 */
public final class AppHost {
    private static ApiServer server;
    private static ServiceController<MusicService> service;

    private AppHost() {
    }

    public static Application setUp() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        System.setProperty("musicplayer.server", server.getBaseUrl());
        // The app's singletons outlive a test in the same host; each test starts with new ones.
        for (Class<?> type : new Class<?>[]{DataManager.class, PlayerManager.class, DownloadManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        service = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return app;
    }

    /**
     * Runs the main looper, handing started services on, until the condition holds; the app's
     * background threads do their real work meanwhile. Fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            Thread.sleep(10);
        }
    }

    /**
     * Lets the given milliseconds of the main looper pass, handing started services on.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Starts the app from its launcher activity and returns the main screen it opens, once
     * Discover has loaded.
     */
    public static MainActivity start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return openMain(splash);
    }

    public static MainActivity openMain(Activity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.findViewById(R.id.progressBar1) == null
                || main.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
        return main;
    }

    /**
     * Turns the device's active network on (Wi-Fi, connected) or off.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Waits until the fragment shown under the tag has its view and is done loading; returns its
     * track list.
     */
    public static ListView waitForList(MainActivity main, String tag) throws Exception {
        waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && !((DBFragment) f).isLoading();
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_datas);
    }

    /**
     * The titles of the tracks a list shows.
     */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((Track) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * The list of the main screen's fragment of the given type.
     */
    public static ListView list(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list_datas);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Picks the item of the latest popup menu.
     */
    public static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }
}
