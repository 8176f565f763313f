package com.valvavia.rocket;

import android.view.View;

import b.c.b_2;
import b.c.c_2;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.ArrowItem;

public class HelpQActivity_ViewBinding implements Unbinder
{
    public HelpQActivity target;

    public View commonQaView;
    public View qaCommitView;

    /**
     * The common Q&A view and the commit view both forward to the same OnClick, which tells them
     * apart by id.
     */
    public HelpQActivity_ViewBinding(final HelpQActivity target, View source)
    {
        this.target = target;


        target.mGuideView = c_2.c(source, R.id.text_guide, "field 'mGuideView'", ArrowItem.class);
        View view;
        view = c_2.b(source, R.id.common_qa, "method 'OnClick'");
        // Each view is kept so unbind can remove its listener.
        commonQaView = view;
        view.setOnClickListener(new b_2()
        {
            @Override
            public void a(View p0)
            {
                target.OnClick(p0);
            }
        });

        view = c_2.b(source, R.id.qa_commit, "method 'OnClick'");
        qaCommitView = view;
        view.setOnClickListener(new b_2()
        {
            @Override
            public void a(View p0)
            {
                target.OnClick(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        HelpQActivity target = this.target;
        // A second unbind fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGuideView = null;

        commonQaView.setOnClickListener(null);
        commonQaView = null;
        qaCommitView.setOnClickListener(null);
        qaCommitView = null;


    }
}
