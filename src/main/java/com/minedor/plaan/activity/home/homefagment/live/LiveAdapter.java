/*
 * Adapts a paged source of LiveItem channels into grid cells that show a title and an image.
 * Loading and error reporting run in the DataAdapter base class, which gets the source and
 * ErrorListener through the constructor. Recycled views keep their child views in a holder stored
 * under a keyed tag, so lookups happen once per inflated row. The refresh hooks do nothing here.
 */
package com.minedor.plaan.activity.home.homefagment.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.source.PagedSource;
import com.minedor.plaan.R;

public class LiveAdapter extends DataAdapter {

    public LiveAdapter(PagedSource source, ErrorListener errorListener) {
        super(source, errorListener);
    }

    @Override
    protected void onRefreshStart() {

    }

    @Override
    protected boolean canContinue() {
        return true;
    }

    @Override
    protected void onRefreshFinish() {

    }

    /**
     * Returns null instead of throwing when the source lookup throws or the element is not a
     * LiveItem.
     */
    public LiveItem itemAt(int position) {
        LiveItem item = null;
        try {
            item = (LiveItem) getSource().getItem(position);
        } catch (Exception e) {

        }
        return item;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveItem item = itemAt(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.live_row_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.live_row_title_tv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.live_row_iv);
            // The holder is stored under the R.id.holder_tag key rather than the plain tag, which
            // leaves the untagged slot free.
            convertView.setTag(R.id.holder_tag, viewHolder);
        } else {
            // A recycled view already carries its holder, so only newly inflated rows pay for
            // findViewById.
            viewHolder = (ViewHolder) convertView.getTag(R.id.holder_tag);
        }
        viewHolder.titleView.setText(item.getTitle());
        ImageLoader.getInstance().displayImage(item.getMovieImage().getBaseUrl(true), viewHolder.imageView);

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        ImageView imageView;
    }
}
