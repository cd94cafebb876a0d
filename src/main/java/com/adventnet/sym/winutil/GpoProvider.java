/*
 * Creates, rewrites, links and unlinks Group Policy Objects that carry a collection's
 * configurations, and records which GPO serves which filter in FilterGPORel rows. A singleton
 * loads two static maps from the CSEConfiguration table once: config ID to client-side extension
 * GUID, and config ID to XML file name. Creation builds one GPO per filter, writes configuration
 * XML, scripts.ini and filter.xml into the GPO folder, registers CSE GUIDs through
 * WinAccessProvider and links the GPO. Deploying an already deployed collection goes through
 * reDeploy to handleGpoModification, which either deletes and recreates the GPOs or rewrites them
 * in place and relinks them through handleGpoResume. Files are first staged in a folder under
 * ..\work named after the GUID between braces in the GPO's file-system path, and the resume,
 * suspend, modification, creation and redeploy paths skip directory work in demo mode.
 */
package com.adventnet.sym.winutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Shared entry point for GPO work on collections; the instance holds no fields of its own, so all
 * state sits in the static fields below and is shared by every caller.
 */
public class GpoProvider 
{

    private static Logger log = Logger.getLogger(GpoProvider.class.getName());
    /**
     * Set by the first getInstance call and returned unchanged afterwards.
     */
    private static GpoProvider gpoProvider = null;
    /**
     * Assigned in the constructor, so it is null until getInstance has run once; every directory
     * operation in this class goes through it.
     */
    private static WinAccessProvider winAccessProvider = null;
    /**
     * Also assigned in the constructor; it turns collection, filter and config DataObjects into
     * IDs, names, GPO paths and target vectors.
     */
    private static DORelFun dORelFun = null;
    /**
     * Config ID to CSE GUID string, filled by initializeCSESettings. A config ID missing from this
     * map makes creation and modification stop with error 1002 "Insufficient Data".
     */
    private static Map configurationCSEMap = new HashMap(20);
    /**
     * Config ID to the CSE_NAME column; the value plus ".xml" is the file name of that
     * configuration's XML in the GPO folder and in the ..\config-files copy.
     */
    private static Map configurationFileMap = new HashMap(20);
    /**
     * Passed as the second GUID to updateCseIdInGPO for every configuration that has no specific
     * second GUID of its own.
     */
    private static final String DUMMY_GUID = "{00000000-0000-0000-0000-000000000000}";
    /**
     * Priority flag given to every linkGpoToContainer call in this class; it is false throughout.
     */
    private static final boolean GPO_HIGH_PRIORITY = false;
    
    /**
     * CONFIG_DATA_ID of the configuration most recently handled by updateXml.
     * duplicateConfigXML4NonAD and duplicateFilter4NonAD use it as the folder name under
     * ..\config-files, so they depend on updateXml having run first; before that the folder is
     * "0".
     */
    private static Long gConfigDataID = 0L;

    /** 
     * Creates a new instance of GpoProvider 
     */

    private GpoProvider() 
    {
        // Both helpers are fetched here rather than at class load, so they exist only once an
        // instance has been built.
        winAccessProvider = WinAccessProvider.getInstance();
        dORelFun = DORelFun.getInstance();
    }

    /**
     * Lazily builds the singleton and loads the CSE maps. The instance is assigned before
     * initializeCSESettings runs, so if that load throws, later calls return the same instance
     * without loading again.
     */
    public static GpoProvider getInstance() throws SyMException 
    {
        if(gpoProvider == null)
        {
            gpoProvider = new GpoProvider();
            // The maps are filled exactly once per instance; rows added to CSEConfiguration later
            // are not seen until the process restarts.
            gpoProvider.initializeCSESettings();
        }

        return gpoProvider;
    }

    /**
     *
     * Utility methods to copy files
     * 
     */    
    private void copy(String src, String dst) throws IOException {
        // Streams the source file into the destination in 1 KB chunks; the destination is created
        // or truncated by FileOutputStream.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop; len bounds each write so the tail
        // of a partly filled buffer is not written.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Returns the filter IDs of availableFilterDOList that do not occur among the IDs of
     * filterDOList. Example: available IDs [1, 2, 3] and current IDs [2] give [1, 3]. A null list
     * counts as empty, so two nulls give an empty list.
     */
    private List getUnModifiedFilterList(List availableFilterDOList,List filterDOList)
    throws SyMException{
        
        log.info("getUnModifiedFilterList Called");
        
        // Holds the IDs of the current filters, compared against the available ones below.
        List FilterDOIdList = new ArrayList();
        List FilterIdList = new ArrayList();
        
        int filterDOListSize = 0;
        int filterIdListSize = 0;
        
        if(filterDOList != null) {
            filterDOListSize =  filterDOList.size();
            for(int temp = 0;temp < filterDOListSize ; temp++) {
                FilterDOIdList.add(dORelFun.getFilterId((DataObject)filterDOList.get(temp)));
            }
        }
        
        
        // Builds the ID list of the available filters, which is the list being filtered.
        if (availableFilterDOList != null) {
            filterIdListSize = availableFilterDOList.size();
            for(int temp = 0;temp < filterIdListSize ; temp++){
                FilterIdList.add(dORelFun.getFilterId((DataObject)availableFilterDOList.get(temp)));
            }
        }
        
        int listSize = FilterIdList.size();
        // Removals go to this copy so the indices of FilterIdList stay stable while the nested
        // loops walk it.
        List newFilterList = new ArrayList(FilterIdList);
        
        for(int temp = 0;temp<listSize;temp++){
            for(int temp1 = 0;temp1 < filterDOListSize;temp1++){
                if(FilterIdList.get(temp).equals(FilterDOIdList.get(temp1))){
                    // remove(Object) drops one occurrence per match; with available IDs [1, 1] and
                    // current [1], the outer loop matches twice and both copies are removed.
                    newFilterList.remove(FilterIdList.get(temp));
                }
            }
        }
        
        log.info("getUnModifiedFilterList Ended");
        
        return newFilterList;
    }
    
    
    /**
     * Resumes the collection's filters against the domain controller named in the ALTERNATE_DC
     * parameter; a null parameter leaves GPO paths as stored.
     */
    public void handleGpoResume(Long collectionId) throws SyMException{
        
        log.finest("handleGpoResume Called for collectionId :" + collectionId);
        
        handleGpoResume(FilterUtil.getFilters(collectionId), SyMUtil.getSyMParameter("ALTERNATE_DC"));
    }

    /**
     * Method to Handle Gpo Resume Operation
     * Links the GPO of each filter in the list; on failure, the links made so far are reverted
     */

    public void handleGpoResume(List listFilter, String domainControllerNameWhereToLookForGPO) throws SyMException{
        
        log.finest("handleGpoResume Called..............");
        
        // In demo mode nothing is linked and the method only logs; no exception is raised even for
        // an empty list.
        if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        {
        
            // Declared outside the loop so the catch block knows how far linking got: filters 0 to
            // i-1 were linked and filter i failed.
            int i=0;
            int listSize = listFilter.size();

            // An empty list is rejected with error 1002 before any directory call.
            if(listSize < 1) {
                log.warning("Empty Filter List in handleGpoResume");
                throw new SyMException(1002, "Insufficient Data", null);
            }

            try {

                for (i=0; i< listSize; i++)
                {
                    DataObject filterDO = (DataObject)listFilter.get(i);           
                    // The vector of kind 2 taken from the filter is what linkGpoToContainer
                    // receives as the containers to link.
                    Vector vlVector = dORelFun.getVector(filterDO, 2);                    
                    Long filterId = dORelFun.getFilterId(filterDO);
                    String gpoDsPath = dORelFun.getGpoDsPath(filterId);
                    
                    log.finest("GpoDsPath :" + gpoDsPath);
                    // Without an alternate controller the stored DS path and a null server are
                    // used; otherwise the path is rewritten to address that controller and the
                    // same name is passed along.
                    if(domainControllerNameWhereToLookForGPO == null)
                    {
                        winAccessProvider.linkGpoToContainer(gpoDsPath, vlVector, GpoProvider.GPO_HIGH_PRIORITY, null);
                    }
                    else
                    {
                        winAccessProvider.linkGpoToContainer(insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerNameWhereToLookForGPO), vlVector, GpoProvider.GPO_HIGH_PRIORITY, domainControllerNameWhereToLookForGPO);
                    }

                    log.finest("GpoLinked ");
                }   
            }catch(SyMException ex){
                // Undoes the links made so far, newest first. Example: with three filters failing
                // on the third (i = 2), filter 1 and then filter 0 are unlinked. The failing
                // filter itself is not touched.
                try {

                    for (int j = i-1; j > -1; j--) 
                    {
                        DataObject filterDO = (DataObject)listFilter.get(j);           
                        Vector vlVector = dORelFun.getVector(filterDO, 2);
                        Long filterId = dORelFun.getFilterId(filterDO);
                        String gpoDsPath = dORelFun.getGpoDsPath(filterId);

                        log.finest("GpoDsPath :" + gpoDsPath);
                        if(domainControllerNameWhereToLookForGPO == null)
                        {
                            winAccessProvider.unlinkGpoFromContainer(gpoDsPath, vlVector, null);
                        }
                        else
                        {
                            winAccessProvider.unlinkGpoFromContainer(insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerNameWhereToLookForGPO), vlVector, domainControllerNameWhereToLookForGPO);
                        }

                        log.finest("Gpo UnLinked ");
                    }   
                }catch(SyMException ex1){
                        // A failure during rollback stops the remaining unlinks and raises a new
                        // exception with the original error code, both messages and the original
                        // exception as cause.
                        throw new SyMException(ex.getErrorCode(), ex.getMessage() +" And Exception while reverting previous Linking "+ ex1.getMessage(),ex);
                }
                // After a complete rollback the original exception is rethrown unchanged.
                throw ex;
            }
        }
        else
            log.info("Handle GPORESUME canceled : DEMO MODE : " + listFilter);

