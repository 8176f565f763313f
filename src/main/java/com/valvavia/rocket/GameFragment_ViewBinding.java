/*
 * Binds GameFragment's four views by id from its inflated layout and nulls them on unbind. It sets
 * no listeners, because the fragment wires its own search click.
 */
package com.valvavia.rocket;

import android.view.View;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.valvavia.rocket.Control.GridView;

public class GameFragment_ViewBinding implements Unbinder
{
    public GameFragment target;

    public GameFragment_ViewBinding(GameFragment target, View source)
    {
        this.target = target;


        // The grid is looked up as the app's own GridView type; a missing id or a view of another
        // type throws with the field name.
        target.mGameView = Utils.findRequiredViewAsType(source, R.id.game_list, "field 'mGameView'", GridView.class);
        target.mSearchEdit = Utils.findRequiredView(source, R.id.search_edit, "field 'mSearchEdit'");
        target.mWorkPage = Utils.findRequiredView(source, R.id.work_page, "field 'mWorkPage'");
        target.mNetErrPage = Utils.findRequiredView(source, R.id.net_err_page, "field 'mNetErrPage'");
    }

    @Override
    public void unbind()
    {
        GameFragment target = this.target;
        // A second unbind, e.g. after onDestroyView has already run, fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGameView = null;
        target.mSearchEdit = null;
        target.mWorkPage = null;
        target.mNetErrPage = null;


    }
}
