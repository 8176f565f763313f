/*
 * Tests the main screen's first tab, its tab bar and its offline page, each starting MainActivity
 * after agreedBefore has marked consent done. gameTab reaches the first fragment by index.
 * gamesShown counts both the adapter's items and the RecyclerView's children, so true means the
 * list was loaded and also laid out. The offline test stops the StandInServer and clears the
 * shadow ConnectivityManager's networks before the start, then brings both back before the second
 * refresh.
 */
package com.valvavia.rocket;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.user.TaskQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: the game tab lists the server's games; tabs and swipes switch pages; offline page and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppState state = new AppState();

    /** Starts the main screen as a start after the consent and the welcome pages does. */
    static MainActivity startMain() {
        MainAreaSupport.agreedBefore();
        return AppState.start(MainActivity.class, new Intent());
    }

    static GameFragment gameTab(MainActivity main) {
        // Index 0 of the activity's fragments list is the game tab; the cast fails if that order
        // changes.
        return (GameFragment) main.fragments.get(0);
    }

    static boolean gamesShown(MainActivity main, int count) {
        RecyclerView list = gameTab(main).mGameView.recyclerView;
        // For example, with four games loaded but only two rows laid out, this stays false until
        // all four children exist.
        return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
    }

    @Test
    public void gameTabShowsTheServersGames() {
        MainActivity main = startMain();
        // The server's list holds four games here, so the wait ends once four rows are laid out.
        assertTrue(Loopers.idleUntil(() -> gamesShown(main, 4), 5000));
        assertEquals("星际远征", TaskQueue.InstanceHolder.instance.getTask(0, false).gameName);
        // visibleTexts skips hidden and off-screen views, so these names must really be on screen,
        // not just in the adapter.
        assertTrue(MainAreaSupport.visibleTexts(gameTab(main).mGameView).containsAll(
                java.util.Arrays.asList("星际远征", "王者战场", "极速赛车", "末日求生", "国际服")));
        assertEquals(View.VISIBLE, gameTab(main).mWorkPage.getVisibility());
    }

    @Test
    public void tabsAndSwipesSwitchPagesAndTabLook() {
        MainActivity main = startMain();
        // The first tab starts checked, matching the pager's first page.
        assertTrue(main.mTabGame.checked);
        main.mTabGameSpeed.performClick();
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(main.mTabGameSpeed.checked);
        assertFalse(main.mTabGame.checked);
        // Checking a tab also switches its label color, so the checked and normal color fields are
        // compared with the label's current color.
        assertEquals(main.mTabGameSpeed.checkedTextColor, main.mTabGameSpeed.textView.getCurrentTextColor());
        assertEquals(main.mTabGame.normalTextColor, main.mTabGame.textView.getCurrentTextColor());

        // Setting the pager directly, as a swipe does, must move the checked mark to the matching
        // tab too.
        main.mViewPager.setCurrentItem(2);
        assertTrue(main.mTabGameUser.checked);
        assertFalse(main.mTabGameSpeed.checked);
        main.mViewPager.setCurrentItem(0);
        assertTrue(main.mTabGame.checked);
        assertFalse(main.mTabGameUser.checked);
    }

    @Test
    public void offlineShowsNetErrorPageAndRefreshRetries() throws Exception {
        // the server can't be reached at first, so the first list request fails
        StandIn.server().stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks left, the app's connectivity checks see the device as offline.
        shadowOf(cm).clearAllNetworks();
        MainActivity main = startMain();
        GameFragment games = gameTab(main);
        // The broadcast makes the screen react to the cleared networks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waiting for canRequest as well as the error page means the refresh tap below comes only
        // after the fragment reports it can request again.
        assertTrue(Loopers.idleUntil(() -> games.mNetErrPage.getVisibility() == View.VISIBLE && games.canRequest, 5000));
        assertEquals(View.INVISIBLE, games.mWorkPage.getVisibility());
        // The failed request left the game task list empty.
        assertTrue(TaskQueue.InstanceHolder.instance.isListEmpty(false));

        View refresh = games.mNetErrPage.findViewById(R.id.refresh_btn_control);
        refresh.performClick();
        MainAreaSupport.idle(100);
        // A refresh while still offline keeps the error page up.
        assertEquals("still offline", View.VISIBLE, games.mNetErrPage.getVisibility());

        // The server comes back first and a connected Wi-Fi network is added after it, so the next
        // refresh finds both.
        StandIn.start();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        refresh.performClick();
        assertTrue(Loopers.idleUntil(() -> gamesShown(main, 4), 5000));
        assertEquals(View.VISIBLE, games.mWorkPage.getVisibility());
        assertEquals(View.INVISIBLE, games.mNetErrPage.getVisibility());
    }
}
