package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class IconButtonHolder {
    public ImageView icon;
    public View button;
    public View.OnClickListener clickListener;

    public void bind(Context context, int position, Object data) {
        // data must be an IconState, or the cast throws.
        IconState state = (IconState)data;

        icon.setBackgroundResource(state.iconRes);

        // button is optional. A null visible would throw when unboxed, because button visibility
        // reads it as a plain boolean.
        if (button != null) {
            button.setVisibility(state.visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public IconButtonHolder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class IconState {
        public int iconRes;
        public Boolean visible;

        public IconState(int iconRes, Boolean visible) {
            this.iconRes = iconRes;
            this.visible = visible;
        }
    }
}
