/*
 * Wraps EasyPermissions checks for storage, camera, location and calling permissions. The check
 * methods take a Context and only test, while the checkAndRequest methods funnel into
 * checkAndRequestPermission, which also starts a request when a permission is missing.
 */
package com.ixrivel.travel.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import elmevan.system.BaseActivity;
import elmevan.system.easypermission.EasyPermissions;

public class PermissionUtils {

    public static boolean checkStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
    }

    public static boolean checkLocationPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkAndRequestCallPermission(Object object, int requestCode) {
        return checkAndRequestPermission(object, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }

    public static boolean checkAndRequestStoragePermission(Object object, int requestCode) {
        return checkAndRequestPermission(object, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean checkAndRequestLocationPermission(Object object, int requestCode) {
        return checkAndRequestPermission(object, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    public static boolean checkAndRequestCameraPermission(Object object, int requestCode) {
        return checkAndRequestPermission(object, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * Returns true when hasPermissions reports perms as held, and false after starting a request
     * whose outcome comes back under requestCode. Only a BaseActivity or an android.app.Fragment
     * is recognised; any other object, or a fragment whose getActivity returns null, gets true
     * without any check.
     */
    public static boolean checkAndRequestPermission(Object object, String[] perms, int requestCode) {
        Context context = null;
        if (object instanceof BaseActivity) {
            context = (Activity) object;
        } else if (object instanceof Fragment) {
            context = ((Fragment) object).getActivity();
        }
        if (context == null) {
            return true;
        } else if (EasyPermissions.hasPermissions(context, perms)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(object, null, requestCode, perms);
            return false;
        }
    }
}
