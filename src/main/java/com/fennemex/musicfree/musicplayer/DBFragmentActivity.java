/*
 * Acts as a shared base activity that screens extend. onCreate loads the fonts, builds a reusable
 * progress dialog and reads the screen size. After that it offers helpers for dialogs, toasts,
 * toolbar and search setup, banner and interstitial ads, and adding fragments on top of one
 * another. Fragments shown through showFragment are also tracked in the fragments list, so
 * initFragmentList has to run first, or the list stays null and the fragments are not tracked.
 * Playback commands go to MusicService as intents, and replies come back as broadcasts that
 * PlayerReceiver routes to the registered PlayerListener or to the hooks onMusicEvent, onSongEvent
 * and onDownloadEvent. Those hooks are empty here, so subclasses override them to react.
 */
package com.fennemex.musicfree.musicplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.utils.L;
import com.fennemex.musicfree.musicplayer.abtractclass.fragment.DBFragment;
import com.fennemex.musicfree.musicplayer.playservice.MusicService;
import com.triggertrap.seekarc.SeekArc;

import hotchemi.android.rate.e;

import java.io.File;
import java.util.ArrayList;

import unnamed.Playlist;
import unnamed.Track;
import unnamed.AppSettings;
import unnamed.Callback;
import unnamed.NetworkUtils;
import unnamed.Logger;
import unnamed.IntentHelper;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ItemSizes;
import unnamed.PlayerManager;
import unnamed.DataManager;
import unnamed.DownloadManager;
import unnamed.PlayerListener;
import unnamed.SearchCallback;

public class DBFragmentActivity extends AppCompatActivity implements ItemSizes {
	/**
	 * Log tag passed to Logger.debug by the ad listener, the download menu action and
	 * PlayerReceiver.
	 */
	public static final String TAG = DBFragmentActivity.class.getSimpleName();

	// Fonts setting
	public Typeface typefaceRegular;
	/**
	 * The light face is applied to the progress dialog message and passed, together with the bold
	 * face, to the confirm dialog builder; the other faces go to the playlist and sleep dialogs.
	 */
	public Typeface typefaceLight;
	public Typeface typefaceBold;
	public Typeface typefaceItalic;

	// Data
	public DataManager dataManager;

	// Data
	public boolean active;
	/**
	 * Fragments opened through showFragment, with the newest last; popFragment removes from the
	 * end, and getCurrentFragmentTag reads index 0. The list is null until initFragmentList runs,
	 * and each method that uses it checks for null first.
	 */
	public ArrayList<Fragment> fragments;
	/**
	 * Assigned in setupSearch. While it is expanded (not iconified), back presses close the search
	 * instead of running the exit handling.
	 */
	public SearchView searchView;

	// Private members
	private Dialog progressDialog;
	/**
	 * Non-null only while registered: registerPlayerListener uses it as a guard against
	 * registering twice, and onDestroy unregisters it and sets it back to null.
	 */
	private PlayerReceiver playerReceiver;
	/**
	 * Target of PlayerReceiver's state callbacks; it may be null, so every dispatch checks it
	 * first.
	 */
	private PlayerListener playerListener;
	/**
	 * Same guard role as playerReceiver, but for connectivity broadcasts.
	 */
	private ConnectivityReceiver connectivityReceiver;
	private ConnectivityListener connectivityListener;
	/**
	 * Stays 0 when ScreenUtils does not return exactly two values.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Back presses counted for the double press exit in handleBackPress; it resets to 0 when the
	 * gap between presses exceeds two seconds.
	 */
	private int exitPressCount;
	/**
	 * Wall clock time in milliseconds of the last counted back press.
	 */
	private long lastBackPressTime;
	/**
	 * Looked up in loadAds; it is null before that call, or when the current layout has no
	 * layout_ads view, which is why hideAds checks it.
	 */
	private RelativeLayout adsLayout;
	/**
	 * Written by setPanelExpanded; onKeyDown reads it to choose between the exit dialog and the
	 * double press exit.
	 */
	private boolean panelExpanded;
	/**
	 * Labels shown by the playlist chooser, with the create entry at index 0 so that a pick i > 0
	 * maps to playlists.get(i - 1). It is reset to null when the chooser handles a click.
	 */
	private String[] playlistNames;


