/*
 * Supplies the values for SQL template variables in the SoM dashboard SQL views, so the parent can
 * assemble the final query. Three join placeholders are blanked. SUBJOIN adds a user-scoping join
 * for users without Common_Write, and SCRITERIA appends customer, user and agent-version
 * conditions to the parent's criteria. The SUBJOIN join and the getUserCriteria conditions must
 * stay in step: both branch on the same role and MSP checks, and the criteria refer to the aliases
 * urm or AAALogin that only that join introduces. Any other variable goes to the parent, with null
 * turned into an empty string.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SoMDashBoardSqlViewController extends DCSqlViewController {
    private Logger logger = Logger.getLogger("SoMLogger");
    
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception{
    	// The query is logged in full at INFO level each time it is built.
    	String sQuery = super.getSQLString(viewCtx);
    	logger.log(Level.INFO, "SoM DashBoard SQL View Query  ---- " + sQuery);
    	return sQuery;
    }

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        logger.log(Level.INFO,"SoM DashBoard Sql View Controller : ViewName : "+uniqueID);
        // These three join placeholders are always replaced with nothing, whatever the view or
        // user.
        if (variableName.equals("AGENT_CONTACT_JOIN") || variableName.equals("Managed_Comp_ToErrCode_JOIN") || variableName.equals("LIVE_STATUS_JOIN")) {
            return "";
        } else if (variableName.equals("SUBJOIN")) {
            String userJoin = "";
            boolean isAdmin = request.isUserInRole("Common_Write");
            if (!isAdmin) {
                // The non-MSP join introduces the alias urm, which getUserCriteria relies on for
                // its LOGIN_ID condition.
                if (!CustomerInfoUtil.getInstance().isMSP()) {
                    // 'ManagedComputer' table is expected to be joined already in the existing query,
                    // so the table name is used directly here.
                    userJoin = "inner join UserResourceMapping urm on ManagedComputer.RESOURCE_ID = urm.RESOURCE_ID ";
                } else {
                    // The MSP join reaches AAALogin through the customer mapping, so the later
                    // AAALogin.LOGIN_ID condition limits rows to customers mapped to this user.
                    userJoin = new StringBuffer()
                            .append("inner join LoginUserCustomerMapping on Resource.CUSTOMER_ID=LoginUserCustomerMapping.CUSTOMER_ID ")
                            .append("inner join AAALogin on LoginUserCustomerMapping.DC_USER_ID=AAALogin.USER_ID ").toString();
                }
            }
            return userJoin;
        } else if (variableName.equals("SCRITERIA")) {
            String crit = super.getVariableValue(viewCtx, variableName);
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            if (custId != null) {
                String customerId = custId.toString();
                crit += " and Resource.CUSTOMER_ID=" + customerId + " ";
            }

            // Conditions are appended in a fixed order: customer, then user, then agent version.
            crit = getUserCriteria(crit, request);
            crit = getAgentVersionCriteria(uniqueID, crit);
            return crit;
        } else {
            String crit = super.getVariableValue(viewCtx, variableName);
            if (crit == null) {
                crit = "";
            }
            return crit;
        }
    }

    private String getUserCriteria(String crit, HttpServletRequest request) {
        Long loginID = SYMClientUtil.getLoginId(request);
        boolean isAdmin = request.isUserInRole("Common_Write");
        if (!isAdmin) {
            String userCriteria;
            if (CustomerInfoUtil.getInstance().isMSP()) {
                userCriteria = "AAALogin.LOGIN_ID=" + loginID;
            } else {
                userCriteria = "urm.LOGIN_ID = " + loginID;
            }

            // With empty criteria the user condition stands alone; otherwise it is joined with
            // "and". For example, a non-MSP user with login 5 and criteria "A" gets "A and
            // urm.LOGIN_ID = 5".
            if (crit == null || crit.trim().trim().isEmpty()) {
                crit = userCriteria;
            } else {
                crit += " and " + userCriteria;
            }
        }
        return crit;
    }

    private String getAgentVersionCriteria(String uniqueID, String crit) {
        // The excluded versions are written as a quoted, comma-separated list; for example, the
        // list ["1","2"] becomes '1','2' inside the not-in clause.
        if (uniqueID.equals("SomAgentNotUpgradeView")) {
            List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
            StringBuilder excludeVersion = new StringBuilder();
            for (int i = 0; i < excludeVersionList.size(); i++) {
                if (i != excludeVersionList.size() - 1) {
                    excludeVersion.append("'").append(excludeVersionList.get(i)).append("',");
                } else {
                    excludeVersion.append("'").append(excludeVersionList.get(i)).append("'");
                }
            }
            crit = crit + " and ManagedComputer.AGENT_VERSION not in (" + excludeVersion + ") ";
            // Both views narrow the results to managed status 61 in addition to their version
            // filter.
            crit += " and ManagedComputer.MANAGED_STATUS=" + 61 + " ";
        }
        else if (uniqueID.equals("SoMAgentSummaryView")) {
            // Computers whose agent version is the placeholder '--' are left out of the summary
            // view.
            crit += " and ManagedComputer.AGENT_VERSION !='--' ";
            crit += " and ManagedComputer.MANAGED_STATUS=" + 61 + " ";
        }
        return crit;
    }

}
