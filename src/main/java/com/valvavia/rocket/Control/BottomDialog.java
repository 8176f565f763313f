/*
 * Dialog subclass whose only member is a protected constructor that passes the context on.
 */
package com.valvavia.rocket.Control;

import android.app.Dialog;
import android.content.Context;

public class BottomDialog extends Dialog {
    protected BottomDialog(Context context) {
        super(context);
    }
}
