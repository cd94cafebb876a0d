package com.me.devicemanagement.framework.webclient.admin;

/**
 * TODO
 */
public class AddDomainAction extends org.apache.struts.actions.DispatchAction {
}
