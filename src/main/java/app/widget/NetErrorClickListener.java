package app.widget;

import android.view.View;

import app.ui.NetworkStateReceiver;

import com.valvavia.rocket.Control.NetErrorPage;

/**
 * Refresh: reads the connection again and posts it, so the pages showing the error retry.
 */
public class NetErrorClickListener implements View.OnClickListener {

    public NetErrorPage page;

    public NetErrorClickListener(NetErrorPage netErrorPage) {
        page = netErrorPage;
    }

    @Override
    public void onClick(View v) {
        new NetworkStateReceiver().onReceive(page.getContext(), null);
    }
}
