package com.privenex.killalm.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.killalm.R;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.events.ExceptionListChangedEvent;
import com.privenex.killalm.events.TargetAppListChangedEvent;
import com.privenex.killalm.model.TargetAppEntry;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TargetAppsAdapter extends RecyclerView.Adapter<RunningAppsAdapter.ViewHolder> {
    public static String TAG = "TargetAppsAdapter";

    private final Activity mActivity;
    private List<TargetAppEntry> mData = new ArrayList<>();

    public TargetAppsAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<TargetAppEntry> data) {
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public RunningAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RunningAppsAdapter.ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RunningAppsAdapter.ViewHolder holder, int position) {
        final TargetAppEntry entry = mData.get(position);
        holder.mLabel.setText(entry.getLabel());
        holder.mIcon.setImageDrawable(entry.getIcon());
        holder.mAction.setImageDrawable(UiUtil.tintIcon(mActivity, R.drawable.ic_delete_all));
        holder.itemView.findViewById(R.id.app_action_word).setVisibility(View.VISIBLE);
        holder.mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingsHelper.i().getCloseAll()) {
                    ExceptionAppDB.delete(entry.getPackage());
                    EventBus.getDefault().post(new ExceptionListChangedEvent(entry.getPackage()));
                } else {
                    CustomAppDB.delete(entry.getPackage());
                    EventBus.getDefault().post(new TargetAppListChangedEvent(entry.getPackage()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
