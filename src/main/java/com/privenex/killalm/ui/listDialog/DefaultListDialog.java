/*
 * Shows a tree of Entry objects from an EntryFactory in a list dialog with two selection modes. In
 * simple mode, tapping an entry that has children swaps the list for those children and shows the
 * back button. The back button or back key then climbs the parent links until the root list comes
 * back, and tapping a leaf notifies the selection listeners and dismisses. In multiple mode, taps
 * toggle checkboxes and OK hands the checked entries to the listeners. The factory is held only
 * through a WeakReference, so the caller must keep it alive or the list loads empty and no icons
 * are drawn.
 */
package com.privenex.killalm.ui.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.privenex.killalm.R;

import collections.WeakList;
import collections.WeakListIterator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry-specific list dialog built on ListDialog, which calls buildAdapter, loadItems and the
 * click hooks.
 */
public class DefaultListDialog extends ListDialog<Entry> {


    /**
     * Selection modes read by buildAdapter and onCreateDialog; they must be set with
     * setSelectionMode before the dialog is created.
     */
    public static  int SELECTION_MODE_SIMPLE=0;
    public static  int SELECTION_MODE_MULTIPLE=1;

    static String KEY_ARG_FACTORY ="factory";

    private DefaultListAdapter mAdapter=null;
    /**
     * The top-level list returned by loadItems, kept so that stepping back from a first-level
     * child can show it again.
     */
    private List<Entry> mRootEntries;
    /**
     * The entry whose children are shown now; null means the root list is showing.
     */
    private Entry mCurrentParentEntry;
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private WeakList mItemSelectionListeners;
    private int mSelectionMode;
    private WeakList mActivityListeners;
    /**
     * Passed to DefaultListAdapter, where -1 selects the default row layout.
     */
    private int mCustomLayoutId;

    public static String TAG= "DefaultListDialog";
    /**
     * Sets only the layout default; the factory and both listener lists stay unset.
     */
    public DefaultListDialog() {
        mCustomLayoutId=-1;
    }

    public DefaultListDialog(String title,  EntryFactory factory) {
        this(title,  factory, -1);
    }

