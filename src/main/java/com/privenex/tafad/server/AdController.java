/*
 * Sends a batch of ad resources to the server's promos endpoint as one JSON POST and turns the
 * reply into a list of error strings. addAds builds the body {"ads": [...]}, hands it to the
 * HttpClient held by ResourceController, and in the response callback runs parseErrors before
 * passing the outcome to the caller's callback.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.ads.AdResource;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdController extends ResourceController {
    public static String TAG = "AdController";
    /**
     * Built once when the class loads, from the AdServer.API_URL value at that moment.
     */
    static String RESOURCE_URL = AdServer.API_URL+"/promos";


    public interface JsonKey {
        String ads = "ads";
    }


    public AdController(Context context, HttpClient httpClient) {
        super(context, httpClient);

    }

    /**
     * Flattens each JSON object in the array into one string of "key : value" pairs joined by ",
     * ", in keys() order; for example {"field":"title"} gives "field : title". An empty object
     * gives an empty string, and a non-object element throws.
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

    public void addAds(List<AdResource> ads, HttpClient.RequestCallback<List<String >> cb) {
        try {
                LogHelper.log(TAG, "addAds ");
                JSONObject postData = new JSONObject();

                JSONArray adsList = new JSONArray();
                int i=0;
                for (AdResource ad : ads) {
                    // Only the first 100 ads are sent; with 150 in the list, the last 50 are
                    // dropped without notice.
                    if (i == 100)
                        break;
                    adsList.put(ad.toJson());
                    i++;
                }

                postData.put(JsonKey.ads, adsList);
                httpClient().runPostRequest(RESOURCE_URL, postData, new HttpClient.RequestCallback<String>() {
                    @Override
                    public void onResult(boolean result, String response) {
                        LogHelper.log(TAG, "addAds response " + response);
                        try {
                            List<String> errors = new ArrayList<>();
                            // An empty reply means no errors, so the caller gets an empty list
                            // along with the HTTP result.
                            if (!response.isEmpty()) {
                                JSONArray jArray = new JSONArray(response);
                                errors = parseErrors(jArray);
                            }

                            if (cb!= null)
                                cb.onResult(result, errors);
                        } catch (Exception e) {
                            LogHelper.logx(e);
                            // A reply that is not a JSON array of objects reaches the caller as
                            // (false, null).
                            if (cb != null)
                                cb.onResult(false, null);
                        }

                    }
                });

        }
        catch (Exception e){
            // If building the body fails, the exception is only logged and cb is never called.
            LogHelper.logx(e);
        }


    }
}
