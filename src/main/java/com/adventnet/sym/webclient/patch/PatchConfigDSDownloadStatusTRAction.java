/*
 * Narrows the download-status table view to one collection's patches and dependent files whose
 * branch-office download rows have status ID 223, limited to branch offices the viewer may see.
 * setCriteria first builds a list of branch office IDs and a list of language IDs. The office IDs
 * come from the request, or from a query for offices that hold the collection's resources the
 * logged-in user manages. It then rewrites the criteria of the view's own joins to
 * BODownloadStatus, ErrorCodeToKBUrl and BOFileDownloadStatus using those lists. Finally it ANDs
 * collection and master-agent conditions into the query's criteria, marks the query distinct, logs
 * the SQL and hands off to the parent retriever.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchConfigDSDownloadStatusTRAction extends DCTableRetrieverAction 
{
    private static java.util.logging.Logger out = java.util.logging.Logger.getLogger("PatchConfigDSDownloadStatusTRAction");
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)
    {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            // The request parameter wins; the request attribute of the same name is read only when
            // the parameter is absent.
            String collectionIdStr = request.getParameter("collectionID");
            if (collectionIdStr == null) {
                collectionIdStr = (String) request.getAttribute("collectionID");
            }
            String viewName= viewCtx.getUniqueId();
            String remoteOfficeID = request.getParameter("remoteOfficeID");
            // Branch office IDs used as IN lists in the BODownloadStatus and BOFileDownloadStatus
            // join criteria; the list stays empty when DS direct download is disabled.
            List branchIDList = new ArrayList();
            List branchLanguageList = new ArrayList();
            // Language 0 is seeded so rows with LANGUAGEID 0 match alongside the languages
            // gathered below.
            branchLanguageList.add(new Integer(0));
            // Captured before any change, so the collection and master-agent conditions below are
            // ANDed onto the view's existing criteria instead of replacing it.
            Criteria queryCrit = selectQuery.getCriteria();
            if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                // An empty string and -1 both mean no specific office was chosen, so offices are
                // derived from the collection instead; e.g. remoteOfficeID=42 gives the list [42]
                // and runs no query.
                if(remoteOfficeID != null && !remoteOfficeID.equals("") && !remoteOfficeID.equals("-1")) {
                    branchIDList.add(Long.parseLong(remoteOfficeID));
                } else {
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                    // Finds branch offices holding any resource targeted by the collection,
                    // following CollnToResources to BranchMemberResourceRel to
                    // BranchOfficeDetails.
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
                    sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel",
                            new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                    sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails",
                            new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                    sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                    // Long.parseLong throws on a missing or non-numeric collectionID; the outer
                    // catch logs it and the method carries on to the parent call.
                    Criteria crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"),
                            Long.parseLong(collectionIdStr), QueryConstants.EQUAL);
                    // Users managing all computers see every matching office. Others are limited
                    // to their custom-group resources or, without a custom group, to offices
                    // mapped to their login.
                    if(!isAllManagedUser) {
                        if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                            ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                            Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),
                                    resourceList.toArray(), QueryConstants.IN);
                            crit = crit.and(resourceCrit);
                        } else {
                            sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping",
                                    new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
                            crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
                        }
                    }
                    sq.setCriteria(crit);
                    DataObject dobj = SyMUtil.getPersistence().get(sq);
                    // When no office matches, the list stays empty.
                    if (!dobj.isEmpty()){
                        Iterator iterator = dobj.getRows("BranchOfficeDetails");
                        while(iterator.hasNext()){
                            Row row = (Row) iterator.next();
                            branchIDList.add(row.get("BRANCH_OFFICE_ID"));
                        }
                    }
                }
           }  
            // Gathers LANGUAGEID values from PatchMgmtOSInfo rows of resources that appear in
            // CollnToResources.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
            sq.addJoin(new Join("CollnToResources","PatchMgmtOSInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            sq.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"));
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (!dobj.isEmpty()){
                branchLanguageList.addAll(EPMPatchUtil.getInstance().getColumnValuesAsList(dobj,"PatchMgmtOSInfo","LANGUAGEID"));
            }
            
            // Joins and query criteria change only for a real collection; -1 or a missing value
            // leaves them as the view defined them.
            if (collectionIdStr != null && !collectionIdStr.equals("-1")) {
                Long collectionId = Long.parseLong(collectionIdStr);
                // Criteria are replaced in place on the view's own Join objects, so each filter
                // lands in the ON clause of a table the view already joins. A table the view does
                // not join is simply not filtered.
                Iterator it = selectQuery.getJoins().iterator();
                        
                while(it.hasNext()) {
                    Join join = (Join) it.next();
                    String table = join.getReferencedTableAlias();
                    
                    // Matches a download-status row to its patch and keeps only the chosen
                    // offices, the gathered languages and status ID 223.
                    if (table.equalsIgnoreCase("BODownloadStatus")) {
                        Criteria joinCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"),
                                                            Column.getColumn("BODownloadStatus", "PATCHID"), QueryConstants.EQUAL);
                        Criteria remoteOfficeCrit = new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"),
                                                                branchIDList.toArray(), QueryConstants.IN);
                        Criteria languageCrit = new Criteria(Column.getColumn("BODownloadStatus", "LANGUAGEID"),
                                                            branchLanguageList.toArray(), QueryConstants.IN);
                        Criteria statusCrit = new Criteria(Column.getColumn("BODownloadStatus", "STATUS_ID"), new Integer(223), QueryConstants.EQUAL);  
                        joinCrit = joinCrit.and(remoteOfficeCrit).and(languageCrit).and(statusCrit);
                        join.setCriteria(joinCrit);
                        
                    } if (table.equalsIgnoreCase("ErrorCodeToKBUrl")) {
                        
                        Criteria joinCrit = null;
                        // The dependent-file view takes error codes from BOFileDownloadStatus;
                        // every other view takes them from BODownloadStatus.
                        if(viewName.equalsIgnoreCase("depFileConfigDSDloadStatusView"))
                        {  
                            joinCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "ERROR_CODE"),
                                                            Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), QueryConstants.EQUAL);
                        }
                        else
                        {
                            joinCrit = new Criteria(Column.getColumn("BODownloadStatus", "ERROR_CODE"),
                                                        Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), QueryConstants.EQUAL);
                        }
                            // Joined KB URL rows must also have a non-null ERROR_CODE.
                            Criteria patchCrit = new Criteria(Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"),
                                                       null, QueryConstants.NOT_EQUAL);
                            join.setCriteria(joinCrit.and(patchCrit));
                    }
                     // Applies the same office and status-223 restriction to dependent-file rows,
                     // keyed on PatchToDepFiles.FILE_ID, with no language filter.
                     if (table.equalsIgnoreCase("BOFileDownloadStatus")) {
                                   Criteria joinCrit = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),
		    					Column.getColumn("BOFileDownloadStatus", "FILE_ID"), QueryConstants.EQUAL);
                                        Criteria remoteOfficeCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"),
		    					branchIDList.toArray(), QueryConstants.IN);
                                         Criteria fileCrit = new Criteria(Column.getColumn("BOFileDownloadStatus", "FILE_ID"),
		    					null, QueryConstants.NOT_EQUAL); 
                                       fileCrit = fileCrit.and(new Criteria(Column.getColumn("BOFileDownloadStatus", "STATUS_ID"),new Integer(223), QueryConstants.EQUAL));
                                       join.setCriteria(joinCrit.and(fileCrit).and(remoteOfficeCrit));
                                }
                }
                Criteria collCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                // Keeps only rows whose DownloadedBranch has a master agent.
                Criteria dsCrit  = new Criteria(Column.getColumn("DownloadedBranch", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL);
                if (queryCrit != null) {
                    queryCrit = queryCrit.and(collCrit).and(dsCrit);
                } else {
                    queryCrit = collCrit.and(dsCrit);
                }
            }
            // Runs even when no collection was given, setting back the criteria read at the start.
            selectQuery.setCriteria(queryCrit);
            selectQuery.setDistinct(true);
            // SQL is rendered only for the log line; the query is not executed here.
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            out.log(Level.INFO, "Patch Config DS Download Failed Patches: SQL Query "+sqlString);
        }
        catch (Exception ex) {
            // Any failure is logged and the method still reaches the parent call. The query is
            // passed on in whatever state it had reached, so joins may already be rewritten while
            // the query criteria are not.
            Logger.getLogger(PatchConfigDSDownloadStatusTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Parent processing runs last so it works with the criteria set above.
        super.setCriteria(selectQuery, viewCtx);
    }
}
