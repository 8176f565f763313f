/*
 * Fills WebActivity's mWebView and mTitleBar from the inflated view, and unbind clears both once,
 * throwing if it is called again.
 */
package com.valvavia.rocket;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.CustomWebView;

public class WebActivity_ViewBinding implements Unbinder {
    public WebActivity target;

    public WebActivity_ViewBinding(WebActivity target, View view) {
        this.target = target;
        // Throws if web_view is missing or is not a CustomWebView.
        target.mWebView = Utils.findRequiredViewAsType(view, R.id.web_view, "field 'mWebView'", CustomWebView.class);
        target.mTitleBar = Utils.findRequiredView(view, R.id.title_bar, "field 'mTitleBar'");
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mWebView = null;
        target.mTitleBar = null;
    }
}
