package com.me.devicemanagement.framework.webclient.authentication;

/**
 * TODO
 */
public class UserAdministrationTransformer extends com.adventnet.client.components.table.web.DefaultTransformer {
}
