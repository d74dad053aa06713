/*
 * Shows the entries loaded by AccountSession.getApps(true) as a tappable grid in which the user
 * marks several entries and then either clears the marks or moves the marked ones out. The
 * fragment's apps list is the only data store: the private adapter reads it directly for count,
 * items and highlight, so every change is followed by refresh(). selectedCount tracks how many
 * entries are marked and, through onPrepareOptionsMenu, sets the toolbar title and whether the
 * show and reset actions are visible. Marked entries leave through showSelected to the listener's
 * removeApps, while entries arriving through addApps start unmarked and are passed to
 * AppStateStore.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppListCallback;
import com.lorritix.info.app.mobilesafe.util.AppViewHolder;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.List;

public class AppHiddenListFragment extends BaseFragment implements AppListCallback {

    /**
     * Created in onViewReady but attached to the grid only in onResume, once apps is set.
     */
    AppHiddenListAdapter adapter;

    @BindView(R.id.app_list)
    GridView grid;

    /**
     * Number of marked entries; grid taps raise and lower it, and clearSelection and showSelected
     * set it back to 0 because they clear or drop every mark.
     */
    private int selectedCount;

    /**
     * Stays null until the first load in onResume() succeeds. The adapter's getCount reads this list, so
     * the adapter is attached to the grid only after the list is set.
     */
    private List<MenuItem2> apps = null;

    private AppListCallback listener;

    @Override
    public void onViewReady() {
        adapter = new AppHiddenListAdapter(getContext(), R.layout.app_list_row);
        hideAdView();
    }

    /**
     * Invalidating the options menu makes onPrepareOptionsMenu run again, so title and action
     * visibility follow selectedCount; notifyDataSetChanged then redraws every cell, including its
     * highlight, from apps.
     */
    private void refresh() {
        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // With marks, the title carries the count, e.g. three marked entries put 3 into
        // label_items_selected, and both actions appear.
        if(selectedCount > 0) {
            setToolbarTitle(getString(R.string.label_items_selected, selectedCount));

            menu.findItem(R.id.menu_hidden_show).setVisible(true);
            menu.findItem(R.id.menu_hidden_reset).setVisible(true);
        } else {
            // Any value at or below zero lands here and is pinned to 0, so the title only shows a
            // count when it is positive.
            selectedCount = 0;
            setToolbarTitle(getString(R.string.config_title));
            menu.findItem(R.id.menu_hidden_show).setVisible(false);
            menu.findItem(R.id.menu_hidden_reset).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hidden_reset:
                clearSelection();
                return true;
            case R.id.menu_hidden_show:
                showSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks apps, so it needs the first load to have set the list; the reset action is only
     * visible while selectedCount is positive.
     */
    void clearSelection() {
        for(MenuItem2 app : apps) {
            app.selected = false;
        }
        selectedCount = 0;
        refresh();
    }

    /**
     * Marked entries are gathered first and removed after the loop, because removing inside the
     * for-each would make its iterator throw ConcurrentModificationException. Example: apps [a, b,
     * c] with b and c marked leaves [a] here and passes [b, c] to the listener.
     */
    void showSelected() {
        List<MenuItem2> removedApps = new ArrayList<>();
        for(MenuItem2 app : apps) {
            if (app.selected) {
                removedApps.add(app);
            }
        }
        apps.removeAll(removedApps);
        if (listener != null) listener.removeApps(removedApps);
        selectedCount = 0;
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume; taps can only reach it once the adapter is attached, which
        // happens after apps is set. A true result from toggleSelected counts as a new mark, a
        // false one as a removed mark.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (apps.get(position).toggleSelected()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refresh();
            }
        });

        // Only the first resume loads; later resumes reattach the adapter to the list already
        // held, keeping marks and added entries. After a failed load apps stays null, so the next
        // resume tries again.
        if (apps == null) {
            subscribe(
                    AccountSession.withActivity(AccountSession.getApps(true), getActivity()),
                    new ResultCallback<List<MenuItem2>>() {
                        @Override
                        public void onSuccess(List<MenuItem2> result) {
                            apps = result;
                            grid.setAdapter(adapter);
                        }

                        @Override
                        public void onError(Throwable error) {
                            UiUtils.showTechnicalError(getActivity());
                        }
                    }
            );
        } else {
            grid.setAdapter(adapter);
        }
    }

    /**
     * Added entries arrive unselected, so selectedCount still matches the list after they join it.
     * Before the first load has set the list they are only stored.
     */
    @Override
    public void addApps(List<MenuItem2> addedApps) {
        for (MenuItem2 app : addedApps) {
            app.selected = false;
        }
        if (apps != null) apps.addAll(addedApps);
        refresh();
        AppStateStore.storeApps(addedApps, true, true);
    }

    /**
     * Ignored; entries leave this list only through showSelected.
     */
    @Override
    public void removeApps(List<MenuItem2> removedApps) {
        // nothing to do
    }

    @Override
    public void setListener(AppListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_hidden_list;
    }

    /**
     * Leaves ArrayAdapter's own storage empty and overrides getCount and getItem to read the outer
     * apps list, so it must not be attached while apps is null.
     */
    private class AppHiddenListAdapter extends ArrayAdapter {

        final PackageManager packageManager = MobileSafeApp.getInstance().getPackageManager();

        @Override
        public Object getItem(int position) {
            return getApp(position);
        }

        public AppHiddenListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        public MenuItem2 getApp(int position) {
            return apps.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // The holder kept in the view's tag spares repeated findById lookups on recycled
            // cells; position is rewritten on reuse because a recycled cell may now show another
            // entry.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_item, parent, false);
                holder = new AppViewHolder();
                holder.rootView = convertView;
                holder.icon = ButterKnife.findById(convertView, R.id.imageView);
                holder.nameView = ButterKnife.findById(convertView, R.id.appName);
                holder.position = position;

                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder) convertView.getTag();
                holder.position = position;
            }

            final MenuItem2 app = getApp(position);
            holder.nameView.setText(app.label);
            // getApplicationIcon throws PackageManager.NameNotFoundException for a package that is
            // not installed; the catch then shows the default icon instead of failing the row.
            try {
                holder.icon.setImageDrawable(packageManager.getApplicationIcon(app.packageName));
            } catch (Exception e) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_default));
            }
            // The background is set in both cases, so a recycled cell that showed a marked entry
            // loses the highlight when reused for an unmarked one.
            holder.rootView.setBackground(app.selected ?
                    getResources().getDrawable(R.drawable.multi_selected) :
                    getResources().getDrawable(android.R.color.white));

            return convertView;
        }
    }
}
