/*
 * Adapts one permission request to EasyPermissions callbacks for an Activity, a platform Fragment
 * or an AndroidX Fragment host. The host is held weakly, so getHost returns null once the host has
 * been collected. A grant runs the stored Runnable only when the granted list covers every
 * requested permission. A denial hands the requested permissions and the rationale to
 * EasyPermissions, with settings and cancel button labels, to deal with permanently denied
 * permissions.
 */
package com.privenex.killalm.permission;

import android.app.Activity;
import android.app.Fragment;

import com.privenex.killalm.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PermissionCallbacks  implements EasyPermissions.PermissionCallbacks{
    WeakReference<Object> hostPtr;
    String[] permissions;
    int requestCode;
    String rationaleMsg;
    Runnable grantedCallback;
    /**
     * Free-form label for callers; nothing in this class reads it.
     */
    String mTag = "";

    public PermissionCallbacks(Activity activity, String[] permissions, int requestCode, String rationaleMsg, Runnable grantedCallback) {
        hostPtr = new WeakReference<Object>(activity);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public PermissionCallbacks(Fragment fragment, String[] permissions, int requestCode, String rationaleMsg, Runnable grantedCallback) {
        hostPtr = new WeakReference<Object>(fragment);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;

    }

    public PermissionCallbacks(androidx.fragment.app.Fragment fragment, String[] permissions, int requestCode, String rationaleMsg, Runnable grantedCallback) {
        hostPtr = new WeakReference<Object>(fragment);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;

    }


    @Override
    public Object getHost() {
        return hostPtr.get();
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    /**
     * Passes this.permissions, not the denied perms argument, so the whole requested set is
     * checked.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {


        EasyPermissions.checkDeniedPermissionsNeverAskAgain(
                this,
                rationaleMsg,
                R.string.perm_action_openSettings,
                R.string.perm_action_cancel,
                Arrays.asList(this.permissions));

    }

    /**
     * Example: requesting CAMERA and RECORD_AUDIO with only CAMERA in perms skips the callback.
     * The requestCode argument is never compared with the stored one.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Run the callback only once all requested permissions are granted
        if (perms.containsAll(Arrays.asList(this.permissions)) ) {
            if(grantedCallback  != null){
                grantedCallback.run();
            }
        }


    }


}
