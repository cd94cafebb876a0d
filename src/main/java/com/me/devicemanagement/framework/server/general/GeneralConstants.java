package com.me.devicemanagement.framework.server.general;

/**
 * Constants shared by the framework's general settings and usage tracking.
 */
public interface GeneralConstants
{
}
