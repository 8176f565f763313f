package com.valvavia.rocket;

import a.b.k.h_2;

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
import app.http.request.HttpUtils;
import app.http.request.RequestManager;
import app.ui.SuggestResultCallback;
import app.widget.LoadingDialog;

/**
 * Feedback form that submits free text with the session's phone and userId.
 */
public class SuggestActivity extends h_2 {
    @BindView(R.id.text_number)
    public TextView mTextNumberView; /*数字*/
    @BindView(R.id.edit_text)
    public EditText mEditTextView; /*输入框*/
    @BindView(R.id.commit_btn)
    public Button mCommitBtn; /*提交按钮*/

    public LoadingDialog loadingDialog;
    public RequestManager serverRequest;

    @OnClick
    public void OnClick(){
        loadingDialog.show();
        RequestManager requestManager = serverRequest;
        UserSession session = UserSession.InstanceHolder.instance;
        String phone = session.phone;
        String userId = session.userId;
        String content = mEditTextView.getText().toString();
        SuggestResultCallback callback = new SuggestResultCallback(this);
        RequestManager.ResponseHandler handler = requestManager.new ResponseHandler(callback, null);
        HttpUtils httpUtils = requestManager.httpUtils;
        d.a.h.b_2 disposable = d.a.b_2.a(new FeedbackRequest(httpUtils, phone, userId, content))
                .h(d.a.l.a_2.b)
                .c(d.a.g.a.a_2.a())
                .d(handler.onResult, handler.onError);
        if (requestManager.trackDisposables) {
            requestManager.disposables.e(disposable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        ButterKnife.a(this);
        serverRequest = new RequestManager(false);
        // No timeout listener, so nothing here reacts to a timeout.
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
                // Submission is possible only while the text is non-empty.
                mCommitBtn.setEnabled(!TextUtils.isEmpty(s));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
