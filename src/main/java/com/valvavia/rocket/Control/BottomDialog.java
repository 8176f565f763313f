package com.valvavia.rocket.Control;

import android.app.Dialog;

public class BottomDialog extends Dialog {
    /**
     * Protected, so only subclasses and this package can construct it.
     */
    protected BottomDialog() {
        super(null);
    }
}
