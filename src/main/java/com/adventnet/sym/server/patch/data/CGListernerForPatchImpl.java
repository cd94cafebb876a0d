/*
 * Reacts to custom group events for patch management. On deletion it removes the group's rows from
 * four decline tables, matched by GROUP_RESOURCE_ID, and then calls PatchUtil's summary cleanup;
 * on modification it queues a summary request with an empty list. removeComputersFromTG is a
 * separate entry point that drops test group memberships by computer id.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch side of custom group changes: a deleted group's declined patches, applications and
 * families go; computers removed from the scope leave the test groups; summaries are redone.
 */
public class CGListernerForPatchImpl implements CustomGroupListener
{
    private static Logger logger = Logger.getLogger("PatchMgmtLogger");
    /**
     * Every table listed here is filtered by a GROUP_RESOURCE_ID column in customGroupDeleted, so
     * any table added must have that column.
     */
    private static final String[] DECLINE_TABLES = {"DeclinedPatches", "DeclinedPatchGroups", "DCDeclinedApplications", "DCDeclinedFamily"};

    @Override
    public void customGroupAdded(CustomGroupEvent cgEvent)
    {
    }

    @Override
    public void customGroupDeleted(CustomGroupEvent cgEvent)
    {
        try {
            for (String table : DECLINE_TABLES) {
                // An exception from any table ends the loop, so the later tables and the summary
                // step are skipped; the exception is only logged.
                DataAccess.delete(new Criteria(Column.getColumn(table, "GROUP_RESOURCE_ID"), cgEvent.customGroupID, QueryConstants.EQUAL));
            }
            PatchUtil.getInstance().deleteSummaryReqTechs(null, null);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot clear the declined patches of group " + cgEvent.customGroupID, ex);
        }
    }

    @Override
    public void customGroupModified(CustomGroupEvent cgEvent)
    {
        PatchUtil.getInstance().addToSummaryReqBO(new ArrayList());
    }

    /** Takes the computers out of the patch test groups they belonged to. */
    public void removeComputersFromTG(Long[] resourceIds, List cgDetailsList)
    {
        try {
            // Rows are matched by computer id alone, so the computers leave every test group
            // whatever cgDetailsList holds; that list only appears in the log message.
            DataAccess.delete(new Criteria(Column.getColumn("TestGroupMembers", "RESOURCE_ID"), resourceIds, QueryConstants.IN));
            logger.log(Level.INFO, "Computers {0} left the test groups {1}", new Object[]{Arrays.toString(resourceIds), cgDetailsList});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot remove computers from test groups", ex);
        }
    }
}
