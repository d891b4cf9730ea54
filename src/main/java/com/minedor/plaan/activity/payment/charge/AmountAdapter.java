/*
 * Lists the charge amounts a user can pick. The constructor filters the given amount strings once
 * against the item price and current credit, and each grid row shows a kept amount divided by ten
 * in the tomans format. Filtering runs only in the constructor, so later changes to the source
 * list do not show up.
 */
package com.minedor.plaan.activity.payment.charge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minedor.plaan.R;

import java.util.ArrayList;
import java.util.List;

public class AmountAdapter extends BaseAdapter {
    private List<String> sourceItems;
    /**
     * Built once by filterItems; positions passed to getAmount index into this list, not into
     * sourceItems.
     */
    private List<String> filteredItems = new ArrayList<>();
    private int itemPrice;
    private int credit;

    public AmountAdapter(List<String> amounts, int itemPrice, int credit) {
        sourceItems = amounts;
        this.credit = credit;
        this.itemPrice = itemPrice;
        filterItems();
    }

    /**
     * Keeps an amount only when amount plus credit is at least itemPrice. For example, 20000 +
     * 30000 >= 40000 is kept. Strings that don't parse as an int are dropped, so the list can end
     * up empty.
     */
    private void filterItems() {
        for (String item : sourceItems) {
            try {
                if (Integer.parseInt(item) + credit >= itemPrice)
                    filteredItems.add(item);
            } catch (NumberFormatException ignore) {
                // non-numeric amounts are skipped
            }
        }
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getAmount(position);
    }

    public String getAmount(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Rows are recycled: a new row is inflated and its ViewHolder stored as the tag only when
        // no old view is given.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bazaar_payment_row, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.bazaar_row_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        try {
            // For example, "50000" shows as 5000 through the tomans holder.
            int tomans = Integer.parseInt(getAmount(i)) / 10;
            viewHolder.nameView.setText(viewGroup.getContext().getString(R.string.bazaar_sku_holder_tomans, tomans));
        } catch (Exception e) {
            // If parsing fails, the raw string is shown through the rials holder instead.
            viewHolder.nameView.setText(viewGroup.getContext().getString(R.string.bazaar_sku_holder_rials, getAmount(i)));
        }

        return view;
    }

    private static class ViewHolder {
        TextView nameView;
    }

}
