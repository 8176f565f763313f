package app.update2;

import app.update.UpdateDialogFragment;

// 更新对话框监听器
public final class UpdateDialogListener implements UpdateDialogFragment.UpdateListener {
}
