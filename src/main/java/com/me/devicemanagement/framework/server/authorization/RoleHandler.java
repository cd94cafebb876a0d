/*
 * Resolves role names to AaaRole IDs and then to UMModule IDs, checks whether a console role holds
 * any module of an application by joining four tables, and creates or rewrites console roles with
 * their module relations. getDCModuleId builds on getRoleID, and addRole and updateRole both end
 * in addRoleModules. The three read methods catch every exception, log it at WARNING and return
 * null, 0 or false, so a caller sees a failed read exactly as "none". The write methods let
 * exceptions through.
 */
package com.me.devicemanagement.framework.server.authorization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Roles of the console: the AAA roles (AaaRole), the modules that grant them (UMModule), the
 * console roles made of modules (UMRole, UMRoleModuleRelation) and the applications the
 * modules belong to (DMApplication, DMApplnToDCUserModRel).
 */
public class RoleHandler
{
    private static final Logger LOGGER = Logger.getLogger(RoleHandler.class.getName());

    public RoleHandler()
    {
    }

    /**
     * ID of an AAA role; null when there is none.
     */
    public Long getRoleID(final String roleName)
    {
        try {
            // When several AaaRole rows share the name, only the first row is used.
            final DataObject dobj = SyMUtil.getPersistence().get("AaaRole", new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, QueryConstants.EQUAL));
            return dobj.isEmpty() ? null : (Long) dobj.getFirstRow("AaaRole").get("ROLE_ID");
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the role " + roleName, ex);
            return null;
        }
    }

    /**
     * Module that grants an AAA role; 0 when none does.
     */
    public long getDCModuleId(final String roleName)
    {
        try {
            final Long roleID = getRoleID(roleName);
            // An unknown role name returns 0 at once, without querying UMModule.
            if (roleID == null) {
                return 0L;
            }
            final DataObject dobj = SyMUtil.getPersistence().get("UMModule", new Criteria(Column.getColumn("UMModule", "ROLE_ID"), roleID, QueryConstants.EQUAL));
            final Object moduleID = dobj.isEmpty() ? null : dobj.getFirstRow("UMModule").get("DC_MODULE_ID");
            // The value is read as a Number, so any numeric column type works. A missing row and a
            // null column both give 0.
            return moduleID == null ? 0L : ((Number) moduleID).longValue();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the module of role " + roleName, ex);
            return 0L;
        }
    }

    /**
     * True when a console role holds a module of the application (DC, MDM, OSD, ...).
     */
    public boolean hasUmRoleApplicationPermission(final String applicationName, final Long umRoleID)
    {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("UMRoleModuleRelation"));
            // The chain of joins runs console role to module to application link to application.
            // The joins are inner, so a module with no application link can never grant
            // permission.
            query.addJoin(new Join("UMRoleModuleRelation", "UMModule", new String[]{"UM_MODULE_ID"}, new String[]{"UM_MODULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("UMModule", "DMApplnToDCUserModRel", new String[]{"DC_MODULE_ID"}, new String[]{"DC_MODULE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("DMApplnToDCUserModRel", "DMApplication", new String[]{"DMAPPLICATION_ID"}, new String[]{"DMAPPLICATION_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("UMRoleModuleRelation", "*"));
            query.setCriteria(new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"), umRoleID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DMApplication", "DMAPPLICATION_NAME"), applicationName, QueryConstants.EQUAL, false)));
            // Only whether any joined row exists matters. One module of the application is enough.
            return !SyMUtil.getPersistence().get(query).isEmpty();
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the modules of console role " + umRoleID, ex);
            return false;
        }
    }

    /**
     * Adds a console role made of the given modules (UMModule IDs) unless one of the name
     * exists; returns its ID.
     */
    public Long addRole(final String roleName, final String descriptionKey, final String createdBy, final String[] umModuleIDs) throws Exception
    {
        // The method is idempotent by name: an existing role's ID is returned without touching its
        // description or modules. createdBy is only logged.
        final DataObject existing = SyMUtil.getPersistence().get("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), roleName, QueryConstants.EQUAL));
        if (!existing.isEmpty()) {
            return (Long) existing.getFirstRow("UMRole").get("UM_ROLE_ID");
        }
        final DataObject role = SyMUtil.getPersistence().constructDataObject();
        final Row roleRow = new Row("UMRole");
        roleRow.set("UM_ROLE_NAME", roleName);
        roleRow.set("UM_ROLE_DESCRIPTION", descriptionKey);
        role.addRow(roleRow);
        SyMUtil.getPersistence().add(role);
        // The ID is read from the same DataObject after add. This relies on the add filling in the
        // generated UM_ROLE_ID.
        final Long roleID = (Long) role.getFirstRow("UMRole").get("UM_ROLE_ID");
        // The role row and its module rows are stored in separate calls. If addRoleModules fails,
        // for example on a non-numeric ID, the role stays stored without modules.
        addRoleModules(roleID, umModuleIDs);
        LOGGER.log(Level.INFO, "Console role {0} added by {1}", new Object[]{roleName, createdBy});
        return roleID;
    }

    /** Renames the console role, sets its description and makes it of the given modules (UMModule) alone. */
    public void updateRole(final Long umRoleID, final String roleName, final String description, final String[] umModuleIDs) throws Exception
    {
        final DataObject role = SyMUtil.getPersistence().get("UMRole", new Criteria(Column.getColumn("UMRole", "UM_ROLE_ID"), umRoleID, QueryConstants.EQUAL));
        final Row roleRow = role.getFirstRow("UMRole");
        roleRow.set("UM_ROLE_NAME", roleName);
        roleRow.set("UM_ROLE_DESCRIPTION", description);
        role.updateRow(roleRow);
        SyMUtil.getPersistence().update(role);
        // The old relations are deleted before the new ones are added, so the module list replaces
        // the old one rather than merging with it. An empty array leaves the role with no modules.
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("UMRoleModuleRelation", "UM_ROLE_ID"), umRoleID, QueryConstants.EQUAL));
        addRoleModules(umRoleID, umModuleIDs);
    }

    private static void addRoleModules(final Long roleID, final String[] umModuleIDs) throws Exception
    {
        final DataObject modules = SyMUtil.getPersistence().constructDataObject();
        // Each ID is parsed with Long.valueOf, so one non-numeric string throws before anything is
        // added.
        for (final String moduleID : umModuleIDs) {
            final Row relation = new Row("UMRoleModuleRelation");
            relation.set("UM_ROLE_ID", roleID);
            relation.set("UM_MODULE_ID", Long.valueOf(moduleID));
            modules.addRow(relation);
        }
        SyMUtil.getPersistence().add(modules);
    }
}
