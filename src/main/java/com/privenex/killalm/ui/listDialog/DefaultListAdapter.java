/*
 * Turns a flat list of Entry objects into rows that show either a section header or an item with a
 * title, an optional checkbox and two icons built off the main thread. getView reuses rows through
 * a ViewHolder kept in each view's tag. For a reused row it first cancels any icon task still tied
 * to it, then starts a new LoadIconTask when an entry factory has been set. The mode set through
 * setMode decides whether the checkbox is shown. Selection is stored on each Entry rather than in
 * the views, so selectAll, deselectAll and getSelectedEntries work on the entries themselves.
 */
package com.privenex.killalm.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.killalm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from mLayoutId, not from the layout passed to the superclass, because getView inflates
 * every row itself.
 */
public class DefaultListAdapter extends ArrayAdapter<Entry> {

    /**
     * Row layout inflated in getView; the constructor swaps in the default layout when given -1.
     */
    private int mLayoutId;
    /**
     * Stays null until setEntryFactory is called; while it is null, no icon tasks run and the icon
     * views keep whatever they last showed.
     */
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;
    private Context mContext;
    /**
     * Held weakly, so once the activity is gone getView hands back an empty View instead of
     * inflating a row.
     */
    private WeakReference<Activity> mActivityPtr;

    /**
     * Mode values for setMode; DefaultListDialog maps its own selection modes onto these two.
     */
    public static  int MODE_DISPLAY=0;
    public static  int MODE_SELECTION=1;
    private int mMode;

    public DefaultListAdapter(Activity activity, int layoutId) {
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
        mContext=activity.getApplicationContext();
        mActivityPtr=new WeakReference<Activity>(activity);
        mMode=MODE_DISPLAY;
        // A value of -1 means no custom layout was given.
        if(layoutId!=-1)
            mLayoutId =layoutId;
        else
            mLayoutId = R.layout.bean_default_list_dialog_item;

    }


    /**
     * Clears the flag on every entry, headers included, then notifies the list so the visible
     * checkboxes redraw from the entries.
     */
    public void deselectAll(){
        for (int i = 0; i<getCount(); i++) {
            Entry entry = getItem(i);
            entry.setSelected(false);

        }
        notifyDataSetChanged();
    }

    /**
     * Collects flagged entries in adapter order and returns an empty list when none are flagged;
     * header rows count too, since selectAll flags them.
     */
    public ArrayList<Entry> getSelectedEntries(){
        ArrayList<Entry> selectedItems = new ArrayList<>();
        for (int i = 0; i<getCount(); i++) {
            Entry entry = getItem(i);
            if(entry.getSelected())
                selectedItems.add(entry);

        }

        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Activity activity = mActivityPtr.get();
        // Without an activity there is no inflater to use, so a blank placeholder view fills the
        // slot.
        if(activity==null) return new View(mContext);

        ViewHolder holder = null;
        View view = convertView;
        // A new row looks up its child views once and stores them in the tag, so later reuse skips
        // findViewById.
        if (view == null) {
            LayoutInflater layoutInflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.headerView=view.findViewById(R.id.layout_header);
            holder.start_icon = view.findViewById(R.id.start_icon);
            holder.endIcon = view.findViewById(R.id.end_icon);
            holder.title = view.findViewById(R.id.tv_title);
            holder.selected = view.findViewById(R.id.cb_selected);
            holder.itemView=view.findViewById(R.id.layout_item);
            holder.headerTitle=view.findViewById(R.id.header_title);
            view.setTag(holder);

        } else {
            // The row is being reused for a different position.
            holder = (ViewHolder) view.getTag();

            // cancel the icon loading task
            LoadIconTask task = (LoadIconTask) holder.start_icon.getTag(R.id.start_icon);
            if (task!=null)
                task.cancel(true);

            // The task has been dropped, so the next check on this row does not cancel it again.
            holder.start_icon.setTag(R.id.start_icon, null);

        }
        Entry entry = getItem(position);
        // A header row shows only its title and hides the item part; an item row does the reverse.
        if(entry.getIsHeader()){
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());

        }else{
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);

            if(mEntryFactoryPtr!=null){
                // Clears the start icon so the earlier entry's picture does not remain while the
                // new one loads.
                holder.start_icon.setImageBitmap(null);
                LoadIconTask task = new LoadIconTask(holder.start_icon, holder.endIcon, mEntryFactoryPtr);
                task.execute(entry);

                // used to cancel the loading in some circumstances
                holder.start_icon.setTag(R.id.start_icon, task);
            }

            holder.title.setText(entry.getTitle());

            // Display mode hides the checkbox; selection mode shows it with the entry's state and
            // stores the entry in its tag.
            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                holder.selected.setChecked(entry.getSelected());
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }

        }
        return view;
    }

    public void selectAll(){
        for (int i = 0; i<getCount(); i++) {
            Entry entry = getItem(i);
            entry.setSelected(true);

        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in order; a null list leaves the adapter empty.
     */
    public void setData(List<Entry> items){
        clear();
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                add(items.get(i));
            }

        }
    }

    /**
     * Only getView calls that come after this one use the new factory.
     */
    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> factoryPtr){
        mEntryFactoryPtr=factoryPtr;
    }

    public void setMode(int mode) {
        mMode=mode;
    }

    /**
     * Child views of one row, found once when the row is inflated.
     */
    public static class ViewHolder {
        public ImageView start_icon;
        public ImageView endIcon;
        public TextView title;
        public CheckBox selected;
        public TextView headerTitle;
        private ViewGroup headerView;
        private ViewGroup itemView;
    }


    /**
     * Builds an entry's start and end icons on a background thread and sets them on the row's
     * views on the UI thread.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>> {


        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;
        /**
         * The same weak reference the adapter holds, so a factory collected while the task waits
         * leaves both icons unset.
         */
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

        public LoadIconTask(ImageView startIconView, ImageView endIconView, WeakReference<DefaultListDialog.EntryFactory> factoryPtr) {
            mStartIconViewPtr=new WeakReference<>(startIconView);
            mEndIconViewPtr=new WeakReference<>(endIconView);
            mEntryFactoryPtr=factoryPtr;
        }

        @Override
        public List<Drawable> doInBackground(Entry... params) {

            // Returning null makes onPostExecute do nothing.
            DefaultListDialog.EntryFactory factory = mEntryFactoryPtr.get();
            if(factory ==null) return null;


            List<Drawable> list = new ArrayList<>();

            // return null here, if the task has been canceled
            // because there is no need to set the icon in
            // the onPostExecute.
            // This prevent the icon flickering.
            if(isCancelled()) return null;
            // Only the first entry passed to execute is used.
            Entry entry = params[0];


            // Position 0 is the start icon and position 1 the end icon; onPostExecute reads them
            // back by those indexes.
            list.add(0, factory.buildIcon(entry));
            list.add(1, factory.buildEndIcon(entry));

            return list;
        }

        @Override
        public void onPostExecute(List<Drawable> drawables) {
            // A null result means the factory was gone or the task was cancelled.
            if(drawables==null) return;

            // The views are held weakly, so each one is set only if it still exists.
            ImageView startIconView = mStartIconViewPtr.get();
            ImageView endIconView = mEndIconViewPtr.get();

            if(startIconView!=null){
                startIconView.setImageDrawable(drawables.get(0));
            }
            if(endIconView!=null){
                endIconView.setImageDrawable(drawables.get(1));
            }
        }

    }
}
