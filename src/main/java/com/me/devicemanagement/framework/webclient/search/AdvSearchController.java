package com.me.devicemanagement.framework.webclient.search;

/**
 * TODO
 */
public class AdvSearchController extends com.adventnet.client.components.table.web.DCTableRetrieverAction {
}
