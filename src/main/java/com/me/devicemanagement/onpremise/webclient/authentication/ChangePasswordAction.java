package com.me.devicemanagement.onpremise.webclient.authentication;

/** tmp */
public abstract class ChangePasswordAction extends org.apache.struts.actions.DispatchAction
{
}
