package app.widget;

import android.view.View;

import com.valvavia.rocket.Control.NetErrorPage;

/**
 * The constructor ignores its NetErrorPage argument, and clicks have no effect.
 */
public class NetErrorClickListener implements View.OnClickListener {

    public NetErrorClickListener(NetErrorPage netErrorPage) {
    }

    @Override
    public void onClick(View v) {
    }
}
