/*
 * Shows the activity_wechart_code layout and adds nothing else.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;

public class WechartCodeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechart_code);
    }
}
