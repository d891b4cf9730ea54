/*
 * Shows a title-less dialog with a grid of category items and opens the genre movie list for the
 * tapped one. Layout and adapter are set up in the constructor, so the items must be known when
 * the dialog is created.
 */
package com.minedor.plaan.activity.home.homefagment.genre;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;

import java.util.List;

public class GenreDialog extends Dialog implements AdapterView.OnItemClickListener {
    private GridView gridView;

    public GenreDialog(Context context, List<CategoryItem> items) {
        super(context);
        setupView(items);
    }

    private void setupView(List<CategoryItem> items) {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.genre_cat_dialog);
        // Dialog.findViewById searches the content set on the line above, so it has to come after
        // setContentView.
        gridView = (GridView) findViewById(R.id.genre_cat_gv);
        bindGrid(items);
    }

    private void bindGrid(List<CategoryItem> items) {
        gridView.setOnItemClickListener(this);
        GenreAdapter adapter = new GenreAdapter(getContext(), items);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryItem model = (CategoryItem) view.getTag();
        // The category id goes in the last slot and the middle two are zero, the reverse of
        // CategoryDialog's placement.
        parent.getContext().startActivity(MovieListActivityWithFragment.createGenreIntent(parent.getContext(),
                model.getName(), 0, 0, model.getId()));
    }
}
