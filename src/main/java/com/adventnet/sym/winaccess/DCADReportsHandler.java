package com.adventnet.sym.winaccess;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.activedir.ADToDBUpdator;
import com.me.devicemanagement.framework.server.api.ADReportsAPI;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.winaccess.DomainInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Controller class for DC users specific data fetch using ADSI.
 */
public class DCADReportsHandler extends ADAccessUtil implements ADReportsAPI {
    
    /**
     * Lazily creates one shared handler without synchronization, then overwrites the static fetch
     * count on every call, so the last caller's count applies to all later fetches through this
     * instance.
     */
    public static DCADReportsHandler getInstance(int count) {
        if (dcadReportsHandler == null) {
            dcadReportsHandler = new DCADReportsHandler();
        }
        fetchCount = count;
        return dcadReportsHandler;
    }
    private static Logger logger = SyMLogger.getADLogger();
    private static String sourceClass = "DCADReportsHandler";
    private static DCADReportsHandler dcadReportsHandler = null;
    /**
     * Page size passed to the native bulk fetch; stays 500 until getInstance is first called with
     * another value.
     */
    private static int fetchCount = 500;
    /**
     * Set when a page callback fails to convert or queue its data during the current fetch.
     */
    private static volatile boolean pageFailed = false;

    /**
     * Fetches the specified AD objects and populate to DB
     * @param netBIOSName NetBIOSName of the domain to fetch the AD objects 
     * @param nResType Type of resource to fetch (Group, User, Computer)
     * @param strGUID GUID to bind specific OU
     * @param nSearchAllLevel To indicate whether all domain or OU should be synced
     * @param nModifiedTime  Time of last sync between server and AD
     * @throws SyMException
     * @return total no. of objects fetched from AD
     */
    public int initiateADFetchAndQueuePopulation(String netBIOSName, int nResType, String strGUID, int nSearchAllLevel, long nModifiedTime) throws SyMException {
        
        // Any failure below, including a SyMException rethrown from the attribute lookup, leaves
        // this method wrapped in a new SyMException with code 1001.
        String sourceMethod = "initiateADFetchAndQueuePopulation";
        
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function called.");
            DomainInfo domainObj = new DomainInfo(netBIOSName);
            // The result only decides whether a debug line is logged; an invalid domain object
            // does not stop the fetch.
            if (domainObj.validateDomainInfoObject()) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
            }
            List lisAttributes = new ArrayList();
            try {
                lisAttributes = this.getAttributes(nResType);
            } catch (SyMException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting AD objects Attributes : "+ex, ex);
                throw ex;
            }
            String strFilter = null;
            // A modified time of zero means a full sync with the plain filter; any other value
            // builds a time-bounded filter.
            if (nModifiedTime == 0) {
                strFilter = this.getADSearchFilter(nResType);
            } else {
                strFilter = this.getADSearchFilterWithTime(nResType, nModifiedTime);
            }
            String strLdapPath = null;
            // A GUID takes precedence and binds directly to that object, ignoring the resource
            // type.
            if (strGUID != null) {
                strLdapPath = domainObj.getLdapPathWithGUID(strGUID);
            } else {
                // Type 4 is searched under the Configuration partition, built from the DNS domain
                // name; for example "corp.example.com" gives
                // "CN=Configuration,DC=corp,DC=example,DC=com". Without a DC name the path is
                // serverless.
                if (nResType == 4 && domainObj.strDomainName != null) {
                    if (domainObj.strDCName != null) {
                        strLdapPath = "LDAP://" + domainObj.strDCName + "/CN=Configuration,DC=";
                    } else {
                        strLdapPath = "LDAP://CN=Configuration,DC=";
                    }
                    strLdapPath += domainObj.strDomainName.replace(".", ",DC=");
                } else {
                    strLdapPath = domainObj.getLdapPath();
                }
            }
            
            String strBindUserName = domainObj.getBindFormatUserName();
            
