/*
 * Lists the entries from AccountSession.getApps(false) in a vertical RecyclerView through
 * AppListAdapter, with an alphabet indicator on the drag scroll bar. Before display, the entry
 * whose package name equals the fixed string in extractSelfApp is taken out of the list and handed
 * to the adapter on its own. The options menu opens AppHideFragment, runs a help tour on a visible
 * row, or narrows the list to enabled or disabled entries. allApps keeps the full loaded list for
 * these filters, while filteredApps holds the last result passed to the adapter.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.adapter.AppListAdapter;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import tourguide.tourguide.ChainTourGuide;

import java.util.ArrayList;
import java.util.List;

public class AppManagementFragment extends BaseFragment {

    @BindView(R.id.usage_list_view)
    protected RecyclerView usageList;

    @BindView(R.id.drag_scroll_bar)
    DragScrollBar scrollBar;

    /**
     * The same list object the adapter receives; extractSelfApp has already removed the package
     * entry from it, so the filters never show that entry.
     */
    List<MenuItem2> allApps;
    List<MenuItem2> filteredApps;
    AppListAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    protected void onViewReady() {
        //noinspection ConstantConditions
        setHasOptionsMenu(true);
        setToolbarTitle(getString(R.string.app_management_title));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        usageList.setLayoutManager(layoutManager);
        usageList.setItemAnimator(new DefaultItemAnimator());

        // The load runs each time the view becomes ready; a failure shows the technical error and
        // leaves adapter null, which turns the filter actions into no-ops.
        subscribe(
                applySchedulers(AccountSession.getApps(false)),
                new ResultCallback<List<MenuItem2>>() {
                    @Override
                    public void onSuccess(List<MenuItem2> result) {
                        allApps = result;
                        MenuItem2 selfApp = extractSelfApp(result);

                        // Needs both a remaining entry and the package entry: a list holding only
                        // that entry is empty after extraction and gets the no-data dialog, as
                        // does any list without it.
                        if (result.size() > 0 && selfApp != null) {
                            adapter = new AppListAdapter(getActivity(), AppManagementFragment.this, result, selfApp);
                            usageList.setAdapter(adapter);

                            scrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.AlphabetIndicator(AppManagementFragment.this.getActivity()), true);
                        } else {
                            showNoDataDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        UiUtils.showTechnicalError(getActivity());
                    }
                }
        );
    }

    /**
     * Removes the first entry with the matching package name from the given list and returns it,
     * or returns null. The break right after the removal is required, since continuing the
     * for-each over the modified list would throw ConcurrentModificationException; later
     * duplicates stay in the list.
     */
    private MenuItem2 extractSelfApp(List<MenuItem2> apps) {
        MenuItem2 selfApp = null;

        for (MenuItem2 app : apps) {
            if ("com.knowhowprotector".equals(app.packageName)) {
                selfApp = app;
                apps.remove(app);
                break;
            }
        }
        return selfApp;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_modify:
                UiUtils.showFragment(getActivity(), new AppHideFragment());
                break;
            case R.id.action_help:
                showHelp();
                break;
            case R.id.action_show_allowed:
                showAllowedApps();
                break;
            case R.id.action_show_blocked:
                showBlockedApps();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showHelp() {

        // prefer the second row, fall back to the first
        View view = usageList.getChildAt(1);
        if (view == null) {
            view = usageList.getChildAt(0);
        }
        // no rows yet, nothing to point at
        if (view == null) {
            return;
        }

        View appSummary = ButterKnife.findById(view, R.id.usage_summary);
        View appSwitch = ButterKnife.findById(view, R.id.usage_allow_switch);
        View appRule = ButterKnife.findById(view, R.id.usage_edit_rule);

        // The tour runs switch, usage summary, then edit rule, all within the chosen row.
        showSequence(new ChainTourGuide[]{
                createShowcase(getString(R.string.help_appmgmt_switch), appSwitch),
                createShowcase(getString(R.string.help_appmgmt_usage), appSummary),
                createShowcase(getString(R.string.help_appmgmt_edit), appRule)
        });
    }

    /**
     * Shows only enabled entries. This needs a successful load, so that adapter and allApps are
     * set; until then it does nothing.
     */
    private void showAllowedApps() {
        if (adapter == null) {
            return;
        }
        filteredApps = new ArrayList<>();
        for (MenuItem2 app : allApps) {
            if (app.enabled) filteredApps.add(app);
        }
        adapter.updateApps(filteredApps);
    }

    /**
     * Counterpart of showAllowedApps that keeps entries whose enabled flag is false; each call
     * filters allApps afresh, so the two filters never stack.
     */
    private void showBlockedApps() {
        if (adapter == null) {
            return;
        }
        filteredApps = new ArrayList<>();
        for (MenuItem2 app : allApps) {
            if (!app.enabled) filteredApps.add(app);
        }
        adapter.updateApps(filteredApps);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_management;
    }

}
