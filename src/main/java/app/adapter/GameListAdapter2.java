/*
 * Shows each task from TaskQueue as a RecyclerView row and turns taps on the row's action button
 * into the task's next step. onBindViewHolder reads an item's numeric state and sizes to fill the
 * label, progress bar, size text and speed text. The play handler reads the same state from the
 * TaskQueue singleton, calls DownloadManager or the fragment's installer, and then asks the
 * fragment's speedAdapter to rebind the row. Each holder keeps its bound position and a bytes/time
 * baseline between binds, and speed is derived from that baseline. Whenever the listener passed in
 * is non-null, the handlers cast it to SpeedFragment and use its request manager, callbacks and
 * permission handling.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppHelpers;
import app.core2.CommonUtils;
import app.download.NodeTestResult;
import app.download2.DownloadManager;
import app.http.request.DeleteGameRequest;
import app.http.request.RequestSigner;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.model.EmptyEvent;
import app.user.TaskQueue;
import app.user.UserPrefs;
import app.user.UserSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.Control.DragControl;
import com.valvavia.rocket.R;
import com.valvavia.rocket.SpeedFragment;
import com.valvavia.rocket.SpeedingActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

/**
 * Binds TaskQueue items to list rows. Each row's button label is picked from the item's state in
 * onBindViewHolder, and the button's click handler moves that same state forward, so the two must agree.
 */
