/*
 * Builds the database query behind a patch listing view and fills in its filter from the request.
 * getSelectQuery takes the base retriever's query and adds a left-joined derived table of
 * per-customer patch status, status label and user first name. When direct download is on and the
 * view is not one of two report views, it also adds per-technician download counts. setCriteria
 * then ANDs request parameters and saved view state onto a fixed base condition, and rewrites the
 * conditions of joins it finds in the query by referenced table alias. If building fails, it sets
 * a criteria that matches no rows.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class ApplicablePatchesTRAction extends DCTableRetrieverAction {

    /**
     * Declared before the logger because static fields initialise in order, and the logger needs
     * this name.
     */
    private static String className = ApplicablePatchesTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);

    @Override
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        // The base query is extended first, so the CustomerPatchStatus join is present in every
        // view built by this class.
        SelectQuery query = super.getSelectQuery(customViewId, viewCtx);
        query = getSelectSubQuery(query);
        boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
        // The two report views named here never receive the download-count join or its columns.
        if (isDirectDownloadEnabled && !viewCtx.getUniqueId().equals("VulnerablePatchReport") && !viewCtx.getUniqueId().equals("SupportedPatchReport")) {
            // Derived table over every TechBODownloadSummary column, named after the table itself;
            // setCriteria looks for that name among join aliases to narrow the counts.
            SelectQuery dsDownloadTable = new SelectQueryImpl(Table.getTable("TechBODownloadSummary"));
            dsDownloadTable.addSelectColumn(Column.getColumn("TechBODownloadSummary", "*"));
            DerivedTable dsDownloadDerivedTable = new DerivedTable("TechBODownloadSummary", dsDownloadTable);
            // Left join on PATCHID = PATCH_ID, so patches without a download summary row are still
            // listed, with null counts.
            Join dsDownloadJoin = new Join(Table.getTable("PMPatchLocation"), dsDownloadDerivedTable, new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.LEFT_JOIN);
            query.addJoin(dsDownloadJoin);
            // The three counts are exposed under RO_ aliases instead of their BO_ column names.
            query.addSelectColumn(Column.getColumn(dsDownloadDerivedTable.getTableName(), "BO_SUCCESS_COUNT", "RO_SUCCESS_COUNT"));
            query.addSelectColumn(Column.getColumn(dsDownloadDerivedTable.getTableName(), "BO_FAILURE_COUNT", "RO_FAILURE_COUNT"));
            query.addSelectColumn(Column.getColumn(dsDownloadDerivedTable.getTableName(), "BO_YETTODOWNLOAD_COUNT", "RO_YETTODOWNLOAD_COUNT"));
        }
        return query;
    }

    /**
     * Builds one Criteria from request parameters and the saved view state, and sets it on the
     * query. Any exception is logged or printed and swallowed; the query then gets a criteria that
     * matches no rows, and the base setCriteria still runs at the end.
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        // Becomes true only once the built criteria is on the query; the fallback after the try
        // block relies on it.
        boolean isCriteriaSet = false;
        try {
            HttpServletRequest request = viewCtx.getRequest();

            // Base condition that every path ANDs onto: location TYPE 0 and AFFECTEDSTATUS 1.
            Criteria pmPatchTypeCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL, false);
            Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), 1, QueryConstants.EQUAL);
            Criteria criteria = pmPatchTypeCrit.and(affCrit);

            // patchTypeParam selects a mode: Latest, applicable or Supported, compared without
            // case. Supported adds no row filter of its own, but it does get the join conditions
            // below. A null value skips every mode-specific step, including the language filter.
            String status = request.getParameter("patchTypeParam");
            // custId may be null. The CustomerPatchStatus, download-summary and uninstall join
            // conditions are then left untouched.
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            Long loginID = SYMClientUtil.getLoginId(request);
            String languageId = request.getParameter("languageId");
            if (status != null) {
                if (status.equalsIgnoreCase("Latest")) {
                    // Latest keeps patches with a non-null NewPatchInfo PATCHID that are not
                    // superseded.
                    Criteria patchStatusCrit = new Criteria(Column.getColumn("NewPatchInfo", "PATCHID"), null, QueryConstants.NOT_EQUAL);
                    criteria = criteria.and(patchStatusCrit);
                    Criteria supersededCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                    criteria = criteria.and(supersededCrit);
                } else if (status.equalsIgnoreCase("applicable")) {
                    // Column-to-column equality ties TechAffPatchStatus rows to the patch. They
                    // are then limited to the current customer and logged-in technician,
                    // non-superseded patches, and PMPatchType statuses in the supported list.
                    Criteria patchIdCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "PATCH_ID"), Column.getColumn("Patch", "PATCHID"), QueryConstants.EQUAL);
                    criteria = criteria.and(patchIdCrit);
                    Criteria techStatusCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                    Criteria techCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginID, QueryConstants.EQUAL);
                    criteria = criteria.and(techStatusCrit).and(techCrit);
                    Criteria sbidCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                    Criteria suppCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                    criteria = criteria.and(sbidCrit).and(suppCrit);
                }

                if (status.equalsIgnoreCase("Latest") || status.equalsIgnoreCase("Supported") || status.equalsIgnoreCase("applicable")) {
                    // Finds the first join whose referenced alias is PatchStoreLocation and
                    // replaces its condition; the break stops after that one.
                    for (Iterator it = selectQuery.getJoins().iterator(); it.hasNext();) {
                        Join join = (Join) it.next();

                        String table = join.getReferencedTableAlias();
                        if (table.equalsIgnoreCase("PatchStoreLocation")) {
                            Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("PatchStoreLocation", "PATCHID"), QueryConstants.EQUAL);
                            Criteria statusCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), StatusConstants.PATCH_DLOAD_AVAILABLE, QueryConstants.EQUAL);
                            String criteriaJSONString = request.getParameter("criteriaJSON");
                            String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");
                            // Falls back to the saved view state only when the request has neither
                            // criteriaJSON nor isDCViewFilterReset. With only the reset flag
                            // present, the string stays null and no language list is read.
                            criteriaJSONString = (criteriaJSONString == null && isDCViewFilterReset == null)? (String)viewCtx.getStateParameter("criteriaJSON") : criteriaJSONString;
                            JSONArray criteriaArray = new JSONArray();
                            if (criteriaJSONString != null && !criteriaJSONString.equals("")) {
                                // The value arrives URL-encoded. Its JSON must hold a "criteria"
                                // array; a missing key throws, and the catch then leaves the list
                                // empty.
                                criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
                                JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
                                criteriaArray = criteriaJSON.getJSONArray("criteria");
                            }
                            // A language list from the filter JSON wins over the languageId
                            // parameter. Example: languages {5} gives LANGUAGEID IN (5) OR
                            // LANGUAGEID = 0, ANDed with status available.
                            Object[] languages = PatchFilterUtil.getInstance().getLangListFromJSON(criteriaArray);
                            if (languages != null) {
                                Criteria langCrit = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languages, QueryConstants.IN);
                                Criteria mutliLangCrit = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), 0, QueryConstants.EQUAL);
                                langCrit = langCrit.or(mutliLangCrit);
                                statusCrit = statusCrit.and(langCrit);
                            } else if (languageId != null && !languageId.equals("-1")) {
                                // languageId must parse as an integer. Otherwise
                                // NumberFormatException is thrown and caught below, and the
                                // query is given a criteria that matches no rows.
                                Integer[] langIds = new Integer[]{0, Integer.parseInt(languageId)};
                                statusCrit = statusCrit.and(new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), langIds, QueryConstants.IN));
                            }
                            // The join condition becomes the patch id match plus the available
                            // status and any language limit.
                            join.setCriteria(patchCrit.and(statusCrit));
                            break;
                        }
                    }
                }
                // Without a break, every join matching one of the three aliases gets its condition
                // replaced, but only for Latest or Supported with a known customer.
                if ((status.equalsIgnoreCase("Latest") || status.equalsIgnoreCase("Supported")) && custId != null) {
                    for (Iterator it = selectQuery.getJoins().iterator(); it.hasNext();) {
                        Join join = (Join) it.next();

                        String table = join.getReferencedTableAlias();
                        // Narrows the CustomerPatchStatus join to the current customer. This
                        // replaces the PATCHID-only condition set in getSelectSubQuery when that
                        // join is the one matched.
                        if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                            Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
                            Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);

                            join.setCriteria(patchCrit.and(custCrit));
                        } else if (table.equalsIgnoreCase("TechBODownloadSummary")) {
                            Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("TechBODownloadSummary", "PATCH_ID"), QueryConstants.EQUAL);
                            Criteria custCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                            Criteria techCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"), loginID, QueryConstants.EQUAL);

                            join.setCriteria(patchCrit.and(custCrit).and(techCrit));
                        } else if (table.equalsIgnoreCase("UninstallPatchRel")) {
                            // Matches uninstall rows on both patch and language, and only with
                            // UNINSTALL_FOR in {1, 3}.
                            Criteria patchCriteria = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("UninstallPatchRel", "PATCHID"), QueryConstants.EQUAL);
                            Criteria languageCriteria = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), Column.getColumn("UninstallPatchRel", "LANGUAGEID"), QueryConstants.EQUAL);
                            Criteria uninstallTypeCriteria = new Criteria(Column.getColumn("UninstallPatchRel", "UNINSTALL_FOR"), new long[]{1L, 3L}, QueryConstants.IN);
                            join.setCriteria(patchCriteria.and(languageCriteria).and(uninstallTypeCriteria));
                        }
                    }
                }

                // The criteria JSON is read again, with the same fallback, this time only to learn
                // whether it carries a language filter.
                String criteriaJSONString = request.getParameter("criteriaJSON");
                String isDCViewFilterReset = request.getParameter("isDCViewFilterReset");
                criteriaJSONString = (criteriaJSONString == null && isDCViewFilterReset == null)? (String)viewCtx.getStateParameter("criteriaJSON") : criteriaJSONString;
                JSONArray criteriaArray = new JSONArray();
                boolean isLangFilterAvailable = false;
                if (criteriaJSONString != null && !criteriaJSONString.equals("")) {
                    criteriaJSONString = URLDecoder.decode(criteriaJSONString, "UTF-8");
                  out.log(Level.INFO, "criteriaJSON for detailed view  ----- " + criteriaJSONString);
                    JSONObject criteriaJSON = new JSONObject(criteriaJSONString);
                    criteriaArray = criteriaJSON.getJSONArray("criteria");
                    // True when the criteria array holds a LANGUAGEID filter under the given
                    // module key.
                    isLangFilterAvailable = PatchFilterUtil.getInstance().isFilterAvailableInCriteriaJSON(criteriaArray, "desktopcentral.common.patch", "LANGUAGEID");
                }
                // An explicit languageId has priority. For example, "5" gives PMPatchLocation
                // LANGUAGEID IN (0, 5). Otherwise, if the JSON has no language filter, the default
                // patch language id is used with 0. A non-numeric languageId throws, and the catch
                // then lists no rows.
                if (languageId != null && !languageId.equals("-1")) {
                    Integer[] langIds = new Integer[]{0, Integer.parseInt(languageId)};
                    Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langIds, QueryConstants.IN, false);
                    criteria = criteria.and(languageCrit);
                }
                else if(!isLangFilterAvailable) {
                    Criteria languageCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[] {0, PatchUtil.getInstance().getPatchDefaultLanguageId()}, QueryConstants.IN, false);
                    criteria = criteria.and(languageCrit);
                }

            }
            // Severity applies in every mode and is compared as a string. Only null and "-1" skip
            // it, so an empty string still adds an equality test.
            String severity = request.getParameter("severity");
            if (severity != null && !severity.equals("-1")) {
                Column severityColumn = Column.getColumn("Patch", "SEVERITYID");
                Criteria severityCrit = new Criteria(severityColumn, severity, QueryConstants.EQUAL);

                criteria = criteria.and(severityCrit);
            }

            String approvedValue = request.getParameter("approvedValue");
            // approvedValue 0 and 2 select fixed status ids. Any other number requires a null
            // STATUS_ID. A value that is not a number lists no rows through the catch.
            if (approvedValue != null && !approvedValue.equals("") && !approvedValue.equals("-1")) {
                // A non-numeric approvedValue throws here and ends in the no-rows fallback.
                int approveType = Integer.parseInt(approvedValue);
                Criteria approveCrit = null;
                if (approveType == 0) {
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
                } else if (approveType == 2) {
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_DECLINED, QueryConstants.EQUAL);
                } else {
                    // Any other number, such as 1, keeps patches whose derived CustomerPatchStatus
                    // STATUS_ID is null, which is the case when the left join finds no status row.
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), null, QueryConstants.EQUAL);
                }
                criteria = criteria.and(approveCrit);
            }

            String productId = request.getParameter("productId");
            // This filter and the four after it skip null, empty and "-1", and pass the raw string
            // as the value to match.
            if (productId != null && !productId.equals("") && !productId.equals("-1")) {
                Criteria productIDCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "PRODUCTID"), productId, QueryConstants.EQUAL);
                criteria = criteria.and(productIDCrit);
            }
            String servicePackId = request.getParameter("servicePackId");
            if (servicePackId != null && !servicePackId.equals("-1") && !servicePackId.equals("")) {
                Criteria servicePackIDCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "SERVICEPACKID"), servicePackId, QueryConstants.EQUAL);
                criteria = criteria.and(servicePackIDCrit);
            }

            String patchType = request.getParameter("patchType");
            if (patchType != null && !patchType.equals("") && !patchType.equals("-1")) {
                Column patchTypeColumn = Column.getColumn("UpdateDefinition", "UPDATEID");
                Criteria patchTypeCrit = new Criteria(patchTypeColumn, patchType, QueryConstants.EQUAL);
                criteria = criteria.and(patchTypeCrit);
            }

            String platFormId = request.getParameter("platFormId");
            if (platFormId != null && !platFormId.equals("") && !platFormId.equals("-1")) {
                Column platformColumn = Column.getColumn("Platform", "PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, platFormId, QueryConstants.EQUAL);
                criteria = criteria.and(platformCrit);
            }

            String vendorName = request.getParameter("vendorName");
            if (vendorName != null && !vendorName.equals("") && !vendorName.equals("-1")) {
                Column vendorColumn = Column.getColumn("Vendor", "NAME");
                Criteria vendorCrit = new Criteria(vendorColumn, vendorName, QueryConstants.EQUAL);
                criteria = criteria.and(vendorCrit);
            }
            String dloadValue = request.getParameter("dloadValue");
            // 0 keeps patches whose store status is download-available. Any other integer keeps
            // those with another status or a null STATUS_ID; without the null test, patches with
            // no store row would drop out.
            if (dloadValue != null && !dloadValue.equals("") && !dloadValue.equals("-1")) {
                int dLoadValue = Integer.parseInt(dloadValue);
                Criteria dloadCrit = null;
                if (dLoadValue == 0) {
                    dloadCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), StatusConstants.PATCH_DLOAD_AVAILABLE, QueryConstants.EQUAL);
                } else {
                    dloadCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), StatusConstants.PATCH_DLOAD_AVAILABLE, QueryConstants.NOT_EQUAL);
                    dloadCrit = dloadCrit.or(Column.getColumn("PatchStoreLocation", "STATUS_ID"), null, QueryConstants.EQUAL);
                }
                criteria = criteria.and(dloadCrit);
            }

            String period = request.getParameter("PERIOD");
            String startDateStr = request.getParameter("startDate");
            String endDateStr = request.getParameter("endDate");
            Hashtable startEndDates = null;

            // A period, when given, has priority. Its start and end come from Utils, and the
            // explicit dates are used only when no period is sent or the lookup returns null.
            if (period != null && !period.equals("") && !period.equals("-1")) {
                startEndDates = Utils.getStartAndEndDates(period);
            }
            Long startDate, endDate;

            if (startEndDates != null) {
                startDate = (Long) startEndDates.get("startDate");
                endDate = (Long) startEndDates.get("endDate");
            } else {
                startDate = Utils.getTime(startDateStr);
                endDate = Utils.getTime(endDateStr);
            }

            // Each bound is optional and inclusive. With only a start date, every patch released
            // at or after it passes.
            if (startDate != null) {
                Criteria startCriteria = new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), startDate, QueryConstants.GREATER_EQUAL);
                criteria = criteria.and(startCriteria);
            }
            if (endDate != null) {
                Criteria endCriteria = new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"), endDate, QueryConstants.LESS_EQUAL);
                criteria = criteria.and(endCriteria);
            }

            
            // Distinct removes duplicate rows that the added joins can produce.
            selectQuery.setDistinct(true);

            // The provider receives the finished criteria, and its return value is what the query
            // gets.
            criteria = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(criteria);
            selectQuery.setCriteria(criteria);
            // Set before the SQL is rendered, so an error while building the log text keeps the
            // real criteria and skips the fallback.
            isCriteriaSet = true;
           // The rendered SQL is used only for the INFO log line.
           String sQuery=RelationalAPI.getInstance().getSelectSQL(selectQuery);
          out.log(Level.INFO, "Query  testing  ----- "+ sQuery);

        } catch (QueryConstructionException ex) {
            // Both handlers only report the error; control then reaches the fallback below.
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        if (!isCriteriaSet) {
            Column typeColumn = Column.getColumn("PMPatchLocation", "TYPE");
            // TYPE = 0 AND TYPE <> 0 can never both hold, so a failed build shows an empty list
            // rather than every patch.
            selectQuery.setCriteria(new Criteria(typeColumn, 0, QueryConstants.EQUAL).and(new Criteria(typeColumn, 0, QueryConstants.NOT_EQUAL)));
        }
        // The base class's criteria handling runs after this method, on both the success and the
        // failure path.
        super.setCriteria(selectQuery, viewCtx);
        out.log(Level.FINE, "Finished ApplicablePatchesTRAction.setCriteria()");
    }

	/**
	 * Changes and returns the same query object. It wraps CustomerPatchStatus, with left joins to
	 * ConfigStatusDefn on STATUS_ID and AaaUser on USER_ID, in a derived table. That table is
	 * left-joined to PMPatchLocation on PATCHID = PATCH_ID, and its columns are added to the outer
	 * select. No customer limit is applied here; setCriteria adds one for Latest or Supported.
	 */
	public static SelectQuery getSelectSubQuery(SelectQuery query) {
		SelectQuery selectCustPath = new SelectQueryImpl(Table
				.getTable("CustomerPatchStatus"));
		Join subQJoin1 = new Join("CustomerPatchStatus", "ConfigStatusDefn",
				new String[] { "STATUS_ID" }, new String[] { "STATUS_ID" },
				Join.LEFT_JOIN);
		Join subQJoin3 = new Join("CustomerPatchStatus", "AaaUser",
				new String[] { "USER_ID" }, new String[] { "USER_ID" },
				Join.LEFT_JOIN);
		selectCustPath.addJoin(subQJoin1);
		selectCustPath.addJoin(subQJoin3);
		selectCustPath.addSelectColumn(Column.getColumn("CustomerPatchStatus",
				"CUSTOMER_ID"));
		selectCustPath.addSelectColumn(Column.getColumn("CustomerPatchStatus",
				"PATCH_ID"));
		selectCustPath.addSelectColumn(Column.getColumn("CustomerPatchStatus",
				"STATUS_ID"));
		selectCustPath.addSelectColumn(Column.getColumn("CustomerPatchStatus",
				"UPDATED_TIME"));
		selectCustPath.addSelectColumn(Column.getColumn("ConfigStatusDefn",
				"LABEL"));
		selectCustPath.addSelectColumn(Column.getColumn("ConfigStatusDefn",
				"IMAGE_NAME"));

		selectCustPath.addSelectColumn(Column
				.getColumn("AaaUser", "FIRST_NAME"));

		// Named after the base table, so the CustomerPatchStatus columns used in setCriteria
		// resolve against this derived table.
		DerivedTable dtab = new DerivedTable("CustomerPatchStatus",
				selectCustPath);
		Join join = new Join(Table.getTable("PMPatchLocation"), dtab,
				new String[] { "PATCHID" }, new String[] { "PATCH_ID" },
				Join.LEFT_JOIN);
		query.addJoin(join);

		// Each outer alias keeps its source table's qualified name, such as
		// ConfigStatusDefn.LABEL, although every value is read through the derived table. The
		// second argument places the column at a fixed index in the select list; 28 to 31 are not
		// filled here.
		query.addSelectColumn(
				Column.getColumn(dtab.getTableName(), "CUSTOMER_ID",
						"CustomerPatchStatus.CUSTOMER_ID"), 22);
		query.addSelectColumn(
				Column.getColumn(dtab.getTableName(), "PATCH_ID",
						"CustomerPatchStatus.PATCH_ID"), 23);
		query.addSelectColumn(
				Column.getColumn(dtab.getTableName(), "STATUS_ID",
						"CustomerPatchStatus.STATUS_ID"), 24);
		query.addSelectColumn(
				Column.getColumn(dtab.getTableName(), "UPDATED_TIME",
						"CustomerPatchStatus.UPDATED_TIME"), 25);
		query
				.addSelectColumn(Column.getColumn(dtab.getTableName(),
						"LABEL", "ConfigStatusDefn.LABEL"), 26);
		query.addSelectColumn(
				Column.getColumn(dtab.getTableName(), "IMAGE_NAME",
						"ConfigStatusDefn.IMAGE_NAME"), 27);

		query
				.addSelectColumn(Column.getColumn(dtab.getTableName(),
						"FIRST_NAME", "AaaUser.FIRST_NAME"), 32);

		return query;
	}

}
