/*
 * Holds the ignore flag, the server update info and the FragmentManager. UpdateHelper.checkUpdate
 * installs it as the UpdateManager listener, then casts it back to read these when it shows the
 * dialog.
 */
package app.update2;

import android.app.FragmentManager;

import app.update.UpdateCheckListener;
import app.update.model.UpdateInfo;

// 更新回调 更新检测接口相关的回调
public final class UpdateCallback implements UpdateCheckListener {

    // 为true时不再提示已忽略的版本
    public final boolean force;
    // 更新信息
    public final UpdateInfo update;
    // Fragment管理器
    public final FragmentManager manager;

    public UpdateCallback(boolean force, UpdateInfo update, FragmentManager manager){
        this.force = force;
        this.update = update;
        this.manager = manager;
    }

}
