package com.me.devicemanagement.framework.webclient.authorization;

/**
 * TODO
 */
public class RolecheckerTransformer extends com.adventnet.client.components.table.web.DefaultTransformer {
}
