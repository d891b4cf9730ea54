/*
 * Full-screen activity that shows a single image: the caller passes its address as an intent
 * extra, and the shared image loader downloads it into the view, with the progress view wrapped in
 * a DownloadRecord.
 */
package com.minedor.plaan.activity.movieinfo;

import android.os.Bundle;
import android.widget.ImageView;

import com.dalvenor.framework.components.image.loader.DownloadRecord;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

public class MovieImageActivity extends BaseActivity {

    private static final String TAG = MovieImageActivity.class.getName();

    /**
     * Prefixing the key with the class name keeps it apart from other screens' extras.
     */
    public static final String EXTRA_IMAGE_URL = TAG + "+IMAGE_URL";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.movie_image_activity);

        // Callers must supply extras; if none were put, getExtras() returns null and this line
        // throws.
        String url = getIntent().getExtras().getString(EXTRA_IMAGE_URL);

        ImageView imageView = (ImageView) findViewById(R.id.movie_image_giv);

        ImageLoader.getInstance().displayImage(url, imageView, new DownloadRecord(findViewById(R.id.movie_image_pb)));

    }

    @Override
    protected String getScreenName() {
        return "Movie Large Image";
    }
}
