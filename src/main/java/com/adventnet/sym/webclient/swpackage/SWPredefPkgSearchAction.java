/*
 * Answers a suggest-search request over predefined packages and writes the matches to the response
 * as JSON. A base query joins PackageExtn to creation summary, how-to link, platform and patch
 * tables and keeps only packages whose patch status flags qualify. The search text is added as a
 * starts-with match on the package name, with an optional platform filter. For each match, two
 * further lookups fetch the how-to link and creation status, and the results are added to that
 * match's JSON entry.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.simple.JSONObject;

/**
 * This action listens for suggest search request in predefined SW packages.
 */
public class SWPredefPkgSearchAction extends DispatchAction {
    Logger out = Logger.getLogger("SWDeploymentLogger");

    /**
     * Returns null, so no forward happens and the JSON written here is the whole response; if
     * writing fails, the error is logged and the body may be empty.
     */
    public ActionForward showSearchList(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

        try {
            final String searchValue = request.getParameter("searchValue");
            final String params = request.getParameter("params");
            JSONObject searchResult = new JSONObject();
            searchResult = this.getSuggestData(searchValue, params);
            response.getWriter().write(searchResult.toJSONString());
        } catch (final Exception ex) {
            this.out.log(Level.WARNING, "Unable to send xml for suggest search.........", ex);
        }
        return null;
    }

