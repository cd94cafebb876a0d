/*
 * Receives requests from a desktop agent's tray icon and turns them into help desk tickets or
 * notification mails, and answers the agent's status queries. doPost screens the request
 * parameters, then either stores an uploaded screenshot (action "Image") or reads the request body
 * and sends it through the help desk integration or by mail. Screenshots go through a
 * per-customer, per-resource temp path that the upload and the later send both compute from the
 * same parameters, so the upload must come first. doGet answers numbered OperationType queries:
 * server liveness, whether mail or the help desk is configured, next scan times, and recent logons
 * from the database.
 */
package com.adventnet.sym.webclient.statusupdate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.mesolutions.notification.NotificationTaskUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.SettingsUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.mailmanager.MailManager;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servlet also implements SdpRequestConstants, whose constants become visible unqualified
 * here.
 */
public class AgentTrayIconServlet extends HttpServlet implements SdpRequestConstants{
    /**
     * The instance logger is set in the constructor, so each object, including the one the
     * container creates, logs to the same "AgentTrayIconLogger" name.
     */
    Logger logger;
    /**
     * Static logger shared by the help desk ticket, description, image-copy and URL-encoding
     * helpers.
     */
    private static Logger sdplogger = Logger.getLogger("SDPIntegrationLog");
    /**
     * The WEBAPPS and DESKTOPCENTRAL names are joined under server.home by imageDirectory to form
     * the web root that holds the copied help desk images.
     */
    private static final String WEBAPPS = "webapps";
    private static final String DESKTOPCENTRAL = "DesktopCentral";
    private static final String SDP_REQUEST_IMAGES = "sdp_request_images";
    /**
     * Holds only the object made by getInstance; the constructor never assigns it, so the
     * container's servlet object and this one are distinct.
     */
    private static AgentTrayIconServlet instance = null;

    /**
     * Lazily creates the shared object on the first call and returns the same object afterwards.
     */
    public static AgentTrayIconServlet getInstance(){
        if(instance == null){
            instance = new AgentTrayIconServlet();
        }
        return instance;
    }

    public AgentTrayIconServlet(){
        logger = Logger.getLogger("AgentTrayIconLogger");
    }

    /**
     * Every check below runs before any file or database work, and each rejection answers 403 with
     * "Request Refused" and stops. Parameters that are absent skip their check, so a missing
     * customerId or resourceId gets through here and fails later where it is parsed or used in a
     * path.
     */
    public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
        String action = request.getParameter("action");
        String videoFileName = request.getParameter("filename");
        String compName=request.getParameter("computerName");
        String resourceId=request.getParameter("resourceId");
        String customerIdParam=request.getParameter("customerId");
        // The computer name and file name later become path segments (the video folder and file),
        // so names that FileUploadUtil flags are refused here.
        if (compName!=null && FileUploadUtil.hasVulnerabilityInFileName(compName)) {
        	 logger.log(Level.WARNING, "AgentTrayIconServlet : Going to reject the request from: compName:{0}",new Object[]{compName});
       	  	response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
       	  	return;
        }
        if (videoFileName!=null && FileUploadUtil.hasVulnerabilityInFileName(videoFileName)) {
        	 logger.log(Level.WARNING, "AgentTrayIconServlet : Going to reject the  request from: compName:{0} as file name has vul string",new Object[]{compName});
       	  	response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
       	  	return;
        }
        // StringUtils.isNumeric accepts only digits, so "101" passes while "-1", "1.0" or "../x"
        // are refused; resourceId and customerId are path segments and query values below.
        if (resourceId!=null && !(StringUtils.isNumeric(resourceId))) {
        	 logger.log(Level.WARNING, "AgentTrayIconServlet : Going to reject the  request from: compName:{0} as resourceID is not numeric",new Object[]{compName});
       	  	response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
       	  	return;
        }
        if (customerIdParam!=null && !(StringUtils.isNumeric(customerIdParam))) {
        	 logger.log(Level.WARNING, "AgentTrayIconServlet : Going to reject the  request from: compName:{0} as customerId is not numeric",new Object[]{compName});
       	  	response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
       	  	return;
        }
        
