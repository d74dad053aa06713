/*
 * Builds a list that pairs each launchable app, except this one, with its recorded usage, sorted
 * ascending. It binds that list to a grid whose tap opens the system uninstall prompt. Every
 * resume rebuilds the list, so an app removed in the meantime disappears once the user returns.
 * Labels come from a separate map filled during the same load, and the adapter reads both fields
 * rather than its own storage.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.WeightedTag;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.AppViewHolder;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Grid of the launchable apps with their recorded usage, least used first. A tap asks the system
 * to uninstall the app; the grid reloads when the user comes back.
 */
public class AppUninstallFragment extends BaseFragment {

    GridView grid;

    AppUninstallAdapter adapter;

    /**
     * label = package name, weight = recorded usage in seconds (0 when never used).
     */
    List<WeightedTag> items;

    /**
     * Maps each package name to its display label; replaced on every load.
     */
    HashMap<String, String> packageLabels;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The package: URI names the app for the system's uninstall screen.
            startActivity(new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + items.get(position).label)));
        }
    };

    @Override
    protected void onViewReady() {
        setToolbarTitle(getString(R.string.app_uninstall_title));
        grid = (GridView) contentView.findViewById(R.id.app_list);
        adapter = new AppUninstallAdapter(getContext(), R.layout.app_list_row);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the uninstall prompt.
        subscribe(applySchedulers(loadApps()), new ResultCallback<List<WeightedTag>>() {
            @Override
            public void onSuccess(List<WeightedTag> result) {
                items = result;
                // The adapter is attached only once items is set, since its count reads that list.
                grid.setAdapter(adapter);
                grid.setOnItemClickListener(itemClickListener);
            }

            @Override
            public void onError(Throwable error) {
                UiUtils.showTechnicalError(getActivity());
            }
        });
    }

    private Observable<List<WeightedTag>> loadApps() {
        return Observable.fromCallable(new Callable<List<WeightedTag>>() {
            @Override
            public List<WeightedTag> call() {
                // Maps each package to its seconds, taken from the ranked usage totals.
                HashMap<String, Float> usage = new HashMap<>();
                for (WeightedTag tag : UsageDatabase.getRankedUsageByTime()) {
                    usage.put(tag.label, tag.weight);
                }
                List<WeightedTag> apps = new ArrayList<>();
                for (ApplicationInfo info : InstalledApps.getLaunchableApps()) {
                    // This app is left out so it is never offered for removal here.
                    if ("com.knowhowprotector".equals(info.packageName)) {
                        continue;
                    }
                    Float seconds = usage.get(info.packageName);
                    // A launchable app with no usage row gets 0, so never-used apps sort first.
                    apps.add(new WeightedTag(info.packageName, seconds == null ? 0 : seconds));
                }
                // Sorts ascending by usage, and equal weights keep launchable-list order because
                // the sort is stable. For example, usage {a: 120, b: 30} with apps a, b and c
                // gives c 0, b 30, a 120.
                Collections.sort(apps, new Comparator<WeightedTag>() {
                    @Override
                    public int compare(WeightedTag o1, WeightedTag o2) {
                        return Float.compare(o1.weight, o2.weight);
                    }
                });
                // Filled in the same callable, so the labels are ready when onSuccess attaches the
                // adapter.
                packageLabels = InstalledApps.getLaunchableAppLabels();
                return apps;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts back the app name on the toolbar that onViewReady retitled.
        setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_usage_grid;
    }

    private class AppUninstallAdapter extends ArrayAdapter<WeightedTag> {

        final PackageManager packageManager = MobileSafeApp.getInstance().getPackageManager();

        public AppUninstallAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            // Counts the fragment's items, not the ArrayAdapter's empty storage.
            return items.size();
        }

        @Override
        public WeightedTag getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A new cell is inflated and bound once; a recycled one reuses its holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_usage_item, parent, false);
                holder = new AppViewHolder();
                holder.view = convertView;
                holder.icon = ButterKnife.findById(convertView, R.id.imageView);
                holder.appName = ButterKnife.findById(convertView, R.id.appName);
                holder.usage = ButterKnife.findById(convertView, R.id.usage);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
                holder.position = position;
            }

            WeightedTag item = getItem(position);
            try {
                // An app removed since the load has no icon, so the lookup throws and the default
                // icon shows.
                holder.icon.setImageDrawable(packageManager.getApplicationIcon(item.label));
            } catch (Exception e) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_default));
            }
            holder.appName.setText(packageLabels.get(item.label));
            // Seconds are truncated to a long, so 90.7 becomes 90.
            holder.usage.setText(AppUtils.formatDuration((long) item.weight));
            // Set on every bind, so a recycled cell always gets the white background.
            holder.view.setBackgroundColor(getResources().getColor(R.color.White));
            return convertView;
        }
    }
}
