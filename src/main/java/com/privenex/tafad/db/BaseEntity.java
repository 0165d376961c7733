/*
 * Base for stored records, holding the integer row id and a shallow field-by-field clone.
 */
package com.privenex.tafad.db;

import com.privenex.taflib.helpers.LogHelper;

public class BaseEntity implements Cloneable{
    public static String TAG = BaseEntity.class.getSimpleName();
    private int         mId;


    public int getId() {
        return mId;
    }
    public void setId(int id) {
        mId = id;
    }

    @Override
    public BaseEntity clone(){
        try{
            return (BaseEntity)super.clone();
        }catch (Exception e){
            LogHelper.logx(e);
        }

        // Reached only if super.clone() throws; the caller then gets this same object, not a copy.
        return this ;
    }

}
