/*
 * Builds a tab item from an inflated image and label, and switches its look between a normal and a
 * checked state. The constructor reads resource ids, colors, the title, the initial state and
 * optional sizes from XML attributes, then applies them. It keeps both styles in fields so that
 * setCheck can later swap the background and text color. setImgSize and setTextSize change the
 * sizes after construction.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core2.CommonUtils;

import com.valvavia.rocket.R;

public class TabButton extends RelativeLayout {
    public Context context;
    public TabButton(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.context = context;
        View rootView = View.inflate(context, R.layout.tab_item,this);
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.TabButton);

        // Both background ids fall back to the same drawable, so a tab that omits both attributes
        // looks the same whether checked or not.
        this.normalBackgroundRes = attrs.getResourceId(R.styleable.TabButton_tab1NormalImage,R.drawable.game_nor);
        this.checkedBackgroundRes = attrs.getResourceId(R.styleable.TabButton_tab3CheckedImage,R.drawable.game_nor);
        String title = attrs.getString(R.styleable.TabButton_tab5Title);
        this.normalTextColor = attrs.getColor(R.styleable.TabButton_tab2NormalTextColor,0x00ffffff);
        this.checkedTextColor = attrs.getColor(R.styleable.TabButton_tab4CheckedTextColor, 0x00ffffff);
        this.checked = attrs.getBoolean(R.styleable.TabButton_tab6Checked, false);

        // Sizes are read as plain integers. imgSize is in dp and is converted to pixels below;
        // textSize is in sp, the unit that TextView.setTextSize(float) uses.
        this.imgSize = attrs.getInt(R.styleable.TabButton_tab7ImageSize, 0);
        this.textSize = attrs.getInt(R.styleable.TabButton_tab8TextSize,0);
        attrs.recycle();

        this.imgView = rootView.findViewById(R.id.tabitem_btn_img);
        this.textView = rootView.findViewById(R.id.tabitem_btn_text);

        this.imgView.setBackgroundResource(checked ? checkedBackgroundRes : normalBackgroundRes);
        this.textView.setTextColor(this.checked ? this.checkedTextColor : this.normalTextColor);
        this.textView.setText(title);

        // The default of 0 keeps the width and height given by the layout. Any other value makes a
        // square image; for example, 24 gives 24 dp per side, converted by CommonUtils.dipToPx.
        if(this.imgSize != 0){
            ViewGroup.LayoutParams params = this.imgView.getLayoutParams();
            params.width = CommonUtils.dipToPx(context,this.imgSize);
            params.height = CommonUtils.dipToPx(context, this.imgSize);
            this.imgView.setLayoutParams(params);
        }

        if(this.textSize != 0){
            this.textView.setTextSize(this.textSize);
        }
    }


    public void setCheck(boolean check){
        if(this.textView==null || this.imgView == null)
            return;
        // An unchanged state returns early, so repeated calls do not reapply the background
        // resource.
        if(this.checked == check)
            return;

        this.checked = check;
        this.imgView.setBackgroundResource(check ? this.checkedBackgroundRes : this.normalBackgroundRes);
        this.textView.setTextColor(check ? this.checkedTextColor : this.normalTextColor);
    }

    /**
     * 设置Tab按钮图片大小
     * @param size 图片大小
     */
    public void setImgSize(int size){
        // A size of 0 is stored but leaves the current image size as it is; it does not restore
        // the layout's size.
        this.imgSize = size;
        if(size!=0 && this.imgView!=null){
            ViewGroup.LayoutParams params = this.imgView.getLayoutParams();
            params.width = CommonUtils.dipToPx(context,this.imgSize);
            params.height = CommonUtils.dipToPx(context, this.imgSize);
            this.imgView.setLayoutParams(params);
        }
    }

    /**
     * 设置 Tab 按钮文字大小
     * @param size 字号大小
     */
    public void setTextSize(int size){
        this.textSize = size;
        if(this.textSize != 0 && this.textView!=null){
            this.textView.setTextSize(this.textSize);
        }
    }

    /**
     * These defaults are set after super() and before the constructor body, so the attribute
     * values assigned there replace them.
     */
    public ImageView imgView;
    public TextView textView;
    public int normalBackgroundRes = R.drawable.game_nor;
    public int checkedBackgroundRes = R.drawable.game_nor;
    public int normalTextColor = 0x00ffffff;
    public int checkedTextColor = 0x00ffffff;
    public boolean checked = false;
    public int imgSize = 0;
    public int textSize = 0; //单位: sp
}
