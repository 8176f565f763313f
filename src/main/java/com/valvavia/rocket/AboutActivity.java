package com.valvavia.rocket;

import a.b.k.h_2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.model.PackageInfo2;

import h.a.a.c_2;
import h.a.a.m;

import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends h_2
{
    @BindView
    public TextView mVersionView;

    /**
     * threadMode MAIN keeps the setText call on the UI thread.
     */
    @m(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnVersionChange(PackageInfo2 version) {
        mVersionView.setText("版本 " + version.name);
    }

    @OnClick
    public void OnClick()
    {
        // Opens the user protocol page in WebActivity, passing the address in the "url" extra.
        Intent i = new Intent(AboutActivity.this, WebActivity.class);
        i.putExtra("url", "https://portal.example/v4/mobile/mobile.html");
        startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Views are bound before the next call, so mVersionView is set before OnVersionChange can
        // run.
        ButterKnife.bind(this);
        c_2.b().k(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the call made in onCreate.
        c_2.b().m(this);
    }
}
