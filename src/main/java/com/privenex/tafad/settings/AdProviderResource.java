/*
 * Holds one ad provider entry, a key string plus a priority, on top of BaseEntity, and is the row
 * type that ProviderDao reads and writes. The two-argument constructor and setPriority both clamp
 * the priority so it is never below 1.
 */
package com.privenex.tafad.settings;

import com.privenex.tafad.db.BaseEntity;

public class AdProviderResource extends BaseEntity{

    private String mKey = "";
    private int mPriority = 1;


    /**
     * Leaves the key "" and the priority 1, the state ProviderDao.createEntity hands out before
     * readCursor fills it.
     */
    public AdProviderResource()
    {
        super();
    }

    public AdProviderResource(String key, int priority)
    {
        super();
        mKey = key;
        mPriority = priority;
        // Zero or negative input becomes 1, so new AdProviderResource(k, -3) stores priority 1.
        mPriority = (mPriority<=0)?1:mPriority;
    }


    public interface Limits{
        int key = 100;

    }


    public String getKey() {
        return mKey;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setKey(String key) {
        mKey = key ;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
        // Same clamp as the constructor: setPriority(0) stores 1, setPriority(5) stores 5.
        mPriority = (mPriority<=0)?1:mPriority;
    }


    @Override
    public String toString()
    {
        String str = "";
        str += "Key" + " : " + mKey + "\n";
        str += "Priority" + " : " + mPriority + "\n";
        return str;
    }

}