public class GameListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, to start Glide loads and to look up progress drawables, so it must
     * stay valid for as long as rows are bound.
     */
    public Context context;
    /**
     * Every holder's DragControl gets this one object. The long-click handler casts it back to
     * DragControl.DragState, so it must remain that type.
     */
    public DragControl.DragListener dragListener = new DragControl.DragState();
    /**
     * Stored as given, not copied. getItemCount calls size() on it directly, so it has to be set
     * before the RecyclerView asks for a count.
     */
    public List<TaskQueue.TaskItem> items = null;
    /**
     * Holds no methods of its own. Every handler that finds it non-null casts it to SpeedFragment;
     * when it is null, taps do nothing.
     */
    public GameListListener listener = null;

    /**
     * Declares no methods; it only types the listener handed to the constructor.
     */
    public interface GameListListener {
    }

    /**
     * The anonymous listeners set up in the constructor read position and gameId when a click
     * happens, not when they are created. So a reused holder always acts on whatever its latest
     * bind stored.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {
        public View layoutItem;
        public View playButton;
        /**
         * Its text serves two purposes: it is the label shown to the user, and it is the key the
         * play handler compares against when reporting clicks.
         */
        public TextView playButtonText;
        public TextView gameName;
        public ImageView gameIcon;
        public View infoPanel;
        public TextView sizeInfo;
        public TextView speedInfo;
        public ProgressBar progressBar;

        /**
         * All views are looked up once per holder, so later binds only set values on them.
         */
        public DragControl dragControl;

        /**
         * Id of the last bound item. onBindViewHolder compares it with the new item's id to decide
         * whether the speed baseline restarts, and the click report sends it.
         */
        public int gameId = 0;
        /**
         * Adapter position from the last bind. It is the index passed to TaskQueue.getTask and
         * also the request code for permission requests.
         */
        public int position;
        public long lastBytes = 0;
        /**
         * A lastTime of zero means no baseline exists yet, so the next bind records one instead of
         * computing a speed.
         */
        public long lastTime = 0;
        public long speedBytes = 0;


        public GameViewHolder(View item) {
            super(item);

            this.dragControl = item.findViewById(R.id.dragcontrol_item);
            this.layoutItem = item.findViewById(R.id.layout_item);
            this.playButton = item.findViewById(R.id.btn_game_play);
            this.playButtonText = item.findViewById(R.id.btn_game_play_text);
            this.gameName = item.findViewById(R.id.game_name);
            this.gameIcon = item.findViewById(R.id.game_icon);
            this.infoPanel = item.findViewById(R.id.pannel_info);
            this.sizeInfo = item.findViewById(R.id.size_info);
            this.progressBar = item.findViewById(R.id.progress_bar);
            this.speedInfo = item.findViewById(R.id.speed_info);

            // Every holder shares the adapter's single DragState, so its settled flag covers all
            // rows at once.
            this.dragControl.setDragListener(dragListener);
            lastBytes = 0;
            lastTime = 0;
            speedBytes = 0;

            // Rows start collapsed until onBindViewHolder decides otherwise.
            setExpanded(false);

            // Deleting asks for no confirmation. Unless the task is in state 7, a
            // DeleteGameRequest is sent, and its reply goes to the fragment's deleteGameCallback.
            item.findViewById(R.id.del_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swipe is closed first, so the row snaps back even when the listener is
                    // null, no task is found, or deletion is refused.
                    dragControl.resetScroll();
                    if (getAdapter().listener != null) {
                        SpeedFragment fragment = (SpeedFragment) getAdapter().listener;
                        // The task comes from the TaskQueue singleton at the bound position, not
                        // from items. A null result ends the tap without doing anything.
                        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.getTask(position, true);
                        if (task != null) {
                            if (task.state == 7) {
                                // a game that is being sped up can't be deleted
                                AskDialog dialog = new AskDialog(fragment.getActivity());
                                dialog.setContent("游戏正在加速中，无法删除", null);
                                dialog.setPositiveButton("确定", null);
                                dialog.setNegativeVisible(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            } else {
                                // The fragment's shared request manager and deleteGameCallback
                                // handle the reply; the adapter itself does not remove the row
                                // here.
                                RequestManager requestManager = fragment.gameRequester;
                                // The user id sent with the request is the session's phone field.
                                String userId = UserSession.InstanceHolder.instance.phone;
                                int taskGameId = task.id;
                                RequestCallback callback = fragment.deleteGameCallback;
                                // The same user and game ids go both into this map, which is
                                // handed to RequestContext along with the callback, and into the
                                // DeleteGameRequest itself.
                                HashMap map = new HashMap<>();
                                map.put("userID", userId);
                                map.put("gameID", taskGameId);
                                // The request context is created through requestManager, so it is
                                // tied to that manager instance.
                                RequestManager.RequestContext handler = requestManager.new RequestContext(callback, map);
                                RequestSigner http = requestManager.httpHelper;
                                // subscribeOn runs the request's emitter on an io thread.
                                // observeOn delivers success and error to the main thread, where
                                // the callback may touch views.
                                Disposable disposable = Observable.create(new DeleteGameRequest(http, taskGameId, userId, "2000"))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(handler.successObserver, handler.errorObserver);
                                // The subscription is added to the manager's disposables only
                                // while compositeEnabled is set.
                                if (requestManager.compositeEnabled) {
                                    requestManager.disposables.add(disposable);
                                }
                            }
                        }
                    }
                }
            });

            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapter().listener != null) {
                        SpeedFragment fragment = (SpeedFragment) getAdapter().listener;
                    }
                }
            });

            // Reports the click first, then acts on the task's state. States 0, 1 and 3 become 2
            // and call controlTask with action 1. State 2 becomes 0 and calls controlTask with
            // action 2. State 4 installs after checks. State 6 opens speeding or shows a dialog.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These labels must match the texts set in onBindViewHolder exactly, or the click is not
                    // reported. Each label is sent with its own code, "1" to "4".
                    if (playButtonText.getText().equals("下载"))
                    {
                        AppHelpers.reportGameButtonClick("下载", "click", "1", gameId, gameName.getText().toString());
                    }
                    else
                    if (playButtonText.getText().equals("继续"))
                    {
                        // The "继续" label is reported under the name "继续下载", so report names do not
                        // always equal the button text.
                        AppHelpers.reportGameButtonClick("继续下载", "click", "2", gameId, gameName.getText().toString());
                    }
                    else
                    if (playButtonText.getText().equals("安装"))
                    {
                        AppHelpers.reportGameButtonClick("安装", "click", "3", gameId, gameName.getText().toString());
                    }
                    else
                    if (playButtonText.getText().equals("更新"))
                    {
                        AppHelpers.reportGameButtonClick("更新", "click", "4", gameId, gameName.getText().toString());
                    }

                    if (getAdapter().listener != null) {
                        SpeedFragment fragment = (SpeedFragment) getAdapter().listener;
                        TaskQueue.TaskItem task = TaskQueue.InstanceHolder.instance.getTask(position, true);
                        if (task != null) {
                            // refreshGameState runs before task.state is read below, so the branch
                            // taken depends on whatever state it leaves behind.
                            AppHelpers.refreshGameState(task);
                            // With no guide text loaded yet the fragment's EmptyEvent is created once,
                            // reused and posted; the click still goes on.
                            if (TextUtils.isEmpty(UserPrefs.warningText)) {
                                if (fragment.eventHolder == null) {
                                    fragment.eventHolder = new EmptyEvent();
                                }
                                EventBus.getDefault().post(fragment.eventHolder);
                            }
                            // The guide dialog only opens on top; it does not stop the action
                            // below.
                            if ((task.state == 0 || task.state == 1) && UserPrefs.InstanceHolder.instance.shouldShowGuide()) {
                                UserPrefs.showGuideDialog(fragment.getActivity());
                            }
                            int state = task.state;
                            // For example, a task in state 3 (label "失败") is set to 2 and
                            // controlTask is called with action 1. The rebind at the end then
                            // shows the percentage label and the speed text.
                            if (state == 0 || state == 1 || state == 3) {
                                // The new state is written here before the rebind at the end, so
                                // the row's label changes on this same tap.
                                task.state = 2;
                                DownloadManager.InstanceHolder.instance.controlTask(1, task.id, task.gameName, task.resourceUrl);
                            } else if (state == 2) {
                                task.state = 0;
                                DownloadManager.InstanceHolder.instance.controlTask(2, task.id, task.gameName, task.resourceUrl);
                            } else if (state == 4) {
                                // Installing needs a record from queryTask whose state is 2. If
                                // either check fails, a toast appears and the handler returns
                                // without changing task.state or rebinding.
                                NodeTestResult record = DownloadManager.InstanceHolder.instance.queryTask(task.id, task.gameName, task.resourceUrl);
                                if (record == null) {
                                    Toast.makeText(fragment.getActivity(), "安装失败:获取安装包信息失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (record.state != 2) {
                                    Toast.makeText(fragment.getActivity(), String.format("安装失败:安装包信息状态不对称[%d]", record.state), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"};
                                // Each of the three permission paths below returns before
                                // installing. Installation therefore happens only on a tap where
                                // the activity already holds both storage permissions.
                                if (!CommonUtils.hasPermissions(fragment.getActivity(), permissions)) {
                                    if (CommonUtils.hasPermissions(fragment.getContext(), permissions)) {
                                        // Both results are set to PERMISSION_GRANTED, and the row
                                        // position serves as the request code. This result goes to
                                        // dispatchPermissionResult instead of asking the user.
                                        int[] grantResults = new int[2];
                                        for (int i = 0; i < 2; i++) {
                                            grantResults[i] = PackageManager.PERMISSION_GRANTED;
                                        }
                                        CommonUtils.dispatchPermissionResult(position, permissions, grantResults, fragment);
                                        return;
                                    }
                                    boolean showRationale = false;
                                    // showRationale becomes true if either permission needs a
                                    // rationale. Once it is true, the || skips the remaining
                                    // checks.
                                    for (int i = 0; i < 2; i++) {
                                        showRationale = showRationale || CommonUtils.shouldShowRationale(fragment, permissions[i]);
                                    }
                                    if (showRationale) {
                                        RationaleDialogFragmentCompat rationaleDialog = new RationaleDialogFragmentCompat();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("positiveButton", fragment.getString(android.R.string.ok));
                                        bundle.putString("negativeButton", fragment.getString(android.R.string.cancel));
                                        bundle.putString("rationaleMsg", "请求获取安装权限");
                                        // The row position is the request code here and in
                                        // requestPermissions below, so whichever path answers can
                                        // tell which row asked.
                                        bundle.putInt("requestCode", position);
                                        bundle.putStringArray("permissions", permissions);
                                        rationaleDialog.setArguments(bundle);
                                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                                        rationaleDialog.show(fragmentManager, "RationaleDialogFragmentCompat");
                                        return;
                                    }
                                    fragment.requestPermissions(permissions, position);
                                    return;
                                }
                                // The state moves to 5 before the installer runs, and
                                // pendingGamePosition records which row is installing.
                                task.state = 5;
                                // The package id and path come from the queried record, not from
                                // the task.
                                fragment.installManager.install(record.id, record.path);
                                fragment.pendingGamePosition = position;
                            } else {
                                // State 6 opens the speeding screen only when the task is adapted;
                                // otherwise a dialog naming the game is shown. State 5, state 7
                                // and any unknown state do nothing.
                                if (state == 6) {
                                    if (task.adapted) {
                                        Intent intent = new Intent(fragment.getActivity(), SpeedingActivity.class);
                                        intent.putExtra("gameId", task.id);
                                        intent.putExtra("gameName", task.gameName);
                                        intent.putExtra("gameUrl", task.iconUrl);
                                        fragment.startActivity(intent);
                                        return;
                                    }
                                    AskDialog dialog = new AskDialog(fragment.getActivity());
                                    dialog.setContent(String.format("[%s]正在努力适配中...", task.gameName), null);
                                    dialog.setPositiveButton("确定", null);
                                    dialog.setNegativeVisible(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                }
                                return;
                            }
                            // Only the start, pause and successful install branches reach this
                            // line. Every return above skips the rebind, so a failed check leaves
                            // the row as it was.
                            fragment.speedAdapter.notifyItemChanged(position);
                        }
                    }
                }
            });

            layoutItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (getAdapter().listener != null) {
                        if (!((DragControl.DragState)getAdapter().dragListener).settled) {
                            SpeedFragment fragment = (SpeedFragment) getAdapter().listener;
                        }
                    }

                    return true;
                }
            });
        }

        /**
         * Collapsing uses GONE, so the info panel takes no space and the name centres vertically.
         * Expanding shows the size and speed panel and moves the name to the bottom.
         */
        public void setExpanded(boolean expanded) {
            infoPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
            gameName.setGravity(expanded ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL);
        }

        /**
         * Inside the anonymous listeners, this refers to the listener, so this accessor reaches
         * the outer adapter.
         */
        final GameListAdapter2 getAdapter() {
            return GameListAdapter2.this;
        }
    };

    /**
     * Nothing is copied. Later changes to the list appear once the RecyclerView is notified.
     */
    public GameListAdapter2(Context context, List<TaskQueue.TaskItem> items, GameListListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.speed_listview_item, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GameViewHolder holder = (GameViewHolder) viewHolder;
        // Out-of-range positions and null items return early. The holder keeps everything from its
        // previous bind, including position and speed baseline.
        if (position < 0 || position >= items.size()) return;

        TaskQueue.TaskItem item = items.get(position);
        if (item == null) return;

        // Stored so that taps, which arrive later, look up the task at this same position.
        holder.position = position;
        // A holder rebound to another game measures its speed from a new baseline.
        if (holder.gameId != item.id) {
            holder.lastTime = 0;
        }
        holder.gameId = item.id;

        holder.gameName.setText(item.gameName);
        // Glide loads the icon asynchronously into the row's ImageView. The launcher icon shows
        // while the load runs and also if it fails.
        RequestBuilder<Drawable> request = Glide.with(context).load(item.iconUrl);
        request.apply(new RequestOptions()
                .placeholder(R.mipmap.ic_launcher_round)
                .error(R.mipmap.ic_launcher_round));
        request.into(holder.gameIcon);

        // total holds item.currentSize and size holds item.totalSize. The size text and the
        // progress value below both divide total by size.
        long total = item.currentSize;
        long size = item.totalSize;
        int state = item.state;
        long speedBytes = 0;
        long now = System.currentTimeMillis();
        // The first bind only records the baseline. After that, speed is recomputed only when time
        // has moved on and item.currentSize has grown; otherwise the last speed text and baseline stay.
        // For example, 1,000,000 to 1,500,000 bytes over 500 ms gives (500,000 × 1000) / 500 =
        // 1,000,000 bytes/s.
        if (holder.lastTime != 0) {
            if (now > holder.lastTime && total > holder.lastBytes) {
                speedBytes = (total - holder.lastBytes) * 1000/ (now - holder.lastTime);
                holder.speedBytes = speedBytes;
                holder.speedInfo.setText(CommonUtils.formatFileSize(holder.speedBytes) + "/s");
                holder.lastBytes = total;
                holder.lastTime = now;
            }
        } else {
            holder.lastTime = now;
            holder.lastBytes = total;
        }

        // Shows bytes so far over the full size, both formatted by CommonUtils.formatFileSize.
        holder.sizeInfo.setText(CommonUtils.formatFileSize(total) + "/" + CommonUtils.formatFileSize(size));
        // States 4 to 7 show a full bar whatever the sizes. Other states show a whole percent: 300
        // of 1,200 bytes gives 100 × 300 / 1,200 = 25, and a size of 0 gives 0.
        if (state == 7 || state == 6 || state == 5 || state == 4) {
            holder.progressBar.setProgress(100);
        }
        else {
            holder.progressBar.setProgress(size == 0 ? 0 : (int)(100 * total / size));
        }

        // Only state 7 uses the speeding drawable. Every other state sets the normal one, so a
        // reused holder never keeps the wrong look.
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(state == 7 ? R.drawable.progressbar_speeding_bg : R.drawable.progressbar_bg));
        // Speed text is visible only in state 2. INVISIBLE keeps the text's space, so the panel
        // layout stays put.
        holder.speedInfo.setVisibility(item.state == 2 ? View.VISIBLE : View.INVISIBLE);

        // State 0 with a nonzero currentSize means the download has already begun, so the label becomes
        // "继续" and the row expands.
        if (item.state == 0) {
            // A state-0 item with bytes already on disk gets the "继续" label and an expanded row.
            // With no bytes it gets "下载" and a collapsed row.
            if (item.currentSize != 0) {
                holder.playButtonText.setText("继续");
                holder.setExpanded(true);
            }
            else {
                holder.playButtonText.setText("下载");
                holder.setExpanded(false);
            }
        } else if (item.state == 1) {
            holder.playButtonText.setText("更新");
            holder.setExpanded(false);
        }
        else if (item.state == 2) {
            holder.setExpanded(true);

            String percent = "0.00%";
            // The division is done on longs before formatting, so the result is whole: currentSize 50
            // and totalSize 120 give 41%. With totalSize 0, "0.00%" is shown and no division
            // happens.
            if (item.totalSize != 0) {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(2);
                percent = format.format(item.currentSize * 100 / item.totalSize) + "%";
            }
            // In state 2 the button shows the percentage instead of an action word. A tap then
            // moves the task to state 0.
            holder.playButtonText.setText(percent);
        }
        else if (item.state == 3) {
            // State 3 is labelled "失败", but a tap handles it like state 0 and starts the download
            // again.
            holder.playButtonText.setText("失败");
            holder.setExpanded(false);
        }
        else if (item.state == 4) {
            holder.playButtonText.setText("安装");
            holder.setExpanded(false);
        }
        else if (item.state == 5) {
            holder.playButtonText.setText("安装中...");
            holder.setExpanded(false);
        }
        else if (item.state == 6) {
            // The same adapted flag decides, on tap, whether the speeding screen opens or the
            // adapting dialog appears.
            holder.playButtonText.setText(item.adapted ? "加速" : "适配中");
            holder.setExpanded(false);
        }
        else if (item.state == 7) {
            holder.setExpanded(false);

            // elapsed speeding time as hh:mm:ss
            long startedAt = DownloadManager.InstanceHolder.instance.vpnController.startTime;
            now = System.currentTimeMillis();
            // If startedAt is not earlier than now, the label keeps whatever text the holder
            // already had.
            if (now > startedAt) {
                // For example, 3,725,000 ms since startedAt gives 3,725 seconds. That is at least
                // 3,600, so the hours field is 3,725 / 3,600 = 1 and the label starts with "01".
                long seconds = (now - startedAt) / 1000;
                // Hours appear from 3600 seconds on; minutes and seconds come from the
                // CommonUtils helpers.
                String time = String.format("%02d:%02d:%02d", seconds >= 3600 ? seconds / 3600 : 0, CommonUtils.getMinutesPart(seconds), CommonUtils.getSecondsPart(seconds));
                holder.playButtonText.setText(time);
            }
        }
    }
}
