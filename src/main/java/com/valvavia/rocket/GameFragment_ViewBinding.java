package com.valvavia.rocket;

import android.view.View;

import b.c.c_2;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.GridView;

public class GameFragment_ViewBinding implements Unbinder
{
    public GameFragment target;

    /**
     * Only fields are bound here. The search click listener is attached in onCreateView, so unbind
     * has no listener to clear.
     */
    public GameFragment_ViewBinding(GameFragment target, View source)
    {
        this.target = target;


        target.mGameView = c_2.c(source, R.id.game_list, "field 'mGameView'", GridView.class);
        target.mSearchEdit = c_2.b(source, R.id.search_edit, "field 'mSearchEdit'");
        target.mWorkPage = c_2.b(source, R.id.work_page, "field 'mWorkPage'");
        target.mNetErrPage = c_2.b(source, R.id.net_err_page, "field 'mNetErrPage'");
    }

    @Override
    public void unbind()
    {
        GameFragment target = this.target;
        // A second unbind, e.g. after P has already run, fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGameView = null;
        target.mSearchEdit = null;
        target.mWorkPage = null;
        target.mNetErrPage = null;


    }
}
