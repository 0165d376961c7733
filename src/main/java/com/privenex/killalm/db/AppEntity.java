/*
 * Holds one stored app row, a numeric id and a package name, and can make a shallow copy of itself
 * through clone.
 */
package com.privenex.killalm.db;

public class AppEntity implements Cloneable {
    private int mId;
    private String mPackage;
    public static String TAG = AppEntity.class.getSimpleName();;
    public AppEntity() {
        init();
    }
    public AppEntity(String packag) {
        init();
        mPackage = packag;
    }

    /**
     * Starts the package as an empty string rather than null, so a new entity always has a usable
     * value.
     */
    private void init() {
        mPackage = "";
    }

    /**
     * Makes a shallow copy with both fields copied as they stand.
     */
    @Override
    public AppEntity clone() {
        try {
            return (AppEntity) super.clone();
        } catch (Exception e) {
            // If cloning fails, the same object is returned instead of a copy, so the caller and
            // the original then share one instance.
            return this;
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String mPackage) {
        this.mPackage = mPackage;
    }

}
