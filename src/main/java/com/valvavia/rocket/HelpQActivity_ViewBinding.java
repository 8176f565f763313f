/*
 * Connects HelpQActivity's layout. The guide row goes into mGuideView, and the common question and
 * suggestion entries both send clicks to the same OnClick, which tells them apart by view id.
 */
package com.valvavia.rocket;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.ArrowItem;

public class HelpQActivity_ViewBinding implements Unbinder
{
    public HelpQActivity target;

    /**
     * Both entry views are kept so unbind can detach their listeners.
     */
    public View commonQaView;
    public View qaCommitView;

    public HelpQActivity_ViewBinding(final HelpQActivity target, View source)
    {
        this.target = target;


        target.mGuideView = Utils.findRequiredViewAsType(source, R.id.text_guide, "field 'mGuideView'", ArrowItem.class);
        View view;
        view = Utils.findRequiredView(source, R.id.common_qa, "method 'OnClick'");
        commonQaView = view;
        // Each entry gets its own debouncing listener that passes the clicked view on, so OnClick
        // can switch on its id; quick repeat taps are dropped.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.OnClick(clickedView);
            }
        });

        view = Utils.findRequiredView(source, R.id.qa_commit, "method 'OnClick'");
        qaCommitView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.OnClick(clickedView);
            }
        });
    }

    @Override
    public void unbind()
    {
        HelpQActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGuideView = null;

        // Removing the listeners stops the views from calling into the activity once the binding
        // is cleared.
        commonQaView.setOnClickListener(null);
        commonQaView = null;
        qaCommitView.setOnClickListener(null);
        qaCommitView = null;


    }
}
