/*
 * Refreshes the states of the queued tasks each time accept runs. Downloading items take their
 * sizes and a mapped state from the manager's download query. Items in states 6 and 7 are checked
 * against the game the VPN controller is currently speeding up, and uninstalled state-6 items are
 * checked against their download. The list positions of every handled item are gathered in the
 * manager's pendingTaskIds and posted on the EventBus as an IdList.
 */
package app.download2;

import android.content.Context;

import app.download.NodeTestResult;
import app.core2.PingRunner;
import app.model.IdList;
import app.user.TaskQueue;
import app.user.TaskQueue.TaskItem;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * ServerListUpdater - 根据下载与加速状态刷新任务列表.
 */
public class ServerListUpdater implements Consumer<Object> {
    public final Context context;
    public final DownloadManager manager;

    @Override
    public void accept(Object data) {
        List<TaskItem> taskList = TaskQueue.InstanceHolder.instance.getTaskList(true);// 得到任务列表
        // Cleared at the start of each pass, so after the loop it holds only the list positions
        // (not task ids) of items handled in this pass.
        manager.pendingTaskIds.clear();
        for (int i = 0; i < taskList.size(); i++) {
            TaskItem item = taskList.get(i);
            if (item != null && item.state == 2) {// 下载中的文件
                manager.pendingTaskIds.add(i);
                NodeTestResult result = manager.queryTask(item.id, item.gameName, item.resourceUrl);
                if (result == null)
                    continue;
                item.currentSize = result.currentSize;
                item.totalSize = result.totalSize;
                // Maps the queried state onto task states: 0 stays 0, 1 becomes 2, 2 becomes 4 and
                // 3 becomes 3. Any other value leaves the state as it was, though the sizes above
                // are already updated.
                switch (result.state) {
                    case 0:
                        item.state = 0;
                        break;
                    case 1:
                        item.state = 2;
                        break;
                    case 2:
                        item.state = 4;
                        break;
                    case 3:
                        item.state = 3;
                        break;
                }
            } else if (item != null && item.state == 6) {
                String installedVersion;
                if ((installedVersion = PingRunner.getVersionName(this.context, item.packageName)) != null) {// 已安装
                    // getGameId returns 0 unless the controller is connected, so an installed item
                    // moves to 7 only while its id is the game being sped up.
                    if (this.manager.vpnController.getGameId() == item.id) {
                        manager.pendingTaskIds.add(i);
                        item.state = 7;// 标记为加速
                    }
                } else {// 如果没有安装
                    manager.pendingTaskIds.add(i);
                    NodeTestResult result = manager.queryTask(item.id, item.gameName, item.resourceUrl);
                    // An uninstalled item whose download reports state 2 goes to 4. Any other
                    // result, including null, sends it back to 0.
                    if (result != null && result.state == 2) {
                        item.state = 4;
                        continue;
                    }
                    item.state = 0;
                }
            } else if (item != null && item.state == 7) {// 加速中，加入后台跟踪
                // After the controller disconnects, getGameId gives 0, so an accelerating item
                // drops back to 6 on the next pass; it stays tracked either way.
                if (manager.vpnController.getGameId() != item.id) {
                    item.state = 6;
                }
                manager.pendingTaskIds.add(i);
            }
        }
        if (!manager.pendingTaskIds.isEmpty()) {
            // 发出列表变化信号
            EventBus.getDefault().post(new IdList(manager.pendingTaskIds));
        }
    }

    public ServerListUpdater(DownloadManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }
}
