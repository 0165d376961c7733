/*
 * Checks and requests runtime permissions, with storage read and write as the prepared set, and
 * supplies two dialog fragments for the permission flow. hasPermissionsGranted does the
 * per-permission check, and hasStoragePermissionsGranted applies it to the app context.
 * requestStoragePermissions hands the storage set, a message string and request code 11 to
 * EasyPermissions together with the caller's PermissionCallbacks. PermissionRationaleDialog keeps
 * its permissions, request code, message and finish flag in its arguments Bundle and reads them
 * back when the dialog is built. ErrorDialog shows a message whose OK button finishes the hosting
 * activity.
 */
package com.privenex.killalm.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.privenex.killalm.App;
import com.privenex.killalm.R;

public class PermissionUtil {
    /**
     * Storage read and write are checked and requested together, so the storage check passes only
     * when both are granted.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Check if the context has all the given permissions granted.
     */
    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        // Before Android 6.0 permissions are granted at install time, so the loop is skipped and
        // the result is true. On newer versions the first denied permission returns false. An
        // empty array also gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks STORAGE_PERMISSIONS against the application context from App, so the caller does not
     * need to pass a context.
     */
    public static boolean hasStoragePermissionsGranted() {
        return hasPermissionsGranted(App.getContext(), STORAGE_PERMISSIONS);
    }


    public static void requestStoragePermissions(Context context, PermissionCallbacks permCallbacks) {
        // Request code 11 and the permission_storage_request message are the same values
        // SettingsFragment gives its PermissionCallbacks, so both sides describe one request.
        EasyPermissions.requestPermissions(permCallbacks,
                context.getResources().getString(R.string.permission_storage_request),
                11, STORAGE_PERMISSIONS);
    }

    /**
     * Check if a rationale should be shown for at least one of the permissions.
     *
     * @param permissions The permissions to check.
     * @param fragment    The fragment which is requesting the permissions.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,
                                                               String[] permissions) {
        // Returns true as soon as any one permission needs a rationale. An empty array returns
        // false.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dialog fragment explaining to the user why a set of permissions is needed.
     * OK requests the permissions again; cancel optionally finishes the activity.
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * Bundle keys under which newInstance stores the arguments and onCreateDialog reads them
         * back.
         */
        static String KEY_MSG = "keyMsg";
        static String KEY_FINISH = "keyFinish";
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";


        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode,
                                                            String msg, boolean finish) {
            // The values go into the arguments Bundle rather than fields because fragment
            // arguments are restored when the system recreates the fragment, so the dialog can be
            // rebuilt with the same data.
            Bundle arguments = new Bundle();
            arguments.putStringArray(KEY_PERMISSIONS, permissions);
            arguments.putInt(KEY_REQUEST_CODE, requestCode);
            arguments.putString(KEY_MSG, msg);
            arguments.putBoolean(KEY_FINISH, finish);

            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            int requestCode = getArguments().getInt(KEY_REQUEST_CODE);


            // Both listeners are built from the arguments each time the dialog is created, so a
            // rebuilt dialog gets the same permissions, request code and finish flag.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok,
                            new RequestPermissionsClickListener(permissions, requestCode))
                    .setNegativeButton(android.R.string.cancel, new FinishActivityClickListener(getArguments().getBoolean(KEY_FINISH)))
                    .create();
        }

        /**
         * A non-static inner class, so it can call the enclosing fragment's getActivity() at click
         * time.
         */
        public class FinishActivityClickListener implements DialogInterface.OnClickListener {
            final boolean finish;

            public FinishActivityClickListener(boolean finish) {
                this.finish = finish;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When finish is false, cancel only closes the dialog and the activity stays open.
                if (finish)
                    getActivity().finish();
            }
        }

        /**
         * A non-static inner class, so the click can call the enclosing DialogFragment's
         * requestPermissions. That call routes the result back to this fragment.
         */
        public class RequestPermissionsClickListener implements DialogInterface.OnClickListener {

            // Permissions and requestCode to use when requesting again.
            final String[] permissions;
            final int requestCode;

            public RequestPermissionsClickListener(String[] permissions, int requestCode) {
                this.permissions = permissions;
                this.requestCode = requestCode;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(permissions, requestCode);
            }
        }
    }


    /**
     * A simple dialog fragment which shows an OK button that finishes the activity.
     */
    public static class ErrorDialog extends DialogFragment {

        /**
         * Bundle key for the message text that onCreateDialog reads back.
         */
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }
        public static String TAG = "ErrorDialog";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured when the dialog is built, and the OK listener finishes that
            // same instance.
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new FinishActivityOnClickListener(activity))
                    .create();
        }

        public class FinishActivityOnClickListener implements DialogInterface.OnClickListener {
            final Activity activity;

            public FinishActivityOnClickListener(Activity activity) {
                this.activity = activity;

            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing the activity is the dialog's only action, since OK is its single
                // button.
                activity.finish();
            }
        }
    }

    public static final String FRAGMENT_DIALOG = "dialog";
}
