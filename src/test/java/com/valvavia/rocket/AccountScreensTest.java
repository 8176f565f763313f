/*
 * Starts the account-area screens one at a time and checks what a user sees and what the screen
 * sends or opens. assertOpens reads the next intent a screen started and compares its target class
 * and "url" extra. Feedback needs a logged-in session to fill fields of the posted report. About
 * needs the sticky PackageInfo2 posted before start. The web page case drives the title bar
 * through CustomWebView's overscroll.
 */
package com.valvavia.rocket;

import android.content.Intent;

import app.model.PackageInfo2;
import app.user.UserPrefs;
import app.user.UserSession;

import com.valvavia.rocket.Control.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, About, Help, the web page and the WeChat code page. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public final AppState state = new AppState();

    /**
     * Consumes the intent, so successive calls check successive starts in order; pass null as url
     * for screens opened without one.
     */
    private static void assertOpens(android.app.Activity from, Class<?> screen, String url) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void feedbackPostsTheTextAndClosesOnSuccess() {
        UserSession.InstanceHolder.instance.logIn("13800000000", "123456", "u_10001");
        SuggestActivity activity = AppState.start(SuggestActivity.class, null);
        assertFalse(activity.mCommitBtn.isEnabled());
        activity.mEditTextView.setText("加速后游戏仍然卡顿");
        // The counter shows length over 120, so the nine-character text gives 9/120.
        assertEquals("9/120", activity.mTextNumberView.getText().toString());
        assertTrue(activity.mCommitBtn.isEnabled());

        activity.mCommitBtn.performClick();
        // The screen does not close at once, so the loopers are idled until it finishes.
        assertTrue(Loopers.idleUntil(activity::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The last report post holds the feedback; it must carry the text together with the
        // session's uid as pcname and its phone as contact.
        String post = StandIn.server().reportPosts().get(StandIn.server().reportPosts().size() - 1);
        assertTrue(post, post.contains("\"mq\":\"ac_feedback\"") && post.contains("加速后游戏仍然卡顿")
                && post.contains("\"pcname\":\"u_10001\"") && post.contains("\"contact\":\"13800000000\""));

        // Clearing the text disables the button again, so the empty-text rule still holds after a
        // submission.
        activity.mEditTextView.setText("");
        assertFalse(activity.mCommitBtn.isEnabled());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() {
        // Posted sticky before start, so the screen receives it as soon as it registers.
        EventBus.getDefault().postSticky(new PackageInfo2("1.0.0", "", false));
        AboutActivity activity = AppState.start(AboutActivity.class, null);
        assertEquals("版本 1.0.0", activity.mVersionView.getText().toString());
        activity.findViewById(R.id.user_protocol).performClick();
        assertOpens(activity, WebActivity.class, "https://portal.example/v4/mobile/mobile.html");
    }

    @Test
    public void helpStoresTheGuideSwitchAndOpensQaAndFeedback() {
        HelpQActivity activity = AppState.start(HelpQActivity.class, null);
        assertTrue(activity.mGuideView.toggleBox.isChecked());
        // Unchecking the guide box is written straight to UserPrefs, with no separate save step.
        activity.mGuideView.toggleBox.performClick();
        assertFalse(UserPrefs.InstanceHolder.instance.shouldShowGuide());

        activity.findViewById(R.id.common_qa).performClick();
        assertOpens(activity, WebActivity.class, "https://portal.example/v4/mobile/qs.html");
        // Runs the main-thread work left by the first click before the second click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.qa_commit).performClick();
        assertOpens(activity, SuggestActivity.class, null);
    }

    @Test
    public void webPageLoadsItsUrlHidesTheTitleBarWhenScrolledAndBackCloses() {
        Intent intent = new Intent().putExtra("url", "https://portal.example/v4/mobile/qs.html");
        WebActivity activity = AppState.start(WebActivity.class, intent);
        assertEquals("https://portal.example/v4/mobile/qs.html", shadowOf(activity.mWebView).getLastLoadedUrl());
        // A positive height shows the measurement posted in onCreate has already run.
        assertTrue(activity.titleBarHeight > 0);
        // One pixel past the title bar's height hides the bar, and scrolling back to the top shows
        // it again.
        activity.mWebView.onOverScrolled(0, activity.titleBarHeight + 1, false, false);
        assertEquals(android.view.View.INVISIBLE, activity.mTitleBar.getVisibility());
        activity.mWebView.onOverScrolled(0, 0, false, false);
        assertEquals(android.view.View.VISIBLE, activity.mTitleBar.getVisibility());
        ((TitleBar) activity.mTitleBar).backView.performClick();
        assertTrue(activity.isFinishing());

        WechartCodeActivity code = AppState.start(WechartCodeActivity.class, null);
        assertTrue(MainAreaSupport.visibleTexts(code.getWindow().getDecorView()).contains(code.getString(R.string.account_wechat_code)));
    }
}
