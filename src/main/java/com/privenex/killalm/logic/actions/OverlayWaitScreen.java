package com.privenex.killalm.logic.actions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.killalm.R;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = "OverlayWaitScreen";

    private TextView mAppName;
    private ProgressBar mProgressBar;
    private volatile String mCurrentApp;

    public OverlayWaitScreen(Context appContext, Context windowContext) {
        super(appContext, windowContext);
    }

    @Override
    public View setupView() {
        super.setupView();
        View view = LayoutInflater.from(mWindowContext).inflate(R.layout.overlay_wait_screen, null);
        mAppName = view.findViewById(R.id.overlay_app_name);
        mProgressBar = view.findViewById(R.id.overlay_progress);
        view.findViewById(R.id.overlay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOnCloseClickedListeners();
            }
        });
        return view;
    }

    public void updateProgress(float progress, String appName) {
        mCurrentApp = appName;
        updateProgress(progress);
    }

    @Override
    public void onProgressUpdated(float progress) {
        mProgressBar.setProgress((int) (progress * mProgressBar.getMax()));
        String appName = mCurrentApp;
        if (appName == null) {
            mAppName.setText("");
            return;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            mAppName.setText(pm.getApplicationLabel(pm.getApplicationInfo(appName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            mAppName.setText(appName);
        }
    }
}
