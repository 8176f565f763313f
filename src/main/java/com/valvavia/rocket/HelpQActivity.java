/*
 * Help screen. Two entries open either a web page of common questions or the suggestion form. A
 * guide row shows and stores the show_guide preference.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.user.UserPrefs;

import com.valvavia.rocket.Control.ArrowItem;

public class HelpQActivity extends AppCompatActivity implements ArrowItem.OnItemClickListener
{
    @BindView(R.id.text_guide)
    public ArrowItem mGuideView;

    @OnClick
    public void OnClick(View view)
    {
        Intent i;
        
        // Other ids are ignored; the binding wires only common_qa and qa_commit to this method.
        switch (view.getId())
        {
            case R.id.common_qa:
                i = new Intent(HelpQActivity.this, WebActivity.class);
                i.putExtra("url", "https://portal.example/v4/mobile/qs.html");
                startActivity(i);
                break;

            case R.id.qa_commit:
                i = new Intent(HelpQActivity.this, SuggestActivity.class);
                startActivity(i);
                break;
                
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_q);
        ButterKnife.bind(this);
        
        // The listener is attached only after the initial state is set, so setting that state
        // cannot call onItemClick.
        mGuideView.setCheckOnOff(UserPrefs.InstanceHolder.instance.shouldShowGuide());
        mGuideView.setArrowItemClick(this);
    }
    
    @Override
    public void onItemClick(View view, boolean checked)
    {
        if (view.getId() == R.id.text_guide)
        {
            SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
            editor.putBoolean("show_guide", checked);
            // commit writes the preference on the calling thread before it returns.
            editor.commit();
            
        }
        
    }
}
