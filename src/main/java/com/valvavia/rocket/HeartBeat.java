/*
 * Keeps a speed-up session alive by calling the beat endpoint every 180 seconds on a background
 * thread and shutting the accelerator down when the server rejects the session. Start creates a
 * HeartBeatThread whose loop calls Beat, which returns 0 for a valid beat, -1 for any transport,
 * parsing or check failure, or a non-zero server code. Results of -1 are counted and tolerated for
 * a while; any other non-zero code stops the loop, calls SpeedDown on the SpeedModule given to the
 * constructor and reports the reason through onVpnStateChange. Stop wakes the waiting thread so it
 * ends without finishing the 180-second wait.
 */
package com.valvavia.rocket;

import com.valvavia.rocket.util.AsyncLogger;
import com.valvavia.rocket.util.HttpUtil;
import com.valvavia.rocket.util.RSAUtil;

import java.util.HashMap;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

//心跳请求
public class HeartBeat {

    /**
     * Captured once when the object is built, so changing DomainConfig.isDebug later does not move
     * an existing heartbeat to another host.
     */
    private String strServerIp = DomainConfig.getSpeedDomain();

    private class HeartBeatThread implements Runnable{
        /**
         * Volatile because Stop sets it from the caller's thread while the loop reads it between
         * beats.
         */
        private volatile boolean bStop = false;
        private Lock lock = new ReentrantLock();
        private Condition condition = lock.newCondition();

