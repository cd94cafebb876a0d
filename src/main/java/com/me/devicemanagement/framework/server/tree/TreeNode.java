package com.me.devicemanagement.framework.server.tree;

import java.util.Properties;

/**
 * One node of a tree shown in the console: id, text, style, whether it has children, whether it has
 * and shows a check box, and data the page keeps with it.
 */
public class TreeNode {

    public String id;
    public String text;
    public String style;
    /**
     * child marks a node with children to load when opened.
     */
    public boolean child;
    public boolean checked;
    /**
     * nocheckbox hides the box; checked is its state when shown.
     */
    public boolean nocheckbox;
    public Properties userData;
}
