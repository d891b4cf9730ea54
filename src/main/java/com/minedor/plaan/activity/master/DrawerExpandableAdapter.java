/*
 * Turns a map from drawer headers to their child items into an animated expandable navigation
 * drawer. A group's position is the index of its key in the map's key iteration order, and that
 * order is rebuilt on each lookup, so the drawer's order follows the Map the caller supplies.
 * Headers flagged as groups become collapsible rows whose two icons come from the header's extra
 * list. Other headers become an invisible view and are expanded at once, so their children look
 * like top-level rows. Each child row stores its DrawerItem under value_tag.
 */
package com.minedor.plaan.activity.master;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.minedor.plaan.R;
import com.minedor.plaan.activity.master.category.CategoryItem;
import com.minedor.plaan.activity.master.navbar.NavbarItem;
import com.minedor.plaan.util.animatedexpandablelistview.AnimatedExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerExpandableAdapter extends AnimatedExpandableListAdapter {
    /**
     * The constructor replaces this initial value, possibly with null. getGroupCount treats null
     * as zero groups, so the other lookups are reached only for positions below a real count.
     */
    Map<DrawerItem, List<DrawerItem>> childMap = new HashMap<>();
    Context context;
    /**
     * Used to expand headers that are not groups from inside getGroupView.
     */
    ExpandableListView listView;

    public DrawerExpandableAdapter(Context context, Map<DrawerItem, List<DrawerItem>> childMap, ExpandableListView listView) {
        this.childMap = childMap;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getGroupCount() {
        return childMap == null ? 0 : childMap.keySet().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null. Group data is reached through getGroupItem instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        DrawerItem group = getGroupItem(groupPosition);
        return childMap.get(group).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DrawerItem group = getGroupItem(groupPosition);
        View view;
        if (group.isGroup()) {
            // Group rows are inflated fresh on every call, and convertView is ignored here.
            view = View.inflate(context, R.layout.nav_drawer_group_row, null);
            TextView tv = (TextView) view.findViewById(R.id.drawer_group_tv);
            tv.setText(group.getLabel());

            if (isExpanded) {
                view.setBackgroundResource(R.color.nav_drawer_expanded);
                tv.setTextColor(context.getResources().getColor(R.color.general_text));
                ImageView imageView = (ImageView) view.findViewById(R.id.drawer_group_iv);
                // The header's extra is read as a list of drawable ids: index 1 holds the expanded
                // icon and index 0 the collapsed one.
                imageView.setImageResource((Integer) ((ArrayList) group.getExtra()).get(1));
            } else {
                view.setBackgroundResource(R.color.nav_drawer_group_background);
                tv.setTextColor(context.getResources().getColor(android.R.color.white));
                ImageView imageView = (ImageView) view.findViewById(R.id.drawer_group_iv);
                imageView.setImageResource((Integer) ((ArrayList) group.getExtra()).get(0));
            }
        } else {
            // Non-group headers are hidden and always shown expanded
            view = new View(context);
            view.setVisibility(View.GONE);
            if (childMap.get(group).size() > 0) {
                // The expansion happens while the header is being laid out. Headers with an empty
                // child list are left collapsed.
                listView.expandGroup(groupPosition);
            }
        }
        return view;
    }

    @Override
    public View getChildRowView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DrawerItem group = getGroupItem(groupPosition);
        DrawerItem child = childMap.get(group).get(childPosition);
        if (group.isGroup()) {
            // A recycled view is reused only if its type_tag is "child". Any other view, including
            // one from the branch below, is replaced by a freshly inflated child layout.
            if (convertView == null || !"child".equals(convertView.getTag(R.id.type_tag))) {
                convertView = View.inflate(context, R.layout.nav_drawer_child_row, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.drawer_item_tv);
            tv.setText(child.getLabel());

            // The icon source depends on the type of the extra. An Integer is a drawable id, a
            // CategoryItem or NavbarItem supplies a URL that ImageLoader loads, and any other
            // extra, including null, hides the icon.
            if (child.getExtra() != null && child.getExtra() instanceof Integer) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_child_iv);
                imageView.setImageResource((Integer) child.getExtra());
            } else if (child.getExtra() instanceof CategoryItem) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_child_iv);
                ImageLoader.getInstance().displayImage(((CategoryItem) child.getExtra()).getFullIconUrl(), imageView);
            } else if (child.getExtra() instanceof NavbarItem) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_child_iv);
                ImageLoader.getInstance().displayImage(((NavbarItem) child.getExtra()).getFullUrl(), imageView);
            } else {
                convertView.findViewById(R.id.drawer_child_iv).setVisibility(View.GONE);
            }
        } else {
            // Children of a hidden header use the group-row layout so they look like top-level
            // entries. Recycling follows the same rule, keyed on the tag "parent".
            if (convertView == null || !"parent".equals(convertView.getTag(R.id.type_tag))) {
                convertView = View.inflate(context, R.layout.nav_drawer_group_row, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.drawer_group_tv);
            tv.setText(child.getLabel());

            if (child.getExtra() != null && child.getExtra() instanceof Integer) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_group_iv);
                imageView.setImageResource((Integer) child.getExtra());
            } else if (child.getExtra() instanceof CategoryItem) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_group_iv);
                ImageLoader.getInstance().displayImage(((CategoryItem) child.getExtra()).getFullIconUrl(), imageView);
            } else if (child.getExtra() instanceof NavbarItem) {
                ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_group_iv);
                ImageLoader.getInstance().displayImage(((NavbarItem) child.getExtra()).getFullUrl(), imageView);
            } else {
                convertView.findViewById(R.id.drawer_group_iv).setVisibility(View.GONE);
            }
        }

        // Set on every path, so after recycling the row always holds its current item.
        convertView.setTag(R.id.value_tag, child);
        return convertView;
    }

    @Override
    public int getChildRowCount(int groupPosition) {
        DrawerItem group = getGroupItem(groupPosition);
        return childMap.get(group).size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private DrawerItem getGroupItem(int groupIndex) {
        // The key set is copied on every call, so each lookup takes time in proportion to the
        // number of headers. Positions stay consistent only while the map is unchanged and
        // iterates in a stable order.
        List<DrawerItem> keyList = new ArrayList<>(childMap.keySet());
        return keyList.get(groupIndex);
    }

}