    /**
     * On success returns {"searchResult": [...]}; on any exception it returns an empty JSON
     * object, even if some entries were already built. Each entry has automatedstatus, datavalue
     * and dataId, plus howToLink when a link row exists and creationStatus only when that status
     * is 0.
     */
    private JSONObject getSuggestData(final String searchString, String params) {
        JSONObject searchResultset = new JSONObject();
        try {
            final String tableName = "PackageExtn";
            final String compareColumnName = "PACKAGE_NAME";
            final SelectQuery sq = this.getSelectQuery();
            Criteria searchCriteria = new Criteria(Column.getColumn(tableName, compareColumnName), searchString, QueryConstants.STARTS_WITH, false);
            final Criteria getcrit = sq.getCriteria();
            // The base criteria is folded in here because setCriteria below replaces the query's
            // criteria instead of adding to it.
            searchCriteria = searchCriteria.and(getcrit);
            // "windows" selects PLATFORM_ID 1, and any other non-empty value, such as "mac",
            // selects 2. A null or empty value adds no platform filter.
            if(params != null && !params.equals("") ) {
            	if(params.equals("windows")) {
            		searchCriteria = searchCriteria.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"),1 , QueryConstants.EQUAL));
            	}
            	else {
            		searchCriteria = searchCriteria.and(new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"),2 , QueryConstants.EQUAL));
            	}
            }
            sq.setCriteria(searchCriteria);
            final DataObject dataObj = SyMUtil.getPersistence().get(sq);
            final Iterator iter = dataObj.getRows(tableName);
            final JSONArray jsonArray = new JSONArray();
            while (iter.hasNext()) {
                final Properties prop = new Properties();
                final Row packageRow = (Row) iter.next();
                final String dataValue = (String) packageRow.get(compareColumnName);
                // The casts expect PATCHID as Long and AUTOMATED_STATUS as Integer; a null or
                // another type throws, which ends the whole search with an empty result.
                final String dataId = ((Long) packageRow.get("PATCHID")).toString();
                final String dataStatus = ((Integer) packageRow.get("AUTOMATED_STATUS")).toString();
                // Runs two extra database reads for each matched package, looking rows up by the
                // patch ID in text form.
                final Criteria crit = new Criteria(Column.getColumn("PatchHowToLink", "PATCHID"), dataId, QueryConstants.EQUAL);
                final DataObject swpkgDO = SyMUtil.getPersistence().get("PatchHowToLink", crit);
                // getRow gives one matching row, or null when the lookup found none, which the
                // null checks below handle.
                final Row howToLinkRow = swpkgDO.getRow("PatchHowToLink");
                final Criteria critr = new Criteria(Column.getColumn("PatchPkgCreationSummary", "PATCHID"), dataId, QueryConstants.EQUAL);
                final DataObject summaryDO = SyMUtil.getPersistence().get("PatchPkgCreationSummary", critr);
                final Row summaryRow = summaryDO.getRow("PatchPkgCreationSummary");

                final JSONObject jsonPro = new JSONObject();
                if (howToLinkRow != null) {
                    jsonPro.put("howToLink", (String) howToLinkRow.get("HOWTO_URL"));
                }
                if (summaryRow != null) {
                    final int status = (int) summaryRow.get("CREATION_STATUS");
                    // Only a status of 0 is reported, so a missing creationStatus key means either
                    // a nonzero status or no summary row.
                    if (status == 0) {
                        jsonPro.put("creationStatus", status);
                    }
                }
                jsonPro.put("automatedstatus", dataStatus);
                jsonPro.put("datavalue", dataValue);
                jsonPro.put("dataId", dataId);
                jsonArray.put(jsonPro);

            }
            searchResultset.put("searchResult", jsonArray);
        } catch (final Exception e) {
            this.out.log(Level.WARNING, "Exception while getting the names - " + searchString, e);
        }
        return searchResultset;
    }

    /**
     * Requires (SHOW_IN_TEMPLATE_MANUAL in 0 or 2, or IS_AUTOMATED true), and also
     * PMPatchType.STATUS 0, Patch.ISSUPERCEDED 0 and Patch.PackageStatus 2 or 3. Because those
     * last three tests must match, a package with no joined PMPatchType or Patch row is excluded
     * even though the joins are left joins.
     */
    private SelectQuery getSelectQuery() throws Exception {
        final SelectQuery sq = new SelectQueryImpl(Table.getTable("PackageExtn"));
        final Join joinRel = new Join("PackageExtn", "PatchPkgCreationSummary", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
        final Join joinInstall = new Join("PackageExtn", "PatchHowToLink", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
        final Join joinPlatform = new Join("PackageExtn", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
        final Join patchJoin = new Join("PMPatchType", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
        Criteria statusCri = new Criteria(Column.getColumn("PMPatchType", "STATUS"), 0, QueryConstants.EQUAL);
        Criteria sbidCri = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
        Criteria pkgStatus = new Criteria(Column.getColumn("Patch","PackageStatus"), new Integer[]{2,3}, QueryConstants.IN);
        Criteria typeCriteria = new Criteria(Column.getColumn("PackageExtn","SHOW_IN_TEMPLATE_MANUAL"), new Integer[]{0,2}, QueryConstants.IN);
        typeCriteria = typeCriteria.or(new Criteria(Column.getColumn("PackageExtn","IS_AUTOMATED"), true, QueryConstants.EQUAL));
        typeCriteria = typeCriteria.and(statusCri.and(sbidCri.and(pkgStatus)));
        sq.addJoin(joinRel);
        sq.addJoin(joinInstall);
        sq.addJoin(joinPlatform);
        sq.addJoin(patchJoin);
        sq.setCriteria(typeCriteria);
        sq.addSelectColumn(Column.getColumn("PackageExtn", "PATCHID"));
        sq.addSelectColumn(Column.getColumn("PackageExtn", "PACKAGE_NAME"));
        sq.addSelectColumn(Column.getColumn("PackageExtn", "AUTOMATED_STATUS"));
        sq.addSelectColumn(Column.getColumn("PatchPkgCreationSummary", "PATCHID"));
        sq.addSelectColumn(Column.getColumn("PatchPkgCreationSummary", "CREATION_STATUS"));
        sq.addSelectColumn(Column.getColumn("PatchHowToLink", "PATCHID"));
        sq.addSelectColumn(Column.getColumn("PatchHowToLink", "HOWTO_URL"));
        sq.addSelectColumn(Column.getColumn("PMPatchType", "PATCHID"));
        sq.addSelectColumn(Column.getColumn("PMPatchType", "PLATFORM_ID"));
        sq.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
        return sq;

    }
}