        log.finest("handleGpoResume Ended..............");
    }

    /**
     * Method to Handle Gpo Suspend Operation
     */
    public void handleGpoSuspend(Long collectionId) throws SyMException
    {
        // Mirror of handleGpoResume(Long): filters are looked up by collection and the
        // ALTERNATE_DC parameter picks the controller.
        log.info("handleGpoSuspend Called for collectionID :" + collectionId);
        
        handleGpoSuspend(FilterUtil.getFilters(collectionId), SyMUtil.getSyMParameter("ALTERNATE_DC"));
    }

    /**
     * Method to Handle Gpo Suspend Operation
     * Unlinks the GPO of each filter in the list; on failure, the unlinks made so far are reverted
     */
    public void handleGpoSuspend(List listFilter, String domainControllerNameWhereToLookForGPO) throws SyMException
    {
        log.info("handleGpoSuspend Called..............");
        
        // Demo mode logs the request and returns without unlinking.
        if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        {
            
            int listSize = listFilter.size();

            // Kept outside the loop so the rollback below relinks only filters 0 to i-1, the ones
            // already unlinked.
            int i=0;
        
            // An empty filter list fails with error 1002 before any unlink.
            if(listSize < 1) {
                log.warning("Empty Filter List for handleGpoSuspend");
                throw new SyMException(1002, "Insufficient Data", null);
            }

            try{

                for (i=0; i<listSize; i++) 
                    {
                    DataObject filterDO = (DataObject)listFilter.get(i);           
                    // Same kind-2 vector used by linking, so suspend removes exactly the links
                    // that resume creates.
                    Vector vlVector = dORelFun.getVector(filterDO, 2);
                    Long filterId = dORelFun.getFilterId(filterDO);
                    String gpoDsPath = dORelFun.getGpoDsPath(filterId);

                    log.finest("GpoDsPath :" + gpoDsPath);
                    if(domainControllerNameWhereToLookForGPO == null)
                    {
                        winAccessProvider.unlinkGpoFromContainer(gpoDsPath, vlVector, null);
                    }
                    else
                    {
                        winAccessProvider.unlinkGpoFromContainer(insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerNameWhereToLookForGPO), vlVector, domainControllerNameWhereToLookForGPO);
                    }

                    log.finest("Gpo UnLinked ");
                }   
           }catch(SyMException ex){
                try {

                    // Relinks already unlinked filters in reverse order; for a failure at the
                    // fourth filter (i = 3), filters 2, 1 and 0 are relinked.
                    for (int j = i-1; j > -1; j--) 
                    {
                        DataObject filterDO = (DataObject)listFilter.get(j);           
                        Vector vlVector = dORelFun.getVector(filterDO, 2);
                        Long filterId = dORelFun.getFilterId(filterDO);
                        String gpoDsPath = dORelFun.getGpoDsPath(filterId);

                        log.finest("GpoDsPath :" + gpoDsPath);
                        if(domainControllerNameWhereToLookForGPO == null)
                        {
                            winAccessProvider.linkGpoToContainer(gpoDsPath, vlVector, GpoProvider.GPO_HIGH_PRIORITY, null);
                        }
                        else
                        {
                            winAccessProvider.linkGpoToContainer(insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerNameWhereToLookForGPO), vlVector, GpoProvider.GPO_HIGH_PRIORITY, domainControllerNameWhereToLookForGPO);
                        }

                        log.finest("GpoLinked ");
                    }   
                }catch(SyMException ex1){
                        // A relink failure ends the rollback and is reported together with the
                        // original message under the original error code.
                        throw new SyMException(ex.getErrorCode(), ex.getMessage() +" And Exception while reverting previous UnLinking "+ ex1.getMessage(),ex);
                }
                // Rollback succeeded, so the caller receives the original failure.
                throw ex;
            }
        }
        else
        {
            log.info("Handle GPOSUSPEND canceled : DEMO MODE : " + listFilter);
        }

        log.info("handleGpoSuspend Ended..............");

    }

    /**
     * Method to Handle Gpo Modification Operation
     * @param collectionDO - actual collectionDO whose gpo is to be modified
     * @param conDOList - List of ConfigDO of collection
     * @param delConfDOList - List of ConfigDO to be deleted
     * @param filterDOList - List of filter of Collection
     * @param delFilterDO
     *         DataObject of the Gpo to be deleted (say Old)
     */


    public List handleGpoModification(DataObject collectionDO,List conDOList,List delConfDOList,List filterDOList,DataObject delFilterDO) throws SyMException {
        
        // Pulls ID and name from the collection DataObject and delegates with the ALTERNATE_DC
        // parameter as domain controller.
        Long collectionId = dORelFun.getCollectionId(collectionDO);
        String collectionName = dORelFun.getCollectionName(collectionDO);
        
        return handleGpoModification(collectionId, collectionName, conDOList, delConfDOList, filterDOList, delFilterDO, SyMUtil.getSyMParameter("ALTERNATE_DC"));
    }
    
    /**
     * Method to Handle Gpo Modification Operation
     * @param collectionId - id of the collection whose gpo is to be modified
     * @param collectionName - name of the collection
     * @param confDOList - List of ConfigDO of collection
     * @param delConfDOList - List of ConfigDO to be deleted
     * @param filterDOList - List of filter of Collection
     * @param delFilterDO
     *         DataObject of the Gpo to be deleted (say Old)
     * @param domainControllerWhereToLookGPO - domain controller to use, or null
     */

    public List handleGpoModification(Long collectionId, String collectionName,List confDOList,List delConfDOList,List filterDOList,DataObject delFilterDO, String domainControllerWhereToLookGPO) throws SyMException {
        
        log.info("handleGpoModification called");
        
        // Demo mode skips all GPO work and only computes target resources, further below.
        if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        {
            
            // A non-empty delFilterDO means the old GPOs are discarded: each GPO it references is
            // deleted, its FilterGPORel rows are removed and new GPOs are created. Otherwise the
            // collection's existing GPOs are rewritten in place.
            if(delFilterDO != null && !delFilterDO.isEmpty()) {

                // All GPO DNs referenced by the old relation rows, one per previously deployed
                // filter.
                List gpoDNList = GpoProvider.dORelFun.getGpoDsPath(delFilterDO);

                int gpoDNListSize = gpoDNList.size();
                for(int temp = 0;temp < gpoDNListSize; temp++){
                    String gpoDsPath = (String)gpoDNList.get(temp);
                    // Deleted through the controller-qualified path; a failure here propagates
                    // before any FilterGPORel row is removed.
                    winAccessProvider.deleteGPO(insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerWhereToLookGPO));
                }

                try{
                    // Relation rows are deleted one at a time; a DataAccessException stops the
                    // loop and surfaces as error 1002, leaving any later rows in place.
                    Iterator listFilterCompId = delFilterDO.getRows("FilterGPORel");
                    while(listFilterCompId.hasNext()){
                        Row simple = (Row) listFilterCompId.next();
                        SyMUtil.getPersistence().delete(simple);
                    }
                }catch(DataAccessException ex){
                    log.warning("Error while deleting data from FilterGPORel " + ex);
                    throw new SyMException(1002, ex);
                }
                // With no filters the old GPOs are simply gone and the method falls through to
                // return null; otherwise creation result, the target resources, is returned.
                if (filterDOList.size()>0) {
                    return handleGpoCreation(collectionName,collectionId, confDOList, filterDOList, domainControllerWhereToLookGPO);
                }
            }
            else
            {
                
                // The collection's current FilterGPORel rows, giving the GPOs to update in place.
                DataObject availableFilterDO = DORelFun.getGpoFilterDO(collectionId);
                
                // Derived from the whole configuration list and applied to each GPO through
                // updateGPOType.
                int collectionType = GpoProvider.dORelFun.getCollectionType(confDOList);

                List gpoDNList = GpoProvider.dORelFun.getGpoDsPath(availableFilterDO);
                int gpoDNListSize = gpoDNList.size();

                try{
                    for(int temp1 = 0; temp1 < gpoDNListSize; temp1++)
                    {

                        String gpoDsPath = (String)gpoDNList.get(temp1);

                        String modiGpoDsPath = insertServerNameWithGpoLdapPath(gpoDsPath, domainControllerWhereToLookGPO);
                        
                        // updateGPOType also returns the GPO's file-system path, which is where
                        // the configuration XML and scripts.ini are written.
                        String gpoFileSysPath = winAccessProvider.updateGPOType(modiGpoDsPath, collectionType);

                        int delConfDOListSize = delConfDOList.size();
                        int confDOListSize = confDOList.size();

                        // Reset for each GPO; they defer script and printer cleanup until both
                        // loops for this GPO have finished.
                        boolean isScriptPresent = false;
                        boolean isPrinterPreForRemoval = false;
                        
                        // First loop removes CSE registrations (last argument false) for deleted
                        // configurations; the second loop below adds registrations (true) for
                        // current ones. Disk defragmenter, check disk and disk cleanup configs are
                        // skipped in both.
                        for(int temp = 0; temp < delConfDOListSize; temp++)
                        {
                            DataObject configDO = (DataObject) delConfDOList.get(temp);
                            Integer configID = GpoProvider.dORelFun.getConfigId(configDO);
                            if ((configID.intValue() != ConfigConstants.DISK_DEFRAGMENTER)&&(configID.intValue()!=ConfigConstants.CHECK_DISK)&&(configID.intValue()!=ConfigConstants.CLEAN_UP_DISK)) 
                            {
                                String cseGUID = (String)configurationCSEMap.get(configID);
                                // An unmapped config ID aborts the whole modification; GPOs
                                // earlier in the outer loop have already been changed by then.
                                if (cseGUID == null) 
                                {
                                    log.warning("Could not find CSE GUID for Config. ID: " + configID);
                                    throw new SyMException(1002, "Insufficient Data", null);
                                }
                                boolean isComputerConfiguration = GpoProvider.dORelFun.isComputerConfiguration(configDO);
                                // The Windows installer config is registered with a different
                                // second GUID on the machine side than on the user side.
                                if (configID.intValue() == ConfigConstants.WINDOWS_INSTALLER)
                                {
                                    if (isComputerConfiguration) 
                                    {
                                        winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{942A8E4F-A261-11D1-A760-00C04FB9603F}",false); 
                                    }
                                    else
                                    { 
                                        winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{BACF5C8A-A3C7-11D1-A760-00C04FB9603F}",false);
                                    }
                                }else
                                {
                                    // script based configurations are handled through scripts.ini below
                                    if ((configID.intValue() == ConfigConstants.ALERTS)||( configID.intValue() == ConfigConstants.MESSAGE_BOX)||(configID.intValue()==ConfigConstants.CUSTOM_SCRIPT)) 
                                    {
                                        isScriptPresent=true;
                                    }else
                                    {
                                        // Printer registrations are not removed here, because
                                        // another printer config of the collection may still need
                                        // them; the check at the end of the GPO loop decides.
                                        if ((configID.intValue() == ConfigConstants.SHARED_PRINTER)||(configID.intValue()==ConfigConstants.IP_PRINTER)) 
                                        {
                                            isPrinterPreForRemoval=true;
                                        }else
                                        {
                                            winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,DUMMY_GUID,false);       
                                        }
                                    }
                                }
                            }
                        }
                        
                        // Writes the XML of every current configuration into the GPO and registers
                        // its CSE on the side updateXml reports.
                        for(int temp = 0; temp < confDOListSize; temp++){
                            DataObject configDO = (DataObject) confDOList.get(temp);
                            Integer configID = GpoProvider.dORelFun.getConfigId(configDO);
                            if ((configID.intValue() != ConfigConstants.DISK_DEFRAGMENTER)&&(configID.intValue()!=ConfigConstants.CHECK_DISK)&&(configID.intValue()!=ConfigConstants.CLEAN_UP_DISK)) {
                            	
                                String cseGUID = (String)configurationCSEMap.get(configID);
                                if (cseGUID == null) {
                                    log.warning("Could not find CSE GUID for Config. ID: " + configID);
                                    throw new SyMException(1002, "Insufficient Data", null);
                                }
                                // updateXml writes the configuration XML, except for script-type
                                // configs, and returns whether the config targets the machine
                                // side.
                                boolean isComputerConfiguration = updateXml(gpoFileSysPath,configDO);
                                if (configID.intValue() == ConfigConstants.WINDOWS_INSTALLER)
                                {
                                    if (isComputerConfiguration) 
                                    {
                                         winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{942A8E4F-A261-11D1-A760-00C04FB9603F}",true);
                                    }else
                                    {
                                         winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{BACF5C8A-A3C7-11D1-A760-00C04FB9603F}",true);
                                    }
                                }else
                                {
                                    // Alerts, message box and custom script share one fixed script
                                    // GUID; their content goes into scripts.ini rather than an XML
                                    // file.
                                    if ((configID.intValue() == ConfigConstants.ALERTS)||( configID.intValue() == ConfigConstants.MESSAGE_BOX)||(configID.intValue()==ConfigConstants.CUSTOM_SCRIPT)) 
                                    {
                                         winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,"{42B5FAAE-6536-11D2-AE5A-0000F87571E3}",DUMMY_GUID,true);
                                         isScriptPresent=true;
                                    }else
                                    {
                                         winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,DUMMY_GUID,true);       
                                    }
                                }
                            }
                        }
                        
                        // With overWrite true, both scripts.ini files are rewritten even when
                        // empty, which clears scripts of removed configs. The returned flags are
                        // [user side has scripts, machine side has scripts], and the script GUID
                        // is unregistered on each side that has none.
                        if (isScriptPresent) 
                        {
                            boolean[] bArray =scriptCopyNIniGen(gpoFileSysPath,confDOList,true);
                            if (bArray[0]==false) {
                                winAccessProvider.updateCseIdInGPO(modiGpoDsPath, false,"{42B5FAAE-6536-11D2-AE5A-0000F87571E3}",DUMMY_GUID,false);
                            }
                            if (bArray[1]==false) {
                                winAccessProvider.updateCseIdInGPO(modiGpoDsPath, true,"{42B5FAAE-6536-11D2-AE5A-0000F87571E3}",DUMMY_GUID,false);
                            }
                        }
                        
                        // Only when neither config 119 nor 120 remains in the list is the GUID
                        // mapped to 120 removed, and only on the user side.
                        if (isPrinterPreForRemoval) 
                        {
                            if (!isAnyPrinterConfgPresent(confDOList)) 
                            {
                                winAccessProvider.updateCseIdInGPO(modiGpoDsPath, false,(String)configurationCSEMap.get(new Integer(120)),DUMMY_GUID,false);
                            }
                        }
                    }
                    // Relinks the collection's filters after all GPOs are rewritten; this lookup
                    // uses the ALTERNATE_DC parameter, not the controller argument passed to this
                    // method, and fails on a collection with no filters.
                    handleGpoResume(collectionId);
                }catch(SyMException ex){
                    // On failure, the existing GPOs of the collection are left in place and the
                    // error is passed on.
                    throw ex;
                }

            }
        }else
        {
            // In demo mode the target resources are still computed so callers get the same kind of
            // result.
            log.info("Handle GPOModification canceled : DEMO MODE : " + collectionId);
            if(filterDOList!=null) {
                return getTargetResources(filterDOList);
            }
        }

        log.info("handleGpoModification ended");
        // Reached after an in-place update, after a delete with no filters left, or after demo
        // mode with null filters.
        return null;       
    }
    
    
    /**
     * Builds one new GPO per filter: writes each configuration's XML and CSE registration,
     * scripts.ini, a FilterGPORel row, the link, filter.xml and an optional patchresource.xml. Any
     * failure deletes the rows and GPOs made so far through deleteCreatedGPOs. Returns the target
     * resources of the filters.
     */
    private List handleGpoCreation(String collectionName, Long collectionId, List configDOList, List filterDOList, String domainControllerWhereToLookGPO) throws SyMException 
    {
        
        log.info("handleGpoCreation Called for " + collectionName);
        
        // Reload all configurations of the collection when config 124 is in the list
        for(int i = 0; i < configDOList.size(); i++)
        {
            DataObject configDO = (DataObject) configDOList.get(i);
            Integer configID = GpoProvider.dORelFun.getConfigId(configDO);
            
            if(configID.intValue() == ConfigConstants.WINDOWS_INSTALLER)
            {
                // Later iterations walk the reloaded list, since the loop bound reads the size of
                // whatever list configDOList now refers to.
                configDOList = ConfigUtil.getConfigurations(collectionId);
            }
        }
        
        // The reload above happens before this check, so it runs in demo mode too.
        if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        {
            int collectionType = GpoProvider.dORelFun.getCollectionType(configDOList);
            log.finest("collectionName :" + collectionName + " collectionType:" + collectionType);

            // gpoDNList holds controller-qualified paths of created GPOs and gpoRelRows the
            // inserted relation rows; both are what deleteCreatedGPOs undoes on failure.
            List gpoDNList = new ArrayList();
            List gpoRelRows = new ArrayList();

            int filterSize = filterDOList.size();
            int configSize = configDOList.size();

            try{

                // One DataObject merging all filters, plus the server host name and the
                // ServerConfig row; the same content becomes filter.xml in every GPO created
                // below.
                DataObject allFilterDO = SyMUtil.getPersistence().constructDataObject();

                for(int temp1 = 0; temp1 < filterSize; temp1++) {

                    DataObject filterDO = (DataObject)filterDOList.get(temp1);

                    allFilterDO.merge(filterDO);

                }

                // Make the server name available in the generated filter.xml
                Row serverName = new Row("SystemParams");
                // Stored as a SystemParams row so it appears in filter.xml; an unresolvable host
                // name ends up in the UnknownHostException handler.
                serverName.set("PARAM_NAME", "serverName");
                serverName.set("PARAM_VALUE", InetAddress.getLocalHost().getHostName());
                allFilterDO.addRow(serverName);

                // Fetches the ServerConfig table with no criteria; only its first row is added,
                // and nothing is added when the table is empty.
                DataObject tempDataObject = SyMUtil.getPersistence().get("ServerConfig",(Criteria)null);
                Row serverConfigRow = tempDataObject.getRow("ServerConfig");
                if(serverConfigRow != null) {
                    allFilterDO.addRow(serverConfigRow);
                }                


                ((WritableDataObject)allFilterDO).clearOperations();

                // Each filter gets its own GPO, all named "AdvConfig" followed by the collection
                // name.
                for(int temp1 = 0; temp1 < filterSize; temp1++) {

                    DataObject filterDO = (DataObject)filterDOList.get(temp1);

                    // createGPO returns the GPO's DN at index 0 and its file-system path at index
                    // 1.
                    List gpoInfo = winAccessProvider.createGPO(("AdvConfig"+collectionName), collectionType,domainControllerWhereToLookGPO);
                    String modiGpoDsPath = insertServerNameWithGpoLdapPath((String)gpoInfo.get(0),domainControllerWhereToLookGPO);
                    // Recorded immediately so a failure anywhere later in this iteration still
                    // deletes the new GPO.
                    gpoDNList.add(modiGpoDsPath);

                    for(int i = 0; i < configSize; i++){
                        DataObject configDO = (DataObject) configDOList.get(i);
                        Integer configID = GpoProvider.dORelFun.getConfigId(configDO);
                        // For the Windows installer config, a non-null value selects the
                        // machine/user GUID pair below, while null registers a different fixed
                        // GUID with the placeholder second GUID.
                        Integer configDataID =  GpoProvider.dORelFun.getStatusUnavailableConfigId(configDO);                        
                        
                        if ((configID.intValue() != ConfigConstants.DISK_DEFRAGMENTER)&&(configID.intValue()!=ConfigConstants.CHECK_DISK)&&(configID.intValue()!=ConfigConstants.CLEAN_UP_DISK)) {                         	                        	
                            String cseGUID = (String)configurationCSEMap.get(configID);
                            if (cseGUID == null) {
                                log.warning("Could not find CSE GUID for Config. ID: " + configID);
                                throw new SyMException(1002, "Insufficient Data", null);
                            }
                                                        
                            boolean isComputerConfiguration = updateXml((String)gpoInfo.get(1),configDO);
                            
                            if ((configID.intValue() == ConfigConstants.WINDOWS_INSTALLER)) {
                            	if(configDataID!=null){
                            		if( isComputerConfiguration){
                            			winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{942A8E4F-A261-11D1-A760-00C04FB9603F}",true); 
                            		}else{
                            			winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,"{BACF5C8A-A3C7-11D1-A760-00C04FB9603F}", true);
                            		}
                            	}else{                            		
                            		if( isComputerConfiguration){
                            			winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,"{6B75D043-1A00-49a9-B43B-1EF2EF80D760}",DUMMY_GUID,true);
                            		}else{ 
                            			winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,"{6B75D043-1A00-49a9-B43B-1EF2EF80D760}",DUMMY_GUID,true);
                                	}
                            	}                                                                
                            }else
                            {
                                // Unlike modification, custom script is not in this test, so it is
                                // registered with its own mapped GUID on its own side; alerts and
                                // message box are registered on the user side.
                                if ((configID.intValue() == ConfigConstants.ALERTS)||( configID.intValue() == ConfigConstants.MESSAGE_BOX)) 
                                {
                                    winAccessProvider.updateCseIdInGPO(modiGpoDsPath, false,"{42B5FAAE-6536-11D2-AE5A-0000F87571E3}",DUMMY_GUID,true);
                                }else
                                {
                                    winAccessProvider.updateCseIdInGPO(modiGpoDsPath, isComputerConfiguration,cseGUID,DUMMY_GUID,true);       
                                }
                            }
                        }
                    }

                    // overWrite false means scripts.ini is copied only for a side that has
                    // entries; the returned flags are not used here.
                    scriptCopyNIniGen((String)gpoInfo.get(1),configDOList,false);
                    
                    // Stays -1 when the filter has no Filter table, and then no FilterGPORel row
                    // is written for this GPO.
                    Long con = new Long(-1);
                    if(filterDO.containsTable("Filter")) {
                        con = (Long)filterDO.getFirstValue("Filter","FILTER_ID");
                        DataObject filenamesDO = SyMUtil.getPersistence().constructDataObject();
                        Row fnameRow = new Row("FilterGPORel");
                        fnameRow.set("COLLECTION_ID", collectionId);
                        fnameRow.set("FILTER_ID", con);
                        // The relation row keeps the DN as createGPO returned it, not the
                        // controller-qualified path.
                        fnameRow.set("GPO_DN",((String)gpoInfo.get(0)));
                        filenamesDO.addRow(fnameRow);
                        DataObject addedRelDO = SyMUtil.getPersistence().add(filenamesDO);
                        // The row as persisted is kept so rollback can delete exactly it.
                        gpoRelRows.add(addedRelDO.getFirstRow("FilterGPORel"));

                    }
                    
                    Vector vlVector = dORelFun.getVector(filterDO, 2);

                    // The path is already qualified; the two branches differ only in the
                    // controller name handed to linkGpoToContainer.
                    if(domainControllerWhereToLookGPO == null)
                    {
                        winAccessProvider.linkGpoToContainer(modiGpoDsPath, vlVector, GpoProvider.GPO_HIGH_PRIORITY, null);
                    }
                    else
                    {
                        winAccessProvider.linkGpoToContainer(modiGpoDsPath, vlVector, GpoProvider.GPO_HIGH_PRIORITY, domainControllerWhereToLookGPO);                        
                    }

                    // The text between the first '{' and the first '}' of the file-system path
                    // names the staging folder; for a path ending in "\{ABC}" it is ..\work\ABC. A
                    // path without braces makes substring throw, which the generic handler turns
                    // into rollback.
                    String configDir = (String)gpoInfo.get(1);
                    int fir = configDir.indexOf('{');
                    int sec = configDir.indexOf('}');
                    String sub = configDir.substring(fir+1,sec);
                    
                    // Relative to the process working directory, like every ..\ path in this
                    // class.
                    String tempPath = new File("..\\work\\"+sub).getAbsolutePath();
                    File tempFile = new File(tempPath);
                    tempFile.mkdir();

                    String tempFileLocation = new File(tempPath,"\\filter.xml").toString();
                    String configFileLocation = new File((String)gpoInfo.get(1),"filter.xml").toString();
                    log.finest("Writing filter.XML to: '"+configFileLocation+"'");
                    
                    
                    // filter.xml is generated locally, copied into the GPO folder, then the temp
                    // file and the staging folder are deleted.
                    transform(allFilterDO,tempFileLocation,true);
                    winAccessProvider.copyFile(tempFileLocation, configFileLocation, false);
                    (new File(tempFileLocation)).delete();
                    tempFile.delete();


                    // The file is optional; when present it is copied into every GPO created in
                    // this call.
                    File patchresourcefile =new File("..\\work\\patchresource.xml");
                    // An optional patchresource.xml in the work directory is copied into every
                    // GPO. It is deleted after the last filter's copy.
                    if( patchresourcefile.exists())
                    {
                        String patchresourcepath = new File("..\\work").getAbsolutePath();            
                        String srcFile = new File(patchresourcepath,"\\patchresource.xml").toString();
                        String destinationFile =new File((String)gpoInfo.get(1),"patchresource.xml").toString();
                        winAccessProvider.copyFile(srcFile, destinationFile, false);
                       // The source is deleted after the last filter's copy, so every earlier GPO
                       // has received it by then.
                       if (temp1 == filterSize - 1) {
                           (new File(srcFile)).delete();
                       }
                    }
                }

            }catch(SyMException ex){
                    // Rollback runs before rethrowing; if rollback itself throws, its exception
                    // replaces this one.
                    log.warning("Exception while calling handleGpoCreation" + ex);
                    deleteCreatedGPOs(gpoRelRows, gpoDNList);
                    throw ex;
            }catch(DataAccessException ex){
                deleteCreatedGPOs(gpoRelRows, gpoDNList);
                throw new SyMException(1002,ex);
            }catch(UnknownHostException ex){
                log.warning("Could not find the Local Computer Name");
                deleteCreatedGPOs(gpoRelRows, gpoDNList);
                throw new SyMException(1002,ex);
            }catch(Do2XmlConverterException ex){
                deleteCreatedGPOs(gpoRelRows, gpoDNList);
                throw new SyMException(1002,ex);
            }catch(Exception ex){
                // Any other failure, such as a bad GPO path string, also triggers rollback and is
                // wrapped as error 1002.
                deleteCreatedGPOs(gpoRelRows, gpoDNList);
                throw new SyMException(1002,ex);
            }
        }else
        {
            log.info("Handle GPOCreation canceled : DEMO MODE : " + collectionId);
        }
        
        log.info("handleGpoCreation ended");
        // Returned in demo mode too, since only the GPO work is skipped.
        return getTargetResources(filterDOList);            
    }

    /**
     * Method to Handle Gpo Creation Operation
     * @param collectionDO - actual collectionDO whose gpo is to be created
     * @param configDOList - List of ConfigDO of collection
     * @param filterDOList - List of filter of Collection
     */
    public List handleGpoCreation(DataObject collectionDO, List configDOList, List filterDOList) throws SyMException 
    {
        log.info("handleGpoCreation Called..............");
        
        // ID and name are read before validation so the warnings can name the collection.
        Long collectionId = GpoProvider.dORelFun.getCollectionId(collectionDO);
        String collectionName = GpoProvider.dORelFun.getCollectionName(collectionDO);
        // Both lists must be non-empty; either empty list fails with 1002 before any lookup.
        if(filterDOList.size() < 1) {
            log.warning("FilterDOList Empty for " + collectionName);
            
            throw new SyMException(1002, "Insufficient Data", null);
        }
        if(configDOList.size() < 1) { 
            log.warning("ConfigDOList Empty for " + collectionName);
            throw new SyMException(1002, "Insufficient Data", null);
        }

        // An empty result means the collection was never deployed and gets fresh GPOs; otherwise
        // its existing relation rows steer reDeploy.
        DataObject gpoRelDO = DORelFun.isAlreadyDeployed(collectionId);
        if(gpoRelDO.isEmpty()) {

            return handleGpoCreation(collectionName,collectionId, configDOList, filterDOList,SyMUtil.getSyMParameter("ALTERNATE_DC"));

        }else {
            return reDeploy(collectionId, collectionName, configDOList, filterDOList,gpoRelDO,SyMUtil.getSyMParameter("ALTERNATE_DC"));
        }
    }

    /**
     * Redeploys a collection that already has FilterGPORel rows. If the first filter has no row,
     * its filter was replaced, so old GPOs are deleted and new ones created; if it has one,
     * registrations are cleared and the GPOs rewritten in place.
     */
    private List reDeploy(Long collectionId, String collectionName, List configDOList, List filterDOList, DataObject gpoRelDO, String domainControllerWhereToLookGPO) throws SyMException {

        log.info("reDeploy called for " + collectionName);
        
        if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        {

            List retVal = null;

            try{

                // Returns null without touching the directory when no filters are given.
                if(filterDOList.size() < 1) {
                    return null;
                }

                // Only the first filter's ID decides which path is taken; other filters in the
                // list are not checked.
                DataObject filterDO = (DataObject)filterDOList.get(0);
                Long filterId = (Long)filterDO.getFirstValue("Filter", "FILTER_ID");

                Criteria crit = new Criteria(new Column("FilterGPORel", "FILTER_ID"), filterId, QueryConstants.EQUAL);

                Row result = gpoRelDO.getRow("FilterGPORel", crit);
                // No relation row for this filter: gpoRelDO is passed as delFilterDO, which
                // deletes every old GPO and recreates them for the given filters.
                if(result == null) {
                    retVal = handleGpoModification(collectionId,collectionName,configDOList, new ArrayList(), filterDOList, gpoRelDO,domainControllerWhereToLookGPO);

                    // Afterwards a delete is issued per old relation row, keyed only by its
                    // FILTER_ID.
                    Iterator listFilterCompId = gpoRelDO.getRows("FilterGPORel");
                    while(listFilterCompId.hasNext()){
                            Row single = (Row) listFilterCompId.next();

                            Long filterId1 = (Long)single.get("FILTER_ID");

                            Row fnameRow = new Row("FilterGPORel");
                            fnameRow.set("FILTER_ID", filterId1);
                            SyMUtil.getPersistence().delete(fnameRow);
                    }
                }else {
                    // The filter is still mapped: every CSE registration in the database is
                    // cleared from each GPO first, and handleGpoModification with an empty delete
                    // list then registers the current configs again.
                    cleanGpoCseId(gpoRelDO);
                    retVal = handleGpoModification(collectionId,collectionName,configDOList,new ArrayList(), filterDOList, null,domainControllerWhereToLookGPO);
                }

                return retVal;

            }catch(DataAccessException ex) {
                throw new SyMException(1002, ex);
            }
        }
        else
        {
            log.info("Redeploy canceled : DEMO MODE : " + collectionId);
        }
        
        return null;
    }
    
    /*
     * This method will duplicate filter.xml file from config-files -> /Config ID directory
     * 
     * Arguments : None 
     * Return Value : None
    */
    private void duplicateFilter4NonAD() throws SyMException
    {
        // Copies ..\config-files\filter.xml into the subfolder named by gConfigDataID and then
        // deletes the source, so the call works only once per generated filter.xml.
        String configPath = new File("..\\config-files\\").getAbsolutePath();
        // Folder name comes from gConfigDataID, so it reflects the last configuration updateXml
        // handled.
        String fullConfigPath = configPath + "\\" + gConfigDataID.toString()+"\\";
                      
        String filterCurrPath = new File("..\\config-files\\filter.xml").getAbsolutePath();
        String filterToCopy = new File(fullConfigPath + "filter.xml").toString();
        
        log.info("DBG:: Filter file " + filterCurrPath + "to be copied to " + filterToCopy);
        
        // The copy completes before the delete below, so a failed copy throws and leaves the
        // source file in place.
        winAccessProvider.copyFile(filterCurrPath, filterToCopy, false);
        
        
        log.info("DBG:: Deleting file " + filterCurrPath);
        (new File(filterCurrPath)).delete();
    }
    
    /*
     * This method will duplicate config data xml to location config-files -> /Config ID directory
     * Arguments : 1. Location of temp XML file
     *             2. ConfigID
     * Return values : None
     */
    
    public void duplicateConfigXML4NonAD(String tmpFileLoc, Integer configID) throws SyMException
    {
        // Copies a generated configuration XML into ..\config-files\<gConfigDataID>\ under the
        // configuration's mapped file name.
        String configPath = new File("..\\config-files\\").getAbsolutePath();
        log.info("DBG:: tmpFileLoc -> " + tmpFileLoc);
        log.info("DBG:: configPath -> " + configPath );
  
        // The folder again follows gConfigDataID, which updateXml sets just before calling here.
        String fullConfigPath = configPath + "\\" + gConfigDataID.toString()+"\\";
        File f = new File(fullConfigPath);
        // mkdir creates one level only and quietly returns false when the folder already exists.
        f.mkdir();
        
        // An ID missing from configurationFileMap yields a file named "null.xml".
        String fPath = new File(fullConfigPath, configurationFileMap.get(configID) + ".xml").toString();
        
        log.info("DBG:: Generated XML file to be copied to " + fPath);
        
         // Overwrite flag is passed as false, matching the other copies in this class.
         winAccessProvider.copyFile(tmpFileLoc, fPath, false);
    }


    /**
     *
     * Method to generate/update xml.
     * @param gpoFileSysPath File system path of GPO.
     * @param configDO data object of configuration to be applied, from which xml has to be generated
     * 
     */

    public boolean updateXml(String gpoFileSysPath,DataObject configDO)throws SyMException {

        // Writes one configuration's XML into the GPO's Machine or User folder and a second copy
        // under ..\config-files, and returns whether the config targets the machine side.
        log.info("updateXml called for " + gpoFileSysPath);
        Integer configID = dORelFun.getConfigId(configDO);
       
        // Computed for every config, including script types, since callers use the returned side
        // for CSE registration.
        boolean isComputerConfiguration = dORelFun.isComputerConfiguration(configDO);
        try{
            
            // Alerts, message box and custom script produce no XML here; their content goes into
            // scripts.ini through scriptCopyNIniGen.
            if ((configID.intValue() != ConfigConstants.MESSAGE_BOX)&&(configID.intValue() != ConfigConstants.CUSTOM_SCRIPT)&&(configID.intValue() != ConfigConstants.ALERTS)) {
                String configDir = new String(gpoFileSysPath);              
                // GUID between the first braces of the GPO path names the staging folder, as in
                // handleGpoCreation.
                int fir = configDir.indexOf('{');
                int sec = configDir.indexOf('}');
                String sub = configDir.substring(fir+1,sec);

                String tempPath = new File("..\\work\\"+sub).getAbsolutePath();

                // The machine side goes to the GPO's Machine subfolder and the user side to User.
                if( isComputerConfiguration){
                    configDir = configDir.concat("\\Machine");
                }else{
                    configDir = configDir.concat("\\User");
                }
                
                File tempFile = new File(tempPath);
                tempFile.mkdir();

                // Staged and final files share the name CSE_NAME + ".xml", e.g. "Printer.xml" for
                // a mapped name "Printer".
                String tempFileLocation = new File(tempPath,configurationFileMap.get(configID)+".xml").toString();
                String configFileLocation = new File(configDir,configurationFileMap.get(configID)+".xml").toString();

                log.finest("Writing configuration XML to: '"+configFileLocation+"'");
                
                // fetch the ConfigDataID from configDO
                try
                {
                    // Updates the shared gConfigDataID; a configDO without a ConfigData row throws
                    // here, is logged, and the previous ID stays in use.
                    Row configDataRow = configDO.getRow("ConfigData");
                    gConfigDataID = (Long) configDataRow.get("CONFIG_DATA_ID");        
                }
                catch(Exception ex)
                {
                    log.info("Exception while fetching ConfigDataID from ConfigDO -> " + ex);
                }
                                
                // The XML is written to the staging file first and then copied into the GPO
                // folder.
                transform(configDO,tempFileLocation,true);
                winAccessProvider.copyFile(tempFileLocation, configFileLocation, false);
                
                log.info("DBG:: ConfigDataID under which the XML file needs to be generated -> " + gConfigDataID);                
                
                // The staging file must still exist here, which is why it is deleted only
                // afterwards.
                duplicateConfigXML4NonAD(tempFileLocation, configID);
                
                (new File(tempFileLocation)).delete();
                // Removes the staging folder; File.delete removes a directory only once it is
                // empty.
                tempFile.delete();
            }
    }catch(Do2XmlConverterException ex){
        // Conversion failures surface as error 1002.
        throw new SyMException(1002, ex);
    }

    log.info("updateXml ended");
    // For script configs the side is returned without any file work.
    return isComputerConfiguration;    
    }
    
    /**
     * Returns true at the first config whose ID is 119 or 120; an empty list gives false.
     */
    public boolean isAnyPrinterConfgPresent(List configDOList) throws SyMException 
    {
        int configSize = configDOList.size();
        for (int i = 0; i < configSize; i++) {
            DataObject configDO = (DataObject) configDOList.get(i);
            Integer configID = GpoProvider.dORelFun.getConfigId(configDO);             
            if ((120 == configID.intValue())||(119 == configID.intValue())) 
            {
                return true;
            }            
        }
        return false;
    }
    
    /**
     * Builds the user and machine scripts.ini files for a GPO from the script-type configurations,
     * copies needed script files into the GPO, and returns [user side has entries, machine side
     * has entries]. overWrite true forces both files to be replaced even when empty.
     */
    public boolean[] scriptCopyNIniGen(String gpoFileSysPath,List configDOList,boolean overWrite) throws SyMException 
    {
        // Index 0 holds the Logon section, 1 Logoff, 2 Startup and 3 Shutdown; scriptCount tracks
        // the entries in each.
        StringBuffer[] buf =new StringBuffer[4];
        int[] scriptCount = new int[4];
        try{
            // Each section starts with a blank line and then its header, so concatenated sections
            // stay separated.
            for (int j = 0; j < 4; j++)
            {
                buf[j] = new StringBuffer();
                scriptCount[j]=0;
                buf[j].append("\r\n");
            }
            
            buf[0].append("[Logon]\r\n");
            buf[1].append("[Logoff]\r\n");
            buf[2].append("[Startup]\r\n");
            buf[3].append("[Shutdown]\r\n");

            String configDir = new String(gpoFileSysPath);
            int fir = configDir.indexOf('{');
            int sec = configDir.indexOf('}');
            // Staging folder name from the GPO GUID, as in updateXml; the ini files are staged
            // there before copying.
            String sub = configDir.substring(fir+1,sec);


            String tempPath = new File("..\\work\\"+sub).getAbsolutePath();

            int configSize = configDOList.size();

            for(int i = 0; i < configSize; i++)
            {
                DataObject configDO = (DataObject) configDOList.get(i);
                Integer configID = GpoProvider.dORelFun.getConfigId(configDO);
                boolean isComputerConfiguration = dORelFun.isComputerConfiguration(configDO);
                
                // User-side custom scripts go to Logon or Logoff, machine-side ones to Startup or
                // Shutdown; any other schedule value adds nothing.
                if (configID.intValue() == ConfigConstants.CUSTOM_SCRIPT) 
                {
                    if( !isComputerConfiguration)
                    {
                        if(configDO.containsTable("ScriptConfig"))
                        {
                            String scriptScheduleValue = (String)configDO.getFirstValue("ScriptConfig","INVOCATION_SCHEDULE");
                            String scriptFileName = (String)configDO.getFirstValue("ScriptConfig","SCRIPT_FILE");
                            String scriptArgs= (String)configDO.getFirstValue("ScriptConfig","SCRIPT_ARGS");
                            // Entries in a section are numbered from 0: two logon scripts produce
                            // 0CmdLine, 0Parameters, 1CmdLine, 1Parameters.
                            if("LOGON".equalsIgnoreCase(scriptScheduleValue))
                            {
                                winAccessProvider.copyFile(System.getProperty("user.home")+"\\DesktopCentral\\Scripts\\"+scriptFileName,configDir+"\\User\\scripts\\Logon\\"+scriptFileName,false);
                                buf[0].append(scriptCount[0] + "CmdLine="+ scriptFileName +"\r\n");
                                buf[0].append(scriptCount[0] + "Parameters=" + scriptArgs  + "\r\n");
                                scriptCount[0]++;
                            }else if("LOGOFF".equalsIgnoreCase(scriptScheduleValue)){
                                winAccessProvider.copyFile(System.getProperty("user.home")+"\\DesktopCentral\\Scripts\\"+scriptFileName,configDir+"\\User\\scripts\\Logoff\\"+scriptFileName,false);
                                buf[1].append(scriptCount[1] + "CmdLine="+ scriptFileName +"\r\n");
                                buf[1].append(scriptCount[1] + "Parameters=" + scriptArgs  + "\r\n");
                                scriptCount[1]++;
                            }
                        }
                    }else
                    {
                        if(configDO.containsTable("ScriptConfig"))
                        {
                            String scriptScheduleValue = (String)configDO.getFirstValue("ScriptConfig","INVOCATION_SCHEDULE");
                            String scriptFileName = (String)configDO.getFirstValue("ScriptConfig","SCRIPT_FILE");
                            String scriptArgs= (String)configDO.getFirstValue("ScriptConfig","SCRIPT_ARGS");
                            if("STARTUP".equalsIgnoreCase(scriptScheduleValue))
                            {
                                // Script files are taken from a Scripts folder under the user.home
                                // directory and placed beside the ini in the GPO's Machine\scripts
                                // folder.
                                winAccessProvider.copyFile(System.getProperty("user.home")+"\\DesktopCentral\\Scripts\\"+scriptFileName,configDir+"\\Machine\\scripts\\Startup\\"+scriptFileName,false);
                                buf[2].append(scriptCount[2] + "CmdLine="+ scriptFileName +"\r\n");
                                buf[2].append(scriptCount[2] + "Parameters=" + scriptArgs  + "\r\n");
                                scriptCount[2]++;
                            }else if("SHUTDOWN".equalsIgnoreCase(scriptScheduleValue)){
                                winAccessProvider.copyFile(System.getProperty("user.home")+"\\DesktopCentral\\Scripts\\"+scriptFileName,configDir+"\\Machine\\scripts\\Shutdown\\"+scriptFileName,false);
                                buf[3].append(scriptCount[3] + "CmdLine="+ scriptFileName +"\r\n");
                                buf[3].append(scriptCount[3] + "Parameters=" + scriptArgs  + "\r\n");
                                scriptCount[3]++;
                            }
                        }
                    }
                }else if (configID.intValue() == ConfigConstants.ALERTS) 
                {
                    // Alerts always become a Logon entry running generalAlerts.vbs, whatever side
                    // the config targets.
                    if(configDO.containsTable("AlertConfig"))
                    {
                        Integer pswd_expire_days = (Integer)configDO.getFirstValue("AlertConfig","WARN_PSWD_EXPIRE_DAYS");
                        Integer on_drive_space = (Integer)configDO.getFirstValue("AlertConfig","WARN_ON_DRIVE_SPACE");
                        String Purge_on_Temp = (String)configDO.getFirstValue("AlertConfig","PURGE_ON_TEMP");
                        String purgeFileType = (String)configDO.getFirstValue("AlertConfig","PURGE_FILE_TYPE");
                        Integer purgeFileSize = (Integer)configDO.getFirstValue("AlertConfig","PURGE_FILE_SIZE");
                        winAccessProvider.copyFile(new File("..\\share\\agent\\generalAlerts.vbs").getAbsolutePath(),configDir+"\\User\\scripts\\Logon\\generalAlerts.vbs",false);
                        buf[0].append(scriptCount[0] + "CmdLine="+ "generalAlerts.vbs" +"\r\n");
                        // The five settings are joined by single spaces in a fixed order; a null
                        // value appears as the text "null".
                        buf[0].append(scriptCount[0] + "Parameters=" + pswd_expire_days+" "+on_drive_space+" "+Purge_on_Temp+" "+purgeFileType+" "+purgeFileSize+"\r\n");
                        scriptCount[0]++;
                    }
                }else if (configID.intValue() == ConfigConstants.MESSAGE_BOX) 
                {
                    if(configDO.containsTable("MessageBoxConfig"))
                    {
                        Integer msgStyle = (Integer)configDO.getFirstValue("MessageBoxConfig","MSG_STYLE");
                        Integer boxTimeout = (Integer)configDO.getFirstValue("MessageBoxConfig","MSG_TIMEOUT");
                        String msgBoxTitle = (String)configDO.getFirstValue("MessageBoxConfig","MSG_TITLE");
                        String msgBoxContent = (String)configDO.getFirstValue("MessageBoxConfig","MSG_CONTENT");
                        // CR and LF become spaces so the message stays on one ini line.
                        msgBoxContent = msgBoxContent.replace('\r',' ');
                        msgBoxContent = msgBoxContent.replace('\n',' ');
                        
                        winAccessProvider.copyFile(new File("..\\share\\agent\\MessageBox.vbs").getAbsolutePath(),configDir+"\\User\\scripts\\Logon\\MessageBox.vbs",false);
                        buf[0].append(scriptCount[0] + "CmdLine="+ "MessageBox.vbs" +"\r\n");
                        // Title and content are wrapped in double quotes so spaces inside them
                        // reach the script as a single argument each.
                        buf[0].append(scriptCount[0] + "Parameters=\"" +msgBoxTitle+ "\"" +" "+"\"" + msgBoxContent + "\"" + " " + msgStyle+" "+boxTimeout+"\r\n");
                        
                        scriptCount[0]++;
                    }
                }
            }

            // The staging folder may already have been removed by updateXml, so it is created
            // again here.
            File tempFile = new File(tempPath);
            tempFile.mkdir();

            // Only sections with entries are written; with none the staged file is empty.
            BufferedWriter out = new BufferedWriter(new FileWriter(tempPath+"\\scripts_user.ini"));

            if(scriptCount[0]>0)
            {
                out.write(buf[0].toString());
            }
            if(scriptCount[1]>0)
            {
                out.write(buf[1].toString());
            }
            out.close();
            
            // An empty user file is copied only with overWrite, which clears scripts of a previous
            // deployment.
            if(scriptCount[0]>0 || scriptCount[1]>0 || overWrite==true)
            {
                // Copied to User\scripts\scripts.ini under the GPO's file-system path.
                winAccessProvider.copyFile(tempPath+"\\scripts_user.ini",gpoFileSysPath+"\\User\\scripts\\scripts.ini",false);
            }
            
            (new File(tempPath+"\\scripts_user.ini")).delete();
            
            // Same handling for the machine side with the Startup and Shutdown sections.
            BufferedWriter out1 = new BufferedWriter(new FileWriter(tempPath+"\\scripts_comp.ini"));

            if(scriptCount[2]>0)
            {
                out1.write(buf[2].toString());
            }
            if(scriptCount[3]>0)
            {
                out1.write(buf[3].toString());
            }
            out1.close();
            
            // Machine scripts.ini is replaced when it has entries or when overWrite is set.
            if(scriptCount[2]>0 || scriptCount[3]>0 || overWrite==true)
            {
                winAccessProvider.copyFile(tempPath+"\\scripts_comp.ini",gpoFileSysPath+"\\Machine\\scripts\\scripts.ini",false);
            }
            
            (new File(tempPath+"\\scripts_comp.ini")).delete();
            

            
            tempFile.delete();
        }catch(DataAccessException ex){
            throw new SyMException(1002, ex);
        }catch(IOException ex){
            throw new SyMException(1002, ex);
        }

        // Flag 0 covers Logon and Logoff, flag 1 covers Startup and Shutdown;
        // handleGpoModification unregisters the script GUID on each side whose flag is false.
        boolean[] bArray =new boolean[2];
        bArray[0]=false;bArray[1]=false;
        if (scriptCount[0]>0 ||scriptCount[1]>0) 
        {
            bArray[0]=true;
        }
        if (scriptCount[2]>0 ||scriptCount[3]>0) 
        {
            bArray[1]=true; 
        }
        return bArray;
    }
    
    /**
     *
     * Method to return resource list for a set of filter list.
     * @param filterDOList filter list for whose resource has to be fetched.
     * 
     * @return list of resources.
     */    
    public List getTargetResources(List filterDOList) throws SyMException{
        // For each filter, collects the users and computers of its include vector (kind 0), adds
        // computers found by IP, and drops any whose NAME matches an entry of the exclude vector
        // (kind 1). Results of all filters are concatenated, users before computers.
        log.info("getTargetResources called");
        List users = new ArrayList();
        List computers = new ArrayList();
        List includedUsers = null;
        List excludedUsers = null;
        List includedComputers = null;
        List excludedComputers = null;

        int listSize = filterDOList.size();



        // Each filter is evaluated on its own; exclusions of one filter do not affect another
        // filter's includes.
        for(int temp = 0; temp < listSize; temp++) {
            DataObject filterDO = (DataObject)filterDOList.get(temp);

            includedUsers = null;
            excludedUsers = null;
            includedComputers = null;
            excludedComputers = null;

            Vector vlIncludeVector = dORelFun.getVector(filterDO,0);
            
            includedUsers = winAccessProvider.getUser(vlIncludeVector);
            includedComputers = winAccessProvider.getComputer(vlIncludeVector);
            // Computers matched by IP address are added after the ones returned by the directory
            // lookup.
            includedComputers.addAll(getComputersFromIP(vlIncludeVector));

            Vector vlExcludeVector = dORelFun.getVector(filterDO,1);
            
            excludedUsers = winAccessProvider.getUser(vlExcludeVector);
            excludedComputers = winAccessProvider.getComputer(vlExcludeVector);
            excludedComputers.addAll(getComputersFromIP(vlExcludeVector));
            
            System.out.println("IncludedU:"+includedUsers);
            System.out.println("IncludedC:"+includedComputers);
            
            int excludedUserSize =excludedUsers.size();
            int includedUserSize = includedUsers.size();

            System.out.println("ExcludedU:"+excludedUserSize);
            
            for(int i=0;i<excludedUserSize;i++){
                System.out.println(excludedUsers.get(i));
                for(int j=0;j<includedUserSize;j++){
                    // Matching is by the NAME column. After a removal j is stepped back so the
                    // shifted element is checked: included [A, B, A] with A excluded becomes [B,
                    // A] and then [B].
                    if(((Row)includedUsers.get(j)).get("NAME").equals(((Row)excludedUsers.get(i)).get("NAME"))) {
                        includedUsers.remove(j);
                        // Going back one index and shrinking the bound keep the loop within the
                        // shortened list.
                        j--;
                        includedUserSize--;
                    }
                }
            }

            int excludedComputerSize = excludedComputers.size();
            int includedComputerSize = includedComputers.size();

            System.out.println("ExcludedComp:"+excludedComputerSize);

            for(int i=0;i<excludedComputerSize;i++){
                System.out.println(excludedComputers.get(i));
                for(int j=0;j<includedComputerSize;j++){
                    if(((Row)includedComputers.get(j)).get("NAME").equals(((Row)excludedComputers.get(i)).get("NAME"))) {
                        includedComputers.remove(j);
                        j--;
                        includedComputerSize--;
                    }
                }
            }

            // No duplicate removal across filters, so a user included by two filters appears
            // twice.
            users.addAll(includedUsers);
            computers.addAll(includedComputers);

            System.out.println("IncludedU:"+includedUsers);
            System.out.println("IncludedC:"+includedComputers);
        }
        List resourceList = new ArrayList();

        // Users are listed first, then computers.
        resourceList.addAll(users);
        resourceList.addAll(computers);
        log.info("getTargetResources ended");
        return resourceList;
    }

    /**
     * Removes every CSE registration known in CSEConfiguration from each GPO in gpoRelDO, on both
     * sides where applicable, so the following modification starts from a clean set.
     */
    private void cleanGpoCseId(DataObject gpoRelDO) throws SyMException{
        try{
            // Fetches all CSEConfiguration rows; with none, only a warning is logged and nothing
            // is cleared.
            DataObject cseDO = SyMUtil.getPersistence().get("CSEConfiguration",(Row)null);
            if(!cseDO.isEmpty()) {
                Iterator listFilterCompId = gpoRelDO.getRows("FilterGPORel");
                while(listFilterCompId.hasNext()){
                        Row single = (Row) listFilterCompId.next();
                        // The stored DN is used as is, without the alternate-controller rewrite
                        // applied elsewhere.
                        String gpoDsPath = (String)single.get("GPO_DN");

                        Iterator rows = cseDO.getRows("CSEConfiguration");
                        while(rows.hasNext()){
                            Row cseRow = (Row)rows.next();
                            Integer configID = (Integer)cseRow.get("CONFIG_ID");
                            String cseGUID =  (String)cseRow.get("GUID");
                            // Windows installer is cleared with the machine pair and with the user
                            // pair.
                            if (configID.intValue() == ConfigConstants.WINDOWS_INSTALLER)
                            {
                                winAccessProvider.updateCseIdInGPO(gpoDsPath, true,cseGUID,"{942A8E4F-A261-11D1-A760-00C04FB9603F}",false);
                                winAccessProvider.updateCseIdInGPO(gpoDsPath, false,cseGUID,"{BACF5C8A-A3C7-11D1-A760-00C04FB9603F}",false);
                                
                            }else 
                            {
                                // Alerts and message box use the fixed script GUID and are cleared
                                // on the user side only.
                                if ((configID.intValue() == ConfigConstants.ALERTS)||(configID.intValue() == ConfigConstants.MESSAGE_BOX))
                                {
                                    winAccessProvider.updateCseIdInGPO(gpoDsPath, false,"{42B5FAAE-6536-11D2-AE5A-0000F87571E3}",DUMMY_GUID,false);
                                }else
                                {
                                    // Every other configuration is cleared with its own GUID on
                                    // both sides.
                                    winAccessProvider.updateCseIdInGPO(gpoDsPath, true,cseGUID,DUMMY_GUID,false);       
                                    winAccessProvider.updateCseIdInGPO(gpoDsPath, false,cseGUID,DUMMY_GUID,false);
                                }
                            }
                        }
                }
            }else
            {
                log.warning("No CSE-GUID mapping found in DB.");
            }
        }catch(DataAccessException ex){
            throw new SyMException(1002, ex);
        }
        log.info("initializeCSESettings ended");
    }
    
    /**
     * Fills configurationCSEMap and configurationFileMap from every CSEConfiguration row; called
     * once from getInstance.
     */
    private void initializeCSESettings() throws SyMException
    {
        log.info("initializeCSESettings called");
        try
        {
            Row cseRow = new Row("CSEConfiguration");
            DataObject cseDO = SyMUtil.getPersistence().get("CSEConfiguration",(Row)null);

            if(!cseDO.isEmpty())
            {
                // With two rows for the same CONFIG_ID the later one wins in both maps.
                Iterator rows = cseDO.getRows("CSEConfiguration");
                while(rows.hasNext())
                {
                    cseRow = (Row)rows.next();
                    Integer configId = (Integer)cseRow.get("CONFIG_ID");
                    // GUID and file name are stored under the same Integer key used by every
                    // lookup in this class.
                    configurationCSEMap.put(configId, cseRow.get("GUID"));
                    configurationFileMap.put(configId, cseRow.get("CSE_NAME"));
                }
            }else
            {
                // An empty table leaves both maps empty, so any later creation or modification
                // that needs a GUID fails with "Insufficient Data".
                log.warning("No CSE-GUID mapping found in DB.");
            }
        }catch(DataAccessException ex)
        {
            throw new SyMException(1002, ex);
        }
        log.info("initializeCSESettings ended");
    }
    
    
    /**
     * Undoes a failed handleGpoCreation: deletes the FilterGPORel rows it added, then the GPOs it
     * created. A failed delete propagates and stops the remaining deletions.
     */
    private void deleteCreatedGPOs(List relRows, List gpoDNList) throws SyMException
    {
        try
        {
            for(int i = 0; i < relRows.size(); i++)
            {
                SyMUtil.getPersistence().delete((Row)relRows.get(i));
            }
        }catch(DataAccessException ex)
        {
            throw new SyMException(1002, ex);
        }
        // GPOs are deleted only after all relation rows were removed; the paths are already
        // controller-qualified.
        int gpoDNListSize = gpoDNList.size();
        for(int i = 0; i < gpoDNListSize; i++) 
        {
            // Deleted in creation order; a failure propagates and leaves the remaining GPOs in
            // place.
            winAccessProvider.deleteGPO((String)gpoDNList.get(i));
        }
    }
    
    /**
     * Returns the ADResource rows of computers whose ADComputerTCPIP IP_ADDR equals the value of a
     * kind-8 target; entries of any other kind are ignored, and an empty vector gives an empty
     * list.
     */
    private List getComputersFromIP(Vector target) throws SyMException
    {
        List result = new ArrayList();
        int targetSize = target.size();
        try
        {
            for(int i = 0; i < targetSize; i++) 
            {
                ValidationInfo temp = (ValidationInfo)target.get(i);

                // Kind 8 entries carry an IP address in vlValue, compared for exact equality.
                if(8 == temp.vlType) 
                {
                    Criteria crit = new Criteria(new Column("ADComputerTCPIP","IP_ADDR"), temp.vlValue, QueryConstants.EQUAL);
                    // Resource details are fetched with type 1 and this criteria, and every
                    // ADResource row found is returned.
                    DataObject tempDO = ResourceDataProvider.getResourceDetails(1, crit);

                    Iterator rows = tempDO.getRows("ADResource");
                    while(rows.hasNext()) 
                    {
                        Row tempRow = (Row)rows.next();
                        result.add(tempRow);

                    }
                }
            }
            return result;
        }catch(DataAccessException ex)
        {
            log.warning("Got Exception while getting Computers from IP "+ ex);
            throw new SyMException(1002, ex);
        }catch(Exception ex2)
        {
            log.warning("Got Exception while getting Computers from IP "+ ex2);
            throw new SyMException(1002, ex2);
        }
    }


    /**
     * Writes a DataObject as XML to the given file, overwriting it, with the file's base name used
     * as the name passed to Do2XmlConverter.
     */
    public static void transform(DataObject d2, String absoluteFilePath, boolean IncludeGeneratedValues) throws Do2XmlConverterException {
        FileOutputStream fos = null;
        try {
            File file = new File(absoluteFilePath);
            String fileName = file.getName();
            // Prefers the last ".xml", then falls back to the last dot: "filter.xml" gives
            // "filter" and "a.b" gives "a".
            int index = fileName.lastIndexOf(".xml");

            if (index < 0) {
                index = fileName.lastIndexOf(".");
            }

            // With no usable dot the last character is dropped: "abc" gives "ab"; a name starting
            // with ".xml" has index 0, so ".xml" gives ".xm".
            index = (index > 0) ? index : fileName.length() - 1;
            fileName = fileName.substring(0, index);

            // Opens before conversion so the file exists even if the converter fails midway.
            fos = new FileOutputStream( file );

            Do2XmlConverter.transform(d2, fos, fileName, IncludeGeneratedValues);                   
        }
        catch (IOException ioe) {
            log.warning("Exception occured during XML transformation ");
            // I/O failures are rethrown as Do2XmlConverterException so callers handle a single
            // exception type.
            throw new Do2XmlConverterException(ioe);
        }
        finally {
            // The stream is closed whether or not conversion succeeded.
            try {
                if( fos != null ) {
                    fos.close();
                }
            }
            catch(Exception e) {
                // close failures are ignored
            }
        }
    }             
    
        private String insertServerNameWithGpoLdapPath(String gpoLdapPath, String serverName)
    {
        // Null is what callers pass when no alternate domain controller is configured.
        if( serverName == null)
            return gpoLdapPath;
        else
            return "LDAP://"+serverName+gpoLdapPath.substring(6);
    }
}
