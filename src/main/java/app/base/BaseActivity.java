/*
 * Base screen that links each activity to the app-wide activity list and to a Handler whose
 * callback is the activity itself. onCreate locks portrait orientation, takes the shared
 * BaseApplication instance, adds the activity to that list, then calls initData before initView.
 * onDestroy removes it again. The handler is built in onCreate, cleared of pending work in onStop,
 * rebuilt if absent on resume or on an activity result, and set to null in onDestroy.
 */
package app.base;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.core.BaseApplication;
import com.valvavia.rocket.R;
import app.util.Logger;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener {
    public BaseApplication app;
    public Handler handler;

    /**
     * Builds the handler only when it is absent, so repeated resumes keep one instance. It is
     * built before the app check, so the handler exists even when the NullPointerException for a
     * missing app is thrown.
     */
    public final void initHandler() {
        if (handler == null)
            handler = new Handler(this);
        if (app == null)
            throw new NullPointerException();
        if (handler == null)
            Logger.error(BaseApplication.TAG, "<Func setCurrHandler> handler is null");
    }

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    @Override
    public void onBackPressed() {
        Logger.info("BaseActCompat", "<File: BaseActCompat  Func: onBackPressed> start.");
        super.onBackPressed();
        // Called after super so the finish animation replaces the default transition for this back
        // press.
        overridePendingTransition(R.anim.finish_activity_enter, R.anim.finish_activity_exit);
        Logger.info("BaseActCompat", "<File: BaseActCompat  Func: onBackPressed> end.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置手机竖屏
        // Precondition: BaseApplication.instance is set only in the main process, and app is
        // dereferenced just below, so this base class needs the main process.
        app = BaseApplication.instance;
        handler = new Handler(this);
        List<Activity> activities = app.activities;
        if (activities != null)
            activities.add(this);
        for (int i = 0; i < app.activities.size(); i++) {
            Logger.debug(BaseApplication.TAG, "<func: addAct> ---" + i + "-----" + app.activities.get(i).getClass().getSimpleName());
        }
        // initData runs first so a subclass's initView can build on the data it prepared.
        initData(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the handler lets initHandler rebuild it if this object is used again.
        this.handler = null;
        if (app != null) {
            List<Activity> activities = app.activities;
            if (activities != null)
                activities.remove(this);
            for (int i = 0; i < app.activities.size(); i++) {
                Logger.debug(BaseApplication.TAG, "<func: RemoveAct> ---" + i + "-----" + app.activities.get(i).getClass().getSimpleName());
            }
            if (app.activities != null)
                app.activities.size();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initHandler();
    }

    public Handler getHandler(){
        return this.handler;
    }


    @Override
    public void onResume() {
        super.onResume();
        initHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A null token removes every pending callback and message. The handler is non-null here
        // because only onDestroy clears it, and onDestroy comes after onStop.
        this.handler.removeCallbacksAndMessages(null);
    }

}
