/*
 * Runs one task described by Properties and returns an untyped Object result, declaring Exception.
 */
package com.me.mdm.server.factory;

import java.util.Properties;

public interface TransactionExecutionInterface
{
    public Object executeTxTask(Properties taskProps) throws Exception;
}
