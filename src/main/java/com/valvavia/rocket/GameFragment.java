/*
 * Shows games from TaskQueue's list in a grid and fills that list from request 2000 when it is
 * empty. Network status arrives as a sticky IntFlag that switches between the work page and the
 * error page. Both onResume and that event may send the request, and canRequest stops a second one
 * until the callback runs. The callback clears and rebuilds the shared list, then refreshes the
 * adapter. An item click either asks the user to log in, when the session has no phone, or posts
 * events carrying the clicked position.
 */
package com.valvavia.rocket;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.adapter.GameListAdapter;
import app.http.request.RequestCallback;
import app.http.request.RequestManager;
import app.model.CodeHolder;
import app.model.CountHolder;
import app.model.IntFlag;
import app.user.TaskQueue;
import app.user.UserSession;

import com.valvavia.rocket.Control.AskDialog;
import com.valvavia.rocket.Control.GridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameFragment extends Fragment implements GameListAdapter.OnItemClickListener
{
    public RequestManager requestHelper;
    public GameListAdapter gameAdapter;
    public Unbinder unbinder;
    @BindView(R.id.game_list)
    public GridView mGameView;
    @BindView(R.id.search_edit)
    public View mSearchEdit;
    @BindView(R.id.work_page)
    public View mWorkPage;
    @BindView(R.id.net_err_page)
    public View mNetErrPage;
    
    /**
     * Cleared when a request is sent and set again when its callback runs, so onResume and the
     * network event cannot both send one before a reply.
     */
    public boolean canRequest = true;
    /**
     * One event object reused for every click; it holds -1 until the first click stores a
     * position.
     */
    public CodeHolder enterGameEvent = new CodeHolder(-1);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestHelper = new RequestManager(false);
        // Built once in onCreate, before any view exists; onCreateView attaches it to the grid.
        gameAdapter = new GameListAdapter(getActivity(), TaskQueue.InstanceHolder.instance.getTaskList(false), this::onItemClick, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view;
        
        view = inflater.inflate(R.layout.fragment_game, container, false);
        
        // The unbinder is kept for onDestroyView, which releases the bindings.
        unbinder = ButterKnife.bind(this, view);
        // Paired with the matching call in onDestroyView.
        EventBus.getDefault().register(this);

        // A tap on the search box opens SearchGameActivity; no text is edited on this screen.
        mSearchEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clickedView)
            {
                startActivity(new Intent(getActivity(), SearchGameActivity.class));
            }
        });
        mGameView.setAdapter(gameAdapter);
        return view;
    }

    /**
     * Being sticky, the last posted status is delivered as soon as onCreateView registers, so the
     * right page shows from the start.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void OnNetStatusChanged(IntFlag status)
    {
        mNetErrPage.setVisibility(status.isSet() ? View.INVISIBLE : View.VISIBLE);
        mWorkPage.setVisibility(status.isSet() ? View.VISIBLE : View.INVISIBLE);

        // Only a set flag, no request in flight and an empty list send request 2000; a list that
        // already has items is not fetched again here.
        if (status.isSet() && canRequest && TaskQueue.InstanceHolder.instance.isListEmpty(false))
        {
            canRequest = false;
            requestHelper.get("2000", gameListCallback);
        }
        
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Views are nulled before unregistering; both steps run on the main thread, so no
        // MAIN-mode event lands between them.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The same guard as OnNetStatusChanged but without the network flag, so a resume can send
        // the request even while the error page shows.
        if (canRequest && TaskQueue.InstanceHolder.instance.isListEmpty(false))
        {
            canRequest = false;
            requestHelper.get("2000", gameListCallback);
        }
        
    }
    
    public RequestCallback gameListCallback = new RequestCallback()
    {
        @Override
        public void deliver(String responseText, Map<String, Object> results)
        {
            // Reset first, so a later resume or network event can fetch again even if parsing
            // below throws.
            canRequest = true;

            Log.i("kcc", "onGameListResponse->" + responseText);
            
            try
            {
                JSONObject jsonObj = new JSONObject(responseText);
                int errCode = jsonObj.getInt("code");
                // Only code 0 counts as success; for any other code, msg is read and discarded.
                if (errCode == 0)
                {
                    JSONObject gameJson;
                    JSONArray gameArray = jsonObj.getJSONArray("data");
                    
                    // getJSONArray throws on a missing key instead of returning null, so that case
                    // ends in the catch below.
                    if (gameArray != null)
                    {
                        TaskQueue queue = TaskQueue.InstanceHolder.instance;
                        // The list is rebuilt from scratch on each successful reply, so items do
                        // not pile up across requests.
                        queue.clearTasks(false);
                        
                        for (int i = 0; i < gameArray.length(); ++i)
                        {
                            // get returns an Object, and an element that is not an object makes
                            // this cast throw into the catch.
                            gameJson = (JSONObject)gameArray.get(i);
                            if (gameJson != null)
                            {
                                TaskQueue.TaskItem task = new TaskQueue.TaskItem();
                                // Keys map to fields as written, e.g. processName goes into
                                // packageName and ver into version, and readers of TaskItem depend on
                                // this mapping. A missing key throws and ends the loop, leaving
                                // only the earlier items in the cleared list.
                                task.id = gameJson.getInt("gameId");
                                task.iconUrl = gameJson.getString("iconUrl");
                                task.buildSearchText(gameJson.getString("gameName"), gameJson.getString("py"));
                                task.resourceUrl = gameJson.getString("resourceUrl");
                                task.version = gameJson.getString("ver");
                                task.packageName = gameJson.getString("processName");
                                task.activityName = gameJson.getString("activityName");
                                task.remark = gameJson.getString("remark");
                                // An item is adapted only when inner is 0.
                                task.adapted = (gameJson.getInt("inner") == 0);

                                // areaList is required too. An empty array skips the block, so
                                // parts keeps whatever value TaskItem gives it instead of becoming
                                // an empty list.
                                JSONArray areaArray = gameJson.getJSONArray("areaList");
                                if (areaArray != null && areaArray.length() > 0)
                                {
                                    TaskQueue.TaskPart part;
                                    task.parts = new ArrayList<TaskQueue.TaskPart>();
                                    
                                    for (int j = 0; j < areaArray.length(); ++j)
                                    {
                                        JSONObject areaJson = areaArray.getJSONObject(j);
                                        if (areaJson != null)
                                        {
                                            part = new TaskQueue.TaskPart();
                                            part.areaId = areaJson.getInt("id");
                                            part.recommended = areaJson.getInt("isRecommended");
                                            part.label = areaJson.getString("areaName");
                                            
                                            task.parts.add(part);
                                            
                                        }
                                        
                                    }
                                    
                                }
                                queue.tasks.add(task);
                                
                            }
                            
                        }
                        
                    }
                    // Reached only when the whole array parsed; an exception skips it, so a partly
                    // rebuilt list is not redrawn here.
                    gameAdapter.notifyDataSetChanged();
                }
                else
                {
                    jsonObj.getString("msg");
                
                }
                
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                ex.getMessage();
            }
            
        }
    };
    
    @Override
    public void onItemClick(int position)
    {
        // Without a phone on the session, a dialog offers login instead of entering the game.
        if (!UserSession.InstanceHolder.instance.hasPhone())
        {
            AskDialog ask = new AskDialog(getActivity());
            ask.setContent("加速此游戏需要开通或登录会员账号喔~", null);
            ask.negativeText = "取消";
            // The text goes both into negativeText and, when the button already exists, onto the
            // button itself.
            if (ask.mNegativeBtn != null)
            {
                ask.mNegativeBtn.setText("取消");
            }
            ask.setPositiveButton("立即前往", null);
            ask.setCanceledOnTouchOutside(false);
            ask.show();
            
            // Assigned after show, while the dialog is already open; a tap on the positive button
            // opens LoginActivity.
            ask.positiveListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View clickedView)
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            };
        }
        else
        {
            // CountHolder(1) goes as a plain event to current subscribers only, while the position
            // goes out sticky, so a subscriber that registers later still gets it.
            CountHolder event = new CountHolder(1);
            EventBus.getDefault().post(event);

            // Because one holder is reused, the sticky value follows the latest click; for
            // example, clicking item 3 and then item 5 leaves 5 for any later subscriber.
            enterGameEvent.value = position;
            EventBus.getDefault().postSticky(enterGameEvent);
        }
        
    }
}
