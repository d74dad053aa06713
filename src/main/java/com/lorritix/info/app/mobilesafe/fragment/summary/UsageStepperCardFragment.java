/*
 * Shows one day's usage figures on a card: time used and counts of accessed, blocked and exempted
 * events, read from the fragment arguments. The static formatters are also used by
 * UsageStepperFragment to build step text, so both screens word the figures the same way.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

public class UsageStepperCardFragment extends BaseFragment {

    @BindView(R.id.card_accessed) TextView accessed;
    @BindView(R.id.card_blocked) TextView blocked;
    @BindView(R.id.card_exempted) TextView exempted;
    @BindView(R.id.card_usage) TextView usage;
    @BindView(R.id.card_used) TextView used;


    public static String formatUsage(Context context, int seconds){
        return context.getString(R.string.usage_stepper,
                AppUtils.formatSeconds(seconds));
    }
    public static String formatAccessCount(Context context, int accessed){
        // getQuantityString chooses the plural form from the count and also fills the count into
        // the text, e.g. 1 gives the singular form and 3 gives the plural form with "3".
        return context.getResources()
                .getQuantityString(R.plurals.access_stepper,
                        accessed, accessed);
    }

    public static String formatBlockCount(Context context, int blocked){
        return context.getResources()
                .getQuantityString(R.plurals.block_stepper,
                        blocked, blocked);
    }

    public static String formatExemptCount(Context context, int exempted){
        return context.getResources()
                .getQuantityString(R.plurals.excempt_stepper,
                        exempted, exempted);
    }

    @Override
    public void onViewReady() {
       // Without arguments the card views keep their layout text.
       if(getArguments() == null) {
           return;
       }
       // USAGE is stored as a long number of seconds and is narrowed to int for formatting; each
       // missing key shows as zero.
       usage.setText(formatUsage(getContext(),(int)getArguments().getLong("USAGE",0l)));
       accessed.setText(formatAccessCount(getContext(),getArguments().getInt("ALLOW",0)));
       blocked.setText(formatBlockCount(getContext(),getArguments().getInt("BLOCK",0)));
       exempted.setText(formatExemptCount(getContext(),getArguments().getInt("EXCEMPT",0)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_usage_stepper_card;
    }
}
