/*
 * Shows one day's per-app usage as a grid of tiles, each with an icon, a name and a duration, for
 * the date passed in the "DATE" argument. onResume builds a fresh adapter, and refreshUsage then
 * fetches that day's entries through AccountSession. On success it fills the list and the
 * installed-app labels, attaches the adapter and click listener, and rebuilds the options menu.
 * The adapter reads usageList and appLabels straight from the fragment, so it is attached only
 * after both are filled. The menu opens a chart bottom sheet, a list view of the same day, an
 * order flip and a help tutorial; tapping a tile opens that app's usage history.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.PerDayAppUsageBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.AppViewHolder;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class PerDayUsageGridFragment extends BaseFragment {


    @BindView(R.id.app_list) GridView grid;
    String date;
    /**
     * Set only in the fetch callback. While it is still null, the help item stays hidden and a
     * sort tap triggers a fetch instead of a reversal.
     */
    List<WeightedTag> usageList;
    /**
     * Installed-app labels keyed by the same string as WeightedTag.label; a tile whose key is
     * missing here is shown as uninstalled.
     */
    HashMap<String,String> appLabels;
    PerDayUsageAdapter adapter;
    PerDayAppUsageBottomSheetFragment bottomSheet;

    //PER DAY Usage
    @Override public void onViewReady() {

        setHasOptionsMenu(true);
        // Without a date nothing can be loaded, so the user is sent to the splash screen and setup
        // stops here.
        date = getArguments().getString("DATE");
        if(date == null){
            AppUtils.openSplashScreen(getActivity());
            return;
        }
        // The string is parsed by Joda DateTime, so it must be a form its constructor accepts; the
        // title shows day, short month name and year.
        setToolbarTitle(new DateTime(date).toString("dd-MMM-yyyy"));
    }

    @Override public void onCreateOptionsMenu(Menu
            menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_usage_grid_app,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        // Help is anchored on the first grid tile, so it is offered only when at least one entry
        // exists; invalidateOptionsMenu in the fetch callback makes this check run again after
        // loading.
        if(usageList != null && usageList.size() >= 1)
            menu.findItem(R.id.action_help).setVisible(true);
        else
            menu.findItem(R.id.action_help).setVisible(false);
    }

    public void showUsageChart(){
        bottomSheet = new PerDayAppUsageBottomSheetFragment();
        bottomSheet.setDataSource(this);
        // Hands the sheet the fragment's current labels map and date, with the fragment itself as
        // its data source.
        bottomSheet.setAppData(appLabels,date);
        UiUtils.showBottomSheet(this,bottomSheet);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_app_usage_chart:
                showUsageChart();
                return true;
            case R.id.menu_app_usage_list:
                // Opens the list view for the same day by passing the date under the same "DATE"
                // key this fragment reads.
                android.support.v4.app.Fragment appUsage = new AppPerDayUsageFragment();

                Bundle bundle = new Bundle();
                bundle.putString("DATE",date);
                appUsage.setArguments(bundle);
                UiUtils.showFragment(getActivity(),appUsage);
                return true;
            case R.id.menu_app_usage_sort:
                // Passing the item asks for an in-place reversal rather than a refetch.
                refreshUsage(item);
                return true;
            case R.id.action_help:
                showHelp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showHelp() {
        // The tutorial is anchored on the first visible child of the grid.
        showTutorial(getString(R.string.help_grid_app_item),grid.getChildAt(0));
    }


    @Override public void onResume() {
        super.onResume();
        // A new adapter and a full refetch on every resume, so data that changed while the
        // fragment was paused is picked up.
        adapter = new PerDayUsageAdapter(getContext(), R.layout.app_list_row);
        refreshUsage(null);
    }

    private void refreshUsage(MenuItem item) {
        //MANUAL REFRESH OF ADAPTER
        if(item != null && usageList != null){
            UiUtils.showProgress(getActivity());
            Collections.reverse(usageList);
            // The adapter keeps no copy of the data, so invalidating it is enough to redraw the
            // tiles from the reversed list.
            adapter.notifyDataSetInvalidated();
            UiUtils.hideProgress();
            return;
        }

        subscribe(applySchedulers(AccountSession.
                getUsageForDate(date)), new ResultCallback<List<WeightedTag>>() {
            @Override public void onSuccess(List<WeightedTag> usage) {
                usageList = usage;
                appLabels = InstalledApps.getInstalledAppLabels();
                // The adapter is attached only here, after usageList has been assigned, because
                // getCount dereferences that list.
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);
                getActivity().invalidateOptionsMenu();
            }

            @Override public void onError(Throwable throwable) {
                showNoDataDialog();
            }
        });
    }

    private AdapterView.OnItemClickListener
            itemClickListener = new AdapterView.OnItemClickListener() {

        @Override public void onItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {
            ((BaseActivity)getActivity()).dismissTourGuide();
            // Looks the entry up in the fragment's list, so the tap follows the current order,
            // including after a reversal.
            WeightedTag entry = adapter.getUsageEntry(position);
            if(entry != null){
                Bundle bundle = new Bundle();
                // entry.label is the package name (getView resolves the app icon from it), and it
                // is passed on so the history screen knows which app to show.
                bundle.putString("com.knowhowprotector", entry.label);

                UsageStepperFragment fragment = new UsageStepperFragment();
                fragment.setArguments(bundle);
                UiUtils.showFragment(getActivity(),fragment);
            }
        }
    };

    @Override protected int getLayoutId() {
        return R.layout.fragment_usage_grid;
    }

    /**
     * Backed by the fragment's usageList instead of the ArrayAdapter's own storage, so count,
     * items and views all come from that list.
     */
    private class PerDayUsageAdapter extends ArrayAdapter {

        final PackageManager packageManager = MobileSafeApp
                .getInstance().getPackageManager();


        /**
         * Returns the WeightedTag at the position, matching what the click handler reads.
         */
        @Override public Object getItem(int position) {
            return getUsageEntry(position);
        }

        public PerDayUsageAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override public int getCount() {
            return usageList.size();
        }

        public WeightedTag getUsageEntry(int position){
            return usageList.get(position);
        }

        @Override public View getView(int position, View
                convertView, ViewGroup parent) {
            AppViewHolder holder;
            // View holder pattern: a new tile is inflated and its child views are looked up only
            // once. A recycled tile reuses the holder from its tag, and only the position is
            // updated.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext())
                                            .inflate(R.layout.app_grid_usage_item,parent, false);
                holder = new AppViewHolder();
                holder.view = convertView;
                holder.icon = ButterKnife.findById(convertView,R.id.imageView);
                holder.appName = ButterKnife.findById(convertView,R.id.appName);
                holder.usage = ButterKnife.findById(convertView,R.id.usage);
                holder.position = position;
                convertView.setTag(holder);
            }else{
                holder = (AppViewHolder) convertView.getTag();
                holder.position = position;
            }
            WeightedTag entry = getUsageEntry(position);
            try{
                holder.icon.setImageDrawable(packageManager
                        .getApplicationIcon(entry.label));
            }catch(Exception e){
                //Scenario for uninstalled app
                holder.icon.setImageDrawable(getResources()
                        .getDrawable(R.mipmap.ic_default));
            }

            // Packages missing from the label map get the uninstalled label, consistent with the
            // default icon above.
            String appName = appLabels.get(entry.label);
            if(appName == null)
                appName = getString(R.string.label_uninstalled);
            holder.appName.setText(appName);
            // The weight is the duration to display; it is truncated to a long before formatting.
            holder.usage.setText(AppUtils.formatDuration((long)entry.weight));

            // The background is reset on every bind, so a recycled tile never keeps a colour from
            // its earlier use.
            convertView.setBackgroundColor(getResources().getColor(R.color.White));

            return convertView;
        }
    }
}
