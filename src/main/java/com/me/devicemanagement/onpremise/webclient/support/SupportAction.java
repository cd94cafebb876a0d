package com.me.devicemanagement.onpremise.webclient.support;

/** tmp */
public abstract class SupportAction extends org.apache.struts.actions.DispatchAction
{
}
