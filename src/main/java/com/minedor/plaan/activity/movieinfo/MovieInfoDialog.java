/*
 * Popup summary card for a movie that sizes its window to 80% of the screen width and fills in the
 * title, view count, description and genre. Its one button opens a movie, a package or a serial
 * screen, chosen by the item's type, and then closes the dialog.
 */
package com.minedor.plaan.activity.movieinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;
import com.minedor.plaan.activity.promotionpackage.PackageActivity;

public class MovieInfoDialog extends Dialog implements View.OnClickListener {
    private Movie movie;

    public MovieInfoDialog(Context context, Movie movie) {
        super(context);
        this.movie = movie;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup has to run first: FEATURE_NO_TITLE can only be requested before content is
        // set, and the setContentView inside it creates the views that bindViews looks up.
        setupWindow();
        bindViews();

    }

    private void bindViews() {
        ((TextView) findViewById(R.id.movie_info_title_tv)).setText(movie.getTitle());
        if (movie.getViews() == 0)
            findViewById(R.id.movie_info_view_count).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.movie_info_view_count)).setText(getContext().getString(R.string.view_count) + movie.getViews());
        ((TextView) findViewById(R.id.movie_info_description_tv)).setText(movie.getDescription());
        // A null or empty genre hides the genre row instead of leaving a blank line.
        if (TextUtils.isEmpty(movie.getGenre())) {
            findViewById(R.id.movie_info_genre).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.movie_info_genre)).setText(movie.getGenre());
        }
        findViewById(R.id.movie_info_go_movie_bt).setOnClickListener(this);
    }

    private void setupWindow() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.movie_info_dialog);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Copying the current attributes keeps the existing window settings, so only the size is
        // overridden.
        params.copyFrom(getWindow().getAttributes());

        int width = getContext().getResources().getDisplayMetrics().widthPixels;

        // E.g. a screen 1080 pixels wide gives an 864-pixel dialog, and the height follows the
        // content.
        params.width = (int) (width * 0.8d);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
        // Removes the default dialog background so only the layout itself is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        if (movie.isMovie()) {
            getContext().startActivity(MovieInfoActivity.createIntent(getContext(), movie));
        } else if (movie.isPackage()) {
            getContext().startActivity(PackageActivity.newIntent(getContext(), movie));
        } else if (movie.isSerial()) {
            // Serials open a category list for the item's id with the constant 2 passed along. If
            // none of the three checks matches, nothing is started, but the dialog still closes.
            getContext().startActivity(MovieListActivityWithFragment.createCategoryIntent(getContext(), movie.getTitle(), 2, movie.getId()));
        }

        dismiss();
    }
}
