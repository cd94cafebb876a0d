/*
 * Base view controller holding the shared filter parameter names and two criteria helpers. One
 * helper turns a request parameter into an equality criterion, and the other ANDs two criteria
 * while tolerating null.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.webclient.api.util.ApiViewController;

import java.util.Map;

public class ToolsRdsApiViewController extends ApiViewController {
    
    protected static final String DOMAIN_FILTER = "domainfilter";
    protected static final String BRANCH_OFFICE_FILTER="branchofficefilter";
    protected static final String LIVE_STATUS_FILTER="livestatusfilter";
    protected static final String CUSTOM_GROUP_FILTER = "customgroupfilter";
    protected static final String PLATFORM_FILTER = "platformfilter";
    protected static final String USER_NAME = "username";
    protected static final String RESOURCE_ID = "resource_id";
    
    protected Criteria getFilterCri(Map parameterList, Column column, String parameterName){
        // A missing key becomes "null", so absent values, empty values and the text "null" in any
        // case all yield no criterion; otherwise the column must equal the value.
        String parameterValue = String.valueOf(parameterList.get(parameterName));
        Criteria criteria = null;
        if((!"null".equalsIgnoreCase(parameterValue)) && (!"".equalsIgnoreCase(parameterValue))) {
            criteria  = new Criteria(column , parameterValue, QueryConstants.EQUAL, Boolean.FALSE);
        }
        return criteria;
    }
    
    /**
     * Both present gives first AND second; one present gives that one; neither gives null.
     */
    protected Criteria getJoinedCriteria(Criteria firstCri, Criteria secondCri) {
        if(firstCri!=null && secondCri!=null) {
            return firstCri.and(secondCri);
        } else if(firstCri!=null) {
            return firstCri;
        } else if(secondCri!=null) {
            return secondCri;
        }
        return null;
    }
    
}
