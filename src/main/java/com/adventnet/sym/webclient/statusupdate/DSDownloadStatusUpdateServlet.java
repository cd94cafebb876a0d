/*
 * Receives status reports that remote-office distribution servers post about patch downloads, and
 * turns each one into work for background queues. Every request goes through service into doPost,
 * which needs a numeric remoteOfficeID and then picks a handler from the actionToCall parameter.
 * Patch download, deleted-patch and dependency-file reports are read as a JSON body, wrapped with
 * the office ID and an action name, and put on the "ds-download-request" queue. URL status reports
 * go to "ds-url-status-request" instead. Store size overruns are not queued but may send a
 * notification mail; no path writes a response body, and errors are only logged.
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.patch.util.PatchStoreCleanupUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DSDownloadStatusUpdateServlet extends GenericServlet
{
    /**
     * Static, so every instance shares it, and all the handlers below log to it.
     */
    public static Logger downloadStatusLogger = Logger.getLogger("PatchManagementLogger");
    
    public static final String ERROR_CODE="errorCode";
    public static final String STATUS="status";
    
    public void service(ServletRequest servletRequest, ServletResponse servletResponse)
            throws ServletException, IOException {
        // The casts assume an HTTP request, and every method, not only POST, is routed to doPost.
        doPost((HttpServletRequest) servletRequest,(HttpServletResponse)servletResponse);
    }
    
    
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
    	try{
            String remoteOfficeIDStr = request.getParameter("remoteOfficeID");
            Long remoteOfficeID = null;
            Long customerID = null;
            // Without a numeric remoteOfficeID the request is ignored silently. The customerID
            // parse is not guarded, so a missing or non-numeric value throws and only the outer
            // catch logs it.
            if(remoteOfficeIDStr!=null && StringUtils.isNumeric(remoteOfficeIDStr.trim())) {
                    remoteOfficeID = Long.parseLong(remoteOfficeIDStr);
                    customerID = Long.parseLong(request.getParameter("customerID"));
            downloadStatusLogger.log(Level.INFO,"DS Download Status Update - Remote Office ID:" +remoteOfficeID+" Customer ID: "+customerID);

            String actionToCall = request.getParameter("actionToCall");
            // No actionToCall means a patch download report. The codes "1" to "4" pick the other
            // handlers, and any other value does nothing.
            if(actionToCall==null) {
                processForPatchDownload(request,remoteOfficeID,customerID);
                }else {
                    	switch (actionToCall) {
                            case "1":
                                processForUrlStatus(request,remoteOfficeID,customerID);
                                break;
                             case "2":
                                 processDeletedPatchesData(request,remoteOfficeID,customerID);
                                 break;
                             case "3":
                                 processSizeExceededData(request,remoteOfficeID,customerID);
                                 break;
                             case "4":
                            	 processForDepFileDownload(request,remoteOfficeID,customerID);
                                 break;
                		}
                	}
        		}
            }catch(Exception e){
            	downloadStatusLogger.log(Level.SEVERE,"Exception while updating DS download status",e);
            }
    }
    
    private  void processForUrlStatus(HttpServletRequest request, Long remoteOfficeID, Long customerID)
	{
		int readCount = 0;
		Reader reader = null;
    	JSONObject jsonObject=null;
    	try
    	{
    		
    		downloadStatusLogger.log(Level.INFO,"Initiated reading DS URL JSON");
    		// The whole body is collected in 500-character chunks until read returns -1. The
    		// reader comes from SYMClientUtil, which is given the request to build it.
    		StringBuilder requestData = new StringBuilder();
    		reader =SYMClientUtil.getInstance().getProperEncodedReader(request,reader);
    		char[] chBuf = new char[500];
    		while ( (readCount = reader.read(chBuf)) > -1)  {
    			requestData.append(chBuf, 0, readCount);
    	}
    		downloadStatusLogger.log(Level.FINE,"DS URL JSON Content: "+ requestData.toString());
    		if(requestData.length() > 0)    		{
    			jsonObject=new JSONObject(requestData.toString());
    			downloadStatusLogger.log(Level.INFO,"Completed reading DS URL JSON");
    		}
    		// Unlike the other handlers, this one adds the IDs into the posted JSON itself rather
    		// than into a wrapper, under the keys remoteOfficeID and customerId.
    		jsonObject.put("remoteOfficeID", remoteOfficeID );
        	jsonObject.put("customerId", customerID );
        	addToDSURLStatusQueue(jsonObject.toString(),customerID,remoteOfficeID);
    	}
    	catch (Exception e) {
    		// Failures here go to standard error, not to downloadStatusLogger.
    		e.printStackTrace();
    	}
	
		finally{
			try{
				if(reader!=null){
					reader.close();
				}
			}catch (IOException e) {
				downloadStatusLogger.log(Level.SEVERE,"Exception while closing the reader object : "+e);
			}
		}
    }

    /**
     * Queues the posted JSON with the action "patch_download"; an empty or unreadable body queues
     * nothing.
     */
    private void processForPatchDownload(HttpServletRequest request,Long remoteOfficeID,Long customerID) throws Exception {
        JSONObject jsonObject = readDSJSONData(request);
        if(jsonObject!=null && jsonObject.length()>0) {
            JSONObject  queueJSON = new JSONObject ();
            queueJSON.put("remoteOfficeID", remoteOfficeID.toString());
            queueJSON.put("dsDownloadData", jsonObject);
			queueJSON.put("action", "patch_download");
            addToDSQueue(queueJSON.toString(), customerID, remoteOfficeID);
        }
    }

 	/**
 	 * Returns the request body parsed as a JSON object, or null when the body is empty or reading
 	 * or parsing fails. A failure is logged, not thrown, so callers must check for null.
 	 */
 	private JSONObject readDSJSONData(HttpServletRequest request)
	{
		Reader reader = null;
    	int readCount = 0;
    	JSONObject jsonObject=null;
		try
		{
			downloadStatusLogger.log(Level.INFO,"Initiated reading DS download JSON");
			StringBuilder requestData = new StringBuilder();
			reader =SYMClientUtil.getInstance().getProperEncodedReader(request,reader);
			char[] chBuf = new char[500];
			while ( (readCount = reader.read(chBuf)) > -1)  {
				requestData.append(chBuf, 0, readCount);
			}
		
			downloadStatusLogger.log(Level.INFO,"DS download JSON Content: "+ requestData.toString());
			if(requestData.length() > 0)
			{
				jsonObject=new JSONObject(requestData.toString());
				downloadStatusLogger.log(Level.FINE,"Completed reading DS download JSON");
			}
		}
		catch (Exception e)
		{
			downloadStatusLogger.log(Level.SEVERE,"Exception while reading DS download JSON content : "+e);
		
		}finally{
			try{
				if(reader!=null){
					reader.close();
				}
			}catch (IOException e) {
				downloadStatusLogger.log(Level.SEVERE,"Exception while closing the reader object : "+e);
			}
		}
		return jsonObject;
	}

    
    /**
     * Every entry here has type 201 and a name built from the two IDs, e.g. customer 1 and office
     * 5 give "1-5-DDR.txt". The three handlers that use it differ only by the action inside qData.
     */
    private void addToDSQueue(String qData,Long customerID,Long remoteOfficeID) throws Exception{
    
    	downloadStatusLogger.log(Level.INFO,"Going to add DS download data to the queue.");
    	DCQueueData queueData = new DCQueueData();
    	queueData.queueDataType=201;
    	queueData.fileName = customerID + "-" + remoteOfficeID+"-"+ "DDR" +".txt";
    	queueData.postTime = System.currentTimeMillis();
    	queueData.queueData = qData;
    	DCQueueHandler.addToQueue("ds-download-request",queueData);
	}

    /**
     * Sends a notification only when the cleanup setting NOTIFY_IF_SPACE_EXCEED parses as true; a
     * missing or empty setting counts as false. The diskSize parameter is read as a number of
     * bytes.
     */
    private void processSizeExceededData(HttpServletRequest request,Long remoteOfficeID,Long customerID) throws Exception {
        String currentStoreSize = request.getParameter("diskSize");
        PatchStoreCleanupUtil psUtil = PatchStoreCleanupUtil.getInstance();
        Boolean NOTIFY_SPACE = Boolean.FALSE;
        String notify = psUtil.cleanupSettings.getProperty("NOTIFY_IF_SPACE_EXCEED");
        if(notify!=null && !notify.equals("")){
            NOTIFY_SPACE = Boolean.parseBoolean(notify);
        }
        if(NOTIFY_SPACE){
            Properties mailProps = new Properties();
            double storeSizeInBytes = Double.parseDouble(currentStoreSize);                    //Converting the store size to GB
            // This is 1024^3 bytes per GB, so 3221225472 bytes give 3, which "###.##" formats as
            // "3 GB", while 1610612736 bytes give "1.5 GB".
            double divideBy = 1.073741824E09;
            double storeSizeInGB = storeSizeInBytes/divideBy;
            DecimalFormat df = new DecimalFormat("###.##");
            mailProps.put("CurrentSize", df.format(storeSizeInGB) + " GB");
            // The office name is added only when the BranchOfficeDetails lookup returns a
            // DataObject. constructStoreCleanupMailProps then fills in the rest of the mail
            // properties before sending.
            DataObject roDO = SyMUtil.getPersistence().get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, QueryConstants.EQUAL));
            if(roDO != null){
                String remoteOfficeName = (String)roDO.getFirstValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
                mailProps.put("RemoteOffice", remoteOfficeName);
            }
            mailProps = psUtil.constructStoreCleanupMailProps(mailProps);
            downloadStatusLogger.log(Level.INFO, "Mail props: "+mailProps.toString());
            SyMUtil.getInstance().sendMail(mailProps);
        }
        else {
            downloadStatusLogger.log(Level.WARNING,"Notification setting not enabled");
        }
    }


    /**
     * Same wrapping as processForPatchDownload, with the action "ds_patch_store_cleanup".
     */
    private void processDeletedPatchesData(HttpServletRequest request,Long remoteOfficeID,Long customerID) throws Exception {
    	JSONObject deletedPatchData = readDSJSONData(request);
        if(deletedPatchData!=null && deletedPatchData.length()>0) {
            JSONObject  queueJSON = new JSONObject ();
            queueJSON.put("remoteOfficeID", remoteOfficeID.toString());
            queueJSON.put("dsDownloadData", deletedPatchData);
			queueJSON.put("action", "ds_patch_store_cleanup");
            addToDSQueue(queueJSON.toString(), customerID, remoteOfficeID);
        }        
    }

    /**
     * Type 202 on its own queue; customer 1 and office 5 give the file name
     * "1-5-Ds_URL_status.txt".
     */
    private void addToDSURLStatusQueue(String qData, Long customerID, Long remoteOfficeID) throws Exception{
        
    	downloadStatusLogger.log(Level.INFO,"Going to add DS download data to the queue.");
    	DCQueueData queueData = new DCQueueData();
    	queueData.queueDataType=202;
    	queueData.fileName = customerID + "-" + remoteOfficeID+"-"+ "Ds_URL_status" +".txt";
    	queueData.postTime = System.currentTimeMillis();
    	queueData.queueData = qData;
    	DCQueueHandler.addToQueue("ds-url-status-request",queueData);
	}

    /**
     * Same wrapping again, with the action "dep_file_download".
     */
    private void processForDepFileDownload(HttpServletRequest request,Long remoteOfficeID,Long customerID) throws Exception {
        JSONObject jsonObject = readDSJSONData(request);
        if(jsonObject!=null && jsonObject.length()>0) {
            JSONObject  queueJSON = new JSONObject ();
            queueJSON.put("remoteOfficeID", remoteOfficeID.toString());
            queueJSON.put("dsDownloadData", jsonObject);
			queueJSON.put("action", "dep_file_download");
            addToDSQueue(queueJSON.toString(), customerID, remoteOfficeID);
        }
    }
}