        // For an image upload, "Success" is written even when downLoadImageFile fails, because
        // that method catches its own exceptions.
        if(action != null && action.equalsIgnoreCase("Image")){
            downLoadImageFile(request);
            PrintWriter out = response.getWriter();
            out.println("Success");
        }
        else{
            // Any action other than "Image", including a missing one, is treated as a help desk
            // request whose text is the request body.
            sendNotification(request,response);
        }

    }

    /**
     * Reads the body, then routes it to the help desk integration when HTR mode is on, or to mail
     * otherwise. It writes one status line of the form "Status :N|Msg :key|", where N is 1 for
     * success, 2 for ticket created but video attachment failed, and 0 for failure. Temporary
     * screenshots and type "2" videos are removed afterwards. All exceptions are logged and never
     * propagate to doPost.
     */
    private void sendNotification(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
        try{
        byte[] data = null;
        int length = 1;
        Reader reader = null;
        // getProperEncodedReader returns the reader to use for the body; the null passed in is
        // only a placeholder the call replaces.
        reader = new SYMClientUtil().getProperEncodedReader(request,reader);
        int read = 0;
        char chBuf[] = new char[500];

        StringBuilder strBuilder = new StringBuilder();

        // Reads the whole body in 500-char chunks until read returns -1; each chunk appends only
        // the count actually read, so a 1200-char body takes chunks of 500, 500 and 200.
        while ((read = reader.read(chBuf)) > -1) {
            strBuilder.append(chBuf, 0, read);
        }

        int mailStatus = 0;
        String sdpStatus = "";
        
        // "yes" (any case) means the agent uploaded a screenshot beforehand with action=Image to
        // the path getImageFilePath derives.
        String isScreenShotAttached = request.getParameter("screenShotAttached");
        String video_type = request.getParameter("video_type");
        // The writer is taken before the inner try so the catch can still print the failure
        // status.
        PrintWriter mailorsdpOut = response.getWriter();
        try{
            String fromAddress = request.getParameter("FromAddress");
            String fromName = request.getParameter("FromName");
            // parseLong throws NumberFormatException on a missing or non-numeric customerId, which
            // the catch below turns into the mail failure status line.
            Long customerId = Long.parseLong(request.getParameter("customerId"));
            // The recipient is the customer's help desk mail address and may be null; sendMail
            // rejects a null recipient, but the help desk branch never uses it.
            String to = getEMailAddress(customerId);
            String ccAddress = request.getParameter("CcAddress");
             
            logger.log(Level.INFO,"to : "+to);
            logger.log(Level.INFO,"FromAddress : "+fromAddress);
            logger.log(Level.INFO,"ccAddress : "+ccAddress);
            logger.log(Level.INFO, "Received HelpDesk details from agent "+request.getRemoteHost());
            logger.log(Level.INFO, "Received data : "+strBuilder.toString());
            // The body is wrapped in pre tags; getDescription later cuts the text back out between
            // them, so this wrapping and that trimming must stay in step.
            StringBuilder formattedString = new StringBuilder();
            formattedString.append("<pre>");
            formattedString.append(strBuilder.toString());
            formattedString.append("</pre>");
            logger.log(Level.INFO, "Received data formattedString : "+formattedString.toString());
            Properties mailDataProps = new Properties();
            // The attachment path is always the same temp file for a given customer and resource,
            // written earlier by downLoadImageFile.
            if(isScreenShotAttached != null && isScreenShotAttached.equalsIgnoreCase("yes")){
                String absoluteFileName = getImageFilePath(request);
                mailDataProps.put("agent_screenshot_path",absoluteFileName);
                mailDataProps.put("hasAttachment","yes");
                METrackParamManager.incrementMETrackParams("ScreenShotCount");
            }
            else{
                mailDataProps.put("hasAttachment","no");
            }
            // In HTR integration mode no mail is sent; the status text from sendRequestToSdp picks
            // the reply, for example "Successvfail" gives "Status :2|Msg
            // :dc.agent.sdp.helpdesk.request.success_videofail|".
            if (SolutionUtil.getInstance().isHTRIntegrationMode()) {
                    sdpStatus=sendRequestToSdp(customerId, request, formattedString.toString(), true);
                    if(sdpStatus.equals("Success")){
                        mailorsdpOut.println("Status :"+1+"|Msg :"+"dc.agent.sdp.helpdesk.request.success"+"|");
                    }else if(sdpStatus.equals("Successvfail")){  
                    	 mailorsdpOut.println("Status :"+2+"|Msg :"+"dc.agent.sdp.helpdesk.request.success_videofail"+"|");
                     
                    }else{
                        mailorsdpOut.println("Status :"+0+"|Msg :"+"dc.agent.sdp.helpdesk.request.failure"+"|");
                    }
            }else {  //mail integration
            // Optional sender, cc and display name are only put into the properties when
            // non-empty; sendMail itself receives them again as arguments.
            mailDataProps.put("toAddress", to);
             if(fromAddress != null && !fromAddress.equals("")){
                    mailDataProps.put("mail.fromAddress",fromAddress);
             }
             if( ccAddress != null && !ccAddress.equals("")){
                    mailDataProps.put("mail.ccAddress",ccAddress);
                }
            if( fromName != null && !fromName.equals("")){
                    mailDataProps.put("mail.fromName",fromName);
               }
            // The subject argument is null because sendMail builds its own subject from the
            // message; the result is 1 on success and 0 otherwise.
            mailStatus = sendMail(request,mailDataProps,null,to, fromName, fromAddress,  ccAddress, formattedString.toString());
            if(mailStatus == 1){
                mailorsdpOut.println("Status :"+1+"|Msg :"+"dc.agent.sdp.mail.notify.success"+"|");
            } else {
                mailorsdpOut.println("Status :"+0+"|Msg :"+"dc.agent.sdp.mail.notify.failure"+"|");
            } 
            
            }              
        } catch (Exception e) {
        	 // Reached for a bad customerId, a null recipient rethrown from sendMail, or any
        	 // failure inside either branch; the reply is always the mail failure key, even in
        	 // help desk mode.
        	 logger.log(Level.WARNING, "Exception while sending help desk request", e);
            mailorsdpOut.println("Status :"+0+"|Msg :"+"dc.agent.sdp.mail.notify.failure"+"|");
        }       
        // After sending, the temp screenshot is removed so the next upload for the same customer
        // and resource starts fresh; the copy made for the help desk link lives under a different
        // directory and is kept.
        if( (mailStatus==1 || sdpStatus!= null) && isScreenShotAttached != null && isScreenShotAttached.equalsIgnoreCase("yes")){
            String absoluteFileName = getImageFilePath(request);
            boolean isExist = ApiFactory.getFileAccessAPI().isFileExists(absoluteFileName);
            if(isExist){
                ApiFactory.getFileAccessAPI().deleteFile(absoluteFileName);
            } 
        }
         // Every request that names a video type counts toward the video usage counter, whatever
         // the send result.
         if(video_type !=null){
        	 METrackParamManager.incrementMETrackParams("VideoCount"); 
        	 }
        // Type "2" videos were sent as attachments, so the stored file is deleted; type "1" videos
        // are only linked by URL and are deleted elsewhere only when sending fails.
        if (video_type !=null && video_type.equals("2")){
        	 deleteVideoFile(request);
        }        
        }catch(Exception ex){
        	 // Catches failures outside the inner try, such as reading the body or cleaning up
        	 // files, and only logs them; the client may then get no status line.
        	 logger.log(Level.WARNING, "Exception occured in AgentTrayIconServlet while doPost", ex);
        }
    }
    /**
     * Builds a property set for a new help desk request and hands it to the on-premise request
     * object, the OD request object, or both, depending on which integration flags are on. When
     * both flags are on, the OD call runs second and its response is the one parsed. The parsed
     * status (for example "Success") can gain a "vfail" suffix when a type "2" video attachment
     * fails. Only DataAccessException and JSONException are caught here; other exceptions reach
     * the caller.
     */
    public String sendRequestToSdp(Long customerId, HttpServletRequest request,String remarks, boolean isNotTrial) throws Exception{
       String sdpStatus="",responsefromSdp = "";
       try {
	   	        Properties propRequest = new Properties();
	       		boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
	       		String computerName = request.getParameter("computerName");
	       		String userName  = request.getParameter("userName");
	       		String domainName = request.getParameter("domainName");
	       		String remoteOffice = request.getParameter("remoteOffice");
	       		String customerName = request.getParameter("customerName");
	       		String videoType = request.getParameter("video_type");
	       		boolean isWorkLogEnabled =false;
	       		String video_sent_status="";
	       		// When a customer id is given, the account name comes from the customer record and
	       		// replaces any customerName request parameter.
	       		if(customerId!=null)
	            customerName =CustomerInfoUtil.getInstance().getCustomerName(customerId);
	       		// The ENABLE_RDS worklog flag is read only for trial-style calls (isNotTrial
	       		// false); sendNotification always passes true, so its requests never enable the
	       		// worklog.
	       		if (!isNotTrial) {
	       			String sdpRdsWorklogEnableStr = request.getParameter("ENABLE_RDS");
	       			if (sdpRdsWorklogEnableStr!=null && sdpRdsWorklogEnableStr.equalsIgnoreCase("true")) { 
	       				isWorkLogEnabled=true;
	     			}
	     		}
	       		// The subject comes from MailManager for id 88 and the remarks, with the
	       		// configured prefix put in front.
	       		String subject = appendSubjectPrefix(request, MailManager.getInstance().getMailSubject(88, remarks));
	       		// Passing true makes getDescription take only the text between the pre tags that
	       		// sendNotification added.
	       		String description = getDescription(request, remarks, true);
	       		String fromEmail = request.getParameter("FromAddress");
	       		String ccAddress = request.getParameter("CcAddress");
	       		boolean bserviceDeskODEnabled=SolutionUtil.getInstance().isSDPODIntegrationMode();	
	       		// In the on-premise mode the agent's login name and domain are mapped to the help
	       		// desk user name before it becomes the requester.
	       		if (bServiceDeskEnabled){
		       			 userName = SDPAPIIntegrationUtil.getInstance().getUserNameForLoginName(userName, domainName);
	       		}	
	       		if(userName!=null)
	       		propRequest.setProperty("requester", userName);
	            if(fromEmail!=null)
	            propRequest.setProperty("requesterEmail", fromEmail);
	       		if (computerName != null)
	            propRequest.setProperty("asset", computerName);
	       		if (domainName != null)
	            propRequest.setProperty("DOMAIN_NAME", domainName);
	       		if (remoteOffice != null)
	            propRequest.setProperty("site", remoteOffice);
	       		// The subject key differs by mode: "SUBJECT" for the OD integration and "subject"
	       		// otherwise.
	       		if (subject != null) {
	       			if(bserviceDeskODEnabled){
	       				propRequest.setProperty("SUBJECT", subject);
	       			}else{
	       				propRequest.setProperty("subject", subject); 
	       			}
	       		}
	       		if (description != null)
	       			propRequest.setProperty("DESCRIPTION", description); 	         
	            if (customerName != null)
	            propRequest.setProperty("account", customerName);
	            // A non-empty cc list becomes "interestedParty" for the on-premise mode and
	            // "EMAILS_TO_NOTIFY" for the OD mode; both keys are set when both modes are on.
	            if(!(ccAddress==null) && !(ccAddress.equals(""))){
	            if(bServiceDeskEnabled){
	             propRequest.setProperty("interestedParty", ccAddress);
	            }if(bserviceDeskODEnabled){
	            	propRequest.setProperty("EMAILS_TO_NOTIFY", ccAddress);
	               }
	        	} 
	            // If neither integration flag is on, no request is sent and responsefromSdp stays
	            // "", which is then passed to the status parser as is.
	            if(bServiceDeskEnabled){
	            	responsefromSdp=HelpDeskFactory.getRequestObject().addRequest(propRequest, "ADD_REQUEST", isNotTrial, isWorkLogEnabled);
	            } 
	            if (bserviceDeskODEnabled) {
	            	responsefromSdp=HelpDeskFactory.getSDPODRequestObject().addRequest(propRequest, "ADD_REQUEST", isNotTrial, false);
	    		}         
			     // These operation keys are added after the add calls, so they reach only the
			     // status parser, not the request itself.
			     propRequest.setProperty("OPERATION_NAME", "ADD_REQUEST");
			     propRequest.setProperty("TYPE_OF_OPERATION", "ADD_REQUEST");
			     propRequest.setProperty("IS_NOT_TRAIL", String.valueOf(isNotTrial));
			     propRequest.setProperty("IS_WORKLOG_ENABLED", String.valueOf(isWorkLogEnabled));
			     // The status string decides the caller's reply; "Success" is the value
			     // sendNotification checks for exactly.
			     sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propRequest);
			    // Only type "2" videos on a successful request are uploaded as attachments; the
			    // work order id comes from the "operation" object of the JSON response.
			    if(videoType !=null &&  videoType.equals("2")&& sdpStatus.equalsIgnoreCase("success")){
				    JSONObject responseJSON = new JSONObject(responsefromSdp);
	        		JSONObject operationResponse = responseJSON.getJSONObject("operation");
	        		String workOrderID =SDPODIntegrationUtil.getInstance().getWorkOrderId(operationResponse);
		   			String videoFile =getVideoFileLocation(request);
	        		if (bServiceDeskEnabled) {
		   			 video_sent_status= HelpDeskFactory.getRequestObject().addAttachment(workOrderID,videoFile);
	         	  }
		   			if (bserviceDeskODEnabled) {
		   				video_sent_status= HelpDeskFactory.getSDPODRequestObject().addAttachment(workOrderID,videoFile);	   		      
		   			}
		   		}
			     // A type "1" video would only have been linked in the description, so when the
			     // request fails the stored file is removed.
			     if(request.getParameter("video_type")!=null && request.getParameter("video_type").equals("1") && !sdpStatus.equalsIgnoreCase("success")){
		   	      deleteVideoFile(request);			      
			   }
			     // video_sent_status stays "" when no attachment was tried, so only a tried and
			     // failed upload turns "Success" into "Successvfail".
			     if(!(video_sent_status.equals(""))&& !video_sent_status.equalsIgnoreCase("success")){
				       sdpStatus=sdpStatus+"vfail";
			     }
	        }catch(DataAccessException| JSONException ex ){
	        	// These two failures are logged and the method returns whatever sdpStatus held, ""
	        	// if the status was never parsed.
	        	sdplogger.log(Level.WARNING, "sendRequestToSdp Exception", ex); 
	        }
    return sdpStatus;  
    }  
    /**
     * Returns the UTF-8 URL-encoded form, for example "a b&c" becomes "a+b%26c"; null or empty
     * input, or an encoding error, yields "".
     */
    public String  encodeParameter(String param){
    	String encodedParam="";
    	try{
			 if (!(param==null) && !(param.equals(""))) { 
				   encodedParam=URLEncoder.encode(param,"UTF-8");
			}
    	}catch(Exception ex){
    		 sdplogger.log(Level.WARNING, "encodeParameter Exception", ex); 
    	}
    	return encodedParam;
    }
    
