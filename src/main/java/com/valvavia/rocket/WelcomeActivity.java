/*
 * Shows a four-page welcome pager. onCreate sets the layout and binds mViewPager, then builds one
 * IconState per page; only the fourth passes true. It creates a BannerPagerAdapter with those
 * pages and a PagerItemListener for this activity, installs it in the pager, and links the
 * indicator to it.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.adapter.IconButtonHolder;
import app.pager.BannerPagerAdapter;
import app.pager.PagerItemCallback;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity {
    @BindView(R.id.activity_common_view_pager)
    public CommonViewPage mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must follow setContentView, because binding looks up activity_common_view_pager in the
        // content view that call inflates.
        ButterKnife.bind(this);
        ArrayList<IconButtonHolder.IconState> buttons = new ArrayList<>();
        buttons.add(new IconButtonHolder.IconState(R.drawable.welcome_pg1,false));
        buttons.add(new IconButtonHolder.IconState(R.drawable.welcome_pg2,false));
        buttons.add(new IconButtonHolder.IconState(R.drawable.welcome_pg3,false));
        buttons.add(new IconButtonHolder.IconState(R.drawable.welcome_pg4,true));

        // The last page's start button reaches this activity through the listener.
        PagerItemCallback callback = new PagerItemListener(this);

        // fill the pager and attach its indicator
        BannerPagerAdapter adapter = mViewPager.pagerAdapter = new BannerPagerAdapter<>(buttons, callback);
        mViewPager.viewPager.setAdapter(adapter);
        mViewPager.pagerAdapter.notifyDataSetChanged();
        // The indicator is linked only after the adapter is installed on the pager.
        mViewPager.indicatorView.setUpWithViewPager(mViewPager.viewPager);
    }

    /**
     * Handed to the pager adapter; the start button on the last page uses its activity.
     */
    public static class PagerItemListener implements PagerItemCallback {
        /**
         * Holds a strong reference to the activity for as long as the adapter keeps this callback.
         */
        public WelcomeActivity activity;

        public PagerItemListener(WelcomeActivity activity) {
            this.activity = activity;
        }
    }
}
