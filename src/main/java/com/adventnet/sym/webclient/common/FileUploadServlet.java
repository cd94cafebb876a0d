/*
 * Receives agent file uploads over HTTP POST and routes them by the "action" parameter to four
 * handlers: script logs, remote-desktop screen recordings, help desk videos and registry key
 * exports. Each handler checks its request parameters, compares the request's content length with
 * the server's free space, builds a destination path under a per-customer data folder and streams
 * the body to disk through downloadFile. downloadFile returns "Success" only when the byte count
 * and the MD5 of the written file match the request. Destination paths are checked with
 * isInsideFolder before anything is created. The RDS path is built by getFileFolderPath and
 * getAbsoluteFileName, which pass values to each other through a shared Properties map.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ScriptLogUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.registry.RemRegistryFileDataHandler;
import com.adventnet.sym.server.tools.registry.RemRegistryMailManager;
import com.adventnet.sym.server.tools.registry.RemoteRegistryUtil;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.RdsHistoryDetails;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class FileUploadServlet extends HttpServlet {

	/**
	 * Used by the RDS, script log and help desk handlers and by the shared helpers; registry
	 * handling writes to registryLogger instead, except in its outermost catch.
	 */
	private Logger logger = Logger.getLogger("RDSLogger");
	
	private Logger registryLogger = Logger.getLogger("RemRegGatewayLogger");

	/**
	 * The four action values are matched case-sensitively by the switch in doPost, while
	 * getFileFolderPath and getAbsoluteFileName compare RDS_UPLOAD ignoring case.
	 */
	public static final String RDS_UPLOAD = "rds_file_upload";
	
	public static final String SCRIPT_LOG_UPLOAD = "scriptLog";
	
	public static final String HELPDESK_VIDEO_UPLOAD = "HelpDesk_video";
	
	public static final String REGISTRY_UPLOAD = "Registry_Upload";

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String sourceMethod = "FileUploadServlet::doPost";

		logger.log(Level.INFO, sourceMethod + " -> Received request from : " + request.getRemoteHost());
		
		String action = request.getParameter("action");

		// A missing or unrecognised action runs no handler and writes nothing to the response.
		if (action != null) {
			switch (action) {
				case SCRIPT_LOG_UPLOAD:
					scriptLogUpload(request, response);
					break;
				case RDS_UPLOAD:
					rdsScreenUpload(request, response);
					break;
				case HELPDESK_VIDEO_UPLOAD:
					helpDeskVideoUpload(request, response);
					break;
				case REGISTRY_UPLOAD:
					remoteRegistryUpload(request, response);
					break;
			}
		}
	}

	private void helpDeskVideoUpload(HttpServletRequest request, HttpServletResponse response) {
		String sourceMethod = "FileUploadServlet::helpDeskVideoUpload";
		try {
			request.getParameter("action");
			String resourceId = request.getParameter("resourceId");
			String compName = request.getParameter("computerName");
			// A missing or non-numeric customerId makes parseLong throw, and the outer catch only
			// logs it, so no error status is sent.
			long customerId = Long.parseLong(request.getParameter("customerId"));
			String VideoFileName = request.getParameter("fileName");
			// getContentLength is -1 when the length is unknown, and -1 still compares below any
			// positive free-space value in the check further down.
			Long nDataLength = (long) request.getContentLength();

			try {
				PrintWriter responsetoAgent = response.getWriter();

				// Each of the three parameter checks answers 403 and returns; a null parameter
				// skips its check.
				if (compName != null && FileUploadUtil.hasVulnerabilityInFileName(compName)) {
					logger.log(Level.WARNING, "FileUploadServlet : Going to reject the helpDeskVideoUpload request from: compName:{0}", new Object[] { compName });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}

				if (VideoFileName != null && FileUploadUtil.hasVulnerabilityInFileName(VideoFileName)) {
					logger.log(Level.WARNING, "FileUploadServlet : Going to reject the helpDeskVideoUpload request from: compName:{0} as file name has vul string", new Object[] { compName });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}
				
				if(resourceId != null && !StringUtils.isNumeric(resourceId)){
					logger.log(Level.WARNING, "FileUploadServlet : Going to reject the helpDeskVideoUpload request from: compName:{0} as resourceID is not numeric", new Object[] { compName });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}

				long freeSpace = RDSUtil.getInstance().getServerFreeSpace();
				// The upload is accepted only if its declared length is strictly below the free
				// space that RDSUtil reports.
				if (nDataLength < (freeSpace)) {
					
					String server_home = DCMetaDataUtil.getInstance().getServerDataDir(customerId);
					String fs = File.separator;
					logger.log(Level.FINE, sourceMethod + " -> The server home path is : " + server_home);
					String helpDeskFolder = server_home + fs + "HelpDesk";
					// The per-device folder is named "<computerName>_<resourceId>", so computer
					// PC01 with resource 42 writes to <dataDir>/HelpDesk/PC01_42/<fileName>.
					String absoluteFileName = helpDeskFolder + fs + compName + "_" + resourceId;
					// Both levels are checked on canonical paths: the device folder must resolve
					// under HelpDesk, and the file must resolve under the device folder, so ".."
					// segments in either part are caught.
					if (!isInsideFolder(helpDeskFolder, absoluteFileName) || !isInsideFolder(absoluteFileName, absoluteFileName + fs + VideoFileName)) {
						logger.log(Level.WARNING, "FileUploadServlet : Going to reject the helpDeskVideoUpload request from: compName:{0} as file path is outside the HelpDesk folder", new Object[] { compName });
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					// The directory is created only after the containment checks pass, so a
					// rejected request leaves nothing on disk.
					if (!ApiFactory.getFileAccessAPI().isFileExists(absoluteFileName)) {
						ApiFactory.getFileAccessAPI().createDirectory(absoluteFileName);
					}
					absoluteFileName = absoluteFileName + fs + VideoFileName;

					String receivedStatus = downloadFile(request, absoluteFileName);
					// On a failed transfer no Upload_Status header is set at all, and the partly
					// written file stays where it is.
					if("Success".equalsIgnoreCase(receivedStatus))
					{
						response.setHeader("Upload_Status", receivedStatus);
					}
					
				} else {
					logger.log(Level.WARNING, sourceMethod + " -> No required Space is availbale to store the video file ");
					 // Lack of space is reported as a text line in the body, not as an HTTP error
					 // status.
					 responsetoAgent.println("Status :1|Msg :No enough sapce in server to save video file|");
				}

				logger.log(Level.INFO, sourceMethod + " -> The method ended ");

			} catch (Exception ex) {
				// Any failure after the writer is obtained, including a failure to create the
				// directory or an error from downloadFile's callers, is answered with 500.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Problem while retriving video in server");
				logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + ex);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + ex);
		}
	}

	private void rdsScreenUpload(HttpServletRequest request, HttpServletResponse response) {
		String sourceMethod = "FileUploadServlet::rdsScreenUpload";

		String action = request.getParameter("action");
		String connectionId = request.getParameter("connectionId");
		String resourceId = request.getParameter("resourceId");
		String compName = request.getParameter("computerName");
		// customerId is parsed before the try block, so a missing or non-numeric value propagates
		// out of doPost as an unchecked exception.
		long customerId = Long.parseLong(request.getParameter("customerId"));

		Long nDataLength = (long) request.getContentLength();

		// Properties is a Hashtable and rejects null values, so a missing action, connectionId or
		// computerName makes put throw before the try block is reached.
		Properties rdsProps = new Properties();
		rdsProps.put("action", action);
		rdsProps.put("connectionId", connectionId);
		rdsProps.put("compName", compName);
		rdsProps.put("nDataLength", nDataLength);
		rdsProps.put("customerId", customerId);
		try {
			// && binds tighter than ||, so the request is refused when compName is flagged, or
			// when connectionId is not all digits after trimming.
			if (compName!=null && FileUploadUtil.hasVulnerabilityInFileName(compName) || (connectionId != null && !StringUtils.isNumeric(connectionId.trim())))
			{
				logger.log(Level.WARNING, "FileUploadServlet : Going to reject the request: compName:{0}, connectionId: {1}", new Object[] { compName, connectionId });
	    		response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
	    		return;
	    	}
			long freeSpace = RDSUtil.getInstance().getServerFreeSpace();
			if (nDataLength < (freeSpace)) {
				// getFileFolderPath also stores the folder under "absoluteFileFolderPath" in
				// rdsProps, which is why it must run before the folder is read back on the next
				// line.
				String absoluteFileName = getFileFolderPath(rdsProps);
				String rdsFileFolder = (String) rdsProps.get("absoluteFileFolderPath");
				// The containment check runs only when both the file path and its folder are
				// known.
				if (absoluteFileName != null && rdsFileFolder != null && !isInsideFolder(rdsFileFolder, absoluteFileName)) {
					logger.log(Level.WARNING, "FileUploadServlet : Going to reject the request as file path is outside the folder: compName:{0}, connectionId: {1}", new Object[] { compName, connectionId });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}
				// Update Connection History Details
				HashMap resMap = new HashMap();
				// The history row moves from fileStatus 1 (set in getAbsoluteFileName) to 3 here,
				// and to 0 only after a successful transfer; a failed transfer leaves it at 3.
				resMap.put("fileStatus", 3);
				resMap.put("connectionID", connectionId);
				resMap.put("filePath", absoluteFileName);
				resMap.put("fileSize", nDataLength);
				RdsHistoryDetails.getInstance().updateRCHistoryConnection(resMap);

				String receivedStatus = downloadFile(request, absoluteFileName);

				if("Success".equalsIgnoreCase(receivedStatus))
				{
					resMap.put("fileStatus",0);
					RdsHistoryDetails.getInstance().updateRCHistoryConnection(resMap);
				}
				// Unlike the help desk and registry handlers, the header is sent for both
				// "Success" and "Failed".
				response.setHeader("Upload_Status", receivedStatus);
			} else {
				
				logger.log(Level.WARNING, sourceMethod + " -> No required Space is availbale to store the video file ");
				// doPost routes only the exact value rds_file_upload here, so this condition holds
				// whenever this branch is reached through doPost, and the exception below is
				// always thrown.
				if(action != null && action.equalsIgnoreCase("rds_file_upload"))
				{
					throw new SyMException(3010,"No Space to store Video file ",new Exception("No Space to store Video file"));
				}
			}

			logger.log(Level.INFO, sourceMethod + " -> The method ended ");

		}
		catch(SyMException exp){
			// The SyMException error code, 3010 for the no-space case above, is stored against the
			// resource and connection in the RDS history.
			int errorCode = exp.getErrorCode();
			String errorMessage = exp.getMessage();
			logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + errorCode);
			logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + errorMessage);
			RdsHistoryDetails.getInstance().updateErrorCode(resourceId, connectionId, errorCode);
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + ex);
		}

	}

	private void remoteRegistryUpload(HttpServletRequest request, HttpServletResponse response) {
		String sourceMethod = "FileUploadServlet::remoteRegistryUpload";
		try {
			request.getParameter("action");
			String resourceId = request.getParameter("resourceId");
			String compName = request.getParameter("computerName");
			long customerId = Long.parseLong(request.getParameter("customerId"));
			String regBackupName = "";
			String sessionID = request.getParameter("sessionID");
			String userName    = request.getParameter("userName");
			request.getParameter("isMailSend");
			String exportTimeFromAgentStr = request.getParameter("exportTime");
			Long nDataLength = (long) request.getContentLength();
			Long exportTime=0L;
			Long exportTimeFromAgent=0L;
			RRSession rrSession;
			
			// A non-numeric exportTime makes parseLong throw into the outer catch, which only logs
			// it; an absent or empty value leaves the agent time at 0.
			if(exportTimeFromAgentStr!=null && !exportTimeFromAgentStr.equals(""))
			{
				exportTimeFromAgent=Long.parseLong(exportTimeFromAgentStr);
			}

			try {
				PrintWriter responsetoAgent = response.getWriter();

				if (compName!=null && FileUploadUtil.hasVulnerabilityInFileName(compName))
				{
					registryLogger.log(Level.WARNING, "FileUploadServlet : Going to reject the Registry Key Export request from: compName:{0}", new Object[] { compName });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}
				
				if (sessionID!=null && FileUploadUtil.hasVulnerabilityInFileName(sessionID))
				{
					registryLogger.log(Level.WARNING, "FileUploadServlet : Going to reject the Registry Key Export request from: sessionID:{0}", new Object[] { sessionID });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}
				
				if (resourceId!=null && FileUploadUtil.hasVulnerabilityInFileName(resourceId))
				{
					registryLogger.log(Level.WARNING, "FileUploadServlet : Going to reject the Registry Key Export request from: resourceId:{0}", new Object[] { resourceId });
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}

				long freeSpace = RDSUtil.getInstance().getServerFreeSpace();
				String registryDataFolder = "";
				if (nDataLength < (freeSpace)) {
					registryDataFolder = RemRegistryFileDataHandler.getInstance().getRegistryExportDirectory(customerId);
					String fs = File.separator;
					registryLogger.log(Level.FINE, sourceMethod + " -> The Registry Data Folder path is : " + registryDataFolder);
					// The session folder is "<resourceId>_<sessionID>", so resource 42 with
					// session abc writes under <exportDir>/42_abc.
					String absoluteFileName = registryDataFolder + fs + resourceId+"_"+sessionID;
					if (!isInsideFolder(registryDataFolder, absoluteFileName)) {
						registryLogger.log(Level.WARNING, "FileUploadServlet : Going to reject the Registry Key Export request from: compName:{0} as file path is outside the export folder", new Object[] { compName });
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					if (!ApiFactory.getFileAccessAPI().isFileExists(absoluteFileName)) {
						ApiFactory.getFileAccessAPI().createDirectory(absoluteFileName);
					}
					// The export time comes from the live gateway session when there is one,
					// otherwise from the agent's exportTime parameter, and otherwise stays 0.
					rrSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.REGISTRY, sessionID);
					if (rrSession != null) {
						exportTime = rrSession.getExportTime();
					} else {
						if(exportTimeFromAgent!=0){
							exportTime=exportTimeFromAgent;
						}
					}
					// With an export time of 12345 the archive is named RegistryExport_12345.zip.
					regBackupName = "RegistryExport_"+exportTime+".zip";
					// The upload is first written into the shared temp folder and then extracted
					// into the session folder; absoluteFileName names the zip expected to come out
					// of that extraction.
					String destination = registryDataFolder+fs+"temp";
					if (!ApiFactory.getFileAccessAPI().isFileExists(destination)) {
						ApiFactory.getFileAccessAPI().createDirectory(destination);
					}
					String tempAbs = absoluteFileName;
					absoluteFileName = absoluteFileName + fs + regBackupName;
					// Any earlier archive of the same name in the session folder is removed before
					// extraction.
					if (ApiFactory.getFileAccessAPI().isFileExists(absoluteFileName)) {
						ApiFactory.getFileAccessAPI().deleteDirectory(absoluteFileName);
					}
					HashMap exportHash = new HashMap();
					// A non-numeric resourceId makes Long.valueOf throw here, and the inner catch
					// answers 500.
					exportHash.put("RESOURCE_ID", Long.valueOf(resourceId));
					exportHash.put("SESSION_ID", sessionID);
					exportHash.put("FILE_LOCATION", absoluteFileName);
					exportHash.put("FILE_SIZE", nDataLength);
					exportHash.put("EXPORT_TIME", exportTime);
					exportHash.put("CUSTOMER_ID", customerId);
					exportHash.put("USER_NAME", userName);
					exportHash.put("TOOL_NAME","Registry");
					exportHash.put("FILE_STATUS",3);
					registryLogger.log(Level.FINE, sourceMethod + " -> The Registry Data Folder path is : " + registryDataFolder);
					
					// With neither a session nor an agent time, nothing is read from the body;
					// only a record with FILE_STATUS 5 is written.
					if(rrSession == null && exportTimeFromAgent == 0)
					{
						exportHash.put("FILE_STATUS", 5);
						RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
					}else{
					String fileName = destination+fs+"RegistryExport_"+exportTime+".zip";
					String receivedStatus = downloadFile(request, fileName);
					if("Success".equalsIgnoreCase(receivedStatus))
					{
						response.setHeader("Upload_Status", receivedStatus);
					}
					// extract7zfile returns null on a non-zero exit; new File(null) then throws
					// inside isExtractContainsValidFiles, which returns false, so a failed
					// extraction is answered with 403.
					String destLoc = extract7zfile(fileName,tempAbs);
					if(!isExtractContainsValidFiles(destLoc)){
						registryLogger.log(Level.WARNING, "FileUploadServlet : Going to reject the Registry Key Export request from: compName:{0}", new Object[] { compName });
						response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
						return;
					}
					// The recorded size is replaced with the size of the extracted zip, not the
					// uploaded content length.
					Long fileSizeExtr = ApiFactory.getFileAccessAPI().getFileSize(absoluteFileName);
					exportHash.put("FILE_SIZE", fileSizeExtr);
					RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
					// With a live session the export is marked complete; if the session was also
					// marked for close, the record moves to status 4, mail is sent when
					// IS_NOTIFY_MAIL is 1, and the session is ended.
					if (rrSession != null) {
						rrSession.setExportCompletedStatus(Boolean.TRUE);
						if (rrSession.isMarkedForClose()) {
							exportHash.put("FILE_STATUS", 4);
							RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
							Integer isNotifyEnabled = (Integer) DBUtil.getValueFromDB("SystemManagerExportSettings","CUSTOMER_ID",customerId,"IS_NOTIFY_MAIL");
							if (isNotifyEnabled == 1) {
								RemRegistryMailManager.getInstance().mailExportDetails(exportHash);
							}
							GatewaySessionManager.getInstance().terminateSession(ToolConstants.ToolID.REGISTRY, sessionID);
						}
					} else {
						// Without a session the record moves straight to status 4, and the mail is
						// sent without checking the customer's notify setting.
						registryLogger.log(Level.WARNING, "{0} Session is Null for the file uploaded with sessionID - {1}", new Object[] { sourceMethod, sessionID });
						exportHash.put("FILE_STATUS", 4);
						RemoteRegistryUtil.getInstance().updateExportDetails(exportHash);
						RemRegistryMailManager.getInstance().mailExportDetails(exportHash);
					}
					}

				} else {

					registryLogger.log(Level.WARNING, sourceMethod + " -> No required Space is availbale to store Registry Key Export file ");
					responsetoAgent.println("Status :1|Msg :No enough space in server to save Registry Key Export file|");
				}

				registryLogger.log(Level.INFO, sourceMethod + " -> The method ended ");

			} catch (Exception ex) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Problem while retriving Registry Key Export in server");
				registryLogger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + ex);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod + " -> Exception occured : " + ex);
		}
	}

	
	private String downloadFile(HttpServletRequest request,String destnAbsoluteFileName){
		String status = "Success";
		// Both checks at the end compare against the request: total bytes read must equal the
		// declared content length, and the file's MD5 must equal the checkSumValue parameter.
		Long nDataLength = (long) request.getContentLength();
		String checkSumValue = request.getParameter("checkSumValue");
		try {
			String sourceMethod = "FileUploadServlet::downLoadFile";

			InputStream appIn = request.getInputStream();
			
			// Waits five seconds after obtaining the input stream and before opening the output
			// file.
			Thread.sleep(5000);

			// FileOutputStream creates or truncates the file but not its parent directories, which
			// is why every caller creates the folder first; a missing folder lands in the outer
			// catch as "Failed".
			OutputStream outputFile = new FileOutputStream(destnAbsoluteFileName);

			logger.log(Level.INFO, sourceMethod + "  -----> Method Starts  <-----");

			try {
				int numread = 0;
				int count = 0;
				// Copies in 256 KiB (262144-byte) chunks, writing exactly numread bytes per read
				// so the final short chunk is not padded.
				byte[] bytesread = new byte[262144];
				long receivedFileSize = 0;

				logger.log(Level.INFO, sourceMethod + " -> Total Received Data length = : " + nDataLength);

				while ((appIn != null) && ((numread = appIn.read(bytesread)) != -1)) {
					count++;
					logger.log(Level.FINE, sourceMethod + " -> Going to write the file: count: " + count + " numread :"+numread);

					outputFile.write(bytesread, 0, numread);
					receivedFileSize = receivedFileSize + numread;
					
					logger.log(Level.FINE, sourceMethod + " -> receivedFileSize: " + receivedFileSize);
				}
				
				String checkSum = ChecksumProvider.getInstance().GetMD5HashFromFile(destnAbsoluteFileName);
                logger.log(Level.INFO, sourceMethod+" Generated checksum value is : "+checkSum);

				// A missing checkSumValue makes equals return false, and a content length of -1
				// never matches a byte count, so either one gives "Failed".
				if (!(nDataLength == receivedFileSize && checkSum.equals(checkSumValue))) {
					status = "Failed";
				}
			} catch (Exception e) {
				status = "Failed";
				logger.log(Level.WARNING, " -> Exception occured while writing file: " + e);
			} finally {
				// Both streams are closed on every path through the copy loop, but a file that
				// fails verification is not deleted.
				outputFile.close();
				if (appIn != null)
					appIn.close();
			}

			logger.log(Level.INFO, "{0}  -----> Method Ends  <-----", sourceMethod);
		} catch (Exception e) {
			status = "Failed";
			logger.log(Level.WARNING, " -> Exception occured : {0}", e);
		}
		return status;
	}
	
	/**
	 * Builds <dataDir>/<RDS_SCRREC_FOLDER> for the customer, creates it if absent and stores it in
	 * rdsProps before asking getAbsoluteFileName for the full file path. Any other action leaves
	 * the folder null. Any exception yields null.
	 */
	public String getFileFolderPath(Properties rdsProps) {
		String action = (String) rdsProps.get("action");

		Long customerId = (Long) rdsProps.get("customerId");

		try {
			String sourceMethod = "FileUploadServlet::getFileFolderPath";
			String server_home;

			String absoluteFileFolderPath = null;
			logger.log(Level.INFO, "{0} -> Action : {1}", new Object[] { sourceMethod, action });

			if (action != null && action.equalsIgnoreCase(RDS_UPLOAD)) {
				server_home = DCMetaDataUtil.getInstance().getServerDataDir(customerId);
				logger.log(Level.FINE, sourceMethod + " -> The server home path is : " + server_home);
				absoluteFileFolderPath = server_home + File.separator + RDSUtil.RDS_SCRREC_FOLDER;
			}

			if (!ApiFactory.getFileAccessAPI().isFileExists(absoluteFileFolderPath)) {
				ApiFactory.getFileAccessAPI().createDirectory(absoluteFileFolderPath);
			}

			logger.log(Level.FINE, "{0} -> The Absolute File Folder Path is  : {1}", new Object[] { sourceMethod, absoluteFileFolderPath });

			rdsProps.put("absoluteFileFolderPath", absoluteFileFolderPath);

			String absoluteFileName = getAbsoluteFileName(rdsProps);

			logger.log(Level.INFO, "{0} -> The Absolute Path with File Name is  : {1}", new Object[] { sourceMethod, absoluteFileName });

			return absoluteFileName;
		} catch (Exception e) {
			logger.log(Level.WARNING, " -> Exception occured : {0}", e);
		}
		return null;
	}

	/**
	 * Names the recording "<user>-<computerName>-<connectionId>.7z" inside the stored folder, for
	 * example user-PC01-17.7z, and records it in the connection history with fileStatus 1. A user
	 * that is not found is concatenated as the text "null". Actions other than RDS_UPLOAD return
	 * null.
	 */
	public String getAbsoluteFileName(Properties rdsProps) {
		String sourceMethod = "FileUploadServlet::getAbsoluteFileName";

		String fileFolder = (String) rdsProps.get("absoluteFileFolderPath");
		String action = (String) rdsProps.get("action");
		String connectionId = (String) rdsProps.get("connectionId");
		String compName = (String) rdsProps.get("compName");
		Long nDataLength = (Long) rdsProps.get("nDataLength");

		try {
			String absoluteFileName = null;
			if (action != null && action.equalsIgnoreCase(RDS_UPLOAD)) {
				String userName = getUserNamefromDO(connectionId);
				String fileName = userName + "-" + compName + "-" + connectionId;

				absoluteFileName = fileFolder + File.separator + fileName + ".7z";
				// Update Connection History Details
				HashMap resMap = new HashMap();
				resMap.put("connectionID", connectionId);
				resMap.put("filePath", absoluteFileName);
				resMap.put("fileStatus", 1);
				resMap.put("fileSize",nDataLength);

				logger.log(Level.FINE, sourceMethod + " --> The Absolute Path with File Name is  : " + absoluteFileName);
				RdsHistoryDetails.getInstance().updateRCHistoryConnection(resMap);

			}

			logger.log(Level.FINE, sourceMethod + " --> The Absolute Path with File Name is  : " + absoluteFileName);
			return absoluteFileName;
		} catch (Exception e) {
			logger.log(Level.WARNING, sourceMethod + " --> Exception occured : " + e);
			return null;
		}
	}

	/**
	 * Reads LOGON_USER_NAME from the first RCHistoryResource row whose CONNECTION_ID matches.
	 * Returns null when no row matches or the query throws.
	 */
	private String getUserNamefromDO(String connectionID) {
		String sourceMethod = "RDSUtil::getIpAddressFromDO";
		String tblName = "RCHistoryResource";
		String userName = null;
		try {

			Criteria crit = new Criteria(Column.getColumn(tblName, "CONNECTION_ID"), connectionID, QueryConstants.EQUAL);
			DataObject rcHistoryResDo = SyMUtil.getPersistence().get(tblName, crit);

			if (!rcHistoryResDo.isEmpty()) {
				Row historyRow = rcHistoryResDo.getFirstRow(tblName);
				userName = (String) historyRow.get("LOGON_USER_NAME");
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, sourceMethod + " --> Caught exception..", ex);
		}
		logger.log(Level.FINE, sourceMethod + " -> UserName : " + userName);
		return userName;
	}
	
	private void scriptLogUpload(HttpServletRequest request, HttpServletResponse response) {
		try {
			String customerIdStr = request.getParameter("customerId");
			Long customerId = null;
			String configDataIDStr = request.getParameter("configDataID");
			Long configDataID = null;
			String appliedTimeStr = request.getParameter("appliedTime");
			Long appliedTime = null;
			String statusFlag = request.getParameter("statusFlag");
			String resourceIdStr = request.getParameter("resourceId");
			Long resourceId = null;
			String name = request.getParameter("name");
			String domainName = request.getParameter("domainName");
			String resTypeStr = request.getParameter("resType");
			Integer resType = null;

			// Each numeric parameter is parsed only when it is all digits after trimming; anything
			// else leaves the value null rather than failing the request.
			if (customerIdStr != null && StringUtils.isNumeric(customerIdStr.trim())) {
				customerId = Long.parseLong(customerIdStr);
			}
			
			if (configDataIDStr != null && StringUtils.isNumeric(configDataIDStr.trim())) {
				configDataID = Long.parseLong(configDataIDStr);
			}

			if (appliedTimeStr != null && StringUtils.isNumeric(appliedTimeStr.trim())) {
				appliedTime = Long.parseLong(appliedTimeStr);
			}

			if (resourceIdStr != null && StringUtils.isNumeric(resourceIdStr.trim())) {
				resourceId = Long.parseLong(resourceIdStr);
			}

			if(resTypeStr != null && StringUtils.isNumeric(resTypeStr.trim())) {
				resType = Integer.parseInt(resTypeStr);
			}
			
			if(name!=null && FileUploadUtil.hasVulnerabilityInFileName(name))
			{
				logger.log(Level.WARNING, "FileUploadServlet : Going to reject the script log upload request: customerId: {0}, configDataID: {1}, resourceId: {2}, name: {3}", new Object[] { customerIdStr, configDataIDStr, resourceIdStr, name });
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
				return;
			}

			// For resType 2, any resourceId sent by the agent is ignored and the resource is
			// looked up by name and domain, and created if absent.
			if(resType != null && resType == 2){
				resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, 2, customerId);
				if(resourceId==null){
					logger.log(Level.WARNING, "Resource not present in DB for name: {0} domain name: {1} resource type: {2} customerId: {3}", new Object[] { name, domainName, resType, customerId });
					Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, resType, customerId);
					resourceId = (Long) resRow.get("RESOURCE_ID");
				}
			}else{

				// For other types the agent's resourceId is kept when valid; otherwise the lookup
				// still uses type 2, and only a new row is created with the agent's resType.
				if(resourceId == null)
					resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, 2, customerId);
				
				if(resourceId==null){
					logger.log(Level.WARNING, "Resource not present in DB for name: " + name + " domain name: " + domainName + " resource type: " +resType+ " customerId: " + customerId);
					Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName, resType, customerId);
					resourceId = (Long) resRow.get("RESOURCE_ID");
				}

			}
			
			// Size-exceeded and zero-size flags are recorded without reading the body; flags other
			// than the three handled here cause no status update.
			if ("fileSizeExceeded".equalsIgnoreCase(statusFlag) || "fileSizeZero".equalsIgnoreCase(statusFlag)) {
				ScriptLogUtil.updateScriptLogStatus(configDataID, resourceId, appliedTime, statusFlag);
			} else if ("fileSizeMatched".equalsIgnoreCase(statusFlag)) {
				Properties logProps = new Properties(); 
				logProps.put("customerId", customerId);
				logProps.put("resourceId", resourceId);
				logProps.put("name", name);
				logProps.put("configDataID", configDataID);
				logProps.put("appliedTime", appliedTime);

				String absFileName = ScriptLogUtil.getLogAbsoluteFilename(logProps);
				String status = downloadFile(request, absFileName);
				// downloadFile returns "Success", matched here ignoring case; a failed transfer or
				// an extraction that yields no path is recorded as "fileSizeZero".
				if ("success".equalsIgnoreCase(status)) {
					absFileName = ScriptLogUtil.extractLogs(absFileName);
					if(absFileName != null){
						ScriptLogUtil.updateScriptLogStatus(configDataID, resourceId, appliedTime, absFileName);
					}else{
						ScriptLogUtil.updateScriptLogStatus(configDataID, resourceId, appliedTime, "fileSizeZero");
					}
				}else{
					ScriptLogUtil.updateScriptLogStatus(configDataID, resourceId, appliedTime, "fileSizeZero");
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "FileUploadServlet::scriptLogUpload-> Exception - {0}", ex);
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The base gets a
	 * trailing separator, so /d/HelpDesk2/x does not count as inside /d/HelpDesk, and the base
	 * folder itself is not inside itself.
	 */
	private boolean isInsideFolder(String baseFolder, String filePath) throws IOException {
		String basePath = new File(baseFolder).getCanonicalPath();
		String targetPath = new File(filePath).getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(basePrefix);
	}

	/**
	 * Deletes every entry that is not a file with a zip extension, including any subdirectory, and
	 * returns false if one was found. An empty folder returns true. A null or unreadable folder
	 * throws into the catch and returns false.
	 */
	private boolean isExtractContainsValidFiles(String destFileDirectory) {
		Boolean isDirContainsValidFiles = true;
		try {
			File folder = new File(destFileDirectory);
			File[] listOfFiles = folder.listFiles();
			for (File listOfFile : listOfFiles) {
				if (listOfFile.isFile()) {
					String fileName = listOfFile.getName();
					Boolean isValidFile = FileUploadUtil.isValidFileExtension(fileName, "zip");
					if (!isValidFile) {
						isDirContainsValidFiles = false;
						ApiFactory.getFileAccessAPI().deleteFile(destFileDirectory + File.separator + fileName);
						registryLogger.log(Level.WARNING, "Invalid File found and deleted - {0}", fileName);
					}
				} else if (listOfFile.isDirectory()) {
					isDirContainsValidFiles = false;
					ApiFactory.getFileAccessAPI().deleteDirectory(destFileDirectory + File.separator + listOfFile.getName());
					registryLogger.log(Level.WARNING, "Invalid Folder found and deleted - {0}", listOfFile.getName());
				}
			}
		} catch (Exception ex) {
			isDirContainsValidFiles = false;
			registryLogger.log(Level.WARNING, "FileUploadServlet::checkForVulnerablilityFromExtract-> Exception - {0}", ex);
		}
		return isDirContainsValidFiles;
	}
	
	public String extract7zfile(String source1,String destination1){
		String destFile = null;
		try{
		// The archiver is resolved from the server.home system property as bin/7za.exe.
		String baseDir = System.getProperty("server.home") + File.separator+"bin"+File.separator+"7za.exe";

		logger.log(Level.INFO,"RemoteRegistryAction::extract7zfile"+" -> base Path : " + baseDir +" -> Source Path : " + source1 +" Destination Path : " + destination1);
		// "x" extracts with full paths, "-o" sets the output folder with no space before it, and
		// "-y" answers yes to overwrite prompts, so the run never waits for input.
		ProcessBuilder pbuilder = new ProcessBuilder(baseDir, "x", source1, "-o"+destination1, "-y");
		// Merging stderr into stdout and discarding both means the child cannot block on a full
		// output pipe while waitFor is pending.
		pbuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		Process process = pbuilder.start();
		process.waitFor();
		int exitValue = process.exitValue(); 
		// Returns the destination with a trailing separator only on exit code 0; any other exit
		// code or an exception returns null.
		if (exitValue == 0){
			destFile = destination1 + File.separator;
		}
		}catch(Exception e)	{
			logger.log(Level.WARNING,"RemoteRegistryAction::extract7zfile"+" -> Exception Occured while extracting the zip file :",e);
			return destFile;
		}
		return destFile;
	}
}
