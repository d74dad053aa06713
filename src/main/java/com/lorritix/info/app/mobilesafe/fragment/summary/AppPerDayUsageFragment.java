/*
 * Shows one day's per-app usage as a list, for the day passed in the "DATE" argument. onViewReady
 * reads the date, sets the title and builds the adapter. onActivityCreated attaches the adapter
 * and fetches the app list asynchronously. The package names from that list, the date and the sort
 * flag become the query of a CursorLoader on the usage-values URI. Loaded cursors go into the
 * adapter, and the menu is rebuilt once rows exist. Taps open a usage stepper for a package, the
 * sort item reloads with the flag flipped, and the chart item opens a bottom sheet that onStop and
 * onStart dismiss.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.adapter.DailyUsageAdapter;
import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.PerDayAppUsageBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.model.MobileSafeDbHelper;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.provider.RuleProvider;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class AppPerDayUsageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed as the loader's projection, so the provider receives a zero-length column list rather
     * than null.
     */
    private static final String[] emptyProjection = new String[0];

    @BindView(R.id.app_list)
    ListView appList;

    MobileSafeDbHelper repository;

    SimpleCursorAdapter adapter;

    /**
     * Maps package names to launchable app labels; shared with the list adapter for row names and
     * with the chart bottom sheet.
     */
    HashMap<String, String> packageLabels;

    /**
     * Package names from the app list fetched in onActivityCreated, used as the loader's selection
     * arguments; null when that list was null or empty.
     */
    String[] packageNames;

    /**
     * Sent to the provider as the sort-order string "true" or "false".
     */
    boolean sortReversed;

    private String date;

    PerDayAppUsageBottomSheetFragment bottomSheet;

    @Override
    public void onViewReady() {
        repository = UsageDatabase.getHelper();

        // Requires an arguments bundle; the same string is forwarded under this key when the grid
        // menu item opens PerDayUsageGridFragment.
        date = getArguments().getString("DATE");
        setHasOptionsMenu(true);
        // Without a date nothing below runs, so the title, adapter and click listener are never
        // set up.
        if (date == null) {
            AppUtils.getScreenWidth(getActivity());
            return;
        }
        // Joda parses the string as an ISO date-time, and it is reformatted as a two-digit day, an
        // abbreviated month and a four-digit year.
        setToolbarTitle(new DateTime(date).toString("dd-MMM-yyyy"));
        showProgress();
        packageLabels = InstalledApps.getLaunchableAppLabels();
        // Rows bind the "pkgName" column to the app-name view; the cursor starts null and arrives
        // through onLoadFinished.
        adapter = new DailyUsageAdapter(getContext(), R.layout.item_per_day_usage,
                null, new String[]{"pkgName"},
                new int[]{R.id.app_name}, 0, packageLabels);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).dismissTourGuide();
                // The row's holder is read from the view tag; a row without one opens nothing.
                DailyUsageAdapter.DailyUsageViewHolder holder = (DailyUsageAdapter.DailyUsageViewHolder) view.getTag();
                if (holder != null) {
                    UsageStepperFragment fragment = new UsageStepperFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.knowhowprotector", holder.packageName);
                    fragment.setArguments(bundle);
                    UiUtils.showFragment(getActivity(), fragment);
                }
            }
        });
    }

    /**
     * Copies each item's package name into an array in list order, so three items give a length-3
     * array; a null or empty list gives null, not an empty array.
     */
    private String[] extractPackageNames(List<MenuItem2> items) {
        String[] packageNames = null;
        if (items != null && items.size() > 0) {
            packageNames = new String[items.size()];
            int pos = 0;
            for (MenuItem2 item : items) {
                packageNames[pos] = item.packageName;
                pos++;
            }
        }
        return packageNames;
    }

    @Override
    public void onStop() {
        super.onStop();

        // dismissAllowingStateLoss() is inside try so the field is cleared even if it throws; a later onStop() or onStart() then
        // skips it.
        if (bottomSheet != null) {
            try {
                bottomSheet.dismissAllowingStateLoss();
            } finally {
                bottomSheet = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (bottomSheet != null) {
            try {
                bottomSheet.dismissAllowingStateLoss();
            } finally {
                bottomSheet = null;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Help is offered only when the list has laid out at least one row view, because showHelp
        // anchors its tutorial on that first child.
        if (appList.getChildAt(0) == null) {
            // no data: hide
            menu.findItem(R.id.action_help).setVisible(false);
        } else {
            menu.findItem(R.id.action_help).setVisible(true);
        }
        // The grid switch from the shared menu is always hidden on this screen.
        MenuItem item = menu.findItem(R.id.menu_app_usage_grid);
        item.setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_app_usage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_help:
                showHelp();
                return true;
            case R.id.menu_app_usage_sort:
                toggleSortOrder();
                return true;
            case R.id.menu_app_usage_grid:
                PerDayUsageGridFragment fragment = new PerDayUsageGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("DATE", date);
                fragment.setArguments(bundle);
                UiUtils.showFragment(getActivity(), fragment);
                return true;
            case R.id.menu_app_usage_chart:
                showUsageChart();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showHelp() {
        showTutorial(getString(R.string.help_usage_perdayclick), appList.getChildAt(0));
    }

    public void toggleSortOrder() {
        showProgress();
        sortReversed = !sortReversed;
        // restartLoader discards the current loader so onCreateLoader runs again with the flipped
        // flag; initLoader would reuse the old one.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void showUsageChart() {
        // Kept in a field so onStop() and onStart() can call dismissAllowingStateLoss() on it and then drop it.
        bottomSheet = new PerDayAppUsageBottomSheetFragment();
        bottomSheet.setDataSource(this);
        // The sheet gets the same label map and date as the list.
        bottomSheet.setAppData(packageLabels, date);
        UiUtils.showBottomSheet(this, bottomSheet);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appList.setAdapter(adapter);

        // The loader is created only after this list arrives, because its selection arguments come
        // from it.
        subscribe(AccountSession.getAppList(true),
                new ResultCallback<List<MenuItem2>>() {
                    @Override
                    public void onSuccess(List<MenuItem2> data) {
                        packageNames = extractPackageNames(data);
                        // Toggled before the first load, so the initial query is sent with sort
                        // order "true".
                        sortReversed = !sortReversed;
                        getLoaderManager().initLoader(0, null, AppPerDayUsageFragment.this);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showErrorDialog(getString(R.string.technical_error_title),
                                getString(R.string.technical_error_text));
                    }
                });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The date goes in as the selection string and the package names as selection arguments.
        return new CursorLoader(getActivity(), RuleProvider.USAGE_VALUES_URI,
                emptyProjection, date, packageNames,
                String.valueOf(sortReversed));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        showContent();
        if (data.getCount() == 0) {
            showNoDataDialog();
        } else {
            // Rebuilding the menu reruns onPrepareOptionsMenu, so help can become visible once
            // rows exist.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_per_day_usage;
    }
}
