/*
 * Builds InvGroupMembers rows that link groups to their members on one computer, starting from a
 * cached map of group name to value ID. For each cached value ID, it reads the matching
 * WMIGroupMembers rows from the WMI data object, resolves the member SID in InvSystemUsers, and
 * resolves the group name in InvGroups. A member found as a user gets a membership row directly. A
 * member not found as a user, with MEMBER_TYPE 2 or 3, is treated as a nested group: its InvGroups
 * row is reused, has its domain filled in, or is created together with an InvComponent row.
 * Afterwards the changed group data object is updated and all new rows are added. Any failure is
 * logged and rethrown as SyMException 1001.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class InvGroupMembersPopulator
{
    private static String sourceClass;
    private static Logger logger;
    
    /**
     * When nothing is cached an empty map is used, so the loop does no work, but grpDobj is still
     * updated and an empty add is still issued.
     */
    public static void createMemberRow(final DataObject wmiDObj, final DataObject usrDobj, final DataObject grpDobj, final Long resID) throws SyMException {
        HashMap valueID = (HashMap)ApiFactoryProvider.getCacheAccessAPI().getCache("InvGroupsValueID", 2);
        if (valueID == null) {
            valueID = new HashMap();
        }
        final Long startTime = System.currentTimeMillis();
        final String sourceMethod = "createMemberRow";
        SyMLogger.debug(InvGroupMembersPopulator.logger, InvGroupMembersPopulator.sourceClass, sourceMethod, "Going to populate group members details");
        Long userCompID = 0L;
        Long groupCompID = 0L;
        // Only the values are walked. The group name for each value is recovered later through the
        // reverse lookup in getKeysFromValue.
        final Collection col = valueID.values();
        final Object[] al = col.toArray();
        final int listSize = al.length;
        try {
            final DataObject addDobj = DataAccess.constructDataObject();
            for (int gm = 0; gm < listSize; ++gm) {
                // Each cached value must be an Integer. Any other type throws ClassCastException,
                // which the generic catch wraps as SyMException 1001.
                final int valID = (int)al[gm];
                final Column valIDCol = Column.getColumn("WMIGroupMembers", "VALUE_ID");
                Criteria crit = new Criteria(valIDCol, (Object)valID, QueryConstants.EQUAL);
                final Iterator iter = wmiDObj.getRows("WMIGroupMembers", crit);
                while (iter.hasNext()) {
                    final Row rowVal = (Row)iter.next();
                    final String userSID = (String)rowVal.get("USERSID");
                    final Object memberType = rowVal.get("MEMBER_TYPE");
                    final Column userCol = Column.getColumn("InvSystemUsers", "SID");
                    final Criteria criteria = new Criteria(userCol, (Object)userSID, QueryConstants.EQUAL, false);
                    final Row userRow = usrDobj.getRow("InvSystemUsers", criteria);
                    // Reverse lookup from value ID to group name. It gives the same result on
                    // every pass of this inner loop. If no key matches it returns "", and the
                    // group lookup below then usually finds nothing.
                    final String grpName = getKeysFromValue(valueID, valID);
                    final Column grpCol = Column.getColumn("InvGroups", "NAME");
                    final Criteria grpCriteria = new Criteria(grpCol, (Object)grpName, QueryConstants.EQUAL, false);
                    final Row grpRow = grpDobj.getRow("InvGroups", grpCriteria);
                    // Member rows whose group name is not in grpDobj are skipped without any log
                    // entry.
                    if (grpRow != null) {
                        if (userRow != null) {
                            userCompID = (Long)userRow.get("COMPONENT_ID");
                            groupCompID = (Long)grpRow.get("COMPONENT_ID");
                            // A component ID of 0 on either the group or the user means there is
                            // nothing to link, so the member is skipped.
                            if (groupCompID == 0L || userCompID == 0L) {
                                continue;
                            }
                            // Membership rows for members found as users always get MEMBER_TYPE 1,
                            // whatever the WMI row says.
                            final Row grpMemberRow = new Row("InvGroupMembers");
                            grpMemberRow.set("GROUP_COMPONENT_ID", (Object)groupCompID);
                            grpMemberRow.set("USER_COMPONENT_ID", (Object)userCompID);
                            grpMemberRow.set("MEMBER_TYPE", (Object)1);
                            addDobj.addRow(grpMemberRow);
                        }
                        else {
                            // Members not found as users are only handled when MEMBER_TYPE equals
                            // Integer 2 or 3. A Long with the same number would not match and
                            // would be skipped.
                            if (memberType == null || (!Integer.valueOf(2).equals(memberType) && !Integer.valueOf(3).equals(memberType))) {
                                continue;
                            }
                            final Object groupUserName = rowVal.get("USERNAME");
                            // A null USERNAME gives an empty name. For "DOM\\grp" the result is
                            // domain "DOM" and name
                            // "grp"; with no backslash, the whole value is the name and the domain
                            // is empty.
                            String groupName = (groupUserName != null) ? groupUserName.toString() : "";
                            String domainName = "";
                            if (groupUserName != null && groupUserName.toString().contains("\\")) {
                                groupName = groupUserName.toString().substring(groupUserName.toString().indexOf("\\") + 1);
                                domainName = groupUserName.toString().substring(0, groupUserName.toString().indexOf("\\"));
                            }
                            groupCompID = (Long)grpRow.get("COMPONENT_ID");
                            final Column grpSIDCol = Column.getColumn("InvGroups", "SID");
                            // Looks up the member's SID among existing groups, to find the row
                            // that will stand for the nested group.
                            final Criteria grSIDCriteria = new Criteria(grpSIDCol, (Object)userSID, QueryConstants.EQUAL, false);
                            Row userGrpRow = grpDobj.getRow("InvGroups", grSIDCriteria);
                            if (userGrpRow != null) {
                                final Object domainNameFromDB = userGrpRow.get("DOMAIN_NAME");
                                // The domain is filled in only when the stored value is null or
                                // "--". A domain already recorded is left unchanged.
                                if (domainNameFromDB == null || domainNameFromDB.toString().equalsIgnoreCase("--")) {
                                    userGrpRow.set("DOMAIN_NAME", (Object)domainName);
                                    grpDobj.updateRow(userGrpRow);
                                }
                            }
                            else if (userGrpRow == null) {
                                // Also checks rows staged earlier in this run, so a nested group
                                // listed under several parent groups is created only once.
                                userGrpRow = addDobj.getRow("InvGroups", grSIDCriteria);
                                if (userGrpRow != null) {
                                    final Object domainNameFromDB = userGrpRow.get("DOMAIN_NAME");
                                    if (domainNameFromDB == null || domainNameFromDB.toString().equalsIgnoreCase("--")) {
                                        userGrpRow.set("DOMAIN_NAME", (Object)domainName);
                                        addDobj.updateRow(userGrpRow);
                                    }
                                }
                                else {
                                    // A new nested group gets its own component row. The InvGroups
                                    // row takes its COMPONENT_ID from that row, and both are added
                                    // to the same data object.
                                    final Row componentRow = new Row("InvComponent");
                                    componentRow.set("COMPUTER_ID", (Object)resID);
                                    componentRow.set("COMPONENT_CATEGORY", (Object)new Integer(4));
                                    addDobj.addRow(componentRow);
                                    (userGrpRow = new Row("InvGroups")).set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
                                    userGrpRow.set("COMPUTER_ID", (Object)resID);
                                    userGrpRow.set("DESCRIPTION", (Object)"--");
                                    userGrpRow.set("NAME", (Object)groupName);
                                    userGrpRow.set("DOMAIN_NAME", (Object)domainName);
                                    userGrpRow.set("IS_LOCAL_GROUP", (Object)false);
                                    userGrpRow.set("SID", (Object)userSID);
                                    userGrpRow.set("STATUS", (Object)"OK");
                                    addDobj.addRow(userGrpRow);
                                }
                            }
                            // Links the parent group to the nested group's component and keeps the
                            // member's own MEMBER_TYPE, 2 or 3.
                            final Row grpMemberRow = new Row("InvGroupMembers");
                            grpMemberRow.set("GROUP_COMPONENT_ID", (Object)groupCompID);
                            grpMemberRow.set("USER_COMPONENT_ID", userGrpRow.get("COMPONENT_ID"));
                            grpMemberRow.set("MEMBER_TYPE", memberType);
                            addDobj.addRow(grpMemberRow);
                        }
                    }
                }
            }
            // Domain corrections to existing groups are written first, then all new component,
            // group and membership rows are added in one call.
            DataAccess.update(grpDobj);
            DataAccess.add(addDobj);
            SyMLogger.debug(InvGroupMembersPopulator.logger, InvGroupMembersPopulator.sourceClass, sourceMethod, "Added values in db: " + addDobj);
        }
        catch (final DataAccessException ex) {
            SyMLogger.error(InvGroupMembersPopulator.logger, InvGroupMembersPopulator.sourceClass, sourceMethod, "Caught sym exception while populating members details", ex);
            throw new SyMException(1001, (Throwable)ex);
        }
        catch (final Exception ex2) {
            SyMLogger.error(InvGroupMembersPopulator.logger, InvGroupMembersPopulator.sourceClass, sourceMethod, "Caught java exception while populating members details", ex2);
            throw new SyMException(1001, (Throwable)ex2);
        }
    }
    
    /**
     * Reverse map lookup that returns the last key whose value equals the one given, or "" if none
     * does. For {"Admins"=5, "Users"=7} and value 5 it returns "Admins". When several keys share a
     * value, the result depends on the map's iteration order. A null value stored in the map
     * throws NullPointerException.
     */
    public static String getKeysFromValue(final Map hm, final Object value) {
        String list = "";
        for (final Object obj : hm.keySet()) {
            if (hm.get(obj).equals(value)) {
                list = (String)obj;
            }
        }
        return list;
    }
    
    static {
        InvGroupMembersPopulator.sourceClass = "InvGroupMembersPopulator";
        InvGroupMembersPopulator.logger = Logger.getLogger("InventoryLog");
    }
}
