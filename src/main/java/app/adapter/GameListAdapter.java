/*
 * Shows a list of TaskQueue.TaskItem entries in a RecyclerView, each row with an icon loaded by
 * Glide from the item's iconUrl and the item's gameName as text. The searchMode flag picks the row
 * layout: normal rows show the whole name as one title, while search rows split it into subtitle
 * and service text. Tapping an icon looks up the item at the row's bound position and hands its id
 * to the OnItemClickListener, if one was given.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.TaskQueue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.valvavia.rocket.R;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<TaskQueue.TaskItem> games;
    public OnItemClickListener listener;

    /**
     * Each holder's constructor reads this to decide which panel is visible, and every bind reads
     * it again to decide how the name is written. Changing it after rows exist changes their text
     * but not the visibility of rows already created.
     */
    public boolean searchMode = false;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        /**
         * onBindViewHolder sets this before its bounds check, so the click handler reads the index
         * from the row's latest bind.
         */
        public int position;
        public View searchPanel;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView serviceText;

        public GameViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.info_img);
            title = itemView.findViewById(R.id.info_text);
            subtitle = itemView.findViewById(R.id.info_text2);
            serviceText = itemView.findViewById(R.id.info_text_service);
            searchPanel = itemView.findViewById(R.id.search_info_pannel);
            searchPanel.setVisibility(searchMode ? View.VISIBLE : View.GONE);
            title.setVisibility(searchMode ? View.GONE : View.VISIBLE);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener is set. Otherwise the item is fetched
                    // from games at click time, so it reflects whatever the list holds at that
                    // index then.
                    if (GameListAdapter.this.listener != null) {
                        TaskQueue.TaskItem item = games.get(GameViewHolder.this.position);
                        GameListAdapter.this.listener.onItemClick(item.id);
                    }
                }
            });
        }
    }

    public GameListAdapter(Context context, List<TaskQueue.TaskItem> games, OnItemClickListener listener, boolean searchMode) {
        this.context = context;
        this.listener = listener;
        this.games = games;
        this.searchMode = searchMode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return games == null ? 0 : games.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameViewHolder gameHolder = (GameViewHolder) holder;
        gameHolder.position = position;

        // Out-of-range positions and a null list leave the row as it was, although its position
        // has already been recorded.
        if (games == null || position < 0 || position >= games.size()) {
            return;
        }
        TaskQueue.TaskItem item = games.get(position);

        if (item != null) {
            String name = item.gameName;
            if (!searchMode) {
                gameHolder.title.setText(name);
            } else {
                // In search mode, a name like "Game (S1)" shows "Game " with its trailing space as
                // subtitle and "S1" as service text. Without both brackets, the whole name goes to
                // subtitle and the service text is empty.
                int index = name.indexOf('(');
                int end = name.indexOf(')');
                if (index == -1 || end == -1) {
                    gameHolder.subtitle.setText(name);
                    gameHolder.serviceText.setText("");
                } else {
                    gameHolder.subtitle.setText(name.substring(0, index));
                    gameHolder.serviceText.setText(name.substring(index + 1, end));
                }
            }

            // item.iconUrl, not item.gameName, is the icon source. R.mipmap.ic_launcher_round is passed
            // to both option calls.
            String icoUrl = item.iconUrl;
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(icoUrl);
            request.apply(new RequestOptions().placeholder(R.mipmap.ic_launcher_round)
                    .error(R.mipmap.ic_launcher_round));
            // into() on a recycled ImageView replaces any request Glide still had pending for it,
            // so a fast scroll does not leave an older row's icon in place.
            request.into(gameHolder.icon);
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout parameters.
        View itemView = LayoutInflater.from(context).inflate(R.layout.game_list_item, parent, false);
        return new GameViewHolder(itemView);
    }

}
