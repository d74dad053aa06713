/*
 * Feeds a RecyclerView with one header row for the global rule followed by one row per app. Each
 * row can switch its app between allowed and blocked, open its usage steps, or open its rule
 * editor. Adapter position 0 maps to globalInfo and position n maps to apps.get(n - 1). Each
 * AppViewHolder attaches its click listeners once and reads the packageName stored by bindRow at
 * click time, so a recycled holder acts on the row it last showed. Rule changes update the
 * matching MenuItem2, write the allowed state, clear saved rules through UsageDatabase, and then
 * redraw the list.
 */
package com.lorritix.info.app.mobilesafe.adapter;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppConfigFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppManagementFragment;
import com.lorritix.info.app.mobilesafe.fragment.mgmt.InAppPurchaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.summary.UsageStepperFragment;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.Collections;
import java.util.List;

/**
 * INameableAdapter supplies getCharacterForElement, the per-position letter the material scrollbar
 * shows.
 */
public class AppListAdapter extends RecyclerView.Adapter implements INameableAdapter {

    /**
     * Preferences singleton taken from the application context. It answers whether rules are
     * enabled and whether the user is premium, and it is written when the user enables rules from
     * a snackbar.
     */
    final AppPreferences prefs = AppPreferences.getInstance(MobileSafeApp.getAppContext());
    final PackageManager packageManager;
    /**
     * Initialized to true and never changed in this class, so the subscription check in
     * openAppConfig depends only on prefs.isPremium().
     */
    boolean requiresSubscription = true;
    /**
     * Holds the app rows only; the header entry lives in globalInfo, which is why row counts and
     * indexes are offset by one.
     */
    List<MenuItem2> apps;
    AppManagementFragment fragment;
    FragmentActivity activity;
    /**
     * Header row's entry. updateApps refreshes its enabled flag from the fragment's preferences,
     * and the block and allow paths set it directly when the header's rule is toggled.
     */
    MenuItem2 globalInfo;
    private final int headerIndex = 0;

    public AppListAdapter(FragmentActivity activity, AppManagementFragment fragment, List<MenuItem2> apps, MenuItem2 globalRuleInfo) {
        this.activity = activity;
        // Collections.synchronizedList returns a view backed by the caller's list, so changes made
        // through either reference are seen by both.
        this.apps = Collections.synchronizedList(apps);
        this.fragment = fragment;
        this.globalInfo = globalRuleInfo;
        // Used by bindRow to load each row's app icon.
        packageManager = MobileSafeApp.getAppContext().getPackageManager();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Delegates to inflateRow; i is the view type from getItemViewType, which is 0 for the
        // header and 1 for app rows.
        return inflateRow(viewGroup, i);
    }

    public AppViewHolder inflateRow(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_app, parent, false);

        // Only type 0 gets special setup here; app rows keep the layout's defaults until bindRow
        // fills them.
        switch (viewType) {
            case 0: {
                v.setBackgroundColor(activity.getResources().getColor(R.color.colorBackground));
                // The header row shows no app icon, so the icon view is removed from the layout.
                ButterKnife.findById(v, R.id.imageView).setVisibility(View.GONE);
                v.setBackground(activity.getResources().getDrawable(R.drawable.multi_selected));
                TextView header = ButterKnife.findById(v, R.id.app_name);
                header.setText(activity.getResources().getString(R.string.global_rules_title));

                TextView label = ButterKnife.findById(v, R.id.usage_summary);
                label.setText(activity.getResources().getString(R.string.global_usage_label));

                TextView ruleView = ButterKnife.findById(v, R.id.usage_allow_switch);
                // Initial rule text from globalInfo.enabled; bindRow sets this text again for the
                // header on every bind.
                ruleView.setText(globalInfo.enabled ? activity.getString(R.string.global_rule_allowed) : activity.getString(R.string.global_rule_blocked));
                break;
            }

        }


