/*
 * Serves the patch browser page. It reads filter parameters from the request and chooses one of
 * four views: missing, installed, new, or all supported patches. For the chosen view it ANDs a
 * platform filter, view-specific filters and the general filters into one Criteria, and sets that
 * Criteria on a query from GetPatchSelectQuery. submitTableNavigatorModel then adds sorting, range
 * and paging, and stores a TableNavigatorModel in the request under "patchBrowser", which execute
 * reads back to publish counts and dropdown lists. Two helpers first run their own queries, on
 * per-technician system counts or customer approval statuses, and turn the results into PATCHID IN
 * or NOT IN criteria for the main query.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.query.GetPatchSelectQuery;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import com.adventnet.sym.server.status.StatusConstants;

public class PatchBrowserAction extends Action {

    private static String className = PatchBrowserAction.class.getName();
    /**
     * Instance logger that every method in this class uses for its info and warning output.
     */
    private Logger out = Logger.getLogger(className);
    private static Logger logger = Logger.getLogger(className);

    public PatchBrowserAction() {
    }

    /**
     * Returns the "patchPage" forward produced by submitTableNavigatorModel. Any exception,
     * including a NumberFormatException from a non-numeric parameter, is caught below and routed
     * through "configFailure" handling.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        GetPatchSelectQuery patchSelectQuery = null;
        DataObject productDO = null;
        ActionForward actionForward = null;
        SelectQuery productPatchList = null;
        DataObject updateTypeDO = null;
        try {
            patchSelectQuery = new GetPatchSelectQuery();

            String productId = request.getParameter("productId");
            String servicePackId = request.getParameter("servicePackId");
            String isNew = request.getParameter("isNew");
            String missing = request.getParameter("Missing");
            String installed = request.getParameter("Installed");
            String approvedValue = request.getParameter("approvedValue");
            String search = request.getParameter("search");
            String updateType = request.getParameter("updateType");
            // Platform defaults to 1 when platFormID is absent or empty. For example, platFormID=2
            // yields PMPatchType.PLATFORM_ID = 2, and "abc" throws and ends in the catch block.
            int platFormId=1;
            String  platFormID= request.getParameter("platFormID");
            if((platFormID != null) && !(platFormID.equals(""))){
            platFormId =Integer.parseInt(platFormID);
            }
            Criteria criteria = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), platFormId, QueryConstants.EQUAL);

            // The login and customer ids scope the per-technician tables, TechAffPatchStatus and
            // TechAffSystemCount, in the missing and installed views.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            // The flags are tested in the order Missing, Installed, isNew, so if several are
            // "true" the first one wins. With none set, the final branch lists all supported
            // patches.
            if (missing != null && missing.equals("true")) {

                productPatchList = patchSelectQuery.getMissingPatchesQuery();
                // Limits results to patch ids whose TechAffSystemCount row for this technician and
                // customer has MISSING_SYSTEM > 0, optionally narrowed further by approval status.
                criteria = criteria.and(getPatchIdCriteria(approvedValue, true, loginID, customerID));
                Criteria techCriteria = new Criteria(new Column("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
                techCriteria = techCriteria.and(new Criteria(new Column("TechAffPatchStatus", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                criteria = criteria.and(techCriteria);
                criteria = criteria.and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation", "TYPE"),0,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL));
                // Excludes rows whose TechAffPatchStatus is PATCH_INSTALLED. The installed branch
                // uses the same chain with EQUAL at this point.
                criteria = criteria.and(new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.NOT_EQUAL ));
                request.setAttribute("Missing", missing);
                  // The product dropdown is built from the cached resource-to-product ids,
                  // filtered to the selected platform.
                  ArrayList resProdIds = PatchCacheUtil.getInstance().getResToMSSWProdIds();
                    productDO = EPMDataProvider.getInstance().getInstalledProductList(resProdIds, platFormId);

            } else if (installed != null && installed.equals("true")) {

                // The installed view reuses the missing-patches query. It differs only in the
                // patch id lookup (isMissing false) and in requiring STATUS_ID to equal
                // PATCH_INSTALLED.
                productPatchList = patchSelectQuery.getMissingPatchesQuery();

                criteria = criteria.and(getPatchIdCriteria(approvedValue, false, loginID, customerID));
                Criteria techCriteria = new Criteria(new Column("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
                techCriteria = techCriteria.and(new Criteria(new Column("TechAffPatchStatus", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                criteria = criteria.and(techCriteria);
                criteria = criteria.and(new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation", "TYPE"),0,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.EQUAL ));
                request.setAttribute("Installed", installed);
                 ArrayList resProdIds = PatchCacheUtil.getInstance().getResToMSSWProdIds();
                productDO = EPMDataProvider.getInstance().getInstalledProductList(resProdIds, platFormId);
            } else if (isNew != null && isNew.equals("true")) {

                productPatchList = patchSelectQuery.getSupportedPatchesQuery();
                // The approval criteria is null when approvedValue is empty, so it is ANDed only
                // when present.
                Criteria appCrit = getApprovedPatchIdsCriteria(approvedValue);
                criteria = (appCrit == null) ? criteria : criteria.and(appCrit);

                // Compares NewPatchInfo.PATCHID with null using NOT_EQUAL, which keeps only rows
                // that have a NewPatchInfo entry.
                Criteria newCriteria = new Criteria(Column.getColumn("NewPatchInfo", "PATCHID"), null, QueryConstants.NOT_EQUAL );
                criteria = criteria.and(newCriteria);
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation", "TYPE"),0,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL));
                request.setAttribute("isNew", isNew);
                productDO = EPMDataProvider.getInstance().getNewProductList(platFormId);
            } else {


                // Default view: all supported patches, filtered only by approval status, location
                // type and affected status.
                productPatchList = patchSelectQuery.getSupportedPatchesQuery();
                criteria = criteria.and(getApprovedPatchIdsCriteria(approvedValue));
                criteria = criteria.and(new Criteria(Column.getColumn("PMPatchLocation", "TYPE"),0,QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL));
                productDO = EPMDataProvider.getInstance().getProductList(platFormId);

            }

            // General filters are added after the view-specific ones. The combined criteria is
            // then passed to setPatchDBCriteriaForPatch, and its result replaces it, so that call
            // must come after every other filter has been added.
            Criteria generalCri = getPatchBrowserCriteria(request, productId, servicePackId, search, updateType);
            criteria = criteria.and(generalCri);
            criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(criteria);
            // The criteria must be set before submitTableNavigatorModel, because that method reads
            // sq.getCriteria() to AND in the resource-name search.
            productPatchList.setCriteria(criteria);
            RelationalAPI.getInstance().getSelectSQL(productPatchList);//debug purpose to view the generated query

            // "PATCHID" is the default sort column, "patchBrowser" is the request attribute read
            // back on the next line, and "patchPage" is the forward name.
            actionForward = submitTableNavigatorModel(mapping, request, productPatchList, "PATCHID", "patchBrowser", "patchPage");
            TableNavigatorModel tableModel = (TableNavigatorModel) request.getAttribute("patchBrowser");
            List newPatchList = new ArrayList();
            // Collects the value at column index 10 of every row the model holds into
            // newPatchList, which is published to the page.
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                newPatchList.add(tableModel.getValueAt(i, 10));
            }
            // noMatch becomes "true" only when the total count is zero and at least one of
            // productId, servicePackId or search was sent. Only null is tested here, so search=""
            // with zero results also sets it.
            request.setAttribute("noMatch", "false");
            Long count = tableModel.getTotalRecordsCount();
            if (count == 0 && (productId != null || servicePackId != null || search != null)) {
                request.setAttribute("noMatch", "true");
            }

            // Filter values are echoed back only when non-empty, so the page can keep its current
            // selections.
            if (approvedValue != null && !approvedValue.equals("")) {
                request.setAttribute("approvedValue", approvedValue);
            }

            if( updateType != null && !updateType.equals("") ){
                request.setAttribute("updateType", updateType);
            }
            if((platFormID != null) && !(platFormID.equals(""))){
                request.setAttribute("platFormID", platFormID);
            }

            // productDO was chosen by the view branch above: installed products for missing or
            // installed, new products for isNew, and all products otherwise.
            List prodList = EPMDataProvider.getInstance().getProductListFromDO(productDO);
            request.setAttribute("prodList", prodList);
            out.log(Level.INFO, "prodList" + prodList);
            // The update-type list does not depend on the selected view or filters.
            updateTypeDO=EPMDataProvider.getInstance().getPatchTypeList();
            List updateTypeList = EPMDataProvider.getInstance().getPatchTypeListFromDO(updateTypeDO);
            request.setAttribute("updateTypeList", updateTypeList);
            out.log(Level.INFO, "updateTypeList" + updateTypeList);
            request.setAttribute("recordsCount", count);
            request.setAttribute("newPatchList", newPatchList);
            // Server settings and crawler state are passed to the page as plain attribute values.
            String scanDevice = SyMUtil.getSyMParameter("device_scan");
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            String dbUpdated = DBSyncHandler.getStaticCrawlerParam("db_update");
            request.setAttribute("DEVICE_SCAN", scanDevice);
			request.setAttribute("PROXY_DEFINED", proxyDefined);
            request.setAttribute("DB_UPDATED", dbUpdated);
            return actionForward;

        } catch (Exception e) {
            // Every failure is logged, wrapped as SyMException code 1001, and handed to
            // handleException with the "configFailure" forward.
            e.printStackTrace();
            out.log(Level.WARNING,"Caught exception while loading patchList in Patch browser");
            return SYMClientUtil.handleException(new SyMException(1001, e), request, mapping, "configFailure");

        }


    }

    /**
     * Runs a separate query on TechAffSystemCount for this technician and customer. Missing mode
     * keeps patches with MISSING_SYSTEM > 0; installed mode keeps INSTALLED_SYSTEM > 0 together
     * with Patch.UNINSTALL_STATUS = 1. The result is turned into Patch.PATCHID IN (ids). When no
     * ids are found, a PATCHID-equals-null criterion is returned instead of an empty IN list. If
     * the lookup throws, the error is logged and null is returned.
     */
    private Criteria getPatchIdCriteria(String approvedValue, boolean isMissing, Long loginID, Long customerID) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("TechAffSystemCount"));
        Criteria criteria1 = new Criteria(new Column("TechAffSystemCount", "TECH_ID"), Column.getColumn("TechAffPatchStatus", "TECH_ID"), QueryConstants.EQUAL);
        criteria1 = criteria1.and(new Criteria(new Column("TechAffSystemCount", "PATCH_ID"), Column.getColumn("TechAffPatchStatus", "PATCH_ID"), QueryConstants.EQUAL));
        criteria1 = criteria1.and(new Criteria(new Column("TechAffSystemCount", "CUSTOMER_ID"), Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL));
        // Left joins keep TechAffSystemCount rows that have no matching TechAffPatchStatus or
        // CustomerPatchStatus row. This lets the approval filter below match a null
        // CustomerPatchStatus.STATUS_ID.
        Join join1 = new Join("TechAffSystemCount", "TechAffPatchStatus", criteria1, Join.LEFT_JOIN);

        Criteria custPatchStatusCrit = new Criteria(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), QueryConstants.EQUAL);
        custPatchStatusCrit = custPatchStatusCrit.and(new Criteria(new Column("TechAffSystemCount", "PATCH_ID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL));
        Join join2 = new Join("TechAffSystemCount", "CustomerPatchStatus", custPatchStatusCrit, Join.LEFT_JOIN);

        sq.addSelectColumn(Column.getColumn("TechAffSystemCount", "PATCH_ID"));
        sq.addSelectColumn(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"));
        sq.addSelectColumn(Column.getColumn("TechAffSystemCount", "TECH_ID"));
        sq.addSelectColumn(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"));
        sq.addSelectColumn(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"));

		// UNINSTALL_STATUS can be selected only in installed mode, because Patch is joined only in
		// that mode (join3 below).
		if (!isMissing)
		{
			sq.addSelectColumn(Column.getColumn("Patch", "UNINSTALL_STATUS"));
		}

        sq.addJoin(join1);
        sq.addJoin(join2);
        Criteria criteria = new Criteria(new Column("TechAffSystemCount", "TECH_ID"), loginID, QueryConstants.EQUAL);
        Criteria custCrit = new Criteria(Column.getColumn("TechAffSystemCount", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        criteria = criteria.and(custCrit);
        Criteria missingCriteria = null;
        if (isMissing) {
            missingCriteria = new Criteria(Column.getColumn("TechAffSystemCount", "MISSING_SYSTEM"), 0 , QueryConstants.GREATER_THAN);
        } else {
            Join join3 = new Join("TechAffSystemCount", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            sq.addJoin(join3);
            missingCriteria = new Criteria(Column.getColumn("TechAffSystemCount", "INSTALLED_SYSTEM"), 0 , QueryConstants.GREATER_THAN);
			Criteria uninstallCri = new Criteria(Column.getColumn("Patch", "UNINSTALL_STATUS"), 1, QueryConstants.EQUAL);
			criteria = criteria.and(uninstallCri);
        }
        criteria = criteria.and(missingCriteria);
        // approvedValue "0" selects PATCH_APPROVED and "2" selects PATCH_DECLINED. Any other
        // number, such as "1", requires a null CustomerPatchStatus.STATUS_ID, meaning no status
        // row joined. A non-numeric value throws here, outside the try block, and propagates to
        // execute.
        if (approvedValue != null && !approvedValue.equals("")) {
            int approveType = Integer.parseInt(approvedValue);
            Criteria approveCrit = null;
            if (approveType == 0) {
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
            } else if (approveType == 2) {
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_DECLINED, QueryConstants.EQUAL);
            } else {
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
            }
            criteria = (criteria == null) ? approveCrit : criteria.and(approveCrit);
        }
        sq.setCriteria(criteria);
        Criteria cri = null;
        try {

            // The query runs immediately. Only the PATCH_ID column of the returned DataObject is
            // used, to build the IN list.
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            Object[] patchIds = EPMPatchUtil.getInstance().getColumnValues(dobj, "TechAffSystemCount", "PATCH_ID");
            if (patchIds != null && patchIds.length > 0) {
                cri = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.IN);
            } else {
                cri = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.EQUAL);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in getPatchIdCriteria method : ", e);
        }
        return cri;
    }

    /**
     * Returns null when approvedValue is null or empty. Otherwise it reads CustomerPatchStatus for
     * the customer given by CustomerInfoUtil rather than the request. Values 0 and 2 return
     * PATCHID IN the ids with that status. Any other value returns PATCHID NOT IN every id that
     * has a status row. For example, "1" with status rows for patches 5 and 7 gives NOT IN (5,7).
     */
    private Criteria getApprovedPatchIdsCriteria(String approvedValue) {
        Criteria cri = null;
        if (approvedValue != null && !approvedValue.equals("")) {
            int approveType = Integer.parseInt(approvedValue);
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Criteria crit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            sq.addSelectColumn(Column.getColumn("CustomerPatchStatus", "PATCH_ID"));
            sq.addSelectColumn(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"));
            Criteria approveCrit = null;
            if (approveType == 0) {
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
            } else if (approveType == 2) {
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_DECLINED, QueryConstants.EQUAL);
            }
            // With no status filter (approveType not 0 or 2), the query keeps only the customer
            // restriction, so it returns every status row for that customer.
            approveCrit = (approveCrit == null) ? crit : approveCrit.and(crit);
            sq.setCriteria(approveCrit);
            // The thread-local skip flag is switched to "true" only if it is currently "false".
            // flagSet records this, so the finally block restores "false" only in that case and
            // leaves any other prior value untouched. This keeps the change from leaking into
            // later queries on the same thread.
            String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
            boolean flagSet = false;
            try {
                if ((skipCustomerFilter != null) && (skipCustomerFilter.equals("false"))) {
                    CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                    flagSet = true;
                }
                DataObject dobj = SyMUtil.getPersistence().get(sq);
                Object[] patchIds = EPMPatchUtil.getInstance().getColumnValues(dobj, "CustomerPatchStatus", "PATCH_ID");
                if (approveType == 0 || approveType == 2) {
                    // When getColumnValues returns null, a PATCHID-equals-null criterion stands in
                    // for an empty IN list. The NOT_EQUAL null below stands in for an empty NOT IN
                    // list.
                    if (patchIds == null) {
                        cri = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.EQUAL);
                    } else {
                        cri = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.IN);
                    }
                } else if (patchIds == null) {
                    cri = new Criteria(Column.getColumn("Patch", "PATCHID"), null, QueryConstants.NOT_EQUAL);
                } else {
                    cri = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.NOT_IN);
                }

            } catch (Exception e) {
                // On failure cri stays null, so the caller receives null.
                out.log(Level.WARNING, "Exception in getting approved PatchId Criteria method : ", e);
            } finally {
                if (flagSet) {
                    CustomerInfoThreadLocal.setSkipCustomerFilter("false");
                }
            }
        }
        return cri;
    }

    /**
     * ANDs together the filters whose parameter is non-empty. Each one is also written back as a
     * request attribute so the page can redisplay it. A productId also loads that product's
     * service pack list. A non-numeric productId or patchType throws, and the exception is
     * declared up to execute.
     */
    private Criteria getPatchBrowserCriteria(HttpServletRequest request, String productId, String servicePackId, String search, String patchType) throws Exception {
        Criteria criteria = null;
        if (productId != null && !productId.equals("")) {
            Criteria prodCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), productId, QueryConstants.EQUAL);
            criteria = prodCriteria;
            request.setAttribute("productId", productId);
            List serviceList = EPMDataProvider.getInstance().getServicePackList(Integer.parseInt(productId));
            request.setAttribute("serviceList", serviceList);
            out.log(Level.INFO, "serviceList" + serviceList);
        }
        if (servicePackId != null && !servicePackId.equals("")) {
            Criteria spCriteria = new Criteria(Column.getColumn("PatchApplicableDetails", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL);
            criteria = (criteria == null) ? spCriteria : criteria.and(spCriteria);
            request.setAttribute("servicePackId", servicePackId);
        }
        if (search != null && !search.equals("")) {
            String searchType = request.getParameter("searchType");
            Criteria crit = EPMCriteriaProvider.getInstance().getPatchSearchCriteria(search, searchType);
            criteria = (criteria == null) ? crit : criteria.and(crit);
            request.setAttribute("search", search);
        }
        if (patchType != null && !patchType.equals("")) {
            // The value is stored under the attribute "patchType", while execute separately stores
            // the same value as "updateType".
            Criteria crit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), Integer.parseInt(patchType), QueryConstants.EQUAL);
            criteria = (criteria == null) ? crit : criteria.and(crit);
            request.setAttribute("patchType", patchType);
        }
        // The language and location-type criterion is always added, so even when no request
        // filters are given the returned criteria is not null and execute can AND it directly.
        Integer[] langIds = new Integer[2];
        langIds[0] = 0;
        langIds[1] = 1;
        Criteria langidCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langIds, QueryConstants.IN);
        langidCrit = langidCrit.and(Column.getColumn("PMPatchLocation", "TYPE"), "0", QueryConstants.EQUAL);
        criteria = (criteria == null) ? langidCrit : criteria.and(langidCrit);

        // The affected-status criterion from EPMCriteriaProvider is ANDed last.
        Criteria Affcriteria = EPMCriteriaProvider.getInstance().getAffectedCriteria();
        criteria = (criteria == null) ? Affcriteria : criteria.and(Affcriteria);
        return criteria;
    }

    /**
     * Resolves the view id from the "viewID" parameter, falling back to the "toolID" attribute.
     * Sort column, sort direction and page size each come from the request parameter first, then
     * from the session Hashtable "VIEW_SETTINGS_<viewID>", then from the defaults (sortColumnName,
     * "true", "25"). It then pages the query, builds the table model, stores it under
     * tableModelName, and returns the named forward.
     */
    private ActionForward submitTableNavigatorModel(ActionMapping mapping, HttpServletRequest request, SelectQuery sq, String sortColumnName, String tableModelName, String forwardString)
            throws SyMException {
        try {
            String viewID = request.getParameter("viewID");
            if (viewID == null) {
                viewID = (String) request.getAttribute("toolID");
            }
            out.log(Level.INFO,"PatchBrowser view id"+viewID);
            Hashtable hash = (Hashtable) request.getSession().getAttribute("VIEW_SETTINGS_" + viewID);
            ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();

            String columnName = request.getParameter("columnName");
            if (columnName == null) {
                if (hash != null) {
                    columnName = (String) hash.get("columnName");
                }
                if (columnName == null) {
                    columnName = sortColumnName;
                }
            }
            String ascending = request.getParameter("ascending");
            if (ascending == null) {
                if (hash != null) {
                    ascending = (String) hash.get("ascending");
                }
                if (ascending == null) {
                    ascending = "true";
                }
            }
            request.setAttribute("columnName", columnName);
            request.setAttribute("ascending", ascending);

            // A non-empty SEARCH_STRING is wrapped in wildcards, for example "abc" becomes
            // "*abc*", matched with LIKE against Resource.NAME, and ANDed with the existing
            // criteria.
            String searchString = request.getParameter("SEARCH_STRING");
            if (searchString != null && !searchString.equals("")) {
                request.setAttribute("searchString", searchString);
                Column col = Column.getColumn("Resource", "NAME");
                searchString = "*" + searchString + "*";
                Criteria criteria = sq.getCriteria();
                Criteria crit = new Criteria(col, searchString, QueryConstants.LIKE, false);
                if (criteria != null) {
                    crit = crit.and(criteria);
                }
                sq.setCriteria(crit);
            }
            // The sort column is added after the criteria is final and before the range is set.
            SortColumn sortColumn = SYMClientUtil.getSortColumn(sq, columnName, ascending);
            sq.addSortColumn(sortColumn);

            // Page size precedence is the RANGE parameter, then the session value, then "25".
            String range = "25";
            if (request.getParameter("RANGE") != null) {
                range = request.getParameter("RANGE");
            } else if (hash != null) {
                range = (String) hash.get("range");
            }

            // Settings are saved back to the session only when a view id is known, so the next
            // request without parameters reuses them.
            if (viewID != null) {
                hash = new Hashtable();
                hash.put("range", range);
                hash.put("columnName", columnName);
                hash.put("ascending", ascending);
                request.getSession().setAttribute("VIEW_SETTINGS_" + viewID, hash);
            }
            request.setAttribute("range", range);

            // Long and int copies are parsed from the same strings: the int pair sets the query
            // Range and the long pair drives showRange. For example, RANGE=50 with no FROM_INDEX
            // gives 1..50, and FROM_INDEX=51 with TO_INDEX=100 gives 51..100. When FROM_INDEX is
            // sent, TO_INDEX must be sent too, or parsing fails.
            long startIndex = 1;
            long endIndex = Long.parseLong(range);

            int stIndex = 1;
            int enIndex = Integer.parseInt(range);
            if (request.getParameter("FROM_INDEX") != null) {
                startIndex = Long.parseLong(request.getParameter("FROM_INDEX"));
                endIndex = Long.parseLong(request.getParameter("TO_INDEX"));

                stIndex = Integer.parseInt(request.getParameter("FROM_INDEX"));
                enIndex = Integer.parseInt(request.getParameter("TO_INDEX"));
            }
            Range rangeLimit = new Range(stIndex, enIndex);
            sq.setRange(rangeLimit);
            TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(sq);
            tableModel.showRange(startIndex, endIndex);
            request.setAttribute(tableModelName, tableModel);
        } catch (Exception exp) {
            // Any failure is rethrown as SyMException code 1001, so execute's catch block handles
            // it.
            out.log(Level.WARNING, "DataAccessException in submitTableNavigatorModel...", exp);
            throw new SyMException(1001, exp);
        }
        // The forward is looked up only after the model has been stored in the request.
        return mapping.findForward(forwardString);
    }
}
