/*
 * Builds a standard Criteria object for one saved view-filter condition on supported-software
 * views; the native SQL variant returns an empty string. As in the patch handler, columnId is
 * resolved through PatchFilterUtil to column details and an alias. Only the aliases
 * CustomerPatchStatus.STATUS_ID, CustomerPatchStatus.UPDATED_TIME and Patch.ISSUPERCEDED can
 * produce a criterion; any other alias yields null, meaning no restriction.
 */
package com.adventnet.sym.server.patch.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import org.json.JSONObject;

/**
 * This class is responsible for returning the DB criteria for supported software filter from Device grouping view and saved customViews
 
 *
 */
public class SupportedViewFilterHandler implements DCViewFilterHandler
{
    
    /**
     * Exceptions, such as a missing key in criteriaDetails, are printed, and the criterion built
     * so far, possibly null, is returned.
     */
    @Override
    public Criteria getDCViewFilterCriteria(JSONObject criteriaDetails)
    {
        Criteria criteria = null;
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
                if("CustomerPatchStatus.STATUS_ID".equals(columnAlias)){
                    String[] values = value.split(",");
                    // The literal text "null" as the only value becomes a STATUS_ID equal-to-null
                    // match.
                    if(values.length==1 && values[0].equals("null")) {
                        criteria = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
                    }
                    else if(values.length!=3) {
                        criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);  
                    }   
                }
                else if("CustomerPatchStatus.UPDATED_TIME".equals(columnAlias)) {
                    // Rows with no update time are always excluded. If the generic builder returns
                    // null, only this not-null check is used.
                    Criteria notNullCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"), null, QueryConstants.NOT_EQUAL);
                    Criteria timeCriteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                    if(timeCriteria!=null) {
                        criteria = timeCriteria.and(notNullCriteria);
                    }
                    else {
                        criteria = notNullCriteria;
                    }
                }
                else if("Patch.ISSUPERCEDED".equals(columnAlias)) {
                    Criteria patchCrit = null;
                    Criteria statusCrit = null;
                    String[] values = value.split(",");
                    // Only a single value of 0 or 1 filters; several values or any other single
                    // value leave the result null.
                    if(values.length==1) {
                        if(value.equals("0")) {
                            // Value 0 keeps non-superseded patches whose PMPatchType status is not
                            // 6.
                            patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                            statusCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), 6, QueryConstants.NOT_EQUAL);
                            patchCrit = patchCrit.and(statusCrit);
                            // criteria is still null on this path, so patchCrit becomes the
                            // result.
                            if(criteria!=null) {
                                criteria = criteria.and(patchCrit);
                            }  
                            else {
                                criteria = patchCrit;
                            }
                        }
                        else if(value.equals("1")) {
                            // Value 1 keeps superseded patches and also any patch whose
                            // PMPatchType status is 6.
                            patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL);
                            statusCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), 6, QueryConstants.EQUAL);
                            patchCrit = patchCrit.or(statusCrit);
                            if(criteria!=null) {
                                criteria = criteria.and(patchCrit);
                            }
                            else {
                                criteria = patchCrit;
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return criteria;
    }

    @Override
    public String getNativeDCViewFilterCriteria(JSONObject criteriaDetails)
    {
        return "";
    }
}
