package com.me.devicemanagement.framework.webclient.admin;

/**
 * TODO
 */
public class DMRebrandAction extends org.apache.struts.actions.DispatchAction {
}
