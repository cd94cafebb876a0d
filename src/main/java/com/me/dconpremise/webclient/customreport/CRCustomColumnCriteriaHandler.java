/*
 * Builds a native SQL WHERE fragment for a filter on a custom report column.
 * getNativeDCViewFilterCriteria looks up the column's table and column aliases and loads the
 * dynamic column's details. It emits a test only for operator constant 0, building each test with
 * getCriteriaString. When the searched value equals the column's default value, the equality test
 * is widened with an IS NULL test. Any other operator, or any exception, yields an empty string.
 */
package com.me.dconpremise.webclient.customreport;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.reports.CustomReportUtil;
import com.me.devicemanagement.framework.server.customreport.CRConstantValues;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CRCustomColumnCriteriaHandler implements DCViewFilterHandler {
	static Logger out = Logger.getLogger(CRCustomColumnCriteriaHandler.class.getName());

	/**
	 * This method will return the criteria based on the condition provided by the user in the
	 * filter. If the custom column is evaluated with the operator whose constant is 0 and the
	 * value selected by the user equals the column's default value, rows with a null value
	 * stored in the database are matched as well.
	 */
	@Override
	public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails) {
		StringBuilder criteriaString = new StringBuilder();
		try {
			String columnID = criteriaDetails.getString("columnId");
			String operatorValue = criteriaDetails.getString("comparator");
			String searchValue = criteriaDetails.getString("value");

			// An empty column id leaves the builder untouched, so the method returns an empty
			// string.
			if (columnID != null && !columnID.equalsIgnoreCase("")) {
				Row columnRow = DBUtil.getRowFromDB("CRColumns", "COLUMN_ID",
						Long.valueOf(columnID));

				if (columnRow != null) {
					// Concatenating with "" turns a null column value into the text "null" rather
					// than throwing.
					String tableNameAlias = (columnRow.get("TABLE_NAME_ALIAS") + "").trim();
					String columnNameAlias = (columnRow.get("COLUMN_NAME_ALIAS") + "").trim();

					DataObject columnDetails = CustomReportUtil
							.getDataObjectForDynamicColumn(tableNameAlias, columnNameAlias);

					Integer operatorConstant = CRConstantValues.getOperatorValue(operatorValue);
					if (columnDetails != null && !columnDetails.isEmpty()
							&& operatorConstant.intValue() == 0) {
						Row customColumnRow = columnDetails.getFirstRow("ColumnDetails");
						String defaultValue = (String) customColumnRow.get("DEFAULT_VALUE");

						// The match ignores case. With default "Yes", value "yes" and aliases T.C,
						// the result is " ((T.C is NULL ) OR (T.C = 'yes' )) ", so rows never
						// given a value also count as holding the default.
						if (defaultValue.equalsIgnoreCase(searchValue)) {
							criteriaString.append(" ");
							criteriaString.append("(");

							criteriaString.append(getCriteriaString(tableNameAlias, columnNameAlias, "null"));
							criteriaString.append(" ");
							criteriaString.append("OR");
							criteriaString.append(" ");
							criteriaString.append(getCriteriaString(tableNameAlias, columnNameAlias, searchValue));

							criteriaString.append(")");
							criteriaString.append(" ");
						} else {
							criteriaString.append(" ");
							criteriaString.append(getCriteriaString(tableNameAlias, columnNameAlias, searchValue));
							criteriaString.append(" ");
						}
					}
				}
			}
		} catch (Exception ex) {
			// A failure, such as a missing JSON key or a non-numeric column id, is logged, and the
			// builder is returned empty because nothing was appended before the throw.
			out.log(Level.WARNING,"Exception occured at getNativeDCViewFilterCriteria",ex);
		}

		return criteriaString.toString();
	}

	@Override
	public Criteria getDCViewFilterCriteria(JSONObject criteriaDetails) {
		return null;
	}

	/**
	 * Wraps one test in parentheses. The text "null", in any case, yields "(T.C is NULL )". Any
	 * other value yields an equality test, such as "(T.C = 'a''b' )" for the value a'b.
	 */
	private String getCriteriaString(String tableNameAlias, String columnNameAlias, String searchValue) {
		StringBuilder criteriaString = new StringBuilder();
		criteriaString.append("(");

		criteriaString.append(tableNameAlias);
		criteriaString.append(".");
		criteriaString.append(columnNameAlias);

		if (!searchValue.equalsIgnoreCase("null")) {
			criteriaString.append(" ");
			criteriaString.append("=");
			criteriaString.append(" ");
			criteriaString.append("'");
			// escape quotes so the value stays inside the SQL literal
			criteriaString.append(searchValue.replace("'", "''"));
			criteriaString.append("'");
			criteriaString.append(" ");
		} else {
			criteriaString.append(" ");
			criteriaString.append("is");
			criteriaString.append(" ");
			criteriaString.append("NULL");
			criteriaString.append(" ");
		}

		criteriaString.append(")");

		return criteriaString.toString();
	}
}
