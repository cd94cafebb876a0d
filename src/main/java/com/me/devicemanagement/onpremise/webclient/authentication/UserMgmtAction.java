package com.me.devicemanagement.onpremise.webclient.authentication;

/** tmp */
public abstract class UserMgmtAction extends org.apache.struts.actions.DispatchAction
{
}
