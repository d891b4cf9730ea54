/*
 * Dialog that shows one movie description in an inflated layout, built entirely in the constructor
 * so it is ready before it is shown.
 */
package com.minedor.plaan.activity.movieinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseDialog;

public class MovieDescriptionDialog extends BaseDialog {

    private String description;

    public MovieDescriptionDialog(Context context, String description) {
        super(context);

        this.description = description;
        initView();
    }

    private void initView() {

        // Inflated with no parent because the view is handed to the dialog through setView rather
        // than attached to a container.
        View rootView = LayoutInflater.from(context).inflate(R.layout.movie_description_dialog, null, false);

        TextView tv = (TextView) rootView.findViewById(R.id.description_tv);
        tv.setText(description);

        setView(rootView);
    }
}
