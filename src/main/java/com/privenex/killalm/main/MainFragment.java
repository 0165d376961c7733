/*
 * Runs the main screen of an app-closing tool: a RAM gauge refreshed every second, and three app
 * lists. The lists are the target list (or the exception list when "close all" is on), the running
 * apps and the persistent apps, plus switches that choose which app scopes count. Setting changes,
 * button actions and EventBus events all lead to readTargetApps, readRunningApps and
 * readPersistentApps. Each starts a task whose listener callback fills an adapter and clears one
 * of three progress flags that share a single progress bar. Picking apps goes through
 * InstalledAppsFactory and ItemSelectionListenerImp, which write to the app databases through
 * AppController.post and then post events back here. onCreate must set mContext, the handlers and
 * mAppController before onCreateView calls initView.
 */
package com.privenex.killalm.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.events.ExceptionListChangedEvent;
import com.privenex.killalm.events.PersistentAppsListChangedEvent;
import com.privenex.killalm.events.TargetAppListChangedEvent;
import com.privenex.killalm.logic.AppController;
import com.privenex.killalm.logic.MemoryUtil;
import com.privenex.killalm.logic.ReadLaunchedAppsTask;
import com.privenex.killalm.logic.ReadPersistentAppsTask;
import com.privenex.killalm.logic.ReadTargetAppsTask;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.logic.SystemUtil;
import com.privenex.killalm.model.TargetAppEntry;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.pro.ProHelper;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.privenex.killalm.ui.FragmentWrapperActivity;
import com.privenex.killalm.ui.listDialog.DefaultListDialog;
import com.privenex.killalm.ui.listDialog.Entry;
import com.privenex.killalm.utils.UiUtil;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.LauncherHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the three read-task listener interfaces so each task started in the read methods
 * reports its result back to this fragment.
 */
