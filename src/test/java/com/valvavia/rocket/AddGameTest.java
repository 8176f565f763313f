/*
 * Taps a game icon in the main screen's game tab and follows the result. tapGame waits until four
 * games are shown, clicks the icon at the given adapter position and idles briefly. When logged
 * in, position 2 is game 103: a task is queued, the pager moves to My games and the server records
 * the add. When logged out, an AskDialog sends the user to login and nothing is sent.
 */
package com.valvavia.rocket;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GameListAdapter;
import app.user.TaskQueue;
import app.user.UserSession;

import com.valvavia.rocket.Control.AskDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppState;
import testsupport.Loopers;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a game in the game tab: added to My games when logged in, else the dialog leading to login. */
@RunWith(RobolectricTestRunner.class)
public class AddGameTest {
    @Rule
    public final AppState state = new AppState();

    static void tapGame(MainActivity main, int position) {
        RecyclerView list = MainScreenTest.gameTab(main).mGameView.recyclerView;
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, so the list
        // must be filled first.
        assertTrue(Loopers.idleUntil(() -> MainScreenTest.gamesShown(main, 4), 5000));
        ((GameListAdapter.GameViewHolder) list.findViewHolderForAdapterPosition(position)).icon.performClick();
        // A short idle lets the click's posted work run before callers make their assertions.
        MainAreaSupport.idle(50);
    }

    @Test
    public void loggedInTapAddsTheGameToMyGames() throws Exception {
        String uid = MainAreaSupport.loginBefore("13800000001").uid;
        MainActivity main = MainScreenTest.startMain();
        // the user's details arrive and My games asks for its (empty) list again; a tap before that answer lands
        // would see the game it added cleared by it
        assertTrue(Loopers.idleUntil(() -> !UserSession.InstanceHolder.instance.token.isEmpty(), 5000));
        // The condition never holds, so this only lets 500 ms pass.
        Loopers.idleUntil(() -> false, 500);
        tapGame(main, 2);
        SpeedFragment myGames = (SpeedFragment) main.fragments.get(1);
        // Task 103 appearing in TaskQueue signals that the add has finished, before the tab and
        // server checks.
        assertTrue(Loopers.idleUntil(() -> TaskQueue.InstanceHolder.instance.findTaskById(103, true) != null, 5000));
        assertEquals(1, main.mViewPager.getCurrentItem());
        assertTrue(main.mTabGameSpeed.checked);
        assertEquals(java.util.Collections.singletonList(103), StandIn.server().user(uid).games);
        assertTrue(StandIn.server().requests().stream().anyMatch(r -> r.contains("/addGame.do?") && r.contains("gameid=103")));
        assertTrue(MainAreaSupport.visibleTexts(myGames.getView()).contains("极速赛车"));
    }

    @Test
    public void loggedOutTapAsksToLogIn() {
        MainActivity main = MainScreenTest.startMain();
        tapGame(main, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AskDialog && dialog.isShowing());
        assertTrue(MainAreaSupport.visibleTexts(dialog.getWindow().getDecorView()).contains("加速此游戏需要开通或登录会员账号喔~"));
        // The pager stays on the game tab while the dialog is showing.
        assertEquals(0, main.mViewPager.getCurrentItem());
        ((AskDialog) dialog).mPositiveBtn.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // Going to login sends no add request.
        assertFalse(StandIn.sent("/addGame.do"));
    }
}
