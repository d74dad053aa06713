// Stand-in for the Steppers fork's SteppersItem (me.drozdzynski.library.steppers; the library is not served here).
package me.drozdzynski.library.steppers;

import android.support.v4.app.Fragment;

/**
 * One step: its label, and either a fragment or the day's texts (usage, access, block and exempt)
 * that the step shows while it is the current one.
 */
public class SteppersItem {

    String label;
    Fragment fragment;
    OnClickContinue onClickContinue;
    public String accessText;
    public String usageText;
    public String blockText;
    public String exemptText;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnClickContinue(OnClickContinue onClickContinue) {
        this.onClickContinue = onClickContinue;
    }
}
