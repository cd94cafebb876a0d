/*
 * Builds the filtered query behind the patch listing tables of the web client. getSelectQuery
 * returns the superclass query as it is. setCriteria then does the real work in three steps.
 * First, when a customer is known, it rewrites the conditions of some existing joins. Next, it
 * ANDs request-driven filters onto a single criteria and may add the CollectionToPatch and
 * MSServicePack joins. Last, it installs that criteria with DISTINCT and then hands the query to
 * the superclass setCriteria.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class AllPatchTRAction extends DCTableRetrieverAction {
    /**
     * The logger is named after the class; it brackets setCriteria with FINE entries and writes
     * the generated SQL at WARNING level.
     */
    static String className = AllPatchTRAction.class.getName();
    static Logger out = Logger.getLogger(className);
 
    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        // All filtering for this view happens in setCriteria, which receives the query built here.
        SelectQuery selectQuery = super.getSelectQuery(customViewId, viewCtx);
        String viewName = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();

        return selectQuery;
    }
          

	/**
	 * Builds the WHERE clause for the patch views from request parameters. A parameter that is
	 * null, empty or "-1" adds no filter. Any exception in the try block is logged and leaves the
	 * query with a criteria that matches no rows. super.setCriteria still runs afterwards.
	 */
	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
	{
		out.log(Level.FINE,"Entered into AllPatchTRAction.setCriteria()");
		HttpServletRequest request = viewCtx.getRequest();
		String viewName = viewCtx.getUniqueId();
		// Each parameter is read once up front; depStatusId can be overwritten later when
		// patchStatus is "Failed".
		String resId = request.getParameter("resourceId");
		String patchStatus = request.getParameter("patchStatus");
		String patchType = request.getParameter("patchType");
		String productId = request.getParameter("productId");
		String servicePackId = request.getParameter("servicePackId");
		String severity = request.getParameter("severity");
		String collId = request.getParameter("collId");
		String testGroup = request.getParameter("testGroup");
		String approveStatus = request.getParameter("approveStatus");
		String depStatusId = request.getParameter("depStatusId");
		// Default language id when none is requested.
		String langId = "1";
		// The language id must be numeric, because it is parsed when the language filter is built;
		// a non-numeric value throws and ends in the catch block.
		if (request.getParameter("languageId") != null) {
			langId = request.getParameter("languageId");
		}
		Criteria crit = null;
		Criteria resCrit=null;
		try {
			// The customer of the current context is preferred over the one derived from the
			// resource.
			Long custId = CustomerInfoUtil.getInstance().getCustomerId();
			if (custId == null && resId != null && !resId.equals("")) {
				// This is reached only when no current customer is set. The customer then comes
				// from the resource; without a resourceId the -1 resource fallback below applies.
				custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.valueOf(resId));
			}
			// Joins are rewritten only when a customer is known; otherwise each keeps the
			// condition the view defined.
			if (custId != null) {
				Iterator it = selectQuery.getJoins().iterator();
				while(it.hasNext()) {
					Join join = (Join)it.next();
					String table = join.getReferencedTableAlias();
					// Ties CustomerPatchStatus to both the patch and the current customer, so the
					// approval columns used by later filters come from that customer's rows.
					if (table.equalsIgnoreCase("CustomerPatchStatus")) {
						Criteria patchCrit  = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),Column.getColumn("CustomerPatchStatus","PATCH_ID"),QueryConstants.EQUAL);
						Criteria custCrit  = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
						join.setCriteria(patchCrit.and(custCrit));
					}
					else if (table.equalsIgnoreCase("Collection")) {
						Criteria join1Crit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"), Column.getColumn("Collection", "COLLECTION_ID"), QueryConstants.EQUAL);
						Criteria join2Crit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"),null,QueryConstants.NOT_EQUAL);
						join.setCriteria(join1Crit.and(join2Crit));
					}
					else if (table.equalsIgnoreCase("UninstallPatchRel")) {
						// UninstallPatchRel must match PMPatchLocation on both patch and language,
						// and its UNINSTALL_FOR must be one of the listed values.
						Criteria joinCriteria1 = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("UninstallPatchRel","PATCHID"),QueryConstants.EQUAL);
						Criteria joinCriteria2 = new Criteria(Column.getColumn("PMPatchLocation","LANGUAGEID"),Column.getColumn("UninstallPatchRel","LANGUAGEID"),QueryConstants.EQUAL);
						Criteria joinCriteria3 = new Criteria(Column.getColumn("UninstallPatchRel","UNINSTALL_FOR"),new long[]{1,3},QueryConstants.IN);
						join.setCriteria(joinCriteria1.and(joinCriteria2).and(joinCriteria3));
					}
				}
			}
		
			out.log(Level.FINE,"resId : "+resId+
							" , patchStatus : "+patchStatus+
							", patchType : "+patchType +
							", productId : "+productId+
							" , servicepackId : "+servicePackId+
							", serverity : "+severity +
							", approvedStatus : "+approveStatus);

			// Example: resourceId "42" gives AffectedPatchStatus.RESOURCE_ID = "42" AND
			// ResourceToMSSoftware.RESOURCE_ID = 42L. A non-numeric id throws in Long.valueOf and
			// ends in the catch block.
			if(resId!=null && !resId.equals("") && !resId.equals("-1"))
			{
			Column resColumn = Column.getColumn("AffectedPatchStatus","RESOURCE_ID");
		
			 resCrit=new Criteria(resColumn,resId,QueryConstants.EQUAL);
			crit=resCrit;
			Criteria resToMSCrit = new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"),Long.valueOf(resId),QueryConstants.EQUAL);
			crit=crit.and(resToMSCrit);
			}else {
				// Null, empty and "-1" resource ids all select resource -1 instead of leaving the
				// resource unfiltered.
				crit = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), -1, QueryConstants.EQUAL);
				crit.and(new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), -1, QueryConstants.EQUAL));
 				
				try {
					Logger pmLogger = Logger.getLogger("PatchManagementLogger");
					pmLogger.log(Level.INFO,"Resource_ID is (null||''||-1) , hence setting -1 in criteria");
					
					// Logs the current request URL and the Referer path for tracing. A malformed
					// Referer is caught here, so crit is not affected.
					StringBuffer reqURL = request.getRequestURL();
					URL url = new URL(request.getHeader("Referer"));
					String parentReqURL = url.getPath();
					pmLogger.log(Level.INFO,"reqURL "+reqURL);
					pmLogger.log(Level.INFO,"parentReqURL "+parentReqURL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
			}

			
				// For a test group, an inner join to CollectionToPatch keeps only the patches of
				// collection collId.
				if(testGroup!=null && testGroup.equalsIgnoreCase("true"))
				{
					Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
					Criteria joinCriteria1 = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),Column.getColumn("CollectionToPatch","PATCHID"),QueryConstants.EQUAL);

					Join ctpJoin = new Join("AffectedPatchStatus","CollectionToPatch",joinCriteria1.and(collCrit),Join.INNER_JOIN);
					selectQuery.addJoin(ctpJoin);
				}

				// Keeps non-superseded patches whose patch type status is one of the types
				// PatchUtil reports as supported.
				Criteria patchCrit  = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
				Criteria crit2  = new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN);
				crit=crit==null?patchCrit:crit.and(patchCrit).and(crit2);

				// The resource's customer must equal the CustomerPatchStatus customer, or that
				// customer column must be null.
				Criteria custCrit  = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),QueryConstants.EQUAL);
				Criteria nullCrit  = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),null,QueryConstants.EQUAL);
				Criteria custPatchStatusCrit = custCrit.or(nullCrit);
				crit = crit.and(custPatchStatusCrit);
				
				// "Missing" and "Failed" map to PATCH_MISSING and any other non-empty value maps
				// to PATCH_INSTALLED. "Failed" also forces depStatusId, which replaces any
				// requested value before the deployment filter reads it.
				if(patchStatus!=null && !patchStatus.equals("") && !patchStatus.equals("-1"))
				{	
					int patchStatusId = StatusConstants.PATCH_INSTALLED;
					if(patchStatus.equals("Missing")){
						patchStatusId = StatusConstants.PATCH_MISSING;
					}else if(patchStatus.equals("Failed")) {
						patchStatusId = StatusConstants.PATCH_MISSING;
						depStatusId = "206";
					}
					Column statusColumn = Column.getColumn("AffectedPatchStatus","STATUS_ID");
					Criteria statusCrit = new Criteria(statusColumn,patchStatusId,QueryConstants.EQUAL);
					crit = crit.and(statusCrit);
				}
		
				// patchType must be numeric, else the parse throws. In a test group the type must
				// match exactly. Otherwise 0 adds no filter, 1 excludes the TP_UPDATE_ARRAY types,
				// and any other value keeps only those types; for example "2" gives TYPE IN
				// TP_UPDATE_ARRAY.
				if(patchType!=null && !patchType.equals("")  && !patchType.equals("-1"))
				{
					Column patchTypeColumn = Column.getColumn("PMPatchType","TYPE");
					Criteria patchTypeCrit =null;
					int type = Integer.parseInt(patchType);
							if(testGroup!=null && testGroup.equalsIgnoreCase("true")){
								patchTypeCrit  = new Criteria(patchTypeColumn,type,QueryConstants.EQUAL);
								crit =crit.and(patchTypeCrit);
							} else if (type!=0){
								if(type == 1){
									patchTypeCrit  = new Criteria(patchTypeColumn,EPMConstants.TP_UPDATE_ARRAY,QueryConstants.NOT_IN);
								}else{
									patchTypeCrit  = new Criteria(patchTypeColumn,EPMConstants.TP_UPDATE_ARRAY,QueryConstants.IN);
								}
								crit =crit.and(patchTypeCrit);
							}	

				}

				// Platform and vendor are read only here, and follow the same null, empty and "-1"
				// skip rule as the earlier parameters.
				String platFormId = request.getParameter("platFormId");
				if(platFormId!=null && !platFormId.equals("") && !platFormId.equals("-1"))
				{
					Column platformColumn = Column.getColumn("Platform","PLATFORM_ID");
					Criteria platformCrit =new Criteria(platformColumn,platFormId,QueryConstants.EQUAL);
					crit = crit.and(platformCrit);
				}

				String vendorName=request.getParameter("vendorName");
				if(vendorName!=null &&!vendorName.equals("") && !vendorName.equals("-1"))
				{
					Column vendorColumn = Column.getColumn("Vendor","NAME");
					Criteria vendorCrit =new Criteria(vendorColumn,vendorName,QueryConstants.EQUAL);
					crit=crit.and(vendorCrit);
				}

				// Only null and "-1" are skipped here. An empty severity is compared as is, and an
				// empty approveStatus fails the parse and ends in the catch block.
				if(severity!=null && !(severity.equals("-1")))
				{
					Column severityColumn = Column.getColumn("Patch","SEVERITYID");
					Criteria severityCrit = new Criteria(severityColumn,severity,QueryConstants.EQUAL);
					crit=crit.and(severityCrit);
				}
				
				if(approveStatus!=null && !(approveStatus.equals("-1")))
				{
					int approveType = Integer.parseInt(approveStatus);
					Criteria approveCrit = null;
					// approveStatus 0 selects CustomerPatchStatus rows marked approved; any other
					// number selects rows whose status is null.
					if(approveType == 0) {
						approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),StatusConstants.PATCH_APPROVED,QueryConstants.EQUAL);
					}else{
						approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),null,QueryConstants.EQUAL);
					}
					crit=crit.and(approveCrit);
				}

				/* Only patches still marked as affected */
				Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
				// The affected-status condition is applied on every successful path, whatever the
				// other parameters hold.
				crit = crit.and(affCrit);
				if(productId!=null && !productId.equals("") && !productId.equals("-1"))
				{
					Criteria crt1 = new Criteria(Column.getColumn("Product","PRODUCTID"),productId,QueryConstants.EQUAL);
					crit=crit.and(crt1);
				}

				if(servicePackId!=null && !servicePackId.equals("-1") && !servicePackId.equals("") )
				{
					// The MSServicePack join is added only when a service pack is requested,
					// matching SERVICEPACKID on both tables.
					Join joinE = new Join("PatchApplicableDetails","MSServicePack",new String[] {"SERVICEPACKID"},new String[] {"SERVICEPACKID"},Join.INNER_JOIN);
					selectQuery.addJoin(joinE);
					Criteria crt2  = new Criteria(Column.getColumn("MSServicePack","SERVICEPACKID"),servicePackId,QueryConstants.EQUAL);
					/* Only patches still marked as affected */
					Criteria crt3 = new Criteria(Column.getColumn("PatchApplicableDetails","AFFECTEDSTATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
					crit=crit.and(crt2).and(crt3);
				}
				/* Filter for Deployment Status column values. */
				if (depStatusId != null && !depStatusId.equals("-1")) {
					Integer depStatus = Integer.parseInt(depStatusId);
					if (depStatus != StatusConstants.PATCH_DEPLOY_NO_PENDING) {
						Criteria depStausCrit = null;
						if (depStatus == StatusConstants.PATCH_DEPLOY_FAIL) {
							depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), depStatus, QueryConstants.EQUAL);
						} else {
							int[] depStatusArray = {StatusConstants.PATCH_DEPLOY_REBOOT_PENDING, StatusConstants.PATCH_UNINSTALL_REBOOT_PENDING};
							depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), depStatusArray, QueryConstants.IN);
						}
						crit = crit.and(depStausCrit);
					}else{
						Criteria depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), null, QueryConstants.EQUAL);
						Criteria installedCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_INSTALL, QueryConstants.EQUAL);
						crit = crit.and(depStausCrit.or(installedCrit));
					}
				}
				
				// Language id 0 plus the requested language.
				Integer[] langIds = new Integer[]{0,Integer.parseInt(langId)};
				// Example: languageId "3" gives LANGUAGEID IN (0, 3); with no parameter the list
				// is (0, 1).
				Criteria langidCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), 
				langIds, QueryConstants.IN);
				crit = crit.and(langidCrit);
				
				String taskId =request.getParameter("taskId");
				if(taskId!=null && !taskId.equals("")){
					// The task's TYPE picks where the patch list comes from; a task id that is not
					// numeric throws and ends in the catch block.
					Long apdTaskId = Long.valueOf(taskId);
					DataObject taskDo = TaskUtil.getInstance().getTaskDetailsDO(apdTaskId);
					Row taskRow = taskDo.getRow("TaskDetails");
					Integer opType = (Integer) taskRow.get("TYPE");
					// Task type 18 takes its patch ids straight from
					// PatchConfigUtil.getPatchesForTask.
					if(opType.intValue() == 18) {
						List patchesList = (new PatchConfigUtil()).getPatchesForTask(apdTaskId);
						Criteria missingPatchCrit  = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),patchesList.toArray(),QueryConstants.IN);
						crit = crit.and(missingPatchCrit);
					} else {
						Object[] patchIds = null;
						int statusId = StatusConstants.PATCH_INSTALLED;
						// Mirrors the earlier status mapping, so "Failed" looks up missing patches
						// just as "Missing" does.
						if ("Missing".equals(patchStatus) || "Failed".equals(patchStatus)) {
							statusId =StatusConstants.PATCH_MISSING;
						}
						String tabSelection = request.getParameter("tabSelection");
						// resourceId must be numeric here, otherwise the catch below lists no
						// rows.
						patchIds = PatchUtil.getInstance().getAffectedPatchObject(Long.valueOf(resId), statusId, Long.valueOf(taskId), tabSelection);
						if (patchIds == null || patchIds.length == 0) {
							/** No patches found: filter on patch id 0 so the query returns no rows. **/
							int len = 1;
							long patchId = 0;
							patchIds = new Long[len];
							patchIds[0] = (patchId);
							out.log(Level.INFO,"Missing Patch String is empty.So setting criteria for Patch Id 0.");
						}
						// The final id list, or the single id 0, restricts
						// AffectedPatchStatus.PATCH_ID.
						Criteria missingPatchCrit  = new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),patchIds,QueryConstants.IN);
						crit = crit.and(missingPatchCrit);
						if(patchStatus != null && !patchStatus.equals("") && !patchStatus.equals("-1")) {
							// For "Available", only install rows updated at or after the creation
							// time of the task's deployment collection are kept.
							if(patchStatus.equals("Available")) {
								long time = (new PatchConfigUtil()).getDeploymentCollCreatedTime(Long.valueOf(taskId));
								Criteria installTimeCrit  = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),Long.valueOf(time),QueryConstants.GREATER_EQUAL);
								crit = crit.and(installTimeCrit);
							}
						}
					}
				}
				
				// Runs only for the integration view. The patchSelection filter applies only when
				// tabSelection is "integration", while the uninstall filter below applies on this
				// view regardless of tab.
				if(viewName.equalsIgnoreCase("integrationAllPatchesViewTable")) {
					if(request.getParameter("patchSelection") != null && request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equalsIgnoreCase("integration")){
					String patchIdList = request.getParameter("patchSelection");
					Criteria integCriteria = null;
					if(patchIdList.isEmpty()){
						// An empty selection compares PATCHID with null instead of leaving the
						// patch ids unfiltered.
						integCriteria = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.EQUAL);						
						crit = crit.and(integCriteria);
					}else{			
					// Example: "101,102" splits into the strings "101" and "102" for PATCHID IN;
					// the pieces are not trimmed.
					String[] patch = patchIdList.split(",");
					integCriteria = new Criteria(Column.getColumn("Patch", "PATCHID"), patch, QueryConstants.IN);
					crit = crit.and(integCriteria);
					}
				}
					// Uninstall status filter
				    if(request.getParameter("uninstallStatus") != null){
				    	// A non-numeric uninstallStatus throws, and the catch below lists no rows.
				    	int uninstallStatus = Integer.parseInt(request.getParameter("uninstallStatus"));
				    	Criteria uninstallStatusCriteria = new Criteria(Column.getColumn("Patch", "UNINSTALL_STATUS"),uninstallStatus,QueryConstants.EQUAL);
				    	crit = crit.and(uninstallStatusCriteria);
				    }
			}

				// The built criteria replaces any criteria already on the query. DISTINCT keeps
				// rows that the added joins duplicate from being listed twice.
				selectQuery.setCriteria(crit);
				selectQuery.setDistinct(true);
				// The SQL text is generated here only to be logged.
				String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
		} catch (Exception ex) {
				out.log(Level.WARNING,"Exception Occured while setting criteria ",ex);
				selectQuery.setCriteria(new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), -1, QueryConstants.EQUAL));
		}
				
				super.setCriteria(selectQuery, viewCtx);
				out.log(Level.FINE,"Finished AllPatchTRAction.setCriteria()");
	}
}
