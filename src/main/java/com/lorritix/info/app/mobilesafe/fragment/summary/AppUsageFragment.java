/*
 * Lists the days that have usage data, loaded through a CursorLoader on the usage-dates URI with
 * the sort flag as the sort-order string. onViewReady builds the adapter, and onActivityCreated
 * attaches it, wires row taps and starts the loader. Each finished cursor is swapped into the
 * adapter and refreshes the options menu. Tapping a day opens its per-day grid. The menu can
 * reverse the order, open an all-time grid or show a chart bottom sheet, which is dismissed and
 * dropped in onStop and onStart.
 */
package com.lorritix.info.app.mobilesafe.fragment.summary;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.adapter.UsageDateAdapter;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.AppUsageBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.model.MobileSafeDbHelper;
import com.lorritix.info.app.mobilesafe.provider.RuleProvider;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.knowhowprotector.R;

public class AppUsageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String[] emptyProjection = new String[0];

    @BindView(R.id.app_list)
    ListView appList;

    MobileSafeDbHelper repository;

    UsageDateAdapter adapter;

    AppUsageBottomSheetFragment bottomSheet;

    /**
     * Starts false, so the first query sends sort order "false"; each toggle flips it.
     */
    boolean sortReversed;

    private int[] colors = new int[]{
            ColorTemplate.MATERIAL_COLORS[0], ColorTemplate.MATERIAL_COLORS[1], ColorTemplate.MATERIAL_COLORS[2]};

    @Override
    public void onViewReady() {
        repository = UsageDatabase.getHelper();
        setHasOptionsMenu(true);
        setToolbarTitle(getString(R.string.app_usage_title));
        showProgress();
        // The "_id" column is bound to the full-date view; the cursor is supplied later by
        // onLoadFinished.
        adapter = new UsageDateAdapter(getContext(), R.layout.item_usage_date,
                null, new String[]{"_id"},
                new int[]{R.id.date_full}, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (bottomSheet != null) {
            // The finally block clears the field even if dismissAllowingStateLoss() throws, so dismissAllowingStateLoss() is never called twice
            // on the same sheet.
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
        // Help shows only once at least one row view exists, because showHelp anchors its tutorial
        // on the first child.
        if (appList.getChildAt(0) == null) {
            // no data: hide
            menu.findItem(R.id.action_help).setVisible(false);
        } else {
            menu.findItem(R.id.action_help).setVisible(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
            case R.id.menu_app_usage_grid:
                showUsageGrid();
                return true;
            case R.id.menu_app_usage_sort:
                toggleSortOrder();
                return true;
            case R.id.menu_app_usage_chart:
                showBottomSheet();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showHelp() {
        showTutorial(getString(R.string.help_usage_dayclick), appList.getChildAt(0));
    }

    public void showUsageGrid() {
        UiUtils.showFragment(getActivity(), new AppUsageGridFragment());
    }

    public void toggleSortOrder() {
        showProgress();
        sortReversed = !sortReversed;
        adapter.clearCache();
        // restartLoader forces a new CursorLoader with the flipped flag; initLoader would keep the
        // existing one.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void showBottomSheet() {
        // Stored so onStop() and onStart() can call dismissAllowingStateLoss() on it and then drop it.
        bottomSheet = new AppUsageBottomSheetFragment();
        bottomSheet.setDataSource(this);
        UiUtils.showBottomSheet(this, bottomSheet);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).dismissTourGuide();
                // The holder is taken from the row's tag, and its date string is passed on under
                // the "DATE" key.
                UsageDateAdapter.UsageDateViewHolder holder = (UsageDateAdapter.UsageDateViewHolder) view.getTag();
                PerDayUsageGridFragment fragment = new PerDayUsageGridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("DATE", holder.dateString);
                fragment.setArguments(bundle);
                UiUtils.showFragment(getActivity(), fragment);
            }
        });
        appList.setAdapter(adapter);
        // initLoader reuses a surviving loader with id 0 if there is one, and otherwise calls
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection and its arguments are null; only the sort-order string varies between
        // loads.
        return new CursorLoader(getActivity(), RuleProvider.USAGE_DATES_URI,
                emptyProjection, null, null,
                String.valueOf(sortReversed));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        showContent();
        // An empty result shows the no-data dialog and leaves the menu as is; otherwise the menu
        // is rebuilt so onPrepareOptionsMenu can reveal help.
        if (data.getCount() == 0) {
            showNoDataDialog();
        } else {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_usage;
    }

}
