/*
 * Shows a dialog holding a grid of navbar items and opens the genre movie list for the tapped
 * cell. The constructor inflates the layout and binds the adapter at once, so the item list must
 * be complete when the dialog is built.
 */
package com.minedor.plaan.activity.home.homefagment.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.BaseDialog;
import com.minedor.plaan.activity.master.navbar.NavbarItem;
import com.minedor.plaan.activity.movielist.MovieListActivityWithFragment;

import java.util.List;

public class CategoryDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private GridView gridView;

    public CategoryDialog(Context context, List<NavbarItem> items) {
        super(context);
        setupView(items);
    }

    private void setupView(List<NavbarItem> items) {
        // The view is inflated without a parent because the dialog takes it through setView;
        // `context` comes from BaseDialog.
        View convertView = LayoutInflater.from(context).inflate(R.layout.cat_dialog, null, false);
        setView(convertView);
        gridView = (GridView) convertView.findViewById(R.id.genre_cat_gv);
        bindGrid(items);
    }

    private void bindGrid(List<NavbarItem> items) {
        gridView.setOnItemClickListener(this);
        CategoryAdapter adapter = new CategoryAdapter(items);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from the tag set in CategoryAdapter.getView, not from the position
        // argument.
        NavbarItem model = (NavbarItem) view.getTag();
        // The id goes in the second numeric slot and the other two are zero; GenreDialog instead
        // passes its id in the fourth slot and leaves this one zero.
        parent.getContext().startActivity(MovieListActivityWithFragment.createGenreIntent(parent.getContext(),
                model.getName(), model.getId(), 0, 0));
    }
}
