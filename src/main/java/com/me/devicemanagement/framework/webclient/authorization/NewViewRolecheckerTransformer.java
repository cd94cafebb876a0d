package com.me.devicemanagement.framework.webclient.authorization;

/**
 * TODO
 */
public class NewViewRolecheckerTransformer extends com.adventnet.client.components.table.web.DefaultTransformer {
}
