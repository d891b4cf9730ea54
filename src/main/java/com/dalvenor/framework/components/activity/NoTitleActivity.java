/*
 * Activity base whose hideTitle drops the window title bar; like any window feature request, it
 * must come before the content view is set.
 */
package com.dalvenor.framework.components.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Description:去掉标题
 */
abstract public class NoTitleActivity extends Activity {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void hideTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
