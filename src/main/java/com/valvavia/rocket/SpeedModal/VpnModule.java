/*
 * Runs a VpnService that routes device traffic, or one app's traffic, through a proxy tunnel from
 * IPProxy. onStartCommand and onUnbind hand start and stop requests to new threads, which call
 * setVpnEnabled. Starting opens the tunnel with the stored user, pswd, srvIp and srvPort, builds
 * the tun interface, and starts a VpnTunnelReader thread that passes each packet read to
 * ProxyHandler.recvIn. Packets coming back arrive through VpnPacketFlow.sendOut and are written to
 * tunOutChannel while running is true. State changes go through notifyState, which forwards them
 * to stateListener when one is set.
 */
package com.valvavia.rocket.SpeedModal;

import IPProxy.IPProxy;
import IPProxy.PacketFlow;
import IPProxy.ProxyHandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.core2.AppLogger;
import app.download2.VpnController;

import com.valvavia.rocket.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

/**
 * 提供本地VPN加速功能。
 * 用于启动和关闭本地VPN
 */
public class VpnModule extends VpnService {

    /**
     * Receives the calls that ProxyHandler makes through the PacketFlow interface: outgoing
     * packets, state reports and sockets to protect.
     */
    public static class VpnPacketFlow implements PacketFlow {
        /**
         * This field is static, so each new VpnPacketFlow repoints it, and every instance forwards
         * to the most recently constructed module.
         */
        public static VpnModule service;
        public VpnPacketFlow(VpnModule module){
            service = module;
        }
        @Override
        public void sendOut(byte[] data)
        {
            // Writes are skipped once running is false, which the stop path sets before it closes
            // the channels. A failed write drops only that packet.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            try {
                if(service.tunOutChannel!=null && service.running){
                    service.tunOutChannel.write(byteBuffer);
                }
            } catch (IOException e) {
                // 写出缓冲区异常,可以忽略这个工作
            }
        }
        @Override
        public void stateCallBack(long state, long value, String msg) {
            service.notifyState((int)state, (int)value, msg);
        }

