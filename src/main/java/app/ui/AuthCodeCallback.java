package app.ui;

import com.valvavia.rocket.LoginActivity;

import d.a.e_2;
import d.a.h.b_2;

/**
 * Counts the authcode button down from 60 seconds and restores its text and enabled state when the
 * sequence ends.
 */
public class AuthCodeCallback implements e_2 {
    public final LoginActivity activity;
    public AuthCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void f(b_2 d) {
        activity.countdownDisposable = d;
    }

    @Override
    public void e(Object o) {
        // The value must be a Long; p = 5 shows "55s".
        long p = (Long) o;
        activity.mBtnGetAuthcode.setText(String.format("%ds", 60 - p));
    }

    @Override
    public void c(Throwable e) {
        // Does the same button reset as a(), but only while d() is false, after calling b().
        if (!activity.countdownDisposable.d()) {
            activity.countdownDisposable.b();
            activity.mBtnGetAuthcode.setText("获取验证码");
            activity.mBtnGetAuthcode.setEnabled(true);
        }
    }

    @Override
    public void a() {
        activity.mBtnGetAuthcode.setText("获取验证码");
        activity.mBtnGetAuthcode.setEnabled(true);
    }

}
