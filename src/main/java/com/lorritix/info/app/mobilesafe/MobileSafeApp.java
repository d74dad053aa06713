/*
 * Publishes the Application as a process-wide static so code without a context can reach one,
 * prepares the usage database when the process starts, and builds one analytics tracker on first
 * request. The static is null until onCreate runs, so anything that reads it earlier gets null.
 */
package com.lorritix.info.app.mobilesafe;

import android.app.Application;
import android.content.Context;

import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application object. It keeps itself in a static field so that classes without a context
 * (static initialisers included) can reach one, seeds the default rules on the first run and
 * holds the analytics tracker.
 */
public class MobileSafeApp extends Application {

    /**
     * Google Analytics property the hits are sent to.
     */
    private static final String TRACKING_ID = "UA-00000000-0";

    private static MobileSafeApp instance;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: InstalledApps and the chart formatters read it when their classes load.
        instance = this;

        // Opens the database before the default rules are seeded into it.
        UsageDatabase.getInstance(this);
        // Does nothing once the DB_INIT preference is set; a logout clears it again.
        UsageDatabase.initDefaultRules(this);
    }

    /**
     * getContext and getAppContext return the same object.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static MobileSafeApp getInstance() {
        return instance;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static synchronized Tracker getTracker() {
        // The method lock keeps two threads from each building a tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(instance).newTracker(TRACKING_ID);
        }

        return tracker;
    }
}
