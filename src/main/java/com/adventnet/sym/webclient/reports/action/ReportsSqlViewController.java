/*
 * Answers the table framework's variable lookups for many report views, building SQL criteria and
 * join text from request parameters and from the logged-in user's role. For SCRITERIA it picks a
 * branch by view id and assembles conditions. These cover GPO version thresholds, password expiry
 * windows, status and collection filters, domain or branch office filters and computer group
 * filters. It then adds the customer criteria and finally the parent controller's own value.
 * TECH_JOIN supplies a join that only non-admins viewing the computer status detail views need,
 * and it pairs with the login-id condition that SCRITERIA adds for the same case. Every other
 * variable returns the parent's value, with null turned into an empty string.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportsSqlViewController extends DCSqlViewController {

    private Logger logger = Logger.getLogger(ReportsSqlViewController.class.getName());

    /**
     * Returns the value of the criteria and table joins required for this view when evaluating the query
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // The parent's value is fetched first for every variable: SCRITERIA appends it at the end,
        // and other variables return it directly.
        String scrit = super.getVariableValue(viewCtx, variableName);
        String uniqueID = viewCtx.getUniqueId();
        javax.servlet.http.HttpServletRequest request = viewCtx.getRequest();
        Long loginID = SYMClientUtil.getLoginId(request);
        // isAdmin is true when the login holds the All_Managed_Computer role. For non-admins, both
        // the SCRITERIA condition on urm and the TECH_JOIN join that defines urm must stay in
        // step.
        boolean isAdmin = DMUserHandler.isUserInRole(loginID, "All_Managed_Computer");
        if (variableName.equals("SCRITERIA")) {

            String crit = ""; //No I18N
            // PERIOD defaults to 5; for example PERIOD=3 yields " gpo_status=0 and
            // computer_version >= 3 and user_version >= 3".
            if (uniqueID.equals("MostModifiedUserComputerGPOView")) { //No I18N
                String reqValue = viewCtx.getRequest().getParameter("PERIOD"); //No I18N
                if (reqValue == null || reqValue.equals("")) {
                    reqValue = "5"; //No I18N
                }
                int periodValue = Integer.parseInt(reqValue);
//Condition to check GPO status
                //Condition for User version
                crit = " gpo_status=0 and computer_version >= " + periodValue + " and " + "user_version >= " + periodValue; //No I18N
            }
            // This is a separate if rather than an else, so the branches below still run.
            // PwdToBeExpiredView later falls into the branch that adds nothing, so its domain
            // filter comes only from here.
            if (uniqueID.equals("PwdToBeExpiredView")) { //No I18N
                String period = viewCtx.getRequest().getParameter("PERIOD"); //No I18N
                int periodVal = 7;
                if ((period != null) && (!"".equals(period))) { //No I18N
                    periodVal = Integer.parseInt(period);
                }
                // Comparing PWD_LAST_SET_DATE against now minus the domain's MAX_PWD_AGE (days
                // converted to milliseconds) and against now plus the period minus that age
                // selects accounts whose passwords expire between now and PERIOD days from now.
                // Accounts flagged as never expiring are excluded.
                long currentTime = System.currentTimeMillis();
                // The trailing 1000L makes the final multiplication long; the default of 7 days
                // gives 604800000 ms.
                long periodInMilSec = periodVal * 24 * 60 * 60 * 1000L;

                //Condition to check pwd to be changed in given time
                crit = " (ADUserPWDInfo.PWD_LAST_SET_DATE <= " + (currentTime + periodInMilSec) + "-(ADDomainPWDInfo.MAX_PWD_AGE*60*60*1000*24)) " + " and  (ADUserPWDInfo.PWD_LAST_SET_DATE >= (" + currentTime + "-(ADDomainPWDInfo.MAX_PWD_AGE*60*60*1000*24))) and " + " ADUserPWDInfo.IS_PWD_NEVER_EXPIRES = '0' ";    //No I18N
                String domainName = viewCtx.getRequest().getParameter("domainName"); //No I18N
                if (domainName != null && !domainName.equals("") && !domainName.equals("All")) { //No I18N
                    // Single quotes are doubled so the name stays inside the SQL string literal,
                    // and DBUtil.getConditionPrefix() is placed directly before the opening quote.
                    crit = crit + " and " + "ResourceDomain.DOMAIN_NETBIOS_NAME =" + DBUtil.getConditionPrefix() + "'" + domainName.replace("'", "''") + "'"; //No I18N
                }
            }
            // These four status detail views share the status, collection and domain handling
            // below. The two computer views also get a managed-status condition and, for
            // non-admins, a login restriction.
            if (uniqueID.equals("UserConfigStatusDetailView") || uniqueID.equals("CompConfigStatusDetailView") || uniqueID.equals("UserCollectionStatusDetailView") || uniqueID.equals("CompCollectionStatusDetailView")) {
                String crit1 = "";
                String statusStr = viewCtx.getRequest().getParameter("status"); //No I18N
                // "undefined" is skipped just like a blank value or "All", so no status condition
                // is added for it.
                if (statusStr != null && !statusStr.equals("") && !statusStr.equals("All") && !statusStr.equals("undefined")) { //No I18N
                    Integer status = Integer.parseInt(statusStr);
                    crit1 = " csd.status_id = " + status; //No I18N
                }
                if (viewCtx.getRequest().getParameter("collectionID") != null) { //No I18N
                    Long collectionID = Long.parseLong(viewCtx.getRequest().getParameter("collectionID")); //No I18N
                    crit = " c2r.collection_id = " + collectionID; //No I18N
                }
                // The status filter is joined with the collection filter when both are present.
                if (!crit1.equals("")) {
                    // The status condition goes in front of the collection condition; for example
                    // status=2 and collectionID=10 give " csd.status_id = 2 and  c2r.collection_id
                    // = 10".
                    crit = crit.equals("") ? crit1 : crit1 + " and " + crit; //No I18N
                }
                String domainName = viewCtx.getRequest().getParameter("domainName"); //No I18N
                if (domainName != null && !domainName.equals("") && !domainName.equals("All")) { //No I18N
                    String domainCrit = "";
                    // domainName holds a type and a name separated by ":DC:". Type "DN" filters on
                    // the NetBIOS domain name and any other type filters on the branch office
                    // name; for example "DN:DC:SALES" gives resource.domain_netbios_name compared
                    // with 'SALES'.
                    String[] env = domainName.split(":DC:");
                    String type = env[0];
                    String name = env[1].replace("'", "''");
                    if (type.equals("DN")) {
                        domainCrit = " resource.domain_netbios_name =" + DBUtil.getConditionPrefix() + "'" + name + "'";
                    } else {
                        domainCrit = " branchdet.branch_office_name =" + DBUtil.getConditionPrefix() + "'" + name + "'";
                    }
                    if (crit.equals("")) { //No I18N
                        crit = domainCrit;
                    } else {
                        crit = crit + " and " + domainCrit; //No I18N
                    }
                }
                // The " and " is added only when crit is already non-empty by this point.
                if (uniqueID.equals("CompConfigStatusDetailView") || uniqueID.equals("CompCollectionStatusDetailView")) {
                    // The managed-status condition is always added for the two computer views,
                    // whether or not earlier filters were set.
                    crit = (crit.equals("") ? "" : crit + " and ") + " ManagedComputer.Managed_Status = 61";    //No I18N
                    if (!isAdmin) {
                        // Non-admins only see resources mapped to their login through urm, an
                        // alias that exists only because TECH_JOIN adds it under the same view and
                        // role test.
                        crit = crit + " and  urm.LOGIN_ID = " + loginID; //No I18N
                    }
                }
            } else {
                // For these three views, collection and status conditions collect in crit1 and the
                // resource condition goes in crit, and the two are combined at the end.
                if (uniqueID.equals("CollectionStatusDetailView") || uniqueID.equals("swStatusView") || uniqueID.equals("spiceworksSwStatusView")) {
                    String crit1 = "";
                    String resourceIDStr = request.getParameter("resourceID"); //No I18N
                    String statusStr = request.getParameter("status"); //No I18N
                    String collectionIDStr = request.getParameter("collectionID"); //No I18N
                    // new Long, like parseLong, throws NumberFormatException on non-numeric text;
                    // only null skips the collection condition.
                    if (collectionIDStr != null) {
                        Long collectionID = new Long(collectionIDStr);
                        crit1 = "CfgDataToCollection.COLLECTION_ID = " + collectionID; //No I18N
                    }
                    if (statusStr != null && !statusStr.equals("") && !statusStr.equals("All")) { //No I18N
                        Integer status = Integer.parseInt(statusStr);
                        // Status 12 also matches rows with no AppliedConfigHistory status. For
                        // example collectionID=4 and status=12 give
                        // "CfgDataToCollection.COLLECTION_ID = 4 and ( AppliedConfigHistory.STATUS
                        // is null or  AppliedConfigHistory.STATUS = 12)".
                        if (status.intValue() != 12) {
                            if (!crit1.equals("")) {
                                crit1 = crit1 + " and  AppliedConfigHistory.STATUS = " + status; //No I18N
                            } else {
                                crit1 = " AppliedConfigHistory.STATUS = " + status;    //No I18N
                            }
                        } else {
                            if (!crit1.equals("")) {
                                crit1 = crit1 + " and ( AppliedConfigHistory.STATUS is null or  AppliedConfigHistory.STATUS = " + status + ")"; //No I18N
                            } else {
                                crit1 = "( AppliedConfigHistory.STATUS is null or AppliedConfigHistory.STATUS = " + status + ")"; //No I18N
                            }
                        }
                    }
                    if (resourceIDStr != null) {
                        Long resourceID = new Long(resourceIDStr);
                        crit = "CollnToResources.RESOURCE_ID = " + resourceID; //No I18N;
                    }
                    // When only the resource filter is set it is kept as the criteria.
                    if (!crit1.equals("") && !crit.equals("")) {
                        // When both are present, the collection and status conditions come before
                        // the resource condition.
                        crit = crit1 + " and " + crit;
                    } else if (!crit1.equals("")) {
                        crit = crit1;
                    }
                } else if (uniqueID.equals("AnnouncementStatusDetailView")) {
                    // This base condition is always present, so crit1 is never empty and the " and
                    // " join below is used only when collectionID is given.
                    String crit1 = " (res1.RESOURCE_TYPE is null or res1.RESOURCE_TYPE=1)";
                    String statusStr = viewCtx.getRequest().getParameter("status"); //No I18N
                    if (statusStr != null && !statusStr.equals("") && !statusStr.equals("All")) { //No I18N
                        Integer status = Integer.parseInt(statusStr);

                        // The status condition is appended to the fixed resource-type base.
                        crit1 = crit1 + " and csd.status_id = " + status; //No I18N
                    }

                    if (viewCtx.getRequest().getParameter("collectionID") != null) { //No I18N
                        Long collectionID = Long.parseLong(viewCtx.getRequest().getParameter("collectionID")); //No I18N
                        crit = " c2r.collection_id = " + collectionID; //No I18N
                    }
                    if (!crit1.equals("")) {
                        crit = crit.equals("") ? crit1 : crit1 + " and " + crit;
                    }

                    String domainName = viewCtx.getRequest().getParameter("domainName"); //No I18N
                    if (domainName != null && !domainName.equals("") && !domainName.equals("All")) { //No I18N
                        String domainCrit = "";
                        String[] env = domainName.split(":DC:");
                        String type = env[0];
                        String name = env[1].replace("'", "''");
                        // Only the types "DN" and "RO" produce a condition in this branch.
                        if (type.equals("DN")) {
                            domainCrit = " resource.domain_netbios_name =" + DBUtil.getConditionPrefix() + "'" + name + "'";
                        } else if (type.equals("RO")) {
                            domainCrit = " branchdet.branch_office_name =" + DBUtil.getConditionPrefix() + "'" + name + "'";
                        }
                        if (crit.equals("")) { //No I18N
                            crit = domainCrit;
                        } else {
                            crit = crit + " and " + domainCrit; //No I18N
                        }
                    }
                    String cgId = viewCtx.getRequest().getParameter("cgId");
                    // A computer group id other than blank or "All" restricts rows to that group
                    // through cgmr. The id is parsed as a long before it goes into the SQL text.
                    if (cgId != null && !cgId.equals("") && !cgId.equals("All")) {
                        String cgCrit = "";
                        cgCrit = " cgmr.GROUP_RESOURCE_ID =" + Long.parseLong(cgId);
                        if (crit.equals("")) { //No I18N
                            crit = cgCrit;
                        } else {
                            crit = crit + " and " + cgCrit; //No I18N
                        }
                    }
                } else if (uniqueID.equals("SiteReportView") || uniqueID.equals("PwdToBeExpiredView")) {
                    // no domain criteria added for these views here
                } else { //Depending on this uniqueID, Domain name parameter is being processed
                    // Every view not handled above gets only an optional domain filter, with
                    // quotes doubled as elsewhere.
                    String domainName = viewCtx.getRequest().getParameter("domainName"); //No I18N
                    if (domainName != null && !domainName.equals("") && !domainName.equals("All")) { //No I18N
                        String domainCrit = "";
                        String escapedDomainName = domainName.replace("'", "''");
                        // The listed views get the domain column qualified by the resource alias;
                        // every other view uses the bare domain_netbios_name column.
                        if (uniqueID.equals("UsersOnlyGroupReportView") || uniqueID.equals("ComputerOnlyGroupReportView") || uniqueID.equals("NestedGroupsView")
                                || uniqueID.equals("GPOLinkedToOUView") || uniqueID.equals("GPOLinkedToDomainView") || uniqueID.equals("GPOLinkedToSiteView")
                                || uniqueID.equals("ComputersOnlyOUView") || uniqueID.equals("UsersOnlyOUView")) {
                            domainCrit = " resource.domain_netbios_name = " + DBUtil.getConditionPrefix() + "'" + escapedDomainName + "'";
                        } else {
                            domainCrit = " domain_netbios_name = " + DBUtil.getConditionPrefix() + "'" + escapedDomainName + "'";
                        }
                        if (crit.equals("")) { //No I18N
                            crit = domainCrit;
                        } else {
                            crit = crit + " and " + domainCrit; //No I18N
                        }
                    }
                }
            }
            // The customer criteria is joined with " and " only when something has already been
            // built, so it never starts with a dangling connector.
            String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
            if (!customerCrit.equals("")) {
                if (crit.equals("")) {
                    crit = customerCrit;
                } else {
                    crit = crit + " and " + customerCrit; //No I18N
                }
            }
            //was added server crit
            if (crit.equals("")) {
                // With nothing built locally, the parent's value is returned as it stands, which
                // may be null. Otherwise the parent's value is appended only when it is non-null.
                crit = scrit;
            } else if (scrit != null) {
                crit = crit + " and " + scrit; //No I18N
            }
            logger.log(Level.FINEST, "Criteria :" + crit);    //No I18N
            return crit;

        } else if (variableName.equalsIgnoreCase("TECH_JOIN")) { //No I18N
            String tech_join = ""; //No I18N
            // The join is added only for the two computer status detail views and only for
            // non-admins, which matches the urm condition added under SCRITERIA.
            if (uniqueID.equals("CompConfigStatusDetailView") || uniqueID.equals("CompCollectionStatusDetailView")) {
                if (!isAdmin) {
                    tech_join = tech_join + "inner join UserResourceMapping urm on urm.RESOURCE_ID = resource.RESOURCE_ID "; //No I18N
                }
            }
            return tech_join;
        } else {
            // Other variables pass through the parent's value, with null turned into an empty
            // string.
            if (scrit == null) {
                scrit = ""; //No I18N
            }
            return scrit;
        }
    }
}
