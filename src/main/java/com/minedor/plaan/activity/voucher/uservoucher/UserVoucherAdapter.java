/*
 * Shows the user's vouchers from a PagedSource as list rows, each with an image, name,
 * description, price, end date and up to three pay buttons. Rows are recycled through a ViewHolder
 * stored on the view under R.id.holder_tag. Every button gets the shared click listener and a tag
 * that the listener reads back: the voucher id on the card and operator buttons, and the Voucher
 * object on the wallet button. Any failure while binding a row is logged, and the row is returned
 * as far as it was filled.
 */
package com.minedor.plaan.activity.voucher.uservoucher;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.model.page.PageInfo;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.auth.Session;

import java.util.Calendar;
import java.util.TimeZone;

public class UserVoucherAdapter extends DataAdapter {

    private static final String TAG = UserVoucherAdapter.class.getSimpleName();

    /**
     * Shared by every pay button in every row; the handler tells the buttons apart by view id and
     * reads the voucher from the tag.
     */
    private View.OnClickListener clickListener;

    public UserVoucherAdapter(PagedSource<UserVoucher> source, ErrorListener errorListener, View.OnClickListener clickListener) {
        super(source, errorListener);
        this.clickListener = clickListener;
    }

    @Override
    protected void onRefreshStart() {
    }

    /**
     * Returns true unconditionally, so this adapter adds no condition of its own to the
     * DataAdapter continue check.
     */
    @Override
    protected boolean canContinue() {
        return true;
    }

    @Override
    protected void onRefreshFinish() {
    }

    /**
     * Any exception from the source, such as a position out of range or an item of another type,
     * yields null instead, and getView then returns the row without binding it.
     */
    public UserVoucher getUserVoucher(int position) {
        UserVoucher userVoucher;
        try {
            userVoucher = (UserVoucher) getSource().getItem(position);
        } catch (Exception ex) {
            userVoucher = null;
        }

        return userVoucher;
    }

    @Override
    public Object getItem(int position) {
        return getUserVoucher(position);
    }

    /**
     * Every row reports id 0, whatever voucher it holds.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        UserVoucher userVoucher;
        try {
            userVoucher = getUserVoucher(i);
            if (view == null) {
                // Inflated with no parent, which the SuppressLint above allows, so layout params
                // on the row's root element are not applied by the inflater.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_voucher_row, null);
                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.user_voucher_iv);
                holder.nameText = view.findViewById(R.id.user_voucher_name_tv);
                holder.descriptionText = view.findViewById(R.id.user_voucher_description_tv);
                holder.remainingTimeText = view.findViewById(R.id.user_voucher_ramaining_time_tv);
                holder.priceText = view.findViewById(R.id.user_voucher_price_tv);
                holder.shetabPayButton = view.findViewById(R.id.user_voucher_shetab_pay_bt);
                holder.mtPayButton = view.findViewById(R.id.user_voucher_mt_pay_bt);
                holder.walletPayButton = view.findViewById(R.id.user_voucher_wallet_pay_bt);
                view.setTag(R.id.holder_tag, holder);
            } else
                holder = (ViewHolder) view.getTag(R.id.holder_tag);

            // With no voucher at this position, the row is returned as it was inflated or
            // recycled, and no new data is bound.
            if (userVoucher == null)
                return view;

            // rows are recycled, so the buttons are tagged with this row's voucher every time
            holder.shetabPayButton.setTag(userVoucher.getVoucher().getId());
            holder.mtPayButton.setTag(userVoucher.getVoucher().getId());
            holder.walletPayButton.setTag(userVoucher
                    .getVoucher());

            // The screen width in pixels picks the image URL and size. A voucher without an image
            // gets a null URI, which clears the recycled row's image, and the row binds on.
            int width = viewGroup.getContext().getResources().getDisplayMetrics().widthPixels;

            ImageLoader.getInstance()
                    .displayImage(userVoucher.getVoucher().getImage() == null ? null : userVoucher
                            .getVoucher().getImage().getResizedUrl(width, userVoucher.getVoucher().getImage().scaleHeight(width, true)), holder.imageView);

            holder.nameText.setText(userVoucher
                    .getVoucher().getName());

            holder.priceText.setText("قیمت : " + userVoucher
                    .getVoucher().getPrice() / 10 + viewGroup.getContext().getString(R.string.tomans));

            holder.descriptionText.setText(userVoucher
                    .getVoucher().getDescription());

            // The expiration value is read as milliseconds in UTC, and PageInfo, built from that
            // Calendar, formats the end date text.
            Calendar ec = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            ec.setTimeInMillis(userVoucher.getExpirationDate());
            PageInfo persianDate = new PageInfo(ec);
            holder.remainingTimeText.setText("زمان پایان: " + persianDate.format());


            // Accounts of type two get the operator button hidden; for other accounts it shares
            // the click listener.
            if (Session.getInstance().isAccountTypeTwo()) {
                holder.mtPayButton.setVisibility(View.GONE);
            } else {
                holder.mtPayButton.setOnClickListener(clickListener);
            }

            holder.shetabPayButton.setOnClickListener(clickListener);
            holder.walletPayButton.setOnClickListener(clickListener);
        } catch (Exception ex) {
            Log.i(TAG, ex.getMessage(), ex);
        }
        return view;
    }

    /**
     * Keeps the row's child views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {

        ImageView imageView;

        TextView nameText;

        TextView descriptionText;

        TextView remainingTimeText;

        TextView priceText;

        View shetabPayButton;

        View mtPayButton;

        View walletPayButton;
    }
}
