/*
 * Fills WelcomeActivity's mViewPager from the inflated view; unbind clears it once and throws if
 * called again.
 */
package com.valvavia.rocket;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class WelcomeActivity_ViewBinding implements Unbinder {
    public WelcomeActivity target;

    public WelcomeActivity_ViewBinding(WelcomeActivity target, View view) {
        this.target = target;
        // Throws if activity_common_view_pager is missing or is not a CommonViewPage.
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.activity_common_view_pager, "field 'mViewPager'", CommonViewPage.class);
    }

    @Override
    public void unbind() {
        WelcomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled before the field, so a repeated call fails at the check above.
        this.target = null;
        target.mViewPager = null;
    }
}
