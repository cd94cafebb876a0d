package com.me.devicemanagement.onpremise.webclient.admin;

/** tmp */
public abstract class RebrandAction extends com.me.devicemanagement.framework.webclient.admin.DMRebrandAction
{
}
