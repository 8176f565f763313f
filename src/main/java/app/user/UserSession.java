/*
 * Holds the signed-in user's in-memory session: identity strings, a cached wlan0 MAC address and
 * three millisecond fields read by isTimedOut. logIn and logOut change the identity and keep the
 * analytics SDK's login state in step with the phone number. They also post the session and the
 * nickname as sticky EventBus events, so late subscribers get the latest values. logOut also
 * clears the stored id, phone and icon through UserPrefs.
 */
package app.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.download2.DownloadManager;
import app.model.MessageEvent;

import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;

import org.greenrobot.eventbus.EventBus;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class UserSession {

    public UserSession() {
        userId = "";
        phone = "";
        icon = "";
        nickname = "";
        mac = "";
        token = "";
        timeoutMillis = 0;
        elapsedMillis = 0;
        startMillis = 0;

        dirty = false;
    }

    public static class InstanceHolder {
        public static UserSession instance = new UserSession();
    }

    public String userId;
    public String phone;
    public String icon;
    public String nickname;
    public String mac;
    public String token;

    public long timeoutMillis;
    public long elapsedMillis;
    public long startMillis;

    public boolean dirty = false;

    public String getMacAddress() {
        // Only an empty cache triggers a scan, so the first address found is reused for the rest
        // of the session.
        if (mac.isEmpty()) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            // A wlan0 without a hardware address returns null and leaves the cache
                            // empty, so the next call scans again.
                            return null;
                        }

                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two upper-case hex digits and a colon, with
                            // negative bytes printed unsigned. For example, {0x02, -1} gives
                            // "02:FF:", and the trailing colon is removed below.
                            macBuilder.append(String.format("%02X:", b));
                        }

                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }

                        mac = macBuilder.toString();
                        return mac;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mac;
    }

    /**
     * Whether a phone number is set
     */
    public boolean hasPhone() {
        return !phone.isEmpty();
    }

    public boolean isTimedOut() {
        long current = System.currentTimeMillis();
        long duration = current - startMillis;
        // Example: with timeout 60000, elapsed 20000 and a start 30 s ago, 50000 < 60000 gives
        // false. With all three fields at 0, as after logOut, the result is true.
        return elapsedMillis + duration >= timeoutMillis;
    }

    /**
     * Write nickname, notify
     */
    public void setNickname(String s) {
        nickname = s;

        MessageEvent event = new MessageEvent();
        event.message = this.nickname;

        // Sticky posting keeps the last event, so a subscriber registered later still gets the
        // current nickname.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Stops vpnController if it is running, clears the in-memory session and membership, then
     * commits an empty phone, id and icon one after another.
     */
    public void logOut() {
        if (DownloadManager.InstanceHolder.instance.vpnController.isRunning()) {
            DownloadManager.InstanceHolder.instance.vpnController.stopAccelerate();
        }

        token = "";
        timeoutMillis = elapsedMillis = startMillis = 0;
        logIn("", "", "");
        setNickname("");

        UserPrefs.InstanceHolder.instance.saveUserPhone("");
        UserPrefs.InstanceHolder.instance.saveUserId("");
        SharedPreferences.Editor editor = UserPrefs.InstanceHolder.instance.prefs.edit();
        editor.putString("user_icon", "");
        editor.commit();
    }

    /**
     * Assign UserSession.userId, phone, icon
     */
    public void logIn(String id, String icon, String phone) {
        String origPhone = this.phone;
        this.userId = id;
        this.phone = phone;
        this.icon = icon;

        // dirty becomes true when the phone changes, or when it stays the same but is non-empty.
        // Only an empty phone replaced by an empty phone leaves dirty as it was. phone must not be
        // null.
        if (!phone.equals(origPhone)) {
            dirty = true;
        } else {
            if (!TextUtils.isEmpty(origPhone)) {
                dirty = true;
            }
        }
        // Analytics follows the session: logged in while a phone is set, else logged out.
        if (TextUtils.isEmpty(this.phone)) {
            ValvaviaDataAPI.sharedInstance().logout();
        } else {
            ValvaviaDataAPI.sharedInstance().login(this.phone);
        }

        EventBus.getDefault().postSticky(this);
    }

}
