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

/**
 * Class to generate inventory alerts
 */
public class InvAlertsHandler implements SdpRequestConstants
{

    private static Logger logger = Logger.getLogger("InventoryLog");

    private static String sourceClass = "InvAlertsHandler";
     private Long prevTaskCompletionTime = null;

     
    public static final Integer ALERTS_GENERATION_LOCK = new Integer(1);
    public static final int ADDED=1;
    public static final int REMOVED=3;
    public ArrayList<Long> alertsEnabledList;
    private HashMap hwAddedTypeMap;
    private HashMap hwRemovedTypeMap;
    public static InvAlertsHandler invAlertsHandler = null;
    public static ArrayList globallyExcludedList = new ArrayList();

    /**
     * @return the instance of InvAlertsHandler
     */
    public static InvAlertsHandler getInstance()
    {
        // Lazy creation with no synchronization, so two threads calling this first at the same
        // time can each create an instance.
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
        Column customerCol = Column.getColumn("CustomerTechAlertTypeRel", "CUSTOMER_ID");

        Column technicianCol = Column.getColumn("CustomerTechAlertTypeRel",  "TECH_ID");
        Column alertTypeID =  Column.getColumn("CustomerTechAlertTypeRel", "ALERT_TYPE_ID");
        Column emailAlertCol =  Column.getColumn("CustomerTechAlertTypeRel", "EMAIL_ALERT");

        // Only rows with email alerts switched on are read. A null customer or technician widens
        // the query to all customers or technicians.
        Criteria cri=new Criteria(emailAlertCol,true,0);

            if(customerId !=null){
                cri=cri.and(new Criteria(customerCol,customerId,0));
            }
            if(technicianID !=null){
                cri=cri.and(new Criteria(technicianCol,technicianID,0));
            }
        SelectQueryImpl sq = new SelectQueryImpl(new Table("CustomerTechAlertTypeRel"));
        sq.addSelectColumn(customerCol);
        sq.addSelectColumn(technicianCol);
        sq.addSelectColumn(alertTypeID);
        sq.setCriteria(cri);
        SyMLogger.debug(logger,sourceClass,"getAlertsEnabledListDO", "Created the alerts list data object");
        DataObject dObj = SyMUtil.getPersistence().get(sq);
        Iterator it= dObj.getRows("CustomerTechAlertTypeRel");
        // Duplicates are kept, since several customer and technician rows can carry the same alert
        // type. This does not affect contains() checks.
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
        HashMap map = new HashMap();
        // Reference comparison of Long values. It matches when the argument is the same boxed
        // object as the constant, and any other value falls through to the removed map. The keys
        // are int hardware type ids that are autoboxed to Integer.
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
        // alertsEnabledList is set by generateInvAlerts. Calling this before that run throws
        // NullPointerException.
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

        String sourceMethod = "generateInventoryAlerts";

        try
        {
            SyMLogger.debug(logger,sourceClass,sourceMethod,"customerID :"+customerID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"technicianID :"+technicianID);
            TaskUtil taskUtil=TaskUtil.getInstance();
            DataObject taskDetailsDO=taskUtil.getTaskDetailsRelDO(taskID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"taskDetailsDO :"+taskDetailsDO);
            
            // A customer on the task's TaskToCustomerRel row replaces the customerID passed in,
            // and every alert and parameter key below uses that value.
            if(taskDetailsDO.containsTable("TaskToCustomerRel")) {
                Row taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
                if(taskToCustRelRow != null)
                    customerID = (Long) (taskToCustRelRow.get("CUSTOMER_ID"));
            }
            // Every caller shares one lock object, so only one audit generates alerts at a time;
            // generateInvAlerts writes instance fields on the shared handler and the per-customer
            // timestamps, which would clash if two audits ran at once.
            synchronized(ALERTS_GENERATION_LOCK)
            {
                // Runs the simple path when the audit is unfinished on a manual scan, or when it
                // has already been completed; in either case only a scheduled scan gets disk space
                // alerts, and the full alert run below is skipped.
                if((!InvDataPopulator.isAuditCompleted(auditID) && !scheduledTask) ||  InvAuditPopulator.getAuditCompletionStatus(auditID)){
                    if(InvDataPopulator.isScheduledScan(auditID)){
                        SyMLogger.info(logger,sourceClass,sourceMethod,"Generating DiskSpace alert for Scheduled scan");
                        //allow diskspace for scheduled scan only
                        generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.DISK_SPACE_ALERT);
                        generateDiskSpaceAlert(resID,taskID,customerID,technicianID, AlertConstants.PARTITION_DISK_SPACE_ALERT);
                        
                    }
                    else{
                        SyMLogger.info(logger,sourceClass,sourceMethod,"Skipping alerts generation as audit is not completed or audit is already completed");
                        //no need to generate any summary alert for other audit scans
                    }                            
                }
                else{
                    generateInvAlerts(taskID,auditID,computerName,resID,customerID,technicianID,loggedOnUser);
                    String autoAssignSettings= InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
                    // Auto-assign runs only when CSW_AUTO_ASSIGN is set to anything other than
                    // "false", compared without case. A missing parameter counts as off.
                    if(autoAssignSettings == null || autoAssignSettings.equalsIgnoreCase("false")){
                        //no need to auto assign after every audit
                    }
                    else{
                        InvSWUtils.getInstance().autoAssignCSWDetails();
                        InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED",Long.toString(System.currentTimeMillis()));
                    }
                     // The audit entry is marked completed only after alerts and the optional
                     // auto-assign step have finished. An exception before this point leaves it
                     // unmarked.
                     InvAuditPopulator.updateInvAuditEntry(auditID); 

                }

            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured",ex);
            // Any failure, including failures from InvDataPopulator or the mail code, reaches the
            // caller as a SyMException with code 1001.
            throw new SyMException(1001,ex);
        }
    }



