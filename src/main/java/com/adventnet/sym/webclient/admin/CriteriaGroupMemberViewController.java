/*
 * Builds the SQL for a custom group's member view from the query CustomGroupingHandler returns for
 * the group id in the request. For the CriteriaGroupComputers view it adds a LIKE filter on domain
 * or branch office name. It then appends the SCRITERIA view variable, which the getVariableValue
 * override prefixes with " AND ". The combined fragment is inserted just before the last GROUP BY,
 * and SWPublishCriteriaGroupComputers gets no fragment.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomGroupingHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CriteriaGroupMemberViewController extends DCSqlViewController{

    private Logger logger = Logger.getLogger(CriteriaGroupMemberViewController.class.getName());
    
    @Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		String uniqueID = viewCtx.getUniqueId(); 
		HttpServletRequest request = viewCtx.getRequest();
        String filterDomainName = request.getParameter("filterDomainName");
        String filterRemoteName = request.getParameter("filterRemoteName");
        String customGroupId = request.getParameter("customGroupId");
        // Long.parseLong throws on a missing or non-numeric customGroupId, and that exception
        // propagates to the caller.
        String sql = new CustomGroupingHandler().getDCGSQLQuery(Long.parseLong(customGroupId));
            // Uses the last GROUP BY, so a fragment like " AND x LIKE 'a' " lands between the
            // WHERE clause and that GROUP BY. A result of -1 means nothing is inserted.
            int groupIndex = sql.lastIndexOf("GROUP BY");
            StringBuffer cgCriteriaQueryStrBuff = new StringBuffer(sql);
            String value = "";
            // Backslashes and quotes in the filter values are doubled so they stay inside the SQL string literal
            if("CriteriaGroupComputers".equals(uniqueID) && filterDomainName!=null && !filterDomainName.trim().equalsIgnoreCase("all"))
            {
                value = " AND Resource.DOMAIN_NETBIOS_NAME LIKE '"+escapeLiteral(filterDomainName)+"' ";
            }
            else if("CriteriaGroupComputers".equals(uniqueID) && filterRemoteName!=null && !filterRemoteName.equalsIgnoreCase("all"))
            {
                value = " AND BranchOfficeDetails.BRANCH_OFFICE_NAME LIKE '"+escapeLiteral(filterRemoteName.trim())+"' ";
            }
            // For CriteriaGroupComputers this already starts with " AND ", so it can be appended
            // directly after the LIKE fragment.
            String groupVarCriteria = this.getVariableValue(viewCtx, "SCRITERIA");
            if(groupVarCriteria!=null && !groupVarCriteria.equals("")){
            	value = value + groupVarCriteria; 
            }
            if(groupIndex!=-1 && !"SWPublishCriteriaGroupComputers".equals(uniqueID))
                sql = cgCriteriaQueryStrBuff.insert(groupIndex,value).toString();
            
        logger.log(Level.INFO,"Query after applying filter criteria  : {0}",sql);
        return sql;
	}

    /**
     * For example, a'b\c becomes a''b\\c.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * For a non-empty SCRITERIA in the CriteriaGroupComputers view it returns the base value
     * prefixed with " AND ". Otherwise it returns the base value, with null turned into an empty
     * string so callers can concatenate it.
     */
    @Override
	public String getVariableValue(ViewContext viewCtx, String variableName) {
    	String superCriteria = super.getVariableValue(viewCtx, variableName);
    	String uniqueID = viewCtx.getUniqueId();
    	String variableValue = "";
		if ("CriteriaGroupComputers".equals(uniqueID) && variableName.equals("SCRITERIA") && superCriteria != null && !superCriteria.equals("")) {
			variableValue = " AND " + superCriteria;
			return variableValue;
		}
		if(superCriteria == null){
			superCriteria = "";
		}
		return superCriteria;

	}
}
