/*
 * Records which certificates each computer holds in which certificate store, using either a full
 * WMI scan or a JSON diff sent by the agent. Both paths check the serial number, issuer full name
 * and store short name of each certificate. They skip entries whose store is unknown or disabled
 * for the customer. They then look for an existing certificate by serial number, issuer and
 * customer, first in the given DataObject and then in the database. Certificate rows are looked up
 * per customer rather than per computer. Each computer holding a certificate gets an
 * InvCertToComputerRel row, plus an InvCertToUserRel row when the certificate belongs to a user.
 * The scan path writes to the database itself and drops mappings not seen in the scan. The diff
 * path only stages rows in the InventoryDataPopulator add and update DataObjects, and reads the
 * computer, resource and customer from that class's static fields.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvCertificateDataPopulator {

    /**
     * Shared logger, so certificate population messages go to the inventory log with the rest of
     * inventory processing.
     */
    static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Passed as the class name with every log call in this class.
     */
    private static String sourceClass = "InvCertificateDataPopulator";

    /**
     * Syncs one computer's certificates from WMI data, persisting each index as it is processed
     * rather than in one batch. dobj must hold the computer's existing certificate and mapping
     * rows, because lookups and the final cleanup act on it. Any failure is logged and rethrown as
     * SyMException 1001. Rows already written for earlier indexes are not undone.
     */
    public static void populateCertificateData(DataObject dobj, DataObject wmidataDO, String strComputer, Long resID, boolean isFirstScan, Long custID, Hashtable certificateHash) throws SyMException {
        String sourceMethod = "populateCertificateData";
        try {
            int nClassID = InvObject.CERTIFICATE;
            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population started for Certificate data!!");
            // A null list is treated as a failure. An empty list just means no certificate was
            // reported.
            List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, nClassID);
            if (indexList == null) {
                throw new SyMException(1001, new Exception("Problem in getting certificate indexes for : " + strComputer));
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Total No. of Certificates present in WMI data for : " + strComputer + " are : " + indexList.size());

            // Maps the WMI user ID of an entry to its user component ID for this resource. Only
            // entries whose user ID is in this map get a user relation row.
            Hashtable<Integer, Long> userMapping = InvWMIDataHandler.getUsersMappingInWmiDO(wmidataDO, resID);
            List<Long> proccessedCertRelIDs = new ArrayList<>();
            // The store map and the disabled stores are loaded once and reused for every index.
            HashMap<String, Integer> certStoreMap = getCertificateStoreMap(dobj);
            HashSet<Integer> disabledStores = InvCertificateUtils.getInstance().getStoresForCustomer(custID, false);
            for (int index : indexList) {
                // A fresh DataObject per index, so each persistence add carries only that
                // certificate's new rows.
                DataObject certificateAddDO = new WritableDataObject();
                int userID = InvWMIDataHandler.getUserIDForIndex(wmidataDO, index, nClassID);
                String serialNumber = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmidataDO, InvObject.CERTIFICATE_SERIAL_NUMBER, index, userID);
                String store = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmidataDO, InvObject.STORE_NAME, index, userID);
                String issuerFullName = InvWMIDataHandler.getPropertyValueFromWMIData(nClassID, wmidataDO, InvObject.ISSUER_FULLNAME, index, userID);
                // Entries with a missing, empty or "--" key field are skipped without touching the
                // database.
                if (isInvalidCertificateData(serialNumber, issuerFullName, store)) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Skipping index." + index);
                    continue;
                }
                // The store short name must match a row in InvCertificateStores. Otherwise there
                // is no STORE_ID to put on the mapping.
                if (!certStoreMap.containsKey(store)){
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: "+store+" not found in DB. Skipping");
                    continue;
                }
                Integer storeID = certStoreMap.get(store);
                // Stores disabled for this customer are skipped, so their certificates get no
                // mapping in this scan.
                if(disabledStores.contains(storeID)){
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: "+storeID+" is disabled. Skipping");
                    continue;
                }
                Row certToCompRelRow;
                // Stays -1 for machine-level certificates. It is only passed on, and no user
                // relation is created in that case.
                Long userCompID = -1l;
                Boolean isUserData = userMapping.containsKey(userID);
                if (isUserData) {
                    userCompID = userMapping.get(userID);
                }
                // Looks the certificate up by serial number, issuer and customer, first in dobj
                // and then in the database.
                Row certificateRow = getCertificateRowInDO(dobj, serialNumber, issuerFullName, custID);
                if (certificateRow != null) {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> certificate data with serial number: " + serialNumber + " is modified");
                    Long certID = (Long) certificateRow.get("CERTIFICATE_ID");
                    Iterator colIter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.CERTIFICATE);
                    // Builds a full row from the WMI values. The identity columns are then copied
                    // from the stored row so that updateRow replaces that certificate instead of
                    // creating another.
                    Row newCertificateRow = InvWMIDataHandler.createInvRowByClassIDForSWAndService(wmidataDO, index, InvObject.CERTIFICATE, certificateHash, colIter, "InvCertificates", userID);
                    newCertificateRow.set("CUSTOMER_ID", custID);
                    newCertificateRow.set("CERTIFICATE_ID", certID);
                    Long oldExpiryDate = (Long) certificateRow.get("VALID_TO");
                    Long newExpiryDate = (Long) newCertificateRow.get("VALID_TO");
                    // ALERT_SENT is carried over only when VALID_TO is unchanged. For example, a
                    // renewed certificate with a later expiry keeps the value built from the WMI
                    // data rather than the old flag.
                    if (Objects.equals(oldExpiryDate, newExpiryDate)) {
                        newCertificateRow.set("ALERT_SENT", certificateRow.get("ALERT_SENT"));
                    }
                    dobj.updateRow(newCertificateRow);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to be 'updated' in DB : {0}", new Object[]{dobj});
                    // Writes all of dobj on every existing certificate, not only once after the
                    // loop.
                    DataAccess.update(dobj);
                    certToCompRelRow = getCertToCompRelRow(dobj,resID, userCompID, storeID, certID, isUserData);

                    // The certificate is known, but this computer, store and user had no mapping
                    // yet. So only relation rows are added, pointing at the existing
                    // CERTIFICATE_ID.
                    if (certToCompRelRow == null) {
                        SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> adding certificate computer mapping");
                        certToCompRelRow = createCertToCompRelRow(resID, storeID, certificateRow);
                        certificateAddDO.addRow(certToCompRelRow);
                        if (isUserData) {
                            SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> adding certificate user mapping");
                            Row certToUserRelRow = createCertToUserRelRow(certToCompRelRow, userCompID);
                            certificateAddDO.addRow(certToUserRelRow);
                        }
                    }
                } else {
                    Iterator colIter = InvDBUtil.getInstance().getInvTableColumnRows(InvObject.CERTIFICATE);
                    // New certificate: the certificate row, its computer mapping and, when needed,
                    // its user mapping all go into the same add. The mapping copies the
                    // certificate row's CERTIFICATE_ID value.
                    certificateRow = InvWMIDataHandler.createInvRowByClassIDForSWAndService(wmidataDO, index, InvObject.CERTIFICATE, certificateHash, colIter, "InvCertificates", userID);
                    certificateRow.set("CUSTOMER_ID", custID);
                    certificateAddDO.addRow(certificateRow);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> certificate data with serial number: " + serialNumber + " is added");
                    certToCompRelRow = createCertToCompRelRow(resID, storeID, certificateRow);
                    certificateAddDO.addRow(certToCompRelRow);
                    if (isUserData) {
                        Row certToUserRelRow = createCertToUserRelRow(certToCompRelRow, userCompID);
                        certificateAddDO.addRow(certToUserRelRow);
                    }
                }
                // May add an empty DataObject when both the certificate and its mapping already
                // existed.
                SyMUtil.getPersistence().add(certificateAddDO);
                // Records the mapping used for this index, whether it was found or just created,
                // so the cleanup below keeps it.
                proccessedCertRelIDs.add((Long) certToCompRelRow.get("CERT_REL_ID"));
            }
            // Remove computer mappings of certificates not reported in this scan
            Criteria delCriteria = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), proccessedCertRelIDs.toArray(), QueryConstants.NOT_IN);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to before delete rows : {0}", new Object[]{dobj});
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Processed certificate IDs : " + proccessedCertRelIDs);
            // Stages deletions in dobj only. For example, with mappings 5, 6 and 7 in dobj and 5
            // and 7 processed, only 6 is removed. DataAccess.update then writes that deletion.
            dobj.deleteRows("InvCertToComputerRel", delCriteria);
            SyMLogger.debug(logger, sourceClass, sourceMethod, " Deleting removed Certificates mapping!! ");
            DataAccess.update(dobj);
            // A first scan does not request alert generation from this path. Later scans do, so
            // changed expiry data can be alerted on.
            if (!isFirstScan){
                InvDataPopulator.isAlertGenNeeded = Boolean.TRUE;
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Certificate data for : " + strComputer, e);
            throw new SyMException(1001, e);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population ended for Certificate data!!");
    }

    /**
    * Map to retrieve short store names and their IDs
    */
    private static HashMap<String,Integer> getCertificateStoreMap(DataObject dobj) throws SyMException {
        String sourceMethod="getCertificateStoresDO";
        // Returns an empty map when the store table yields nothing. Every certificate is then
        // skipped as having an unknown store.
        HashMap<String,Integer> storeMap = new HashMap<>();
        try{
            DataObject storeDO = InvDBUtil.getCertificateStoresDO();
            // Short names and IDs come from InvDBUtil.getCertificateStoresDO, the same for every
            // caller.
            if (storeDO != null && !storeDO.isEmpty()){
                Iterator storeRows = storeDO.getRows("InvCertificateStores");
                while (storeRows != null && storeRows.hasNext()){
                    Row row = (Row) storeRows.next();
                    String shortName = (String) row.get("STORE_SHORT_NAME");
                    Integer storeID = (Integer) row.get("CERTIFICATE_STORE_ID");
                    // If two rows share a short name, the later one read overwrites the earlier.
                    storeMap.put(shortName,storeID);
                }
            }
            return storeMap;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Certificate stores.", ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Links a computer mapping to a user by copying the CERT_REL_ID value held by the mapping row
     * when this is called. Callers add both rows to the same DataObject.
     */
    private static Row createCertToUserRelRow(Row certToCompRelRow, Long userCompID) {
        Row certToUserRelRow = new Row("InvCertToUserRel");
        certToUserRelRow.set("CERT_REL_ID", certToCompRelRow.get("CERT_REL_ID"));
        certToUserRelRow.set("USER_COMPONENT_ID", userCompID);
        return certToUserRelRow;
    }

    /**
     * Builds a mapping of one certificate in one store to one computer, taking CERTIFICATE_ID from
     * the given certificate row, whether that row is stored or newly built.
     */
    private static Row createCertToCompRelRow(Long resID, Integer storeID, Row certificateRow) {
        Row certToCompRelRow = new Row("InvCertToComputerRel");
        certToCompRelRow.set("COMPUTER_ID", resID);
        certToCompRelRow.set("STORE_ID", storeID);
        certToCompRelRow.set("CERTIFICATE_ID", certificateRow.get("CERTIFICATE_ID"));
        return certToCompRelRow;
    }

    /**
     *Will return the Certificate to computer relation row
     * @param dobj DataObject to check
     * @param resID Resource ID
     * @param userCompID User Component ID
     * @param store Certificate Store
     * @param certID Certificate ID
     * @param isUserData True if there exist a user id for the certificate
     * @return null if Certificate to computer mapping is new
     */
    private static Row getCertToCompRelRow(DataObject dobj, Long resID, Long userCompID, Integer store,Long certID, Boolean isUserData) {

        String sourceMethod = "getCertToCompRelRow";
        try {
            Column compCol = Column.getColumn("InvCertToComputerRel", "COMPUTER_ID");
            Criteria crit = new Criteria(compCol, resID, QueryConstants.EQUAL, false);
            Column storeCol = Column.getColumn("InvCertToComputerRel", "STORE_ID");
            Criteria crit2 = new Criteria(storeCol, store, QueryConstants.EQUAL);
            Column certCol = Column.getColumn("InvCertToComputerRel", "CERTIFICATE_ID");
            Criteria crit3 = new Criteria(certCol, certID, QueryConstants.EQUAL);
            Column userCol = Column.getColumn("InvCertToUserRel", "USER_COMPONENT_ID");
            // userCrit is only built, and only used, when the mapping must belong to a user.
            Criteria userCrit = null;
            if (isUserData) {
                userCrit = new Criteria(userCol, userCompID, QueryConstants.EQUAL);
            }
            Row certToCompRelRow = null;
            if (dobj != null && !dobj.isEmpty()) {
                ArrayList<Long> certRelIDs = new ArrayList<>();
                // Collects every mapping in dobj for this computer, store and certificate. There
                // can be several when different users, or the machine itself, hold the same
                // certificate in the same store.
                Iterator certToCompRelRows = dobj.getRows("InvCertToComputerRel", crit.and(crit2).and(crit3));
                while (certToCompRelRows != null && certToCompRelRows.hasNext()) {
                    Row row = (Row) certToCompRelRows.next();
                    certRelIDs.add((Long) row.get("CERT_REL_ID"));
                }
                if (!certRelIDs.isEmpty()) {
                    if (!isUserData) {
                        // Pick the first mapping that has no user relation
                        for (Long certRelID : certRelIDs) {
                            // A mapping with a user relation belongs to some user, so it cannot be
                            // the machine-level mapping being looked for.
                            crit = new Criteria(Column.getColumn("InvCertToUserRel", "CERT_REL_ID"), certRelID, QueryConstants.EQUAL);
                            Row certToUserRelRow = dobj.getRow("InvCertToUserRel", crit);
                            if (certToUserRelRow != null) {
                                continue;
                            }
                            crit = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), certRelID, QueryConstants.EQUAL);
                            certToCompRelRow = dobj.getRow("InvCertToComputerRel", crit);
                            break;
                        }
                    } else {
                        // For example, mappings 10 and 11 match, and only 11 has a user relation
                        // with this user component ID. The lookup then returns the computer
                        // mapping with CERT_REL_ID 11.
                        crit = new Criteria(Column.getColumn("InvCertToUserRel", "CERT_REL_ID"), certRelIDs.toArray(), QueryConstants.IN);
                        Row certToUserRelRow = dobj.getRow("InvCertToUserRel", crit.and(userCrit));
                        if (certToUserRelRow != null) {
                            crit = new Criteria(Column.getColumn("InvCertToComputerRel", "CERT_REL_ID"), certToUserRelRow.get("CERT_REL_ID"), QueryConstants.EQUAL);
                            certToCompRelRow = dobj.getRow("InvCertToComputerRel", crit);
                        }
                    }
                }
            }
            // Falls back to the database with the same criteria when dobj is empty or has no
            // match.
            if(certToCompRelRow == null) {
                certToCompRelRow = InvDBUtil.getCertToCompRelRow(resID, userCompID, store, certID, isUserData);
            }
            return certToCompRelRow;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Certificate row.", ex);
            // A failure returns null, which callers read as "no mapping yet". The scan path and
            // addCertificateData then create a new mapping.
            return null;
        }
    }

    /**
    * Obtain the Certificates row from the DataObject.
    * Return null if the certificate is not added yet.
    * @param dobj: DataObject to check for the Certificate
    * @param serialNumber: Serial number of the certificate
    * @param issuerFullName: Issuer Full Name of the Certificate
    */
    private static Row getCertificateRowInDO(DataObject dobj, String serialNumber, String issuerFullName,Long custID) {
        String sourceMethod="getCertificateRowInDO";
        try{
            Column serialCol = Column.getColumn("InvCertificates", "SERIAL_NUMBER");
            // Serial number, customer and issuer together identify a certificate. The same serial
            // number from another issuer or customer is a separate row.
            Criteria crit = new Criteria(serialCol, serialNumber, QueryConstants.EQUAL, false);
            Column custidCol = Column.getColumn("InvCertificates", "CUSTOMER_ID");
            Criteria crit1 = new Criteria(custidCol, custID, QueryConstants.EQUAL);
            Column issuerFNCol = Column.getColumn("InvCertificates", "ISSUER_FULL_NAME");
            Criteria crit2 = new Criteria(issuerFNCol, issuerFullName, QueryConstants.EQUAL);
            Row certRow = null;
            if(dobj != null && !dobj.isEmpty()) {
                certRow = dobj.getRow("InvCertificates", crit.and(crit1).and(crit2));
            }
            if(certRow == null) {
                // The database lookup covers certificates that are not in dobj, such as ones
                // already stored for another computer of the same customer.
                certRow = InvDBUtil.getCertificateRow(serialNumber, issuerFullName, custID);
            }
            return certRow;
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting Certificate row.", ex);
        }
        // Reached only after an exception, which callers cannot tell apart from "certificate not
        // stored yet".
        return null;
    }

    /**
     * Entry point for agent JSON. It loads the stored certificate and user data for the computer
     * set in InventoryDataPopulator's static fields. Only diff data is handled; when isDiffData is
     * false, nothing is changed beyond a log entry.
     */
    public static void populateCertificateData(JSONObject inventoryData, boolean isDiffData) throws SyMException {
        String sourceMethod = "populateCertificateData";
        try {
            DataObject certificateDO = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.CERTIFICATE, InventoryDataPopulator.customerID, false);
            DataObject userDO = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, InvObject.USER, InventoryDataPopulator.customerID, false);
            if (isDiffData) {
                populateCertificateDiffData(inventoryData,certificateDO,userDO);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating certificate details...");
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate diff data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Applies one diff section by section: "0" adds, "1" removes and "2" updates, each mapping a
     * user SID to an array of certificates. certificateDO is merged into the shared update
     * DataObject at most once, before the first row change, so rows removed or updated later are
     * present there. Every error is logged and rethrown as SyMException 1001, ending the whole
     * diff.
     */
    private static void populateCertificateDiffData(JSONObject inventoryData,DataObject certificateDO,DataObject userDO) throws SyMException
    {
        String sourceMethod = "populateCertificateDiffData";
        boolean isMerged = false;
        // Column definitions used to build certificate rows for both added and updated entries.
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.CERTIFICATE);
        try{
            // The certificate section is stored under the certificate class ID written as a
            // string.
            JSONObject certificateData = inventoryData.optJSONObject(Integer.toString(InvObject.CERTIFICATE));
            Iterator sidIte;
            if(certificateData != null)
            {
                // Alert generation is requested whenever a certificate section arrives, even an
                // empty one.
                InvDataPopulator.isAlertGenNeeded = Boolean.TRUE;
                // The store checks apply to adds and removes only. Updates are matched by serial
                // number and issuer alone.
                HashMap<String,Integer> certStoreMap = getCertificateStoreMap(certificateDO);
                HashSet<Integer> disabledStores = InvCertificateUtils.getInstance().getStoresForCustomer(InventoryDataPopulator.customerID, false);
                if(certificateData.has("0")){

                    JSONObject addedCertificates = certificateData.optJSONObject("0");
                    SyMLogger.debug(logger, sourceClass, sourceMethod,"Going to populate added certificates");

                    if(addedCertificates != null && addedCertificates.length() > 0)
                    {
                        // The merge happens before any entry is staged, and isMerged keeps the
                        // later sections from merging again.
                        InventoryDataPopulator.inventoryUpdateDO.merge(certificateDO);
                        isMerged = true;
                        sidIte = addedCertificates.keys();
                        while (sidIte.hasNext()) {
                            String sid = sidIte.next().toString();
                            // Resolves the SID against the stored user data. addCertificateData
                            // treats 0 as "no user".
                            Long userCompID = InvSystemUsersDataPopulator.getUserComponentID(sid,userDO);
                            JSONArray certificatesForSID = addedCertificates.optJSONArray(sid);
                            if (certificatesForSID != null) {
                                int noOfCert = certificatesForSID.length();

                                for (int i = 0; i < noOfCert; i++) {
                                    try {
                                        JSONObject certificate = certificatesForSID.getJSONObject(i);
                                        // i is the entry's position in the array and is passed on
                                        // to the row builder.
                                        addCertificateData(certificateDO, certificate, columnsList, i, userCompID,certStoreMap,disabledStores);
                                    } catch (NullPointerException e) {
                                        SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding software details : ", e);
                                    }
                                }
                            }
                        }
                    }
                    SyMLogger.debug(logger, sourceClass, sourceMethod,"Added certificates populated");
                }
                if(certificateData.has("1")){
                    JSONObject removedCertificates = certificateData.optJSONObject("1");
                    if(removedCertificates != null)
                    {
                        int noOfCert = removedCertificates.length();
                        if(noOfCert > 0)
                        {
                            if (!isMerged) {
                                InventoryDataPopulator.inventoryUpdateDO.merge(certificateDO);
                                isMerged = true;
                            }
                            SyMLogger.debug(logger, sourceClass, sourceMethod,"Going to populate removed certificates");
                            sidIte = removedCertificates.keys();
                            while (sidIte.hasNext()) {
                                String sid = sidIte.next().toString();
                                // The same SID lookup as for adds, so a removal targets the user's
                                // mapping rather than the machine's.
                                Long userCompID = InvSystemUsersDataPopulator.getUserComponentID(sid,userDO);
                                JSONArray certificatesForSID = removedCertificates.optJSONArray(sid);
                                if (certificatesForSID != null) {
                                    // noOfCert is reused, now counting the certificates of this
                                    // SID rather than the SIDs in the section.
                                    noOfCert = certificatesForSID.length();
                                    for (int i = 0; i < noOfCert; i++) {
                                        try {
                                            JSONObject certificate = certificatesForSID.getJSONObject(i);
                                            deleteCertificateData(certificateDO, certificate, userCompID,certStoreMap,disabledStores);
                                        } catch (NullPointerException e) {
                                            SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding software details : ", e);
                                        }
                                    }
                                }

                            }
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod,"Completed removing certificates");
                    }

                }
                if(certificateData.has("2")){
                    JSONObject updatedCertificates = certificateData.optJSONObject("2");
                    if(updatedCertificates != null && updatedCertificates.length() > 0)
                    {
                        if (!isMerged) {
                            InventoryDataPopulator.inventoryUpdateDO.merge(certificateDO);
                            isMerged = true;
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod,"Going to populate updated certificates");
                        sidIte = updatedCertificates.keys();
                        while (sidIte.hasNext()) {
                            String sid = sidIte.next().toString();
                            // The SID is not resolved here, because an update only rewrites the
                            // shared certificate row and not a mapping.
                            JSONArray certificatesForSID = updatedCertificates.optJSONArray(sid);
                            if (certificatesForSID != null) {
                                int noOfCert = certificatesForSID.length();
                                for (int i = 0; i < noOfCert; i++) {
                                    try {
                                        JSONObject certificate = certificatesForSID.getJSONObject(i);
                                        updateCertificateData(certificate, columnsList, i, certificateDO);
                                    } catch (NullPointerException e) {
                                        SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding software details : ", e);
                                    }
                                }
                            }
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod,"Completed populating updated certificates");
                    }
                }
                // Also merges when every section was empty or absent, so the update DataObject
                // holds certificateDO whenever certificate data was received.
                if (!isMerged) {
                    InventoryDataPopulator.inventoryUpdateDO.merge(certificateDO);
                    isMerged = true;
                }
            }
            else{
                SyMLogger.debug(logger, sourceClass, sourceMethod,"Data absent for certificate from agent");
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod,"certificate data merged to update DataObject"+isMerged);
        } catch(JSONException e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating certificate data : ", e);
            throw new SyMException(1001, e);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Stages one added certificate in the shared add DataObject. It adds the certificate row only
     * when none is stored for this customer, then a computer mapping and, for a user, a user
     * mapping. A DataAccessException is rethrown. Any other exception is only logged, so the
     * caller moves on to the next entry.
     */
    private static void addCertificateData(DataObject certificateDO,JSONObject certificate, ArrayList columnsList, int i, Long userCompID,HashMap<String,Integer> certStoreMap,HashSet<Integer> disabledStores) throws SyMException
    {
        String sourceMethod = "addCertificateData";
        try{
            if(certificate != null) {

                String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.CERTIFICATE_SERIAL_NUMBER);
                String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.ISSUER_FULLNAME);
                String store = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.STORE_NAME);
                if (isInvalidCertificateData(serialNumber, issuerFullName, store)) {
                    return;
                }
                if (!certStoreMap.containsKey(store)){
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: "+store+" not found in DB. Skipping");
                    return;
                }
                Integer storeID = certStoreMap.get(store);
                if(disabledStores.contains(storeID)){
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: "+storeID+" is disabled. Skipping");
                    return;
                }
                Row certificateRow = getCertificateRowInDO(certificateDO, serialNumber, issuerFullName,InventoryDataPopulator.customerID);
                // Here a user component ID of 0 means the SID has no user, so only the computer
                // mapping is added.
                boolean isUserData = userCompID != 0;
                // If both the certificate and this exact mapping exist, the entry is a duplicate
                // and nothing is staged.
                if (certificateRow != null) {
                    Row certToCompRelRow = getCertToCompRelRow(certificateDO, InventoryDataPopulator.resourceID, userCompID, storeID, (Long) certificateRow.get("CERTIFICATE_ID"), isUserData);
                    if (certToCompRelRow != null) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate with serial number and issuer full name already present. Skipping");
                        return;
                    }
                }
                // If the certificate already exists, only the mapping is added. For example, a
                // certificate already stored for another computer of the same customer gets just a
                // new computer mapping here.
                if(certificateRow == null)
                {
                    certificateRow = InventoryDataHandler.createInvRowByClassID(certificate, InvObject.CERTIFICATE, columnsList, i);
                    certificateRow.set("CUSTOMER_ID", InventoryDataPopulator.customerID);
                    InventoryDataPopulator.inventoryAddDO.addRow(certificateRow);
                }
                Row certToCompRelRow = createCertToCompRelRow(InventoryDataPopulator.resourceID, storeID, certificateRow);
                InventoryDataPopulator.inventoryAddDO.addRow(certToCompRelRow);
                if (isUserData) {
                    Row certToUserRelRow = createCertToUserRelRow(certToCompRelRow, userCompID);
                    InventoryDataPopulator.inventoryAddDO.addRow(certToUserRelRow);
                }
            }
        }
        catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
            throw new SyMException(1001, e);
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating certificate data : ", e);
        }
    }

    /**
     * Removes one certificate for this computer by staging a deletion of its computer mapping in
     * the shared update DataObject. The InvCertificates row itself is left in place. Entries that
     * fail validation, or whose certificate or mapping cannot be found, are skipped.
     */
    private static void deleteCertificateData(DataObject certificateDO,JSONObject certificate, Long userCompID, HashMap<String,Integer> certStoreMap,HashSet<Integer> disabledStores) throws SyMException
    {
        String sourceMethod="deleteCertificateData";
        if (certificate != null) {

            String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.CERTIFICATE_SERIAL_NUMBER);
            String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.ISSUER_FULLNAME);
            String store = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.STORE_NAME);
            if (isInvalidCertificateData(serialNumber, issuerFullName, store)) {
                return;
            }
            if (!certStoreMap.containsKey(store)){
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Certificate store with store short name: "+store+" not found in DB. Skipping");
                return;
            }
            Integer storeID = certStoreMap.get(store);
            if(disabledStores.contains(storeID)){
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate store with ID: "+storeID+" is disabled. Skipping");
                return;
            }
            Row certificateRow = getCertificateRowInDO(certificateDO, serialNumber, issuerFullName,InventoryDataPopulator.customerID);
            // Uses the same 0 rule as addCertificateData, so the mapping searched for is the
            // user's or the machine's, depending on the SID.
            boolean isUserData = userCompID != 0;
            if (certificateRow != null) {
                Row certToCompRelRow = getCertToCompRelRow(certificateDO, InventoryDataPopulator.resourceID, userCompID, storeID, (Long) certificateRow.get("CERTIFICATE_ID"), isUserData);
                if (certToCompRelRow == null) {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Certificate mapping not found. Skipping");
                    return;
                }
                try {
                    // The mapping is looked up in certificateDO, which was merged into the update
                    // DataObject before this point.
                    InventoryDataPopulator.inventoryUpdateDO.deleteRow(certToCompRelRow);
                }
                catch (DataAccessException e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
                    throw new SyMException(1001, e);
                }
            }
        }
    }

    /**
     * Rewrites a stored certificate row with the values from the diff, keeping its identity
     * columns. If no stored certificate matches, or the row cannot be built, nothing is changed.
     * Store and user are not checked.
     */
    private static void updateCertificateData(JSONObject certificate, ArrayList columnsList, int i, DataObject certificateDO) throws SyMException
    {
        String sourceMethod = "updateCertificateData";
        if (certificate != null) {

            String serialNumber = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.CERTIFICATE_SERIAL_NUMBER);
            String issuerFullName = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.ISSUER_FULLNAME);
            String store = InventoryDataHandler.getValueFromJSONObject(certificate, InvObject.STORE_NAME);
            if (isInvalidCertificateData(serialNumber, issuerFullName, store)) {
                return;
            }
            Row certRowInDB = getCertificateRowInDO(certificateDO, serialNumber, issuerFullName,InventoryDataPopulator.customerID);
            // The new row is built from the JSON entry and its position i, using the certificate
            // column list.
            Row newCertRow = InventoryDataHandler.createInvRowByClassID(certificate, InvObject.CERTIFICATE, columnsList, i);
            if (certRowInDB != null && newCertRow != null) {
                // CERTIFICATE_ID and CUSTOMER_ID come from the stored row, so updateRow replaces
                // it.
                newCertRow.set("CERTIFICATE_ID", certRowInDB.get("CERTIFICATE_ID"));
                newCertRow.set("CUSTOMER_ID", certRowInDB.get("CUSTOMER_ID"));
                Long oldExpiryDate = (Long) certRowInDB.get("VALID_TO");
                Long newExpiryDate = (Long) newCertRow.get("VALID_TO");
                // As in the scan path, ALERT_SENT is kept only when VALID_TO is unchanged.
                if (Objects.equals(oldExpiryDate, newExpiryDate)) {
                    newCertRow.set("ALERT_SENT", certRowInDB.get("ALERT_SENT"));
                }
                try {
                    InventoryDataPopulator.inventoryUpdateDO.updateRow(newCertRow);
                }
                catch (DataAccessException e) {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating certificate data : ", e);
                    throw new SyMException(1001, e);
                }
            }
        }
    }

    /**
     * Checks for null and empty certificate data
     * @param serialNumber Certificate serial number property passed from Agent
     * @param issuerFullName Certificate issuer full name property passed from Agent
     * @param store Certificate store property passed from Agent
     * @return true, if the certificate data is invalid
     */
    private static boolean isInvalidCertificateData(String serialNumber, String issuerFullName, String store)
    {
        String sourceMethod="isValidCertificateData";
        boolean isInvalid = false;
        // Null is checked first, so the string comparisons below never run on a null value.
        if(serialNumber == null || issuerFullName == null || store == null)
        {
            isInvalid = true;
        }
        // Empty strings and "--" count as missing. For example, serial number "--" with a valid
        // issuer and store gives true, and the entry is skipped.
        if(!isInvalid && (serialNumber.equalsIgnoreCase("--") || serialNumber.equalsIgnoreCase("") || store.equalsIgnoreCase("--") || store.equalsIgnoreCase("") || issuerFullName.equalsIgnoreCase("--") || issuerFullName.equalsIgnoreCase("")))
        {
            isInvalid = true;
        }
        if(isInvalid)
        {
            // Logged once per rejected entry, without the values that were received.
            SyMLogger.info(logger, sourceClass, sourceMethod, "Empty serial number/Issuer full name/store received. Skipping.");
        }
        return isInvalid;
    }
}
