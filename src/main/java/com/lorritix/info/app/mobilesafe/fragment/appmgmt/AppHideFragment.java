/*
 * Hosts two child list fragments in a ViewFlipper, page 0 for shown_list_fragment and page 1 for
 * hidden_list_fragment, and switches between them from a bottom navigation bar with slide
 * animations and a matching info text. One options menu is inflated here; whenever it is prepared
 * or an item is picked, the work goes to the child on the visible page. It sets itself as listener
 * of both children and relays addApps to the hidden_list_fragment child and removeApps to the
 * shown_list_fragment child, so entries one list gives up reach the other.
 */
package com.lorritix.info.app.mobilesafe.fragment.appmgmt;

import android.support.design.widget.BottomNavigationView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.fragment.BaseFragment;
import com.lorritix.info.app.mobilesafe.model2.MenuItem2;
import com.lorritix.info.app.mobilesafe.util.AppListCallback;
import com.knowhowprotector.R;

import java.util.List;

public class AppHideFragment extends BaseFragment implements AppListCallback {

    /**
     * Child positions in the flipper; the flipper starts on child 0, which matches the available
     * info text set in onViewReady.
     */
    private final int hiddenIndex = 1;
    private final int shownIndex = 0;

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;

    @BindView(R.id.frag_flipper)
    ViewFlipper flipper;

    @BindView(R.id.info_text)
    TextView infoText;

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_app_hide_hidden:
                    // Tapping the tab of the page already showing returns false and changes
                    // nothing; a real switch returns true so the tab is marked selected.
                    if (flipper.getDisplayedChild() == hiddenIndex) return false;
                    // Moving to page 1 slides in from the right and out to the left; the other
                    // branch mirrors this.
                    flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left));
                    flipper.setDisplayedChild(hiddenIndex);
                    infoText.setText(R.string.config_not_available_info);
                    break;
                case R.id.menu_app_hide_shown:
                    if (flipper.getDisplayedChild() == shownIndex) return false;
                    flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right));
                    flipper.setDisplayedChild(shownIndex);
                    infoText.setText(R.string.config_available_info);
                    break;
            }
            // Rebuilds the menu so onPrepareOptionsMenu shows the actions of the page now visible.
            getActivity().invalidateOptionsMenu();
            return true;
        }
    };


    @Override
    public void onViewReady() {
        //noinspection ConstantConditions
        setHasOptionsMenu(true);

        // setup toolbar
        setToolbarTitle(getString(R.string.app_hide_title));

        // setup flipper
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));

        // setup navigation
        bottomNavigationView.setOnNavigationItemSelectedListener(navListener);

        // link fragments
        ((AppListCallback) getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment)).setListener(this);
        ((AppListCallback) getChildFragmentManager().findFragmentById(R.id.shown_list_fragment)).setListener(this);

        // set bottom info text
        infoText.setText(R.string.config_available_info);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action that belongs to the other page, then lets the visible child set its own
        // actions and the toolbar title.
        if (flipper.getDisplayedChild() == hiddenIndex) {
            menu.findItem(R.id.menu_shown_hide).setVisible(false);
            getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment).onPrepareOptionsMenu(menu);
        } else {
            menu.findItem(R.id.menu_hidden_show).setVisible(false);
            getChildFragmentManager().findFragmentById(R.id.shown_list_fragment).onPrepareOptionsMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The child's return value is ignored and true is always returned, so no item from this
        // menu reaches the activity's handlers.
        if (flipper.getDisplayedChild() == hiddenIndex) {
            getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment).onOptionsItemSelected(item);
        } else {
            getChildFragmentManager().findFragmentById(R.id.shown_list_fragment).onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hidden_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_hide;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the general title, which this fragment and its children change while it is
        // shown.
        setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void addApps(List<MenuItem2> apps) {
        ((AppListCallback) getChildFragmentManager().findFragmentById(R.id.hidden_list_fragment)).addApps(apps);
    }

    @Override
    public void removeApps(List<MenuItem2> apps) {
        ((AppListCallback) getChildFragmentManager().findFragmentById(R.id.shown_list_fragment)).removeApps(apps);
    }

    @Override
    public void setListener(AppListCallback listener) {
        // nothing to do
    }


}
