/*
 * Builds the query behind the downloaded-patch tables and applies their filters. getSelectQuery
 * extends the parent's query with a left-joined derived table of per-customer patch status, label
 * and image. It places those five columns at a position chosen by view id. For the main download
 * view with direct download enabled, it rebuilds the query over BODownloadStatus aliased as
 * PatchStoreLocation and adds branch office names. setCriteria reads filter parameters from the
 * request, limits the derived-table join to the current customer, combines every filter into one
 * criteria, adds a default sort and then calls the parent, relying on the joins getSelectQuery
 * added.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class DownloadedPatchTRAction extends DCTableRetrieverAction
{
   
    static String className = DownloadedPatchTRAction.class.getName();
    /**
     * Class-level logger: setCriteria logs entry and exit at FINE and failures at WARNING.
     */
    static Logger out = Logger.getLogger(className);

    @Override
    public SelectQuery getSelectQuery(Object object, ViewContext viewContext) throws Exception
    {
        // Starts from the parent's query for this view, so the joins, columns and range defined
        // there are kept and extended.
        SelectQuery selectQuery = super.getSelectQuery(object, viewContext);

        // Subquery over CustomerPatchStatus that carries each status's label and image from
        // ConfigStatusDefn; the left join keeps status rows whose STATUS_ID has no definition,
        // with a null label and image.
        SelectQuery selectCustPatchStatus = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));

        Join subQJoin1 = new Join("CustomerPatchStatus", "ConfigStatusDefn", 
        new String[] {"STATUS_ID"}, new String[] {"STATUS_ID"},
        Join.LEFT_JOIN);
        selectCustPatchStatus.addJoin(subQJoin1);  
        selectCustPatchStatus.addSelectColumn(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"));
        selectCustPatchStatus.addSelectColumn(Column.getColumn("CustomerPatchStatus","PATCH_ID"));
        selectCustPatchStatus.addSelectColumn(Column.getColumn("CustomerPatchStatus","STATUS_ID"));
        selectCustPatchStatus.addSelectColumn(Column.getColumn("ConfigStatusDefn","LABEL"));
        selectCustPatchStatus.addSelectColumn(Column.getColumn("ConfigStatusDefn","IMAGE_NAME"));

        // The derived table reuses the name CustomerPatchStatus, so column references such as
        // those in setCriteria's join and approval criteria point at this subquery.
        DerivedTable dtab = new DerivedTable("CustomerPatchStatus",selectCustPatchStatus);

        // Left join keeps patches that have no status row; it matches on patch id only here, and
        // setCriteria adds the customer id condition to this join's criteria.
        Join custPatchStausJoin = new Join(Table.getTable("PMPatchLocation"), dtab, 
        new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(custPatchStausJoin);
        
        // Insert position for the five derived columns: 20 for the main download view, 15 for the
        // DS download view; any other view id keeps -1, and the increments below start from there.
        int colIndex = -1;
        if(viewContext.getUniqueId().equals("patchDownloadViewTable")) {
        	colIndex = 20;
        } else if(viewContext.getUniqueId().equals("patchDSDownloadViewTable")) {
        	colIndex =15;
        }
        // Each column gets the alias its view column uses, e.g. CustomerPatchStatus.STATUS_ID;
        // colIndex rises by one per column, so in the main view they take positions 20 through 24.
        selectQuery.addSelectColumn(Column.getColumn(dtab.getTableName(), "CUSTOMER_ID","CustomerPatchStatus.CUSTOMER_ID"), colIndex++);
        selectQuery.addSelectColumn(Column.getColumn(dtab.getTableName(), "PATCH_ID","CustomerPatchStatus.PATCH_ID"), colIndex++);
        selectQuery.addSelectColumn(Column.getColumn(dtab.getTableName(), "STATUS_ID","CustomerPatchStatus.STATUS_ID"), colIndex++);
        selectQuery.addSelectColumn(Column.getColumn(dtab.getTableName(), "LABEL","ConfigStatusDefn.LABEL"), colIndex++);
        selectQuery.addSelectColumn(Column.getColumn(dtab.getTableName(), "IMAGE_NAME","ConfigStatusDefn.IMAGE_NAME"), colIndex);
        
        // With direct download enabled, the main view reads from BODownloadStatus instead, aliased
        // as PatchStoreLocation so existing joins, columns and criteria that name that alias still
        // resolve.
        if (viewContext.getUniqueId().equals("patchDownloadViewTable") && PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            SelectQuery newQuery = new SelectQueryImpl(Table.getTable("BODownloadStatus", "PatchStoreLocation"));
            List<Join> joins = selectQuery.getJoins();
            // A join with PatchStoreLocation as its base or referenced table is rebuilt against
            // BODownloadStatus, keeping the alias, columns and join type; only the copy added to
            // newQuery changes, and the original query's joins stay as they were.
            for (Join j : joins) {
                if (j.getBaseTableName().equals("PatchStoreLocation")) {
                    Join newJoin = new Join("BODownloadStatus", j.getReferencedTableName(), j.getBaseTableColumns(), j.getReferencedTableColumns(), "PatchStoreLocation", j.getReferencedTableAlias(), j.getJoinType());                    
                    j = newJoin;
                }
                if (j.getReferencedTableName().equals("PatchStoreLocation")) {
                    Join newJoin = new Join(j.getBaseTableName(), "BODownloadStatus", j.getBaseTableColumns(), j.getReferencedTableColumns(), j.getBaseTableAlias(), "PatchStoreLocation", j.getJoinType());                    
                    j = newJoin;
                }
                newQuery.addJoin(j);
            }
            // Adds the branch office lookup that supplies BRANCH_OFFICE_NAME and that the
            // remote-office filter in setCriteria uses.
            newQuery.addJoin(new Join("PatchStoreLocation", "BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID" }, new String[] {"BRANCH_OFFICE_ID" }, Join.LEFT_JOIN));
            // Criteria, select columns in their existing order and range are copied over, so the
            // rebuilt query returns the original columns plus the branch office name as the last
            // one.
            newQuery.setCriteria(selectQuery.getCriteria());
            List<Column> columns = selectQuery.getSelectColumns();
            for (Column col : columns) {
                newQuery.addSelectColumn(col);
            }
            newQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            newQuery.setRange(selectQuery.getRange());
            selectQuery = newQuery;
        }
        return selectQuery;
    }

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewContext) {

        out.log(Level.FINE, "Entered into DownloadedPatchTRAction.setCriteria()");
        HttpServletRequest request = viewContext.getRequest();


        // Filter parameters; for most of them, null, an empty string or -1 means the filter is not
        // applied.
        String langId = request.getParameter("languageId");
        String dLoadStatus = request.getParameter("dLoadStatus");
        String patchStatus = request.getParameter("patchStatus");
        String approvedValue = request.getParameter("approvedValue");
        String supersededStatus = request.getParameter("supersededStatus");
        String remoteOfficeID = request.getParameter("remoteOfficeID");
    // Publishes, as request attribute isDirectDownloadEnabled, the same flag that decides the
    // query rebuild in getSelectQuery.
    request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
    // type stays 0, so the filter below keeps only PMPatchLocation rows with TYPE 0.
    int type = 0;
        try {
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            Long loginID = SYMClientUtil.getLoginId(request);
            // Without a customer id the join criteria are left unchanged; the loop alters only
            // joins whose referenced alias matches, compared case-insensitively.
            if (custId != null) {
                Iterator it = selectQuery.getJoins().iterator();
                while(it.hasNext()){
                    Join join = (Join) it.next();
                    String table = join.getReferencedTableAlias();
                    // Limits the derived status join to the current customer, so approval filters
                    // on CustomerPatchStatus.STATUS_ID see only this customer's status.
                    if (table.equalsIgnoreCase("CustomerPatchStatus")) {
                        Criteria patchCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
                        Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                        join.setCriteria(patchCrit.and(custCrit));
                    }
                    // In direct-download mode PatchStoreLocation stands for BODownloadStatus, so
                    // the KB url join is redefined to match ERROR_CODE through that alias.
                    if (table.equalsIgnoreCase("ErrorCodeToKBUrl") && PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchStoreLocation", "ERROR_CODE"), Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), QueryConstants.EQUAL);
                        join.setCriteria(joinCrit);
                    }
                }
            }
            // These three base conditions tie PatchStoreLocation rows to PMPatchLocation by
            // language and patch id and require TYPE 0; every later filter is ANDed onto
            // langCritp.
            Criteria langidCrit = new Criteria(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), Column.getColumn("PMPatchLocation", "LANGUAGEID"),QueryConstants.EQUAL);
            Criteria patchidCrit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"),QueryConstants.EQUAL);
            Criteria pmpatchTypeCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), Integer.valueOf(type), QueryConstants.EQUAL);
            Criteria langCritp = null;
            // The DS view skips the language and patch-id conditions above. It keeps patches in
            // the default patch language or language 0 that have a branch-office success or
            // failure count above zero for this customer and the logged-in technician; e.g.
            // success 0 and failure 2 passes, while both 0 fails.
            if (viewContext.getUniqueId().equals("patchDSDownloadViewTable")) {
                int[] langList = new int[] {PatchUtil.getInstance().getPatchDefaultLanguageId(), 0};
                Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langList, QueryConstants.IN);
                Criteria downloadStatusCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "BO_SUCCESS_COUNT"), Integer.valueOf(0), QueryConstants.GREATER_THAN);
                downloadStatusCrit = downloadStatusCrit.or(Column.getColumn("TechBODownloadSummary", "BO_FAILURE_COUNT"), Integer.valueOf(0), QueryConstants.GREATER_THAN);
                Criteria custCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "CUSTOMER_ID"), custId, QueryConstants.EQUAL);
                Criteria techCrit = new Criteria(Column.getColumn("TechBODownloadSummary", "TECH_ID"), loginID, QueryConstants.EQUAL);
                langCritp = pmpatchTypeCrit.and(langCrit).and(downloadStatusCrit).and(custCrit).and(techCrit);
            } else {
                langCritp = (langidCrit.and(patchidCrit)).and(pmpatchTypeCrit);
            }
            // A chosen language also admits language 0, e.g. languageId=3 gives LANGUAGEID IN (0,
            // 3); a non-numeric value throws NumberFormatException, which the catch below rethrows
            // as a RuntimeException.
            if (langId != null && !langId.equals("") && !langId.equals("-1"))
            {
                Column languageColumn = Column.getColumn("PatchStoreLocation",
                                                  "LANGUAGEID");
                Integer[] langIds = new Integer[]{0,Integer.parseInt(langId)};           
                Criteria langCrit = new Criteria(languageColumn,
                                          langIds,
                                          QueryConstants.IN);
                langCritp = langCritp.and(langCrit);
            }

            if (dLoadStatus != null && !dLoadStatus.equals("") &&
                    !dLoadStatus.equals("-1"))
            {
                // The status filter compares the column with the raw request string.
                Column dloadStatusColumn = Column.getColumn("PatchStoreLocation",                                                    "STATUS_ID");
                Criteria dloadCrit = new Criteria(dloadStatusColumn, dLoadStatus,
                                       QueryConstants.EQUAL);
                langCritp = langCritp.and(dloadCrit);
            }
            // Any value other than "0" selects superseded patches: ISSUPERCEDED non-zero, or
            // PMPatchType STATUS equal to 6. "0" selects the opposite: ISSUPERCEDED equal to 0 and
            // STATUS not 6.
            if (supersededStatus != null && !supersededStatus.equals("") && !supersededStatus.equals("-1")) { 
                Criteria dloadsupersededCrit ;
                if(!supersededStatus.equals(String.valueOf(0))){
                    Column supersededColumn = Column.getColumn("Patch",                                                  "ISSUPERCEDED");
                    dloadsupersededCrit = new Criteria(supersededColumn, Integer.valueOf(0),
                                           QueryConstants.NOT_EQUAL);
                    dloadsupersededCrit = dloadsupersededCrit.or(new Criteria(Column.getColumn("PMPatchType","STATUS"), Integer.valueOf(6), QueryConstants.EQUAL));
                }
                else {
                    Column supersededColumn = Column.getColumn("Patch",                                                   "ISSUPERCEDED");
                    dloadsupersededCrit = new Criteria(supersededColumn, supersededStatus,
                                            QueryConstants.EQUAL);
                    dloadsupersededCrit = dloadsupersededCrit.and(new Criteria(Column.getColumn("PMPatchType","STATUS"), Integer.valueOf(6), QueryConstants.NOT_EQUAL));
                }
                langCritp = langCritp.and(dloadsupersededCrit);
            }
           
            
            // approvedValue 0 keeps patches this customer approved and 2 keeps declined ones; any
            // other number builds an equality of STATUS_ID with null.
            if (approvedValue != null && !approvedValue.equals("") && !approvedValue.equals("-1")) {
                int approveType = Integer.parseInt(approvedValue);
                
                Criteria approveCrit = null;
                if(approveType == 0){
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_APPROVED), QueryConstants.EQUAL);
                } else if(approveType == 2){
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_DECLINED), QueryConstants.EQUAL);
                } else {
                    approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),null, QueryConstants.EQUAL);
                }
                langCritp = langCritp.and(approveCrit);
            }
			// platFormId is compared as the raw request string with Platform.PLATFORM_ID.
			String platFormId = request.getParameter("platFormId");
                if (platFormId != null && !platFormId.equals("") &&
                        !platFormId.equals("-1")) {
                Column platformColumn = Column.getColumn("Platform","PLATFORM_ID");
                Criteria platformCrit = new Criteria(platformColumn, platFormId, 
                                          QueryConstants.EQUAL);
                langCritp = langCritp.and(platformCrit);
            }
            // For "missing", an inner join to TechAffPatchStatus keeps only patches that have a
            // status row there, then drops installed ones and keeps only the logged-in
            // technician's rows.
            if (patchStatus != null && patchStatus.equals("missing"))
     {

            Join patchStoreJoin = new Join("PatchStoreLocation", "TechAffPatchStatus",
                                            new String[] {
                                            "PATCHID"}, new String[] {
                                            "PATCH_ID"}, Join.INNER_JOIN);
                selectQuery.addJoin(patchStoreJoin);  
                Criteria missingCrit = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_INSTALLED), QueryConstants.NOT_EQUAL);
                langCritp = langCritp.and(missingCrit);
                langCritp = langCritp.and(new Criteria(Column.getColumn("TechAffPatchStatus","TECH_ID"), loginID, QueryConstants.EQUAL));
       }
       // Only the main download view filters by branch office; it relies on the
       // BranchOfficeDetails join added in getSelectQuery. A non-numeric id throws, is logged
       // and fails the request.
       if (viewContext.getUniqueId().equals("patchDownloadViewTable") && (remoteOfficeID != null && !remoteOfficeID.equals("-1"))) {
            Criteria remoteOfficeCrit = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID"), Long.valueOf(Long.parseLong(remoteOfficeID)), QueryConstants.EQUAL);
            langCritp = langCritp.and(remoteOfficeCrit);
        }
            // The combined filters become the query's criteria here; the parent's setCriteria runs
            // afterwards.
            selectQuery.setCriteria(langCritp);
            // Ascending PATCHID sort is added outside the DS view only when neither sort direction
            // is already present; contains depends on SortColumn equality.
            List sortCols = selectQuery.getSortColumns();
            SortColumn ascCol = new SortColumn("PatchStoreLocation", "PATCHID", true);
            SortColumn descCol = new SortColumn("PatchStoreLocation", "PATCHID", false);
            if (!viewContext.getUniqueId().equals("patchDSDownloadViewTable") && !sortCols.contains(ascCol) && !sortCols.contains(descCol)) {
            	selectQuery.addSortColumn(ascCol);
            }
            // Duplicate result rows are collapsed.
            selectQuery.setDistinct(true);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception Occured while setting criteria ",
                    ex);
            throw new RuntimeException(ex);
        }
		try {
			// Renders the finished query as SQL and logs it at WARNING; a failure while rendering
			// is ignored.
			String sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			out.log(Level.WARNING,"Query  testing  ----- " + sQuery);
		} catch (Exception e) {
		}
        // The parent's criteria handling runs last, on a query that already carries these filters.
        super.setCriteria(selectQuery, viewContext);
        out.log(Level.FINE, "Finished DownloadedPatchTRAction.setCriteria()");
    }
}
