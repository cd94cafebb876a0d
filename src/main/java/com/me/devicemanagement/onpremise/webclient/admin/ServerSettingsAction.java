package com.me.devicemanagement.onpremise.webclient.admin;

/** tmp */
public abstract class ServerSettingsAction extends org.apache.struts.actions.DispatchAction
{
}
