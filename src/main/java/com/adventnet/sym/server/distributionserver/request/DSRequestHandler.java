/*
 * Delivers command requests to the distribution server mapped to a resource, over the notification
 * service. sendRequest first resolves the resource's branch office and checks that the installed
 * distribution server version matches the master agent version, which the shared singleton caches
 * after the first check. It then adds the branch and resource ids to the command properties and
 * builds an XML or JSON buffer. The buffer holds an AgentRequestCommand row, plus AgentParams rows
 * for service, LDAP and AD connector commands. After sending it, the code records the resource as
 * live or down from the reply status.
 */
package com.adventnet.sym.server.distributionserver.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.nsclient.NSResponse;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DSRequestHandler {
    private static Logger logger= Logger.getLogger("NSClientLogger");
    /**
     * Master agent version, fetched on the first compatibility check and reused for every later
     * call on the singleton, so the running instance keeps comparing against that first value.
     */
    private String currentDSVersion = null;
    private int nsserverport = 8027;
	
	/**
	 * Request command codes written into the AgentRequestCommand row; only SERVICE_REQUEST,
	 * LDAP_REQUEST and AD_CONNECTOR_REQUEST also get AgentParams rows, while the others send the
	 * command row alone.
	 */
	public static final int SERVICE_REQUEST         = 51;
	public static final int DS_LOG_PULL             = 52;
	public static final int LDAP_REQUEST            = 53;
	public static final int AD_CONNECTOR_REQUEST     = 54;
	public static final int OSD_IMAGE_REPLICATION_REQUEST = 151;
    
    /**
     * Selects how the request DataObject is serialised: XML under an AgentRequest root, or JSON
     * with optional extra request data.
     */
    public static enum RequestType{
    	SEND_REQUEST_XML,
    	SEND_REQUEST_JSON
    };
    
    private DSRequestHandler(){
        
    }
    
    /**
     * The instance is created when getInstance first loads this holder class, giving one shared
     * handler without explicit locking.
     */
    private static class DSRequestHandlerHelper{
        private static final DSRequestHandler INSTANCE = new DSRequestHandler();
    }
    public static DSRequestHandler getInstance(){
        return DSRequestHandlerHelper.INSTANCE;
    }
    
    private boolean isNIOEnabled(){
        return DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
    }
    
    /**
     * Returns false without asking when resId is null or the notification service is disabled, and
     * also when the live-status query throws IOException, which is logged rather than propagated.
     */
    public boolean isDisServerLive(Long resId){
        boolean isResAlive=false;
        if(resId!=null && isNIOEnabled()){
            try {
                isResAlive=DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resId);
            } catch (IOException ex) {
                logger.log(Level.SEVERE,"Exception while getting resource live status for Dis Server Resource id "+resId,ex);
            }
        }
        return isResAlive;
    }
    
    /**
     * Looks up the branch office DataObject for the resource and returns its BRANCH_OFFICE_ID when
     * the installed DS_VERSION equals the master agent version ignoring case. A version mismatch
     * throws SyMException, and a resource with no DisServerDetails row throws a plain Exception.
     */
    private Long checkDSVersionCompatible(Long resId)throws Exception{
		if(currentDSVersion == null)
			this.currentDSVersion = AgentUtil.getMasterAgentVersion();
        DataObject dObj = BranchOfficeUtil.getBranchOfficeDO(new Criteria(Column.getColumn("DisServerResource", "RESOURCE_ID"), resId, QueryConstants.EQUAL));
        if(!dObj.isEmpty() && dObj.containsTable("DisServerDetails")){
            String installedDSVersion = (String)dObj.getFirstValue("DisServerDetails", "DS_VERSION");
            if(installedDSVersion.equalsIgnoreCase(currentDSVersion)){
            	Long branchOfficeId   = (Long) dObj.getFirstValue("DisServerDetails", "BRANCH_OFFICE_ID");
                return branchOfficeId;
            }
            else{
            	throw new SyMException(70003, "dc.common.DS_VER_INCOMPATIBLE",null);
        }
        }
        else{
            throw new Exception("Resource id "+resId+" has not been mapped to any Distribution server..");
        }
    }
	
    public boolean sendRequest(Long resID, int requestCommand, Properties commandProp) throws Exception
    {
    	return sendRequest(resID, requestCommand, RequestType.SEND_REQUEST_XML, commandProp);
    }
     /**
     * Sends the requested operation to the distribution server mapped to the given resource
     *
     * @param resId
     * @param requestCommand
     * @param requestType
     * @param commandProp
     * @return true if the request was delivered
     * @throws java.lang.Exception
     */
    public boolean sendRequest(Long resId, int requestCommand,RequestType requestType, Properties commandProp) throws SyMException, Exception {
        boolean executed = false;
        NSResponse nsresponse=null;
        try {
        	Long branchID = checkDSVersionCompatible(resId);
        	// Only caller-supplied properties get the branch and resource ids; a null argument is
        	// replaced by empty properties, so service-type commands then carry no AgentParams
        	// rows because no RESOURCE_ID is present.
        	if(commandProp!=null){
        		commandProp.put("BRANCH_OFFICE_ID", branchID);
        		commandProp.put("RESOURCE_ID", resId);
        	}
        	else{
        		commandProp = new Properties();
}

        	String dsRequestBuffer = getDSRequestBuffer(requestCommand,requestType,commandProp);
        	if(dsRequestBuffer!=null){
        		nsresponse = DCApiFactoryProvider.getNotificationServiceAPI().sendRequest(resId,dsRequestBuffer,"DS");
				// Any nonzero status for this resource counts as undelivered: the resource is
				// marked down before the exception, so the live status changes even though the
				// call fails.
				if(nsresponse.getResponseStatus(resId) != 0)
				{
					updateResourceLiveStatus(resId, LiveStatusConstants.resourceDown);
					throw new SyMException(70001,"dc.common.AGENT_NOT_REACHABLE",null);
				}
        		executed = true;
        		updateResourceLiveStatus(resId, LiveStatusConstants.resourceLive);
        	}
        }catch (SyMException exp) {
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred while sending the request : {0}", exp);
            throw new Exception(exp.getMessage());
        }
        return executed;
    }

	private void updateResourceLiveStatus(Long resId, int status)
	{
		SoMUtil.getInstance().updateLiveStatusForOndemand(resId, status);
	}
	
	private String getDSRequestBuffer(int operationType,RequestType requestType, Properties commandProp) throws DataAccessException, Do2XmlConverterException, Exception {
        String dsRequestBuffer = null;
		DataObject requestDO = SyMUtil.getPersistence().constructDataObject();
		Row commandRow = new Row("AgentRequestCommand");
		// The command code is stored as text, so SERVICE_REQUEST becomes "51" in the row.
		commandRow.set("REQUEST_COMMAND", String.valueOf(operationType));
		
		requestDO.addRow(commandRow);
		switch(operationType){
		
		case SERVICE_REQUEST:
		case LDAP_REQUEST:
		case AD_CONNECTOR_REQUEST:
			   requestDO = addOrUpdateServiceReqParams(requestDO, commandProp);
			   break;
	
		}
		switch(requestType){
		    case SEND_REQUEST_JSON :
		    	// SERVICE_REQUEST_DATA, when present, must be a JSONObject; it is attached under
		    	// agentrequestdata beside the converted rows.
		    	if(commandProp!=null){
		    		JSONObject requestDataJSON = (JSONObject) commandProp.get("SERVICE_REQUEST_DATA");
		    		JSONObject nsBufferJSON = Do2JsonConverter.getJsonObject(requestDO);
		    		if(requestDataJSON!=null){
		    			nsBufferJSON.put("agentrequestdata", requestDataJSON);
		    		}
	    			dsRequestBuffer = nsBufferJSON.toString();
		    	}
		    	break;
		    case SEND_REQUEST_XML :
		    	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
    			Do2XmlConverter.transform(requestDO, bytestream, "AgentRequest", true);
    			// The converter writes into a byte buffer, which is decoded as UTF-8 to form the
    			// string that is sent.
    			dsRequestBuffer = bytestream.toString("UTF-8");
				break;
		}

		logger.log(Level.INFO, "Agent Request Buffer : {0}", dsRequestBuffer);
		return dsRequestBuffer;
		}

	private DataObject addOrUpdateServiceReqParams(DataObject requestDO,
			Properties prop) throws Exception {
		DataObject dobject = requestDO;
		// RESOURCE_ID is the one sendRequest put in; with it present, each of SERVICE_REQUEST_ID
		// and REQUEST_FILE_PATH that is set adds one AgentParams row, so a request with both
		// yields two rows.
		Long serviceRequestID = (Long) prop.get("SERVICE_REQUEST_ID");
		Long resourceID = (Long) prop.get("RESOURCE_ID");
		String filePath = (String) prop.get("REQUEST_FILE_PATH");

		if (resourceID != null) {
			if (serviceRequestID != null) {
				addAgentParamsRow(dobject, resourceID, "SERVICE_REQUEST_ID",
						String.valueOf(serviceRequestID));
			}

			if (filePath != null) {
				addAgentParamsRow(dobject, resourceID, "REQUEST_FILE_PATH",
						filePath);
			}
		}
		return dobject;
	}

	private void addAgentParamsRow(DataObject dataObject, Long paramId,
			String paramName, String paramValue) throws DataAccessException {
		Row agentParamsRow = new Row("AgentParams");
		// The resource id serves as AGENT_PARAM_ID for every row, so the rows of one request share
		// it and differ only by PARAM_NAME.
		agentParamsRow.set("AGENT_PARAM_ID", paramId);
		agentParamsRow.set("PARAM_NAME", paramName);
		agentParamsRow.set("PARAM_VALUE", paramValue);
		dataObject.addRow(agentParamsRow);
	}

}
