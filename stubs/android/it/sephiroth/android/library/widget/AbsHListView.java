// Stand-in for the HListView library's AbsHListView, which is not served here. A small working
// horizontal list: it lays out one view per adapter item in a horizontal scroll (no recycling
// beyond reusing the views it holds), forwards item clicks and long clicks, scrolls smoothly by a
// distance over a duration, and reports the visible range to an OnScrollListener.
package it.sephiroth.android.library.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final HorizontalScrollView scroller;
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnScrollListener scrollListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public AbsHListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                reportScroll();
            }
        };
        scroller.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        scroller.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        row.removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        reportScroll();
    }

    /** Scrolls by distance pixels (negative scrolls back) over duration milliseconds. */
    public void smoothScrollBy(int distance, int duration) {
        int max = Math.max(0, row.getWidth() - scroller.getWidth());
        int target = Math.max(0, Math.min(max, scroller.getScrollX() + distance));
        ObjectAnimator.ofInt(scroller, "scrollX", scroller.getScrollX(), target).setDuration(duration).start();
    }

    /** One view per item, each given the view it replaces at its position to reuse. */
    private void fillRow() {
        // The adapter is asked for every position up front, whereas the real list asks only for
        // the positions on screen.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View view = adapter.getView(i, old, this);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i);
            }
            bindClicks(view, i);
        }
        if (row.getChildCount() > count) {
            row.removeViews(count, row.getChildCount() - count);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        reportScroll();
    }

    private void bindClicks(final View view, final int position) {
        // These replace any click and long-click listeners the adapter set on the item view,
        // whereas the real list detects item taps itself and leaves the child's listeners alone.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(v, position, adapter.getItemId(position));
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return performItemLongClick(v, position, adapter.getItemId(position));
            }
        });
    }

    /** Reports the visible range; a list with no items reports nothing. */
    private void reportScroll() {
        int total = row.getChildCount();
        // With no items nothing is reported, while the real list still calls onScroll with zero
        // counts; onScrollStateChanged is never called here at all.
        if (scrollListener == null || total == 0) {
            return;
        }
        int left = scroller.getScrollX();
        int right = left + scroller.getWidth();
        int first = -1;
        int visible = 0;
        for (int i = 0; i < total; i++) {
            View child = row.getChildAt(i);
            if (child.getRight() > left && child.getLeft() < right) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        scrollListener.onScroll(this, Math.max(first, 0), visible, total);
    }
}
