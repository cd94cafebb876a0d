/*
 * Narrows a search-suggestion query in place according to which parameter is being suggested,
 * matching the parameter name case-insensitively against a fixed set of keys. Each branch adds
 * joins, criteria or both to the given SelectQuery, and the same object is returned; a name that
 * matches no branch leaves it unchanged. Only the computer-name branch depends on the caller: it
 * reads the current login and adds a user-mapping restriction for users lacking the
 * All_Managed_Computer role. paramName must not be null, since equalsIgnoreCase is called on it.
 */
package com.me.dc.server.search;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.search.SearchSuggestionAPI;

public class DCSuggestionCriteriaImpl implements SearchSuggestionAPI {

    @Override
    public SelectQuery addSuggestionCriteria(SelectQuery suggestionQuery, String paramName, int paramType) {
        if (paramName.equalsIgnoreCase("dc.js.common.COMPUTER_NAME")) {
            Join compJoin = new Join("Resource", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN);
            suggestionQuery.addJoin(compJoin);

            Long loginID = DCCoreUserHandler.getLoginId();
            // Users who hold the role skip this block and get suggestions from every computer that
            // survives the inner join with InvComputer.
            if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {//No I18N
                Join technicianJoin = new Join("InvComputer", "UserResourceMapping", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);//No I18N
                suggestionQuery.addJoin(technicianJoin);

                Criteria criteria = new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.NOT_CONTAINS);//No I18N
                // This adds to any existing criteria on the query with and, like the other branches.
                Criteria existingCri = suggestionQuery.getCriteria();
                suggestionQuery.setCriteria(existingCri == null ? criteria : existingCri.and(criteria));
            }
        } else if ((paramName.equalsIgnoreCase("dc.js.common.SNO") && paramType == 0) || paramName.equalsIgnoreCase("dc.js.common.OS_CD_KEY")) {
            // This branch is reached for SNO only when paramType is 0, but for OS_CD_KEY with any
            // paramType. SNO with, say, paramType 1 matches none of the later branches, so the
            // query comes back unchanged.
            Join oSRelJoin = new Join("InvSWInstalledCDKey", "InvComputerOSRel", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN);//No I18N
            Join swlJoin = new Join("InvComputerOSRel", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN);//No I18N
            Criteria osCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 2, QueryConstants.EQUAL);//No I18N
            suggestionQuery.addJoin(oSRelJoin);
            suggestionQuery.addJoin(swlJoin);
            // The osCri filter refers to InvSW, which enters the query only through swlJoin, so
            // the two joins and this criterion belong together.
            Criteria cri = suggestionQuery.getCriteria().and(osCri);
            suggestionQuery.setCriteria(cri);
        } else if (paramName.equalsIgnoreCase("dc.js.common.HW_MANU")) {//No I18N
            // The inner join keeps only manufacturers that have at least one InvHW row; the
            // SW_MANU branch below does the same against InvSW.
            Join mnufacJoin = new Join("InvManufacturer", "InvHW", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN);//No I18N
            suggestionQuery.addJoin(mnufacJoin);
        } else if (paramName.equalsIgnoreCase("dc.js.common.SW_MANU")) {//No I18N
            Join mnufacJoin = new Join("InvManufacturer", "InvSW", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.INNER_JOIN);//No I18N
            suggestionQuery.addJoin(mnufacJoin);
        } else if(paramName.equalsIgnoreCase("dc.js.common.USER_NAME")) {
            // These three branches differ only in the RESOURCE_TYPE constant each requires, and
            // each adds its filter to the existing criteria with and.
            Criteria userCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 2, QueryConstants.EQUAL);  //No I18N
            Criteria cri = suggestionQuery.getCriteria().and(userCri);
            suggestionQuery.setCriteria(cri);
        } else if(paramName.equalsIgnoreCase("dc.js.common.OU_NAME")) {
            Criteria ouCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 6, QueryConstants.EQUAL);  //No I18N
            Criteria cri = suggestionQuery.getCriteria().and(ouCri);
            suggestionQuery.setCriteria(cri);
        } else if(paramName.equalsIgnoreCase("dc.js.common.GROUP_NAME")) {
            Criteria groupCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 7, QueryConstants.EQUAL);  //No I18N
            Criteria cri = suggestionQuery.getCriteria().and(groupCri);
            suggestionQuery.setCriteria(cri);
        }
        // The returned reference is the caller's own query, with every join and criterion above
        // already applied to it.
        return suggestionQuery;
    }
}
