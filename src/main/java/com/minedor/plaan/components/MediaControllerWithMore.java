/*
 * Adds a "more" button to the platform media controller and, on platforms older than Jelly Bean
 * MR2, repositions the controller window over the bottom of its anchor. setAnchorView lets the
 * base class build its own views first, then appends the button to the first row of that view
 * tree. A click on the button is forwarded to whatever MoreClickListener is set at that moment.
 * show reads private MediaController fields by reflection to move the window after the base class
 * has placed it.
 */
package com.minedor.plaan.components;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.minedor.plaan.R;

import java.lang.reflect.Field;

public class MediaControllerWithMore extends MediaController {
    private static final String TAG = MediaControllerWithMore.class.getName();

    public interface MoreClickListener {
        void onMoreClick(View v);
    }

    private MoreClickListener listener;
    Context context;

    public MediaControllerWithMore(Context context) {
        super(context);
        this.context = context;
    }

    public void setListener(MoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAnchorView(View view) {
        // A null anchor is ignored completely: the base class is not called and no button is
        // added.
        if (view != null) {
            super.setAnchorView(view);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            frameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            LayoutInflater inflater = LayoutInflater.from(context);
            ImageButton moreButton = (ImageButton) inflater.inflate(R.layout.media_controller_more_bt, null);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener may be called before or
                    // after setAnchorView.
                    if (listener != null) listener.onMoreClick(v);
                }
            });
            // This relies on the view tree that super.setAnchorView has just built: a LinearLayout
            // whose first child is the LinearLayout row that holds the buttons.
            LinearLayout linearLayout = (LinearLayout) getChildAt(0); //media controller  linear layout
            LinearLayout topLinearLayout = (LinearLayout) linearLayout.getChildAt(0); //top layer linear layout
            topLinearLayout.addView(moreButton);
        }
    }


    @Override
    public void show(int timeout) {
        // The base class shows and places the window first; the block below only adjusts that
        // placement.
        super.show(timeout);

        // Only older platforms are adjusted. The fields read below are private members of
        // MediaController, looked up by name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try
            {
                Field mAnchorField = MediaController.class.getDeclaredField("mAnchor");
                mAnchorField.setAccessible(true);
                View mAnchor = (View) mAnchorField.get(this);

                Field mDecorField = MediaController.class.getDeclaredField("mDecor");
                mDecorField.setAccessible(true);
                View mDecor = (View) mDecorField.get(this);

                Field mDecorLayoutParamsField = MediaController.class.getDeclaredField("mDecorLayoutParams");
                mDecorLayoutParamsField.setAccessible(true);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mDecorLayoutParamsField.get(this);

                Field mWindowManagerField = MediaController.class.getDeclaredField("mWindowManager");
                mWindowManagerField.setAccessible(true);
                WindowManager mWindowManager = (WindowManager) mWindowManagerField.get(this);

                int[] anchorPos = new int[2];
                mAnchor.getLocationOnScreen(anchorPos);

                // we need to know the size of the controller so we can properly position it
                // within its space
                mDecor.measure(
                        View.MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), View.MeasureSpec.AT_MOST)
                );

                // Padding and margins are cleared so that x and y below give the exact position of
                // the window.
                mDecor.setPadding(0, 0, 0, 0);
                layoutParams.verticalMargin = 0;
                layoutParams.horizontalMargin = 0;
                layoutParams.width = mAnchor.getWidth();
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = anchorPos[0];
                // This puts the controller's bottom edge on the anchor's bottom edge. For example,
                // an anchor at y=100 with height 400 and a controller measured at 60 gives y = 100
                // + 400 - 60 = 440.
                layoutParams.y = anchorPos[1] + mAnchor.getHeight() - mDecor.getMeasuredHeight();

                mWindowManager.updateViewLayout(mDecor, layoutParams);
            }
            catch (Exception e)
            {
                // Any failure in the reflection or the layout update is only logged, and the
                // placement made by super.show stays.
                Log.i(TAG, e.getMessage(), e);
            }
        }
    }

}
