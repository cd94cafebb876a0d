package com.me.devicemanagement.framework.server.general;

/**
 * Constants of the server; products add theirs in a subclass.
 */
public class DCServerConstants
{
}
