/*
 * Adapter that binds notification rows from a paged source to the list layout. Paging, refreshing
 * and errors are handled by the DataAdapter base class; this class only inflates rows, reuses
 * their view holders, and fills in the message text and a formatted date.
 */
package com.minedor.plaan.activity.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.model.page.PageInfo;
import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.components.ui.textview.RTextView;
import com.minedor.plaan.R;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationAdapter extends DataAdapter<NotificationItem> {

    private Context context;
    private static final String TAG = NotificationAdapter.class.getSimpleName();

    public NotificationAdapter(PagedSource<NotificationItem> source, ErrorListener errorListener, Context context) {
        super(source, errorListener);
        this.context = context;

    }

    @Override
    protected void onRefreshStart() {

    }

    /**
     * Returning true lets the base class keep asking for pages; the decision on when to stop lies
     * with the activity's scroll check.
     */
    @Override
    protected boolean canContinue() {
        return true;
    }

    @Override
    protected void onRefreshFinish() {
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        try {
            if (convertView != null) {
                // A recycled row keeps its holder under the holder_tag key, so its child views are
                // not looked up again.
                holder = (ViewHolder) convertView.getTag(R.id.holder_tag);
            } else {
                // Inflated without a parent, so the row's root layout parameters from XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.notification_row, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.notification_row_tv);
                holder.date = (RTextView) convertView.findViewById(R.id.notification_row_date);
                convertView.setTag(R.id.holder_tag, holder);
            }
            NotificationItem item = getItem(position);

            if (item != null) {
                holder.title.setText(item.getMessage());

                // dateTime is read as epoch milliseconds and placed in a UTC calendar before
                // PageInfo formats it.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.setTimeInMillis(item.getDateTime());
                PageInfo pageInfo=new PageInfo(c);
                holder.date.setText(pageInfo.format());

            }

        } catch (Exception e) {
            // Binding errors are only logged at info level, and the view is returned in whatever
            // state it reached.
            Log.i(TAG, e.getMessage(), e);
        }
        return convertView;

    }


    private static class ViewHolder {
        TextView title;
        RTextView date;
    }
}
