/*
 * Shows purchasable products as a list with one highlighted row, recolouring the selected row's
 * background, separator and texts. selectedIndex is the shared state. A tap writes it,
 * getItemCount resets it to 0 when needsReset is set or the list has shrunk to it or below, and
 * onBindViewHolder reads it to style each row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvavia.rocket.PayActivity;
import com.valvavia.rocket.R;

import java.util.List;

/**
 * A product list with one selected row. Both clicks and resets tell the listener the selected
 * row.
 */
public class ProductAdapter extends RecyclerView.Adapter {
    /**
     * Plain data row. price and originalPrice are strings placed as they are into the displayed
     * text, and id is not read here.
     */
    public static class Product {
        public long id;
        public String name;
        public String price;
        public String originalPrice;
    }

    public Context context;
    public List<Product> products;
    public OnProductSelectedListener listener;
    /**
     * Index into products. getItemCount pulls it back to 0 whenever it is not below the list size.
     */
    public int selectedIndex = 0;
    /**
     * Stays true until getItemCount() first sees a non-empty list. Setting it again sends the selection back
     * to row 0 on the next count.
     */
    public boolean needsReset = true;

    public interface OnProductSelectedListener {
        void onProductSelected(int pos);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public View sepLine;
        public TextView nameText;
        public TextView priceText;
        public TextView oldPriceText;
        public boolean selected = false;
        public int position;

        public ProductViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.produce_item);
            sepLine = itemView.findViewById(R.id.sep_line);
            nameText = itemView.findViewById(R.id.produce_name);
            priceText = itemView.findViewById(R.id.produce_price);
            oldPriceText = itemView.findViewById(R.id.produce_old_price);
            // setFlags replaces the paint's flags with just these two, so the old price is struck
            // through and anti-aliasing is kept.
            oldPriceText.getPaint().setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fee is shown for the new index before the refresh runs, and both read the
                    // updated selectedIndex.
                    selectedIndex = ProductViewHolder.this.position;
                    if (listener != null) {
                        listener.onProductSelected(selectedIndex);
                    }
                    ProductAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public ProductAdapter(Context context, List<Product> products, OnProductSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        if (products == null) {
            return 0;
        }

        if (products.size() > 0) {
            // RecyclerView calls getItemCount often, but once needsReset is cleared this block
            // runs only when the list shrinks. Example: with 3 products and selectedIndex 2,
            // shrinking the list to 2 makes the next count set selectedIndex to 0 and notify the
            // listener.
            if (needsReset || products.size() <= selectedIndex) {
                selectedIndex = 0;
                needsReset = false;
                if (listener != null) {
                    listener.onProductSelected(selectedIndex);
                }
            }
        }

        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productHolder = (ProductViewHolder)holder;
        // Assumes products is not null, unlike getItemCount().
        if (position >= products.size()) {
            return;
        }
        Product product = products.get(position);
        if (product == null) {
            return;
        }
        productHolder.position = position;
        // selected is recomputed from selectedIndex on every bind, because the
        // notifyDataSetChanged after a tap rebinds all rows.
        productHolder.selected = position == selectedIndex;
        if (productHolder.selected) {
            productHolder.itemLayout.setBackgroundResource(R.drawable.select_product);
            productHolder.sepLine.setBackgroundResource(R.color.product_select_sep);
        } else {
            productHolder.itemLayout.setBackgroundResource(R.drawable.shape_product_normal);
            productHolder.sepLine.setBackgroundResource(R.color.product_sep);
        }
        // A selected row uses one colour for the name, price and old price, while unselected rows
        // use a separate colour for each.
        productHolder.nameText.setTextColor(productHolder.selected ? Color.rgb(0x6D, 0x32, 0x05) : Color.rgb(0x85, 0x88, 0x8e));
        productHolder.priceText.setTextColor(productHolder.selected ? Color.rgb(0x6D, 0x32, 0x05) : Color.rgb(0xfa, 0x50, 0x22));
        productHolder.oldPriceText.setTextColor(productHolder.selected ? Color.rgb(0x6D, 0x32, 0x05) : Color.rgb(0x9a, 0x92, 0x97));

        String name = product.name;
        productHolder.nameText.setText(name);

        String price = product.price;
        String priceHtml = "";
        if (productHolder.selected) {
            // Only the colour of the trailing unit differs between the two branches; when selected
            // it matches the selected text colour. The price is placed in the markup through %s,
            // so a null price is formatted as the text null.
            priceHtml = String.format("<font><b>%s</b></font>", price) +
                    "<font color= \"#6D3205\"><small><small>元</small></small></font>";
        } else {
            priceHtml = String.format("<font><b>%s</b></font>", price) +
                    "<font color= \"#000000\"><small><small>元</small></small></font>";
        }
        Spanned spanned = Html.fromHtml(priceHtml);
        productHolder.priceText.setText(spanned);

        // originalPrice goes between a fixed prefix and the same unit used for the price; a null
        // value prints as null.
        String oldPriceText = String.format("原价:  %s元", product.originalPrice);
        productHolder.oldPriceText.setText(oldPriceText);

    }

    @Override
    public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row to parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
        return new ProductViewHolder(itemView);
    }

}
