package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.core.BaseApplication;
import com.valvavia.rocket.R;
import app.resource.ViewIds;

/**
 * Bottom-of-screen toast helper for short status messages.
 */
public class ToastUtils {

	/**
	 * Shared toast instance reused to avoid stacking custom views.
	 */
	public static Toast toast;

	/**
	 * Text view inside the reusable toast layout.
	 */
	public static TextView messageView;

	/**
	 * Default toast gravity captured from the Android toast.
	 */
	public static int gravity;

	/**
	 * Default vertical toast offset captured from the Android toast.
	 */
	public static int yOffset;

	/**
	 * Default horizontal toast offset captured from the Android toast.
	 */
	public static int xOffset;

	/**
	 * Shows a message at the bottom of the screen using the shared toast view.
	 *
	 * @param context context used to inflate the toast layout
	 * @param text message text
	 * @param duration toast display duration from {@link Toast}
	 */
	public static void show(Context context, String text, int duration){
		// The toast and its inflated view are built once, with the first context passed in. Later
		// calls reuse them and ignore their own context.
		if(toast == null) {
			toast = new Toast(context);
			//获取Toast默认位置
			gravity = toast.getGravity();
			xOffset = toast.getXOffset();
			yOffset= toast.getYOffset();
			
			View layout = LayoutInflater.from(context).inflate(R.layout.toast_notification, null);
			messageView = layout.findViewById(ViewIds.toast_message);

			toast.setView(layout);
		} 
		toast.setDuration(duration);
		// messageView is set only on the creation path, so it relies on the toast having been
		// built here.
		messageView.setText(text);
		
		// Show at the bottom, 20dp above the edge
		float density = BaseApplication.instance.getResources().getDisplayMetrics().density;
		// Converts 20dp to pixels, rounded to nearest. Density 2.0 gives 40.5, which truncates to
		// 40 px. Density 1.5 gives 30 px.
		int padding = (int) (20 * density + 0.5f); 
		toast.setGravity(Gravity.BOTTOM, 0, padding);
		toast.show();
	}
}
