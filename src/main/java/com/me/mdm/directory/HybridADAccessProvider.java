/*
 * Presents an on-premise directory and Azure AD as one directory by calling both providers for
 * each operation and combining their answers. Lookups merge results, with Azure values taking
 * priority for the same object; membership and password checks combine with OR, while reachability
 * and the pre-sync count flags combine with AND. Two methods copy USER_NAME and PASSWORD from
 * DomainHandler's domain info into CRD_USERNAME and CRD_PASSWORD before the on-premise call. The
 * two provider instances sit in static fields that every constructor call reassigns, so all
 * instances share them.
 */
package com.me.mdm.directory;

import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.directory.service.azure.AzureADAccessProvider;
import com.me.mdm.server.factory.MDMADAccessAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HybridADAccessProvider implements MDMADAccessAPI {

    private static Logger logger = Logger.getLogger("SoMLogger");
    private static OnpremiseADAccessProvider onpremiseAD = null;
    private static AzureADAccessProvider azureAD = null;
    
    public HybridADAccessProvider()
    {
        onpremiseAD = OnpremiseADAccessProvider.getInstance();
        azureAD = AzureADAccessProvider.getInstance();
    }

    @Override
    public boolean isUserMemberOfAnyGroup(String arg_netBIOSName, String domainUserName, String emailAddress, String domainPassword, List<String> distinguishedNames, List<String> guids, Long customerID) throws SyMException, Exception {
        List<String> listAttributes = new ArrayList<>();
        listAttributes.add("userPrincipalName");
        listAttributes.add("sAMAccountName");
        Properties props = onpremiseAD.getThisADObjectByName(arg_netBIOSName,domainUserName,2,listAttributes);
        if(props!= null)
        {
            String upn = props.getProperty("userPrincipalName");
            String samAccountName = props.getProperty("sAMAccountName");
            return (!MDMStringUtils.isEmpty(samAccountName) && onpremiseAD.isUserMemberOfAnyGroup(arg_netBIOSName, samAccountName, emailAddress, domainPassword, distinguishedNames, guids, customerID))
                    ||  (!MDMStringUtils.isEmpty(upn) && azureAD.isUserMemberOfAnyGroup(arg_netBIOSName, upn, emailAddress, domainPassword, distinguishedNames, guids, customerID));
        }
        return azureAD.isUserMemberOfAnyGroup(arg_netBIOSName, domainUserName, emailAddress, domainPassword, distinguishedNames, guids, customerID);
    }

    @Override
    public List getAvailableADObjectList(String arg_netBIOSName, int resourceType, List listAttributes, String filter, Long customerID)
            throws SyMException, Exception {
        // Both providers are queried in full before merging; entries for the same object are
        // combined as described at mergeWithoutDuplicates.
        return mergeWithoutDuplicates(onpremiseAD.getAvailableADObjectList(arg_netBIOSName, resourceType, listAttributes, filter, customerID), 
                    azureAD.getAvailableADObjectList(arg_netBIOSName, resourceType, listAttributes, filter, customerID),resourceType);
    }

    @Override
    public Properties getThisADObjectProperties(String arg_netBIOSName, int resourceType, List listAttributes, String name, Long customerID)
            throws Exception {
        Properties opprops = onpremiseAD.getThisADObjectProperties(arg_netBIOSName, resourceType, listAttributes, name, customerID);
        Properties azureprops = azureAD.getThisADObjectProperties(arg_netBIOSName, resourceType, listAttributes, name, customerID);
        return mergePropsOfSameObject(opprops,azureprops);
    }

    /**
     * Combines the two lists: entries are keyed by a per-type property, an Azure entry whose key
     * matches an on-premise entry is folded into it, and entries without a usable key are appended
     * unmerged. Keyed entries come out in ascending key order, then unkeyed ones. Example for type
     * 2: on-premise [{userPrincipalName=b@x, sAMAccountName=b}, {sAMAccountName=a}, {cn=c}] and
     * Azure [{userPrincipalName=b@x, mail=m}, {mail=n}] give [{sAMAccountName=a},
     * {userPrincipalName=b@x, sAMAccountName=b, mail=m}, {cn=c}, {mail=n}].
     */
    private List<Properties> mergeWithoutDuplicates(List<Properties> onPremiseADList, List<Properties> azureADList, int resourceType)
    {
        String mergeBy = "";
        String mergeByOnFailure = "";
        // Only types 2 and 7 choose merge keys; for any other type both keys stay empty strings.
        switch(resourceType)
        {
            case 2 : {
                mergeBy = "userPrincipalName";
                mergeByOnFailure = "sAMAccountName";
                break;
            }
            case 7 : {
                mergeBy = "name";
                mergeByOnFailure = "name";
                break;
            }
        }
        Iterator<Properties> iterator;
        TreeMap<String,Properties> map = new TreeMap<>();
        List<Properties> unkeyedList = new ArrayList<>();
        if(onPremiseADList!= null)
        {
            iterator = onPremiseADList.iterator();
            while(iterator.hasNext())
            {
                Properties props = iterator.next();
                if(props.containsKey(mergeBy))
                {
                    // A later on-premise entry with the same key replaces the earlier one in the
                    // map.
                    map.put((String)props.get(mergeBy), props);
                }
                else if(props.containsKey(mergeByOnFailure))
                {
                    map.put((String)props.get(mergeByOnFailure), props);
                }
                else
                {
                    unkeyedList.add(props);
                }
            }
            if(azureADList!= null)
            {
                iterator = azureADList.iterator();
                while(iterator.hasNext())
                {
                    Properties props = iterator.next();
                    // Azure entries are keyed by the primary key only (entries without it are kept
                    // unmerged); an on-premise entry stored under its fallback key only merges when
                    // both key values match. On a match Azure values overwrite on-premise ones in
                    // the same object.
                    if(props.get(mergeBy) == null)
                    {
                        unkeyedList.add(props);
                        continue;
                    }
                    if(map.containsKey((String)props.get(mergeBy)))
                    {
                        Properties oldProps = map.get((String)props.get(mergeBy));
                        // Merging changes the on-premise Properties object in place, so the
                        // element in the caller's list also gains the Azure values.
                        oldProps.putAll(props);
                        props = oldProps;
                    }
                    // With no match the Azure entry is stored under its own key, so objects found
                    // only in Azure are kept.
                    map.put((String)props.get(mergeBy), props);
                }
            }
        }
        List<Properties> mergedList = new ArrayList<>();
        Iterator<String> keyIterator = map.keySet().iterator();
        while(keyIterator.hasNext())
        {
            mergedList.add(map.get(keyIterator.next()));
        }
        mergedList.addAll(unkeyedList);
        return mergedList;
    }

    @Override
    public boolean validatePassword(String arg_netBIOSName
            , String userName, String password, Long customerID) {
        try {
            // On-premise validation takes the NetBIOS name, while Azure gets the AD_DOMAIN_NAME
            // from the stored domain info, and Azure is tried only if on-premise returns false. A
            // SyMException from the domain lookup is logged and yields false.
            Properties props = DomainHandler.getInstance().getDomainInfo(arg_netBIOSName);
            String strDomainName = (String)props.get("AD_DOMAIN_NAME");
            return onpremiseAD.validatePassword(arg_netBIOSName, userName, password, customerID)
                    || azureAD.validatePassword(strDomainName, userName, password, customerID);
        } catch (SyMException ex) {
            Logger.getLogger(HybridADAccessProvider.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    @Override
    public void fetchBulkADData(Properties dmDomainProps, boolean doFullSync) throws Exception {
        // Azure data is fetched first; the stored credentials are then copied into dmDomainProps,
        // which changes the caller's object, before the on-premise fetch runs.
        azureAD.fetchBulkADData(dmDomainProps, doFullSync);
        String dmDomainName = (String)dmDomainProps.get("NAME");
        Properties managedDomainProps = DomainHandler.getInstance().getDomainInfo(dmDomainName);
        dmDomainProps.put("CRD_USERNAME",managedDomainProps.getProperty("USER_NAME"));
        dmDomainProps.put("CRD_PASSWORD",managedDomainProps.getProperty("PASSWORD"));
        onpremiseAD.fetchBulkADData(dmDomainProps, doFullSync);
    }
    
    private Properties mergePropsOfSameObject(Properties opprops, Properties azureprops)
    {
        // Azure values overwrite on-premise ones only when MDMStringUtils does not count them
        // empty; null or empty on-premise props are replaced by a new object, otherwise they are
        // changed in place. Example: on-premise {mail=a, dept=x} with Azure {mail=b} gives
        // {mail=b, dept=x}.
        if(opprops== null || opprops.isEmpty())
        {
            opprops  = new Properties();
        }
        if(azureprops != null && !azureprops.isEmpty())
        {
            Iterator<Object> iterator = azureprops.keySet().iterator();
            while(iterator.hasNext())
            {
                String propName = (String)iterator.next();
                String propValue = azureprops.getProperty(propName);
                //Azure AD should take property priority
                if(! MDMStringUtils.isEmpty(propValue))
                {
                    opprops.put(propName, propValue);
                }
            }
        }
        return opprops;
    }

    @Override
    public Properties getThisADUserProperties(String arg_netBIOSName, String userName, String password, List listAttributes, Long customerID) {
        return mergePropsOfSameObject(onpremiseAD.getThisADUserProperties(arg_netBIOSName, userName, password, listAttributes, customerID),
                azureAD.getThisADUserProperties(arg_netBIOSName, userName, password, listAttributes, customerID));
    }

    @Override
    public boolean isADDomainReachable(Properties dmDomainProps) {
        String dmDomainName = (String)dmDomainProps.get("NAME");
        try {
            // Both directories must be reachable: the on-premise check gets the stored domain info
            // with its credentials added under the CRD_ keys, and Azure, asked only if that
            // passes, gets the caller's props. Any exception, including a failed domain lookup,
            // gives false.
            Properties domainProps = DomainHandler.getInstance().getDomainInfo(dmDomainName);
            domainProps.put("CRD_USERNAME",domainProps.getProperty("USER_NAME"));
            domainProps.put("CRD_PASSWORD",domainProps.getProperty("PASSWORD"));
            return onpremiseAD.isADDomainReachable(domainProps)
                    && azureAD.isADDomainReachable(dmDomainProps);
        } catch (Exception ex) {
           logger.log(Level.SEVERE, null, ex);
        }
        return false;
    }

    @Override
    public void postSyncOperations(JSONObject dmDomainProperties, Boolean isFullSync) throws Exception {
        // On-premise post-sync runs before Azure, so an exception from the first means the second
        // does not run.
        onpremiseAD.postSyncOperations(dmDomainProperties, isFullSync);
        azureAD.postSyncOperations(dmDomainProperties, isFullSync);
    }

    @Override
    public int getResourceType(int resType) {
       // Types 7, 6 and 9 all map to 101; every other type is returned unchanged.
       if(resType == 7 
            || resType == 6
            || resType == 9)
       {
           return 101;
       }
       return resType; 
    }

    @Override
    public JSONArray getGroupOnProps() {
        return null;
    }

    @Override
    public boolean isCollateRequired() {
        return false;
    }

    @Override
    public Properties preSyncOperations(JSONObject dmDomainProps, int resType, JSONArray directoryData, boolean isFirstList, boolean isLastList) throws Exception {
        // Azure pre-processing runs before on-premise, and the on-premise result is returned, with
        // DirectoryResourceRel set to the given directoryData and LAST_COUNT and FIRST_COUNT true
        // only when both providers report true.
        Properties azureProcessedSyncInput = azureAD.preSyncOperations(dmDomainProps, resType, directoryData, isFirstList, isLastList);
        Properties processedSyncInput = onpremiseAD.preSyncOperations(dmDomainProps, resType, directoryData, isFirstList, isLastList);
        processedSyncInput.put("DirectoryResourceRel", directoryData);
        processedSyncInput.put("LAST_COUNT", (boolean) processedSyncInput.get("LAST_COUNT") 
                && (boolean) azureProcessedSyncInput.get("LAST_COUNT"));
        processedSyncInput.put("FIRST_COUNT", (boolean)processedSyncInput.get("FIRST_COUNT")
                && (boolean) azureProcessedSyncInput.get("FIRST_COUNT"));
        return processedSyncInput;
    }
}
