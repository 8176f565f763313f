/*
 * Drives the login screen's countdown on the get-code button from an RxJava stream of Long ticks.
 * It stores the subscription on the activity, shows the seconds left on each tick, and puts back
 * the button's label and enabled state when the stream ends or fails.
 */
package app.ui;

import com.valvavia.rocket.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AuthCodeCallback implements Observer<Long> {
    public final LoginActivity activity;
    public AuthCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Keeping the Disposable on the activity lets the screen cancel the countdown, and onError
        // depends on it having been stored here.
        activity.countdownDisposable = d;
    }

    @Override
    public void onNext(Long elapsed) {
        // elapsed = 5 shows "55s".
        activity.mBtnGetAuthcode.setText(String.format("%ds", 60 - elapsed));
    }

    @Override
    public void onError(Throwable e) {
        // Does the same button reset as onComplete(), but only while not yet disposed, after disposing.
        if (!activity.countdownDisposable.isDisposed()) {
            activity.countdownDisposable.dispose();
            activity.mBtnGetAuthcode.setText("获取验证码");
            activity.mBtnGetAuthcode.setEnabled(true);
        }
    }

    @Override
    public void onComplete() {
        // The countdown assumes 60 seconds, to match the 60 - elapsed shown in onNext.
        activity.mBtnGetAuthcode.setText("获取验证码");
        activity.mBtnGetAuthcode.setEnabled(true);
    }

}
