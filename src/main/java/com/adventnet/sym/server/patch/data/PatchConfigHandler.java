/*
 * Persists, modifies and deploys patch, service pack and patch-uninstall configurations on top of
 * the generic collection handling in ConfigHandler. Saving goes through the superclass first, then
 * stores template, reboot policy, settings and execution window through one
 * DeploymentTemplateHandler; modification replaces the patch config data inside one user
 * transaction. Deployment branches on the Integer "operationType" in the collection Properties: 6
 * (patch) and 14 (service pack) update targets and hand a property bag to a DCTaskExecutor, while
 * any other value builds one merged resource DataObject for the superclass deploy. The Boolean
 * flags isPatchConfig, isSPConfig and isPatchUninstallConfig in the same Properties pick the path
 * and tables, and failures set the collection status and record a deploy-failure event.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.epm.EPMScanUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.ScanUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.SystemException;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Reached through the lazily created shared instance or through the public constructor; the
 * template handler and event log helper belong to each instance.
 */
public class PatchConfigHandler extends ConfigHandler {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static PatchConfigHandler cfgHandler = null;
    DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
    private DCEventLogUtil dcEventLogutil= null;

    /**
     * Constructs the {@code PatchConfigHandler}.
     */
    public PatchConfigHandler() {
    	dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so concurrent first calls create only one shared instance; the constructor
     * stays public, so separate instances can still be made.
     */
    public static synchronized PatchConfigHandler getInstance() {
        if(cfgHandler == null) {
            cfgHandler = new PatchConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * Replaces the CollectionToPatch rows of a collection with one row per distinct patch id, then
     * regenerates the collection's patch XML. The caller's list is deduplicated in place through a
     * HashSet, so it loses duplicates and its original order; for example [5, 7, 5] becomes [5, 7]
     * in some order. All rows share one ADDED_TIME, and any failure is logged and rethrown as
     * SyMException 1002.
     */
    public void addCollectionToPatch(Long collectionID, ArrayList installPatchList) throws SyMException {
    	try {
        	Criteria collToPatchCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
    	    // Deleting first means the insert below never meets an old mapping; an empty list
    	    // leaves the collection with no rows at all.
    	    SyMUtil.getPersistence().delete(collToPatchCrit);
    	    Set s = new HashSet(installPatchList);
    	    installPatchList.clear();
    	    installPatchList.addAll(s);
    	    DataObject collToPatchDO = SyMUtil.getPersistence().constructDataObject();
    	    Long addedTime = System.currentTimeMillis();
            for(int i=0; i<installPatchList.size();i++){
            	Long patchID = (Long)installPatchList.get(i);
                Row collToPatchRow = new Row("CollectionToPatch");
                collToPatchRow.set("COLLECTION_ID", collectionID);
                collToPatchRow.set("PATCHID", patchID);
    	        // Milliseconds divided by 1000 and cast to int, e.g. 12345678 ms gives 12345.
    	        collToPatchRow.set("ADDED_TIME", (int)(addedTime / 1000));
    	        collToPatchDO.addRow(collToPatchRow);                
            }
            // One add call writes all rows together after the loop.
            SyMUtil.getPersistence().add(collToPatchDO);
            // Called only after the add has succeeded.
            PatchUtil.getInstance().generateCollToPatchXML(collectionID);
         }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while updating patch mgmt data: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    /**
     * This method is invoked while adding a new configuration. Besides the
     * collection itself it stores the template, reboot policy, collection
     * settings and execution window of the configuration.
     * 
     * @param collectionProps
     *            the <code>Properties</code> which contains collection
     *            properties.
     * 
     * @return the <code>collectionProps</code> with the added rows.
     * @throws SyMException
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try {
            // The superclass stores the collection first; the props it returns, not the input, are
            // what the four template-handler calls receive.
            collectionProps = super.persistCollection(collectionProps);        	
        	tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
        	tempHandler.addOrUpdateRebootPolicy(collectionProps);
        	tempHandler.addOrUpdateCollectionSettings(collectionProps);
        	tempHandler.addOrUpdateCollnExecWindow(collectionProps);
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Caught exception while updating patch mgmt data: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }
    
    /**
     * This method is invoked while adding a new configuration. This method will
     * add the configuration in DataBase and then deploy it.
     * 
     * @param collectionProps
     *            the <code>Properties</code> which contains collection
     *            properties.
     * 
     * @return the <code>collectionProps</code> with the added rows.
     * @throws SyMException
     */
    @Override
    public Properties persistAndDeployCollection(Properties collectionProps)
    throws SyMException {
        // The same Properties flow from persistence into deployment, so anything persistCollection
        // adds is visible to deployCollection.
        collectionProps = persistCollection(collectionProps);
        collectionProps = deployCollection(collectionProps);

        return collectionProps;
    }

    /**
     * This method is invoked while modifying a collection. This method will save
     * the modified collection to persistence.
     * 
     * @param collectionProps
     *            the <code>Properties</code> which contains collection
     *            properties.
     * 
     * <p>
     * The <code>collectionProps</code> <b>must</b> contain:
     * <ul>
     * <li><b>collectionId</b> - an <code>Long</code> which contains the
     * id of the collection to be modified.</li>
     * <li><b>time</b> - an <code>Long</code> which contains the time.</li>
     * <li><b>configDOList</b> - a {@code List} which contains the configuration
     * to save.</li>
     * </ul>
     * </p>
     * 
     * @return the <code>collectionProps</code> with the modified object.
     * 
     * @throws SyMException
     * 
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
          	logger.log(Level.INFO,"START of persistModifiedCollection...");
            // collectionId must be a Long; any other type makes the cast throw, which the outer
            // catch turns into SyMException 1002.
            Long collectionID = (Long)collectionProps.get("collectionId");
          	logger.log(Level.INFO,"Modification for the collectionID :"+collectionID);
            // Runs before the transaction begins, so it is not undone by the rollback below.
            collectionProps = super.updateCollectionProps(collectionProps, collectionID);
          	logger.log(Level.INFO,"collectionProps updated, now the collectionProps :"+collectionProps);
            // 1.First of all, modify and update the CollectionData
            try {
                logger.log(Level.INFO, "Begining a transaction for configuration modification...");
                // Steps 1 to 4 share this transaction: the collection, patch config, target and
                // last-user changes either commit together or are undone by the rollback in the
                // catch.
                SyMUtil.getUserTransaction().begin();
                collectionProps = super.modifyAndUpdateCollectionData(collectionProps);
              	logger.log(Level.INFO,"Collection Data Modified and Updated...");
                //2.Second, update the PatchConfig Data
                collectionProps = this.modifyAndUpdatePatchConfigData(collectionProps);
              	logger.log(Level.INFO,"Config Data Modified and Updated...");
                // 3.Modify and update TargetData
                collectionProps = super.modifyAndUpdateTargetData(collectionProps);
              	logger.log(Level.INFO,"Target Data Modified and Updated...");
                // 4.modified last user detail to collection
                Long userID = (Long)collectionProps.get("userID");
                DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionID, userID);
              	logger.log(Level.INFO,"Last Modified User Detail Modified and Updated...");
                //commiting the transaction
                SyMUtil.getUserTransaction().commit();
              	logger.log(Level.INFO,"Transaction is commited successfully for Collection with collectionID {0}", new Object[] {collectionID});
                // Status and metadata updates run after the commit, outside the transaction.
                super.updateCollectionStatus(collectionID, collectionProps);
              	logger.log(Level.INFO,"Collection Status updated");
                super.generateMetaDataForCollProps(collectionProps);
              	logger.log(Level.INFO,"Meta data generated...");
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: " + "Rolling back"+collectionProps, ex);
                try {
                    // If rollback itself fails with SystemException, code 1001 is thrown instead
                    // of 1002.
                    SyMUtil.getUserTransaction().rollback();
                }
                catch (SystemException se) {
                    logger.log(Level.WARNING, "SystemException while rolling back a collection modification.", se);
                    throw new SyMException(1001, se);
                }
                throw new SyMException(1002, ex);
            }
        	// Template, reboot policy, settings and execution window are written after the
        	// transaction, using the props returned by the steps above.
        	tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
        	tempHandler.addOrUpdateRebootPolicy(collectionProps);
        	tempHandler.addOrUpdateCollectionSettings(collectionProps);
        	tempHandler.addOrUpdateCollnExecWindow(collectionProps);
          	logger.log(Level.INFO,"Updated the Patch Settings...");
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: " + collectionProps, ex);
            // Every failure from the block, including the SyMException thrown by the inner
            // handler, is rewrapped here as code 1002 with the original message.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());        
        }
        logger.log(Level.INFO,"END of persistModifiedCollection...");
        return collectionProps;
    }

    /**
     * This method is invoked while modifying a collection. This method will save
     * the modified collection to persistence and then deploy it.
     * 
     * @param collectionProps
     *            the <code>Properties</code> which contains collection
     *            properties.
     * 
     * @return the <code>collectionProps</code> with the modified object.
     * 
     * @throws SyMException
     * 
     */
    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException {
        // The flag reads "false" while the modification is persisted, including the
        // generateMetaDataForCollProps call there, and "true" during deployment.
        collectionProps.put("generateMetaData", "false");
        collectionProps = persistModifiedCollection(collectionProps);
        collectionProps.put("generateMetaData", "true");
        collectionProps = deployCollection(collectionProps);
        return collectionProps;
    }

    /**
     * This method is invoked to deploy a collection.
     * 
     * @param collectionId
     *            an {@code Long} which contains the collection id of the 
     *            configuration which is to be deployed.
     * @param userName
     *            the user deploying the collection; the system user is used
     *            when it is null.
     * 
     * @throws SyMException
     * 
     */
    @Override
    public Properties deployCollection(Long collectionId, String userName) throws SyMException {
        Properties props = null;
        try {
        	// The props are built from the collection id alone by constructConfigProps; the patch
        	// flags are read from that result.
        	props = this.constructConfigProps(collectionId);
        	boolean isPatchConfig = isPatchConfig(props);
        	boolean isSPConfig = isSPConfig(props);
			// When both flags are true the service pack type 14 is written last and wins; when
			// neither is set no operationType is stored, so deployCollection(Properties) sees -1
			// and takes its non-task branch.
			if(isPatchConfig) {
        		props.put("operationType", 6);
        	}
        	if(isSPConfig) {
        		props.put("operationType", 14);
        	}
        	if(userName == null) {
        		// Default user name recorded with the deployment and with any failure event.
        		userName = "DC-SYSTEM-USER";
        	}
    	    props.put("userName", userName);
            props = deployCollection(props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + props, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

        return props;
    }

    /**
     * Variant of deployCollection(Long, String) for callers that supply the operation type,
     * previous filters and the two window flags stored under OLD_REPWINDOW_TYPE and
     * IS_REPWINDOW_ENABLED.
     */
    public Properties deployCollection(Long collectionId, Integer operationType, List oldFilterDOList, String userName,
            Boolean oldRWType, Boolean newRWType) throws SyMException {
        Properties props = null;
        try {
        	props = this.constructConfigProps(collectionId);
        	// An empty list is treated like null, so the props gain no oldFilterDOList key.
        	if(oldFilterDOList != null && oldFilterDOList.size() > 0) {
        		props.put("oldFilterDOList", oldFilterDOList);
        	}
        	logger.log(Level.FINE, "&&&&Properties Constructed is &&&&\n" + props);
        	boolean isPatchConfig = isPatchConfig(props);
        	boolean isSPConfig = isSPConfig(props);
        	// an explicit operation type wins over the one derived from the configuration
        	if(operationType != null) {
        		props.put("operationType", operationType);
        	}
        	else {
        		if(isPatchConfig) {
        			props.put("operationType", 6);
        		}
        		if(isSPConfig) {
        			props.put("operationType", 14);
        		}
        	}
        	if(userName == null) {
        		userName = "DC-SYSTEM-USER";
        	}
    	    props.put("userName", userName);
    	    // Each window flag is stored only when given, because a Hashtable-backed
    	    // Properties cannot hold a null value.
    	    if(oldRWType != null) {
    	        props.put("OLD_REPWINDOW_TYPE", oldRWType);
    	    }
    	    if(newRWType != null) {
    	        props.put("IS_REPWINDOW_ENABLED", newRWType);
    	    }
            props = deployCollection(props);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + props, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

        return props;
    }

    // Stamps the collection version columns with the current time in seconds.
    private void addorUpdateCollectionVersion(Properties collectionProps) {
        try {
            Long collectionId = (Long)collectionProps.get("collectionId");
            DataObject collnDO = (DataObject)collectionProps.get("collectionDO");
            long time = System.currentTimeMillis();
            Row collnVersionRow = collnDO.getRow("CollectionVersion");
            // collectionDO must already be in the props; if it is missing, getRow throws and the
            // catch below only logs, so deployment goes on without a version stamp.
            if(collnVersionRow == null) {
                collnVersionRow = new Row("CollectionVersion");
                collnVersionRow.set("COLLECTION_ID", collectionId);
                // All three version columns get the same value in seconds, e.g. 1234567890 ms
                // gives 1234567.
                collnVersionRow.set("VERSION", (int)(time / 1000));
                collnVersionRow.set("TARGET_VERSION", (int)(time / 1000));
                collnVersionRow.set("RESET_VERSION", (int)(time / 1000));
                collnDO.addRow(collnVersionRow);
            }
            else {
                collnVersionRow.set("VERSION", (int)(time / 1000));
                collnVersionRow.set("TARGET_VERSION", (int)(time / 1000));
                collnVersionRow.set("RESET_VERSION", (int)(time / 1000));
                collnDO.updateRow(collnVersionRow);
            }
            // The DataObject returned by persistence replaces the one in the props before the
            // superclass deploy runs.
            collnDO = SyMUtil.getPersistence().update(collnDO);
            collectionProps.put("collectionDO", collnDO);
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred while updating collection version", exp);
        }
    }

    /**
     * This method is invoked to deploy a collection. Patch and service pack
     * deployments are handed to the task executor; other configurations are
     * deployed with their resource data.
     * 
     * @param collectionProps which contains all the required properties.
     * 
     * @return the <code>collectionProps</code> with the added object.
     * 
     * @throws SyMException
     * 
     */
    @Override
    public Properties deployCollection(Properties collectionProps) throws SyMException {
        // Flags, name and task id are read before the try so the failure handler below can use
        // them.
        boolean isPatchConfig = isPatchConfig(collectionProps);
        boolean isPatchUninstallConfig = isPatchUninstallConfig(collectionProps);
        Long collectionId = (Long)collectionProps.get("collectionId");
        String collectionName = (String) collectionProps.get("collectionName");
        Long taskID = (Long)collectionProps.get("taskId");
    	try {
    		// -1 stands for a missing operationType key; a present value must be an Integer or the
    		// cast throws into the failure path.
    		int operationType = -1;

    		if(collectionProps.get("operationType") != null) {
    			operationType = (Integer)collectionProps.get("operationType");
    		}
    		if(operationType == 6 || operationType == 14) {
    			// Patch (6) and service pack (14) deployments set status 13 and return right after
    			// the task is started, skipping the version stamp and the superclass deploy.
    			CollectionUtil.updateCollectionStatus(collectionId, 13);
	    		this.downloadPatchAndDeploy(collectionId, collectionProps);
    			return collectionProps;
    		}
    		else {
    			List configDOList = (List)collectionProps.get("configDOList");
    	        // A config list supplied in the props is used as given; otherwise it is read for
    	        // the collection.
    	        if(configDOList == null) {
    	        	configDOList = ConfigUtil.getConfigurations(collectionId);
    	        }
    	        // Stays null when neither patch flag is set, and the patch builder can also return
    	        // null, so the list handed to the superclass may hold a single null entry.
    	        DataObject finalCfgDO = null;
    	        if(isPatchConfig) {
    	        	finalCfgDO = this.getPatchResourceDataObject(collectionId, configDOList, (String) collectionProps.get("userName"));
    	        }
    	        else if(isPatchUninstallConfig) {
    	        	finalCfgDO = this.getUnInstallPatchResourceDataObject(collectionId, configDOList, (String) collectionProps.get("userName"));
    	        }
    	        List finalConfigDOList = new ArrayList();
    	        finalConfigDOList.add(finalCfgDO);
    	        collectionProps.put("configDOList", finalConfigDOList);
    	        // The deploy always goes out as a one-element config list of type Computer.
    	        collectionProps.put("CONFIG_TYPE", "Computer");
    	        // The version stamp is written before super.deployCollection and swallows its own
    	        // failures.
    	        addorUpdateCollectionVersion(collectionProps);
    	        super.deployCollection(collectionProps);
    		}
        } catch(Exception ex){
        	logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + collectionProps, ex);
        	// Any failure, including one from downloadPatchAndDeploy, sets status 25; that method
        	// also records its own failure event, so such a failure yields two events.
        	CollectionUtil.updateCollectionStatus(collectionId, 25);
        	// String concatenation turns a missing userName into the text "null" rather than a
        	// null reference.
        	String userName= ""+collectionProps.get("userName");
        	Long userId=null;
        	try{
        	// A lookup failure is only logged.
        	userId=DCCoreUserHandler.getUserID(userName);//To find the userID of the user
        	}catch(Exception e){
        		logger.log(Level.WARNING,"Exception while getting user id for user name : "+userName,e);
        	}
        	try{
        		String i18n="desktopcentral.server.patch.config_deploy_failure";
        		// Remarks pack the collection name and the error message around @@@, e.g.
        		// "Weekly@@@timeout".
        		Object remarksArgs=collectionName+"@@@"+ex.getMessage();
        		dcEventLogutil.addEventToCollection(
        				taskID, 
        				collectionId, 
        				EventConstant.CONFIG_DEPLOY_FAILURE, 
        				userName, 
        				null, 
        				i18n, 
        				remarksArgs,
        				false		
        				);
        	}catch(Exception ee){
        		// A failure to record the event is printed and ignored so the original error is
        		// still thrown below.
        		ee.printStackTrace();
        	}	
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;    
    }

    /**
     * Collects the patch or service pack ids of the stored configurations, updates the collection
     * targets and starts the deployment task at once through a new DCTaskExecutor. It reads
     * collectionDO and filterDOList from the props and writes patches or servicepacks,
     * collectionID and operationType back into them. Failures record a deploy-failure event with a
     * null task id; a SyMException is rethrown unchanged and any other exception is wrapped as
     * code 1001.
     */
    private void downloadPatchAndDeploy(Long collectionID, Properties properties) throws SyMException {
        List tempConfigDOList = null;
        List patchArrayList = null;
        Long taskID=null;
    	String tableName = null;
    	String columnName = null;
    	int operationType = 0;
    	String keyName = null;
        boolean isPatchConfig = false;
        boolean isSPConfig = false;
        Long userId=null;
        try {
        	isPatchConfig = isPatchConfig(properties);
        	isSPConfig = isSPConfig(properties);
            // Reads the configurations stored for the collection, not the configDOList in the
            // props.
            tempConfigDOList = ConfigUtil.getConfigurations(collectionID);
            patchArrayList = new ArrayList();
        	List filterDOList = (List) properties.get("filterDOList");

           	DataObject collnDO = (DataObject) properties.get("collectionDO");
           	// collectionDO must be present and hold a CollnToCustomerRel row; a missing
           	// collectionDO throws and ends as SyMException 1001.
           	Long customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
           	Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionID);
           	Integer configId = CollectionUtil.getConfigIdForCollectionId(collectionID);
			// Targets are updated from the props' filter list before any ids are gathered or the
			// task starts.
			TargetHandler.getInstance().updateTargets(collectionID, filterDOList, 1, 1000, customerID, platFormID.intValue(), configId.intValue());
			
        	// When both flags are true the service pack settings, assigned second, replace the
        	// patch ones.
        	if(isPatchConfig)
        	{
        		tableName = "InstallPatchConfig";
        		columnName = "PATCH_ID";
        		operationType = 6;
        		keyName = "patches";
        	}
        	if(isSPConfig)
        	{
        		tableName = "InstallSPConfig";
        		columnName = "SERVICEPACK_ID";
        		operationType = 14;
        		keyName = "servicepacks";
        	}
        	// With neither flag set tableName stays null, so no ids are gathered, no list key is
        	// added and operationType becomes "0".
        	if(tableName != null && columnName != null)
        	{
        		for(int i=0;i<tempConfigDOList.size();i++)
        		{
        			DataObject dataObject = (DataObject)tempConfigDOList.get(i);
        			Row configDataRow = dataObject.getRow(tableName);
        			if(configDataRow == null) {
        				// Every configuration must hold a row of the chosen table; one without it
        				// aborts the whole deployment.
        				throw new Exception("DataObject does in contain row for "+tableName);
        			}
        			// One id per configuration in list order, e.g. three patch configurations give
        			// three PATCH_ID values.
        			patchArrayList.add(configDataRow.get(columnName));
        		}
        	}
        	if(keyName != null)
        	{
        		properties.put(keyName,patchArrayList);
        	}
        	// Stored under collectionID, a key distinct from the collectionId read elsewhere in
        	// the props.
        	properties.put("collectionID",collectionID);
        	// Stored as a decimal string, e.g. "6", replacing the Integer value that
        	// deployCollection(Properties) read.
        	properties.put("operationType", Integer.toString(operationType));
        	DCTaskExecutor taskExec = new DCTaskExecutor();
        	taskExec.executeNow(properties);
        } catch (SyMException ex) {
        	try{
        		String i18n="desktopcentral.server.patch.config_deploy_failure";
        		// Remarks here use the collection id rather than its name, e.g. "42@@@message".
        		Object remarksArgs=collectionID+"@@@"+ex.getMessage();
        		dcEventLogutil.addEventToCollection(
        				taskID, 
        				collectionID, 
        				EventConstant.CONFIG_DEPLOY_FAILURE, 
        				(String)properties.get("userName"), 
        				null, 
        				i18n, 
        				remarksArgs,
        				false		
        				);
        	}catch(Exception ee){
        		ee.printStackTrace();
        	}	
        	throw ex;
        } catch (Exception e) {
        	try{
        		String i18n="desktopcentral.server.patch.config_deploy_failure";
        		Object remarksArgs=collectionID+"@@@"+e.getMessage();
        		dcEventLogutil.addEventToCollection(
        				taskID, 
        				collectionID, 
        				EventConstant.CONFIG_DEPLOY_FAILURE, 
        				(String)properties.get("userName"), 
        				null, 
        				i18n, 
        				remarksArgs,
        				false		
        				);
        	}catch(Exception ee){
        		ee.printStackTrace();
        	}	
            // Non-SyMException failures are wrapped with code 1001, unlike the 1002 used by the
            // public deploy methods.
            throw new SyMException(1001,e);
        }
    }

    /**
     * Builds the resource DataObject for a patch install by merging the collection's reboot
     * policy, settings, execution window and deploy template rows with each configuration, its
     * matching MSOfficeInstallType rows, patch dependencies and affected products. The patch id
     * list gathered on the way, with dependencies appended, also drives the CollectionToPatch
     * mapping when direct download is enabled and a download check otherwise. Returns null when
     * the patch store lookup yields null or an empty object; any exception is printed and wrapped
     * as code 1201.
     */
    private DataObject getPatchResourceDataObject(Long collectionID, List tempConfigDOList, String userName) throws SyMException {
        Persistence persistence = null;
        DataObject finalConfigDO = null;
        DataObject tempDataObject = null;
		DataObject officeinstall = null;
        PatchConfigUtil patchconfigutil= new PatchConfigUtil();
        try {
			persistence = SyMUtil.getPersistence();
			Criteria criteria = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"),
					collectionID, QueryConstants.EQUAL);
			// The RebootPolicy result is the base object that every later lookup is merged into.
			finalConfigDO = persistence.get("RebootPolicy",criteria);
			criteria = new Criteria(Column.getColumn("CollectionSettings","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
			finalConfigDO.merge(persistence.get("CollectionSettings",criteria));
			criteria = new Criteria(Column.getColumn("CollectionExecWindow","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
			finalConfigDO.merge(persistence.get("CollectionExecWindow",criteria));
			criteria = new Criteria(Column.getColumn("CollnToDeployTemplate","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
			finalConfigDO.merge(persistence.get("CollnToDeployTemplate",criteria));
			ArrayList patchList = new ArrayList();
			for(int i=0;i<tempConfigDOList.size();i++)
			{
				DataObject configDataObject = (DataObject)tempConfigDOList.get(i);
				Iterator iterate=configDataObject.getRows("InstallPatchConfig");
				while(iterate.hasNext())
				{
					Row configDataRow = (Row)iterate.next();
					// Ids are appended per row, so a configuration with two InstallPatchConfig
					// rows adds two ids.
					patchList.add(configDataRow.get("PATCH_ID"));
					Table officetable = Table.getTable("MSOfficeInstallType");
					SelectQuery query = new SelectQueryImpl(officetable);
					Column col = Column.getColumn("MSOfficeInstallType", "INSTALL_PATCH_ID");
					// Matches office install rows on this row's INSTALL_PATCH_ID; only that column
					// is selected.
					criteria = new Criteria(col,configDataRow.get("INSTALL_PATCH_ID"),QueryConstants.EQUAL);
					query.addSelectColumn(col);
					query.setCriteria(criteria);
					officeinstall = persistence.get(query);
					finalConfigDO.merge(officeinstall);
				}
				// Each configuration is merged after its office rows.
				finalConfigDO.merge(configDataObject);				
			}
			DataObject dependencyDo = patchconfigutil.getPatchDependenciesDo(patchList);
			if (dependencyDo != null && !dependencyDo.isEmpty()) {
				ArrayList dependencyPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(dependencyDo,
						"PatchDependencies", "DEPENDENCYPATCHID");
				finalConfigDO.merge(dependencyDo);
				// Dependency ids are appended without a duplicate check, so a patch that is both
				// selected and a dependency appears twice.
				patchList.addAll(dependencyPatchList);
			}
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
				// addCollectionToPatch deduplicates patchList in place, so the affected-product
				// lookup below then sees each id once; without direct download the list keeps its
				// duplicates.
				this.addCollectionToPatch(collectionID, patchList);
			}
			DataObject patchAffProductDo = new EPMScanUtil().getAffectedProductDo(patchList);
			if (patchAffProductDo != null && !patchAffProductDo.isEmpty()) {
				finalConfigDO.merge(patchAffProductDo);
			}			
			// The store check runs only when direct download and continuous deployment are both
			// off.
			if(!PatchUtil.getInstance().isDSDirectDownloadEnabled() && !new PatchConfigUtil().isContDeploymentEnabled(collectionID)) {
				tempDataObject = new EPMScanUtil().getPatchStoreDO(patchList);
				if (tempDataObject == null) {
	                logger.log(Level.INFO, "The getMSPatchInventoryCheckDO is empty ");
	                // Returning null here drops the whole merged object, and deployCollection
	                // passes that null on to the superclass.
	                return null;
	            }
	            logger.log(Level.FINE, "Scan Resource Data : ");
	            logger.log(Level.FINE, tempDataObject.toString());
	            if (tempDataObject.isEmpty()) {
	                logger.log(Level.INFO, "The dataObject received is empty");
	                return null;
	            }
	                      
	            if ((tempDataObject.size("PatchStoreLocation") > 0)) {
	            	Criteria statuscriteria = new Criteria(Column.getColumn("PatchStoreLocation",	"STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_DLOAD_AVAILABLE), QueryConstants.EQUAL);
	            	// A patch with no row in the available status is only logged; the merged
	            	// object is still returned.
	            	for(int i = 0;i < patchList.size();i++) {	            		
	            		Criteria idcriteria = new Criteria(Column.getColumn("PatchStoreLocation",	"PATCHID"),(Long)patchList.get(i), QueryConstants.EQUAL);
	            		Criteria storeCriteria= idcriteria.and(statuscriteria);
	            		if (tempDataObject.getRow("PatchStoreLocation",storeCriteria) == null) {
	    	                logger.log(Level.INFO, "The patch {0} is not downloaded properly",patchList.get(i));
	    	            }            		
	            	}
	            }
			}
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyMException(1201, e);
        }
        logger.log(Level.FINE, "Before return Scan Resource Data : ");
        logger.log(Level.FINE, finalConfigDO.toString());
        return finalConfigDO;
    }
    
    /**
     * Builds the resource DataObject for a patch uninstall: the same four collection-level lookups
     * and configuration merges as the install builder, without office or dependency rows, plus the
     * uninstall data for the collected patch ids when that lookup returns non-null. Exceptions are
     * printed and wrapped as code 1201.
     */
    private DataObject getUnInstallPatchResourceDataObject(Long collectionID, List tempConfigDOList, String userName) throws SyMException {
        Persistence persistence = null;
        DataObject finalConfigDO = null;
        DataObject tempDataObject = null;
        new PatchConfigUtil();
        try {	
    			persistence = SyMUtil.getPersistence();
    			Criteria criteria = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"),collectionID, QueryConstants.EQUAL);
    			finalConfigDO = persistence.get("RebootPolicy",criteria);
    			criteria = new Criteria(Column.getColumn("CollectionSettings","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    			finalConfigDO.merge(persistence.get("CollectionSettings",criteria));
    			criteria = new Criteria(Column.getColumn("CollectionExecWindow","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    			finalConfigDO.merge(persistence.get("CollectionExecWindow",criteria));
    			criteria = new Criteria(Column.getColumn("CollnToDeployTemplate","COLLECTION_ID"),collectionID,QueryConstants.EQUAL);
    			finalConfigDO.merge(persistence.get("CollnToDeployTemplate",criteria));
    			ArrayList patchList = new ArrayList();
    			for(int i=0;i<tempConfigDOList.size();i++)
    			{
    				DataObject configDataObject = (DataObject)tempConfigDOList.get(i);
    				Iterator iterate=configDataObject.getRows("InstallPatchConfig");
    				while(iterate.hasNext())
    				{
    					Row configDataRow = (Row)iterate.next();
    					// Ids come from InstallPatchConfig rows, the same table the install
    					// builder reads.
    					patchList.add(configDataRow.get("PATCH_ID"));
    				}				
    				finalConfigDO.merge(configDataObject);				
    			}
					tempDataObject = new EPMScanUtil().getUninstallDataObject(patchList);
					if(tempDataObject!=null)
					{
						finalConfigDO.merge(tempDataObject);
					}		
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyMException(1201, e);
        }
        logger.log(Level.FINE, "Before return Scan Resource Data : ");
        logger.log(Level.FINE, finalConfigDO.toString());
        return finalConfigDO;
    }

    /**
     * Builds a resource object from a bare patch id list: generated InstallPatchConfig rows, the
     * inventory check data and, without direct download, the patch store rows. Unlike the
     * collection-based builder, any patch lacking a store row in status 221 makes it return null,
     * e.g. ids [10, 20] with only 10 stored give null.
     */
    private DataObject getPatchResourceDataObject(ArrayList patchList) throws SyMException {
        DataObject tempDataObject = null;
        DataObject finalConfigDO;
        try {
            Persistence persistence = SyMUtil.getPersistence();
            finalConfigDO = persistence.constructDataObject();
            // getInstallPatchDataObject sorts patchList in place, so the later lookups and checks
            // run over the sorted order.
            DataObject depInstallPatchConfigDO = getInstallPatchDataObject(patchList);
            finalConfigDO.merge(depInstallPatchConfigDO);
            tempDataObject = new ScanUtil().getMSPatchInventoryCheckDO(patchList);
            finalConfigDO.merge(tempDataObject);
            if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                tempDataObject = new EPMScanUtil().getPatchStoreDO(patchList);
                if (tempDataObject == null) {
                    logger.log(Level.INFO, "The getMSPatchInventoryCheckDO is empty ");
                    return null;
                }
                logger.log(Level.FINE, "Scan Resource Data : ");
                logger.log(Level.FINE, tempDataObject.toString());
                if (tempDataObject.isEmpty()) {
                    logger.log(Level.INFO, "The dataObject received is empty");
                    return null;
                }
                
                if ((tempDataObject.size("PatchStoreLocation") > 0)) {
                    Criteria statuscriteria = new Criteria(Column.getColumn("PatchStoreLocation",   
                                                        "STATUS_ID"),Integer.valueOf(221), QueryConstants.EQUAL);
                    for(int i = 0;i < patchList.size();i++) {               
                        Criteria idcriteria = new Criteria(Column.getColumn("PatchStoreLocation",  
                                                        "PATCHID"),(Long)patchList.get(i), QueryConstants.EQUAL);
                        Criteria storeCriteria= idcriteria.and(statuscriteria);
                        if (tempDataObject.getRow("PatchStoreLocation",storeCriteria) == null) {
                            logger.log(Level.INFO, "The patches are not downloaded properly");
                            return null;
                        }               
                    }
                }
                // The store rows are merged only after every patch has passed the check.
                finalConfigDO.merge(tempDataObject);
    		}		
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyMException(1201, e);
        }
        logger.log(Level.FINE, "Before return Scan Resource Data : ");
        logger.log(Level.FINE, finalConfigDO.toString());
        return finalConfigDO;
    }

    /**
     * Creates one InstallPatchConfig row per id after sorting the list in place, using the
     * position as both INSTALL_PATCH_ID and CONFIG_DATA_ID; for [30, 10] the rows are (10, 0, 0)
     * and (30, 1, 1). The rows live only in the returned object; nothing is written to persistence
     * here.
     */
    private DataObject getInstallPatchDataObject(ArrayList patchList) throws SyMException {
        Persistence persistence = null;
        DataObject installPatchDO = null;
        try {
            persistence = SyMUtil.getPersistence();
            installPatchDO = persistence.constructDataObject();
            Collections.sort(patchList);
            if (patchList != null) {
                Long patchid = null;
                for (int i = 0; i < patchList.size(); i++) {
                    patchid = (Long) patchList.get(i);
                    Row installPatchconfigRow = new Row("InstallPatchConfig");
                    installPatchconfigRow.set("PATCH_ID", patchid);
                    installPatchconfigRow.set("INSTALL_PATCH_ID", i);
                    installPatchconfigRow.set("CONFIG_DATA_ID", i);
                    installPatchDO.addRow(installPatchconfigRow);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SyMException(1201, e);
        }
        logger.log(Level.FINE, "Before return Scan Resource Data : ");
        logger.log(Level.FINE, installPatchDO.toString());
        return installPatchDO;
    }

    /**
     * A missing key means false; a present value must be a Boolean or the cast throws.
     */
    public boolean isPatchConfig(Properties collectionProps) {
        boolean isPatchConfig = false;
        if(collectionProps.get("isPatchConfig")!=null)
        {
        	isPatchConfig = (Boolean)collectionProps.get("isPatchConfig");
        }
        return isPatchConfig;
    }
    
    /**
     * Same rule as isPatchConfig, applied to the isPatchUninstallConfig key.
     */
    public boolean isPatchUninstallConfig(Properties collectionProps) {
        boolean isPatchUninstallConfig = false;
        if(collectionProps.get("isPatchUninstallConfig")!=null)
        {
        	isPatchUninstallConfig = (Boolean)collectionProps.get("isPatchUninstallConfig");
        }
        return isPatchUninstallConfig;
    }
    

    /**
     * Same rule as isPatchConfig, applied to the isSPConfig key.
     */
    public boolean isSPConfig(Properties collectionProps) {
        boolean isSPConfig = false;
        if(collectionProps.get("isSPConfig")!=null)
        {
        	isSPConfig = (Boolean)collectionProps.get("isSPConfig");
        }
        return isSPConfig;
    }

    /**
     * Replaces every stored configuration of the collection with the first entry of configDOList,
     * which must be an Object[] whose element 0 is the new DataObject. Each ConfigData row in it
     * gets MODIFIED_TIME and a CfgDataToCollection link ordered from 0. Returns a two-element
     * list: the configurations read back after saving, then the deleted-config list. Runs between
     * begin and commit in persistModifiedCollection.
     */
    private List modifyAndSavePatchConfigData(Long collectionID, long time, List configDOList) throws SyMException, DataAccessException {
        logger.log(Level.INFO, "modifyAndSavePatchConfigData START");
      List configList = new ArrayList();
      List deletedConfigDOList = new ArrayList();
      List configDOs = ConfigUtil.getConfigurations(collectionID);
      logger.log(Level.FINEST, "configDOs :"+configDOs);
      for(int i=0;i<configDOs.size();i++) {
    	  DataObject configDOFromDB = (DataObject)configDOs.get(i);
    	  logger.log(Level.FINEST, "configDOFromDB :"+configDOFromDB);
    	  long configDataID = (Long)configDOFromDB.getFirstValue("ConfigData", "CONFIG_DATA_ID");
    	  logger.log(Level.FINEST, "configDataID :"+configDataID);
    	  // Deletes go by CONFIG_DATA_ID, so all old configurations are gone before the new ones
    	  // are written.
    	  ConfigUtil.deleteConfiguration(configDataID);
    	  logger.log(Level.FINEST, "deleted this config DO");
      }
      logger.log(Level.INFO, "Deleted patch config table data from DB");
      
      // Only element 0 is used; an empty list throws here after the deletes have already run.
      Object[] configObj = (Object[])configDOList.get(0);
      DataObject configDO = (DataObject) configObj[0];
      logger.log(Level.FINEST, "DataObject from DO :"+configDO);
      DBUtil.setColumnValue(configDO,"ConfigData", "MODIFIED_TIME", time);
      logger.log(Level.INFO, "MODIFIED_TIME column value is set in ConfigData Rows:");
      logger.log(Level.FINEST, "After updating MODIFIED_TIME configDO is:"+configDO);
      int tablesize =  configDO.size("ConfigData");
      // A size of -1 skips the linking loop.
      if(tablesize != -1){
          Iterator configData = configDO.getRows("ConfigData");
          int count = 0;
          while (configData.hasNext()) {
        	  Row r = (Row)configData.next();
        	  Object cfgDataID = r.get("CONFIG_DATA_ID");
        	  Row cfgDataToCollection = new Row("CfgDataToCollection");
        	  cfgDataToCollection.set("CONFIG_DATA_ID", cfgDataID);
        	  cfgDataToCollection.set("COLLECTION_ID", collectionID);
        	  // With three ConfigData rows the orders are 0, 1 and 2.
        	  cfgDataToCollection.set("ORDER_OF_EXECUTION", count);
        	  configDO.addRow(cfgDataToCollection);
        	  count++;
          }
      }
      logger.log(Level.INFO, "CfgDataToCollection Rows also added in configDO.");
      logger.log(Level.FINEST, "Now the configDO is :"+configDO); 
      
      // update returns the stored DataObject, which the type summary update then receives.
      configDO = SyMUtil.getPersistence().update(configDO);
      logger.log(Level.INFO, "Updated the configDO in DB");
      logger.log(Level.FINEST, "Now the configDO is :"+configDO);
      
      ConfigUtil.updateConfigTypeSummary(configDO);
      logger.log(Level.INFO, "ConfigTypeSummary table is updated in DB");
      
      // Re-read so callers get the configurations as stored rather than the input object.
      List finalConfigList = ConfigUtil.getConfigurations(collectionID);
      configList.add(finalConfigList);
      configList.add(deletedConfigDOList);
      logger.log(Level.INFO, "END of modifyAndSavePatchConfigData in PatchConfigHandler");
      return configList;
    }

    /**
     * This method will modify the config data with the input properties and will persist
     * it to the DataBase.
     * 
     * @param collectionProps - a {@code Properties} which contains all the properties required 
     *        for updating the database.
     * 
     * <p>
     * The <code>collectionProps</code> must contain:
     * <ul>
     * <li><b>collectionId</b> - an <code>Long</code> which contains the ID of the configuration
     * that is modified.</li>
     * <li><b>time</b> - an <code>Long</code> which contains the time.</li>
     * <li><b>configDOList</b> - a {@code List} which contains the configuration
     * to save.</li>
     * </ul>
     * </p>
     * 
     * @return the <code>collectionProps</code> with the modified object.
     * 
     * @throws Exception
     */
    private Properties modifyAndUpdatePatchConfigData(Properties collectionProps) throws Exception {
        try {
          logger.log(Level.INFO, "START of modifyAndUpdatePatchConfigData in PatchConfigHandler");
            List configDOList = (List)collectionProps.get("configDOList");
            // time must be non-null; it is unboxed to long when passed on.
            Long time = (Long)collectionProps.get("time");
            Long collectionID = (Long)collectionProps.get("collectionId");
            List configList = this.modifyAndSavePatchConfigData(collectionID, time, configDOList);
            List finalConfigList = (List)configList.get(0);
            List deletedConfigDOList = (List)configList.get(1);
            
            // configDOList in the props is replaced by the re-read configurations, which the
            // target step in persistModifiedCollection then receives.
            collectionProps.put("configDOList", finalConfigList);
            collectionProps.put("deletedConfigDOList", deletedConfigDOList);
            logger.log(Level.INFO, "END of modifyAndUpdatePatchConfigData in PatchConfigHandler");
        } catch (Exception ex) {
        	logger.log(Level.WARNING, "Exception while modifying and saving Config data : ",ex);
            throw ex;
        }
        return collectionProps;
    }
    
	}
