/*
 * Supplies grid cells for a list of NavbarItem entries. Each cell shows the item's name and an
 * image loaded from the item's full URL. The cell view is tagged with its item, so a click handler
 * can read the item back from the view instead of by position. The list is kept by reference, so
 * later changes to it show up in the adapter.
 */
package com.minedor.plaan.activity.home.homefagment.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.navbar.NavbarItem;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private List<NavbarItem> items;

    public CategoryAdapter(List<NavbarItem> items) {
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
        // The row id is the item's own id, so an out-of-range position throws here just as it does
        // in itemAt.
        return items.get(position).getId();
    }

    public NavbarItem itemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh view is inflated on every call and the recycled convertView is discarded, so no
        // cell is ever reused.
        convertView = inflater.inflate(R.layout.genre_item, parent, false);
        NavbarItem item = itemAt(position);
        TextView textView = (TextView) convertView.findViewById(R.id.genre_cat_tv);
        textView.setText(item.getName());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.genre_cat_iv);
        ImageLoader.getInstance().displayImage(item.getFullUrl(), imageView);

        // The tag holds the NavbarItem itself; CategoryDialog.onItemClick reads it back with
        // view.getTag().
        convertView.setTag(itemAt(position));
        return convertView;
    }
}
