package com.me.devicemanagement.framework.server.authentication;

/**
 * Constants about users; products add theirs in a subclass.
 */
public class DCUserConstants
{
}
