package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

// Helpers that read, add and delete patch task records, and that look up dependent patch data.
public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Returns 0 when there is no status row or when the lookup fails, so 0 cannot be told apart
     * from an error.
     */
    public int getPatchStatus(Long historyId) {
        int statusId = 0;
        try {
            SyMUtil.getPersistence();
            String tableName = "HistoryPatchStatus";
            Criteria cri = new Criteria(Column.getColumn(tableName, "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
            DataObject patchStatusDO = SyMUtil.getPersistence().get(tableName, cri);
            if (!patchStatusDO.isEmpty()) {
                Row patchStatusRow = patchStatusDO.getFirstRow(tableName);
                statusId = (Integer) patchStatusRow.get("PATCH_STATUS_ID");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return statusId;
    }


    /**
     * Defaults to platform 1 when the task row is missing or the lookup fails.
     */
    public int getTaskPlatForm(Long taskId) {
        int platFormID = 1;
        try {
            SyMUtil.getPersistence();
            String tableName = "APDTasks";
            Criteria cri = new Criteria(Column.getColumn(tableName, "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject taskDO = SyMUtil.getPersistence().get(tableName, cri);
            if (!taskDO.isEmpty()) {
                Row taskRow = taskDO.getFirstRow(tableName);
                platFormID = (Integer) taskRow.get("PLATFORM_ID");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return platFormID;
    }


       /**
        * When several rows match, the last one read wins. Returns null if none match or on error.
        */
       public Long getCollectionFromTaskAndConfig(Long taskId,Integer configId){
        Long collectionId = null;
        try {

            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            Join Join1 = new Join("CfgDataToCollection", "TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
            Join Join2 = new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);

            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);


            Column taskToCollColumns = Column.getColumn("TaskToCollection", "*");
            selectQuery.addSelectColumn(taskToCollColumns);
            Column criteriaColumn1 = Column.getColumn("TaskToCollection", "TASK_ID");
            Column criteriaColumn2 = Column.getColumn("ConfigData", "CONFIG_ID");

            Criteria criteria1 = new Criteria(criteriaColumn2,configId,QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(criteriaColumn1,taskId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria1.and(criteria2));

            DataObject taskToCollectionDO = persistence.get(selectQuery);
            logger.log(Level.FINE,"taskToCollectionDO :: "+taskToCollectionDO);
            Iterator configData = taskToCollectionDO.getRows("TaskToCollection");
            while(configData.hasNext()){
                Row r = (Row) configData.next();
                collectionId = (Long)r.get("COLLECTION_ID");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return collectionId;
    }



    public void addToTaskToUpdates(Long taskId,Integer updateId) {
        try {
            DCLicenseImpl licObj = new DCLicenseImpl();
            boolean isProfEdition = licObj.isProfessionalEdition();
            boolean needUpdate = true;
            // Update id 4 is never recorded for the professional edition; every other id, in any
            // edition, gets one row with STATUS true.
            if((updateId.intValue() == 4 ) && isProfEdition) {
                needUpdate = false;
            }
            if(needUpdate) {
                DataObject updateDO = SyMUtil.getPersistence().constructDataObject();
                Row updateRow = new Row("APDTaskToUpdates");
                boolean status=true;
                updateRow.set("TASK_ID", taskId);
                updateRow.set("UPDATE_ID", updateId);
                updateRow.set("STATUS",status);
                updateDO.addRow(updateRow);
                SyMUtil.getPersistence().add(updateDO);
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * A failure in the add is only printed, so callers are not told when the row was not stored.
     */
    public void addToTaskToSeverities(Long taskId,Integer updatedId,Integer severityId,Boolean status) {
        try {
            DataObject severityDO = SyMUtil.getPersistence().constructDataObject();
            Row severityRow = new Row("APDTaskToSeverity");
            severityRow.set("TASK_ID", taskId);
            severityRow.set("UPDATE_ID", updatedId);
            severityRow.set("SEVERITY_ID", severityId);
            severityRow.set("STATUS", status);
            severityDO.addRow(severityRow);
            SyMUtil.getPersistence().add(severityDO);
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The filter row and its application rows are added in one DataObject, so each application row
     * can reference the filter row's TASK_APP_ID before it is stored.
     */
    public void addToTaskApplications(Long taskId,Integer appType,Integer appStatus,String applications) {
        try {
            DataObject appDO = SyMUtil.getPersistence().constructDataObject();
            Row appRow = new Row("APDTaskToAppTypeFilter");
            appRow.set("TASK_ID", taskId);
            appRow.set("APP_TYPE", appType);
            appRow.set("FILTER_TYPE", appStatus);
            appDO.addRow(appRow);
            // A filter type of 0 stores no application rows. Any other value needs a
            // comma-separated list of integers, for example "12,40" gives two rows. A null list or
            // a non-numeric entry throws, and then nothing is added at all.
            if(appStatus != 0) {
                String[] appIds = applications.split(",");
                for(int i=0;i<appIds.length;i++) {
                    Row appRelRow = new Row("APDTaskToApplications");
                    appRelRow.set("TASK_APP_ID",appRow.get("TASK_APP_ID"));
                    appRelRow.set("PRODUCT_ID",Integer.valueOf(appIds[i]));
                    appDO.addRow(appRelRow);
                }
            }
            SyMUtil.getPersistence().add(appDO);
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The inner join means a filter row with no application rows is not returned. Returns null on
     * failure.
     */
    public DataObject getAPDApplicationDO(Long taskId,Integer appType) {
        DataObject apdAppDO = null;

        try {

            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));
            Join Join1 = new Join("APDTaskToAppTypeFilter", "APDTaskToApplications",new String[]{"TASK_APP_ID"},new String[]{"TASK_APP_ID"},Join.INNER_JOIN);

            selectQuery.addJoin(Join1);


            Column appTypeColumns = Column.getColumn("APDTaskToAppTypeFilter", "*");
            Column appCols = Column.getColumn("APDTaskToApplications", "*");
            selectQuery.addSelectColumn(appTypeColumns);
            selectQuery.addSelectColumn(appCols);
            Column criteriaColumn = Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);
            Criteria appTypeCrit = new Criteria(Column.getColumn("APDTaskToAppTypeFilter","APP_TYPE"),appType,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria.and(appTypeCrit));
            apdAppDO = persistence.get(selectQuery);
        }catch(Exception ee) {
            ee.printStackTrace();
        }

        return apdAppDO;
    }

    /**
     * Returns 0 when there is no filter row or when the lookup fails, the same value as a stored
     * filter type of 0.
     */
    public int getAPDAppTypeFilter(Long taskId,Integer appType) {
        int appFilterType = 0;
        try {
            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));


            Column appTypeColumns = Column.getColumn("APDTaskToAppTypeFilter", "*");

            selectQuery.addSelectColumn(appTypeColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);
            Criteria appTypeCrit = new Criteria(Column.getColumn("APDTaskToAppTypeFilter","APP_TYPE"),appType,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria.and(appTypeCrit));
            DataObject apdAppDO = persistence.get(selectQuery);
            if(!apdAppDO.isEmpty()) {
                Row filterRow = apdAppDO.getFirstRow("APDTaskToAppTypeFilter");
                appFilterType = (Integer)filterRow.get("FILTER_TYPE");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return appFilterType;
    }

    /**
     * Returns null when no rows match, or when the lookup fails, because a null DataObject throws
     * here and the exception is swallowed; it never returns an empty array.
     */
    public Integer[] getApplicationsForTask(Long taskId,Integer appType) {
        Integer[] appList = null;
        try {
            DataObject applicationDO = getAPDApplicationDO(taskId,appType);
            if(!applicationDO.isEmpty()) {
                Iterator it = applicationDO.getRows("APDTaskToApplications");
                int size = applicationDO.size("APDTaskToApplications");
                // The array is sized from the row count of the joined table, so every product id
                // gets a slot.
                appList = new Integer[size];
                int i = 0;
                while(it.hasNext()) {
                    Row r = (Row)it.next();
                    appList[i] = (Integer)r.get("PRODUCT_ID");
                    i++;
                }
            }

        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return appList;
    }

    /**
     * The inner joins return nothing unless the task has rows in both TaskDetails and
     * APDRetrySettings. Returns null on failure.
     */
    public DataObject getAPDRetryDO(Long taskId) {
            DataObject apdRetryDO = null;

            try {

                Persistence persistence = SyMUtil.getPersistence();

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToAPDRetrySettings"));
                Join Join1 = new Join("TaskToAPDRetrySettings", "TaskDetails",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
                Join Join2 = new Join("TaskToAPDRetrySettings", "APDRetrySettings",new String[]{"RETRY_SETTINGS_ID"},new String[]{"RETRY_SETTINGS_ID"},Join.INNER_JOIN);

                selectQuery.addJoin(Join1);
                selectQuery.addJoin(Join2);

                Column taskColumns = Column.getColumn("TaskDetails", "*");
                Column taskToAPDRetryCols = Column.getColumn("TaskToAPDRetrySettings", "*");
                Column apdRetryCols = Column.getColumn("APDRetrySettings", "*");


                selectQuery.addSelectColumn(taskColumns);
                selectQuery.addSelectColumn(apdRetryCols);
                selectQuery.addSelectColumn(taskToAPDRetryCols);

                Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
                Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);

                selectQuery.setCriteria(criteria);
                apdRetryDO = persistence.get(selectQuery);
            }catch(Exception ee) {
                ee.printStackTrace();
            }

            return apdRetryDO;
        }

    /**
     * Each delete runs only if its lookup returned a row. An exception stops the remaining deletes
     * and is swallowed, so a failure part-way leaves later settings in place.
     */
    public void deleteDeploySettingsTables(Long taskId){
        try{
            DataObject DCRebootDo=getDCRebootPolicyDO(taskId);
            if (DCRebootDo!=null){
                Row dcRebootRow= DCRebootDo.getRow("DCRebootPolicy");
                if (dcRebootRow!=null){
                    DataAccess.delete(dcRebootRow);
                }
            }
            DataObject deploymentDo=getDeploymentSettingsDO(taskId);
            if (deploymentDo!=null){
                Row deploymentRow= deploymentDo.getRow("DeploymentSettings");
                if (deploymentRow!=null){
                    DataAccess.delete(deploymentRow);
                }
            }
            DataObject APDRetryDO = getAPDRetryDO(taskId);
            if (APDRetryDO!=null){
                Row apdRetrySettingsRow= APDRetryDO.getRow("APDRetrySettings");
                if (apdRetrySettingsRow!=null){
                    DataAccess.delete(apdRetrySettingsRow);
                }
            }

        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }


     /**
      * Copies the list into a Long array. Every element must be a Long, or the cast throws and the
      * error is rethrown as SyMException 1002.
      */
     public DataObject getDependencyPatchDO(ArrayList patchList) throws SyMException{
        DataObject patchDependencyDO = null;
        try {
            int size = patchList.size();
            Long patchIDS[] = new Long[size];
            for(int i=0;i<size;i++){
              patchIDS[i]=(Long)patchList.get(i);
            }
            logger.log(Level.INFO,"Getting dependency patches for "+patchList);
            patchDependencyDO = EPMPatchUtil.getInstance().getPatchDependencyDOForPatchIDS(patchIDS);
            return patchDependencyDO;
            }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }
        }
     /**
      * Post-dependency counterpart of getDependencyPatchDO(ArrayList), with the same Long-element
      * rule and error handling.
      */
     public DataObject getPostDependencyPatchDO(ArrayList patchList) throws SyMException{
        DataObject patchDependencyDO = null;
        try {
            int size = patchList.size();
            Long patchIDS[] = new Long[size];
            for(int i=0;i<size;i++){
              patchIDS[i]=(Long)patchList.get(i);
            }
            logger.log(Level.INFO,"Getting post dependency patches for "+patchList);
            patchDependencyDO = EPMPatchUtil.getInstance().getPatchPostDependencyDOForPatchIDS(patchIDS);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }

    /**
     * Filters the collection's install-patch rows against the dependency data, then returns that
     * filtered object merged with the dependency data. Any failure is logged and rethrown as
     * SyMException with code 1002.
     */
    public DataObject getDependencyPatchDO(Long collectionID) throws SyMException {
        DataObject patchDependencyDO = null;
        DataObject tempDO = null;
        try {

             Persistence persistence =null;
             persistence = SyMUtil.getPersistence();

             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
             Join join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
             Join join2 = new Join("CfgDataToCollection","InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
             selectQuery.addJoin(join1);
             selectQuery.addJoin(join2);

             Column col1 = Column.getColumn("Collection","COLLECTION_ID");
             Column col2 = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
             Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
             Column col4 = Column.getColumn("InstallPatchConfig","PATCH_ID");
            Column col5 = Column.getColumn("InstallPatchConfig","INSTALL_PATCH_ID");
            Column col6 = Column.getColumn("InstallPatchConfig","CONFIG_DATA_ID");
             selectQuery.addSelectColumn(col1);
             selectQuery.addSelectColumn(col2);
             selectQuery.addSelectColumn(col3);
             selectQuery.addSelectColumn(col4);
            selectQuery.addSelectColumn(col5);
            selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
             selectQuery.setCriteria(criteria);
             patchDependencyDO = persistence.get(selectQuery);
             
             Object patchIDS[] = EPMPatchUtil.getInstance().getColumnValues(patchDependencyDO,"InstallPatchConfig","PATCH_ID");
             tempDO = EPMPatchUtil.getInstance().getPatchDependencyDOForPatchIDS(patchIDS);
             Object[] deppatchIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "PatchDeployDependency", "PATCHID");
             Criteria tempCri = null;
            if(deppatchIDS != null){
                tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), deppatchIDS, QueryConstants.NOT_IN);
            }else{
                tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                // With no dependency ids found, every Collection row is dropped from the in-memory
                // result, and the NOT_EQUAL-null criteria is used to match install rows.
                patchDependencyDO.deleteRows("Collection",(Criteria)null);
            }
     Iterator it = patchDependencyDO.getRows("InstallPatchConfig", tempCri);

               // Each install row whose patch is not among the dependency ids has its
               // CfgDataToCollection link removed, so only links for dependency patches are kept.
               while(it.hasNext()){
                Row r = (Row)it.next();
              Long cfgDataId=(Long)r.get("CONFIG_DATA_ID");
              Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),cfgDataId, QueryConstants.EQUAL);
              patchDependencyDO.deleteRows("CfgDataToCollection",delCri);
               }
                 // All InstallPatchConfig rows are dropped once their links have been processed,
                 // so this must come after the loop above.
                 patchDependencyDO.deleteRows("InstallPatchConfig",(Criteria)null);
                ((WritableDataObject)patchDependencyDO).clearOperations();
                // The merge must follow the clear, so the merged dependency rows are not affected
                // by the clearing.
                patchDependencyDO.merge(tempDO);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }

    /**
     * Same filtering as getDependencyPatchDO(Long), but against post-dependency data, matching the
     * PostDependencyPatch table's PATCHID column.
     */
    public DataObject getPostDependencyPatchDO(Long collectionID) throws SyMException {
        DataObject patchDependencyDO = null;
        DataObject tempDO = null;
        try {

             Persistence persistence =null;
             persistence = SyMUtil.getPersistence();

             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
             Join join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
             Join join2 = new Join("CfgDataToCollection","InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
             selectQuery.addJoin(join1);
             selectQuery.addJoin(join2);

             Column col1 = Column.getColumn("Collection","COLLECTION_ID");
             Column col2 = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
             Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
             Column col4 = Column.getColumn("InstallPatchConfig","PATCH_ID");
            Column col5 = Column.getColumn("InstallPatchConfig","INSTALL_PATCH_ID");
            Column col6 = Column.getColumn("InstallPatchConfig","CONFIG_DATA_ID");
             selectQuery.addSelectColumn(col1);
             selectQuery.addSelectColumn(col2);
             selectQuery.addSelectColumn(col3);
             selectQuery.addSelectColumn(col4);
            selectQuery.addSelectColumn(col5);
            selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
             selectQuery.setCriteria(criteria);
             patchDependencyDO = persistence.get(selectQuery);

             Object patchIDS[] = EPMPatchUtil.getInstance().getColumnValues(patchDependencyDO,"InstallPatchConfig","PATCH_ID");
             tempDO = EPMPatchUtil.getInstance().getPatchPostDependencyDOForPatchIDS(patchIDS);
             Object[] deppatchIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "PostDependencyPatch", "PATCHID");
             Criteria tempCri = null;
                        if(deppatchIDS != null){
                            tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), deppatchIDS, QueryConstants.NOT_IN);
                        }else{
                            tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                            // With no post-dependency ids, every Collection row is removed from
                            // the in-memory result.
                            patchDependencyDO.deleteRows("Collection",(Criteria)null);
                        }
             Iterator it = patchDependencyDO.getRows("InstallPatchConfig", tempCri);

               // Unlinks config data whose patch is not a post-dependency patch.
               while(it.hasNext()){
                Row r = (Row)it.next();
              Long cfgDataId=(Long)r.get("CONFIG_DATA_ID");
              Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),cfgDataId, QueryConstants.EQUAL);
              patchDependencyDO.deleteRows("CfgDataToCollection",delCri);
               }
                 patchDependencyDO.deleteRows("InstallPatchConfig",(Criteria)null);
                ((WritableDataObject)patchDependencyDO).clearOperations();
                patchDependencyDO.merge(tempDO);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }


}
