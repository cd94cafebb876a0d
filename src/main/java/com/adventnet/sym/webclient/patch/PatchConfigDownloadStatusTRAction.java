/*
 * Prepares the view query for several patch and file download status tables, then hands it to the
 * base retriever action. The view's unique id picks the path. PatchViewForConfiguration gets new
 * joins, select columns and a customer-and-collection filter, while other views with a collection
 * id have their existing join conditions rewritten by table alias. A local criteria then collects
 * an optional SAS patch-id filter, a language filter and a PMPatchLocation TYPE filter; depending
 * on the view, it replaces the query's criteria or is ANDed onto it. A default sort and DISTINCT
 * are applied, the SQL is logged, and super.setCriteria runs last.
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
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * This class helps to retrieve the database result for Patch Download Configuration Status of the customer.
 * It extends the DCTableRetrieverAction and adjusts the joins, criteria and sort columns of the view query.
 */
public class PatchConfigDownloadStatusTRAction extends DCTableRetrieverAction {
    /**
     * Used only to log the generated SQL at INFO level.
     */
    private static final Logger OUT = Logger.getLogger("PatchConfigDownloadStatusTRAction");

    /**
     * This method responsible for retrieving the database result for Patch Configuration Download Status
     * @param selectQuery
     * @param viewCtx : context information about the view object
     */
    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx){

        // Only QueryConstructionException is caught here; in either case super.setCriteria still
        // runs after the try block.
        try               {
            HttpServletRequest request= viewCtx.getRequest();
            // Builds up the SAS, language and TYPE filters below; it stays null until one of them
            // applies.
            Criteria criteria = null;
            String collectionIdStr = request.getParameter("collectionID");

            // The view's unique id is the key that every branch below compares against, some
            // checks case-sensitively and some not.
            String viewName = viewCtx.getUniqueId();
            if (viewName.equals("PatchViewForConfiguration")) {
                // This view needs a numeric collectionID parameter; Long.parseLong throws
                // NumberFormatException for null or non-numeric text.
                Long collectionId=  Long.parseLong(collectionIdStr);

                Criteria joinCrit1 = new Criteria(Column.getColumn("CustomerPatchStatus","PATCH_ID"), Column.getColumn("Patch","PATCHID"), QueryConstants.EQUAL);
                Criteria joinCrit2 = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), QueryConstants.EQUAL);
                // This is a left join, so patches with no CustomerPatchStatus row for the
                // collection's customer are kept, with null status columns.
                Join join1 = new Join("Patch", "Patch", "CustomerPatchStatus", "CustomerPatchStatus", joinCrit1.and(joinCrit2), Join.LEFT_JOIN);
                selectQuery.addJoin(join1);

                Column selColumn1 = new Column("CustomerPatchStatus", "STATUS_ID");
                selColumn1.setColumnAlias("CustomerPatchStatus.STATUS_ID");
                selectQuery.addSelectColumn(selColumn1);
                Criteria joinCrit3 = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), Column.getColumn("ConfigStatusDefn", "STATUS_ID"), QueryConstants.EQUAL);

                // A second left join resolves the status id to its ConfigStatusDefn row, which
                // supplies the LABEL and IMAGE_NAME columns selected next.
                Join join3 = new Join("CustomerPatchStatus", "CustomerPatchStatus", "ConfigStatusDefn", "ConfigStatusDefn", joinCrit3, Join.LEFT_JOIN);
                selectQuery.addJoin(join3);

                Column selColumn2 = new Column("ConfigStatusDefn", "LABEL");
                selColumn2.setColumnAlias("ConfigStatusDefn.LABEL");

                Column selColumn3 = new Column("ConfigStatusDefn", "IMAGE_NAME");
                selColumn3.setColumnAlias("ConfigStatusDefn.IMAGE_NAME");

                selectQuery.addSelectColumn(selColumn2);
                selectQuery.addSelectColumn(selColumn3);

                // The IS-null alternative keeps rows where the left join found no status row, so
                // those patches are not filtered out by the customer check.
                Criteria custCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL).or(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), null, QueryConstants.EQUAL));
                Criteria collCrit =  new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                // This replaces the query's criteria. The later else branch ANDs onto it rather
                // than overwriting it, so this filter survives.
                selectQuery.setCriteria(custCrit.and(collCrit));
            }
            else if(collectionIdStr!=null && !collectionIdStr.equals("-1")) {
                Long collectionId=  Long.parseLong(collectionIdStr);
                // Walks the joins already on the view query and replaces the condition of each one
                // whose referenced alias, compared case-insensitively, matches a table below.
                // Several checks apply to any view, others only to the named ones.
                Iterator it = selectQuery.getJoins().iterator();
                while(it.hasNext()) {
                    Join join=(Join) it.next();
                    String table = join.getReferencedTableAlias();
                    if(table.equalsIgnoreCase("CfgDataToCollection")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("Collection","COLLECTION_ID"), Column.getColumn("CfgDataToCollection","COLLECTION_ID"), QueryConstants.EQUAL);
                        Criteria collCrit =  new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
                        // Moving the collection id into the join condition makes
                        // CfgDataToCollection match only the requested collection.
                        join.setCriteria(joinCrit.and(collCrit));    
                    }
                    if (table.equalsIgnoreCase("PatchStoreLocation") && viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchDeployDependency","DEPENDENCYPATCHID"), Column.getColumn("PatchStoreLocation","PATCHID"), QueryConstants.EQUAL);
                        Criteria patchCrit =  new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(patchCrit));
                    }
                    if (table.equalsIgnoreCase("FileStoreLocation") && viewName.equalsIgnoreCase("depFileConfigDloadStatusView")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchToDepFiles","FILE_ID"), Column.getColumn("FileStoreLocation","FILE_ID"), QueryConstants.EQUAL);
                        Criteria fileCrit =  new Criteria(Column.getColumn("FileStoreLocation", "FILE_ID"), null, QueryConstants.NOT_EQUAL);
                        // Limits the file join to rows whose status is PATCH_DLOAD_FAIL, so only
                        // failed file downloads are joined.
                        fileCrit = fileCrit.and(new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"),StatusConstants.PATCH_DLOAD_FAIL,QueryConstants.EQUAL));
                        join.setCriteria(joinCrit.and(fileCrit));
                    }
                    if (table.equalsIgnoreCase("ConfigStatusDefn") && viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchStoreLocation","STATUS_ID"), Column.getColumn("ConfigStatusDefn","STATUS_ID"), QueryConstants.EQUAL);
                        Criteria patchCrit =  new Criteria(Column.getColumn("ConfigStatusDefn", "STATUS_ID"), null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(patchCrit));
                    }
                    if (table.equalsIgnoreCase("PatchDownloadToErrCode") && viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchStoreLocation","PATCHID"), Column.getColumn("PatchDownloadToErrCode","PATCHID"), QueryConstants.EQUAL);
                        Criteria langJoinCrit = new Criteria(Column.getColumn("PatchStoreLocation","LANGUAGEID"), Column.getColumn("PatchDownloadToErrCode","LANGUAGEID"), QueryConstants.EQUAL);
                        Criteria patchCrit =  new Criteria(Column.getColumn("PatchDownloadToErrCode", "PATCHID"), null, QueryConstants.NOT_EQUAL);
                        Criteria LangIdCrit =  new Criteria(Column.getColumn("PatchDownloadToErrCode", "LANGUAGEID"), null, QueryConstants.NOT_EQUAL);
                        // Error codes are matched on both patch id and language, so a patch's
                        // error for one language is not joined to another language's location.
                        join.setCriteria(joinCrit.and(patchCrit).and(langJoinCrit).and(LangIdCrit));
                    }
                    if (table.equalsIgnoreCase("FileDownloadToErrCode")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("FileStoreLocation","FILE_ID"), Column.getColumn("FileDownloadToErrCode","FILE_ID"), QueryConstants.EQUAL);
                        Criteria fileCrit =  new Criteria(Column.getColumn("FileDownloadToErrCode", "FILE_ID"), null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(fileCrit));
                    }
                    if (table.equalsIgnoreCase("ErrorCodeToKBUrl")) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("PatchDownloadToErrCode","ERROR_CODE"), Column.getColumn("ErrorCodeToKBUrl","ERROR_CODE"), QueryConstants.EQUAL);
                        Criteria patchCrit =  new Criteria(Column.getColumn("ErrorCodeToKBUrl", "ERROR_CODE"), null, QueryConstants.NOT_EQUAL);
                        join.setCriteria(joinCrit.and(patchCrit));
                    }
                    // For these two views the PMPatchLocation join is tied to the language of the
                    // joined PatchStoreLocation row as well as to the patch id.
                    if (table.equalsIgnoreCase("PMPatchLocation") && (viewName.equalsIgnoreCase("depPatchConfigDloadStatusView") || viewName.equalsIgnoreCase("patchConfigDownloadStatusView"))) 
                    {
                        Criteria joinCrit = new Criteria(Column.getColumn("Patch","PATCHID"), Column.getColumn("PMPatchLocation","PATCHID"), QueryConstants.EQUAL);
                        Criteria patchCrit =  new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), Column.getColumn("PatchStoreLocation","LANGUAGEID"), QueryConstants.EQUAL);
                        join.setCriteria(joinCrit.and(patchCrit));
                    }
                }    
            }

            if(CustomerInfoUtil.isSAS && !viewName.equalsIgnoreCase("depFileConfigDloadStatusView")) {
                String configType = (String)request.getAttribute("patchConfigType");
                // The config type comes from a request attribute, not a parameter, so it must be
                // set earlier in the same request.
                if(configType != null && configType.equals("installPatch")) {
                    // A missing collectionID is treated as "-1".
                    Object[] patchIds = PatchUtil.getInstance().getPatchIdsForColln(Long.valueOf(collectionIdStr != null ? collectionIdStr : "-1"));
                    Criteria collnCrit = null;
                    // When the utility returns null, an equality-to-null condition on PATCHID is
                    // used instead of an IN list.
                    if(patchIds != null) {
                        collnCrit = new Criteria(Column.getColumn("PMPatchLocation", "PATCHID"), patchIds, QueryConstants.IN);
                    } else {
                        collnCrit = new Criteria(Column.getColumn("PMPatchLocation","PATCHID"),null,QueryConstants.EQUAL);
                    }
                    if(criteria==null){
                        criteria = collnCrit;
                    }
                    else{
                        criteria = criteria.and(collnCrit);
                    }
                }
            }

            // Rows are limited to OSLanguage.LANGUAGEID 0 or 1, but not for the four views listed
            // in the condition.
            Long[] languageId = {0L,1L};
            if(!(viewName.equalsIgnoreCase("depFileConfigDloadStatusView") || viewName.equalsIgnoreCase("PatchViewForConfiguration") || viewName.equalsIgnoreCase("depPatchConfigDloadStatusView") || viewName.equalsIgnoreCase("patchConfigDownloadStatusView"))){
                Criteria languageCriteria = new Criteria(Column.getColumn("OSLanguage","LANGUAGEID" ),languageId,QueryConstants.IN );
                if( criteria == null )  {
                    criteria = languageCriteria;
                }
                else  {
                    criteria = criteria.and( languageCriteria );
                }
            }

            // For every view except these two, the collected criteria (which always includes the
            // TYPE 0 condition) replaces any criteria already on the query.
            if(!viewName.equals ("depFileConfigDloadStatusView") && !viewName.equalsIgnoreCase("PatchViewForConfiguration")) {
                if(criteria == null)  {
                    criteria = new Criteria(Column.getColumn("PMPatchLocation","TYPE" ),0, QueryConstants.EQUAL );
                }
                else  {
                    criteria = criteria.and( new Criteria(Column.getColumn("PMPatchLocation","TYPE" ),0, QueryConstants.EQUAL));
                }

                if(criteria != null) {
                    selectQuery.setCriteria( criteria );
                }
            } else {
                // For the two excluded views the query keeps its existing criteria, and any SAS
                // filter is added to it.
                if(criteria != null){
                    // Example: for PatchViewForConfiguration under SAS with configType
                    // "installPatch", the customer-and-collection filter set earlier is ANDed with
                    // the patch-id IN filter.
                    Criteria existingCrit = selectQuery.getCriteria();
                    selectQuery.setCriteria( existingCrit == null ? criteria : existingCrit.and( criteria ) );
                }
            } 

            // No default sort is added for these four views.
            if(!viewName.equalsIgnoreCase("spConfigDownloadStatusView") && !viewName.equalsIgnoreCase("depSPConfigDloadStatusView") && !viewName.equals("depFileConfigDloadStatusView") && !viewName.equals("PatchViewForConfiguration")) {
                List sortCols = selectQuery.getSortColumns();
                SortColumn ascCol = new SortColumn("PMPatchLocation","PATCHID",true);
                SortColumn descCol = new SortColumn("PMPatchLocation","PATCHID",false);

                // For the dependency view the default sort key becomes the dependency patch id
                // instead of PMPatchLocation.PATCHID.
                if(viewName.equalsIgnoreCase("depPatchConfigDloadStatusView")) {
                    ascCol = new SortColumn("PatchDeployDependency","DEPENDENCYPATCHID",true);
                    descCol = new SortColumn("PatchDeployDependency","DEPENDENCYPATCHID",false);
                }
                // The ascending sort is added only when neither direction is already present,
                // checked with List.contains, so an existing sort order is kept.
                if (!sortCols.contains(ascCol) && !sortCols.contains(descCol)) {
                    selectQuery.addSortColumn(ascCol);
                }
            }
            // The added joins can repeat a row once per matching joined row; DISTINCT removes the
            // identical duplicates.
            selectQuery.setDistinct(true);

            // The SQL string is built only for the log line and is not used further.
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            OUT.log( Level.INFO,"SQL Query "+sqlString);
        } catch (QueryConstructionException ex) {
            Logger.getLogger(ApplicablePatchesTRAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Runs after this method's changes, so the base action sees the adjusted joins, criteria
        // and sorting.
        super.setCriteria(selectQuery,viewCtx);
    }
}
