/*
 * Holds one rule_master_table row: a package with its allowed and hidden flags; countAllRules
 * counts only rows where both flags are false.
 */
package com.lorritix.info.app.mobilesafe.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class RuleMaster implements BaseColumns, Serializable {

    public String pkgName;
    public boolean isAllowed, isHidden;

    public RuleMaster( String pkgName, boolean isAllowed, boolean isHidden) {
        this.pkgName = pkgName;
        this.isAllowed = isAllowed;
        this.isHidden = isHidden;
    }
}
