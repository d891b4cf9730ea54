/*
 * Presents a list of stream qualities in a dialog through QualityAdapter, highlighting the one
 * whose bitrate equals selectedKbps. Picking a row dismisses the dialog and passes the row view to
 * the caller's View.OnClickListener.
 */
package com.minedor.plaan.activity.movieinfo.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

import java.util.List;

public class QualityDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private List<StreamQuality> qualities;
    private View.OnClickListener clickListener;
    private int selectedKbps;

    public QualityDialog(Context context, List<StreamQuality> qualities, int selectedKbps, View.OnClickListener clickListener) {
        super(context);
        this.qualities = qualities;
        this.clickListener = clickListener;
        this.selectedKbps = selectedKbps;
        // Called last because the adapter is built from qualities and selectedKbps, which must
        // already be assigned.
        populateList();
    }

    private void populateList() {
        View content = LayoutInflater.from(context).inflate(R.layout.quality_select_dialog, null, false);
        ListView qualityList = (ListView) content.findViewById(R.id.quality_list);
        qualityList.setAdapter(new QualityAdapter(context, qualities, selectedKbps));
        qualityList.setOnItemClickListener(this);
        setView(content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The view is the row QualityAdapter.getView returned, whose tag is the chosen
        // StreamQuality, so the listener reads the choice from view.getTag().
        clickListener.onClick(view);
    }
}
