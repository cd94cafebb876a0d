package com.me.devicemanagement.framework.server.search;

import java.util.List;

/**
 * Gives the suggestions of a search box for what the user typed so far (with the box's parameters).
 */
public interface SuggestQueryIfc {

    /**
     * The list is raw; the element type is up to each implementation.
     */
    List getSuggestData(String searchString, String params);
}
