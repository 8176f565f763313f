/*
 * Shows payment options as a single-choice list, where each row has an icon, a label, a radio
 * image and a recommendation badge. selectedIndex, starting at 0, marks the checked row. A tap on
 * a row's pay_item view stores that row's position there and redraws every row with
 * notifyDataSetChanged, so the tapped row becomes the only one drawn with the checked image.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvavia.rocket.R;

import java.util.List;

public class PayWayAdapter extends RecyclerView.Adapter {
    /**
     * One selectable option. iconRes is a drawable resource applied as the row icon's background,
     * and id is not read by this adapter.
     */
    public static class PayWay {
        public int iconRes;
        public String label;
        public boolean recommended;
        public int id;
    }

    public Context context;
    public List<PayWay> payWays;
    public OnPayWaySelectedListener listener;

    /**
     * This is an index into payWays, not a PayWay id; 0 means the first row is checked before any
     * tap.
     */
    public int selectedIndex = 0;

    public interface OnPayWaySelectedListener {
        void onSelected(int index);
    }

    public PayWayAdapter(Context context, List<PayWay> list, OnPayWaySelectedListener listener) {
        this.context = context;
        this.listener = null;
        this.payWays = list;
    }

    @Override
    public int getItemCount() {
        return payWays == null ? 0 : payWays.size();
    }

    public class PayWayViewHolder extends RecyclerView.ViewHolder {

        public View payItem;
        public ImageView radioIcon;
        public ImageView payIcon;
        public TextView payText;
        public TextView recommendText;
        /**
         * Written only after the row passes both checks in onBindViewHolder, so a row skipped
         * there keeps the position from its previous bind.
         */
        public int position;


        public PayWayViewHolder(View itemView) {
            super(itemView);
            this.payItem = itemView.findViewById(R.id.pay_item);
            this.radioIcon = itemView.findViewById(R.id.radio_icon);
            this.payIcon = itemView.findViewById(R.id.payway_icon);
            this.payText = itemView.findViewById(R.id.payway_text);
            this.recommendText = itemView.findViewById(R.id.payway_recommend);

            payItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedIndex is set before the refresh and the listener run, so the next bind
                    // marks this row checked.
                    selectedIndex = PayWayViewHolder.this.position;
                    PayWayAdapter.this.notifyDataSetChanged();

                    if (listener != null) {
                        listener.onSelected(PayWayViewHolder.this.position);
                    }
                }
            });
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PayWayViewHolder payHolder = (PayWayViewHolder)holder;
        // Rows past the end of payWays keep their old content. Unlike getItemCount(), this assumes payWays is
        // not null.
        if (position >= payWays.size()) {
            return;
        }

        PayWay payWay = payWays.get(position);
        // A null entry is skipped, leaving the row showing its old content and its old position.
        if (payWay == null) {
            return;
        }
        payHolder.position = position;
        boolean isSelected = (selectedIndex == position);
        payHolder.radioIcon.setBackgroundResource(isSelected ? R.drawable.radio_checked : R.drawable.radio_nor);
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row's
        // arrangement is the same either way.
        payHolder.recommendText.setVisibility(payWay.recommended ? View.VISIBLE : View.INVISIBLE);
        payHolder.payText.setText(payWay.label);
        payHolder.payIcon.setBackgroundResource(payWay.iconRes);


    }

    @Override
    public PayWayAdapter.PayWayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pay_list_item, parent, false);
        return new PayWayViewHolder(itemView);
    }
}
