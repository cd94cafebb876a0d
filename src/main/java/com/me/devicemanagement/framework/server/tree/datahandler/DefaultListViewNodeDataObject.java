package com.me.devicemanagement.framework.server.tree.datahandler;

import com.me.devicemanagement.framework.server.tree.NodeSettings;
import java.util.List;

/**
 * Gives the child nodes (TreeNode) of a node of a list-view tree.
 */
public abstract class DefaultListViewNodeDataObject {

    /**
     * Returns TreeNode objects for nodeSettings.nodeId.
     */
    public abstract List getChildTreeNodes(NodeSettings nodeSettings) throws Exception;
}
