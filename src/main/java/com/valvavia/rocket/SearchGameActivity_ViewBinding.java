/*
 * Connects SearchGameActivity to its inflated layout, following ButterKnife's binding pattern. It
 * copies five required views into the activity's fields and wires text_cancel to onClick through a
 * debouncing listener, passing the clicked view. unbind nulls those fields and detaches the
 * listener. A second unbind throws, because target is already cleared.
 */
package com.valvavia.rocket;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvavia.rocket.Control.GridView;
import com.valvavia.rocket.Control.SearchEdit;

public class SearchGameActivity_ViewBinding implements Unbinder {
  public SearchGameActivity target;

  public View cancelView;

  public SearchGameActivity_ViewBinding(final SearchGameActivity target, View source) {
    this.target = target;

    View view;
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.text_edit, "field 'mEditView'", SearchEdit.class);
    target.mGameView = Utils.findRequiredViewAsType(source, R.id.game_list, "field 'mGameView'", GridView.class);
    target.mNoGamePannel = Utils.findRequiredView(source, R.id.no_game_pannel, "field 'mNoGamePannel'");
    target.mHotimg = Utils.findRequiredView(source, R.id.hot_img, "field 'mHotimg'");
    target.mHottext = Utils.findRequiredViewAsType(source, R.id.hot_text, "field 'mHottext'", TextView.class);
    // The cancel view is kept in cancelView only so that unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.text_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SearchGameActivity target = this.target;
    // A null target means these bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditView = null;
    target.mGameView = null;
    target.mNoGamePannel = null;
    target.mHotimg = null;
    target.mHottext = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
