/*
 * Builds the criteria for a table of unapproved missing patches. It keeps patches that are not
 * installed for the PatchMgmt login and the current customer, have no customer patch status and
 * are not superseded. It adds a language filter taken from the request, or a default language
 * filter unless the view's filter JSON already filters by language. The filter JSON comes from the
 * request or, when absent, from saved view state. The result then passes through the EPM criteria
 * provider before the parent's setCriteria runs.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class UnapprovedMissingTRAction extends DCTableRetrieverAction {

     private static String className = UnapprovedMissingTRAction.class.getName();

    private static Logger out = Logger.getLogger(className);

    /**
     * A query-construction error is logged and processing carries on to the parent. Any other
     * error is rethrown as a RuntimeException, so the parent is never reached on that path.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();

            Long custId = CustomerInfoUtil.getInstance().getCustomerId();

            Long loginID = DMUserHandler.getLoginId("PatchMgmt");

            // The base condition keeps rows whose technician-affected status is anything other
            // than installed.
            Criteria criteria = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED, QueryConstants.NOT_EQUAL);

            // The CustomerPatchStatus STATUS_ID must be null, which means the customer has no
            // status row for the patch.
            Criteria nullStatusCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
            Criteria techCriteria = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
            Criteria superCedeCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            Criteria custCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);

            criteria = criteria.and(nullStatusCrit).and(custCrit).and(techCriteria).and(superCedeCrit);

            String criteriaJSONString = request.getParameter("criteriaJSON");
            String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");

            // Saved view state is used only when the request has neither criteriaJSON nor
            // isDCViewFilterReset. If a reset parameter arrives with no criteria, no filter JSON
            // is used.
            criteriaJSONString = criteriaJSONString == null && isDCViewFilterReset == null ? (String) viewCtx.getStateParameter("criteriaJSON") : criteriaJSONString;
            JSONObject criteriaJSON;
            JSONArray criteriaArray = new JSONArray();
            boolean isLangFilterAvailable = false;
            // An empty string is treated the same as an absent filter.
            if (criteriaJSONString != null && !criteriaJSONString.equals("")) {
                // The parameter is URL-encoded and is decoded as UTF-8 before parsing. A missing
                // criteria array throws, and the catch then fails the request without running the query.
                criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");

                out.log(Level.INFO, "criteriaJSON for detailed view  ----- " + criteriaJSONString);
                criteriaJSON = new JSONObject(criteriaJSONString);
                criteriaArray = criteriaJSON.getJSONArray("criteria");
                // The parsed array is used here only to check for an existing language filter; it
                // is not added to the criteria in this method.
                isLangFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", "LANGUAGEID");

            }
            String languageId = request.getParameter("languageId");
            // An explicit language id other than -1 matches that language or language 0. Example:
            // languageId=5 gives LANGUAGEID IN (0, 5). A non-numeric id throws
            // NumberFormatException, which becomes a RuntimeException below.
            if (languageId != null && !languageId.equals("-1")) {
                Integer[] langIds = new Integer[2];
                langIds[0] = 0;
                langIds[1] = Integer.parseInt(languageId);
                Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langIds, QueryConstants.IN, false);
                criteria = criteria.and(languageCrit);
            } else if (!isLangFilterAvailable) {
                Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[]{0, PatchUtil.getInstance().getPatchDefaultLanguageId()}, QueryConstants.IN, false);
                criteria = criteria.and(languageCrit);
            }
            selectQuery.setDistinct(true);
            // The EPM provider's returned criteria replaces the local one before it is set on the
            // query.
            criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(criteria);
            selectQuery.setCriteria(criteria);
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Query  testing  ----- " + sQuery);
        } catch (QueryConstructionException ex) {
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ee) {
            ee.printStackTrace();
            throw new RuntimeException(ee);
        }
        super.setCriteria(selectQuery, viewCtx);

        try {
            // This second log line shows the SQL after the parent has applied its own criteria.
            String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Query  testing  @@@@@@@@@----- " + sQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
        out.log(Level.FINE, "Finished UnApprovedMissingTRAction.setCriteria()");
    }
}
