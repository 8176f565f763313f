/*
 * Wires AboutActivity's views. The constructor puts the version TextView into the activity and
 * routes clicks on the user protocol view to its OnClick, and unbind undoes both.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

public class AboutActivity_ViewBinding implements Unbinder
{
    public AboutActivity target;

    public View userProtocolView;

    public AboutActivity_ViewBinding(final AboutActivity target, View source)
    {
        this.target = target;


        // A missing id or a view of another type makes the lookup throw, with the field name in
        // the message.
        target.mVersionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.user_protocol, "method 'OnClick'");
        userProtocolView = view;
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
        // double tap opens WebActivity once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.OnClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        AboutActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVersionView = null;

        userProtocolView.setOnClickListener(null);
        userProtocolView = null;

    }
}
