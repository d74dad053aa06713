/*
 * Holds one usage row: package, start date and time, duration, and the action taken. It also
 * defines the Action codes, numbered 1 to 3, that are stored with each row.
 */
package com.lorritix.info.app.mobilesafe.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class UsageRecord implements BaseColumns, Serializable {

    public String pkgName;
    public String startDate;
    public Action action;
    public String startTime;
    public long duration;

    public UsageRecord(String pkgName, String startDate, Action action, String startTime, long duration) {
        this.pkgName = pkgName;
        this.startDate = startDate;
        this.action = action;
        this.startTime = startTime;
        this.duration = duration;

    }

    public enum Action {

        ALLOW(1),
        BLOCK(2),
        EXEMPT(3);

        private int value;

        private Action(int value) {
            this.value = value;
        }

        /**
         * UsageDatabase decodes stored codes as values()[code - 1], so the declaration order must
         * stay ALLOW, BLOCK, EXEMPT to match these numbers.
         */
        public int getValue() {
            return value;
        }
    }

}
