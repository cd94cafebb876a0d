package com.me.devicemanagement.framework.webclient.search;

/**
 * TODO
 */
public class SuggestSearchAction extends org.apache.struts.actions.DispatchAction {
}
