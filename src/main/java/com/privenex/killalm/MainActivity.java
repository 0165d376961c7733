/*
 * Hosts the app's main screen. Before the theme and layout are applied it wraps the context in the
 * saved language, runs first-launch defaults and version upgrades, then loads a fragment into the
 * content container and builds the permission dialogs once for reuse. As the AppController it
 * gates actions through checkConstraints, which shows at most one dialog per call, and runs posted
 * work on a private HandlerThread that lives from onCreate to onDestroy. Intent actions, both at
 * launch and later, go through onNewIntent to the permission check or the accessibility error
 * dialog. EventBus is registered only between onResume and onPause, and a sticky RestartAppEvent
 * sets a flag that makes onResume recreate the activity.
 */
package com.privenex.killalm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.appstate.AppStateUtil;
import com.privenex.killalm.events.RestartAppEvent;
import com.privenex.killalm.logic.AppController;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.main.MainFragment;
import com.privenex.killalm.permission.OverlayPermission;
import com.privenex.killalm.permission.PermissionManager;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.pro.ProHelper;
import com.privenex.killalm.shortcuts.ShortcutReceiverActivity;
import com.privenex.killalm.ui.AboutActivity;
import com.privenex.killalm.ui.AboutFragment;
import com.privenex.killalm.ui.HelpDialog;
import com.privenex.killalm.ui.SettingsActivity;
import com.privenex.killalm.utils.FeatureUtil;
import com.privenex.killalm.utils.UiUtil;
import com.privenex.killalm.utils.UpdateUtil;
import com.privenex.taflib.helpers.RuntimeHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.DialogHelper;
import com.privenex.taflib.helpers.AppInfoHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.AppRateHelper;
import com.privenex.taflib.helpers.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity
        implements
        AppController {

    public static String TAG = "MainActivity";
    /**
     * The action strings are built from TAG when the class initializes, so
     * ACTION_CHECK_PERMISSIONS becomes "MainActivity.action.checkPermissions".
     * checkPermissionAction matches only this one and ACTION_ACCESSIBILITY_ERROR.
     */
    public static String ACTION_CHECK_PERMISSIONS = TAG + ".action.checkPermissions";
    public static String ACTION_SETTINGS = TAG + ".action.settings";
    public static String ACTION_ACCESSIBILITY_ERROR = TAG + ".action.accessibilityError";

    private SwitchCompat mStartBtn;
    private MenuItem mRateMenuItem;
    /**
     * Background thread and its handler are created in onCreate and nulled in onDestroy. While
     * they are null, post() drops the runnables it is given.
     */
    private HandlerThread mThread;
    private Handler mAsyncHandler;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper.
     */
    private Handler mUiHandler;
    private Context mContext;
    /**
     * The dialogs are built once in onCreate, shown by checkConstraints and
     * showAccessibilityError, and dismissed in onDestroy.
     */
    protected AppCompatDialog mRequestAccessibilityPermissionDialog;
    protected AppCompatDialog mRequestBackgroundActivityPermissionDialog;
    AppCompatDialog mRequestOverlayPermissionDialog;
    protected AppCompatDialog mAccessibilityErrorDialog;

    private FrameLayout mFragContainer;
    /**
     * Set by a RestartAppEvent and read in onResume. onCreate resets it to false, so the recreated
     * instance does not restart again.
     */
    private boolean mNeedsRestart;
    private EventBus mEventBus;

    @Override
    public void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the language is read through the incoming
        // base context. Wrapping it here makes every resource this activity loads use that locale.
        String lang = SettingsHelper.i(base).getLanguage();
        Context newBase = LocaleContextWrapper.wrapWithLocale(base, lang);
        super.attachBaseContext(newBase);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        SettingsHelper.i().updateContext(getApplicationContext());

        // Runs once: defaults are loaded, App is told it is a first run, and the stored flag is
        // cleared.
        if (SettingsHelper.i().getFirstTime()) {
            SettingsHelper.i().loadDefaultPrefs();
            App.setFirstTime(true);
            SettingsHelper.i().setFirstTime(false);
        }

        int currentVersionCode = AppInfoHelper.getAppVersionCode(mContext);
        int appVersionCode = SettingsHelper.i().getVersionCode();
        // Runs the upgrade step only when the stored code differs from the installed one. For
        // example, a stored 40 and an installed 42 call runUpdates(40, 42) and then store 42, so
        // the step does not repeat on the next launch.
        if (appVersionCode != currentVersionCode) {
            UpdateUtil.runUpdates(SettingsHelper.i().getVersionCode(), currentVersionCode);

            App.settings().setVersionCode(currentVersionCode);
        }

        // The theme must be set before super.onCreate and setContentView so the views are inflated
        // with it.
        UiUtil.applyTheme(MainActivity.this, SettingsHelper.i().getTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mNeedsRestart = false;
        // Starting the thread here means post() has a handler from this point on.
        startBackgroundThread();
        loadFragment(MainFragment.TAG);
        ProHelper.applyProState(App.settings().getIsAppUpgraded());
        mEventBus = EventBus.getDefault();
        mUiHandler = new Handler();


        // Without an accepted disclosure, the field first holds the disclosure dialog. Its
        // callback then swaps in the real permission dialog, so a later checkConstraints shows
        // that dialog instead.
        if (SettingsHelper.i().isAccessibilityDisclosureAccepted()) {
            mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(this);
        } else {
            mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityDisclosureDialog(this, new Runnable() {
                @Override
                public void run() {
                    mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(MainActivity.this);
                }
            });
        }


        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(this);
        mAccessibilityErrorDialog = PermissionManager.createAccessibilityErrorDialog(this);
        mRequestBackgroundActivityPermissionDialog = AppStateUtil.createBackgroundActivityPermissionDialog(this);
        setupActionBar();
        initView();
        // The launch intent is routed like any later intent. All dialogs are built above because
        // this call may show one of them.
        onNewIntent(getIntent());

        // The MIUI check runs off the main thread and is skipped when
        // RuntimeHelper.shouldCheckMiui() is false. Its result in test is never read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!RuntimeHelper.shouldCheckMiui())
                    return;

                boolean test = MiuiDetector.isMiui();
            }
        }).start();

    }

    private void initView() {
    }

    private void updateStartBtnState(boolean state) {
        // Posting through mUiHandler lets callers on the background thread change the switch
        // safely on the main thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mStartBtn.setChecked(state);
            }
        });
    }

    public void createCloseShortcut(){
        // Targets ShortcutReceiverActivity with ACTION_CLOSE. The flags clear any existing task,
        // so the shortcut always starts it fresh.
        Intent shortcutIntent = new Intent(this, ShortcutReceiverActivity.class);
        shortcutIntent.setAction(ShortcutReceiverActivity.ACTION_CLOSE);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
                ShortcutInfo pinShortcutInfo;

                // On API 26 and higher, a launcher that cannot pin shortcuts causes an early
                // return, and no toast is shown.
                if (shortcutManager.isRequestPinShortcutSupported()) {
                    pinShortcutInfo = new ShortcutInfo.Builder(mContext, "close")
                            .setShortLabel(getString(R.string.shortcut_closeApps))
                            .setIcon(Icon.createWithResource(mContext, R.mipmap.ic_shortcut))
                            .setIntent(shortcutIntent)
                            .build();

                    // The null callback means no result comes back, so the toast below appears as
                    // soon as the request is made, before the user accepts.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);

                } else {
                    return;
                }
            } else {

                // Below API 26, the legacy launcher broadcast is used, with the "duplicate" extra
                // set to false.
                shortcutIntent.putExtra("duplicate", false);
                Intent installIntent = new Intent();
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                        getResources().getString(R.string.shortcut_closeApps));
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_shortcut));
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(installIntent);

            }

            // Any exception above jumps past this line, so a failure shows no message at all.
            ToastHelper.showToastFromResource(this, R.string.shortcut_createdMsg);
        }
        catch (Exception e){
        }
    }

    private void showAboutUs() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void showHelp() {
        HelpDialog helpDialog = new HelpDialog();
        helpDialog.setTheme(ThemeHelper.getResourceId(this, R.attr.customDynamicDialog));
        helpDialog.show(getSupportFragmentManager(), null);
    }

    private void showSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void startBackgroundThread() {

        try {
            // getLooper() blocks until the new thread's looper is ready, so mAsyncHandler never
            // gets a null looper.
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
        }

    }

    private void stopBackgroundThread() {

        try {
            if (mThread != null) {
                // quitSafely lets messages that are already due finish and drops later ones. The
                // handler is then nulled, so post() does nothing from here on.
                mThread.quitSafely();

                mThread = null;
            }
            if (mAsyncHandler != null)
                mAsyncHandler = null;
        } catch (Exception e) {
        }

    }


    /**
     * Checks run in order: accessibility first, then overlay only when the progress window setting
     * is on, then MIUI autostart. Only the first failing check shows a dialog. The MIUI case only
     * informs the user and still returns true. For example, with accessibility on, the progress
     * window off and autostart denied on MIUI, the background dialog appears and the result is
     * true.
     */
    @Override
    public boolean checkConstraints() {
        if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            mRequestAccessibilityPermissionDialog.show();
            return false;
        }

        if (SettingsHelper.i().getShowProgressWindow() && !OverlayPermission.hasOverlayPermissionGranted()) {
            mRequestOverlayPermissionDialog.show();
            return false;
        }

        // inform the user about the need for the autostart permission on miui
        if (MiuiDetector.isMiui() && !MiuiDetector.isAutoStartPermitted(mContext)) {
            mRequestBackgroundActivityPermissionDialog.show();
            return true;
        }
        return true;
    }

    public void checkPermissionAction(String action) {
        // Any other action is ignored. onNewIntent calls this only with a non-null action.
        if (ACTION_CHECK_PERMISSIONS.equals(action))
            this.checkConstraints();
        else if (ACTION_ACCESSIBILITY_ERROR.equals(action))
            this.showAccessibilityError();

    }

    public void loadFragment(String fragmentTag) {
        try {
            Fragment fragment;
            // Any tag other than AboutFragment.TAG creates a MainFragment, which is still stored
            // under the given tag.
            if (fragmentTag.equals(AboutFragment.TAG))
                fragment = new AboutFragment();
            else
                fragment = new MainFragment();

            // A fragment already under this tag is removed first, in its own transaction, so only
            // one instance exists.
            Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if(existingFragment!=null)
                getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, fragmentTag);

            // MainFragment stays off the back stack, so pressing back from it leaves the activity,
            // while other fragments return to it.
            if(!fragmentTag.equals(MainFragment.TAG)) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        }
        catch(Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // With back-stack entries, the current fragment is removed, the stack is popped, and
            // pending work runs synchronously. Otherwise, and on any exception, the default back
            // handling runs.
            if (fm.getBackStackEntryCount() > 0) {
                int count = fm.getBackStackEntryCount();
                Fragment fragment = fm.findFragmentById(R.id.content);

                if(fragment!=null)
                    ft.remove(fragment);

                fm.popBackStack();
                ft.commit();
                fm.executePendingTransactions();
                fragment = fm.findFragmentById(R.id.content);

            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);

        mRateMenuItem = menu.findItem(R.id.action_rate);
        // The rate item starts hidden, and choosing it hides it again after launching the rating.
        mRateMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();

        // Up is handled like back, so it pops fragments the same way.
        if (itemId == android.R.id.home) {
            onBackPressed();

            return true;
        }else if (itemId == R.id.action_aboutUs) {
            showAboutUs();
            return true;

        }else if (itemId == R.id.action_send_log) {
            // The item is consumed here without any further action.
            return true;

        }  else if (itemId == R.id.action_settings){
            showSettings();
            return true;

        }else if (itemId == R.id.action_create_shortcut){
            createCloseShortcut();
            return true;

        }
        else if (itemId == R.id.action_help){
            showHelp();
            return true;

        }else if (itemId == R.id.action_rate){
            // The action is recorded as consumed before the rating screen opens.
            App.settings().setActionConsumed(R.id.action_rate, true);
            AppRateHelper.launchRating(mContext);
            mRateMenuItem.setVisible(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        DialogHelper.dismissDialogSafely(mRequestAccessibilityPermissionDialog);
        DialogHelper.dismissDialogSafely(mRequestOverlayPermissionDialog);
        DialogHelper.dismissDialogSafely(mAccessibilityErrorDialog);
        DialogHelper.dismissDialogSafely(mRequestBackgroundActivityPermissionDialog);
        stopBackgroundThread();

        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        if(existingFragment!=null)
            getSupportFragmentManager().beginTransaction().remove(existingFragment).commit();
    }

    @Override
    public void post(Runnable runnable) {
        if (mAsyncHandler != null)
            mAsyncHandler.post(runnable);

    }

    /**
     * The title goes into the toolbar's app_title TextView rather than the default action bar
     * title.
     */
    @Override
    public void setTitle(CharSequence charSequence) {
        ((TextView) findViewById(R.id.app_title)).setText(charSequence);
    }
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.app_title)).setText(title);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title depends on the upgraded state stored in settings.
        setTitle(ProHelper.getAppTitle(mContext, SettingsHelper.i().getIsAppUpgraded()));
        final ActionBar actionBar = getSupportActionBar();

        // The up arrow is routed to onBackPressed by onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

    }

    public boolean showAccessibilityError() {
        mAccessibilityErrorDialog.show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is recomputed on each resume, using the one-argument ProHelper overload.
        setTitle(ProHelper.getAppTitle(mContext));
        try{
            // Registration is paired with unregister in onPause. The catch absorbs EventBus's
            // exception for a subscriber that is already registered.
            mEventBus.register(this);
        }catch (Exception e){
        }

        // Because register() above runs first, a waiting sticky RestartAppEvent can set the flag
        // in time for this check. recreate is posted so that onResume finishes first.
        if(mNeedsRestart) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
        else {

            // With the app-state feature on but accessibility off, a fresh dialog is shown, but
            // only when at least one closed app is recorded.
            if (AppStateUtil.isAppStateEnabled() && !FeatureUtil.isAccessibilityServiceEnabled()) {

                if (AppStateSettings.i().getClosedApps().size() > 0)
                    AppStateUtil.createRequestAccessibilityPermissionDialog(this).show();
            }

            // Starts the server only when notifications are enabled, it is not already active, and
            // its start conditions hold.
            if (App.settings().getShowNotification()) {
                if(!ServerManager.isActivated() && ServerManager.hasStartConditions()) {
                    ServerManager.activate();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mEventBus.unregister(this);
        }catch(Exception e){

        }
    }
    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A null intent or a null action is ignored.
        if(intent != null){
            if( intent.getAction() != null ) {
                checkPermissionAction(intent.getAction());
            }
        }


    }

    /**
     * The event is sticky, so one posted while this activity was paused is delivered on the next
     * register. Removing it prevents it from being delivered again and causing repeated restarts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RestartAppEvent event) {
        mEventBus.removeStickyEvent(RestartAppEvent.class);
        mNeedsRestart = true;

    }
}
