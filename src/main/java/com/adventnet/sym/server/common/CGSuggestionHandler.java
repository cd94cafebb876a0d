/*
 * Supplies type-ahead suggestions for custom groups. getSuggestData passes the raw params and the
 * typed prefix to getCGList, which runs a distinct, name-sorted query joining Resource to
 * CustomGroup. getSuggestData then turns each returned pair of rows into a Properties entry
 * holding display text, id and icon path. The params string is comma-separated: its first value
 * selects the group type, and an optional second value narrows the allowed group categories.
 * Failures in either step are logged and yield null rather than an exception, so callers must
 * handle null as well as an empty list.
 */
package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.admin.CustomGroupingHandler;

public class CGSuggestionHandler implements SuggestQueryIfc {

    private static Logger out = Logger.getLogger(CGSuggestionHandler.class.getName());

    @Override
    public List getSuggestData(String searchString, String params) {
        try {
            DataObject dataObj = this.getCGList(params, searchString);

            // A null DataObject means getCGList failed, and an empty one means no name matched;
            // both return null, not an empty list.
            if (dataObj == null || dataObj.isEmpty()) {
                out.log(Level.INFO, "DataObject is empty for search string '" + searchString + "' and params '" + params + "'");
                return null;
            }

            List dataList = new ArrayList<>();
            if (!dataObj.isEmpty()) {
                Iterator iterator1 = dataObj.getRows("Resource");
                Iterator iterator2 = dataObj.getRows("CustomGroup");

                // Resource and CustomGroup rows are paired by position, and the loop ends as soon
                // as either table runs out of rows.
                while (iterator1.hasNext() && iterator2.hasNext()) {
                    Row resRow = (Row) iterator1.next();
                    Row cgRow = (Row) iterator2.next();
                    Long resID = (Long) resRow.get("RESOURCE_ID");
                    String computerName = (String) resRow.get("NAME");
                    Integer cgCategory = (Integer) cgRow.get("GROUP_CATEGORY");
                    // Categories matched by none of the branches below keep an empty icon path.
                    String imgName = "";
                    // Category 1 and CUSTOM_GROUP_CTGY_STATIC_UNIQUE share the static-group icon.
                    if (cgCategory.intValue() == 1 || cgCategory.intValue() == CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE) {
                        imgName = "/images/staticgroup.png";
                    } else if (cgCategory.intValue() == 2) {
                        imgName = "/images/dynamicgroup.png";
                    } else if (cgCategory.intValue() == CustomGroupingHandler.ALL_COMPUTER_GROUP) {
                        imgName = "/images/allcomputers.png";
                    }
                    Properties dataProperty = new Properties();
                    // The group name is HTML-encoded before it is placed in the suggestion, while
                    // the id and icon path are stored as they are.
                    dataProperty.put("dataValue", DMIAMEncoder.encodeHTML(computerName));
                    dataProperty.put("dataId", resID);
                    dataProperty.put("dataImg", imgName);
                    dataList.add(dataProperty);
                }
            }
            return dataList;
        } catch (Exception ex) {
            out.log(Level.SEVERE, ("Exception while getting CG list with search string : " + searchString) + " and params : " + params, ex);
            return null;
        }
    }

    private DataObject getCGList(String params, String searchString) {

        // For example, "5,1902" gives type 5 and the second value 1902. A null params throws here,
        // outside this method's try, and getSuggestData's catch handles it.
        String[] criteriaParams = params.split(",");
        try {
            // A non-numeric first value throws NumberFormatException, which the generic catch
            // below logs before null is returned.
            Long type = Long.parseLong(criteriaParams[0]);
            Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), type, QueryConstants.EQUAL);
            // Only resources whose name starts with the typed text are kept.
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "NAME"), searchString, QueryConstants.STARTS_WITH, false));
            if (criteriaParams.length > 1) {
                // With "3,1902", category 2 is excluded; with "3,154", both ALL_COMPUTER_GROUP and
                // category 2 are excluded; any other second value adds no category filter.
                if (1902 == Integer.parseInt(criteriaParams[1])) {
                    criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, QueryConstants.NOT_EQUAL));
                } else if (154 == Integer.parseInt(criteriaParams[1])) {
                    criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), CustomGroupingHandler.ALL_COMPUTER_GROUP, QueryConstants.NOT_EQUAL));
                    criteria = criteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), 2, QueryConstants.NOT_EQUAL));
                }
            }

            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The inner join drops resources that have no CustomGroup row, so only groups are
            // suggested.
            query.addJoin(new Join("Resource", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            // The CustomGroup key is selected so that the DataObject also carries CustomGroup
            // rows, which getSuggestData reads the category from.
            query.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_CATEGORY"));
            query.setCriteria(criteria);
            SortColumn sortColumn = new SortColumn(Column.getColumn("Resource", "NAME"), true);
            query.addSortColumn(sortColumn);
            query.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(query);
            return dobj;
        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "DataAccessException while getting CG name list with searchString '" + searchString + "' and params '" + params + "'", ex);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception while getting CG name list with searchString '" + searchString + "' and params '" + params + "'", ex);
        }
        return null;
    }

}
