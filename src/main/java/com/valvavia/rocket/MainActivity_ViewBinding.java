package com.valvavia.rocket;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.c.b_2;
import b.c.c_2;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.TabButton;

import java.util.List;

/**
 * Connects the three tab buttons and the pager to MainActivity. a() undoes all of it and may run
 * only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    public View tabGameView;
    public View tabSpeedView;
    public View tabUserView;
    public View viewPagerView;
    public ViewPager.h_2 pageChangeListener;

    public MainActivity_ViewBinding(final MainActivity activity, View source) {
        this.target = activity;

        View tabGame = c_2.b(source, R.id.tab_game, "field 'mTabGame' and method 'onClick'");
        activity.mTabGame = c_2.a(tabGame, R.id.tab_game, "field 'mTabGame'", TabButton.class);
        tabGameView = tabGame;
        // All three tabs route to the same onClick, which tells them apart by view id.
        tabGame.setOnClickListener(new b_2() {
            @Override
            public void a(View v) { activity.onClick(v);
            }
        });
        View tabSpeed = c_2.b(source, R.id.tab_speed, "field 'mTabGameSpeed' and method 'onClick'");
        activity.mTabGameSpeed = c_2.a(tabSpeed, R.id.tab_speed, "field 'mTabGameSpeed'", TabButton.class);
        this.tabSpeedView = tabSpeed;
        tabSpeed.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                activity.onClick(v);
            }
        });
        View tabUser = c_2.b(source, R.id.tab_user, "field 'mTabGameUser' and method 'onClick'");
        activity.mTabGameUser = c_2.a(tabUser, R.id.tab_user, "field 'mTabGameUser'", TabButton.class);
        tabUserView = tabUser;
        tabUser.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                activity.onClick(v);
            }
        });
        View viewPager = c_2.b(source, R.id.main_view_pager, "field 'mViewPager' and method 'onPageSelected'");
        activity.mViewPager = c_2.a(viewPager, R.id.main_view_pager, "field 'mViewPager'", ViewPager.class);
        viewPagerView = viewPager;
        // Only page selection is forwarded; scroll callbacks are left empty.
        pageChangeListener = new ViewPager.h_2() {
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

        ((ViewPager)viewPager).b(pageChangeListener);
    }

    @Override
    public void a() {
        MainActivity activity = this.target;
        // A second unbind throws, because target is already null.
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");

        // target is cleared first, so a repeated call is detected even if a later step fails.
        this.target = null;
        activity.mTabGame = null;
        activity.mTabGameSpeed = null;
        activity.mTabGameUser = null;
        activity.mViewPager = null;

        // Removing the click listeners stops the views from calling back into the released
        // activity.
        tabGameView.setOnClickListener(null);
        tabGameView = null;
        tabSpeedView.setOnClickListener(null);
        tabSpeedView = null;
        tabUserView.setOnClickListener(null);
        tabUserView = null;
        ViewPager pager = (ViewPager) this.viewPagerView;
        ViewPager.h_2 listener = this.pageChangeListener;
        // Only this binding's listener is removed; other listeners on the pager stay.
        List<ViewPager.h_2> listeners = pager.S;
        if (listeners != null)
            listeners.remove(listener);
        pageChangeListener = null;
        this.viewPagerView = null;
    }
}
