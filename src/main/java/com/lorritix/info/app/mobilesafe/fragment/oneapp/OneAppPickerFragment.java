/*
 * Lists the installed apps in a grid so the user can pick one. The list is loaded once in
 * onResume() through AccountSession.installedApps and cached in apps; AppAdapter reads that field
 * directly for its count and rows. A tap stores the package in AppPreferences, keeps it in
 * selectedApp and closes the screen with the back action, after which onDestroy() reports the
 * choice. setListener() must be called before the fragment is shown, because onViewReady() builds
 * the adapter only when a listener is set.
 */
package com.lorritix.info.app.mobilesafe.fragment.oneapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorritix.info.app.mobilesafe.MobileSafeApp;
import com.lorritix.info.app.mobilesafe.activity.BaseActivity;
import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.util.AccountSession;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.AppViewHolder;
import com.lorritix.info.app.mobilesafe.util.ResultCallback;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.lorritix.info.app.mobilesafe.model.AppItem;
import com.knowhowprotector.R;

import java.util.List;

/**
 * Grid of installed apps. The tapped app is handed to the listener from the onDestroy() override.
 */
public class OneAppPickerFragment extends BaseFragment {

    @BindView(R.id.app_list)
    GridView        grid;
    @BindView(R.id.picker_label)
    TextView        label;
    AppAdapter      adapter;
    /**
     * Null until the first load succeeds. It is kept across resumes, so later resumes reattach the
     * adapter without loading again.
     */
    List<AppItem>        apps;
    OnAppSelectedListener listener;
    /**
     * Stays null unless a grid item is tapped; onDestroy() passes it on unchanged, so null reaches
     * the listener as "no choice".
     */
    AppItem selectedApp;

    @Override

    protected int getLayoutId() {
        return R.layout.fragment_one_app_picker;
    }

    @Override
    public void onViewReady() {
        setToolbarTitle(getString(R.string.one_app_picker_title));
        if (listener == null)
            AppUtils.getAllowedFlag(getArguments());
        else {
            adapter = new AppAdapter(getContext(), R.layout.app_list_row);
            label.setText(getString(R.string.one_app_picker_desc));
        }
    }

    /**
     * Returns this so the caller can create, configure and show the picker in one expression.
     */
    public OneAppPickerFragment setListener(OnAppSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Help is offered only once at least one app is loaded, because the tutorial anchors on
        // the first grid child.
        if (apps != null && apps.size() >= 1)
            menu.findItem(R.id.action_help).setVisible(true);
        else
            menu.findItem(R.id.action_help).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_app_help, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            showHelp();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
        // getChildAt(0) is the first visible cell, which is not app 0 once the grid has been
        // scrolled.
        showTutorial(getString(R.string.help_oneapp_picker), grid.getChildAt(0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hand the chosen app (or null if none was picked) back to the caller
        if (listener != null)
            listener.onAppSelected(selectedApp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listener is set again on each resume. It indexes apps by the clicked position,
        // which matches because the adapter serves apps in the same order.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).dismissTourGuide();
                selectedApp = apps.get(position);
                AppPreferences.getInstance(getContext()).setOneAppMode(selectedApp.packageName);
                // Going back closes the picker, and its onDestroy() then delivers selectedApp to
                // the listener.
                getActivity().onBackPressed();
            }
        });
        // A cached list skips the reload. Otherwise the list is fetched and bound to the activity,
        // and the adapter is attached only after apps is set, since getCount() reads apps.size().
        if (apps != null) {
            grid.setAdapter(adapter);
        } else
            subscribe(AccountSession.bind(AccountSession.installedApps(false), getActivity()), new ResultCallback<List<AppItem>>() {

                @Override
                public void onSuccess(List<AppItem> allApps) {
                    apps = allApps;
                    grid.setAdapter(adapter);
                }

                @Override
                public void onError(Throwable throwable) {
                    UiUtils.showTechnicalError(getActivity());
                }
            });
    }

    public interface OnAppSelectedListener {

        void onAppSelected(AppItem selectedApp);
    }

    /**
     * Adapter over the fragment's apps field rather than its own backing list. getCount(),
     * getItem() and getView() all read apps, so the superclass list stays empty.
     */
    private class AppAdapter extends ArrayAdapter {

        final PackageManager packageManager = MobileSafeApp.getInstance().getPackageManager();

        public AppAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        public AppItem getAppAt(int position) {
            return apps.get(position);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            AppViewHolder viewHolder;

            // Rows are recycled. A new row gets an AppViewHolder stored as its tag, while a reused
            // row gets its holder back with only the position updated.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_item, parent, false);
                viewHolder = new AppViewHolder();
                viewHolder.root = row;
                viewHolder.icon = ButterKnife.findById(row, R.id.imageView);
                viewHolder.label = ButterKnife.findById(row, R.id.appName);
                viewHolder.position = position;
                row.setTag(viewHolder);
            } else {
                viewHolder = (AppViewHolder) row.getTag();
                viewHolder.position = position;
            }

            AppItem app = getAppAt(position);
            // The icon is looked up from PackageManager by package name on every bind. Any
            // failure, such as a package removed after the list was built, falls back to
            // ic_default.
            try {
                viewHolder.icon.setImageDrawable(packageManager.getApplicationIcon(app.packageName));
            } catch (Exception e) {
                viewHolder.icon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_default));
            }
            viewHolder.label.setText(app.label);
            // Rows whose app is flagged selected get the multi_selected background; all others are
            // plain white.
            viewHolder.root.setBackground(app.selected ? getResources().getDrawable(R.drawable.multi_selected) : getResources().getDrawable(android.R.color.white));
            return row;
        }

        @Override
        public Object getItem(int position) {
            return getAppAt(position);
        }
    }
}
