/*
 * Backs a list of rows that cannot be clicked, each an ImageView showing one drawable resource id
 * from the list given to the constructor.
 */
package com.minedor.plaan.activity.manual;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minedor.plaan.R;

import java.util.List;

public class ImageRowAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to the caller's list show after
     * notifyDataSetChanged.
     */
    List<Integer> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public ImageRowAdapter(List<Integer> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Integer getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so the list cannot tell rows apart by id; rows are identified only by
        // position.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manual_row, parent, false);
        }
        // The cast relies on manual_row's root being an ImageView. A recycled convertView is
        // reused as it is, since every row uses that one layout.
        ImageView imageView = (ImageView) convertView;
        Integer contentImage = items.get(position);
        imageView.setImageResource(contentImage);
        return convertView;
    }
}
