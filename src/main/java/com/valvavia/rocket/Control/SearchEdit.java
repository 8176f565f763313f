/*
 * Builds a search box from an inflated layout that holds both an editable field and a read-only
 * text view, and picks one of them from XML attributes. The constructor shows the chosen view and
 * records it as currentView, which getTextView returns. It also shows or hides the clear button
 * and the search icon as the attributes ask.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavia.rocket.R;

public class SearchEdit extends RelativeLayout {
    public View currentView = null;
    public View clearView = null;

    public View getClearView() {
        return clearView;
    }

    public View getTextView() {
        return currentView;
    }

    public SearchEdit(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        View rootView = View.inflate(context, R.layout.sertch_edit,this);
        // All attribute reads finish before recycle below, since a recycled TypedArray must not be
        // read again.
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.SearchEdit);
        searchIcon = rootView.findViewById(R.id.search_icon_control);
        editText = rootView.findViewById(R.id.search_edit_control);
        textView = rootView.findViewById(R.id.search_text_control);
        clearView = rootView.findViewById(R.id.clear_btn);

        //属性
        boolean editable = attrs.getBoolean(R.styleable.SearchEdit_search1Editable,true);
        boolean showSearchIcon = attrs.getBoolean(R.styleable.SearchEdit_search3ShowIcon, true);
        boolean showClearIcon = attrs.getBoolean(R.styleable.SearchEdit_search2ShowClear, false);
        int textColor = attrs.getColor(R.styleable.SearchEdit_search4TextColor,0x00ffffff);
        attrs.recycle();

        // INVISIBLE keeps the hidden view's layout space, so the choice of editable does not shift
        // siblings. The icon uses GONE and gives up its space.
        editText.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        textView.setVisibility(editable ? View.INVISIBLE : View.VISIBLE);
        clearView.setVisibility(showClearIcon ? View.VISIBLE : View.INVISIBLE);
        currentView = editable ? editText : textView;
        searchIcon.setVisibility(showSearchIcon ? View.VISIBLE : View.GONE);
        editText.setTextColor(textColor);
        textView.setTextColor(textColor);
    }
    /**
     * Field initializers run right after super() and before the rest of the constructor body, so
     * these null defaults do not overwrite the views found above.
     */
    public ImageView searchIcon = null;
    public EditText editText = null;
    public TextView textView = null;
}
