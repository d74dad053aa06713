/*
 * Builds API clients for the config, report and user endpoints from one API Gateway client
 * factory, keyed with the API key from the app's string resources. It holds them together with the
 * shared AppPreferences and one Gson instance. Callers reach all of these through getInstance.
 */
package com.lorritix.info.app.mobilesafe.billing;

import com.lorritix.info.app.mobilesafe.ConfigApi;
import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.ReportApi;
import com.lorritix.info.app.mobilesafe.UserApi;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.knowhowprotector.R;

public class CloudServices {

    final ApiClientFactory apiFactory;
    public final ConfigApi configApi;
    public final ReportApi reportApi;
    public final UserApi userApi;

    final AppPreferences prefs;
    public final com.google.gson.Gson gson;

    private static CloudServices instance;

    private CloudServices() {
        apiFactory = new ApiClientFactory()
                .apiKey(MobileSafeApp.getAppContext().getString(R.string.aws_api_key));
        configApi = apiFactory.build(ConfigApi.class);
        reportApi = apiFactory.build(ReportApi.class);
        userApi = apiFactory.build(UserApi.class);

        prefs = AppPreferences.getInstance(MobileSafeApp.getAppContext());
        gson = new com.google.gson.Gson();
    }

    /**
     * Creates the instance on first use. The constructor reads the API key and preferences through
     * MobileSafeApp's context, so that context must exist before the first call.
     */
    public static CloudServices getInstance() {
        if (instance == null)
            instance = new CloudServices();
        return instance;
    }
}
