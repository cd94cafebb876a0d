package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvAlertsHandler implements SdpRequestConstants{

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvAlertsHandler";
    public ArrayList<Long> alertsEnabledList;

    /**
     * Finds this customer's software whose REMAINING_COPIES is below zero. For each one it clears
     * earlier under-license alert history, queues a summary row and raises an UNDER_LICENSE alert.
     * All summary rows are saved together after the loop.
     */
    private void generateUnderLicenseAlert(Long resID, Long taskID, Long customerID, Long technicianID) {
        String sourceMethod = "generateUnderLicenseAlert";
        try {
            // One Properties object is reused for every software row. Keys set for an earlier row
            // stay in place unless a later row overwrites them.
            Properties invDetails = new Properties();
            boolean isAdded = false;
            DataObject dobj = null;
            DataObject newdobj = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Criteria criteria =  new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL );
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
                    // Clears earlier alert history of this kind (1) for the software before a new
                    // alert is raised.
                    deleteLicAlertHisDetails(swID.longValue(), 1);
                    Row swRow = (Row) InvDBUtil.getInstance().getSWRowByID(swID);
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
                        // Unboxing a null PURCHASE_DATE or EXPIRY_DATE throws here. That happens
                        // when the software has no license entries. The exception ends the whole
                        // loop through the catch below, and rows already queued in newdobj are not
                        // saved.
                        long purchaseDateVal = (Long)hash.get("PURCHASE_DATE");
                        long expiryDateVal = (Long)hash.get("EXPIRY_DATE");
                        String dateFormat = "MMM dd, yyyy";
                        String purchasedDate = DateTime.longdateToString(purchaseDateVal, dateFormat);
                        String expiryDate = DateTime.longdateToString(expiryDateVal, dateFormat);
                        invDetails.put("$purchased_date$", purchasedDate);
                        invDetails.put("$expiry_date$",expiryDate);

                        invDetails.put("$software_name$",swName);
                        invDetails.put("$software_version$",swVersion);
                        invDetails.put("$purchase_licenses$", (Integer)hash.get("PURCHASED_COUNT"));
                        invDetails.put("$used_licenses$",(Integer)hash.get("USED_COPIES"));
                        invDetails.put("$shortage_licenses$",(Integer)hash.get("SHORTAGE_COUNT"));
                        licenseAlertCheck(resID, taskID, invDetails, AlertConstants.UNDER_LICENSE);
                    }

                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Under Licensed SW : " + dobj);
                // The summary rows are saved only if at least one was queued, so an empty
                // DataObject is never passed to add.
                if(isAdded){
                    SyMUtil.getPersistence().add(newdobj);
                }

            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured.", ex);
        }
    }

    /**
     * Sends a disk space alert for one computer, but only when the alert type is enabled for this
     * technician and customer. The enabled list is loaded lazily on first use and then kept on
     * this instance for later calls.
     */
    private void generateDiskSpaceAlert(Long resourceID, Long taskID, Long customerID, Long technicianID, Long alertType) {
        String methodName = "generateDiskSpaceAlert";
        SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Disk Space Alert");
        try {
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
                // Computer and domain names are added only when both are returned. Otherwise those
                // placeholders stay unset.
                if(compDetails.size() >= 2) {
                    String computerName = (String)compDetails.get(0);
                    String domainName = (String)compDetails.get(1);
                    invDetails.put("$computer_name$",computerName);
                    invDetails.put("$domain_name$",domainName);
               }
                // Alert types are compared as Long objects with ==. This matches only when both
                // refer to the same instance, for example cached small boxed values.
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
     * Sends one alert per local partition of the computer whose free percentage is below the
     * configured threshold. A threshold of -1 means none is configured, and nothing is sent.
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
                criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk","FREE_PERCENTAGE"),specifiedPercent,QueryConstants.LESS_THAN));
                // Partitions with a size of zero or less are left out, so a partition that reports
                // no size never triggers an alert.
                criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk","SIZE"),0L,QueryConstants.GREATER_THAN));

                selectQuery.addSelectColumn(Column.getColumn(null, "*"));
                selectQuery.setCriteria(criteria);
                DataObject dobj = SyMUtil.getPersistence().get(selectQuery);

                if (dobj != null && (!dobj.isEmpty())) {
                    Iterator iter = dobj.getRows("InvLogicalDisk");
                    while (iter.hasNext()) {
                        Row row = (Row) iter.next();
                        invDetails.put("$partition_label$", row.get("NAME"));
                        Long totalSizeBytes = (Long) row.get("SIZE");
                        // Sizes are shown in whole GB (1073741824 bytes). Anything that rounds to
                        // 0 GB is shown in MB instead. For example, 400 MB rounds to 0 GB and is
                        // shown as "400 MB".
                        Long totalSize = Math.round(totalSizeBytes / 1073741824.0);
                        String totalSizeStr = String.format("%d GB", totalSize);

                        if (totalSize == 0) {
                            totalSize = Math.round(totalSizeBytes/1048576.0);
                            totalSizeStr = String.format("%d MB", totalSize);
                        }
                        invDetails.put("$partition_capacity$", totalSizeStr);
                        Long freeSpaceBytes = (Long)row.get("FREE_SPACE");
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
     * Compares the computer's overall free-space percentage with the configured threshold and
     * sends one alert when it is lower. No alert is sent if the disk info is missing or has no
     * percentFree entry.
     */
    private void generateComputerDiskSpaceAlert(Long customerID, Long resourceID, Properties invDetails, Long alertType) {
        String methodName = "generateComputerDiskSpaceAlert";
        try {
            SyMLogger.info(logger, sourceClass, methodName, "Inventory Alerts : Computer  Disk Space Alert");

            int specifiedPercent = AlertsUtil.getInstance().getDiskSpaceAlertPercent(customerID, alertType);
            if(specifiedPercent != -1){

                Hashtable diskInfo = (Hashtable)AlertsUtil.getInstance().getComputerDiskInfo(resourceID);

                if(diskInfo!=null && diskInfo.containsKey("percentFree")){
                    Float freePercent = (Float)diskInfo.get("percentFree");
                    if(freePercent < specifiedPercent){
                        // "##.##" keeps at most two decimal places, so 12.3456 is shown as 12.35.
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
      * Sends an alert for each certificate of this customer that expires within the configured
      * number of days and has not been alerted yet. A day count of -1 means alerts are off.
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

                int certificateAlertDays = AlertsUtil.getInstance().getCertificateAlertDays(customerID, technicianID, AlertConstants.CERTIFICATE_ALERT);

                if(certificateAlertDays != -1) {
                    InvCertificateUtils certificateUtils = InvCertificateUtils.getInstance();

                    // Together with setting ALERT_SENT after each send, this filter makes sure
                    // every expiring certificate is alerted only once.
                    Criteria alertSentCrit =new Criteria(Column.getColumn("InvCertificates","ALERT_SENT"),false,QueryConstants.EQUAL );
                    Criteria  expiringCrit = certificateUtils.getExpiringInCriteria(certificateAlertDays);

                    Criteria custCrit =  new Criteria(Column.getColumn("InvCertificates","CUSTOMER_ID"),customerID,QueryConstants.EQUAL );

                    SelectQuery certQuery = new SelectQueryImpl(Table.getTable("InvCertificates"));
                    certQuery.addSelectColumn(Column.getColumn(null, "*"));
                    certQuery.addJoin(new Join("InvCertificates", "InvCertToComputerRel", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, 2));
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

                            // Rows are marked as sent in memory and written in a single update
                            // after the loop. If a send fails, the catch skips that update, so
                            // certificates alerted before the failure can be alerted again next
                            // run.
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
     * Finds this customer's software with REMAINING_COPIES above zero and raises an OVER_LICENSE
     * alert for each one. No summary rows are stored, unlike the under-license path.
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
                    // Clears earlier alert history of this kind (2) for the software before a new
                    // alert is raised.
                    deleteLicAlertHisDetails(swID.longValue(), 2);
                    Row swRow = (Row) InvDBUtil.getInstance().getSWRowByID(swID);
                    HashMap hash = getSWLicenseDetails(swID);
                    if(hash != null){
                        // Unlike the under-license path, swRow is not checked for null here. A
                        // missing software row throws at the swRow.get call below and stops the
                        // remaining rows.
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
                        // SHORTAGE_COUNT is negative for over-licensed software. Math.abs turns it
                        // into the excess count. For example, 10 purchased and 8 used gives -2,
                        // reported as 2.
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
     * Sums the purchased copies across all license entries of a software item. It returns the
     * purchased count, the used count, the shortage and the last entry's purchase and expiry
     * dates. Failures are rethrown to the caller.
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
                if(val != null){
                    purchasedCopies = purchasedCopies + val.intValue();
                }
                expiryDate = (Long) licHash.get("EXPIRY_DATE");
                purchaseDate = (Long)licHash.get("PURCHASE_DATE");
            }
            // Each entry's NO_OF_COPIES adds to the purchased total, and an entry with no count
            // adds nothing. The purchase and expiry dates are overwritten on every pass, so the
            // returned dates come from the last entry in LICENSE_DETAILS. An empty list gives a
            // purchased count of 0 and null dates.
            Integer used =(Integer)hash.get("TOTAL_INSTALLATIONS");
            HashMap retHash = new HashMap();
            retHash.put("PURCHASED_COUNT",new Integer(purchasedCopies));
            retHash.put("USED_COPIES",used);
            // The shortage is used minus purchased. With 12 installs and 10 copies it is 2; with 8
            // installs and 10 copies it is -2. Callers read a negative value as excess copies.
            retHash.put("SHORTAGE_COUNT",new Integer(used.intValue()-purchasedCopies));
            retHash.put("PURCHASE_DATE",purchaseDate);
            retHash.put("EXPIRY_DATE",expiryDate);
            return retHash;
        }catch(Exception ex){
            throw ex;
        }
    }
}
