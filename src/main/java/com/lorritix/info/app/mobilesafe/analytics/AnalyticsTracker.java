/*
 * Lazily created singleton that sends each call as one event to the app's analytics tracker. Each
 * event carries the category Entry, Action, Error or Exit and uses the given label as the event
 * action.
 */
package com.lorritix.info.app.mobilesafe.analytics;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.google.android.gms.analytics.HitBuilders;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards; the private
     * constructor keeps others from creating more.
     */
    public static AnalyticsTracker getInstance() {
        if(instance == null) {
            instance = new AnalyticsTracker();
        }

        return instance;
    }

    private AnalyticsTracker() {
    }

    public void logEntry(String label) {
        MobileSafeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Entry")
                .setAction(label)
                .build());
    }

    public void logAction(String label) {
        MobileSafeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(label)
                .build());
    }

    /**
     * Same as logAction, so these events land in the Action category.
     */
    public void logEvent(String label) {
        logAction(label);
    }

    public void logError(String label) {
        MobileSafeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Error")
                .setAction(label)
                .build());
    }

    /**
     * Also sets a custom field keyed by the label itself, with details as its value.
     */
    public void logErrorDetail(String label, String details) {
        MobileSafeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Error")
                .setAction(label)
                .set(label, details)
                .build());
    }

    /**
     * The duration goes in the event value; BaseActivity passes whole seconds.
     */
    public  void logExit(String label, long duration) {
        MobileSafeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Exit")
                .setAction(label)
                .setValue(duration)
                .build());
    }

}
