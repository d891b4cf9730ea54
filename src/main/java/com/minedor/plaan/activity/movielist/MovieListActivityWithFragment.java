/*
 * Screen that hosts one MovieListFragment, chosen by which extras the launching Intent carries.
 * Each static create method writes one set of extras. loadFromIntent reads them back in a fixed
 * order, builds the matching fragment and places it in the list container under a fixed tag.
 * refresh later uses that tag to reach the fragment.
 */
package com.minedor.plaan.activity.movielist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseActivity;

public class MovieListActivityWithFragment extends BaseActivity {

    private static final String TAG = MovieListActivityWithFragment.class.getName();

    /**
     * Extra keys are prefixed with this class name; MovieListFragment builds its argument keys
     * from the same name and suffixes, so the two sets of strings match.
     */
    private static final String SEARCH_KEY_EXTRA = TAG + "_SEARCH_KEY";
    private static final String SERIAL_ID_EXTRA = TAG + "_SERIAL_ID";
    private static final String CATEGORY_ID_EXTRA = TAG + "CATEGORY_ID_TAG";
    private static final String GROUP_ID_EXTRA = TAG + "_GROUP_ID_TAG";
    private static final String GENRE_ID_EXTRA = TAG + "_GENRE_ID_TAG";
    private static final String CATEGORY_NAME_EXTRA = TAG + "CATEGORY_NAME";

    /**
     * Carries both a category id and a serial id, which is the pair loadFromIntent treats as a
     * serial list.
     */
    public static Intent createCategoryIntent(Context context, String name, int categoryId, int serialId) {
        Intent intent = new Intent(context, MovieListActivityWithFragment.class);
        intent.putExtra(CATEGORY_ID_EXTRA, categoryId);
        intent.putExtra(SERIAL_ID_EXTRA, serialId);
        intent.putExtra(CATEGORY_NAME_EXTRA, name);
        return intent;
    }

    public static Intent createSearchIntent(Context context, String searchKey) {
        Intent intent = new Intent(context, MovieListActivityWithFragment.class);
        intent.putExtra(SEARCH_KEY_EXTRA, searchKey);
        return intent;
    }

    /**
     * Uses plain, unprefixed keys, and the fragment reads the same literal strings from its
     * arguments.
     */
    public static Intent createListsIntent(Context context, boolean wishList, boolean purchaseHistory) {
        Intent intent = new Intent(context, MovieListActivityWithFragment.class);
        intent.putExtra("WISH_LIST_TAG", wishList);
        intent.putExtra("PURCHASE_LIST_TAG", purchaseHistory);
        return intent;
    }

    /**
     * Carries a category id but no serial id, so the category branch of loadFromIntent does not
     * match it and the genre branch does.
     */
    public static Intent createGenreIntent(Context context, String name, int categoryId, int groupId, int genreId) {
        Intent intent = new Intent(context, MovieListActivityWithFragment.class);
        intent.putExtra(CATEGORY_ID_EXTRA, categoryId);
        intent.putExtra(GROUP_ID_EXTRA, groupId);
        intent.putExtra(GENRE_ID_EXTRA, genreId);
        intent.putExtra(CATEGORY_NAME_EXTRA, name);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBackEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_list_activity_with_fragment);
        loadFromIntent();
    }

    @Override
    protected String getScreenName() {
        return "Movie Grid";
    }


    /**
     * Each check that matches replaces the fragment built by an earlier one, so the last match
     * wins: lists override genre, and a category plus serial pair overrides all the others. With
     * no extras, or none that match, no fragment is added and the container stays empty.
     */
    private void loadFromIntent() {
        Intent intent = getIntent();
        MovieListFragment fragment = null;
        if (intent.getExtras() != null) {
            // we search based on the search key
            if (intent.hasExtra(SEARCH_KEY_EXTRA))
                fragment = MovieListFragment.newInstanceFromSearch(intent.getStringExtra(SEARCH_KEY_EXTRA), true);

            if (intent.hasExtra(GENRE_ID_EXTRA)) {
                // Missing ids default to 0 here, while the category branch below defaults to -1.
                int genreId = intent.getIntExtra(GENRE_ID_EXTRA, 0);
                int categoryId = intent.getIntExtra(CATEGORY_ID_EXTRA, 0);
                int groupId = intent.getIntExtra(GROUP_ID_EXTRA, 0);
                fragment = MovieListFragment.newInstanceFromGenre(intent.getStringExtra(CATEGORY_NAME_EXTRA), categoryId, groupId, genreId, true);
            }

            // lists
            if (intent.hasExtra("WISH_LIST_TAG") || intent.hasExtra("PURCHASE_LIST_TAG")) {
                boolean wishList = intent.getBooleanExtra("WISH_LIST_TAG", false);
                boolean purchaseList = intent.getBooleanExtra("PURCHASE_LIST_TAG", false);

                fragment = MovieListFragment.newInstanceFromLists(wishList, purchaseList, true);
            }

            // category
            if (intent.hasExtra(CATEGORY_ID_EXTRA) && intent.hasExtra(SERIAL_ID_EXTRA)) {
                int categoryId = intent.getIntExtra(CATEGORY_ID_EXTRA, -1);
                int serialId = intent.getIntExtra(SERIAL_ID_EXTRA, -1);
                String categoryName = intent.getStringExtra(CATEGORY_NAME_EXTRA);
                // The header is shown only when a category name was passed; a serial opened with
                // an empty or null title gets no header.
                fragment = MovieListFragment.newInstanceFromSerial(categoryName, categoryId, serialId, (!TextUtils.isEmpty(categoryName)));
            }

            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // refresh finds the fragment again by this tag.
                ft.replace(R.id.movie_list_container, fragment, "FRAGMENT_TAG");
                ft.commit();
            }
        }
    }

    @Override
    public void refresh() {
        // reload does nothing until the fragment has set up its grid.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (fragment != null && fragment instanceof MovieListFragment) {
            ((MovieListFragment) fragment).reload();
        }
    }

}
