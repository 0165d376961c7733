package com.privenex.killalm.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.killalm.R;
import com.privenex.taflib.helpers.LauncherHelper;

import java.util.ArrayList;
import java.util.List;

public class RunningAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.ViewHolder> {
    public static String TAG = "RunningAppsAdapter";

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mIcon;
        public final TextView mLabel;
        public final ImageView mAction;

        public ViewHolder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.app_icon);
            mLabel = view.findViewById(R.id.app_label);
            mAction = view.findViewById(R.id.app_action);
        }
    }

    protected final Activity mActivity;
    protected List<String> mData = new ArrayList<>();

    public RunningAppsAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<String> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String pkg = mData.get(position);
        holder.mLabel.setText(LauncherHelper.getAppName(mActivity, pkg));
        holder.mIcon.setImageDrawable(LauncherHelper.getAppIcon(mActivity, pkg));
        holder.mAction.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
