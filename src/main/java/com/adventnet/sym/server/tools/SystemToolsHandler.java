/*
 * Saves and deploys a collection of system tools that client computers run through a scheduled
 * task. Both public entry points persist the collection through the superclass, then call
 * updateToolsData to record tool and reboot options, then call updateSchedulerArgs to rebuild the
 * scheduler task's argument string, and finally deploy. getSchedulerToolsArgs builds that string
 * from the DataObjects in the shared configDOList: a script path, an optional -r flag, and then -t
 * groups for each tool. The modify path also removes non-scheduler DataObjects from configDOList
 * before deploying.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemToolsHandler extends ConfigHandler
{
    /**
     * Created lazily on first request. getInstance is synchronized, so concurrent first calls
     * still produce one instance.
     */
    private static SystemToolsHandler cfgHandler = null;
    private Logger logger = Logger.getLogger(SystemToolsHandler.class.getName());
    
    /**
     * Disk clean-up parameter names, in the order their values are written into the argument
     * string. STORAGE_SENSE_ENABLED and the SS_ entries go into a separate StorageSense group, and
     * every other entry goes into the main group. Inserting, removing or reordering an entry
     * shifts every later positional value.
     */
    static final String [] CLEAN_MANAGER_PARAMS = {
        "ACTIVE_SETUP_TEMP_FOLDERS", 
        "COMPRESS_OLD_FILES", 
        "CONTENT_INDEXER_CLEANER",
        "DOWNLOADED_PROGRAM_FILES",
        "INTERNET_CACHE_FILES",
        "MEMORY_DUMP_FILES",
        "OFFICE_SETUP_FILES",
        "OFFLINE_FILES",
        "OFFLINE_PAGES_FILES",
        "OLD_CHKDSK_FILES",
        "RECYCLE_BIN",
        "REMOTE_DESKTOP_CACHE_FILES",
        "SETUP_LOG_FILES",
        "SYSTEM_RESTORE",
        "TEMPORARY_FILES",
        "TEMPORARY_OFFLINE_FILES",
        "UNINSTALL_BACKUP_IMAGE",
        "WEBCLIENT_WEBPUBLISHER_CACHE",
        
        "BRANCHCACHE",
        "DEVICE_DRIVER_PACKAGE", 
        "PREVIOUS_INSTALLATIONS",
        "SERVICE_PACK_CLEANUP",
        "SYSTEM_ERROR_MEMORY_DUMP_FILES",
        "SYSTEM_ERROR_MINIDUMP_FILES",
        "TEMPORARY_SETUP_FILES", 
        "TEMPORARY_SYNC_FILES", 
        "THUMBNAIL_CACHE",
        "UPDATE_CLEANUP", 
        "UPGRADE_DISCARDED_FILES", 
        "USER_FILE_VERSION", 
        "WINDOWS_DEFENDER",
        "WINDOWS_ERROR_REPORTING_ARCHIVE_FILES",
        "WINDOWS_ERROR_REPORTING_QUEUE_FILES",
        "WINDOWS_ERROR_REPORTING_SYSTEM_ARCHIVE_FILES",
        "WINDOWS_ERROR_REPORTING_SYSTEM_QUEUE_FILES",
        "WINDOWS_ESD_INSTALLATION_FILES",
        "WINDOWS_UPGRADE_LOG_FILES",
        
        "SEQUENCE_INDEX",
        
        "STORAGE_SENSE_ENABLED",
        
        "SS_SCHEDULER_FREQUENCY",
        "SS_TEMPORARY_FILES",
        "SS_RECYCLE_BIN",
        "SS_DOWNLOAD_FILES",
    };
    
    /**
     * Returns the shared handler and creates it on the first call.
     */
    public synchronized static SystemToolsHandler getInstance()
    {
        if (cfgHandler == null)
        {
            cfgHandler = new SystemToolsHandler();
        }
        return cfgHandler;
    }
    
    /**
     * Order matters here. The properties returned by persistCollection are the ones the two update
     * steps read. deployCollection runs last, so it receives the scheduler DataObject whose
     * APPLN_ARGS has just been rewritten.
     */
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException
    {
        try
        {
        	logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$-------Add collection of System Tools-------$$$$$$$$$$$$$$$$$$");
            collectionProps = super.persistCollection(collectionProps);
            logger.log(Level.FINE, "collectionProps :"+collectionProps);
            
            updateToolsData(collectionProps);
            updateSchedulerArgs(collectionProps);
            
            collectionProps = super.deployCollection(collectionProps);
            
            logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$-------Add collection of System Tools-------$$$$$$$$$$$$$$$$$$");
        }
        catch(DataAccessException ex)
        {
            logger.log(Level.WARNING,"DataAccessException while adding system tools",ex);
            // Database failures become SyMException code 1001. A SyMException from any step is
            // rethrown unchanged, so its own code is kept. Any other exception becomes code 1002.
            throw new SyMException(1001, ex);
        }
        catch(SyMException ex)
        {
        	logger.log(Level.WARNING,"SyMException while adding system tools",ex);
            throw ex;
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"Exception while adding system tools",ex);
            throw new SyMException(1002, ex);
        }
        return collectionProps;
    }
    
    /**
     * Same sequence as persistAndDeployCollection, except that removeToolsInfo runs between the
     * updates and deployment.
     */
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException
    {
        try 
        {
        	logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$-------Modify collection of System Tools-------$$$$$$$$$$$$$$$$$$");
            collectionProps = super.persistModifiedCollection(collectionProps);
            logger.log(Level.FINE, "collectionProps :"+collectionProps);
            
            updateToolsData(collectionProps);
            updateSchedulerArgs(collectionProps);
            
            // Must run after updateSchedulerArgs, which reads the tool DataObjects to build the
            // arguments. Removing them first would leave only the script path and the optional -r
            // in the string.
            removeToolsInfo(collectionProps);
            collectionProps = super.deployCollection(collectionProps);
            
            logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$-------Modify collection of System Tools-------$$$$$$$$$$$$$$$$$$");
        }
        catch(DataAccessException ex)
        {
        	logger.log(Level.WARNING,"DataAccessException while adding system tools",ex);
            throw new SyMException(1001, ex);
        }
        catch(SyMException ex)
        {
        	logger.log(Level.WARNING,"SyMException while adding system tools",ex);
            throw ex;
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"Exception while adding system tools",ex);
            throw new SyMException(1002, ex);
        }
        return collectionProps;
    }
    
    /**
     * Builds the argument string once, then finds the first DataObject whose ConfigData row
     * carries the scheduler config ID. It writes the string into that DataObject's
     * SchedulerApplnConfig row and persists it. If the list has no scheduler configuration,
     * nothing is written.
     */
    private void updateSchedulerArgs(Properties collectionProps) throws DataAccessException, SyMException, Exception
    {
        List configDOList = (List)collectionProps.get("configDOList");
        logger.log(Level.FINE,"configDOList :"+configDOList);
        
        // Passed straight to getSchedulerToolsArgs, which adds -r only when this equals 1.
        Integer rebootVal =(Integer)collectionProps.get("rebootClientComputers");
        logger.log(Level.INFO, "rebootVal :"+rebootVal);
        
        String schedArgs = getSchedulerToolsArgs(configDOList, rebootVal);
        logger.log(Level.INFO,"schedArgs :"+schedArgs);
        
        DataObject dataObject = null;
        for(int i = 0; i < configDOList.size(); i++)
        {
            dataObject = (DataObject)configDOList.get(i);
            logger.log(Level.FINE, "config dataObject :"+dataObject);
            
            Row configDataRow = dataObject.getFirstRow("ConfigData");
            logger.log(Level.INFO,"configDataRow :"+configDataRow);
            if(configDataRow != null)
            {
                int configID = ((Integer) configDataRow.get("CONFIG_ID")).intValue();
                // 128 is the scheduler configuration
                if(configID == ConfigConstants.SCHEDULER)
                {
                    if(dataObject != null)
                    {
                        Row applnRow = dataObject.getRow("SchedulerApplnConfig");
                        if(applnRow != null)
                        {
                            applnRow.set("APPLN_ARGS", schedArgs);
                            dataObject.updateRow(applnRow);
                            dataObject = SyMUtil.getPersistence().update(dataObject);
                            // The list entry is replaced with the object returned by update, so
                            // later steps such as deployCollection work on the persisted copy.
                            configDOList.set(i, dataObject);
                        }
                    }
                    // The loop stops at the first scheduler configuration, even when that
                    // configuration has no SchedulerApplnConfig row.
                    break;
                }
            }
        }
    }
    
    /**
     * Example: with rebootVal 1 and one tool that is not disk clean-up, whose application path is
     * A, ConfigData ID is 7 and parameter rows are "/C" and a row whose value is 5, the result is
     * $AgentInstalledPath\scripts\Tools.vbs -r -t "A" "/C 5 " "7". Rows from the scheduler
     * configuration add nothing.
     */
    private String getSchedulerToolsArgs(List configDOList, Integer rebootVal) throws SyMException
    {
        String schedArgs = "";
        try 
        {
            // $AgentInstalledPath stays a literal placeholder; nothing in this class expands it.
            schedArgs = "$AgentInstalledPath" + "\\scripts\\Tools.vbs";
            
            // Only a value of exactly 1 adds -r; any other value leaves the flag out.
            if(rebootVal == 1)
            {
                logger.log(Level.INFO,"dbRebootFlag is 1");
                schedArgs += " -r";
                logger.log(Level.INFO,"schedArgs :"+schedArgs);
            }
            
            DataObject dataObject = null;
            
            logger.log(Level.INFO,"configDOList size :"+configDOList.size());
            for(int i = 0; i < configDOList.size(); i++)
            {
                dataObject = (DataObject)configDOList.get(i);
                logger.log(Level.FINE, "config dataObject :"+dataObject);
                
                Row configDataRow = dataObject.getFirstRow("ConfigData");
                logger.log(Level.INFO,"configDataRow :"+configDataRow);
                if(configDataRow != null)
                {
                    int configID = ((Integer) configDataRow.get("CONFIG_ID")).intValue();
                    long configDataID = ((Long) configDataRow.get("CONFIG_DATA_ID")).longValue();
                    if(configID != ConfigConstants.SCHEDULER)
                    {
                        // Returns an empty string when the lookup fails, so the group then shows
                        // an empty quoted application.
                        String application = getApplicationPath(configID);
                        // 202 is the disk clean-up tool, whose parameters follow CLEAN_MANAGER_PARAMS
                        if(configID == ConfigConstants.CLEAN_UP_DISK)
                        {
                            // Disk clean-up produces two groups. The main group holds values in
                            // CLEAN_MANAGER_PARAMS order inside one pair of quotes. The
                            // StorageSense group holds its five values unquoted.
                            schedArgs += " -t \"" + application + "\" \"";
                            String storageSenseParams = " -t \"StorageSense\" ";
                            
                            // do not change the order of this list
                            List paramList = Arrays.asList(CLEAN_MANAGER_PARAMS);
                            logger.log(Level.INFO,"Parameters List  :"+paramList.toString());
                            
                            for(int j=0; j < paramList.size(); j++)
                            {
                                String paramName = (String) paramList.get(j);//get param name
                                Criteria criteria = new Criteria(Column.getColumn("SystemToolConfigParams", "PARAM_NAME"),(String)paramList.get(j),QueryConstants.EQUAL);
                                // A name with no matching row adds nothing to either group, so the
                                // values after it move one position earlier.
                                Row row = dataObject.getRow("SystemToolConfigParams",criteria);
                                String paramValue = "";
                                if(row!=null)
                                {
                                    paramValue = (String)row.get("PARAM_VALUE");//get param value
                                    
                                    if(paramName.equals("STORAGE_SENSE_ENABLED") ||
                                       paramName.equals("SS_SCHEDULER_FREQUENCY") ||
                                       paramName.equals("SS_RECYCLE_BIN") ||
                                       paramName.equals("SS_DOWNLOAD_FILES") ||
                                       paramName.equals("SS_TEMPORARY_FILES")
                                      )
                                    {
                                        // Storage Sense values map true to 1 and false to 0. Any
                                        // other value, such as a frequency, is copied as is,
                                        // followed by a space.
                                        if(paramValue.equals("true")) //Scheduler expects parameter values as either 1 or 0 only
                                        {
                                            paramValue = "1";
                                        }
                                        else if(paramValue.equals("false")) //Scheduler expects parameter values as either 1 or 0 only
                                        {
                                            paramValue = "0";
                                        }
                                        storageSenseParams = storageSenseParams + paramValue + " ";
                                    }
                                    else 
                                    {
                                        // Other values follow the same true/false mapping. A
                                        // numeric value such as SEQUENCE_INDEX 2 is appended as "2
                                        // ".
                                        if(paramValue.equals("true")) //Scheduler expects parameter values as either 1 or 0 only
                                        {
                                            schedArgs += "1 ";
                                        }
                                        else if(paramValue.equals("false")) //Scheduler expects parameter values as either 1 or 0 only
                                        {
                                            schedArgs += "0 ";
                                        }
                                        else
                                        {
                                            schedArgs += paramValue + " ";
                                        }
                                    }
                                }
                            }
                            // Example: with only RECYCLE_BIN true, SEQUENCE_INDEX 2 and
                            // STORAGE_SENSE_ENABLED false present, application A and ConfigData ID
                            // 9, the tail becomes -t "A" "1 2 " "9" -t "StorageSense" 0 "9".
                            schedArgs = schedArgs + "\" \"" + configDataID + "\"" + storageSenseParams + "\"" + configDataID + "\"";
                            logger.log(Level.INFO, "Arguments :" + schedArgs);
                        }
                        else
                        {
                            // Each SystemToolConfigData row starts its own -t group. The group
                            // holds the parameter rows that share its SYSTOOL_DATA_ID and is
                            // closed with the ConfigData ID of the whole DataObject, so that ID is
                            // the same for every group here.
                            Iterator cfgDataIt = dataObject.getRows("SystemToolConfigData");
                            while(cfgDataIt.hasNext())
                            {
                                schedArgs += " -t \"" + application + "\" \"";
                                Row sysToolCfgDataRow = (Row) cfgDataIt.next();
                                Long sysToolDataID = (Long) sysToolCfgDataRow.get("SYSTOOL_DATA_ID");
                                Criteria crit = new Criteria(Column.getColumn("SystemToolConfigParams", "SYSTOOL_DATA_ID"), sysToolDataID, QueryConstants.EQUAL);
                                
                                Iterator it = dataObject.getRows("SystemToolConfigParams", crit);
                                while(it.hasNext())
                                {
                                    Row row = (Row) it.next();
                                    String paramName = (String) row.get("PARAM_NAME");
                                    // For these switch names the name itself is written, and
                                    // PARAM_VALUE is ignored. For any other row only PARAM_VALUE
                                    // is written and the name is dropped.
                                    if(paramName.equals("/E")||paramName.equals("/C")||paramName.equals("/H")||paramName.equals("/M")||paramName.equals("/X")||paramName.equals("/V")||paramName.equals("/F")||paramName.equals("/R")||paramName.equals("/I/C")||paramName.equals("/A"))
                                    {
                                        schedArgs += paramName+" ";
                                    }
                                    else
                                    {
                                        String paramValue = (String) row.get("PARAM_VALUE");
                                        schedArgs += paramValue + " ";
                                    }
                                }
                                schedArgs += "\" \"" + configDataID + "\"";
                            }
                        }
                        logger.log(Level.INFO,"Arguments of scheduler :"+schedArgs);
                    }
                }
            }
        } 
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING,"Caught exception while getting scheduler arguments for tools.",ex);
            // Any exception raised while building is wrapped as code 1002, so callers never get a
            // partly built string.
            throw new SyMException(1002, ex);
        }
        logger.log(Level.INFO,"scheduler arguments for tools :"+schedArgs);
        return schedArgs;
    }
    
    /**
     * Collects the non-scheduler DataObjects first and removes them in a second pass, so the list
     * is not shortened while the first loop indexes through it. DataObjects without a ConfigData
     * row stay in the list. Removal uses List.remove(Object), which drops the first equal element.
     */
    private void removeToolsInfo(Properties collectionProps) throws SyMException
    {
    	logger.log(Level.INFO,"*********************removeToolsInfo start******************");
        try 
        {
        	List configDOList = (List)collectionProps.get("configDOList");
        	List tempList = new ArrayList();
            
            DataObject dataObject = null;
            for(int i = 0; i < configDOList.size(); i++)
            {
                dataObject = (DataObject)configDOList.get(i);
                
                Row configDataRow = dataObject.getFirstRow("ConfigData");
                if(configDataRow != null)
                {
                    int configID = ((Integer) configDataRow.get("CONFIG_ID")).intValue();
                    long configDataID = ((Long) configDataRow.get("CONFIG_DATA_ID")).longValue();
                    if(configID != ConfigConstants.SCHEDULER)
                    {
                        tempList.add(dataObject);
                    }
                }
            }
            if(tempList.size() > 0)
            {
            	for(int i = 0; i < tempList.size(); i++)
            	{
            		DataObject tmpDO = (DataObject)tempList.get(i);
            		configDOList.remove(tmpDO);
            	}
            }
            logger.log(Level.INFO,"*******************configDOList after removing***************"+configDOList);
        } 
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING,"Caught exception while getting scheduler arguments for tools.",ex);
            throw new SyMException(1002, ex);
        }
        logger.log(Level.INFO,"*********************removeToolsInfo end******************");
    }
    
    /**
     * Looks up the SystemToolConfig row for the config ID and reads its APPLICATION_PATH. On any
     * exception it logs and returns an empty string instead of failing.
     */
    private String getApplicationPath(int configID)
    {
        String application = "";
        try 
        {
            Criteria criteria = new Criteria(Column.getColumn("SystemToolConfig", "CONFIG_ID"), new Integer(configID), QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("SystemToolConfig", criteria);
            application = (String) dataObject.getFirstValue("SystemToolConfig", "APPLICATION_PATH");
        } 
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING,"Caught exception while getting application path for the configID." +configID,ex);
        }
        return application;
    }
    
    /**
     * Returns false when the isTools key is absent; otherwise returns the Boolean stored under it.
     */
    public boolean isTools(Properties collectionProps)
    {
        boolean isTools = false;
        if(collectionProps.get("isTools") != null)
        {
            isTools = ((Boolean)collectionProps.get("isTools")).booleanValue();
        }
        return isTools;
    }
    
    /**
     * Does nothing unless isTools is true. For a new collection it adds a ToolsCollection row, and
     * adds a SystemToolCfgOptions row only when a reboot value is given, then saves collectionDO.
     * For a modified collection it changes an existing reboot flag and never creates one.
     */
    public void updateToolsData(Properties collectionProps) throws DataAccessException, SyMException, Exception
    {
        DataObject collectionDO = (DataObject)collectionProps.get("collectionDO");
        Long collectionID = (Long) collectionDO.getFirstValue("Collection", "COLLECTION_ID");

        Boolean isTools = (Boolean)collectionProps.get("isTools");
        if(isTools!=null && isTools)
        {
            Integer rebootValue = (Integer)collectionProps.get("rebootClientComputers");
            
            Boolean isModified =(Boolean)collectionProps.get("isModified");
            // isModified must be present whenever isTools is true, because it is unboxed directly.
            if(!isModified)
            {
                Row toolsCollRow = new Row("ToolsCollection");
                toolsCollRow.set("COLLECTION_ID", collectionID);
                collectionDO.addRow(toolsCollRow);
                
                Row toolsOptionsRow = null;
                if(rebootValue!= null)
                {
                    toolsOptionsRow = new Row("SystemToolCfgOptions");
                    toolsOptionsRow.set("COLLECTION_ID", collectionID);
                    toolsOptionsRow.set("REBOOT_FLAG", rebootValue);
                    collectionDO.addRow(toolsOptionsRow);
                }
                SyMUtil.getPersistence().update(collectionDO);
            }
            else
            {
                DataObject rebootDO = CollectionUtil.getRebootDataObject(collectionID);
                // An empty result means no options row exists for the collection, and nothing is
                // written.
                if(!rebootDO.isEmpty())
                {
                    Row rebootRow = rebootDO.getRow("SystemToolCfgOptions");
                    Integer dbRebootFlag = (Integer)rebootRow.get("REBOOT_FLAG");
                    // rebootValue must be non-null here. The row is written only when the flag
                    // differs from the stored one, which saves a write when nothing changed.
                    if(!(rebootValue.equals(dbRebootFlag)))
                    {
                        rebootRow.set("REBOOT_FLAG", rebootValue);
                        rebootDO.updateRow(rebootRow);
                        logger.log(Level.FINEST, "Reboot flag in SystemToolCfgOptions row updated...");
                        SyMUtil.getPersistence().update(rebootDO);
                        logger.log(Level.INFO, "SystemToolCfgOptions Row updated in DB...");
                    }
                }
            }
        }
    }
}
