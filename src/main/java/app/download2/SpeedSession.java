/*
 * Holds the session id of a running speed-up and runs a heartbeat loop, which VpnController starts
 * on its own thread after a successful start. Each round sends a GET to the beatHeart endpoint and
 * checks the outer code, the decrypted inner result and the echoed random number. It then either
 * resets the failure count, retries, or stops the service through the owning VpnController and
 * reports a state with progress 3. Between rounds the loop waits up to 180 seconds on a condition
 * that notifyState can signal to end the wait early.
 */
package app.download2;

import app.core2.AppLogger;
import app.core2.CommonUtils;
import app.core2.HttpClientHelper;
import app.core2.RsaCipher;
import app.user.UserSession;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class SpeedSession {
    public String serverUrl = "https://api.example";
    public String sessionId = "";
    public Heartbeat heartbeat = null;
    public VpnController owner = null;

    public SpeedSession(VpnController vpnController, String sessionId) {
        this.owner = vpnController;
        // A null id becomes the empty string, so the session_id parameter of the heartbeat is
        // never null.
        this.sessionId = (sessionId == null) ? "" : sessionId;
    }

    public class Heartbeat implements Runnable {
        /**
         * Volatile because both this loop and VpnController.notifyState set it, from different
         * threads. Once it is true, the loop ends after its current round.
         */
        public volatile boolean stopped = false;
        public Lock lock = new ReentrantLock();
        /**
         * notifyState signals this condition while holding the lock, which cuts the 180-second
         * wait short when a stop is requested.
         */
        public Condition condition = lock.newCondition();

        @Override
        public void run() {
            AppLogger.logInfo("心跳开始 ID:" + Thread.currentThread().getId());
            // Counts consecutive retryable failures. Counts 0, 1 and 2 are logged and incremented,
            // and a failure seen with the count at 3 stops the service, so the fourth failure in a
            // row ends the loop. Any good beat resets the count to 0.
            int failCnt = 0;
            while (!stopped) {
                // Stays -1 (retryable) unless the response sets it. 0 means a verified beat, and
                // any other value takes the fatal path.
                int code = -1;
                try {
                    int randomNum;
                    String heartBeatUrl = serverUrl + "/openapi/speedup/v1/beatHeart.do";
                    HashMap<String, String> heartbeatParams = new HashMap<>();
                    UserSession ud = UserSession.InstanceHolder.instance;
                    heartbeatParams.put("channelId", "2000");
                    heartbeatParams.put("barEnv", "0");
                    heartbeatParams.put("gid", ud.phone);
                    heartbeatParams.put("user", ud.phone);
                    heartbeatParams.put("pcName", ud.phone);
                    heartbeatParams.put("mac", ud.getMacAddress());
                    String token = "";
                    try {
                        // If encoding fails, the ticket is sent as the empty string.
                        token = CommonUtils.urlEncode(UserSession.InstanceHolder.instance.token);
                    } catch (UnsupportedEncodingException e) {
                    }
                    heartbeatParams.put("ticket", token);
                    heartbeatParams.put("session_id", sessionId);
                    // A number in 0..9999 that the response must echo in its random field. A
                    // mismatch counts as a retryable failure.
                    heartbeatParams.put("random", Integer.toString(randomNum = new SecureRandom().nextInt(10000)));
                    String json = HttpClientHelper.httpGet(heartBeatUrl, heartbeatParams, "UTF-8");
                    if (!json.isEmpty()) {
                        JSONObject jsonObj = new JSONObject(json);
                        code = jsonObj.getInt("code");
                        String result = jsonObj.getString("result");
                        if (code == 0) {
                            if (result.isEmpty()) {
                                code = -1;
                                AppLogger.logInfo("心跳JSON解析失败");
                            } else {
                                // The outer result is decrypted with the embedded key through
                                // RsaCipher. The decrypted text is itself JSON whose result field
                                // carries the status.
                                byte[] data = RsaCipher.rsaDecrypt(result.getBytes("UTF-8"), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCzuLtUiohrLnLy+SctONCmwT6W31Il6P9uNWAfdqD8nlEixLIjZsBty5CleXFXN7ZxUBNjOf7Ywhb30ymmelDX4qS2vBklbBhnZyqjfO3VpkBCHMib6fjhuUeWOT8vwkMOFF/FdZ7927Yt+PeglEEKwPVJrcVZ+XeNZqhEb9n2XQIDAQAB", true);
                                String text = new String(data, "UTF-8");
                                result = new JSONObject(text).getString("result");
                                if (result.isEmpty()) {
                                    code = -1;
                                    AppLogger.logInfo("心跳结果JSON解析失败");
                                } else {
                                    if (Integer.valueOf(jsonObj.getString("random")) != randomNum) {
                                        code = -1;
                                        AppLogger.logInfo("心跳校验失败");
                                    } else {
                                        // The inner result is the status. 0 is a good beat. Any
                                        // other number replaces code, and unless that number is -1
                                        // it takes the fatal path below.
                                        if ((code = Integer.valueOf(result)) == 0) {
                                            code = 0;
                                        } else {
                                            AppLogger.logInfo("心跳错误 通知停止加速服务 Result:" + code);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A nonzero outer code skips decryption. It is fatal unless it is -1.
                            AppLogger.logInfo("心跳错误 通知停止加速服务 Code:" + code);
                        }
                    } else {
                        code = -1;
                        AppLogger.logInfo("心跳请求结果为空");
                    }
                } catch (Exception ex) {
                    code = -1;
                    AppLogger.logInfo("心跳异常" + ex.getMessage());
                }

                if (code != 0) {// 非正常心跳情况
                    if (code == -1) {// 可重试错误
                        if (failCnt >= 3) {
                            stopped = true;
                            // The stop goes through the owner with progress 3. notifyState treats
                            // progress 3 as a stop already handled here, so it only posts the
                            // event; it does not signal this thread or send a disconnect request.
                            owner.stopService();
                            AppLogger.logInfo("心跳超时,停止加速引擎");
                            owner.notifyState(3, 7, "心跳超时");
                        } else {
                            AppLogger.logInfo("心跳失败" + failCnt + "次");
                            failCnt += 1;
                        }
                    } else {// Error happen
                        stopped = true;
                        owner.stopService();
                        // Known server codes map to distinct totals: 1003 to 3, 1005 to 5 and 1006
                        // to 6. Anything else reports total 4 with the code in the title.
                        if (code == 1003) {
                            owner.notifyState(3, 3, "时长不足");
                        } else if (code == 1005) {
                            owner.notifyState(3, 5, "账号已在其他地方登录");
                        } else if (code == 1006) {
                            owner.notifyState(3, 6, "登录信息过期，请重新登录");
                        } else {
                            owner.notifyState(3, 4, "未知错误" + code);
                        }
                    }
                } else {
                    AppLogger.logInfo("心跳验证正常");
                    failCnt = 0;
                }

                // Breaks before taking the lock, so a stopped loop does not sit through another
                // 180-second wait.
                if (stopped) {
                    break;
                }
                lock.lock();
                try {
                    // Returns early when signalled; an interrupt is only printed, and the loop
                    // goes on according to stopped. A stop signalled since the check above is
                    // seen here, under the lock, instead of being missed.
                    if (!stopped) {
                        condition.await(180, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }
            }
            AppLogger.logInfo("心跳结束 ID:" + Thread.currentThread().getId());
        }
    }
}
