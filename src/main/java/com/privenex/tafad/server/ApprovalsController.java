/*
 * Asks the server whether a batch of ad selections is approved and converts the JSON reply into
 * ApprovalResource objects. getApprovals sends up to 100 entries under the same "ads" key that
 * AdController uses, and its callback parses the reply with parseApprovals, which calls
 * parseErrors for each entry's error list.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.ads.AdSelectionResource;
import com.privenex.tafad.ads.ApprovalResource;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalsController extends ResourceController {
    public static String TAG = "ApprovalsController";
    static String RESOURCE_URL = AdServer.API_URL+"/promos/approvals";




    public interface JsonKey {
        String key = "key";
        String status = "status";
        String errors = "errors";
    }


    public ApprovalsController(Context context, HttpClient httpClient) {
        super(context, httpClient);

    }

    /**
     * Each array element must be a JSON object; keys other than key, status and errors are
     * skipped, and a missing key leaves that field at ApprovalResource's default. A wrong type,
     * such as a non-numeric status, throws and fails the whole batch.
     */
    private List<ApprovalResource>  parseApprovals(JSONArray jsonList) throws Exception{
        List<ApprovalResource> ret = new ArrayList<>();
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject jObject = jsonList.getJSONObject(i);
            Iterator<String> iter = jObject.keys();
            ApprovalResource approval = new ApprovalResource();
            while (iter.hasNext()) {
                String key = iter.next();
                if (key.equals(JsonKey.key))
                    approval.setKey(jObject.getString(key));
                else if (key.equals(JsonKey.status))
                    approval.setStatus(jObject.getInt(key));
                else if (key.equals(JsonKey.errors))
                    approval.setErrors(parseErrors(jObject.getJSONArray(key)));
            }
            ret.add(approval);
        }
        return ret;
    }

    /**
     * Same flattening as in AdController: each error object becomes one "name : value, ..."
     * string.
     */
    private List<String> parseErrors(JSONArray jsonList) throws Exception {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject jObject = jsonList.getJSONObject(i);
            Iterator<String> iter = jObject.keys();
            String error = "";
            while (iter.hasNext()) {
                String key = iter.next();
                error += (error.isEmpty() ? "" : ", ") + key  +" : " + jObject.get(key).toString();
            }
            ret.add(error);
        }
        return ret;
    }

    public void getApprovals(List<AdSelectionResource> ads, final HttpClient.RequestCallback<List<ApprovalResource>> cb) {
        try {
                LogHelper.log(TAG, "getApprovals ");
                JSONObject postData = new JSONObject();

                JSONArray adsList = new JSONArray();
                int i=0;
                for (AdSelectionResource ad : ads) {
                    // Entries past the first 100 are not sent.
                    if (i == 100)
                        break;
                    adsList.put(ad.toJson());
                    i++;
                }

                postData.put(AdController.JsonKey.ads, adsList);
                // The ads payload goes along with this GET call; how it is encoded is left to
                // HttpClient.
                httpClient().runGetRequest(RESOURCE_URL, postData, new HttpClient.RequestCallback<String>() {
                    @Override
                    public void onResult(boolean result, String response) {
                        LogHelper.log(TAG, "getApprovals response " + response);
                        try {
                            // The reply is parsed whatever result says; a successful parse is
                            // passed on with the original result flag, and any parse failure
                            // becomes (false, null).
                            JSONArray jArray = new JSONArray(response);
                            List<ApprovalResource> approvals = parseApprovals(jArray);
                            if (cb!= null)
                                cb.onResult(result, approvals);
                        } catch (Exception e) {
                            LogHelper.logx(e);
                            if (cb != null)
                                cb.onResult(false, null);
                        }

                    }
                });

        }
        catch (Exception e){
            // Exceptions while building the payload are only logged; cb is not called.
            LogHelper.logx(e);
        }


    }
}
