/*
 * Holds one row of rule_table: a package, a type and up to three string inputs whose meaning
 * depends on the type. MobileSafeDbHelper stores the type through getValue and matches rows on the
 * inputs each type uses.
 */
package com.lorritix.info.app.mobilesafe.model;

import android.provider.BaseColumns;

import com.knowhowprotector.R;

import java.io.Serializable;

public class Rule implements BaseColumns, Serializable {

    public enum RuleType {
        /**
         * These numbers are written to rulesSubType and concatenated into queries, so if one
         * changed, stored rows would no longer match.
         */
        BETWEEN(1),
        TIMES(2),
        USAGE(3),
        ALERT(4);

        private int value;
        RuleType(int i) {
            value = i;
        }

        public int getValue() { return value; }
    }

    public RuleType type;
    public String inputA, inputB, inputC;
    public String pkgName;

    public Rule( String pkgName, RuleType type, String inputA, String inputB, String inputC) {
        this.pkgName = pkgName;
        this.type = type;
        this.inputA = inputA;
        this.inputB = inputB;
        this.inputC = inputC;
    }

    @Override
    public String toString() {
        // Example: TIMES with inputA 5 and inputB day gives "5 launches a day"; inputC appears
        // only in the USAGE text.
        switch (type) {
            case BETWEEN:
                return "In between " + inputA + " and " + inputB;
            case TIMES:
                return inputA + " launches a " + inputB;
            case USAGE:
                return inputA + " " + inputB + " a " + inputC;
            case ALERT:
                return inputA + " " + inputB;
            default:
                return super.toString();
        }
    }

    public int getReadableResId() {
        // TIMES has no case and falls through to the between string.
        switch (type) {
            case BETWEEN:
                return R.string.string_between_readable;
            case USAGE:
                return R.string.string_usage_readable;
            case ALERT:
                return R.string.string_alert_readable;
        }

        return R.string.string_between_readable;
    }
}
