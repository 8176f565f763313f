/*
 * Search screen over TaskQueue's task list. It starts with every item shown and rebuilds the
 * filtered games list on each text change, refreshing the grid, the empty-result panel and the
 * hot-search header. Tapping an item without a phone in the session asks the user to log in. With
 * a phone, it closes the screen and posts a CountHolder(1) plus a sticky CodeHolder carrying the
 * tapped position.
 */
package com.valvavia.rocket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.adapter.GameListAdapter;
import app.model.CodeHolder;
import app.model.CountHolder;
import app.user.TaskQueue;
import app.user.UserSession;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.Control.GridView;
import com.valvavia.rocket.Control.SearchEdit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchGameActivity extends AppCompatActivity
        implements GameListAdapter.OnItemClickListener{

    @BindView(R.id.text_edit)
    public SearchEdit mEditView;

    @BindView(R.id.game_list)
    public GridView mGameView;

    @BindView(R.id.no_game_pannel)
    public View mNoGamePannel;

    @BindView(R.id.hot_img)
    public View mHotimg;

    @BindView(R.id.hot_text)
    public TextView mHottext;

    public GameListAdapter gameAdapter = null;

    /**
     * The adapter holds this same list, so it is refilled in place and the adapter is then
     * notified.
     */
    public List<TaskQueue.TaskItem> games = new ArrayList<>();

    /**
     * One reused holder, -1 until an item is tapped. Posting it sticky lets a subscriber that
     * registers later still receive the latest position.
     */
    public CodeHolder speedUpEvent = new CodeHolder(-1);

    @Override
    public void onItemClick(int pos) {
        if (!UserSession.InstanceHolder.instance.hasPhone())
        {
            AskDialog dialog = new AskDialog(this);
            dialog.setContent("加速此游戏需要开通或登录会员账户喔~", null);
            dialog.negativeText = "取消";
            // negativeText covers a dialog whose button is not built yet, and the null-checked
            // button is updated directly when it exists.
            if (dialog.mNegativeBtn != null)
            {
                dialog.mNegativeBtn.setText("取消");
            }
            dialog.setPositiveButton("立即前往", null);
            dialog.setCanceledOnTouchOutside(false);      //设置点击屏幕Dialog不消失
            dialog.show();
            // Assigned after show; tapping the positive button opens LoginActivity.
            dialog.positiveListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SearchGameActivity.this,LoginActivity.class));
                }
            };
        } else {
            // The screen closes first, then both events are posted for other subscribers.
            finish();
            EventBus.getDefault().post(new CountHolder(1));
            speedUpEvent.value = pos;
            EventBus.getDefault().postSticky(speedUpEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_game);

        ButterKnife.bind(this);

        ((EditText) mEditView.getTextView()).addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                games.clear();
                List<TaskQueue.TaskItem> wholeList = TaskQueue.InstanceHolder.instance.getTaskList(false);

                for(int i=0; i<wholeList.size(); i++){
                    TaskQueue.TaskItem item = wholeList.get(i);
                    if (item == null)
                    {
                        continue;
                    }
                    boolean matches = TextUtils.isEmpty(text);
                    if (!matches)
                    {
                        matches = item.fullText.contains(text.toUpperCase());
                    }

                    if (matches) {
                        games.add(wholeList.get(i));
                    }
                }
                updateHotPanel(text);

                gameAdapter.notifyDataSetChanged();

                // The no-game panel shows only when nothing matches.
                mNoGamePannel.setVisibility(games.size() != 0 ? View.GONE : View.VISIBLE);
            }
        });

        // Clearing the text fires afterTextChanged, which restores the full list.
        mEditView.getClearView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) mEditView.getTextView()).setText("");
            }
        });

        // The initial fill copies the whole list unfiltered, matching an empty query.
        games.clear();

        List<TaskQueue.TaskItem> wholeList = TaskQueue.InstanceHolder.instance.getTaskList(false);

        for(int i=0; i<wholeList.size(); i++){
            games.add(wholeList.get(i));
        }

        // The adapter gets the games list itself, so later in-place changes plus
        // notifyDataSetChanged redraw the grid.
        gameAdapter = new GameListAdapter(this, games, this::onItemClick,true);
        mGameView.setAdapter(gameAdapter);
        mNoGamePannel.setVisibility(games.size() != 0 ? View.GONE : View.VISIBLE);

        updateHotPanel("");
    }

    /**
     * An empty query shows the hot image with the hot-search label; any other query hides the
     * image and switches the label.
     */
    public void updateHotPanel(String text) {
        boolean emptyQuery = TextUtils.isEmpty(text);
        mHotimg.setVisibility(emptyQuery ? View.VISIBLE : View.GONE);
        mHottext.setText(emptyQuery ? "热门搜索" : "点击添加到加速列表");
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
