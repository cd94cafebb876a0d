/*
 * Reacts to computer lifecycle events for patch management. When a computer's agent moves between
 * branch offices, both the old and the new office are checked. Each office for which
 * getClonableTechIDForBOID returns null is queued for summary regeneration. When computers are
 * deleted or stop being managed, their NominatedAgents rows are removed and the customer's
 * nomination XML is regenerated. Errors are caught inside the helpers, so a failing event does not
 * stop the loop over the rest of the array.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class PatchSoMListenerImpl extends AbstractSoMListenerImpl{
    private static final Logger PATCH_MGMT_LOGGER = Logger.getLogger("PatchManagementLogger");
    private static final String SOURCE_CLASS = "PatchSoMListenerImpl";
    public void computerAgentMoved(final SoMEvent[] somEventArr) {
        for (SoMEvent somEvn : somEventArr) {
            final Properties prop = somEvn.resourceProperties;
            final Long resourceID = somEvn.resourceID;
            // Either ID may be absent, giving null, and that office is then skipped in
            // calculateBOSummary.
            final Long oldBOID = (Long)prop.get("OLD_BRANCH_OFFICE_ID");
            final Long newBOID = (Long)prop.get("BRANCH_OFFICE_ID");
            PATCH_MGMT_LOGGER.info("old bo: "+oldBOID+", new BO: " +newBOID);
            calculateBOSummary(resourceID, oldBOID, newBOID);
        }
    }
     
    public void computersNotManaged(final SoMEvent[] somEventArr){
    	for (SoMEvent somEvn : somEventArr) {
                 final Long resourceID = somEvn.resourceID;
                 final Long customerID = somEvn.customerID;
                 // Events lacking a resource or customer ID are skipped, since the delete needs
                 // the resource and the XML regeneration needs the customer.
                 if(resourceID != null && customerID != null) {
                     removeRedhatNomination(resourceID,customerID);
                 }
            }
       }
    
    public void computersDeleted(final SoMEvent[] somEventArr){
    	for (SoMEvent somEvn : somEventArr) {
                 final Long resourceID = somEvn.resourceID;
                 final Long customerID = somEvn.customerID;
                 // Handled exactly as in computersNotManaged.
                 if(resourceID != null && customerID != null) {
                     removeRedhatNomination(resourceID,customerID);
                 }
            }
       }

    
    private void removeRedhatNomination(Long resourceID, Long customerID){
        String sourceMethod = "removeRedhatNomination";
        try{
            // Matches on the resource only; the customer ID serves solely to choose which
            // nomination XML to regenerate.
            Criteria resCriteria = new Criteria(Column.getColumn("NominatedAgents", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            int count = DBUtil.getRecordCount("NominatedAgents","RESOURCE_ID",resCriteria);
            // The delete and the XML regeneration run only when at least one nomination row exists
            // for the computer.
            if(count > 0) {
                DeleteQuery deleteQuery = new DeleteQueryImpl("NominatedAgents");
                deleteQuery.setCriteria(resCriteria);
                SyMUtil.getPersistence().delete(deleteQuery);
                DCMetaDataUtil.getInstance().generateRedhatNominationXML(customerID);
            }
        }catch(Exception ex){
            SyMLogger.error(PATCH_MGMT_LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+ sourceMethod , ex);
        }
    }
    
    private void calculateBOSummary(Long resourceID,Long oldBOID,Long newBOID){
        String sourceMethod = "calculateBOSummary";
        BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
        HashSet<Long> patchIDSet = new HashSet<>();
        Long[] patchIds = null;
        try {
            // Patch IDs from the current and deleted affected-patch tables go into one set, so a
            // patch found in both appears once.
            DataObject patchDO = SyMUtil.getPersistence().get("AffectedPatchStatus",new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (patchDO !=null && !patchDO.isEmpty()) {
                Iterator iter = patchDO.getRows("AffectedPatchStatus");
                while(iter.hasNext()){
                    Row patchRow = (Row)iter.next() ;
                    patchIDSet.add((Long) patchRow.get("PATCH_ID"));
                }
            }
            patchDO = SyMUtil.getPersistence().get("DeletedAffPatchStatus",new Criteria(Column.getColumn("DeletedAffPatchStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            if (patchDO !=null && !patchDO.isEmpty()) {
                Iterator iter = patchDO.getRows("DeletedAffPatchStatus");
               while(iter.hasNext()){
                    Row patchRow = (Row)iter.next() ;
                    patchIDSet.add((Long) patchRow.get("PATCH_ID"));
                }
            }
            patchIds = patchIDSet.toArray(new Long[patchIDSet.size()]);
            Long techID = null;
            // Each non-null office is checked in turn, old before new, reusing techID. A null tech
            // ID queues that office alone through addToSummaryReqBO.
            if(oldBOID != null){
                techID = boSummaryUtil.getClonableTechIDForBOID(oldBOID);
                PATCH_MGMT_LOGGER.info("old BO techID: "+techID);
                if(techID==null){
                    ArrayList boList = new ArrayList();
                    boList.add(oldBOID);
                    PatchUtil.getInstance().addToSummaryReqBO(boList);
                }
            }
            if(newBOID != null){
                techID = boSummaryUtil.getClonableTechIDForBOID(newBOID);
                PATCH_MGMT_LOGGER.info("new BO techID: "+techID);
                if(techID==null){
                    ArrayList boList = new ArrayList();
                    boList.add(newBOID);
                    PatchUtil.getInstance().addToSummaryReqBO(boList);
                }
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed; if the old-office step throws, the new office is
            // not queued for this event.
            SyMLogger.error(PATCH_MGMT_LOGGER, SOURCE_CLASS, sourceMethod, "Exception in "+ sourceMethod , ex);
        }
    }
    
    
}
