/*
 * Walks the launcher through a first start, a later start and a refusal. On first start
 * PolicyDialog shows and nothing opens until it is answered. Agreeing stores privality_policy and
 * leads to WelcomeActivity, whose fourth page's button stores first_start as false and opens
 * MainActivity. With consent already stored, the launcher goes straight to main. Refusing ends the
 * process with status 0.
 */
package com.valvavia.rocket;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.adapter.IconButtonHolder;

import com.valvavia.rocket.Control.PolicyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import testsupport.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** First start: consent, four welcome pages, the start button; a later start; refusing the policy. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * Expected backgrounds in page order; entry page is compared with the page shown at that
     * index.
     */
    private static final int[] WELCOME_PAGES = {R.drawable.welcome_pg1, R.drawable.welcome_pg2, R.drawable.welcome_pg3,
            R.drawable.welcome_pg4};
    @Rule
    public final AppState state = new AppState();

    @Test
    public void firstStartShowsConsentThenWelcomePagesThenMain() {
        LauncherActivity launcher = AppState.start(LauncherActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PolicyDialog && dialog.isShowing());
        // Idling 200 ms shows that no timer starts anything while the dialog waits.
        MainAreaSupport.idle(200);
        assertNull("nothing opens before the answer", shadowOf(launcher).getNextStartedActivity());

        // Agreeing writes the consent pref; after a short idle, the launcher starts
        // WelcomeActivity and finishes.
        dialog.findViewById(R.id.agree).performClick();
        assertTrue(MainAreaSupport.prefs().getBoolean("privality_policy", false));
        MainAreaSupport.idle(100);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        WelcomeActivity welcome = AppState.start(WelcomeActivity.class, next);
        ViewPager pager = welcome.mViewPager.viewPager;
        assertEquals(4, pager.getAdapter().getCount());
        View start = null;
        for (int page = 0; page < 4; page++) {
            // Passing false turns off the smooth scroll, so the page is current before the idle.
            pager.setCurrentItem(page, false);
            MainAreaSupport.idle(50);
            // the page shown is the page's own picture; only the last one shows the start button
            View shown = null;
            // ViewPager keeps neighbouring pages as off-screen children; only the shown page has a
            // non-empty visible rectangle.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                    shown = pager.getChildAt(i);
                }
            }
            // Each page view carries its IconButtonHolder as a tag under
            // common_view_pager_item_tag.
            IconButtonHolder holder = (IconButtonHolder) shown.getTag(R.id.common_view_pager_item_tag);
            assertEquals(WELCOME_PAGES[page], shadowOf(holder.icon.getBackground()).getCreatedFromResId());
            assertEquals(page == 3, holder.button.isShown());
            // After the loop this holds the last page's button, the only one that is shown.
            start = holder.button;
        }
        start.performClick();
        assertFalse(MainAreaSupport.prefs().getBoolean("first_start", true));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        MainAreaSupport.agreedBefore();
        LauncherActivity launcher = AppState.start(LauncherActivity.class, null);
        // No dialog appears at all when consent was stored before.
        assertNull(ShadowDialog.getLatestDialog());
        MainAreaSupport.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    @SuppressWarnings("removal")
    public void refusingFinishesAndEndsTheProcess() {
        LauncherActivity launcher = AppState.start(LauncherActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        // Permits everything except exit, which throws with its status; the process survives and
        // the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click reaches the exit call synchronously, so the exception comes out of
            // performClick.
            dialog.findViewById(R.id.disagree).performClick();
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even on failure, so later tests run without it.
            System.setSecurityManager(before);
        }
        // Besides exiting, refusal finishes the launcher, leaves consent unset and starts nothing
        // afterwards.
        assertTrue(launcher.isFinishing());
        assertFalse(MainAreaSupport.prefs().getBoolean("privality_policy", false));
        MainAreaSupport.idle(100);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
