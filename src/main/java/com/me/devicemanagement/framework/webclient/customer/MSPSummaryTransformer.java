package com.me.devicemanagement.framework.webclient.customer;

/**
 * TODO
 */
public class MSPSummaryTransformer extends com.adventnet.client.components.table.web.DefaultTransformer {
}
