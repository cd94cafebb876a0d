package com.me.devicemanagement.framework.webclient.home;

/**
 * TODO
 */
public class HomePageAction extends org.apache.struts.actions.DispatchAction {
}
