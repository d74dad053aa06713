/*
 * Shows the unhidden apps as a selectable grid and moves them between this list and a partner list
 * through the AppListCallback pair. The list is fetched once, on the first onResume, and kept
 * across later resumes. selectedCount tracks how many entries carry the selected flag, and every
 * change calls refresh, which redraws the grid and rebuilds the toolbar actions. Hiding moves the
 * selected entries to the listener; entries that come back through removeApps are unselected,
 * appended and stored as shown.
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

import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppListCallback;
import com.lorritix.info.app.mobilesafe.util.AppViewHolder;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of the apps that are not hidden, with multi-select. The hide action hands the selected
 * apps to the listener, which passes them to the hidden list; apps that the hidden list gives
 * back come here through removeApps.
 */
public class AppShownListFragment extends BaseFragment implements AppListCallback {

    AppShownListAdapter adapter;

    GridView grid;

    /**
     * Kept in step with the selected flags: clicks add or subtract one, and clearSelection and
     * hideSelected reset it to 0.
     */
    private int selectedCount;

    /**
     * Stays null until the first load in onResume succeeds; the adapter is attached only then.
     */
    private List<MenuItem2> apps = null;

    /**
     * Set by the partner list through setListener; while it is null, hidden apps still leave this
     * list but go nowhere.
     */
    private AppListCallback listener;

    @Override
    public void onViewReady() {
        grid = (GridView) contentView.findViewById(R.id.app_list);
        adapter = new AppShownListAdapter(getContext(), R.layout.app_list_row);
        hideAdView();
    }

    private void refresh() {
        // Invalidating the menu makes onPrepareOptionsMenu run again with the new count.
        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // For example, three selected apps show the count in the title and both actions; with none
        // selected, the config title shows and the actions are hidden.
        if (selectedCount > 0) {
            setToolbarTitle(getString(R.string.label_items_selected, selectedCount));
            menu.findItem(R.id.menu_shown_hide).setVisible(true);
            menu.findItem(R.id.menu_hidden_reset).setVisible(true);
        } else {
            // A count at or below zero is set back to 0.
            selectedCount = 0;
            setToolbarTitle(getString(R.string.config_title));
            menu.findItem(R.id.menu_shown_hide).setVisible(false);
            menu.findItem(R.id.menu_hidden_reset).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hidden_reset:
                clearSelection();
                return true;
            case R.id.menu_shown_hide:
                hideSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void clearSelection() {
        for (MenuItem2 app : apps) {
            app.selected = false;
        }
        selectedCount = 0;
        refresh();
    }

    void hideSelected() {
        List<MenuItem2> hiddenApps = new ArrayList<>();
        // Collected first and then removed in one call, since removing from the list while
        // iterating it would break the iteration.
        for (MenuItem2 app : apps) {
            if (app.selected) {
                hiddenApps.add(app);
            }
        }
        apps.removeAll(hiddenApps);
        // The partner receives the same objects, still marked selected.
        if (listener != null) listener.addApps(hiddenApps);
        selectedCount = 0;
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, replacing the previous listener.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // toggleSelected returns the new state: true means the app has just become
                // selected.
                if (apps.get(position).toggleSelected()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                refresh();
            }
        });

        // Only the first resume loads; later ones reattach the adapter to the kept list, which
        // includes any moves made in between.
        if (apps == null) {
            subscribe(
                    AccountSession.withActivity(AccountSession.getApps(false), getActivity()),
                    new ResultCallback<List<MenuItem2>>() {
                        @Override
                        public void onSuccess(List<MenuItem2> result) {
                            // The app's own entry carries the global rules, so it is not offered
                            // for hiding.
                            Iterator<MenuItem2> iterator = result.iterator();
                            while (iterator.hasNext()) {
                                if ("com.knowhowprotector".equals(iterator.next().packageName)) {
                                    iterator.remove();
                                }
                            }
                            apps = result;
                            // Attaching only now keeps the adapter's count and item reads from
                            // meeting a null list.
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

    @Override
    public void addApps(List<MenuItem2> addedApps) {
        // nothing to do: additions go to the hidden list
    }

    /**
     * Apps leaving the hidden list come back unselected and are stored as shown again.
     */
    @Override
    public void removeApps(List<MenuItem2> shownApps) {
        for (MenuItem2 app : shownApps) {
            app.selected = false;
        }
        // Before the first load the list is null; returning apps are then not added here, but they
        // are still stored.
        if (apps != null) apps.addAll(shownApps);
        refresh();
        // Their hidden flag becomes false; the default-allowed preference matters only for apps
        // with no stored rule.
        AppStateStore.storeApps(shownApps, false, getPrefManager().isDefaultAppAllowed());
    }

    @Override
    public void setListener(AppListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_hidden_list;
    }

    private class AppShownListAdapter extends ArrayAdapter {

        /**
         * Read once per adapter from the application object.
         */
        final PackageManager packageManager = MobileSafeApp.getInstance().getPackageManager();

        public AppShownListAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Both overrides read the fragment's apps list, not the ArrayAdapter's own storage, which
         * stays empty.
         */
        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A new cell is inflated and bound once; a recycled one reuses its holder and only
            // updates the position.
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

            final MenuItem2 app = apps.get(position);
            holder.nameView.setText(app.label);
            // A package that is no longer installed makes the icon lookup throw, and the default
            // icon is shown instead.
            try {
                holder.icon.setImageDrawable(packageManager.getApplicationIcon(app.packageName));
            } catch (Exception e) {
                holder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_default));
            }
            // The background reflects selection, so the refresh after a toggle recolours the cell.
            holder.rootView.setBackground(app.selected ?
                    getResources().getDrawable(R.drawable.multi_selected) :
                    getResources().getDrawable(android.R.color.white));

            return convertView;
        }
    }
}
