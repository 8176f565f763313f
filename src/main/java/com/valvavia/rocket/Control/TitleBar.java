/*
 * Builds a title bar from an inflated layout with a title text and a back image. The title comes
 * from an XML attribute, a TitleBarBackListener built with this bar is attached to the back image,
 * and setTitle changes the text later.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.widget.TitleBarBackListener;

import com.valvavia.rocket.R;

public class TitleBar extends RelativeLayout {
      public Context context;
      public TextView titleView = null;
      public ImageView backView = null;
      public TitleBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            View rootView = View.inflate(context,R.layout.title,this);
            TypedArray attr = context.obtainStyledAttributes(attrs,R.styleable.TitleBar);
            titleView = rootView.findViewById(R.id.title_control);
            backView = rootView.findViewById(R.id.back_control);
            // getString returns null when the attribute is absent, and setText(null) shows an
            // empty title.
            titleView.setText(attr.getString(R.styleable.TitleBar_titleBarText));
            attr.recycle();
            //add default event for Back button click event
            backView.setOnClickListener(new TitleBarBackListener(this));
      }

      public void setTitle(String title){
            if(titleView!=null){
                  titleView.setText(title);
            }
      }
}