        // The view type is passed to the holder, not the adapter position.
        AppViewHolder vh = new AppViewHolder(v, viewType);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from inflateRow, so the cast to AppViewHolder holds.
        bindRow((AppViewHolder) viewHolder, i);
    }

    /**
     * Replaces the list reference, re-reads the global enabled flag from the fragment's preference
     * manager, and redraws every row.
     */
    public void updateApps(List<MenuItem2> list) {
        this.apps = list;
        globalInfo.enabled = fragment.getPrefManager().areRulesEnabled();
        notifyDataSetChanged();
    }

    /**
     * Background color for a rule label: access_color when the rule is allowed, block_color when
     * it is blocked.
     */
    int getRuleColor(boolean isAllowed) {
        return isAllowed ? activity.getResources().getColor(R.color.access_color) : activity.getResources().getColor(R.color.block_color);
    }

    public void bindRow(final AppViewHolder appViewHolder, int i) {
        MenuItem2 mi = null;
        // position 0 is the global rules row, the apps follow it
        if (i == headerIndex) {
            mi = globalInfo;
        } else {
            // With three apps, getItemCount is 4 and position 3 reads apps.get(2), the last app.
            mi = apps.get(i - 1);
        }

        appViewHolder.ruleView.setBackgroundColor(getRuleColor(mi.enabled));
        // The header entry carries "com.knowhowprotector" as its package name. It gets the global texts
        // and keeps the name set in inflateRow.
        if (!"com.knowhowprotector".equals(mi.packageName)) {
            appViewHolder.ruleView.setText(mi.enabled ? activity.getString(R.string.rule_allowed) : activity.getString(R.string.rule_blocked));
            appViewHolder.nameView.setText(mi.label);
        } else {
            appViewHolder.ruleView.setText(mi.enabled ? activity.getString(R.string.global_rule_allowed) : activity.getString(R.string.global_rule_blocked));
        }


        try {
            // getApplicationIcon throws when no installed package has this name; any exception
            // falls back to ic_default.
            appViewHolder.iconView.setImageDrawable(packageManager.getApplicationIcon(mi.packageName));
        } catch (Exception e) {
            appViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_default));
        }
        // The rule count drives the badge and the edit link. A count of 3 shows rule_hours[2], and
        // 10 or more shows nine_plus. Counts 1 to 9 index rule_hours from 0, so that array needs
        // nine entries.
        int rules = UsageDatabase.getHelper().getRuleCount(mi.packageName);
        if (rules > 0) {
            appViewHolder.badgeView.setVisibility(View.VISIBLE);
            if (rules >= 10) {
                appViewHolder.badgeView.setText(fragment.getString(R.string.nine_plus));
            } else {
                appViewHolder.badgeView.setText(activity.getResources().getStringArray(R.array.rule_hours)[rules - 1]);
            }
            appViewHolder.editView.setText(activity.getString(R.string.edit_rules));
            appViewHolder.editView.setTextColor(activity.getResources().getColor(R.color.color_carrot));

        } else {
            appViewHolder.badgeView.setVisibility(View.GONE);
            appViewHolder.editView.setText(activity.getString(R.string.add_rules));
            appViewHolder.editView.setTextColor(activity.getResources().getColor(R.color.text_link_color));
        }
        // Set last so the holder's click handlers, which read packageName when clicked, act on the
        // row that was just bound.
        appViewHolder.packageName = mi.packageName;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty apps list still shows the header alone.
        return apps.size() + 1;
    }

    /**
     * Looks up its child views and attaches listeners once, in the constructor. After that, its
     * handlers depend only on packageName and the adapter's shared fields.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        int viewType;
        public TextView ruleView;
        public TextView summaryView;
        public TextView editView;
        public TextView badgeView;
        public TextView nameView;
        public ImageView iconView;
        ViewFlipper flipper;
        public String packageName;

        /**
         * Takes the view type, not the adapter position.
         */
        public AppViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;
            // Views must be found before setListeners attaches handlers to them.
            bindViews();
            setListeners();
        }

        private void setListeners() {
            summaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUsageStepper();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping anywhere on the row posts the toggle through runOnUiThread. A click
                    // already arrives on the UI thread, where runOnUiThread runs the action at
                    // once.
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toggleRuleFromRow();
                        }
                    });
                }
            });
            ruleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleRule((TextView) v);
                }
            });
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppConfig(AppViewHolder.this.packageName);
                }
            });
        }

        /**
         * Updates every apps entry whose package name matches, saves the new allowed state and redraws.
         * The global entry is not in apps, so callers set globalInfo themselves.
         */
        private void applyRule(RuleMaster ruleMaster) {
            // Iterates through the synchronized wrapper. notifyDataSetChanged runs once per
            // matching entry, and an unmatched package saves and redraws nothing.
            for (MenuItem2 item : apps) {
                if (item.packageName.equals(ruleMaster.pkgName)) {
                    item.enabled = ruleMaster.isAllowed;
                    UsageDatabase.getHelper().setAllowed(ruleMaster.pkgName, ruleMaster.isAllowed);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Reads the current state from the label text rather than from the data. Either allowed
         * string means the next state is blocked, and any other text means allowed. The texts set
         * in bindRow and inflateRow must match these strings.
         */
        private void toggleRule(final TextView ruleView) {
            // With rules disabled, nothing changes now. The snackbar's action turns rules on,
            // performs the same toggle on this label, and redraws.
            if (!prefs.areRulesEnabled()) {
                fragment.showSnackbar(activity.getString(R.string.allow_rule_disabled_bottom), activity.getString(R.string.text_enable), new View.OnClickListener() {
                    public void onClick(View v) {
                        prefs.setRulesEnabled(true);
                        if (ruleView.getText().toString().equals(activity.getString(R.string.rule_allowed)) || ruleView.getText().toString().equals(activity.getString(R.string.global_rule_allowed))) {
                            blockRule(ruleView);
                        } else {
                            allowRule(ruleView);
                        }
                        notifyDataSetChanged();
                    }
                });
                return;
            }
            if (ruleView.getText().toString().equals(activity.getString(R.string.rule_allowed)) || ruleView.getText().toString().equals(activity.getString(R.string.global_rule_allowed))) {
                blockRule(ruleView);
            } else {
                allowRule(ruleView);
            }
        }

        private void blockRule(final TextView ruleView) {
            // When the package has saved rules, the change and the clearing of those rules wait
            // for the user to confirm the dialog; otherwise both happen at once.
            if (UsageDatabase.getHelper().getRuleCount(packageName) > 0) {

                UiUtils.showDialog(activity, activity.getString(R.string.rules_remove_title),
                        activity.getString(R.string.rules_remove_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order per branch: paint the label, then update and save the
                                // matching app entries, then clear rules, then handle the header,
                                // which applyRule cannot reach because it is not in apps.
                                ruleView.setBackgroundColor(getRuleColor(false));
                                applyRule(new RuleMaster(AppViewHolder.this.packageName, false, true));
                                UsageDatabase.getHelper().clearRules(AppViewHolder.this.packageName);

                                // For the header package, globalInfo is updated and its allowed
                                // state is saved here, because applyRule found no entry for it.
                                if ("com.knowhowprotector".equals(packageName)) {
                                    globalInfo.enabled = false;
                                    UsageDatabase.getHelper().setAllowed(AppViewHolder.this.packageName, globalInfo.enabled);
                                    ruleView.setText(activity.getString(R.string.global_rule_blocked));
                                } else {
                                    ruleView.setText(activity.getString(R.string.rule_blocked));
                                }
                            }
                        });

            } else {
                ruleView.setBackgroundColor(getRuleColor(false));
                applyRule(new RuleMaster(packageName, false, true));
                UsageDatabase.getHelper().clearRules(packageName);
                if ("com.knowhowprotector".equals(packageName)) {
                    globalInfo.enabled = false;
                    UsageDatabase.getHelper().setAllowed(packageName, globalInfo.enabled);
                    ruleView.setText(activity.getString(R.string.global_rule_blocked));
                } else {
                    ruleView.setText(activity.getString(R.string.rule_blocked));
                }
            }
        }


        /**
         * Same flow as blockRule, with the allowed state true, getRuleColor(true) and the allowed
         * texts.
         */
        private void allowRule(final TextView ruleView) {
            if (UsageDatabase.getHelper().getRuleCount(packageName) > 0) {

                UiUtils.showDialog(activity, activity.getString(R.string.rules_remove_title),
                        activity.getString(R.string.rules_remove_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ruleView.setBackgroundColor(getRuleColor(true));
                                applyRule(new RuleMaster(AppViewHolder.this.packageName, true, true));
                                UsageDatabase.getHelper().clearRules(AppViewHolder.this.packageName);
                                if ("com.knowhowprotector".equals(packageName)) {
                                    globalInfo.enabled = true;
                                    UsageDatabase.getHelper().setAllowed(AppViewHolder.this.packageName, globalInfo.enabled);
                                    ruleView.setText(activity.getString(R.string.global_rule_allowed));
                                } else {
                                    ruleView.setText(activity.getString(R.string.rule_allowed));
                                }
                            }
                        });

            } else {
                ruleView.setBackgroundColor(getRuleColor(true));
                applyRule(new RuleMaster(packageName, true, true));
                UsageDatabase.getHelper().clearRules(packageName);
                if ("com.knowhowprotector".equals(packageName)) {
                    globalInfo.enabled = true;
                    UsageDatabase.getHelper().setAllowed(packageName, globalInfo.enabled);
                    ruleView.setText(activity.getString(R.string.global_rule_allowed));
                } else {
                    ruleView.setText(activity.getString(R.string.rule_allowed));
                }
            }
        }

        /**
         * A row tap reuses the rule label's toggle, passing this holder's label so the current
         * state is read from its text.
         */
        private void toggleRuleFromRow() {
            toggleRule(ruleView);
        }

        private void openUsageStepper() {

            UsageStepperFragment usageStepperFragment = new UsageStepperFragment();
            Bundle args = new Bundle();
            // The package name goes under the key "com.knowhowprotector"; openAppConfig uses the
            // same key for its argument.
            args.putString("com.knowhowprotector", AppViewHolder.this.packageName);
            usageStepperFragment.setArguments(args);

            UiUtils.showFragment(fragment.getActivity(), usageStepperFragment);
        }

        private void openAppConfig(String packageName) {
            // Gates run in order. First, a non-premium user gets the subscription dialog; its
            // Proceed button opens InAppPurchaseFragment and its Cancel button does nothing. Next,
            // disabled rules get the enable snackbar. The editor opens only after both checks
            // pass.
            if (!prefs.isPremium() && requiresSubscription) {
                UiUtils.showDialog(activity, activity.getString(R.string.subs_require_title),
                        activity.getString(R.string.subs_require_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UiUtils.showFragment(activity, new InAppPurchaseFragment());
                            }
                        }, false, "Proceed", "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                return;
            }
            if (!prefs.areRulesEnabled()) {
                // The snackbar's action only enables rules and redraws; the user must tap edit
                // again to reach the editor.
                fragment.showSnackbar(activity.getString(R.string.allow_rule_disabled_bottom), activity.getString(R.string.text_enable), new View.OnClickListener() {
                    public void onClick(View v) {
                        prefs.setRulesEnabled(true);
                        notifyDataSetChanged();
                    }
                });
                return;
            }
            AppConfigFragment appConfigFragment = new AppConfigFragment();
            Bundle args = new Bundle();
            args.putString("com.knowhowprotector", packageName);
            // isAllowed supplies the row's current allowed state for the editor's ISALLOWEDFLAG
            // argument.
            args.putBoolean("ISALLOWEDFLAG", isAllowed(packageName));
            appConfigFragment.setArguments(args);
            UiUtils.showFragment(activity, appConfigFragment, true);
        }

        /**
         * The header package answers from globalInfo. For other packages, the first app with that
         * name decides, and an unknown package gives false.
         */
        private boolean isAllowed(String packageName) {
            if ("com.knowhowprotector".equals(packageName)) {
                return globalInfo.enabled;
            }
            for (MenuItem2 item : apps) {
                if (item.packageName.equals(packageName)) {
                    return item.enabled;
                }
            }
            return false;
        }

        /**
         * The header and app rows share one layout, so every lookup here succeeds for both view
         * types, including the header's hidden icon.
         */
        private void bindViews() {
            flipper = (ViewFlipper) itemView.findViewById(R.id.view_flipper);
            ruleView = (TextView) itemView.findViewById(R.id.usage_allow_switch);
            summaryView = (TextView) itemView.findViewById(R.id.usage_summary);
            editView = (TextView) itemView.findViewById(R.id.usage_edit_rule);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
            badgeView = (TextView) itemView.findViewById(R.id.badge);
            UiUtils.underlineText(summaryView);
            UiUtils.underlineText(editView);

        }

    }

    /**
     * Returns the first character of the label of the app at adapter position i (the header
     * gets the first app's). An empty apps list gives 'A' without any lookup, and an empty
     * label throws.
     */
    @Override
    public Character getCharacterForElement(int i) {
        if (apps.size() == 0) {
            return 'A';
        } else
            return apps.get(Math.max(i - 1, 0)).label.charAt(0);
    }

    /**
     * Type 0 for the header position and 1 for every app row; inflateRow applies its header setup
     * only for type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == headerIndex) {
            return 0;
        } else {
            return 1;
        }
    }
}
