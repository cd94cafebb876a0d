package com.me.devicemanagement.framework.webclient.common.transformer;

/**
 * TODO
 */
public class DateTransformer extends com.adventnet.client.components.table.web.DefaultTransformer {
}
