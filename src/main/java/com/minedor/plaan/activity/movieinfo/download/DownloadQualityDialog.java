/*
 * Shows a dialog with one button per download quality of a movie, built once in the constructor
 * from Movie.getDownloadUrlList. Each button carries its StreamQuality as its view tag. A click
 * dismisses the dialog and then hands that button to the caller's listener, which reads the chosen
 * quality from the tag.
 */
package com.minedor.plaan.activity.movieinfo.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.model.StreamQuality;

public class DownloadQualityDialog extends BaseDialog implements View.OnClickListener {
    private Movie movie;
    private View.OnClickListener clickListener;

    public DownloadQualityDialog(Context context, Movie movie, View.OnClickListener clickListener) {
        super(context);
        this.movie = movie;
        this.clickListener = clickListener;
        // Runs last, after movie and clickListener are set, because building the rows reads both
        // of them.
        populateQualities();
    }

    private void populateQualities() {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_download_select, null, false);
        LinearLayout downloadContianer = (LinearLayout) content.findViewById(R.id.download_contianer);
        // A null list makes this loop throw; Movie.hasDownloads is true only when the list is
        // non-null and non-empty.
        for (StreamQuality quality : movie.getDownloadUrlList()) {
            Button button = (Button) LayoutInflater.from(context).inflate(R.layout.download_row, null, false);
            button.setTag(quality);
            // For a quality of 512 kbps the label is the localized quality string followed by "
            // 512Kb/s".
            button.setText(context.getString(R.string.quality) + " " + quality.getKbps() + "Kb/s");
            button.setOnClickListener(this);
            downloadContianer.addView(button);
            // The row was inflated without a parent, so its layout params exist only after
            // addView.
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) button.getLayoutParams());
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.setMargins(0,getContext().getResources().getDimensionPixelSize(R.dimen.general_margin_normal),0,0);
        }
        setView(content);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before forwarding, so the listener runs with the dialog already closed.
        dismiss();
        clickListener.onClick(v);
    }
}
