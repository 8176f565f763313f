/*
 * Runs, switches and stops a VPN speed-up for one game from the task queue, and shows that game's
 * icon, name, packet loss and delay. onCreate and onNewIntent read the requested game id and the
 * controller's current game id. They then either fetch user info first (when there is no token) or
 * call startAcceleration directly. startAcceleration may ask before switching games, may do
 * nothing because the same game already runs, or may request a server list whose callback passes
 * the list to vpnController.startSpeedUp. Results arrive as DownloadProgress events in
 * OnSpeedingInfo, where pendingAction decides whether a stop finishes the screen or a switch
 * restarts acceleration. One shared AskDialog serves every prompt, so each prompt replaces the
 * text and listeners of the one before.
 */
package com.valvavia.rocket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.common.AppHelpers;
import app.model.DownloadProgress;
import app.ui.ResultActivity;
import app.user.TaskQueue;
import app.user.UserPrefs;
import app.user.UserSession;
import app.http.request.RequestSigner;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.http.request.VpnListRequest;
import app.download2.DownloadManager;
import app.ui.SpeedingTimerListener;
import app.ui.NavigateClickListener;
import app.ui.FinishClickListener;
import app.widget.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valvavia.rocket.Control.AskDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedingActivity extends ResultActivity  implements LoadingDialog.LoadingDialogListener {
    /**
     * Underlined hint link, filled in onCreate; the generated binding sends its taps to OnClick.
     */
    @BindView(R.id.tip_text)
    public TextView mTipTextView;    /*Tip TextView*/
    @BindView(R.id.game_icon)
    public ImageView mGameIconView; /*icon*/
    @BindView(R.id.game_name)
    public TextView mGameNameView; /*gamename*/
    @BindView(R.id.lost_package_text)
    public TextView mLostPackageView; /*lostPackage*/
    @BindView(R.id.delay_time_text)
    public TextView mDelayTimeView; /*delayTime*/
    @BindView(R.id.btn_stop)
    public View mStopView; /*stop*/
    @BindView(R.id.game_time)
    public TextView mGameTimeView; /*Game Time*/
    @BindView(R.id.btn_rungame)
    public View mBtnRunGameView; /*BtnRunGame*/

    public AskDialog askDialog;
    public LoadingDialog loadingDialog;

    public RequestManager serverRequest;
    /**
     * selectedGameId comes from the intent's gameId extra (0 when absent), and runningGameId from
     * the controller's getGameId; startAcceleration compares the two and copies selected into
     * running only when it goes ahead with a start.
     */
    public int selectedGameId = 0; /*点->启动加速需要加速的游戏*/
    public int runningGameId =0; /*实际在加速的游戏*/
    /**
     * Area id of the first part of the running task, sent with the server-list request.
     */
    public int serverId = 0;  /*加速器Id*/
    public String gameIconUrl = "";
    public String gameName = "";
    /**
     * Set just before vpnController.stopAccelerate(). OnSpeedingInfo resets it to 0 after handling any event.
     */
    public int  pendingAction = 0; /*1:停止  2：切换*/
    /**
     * Non-null only between onResume and onStop; the null check in onResume keeps a second timer
     * from starting.
     */
    public Disposable timerSubscription = null;

    /**
     * The annotation names no view id; SpeedingActivity_ViewBinding attaches this method to the
     * tip text.
     */
    @OnClick
    public void OnClick(){
        UserPrefs.showGuideDialog(this);
    }


    /**
     * Used when no token is present on create or on a new intent. It stores the auth info from the
     * response and then retries startAcceleration, which shows a failure message and finishes if
     * the token is still empty.
     */
    public RequestCallback userInfoCallback = new RequestCallback() {
        @Override
        public void deliver(String result,Map<String, Object> tag) {
            Log.i("kcc","onGetUserInfo->"+result);
            AppHelpers.readAuthInfo(result,null);
            restartSpeeding(SpeedingActivity.this);
        }
    };

    /**
     * A non-zero code, an empty list or any parse failure dismisses the loading dialog and
     * finishes after the message. On success the dialog stays open with a new title until the first OnSpeedingInfo
     * event dismisses it.
     */
    public RequestCallback serverListCallback=new RequestCallback() {
        @Override
        public void deliver(String result,Map<String, Object> tag) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if(resultJson.getInt("code")!=0){
                    /*返回错误码*/
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    showMessage("获取加速服务列表失败,请重试", true,null);
                }else {
                    // A missing or non-array server_list throws here and reaches the catch block;
                    // the length test handles an empty array.
                    JSONArray serverList =  resultJson.getJSONArray("server_list");
                    if((serverList==null) || (serverList.length()<=0)){
                        /*提示 服务器列表无效*/
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        showMessage("加速器节点为空，无法加速", true,null);
                    }else{
                        loadingDialog.setTitle("正在筛选最优路线,请稍后...");
                        // Looked up by runningGameId, which startAcceleration set to the selected
                        // game before it sent the request.
                        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.findTaskById(runningGameId, true);
                        DownloadManager.InstanceHolder.instance.vpnController.startSpeedUp(SpeedingActivity.this,task, serverList);
                    }
                }
            }catch (Exception ex){
                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ex.printStackTrace();
                showMessage("获取加速服务列表异常,请重试", true,null);
            }
        }
    };

    /**
     * Loads the icon URL with a circle crop, using the launcher icon as placeholder and error
     * image. It then shows the name and the controller's stored loss rate and best ping, which
     * OnSpeedingInfo later overwrites with the values carried by each event.
     */
    public void refreshGameViews(){
        RequestBuilder<Drawable> requestDrawable = Glide.with(SpeedingActivity.this)
                .load(gameIconUrl);
        requestDrawable.apply(
                RequestOptions.bitmapTransform(new CircleCrop())
                        .placeholder(R.mipmap.ic_launcher_round)
                        .error(R.mipmap.ic_launcher_round)
        );
        requestDrawable.into(mGameIconView);
        mGameNameView.setText(gameName);
        // The cast truncates the loss rate, so 12.7 is shown as "12%".
        mLostPackageView.setText(String.format("%d%%",(int)DownloadManager.InstanceHolder.instance.vpnController.speedPercent));
        mDelayTimeView.setText(String.format("%dms",DownloadManager.InstanceHolder.instance.vpnController.bestPing));
    }

    /**
     * One-button prompt: an empty negative label hides the cancel button. On confirm it opens
     * targetClass when one is given, then finishes if finishAfter is set, so the new screen starts
     * before this one closes.
     */
    public void showMessage(String message,final boolean finishAfter,final Class<?> targetClass){
        showAskDialog("", "", "确定", message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(targetClass!=null){
                    startActivity(new Intent(SpeedingActivity.this,targetClass));
                }
                if (finishAfter){
                    SpeedingActivity.this.finish();
                }
            }
        }, null);
    }

    /**
     * Requires a session token. Three outcomes: another game is running under the controller, so
     * ask before switching; the selected game is already running, so only refresh the views;
     * otherwise request the VPN server list for the selected game.
     */
    public final void startAcceleration(){
        if(TextUtils.isEmpty(UserSession.InstanceHolder.instance.token)){
            showMessage("用户信息获取失败，请重试", true,null);
            return;
        }

        // Shows the game that is currently running first, so the screen reflects it even while the
        // switch question is open.
        TaskQueue.TaskItem oriTask = TaskQueue.InstanceHolder.instance.findTaskById(runningGameId,true);
        if(oriTask!=null){
            gameIconUrl = oriTask.iconUrl;
            gameName = oriTask.gameName;
            refreshGameViews();
        }

        /*当前有游戏在加速,点开的不等于当前正在加速*/
        if((runningGameId!=0) && (runningGameId!= selectedGameId) && (DownloadManager.InstanceHolder.instance.vpnController.isRunning())){
            final TaskQueue.TaskItem orTask = TaskQueue.InstanceHolder.instance.findTaskById(runningGameId,true);
            final TaskQueue.TaskItem selTask = TaskQueue.InstanceHolder.instance.findTaskById(selectedGameId,true);
            // If either task is missing from the queue, the method returns with no prompt and no
            // request.
            if((orTask==null)||(selTask==null)){
                return;
            }

            showAskDialog("", "取消", "切换",String.format("一次只能加速一个游戏，是否停止[%s]切换到[%s]?", orTask.gameName, selTask.gameName), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the running state again at confirm time; if the VPN stopped in the
                    // meantime, the switch becomes a direct start of the selected game.
                    if(DownloadManager.InstanceHolder.instance.vpnController.isRunning()){
                        loadingDialog.setTitle("正在切换，请稍后...");
                        loadingDialog.show();
                        // Must be set before stopAccelerate, so the stop event reaching
                        // OnSpeedingInfo sees 2 and restarts with the selected game.
                        pendingAction = 2;/*加速停止之后，重置*/
                        DownloadManager.InstanceHolder.instance.vpnController.stopAccelerate();
                    }else {
                        runningGameId = selectedGameId;
                        startAcceleration();
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling leaves the current acceleration running and closes this screen.
                    SpeedingActivity.this.finish();
                }
            });
            return;
        }else if((runningGameId== selectedGameId) && (DownloadManager.InstanceHolder.instance.vpnController.isRunning())){
            /*点开的游戏正在加速，不重新获取*/
            return;
        }
        /*启动加速*/
        runningGameId = selectedGameId;
        // Reached when the controller is not running or runningGameId is 0. The selected game's
        // task supplies the icon, the name and, from its first part, the area id sent as serverId.
        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.findTaskById(runningGameId,true);
        gameIconUrl = task.iconUrl;
        gameName = task.gameName;
        refreshGameViews();
        serverId = task.parts.get(0).areaId;
        loadingDialog.setTitle("正在获取VPN服务列表,请稍后...");
        loadingDialog.show();
        // The request runs on the io scheduler and delivers on the main thread to the observers of
        // a RequestContext built around serverListCallback; "2000" is passed through unchanged.
        RequestManager.RequestContext handler = serverRequest.new RequestContext(serverListCallback, null);
        RequestSigner httpUtils = serverRequest.httpHelper;
        Disposable disposable = Observable.create(new VpnListRequest(httpUtils, "2000", serverId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler.successObserver, handler.errorObserver);
        // The subscription is kept in the manager's disposables only when compositeEnabled is set.
        if (serverRequest.compositeEnabled) {
            serverRequest.disposables.add(disposable);
        }
    }

    /**
     * Called on the main thread for each controller event. As the log and views use them, progress
     * is the event type, total the result code, scale the loss percent, status the delay in ms and
     * title the message. Example: type 2 with code 0 finishes the screen when pendingAction is 1,
     * starts the selected game when it is 2, and only updates the views when it is 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSpeedingInfo(DownloadProgress info){
        Log.i("VpnInfo",String.format("type:%d,value:%d,info:%s",info.progress,info.total,info.title));

        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

        mLostPackageView.setText(String.format("%d%%",(int)info.scale));
        mDelayTimeView.setText(String.format("%dms",info.status));

        /*时长不足，引导充值*/
        if((info.progress==1 || info.progress==3) &&(info.total==3)){
            showAskDialog("", "取消", "确定","时长不足，是否充值",
                    new NavigateClickListener(SpeedingActivity.this, PayActivity.class,true),
                    new FinishClickListener(SpeedingActivity.this,true)
            );
        }else if((info.progress==1 || info.progress==3)&&(info.total==5 || info.total==6)){
            /*登录失效，重新登录*/
            UserSession.InstanceHolder.instance.logOut();
            // Codes 5 and 6 log the session out, then open the login screen and finish once the
            // message is confirmed.
            showMessage(info.title, true,LoginActivity.class);
            pendingAction = 0;
        }else if ((info.progress==1)&&(info.total!=0)){
            // Any other non-zero code of type 1 shows the message and finishes; type 3 with a code
            // other than 3, 5 or 6 reaches the last branch instead.
            showMessage(info.title, true,null);
        }else if ((info.progress==1)&&(info.total==0)){
            // Type 1 with code 0 is the started case: the screen stays, and the guide appears if
            // the prefs ask for it.
            if(UserPrefs.InstanceHolder.instance.shouldShowGuide()){
                UserPrefs.showGuideDialog(this);
            }
        }else if(info.progress<3){
            // Types below 3 other than 1 depend on pendingAction. A non-zero stop result shows the
            // message but keeps the screen, and with no action pending nothing beyond the view
            // update happens.
            if((pendingAction==1|| pendingAction==2)&&(info.progress==2)&&(info.total!=0)){
                showMessage(info.title, false,null);
            }else if((pendingAction==1)&&(info.progress==2)&&(info.total==0)){
                finish();
            }else if((pendingAction==2)&&(info.progress==2)&&(info.total==0)){
                // Switch completion: the stop succeeded, so the selected game becomes the running
                // one and the start path runs again.
                runningGameId = selectedGameId;
                startAcceleration();
            }
        }else{
            showMessage(info.title, true,null);
        }
        // Cleared after every event, so a pending stop or switch applies only to the next event
        // received.
        pendingAction = 0;
    }

    /**
     * Static entry point used by userInfoCallback to rerun startAcceleration on the given
     * activity.
     */
    public static void restartSpeeding(SpeedingActivity activity){
        activity.startAcceleration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_speeding);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        askDialog = new AskDialog(this);
        // Passing this as listener routes the dialog's timeout to onTimeout.
        loadingDialog = new LoadingDialog(this,"正在筛选最优路线...",this);
        serverRequest = new RequestManager(false);

        final Intent intent = getIntent();
        mTipTextView.setText(Html.fromHtml("<u>温馨提示:怎么防止加速中断?</u>"));
        this.selectedGameId = intent.getIntExtra("gameId",0);
        runningGameId = DownloadManager.InstanceHolder.instance.vpnController.getGameId();

        // Does nothing unless the controller is running. Confirming shows the loading dialog and
        // sets pendingAction to 1, so the resulting stop event finishes the screen.
        mStopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DownloadManager.InstanceHolder.instance.vpnController.isRunning()){
                    showAskDialog("", "取消", "确定","停止加速可能导致游戏中断，是否停止?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.setTitle("正在停止加速...");
                            loadingDialog.show();
                            pendingAction = 1;
                            DownloadManager.InstanceHolder.instance.vpnController.stopAccelerate();
                        }
                    }, null);
                }
            }
        });

        // Launches the running game's launcher activity; taps do nothing while the controller is
        // stopped.
        mBtnRunGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DownloadManager.InstanceHolder.instance.vpnController.isRunning()){
                    // task.packageName is the package to launch.
                    TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.findTaskById(runningGameId,true);
                    if(task!=null){
                        Context context = SpeedingActivity.this;
                        String packageName = task.packageName;
                        int errorCode = 0;
                        try {
                            String className = "";
                            PackageManager packageManager = RocketApp.application.getPackageManager();
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mainIntent.setPackage(packageName);
                            // No launcher activity (a game not installed) leaves className empty;
                            // the installed check below then reports not installed (-1).
                            List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);
                            ResolveInfo info = infos.isEmpty() ? null : infos.get(0);
                            if (info != null) {
                                className = info.activityInfo.name;
                            }
                            // Installed package names are collected into a list and checked with
                            // contains; only an installed package is launched, with
                            // FLAG_ACTIVITY_NEW_TASK so it opens in its own task.
                            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                            List<String> apps = new ArrayList<String>();
                            if (packages != null) {
                                for (int i = 0; i < packages.size(); i++) {
                                    PackageInfo p = packages.get(i);
                                    apps.add(p.packageName);
                                }
                            }
                            if (apps.contains(packageName)) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName(packageName, className);
                                intent.setComponent(cn);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                errorCode = -1;
                            }
                        }catch (Exception ex){
                            ex.getMessage();
                            errorCode = 1;
                        }
                        // errorCode 0 means the launch was sent and nothing is shown; -1 means not
                        // installed and 1 means an exception was thrown; both error cases show a
                        // message and finish this screen.
                        if(errorCode==1){
                            showMessage(String.format("启动游戏:游戏[%d]启动异常，请稍后重试",runningGameId),true,null);
                        }else if(errorCode==-1){
                            showMessage(String.format("启动游戏:游戏[%d]不存在，请安装后重试",runningGameId),true,null);
                        }
                    }else{
                        showMessage(String.format("启动游戏:获取游戏[%d]资源信息失败，请稍后重试",runningGameId),true,null);
                    }
                }
            }
        });

        // Without a token the user info is fetched by phone first, and userInfoCallback then
        // starts acceleration; with a token it starts now.
        if(TextUtils.isEmpty(UserSession.InstanceHolder.instance.token)){
            serverRequest.fetch(UserSession.InstanceHolder.instance.phone,userInfoCallback);
        }else{
            startAcceleration();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.selectedGameId = intent.getIntExtra("gameId",0);
        runningGameId = DownloadManager.InstanceHolder.instance.vpnController.getGameId();

        if(TextUtils.isEmpty(UserSession.InstanceHolder.instance.token)){
            serverRequest.fetch(UserSession.InstanceHolder.instance.phone,userInfoCallback);
        }else{
            startAcceleration();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(timerSubscription==null) {
             // interval(0, 1, SECONDS) ticks at once and then every second; SpeedingTimerListener
             // receives each tick on the main thread.
             timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SpeedingTimerListener(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing here and nulling the field lets onResume start a fresh timer when the screen
        // returns.
        if ((timerSubscription != null) && (!timerSubscription.isDisposed())) {
            timerSubscription.dispose();
        }
        timerSubscription = null;
    }

    @Override
    public void onTimeout() {
        showMessage(String.format("启动超时,请稍后重试"),true,null);
    }

    /**
     * Reconfigures the single shared askDialog. An empty btnNo hides the negative button, and back
     * presses and outside touches cannot dismiss the dialog. Both listeners are assigned directly,
     * so passing null replaces whatever the previous prompt set.
     */
    public void showAskDialog(String title, String btnNo, String btnYes, String message, View.OnClickListener clickCallback,View.OnClickListener clickCallback_no) {
        askDialog.setTitle(title);
        askDialog.setContent(message, null);

        if (TextUtils.isEmpty(btnNo)) {
            askDialog.setNegativeVisible(false);
        } else {
            askDialog.negativeText = btnNo;
            if (askDialog.mNegativeBtn != null) {
                askDialog.mNegativeBtn.setText(btnNo);
            }
            askDialog.setNegativeVisible(true);
        }

        askDialog.setCanceledOnTouchOutside(false);
        askDialog.setCancelable(false);
        askDialog.setPositiveButton(btnYes, null);
        askDialog.positiveListener = clickCallback;
        askDialog.negativeListener = clickCallback_no;
        askDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
