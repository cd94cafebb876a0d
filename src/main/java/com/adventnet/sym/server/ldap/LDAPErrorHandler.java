/*
 * Records per-domain synchronization errors in the LdapSyncError table and keeps a running count
 * for each error code in SoMParams. updateErrorCodeInDB writes a domain's latest code and bumps
 * that code's counter, removeErrorCodeFromDB clears the domain's rows, and the read methods all go
 * through getSyncErrorData. Data access failures are logged and not rethrown.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPErrorHandler {

    private static Logger logger = Logger.getLogger("DSServiceProcessorLog");
    /**
     * Progress messages go to this SoMLogger instance logger, failures to the static
     * DSServiceProcessorLog logger.
     */
    Logger somLogger = Logger.getLogger("SoMLogger");

    /**
     * Upserts the domain's LdapSyncError row with the code and current time, replacing the stored
     * row when the lookup finds one, then increments the code's counter in SoMParams.
     */
    public void updateErrorCodeInDB(Long domainID, int error) {
        try {
            somLogger.log(Level.INFO, "Sync Response error code received for domain ID ->" + domainID + ", updating LdapSyncError with error code -> " + error);
            Row row = new Row("LdapSyncError");
            row.set("RESOURCE_ID", domainID);
            row.set("ERROR_CODE", error);
            row.set("UPDATED_TIME", System.currentTimeMillis());

            DataObject domainSynchDO = SyMUtil.getPersistenceLite().get("LdapSyncError", row);
            if (domainSynchDO.isEmpty()) {
                domainSynchDO.addRow(row);
            } else {
                domainSynchDO.updateRow(row);
            }
            SyMUtil.getPersistenceLite().update(domainSynchDO);
            // error 70005 is not counted in SoMParams
            if(error != 70005){
                addOrUpdateErrorSomParams(error);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in updating the domain Error status for domain ID -> " + domainID + " error code " + error);
        }
    }
    
    
        /**
         * The counter lives in SoMParams under AD_SYNC_ERROR_ followed by the code: a stored value
         * of 3 for code 60010 becomes 4, while a missing or empty value inserts a new row with 1.
         * A non-numeric stored value makes parseInt throw NumberFormatException, which this method
         * does not catch.
         */
        public void addOrUpdateErrorSomParams(int errorCode) {
        try {
            logger.log(Level.INFO, "Adding or updating the count of AD Sync Error in SoMParams Table");
            String paramVal = "AD_SYNC_ERROR_" + errorCode;
            String paramValFromDB = SoMUtil.getSoMParameter(paramVal);
            if (paramValFromDB != null && !paramValFromDB.isEmpty()) {
                int paramVal1 = Integer.parseInt(paramValFromDB);
                paramVal1++;
                SoMUtil.updateSoMParameter(paramVal, Integer.toString(paramVal1));
            } else {
                Row somRow = new Row("SoMParams");
                somRow.set("PARAM_NAME", paramVal);
                somRow.set("PARAM_VALUE", "1");
                DataObject somDO = new WritableDataObject();
                somDO.addRow(somRow);
                SyMUtil.getPersistence().add(somDO);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception updating SoMParams witn AD Sync Error Code Count " + ex);
        }
    

    }
        
    public void removeErrorCodeFromDB(Long domainId){
        removeErrorCodeFromDB(domainId, null);
    }

    /**
     * Deletes the domain's LdapSyncError rows; a non-null crit is set after the domain criterion
     * and takes its place.
     */
    public void removeErrorCodeFromDB(Long domainId,Criteria crit) {
        try{
            somLogger.log(Level.INFO, "Sync Completed successfully removing ErrorCode from DB");
            DeleteQuery dq = new DeleteQueryImpl("LdapSyncError");
            Criteria cri = new Criteria(Column.getColumn("LdapSyncError", "RESOURCE_ID"), domainId, QueryConstants.EQUAL);
            dq.setCriteria(cri);
            if(crit != null){
                dq.setCriteria(crit);
            }
            SyMUtil.getPersistence().delete(dq);
        }catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error deleting the Domain Details from Error DB -> " + domainId);
        }
    }

    /**
     * True when any LdapSyncError row exists for the domain.
     */
    public boolean isSyncIncompleteInDB(Long domainId) {
        DataObject synchStatDO = getSyncErrorData(domainId);
        if (!synchStatDO.isEmpty()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns null when the domain has no error row, or reading its code fails.
     */
    public Integer getErrorCodeForDomain(Long domainId) {
        // Takes ERROR_CODE from the first matching row.
        DataObject errDataDo = getSyncErrorData(domainId);
        Integer errCode = null;
        try {
            if (!errDataDo.isEmpty()) {
                errCode = (Integer) errDataDo.getFirstValue("LdapSyncError", "ERROR_CODE");
                return errCode;
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error fetching the Error Code from DB -> " + domainId);
        }
        return errCode;
    }

    /**
     * Selects all LdapSyncError columns for the domain; returns null if the query throws.
     */
    public DataObject getSyncErrorData(Long domainId) {
        DataObject synchStatDO = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("LdapSyncError"));
            Criteria cri = new Criteria(Column.getColumn("LdapSyncError", "RESOURCE_ID"), domainId, QueryConstants.EQUAL);
            sq.setCriteria(cri);
            sq.addSelectColumn(new Column(null, "*"));
            synchStatDO = SyMUtil.getPersistence().get(sq);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error fetching the Domain Details from Error DB -> " + domainId);
        }
        return synchStatDO;
    }
}
