package com.me.devicemanagement.framework.server.tree;

import java.util.Map;

/**
 * What a tree asks for when it opens a node: the node and the request's parameters (userData).
 */
public class NodeSettings {

    /**
     * Id of the node being opened.
     */
    public String nodeId;
    /**
     * The request's parameters, as the page sent them.
     */
    public Map userData;
}
