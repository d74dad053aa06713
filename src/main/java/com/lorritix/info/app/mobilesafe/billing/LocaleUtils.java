/*
 * Switches the app's resource configuration to a chosen language code, or back to the system
 * default, so that later resource lookups through that context use it.
 */
package com.lorritix.info.app.mobilesafe.billing;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    public static void setAppLocale(Context context, String code) {

        // Below API 17 the method does nothing, because Configuration.setLocale exists only from
        // that level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){

            Resources resources = context.getResources();

            DisplayMetrics dm = resources.getDisplayMetrics();

            Configuration conf = resources.getConfiguration();

            if (!TextUtils.isEmpty(code) && !"default".equalsIgnoreCase(code))
                conf.setLocale(new Locale(code));
            else // load os default
                conf.setLocale(Locale.getDefault());

            resources.updateConfiguration(conf, dm);
        }
    }
}