/**
 * Builds the help desk or mail body: the remarks text, an HTML link to the screenshot copy and a
 * link to a type "1" video when present, followed by the sender note from appendNote. Screenshots
 * and videos are registered through SolutionUtil so the links can fetch them by id from
 * retrieveHelpdeskFile.do. Any exception is logged and "" is returned.
 */
public String getDescription(HttpServletRequest request, String remarks,boolean trimRemarks){
    	String description = "";
		try {
			String content=remarks;
	    	// With trimming, "x<pre>hello</pre>" gives begin 1 and end 12, so content becomes
	    	// substring(6, 12), which is "hello".
	    	if(trimRemarks){
	    		int begin=remarks.lastIndexOf("<pre>");
	    		int end=remarks.indexOf("</pre>");
	    		// Only a missing opening tag is checked; the literal "Error" then becomes the
	    		// description.
	    		if(begin==-1){
	    			return "Error";
	    		}
	    		 content=remarks.substring(begin+5,end);
	    	}
	        if (content!=null ){
    		   // Attaching a screenshot here copies the temp image into the web-served HelpDesk
    		   // folder, so this step must run before sendNotification deletes the temp file.
    		   String isScreenShotAttached = request.getParameter("screenShotAttached");
			   if(isScreenShotAttached != null && isScreenShotAttached.equalsIgnoreCase("yes")){
            	    String sdpimagepath=getSDPImagePath(request);
					 sdplogger.log(Level.INFO, "---------------------sdp_image_path---------------------"+sdpimagepath);
					 StringBuffer baseURLStr = getDCURL();
					 // The registered path is rebuilt under the customer's server data dir from
					 // the copy's path, starting at its last "HelpDesk". For example
					 // "…/server-data/7/HelpDesk/Office/101/PC1_1700.png" keeps
					 // "HelpDesk/Office/101/PC1_1700.png".
					 String server_home=DCMetaDataUtil.getInstance().getServerDataDir(Long.valueOf(request.getParameter("customerId")));
					 String fs=File.separator;
					 String videoFile=server_home+fs+sdpimagepath.substring(sdpimagepath.lastIndexOf("HelpDesk"));
					 SolutionUtil.getInstance().updateHelpDeskVideoFileDetails(videoFile,Long.parseLong(request.getParameter("customerId")));
					 String videoPropsId=SolutionUtil.getInstance().getVideoFileID(videoFile);
					 // The link points back to this server through getDCURL and names the stored
					 // file only by the id returned from the registration.
					 baseURLStr.append("retrieveHelpdeskFile.do?actionToCall=retrieveHelpdeskFiles&"+"videopropsId="+videoPropsId);
					 String imageUrl = "Attached Screenshot :  " + " <a href='" + baseURLStr + "' target='_blank' style='color:blue;'><u>"+ "click here" + "</u></a>";
					 sdplogger.log(Level.INFO, "---------------------Image URL to SDP---------------------"+ imageUrl);
            	   if(!(sdpimagepath==null) || !(sdpimagepath.equals(""))){
            	  content = new StringBuffer(content).append(imageUrl).append("\n\n").toString();
            	 }
            }
			 // Type "1" videos are shared as a link to the stored file rather than as an
			 // attachment; the file path is the one the agent's upload used.
			 if (request.getParameter("video_type")!=null && request.getParameter("video_type").equals("1")){
					 StringBuffer baseURLStr = getDCURL();
				     String videoFile=getVideoFileLocation(request);
				     SolutionUtil.getInstance().updateHelpDeskVideoFileDetails(videoFile,Long.parseLong(request.getParameter("customerId")));
					 String videoPropsId=SolutionUtil.getInstance().getVideoFileID(videoFile);
				     baseURLStr.append("retrieveHelpdeskFile.do?actionToCall=retrieveHelpdeskFiles&"+"videopropsId="+videoPropsId);
				     String videoURL = "\n\n "+ "Attached Video Link :  " + " <a href='" + baseURLStr + "' target='_blank' style='color:blue;'><u>"+ "click here" + "</u></a>";
				     sdplogger.log(Level.INFO, "---------------------Video URL to SDP---------------------"+ videoURL);
					 if(!(videoFile==null) || !(videoFile.equals(""))){
					    content = new StringBuffer(content).append(videoURL).append("\n\n").toString();
					 }
			 }
   		     // The note is appended after the links, separated by a blank line.
   		     description = appendNote(request, content);
	        }
       }catch(Exception ex){
    		 sdplogger.log(Level.WARNING, "getDescription Exception", ex); 
    	}
    return description;
	}
	  
