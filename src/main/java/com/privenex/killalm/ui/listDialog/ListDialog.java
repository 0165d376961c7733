/*
 * A dialog-fragment base that loads its items on a background thread and shows them in a ListView
 * under a custom title bar with a back button and a select-all checkbox. A subclass builds the
 * views with createTitleView and createView, onActivityCreated builds the adapter once, and
 * onStart starts LoadListTask. That task fills the adapter and attaches it. Row taps go to
 * onItemSelected and then onRowClicked. onStop cancels a load that has not finished, so the next
 * onStart loads again.
 */
package com.privenex.killalm.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.privenex.killalm.R;

import dialogs.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ListDialog<T>  extends BaseDialogFragment {

    public static String TAG = "ListDialog";
    /**
     * Non-null only while a load is running; cleared when the task finishes or is cancelled.
     */
    private LoadListTask<T> mLoadListTask;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private View mEmptyView;
    /**
     * Set to true once a load completes; it tells onStart to reattach the adapter instead of
     * loading again.
     */
    private boolean mListLoaded;

    private ArrayAdapter<T> mListAdapter;
    private boolean mDismissOnSelection;
    CheckBox mSelectAllView;
    private int mTheme;
    private String mTitle;
    private boolean mShowBackButton;
    private ImageButton mBackButton;
    TextView mTitleView;
    AppCompatDialog mDialog;

    public ListDialog() {
    }

    /**
     * Only this constructor runs init, so with the empty constructor dismiss-on-selection starts
     * as false rather than true.
     */
    public ListDialog(String title) {
        mTitle = title;
        init();
    }


    public abstract ArrayAdapter<T> buildAdapter();

    public View createTitleView(){
        // The title layout is inflated without a parent because it is handed to the dialog builder
        // as its custom title.
        View titleView = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog_custom_title, null);

        mBackButton=  titleView.findViewById(R.id.ib_backButton);
        mTitleView=  titleView.findViewById(R.id.tv_title);
        mSelectAllView = titleView.findViewById(R.id.select_all);

        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClicked(mSelectAllView );
            }
        });

        mTitleView.setText(mTitle);

        // Applies a back-button state that may have been set before this view existed.
        if(mShowBackButton)
            mBackButton.setVisibility(View.VISIBLE);
        else
            mBackButton.setVisibility(View.GONE);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });


        return titleView;
    }

    public View createView() {
        // The list is inflated without a parent because the dialog builder places it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.bean_list_dialog, null);

        mListView = view.findViewById(R.id.lv_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T entry = mListAdapter.getItem(position);
                if(entry !=null){
                    // Any row tap clears the select-all box, since the selection may no longer
                    // match it.
                    mSelectAllView.setChecked(false);
                    onItemSelected(entry);

                    // getChildAt counts only visible rows, so position 12 with first visible
                    // position 10 gives child 2.
                    View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    onRowClicked(position, row, entry);



                }

                // When set, any tap dismisses, even one on a position that held no item.
                if(mDismissOnSelection)
                    dismiss();

            }

        });

        mProgressBar = view.findViewById(R.id.pb_spinner);

        return view;
    }


    /**
     * @return the adapter that was used to fill the list
     */
    public ArrayAdapter<T> getAdapter() {
        return mListAdapter;
    }

    @Override
    public int getTheme() {
        return mTheme;
    }

    public String getTitle() {
        return mTitle;
    }

    public void init(){
        mDismissOnSelection=true;
        mShowBackButton=false;
        mTheme=0;
    }

    /**
     * Forces the next onStart to load again; the adapter must already exist.
     */
    public void invalidateData() {
        mListLoaded=false;
        mListAdapter.clear();
    }

    public boolean isShowing() {
        return getDialog()!=null && getDialog().isShowing();
    }

    public abstract List<T> loadItems();

    /**
     * Built only once, so the adapter and its items survive stop and start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(mTitle);
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }

    public boolean onBackButtonClicked(){
        return false;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        onCanceled();
        super.onCancel(dialog);
    }
    public void onCanceled(){

    }


    public abstract void onItemSelected(T entry) ;

    public abstract void onItemsSelected(List<T> entries);
    public abstract void onRowClicked(int position, View view, T entry);


    public void onSelectAllClicked(CheckBox box) {
    }

    /**
     * On first start, or after invalidateData or a cancelled load, the spinner stands in as the
     * empty view while items load. Otherwise the loaded adapter is attached again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mListLoaded) {
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask<>(this);
            mLoadListTask.execute();
        }else{
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {
        // cancel(false) lets a running loadItems finish, but onCancelled then runs in place of
        // onPostExecute, so nothing is added and the load repeats on the next start.
        if (mLoadListTask != null) {
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }



    public void setDismissOnSelection(boolean dismiss){
        mDismissOnSelection=dismiss;
    }

    /**
     * Changes only the shown text; mTitle stays the same, so returning to the root can restore it.
     */
    public void setDisplayedTitle(String title){
        mTitleView.setText(title);

    }
    /**
     * Stores the flag for a title view built later and updates the button if it already exists.
     */
    public void setShowBackButton(boolean show){
        mShowBackButton=show;
        if(mBackButton!=null)
            mBackButton.setVisibility(show?View.VISIBLE:View.GONE);

    }
    public void setTheme(int theme) {
        mTheme = theme;
    }


    /**
     * Holds the dialog weakly; if the dialog is gone, the background step returns null and the
     * result steps exit early.
     */
    public static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {

        WeakReference<ListDialog<T>> mOuterPtr;

        public LoadListTask(ListDialog<T> outer) {
            mOuterPtr = new WeakReference<ListDialog<T>>(outer);
        }

        @Override
        public List<T> doInBackground(Void... params) {
            List<T> itemsList = null;
            ListDialog<T> outer = mOuterPtr.get();
            if (outer != null)
                itemsList = outer.loadItems();

            return itemsList;
        }


        /**
         * Hides the spinner and releases the task so a new one can start.
         */
        @Override
        public void onCancelled(List<T> ts) {
            ListDialog<T> outer = mOuterPtr.get();
            if(outer == null) return;

            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;
        }

        @Override
        public void onPostExecute(List<T> itemList) {
            ListDialog<T> outer = mOuterPtr.get();
            if(outer == null) return;

            // Marked as loaded even for a null result, so an empty load is not retried on the next
            // start.
            outer.mListLoaded = true;
            if (itemList != null) {
                for (T entry : itemList) {
                    outer.mListAdapter.add(entry);
                }


            }

            outer.mProgressBar.setVisibility(View.GONE);
            outer.mListView.setEmptyView(outer.mEmptyView);
            // The adapter is attached only after it holds every item, and the empty view switches
            // away from the spinner.
            outer.mListView.setAdapter(outer.mListAdapter);

            outer.mLoadListTask = null;

        }

        @Override
        public void onPreExecute() {
            ListDialog<T> outer = mOuterPtr.get();
            outer.mProgressBar.setVisibility(View.VISIBLE);

        }
    }
}
