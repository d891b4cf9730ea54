/*
 * Dialog for rating a movie. It loads the movie's current rate into a RatingBar and enables submit
 * only after the user moves the stars. The whole-number rating is sent with the movie id through
 * the shared RateLoader, and success shows a toast and closes the dialog. The dialog is the
 * loader's callback while it is open and clears it on stop.
 */
package com.minedor.plaan.activity.movieinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.activity.movieinfo.rating.RateFetcher;
import com.minedor.plaan.activity.movieinfo.rating.RateLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieRateDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, ResponseCallback<Float> {

    private Context context;
    /**
     * The loader is a shared instance, so this dialog sets its own handler and callback on it in
     * initViews.
     */
    private RateLoader rateLoader = RateLoader.getInstance();
    private Movie movie;
    private RatingBar ratingBar;
    private Button submitButton;

    public MovieRateDialog(Context context, Movie movie) {
        super(context);
        this.context = context;
        this.movie = movie;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Android requires the no-title feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_movie_rate);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        submitButton = (Button) findViewById(R.id.movie_rate_dialog_bt);
        submitButton.setOnClickListener(this);

        ratingBar = (RatingBar) findViewById(R.id.movie_rate_dialog_rb);
        ratingBar.setRating(movie.getRate());

        // Handler and callback are set at construction, before any click can call load.
        rateLoader.setRequestHandler(RateFetcher.getInstance());
        rateLoader.setCallback(this);
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onError(Exception ex) {
        // The bar was disabled when the request was sent; re-enabling it lets the user try again.
        ratingBar.setEnabled(true);
    }

    @Override
    public void onSuccess(Float rating) {
        ratingBar.setEnabled(true);
        submitButton.setEnabled(false);
        ratingBar.setRating(rating);

        Toast.makeText(context,  context.getString(R.string.rate_done_message), Toast.LENGTH_SHORT).show();

        dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Changes made in code, like the initial setRating and the one in onSuccess, report
        // fromUser as false and leave submit unchanged.
        if (fromUser) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        ratingBar.setEnabled(false);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("movieId", String.valueOf(movie.getId())));
        // The rating is cut down to an int, so 3.5 stars is sent as 3.
        params.add(new BasicNameValuePair("rate", String.valueOf((int) ratingBar.getRating())));

        rateLoader.load(params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (rateLoader != null) {
            // Clearing the callback keeps a late response from reaching this dialog's views after
            // it has stopped.
            rateLoader.setCallback(null);
        }
    }
}
