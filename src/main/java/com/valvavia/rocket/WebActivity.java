/*
 * Opens the address from the "url" extra in a JavaScript-enabled web view and links scrolling to
 * the title bar. onCreate binds the views, installs a scroll listener that holds this activity,
 * and posts a measurement of the title bar that runs after layout. It then starts the load without
 * waiting for that measurement.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.valvavia.rocket.Control.CustomWebView;

/**
 * Shows the page given in the "url" extra. The title bar lies over the page and hides once the
 * page is scrolled past its height.
 */
public class WebActivity extends AppCompatActivity {
    public CustomWebView mWebView;
    public View mTitleBar;
    /**
     * Stays 0 until the runnable posted in onCreate runs after the first layout.
     */
    public int titleBarHeight = 0;

    /**
     * Installed on the web view; CustomWebView reads the activity from it on each scroll.
     */
    public static class WebScrollHandler implements CustomWebView.OnScrollChangedListener {
        public WebActivity activity;

        public WebScrollHandler(WebActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Binding must come before the lines below, because they use mWebView and mTitleBar.
        ButterKnife.bind(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setOnScrollChangedListener(new WebScrollHandler(this));
        // The height is known once the title bar has been laid out.
        mTitleBar.post(new Runnable() {
            @Override
            public void run() {
                titleBarHeight = mTitleBar.getHeight();
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
