package com.me.devicemanagement.framework.webclient.audit;

/**
 * TODO
 */
public class EventViewerTRAction extends com.adventnet.client.components.table.web.DCTableRetrieverAction {
}
