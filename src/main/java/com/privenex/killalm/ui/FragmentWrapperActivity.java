package com.privenex.killalm.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.logic.ReadLaunchedSystemAppsTask;
import com.privenex.killalm.main.RunningAppsAdapter;
import com.privenex.killalm.utils.UiUtil;

import java.util.List;

public class FragmentWrapperActivity extends AppCompatActivity {
    public static String TAG = "FragmentWrapperActivity";
    public static String KEY_FRAGMENT = "keyFragment";
    public static String FRAGMENT_SYSTEM_APPS = "fragmentSystemApps";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(App.getLocalizedContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        Fragment fragment = savedInstanceState == null ? createFragment() : null;
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    protected void applyTheme() {
        UiUtil.applyTheme(this);
    }

    protected Fragment createFragment() {
        if (!FRAGMENT_SYSTEM_APPS.equals(getIntent().getStringExtra(KEY_FRAGMENT)))
            return null;
        setTitle(R.string.uiMain_systemApps);
        return new SystemAppsFragment();
    }

    public static class SystemAppsFragment extends Fragment implements ReadLaunchedSystemAppsTask.Listener {
        RunningAppsAdapter mAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView list = new RecyclerView(getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            mAdapter = new RunningAppsAdapter(getActivity());
            list.setAdapter(mAdapter);
            ReadLaunchedSystemAppsTask task = new ReadLaunchedSystemAppsTask(new Handler());
            task.setListener(this);
            task.execute();
            return list;
        }

        @Override
        public void onReadLaunchedAppsCompleted(List<String> appList) {
            mAdapter.setData(appList);
        }
    }
}
