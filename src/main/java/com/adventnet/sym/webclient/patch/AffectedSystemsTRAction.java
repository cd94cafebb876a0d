/*
 * Builds the filter for a table of computers affected by one patch from request parameters, then
 * hands the SelectQuery to DCTableRetrieverAction. It first rewrites the Collection join
 * condition. It then adds joins and conditions in a fixed order: patch type and supersedence,
 * test-group tab, task-derived resources and time, the status branch, live status, domain, branch
 * office and custom group. Each step ANDs onto one Criteria that starts as null, and the result
 * replaces the query's criteria in one call. A default RESOURCE_ID sort is added when that column
 * is not already sorted.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AffectedSystemsTRAction extends DCTableRetrieverAction {
    private static String className = AffectedSystemsTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);


       @Override
       public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
           out.log(Level.FINE, "Entered into AffectedSystemsTRAction.setCriteria()");
           HttpServletRequest request = viewCtx.getRequest();

           String patchId = request.getParameter("patchId");
           String status = request.getParameter("status");
           String domain = request.getParameter("domain");
           String branchId = request.getParameter("branchId");
           String taskId = request.getParameter("taskId");
           String declinePatch = request.getParameter("declinePatch");
           String collId = request.getParameter("collId");
           String testGroup = request.getParameter("testGroup");
           String tabSelection = request.getParameter("tabSelection");
           // resIds and patchInstalledAfterTime stay null and -1 unless a taskId resolves; -1
           // means no time bound is applied.
           List resIds=null;
           long patchInstalledAfterTime = -1;
           try {
               Criteria crit = null;

                // For the join whose alias is Collection, the ON clause becomes COLLECTION_ID
                // equality ANDed with a NOT_EQUAL-null condition on
                // InstallPatchStatus.COLLECTION_ID; other joins are left unchanged.
                Iterator it = selectQuery.getJoins().iterator();
                 while (it.hasNext()) {
                    Join join = (Join)it.next();
                    String table = join.getReferencedTableAlias();
                    if ( table.equalsIgnoreCase("Collection")) {
                        Criteria joinCrit = new Criteria(Column
                                .getColumn("InstallPatchStatus", "COLLECTION_ID"), Column
                                .getColumn("Collection", "COLLECTION_ID"), QueryConstants.EQUAL);
                        Criteria statusCrit = new Criteria(Column
                                .getColumn("InstallPatchStatus", "COLLECTION_ID"), null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(statusCrit));
                    }
                 }

               // When testGroup is absent or "false", Patch is joined through AffectedPatchStatus,
               // or through DeclinedAffPatchStatus when declinePatch is "true", and then
               // PMPatchType. Only non-superseded patches (ISSUPERCEDED 0) of the supported types
               // are kept. A testGroup of "true" skips this block and leaves crit null.
               if(testGroup ==null || testGroup.equalsIgnoreCase("false")) {
                   Join patchJoin = new Join("AffectedPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                   if(declinePatch!=null && declinePatch.equals("true")) {
                       patchJoin = new Join("DeclinedAffPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                   }
                   Join patchTypeJoin = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                   selectQuery.addJoin(patchJoin);
                   selectQuery.addJoin(patchTypeJoin);

                   Criteria sbidCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                   Criteria suppCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                   crit = sbidCrit.and(suppCrit);
               }


               // With testGroup "true", the "system" tab limits patches through CollectionToPatch
               // and the "patchx" tab limits computers through CollnToResources, both to collId;
               // any other tab value adds nothing.
               if(testGroup!=null && testGroup.equalsIgnoreCase("true")){
                   if(tabSelection!=null && tabSelection.equalsIgnoreCase("system")){
                       Join collToPatchJoin = new Join("AffectedPatchStatus", "CollectionToPatch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                       selectQuery.addJoin(collToPatchJoin);

                       if ( crit != null ) {
                           crit = crit.and(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId, QueryConstants.EQUAL));
                       } else {
                           crit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
                       }
                   }

                   if(tabSelection!=null && tabSelection.equalsIgnoreCase("patchx")){
                       Join collToResJoin = new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                       selectQuery.addJoin(collToResJoin);

                       if ( crit != null ) {
                           crit = crit.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collId, QueryConstants.EQUAL));
                       } else {
                           crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
                       }
                   }                   
               }
               // When the task has a recent history with a scan collection, resIds become that
               // scan collection's targets and the time bound becomes the deployment collection's
               // creation time. The task's own collection, if found, then overwrites resIds, but
               // the time bound from the history path is kept.
               if(taskId!=null){
                   Long historyId=new PatchConfigUtil().getRecentHistoryId(Long.valueOf(taskId));
                   if(historyId != null)
                   {
                         Long scanCollId=new PatchConfigUtil().getScanCollIdFromHistoryId(historyId);
                         if(scanCollId!=null) {
                             resIds=CollectionUtil.getTargetResourceIds(scanCollId);
                             patchInstalledAfterTime = new PatchConfigUtil().getDeploymentCollCreatedTime(Long.valueOf(taskId));
                         }
                    }
                    Long collectionId = new PatchConfigUtil().getCollectionIdFromTask(Long.valueOf(taskId));
                    if(collectionId!=null){
                        resIds=CollectionUtil.getTargetResourceIds(collectionId);
                    }
               }
               // A missing patchId defaults to "0", and that value is used as the PATCH_ID in
               // whichever status branch runs.
               if (patchId == null) {
                   patchId = "0";
               }
               // Exactly one of three branches runs, and each one sets crit. "Failed" reads
               // InstallPatchStatus with deploy status 206 (FAILED_STATUS). A declinePatch of
               // "true" reads DeclinedAffPatchStatus with INSTALLED. Every other case reads
               // AffectedPatchStatus.
               if (status != null && !status.equals("") && status.equals("Failed")) {
                   int FAILED_STATUS=206;
                   if ( crit != null ) {
                       crit = crit.and(new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL));
                   } else {
                       crit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
                   }
                   Criteria depStatusCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"),FAILED_STATUS ,QueryConstants.EQUAL);
                   crit = crit.and(depStatusCrit);

                   // The Failed branch applies both the resource limit and the time limit from the
                   // task. The AffectedPatchStatus branch applies only the resource limit, and the
                   // declined branch applies neither.
                   if(resIds != null) {
                       crit = crit.and(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resIds.toArray(),QueryConstants.IN));
                   }
                   if(patchInstalledAfterTime != -1){
                       crit = crit.and(new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), patchInstalledAfterTime,QueryConstants.GREATER_EQUAL));                       
                   }
               }

               else if(declinePatch != null && declinePatch.equals("true") ) {
                     if ( crit != null ) {
                       crit = crit.and(new Criteria(Column.getColumn("DeclinedAffPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL));
                     } else {
                       crit = new Criteria(Column.getColumn("DeclinedAffPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
                     }
                   Criteria statusCrit = new Criteria(Column.getColumn("DeclinedAffPatchStatus", "STATUS_ID"), PatchUtil.INSTALLED, QueryConstants.EQUAL);
                   crit = crit.and(statusCrit);
               }
               else {
                     if ( crit != null ) {
                       crit = crit.and(new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL));
                     } else {
                       crit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
                     }

                    if(resIds!=null){
                       crit = crit.and(new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resIds.toArray(), QueryConstants.IN));
                    }
                    // "Missing" maps to PatchUtil.MISSING and "Available" to PatchUtil.INSTALLED;
                    // any other status leaves STATUS_ID unfiltered.
                    if (status != null && !status.equals("") && status.equals("Missing")) {
                        Criteria statusCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), PatchUtil.MISSING, QueryConstants.EQUAL);
                        crit = crit.and(statusCrit);
                    } else if (status != null && !status.equals("") && status.equals("Available")) {
                        Criteria statusCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), PatchUtil.INSTALLED, QueryConstants.EQUAL);
                        crit = crit.and(statusCrit);
                    }
                }
               String liveStatus = request.getParameter("liveStatus");
               // The join is added before Integer.parseInt, so a non-numeric liveStatus leaves the
               // query with the ResourceLiveStatus join but without any of the new criteria.
               if(liveStatus != null && !liveStatus.equals("-1")){
                    Join liveStatusJoin = new Join("ManagedComputer", "ResourceLiveStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
                    selectQuery.addJoin(liveStatusJoin);
                    int liveStat = Integer.parseInt(liveStatus);
                    if ( crit != null ) {
                        crit = crit.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), liveStat, QueryConstants.EQUAL));
                    } else {
                        crit = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), liveStat, QueryConstants.EQUAL);
                    }
               }

               
               if (domain != null) {
                   // The domain is URL-decoded as UTF-8 before the comparison, so "MY%20DOMAIN"
                   // matches "MY DOMAIN".
                   if (!"all".equals(domain)) {
                       domain = URLDecoder.decode(domain, "UTF-8");
                       Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL, false);
                       if(crit != null){
                           crit = crit.and(domainCrit);
                       }else{
                           crit = domainCrit;
                       }
                   }
               }
               
               // No join is added here, so BranchMemberResourceRel must already be part of the
               // view's query; a non-numeric branchId makes new Long throw.
               if (branchId != null && !branchId.equals("-1")) {
                    Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"),new Long(branchId),QueryConstants.EQUAL);
                    if(crit != null){
                        crit = crit.and(branchCrit);
                    }else{
                        crit = branchCrit;
                    }
               }

               String customGpStr = request.getParameter("customGroup");
               // A custom group id joins Resource to CustomGroupMemberRel on MEMBER_RESOURCE_ID
               // and keeps members of that GROUP_RESOURCE_ID; "all" or an absent value skips both
               // the join and the condition.
               if (customGpStr != null && !"all".equals(customGpStr)) {
                   Long customGroupID = Long.valueOf(customGpStr);
                   selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel",
                           new String[]{"RESOURCE_ID"},
                           new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                   Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel",
                           "GROUP_RESOURCE_ID"), customGroupID,
                           QueryConstants.EQUAL);
                   if (crit == null) {
                       crit = customGpCriteria;
                   } else {
                       crit = crit.and(customGpCriteria);
                   }
               }
               
               // The status branch always sets crit, so this call replaces any existing criteria
               // with a non-null one.
               selectQuery.setCriteria(crit);

               // Adds the descending RESOURCE_ID sort only when neither direction of that column
               // is already in the list, as decided by contains and SortColumn.equals.
               List sortCols = selectQuery.getSortColumns();
               SortColumn ascCol = new SortColumn("Resource", "RESOURCE_ID", true);
               SortColumn descCol = new SortColumn("Resource", "RESOURCE_ID", false);
               if(!sortCols.contains(ascCol) && !sortCols.contains(descCol)) {
                   selectQuery.addSortColumn(descCol);
               }

               // The SQL is generated only so it can be logged.
               String sQuery=RelationalAPI.getInstance().getSelectSQL(selectQuery);
               out.log(Level.WARNING, "Query  testing  ----- " + sQuery);
           } catch (Exception ee) {
               // Because the exception is only printed, a failure anywhere above still lets
               // super.setCriteria run, with any joins already added but without the new criteria.
               ee.printStackTrace();

           }
           super.setCriteria(selectQuery, viewCtx);
           out.log(Level.FINE, "Finished AffectedSystemsTRAction.setCriteria()");
       }
   }