/**
 * Puts the configured subject prefix in front of the subject; a failure while reading it returns
 * "" rather than the bare subject.
 */
public String appendSubjectPrefix(HttpServletRequest request,String subject){
		 String subwithPrefix="";
	try{
		subwithPrefix = new StringBuffer(subject).insert(0, SettingsUtil.getsubjectPrefix(request)).toString();
	}catch(Exception ex){
		logger.log(Level.WARNING, "appendSubjectPrefix Exception", ex);
	}
    return subwithPrefix;	
  }

  /**
   * Copies the temp screenshot into
   * <imageDirectory>/server-data/<customerId>/HelpDesk/<remoteOffice>/<resourceId>, under the name
   * <computerName>_<millis>.<type>, and returns the copy's path. The millisecond stamp keeps each
   * request's copy separate. Errors are logged; the return is "" if they happen before the path is
   * built.
   */
  public String getSDPImagePath(HttpServletRequest request) {
	  String sdpImagePath="";
	  try{
		    String currentImagePath = getImageFilePath(request);
	        File currentFile = new File(currentImagePath); // get the current image path
	        String customerId = request.getParameter("customerId");
	        String remoteOffice=request.getParameter("remoteOffice");
	        String resourceId =request.getParameter("resourceId");
	        String computerName =request.getParameter("computerName");
	        String baseDir = imageDirectory();
	        String fs = java.io.File.separator;
	        Calendar cal = Calendar.getInstance();
	        // helpDeskDir is the fixed root the request-controlled remoteOffice and resourceId
	        // segments must stay inside.
	        String helpDeskDir = baseDir + fs + "server-data" + fs + customerId +fs+"HelpDesk";
	        baseDir = helpDeskDir+fs+remoteOffice + fs + resourceId ;
	        // Canonical comparison rejects segments that climb out; for example a remoteOffice of
	        // "../../x" resolves outside helpDeskDir and raises IOException.
	        if (!isWithinDirectory(helpDeskDir, baseDir)) {
	            throw new IOException("Invalid directory : " + baseDir);
	        }
	        boolean isDirExist = ApiFactory.getFileAccessAPI().isFileExists(baseDir);
	        if (!isDirExist) {
	            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
	        }
	        // The same image type names the file extension and, upper-cased, the ImageIO format
	        // used to re-encode it.
	        String imageType = SettingsUtil.getAgentImageType(request);
	        // The path is set before the image is read and written, so a failure during the copy
	        // still returns this path.
	        sdpImagePath= baseDir + fs + computerName + "_" + cal.getTimeInMillis() + "." + imageType;
	        File sdpImageFile = new File(sdpImagePath);
	        // Decoding and re-encoding the image, rather than copying bytes, writes the copy in
	        // the configured format.
	        BufferedImage image = ImageIO.read(currentFile);
	        ImageIO.write(image, imageType.toUpperCase(), sdpImageFile);	
	  }catch(Exception ex){
	  sdplogger.log(Level.WARNING, "getSDPImagePath Exception", ex);	
	  }
	  return sdpImagePath;
	 }
	
	  /**
	   * Resolves both paths to canonical form and accepts the base itself or anything below it.
	   * The added separator stops a sibling such as "/data/HelpDesk2" from matching the base
	   * "/data/HelpDesk".
	   */
	  private static boolean isWithinDirectory(String baseDir, String path) throws IOException {
	      String base = new File(baseDir).getCanonicalPath();
	      String target = new File(path).getCanonicalPath();
	      // For base "/a/HelpDesk", "/a/HelpDesk/Office/101" passes and "/a/Other" fails.
	      return target.equals(base) || target.startsWith(base + File.separator);
	  }

	  /**
	   * Canonicalising server.home resolves any ".." or links once, so the prefix that
	   * isWithinDirectory compares is stable; a missing server.home property makes new File(null)
	   * throw.
	   */
	  public static String imageDirectory() throws Exception{
        String baseDir = new File(System.getProperty("server.home")).getCanonicalPath();
        String fs = java.io.File.separator;
        baseDir = baseDir + fs+WEBAPPS + fs+DESKTOPCENTRAL;
        return baseDir;
    }

    /**
     * Creates the directory if needed and returns <DC temp
     * dir>/agent_sceenshots/<customerId>/<resourceId>/dc_agent_sc.<type>. The same path is used
     * for upload, attachment and deletion. For example customer 7, resource 101 and type png give
     * ".../agent_sceenshots/7/101/dc_agent_sc.png".
     */
    private String getImageFilePath(HttpServletRequest request) throws Exception{
        String baseDir = DCApiFactoryProvider.getDCUtilAccessAPI().getDCTempDirectory();
        logger.log(Level.WARNING,"absolute Dir {0} ",new Object[]{baseDir});
        String customerId = request.getParameter("customerId");
        String imageType = SettingsUtil.getAgentImageType(request);
        String resourceId = request.getParameter("resourceId");
        String fs = java.io.File.separator;
        baseDir = baseDir + fs+"agent_sceenshots" + fs + customerId + fs + resourceId ;
        boolean isDirExist = ApiFactory.getFileAccessAPI().isFileExists(baseDir);
        if(!isDirExist){
            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
        }
        // The file name is fixed, so a new upload for the same customer and resource overwrites
        // the previous screenshot.
        String absoluteFileName = baseDir + File.separator + "dc_agent_sc." + imageType;
        return absoluteFileName;
    }

    /**
     * Decodes the request body as an image and writes it to the temp screenshot path in the
     * configured format. Failures are printed, not rethrown, so the caller cannot tell them apart
     * from success. The finally block always tries to close the output stream.
     */
    private void downLoadImageFile(HttpServletRequest request) {
         OutputStream imgStream = null;
	        try {
                // The body is read before the path is built; if ImageIO cannot decode it, image is
                // null and the write that follows throws, which the catch handles.
                BufferedImage image = ImageIO.read(request.getInputStream());
                String absoluteFileName = getImageFilePath(request);
                imgStream = ApiFactory.getFileAccessAPI().writeFile(absoluteFileName);
                String imageType = SettingsUtil.getAgentImageType(request);
                ImageIO.write(image, imageType.toUpperCase(), imgStream);

            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                try {
                    if(imgStream != null){
                        imgStream.close();
                    }
                }
                catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while closing stream", e);
                }
            }
    }
    /**
     * Returns the EMAIL_ADDR of the first row whose MODULE is "Help_Desk" and SEND_MAIL is true,
     * joined to the customer through EMailAddrToCustRel, or null when no row matches. Only the
     * first row is used when several match.
     */
    public String getEMailAddress(Long customerId) throws Exception
    {
        String strEMailAddr = null;
        Column col1 = Column.getColumn("EMailAddr", "MODULE");
        Column col2 = Column.getColumn("EMailAddr", "SEND_MAIL");
        Criteria crit = new Criteria(col1, "Help_Desk", QueryConstants.EQUAL,false);
        crit = crit.and(col2,Boolean.TRUE, QueryConstants.EQUAL,false);
        crit = crit.and(Column.getColumn("EMailAddrToCustRel", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(Table.getTable("EMailAddr"));
        // The inner join keeps only addresses related to some customer, so the customer criterion
        // can filter on the relation table.
        query.addJoin(new Join("EMailAddr", "EMailAddrToCustRel", new String[] { "EMAIL_ADDR_ID" },new String[] { "EMAIL_ADDR_ID" },  Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(query);
        if (!dobj.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            Iterator iter = dobj.getRows("EMailAddr");
            Row row = (Row) iter.next();
            buffer.append((String) row.get("EMAIL_ADDR"));
            strEMailAddr = buffer.toString();
        }
        return strEMailAddr;
    }

    /**
     * Sends the help desk mail and returns 1 when the mail API reports Status true and 0
     * otherwise. The body has one of three forms: a screenshot attachment, a type "2" video
     * attachment, or an inline description with links. A null recipient and other failures are
     * logged and rethrown to the caller.
     */
    public int sendMail(HttpServletRequest request,Properties mailDataProps,String subject,String strToAddress, String fromName, String fromAddress, String ccAddress, String message)throws Exception{
        try {
            boolean status;
            MailManager obj = MailManager.getInstance();
            // The video path is built up front even when no video was sent; building it parses
            // customerId and needs the request parameters.
            String videoFile=getVideoFileLocation(request);
            // Without a recipient address the method throws; sendNotification then answers with
            // the failure status.
            if(strToAddress == null){
                logger.log(Level.INFO, "E-Mail address is null");
                throw new Exception("E-Mail address is null");
            }
            MailDetails mailDetails = new MailDetails(fromAddress,strToAddress);
                mailDetails.senderDisplayName = fromName;
                String mailSubject = appendSubjectPrefix(request,obj.getMailSubject(88,message));
                mailDetails.subject = mailSubject;
                mailDetails.ccAddress = ccAddress;
            // The screenshot check wins, so a request with both a screenshot and a type "2" video
            // attaches only the screenshot.
            String isAttachment   = (String)mailDataProps.get("hasAttachment");
            if(isAttachment != null && isAttachment.equalsIgnoreCase("yes") ){
                String att[] = {(String)mailDataProps.get("agent_screenshot_path")};
                    String content = obj.getMailContent(88,message);
                    mailDetails.bodyContent = appendNote( request,content);
                    mailDetails.attachment	= att;
            }
            else if (request.getParameter("video_type")!=null && request.getParameter("video_type").equals("2")) {
                    String content = obj.getMailContent(88,message);
                    mailDetails.bodyContent = appendNote( request,content);
                    String att[]={videoFile};
            	    mailDetails.attachment	= att;  
            } 
                else {
                    // In the fallback branch the full message, pre tags included, is kept
                    // (trimRemarks false), and then every "</pre>" is removed from the rendered
                    // mail content.
                    message = getDescription(request, message, false);
                    String content = obj.getMailContent(88,message);
                    content = content.replaceAll("</pre>","");
                    mailDetails.bodyContent = content;
                    mailDetails.attachment = null;
            }
            // The send result is read from the JSON the mail API returns, under the key "Status".
            status = ApiFactoryProvider.getMailSettingAPI().sendMail(mailDetails).getBoolean("Status");
            // A type "1" video was only linked, so a failed mail removes the stored file.
            if (request.getParameter("video_type")!=null && request.getParameter("video_type").equals("1") && !status){
      	      deleteVideoFile(request);
		     }
            // Returns an int, not a boolean, for sendNotification, which treats exactly 1 as
            // success.
            return (status==true ? 1 : 0);
        } catch (Exception ex) {
        	 logger.log(Level.WARNING, "Exception occured while sending mail ", ex);
            throw ex;
        }

    }
 
    public String appendNote(HttpServletRequest request,String content){
        StringBuffer stf = new StringBuffer("Request sent by ");
        String userName = request.getParameter("userName");
        // User name, computer name, domain and address are HTML-escaped because they are placed
        // inside HTML; a missing parameter appears as "null" text.
        stf.append(StringEscapeUtils.escapeHtml(userName));
        String computerName = StringEscapeUtils.escapeHtml(request.getParameter("computerName"));
        StringBuffer baseURL=getDCURL();	
        String resourceId = request.getParameter("resourceId");
		// resourceId goes into the inventory link as is; on the doPost path it was checked to be
		// all digits when present.
		baseURL.append("inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/");
		baseURL.append(resourceId);
		baseURL.append("/summary");
		String compInfo = "<a href='"+baseURL+"' target='_blank' style='text-decoration:none;color:blue;'>"+computerName+"</a>";
        stf.append(" from ");
        stf.append(compInfo);
        stf.append("/");
        String domainName = request.getParameter("domainName");
        stf.append(StringEscapeUtils.escapeHtml(domainName));
        String ipaddress = StringEscapeUtils.escapeHtml(request.getParameter("ipaddress"));
        stf.append("(");
        stf.append(ipaddress);
        stf.append(")");
        String desc = "";
        desc = stf.toString();
        return (content+"\n\n"+desc);
    }

    /**
     * Answers agent queries chosen by OperationType: "4" replies RUNNING, "5" reports mail or help
     * desk readiness, "3" gives next inventory and patch scan times, "1" gives the user's latest
     * relevant logon, and "2" lists all logons. A missing OperationType throws at the first
     * compareTo and, like every other failure, is only logged, leaving an empty reply.
     */
    public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
    	 Connection conn=null;
    	 try{
    		String OperationType= request.getParameter("OperationType");
    		String strDomain= request.getParameter("DomainName");
    		String strUser= request.getParameter("UserName");
    		String strComp= request.getParameter("ComputerName");
    		String customerIdStr = request.getParameter("CustomerId");
            Long customerId = null;
    		// A blank CustomerId falls back to the default customer only outside MSP mode; in MSP
    		// mode customerId stays null for the lookups below.
    		if( customerIdStr!= null && !customerIdStr.equals("")){
    			customerId = Long.parseLong(customerIdStr);
            }else{
                logger.log(Level.INFO, "CustomerId received is NULL !! Hence appending default customerId.");
                 boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if(!isMSP){
                 customerId=CustomerInfoUtil.getInstance().getDefaultCustomer();
                }
            }
            logger.log(Level.INFO, "customerId : "+customerId);
            // compareTo(...) == 0 here is plain string equality, so "04" or " 4" does not match.
            if(OperationType.compareTo("4") == 0){
		       PrintWriter out = response.getWriter();
               logger.log(Level.INFO,"Server Status Queried from Agent Computer : "+ strComp);
    	       out.println("RUNNING");   
    		   return;
    		} 
            else if(OperationType.compareTo("5") == 0){
    		PrintWriter out = response.getWriter();
    		// In HTR mode the OD integration is checked first; if neither integration flag is set,
    		// nothing is printed.
    		if (!SolutionUtil.getInstance().isHTRIntegrationMode()) {
	    		if(ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
				out.println("Configured");  
				} else {
				out.println("Not Configured");   
				}
				return;
				}else{
					boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
					boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
					// Reachability is decided by whether the validation message contains "Server
					// Unreachable"; any other message, even another error, counts as configured.
					if(bserviceDeskODEnabled){
						String baseURL= SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
						String errorMessage="";
						errorMessage= SDPODIntegrationUtil.getInstance().validateSDPODServerSettings(baseURL);
						if (!errorMessage.contains("Server Unreachable")) {
								out.println("Configured");
						}else {
							out.println("SDP_NOT_REACHABLE");
						}
					}else if(bServiceDeskEnabled){
						if (NotificationTaskUtil.isSDPServerRunning()) {
							out.println("Configured");
							} else {
							out.println("SDP_NOT_REACHABLE");
						    }
					}
				}
		   }
    	// Replies "<seconds>&<patch time>" or uses "Not Scheduled" in either slot, for example
    	// "1700000000&" followed by the patch time line.
    	if(OperationType.compareTo("3") == 0)
    	{
    		PrintWriter out = response.getWriter();
    		boolean isDisabled=true;
            Long invTime = 0L;
            Long minInvTime = 0L;
            // The computer is looked up by domain and name within the customer, then its inventory
            // scheduler names are fetched.
            Long retrievedCompid = SoMUtil.getInstance().getResourceIDForComputer(strDomain,strComp,customerId);
            ArrayList list = InvDBUtil.getInstance().getInvTaskSchedulerDetails(retrievedCompid ,customerId);
            // Keeps the earliest next run among enabled schedulers; disabled ones are skipped, and
            // isDisabled becomes false once any enabled one is found.
            for(int i = 0;i < list.size(); i++){
            	boolean isTaskDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled(list.get(i).toString());
            	if(!isTaskDisabled){
            		minInvTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(list.get(i).toString());
            		// The first list entry seeds invTime; later enabled entries replace it only
            		// when their next run is earlier.
            		if(i == 0){
            			invTime = minInvTime;
            		}
            		else if(minInvTime <  invTime){
            			invTime = minInvTime;
            		}
            		isDisabled=false;
            	}
            }
    		if(isDisabled){                
                logger.log(Level.INFO,"Inventory ::  Scheduler is Disabled");
                out.print("Not Scheduled&");
            }
            else if(invTime != null){
            	// Next-run times are in milliseconds and the agent gets seconds, so 1700000000000
            	// is sent as "1700000000".
            	invTime = invTime/1000;
            	logger.log(Level.INFO,"Next Inventory Scan :: scheduled time is ::: "+invTime.toString());
				out.print(invTime.toString()+"&");
            }
            
    		// The patch part uses one fixed scheduler name and prints nothing when the next run is
    		// null or -1.
    		isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoPatchScanScheduler");
    		if(isDisabled){                
                logger.log(Level.INFO,"Patch :: Scheduler is Disabled");
                out.print("Not Scheduled");
            }
    		else {
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule("AutoPatchScanScheduler");
                if(nextExecTime != null && nextExecTime != -1){

                    Object patchTime = Utils.getEventTime(nextExecTime);
                    logger.log(Level.INFO,"Next Patch Scan :: scheduled time is ::: "+patchTime.toString());
                    out.println(patchTime.toString());
                }
            }                       
    	 	return;
    	}
    	else{
    		// Operations "1" and "2" share one query: logons of the named user (resource type "2")
    		// in the current scope, joined to the managed computer they logged on to, newest logon
    		// first.
    		logger.log(Level.INFO,"User Name : "+ strUser);
        	logger.log(Level.INFO,"Domain Name : "+ strDomain);
        	logger.log(Level.INFO,"Computer Name : "+ strComp);
        	
        	// Domain and user name are matched on the Resource table; the false argument is passed
        	// as the library's extra comparison flag for both.
        	Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL,false);
        	Criteria resourceCriteria = new Criteria(Column.getColumn("Resource", "NAME"), strUser, QueryConstants.EQUAL,false);
        	
        	Criteria typeCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), "2", QueryConstants.EQUAL,false);
        	Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
        	
            Criteria criteria = domainCriteria.and(resourceCriteria);
            criteria = criteria.and(typeCriteria);
            criteria = criteria.and(scopeCriteria);
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            // The two inner joins keep only logons whose user and computer both have matching
            // rows, so logons without a managed computer are left out.
            query.addJoin(new Join("Resource", "UserLogonInfo", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("UserLogonInfo", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            query.addSelectColumn(Column.getColumn("UserLogonInfo", "*"));
            query.addSelectColumn(new Column("ManagedComputer", "RESOURCE_ID", "MANAGED_RESOURCE_ID"));
            query.addSelectColumn(new Column("ManagedComputer", "MANAGED_STATUS", "MANAGED_STATUS"));

            // Sorting by LOGON_TIME descending puts the latest logon first, which both the range
            // below and the loop's row order rely on.
            SortColumn sortCol = new SortColumn(Column.getColumn("UserLogonInfo", "LOGON_TIME"), false);
            query.addSortColumn(sortCol);
        	
        	if(OperationType.compareTo("1") == 0)
            {
            	// Only the three newest logons are fetched for operation "1".
            	Range noOfRows = new Range(0, 3);
            	
            	query.setRange(noOfRows);
            	
            	logger.log(Level.FINE,"SortColumn to find User's resource ID : "+ sortCol);
            	logger.log(Level.FINE,"Query to find User's resource ID : "+ query);
            	DataObject dataObject = SyMUtil.getPersistence().get(query);
            	logger.log(Level.FINE,"DataObject with User's resource ID : "+ dataObject);
            	
                Long lastLogonTime = null;
            	Long compid = null;
            	if(!dataObject.isEmpty())
            	{   	
                    // retrievedCompid is the computer the agent is running on, compared against
                    // the logon's computer below.
                    Long retrievedCompid = SoMUtil.getInstance().getResourceIDForComputer(strDomain,strComp,customerId);
                    // compid starts as the computer of the newest logon and is replaced only when
                    // a row is chosen.
                    compid = (Long)dataObject.getFirstValue("UserLogonInfo", "COMPUTER_RESOURCE_ID");
                    logger.log(Level.FINE,"AgentTrayIconServlet :compid :::" +compid);
                    Iterator iterate = dataObject.getRows("UserLogonInfo");                 
                    int loop = 0;
                    // Chooses one logon: the first row with a non-zero logoff time, or else the
                    // second row. The first row is chosen if its computer is not the asking
                    // computer. For example, if the newest logon is still active on this computer
                    // and the next one is older, the older one is reported.
                    while(iterate.hasNext()){
                        
                        Row userlogoninfo = (Row)iterate.next();
                        Long logoffTime = (Long)userlogoninfo.get("LOGOFF_TIME");
                        // A non-zero LOGOFF_TIME marks a finished session, which is preferred over
                        // an ongoing one.
                        if(logoffTime != 0){
                            lastLogonTime = (Long)userlogoninfo.get("LOGON_TIME");
                            compid = (Long)userlogoninfo.get("COMPUTER_RESOURCE_ID");
                            break;
                        }
                        loop++;
                        // loop counts rows already examined, so at most two rows are ever
                        // inspected.
                        if(loop == 2){
                            lastLogonTime = (Long)userlogoninfo.get("LOGON_TIME");
                            compid = (Long)userlogoninfo.get("COMPUTER_RESOURCE_ID");
                            break;
                        }
                        Long computerResourceID = (Long)userlogoninfo.get("COMPUTER_RESOURCE_ID");
                        // compid still holds the newest row's computer here, so this test only
                        // differs from the asking computer on that first row.
                        if(compid.longValue() != retrievedCompid.longValue()){
                            lastLogonTime = (Long)userlogoninfo.get("LOGON_TIME");
                            compid = (Long)userlogoninfo.get("COMPUTER_RESOURCE_ID");
                            break;
                        }
                    }
            		
            		// If no row was chosen, compid still names the newest logon's computer but
            		// lastLogonTime stays null, so nothing is printed.
            		String retrievedComputerName = SoMUtil.getInstance().getComputerName(compid);
            		
            		// Replies "<computer name>&<logon seconds>&", for example "PC1&1700000000&".
            		if( lastLogonTime != null && lastLogonTime != 0 ){
            			
            			PrintWriter out = response.getWriter();
            			out.println(retrievedComputerName+"&"+((lastLogonTime)/1000)+"&");
            		}
            	}
            }
        	// Operation "2" has no range, so every matching logon is listed.
        	if(OperationType.compareTo("2") == 0)
            {
        	logger.log(Level.FINE,"SortColumn to find User's resource ID : "+ sortCol);
    		logger.log(Level.FINE,"Query to find User's resource ID : "+ query);
    		DataObject dataObject = SyMUtil.getPersistence().get(query);
    		logger.log(Level.FINE,"DataObject with User's resource ID : "+ dataObject);
    		
    		if(!dataObject.isEmpty())
    		{
    			
            	Iterator iter = dataObject.getRows("UserLogonInfo");
            	
            	// All Resource rows are loaded once so each logon's computer name can be looked up
            	// in memory instead of queried per row.
            	SelectQuery res_query = new SelectQueryImpl(Table.getTable("Resource"));
                res_query.addSelectColumn(Column.getColumn("Resource", "*"));
                
                logger.log(Level.FINE,"Query for finding computer resource id : "+res_query);
    	        
    	        DataObject getcompname_dataObject = SyMUtil.getPersistence().get(res_query);
    	        
    	        logger.log(Level.FINE,"DataObject : "+getcompname_dataObject);
    	        
    	        PrintWriter out = response.getWriter();
    	        
    	        // The first reply line is the logon count, followed by one line per logon.
    	        int size = dataObject.size("UserLogonInfo");
    	        
    	        out.println(size);
    	        
    	        logger.log(Level.INFO,"Size of Resouce table::: "+size);
    	        
    	        // Each line is "<computer>&<logon secs>&<logoff secs>&", with "0" kept for zero
    	        // times, for example "PC1&1700000000&0&".
    	        while(iter.hasNext()){
    				Row rowProps = (Row)iter.next();
    				
    				logger.log(Level.FINE,"ROWS ::: "+rowProps);
    				
    				Long logintime =  (Long)rowProps.get("LOGON_TIME");
    				Long logofftime = (Long)rowProps.get("LOGOFF_TIME");
        		    Long comp_resID =(Long)rowProps.get("COMPUTER_RESOURCE_ID");
        		    
                    
                    String strlogintime = null;
                    String strlogofftime = null;
                    
                    
                    
                    // Zero means no recorded time and is sent as "0"; other values go from
                    // milliseconds to seconds.
                    if(logintime == 0){
                    	strlogintime = "0";
                    }
                    else{
                    	
                    	strlogintime = String.valueOf(logintime/1000);
                    }
                    if(logofftime == 0){
                    	strlogofftime = "0";
                    }
                    else{
                    	strlogofftime = String.valueOf(logofftime/1000);
                    }
                    
                    // The computer name is found by matching the logon's computer id against the
                    // preloaded Resource rows.
                    Criteria crit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), comp_resID, QueryConstants.EQUAL,false);
                    Row row = getcompname_dataObject.getRow("Resource", crit);
                    String strComputer = (String)row.get("NAME");
                    	
        			out.println(strComputer+"&"+strlogintime+"&"+strlogofftime+"&");
        			
        		}
            }
            }
        }
      } catch (Exception ex) {
          // Every doGet failure, including a missing OperationType or a lookup that finds no row,
          // ends here with only a warning log.
          logger.log(Level.WARNING, "AgentTrayIconServlet:: Exception occured while updating ", ex);
      }
    }

    /**
     * Formats a millisecond time as "MM/dd/yyyy hh:mm:ss a" and replaces the date part with
     * "Today" or "Yesterday" when it matches the current or previous day. For example "03/05/2024
     * 02:10:00 PM" sent on that day becomes "Today 02:10:00 PM".
     */
    public String printdate(Long sentTime) {
        Long time = new Long(sentTime);
        String formattedDate = null;
        Date date = new Date(time);
        String dateFormat = "MM/dd/yyyy hh:mm:ss a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        formattedDate = simpleDateFormat.format(date);

        time = System.currentTimeMillis();
        date = new Date(time);
        dateFormat = "MM/dd/yyyy";
        simpleDateFormat = new SimpleDateFormat(dateFormat);
        String formattedCurrentDate = simpleDateFormat.format(date);
        // Matching is done on the formatted date text, so the default time zone decides which day
        // a time falls on.
        if(formattedDate.startsWith(formattedCurrentDate)){
            formattedDate = formattedDate.replaceFirst(formattedCurrentDate, "Today");
        }
        else{
            // Yesterday is found by stepping back exactly 24 hours from now in milliseconds.
            time = time - (24 * 60 * 60 * 1000);
            date = new Date(time);
            formattedCurrentDate = simpleDateFormat.format(date);
            if(formattedDate.startsWith(formattedCurrentDate)){
                formattedDate = formattedDate.replaceFirst(formattedCurrentDate, "Yesterday");
            }
        }
        return formattedDate;
    }

    /**
     * Reads the whole request body through the encoding-aware reader and returns it as one string.
     * Both IOException and other failures are logged and rethrown.
     */
    private String readRequest(HttpServletRequest request) throws IOException, Exception {
        try{
        int read = 0;
        char chBuf[] = new char[500];

        StringBuilder strBuilder = new StringBuilder();
        try {
            Reader reader = null;

             reader = new SYMClientUtil().getProperEncodedReader(request,reader);

            // Same 500-char chunk loop as sendNotification, appending only the characters read
            // each time.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
        } catch (IOException ex) {
            logger.log(Level.WARNING, "AgentTrayIconServlet => IOException occured while reading request : "+ex);
            throw ex;
        }
        return strBuilder.toString();
        } catch (Exception ex) {
        	 logger.log(Level.WARNING, "AgentTrayIconServlet => Exception occured while reading request : "+ex);
            throw ex;
        }

    }
    /**
     * Builds the base link "http(s)://<host>:<port>/" that agents and help desk users open. The
     * host is the server FQDN, or the NAT address when a NAT row exists. The port switches to the
     * SSL port when ENABLE_HTTPS is "true". On any failure it returns null.
     */
    public	StringBuffer getDCURL(){
    	String serverName = "";
    	String serverIP = "";
    	String serverProtocol = "";
    	int serverPort = -1;
    	StringBuffer baseURLStr=null;
		try {
			    Properties serverProp = SyMUtil.getDCServerInfo();
	            serverName =  (String)serverProp.get("SERVER_FQDN");
			    // A null Criteria fetches all DCServerNATInfo rows; only the first one is used.
			    DataObject data = SyMUtil.getPersistence().get("DCServerNATInfo", (Criteria)null);
			    logger.log(Level.FINE, "is NAT configured {0}", new Object[]{!data.isEmpty()});
			    if(!data.isEmpty()){
			        Row natRow = data.getRow("DCServerNATInfo");
			        serverName = (String)natRow.get("NAT_ADDRESS");
			    }
			    int port=ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
			    String http_type="http";
				// Only the exact string "true" turns on https, so "TRUE" keeps http.
				String enableHttps=SyMUtil.getSyMParameter("ENABLE_HTTPS");
				if(enableHttps!=null && enableHttps.equals("true")){
					http_type="https";
					port=ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
				}
	            serverIP =  (String)serverProp.get("SERVER_MAC_IPADDR");
	            // A new buffer is built each call, so callers can append paths to it without
	            // changing later results.
	            baseURLStr = new StringBuffer(http_type+"://"+serverName+":"+port+"/");
        }catch (Exception e) {
            logger.log(Level.WARNING, "problem while getting constructing DC base URL to send link to SDP:"+e);
        }
        return baseURLStr;
	}
	
    /**
     * Builds the same scheme and port as getDCURL but takes the host from SERVER_MAC_NAME and
     * ignores NAT settings; returns null on failure.
     */
    private StringBuffer getDCBaseURL()
    {
        String serverName = "";
    	String serverIP = "";
    	String serverProtocol = "";
    	int serverPort = -1;
    	StringBuffer baseURLStr=null;
    	try
    	{
    		Properties serverProp = SyMUtil.getDCServerInfo();
            serverName =  (String)serverProp.get("SERVER_MAC_NAME");
            
            int port=ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
			String http_type="http";
			String enableHttps=SyMUtil.getSyMParameter("ENABLE_HTTPS");
			if(enableHttps!=null && enableHttps.equals("true")){
				http_type="https";
				port=ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
			}
            serverIP =  (String)serverProp.get("SERVER_MAC_IPADDR");
    		
			baseURLStr = new StringBuffer(http_type+"://"+serverName+":"+port+"/");
    	}
    	catch (Exception ex) 
        {
            logger.log(Level.WARNING, "Problem while getiing constructing DC base URL to send link to SDP : "+ex);
        }
    	return baseURLStr;
    }

    /**
     * Computes <server data dir>/HelpDesk/<computerName>_<resourceId>/<filename>, for example
     * ".../HelpDesk/PC1_101/v.mp4". Both the senders and the delete step use this path, so they
     * all point at the same file the agent uploaded.
     */
    private String  getVideoFileLocation(HttpServletRequest request){
		String videoFileName = request.getParameter("filename");	
		String video_file;	
        String server_home = DCMetaDataUtil.getInstance().getServerDataDir(Long.valueOf(request.getParameter("customerId")));
        String fs=File.separator;
        // Only the file name and computer name were screened in doPost; a missing parameter
        // appears as the text "null" in the path.
        video_file = (server_home+fs+"HelpDesk"+fs+ request.getParameter("computerName")+"_"+request.getParameter("resourceId")+fs+videoFileName);
        logger.log(Level.INFO,"Video File: "+video_file);
   	    return video_file;
   }
	/**
	 * Removes the stored video at the computed path if it exists; failures are logged and never
	 * rethrown, so callers carry on after a failed delete.
	 */
	private void deleteVideoFile(HttpServletRequest request)
	{
		try {
			logger.log(Level.INFO,"In deleteVideoFile function");
			String video_file= getVideoFileLocation(request);
			boolean isExist = ApiFactory.getFileAccessAPI().isFileExists(video_file);

			if (isExist) {
				ApiFactory.getFileAccessAPI().deleteFile(video_file);
			}
		} catch (Exception ex) {
	            logger.log(Level.WARNING, "Problem while getiing deleteVideoFile : ", ex);
        }
	}

}
