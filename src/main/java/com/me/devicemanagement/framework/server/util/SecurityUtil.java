package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's security settings, kept by name in SecurityParams (PARAM_NAME, PARAM_VALUE).
 * Values are not written to the log.
 */
public class SecurityUtil
{
    /**
     * Messages carry only the parameter name and the exception, never the value.
     */
    private static final Logger LOGGER = Logger.getLogger("AgentServerAuthLogger");

    private static Criteria byName(final String paramName)
    {
        return new Criteria(Column.getColumn("SecurityParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL);
    }

    public static String getSecurityParameter(final String paramName)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("SecurityParams", byName(paramName));
            // Reads the first row only if several rows share the name; null when none exists or
            // the read fails.
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("SecurityParams").get("PARAM_VALUE");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read security parameter " + paramName, ex);
            return null;
        }
    }

    public static void updateSecurityParameter(final String paramName, final String paramValue)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("SecurityParams", byName(paramName));
            // No row yet: insert one; otherwise overwrite the value of the first row found.
            if (dobj.isEmpty()) {
                final Row row = new Row("SecurityParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj.addRow(row);
                SyMUtil.getPersistence().add(dobj);
            }
            else {
                final Row row = dobj.getFirstRow("SecurityParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        }
        catch (final Exception ex) {
            // Failures are logged and dropped; the caller cannot tell that the value was not
            // stored.
            LOGGER.log(Level.WARNING, "Cannot update security parameter " + paramName, ex);
        }
    }

    public static void deleteSecurityParameter(final String paramName)
    {
        try {
            // Removes every SecurityParams row with this name.
            SyMUtil.getPersistence().delete(byName(paramName));
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot delete security parameter " + paramName, ex);
        }
    }
}
