/*
 * A node in the tree of titled rows shown by the list dialogs. One constructor makes a header row
 * and the other an item with an id. addEntry links each child back to its parent through a weak
 * reference, and a Bundle carries data set by the caller.
 */
package com.privenex.killalm.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {

    private String mId;
    private String mTitle;
    private boolean mSelected;
    private Bundle mData;
    /**
     * Weak, so a parent that is no longer reachable reads as null and back navigation treats the
     * child's list as the root.
     */
    private WeakReference<Entry> mParentPtr;
    private List<Entry> mEntries;
    private boolean mIsHeader;

    public Entry( String title) {
        init();
        mIsHeader =true;
        mTitle = title;
    }
    public Entry(String id, String title) {
        init();
        mId=id;
        mTitle = title;
    }

    /**
     * Sets the parent before adding, so an entry added under two parents keeps only the last one
     * as its parent.
     */
    public void addEntry(Entry entry){
        entry.setParent(this);
        mEntries.add(entry);
    }
    public Bundle data(){
        return mData;
    }

    public String getId() {
        return mId;
    }

    public boolean getIsHeader() {
        return mIsHeader;
    }

    public Entry getParent() {
        if(mParentPtr==null) return null;
        return mParentPtr.get();
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Both constructors run this first; the header constructor then sets mIsHeader to true.
     */
    private void init(){
        mEntries = new ArrayList<Entry>();
        mData = new Bundle();
        mIsHeader=false;
    }

    public boolean hasEntries(){
        return mEntries.size()>0;
    }
    public boolean hasParent() {
        return mParentPtr!=null && mParentPtr.get()!=null;
    }

    public void setIsHeader(boolean header) {
        mIsHeader = header;
    }

    public void setParent(Entry parent) {
        mParentPtr=new WeakReference<Entry>(parent);
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

}
