/*
 * Keeps track of which Active Directory domains are selected for data updates, and reports on
 * them. The selection is stored as ADDomainToSync rows keyed by each domain's Resource
 * RESOURCE_ID. The public add-or-update overloads all pass through one internal method. It looks
 * the domain up in Resource and then either inserts a new scope row or updates the existing one.
 * The read methods query ADDomainToSync, or join Resource with ManagedDomain, ADUpdateStatus and
 * ADDomainTrackPeriod, and turn the rows into lists of domain names or into Properties holding
 * status labels and formatted times. Each query or write failure caught here is logged and
 * rethrown as SyMException with code 1002.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUpdateScopeProvider {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ADUpdateScopeProvider updateScopePro = null;

    private static Logger logger = SyMLogger.getADLogger();
    private static String sourceClass = "ADUpdateScopeProvider";

    /**
     * Static and shared by all callers. It stays empty until constructUpdateStatusLabelHash runs,
     * so getStatusLabel returns null for every code before that first call.
     */
    private static Hashtable UPDATE_STATUS_LABEL_HASH = new Hashtable(); //Status Label hash for <status,label>

    /**
     * Synchronized so that two threads making the first call at the same time still end up with
     * one instance.
     */
    public static synchronized ADUpdateScopeProvider getInstance() {
        if (updateScopePro == null) {
            updateScopePro = new ADUpdateScopeProvider();
        }
        return updateScopePro;
    }

    /**
     * Each name is handled on its own, with updateType given and the scheduled flag left null so
     * that flag is never changed. If one name fails, the SyMException stops the loop, and names
     * written before it stay written.
     */
    public void addOrUpdateADUpdateScope(List domainNames, Integer updateType) throws SyMException {
        int dsize = domainNames.size();
        for (int s = 0; s < dsize; s++) {
            addOrUpdateADUpdateScopeInternal((String) domainNames.get(s), updateType, null);
        }
    }

    public void addOrUpdateADUpdateScope(String domainName, Integer updateType) throws SyMException {
        addOrUpdateADUpdateScopeInternal(domainName, updateType, null);
    }

    /**
     * Boxing both primitives means both UPDATE_TYPE and IS_SCH_UPDATE_ENABLED are always written
     * by this overload.
     */
    public void addOrUpdateADUpdateScope(String domainName, int updateType, boolean isScheduledUpdateEnabled) throws SyMException {
        addOrUpdateADUpdateScopeInternal(domainName, new Integer(updateType), new Boolean(isScheduledUpdateEnabled));
    }

    /**
     * Inserts or updates the ADDomainToSync row for one domain. The domain must exist in Resource
     * with RESOURCE_TYPE 5; otherwise a warning is logged and nothing changes. A null updateType
     * or isScheduledUpdateEnabled leaves that column unset on insert and unchanged on update.
     */
    public void addOrUpdateADUpdateScopeInternal(String domainName, Integer updateType, Boolean isScheduledUpdateEnabled) throws SyMException {
        // This call sits outside the try, so its own SyMException reaches the caller without a
        // second log entry.
        DataObject resultDO = getADUpdateScopeDO(domainName);
        try {
            // An empty result means no Resource row matched both the name and type 5.
            if (resultDO.isEmpty()) {
                logger.log(Level.WARNING, "Cannot add domain to ADDomainToSync table. Domain does not exist in Resource table: " + domainName);
                return;
            }
            Row resourceRow = resultDO.getRow("Resource");
            Long domainResId = (Long) resourceRow.get("RESOURCE_ID");

            // The left join returns the Resource row even when the domain has no scope row yet; a
            // null here selects the insert path.
            Row scopeRow = resultDO.getRow("ADDomainToSync");
            if (scopeRow == null) {
                scopeRow = new Row("ADDomainToSync");
                scopeRow.set("DOMAIN_NETBIOS_NAME", domainName);
                scopeRow.set("RESOURCE_ID", domainResId);

                System.out.println("UPDATE_TYPE " + updateType);
                if (updateType != null) {
                    scopeRow.set("UPDATE_TYPE", updateType);
                }
                if (isScheduledUpdateEnabled != null) {
                    scopeRow.set("IS_SCH_UPDATE_ENABLED", isScheduledUpdateEnabled);
                }

                DataObject updateScopeDO = SyMUtil.getPersistence().constructDataObject();
                updateScopeDO.addRow(scopeRow);
                SyMUtil.getPersistence().add(updateScopeDO);
            } else {
                // Re-set so the scope row follows the domain's current Resource id.
                scopeRow.set("RESOURCE_ID", domainResId);

                System.out.println("UPDATE_TYPE ELSE " + updateType);
                if (updateType != null) {
                    scopeRow.set("UPDATE_TYPE", updateType);
                }
                if (isScheduledUpdateEnabled != null) {
                    scopeRow.set("IS_SCH_UPDATE_ENABLED", isScheduledUpdateEnabled);
                }

                // Loads the stored ADDomainToSync data for this row, applies the modified values
                // to it, and then writes it back.
                DataObject updateScopeDO = SyMUtil.getPersistence().get("ADDomainToSync", scopeRow);
                updateScopeDO.updateRow(scopeRow);
                SyMUtil.getPersistence().update(updateScopeDO);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain names for AD update scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }

    /**
     * Returns only domains whose IS_SCH_UPDATE_ENABLED is true when onlyScheduledUpdateEnabled is
     * set; otherwise returns every domain in ADDomainToSync.
     */
    public List getDomainNamesFromADUpdateScope(boolean onlyScheduledUpdateEnabled) throws SyMException {
        List domainList = new ArrayList();

        // A null criteria means no filter, so every ADDomainToSync row is returned.
        Criteria criteria = onlyScheduledUpdateEnabled ? new Criteria(Column.getColumn("ADDomainToSync", "IS_SCH_UPDATE_ENABLED"), new Boolean(true), QueryConstants.EQUAL) : null;

        try {
            DataObject resultDO = SyMUtil.getPersistence().get("ADDomainToSync", criteria);
            if (!resultDO.isEmpty()) {
                Iterator resRows = resultDO.getRows("ADDomainToSync");
                while (resRows.hasNext()) {
                    Row resRow = (Row) resRows.next();
                    domainList.add(resRow.get("DOMAIN_NETBIOS_NAME"));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain names for reports scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return domainList;
    }

    /**
     * Builds one Properties per AD managed domain for reporting. It holds the name, the last sync
     * time and status when tracked, and the update status label, its I18N text and the last update
     * time. When customerID is non-null, only that customer's domains are included. A domain with
     * no matching rows is absent, and an empty result gives an empty list.
     */
    public List getOnlyADUpdateScopeProps(Long customerID) throws SyMException {
        // Must run before getStatusLabel, which reads only the shared hash filled here.
        constructUpdateStatusLabelHash();
        List domainList = new ArrayList();
        DataObject resultDO = getOnlyADUpdateScopeDO(customerID);
        if (resultDO.isEmpty()) {
            return domainList;
        }

        try {

            Iterator resRows = resultDO.getRows("Resource");
            while (resRows.hasNext()) {
                Properties props = new Properties();
                Row resRow = (Row) resRows.next();
                props.put("DOMAIN_NETBIOS_NAME", resRow.get("DOMAIN_NETBIOS_NAME"));

                // The track-period table is matched by NetBIOS name, not by resource id. When
                // there is no such row, both sync keys are left out of props.
                Row syncRow = resultDO.getRow("ADDomainTrackPeriod", new Criteria(new Column("ADDomainTrackPeriod", "DOMAIN_NETBIOS_NAME"), resRow.get("DOMAIN_NETBIOS_NAME"), QueryConstants.EQUAL));

                if (syncRow != null) {
                    props.put("LAST_SYNC_INVOKED_AT", getTimeString((Long) syncRow.get("LAST_SYNC_INVOKED_AT")));
                    props.put("LAST_SYNC_STATUS", syncRow.get("LAST_SYNC_STATUS"));
                }

                Column resCol = Column.getColumn("ADUpdateStatus", "RESOURCE_ID");
                Criteria criteria = new Criteria(resCol, resRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                Row scopeRow = resultDO.getRow("ADUpdateStatus", criteria);
                if (scopeRow != null) {
                    // An UPDATE_STATUS code outside the four mapped ones yields null labels.
                    // Properties rejects a null value, so the call ends in SyMException.
                    int updateStatus = (Integer) scopeRow.get("UPDATE_STATUS");
                    String statusLabel = getStatusLabel(updateStatus);
                    String I18NstatusLabel = getI18NUpdateStatusLabelHash(updateStatus);
                    props.put("UPDATE_TYPE", statusLabel);
                    props.put("I18N_UPDATE_TYPE", I18NstatusLabel);

                    // A stored value of 0 is shown as "--" by getTimeString.
                    long lastUpdateTime = (Long) scopeRow.get("LAST_UPDATED_TIME");
                    String updateTime = getTimeString(lastUpdateTime);
                    props.put("LAST_UPDATED_TIME", updateTime);
                } else {
                    // no status row yet: report as "Yet to Start"
                    props.put("UPDATE_TYPE", getStatusLabel(5005));
                    props.put("I18N_UPDATE_TYPE", getI18NUpdateStatusLabelHash(5005));
                    String updateTime = "--"; //no I18N
                    props.put("LAST_UPDATED_TIME", updateTime);
                }
                domainList.add(props);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain names for reports scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return domainList;
    }

    public Integer getReportUpdateType() throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ADUpdateScope"));
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        Integer updateType = null;
        try {
            // Reads every ADDomainToSync row and returns UPDATE_TYPE from the first one, or null
            // when the table is empty.
            resultDO = SyMUtil.getPersistence().get("ADDomainToSync", (Criteria) null);
            if (!resultDO.isEmpty()) {
                updateType = (Integer) resultDO.getFirstValue("ADDomainToSync", "UPDATE_TYPE");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving update type for AD update scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return updateType;
    }

    /**
     * Returns the NetBIOS names of Resource rows that have an ADUpdateStatus row of RESOURCE_TYPE
     * 111, or an empty list when there are none.
     */
    public List getOnlyManagedDomainList() throws SyMException {
        List domainList = new ArrayList();
        DataObject resultDO = getManagedDomainADUpdateScopeDO();
        if (resultDO.isEmpty()) {
            return domainList;
        }
        try {
            Iterator resRows = resultDO.getRows("Resource");
            while (resRows.hasNext()) {
                Properties props = new Properties();
                Row resRow = (Row) resRows.next();
                String domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
                domainList.add(domainName);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain names for reports scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return domainList;
    }

    /**
     * Resource rows that are ManagedDomain entries with IS_AD_DOMAIN true. The left join attaches
     * their ADDomainToSync row when one exists.
     */
    private DataObject getADUpdateScopeDO() throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedDomain", "ADDomainToSync", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Column isADDomainCol = Column.getColumn("ManagedDomain", "IS_AD_DOMAIN");
        Criteria criteria = new Criteria(isADDomainCol, new Boolean(true), QueryConstants.EQUAL);
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));

        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain for AD update scope from DB: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Matches by name and RESOURCE_TYPE 5. The left join keeps the Resource row whether or not a
     * scope row exists, which the caller relies on to choose between insert and update.
     */
    private DataObject getADUpdateScopeDO(String domainName) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ADDomainToSync", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL);
        query.setCriteria(criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), QueryConstants.EQUAL)));
        query.addSelectColumn(new Column(null, "*"));

        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving managed domain data for reports scope from DB with domain: " + domainName, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * Filters to AD managed domains whose status row either has RESOURCE_ID equal to null or has
     * RESOURCE_TYPE 111. When customerID is given, it also requires Resource CUSTOMER_ID to match.
     */
    private DataObject getOnlyADUpdateScopeDO(Long customerID) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ADUpdateStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        // Joined on DOMAIN_NETBIOS_NAME, so the sync tracking data attaches by name rather than by
        // resource id.
        query.addJoin(new Join("Resource", "ADDomainTrackPeriod", new String[]{"DOMAIN_NETBIOS_NAME"}, new String[]{"DOMAIN_NETBIOS_NAME"}, Join.LEFT_JOIN));
         
        Column isADDomainCol = Column.getColumn("ManagedDomain", "IS_AD_DOMAIN");
        Criteria isADDomainColCrit = new Criteria(isADDomainCol, Boolean.valueOf(true), QueryConstants.EQUAL);
                
        Column resIDCol = Column.getColumn("ADUpdateStatus", "RESOURCE_ID");
        Criteria resCrit = new Criteria(resIDCol, null, QueryConstants.EQUAL);
        
        Column resTypeCol = Column.getColumn("ADUpdateStatus", "RESOURCE_TYPE");
        Criteria typeCrit = new Criteria(resTypeCol, Integer.valueOf(111), QueryConstants.EQUAL);
        
        // Parsed as IS_AD_DOMAIN AND (resCrit OR typeCrit).
        Criteria criteria = isADDomainColCrit.and(resCrit.or(typeCrit));
        if(customerID !=null){
            Criteria custCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID , QueryConstants.EQUAL);
            criteria = custCrit.and(criteria);
        }
        
        query.setCriteria(criteria);
        
        
        query.addSelectColumn(new Column(null, "*"));

        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving for reports scope from DB ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    private DataObject getManagedDomainADUpdateScopeDO() throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // The inner join drops every Resource that has no ADUpdateStatus row.
        query.addJoin(new Join("Resource", "ADUpdateStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Column resTypeCol = Column.getColumn("ADUpdateStatus", "RESOURCE_TYPE");
        Criteria criteria = new Criteria(resTypeCol, Integer.valueOf(111), QueryConstants.EQUAL);
        Column statusCol = Column.getColumn("ADUpdateStatus", "UPDATE_STATUS");
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));

        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while retrieving for reports scope from DB ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return resultDO;
    }

    /**
     * 0 means no time was recorded and becomes "--". Any other value is formatted by
     * Utils.getEventTime.
     */
    private static String getTimeString(long time) {
        new Utils();
        String formattedDate = null;
        if (time == 0) {
            //no I18N
            formattedDate = "--";
        } else {
            formattedDate = Utils.getEventTime(time);
        }
        return formattedDate;
    }
    
    //method to get the status label for the status code
    private static String getStatusLabel(int updateStatus) {
        // The key is autoboxed to Integer, matching the boxed keys put in by
        // constructUpdateStatusLabelHash. An unknown code returns null.
        String label = (String) UPDATE_STATUS_LABEL_HASH.get(updateStatus);
        return label;
    }

    //method to get constructUpdate Status label for status code
    private static void constructUpdateStatusLabelHash() {
        UPDATE_STATUS_LABEL_HASH.put(ADDataUpdator.COMPLETED, "Completed");
        UPDATE_STATUS_LABEL_HASH.put(ADDataUpdator.ERROR, "InComplete");
        UPDATE_STATUS_LABEL_HASH.put(ADDataUpdator.INPROGRESS, "Inprogress");
        UPDATE_STATUS_LABEL_HASH.put(5005, "Yet to Start");
    }
    
    /**
     * Builds a new map and resolves all four I18N messages on every call, then returns the one for
     * updateStatus, or null for any other code.
     */
    private static String getI18NUpdateStatusLabelHash(int updateStatus) throws Exception{
        HashMap I18Nhash = new HashMap();
        I18Nhash.put(ADDataUpdator.COMPLETED, I18N.getMsg("dc.common.COMPLETED", new Object[0]));
        I18Nhash.put(ADDataUpdator.ERROR, I18N.getMsg("dc.rep.reportIntro.incomplete", new Object[0]));
        I18Nhash.put(ADDataUpdator.INPROGRESS, I18N.getMsg("dc.rep.reportIntro.inprog", new Object[0]));
        I18Nhash.put(5005, I18N.getMsg("dc.common.status.yet_to_start", new Object[0]));
        return (String) I18Nhash.get(updateStatus);
    }
    

}
