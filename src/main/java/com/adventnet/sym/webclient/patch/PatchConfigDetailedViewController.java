/*
 * Supplies the TECH_JOIN and SCRITERIA placeholder values for a SQL-based patch configuration
 * detail view. Both depend on whether the logged-in user has the All_Managed_Computer role. For
 * users without it, TECH_JOIN adds a join to UserResourceMapping and SCRITERIA adds a LOGIN_ID
 * filter on that same table, so the two must stay in step. SCRITERIA extends the parent's value
 * with an AND clause built from the request's collection, status and domain or branch parameters.
 * getSQLString only logs the parent's query.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchConfigDetailedViewController extends DCSqlViewController 
{
    private static final java.util.logging.Logger OUT = 
              java.util.logging.Logger.getLogger("PatchConfigDetailedViewController");
      
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) 
    {
        // Every variable starts from the parent's value; only SCRITERIA is extended, and any
        // variable other than TECH_JOIN and SCRITERIA is returned unchanged.
        String scrit = super.getVariableValue(viewCtx, variableName);
        
        HttpServletRequest request = viewCtx.getRequest();
        Long loginID = SYMClientUtil.getLoginId(request);
        boolean isAdmin = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if (variableName.equalsIgnoreCase("TECH_JOIN")) 
        {                
            String tech_join = "";            
            // Users with the role get an empty string, so the template adds no join.
            if(!isAdmin){
                tech_join = tech_join + "inner join UserResourceMapping on UserResourceMapping.RESOURCE_ID = Resource.RESOURCE_ID ";
            }            
            return tech_join;
        }
        if (variableName.equals("SCRITERIA")) {
            Criteria criteria = null;
            String collectionIdStr = request.getParameter("collectionID");
            String statusStr = request.getParameter("status");
            if (collectionIdStr != null && !collectionIdStr.equals("-1")) {
                Long collectionId = Long.parseLong(collectionIdStr);
                Criteria collnCrit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), 
                        collectionId, QueryConstants.EQUAL);
                criteria = collnCrit;
                // Empty, All and 0 mean no status filter, and a non-numeric value throws
                // NumberFormatException. Status 12 also matches a null STATUS, e.g. status=12
                // keeps rows with STATUS 12 or no STATUS.
                if (statusStr != null && !statusStr.equals("") && !statusStr.equals("All")) {
                    int status = Integer.parseInt(statusStr);
                    if( status != 0 ) {
                        Criteria crit = new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), new Integer(status), QueryConstants.EQUAL);
                        if( status == 12) {
                            crit = crit.or(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), null, QueryConstants.EQUAL));
                        }
                        criteria = criteria.and(crit);
                    }
                }
                String domainName = request.getParameter("domainName");
                
                if(domainName != null && !domainName.equals("") && !domainName.equals("All")){
                    // domainName has the form type:DC:name, and a value without the separator
                    // makes env[1] throw ArrayIndexOutOfBoundsException. E.g. DN:DC:CORP filters
                    // on DOMAIN_NETBIOS_NAME = CORP, while any other type filters on
                    // BRANCH_OFFICE_NAME.
                    String[] env = domainName.split(":DC:");
                    String type = env[0]; String name = env[1];
                    if (type.equals("DN")) {
                        criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
                                name, QueryConstants.EQUAL));
                    } else {
                        criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),
                                name, QueryConstants.EQUAL));
                    }
                }
              // When isSAS is set, the collection's patch ID-to-name map is stored as a request
              // attribute for the page; collectionIdStr is non-null inside this branch.
              if(CustomerInfoUtil.isSAS)        
               {
            	 Object[] patchIds =   PatchUtil.getInstance().getPatchIdsForColln(Long.valueOf(collectionIdStr != null ? collectionIdStr : "-1"));
            	 HashMap patchNameIdMap = EPMDataProvider.getInstance().getPatchNameIDMap(patchIds);
            	 request.setAttribute("patchNameIdMap", patchNameIdMap);               	
               }
            }
            // Applied even without a collection, so users lacking the role always get the login
            // filter; it relies on the UserResourceMapping join added through TECH_JOIN.
            if(!isAdmin){
                Criteria loginCrit = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                criteria = (criteria == null) ? loginCrit : criteria.and(loginCrit);
            }

            if(criteria != null) {
                try {
                    // The parent's value must already hold a condition for the appended " and ..."
                    // to form valid SQL.
                    scrit += " and " + RelationalAPI.getInstance().getSQLGenerator().formWhereClause(criteria);
                } catch (QueryConstructionException ex) {
                    OUT.log(Level.SEVERE, "Unable to form where clause for criteria", ex);
                    // A criteria that cannot be rendered aborts the view rather than returning a
                    // clause without it.
                    throw new IllegalStateException(ex);
                }
            }
        }
        OUT.log(java.util.logging.Level.INFO, "SQL SCriteria " + scrit);
        return scrit;
    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception 
    {
        // The parent's SQL is returned unchanged and is only logged here.
        String sQuery = super.getSQLString(viewCtx);
        
        OUT.log(java.util.logging.Level.INFO, "Patch Details View Query  ---- " + sQuery );        
        
        return sQuery;
    }
}
