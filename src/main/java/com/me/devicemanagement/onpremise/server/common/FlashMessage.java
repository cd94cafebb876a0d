package com.me.devicemanagement.onpremise.server.common;

/** tmp */
public abstract class FlashMessage
{
}
