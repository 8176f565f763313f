/*
 * RelativeLayout that inflates the net_error layout into itself and passes refresh-button clicks
 * to a NetErrorClickListener built with this page as its argument.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.widget.NetErrorClickListener;

import com.valvavia.rocket.R;

public class NetErrorPage extends RelativeLayout {

    public View refreshButton = null;

    public NetErrorPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public void initView(Context context) {
        View view = View.inflate(context, R.layout.net_error, this);
        //刷新按钮事件
        refreshButton = view.findViewById(R.id.refresh_btn_control);
        refreshButton.setOnClickListener(new NetErrorClickListener(this));
    }
}
