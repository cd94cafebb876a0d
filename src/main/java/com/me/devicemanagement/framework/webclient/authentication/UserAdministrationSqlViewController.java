package com.me.devicemanagement.framework.webclient.authentication;

/**
 * TODO
 */
public class UserAdministrationSqlViewController extends com.adventnet.client.components.table.web.DCSqlViewController {
}