    /**
     * Dismiss on selection is switched off because this class dismisses by itself, after a leaf
     * tap or OK. The back button stays hidden until the user opens a child list.
     */
    public DefaultListDialog(String title,  EntryFactory factory, int customLayoutId) {
        super(title);
        mCustomLayoutId=customLayoutId;

        mEntryFactoryPtr=new WeakReference<EntryFactory>(factory);
        mItemSelectionListeners=new WeakList();
        mActivityListeners=new WeakList();
        setDismissOnSelection(false);
        setShowBackButton(false);
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);
        void onItemsSelected(List<Entry> entries);
    }

    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    public void addActivityListener(ActivityListener listener){
        mActivityListeners.register(listener);
    }
    public void addItemSelectionListener(ItemSelectionListener listener){
        mItemSelectionListeners.register(listener);
    }

    /**
     * Keeps the adapter in mAdapter so navigation and select-all can change it later. A selection
     * mode outside the two constants leaves the adapter in its initial display mode.
     */
    @Override
    public ArrayAdapter buildAdapter() {

        mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);

        if (getSelectionMode() == SELECTION_MODE_MULTIPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        }else if(getSelectionMode()==SELECTION_MODE_SIMPLE){
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);

        }
        return mAdapter;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Runs on ListDialog's background loading task. It returns an empty list when no factory is
     * reachable and keeps the result as the root for back navigation.
     */
    @Override
    public List loadItems() {
        List<Entry> roots = new ArrayList<Entry>();
        if(mEntryFactoryPtr!=null){
            EntryFactory factory = mEntryFactoryPtr.get();
            if(factory!=null)
                roots = factory.buildEntries();
        }

        mRootEntries=roots;
        return roots;
    }


    /**
     * Calls onItemSelected on each registered listener, in the order the WeakList iterator gives
     * them.
     */
    public void notifyItemSelectionListeners(Entry entry){
        for (WeakListIterator it = new WeakListIterator(mItemSelectionListeners); it.hasNext(); ) {
            ((ItemSelectionListener) it.next()).onItemSelected(entry);
        }
    }
    /**
     * Same as above, but passes the whole checked list to onItemsSelected.
     */
    public void notifyItemSelectionListeners(List<Entry> entries){
        for (WeakListIterator it = new WeakListIterator(mItemSelectionListeners); it.hasNext(); ) {
            ((ItemSelectionListener) it.next()).onItemsSelected(entries);
        }
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode,Intent intent){
        for (WeakListIterator it = new WeakListIterator(mActivityListeners); it.hasNext(); ) {
            ((ActivityListener) it.next()).onActivityResult(requestCode, resultCode,intent);
        }
    }
    /**
     * Handles the fragment's own result first, then passes it to every registered activity
     * listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        notifyOnActivityResultListeners(requestCode, resultCode,intent);
    }

    /**
     * Steps up one level; for example, with root, then A, then A's child B shown, the first back
     * shows A's children with title A. A second back shows the root list with the original title
     * and hides the button, and a third returns false so the dialog handles back normally. A
     * parent whose weak link has been cleared is treated as the root.
     */
    @Override
    public boolean onBackButtonClicked() {
        boolean state=false;
        if(mCurrentParentEntry!=null){
            Entry parent = mCurrentParentEntry.getParent();
            mAdapter.clear();
            if(parent!=null){
                setDisplayedTitle(parent.getTitle());
                mAdapter.setData(parent.getEntries());
            }else{
                setDisplayedTitle(getTitle());
                setShowBackButton(false);
                mAdapter.setData(mRootEntries);
            }

            mCurrentParentEntry=parent;
            mAdapter.notifyDataSetChanged();
            state=true;
        }
        return state;
    }

    /**
     * The back key follows the same path as the title bar's back button.
     */
    public boolean onBackPressed() {
        return onBackButtonClicked();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Puts the custom title and list view from ListDialog into an AlertDialog. Simple mode gets
     * only a close button; multiple mode gets cancel and OK.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), getTheme());

        builder.setCustomTitle(createTitleView());
        View view = createView();

        builder.setView(view);

        if(mSelectionMode == SELECTION_MODE_SIMPLE){
            builder.setNegativeButton(R.string.tafDialog_close, null);

        }else if(mSelectionMode == SELECTION_MODE_MULTIPLE){
            builder.setNegativeButton(R.string.tafDialog_cancel, null);
            // OK passes the checked entries on only when at least one is checked, yet the button
            // still closes the dialog as AlertDialog buttons do by default.
            builder.setPositiveButton(R.string.tafDialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Entry> entries = mAdapter.getSelectedEntries();
                    if(entries.size()>0)
                        onItemsSelected(entries);

                }
            });
        }

        mDialog = builder.create();
        // Only the key-up of back is handled. Returning true while there is a level to climb keeps
        // the dialog open, and false at the root lets it close.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    return onBackPressed();
                else
                    return false;
            }
        });
        return mDialog;
    }


    /**
     * Drops the root list so the entries can be freed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mRootEntries=null;
        super.onDismiss(dialog);

        mDialog=null;
    }

    /**
     * ListDialog calls this on each row tap before onRowClicked; in multiple mode it does nothing,
     * and onRowClicked does the toggling.
     */
    @Override
    public void onItemSelected(Entry entry) {
        if(mSelectionMode == SELECTION_MODE_SIMPLE) {
            if (entry.hasEntries()) {
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(entry.getEntries());
                mAdapter.notifyDataSetChanged();

                mCurrentParentEntry=entry;
                setDisplayedTitle(mCurrentParentEntry.getTitle());

            }else{
                notifyItemSelectionListeners(entry);
                dismiss();
            }
        }

    }

    @Override
    public void onItemsSelected(List<Entry> entries) {
        notifyItemSelectionListeners(entries);
        dismiss();
    }

    /**
     * Toggles the entry and updates the tapped row's checkbox directly, without rebinding the
     * whole list.
     */
    @Override
    public void onRowClicked(int position, View view, Entry entry) {
        if(mSelectionMode == SELECTION_MODE_MULTIPLE) {
            entry.setSelected(!entry.getSelected());
            CheckBox cb = view.findViewById(R.id.cb_selected);
            cb.setChecked(entry.getSelected());

        }
    }

    /**
     * The new checkbox state decides whether every entry is flagged or cleared.
     */
    @Override
    public void onSelectAllClicked(CheckBox cb) {
        if(cb.isChecked())
            mAdapter.selectAll();
        else
            mAdapter.deselectAll();

    }

    /**
     * Takes the listener back out of the activity-result list.
     */
    public void removeActivityListener(ActivityListener listener){
        mActivityListeners.unregister(listener);
    }
    public void removeItemSelectionListener(ItemSelectionListener listener){
        mItemSelectionListeners.unregister(listener);
    }


    /**
     * Passes the new factory to an existing adapter, so rows drawn after this call use it; the
     * loaded list itself is not rebuilt.
     */
    public void setEntryFactory(EntryFactory factory){
        mEntryFactoryPtr=new WeakReference<EntryFactory>(factory);
        if(mAdapter!=null)
            mAdapter.setEntryFactory(mEntryFactoryPtr);
    }

    /**
     * Read when the adapter and dialog are built, so later changes do not touch a dialog already
     * shown.
     */
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * buildEntries runs on the list-loading thread and both icon methods on the icon task's
     * background thread.
     */
    public interface EntryFactory {
        public List<Entry> buildEntries();
        public Drawable buildIcon(Entry entry);
        public Drawable buildEndIcon(Entry entry);
    }
}
