/*
 * Builds a custom report query in two stages: four fetch methods read the report metadata
 * (selected CRColumns, criteria columns with their input customizers, the sub module's
 * CRJoinRelation and CRJoinCriteria), and getCRSelectQuery with data objects assembles them into a
 * SelectQuery. The CustomReportDetails overload runs that whole sequence and then narrows the
 * fixed criteria with the user's. Column ids may come as CRCriteria objects or as numeric text,
 * and ids turns both into Long values. Failures reach callers as exceptions from the lower methods
 * but as a null query from the CustomReportDetails overload.
 */
package com.adventnet.sym.server.customreport;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.customreport.CRCriteria;
import com.me.devicemanagement.framework.server.customreport.CustomReportDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the select query of a custom report: the report's columns (CRColumns) from the tables
 * of its sub module, joined as CRJoinRelation says, limited by the sub module's fixed criteria
 * (CRJoinCriteria) and by the user's criteria.
 */
public class CreateQuery
{
    /**
     * Used both in queries and to pick single rows out of fetched data objects.
     */
    private static Criteria eq(String table, String col, Object value)
    {
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /**
     * Uses a CRCriteria's columnID, else parses the value as trimmed decimal text; e.g. [" 12",
     * 7L] gives [12, 7]. Non-numeric text throws NumberFormatException and a null list throws
     * NullPointerException.
     */
    private static Long[] ids(List values)
    {
        List<Long> ids = new ArrayList<Long>();
        for (Object v : values) {
            ids.add(v instanceof CRCriteria ? ((CRCriteria) v).columnID : Long.valueOf(String.valueOf(v).trim()));
        }
        return ids.toArray(new Long[0]);
    }

    /** CRColumns rows of the selected columns of the sub module. */
    public DataObject getModuleDO(Long moduleId, Long subModuleId, List selectColumnList) throws Exception
    {
        // With no selected columns the filter stays on the sub module alone, so every CRColumns
        // row of the sub module is returned.
        Criteria c = eq("CRColumns", "SUB_MODULE_ID", subModuleId);
        if (selectColumnList != null && !selectColumnList.isEmpty()) {
            c = c.and(new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), ids(selectColumnList), QueryConstants.IN));
        }
        return SyMUtil.getPersistence().get("CRColumns", c);
    }

    /** CRColumns rows (and their input customizers) of the columns the criteria use. */
    public DataObject getCriModuleDO(Long moduleId, Long subModuleId, List criteriaList) throws Exception
    {
        // Returns null rather than an empty data object; buildCRSelectQuery reads it only inside
        // its loop over a non-empty criteria list.
        if (criteriaList == null || criteriaList.isEmpty()) {
            return null;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("CRColumns"));
        query.addJoin(new Join("CRColumns", "CRColumnInputCustomizer", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        // Filters by column id only, not by sub module.
        query.setCriteria(new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), ids(criteriaList), QueryConstants.IN));
        return SyMUtil.getPersistence().get(query);
    }

    public DataObject getJoinDO(Long subModuleId) throws Exception
    {
        return SyMUtil.getPersistence().get("CRJoinRelation", eq("CRJoinRelation", "SUB_MODULE_ID", subModuleId));
    }

    public DataObject getJoinCriteriaDO(Long subModuleId) throws Exception
    {
        return SyMUtil.getPersistence().get("CRJoinCriteria", eq("CRJoinCriteria", "SUB_MODULE_ID", subModuleId));
    }

    /** The report query: base table of the first join, the joins in JOIN_ORDER, the columns in the order selected. */
    public SelectQuery getCRSelectQuery(DataObject moduleDO, DataObject joinDO, DataObject joinCriteriaDO, List selectColumnList, DataObject criModuleDO) throws Exception
    {
        List<Row> joins = new ArrayList<Row>();
        for (Iterator it = joinDO.getRows("CRJoinRelation"); it.hasNext();) {
            joins.add((Row) it.next());
        }
        // Sorting first matters because the base table is taken from the lowest JOIN_ORDER; e.g.
        // orders 3, 1, 2 put the order-1 row first and its TABLE_NAME becomes the base.
        joins.sort((a, b) -> Integer.compare(((Number) a.get("JOIN_ORDER")).intValue(), ((Number) b.get("JOIN_ORDER")).intValue()));
        String baseTable;
        if (!joins.isEmpty()) {
            baseTable = (String) joins.get(0).get("TABLE_NAME");
        } else {
            // With no join rows the report reads a single table, the one named by the first
            // CRColumns row.
            baseTable = (String) moduleDO.getFirstValue("CRColumns", "TABLE_NAME");
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTable));
        for (Row j : joins) {
            // Only the text LEFT, in any case, gives a left join; every other value, null
            // included, gives an inner join.
            int type = "LEFT".equalsIgnoreCase(String.valueOf(j.get("JOIN_TYPE"))) ? Join.LEFT_JOIN : Join.INNER_JOIN;
            // Each join carries both table aliases, which is why the selected columns and criteria
            // below name tables by TABLE_NAME_ALIAS.
            query.addJoin(new Join((String) j.get("TABLE_NAME"), (String) j.get("REFERENCED_TABLE_NAME"),
                    new String[]{(String) j.get("COLUMN_NAME")}, new String[]{(String) j.get("REFERENCED_COLUMN_NAME")},
                    (String) j.get("TABLE_NAME_ALIAS"), (String) j.get("REFERENCED_TABLE_ALIAS"), type));
        }
        // Walks the ids in the caller's order, not the data object's, so report columns appear as
        // chosen; an id with no CRColumns row in moduleDO is skipped.
        for (Long id : ids(selectColumnList)) {
            Row col = moduleDO.getRow("CRColumns", eq("CRColumns", "COLUMN_ID", id));
            if (col != null) {
                Column c = Column.getColumn((String) col.get("TABLE_NAME_ALIAS"), (String) col.get("COLUMN_NAME"));
                c.setColumnAlias((String) col.get("COLUMN_NAME_ALIAS"));
                query.addSelectColumn(c);
            }
        }
        // Fixed criteria are ANDed in row order, with COMPARATOR used as a QueryConstants code;
        // with no rows or no joinCriteriaDO the query gets no criteria.
        Criteria fixed = null;
        if (joinCriteriaDO != null) {
            for (Iterator it = joinCriteriaDO.getRows("CRJoinCriteria"); it.hasNext();) {
                Row r = (Row) it.next();
                Criteria c = new Criteria(Column.getColumn((String) r.get("TABLE_NAME_ALIAS"), (String) r.get("COLUMN_NAME")), r.get("VALUE"), ((Number) r.get("COMPARATOR")).intValue());
                fixed = fixed == null ? c : fixed.and(c);
            }
        }
        query.setCriteria(fixed);
        return query;
    }

    /** The whole report query of the details, with the user's criteria applied left to right; null when it cannot be built. */
    public SelectQuery getCRSelectQuery(CustomReportDetails crd)
    {
        // Callers must check for null; the cause is only logged.
        try {
            return buildCRSelectQuery(crd);
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(CreateQuery.class.getName()).log(java.util.logging.Level.WARNING, "Cannot build custom report query", ex);
            return null;
        }
    }

    private SelectQuery buildCRSelectQuery(CustomReportDetails crd) throws Exception
    {
        DataObject moduleDO = getModuleDO(crd.moduleID, crd.subModuleID, crd.selectColumnList);
        DataObject criModuleDO = getCriModuleDO(crd.moduleID, crd.subModuleID, crd.criteriaList);
        SelectQuery query = getCRSelectQuery(moduleDO, getJoinDO(crd.subModuleID), getJoinCriteriaDO(crd.subModuleID), crd.selectColumnList, criModuleDO);
        // The fixed criteria are kept aside and ANDed with the user's afterwards, so user criteria
        // can only narrow the report, never widen it past the fixed ones.
        Criteria all = query.getCriteria();
        Criteria user = null;
        if (crd.criteriaList != null) {
            for (Object o : crd.criteriaList) {
                CRCriteria cr = (CRCriteria) o;
                Row col = criModuleDO.getRow("CRColumns", eq("CRColumns", "COLUMN_ID", cr.columnID));
                // A criterion whose column is not in criModuleDO is dropped silently.
                if (col == null) {
                    continue;
                }
                Criteria c = toCriteria(Column.getColumn((String) col.get("TABLE_NAME_ALIAS"), (String) col.get("COLUMN_NAME")), cr);
                // Folded left to right with no precedence: A and B or C becomes (A and B) or C.
                // The first criterion's operator is ignored, and any operator text other than or
                // means and.
                user = user == null ? c : ("or".equalsIgnoreCase(cr.logicalOperatorValue) ? user.or(c) : user.and(c));
            }
        }
        // Fixed only, user only, both ANDed, or null when neither exists.
        query.setCriteria(all == null ? user : (user == null ? all : all.and(user)));
        return query;
    }

    private static Criteria toCriteria(Column col, CRCriteria cr)
    {
        // A null operator means equal; names are matched lower-cased, and most accept a space or
        // underscore form.
        String op = cr.operatorValue == null ? "equal" : cr.operatorValue.toLowerCase();
        String v = cr.searchValue;
        switch (op) {
            case "not equal": case "not_equal": case "notequal":
                return new Criteria(col, v, QueryConstants.NOT_EQUAL, cr.caseSensitive);
            case "like": case "contains":
                // Patterns are built around the search text: contains with abc gives *abc*, starts
                // with gives abc*, ends with gives *abc.
                return new Criteria(col, "*" + v + "*", QueryConstants.LIKE, cr.caseSensitive);
            case "not like": case "not contains":
                return new Criteria(col, "*" + v + "*", QueryConstants.NOT_LIKE, cr.caseSensitive);
            case "starts with": case "starts_with":
                return new Criteria(col, v + "*", QueryConstants.LIKE, cr.caseSensitive);
            case "ends with": case "ends_with":
                return new Criteria(col, "*" + v, QueryConstants.LIKE, cr.caseSensitive);
            case "greater than": case "greater_than": case "after":
                // Ordering comparisons are built without the caseSensitive flag and use the raw
                // search text as the value.
                return new Criteria(col, v, QueryConstants.GREATER_THAN);
            case "less than": case "less_than": case "before":
                return new Criteria(col, v, QueryConstants.LESS_THAN);
            case "empty": case "is empty":
                // Empty and not empty test the column against null and ignore searchValue.
                return new Criteria(col, null, QueryConstants.EQUAL);
            case "not empty": case "is not empty":
                return new Criteria(col, null, QueryConstants.NOT_EQUAL);
            // An unknown operator falls back to exact equality rather than failing.
            default:
                return new Criteria(col, v, QueryConstants.EQUAL, cr.caseSensitive);
        }
    }

    /** Whether the query reads the table, as its base table or through a join. */
    public boolean isTablePresentInQuery(SelectQuery query, String tableName)
    {
        // Matches name or alias, ignoring case, so a table joined under an alias is found by
        // either.
        for (Object t : query.getTableList()) {
            Table table = (Table) t;
            if (tableName.equalsIgnoreCase(table.getTableName()) || tableName.equalsIgnoreCase(table.getTableAlias())) {
                return true;
            }
        }
        return false;
    }
}
