/*
 * Immutable drawer entry made of a label, an integer code, a group flag and an untyped extra. The
 * group flag makes DrawerExpandableAdapter render the entry as a collapsible header, and the extra
 * holds icon data such as a drawable id or a list of two icons.
 */
package com.minedor.plaan.activity.master;

public class DrawerItem {
    private String label;
    private int depth;
    private boolean group;
    private int code;
    /**
     * Its type depends on the use: an Integer, a CategoryItem or a NavbarItem for icons, or for
     * group headers a list of two drawable ids.
     */
    private Object extra;

    public DrawerItem(int depth, int code, String label, boolean group, Object extra) {
        this.label = label;
        this.depth = depth;
        this.group = group;
        this.code = code;
        this.extra = extra;
    }

    /**
     * Same as the five-argument constructor with a null extra, which makes a child row hide its
     * icon.
     */
    public DrawerItem(int depth, int code, String label, boolean group) {
        this.label = label;
        this.depth = depth;
        this.group = group;
        this.code = code;
        this.extra = null;
    }

    public String getLabel() {
        return label;
    }


    public boolean isGroup() {
        return group;
    }

    public int getCode() {
        return code;
    }

    public Object getExtra() {
        return extra;
    }

}
