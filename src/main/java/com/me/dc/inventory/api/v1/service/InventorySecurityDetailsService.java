/*
 * Builds the security section of an inventory API response for one computer, as Hashtables of
 * BitLocker, antivirus, firewall and FileVault data. getSecurityInfo reads the OS type and merges
 * the tables of the matching per-feature methods, each of which can also be called on its own.
 * Every public method first asks the shared computerDetailsService whether the computer has been
 * scanned and, if not, returns its common computer properties instead. Each feature method reads
 * rows through InvSecurityUtil, copies selected columns into new camel-case keyed Hashtables, and
 * returns an empty table when the listed data-access exceptions occur.
 */
package com.me.dc.inventory.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class InventorySecurityDetailsService
{
    /**
     * Shared by every method for the scanned check and for the fallback table returned when a
     * computer is not scanned.
     */
    InvComputerDetailsService computerDetailsService=new InvComputerDetailsService();
    Logger logger=Logger.getLogger("InventorySecurityDetailsService");
    /**
     * Passed with the method name to SyMLogger.error so each logged failure names this class.
     */
    private static String sourceClass= InventorySecurityDetailsService.class.getName();


    /**
     * Merges the feature tables with putAll; their top-level keys (bitLockerDetails,
     * windowsFirewallDetails, externalFirewallDetails, antiVirusDetails, macFileVaultDetails,
     * macFirewallDetails) differ, so no section overwrites another.
     */
    public Hashtable getSecurityInfo(final Long resourceID){
       //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }

        Boolean WINDOWS=false;
        Boolean MAC=false;

        // Type 1 sets WINDOWS and type 2 sets MAC; any other value leaves both false, and the
        // method then returns an empty table because no branch runs.
        int osType= InvDBUtil.getInstance().getOperatingSystemType(resourceID);
        if(osType==1){
            WINDOWS=true;
        }else if(osType==2){
            MAC=true;
        }

        final Hashtable securityInfo=new Hashtable();

        // A feature method that failed returns an empty Hashtable, so putAll adds nothing and that
        // section is simply absent from the result.
        if(WINDOWS) {
            securityInfo.putAll(getBitLockerInfo(resourceID));
            securityInfo.putAll(getFirewallInfo(resourceID));
        }

        // Antivirus is the only section gathered for both OS types.
        if(WINDOWS || MAC) {
            securityInfo.putAll(getAntiVirusInfo(resourceID));
        }

        if(MAC) {
            securityInfo.putAll(getMacFileVaultInfo(resourceID));
            securityInfo.putAll(getMacFirewallInfo(resourceID));
        }

        return securityInfo;
    }

    /**
     * Returns exactly one of recoveryKey or status, or an empty table when the stored key is not
     * in the two-part form; any exception is caught and reported as a status message.
     */
    public Hashtable getBitLockerRecoveryKey(final Long resourceID,final String driveName){
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }
         Hashtable hashtable=new Hashtable();
        try{
            Criteria computerCri=new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID"), new Long(resourceID.longValue()), QueryConstants.EQUAL);
            // Without a drive name no query is run; the status message is returned directly.
            if(driveName!=null){
                Criteria driveNameCri=new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"), (Object)driveName, QueryConstants.EQUAL, false);
                computerCri=computerCri.and(driveNameCri);
                DataObject dataObject= DataAccess.get("InvBitlockerRecoveryKey",computerCri);
                if(!dataObject.isEmpty()){
                    // Only the first matching row is read, so a second row for the same computer
                    // and drive is ignored.
                    Row row=dataObject.getRow("InvBitlockerRecoveryKey");
                    String recoverykey=row.get("RECOVERY_KEY").toString();
                    // The stored value must split on "-" into exactly two parts; each part is
                    // decrypted separately and the results are joined in order, e.g. "A-B" gives
                    // decrypt(A) followed by decrypt(B). Any other count of parts leaves the table
                    // empty.
                    String[] reoveryKeySlpit=recoverykey.split("-");
                    if(reoveryKeySlpit.length==2){
                        String key=ApiFactoryProvider.getCryptoAPI().decrypt(reoveryKeySlpit[0],8);
                        key=key+ApiFactoryProvider.getCryptoAPI().decrypt(reoveryKeySlpit[1],8);
                        hashtable.put("recoveryKey",key);
                    }
                }
                else {
                    hashtable.put("status","No recovery key fetched from client machine for the given drive");
                }
            }
            else{
                hashtable.put("status","Provide drive name to get recovery key");
            }


        }catch(Exception e){
            // The broad catch also covers a null RECOVERY_KEY and decryption failures, turning
            // them into the server-error status.
            SyMLogger.error(logger,sourceClass,"getBitLockerRecoveryKey","Exception occurred while getting Bitlocker recovery key for the resource "+ resourceID,e);
            hashtable.put("status","Server Error occurred while getting recovery key");

        }
     return hashtable;
    }

    /**
     * Flattens the nested list from InvSecurityUtil (a list of groups, each a list of per-drive
     * maps) into one list with one entry per drive.
     */
    public Hashtable getBitLockerInfo(final Long resourceID){
        //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }


        final Hashtable bitLockerInfo=new Hashtable();

        try{
            List<List> bitlockerDetailsList= InvSecurityUtil.getParentBitlockerDetailsList(resourceID);

            List updatedList=new ArrayList();
            for (int i = 0; i < bitlockerDetailsList.size(); i++){
                List bitLockerParentDetail = bitlockerDetailsList.get(i);
                for (int i1 = 0; i1 < bitLockerParentDetail.size(); i1++){
                    // Hashtable rejects null values, so each column read below must be present; a
                    // missing one throws NullPointerException, which the DataAccessException catch
                    // does not handle.
                    final HashMap bitLockerDetails = (HashMap) bitLockerParentDetail.get(i1);
                    final Hashtable driveBitLockerInfo= new Hashtable();

                    driveBitLockerInfo.put("logicalDriveName",bitLockerDetails.get("LOGICAL_DRIVE"));
                    driveBitLockerInfo.put("lockStatus",bitLockerDetails.get("LOCK_STATUS"));
                    driveBitLockerInfo.put("encryptionStatus",bitLockerDetails.get("ENCRYPTION_STATUS"));
                    driveBitLockerInfo.put("protectionStatus",bitLockerDetails.get("PROTECTION_STATUS"));
                    driveBitLockerInfo.put("lastUpdatedTime",bitLockerDetails.get("LAST_UPDATED_TIME"));
                    driveBitLockerInfo.put("encryptionMethod",bitLockerDetails.get("ENCRYPTION_METHOD"));
                    // The VOLUME_TYPE column is exposed under the key logiclDiskType exactly as
                    // written; clients read that spelling.
                    driveBitLockerInfo.put("logiclDiskType",bitLockerDetails.get("VOLUME_TYPE"));
                    driveBitLockerInfo.put("recoveryKeyStatus",bitLockerDetails.get("RECOVERY_KEY_STATUS"));

                    updatedList.add(driveBitLockerInfo);
                }
            }
            bitLockerInfo.put("bitLockerDetails",updatedList);

        }catch (DataAccessException e) {
            SyMLogger.error(logger,sourceClass,"getBitLockerInfo","Exception occurred while getting Bitlocker Information for the resource "+ resourceID,e);
            // On a data-access failure the partly filled table is discarded and an empty one
            // returned.
            return new Hashtable();
        }
        return bitLockerInfo;

    }

    /**
     * Same flattening as getBitLockerInfo, giving one entry per antivirus product under
     * antiVirusDetails.
     */
    public Hashtable getAntiVirusInfo(final Long resourceID){

        //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }

        final Hashtable bitLockerInfo=new Hashtable();
        try{
            List<List> antivirusDetailsList= InvSecurityUtil.getParentAntivirusDetailsList(resourceID);

            List updatedList=new ArrayList();
            for (int i = 0; i < antivirusDetailsList.size(); i++){
                List antivirusParentDetail = antivirusDetailsList.get(i);
                for (int i1 = 0; i1 < antivirusParentDetail.size(); i1++){
                    final HashMap antivirusDetails = (HashMap) antivirusParentDetail.get(i1);
                    final Hashtable antiVirusInfo= new Hashtable();

                    antiVirusInfo.put("antiVirusInstalledPath",antivirusDetails.get("INSTALLATION_PATH"));
                    antiVirusInfo.put("antiVirusVersion",antivirusDetails.get("VERSION"));
                    antiVirusInfo.put("protectionStatus",antivirusDetails.get("PROTECTION_STATUS"));
                    antiVirusInfo.put("licenseStatus",antivirusDetails.get("LICENSE_STATUS"));
                    // LAST_ACCESS_TIME is converted with toString, so it must be non-null in every
                    // map; only DataAccessException is caught.
                    antiVirusInfo.put("lastAccessedTime",antivirusDetails.get("LAST_ACCESS_TIME").toString());
                    antiVirusInfo.put("manufacturer",antivirusDetails.get("MANUFACTURER"));
                    antiVirusInfo.put("antiVirusName",antivirusDetails.get("ANTIVIRUS_NAME"));

                    updatedList.add(antiVirusInfo);
                }
            }
            bitLockerInfo.put("antiVirusDetails",updatedList);

        }catch (DataAccessException e) {
            SyMLogger.error(logger,sourceClass,"getAntivirusInfo","Exception occurred while getting Antivirus Information for the resource "+ resourceID,e);
            return new Hashtable();
        }
        return bitLockerInfo;
    }

    /**
     * Gathers two independent lists, the Windows firewall profile states and the external firewall
     * products, under separate keys of one table.
     */
    public Hashtable getFirewallInfo(final Long resourceID){
        //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }

        final Hashtable bitLockerInfo=new Hashtable();
        try{

            List updatedList=new ArrayList();
            /**
             * WINDOWS FIREWALL DETAILS
             */
            List<HashMap<String, String>> windowsFirewallDetailsList = InvSecurityUtil.getWindowsFirewallDetailsList(resourceID);
            for (int i = 0; i < windowsFirewallDetailsList.size(); i++){
                final HashMap bitLockerDetails = windowsFirewallDetailsList.get(i);
                final Hashtable windowsFirewallInfo=new Hashtable();

                windowsFirewallInfo.put("domainProfileStatus",bitLockerDetails.get("DOMAIN_PROFILE_STATUS"));
                // The private profile status is read from the STANDARD_PROFILE_STATUS column.
                windowsFirewallInfo.put("privateProfileStatus",bitLockerDetails.get("STANDARD_PROFILE_STATUS"));
                windowsFirewallInfo.put("isExternalFirewallEnabled",bitLockerDetails.get("IS_EXTERNAL_FIREWALL_ENABLED"));
                windowsFirewallInfo.put("publicProfileStatus",bitLockerDetails.get("PUBLIC_PROFILE_STATUS"));
                windowsFirewallInfo.put("externalFirewallName",bitLockerDetails.get("EXTERNAL_FIREWALL_NAME"));

                updatedList.add(windowsFirewallInfo);
            }
            bitLockerInfo.put("windowsFirewallDetails",updatedList);

            /**
             * External firewall
             */
            List<List> externalFirewallDetails= InvSecurityUtil.getParentFirewallDetailsList(resourceID);
            // A new list is created rather than cleared, because the previous list object is
            // already stored under windowsFirewallDetails and clearing it would empty that entry.
            updatedList=new ArrayList();
            for (int i = 0; i < externalFirewallDetails.size(); i++){
                List externalFirewallParentDetail = externalFirewallDetails.get(i);
                for (int i1 = 0; i1 < externalFirewallParentDetail.size(); i1++){
                    final HashMap externalFirewallDetailsMap = (HashMap) externalFirewallParentDetail.get(i1);
                    final Hashtable firewallInfo= new Hashtable();
                    firewallInfo.put("firewallName",externalFirewallDetailsMap.get("FIREWALL_NAME"));
                    firewallInfo.put("firewallVersion",externalFirewallDetailsMap.get("VERSION"));
                    firewallInfo.put("protectionStatus",externalFirewallDetailsMap.get("PROTECTION_STATUS"));
                    firewallInfo.put("installationPath",externalFirewallDetailsMap.get("INSTALLATION_PATH"));
                    // As with antivirus, LAST_ACCESS_TIME must be non-null since toString is
                    // called on it outside any null check.
                    firewallInfo.put("lastAccessedTime",externalFirewallDetailsMap.get("LAST_ACCESS_TIME").toString());
                    firewallInfo.put("manufacturer",externalFirewallDetailsMap.get("MANUFACTURER"));
                    updatedList.add(firewallInfo);
                }
            }
            bitLockerInfo.put("externalFirewallDetails",updatedList);

        }catch (DataAccessException e) {
            SyMLogger.error(logger,sourceClass,"getFirewallInfo","Exception occurred while getting BitlockFirewaller Information for the resource "+ resourceID,e);
            // A failure in either query drops both firewall lists, including one already built.
            return new Hashtable();
        }
        return bitLockerInfo;

    }

    /**
     * One flat list is read here, so each map becomes one FileVault entry without the nested
     * flattening used elsewhere.
     */
    public Hashtable getMacFileVaultInfo(final Long resourceID){
        //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }

        final Hashtable macFileVaultInfo=new Hashtable();
        try{
            List<HashMap<String, String>> macFileVaultDetailsList = InvSecurityUtil.getMacFileVaultDetailsList(resourceID);
            List<Hashtable> fileVaultList=new ArrayList<>();
            for(HashMap<String,String> fileVaultMap:macFileVaultDetailsList){
                final Hashtable fileVaultDetails=new Hashtable();
                fileVaultDetails.put("fileVaultName",fileVaultMap.get("FILEVAULT_NAME"));
                fileVaultDetails.put("status",fileVaultMap.get("FILEVAULT_STATUS"));
                fileVaultDetails.put("hasInstitutionalKey",fileVaultMap.get("HAS_INSTITUTIONAL_KEY"));
                fileVaultDetails.put("hasPrivateKey",fileVaultMap.get("HAS_PRIVATE_KEY"));
                // Values are copied as the String values of the source map; a null value would
                // make Hashtable.put throw.
                fileVaultDetails.put("supportForAuthRestart",fileVaultMap.get("SUPPORT_AUTH_RESTART"));
                fileVaultDetails.put("authenticatedUsers",fileVaultMap.get("AUTHENTICATED_USERS"));
                fileVaultList.add(fileVaultDetails);
            }
            macFileVaultInfo.put("macFileVaultDetails",fileVaultList);
        }catch (DataAccessException e) {
            SyMLogger.error(logger,sourceClass,"getMacFileVaultInfo","Exception occurred while getting mac FileVault Information for the resource "+ resourceID,e);
            return new Hashtable();
        }
        return macFileVaultInfo;
    }

    /**
     * Unlike the other feature methods, this one falls back to an empty table on SQLException or
     * QueryConstructionException rather than DataAccessException.
     */
    public Hashtable getMacFirewallInfo(final Long resourceID){
        //Check whether the endpoint is scanned or not
        if(!computerDetailsService.isComputerScanned(resourceID)){
            return computerDetailsService.getCommonComputerProps(resourceID);
        }

        final Hashtable macFirewallInfo=new Hashtable();
        try{
            List<HashMap<String, String>> macFirewallDetailsList = InvSecurityUtil.getMacFirewallDetailsList(resourceID);
            List<Hashtable> firewallList=new ArrayList<>();
            for(HashMap<String,String> firewallMap:macFirewallDetailsList){
                final Hashtable firewallDetails=new Hashtable();
                firewallDetails.put("firewallName",firewallMap.get("FIREWALL_NAME"));
                firewallDetails.put("globalState",firewallMap.get("GLOBAL_STATE"));
                firewallDetails.put("stealthEnabled",firewallMap.get("STEALTH_ENABLED"));
                firewallDetails.put("allowDownloadSigned",firewallMap.get("ALLOW_DOWNLOAD_SIGNED"));
                firewallList.add(firewallDetails);
            }
            macFirewallInfo.put("macFirewallDetails",firewallList);
        }catch (SQLException | QueryConstructionException e) {
            SyMLogger.error(logger,sourceClass,"getMacFirewallInfo","Exception occurred while getting mac firewall Information for the resource "+ resourceID,e);
            return new Hashtable();
        }
        return macFirewallInfo;
    }


}
