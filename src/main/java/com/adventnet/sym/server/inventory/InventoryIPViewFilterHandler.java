/*
 * Turns a view filter on the resource IP column into query criteria. It resolves the column ID
 * through InventoryFilterUtil and maps the INV_IP_ADDRESS alias onto IP_ADDRESS. Only the
 * ResourceIPRel.IP_ADDRESS alias produces a result; every other column returns null, as does the
 * native-SQL variant. For the "equal" comparator, each comma-separated value becomes a set of
 * prefix and suffix matches on ResourceMACIP.IP_ADDRESS, and these are ORed together.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterHandler;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import org.json.JSONObject;

public class InventoryIPViewFilterHandler implements DCViewFilterHandler
{
    @Override
    public String getNativeDCViewFilterCriteria(final JSONObject criteriaDetails) {
        return null;
    }
    
    @Override
    public Criteria getDCViewFilterCriteria(final JSONObject criteriaDetails) {
        Criteria criteria = null;
        JSONObject columnDetails = new JSONObject();
        try {
            final String columnID = criteriaDetails.getString("columnId");
            if (columnID != null && columnID != "") {
                columnDetails = InventoryFilterUtil.getInstance().getFilterColumnDetails(columnID);
            }
            String columnAlias = InventoryFilterUtil.getInstance().getFilterColumnName(columnDetails);
            // Rewrites the inventory alias so the check below and the generic criteria use the
            // IP_ADDRESS column.
            columnAlias = (columnAlias.equalsIgnoreCase("ResourceIPRel.INV_IP_ADDRESS") ? "ResourceIPRel.IP_ADDRESS" : columnAlias);
            if (columnAlias != null && columnAlias != "") {
                final String dataType = columnDetails.getString("dataType");
                final String tableName = columnDetails.getString("tableName");
                String columnName = columnDetails.getString("columnName");
                final String comparator = criteriaDetails.getString("comparator");
                final String value = criteriaDetails.getString("value");
                // getString throws on a missing key, so a request without searchValue2 falls to
                // the catch and returns null.
                final String searchValue2 = criteriaDetails.getString("searchValue2");
                if ("ResourceIPRel.IP_ADDRESS".equals(columnAlias)) {
                    columnName = (columnName.equalsIgnoreCase("INV_IP_ADDRESS") ? "IP_ADDRESS" : columnName);
                    criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName, comparator, value, searchValue2);
                    if (comparator.equalsIgnoreCase("equal") && criteria != null) {
                        final String[] Values = value.split(",");
                        criteria = this.constructIPContainsCriteria(Values[0]);
                        if (Values.length > 1) {
                            for (int i = 1; i < Values.length; ++i) {
                                criteria = criteria.or(this.constructIPContainsCriteria(Values[i]));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return criteria;
    }
    
    private Criteria constructIPContainsCriteria(final String ipaddress) {
        Criteria criteria = new Criteria(Column.getColumn("ResourceMACIP", "IP_ADDRESS"), (Object)(ipaddress + ","), QueryConstants.STARTS_WITH);
        criteria = criteria.or(new Criteria(Column.getColumn("ResourceMACIP", "IP_ADDRESS"), (Object)("," + ipaddress), QueryConstants.STARTS_WITH));
        Criteria firstCriteria = new Criteria(Column.getColumn("ResourceMACIP", "IP_ADDRESS"), (Object)ipaddress, QueryConstants.STARTS_WITH);
        firstCriteria = firstCriteria.and(new Criteria(Column.getColumn("ResourceMACIP", "IP_ADDRESS"), (Object)",", QueryConstants.ENDS_WITH));
        criteria = criteria.or(firstCriteria);
        return criteria;
    }
}
