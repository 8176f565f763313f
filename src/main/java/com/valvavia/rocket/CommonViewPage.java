/*
 * A RelativeLayout that inflates the common_viewpager layout into itself and keeps its ViewPager
 * and circle indicator. Its page-limit and current-item methods pass straight through to the
 * pager.
 */
package com.valvavia.rocket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.pager.BannerPagerAdapter;

import com.zhouwei.indicatorview.CircleIndicatorView;

public class CommonViewPage<T> extends RelativeLayout
{
    public ViewPager viewPager;
    public CircleIndicatorView indicatorView;
    public BannerPagerAdapter pagerAdapter;

    public CommonViewPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // With attachToRoot set to true, the inflated views are added to this layout and the
        // layout itself is returned, so the lookups below search its children.
        View pageLayout = LayoutInflater.from(getContext()).inflate(R.layout.common_viewpager, this, true);

        viewPager = pageLayout.findViewById(R.id.common_view_pager);
        indicatorView = pageLayout.findViewById(R.id.common_view_pager_indicator_view);

    }
    /**
     * GONE, unlike INVISIBLE, also frees the indicator's space in the layout.
     */
    private void setIndicatorVisible(boolean visible)
    {
        indicatorView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOffscreenPageLimit(int limit)
    {
        viewPager.setOffscreenPageLimit(limit);
    }
    public int getCurrentItem()
    {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item)
    {
        viewPager.setCurrentItem(item);
    }
    public ViewPager getViewPager()
    {
        return viewPager;
    }
}
