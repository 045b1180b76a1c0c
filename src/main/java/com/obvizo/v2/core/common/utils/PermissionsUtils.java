/*
 * Checks, requests and explains the camera permission. A fragment asks through
 * requestCameraPermissionFromFragment and gets the answer in its onRequestPermissionsResult under
 * CAMERA_PERMISSION_REQUEST_CODE. isPermissionDeclaredInManifest tells whether asking can work at
 * all, because a permission missing from the manifest is never granted.
 */
package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The camera permission (card scanning).
 */
public class PermissionsUtils {

    private static final String TAG = "PermissionsUtils";

    /** The request code of the camera permission; the fragment's onRequestPermissionsResult gets it. */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0;

    public static boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the app's manifest asks for the permission. */
    public static boolean isPermissionDeclaredInManifest(String permission) {
        Context context = GBApplication.getAppContext();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null for an app that requests
            // none; hence the check below.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    // Exact, case-sensitive match against the full name, e.g.
                    // "android.permission.CAMERA".
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app reads its own package here. On this failure the method answers false.
            GBLog.e(TAG, "cannot read the manifest", e);
        }
        return false;
    }

    public static void requestCameraPermissionFromFragment(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /** Tells the user the camera cannot be used without the permission. */
    public static void showToastForCameraPermission() {
        // The text comes from the language strings under "camera_permission_denied", with the
        // English default when that key is missing.
        Toast.makeText(GBApplication.getAppContext(), Languages.getLanguageString("camera_permission_denied", "The camera cannot be used without the camera permission."), Toast.LENGTH_LONG).show();
    }
}
