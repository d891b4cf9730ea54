/*
 * Supplies grid cells for a list of CategoryItem entries. Each cell shows the item's name and an
 * icon loaded from its full icon URL. Every cell is tagged with its item, so a click handler can
 * recover the item from the view. It uses the same layout and view ids as CategoryAdapter.
 */
package com.minedor.plaan.activity.home.homefagment.genre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.category.CategoryItem;

import java.util.List;

public class GenreAdapter extends BaseAdapter {
    private List<CategoryItem> items;

    public GenreAdapter(Context context, List<CategoryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, so an out-of-range position throws, as it does in
        // itemAt.
        return items.get(position).getId();
    }

    public CategoryItem itemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The recycled convertView is replaced by a freshly inflated view on every call, so cells
        // are never reused.
        convertView = inflater.inflate(R.layout.genre_item, parent, false);
        CategoryItem item = itemAt(position);
        TextView textView = (TextView) convertView.findViewById(R.id.genre_cat_tv);
        textView.setText(item.getName());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.genre_cat_iv);
        ImageLoader.getInstance().displayImage(item.getFullIconUrl(), imageView);

        // The tag carries the CategoryItem; GenreDialog.onItemClick casts it back from
        // view.getTag().
        convertView.setTag(itemAt(position));
        return convertView;
    }
}
