/*
 * Shows total usage per app as a grid, fetched from AccountSession.getAppUsageTotals as weighted
 * tags whose label is a package name. Each onResume builds a fresh adapter and fetches again. On
 * success the list and installed-app labels are stored, the adapter and click listener are
 * attached and the menu is refreshed. The inner adapter reads the fragment's items list directly,
 * so sorting just reverses that list in place and redraws. Tapping a cell opens a usage stepper
 * for that package.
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
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.AppUsageBottomSheetFragment;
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

public class AppUsageGridFragment extends BaseFragment {

	@BindView(R.id.app_list)
	GridView grid;

	AppUsageGridAdapter adapter;

	/**
	 * Read by the adapter's count and item lookups; null until the first fetch succeeds.
	 */
	List<WeightedTag> items;

	/**
	 * Installed-app labels keyed by package name; a package missing here is shown with the
	 * uninstalled label.
	 */
	HashMap<String, String> packageLabels;

	AppUsageBottomSheetFragment bottomSheet;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((BaseActivity) getActivity()).dismissTourGuide();
			// The tag's label is a package name, forwarded under the same key the per-day list
			// uses for its stepper.
			WeightedTag tag = adapter.getStat(position);
			if (tag != null) {
				UsageStepperFragment fragment = new UsageStepperFragment();
				Bundle bundle = new Bundle();
				bundle.putString("com.knowhowprotector", tag.label);
				fragment.setArguments(bundle);
				UiUtils.showFragment(getActivity(), fragment);
			}
		}
	};

	@Override
	public void onViewReady() {
		setToolbarTitle(getString(R.string.app_usage_title));
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Help visibility follows the loaded data here, not the laid-out views.
		if (items == null || items.size() < 1) {
			// no data: hide
			menu.findItem(R.id.action_help).setVisible(false);
		} else {
			menu.findItem(R.id.action_help).setVisible(true);
		}
		// The list switch from this menu is always hidden.
		MenuItem item = menu.findItem(R.id.menu_app_usage_list);
		item.setVisible(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_usage_grid_app, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void showBottomSheet() {
		bottomSheet = new AppUsageBottomSheetFragment();
		bottomSheet.setDataSource(this);
		UiUtils.showBottomSheet(this, bottomSheet);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_help:
				showHelp();
				return true;
			case R.id.menu_app_usage_sort:
				reloadItems(item);
				return true;
			case R.id.menu_app_usage_chart:
				showBottomSheet();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showHelp() {
		showTutorial(getString(R.string.help_grid_app_item),
					 grid.getChildAt(0));
	}

	private void reloadItems(MenuItem item) {
		// A menu item with data already loaded means a sort toggle: the list is reversed in place,
		// so totals ordered A, B, C become C, B, A, and the grid is redrawn. A null item, as from
		// onResume, or no data yet leads to a fresh fetch instead.
		if (item != null && items != null) {
			UiUtils.showProgress(getActivity());
			Collections.reverse(items);
			// Makes the grid re-read its count and items from the reversed list.
			adapter.notifyDataSetInvalidated();
			UiUtils.hideProgress();
		} else {
			subscribe(applySchedulers(
					  AccountSession.getAppUsageTotals()),
					  new ResultCallback<List<WeightedTag>>() {
				@Override
				public void onSuccess(List<WeightedTag> data) {
					items = data;
					packageLabels = InstalledApps.getInstalledAppLabels();
					// The adapter is attached only here, after items is set, because getCount
					// dereferences items.
					grid.setAdapter(adapter);
					grid.setOnItemClickListener(itemClickListener);
					// Rebuilds the menu so onPrepareOptionsMenu can show help now that items is
					// set.
					getActivity().invalidateOptionsMenu();
				}

				@Override
				public void onError(Throwable throwable) {
					showNoDataDialog();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter on each resume; reloadItems(null) always takes the fetch branch.
		adapter = new AppUsageGridAdapter(getContext(), R.layout.app_list_row);
		reloadItems(null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_usage_grid;
	}

	/**
	 * An ArrayAdapter whose own storage stays empty; the count and items come from the outer list.
	 */
	private class AppUsageGridAdapter extends ArrayAdapter<WeightedTag> {

		final PackageManager packageManager = MobileSafeApp.getInstance().getPackageManager();

		public AppUsageGridAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public WeightedTag getItem(int position) {
			return getStat(position);
		}

		public WeightedTag getStat(int position) {
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			AppViewHolder holder;
			// Inflates the cell and caches its child views in a holder on first use; recycled
			// views reuse the holder and only update the position.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_usage_item, parent, false);
				holder = new AppViewHolder();
				holder.view = view;
				holder.iconView = ButterKnife.findById(view, R.id.imageView);
				holder.appNameView = ButterKnife.findById(view, R.id.appName);
				holder.usageView = ButterKnife.findById(view, R.id.usage);
				holder.position = position;
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AppViewHolder) convertView.getTag();
				holder.position = position;
			}
			WeightedTag item = getItem(position);
			// getApplicationIcon throws when the package is not installed, and the default icon is
			// shown instead.
			try {
				holder.iconView.setImageDrawable(packageManager.getApplicationIcon(item.label));
			} catch (Exception e) {
				holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_default));
			}
			String label = packageLabels.get(item.label);
			if (label == null) {
				label = getString(R.string.label_uninstalled);
			}
			holder.appNameView.setText(label);
			// The weight is truncated to long before it is formatted as a duration.
			holder.usageView.setText(AppUtils.formatDuration((long) item.weight));
			// Row color
			view.setBackgroundColor(getResources().getColor(R.color.White));
			return view;
		}
	}
}
