package com.me.devicemanagement.onpremise.webclient.configurations;

/** tmp */
public abstract class RequestDemoAction extends org.apache.struts.actions.DispatchAction
{
}
