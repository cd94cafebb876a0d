/*
 * Writes one batch of directory objects for a domain into the persistence tables. The tables are
 * containers, container-object relations, group details and group-member relations, and all writes
 * happen inside a user transaction. executeTask takes the batch and its context from the task
 * properties, resolves the managed domain's resource ID and marks sync status through
 * DomainSynchExecutor on the first and last batch. It then dispatches on the batch's resource type
 * to addOrUpdateContainerObject, addOrUpdateADObject or addOrUpdateGroupMembers. The fields
 * adQueueList, customerId, nResType, groupName and groupSyncTime are set by executeTask and read
 * by every helper, so the helpers depend on executeTask having run first. In MSP/SAS mode it also
 * queues group-member resyncs and fires an ADTreeSyncEvent on completion or failure.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.ldap.ADTreeHandler;
import com.adventnet.sym.server.ldap.ADTreeSyncEvent;
import com.adventnet.sym.server.ldap.ADTreeSyncHandler;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.ldap.LDAPConstructor;
import com.adventnet.sym.server.ldap.LDAPErrorHandler;
import com.adventnet.sym.server.ldap.LDAPException;
import com.adventnet.sym.server.ldap.LDAPFilter;
import com.adventnet.sym.server.ldap.LDAPQueryData;
import com.adventnet.sym.server.ldap.LDAPRequestData;
import com.adventnet.sym.server.ldap.LDAPRequestHandler;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynADTreeSynchTask implements SchedulerExecutionInterface {

    Logger somLogger = Logger.getLogger("SoMLogger");
    /**
     * The batch being processed: iterated as a list of attribute maps, one per object, and also
     * read for its flags (isFirstList, isLastList), containedResourceType, serviceId and
     * domainNetBIOSName, which scopes every query.
     */
    private ADQueueList adQueueList;
    private long customerId;
    /**
     * Resource type the helpers branch on. executeTask switches it to 13 while recording status
     * for group-member batches and switches it back before dispatch, so helpers always see the
     * batch's contained type.
     */
    private int nResType;
    /**
     * When non-null, the batch lists the members of this one named group rather than standalone
     * objects.
     */
    private String groupName;
    /**
     * Last sync time of type 7 for the domain, read only for type 7 batches. It stays 0 otherwise,
     * and populateGroupDetails queues member resyncs only when it is non-zero.
     */
    private long groupSyncTime;

    /**
     * Expects the keys listener, adQueueList, customerId, groupName, membersResourceType and
     * lastSynchTime. customerId and lastSynchTime are unboxed, so if either is missing a
     * NullPointerException is thrown before the try block and no status is recorded.
     */
    @Override
    public void executeTask(Properties taskProps) {

        somLogger.log(Level.INFO, " ************* Executing the AsynADTreeSynchTask **************** ");

        final LDAPSynchListener listener = (LDAPSynchListener) taskProps.get("listener");
        this.adQueueList = (ADQueueList) taskProps.get("adQueueList");
        this.customerId = (Long) (taskProps.get("customerId"));
        this.groupName = (String) (taskProps.get("groupName"));
        Integer memberResourceType = (Integer) (taskProps.get("membersResourceType"));
        // A missing members type becomes 0, which never equals 13, so the status type swaps below
        // leave nResType unchanged.
        memberResourceType = (memberResourceType == null) ? Integer.valueOf(0) : memberResourceType;
        // endStatus gates completion and the success event; needSync records whether pending
        // group-member resyncs exist.
        Boolean endStatus = Boolean.TRUE;
        Boolean needSync = Boolean.FALSE;
        long lastSynchTime = (Long) (taskProps.get("lastSynchTime"));
        somLogger.log(Level.INFO, "ADQueue List Properties");
        somLogger.log(Level.INFO, "isFirstList: " + adQueueList.isFirstList);
        somLogger.log(Level.INFO, "isLastList: " + adQueueList.isLastList);
        somLogger.log(Level.INFO, "Total Size: " + adQueueList.totalSize);
        somLogger.log(Level.INFO, "Start Index: " + adQueueList.startIndex);
        somLogger.log(Level.INFO, "End Index: " + adQueueList.endIndex);
        // A stopped task drops the batch before any database work and before taskInitiated, so the
        // listener never sees this batch.
        if (listener != null) {
            if (listener.getTaskStopped()) {
                somLogger.log(Level.SEVERE, "Task has been stopped, hence dropping the data obtained {0}", new Object[]{adQueueList});
                return;
            }
            listener.taskInitiated(taskProps);
        }
        // Resource type whose last batch completes the sync; -1 matches no type. Inside the try
        // block it defaults to 1, so a type 1 last batch completes unless the branches below
        // change it.
        int lastResource = -1;
        final DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
        final LDAPErrorHandler ldapErrHandler = new LDAPErrorHandler();
        Long domainID;
        try {
            nResType = adQueueList.containedResourceType;
            lastResource = 1;
            // A domain that is not managed yields null, which skips all processing; the finally
            // block still runs.
            if ((domainID = getDomainID()) != null) {
                // Every write from here to the commit shares this transaction, and any exception
                // in between is rolled back in the catch block.
                SyMUtil.getUserTransaction().begin();
                // Read before nResType can be swapped, while it still holds the batch's own type.
                if (nResType == 7) {
                    groupSyncTime = dSynchExecutor.getLastSynchTime(domainID, nResType);
                }
                // Group member lists record their sync status under the members resource type
                nResType = ((memberResourceType == 13) ? memberResourceType : nResType);
                if (adQueueList.isFirstList) {
                    final Long lastSynchTimeForResource = dSynchExecutor.getLastSynchTime(domainID, nResType);
                    dSynchExecutor.updateResourceSynchStatus(domainID, nResType, lastSynchTimeForResource, 2);
                    dSynchExecutor.updateDomainTaskProps(domainID, null, null, nResType, 5004, null, null);
                }
                // Every batch, not just the first, stamps the task props with the current time
                // under 5004.
                dSynchExecutor.updateDomainTaskProps(domainID, null, null, nResType, 5004,  System.currentTimeMillis(), null);
                // Restores the batch's own type so the switch and helpers do not see 13.
                nResType = (memberResourceType == 13) ? adQueueList.containedResourceType : nResType;
                switch (nResType) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:    
                        // A group-member batch is diffed against stored memberships. In that
                        // branch, type 2 completes on its last batch, while other types keep
                        // lastResource at 1.
                        if (groupName != null) {
                            addOrUpdateGroupMembers();
                            if (2 == nResType) {
                                lastResource = 2;
                            }
                        } else {
                            addOrUpdateADObject();
                        }
                        // In MSP/SAS mode, a type 2 batch checks for pending member resyncs. If
                        // any exist, lastResource becomes -1 so this batch cannot complete the
                        // sync, and a group-member batch also clears endStatus.
                        if (CustomerInfoUtil.getInstance().isMSPorSAS() && nResType == 2) {
                            needSync = needGroupMembersSync();
                            if (needSync) {       
                                lastResource = -1;
                            } else {
                                lastResource = 2;
                            }
                            if (groupName != null) {
                                endStatus = !needSync;
                            }
                        }
                        // Example: the last batch of type 1 with endStatus true stamps 5002 with
                        // the current time and clears the domain's stored error code. A last batch
                        // of type 4 leaves lastResource at 1, so nothing is marked.
                        if (adQueueList.isLastList && nResType == lastResource && endStatus) {
                            dSynchExecutor.updateDomainTaskProps(domainID, null, System.currentTimeMillis(), nResType, 5002, null, null);
                            ldapErrHandler.removeErrorCodeFromDB(domainID);
                        }
                        break;
                    case 5:
                        // The first domain-container batch records a start time and error code
                        // 70005. With no break, it then falls through to the container handling of
                        // types 6 and 9.
                        if (adQueueList.isFirstList) {
                            dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, nResType, 5004, null, null);
                            ldapErrHandler.updateErrorCodeInDB(domainID, 70005);
                        }
                    case 6:
                    case 9:
                        addOrUpdateContainerObject();
                        break;
                    default:
                        break;
                }
                // Status 1 with the caller's lastSynchTime is recorded under the members type for
                // group-member batches, then nResType is restored again.
                nResType = ((memberResourceType == 13) ? memberResourceType : nResType);
                if (adQueueList.isLastList) {
                    dSynchExecutor.updateResourceSynchStatus(domainID, nResType, lastSynchTime, 1);
                }
                nResType = (memberResourceType == 13) ? adQueueList.containedResourceType : nResType;
                SyMUtil.getUserTransaction().commit();
                // Runs after the commit, outside the transaction. It reads all pending SYNCH_TYPE
                // 1 rows, including any written by this batch.
                if (CustomerInfoUtil.getInstance().isMSPorSAS() && nResType == 2 && needSync) {
                    requestGroupMembersSyncRequest(domainID, 5004);
                }
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in adding the AD Tree Data to DB..", ex);
            somLogger.log(Level.SEVERE, "Data Obtained AD Queue List is {0}", new Object[]{adQueueList});
            try {
                SyMUtil.getUserTransaction().rollback();
            } catch (Exception e) {
                somLogger.log(Level.SEVERE, "Exception in Asyn AD Tree synch task roll back..", e);
            }
            // The domain is resolved again because the earlier value is out of scope here.
            // nResType holds whatever value it had when the exception was thrown, which can be 13
            // if the failure came between the swaps.
            final Long domainID2 = getDomainID();
            final Long lastSynchTimeForResource2 = dSynchExecutor.getLastSynchTime(domainID2, nResType);
            ldapErrHandler.updateErrorCodeInDB(domainID2, 70007);
            // The failed resource gets status 3 with its previous last-sync time, the service
            // record is marked failed and the domain task props are removed.
            dSynchExecutor.updateResourceSynchStatus(domainID2, nResType, lastSynchTimeForResource2, 3);
            dSynchExecutor.updateServiceInfoFailure(adQueueList.serviceId);
            dSynchExecutor.removeDomainTaskProps(domainID2);
            // Failure events carry lastResource for ordinary batches and 13 for group-member
            // batches.
            if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                if (groupName == null) {
                    handleADTreeSyncCompletedListener(Boolean.FALSE, lastResource);
                } else {
                    handleADTreeSyncCompletedListener(Boolean.FALSE, 13);
                }
            }
            // The finally block still runs after this return. endStatus is cleared so that
            // taskCompleted and the success event are skipped on failure.
            endStatus = Boolean.FALSE;
            return;
        } finally {
            somLogger.log(Level.INFO, "Successfully processed AD Queueu data of size : " + adQueueList.size() + " domain name " + adQueueList.domainNetBIOSName + " customer id " + customerId); 
            somLogger.log(Level.INFO, " ************* Completed the AsynADTreeSynchTask **************** ");
            // Uses the same condition as the completion marking in the switch, with endStatus also
            // cleared by the catch block. Batches of types 5, 6 and 9 leave lastResource at 1, so
            // they never reach taskCompleted here.
            if (listener != null && adQueueList.isLastList && nResType == lastResource && endStatus) {
                listener.taskCompleted(taskProps);
                if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                    handleADTreeSyncCompletedListener(Boolean.TRUE, lastResource);
                }
            }
        }
    }

    /**
     * Plain objects only need their container relation rows; no Container rows are written for
     * them.
     */
    private void addOrUpdateADObject() throws Exception {
        final List<Map<Object, Object>> objectList = adQueueList;
        populateContainerObjectRel(objectList);
    }

    /**
     * Loads all of the domain's containers once, upserts one row per map by objectGUID in memory
     * and saves them in a single update. The relation rows are linked afterwards so that the fresh
     * container read done there follows this save.
     */
    private void addOrUpdateContainerObject() throws Exception{
        final DataObject adContainerDO = getADContainerDO();
        final List<Map<Object, Object>> containerList = adQueueList;
        // Any failing map is logged and rethrown, which aborts the whole batch and leads to the
        // rollback in executeTask.
        for (final Map<Object, Object> containerMap : containerList) {
            try {
                Row containerRow = adContainerDO.getRow("Container", new Criteria(Column.getColumn("Container", "GUID"), (String) containerMap.get("objectGUID"), QueryConstants.EQUAL));
                if (containerRow != null) {
                    containerRow = constructContainerRow(containerRow, containerMap);
                    adContainerDO.updateRow(containerRow);
                } else {
                    containerRow = constructContainerRow(new Row("Container"), containerMap);
                    adContainerDO.addRow(containerRow);
                }
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "ADSync DB Exception in addOrUpdateContainerObject ->" + containerMap);
                throw(ex);
            }
        }
        SyMUtil.getPersistenceLite().update(adContainerDO);
        populateContainerObjectRel(containerList);
    }

    /**
     * For each map, this resolves the parent container ID from parentGUID, then upserts the
     * ContainerADObjectRel row keyed by objectGUID and saves it per object. In MSP/SAS mode, group
     * details or memberships are then written using the row's ADOBJECT_ID.
     */
    private void populateContainerObjectRel(final List<Map<Object, Object>> objectList) throws Exception{
        final DataObject adContainerDO = getADContainerDO();
        for (final Map<Object, Object> objectMap : objectList) {
            try {
                String parentGUID = (String) objectMap.get("parentGUID");
                // A missing parentGUID becomes "--" so that the lookup and the check below use a
                // non-null value.
                parentGUID = ((parentGUID == null) ? "--" : parentGUID);
                Row parentRow = adContainerDO.getRow("Container", new Criteria(Column.getColumn("Container", "GUID"), parentGUID, QueryConstants.EQUAL));
                Long curParentContainerID = 0L;
                if (parentRow != null) {
                    curParentContainerID = (Long) parentRow.get("CONTAINER_ID");
                } else if (parentRow == null) {
                    // Example: a type 6 or type 9 object with no parentGUID aborts the batch. A
                    // type 4 object in the same situation, or any object whose parent GUID is
                    // unknown, is attached to the domain container instead.
                    if (parentGUID.equalsIgnoreCase("--") && (nResType == 9 || nResType == 6)) {
                        somLogger.log(Level.SEVERE, "No parent ID for an object for Parent ID=[" + parentGUID + "]. {ResourceType = " + nResType + ", nameOfObject = " + objectMap.get("name") + "}");
                        throw new Exception("No Parent GUID Found While fetching AD Objects OU/Container");
                    }
                    // Objects without a known parent are attached to the domain container
                    curParentContainerID = getDomainContainerID();
                    somLogger.log(Level.SEVERE, "No parent ID for an object for Parent ID=[" + parentGUID + "]. Making Domain as parent in ContainerADObjectRel Domain ID=[" + curParentContainerID + "] - Data - {ResourceType = " + nResType + ", nameOfObject = " + objectMap.get("name") + "}");
                }
                final DataObject adObjectRelDO = getADObjectRelDO(new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), (String) objectMap.get("objectGUID"), QueryConstants.EQUAL));
                Row adObjectRelRow = adObjectRelDO.getRow("ContainerADObjectRel");
                // No existing relation row means a new one is added; otherwise the row is rebuilt
                // in place, overwriting a differing parent after logging it.
                final Long dbParentContainerID = (adObjectRelRow != null) ? ((Long) adObjectRelRow.get("CONTAINER_ID")) : null;
                if (dbParentContainerID == null) {
                    adObjectRelRow = constructADObjectRelRow(new Row("ContainerADObjectRel"), curParentContainerID, objectMap);
                    adObjectRelDO.addRow(adObjectRelRow);
                } else {
                    if (!curParentContainerID.equals(dbParentContainerID)) {
                        somLogger.log(Level.INFO, "Diff in container ID..Current parent container id: {0} DB parent container ID: {1} ", new Object[]{curParentContainerID, dbParentContainerID});
                    }
                    adObjectRelRow = constructADObjectRelRow(adObjectRelRow, curParentContainerID, objectMap);
                    somLogger.log(Level.FINEST, "Going to update the Row -> {0} ", new Object[]{adObjectRelRow});
                    adObjectRelDO.updateRow(adObjectRelRow);
                }
                SyMUtil.getPersistenceLite().update(adObjectRelDO);
                // Type 7 objects also get an ADGroupDetails row; types 1 and 2 get their
                // memberships from the memberOf attribute.
                if (CustomerInfoUtil.getInstance().isMSPorSAS()) {
                    if (nResType == 7) {
                        populateGroupDetails((Long) adObjectRelRow.get("ADOBJECT_ID"), objectMap);
                    }
                    if (nResType == 1 || nResType == 2) {
                        populateGroupMembersRel((Long) adObjectRelRow.get("ADOBJECT_ID"), objectMap);
                    }
                }
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "ADSync DB Exception in populateContainerObjectRel ->" + objectMap);
                throw(ex);
            }
        }
    }

    /**
     * Upserts the group's ADGroupDetails row, keyed by objectGUID, storing the object's
     * ADOBJECT_ID as ADGROUP_ID so that group and object share one ID.
     */
    private void populateGroupDetails(final Long adObjectId, final Map<Object, Object> objectMap) throws Exception {
        try {
            final DataObject adGroupDataObject = getADGroupDetailsDO(new Criteria(Column.getColumn("ADGroupDetails", "GUID"), (String) objectMap.get("objectGUID"), QueryConstants.EQUAL));
            Row adGroupRow = adGroupDataObject.getRow("ADGroupDetails");
            if (adGroupRow == null) {
                adGroupRow = constructADGroupDetailsRow(new Row("ADGroupDetails"), adObjectId, objectMap);
                adGroupDataObject.addRow(adGroupRow);
            } else {
                adGroupRow = constructADGroupDetailsRow(adGroupRow, adObjectId, objectMap);
                adGroupDataObject.updateRow(adGroupRow);
            }
            SyMUtil.getPersistenceLite().update(adGroupDataObject);
            // Groups seen after an earlier sync are queued for a members sync
            if (groupSyncTime != 0L) {
                // One pending row per group, with SYNCH_TYPE 1 and the group name in SYNCH_DATA.
                // needGroupMembersSync checks for these rows and requestGroupMembersSyncRequest
                // consumes them.
                Criteria criteria = new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "GROUP_ID"), adObjectId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), 1, QueryConstants.EQUAL));
                final DataObject groupMembersSyncStatusDO = getADGroupMembersSyncStatusDO(criteria);
                Row memberSyncStatusRow = groupMembersSyncStatusDO.getRow("ADGroupMembersSyncStatus");
                if (memberSyncStatusRow == null) {
                    memberSyncStatusRow = constructADGroupMembersSyncStatusRow(new Row("ADGroupMembersSyncStatus"), adObjectId, objectMap, 1);
                    groupMembersSyncStatusDO.addRow(memberSyncStatusRow);
                } else {
                    memberSyncStatusRow = constructADGroupMembersSyncStatusRow(memberSyncStatusRow, adObjectId, objectMap, 1);
                    groupMembersSyncStatusDO.updateRow(memberSyncStatusRow);
                } 
                SyMUtil.getPersistenceLite().update(groupMembersSyncStatusDO);
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "ADSync DB Exception in populateGroupDetails -> " + objectMap);
            throw(ex);
        }
    }

    /**
     * Reconciles one object's stored group memberships with its memberOf attribute: a
     * semicolon-separated list of group DNs that is matched against the DN column of
     * ContainerADObjectRel to get ADGROUP_IDs.
     */
    private void populateGroupMembersRel(final Long memberId, final Map<Object, Object> objectMap) throws Exception {
        try {
            String groupDNList =  (String) objectMap.get("memberOf");
            Boolean status = Boolean.FALSE;
            if (groupDNList == null) {
                somLogger.log(Level.INFO, "Not part of any group for properties -> " + objectMap);
                groupDNList = "";
            }
            final List<String> groupDNs = Arrays.asList(groupDNList.split(";"));
            final List<Long> currentGroups = new LinkedList<Long>();
            final List<Long> dbGroups = new LinkedList<Long>();
            if (!groupDNs.isEmpty()) {
            final DataObject adGroupDetailsDO = getADGroupDetailsDO(new Criteria(Column.getColumn("ContainerADObjectRel", "DN"),groupDNs.toArray(new String[groupDNs.size()]), QueryConstants.IN));
            final Iterator<Row> adGroupRows = adGroupDetailsDO.getRows("ADGroupDetails");
                if (adGroupRows != null) {
                    while (adGroupRows.hasNext()) {
                        final Row adRow = adGroupRows.next();
                        if (adRow != null) {
                            currentGroups.add((Long)adRow.get("ADGROUP_ID"));
                        }
                    }
                }
                status = Boolean.TRUE;
            } else {
                somLogger.log(Level.INFO, "Currently not member any group based on AD -> "  + objectMap);
            }
        // Stored memberships for this member only; the deletes below act within this member-scoped
        // set.
        final DataObject dbGroupDetailsDO = getADGroupMembersRelDO(new Criteria(Column.getColumn("ADGroupMembersRel","MEMBER_ID"),memberId, QueryConstants.EQUAL));
        final Iterator<Row> dbGroupRows = dbGroupDetailsDO.getRows("ADGroupMembersRel");
            if (dbGroupRows != null) {
                while (dbGroupRows.hasNext()) {
                    final Row dbRow = dbGroupRows.next();
                    if (dbRow != null) {
                        dbGroups.add((Long)dbRow.get("GROUP_ID"));
                    }
                }
            }
            // Three cases: no stored rows, where every current group is added; no AD list, where
            // every stored row is deleted; both present, where only the differences are applied.
            if (dbGroups.isEmpty() && status) {
                for (Long groupId : currentGroups) {
                    final Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId, groupId);
                    dbGroupDetailsDO.addRow(adGroupRel);
                }
                 SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
                somLogger.log(Level.FINE, "Member ID "+memberId+" is new member of Group ID's -> "+currentGroups+" as per AD");
            } else if (!dbGroups.isEmpty() && !status) {
                dbGroupDetailsDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel","GROUP_ID"),dbGroups.toArray(new Long[dbGroups.size()]), QueryConstants.IN));
                 SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
                somLogger.log(Level.FINE, "Member ID "+memberId+" no more member of Group ID's -> "+dbGroups+" as per AD");
            } else if (!dbGroups.isEmpty() && status) {
                // Example: stored [10, 11] and current [11, 12] gives removals [10] and additions
                // [12]. The list comparison is order-sensitive, so stored [11, 10] against current
                // [10, 11] reaches this branch, but both differences come out empty and nothing
                // changes.
                if (!dbGroups.equals(currentGroups)) {
                    // The copy keeps the original stored list, because dbGroups is reduced before
                    // currentGroups is.
                    final List<Long> dbDuplicateGroups = new LinkedList<Long>(dbGroups);
                    dbGroups.removeAll(currentGroups);
                    currentGroups.removeAll(dbDuplicateGroups);
                    somLogger.log(Level.FINE, "Member ID "+memberId+" no more member of Group ID's -> "+dbGroups+" as per AD");
                    somLogger.log(Level.FINE, "Member ID "+memberId+" is new member of Group ID's -> "+currentGroups+" as per AD");
                    dbGroupDetailsDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel","GROUP_ID"),dbGroups.toArray(new Long[dbGroups.size()]), QueryConstants.IN));
                    SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
                    for (Long groupId : currentGroups) {
                        final Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId, groupId);
                        dbGroupDetailsDO.addRow(adGroupRel);
                    }
                     SyMUtil.getPersistenceLite().update(dbGroupDetailsDO);
                } else {
                    somLogger.log(Level.FINE, "No change for groups members relation for object: " + objectMap);
                }
            } else {
                somLogger.log(Level.INFO, "No Group member relation found in AD for properties -> " + objectMap );
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "ADSync DB Exception in populateGroupMembersRel -> " + objectMap);
            throw(ex);
        }
    }

    /**
     * Reconciles the stored members of the group named groupName with the members in this batch.
     * Members are limited to nResType, so a type 2 batch only adds or removes type 2 members. If
     * the group has no ADGroupDetails row, nothing is changed.
     */
    private void addOrUpdateGroupMembers() throws Exception {
        Boolean status = Boolean.FALSE;
        Criteria criteria = new Criteria(Column.getColumn("ADGroupDetails", "NAME"), groupName, QueryConstants.EQUAL);
        final DataObject dbGroupDO = getADGroupDetailsDO(criteria);
        final Row groupDetail = dbGroupDO.getRow("ADGroupDetails");
        if (groupDetail == null) {
            somLogger.log(Level.SEVERE,"Group not found in ADGroupDetails table cant map [Group Name = {0}]", new Object[]{groupName});
            return;
        }
        final Long groupId = (Long) groupDetail.get("ADGROUP_ID");
        final DataObject dbGroupMembersDO = getDBGroupMembersDObyGroupID(groupId);
        final List<Long> dbMembers = new LinkedList<Long>();
        final Iterator<Row> groupMembersRow = dbGroupMembersDO.getRows("ContainerADObjectRel");
        if (groupMembersRow != null) {
            while (groupMembersRow.hasNext()) {
                final Row memberRow = groupMembersRow.next();
                dbMembers.add((Long) memberRow.get("ADOBJECT_ID"));
                // status is true only when at least one stored member exists.
                status = Boolean.TRUE;
            }
        }
        // All relation rows of this type are loaded once and filtered in memory for each map.
        final DataObject adObjectsDO = getADObjectRelDO(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), nResType, QueryConstants.EQUAL));
        final List<Long> adMembers = new LinkedList<Long>();
        List<Map<Object, Object>> membersList = adQueueList;
        for (final Map<Object, Object> memberMap : membersList) {
            try {
                // A member is matched by both name and GUID. The name comes from sAMAccountName
                // for type 2 and from name otherwise, as in constructADObjectRelRow. Unmatched
                // members are logged and skipped.
                criteria = new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), (String) memberMap.get((nResType == 2) ? "sAMAccountName" : "name"), QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), (String) memberMap.get("objectGUID"), QueryConstants.EQUAL));
                final Row currentRow = adObjectsDO.getRow("ContainerADObjectRel", criteria);
                if (currentRow == null) {
                    somLogger.log(Level.INFO,"ADSync DB in Group Members Sync.. ADObject not found in ContainerADObjectRel [{0},{1}]", new Object[]{memberMap.get("name"), memberMap.get("objectGUID")});
                    continue;
                }
                adMembers.add((Long) currentRow.get("ADOBJECT_ID"));
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "ADSync DB Exception in Group Members Sync ->" + membersList);
                throw(ex);
            }
        }
        if (!status && !adMembers.isEmpty()) {
            for (Long memberId : adMembers) {
                final Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId, groupId);
                dbGroupMembersDO.addRow(adGroupRel);
            }
            somLogger.log(Level.FINE,"Member ID's "+adMembers+" is new member of Group ID -> "+groupId+" as per AD");
        } else if (status && adMembers.isEmpty()) {
            // The data object is already scoped to this group, so deleting by MEMBER_ID removes
            // only this group's memberships.
            dbGroupMembersDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel", "MEMBER_ID"), dbMembers.toArray(new Long[dbMembers.size()]), QueryConstants.IN));
            somLogger.log(Level.FINE,"Member ID's "+dbMembers+" no more member of Group ID -> "+groupId+" as per AD");
        } else if (status && !adMembers.isEmpty()) {
            // Example: stored [5, 6] and batch [6, 7] deletes member 5 and adds member 7. The
            // deletes are saved before the new rows are added.
            if (!dbMembers.equals(adMembers)) {
                final List<Long> duplicateDBMembers = new LinkedList<Long>(dbMembers);
                dbMembers.removeAll(adMembers);
                adMembers.removeAll(duplicateDBMembers);
                dbGroupMembersDO.deleteRows("ADGroupMembersRel", new Criteria(Column.getColumn("ADGroupMembersRel", "MEMBER_ID"), dbMembers.toArray(new Long[dbMembers.size()]), QueryConstants.IN));
                SyMUtil.getPersistenceLite().update(dbGroupMembersDO);
                for (Long memberId : adMembers) {
                    final Row adGroupRel = constructADGroupMembersRelRow(new Row("ADGroupMembersRel"), memberId, groupId);
                    dbGroupMembersDO.addRow(adGroupRel);
                }
                somLogger.log(Level.FINE, "Member ID's "+dbMembers+" no more member of Group ID -> "+groupId+" as per AD");
                somLogger.log(Level.FINE, "Member ID's "+adMembers+" is new member of Group ID -> "+groupId+" as per AD");
            } else {
                somLogger.log(Level.FINE,"No change for group members for group: " + groupName);
            }
        } else {
            somLogger.log(Level.INFO, "No Group member relation found in AD for properties -> " + membersList);
        }
         // Saves the additions or deletions made by whichever branch ran.
         SyMUtil.getPersistenceLite().update(dbGroupMembersDO);
    }

    /**
     * True when any pending SYNCH_TYPE 1 row exists for this customer and domain.
     */
    private Boolean needGroupMembersSync() throws DataAccessException {
        final DataObject membersSyncStatusDO = getADGroupMembersSyncStatusDO(new Criteria(Column.getColumn("ADGroupMembersSyncStatus", "SYNCH_TYPE"), 1, QueryConstants.EQUAL));
        final Iterator<Row> membersSyncStatusRows = membersSyncStatusDO.getRows("ADGroupMembersSyncStatus");
        if (membersSyncStatusRows != null && membersSyncStatusRows.hasNext()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * These wrappers scope every query to the customer and the batch's domain NetBIOS name, with
     * the given criteria added.
     */
    private DataObject getADGroupMembersSyncStatusDO(final Criteria criteria) throws DataAccessException {
        return new ADTreeHandler().getADGroupMembersSyncStatus(this.customerId, this.adQueueList.domainNetBIOSName, criteria);
    }

    private DataObject getADGroupMembersRelDO(final Criteria criteria) throws DataAccessException {
        return new ADTreeHandler().getADGroupMembersRel(this.customerId, this.adQueueList.domainNetBIOSName, criteria);
    }

    private DataObject getDBGroupMembersDObyGroupID(final Long groupID) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ADGroupMembersRel", "GROUP_ID"), groupID, QueryConstants.EQUAL);
        final Integer[] resourceTypes = {nResType};
        return new ADTreeHandler().getADGroupMembersByResourceType(this.customerId, this.adQueueList.domainNetBIOSName, resourceTypes,  criteria);
    }

    private DataObject getADGroupDetailsDO(final Criteria criteria) throws DataAccessException {
        return new ADTreeHandler().getADGroupDetailsDO(this.customerId, adQueueList.domainNetBIOSName, criteria);
    }
    
    private DataObject getADObjectRelDO(final Criteria criteria) throws DataAccessException {
        return new ADTreeHandler().getADObjectRelDO(this.customerId, this.adQueueList.domainNetBIOSName, criteria);         
    }

    /**
     * Optional attributes are set only when present, so an update keeps the stored values.
     * createTimeStamp is parsed as a long unless it is "--"; a value that is not numeric throws
     * and aborts the batch.
     */
    private Row constructADObjectRelRow(final Row adObjectRow, final Long containerID, final Map<Object, Object> containerMap) throws Exception {
        adObjectRow.set("CONTAINER_ID", containerID);
        String containerName = (String) containerMap.get("name");
        if (nResType == 2) {
            containerName = (String) containerMap.get("sAMAccountName");
        }
        adObjectRow.set("NAME", containerName);
        adObjectRow.set("GUID", containerMap.get("objectGUID"));
        adObjectRow.set("RESOURCE_TYPE", nResType);
        String distinguishedName = (String) containerMap.get("distinguishedName");
        if (distinguishedName != null) {
            adObjectRow.set("DN", distinguishedName);
        }
        Object adCreatedTime = containerMap.get("createTimeStamp");
        if (adCreatedTime != null) {
            adCreatedTime = String.valueOf(adCreatedTime);
            if (!adCreatedTime.equals("--")) {
                adObjectRow.set("AD_CREATED_TIME", Long.parseLong((String) adCreatedTime));
            }
        }
        String dnsName = (String) containerMap.get("dNSHostName");
        if (dnsName != null){
            adObjectRow.set("DNS_NAME", dnsName);
        }
        String osName = (String) containerMap.get("operatingSystem");
        if (osName != null){
            adObjectRow.set("OS_NAME", osName);
        }
        adObjectRow.set("UPDATED_TIME", System.currentTimeMillis());
        return adObjectRow;
    }

    /**
     * The domain container (type 5) takes the domain NetBIOS name rather than its own name, and
     * only when a name is present. CONTAINER_TYPE records the current nResType.
     */
    private Row constructContainerRow(final Row conRow, final Map<Object, Object> containerMap) throws Exception {
        String containerName = (String) containerMap.get("name");
        if (containerName != null) {
            if (nResType == 5) {
                conRow.set("NAME", this.adQueueList.domainNetBIOSName);
            } else {
                conRow.set("NAME", containerName);
            }
        }
        conRow.set("DOMAIN_NETBIOS_NAME", this.adQueueList.domainNetBIOSName);
        final String guid = (String) containerMap.get("objectGUID");
        if (guid != null) {
            conRow.set("GUID", guid);
        }
        conRow.set("UPDATED_TIME",  System.currentTimeMillis());
        conRow.set("CONTAINER_TYPE", nResType);
        conRow.set("CUSTOMER_ID", customerId);
        return conRow;
    }

    /**
     * For typeOfSync 1, the group's name is stored in SYNCH_DATA; requestGroupMembersSyncRequest
     * reads it back as the group to query.
     */
    private Row constructADGroupMembersSyncStatusRow(final Row membersSyncStatusRow,final Long adGroupId, final Map<Object,Object> objectMap, final int typeOfSync) {
        membersSyncStatusRow.set("GROUP_ID", adGroupId);
        if (typeOfSync == 1) {
            membersSyncStatusRow.set("SYNCH_DATA", (String)objectMap.get("name"));
        }
        membersSyncStatusRow.set("SYNCH_TYPE", typeOfSync);
        return membersSyncStatusRow;
    }

    private Row constructADGroupDetailsRow(final Row adGroupDetailsRow,final Long adGroupId, final Map<Object,Object> containerMap) {
        final String containerName = (String) containerMap.get("name");
        adGroupDetailsRow.set("ADGROUP_ID",adGroupId);
        adGroupDetailsRow.set("NAME",containerName);
        adGroupDetailsRow.set("DOMAIN_NETBIOS_NAME", this.adQueueList.domainNetBIOSName);
        final String guid = (String) containerMap.get("objectGUID");
        if (guid != null) {
            adGroupDetailsRow.set("GUID", guid);
        }
        adGroupDetailsRow.set("UPDATED_TIME",  System.currentTimeMillis());
        adGroupDetailsRow.set("CUSTOMER_ID", customerId);
        return adGroupDetailsRow;
    }

    private Row constructADGroupMembersRelRow(final Row adGroupMemberRelRow,final Long memberId, final Long groupId) {
        adGroupMemberRelRow.set("MEMBER_ID", memberId);
        adGroupMemberRelRow.set("GROUP_ID", groupId);
        return adGroupMemberRelRow;
    }

    /**
     * A null criteria returns every container of this customer and domain, which is what the GUID
     * lookups need.
     */
    private DataObject getADContainerDO() throws DataAccessException {
        return new ADTreeHandler().getADContainerDO(this.customerId, this.adQueueList.domainNetBIOSName, null);
    }

    /**
     * Looks up the container of type 5 for this domain; it returns null if there is none.
     */
    private Long getDomainContainerID() throws DataAccessException {
        Long containerID = null;
        final DataObject domainDO = new ADTreeHandler().getADContainerDO(this.customerId, this.adQueueList.domainNetBIOSName, new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), Integer.valueOf(5), QueryConstants.EQUAL));
        final Row domainRow = domainDO.getFirstRow("Container");
        if (domainRow != null) {
            containerID = (Long) domainRow.get("CONTAINER_ID");
        }
        return containerID;
    }

    /**
     * Returns null when the domain is not managed for this customer or the lookup fails. Callers
     * in this class treat null as "skip processing".
     */
    public Long getDomainID() {
        Long domainID = null;
        final String domainName = this.adQueueList.domainNetBIOSName;
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), (Object) domainName, QueryConstants.EQUAL, false);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL));
            final DataObject domainDO = SoMUtil.getInstance().getManagedDomainDO(criteria);
            if (!domainDO.isEmpty()) {
                domainID = (Long) domainDO.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (final SyMException | DataAccessException e) {
            somLogger.log(Level.SEVERE,"Domain not found in DB -> " + domainName);
        }
        return domainID;
    }

    /**
     * Collects the pending group names, deletes those pending rows and then sends one LDAP
     * request. The request holds two queries per group, with filter types 1 and 2 under 54 and a
     * last-sync time of "0". The returned service ID is stored on the task props under type 13 and
     * 5004.
     */
    private void requestGroupMembersSyncRequest(final Long domainID, final int updateType) throws SyMException {
        final Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainID);
        if (domainProps == null) {
            somLogger.log(Level.SEVERE,"Domain Details not available in DB for resource id "+domainID);
            return;
        }
        Criteria cri = new Criteria(Column.getColumn("ADGroupMembersSyncStatus","SYNCH_TYPE"),Integer.valueOf(1),QueryConstants.EQUAL);
        final List<String> groupNames = new LinkedList<String>();
        try {
            final DataObject membersSyncStatusDO = getADGroupMembersSyncStatusDO(cri);
            final Iterator<Row> membersSyncStatusRows = membersSyncStatusDO.getRows("ADGroupMembersSyncStatus");
            // Rows are deleted only when some were found; with no names, the method returns
            // without sending anything.
            if (!membersSyncStatusDO.isEmpty() && membersSyncStatusRows != null) {
                while (membersSyncStatusRows.hasNext()) {
                    final Row memberRow = membersSyncStatusRows.next();
                    if (memberRow != null) {
                        groupNames.add((String) memberRow.get("SYNCH_DATA"));
                    }
                }
                membersSyncStatusDO.deleteRows("ADGroupMembersSyncStatus",cri);
                 SyMUtil.getPersistenceLite().update(membersSyncStatusDO);
            }
            if(groupNames.isEmpty()) {
                somLogger.log(Level.INFO,"No Groups Members Sync Status Data for domain ID "+domainID);
                return;
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE,"Error on Getting Member Sync Status Data for domain ID "+domainID,ex);
            return;
        }
        final DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
         try {
            final List<LDAPQueryData> ldapQueryDataList = new LinkedList<LDAPQueryData>();
            final LDAPConstructor ldapConstructor = new LDAPConstructor();
            String guid;
            // Without a domain GUID the search base is built from the DNS domain name
            if (domainProps.getProperty("GUID").equals("--")) {
                 // Example: AD_DOMAIN_NAME "corp.example.com" becomes "DC=corp,DC=example,DC=com".
                 guid = "DC=" + domainProps.getProperty("AD_DOMAIN_NAME").replace(".", ",DC=");
            } else {
                 guid = domainProps.getProperty("GUID");
            }
            for (String groupName : groupNames) {
                final LDAPFilter computerMembersFilter = ldapConstructor.createLDAPFilter(1, 54);
                computerMembersFilter.addFilterParam("LastSynchTime", "0");
                computerMembersFilter.addFilterParam("GroupName", groupName);
                final LDAPQueryData computerMembersQuery = ldapConstructor.createLDAPQueryData(201, guid, domainProps, computerMembersFilter);
                ldapQueryDataList.add(computerMembersQuery);
                final LDAPFilter userMembersFilter = ldapConstructor.createLDAPFilter(2, 54);
                userMembersFilter.addFilterParam("LastSynchTime", "0");
                userMembersFilter.addFilterParam("GroupName", groupName);
                final LDAPQueryData userMembersQuery = ldapConstructor.createLDAPQueryData(201, guid, domainProps, userMembersFilter);
                ldapQueryDataList.add(userMembersQuery);
            }
            final LDAPRequestData ldapReqData = ldapConstructor.createLDAPRequestData(200, ldapQueryDataList);
            final Long serviceID = new LDAPRequestHandler().sendLDAPRequest(ldapReqData, (Long)domainProps.get("CUSTOMER_ID"));
            somLogger.log(Level.INFO, "LDAP Requested for request {0}", new Object[]{ldapReqData});
            dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 13, 5004, null, serviceID);
        } catch (final LDAPException ex) {
            somLogger.log(Level.SEVERE, "Exception in requesting the data to AD Connector..", ex);
             // An LDAPException is recorded on the task props under 5006 with its error code.
             // Other exceptions are only logged.
             dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 13, 5006, Integer.valueOf(ex.getErrorCode()), null, null);
        }catch (final Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in constructing the request..", ex);
        }
    }
    /**
     * The domain ID is resolved again for each event, so it is null if the domain is no longer
     * managed.
     */
    private void handleADTreeSyncCompletedListener(final Boolean syncCompletedOrError, int resourceType) {
        ADTreeSyncEvent adTreeSyncEvent = new ADTreeSyncEvent();
        adTreeSyncEvent.customerId = customerId;
        adTreeSyncEvent.resourceType = resourceType;
        adTreeSyncEvent.domainId = getDomainID();
        adTreeSyncEvent.domainNetbiosName = adQueueList.domainNetBIOSName;
        adTreeSyncEvent.syncStatus = syncCompletedOrError;
        ADTreeSyncHandler.getInstance().invokeADTreeSyncCompletedListener(adTreeSyncEvent);
    }
}
