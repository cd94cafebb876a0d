/*
 * Fills the named variables of a chat view's SQL query with join and WHERE fragments, built from
 * request parameters and the logged-in user's role. For users without the All_Managed_Computer
 * role, ID_JOIN and SUBID_JOIN add a join to UserResourceMapping, and SCRITERIA then filters on
 * UserResourceMapping.LOGIN_ID, so the join and the criterion have to be used together. In the
 * same way, CRITERIA_JOIN adds the CUSTOMGROUPMEMBERREL join that SCRITERIA's GROUP_RESOURCE_ID
 * clause depends on when a custom group is chosen. Any other variable falls through to the base
 * controller, with null turned into an empty string.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ChatTableRetrieverAction extends DCSqlViewController {

    
    private Logger logger = Logger.getLogger("ChatClientLogger");
    
    @Override
    public String getVariableValue(ViewContext viewCtx,String variableName) {
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        String customGroup = request.getParameter("customGroup");
        String liveUserFilter = request.getParameter("liveUserFilter");
        // Users with the role get an empty string, so the placeholder drops out of the query and
        // no per-user join is made.
        if(variableName.equals("ID_JOIN")){
            String userJoin ="";
            Long loginID = SYMClientUtil.getLoginId(request); 
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if(!isAdmin) {   
                userJoin ="inner join UserResourceMapping on compresource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
            }           
            return userJoin;
        }
        if(variableName.equals("SUBID_JOIN")){
            String userJoin ="";
            Long loginID = SYMClientUtil.getLoginId(request); 
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if(!isAdmin) {   
                userJoin ="inner join UserResourceMapping on subcompresource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
            }           
            return userJoin;
        }
        if(variableName.equals("CRITERIA_JOIN")) {
            String criteriaJoin = "";            
            if(customGroup != null && !"all".equals(customGroup)) {
                criteriaJoin = "inner join CUSTOMGROUPMEMBERREL on MANAGEDCOMPUTER.RESOURCE_ID = CUSTOMGROUPMEMBERREL.MEMBER_RESOURCE_ID";
            }
            return criteriaJoin;
        }
        String crit = "";
        if(variableName.equals("SCRITERIA")) {
            // Each later clause is appended with a leading " and ", so the base value acts as the
            // first predicate.
            crit = super.getVariableValue(viewCtx, variableName);
            String domain = request.getParameter("domainName");
            if(liveUserFilter == null) {
                liveUserFilter = "online";
            }
            Long branchId = null;
            crit = crit + " and ManagedComputer.MANAGED_STATUS = "+61;
            crit = crit + " and userresource.RESOURCE_TYPE = 2";
            if( (domain != null) && (!domain.equalsIgnoreCase("null")) ) {
                if(!domain.equalsIgnoreCase("all")) {
                    // The parameter is expected as TYPE:NAME: "DC:CORP" sets domain to CORP, and
                    // any other type such as "X:12" sets branchId to 12. A value without a colon
                    // throws ArrayIndexOutOfBoundsException, and a non-numeric branch part throws
                    // NumberFormatException.
                    String[] env = domain.split(":");
                    String type = env[0];
                    String name = env[1];
                    if (type.equals("DC")) {
                        domain = name;
                    } else {
                        branchId = new Long(name);
                    }
                }
                logger.log(Level.FINE, " ->  Domain Name  : "+domain+" , BranchOffice Id : "+branchId);
                // A branch id takes precedence over the domain, and "all" adds neither clause.
                if(branchId != null) {
                    crit = crit + " and BranchMemberResourceRel.BRANCH_OFFICE_ID = '"+branchId+"'";
                } else if(!domain.equalsIgnoreCase("all")) {
                    // Single quotes in the name are doubled so the name stays inside the quoted
                    // SQL literal.
                    crit = crit + " and compresource.DOMAIN_NETBIOS_NAME = '"+domain.replace("'", "''")+"'";
                }
            }
            if(customGroup != null && !"all".equals(customGroup)) {
                // Parsing to Long throws NumberFormatException on a non-numeric group value.
                Long customGroupID = new Long(customGroup);
                crit = crit + " and CUSTOMGROUPMEMBERREL.GROUP_RESOURCE_ID = '" + customGroupID + "'";
            }
            if(liveUserFilter != null && !"all".equals(liveUserFilter)) {
                String userFilterCriteria = " and (USERCOMPUTERSREL.LOGGED_IN_COMPUTERS IS NOT NULL and USERCOMPUTERSREL.LOGGED_IN_COMPUTERS!='Not Available')";
                if(liveUserFilter.equals("offline")) {
                    userFilterCriteria = " and (USERCOMPUTERSREL.LOGGED_IN_COMPUTERS IS NULL or USERCOMPUTERSREL.LOGGED_IN_COMPUTERS = 'Not Available')";
                }
                crit = crit + userFilterCriteria;
            }
            Long loginID = SYMClientUtil.getLoginId(request);
            if( !(DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) ) {
                String userCrit = "UserResourceMapping.LOGIN_ID = "+loginID; 
                crit = crit + " and "+userCrit;
            }
            // The customer filter is added only for MSP setups during a client call, and is
            // skipped when the list is null, empty or exactly {-1}. For example, {3,7} appends "
            // and userresource.CUSTOMER_ID in (3,7 )", while {3} appends "= 3".
            if(CustomerInfoUtil.getInstance().isMSP()) {
                String isClientCall = CustomerInfoThreadLocal.getIsClientCall();
                if(isClientCall != null) { 
                    Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
                    if(customers != null && customers.length > 0 && !(customers.length == 1 && customers[0] == -1)) {
                        if(customers.length == 1) {
                            crit = crit + " and userresource.CUSTOMER_ID = " + customers[0];
                        } else {
                            crit = crit + " and userresource.CUSTOMER_ID in (" + customers[0];
                            for(int i = 1; i < customers.length; i++) {
                                crit = crit + "," + customers[i];
                            }
                            crit = crit + " )";
                        }
                    }
                }
            }
            return crit;
        }        
        // Variables that no branch above handles fall through to the base controller, and a null
        // result becomes "" so the query text never contains "null".
        crit = super.getVariableValue(viewCtx, variableName);
        if(crit == null) {
            crit = "";
        }
        return crit;
    }
    
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String uniqueID = viewCtx.getUniqueId();
        // The base query is returned unchanged.
        String sQuery = super.getSQLString(viewCtx);
        String join = "";
        if(uniqueID != null) {
            uniqueID = uniqueID.trim();            
        }
        return sQuery;
    }
}
