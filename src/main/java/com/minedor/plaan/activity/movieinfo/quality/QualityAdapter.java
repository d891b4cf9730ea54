/*
 * Feeds a ListView with one text row per StreamQuality, labelled by bitrate, and marks the row
 * whose kbps equals the selected value with another font asset and black text. Each row carries
 * its StreamQuality as a tag, which is how a click handler learns the choice.
 */
package com.minedor.plaan.activity.movieinfo.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

import java.util.List;

public class QualityAdapter extends BaseAdapter {
    @Override
    public Object getItem(int position) {
        return getQuality(position);
    }

    private int selectedKbps;
    private Context context;
    private List<StreamQuality> qualities;


    public QualityAdapter(Context context, List<StreamQuality> qualities, int selectedKbps) {
        this.context = context;
        this.qualities = qualities;
        this.selectedKbps = selectedKbps;
    }

    @Override
    public int getCount() {
        return qualities.size();
    }

    public StreamQuality getQuality(int position) {
        return qualities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0, so ids cannot tell rows apart; the row's tag identifies the quality.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no earlier
        // highlight can carry over to another row.
        RTextView tv= (RTextView) LayoutInflater.from(context).inflate(R.layout.quality_row, parent, false);
        tv.setText(qualities.get(position).getKbps() + " kbps");
        if (selectedKbps == qualities.get(position).getKbps()){
            tv.setFont("yekan_b.ttf");
            tv.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        tv.setTag(qualities.get(position));
        return tv;
    }
}
