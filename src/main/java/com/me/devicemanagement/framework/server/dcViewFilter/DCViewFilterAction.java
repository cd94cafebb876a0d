/*
 * Struts dispatch methods that serve a view-filter screen: they save, rename and delete saved
 * filters, check whether a filter name is taken, return a filter's criteria, and gather everything
 * the filter UI needs in one JSON reply. Every ActionForward method returns null, because the
 * result is written straight to the response body and no page is forwarded to. The save, rename
 * and delete methods do nothing in demo mode. After a change, they write the user's updated
 * saved-filter list for the view and page through getSavedFilterList. All filter data comes from
 * the DCViewFilterUtil singleton.
 */
package com.me.devicemanagement.framework.server.dcViewFilter;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a DispatchAction, the public method that runs is picked by the request parameter named in the
 * Struts mapping, so each method below is its own endpoint.
 */
public class DCViewFilterAction extends DispatchAction {
    private String className = DCViewFilterAction.class.getName();
    /**
     * Method entry is logged at fine level, and caught exceptions at severe level; no exception
     * leaves any method.
     */
    private Logger viewFilterLogger = Logger.getLogger(className);

    public DCViewFilterAction() {
    }

    public ActionForward saveAndApplyFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        this.viewFilterLogger.fine("Inside saveAndApplyFilter Action");
        // In demo mode the filter is not saved and nothing is written, so the client gets an empty
        // body.
        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        if (!isDemoMode) {
            // The save must run before the list is read so that the list written back already
            // holds the new filter.
            DCViewFilterUtil.getInstance().saveDCViewFilter(request);
            String viewId = request.getParameter("viewId");
            String pageId = request.getParameter("pageId");
            // The saved-filter list is per user, so the login id taken from the request scopes it.
            Long userID = SYMClientUtil.getLoginId(request);
            getSavedFilterList(Long.valueOf(viewId), Long.valueOf(pageId), userID, response);
        }
        // A null forward tells Struts that the response is already complete.
        return null;
    }

    public ActionForward renameFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        this.viewFilterLogger.fine("Inside renameFilter Action");
        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        if (!isDemoMode) {
            // The rename runs before the list is read, so the reply shows the new name.
            DCViewFilterUtil.getInstance().renameDCViewFilter(request);
            String viewId = request.getParameter("viewId");
            String pageId = request.getParameter("pageId");
            Long userID = SYMClientUtil.getLoginId(request);
            getSavedFilterList(Long.valueOf(viewId), Long.valueOf(pageId), userID, response);
        }
        return null;
    }

    public ActionForward deleteFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
        if (!isDemoMode) {
            String filterIdStr = request.getParameter("filterId");
            this.viewFilterLogger.info("Inside deleteFilter Action to delete:" + filterIdStr);
            // Without a filterId nothing is deleted and no body is written.
            if(filterIdStr!=null) {
                Long filterId = Long.valueOf(filterIdStr);
                String viewId = request.getParameter("viewId");
                String pageId = request.getParameter("pageId");
                Long userID = SYMClientUtil.getLoginId(request);
                // The delete comes before the list query so the removed filter is not in the
                // returned list.
                DCViewFilterUtil.getInstance().deleteDCViewFilter(filterId);
                getSavedFilterList(Long.valueOf(viewId), Long.valueOf(pageId), userID, response);
            }
        }
        return null;
    }

    public ActionForward getCriteriaJSONForFilter(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        this.viewFilterLogger.fine("Inside getCriteriaJSONForFilter");
        String filterIdStr = request.getParameter("filterId");
        // A request without filterId gets an empty body.
        if(filterIdStr!=null) {
            Long filterId = Long.valueOf(filterIdStr);
            try {
                JSONObject criteriaColumns = DCViewFilterUtil.getInstance().getCriteriaJSONForFilter(filterId);
                SYMClientUtil.writeJsonFormattedResponse(response);
                response.setContentType("application/json");
                // If the util call or the write throws, the error is only logged and the client
                // sees no JSON.
                response.getWriter().write(criteriaColumns.toString());
            } catch (Exception exp) {
                this.viewFilterLogger
                        .severe("Exception while Fetching Criteria Details For Filter" + exp.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * Shared tail of save, rename and delete: it writes the current saved-filter JSON for the
     * view, page and user. It returns the same response it was given. Failures are logged, not
     * rethrown, so callers cannot tell whether anything was written.
     */
    public HttpServletResponse getSavedFilterList(Long viewId, Long pageId, Long userID, HttpServletResponse response) {
        this.viewFilterLogger
                .fine("Inside getSavedFilterList for View:" + viewId + " of Page: " + pageId + " for User: " + userID);
        try {

            JSONObject savedFilterList = DCViewFilterUtil.getInstance().getSavedViewFilterList(viewId, pageId, userID);
            this.viewFilterLogger.fine("savedFilterList obtained:" + savedFilterList);
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.setContentType("application/json");
            response.getWriter().write(savedFilterList.toString());
        } catch (Exception e) {
            this.viewFilterLogger.severe("Exception in deleteFilter Action:" + e.getLocalizedMessage());
        }
        return response;
    }

    public ActionForward isFilterNameExistsCheck(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        String filtername = request.getParameter("filterName");
        String pageIdStr = request.getParameter("pageId");
        String viewIdStr = request.getParameter("viewId");
        try {
            // Starts as TRUE so that the missing-parameter path reports the name as taken, which
            // keeps the client from saving under an unchecked name.
            Boolean isFilterNameExists = Boolean.TRUE;
            // Blank means null or only whitespace, so a pageId of "  " takes this path and writes
            // "true".
            if (pageIdStr == null || pageIdStr.trim().equals("") || viewIdStr == null
                    || viewIdStr.trim().equals("")) {
                response.getWriter().write(isFilterNameExists.toString());
                viewFilterLogger.log(Level.SEVERE,
                        "Required Params are missing hence returning true for filter name exisits. Params:filterName: "
                                + filtername + " ,pageId: " + pageIdStr + " ,viewId:" + viewIdStr);
                return null;
            }
            Long pageId = Long.valueOf(pageIdStr);
            Long viewId = Long.valueOf(viewIdStr);
            // Unlike the other methods, the user id comes from the auth API rather than from the
            // request.
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            isFilterNameExists = DCViewFilterUtil.getInstance().filterNameValidationCheck(filtername, pageId, viewId,
                    userID);
            // The body is the plain text "true" or "false", not JSON.
            response.getWriter().write(isFilterNameExists.toString());
        } catch (Exception e) {
            // A non-numeric id such as pageId "abc" makes Long.valueOf throw, so nothing is
            // written and the client gets an empty body rather than true or false.
            this.viewFilterLogger.severe("Exception in filterNameCheck Action:" + e);
        }
        return null;
    }


/**
 * Builds one reply holding six single-key objects under "ViewFilterParams", so the filter UI needs
 * only one request to load.
 */
public ActionForward multipleViewFilterActionMethod(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) {
    try {
        JSONObject MultipleViewParametersResponse = new JSONObject();
        JSONArray ViewFilterParamsArray = new JSONArray();
        // Here the view id is read from the "reportId" parameter, while the other methods use
        // "viewId".
        String viewIdStr = request.getParameter("reportId");
        String pageIdStr = request.getParameter("pageId");
        request.getParameter("viewName");

        // If either id is missing or non-numeric, parsing throws and the catch below leaves the
        // body empty.
        Long viewId = Long.valueOf(viewIdStr);
        Long pageId = Long.valueOf(pageIdStr);
        Long userID = SYMClientUtil.getLoginId(request);
        //Saved Filter List
        JSONObject SavedFilterList = new JSONObject();
        JSONObject savedViewFilterList = DCViewFilterUtil.getInstance().getSavedViewFilterList(viewId, pageId, userID);
        SavedFilterList.put("SavedFilterList", savedViewFilterList);
        //End of SavedFilterList

        //Criteria Columns
        JSONObject criteriaColumns = new JSONObject();
        JSONArray criteriaCols = new JSONArray();
        // Criteria columns are built from the raw id string, not from the parsed Long.
        criteriaCols = DCViewFilterUtil.getInstance().buildColumnListJson(
                viewIdStr);
        criteriaColumns.put("criteriaCols", criteriaCols);
        //End of criteria Columns

        //Comparator Json
        JSONObject ComparatorJSON = new JSONObject();
        JSONObject viewFilterComparatorJSON = new JSONObject();
        // The comparator JSON and its i18n version come from separate calls, so the client gets
        // both the values and their display text.
        viewFilterComparatorJSON = DCViewFilterUtil.getInstance().ViewFilterComparatorJSON();
        ComparatorJSON.put("viewFilterComparatorJSON", viewFilterComparatorJSON);

        //End of Comparator JSON

        //Comparator I18N JSON

        JSONObject ComparatorI18NJSON = new JSONObject();
        JSONObject viewFilterComparatorI18NJSON = new JSONObject();
        viewFilterComparatorI18NJSON = DCViewFilterUtil.getInstance().ViewFilterComparatorJSONi18N();
        ComparatorI18NJSON.put("viewFilterComparatorI18NJSON", viewFilterComparatorI18NJSON);

        //End of Comparator I18N JSON

        //Comparator Value JSON

        JSONObject CompValueJSON = new JSONObject();
        JSONObject viewFilterCompValueJSON = new JSONObject();
        viewFilterCompValueJSON = DCViewFilterUtil.getInstance().viewFilterCompValueJSON();
        CompValueJSON.put("viewFilterCompValueJSON", viewFilterCompValueJSON);

        //End of Comparator value Json

        //Comparator value I18N Json

        JSONObject CompValueI18NJSON = new JSONObject();
        JSONObject viewFilterCompValueI18NJSON = new JSONObject();
        viewFilterCompValueI18NJSON = DCViewFilterUtil.getInstance().viewFilterCompValueI18NJSON();
        CompValueI18NJSON.put("viewFilterCompValueI18NJSON", viewFilterCompValueI18NJSON);

        //End of comparator Value i18nJson


        //Final JSON to be sent
        ViewFilterParamsArray.put(SavedFilterList);
        ViewFilterParamsArray.put(criteriaColumns);
        ViewFilterParamsArray.put(ComparatorJSON);
        ViewFilterParamsArray.put(ComparatorI18NJSON);
        ViewFilterParamsArray.put(CompValueJSON);
        ViewFilterParamsArray.put(CompValueI18NJSON);
        MultipleViewParametersResponse.put("ViewFilterParams", ViewFilterParamsArray);
        //end of final JSON
        response.setContentType("application/json");
        // UTF-8 is set explicitly here, unlike in the other methods, so the i18n text in this
        // reply is encoded as UTF-8.
        response.setCharacterEncoding("UTF-8");
        // The write is the last step, so a failure in any earlier lookup means no partial JSON is
        // sent.
        response.getWriter().write(MultipleViewParametersResponse.toString());

    } catch (Exception e) {
        // Only the exception message is logged; the client gets an empty body with no error status
        // set.
        this.viewFilterLogger.severe("Exception in Multiple view Action:" + e.getLocalizedMessage());
    } return null;
}


}