	/**
	 * Init when app start
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit RGBA surface for the window.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// Keeps the soft keyboard hidden when the activity opens, even if a text field takes
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Init font face
		typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		// createFromAsset throws when the asset is missing, which would abort onCreate before the
		// dialog and data manager are set up.
		typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		typefaceItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
		// Init progress dialog, once its light font is set
		initProgressDialog();
		// Init data manager
		dataManager = DataManager.getInstance();
		// Init screen sizes
		int[] screenSizes = ScreenUtils.getScreenSize(this);
		// On any other result the width and height keep their default 0.
		if (screenSizes != null && screenSizes.length == 2) {
			screenWidth = screenSizes[0];
			screenHeight = screenSizes[1];
		}
		L.disableLogging();
	}

	/**
	 * Shows rate dialog
	 */
	public void showRateDialog() {
		// The prompt is built only while AppSettings has no rated flag; only the positive button
		// sets that flag.
		if (!AppSettings.isRated(this)) {
			hotchemi.android.rate.a.a((Context) this)
					.b(0)
					.a(3)
					.c(1)
					.a(true)
					.b(false)
					.c(false)
					.a(new e() {

						@Override
						public void a(int which) {
							// Only the positive button records the rating and opens the store
							// page; any other button leaves the flag unset, so the check above
							// passes again on the next call.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								AppSettings.setRated(DBFragmentActivity.this, true);
								// %1$s is filled with this app's package name to build the store
								// listing address.
								String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
								IntentHelper.openUrl(DBFragmentActivity.this, url);
							}
						}

					}).a();
			hotchemi.android.rate.a.a(this);
		}
	}

	/**
	 * Loads ads for apps
	 */
	public void loadAds() {
		// Looked up on every call. A layout without layout_ads gives null, which sends the call to
		// the hide branch.
		adsLayout = (RelativeLayout) findViewById(R.id.layout_ads);
		// A banner is requested only when the device is online and the container exists; otherwise
		// the container is hidden, if it exists.
		if (NetworkUtils.isOnline(this) && adsLayout != null) {
			AdView adView = new AdView(this);
			adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			adsLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			// The banner container becomes visible only after an ad has actually arrived.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.debug(TAG, "===========>Add loaded");
					showAds();
				}
			});
			adView.loadAd(adRequest);
			// Hidden right after the request, so the empty container takes no room until
			// onAdLoaded calls showAds.
			hideAds();
		} else {
			hideAds();
		}
	}

	/**
	 * Shows interstitial ad
	 *
	 * @param callback
	 */
	public void showInterstitial(final Callback callback) {
		// The callback runs when the ad is closed, when it fails to load, or straight away when
		// offline, so the caller's flow continues in each of these cases.
		if (NetworkUtils.isOnline(this)) {
			// Built on the application context rather than the activity.
			final InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The interstitial is shown as soon as it has loaded, with no further check.
					interstitialAd.show();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					if (callback != null) {
						callback.onAction();
					}
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					if (callback != null) {
						callback.onAction();
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onAction();
			}
		}
	}

	/**
	 * Shows banner ads
	 */
	public void showAds() {
		// Reached from the banner's onAdLoaded, which only happens after loadAds has assigned
		// adsLayout.
		adsLayout.setVisibility(View.VISIBLE);
		restoreControlLayout();
	}

	/**
	 * Hides banner ads
	 */
	public void hideAds() {
		// adsLayout is null before loadAds or when the layout has no ad container; then nothing
		// changes, and the controls are not realigned.
		if (adsLayout != null) {
			adsLayout.setVisibility(View.GONE);
			alignControlLayoutBottom();
		}
	}

	/**
	 * Puts the player controls back above the banner; screens with such controls override it.
	 */
	public void restoreControlLayout() {
	}

	/**
	 * Moves the player controls to the bottom while no banner shows; screens with such controls
	 * override it.
	 */
	public void alignControlLayoutBottom() {
	}

	/**
	 * Un-registers the listener when destroy this activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only if it was registered. Setting it to null keeps the
		// guards in the register methods consistent.
		if (playerReceiver != null) {
			unregisterReceiver(playerReceiver);
			playerReceiver = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	/**
	 * Handles back button when press
	 *
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && (searchView == null || searchView.isIconified())) {
			// With the panel collapsed, back opens the exit confirmation dialog; with it expanded,
			// the double press rule applies. Back is consumed here unless search is open, which
			// the default handling closes instead.
			if (!panelExpanded) {
				// confirmExit stops playback only after the user picks yes.
				confirmExit();
			} else {
				handleBackPress();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Update when panel expand
	 *
	 * @param panelExpanded
	 */
	public void setPanelExpanded(boolean panelExpanded) {
		this.panelExpanded = panelExpanded;
	}

	/**
	 * Exits when back is pressed twice within two seconds
	 */
	private void handleBackPress() {
		// Example: a first press at t=1000 ms shows the toast and sets the count to 1. A second
		// press at t=2500 (gap 1500 ≤ 2000) stops playback and finishes. A second press at t=3500
		// (gap 2500) resets the count and is then handled as a new first press.
		if (exitPressCount >= 1) {
			if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
				// Playback is stopped before finish so that the playing flag is cleared and the
				// data manager is released.
				stopPlayback();
				finish();
				return;
			} else {
				exitPressCount = 0;
			}
		}
		// Reached by every press that does not exit: it restarts the two second window and asks
		// for another press.
		lastBackPressTime = System.currentTimeMillis();
		showToast(R.string.info_press_again_to_exit);
		exitPressCount++;
	}

	/**
	 * Create a confirm dialog
	 *
	 * @param image
	 * @param title
	 * @param positiveText
	 * @param negativeText
	 * @param message
	 * @param positiveCallback
	 * @param negativeCallback
	 */
	public MaterialDialog createConfirmDialog(int image, int title, int positiveText, int negativeText, String message,
												 final Callback positiveCallback, final Callback negativeCallback) {
		// Builds the dialog but does not show it; the showConfirmDialog variants and confirmExit
		// call show on the result.
		MaterialDialog.a builder = new MaterialDialog.a(this);
		builder.a(title);
		// -1 means no icon: showConfirmDialog passes -1, and confirmExit passes the launcher icon.
		if (image != -1) {
			builder.c(image);
		}
		builder.b(message);
		builder.k(getResources().getColor(R.color.white));
		builder.b(getResources().getColor(R.color.colorPrimary));
		builder.d(getResources().getColor(R.color.black_text));
		builder.h(getResources().getColor(R.color.colorAccent));
		builder.i(getResources().getColor(R.color.black_text));
		builder.j(negativeText);
		builder.g(positiveText);
		builder.a(true);
		builder.a(typefaceBold, typefaceLight);
		builder.a(new MaterialDialog.b() {
			// Each button callback is optional and is skipped when null.
			@Override
			public void b(MaterialDialog dialog) {
				super.b(dialog);
				if (positiveCallback != null) {
					positiveCallback.onAction();
				}
			}

			@Override
			public void c(MaterialDialog dialog) {
				super.c(dialog);
				if (negativeCallback != null) {
					negativeCallback.onAction();
				}
			}
		});
		// Returns the built dialog without showing it.
		return builder.b();
	}

	/**
	 * Shows confirm dialog
	 *
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param positiveCallback
	 */
	public void showConfirmDialog(int title, String message, int positiveText, int negativeText,
								  final Callback positiveCallback) {
		// Passes null as the negative callback, so none of the caller's code runs on the negative
		// button.
		MaterialDialog dialog = createConfirmDialog(-1, title, positiveText, negativeText, message, positiveCallback, null);
		dialog.show();
	}

	/**
	 * Shows confirm dialog
	 *
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param negativeText
	 * @param positiveCallback
	 * @param negativeCallback
	 */
	public void showConfirmDialog(int title, String message, int positiveText, int negativeText,
								  final Callback positiveCallback, final Callback negativeCallback) {
		// Same as above, but the caller also reacts to the negative button.
		MaterialDialog dialog = createConfirmDialog(-1, title, positiveText, negativeText, message, positiveCallback, negativeCallback);
		dialog.show();
	}

	/**
	 * Confirm exit app
	 */
	public void confirmExit() {
		// Yes stops playback and finishes the activity; No runs an empty callback, which leaves
		// everything as it was.
		MaterialDialog dialog = createConfirmDialog(R.drawable.ic_launcher, R.string.title_confirm,
				R.string.title_yes, R.string.title_no,
				getString(R.string.info_close_app), new Callback() {

					@Override
					public void onAction() {
						stopPlayback();
						finish();
					}
				}, new Callback() {

					@Override
					public void onAction() {

					}
				});
		dialog.show();
	}

	/**
	 * Init progress dialog
	 */
	private void initProgressDialog() {
		// Built once in onCreate and reused by every showProgress call, which only replaces the
		// message text.
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.item_progress_bar);
		((TextView) progressDialog.findViewById(R.id.tv_message)).setTypeface(typefaceLight);
		// Not cancelable, and the key listener below consumes back, so only hideProgress closes
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed so the dialog stays up during long work; other keys are passed
                // on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }
                return false;
            }

        });
	}

	/**
	 * Shows loading dialog
	 */
	public void showLoading() {
		// Uses the generic loading text; confirmDeleteSong relies on it while a track is being
		// deleted.
		showProgress(R.string.info_loading);
	}

	/**
	 * Shows progress dialog
	 *
	 * @param message
	 */
	public void showProgress(int message) {
		showProgress(getString(message));
	}

	/**
	 * Shows progress dialog
	 *
	 * @param message
	 */
	public void showProgress(String message) {
		// Null only if initProgressDialog has not run, in which case nothing is shown.
		if (progressDialog != null) {
			((TextView) progressDialog.findViewById(R.id.tv_message)).setText(message);
			// A call while the dialog is showing only swaps the text, so repeated calls don't show
			// it twice.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Hides progress dialog
	 */
	public void hideProgress() {
		if (progressDialog != null) {
			// Dismissal does not depend on how many times showProgress was called; one call closes
			// the dialog.
			progressDialog.dismiss();
		}
	}

    /**
     * Gets screen width
     */
    public int getScreenWidth() {
        // Returns 0 if the screen size lookup in onCreate failed.
        return screenWidth;
    }

    /**
     * Shows toast message
     *
     * @param message
     */
    public void showToast(int message) {
        showToast(getString(message));
    }

    /**
     * Shows toast message
     *
     * @param message
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops if have an active playback service
     */
    public void stopPlayback() {
        // Clears the saved playing flag, then releases the data manager; nothing is sent to
        // MusicService from here.
        AppSettings.setPlaying(this, false);
        dataManager.release();
    }

    /**
     * Inits a list for fragments
     */
    public void initFragmentList() {
        // Must run before showFragment for fragments to be tracked; calling it again discards the
        // tracked entries.
        fragments = new ArrayList<>();
    }

    /**
     * Adds fragment to stack
     */
    public void addFragmentToStack(Fragment fragment) {
        // Ignored when the fragment is null or the list was never created; adds lock on the list
        // itself, as popFragment does.
        if (fragment != null && fragments != null) {
            synchronized (fragments) {
                fragments.add(fragment);
            }
        }
    }

    /**
     * Formats song time
     *
     * @param duration
     */
    public String formatTime(long duration) {
        // duration is taken as whole seconds. For example, 125 gives minute "2" and second "5",
        // padded to 02:05. 3725 gives 62:05, because minutes are not wrapped into hours.
        String minute = String.valueOf((int) (duration / 60));
        String second = String.valueOf((int) (duration % 60));
        // Values below 10 get a leading zero; values with three or more digits stay as they are.
        return (minute.length() < 2 ? "0" + minute : minute)
                + ":"
                + (second.length() < 2 ? "0" + second : second);
    }

    /**
     * Pops fragment from stack
     *
     * @param callback
     */
    public boolean popFragment(Callback callback) {
        // Removes the newest entry and returns true only when that entry is a DBFragment, which is
        // then told to close. Any other entry is still removed, but false is returned.
        if (fragments != null && fragments.size() > 0) {
            int size = fragments.size();
            if (size > 0) {
                synchronized (fragments) {
                    Fragment fragment = fragments.remove(size - 1);
                    if (fragment != null && fragment instanceof DBFragment) {
                        ((DBFragment) fragment).close(this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows fragment
     *
     * @param tag
     * @param containerId
     * @param fragmentName
     * @param data
     */
    public void showFragment(String tag, int containerId, String fragmentName, String replaceTag, Bundle data) {
        // Passes 0 as the hide id, which means no fragment is hidden by id.
        showFragment(tag, containerId, fragmentName, 0, replaceTag, data);
    }

    /**
     * Shows fragment
     *
     * @param tag
     * @param containerId
     * @param fragmentName
     * @param idHideFragment
     * @param data
     */
    public void showFragment(String tag, int containerId, String fragmentName, int idHideFragment, Bundle data) {
        // Passes no replace tag, so only the id based hide can apply.
        showFragment(tag, containerId, fragmentName, idHideFragment, null, data);
    }

    /**
     * Shows fragment
     *
     * @param tag
     * @param containerId
     * @param fragmentName
     * @param idHideFragment
     * @param replaceTag
     * @param data
     */
    public void showFragment(String tag, int containerId, String fragmentName, int idHideFragment,
                             String replaceTag, Bundle data) {
        // Does nothing when a fragment with this tag already exists, so repeated calls don't stack
        // copies; an empty tag skips the lookup, and a new fragment is added every time.
        if (StringUtils.isEmpty(tag)
				|| getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The hide id and replace tag go into the arguments as id_fragment and name_fragment,
            // so the new fragment can tell what it covers. With null data they are not passed at
            // all.
            if (data != null) {
                if (idHideFragment != 0) {
                    data.putInt("id_fragment", idHideFragment);
                }
                if (!StringUtils.isEmpty(replaceTag)) {
                    data.putString("name_fragment", replaceTag);
                }
            }
            // Fragment.instantiate creates the fragment by its class name, so fragmentName must be
            // a full class name with a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, fragmentName, data);
            addFragmentToStack(fragment);
            // Added on top rather than replacing, so the covered fragment keeps its views and
            // state and is only hidden.
            fragmentTransaction.add(containerId, fragment, tag);
            if (idHideFragment != 0) {
                Fragment hideFragment = getSupportFragmentManager().findFragmentById(idHideFragment);
                if (hideFragment != null) {
                    fragmentTransaction.hide(hideFragment);
                }
            }
            if (!StringUtils.isEmpty(replaceTag)) {
                Fragment hideFragment = getSupportFragmentManager().findFragmentByTag(replaceTag);
                if (hideFragment != null) {
                    fragmentTransaction.hide(hideFragment);
                }
            }
            // commit schedules the transaction; findFragmentByTag finds the new fragment only
            // after the transaction has run.
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows a dialog to select playlist
     *
     * @param track
     * @param callback
     */
    public void showPlaylistChooser(final Track track, final Callback callback) {
        // Example: with playlists A and B the labels are [create entry, A, B]. Picking index 2
        // adds the track to playlists.get(1), which is B; picking index 0 opens the editor.
        final ArrayList<Playlist> playlists = dataManager.getPlaylists();
        if (playlists != null && playlists.size() > 0) {
            int size = playlists.size();
            // One slot more than there are playlists, because index 0 is the create entry.
            playlistNames = new String[size + 1];
            playlistNames[0] = getResources().getStringArray(R.array.list_create_playlist)[0];
            for (int i = 1; i < size + 1; i++) {
                Playlist playlist = playlists.get(i - 1);
                playlistNames[i] = playlist.getName();
            }
        } else {
            // With no playlists, the whole resource array becomes the list.
            playlistNames = getResources().getStringArray(R.array.list_create_playlist);
        }
        MaterialDialog.a builder = new MaterialDialog.a(this);
        builder.k(Color.WHITE);
        builder.a(R.string.title_select_playlist);
        builder.b(getResources().getColor(R.color.black_text));
        builder.a(playlistNames);
        builder.f(getResources().getColor(R.color.black_secondary_text));
        builder.h(getResources().getColor(R.color.colorAccent));
        builder.g(R.string.title_cancel);
        builder.a(true);
        builder.a(typefaceBold, typefaceRegular);
        builder.a(new MaterialDialog.b() {

            @Override
            public void b(MaterialDialog dialog) {
                super.b(dialog);
                // This button handler only drops the cached labels.
                playlistNames = null;
            }

        });
        builder.a(new MaterialDialog.d() {

            @Override
            public void a(MaterialDialog dialog, View view, int which, CharSequence toast) {
                // Index 0, or any pick when no playlists existed, leads to creating a new playlist
                // first.
                if (playlists != null && playlists.size() > 0 && which > 0) {
                    dataManager.addToPlaylist(DBFragmentActivity.this, track,
                            playlists.get(which - 1), true, callback);
                } else {
                    showPlaylistEditor(false, null, new Callback() {

                        @Override
                        public void onAction() {
                            // Adds the track to the last entry of the refreshed list, which this
                            // code treats as the playlist that savePlaylist has just added.
                            ArrayList<Playlist> updatedPlaylists = dataManager.getPlaylists();
                            dataManager.addToPlaylist(DBFragmentActivity.this, track,
                                    updatedPlaylists.get(updatedPlaylists.size() - 1), true, callback);
                            // While active, this screen handles the playlist event itself;
                            // otherwise it sends the playlist broadcast for registered receivers.
                            if (active) {
                                onMusicEvent(9);
                            } else {
                                sendBroadcastAction(".action.ACTION_PLAYLIST");
                            }
                        }
                    });
                }
                playlistNames = null;
            }
        });
        MaterialDialog dialog = builder.b();
        dialog.show();
    }

    /**
     * Updates when music event changed
     *
     * @param event
     */
    public void onMusicEvent(int event) {

    }

    /**
     * Updates when song event changed
     *
     * @param event
     * @param songId
     */
    public void onSongEvent(int event, long songId) {

    }

    /**
     * Refreshes all fragments
     */
    public void refreshFragments() {
        // Calls refresh on every tracked DBFragment, oldest first; other fragment types are
        // skipped.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).refresh();
                }
            }
        }
    }

    /**
     * Updates fragments
     */
    public void updateFragments() {
        // Same walk as refreshFragments: every tracked DBFragment gets refresh.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).refresh();
                }
            }
        }
    }

    /**
     * Shows a dialog to enter playlist name
     *
     * @param editing
     * @param playlist
     * @param callback
     */
    public void showPlaylistEditor(final boolean editing,
								   final Playlist playlist, final Callback callback) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, because the dialog builder hosts the view.
        View view = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.ed_name);
        editText.setTextColor(getResources().getColor(R.color.black_text));
        editText.setHighlightColor(getResources().getColor(R.color.black_secondary_text));
        editText.setHint(R.string.title_playlist_name);
        // In edit mode, playlist must be non-null, as its name is shown as the starting text.
        if (editing) {
            editText.setText(playlist.getName());
        }

        MaterialDialog.a builder = new MaterialDialog.a(this);
        builder.k(Color.WHITE);
        builder.a(R.string.title_playlist_name);
        builder.b(getResources().getColor(R.color.black_text));
        builder.d(getResources().getColor(R.color.black_secondary_text));
        builder.a(view, false);
        builder.h(getResources().getColor(R.color.colorAccent));
        builder.g(editing ? R.string.title_save : R.string.title_create);
        builder.j(R.string.title_cancel);
        builder.i(getResources().getColor(R.color.black_text));
        builder.a(true);
        builder.a(typefaceBold, typefaceRegular);
        // This button handler hides the keyboard, then saves the typed name through savePlaylist.
        builder.a(new MaterialDialog.b() {

            @Override
            public void b(MaterialDialog dialog) {
                super.b(dialog);
                NetworkUtils.hideKeyboard(DBFragmentActivity.this, editText);
                String name = editText.getText().toString();
                savePlaylist(editing, playlist, name, callback);
            }
        });
        final MaterialDialog editDialog = builder.b();
        // Done on the keyboard saves and dismisses the dialog, even when savePlaylist rejected the
        // name and only showed a toast.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String name = editText.getText().toString();
                    savePlaylist(editing, playlist, name, callback);
                    editDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Asks for the keyboard to appear as soon as the dialog shows.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editDialog.show();
    }

    /**
     * Saves playlist
     *
     * @param editing
     * @param playlist
     * @param name
     * @param callback
     */
    private void savePlaylist(boolean editing, Playlist playlist, String name, Callback callback) {
        // An empty name, or a name that is already used, is rejected with a toast, and the
        // callback does not run.
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.info_playlist_error);
        } else {
            // The duplicate check runs for both create and rename.
            boolean isExisted = dataManager.isPlaylistExisted(name);
            if (isExisted) {
                showToast(R.string.info_playlist_name_existed);
            } else {
                if (!editing) {
                    // The current time in milliseconds is the first constructor value, and the
                    // playlist starts with an empty track list.
                    Playlist newPlaylist = new Playlist(System.currentTimeMillis(), name);
                    newPlaylist.setTracks(new ArrayList<Track>());
                    dataManager.addPlaylist(newPlaylist);
                } else {
                    dataManager.renamePlaylist(playlist, name);
                }
                // Runs only after a successful add or rename; the chooser relies on this to add
                // the track to the new playlist.
                if (callback != null) {
                    callback.onAction();
                }
            }
        }
    }

    /**
     * Shares songs
     *
     * @param track
     */
    public void shareSong(Track track) {
        // A track with no local path is shared as text (title, newline, link); a track with a path
        // is shared as its file.
        if (StringUtils.isEmpty(track.getPath())) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, track.getTitle() + "\n" + track.getLink());
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Share Via"));
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // The wildcard type lets any app that takes shared streams offer itself.
            intent.setType("*/*");
            File file = new File(track.getPath());
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, "Share Via"));
        }
    }

    /**
     * Sends seek value to the playback service
     *
     * @param value
     */
    public void seekTo(int value) {
        // The position goes out in the int extra "value"; MusicService handles the seek.
        sendServiceAction(".action.ACTION_SEEK", value);
    }

    /**
     * Sends action to playback service
     *
     * @param action
     */
    public void sendServiceAction(String action) {
        Intent intent = new Intent(this, MusicService.class);
        // The suffix is appended to the shared prefix, so callers pass strings that start with
        // ".action."; PlayerReceiver matches broadcasts against the same prefix.
        intent.setAction("super.android.xmusic.stream" + action);
        // startService hands the command to the service and starts it if it is not running.
        startService(intent);
    }

    /**
     * Sends action to playback service
     *
     * @param action
     * @param value
     */
    public void sendServiceAction(String action, int value) {
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("super.android.xmusic.stream" + action);
        intent.putExtra("value", value);
        startService(intent);
    }

    /**
     * Updates interface when downloading
     *
     * @param songId
     * @param event
     * @param path
     */
    public void onDownloadEvent(long songId, int event, String path) {

    }

    /**
     * Registers for player listener
     *
     * @param listener
     */
    public void registerPlayerListener(PlayerListener listener) {
        // Only the first listener is kept: later calls are ignored while the receiver exists.
        if (playerReceiver == null) {
            playerListener = listener;
            playerReceiver = new PlayerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // One receiver listens for both player and download broadcasts; PlayerReceiver tells
            // them apart by action.
            intentFilter.addAction("super.android.xmusic.stream.action.ACTION_BROADCAST_PLAYER");
            intentFilter.addAction("super.android.xmusic.stream.action.DOWNLOAD");
            registerReceiver(playerReceiver, intentFilter);
        }
    }

    /**
     * Broadcasts player action
     *
     * @param action
     */
    public void sendBroadcastAction(String action) {
        // Wraps the action in the "action" extra of a player broadcast, the same shape
        // PlayerReceiver unpacks, so a registered receiver handles it like a service message.
        Intent broadcast = new Intent("super.android.xmusic.stream.action.ACTION_BROADCAST_PLAYER");
        broadcast.putExtra("action", "super.android.xmusic.stream" + action);
        sendBroadcast(broadcast);
    }

    /**
     * Shows song menu
     *
     * @param view
     * @param track
     */
    public void showSongMenu(View view, final Track track) {
        // A null playlist means the track is shown outside a playlist, which hides the remove
        // entry.
        showSongMenu(view, track, null);
    }

    /**
     * Shows song menu
     *
     * @param view
     * @param track
     */
    public void showSongMenu(View view, final Track track, final Playlist playlist) {
        // A track counts as local when the data manager marks it as local, or when it has a local
        // file for it.
        boolean isLocalFile = dataManager.isLocalTrack(track);
        if (!isLocalFile) {
            isLocalFile = dataManager.hasLocalFile(track);
        }
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_track, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The event is posted through runOnUiThread so the screen update runs on the
                    // main thread, whichever thread the callback runs on.
                    case R.id.action_remove_from_playlist: {
                        dataManager.removeFromPlaylist(track, playlist, new Callback() {
                            @Override
                            public void onAction() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 9 is the same event code that the playlist broadcast
                                        // delivers to onMusicEvent.
                                        onMusicEvent(9);
                                    }
                                });
                            }
                        });
                    }
                    break;

                    case R.id.action_add_playlist: {
                        showPlaylistChooser(track, new Callback() {
                            @Override
                            public void onAction() {
                                onMusicEvent(9);
                            }
                        });
                    }
                    break;

                    case R.id.action_share: {
                        shareSong(track);
                    }
                    break;

                    case R.id.action_download_song: {
                        if (track != null) {
                            // An already downloaded track only gets a toast. Otherwise
                            // startDownload decides, and its callback shows the limit message.
                            boolean isDownloaded = dataManager.isDownloaded(track);
                            if (isDownloaded) {
                                showToast(R.string.foramt_downloaded_song);
                            } else {
                                boolean canDownload = dataManager.startDownload(track, new Callback() {
                                    @Override
                                    public void onAction() {
                                        // The limit message is filled with 3.
                                        showToast(String.format(getString(R.string.foramt_maximum_download), String.valueOf(3)));
                                    }
                                });
                                Logger.debug(TAG, "==========>start download=" + canDownload);
                                // Only an accepted download shows the toast, fires event 10 (the
                                // code PlayerReceiver uses for download updates) and hands the
                                // link to DownloadManager.
                                if (canDownload) {
                                    String text = String.format(getString(R.string.format_add_to_download), track.getTitle());
                                    showToast(text);
                                    onMusicEvent(10);
                                    DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
                                    downloadManager.addDownload(track.getDownloadLink());
                                }
                            }
                        }
                    }
                    break;

                    case R.id.action_delete_song: {
                        confirmDeleteSong(track);
                    }
                    break;
                }
                // Every click is reported as handled, including ids that no case matches.
                return true;
            }
        });
        // Hides menu to block unnecessary interface
        if (isLocalFile) {
            // Local tracks hide both download and share. Remote tracks show download only while
            // download mode is on, and keep share.
            popupMenu.getMenu().findItem(R.id.action_download_song).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_share).setVisible(false);
        } else {
            boolean isDownloadMode = dataManager.isDownloadEnabled();
            popupMenu.getMenu().findItem(R.id.action_download_song).setVisible(isDownloadMode);
        }
        if (!isLocalFile) {
            // Delete is offered only for local tracks.
            popupMenu.getMenu().findItem(R.id.action_delete_song).setVisible(false);
        }
        // Inside a playlist, remove replaces add; outside one, add stays and remove is hidden.
        if (playlist == null) {
            popupMenu.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.action_add_playlist).setVisible(false);
        }
        popupMenu.show();
    }

    /**
     * Confirm delete song
     *
     * @param track
     */
    public void confirmDeleteSong(final Track track) {
        // On OK the progress dialog stays up until deleteTrack's callback hides it and fires song
        // event 11 with the track id.
        showConfirmDialog(R.string.title_confirm, getString(R.string.info_delete_song),
                R.string.title_ok, R.string.title_cancel, new Callback() {

                    @Override
                    public void onAction() {
                        showLoading();
                        dataManager.deleteTrack(track, new Callback() {

                            @Override
                            public void onAction() {
                                showToast(R.string.info_delete_song_done);
                                hideProgress();
                                onSongEvent(11, track.getId());
                            }
                        });
                    }
                });
    }

    /**
     * Attachs path of the downloaded song
     *
     * @param songId
     */
    public void attachLocalFiles(long songId) {
        // Example: a track titled "Song" with id 42 is looked for as dir/Song.mp3, and its art as
        // dir/images/42.jpg.
        Track track = dataManager.findTrack(songId);
        if (track != null) {
            String fileName = track.getTitle() + ".mp3";
            File dir = dataManager.getDownloadDir();
            File songFile = new File(dir, fileName);
            // Nothing is recorded unless the audio exists as a regular file; artwork is optional.
            if (songFile.exists() && songFile.isFile()) {
                track.setPath(songFile.getAbsolutePath());
                File imageDir = new File(dir, "images");
                // The images folder is created when missing, even if no art file follows.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                File artFile = new File(imageDir, track.getId() + ".jpg");
                if (artFile.exists() && artFile.isFile()) {
                    track.setArtworkPath(artFile.getAbsolutePath());
                }
                // Records the track with its new paths, then fires the download update event 10.
                dataManager.addDownloadedTrack(this, track);
                onMusicEvent(10);
            }
        }
    }

    /**
     * Registers listener for connectivity broadcast
     *
     * @param listener
     */
    public void registerConnectivityListener(ConnectivityListener listener) {
        // Only the first listener is kept; later calls are ignored while the receiver exists.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // The system sends this action when network connectivity changes.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
            connectivityListener = listener;
        }
    }

    /**
     * Opens an activity to display url
     *
     * @param title
     * @param url
     */
    public void showUrlPage(String title, String url) {
        // The title and URL go to ShowUrlActivity under KEY_HEADER and KEY_SHOW_URL.
        Intent intent = new Intent(this, ShowUrlActivity.class);
        intent.putExtra("KEY_HEADER", title);
        intent.putExtra("KEY_SHOW_URL", url);
        startActivity(intent);
    }

    /**
     * Applys fonts for a tabs layout
     *
     * @param tabLayout
     * @param typeface
     */
    public void applyTabTypeface(TabLayout tabLayout, Typeface typeface) {
        // Walks the TabLayout's child views: child 0 holds one group per tab, and the text views
        // inside each group get the typeface. A different view structure throws a cast or null
        // error, which is caught and printed, and the tabs keep their current font.
        try {
            // The first child holds the tab views
            ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int j = 0; j < slidingTabStrip.getChildCount(); ++j) {

                // Sets the typeface to every text view of the tab
                ViewGroup mViewTab = (ViewGroup) slidingTabStrip.getChildAt(j);
                for (int i = 0; i < mViewTab.getChildCount(); ++i) {
                    View mTabViewChild = mViewTab.getChildAt(i);
                    if (mTabViewChild instanceof AppCompatTextView || mTabViewChild instanceof TextView) {
                        ((TextView) mTabViewChild).setTypeface(typeface);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets action bar title
     *
     * @param title
     */
    public void setActionBarTitle(String title) {
        ActionBar supportActionBar = getSupportActionBar();
        // Null when no support action bar was set, for example when setupToolbar found no toolbar.
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Sets action bar title
     *
     * @param title
     */
    public void setActionBarTitle(int title) {
        // Resolves the string resource and reuses the String variant.
        setActionBarTitle(getResources().getString(title));
    }

    /**
     * Inits toolbar
     */
    public void setupToolbar() {
        // Only layouts that contain my_toolbar get a support action bar from here.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Elevates toolbar
     */
    public void elevateToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Uses the card elevation dimension, so a raised toolbar matches the cards;
            // flattenToolbar sets it back to 0.
            supportActionBar.setElevation(getResources().getDimensionPixelOffset(R.dimen.card_elevation));
        }
    }

    /**
     * Makes toolbar flat
     */
    public void flattenToolbar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0);
        }
    }

    /**
     * Sets toolbar color
     *
     * @param color
     */
    public void setToolbarColor(int color) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Replaces the bar background with a plain color drawable.
            supportActionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Inits search bar
     *
     * @param menu
     * @param action
     * @param callback
     */
    public void setupSearch(Menu menu, int action, final SearchCallback callback) {
        // The menu must hold this item with a SearchView action view; otherwise searchView is
        // null, and the next line throws.
        MenuItem searchItem = menu.findItem(action);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Search is collapsed before the query is reported, so the callback sees a closed
                // search view.
                closeSearch();
                if (callback != null) {
                    callback.onSearchSubmit(query);
                }
                // Returning true marks the submit as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (callback != null) {
                    callback.onSearchTextChanged(newText);
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSearchOpened();
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                if (callback != null) {
                    callback.onSearchClosed();
                }
                // Returning false keeps the SearchView's default close behaviour.
                return false;
            }

        });
        // The submit button is enabled, so a query can be sent by tapping as well as from the
        // keyboard.
        searchView.setQueryHint(getString(R.string.title_search_music));
        searchView.setSubmitButtonEnabled(true);
    }

    /**
     * Closes search
     */
    public void closeSearch() {
        if (searchView != null && !searchView.isIconified()) {
            // Clears the text without submitting it, then collapses the view and hides the
            // keyboard.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            NetworkUtils.hideKeyboard(this, searchView);
        }
    }

    /**
     * Makes back button close search view
     */
    @Override
    public void onBackPressed() {
        // An expanded search takes the back press first; only a collapsed one lets the default
        // back handling run.
        if (searchView != null && !searchView.isIconified()) {
            closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Gets current fragment tag
     */
    public String getCurrentFragmentTag() {
        if (fragments != null && fragments.size() > 0) {
            // Reads index 0, the oldest tracked fragment, and returns its tag only if it is a
            // DBFragment; otherwise it returns null.
            Fragment fragment = fragments.get(0);
            if (fragment instanceof DBFragment) {
                return fragment.getTag();
            }
        }
        return null;
    }

    /**
     * Shows sleep timer dialog
     */
    public void showSleepTimer() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_sleep_time, null);
        final TextView infoText = (TextView) view.findViewById(R.id.tv_info);
        infoText.setTypeface(typefaceRegular);
        // The saved sleep time is in minutes, and 0 or less shows the off label.
        if (AppSettings.getSleepTime(this) > 0) {
            infoText.setText(String.format(getString(R.string.format_minutes), String.valueOf(AppSettings.getSleepTime(this))));
        } else {
            infoText.setText(R.string.title_off);
        }
        SeekArc seekArc = (SeekArc) view.findViewById(R.id.seek_sleep);
        seekArc.setProgressColor(getResources().getColor(R.color.colorAccent));
        seekArc.setArcColor(getResources().getColor(R.color.grey));
        // The arc has steps 0 to 24, each worth 5 minutes, so the range runs from off to 120
        // minutes. Saved minutes map back as minutes / 5; for example, 45 gives step 9.
        seekArc.setMax(24);
        seekArc.setProgressWidth(getResources().getDimensionPixelOffset(R.dimen.tiny_margin));
        seekArc.setProgress(AppSettings.getSleepTime(this) / 5);
        seekArc.setOnSeekArcChangeListener(new SeekArc.a() {

            @Override
            public void a(SeekArc seekArc) {

            }

            @Override
            public void a(SeekArc seekArc, int progress, boolean fromUser) {
                try {
                    // Each change is saved at once, so the dialog needs no separate confirm step.
                    AppSettings.setSleepTime(DBFragmentActivity.this, progress * 5);
                    if (progress == 0) {
                        infoText.setText(R.string.title_off);
                    } else {
                        infoText.setText(String.format(getString(R.string.format_minutes),
                                String.valueOf(AppSettings.getSleepTime(DBFragmentActivity.this))));
                    }
                    // MusicService is told to update only when PlayerManager has a current
                    // playlist.
                    ArrayList<Track> currentSongs = PlayerManager.getInstance().getPlaylist();
                    if (currentSongs != null && currentSongs.size() > 0) {
                        DBFragmentActivity.this.sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void b(SeekArc seekArc) {

            }

        });
        MaterialDialog.a builder = new MaterialDialog.a(this);
        builder.k(getResources().getColor(R.color.white));
        builder.a(R.string.title_sleep_mode);
        builder.b(getResources().getColor(R.color.colorAccent));
        builder.d(getResources().getColor(R.color.colorAccent));
        builder.a(view, false);
        builder.h(getResources().getColor(R.color.colorAccent));
        builder.g(R.string.title_done);
        builder.a(true);
        builder.a(typefaceBold, typefaceRegular);
        builder.a(new MaterialDialog.b() {

            // The handler only calls super; the arc has already saved every change.
            @Override
            public void b(MaterialDialog dialog) {
                super.b(dialog);
            }
        });
        builder.b().show();
    }

    /**
     * Opens equalizer view
     */
    public void openEqualizer() {
        // Opens the equalizer as a separate screen.
        Intent intent = new Intent(this, EqualizerActivity.class);
        startActivity(intent);
    }

    /**
     * Turns broadcasts into calls on this activity. A player broadcast carries the real action in
     * the "action" extra and goes to playerListener or to the event hooks; a download broadcast
     * goes to onDownloadEvent with its id, type and path extras.
     */
    private class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String action = intent.getAction();
					// Broadcasts without an action are ignored.
					if (StringUtils.isEmpty(action)) return;
					// The action must equal the prefix plus the suffix exactly.
					if (action.equals("super.android.xmusic.stream" + ".action.ACTION_BROADCAST_PLAYER")) {
						String sendAction = intent.getStringExtra("action");
						if (StringUtils.isEmpty(sendAction)) return;
						// NEXT reports false to onPlayStateChanged, as PAUSE does.
						if (sendAction.equals("super.android.xmusic.stream" + ".action.NEXT")) {
							if (playerListener != null) {
								playerListener.onPlayStateChanged(false);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.LOADING")) {
							if (playerListener != null) {
								playerListener.onTrackLoading();
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.DIMISS_LOADING")) {
							if (playerListener != null) {
								playerListener.onTrackLoaded();
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.ERROR")) {
							// The error toast is shown even when no listener is registered.
							showToast(R.string.info_play_song_error);
							if (playerListener != null) {
								playerListener.onPlayError();
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.PAUSE")) {
							if (playerListener != null) {
								playerListener.onPlayStateChanged(false);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.STOP")) {
							// STOP resets PlayerManager before the listener is told that playback
							// stopped.
							PlayerManager playerManager = PlayerManager.getInstance();
							playerManager.reset();
							if (playerListener != null) {
								playerListener.onPlaybackStopped();
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.PLAY")) {
							if (playerListener != null) {
								playerListener.onPlayStateChanged(true);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.UPDATE_POS")) {
							// -1 is delivered to onProgressChanged when the broadcast carries no
							// "value" extra.
							int value = intent.getIntExtra("value", -1);
							if (playerListener != null) {
								playerListener.onProgressChanged(value);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.UPDATE_STATUS")) {
							if (playerListener != null) {
								playerListener.onPlayModeChanged();
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.ACTION_FAVORITE")) {
							// The favorite, playlist, delete and download update actions reach the
							// hooks only while active is true.
							if (active) {
								// -1 is passed to the hook when the type extra is missing.
								int favoriteStatus = intent.getIntExtra("type", -1);
								onMusicEvent(favoriteStatus);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.ACTION_PLAYLIST")) {
							if (active) {
								onMusicEvent(9);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.ACTION_DELETE_SONG")) {
							if (active) {
								// -1 is passed as the song id when the extra is missing.
								long songId = intent.getLongExtra("KEY_SONG_ID", -1);
								onSongEvent(11, songId);
							}
						} else if (sendAction.equals("super.android.xmusic.stream" + ".action.ACTION_UPDATE_WHEN_DOWNLOAD")) {
							if (active) {
								Logger.debug(TAG, "============>dddkdkdkd ACTION_UPDATE_WHEN_DOWNLOAD");
								onMusicEvent(10);
							}
						}
					} else if (action.equalsIgnoreCase("super.android.xmusic.stream.action.DOWNLOAD")) {
						long songId = intent.getLongExtra("KEY_SONG_ID", -1);
						int event = intent.getIntExtra("type", -1);
						String path = intent.getStringExtra("bonus_data");
						onDownloadEvent(songId, event, path);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
    }

    /**
     * On every connectivity broadcast it rechecks the online state through NetworkUtils instead of
     * reading the intent's extras.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityListener != null) {
                connectivityListener.onConnectivityChanged(NetworkUtils.isOnline(DBFragmentActivity.this));
            }
        }
    }

    /**
     * Interface for connectivity broadcaster
     */
    public interface ConnectivityListener {

        /**
         * Network changed
         *
         * @param isConnected
         */
        void onConnectivityChanged(boolean isConnected);
    }
}
