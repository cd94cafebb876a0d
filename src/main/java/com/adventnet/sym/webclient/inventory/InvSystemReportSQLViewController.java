/*
 * Supplies the SQL text and template variable values for inventory report list views, choosing
 * what to do by the view's trimmed unique id. getSQLString returns the parent's query, except that
 * for the service detail view with a custom group chosen it splices custom-group joins in ahead of
 * WHERE. Those joins give the CGResource criterion that getVariableValue later builds for the same
 * request a table to refer to. getVariableValue answers each placeholder name: SCRITERIA is
 * assembled from request filters, schedule criteria, the customer criterion and a per-login
 * restriction; ID_JOIN supplies the join that restriction needs; the other names give group-name
 * and account-type filters for the group-user view.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This controller provides the SQL query for Inventory System Report List View
 */
public class InvSystemReportSQLViewController
    extends DCSqlViewController {

    private static String className = InvSystemReportSQLViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);
    /**
     * The surrounding spaces let criteria fragments be joined by plain concatenation without
     * adding separators.
     */
    public static final String AND_STR = " and ";

    public InvSystemReportSQLViewController() {
    }

    /**
     * Leaves the parent's SQL untouched unless the view is InvServiceDetail and the customGroup
     * parameter is present and not "all". That is the same condition under which getVariableValue
     * emits the CGResource.Resource_ID criterion.
     */
    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String uniqueID = viewCtx.getUniqueId();
        String sQuery = super.getSQLString(viewCtx);
        String join ="";
        // Trimming lets ids with stray whitespace still match the exact equals checks below.
        if(uniqueID !=null){
           uniqueID = uniqueID.trim();
         }
        logger.log(Level.INFO, "Inventory Management : ViewName : "+uniqueID);
       
        if("InvServiceDetail".equals(uniqueID)){
           String customGroup = viewCtx.getRequest().getParameter("customGroup");
           if(customGroup != null && !"all".equals(customGroup)) {
               // Custom group filtering needs the group membership joined in before the WHERE clause
               join = " left join CustomGroupMemberRel as CGMR on CGMR.MEMBER_RESOURCE_ID = Resource.RESOURCE_ID left join Resource as CGResource on CGResource.RESOURCE_ID = CGMR.GROUP_RESOURCE_ID ";
               // The parent query must contain an uppercase WHERE, because indexOf is
               // case-sensitive and a result of -1 makes substring throw. The joins go in before
               // the first occurrence.
               String uFirstPart = sQuery.substring(0, sQuery.indexOf("WHERE"));
               String uLastPart = sQuery.substring(sQuery.indexOf("WHERE"));
               sQuery = uFirstPart + join + uLastPart;
           }
        }
        logger.info("Final SQL for the report is " + sQuery);

        return sQuery;
    }

    /**
     * scrit is the parent's value for the same variable, and crit collects this class's value. Any
     * path that leaves crit empty falls back to scrit at the end.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String scrit = super.getVariableValue(viewCtx, variableName);
        String uniqueID = viewCtx.getUniqueId();
	String crit = "";
	HttpServletRequest request = viewCtx.getRequest();
	String scheduleId = request.getParameter("scheduleID");
	Boolean isScheduleReport = InvUtil.getInstance().isScheduleReport(request);
	ReportCriteriaUtil reportCriteriaUtil = ReportCriteriaUtil.getInstance();
	Long loginID = SYMClientUtil.getLoginId(request);
        if(uniqueID !=null){
           uniqueID = uniqueID.trim();
         }
        logger.log(Level.INFO, "Inventory Management : ViewName : "+uniqueID);
        // Every variable branch for the group-user view sits inside this block, so these names are
        // only answered for that view.
        if("InvSystemGrpUser".equals(uniqueID)){
           if(variableName.equals("SCRITERIA")){
		DBUtil.getActiveDBName();
						String groupNameStr = viewCtx.getRequest().getParameter("groupName");
						String domainName = viewCtx.getRequest().getParameter("domain");
						if(domainName != null ) {
					               // The value is URL-decoded with the platform default charset,
					               // and its quotes are then doubled so it stays inside the quoted
					               // literal built below.
					               domainName = escapeSqlValue(URLDecoder.decode(domainName));
						}

						// For a scheduled report without custom criteria, the parent's criterion
						// seeds crit with a leading " and ". For example, "X=1" becomes " and
						// X=1".
						if(isScheduleReport && !ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId)) {
					        crit = super.getVariableValue(viewCtx, variableName);
						if (crit != null && !crit.equalsIgnoreCase("")) {
			            			crit = AND_STR + crit;
			        		}else{
							crit="";
						}
						}
						
						String customGroup = viewCtx.getRequest().getParameter("customGroup");
		  				String branchOffice = viewCtx.getRequest().getParameter("branch");
		  				viewCtx.getRequest().getParameter("groupCriteria");
		        viewCtx.getRequest().getQueryString();	
		        logger.log(Level.INFO,"Group Name is "+groupNameStr+"Query is  "+viewCtx.getRequest().getQueryString());		

						// At most one location filter applies, in priority order: domain, then
						// branch, then custom group. Branch and group ids are parsed as Long, so a
						// non-numeric value throws NumberFormatException.
						if(domainName != null && !"all".equals(domainName)){
							  crit=crit+"  resource.domain_netbios_name = "+DBUtil.getConditionPrefix()+"'"+domainName+"'";
						}else if(branchOffice != null && ! branchOffice.equals("")) {
    						Long branchID = new Long(branchOffice);
    						crit=crit+"  BranchMemberResourceRel.BRANCH_OFFICE_ID="+branchID+" ";
						} else if(customGroup != null && !"all".equals(customGroup)) {
							Long customGRPID = new Long(customGroup);
						    crit = crit + " CGResource.Resource_ID = " + customGRPID + " ";	
						}
		                  
		         String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
                        logger.log(Level.INFO, "customerCrit "+customerCrit);
                        if (!"".equals(customerCrit)) {
                            // The customer criterion is appended with " and " when crit already
                            // has content; otherwise it stands alone.
                            crit = !"".equals(crit) ? crit + AND_STR + customerCrit + " " : customerCrit + " ";
                        }
		 		// With nothing built, the result is " and " followed by scrit. Otherwise, for
		 		// non-scheduled reports, scrit goes first: scrit "A" and crit "B" give " and A and
		 		// B".
		 		if(crit.equals("")){
		 				crit=AND_STR+ scrit;
		  		}else{
		  				if((scrit != null)  && ( !isScheduleReport) )
		  				  	crit=AND_STR+scrit+AND_STR+crit; 
		  		} 
			 	// Users without the All_Managed_Computer role are limited to their own login's
			 	// mapped resources. This relies on the UserResourceMapping join that ID_JOIN
			 	// returns for the same users.
			 	if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
	            		String userCrit = "UserResourceMapping.LOGIN_ID = "+loginID;
	            		if(crit != null && !crit.trim().trim().equalsIgnoreCase("")) {
					    		crit = " "+crit+AND_STR+userCrit;
					} else {
							crit = AND_STR + userCrit;
				    }
			    }
            }
	    // Returns immediately. Administrators get just "where " so the template's conditions
	    // follow directly, while other users get the UserResourceMapping inner join ahead of
	    // "where".
	    if(variableName.equals("ID_JOIN")) {

            String userJoin = "where ";
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if(!isAdmin) {
            	userJoin = "inner join UserResourceMapping on Resource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID where";
            }
            return userJoin;
        }
            // For non-custom scheduled reports, the parent's GC_CRITERIA value is returned,
            // prefixed with " and " when non-empty and passed through as-is when null or empty.
            // Otherwise the criterion is built from the groupName and groupCriteria parameters.
            if(variableName.equals("GC_SCRITERIA")) {
            if(isScheduleReport && !ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId)) {
                crit = super.getVariableValue(viewCtx, "GC_CRITERIA");
                if (crit != null && !crit.equals("")) {
                    crit = AND_STR + crit;
                }
                return crit;
            }
            String groupNameStr = viewCtx.getRequest().getParameter("groupName");
            String groupCriteria = viewCtx.getRequest().getParameter("groupCriteria");
            crit =  AND_STR+ getGroupNameCriteria(groupNameStr,groupCriteria);

        }
        // This is the case-insensitive variant of the group criterion. The scheduled fallback
        // "(1=1)" matches everything, so the clause stays valid when the parent gives nothing.
        if(variableName.equals("PGC_SCRITERIA")) {
            if(isScheduleReport && !ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId)) {
                crit = super.getVariableValue(viewCtx, "GC_CRITERIA");
                if (crit != null && !crit.equalsIgnoreCase("")) {
                    crit =  " " + crit;
                } else {
                    crit =  "(1=1)";
                }
                return crit;
            }
            String groupNameStr = viewCtx.getRequest().getParameter("groupName");
            String groupCriteria = viewCtx.getRequest().getParameter("groupCriteria");
            crit =  " "+ getGroupNameCriteriaForPG(groupNameStr,groupCriteria);
            String accountType = viewCtx.getRequest().getParameter("accountType");
            logger.log(Level.INFO, "Account type : "+accountType);
            // accountType is matched ignoring case, and any other value adds no local/domain
            // filter.
            if(accountType != null && accountType.equalsIgnoreCase("Local_Account"))
            {
                crit = crit + AND_STR +"(invsystemusers.is_local_account='true' or membergroups.is_local_group='true' )";
            }
            else if(accountType != null && accountType.equalsIgnoreCase("Domain_Account"))
            {
                crit = crit + AND_STR +"(invsystemusers.is_local_account='false' or membergroups.is_local_group='false' )";
            }
            
        }
        // The flags are compared as quoted 'true'/'false' string literals behind the condition
        // prefix. Any other accountType, including null, yields an empty criterion.
        if(variableName.equals("MS_ACFILTERCRI")) {
            String accountType = viewCtx.getRequest().getParameter("accountType");
            logger.log(Level.INFO, "Account type : "+accountType);
           
            if("Local_Account".equalsIgnoreCase(accountType))
            {
                crit = AND_STR +"(subinvgroups.IS_LOCAL_GROUP="+ DBUtil.getConditionPrefix()+"'true' or InvSystemUsers.IS_LOCAL_ACCOUNT="+ DBUtil.getConditionPrefix()+"'true') ";
            }
            else if ("Domain_Account".equalsIgnoreCase(accountType))
            {
                crit = AND_STR +"(subinvgroups.IS_LOCAL_GROUP="+ DBUtil.getConditionPrefix()+"'false' or InvSystemUsers.IS_LOCAL_ACCOUNT="+ DBUtil.getConditionPrefix()+"'false') ";
            }
            else
            {
               crit ="";
            }
        }
        if(variableName.equals("MS_USRNAMECRI")) {
            crit = "and UserName is not null";
        }
        // Unlike MS_ACFILTERCRI, this branch writes true/false unquoted and checks membergroups
        // rather than subinvgroups.
        if(variableName.equals("MY_ACFILTERCRI")) {
            String accountType = viewCtx.getRequest().getParameter("accountType");
            logger.log(Level.INFO, "Account type : "+accountType);
            
            if("Local_Account".equalsIgnoreCase(accountType)) {
                crit =  " and (membergroups.IS_LOCAL_GROUP="+ DBUtil.getConditionPrefix()+"true or InvSystemUsers.IS_LOCAL_ACCOUNT="+ DBUtil.getConditionPrefix()+"true) ";
            } else if ("Domain_Account".equalsIgnoreCase(accountType)) {
                crit =  " and (membergroups.IS_LOCAL_GROUP="+ DBUtil.getConditionPrefix()+"false or InvSystemUsers.IS_LOCAL_ACCOUNT="+ DBUtil.getConditionPrefix()+"false) ";
            } else {
                crit = "";
            }
        }
     }
        // For the service detail view, non-admins get only the join with no trailing "where".
        // Administrators get an empty string.
        if("InvServiceDetail".equals(uniqueID) && variableName.equals("ID_JOIN")) {
            String userJoin = "";
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if(!isAdmin) {
                 userJoin = "inner join UserResourceMapping on Resource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
            }
            return userJoin;
        }
        // Every text parameter used in a quoted literal is escaped first. Because escapeSqlValue
        // keeps null as null, the null checks below still detect missing parameters.
        if("InvServiceDetail".equals(uniqueID) && variableName.equals("SCRITERIA")){
   		String groupNameStr = escapeSqlValue(viewCtx.getRequest().getParameter("swName"));	
   		String startModeCrt = escapeSqlValue(viewCtx.getRequest().getParameter("startModeName"));	
   		String stateCrt = escapeSqlValue(viewCtx.getRequest().getParameter("stateName")); 		
   		String domainName = escapeSqlValue(viewCtx.getRequest().getParameter("domain"));
		String customGroup = viewCtx.getRequest().getParameter("customGroup");
		String branchOffice = viewCtx.getRequest().getParameter("branch");
		viewCtx.getRequest().getQueryString();	
		logger.log(Level.INFO,"Group Name is "+groupNameStr+"Query is  "+viewCtx.getRequest().getQueryString());			
   		// A service name only filters when swCriteria is "equal" or "notequal". Any other value,
   		// or a missing one, leaves crit empty.
   		if(groupNameStr != null && !groupNameStr.equals("")){
   			String groupCriteria = viewCtx.getRequest().getParameter("swCriteria");
   			if(groupCriteria != null) {
					if("equal".equals(groupCriteria)) {
    						crit =" InvServices.DISPLAY_NAME =" + DBUtil.getConditionPrefix() + "'" + groupNameStr + "'";
    				} 
					else if("notequal".equals(groupCriteria)){
        					crit =" InvServices.DISPLAY_NAME !=" + DBUtil.getConditionPrefix() + "'" + groupNameStr + "'";
    				}
    			}
   		} else if(groupNameStr == null && startModeCrt ==null && stateCrt == null) {
			if(reportCriteriaUtil.hasCustomScheduleCriteria(scheduleId) && isScheduleReport) {
				String customCriteria = reportCriteriaUtil.getScheduleReportCriteriaString(scheduleId);
				crit = customCriteria;
				reportCriteriaUtil.addCustomScheduleReportToList(scheduleId);

			}else if(!isScheduleReport  || ReportCriteriaUtil.getInstance().isCustomScheduleReport(scheduleId))
			crit = " InvServices.DISPLAY_NAME = 'Windows Management Instrumentation'";
		}
   		// Each filter is skipped on "all" and joined with "and" only when crit already has
   		// content.
   		if(startModeCrt !=null && !"all".equals(startModeCrt)){
   			if(crit.equals("")){
   				crit=crit+" InvServices.START_MODE = '"+startModeCrt + "' ";
   			}else{
   				crit=crit+" and InvServices.START_MODE = '"+startModeCrt + "' ";
   			}
   		}
   		if(stateCrt !=null && !"all".equals(stateCrt)){
   			if(crit.equals("")){
       				crit=crit+" InvServices.STATE = '"+stateCrt + "' ";
       			}else{
       				crit=crit+" and InvServices.STATE = '"+stateCrt + "' ";
       			}
   		}
		// Location filters follow the same domain, branch, custom group priority as the group-user
		// view. The custom-group criterion depends on the join getSQLString added under the same
		// condition.
		if(domainName != null && !"all".equals(domainName)){
   			if(crit.equals("")){
   				crit=crit+"resource.domain_netbios_name ="+DBUtil.getConditionPrefix()+"'"+domainName+"'";
   			}else{
   				crit=crit+" and resource.domain_netbios_name ="+DBUtil.getConditionPrefix()+"'"+domainName+"'";
   			}
  		} else if(branchOffice != null && ! branchOffice.equals("")) {
    		Long branchID = new Long(branchOffice);
    		if(crit.equals("")){
   				crit=crit+"BranchMemberResourceRel.BRANCH_OFFICE_ID="+branchID+" ";
   			}else{
   				crit=crit+" and BranchMemberResourceRel.BRANCH_OFFICE_ID="+branchID+" ";
   			}
		} else if(customGroup != null && !"all".equals(customGroup)) {
			Long customGRPID = new Long(customGroup);
			crit = crit + (crit.equals("") ? "" : " and") + " CGResource.Resource_ID = " + customGRPID + " ";	
		}

		String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
        logger.log(Level.INFO, "customerCrit "+customerCrit);
         if (!"".equals(customerCrit)) {
             if (!"".equals(crit)) {
                 crit = crit + AND_STR + customerCrit + " ";
             } else {
                 crit = " " + customerCrit + " ";
             }
         }
  		// scrit is placed in front of the built criterion: "A" and "B" give "A and B". When
  		// nothing was built, scrit alone is used, which may be null.
  		if(crit.equals("")){
  				crit=scrit;
  		}else{
  			if((scrit != null))
  			  	crit=scrit+AND_STR+crit; 
  
  		} 
	// Same per-login restriction as the group-user view, but without a leading " and " because
	// this criterion starts the clause.
	if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
            String userCrit = "UserResourceMapping.LOGIN_ID = "+loginID;
            if(crit != null && !crit.trim().trim().equalsIgnoreCase("")) {
            crit = crit+AND_STR+userCrit;
        } else {
            crit = userCrit;
        }
}
   }
        
    logger.log(Level.INFO, "Inventory Management : Criteria : "+crit);
    // Any view or variable that left crit empty returns the parent's value. When that is null, the
    // empty string is returned.
    if ( crit.equals("") && (scrit != null) ) {
      crit = scrit;
    } 

        return crit;
    }

    /**
     * Chooses the operator from groupCriteria: equal, notequal, like or notlike, with the last two
     * wrapping the name in % wildcards. A null criterion means equality, and an unrecognised one
     * returns "". A null name defaults to the Administrators group. For example, "O'Neil" with
     * "like" becomes invgroups.name like the prefix followed by '%O''Neil%'.
     */
    private String getGroupNameCriteria(String groupNameStr,String groupCriteria) {
        String crit = "";
        groupNameStr = escapeSqlValue(groupNameStr);
       
        if(groupNameStr != null){
            if(groupCriteria != null) {
                if("equal".equals(groupCriteria)) {
                    crit =" invgroups.name =" + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
                } else if("notequal".equals(groupCriteria)){
                    crit=" invgroups.name !=" + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
                } else if("like".equals(groupCriteria)){
                    crit=" invgroups.name like " + DBUtil.getConditionPrefix() +"'%"+groupNameStr+"%'";
                } else if("notlike".equals(groupCriteria)){
                    crit=" invgroups.name not like " + DBUtil.getConditionPrefix() +"'%"+groupNameStr+"%'";
                }
            }else {
                crit = " invgroups.name = " + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
            }

        }else {
            crit = " invgroups.name = 'Administrators' ";
        }
        return crit;
    }
    
    /**
     * Lowercases both the column and the escaped name so every comparison ignores case. The
     * fallbacks match getGroupNameCriteria.
     */
    private String getGroupNameCriteriaForPG(String groupNameStr,String groupCriteria) {
        String crit = "";
        groupNameStr = escapeSqlValue(groupNameStr);
       
        if(groupNameStr != null){
            groupNameStr = groupNameStr.toLowerCase();
            if(groupCriteria != null) {
                if("equal".equals(groupCriteria)) {
                    crit =" lower(InvGroups.name) =" + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
                } else if("notequal".equals(groupCriteria)){
                    crit=" lower(InvGroups.name) !=" + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
                } else if("like".equals(groupCriteria)){
                    crit=" lower(InvGroups.name) like " + DBUtil.getConditionPrefix() +"'%"+groupNameStr+"%'";
                } else if("notlike".equals(groupCriteria)){
                    crit=" lower(InvGroups.name) not like " + DBUtil.getConditionPrefix() +"'%"+groupNameStr+"%'";
                }
            }else {
                crit = " lower(InvGroups.name) = " + DBUtil.getConditionPrefix() +"'" + groupNameStr + "'";
            }

        }else {
            crit = " lower(InvGroups.name) = lower('Administrators') ";
        }
        return crit;
    }

    // Doubles single quotes so request values stay inside their SQL string literal
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }
   
}
