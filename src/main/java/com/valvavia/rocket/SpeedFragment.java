/*
 * Shows the signed-in user's list of accelerated games and keeps it in step with the server and
 * with installs. The adapter reads TaskQueue's list from getTaskList(true). The three
 * RequestCallbacks change TaskQueue.finishedTasks (refill, add, delete) and then notify the
 * adapter. List requests start from onResume, network-status events and user-change events, with
 * listRequestAllowed and gameListNeeded deciding when a new one may go out. Installs start in
 * onPermissionsGranted, and onResume checks the remembered game on return. EventBus registration
 * and the request manager live from onCreateView to onDestroyView.
 */
package com.valvavia.rocket;

import androidx.recyclerview.widget.SimpleItemAnimator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.core2.CommonUtils;
import app.core2.PingRunner;
import app.model.CodeHolder;
import app.model.EmptyEvent;
import app.model.IdList;
import app.model.IntFlag;
import app.model.TaskResult;
import app.http.request.AddGameRequest;
import app.http.request.RequestSigner;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.install.InstallManager;
import app.user.TaskQueue;
import app.user.UserSession;
import app.adapter.GameListAdapter2;
import app.download.NodeTestResult;
import app.download2.DownloadManager;
import app.callback.ResultCallback;
import app.common.AppHelpers;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SpeedFragment extends Fragment implements GameListAdapter2.GameListListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Created in onCreateView, and its pending requests are disposed in onDestroyView.
     */
    public RequestManager gameRequester;
    public GameListAdapter2 speedAdapter;
    public InstallManager installManager;

    /**
     * Cleared when onResume or OnNetStatusChanged posts a list request, and set again when a
     * response arrives or the view is destroyed. This keeps those two paths from sending a second
     * request while one is in flight.
     */
    public boolean listRequestAllowed = true;
    /**
     * Stays true until a list response with code 0 is parsed. onResume() only requests while it is true.
     */
    public boolean gameListNeeded = true;
    public EmptyEvent eventHolder;

    public Unbinder unbinder;
    /**
     * Phone number of the user whose list is loaded. A different number arriving in
     * OnUserStatusChange clears the list.
     */
    public String currentUserId;
    /**
     * List position of the game whose install was started; -1 means none, so getTask finds nothing
     * to check in onResume.
     */
    public int pendingGamePosition = -1;
    @BindView(R.id.work_page)
    public View mWorkPage;

    @BindView(R.id.net_err_page)
    public View mNetErrPage;

    @BindView(R.id.speed_list)
    public RecyclerView mSpeedView;

    @BindView(R.id.no_game_pannel)
    public View mNoGamePannel;

    /**
     * 游戏列表
     */
    public RequestCallback gameListCallback = new RequestCallback() {
        @Override
        public void deliver(String text, Map<String, Object> params) {
            // Reset before parsing, so that even an error or unparsable reply allows the next
            // request.
            listRequestAllowed = true;
            Log.i("kcc", "onUserGameListResponse->" + text);
            try {
                JSONObject rootObj = new JSONObject(text);
                if (rootObj.getInt("code") == 0) {
                    JSONArray gameList = rootObj.getJSONArray("gameList");
                    if (gameList != null) {
                        // Empties the list before the refill, so a repeated response replaces
                        // entries instead of duplicating them.
                        TaskQueue.InstanceHolder.instance.clearTasks(true);
                        for (int i = 0; i < gameList.length(); ++i) {
                            JSONObject gameObj = (JSONObject) gameList.get(i);
                            if (gameObj != null) {
                                TaskQueue.TaskItem task = new TaskQueue.TaskItem();
                                // getInt and getString throw on a missing key, which sends the
                                // whole response to the catch; entries already added stay in the
                                // list.
                                task.id = gameObj.getInt("gameId");
                                // The JSON keys land in these fields exactly as written. Some field
                                // names differ from their keys, for example version holds ver and
                                // packageName holds processName.
                                task.iconUrl = gameObj.getString("iconUrl");
                                task.buildSearchText(gameObj.getString("gameName"), gameObj.getString("py"));
                                task.resourceUrl = gameObj.getString("resourceUrl");
                                task.version = gameObj.getString("ver");
                                task.packageName = gameObj.getString("processName");
                                task.activityName = gameObj.getString("activityName");
                                task.remark = gameObj.getString("remark");
                                // Only entries with inner == 0 are marked adapted.
                                task.adapted = gameObj.getInt("inner") == 0;

                                // areaList must be present or the entry throws. An empty array
                                // leaves parts unset.
                                JSONArray areaList = gameObj.getJSONArray("areaList");
                                if (areaList != null && areaList.length() > 0) {
                                    task.parts = new ArrayList<TaskQueue.TaskPart>();
                                    for (int k = 0; k < areaList.length(); ++k) {
                                        JSONObject areaObj = areaList.getJSONObject(k);
                                        if (areaObj != null) {
                                            TaskQueue.TaskPart part = new TaskQueue.TaskPart();
                                            part.areaId = areaObj.getInt("id");
                                            part.recommended = areaObj.getInt("isRecommended");
                                            part.label = areaObj.getString("areaName");
                                            task.parts.add(part);
                                        }
                                    }
                                }

                                // Works out the entry's state before it becomes visible in the
                                // list.
                                AppHelpers.refreshGameState(task);
                                TaskQueue.InstanceHolder.instance.finishedTasks.add(task);
                            }
                        }
                    }

                    // Set only on code 0, so a failed or unparsable response lets onResume() retry.
                    gameListNeeded = false;
                    speedAdapter.notifyDataSetChanged();
                    // The "no games" panel appears only when the refilled list is empty.
                    mNoGamePannel.setVisibility(TaskQueue.InstanceHolder.instance.isListEmpty(true) ? View.VISIBLE : View.GONE);
                } else {
                    // A non-zero code changes neither the list nor gameListNeeded, so onResume
                    // will ask again; a missing msg key throws into the catch.
                    rootObj.getString("msg");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                // The list may be half refilled; the rows show what it holds.
                speedAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * 添加进加速列表
     */
    public RequestCallback addGameCallback = new RequestCallback() {
        @Override
        public void deliver(String text, Map<String, Object> params) {
            Log.i("kcc", "onAddUserGameListResponse->" + text);
            // The parsed outcome is routed to one of these three handlers: code 0, another code,
            // or a parse error.
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onSuccess() {
                    // gameID comes from the params map built in OnAddUserGame and is unboxed here.
                    int gameId = (Integer) params.get("gameID");
                    TaskQueue taskQueue = TaskQueue.InstanceHolder.instance;
                    TaskQueue.TaskItem task = null;
                    // 先在用户列表中查找，找不到再从全部游戏中查找并加入用户列表
                    for (int i = 0; i < taskQueue.finishedTasks.size(); ++i) {
                        TaskQueue.TaskItem item = taskQueue.finishedTasks.get(i);
                        if (item != null && item.id == gameId) {
                            task = item;
                            break;
                        }
                    }
                    // Fallback to the full game list. A match there is appended to finishedTasks
                    // so it shows up; for example, id 7 found only in tasks becomes the last user
                    // entry.
                    if (task == null) {
                        for (int i = 0; i < taskQueue.tasks.size(); ++i) {
                            TaskQueue.TaskItem item = taskQueue.tasks.get(i);
                            if (item != null && item.id == gameId) {
                                task = item;
                                taskQueue.finishedTasks.add(task);
                                break;
                            }
                        }
                    }
                    // If the id is in neither list, the response changes nothing on screen.
                    if (task != null) {
                        AppHelpers.refreshGameState(task);
                        speedAdapter.notifyDataSetChanged();
                        mNoGamePannel.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "添加游戏失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(String message) {
                    Toast.makeText(getActivity(), "添加游戏失败", Toast.LENGTH_SHORT).show();
                }
            };
            try {
                JSONObject rootObj = new JSONObject(text);
                if (rootObj.getInt("code") == 0) {
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onFailure(rootObj.getString("msg"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                resultCallback.onException(ex.getMessage());
            }
        }
    };
    /**
     * 删除游戏
     */
    public RequestCallback deleteGameCallback = new RequestCallback() {
        @Override
        public void deliver(String text, Map<String, Object> params) {
            Log.i("kcc", "onDelUserGameListResponse->" + text);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onSuccess() {
                    // Only the first entry with this id is removed; if none matches, the adapter
                    // is not notified.
                    int gameId = (Integer) params.get("gameID");
                    boolean deleted = false;
                    List<TaskQueue.TaskItem> finishedList = TaskQueue.InstanceHolder.instance.finishedTasks;
                    for (int i = 0; i < finishedList.size(); ++i) {
                        TaskQueue.TaskItem task = finishedList.get(i);
                        if (task.id == gameId) {
                            finishedList.remove(i);
                            deleted = true;
                            break;
                        }
                    }

                    if (deleted) {
                        speedAdapter.notifyDataSetChanged();
                        mNoGamePannel.setVisibility(TaskQueue.InstanceHolder.instance.isListEmpty(true) ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getActivity(), "删除游戏失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onException(String message) {
                    Toast.makeText(getActivity(), "删除游戏异常", Toast.LENGTH_SHORT).show();
                }
            };
            try {
                JSONObject rootObj = new JSONObject(text);
                if (rootObj.getInt("code") == 0) {
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onFailure(rootObj.getString("msg"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                resultCallback.onException(ex.getMessage());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // The views are bound before the adapter and listeners that use them are set up.
        View view = inflater.inflate(R.layout.fragment_speed, container, false);
        unbinder = ButterKnife.bind(this, view);

        gameRequester = new RequestManager(true);
        installManager = new InstallManager(getActivity());
        // This fragment receives the adapter's row events as its GameListListener.
        speedAdapter = new GameListAdapter2(getActivity(), TaskQueue.InstanceHolder.instance.getTaskList(true), this);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        ((SimpleItemAnimator) mSpeedView.getItemAnimator()).setSupportsChangeAnimations(false);
        mSpeedView.setLayoutManager(manager);
        mSpeedView.setAdapter(speedAdapter);

        DownloadManager downloadMgr = DownloadManager.InstanceHolder.instance;

        // Registration comes last because sticky events are delivered during register(), and their
        // handlers use gameRequester, speedAdapter and the bound views.
        EventBus.getDefault().register(this);

        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnAddUserGame(CodeHolder data) {
        // The sticky value is consumed by writing -1 back, so a later delivery of the same object
        // (for example after the view is recreated) does not add the game twice.
        int gameId = data.value;
        data.value = -1;
        if (gameId != -1) {
            String userId = UserSession.InstanceHolder.instance.phone;
            HashMap map = new HashMap<>();
            map.put("userID", userId);
            map.put("gameID", gameId);
            // The map travels with the request; addGameCallback reads gameID from it on success.
            RequestManager.RequestContext handler = gameRequester.new RequestContext(addGameCallback, map);
            RequestSigner api = gameRequester.httpHelper;
            // 在 IO 线程请求添加游戏，结果回到主线程处理
            Disposable disposable = Observable.create(new AddGameRequest(api, gameId, userId, "2000"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(handler.successObserver, handler.errorObserver);
            // The disposable is tracked only when compositeEnabled is set, and only then can
            // dispose() in onDestroyView cancel it.
            if (gameRequester.compositeEnabled) {
                gameRequester.disposables.add(disposable);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnNetStatusChanged(IntFlag data) {
        // isSet() true shows the work page and hides the error page; false does the reverse.
        mNetErrPage.setVisibility(data.isSet() ? View.INVISIBLE : View.VISIBLE);
        mWorkPage.setVisibility(data.isSet() ? View.VISIBLE : View.INVISIBLE);
        // The list is requested only for a signed-in user whose list is empty and when no list
        // request is in flight.
        if (gameRequester != null && listRequestAllowed && UserSession.InstanceHolder.instance.hasPhone()
                && TaskQueue.InstanceHolder.instance.isListEmpty(true)) {
            listRequestAllowed = false;
            gameRequester.postForm("2000", UserSession.InstanceHolder.instance.phone, gameListCallback);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnUserStatusChange(UserSession data) {
        if (data.hasPhone()) {
            // On the first event currentUserId is still null, so the list is cleared even for the
            // same user before it is requested.
            if (!data.phone.equals(currentUserId)) {
                currentUserId = data.phone;
                TaskQueue.InstanceHolder.instance.clearTasks(true);
                speedAdapter.notifyDataSetChanged();
            }
            // Unlike the other request paths, listRequestAllowed is neither checked nor cleared here.
            if (UserSession.InstanceHolder.instance.hasPhone() && TaskQueue.InstanceHolder.instance.isListEmpty(true)) {
                gameRequester.postForm("2000", UserSession.InstanceHolder.instance.phone, gameListCallback);
            }
        } else {
            // A sign-out forgets the user and empties the list, so the next user starts clean.
            currentUserId = "";
            TaskQueue.InstanceHolder.instance.clearTasks(true);
            speedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // 标记生命周期回调已执行
        super.onDestroyView();
        // Nulls the bound views. Any callback arriving afterwards would find them null, which is
        // why the requests are disposed next.
        unbinder.unbind();

        EventBus.getDefault().unregister(this);
        // Requests still in flight would reach the unbound views; the next view asks again.
        gameRequester.dispose();
        // Allows the next view to send its own list request.
        listRequestAllowed = true;
    }

    @Override
    public void onResume() {
        // 标记生命周期回调已执行
        super.onResume();
        // Asks only while no code-0 list has been parsed, no request is in flight, a user is
        // signed in and the list is empty.
        if (gameListNeeded && listRequestAllowed && UserSession.InstanceHolder.instance.hasPhone() && TaskQueue.InstanceHolder.instance.isListEmpty(true)) {
            listRequestAllowed = false;
            gameRequester.postForm("2000", UserSession.InstanceHolder.instance.phone, gameListCallback);
        }

        mNoGamePannel.setVisibility(TaskQueue.InstanceHolder.instance.isListEmpty(true) ? View.VISIBLE : View.GONE);

        // Checks the game whose install was started from the list. When the package now resolves, the
        // entry is updated. Otherwise it is set to state 4, and it is not refreshed again once
        // already in that state.
        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.getTask(pendingGamePosition, true);
        if (task != null && (task.state == 5 || task.state == 4)) {
            // A non-null version name means the package is now installed, so the entry's state is
            // recomputed.
            String versionName = PingRunner.getVersionName(getActivity(), task.packageName);
            if (versionName != null) {
                AppHelpers.refreshGameState(task);
            } else {
                // Already in state 4 and still not installed, so the return skips a redundant
                // redraw.
                if (task.state == 4) {
                    return;
                }
                task.state = 4;
            }
            speedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Permission granted: requestCode is the list position of the game. When a downloaded result
     * exists, installation starts and the position is kept so onResume() can check the result on return.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The permission request code carries the list position, so it selects the game directly.
        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.getTask(requestCode, true);
        if (task != null) {
            NodeTestResult result = DownloadManager.InstanceHolder.instance.queryTask(task.id, task.gameName, task.resourceUrl);
            if (result != null) {
                task.state = 5;
                // State 5 makes onResume check this entry once the user comes back from the
                // installer.
                installManager.install(result.id, result.path);
                pendingGamePosition = requestCode;
                speedAdapter.notifyItemChanged(requestCode);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The toast shows on every denial; the settings dialog follows only when a permission can
        // no longer be requested.
        Toast.makeText(getActivity(), "用户授权失败,请打开用户读写权限", Toast.LENGTH_SHORT).show();
        boolean hasPermanentlyDenied = false;
        for (String perm : perms) {
            // A denied permission for which no rationale should be shown is treated as permanently
            // denied.
            if (!CommonUtils.shouldShowRationale(this, perm)) {
                hasPermanentlyDenied = true;
                break;
            }
        }


        if (hasPermanentlyDenied) {
            Context context = getContext();
            // The dialog uses EasyPermissions' own strings and the platform's OK and Cancel
            // labels.
            String rationale = context.getString(pub.devrel.easypermissions.R.string.rationale_ask_again);
            String title = context.getString(pub.devrel.easypermissions.R.string.title_settings_dialog);
            String positiveButton = context.getString(android.R.string.ok);
            String negativeButton = context.getString(android.R.string.cancel);

            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title)
                .setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnGameStatusChange(IdList data) {
        // The adapter is null before onCreateView() runs, and ids may be null.
        if (speedAdapter != null && data.ids != null) {
            for (int i = 0; i < data.ids.size(); ++i) {
                // Each id is used as an adapter position, so only those rows are redrawn.
                speedAdapter.notifyItemChanged(data.ids.get(i));
            }
        }
    }

    /**
     * An install that failed (InstallManager): its message, and the game's row shown by its state
     * again instead of "installing".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnInstallResult(TaskResult result) {
        // Not sticky, so results posted while this view is not registered are not received. Every
        // entry with the id is refreshed.
        Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
        for (TaskQueue.TaskItem task : TaskQueue.InstanceHolder.instance.finishedTasks) {
            if (task.id == result.id) {
                AppHelpers.refreshGameState(task);
            }
        }
        speedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Hands the raw result to CommonUtils along with this fragment, which implements
        // PermissionCallbacks.
        CommonUtils.dispatchPermissionResult(requestCode, permissions, grantResults, this);
    }
}
