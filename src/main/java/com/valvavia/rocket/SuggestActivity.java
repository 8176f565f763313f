/*
 * Feedback screen: a counter shows the typed length out of 120, and the submit button is enabled
 * only while the text is not empty. Submitting shows the loading dialog and sends the session's
 * phone and user id with the text as a FeedbackRequest. The request runs on the io scheduler and
 * delivers to SuggestResultCallback on the main thread.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.user.UserSession;
import app.http.request.FeedbackRequest;
import app.http.request.RequestSigner;
import app.http.request.RequestManager;
import app.ui.SuggestResultCallback;
import app.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SuggestActivity extends AppCompatActivity {
    @BindView(R.id.text_number)
    public TextView mTextNumberView; /*数字*/
    @BindView(R.id.edit_text)
    public EditText mEditTextView; /*输入框*/
    @BindView(R.id.commit_btn)
    public Button mCommitBtn; /*提交按钮*/

    public LoadingDialog loadingDialog;
    public RequestManager serverRequest;

    /**
     * Bound to the commit button by SuggestActivity_ViewBinding. Nothing in this method dismisses
     * the loading dialog it shows.
     */
    @OnClick
    public void OnClick(){
        loadingDialog.show();
        UserSession session = UserSession.InstanceHolder.instance;
        String phone = session.phone;
        String userId = session.userId;
        String content = mEditTextView.getText().toString();
        SuggestResultCallback callback = new SuggestResultCallback(this);
        RequestManager.RequestContext handler = serverRequest.new RequestContext(callback, null);
        RequestSigner httpUtils = serverRequest.httpHelper;
        Disposable disposable = Observable.create(new FeedbackRequest(httpUtils, phone, userId, content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler.successObserver, handler.errorObserver);
        // The subscription is kept in the manager's disposables only when compositeEnabled is set.
        if (serverRequest.compositeEnabled) {
            serverRequest.disposables.add(disposable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        ButterKnife.bind(this);
        serverRequest = new RequestManager(false);
        // Built with a null title and listener, then given the submit title.
        loadingDialog = new LoadingDialog(this,null,null);
        loadingDialog.setTitle("正在提交,请稍后...");

        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               //s 输入的字符  length 输入的字符长度
                mTextNumberView.setText(String.format("%d/120",s.length()));
                // Clearing the field disables the button again.
                mCommitBtn.setEnabled(!TextUtils.isEmpty(s));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
