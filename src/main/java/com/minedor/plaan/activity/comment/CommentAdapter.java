/*
 * Binds the paged comment source to the list. The row count comes from the source's size, and each
 * row is inflated from comment_row once, then reused through a ViewHolder stored on the view under
 * holder_tag. Errors while counting or binding are logged rather than thrown, so the list shows
 * zero rows or a partly filled row instead of failing. The refresh start and finish hooks do
 * nothing, and canContinue always returns true.
 */
package com.minedor.plaan.activity.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.components.adapter.base.DataAdapter;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.source.PagedSource;
import com.dalvenor.framework.model.page.PageInfo;
import com.minedor.plaan.R;

public class CommentAdapter extends DataAdapter<CommentItem> {

    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context context;

    public CommentAdapter(PagedSource<CommentItem> source, ErrorListener errorListener, Context context) {
        super(source, errorListener);
        this.context = context;
    }

    @Override
    public int getCount() {
        int size = 0;
        try {
            // Any exception from the source counts as zero rows, which makes CommentActivity show
            // its empty text.
            size = getSource().getSize();
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
        return size;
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


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        try {
            CommentItem entry = getItem(position);
            ViewHolder holder;
            if (view == null) {
                // Inflating with a null parent means the row root's layout parameters from the XML
                // are not applied; the lint warning for this is suppressed above.
                view = LayoutInflater.from(context).inflate(R.layout.comment_row, null);
                holder = new ViewHolder();
                holder.messageView = (TextView) view.findViewById(R.id.comment_row_message_tv);
                holder.authorView = (TextView) view.findViewById(R.id.comment_row_author_tv);
                holder.dateView = (TextView) view.findViewById(R.id.comment_row_date_tv);
                // Stored under an id key; a recycled row reads its holder back from the same key
                // below.
                view.setTag(R.id.holder_tag, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.id.holder_tag);
            }

            holder.messageView.setText(entry.getMessage());
            holder.authorView.setText(entry.getAuthor());
            // A null date from parseSendDate throws here. The message and author set above are
            // kept, and the date is cleared first so a recycled row shows no other comment's date.
            holder.dateView.setText("");
            // The parsed date's epoch milliseconds are passed to PageInfo, whose format result
            // becomes the row's date text.
            PageInfo pageInfo = new PageInfo(entry.parseSendDate().getTime());
            holder.dateView.setText(pageInfo.format());

        } catch (Exception ex) {
            // Logged at info level only; the row is returned with whatever was set before the
            // failure.
            Log.i(TAG, ex.getMessage(), ex);
        }
        return view;
    }

    private static class ViewHolder {
        TextView messageView;
        TextView authorView;
        TextView dateView;

    }
}
