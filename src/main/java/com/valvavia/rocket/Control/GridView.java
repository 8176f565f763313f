/*
 * LinearLayout that inflates grid_view and gives its RecyclerView a four-column GridLayoutManager;
 * callers supply the items through setAdapter.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvavia.rocket.R;

public class GridView extends LinearLayout {

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;

    public void setAdapter(RecyclerView.Adapter adapter) {
        // recyclerView is set by initView, which the constructor calls, so this works on any
        // constructed instance.
        recyclerView.setAdapter(adapter);
    }

    public GridView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public void initView(Context context) {
        View view = View.inflate(context, R.layout.grid_view, this);
        recyclerView = view.findViewById(R.id.recycle_item_control);
        // A span count of 4 means, for example, that 10 items fill two full rows and two cells of
        // a third.
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
    }
}