        // 回调函数,保护Socket不被Vpn影响
        @Override
        public void protect(long sock) {
            // The long is narrowed to an int descriptor. Without protect, the tunnel's own
            // connection to the server would be routed back into the tun interface.
            service.protect((int) sock);
        }

    }

    /**
     * Lets a client bound in the same process call getService and reach this module directly.
     */
    public class LocalBinder extends Binder {
        public VpnModule getService() {
            return VpnModule.this;
        }
    }

    public String user;
    public String pswd;
    public String proxiedPackage;
    public int srvPort;
    public String srvIp;
    public static final String TAG = VpnModule.class.getSimpleName();
    /**
     * Marked volatile because sendOut and the worker threads read it while setVpnEnabled and
     * onRevoke change it.
     */
    public volatile boolean running = false;
    public FileChannel tunOutChannel = null;
    public FileChannel tunInChannel = null;
    public ParcelFileDescriptor tunInterface = null;

    public ProxyHandler proxyHandler = null;

    public VpnController stateListener = null;

    public VpnTunnelReader tunnelReader = null;

    public Thread readerThread = null;
    public VpnPacketFlow packetFlow = null;

    /**
     * Stays true after a stop, so the next start calls updateTunnel with the current credentials
     * instead of startTunnel.
     */
    public boolean tunnelStarted = false;

    /**
     * Start order is tunnel, then tun interface, then reader thread, and running is set last. A
     * failed start reports its state and returns false. Stopping returns true, even when nothing
     * was running. Starts and stops run one at a time.
     */
    public synchronized boolean setVpnEnabled(boolean enabled) throws IOException, InterruptedException {
        if(enabled){
            if(running){
                //判断是已经在启动状态
                notifyState(1, 2, "启动加速失败,正在加速中");
                return false;
            }
            AppLogger.logWithTag("VPN Module", "Starting");
            boolean started = false;

            AppLogger.logWithTag(TAG, "Start Tunnel");
            if(tunnelStarted){
                proxyHandler.updateTunnel(user, pswd, srvIp, srvPort, 2l);
                started = true;
            }else{
                if (packetFlow == null) {
                    packetFlow = new VpnPacketFlow(this);
                }

                // onCreate normally creates the handler already; if getProxyHandler returns null,
                // started stays false and the start fails with code 7.
                if (null==proxyHandler) {
                    if(packetFlow!=null){
                        proxyHandler = IPProxy.getProxyHandler(packetFlow);
                    }
                }

                started = proxyHandler!=null && proxyHandler.startTunnel(user, pswd, srvIp, srvPort, 2l);
                tunnelStarted = started;
            }

            if(!started){
                AppLogger.logWithTag("VPN Module", "Start Proxy Failed");
                //启动本地代理服务失败
                notifyState(1, 7,"加速引擎启动失败");
                return false;
            }
            //Start Local Vpn
            VpnService.Builder builder = new VpnService.Builder();
            builder.setMtu(1500);

            //设置虚拟网络地址段
            builder.addAddress("10.6.6.6", 24)
                    //设置虚拟路由
                    .addRoute("0.0.0.0", 0)
                    .addDnsServer("208.67.220.220")
                    .addDnsServer("208.67.222.222");

            // With a package set, only that app goes through the VPN. If the package is not found,
            // the start fails rather than routing every app.
            if(proxiedPackage!=null && !proxiedPackage.isEmpty()){
                try {
                    builder.addAllowedApplication(proxiedPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    notifyState(1, 9, "加速失败,指定加速进程失败" + e.toString());
                    return false;
                }
            }
            // establish returns null when the app is not prepared as the device's VPN, for example
            // when the user has not granted consent.
            tunInterface = builder.setSession(getString(R.string.app_name))
                    .setConfigureIntent(null)
                    .establish();
            if (null==tunInterface){
                notifyState(1, 8, "启动加速失败,虚拟网卡创建失败");
                //VPN 失败
                AppLogger.logWithTag("VPN Module", "Create VPN Tun Failed");
                return false;
            }

            // Both streams share the interface's descriptor. The in channel feeds the reader
            // thread, and the out channel is where sendOut writes.
            FileInputStream fileInputStream = new FileInputStream(tunInterface.getFileDescriptor());
            FileOutputStream fileOutputStream = new FileOutputStream(tunInterface.getFileDescriptor());

            tunInChannel = fileInputStream.getChannel();
            tunOutChannel = fileOutputStream.getChannel();

            tunnelReader = new VpnTunnelReader(tunInChannel, proxyHandler);
            readerThread = new Thread(tunnelReader);
            readerThread.start();

            AppLogger.logWithTag("VPN Module", "Started");

            // running becomes true only after the reader thread is up, so sendOut writes nothing
            // until the start has fully succeeded.
            running = true;
            notifyState(1, 0, "启动加速成功");
        }else{
            if(!running){
                return true;
            }
            // Clearing running first stops sendOut from writing. The reader is then flagged and
            // joined before the channels close, so no read is in progress when they close.
            running = false;
            if (tunnelReader!=null){
                tunnelReader.stopped = true;
            }
            if(readerThread!=null){
                // join waits for the reader loop to notice stopped, which it checks after each
                // read or 20 ms sleep. An exception from join or from a channel close propagates
                // to the caller.
                readerThread.join();
            }
            if (tunOutChannel!=null){
                tunOutChannel.close();
            }
            if (tunInChannel!=null){
                tunInChannel.close();
            }
            if(tunInterface!=null){
                // An error closing the interface is ignored, and the field is cleared so that a
                // later start builds a fresh interface.
                Closeable closeables[] = new Closeable[]{
                        tunInterface,
                };
                for(Closeable closeable: closeables){
                    try{
                        closeable.close();
                    }catch (IOException ignored){

                    }
                }
                tunInterface = null;
            }
        }
        return true;
    }

    public LocalBinder binder = new LocalBinder();

    /**
     * The system calls onRevoke when the VPN permission is withdrawn or another VPN takes over.
     * Teardown follows the same order as the stop path, but each failure is logged instead of
     * thrown.
     */
    @Override
    public synchronized void onRevoke() {
        Log.i(TAG, "VpnService shutdown");
        if (running) {
            running = false;
            if (tunnelReader!=null){
                tunnelReader.stopped = true;
            }
            if(readerThread!=null){
                try {
                    readerThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (tunOutChannel!=null){
                try {
                    tunOutChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (tunInChannel!=null){
                try {
                    tunInChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(tunInterface!=null){
                Closeable closeables[] = new Closeable[]{
                        tunInterface,
                };
                for(Closeable closeable: closeables){
                    try{
                        closeable.close();
                    }catch (IOException ignored){

                    }
                }
                tunInterface = null;
            }

        }

        // This runs even when nothing was running, so the listener hears of every revoke before
        // the service stops itself.
        notifyState(4, 1, "VPN连接被断开");
        this.stopSelf();
    }

    /**
     * Start, stop and revoke results all pass through here. With no stateListener assigned, the
     * state is only logged.
     */
    public void notifyState(int state, int errorCode, String msg){
        if(stateListener!=null){
            AppLogger.logWithTag("VPN Module", "StateChange:" + state + " Value:" + errorCode + " " + msg);
            stateListener.notifyState(state, errorCode, msg);
        }else{
            AppLogger.logWithTag("VPN Module", "StateChange Failed For Speeder Null " + state + " Value:" + errorCode + " " + msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "VpnModule onBind");

        return binder;
    }

    @Override
    public void onCreate() {
        // The handler is created here once per service instance and reused by later starts, since
        // setVpnEnabled creates one only when the field is null.
        if (packetFlow == null) {
            packetFlow = new VpnPacketFlow(this);
        }

        if (null==proxyHandler) {

            proxyHandler = IPProxy.getProxyHandler(packetFlow);
        }

        Log.i(TAG, "VpnModule Created");
        super.onCreate();
    }

    /**
     * Moves packets from the tun interface to the proxy until stopped is set.
     */
    public static class VpnTunnelReader implements Runnable{
        public FileChannel tunnelChannel;
        public ProxyHandler proxy;
        public volatile boolean stopped = false;

        public VpnTunnelReader(FileChannel tunInChannel, ProxyHandler proxy){

            this.tunnelChannel = tunInChannel;
            this.proxy = proxy;
        }

        @Override
        public void run() {
            while (!stopped){
                boolean isIdle = true;
                // A new buffer is allocated on each pass, so the array handed to recvIn is never
                // overwritten by the next read.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1500);
                try {
                    int read = tunnelChannel.read(byteBuffer);
                    if(read>0 && proxy!=null){
                        isIdle = false;
                        byteBuffer.flip();
                        // recvIn receives the backing array and the byte count, so flip does not
                        // change what is passed; a 60-byte packet, for example, passes the array
                        // with read equal to 60.
                        proxy.recvIn(byteBuffer.array(), read);
                    }

                    // When nothing was read, or proxy is null, the loop sleeps 20 ms before
                    // polling again instead of spinning.
                    if(isIdle){
                        Thread.sleep(TimeUnit.MILLISECONDS.toMillis(20));
                    }
                }catch (Exception e){
                    // Any exception, including one from a closed channel, is logged, and the loop
                    // keeps going until stopped is true.
                    Log.w(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * 接收(异步)启动和关闭加速的命令,放入独立线程中处理
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, String.format("VpnModule onStartCommand:%d", startId));
        AppLogger.logWithTag("VPN Module", "Received:"+intent);

        // The system delivers a null intent when it restarts this START_STICKY service, and in
        // that case nothing is started.
        if (intent == null) {
            return START_STICKY;
        }

        //启动
        if("start".equals(intent.getAction())){
            // Without extras, the previous settings are kept. A missing key gives null, or 0 for
            // srvport.
            if(intent.getExtras()!=null){
                proxiedPackage = intent.getExtras().getString("package");
                user = intent.getExtras().getString("user");
                pswd = intent.getExtras().getString("pswd");
                srvIp = intent.getExtras().getString("srvip");
                srvPort = intent.getExtras().getInt("srvport");
            }

            // setVpnEnabled may block, for example while joining the reader thread, so each
            // request runs on its own thread rather than the one delivering the command.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setVpnEnabled(true);
                    } catch (IOException | InterruptedException e) {
                        notifyState(1
                                , 9
                                , "加速失败,指定加速进程失败" + e.toString());
                    }

                }
            }).start();

        }

        // 停止
        if("stop".equals(intent.getAction())){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.logWithTag("VPN Module", "Stopping");
                        // Stopping while not running returns true, so this branch reports success
                        // either way.
                        setVpnEnabled(false);
                        AppLogger.logWithTag("VPN Module", "Stopped");
                        notifyState(2, 0, "停止加速成功");
                    } catch (InterruptedException | IOException e) {
                        notifyState(2, 1, "停止加速异常 " + e.toString());
                    }
                }
            }).start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "VpnService onDestroy");

    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "VpnModule onUnbind");
        // When the last client unbinds, the VPN is stopped on a separate thread, and onUnbind
        // returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogger.logWithTag("VPN Module", "Stopping");
                    setVpnEnabled(false);
                    AppLogger.logWithTag("VPN Module", "Stopped");
                    notifyState(2, 0, "停止加速成功");
                } catch (InterruptedException | IOException e) {
                    notifyState(2, 1, "停止加速异常 " + e.toString());
                }
            }
        }).start();
        return super.onUnbind(intent);
    }
}
