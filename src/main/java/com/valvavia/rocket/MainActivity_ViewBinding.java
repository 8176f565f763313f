/*
 * Wires MainActivity's layout views to its fields and handlers. The constructor looks up each
 * required view, casts it into the activity's field, keeps its own reference and attaches a
 * listener that forwards to the activity. Clicks on the three tabs go to onClick, and of the
 * pager's callbacks only onPageSelected is forwarded. unbind reverses these steps through the
 * references held here.
 */
package com.valvavia.rocket;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.TabButton;

import java.util.List;

/**
 * Connects the three tab buttons and the pager to MainActivity. unbind() undoes all of it and may run
 * only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    /**
     * Own references to the bound views, kept so unbind can still detach listeners after the
     * activity's fields are nulled.
     */
    public View tabGameView;
    public View tabSpeedView;
    public View tabUserView;
    public View viewPagerView;
    public ViewPager.OnPageChangeListener pageChangeListener;

    public MainActivity_ViewBinding(final MainActivity activity, View source) {
        this.target = activity;

        // findRequiredView fails with the given description if the id is absent from the layout,
        // so all four ids must exist.
        View tabGame = Utils.findRequiredView(source, R.id.tab_game, "field 'mTabGame' and method 'onClick'");
        activity.mTabGame = Utils.castView(tabGame, R.id.tab_game, "field 'mTabGame'", TabButton.class);
        tabGameView = tabGame;
        // The debouncing listener drops taps that come too close to the previous one, then passes
        // the view to the shared onClick, which sorts by id.
        tabGame.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) { activity.onClick(v);
            }
        });
        View tabSpeed = Utils.findRequiredView(source, R.id.tab_speed, "field 'mTabGameSpeed' and method 'onClick'");
        activity.mTabGameSpeed = Utils.castView(tabSpeed, R.id.tab_speed, "field 'mTabGameSpeed'", TabButton.class);
        this.tabSpeedView = tabSpeed;
        tabSpeed.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        View tabUser = Utils.findRequiredView(source, R.id.tab_user, "field 'mTabGameUser' and method 'onClick'");
        activity.mTabGameUser = Utils.castView(tabUser, R.id.tab_user, "field 'mTabGameUser'", TabButton.class);
        tabUserView = tabUser;
        tabUser.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        View viewPager = Utils.findRequiredView(source, R.id.main_view_pager, "field 'mViewPager' and method 'onPageSelected'");
        activity.mViewPager = Utils.castView(viewPager, R.id.main_view_pager, "field 'mViewPager'", ViewPager.class);
        viewPagerView = viewPager;
        // The scroll callbacks are left empty; only page selection reaches the activity.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                activity.onPageSelected(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        ((ViewPager)viewPager).addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void unbind() {
        MainActivity activity = this.target;
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        activity.mTabGame = null;
        activity.mTabGameSpeed = null;
        activity.mTabGameUser = null;
        activity.mViewPager = null;

        // Removing the listeners drops the views' hold on the activity, which each listener
        // captured.
        tabGameView.setOnClickListener(null);
        tabGameView = null;
        tabSpeedView.setOnClickListener(null);
        tabSpeedView = null;
        tabUserView.setOnClickListener(null);
        tabUserView = null;
        // The pager listener is removed using the same instance that was added, since
        // removeOnPageChangeListener matches that object.
        ViewPager pager = (ViewPager) this.viewPagerView;
        ViewPager.OnPageChangeListener listener = this.pageChangeListener;
        pager.removeOnPageChangeListener(listener);
        pageChangeListener = null;
        this.viewPagerView = null;
    }
}
