/*
 * Builds the row filter for the all-patches view from request parameters. setCriteria first adds
 * the customer to the join conditions on CustomerPatchStatus and Collection. It then ANDs a chain
 * of criteria for resource, supersession, supported types, customer, status, type, platform,
 * vendor, severity, approval, product, service pack, deploy status, language, task and integration
 * selection. Most parameters are ignored when absent, empty or "-1". Any exception replaces the
 * whole filter with RESOURCE_ID = -1, and super.setCriteria runs afterwards in both the normal and
 * the failure path. getSelectQuery passes the parent's query through, so all filtering lives in
 * setCriteria.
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
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AllPatchRetrieverAction extends DCViewRetrieverAction {
    static String className = AllPatchRetrieverAction.class.getName();
    static Logger out = Logger.getLogger(className);

    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        SelectQuery query = super.getSelectQuery(customViewId, viewCtx);
        String viewName = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();

        return query;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        out.log(Level.FINE, "Entered into AllPatchRetrieverAction.setCriteria()");
        HttpServletRequest request = viewCtx.getRequest();
        String viewName = viewCtx.getUniqueId();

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
        // The language defaults to 1 and is later matched together with language 0, so
        // languageId=3 gives LANGUAGEID IN (0, 3).
        String langId = "1";
        if (request.getParameter("languageId") != null) {
            langId = request.getParameter("languageId");
        }
        Criteria crit = null;
        Criteria resCrit = null;
        try {

            //to set customer ID criteria
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            if (custId == null && resId != null && !resId.equals("")) {
                // Only a resourceId that is present is looked up; otherwise the -1 resource
                // fallback below applies.
                custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.valueOf(resId));
            }
            // When no customer can be found, the view's joins are left exactly as defined.
            if (custId != null) {
                Iterator it = selectQuery.getJoins().iterator();
                while (it.hasNext()) {
                	Join join = (Join) it.next();
                	String table = join.getReferencedTableAlias();
                    if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                        //set custId criteria for CustomerPatchStatus in join
                        Criteria patchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
                        Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                        // The CustomerPatchStatus join is limited to this customer, so a patch
                        // with no row for the customer joins as nulls, which the nullCrit added
                        // further down still accepts.
                        join.setCriteria(patchCrit.and(custCrit));
        			} else if (table.equalsIgnoreCase("Collection")) {
                        //join Collection only for install rows that have a collection
                        Criteria joinCrit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"),
                                Column.getColumn("Collection", "COLLECTION_ID"), QueryConstants.EQUAL);
                        // The Collection join also requires a non-null
                        // InstallPatchStatus.COLLECTION_ID, so install rows without a collection
                        // get no Collection match.
                        Criteria statusCrit = new Criteria(Column.getColumn("InstallPatchStatus", "COLLECTION_ID"),
                                null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(statusCrit));
                    }
                }
            }
            out.log(Level.FINE, "resId : " + resId + " , patchStatus : " + patchStatus + ", patchType : "
                    + patchType + ", productId : " + productId + " , servicepackId : " + servicePackId
                    + ", serverity : " + severity + ", approvedStatus : " + approveStatus);

            // A usable resource id filters both AffectedPatchStatus and ResourceToMSSoftware to
            // the same resource.
            if (resId != null && !resId.equals("") && !resId.equals("-1")) {    //NO I18N
                Column resColumn = Column.getColumn("AffectedPatchStatus", "RESOURCE_ID");
                resCrit = new Criteria(resColumn, resId, QueryConstants.EQUAL);
                crit = resCrit;
                Criteria resToMSCrit = new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), Long.valueOf(resId), QueryConstants.EQUAL);
                crit = crit.and(resToMSCrit);
            } //If the resource ID is invalid (null||''||-1) then append a exception condition to the query criteria and return 0 records
            else {
                // For a null, empty or "-1" resource the filter asks for resource -1, and the
                // request URL and Referer path are logged; a malformed Referer is only printed and
                // does not stop the filtering.
                crit = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), -1, QueryConstants.EQUAL);
                crit.and(new Criteria(Column.getColumn("ResourceToMSSoftware", "RESOURCE_ID"), -1, QueryConstants.EQUAL));
                try {
                    Logger pmLogger = Logger.getLogger("PatchManagementLogger");
                    pmLogger.log(Level.INFO, "Resource_ID is (null||''||-1) , hence setting -1 in criteria");
                    StringBuffer reqURL = request.getRequestURL();
                    URL url = new URL(request.getHeader("Referer")); //NO I18N
                    String parentReqURL = url.getPath();
                    pmLogger.log(Level.INFO, "reqURL " + reqURL);
                    pmLogger.log(Level.INFO, "parentReqURL " + parentReqURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            // For a test group, an inner join to CollectionToPatch keeps only patches that belong
            // to collection collId.
            if (testGroup != null && testGroup.equalsIgnoreCase("true")) {  //NO I18N
                Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
                Criteria joinCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"),
                        Column.getColumn("CollectionToPatch", "PATCHID"), QueryConstants.EQUAL);
                Join ctpJoin = new Join("AffectedPatchStatus", "CollectionToPatch", joinCrit.and(collCrit), Join.INNER_JOIN);
                selectQuery.addJoin(ctpJoin);
            }
            // Only patches that are not superseded and whose PMPatchType.STATUS is in the
            // supported list are kept.
            Criteria patchCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes()
            , QueryConstants.IN);
            crit = crit == null ? patchCrit : crit.and(patchCrit).and(crit2);
            Criteria custCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL);
            Criteria nullCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), null, QueryConstants.EQUAL);
            // A row passes when the resource's customer equals the patch status customer, or when
            // there is no customer patch status row at all.
            Criteria custPatchStatusCrit = custCrit.or(nullCrit);
            crit = crit.and(custPatchStatusCrit);
            if (patchStatus != null && !patchStatus.equals("") && !patchStatus.equals("-1")) { //NO I18N
                // "Missing" maps to MISSING, any other value to INSTALLED, and "Failed" maps to
                // MISSING while forcing depStatusId to "206". For example, patchStatus=Failed
                // yields STATUS_ID = MISSING here and DEPLOY_STATUS_ID = 206 in the deploy-status
                // block below.
                int patchStatusId = PatchUtil.INSTALLED;
                if (patchStatus.equals("Missing")) { //NO I18N
                    patchStatusId = PatchUtil.MISSING;
                } else if (patchStatus.equals("Failed")) { //NO I18N
                    patchStatusId = PatchUtil.MISSING;
                    depStatusId = "206";
                }
                Column statusColumn = Column.getColumn("AffectedPatchStatus", "STATUS_ID");
                Criteria statusCrit = new Criteria(statusColumn, patchStatusId, QueryConstants.EQUAL);
                crit = crit.and(statusCrit);
            }
            if (patchType != null && !patchType.equals("") && !patchType.equals("-1")) { //NO I18N
                Column patchTypeColumn = Column.getColumn("PMPatchType", "TYPE");
                Criteria patchTypeCrit = null;
                // A non-numeric patchType throws here and sends the view to the empty fallback.
                // For a test group the type must match exactly; otherwise 0 adds nothing, 1
                // excludes the types in TP_UPDATE_ARRAY, and any other value keeps only those
                // types.
                int type = Integer.parseInt(patchType);
                if (testGroup != null && testGroup.equalsIgnoreCase("true")) {  //NO I18N
                    patchTypeCrit = new Criteria(patchTypeColumn, type, QueryConstants.EQUAL);
                    crit = crit.and(patchTypeCrit);
                } else {
                    if (type == 0) {
                    } else if (type == 1) {
                        patchTypeCrit = new Criteria(patchTypeColumn, EPMConstants.TP_UPDATE_ARRAY, QueryConstants.NOT_IN);
                        crit = crit.and(patchTypeCrit);
                    } else {
                        patchTypeCrit = new Criteria(patchTypeColumn, EPMConstants.TP_UPDATE_ARRAY, QueryConstants.IN);
                        crit = crit.and(patchTypeCrit);
                    }
                }
            }
            String platFormId = request.getParameter("platFormId"); //NO I18N
            // Platform and vendor filters accept any value other than null, empty or "-1" and
            // match it exactly.
            if (platFormId != null && !platFormId.equals("") && !platFormId.equals("-1")) { //NO I18N
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, platFormId, QueryConstants.EQUAL);
                crit = crit.and(platformCrit);
            }
            String vendorName = request.getParameter("vendorName"); //NO I18N
            if (vendorName != null && !vendorName.equals("") && !vendorName.equals("-1")) { //NO I18N
                Column vendorColumn = Column.getColumn("Vendor", "NAME");
                Criteria vendorCrit = new Criteria(vendorColumn, vendorName, QueryConstants.EQUAL);
                crit = crit.and(vendorCrit);
            }
            // Severity and approval skip only null and "-1", so an empty string is still applied;
            // for approval it fails in parseInt and leads to the fallback filter.
            if (severity != null && !severity.equals("-1")) {   //NO I18N
                Column severityColumn = Column.getColumn("Patch", "SEVERITYID");
                Criteria severityCrit = new Criteria(severityColumn, severity, QueryConstants.EQUAL);
                crit = crit.and(severityCrit);
            }
            if (approveStatus != null && !approveStatus.equals("-1")) {   //NO I18N
                int approveType = Integer.parseInt(approveStatus);
                Criteria approveCrit = null;
                // Approval 0 keeps patches whose customer status id is 211; any other number keeps
                // those with no customer status id.
                if (approveType == 0) {
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), 211, QueryConstants.EQUAL);
                } else {
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
                }
                crit = crit.and(approveCrit);
            }
            // Only rows whose PatchApplicableDetails.AFFECTEDSTATUS is 1 are kept.
            Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
            crit = crit.and(affCrit);
            if (productId != null && !productId.equals("") && !productId.equals("-1")) {
                Criteria crt1 = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);
                crit = crit.and(crt1);
            }
            if (servicePackId != null && !servicePackId.equals("-1") && !servicePackId.equals("")) {
                // The MSServicePack join is added only when a service pack is selected, so the
                // service-pack column can be filtered without joining that table for every view.
                Join joinE = new Join("PatchApplicableDetails", "MSServicePack", // NO I18N
                        new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN); //NO I18N
                selectQuery.addJoin(joinE);
                Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL); //Service Pack Id
                Criteria crt3 = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
                crit = crit.and(crt2).and(crt3);
            }
            if (depStatusId != null && !depStatusId.equals("-1")) {   //NO I18N
                Integer depStatus = Integer.parseInt(depStatusId);
                // Deploy status 208 keeps rows with no deploy status or with 209, 206 keeps
                // exactly 206, and any other number keeps 207 or 210.
                if (depStatus != 208) {
                    Criteria depStausCrit = null;
                    if (depStatus == 206) {
                        depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), depStatus, QueryConstants.EQUAL);
                    } else {
                        depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), new int[]{207, 210}, QueryConstants.IN);
                    }
                    crit = crit.and(depStausCrit);
                } else {
                    Criteria depStausCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), null, QueryConstants.EQUAL);
                    Criteria installedCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 209, QueryConstants.EQUAL);
                    crit = crit.and((depStausCrit.or(installedCrit)));
                }
            }

            Integer[] langIds = new Integer[2];
            langIds[0] = 0;
            langIds[1] = Integer.parseInt(langId);
            Criteria langidCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langIds, QueryConstants.IN);
            crit = crit.and(langidCrit);
            // A taskId restricts the result to that task's patches; this needs numeric task and
            // resource ids, because Long.valueOf on a missing resourceId throws and the view falls
            // back to no rows.
            String taskId = request.getParameter("taskId");
            if (taskId != null && !taskId.equals("")) {
                Long apdTaskId = Long.valueOf(taskId);
                DataObject taskDo = TaskUtil.getInstance().getTaskDetailsDO(apdTaskId);
                Row taskRow = taskDo.getRow("TaskDetails");
                Integer opType = (Integer) taskRow.get("TYPE");
                // Task type 18 takes its patch list from getPatchesForTask; other types ask
                // getAffectedPatchObject for the resource, status, task and tabSelection.
                if (opType == 18) {
                    List patchesList = new PatchConfigUtil().getPatchesForTask(apdTaskId);
                    Criteria missingPatchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchesList.toArray(), QueryConstants.IN);
                    crit = crit.and(missingPatchCrit);
                } else {
                    Object[] patchIds = null;
                    int statusId = PatchUtil.INSTALLED;
                    if ("Missing".equals(patchStatus) || "Failed".equals(patchStatus)) {   //NO I18N
                        statusId = PatchUtil.MISSING;
                    }
                    String tabSelection = request.getParameter("tabSelection"); //No I18N
                    patchIds = PatchUtil.getInstance().getAffectedPatchObject(Long.valueOf(resId), statusId, Long.valueOf(taskId), tabSelection);
                    // An empty patch list is replaced by the single id 0 so that the IN criteria
                    // always has at least one value.
                    if (patchIds == null || patchIds.length == 0) {
                        int len = 1;
                        long patchId = 0;
                        patchIds = new Long[len];
                        patchIds[0] = patchId;
                        out.log(Level.INFO, "Missing Patch String is empty.So setting criteria for Patch Id 0.");
                    }
                    Criteria missingPatchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN);
                    crit = crit.and(missingPatchCrit);
                    if (patchStatus != null && !patchStatus.equals("") && !patchStatus.equals("-1")   //NO I18N
                            && patchStatus.equals("Available")) {   //NO I18N
                        // For "Available", only install rows updated at or after the task's
                        // deployment collection creation time are kept.
                        long time = new PatchConfigUtil().getDeploymentCollCreatedTime(Long.valueOf(taskId));
                        Criteria installTimeCrit = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), Long.valueOf(time), QueryConstants.GREATER_EQUAL);
                        crit = crit.and(installTimeCrit);
                    }
                }
            }
            if(viewName.equalsIgnoreCase("integrationAllPatchesViewTable")){
                // The integration view filters on the comma-separated patchSelection ids only when
                // tabSelection is "integration"; an empty selection becomes PATCHID = null.
                if(request.getParameter("patchSelection") != null && request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equalsIgnoreCase("integration")){
                    String patchIdList= request.getParameter("patchSelection");
                    Criteria integCriteria=null;
                    if(patchIdList.isEmpty()){
                         integCriteria=new Criteria(Column.getColumn("Patch", "PATCHID"), null,QueryConstants.EQUAL);
                    }
                    else{
                    String patch[] = patchIdList.split(",");
                    integCriteria = new Criteria(Column.getColumn("Patch", "PATCHID"),patch,QueryConstants.IN);
                    }
                    crit = crit.and(integCriteria);
                }
                if(request.getParameter("uninstallStatus") != null){
                   // A non-numeric uninstallStatus throws and sends the view to the empty
                   // fallback.
                   int uninstallStatus = Integer.parseInt(request.getParameter("uninstallStatus"));
                   crit=crit.and(new Criteria(Column.getColumn("Patch", "UNINSTALL_STATUS"),uninstallStatus,QueryConstants.EQUAL));
                }

            }
            selectQuery.setCriteria(crit);
            // Distinct collapses repeated rows that the joins can return for the same patch.
            selectQuery.setDistinct(true);
            // The SQL text is generated only so it can be logged.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.WARNING,"Query  testing  ----- "+sQuery);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ", ex);  //NO I18N
            // Whatever part of the chain failed, the filter becomes RESOURCE_ID = -1, which
            // replaces any criteria built so far.
            selectQuery.setCriteria(new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), -1, QueryConstants.EQUAL));
        }

        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished AllPatchRetrieverAction.setCriteria()");
    }
}
