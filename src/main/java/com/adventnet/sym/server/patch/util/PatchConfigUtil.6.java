package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Patch-configuration helpers over the persistence layer; most methods catch their own exceptions
 * and return a default (empty list, null, false or a fixed status) instead of throwing.
 */
public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
/**
 * Loads the service-pack rows of a collection, keeps only the ones other service packs depend on,
 * and merges in the dependency rows; throws SyMException with code 1002 on any failure.
 */
public DataObject getDepPatchDOForSP(Long collectionID) throws SyMException {
		DataObject spDependencyDO = null;
		try {
			DataObject tempDO = null;
			Persistence persistence =null;
			persistence = SyMUtil.getPersistence();
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
			
			Join join1 = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
			Join join2 = new Join("CfgDataToCollection", "InstallSPConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
			
			selectQuery.addJoin(join1);
			selectQuery.addJoin(join2);
			Column col1 = Column.getColumn("Collection", "COLLECTION_ID");
			Column col2 = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
			Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
			Column col4 = Column.getColumn("InstallSPConfig", "SERVICEPACK_ID");
			Column col5 = Column.getColumn("InstallSPConfig", "INSTALL_SERVICEPACK_ID");
			Column col6 = Column.getColumn("InstallSPConfig", "CONFIG_DATA_ID");
			
			selectQuery.addSelectColumn(col1);
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);
			selectQuery.addSelectColumn(col4);
			selectQuery.addSelectColumn(col5);
			selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
			spDependencyDO = persistence.get(selectQuery);
			// The service pack ids found in the collection drive the dependency lookup, so an
			// empty collection yields an empty id array here.
			Object[] dependentSpArray = EPMPatchUtil.getInstance().getColumnValues(spDependencyDO, "InstallSPConfig", "SERVICEPACK_ID");
			tempDO = EPMPatchUtil.getInstance().getSPDependencyDOForSpIDS(dependentSpArray);
			Object[] depSpIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "SPDeployDependency", "SERVICEPACKID");

			Criteria tempCri = null;
			// With dependency ids, the config links of service packs outside that set are marked
			// deleted; with none, the Collection rows are removed as well.
			if (depSpIDS != null) {
				tempCri = new Criteria(new Column("InstallSPConfig", "SERVICEPACK_ID"), depSpIDS, QueryConstants.NOT_IN);
			} else {
				tempCri = new Criteria(new Column("InstallSPConfig", "SERVICEPACK_ID"), null, 1);
				spDependencyDO.deleteRows("Collection", (Criteria) null);
			}
			Iterator it = spDependencyDO.getRows("InstallSPConfig", tempCri);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Long cfgDataId = (Long) r.get("CONFIG_DATA_ID");
				Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), cfgDataId, QueryConstants.EQUAL);
				spDependencyDO.deleteRows("CfgDataToCollection", delCri);
			}
			// The InstallSPConfig rows are dropped from the returned object in every case; only
			// the collection and link rows and the merged dependency rows remain.
			spDependencyDO.deleteRows("InstallSPConfig", (Criteria) null);
                        ((WritableDataObject) spDependencyDO).clearOperations();
			// tempDO is merged after the clear so its rows are not affected by the deletes above.
			spDependencyDO.merge(tempDO);
			return spDependencyDO;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Problem while getting the Dependency Patch DataObject for ServicePack: ", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}   

   //get distinct Patch Ids from the PatchDownloadHistory table, leaving out patches with download failed files
    public List getSuccessfullyDownloadedPatches(Long historyId)
    {
        List patchList = new ArrayList();
        try
        {
            // Operator 0 is used as equality here, the same as QueryConstants.EQUAL elsewhere in
            // this class.
            Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, 0);
            // Only rows with status 221 or 222 count as downloaded; a patch appearing under
            // several rows is added once.
            Criteria statusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),new Integer[] {221,222},QueryConstants.IN);
            DataObject PatchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory", crit.and(statusCrit));
            if (!PatchHistoryDO.isEmpty()) {
                Iterator rows = PatchHistoryDO.getRows("PatchDownloadHistory");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long patchId = (Long) row.get("PATCH_ID");
                    if(!(patchList.contains(patchId)))
                    {
                        patchList.add(patchId);
                    }
                }
            // patchList is never null here; the check only guards the empty case so no lookup runs
            // for an empty list.
            if(patchList != null && !patchList.isEmpty())
            {
                // A patch with any failed file is removed even if other rows for it show success.
                List failedPatchList = getPatchesWithDownloadFailedFiles(patchList);
                if(!failedPatchList.isEmpty()){
                    patchList.removeAll(failedPatchList);
                }
            }
           
          }
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
        
        return patchList;
        
    }

    /**
     * Returns the distinct ids among the given patches whose download history row for this task
     * has status 223; returns an empty list on error.
     */
    public List getPatchDownloadFailedPatches(Long historyId, Long[] patches)
    {
        List patchList = new ArrayList();
        try
        {
            Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, 0);
            Criteria statusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),223,QueryConstants.EQUAL);
            Criteria patchesCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patches,QueryConstants.IN);
            DataObject PatchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory", crit.and(statusCrit).and(patchesCrit));
            if (!PatchHistoryDO.isEmpty()) {
                Iterator rows = PatchHistoryDO.getRows("PatchDownloadHistory");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long patchId = (Long) row.get("PATCH_ID");
                    if(!(patchList.contains(patchId)))
                    {
                        patchList.add(patchId);
                    }
                }
           }
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
        return patchList;
        
    }

    /**
     * Returns false only when the query succeeds and finds none of the patches in the collection;
     * on an error it stays true.
     */
    public boolean isPatchesPresentFordeletion(Long collectionID, List patchIds)
    {
        boolean isPatchesPresent = true;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            // Passing an empty patchIds list gives an empty IN list; a null list throws and the
            // method returns true.
            Criteria patchCriteria = new Criteria(Column.getColumn("InstallPatchConfig","PATCH_ID"),patchIds.toArray(),QueryConstants.IN);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
            
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection", "*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig", "*"));
            
            selectQuery.setCriteria(collCriteria.and(patchCriteria));
            DataObject dbObject = SyMUtil.getPersistence().get(selectQuery);
            if(dbObject.isEmpty()){
               isPatchesPresent=false;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return isPatchesPresent;
    }
    /**
     * Removes the given patches and their config links from the collection, then renumbers
     * ORDER_OF_EXECUTION from 0 in row order for what remains.
     */
    public boolean removeDownloadFailedPatchesFromColln(Long collectionID, List patchIds)
    {
        boolean iscollPresent = true;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2);
            
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection", "*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig", "*"));
            
            selectQuery.setCriteria(collCriteria);
            DataObject dbObject = SyMUtil.getPersistence().get(selectQuery);
            for (int i = 0; i < patchIds.size(); i++) {
                Column col = Column.getColumn("InstallPatchConfig", "PATCH_ID");
                Criteria patchcriteria = new Criteria(col,patchIds.get(i),QueryConstants.EQUAL);
                // Only the first matching InstallPatchConfig row for each patch id is removed.
                Row patchRow = dbObject.getRow("InstallPatchConfig", patchcriteria);
                if(patchRow != null)
                {
                    Criteria cfgdatacriteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),patchRow.get("CONFIG_DATA_ID"),QueryConstants.EQUAL);
                    Row deleteRow = dbObject.getRow("CfgDataToCollection", cfgdatacriteria);
                    dbObject.deleteRows("CfgDataToCollection", deleteRow);
                    dbObject.deleteRows("InstallPatchConfig", patchRow);
                }
            }
            // The deletes are written before reloading so the renumbering sees only the surviving
            // config links.
            SyMUtil.getPersistence().update(dbObject);
            //updating order of execution
            dbObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator cfgdataiterator = dbObject.getRows("CfgDataToCollection");
            int order = 0;
            while(cfgdataiterator.hasNext()){
                Row cfgDataToCollection = (Row) cfgdataiterator.next();
                // Example: with three remaining links the orders become 0, 1 and 2, whatever
                // values they held before.
                cfgDataToCollection.set("ORDER_OF_EXECUTION",order);
                dbObject.updateRow(cfgDataToCollection);
                order++;
            }
            // False means nothing of the collection was left to reload, including the Collection
            // row itself.
            if(dbObject.isEmpty()){
               iscollPresent=false;
            }
            SyMUtil.getPersistence().update(dbObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iscollPresent;
    }

    /**
     * True only when the deployment settings row for the task has CONTINUE_DEPLOYMENT equal to 1;
     * a missing row or an error gives false.
     */
    public boolean getDeploymentContinueStatus(Long taskId)
    {
        boolean contDeploy = false;
        try
        {
            DataObject deploymentDo = getDeploymentSettingsDO(taskId);
            if(deploymentDo != null)
            {
                Row deploymentRow = deploymentDo.getRow("DeploymentSettings");
                if(deploymentRow!=null)
                {
                    // A null CONTINUE_DEPLOYMENT fails on unboxing and is caught, giving false.
                    int continueDeploy = (Integer)deploymentRow.get("CONTINUE_DEPLOYMENT");
                    if(continueDeploy == 1)
                    {
                        contDeploy = true;
                    }
                }
            }
        }
        catch(Exception ee)
        {
          ee.printStackTrace();
        }
            return contDeploy;
    }
    
    /**
     * Assumes a ScheduledTaskDetails row exists for the task; getFirstRow is used directly on the
     * result.
     */
    public String getrepeatFreqForTaskId(Long taskId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
        DataObject schedTaskDO = SyMUtil.getPersistence().get("ScheduledTaskDetails", criteria);
        Row schedTaskRow = schedTaskDO.getFirstRow("ScheduledTaskDetails");
        String freq = (String) schedTaskRow.get("REPEAT_FREQUENCY");
        return freq;
    }

    /**
     * Returns null when the config has no InstallPatchConfig row or the lookup fails.
     */
    public Long getPatchIdFromConfig(Long configDataId) throws Exception {
        Long patchId = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchConfig", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL);
            DataObject installPatchDO = SyMUtil.getPersistence().get("InstallPatchConfig", criteria);
            if(!installPatchDO.isEmpty()){
                Row installPatchRow = installPatchDO.getFirstRow("InstallPatchConfig");
                patchId = (Long)installPatchRow.get("PATCH_ID");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchId;
    }
    
    
    /**
     * Inserts or updates the InstallPatchStatus row for the resource and patch from the given
     * properties; errors are printed, not thrown.
     */
    public void addOrUpdateInstallPatchStatus(Properties prop) {
        DataObject installPatchStatusDO = null;
        Long resId = (Long)prop.get("resourceId");
        Long patchId = (Long)prop.get("patchId");
        // 0 is stored as the collection id on insert when none is supplied; on update the existing
        // value is kept instead.
        Long collection_Id = 0l;
        Object collection_Id1 = prop.get("collectionid");
        if (collection_Id1 != null) {
            collection_Id = (Long) prop.get("collectionid");
        }
        String remarks   = (String)prop.get("remarks");
        String[] args    = null;
        // Remarks come as one I18N string; the first part is the message key and the optional
        // second part its arguments.
        args     = I18NUtil.parseI18NString(remarks);
        remarks  = args[0];
        String remarksargs = null;
        if(args.length > 1){
            remarksargs = args[1];
        }
        try {
            installPatchStatusDO = getInstallPatchDO(resId, patchId);
            if(installPatchStatusDO.isEmpty()){
                installPatchStatusDO = SyMUtil.getPersistence().constructDataObject();
                Row installPatchRow = new Row("InstallPatchStatus");
                installPatchRow.set("RESOURCE_ID", resId);
                installPatchRow.set("PATCH_ID", patchId);
                installPatchRow.set("COLLECTION_ID", collection_Id);
                installPatchRow.set("DEPLOY_STATUS",(Integer)prop.get("deployStatus"));
                // deployStatusId must be present; a missing value fails on unboxing and aborts the
                // whole write.
                int deployStatusId = (Integer)prop.get("deployStatusId");
                installPatchRow.set("DEPLOY_STATUS_ID",deployStatusId);
                installPatchRow.set("REMARKS", remarks);
                installPatchRow.set("REMARKS_ARGS", remarksargs);
                installPatchRow.set("INSTALLED_TIME",(Long)prop.get("installTime"));
                installPatchRow.set("UPDATED_TIME",System.currentTimeMillis());
                if(prop.get("errCode")!=null) {
                	installPatchRow.set("ERROR_CODE",Integer.parseInt(prop.get("errCode").toString()));
                } 
                installPatchStatusDO.addRow(installPatchRow);
                SyMUtil.getPersistence().add(installPatchStatusDO);
            }else{
                // The row is loaded again here, so the earlier result is only used for the
                // emptiness check.
                installPatchStatusDO = getInstallPatchDO(resId, patchId);
                Row installPatchRow = installPatchStatusDO.getRow("InstallPatchStatus");
                int dbStatus = (Integer)installPatchRow.get("DEPLOY_STATUS_ID");
                int depStatus = (Integer)prop.get("deployStatusId");
                installPatchRow.set("DEPLOY_STATUS",(Integer)prop.get("deployStatus"));
                installPatchRow.set("DEPLOY_STATUS_ID",depStatus);
                
                if(collection_Id1 != null){
                    installPatchRow.set("COLLECTION_ID", collection_Id);
                }
                installPatchRow.set("REMARKS", remarks);
                installPatchRow.set("REMARKS_ARGS", remarksargs);
                if(dbStatus!=207 || depStatus!=209 || depStatus!=210 ){
                    installPatchRow.set("INSTALLED_TIME",(Long)prop.get("installTime"));
                    installPatchRow.set("UPDATED_TIME",System.currentTimeMillis());
                }
                
                if(prop.get("errCode")!=null) {
                    installPatchRow.set("ERROR_CODE",Integer.parseInt(prop.get("errCode").toString()));
                } else {
                	// With no errCode given, an update writes "-1" to ERROR_CODE, while an insert
                	// leaves it unset.
                	installPatchRow.set("ERROR_CODE","-1");
                }                
                
                if(dbStatus!=209 || dbStatus!=depStatus){
                    installPatchStatusDO.updateRow(installPatchRow);
                    SyMUtil.getPersistence().update(installPatchStatusDO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns every InstallPatchStatus row for the resource and patch pair, which may be empty.
     */
    private static DataObject getInstallPatchDO(Long resourceId,Long patchId) throws Exception{
        Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
        Criteria crit1 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, 0);
        DataObject installPatchDO = SyMUtil.getPersistence().get("InstallPatchStatus",crit.and(crit1));
        return installPatchDO;
    }
    /**
     * this method will return the Deployment Status of the resource id.
     * Returns 0 if the resource has patches with deploy status 206, otherwise 5.
     * @param resourceId
     * @return deployment status of the resource
     */
    public int getdeploymentStatus(Long resourceId)
    {
        Connection conn = null;
        DataSet dataSet = null;
        int depStatus = 5;
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
            Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 206, 0);
            query.setCriteria(resourceCriteria.and(statusCriteria));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "PATCH_ID").count());
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query,conn);
            int count = 0;
            if(dataSet != null){
                 // The count query returns a single row, so the loop keeps that one value.
                 while(dataSet.next()){
                      count = dataSet.getInt(1);
                 }
            }
            if(count > 0 )
            {
                depStatus = 0;
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while executing getdeploymentStatus : ",ex.getStackTrace());
        }
        finally
        {
              try
              {
                   if(conn!=null)
                   {
                        conn.close();
                   }
                   if(dataSet!=null)
                   {
                        dataSet.close();
                   }
              }
              catch(SQLException e)
              {
                      logger.log(Level.SEVERE,"Exception while closing Connection or DataSet",e.getStackTrace());
             }
        }
        logger.log(Level.INFO, "getdeploymentStatus for ResouceID {0} is {1}", new Object[]{resourceId, depStatus});
        return depStatus;
    }
    
    /**
     * Returns the distinct resources among resIds that have any row with status 206; errors are
     * logged and give the list built so far.
     */
    public ArrayList getPatchFailedResources(Long[] resIds) throws Exception {
        DataSet dataSet = null;
        Connection conn = null;
        ArrayList resIDList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resIds, QueryConstants.IN);
            Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 206, QueryConstants.IN);
            query.setCriteria(statusCriteria.and(resourceCriteria));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "RESOURCE_ID").distinct());
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            // The connection is closed before the rows are read, and closed again in finally.
            conn.close();
            if (dataSet != null) {
                while (dataSet.next()) {
                    resIDList.add((Long) dataSet.getValue(1));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getPatchFailedResources", ex.getStackTrace());
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return resIDList;
    }
        /**
    * Returns a Resource - Deployment Status HashMap
    * @param resIds resource ID Array
    */
       public HashMap getResourceDeploymentData(Long[] resIds) throws SQLException { 
       DataSet installPatchDS = null;
       Connection conn = null;
       HashMap depHashMap = new HashMap();     
       try {
           String getDeploymentDataSQL = PatchDBUtil.getInstance().getPatchResourceDeploymentStatusSQL();                
           logger.info(getDeploymentDataSQL);
           conn = RelationalAPI.getInstance().getConnection(); 
           installPatchDS = RelationalAPI.getInstance().executeQuery(getDeploymentDataSQL,conn);                        
          while (installPatchDS.next()) {                             
                // A resource appearing in several rows keeps the status of the last one read.
                depHashMap.put((Long)installPatchDS.getValue(1),installPatchDS.getInt(2));
            }
               
            
      }catch(Exception ex)
       {
           Logger.getLogger(PatchConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
       } finally{
           if(installPatchDS != null) {
               installPatchDS.close();
           }
           if(conn != null) {
              conn.close();
           }
       }
      return depHashMap;
   }
}
