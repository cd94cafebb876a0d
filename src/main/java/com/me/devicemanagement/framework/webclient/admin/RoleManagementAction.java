package com.me.devicemanagement.framework.webclient.admin;

/**
 * TODO
 */
public class RoleManagementAction extends org.apache.struts.action.Action {
}
