/*
 * Shows and edits one package's list of rules and its allow/block default, with a separate title
 * when the package extra equals "com.knowhowprotector". onViewReady reads the package name and
 * allowed flag from the arguments, fills a RuleAdapter from UsageDatabase and turns on
 * multi-choice selection on the list. Adding or editing opens an AppConfigBottomSheetFragment with
 * this fragment as its RuleListener, and the callbacks change the adapter and the database
 * together so the two stay in step. Switching between allowed and blocked wipes every rule for the
 * package in both places and writes the new flag back into the arguments.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorritix.info.app.mobilesafe.billing.InstalledApps;
import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.fragment.bottomsheet.AppConfigBottomSheetFragment;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.lorritix.info.app.mobilesafe.util.UiUtils;
import com.knowhowprotector.R;

import tourguide.tourguide.ChainTourGuide;

import java.util.List;

public class AppConfigFragment extends BaseFragment implements AppConfigBottomSheetFragment.RuleListener {
	/**
	 * Filled by AppConfigFragment_ViewBinding before onViewReady runs.
	 */
	@BindView(R.id.rule_list) ListView ruleList;
	@BindView(R.id.allow_button) TextView allowButton;
	@BindView(R.id.block_button) TextView blockButton;
	@BindView(R.id.add_rule) FloatingActionButton addRule;
	/**
	 * Set in onViewReady; a null or empty value sends the user to the splash screen before any
	 * list setup happens.
	 */
	private String packageName;
	/**
	 * Holds the rules shown for packageName; each add or remove here is paired with the matching
	 * UsageDatabase call.
	 */
	ArrayAdapter<Rule> ruleAdapter;
	/**
	 * Current default for the package, mirrored into the ISALLOWEDFLAG argument and handed to each
	 * bottom sheet that is opened.
	 */
	boolean allowed;
	/**
	 * True while the contextual action mode is active: set by any check change and cleared in
	 * onDestroyActionMode. getView uses it to grey checked rows and to skip attaching edit and
	 * delete listeners.
	 */
	boolean selectionMode;

	@OnClick(R.id.add_rule) public void onAddRuleClicked() {
		Bundle args = new Bundle();
		// The package goes under the "com.knowhowprotector" key, the same key the edit path in
		// RuleAdapter uses.
		args.putString("com.knowhowprotector", packageName);
		args.putBoolean("ISALLOWEDFLAG", allowed);
	    AppConfigBottomSheetFragment fragment = new AppConfigBottomSheetFragment().setListener(this);
		fragment.setArguments(args);
		UiUtils.showBottomSheet(this, fragment);
	}

	@OnClick(R.id.allow_button) public void handleAllowClick() {
		// Switching clears every existing rule, so a non-empty list asks for confirmation first;
		// with 3 rules a dialog appears and only its positive action switches, while an empty list
		// switches at once.
		if (ruleAdapter.getCount() > 0) {
			UiUtils.showDialog(getActivity(), getString(R.string.remove_block_rule_title),
          getString(R.string.remove_block_rule_text), (dialog, which) -> {
            switchToAllowed();
          });
		}
		else {
          switchToAllowed();
		}
	}

	private AbsListView.MultiChoiceModeListener multiChoiceListener = new AbsListView.MultiChoiceModeListener() {
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Any check change enters selection mode and redraws the list so checked rows take the
			// grey background.
			selectionMode = true;
			ruleAdapter.notifyDataSetChanged();
			ruleList.invalidate();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_rule_multiselect, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.menu_delete) {
				// SparseBooleanArray keys are sorted ascending, so walking i downwards removes the
				// highest positions first; with rows 1 and 3 checked, row 3 goes before row 1, and
				// removing row 1 first would shift the old row 4 into position 3.
				SparseBooleanArray checkedItems = ruleList.getCheckedItemPositions();
				for (int i = checkedItems.size()-1; i >= 0; i--) {
					// Entries can hold false for rows that were checked and then unchecked, so
					// only true values are deleted.
					if (checkedItems.valueAt(i)) {
						Rule rule = ruleAdapter.getItem(checkedItems.keyAt(i));
						UsageDatabase.getHelper().deleteRule(rule);
						ruleAdapter.remove(rule);
					}
				}
			}
			// Finishing the mode triggers onDestroyActionMode, which clears the checks and
			// selectionMode.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Unselect all the checked items
			if(ruleList.getCheckedItemPositions() != null) {
				for (int i = 0; i < ruleList.getCheckedItemPositions().size(); i++) {
					ruleList.setItemChecked(ruleList.getCheckedItemPositions().keyAt(i), false);
				}
			}

			// Cleared after the unchecks above, which report check changes, and before the redraw,
			// so every row is repainted white.
			selectionMode = false;
			ruleAdapter.notifyDataSetChanged();
			ruleList.invalidate();
		}
	};

	/**
	 * The active choice gets its own colour (access or block) and the other button gets the light
	 * text colour.
	 */
	private void updateButtonColors(boolean allowed) {
		if(allowed) {
			allowButton.setBackgroundColor(getResources().getColor(R.color.access_color));
			blockButton.setBackgroundColor(getResources().getColor(R.color.text_color_light));
		}
		else {
			blockButton.setBackgroundColor(getResources().getColor(R.color.block_color));
			allowButton.setBackgroundColor(getResources().getColor(R.color.text_color_light));
		}
	}
	/**
	 * Rules are cleared in the database and the list before the flag changes, so no rule of the
	 * old kind survives the switch. Writing the flag into the arguments lets onViewReady read it
	 * back through AppUtils.getAllowedFlag when the view is built again.
	 */
	private void switchToAllowed() {
		UsageDatabase.getHelper().clearRules(packageName);
		ruleAdapter.clear();
		allowed = true;
		getArguments().putBoolean("ISALLOWEDFLAG", allowed);
		updateButtonColors(allowed);
		UsageDatabase.getHelper().setAllowed(packageName, true);
	}
	@OnClick(R.id.block_button) public void handleBlockClick() {
		// Block counterpart of handleAllowClick: confirms only when there are rules to discard.
		if (ruleAdapter.getCount() > 0) {
			UiUtils.showDialog(getActivity(), getString(R.string.remove_allow_rule_title),
					getString(R.string.remove_allow_rule_text), (dialog, which) -> {
						switchToBlocked();
					});
		}
		else {
			switchToBlocked();
		}
	}

	/**
	 * Block counterpart of switchToAllowed. It stores false as the default.
	 */
	private void switchToBlocked() {
		UsageDatabase.getHelper().clearRules(packageName);
		ruleAdapter.clear();
		allowed = false;
		getArguments().putBoolean("ISALLOWEDFLAG", allowed);
		updateButtonColors(allowed);
		UsageDatabase.getHelper().setAllowed(packageName, false);
	}

	/**
	 * The old rule is removed first, so the compatibility and duplicate checks do not match the
	 * version being replaced. If the new rule conflicts, the old one is put back into both the
	 * list and the database.
	 */
	@Override public void onRuleSaved(Rule rule, Rule oldRule) {
		if (oldRule != null) {
			ruleAdapter.remove(oldRule);
			UsageDatabase.getHelper().deleteRule(oldRule);
		}
		// isCompatible is checked through the database helper, which is why the delete above must
		// run before it.
		if(!UsageDatabase.getHelper().isCompatible(rule)) {
			UiUtils.showDialog(getActivity(), getString(R.string.conflict_allow_rule_title),
					getString(R.string.conflict_rule_text), null);
			if (oldRule != null) {
				ruleAdapter.add(oldRule);
				UsageDatabase.getHelper().addRule(oldRule);
			}
		}
		//Need to check for the duplicate rules
		else if(UsageDatabase.getHelper().hasDuplicate(rule)) {
			UiUtils.showDialog(getActivity(),
					getString(R.string.duplicate_allow_rule_title),
					getString(R.string.duplicate_rule_text),null);
		} else {
			// ArrayAdapter.add appends, so an edited rule moves to the end of the list.
			ruleAdapter.add(rule);
			updateButtonColors(allowed);
			UsageDatabase.getHelper().addRule(rule);
		}
	}

	/**
	 * Same replace-then-check order as onRuleSaved, but only the duplicate check is run; there is
	 * no compatibility check.
	 */
	@Override public void onRuleUpdated(Rule rule, Rule oldRule) {
			if (oldRule != null) {
				ruleAdapter.remove(oldRule);
				UsageDatabase.getHelper().deleteRule(oldRule);
			}
			if(UsageDatabase.getHelper().hasDuplicate(rule)) {
				UiUtils.showDialog(getActivity(),
						getString(R.string.duplicate_block_rule_title),
						getString(R.string.duplicate_block_rule_text),null);
			} else {
				ruleAdapter.add(rule);
				updateButtonColors(allowed);
				UsageDatabase.getHelper().addRule(rule);
			}
	}


	@Override protected int getLayoutId() {
		return R.layout.fragment_app_config;
	}

	@Override protected void onViewReady() {
		setHasOptionsMenu(true);
		packageName = AppUtils.getKnowHowExtra(getArguments());
		// Nothing else is set up on this path; ruleAdapter stays null.
		if (packageName == null || packageName.length() == 0) {
			AppUtils.openSplashScreen(getActivity());
			return;
		}
		String appLabel = InstalledApps.getAppLabelForPackage(packageName);
		setToolbarTitle(getString(R.string.rules_hypen_title,
        "com.knowhowprotector".equals(packageName) ?
        		getString(R.string.global_rules_title) : appLabel));
		// CHOICE_MODE_MULTIPLE_MODAL starts the action mode handled by multiChoiceListener when an
		// item is checked, typically by a long press.
		ruleAdapter = new RuleAdapter(getContext(), R.layout.item_rule);
		ruleList.setAdapter(ruleAdapter);
        ruleList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        ruleList.setMultiChoiceModeListener(multiChoiceListener);

		// Button colours are set from the stored flag before the rules load.
		allowed = AppUtils.getAllowedFlag(getArguments());
		updateButtonColors(allowed);

        // addAll notifies the list, so the loaded rules show without a further call.
        List<Rule> rules = UsageDatabase.getEntries(packageName);
        ruleAdapter.addAll(rules);
	}

	private class RuleAdapter extends ArrayAdapter<Rule> {
		public RuleAdapter(Context context, int resource) {
			super(context, resource);
		}

		/**
		 * View-holder pattern: views are looked up only when a row is inflated, and holder.rule is
		 * reset on every bind so the row's listeners act on the rule now at this position.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			Rule rule = getItem(position);
			RuleViewHolder holder;
			if (convertView == null) {
				convertView =
						LayoutInflater.from(getContext()).inflate(R.layout.item_rule, parent, false);
				holder = new RuleViewHolder();
				holder.typeText = ButterKnife.findById(convertView, R.id.rule_type);
				holder.valueText = ButterKnife.findById(convertView, R.id.rule_val);
				holder.editButton = ButterKnife.findById(convertView, R.id.rule_edit);
				holder.deleteButton = ButterKnife.findById(convertView, R.id.rule_delete);
				holder.rule = rule;
				convertView.setTag(holder);
			}
			else {
				holder = (RuleViewHolder) convertView.getTag();
				holder.rule = rule;
			}
			// BETWEEN shows inputA and inputB through the from_to_str format; USAGE joins inputA,
			// inputB, the per string and inputC with single spaces; ALERT shows the rule's
			// toString.
			if (rule.type == Rule.RuleType.BETWEEN) {
				holder.typeText.setText(getString(rule.getReadableResId()));
				holder.valueText.setText(getString(R.string.from_to_str, rule.inputA, rule.inputB));
			}
			else if (rule.type == Rule.RuleType.USAGE) {
				holder.typeText.setText(getString(rule.getReadableResId()));
				holder.valueText.setText(
						String.format("%s %s %s %s", rule.inputA, rule.inputB,
								getString(R.string.string_per), rule.inputC));
			}
			else if (rule.type == Rule.RuleType.ALERT) {
				holder.typeText.setText(getString(rule.getReadableResId()));
				holder.valueText.setText(rule.toString());
			}

			SparseBooleanArray checkedPositions = ruleList.getCheckedItemPositions();
			// A row is greyed only in selection mode and only if its position is currently marked
			// true.
			if(selectionMode && isPositionChecked(checkedPositions, position)) {
				convertView.setBackgroundColor(
						getResources().getColor(R.color.gray_very_light));
			} else {
				convertView.setBackgroundColor(
						getResources().getColor(R.color.White));
			}

			// Edit and delete handlers are set only outside selection mode. They act on the holder's
			// rule, which follows the row when it is recycled.
			if(!selectionMode) {
				holder.editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString("com.knowhowprotector", packageName);
						args.putBoolean("ISALLOWEDFLAG", allowed);
						args.putSerializable("RULE", holder.rule);
						AppConfigBottomSheetFragment fragment = new AppConfigBottomSheetFragment()
								.setListener(AppConfigFragment.this);
						fragment.setArguments(args);
						UiUtils.showBottomSheet(AppConfigFragment.this, fragment);
					}
				});
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The database row is removed first, then the list entry, for the rule
						// bound to this row when it was clicked.
						UsageDatabase.getHelper().deleteRule(holder.rule);
						ruleAdapter.remove(holder.rule);
						ruleAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}

	// Method to check if position is checked based on checkedItemPositions
	boolean isPositionChecked(SparseBooleanArray checkedItemPositions, int position) {
        if (checkedItemPositions != null) {
			for(int i=0;i<checkedItemPositions.size();i++) {
				int key = checkedItemPositions.keyAt(i);
				boolean value = checkedItemPositions.valueAt(i);
				if(key == position) {
					return value;
				}
			}
		}
	    return false;
    }

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds the help action that onOptionsItemSelected turns into showHelp.
	 */
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_app_help, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			showHelp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showHelp() {
		// getChildAt(0) is the first visible row, which can be null when the list has no children
		// laid out.
		View ruleListFirst = ruleList.getChildAt(0);
		ChainTourGuide allowBlock = createShowcase(
				getString(R.string.help_config_allow_button), allowButton);
		ChainTourGuide blockBlock = createShowcase(
				getString(R.string.help_config_block_button), blockButton);
		ChainTourGuide addBlock = createTopShowcase(
				getString(R.string.help_config_add_rule), addRule);
		// The tour always covers allow, block and add, and adds a rule step only when a rule row
		// exists to point at.
		if (ruleListFirst == null) {
			// buttons only
			showSequence(allowBlock, blockBlock, addBlock);
		}
		else {
			ChainTourGuide rulesBlock = createShowcase(
					getString(R.string.help_config_rule_item), ruleListFirst);
			showSequence(allowBlock, blockBlock, addBlock, rulesBlock);
		}
	}

	/**
	 * Caches one row's views and the rule it currently shows, so the click listeners can read it.
	 */
	private class RuleViewHolder {
		TextView typeText, valueText;
		ImageButton editButton;
		ImageButton deleteButton;
		Rule rule;
	}
}
