/*
 * Settings-style row view that inflates the arrow_item layout into itself and sets up an icon, a
 * title, a subtitle, a checkbox and an arrow from the ArrowItem XML attributes. The constructor
 * stores arrow5ShowToggle in showToggle. setArrowItemClick uses that flag to choose where taps are
 * caught: checkbox state changes when the toggle is shown, and clicks on the whole row otherwise.
 * Both paths report to the one stored OnItemClickListener along with a checked state.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavia.rocket.R;

//自定义组件，带箭头或Toggle开关按钮，需要在attrs.xml添加自定义属性
public class ArrowItem extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(View v, boolean checked);
    }

    public ImageView iconView = null;
    public TextView titleView = null;
    public TextView subtitleView = null;

    public CheckBox toggleBox = null;
    public ImageView arrowView = null;
    /**
     * Set once by the constructor from arrow5ShowToggle; setArrowItemClick reads it at call time
     * to choose which view gets the listener.
     */
    public boolean showToggle = false;
    public OnItemClickListener clickListener;

    //设置点击事件
    public void setArrowItemClick(OnItemClickListener listener) {
        clickListener = listener;
        // In toggle mode only checked-state changes are reported and taps on the row are not
        // wired. The clickListener field is read when the event fires, so a later call that
        // replaces it redirects the events.
        if (showToggle) {
            toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (clickListener != null) {
                        clickListener.onItemClick(ArrowItem.this, isChecked);
                    }
                }
            });
        } else {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row path still passes the hidden checkbox's state, which stays at the
                    // arrow2On value unless setCheckOnOff changes it.
                    clickListener.onItemClick(ArrowItem.this, toggleBox.isChecked());
                }
            });
        }
    }

    //开关状态
    public void setCheckOnOff(boolean on) {
        // Once setArrowItemClick has run in toggle mode, a real change here fires the
        // checked-change listener, so onItemClick runs just as for a user tap; setting the current
        // state again fires nothing.
        toggleBox.setChecked(on);
    }

    //修改副标题
    public void setItemText2(String text) {
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    //读取组件自定义属性
    public ArrowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        //加载组件的布局样式
        View view = View.inflate(context, R.layout.arrow_item, this);
        //读取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowItem);

        //图标
        iconView = view.findViewById(R.id.item_icon);
        titleView = view.findViewById(R.id.item_text);
        subtitleView = view.findViewById(R.id.item_text2);
        toggleBox = view.findViewById(R.id.item_icon_onoff);
        arrowView = view.findViewById(R.id.item_icon_arrow);

        // Defaults: icon and arrow shown, toggle hidden and off.
        boolean showIcon = a.getBoolean(R.styleable.ArrowItem_arrow4ShowIcon, true);
        iconView.setBackgroundResource(a.getResourceId(R.styleable.ArrowItem_arrow1Icon, R.drawable.setting));
        iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        //标题
        titleView.setText(a.getString(R.styleable.ArrowItem_arrow6Title));
        subtitleView.setText(a.getString(R.styleable.ArrowItem_arrow7Subtitle));

        //是否带开关状态
        showToggle = a.getBoolean(R.styleable.ArrowItem_arrow5ShowToggle, false);
        //是否是打开状态
        boolean isOn = a.getBoolean(R.styleable.ArrowItem_arrow2On, false);
        toggleBox.setVisibility(showToggle ? View.VISIBLE : View.GONE);
        toggleBox.setChecked(isOn);


        //箭头
        boolean showArrow = a.getBoolean(R.styleable.ArrowItem_arrow3ShowArrow, true);
        // The arrow uses INVISIBLE and keeps its space in the row, while a hidden icon or toggle
        // uses GONE and gives its space up.
        arrowView.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
        // The TypedArray must be recycled after the last attribute read, so every read has to stay
        // above this call.
        a.recycle();

    }

}
