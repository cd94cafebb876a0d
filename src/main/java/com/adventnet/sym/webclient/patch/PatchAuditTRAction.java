/*
 * Builds the filter for a patch audit table view from request parameters before the table
 * retriever runs the query. setCriteria first rewrites the conditions of the Collection,
 * CustomerPatchStatus and UninstallPatchRel joins already in the query. It then ANDs together
 * customer, superseded, supported-type, status, patch, resource and language conditions, and adds
 * left joins to PatchStoreLocation or TechBODownloadSummary when the criteria JSON names those
 * filters. The combined criteria is set on the query before the parent's setCriteria runs, and the
 * resulting SQL is logged. includeNotJoinedTables adds joins when a criteria string mentions
 * certain columns.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchAuditTRAction extends DCTableRetrieverAction {
	private static String className = PatchAuditTRAction.class.getName();
	private static Logger out = Logger.getLogger(className);
	/**
	 * Any exception while building the criteria is rethrown as a RuntimeException, so the parent
	 * setCriteria and the SQL logging run only once the whole criteria has been built.
	 */
	@Override
	public void setCriteria( SelectQuery selectQuery , ViewContext viewCtx){
		HttpServletRequest request =  viewCtx.getRequest();
		try {
			String jsonString = request.getParameter("jsonObj");
			// Without a jsonObj parameter an empty criteria list is parsed. If decoding fails, the
			// raw string is kept and parsed as is, and a parse failure ends in the
			// RuntimeException below.
			if (jsonString == null) {
				jsonString = "{\"criteria\":[]}" ;
			}
			else{
				try{
                    jsonString=URLDecoder.decode(jsonString,"UTF-8");
				}catch(Exception ee) {ee.printStackTrace();}
			}
			JSONObject jsonObject = new JSONObject(jsonString);

			// Walks the joins already on the query and replaces their conditions. Matching is on
			// the referenced table alias, ignoring case, so joins with any other alias keep their
			// conditions.
			Iterator joins = selectQuery.getJoins().iterator();
			while(joins.hasNext()){

				Join join = (Join) joins.next();
				String table = join.getReferencedTableAlias();
				if(table.equalsIgnoreCase("Collection")){

					// Collection rows join only where InstallPatchStatus.COLLECTION_ID equals
					// theirs and is not null.
					Criteria joinCrit = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),Column.getColumn("Collection", "COLLECTION_ID"),QueryConstants.EQUAL);
					Criteria statusCrit = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),null,QueryConstants.NOT_EQUAL);
					join.setCriteria(joinCrit.and(statusCrit));
					continue;
				}

				if(table.equalsIgnoreCase("CustomerPatchStatus")){
					// Joined CustomerPatchStatus rows are limited to the current customer's rows
					// for the same patch. This id is read before the default to customer 1 below
					// is applied.
					Long custId =CustomerInfoUtil.getInstance().getCustomerId();
					Criteria joinCrit = new Criteria(Column.getColumn("CustomerPatchStatus","PATCH_ID"),Column.getColumn("Patch", "PATCHID"),QueryConstants.EQUAL);
					Criteria resourceCrit =  new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
					join.setCriteria(resourceCrit.and(joinCrit));
					continue;
				}

				if(table.equalsIgnoreCase("UninstallPatchRel")){
					Criteria patchCriteria = new Criteria( Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("UninstallPatchRel", "PATCHID"), QueryConstants.EQUAL);
					Criteria languageCriteria = new Criteria( Column.getColumn("PMPatchLocation", "LANGUAGEID"), Column.getColumn("UninstallPatchRel", "LANGUAGEID"), QueryConstants.EQUAL);
                    // Uninstall entries match only with equal patch and language ids and an
                    // UNINSTALL_FOR of 1 or 3.
                    Criteria uninstallTypeCriteria = new Criteria( Column.getColumn("UninstallPatchRel", "UNINSTALL_FOR"), new long[]{1L,3L},QueryConstants.IN);
					join.setCriteria(patchCriteria.and(languageCriteria).and(uninstallTypeCriteria));
				}
			}
			
			Long custId =CustomerInfoUtil.getInstance().getCustomerId();
			// When no customer id is set, customer 1 is used for every later condition and join.
			if(custId == null) {
				custId = 1L;
			}

			//Get the LoginID.
			Long loginID = SYMClientUtil.getLoginId(request);
			
			// String.valueOf turns a missing parameter into the text "null" rather than null.
			String isScheduledReport=String.valueOf(request.getParameter("isScheduledReport")); //NO I18N
			String scheduleID = String.valueOf(request.getParameter("scheduleID"));//NO I18N
			
			ReportCriteriaUtil rcu  = ReportCriteriaUtil.getInstance();

			Criteria custCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
			// Rows with a null CustomerPatchStatus.CUSTOMER_ID also pass, alongside rows for this
			// customer.
			Criteria custPatchCrit = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),custId,QueryConstants.EQUAL).or(new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),null,QueryConstants.EQUAL));
			Criteria criteria = new Criteria(Column.getColumn("PMPatchLocation","TYPE"), 0,QueryConstants.EQUAL,false);
			criteria = custCrit.and(custPatchCrit).and(criteria);

			// Superseded patches are dropped, and only patch types whose STATUS is among
			// PatchUtil's supported types remain.
			Criteria sbidCrit=new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
			Criteria suppCrit= new Criteria(Column.getColumn("PMPatchType","STATUS"),PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
			criteria = criteria.and(sbidCrit).and(suppCrit);
			// Restrict the patch status according to the detail view being shown
			String viewName = viewCtx.getUniqueId();
			// The two named detail views fix the status. Any other view reads patchStatus, where
			// an absent or empty value or -1 means installed or missing.
			if(viewName.equalsIgnoreCase("missingDetailView")){ //NO I18N
				criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_MISSING,QueryConstants.EQUAL));
			}else if(viewName.equalsIgnoreCase("installedDetailView")){ //NO I18N
				criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL));
			}else{
				String patchStatus = request.getParameter("patchStatus");;//NO I18N
				if(patchStatus == null || patchStatus.equals("") || patchStatus.equals("-1")){
					criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"),new Integer[]{StatusConstants.PATCH_INSTALLED,StatusConstants.PATCH_MISSING},QueryConstants.IN)); //NO I18N
				}else{//NO I18N
					// A non-numeric patchStatus throws here, which fails the request.
					criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), Integer.valueOf(patchStatus), QueryConstants.EQUAL));
				}
			}

			// -1 means no selection. A non-numeric id throws NumberFormatException, which ends in
			// the RuntimeException below.
			String selectedPatchId = request.getParameter("selectedPatchId");//NO I18N
			if( (selectedPatchId != null) && !selectedPatchId.equalsIgnoreCase("-1")){ //NO I18N
				criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","PATCH_ID"),Integer.valueOf(selectedPatchId),QueryConstants.EQUAL));
			}

			String selectedResourceId = request.getParameter("selectedResourceId");//NO I18N
			if( (selectedResourceId != null) && !selectedResourceId.equalsIgnoreCase("-1")){ //NO I18N
				criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","RESOURCE_ID"),Long.valueOf(selectedResourceId),QueryConstants.EQUAL));
			}

			// selectedStatus is ANDed with the view's status condition rather than replacing it.
			// For example, installedDetailView with selectedStatus=missing requires two different
			// STATUS_ID values and matches no row. "failed" keeps missing patches whose deploy
			// status is PATCH_DEPLOY_FAIL, and any other value adds nothing.
			String selectedStatus = request.getParameter("selectedStatus");//NO I18N
			if( (selectedStatus != null) && !selectedStatus.equalsIgnoreCase("")){ //NO I18N
				if( selectedStatus.equalsIgnoreCase("missing")){ //NO I18N
					criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));
				}else if(selectedStatus.equalsIgnoreCase("installed")){ //NO I18N
					criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL));
				}else if(selectedStatus.equalsIgnoreCase("failed")) { //NO I18N
					criteria = criteria.and(new Criteria(Column.getColumn("AffectedPatchStatus","STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL));//installation failed patches remain in missing state
					criteria = criteria.and(new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL));
					}
			}


			//Check the language, download status and DS download status filters selected in criteria
			String criteriaJSONString = request.getParameter("criteriaJSON"); //NO I18N
			String isDCViewFilterReset= request.getParameter("isDCViewFilterReset"); //NO I18N
			// The saved view state is used only when the request carries neither criteriaJSON nor
			// isDCViewFilterReset. A reset request without criteriaJSON therefore applies no
			// filter JSON.
			criteriaJSONString = ((criteriaJSONString == null) && (isDCViewFilterReset == null))?(String)viewCtx.getStateParameter("criteriaJSON"):criteriaJSONString;
			boolean isLangFilterAvailable=false;
			boolean isDownloadStatusFilterAvailable=false;
			boolean isDSDownloadStatusFilterAvailable=false;
			// The text is URL-decoded and must hold a "criteria" array; otherwise getJSONArray
			// throws.
			if((criteriaJSONString != null) && !criteriaJSONString.equals("")) {
				criteriaJSONString=URLDecoder.decode(criteriaJSONString,"UTF-8");
				out.log(Level.INFO,"criteriaJSON for detailed view  ----- "+criteriaJSONString); //NO I18N
				JSONObject criteriaJSON= new JSONObject(criteriaJSONString); 
				JSONArray criteriaArray = criteriaJSON.getJSONArray("criteria");

				isLangFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray,"dc.common.COMPUTER","LANGUAGEID"); //NO I18N
				// When a download status filter on PatchStoreLocation is present, a left join ties
				// PatchStoreLocation to PMPatchLocation by patch id, keeping only store rows with
				// status PATCH_DLOAD_AVAILABLE.
				isDownloadStatusFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray,"desktopcentral.common.patch","STATUS_ID","PatchStoreLocation"); //NO I18N

				if(isDownloadStatusFilterAvailable){
					Criteria joinCrit1 = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("PatchStoreLocation","PATCHID"),QueryConstants.EQUAL);
					Criteria joinCrit2 = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),StatusConstants.PATCH_DLOAD_AVAILABLE,QueryConstants.EQUAL);
					Criteria joinCriteria = joinCrit1.and(joinCrit2);

					if(isLangFilterAvailable) {
						// With a language filter, store rows must be in the chosen languages or
						// have LANGUAGEID 0.
						Criteria langCrit = new Criteria( Column.getColumn("PatchStoreLocation", "LANGUAGEID"),PatchFilterUtil.getInstance().getLangListFromJSON(criteriaArray),QueryConstants.IN);
						Criteria mutliLangCrit = new Criteria(Column.getColumn("PatchStoreLocation","LANGUAGEID"), 0, QueryConstants.EQUAL);
						langCrit = langCrit.or(mutliLangCrit);
						joinCriteria = joinCriteria.and(langCrit);
					}
					Join patchStoreLocationJoin = new Join("PMPatchLocation","PatchStoreLocation",joinCriteria,Join.LEFT_JOIN); //NO I18N
					selectQuery.addJoin(patchStoreLocationJoin);
				}

				isDSDownloadStatusFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray,"desktopcentral.common.patch","PATCH_ID","TechBODownloadSummary"); //NO I18N
				if(isDSDownloadStatusFilterAvailable){
					Criteria joinCrit1 = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("TechBODownloadSummary","PATCH_ID"),QueryConstants.EQUAL);
					// The summary join is limited to the logged-in technician and to the customer
					// id after its default to 1.
					Criteria joinCrit2 = new Criteria(Column.getColumn("TechBODownloadSummary","TECH_ID"),loginID,QueryConstants.EQUAL);
					Criteria joinCrit3 = new Criteria(Column.getColumn("TechBODownloadSummary","CUSTOMER_ID"),custId,QueryConstants.EQUAL);
					Criteria joinCriteria = joinCrit1.and(joinCrit2).and(joinCrit3) ;
					Join boDownloadSummaryJoin = new Join("PMPatchLocation","TechBODownloadSummary",joinCriteria,Join.LEFT_JOIN); //NO I18N
					selectQuery.addJoin(boDownloadSummaryJoin);
				}
			}
			//Without a language filter, only language-neutral and default language patches are included
			if(!isLangFilterAvailable) {
				criteria = criteria.and(Column.getColumn("PMPatchLocation","LANGUAGEID"),new Integer[] {0,PatchUtil.getInstance().getPatchDefaultLanguageId()},QueryConstants.IN);
			}

			// Replaces any criteria the query already had with the combined one, which the
			// parent's setCriteria then receives.
			selectQuery.setCriteria(criteria);

		}catch(Exception ee) {ee.printStackTrace(); throw new RuntimeException(ee);}
		super.setCriteria(selectQuery, viewCtx);
		try {
			// The SQL is generated only for logging; a construction failure is printed and the
			// view still proceeds.
			String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			out.log(Level.INFO, "Patch Audit Query :" + sQuery); //NO I18N
		} catch (QueryConstructionException e) {
			e.printStackTrace();
		}
		out.log(Level.FINE, "Finished ApplicablePatchesTRAction.setCriteria()"); //NO I18N
	}

	/**
	 * Chooses joins by substring tests on scrit, so a column name appearing anywhere in the text
	 * triggers its join. Exceptions are printed and swallowed, and joins added before the failure
	 * stay on the query.
	 */
	private void includeNotJoinedTables(SelectQuery selectQuery ,String scrit,Long custId,Long loginID,JSONObject jsonObject){
		try{
			if(scrit.contains("Vendor.NAME")){
				Join vendorJoin=new Join("Patch","Vendor",new String[]{"VENDORID"},new String[]{"VENDORID"},Join.INNER_JOIN);
				selectQuery.addJoin(vendorJoin); 
			}
			// TechAffPatchStatus is joined per technician and customer, then CustomerPatchStatus
			// is joined through it on both patch and customer id.
			if(scrit.contains("CustomerPatchStatus.STATUS_ID")){ 
				Criteria techStatusCrit=new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"),custId,QueryConstants.EQUAL);
				Criteria techCrit=new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"),loginID,QueryConstants.EQUAL);
				Criteria joincriteria=( new Criteria(Column.getColumn("Patch","PATCHID"),Column.getColumn("TechAffPatchStatus","PATCH_ID"),QueryConstants.EQUAL)).and(techStatusCrit).and(techCrit);
				Join techAffJoin=new  Join("Patch","TechAffPatchStatus",joincriteria,Join.LEFT_JOIN);
				selectQuery.addJoin(techAffJoin);
				Join customerJoin=new Join("TechAffPatchStatus","CustomerPatchStatus",new String[]{"PATCH_ID","CUSTOMER_ID"},new String[]{"PATCH_ID","CUSTOMER_ID"},Join.LEFT_JOIN);
				selectQuery.addJoin(customerJoin);
			}

			if(scrit.contains("PatchStoreLocation.STATUS_ID")){  
				Join pmpatchlocJoin=new Join("PMPatchLocation","PatchStoreLocation",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN);
				selectQuery.addJoin(pmpatchlocJoin);
				// Searches for the first join in query order whose alias is PatchStoreLocation,
				// which may be one that existed before the join just added. Its condition becomes
				// available status plus, when the JSON yields languages, those language ids.
				Iterator it=selectQuery.getJoins().iterator();
				while(it.hasNext()) {
					Join join=(Join) it.next();
					String table=join.getReferencedTableAlias();
					if(table.equalsIgnoreCase("PatchStoreLocation")){
						Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),Column.getColumn("PatchStoreLocation","PATCHID"),QueryConstants.EQUAL);
						Criteria statusCrit =  new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),StatusConstants.PATCH_DLOAD_AVAILABLE,QueryConstants.EQUAL);
						//Add Language Criteria
						Integer languages[]=PatchFilterUtil.getInstance().getLanguageIdFromJSon(jsonObject);
						if(languages != null) {
							statusCrit=statusCrit.and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"),languages,QueryConstants.IN));
						}
						join.setCriteria(patchCrit.and(statusCrit));
						break;
					}
				}
			}

			if(scrit.contains("CustomResource.NAME")){
				Join cgmemberJoin=new Join("Resource","CustomGroupMemberRel",new String[]{"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"},Join.LEFT_JOIN);
				selectQuery.addJoin(cgmemberJoin); 

				// Resource is joined a second time under the alias CustomResource to reach the
				// group. Distinct is turned on because a member in several groups would otherwise
				// repeat rows.
				Join cgJoin=new Join("CustomGroupMemberRel","Resource",new String[] {"GROUP_RESOURCE_ID"},new String[]{"RESOURCE_ID"},"CustomGroupMemberRel", "CustomResource",Join.LEFT_JOIN);
				selectQuery.addJoin(cgJoin);
				selectQuery.setDistinct(true);
			}
		}catch(Exception ee){ee.printStackTrace();}
	}

}
