package com.privenex.killalm.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privenex.killalm.R;
import com.privenex.killalm.pro.ProHelper;

public class AboutFragment extends Fragment {
    public static String TAG = "AboutFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) root.findViewById(R.id.about_app_name)).setText(ProHelper.getAppTitle(getActivity()));
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) root.findViewById(R.id.about_version)).setText(getString(R.string.uiAbout_version, version));
        return root;
    }
}
