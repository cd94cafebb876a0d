package com.adventnet.sym.server.sdp;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Methods to be implemented for add request to helpdesk
 * 
 */
public interface HelpDeskRequestInterface {

    /**
     * Contract each helpdesk backend implements; every operation works on string request ids and
     * mostly returns the server's response as a string.
     */
    public String addRequest(Properties requestDetails, String subject, boolean isA, boolean isUpdate);
    
    public String editRequest(Properties requestDetails, HashMap changes, String requestId);
    
    public String closeRequest(Properties requestDetails, String requestId);
    
    public void deleteRequest(String requestId);
    
    public String addWorklog(Properties requestDetails, HashMap worklog, String requestId);
    
    public String addNotes(Properties requestDetails, String resultString);
    
    public String addResolution(Properties requestDetails, String resultString);
    
    public boolean isValidAuthendicationKey(String authKey)throws Exception;
    
    public String addWorklogForTrialTicket(String authKey);
    
    /**
     * <code>addAttachment</code> method for uploading attachment to request.
     * 
     * @param filePath a <code>String</code> value
     * @param sdpRequestId a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String addAttachment(String filePath, String sdpRequestId );
    
    /**
     * <code>getRequestDetails</code> method returns the details for the given request.
     * 
     * @param sdpRequestId a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String getRequestDetails( String sdpRequestId );
 
    
    public String updateAssetOwnerToSDP( String resourceName,
            String userName, String userEmail, String adDomain, String adServer);

    /**
     * Takes a list of asset names so several assets can be updated in one call.
     */
    public void updateAssetStatus( String resultString, List assetName, String status );

    public void deleteAsset( String requestID, List assetName);

}
