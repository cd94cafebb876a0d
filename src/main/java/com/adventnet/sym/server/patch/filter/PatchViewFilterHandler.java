/*
 * Turns one saved view-filter condition for patch views into a raw SQL WHERE fragment. The
 * condition's columnId is resolved through PatchFilterUtil to a table, column, data type and
 * alias, and the alias decides the shape of the fragment. Most shapes wrap the generic text from
 * getCriteriaForNativeQuery or getCriteriaForLeftJoinForNative and add status or null checks. The
 * fragment uses short table aliases such as pad, cr, m, ppt and upr, so the enclosing native query
 * has to define them.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import org.json.JSONObject;

/**
 * This class is responsible for returning the DB criteria for patch filter from Device grouping view and saved customViews
 
 *
 */
public class PatchViewFilterHandler implements DCViewFilterHandler
{
    /*
    * This handler only builds native criteria, so no standard Criteria is returned here.
	*/
	@Override
	public Criteria getDCViewFilterCriteria(JSONObject criteriaDetails)
	{
		return null;
	}

	/**
	 * Returns an empty string when the alias is empty or not handled. Any exception, including a
	 * missing JSON key, is printed, and the text built up to that point is returned.
	 */
	@Override
	public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails)
	{
		StringBuilder criteria = new StringBuilder();
        JSONObject columnDetails = new JSONObject();
        try {
            String columnID = criteriaDetails.getString("columnId");
			if(columnID != null && !columnID.isEmpty()) {
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
            String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
			if(columnAlias != null && !columnAlias.isEmpty()) {
                String dataType = columnDetails.getString("dataType");
				String tableName = columnDetails.getString("tableName");
				String columnName = columnDetails.getString("columnName");
                String comparator = criteriaDetails.getString("comparator");
                String value = criteriaDetails.getString("value");
                String searchValue2 = criteriaDetails.getString("searchValue2");
				// This is a separate if, not part of the chain below. For pr.NAME and ppf.VENDOR
				// the result is the generic fragment plus the affected-status filter.
				if("pr.NAME".equalsIgnoreCase(columnAlias) || "ppf.VENDOR".equalsIgnoreCase(columnAlias)){
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
					final String PADCriteria = " and pad.AFFECTEDSTATUS=1";
					criteria.append(PADCriteria);
				}
				if("cr.NAME".equalsIgnoreCase(columnAlias)){
					criteria.append("(");
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
					// For negative comparators, computers with no custom group (cr.NAME null) also
					// match, and computers in any matching group are removed. Example: "not equal"
					// with value G yields "(<fragment> OR cr.NAME IS NULL) AND m.RESOURCE_ID NOT
					// IN (<select of computers in group G>)".
					if(comparator.equalsIgnoreCase("not equal") || comparator.equalsIgnoreCase("not like")) {
						criteria.append(" OR cr.NAME IS NULL");
						criteria.append(")");
						// The comparator is rewritten to its positive form inside criteriaDetails
						// itself, so the subquery selects the members to exclude. The caller's
						// object keeps this change.
						if(comparator.equalsIgnoreCase("not equal")){
							criteriaDetails.put("comparator", "equal");							
						} else {
							criteriaDetails.put("comparator", "like");
						}
						criteria.append(" AND m.RESOURCE_ID NOT IN (");
						Criteria cgCrit = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, criteriaDetails.getString("comparator"), value, searchValue2);	
						SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));	
						Join cgMemRel = new Join("ManagedComputer", "CustomGroupMemberRel", new String[] {"RESOURCE_ID"}, new String[] {"MEMBER_RESOURCE_ID"}, Join.LEFT_JOIN);	
						Join resRel = new Join("CustomGroupMemberRel", "Resource", new String[] {"GROUP_RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, "CustomGroupMemberRel","cr", Join.LEFT_JOIN);	
						selectQuery.addJoin(cgMemRel);
						selectQuery.addJoin(resRel);
						selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
						selectQuery.setCriteria(cgCrit);
						String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
						criteria.append(query);
						criteria.append(" )");
					}
					else {
						criteria.append(")");
					}
				}
				else if("psl.STATUS_ID".equals(columnAlias)) {
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName, columnName, value));
				}
				else if("cps.STATUS_ID".equals(columnAlias)) {
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName, columnName, value));
				}
				else if("aps.STATUS_ID".equals(columnAlias)) {
					// Only the values 201 and 202 produce text; any other value leaves the
					// fragment empty.
					if(value.equals("201")) {
						criteria.append(" aps.STATUS_ID=201");
					}
					else if(value.equals("202")) {
						criteria.append(" aps.STATUS_ID!=201");
					}
				}
				else if("bods.PATCH_ID".equals(columnAlias)) {
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForLeftJoinForNative(columnAlias, tableName, columnName, value));
				}
				else if("cps.UPDATED_TIME".equals(columnAlias)) {
					criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
					criteria.append(" AND cps.UPDATED_TIME IS NOT NULL");
				}
				else if ("p.ISSUPERCEDED".equals(columnAlias)) {
					// Two or more comma-separated entries mean both states were chosen, so no
					// restriction is applied.
					String[] values = value.split(",");
					if(values.length==1) {
						criteria.append('(');
						criteria.append(PatchFilterUtil.getInstance().getCriteriaForNativeQuery(tableName, columnName, dataType, criteriaDetails));
						// Value 0 also excludes rows whose ppt.STATUS is 6. Value 1 also admits
						// them, for example "(<fragment> OR ppt.STATUS=6)".
						if(value.equals("0")) {
							criteria.append(" AND ppt.STATUS!=6");
						}
						else if(value.equals("1")) {
							criteria.append(" OR ppt.STATUS=6");
						}
						criteria.append(')');
					}
					else {
						criteria.append("(1=1)");
					}
				}
				else if("p.UNINSTALL_STATUS".equalsIgnoreCase(columnAlias)) {
					// Matching is by substring. A value holding both 0 and 1 disables the filter,
					// and any value without a 0, even an empty one, selects rows that have an
					// uninstall entry.
					if(value.contains("0") && value.contains("1")){
						criteria.append("1=1");
					}
					else if(value.contains("0")){
						criteria.append("upr.UNINSTALL_FOR IS NULL");
					}
					else{
						criteria.append("upr.UNINSTALL_FOR IS NOT NULL");
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return criteria.toString();
	}
}
