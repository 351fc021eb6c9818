package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.daldavel.wrapper.WrapperUserDefined;

/**
 * Activity that checks WRITE_EXTERNAL_STORAGE on launch and finishes once it is granted. The grant
 * is reported to native code from onDestroy.
 */
public class RuntimePermissions extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "RuntimePermissions";// for log
    // Id to identify a contact permission request
    private static final int REQUEST_CONTACTS = 1;
    // Id to identify a phone state permission request.
    private static final int REQUEST_PHONE = 2;
    // Id to identify a storage permission request.
    private static final int REQUEST_STORAGE = 3;
    boolean permissionResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permissions);

        int sdkVersion = Build.VERSION.SDK_INT;
        // Runtime permissions start at API 23. The MNC preview reports a lower SDK_INT but still
        // needs the check. Older versions grant at install time, so they finish at once as
        // granted.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            checkPermission();
        } else if (Build.VERSION.CODENAME.equals("MNC")) {
            Log.i(TAG, "MNC preview : " + sdkVersion);
            checkPermission();
        } else {
            Log.i(TAG, "os version : " + sdkVersion);
            permissionResult = true;
            PermissionResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Native code hears only of a grant. If the activity is destroyed without one, nothing is
        // sent.
        if (permissionResult)
            WrapperUserDefined.nativeRequestPermissionResult(1);
        super.onDestroy();
    }

    /**
     * While permission is missing, this asks for storage again. After each denial that still
     * allows asking, the result handler comes back here, so the request repeats until it is
     * granted.
     */
    public void PermissionResult() {
        if (permissionResult)
            finish();
        else
            requestUserPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE);
    }

    public void checkPermission() {
        Log.i(TAG, "checkPermission.");
        // Get the current permission status.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionResult = false;
            PermissionResult();
        } else {
            Log.i(TAG, "permission has already been granted.");
            permissionResult = true;
            PermissionResult();
        }
    }

    /**
     * Both branches make the same request. The rationale case differs only in its log line.
     */
    private void requestUserPermission(final String permission, final int requestCode) {
        Log.i(TAG, permission + " has NOT been granted. Requesting permission.");
        // If Permission has not been granted, request this permission.
        if (shouldShowRequestPermissionRationale(permission)) {
            Log.i(TAG, "Displaying " + permission + " rationale to provide additional context.");
            requestPermissions(new String[]{permission}, requestCode);
        } else {
            // Request permission from the user, The result will be received in onRequestPermissionResult().
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Received response for permission request.");
        // Check if the only required permission has been granted
        if (requestCode == REQUEST_CONTACTS) {
            // Request for WRITE_CONTACTS Permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "contacts permission has now been granted.");
                checkPermission();
            } else {
                Log.i(TAG, "contacts permission was NOT granted.");
                permissionResult = false;
                PermissionResult();
            }
        } else if (requestCode == REQUEST_PHONE) {
            // Request for READ_PHONE_STATE Permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "phone permission has now been granted.");
                checkPermission();
            } else {
                Log.i(TAG, "phone permission was NOT granted.");
                permissionResult = false;
                PermissionResult();
            }
        } else if (requestCode == REQUEST_STORAGE) {
            // Request for WRITE_EXTERNAL_STORAGE Permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Storage permission has now been granted.");
                permissionResult = true;
                PermissionResult();
            } else {
                Log.i(TAG, "Storage permission was NOT granted.");
                // If a rationale may still be shown, the request can be repeated, as can an
                // interrupted one, which answers with empty arrays. Otherwise further requests
                // would be refused without asking, so a non-cancelable dialog ends the game
                // through native code.
                if (permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionResult = false;
                    PermissionResult();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.permissions_title)
                            .setMessage(R.string.permission_storage_rationale)
                            .setNeutralButton("             OK             ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    WrapperUserDefined.nativeCallGameOver();
                                }
                            }).setCancelable(false).create().show();
                }
            }
        }
    }
}
