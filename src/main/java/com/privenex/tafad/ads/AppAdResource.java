/*
 * App ad that adds a package name and rating to the base ad, with its type set to APP on
 * construction.
 */
package com.privenex.tafad.ads;

import com.privenex.taflib.helpers.LogHelper;

import org.json.JSONObject;

public class AppAdResource extends AdResource {

    private String mPackageName;
    private float mRating;

    public AppAdResource(){
        super();

        mPackageName = "";
        mRating = 0;
        setType(AdResource.Type.APP);
    }

    public interface JsonKey{
        public static String packageName = "packageName";
    }

    public String getPackageName() {
        return mPackageName;
    }

    public float getRating() {
        return mRating;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setRating(float rating) {
        this.mRating = rating;
    }


    /**
     * Builds on the base fields and adds only the package name; the rating is not written, and a
     * failing put is logged while the base fields remain.
     */
    public JSONObject toJson(){
        JSONObject json =super.toJson();

        try{
            if(mPackageName != null)
                json.put(JsonKey.packageName, mPackageName);

        }catch (Exception e){
            LogHelper.logx(e);
        }


        return json;
    }

}
