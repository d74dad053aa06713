package com.lorritix.info.app.mobilesafe.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class UsageRecord implements BaseColumns, Serializable {

    public String name;
    public String packageName;
    public Action action;
    public String reason;
    public long duration;

    public UsageRecord(String name, String packageName, Action action, String reason, long duration) {
        this.name = name;
        this.packageName = packageName;
        this.action = action;
        this.reason = reason;
        this.duration = duration;

    }

    /**
     * Stored values start at 1, so readers subtract 1 before indexing values(). getUsageSummary
     * uses them as array slots 1 to 3, leaving slot 0 for duration.
     */
    public enum Action {

        ALLOW(1),
        BLOCK(2),
        EXEMPT(3);

        private int value;

        private Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
