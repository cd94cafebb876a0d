/*
 * Serves the inventory API's software operations by turning calls into reads and writes on the
 * InvSW family of tables, through the InvDBUtil, InvSWUtils and InvSWLicenseHandler helpers and
 * direct DataAccess queries. Read methods fill Hashtable or Map responses with display defaults
 * such as "--", so callers get the expected keys even when rows are absent. Write methods report a
 * status entry instead of throwing when the work inside their try block fails, and log the error
 * with sourceClass as the source. The license-type and access-type updates split a comma-separated
 * ID list into batches of 200 and reuse one UpdateQuery per call.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.inventory.InvSWLicenseHandler;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class InvSoftwareService {
    /**
     * Instance logger used by the instance methods' error reports; the static message-box method
     * does not log.
     */
    Logger logger = Logger.getLogger("InvSoftwareService");
    /**
     * Class name passed as the source class in every SyMLogger.error call in this class.
     */
    private static String sourceClass = InvSoftwareService.class.getName();
    /**
     * Builds the three alert panels for prohibited software, under-licensed software and expired
     * licenses. Each panel is its own Hashtable holding a count from one summary query, the alert
     * parameter name, and showAlert, which is "Yes" only when the stored alert status equals
     * "true" ignoring case: "TRUE" gives "Yes", while "false" or any other text gives "No".
     */
    public static Hashtable getSoftwareMessageBoxInfo(Long technicianID,Long customerID)
    {
        Hashtable result = new Hashtable();
        // One summary query serves all three counts through the keys PROHIBITED_SW, UNDER_LICENSED
        // and LIC_EXPIRED; a key missing from the map makes the count null, and Hashtable.put
        // throws NullPointerException on a null value.
        HashMap SummaryCount = InvDBUtil.getInstance().getSWSummaryCount(technicianID,customerID);
        Hashtable softwareHash = new Hashtable();
        softwareHash.put("count", SummaryCount.get("PROHIBITED_SW"));
        softwareHash.put("paramName","PROHIBITED_SOFTWARE_ALERT");
        softwareHash.put("showAlert",InvDBUtil.getInstance().getAlertStatus(technicianID,"PROHIBITED_SOFTWARE_ALERT").equalsIgnoreCase("true") ? "Yes":"No");
        result.put("prohibitedSoftwareMessage",softwareHash);
        // A fresh Hashtable is needed for each panel, because reusing the previous one would
        // overwrite the entries already stored under prohibitedSoftwareMessage.
        softwareHash = new Hashtable();
        softwareHash.put("count",SummaryCount.get("UNDER_LICENSED"));
        softwareHash.put("paramName","UNDER_LICENSE_ALERT");
        softwareHash.put("showAlert",InvDBUtil.getInstance().getAlertStatus(technicianID,"UNDER_LICENSE_ALERT").equalsIgnoreCase("true")  ? "Yes":"No");
        result.put("underLicensedMessage",softwareHash);
        softwareHash = new Hashtable();
        softwareHash.put("count",SummaryCount.get("LIC_EXPIRED"));
        softwareHash.put("paramName","EXPIRED_LICENSE_ALERT");
        softwareHash.put("showAlert",InvDBUtil.getInstance().getAlertStatus(technicianID,"EXPIRED_LICENSE_ALERT").equalsIgnoreCase("true")  ? "Yes":"No");
        result.put("expiredLicenseMessage",softwareHash);

        return result;
    }

    /**
     * Pass-through: customerID, loginID and limit go unchanged to getRecentlyInstalledSoftware,
     * which builds the returned list.
     */
    public  List<Hashtable> fetchRecentlyInstalledSoftware(Long customerID, Long loginID, int limit) {
        InvDBUtil instance = InvDBUtil.getInstance();
        List<Hashtable> response = instance.getRecentlyInstalledSoftware(customerID, loginID, limit);
        return response;
    }

    /**
     * Starts the uninstall of one software on the resources named in the map's resourceIDs entry.
     * That entry is read and filtered before the try, so a missing key throws to the caller
     * instead of yielding a status; only an exception from the uninstall call itself becomes
     * uninstallationStatus failure.
     */
    public Hashtable uninstallSoftware(Long softwareID, Map softwareUninstallPropsMap) {
        Hashtable hashtable = new Hashtable();
        // The literal text "null", not a null reference, is what goes to uninstallSoftware as its
        // third argument.
        String softwareResourceID = "null";
        String softwareUninstallResourceIDs = softwareUninstallPropsMap.get("resourceIDs").toString();
        // The comma-joined ID string is narrowed by filterWindowsList first, so the uninstall
        // receives only the IDs that survive that filter.
        softwareUninstallResourceIDs = InvDBUtil.getInstance().filterWindowsList(softwareUninstallResourceIDs);
        try {
            InvDBUtil.uninstallSoftware(softwareID.toString(),softwareUninstallResourceIDs,softwareResourceID);
            hashtable.put("uninstallationStatus","success");
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,"getHardwareDetails","Exception occurred while initiating uninstall for the software "+softwareID,e);
            hashtable.put("uninstallationStatus","failure");
        }
        return hashtable;
    }

    /**
     * Stores the silent switches and mode for a software, then calls populateXML for the customer.
     * Both map keys are optional: silentSwitches defaults to "--" and updatedMode to 0. A
     * non-numeric updatedMode such as "abc" makes parseInt throw inside the try, so nothing is
     * stored and the status is failure.
     */
    public Hashtable saveSilentSwitches(Long softwareID, Map silentSwitchesMap, Long customerID) {
        Hashtable hashtable = new Hashtable();
        try {
            String silentswitch = "--";
            if (silentSwitchesMap.containsKey("silentSwitches")) {
                silentswitch = silentSwitchesMap.get("silentSwitches").toString();
            }
            int mode = 0;
            if (silentSwitchesMap.containsKey("updatedMode")) {
                mode = Integer.parseInt(silentSwitchesMap.get("updatedMode").toString());
            }
            InvDBUtil.getInstance().populateInvSWSwitches(silentswitch, softwareID, mode);
            // Runs only after the switches are stored; if populateInvSWSwitches throws, this call
            // is skipped and the status is failure.
            InvProhibitedSWReqUtil.populateXML(customerID);
            hashtable.put("silentSwitchesUpdateStatus", "success");
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,"getHardwareDetails","Exception occurred while saving silent switches for the software "+softwareID,e);
            hashtable.put("silentSwitchesUpdateStatus", "failure");
        }
        return hashtable;
    }

    /**
     * Returns the silent switch, mode and uninstall string for a software, optionally narrowed to
     * one installed component. The defaults are put before the query runs, so a missing row or a
     * query exception still yields silentSwitch and uninstallString "--", updatedMode 0 and the
     * given softwareID.
     */
    public Hashtable getSilentSwitches(Long softwareID, Long softwareInstalledID) {
        String sourceMethod = "getSilentSwitches";
        Hashtable switches = new Hashtable();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("InvSW"));
            Criteria cri = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL);
            // A null or zero softwareInstalledID skips the InvSWInstalled join entirely, so the
            // result has no InvSWInstalled row and uninstallString stays "--".
            if (softwareInstalledID != null && softwareInstalledID != 0l) {
                cri = cri.and(new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), softwareInstalledID, QueryConstants.EQUAL));
                sq.addJoin(new Join("InvSW", "InvSWInstalled", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            }
            sq.setCriteria(cri);
            // Left join, so a software with no InvSWSwitches row still returns its InvSW row and
            // the switch defaults stay in place.
            sq.addJoin(new Join("InvSW", "InvSWSwitches", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN));
            // Selecting all columns makes each joined table's row available to the getRow calls
            // below.
            sq.addSelectColumn(new Column(null, "*"));
            switches.put("silentSwitch", "--");
            switches.put("uninstallString", "--");
            switches.put("updatedMode", 0);
            switches.put("softwareID", softwareID);
            DataObject dataObject = DataAccess.get(sq);
            if (!dataObject.isEmpty()) {
                Row switchesRow = dataObject.getRow("InvSWSwitches");
                if (switchesRow != null) {
                    switches.put("silentSwitch", switchesRow.get("SILENT_SWITCH"));
                    switches.put("updatedMode", switchesRow.get("MODE"));
                }
                Row softwareInstalledRow = dataObject.getRow("InvSWInstalled");
                if (softwareInstalledRow != null) {
                    switches.put("uninstallString", softwareInstalledRow.get("UNINSTALL_STRING"));
                }
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting silent switches from db ", ex);
        }
        return switches;
    }

    /**
     * Assembles the detail view for one software from its license records for licenseID and its
     * own attributes. user is read before the try, so a null user throws to the caller. Any
     * exception inside the try is logged and the map is returned with the keys already set; a
     * failure in the software lookup, for example, still leaves licenseDetails in place.
     */
    public Map fetchSoftwareDetails(Long softwareID, Long licenseID, DCUser user){
        InvSWLicenseHandler invSWLicenseHandler = new InvSWLicenseHandler();
        Map softwareDetailsMap = new HashMap();
        Long loginID = user.getLoginID();
        boolean isAdmin = user.isAdminUser();
        // Together with isAdmin and loginID, this decides below whether the managed installation
        // count is narrowed to the technician.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
            DataObject swLicenseDO = invSWLicenseHandler.getSWLicenseDetailsDO(softwareID, licenseID);
            List licenseDetails=new ArrayList();
            String licenseOwner = "--";
            Integer noOfCopiesPurchased = 0;
            int totalMappedCount = 0;
            int total_purchased_copies=0;
            int associatedComputers = 0;
            // -1 stays as complianceStatusType when there is no InvSWLicenseUsage table, alongside
            // the Not Available label set on the next line.
            Integer complianceStatust = -1;
            String complianceStatus = I18N.getMsg("dc.common.NOT_AVAILABLE",new Object[0]);

            // A null license DataObject leaves every license total at its default and
            // licenseDetails empty.
            if (swLicenseDO != null) {
                if ( swLicenseDO.containsTable("InvSWLicense")) {
                    Row invSWLicense = swLicenseDO.getFirstRow("InvSWLicense");
                    licenseOwner = (String) invSWLicense.get("LICENSE_OWNER");
                    licenseOwner = licenseOwner == null ? "--" : licenseOwner;
                    // This license-level TOTAL_COPIES value is later written into each detail map
                    // as well.
                    noOfCopiesPurchased = (Integer) invSWLicense.get("TOTAL_COPIES");
                }

                // Mapped Resources Count
                if (swLicenseDO.containsTable("InvSWLicToResourceSummary")) {
                    Iterator rowIte = swLicenseDO.getRows("InvSWLicToResourceSummary");
                    while (rowIte.hasNext()) {
                        Row r = (Row) rowIte.next();
                        if (r != null) {
                            Integer count = (Integer) r.get("MAPPED_RESOURCE_COUNT");
                            // Sums MAPPED_RESOURCE_COUNT over all summary rows: rows of 4 and 6
                            // give 10, the figure reported as mappedComputerCount on every license
                            // detail.
                            totalMappedCount = totalMappedCount + (int) count;
                        }
                    }
                }

                // Compliance Status
                if (swLicenseDO.containsTable("InvSWLicenseUsage")) {
                    Row invSWLicUsage = swLicenseDO.getFirstRow("InvSWLicenseUsage");
                    complianceStatust = (Integer) invSWLicUsage.get("COMPLIANT_STATUS");
                    // Maps the stored status to a label: 2 is In Compliance, 1 Over Licensed, 0
                    // Under Licensed, and any other value Not Available.
                    complianceStatus = (complianceStatust.equals(Integer.valueOf(2))) ? I18N.getMsg("dc.common.IN_COMPLIANCE",new Object[0]) : (complianceStatust.equals(Integer.valueOf(1))) ? I18N.getMsg("dc.common.OVER_LICENSED",new Object[0]) :
                            (complianceStatust.equals(Integer.valueOf(0))) ? I18N.getMsg("dc.common.UNDER_LICENSED",new Object[0]) : I18N.getMsg("dc.common.NOT_AVAILABLE",new Object[0]);
                }

                // One map per InvSWLicenseDetails row; each map also carries the license-wide
                // owner, copy count, mapped count and compliance label computed above.
                Iterator rowIte = swLicenseDO.getRows("InvSWLicenseDetails");
                while (rowIte.hasNext()) {
                    Map licenseMap = new HashMap();
                    Row licenseRow = (Row) rowIte.next();

                    String licensedTo = (String) licenseRow.get("LICENSED_TO");

                    String invoiceFileName = (String) licenseRow.get("INVOICE_FILE_NAME");
                    String licenseFileName = (String) licenseRow.get("LICENSE_FILE_NAME");

                    String invoiceCanonicalPath = (String) licenseRow.get("INVOICE_CANONICAL_PATH");
                    String licenseCanonicalPath = (String) licenseRow.get("LICENSE_CANONICAL_PATH");

                    String remarks = (String) licenseRow.get("REMARKS");
                    String licenseKey = (String) licenseRow.get("LICENSE_KEY");
                    Long purchasedDate = (Long) licenseRow.get("PURCHASE_DATE");
                    Long expiryDate = (Long) licenseRow.get("EXPIRY_DATE");


                    // Text fields use "--" for null; licensed-to, key and remarks also treat an
                    // empty string as missing, while file names and paths keep an empty string as
                    // it is.
                    licensedTo = (licensedTo == null || licensedTo.equals("")) ? "--" : licensedTo;
                    licenseKey = (licenseKey == null || licenseKey.equals("")) ? "--" : licenseKey;
                    remarks = (remarks == null || remarks.equals("")) ? "--" : remarks;
                    invoiceFileName = (invoiceFileName == null ) ? "--" : invoiceFileName;
                    licenseFileName = (licenseFileName == null ) ? "--" : licenseFileName;
                    invoiceCanonicalPath = (invoiceCanonicalPath == null ) ? "--" : invoiceCanonicalPath;
                    licenseCanonicalPath = (licenseCanonicalPath == null ) ? "--" : licenseCanonicalPath;

                    String purchasedDateString = "--";
                    // A null or non-positive date keeps these defaults, so purchase shows "--" and
                    // an expiry of 0 shows "Never".
                    String expiryDateString = "Never";

                    if(purchasedDate != null && purchasedDate > 0){
                        purchasedDateString = Utils.getEventTime(purchasedDate);
                    }
                    if(expiryDate != null && expiryDate > 0){
                        expiryDateString = Utils.getEventTime(expiryDate);
                    }
                    // Adding the map before filling it works because the list holds the same map
                    // object that the puts below fill.
                    licenseDetails.add(licenseMap);
                    licenseMap.put("licenseDetailsID",licenseRow.get("LICENSE_DETAILS_ID"));
                    licenseMap.put("licenseName", licenseRow.get("LICENSE_NAME"));
                    licenseMap.put("licencedTo", licensedTo);
                    licenseMap.put("noOfCopiesPurchased", licenseRow.get("NO_OF_COPIES"));
                    licenseMap.put("purchasedDate", purchasedDateString);
                    licenseMap.put("expiryDate", expiryDateString);
                    licenseMap.put("invoiceFileName", invoiceFileName);
                    licenseMap.put("licenseFileName", licenseFileName);
                    licenseMap.put("invoiceCanonicalPath", invoiceCanonicalPath);
                    licenseMap.put("licenseCanonicalPath", licenseCanonicalPath);
                    licenseMap.put("remarks", remarks);
                    licenseMap.put("licenseKey", licenseKey);
                    licenseMap.put("noOfCopiesPurchased",noOfCopiesPurchased);
                    licenseMap.put("mappedComputerCount",new Integer(totalMappedCount));
                    licenseMap.put("complianceStatus",complianceStatus);
                    licenseMap.put("licenseOwner",licenseOwner);
                    // NO_OF_COPIES is unboxed for the sum, so rows of 5 and 10 give 15, while a
                    // null value throws and ends the whole method through the catch.
                    Integer noOfCopiesInt = (Integer) licenseRow.get("NO_OF_COPIES");
                    total_purchased_copies = total_purchased_copies+noOfCopiesInt;
                    associatedComputers = associatedComputers+totalMappedCount;
                }
            }
            softwareDetailsMap.put("licenseDetails",licenseDetails);
            // Software attributes come from the core InvDBUtil, a different class from the
            // imported one; a null DataObject leaves swRow and managedSWRow null and skips both
            // blocks below.
            DataObject dataObject = com.me.dc.inventory.core.InvDBUtil.getInstance().getSoftwareDO(softwareID);
            Row swRow = dataObject != null ? dataObject.getFirstRow("InvSW") : null;
            Row managedSWRow = dataObject != null ? dataObject.getFirstRow("InvManagedSW") : null;
            if(swRow != null){
                 Integer softwareLicenseType = (Integer) swRow.get("SW_TYPE");
                 Integer isUsageProhibited = (Integer) swRow.get("IS_USAGE_PROHIBITED");
                 Integer swFamilyID = (Integer) swRow.get("SW_FAMILY");
                 // SW_FAMILY 1 is Desktop Apps, 3 is Metro Apps, and any other value, including 2,
                 // is labelled Operating System.
                 String swFamily = swFamilyID.equals(Integer.valueOf(1)) ? I18N.getMsg("dc.inv.common.Desktop_Apps",new Object[0]) : swFamilyID.equals(Integer.valueOf(3)) ? I18N.getMsg("dc.inv.common.Metro_Apps",new Object[0]) : I18N.getMsg("dc.common.OPERATING_SYSTEM",new Object[0]);
                 // SW_TYPE 1 is Commercial, 2 is Non-Commercial, and anything else, such as 3, is
                 // Unidentified.
                 String softwareType = softwareLicenseType.equals(Integer.valueOf(1)) ? I18N.getMsg("dc.inv.sw.COMMERCIAL",new Object[0]) : softwareLicenseType.equals(Integer.valueOf(2)) ? I18N.getMsg("dc.common.NON_COMMERCIAL",new Object[0]) : I18N.getMsg("dc.common.UNIDENTIFIED",new Object[0]);
                 String accessTypeStr = isUsageProhibited.equals(Integer.valueOf(1)) ? I18N.getMsg("dc.inv.sw.ALLOWED",new Object[0]) : isUsageProhibited.equals(Integer.valueOf(2)) ? I18N.getMsg("dc.inv.sw.ALLOWED",new Object[0]) : I18N.getMsg("dc.common.NOT_ASSIGNED",new Object[0]);
                 int totalInstallationCount = InvSWUtils.getInstance().getTotalInstallations(softwareID);
                 int totalManagedInstallationCount = totalInstallationCount;
                 // Only a non-admin user outside MSP mode with a login ID gets the
                 // technician-scoped count from InvTechSWSummary; admins, MSP setups and a null
                 // login keep the full installation count.
                 if(loginID!=null&& !isAdmin&&!isMSP){
                     Hashtable primaryColumnConditionHashtable = new Hashtable();
                     primaryColumnConditionHashtable.put("SOFTWARE_ID",softwareID);
                     totalManagedInstallationCount = InvSWUtils.getInstance().getCountForTechnician("InvTechSWSummary","SW_COUNT",loginID,primaryColumnConditionHashtable);
                 }
                 softwareDetailsMap.put("softwareName", (String) swRow.get("DISPLAY_NAME"));
                 softwareDetailsMap.put("softwareVersion", (String) swRow.get("SOFTWARE_VERSION"));
                 softwareDetailsMap.put("softwareType", softwareType);
                 softwareDetailsMap.put("editionType", (String) swRow.get("EDITION_TYPE"));
                 softwareDetailsMap.put("accessTypeInString", accessTypeStr);
                 softwareDetailsMap.put("accessType", isUsageProhibited);
                 softwareDetailsMap.put("totalInstallations", totalInstallationCount);
                 softwareDetailsMap.put("managedInstallations", totalManagedInstallationCount);
                 softwareDetailsMap.put("licenseOwner",licenseOwner);
                 softwareDetailsMap.put("installedFormat", swRow.get("INSTALLED_FORMAT"));
                 softwareDetailsMap.put("softwareFamilyID", swFamilyID);
                 softwareDetailsMap.put("softwareFamily", swFamily);
                 softwareDetailsMap.put("totalPurchasedCopies",total_purchased_copies);
                 softwareDetailsMap.put("totalAssociatedComputersCount",associatedComputers);
                 softwareDetailsMap.put("complianceStatus",complianceStatus);
                 softwareDetailsMap.put("complianceStatusType",complianceStatust);
                 // The manufacturer row is looked up by MANUFACTURER_ID; a null row throws on the
                 // next line, leaving manufacturer and parentSoftwareID unset.
                 Row manuHashTableRow = InvDBUtil.getInstance().getManufacturerRowByID(((Long)swRow.get("MANUFACTURER_ID")));
                 softwareDetailsMap.put("manufacturer",(String) manuHashTableRow.get("MANUFACTURER_NAME"));
            }
             // parentSoftwareID is set from InvManagedSW whenever that row exists, independently
             // of swRow.
             if(managedSWRow != null){
                 softwareDetailsMap.put("parentSoftwareID",managedSWRow.get("MANAGED_SW_ID"));
             }
        }catch(Exception ex){
            com.adventnet.sym.server.SyMLogger.error(logger,sourceClass,"fetchSoftwareDetails","Exception occured while fetching SoftwareDetails",ex);
        }
        return softwareDetailsMap;
    }

    /**
     * Sets SW_TYPE to licenseType on the listed software IDs. The status is chosen before any
     * work: a null licenseType or a missing softwareIDs key returns the matching message and no
     * update runs; otherwise it starts as success and becomes failure if an update throws.
     * postData must be non-null, because it is checked outside the try.
     */
    public Hashtable assignLicenseType(Long licenseType, Map postData){
        Hashtable output = new Hashtable();
        String status = (licenseType == null) ? "License Type Not Provided" : (!postData.containsKey("softwareIDs")) ? "Software IDs not provided to perform operation" : "success";
        List softwareIDsList;
        try{
            if(licenseType!=null && postData.containsKey("softwareIDs") ){
                String inputString = postData.get("softwareIDs").toString();
                // IDs stay as strings after the split: "7,8,9" becomes three elements, and spaces
                // around the commas stay part of the IDs.
                softwareIDsList = Arrays.asList(inputString.split(","));
                UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
                updateQuery.setUpdateColumn("SW_TYPE",licenseType);
                // Updates run in batches of at most 200 IDs using the same UpdateQuery, with only
                // its criteria swapped per batch. For 450 IDs the loop updates 200, then 200,
                // leaving 50 for the final update below; exactly 200 IDs skip the loop and go
                // straight to it.
                while(softwareIDsList.size() > 200){
                    List tempList = softwareIDsList.subList(0,200);
                    // The second criterion, on SW_TYPE with the value 3, applies to every batch as
                    // well as to the remainder.
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),tempList.toArray(),8).and(new Criteria(Column.getColumn("InvSW","SW_TYPE"),3, 1)));
                    DataAccess.update(updateQuery);
                    // subList returns a view, so each pass narrows the same backing array without
                    // copying it.
                    softwareIDsList = softwareIDsList.subList(200,softwareIDsList.size());
                }
                if(softwareIDsList.size()>0){
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),softwareIDsList.toArray(),8).and(new Criteria(Column.getColumn("InvSW","SW_TYPE"),3, 1)));
                    DataAccess.update(updateQuery);
                }
            }
        }catch(Exception ex){
            status = "failure";
            com.adventnet.sym.server.SyMLogger.error(logger, sourceClass,"assignLicenseType","Exception occurred while assigning the license type to the given softwares.",ex);
        }
        output.put("status",status);
        return output;
    }

    /**
     * Same flow as assignLicenseType, but sets IS_USAGE_PROHIBITED to accessType; a null
     * accessType or a missing softwareIDs key returns its message and nothing is updated.
     */
    public Hashtable assignAccessType(Long accessType, Map postData) {
        Hashtable output = new Hashtable();
        String status = (accessType == null) ? "Access Type Not Provided" : (!postData.containsKey("softwareIDs")) ? "Software IDs not provided to perform operation" : "success";
        List softwareIDsList;
        try {
            if (accessType != null && postData.containsKey("softwareIDs")) {
                String inputString = postData.get("softwareIDs").toString();
                softwareIDsList = Arrays.asList(inputString.split(","));
                UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
                updateQuery.setUpdateColumn("IS_USAGE_PROHIBITED", accessType);
                while (softwareIDsList.size() > 200) {
                    List tempList = softwareIDsList.subList(0, 200);
                    // Software whose SW_TYPE is 3 stays unchanged in every batch, because the ID
                    // match is combined with SW_TYPE not equal to 3.
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), tempList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), 3, QueryConstants.NOT_EQUAL)));
                    DataAccess.update(updateQuery);
                    softwareIDsList = softwareIDsList.subList(200, softwareIDsList.size());
                }
                if (softwareIDsList.size() > 0) {
                    updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIDsList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"), 3, QueryConstants.NOT_EQUAL)));
                    DataAccess.update(updateQuery);
                }
            }
        } catch (Exception ex) {
            status = "failure";
            com.adventnet.sym.server.SyMLogger.error(logger, sourceClass, "assignLicenseType", "Exception occurred while assigning the access type to the given softwares.", ex);
        }
        output.put("status", status);
        return output;
    }

    /**
     * Assigns a category to the listed software IDs, with the same null and missing-key messages
     * as the other bulk methods. The whole split list goes to assignSWToCategory in one call, with
     * no batching in this method.
     */
    public Hashtable assignCategory(Long categoryID, Map postData){
        Hashtable output = new Hashtable();
        String status = (categoryID == null) ? "Category ID Not Provided" : (!postData.containsKey("softwareIDs")) ? "Software IDs not provided to perform operation" : "success";
        List softwareList;
        try {
            if (categoryID != null && postData.containsKey("softwareIDs")) {
                String inputString = postData.get("softwareIDs").toString();
                softwareList = Arrays.asList(inputString.split(","));
                InvSWUtils.getInstance().assignSWToCategory(softwareList, categoryID);
            }
        }catch(Exception ex){
            status = "failure";
            com.adventnet.sym.server.SyMLogger.error(logger, sourceClass,"assignCategory","Exception occurred while assigning the category to the given softwares.",ex);
        }
        output.put("status",status);
        return output;
    }

    /**
     * Stores a comment on one software. Only null is rejected, so an empty comment string is
     * passed on and reported as success.
     */
    public Hashtable addComment(Long softwareID, String comment){
        Hashtable output = new Hashtable();
        String status = (softwareID == null) ? "Software ID Not Provided" : (comment == null) ? "No comment provided to update the software" : "success";
        try {
            if (softwareID != null && comment != null) {
                InvSWUtils.getInstance().updateSwComments(softwareID,comment);
            }
        }catch(Exception ex){
            status = "failure";
            com.adventnet.sym.server.SyMLogger.error(logger, sourceClass,"addComment","Exception occurred while adding comment to the given software.",ex);
        }
        output.put("status",status);
        return output;
    }

    /**
     * Returns every InvSWCategory row as its category ID mapped to a localized name, with
     * SW_CATEGORY_NAME used as the I18N message key. No rows or a failed query give an empty
     * table, and a failure part-way through keeps the entries already added.
     */
    public Hashtable listAllCategories(){
        Hashtable hash = new Hashtable();
        try{
            // A null criteria reads the whole table.
            DataObject dataObject = DataAccess.get("InvSWCategory",(Criteria)null);
            Iterator<Row> iterator = dataObject.getRows("InvSWCategory");
            while(iterator.hasNext()) {
                Row row = iterator.next();
                hash.put(row.get("SW_CATEGORY_ID"),I18N.getMsg(row.get("SW_CATEGORY_NAME").toString(),new Object[0]));
            }
        }catch(Exception ex){
            com.adventnet.sym.server.SyMLogger.error(logger, sourceClass,"addComment","Exception occurred while adding comment to the given software.",ex);
        }
        return hash;
    }
}