public class MainFragment extends Fragment implements ReadTargetAppsTask.Listener,
        ReadLaunchedAppsTask.Listener, ReadPersistentAppsTask.Listener
        {
    public static String TAG = "MainFragment";
   protected static final int LOADER_ID = 0x01;

    /**
     * Receives app picks from the selection dialog. It holds the fragment only through a
     * WeakReference, so the dialog keeping this listener does not by itself keep the fragment
     * reachable. It copies the fragment's mContext at construction, so it must be built after
     * onCreate has set that field.
     */
    public static class ItemSelectionListenerImp
            implements DefaultListDialog.ItemSelectionListener {
        Context mContext;
        WeakReference<MainFragment> mOuterPtr;
        public ItemSelectionListenerImp(MainFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<MainFragment>(outer);
        }

        @Override
        public void onItemsSelected(final List<Entry> items) {
            // The selection is dropped when the fragment has been collected or is no longer
            // attached.
            final MainFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded()) {
                return;
            }

            // The database writes and event posts run in whatever way the hosting AppController
            // runs posted work.
            outer.mAppController.post(new Runnable() {
                @Override
                public void run() {
                    // The mode is read once for the whole batch, so every pick goes to the same
                    // list and exactly one list-changed event follows.
                    boolean addedToWhiteList = SettingsHelper.i()
                            .getCloseAll();

                    // Tracks whether any pick was also in the persistent list, so a batch of
                    // several such apps posts only one PersistentAppsListChangedEvent.
                    boolean persistentListChanged = false;
                    // addApp stores each package in the exception or custom database, depending on
                    // the mode. Any package also held in the persistent database is then removed
                    // from it, so it is not listed in two places.
                    for (Entry e: items) {
                        String pkg = e.getId();

                        outer.addApp(pkg);

                        if(pkg!=null && PersistentAppDB.exists(pkg)){
                            persistentListChanged = true;
                            PersistentAppDB.delete(pkg);
                        }
                    }

                    if(persistentListChanged){
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }

                    // In close-all mode the picks went to the exception list, otherwise to the
                    // custom target list. The matching event makes this fragment re-read the
                    // target and running lists.
                    if (addedToWhiteList) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }            }
            });

        }


        /**
         * Single-pick version of onItemsSelected. The package is read before the fragment check,
         * and the persistent-list event is posted right after that one package is removed.
         */
        @Override
        public void onItemSelected(final Entry item) {

            String pkg = item.getId();
            final MainFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded()) {
                return;
            }

            outer.mAppController.post(new Runnable() {
                @Override
                public void run() {

                    outer.addApp(pkg);

                    if(pkg!=null && PersistentAppDB.exists(pkg)){
                        PersistentAppDB.delete(pkg);
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());
                    }

                    // The mode is read after addApp has run. addApp reads the same setting, so the
                    // event matches the database that was written unless the setting changes in
                    // between.
                    if (SettingsHelper.i().getCloseAll()) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                    } else {
                        EventBus.getDefault().post(new TargetAppListChangedEvent());
                    }
                }
            });



        }

    }

    /**
     * Builds the entries and icons for the app selection dialog. Apps that are already in the
     * current list are left out, so the dialog offers only apps that can still be added.
     */
    public static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {
        Context mContext;
        WeakReference<MainFragment> mOuterPtr;
        public InstalledAppsFactory(MainFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<MainFragment>(outer);
        }

        @Override
        public List<Entry> buildEntries() {
            MainFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded()) {
                // Returns null instead of a list when the fragment is gone or detached.
                return null;
            }

            List<Entry> rawListFinal = new ArrayList<Entry>();
            List<Entry> rawListUser = new ArrayList<Entry>();
            List<Entry> rawListSystem = new ArrayList<Entry>();

            // Uses the same mode test as addApp, so the exclusion set is read from the database
            // that new picks would be written to.
            List<AppEntity> targetApps;
            if(SettingsHelper.i().getCloseAll()){
                targetApps= ExceptionAppDB.getAll();
            }
            else {
                targetApps= CustomAppDB.getAll();
            }

            // Only package names are kept, for the containment checks below. The check is a linear
            // search per installed app.
            List<String> currentApps = new ArrayList<String>();
            for (AppEntity app: targetApps) {
                currentApps.add(app.getPackage());
            }

            Entry header;
            List<String> list;
            String name;

            // The user-app section is built only when user apps are in scope. Its header Entry
            // carries just a title and is added even when every user app is already listed. In
            // that case the header appears with nothing under it.
            if(SettingsHelper.i().getCloseUserApps()) {
                list = SystemUtil.getUserApps(mContext);
                header = new Entry(mContext.getString(R.string.uiApps_cat_user));
                rawListFinal.add(header);

                for (int i = 0; i < list.size(); i++) {
                    String pkg = list.get(i);

                    if (pkg != null && !currentApps.contains(pkg)) {

                        // Apps with no launcher name are shown under their package name instead of
                        // an empty title.
                        name = LauncherHelper.getAppName(mContext, pkg);
                        if (name.isEmpty()) {
                            name = pkg;
                        }
                        rawListUser.add(new Entry(pkg, name));
                    }
                }
                // Sorting happens per section, so headers stay in place. The result is: user
                // header, sorted user apps, system header, sorted system apps. With both scopes
                // off the list is empty. For example, user apps named "Zed" and "Alpha" come out
                // as the header, then Alpha, then Zed.
                Collections.sort(rawListUser, ALPHA_COMPARATOR);
                rawListFinal.addAll(rawListUser);
            }
            // The system-app section follows the same steps as the user section and is appended
            // after it.
            if(SettingsHelper.i().getCloseSystemApps()) {
                list = SystemUtil.getSystemApps(mContext);
                header = new Entry(mContext.getString(R.string.uiApps_cat_system));
                rawListFinal.add(header);

                for (int i = 0; i < list.size(); i++) {
                    String pkg = list.get(i);

                    if (pkg != null && !currentApps.contains(pkg)) {

                        name = LauncherHelper.getAppName(mContext, pkg);
                        if (name.isEmpty()) {
                            name = pkg;
                        }
                        rawListSystem.add(new Entry(pkg, name));
                    }
                }

                Collections.sort(rawListSystem, ALPHA_COMPARATOR);
                rawListFinal.addAll(rawListSystem);
            }



        return rawListFinal;
        }

        /**
         * Looks the icon up by the entry's id, which for app entries is the package name.
         */
        @Override
        public Drawable buildIcon(Entry entry) {
            MainFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded()) {
                return null;
            }

            Drawable icon;
            String pkg = entry.getId();

            icon = LauncherHelper.getAppIcon(outer.mContext,pkg);
            return icon;
        }

        /**
         * Entries never get a trailing icon.
         */
        @Override
        public Drawable buildEndIcon(Entry entry) {
            return null;
        }
    }

    protected TargetAppsAdapter mAdapter;
    protected RunningAppsAdapter mRunningAppsAdapter;
    protected InstalledAppsFactory mInstalledAppsFactory;
    protected ItemSelectionListenerImp mItemSelectionListener;
    protected DefaultListDialog mInstalledAppsDialog;

    protected RecyclerView mListView;
    protected FloatingActionButton mAddBtn;
    protected RecyclerView mRunningAppsListView;
    protected ImageView mStartBtn;
    protected PersistentAppsAdapter mPersistentAppsAdapter;
    protected RecyclerView mPersistentAppsListView;
    /**
     * The hosting activity, cast in onCreate. It runs the database work posted by the click
     * handlers and the selection listener.
     */
    AppController mAppController;
    View mPersistentAppsPanel;

    protected Handler mUiHandler;
    Handler mRamStatsHandler;
    /**
     * Gates the once-per-second RAM refresh. refreshRamStatsTask reschedules itself only while
     * this is true.
     */
    boolean mAutoRefreshRamStats = true;
    ArcProgress mRamProgress;
    TextView mFreeRamValue;
    TextView mUsedRamView;
    TextView mTotalRamView;
    TextView mAppListTitle;
    TextView mRunningAppsCount;
    ProgressBar mActionProgress;
    /**
     * mPersistentListProgress, mRunningListProgress and mSelectionListProgress are each true while
     * their read is in flight. The shared progress bar is hidden only once all three are false.
     */
    boolean mPersistentListProgress;
    boolean mRunningListProgress;
    boolean mSelectionListProgress;
    /**
     * The latest task for each list. A new read cancels the previous one and detaches its
     * listener, so a stale result cannot overwrite a newer one.
     */
    ReadPersistentAppsTask mReadPersistentAppsTask;
    ReadLaunchedAppsTask mReadLaunchedAppsTask;
    ReadTargetAppsTask mReadTargetAppsTask;
    Context mContext;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        initView(root);
        return root;
    }


    /**
     * Looks up the views, wires every control to settings and to the read methods, and sets the
     * initial switch and radio states. Each initial state is set before its listener is attached,
     * so restoring state does not write settings or start reads.
     */
    public void initView(View vroot){
        mListView = vroot.findViewById(R.id.list);
        mAddBtn= vroot.findViewById(R.id.add);
        mRunningAppsListView = vroot.findViewById(R.id.running_apps_list);
        mStartBtn = vroot.findViewById(R.id.start);
        mRamProgress = vroot.findViewById(R.id.ram_progress);
        mFreeRamValue = vroot.findViewById(R.id.free_ram);
        mUsedRamView = vroot.findViewById(R.id.used_ram);
        mTotalRamView=vroot.findViewById(R.id.total_ram);
        SwitchCompat userappsSwitch = vroot.findViewById(R.id.user_apps);
        SwitchCompat systemappsSwitch = vroot.findViewById(R.id.system_apps);
        mAppListTitle = vroot.findViewById(R.id.applist_title);
        mRunningAppsCount=vroot.findViewById(R.id.running_apps_count);
        mPersistentAppsListView= vroot.findViewById(R.id.persistent_apps_list);
        TextView persistentAppsTitle = vroot.findViewById(R.id.persistent_apps_title);
        TextView runningAppsTitle =vroot.findViewById(R.id.running_apps_title);
        mPersistentAppsPanel =vroot.findViewById(R.id.persistent_apps_panel);
        final RadioButton allAppsRadio = vroot.findViewById(R.id.radio_all_apps);
        final RadioButton selectedAppsRadio = vroot.findViewById(R.id.radio_selected_apps);
        ImageView clearList = vroot.findViewById(R.id.clear_persistent_list);
        ImageView closePersistentApps = vroot.findViewById(R.id.close_persistent_apps);
        final ImageView toggleSelectionListView= vroot.findViewById(R.id.toggle_selection_list);
        final View selectionListContent = vroot.findViewById(R.id.selection_list_content);

        final ImageView toggleRunningListView= vroot.findViewById(R.id.toggle_running_list);
        final View runningListContent = vroot.findViewById(R.id.running_list_content);

        final ImageView togglePersistentListView = vroot.findViewById(R.id.toggle_persistent_list);
        final View persistentListContent = vroot.findViewById(R.id.persistent_list_content);

        // The progress bar is part of the activity's layout, not this fragment's root, so it is
        // found through getActivity().
        mActionProgress = getActivity().findViewById(R.id.action_progress);

        TextView systemAppsTitle = vroot.findViewById(R.id.system_apps_title);
        ImageView showSystemApps = vroot.findViewById(R.id.show_system_apps);
        View systemAppsPanel = vroot.findViewById(R.id.system_apps_panel);


        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_eye);
        showSystemApps.setImageDrawable(UiUtil.tintIcon(getActivity(), icon));
        showSystemApps.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The eye icon opens the wrapper activity showing the system-apps fragment.
        showSystemApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFragment.this.getActivity(), FragmentWrapperActivity.class);
                intent.putExtra(FragmentWrapperActivity.KEY_FRAGMENT, FragmentWrapperActivity.FRAGMENT_SYSTEM_APPS);
                startActivity(intent);
            }
        });

        // The system-apps panel is hidden in the pro build.
        if(App.isPro()){
           systemAppsPanel.setVisibility(View.GONE);
        }

       // The up and down arrows are tinted once and shared by all three collapsible sections.
       final Drawable arrowUp = UiUtil.tintIcon(getActivity(),
                ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_up));
        final Drawable arrowDown= UiUtil.tintIcon(getActivity(),
                ContextCompat.getDrawable(mContext,R.drawable.ic_arrow_down));


         // Applies the persisted expand flag: an up arrow with the content shown, or a down arrow
         // with it hidden. It runs once right away so the first layout matches the stored setting.
         final Runnable updateSelectionListVisibilityTask = new Runnable() {
            @Override
            public void run() {
                boolean expand = SettingsHelper.i().getExpandSelectionList();
                if(expand){
                    toggleSelectionListView.setImageDrawable(arrowUp );
                    selectionListContent.setVisibility(View.VISIBLE);

                }
                else {
                    toggleSelectionListView.setImageDrawable(arrowDown );
                    selectionListContent.setVisibility(View.GONE);
                }
            }
        };
        updateSelectionListVisibilityTask.run();

        // A tap flips the stored flag, then re-applies it. The setting is the only state, so the
        // section stays as left across restarts.
        toggleSelectionListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = SettingsHelper.i().getExpandSelectionList();
                SettingsHelper.i().setExpandSelectionList(!expand);
                updateSelectionListVisibilityTask.run();
            }
        });



        // Same pattern for the running-apps section, backed by its own expand setting.
        final Runnable updateRunningVisibilityTask = new Runnable() {
            @Override
            public void run() {
                boolean expand = SettingsHelper.i().getExpandRunningList();
                if(expand){
                    toggleRunningListView.setImageDrawable(arrowUp );
                    runningListContent.setVisibility(View.VISIBLE);

                }
                else {
                    toggleRunningListView.setImageDrawable(arrowDown );
                    runningListContent.setVisibility(View.GONE);
                }
            }
        };
        updateRunningVisibilityTask.run();

        toggleRunningListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = SettingsHelper.i().getExpandRunningList();
                SettingsHelper.i().setExpandRunningList(!expand);
                updateRunningVisibilityTask.run();
            }
        });


        // Same pattern for the persistent-apps section.
        final Runnable updatePersistentVisibilityTask= new Runnable() {
            @Override
            public void run() {
                boolean expand = SettingsHelper.i().getExpandPersistentList();
                if(expand){
                    togglePersistentListView.setImageDrawable(arrowUp );
                    persistentListContent.setVisibility(View.VISIBLE);

                }
                else {
                    togglePersistentListView.setImageDrawable(arrowDown );
                    persistentListContent.setVisibility(View.GONE);
                }
            }
        };
        updatePersistentVisibilityTask.run();

        togglePersistentListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = SettingsHelper.i().getExpandPersistentList();
                SettingsHelper.i().setExpandPersistentList(!expand);
                updatePersistentVisibilityTask.run();
            }
        });


        // Each of the three lists gets its own adapter, a vertical linear layout and divider
        // lines.
        mAdapter = new TargetAppsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
                mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        registerForContextMenu(mListView);


        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());
        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        registerForContextMenu(mRunningAppsListView);


        mPersistentAppsAdapter = new PersistentAppsAdapter(getActivity());
        mPersistentAppsListView.setAdapter(mPersistentAppsAdapter);
        mPersistentAppsListView.setHasFixedSize(true);
        mPersistentAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mPersistentAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        registerForContextMenu(mPersistentAppsListView);




        // "smcp" is the OpenType small-capitals feature, applied to the section titles.
        mAppListTitle.setFontFeatureSettings("smcp");
        persistentAppsTitle.setFontFeatureSettings("smcp");
        runningAppsTitle.setFontFeatureSettings("smcp");
        systemAppsTitle.setFontFeatureSettings("smcp");


        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource.
        Drawable closeAppsIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_close_app).mutate();

        closePersistentApps.setImageDrawable(UiUtil.tintIcon(getActivity(), closeAppsIcon));
        closePersistentApps.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closePersistentApps.setOnClickListener(new OnClickListener(){


            @Override
            public void onClick(View v) {
                 // Collects every persistent package, empties the persistent database, and hands
                 // the list to ServerManager.startClosing. When the database is empty nothing
                 // happens. No list-changed event is posted here.
                 mAppController.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<String> packages = new ArrayList<String>();
                        List<AppEntity>  apps = PersistentAppDB.getAll();
                        if(!apps.isEmpty()){
                            for (AppEntity app: apps) {
                                packages.add(app.getPackage());
                            }

                            PersistentAppDB.deleteAll();
                            ServerManager.startClosing(packages);
                        }
                    }
                });

            }
        });





        Drawable trashIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_delete_all) .mutate();
        clearList.setImageDrawable(UiUtil.tintIcon(getActivity(), trashIcon));
            clearList.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            clearList.setOnClickListener(new OnClickListener(){


            @Override
            public void onClick(View v) {
                // In selected-apps mode the persistent apps are first copied into the custom
                // target list and the target list is refreshed. In close-all mode they are only
                // discarded. The persistent database is then emptied in both modes.
                mAppController.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AppEntity>  apps = PersistentAppDB.getAll();
                        if(!SettingsHelper.i().getCloseAll()) {
                            CustomAppDB.add(apps);
                            EventBus.getDefault().post(new TargetAppListChangedEvent());
                        }

                        PersistentAppDB.deleteAll();
                        EventBus.getDefault().post(new PersistentAppsListChangedEvent());

                    }
                });

            }
        });


        mAddBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Makes sure at least one scope is on before the dialog is built. With both off,
                // user apps are forced on. Checking the switch triggers its listener, which saves
                // the setting again and re-reads all three lists.
                if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps()){
                    App.settings().setCloseUserApps(true);
                    userappsSwitch.setChecked(true);
                }

                selectApp();

            }
        });
        mStartBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closing does not start unless the controller's constraint check passes.
                if(!mAppController.checkConstraints()){
                    return;
                }
                // Applies the same at-least-one-scope rule as the add button before starting.
                if(!SettingsHelper.i().getCloseSystemApps() && !SettingsHelper.i().getCloseUserApps()){
                    App.settings().setCloseUserApps(true);
                    userappsSwitch.setChecked(true);
                }

                ServerManager.startClosing();
            }
        });

        // The gauge shows a whole percentage, from 0 to 100.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);

        // Makes sure at least one scope is on before the switch is set, so the first display
        // already reflects that rule.
        if(!SettingsHelper.i().getCloseUserApps() && !SettingsHelper.i().getCloseSystemApps()) {
            App.settings().setCloseUserApps(true);
        }
        boolean pref = SettingsHelper.i().getCloseUserApps();
        userappsSwitch.setChecked(pref);
        userappsSwitch.postInvalidate();

        userappsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new scope. The three reads are posted to the UI handler, so they run
                // after this callback returns.
                App.settings().setCloseUserApps(isChecked);

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        readPersistentApps();
                        readTargetApps();
                    }
                });



            }
        });

        boolean systemAppsPref;
        // Without pro the switch always starts unchecked. The stored setting is left unchanged,
        // because the listener is not yet attached.
        if(!App.isPro()){
            systemappsSwitch.setChecked(false);
        }
        else {
            systemAppsPref = SettingsHelper.i().getCloseSystemApps();
            systemappsSwitch.setChecked(systemAppsPref);
        }


        systemappsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.settings().setCloseSystemApps(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        readPersistentApps();
                        readTargetApps();
                    }
                });

            }
        });

        // The radios start from the close-all setting. Only the all-apps radio has a listener, so
        // the setting follows its checked state.
        boolean isTargetModeAll = SettingsHelper.i().getCloseAll();
        if(isTargetModeAll) {
            allAppsRadio.setChecked(true);
            selectedAppsRadio.setChecked(false);
        }
        else {
            allAppsRadio.setChecked(false);
            selectedAppsRadio.setChecked(true);
        }

        allAppsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A mode change alters which list is shown as the target and which apps count as
                // running targets. The persistent list is not re-read.
                App.settings().setCloseAll(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readTargetApps();
                        readRunningApps();
                    }
                });

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    /**
     * A null package is ignored. The app goes to the exception database in close-all mode and to
     * the custom database otherwise. The return value is always true.
     */
    public boolean addApp(final String pkg){
        if(pkg!=null) {
            AppEntity app = new AppEntity ( pkg ); if (SettingsHelper.i ( ).getCloseAll ( )) {
                ExceptionAppDB.add ( app );
            } else {
                CustomAppDB.add ( app );
            }
        }

        return true;

    }

    /**
     * The progress flag and bar are set through the UI handler, so they take effect after this
     * call returns.
     */
    private void readPersistentApps(){
         mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mPersistentListProgress = true;
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        // Cancels the previous task and clears its listener before starting a new one, so only the
        // newest result reaches onReadPersistentAppsCompleted.
        if(mReadPersistentAppsTask!=null) {
            mReadPersistentAppsTask.cancel(true);
            mReadPersistentAppsTask.setListener(null);
        }
        mReadPersistentAppsTask= new ReadPersistentAppsTask(mUiHandler);
        mReadPersistentAppsTask.setListener(this);
        mReadPersistentAppsTask.execute();
    }

    /**
     * Same steps as readPersistentApps, for the running-apps list and its flag.
     */
    private void readRunningApps(){
         mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress = true;
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });

        if(mReadLaunchedAppsTask!=null) {
            mReadLaunchedAppsTask.cancel(true);
            mReadLaunchedAppsTask.setListener(null);
        }
        mReadLaunchedAppsTask= new ReadLaunchedAppsTask(mUiHandler);
        mReadLaunchedAppsTask.setListener(this);
        mReadLaunchedAppsTask.execute();
    }

    /**
     * Same steps as readPersistentApps, for the target list and its flag.
     */
    private void readTargetApps(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mSelectionListProgress = true;
                mActionProgress.setVisibility(View.VISIBLE);
            }
        });
        if(mReadTargetAppsTask!=null) {
            mReadTargetAppsTask.cancel(true);
            mReadTargetAppsTask.setListener(null);
        }
        mReadTargetAppsTask= new ReadTargetAppsTask(mUiHandler);
        mReadTargetAppsTask.setListener(this);
        mReadTargetAppsTask.execute();
    }

    /**
     * When the UI is gone the bar is hidden at once. Otherwise it stays until all three reads have
     * cleared their flags, and only then is garbage collection requested.
     */
    public void hideActionProgress(){
        if(!isUiAvailable()){
            mActionProgress.setVisibility(View.GONE);
        }
        else if(!mPersistentListProgress && !mRunningListProgress && !mSelectionListProgress){
            mActionProgress.setVisibility(View.GONE);
            System.gc();
        }
    }


    /**
     * Hides the bar without touching the three flags.
     */
    public void hideProgressViews(){
        mActionProgress.setVisibility(View.GONE);
    }

    @Override
    public void onReadPersistentAppsCompleted(final List<String> result) {
        // The adapter is filled directly. The flag is cleared and the bar check runs on the UI
        // handler.
        mPersistentAppsAdapter.setData(result);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mPersistentListProgress = false;
                hideActionProgress();
            }
        });

    }

    @Override
    public void onReadLaunchedAppsCompleted(final List<String> result) {
        mRunningAppsAdapter.setData(result);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the size of the running list as text, for example "7" for seven packages.
                // The result must not be null.
                mRunningAppsCount.setText(""+result.size());
                mRunningListProgress = false;
                hideActionProgress();
            }
        });

    }


    @Override
    public void onReadTargetAppsCompleted(List<TargetAppEntry> data) {
        // The title matches the mode: the whitelist title in close-all mode, the custom-list title
        // otherwise.
        if(SettingsHelper.i().getCloseAll()) {
            mAppListTitle.setText(R.string.uiMain_whitelist_apps);
        }
        else {
            mAppListTitle.setText(R.string.uiMain_customList);
        }
        mAdapter.setData(data);

        // Unlike the other two callbacks, this one clears its flag and checks the bar directly,
        // without posting.
        mSelectionListProgress = false;
        hideActionProgress();
    }

    /**
     * Orders dialog entries by title with a Collator for the default locale, so titles sort by
     * that language's rules rather than by character codes. One instance is shared by both
     * sections.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry appInfo1, Entry appInfo2) {
            return sCollator.compare(appInfo1.getTitle(), appInfo2.getTitle());
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext is set before anything else because the factory and the listener built below
        // copy it.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A Handler built with no arguments binds to the current thread's Looper, here the thread
        // running onCreate.
        mUiHandler = new Handler();
        mRamStatsHandler = new Handler();
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);
        // The hosting activity must implement AppController, or this cast throws.
        mAppController = (AppController)getActivity();

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only while the fragment is attached to an activity that is not finishing and the
     * fragment is neither detached nor being removed.
     */
    public boolean isUiAvailable() {
        return (getActivity()!=null && !getActivity().isFinishing()
                && !isDetached() && !isRemoving() && isAdded());
    }

    /**
     * Switches the loop on and refreshes at once. Each refresh then schedules the next.
     */
    public void startAutoRefreshRamStats() {
        System.gc();
        mAutoRefreshRamStats = true;
        refreshRamStatsTask();
    }
    /**
     * Clearing the flag stops rescheduling. Removing every callback drops the refresh that is
     * already queued.
     */
    public void stopAutoRefreshRamStats() {
        mAutoRefreshRamStats = false;
        if (mRamStatsHandler != null) {
            mRamStatsHandler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshRamStatsTask() {
        // Returns without rescheduling, so the loop ends until startAutoRefreshRamStats runs
        // again.
        if (!isUiAvailable()) {
            return;
        }

        MemoryUtil.MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo();
        mFreeRamValue.setText(android.text.format.Formatter.formatFileSize(mContext,
                memoryInfo.availableMem));

        // Free memory is always shown. The gauge and the used and total figures are updated only
        // when total exceeds available, so a reading of zero or invalid totals leaves them
        // unchanged.
        if(memoryInfo.totalMem>memoryInfo.availableMem) {
            mRamProgress.setProgress(memoryInfo.getUsedMemoryPercent());
            mUsedRamView.setText(android.text.format.Formatter.formatFileSize(mContext,
                    memoryInfo.usedMem));
            mTotalRamView.setText( Formatter.formatFileSize(mContext,
                    memoryInfo.totalMem));
        }


        // Schedules the next refresh 1000 ms later, which gives the once-per-second update while
        // resumed.
        if (mAutoRefreshRamStats && mRamStatsHandler != null) {
            mRamStatsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshRamStatsTask();
                }
            }, 1000);
        }



    }


    @Override
    public void onResume() {
        super.onResume();
        startAutoRefreshRamStats();
        // The persistent panel is shown only when the ShowClosingFailureList setting is on, and
        // this is checked on every resume.
        if(SettingsHelper.i().getShowClosingFailureList()){
            mPersistentAppsPanel.setVisibility(View.VISIBLE);
        }
        else {
            mPersistentAppsPanel.setVisibility(View.GONE);
        }

        // Re-attaches the selection listener to a dialog created by an earlier selectApp call.
        if(mInstalledAppsDialog!=null) {
            mInstalledAppsDialog.addItemSelectionListener ( mItemSelectionListener );
        }

        // All three lists are re-read on every resume.
        readRunningApps();
        readPersistentApps();
        readTargetApps();


        // Registering here and unregistering in onPause means list-changed events are handled only
        // while the fragment is resumed.
        EventBus.getDefault().register(this);
    }



    /**
     * Runs on the main thread. Re-reads the target list, which shows the exception list in
     * close-all mode, and the running list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExceptionListChangedEvent event) {
        readTargetApps();
        readRunningApps();
    }

    /**
     * A change to the persistent list also affects the running list, so both are re-read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PersistentAppsListChangedEvent event) {
        readPersistentApps();
        readRunningApps();
    }

    /**
     * Same refresh as for the exception list, because the target list and the running list are
     * shown together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TargetAppListChangedEvent event) {
        readTargetApps();
        readRunningApps();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from EventBus, hides the progress bar and stops the RAM loop. The progress
        // flags are left as they are.
        EventBus.getDefault().unregister(this);
        hideProgressViews();
        stopAutoRefreshRamStats();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The tasks are not cancelled. Their listeners are only detached, so any late result is
        // discarded.
        if(mReadLaunchedAppsTask!=null){
            mReadLaunchedAppsTask.setListener(null);
        }
        if(mReadPersistentAppsTask!=null){
            mReadPersistentAppsTask.setListener(null);
        }
        if(mReadTargetAppsTask!=null){
            mReadTargetAppsTask.setListener(null);
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_target_apps, menu);

    }

    /**
     * Builds a new multi-select dialog on every call, fed by the shared factory and listener. The
     * UI check comes after the dialog is built, so an unavailable UI simply means it is never
     * shown.
     */
    public void selectApp(){
        int theme = ThemeHelper.getResourceId(getActivity(),R.attr.customDynamicDialog);

        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);


        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme( theme );

        mInstalledAppsDialog.addItemSelectionListener ( mItemSelectionListener );
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();
        if(!isUiAvailable())
            return;

        mInstalledAppsDialog.show(fm,null);

    }

    @Override
    public void onStart(){
        // The action bar title is set both here and in onActivityCreated. The host must be an
        // AppCompatActivity with a support action bar.
        super.onStart();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle( ProHelper.getAppTitle(mContext) );

    }

    @Override
    public void onActivityCreated(Bundle b){
        super.onActivityCreated(b);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle( ProHelper.getAppTitle(mContext) );

    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
