/*
 * Binds available vouchers from a paged source into list rows, each with an image, name,
 * description, day count, price and up to three pay buttons. The buttons share the click listener
 * given at construction and carry their Voucher as a tag, so the listener
 * (AvailableVoucherActivity) knows which voucher was tapped. Which buttons show depends on the
 * voucher's payment bits and, for the mt button, on the session's account type.
 */
package com.minedor.plaan.activity.voucher.available;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.source.PagedSource;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.voucher.Voucher;

class VoucherListAdapter extends DataAdapter<Voucher> {

    private static final String TAG = VoucherListAdapter.class.getSimpleName();
    private View.OnClickListener clickListener;

    VoucherListAdapter(PagedSource<Voucher> dataSource, ErrorListener errorListener, View.OnClickListener clickListener) {
        super(dataSource, errorListener);
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the voucher ids from the server; a row not loaded yet has none.
        Voucher item = getItem(position);
        return item == null ? AdapterView.INVALID_ROW_ID : item.getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated only when convertView is null, and its
        // ViewHolder is stored under R.id.holder_tag so later bindings skip findViewById.
        View view = convertView;
        ViewHolder holder;
        try {
            Voucher item = getItem(position);
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.available_voucher_row, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.available_voucher_iv);
                holder.nameView = (TextView) view.findViewById(R.id.available_voucher_name_tv);
                holder.descriptionView = (TextView) view.findViewById(R.id.available_voucher_description_tv);
                holder.totalDaysView = (TextView) view.findViewById(R.id.available_voucher_todal_day_tv);
                holder.priceView = (TextView) view.findViewById(R.id.available_voucher_price_tv);
                holder.shetabPayButton =  view.findViewById(R.id.available_voucher_shetab_pay_bt);
                holder.mtPayButton =  view.findViewById(R.id.available_voucher_mt_pay_bt);
                holder.walletPayButton =  view.findViewById(R.id.available_voucher_wallet_pay_bt);
                view.setTag(R.id.holder_tag, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.holder_tag);
            }
            // A position whose voucher is not loaded yet is returned as inflated or recycled,
            // without binding.
            if (item == null){
                return view;
            }
            int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
            // The image is requested at full screen width, with the height scaled to match. A
            // voucher without an image gets a null URI, which clears the recycled row's image.
            ImageLoader.getInstance().displayImage(item.getImage() == null ? null : item.getImage().getResizedUrl(screenWidth,item.getImage().scaleHeight(screenWidth,true)), holder.imageView);
            holder.nameView.setText(item.getName());
            // The price shown is the stored price divided by 10 in integer arithmetic: 25000
            // becomes 2500 and 25 becomes 2.
            holder.priceView.setText(parent.getContext().getString(R.string.voucher_price_holder,(item.getPrice()/10)));
            holder.descriptionView.setText(item.getDescription());
            holder.totalDaysView.setText(parent.getContext().getString(R.string.voucher_total_days_holder,(item.getTotalDays())));
            // Listeners and tags are set on every bind, because a recycled row still carries the
            // previous voucher.
            holder.shetabPayButton.setOnClickListener(clickListener);
            holder.walletPayButton.setOnClickListener(clickListener);
            holder.mtPayButton.setOnClickListener(clickListener);
            holder.shetabPayButton.setTag(item);
            holder.mtPayButton.setTag(item);
            holder.walletPayButton.setTag(item);
            if (item.isShetabPayable())
                holder.shetabPayButton.setVisibility(View.VISIBLE);
            else
                holder.shetabPayButton.setVisibility(View.GONE);
            // The mt button shows in either of two cases: the credit bit with account type two, or
            // the mt bit with account type one. For example, paymentMethod 9 (credit plus wallet)
            // for account type two shows the mt and wallet buttons and hides shetab, while the
            // same voucher for account type one shows only wallet. Each button is set to VISIBLE
            // or GONE explicitly so that a recycled row does not keep the previous voucher's
            // state.
            if ((item.isCreditPayable() && Session.getInstance().isAccountTypeTwo())||(item.isMtPayable() && Session.getInstance().isAccountTypeOne()))
                holder.mtPayButton.setVisibility(View.VISIBLE);
            else
                holder.mtPayButton.setVisibility(View.GONE);
            if (item.isWalletPayable())
                holder.walletPayButton.setVisibility(View.VISIBLE);
            else
                holder.walletPayButton.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage(), e);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameView, descriptionView,totalDaysView,priceView;
        View walletPayButton, shetabPayButton, mtPayButton;
    }
}
