/*
 * Loads a computer's group accounts into the InvGroups, InvComponent and InvGroupMembers tables,
 * from either a WMI DataObject or agent JSON. The WMI overload builds its rows, writes them with
 * one DataAccess.add, and then hands membership to InvGroupMembersPopulator. The JSON overload
 * reads the computer, resource and customer from static fields of InventoryDataPopulator, which
 * must be set first. It stages rows in that class's shared inventoryAddDO, inventoryUpdateDO and
 * inventoryCompAddDO rather than calling DataAccess.add. Membership comes from the GROUP_EXTENSION
 * object, keyed by group SID and then by member SID, and members are matched against users already
 * staged or stored.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class performs the actions regarding the population of Groups data
 * in the database.
 *
 */
public class InvGroupsDataPopulator {

    /** Initialize sourceClass */
    private static String sourceClass = "InvGroupsDataPopulator";

    /** Initialize logger */
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Key of the JSON object that carries membership: each property name is a group SID, and its
     * value is an object whose keys are member SIDs, each optionally holding MEMBER_TYPE and
     * CAPTION.
     */
    public static final String GROUP_EXTENSION = "32-extn"; //No I18N

    /**
     * This method is used for populating the groups data from the agent into
     * the database.
     *
     * @param wmiDO WMIDataObject from the agent
     * @param strComputer Name of the computer
     * @param resID The resource identifier
     * @param custID The customer identifier
     * @throws SyMException if any exception occurrs while executing the method
     */
    public static void populateGroupsData(DataObject wmiDO, String strComputer, Long resID, Long custID) throws SyMException {
        String sourceMethod = "populateServicesData";
        DataObject addDobj = null;
        SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate group account details");
        // The InvGroupsValueID cache entry is dropped before any group rows are built or written.
        ApiFactoryProvider.getCacheAccessAPI().removeCache("InvGroupsValueID", 2);
        try {
            int nClassID = 32;
            Hashtable addMap = new Hashtable();
            int index = 0;
            // Stored class-32 data for this computer; it is read again after the insert so the
            // member step sees the newly added groups.
            DataObject dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, 32, custID, false);
            // Class-29 data for the same computer, handed unchanged to
            // InvGroupMembersPopulator.createMemberRow at the end.
            DataObject usrDobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, 29, custID, false);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject from DB for groups : " + dobj);
            // Positions in wmiDO of each class-32 instance; each position yields at most one group
            // row.
            List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);

            addDobj = DataAccess.constructDataObject();

            Long s1 = System.currentTimeMillis();
            // The master hash is built once from wmiDO and reused for every row, rather than being
            // rebuilt per index.
            Hashtable table = InvWMIDataHandler.addWmiDOToMasterHash(nClassID, wmiDO);
            SyMLogger.info(logger, sourceClass, sourceMethod, "to table time : " + (System.currentTimeMillis() - s1.longValue()));

            for (int t = 0, size = lisIndexes.size(); t < size; t++) {

                index = ((Integer) lisIndexes.get(t)).intValue();

                // A fresh column iterator is fetched for every index, because an Iterator can't be
                // rewound for the next row.
                Iterator iter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);

                Row wmiParsedRow = InvWMIDataHandler.createInvRowByClassID(wmiDO, index, nClassID, table, iter);

                // Indexes that produce no row are skipped silently, so fewer groups than indexes
                // may be written.
                if (wmiParsedRow != null) {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for groups : " + wmiParsedRow);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "service data not present in DB for : ", new Object[]{strComputer});
                    // Each group gets its own InvComponent row with category 4 and this computer's
                    // ID, and the two rows are added as a pair.
                    Row compRow = new Row("InvComponent");
                    compRow.set("COMPUTER_ID", resID);
                    compRow.set("COMPONENT_CATEGORY", new Integer(4));

                    // The group row copies its COMPONENT_ID and COMPUTER_ID from the component
                    // row, so the two rows in a pair share the same keys.
                    wmiParsedRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                    wmiParsedRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));

                    String name = (String) wmiParsedRow.get("NAME");
                    if (name != null) {
                        // NAME is cut down through getTrimmedValue to the InvGroups.NAME column
                        // length, so an over-long name from the agent still fits the column.
                        int colLen = InvDBUtil.getColumnLength("InvGroups", "NAME");
                        wmiParsedRow.set("NAME", InvDBUtil.getTrimmedValue(name, colLen));
                    }

                    // The map is keyed by the component row; Hashtable enumeration has no fixed
                    // order, so the pairs are added in arbitrary order but always together.
                    addMap.put(compRow, wmiParsedRow);
                }
            }
            Enumeration enumeration = addMap.keys();
            while (enumeration.hasMoreElements()) {
                Row compRow = (Row) enumeration.nextElement();
                Row wmiParsedRow = (Row) addMap.get(compRow);
                addDobj.addRow(compRow);
                addDobj.addRow(wmiParsedRow);
            }
            // All component and group rows go to the database in one call; any failure lands in
            // the catch blocks below.
            DataAccess.add(addDobj);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Added values in db: " + addDobj);
            // Re-reading after the add lets createMemberRow link members to the group rows as they
            // were stored.
            dobj = InvDBUtil.getInventoryDataInDB(strComputer, resID, 32, custID, false);
            InvGroupMembersPopulator.createMemberRow(wmiDO, usrDobj, dobj, resID);
        } catch (SyMException ex1) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : " + strComputer, ex1);
            throw ex1;
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : " + strComputer, ex);
            throw new SyMException(1001, ex);
        }
    }

    /**
     * This method is used for populating the groups data from the agent into
     * the database.
     *
     * @param inventoryData JSONObject from the agent.
     * @param isDiffData whether the agent sent only the changes
     * @throws SyMException if any exception occurs while executing the method
     */
    public static void populateGroupsData(JSONObject inventoryData, boolean isDiffData) throws SyMException {
        String sourceMethod = "populateGroupsData";

        try {

            DataObject groupsObject = null;
            DataObject userObject = null;

            // Computer name, resource ID and customer ID come from InventoryDataPopulator statics,
            // which must already describe the computer being processed.
            groupsObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, 32, InventoryDataPopulator.customerID, false);
            userObject = InvDBUtil.getInventoryDataInDB(InventoryDataPopulator.computerName, InventoryDataPopulator.resourceID, 29, InventoryDataPopulator.customerID, false);

            // A diff report applies adds, removals and updates to the stored groups; a full report
            // clears InvGroups and adds every reported group.
            if (isDiffData) {
                populateDiffGroupsData(inventoryData, groupsObject, userObject);
            } else {
                try {
                    // The stored groups are merged into inventoryUpdateDO before
                    // deleteSystemDetails is called for InvGroups; a DataAccessException here is
                    // only logged, and the full add still runs.
                    InventoryDataPopulator.inventoryUpdateDO.merge(groupsObject);
                    InventoryDataHandler.deleteSystemDetails("InvGroups");
                } catch (DataAccessException e) {
                    SyMLogger.error(logger, sourceClass, "deleteSystemDetails", "DataAccessException while populating the existing services details... ", e);
                }

                populateFullGroupsData(inventoryData, userObject);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating groups details...");
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating groups data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating groups data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * This method is used for populating the groups data from the agent into
     * the database.
     *
     * @param inventoryData JSONObject from the agent.
     * @param userObject existing system users of the computer
     * @throws SyMException if any exception occurs while executing the method
     */
    private static void populateFullGroupsData(JSONObject inventoryData, DataObject userObject) throws SyMException {
        String sourceMethod = "populateFullGroupsData";
        boolean isMerged = false;
        // The GROUP column list is fetched once and shared by every row built in this call.
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.GROUP);

        try {

            JSONObject groupExtnData = null;

            // The membership extension is optional; when it is absent, groups are added without
            // any InvGroupMembers rows.
            if (inventoryData.has(GROUP_EXTENSION)) {
                groupExtnData = inventoryData.optJSONObject(GROUP_EXTENSION);
            }

            // A full report holds the groups as a JSONArray under the GROUP class key; if that key
            // is missing or isn't an array, optJSONArray returns null and nothing is added.
            JSONArray groupsData = inventoryData.optJSONArray(Integer.toString(InvObject.GROUP));

            if (groupsData != null && groupsData.length()>0) {

                int noOFGroups = groupsData.length();

                JSONObject group = null;

                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added groups");
                // The array position i is passed on to row creation. A NullPointerException for
                // one group is logged and the loop continues, while any other failure ends the
                // whole call as a SyMException.
                for (int i = 0; i < noOFGroups; i++) {
                    try {
                        group = groupsData.getJSONObject(i);
                        addGroupData(group, columnsList, groupExtnData, userObject, i);
                    } catch (NullPointerException e) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding group details : ", e);
                    }
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added groups");
            } else {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for group from agent");
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Group data merged to update DataObject" + isMerged);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Applies a diff report, in which the GROUP key holds an object with arrays "0", "1" and "2",
     * handled in that order as adds, removals and updates. Removals and updates search
     * inventoryUpdateDO, so the stored groups are merged there before the first of them runs. Adds
     * don't need that merge.
     */
    private static void populateDiffGroupsData(JSONObject inventoryData, DataObject groupsObject, DataObject userObject) throws SyMException {

        String sourceMethod = "populateDiffGroupsData";
        boolean isMerged = false;
        ArrayList columnsList = InvDBUtil.getInstance().getInvTableColumnList(InvObject.GROUP);

        try {

            JSONObject groupExtnData = null;

            if (inventoryData.has(GROUP_EXTENSION)) {
                groupExtnData = inventoryData.optJSONObject(GROUP_EXTENSION);
            }

            JSONObject groupsData = inventoryData.optJSONObject(Integer.toString(InvObject.GROUP));

            if (groupsData != null) {

                int noOFGroups = 0;
                JSONObject group = null;

                // Added groups take the same path as a full report, through addGroupData, and go
                // to inventoryAddDO.
                if (groupsData.has("0")) {

                    JSONArray addedGroups = groupsData.optJSONArray("0");
                    if (addedGroups != null && addedGroups.length()>0) {
                        noOFGroups = addedGroups.length();

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate added groups");
                        for (int i = 0; i < noOFGroups; i++) {
                            try {
                                group = addedGroups.getJSONObject(i);
                                addGroupData(group, columnsList, groupExtnData, userObject, i);
                            } catch (NullPointerException e) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while adding group details : ", e);
                            }
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating added groups");
                    }
                }
                if (groupsData.has("1")) {
                    JSONArray removedGroups = groupsData.optJSONArray("1");
                    if (removedGroups != null && removedGroups.length()>0) {
                        noOFGroups = removedGroups.length();
                        // isMerged makes sure the stored groups are merged only once: when both
                        // "1" and "2" have entries, the merge happens before the removals and is
                        // skipped before the updates.
                        if (!isMerged) {
                            InventoryDataPopulator.inventoryUpdateDO.merge(groupsObject);
                            isMerged = true;
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate removed groups");
                        // Each removal looks the group up by SID among the merged rows; an SID
                        // that isn't there is passed over without error.
                        for (int i = 0; i < noOFGroups; i++) {
                            try {
                                group = removedGroups.getJSONObject(i);
                                deleteGroupData(group);
                            } catch (NullPointerException e) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while deleting group data : ", e);
                            }
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed removing groups");
                    }
                }
                if (groupsData.has("2")) {
                    JSONArray updatedGroups = groupsData.optJSONArray("2");
                    if (updatedGroups != null && updatedGroups.length()>0) {
                        noOFGroups = updatedGroups.length();

                        if (!isMerged) {
                            InventoryDataPopulator.inventoryUpdateDO.merge(groupsObject);
                            isMerged = true;
                        }

                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to populate updated groups");
                        // Each update rewrites the matching stored row and rebuilds its members;
                        // an SID not found among the merged rows is passed over.
                        for (int i = 0; i < noOFGroups; i++) {
                            try {
                                group = updatedGroups.getJSONObject(i);
                                updateGroupData(group, columnsList, groupExtnData, userObject, i);
                            } catch (NullPointerException e) {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "NullPointerException occurred while updating group data : ", e);
                            }
                        }
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Completed populating updated groups");
                    }
                }
            } else {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Data absent for group from agent");
            }


            SyMLogger.debug(logger, sourceClass, sourceMethod, "Group data merged to update DataObject" + isMerged);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Stages one new group: a category-4 InvComponent row, the group row built from the JSON, and
     * any member rows, all into inventoryAddDO. Nothing is staged if the JSON is null, if no row
     * can be built, or if no component row is produced.
     */
    private static void addGroupData(JSONObject groupData, ArrayList columnsList, JSONObject groupExtnData, DataObject userObject, int index) throws SyMException {
        String sourceMethod = "addgroupData";

        try {

            if (groupData != null) {

                // index is the group's position in its JSON array and is passed through to row
                // creation.
                Row groupRow = InventoryDataHandler.createInvRowByClassID(groupData, InvObject.GROUP, columnsList, index);

                if (groupRow != null) {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "WMI parsed row for group : " + groupRow);
                    // COMPUTER_ID is taken from this component row; the caller doesn't supply the
                    // computer.
                    Row compRow = InventoryDataHandler.createInvComponentRow(new Integer(4));

                    if (compRow != null) {
                        groupRow.set("COMPONENT_ID", compRow.get("COMPONENT_ID"));
                        groupRow.set("COMPUTER_ID", compRow.get("COMPUTER_ID"));

                        // The component row is staged before the group row that references its
                        // COMPONENT_ID.
                        InventoryDataPopulator.inventoryAddDO.addRow(compRow);
                        InventoryDataPopulator.inventoryAddDO.addRow(groupRow);

                        if (groupExtnData != null) {
                            // Member rows are built only after the group row holds its
                            // COMPONENT_ID, because each member row copies that key and looks the
                            // group up by its SID.
                            ArrayList<Row> groupMembersRowList = updateGroupMembers(groupExtnData, groupRow, userObject);
                            int groupMembersLength = groupMembersRowList.size();

                            for (int groupMem = 0; groupMem < groupMembersLength; groupMem++) {
                                Row groupMemRow = groupMembersRowList.get(groupMem);
                                // Null entries in the member list are skipped.
                                if (groupMemRow != null) {
                                    InventoryDataPopulator.inventoryAddDO.addRow(groupMemRow);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating group data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Builds InvGroupMembers rows for one group from the extension entry under the group's SID,
     * and returns an empty list when there is no such entry. A member SID that matches a known
     * user links to that user's component. An unknown SID with MEMBER_TYPE 2 or 3 links to a
     * subgroup row, found or created, and records its MEMBER_TYPE. All other members are dropped.
     */
    private static ArrayList<Row> updateGroupMembers(JSONObject groupExtnData, Row groupRow, DataObject userObject) throws SyMException {
        String sourceMethod = "updateGroupMembers";
        Row groupMemberRow = null;
        ArrayList<Row> groupMemberList = new ArrayList<Row>();

        try {
            // A group row with no SID makes toString throw; the catch below turns that into
            // SyMException code 1001.
            String groupSID = groupRow.get("SID").toString();

            if (groupExtnData.has(groupSID)) {

                JSONObject users = groupExtnData.optJSONObject(groupSID);
                if (users != null) {
                    Iterator userIter = users.keys();
                    if (userIter != null) {
                        while (userIter.hasNext()) {
                            String userSID = userIter.next().toString();
                            // Known users are searched in the staged add and update DataObjects
                            // first, then in the stored user data.
                            Row userRow = getUserComponentID(userObject, userSID);
                            if (userRow != null) {
                                // Members that resolve to a known user get no MEMBER_TYPE value on
                                // their row.
                                groupMemberRow = new Row("InvGroupMembers");
                                groupMemberRow.set("GROUP_COMPONENT_ID", groupRow.get("COMPONENT_ID"));
                                groupMemberRow.set("USER_COMPONENT_ID", userRow.get("COMPONENT_ID"));
                                groupMemberList.add(groupMemberRow);
                            } else {
                                String memberTypeKey = "MEMBER_TYPE";
                                String captionKey = "CAPTION";
                                JSONObject userData = users.optJSONObject(userSID);
                                if (userData != null) {
                                    // optString returns an empty string when MEMBER_TYPE is
                                    // missing, so parseInt throws, and the whole group's member
                                    // list fails as SyMException 1001.
                                    int memberType = Integer.parseInt(userData.optString(memberTypeKey));
                                    // Only member types 2 and 3 are turned into subgroup links;
                                    // unknown members of any other type are left out.
                                    if (memberType == 2 || memberType == 3) {
                                        String caption = userData.optString(captionKey);
                                        String domainName;
                                        String groupName;

                                        // The caption splits at its first backslash: "DOM\Staff"
                                        // gives domain "DOM" and name "Staff", while "Staff" on
                                        // its own gives domain "--" and name "Staff".
                                        if (caption.contains("\\")) {
                                            domainName = caption.substring(0, caption.indexOf("\\"));
                                            groupName = caption.substring(caption.indexOf("\\") + 1);
                                        } else {
                                            domainName = "--";
                                            groupName = caption;
                                        }

                                        // The member SID becomes the subgroup's SID, and the
                                        // member row links the parent group to that subgroup's
                                        // component.
                                        Row subGroupRow = addOrUpdateSubGroupMember(userSID, domainName, groupName);
                                        groupMemberRow = new Row("InvGroupMembers");
                                        groupMemberRow.set("GROUP_COMPONENT_ID", groupRow.get("COMPONENT_ID"));
                                        groupMemberRow.set("USER_COMPONENT_ID", subGroupRow.get("COMPONENT_ID"));
                                        groupMemberRow.set("MEMBER_TYPE", memberType);
                                        groupMemberList.add(groupMemberRow);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating group members data : ", e);
            throw new SyMException(1001, e);
        }
        return groupMemberList;
    }

    /**
     * Finds the InvGroups row with this SID for the current resource by querying the database
     * directly, not the staged DataObjects. If it is found, only the first row is used. A missing
     * domain or a "--" domain on that row is replaced and the row is staged as an update, while a
     * row that already has a domain is returned unchanged. If no row is found, a new subgroup is
     * staged through addSubgroup.
     */
    static private Row addOrUpdateSubGroupMember(String groupSID, String domainName, String groupName) throws DataAccessException {
        String sourceMethod = "addOrUpdateSubGroupMember";

        Row subgroupRow = null;
        DataObject grpDO = DataAccess.get("InvGroups", new Criteria(Column.getColumn("InvGroups", "SID"), groupSID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvGroups", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL)));

        if (grpDO != null && !grpDO.isEmpty()) {
            Iterator grpIter = grpDO.getRows("InvGroups");
            if (grpIter != null) {
                if (grpIter.hasNext()) {
                    subgroupRow = (Row) grpIter.next();
                    if (subgroupRow != null) {
                        String prevDomainName = (String) subgroupRow.get("DOMAIN_NAME");
                        // A domain that is already recorded is never overwritten; only null or
                        // "--" (in any case) is filled in. The stored name is never changed here.
                        if (prevDomainName == null || prevDomainName.equalsIgnoreCase("--")) {
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Updating group with SID: " + groupSID);
                            subgroupRow.set("DOMAIN_NAME", domainName);
                            InventoryDataPopulator.inventoryUpdateDO.updateRow(subgroupRow);
                        }
                    }
                }
            }
        } else {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding new group with SID: " + groupSID);
            subgroupRow = addSubgroup(groupSID, domainName, groupName);
        }
        return subgroupRow;
    }

    /**
     * Stages a minimal group for a nested member: a category-4 component row is added first, and
     * then an InvGroups row that takes its COMPONENT_ID. The description is "--", IS_LOCAL_GROUP
     * is false and STATUS is "OK". The returned row supplies the member link's USER_COMPONENT_ID.
     */
    static private Row addSubgroup(String groupSID, String domainName, String groupName) throws DataAccessException {
        Row componentRow = InventoryDataHandler.createInvComponentRow(4);
        InventoryDataPopulator.inventoryAddDO.addRow(componentRow);

        Row subGroupRow = new Row("InvGroups");
        subGroupRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
        subGroupRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
        subGroupRow.set("DESCRIPTION", "--");
        subGroupRow.set("NAME", groupName);
        subGroupRow.set("DOMAIN_NAME", domainName);
        subGroupRow.set("IS_LOCAL_GROUP", false);
        subGroupRow.set("SID", groupSID);
        subGroupRow.set("STATUS", "OK");

        InventoryDataPopulator.inventoryAddDO.addRow(subGroupRow);
        return subGroupRow;
    }

    /**
     * Returns the first InvSystemUsers row with this SID, searching inventoryAddDO, then
     * inventoryUpdateDO, then the given user data, and returns null if none of them has it. Rows
     * staged in this run therefore take priority over stored ones.
     */
    private static Row getUserComponentID(DataObject userObject, String userSID) throws SyMException {
        String sourceMethod = "getUserComponentID";
        try {
            Criteria userCri = new Criteria(new Column("InvSystemUsers", "SID"), userSID, QueryConstants.EQUAL);
            Iterator userIterator = InventoryDataPopulator.inventoryAddDO.getRows("InvSystemUsers", userCri);

            if (userIterator != null && userIterator.hasNext()) {
                return (Row) userIterator.next();
            }

            userIterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvSystemUsers", userCri);

            if (userIterator != null && userIterator.hasNext()) {
                return (Row) userIterator.next();
            }

            userIterator = userObject.getRows("InvSystemUsers", userCri);

            if (userIterator != null && userIterator.hasNext()) {
                return (Row) userIterator.next();
            }
            return null;
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting user component id : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting user component id : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Removes one group by deleting its InvComponent row from inventoryUpdateDO. The group is
     * found by SID among rows already merged into that DataObject, so the caller must merge the
     * stored groups first. Only the first match is deleted.
     */
    private static void deleteGroupData(JSONObject groupData) throws SyMException {
        String sourceMethod = "deleteGroupData";
        try {
            if (groupData != null) {
                // The SID is the only key used; the JSON's other fields are ignored for a removal.
                String groupSID = InventoryDataHandler.getValueFromJSONObject(groupData, InvObject.GROUP_SID);
                Criteria deleteCriteria = new Criteria(new Column("InvGroups", "SID"), groupSID, QueryConstants.EQUAL);

                Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvGroups", deleteCriteria);
                if (iterator != null && iterator.hasNext()) {
                    Row groupRow = (Row) iterator.next();
                    if (groupRow != null) {
                        // Deleting the group row from inventory tables by deleting the corresponding component row
                        deleteCriteria = new Criteria(new Column("InvComponent", "COMPONENT_ID"), groupRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
                        InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvComponent", deleteCriteria);
                    }
                }
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting group data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while deleting group data : ", e);
            throw new SyMException(1001, e);
        }
    }

    /**
     * Rebuilds the group row from JSON and copies its values onto the stored row found by SID in
     * inventoryUpdateDO, keeping the stored COMPONENT_ID. Then all of the group's existing member
     * rows are deleted and rebuilt from the extension into inventoryCompAddDO. If the extension is
     * absent, the group is left with no members in the update DataObject.
     */
    private static void updateGroupData(JSONObject updateGroupData, ArrayList columnsList, JSONObject groupExtnData, DataObject userObject, int index) throws SyMException {
        String sourceMethod = "updateGroupData";

        try {
            if (updateGroupData != null) {
                // The row is built from the JSON before the lookup; if it comes back null, the
                // stored row is left as it is.
                Row newGroupRow = InventoryDataHandler.createInvRowByClassID(updateGroupData, InvObject.GROUP, columnsList, index);
                String groupSID = InventoryDataHandler.getValueFromJSONObject(updateGroupData, InvObject.GROUP_SID);
                Criteria updateCriteria = new Criteria(new Column("InvGroups", "SID"), groupSID, QueryConstants.EQUAL);

                Iterator iterator = InventoryDataPopulator.inventoryUpdateDO.getRows("InvGroups", updateCriteria);
                if (iterator != null && iterator.hasNext()) {
                    Row groupRow = (Row) iterator.next();
                    if (groupRow != null && newGroupRow != null) {
                        // Keeping the stored COMPONENT_ID means setAll overwrites every other
                        // value but leaves the component link, and the existing member links,
                        // keyed correctly.
                        newGroupRow.set("COMPONENT_ID", groupRow.get("COMPONENT_ID"));
                        newGroupRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);

                        groupRow.setAll(newGroupRow.getValues());
                        InventoryDataPopulator.inventoryUpdateDO.updateRow(groupRow);

                        if (groupExtnData != null && groupExtnData.has(groupSID)) {
                            // This must run before the member rows below are deleted, because it
                            // reads the group's current InvGroupMembers rows from
                            // inventoryUpdateDO.
                            delCustomUsrWithoutGrp(groupExtnData, groupSID, groupRow);
                        }

                        // Every stored member row of this group is removed, so the new list
                        // replaces the old one rather than merging with it.
                        Criteria deleteCri = new Criteria(new Column("InvGroupMembers", "GROUP_COMPONENT_ID"), groupRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
                        // Deleting the group members for a group
                        InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvGroupMembers", deleteCri);

                        if (groupExtnData != null) {
                            ArrayList<Row> groupMembersRowList = updateGroupMembers(groupExtnData, groupRow, userObject);
                            int groupMembersLength = groupMembersRowList.size();

                            for (int groupMem = 0; groupMem < groupMembersLength; groupMem++) {
                                Row groupMemRow = groupMembersRowList.get(groupMem);
                                if (groupMemRow != null) {
                                    // Rebuilt member rows go to inventoryCompAddDO, not
                                    // inventoryAddDO as for new groups.
                                    InventoryDataPopulator.inventoryCompAddDO.addRow(groupMemRow);
                                }
                            }
                        }
                    }
                }
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating group members data : ", e);
            throw new SyMException(1001, e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating group members data : ", e);
            throw new SyMException(1001, e);
        }
    }

    //To delete customstatus user details when the custom user doesn't belongs to any group
    private static void delCustomUsrWithoutGrp(JSONObject groupExtnData, String groupSID, Row groupRow) {
        String sourceMethod = "delCustomUsrWithoutGrp";
        try {
            // Member SIDs the agent now reports for this group, taken from the keys of its
            // extension entry.
            ArrayList<String> usersFromAgent = new ArrayList<String>();

            if (groupExtnData.has(groupSID)) {
                Iterator jsonUsersIterator = groupExtnData.getJSONObject(groupSID).keys();
                while (jsonUsersIterator.hasNext()) {
                    usersFromAgent.add((String) jsonUsersIterator.next());
                }
            }

            // When the agent reports no members for the group, nothing is deleted here.
            if (!usersFromAgent.isEmpty()) {
                ArrayList<Long> removedUserCompList = new ArrayList<Long>();
                // Inner join so each InvGroupMembers row can be filtered on the linked user's
                // CUSTOM_POPULATED flag and SID.
                Join sysuserJoin = new Join(new Table("InvSystemUsers"), new Table("InvGroupMembers"), new String[]{"COMPONENT_ID"}, new String[]{"USER_COMPONENT_ID"}, Join.INNER_JOIN);
                Criteria customUserCriteria = new Criteria(Column.getColumn("InvSystemUsers", "CUSTOM_POPULATED"), Boolean.valueOf(true), QueryConstants.EQUAL);
                // Only custom-populated users whose SID the agent no longer lists are candidates.
                customUserCriteria = customUserCriteria.and(new Criteria(Column.getColumn("InvSystemUsers", "SID"), usersFromAgent.toArray(), QueryConstants.NOT_IN));
                Iterator customUserIter = InventoryDataPopulator.inventoryUpdateDO.getRows("InvGroupMembers", customUserCriteria, sysuserJoin);

                while (customUserIter.hasNext()) {
                    Row row = (Row) customUserIter.next();
                    // The criteria cover every group in inventoryUpdateDO, so only rows belonging
                    // to this group are kept.
                    if (row.get("GROUP_COMPONENT_ID").equals(groupRow.get("COMPONENT_ID"))) {
                        removedUserCompList.add((Long) row.get("USER_COMPONENT_ID"));
                    }
                }

                ArrayList<Long> usersToDelete = new ArrayList<Long>();
                if (!removedUserCompList.isEmpty()) {
                    for (Long userCompID : removedUserCompList) {
                        // A candidate survives if it belongs to another group in the update,
                        // component-add or add DataObject. For example, if user U sits in groups G
                        // and H and the agent drops U from G, U's membership of H keeps U.
                        Criteria otherGroupCriteria = new Criteria(Column.getColumn("InvGroupMembers", "GROUP_COMPONENT_ID"), groupRow.get("COMPONENT_ID"), QueryConstants.NOT_EQUAL);
                        otherGroupCriteria = otherGroupCriteria.and(new Criteria(Column.getColumn("InvGroupMembers", "USER_COMPONENT_ID"), userCompID, QueryConstants.EQUAL));

                        Iterator customUsersToDelete = InventoryDataPopulator.inventoryUpdateDO.getRows("InvGroupMembers", otherGroupCriteria);
                        if (!customUsersToDelete.hasNext()) {
                            customUsersToDelete = InventoryDataPopulator.inventoryCompAddDO.getRows("InvGroupMembers", otherGroupCriteria);
                            if (!customUsersToDelete.hasNext()) {
                                customUsersToDelete = InventoryDataPopulator.inventoryAddDO.getRows("InvGroupMembers", otherGroupCriteria);
                                if (!customUsersToDelete.hasNext()) {
                                    usersToDelete.add(userCompID);
                                }
                            }
                        }
                    }
                }

                if (!usersToDelete.isEmpty()) {
                    // Only users who are left with no group membership at all are passed on for
                    // deletion.
                    InvSystemUsersDataPopulator.deleteCustomPopulatedUser(usersToDelete);
                }
            }
        } catch (DataAccessException e) {
            // Failures here are only logged, so the group update continues and the candidate users
            // stay in place.
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleting custom populated user data : ", e);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while deleting custom populated user data : ", e);
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred while deleting custom populated user data : ", e);
        }
    }
}
