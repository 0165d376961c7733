package com.privenex.killalm.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {
    public static String TAG = "EasyPermissions";

    public interface PermissionCallbacks {
        Object getHost();

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static void requestPermissions(PermissionCallbacks callbacks, String rationale, int requestCode, String... perms) {
        ((Fragment) callbacks.getHost()).requestPermissions(perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }
        if (!granted.isEmpty())
            callbacks.onPermissionsGranted(requestCode, granted);
        if (!denied.isEmpty())
            callbacks.onPermissionsDenied(requestCode, denied);
    }

    public static boolean checkDeniedPermissionsNeverAskAgain(PermissionCallbacks callbacks, String rationale,
                                                              int positiveButton, int negativeButton,
                                                              List<String> deniedPerms) {
        final Activity activity = ((Fragment) callbacks.getHost()).getActivity();
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeButton, null)
                        .show();
                return true;
            }
        }
        return false;
    }
}
