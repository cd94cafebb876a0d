package com.me.devicemanagement.onpremise.webclient.admin;

/** tmp */
public abstract class ConfigureProxyAction extends org.apache.struts.actions.DispatchAction
{
}
