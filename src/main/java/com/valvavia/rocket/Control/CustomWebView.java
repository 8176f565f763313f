/*
 * WebView that, after each overscroll callback, hides or shows the owning WebActivity's title bar
 * based on the vertical scroll position; the registered listener object supplies that activity.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.valvavia.rocket.WebActivity;

//扩展webview的滚动事件，同时允许原生的滚动
public class CustomWebView extends WebView {

    public OnScrollChangedListener scrollListener = null;

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (null != scrollListener) {
            // The listener must be a WebActivity.WebScrollHandler, because the interface declares
            // no methods and the activity is reached only through this cast. For example, with
            // titleBarHeight 120, scrollY 121 hides the bar and 120 shows it.
            WebActivity.WebScrollHandler handler = (WebActivity.WebScrollHandler) scrollListener;
            Log.i("CustomWebView", String.format("onScrolled:left:%d,top:%d ", scrollX, scrollY));
            //滚动超过标题栏高度时隐藏标题栏
            WebActivity activity = handler.activity;
            activity.mTitleBar.setVisibility(scrollY > activity.titleBarHeight ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public CustomWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public interface OnScrollChangedListener {
    }
}
