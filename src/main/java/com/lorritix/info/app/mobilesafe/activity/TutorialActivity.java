/*
 * Shows the tutorial as swipeable pages in a ViewPager and, when it ends, records it in the
 * session and routes to the start screen. The page set is built once in afterCreate: two pages
 * when AppUtils.isUsageEnabled() holds, four otherwise, and the adapter serves those same fragment
 * instances.
 */
package com.lorritix.info.app.mobilesafe.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialAppManagementFragment;
import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialConfigAppsFragment;
import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialOneAppFragment;
import com.lorritix.info.app.mobilesafe.fragment.tutorial.TutorialSummaryFragment;
import com.lorritix.info.app.mobilesafe.util.AppUtils;
import com.knowhowprotector.R;

public class TutorialActivity extends BaseActivity {

    @BindView(R.id.pager)
    ViewPager pager;
    Fragment[] fragments;

    @Override
    public void afterCreate() {
        if (AppUtils.isUsageEnabled()) {
            fragments = new Fragment[2];
            fragments[0] = new TutorialSummaryFragment();
            fragments[1] = new TutorialConfigAppsFragment();
        } else {
            fragments = new Fragment[4];
            fragments[0] = new TutorialSummaryFragment();
            fragments[1] = new TutorialConfigAppsFragment();
            fragments[2] = new TutorialAppManagementFragment();
            fragments[3] = new TutorialOneAppFragment();
        }
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Public entry that ends the tutorial: sets the shown flag before calling routeToStartScreen,
     * then closes this screen.
     */
    public void onTutorialFinished() {
        getSession().setTutorialShown(true);
        routeToStartScreen();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }


    /**
     * Serves the fragments built in afterCreate by index; the page count equals the array length,
     * so positions run from 0 to 1 or from 0 to 3.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
