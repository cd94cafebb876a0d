package com.me.devicemanagement.framework.server.general;

/**
 * IDs of the operations the framework runs; products add theirs in a subclass with IDs that
 * do not clash with these.
 */
public class OperationConstant
{
}
