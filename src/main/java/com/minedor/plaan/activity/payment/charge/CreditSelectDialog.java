/*
 * Dialog fragment that lets the user pick a charge amount from a grid. newInstance packs the
 * credit and item price into the arguments, and onCreateView reads them back. setupViews then
 * shows or hides the header and fills the grid with an AmountAdapter over the application's
 * amounts. Tapping a cell dismisses the dialog and passes the amount string to the host activity,
 * which onAttach requires to implement AmountSelectListener.
 */
package com.minedor.plaan.activity.payment.charge;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.application.FilmNetApplication;

public class CreditSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    private AmountSelectListener listener;
    private int credit;
    private int itemPrice;
    private View view;

    public static CreditSelectDialog newInstance(int credit, int itemPrice) {
        CreditSelectDialog fragment = new CreditSelectDialog();
        Bundle args = new Bundle();
        args.putInt("CREDIT_KEY", credit);
        args.putInt("ITEM_PRICE", itemPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which a DialogFragment does
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.bazaar_payment_select_dialog, container, false);
        // Missing arguments read as -1, the same value setupViews treats as no item price.
        credit = getArguments().getInt("CREDIT_KEY", -1);
        itemPrice = getArguments().getInt("ITEM_PRICE", -1);
        setupViews();
        return view;
    }

    private void setupViews() {
        // With no item price the adapter gets -1 as the bound, so every numeric amount passes its
        // filter; for example, 10000 + 0 >= -1 with credit 0.
        if (itemPrice != -1) {
            ((TextView) view.findViewById(R.id.bazaar_payment_select_credit_tv)).setText(getString(R.string.payment_credit_tv_holder, credit / 10));
            ((TextView) view.findViewById(R.id.bazaar_payment_select_item_price_tv)).setText(getString(R.string.item_price_holder, itemPrice / 10));
        } else {
            view.findViewById(R.id.bazaar_payment_select_header).setVisibility(View.GONE);
            view.findViewById(R.id.bazaar_payment_select_credit_tv).setVisibility(View.GONE);
            view.findViewById(R.id.bazaar_payment_select_item_price_tv).setVisibility(View.GONE);
        }
        GridView listView = (GridView) view.findViewById(R.id.bazaar_payment_select_list_view);
        listView.setAdapter(new AmountAdapter(((FilmNetApplication) getActivity().getApplication()).getAmounts(), itemPrice, credit));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dismiss();
        // The clicked item is the amount string from AmountAdapter; listener was set in onAttach,
        // which runs before the view exists.
        listener.onAmountSelected((String) adapterView.getItemAtPosition(i));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AmountSelectListener)
            listener = (AmountSelectListener) activity;
        else
            throw new ClassCastException(activity.toString()
                    + " must implement " + AmountSelectListener.class.getSimpleName());
    }

    public interface AmountSelectListener {
        void onAmountSelected(String rial);
    }
}
