/*
 * Stand-in for the XAPK-installer library (not served; see README): an XAPK holding a base APK and
 * its splits, written into one PackageInstaller session and committed; when the system asks the
 * user to confirm, its confirmation screen is started, until the session's final status comes.
 */
package app.installer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ziputil.ApiException;

public class MultiApkInstaller extends ApkInstallResult {
    public static final String ACTION_INSTALL_STATUS = "app.installer.INSTALL_STATUS";

    public MultiApkInstaller(String xapkPath, File unzipDir) {
        super(unzipDir);
    }

    @Override
    public void install(Context context) {
        final Context app = context.getApplicationContext();
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                for (File apk : apkFiles()) {
                    try (InputStream in = new FileInputStream(apk);
                         OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        session.fsync(out);
                    }
                }
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
                                != PackageInstaller.STATUS_PENDING_USER_ACTION) {
                            app.unregisterReceiver(this);
                        } else if (confirm != null) {
                            app.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                }, new IntentFilter(ACTION_INSTALL_STATUS + sessionId));
                Intent status = new Intent(ACTION_INSTALL_STATUS + sessionId).setPackage(app.getPackageName());
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                session.commit(PendingIntent.getBroadcast(app, sessionId, status, flags).getIntentSender());
            }
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }
}
