/*
 * Shows the app's about screen and routes a tap to WebActivity with a fixed URL. onCreate binds
 * the views and then registers with EventBus, so an already posted sticky PackageInfo2 is
 * delivered at once on the main thread and fills the version label.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.model.PackageInfo2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends AppCompatActivity
{
    @BindView(R.id.version)
    public TextView mVersionView;

    /**
     * Writes to mVersionView, which is why onCreate binds the views before registering.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnVersionChange(PackageInfo2 version) {
        mVersionView.setText("版本 " + version.name);
    }

    @OnClick
    public void OnClick()
    {
        Intent i = new Intent(AboutActivity.this, WebActivity.class);
        i.putExtra("url", "https://portal.example/v4/mobile/mobile.html");
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops sticky deliveries from reaching the destroyed activity's views.
        EventBus.getDefault().unregister(this);
    }
}
