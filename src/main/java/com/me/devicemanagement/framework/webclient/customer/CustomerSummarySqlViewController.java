package com.me.devicemanagement.framework.webclient.customer;

/**
 * TODO
 */
public class CustomerSummarySqlViewController extends com.adventnet.client.components.table.web.DCSqlViewController {
}