            SyMLogger.debug(logger, sourceClass, sourceMethod, "AD ATRRIBUTES LIST : {0}", new Object[]{lisAttributes});
            SyMLogger.info(logger, sourceClass, sourceMethod, "ADSEARCH FILTER : "+strFilter);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "LDAP PATH : {0}", new Object[]{strLdapPath});
            SyMLogger.debug(logger, sourceClass, sourceMethod, "USERNAME : {0}", new Object[]{strBindUserName});
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Calling native function.");
            int count = 0;
            pageFailed = false;
            // Only resource types 1 and 2 are fetched incrementally by modified time
            if (nModifiedTime > 0 && nResType != 2 && nResType != 1) {
                // The false flag marks a regular AD object fetch; results come back through
                // convertADDataAndAddToQueue on the class named by "DM_ADREPORTS_IMPL_CLASS".
                count = ApiFactoryProvider.getADAccessAPI().fetchBulkADdata(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, nResType, lisAttributes, strFilter, nSearchAllLevel, 0, this.fetchCount, false, "DM_ADREPORTS_IMPL_CLASS",domainObj.isSSL,domainObj.portNo);
            } else if (nModifiedTime > 0) {               
                count = ApiFactoryProvider.getADAccessAPI().fetchBulkADdata(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, nResType, lisAttributes, strFilter, nSearchAllLevel, nModifiedTime, this.fetchCount,false,"DM_ADREPORTS_IMPL_CLASS",domainObj.isSSL,domainObj.portNo);
            } else {                
                count = ApiFactoryProvider.getADAccessAPI().fetchBulkADdata(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, nResType, lisAttributes, strFilter, nSearchAllLevel, 0, this.fetchCount, false, "DM_ADREPORTS_IMPL_CLASS",domainObj.isSSL,domainObj.portNo);
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Returned from native.");
            if (pageFailed) {
                throw new Exception("Failed to convert or queue fetched AD data");
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Resource Type  : "+nResType);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Retrieved AD objects : "+count);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function ended.");
            return count;
        } catch (Exception ex) {
            throw new SyMException(1001,ex);
        }
    }

    /**
     * Converts the AD object list and add to queue
     * @param ADObjectList AD object list for a particular domain
     * @param netBIOSName netBIOS name of the domain
     * @param nResType type of object (Group, User, Computer)
     * @param nObjectCount total count of AD object fetched
     * @param nStartIndex start index of current list
     * @param nEndIndex end index of current list
     * @param isFirstList specifies whether the list is first list
     * @param isLastList specifies whether the list is last list
     */
    @Override
    public void convertADDataAndAddToQueue(ArrayList ADObjectList, String netBIOSName, int nResType, int nObjectCount, int nStartIndex, int nEndIndex, boolean isFirstList, boolean isLastList) {
        // Called back from the native fetch once per page; exceptions are logged and flagged, so a
        // failed page is dropped and the fetch method reports failure.
        String sourceMethod = "convertADDataAndAddToQueue";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Data received from native : \n[NETBIOS NAME : "+netBIOSName+"; TYPE : "+nResType+"; RECEIVED DATA COUNT : "+nObjectCount+"; START INDEX : "+nStartIndex+"; END INDEX : "+nEndIndex+"; FIRST SCAN : "+isFirstList+"; LAST SCAN : "+isLastList+"]");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List value : {0}", new Object[]{ADObjectList});      
            
            ADObjectsConvertor obj = new ADObjectsConvertor();
            List tempList=obj.convertToListOfRows(netBIOSName, nResType, ADObjectList);
            
            // Type 5 lists get an extra domain info row appended for this NetBIOS name.
            if(nResType == 5){
                tempList = ADAccessProvider.getInstance().addADDomainInfoRow(netBIOSName, tempList);
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted AD Objects : {0}",new Object[]{tempList});
            SyMLogger.info(logger, sourceClass, sourceMethod, "Converted AD Objects count : "+tempList.size());
            // The paging fields travel with the rows so the DB updater can tell the first and last
            // pages of a fetch and the total expected.
            ADQueueList qListADObjects = new ADQueueList();
            qListADObjects.addAll(tempList);
            qListADObjects.containedResourceType = nResType;
            qListADObjects.totalSize = nObjectCount;
            qListADObjects.startIndex = nStartIndex;
            qListADObjects.endIndex = nEndIndex;
            qListADObjects.isFirstList = isFirstList;
            qListADObjects.isLastList = isLastList;
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Queue Data : "+qListADObjects);
            ADToDBUpdator.getInstance().addToADObjectsQueue(qListADObjects);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Added received data to Queue");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Leaving the function!!");
        } catch (Exception ex) {
            pageFailed = true;
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Error occured : "+ex);
        }        
    }
    
 /**
  * Converts the DC User data and add to queue
  * @param dcUserList DCUserlist for a particular domain
  * @param netBIOSName netBIOS name of the domain
  * @param nResType type of object (Group, User, Computer)
  * @param nObjectCount total count of AD object fetched
  * @param nStartIndex start index of current list
  * @param nEndIndex end index of current list
  * @param isFirstList specifies whether the list is first list
  * @param isLastList specifies whether the list is last list
  */
    @Override
    public void convertDCUserDDataAndAddToQueue(ArrayList dcUserList, String netBIOSName, int nResType, int nObjectCount, int nStartIndex, int nEndIndex, boolean isFirstList, boolean isLastList) {
        
        // Same paging and error handling as convertADDataAndAddToQueue, but rows come from the DC
        // user conversion and no domain row is added.
        String sourceMethod = "convertDCUserDDataAndAddToQueue";        
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function is called.");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Data received from native : \n[NETBIOS NAME : "+netBIOSName+"; TYPE : "+nResType+"; RECEIVED DATA COUNT : "+nObjectCount+"; START INDEX : "+nStartIndex+"; END INDEX : "+nEndIndex+"; FIRST SCAN : "+isFirstList+"; LAST SCAN : "+isLastList+"]");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "List value : {0}", new Object[]{dcUserList});            
            ADObjectsConvertor obj = new ADObjectsConvertor();
            List tempList=obj.convertDCUserData(netBIOSName, dcUserList);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Converted AD Objects : {0}",new Object[]{tempList});
            SyMLogger.info(logger, sourceClass, sourceMethod, "Converted AD Objects count : "+tempList.size());
            ADQueueList qListADObjects = new ADQueueList();
            qListADObjects.addAll(tempList);
            qListADObjects.containedResourceType = nResType;
            qListADObjects.totalSize = nObjectCount;
            qListADObjects.startIndex = nStartIndex;
            qListADObjects.endIndex = nEndIndex;
            qListADObjects.isFirstList = isFirstList;
            qListADObjects.isLastList = isLastList;
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Returned from convertor method!!");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Queue Data : "+qListADObjects);
            ADToDBUpdator.getInstance().addToADObjectsQueue(qListADObjects);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Added received data to Queue");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Leaving the function!!");          
        } catch (Exception ex) {
            pageFailed = true;
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Error occured : "+ex);
        }       
    }

    /**
     * Fetch DC users (Users created in "USERS" container in AD) for the domain
     * @param netBIOSName netBIOS name of the domain
     * @param strDCName Domain Controller name
     * @param strGUID GUID to bind specific OU other than DC
     * @param nSearchAllLevel flag to indicate search all levels
     * @param nModifiedTime Time of last sync between server and AD
     * @return total no. of objects fetched from AD
     * @throws SyMException 
     */
    public int fetchDCUsersAndPopulate(String netBIOSName, String strDCName, String strGUID, int nSearchAllLevel, long nModifiedTime) throws SyMException {
        
        String sourceMethod = "fetchDCUsersAndPopulate";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function called.");
            SyMLogger.info(logger, sourceClass, sourceMethod, "DC Name : "+netBIOSName+"."+strDCName);
            DomainInfo domainObj = new DomainInfo(netBIOSName);
            if (domainObj.validateDomainInfoObject()) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Given domain info object contains required data for AD binding!!");
            }
                     
            List lisAttributes = new ArrayList();
            try {
                // memberOf is appended after the lookup so group membership is fetched for every
                // DC user; the list returned must be mutable.
                lisAttributes = this.getADDCUserAttributes();
                lisAttributes.add("memberOf");
            } catch (SyMException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting AD objects Attributes : "+ex, ex);
                throw ex;
            }
            String strFilter = null;
            if (nModifiedTime == 0) {
                // DC users are always searched as resource type 2.
                strFilter = this.getADSearchFilter(2);
            } else {
                strFilter = this.getADSearchFilterWithTime(2, nModifiedTime);
            }
            
            String strLdapPath = "LDAP://" + strDCName;
            
            if (strGUID != null) {
                strLdapPath += "/" + "<GUID=" + strGUID + ">";
            }
            String strBindUserName = domainObj.getBindFormatUserName();
            
            SyMLogger.debug(logger, sourceClass, sourceMethod, "AD ATRRIBUTES LIST : {0}", new Object[]{lisAttributes});
            SyMLogger.info(logger, sourceClass, sourceMethod, "ADSEARCH FILTER : "+strFilter);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "LDAP PATH : {0}", new Object[]{strLdapPath});
            SyMLogger.debug(logger, sourceClass, sourceMethod, "USERNAME : {0}", new Object[]{strBindUserName});
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DOMAIN CONTROLLER : {0}", new Object[]{strDCName});
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Calling native function.");
            int count = 0;
            
            // Unlike the general fetch, the modified time is passed through unchanged, and the
            // true flag routes pages to convertDCUserDDataAndAddToQueue.
            pageFailed = false;
            count = ApiFactoryProvider.getADAccessAPI().fetchBulkADdata(netBIOSName, domainObj.strDCName, strLdapPath, strBindUserName, domainObj.strPassword, 2, lisAttributes, strFilter, nSearchAllLevel, nModifiedTime, this.fetchCount, true, "DM_ADREPORTS_IMPL_CLASS",domainObj.isSSL,domainObj.portNo);
            if (pageFailed) {
                throw new Exception("Failed to convert or queue fetched DC user data");
            }
            
            SyMLogger.info(logger, sourceClass, sourceMethod, "Returned from native.");
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Total no. of AD DC User objects : "+count);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Function ended.");
            return count;
        } catch (Exception ex) {
            throw new SyMException(1001,ex);
        }        
    }

}
