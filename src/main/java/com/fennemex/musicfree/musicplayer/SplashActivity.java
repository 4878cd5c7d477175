/*
 * Startup gate. It checks Google Play services, waits one second, makes sure a storage directory
 * exists and write permission is granted, then loads app data on a background executor before
 * opening MainActivity behind an interstitial. The resumed flag limits the checks to one pass per
 * visit; it is cleared whenever the user is sent to a settings screen or an error dialog, so the
 * next onResume runs the checks again. Refusing storage or permission stops playback and finishes
 * the activity.
 */
package com.fennemex.musicfree.musicplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fennemex.musicfree.musicplayer.view.CircularProgressBar;

import unnamed.SettingManager;
import unnamed.Callback;
import unnamed.Logger;
import unnamed.ActivityUtils;
import unnamed.ApiUtils;
import unnamed.AppExecutors;

public class SplashActivity extends DBFragmentActivity{

  public static final String TAG = SplashActivity.class.getSimpleName();

  private CircularProgressBar loadingBar;

  private boolean resumed;

  /**
   * Guards scheduleStartup, so only one delayed start is pending at a time; it is cleared when the
   * user is sent to the storage settings, so the checks on return post a new one.
   */
  private boolean delayStarted;

  private GoogleApiAvailability apiAvailability;

  /**
   * Any pending delayed start is dropped in onDestroy, so it cannot fire against a destroyed
   * activity.
   */
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    loadingBar = (CircularProgressBar) findViewById(R.id.progressBar1);
    TextView loadingView = (TextView) findViewById(R.id.tv_loading);
    loadingView.setTypeface(typefaceRegular);

    SettingManager.setAppRunning(this, true);
    // Debug logging is turned off on every launch.
    Logger.setDebug(false);

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Make sure that google play services are available or not

    if (!resumed) {
      resumed = true;
      checkPlayServices();
    }

  }

  /**
   * A null storage directory opens a dialog. Settings clears resumed and opens the memory card
   * settings, so returning triggers the service check again. Cancel stops playback and finishes.
   */
  private void checkStorage() {
    // First make sure that sd-card is available or not
    if (dataManager.getStorageDirectory() == null) {
      createConfirmDialog(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel, getString(R.string.info_error_sdcard), new Callback() {

        @Override
        public void onAction() {
          resumed = false;
          delayStarted = false;
          startActivityForResult(new Intent(android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
        }
      }, new Callback() {

        @Override
        public void onAction() {
          stopPlayback();
          finish();
        }
      }).show();
    }
    // We are going to show progress dialog and init data in background
    else {
      loadingBar.setVisibility(View.VISIBLE);

      // Request storage permission first if need
      boolean permissionPending = requestStoragePermission();

      // True means a permission dialog or request is pending, and loading resumes in
      // onRequestPermissionsResult instead.
      if (!permissionPending) {
        initDataInBackground();
      }
    }
  }

  /**
   * Marks the data as not ready, then loads settings, sets the limit, and initialises and loads
   * the data, all off the main thread and in that order.
   */
  private void initDataInBackground() {
    AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
      public void run() {
        // Init data in background
        dataManager.setReady(false);
        dataManager.loadSettings(SplashActivity.this);
        dataManager.setLimit(5);
        dataManager.initData();
        dataManager.loadData(SplashActivity.this);

        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // Posted back to the UI thread because the interstitial and the activity start both
            // touch views.
            openMainScreen();
          }
        });

      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is swallowed, so startup cannot be cut short midway.
    return keyCode == KeyEvent.KEYCODE_BACK  ? true : super.onKeyDown(keyCode, event);
  }

  public void openMainScreen() {
    // The next screen opens only from the interstitial's callback, which also hides the spinner.
    showInterstitial(new Callback() {

      @Override
      public void onAction() {
        loadingBar.setVisibility(View.INVISIBLE);
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        ActivityUtils.startActivityWithAnimation(SplashActivity.this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, i);
      }
    });
  }

  private void scheduleStartup() {
    if (!delayStarted) {
      delayStarted = true;
      loadingBar.setVisibility(View.VISIBLE);
      // The storage check runs one second after the Play services check passes.
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          checkStorage();
        }
      }, 1000);
    }
  }

  private void checkPlayServices() {
    apiAvailability = GoogleApiAvailability.getInstance();

    try {
      int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

      // Success and unresolvable errors both continue startup, the latter after a toast. A
      // resolvable error shows the system dialog instead and clears resumed, so the check repeats
      // on the next resume.
      if (resultCode != ConnectionResult.SUCCESS) {

        // Prompt user to update it
        if (apiAvailability.isUserResolvableError(resultCode)) {
          resumed = false;
          apiAvailability.showErrorDialogFragment(this, resultCode, 1000);
        }
        else {
          // Show error message and continue starting up
          showToast(apiAvailability.getErrorString(resultCode));
          scheduleStartup();
        }
      } else {
        scheduleStartup();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only on API 23 or later when write permission is missing. In that case it either
   * shows a rationale dialog first or requests the permission directly, both with request code
   * 1001. It returns false otherwise, including when an exception is thrown.
   */
  private boolean requestStoragePermission() {
    try {
      if (ApiUtils.isMarshmallowOrLater() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          String msg = String.format(getString(R.string.format_request_permision), getString(R.string.app_name));
          showConfirmDialog(R.string.title_confirm, msg, R.string.title_grant, R.string.title_cancel, new Callback() {

            @Override
            public void onAction() {
              ActivityCompat.requestPermissions(SplashActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
            }
          }, new Callback() {

            @Override
            public void onAction() {
              stopPlayback();
              finish();
            }
          });
        } else {
          // No explanation needed, we can request the permission.
          ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
        }

        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    try {
      switch (requestCode) {
        case 1001: {
          // If request is cancelled, the result arrays are empty.
          if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initDataInBackground();
          } else {
            showToast(R.string.info_permission_denied);
            stopPlayback();
            finish();
          }

          return;
        }
      }
    } catch (Exception e) {
      // An exception while handling the result gets the same treatment as a denial.
      e.printStackTrace();
      showToast(R.string.info_permission_denied);
      stopPlayback();
      finish();
    }
  }
}
