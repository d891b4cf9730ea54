/*
 * Bridges the expandable-list adapter contract to two abstract hooks. The framework's getChildView
 * and getChildrenCount are final and forward their arguments unchanged to getChildRowView and
 * getChildRowCount, so subclasses supply child rows and counts only through those hooks.
 */
package com.minedor.plaan.util.animatedexpandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter for AnimatedExpandableListView: subclasses give their child rows and counts through
 * getChildRowView and getChildRowCount.
 */
public abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

    public abstract View getChildRowView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract int getChildRowCount(int groupPosition);

    /**
     * Final, so a subclass cannot get around getChildRowView; every argument passes through
     * untouched.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getChildRowView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        return getChildRowCount(groupPosition);
    }
}
