package app.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.adapter.IconButtonHolder;
import app.ui.FirstStartClickListener;

import com.valvavia.rocket.R;
import com.valvavia.rocket.WelcomeActivity;

import java.util.List;

/**
 * Builds one welcome page per item, and each page's view doubles as its key object.
 */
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
        // A null list counts as zero pages.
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
    public Object instantiateItem(ViewGroup viewGroup, int i2) {
        // The listener must be a WelcomeActivity.PagerItemListener, or this cast throws.
        WelcomeActivity.PagerItemListener callback = (WelcomeActivity.PagerItemListener) this.listener;
        IconButtonHolder Type = new IconButtonHolder(new FirstStartClickListener(callback));
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.welcome_pager_item, null);
        Type.icon = (ImageView) inflate.findViewById(R.id.viewPager_item_image);
        View findViewById = inflate.findViewById(R.id.item_btn);
        Type.badge = findViewById;
        findViewById.setOnClickListener(Type.clickListener);
        // The holder stays attached to the view under this tag.
        inflate.setTag(R.id.common_view_pager_item_tag, Type);
        List<T> list = this.items;
        // With an empty list or an out-of-range index the page is still inflated and added, but
        // left unbound.
        if (list != null && list.size() > 0 && i2 < this.items.size()) {
            Type.bind(viewGroup.getContext(), i2, this.items.get(i2));
        }
        viewGroup.addView(inflate);
        return inflate;
    }
}
