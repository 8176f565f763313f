/*
 * Drives the game search screen from the main screen. MainActivity is started, its game tab's
 * search box opens SearchGameActivity, and the test starts that activity from the intent
 * MainActivity recorded. Each text typed into the edit view is then checked against the filtered
 * list in search.games. The helpers read results in two ways: names from the activity's list
 * field, and serviceText from the first bound row of the RecyclerView, so the row check has to
 * wait for layout.
 */
package com.valvavia.rocket;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GameListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppState;
import testsupport.Loopers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the game tab: by a part of the name or an alias; no match shows the empty panel; cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class SearchGameTest {
    @Rule
    public final AppState state = new AppState();

    /**
     * Joins every game name with a trailing semicolon. One match reads "极速赛车;" and no match gives
     * an empty string, so a single assertEquals checks both the contents and the order.
     */
    static String names(SearchGameActivity search) {
        StringBuilder names = new StringBuilder();
        for (app.user.TaskQueue.TaskItem game : search.games) {
            names.append(game.gameName).append(';');
        }
        return names.toString();
    }

    static String serviceText(SearchGameActivity search) {
        // Runs pending main-looper work first, because rows are bound only after the filtered list
        // is laid out. Without it, getChildAt(0) can be null or still hold the previous result.
        MainAreaSupport.idle(50);
        RecyclerView list = search.mGameView.recyclerView;
        // Reads only the first visible row, so the callers rely on the match they check being on
        // top.
        return ((GameListAdapter.GameViewHolder) list.getChildViewHolder(list.getChildAt(0))).serviceText.getText().toString();
    }

    @Test
    public void searchByNamePartOrAliasThenNoMatchThenCancel() {
        MainActivity main = MainScreenTest.startMain();
        // The search screen starts with the four games it is given, so they must be shown before
        // the search box is clicked.
        assertTrue(Loopers.idleUntil(() -> MainScreenTest.gamesShown(main, 4), 5000));
        MainScreenTest.gameTab(main).mSearchEdit.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchGameActivity search = AppState.start(SearchGameActivity.class, intent);
        assertEquals(4, search.games.size());
        assertEquals("热门搜索", search.mHottext.getText().toString());
        EditText edit = (EditText) search.mEditView.getTextView();

        edit.setText("赛车");
        assertEquals("极速赛车;", names(search));
        assertEquals("点击添加到加速列表", search.mHottext.getText().toString());
        edit.setText("racing");
        assertEquals("极速赛车;", names(search));
        edit.setText("wzzc");
        assertEquals("王者战场;", names(search));
        assertEquals(View.GONE, search.mNoGamePannel.getVisibility());
        MainAreaSupport.idle(50);
        assertEquals(1, search.mGameView.recyclerView.getChildCount());
        // a name with its server in brackets shows the server apart; the next result in that row has none
        edit.setText("求生");
        assertEquals("国际服", serviceText(search));
        edit.setText("赛车");
        assertEquals("", serviceText(search));

        edit.setText("不存在的游戏");
        assertEquals("", names(search));
        assertEquals(View.VISIBLE, search.mNoGamePannel.getVisibility());

        search.mEditView.getClearView().performClick();
        assertEquals(4, search.games.size());

        search.findViewById(R.id.text_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
