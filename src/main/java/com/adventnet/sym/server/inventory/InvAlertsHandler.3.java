package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvAlertsHandler implements SdpRequestConstants {

    private static Logger logger = Logger.getLogger("InventoryLog");

    // Ids of the enabled alert types
    public ArrayList<Long> alertsEnabledList;
    private static String sourceClass = "InvAlertsHandler";

    // Globally excluded computers
    public static ArrayList globallyExcludedList = new ArrayList();

    // Relates the alert to its task and, if a resource is given, to that resource.
    private void relateCurrAlertsToResource( Long resid, Long taskID, Long eventLogID, int alertType) throws DataAccessException, Exception{
        String sourceMethod = "relateCurrAlertsToResource";
        
        try {
            //Add Row to AlertsToTaskRel
            Row alertRelRow1 = new Row("AlertsToTaskRel");
            // ALERT_TYPE is stored boxed because the row takes objects.
            alertRelRow1.set("EVENT_LOG_ID",eventLogID);
            alertRelRow1.set("TASK_ID",taskID);
            alertRelRow1.set("ALERT_TYPE",new Integer(alertType));   //NO I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Alert relation row : " + alertRelRow1);
            
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            dobj.addRow(alertRelRow1);

            //If a resource is passed, relate the alert to that resource
            //else do nothing
            if( resid != null ){
                Row alertRelRow2 = new Row("AlertsToResourceRel");
                alertRelRow2.set("EVENT_LOG_ID",eventLogID);
                alertRelRow2.set("RESOURCE_ID",resid);
                dobj.addRow(alertRelRow2);
            }
            
            //Update to data base
            synchronized (dobj){
                SyMUtil.getPersistence().add(dobj);
            }
        }catch( DataAccessException ex1 ){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException while relating current alerts with resource.\n", ex1);
        }catch( Exception ex2 ){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while relating current alerts with resource.\n", ex2);
        }// End try 
    }//End relateCurrAlertsToResource()


    //Function used in case of Software Installation/Updation or Removal
    public void generateSWAlert( Long taskID, Row auditIDRow, Long customerID, Long technicianID, String loggedOnUser ) throws SyMException{

        String sourceMethod = "generateSWAlert";
        try{
            // The enabled list is loaded on first use and kept on this instance; later calls
            // ignore a different technician or customer.
            if (alertsEnabledList == null) {alertsEnabledList = getAlertsEnabledList(technicianID, customerID);}
            
            //Fetch Globally Excluded Computers List from Cache
            ArrayList globallyExcludedList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("globallyExcludedList", 2);
            if( globallyExcludedList==null){
                globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
            }
            //Put Globally Excluded Computers List to Cache
            ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList", globallyExcludedList, 2);
                	
            Long auditID = (Long)auditIDRow.get("AUDIT_ID");
            Long detectedTime = (Long)auditIDRow.get("AUDIT_START_TIME");

            //Generate Newly Detected SW Alerts
            generateInstallUninstallSWAlert( taskID, auditID, getSWAlertQuery(auditID, 4, customerID, technicianID),
                4, technicianID, loggedOnUser);

            //Generate Software Installed Alerts for Installed SW's
            generateInstallUninstallSWAlert( taskID, auditID, getSWAlertQuery(auditID, 1, customerID, technicianID),
                1, technicianID, loggedOnUser);

            //Generate Software Uninstalled Alerts for Uninstalled SW's
            generateInstallUninstallSWAlert( taskID, auditID, getSWAlertQuery(auditID, 3, customerID, technicianID),
                3, technicianID, loggedOnUser);
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod, "Exception occured : ", ex);
            // Any failure, including one in a single pass, aborts the remaining passes and is
            // rethrown wrapped with code 1001.
            throw new SyMException(1001,ex);
        }
    }

    public void generateInstallUninstallSWAlert( Long taskID, Long auditID, SelectQuery query, int operType, 
                Long technicianID, String loggedOnUser ) throws Exception{
        String sourceMethod = "generateInstallUninstallSWAlert";
        try
        {

            // One Properties object is reused for every row, so each key is overwritten per row; a
            // key set only in one branch keeps its value from an earlier row until set again.
            Properties invDetails = new Properties();

            int softwareType;
            String alertString = null;

            // An operType other than 1, 3 or 4 leaves alertString null and matches neither alert
            // branch, so rows are read but no alert is raised.
            if( operType == 1){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Function called for SW Installation alert generation.");
                alertString = "dc.inv.sw.INSTALLED_IN";
            }else if( operType == 3){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Function called for SW Removed alert generation.");
                alertString = "dc.inv.sw.UNINSTALLED_FROM";
            }                
            else if( operType == 4){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Function called for SW Newly Detected generation.");
                alertString = "dc.inv.sw.NEWLY_DETECTED_IN";
            }
                                    
            List arrList = getSWAlertData(query);
            
            if (arrList!=null && arrList.size()>0){

                int size = arrList.size();
                for( int i=0; i< size; i++)
                {
                    // Each row is the Object[9] built by getSWAlertData, whose slots do not follow
                    // the select order: 3 is IS_USAGE_PROHIBITED, 5 is SOFTWARE_VERSION, 8 is
                    // SOFTWARE_ID. Changing the select columns or that mapping silently shifts
                    // these casts.
                    Object[] temp = (Object[]) arrList.get(i);
                    //Resource ID
                    Long resid = (Long)temp[0];
                    invDetails.put("$resource_id$", resid);
                    //Computer Name & Domain Name
                    String computer = (String)temp[1];
                    String swName = (String)temp[2];
                    String swVersion = (String)temp[5];
                    Integer isProhibited = (Integer)temp[3];
                    String domainName = (String)temp[4];
                    Long softwareID = (Long)temp[8];

                    //Technician ID, Customer ID, Software ID and Software Type
                    invDetails.put("$tech_id$", technicianID);
                    invDetails.put("$customer_id$", (Long)temp[6]);
                    softwareType =  (int)((Integer)temp[7]).intValue();
                    invDetails.put("$software_id$", (Long)temp[8]);
                    invDetails.put("$software_type$", getSoftwareAlertTypeName(softwareType));

                    int prohibiteColvalue = isProhibited.intValue();
                                
                    // Remarks arguments are joined with "@@@", e.g. name "A", version "1.0",
                    // computer "PC1" gives "A@@@1.0@@@PC1", which transformRemarks splits against
                    // the alert string.
                    Object remarksArgs = swName + "@@@" + swVersion + "@@@" + computer;
                    invDetails.put("$computer_name$", computer);
                    invDetails.put("$software_name$", swName);
                    invDetails.put("$software_version$", swVersion);  
                    invDetails.put("$domain_name$", domainName); 
                                            
                    // A null user is replaced by "--" once and then stays for the rest of the
                    // loop, since the parameter itself is reassigned.
                    loggedOnUser = (loggedOnUser == null) ? "--" : loggedOnUser;
                    SyMLogger.debug(logger, sourceClass, sourceMethod, I18NUtil.transformRemarks(alertString, remarksArgs.toString()));
                    
                    // Installed or newly detected software
                    if ((operType == 1) || (operType == 4))
                    {
                        // The branch order sets priority: a prohibited value of 2 wins over a
                        // commercial type of 1, which wins over a prohibited value of 1;
                        // everything else is a plain install alert.
                        if ( prohibiteColvalue == 2){
                            AlertsUtil.getInstance().addAlert( AlertConstants.PROHIBITED_SW_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }
                        else if( softwareType == 1 )
                        {
                            //Alerts for Commercial Software Installed;
                            AlertsUtil.getInstance().addAlert(AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED,alertString,remarksArgs, resid, taskID);
                        }
                        else if ( prohibiteColvalue == 1 ){
                            AlertsUtil.getInstance().addAlert(AlertConstants.ALLOWED_SOFTWARE_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }
                        else
                        {
                            AlertsUtil.getInstance().addAlert( AlertConstants.SOFTWARE_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }

                        // Set the users who have this software installed
                        String installedUsers = getInstalledUsers(resid,(Long)invDetails.get("$software_id$"));
                        invDetails.put("$users_logged_on$", installedUsers);

                        // If the cache has no exclusion list, an empty list is used, so no
                        // computer is treated as globally excluded.
                        ArrayList globallyExcludedList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("globallyExcludedList", 2);
                        if( globallyExcludedList==null){
                            globallyExcludedList = new ArrayList();
                        }
						
                        // When the general software-installed alert is enabled it covers the
                        // prohibited and commercial cases too; otherwise each of those is sent
                        // only if its own alert type is enabled.
                        if (isAlertEnabled(AlertConstants.SOFTWARE_INSTALLED))
                        {

                            if (prohibiteColvalue == 2){
                                
                                // Computer names are compared in lower case, so the cached
                                // exclusion list must hold lower-case names for this check to
                                // match.
                                if (!globallyExcludedList.contains(computer.toLowerCase()) && 
                                !InvDBUtil.getInstance().getComputersExcludedForSW(softwareID, computer.toLowerCase())){
                                    AlertsUtil.getInstance().addAlert( AlertConstants.PROHIBITED_SW_INSTALLED, alertString, remarksArgs, resid, taskID);
                                    sendInventoryAlert(invDetails, AlertConstants.PROHIBITED_SW_INSTALLED);
                                }
                            }
                            else if( softwareType == 1  )
                            {
                                sendInventoryAlert(invDetails, AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED);
                            }
                            else
                            {
                                sendInventoryAlert(invDetails, AlertConstants.SOFTWARE_INSTALLED);
                            }

                        }
                        else
                        {
                            if (prohibiteColvalue == 2){
                                if (isAlertEnabled(AlertConstants.PROHIBITED_SW_INSTALLED))
                                {
                                    if (!globallyExcludedList.contains(computer.toLowerCase()) && 
                                    !InvDBUtil.getInstance().getComputersExcludedForSW(softwareID, computer.toLowerCase())){
                                       AlertsUtil.getInstance().addAlert( AlertConstants.PROHIBITED_SW_INSTALLED, alertString, remarksArgs, resid, taskID);
                                       sendInventoryAlert(invDetails, AlertConstants.PROHIBITED_SW_INSTALLED);
                                    }
                                }
                            }
                            else if( softwareType == 1 && isAlertEnabled( AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED) )
                            {
                                sendInventoryAlert(invDetails, AlertConstants.COMMERCIAL_SOFTWARE_INSTALLED);
                            }
                        }
                    }
                    else if ( operType == 3 )
                    {
                        // The users found here are discarded; the mail shows the logged-on user
                        // passed in instead.
                        getUninstalledUsers(resid);
                        invDetails.put("$users_logged_on$", loggedOnUser);

                        if ( prohibiteColvalue == 2 )
                        {
                            AlertsUtil.getInstance().addAlert( AlertConstants.PROHIBITED_SW_UN_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }
                        else if ( softwareType == 1 )
                        {
                            AlertsUtil.getInstance().addAlert(AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }
                        else if ( prohibiteColvalue == 1 )
                        {
                            AlertsUtil.getInstance().addAlert(AlertConstants.ALLOWED_SOFTWARE_UN_INSTALLED, alertString, remarksArgs, resid, taskID);
                        }
                        else
                        {
                            AlertsUtil.getInstance().addAlert(AlertConstants.SOFTWARE_UNINSTALLED, alertString, remarksArgs, resid, taskID);
                        }

                        // Uninstall mail follows the same rule as install: the general uninstalled
                        // alert covers commercial software, else the commercial alert type must be
                        // enabled on its own.
                        if (isAlertEnabled(AlertConstants.SOFTWARE_UNINSTALLED))
                        {
                            if ( softwareType == 1  )
                            {
                                sendInventoryAlert(invDetails, AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED);
                            }
                            else
                            {
                                sendInventoryAlert(invDetails, AlertConstants.SOFTWARE_UNINSTALLED);
                            }
                        }
                        else
                        {
                            if ( softwareType == 1  && isAlertEnabled(AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED))
                            {
                                sendInventoryAlert(invDetails, AlertConstants.COMMERCIAL_SOFTWARE_UN_INSTALLED);
                            }
                        }
                    }
                }//End of for loop
            }
            else
            {
                SyMLogger.info(logger,sourceClass, sourceMethod,"received list is empty so not going to generate alert");
            }
        }
        catch (Exception ex2)
        {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Caught exception while generating install/uninstall sw alerts : ",ex2);
            throw ex2;
        }
    }
    
    public String getUninstalledUsers(Long resID) throws DataAccessException{
        
        // Returns "-" when there is no AgentContact row for the resource or its LOGGED_ON_USERS is
        // null.
        String loggedOnUsers = "-";
        Column resIdCol = Column.getColumn("AgentContact", "RESOURCE_ID");
        Column loggedOnUsersCol = Column.getColumn("AgentContact", "LOGGED_ON_USERS");
        Criteria c = new Criteria(resIdCol, resID, 0);
        SelectQueryImpl sq = new SelectQueryImpl(new Table("AgentContact"));
        sq.addSelectColumn(loggedOnUsersCol);
        sq.addSelectColumn(resIdCol);
        sq.setCriteria(c);
        DataObject dObj = DataAccess.get(sq);
        if (dObj != null && !dObj.isEmpty()) {
            // Only the first matching row is read if several exist.
            Row row = dObj.getFirstRow("AgentContact");
            if (row != null && row.get("LOGGED_ON_USERS") != null) {
                loggedOnUsers = row.get("LOGGED_ON_USERS").toString();
            }
        }
        return loggedOnUsers;
    }

    //Method to return SelectQuery for SW Install/Uninstall/Newly Detected Alerts
    private SelectQuery getSWAlertQuery( Long auditID, int operType, Long customerID, Long technicianID) throws Exception {
        try{
            Column col1 = Column.getColumn( "InvAuditHistory", "AUDIT_ID");
            Criteria crit1 = new Criteria( col1, auditID, 0);
            col1 = Column.getColumn("InvAuditHistory", "OPERATION_TYPE");
            Criteria crit2 = new Criteria( col1, new Integer(operType), 0);
            // All three conditions must match: this audit, this operation type, and resources of
            // this customer.
            Criteria criteria = crit1.and( crit2 ).and( new Criteria( Column.getColumn("Resource","CUSTOMER_ID"),(Long)customerID,0));
        
            String id1 = "INV_AUDIT_HISTORY_ID";
            String id2 = "SOFTWARE_ID";
            SelectQuery query = new SelectQueryImpl( Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory","InvSWAuditHistory", new String[] { id1 }, new String[] {id1}, 2));
            query.addJoin(new Join("InvAuditHistory","InvComputer",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},2));
            query.addJoin(new Join("InvSWAuditHistory","InvSW",new String[]{id2},new String[]{id2},2));
            // Resource is joined on COMPUTER_ID to RESOURCE_ID, so a computer id is also its
            // resource id; the first select column is therefore used as the resource id.
            query.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},1));
            query.addSelectColumn( Column.getColumn("InvAuditHistory","COMPUTER_ID"));
            query.addSelectColumn( Column.getColumn("InvComputer","CAPTION"));
            query.addSelectColumn( Column.getColumn("InvSW","SOFTWARE_NAME"));
            query.addSelectColumn( Column.getColumn("InvSW","SOFTWARE_VERSION"));
            query.addSelectColumn( Column.getColumn("InvSW","IS_USAGE_PROHIBITED"));
            query.addSelectColumn( Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn( Column.getColumn("InvSW","CUSTOMER_ID"));
            query.addSelectColumn( Column.getColumn("InvSW","SW_TYPE"));
            query.addSelectColumn( Column.getColumn("InvSW","SOFTWARE_ID"));
                        
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            // A null technician or one managing all computers sees every computer of the customer;
            // any other technician is limited to resources mapped to its login id.
            if (technicianID!=null && !isAdmin)
            {
                query.addJoin(new Join( "Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},2 ));
                criteria = criteria.and(new Criteria( Column.getColumn("UserResourceMapping","LOGIN_ID"),(Long)technicianID, 0));
            }   
                        
            query.setCriteria(criteria);
            return query;
        }catch( Exception ex){
            throw ex;                    
        }
    }

    public List getSWAlertData( SelectQuery query) throws Exception {
        String sourceMethod = "getSWAlertData";
        try{
            List arrList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    // One fixed-size array per result row; the nine entries match the nine select
                    // columns added in getSWAlertQuery.
                    Object[] value = new Object[9];
                    value[0] = ds.getValue(1); // resource_id
                    value[1] = ds.getValue(2); //computer_name
                    value[2] = ds.getValue(3); //software name
                    // Slots 3 and 5 are swapped against the select order (column 5 is
                    // IS_USAGE_PROHIBITED, column 4 is SOFTWARE_VERSION);
                    // generateInstallUninstallSWAlert reads them by these slot numbers, so both
                    // sides must change together.
                    value[3] = ds.getValue(5);  //isProhibited
                    value[4] = ds.getValue(6); //domain_name
                    value[5] = ds.getValue(4);  //software version
                    value[6] = ds.getValue(7);  //customer ID
                    value[7] = ds.getValue(8);  //software Type
                    value[8] = ds.getValue(9);  //software ID
                    arrList.add(value);
                }
                // The data set is closed only on success; on an exception just the connection is
                // closed in the finally block.
                ds.close();
            }
            catch (Exception ex) {
                throw ex;
            }
            finally{
               // A failure while closing is logged, not thrown, so it never hides the result or
               // the original exception.
               try{
                    if(conn != null)
                    { conn.close(); }
               }
               catch(Exception ex2){
                  logger.log(Level.SEVERE, " Exception while closing conneciton ", ex2);
               }
            }
            return arrList;
        }catch (Exception ex) {
            throw ex;
        }
    }
    
    //Method for getting list of unique domain names associated with any computers
    //scanned in this audit.
    private List getDomainsInCurrAudit( Long auditID, Long customerID, Long technicianID) throws Exception{
        String sourceMethod = "getDomainsInCurrAudit";
        try{
            Column col = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
            Criteria crit = new Criteria( col, auditID, 0 );
            crit = crit.and(new Criteria( Column.getColumn("Resource","CUSTOMER_ID"),(Long)customerID,0));
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditToComputerRel"));
            query.addJoin(new Join("InvAuditToComputerRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2));
            // Distinct domain names only; a domain with several scanned computers appears once.
            query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME").distinct());
        
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            if (technicianID!=null && !isAdmin)
            {
                query.addJoin(new Join( "Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},2 ));
                crit = crit.and(new Criteria( Column.getColumn("UserResourceMapping","LOGIN_ID"),(Long)technicianID, 0));
            }   
                        
            query.setCriteria(crit);
            List lisDomains = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    lisDomains.add((String)ds.getValue(1));
                }
                ds.close();
            }
            catch (Exception ex) {
                throw ex;
            }
            finally{
               try{
                    if(conn != null)
                    { conn.close(); }
               }
               catch(Exception ex2){
                  logger.log(Level.SEVERE, " Exception while closing conneciton ", ex2);
               }
            }
            return lisDomains;
        }catch( Exception ex2 ){
           throw ex2;
        }
    }
    
    /**
      * Summarizes the alerts of the given audit for a domain.
      * 
      * Client scan, newly installed and uninstalled software alerts are always summarized.
      * Prohibited and newly detected software, and newly detected and removed hardware
      * alerts are summarized only when isNotify is false.
      */
    public void summarizeAlerts( Long taskID, String domainName, Row auditIDRow, boolean isNotify, Long customerID, Long technicianID, Long mailAlertTime) throws SyMException{
        String sourceMethod = "summarizeAlerts";
        try{
            Long auditID = (Long)auditIDRow.get("AUDIT_ID");
			
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Audit Row : " + auditIDRow);
            // The return value is not used here.
            InvDBUtil.isUserManagingAllComputers(technicianID);
        
            //Client Scan Alerts
            summarizeClientScan( domainName, auditID, customerID, technicianID);
            
            // With isNotify true, only client scan, newly installed and uninstalled summaries run.
            if ( !isNotify ) 
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Mail Alert Time to Summarize : " + mailAlertTime);
                //Summarize Software Alerts
                summarizeProhibitedSW( taskID, domainName, auditID, customerID, technicianID);
                summarizeNewlyDetectedSW( domainName, mailAlertTime, customerID, technicianID);
                
                //Summarize Hardware Alerts
                summarizeNewlyDetectedHW( domainName, mailAlertTime, customerID, technicianID );
                summarizeRemovedHW( domainName, auditID, customerID, technicianID );
            }
            
            //Summarize Software Newly Installed and Uninstalled Alerts
            summarizeNewlyInstalledSW( domainName, auditID, customerID, technicianID);
            summarizeUninstalledSW( domainName, auditID, customerID, technicianID );
            
        }catch( SyMException ex ){
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught Exception while generating Summary alerts : ",ex);
            throw new SyMException(1001, ex);
        }   
    }
    
    private void clearSummaryAlerts(Long customerID, Long technicianID) throws SyMException{
        try{
            deleteTableEntries("InvCustTechScanSummary", customerID, technicianID);
            // These two tables are cleared for the whole customer regardless of technician, while
            // the scan summary is cleared for the given technician only.
            deleteTableEntries("InvCustTechUnderLicSWAlert",customerID, null );    //NO I18N
            deleteTableEntries("InvCustTechExpiredLicAlert",customerID, null );    //NO I18N
        }catch( Exception ex ){
            SyMLogger.error(logger, sourceClass, "", "Caught Exception while clearing Summary alerts : ",ex);
            throw new SyMException(1001,ex);
        }   
    }
    
    private void deleteTableEntries( String tableName, Long customerID, Long technicianID) throws Exception{
        try{
            Criteria criteria = new Criteria(Column.getColumn(tableName,"CUSTOMER_ID"),customerID,0);
            // With a null technician id every row for the customer is deleted.
            if(technicianID!=null){
                criteria = criteria.and(new Criteria(Column.getColumn(tableName,"TECH_ID"),technicianID,0));
            }
            SyMLogger.debug(logger, sourceClass, "deleteTableEntries", "Delete Table:"+tableName+" with criteria : "+criteria);
            DataAccess.delete(tableName, criteria);
        }catch( Exception ex ){
            throw ex;
        }
    }
}
