/*
 * Activity that passes its onActivityResult callbacks on to a VPN callback once one has been set,
 * which is how the result of a system VPN permission screen reaches the VPN controller.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;

import app.download2.VpnController;

public class ResultActivity extends AppCompatActivity{

    public VpnCallback resultListener = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is read once into a local, so the null check and the call use the same object;
        // the listener must be a VpnController, since it is cast before the call.
        VpnCallback callback = resultListener;
        if (callback !=null)
            ((VpnController) callback).onActivityResult(ResultActivity.this,requestCode, resultCode, data);
    }
}
