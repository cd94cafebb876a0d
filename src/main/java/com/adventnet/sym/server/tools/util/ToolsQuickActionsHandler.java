/*
 * Collects the resource IDs that belong to the custom group named "All Features Group" and then
 * the user IDs mapped to those computers. One lazily created instance is shared by all callers.
 * getPatchAllFeatCGComp stores its result in the field patchCompList, and getPatchAllFeatCGUsers
 * reads that field, so the computer lookup must run before the user lookup for the users to match.
 * Both methods log failures instead of throwing, and return an empty list when no rows match.
 */
package com.adventnet.sym.server.tools.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupingHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsQuickActionsHandler {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ToolsQuickActionsHandler toolsQuickActHandler = null;
    static String className = ToolsQuickActionsHandler.class.getName();
    Logger log = Logger.getLogger(className);
    /**
     * Holds the member IDs from the latest getPatchAllFeatCGComp call and is empty until that call
     * runs.
     */
    List patchCompList = new ArrayList();
    
    public static ToolsQuickActionsHandler getInstance() {
    if (toolsQuickActHandler == null) {
        toolsQuickActHandler = new ToolsQuickActionsHandler();
       }
        return toolsQuickActHandler;
    }
        
    public List getPatchAllFeatCGComp()
    {
        List patchComputersList = new ArrayList();
        try
        {
            Long cgId = CustomGroupingHandler.getCustomGroupID("All Features Group");
            // Each CustomGroupMemberRel row whose GROUP_RESOURCE_ID equals the group's ID
            // contributes its MEMBER_RESOURCE_ID, in the order the rows come back.
            Criteria crit = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"),cgId,QueryConstants.EQUAL);
            DataObject cgCompDO = SyMUtil.getPersistence().get("CustomGroupMemberRel", crit);
        
            if(!cgCompDO.isEmpty()){
            Iterator it = cgCompDO.getRows("CustomGroupMemberRel");
            while(it.hasNext())
            {
                Row meetingRow = (Row) it.next();
                Long resID = (Long)meetingRow.get("MEMBER_RESOURCE_ID");
                patchComputersList.add(resID);  
            }
        }
    } catch(Exception ex)
    {
      log.log(Level.WARNING,"Exception occured in getPacthAllFeatCGComp....",ex);
    }
        // This is set even after an exception, so a failed lookup leaves patchCompList holding
        // only the IDs gathered before the failure.
        patchCompList = patchComputersList;
    return patchComputersList;
}
    
    public List getPatchAllFeatCGUsers()
    {
        List patchUsersList = new ArrayList();
        try
        {
            // Matches mapping rows whose COMPUTER_RESOURCE_ID is any ID saved by
            // getPatchAllFeatCGComp. Nothing is de-duplicated, so a user mapped to two of those
            // computers appears twice.
            Criteria crit = new Criteria(Column.getColumn("UserComputerMappingRel", "COMPUTER_RESOURCE_ID"),patchCompList.toArray(),QueryConstants.IN);
            DataObject cgCompDO = SyMUtil.getPersistence().get("UserComputerMappingRel", crit);
        
            if(!cgCompDO.isEmpty()){
            Iterator it = cgCompDO.getRows("UserComputerMappingRel");
            while(it.hasNext())
            {
                Row meetingRow = (Row) it.next();
                Long userID = (Long)meetingRow.get("USER_RESOURCE_ID");
                patchUsersList.add(userID);  
            }
        }
    } catch(Exception ex)
    {
      log.log(Level.WARNING,"Exception occured in getPacthAllFeatCGUsers....",ex);
    }    
    return patchUsersList;
   }

}
