/*
 * Shows a non-cancelable loading dialog with an optional title and a spinning image, and closes it
 * if it stays up for 20 seconds. onCreate builds the views and the rotation, and show sets the
 * title and starts the spin. onStart schedules the timeout on a single-thread scheduler; onStop
 * cancels the timeout and shuts that scheduler down. The timeout is posted back to the decor view,
 * so dismiss and the listener's onTimeout run on the UI thread. The constructor creates the
 * scheduler, and onStart replaces it whenever an earlier onStop has shut it down.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavia.rocket.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoadingDialog extends Dialog {
    public LoadingDialogListener listener;
    public String message;
    public TextView titleView;
    public ImageView spinnerView;
    public View decorView;
    public RotateAnimation spinAnimation;
    public ScheduledExecutorService scheduler;
    public ScheduledFuture timeoutTask;

    public interface LoadingDialogListener {
        void onTimeout();
    }

    @Override
    public void dismiss() {
        // A second call, or one before the dialog is shown, does nothing, and spinnerView is
        // touched only once onCreate has set it.
        if (super.isShowing()) {
            spinnerView.clearAnimation();
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_with_title);
        WindowManager.LayoutParams windowParams = this.getWindow().getAttributes();
        // The window sizes itself to its content.
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(windowParams);
        this.decorView = this.getWindow().getDecorView();
        this.titleView = this.findViewById(R.id.tv_loading_title);
        this.spinnerView = this.findViewById(R.id.iv_loading);

        if (!TextUtils.isEmpty(this.message)) {
            this.titleView.setText(this.message);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        // measure(0, 0) passes unspecified specs, giving the image's natural size; a 48 by 48
        // image pivots at (24, 24), its centre.
        this.spinnerView.measure(0, 0);
        this.spinAnimation = new RotateAnimation(
                0.0f, 360.0f,
                this.spinnerView.getMeasuredWidth() / 2,
                this.spinnerView.getMeasuredHeight() / 2
        );

        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000L);    //设置动画持续时间
        // Repeats without end, one full turn per second.
        spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    // Dismisses the dialog on the UI thread after 20 seconds and notifies the listener
    @Override
    public void onStart() {
        super.onStart();
        // onStop shuts the scheduler down, so a dialog shown again gets a new one.
        if (this.scheduler.isShutdown()) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        this.timeoutTask = this.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The scheduler's thread must not touch views, so the dismiss and the listener
                // call are posted to run on the UI thread.
                LoadingDialog.this.decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.this.dismiss();
                        LoadingDialogListener listener = LoadingDialog.this.listener;
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                });
            }
        }, 20L, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        ScheduledFuture timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            // cancel(false) stops a pending timeout but leaves one already running to finish.
            timeoutTask.cancel(false);
        }
        // Its thread ends once a running timeout callback is done.
        this.scheduler.shutdown();
    }

    @Override
    public void setTitle(CharSequence title) {
        // title must be non-null; the text is stored so onCreate or show can apply it when the
        // title view does not exist yet.
        this.message = title.toString();
        if (this.titleView != null) {
            this.titleView.setText(this.message);
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, which runs onCreate on the first show, so the title view exists
        // here.
        this.titleView.setText(message);
        this.spinnerView.startAnimation(this.spinAnimation);
    }

    public LoadingDialog(Context context, String message, LoadingDialogListener listener) {
        super(context, R.style.LoadingDialog);
        this.message = message;
        // Back presses and outside taps cannot close it, only dismiss or the 20 second timeout.
        this.setCancelable(false);
        this.listener = listener;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }
}
