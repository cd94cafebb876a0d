/*
 * Wraps java.util.logging so callers log at a fixed level with an explicit source class and method
 * through logp, or log by logger name without them. info maps to INFO, warning to WARNING, both
 * debug overloads to FINE, and error to SEVERE with the throwable attached. The class keeps no
 * state: each call uses the logger it is given or looks one up by name, and Logger.getLogger
 * returns the same instance for the same name.
 */
package com.me.devicemanagement.framework.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging front of the framework: writes a message to the given logger with the class and
 * method it comes from, or to a named logger, and hands out the named loggers of the
 * framework's own areas (scope of management, customers).
 */
public class SyMLogger
{
    /**
     * Protected, so only the package and subclasses can create instances; every member is static.
     */
    protected SyMLogger()
    {
    }

    public static Logger getSoMLogger()
    {
        return Logger.getLogger("SoMLogger");
    }

    public static Logger getCustomerLogger()
    {
        return Logger.getLogger("CustomerLogger");
    }

    public static void info(final Logger logger, final String sourceClass, final String sourceMethod, final String msg)
    {
        logger.logp(Level.INFO, sourceClass, sourceMethod, msg);
    }

    public static void warning(final Logger logger, final String sourceClass, final String sourceMethod, final String msg)
    {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, msg);
    }

    public static void debug(final Logger logger, final String sourceClass, final String sourceMethod, final String msg)
    {
        logger.logp(Level.FINE, sourceClass, sourceMethod, msg);
    }

    public static void debug(final Logger logger, final String sourceClass, final String sourceMethod, final String msg, final Object[] params)
    {
        logger.logp(Level.FINE, sourceClass, sourceMethod, msg, params);
    }

    public static void error(final Logger logger, final String sourceClass, final String sourceMethod, final String msg, final Throwable thrown)
    {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, msg, thrown);
    }

    /**
     * The name-based variants look up the logger on each call and pass no source class or method,
     * so the logging framework fills those in itself.
     */
    public static void log(final String loggerName, final Level level, final String msg)
    {
        Logger.getLogger(loggerName).log(level, msg);
    }

    public static void log(final String loggerName, final Level level, final String msg, final Throwable thrown)
    {
        Logger.getLogger(loggerName).log(level, msg, thrown);
    }

    public static void log(final String loggerName, final Level level, final String msg, final Object[] params)
    {
        Logger.getLogger(loggerName).log(level, msg, params);
    }
}
