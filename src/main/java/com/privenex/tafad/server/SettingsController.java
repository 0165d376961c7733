/*
 * Fetches the server settings with a GET and turns the JSON object into a SettingsRessource.
 * getSettings checks the transport result first, then parseSettings reads the cache timeouts and
 * hands the enabledProviders array to parseProviders.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsController extends ResourceController {
    public static String TAG = "SettingsController";
    static String RESOURCE_URL = AdServer.API_URL+"/settings";



    interface JsonKey {
        String adsCacheTimeout = "adsCacheTimeout";
        String settingsCacheTimeout = "settingsCacheTimeout";
        String enabledProviders = "enabledProviders";
        String providerKey = "key";
        String providerPriority = "priority";
    }


    public SettingsController(Context context, HttpClient httpClient) {
        super(context, httpClient);

    }

    /**
     * Both key and priority are required on every provider; one missing or mistyped field throws
     * and the whole settings parse fails.
     */
    private List<AdProviderResource>  parseProviders(JSONArray jsonList) throws Exception{
        List<AdProviderResource> ret = new ArrayList<>();
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject jObject = jsonList.getJSONObject(i);
            AdProviderResource provider = new AdProviderResource();
            provider.setKey(jObject.getString(JsonKey.providerKey));
            provider.setPriority(jObject.getInt(JsonKey.providerPriority));
            ret.add(provider);
        }
        return ret;
    }
    /**
     * Unknown keys are ignored and absent ones leave the constructor defaults (0 timeouts, empty
     * provider list); enabledProviders replaces that list outright.
     */
    private SettingsRessource  parseSettings(JSONObject jObject) throws Exception{
        SettingsRessource settings = new SettingsRessource();
        Iterator<String> iter = jObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.equals(JsonKey.adsCacheTimeout))
                settings.setAdsCacheTimeout(jObject.getInt(key));
            else if (key.equals(JsonKey.settingsCacheTimeout))
                settings.setSettingsCacheTimeout(jObject.getInt(key));
            else if (key.equals(JsonKey.enabledProviders))
                settings.setEnabledProviders(parseProviders(jObject.getJSONArray(key)));
        }

        return settings;
    }

    public void getSettings(final HttpClient.RequestCallback<SettingsRessource> cb) {
        LogHelper.log(TAG, "getSettings ");
            httpClient().runGetRequest(RESOURCE_URL, new HttpClient.RequestCallback<String>() {
                @Override
                public void onResult(boolean result, String response) {
                    // A failed request with a callback ends here as (false, null); without a
                    // callback the code falls through to parsing, whose outcome then goes nowhere.
                    if (!result && cb != null) {
                        cb.onResult( false, null);
                        return ;
                    }

                    LogHelper.log(TAG, "getSettings response " + response);

                    try {
                        // A body that is not a JSON object, or any parse error, is reported as
                        // (false, null) rather than thrown.
                        JSONObject jObject = new JSONObject(response);
                        SettingsRessource settings = parseSettings(jObject);
                        // Success is reported as true directly, since a failed request with a
                        // callback has already returned above.
                        if (cb != null)
                            cb.onResult( true, settings);
                    }
                    catch (Exception e ){
                        LogHelper.logx(e);
                        if (cb != null)
                            cb.onResult( false, null);
                    }

                }
            });
    }
}
