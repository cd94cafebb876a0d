/*
 * Builds the SQL fragments that the SoonToExpireWarranty and ExpiredWarranty views substitute into
 * their query templates. For the SCRITERIA variable it starts from the parent's value and appends
 * " and ..." conditions taken from the request filters (customer, domain, branch, custom group,
 * days left) plus warranty-date limits. For ID_JOIN it returns an inner join to
 * UserResourceMapping when the logged-in user lacks the All_Managed_Computer role, and that join
 * must be present for the LOGIN_ID condition added to SCRITERIA to resolve. getSQLString only
 * delegates to the parent and logs the result.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvWarrantySQLViewController extends DCSqlViewController {

    private static String className = InvWarrantySQLViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);;

    /**
     * Builds each variable's text by string concatenation. Any exception is logged and rethrown, so
     * no partly filtered value is returned.
     */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx,variableName);
        String uniqueID = viewCtx.getUniqueId();
        String scheduleID = viewCtx.getRequest().getParameter("scheduleID");
        Boolean isScheduleReport = Boolean.parseBoolean(viewCtx.getRequest().getParameter("isScheduleReport"));
        ReportCriteriaUtil reportCriteriaUtil = ReportCriteriaUtil.getInstance(); 
        try {
            HttpServletRequest request = viewCtx.getRequest();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // Milliseconds since the epoch, the same unit as WARRANTY_EXPIRY_DATE, which is why
            // the SQL below divides that column by 1000 before comparing with seconds.
            Long currentTime = System.currentTimeMillis();
            String domain = request.getParameter("domain");
            String branchIdStr = request.getParameter("branch");
            String daysCnt = request.getParameter("daysLeft");
            String customGpStr = request.getParameter("customGroup");
            Long loginID = SYMClientUtil.getLoginId(request);
            int days = 0;
            // A null value or "all" means no day limit. A value that is not a number throws, and
            // the exception handler rethrows it.
            if (daysCnt!=null && !daysCnt.equalsIgnoreCase("all") ) {
                days = Integer.valueOf(daysCnt);
            }

            if ("SoonToExpireWarranty".equals(uniqueID)) {
                String scriteria = "SCRITERIA";
                if (variableName.equals(scriteria)) {
                    if (customerID != null) {
                        scrit = scrit + " and Resource.CUSTOMER_ID = " + customerID;
                    }
                    if (domain != null && !"all".equals(domain)) {
                        // Request text is placed inside a quoted SQL literal, so escapeLiteral
                        // doubles its quotes first; the database-specific prefix from DBUtil goes
                        // right before the opening quote.
                        scrit = scrit + " and Resource.DOMAIN_NETBIOS_NAME =" + DBUtil.getConditionPrefix() + "'" + escapeLiteral(domain) + "'";
                    }
                    if(branchIdStr != null && !branchIdStr.equals("")) {
                        scrit += " and BranchMemberResourceRel.BRANCH_OFFICE_ID = '"+escapeLiteral(branchIdStr)+"'";
                    }
                    if(customGpStr != null && !"all".equals(customGpStr)) {                   
                    	// Parsing to Long means only a number reaches the SQL text; a non-numeric
                    	// value throws and is rethrown by the handler below.
                    	Long customGroupID = new Long(customGpStr);                                           
                        scrit += " and CustomGroupMemberRel.GROUP_RESOURCE_ID = '"+customGroupID+"'";
                    }
                    // Days left are computed as floor((expiry seconds - now seconds) / 86400) in
                    // each database's own syntax; e.g. expiry 40 days and 5 hours away gives 40,
                    // which passes for daysLeft 41 but not for 40. Any other database name adds no
                    // day filter.
                    if (days > 0) {
                        String dbName = DBUtil.getActiveDBName();
                        if (dbName.equals("mssql")) {
                            scrit = scrit + " and FLOOR(((InvComputerExtn.WARRANTY_EXPIRY_DATE/1000)- CAST(DATEDIFF(s,'19700101',GETDATE()) as bigint)) / 86400) < " + days;
                        } else if (dbName.equals("mysql")) {
                            scrit = scrit + " and FLOOR(((InvComputerExtn.WARRANTY_EXPIRY_DATE/1000)- UNIX_TIMESTAMP()) / 86400) < " + days;
                        } else if (dbName.equals("postgres")) {
                            scrit = scrit + " and FLOOR(((InvComputerExtn.WARRANTY_EXPIRY_DATE/1000)-extract(epoch from now()-TIMESTAMP  '19700101'):: bigint) / 86400) < " + days;
                        }
                        // The day limit alone would also match past dates (negative day counts),
                        // so expiry is also kept strictly in the future.
                        scrit = scrit + " and InvComputerExtn.WARRANTY_EXPIRY_DATE > " + currentTime;
                    }
                    // With no day limit (null, "all" or zero) the only filter left is that the
                    // warranty has not yet expired.
                    if (!scrit.contains("InvComputerExtn.WARRANTY_EXPIRY_DATE")) {
                        scrit = scrit + " and InvComputerExtn.WARRANTY_EXPIRY_DATE > " + currentTime;
                    }
                    if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                        String userCrit = "UserResourceMapping.LOGIN_ID = " + loginID;
                        // If the criteria text is blank the user condition becomes the whole
                        // criteria, so the result never starts with a dangling "and".
                        if (scrit != null && !scrit.trim().trim().equalsIgnoreCase("")) {
                            scrit = scrit + " and " + userCrit;
                        } else {
                            scrit = userCrit;
                        }
                    }

                }
                // Returned directly so the log line and the SCRITERIA value are skipped for this
                // variable.
                if (variableName.equals("ID_JOIN")) {
                    String userJoin = "";
                    boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                    if (!isAdmin) {
                        userJoin = "inner join UserResourceMapping on ManagedComputer.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
                    }
                    return userJoin;
                }
            }
            if ("ExpiredWarranty".equals(uniqueID)) {
                String scriteria = "SCRITERIA";
                if (variableName.equals(scriteria)) {
                    if (customerID != null) {
                        scrit = scrit + " and Resource.CUSTOMER_ID = " + customerID;
                    }
                    if (domain != null && !"all".equals(domain)) {
                        scrit = scrit + " and Resource.DOMAIN_NETBIOS_NAME =" + DBUtil.getConditionPrefix() + "'" + escapeLiteral(domain) + "'";
                    }
                    if(branchIdStr != null && !branchIdStr.equals("")) {
                        scrit += " and BranchMemberResourceRel.BRANCH_OFFICE_ID = '"+escapeLiteral(branchIdStr)+"'";
                    }
                    if(customGpStr != null && !"all".equals(customGpStr)) {                   
                    	Long customGroupID = new Long(customGpStr);                                           
                        scrit += " and CustomGroupMemberRel.GROUP_RESOURCE_ID = '"+customGroupID+"'";
                    }
                    // The > 0 bound leaves out computers whose expiry date is stored as zero, and
                    // < now keeps only dates already passed.
                    scrit = scrit + " and InvComputerExtn.WARRANTY_EXPIRY_DATE > 0 and InvComputerExtn.WARRANTY_EXPIRY_DATE < " + currentTime;
                }
                if (variableName.equals("ID_JOIN")) {
                    String userJoin = "";
                    boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                    if (!isAdmin) {
                        userJoin = "inner join UserResourceMapping on ManagedComputer.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
                    }
                    return userJoin;
                }
                if (!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                    String userCrit = "UserResourceMapping.LOGIN_ID = " + loginID;
                    scrit = scrit + " and " + userCrit;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception occured in warranty report : ", ex);
            throw new RuntimeException(ex);
        }
        logger.log(Level.INFO, "Inventory Management : Criteria for " + uniqueID + " is : " + scrit);

        return scrit;
    }

    /**
     * Doubles each single quote so the value stays one SQL literal, e.g. a'b becomes a''b. On
     * MySQL, where backslash is an escape character inside literals, backslashes are doubled first
     * so they are read as plain characters.
     */
    private static String escapeLiteral(String value) throws Exception {
        String escaped = value;
        if ("mysql".equals(DBUtil.getActiveDBName())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    public String getSQLString(ViewContext viewContext) {
        String sQuery = null;
        try {
            // On any exception the failure is only logged and null is returned to the caller.
            sQuery = super.getSQLString(viewContext);
            logger.log(Level.INFO, "Query  ---- " + sQuery);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception occured in warranty report : ", ex);
        }
        return sQuery;
    }
}
