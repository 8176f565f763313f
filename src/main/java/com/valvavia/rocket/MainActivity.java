/*
 * Hosts the app's three-page main screen and the login upkeep behind it. onCreate restores the
 * device id and the stored login into the UserSession singleton, posts the app version as a sticky
 * event, may ask for an update, fills a ViewPager with three fragments and registers a
 * connectivity receiver. Tab buttons and pager pages are kept in step through selectTab and
 * onPageSelected, which share the index order 0, 1, 2. EventBus events drive the rest: they switch
 * pages, fetch user info or the guide text, and, when a UserSession is posted, start a
 * three-minute login check whose replies go to authCallback.
 */
package com.valvavia.rocket;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.NetworkStateReceiver;
import app.adapter.FragmentListPagerAdapter;
import app.core2.CommonUtils;
import app.download2.DownloadManager;
import app.download2.VpnController;
import app.http.request.CheckLoginRequest;
import app.http.request.RequestSigner;
import app.http.request.LoginInfoReport;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.model.CountHolder;
import app.model.EmptyEvent;
import app.model.IntFlag;
import app.model.Marker;
import app.model.PackageInfo2;
import app.update2.UpdateHelper;
import app.user.UserPrefs;
import app.user.UserSession;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import app.callback.AuthCheckCallback;
import app.common.AppHelpers;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.Control.TabButton;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.tab_game)
    public TabButton mTabGame;
    @BindView(R.id.tab_speed)
    public TabButton mTabGameSpeed;
    @BindView(R.id.tab_user)
    public TabButton mTabGameUser;
    @BindView(R.id.main_view_pager)
    public ViewPager mViewPager;

    /**
     * Random UUID made once per install and kept under "device_id"; static so it can be read
     * without an instance, and empty until onCreate has run.
     */
    public static String deviceId = "";
    public List<Fragment> fragments = new ArrayList<>();
    public FragmentListPagerAdapter pagerAdapter = null;
    /**
     * Set by the first UserSession event that has a phone; while it is non-null, later events
     * start no second timer.
     */
    public Disposable timerSubscription;
    public AskDialog askDialog;
    public RequestManager apiClient;
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    public NetworkStateReceiver networkReceiver = new NetworkStateReceiver();
    public IntentFilter connectivityFilter = new IntentFilter();

    /**
     * Handles the login-check reply: {"result":false,"message":m} logs the user out and shows m,
     * while {"result":true} may fetch user info. A reply with code -1001 is dropped whatever its
     * result. Bad JSON, a missing result, or a failed reply with no message all end in
     * onException, which only logs.
     */
    public RequestCallback authCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            Log.i("kcc", "onCheckAuthResponse->" + responseText);
            AuthCheckCallback checkCallback = new AuthCheckCallback() {
                @Override
                public void onAuthFailed(String errmsg) {
                    // One dialog is made lazily and reused, so repeated failures reconfigure the
                    // same instance instead of stacking new ones.
                    if (askDialog == null)
                        askDialog = new AskDialog(MainActivity.this);
                    // The session is cleared before the dialog appears, so the user is logged out
                    // whether or not OK is pressed.
                    UserSession.InstanceHolder.instance.logOut();
                    askDialog.setCanceledOnTouchOutside(false);
                    askDialog.setTitle("账户异常提醒");
                    askDialog.setPositiveButton("确定", null);
                    askDialog.setNegativeVisible(false);
                    askDialog.setContent(errmsg, null);
                    askDialog.show();
                    // Pressing OK only starts LoginActivity; this activity is not finished and
                    // stays beneath it.
                    askDialog.positiveListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                    };
                }

                @Override
                public void onException(String errmsg) {
                    Log.i("User", "CheckAuth exception:" + errmsg);
                }

                @Override
                public void onAuthPassed() {
                    // User details are fetched by phone only while the session has no token; with
                    // a token the check ends here.
                    String userId = UserSession.InstanceHolder.instance.token;
                    if (TextUtils.isEmpty(userId))
                        apiClient.fetch(UserSession.InstanceHolder.instance.phone, userInfoCallback);
                }
            };

            try {
                JSONObject jso = new JSONObject(responseText);
                boolean result = jso.getBoolean("result");
                // The code field is optional: if it is missing, the stack trace is printed and the
                // result is still applied.
                try {
                    int errCode = jso.getInt("code");
                    if (errCode == -1001)  return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!result)
                    checkCallback.onAuthFailed(jso.getString("message"));
                else
                    checkCallback.onAuthPassed();

            } catch (Exception ex) {
                ex.printStackTrace();
                checkCallback.onException(ex.getMessage());
            }
        }
    };
    /**
     * Parsing is left to AppHelpers.readAuthInfo; the request comes from a passed login check with
     * no token, or from a Marker event.
     */
    public RequestCallback userInfoCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            Log.i("kcc", "onGetUserInfo->" + responseText);
            AppHelpers.readAuthInfo(responseText, null);
        }
    };
    /**
     * Stores data.content in UserPrefs.warningText when code is 0; any other code or parse error
     * leaves it unchanged, so the retry handlers, which request only while it is empty, will ask
     * again.
     */
    public RequestCallback guideTextCallback = new RequestCallback() {
        @Override
        public void deliver(String responseText, Map<String, Object> requestContext) {
            Log.i("kcc", "onGetGuideText->" + responseText);
            try {
                JSONObject jso = new JSONObject(responseText);
                int errCode = jso.getInt("code");
                if (errCode == 0) {
                    JSONObject jdata = jso.getJSONObject("data");
                    if ( jdata != null)
                        UserPrefs.warningText = jdata.getString("content");
                }
            }catch (Exception ex) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("VpnModule", "MainActivity onCreate");
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // apiClient is made first: the sticky handlers below use it during register().
        apiClient = new RequestManager(false);
        EventBus.getDefault().register(this);
        UserPrefs prefs = UserPrefs.InstanceHolder.instance;
        // An empty stored value gets a new UUID, written with commit() so it is on disk before
        // startup continues.
        deviceId = prefs.prefs.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.prefs.edit();
            editor.putString("device_id", deviceId);
            editor.commit();
        }
        // Restores the last login from preferences; when nothing is stored, the session gets empty
        // strings.
        UserSession.InstanceHolder.instance.logIn(prefs.prefs.getString("user_phone", ""),
                prefs.prefs.getString("user_authcode", ""), prefs.prefs.getString("user_id", ""));
        UserSession.InstanceHolder.instance.setNickname(prefs.prefs.getString("user_icon", ""));

        DownloadManager dm = DownloadManager.InstanceHolder.instance;
        // A controller is created only if the singleton has none, so one made by an earlier
        // activity instance is reused.
        if (dm.vpnController == null )
            dm.vpnController = new VpnController(this);

        PackageInfo pkg = CommonUtils.getPackageInfo(RocketApp.application);
        // Posted sticky, so subscribers that register later still receive the version name.
        if ( pkg != null)
            EventBus.getDefault().postSticky(new PackageInfo2(pkg.versionName,"",false));

        // The update check runs unless "check_version" is stored as false; an absent key counts as
        // true.
        if ( prefs.prefs.getBoolean("check_version", true))
            UpdateHelper.requestUpdateInfo(false, getFragmentManager(), false, true);

        // Insertion order is the page index (0 game, 1 speed, 2 user), which selectTab and
        // onPageSelected rely on.
        fragments.add(new GameFragment());
        fragments.add(new SpeedFragment());
        fragments.add(new UserFragment());

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed;
        // the other pages stay started.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);

        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, connectivityFilter);
    }

    @OnClick
    public void onClick(View v) {
        // Only the three tab ids act; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.tab_game:
            case R.id.tab_speed:
            case R.id.tab_user:
                selectTab(v);
                break;
            default:
                break;
        }
    }

    /**
     * Checks exactly one button and moves the pager to its page; any view other than the game or
     * speed tab selects page 2. Changing the page fires onPageSelected through the pager listener,
     * which calls back here with the same button.
     */
    public final void selectTab(View v) {
        mTabGame.setCheck(v == mTabGame);
        mTabGameSpeed.setCheck(v == mTabGameSpeed);
        mTabGameUser.setCheck(v == mTabGameUser);
        if (v == mTabGame)
            mViewPager.setCurrentItem(0);
        else if (v == mTabGameSpeed)
            mViewPager.setCurrentItem(1);
        else
            mViewPager.setCurrentItem(2);
    }

    @OnPageChange
    public void onPageSelected(int pos) {
        TabButton tabButton = mTabGame;
        switch (pos) {
            case 0:
                tabButton = mTabGame;
                break;
            case 1:
                tabButton = mTabGameSpeed;
                break;
            case 2:
                tabButton = mTabGameUser;
                break;
            default:
                return;
        }
        selectTab(tabButton);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSwitchPager(CountHolder count) {
        onPageSelected(count.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRetryGetUserInfo(Marker marker) {
        if (UserSession.InstanceHolder.instance.hasPhone())
            apiClient.fetch(UserSession.InstanceHolder.instance.phone, userInfoCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnRetryGetGuideText(EmptyEvent event) {
        if (apiClient != null && TextUtils.isEmpty(UserPrefs.warningText))
            apiClient.postJson("2000", CommonUtils.getRomName(), guideTextCallback);
        }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnNetStatusChanged(IntFlag flag) {
        if (apiClient != null && TextUtils.isEmpty(UserPrefs.warningText))
            apiClient.postJson("2000", CommonUtils.getRomName(), guideTextCallback);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserStatusChange(UserSession session) {
        // Re-check the login every three minutes while a phone is bound
        if (session.hasPhone() && (timerSubscription == null)) {
            // The interval starts at 0, so the first check runs at once and then every three
            // minutes; each tick is handled on the main thread.
            timerSubscription = Observable.interval(0L, 3L, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) {
                    // Each tick consults the singleton session, so a logout stops the requests but
                    // not the timer; the values sent come from the session captured by the first
                    // event.
                    if (UserSession.InstanceHolder.instance.hasPhone()) {
                        RequestManager mgr = apiClient;
                        String mobile = session.userId;
                        String authCode = session.icon;
                        String userId = session.phone;
                        if (mgr == null) throw null;
                        RequestManager.RequestContext ctx = mgr.new RequestContext(authCallback, null);
                        RequestSigner httpHelper = mgr.httpHelper;

                        if (httpHelper == null) throw null;
                        // The check runs on an io thread, and its reply returns on the main thread
                        // to ctx's observers; ctx was built with authCallback. The manager keeps
                        // the disposable only when compositeEnabled is set.
                        Disposable disposable = Observable.create(new CheckLoginRequest(httpHelper, userId, mobile, authCode))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ctx.successObserver, ctx.errorObserver);
                        if (mgr.compositeEnabled)
                            mgr.disposables.add(disposable);
                    }
                }
            });
        }

        // dirty is read and cleared before acting, so each change is reported once even if the
        // sticky event is delivered again.
        boolean dirty = session.dirty;
        session.dirty = false;
        if (dirty) {
            if (session.hasPhone()) {
                RequestManager mgr = this.apiClient;
                String userId = session.phone;
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void deliver(String responseText, Map<String, Object> requestContext) {
                        try {
                            if (responseText.equals("ERROR_PUT_SUCCESS")) {  }
                        } catch (Exception ex) {
                        }
                    }
                };
                if (mgr == null) throw null;
                RequestManager.RequestContext ctx = mgr.new RequestContext(callback, null);
                RequestSigner httpHelper = mgr.httpHelper;

                if (httpHelper == null) throw null;
                // Reports the login for session.phone; the reply is not acted on.
                Disposable disposable = Observable.create(new LoginInfoReport(httpHelper, userId))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ctx.successObserver, ctx.errorObserver);
                if (mgr.compositeEnabled)
                    mgr.disposables.add(disposable);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("VpnModule", "MainActivity onDestroy");
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
        // The login re-check ends with the screen that shows its dialog.
        if (timerSubscription != null)
            timerSubscription.dispose();
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so this activity and its login
        // timer keep running.
        moveTaskToBack(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
