/*
 * Drives LoginActivity under Robolectric against the StandInServer that StandIn returns, covering
 * the code request, the login, the screen's own input checks and the agreement links. Each test
 * starts with a fresh LoginActivity from setUp, inside the AppState rule. askCode fills the phone
 * field, taps the code button, waits for the send toast and reads back the code the server issued
 * for PHONE. Login results are then read from the UserSession and UserPrefs singletons and from
 * the server's request log.
 */
package com.valvavia.rocket;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import app.user.UserPrefs;
import app.user.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800000000";
    @Rule
    public final AppState state = new AppState();
    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = StandIn.server();
        activity = AppState.start(LoginActivity.class, null);
    }

    /**
     * Only the newest toast is compared, so an earlier toast with the same text does not count; a
     * null latest toast gives false, since equals is called on text.
     */
    private boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private String askCode() {
        activity.mUserPhone.setText(PHONE);
        activity.mBtnGetAuthcode.performClick();
        // The server has the code only after the request arrives, so waiting up to 5 s for the
        // toast keeps lastLoginCode from being read too early.
        assertTrue(Loopers.idleUntil(() -> toastIs("发送成功"), 5000));
        return server.lastLoginCode(PHONE);
    }

    @Test
    public void codeThenRightCodeLogsInAndFetchesTheUser() {
        String code = askCode();
        assertNotNull(code);
        // After a send the button shows a countdown of digits and "s", such as "59s"; the wait
        // holds until that label appears.
        assertTrue(Loopers.idleUntil(() -> activity.mBtnGetAuthcode.getText().toString().matches("\\d+s"), 3000));
        assertFalse(activity.mBtnGetAuthcode.isEnabled());

        activity.mUserAuthcode.setText(code);
        activity.mAgerrCheck.setChecked(true);
        // Login is enabled only once a code is present and the agreement box is checked.
        assertTrue(activity.mBtnLogin.isEnabled());
        activity.mBtnLogin.performClick();

        // The activity finishing marks the end of the login; uid and the session fields are read
        // only after that.
        assertTrue(Loopers.idleUntil(activity::isFinishing, 5000));
        String uid = server.userIdOf(PHONE);
        UserSession session = UserSession.InstanceHolder.instance;
        assertEquals(PHONE, session.userId);
        assertEquals(uid, session.phone);
        assertEquals(server.user(uid).ticket, session.token);
        assertEquals(server.user(uid).paidUntil, session.timeoutMillis);
        // The stored user_id and user_authcode must match the server's uid and the code used; the
        // "" default makes a missing key fail the comparison.
        assertEquals(uid, UserPrefs.InstanceHolder.instance.prefs.getString("user_id", ""));
        assertEquals(code, UserPrefs.InstanceHolder.instance.prefs.getString("user_authcode", ""));
        assertTrue(StandIn.sent("/api/mg/getAuthInfo"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        String code = askCode();
        // Picks a code sure to differ from the real one: a real "000000" gets "111111", and
        // anything else gets "000000".
        activity.mUserAuthcode.setText(code.equals("000000") ? "111111" : "000000");
        activity.mAgerrCheck.setChecked(true);
        activity.mBtnLogin.performClick();

        assertTrue(Loopers.idleUntil(() -> toastIs("验证码错误"), 5000));
        assertFalse(activity.isFinishing());
        // No phone in the session means the failed login left the user logged out.
        assertFalse(UserSession.InstanceHolder.instance.hasPhone());
    }

    @Test
    public void badInputGetsTheScreensMessagesAndSendsNothing() {
        // The phone field is still empty, so the screen rejects the tap with its own toast before
        // any request.
        activity.mBtnGetAuthcode.performClick();
        assertTrue(toastIs("请输入正确手机号"));
        // The condition never holds, so this only runs the loopers for 50 ms before the next step.
        Loopers.idleUntil(() -> false, 50);

        activity.mUserPhone.setText(PHONE);
        activity.mUserAuthcode.setText("123456");
        // Phone and code are filled but the agreement box is unchecked, which gives the agreement
        // toast.
        activity.mBtnLogin.performClick();
        assertTrue(toastIs("请认真阅读用户协议并同意确认"));
        Loopers.idleUntil(() -> false, 50);

        // With the box now checked and the code cleared, the empty-field check is the one that
        // fires.
        activity.mUserAuthcode.setText("");
        activity.mAgerrCheck.setChecked(true);
        activity.mBtnLogin.performClick();
        assertTrue(toastIs("手机号或验证码为空"));

        // A longer pause gives any request the taps might have started time to reach the server
        // before its log is checked.
        Loopers.idleUntil(() -> false, 300);
        assertFalse(StandIn.sent("/api/mg/sendLoginCode"));
        assertFalse(StandIn.sent("/api/mg/validMobileLogin"));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        Spanned text = (Spanned) activity.mAgreeText.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // There must be exactly two clickable spans, and their order in the text maps span i to
        // urls[i].
        assertEquals(2, links.length);
        String[] urls = {"https://client.example/v4/mobile/index.html", "https://client.example/v4/mobile/mobile.html"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(activity.mAgreeText);
            // Each click must start WebActivity with the matching page in the "url" extra;
            // getNextStartedActivity takes that intent off the queue, so the next pass sees its
            // own.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
        }
    }
}
