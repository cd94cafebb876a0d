package com.me.devicemanagement.framework.server.sql;

/**
 * Numbers of the framework's SQL statements kept by the SQL provider; products add theirs in
 * an interface extending this one.
 */
public interface SQLIdentifiers
{
}