    /**
     * Method to generate alerts
     * @param resID
     * @param auditID
     */
    public void generateInvAlerts( Long taskID, Long auditID,String computerName, Long resID, Long customerID, Long technicianID,String loggedOnUser) throws SyMException {

        String sourceMethod = "generateInventoryAlerts";

        //  The  mailAlertTime   is used  in  diff ways  at  diff  places
        // 1 . At  beginning  it is set to  the value of LAST_ALERT_GEN_TIME_ in the inventory params . It is  then used  in network level  generation of alerts .
        // 2 . Before summarizing alerts it is set to  the value of LAST_MAIL_ALERT_GEN_TIME_ , or to the audit start time if that is not present .
        // 3. After the alerts generation  the  last  alert generated time is updated to  the currentTime .
        Long mailAlertTime = 0L;
        Long updatedMailAlertTime = 0L;
        boolean isAdmin = InvDBUtil.isUserManagingAllComputers(technicianID);
        
        
        try {
            // These three fields are rebuilt on each call and read by the alert helpers. They are
            // shared across calls, which is why the caller holds ALERTS_GENERATION_LOCK.
            alertsEnabledList = getAlertsEnabledList(technicianID,customerID);
            hwAddedTypeMap = getHWTypeMap(AlertConstants.HARDWARE_ADDED);
            hwRemovedTypeMap = getHWTypeMap(AlertConstants.HARDWARE_REMOVED);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Last Alert Generation Time for customer :"+customerID+" and technician : "+technicianID);
            
            String magt=null;
            magt = InvDBUtil.getInstance().getInvParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID);

            // On the first run for this customer, the window starts now and the start is stored at
            // once, so this run reports no earlier items as newly detected.
            if(magt==null) {
                updatedMailAlertTime = System.currentTimeMillis();
                // Admins, meaning users who manage all computers, keep one global parameter that
                // is copied to every admin. Other technicians keep their own per-technician value
                // under the same key.
                if(!isAdmin){
                    InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
                }else{
                    InvDBUtil.getInstance().updateInvParameter("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
                    InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_ALERT_GEN_TIME_"+customerID, updatedMailAlertTime+"");
                }
                mailAlertTime=updatedMailAlertTime;
            }
            else {
                mailAlertTime = Long.valueOf(magt);
            }
            SyMLogger.info(logger,sourceClass,sourceMethod,"Last Alert Generation Time (LAST_ALERT_GEN_TIME_"+customerID+") received from InvParams :"+mailAlertTime);
            Column col = Column.getColumn("InvAuditEntry", "AUDIT_ID");
            Criteria crit = new Criteria(col,auditID,0);
            // get the secondary params from InvAuditEntry
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
            query.addSelectColumn(Column.getColumn(null,"*"));
            query.setCriteria(crit);
            DataObject dobj= SyMUtil.getPersistence().get(query);

            SyMLogger.debug(logger,sourceClass,sourceMethod, "DataObject : {0} ",new Object[]{dobj});

            // The audit is assumed to exist. If no InvAuditEntry row matches auditID, auditRow is
            // null and the AUDIT_START_TIME read below throws.
            Row auditRow = dobj.getRow("InvAuditEntry");
            // 1. Generate a Alert for each newly detected HW/SW.
            // 2. Generate computer level alerts.
            // 3. Generate  a Summary alert for each domain in the audit.
            // 4. Generate license, disk space and certificate alerts and send the summary mail on scheduled scans.


            generateNetworkLevelAlerts(taskID,mailAlertTime,resID,customerID,technicianID);
            generateComputerLevelAlerts(taskID,auditRow,customerID,technicianID,loggedOnUser);


            // populateAuditInterval and clearSummaryAlerts must run before the per-domain loop, so
            // the summaries are built from fresh state rather than added to old ones.
            populateAuditInterval(auditID,customerID,technicianID);
            clearSummaryAlerts(customerID,technicianID);

            List lisDomains = getDomainsInCurrAudit(auditID,customerID,technicianID);
            int size = lisDomains.size();

            boolean isNotify=false;

            // Notification is requested only for a named computer on a non-scheduled scan.
            if(computerName != null && !InvDataPopulator.isScheduledScan(auditID))
                isNotify=true;

            // Move the Mail alert time to the last time when summary alert was generated for the same technician/customer id
            magt = InvDBUtil.getInstance().getInvParameter(technicianID,"LAST_MAIL_ALERT_GEN_TIME_"+customerID);

            // If no summary has been sent yet, the summary window starts at this audit's start
            // time. For example, an AUDIT_START_TIME of 1000 gives a window from 1000.
            if(magt==null)
                magt = auditRow.get("AUDIT_START_TIME")+"";

            mailAlertTime = Long.valueOf(magt);

            for(int i=0;i<size;i++) {
                String domainName = (String)lisDomains.get(i);
                SyMLogger.info(logger,sourceClass,sourceMethod,"********************************************************");
                SyMLogger.info(logger,sourceClass,sourceMethod,"SUMMARY ALERTS GENERATED FOR DOMAIN : "+ domainName);
                SyMLogger.info(logger,sourceClass,sourceMethod,"********************************************************");
                summarizeAlerts(taskID,domainName,auditRow,isNotify,customerID,technicianID,mailAlertTime);
            }

            // This time is taken after all domains are summarized, so the next run's summary
            // window begins where this one ended.
            Long updatedSummaryMailAlertTime = System.currentTimeMillis();
            SyMLogger.info(logger,sourceClass,sourceMethod,"Updated Last Sumary Mail Alert Generation Time (LAST_MAIL_ALERT_GEN_TIME):"+updatedSummaryMailAlertTime);
            if(!isAdmin){
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");
            }else{
                InvDBUtil.getInstance().updateInvParameter("LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");
            InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_MAIL_ALERT_GEN_TIME_"+customerID,updatedSummaryMailAlertTime+"");

            }
            // License history is refreshed before the expired, under- and over-license checks that
            // may read it.
            refreshInvLicHistory(customerID);
            generateExpiredLicenseAlert(resID,taskID,customerID,technicianID);
            generateUnderLicenseAlert(resID,taskID,customerID,technicianID);
            generateOverLicenseAlert(resID,taskID,customerID,technicianID);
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
            InvDBUtil.getInstance().clearOldAuditEntry();

            // Update  the last Alert generated time  to  present
            updatedMailAlertTime = System.currentTimeMillis();

            if(!isAdmin){
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID,"LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            }else{
                InvDBUtil.getInstance().updateInvParameter("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            InvDBUtil.getInstance().copyParamsToAllAdmins("LAST_ALERT_GEN_TIME_"+customerID,updatedMailAlertTime+"");
            }
            SyMLogger.info(logger,sourceClass,sourceMethod,"Updated Last Alert Generation Time (LAST_ALERT_GEN_TIME):"+updatedMailAlertTime);

        }
        catch (SyMException ex) {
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

        String sourceMethod = "generateNetworkLevelAlerts";

        try {
            // hardware
            try {
                // Category 0 means hardware and 18 means software, as the labels here show. Each
                // failure is logged with its own message, and the first one stops the run.
                generateNewlyDetectedAlert(0,taskID,mailAlertTime,resID,customerID,technicianID);
            }
            catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating newly detected HW alerts.",ex);
                throw ex;
            }
            // software
            try {
                generateNewlyDetectedAlert(18,taskID,mailAlertTime,resID,customerID,technicianID);
            }
            catch (Exception ex) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Exception while generating newly detected SW alerts.",ex);
                throw ex;
            }
        }
        catch (Exception ex) {
            // Both checked and unchecked failures from either pass are wrapped into code 1001.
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
        DataObject hardWareDO = null;
        try
        {
            SelectQuery hardware = new SelectQueryImpl(Table.getTable("InvHWComponent"));
            hardware.addJoin(new Join("InvHWComponent", "InvHW", new String[] {"HW_ID"}, new String[] {"HW_ID"}, 2));
            hardware.addSelectColumn(Column.getColumn(null,"*"));
            
            Column col = Column.getColumn("InvHW", "DETECTED_TIME");
            // Criteria comparator 4 is applied to DETECTED_TIME with auditStartTime as the limit,
            // so only components whose detected time is on the chosen side of the window start are
            // included.
            Criteria crit = new Criteria(col, auditStartTime, 4);

            crit = crit.and(new Criteria(Column.getColumn("InvHW", "CUSTOMER_ID"),customerID,0));
            boolean isAdmin=InvDBUtil.isUserManagingAllComputers(technicianID);
            // Technicians who are not admins see only computers mapped to their login through
            // UserResourceMapping. A null technician gets no such filter.
            if(technicianID != null && !isAdmin) {
                hardware.addJoin(new Join("InvHWComponent", "UserResourceMapping", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, 2));
                crit= crit.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
            }

            Column resIdCol =  Column.getColumn("InvHWComponent", "COMPUTER_ID");
            Criteria resIdCrit = new Criteria(resIdCol,resId,0);
            hardware.setCriteria(crit.and(resIdCrit));

            hardWareDO= SyMUtil.getPersistence().get(hardware);
        }
        catch(DataAccessException ex)
        {
            // A query failure is logged and swallowed, and the method returns null. Callers must
            // treat null as "no data".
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
        DataObject softWareDO = null;
        try
        {
            SelectQuery software = new SelectQueryImpl(Table.getTable("InvSW"));
            software.addSelectColumn(Column.getColumn(null,"*"));
            Column col = Column.getColumn("InvSW", "DETECTED_TIME");
            Criteria crit = new Criteria(col, auditStartTime, 4);
            crit = crit.and(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,0));
            boolean isAdmin=InvDBUtil.isUserManagingAllComputers(technicianID);
            if(technicianID != null && !isAdmin) {
                software.addJoin(new Join("InvSW","InvSWInstalled", new String [] {"SOFTWARE_ID"},new String [] {"SOFTWARE_ID"},2));
                // Joining through InvSWInstalled limits the results to software installed on the
                // technician's computers. A program installed on several computers can appear once
                // per match.
                software.addJoin(new Join("InvSWInstalled", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
                crit= crit.and( new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,0));
            }
            Column swcol = Column.getColumn("InvSW", "SW_FAMILY");
            // SW_FAMILY uses the inequality comparator, which leaves out family 2.
            Criteria swcrit = new Criteria(swcol, Integer.valueOf(2),1);
            software.setCriteria(crit.and(swcrit));
            softWareDO = SyMUtil.getPersistence().get(software);
        }
        catch(DataAccessException ex)
        {
            SyMLogger.error(logger,sourceClass,"getSoftWareDO","Exception while generating dataobject for newly detected software : ",ex);
        }
        return softWareDO;
    }

}
