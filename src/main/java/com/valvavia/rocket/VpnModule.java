/*
 * Runs an Android VpnService that captures the selected app's traffic on a TUN interface and
 * passes it to a ProxyHandler tunnel. onStartCommand reads the account, server and package from
 * the intent and calls speedUp on a new thread. A start opens the tunnel, then establishes the
 * interface and launches a PacketReader that hands each packet read from it to the handler. The
 * handler answers through ProxyCallBack, which writes packets back to the interface, protects
 * sockets and relays state codes to the SpeedModule given by SetSpeeder. speedUp(false) and
 * onRevoke share one monitor and tear things down in the same order.
 */
package com.valvavia.rocket;

import IPProxy.IPProxy_2;
import IPProxy.PacketFlow;
import IPProxy.ProxyHandler;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valvavia.rocket.util.AsyncLogger;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VpnModule extends VpnService {
    /**
     * The fields below are filled from the start intent's extras and keep their earlier values
     * when an intent has no extras.
     */
    private String packageName;
    private PendingIntent pendingIntent;
    private String authUsername;
    private String authPassword;
    private String proxyIP;
    private int proxyPort;

    private static final boolean TEST_LOCAL = false;
    private static final boolean TEST_SWITCH = false;

    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    public static final String NeedForeground = "NeedForeground";
    public static final int MSG_VPN_STATE_CHANGE = 0x111;
    private static final int MTU = 1500; //max transmission unit
    private static final String TUN_DNS = "208.67.220.220";
    private static final String TUN_DNS1 = "208.67.222.222";
    private static final String TUN_IP = "10.6.6.6";
    private static final String FakeSndIP = "10.6.6.8";

    private static final String TAG = VpnModule.class.getSimpleName();

    /**
     * True only between a successful start and the next stop or revoke; it refuses double starts
     * and gates writes to the interface.
     */
    private boolean speeding = false;

    private FileChannel TunWriter = null;
    private FileChannel TunReader = null;
    private ParcelFileDescriptor vpnIF = null;
    private ProxyHandler proxier = null;
    private SpeedModule speeder = null;
    private PacketReader packReader = null;
    private Thread recvInThread = null;
    private ProxyCallBack javaFuncs = null;
    /**
     * Set by the first successful startTunnel and never cleared here, so every later start
     * reconfigures the tunnel with updateTunnel instead of starting another.
     */
    private boolean bTunnelRuning = false;

    private VpnModuleBinder vpnBinder = new VpnModuleBinder();

    public class VpnModuleBinder extends Binder {
        public VpnModule getVpnMoudle() {
            return VpnModule.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AsyncLogger.Logging("VPN Module", "Received:" + intent);
        if (intent == null) {
            return START_STICKY;
        }
        if (ACTION_START.equals(intent.getAction())) {
            // The Bundle getters give null for a missing string key and 0 for a missing port.
            if (intent.getExtras() != null) {
                packageName = intent.getExtras().getString("package");
                authUsername = intent.getExtras().getString("user");
                authPassword = intent.getExtras().getString("pswd");
                proxyIP = intent.getExtras().getString("srvip");
                proxyPort = intent.getExtras().getInt("srvport");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        speedUp(true);
                    } catch (IOException | InterruptedException e) {
                        onVpnStateChange(1, 9, "加速失败,指定加速进程失败" + e.toString());
                    }
                }
            }).start();
        }
        if (ACTION_STOP.equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AsyncLogger.Logging("VPN Module", "Stopping");
                        speedUp(false);
                        AsyncLogger.Logging("VPN Module", "Stopped");
                        onVpnStateChange(2, 0, "停止加速成功");
                    } catch (InterruptedException | IOException e) {
                        onVpnStateChange(2, 1, "停止加速异常 " + e.toString());
                    }
                }
            }).start();
        }

        return START_STICKY;
    }

    public void SetSpeeder(SpeedModule speeder) {
        this.speeder = speeder;
    }

    /**
     * A refused or failed start reports its reason and returns false; a stop returns true, even
     * when nothing was running. The declared exceptions come from the stop path, which joins the
     * reader thread and closes the channels.
     */
    public synchronized boolean speedUp(boolean bStart) throws IOException, InterruptedException {
        if (bStart) {
            if (speeding) {
                onVpnStateChange(1, 2, "启动加速失败,正在加速中");
                return false;
            }
            AsyncLogger.Logging("VPN Module", "Starting");
            // The tunnel opens before the interface exists; if a later step fails, it stays open
            // and bTunnelRuning stays true.
            if (!StartProxy()) {
                AsyncLogger.Logging("VPN Module", "Start Proxy Failed");
                onVpnStateChange(1, 7, "加速引擎启动失败");
                return false;
            }
            // The same MTU sizes each PacketReader buffer, so a single read never exceeds it.
            VpnService.Builder builder = new VpnService.Builder();

            //set mtu max transmission unit
            builder.setMtu(MTU);

            //IP和掩码
            builder.addAddress(TUN_IP, 24)
                    //拦截所有流量到虚拟网卡
                    .addRoute("0.0.0.0", 0)
                    //DNS服务器(虚拟网卡的DNS)
                    .addDnsServer(TUN_DNS)
                    .addDnsServer(TUN_DNS1);
            // Only allowed apps are routed into the tunnel. Without a package the session covers
            // every app; a package that is not installed fails the start.
            if (packageName != null && !packageName.isEmpty()) {
                try {
                    builder.addAllowedApplication(packageName);
                    // Debug builds also allow every installed package whose name contains browser;
                    // these calls share the failure handling below.
                    if (DomainConfig.isDebug) {
                        List<PackageInfo> packages = this.getPackageManager().getInstalledPackages(0);
                        for (int i = 0; i < packages.size(); i++) {
                            String installedPackageName = packages.get(i).packageName;
                            if (installedPackageName.contains("browser")) {//加入多个测试浏览器
                                builder.addAllowedApplication(installedPackageName);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    onVpnStateChange(1, 9, "加速失败,指定加速进程失败" + e.toString());
                    return false;
                }
            }

            vpnIF = builder.setSession(getString(R.string.app_name))
                    .setConfigureIntent(pendingIntent)
                    .establish();
            // A null descriptor means no interface was created; the tunnel opened above is left
            // running.
            if (vpnIF == null) {
                onVpnStateChange(1, 8, "启动加速失败,虚拟网卡创建失败");
                AsyncLogger.Logging("VPN Module", "Create VPN Tun Failed");
                return false;
            }
            // Both channels wrap the same descriptor: reads return packets sent by the allowed
            // apps, and each write delivers one packet back to them.
            TunReader = new FileInputStream(vpnIF.getFileDescriptor()).getChannel();
            TunWriter = new FileOutputStream(vpnIF.getFileDescriptor()).getChannel();

            packReader = new PacketReader(TunReader, proxier);
            recvInThread = new Thread(packReader);
            recvInThread.start();
            AsyncLogger.Logging("VPN Module", "Started");
            // Set only after the interface and reader exist, so sendPacketToTun drops packets
            // until here and vpnIF is non-null whenever speeding is true.
            speeding = true;
            onVpnStateChange(1, 0, "启动加速成功");
        } else {
            // A stop while not speeding is a no-op, so repeated stops are harmless.
            if (!speeding)
                return true;
            // Cleared first so sendPacketToTun stops writing; the reader is then stopped and
            // joined so nothing reads while the channels close, and the descriptor closes last.
            // The tunnel is not stopped.
            speeding = false;

            if (packReader != null)
                packReader.Stop();
            if (recvInThread != null) {
                recvInThread.join();
            }

            if (TunWriter != null)
                TunWriter.close();
            if (TunReader != null)
                TunReader.close();

            // The fields keep their closed objects until the next start replaces them.
            closeResources(vpnIF);
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return vpnBinder;
    }

    @Override
    public void onCreate() {
        if (javaFuncs == null)
            javaFuncs = new ProxyCallBack(this);
        if (proxier == null)
            proxier = IPProxy_2.getProxyHandler(javaFuncs);
        Log.i(TAG, "VpnModule Created");
        super.onCreate();
    }

    @Override
    public synchronized void onRevoke() {
        Log.i(TAG, "VpnService shutdown");
        if (speeding) {
            speeding = false;
            if (packReader != null)
                packReader.Stop();
            if (recvInThread != null) {
                try {
                    recvInThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (TunWriter != null)
                try {
                    TunWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (TunReader != null)
                try {
                    TunReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            closeResources(vpnIF);
        }
        onVpnStateChange(4, 1, "VPN连接被断开");
        stopSelf();
    }

    /**
     * Reached from the handler through ProxyCallBack.sendOut. Each array is written as one packet;
     * it is dropped while not speeding, and a failed write discards it without any report.
     */
    public void sendPacketToTun(byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        try {
            if (TunWriter != null && speeding) {
                TunWriter.write(buffer);
            }
        } catch (IOException e) {
        }
    }


    /**
     * proxyService is static, so every ProxyCallBack forwards to the most recently constructed
     * VpnModule.
     */
    private static class ProxyCallBack implements PacketFlow {
        public static VpnModule proxyService;

        ProxyCallBack(VpnModule proxyService) {
            ProxyCallBack.proxyService = proxyService;
        }

        @Override
        public void protect(long socketfd) {
            proxyService.protect((int) socketfd);
        }

        @Override
        public void sendOut(byte[] ip) {
            proxyService.sendPacketToTun(ip);
        }

        @Override
        public void stateCallBack(long state, long v1, String s) {
            proxyService.onVpnStateChange((int) state, (int) v1, s);
        }
    }


    /**
     * If the tunnel is already running, it is reconfigured with the current account and server.
     * Otherwise any missing callback or handler is created and the tunnel is started. Returns
     * false only when no handler exists or startTunnel fails.
     */
    private boolean StartProxy() {
        AsyncLogger.Logging("VpnModule", "Start Tunnel");
        if (bTunnelRuning) {
            proxier.updateTunnel(authUsername, authPassword, proxyIP, proxyPort, 2);
            return true;
        } else {
            if (javaFuncs == null)
                javaFuncs = new ProxyCallBack(this);
            if (proxier == null && javaFuncs != null)
                proxier = IPProxy_2.getProxyHandler(javaFuncs);
            if (proxier != null) {
                bTunnelRuning = proxier.startTunnel(authUsername, authPassword, proxyIP, proxyPort, 2);
                return bTunnelRuning;
            }
        }
        return false;
    }

    /**
     * Without a speeder, the event is only logged. In this class, type 1 marks start results, 2
     * stop results and 4 revocation, with action 0 on the success messages.
     */
    public void onVpnStateChange(int nType, int nAction, String sMsg) {
        if (speeder != null) {
            AsyncLogger.Logging("VPN Module", "StateChange:" + nType + " Value:" + nAction + " " + sMsg);
            speeder.onVpnStateChange(nType, nAction, sMsg);
        } else {
            AsyncLogger.Logging("VPN Module", "StateChange Failed For Speeder Null " + nType + " Value:" + nAction + " " + sMsg);
        }
    }

    public boolean IsSpeeding() {
        return speeding;
    }

    /**
     * Polls the interface until Stop is set; because Stop is volatile, the loop sees a value
     * written by the stopping thread on its next pass.
     */
    private static class PacketReader implements Runnable {
        private FileChannel IOReader;
        private ProxyHandler proxier;
        private volatile boolean Stop = false;

        PacketReader(FileChannel iowriter, ProxyHandler proxier) {
            IOReader = iowriter;
            this.proxier = proxier;
        }

        void Stop() {
            Stop = true;
        }

        @Override
        public void run() {
            while (!Stop) {
                boolean idle = true;
                // Each pass uses a fresh buffer: a 60-byte packet gives length 60, and recvIn gets
                // the backing array with 60, the rest of the 1500 bytes unused.
                ByteBuffer buffer = ByteBuffer.allocate(MTU);
                int length = 0;
                try {
                    length = IOReader.read(buffer);
                    if (length > 0 && proxier != null) {
                        idle = false;
                        buffer.flip();
                        proxier.recvIn(buffer.array(), length);
                    }
                    // When nothing was handed on (length 0, -1 at end of stream, or no handler),
                    // the loop sleeps 20 ms; exceptions are logged and the loop goes on, so only
                    // Stop ends it.
                    if (idle) {
                        Thread.sleep(TimeUnit.MILLISECONDS.toMillis(20));
                    }
                } catch (Exception e) {
                    Log.w(TAG, e.toString(), e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Each resource is closed in turn, and IOException is ignored so one failure does not skip the
     * rest.
     */
    private static void closeResources(Closeable... resources) {
        for (Closeable resource : resources) {
            try {
                resource.close();
            } catch (IOException ignored) {
            }
        }
    }

}