        /**
         * An interrupt only ends the wait early; the loop then re-checks bStop and beats again if
         * not stopped.
         */
        private void WaitFor(int seconds){
            lock.lock();
            try {
                // A stop signalled since the caller's check is seen here, under the lock.
                if (!bStop)
                    condition.await(seconds,TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally {
                lock.unlock();
            }
        }
        /**
         * Condition.signal must be called with the lock held, otherwise ReentrantLock throws
         * IllegalMonitorStateException.
         */
        private void Signal(){
            lock.lock();
            condition.signal();
            lock.unlock();
        }
        public void StopBeating(){
            bStop = true;
            Signal();
        }
        @Override
        public void run() {
            AsyncLogger.I("心跳开始 ID:"+Thread.currentThread().getId());
            // Failures one to three raise the count to 3; the fourth consecutive -1 stops the
            // engine with state 3, reason 7.
            int failNum = 0;
            while(!bStop){
                int ret = Beat();
                if (ret != 0){
                    if (ret == -1 ){ //-1：请求出错
                        if (failNum < 3){
                            AsyncLogger.I("心跳失败"+failNum+"次");
                            ++failNum;
                        }
                        else{
                            bStop = true;
                            speedModule.SpeedDown();
                            AsyncLogger.I("心跳超时,停止加速引擎");
                            speedModule.onVpnStateChange(3,7,"心跳超时");
                        }
                    }
                    else{
                        // Any other non-zero code ends the session at once: 1003, 1005 and 1006
                        // map to reasons 3, 5 and 6, every other code to reason 4 with the code
                        // appended.
                        bStop = true;
                        speedModule.SpeedDown();
                        if(ret == 1003){
                            speedModule.onVpnStateChange(3,3,"时长不足");
                        }
                        else if (ret == 1005){
                            speedModule.onVpnStateChange(3,5,"账号已在其他地方登录");
                        }
                        else if (ret == 1006){
                            speedModule.onVpnStateChange(3,6,"登录信息过期，请重新登录");
                        }
                        else
                            speedModule.onVpnStateChange(3,4,"未知错误"+ret);
                    }
                }
                else{
                    AsyncLogger.I("心跳验证正常");
                    // Only consecutive failures lead to a stop, since a good beat clears the
                    // count.
                    failNum = 0;
                }
                if (!bStop)
                    WaitFor(180);
            }
            AsyncLogger.I("心跳结束 ID:"+Thread.currentThread().getId());
        }
    }

    private HeartBeatThread heartBeating = null;

    private SpeedModule speedModule = null;

    HeartBeat(SpeedModule module){
        speedModule = module;
    }

    /**
     * Each call starts a new runnable on a new thread, so a thread stopped before keeps its own
     * stop flag and ends.
     */
    public void Start(){
        heartBeating = new HeartBeatThread();
        new Thread(heartBeating).start();
    }
    /**
     * Signals only the runnable from the most recent Start; calling it before any Start throws
     * NullPointerException as heartBeating is still null.
     */
    public void Stop(){
        heartBeating.StopBeating();
    }

    private int Beat(){
        // Stays -1 unless a response passes every check, so empty replies, parse errors and a
        // random mismatch all count as tolerated failures in run.
        int nRet = -1;
        try{
            String strBeatAddress = strServerIp + "/openapi/speedup/v1/beatHeart.do";
            HashMap<String,String> mapParas = new HashMap<>();
            mapParas.put("channelId",UserConfig.getQdId());
            mapParas.put("barEnv","0");
            mapParas.put("gid",UserConfig.getUser());
            mapParas.put("user",UserConfig.getUser());
            // An empty device name or MAC is replaced by the user id.
            String strPcName = UserConfig.getName();
            if (strPcName==null || strPcName.length()==0){
                strPcName = UserConfig.getUser();
            }
            String strMac = UserConfig.getMac();
            if (strMac==null || strMac.length()==0){
                strMac = UserConfig.getUser();
            }
            mapParas.put("pcName",strPcName);
            mapParas.put("mac",strMac);
            mapParas.put("ticket",UserConfig.getTicket());
            mapParas.put("session_id",UserConfig.getSession());
            // A fresh value from 0 to 9999 per beat; the reply must echo it, tying each response
            // to this request.
            int nRandom = new SecureRandom().nextInt(10000);
            mapParas.put("random",Integer.toString(nRandom));
            String strRet = HttpUtil.sendGet(strBeatAddress,mapParas,"UTF-8");
            //回应包含 code、加密的 result 和用于校验的 random
            if (strRet.isEmpty()){
                AsyncLogger.I("心跳请求结果为空");
            }
            else{
                JSONObject jsRet = new JSONObject(strRet);
                int nCode = jsRet.getInt("code");
                String strResult = jsRet.getString("result");
                if (nCode==0){
                    if (strResult.isEmpty()){
                        AsyncLogger.I("心跳JSON解析失败");
                    }
                    else{
                        // The result field is decrypted with RSAUtil's public key into JSON whose
                        // own result string is the session code.
                        byte [] btRet = RSAUtil.decrypt(strResult.getBytes("UTF-8"),RSAUtil.publicKey,true);
                        String strResultEnc = new String(btRet,"UTF-8");
                        JSONObject jsEncRet = new JSONObject(strResultEnc);
                        String strResultCode = jsEncRet.getString("result");
                        if (strResultCode.isEmpty()){
                            AsyncLogger.I("心跳结果JSON解析失败");
                        }
                        else{
                            // The echo is read from the outer response; a mismatch leaves nRet at
                            // -1.
                            int nRandomRecv = Integer.valueOf(jsRet.getString("random"));
                            if (nRandomRecv != nRandom){
                                AsyncLogger.I("心跳校验失败");
                            }
                            else{
                                nRet = Integer.valueOf(strResultCode);
                                if (nRet != 0) {
                                    AsyncLogger.I("心跳错误 通知停止加速服务 Result:" + nRet);
                                }
                                else{
                                    nRet = 0;
                                }
                            }
                        }
                    }
                }
                else{
                    // A non-zero outer code is returned as is; a code of -1 would be treated by
                    // run as a tolerated failure.
                    nRet = nCode;
                    AsyncLogger.I("心跳错误 通知停止加速服务 Code:"+nRet);
                }
            }
        }
        catch (Exception e){
            AsyncLogger.I("心跳异常"+e.getMessage());
        }
        return  nRet;
    }
}
