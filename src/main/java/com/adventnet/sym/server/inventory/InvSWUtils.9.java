package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility operations for inventory software: group license carry-over, per-customer notification
 * XML, summary seeding, uninstall status and the software picker list for grouping.
 */
public class InvSWUtils {
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    //Checks whether the updatable values of group license is already there and if yes then update the changes
    public void checkAndUpdateLicenseDetailsForGroups(Long parentSWID, Long previousParentID) throws Exception {
        String sourceMethod = "checkAndUpdateLicenseDetailsForGroups";
        SyMLogger.debug(logger, "InvSWUtils", sourceMethod, "Going to update the group license details");
        try {
            // A license ID of 0 or less means the previous group had no license, and then nothing
            // is changed.
            long licenseID=InvDBUtil.getInstance().getLicenseID(previousParentID);//Gets the License ID 
            if(licenseID>0){
                InvDBUtil.getInstance().updateLicenseToSWRelTable(parentSWID, licenseID); //Relates the license to the new group software
                int installedCount=InvDBUtil.getInstance().getSWInstalledCount(parentSWID);
                int totalPurchasedCount=InvDBUtil.getInstance().getTotalCopiesPurchased(licenseID);
                // Remaining copies may go negative when more copies are installed than bought,
                // e.g. 10 bought and 12 installed gives -2.
                int remainingLicenseCount=totalPurchasedCount-installedCount;
                long licExpiryDate=InvDBUtil.getInstance().getExpiryDate(licenseID);
                boolean isLicExpired=InvDBUtil.getInstance().isLicenseExpired(licExpiryDate);
                SyMLogger.debug(logger, sourceClass, sourceMethod,"<<License Details>> Software ID:" + parentSWID+" Installed Count:"+installedCount+" Total Purchased Count:"+totalPurchasedCount+" Rem. Copies:"+remainingLicenseCount);
                InvDBUtil.getInstance().updateLicenseUsageTable(previousParentID, parentSWID, installedCount,remainingLicenseCount, isLicExpired);//Updates the license usage table
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Updated the license details for the group");
                // The summary rows are seeded only when none exist for the new group, since
                // updateLicensedSoftwareIDs adds rows without merging.
                if(!InvDBUtil.getInstance().isTechSWSummaryPresent(parentSWID)){
                    updateLicensedSoftwareIDs(parentSWID);                    
                }
                InvDBUtil.getInstance().updateSWType(parentSWID,true);//Updates the software type
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
            // The error is logged and then rethrown so the caller sees the failure.
            throw e;
        }
    }
    
    public static void populateSWNotificationXML(Long[] customerIDs){
        String sourceMethod = "populateSWNotificationXML";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "inside populate xml for software notification...");
        OutputStream outStream = null;
        try {
            // One XML file is written per customer; customers without a notification row are
            // skipped and keep any earlier file.
            for (Long customerID : customerIDs) {
                String fileName="",directory;
                SelectQuery query = new SelectQueryImpl(new Table("InvSWNotificationInfo"));
                Criteria criteria = new Criteria(Column.getColumn("InvSWNotificationInfo", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
                query.setCriteria(criteria);
                query.addSelectColumn(new Column("InvSWNotificationInfo", "CUSTOMER_ID"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "MAXIMUM_COUNT"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "TIME_LIMIT"));
                query.addSelectColumn(new Column("InvSWNotificationInfo", "IS_NOTIFICATION_ENABLE"));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get software notification for customer : "+RelationalAPI.getInstance().getSelectSQL(query));
                DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "software notification dobj : "+dobj);
                if (!dobj.isEmpty()) {
                    // folderName is the absolute path used for writing, and directory is the same
                    // location relative to the client-data root, which is what the master
                    // repository records.
                    String folderName = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + customerID +File.separator+ "inventory"+File.separator+ "settings";
                    directory = "client-data"+File.separator+customerID+File.separator+"inventory"+File.separator+"settings";
                    if(!ApiFactory.getFileAccessAPI().isFileExists(folderName)){
                        ApiFactory.getFileAccessAPI().createDirectory(folderName);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "created : "+folderName);
                    }
                    fileName = folderName +File.separator+ "sw-notification-info.xml";
                    if (!fileName.equalsIgnoreCase("")) {
                        // The old file is removed before writing so the new content replaces it in
                        // full.
                        ApiFactory.getFileAccessAPI().deleteFile(fileName);
                        outStream = ApiFactory.getFileAccessAPI().writeFile(fileName);
                        Do2XmlConverter.transform(dobj, outStream, "settings", true);
                        // each customer's file is closed before the next one is opened
                        outStream.close();
                        outStream = null;
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "writing to : "+fileName);                                               	
                    }
                    DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("SoftwareNotificationData", directory, "sw-notification-info.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
                    InvDBUtil.getInstance().generateMetaDataForAllDomains("SoftwareNotificationData", customerID, true);
                    DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetchingsoftware notification to create XML... ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    
    public static void updateLicensedSoftwareIDs(long softwareId){
        String sourceMethod = "updateLicensedSoftwareIDs";
        try{
            ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
            List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
            // Logins holding both roles are removed from invUsers, so summary rows below are
            // created only for Inventory_Read logins that lack All_Managed_Computer.
            List common = new ArrayList(adminList);
            common.retainAll(invUsers);
            adminList = (ArrayList) common;
            invUsers.removeAll(adminList);
            DataObject dataObject1= new WritableDataObject();
            DataObject dataObject=DataAccess.get("InvSWSummary", new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),softwareId, QueryConstants.EQUAL));
            // The overall summary row is added with a count of 0 only when none exists, so a
            // repeated call does not duplicate it.
            if(dataObject.isEmpty()){
                Row sumRow=new Row("InvSWSummary");
                sumRow.set("SOFTWARE_ID", softwareId);
                sumRow.set("SW_COUNT", 0);
                dataObject1.addRow(sumRow);
            }
            dataObject=DataAccess.get("InvTechSWSummary", new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareId, QueryConstants.EQUAL));
            // Per-technician rows are seeded only when no row exists for this software; if any
            // technician already has one, nobody is added.
            if(dataObject.isEmpty()){
                for(Long techid:invUsers){
                    Row techSWRow=new Row("InvTechSWSummary");
                    techSWRow.set("TECH_ID", techid);
                    techSWRow.set("SOFTWARE_ID", softwareId);
                    techSWRow.set("SW_COUNT", 0);
                    dataObject1.addRow(techSWRow);
                }
            }
            // Everything collected is written in one add; an empty data object is passed when both
            // summaries already exist. Errors are logged and not rethrown.
            DataAccess.add(dataObject1);
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Error while populating licensed software ids", ex);
        }

    }

    /**
     * The strings must parse as numbers; bad input throws NumberFormatException to the caller.
     */
    private Row getSWNotificationRow(String maxCount, String timeLimit, String enableNotification, Long customerId) {
        Row swNotificationRow = new Row("InvSWNotificationInfo");
        swNotificationRow.set("CUSTOMER_ID", customerId);
        swNotificationRow.set("MAXIMUM_COUNT",Integer.parseInt(maxCount));
        swNotificationRow.set("TIME_LIMIT",Long.parseLong(timeLimit));
        swNotificationRow.set("IS_NOTIFICATION_ENABLE",Integer.parseInt(enableNotification));
        return swNotificationRow;
    } 
    /** Populate the uninstall details to the <code> InvSWInstalled </code> table using agent info.
     * @param dobj the uninstall params data object
     * */
    public void populateUninstallSummary(DataObject dobj,Long customerID){
        String sourceMethod="populateUninstallSummary";
        try {
            logger.fine("Uninstallation status update.");
            Row computerName = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "COMPUTER_NAME", QueryConstants.EQUAL));
            Row domainName = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "DOMAIN_NETBIOS_NAME", QueryConstants.EQUAL));
            Row customerId = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "CUSTOMER_ID", QueryConstants.EQUAL));
            Row remarks = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "REMARKS", QueryConstants.EQUAL));
            Row softwareID = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "SOFTWARE_ID", QueryConstants.EQUAL));
            Row userSid = dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "USER_SID", QueryConstants.EQUAL));
            logger.fine("Uninstall failed for the software :  " +softwareID.get("PARAM_VALUE").toString() + " and for clients : " + computerName.get("PARAM_VALUE").toString());
            
            String userSidString = "";
            if(userSid != null){
                userSidString = userSid.get("PARAM_VALUE").toString().trim();
            }
            dobj.getRow("AgentParams", new Criteria(Column.getColumn("AgentParams", "PARAM_NAME"), "IS_UNINSTALLED", QueryConstants.EQUAL));
            // The agent's CUSTOMER_ID param locates the computer, while the customerID argument
            // filters the software below.
            Long resourceID = InvDataPopulator.getClientComputerResID(computerName.get("PARAM_VALUE").toString(), domainName.get("PARAM_VALUE").toString(),Long.parseLong(customerId.get("PARAM_VALUE").toString()));
            if(resourceID != null){
                String remarksMsg = remarks.get("PARAM_VALUE").toString();
                // The i18n markers are stripped so the remaining text can be used as a message key
                // for I18N.getMsg.
                remarksMsg = remarksMsg.replace("[i18n]", "");
                remarksMsg = remarksMsg.replace("[/i18n]", "");
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
                selectQuery.addJoin(new Join("InvComputer", "InvSWInstalled", new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
                selectQuery.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
                Criteria criteria = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"),softwareID.get("PARAM_VALUE").toString(),QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
                // A user SID of "-", "--" or empty is treated as no user, and the match then falls
                // back to any installation on the computer.
                if(userSidString!=null && !userSidString.equalsIgnoreCase("-") && !userSidString.equalsIgnoreCase("--") && !userSidString.equalsIgnoreCase("")){
                    selectQuery.addJoin(new Join("InvSWInstalled", "InvSWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"SW_INSTALLED_ID"},Join.INNER_JOIN));
                    selectQuery.addJoin(new Join("InvSWInstalledToUserRel", "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"},Join.INNER_JOIN));
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSystemUsers", "SID"),userSidString,QueryConstants.EQUAL));
                }
                selectQuery.setCriteria(criteria);
                selectQuery.addSelectColumn(new Column(null, "*"));
                DataObject dataObject = DataAccess.get(selectQuery);  
                // Only the first matching installation row is updated, even when several match.
                Row swInstalledRow = dataObject.getRow("InvSWInstalled");

                if(swInstalledRow != null){
                    swInstalledRow.set("UNINSTALL_STATUS", I18N.getMsg("dc.db.som.status.uninstallation_failed"));
                    swInstalledRow.set("UNINSTALL_REMARKS", I18N.getMsg(remarksMsg));
                    dataObject.updateRow(swInstalledRow);
                    DataAccess.update(dataObject);
                }
            }
            // This is logged even when no computer or installation row was found.
            Logger.getLogger("InvUninstallLogger").info("Uninstall failed for the software :  "
                    + InvDBUtil.getInstance().getSoftwareName(Long.parseLong(softwareID.get("PARAM_VALUE").toString())) + " and for clients : " + computerName.get("PARAM_VALUE").toString());
            } catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception :",ex);
        }        
    }

    public List getAvailableSW(String osType,String filterChar,int rangeIndex, long[] excludeSW){
        logger.log(Level.INFO, "Going to fetch available software for grouping...");
        List availableSWList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            // A null equality on the left-joined InvGroupedSW keeps only managed software that is
            // not yet in any group; family 3 is always left out.
            Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"),null,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3 ,QueryConstants.NOT_EQUAL));
            Criteria osCrit = null;
            if(osType != null){
                selectQuery.addJoin( new Join("InvSW", "InvSWToOSRel",new String[] {"SOFTWARE_ID" }, new String[] {"SOFTWARE_ID" }, Join.INNER_JOIN));
                osCrit = new Criteria(Column.getColumn("InvSWToOSRel", "OS_PLATFORM"),osType,QueryConstants.EQUAL);
                criteria = criteria!=null ?  criteria.and(osCrit): osCrit;
            }
            // Only the empty filter is paged, 30 rows from rangeIndex with distinct rows; a
            // rangeIndex of -1 turns paging off. Filters of one or two characters match by prefix,
            // and longer ones by contains.
            if("".equals(filterChar)){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.STARTS_WITH, false);
                criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
                if(rangeIndex != -1){
                    selectQuery.setRange(new Range(rangeIndex, 30));
                    selectQuery.setDistinct(true);
                }
            }else if(filterChar != null && filterChar.length() < 3){
                Criteria startsWithCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.STARTS_WITH, false);
                criteria = criteria!=null ? criteria.and(startsWithCrit) : startsWithCrit;
            } else {
                Criteria containsCrit = new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.CONTAINS, false);
                criteria =  criteria!=null ? criteria.and(containsCrit) : containsCrit;
            }
            // excludeSW must have at least one element; a first element of 0 means nothing is
            // excluded, so callers pass an array starting with 0 rather than an empty one.
            if(excludeSW[0] != 0) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),excludeSW, QueryConstants.NOT_IN));
            }
            selectQuery.addJoin(new Join("InvSW", "InvManagedSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            // InvGroupedSW is left-joined so ungrouped software still yields a row, which the null
            // criteria above relies on.
            selectQuery.addJoin(new Join("InvManagedSW", "InvGroupedSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
            selectQuery.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"));
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW","SOFTWARE_NAME"),true);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.setCriteria(criteria);
            logger.log(Level.FINE,"query to get available software list : " +RelationalAPI.getInstance().getSelectSQL(selectQuery));
            logger.log(Level.INFO,"Delete this log - Query is going to be executed...");
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO,"Delete this log - DO Obtained after executing query...");
            // When the narrow prefix search finds nothing for a short filter, the query is retried
            // with a contains match on DISPLAY_NAME; the range, joins and sort set above are kept,
            // only the criteria are replaced.
            if(dobj.isEmpty() && filterChar.length() < 3) {
                criteria = new Criteria(Column.getColumn("InvGroupedSW", "SOFTWARE_ID"),null,QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 3 ,QueryConstants.NOT_EQUAL));
                criteria = osCrit != null ? criteria.and(osCrit) : criteria;
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DISPLAY_NAME"),filterChar, QueryConstants.CONTAINS, false));
                if(excludeSW[0] != 0)
                    criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),excludeSW, QueryConstants.NOT_IN));
                selectQuery.setCriteria(criteria);
                dobj = SyMUtil.getPersistence().get(selectQuery);
            }
            if(!dobj.isEmpty() && dobj.containsTable("InvSW")) {
                Iterator rowIterator = dobj.getRows("InvSW");
                while(rowIterator.hasNext()) {
                    Row row = (Row)rowIterator.next();	
                    Hashtable swDetailHash = new Hashtable();
                    String attr = "";
                    swDetailHash.put("SOFTWARE_ID",row.get("SOFTWARE_ID"));
                    swDetailHash.put("SOFTWARE_NAME",row.get("SOFTWARE_NAME")+" ("+row.get("SOFTWARE_VERSION")+")");
                    // The cast assumes IS_USAGE_PROHIBITED is never null; a null value throws and
                    // ends the loop through the catch below, returning the rows gathered so far.
                    int  usage = (Integer)row.get("IS_USAGE_PROHIBITED");
                    Criteria licCrit = new Criteria(Column.getColumn("InvSWLicenseUsage", "SOFTWARE_ID"),row.get("SOFTWARE_ID"),QueryConstants.EQUAL);
                    // ATTRIBUTES is "license" when a license usage row exists, "prohibited" when
                    // usage is 2 without one, "both" when both hold, and empty otherwise.
                    if(dobj.getRow("InvSWLicenseUsage",licCrit) != null) {
                        attr="license";
                        if(usage == 2) {
                            attr = "both";
                        }
                    } else if(usage == 2) {
                        attr="prohibited";
                    }
                    swDetailHash.put("ATTRIBUTES",attr);
                    availableSWList.add(swDetailHash);
                }
            }
            logger.log(Level.INFO,"Delete this log - returning software list...");

        } catch (DataAccessException ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception while getting available softwares for manage sw groups",ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception while getting available softwares for manage sw groups",ex);
        }
        return availableSWList;
    }
}
