/*
 * Looks up how a filter column maps onto a table and column, and finds the branch offices a login
 * may see. getFilterColumnDetails reads one CRColumns row by numeric ID into a JSON object.
 * getFilterColumnName joins that object's table and column into a "table.column" alias, so callers
 * run them in that order. getBranchIDsInUserScope picks its joins by the login's scope. All three
 * methods catch their own exceptions and return an empty object, an empty string or an empty list,
 * so a caller cannot tell "nothing found" from "lookup failed".
 */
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
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.DCUserConstants;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InventoryFilterUtil {
    /**
     * Created lazily on the first getInstance call and reused afterwards; the logger is the only
     * other state.
     */
    private static InventoryFilterUtil inventoryFilterUtil = null;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    public static InventoryFilterUtil getInstance() {
        if (inventoryFilterUtil == null) {
            inventoryFilterUtil = new InventoryFilterUtil();
        }
        return inventoryFilterUtil;
    }

    /**
     * A null ID, an ID with no CRColumns row, or a non-numeric ID all return an empty object. A
     * non-numeric ID makes Long.valueOf throw NumberFormatException, which the catch below
     * swallows.
     */
    public JSONObject getFilterColumnDetails(String columnID) {
        JSONObject columnDetails = new JSONObject();
        try {
            if (columnID != null) {
                SelectQuery Query = (SelectQuery)new SelectQueryImpl(Table.getTable("CRColumns"));
                Query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_ID"));
                Query.addSelectColumn(Column.getColumn("CRColumns", "TABLE_NAME_ALIAS"));
                Query.addSelectColumn(Column.getColumn("CRColumns", "COLUMN_NAME_ALIAS"));
                Query.addSelectColumn(Column.getColumn("CRColumns", "DATA_TYPE"));
                Query.setCriteria(new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), (Object)Long.valueOf(columnID), QueryConstants.EQUAL));
                DataObject dataObject = SyMUtil.getPersistence().get(Query);
                if (!dataObject.isEmpty()) {
                    // Only the first matching row is read; the criteria on COLUMN_ID makes a
                    // single row the expected case.
                    Row R = dataObject.getFirstRow("CRColumns");
                    if (R != null) {
                        // In org.json, putting a null value removes the key instead of storing it,
                        // so a null alias leaves the key absent, and getFilterColumnName then
                        // treats it as missing.
                        columnDetails.put("tableName", (String)R.get("TABLE_NAME_ALIAS"));
                        columnDetails.put("columnName", (String)R.get("COLUMN_NAME_ALIAS"));
                        columnDetails.put("dataType", (String)R.get("DATA_TYPE"));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return columnDetails;
    }

    /**
     * isNull is true for both missing and JSON-null keys, so either gap yields "". Example:
     * tableName "ResourceIPRel" and columnName "IP_ADDRESS" give "ResourceIPRel.IP_ADDRESS".
     */
    public String getFilterColumnName(JSONObject columnDetails) {
        String columnAlias = "";
        try {
            if (!columnDetails.isNull("tableName") && !columnDetails.isNull("columnName")) {
                columnAlias = columnDetails.getString("tableName") + "." + columnDetails.getString("columnName");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return columnAlias;
    }

    /**
     * RO_MAPPED_USER logins get branches linked through UserRemoteOfficeMapping, and
     * CG_MAPPED_USER logins get branches holding resources mapped to them. Any other scope adds no
     * join and no criteria, so every branch office is returned. A null scope throws inside the try
     * and yields an empty list.
     */
    public ArrayList getBranchIDsInUserScope(Long loginID) {
        ArrayList<Long> branchIDList = new ArrayList<Long>();
        try {
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            Long userScope = DCCoreUserHandler.getLoginScope(loginID);
            if (userScope.equals(DCUserConstants.RO_MAPPED_USER)) {
                Join join = new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), (Object)loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
            } else if (userScope.equals(DCUserConstants.CG_MAPPED_USER)) {
                // Reaches the login through the branch's member resources. Distinct is set because
                // several of the user's resources can sit in one branch, which would otherwise
                // repeat that branch.
                Join join = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
                Join branchMemberJoin = new Join("BranchMemberResourceRel", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
                sq.addJoin(join);
                sq.addJoin(branchMemberJoin);
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
                sq.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));
                Criteria criteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), (Object)loginID, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                sq.setDistinct(Boolean.valueOf(true));
            }
            // Added for every scope, since the loop below reads BRANCH_OFFICE_ID from the
            // BranchOfficeDetails rows.
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            // Persistence comes from the fully qualified framework SyMUtil here, not the imported
            // SyMUtil used in getFilterColumnDetails.
            DataObject branOffDo = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(sq);
            if (!branOffDo.isEmpty() && branOffDo.containsTable("BranchOfficeDetails")) {
                Iterator iterator = branOffDo.getRows("BranchOfficeDetails");
                while (iterator.hasNext()) {
                    Row row = (Row)iterator.next();
                    Long branchID = (Long)row.get("BRANCH_OFFICE_ID");
                    branchIDList.add(branchID);
                }
            }
        }
        catch (Exception e) {
            this.logger.log(Level.WARNING, "Error in getting the RO list of user IDs", e);
        }
        return branchIDList;
    }
}
