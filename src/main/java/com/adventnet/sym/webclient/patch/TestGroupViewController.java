/*
 * Supplies the SQL fragments for a family of test-group patch views. getVariableValue picks each
 * fragment by variable name and, for some variables, by the view's unique id. getSQLString only
 * logs the statement the parent builds. The fragments are criteria, join clauses and table names
 * built from request parameters, the logged-in user's role and the branch offices of the
 * collection. Variables not handled here, handled branches that return nothing, and any branch
 * that throws all fall back to the parent's value.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TestGroupViewController extends DCSqlViewController {

	private static String className = TestGroupViewController.class.getName();
	private static Logger logger = Logger.getLogger(className);
	
    /* Logs the SQL query built for the view.
     */
	@Override
	public String getSQLString(ViewContext viewCtx) throws Exception {
		// The statement comes entirely from the parent; this override only adds an INFO log of it.
		String sQuery = super.getSQLString(viewCtx);
		logger.log(Level.INFO, "Test Group - View Query  ---- "+sQuery);
		return sQuery;
	}
	
	/* Supplies the values for the substitution variables used in the view's SQL,
	 * so the queries can be customized to the request.
	 */

	@Override
	public String getVariableValue(ViewContext viewCtx, String variableName)
	{
		// The unique id decides which view-specific clauses apply in SCRITERIA, COLL_JOIN and
		// CUST_AFF_JOIN.
		String uniqueID = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		try
		{
			// The login id is fetched for every variable because the role checks in DS_JOIN,
			// SCRITERIA, SCRITERIA1 and RBCA_JOIN all need it.
			Long loginID  = SYMClientUtil.getLoginId(request);
			if(variableName.equals("CUST_ID")){
					Long custID = CustomerInfoUtil.getInstance().getCustomerId();
					if(custID!=null){
						return custID.toString();
					} else {
						// Falls back to customer id 1 when no customer id is set.
						return "1";
					}
			}
			else if(variableName.equals("COLL_ID"))
			{
				String collID = request.getParameter("collId");
				if(collID == null){ 
					// The attribute is used only when the parameter is absent. If the attribute is
					// also absent, the cast result is null and toString throws; the outer catch
					// then returns the parent's value.
					collID = ((Long)request.getAttribute("collId")).toString();
				}
				// Round-tripping through Long lets only numeric ids through: "12" yields "12",
				// while "12x" throws NumberFormatException and the parent's value is used.
				return Long.valueOf(collID).toString();
			}
			else if(variableName.equals("DOWNLOAD_TABLE"))
			{
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					return "BODownloadStatus";
				}
					return "PatchStoreLocation";
			}
			else if(variableName.equals("DS_JOIN"))
			{
				String remoteOfficeID = request.getParameter("remoteOfficeID");
				// An explicit office other than empty or -1 narrows the view to that office, and
				// parseLong rejects non-numeric input. For example, "5" gives " AND
				// psl.BRANCH_OFFICE_ID=5".
				if(remoteOfficeID != null && !remoteOfficeID.equals("") && !remoteOfficeID.equals("-1")) {
					String crit = " AND psl.BRANCH_OFFICE_ID="+Long.parseLong(remoteOfficeID);
					return  crit;
				} else {
					if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
						// Admin/Remote Office user getting the branch office details for collection
						// take the collection ID and get all branch office using CollnToResources
						// Now get the branch Office using the logged in User
						String collectionID = request.getParameter("collId");
						if(collectionID == null){ 
							collectionID = ((Long)request.getAttribute("collId")).toString();
						}
						
						// Users managing all computers see every branch office holding the
						// collection's resources. Other users see only offices mapped to their
						// login, through the join added inside the if below.
						Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);

						// The join path runs from the collection's resources to their branch
						// membership and then to the office details; only the office id is used
						// afterwards.
						SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
						sq.addJoin(new Join("CollnToResources","BranchMemberResourceRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
						sq.addJoin(new Join("BranchMemberResourceRel","BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
						sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
						sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
						Criteria crit = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),Long.parseLong(collectionID),QueryConstants.EQUAL);
						if(!isAllManagedUser) {
							sq.addJoin(new Join("BranchOfficeDetails","UserRemoteOfficeMapping", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
							crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL));
						}
						sq.setCriteria(crit);
						DataObject dobj = SyMUtil.getPersistence().get(sq);
						if(dobj.isEmpty()){
							// When no office is reachable, the filter keeps only rows that have no
							// branch office, rather than dropping the filter.
							return  " AND psl.BRANCH_OFFICE_ID IS NULL";
						}
						else{
							// The first id starts the list and later ids get a leading comma. For
							// example, offices 3 and 7 give " AND psl.BRANCH_OFFICE_ID IN (3,7)".
							Iterator iterator = dobj.getRows("BranchOfficeDetails");
							StringBuilder remoteOfficeList = null;
							while (iterator.hasNext()) {
								Row row = (Row) iterator.next();
								if(remoteOfficeList == null) {
								remoteOfficeList = new StringBuilder();	
								remoteOfficeList.append(row.get("BRANCH_OFFICE_ID").toString());
								continue;
								}
								remoteOfficeList.append(","+row.get("BRANCH_OFFICE_ID").toString());
							}
							if(remoteOfficeList != null && !remoteOfficeList.equals("")) {
								return  " AND psl.BRANCH_OFFICE_ID IN ("+remoteOfficeList+")";
							}
						}
						
					} else {
						return  "";
					}
					
				}
				
			}
			else if(variableName.equals("SCRITERIA"))
			{
				// The parent's criteria is the base, and each view-specific clause is appended
				// with "and".
				String crit = super.getVariableValue(viewCtx, variableName);
				
				if(uniqueID.equalsIgnoreCase("testGroupApprovedPatchView")) 
				{
					// For the approved view, only statuses updated after the collection was
					// created and with status id 211 are kept, limited to the supported patch
					// types.
					crit =  crit + " and cps.UPDATED_TIME >=coll.CREATION_TIME ";
					crit = crit + " and cps.STATUS_ID=211 and ppt.STATUS IN ("+PatchUtil.getInstance().SupportedPatchTypesStr()+")"; 
					String period = request.getParameter("period");
					String startDateStr = request.getParameter("startDate");
					String endDateStr = request.getParameter("endDate");
					Hashtable startEndDates = null; 
					Long startDate  = null;
					Long endDate    = null;
					
					// A period other than empty or -1 takes precedence and is turned into both
					// bounds. Otherwise the startDate and endDate strings are parsed, and each
					// bound is appended only if it is not null.
					if(period != null &&  !period.equals("") && !period.equals("-1")){
						startEndDates = Utils.getStartAndEndDates(period); 
					}
					if(startEndDates != null)  {
						startDate = (Long) startEndDates.get("startDate");
						endDate   = (Long) startEndDates.get("endDate");
					} else {
						startDate = Utils.getTime(startDateStr); 
						endDate   = Utils.getTime(endDateStr);
					}
					if(startDate != null) {
						crit = crit + " and cps.UPDATED_TIME >= "+ startDate; 
					}
					if(endDate != null) {
						crit = crit + " and cps.UPDATED_TIME <= "+ endDate; 
					}
					
					if(request.getParameter("patchList") != null){
						String patches = request.getParameter("patchList");
						// only a comma separated list of numeric patch ids is accepted
						if(patches != null && !patches.equals("") && patches.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")){
							crit = crit + " and p.PATCHID IN ("+patches+")";
						}
					}
				}	
				
				if (uniqueID.equalsIgnoreCase("testGroupPatchView") 
						|| uniqueID.equalsIgnoreCase("testGroupFailedPatchView")
						||uniqueID.equalsIgnoreCase("testGroupUnapprovedPatchView"))
				{
					// These three views exclude superseded patches.
					crit = crit + " and p.ISSUPERCEDED=0 and ppt.status IN ("+PatchUtil.getInstance().SupportedPatchTypesStr()+")";
					
					// Only the exact value "211" keeps that status. Any other approveStatus value,
					// or none at all, restricts the view to patches with no status row.
					if (request.getParameter("approveStatus") != null)
					{
						String approveStatus = request.getParameter("approveStatus");
						if(approveStatus.equals("211"))
							crit = crit + " and cps.STATUS_ID="+approveStatus;
						else
							crit = crit + " and cps.STATUS_ID IS NULL";
					}
					else
					{
						crit = crit + " and cps.STATUS_ID IS NULL";
					}
					
					if (request.getParameter("patchList") != null)
					{
						String patches = request.getParameter("patchList");
						// only a comma separated list of numeric patch ids is accepted
						if(patches != null && !patches.equals("") && patches.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")){
							crit = crit + " and p.PATCHID IN ("+patches+")";
						}
					}
					
					if (request.getParameter("downloadStatus") != null)
					{
						// A non-numeric value makes parseInt throw. The outer catch then discards
						// every clause built so far and returns the parent's value.
						int downloadStatus = Integer.parseInt(request.getParameter("downloadStatus"));
						if (downloadStatus != -1)
							crit = crit + " and psl.STATUS_ID="+downloadStatus;
					}
					if (request.getParameter("patchDepStatus") != null)
					{
						int patchDepStatus = Integer.parseInt(request.getParameter("patchDepStatus"));
						// A value of 0 keeps patches with neither installed nor failed counts, and
						// 1 keeps patches with at least one failure. Any other value adds nothing.
						if(patchDepStatus == 0)
							crit = crit + " and (q3.INSTALLED IS NULL and q2.FAILED IS NULL)";
						else if(patchDepStatus == 1)
							crit = crit + " and q2.FAILED > 0";
					}
				}

				// The patchType and severity filters apply to every view, and -1 means no filter.
				if (request.getParameter("patchType") != null)
				{
					int patchType = Integer.parseInt(request.getParameter("patchType"));
					if (patchType != -1)
						crit = crit + " and ppt.TYPE="+patchType;
				}
				
				if (request.getParameter("severity") != null)
				{
					int severity = Integer.parseInt(request.getParameter("severity"));
					if (severity != -1)
						crit = crit + " and p.SEVERITYID="+severity;
				}
				if (request.getParameter("patchStatus") != null)
				{
					String patchStatus = request.getParameter("patchStatus");
					int patchStatusVal = -1;
					if (patchStatus.equalsIgnoreCase("missing"))
						patchStatusVal = 201;
					else if (patchStatus.equalsIgnoreCase("installed"))
						patchStatusVal = 202;
					else if (patchStatus.equalsIgnoreCase("failed"))
						patchStatusVal = 206;
				}
				// The per-system view limits users without the All_Managed_Computer role to
				// resources mapped to their login.
				if(uniqueID.equalsIgnoreCase("testGroupViewForSystem")){
	    			if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")){
	    				String cUser = new Criteria(new Column("UserResourceMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL).toString();
	    				crit = crit+" and "+ cUser;
	    			}
	    			
	    			// Unlike the outer handler, a failure here returns the criteria built up to
	    			// that point instead of the parent's value.
	    			try {
	    			String deployStatus = request.getParameter("deployStatus");
					if (deployStatus != null && !deployStatus.equals("-1"))
					{
						int deployStatusInt = Integer.parseInt(deployStatus);
						crit = crit + " and ctr.STATUS = "+deployStatusInt;
					}
	    			
					String domain = request.getParameter("domain");
					if (domain != null && !"all".equals(domain))
					{
						// The domain is URL-decoded and its single quotes are doubled before it is
						// placed inside the quoted literal. The value "all" means no domain
						// filter.
						domain = URLDecoder.decode(domain,"UTF-8");
						crit = crit + " and r.DOMAIN_NETBIOS_NAME = \'"+domain.replace("'", "''")+"\'";
					}
					
					String branchId = request.getParameter("branchOffice");
					// The branch office id is accepted only if it is an optional minus sign
					// followed by digits.
					if (branchId != null && !branchId.equals("-1") && branchId.matches("-?\\d+"))
					{
						crit = crit + " and bmr.BRANCH_OFFICE_ID = "+branchId;
					}
					
					String liveStatus = request.getParameter("liveStatus");
					if (liveStatus != null && !liveStatus.equals("-1"))
					{
						int liveStatusInt = Integer.parseInt(liveStatus);
						String liveStatusCrit = new Criteria(Column.getColumn("ResourceLiveStatus","STATUS"),liveStatusInt,QueryConstants.EQUAL).toString();
						crit = crit + " and "+ liveStatusCrit;
					}
	    			} catch(Exception e) {
	    				e.printStackTrace();
	    				return crit;
	    			}
					
					
				}
				return crit; 
			}
			
			else if(variableName.equals("SCRITERIA1")){
				// The always-true expression keeps the placeholder valid SQL for users who see all
				// computers.
				String crit = "(1=1)";
    			if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")){
    				crit = new Criteria(new Column("UserResourceMapping","LOGIN_ID"),loginID,QueryConstants.EQUAL).toString();
    			}
    			
    			return crit;

			}			
			else if((variableName.equals("LANG_JOIN_CRIT"))) 
			{
				int languageid = PatchUtil.getInstance().getPatchDefaultLanguageId(); 
			    // Rows for language id 0 and for the default patch language are both kept.
			    String criteria  = "and ppl.LANGUAGEID IN (0,"+languageid+") ";
			    return criteria;
			}
			else if(variableName.equals("RBCA_JOIN")){
				String rbcaJoinStr = "";
    			if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")){
    				// This join supplies the UserResourceMapping table that the SCRITERIA1 and
    				// testGroupViewForSystem criteria filter on; users with the
    				// All_Managed_Computer role get no join.
    				rbcaJoinStr =  "INNER JOIN UserResourceMapping on r.RESOURCE_ID = UserResourceMapping.RESOURCE_ID ";
    			}
    			
    			return rbcaJoinStr;

    		}
			else if (variableName.equals("COLL_JOIN")) 
			{
			    if (uniqueID.equalsIgnoreCase("testGroupApprovedPatchView")) 
			    {
			    	// The coll alias is needed by the approved view's coll.CREATION_TIME clause in
			    	// SCRITERIA. Other views fall through to the parent's value.
			    	return "INNER JOIN Collection coll on ctp.COLLECTION_ID=coll.COLLECTION_ID";
			    }				
			}
			else if (variableName.equals("CUST_AFF_JOIN")) 
			{
			    if (uniqueID.equals("testGroupPatchView") 
			    		|| uniqueID.equalsIgnoreCase("testGroupFailedPatchView")
			    		|| uniqueID.equalsIgnoreCase("testGroupUnapprovedPatchView")) 
			    {
			    	// The value is unboxed to a long, so a null customer id throws and the
			    	// parent's value is returned.
			    	long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			    	return "INNER JOIN CustAffPatchStatus on  ctp.PATCHID=CustAffPatchStatus.PATCH_ID and CustAffPatchStatus.CUSTOMER_ID="+customerId;
			    }				
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This line is reached for unhandled variable names, for handled branches that return
		// nothing, and after any exception.
		return super.getVariableValue(viewCtx, variableName);
	}
}
