/*
 * Supplies ViewPager pages from a list of items of any type, each built from the welcome pager
 * item layout. instantiateItem inflates a page, wraps its image and button in an IconButtonHolder
 * whose click listener forwards to the constructor's callback, binds the item at that position and
 * adds the page to the container. destroyItem removes the page again. The page view itself is the
 * key, so isViewFromObject compares by identity, and a null list counts as zero pages.
 */
package app.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.adapter.IconButtonHolder;
import app.ui.FirstStartClickListener;

import com.valvavia.rocket.R;
import com.valvavia.rocket.WelcomeActivity;

import java.util.List;

public class BannerPagerAdapter<T> extends PagerAdapter {
    public List<T> items;
    public PagerItemCallback listener;

    public BannerPagerAdapter(List<T> list, PagerItemCallback pagerItemCallback) {
        this.items = list;
        this.listener = pagerItemCallback;
    }

    @Override
    public int getCount() {
        List<T> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Keys are the page views returned from instantiateItem, so identity comparison is enough.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The callback given to the constructor must be a WelcomeActivity.PagerItemListener; any
        // other type makes this cast throw ClassCastException.
        WelcomeActivity.PagerItemListener callback = (WelcomeActivity.PagerItemListener) this.listener;
        IconButtonHolder holder = new IconButtonHolder(new FirstStartClickListener(callback));
        // With a null parent the page has no layout params until addView gives it the container's
        // defaults.
        View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.welcome_pager_item, null);
        holder.icon = page.findViewById(R.id.viewPager_item_image);
        View button = page.findViewById(R.id.item_btn);
        holder.button = button;
        button.setOnClickListener(holder.clickListener);
        page.setTag(R.id.common_view_pager_item_tag, holder);
        List<T> list = this.items;
        // A null or empty list, or a position past its end, skips binding; the page is still added
        // unbound.
        if (list != null && list.size() > 0 && position < this.items.size()) {
            holder.bind(viewGroup.getContext(), position, this.items.get(position));
        }
        viewGroup.addView(page);
        return page;
    }
}
