/*
 * Turns the results of one inventory audit into alerts. There are per-item alert records added
 * through AlertsUtil, per-domain summary rows in the InvCustTech* tables, license, disk-space and
 * certificate alerts, and mails or help-desk requests built in sendTechnicianMail.
 * generateInventoryAlerts is the entry point: it takes a shared lock and decides whether the audit
 * gets only disk-space alerts or a full run through generateInvAlerts. generateInvAlerts must load
 * the enabled-alert list and the two hardware type maps into instance fields first, because
 * isAlertEnabled and populateAndRelateHWAlert read them on the shared singleton. Timestamps kept
 * in inventory parameters per customer (LAST_ALERT_GEN_TIME_ and LAST_MAIL_ALERT_GEN_TIME_) set
 * the time windows for the "newly detected" steps. Repeat alerts are held back through
 * InvAlertHistory rows and their license and software link tables.
 */
package com.adventnet.sym.server.inventory;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.sym.server.alerts.AlertsUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.start.util.DateTime;
import java.text.DecimalFormat;
import java.util.Hashtable;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import java.util.Map;
import java.util.Set;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.net.URLDecoder;
import org.json.JSONObject;

/**
 * Class to generate inventory alerts
 *
 * Builds per-domain inventory alert summaries (new and removed software and hardware) for one
 * customer and technician, and stores them as rows in the InvCustTech* tables.
 */
public class InvAlertsHandler implements SdpRequestConstants
{

    /**
     * Shared logger for most methods here; the hardware and software alert log lines go to the
     * separate InvHWAlertsLog and InvSWAlertsLog loggers instead.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Class tag passed as the source class argument to every SyMLogger call in this class.
     */
    private static String sourceClass = "InvAlertsHandler";
     private Long prevTaskCompletionTime = null;

     
    /**
     * Monitor for the synchronized block in generateInventoryAlerts, so only one thread at a time
     * runs alert generation. It is static and built with new Integer(1), so it is a distinct
     * object and not the cached Integer instance that other code might also lock on.
     */
    public static final Integer ALERTS_GENERATION_LOCK = new Integer(1);
    /**
     * Matches OPERATION_TYPE value 1 used by the audit history queries below for added or
     * installed items.
     */
    public static final int ADDED=1;
    /**
     * Matches OPERATION_TYPE value 3 used by the audit history queries below for removed or
     * uninstalled items.
     */
    public static final int REMOVED=3;
    /**
     * Alert type IDs with e-mail enabled for the current customer and technician; isAlertEnabled
     * reads it. It is set by generateInvAlerts and filled lazily by the SW, disk and certificate
     * paths when still null. Because the object is a singleton, the list from the previous call
     * stays in place until it is replaced.
     */
    public ArrayList<Long> alertsEnabledList;
    /**
     * Component type code to "added" alert type, built by getHWTypeMap in generateInvAlerts and
     * read in populateAndRelateHWAlert.
     */
    private HashMap hwAddedTypeMap;
    /**
     * Component type code to "removed" alert type, used like hwAddedTypeMap for removal mails.
     */
    private HashMap hwRemovedTypeMap;
    /**
     * Singleton handed out by getInstance; every caller shares the instance fields above.
     */
    public static InvAlertsHandler invAlertsHandler = null;
    /**
     * generateSWAlert and generateInstallUninstallSWAlert read the cached list into local
     * variables of the same name, so those methods consult the cache and not this field.
     */
    public static ArrayList globallyExcludedList = new ArrayList();

    /**
     * @return the instance of InvAlertsHandler
     */
    public static InvAlertsHandler getInstance()
    {
        // Creates the instance on the first call and returns that same object on later calls.
        if(invAlertsHandler==null)
        {
            invAlertsHandler=new InvAlertsHandler();
        }
        return invAlertsHandler;
    }
    
    /**
     * Method to get the list of mail enabled alerts from Table CustomerTechAlertTypeRel
     * @return list of alerts from CustomerTechAlertTypeRel
     */
    public ArrayList getAlertsEnabledList(Long technicianID,Long customerId) throws DataAccessException
    {
        // Reads CustomerTechAlertTypeRel rows whose EMAIL_ALERT is true and returns their
        // ALERT_TYPE_ID values. A null customerId or technicianID adds no filter on that column,
        // so rows for every customer or technician are included.
        Column customerCol = Column.getColumn("CustomerTechAlertTypeRel", "CUSTOMER_ID");

        Column technicianCol = Column.getColumn("CustomerTechAlertTypeRel",  "TECH_ID");
        Column alertTypeID =  Column.getColumn("CustomerTechAlertTypeRel", "ALERT_TYPE_ID");
        Column emailAlertCol =  Column.getColumn("CustomerTechAlertTypeRel", "EMAIL_ALERT");

        // Base criterion: only alert types with e-mail turned on count as enabled.
        Criteria cri=new Criteria(emailAlertCol,true,QueryConstants.EQUAL);

            // The customer filter is added only when a customer is given.
            if(customerId !=null){
                cri=cri.and(new Criteria(customerCol,customerId,QueryConstants.EQUAL));
            }
            if(technicianID !=null){
                cri=cri.and(new Criteria(technicianCol,technicianID,QueryConstants.EQUAL));
            }
        // Only ALERT_TYPE_ID is read from the result; the other two columns are selected alongside
        // it.
        SelectQueryImpl sq = new SelectQueryImpl(new Table("CustomerTechAlertTypeRel"));
        sq.addSelectColumn(customerCol);
        sq.addSelectColumn(technicianCol);
        sq.addSelectColumn(alertTypeID);
        sq.setCriteria(cri);
        SyMLogger.debug(logger,sourceClass,"getAlertsEnabledListDO", "Created the alerts list data object");
        DataObject dObj = SyMUtil.getPersistence().get(sq);
        // When a filter is left out, the same alert type can come back for several customer and
        // technician pairs and is then added more than once. That does not change the contains
        // check in isAlertEnabled.
        Iterator it= dObj.getRows("CustomerTechAlertTypeRel");
        // This local list is returned; callers assign it to the alertsEnabledList field
        // themselves.
        ArrayList<Long> alertsEnabledList = new ArrayList<Long>();
        while(it.hasNext())
        {
            Row row = (Row)it.next();
            Long tempId = (Long)row.get("ALERT_TYPE_ID");
            alertsEnabledList.add(tempId);
        }
        SyMLogger.debug(logger,sourceClass,"getAlertsEnabledListDO","Created the alerts list arraylist");
        return alertsEnabledList;
    }
    
    /**
     * Method to return the TypeMap which holds the records of HardWare type and their alert types
     * @param alerType
     * @return typemap which holds the typeID and associted Alert Type
     */
    public HashMap getHWTypeMap(Long alerType)
    {
        // Maps the integer component type codes used in InvHWAuditHistory.HARDWARE_TYPE to alert
        // type constants. For example, code 17 gives MONITOR_ADDED in the added map and
        // MONITOR_REMOVED in the removed map. Keys are autoboxed Integers, so a lookup with an int
        // type finds them, and a code not listed returns null.
        HashMap map = new HashMap();
        // HARDWARE_ADDED selects the "added" constants; any other argument falls through to the
        // "removed" constants.
        if(alerType==AlertConstants.HARDWARE_ADDED)
        {
            map.put(17, AlertConstants.MONITOR_ADDED);
            map.put(5, AlertConstants.KEYBOARD_ADDED);
            map.put(6, AlertConstants.SOUND_DEVICE_ADDED);
            map.put(8, AlertConstants.POINTING_DEVICE_ADDED);
            map.put(14, AlertConstants.USB_CONTROLLER_ADDED);
            map.put(15, AlertConstants.USB_HUB_ADDED);
            map.put(25, AlertConstants.PRINTER_ADDED);
            map.put(4, AlertConstants.LOGICAL_PARTITION_ADDED);
            map.put(37, AlertConstants.MAPPED_LOG_ADDED);
            map.put(27, AlertConstants.PHYSICAL_MEM_ADDED);
            map.put(7, AlertConstants.VIDEO_CONTROLLER_ADDED);
            
            map.put(10, AlertConstants.IDE_CONTROLLER_ADDED);
            map.put(11, AlertConstants.PCMCIA_CONTROLLER_ADDED);
            map.put(22, AlertConstants.NETWORK_ADAPTER_ADDED);
            map.put(9, AlertConstants.MODEM_ADDED);
            map.put(16, AlertConstants.SERIAL_PORT_ADDED);
            map.put(34, AlertConstants.PARALLEL_PORT_ADDED);
            map.put(28, AlertConstants.MEMORY_SLOT_ADDED);
            map.put(26, AlertConstants.BATTERY_ADDED);
            
            map.put(12, AlertConstants.CDROM_ADDED);
            map.put(13, AlertConstants.HARD_DRIVE_ADDED);
            map.put(2, AlertConstants.BIOS_ADDED);
            map.put(3, AlertConstants.PROCESSOR_ADDED);
            map.put(36, AlertConstants.MOTHERBOARD_ADDED);
            // Returns early, so the added map never reaches the removed assignments below.
            return map;
        }
        else
        {          
            map.put(17, AlertConstants.MONITOR_REMOVED);
            map.put(5, AlertConstants.KEYBOARD_REMOVED);
            map.put(6, AlertConstants.SOUND_DEVICE_REMOVED);
            map.put(8, AlertConstants.POINTING_DEVICE_REMOVED);
            map.put(14, AlertConstants.USB_CONTROLLER_REMOVED);
            map.put(15, AlertConstants.USB_HUB_REMOVED);
            map.put(25, AlertConstants.PRINTER_REMOVED);
            map.put(4, AlertConstants.LOGICAL_PARTITION_REMOVED);
            map.put(37, AlertConstants.MAPPED_LOG_REMOVED);
            map.put(27, AlertConstants.PHYSICAL_MEM_REMOVED);
            map.put(7, AlertConstants.VIDEO_CONTROLLER_REMOVED);
            
            map.put(10, AlertConstants.IDE_CONTROLLER_REMOVED);
            map.put(11, AlertConstants.PCMCIA_CONTROLLER_REMOVED);
            map.put(22, AlertConstants.NETWORK_ADAPTER_REMOVED);
            map.put(9, AlertConstants.MODEM_REMOVED);
            map.put(16, AlertConstants.SERIAL_PORT_REMOVED);
            map.put(34, AlertConstants.PARALLEL_PORT_REMOVED);
            map.put(28, AlertConstants.MEMORY_SLOT_REMOVED);
            map.put(26, AlertConstants.BATTERY_REMOVED);
            
            map.put(12, AlertConstants.CDROM_REMOVED);
            map.put(13, AlertConstants.HARD_DRIVE_REMOVED);
            map.put(2, AlertConstants.BIOS_REMOVED);
            map.put(3, AlertConstants.PROCESSOR_REMOVED);
            map.put(36, AlertConstants.MOTHERBOARD_REMOVED);
        }
        return map;
    }
    
    /**
     * Method to check whether the given alert is enabled for the customer or not.
     * @param alertTypeID
     * @return true is the alert is enabled in CustomerTechAlertTypeRel table, else false.
     */
    public boolean isAlertEnabled(Long alertTypeID)
    {
        // Precondition: alertsEnabledList has been loaded, either by generateInvAlerts or by a
        // lazy fill; with a null list this call throws NullPointerException. contains uses equals,
        // so Long IDs match by value. A null argument, such as a type code missing from a hardware
        // map, matches only if the list holds a null.
        if(alertsEnabledList.contains(alertTypeID))
            return true;
        
        return false;
    }

    /**
     * Does nothing.
     * @param lisClientResIDs
     * @param taskID
     */
    public void generateInvAlerts(List lisClientResIDs,Long taskID)
    {
        
    }

