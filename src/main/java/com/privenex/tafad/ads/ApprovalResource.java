/*
 * Holds one approval decision for an ad key: its status, any error messages and when it was last
 * updated. ApprovalDao persists the key, status and time, and Repo creates and updates these
 * records. toJson and toString give outward views of the key, status and errors.
 */
package com.privenex.tafad.ads;

import com.privenex.tafad.db.BaseEntity;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalResource extends BaseEntity {

    /**
     * Status codes stored as integers in the approvals table; new records default to PENDING.
     */
    public interface Status {
        public final int PENDING = 1;
        public final int APPROVED = 2;
        public final int REJECTED = 3;
    }

    public interface JsonKey {
        public final String key = "key";
        public final String status = "status";
        public final String errors = "errors";
    }

    private String mKey;
    private Integer mStatus;
    private List<String> mErrors;
    private Calendar mUpdatedAt;

    public ApprovalResource(){
        init();
    }

    public ApprovalResource(String key, int status){
        init();
        mKey = key;
        this.mStatus = status;
    }

    /**
     * Both constructors run this first, so a record starts with an empty key, an empty errors list
     * and the construction time rather than nulls.
     */
    private void init() {
        mKey = "";
        mStatus = Status.PENDING;
        mErrors = new ArrayList<>();
        mUpdatedAt = Calendar.getInstance();
    }


    public List<String> getErrors() {
        return mErrors;
    }

    public String getKey() {
        return mKey;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public Calendar getUpdatedAt() {
        return mUpdatedAt;
    }


    public void setErrors(List<String> errors) {
        this.mErrors = errors;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setStatus(Integer status) {
        this.mStatus = status;
    }

    /**
     * Changes the existing Calendar in place, so a Calendar obtained earlier from getUpdatedAt
     * sees the new time; the Calendar overload swaps the reference instead.
     */
    public void setUpdatedAt(long time) {
        this.mUpdatedAt.setTimeInMillis(time);
    }
    public void setUpdatedAt(Calendar updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A failure while filling the JSON is logged, and the partly filled object is still
        // returned.
        try {
            json.put(JsonKey.key, mKey);
            json.put(JsonKey.status, mStatus);
            json.put(JsonKey.errors, new JSONArray(mErrors));

        } catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return json;
    }
    @Override
    public String toString() {
        String msg = "";
        msg += "Key : " +mKey + "\n";
        msg += "Status : " +mStatus + "\n";
        msg += "Errors : " +mErrors.toString() + "\n";
        return msg;
    }
}
