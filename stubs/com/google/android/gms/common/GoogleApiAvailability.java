// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. The
// stand-in device always has Play services; the error dialog is a plain android.app.AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always reports SUCCESS whatever the device, unlike the real class, which checks the
        // installed Play services.
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode >= ConnectionResult.SERVICE_MISSING && errorCode <= ConnectionResult.SERVICE_DISABLED;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS: return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED: return "SERVICE_DISABLED";
            default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
