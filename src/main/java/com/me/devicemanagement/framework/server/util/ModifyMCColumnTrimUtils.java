package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whether the long texts in the columns of list views are cut to their trim length. The
 * global setting (ViewGlobalSettings) applies to every view; the status a view was last
 * shown with is kept per user (UserParams "trim_" + view name).
 */
public class ModifyMCColumnTrimUtils
{
    /**
     * Lazily built single instance; getInstance is synchronized so concurrent first calls share
     * one object.
     */
    private static final Logger LOGGER = Logger.getLogger(ModifyMCColumnTrimUtils.class.getName());
    private static final String PARAM_PREFIX = "trim_";
    private static ModifyMCColumnTrimUtils utils = null;

    protected ModifyMCColumnTrimUtils()
    {
    }

    public static synchronized ModifyMCColumnTrimUtils getInstance()
    {
        if (utils == null) {
            utils = new ModifyMCColumnTrimUtils();
        }
        return utils;
    }

    private static boolean getGlobalStatus()
    {
        final Boolean status = ReportCriteriaUtil.getTrimStatus();
        // A global setting that was never set (null) counts as trimmed; only an explicit false
        // turns trimming off.
        return status == null || status;
    }

    /**
     * True when the view's columns are shown trimmed to the current user.
     */
    public boolean getViewColumnTrimStatus(final String viewName)
    {
        final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        try {
            // With no logged-in user there is no per-user row to read, so the global setting
            // decides, as it also does for a view with no row kept.
            final String status = userID == null ? null : SyMUtil.getUserParameter(userID, PARAM_PREFIX + viewName);
            // Boolean.parseBoolean gives true only for "true" in any case, so any other stored
            // text shows the view untrimmed.
            return status == null ? getGlobalStatus() : Boolean.parseBoolean(status);
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the trim status of " + viewName, ex);
            // A failed read falls back to the global setting instead of failing the view.
            return getGlobalStatus();
        }
    }

    /**
     * Makes the view follow the global setting for the current user.
     */
    public void globalViewTrim(final String viewName)
    {
        final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        if (userID != null && viewName != null) {
            try {
                // Stores the global value as it stands now. Since a stored user value wins over
                // the global one when read, a later change of the global setting reaches this view
                // for this user only after another call.
                SyMUtil.updateUserParameter(userID, PARAM_PREFIX + viewName, String.valueOf(getGlobalStatus()));
            }
            catch (final Exception ex) {
                LOGGER.log(Level.WARNING, "Cannot keep the trim status of " + viewName, ex);
            }
        }
    }

    /**
     * Name of the view of a report (ViewParams.VIEW_NAME of the report's view ID).
     */
    public String getViewName(final int reportViewID)
    {
        try {
            return (String) DBUtil.getValueFromDB("ViewParams", "VIEW_ID", reportViewID, "VIEW_NAME");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the view of report " + reportViewID, ex);
            return null;
        }
    }

    public void removeAllViewTrimLength()
    {
        // Changes only the global setting; views for which a user already has a value kept go on
        // using that value.
        ReportCriteriaUtil.updateViewGlobalSettings(false);
    }

    public void restoreAllViewTrimLength()
    {
        ReportCriteriaUtil.updateViewGlobalSettings(true);
    }
}
