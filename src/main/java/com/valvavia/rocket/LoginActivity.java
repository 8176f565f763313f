/*
 * Runs a login screen that signs in with a phone number and an SMS code. The user enters an
 * 11-character phone number, requests a code, types a 6-character code, ticks the agreement
 * checkbox and submits. Each network call is an RxJava Observable that runs on the io scheduler
 * and delivers on the main thread into a RequestCallback field. That field parses a JSON reply
 * holding a boolean "result" and a "message". A successful login stores the session and
 * preferences, then chains a user-info fetch whose success closes the activity, while a 60-tick
 * countdown held in countdownDisposable throttles code requests; onCreate must run first because
 * it creates the request manager and toast that every handler uses.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import app.common.AppHelpers;
import app.ui.AuthCodeCallback;
import app.core.base.ui.ResultCallback;
import app.user.UserPrefs;
import app.user.UserSession;
import app.http.request.MobileLoginRequest;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.http.request.SendLoginCodeRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Views are injected by the generated binding when ButterKnife.bind runs in onCreate, so every
 * view field is null before that call and again after unbind.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * One Toast is reused for every message, so a new text replaces the one already showing; it is
     * created in onCreate and cancelled in onDestroy.
     */
    public Toast toast;

    @BindView(R.id.text_agree_proto)
    public TextView mAgreeText;

    @BindView(R.id.user_phone)
    public EditText mUserPhone;

    @BindView(R.id.btn_login)
    public Button mBtnLogin;

    @BindView(R.id.get_user_authcode)
    public TextView mBtnGetAuthcode;

    @BindView(R.id.user_authcode)
    public EditText mUserAuthcode;

    @BindView(R.id.error_tip)
    public TextView mErrorTip;

    /**
     * Agreement checkbox; both the login click and updateLoginButtonState require it to be
     * checked, and tapping mAgreeText toggles it.
     */
    @BindView(R.id.checkbox_agree)
    public CheckBox mAgerrCheck;

    // 请求管理器
    public RequestManager loginModel;
    /**
     * Set from the phone field only when login is clicked; the login reply reads the phone from
     * its request context rather than from this field.
     */
    public String phoneNumber;
    /**
     * Checked for null and disposed state before every cancel. AuthCodeCallback assigns it when
     * the countdown starts.
     */
    public Disposable countdownDisposable = null;

    // 手机号和验证码输入框的用户交互监听器
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Both input fields share this watcher, so every keystroke in either one re-evaluates the
        // login button and hides any tip shown by the focus listener.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshLoginState(LoginActivity.this);
            mErrorTip.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // ---------------------------请求回调逻辑处理Start-----------------------------//
    // 服务器获取验证码接口
    public RequestCallback authCodeCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            Log.i("kcc", "onGetAuthResponse->" + responseText);
            // Success moves focus to the code field, while error and failure both stop the running
            // countdown and re-enable the code button so the user can ask again at once.
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess() {
                    showToast(LoginActivity.this, "发送成功");
                    if (mUserAuthcode != null) {
                        mUserAuthcode.requestFocus();
                    }
                }

                @Override
                public void onError(String message) {
                    showToast(LoginActivity.this, "获取验证码异常:" + message);
                    Disposable disposable = countdownDisposable;
                    if (disposable != null && !disposable.isDisposed()) {
                        countdownDisposable.dispose();
                    }
                    mBtnGetAuthcode.setText("获取验证码");
                    mBtnGetAuthcode.setEnabled(true);
                }

                @Override
                public void onFailure(String message) {
                    showToast(LoginActivity.this, message);
                    Disposable disposable = countdownDisposable;
                    if (disposable != null && !disposable.isDisposed()) {
                        countdownDisposable.dispose();
                    }
                    mBtnGetAuthcode.setText("获取验证码");
                    mBtnGetAuthcode.setEnabled(true);
                }
            };

            // The reply must be a JSON object with a boolean result and a string message; non-JSON
            // text, a missing key or a non-string message throws, and the exception text goes to
            // onError.
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                boolean result = jsonObject.getBoolean("result");
                String message = (String) jsonObject.get("message");
                if (result) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(message);
                }
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        }
    };

    // 服务器登录接口
    public RequestCallback loginCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            // Re-enables the button that onClick disabled before any parsing, so it comes back
            // even when the reply is malformed.
            mBtnLogin.setEnabled(true);
            Log.i("kcc", "onLoginResponse->" + responseText);
            try {
                JSONObject jsonObject = new JSONObject(responseText);
                boolean result = jsonObject.getBoolean("result");
                String message = (String) jsonObject.get("message");
                // Phone and code come from the context map built in onClick, so the stored values
                // are the ones sent with this request, not the current field contents.
                String loginPhone = (String) requestContext.get("phoneNumber");
                String authCode = (String) requestContext.get("authCode");
                if (result) {
                    // On success the data field holds the token, which is saved both in the
                    // session and as the stored user id.
                    String token = (String) jsonObject.get("data");
                    UserSession.InstanceHolder.instance.logIn(loginPhone, authCode, token);
                    UserPrefs prefs = UserPrefs.InstanceHolder.instance;
                    prefs.saveUserPhone(loginPhone);
                    prefs.saveUserId(token);
                    SharedPreferences.Editor editor = prefs.prefs.edit();
                    editor.putString("user_authcode", authCode);
                    editor.commit();
                    showToast(LoginActivity.this, "登录成功,正在获取用户信息...");
                    // Chains the user-info request keyed by the phone now held in the session; its
                    // reply goes to userInfoCallback.
                    loginModel.fetch(UserSession.InstanceHolder.instance.phone, userInfoCallback);
                } else {
                    // A rejected login resets the session and the stored phone, id and code to
                    // empty strings so no earlier credentials remain; a parse error in the catch
                    // below leaves them as they were.
                    UserSession.InstanceHolder.instance.logIn("", "", "");
                    UserPrefs prefs = UserPrefs.InstanceHolder.instance;
                    SharedPreferences.Editor phoneEditor = prefs.prefs.edit();
                    phoneEditor.putString("user_phone", "");
                    phoneEditor.commit();
                    SharedPreferences.Editor idEditor = prefs.prefs.edit();
                    idEditor.putString("user_id", "");
                    idEditor.commit();
                    SharedPreferences.Editor authcodeEditor = prefs.prefs.edit();
                    authcodeEditor.putString("user_authcode", "");
                    authcodeEditor.commit();
                    showToast(LoginActivity.this, message);
                }
            } catch (Exception e) {
                String message = e.getMessage();
                showToast(LoginActivity.this, "登录异常:" + message);
            }
        }
    };

    // 服务器获取用户信息接口
    public RequestCallback userInfoCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            mBtnLogin.setEnabled(true);
            Log.i("kcc", "onGetUserInfo->" + responseText);
            // readAuthInfo decides the outcome; only success closes the screen, otherwise the
            // session is logged out and the user stays here to retry.
            AppHelpers.readAuthInfo(responseText, new ResultCallback() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onError(String message) {
                    UserSession.InstanceHolder.instance.logOut();
                    showToast(LoginActivity.this, String.format("获取用户信息异常[%s]，请重新登录", message));
                }

                @Override
                public void onFailure(String message) {
                    UserSession.InstanceHolder.instance.logOut();
                    showToast(LoginActivity.this, String.format("获取用户信息失败[%s]，请重新登录", message));
                }
            });
        }
    };
    // ---------------------------请求回调逻辑处理End-------------------------------//


    @OnClick
    public void onClick(View v) {
        // Dispatches by view id; the binding routes clicks on the agreement text, the login button
        // and the code button here.
        switch (v.getId()) {
            case R.id.btn_login:
                // Only agreement and non-empty fields are checked at click time; the 11- and
                // 6-character length rules live in updateLoginButtonState.
                if (mAgerrCheck.isChecked()) {
                    phoneNumber = mUserPhone.getText().toString();
                    String authCode = mUserAuthcode.getText().toString();
                    if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(authCode)) {
                        toast.setText("手机号或验证码为空");
                        toast.show();
                    } else {
                        // Stays disabled until loginCallback re-enables it, blocking duplicate
                        // submissions while the request is in flight.
                        mBtnLogin.setEnabled(false);
                        toast.setText("登录中...");
                        toast.show();
                        HashMap<String, Object> requestContext = new HashMap<>();
                        requestContext.put("phoneNumber", phoneNumber);
                        requestContext.put("authCode", authCode);
                        // Inner-class instance of the manager that pairs loginCallback with the
                        // context map; the map keys must match the ones loginCallback reads.
                        RequestManager.RequestContext loginHandler = loginModel.new RequestContext(loginCallback, requestContext);
                        Disposable loginDisposable = Observable.create(new MobileLoginRequest(loginModel.httpHelper, authCode, phoneNumber))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loginHandler.successObserver, loginHandler.errorObserver);
                        // The subscription is tracked for cleanup only when the manager was built
                        // with composite tracking on, as it is in onCreate.
                        if (loginModel.compositeEnabled) {
                            loginModel.disposables.add(loginDisposable);
                        }
                    }
                } else {
                    toast.setText("请认真阅读用户协议并同意确认");
                    toast.show();
                }
                break;

            case R.id.text_agree_proto:
                mAgerrCheck.setChecked(!mAgerrCheck.isChecked());
                break;

            case R.id.get_user_authcode:
                String phone = mUserPhone.getText().toString();

                // step1: 判断手机号码正确性
                if (!isPhoneValid(phone)) {
                    toast.setText("请输入正确手机号");
                    toast.show();
                } else {
                    // Disabled at once so repeated taps cannot fire several code requests; the
                    // failure handlers in authCodeCallback re-enable it.
                    mBtnGetAuthcode.setEnabled(false);
                    final int INTERVAL_MILLIS = 1000;           // 间隔时间ms
                    final int TOTAL_SECONDS = 60;               // 总计时时长s

                    // step2: 请求验证码
                    RequestManager.RequestContext authCodeHandler = loginModel.new RequestContext(authCodeCallback, null);
                    Disposable authCodeDisposable = Observable.create(new SendLoginCodeRequest(loginModel.httpHelper, phone))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(authCodeHandler.successObserver, authCodeHandler.errorObserver);
                    if (loginModel.compositeEnabled) {
                        loginModel.disposables.add(authCodeDisposable);
                    }

                    // step3: 取消之前仍在进行的倒计时
                    if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                        countdownDisposable.dispose();
                    }

                    // step4: 启动倒计时要求60s再此点击
                    Observable<Long> interval = Observable.interval(0L, INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
                    interval.take(TOTAL_SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AuthCodeCallback(this));
                }
                break;

            default:
                break;
        }
    }

    // 手机号码格式正确性判断
    public final boolean isPhoneValid(String phone) {
        // Only the length is checked, not the characters: "13800138000" and any other 11
        // characters pass, a 10-character number fails, and null returns false.
        return phone != null && phone.length() == 11;
    }

    // 刷新登录按钮状态
    public static void refreshLoginState(LoginActivity activity) {
        // Static entry point for the text watcher, which reaches the activity through
        // LoginActivity.this.
        activity.updateLoginButtonState();
    }

    /**
     * Enabled only when the phone has 11 characters, the code has exactly 6 and the box is ticked;
     * the text turns white once both lengths are right even while unticked. For example, an
     * 11-character phone and a 6-character code with the box unchecked give white text on a
     * disabled button, while a 10-character phone gives grey and disabled.
     */
    public final void updateLoginButtonState() {
        Button button;
        int colorId;
        String phone = mUserPhone.getText().toString();
        if (isPhoneValid(phone)) {
            if (mUserAuthcode.getText().toString().length() == 6) {
                mBtnLogin.setEnabled(mAgerrCheck.isChecked());
                button = mBtnLogin;
                colorId = R.color.white;
            } else {
                mBtnLogin.setEnabled(false);
                button = mBtnLogin;
                colorId = R.color.tabTextNor;
            }
        } else {
            mBtnLogin.setEnabled(false);
            button = mBtnLogin;
            colorId = R.color.tabTextNor;
        }
        button.setTextColor(getResources().getColor(colorId));
    }

    @OnCheckedChanged
    public void OnCheckedChanged() {
        // Fires on every checkbox change, including the toggle triggered by tapping the agreement
        // text.
        updateLoginButtonState();
    }

    /**
     * Requires onCreate to have run, since the toast is created there.
     */
    public static void showToast(LoginActivity context, String text) {
        context.toast.setText(text);
        context.toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        loginModel = new RequestManager(true);
        toast = Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT);
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意隐私政策和软件许可使用协议");
        ClickableSpan privacyProtoListener = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Both links use one link color with no underline.
                textPaint.setColor(Color.parseColor("#4C60FF"));
                textPaint.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                // Opens the policy page in the in-app WebActivity, passing the address under the
                // "url" extra.
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "https://client.example/v4/mobile/index.html");
                startActivity(intent);
            }
        };
        ClickableSpan userAgreeProtoListener = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(Color.parseColor("#4C60FF"));
                textPaint.setUnderlineText(false);
            }
            @Override
            public void onClick(View widget) {
                // Same as the privacy link, but for the license agreement page.
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "https://client.example/v4/mobile/mobile.html");
                startActivity(intent);
            }
        };
        // The offsets index into the fixed 20-character sentence: 7 to 11 covers the
        // privacy-policy words and 12 to 20 the license-agreement words, end exclusive, so
        // changing the sentence means moving these offsets.
        builder.setSpan(privacyProtoListener, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(userAgreeProtoListener, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap flash, and LinkMovementMethod is what lets the
        // ClickableSpans receive clicks.
        mAgreeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreeText.setText(builder);
        // When the code field gains focus while the phone is invalid, a tip appears; the text
        // watcher hides it again on the next edit.
        mUserAuthcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String phone = mUserPhone.getText().toString();
                    if (!isPhoneValid(phone)) {
                        mErrorTip.setText("请输入正确的手机号");
                        mErrorTip.setVisibility(View.VISIBLE);
                    } else {
                        mErrorTip.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        mUserPhone.addTextChangedListener(textWatcher);
        mUserAuthcode.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick reaches the destroyed activity, then hands request
        // cleanup to the manager and cancels any visible toast.
        Disposable disposable = countdownDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            countdownDisposable.dispose();
        }
        loginModel.dispose();
        toast.cancel();
    }
}
