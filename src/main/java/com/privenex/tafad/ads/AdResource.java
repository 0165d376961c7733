/*
 * Holds one ad's display text, URLs, provider key, type and status, and serializes them into a
 * JSONObject. Text fields start as empty strings, and the setters store values unchanged; lengths
 * are only capped when toJson writes them, using the Limits values. Subclasses such as
 * AppAdResource extend toJson by adding their own keys to the object this class builds.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;
import com.privenex.taflib.helpers.LogHelper;

import org.json.JSONObject;

public class AdResource extends BaseEntity {
    private String mId = "";
    private String mTitle="";
    private String mSubtitle="";
    private String mDescription="";
    private String mIconUrl="";
    private String mImageUrl="";
    private String mTargetUrl="";
    private String mProviderKey="";
    /**
     * Defaults to Type.APP; type codes are plain ints, so setType accepts any int.
     */
    private int mAdType = Type.APP;
    private int mAdStatus = 1;

    private String mKey ="";

    /**
     * Field names used by toJson; renaming one changes that key in every serialized ad.
     */
    public static  interface JsonKey{
        public static String key ="key";
        public static String title="title";
        public static String subtitle="subtitle";
        public static String target="target";
        public static String description="description";
        public static String icon="icon";
        public static String image="image";
        public static String providerKey="providerKey";

        public static String type="type";
        public static String status="status";
    }

    /**
     * Maximum character counts; toJson applies the title, subtitle and description caps, while the
     * key and URL values are written without truncation.
     */
    public static  interface Limits{
        public static int key = 100;
        public static int title=100;
        public static int subtitle=100;
        public static int description=1000;
        public static int imageUrl=300;
        public static int iconUrl=300;
    }


    public static  interface Type{
        int APP = 1;
        int CONTENT = 2;
    }

    public static interface Platform{
        int ANDROID = 1;
        int IOS = 2;
        int WEB = 3;
    }

    /**
     * Reads the subtitle field, so the call-to-action text and the subtitle are the same value,
     * serialized under the subtitle key.
     */
    public String getCallToAction() {
        return mSubtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getKey() {
        return mKey;
    }

    public String getProviderKey() {
        return mProviderKey;
    }

    public int getStatus() {
        return mAdStatus;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mAdType;
    }

    /**
     * Overwrites the subtitle, so setting the call to action also changes what toJson writes under
     * subtitle.
     */
    public void setCallToAction(String callToAction) {
        this.mSubtitle = callToAction;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setProviderKey(String providerKey) {
        this.mProviderKey = providerKey;
    }

    public void setStatus(int status) {
        this.mAdStatus = status;
    }

    public void setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(int type) {
        this.mAdType = type;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();

        try{
            // Every string field starts empty, so these checks only matter after a setter stored
            // null; a null field is left out of the JSON entirely.
            if(mKey != null){
                json.put(JsonKey.key, mKey);
            }

            if(mTitle != null){
                // Keeps at most Limits.title characters: a 250-character title becomes its first
                // 100, while a 40-character one is kept whole because min picks its own length.
                json.put(JsonKey.title, mTitle.substring(0, Math.min(mTitle.length(),Limits.title)));
            }

            if(mSubtitle != null){
                json.put(JsonKey.subtitle, mSubtitle.substring(0, Math.min(mSubtitle.length(),Limits.subtitle)));
            }

            if(mTargetUrl != null){
                json.put(JsonKey.target, mTargetUrl);
            }

            if(mDescription != null){
                // The description uses the larger 1000-character cap.
                json.put(JsonKey.description, mDescription.substring(0, Math.min(mDescription.length(), Limits.description)));
            }

            if(mIconUrl != null){
                json.put(JsonKey.icon, mIconUrl);
            }

            if(mImageUrl != null){
                json.put(JsonKey.image, mImageUrl);
            }

            // The int fields are always written, unlike the string fields.
            json.put(JsonKey.type,mAdType);
            json.put(JsonKey.status,mAdStatus);
            if(mProviderKey != null)
                json.put(JsonKey.providerKey,mProviderKey);

        }catch (Exception e){
            // A failing put is logged, and the partly filled object is still returned, so callers
            // may get JSON without the later keys.
            LogHelper.logx(e);
        }


        return json;
    }


    /**
     * Debug summary with only the title, target URL and status, one per line.
     */
    public String toString(){
        String lInfos ="";

        lInfos +="Title : " + mTitle +"\n";
        lInfos +="Target : " + mTargetUrl +"\n";
        lInfos += "Status : "+ mAdStatus + "\n";


        return lInfos;
    }
}
