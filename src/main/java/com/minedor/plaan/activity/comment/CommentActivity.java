/*
 * Shows a film's comments in a list and lets the user post a new one. The film id read from the
 * launching intent goes into the shared CommentLoader, which the shared CommentCache uses as its
 * loader. CommentAdapter reads that cache and reports back through onDataLoaded, which switches
 * between the list and the empty-text view and stops the refresh spinner. Posting goes through the
 * shared CommentPostLoader with this screen as its callback: input and button are disabled while a
 * post runs, onSuccess clears the text and shows a dialog, and onError re-enables both and shows
 * the error.
 */
package com.minedor.plaan.activity.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.adapter.base.AdapterLoadListener;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.network.callback.ResponseCallback;
import com.dalvenor.framework.text.format.TextFormatter;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.comment.post.CommentPostFetcher;
import com.minedor.plaan.activity.comment.post.CommentPostLoader;
import com.minedor.plaan.activity.master.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterLoadListener, ErrorListener, ResponseCallback<Boolean> {
    private static final String TAG = CommentActivity.class.getName();
    /**
     * Intent extra key, the class name followed by "+MOVIE_ID"; the screen that opens this one
     * puts the film id here as an int.
     */
    public static final String MOVIE_ID_EXTRA = TAG + "+" + "MOVIE_ID";
    private ListView listView;

    private CommentAdapter adapter;
    private CommentCache cache = CommentCache.getInstance();

    private int movieId;

    private EditText commentEditText;
    private Button postButton;

    private CommentPostLoader loader = CommentPostLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which hands movieId to the shared CommentLoader before the
        // first refresh.
        readMovieId();
        setContentView(R.layout.comment_activity);
        initViews();
    }

    protected void initViews() {
        postButton = (Button) findViewById(R.id.comment_post_bt);
        postButton.setOnClickListener(this);

        commentEditText = (EditText) findViewById(R.id.comment_et);
        commentEditText.addTextChangedListener(this);

        listView = (ListView) findViewById(R.id.comment_lv);
        listView.requestFocus();

        // The id is set before the loader is given to the cache and before the refresh below, so
        // the first load asks for this film.
        CommentLoader.getInstance().setMovieId(movieId);
        cache.setLoader(CommentLoader.getInstance());
        adapter = new CommentAdapter(cache, this, this);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        // Starts the first load, handing the adapter this screen's progress bar.
        adapter.refresh((ProgressBar) findViewById(R.id.comment_pb));
        loader.setFetcher(CommentPostFetcher.getInstance());
        // Registers this screen for post results; onDestroy clears it again.
        loader.setCallback(this);

    }

    private void readMovieId() {
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent, so a missing extra makes the loader ask
        // for film 0.
        movieId = extras.getInt(MOVIE_ID_EXTRA);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cache != null) {
            // Detaches this screen from the adapter while it is stopped; onResume attaches it
            // again.
            adapter.setListener(null);
        }

    }

    /**
     * The shared post loader lets go of this screen, so an answer that arrives after it is closed
     * reaches nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.setCallback(null);
    }

    @Override
    protected String getScreenName() {
        return "Comment";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cache != null) {
            adapter.setListener(CommentActivity.this);
        }
        // A comment screen of another film opened meanwhile left its film's comments in the shared
        // loader and cache, so this film's are loaded again.
        if (CommentLoader.getInstance().getMovieId() != movieId) {
            CommentLoader.getInstance().setMovieId(movieId);
            adapter.refresh((ProgressBar) findViewById(R.id.comment_pb));
        }
    }

    @Override
    public void onDataLoaded(Adapter adapter, boolean canContinue) {
        // CommentAdapter.getCount returns 0 when its source throws, so a failing source also ends
        // here and shows the empty text.
        if (adapter.getCount() == 0) {
            findViewById(R.id.comment_empty_tv).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.comment_empty_tv).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Stops the spinner that syncComments puts on the menu item; after the first load nothing
        // was started, so it is simply hidden.
        hideRefreshSpinner();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_sync:
                syncComments(item);
                handled = true;
                break;
        }
        // Only action_sync is handled here; any other item goes to the base class.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    private void syncComments(MenuItem item) {
        showRefreshSpinner(item);
        // Unlike the first load, this refresh gets no progress bar; the menu item's spinner shows
        // progress instead.
        adapter.refresh();
    }

    @Override
    public void onError(Exception e) {
        // Both controls were disabled in onClick; the text is kept, so the user can send the same
        // comment again.
        postButton.setEnabled(true);
        commentEditText.setEnabled(true);
        showError(TAG, e);
    }

    @Override
    public void onSuccess(Boolean success) {
        // Clearing the text fires onTextChanged, which already disables the button; the next line
        // keeps it disabled until new text is typed.
        commentEditText.setText("");
        postButton.setEnabled(false);
        commentEditText.setEnabled(true);
        // Confirmation dialog with styled title, message and OK button; OK only dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(createStyledText(TextFormatter.format(getString(R.string.post_comment)), R.dimen.general_text_size_large))
                .setMessage(createStyledText(TextFormatter.format(getString(R.string.comment_post_successful_message)), R.dimen.general_text_size_normal))
                .setPositiveButton(createStyledText(TextFormatter.format(getString(R.string.ok)), R.dimen.general_text_size_normal), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_post_bt:
                // Locked until onSuccess or onError unlocks them, so the text cannot change and no
                // second post starts while one is in flight.
                commentEditText.setEnabled(false);
                postButton.setEnabled(false);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
                // The comment is sent exactly as typed, untrimmed.
                params.add(new BasicNameValuePair("comment", commentEditText.getText().toString()));
                // Another comment screen may have taken or cleared the shared loader's callback.
                loader.setCallback(this);
                loader.execute(params);
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled only for non-empty text: typing "a" enables the button, deleting it disables it
        // again. Text of only spaces counts as non-empty.
        postButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
