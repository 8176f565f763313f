/*
 * Walks a first start of the app and prints the visible texts of each screen instead of asserting
 * anything. It covers LauncherActivity with its consent dialog, every WelcomeActivity page with
 * its indicator dots, and then MainActivity's game tab. Each activity is started from the intent
 * the previous one recorded, so the order of starts and clicks follows the app's own navigation.
 */
package com.valvavia.rocket;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.adapter.IconButtonHolder;

import com.zhouwei.indicatorview.CircleIndicatorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command ({@code mvn -q test -Dtest=StartApp}), not a test (surefire's default names leave it
 * out of {@code mvn test}): starts the stand-in server, runs the app under Robolectric from a first start (privacy
 * consent, the four welcome pages, the main screen with the server's games) and prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final AppState state = new AppState();

    static void show(String screen, View root) {
        System.out.println("== " + screen + " ==");
        for (String text : MainAreaSupport.visibleTexts(root)) {
            // Newlines inside a text become spaces, so each text stays on one printed line.
            System.out.println("   " + text.replace("\n", " "));
        }
    }

    static String dots(CircleIndicatorView indicator) {
        StringBuilder dots = new StringBuilder();
        // One mark per page, filled at the selected index; for example, count 4 with selected 1
        // prints "○●○○".
        for (int i = 0; i < indicator.count; i++) {
            dots.append(i == indicator.selected ? '●' : '○');
        }
        return dots.toString();
    }

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + StandIn.server().url());
        LauncherActivity launcher = AppState.start(LauncherActivity.class, null);
        show("LauncherActivity", launcher.getWindow().getDecorView());
        Dialog consent = ShadowDialog.getLatestDialog();
        show("Privacy policy (PolicyDialog)", consent.getWindow().getDecorView());
        System.out.println("> tap 同意");
        consent.findViewById(R.id.agree).performClick();
        // Runs the work posted by the consent click, so the launcher records the intent that
        // starts WelcomeActivity.
        MainAreaSupport.idle(100);

        WelcomeActivity welcome = AppState.start(WelcomeActivity.class, shadowOf(launcher).getNextStartedActivity());
        ViewPager pager = welcome.mViewPager.viewPager;
        View start = null;
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Switches without animation, so the page and indicator are already updated when the
            // screen is idled and printed.
            pager.setCurrentItem(page, false);
            MainAreaSupport.idle(50);
            show("WelcomeActivity, page " + (page + 1) + " " + dots(welcome.mViewPager.indicatorView),
                    welcome.getWindow().getDecorView());
        }
        // Takes the button from whichever kept page shows it; after the loop above, the pager sits
        // on its last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            IconButtonHolder holder = (IconButtonHolder) pager.getChildAt(i).getTag(R.id.common_view_pager_item_tag);
            if (holder.button.isShown()) {
                start = holder.button;
            }
        }
        System.out.println("> tap 立即体验");
        start.performClick();

        MainActivity main = AppState.start(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
        GameFragment games = (GameFragment) main.fragments.get(0);
        // Waits up to 10 s for the server's games to be bound. The result is not checked, so the
        // screen is printed even after a timeout.
        Loopers.idleUntil(() -> games.mGameView.recyclerView.getChildCount() > 0, 10000);
        show("MainActivity, game tab", main.getWindow().getDecorView());
    }
}