    /**
     * @param resID
     * @param auditID
     */
    public void generateInventoryAlerts( Long taskID, Long auditID,String computerName, Long resID,Long technicianID, Long customerID, boolean scheduledTask,String loggedOnUser) throws SyMException
    {

        // Entry point for one audit. It resolves the customer from the task, then under the global
        // lock chooses between a disk-space-only run and full generation through
        // generateInvAlerts, CSW auto-assignment and the audit entry update. Any failure is logged
        // and rethrown as SyMException code 1001.
        String sourceMethod = "generateInventoryAlerts";

        try
        {
            SyMLogger.debug(logger,sourceClass,sourceMethod,"customerID :"+customerID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"technicianID :"+technicianID);
            TaskUtil taskUtil=TaskUtil.getInstance();
            // The task's details DataObject supplies the customer that owns the task.
            DataObject taskDetailsDO=taskUtil.getTaskDetailsRelDO(taskID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"taskDetailsDO :"+taskDetailsDO);
            
            // A TaskToCustomerRel row overrides the customerID argument, so alerts go to the
            // task's customer even when the caller passed a different one.
            if(taskDetailsDO.containsTable("TaskToCustomerRel")) {
                Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                if(taskToCustRelRow != null)
                    customerID = (Long) (taskToCustRelRow.get("CUSTOMER_ID"));
            }
            // All alert generation, for every customer, is serialized on this one static lock, so
            // a slow run delays the others.
            synchronized(ALERTS_GENERATION_LOCK)
            {
                // The short path is taken when the audit is not completed and this is not a
                // scheduled task, or when getAuditCompletionStatus reports true. Trace:
                // scheduledTask true, audit not completed, status false gives (false) || false, so
                // full generation runs. With scheduledTask false, audit not completed and status
                // false, the first branch runs.
                if((!InvDataPopulator.isAuditCompleted(auditID) && !scheduledTask) ||  InvAuditPopulator.getAuditCompletionStatus(auditID)){
                    // In the short path, scheduled scans still get both disk-space checks, and
                    // every other scan gets nothing.
                    if(InvDataPopulator.isScheduledScan(auditID)){
                        SyMLogger.info(logger,sourceClass,sourceMethod,"Generating DiskSpace alert for Scheduled scan");
                        //allow diskspace for scheduled scan only
                        generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.DISK_SPACE_ALERT);
                        // The whole-computer check runs first, then the per-partition check. Each
                        // reads its own threshold percent and is skipped when that alert type is
                        // not enabled.
                        generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.PARTITION_DISK_SPACE_ALERT);
                        
                    }
                    else{
                        SyMLogger.info(logger,sourceClass,sourceMethod,"Skipping alerts generation as audit is not completed or audit is already completed");
                        //no need to generate any summary alert for other audit scans
                    }                            
                }
                else{
                    // Full generation for this audit and computer, with the customer resolved
                    // above.
                    generateInvAlerts(taskID,auditID,computerName,resID,customerID,technicianID,loggedOnUser);
                    String autoAssignSettings= InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
                    // A null or "false" CSW_AUTO_ASSIGN leaves assignment alone. Any other value,
                    // for example "true", runs autoAssignCSWDetails and stores the current epoch
                    // milliseconds as CSW_LAST_UPDATED.
                    if(autoAssignSettings == null || autoAssignSettings.equalsIgnoreCase("false")){
                        //no need to auto assign after every audit
                    }
                    else{
                        InvSWUtils.getInstance().autoAssignCSWDetails();
                        InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED",Long.toString(System.currentTimeMillis()));
                    }
                     // Marks the audit entry after a full run; for scheduled scans
                     // generateInvAlerts has already called this once after sending the summary
                     // mail.
                     InvAuditPopulator.updateInvAuditEntry(auditID); 

                }

            }
        }
        catch(Exception ex)
        {
            // Every exception, including a SyMException thrown by generateInvAlerts, is wrapped
            // into a new SyMException with code 1001.
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured",ex);
            throw new SyMException(1001,ex);
        }
    }



    /**
     * Method to generate alerts
     * @param resID
     * @param auditID
     */
    public void generateInvAlerts( Long taskID, Long auditID,String computerName, Long resID, Long customerID, Long technicianID,String loggedOnUser) throws SyMException {

        // Runs the full alert pipeline for one audit. First it loads the enabled types and
        // hardware maps and reads the last generation time. Then it creates network-level alerts
        // and computer-level alerts, records the audit interval, clears old summaries, and
        // summarizes each domain of the audit. Then it stamps the summary time, refreshes license
        // history, and raises license, disk and certificate alerts. A scheduled scan also sends
        // the summary mail, and the last step stamps the generation time.
        String sourceMethod = "generateInventoryAlerts";

        //  The  mailAlertTime   is used  in  diff ways  at  diff  places
        // 1 . At  beginning  it is set to  the value of LAST_ALERT_GEN_TIME_ in the inventory params . It is  then used  in network level  generation of alerts .
        // 2 . Before summarizing alerts it is set to  the value of LAST_MAIL_ALERT_GEN_TIME_ , or to the audit start time if that is not present .
        // 3. After the alerts generation  the  last  alert generated time is updated to  the currentTime .
        Long mailAlertTime = 0L;
        // Holds the "now" value written back to the parameters at first use and again at the end.
        Long updatedMailAlertTime = 0L;
        // Decides where the timestamps live. A technician who does not manage all computers gets
        // per-technician parameters; otherwise the global parameter is written and copied to every
        // admin.
        boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
        
        try {
            // These three fields must be filled before any step below calls isAlertEnabled or
            // looks up a hardware alert type.
            alertsEnabledList = getAlertsEnabledList(technicianID,customerID);
            hwAddedTypeMap = getHWTypeMap(AlertConstants.HARDWARE_ADDED);
            hwRemovedTypeMap = getHWTypeMap(AlertConstants.HARDWARE_REMOVED);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Last Alert Generation Time for customer :"+customerID+" and technician : "+technicianID);
            
            String magt=null;
            // The key carries the customer ID, for example customer 5 reads
            // "LAST_ALERT_GEN_TIME_5", so each customer has its own window.
            magt = InvDBUtil.getInstance().getInvParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID);

            // With no stored time, "now" is stored and used as the window start. A first run
            // therefore finds only items whose DETECTED_TIME is at or after this moment.
            if(magt==null) {
                updatedMailAlertTime = System.currentTimeMillis();
                if(!isAdmin){
                    InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
                }else{
                    InvDBUtil.getInstance().updateInvParameter("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
                    InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_ALERT_GEN_TIME_"+customerID, updatedMailAlertTime+"");
                }
                mailAlertTime=updatedMailAlertTime;
            }
            else {
                // The stored value is epoch milliseconds as text; a non-numeric value throws here
                // and ends the run as SyMException 1001.
                mailAlertTime = Long.valueOf(magt);
            }
            SyMLogger.info(logger,sourceClass,sourceMethod,"Last Alert Generation Time (LAST_ALERT_GEN_TIME_"+customerID+") received from InvParams :"+mailAlertTime);
            // Loads the InvAuditEntry row for this audit; it supplies AUDIT_ID and
            // AUDIT_START_TIME to the computer-level and summary steps.
            Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
            Criteria crit = new Criteria(col,auditID,QueryConstants.EQUAL);
            // get the secondary params from InvAuditEntry
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            query.addSelectColumn(Column.getColumn(null,"*"));
            query.setCriteria(crit);
            DataObject dobj= SyMUtil.getPersistence().get(query);

            SyMLogger.debug(logger,sourceClass,sourceMethod, "DataObject : {0} ",new Object[]{dobj});

            Row auditRow = dobj.getRow("InvAuditEntry");
            // 1. Generate a Alert for each newly detected HW/SW.
            // 2. Generate computer level alerts.
            // 3. Generate  a Summary alert for each domain in the audit.
            // 4. Generate license, disk space and certificate alerts and send the summary mail on scheduled scans.


            generateNetworkLevelAlerts(taskID,mailAlertTime,resID,customerID,technicianID);
            // Computer-level alerts read the audit's history rows, so they cover only changes
            // recorded for this audit.
            generateComputerLevelAlerts(taskID,auditRow,customerID,technicianID,loggedOnUser);


            // Runs before the summaries so the audit-time rows for this customer and its
            // technicians are current.
            populateAuditInterval(auditID,customerID,technicianID);
            // Clears the scan summary rows for this customer and technician and the license
            // summary rows for the customer, so the summaries written below replace the old ones
            // instead of piling up.
            clearSummaryAlerts(customerID,technicianID);

            // One summary pass per distinct domain of the computers audited here.
            List lisDomains = getDomainsInCurrAudit(auditID,customerID,technicianID);
            int size = lisDomains.size();

            boolean isNotify=false;

            // A named computer on a non-scheduled scan sets isNotify, which makes summarizeAlerts
            // skip its time-window summaries for that domain.
            if(computerName != null && !InvDataPopulator.isScheduledScan(auditID))
                isNotify=true;

            // Move the Mail alert time to the last time when summary alert was generated for the same technician/customer id
            magt = InvDBUtil.getInstance().getInvParameter(technicianID,"LAST_MAIL_ALERT_GEN_TIME_"+customerID);

            // Without an earlier summary time for this technician and customer, the window starts
            // at the audit's start time. A null AUDIT_START_TIME becomes the text "null" and makes
            // Long.valueOf throw.
            if(magt==null)
                magt = auditRow.get("AUDIT_START_TIME")+"";

            mailAlertTime = Long.valueOf(magt);

            // A SyMException from one domain ends the loop, so later domains are not summarized
            // and the timestamps below are not updated.
            for(int i=0;i<size;i++) {
                String domainName = (String)lisDomains.get(i);
                SyMLogger.info(logger,sourceClass,sourceMethod,"********************************************************");
                SyMLogger.info(logger,sourceClass,sourceMethod,"SUMMARY ALERTS GENERATED FOR DOMAIN : "+ domainName);
                SyMLogger.info(logger,sourceClass,sourceMethod,"********************************************************");
                summarizeAlerts(taskID,domainName,auditRow,isNotify,customerID,technicianID,mailAlertTime);
            }

            // Stamped after every domain has been summarized; the next run's newly-detected
            // summaries start from this time.
            Long updatedSummaryMailAlertTime = System.currentTimeMillis();
            SyMLogger.info(logger,sourceClass,sourceMethod,"Updated Last Sumary Mail Alert Generation Time (LAST_MAIL_ALERT_GEN_TIME):"+updatedSummaryMailAlertTime);
            if(!isAdmin){
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");
            }else{
                InvDBUtil.getInstance().updateInvParameter("LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");
            InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");

            }
            // Runs before the license alerts. Software whose purchased and used counts now match
            // loses its old under and over history, so a later shortage or excess alerts again.
            refreshInvLicHistory(customerID);
            // Expired, under- and over-license alerts each keep their own history, so each fires
            // only when the software's license state changes.
            generateExpiredLicenseAlert(resID,taskID,customerID,technicianID);
            generateUnderLicenseAlert(resID,taskID,customerID,technicianID);
            generateOverLicenseAlert(resID,taskID,customerID,technicianID);
            // Disk checks use the audited computer's resource ID, the same as in the short path of
            // generateInventoryAlerts.
            generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.DISK_SPACE_ALERT);
            generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.PARTITION_DISK_SPACE_ALERT);
            generateComputerCertificateAlert(resID,taskID,customerID,technicianID, AlertConstants.CERTIFICATE_ALERT);

            // But the mail  must   be sent only on  scheduled scan
            if(InvDataPopulator.isScheduledScan(auditID)) {
                InvMailManager mail = new InvMailManager();
                mail.sendInvSummaryMail(auditID,customerID,technicianID);
                InvAuditPopulator.updateInvAuditEntry(auditID);
            }

            //Clear the old audit info after alert generation and mail sending

            InvDBUtil.getInstance().clearOldAuditRel();
            // Old audit rows are cleared only after the mail, so the mail still sees this audit's
            // data.
            InvDBUtil.getInstance().clearOldAuditEntry();

            // Update  the last Alert generated time  to  present
            updatedMailAlertTime = System.currentTimeMillis();

            // The final stamp opens the next run's network-level window at the end of this run.
            if(!isAdmin){
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            }else{
                InvDBUtil.getInstance().updateInvParameter("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            }
            SyMLogger.info(logger,sourceClass,sourceMethod,"Updated Last Alert Generation Time (LAST_ALERT_GEN_TIME):"+updatedMailAlertTime);

        }
        catch (SyMException ex) {
            // A SyMException from a step is logged and rethrown unchanged; any other exception is
            // wrapped with code 1001 below.
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured",ex);
            throw ex;
        }
        catch (Exception ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured",ex);
            throw new SyMException(1001,ex);
        }
    }

    /**
     * Method to generate a Alert for each newly detected HW/SW
     * Called from generateInvAlerts()
     **/
    public void generateNetworkLevelAlerts(Long taskID,Long mailAlertTime, Long resID,Long customerID,Long technicianID) throws SyMException {

        // Raises network-wide "new hardware" and "new software" alerts for items detected since
        // mailAlertTime. A failure in the hardware step is rethrown, so the software step does not
        // run, and both cases leave as SyMException 1001.
        String sourceMethod = "generateNetworkLevelAlerts";

        try {
            // hardware
            try {
                // Any type other than 18 selects the hardware branch of
                // generateNewlyDetectedAlert.
                generateNewlyDetectedAlert(0,taskID,mailAlertTime,resID,customerID,technicianID);
            }
            catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating newly detected HW alerts.",ex);
                throw ex;
            }
            // software
            try {
                // Type 18 selects the software branch.
                generateNewlyDetectedAlert(18,taskID,mailAlertTime,resID,customerID,technicianID);
            }
            catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating newly detected SW alerts.",ex);
                throw ex;
            }
        }
        catch (Exception ex) {
            throw new SyMException(1001,ex);
        }

    }

    /**
     * Method to get the DataObject representing the HardWare information
     * @param resId , for which the HW details are to be retrieved
     * @param auditStartTime, time when the audit started
     * @return Dataobject- representing the HW info
     */
    public DataObject getHardWareDO(Long resId, Long auditStartTime,Long customerID,Long technicianID)
    {
        // Reads InvHWComponent joined to InvHW for one computer and customer, limited to hardware
        // whose DETECTED_TIME is at or after the given time (the caller passes the last alert
        // generation time). It returns null when the query throws DataAccessException; the caller
        // checks for null.
        DataObject hardWareDO = null;
        try
        {
            SelectQuery hardware = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            hardware.addJoin(new Join("InvHWComponent", "InvHW", new String[] {"HW_ID"}, new String[] {"HW_ID"}, Join.INNER_JOIN));
            hardware.addSelectColumn(Column.getColumn(null,"*"));
            
            Column col = Column.getColumn("InvHW", "DETECTED_TIME");
            Criteria crit = new Criteria(col, auditStartTime, QueryConstants.GREATER_EQUAL);

            crit = crit.and(new Criteria(Column.getColumn("InvHW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            // Technicians who do not manage all computers see only hardware on computers mapped to
            // them through UserResourceMapping.
            boolean isAdmin=InvDBUtil.isUserManagingAllComputers(technicianID);
            if(technicianID != null && !isAdmin) {
                hardware.addJoin(new Join("InvHWComponent", "UserResourceMapping", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                crit= crit.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
            }

            Column resIdCol =  Column.getColumn("InvHWComponent", "COMPUTER_ID");
            Criteria resIdCrit = new Criteria(resIdCol,resId,QueryConstants.EQUAL);
            // The computer filter is ANDed last, so the query covers this one computer only.
            hardware.setCriteria(crit.and(resIdCrit));

            hardWareDO= SyMUtil.getPersistence().get(hardware);
        }
        catch(DataAccessException ex)
        {
            SyMLogger.error(logger,sourceClass,"getHardWareDO","Exception while generating dataobject for newly detected hardware : ",ex);
        }
        return hardWareDO;
    }

    /**
     * Method to get the DataObject representing the soft information
     * @param resId
     * @param auditStartTime
     * @return Dataobject, represenitn the software info
     */
    public DataObject getSoftWareDO(Long resId, Long auditStartTime,Long customerID, Long technicianID)
    {
        // Reads InvSW rows for the customer detected at or after the given time, leaving out
        // SW_FAMILY 2. Unlike getHardWareDO, no computer criterion is added, so the result covers
        // every computer of the customer. It returns null on DataAccessException.
        DataObject softWareDO = null;
        try
        {
            SelectQuery software = new SelectQueryImpl(Table.getTable("InvSW"));
            software.addSelectColumn(Column.getColumn(null,"*"));
            Column col = Column.getColumn("InvSW", "DETECTED_TIME");
            Criteria crit = new Criteria(col, auditStartTime, QueryConstants.GREATER_EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            boolean isAdmin=InvDBUtil.isUserManagingAllComputers(technicianID);
            // For a restricted technician, InvSWInstalled links each software to the computers
            // that have it, and UserResourceMapping keeps only that technician's computers.
            if(technicianID != null && !isAdmin) {
                software.addJoin(new Join("InvSW","InvSWInstalled", new String [] {"SOFTWARE_ID"},new String [] {"SOFTWARE_ID"},Join.INNER_JOIN));
                software.addJoin(new Join("InvSWInstalled", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                crit= crit.and( new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
            }
            Column swcol = Column.getColumn("InvSW", "SW_FAMILY");
            // Rows with SW_FAMILY equal to 2 are left out of the newly detected software alerts.
            Criteria swcrit = new Criteria(swcol, Integer.valueOf(2),QueryConstants.NOT_EQUAL);
            software.setCriteria(crit.and(swcrit));
            softWareDO = SyMUtil.getPersistence().get(software);
        }
        catch(DataAccessException ex)
        {
            SyMLogger.error(logger,sourceClass,"getSoftWareDO","Exception while generating dataobject for newly detected software : ",ex);
        }
        return softWareDO;
    }

	
	/**
	 * Finds the computer for a hardware ID in two steps. First the lowest COMPONENT_ID among its
	 * InvHWComponent rows, then that component's COMPUTER_ID in InvComponent. Example: HW_ID 42
	 * with components 7 and 9 resolves through component 7. With no match the result is 0.
	 */
	private long getResourceIdFromHardwareDO(long hardwareID){
    	long resID = 0;
    	RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        long componentId = 0;
        DataSet ds = null;
        try
        {
    	    SelectQuery invSwIns= new SelectQueryImpl(Table.getTable("InvHWComponent"));
    	    Column HardwareIdCol= Column.getColumn("InvHWComponent","HW_ID");
    	    Column ComponentIdCol= Column.getColumn("InvHWComponent","COMPONENT_ID");
			Column InvCompComponentIdCol= Column.getColumn("InvComponent","COMPONENT_ID");
			Column ComputerIdCol = Column.getColumn("InvComponent","COMPUTER_ID");
    	    Criteria criteria = new Criteria(HardwareIdCol,hardwareID,QueryConstants.EQUAL);  
    	    // minimum() makes this an aggregate query that returns a single value.
    	    Column maximumComponentId=ComponentIdCol.minimum();
            invSwIns.addSelectColumn(maximumComponentId);
    	    invSwIns.setCriteria(criteria);
    	    conn = relapi.getConnection();
            ds = relapi.executeQuery(invSwIns,conn);
            // The aggregate gives one row; componentId keeps its last value and stays 0 when
            // nothing is returned.
            while(ds != null && ds.next()){
                componentId = ds.getLong(1);
            }
            Criteria invCompCriteria = new Criteria(InvCompComponentIdCol,componentId,QueryConstants.EQUAL);
            SelectQuery invComp = new SelectQueryImpl(Table.getTable("InvComponent"));
            invComp.addSelectColumn(ComputerIdCol);
            invComp.addSelectColumn(InvCompComponentIdCol);
            invComp.setCriteria(invCompCriteria);
            DataObject invCompDO = SyMUtil.getPersistence().get(invComp);
            // With no InvComponent row for the component, resID stays 0.
            if(invCompDO != null && !invCompDO.isEmpty())
            {
                Row row = invCompDO.getFirstRow("InvComponent") ;
                resID = (Long)row.get("COMPUTER_ID");
            }  	
    	}  
        catch(SQLException ex){
	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
	    }
        catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        finally
        {
        	try{
        		if(conn != null){
        			conn.close();
        		}
        		if(ds!= null){
        			ds.close();
        		}
        	}
        	catch(SQLException ex){
    	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
    	    }
	    }
        return resID;
    }
	
	/**
	 * Same two-step lookup as getResourceIdFromHardwareDO, but through InvSWInstalled: lowest
	 * COMPONENT_ID for the software, then its COMPUTER_ID. The result is 0 when nothing matches.
	 */
	private long getResourceIdFromSoftwareDO(long softwareId){
    	long resID = 0;
    	RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        long componentId = 0;
        DataSet ds = null;
        try
        {
    	    SelectQuery invSwIns= new SelectQueryImpl(Table.getTable("InvSWInstalled"));
    	    Column softwareIdCol= Column.getColumn("InvSWInstalled","SOFTWARE_ID");
    	    Column ComponentIdCol= Column.getColumn("InvSWInstalled","COMPONENT_ID");
			Column InvCompComponentIdCol= Column.getColumn("InvComponent","COMPONENT_ID");
			Column ComputerIdCol = Column.getColumn("InvComponent","COMPUTER_ID");
    	    Criteria criteria = new Criteria(softwareIdCol,softwareId,QueryConstants.EQUAL);  
    	    Column maximumComponentId=ComponentIdCol.minimum();
            invSwIns.addSelectColumn(maximumComponentId);
    	    invSwIns.setCriteria(criteria);
    	    conn = relapi.getConnection();
            ds = relapi.executeQuery(invSwIns,conn);
            while(ds != null && ds.next()){
                componentId = ds.getLong(1);
            }
            Criteria invCompCriteria = new Criteria(InvCompComponentIdCol,componentId,QueryConstants.EQUAL);
            SelectQuery invComp = new SelectQueryImpl(Table.getTable("InvComponent"));
            invComp.addSelectColumn(ComputerIdCol);
            invComp.addSelectColumn(InvCompComponentIdCol);
            invComp.setCriteria(invCompCriteria);
            DataObject invCompDO = SyMUtil.getPersistence().get(invComp);
            if(invCompDO != null && !invCompDO.isEmpty())
            {
                Row row = invCompDO.getFirstRow("InvComponent") ;
                resID = (Long)row.get("COMPUTER_ID");
            }  	
    	}  
        catch(SQLException ex){
	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
	    }
        catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        catch(QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
        }
        finally
        {
        	try{
        		if(conn != null){
        			conn.close();
        		}
        		if(ds!= null){
        			ds.close();
        		}
        	}
        	catch(SQLException ex){
    	    	SyMLogger.error(logger, sourceClass, "getResourceIdFromSoftwareDO", "Exception while generating dataobject for the resource id : ", ex);
    	    }
	    }
        return resID;
    }
	
	/**
	 * Adds one network-level alert per newly detected item. Type 18 reads software from
	 * getSoftWareDO; any other type reads hardware from getHardWareDO. The resID argument is
	 * replaced per row by the computer owning the item's lowest component, so each alert is filed
	 * against that computer and not against the audited one.
	 */
	public  void generateNewlyDetectedAlert(int type,Long taskID,Long auditStartTime,Long resID,Long customerID,Long technicianID) throws Exception{
    	String sourceMethod = "generateNewlyDetectedAlert";
    	try
    	{
    		if(type != 18){
    			DataObject dobj = getHardWareDO(resID,auditStartTime, customerID,technicianID);
    			String hardwareName= null;
    			Long hardwareId=0l;
    			if (dobj != null) {
    				Iterator iter = dobj.getRows("InvHW");
    				while (iter.hasNext()) {
    					Row row = (Row) iter.next();
    					// Each row's name and ID are read with toString, and the check below then
    					// skips rows whose HW_ID is 0.
    					hardwareName = row.get("HW_NAME").toString();
    					hardwareId = Long.parseLong(row.get("HW_ID").toString());
                        if((hardwareName != null)&&(hardwareId != 0l)){
                            resID = getResourceIdFromHardwareDO(hardwareId);
                            InvDBUtil invDBUtil = InvDBUtil.getInstance();
    						String hwType=invDBUtil.getInvObjectName((Integer) row.get("COMPONENT_TYPE"));
    						String strRemarks = "dc.inv.hw.NEW_HW_IN_NW";
                            // Remark arguments are joined with "@@@", the separator used for all
                            // remark arguments in this class. For example, a name "Disk A" of type
                            // "Hard Drive" gives "Disk A@@@Hard Drive".
                            Object remarksArgs = hardwareName + "@@@" + hwType;
                            // The alert is recorded whatever the e-mail settings are; no mail is
                            // sent from this step.
                            AlertsUtil.getInstance().addAlert(AlertConstants.NEW_HARDWARE_IN_NETWORK,strRemarks,remarksArgs,resID,taskID);
                        }
    				}
    			}
    		}
    		else
    		{
    			DataObject dobj = getSoftWareDO(resID, auditStartTime, customerID,technicianID);
    			String softwareName= null;
    			String softwareVersion= null;
    			Long softwareId=0l;
    			if (dobj != null) {
    				Iterator iter = dobj.getRows("InvSW");
    				while (iter.hasNext()) {
    					Row row = (Row) iter.next();
    					softwareName = row.get("SOFTWARE_NAME").toString();
    					softwareVersion = row.get("SOFTWARE_VERSION").toString();
    					softwareId = Long.parseLong(row.get("SOFTWARE_ID").toString());
    					if((softwareName != null) && (softwareVersion != null) && (softwareId != 0l)){
    						resID = getResourceIdFromSoftwareDO(softwareId);
    						// Software arguments are "name@@@version", and the same remark key as
    						// for hardware is passed.
    						Object remarksArgs = softwareName + "@@@" + softwareVersion;
    						String strRemarks = "dc.inv.hw.NEW_HW_IN_NW";
                            AlertsUtil.getInstance().
                            addAlert(AlertConstants.NEW_SOFTWARE_IN_NETWORK,strRemarks,remarksArgs,resID,taskID);
    					}
    				}
    			}
    		}

    	}
    	catch(Exception ex)
    	{
    		// Rethrown unchanged; generateNetworkLevelAlerts logs it and wraps it.
    		throw ex;
    	}
    }
	
	/**
	 * Runs the hardware pass, then the software pass. A SyMException from either is logged and
	 * swallowed, so a hardware failure does not stop software alerts and this method never throws.
	 */
	public void generateComputerLevelAlerts(Long taskID,Row auditRow,Long customerID,Long technicianID,String loggedOnUser) throws SyMException
	{
		String sourceMethod = "generateComputerLevelAlerts";
		try
		{
			generateHWAlert(taskID,auditRow,customerID,technicianID);
		}
		catch(SyMException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Hardware alerts!!", ex);
		}
		
		try
		{
			generateSWAlert(taskID,auditRow, customerID,technicianID,loggedOnUser);
		}
		catch(SyMException ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Software alerts!!", ex);
		}
}
	 /**
	  * Runs three hardware passes over this audit's history: operation type 4 as newly detected, 1
	  * as added and 3 as removed. Each pass builds its own query for the customer and technician.
	  */
	 public void generateHWAlert(Long taskID,Row auditIDRow, Long customerID,Long technicianID) throws SyMException {
	    	String sourceMethod = "generateHWAlert";
	    	try {
	    		// The audit row supplies the ID that limits each history query to this audit.
	    		Long auditID = (Long)auditIDRow.get("AUDIT_ID");
	    		Long detectedTime = (Long)auditIDRow.get("AUDIT_START_TIME");
	    		
	    		//hardware added
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 4, customerID,technicianID), InvObject.NEW_DETECT_HW_ALERT, technicianID);
	    		
	    		//hardware added
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 1, customerID,technicianID), InvObject.HW_ADD_ALERT, technicianID);
	    		
	    		//hardware removed
	    		populateAndRelateHWAlert(taskID,auditID, getHWAlertQuery(auditID, 3, customerID,technicianID), InvObject.HW_REMOVE_ALERT, technicianID);
	    		
	    	} catch (Exception ex) {
	    		SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured : ", ex);
	    		// An exception from any pass ends the remaining passes and is wrapped with code
	    		// 1001; generateComputerLevelAlerts only logs it.
	    		throw new SyMException (1001,ex);
	    	}
	    	
	    }
	 
	
	    public void populateAndRelateHWAlert(Long taskID,Long auditID, SelectQuery query, int invAlertType,Long technicianID) throws Exception {
	    	// invDetails is a Properties (a Hashtable), so every value put into it must be
	    	// non-null. The same object is reused for every row, so keys set by logHWAdded or
	    	// sendAlert, such as $remote_office$, keep the previous row's value when the current
	    	// row does not overwrite them.
	    	Properties invDetails = new Properties();
	    	String sourceMethod = "populateAndRelateHWAlert";
	        // Reassigned per row to the generic added or removed type before the enabled checks.
	        Long alertType = AlertConstants.HARDWARE_ADDED;
	    	try {
	    		String alertString = null;
	    		// Each entry is the Object[8] built by getHWAlertData, in that method's index
	    		// order.
	    		List arrList = getHWAlertData(query);
	    		if (arrList != null && arrList.size() > 0) {
	    			int size = arrList.size();
	    			for (int i = 0; i < size; i++) {
	    				Object[] temp = (Object[]) arrList.get(i);
	    				Long resid = (Long)temp[0];
    					invDetails.put("$resource_id$",resid);
						// Index 1 is filled from the ninth select column, Resource.NAME, so this
						// is the resource name and not InvComputer.CAPTION.
						String computer = (String)temp[1];
						String hwName = (String)temp[2];
						int hwType = ((Integer)temp[3]).intValue();
						String hardwareDesc = (String)temp[4];
						Long componentId = (Long)temp[5];
						String domainName = (String)temp[6];
						InvDBUtil invDBUtil = InvDBUtil.getInstance();
						// Converts the numeric component type into its display name for the
						// remarks and mail.
						String hwTypeName = invDBUtil.getInvObjectName(hwType);
	    				invDetails.put("$computer_name$",computer);
	    				invDetails.put("$customer_id$",(Long)temp[7]);
	    				invDetails.put("$tech_id$",technicianID);
	    				invDetails.put("$hardware_type$", hwTypeName);
						invDetails.put("$hardware_name$",hwName);
						invDetails.put("$domain_name$", domainName);
						invDetails.put("$hardware_desc$", hardwareDesc);
						invDetails.put("$componentId$", componentId);
						invDetails.put("$hw_type$", hwType);
						
						// alert types 1 and 10001 report added hardware, 2 reports removed hardware
						if((invAlertType == InvObject.NEW_DETECT_HW_ALERT || invAlertType == InvObject.HW_ADD_ALERT)){
							// Writes a line to the hardware alerts log for every added row before
							// the exclusion check. It also overwrites $hardware_name$ with the
							// InvHW name, or "--" when none is found, so the mail shows that name.
							logHWAdded(invDetails);
							alertType = AlertConstants.HARDWARE_ADDED;
	    					String strRemarks = "dc.inv.hw.NEW_HW_IN_COMP";
	                        Object remarksArgs = hwTypeName + "@@@" + hwName 
	                        						+ "@@@" + computer;
	                        // The alert record is added for every added row; the exclusion and
	                        // enabled checks below decide only whether a mail goes out.
	                        AlertsUtil.getInstance().
	                        addAlert(AlertConstants.HARDWARE_ADDED,strRemarks,remarksArgs,resid,taskID);
							
								// Any InvHwAlertExclusion row for this component type suppresses
								// the mail for all hardware of that type.
								Criteria compTypeCri = new Criteria(Column.getColumn("InvHwAlertExclusion", "COMPONENT_TYPE"), hwType, QueryConstants.EQUAL);
								DataObject dObj = SyMUtil.getPersistence().get("InvHwAlertExclusion", compTypeCri);
								if(!dObj.isEmpty()){
									SyMLogger.info(logger, sourceClass, sourceMethod, "Excluded Hardware Name"+hwName);
				    				SyMLogger.info(logger, sourceClass, sourceMethod, "Excluded Hardware Component Type"+hwType);
								}
								else
								{
									// A mail is sent when either the generic HARDWARE_ADDED type
									// or the per-type alert from the map is enabled. For example,
									// code 17 checks MONITOR_ADDED.
									if (isAlertEnabled(alertType) || isAlertEnabled((Long)hwAddedTypeMap.get(hwType)))
										sendInventoryAlert(invDetails, alertType);
								}
						}else if(invAlertType == InvObject.HW_REMOVE_ALERT){
							// Removed hardware gets neither the exclusion check nor a log line;
							// only the alert record and the enabled check apply.
							alertType = AlertConstants.HARDWARE_REMOVED;
	    					String strRemarks = "dc.inv.hw.HW_REMOVED_FROM_COMP";
	                        Object remarksArgs = hwTypeName + "@@@" + hwName 
	                        						+ "@@@" + computer;
	                        AlertsUtil.getInstance().
	                        addAlert(AlertConstants.HARDWARE_REMOVED,strRemarks,remarksArgs,resid,taskID);
	                        // Enabled by the generic HARDWARE_REMOVED type or by the per-type
	                        // removed alert from hwRemovedTypeMap.
	                        if(isAlertEnabled(alertType) || isAlertEnabled((Long)hwRemovedTypeMap.get(hwType))) {
	                        	sendInventoryAlert(invDetails, alertType);
	                        }
						}
						
	    			}
	    		}
	    	} catch (Exception ex) {
	    		// Exceptions are logged and not rethrown, so the rows after a failing one are
	    		// skipped while generateHWAlert goes on to its next pass.
	    		SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating hardware category : ", ex);
	    	}
	    	
	    }

	    /**
	     * Builds the hardware history query for one audit and operation type. getHWAlertData
	     * depends on the select order: 1 COMPUTER_ID, 2 CAPTION, 3 HARDWARE_NAME, 4 HARDWARE_TYPE,
	     * 5 HARDWARE_DESC, 6 COMPONENT_ID, 7 DOMAIN_NETBIOS_NAME, 8 CUSTOMER_ID, 9 NAME.
	     */
	    private SelectQuery getHWAlertQuery(Long auditID, int operType, Long customerID, Long technicianID) throws Exception {
	    	try {
	    		Column col1 = Column.getColumn("InvAuditHistory", "AUDIT_ID");
	    		Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);
	    		Column col2 = Column.getColumn("InvAuditHistory", "OPERATION_TYPE");
	    		Criteria crit2 = new Criteria(col2, new Integer(operType), QueryConstants.EQUAL);
	    		// The criterion on Resource.CUSTOMER_ID also drops computers with no Resource row,
	    		// because the left join leaves that column NULL and NULL never equals the customer
	    		// ID.
	    		Criteria criteria = crit1.and(crit2).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
	    		String id1 = "INV_AUDIT_HISTORY_ID";
	    		SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
	    		query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory", new String[] {id1}, new String[] {id1}, Join.INNER_JOIN));
	    		query.addJoin(new Join("InvAuditHistory", "InvComputer", new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"}, Join.INNER_JOIN));
	    		query.addJoin(new Join("InvComputer", "Resource", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
	    		query.addSelectColumn(Column.getColumn("InvAuditHistory", "COMPUTER_ID"));
	    		query.addSelectColumn(Column.getColumn("InvComputer", "CAPTION"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_NAME"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_TYPE"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "HARDWARE_DESC"));
	    		query.addSelectColumn(Column.getColumn("InvHWAuditHistory", "COMPONENT_ID"));
	    		query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
	    		query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
	    		query.addSelectColumn(Column.getColumn("Resource", "NAME"));
	    		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
	    		// Restricted technicians see only their mapped resources; for the others no
	    		// mapping join is added.
	    		if (technicianID != null && !isAdmin) {
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
	    			criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
	    		}
	    	query.setCriteria(criteria);
	    	return query;
	    	} catch (Exception ex) {
	    		throw ex;
	    	}
	    }

	    /**
	     * Runs the query on a pooled connection and copies each result row into an Object[8].
	     * Index 1 takes column 9 (Resource.NAME), and indexes 2 to 7 take columns 3 to 8. The
	     * connection is closed in the finally block whether the read succeeds or not.
	     */
	    public List getHWAlertData(SelectQuery query) throws Exception {
	    	String sourceMethod = "getHWAlertData";
	    	try {
	    		List arrList = new ArrayList();
	    		RelationalAPI relapi = RelationalAPI.getInstance();
	    	    Connection conn = null;
	    	    try {
	    	    	conn = relapi.getConnection();
		    		DataSet ds = relapi.executeQuery(query, conn);
		    		while(ds.next()) {
		    			// The array order is the contract read by populateAndRelateHWAlert.
		    			Object[] value = new Object[8];
		    			value[0] = ds.getValue(1);
		    			value[1] = ds.getValue(9);
		    			value[2] = ds.getValue(3);
		    			value[3] = ds.getValue(4);
		    			value[4] = ds.getValue(5);
		    			value[5] = ds.getValue(6);
		    			value[6] = ds.getValue(7);
		    			value[7] = ds.getValue(8);
		    			arrList.add(value);
		    		}	
		    		// The data set is closed only after a complete read; the connection itself is
		    		// closed in the finally block.
		    		ds.close();
	    	    }catch(Exception ex){
	    	    	throw ex;
	    	    }finally {
	    	    	try {
		    	    	if(conn != null)
		    	    		conn.close();
	    	    	}catch(Exception ex) { 
	    	    		logger.log(Level.SEVERE," Exception while closing conneciton ",ex);
	    	    	}
	    	    }
	    	    return arrList;
	    	} catch (Exception ex) {
	    	    throw ex;
	    	}
	    }

    // Relates the alert to its task and, if a resource is given, to that resource.
    private void relateCurrAlertsToResource( Long resid, Long taskID, Long eventLogID, int alertType) throws DataAccessException, Exception{
        // Links an alert to its task and, optionally, to a resource in a single add. Failures are
        // logged and not rethrown.
        String sourceMethod = "relateCurrAlertsToResource";
        
        try {
            //Add Row to AlertsToTaskRel
            Row alertRelRow1 = new Row("AlertsToTaskRel");
            alertRelRow1.set("EVENT_LOG_ID",eventLogID);
            alertRelRow1.set("TASK_ID",taskID);
            alertRelRow1.set("ALERT_TYPE",new Integer(alertType));   //NO I18N
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Alert relation row : " + alertRelRow1);
            
            // Both relation rows go into one DataObject, so they are written together by one add
            // call.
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

        // Runs three software passes over this audit's history, newly detected (4), installed (1)
        // and uninstalled (3), after making sure the enabled list and the exclusion list are
        // available. Any failure is wrapped with code 1001.
        String sourceMethod = "generateSWAlert";
        try{
            // Fills the enabled list when this method is reached before generateInvAlerts has set
            // it.
            if (alertsEnabledList == null) {alertsEnabledList = getAlertsEnabledList(technicianID, customerID);}
            
            //Fetch Globally Excluded Computers List from Cache
            ArrayList globallyExcludedList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("globallyExcludedList", 2);
            if( globallyExcludedList==null){
                globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
            }
            //Put Globally Excluded Computers List to Cache
            ApiFactoryProvider.getCacheAccessAPI().putCache("globallyExcludedList", globallyExcludedList, 2);
                	
            // The audit ID limits each history query below to this audit.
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
            throw new SyMException(1001,ex);
        }
    }

    public void generateInstallUninstallSWAlert( Long taskID, Long auditID, SelectQuery query, int operType, 
                Long technicianID, String loggedOnUser ) throws Exception{
        // Turns one pass of software history rows into alert records and mails. The choice goes by
        // operation type, by IS_USAGE_PROHIBITED (2 prohibited, 1 allowed), by SW_TYPE (1
        // commercial) and by the enabled alert types. Prohibited mails are also skipped for
        // computers excluded globally or for that software.
        String sourceMethod = "generateInstallUninstallSWAlert";
        try
        {

            // One Properties object is reused for every row, so each row overwrites the keys it
            // sets.
            Properties invDetails = new Properties();

            int softwareType;
            String alertString = null;

            // Picks the remark key from the operation type; any other operType leaves it null.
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
                                    
            // Each entry is the Object[9] built by getSWAlertData, in that method's index order.
            List arrList = getSWAlertData(query);
            
            if (arrList!=null && arrList.size()>0){

                int size = arrList.size();
                for( int i=0; i< size; i++)
                {
                    // Indexes: 0 resource, 1 computer, 2 name, 3 prohibited flag, 4 domain, 5
                    // version, 6 customer, 7 software type, 8 software ID.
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
                    softwareType =  ((Integer)temp[7]).intValue();
                    invDetails.put("$software_id$", (Long)temp[8]);
                    invDetails.put("$software_type$", getSoftwareAlertTypeName(softwareType));

                    // A null IS_USAGE_PROHIBITED would throw here and end the whole pass.
                    int prohibiteColvalue = isProhibited.intValue();
                                
                    // For example, software "Editor" version "2.1" on computer "PC1" gives
                    // "Editor@@@2.1@@@PC1".
                    Object remarksArgs = swName + "@@@" + swVersion + "@@@" + computer;
                    invDetails.put("$computer_name$", computer);
                    invDetails.put("$software_name$", swName);
                    invDetails.put("$software_version$", swVersion);  
                    invDetails.put("$domain_name$", domainName); 
                                            
                    // The parameter is replaced once, so every row without a logged-on user shows
                    // "--"; it is read only in the uninstall branch.
                    loggedOnUser = (loggedOnUser == null) ? "--" : loggedOnUser;
                    SyMLogger.debug(logger, sourceClass, sourceMethod, I18NUtil.transformRemarks(alertString, remarksArgs.toString()));
                    
                    // Installed or newly detected software
                    if ((operType == 1) || (operType == 4))
                    {
                        // Picks the alert record type in priority order: prohibited first, then
                        // commercial, then allowed, then plain. A prohibited commercial title is
                        // therefore recorded as PROHIBITED_SW_INSTALLED.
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

                        // The cache is read again per row; a missing list means no computer is
                        // excluded.
                        ArrayList globallyExcludedList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("globallyExcludedList", 2);
                        if( globallyExcludedList==null){
                            globallyExcludedList = new ArrayList();
                        }
						
                        // With the generic install alert enabled, every installed item mails in
                        // one form or another. A prohibited item additionally adds a second
                        // PROHIBITED_SW_INSTALLED record, on top of the one recorded above, before
                        // its mail.
                        if (isAlertEnabled(AlertConstants.SOFTWARE_INSTALLED))
                        {

                            if (prohibiteColvalue == 2){
                                
                                // Names are compared in lower case, so the excluded list and the
                                // per-software exclusion must hold lower-case computer names.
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
                        getUninstalledUsers(resid);
                        // The logged-on user passed by the caller, or "--", fills
                        // $users_logged_on$ for uninstall mails.
                        invDetails.put("$users_logged_on$", loggedOnUser);

                        // Same priority as for installs: prohibited, commercial, allowed, plain.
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

                        // With generic uninstall alerts enabled, commercial items mail as
                        // COMMERCIAL_SOFTWARE_UN_INSTALLED and all others, prohibited ones
                        // included, as SOFTWARE_UNINSTALLED.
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
                            // With generic uninstall alerts off, only commercial items can mail,
                            // and only when their own type is enabled.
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
            // Rethrown so generateSWAlert logs it and wraps it; the remaining passes do not run.
            throw ex2;
        }
    }
    
    /**
     * Returns LOGGED_ON_USERS from AgentContact for the resource, or "-" when there is no row or
     * the column is null. Only the first matching row is read.
     */
    public String getUninstalledUsers(Long resID) throws DataAccessException{
        
        String loggedOnUsers = "-";
        Column resIdCol = Column.getColumn("AgentContact", "RESOURCE_ID");
        Column loggedOnUsersCol = Column.getColumn("AgentContact", "LOGGED_ON_USERS");
        Criteria c = new Criteria(resIdCol, resID, QueryConstants.EQUAL);
        SelectQueryImpl sq = new SelectQueryImpl(new Table("AgentContact"));
        sq.addSelectColumn(loggedOnUsersCol);
        sq.addSelectColumn(resIdCol);
        sq.setCriteria(c);
        DataObject dObj = DataAccess.get(sq);
        if (dObj != null && !dObj.isEmpty()) {
            Row row = dObj.getFirstRow("AgentContact");
            if (row != null && row.get("LOGGED_ON_USERS") != null) {
                loggedOnUsers = row.get("LOGGED_ON_USERS").toString();
            }
        }
        return loggedOnUsers;
    }

    //Method to return SelectQuery for SW Install/Uninstall/Newly Detected Alerts
    private SelectQuery getSWAlertQuery( Long auditID, int operType, Long customerID, Long technicianID) throws Exception {
        // Builds the software history query for one audit and operation type. getSWAlertData
        // depends on the select order: 1 COMPUTER_ID, 2 CAPTION, 3 SOFTWARE_NAME, 4
        // SOFTWARE_VERSION, 5 IS_USAGE_PROHIBITED, 6 DOMAIN_NETBIOS_NAME, 7 InvSW.CUSTOMER_ID, 8
        // SW_TYPE, 9 SOFTWARE_ID.
        try{
            Column col1 = Column.getColumn( "InvAuditHistory", "AUDIT_ID");
            Criteria crit1 = new Criteria( col1, auditID, QueryConstants.EQUAL);
            col1 = Column.getColumn("InvAuditHistory", "OPERATION_TYPE");
            Criteria crit2 = new Criteria( col1, new Integer(operType), QueryConstants.EQUAL);
            // As in the hardware query, the Resource.CUSTOMER_ID criterion also removes computers
            // without a Resource row from the left join.
            Criteria criteria = crit1.and( crit2 ).and( new Criteria( Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
        
            String id1 = "INV_AUDIT_HISTORY_ID";
            String id2 = "SOFTWARE_ID";
            SelectQuery query = new SelectQueryImpl( Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory","InvSWAuditHistory", new String[] { id1 }, new String[] {id1}, Join.INNER_JOIN));
            query.addJoin(new Join("InvAuditHistory","InvComputer",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            // The inner join to InvSW drops history rows whose software ID has no InvSW row.
            query.addJoin(new Join("InvSWAuditHistory","InvSW",new String[]{id2},new String[]{id2},Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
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
            if (technicianID!=null && !isAdmin)
            {
                query.addJoin(new Join( "Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN ));
                criteria = criteria.and(new Criteria( Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID, QueryConstants.EQUAL));
            }   
                        
            query.setCriteria(criteria);
            return query;
        }catch( Exception ex){
            throw ex;                    
        }
    }

    /**
     * Copies each result row into an Object[9] in the order read by
     * generateInstallUninstallSWAlert. Version (column 4) moves to index 5 and the prohibited flag
     * (column 5) to index 3.
     */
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
                    Object[] value = new Object[9];
                    value[0] = ds.getValue(1); // resource_id
                    value[1] = ds.getValue(2); //computer_name
                    value[2] = ds.getValue(3); //software name
                    value[3] = ds.getValue(5);  //isProhibited
                    value[4] = ds.getValue(6); //domain_name
                    value[5] = ds.getValue(4);  //software version
                    value[6] = ds.getValue(7);  //customer ID
                    value[7] = ds.getValue(8);  //software Type
                    value[8] = ds.getValue(9);  //software ID
                    arrList.add(value);
                }
                // The data set is closed after a complete read; the connection is closed in the
                // finally block.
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
            return arrList;
        }catch (Exception ex) {
            throw ex;
        }
    }
    
    //Method for getting list of unique domain names associated with any computers
    //scanned in this audit.
    private List getDomainsInCurrAudit( Long auditID, Long customerID, Long technicianID) throws Exception{
        // Returns each domain name once for the computers recorded in InvAuditToComputerRel for
        // this audit and customer. For restricted technicians it covers only their mapped
        // computers.
        String sourceMethod = "getDomainsInCurrAudit";
        try{
            Column col = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
            Criteria crit = new Criteria( col, auditID, QueryConstants.EQUAL );
            crit = crit.and(new Criteria( Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditToComputerRel"));
            query.addJoin(new Join("InvAuditToComputerRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("Resource","DOMAIN_NETBIOS_NAME").distinct());
        
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            if (technicianID!=null && !isAdmin)
            {
                query.addJoin(new Join( "Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"},Join.INNER_JOIN ));
                crit = crit.and(new Criteria( Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID, QueryConstants.EQUAL));
            }   
                        
            query.setCriteria(crit);
            List lisDomains = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    // A computer without a domain name adds a null entry, which is then passed to
                    // the summary methods as the domain.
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
        // Writes the summary rows for one domain in a fixed order: scan counts first, then the
        // time-window summaries when isNotify is false, then the install and uninstall summaries.
        String sourceMethod = "summarizeAlerts";
        try{
            Long auditID = (Long)auditIDRow.get("AUDIT_ID");
			
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Audit Row : " + auditIDRow);
            InvDBUtil.isUserManagingAllComputers(technicianID);
        
            //Client Scan Alerts
            summarizeClientScan( domainName, auditID, customerID, technicianID);
            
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
            // The client-scan failure is wrapped again with code 1001, which ends the domain loop
            // in generateInvAlerts.
            SyMLogger.error(logger, sourceClass, sourceMethod,"Caught Exception while generating Summary alerts : ",ex);
            throw new SyMException(1001, ex);
        }   
    }
    
    private void clearSummaryAlerts(Long customerID, Long technicianID) throws SyMException{
        try{
            // The scan summary is cleared for this technician only; the two license tables are
            // cleared for every technician of the customer, because a null technician adds no
            // TECH_ID filter. Of the InvCustTech* tables written in this class, only these three
            // are emptied here.
            deleteTableEntries("InvCustTechScanSummary", customerID, technicianID);
            deleteTableEntries("InvCustTechUnderLicSWAlert",customerID, null );    //NO I18N
            deleteTableEntries("InvCustTechExpiredLicAlert",customerID, null );    //NO I18N
        }catch( Exception ex ){
            SyMLogger.error(logger, sourceClass, "", "Caught Exception while clearing Summary alerts : ",ex);
            throw new SyMException(1001,ex);
        }   
    }
    
    /**
     * Deletes rows of the named table for a customer and, when technicianID is non-null, for that
     * technician only. The table must have CUSTOMER_ID and, when filtered, TECH_ID columns.
     */
    private void deleteTableEntries( String tableName, Long customerID, Long technicianID) throws Exception{
        try{
            Criteria criteria = new Criteria(Column.getColumn(tableName,"CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
            if(technicianID!=null){
                criteria = criteria.and(new Criteria(Column.getColumn(tableName,"TECH_ID"),technicianID,QueryConstants.EQUAL));
            }
            SyMLogger.debug(logger, sourceClass, "deleteTableEntries", "Delete Table:"+tableName+" with criteria : "+criteria);
            DataAccess.delete(tableName, criteria);
        }catch( Exception ex ){
            throw ex;
        }
    }

		/**
		 * This method populates the audit interval in the database.
		 * @param auditID
		 * @param customerID
		 * @param technicianID
		 * @throws SyMException
		 */
	public void populateAuditInterval(Long auditID,Long customerID ,Long technicianID) throws SyMException{
		// Records the current audit time in InvCustTechAuditTimeInt for the customer. Rows are
		// written for the technician, or for every login holding the "All_Managed_Computer" role
		// when the technician manages all computers. The newest earlier time is carried into new
		// rows as PREV_AUDIT_TIME.
		String sourceMethod="populateAuditInterval";
		try{
			
			boolean isScheduledScan = false;
			isScheduledScan = InvDataPopulator.isScheduledScan(auditID);
			Boolean scheduledScan=Boolean.FALSE;
			if(isScheduledScan){
				scheduledScan=Boolean.TRUE;
			}
			
			ArrayList adminList = new ArrayList();
			boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
			if (isAdmin) {
				// Admin runs record the audit time for every login with that role, so each admin
				// sees the same interval.
				adminList = InvDBUtil.getLoginIDsForAAARoleName("All_Managed_Computer");
			} else {
				adminList.add(technicianID);
			}

			//need to get the last audit time
			//as audit time will be updated ,we need get prev audit time earlier.
			String lastAuditTime=null;
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvCustTechAuditTimeInt"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			Criteria userCriteria = new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
			// Limits the lookup of the previous time to the same customer and the same set of
			// technicians.
			userCriteria=userCriteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
			query.setCriteria(userCriteria);
			// Sorting by CURR_AUDIT_TIME_LONG descending with a range of one row (start 0, count
			// 1) returns only the newest earlier entry.
			SortColumn sortColumn = new SortColumn(Column.getColumn("InvCustTechAuditTimeInt", "CURR_AUDIT_TIME_LONG"), false);
	     
			query.addSortColumn(sortColumn);
			query.setRange(new Range(0, 1));
	      
			DataObject oldDObj= SyMUtil.getPersistence().get(query);
			if(oldDObj!=null && !oldDObj.isEmpty()){
				Row oldRow=oldDObj.getFirstRow("InvCustTechAuditTimeInt");
				// The formatted text is what gets copied into PREV_AUDIT_TIME, not the epoch
				// value.
				lastAuditTime= (String)oldRow.get("CURR_AUDIT_TIME");
			}
			//need to populate or update the time
			Long time=System.currentTimeMillis();
			// Looks for rows already written for this audit, customer and technicians.
			Criteria criteria=new Criteria(new Column("InvCustTechAuditTimeInt","AUDIT_ID"),auditID,QueryConstants.EQUAL);
			criteria=criteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL));
			criteria=criteria.and(new Criteria(Column.getColumn("InvCustTechAuditTimeInt", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
			DataObject dataObject=SyMUtil.getPersistence().get("InvCustTechAuditTimeInt", criteria);
			// Existing rows for this audit only get new current times, and their PREV_AUDIT_TIME
			// stays as first written.
			if(dataObject!=null && !dataObject.isEmpty()){
				
				Iterator iterator=dataObject.getRows("InvCustTechAuditTimeInt");
				if(iterator!=null){
					while(iterator.hasNext()){
						Row auditRow = (Row)iterator.next();
						if(auditRow!=null){
							// The epoch value and its formatted text are kept side by side so both
							// sort and display use the same moment.
							auditRow.set("CURR_AUDIT_TIME_LONG",time);
							auditRow.set("CURR_AUDIT_TIME",SyMUtil.getDate(time.longValue()));
							dataObject.updateRow(auditRow);
						}
					}
					SyMUtil.getPersistence().update(dataObject);
				}
				
			}
			else{
				
				DataObject dobj = SyMUtil.getPersistence().constructDataObject();
				Row row=null;
				// One new row per technician in the list, all with the same audit ID and time.
				for(int sampleRow=0; sampleRow<adminList.size(); sampleRow++){
					row= new Row("InvCustTechAuditTimeInt");
					row.set("AUDIT_ID",auditID);
					row.set("CUSTOMER_ID",customerID);
					// Converts through toString, so the list may hold Long or other numeric
					// values.
					row.set("TECH_ID",Long.valueOf(adminList.get(sampleRow).toString()));
					row.set("IS_SCHEDULED_SCAN",scheduledScan);
					row.set("CURR_AUDIT_TIME_LONG",time);
					// On a customer's first audit there is no earlier row, and PREV_AUDIT_TIME is
					// left unset.
					if (lastAuditTime != null) {
						row.set("PREV_AUDIT_TIME", lastAuditTime);							
					}
					row.set("CURR_AUDIT_TIME",SyMUtil.getDate(time.longValue()));
					dobj.addRow(row);
				}
				
				// The rows added to the new DataObject are persisted through update.
				SyMUtil.getPersistence().update(dobj);
			}
		}
            catch (Exception ex) {
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while populating Audit Interval.", ex);
    			throw new SyMException(1001, ex);  
	        }   
  }

	/**
	 * This method summarize overall client scan details for particular audit for a domain.
	 * @param domainName
	 * @param auditID
	 * @param customerID
	 * @param technicianID
	 * @throws SyMException
	 */
	public void summarizeClientScan(String domainName,Long auditID,Long customerID,Long technicianID) throws SyMException{
		// Counts this audit's computers in the domain by SCAN_STATUS: key 2 counts as success, 0
		// as failure and -1 as not done, and a missing key counts 0. Example: {2:5, 0:1} gives
		// success 5, failed 1, not done 0, total 6. Other status values are left out of the total.
		String sourceMethod = "summarizeClientScan";
		try{
			HashMap hash = getScanCount(domainName,auditID,customerID,technicianID);
			// The casts assume the status keys and counts come back as Integer values.
			Integer successCount=(Integer)hash.get(new Integer(2));
			Integer failureCount = (Integer)hash.get(new Integer(0));
			Integer notDoneCount = (Integer)hash.get(new Integer(-1));

			if(successCount==null)
				successCount = new Integer(0);

			if(failureCount==null)
				failureCount = new Integer(0);

			if(notDoneCount==null)
				notDoneCount = new Integer(0);

			int temp=successCount.intValue()+failureCount.intValue()+notDoneCount.intValue();
			Integer total =  new Integer(temp);

			// One scan summary row per domain per run; clearSummaryAlerts removed the earlier rows
			// for this customer and technician.
			Row scanSummaryRow = new Row("InvCustTechScanSummary");
			scanSummaryRow.set("CUSTOMER_ID",customerID);
			scanSummaryRow.set("TECH_ID", technicianID);
			scanSummaryRow.set("DOMAIN_NETBIOS_NAME",domainName);
			scanSummaryRow.set("TOTAL_COMPUTERS_COUNT",total);
			scanSummaryRow.set("SCAN_SUCCESS_COUNT",successCount);
			scanSummaryRow.set("SCAN_FAILED_COUNT",failureCount);
			scanSummaryRow.set("SCAN_NOT_DONE_COUNT",notDoneCount);

			DataObject dobj = SyMUtil.getPersistence().constructDataObject();
			dobj.addRow(scanSummaryRow);
			SyMLogger.debug(logger,sourceClass,sourceMethod, "DataObject : "+dobj);

			SyMUtil.getPersistence().add(dobj);
		}
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while generating Scan Summary alerts.", ex);
			// Wrapped with code 1001; summarizeAlerts rethrows it, which stops the remaining
			// domains.
			throw new SyMException(1001, ex);  
		}   
	}

private HashMap getScanCount(String domainName,Long auditID,Long customerID,Long technicianID) throws Exception {
		// Builds a grouped count of audited computers per SCAN_STATUS for one domain and customer,
		// limited to a restricted technician's computers when needed. The result is a map from
		// status to count.
		String sourceMethod               = "getScanCount";
				
			try {
				Column col       		  = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
				Criteria crit    		  = new Criteria(col,auditID,QueryConstants.EQUAL);
				Column col1               = Column.getColumn("InvAuditToComputerRel","SCAN_STATUS");
				Column col2               = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
				// The trailing false is passed to every domain-name criterion in this class.
				Criteria crit2            = new Criteria(col2, domainName, QueryConstants.EQUAL,false);
				Criteria criteria         = crit.and(crit2);
				criteria				  = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				List groupColList         = new ArrayList();
				groupColList.add(col1);
				GroupByClause groupByClause = new GroupByClause(groupColList);
				String id1 = "RESOURCE_ID";
				SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditToComputerRel"));
				query.addJoin(new Join("InvAuditToComputerRel", "Resource", new String[] {
						id1
					}, new String[] {
						id1
					}, Join.INNER_JOIN));
				query.addSelectColumn(Column.getColumn("InvAuditToComputerRel", "SCAN_STATUS"));
				// The count column is second, so getKeyValuePairData maps status (column 1) to
				// count (column 2).
				query.addSelectColumn(new Column("InvAuditToComputerRel", "RESOURCE_ID").count());
				boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
				if (technicianID != null && !isAdmin) {
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
							"RESOURCE_ID"
						}, new String[] {
							"RESOURCE_ID"
						}, Join.INNER_JOIN));
		
					criteria = criteria.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
				}
				query.setCriteria(criteria);
				query.setGroupByClause(groupByClause);
				

				HashMap hash = getKeyValuePairData(query);
				return hash;
			} catch (Exception ex) {
				throw ex;
			}
		}  
	
	
/**
 * Runs any two-column query and maps column 1 to column 2. With duplicate keys the later row wins;
 * with no rows the map is empty and not null.
 */
public HashMap getKeyValuePairData(SelectQuery query) throws Exception {
		String sourceMethod 			= "getKeyValuePairData";
		
		try {
					// Logs the generated SQL before running it.
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Received query : " + RelationalAPI.getInstance().getSelectSQL(query));

			HashMap hash = new HashMap();

			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			try {

				conn = relapi.getConnection();

				DataSet ds = relapi.executeQuery(query, conn);

				while (ds.next()) {
					Object key = ds.getValue(1);
					Object value = ds.getValue(2);
					hash.put(key, value);
				}
				ds.close();
			} catch (Exception ex) {
				throw ex;
			} finally {
				try {
					if(conn != null){
						conn.close();
					}
				} catch (Exception ex2) {
					logger.log(Level.SEVERE, " Exception while closing conneciton ", ex2);
				}
			}

			return hash;
		} catch (Exception ex) {
			throw ex;
		}
	}

/**
 * Summarizes the prohibited software found in the given audit for a domain,
 * stores the summary rows and sends alerts for the affected computers.
 */
private void summarizeProhibitedSW(Long taskID,String domainName,Long auditID,Long customerID,Long technicianID){
	// For each prohibited software found on this audit's computers in the domain, writes an
	// InvCustTechPSWSummary row. The row holds the current-scan count, the count over all
	// computers, and the computer names. It then raises a PROHIBITED_SW_IDENTIFIED alert per
	// computer through iterateHashAndSend, which records history so each software and computer
	// pair alerts once. Errors are logged and not rethrown.
	String sourceMethod = "summarizeProhibitedSW";
	try{
		String computerName = "";
		String softwareName = "";
		String softwareVersion = "";
		Properties invDetails = new Properties(); //required for Alert generation.	
		// hash1 counts computers in this audit per software ID.
		HashMap hash1 = getKeyValuePairData(getProhibitedSWQuery(domainName, auditID, customerID, technicianID));
		// A null audit ID drops the audit join, so hash2 counts across all managed computers in
		// the domain.
		HashMap hash2 = getKeyValuePairData(getProhibitedSWQuery(domainName, null, customerID, technicianID));
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		SelectQuery pswQuery 	= getProhibitedSWToComputerRelQuery(domainName,auditID,customerID,technicianID);
		// The relation DataObject is loaded once per domain and filtered in memory for each
		// software by getComputersBySWIDHash.
		DataObject relDobj 		= getProhibitedSWToComputerRelDO(domainName,auditID,customerID,technicianID);
		Iterator iterator = hash1.keySet().iterator(); //currScan prohibited count hash
		while(iterator.hasNext()){
			Long swID = (Long)iterator.next();
			
			Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
			invDetails.put("$software_id$",swID);
			// getComputersBySWID adds the software filter to the query it receives. Passing a
			// clone keeps the base query unchanged; otherwise the second software would be
			// filtered by both IDs and match nothing.
			String computers = getComputersBySWID((SelectQuery)pswQuery.clone(),swID,false);
			if(swRow!=null){
				softwareName = (String)swRow.get("SOFTWARE_NAME");
				softwareVersion = (String)swRow.get("SOFTWARE_VERSION");
				invDetails.put("$tech_id$",technicianID); //required for Alert generation.
				invDetails.put("$customer_id$",customerID); //required for Alert generation.
				int softwareType = ((Integer)swRow.get("SW_TYPE")).intValue();
				invDetails.put("$software_type$",getSoftwareAlertTypeName(softwareType)); //required for Alert generation.
				Row row = new Row("InvCustTechPSWSummary");
				row.set("CUSTOMER_ID",customerID);
				row.set("TECH_ID",technicianID);
				row.set("DOMAIN_NETBIOS_NAME",domainName);
				row.set("SOFTWARE_NAME",softwareName);
				row.set("SOFTWARE_VERSION",softwareVersion);
				// Stays null when the all-computers count has no entry for this software.
				row.set("TOTAL_INSTALL_COUNT",(Integer)hash2.get(swID));
				row.set("CURRSCAN_INSTALL_COUNT",(Integer)hash1.get(swID));
				String installedComp=computers;	

				// Strings over 250 characters are cut to 249 characters plus "...". For example, a
				// 300-character list becomes 252 characters. INSTALLED_COMPUTERS keeps the full
				// list, because trimValues was false.
				if(computers!=null && computers.length()>250){

					installedComp=computers.substring(0 ,249)+"...";
				}	
				row.set("COMPUTERS_TRIMMED",installedComp);
				row.set("INSTALLED_COMPUTERS",computers);
				
				invDetails.put("$domain_name$",domainName);//required for Alert generation.
				invDetails.put("$software_name$",softwareName); //required for Alert generation.
				invDetails.put("$software_version$",softwareVersion); //required for Alert generation.

				dobj.addRow(row);
				// Maps each computer's resource ID to a one-name list for the per-computer alerts.
				HashMap compHash = getComputersBySWIDHash(relDobj,swID);
				iterateHashAndSend(taskID,compHash,invDetails,AlertConstants.PROHIBITED_SW_IDENTIFIED);
			}
			else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : "+swID);
			}
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Prohibited SW DataObject in "+domainName +" : "+dobj);
		
		// Nothing is written when no prohibited software was found.
		if (dobj != null && !dobj.isEmpty())
			SyMUtil.getPersistence().add(dobj);
	}
	catch(Exception ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "Caught Exception while generating Prohibited SW alerts : ",ex);
	}
}

/**
 * This method returns a query with selected title SOFTWARE_ID and SOFTWARE_ID Count with group by for SOFTWARE_ID
 * @param domainName
 * @param auditID
 * @param customerID
 * @param technicianID
 * @return
 * 		SelectQuery
 * @throws Exception
 */
private SelectQuery getProhibitedSWQuery(String domainName,Long auditID,Long customerID,Long technicianID) throws Exception{
	// Builds a count of prohibited (IS_USAGE_PROHIBITED 2) installations per SOFTWARE_ID in a
	// domain. With an audit ID, computers come through InvAuditToComputerRel for that audit.
	// Without one, Resource is joined straight to the managed-software relation.
	try{
		// Logs only which form of the query is being built.
		if(auditID!=null){
			SyMLogger.info(logger,sourceClass,"getProhibitedSWQuery","Audit ID is not null");
		}
		else{
			SyMLogger.info(logger,sourceClass,"getProhibitedSWQuery","Audit ID is null");	
		}
		Column col = Column.getColumn("InvSW","IS_USAGE_PROHIBITED");
		Criteria crit2 = new Criteria(col,new Integer(2), QueryConstants.EQUAL);
		Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
		Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL,false);
		Join join1 = null;
		if(auditID!=null){
			join1 = new Join("InvComputerToManagedSWRel","InvAuditToComputerRel",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
		}

		Join join2 = new Join("InvComputerToManagedSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN);

		Join join3 =null;
		if(auditID!=null){
			join3 = new Join("InvAuditToComputerRel","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
		}
		else{
			join3 = new Join("InvComputerToManagedSWRel","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
		}
		Column col2 = Column.getColumn("InvSW","SOFTWARE_ID");
		List groupColList = new ArrayList();
		groupColList.add(col2);
		GroupByClause groupByClause = new GroupByClause(groupColList);

		crit2 = crit2.and(crit3);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
		if(join1!=null){
			query.addJoin(join1);
		}
		query.addJoin(join2);
		query.addJoin(join3);
		query.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
		// The count column is second, as getKeyValuePairData expects.
		query.addSelectColumn(new Column("InvSW","SOFTWARE_ID").count());
		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		if (technicianID != null && !isAdmin) {
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
					"RESOURCE_ID"
				}, new String[] {
					"RESOURCE_ID"
				}, Join.INNER_JOIN));
			crit2 = crit2.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
		}
		
		if(auditID!=null){
			Column col1 = Column.getColumn("InvAuditToComputerRel","AUDIT_ID");
			Criteria crit1 = new Criteria(col1,auditID,QueryConstants.EQUAL);
			query.setCriteria(crit1.and(crit2));
		}
		else{
			query.setCriteria(crit2);
		}
		
		query.setGroupByClause(groupByClause);
		return query;
	}
	catch(Exception ex){
		throw ex;
	}
}

/**
 * Summarizes software detected at or after the given time, which the caller sets from
 * LAST_MAIL_ALERT_GEN_TIME_ or the audit start. It writes InvCustTechNewlyDetectedSW rows with a
 * computer count and names per software, leaving out SW_FAMILY 2. DETECTED_TIME is taken from
 * InvSW, so a software row detected earlier does not show again when it appears on another
 * computer.
 */
private void summarizeNewlyDetectedSW(String domainName,Long auditStartTime,Long customerID,Long technicianID){
	String sourceMethod = "summarizeNewlyDetectedSW";
	try{
		String softwareName = "";
		String softwareVersion = "";
		Column col1 = Column.getColumn("InvSW","DETECTED_TIME");
		Criteria crit1 = new Criteria(col1,auditStartTime,QueryConstants.GREATER_EQUAL);
		Column col2 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
		Criteria crit2 = new Criteria(col2,domainName,QueryConstants.EQUAL,false);
		crit2=crit2.and(new Criteria(Column.getColumn(	"Resource","CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
 		Column swcol = Column.getColumn("InvSW","SW_FAMILY");
 		Criteria swcrit = new Criteria(swcol,Integer.valueOf(2),QueryConstants.NOT_EQUAL);
		Join join1 = new Join("InvComputerToManagedSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN);
		Join join2 = new Join("InvComputerToManagedSWRel","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
		List groupColList = new ArrayList();
		// Grouping on MANAGED_SW_ID gives one count of computers per software.
		groupColList.add(Column.getColumn("InvComputerToManagedSWRel","MANAGED_SW_ID"));
		GroupByClause groupByClause = new GroupByClause(groupColList);
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
		query.addJoin(join1);
		query.addJoin(join2);
		boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		if (technicianID != null && !isAdmin) {
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {
					"RESOURCE_ID"
				}, new String[] {
					"RESOURCE_ID"
				}, Join.INNER_JOIN));
			crit2 = crit2.and(new Criteria(Column.getColumn(	"UserResourceMapping","LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
		}
		query.addSelectColumn(Column.getColumn("InvComputerToManagedSWRel","MANAGED_SW_ID"));
		query.addSelectColumn(new Column("InvComputerToManagedSWRel","MANAGED_SW_ID").count());
		query.setCriteria(crit1.and(crit2).and(swcrit));
		query.setGroupByClause(groupByClause);
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Summarize Newly Detected Software Query  :" + (RelationalAPI.getInstance().getSelectSQL(query)));
		HashMap hash = getKeyValuePairData(query);
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		
		// The base relation query is built once and cloned per software below.
		SelectQuery selectQuery = getNewDetectedSWToComputerRel(domainName,auditStartTime,customerID,technicianID);
		
		Iterator iterator = hash.keySet().iterator();
		while(iterator.hasNext()){
			Long swID = (Long)iterator.next();
			Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
			// trimValues true stops adding names before the joined string would pass 255
			// characters.
			String computers = getComputersBySWID((SelectQuery)selectQuery.clone(), swID, true);
			if(swRow!=null){
				Row row = new Row("InvCustTechNewlyDetectedSW");
				row.set("CUSTOMER_ID",customerID);
				row.set("TECH_ID",technicianID);
				row.set("DOMAIN_NETBIOS_NAME",domainName);
				softwareName = (String)swRow.get("SOFTWARE_NAME");
				softwareVersion = (String)swRow.get("SOFTWARE_VERSION");
				row.set("SOFTWARE_NAME",softwareName);
				row.set("SOFTWARE_VERSION",softwareVersion);
				row.set("DETECTED_COUNT",(Integer)hash.get(swID));
				// DETECTED_COMPUTERS gets the list already capped at 255 characters; the copy
				// below is cut further for display.
				row.set("DETECTED_COMPUTERS",computers);
					if(computers!=null && computers.length()>250){
						
						// Over 250 characters keeps the first 249 plus "...". For example, 253
						// characters become 252.
						computers=computers.substring(0 ,249)+"...";
					}	
				row.set("COMPUTERS_TRIMMED",computers);
				dobj.addRow(row);
			}
			else{
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : "+swID);
			}
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod, "Newly Detected SW DataObject in "+domainName +" : "+dobj);
		// Nothing is written when no newly detected software was found.
		if (dobj != null && !dobj.isEmpty())
			SyMUtil.getPersistence().add(dobj);
	}
	catch(DataAccessException ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "DataAccessException while generating New detected SW alert : ",ex);
	}
	catch(Exception ex){
		SyMLogger.error(logger,sourceClass,sourceMethod, "Exception while generating New detected SW alert : ",ex);
	}
}
    
    /**
     * Writes one InvCustTechNewlyInstalledSW row per software installed in this audit and domain.
     * Each row holds the highest computer ID that installed it in this audit, the count in this
     * audit, and the count over all audits. Errors are logged only.
     */
    public void summarizeNewlyInstalledSW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeNewlyInstalledSW";
        try {

        	HashMap hash1 = new HashMap();
            SelectQuery query = getNewlyInstalledSWQuery(domainName, auditID, true, customerID, technicianID);                        
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
            	conn = relapi.getConnection();
            	ds = relapi.executeQuery(query, conn);
            	while (ds.next()) {
            		// Columns: 1 software ID, 2 highest COMPUTER_ID, 3 install count, as built
            		// with bIncludeResID true.
            		Object key = ds.getValue(1);
            		Object[] value = new Object[2];
            		value[0] = ds.getValue(2);
            		value[1] = ds.getValue(3);
            		hash1.put(key, value);
            	}
            	ds.close();
            } catch (Exception ex) {
            	throw(ex);
            } finally {
            	try {
	                if(conn != null){
	                	conn.close();
	                }
                } catch (Exception ex) {
                	logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
            
            // Without the audit ID and the resource column, this counts install history rows for
            // the software across all audits, so one computer installing twice counts twice.
            HashMap hash2 = getKeyValuePairData(getNewlyInstalledSWQuery(domainName, null, false, customerID, technicianID));          
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
          
            Iterator  iterator = hash1.keySet().iterator();
            while(iterator.hasNext()){
            	Long swID = (Long) iterator.next();
            	Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
            	if (swRow != null) {
                	Row row = new Row("InvCustTechNewlyInstalledSW");
            		row.set("CUSTOMER_ID", customerID);
                	row.set("TECH_ID", technicianID);
                	row.set("DOMAIN_NETBIOS_NAME", domainName);
                	row.set("SOFTWARE_NAME", (String)swRow.get("SOFTWARE_NAME"));
                	row.set("SOFTWARE_VERSION", (String)swRow.get("SOFTWARE_VERSION"));
                	row.set("TOTAL_INSTALL_COUNT", (Integer)hash2.get(swID));
                	Object[] value = (Object[]) hash1.get(swID);
                	// Only one computer is stored per software: the highest resource ID among this
                	// audit's installs.
                	row.set("RECENTLY_INSTALLED_RESID", (Long) value[0]);
                	row.set("CURRSCAN_INSTALL_COUNT", (Integer) value[1]);
                	dobj.addRow(row);
            	} else {
            		SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row return null for SW_ID : " + swID);
            	}
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly Installed SW DataObject in " + domainName + " : " + dobj);
            if ((dobj != null) && !dobj.isEmpty()) {
            	SyMUtil.getPersistence().add(dobj);
            }
        } catch (Exception ex) {
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Caught Exception while generating New Installed SW alerts : ", ex);
        }
    }
    
    /**
     * Builds a query over installed software grouped by SOFTWARE_ID, selecting the SOFTWARE_ID,
     * optionally the highest COMPUTER_ID, and the install count.
     * A non-null auditID restricts the query to that audit; null covers all audits.
     */
    private SelectQuery getNewlyInstalledSWQuery(String domainName, Long auditID, boolean bIncludeResID, Long customerID, Long technicianID) throws Exception{
    	// The select order depends on bIncludeResID. With it, the maximum COMPUTER_ID sits between
    	// SOFTWARE_ID and the count, so the count is column 3; without it, the count is column 2.
    	String sourceMethod = "getNewlyInstalledSWQuery";
        try {
            Column col11 = Column.getColumn("InvSWAuditHistory","SOFTWARE_ID");

            List groupColList = new ArrayList();
            groupColList.add(col11);
        
            GroupByClause groupByClause = new GroupByClause(groupColList);
        
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            Criteria crit2 = new Criteria(col2, new Integer(1), QueryConstants.EQUAL);        // Op type 1 Installed
                    
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL, false); 
            // The customer and domain criteria apply in both forms of the query.
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            crit2 = crit2.and(crit3);
            
            String id1 = "INV_AUDIT_HISTORY_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",new String[]{id1},new String[]{id1},Join.INNER_JOIN));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            
            query.addSelectColumn(Column.getColumn("InvSWAuditHistory","SOFTWARE_ID"));
            if(bIncludeResID)
            query.addSelectColumn((Column.getColumn("InvAuditHistory","COMPUTER_ID")).maximum());
            query.addSelectColumn((new Column("InvSWAuditHistory","SOFTWARE_ID")).count());
            
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
            if (technicianID != null && !isAdmin) {
            	query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            	crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
            }
            // A null audit ID leaves out the audit criterion, so the query covers install history
            // of every audit.
            Criteria crit1;
            if(auditID != null)
            {
                Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
                crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);    
                query.setCriteria(crit1.and(crit2));
            }
            else
                query.setCriteria(crit2);
            
            query.setGroupByClause(groupByClause);
            
            return query;
     
        } catch (Exception ex) {
        	throw(ex);
        }
    }
        
    /**
     * Writes one InvCustTechUnInstalledSW row per software and computer pair uninstalled in this
     * audit and domain. Rows with a missing ID or an unknown software are skipped, and errors are
     * logged only.
     */
    private void summarizeUninstalledSW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeUninstalledSW";

    	try {
            boolean isAdded = false;
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
        
            Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
            Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);    
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            Criteria crit2 = new Criteria(col2, new Integer(3), QueryConstants.EQUAL);        // Op type 3 uninstall
        
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL, false); 
            crit3 = crit3.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            	
            String id1 = "INV_AUDIT_HISTORY_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",new String[]{id1},new String[]{id1},Join.INNER_JOIN));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            // Columns: 1 SOFTWARE_ID, 2 the computer it was uninstalled from.
            query.addSelectColumn((Column.getColumn("InvSWAuditHistory","SOFTWARE_ID")).distinct());
            query.addSelectColumn(Column.getColumn("InvAuditHistory","COMPUTER_ID"));
        
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                crit3 = crit3.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
            }
            query.setCriteria(crit1.and(crit2.and(crit3)));
        
            List arrList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
            
                while (ds.next()) {
                    Object[] value = new Object[2];
                    value[0] = ds.getValue(1);
                    value[1] = ds.getValue(2);

                    // Rows with a null software or computer ID are skipped.
                    if (value[0] != null && value[1] != null) {
                        Row swRow = InvDBUtil.getInstance().getSWRowByID((Long) value[0]);
                        if (swRow != null) {
                            Row Hrow = new Row("InvCustTechUnInstalledSW");
                            Hrow.set("CUSTOMER_ID", customerID);
                            Hrow.set("TECH_ID", technicianID);
                            Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                            Hrow.set("SOFTWARE_NAME", (String)swRow.get("SOFTWARE_NAME"));
                            Hrow.set("SOFTWARE_VERSION", (String)swRow.get("SOFTWARE_VERSION"));
                            Hrow.set("RESOURCE_ID", (Long) value[1]);
                            dobj.addRow(Hrow);
                            if(!isAdded)
                                isAdded = true;
                        }
                    }
                }
                ds.close();
            } catch (Exception ex) {
                throw(ex);
            } finally {
                try {
                    if(conn != null){
                        conn.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
     
            // The DataObject is saved only when at least one row was added.
            if(isAdded)
            {
                SyMUtil.getPersistence().add(dobj);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tUNINSTALLED SW : " + arrList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }
    
    /**
     * Writes one InvCustTechNewlyIdentifiedHW row per hardware ID with components detected at or
     * after the given time in the domain. Each row holds the component count, the computer names
     * (at most 20 names and 255 characters) and a shortened copy for display.
     */
    private void summarizeNewlyDetectedHW(String domainName, Long auditStartTime, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeNewlyDetectedHW";

    	try {
            // hardware detected at or after the audit start time
            Column col1 = Column.getColumn("InvHW","DETECTED_TIME");
            // The window start is LAST_MAIL_ALERT_GEN_TIME_ or the audit start, as passed by
            // summarizeAlerts.
            Criteria crit1 = new Criteria(col1, auditStartTime, QueryConstants.GREATER_EQUAL);
            
            Column col2 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit2 = new Criteria(col2, domainName, QueryConstants.EQUAL, false); 
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            
            Join join1 = new Join("InvHWComponent","InvHW", new String[]{"HW_ID"},new String[]{"HW_ID"},Join.INNER_JOIN);
            Join join2= new Join("InvHWComponent","Resource", new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
                
            List groupColList = new ArrayList();
            // One row per HW_ID; the count is the number of matching component rows.
            groupColList.add(Column.getColumn("InvHWComponent","HW_ID"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
        
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            query.addJoin(join1);
            query.addJoin(join2);
            
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            
            if (technicianID != null && !isAdmin){
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
            }

            query.addSelectColumn(Column.getColumn("InvHWComponent","HW_ID"));
            query.addSelectColumn((new Column("InvHWComponent","HW_ID")).count());
        
            query.setCriteria(crit1.and(crit2));
        
            query.setGroupByClause(groupByClause);
        
            HashMap hash = getKeyValuePairData(query);
        
	    if (hash != null) {
        
	        boolean isAdded = false;
	        DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                // Loaded once and filtered in memory for each hardware ID by
                // getNewHWDetectedComputers.
                DataObject relDobj = getNewDetectedHWToComputerRel(domainName, auditStartTime, customerID, technicianID);
        
	        Iterator  iterator = hash.keySet().iterator();
	        while(iterator.hasNext()){
	            Long hwID = (Long) iterator.next();
                    Row hwRow = InvDBUtil.getInstance().getInvHWRowByID(hwID);
                    String computers = getNewHWDetectedComputers(relDobj, hwID, true);
                    if (hwRow != null) {
                    	Row Hrow = new Row("InvCustTechNewlyIdentifiedHW");
                        Hrow.set("CUSTOMER_ID", customerID);
                        Hrow.set("TECH_ID", technicianID);
                        Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                        Hrow.set("HW_NAME", (String)hwRow.get("HW_NAME"));
                        int type = (Integer)hwRow.get("COMPONENT_TYPE");
                        // Stores the type's display name; summarizeRemovedHW stores the numeric
                        // type as text instead.
                        Hrow.set("HW_TYPE", InvDBUtil.getInvObjectName(type));
                        Hrow.set("DETECTED_COUNT", (Integer)hash.get(hwID));
                        Hrow.set("DETECTED_COMPUTERS", computers);
                        // shortened list of computers for display
                        String installedComp = computers;
                    	// Same cut as the software summaries: over 250 characters keeps 249 plus
                    	// "...".
                    	if (computers != null && computers.length() > 250) {
                        	installedComp = computers.substring(0,249) + "...";
                    	}
                    	Hrow.set("COMPUTERS_TRIMMED", installedComp);
                        dobj.addRow(Hrow);
                        if(!isAdded)
                        	isAdded = true;
                    } else {
                    	SyMLogger.info(logger, sourceClass, sourceMethod, "InvHW row return null for HW_ID : " + hwID);
                    }
		}
	                
                // The DataObject is saved only when at least one row was added.
                if(isAdded)
	        {
		    SyMUtil.getPersistence().add(dobj);
	        }               
            }               	
        SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
        SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tNEWLY DETECTED HW : " + hash);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
	        } catch (Exception ex) {
	        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
	        }
    }
    
    /**
     * Writes one InvCustTechRemovedHW row per hardware removed in this audit and domain. Entries
     * already recorded for the same name, type, domain, computer, customer and technician, whether
     * stored earlier or added earlier in this batch, are skipped. For example, the same device
     * removed twice from one computer yields one row.
     */
    private void summarizeRemovedHW(String domainName, Long auditID, Long customerID, Long technicianID) {
    	String sourceMethod = "summarizeRemovedHW";
    	
    	try {
            boolean isAdded = false;
            DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                
            Column col1 = Column.getColumn("InvAuditHistory","AUDIT_ID");
            Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);    
            Column col2 = Column.getColumn("InvAuditHistory","OPERATION_TYPE");
            Criteria crit2 = new Criteria(col2, new Integer(3), QueryConstants.EQUAL);        // Op type 3 Removed
                
            Column col3 = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
            Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL, false); 
            crit3 = crit3.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                
            String id1 = "INV_AUDIT_HISTORY_ID";
            String id2 = "RESOURCE_ID";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
            query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory",new String[]{id1},new String[]{id1},Join.INNER_JOIN));
            query.addJoin(new Join("InvAuditHistory", "Resource",new String[]{"COMPUTER_ID"},new String[]{id2},Join.INNER_JOIN));
                
            // Columns: 1 history ID, 2 computer, 3 hardware name, 4 hardware type.
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","INV_AUDIT_HISTORY_ID"));
            query.addSelectColumn (Column.getColumn("InvAuditHistory","COMPUTER_ID"));
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","HARDWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvHWAuditHistory","HARDWARE_TYPE"));
              
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
            if (technicianID != null && !isAdmin) {
                query.addJoin(new Join("Resource", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                crit3 = crit3.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID ,QueryConstants.EQUAL));
            }
            query.setCriteria(crit1.and(crit2.and(crit3)));

            List arrList = new ArrayList();
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                	
                while (ds.next()) {
                    Object[] value = new Object[4];
                    value[0] = ds.getValue(1);
                    value[1] = ds.getValue(2);
                    value[2] = ds.getValue(3);
                    value[3] = ds.getValue(4);
                    // Rows with any null column are skipped.
                    if (value[0] != null && value[1] != null &&
                         value[2] != null && value[3] != null) {
                        // The InvHW row is found by hardware name and type, not by an ID.
                        Row hwRow = InvDBUtil.getInstance().getInvHWRowByID(value[2].toString(), (Integer) value[3]);
                        if (hwRow != null) {
                            // Per-row try: a failure on one entry is logged and the loop goes on
                            // with the next.
                            try {
                                Row removedRow = InvDBUtil.getInstance().getInvRemovedHWRowByID(hwRow.get("HW_NAME").toString(), 
                                    Integer.parseInt(hwRow.get("COMPONENT_TYPE").toString()), domainName, Long.parseLong(value[1].toString()), customerID, technicianID);
                                // No matching row is already stored for this name, type, domain,
                                // computer, customer and technician.
                                if (removedRow == null) {
                                    // Also skips duplicates already added to this batch, which the
                                    // stored-row check cannot see.
                                    if(!InvDBUtil.getInstance().checkRowExists(dobj, hwRow.get("HW_NAME").toString(), 
                                        hwRow.get("COMPONENT_TYPE").toString(), domainName, Long.parseLong(value[1].toString()), customerID, technicianID)) {
                                        Row Hrow = new Row("InvCustTechRemovedHW");
                                        Hrow.set("HW_NAME", (String)hwRow.get("HW_NAME"));
                                        // The numeric component type is stored as text here.
                                        Hrow.set("HW_TYPE", hwRow.get("COMPONENT_TYPE").toString());
                                        Hrow.set("CUSTOMER_ID", customerID);
                                        Hrow.set("TECH_ID", technicianID);
                                        Hrow.set("DOMAIN_NETBIOS_NAME", domainName);
                                        Hrow.set("RESOURCE_ID", (Long) value[1]);
                                        dobj.addRow(Hrow);
                                        if(!isAdded)
                                            isAdded = true;
                                    }
                                }
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, " Exception while adding removed hardware to InvRemovedHW table ",e);
                            }
                        }
                    }
                }
                ds.close();
            } catch (Exception ex) {
                throw(ex);
            } finally {
                try {
                    if(conn != null){
                        conn.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, " Exception while closing conneciton ", ex);
                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "\t\tREMOVED HW (AUDIT) : " + arrList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "=========================================");
            // Saved only when at least one new row was added.
            if(isAdded)
            {
                SyMUtil.getPersistence().add(dobj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * For each of the customer's software with negative REMAINING_COPIES, writes an
     * InvCustTechUnderLicSWAlert row with purchased, used and shortage counts. It then passes the
     * details to licenseAlertCheck for an UNDER_LICENSE alert. Errors are logged and end the loop.
     */
    private void generateUnderLicenseAlert(Long resID, Long taskID, Long customerID, Long technicianID) {
        String sourceMethod = "generateUnderLicenseAlert";
        try {
            Properties invDetails = new Properties();
            boolean isAdded = false;
            DataObject dobj = null;
            DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria criteria =  new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL );
            // Negative remaining copies means more installations than purchased licenses.
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage","REMAINING_COPIES"),new Long(0),QueryConstants.LESS_THAN));

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            dobj = SyMUtil.getPersistence().get(selectQuery);
            if (dobj != null && (!dobj.isEmpty())) {
                Iterator iter = dobj.getRows("InvSWLicenseUsage");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    Long swID = (Long) row.get("SOFTWARE_ID");
                    invDetails.put("$software_id$",swID);
                    // Option 1 removes over-license history for this software, so the under/over
                    // check in licenseAlertCheck sees only under-license history.
                    deleteLicAlertHisDetails(swID.longValue(), 1);
                    Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
                    // Shortage is used minus purchased; for example 12 used of 10 purchased gives
                    // 2.
                    HashMap hash = getSWLicenseDetails(swID);
                    if ( swRow != null &&  hash != null){
                        Row summaryRow = new Row("InvCustTechUnderLicSWAlert");
                        summaryRow.set("CUSTOMER_ID",customerID);
                        summaryRow.set("TECH_ID",technicianID);
                        summaryRow.set("SOFTWARE_NAME",(String)swRow.get("SOFTWARE_NAME"));
                        summaryRow.set("SOFTWARE_VERSION",(String)swRow.get("SOFTWARE_VERSION"));
                        summaryRow.set("PURCHASED_COUNT",(Integer)hash.get("PURCHASED_COUNT"));
                        summaryRow.set("USED_COUNT",(Integer)hash.get("USED_COPIES"));
                        summaryRow.set("SHORTAGE_COUNT",(Integer)hash.get("SHORTAGE_COUNT"));
                        invDetails.put("$customer_id$",(Long) swRow.get("CUSTOMER_ID"));
                        invDetails.put("$tech_id$",technicianID);
                        newdobj.addRow(summaryRow);
                        if(!isAdded){
                            isAdded = true;
                        }
                        String swName = (String)swRow.get("SOFTWARE_NAME");
                        String swVersion = (String)swRow.get("SOFTWARE_VERSION");
                        int softwareType = (Integer) swRow.get("SW_TYPE");
                        invDetails.put("$software_type$",getSoftwareAlertTypeName(softwareType));
                        // The dates come from the last license entry read by getSWLicenseDetails.
                        long purchaseDateVal = (Long)hash.get("PURCHASE_DATE");
                        long expiryDateVal = (Long)hash.get("EXPIRY_DATE");
                        String dateFormat = "MMM dd, yyyy";
                        // Dates are shown as text like "Jan 05, 2024" in the "MMM dd, yyyy"
                        // pattern.
                        String purchasedDate = DateTime.longdateToString(purchaseDateVal, dateFormat);
                        String expiryDate = DateTime.longdateToString(expiryDateVal, dateFormat);
                        invDetails.put("$purchased_date$", purchasedDate);
                        invDetails.put("$expiry_date$",expiryDate);

                        invDetails.put("$software_name$",swName);
                        invDetails.put("$software_version$",swVersion);
                        invDetails.put("$purchase_licenses$", (Integer)hash.get("PURCHASED_COUNT"));
                        invDetails.put("$used_licenses$",(Integer)hash.get("USED_COPIES"));
                        invDetails.put("$shortage_licenses$",(Integer)hash.get("SHORTAGE_COUNT"));
                        // licenseAlertCheck decides, from history and the percent threshold,
                        // whether this software alerts now.
                        licenseAlertCheck(resID, taskID, invDetails, AlertConstants.UNDER_LICENSE);
                    }

                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Under Licensed SW : " + dobj);
                // Summary rows are saved once after the loop, and only when at least one was
                // built.
                if(isAdded){
                    SyMUtil.getPersistence().add(newdobj);
                }

            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * Raises a whole-computer or per-partition disk space alert for one resource when that alert
     * type is enabled. A null resource ID does nothing. Errors are logged only.
     */
    private void generateDiskSpaceAlert(Long resourceID, Long taskID, Long customerID, Long technicianID, Long alertType) {
        String methodName = "generateDiskSpaceAlert";
        SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Disk Space Alert");
        try {
            // Fills the enabled list when this runs on the short path, before generateInvAlerts
            // has loaded it.
            if(alertsEnabledList==null){
                alertsEnabledList = this.getAlertsEnabledList(technicianID, customerID);
            }
            if(isAlertEnabled(alertType)){
            if(resourceID != null){
                Properties invDetails = new Properties();
                invDetails.put("$tech_id$", technicianID);
                invDetails.put("$customer_id$",customerID);
                invDetails.put("$resource_id$", resourceID);

                List compDetails = InvDBUtil.getInstance().getComputerAndDomainName(resourceID);
                // Computer and domain names are set only when both are returned; otherwise those
                // placeholders keep any earlier value or stay unset.
                if(compDetails.size() >= 2) {
                    String computerName = (String)compDetails.get(0);
                    String domainName = (String)compDetails.get(1);
                    invDetails.put("$computer_name$",computerName);
                    invDetails.put("$domain_name$",domainName);
               }
                // Any other alert type does nothing.
                if (alertType == AlertConstants.DISK_SPACE_ALERT) {
                    this.generateComputerDiskSpaceAlert(customerID, resourceID, invDetails, alertType);
                } else if (alertType == AlertConstants.PARTITION_DISK_SPACE_ALERT) {
                    this.generateDiskPartitionAlert(customerID, resourceID, invDetails, alertType);
                }
            }
           }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occured.", ex);
        }
    }

    /**
     * Mails once per local-disk partition of the computer whose FREE_PERCENTAGE is below the
     * customer's threshold. A threshold of -1 turns the check off, and partitions with SIZE 0 are
     * left out.
     */
    private void generateDiskPartitionAlert(Long customerID, Long resourceID, Properties invDetails, Long alertType) {
        String methodName = "generateDiskPartitionAlert";
        try {
            SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Disk Partition Alert");

            int specifiedPercent = AlertsUtil.getInstance().getDiskSpaceAlertPercent(customerID, alertType);
            if(specifiedPercent != -1){

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLogicalDisk"));
                selectQuery.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
                Criteria criteria =  new Criteria(Column.getColumn("InvHWComponent","COMPUTER_ID"),resourceID,QueryConstants.EQUAL );
                criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk","DRIVE_TYPE"),"Local Disk",QueryConstants.EQUAL));
                // Strictly below: a partition at exactly the threshold percent does not alert.
                criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk","FREE_PERCENTAGE"),specifiedPercent,QueryConstants.LESS_THAN));
                criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk","SIZE"),0L,QueryConstants.GREATER_THAN));

                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                selectQuery.setCriteria(criteria);
                DataObject dobj = SyMUtil.getPersistence().get(selectQuery);

                if (dobj != null && (!dobj.isEmpty())) {
                    Iterator iter = dobj.getRows("InvLogicalDisk");
                    // One mail per matching partition; the partition keys in invDetails are
                    // overwritten on each pass.
                    while (iter.hasNext()) {
                        Row row = (Row) iter.next();
                        invDetails.put("$partition_label$", row.get("NAME"));
                        Long totalSizeBytes = (Long) row.get("SIZE");
                        // Sizes are rounded to whole binary gigabytes, and below half a gigabyte
                        // they switch to megabytes. For example, 400,000,000 bytes rounds to 0 GB
                        // and is shown as "381 MB"; 536,870,912 bytes rounds to "1 GB".
                        Long totalSize = Math.round(totalSizeBytes / 1073741824.0);
                        String totalSizeStr = String.format("%d GB", totalSize);

                        if (totalSize == 0) {
                            totalSize = Math.round(totalSizeBytes/1048576.0);
                            totalSizeStr = String.format("%d MB", totalSize);
                        }
                        invDetails.put("$partition_capacity$", totalSizeStr);
                        Long freeSpaceBytes = (Long)row.get("FREE_SPACE");
                        // Free space uses the same GB, then MB, rule as the capacity.
                        Long freeSpace= Math.round(freeSpaceBytes / 1073741824.0);
                        String freeSpaceStr = String.format("%d GB", freeSpace);
                        if (freeSpace == 0) {
                            freeSpace = Math.round(freeSpaceBytes/1048576.0);
                            freeSpaceStr = String.format("%d MB", freeSpace);
                        }
                        invDetails.put("$partition_free_space$", freeSpaceStr);
                        invDetails.put("$partition_free_percentage$", row.get("FREE_PERCENTAGE"));
                        invDetails.put("$specified_percent$",specifiedPercent);
                        SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Going to Send Partition Disk Space Alert ");
                        this.sendInventoryAlert(invDetails, alertType);
                    }
               }
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occured.", ex);
        }
    }

    /**
     * Mails when the computer's overall free disk percentage is strictly below the customer's
     * threshold. A threshold of -1 turns the check off, and missing disk info sends nothing.
     */
    private void generateComputerDiskSpaceAlert(Long customerID, Long resourceID, Properties invDetails, Long alertType) {
        String methodName = "generateComputerDiskSpaceAlert";
        try {
            SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Computer  Disk Space Alert");

            int specifiedPercent = AlertsUtil.getInstance().getDiskSpaceAlertPercent(customerID, alertType);
            if(specifiedPercent != -1){

                Hashtable diskInfo = AlertsUtil.getInstance().getComputerDiskInfo(resourceID);

                if(diskInfo!=null && diskInfo.containsKey("percentFree")){
                    Float freePercent = (Float)diskInfo.get("percentFree");
                    // The Float is compared with the int threshold by unboxing.
                    if(freePercent < specifiedPercent){
                        // "##.##" keeps at most two decimals, so 7.456 is shown as "7.46" and 12.5
                        // as "12.5".
                        DecimalFormat percentFormat = new DecimalFormat("##.##");
                        invDetails.put("$specified_percent$", specifiedPercent);
                        invDetails.put("$free_percentage$", percentFormat.format(freePercent));
                        invDetails.put("$total_capacity$", diskInfo.get("totalSize"));
                        invDetails.put("$total_free_space$",diskInfo.get("freeSpace"));
                        SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Going to Send Computer Disk Space Alert");
                        this.sendInventoryAlert(invDetails, alertType);
                    }
                }
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occured.", ex);
        }
    }

     /**
      * Mails once per certificate of the customer that expires within the configured days and has
      * ALERT_SENT false. Only certificates linked to at least one computer are read. resourceID is
      * not part of the query, so certificates of all the customer's computers are checked. Each
      * mailed certificate is then marked as sent.
      */
     private void generateComputerCertificateAlert(Long resourceID, Long taskID, Long customerID, Long technicianID, Long alertType) {
        String methodName = "generateCertificateAlert";

        SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Certificate Alert");

        try {
            if(alertsEnabledList==null){
                alertsEnabledList = this.getAlertsEnabledList(technicianID, customerID);
            }
            if(isAlertEnabled(alertType)){
                String dateFormat = "MMM dd yyyy HH:mm:ss";
                Properties invDetails = new Properties();
                invDetails.put("$tech_id$", technicianID);
                invDetails.put("$customer_id$",customerID);

                // A value of -1 turns certificate alerts off for this customer.
                int certificateAlertDays = AlertsUtil.getInstance().getCertificateAlertDays(customerID, technicianID, AlertConstants.CERTIFICATE_ALERT);

                if(certificateAlertDays != -1) {
                    InvCertificateUtils certificateUtils = InvCertificateUtils.getInstance();

                    Criteria alertSentCrit =new Criteria(Column.getColumn("InvCertificates","ALERT_SENT"),false,QueryConstants.EQUAL );
                    Criteria  expiringCrit = certificateUtils.getExpiringInCriteria(certificateAlertDays);

                    Criteria custCrit =  new Criteria(Column.getColumn("InvCertificates","CUSTOMER_ID"),customerID,QueryConstants.EQUAL );

                    SelectQuery certQuery = new SelectQueryImpl(Table.getTable("InvCertificates"));
                    certQuery.addSelectColumn(Column.getColumn(null, "*"));
                    certQuery.addJoin(new Join("InvCertificates", "InvCertToComputerRel", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
                    certQuery.setCriteria(alertSentCrit.and(expiringCrit).and(custCrit));
                    DataObject certificateDO = SyMUtil.getPersistence().get(certQuery);
                    if (certificateDO != null && (!certificateDO.isEmpty())) {
                        Iterator certAlertRows = certificateDO.getRows("InvCertificates");
                        while (certAlertRows.hasNext()) {
                            Row certAlertRow = (Row) certAlertRows.next();

                            String issuedTo = (String) certAlertRow.get("ISSUED_TO");
                            String issuedBy = (String) certAlertRow.get("ISSUED_BY");
                            Long validTo = (Long) certAlertRow.get("VALID_TO");
                            Long validFrom = (Long) certAlertRow.get("VALID_FROM");

                            String validToDate = DateTime.longdateToString(validTo, dateFormat);
                            String validFromDate = DateTime.longdateToString(validFrom, dateFormat);

                            invDetails.put("$issued_to$", issuedTo);
                            invDetails.put("$issued_by$", issuedBy);
                            invDetails.put("$valid_from$", validFromDate);
                            invDetails.put("$expiry_date$", validToDate);
                            invDetails.put("$specified_days$", certificateAlertDays);

                            SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Going to Send Certificate Alert ");
                            this.sendInventoryAlert(invDetails, alertType);

                            // Marking the row prevents a second mail for the same certificate. The
                            // flags are saved together after the loop, so if that update fails the
                            // certificates mail again on the next run.
                            certAlertRow.set("ALERT_SENT", true);
                            certificateDO.updateRow(certAlertRow);

                        }
                        SyMUtil.getPersistence().update(certificateDO);
                    }

                }
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, methodName, "Exception occurred while generating Certificate alerts", ex);
        }
    }

    /**
     * For each of the customer's software with positive REMAINING_COPIES, fills excess-license
     * details and passes them to licenseAlertCheck for an OVER_LICENSE alert. No summary rows are
     * written. Errors are logged and end the loop.
     */
    private void generateOverLicenseAlert(Long resID, Long taskID, Long customerID, Long technicianID) {
        String sourceMethod = "generateOverLicenseAlert";
        try {
            Properties invDetails = new Properties();
            boolean isAdded = false;
            DataObject dobj = null;
            SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria criteria =  new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL );
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage","REMAINING_COPIES"),new Long(0),QueryConstants.GREATER_THAN));

            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            dobj = SyMUtil.getPersistence().get(selectQuery);
            if (dobj != null && (!dobj.isEmpty())) {
                Iterator iter = dobj.getRows("InvSWLicenseUsage");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    Long swID = (Long) row.get("SOFTWARE_ID");
                    invDetails.put("$software_id$",swID);
                    // Option 2 removes under-license history for this software before the
                    // over-license check.
                    deleteLicAlertHisDetails(swID.longValue(), 2);
                    Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
                    HashMap hash = getSWLicenseDetails(swID);
                    if(hash != null){
                        long purchaseDateVal = (Long)hash.get("PURCHASE_DATE");
                        long expiryDateVal = (Long)hash.get("EXPIRY_DATE");
                        String dateFormat = "MMM dd, yyyy";
                        String purchasedDate = DateTime.longdateToString(purchaseDateVal, dateFormat);
                        String expiryDate = DateTime.longdateToString(expiryDateVal, dateFormat);
                        invDetails.put("$purchased_date$", purchasedDate);
                        invDetails.put("$expiry_date$",expiryDate);

                         String swName = (String)swRow.get("SOFTWARE_NAME");
                        String swVersion = (String)swRow.get("SOFTWARE_VERSION");
                        int softwareType = (Integer) swRow.get("SW_TYPE");
                        invDetails.put("$software_type$",getSoftwareAlertTypeName(softwareType));

                        invDetails.put("$software_name$",swName);
                        invDetails.put("$software_version$",swVersion);
                        invDetails.put("$customer_id$",(Long) swRow.get("CUSTOMER_ID"));
                        invDetails.put("$tech_id$",technicianID);
                        invDetails.put("$purchase_licenses$", (Integer)hash.get("PURCHASED_COUNT"));
                        invDetails.put("$used_licenses$",(Integer)hash.get("USED_COPIES"));
                        // Shortage is used minus purchased and negative here, so its absolute
                        // value is the excess. For example, 6 used of 10 purchased gives a
                        // shortage of -4 and an excess of 4.
                        invDetails.put("$excess_licenses$",Math.abs((Integer)hash.get("SHORTAGE_COUNT")));
                        invDetails.put("$shortage_licenses$",Math.abs((Integer)hash.get("SHORTAGE_COUNT")));
                       licenseAlertCheck(resID, taskID, invDetails, AlertConstants.OVER_LICENSE);
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Over Licensed SW : " + dobj);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * Sums NO_OF_COPIES over all license entries of the software and compares the total with
     * TOTAL_INSTALLATIONS. Example: entries of 5 and 3 copies with 10 installations give
     * PURCHASED_COUNT 8, USED_COPIES 10, SHORTAGE_COUNT 2. The purchase and expiry dates are taken
     * from the last entry in the list.
     */
    private HashMap getSWLicenseDetails(Long swID) throws Exception{
        try{
            InvSWLicenseHandler obj =new InvSWLicenseHandler();
            Long liceDetailsId = 0L;
            HashMap hash = obj.getSWLicenseDetails(swID,liceDetailsId);
            List license = (List)hash.get("LICENSE_DETAILS");
            int purchasedCopies = 0;
            int size = license.size();
            Long purchaseDate =null;
            Long expiryDate = null;
            for(int i=0;i<size;i++){
                HashMap licHash =(HashMap) license.get(i);
                Integer val = (Integer)licHash.get("NO_OF_COPIES");
                // Entries without a copy count add nothing.
                if(val != null){
                    purchasedCopies = purchasedCopies + val.intValue();
                }
                expiryDate = (Long) licHash.get("EXPIRY_DATE");
                purchaseDate = (Long)licHash.get("PURCHASE_DATE");
            }
            Integer used =(Integer)hash.get("TOTAL_INSTALLATIONS");
            HashMap retHash = new HashMap();
            retHash.put("PURCHASED_COUNT",new Integer(purchasedCopies));
            retHash.put("USED_COPIES",used);
            retHash.put("SHORTAGE_COUNT",new Integer(used.intValue()-purchasedCopies));
            retHash.put("PURCHASE_DATE",purchaseDate);
            retHash.put("EXPIRY_DATE",expiryDate);
            return retHash;
        }catch(Exception ex){
            throw ex;
        }
    }

    
    /**
     * For each of the customer's software whose license is flagged expired, writes an
     * InvCustTechExpiredLicAlert row without a technician column and passes the details to
     * licenseAlertCheck for a LICENSE_EXPIRED alert. An empty result returns at once, and errors
     * are logged only.
     */
    private void generateExpiredLicenseAlert(Long resID, Long taskID, Long customerID, Long technicianID){
        String sourceMethod = "generateExpiredLicenseAlert";
        try
        {
            Properties invDetails = new Properties();
            boolean isAdded = Boolean.FALSE;
            DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"), Boolean.TRUE, 0));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            if(dobj==null || dobj.isEmpty()){
			  return;
            }
                Iterator iter = dobj.getRows("InvSWLicenseUsage");
                while(iter.hasNext()){
                  Row row = (Row) iter.next();
                  Long swID = (Long) row.get("SOFTWARE_ID");
                  invDetails.put("$software_id$", swID);

                  Row swRow = InvDBUtil.getInstance().getSWRowByID(swID);
                  HashMap hash = this.getSWLicenseDetails(swID);
                  
                  // Software missing from InvSW, or without license details, is skipped.
                  if(swRow==null || hash==null){
				    continue;
                  }

                  Row summaryRow = new Row("InvCustTechExpiredLicAlert");
                  summaryRow.set("CUSTOMER_ID", customerID);
                  summaryRow.set("SOFTWARE_NAME", (String) swRow.get("SOFTWARE_NAME"));
                  summaryRow.set("SOFTWARE_VERSION", (String) swRow.get("SOFTWARE_VERSION"));
                  long purchaseDateVal = (Long) hash.get("PURCHASE_DATE");
                  long expiryDateVal = (Long) hash.get("EXPIRY_DATE");
                  String dateFormat = "MMM dd, yyyy";
                  summaryRow.set("PURCHASED_DATE", DateTime.longdateToString(purchaseDateVal, dateFormat));
                  summaryRow.set("EXPIRY_DATE", DateTime.longdateToString(expiryDateVal, dateFormat));
                  summaryRow.set("PURCHASED_COUNT", (Integer) hash.get("PURCHASED_COUNT"));
                  summaryRow.set("USED_COUNT", (Integer) hash.get("USED_COPIES"));
                  summaryRow.set("SHORTAGE_COUNT", (Integer) hash.get("SHORTAGE_COUNT"));
                  invDetails.put("$purchase_licenses$", (Integer) hash.get("PURCHASED_COUNT"));
                  invDetails.put("$used_licenses$", (Integer) hash.get("USED_COPIES"));
                  newdobj.addRow(summaryRow);

                  if(isAdded==false){
                	  isAdded = true;
                  }
                  invDetails.put("$customer_id$", (Long)swRow.get("CUSTOMER_ID"));
                  invDetails.put("$tech_id$", technicianID);

                  String swName = (String) swRow.get("SOFTWARE_NAME"), swVersion = (String) swRow.get("SOFTWARE_VERSION");
                  int softwareType = (Integer) swRow.get("SW_TYPE");
                  invDetails.put("$software_type$", this.getSoftwareAlertTypeName(softwareType));
                  invDetails.put("$software_name$", swName);
                  invDetails.put("$software_version$", swVersion);
                  invDetails.put("$purchased_date$", DateTime.longdateToString(purchaseDateVal, dateFormat));
                  invDetails.put("$expiry_date$", DateTime.longdateToString(expiryDateVal, dateFormat));
                  licenseAlertCheck(resID, taskID, invDetails, AlertConstants.LICENSE_EXPIRED);
                }
                SyMLogger.debug(logger,  sourceClass, sourceMethod, "Expired SW Liceses : "+dobj);
                
                // Summary rows are saved only when at least one was built.
                if(isAdded){
                  SyMUtil.getPersistence().add(newdobj);
                }

        }catch(Exception ex){
            SyMLogger.error(logger,  sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }
    
    //------------------------------------PROHIBITTED_SW_IDENTIFIED_ALERT---------------------------------
    private String getComputersBySWID(SelectQuery pswQuery, Long swID, boolean trimValues) throws Exception{
    	// Adds a filter for swID to the query passed in, so callers pass a clone. It then joins
    	// the Resource NAME values of the result with ", ". With trimValues true it stops before
    	// the string would exceed 255 characters; for example "PC1, PC2" grows until the next name
    	// would pass that length. The result is null when nothing matches.
    	String computers = null;
    	try
        {
    		// Checking the prohibited software installed in the managed computers
    		Criteria criteria = pswQuery.getCriteria();
    		criteria = criteria.and(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), swID, QueryConstants.EQUAL));
    		pswQuery.setCriteria(criteria);
    		SyMLogger.debug(logger, sourceClass, "getComputersBySWID", "query : "+RelationalAPI.getInstance().getSelectSQL(pswQuery));
    		DataObject dataObject = SyMUtil.getPersistence().get(pswQuery);
    		Row row;
    		if(!dataObject.isEmpty()){
    			// Names come from the Resource rows held in the DataObject.
    			Iterator<Row> iterator = dataObject.getRows("Resource");
    			while(iterator.hasNext()){
    				row = iterator.next();
    				if(computers != null){
    					String temp = computers + ", " + (String)row.get("NAME");
    					if(temp.length() > 255 && trimValues){
    						break;
    					} else{
    						computers = temp;
    					}
    				} else{
    					computers = (String)row.get("NAME");
    				}
    			}
    		}
    		SyMLogger.debug(logger, sourceClass, "getComputersBySWID", "Computer Names : " + computers);
        } catch(Exception ex){
        	SyMLogger.error(logger, sourceClass, "getComputersBySWID", "Exception occurred while checking installed computers for software : " + swID, ex);
        	throw ex;
        }
    	return computers;	  	
    }
    
   /**
    * This function returns the computers for a given SoftwareID and ComputerToMangedSW table relation DataObject.<br><br>
    * @param relDO : DataObject of the ComputerToManagedSW.
    * @param swID : Software ID corresponding to which you want the computers. 
    * @return : Map from each matched computer's resource ID to a list holding that computer's name.
    * @throws Exception : If anything goes wrong in the process. 
    */
   private HashMap getComputersBySWIDHash(DataObject relDO, Long swID) throws Exception{
 	  // Filters the in-memory relation DataObject to the rows for swID and collects their
 	  // COMPUTER_IDs into one OR criterion. It then picks the matching Resource rows from the same
 	  // DataObject. Example: computers 11 and 12 give RESOURCE_ID = 11 OR RESOURCE_ID = 12 and a
 	  // map {11: [name], 12: [name]}.
 	  HashMap compHash = new HashMap();
       try
       {
         Column col = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
         Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);
         Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
         Criteria crit1 = null;
         Iterator iter = relDO.getRows("InvComputerToManagedSWRel", crit);
         while(iter.hasNext()){
            Row row = (Row)iter.next();
            if(row != null){
               if(crit1==null){
                  crit1 = new Criteria(col1, (Long)row.get("COMPUTER_ID"), QueryConstants.EQUAL);
               }
               else{
                  crit1 = crit1.or(new Criteria(col1, (Long)row.get("COMPUTER_ID"), QueryConstants.EQUAL));
               }
            }
         }
         String computers = null;
         int i=0;
         // With no relation rows for swID, crit1 stays null and the map stays empty.
         if(crit1 != null ){
            iter = relDO.getRows("Resource", crit1);
            while(iter.hasNext()){
               Row row = (Row)iter.next();
               if(row!=null){
            	   ArrayList compNameList = new ArrayList();
            	   compNameList.add(row.get("NAME"));
            	   compHash.put((Long)row.get("RESOURCE_ID"), compNameList);
               }
            }
         }
       }
       catch(Exception ex){
    	   throw ex;
       }
       return compHash;
   }
   
   /*
    * Get Prohobited software to computer rel DataObject
    **/
   private DataObject getProhibitedSWToComputerRelDO(String domainName, Long auditID, Long customerID, Long technicianID) throws Exception{
	   // Loads, in one query, all relation rows for prohibited software on this audit's computers
	   // in the domain and customer, with InvSW and Resource rows included. summarizeProhibitedSW
	   // then filters it per software in memory.
	   try
	   {
		   String table1 = "InvComputerToManagedSWRel";
		   String table2 = "InvAuditToComputerRel";
		   Column col1 = Column.getColumn(table2, "AUDIT_ID");
		   Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);
		   Column col = Column.getColumn("InvSW", "IS_USAGE_PROHIBITED");
		   Criteria crit2 = new Criteria(col, new Integer(2), QueryConstants.EQUAL);
		   Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
		   Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL, false);
		   Join join1 = new Join(table1,table2, new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		   Join join2 = new Join(table1,"InvSW", new String[] { "MANAGED_SW_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
		   Join join3 = new Join(table2,"Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		   crit2 = crit2.and(crit3).and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL,false));
		   SelectQuery query = new SelectQueryImpl(Table.getTable(table1));
		   query.addJoin(join1);         
		   query.addJoin(join2);
		   query.addJoin(join3);
		   boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
		   if(technicianID!=null && !isAdmin){
			   query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			   crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
		   }
		   query.addSelectColumn(Column.getColumn(null, "*"));
		   query.setCriteria(crit1.and(crit2));
           
            DataObject dobj = DataAccess.get(query);
            return dobj;
	   }
       catch(Exception ex){
      	   throw ex;
       }
   }

   //----------------------------------------------------END-------------------------------------------------
   
   //------------------------------------PROHIBITTED_SW_IDENTIFIED_CLEAR_ALERT---------------------------------
   /*
    * Get Prohobited software to computer rel select query
    **/
   private SelectQuery getProhibitedSWToComputerRelQuery(String domainName, Long auditID, Long customerID, Long technicianID) throws Exception{
      // Builds the same prohibited-software relation query as getProhibitedSWToComputerRelDO but
      // returns it unexecuted, so getComputersBySWID can add a software filter to each clone.
      try
      {
    	 String table1 = "InvComputerToManagedSWRel";
       String table2 = "InvAuditToComputerRel";
      	 Column col1 = Column.getColumn(table2, "AUDIT_ID");
         Criteria crit1 = new Criteria(col1, auditID, QueryConstants.EQUAL);
         Column col = Column.getColumn("InvSW", "IS_USAGE_PROHIBITED");
         Criteria crit2 = new Criteria(col, new Integer(2), QueryConstants.EQUAL);
         Column col3 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
         Criteria crit3 = new Criteria(col3, domainName, QueryConstants.EQUAL, false);
         Join join1 = new Join(table1,table2, new String[] { 
                 "COMPUTER_ID" }, new String[] { 
                 "RESOURCE_ID" }, Join.INNER_JOIN);
         Join join2 = new Join(table1,"InvSW", new String[] { 
        		 "MANAGED_SW_ID" }, new String[] { 
        		 "SOFTWARE_ID" }, Join.INNER_JOIN);
         Join join3 = new Join(table2,"Resource", new String[] { 
        		 "RESOURCE_ID" }, new String[] { 
        		 "RESOURCE_ID" }, Join.INNER_JOIN);
         Criteria criteria = crit1.and(crit2).and(crit3);
         criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
         SelectQuery query = new SelectQueryImpl(Table.getTable(table1));
         query.addJoin(join1);                  
         query.addJoin(join2);
         query.addJoin(join3);
         query.addSelectColumn(Column.getColumn(null, "*"));
         boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
         	if(technicianID!=null && !isAdmin){
         		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
         		criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
         	}
         query.setCriteria(criteria);
         
         return query;
      }
      catch(Exception ex){
     	   throw ex;
      }
      
  }
 
    /*
     * Method to get the SelectQuery that returns rows of Software detected for a cutomer in the given domain
     * since the given audit start time.
     **/
	private SelectQuery getNewDetectedSWToComputerRel(String domainName, Long auditStartTime, Long customerID, Long technicianID) throws Exception {
		// Returns the relation query, unexecuted, for software detected at or after the given time
		// in the domain and customer, leaving out SW_FAMILY 2. summarizeNewlyDetectedSW clones it
		// per software.
		String sourceMethod = "getNewDetectedSWToComputerRel";
		try {
			// 1. Get all new Software detected for a domain since the audit start time.
			// 2. Join InvSW and Resource for domain name
			Column col1 = Column.getColumn("InvSW", "DETECTED_TIME");
			Criteria crit1 = new Criteria(col1, auditStartTime, QueryConstants.GREATER_EQUAL);
            Column swcol = Column.getColumn("InvSW", "SW_FAMILY");
            Criteria swcrit = new Criteria(swcol, Integer.valueOf(2), QueryConstants.NOT_EQUAL);
			Column col2 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
			Criteria crit2 = new Criteria(col2, domainName, QueryConstants.EQUAL, false);
			crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

			
			Join join1 = new Join("InvComputerToManagedSWRel", "InvSW", new String[] { "MANAGED_SW_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN);
			Join join2 = new Join("InvComputerToManagedSWRel", "Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputerToManagedSWRel"));
			query.addJoin(join1);
			query.addJoin(join2);
			boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
       	    if(technicianID!=null && !isAdmin){
       		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
       	    }
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit1.and(crit2).and(swcrit));

			return query;
		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex2);
			throw ex2;
		}
	}
    
   /**
    * Returns the DataObject of hardware components detected in the given domain since the audit start time.
    * @param domainName : DomainName with which you want to check
	* @param auditStartTime : Audit Start time from when to check
    * @param customerID : CustomerID of the Computers to check.  
    * @param technicianID : Technician whose managed computers are checked.
    * @return : DataObject which is the result of the table.
    * @throws Exception : If anything goes wrong in the process.
    */
	private DataObject getNewDetectedHWToComputerRel(String domainName, Long auditStartTime, Long customerID, Long technicianID) throws Exception {
		// Loads in one query every component row of hardware detected at or after the given time
		// in the domain and customer, with InvHW and Resource rows included, for in-memory
		// filtering per hardware ID.
		String sourceMethod = "getNewDetectedHWToComputerRel";
		try {
            Column col1 = Column.getColumn("InvHW", "DETECTED_TIME");
            Criteria crit1 = new Criteria(col1, auditStartTime, QueryConstants.GREATER_EQUAL);
            Column col2 = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria crit2 = new Criteria(col2, domainName, QueryConstants.EQUAL, false);
            crit2 = crit2.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

            Join join1 = new Join("InvHWComponent","InvHW", new String[] { "HW_ID" }, new String[] { "HW_ID" }, Join.INNER_JOIN);
            Join join2 = new Join("InvHWComponent","Resource", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            query.addJoin(join1);            
            query.addJoin(join2);
            boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
       	    if(technicianID!=null && !isAdmin){
       		query.addJoin(new Join("Resource","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			crit2 = crit2.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
       	    }
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(crit1.and(crit2));
            DataObject dobj = DataAccess.get(query);
            return dobj;
            
        } catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        	throw ex;
		}
		
	}
   
   //----------------------------------------------------END-------------------------------------------------
   
	/**
	 * This function returns the computers for a given HardwareID and hardware component relation DataObject.
	 * At most 20 names are returned.
	 * 
	 * @param relDO : DataObject of the InvHWComponent relation.
	 * @param hwID : Hardware ID corresponding to which you want the computers.
	 * @return : Computer names separated by comma.
	 * @throws Exception : If anything goes wrong in the process.
	 */
   private String getNewHWDetectedComputers(DataObject relDO, Long hwID, boolean trimValues) throws Exception{
	   // Collects the COMPUTER_IDs for hwID from the in-memory rows into an OR criterion, then
	   // joins the matching Resource names with ", ". The count goes up with each name added, so
	   // with 25 short names only the first 20 appear. With trimValues true, a name that would
	   // push the string past 255 characters also stops the list.
	   String sourceMethod = "getNewHWDetectedComputers";
       try
       {
         Column col = Column.getColumn("InvHWComponent", "HW_ID");
         Criteria crit = new Criteria(col, hwID, QueryConstants.EQUAL);
         Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
         Criteria crit1 = null;
         Iterator iter = relDO.getRows("InvHWComponent", crit);
         while(iter.hasNext()){
            Row row = (Row)iter.next();
            if(row != null){
               if(crit1==null){
                  crit1 = new Criteria(col1, (Long)row.get("COMPUTER_ID"), QueryConstants.EQUAL);
               }
               else{
                  crit1 = crit1.or(new Criteria(col1, (Long)row.get("COMPUTER_ID"), QueryConstants.EQUAL));
               }
            }
         }
         String computers = null;
         int i=0;
         if(crit1 != null ){
            iter = relDO.getRows("Resource", crit1);
            while(iter.hasNext()){
               Row row = (Row)iter.next();
               if(row!=null){
            	   if(computers != null){
            		   String temp = computers + ", " + (String)row.get("NAME");
            		   if(temp.length() > 255 && trimValues){
            			   break;
            		   } else{
            			   computers = temp;
            		   }
            	   } else{
            		   computers = (String)row.get("NAME");
            	   }
                   i++;
                   if(i==20){
                       break;
                   }
               }
            }
         }
         return computers;
       }
       catch(Exception ex){
    	   throw ex;
       }
   }

    /**
     * Decides whether a license alert fires. With no under/over or expired history for the
     * software, LICENSE_EXPIRED always fires, and the other types fire when calcLicensePercent
     * passes. A firing alert records history, adds the alert and mails when enabled. With existing
     * history only an under-to-over or over-to-under change can fire again, and an expired alert
     * does not repeat.
     */
    private void licenseAlertCheck(Long resID, Long taskID, Properties invDetails, Long alertType) {
        try{
        	boolean status = false;
        	SelectQuery query = licenseCheckQuery(invDetails, alertType);
        	DataObject dObj = SyMUtil.getPersistence().get(query);
        	// No history row for this software and alert group, so this is the first alert of this
        	// kind.
        	if(dObj.isEmpty()){
			  	  if(alertType == AlertConstants.LICENSE_EXPIRED){
				   status = true;
            	  }else{
			       status = calcLicensePercent(invDetails, alertType);
            	  }
			  if(status){
			   addInvAlertHistory(invDetails, alertType);
			   setAlertRemarkandAddAlert(resID, taskID, alertType, invDetails);
               if(isAlertEnabled(alertType)){
			     sendInventoryAlert(invDetails, alertType);
               }
			  }
        	} else{
        		
		  // Existing history: only under and over license can switch; expired history blocks any
		  // repeat.
		  if(alertType == AlertConstants.UNDER_LICENSE || alertType == AlertConstants.OVER_LICENSE){
			  // The first history row is taken as the current state of the software.
			  long alertHistoryId =  ((Long) dObj.getFirstRow("InvAlertHistory").get("INV_ALERT_HISTORY_ID")).longValue();

          		Criteria alertCri = new Criteria(Column.getColumn("InvAlertHistory", "INV_ALERT_HISTORY_ID"), alertHistoryId, 0);
          		dObj = SyMUtil.getPersistence().get("InvAlertHistory", alertCri);
          		long alertTypeId = (Long)dObj.getValue("InvAlertHistory", "ALERT_TYPE_ID", alertCri);
          		// Same state as before gives no new alert. Changed state rechecks the percent and,
          		// on success, rewrites the history row's type and time instead of adding a row.
          		if(alertTypeId!=alertType){
          	      status = calcLicensePercent(invDetails, alertType);
                  if(status){
        	        long dateLong = System.currentTimeMillis();
        	        Row alertRow = dObj.getRow("InvAlertHistory");
			    	alertRow.set("ALERT_TYPE_ID",alertType);                          
			    	alertRow.set("INV_ALERT_TIME",dateLong);                             
        		    dObj.updateRow(alertRow);
        		    SyMUtil.getPersistence().update(dObj);                          
			     setAlertRemarkandAddAlert(resID, taskID, alertType, invDetails);
                 if(isAlertEnabled(alertType)){
			     sendInventoryAlert(invDetails, alertType);
                 }
			    }
			  }
		  }
	}
        }
        catch (Exception ex) {
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-licenseAlertCheck",ex);
		}
        
    }

	/**
	 * Builds the alert remark for the given alert type and adds the alert.
	 */
	private void setAlertRemarkandAddAlert(Long resId, Long taskID, Long alertType,Properties invDetails) {
		// Adds the alert record with a remark key and "@@@"-joined arguments chosen by alert type.
		// License types use the resId argument; the network-hardware and prohibited-software types
		// use $resource_id$ from invDetails. Any other type adds nothing.
		String strRemarks = "";
		Object remarksArgs = "";        
		if(alertType == AlertConstants.OVER_LICENSE){
		  strRemarks =  "dc.inv.sw.OVER_LIC_ALERT";
		  remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
	      AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.UNDER_LICENSE){
			strRemarks =  "dc.inv.sw.UNDER_LIC_ALERT";
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.LICENSE_EXPIRED){
			strRemarks =  "dc.inv.sw.EXPIRED_LIC_ALERT";
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,resId,taskID);
		}else if(alertType == AlertConstants.NEW_HARDWARE_IN_NETWORK){
			strRemarks =  "dc.inv.hw.NEW_HW_IN_NW";
			remarksArgs = invDetails.get("$hardware_name$")+"@@@"+invDetails.get("$hardware_type$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,(Long)invDetails.get("$resource_id$"),taskID);
		}else if(alertType == AlertConstants.PROHIBITED_SW_IDENTIFIED){
			strRemarks =  "dc.inv.sw.PSW_IN_COMP";
			// Arguments are software name, version and computer, for example "Editor@@@2.1@@@PC1".
			remarksArgs = invDetails.get("$software_name$")+"@@@"+invDetails.get("$software_version$")+"@@@"+ invDetails.get("$computer_name$");
			AlertsUtil.getInstance().addAlert(alertType,strRemarks,remarksArgs,(Long)invDetails.get("$resource_id$"),taskID);
		}
		
		
	}

    private SelectQuery licenseCheckQuery(Properties invDetails, Long alertType)
    {
        // Builds the history lookup for one software. Under and over license are matched as one
        // group, so a switch between them is found by licenseCheckQuery's caller; expired license
        // is matched on its own. The query is returned unexecuted, or null when construction
        // fails.
        SelectQuery query = null;
        try {
            query = new SelectQueryImpl(Table.getTable("InvAlertHistory"));
            Column col = Column.getColumn(null, "*");
            query.addSelectColumn(col);
            Join join = new Join("InvAlertHistory", "InvLicAlertHistory", new String[]{"INV_ALERT_HISTORY_ID"}, new String[]{"INV_ALERT_HISTORY_ID"}, 2);
            query.addJoin(join);
            Criteria criSoft = new Criteria(Column.getColumn("InvLicAlertHistory", "SOFTWARE_ID"),(Long)invDetails.get("$software_id$"),0);
            Criteria criAlertType=null;
            //If its Underlicense or OverLicense then alertTypeID will be either UnderLicense/OverLicense
            if(alertType == AlertConstants.UNDER_LICENSE || alertType == AlertConstants.OVER_LICENSE ) { //Checking under and over license 
                Criteria criUnder = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.UNDER_LICENSE, 0);
                Criteria criOver = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.OVER_LICENSE, 0);
                criAlertType = criUnder.or(criOver);
            }else if(alertType == AlertConstants.LICENSE_EXPIRED){
                criAlertType = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.LICENSE_EXPIRED, 0);
            }
            Criteria cri = criSoft.and(criAlertType);
            query.setCriteria(cri);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-licenseCheckQuery", ex);
        }
        return query;
    }

    /**
     * Inserts an InvAlertHistory row with the type and current time, then links it to the software
     * through InvLicAlertHistory for license types, or to the software and computer through
     * InvSWAlertHistory for the three software types. Other types get only the parent row, and
     * failures are logged only.
     */
    private void addInvAlertHistory(Properties invDetails,Long alertType)
    {
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            long dateLong=System.currentTimeMillis();
            //Insert into InventoryAlertHistory with the Alert TypeID and the time stamp
            Row alertRow = new Row("InvAlertHistory");
            alertRow.set("ALERT_TYPE_ID", alertType);
            alertRow.set("INV_ALERT_TIME", dateLong);
            dataObject.addRow(alertRow);
            // The add fills the generated INV_ALERT_HISTORY_ID into the DataObject, which is read
            // back just below.
            SyMUtil.getPersistence().add(dataObject);
            // We get the autogenerated value of INV_ALERT_HISTORY_ID.
            long alertHistoryId = (Long)dataObject.getFirstRow("InvAlertHistory").get("INV_ALERT_HISTORY_ID");
            if(alertType == AlertConstants.UNDER_LICENSE || alertType == AlertConstants.OVER_LICENSE || alertType == AlertConstants.LICENSE_EXPIRED ) {
                addInvLicenseAlertHistory(alertHistoryId,(Long)invDetails.get("$software_id$"));
            } else if(alertType == AlertConstants.PROHIBITED_SW_IDENTIFIED || alertType == AlertConstants.SOFTWARE_INSTALLED || alertType == AlertConstants.PROHIBITED_SW_INSTALLED){
                addSWAlertHistory(alertHistoryId,(Long)invDetails.get("$software_id$"),(Long)(invDetails.get("$resource_id$")));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-addInvAlertHistory", ex);
        }
    }

    /**
     * For the customer's software with exactly zero remaining copies, compares purchased and used
     * counts. When they match, for example 5 purchased and 5 used, it deletes both under- and
     * over-license history, so the next shortage or excess alerts afresh.
     */
    private void refreshInvLicHistory(Long customerID)
    {
        try {
            Properties invDetails=new Properties();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage", "REMAINING_COPIES"), new Long(0), QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
            if(dobj==null || dobj.isEmpty()) { //No software of this customer has zero remaining copies.
                return;
            }
            Iterator iter = dobj.getRows("InvSWLicenseUsage");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long swID = (Long) row.get("SOFTWARE_ID");
                invDetails.put("$software_id$",swID);
                HashMap hash=getSWLicenseDetails(swID); //getting license details
                if(hash!=null){
                    // Missing counts are treated as 0.
                    int purCount=((hash.get("PURCHASED_COUNT")!=null)?(Integer)hash.get("PURCHASED_COUNT"):0);
                    int usedCount=((hash.get("USED_COPIES")!=null)?(Integer)hash.get("USED_COPIES"):0);
                    invDetails.put("$purchase_licenses$", purCount);
                    invDetails.put("$used_licenses$", usedCount);
                    if (purCount == usedCount) {
                        deleteLicAlertHisDetails((Long)invDetails.get("$software_id$"),0); //Purchased and used counts match, so the old over and under license alerts are removed
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-checkforCompilance", ex);
        }
    }

    /**
     * Computes used as a percent of purchased, rounded to three decimals, and compares it with the
     * threshold for the alert type. UNDER_LICENSE passes above the threshold: 11 used of 10 gives
     * 110.0, which passes a threshold of 100. OVER_LICENSE passes below it: 6 of 10 gives 60.0,
     * which passes a threshold of 80. The result is stored in $calculated_lic_percent$.
     */
    private boolean calcLicensePercent(Properties invDetails,Long alertType)
    {
        String sourceMethod="calcLicensePercent";
        boolean status=false;
        try {
            double calcPercent=0;
            long customerId=1;//Always the default customer (1)
            double specifiedPercent=AlertsUtil.getInstance().getLicPercent(customerId,alertType);
            // The threshold is stored for the mail placeholders whether or not the alert fires.
            invDetails.put("$specified_percent$", specifiedPercent);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Software Name : " +invDetails.get("$software_name$"));
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Alert Type : "+alertType);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "User Specified License Percentage : "+specifiedPercent);
            if((Integer)invDetails.get("$purchase_licenses$")!=0){ //If licensesPurchased!=0 we check with the percent specified by the user
                // doubleValue avoids integer division, which would turn 11/10 into 1.
                calcPercent=((((Integer)invDetails.get("$used_licenses$")).doubleValue()/(Integer)invDetails.get("$purchase_licenses$"))*100);
                // Rounds to three decimals: 2 of 3 gives 66.666… and then 66.667.
                calcPercent=Math.round(calcPercent*1000.0)/1000.0; //this will round upto 3 decimal places 
            }else{ //If licensesPurchased=0 we check with number of licenses specified (no percents) by the user
                // With zero purchased, the value is threshold plus used. UNDER_LICENSE therefore
                // fires whenever used is above 0, and OVER_LICENSE never fires for a used count of
                // 0 or more.
                calcPercent = specifiedPercent+(Integer)invDetails.get("$used_licenses$");
            }
            invDetails.put("$calculated_lic_percent$", calcPercent);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Calculated License Percentage : "+calcPercent);
            if(alertType==AlertConstants.UNDER_LICENSE && (calcPercent>specifiedPercent)){
                status=true;
            }
            if (alertType==AlertConstants.OVER_LICENSE && (calcPercent< specifiedPercent)) {
                status=true;
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Whether the alerts should be sent or not after calculating License percentage : "+status);
            
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-calcLicensePercent", ex);
        }
        return status;
    }

    //Adds a row into InvLicAlertHistory linking the alert history entry to the software
    private void addInvLicenseAlertHistory(long alertHistoryId,long softwareId)
    {
        // Failures are logged only, so the parent InvAlertHistory row can remain without this
        // link.
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row licRow = new Row("InvLicAlertHistory");
            licRow.set("INV_ALERT_HISTORY_ID", alertHistoryId);
            licRow.set("SOFTWARE_ID", softwareId);
            dataObject.addRow(licRow);
            SyMUtil.getPersistence().add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-addInvLicenseAlertHistory", ex);
        }
    }

    private void addSWAlertHistory(long alertHistoryId,long softwareId,long resourceId)
    {
        // Links the alert history to a software and computer pair; prohSwAlertCheck looks for
        // these links before alerting again.
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row softRow = new Row("InvSWAlertHistory");
            softRow.set("INV_ALERT_HISTORY_ID", alertHistoryId);
            softRow.set("SOFTWARE_ID", softwareId);
            softRow.set("COMPUTER_ID", resourceId);
            dataObject.addRow(softRow);
            SyMUtil.getPersistence().add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-addSWAlertHistory", ex);
        }
    }

    private void prohSwAlertCheck(Long resID,Long taskID, Properties invDetails, Long alertType)
    {
        // Alerts at most once per software and computer pair. It looks for InvSWAlertHistory rows
        // matching $software_id$ and $resource_id$, and when none exist and the type is enabled,
        // it records history, adds the alert and mails. Errors are logged only.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAlertHistory"));
            Column col = Column.getColumn(null, "*");
            query.addSelectColumn(col);
            Join join = new Join("InvAlertHistory", "InvSWAlertHistory", new String[]{"INV_ALERT_HISTORY_ID"}, new String[]{"INV_ALERT_HISTORY_ID"}, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria criSoft = new Criteria(Column.getColumn("InvSWAlertHistory", "SOFTWARE_ID"),invDetails.get("$software_id$"),QueryConstants.EQUAL);
            Criteria criComp = new Criteria(Column.getColumn("InvSWAlertHistory", "COMPUTER_ID"),invDetails.get("$resource_id$"),QueryConstants.EQUAL);
            Criteria cri = criSoft.and(criComp);
            query.setCriteria(cri);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            // With the type disabled, nothing is recorded, so the pair can still alert once the
            // type is turned on.
            if(dObj.isEmpty() && (isAlertEnabled(alertType))){
                addInvAlertHistory(invDetails, alertType);
                setAlertRemarkandAddAlert(resID, taskID, alertType, invDetails);
                sendInventoryAlert(invDetails,alertType);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-prohibitedSWCheck", ex);
        }
    }
    
    public void refreshProhibitedSWAlertDetails()
    {
        // Deletes InvAlertHistory rows whose InvSWAlertHistory link points at software no longer
        // marked prohibited. If such software becomes prohibited again, it alerts afresh.
        try {
            ArrayList alertHistoryIDs = new ArrayList();
            String sourceMethod="refreshProhibitedSWAlertDetails";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWAlertHistory"));
            Column col = Column.getColumn("InvSWAlertHistory", "INV_ALERT_HISTORY_ID");
            query.addSelectColumn(col);
            Criteria criSoft = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),InvStatusConstants.ACCESS_TYPE_PROHIBITED,QueryConstants.NOT_EQUAL);
            Join join = new Join("InvSWAlertHistory", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);
            query.setCriteria(criSoft);
            query.addJoin(join);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            Iterator itr = dObj.getRows("InvSWAlertHistory");
            while (itr.hasNext()) {
                Row rowAlert = (Row) itr.next();
                alertHistoryIDs.add(rowAlert.get("INV_ALERT_HISTORY_ID"));
            }
            // All collected IDs are deleted with a single IN criterion.
            Criteria criHistory = new Criteria(Column.getColumn("InvAlertHistory", "INV_ALERT_HISTORY_ID"),alertHistoryIDs.toArray(), QueryConstants.IN);
            DataAccess.delete("InvAlertHistory",criHistory);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unwanted Prohibited Software history details has been deleted");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-refreshProhibitedSWAlertDetails", ex);
        }
    }
    
    public void refreshExpiredLicSWAlertDetails()
    {
        // Finds LICENSE_EXPIRED history rows joined to license usage and filtered on
        // IS_LICENSE_EXPIRED, then deletes each matching InvAlertHistory row. Cleared software can
        // then raise an expired alert again later.
        try {
            String sourceMethod="refreshExpiredLicSWAlertDetails";
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicAlertHistory"));
            Column col = Column.getColumn(null, "*");
            query.addSelectColumn(col);
            Join join1 = new Join("InvLicAlertHistory", "InvSWLicenseUsage", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2);
            Join join2 = new Join("InvLicAlertHistory", "InvAlertHistory", new String[]{"INV_ALERT_HISTORY_ID"}, new String[]{"INV_ALERT_HISTORY_ID"}, 2);
            Criteria criSoft = new Criteria(Column.getColumn("InvSWLicenseUsage", "IS_LICENSE_EXPIRED"),true,1);
            Criteria criAlertType = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.LICENSE_EXPIRED,0);
            Criteria cri = criSoft.and(criAlertType);
            query.setCriteria(cri);
            query.addJoin(join1);
            query.addJoin(join2);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            Iterator itr = dObj.getRows("InvLicAlertHistory");
            while (itr.hasNext()) {
                Row rowAlert = (Row) itr.next();
                long alertHistoryId = (Long)rowAlert.get("INV_ALERT_HISTORY_ID");
                Criteria criHistory = new Criteria(Column.getColumn("InvAlertHistory", "INV_ALERT_HISTORY_ID"),alertHistoryId, 0);
                // Each pass loads the whole InvAlertHistory table, removes the row with this ID
                // from it, and saves the change.
                dObj = SyMUtil.getPersistence().get("InvAlertHistory", (Criteria)null);
                dObj.deleteRows("InvAlertHistory",criHistory);
                SyMUtil.getPersistence().update(dObj);
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unwanted Expired License history details has been deleted");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-refreshProhibitedSWAlertDetails", ex);
        }
    }
    
    /**
     * Will delete if available
     */
    //option selects the alert types to delete: 0 both under and over, 1 over, 2 under, 3 all
    public void deleteLicAlertHisDetails(long softwareID,int option)
    {
        int ifNormalLic=0; int ifUnderLic=1; int ifOverLic=2; int ifDeleteLic=3;
        String sourceMethod="deleteLicAlertHisDetails";
        // For each InvLicAlertHistory row of the software, loads the InvAlertHistory rows of the
        // selected types and deletes the one with that history ID. Example: option 1 loads only
        // over-license rows, so an under-license history row is not among them and stays. Option
        // 3, or any unknown option, loads all rows, so the ID is deleted whatever its type.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvLicAlertHistory"));
            Column col = Column.getColumn(null, "*");
            query.addSelectColumn(col);
            Criteria criSoft = new Criteria(Column.getColumn("InvLicAlertHistory", "SOFTWARE_ID"),softwareID,QueryConstants.EQUAL);
            query.setCriteria(criSoft);
            DataObject dObj = SyMUtil.getPersistence().get(query);
            Iterator itr = dObj.getRows("InvLicAlertHistory");
            while (itr.hasNext()) {
                Row rowAlert = (Row) itr.next();
                long alertHistoryId = (Long)rowAlert.get("INV_ALERT_HISTORY_ID");
                Criteria criHistory = new Criteria(Column.getColumn("InvAlertHistory", "INV_ALERT_HISTORY_ID"),alertHistoryId, QueryConstants.EQUAL);
                Criteria criUnder = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.UNDER_LICENSE, QueryConstants.EQUAL);
                Criteria criOver = new Criteria(Column.getColumn("InvAlertHistory", "ALERT_TYPE_ID"),AlertConstants.OVER_LICENSE, QueryConstants.EQUAL);
                Criteria cri=null;
                switch(option) {
                    case 0:cri= criUnder.or(criOver);
                            break;
                    case 1:
                            cri= criOver;
                            break;
                    case 2:
                            cri= criUnder;
                            break;
                    case 3:cri= (Criteria)null;
                            break;
                   default : break;
                }
                dObj = SyMUtil.getPersistence().get("InvAlertHistory", cri);
                dObj.deleteRows("InvAlertHistory",criHistory);
                SyMUtil.getPersistence().update(dObj);
            }
            // Logged whether or not anything was deleted.
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unwanted License history details are deleted");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-deleteSWAlertHisDetails", ex);
        }
    }

    // compHash maps each resource id to its list of computer names
    private void iterateHashAndSend(Long taskID, HashMap compHash, Properties invDetails, Long alertType) throws Exception
    {
        // For every computer and name in the map, sets $resource_id$ and $computer_name$ and sends
        // the alert. PROHIBITED_SW_IDENTIFIED goes through prohSwAlertCheck, which applies history
        // and the enabled check. Other types add the alert and mail each time they are enabled,
        // with no history. Errors are logged only.
        try {
            String sourceMethod="iterateHashAndSend";
            String computerName="";
            Set compSet = compHash.entrySet();
            Iterator itr = compSet.iterator();
            long resourceId=-1;
            while(itr.hasNext()) {
                Map.Entry entry=(Map.Entry) itr.next();
                resourceId=(Long)entry.getKey();
                invDetails.put("$resource_id$",resourceId);
                ArrayList computerNameList=(ArrayList)entry.getValue();
                Iterator compItr=computerNameList.iterator();
                while(compItr.hasNext()) {
                    computerName=(String)compItr.next();
                    // A null name keeps the previous $computer_name$ in invDetails.
                    if(computerName!=null) {
                        invDetails.put("$computer_name$",computerName);
                    }
                    if(alertType == AlertConstants.PROHIBITED_SW_IDENTIFIED) {
                        prohSwAlertCheck(resourceId,taskID,invDetails,alertType);
                        continue;
                    }
                    if(isAlertEnabled(alertType)) {
                        setAlertRemarkandAddAlert(resourceId, taskID, alertType, invDetails);//setting Remark for Tasks based on alertType and adding the alert
                        sendInventoryAlert(invDetails,alertType);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-iterateHashAndSend", ex);
        }
    }
    /**
     * Returns INSTALLED_USERS_LOGIN from the first InvSWInstalled row for the software on the
     * computer, or an empty string when none is found or the read fails with DataAccessException.
     */
    private String getInstalledUsers(long resourceId, long softwareId){
        String installedUsers = null;
        try {
            SelectQuery usersSQ = new SelectQueryImpl(Table.getTable("InvSW"));
            usersSQ.addJoin(new Join("InvSW", "InvSWInstalled", 
                    new String[] {"SOFTWARE_ID"}, new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria swIdCri = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), Long.valueOf(softwareId) , QueryConstants.EQUAL);
            Criteria resIdCri = new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), Long.valueOf(resourceId),QueryConstants.EQUAL);
            usersSQ.setCriteria(swIdCri.and(resIdCri));
            usersSQ.addSelectColumn(Column.getColumn("InvSWInstalled", "COMPONENT_ID"));
            usersSQ.addSelectColumn(Column.getColumn("InvSWInstalled", "INSTALLED_USERS_LOGIN"));
            DataObject usersDO = DataAccess.get(usersSQ);
            if(usersDO != null && !usersDO.isEmpty()) {
                Row row = usersDO.getFirstRow("InvSWInstalled");
                if(row!=null && row.get("INSTALLED_USERS_LOGIN")!=null) {
                    // A row whose INSTALLED_USERS_LOGIN is null leaves the result empty.
                    installedUsers = row.get("INSTALLED_USERS_LOGIN").toString();
                }   
            } 	
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Inventory Management :Exception occured at InvAlertsHandler-getInstalledUsers", e);
        }
        if(installedUsers==null) {
            installedUsers="";
        }
        return installedUsers;
    }

    public void sendInventoryAlert(Properties invDetails,Long alertType)
    {
        // Inventory alerts are sent with the module name "Inventory", which makes
        // sendTechnicianMail append the note.
        sendAlert(invDetails, alertType,"Inventory");
    }
    /**
     * Adds the remote office (when one is found) and the current time as $detection_time$ in "MMM
     * dd yyyy HH:mm:ss" form. It then hands everything to sendTechnicianMail with help-desk
     * requests allowed. Errors are logged only.
     */
    public void sendAlert(Properties invDetails,Long alertType,String module){
       String sourceMethod="sendInventoryAlert";
       try {
            String dateFormat="MMM dd yyyy HH:mm:ss";
            long dateLong=System.currentTimeMillis();
            String remoteOffice = SoMUtil.getInstance().getRemoteOfficeName((Long)invDetails.get("$resource_id$"));
            if(remoteOffice != null){
                invDetails.put("$remote_office$", remoteOffice);
            }
            invDetails.put("$detection_time$", DateTime.longdateToString(dateLong,dateFormat));
            AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil(logger);

            // For hardware alerts this only logs the component type; the mail path is the same for
            // every type.
            if(alertType == AlertConstants.HARDWARE_ADDED  || alertType == AlertConstants.HARDWARE_REMOVED){
                    Object hwTypeObj = invDetails.get("$hw_type$");
                    int hwType = hwTypeObj == null ? 0 : Integer.parseInt(hwTypeObj.toString());
                    if(hwType != 0 ){
                        SyMLogger.info(logger, sourceClass, "sendMail", "Going to send a mail to for hardware type"+hwType);
                    }
            }
            sendTechnicianMail(alertType, module,(Long)invDetails.get("$customer_id$"),(Long)invDetails.get("$tech_id$"),invDetails,true);
       } catch(Exception ex) {
           logger.log(Level.WARNING, "Inventory Management :Exception occured at InvAlertsHandler-sendInventoryAlert", ex);
       }
   }
	
	/**
	 * Writes one "Added" line for a hardware row to the hardware alerts log, after making sure the
	 * header exists. It also sets $remote_office$ and $detection_time$ and replaces
	 * $hardware_name$ with the InvHW name, or "--" when not found. Errors are logged only.
	 */
	public void logHWAdded(Properties invDetails) 
	{
		try 
		{
			Properties props = null;
			String dateFormat = "MMM dd yyyy HH:mm:ss";
			long dateLong = System.currentTimeMillis();
			String remoteOffice = SoMUtil.getInstance().getRemoteOfficeName((Long)invDetails.get("$resource_id$"));

            if (remoteOffice != null) {
                invDetails.put("$remote_office$", remoteOffice);
            }
			
			invDetails.put("$detection_time$", DateTime.longdateToString(dateLong, dateFormat));
			Object hwTypeObj = invDetails.get("$hw_type$");
			int hwType = (hwTypeObj == null ? 0 : Integer.parseInt(hwTypeObj.toString()));
			// Requires $componentId$ in invDetails; its value selects the component whose extra
			// details are read.
			Properties additionalDetails = getAdditionalHWDetails(Long.parseLong(invDetails.get("$componentId$").toString()),hwType);
            Object driverDate = additionalDetails.get("DRIVER_INF_DATE");
            Object deviceId = additionalDetails.get("DEVICE_ID");
            Object locationInf = additionalDetails.get("LOCATION_INFORMATION");
            Object locationPath = additionalDetails.get("LOCATION_PATH");
            Object hwId = additionalDetails.get("HARDWARE_ID");
            Object hWName = additionalDetails.get("INVHW_HW_NAME");
            invDetails.setProperty("$hardware_name$",(hWName == null ? "--" : hWName.toString()));
			
			props = new Properties();
	        props.put("state", "Added");
	        props.put("hwName", invDetails.get("$hardware_name$").toString());
	        props.put("comp", invDetails.get("$computer_name$").toString());
	        props.put("domain", invDetails.get("$domain_name$").toString());
	        props.put("hwType", invDetails.get("$hw_type$"));
	        props.put("deviceId",(deviceId == null ? "--" : deviceId.toString()));
			
			// Keyboards, pointing devices and USB hubs show their driver date, converted by
			// getDriverInfDate, along with their hardware ID and locations.
			if((hwType == InvObject.KEYBOARD) || (hwType == InvObject.POINTINGDEV) || (hwType == InvObject.USBHUB) )
			{
                props.put("driverInf",(driverDate == null ? "--" : getDriverInfDate(driverDate.toString())));
                props.put("hwId",(hwId == null ? "--" : hwId.toString()));
                props.put("locInf",(locationInf == null ? "--" : locationInf.toString()));
                props.put("locPath",(locationPath == null ? "--" : locationPath.toString()));
			}
			else if(hwType == InvObject.MAPPED_LOGICAL_DISK) {
                props.put("driverInf",(driverDate == null ? "--" : driverDate.toString()));
                props.put("hwId",(hwId == null ? "--" : hwId.toString()));
                props.put("locInf",(locationInf == null ? "--" : locationInf.toString()));
                props.put("locPath","--");
			}
			else
			{
                // Every other type prints "--" in the four detail columns.
                props.put("driverInf", "--");
                props.put("hwId", "--");
                props.put("locInf", "--");
                props.put("locPath", "--");
			}
			
			if(props != null){
	            doMailAccessFileHandling();
	            doMailAccessLogEntries(props);
	       }
		}catch(Exception ex){
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-sendInventoryAlert", ex);
		}
	}
	
	/**
	 * Returns ALERT_LEVEL for the alert type from DCAlertType, or an empty string when the lookup
	 * fails.
	 */
	public String getAlertLevel(int alertType) {
		String alertLevel = "";
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("DCAlertType"));
			Column alertCol = Column.getColumn(null, "*");
			query.addSelectColumn(alertCol);

			Criteria criteria = new Criteria(Column.getColumn("DCAlertType",
					"ALERT_TYPE_ID"), alertType, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("DCAlertType",criteria);
			if(dataObject!=null){
				alertLevel = (String)dataObject.getValue("DCAlertType", "ALERT_LEVEL", criteria);
			}
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-getAlertLevel", ex);
		}
		return alertLevel;
	}
	
	/**
	 * Maps SW_TYPE 0, 1 and 2 to the names shown in mails; any other code gives an empty string.
	 */
	public String getSoftwareAlertTypeName(int softwareType) {
		String swALertTypeName = "";
		try {
			switch(softwareType){
			case 0 :
				swALertTypeName = "UNIDENTIFIED";
				break;
				
			case 1 : swALertTypeName = "COMMERCIAL";
			 		break;
			 		
			case 2 : swALertTypeName = "NON COMMERCIAL";
					break;
			
			}
		}catch(Exception ex)
		{
			logger.log(Level.WARNING,"Inventory Management :Exception occured at InvAlertsHandler-getSoftwareAlertTypeName", ex);
		}
		return swALertTypeName;
	}
	
	public String getNotNullValue(String value) {
		return value == null ? "" : value;
	}
	
	/**
	 * Turns a driver date into "MMM dd, yyyy" text; "0" means no date and gives "--". Values
	 * shorter than 13 digits are padded on the right with zeros and read as epoch milliseconds.
	 * For example, "1234567890" becomes "1234567890000". Longer values are used as they are.
	 */
	public static String getDriverInfDate(String driverInfDate)
	{
		if(driverInfDate.equalsIgnoreCase("0"))
			return "--";
		// pad to a 13 digit millisecond value
		if(driverInfDate.length() != 13)
			while(driverInfDate.length() < 13)
				driverInfDate += "0";
		InvUtil invUtil = InvUtil.getInstance();
		driverInfDate = invUtil.getDate(Long.valueOf(driverInfDate), "MMM dd, yyyy");
		return driverInfDate;
	}
	
	/**
	 * Collects log details for a hardware component in up to three lookups. First the type's own
	 * table for keyboards, pointing devices and USB hubs, or the mapped-drive tables, whose fields
	 * are stored under the same four keys. Then DEVICE_ID and HW_ID from InvHWComponent, then the
	 * hardware name from InvHW. Only DataAccessException is caught here.
	 */
	public Properties getAdditionalHWDetails(Long componentId, int nClassId) {
		Properties additionalDetails = new Properties();
		try {
			// The type-specific table name is looked up first; other types skip straight to the
			// component lookup.
			String strTable = InvDBUtil.getTableName(nClassId);
			Table table = null;
			SelectQuery query = null;
			Column compId = null;
			Criteria criteria = null;
			DataObject dataObject = null;
			Row row = null;
			if ((nClassId == InvObject.KEYBOARD) || (nClassId == InvObject.POINTINGDEV) || (nClassId == InvObject.USBHUB)) {
				table = new Table(strTable);
				query = new SelectQueryImpl(table);
				compId = Column.getColumn(strTable, "COMPONENT_ID");
				criteria = new Criteria(compId, componentId, QueryConstants.EQUAL);
				query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
				query.addSelectColumn(Column.getColumn(strTable, "DRIVER_INF_DATE"));
                query.addSelectColumn(Column.getColumn(strTable, "HARDWARE_ID"));
                query.addSelectColumn(Column.getColumn(strTable, "LOCATION_INFORMATION"));
                query.addSelectColumn(Column.getColumn(strTable, "LOCATION_PATH"));
				query.setCriteria(criteria);
				dataObject = SyMUtil.getPersistence().get(query);
				row = dataObject.getRow(strTable);
				if(row != null){
                    additionalDetails.put("DRIVER_INF_DATE", row.get("DRIVER_INF_DATE"));
                    additionalDetails.put("HARDWARE_ID", row.get("HARDWARE_ID"));
                    additionalDetails.put("LOCATION_INFORMATION", row.get("LOCATION_INFORMATION"));
                    additionalDetails.put("LOCATION_PATH", row.get("LOCATION_PATH"));
                }
			} else if(nClassId == InvObject.MAPPED_LOGICAL_DISK) {
                table = new Table("InvMappedLogicalDisk");
                query = new SelectQueryImpl(table);
                query.addJoin(new Join("InvMappedLogicalDisk", "InvHWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"HW_INSTALLED_ID"}, Join.INNER_JOIN));
                query.addJoin(new Join("InvHWInstalledToUserRel", "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
                compId = Column.getColumn(strTable, "COMPONENT_ID");
                criteria = new Criteria(compId, componentId, QueryConstants.EQUAL);
                query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
                query.addSelectColumn(Column.getColumn(strTable, "REMOTE_PATH"));
                query.addSelectColumn(Column.getColumn(strTable, "USER_NAME"));
                query.addSelectColumn(Column.getColumn("InvSystemUsers", "COMPONENT_ID"));
                query.addSelectColumn(Column.getColumn("InvSystemUsers", "CAPTION"));
                query.setCriteria(criteria);
                dataObject = SyMUtil.getPersistence().get(query);
                row = dataObject.getRow(strTable);
                Row usersRow = dataObject.getRow("InvSystemUsers");
                if(row != null){
                    // Mapped drives reuse the generic keys: the remote path as DRIVER_INF_DATE,
                    // the user name as HARDWARE_ID and the user caption as LOCATION_INFORMATION.
                    additionalDetails.put("DRIVER_INF_DATE", row.get("REMOTE_PATH"));
                    additionalDetails.put("HARDWARE_ID", row.get("USER_NAME"));
                }
                if(usersRow != null){
                    additionalDetails.put("LOCATION_INFORMATION", usersRow.get("CAPTION"));
                }
            }
			strTable = "InvHWComponent";
			table = new Table(strTable);
			long hw_id = 0;
	  		compId = Column.getColumn(strTable, "COMPONENT_ID");
	  		criteria = new Criteria(compId, componentId, QueryConstants.EQUAL);
	  		query = new SelectQueryImpl(table);
	  		query.addSelectColumn(Column.getColumn(strTable, "COMPONENT_ID"));
	  		query.addSelectColumn(Column.getColumn(strTable, "DEVICE_ID"));
	  		query.addSelectColumn(Column.getColumn(strTable, "HW_ID"));
	  		query.setCriteria(criteria);
	  		dataObject = SyMUtil.getPersistence().get(query);
	  		row = dataObject.getRow(strTable);
	  		if(row != null) {
				additionalDetails.put("DEVICE_ID", row.get("DEVICE_ID"));
				hw_id=Long.parseLong(row.get("HW_ID").toString());
	  		}
			// A HW_ID of 0 means no component row was found, so the name lookup is skipped and
			// INVHW_HW_NAME stays unset.
			if(hw_id!=0)
			{
				strTable = "InvHW";
	  			table = new Table(strTable);
	  			Column hwcol = Column.getColumn(strTable, "HW_ID");
	  			criteria = new Criteria(hwcol, hw_id, QueryConstants.EQUAL);
	  			query = new SelectQueryImpl(table);
	  			query.addSelectColumn(Column.getColumn(strTable, "HW_ID"));
	  			query.addSelectColumn(Column.getColumn(strTable, "HW_NAME"));
	  			query.setCriteria(criteria);
	  			dataObject = SyMUtil.getPersistence().get(query);
	  			row = dataObject.getRow(strTable);
	  			if(row != null)
					{
					additionalDetails.put("INVHW_HW_NAME", row.get("HW_NAME"));
					}
			}
		} catch(DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, "sendMail", "DataAccessException occurred is {0} ", ex);
		}
		return additionalDetails;
	}
	
	// Writes the column header when the hardware alerts log has fewer than three lines
	public void doMailAccessFileHandling()
	{
		// Reads invhwalertslog0.txt under server.home\logs and writes the two header lines through
		// the InvHWAlertsLog logger unless at least three lines exist. Example: a file with two
		// lines ends the loop with count 2 and no third line, so the header is written again; a
		// missing file also gets the header.
		String sourceMethod = "doMailAccessFileHandling";
		try
		{
			boolean bRet = false;
			String str = System.getProperty("server.home")+"\\logs\\invhwalertslog0.txt";
			File file = new File(str);
			if (file.exists()) {
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);
				int count = 0;
				while (ln.readLine() != null) {
					// The check runs before the increment, so it is true only when a third line
					// has been read.
					if (count >= 2) {
						bRet = true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();
				}
				else
				{
				SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
				bRet = false;
				}
			
			if(!bRet)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "InvHWAlertsLog.log -> DATA ABSENT");
				String line1 = "STATE      COMPUTER          DOMAIN              HARDWARE_NAME                            HARDWARE_TYPE                            DEVICE_ID                           DRIVER_INF_DATE          HARDWARE_ID            LOCATION_INFORMATION           LOCATION_PATH";
				String line2 = "------     ---------         -------             --------------                           --------------                           ---------                           ---------------          -----------            --------------------           -------------";		
				Logger accesslog = Logger.getLogger("InvHWAlertsLog");
				accesslog.log(Level.INFO, line1);
				accesslog.log(Level.INFO, line2);
			}
			}
			catch(Exception ex) 
				{
		    	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
				}
 	}
	
	/**
	 * Writes one fixed-width line to the hardware alerts log. Each value is followed by "|||" and
	 * then by spaces equal to a fixed length minus the value's length plus a gap. Example: state
	 * "Added" (5 characters) with length 5 and gap 3 gets 3 spaces. Values longer than their slot
	 * get no padding, so later columns shift.
	 */
	public void doMailAccessLogEntries(Properties props)
	{
		// Each key must be present, since toString on a missing key throws before getNotNullValue
		// is reached.
		String state = getNotNullValue(props.get("state").toString());
		String hwName = getNotNullValue(props.get("hwName").toString());
		String comp = getNotNullValue(props.get("comp").toString());
		String domain = getNotNullValue(props.get("domain").toString());
		String hwType = getNotNullValue(props.get("hwType").toString());
		String deviceId = getNotNullValue(props.get("deviceId").toString());
		String driverInf = getNotNullValue(props.get("driverInf").toString());
		String hwId = getNotNullValue(props.get("hwId").toString());
		String locInf = getNotNullValue(props.get("locInf").toString());
		String locPath = getNotNullValue(props.get("locPath").toString());
		int len1 = 10, len2 = 5, len3 = 3, len6 = 12, len7 = 6, len8 = 27;
		int gaplen10 = 10, gaplen1 = 1, gaplen3 = 3, gaplen14 = 14, gaplen28 = 28;
		
		String printstr = state + "|||";
		printstr = this.fillgaps(printstr, (len2 - state.length() + gaplen3));
		printstr = printstr + comp + "|||";
		printstr = this.fillgaps(printstr, (len2 - comp.length() + gaplen10));
		printstr = printstr + domain + "|||";
		printstr = this.fillgaps(printstr, (len3 - domain.length() + gaplen14));
		printstr = printstr + hwName + "|||";
		printstr = this.fillgaps(printstr, (len1 - hwName.length() + gaplen28));
		printstr = printstr + hwType + "|||";
		printstr = this.fillgaps(printstr, (len1 - hwType.length() + gaplen28));
		printstr = printstr + deviceId + "|||";
		printstr = this.fillgaps(printstr, (len2 - deviceId.length() + gaplen28));
		printstr = printstr + driverInf + "|||";
		printstr = this.fillgaps(printstr, (len6 - driverInf.length() + gaplen10));
		printstr = printstr + hwId + "|||";
		printstr = this.fillgaps(printstr, (len7 - hwId.length() + gaplen14));
		printstr = printstr + locInf + "|||";
		printstr = this.fillgaps(printstr, (len8 - locInf.length() + gaplen1));
		printstr = printstr + locPath + "|||";
		printstr = this.fillgaps(printstr, (len1 - locPath.length() + gaplen1));
		
		Logger accesslog = Logger.getLogger("InvHWAlertsLog");
		accesslog.log(Level.INFO, printstr);
	}

/**
 * Appends gaplen spaces; zero or a negative count leaves the string unchanged.
 */
private String fillgaps(String strVal , int gaplen)
{
	for(int i=0;i<gaplen;i++)
	{       
		strVal+=" ";
	}
	return strVal;
}
	
	// Writes the column header when the software alerts log has fewer than three lines
	public void doSWLogFileHandling()
	{
		// Same header check as doMailAccessFileHandling, for invswalertslog0.txt and the
		// InvSWAlertsLog logger.
		String sourceMethod = "doSWLogFileHandling";
		try
		{
			boolean bRet = false;
			String str = System.getProperty("server.home")+"\\logs\\invswalertslog0.txt";
			File file = new File(str);
			if (file.exists()) {
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);
				int count = 0;
				while (ln.readLine() != null) {
					if (count >= 2) {
						bRet = true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();
				}else
				{
				SyMLogger.info(logger, sourceClass, sourceMethod, "File does not exists!");
				bRet = false;
				}
			
			if(!bRet)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "InvSWAlertsLog.log -> DATA ABSENT");
				String line1 = "STATE             COMPUTER            DOMAIN               SOFTWARE_NAME                             VERSION        SOFTWARE_ARCHITECTURE      MANUFACTURER                  USER_SID";
				String line2 = "-----             ---------           -------              --------------                            --------       ---------------------      -------------                 ---------";		
				Logger accesslog = Logger.getLogger("InvSWAlertsLog");
				accesslog.log(Level.INFO, line1);
				accesslog.log(Level.INFO, line2);
		}
		}
		catch(Exception ex) 
			{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex);
			}
 	}
	
	/**
	 * Writes one fixed-width software line in the same "|||" plus padding layout. It needs state,
	 * computer, domain, name, version, architecture, manufacturer and SID keys, each non-null.
	 */
	public void logSWEntries(Properties props)
	{
		String state = getNotNullValue(props.get("state").toString());
		String compName = getNotNullValue(props.get("$computer_name$").toString());
		String domainName = getNotNullValue(props.get("$domain_name$").toString());
		String softName = getNotNullValue(props.get("$software_name$").toString());
		String softVersion = getNotNullValue(props.get("$software_version$").toString());
		String softArchitecture = getNotNullValue(props.get("$software_architecture$").toString());
		String manufacturer = getNotNullValue(props.get("$manufacturer_name$").toString());
		String sid = getNotNullValue(props.get("$sid$").toString());
		int len1 = 11, len2 = 15, len3 = 15, len4 = 30, len5 = 10, len6 = 21, len7 = 25,len8 = 30;
		int gaplen10 = 10, gaplen1 = 1, gaplen3 = 3, gaplen14 = 14, gaplen28 = 28;
		
		String printstr = state + "|||";
		printstr = this.fillgaps(printstr, (len1 - state.length() + gaplen3));
		printstr = printstr + compName + "|||";
		printstr = this.fillgaps(printstr, (len2 - compName.length() + gaplen3));
		printstr = printstr + domainName + "|||";
		printstr = this.fillgaps(printstr, (len3 - domainName.length() + gaplen3));
		printstr = printstr + softName + "|||";
		printstr = this.fillgaps(printstr, (len4 - softName.length() + gaplen10));
		printstr = printstr + softVersion + "|||";
		printstr = this.fillgaps(printstr, (len5 - softVersion.length() + gaplen3));
		printstr = printstr + softArchitecture + "|||";
		printstr = this.fillgaps(printstr, (len6 - softArchitecture.length() + gaplen3));
		printstr = printstr + manufacturer + "|||";
		printstr = this.fillgaps(printstr, (len7 - manufacturer.length() + gaplen3));
		printstr = printstr + sid + "|||";
		printstr = this.fillgaps(printstr, (len8 - sid.length() + gaplen3));
		
		Logger accesslog = Logger.getLogger("InvSWAlertsLog");
		accesslog.log(Level.INFO, printstr);
	}

	/**
	 * Builds the subject and description from the customer's template for the alert type,
	 * URL-decodes them, appends a note for non-MDM modules, and expands the $...$ placeholders
	 * from prop. With isHelpDeskMail and help-desk integration on, it files a request; otherwise
	 * it sends an alert mail. Errors are logged with the alert type.
	 */
	public void sendTechnicianMail(Long alertType, String module, Long customerId, Long technicianID, Properties prop, Boolean isHelpDeskMail) 
	{    
        String sourceMethod = "sendMail";
        try 
		{
            Properties subDescProp = null;
            // A technician ID in the details selects the technician-specific template; otherwise
            // the customer-level template is used.
            if(prop.get("$tech_id$")!=null)
            {
                subDescProp = AlertsUtil.getInstance().getCustomerKeyDescription(customerId, alertType, technicianID);
            }
            else{subDescProp = AlertsUtil.getInstance().getCustomerKeyDescription(customerId, alertType);}
            AlertMailGeneratorUtil mailGeneratorUtil = new AlertMailGeneratorUtil(logger);
            String subject = subDescProp.getProperty("subject");
			// URL-decoding turns "+" and "%20" into spaces and other "%xx" escapes into
			// characters, so templates must be stored encoded.
			subject = URLDecoder.decode(subject,"UTF-8");
            String description = subDescProp.getProperty("description");
			description = URLDecoder.decode(description, "UTF-8");
            String sUserEmail = (String) prop.get("$user_emailid$");
			
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
//Append the notes for non-MDM modules and for MDM self enrollment
            if(module!=null && (module.equalsIgnoreCase("MDM-SELF-ENROLLMENT")|| !module.trim().startsWith("MDM")))
            {
                description = mailGeneratorUtil.appendNote( description,  alertType,  prop);
            }

            // Placeholders are expanded after the note is appended, so the note's placeholders are
            // filled as well.
            subject = mailGeneratorUtil.expandedSubDescription(prop, subject);
            description = mailGeneratorUtil.expandedSubDescription(prop, description);
            if (subject != null && description != null ) 
			{
                // A help-desk request replaces the mail; the two are never both sent for one
                // alert.
                if(isHelpDeskMail && SolutionUtil.getInstance().isInvHTRIntegrationMode())
				{
                Properties propRequest = new Properties();
				String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);				
				String branchName = (String)prop.get("$remote_office$");
				// Requester, site and account are set only when the customer name resolves. The
				// site is left out when no remote office was recorded.
				if(customerName != null) 
				{
					propRequest.setProperty("requester", "");
					if(branchName != null)
						propRequest.setProperty("site", branchName);
					propRequest.setProperty("account", customerName);
				}
                if(bserviceDeskODEnabled)//the subject key is upper case for the on-demand service desk
                {
                    propRequest.setProperty("SUBJECT", subject);
                }
                else 
				{
                propRequest.setProperty("subject", subject);
                }
                // The description key is upper case for both help-desk modes; only the subject key
                // differs.
                propRequest.setProperty("DESCRIPTION", description);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"SDP Subject--"+subject);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"SDP Description--"+description);
                // The on-demand mode sends through its own request object; both use the
                // "ADD_ALERT" operation.
                if(bserviceDeskODEnabled)
                {
                    HelpDeskFactory.getSDPODRequestObject().addRequest(propRequest,"ADD_ALERT",true,false);
                }
                else {
                    HelpDeskFactory.getRequestObject().addRequest(propRequest,"ADD_ALERT",true,false);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Property is send to HelpDeskFactory to add the request");
				}
				else 
				{
				SyMLogger.debug(logger, sourceClass, sourceMethod,"Mail Subject--"+subject);
				SyMLogger.debug(logger, sourceClass, sourceMethod,"Mail Description--"+description);
                // Mails the customer and technician, with an optional user address from
                // $user_emailid$ and an empty JSON object for extra data.
                mailGeneratorUtil.sendAlertMail(customerId, subject, description, module, sUserEmail, technicianID,null,null,new JSONObject());
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Alert is send for AlertType="+alertType);
				}
            }
        } 
	    catch (Exception ex) {
	        logger.log(Level.WARNING, "Exception while sending mail for Alert type" + alertType, ex);
	    }
    }

}
