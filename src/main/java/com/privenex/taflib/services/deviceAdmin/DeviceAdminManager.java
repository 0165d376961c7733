/*
 * Wraps the platform DevicePolicyManager for one admin component, MyDeviceAdminReceiver, and fans
 * admin events out to weakly held listeners. A process-wide instance comes from i().
 * enableDeviceAdmin opens the system add-admin screen with request code REQUEST_ENABLE, and the
 * host activity or fragment must pass its result to onActivityResult so listeners get
 * onEnableResult. The onEnabled, onDisabled and password methods only forward to every live
 * listener, so whatever receives those admin broadcasts has to call them. The password-length
 * calls log platform exceptions and swallow them.
 */
package com.privenex.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Iterator;

public class DeviceAdminManager {
    public static String TAG = DeviceAdminManager.class.getSimpleName();
    Context mContext;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mDeviceAdminReceiver;
    /**
     * Listeners are held through weak references, so a caller must keep its own strong reference
     * or it stops being notified once it is collected.
     */
    WeakArrayList<DeviceAdminManager.Listener> mListeners;

    private static DeviceAdminManager sInstance;

    /**
     * Lazily creates the shared instance. It keeps the context from the first call and ignores
     * contexts passed later. It is synchronized so two threads cannot each build an instance.
     */
    public static synchronized DeviceAdminManager i(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceAdminManager(context);
        }
        return sInstance;
    }

    public DeviceAdminManager(Context context) {
        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminReceiver = new ComponentName(context, MyDeviceAdminReceiver.class);
        mListeners = new WeakArrayList<>();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void disableDeviceAdmin() {
        LogHelper.log(TAG, "disableDeviceAdmin");
        // Only an active admin is removed, so calling this when admin is already off does nothing
        // beyond the log line.
        if (isDeviceAdminEnabled()) {
            mDevicePolicyManager.removeActiveAdmin(mDeviceAdminReceiver);
        }
    }

    public void enableDeviceAdmin(AppCompatActivity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);
        activity.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public void enableDeviceAdmin(Fragment fragment) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver);
        fragment.startActivityForResult(intent, REQUEST_ENABLE);
    }

    /**
     * Returns 0 when the platform call throws, which is the same value the platform reports when
     * no minimum is set.
     */
    public int getMinPasswordLength(){
        int len = 0;
        try {
            len = mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return len;
    }

    public DevicePolicyManager getPolicyManager() {
        return mDevicePolicyManager;
    }

    public boolean isDeviceAdminEnabled() {
        return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
    }

    /**
     * Returns false for any other request code so the caller can hand the result to other
     * handlers. For REQUEST_ENABLE every listener gets onEnableResult(true) only when the result
     * is RESULT_OK, and false for a cancel or any other code. In that case the method returns
     * true.
     */
    public boolean onActivityResult(int requestCode, final int resultCode, Intent data) {
        LogHelper.log(TAG, "onActivityResult");

        if (requestCode != REQUEST_ENABLE) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            LogHelper.log(TAG, "REQUEST_ENABLE");
        }

        Iterator<DeviceAdminManager.Listener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onEnableResult(resultCode == Activity.RESULT_OK);
        }

        return true;
    }

    /**
     * The intent is not used; only the context is passed on to listeners, and the same holds for
     * the other forwarding methods below.
     */
    public void onDisabled(Context context, Intent intent) {
        for (DeviceAdminManager.Listener l : mListeners) {
            l.onDisabled(context);
        }
    }

    public void onEnabled(Context context, Intent intent) {
        for (DeviceAdminManager.Listener l : mListeners) {
            l.onEnabled(context);
        }
    }

    public void onPasswordChanged(Context context, Intent intent) {
        for (DeviceAdminManager.Listener l : mListeners) {
            l.onPasswordChanged(context);
        }
    }

    public void onPasswordFailed(Context context, Intent intent) {
        for (DeviceAdminManager.Listener l : mListeners) {
            l.onPasswordFailed(context);
        }
    }

    public void onPasswordSucceeded(Context context, Intent intent) {
        for (DeviceAdminManager.Listener l : mListeners) {
            l.onPasswordSucceeded(context);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * If the platform rejects the call, the exception is logged and ignored, so callers get no
     * signal of failure. One such case is a SecurityException when this component is not an active
     * admin.
     */
    public void setMinPasswordLength(int length){
        try {
            mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver, length);
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }

    /**
     * Request code shared by both enableDeviceAdmin overloads and matched in onActivityResult.
     */
    static final int REQUEST_ENABLE = 50;

    /**
     * Every callback is an empty default, so subclasses override only the events they need.
     */
    public static class Listener {
        public void onPasswordChanged(Context context) {
        }

        public void onPasswordFailed(Context context) {
        }

        public void onPasswordSucceeded(Context context) {
        }

        public void onEnabled(Context context) {
        }

        public void onEnableResult(Boolean ok) {
        }

        public void onDisabled(Context context) {
        }
    }
}
