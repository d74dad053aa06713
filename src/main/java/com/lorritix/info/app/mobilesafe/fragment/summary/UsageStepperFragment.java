/*
 * Shows one app's usage history as a stepper with one step per day, newest first, for the package
 * named in the arguments. onViewReady configures the stepper, sets the toolbar title and starts
 * showUsageHistory. showUsageHistory reads a per-date summary from UsageDatabase on an io thread
 * through loadUsageSummary. For each date it turns the four counters into text with
 * UsageStepperCardFragment's formatters. The optional menu item opens the app's rule settings.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.appmgmt.AppConfigFragment;
import com.lorritix.info.app.mobilesafe.model.RuleMaster;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.drozdzynski.library.steppers.SteppersView;
import me.drozdzynski.library.steppers.SteppersItem;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UsageStepperFragment extends BaseFragment {

    @BindView(R.id.stepper)SteppersView stepper;
    SteppersView.Config stepperSettings;
    String packageName;

    @Override protected void onViewReady() {
        setHasOptionsMenu(true);
        // dayNames and monthNames are static on SteppersView, so these localized arrays apply to
        // every stepper in the app, not just this one.
        SteppersView.dayNames = getResources().getStringArray(R.array.days_array);
        SteppersView.monthNames = getResources().getStringArray(R.array.months_array);

        stepperSettings = new SteppersView.Config();
        stepperSettings.setFragmentManager(getActivity().getSupportFragmentManager());

        packageName = AppUtils.getKnowHowExtra(getArguments());

        // Without a package there is nothing to show, so the user is sent to the splash screen
        // before any lookup.
        if(packageName == null){
            AppUtils.openSplashScreen(getActivity());
            return;
        }

        String label = InstalledApps.getAppLabelForPackage(packageName);

        if(label == null)
            label = getString(R.string.label_uninstalled);
        String title = getString(R.string.label_usage_of, label);

        setToolbarTitle(title);
        showUsageHistory();
    }

    @Override public void onCreateOptionsMenu(Menu
            menu, MenuInflater inflater) {
        // The rule-settings menu item is added only when AppUtils.isUsageEnabled() is false.
        if(!AppUtils.isUsageEnabled())
            inflater.inflate(R.menu.menu_usage_stepper,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_app_config_frag){
            // Passes the app's current allowed flag along with the package, so the settings screen
            // opens with the rule's present state.
            RuleMaster rule = UsageDatabase.getRuleFor(packageName);
            AppConfigFragment appConfig = new AppConfigFragment();
            Bundle bundle = new Bundle();
            bundle.putString("com.knowhowprotector", packageName);
            bundle.putBoolean("ISALLOWEDFLAG", rule.isAllowed);
            appConfig.setArguments(bundle);
            UiUtils.showFragment(getActivity(), appConfig, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Puts the app name back in the toolbar, replacing the per-app title this fragment set.
        setToolbarTitle(getResources().getString(R.string.app_name));
    }

    private Observable<HashMap<String, Long[]>> loadUsageSummary() {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Long[]>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, Long[]>> subscriber) {
                // Database failures are routed to onError instead of being thrown, so the
                // subscriber shows the error dialog.
                try {
                    HashMap<String, Long[]> usageValues = UsageDatabase.getUsageSummary(packageName);
                    subscriber.onNext(usageValues);
                    subscriber.onCompleted();
                }catch(Throwable throwable){
                    subscriber.onError(throwable);
                }
            }
        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io());
    }

    private void showUsageHistory() {
        subscribe(AccountSession.
                        bindSession(loadUsageSummary(), getActivity()),
                new ResultCallback<HashMap<String, Long[]>>() {
                    @Override
                    public void onSuccess(HashMap<String, Long[]> usage) {
                        ArrayList<SteppersItem> steps = new ArrayList<>();
                        Set<String> dates = usage.keySet();
                        // An empty summary shows the no-data dialog and leaves the stepper
                        // unbuilt.
                        if(dates == null || dates.size() == 0){
                            showNoDataDialog();
                            return;
                        }

                        List<String> sortedDate = new ArrayList<>();
                        sortedDate.addAll(dates);
                        // Dates are ordered newest first, so the top step is the most recent day.
                        Collections.sort(sortedDate, new AppUtils.DescendingDateComparator());

                        for(String singleDate : sortedDate){
                            SteppersItem step = new SteppersItem();
                            step.setLabel(singleDate);

                            // Each value array holds, by index, the usage seconds (0), the access
                            // count (1), the block count (2) and the exempt count (3).
                            Long[] values = usage.get(singleDate);

                            step.usageText = UsageStepperCardFragment
                                    .formatUsage(getContext(),values[0].intValue());
                            step.accessText = UsageStepperCardFragment
                                    .formatAccessCount(getContext(),values[1].intValue());
                            step.blockText = UsageStepperCardFragment
                                    .formatBlockCount(getContext(),values[2].intValue());
                            step.exemptText = UsageStepperCardFragment
                                    .formatExemptCount(getContext(),values[3].intValue());
                            steps.add(step);
                        }
                        // Config and items must be set before build() creates the step views.
                        stepper.setConfig(stepperSettings);
                        stepper.setItems(steps);
                        stepper.build();
                        if(steps.size() == 0)
                            showNoDataDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showErrorDialog(getString(R.string.technical_error_title),
                                getString(R.string.technical_error_text));
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_usage_stepper;
    }

}
