/*
 * Serves HTTP requests from an integrated SDP help desk server and answers almost every action
 * with an XML body. doGet checks the apiKey parameter unless the stored HelpDesk settings ask to
 * skip that check. It then dispatches on the "action" parameter to handlers that report server
 * facts, export package and script data objects, toggle announcement and RDS prompt settings, or
 * create and delete configurations. Creating a configuration runs createConfigration,
 * persistAndDeployConfig, a per-type converter, target validation, constructConfigProps and
 * ConfigRequestHandler.handleRequest, then addOndemandTask. Validation helpers that fail write the
 * XML error themselves and return a Properties holding "errorcode", which every caller up the
 * chain passes back unchanged instead of writing again.
 */
package com.me.dconpremise.webclient.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.mesolutions.config.DCConfigAPIUtil;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.ModuleConfig;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * One servlet instance serves every request, so handlers keep their working state in locals,
 * request attributes and the session, never in instance fields.
 */
public class SDPDCRequestHandler extends HttpServlet implements SdpRequestConstants {

	/**
	 * Most request logging goes to this log. sdpodlogger below is used only for the on-demand
	 * server messages in addServerConfig and for a failed validateAPIkey reply.
	 */
	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	private static Logger sdpodlogger = Logger.getLogger("SDPODIntegrationLog");
	/**
	 * Prefix put in front of most log messages so this servlet's entries can be found in the
	 * shared integration log.
	 */
	private static String className = " SDPDCRequestHandler :- ";
	ServletContext servletContext = null;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
	}
	
	/**
	 * POST is handled exactly like GET, so callers may send parameters either way.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		doGet(req, res);
	}
	
	/**
	 * Authenticates the caller, tags the request as the SDP system user, and calls at most one
	 * handler, chosen by the action name. An action that matches nothing gets an empty response;
	 * only the start and end markers are logged.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		String api_key = req.getParameter("apiKey");
		String action = req.getParameter("action");
		
		logParamsName(req);
		
		try {
			// The skip flag is read straight from the "HelpDesk" server settings and cast to
			// Boolean. A missing flag leaves authentication on. A value of another type throws,
			// and the catch below ends the request without writing a body.
			Properties sdpProps = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			Boolean skipAuthentication = false;
			if(sdpProps!=null && !sdpProps.isEmpty() && sdpProps.get("SKIP_AUTHENTICATION")!=null) {
				skipAuthentication = (Boolean) sdpProps.get("SKIP_AUTHENTICATION");
				logger.log(Level.INFO,"Value of SKIP_AUTHENTICATION is" + skipAuthentication);
			}
			// When a non-empty apiKey arrives while skipping is on, the stored flag is cleared for
			// good. For example, one request carrying "apiKey=abc" turns authentication back on
			// for this request and for every later one.
			if(api_key != null && !api_key.equals("") && skipAuthentication) {
				SolutionUtil.getInstance().updateSkipAuthentiationValue(false);
				skipAuthentication = false;
			}
			if(!skipAuthentication) {
				// A null DataObject means no user owns the key. The caller gets a "Failed" reply
				// through DCPluginUtil, and no handler runs.
				DataObject authDO = AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey(api_key, 101);
				if(authDO == null){
					logger.log(Level.INFO,"------------------------------------------------------");
					logger.log(Level.INFO,"Invalid API Key.API Key is not associated to any user.");
					logger.log(Level.INFO,"------------------------------------------------------");
					DCPluginUtil.getInstance().sendResponse(req, res, action, "Failed", "Invalid API Key");
					return;
				}
			} 
		}catch(Exception ex){
			// Any exception from the settings lookup or the key check is only logged. The caller
			// receives no body at all, not even a failure message.
			logger.log(Level.SEVERE, "Error while sending API key error response for Action "+action,ex);	
			return;
		}
		logger.log(Level.WARNING, "************** ACTION : {0} ****************",new Object[]{action});
		// Handlers further down may read this attribute to learn who performed the change. Every
		// SDP-driven change is recorded under this fixed system name.
		req.setAttribute("loginName", "SDP-SYSTEM-USER");
		// A null action becomes "" so the equals calls below cannot throw. The first six names are
		// matched case-sensitively and the rest ignore case. For example, "FETCHSCRIPTS" is
		// handled, but "FETCHPACKAGES" falls through and gets an empty response.
		action = action==null?"":action;
		if(action.equals("fetchPackages")){
			sendAddedPackageDetails(req,res);
		}else if(action.equals("isServerRunning")){
			sendDCServerStatus(req,res);
		}else if(action.equals("createConfiguration")){
			createConfigration(req,res);
		}else if(action.equals("deleteConfiguration")){
			deleteCollection(req,res);
		}else if(action.equals("getVersionDetails")){
			getDCServerVersionDetails(req,res);	
		}else if(action.equals("addConfig")){
			addServerConfig(req,res);	
		}else if (action.equalsIgnoreCase("fetchScripts")) {
			sendAddedScriptsDetails(req, res);
		}else if(action.equalsIgnoreCase("fetchScriptsToCustomers")){
			sendScriptToCustomerDetails(req,res);
		}else if(action.equalsIgnoreCase("isDCUserLimitReached")){
			getIsDCUserLimitReachedDetails(req,res);
		}else if(action.equalsIgnoreCase("fetchPackagesToCustomers")){
			sendPackageToCustomerDetails(req,res);
		}else if(action.equalsIgnoreCase("updateRdsPromptSettings")){
			configureRdsPromptSettings(req,res);
		}else if(action.equalsIgnoreCase("deleteAnnouncement")){
			deleteAnnouncement(req,res);
		}else if(action.equalsIgnoreCase("changeAnnouncementStatus")){
			changeAnnouncementStatus(req,res);
		}else if(action.equalsIgnoreCase("validateAPIkey")){
			// This branch is reached only after the key check has passed or been skipped, so it
			// always reports success. Only a failure while writing that reply is logged.
			try{
				DCPluginUtil.getInstance().sendResponse(req, res, action, "Success", "Valid API Key");
			}catch(Exception ex){
				sdpodlogger.log(Level.WARNING, "Error while sending API Key Validating Status",ex);
			}
		}
		logger.log(Level.WARNING, "******************************* END ****************************************");
	}

	/**
	 * Writes DCVersionDetails/VersionInfo with the product title, version, build number, MSP flag
	 * and license type. Nothing is caught here, so an IOException from the stream goes back to
	 * doGet's caller.
	 */
	private void getDCServerVersionDetails(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCVersionDetails");
		Element e = responseDoc.createElement("VersionInfo");
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		e.setAttribute("productname", ProductUrlLoader.getInstance().getValue("title"));
		e.setAttribute("productversion", ProductUrlLoader.getInstance().getValue("productversion"));
		e.setAttribute("buildnumber", ProductUrlLoader.getInstance().getValue("buildnumber"));
		e.setAttribute("isMSP", String.valueOf(isMSP));
		// The hotfix build attribute is added only when that SyM parameter exists. When it is
		// absent the attribute is left out, rather than written as empty.
		String dcRemoteHFBuildNumber = SyMUtil.getSyMParameter("REMOTE_DC_HOTFIX_BUILD_NUMBER");
		if (dcRemoteHFBuildNumber != null) {
			e.setAttribute("dcRemoteHFBuildNumber", dcRemoteHFBuildNumber);
		}
		e.setAttribute("licenseType", DCLicenseHandler.getInstance().getProductType());
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);
	}
	
	/**
	 * Stores the calling SDP server's address, turns off the on-demand SDP link if it is active,
	 * and records plugin mode. Then it replies with a DCServerStatus whose status is "success". If
	 * any step throws, the stack trace is printed and the caller gets an empty body.
	 */
	private void addServerConfig(HttpServletRequest request,HttpServletResponse response){
		try{
			String serverName = request.getParameter("serverName");
			String serverPort = request.getParameter("serverPort");
			String serverProtocol = request.getParameter("serverProtocol");
			String isPlugInMode = request.getParameter("isPlugInMode");
			String sdpAuthKey = null;
			String action = null;
			Boolean isSdpODEnabled = false;
			// Only an IS_ENABLED value that is exactly Boolean.TRUE disables the on-demand server.
			// The disable is written as the string property sdpEnabled="false" through
			// addOrUpdateServerSettings.
			Properties sdpodProps = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
			if(sdpodProps != null){
				isSdpODEnabled = (Boolean) sdpodProps.get("IS_ENABLED");
			}
			if(Boolean.TRUE.equals(isSdpODEnabled)){
				Properties disablesdpodProps = new Properties();
				disablesdpodProps.put("sdpEnabled", "false");
				SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDeskOD", disablesdpodProps);
				sdpodlogger.log(Level.INFO, "################## Disabling the SDP On-Demand Server While Configuring SDP Settings From SDP Server ##################");
			}
			Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			
			// Server details are written only when the HelpDesk settings are absent or not
			// enabled, so an already enabled link keeps its stored address. The auth key and
			// action passed along are both null.
			if((props==null) || !Boolean.TRUE.equals(props.get("IS_ENABLED"))){
				sdpodlogger.log(Level.INFO, "################## Going to update SDP server details in APPLNSERVERSETTINGS ##################");
				SolutionUtil.getInstance().updateServerDetails(serverName, serverPort, serverProtocol, sdpAuthKey, true,action);
			}
			if(props!=null){
				// Only an explicit FALSE turns on the SDP_INV_INTEGRATION mode. A missing
				// IS_ENABLED value (null) leaves the mode unchanged.
				Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
				if(Boolean.FALSE.equals(isEnabled)){
					SolutionUtil.getInstance().setIntegrationMode(Boolean.valueOf(true),"SDP_INV_INTEGRATION");
				}
			}
			// Runs after every settings write above and before the plugin flag is stored. Any
			// reordering should keep the settings writes before this call.
			SolutionUtil.reInitializeObject();
			addOrUpdateSDPPluginParams(isPlugInMode);
			ServletOutputStream out = response.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCServerStatus");
			Element e = responseDoc.createElement("ServerStatus");
			e.setAttribute("status", "success");
			root.appendChild(e);
			responseDoc.appendChild(root);
			response.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Plugin mode is on only when isPlugInMode equals "true" in any case. Null, "false" or any
	 * other text turns it off, and the flag is always written, so leaving the parameter out clears
	 * an earlier "true".
	 */
	private void addOrUpdateSDPPluginParams(String isPlugInMode) {
		boolean isSDPDCpluginMode = Boolean.FALSE;
		if(isPlugInMode!=null && isPlugInMode.equalsIgnoreCase("true")){
			isSDPDCpluginMode = Boolean.TRUE;
		}
		if(isSDPDCpluginMode){
			// The password rule is updated only when plugin mode is being switched on, never when
			// it is switched off.
			SolutionUtil.getInstance().updatePasswordRule();
		}
		SolutionUtil.getInstance().setIntegrationMode(Boolean.valueOf(isSDPDCpluginMode),"SDP_PLUGIN_ENABLED");
	}

	/**
	 * Exports every package known to DCConfigAPIUtil as an XML data object. It writes nothing if
	 * fetching or converting fails.
	 */
	private void sendAddedPackageDetails(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		try{
			DCConfigAPIUtil configUtil = new DCConfigAPIUtil();
			DataObject data = configUtil.fetchPackageDetails();
	     	// The XML is first built in memory so that Content-Length can be set to its exact size
	     	// before any byte reaches the client.
	     	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	    	Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
	    	response.setContentLength(bytestream.size());
	    	bytestream.writeTo(response.getOutputStream());	
	    	// The Auto_Sync_Pack usage counter goes up only after the body has been written
	    	// without an exception.
	    	METrackParamManager.incrementMETrackParams("Auto_Sync_Pack"); 
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
		
	/**
	 * Exports package details for a list of customer account names, then counts the sync under the
	 * same Auto_Sync_Pack counter as fetchPackages.
	 */
	private void sendPackageToCustomerDetails(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		try{
    		DCConfigAPIUtil configUtil = new DCConfigAPIUtil();
    		// Names can arrive in two forms. They can come as a comma-separated "accountNames"
    		// parameter, or, when that parameter is absent, as a JSON array of strings in the
    		// request body.
    		String[] custArr = request.getParameterValues("accountNames");
    		// If the body cannot be read or is not a JSON array, the warning is logged and custArr
    		// stays null. That null is still passed to fetchCustomerToPackageDetails.
    		if(custArr == null){
    			DataInputStream dis = null;
    			try{
    				dis = new DataInputStream(request.getInputStream());
    				String customerNames = IOUtils.toString(dis, request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8");
    				JSONArray custNameArray = new JSONArray(customerNames);
    				custArr = new String[custNameArray.length()];
    				for(int i=0;i<custNameArray.length();i++){
    					custArr[i]=custNameArray.getString(i);
    				}
    				dis.close();
    			}catch(Exception e){
    				logger.log(Level.WARNING, className+" Exception while reading customerNames from SDP ",e);
    			}finally{
    				try{
    					if(dis!=null){
    						dis.close();
    					}
    				}catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		}else{
    			// Only the first accountNames value is split. For example, accountNames=Acme,Beta
    			// becomes {"Acme","Beta"}, and a second accountNames parameter would be ignored.
    			// Names are not trimmed, so "Acme, Beta" keeps the leading space in " Beta".
    			String[] customerNamesArr = custArr[0].split(",");
    			custArr = new String[customerNamesArr.length];
    			for(int i=0;i<customerNamesArr.length;i++){
    				custArr[i] = customerNamesArr[i];
    			}
    		}
			// The XML is built in memory first so that Content-Length matches the bytes written.
			DataObject data = configUtil.fetchCustomerToPackageDetails(custArr);
	     	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	    	Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
	    	response.setContentLength(bytestream.size());
	    	bytestream.writeTo(response.getOutputStream());	
	    	METrackParamManager.incrementMETrackParams("Auto_Sync_Pack"); 
		}catch(Exception e){
			e.printStackTrace();
		}	
	}


	/**
	 * Exports the scripts tied to the given customers. Unlike the package variant, the names are
	 * accepted only as a JSON array in the request body, and no usage counter is changed.
	 */
	private void sendScriptToCustomerDetails(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		try{
    		String[] custArr = null;
    		
    			DataInputStream dis = null;
    			try{
    				// The body charset follows the request encoding and falls back to UTF-8. A
    				// body that fails to parse leaves custArr null, and processing continues with
    				// that null.
    				dis = new DataInputStream(request.getInputStream());
    				String customerNames = IOUtils.toString(dis, request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8");
    				JSONArray custNameArray = new JSONArray(customerNames);
    				custArr = new String[custNameArray.length()];
    				for(int i=0;i<custNameArray.length();i++){
    					custArr[i]=custNameArray.getString(i);
    				}
    				dis.close();
    			}catch(Exception e){
    				logger.log(Level.SEVERE, className+" Exception while reading customerNames from SDP ",e);
    			}finally{
    				try{
    					if(dis!=null){
    						dis.close();
    					}
    				}catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		
			// Script rows come from ConfigUtil, while the package handlers use a DCConfigAPIUtil
			// instance. Any failure from here on is logged at SEVERE and leaves the response
			// empty.
			DataObject data = ConfigUtil.fetchCustomerToScriptDetails(custArr);
	     	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	    	Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
	    	response.setContentLength(bytestream.size());
	    	bytestream.writeTo(response.getOutputStream());	
		}catch(Exception e){
			logger.log(Level.SEVERE, className+"Exception while sending the script details to servicedesk plus ",e);
			
		}	
	}

	
	/**
	 * Exports the names of all configured scripts as XML. It does not filter by customer and does
	 * not change any counter.
	 */
	private void sendAddedScriptsDetails(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		try{
			DataObject data = ConfigUtil.getScriptNamesDataObject();
	     	ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	    	Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
	    	response.setContentLength(bytestream.size());
	    	bytestream.writeTo(response.getOutputStream());	
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Always answers with status "running". A caller that gets this reply knows the servlet
	 * accepted its API key and could build an XML response.
	 */
	private void sendDCServerStatus(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCServerStatus");
		Element e = responseDoc.createElement("ServerStatus");
		e.setAttribute("status", "running");
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);
	}
			
	/**
	 * Creates a configuration on behalf of SDP and writes exactly one XML reply: the license
	 * error, a generic 2000 error, the error already written by a helper, or the success document.
	 * An exception is only logged, and the body may then be empty.
	 */
	private void createConfigration(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try {
			// A TOOLSADDON license blocks creation. The caller then gets error 3030 instead of a
			// configuration.
			boolean compatibleLicense = isValidLicenseForCreateConfig();
			if (compatibleLicense) {
				// includeType carries the configType parameter ("computer" or "user" as compared
				// below) for the code that later reads request attributes.
				request.setAttribute("includeType", request.getParameter("configType"));

				// The Struts module config is taken from the request first and from the servlet
				// context second. persistAndDeployConfig needs it under "moduleConfig" to build
				// its form beans.
				ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("org.apache.struts.action.MODULE");
				if (moduleConfig == null) {
					moduleConfig = (ModuleConfig) this.getServletContext().getAttribute("org.apache.struts.action.MODULE");
				}
				request.setAttribute("moduleConfig", moduleConfig);
				Properties collProps = persistAndDeployConfig(request, response); // Persist and deploy single config
				// A null result means persistAndDeployConfig caught an exception before any reply
				// was written. The 2000 error fills that gap.
				if (collProps == null) {
					collProps = new Properties();
					collProps.setProperty("errorcode", "2000");
					collProps.setProperty("errormessage", "Unable to create configuration in Desktop Central");
					sendErrorResponse(response, collProps);
					return;
				}
				String errorCode = collProps.getProperty("errorcode");
				// A non-null errorcode means the helper that set it already wrote the error XML.
				// Only the success path writes a body from here.
				if (errorCode == null) {
					// A failure while storing the callback URL is only logged. The success reply
					// is still sent, because the configuration already exists.
					try {
						addCallBackURL(request, collProps); // Add call back url into db while storing configuration
					} catch (Exception e) {
						logger.log(Level.WARNING, className + " createConfigration()  Exception : {0} ", e);
						logger.log(Level.WARNING, className + " createConfigration()  Exception : {0} ", e);
					}
					sendSuccessResponse(response, collProps);
				}
			} else {
				logger.log(Level.INFO, className + " createConfigration()  License file is not compatible to create Configuration ");
				sendLicenseFileNotCompatibleErrorMessage(response);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, className + " createConfigration() Exception while creating configuration : {0} ", e);
		}
	}
	
	/**
	 * Turns every property into an attribute of a single Collection element under DCConfigStatus.
	 * For example, errorcode=1001 and errormessage="X - ..." become <Collection errorcode="1001"
	 * errormessage="X - ..."/>. Helpers call it before returning their Properties, so each error
	 * reaches the caller once.
	 */
	public static void sendErrorResponse(HttpServletResponse response,Properties collProps) throws Exception{
		logger.log(Level.WARNING,className+ " sendErrorResponse collProps : {0} ", new Object[]{collProps});
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCConfigStatus");
		Element e = responseDoc.createElement("Collection");
		// Keys are cast to String, so only string-keyed properties may be passed. Attribute order
		// follows the Properties key iteration, not insertion order.
		Iterator itr = collProps.keySet().iterator();
		while(itr.hasNext()){
			String key = (String) itr.next();
			String value = collProps.getProperty(key);
			e.setAttribute(key, value);
		}
		
		root.appendChild(e);
		responseDoc.appendChild(root);
		logger.log(Level.WARNING,className+ "sendErrorResponse() Response XML format : {0}", new Object[]{root.toString()});
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);
	}
	
	/**
	 * Writes the success document: the collection id, the collection name and a readable status
	 * label.
	 */
	private void sendSuccessResponse(HttpServletResponse response,Properties collProps) throws Exception{
		logger.log(Level.WARNING,"sendSuccessResponse() collProps ", new Object[]{collProps});
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCConfigStatus");
		Element e = responseDoc.createElement("Collection");
		// collectionId must be a Long and collectionName a String. A missing id is written as the
		// text "null".
		Long collectionID = (Long) collProps.get("collectionId");
		e.setAttribute("collectionId", String.valueOf(collectionID));
		String collectionName = (String) collProps.get("collectionName");
		e.setAttribute("collectionname", collectionName);
		// actionToPerform must be present as an Integer. If it is missing, unboxing throws and the
		// caller logs the exception, so no success body is written.
		int status = (Integer) collProps.get("actionToPerform");
		String statusStr = getCollectionStatusDef(status);
		e.setAttribute("status", statusStr);
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);
		logger.log(Level.SEVERE,className +"sendSuccessResponse() response send successfully ");
	}
	
	/**
	 * Turns a numeric configuration status into its localized label by reading the LABEL of the
	 * matching ConfigStatusDefn row.
	 */
	private String getCollectionStatusDef(int status){
		Column col = new Column("ConfigStatusDefn", "STATUS_ID");
		Criteria crit = new Criteria(col, Integer.valueOf(status), QueryConstants.EQUAL);
		SelectQuery query = new SelectQueryImpl(new Table("ConfigStatusDefn"));
		query.setCriteria(crit);
		query.addSelectColumn(new Column(null, "*"));
		DataObject resultDO = null;
		String statusStr = null;
		try{
			// If no row matches, or the query fails, the method returns null. The caller then
			// passes that null straight to setAttribute.
			resultDO = SyMUtil.getPersistence().get(query);
			if(!resultDO.isEmpty()) {
				statusStr = (String)resultDO.getFirstValue("ConfigStatusDefn", "LABEL");
				// LABEL holds an i18n key, not display text, so it is resolved through I18N with
				// no arguments.
				statusStr = I18N.getMsg(statusStr, new Object[0]);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE,className +"Caught exception while retrieving Status : "+ex);
		}
		return statusStr;
	}
	
	/**Persist and deploy configuration
	 * Payload is in SDP request parameters
	 * 
	 * @param request
	 * @param response
	 */
	public Properties persistAndDeployConfig(HttpServletRequest request,HttpServletResponse response) {
		// This must run after createConfigration has put the Struts module config under
		// "moduleConfig". Without it, none of the form beans below can be built.
		ModuleConfig moduleConfig = (ModuleConfig) request.getAttribute("moduleConfig");

		try {

			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(moduleConfig, "MULTIPLE_CONFIG");
			String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
			String envValue 			= request.getParameter("environmentValue");
			// The environment value is normalised through getManagedDomain and saved as a request
			// attribute. Later lookups prefer this attribute over the raw parameter.
			envValue = SoMADUtil.getInstance().getManagedDomain(envValue);
		 
			request.setAttribute("environmentValue",envValue);
			request.setAttribute("SOM_DEFINED",SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("isDemoMode",isDemoMode);
			// Marks the session flow as an add. The modify path further down is chosen only by the
			// isModify value.
			request.getSession().setAttribute("action","add");
			
			String configName = request.getParameter("configName");
			String configType = request.getParameter("configType");
						
			// The parent form holds exactly one configuration, identified by CONFIG_TYPE and,
			// further down, CURRENT_CONFIG.
			multipleConfigForm.set("IS_SINGLE_CONFIG",true);
			multipleConfigForm.set("CONFIG_TYPE",configType);	
			
			// The configuration name is mapped to its numeric id. Its parameters are exposed as
			// "configParams" for code that reads request attributes.
			int configID 			= SYMConfigUtil.getConfigID(configName);
			Properties cfgParams = ConfigUtil.getConfigurationParams(new Integer(configID) );
			request.setAttribute("configParams", cfgParams);
			/**
			 * singleConfigForm is the sub formBean of the selected individual configuration
			 */
			DynaActionForm singleConfigForm[] = null;
			singleConfigForm = new DynaActionForm[1];
			singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(moduleConfig, configName);
			FormBeanIfc fcb = (FormBeanIfc)singleConfigForm[0];
			// The sub form must implement FormBeanIfc. initializeBean replaces it with the
			// initialized instance that the converters below fill in.
			singleConfigForm[0] = fcb.initializeBean();
			
			// Each converter fills the sub form for its own configuration type. A non-null result
			// is an error that was already sent to the client, so it is returned unchanged. Any
			// other configuration name goes on with the freshly initialized bean.
			if (configName.equals("WINDOWS_INSTALLER")) {
				Properties props = convertSWDParameters(request, response, singleConfigForm, multipleConfigForm);
				// The SdpSDCount counter goes up before the converter's result is checked, so a
				// failed request is counted too.
				METrackParamManager.incrementMETrackParams("SdpSDCount");
				if (props != null) {
					return props;
				}
			}
			// To Update For Custom Sccript Configuration
			else if (configName.equals("CUSTOM_SCRIPT")) {
				Properties props = convertCustomScriptParameters(request, response, singleConfigForm, multipleConfigForm);
				METrackParamManager.incrementMETrackParams("SdpRunScriptCount");
				SyMUtil.getInstance();
				METrackParamManager.addOrUpdateMETrackParams("SDPRunSc_LastAccess_Time",
						String.valueOf(SyMUtil.getCurrentTimeInMillis()));
				if (props != null) {
					return props;
				}
			}
			else if(configName.equals("ANNOUNCEMENT")){

				Properties props = populateAnnouncementForm(request, response, singleConfigForm, multipleConfigForm);
				if (props != null) {
					return props;
				}
			}

			// The sub form is stored under its own configuration name, and CURRENT_CONFIG tells
			// later code which key to read.
			multipleConfigForm.set(configName,singleConfigForm);
			multipleConfigForm.set("CURRENT_CONFIG", configName);	
			/**
			 * Setting the values in the target form
			 */
			DynaActionForm targetForm[] 	= new DynaActionForm[1];
			// Target details are collected in a separate VALIDATION_LOGIC form. It is attached to
			// the parent form only after all validation has passed.
			targetForm[0] = SYMConfigUtil.getDynaActionForm(moduleConfig,"VALIDATION_LOGIC");
			String environmentValue = request.getParameter("environmentValue");
			if (request.getAttribute("environmentValue") != null) {
				environmentValue = (String) request.getAttribute("environmentValue");
			}
			boolean needvalidation = true;
			String environmentType = request.getParameter("environmentType");
			
			// For computer targets, the first includeValue is matched against FQDN_NAME. If any
			// row matches, the domain check below is skipped, and the domain becomes the
			// DOMAIN_NETBIOS_NAME read from the Resource rows, with the last row winning.
			if (configType.equalsIgnoreCase("computer")) {
				try {
					String[] includeValue 		= request.getParameterValues("includeValue");
					String tableName = "Resource";
					SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
					query.addJoin(new Join(tableName,"ManagedComputer",new String[] {
							"RESOURCE_ID" }, new String[] { "RESOURCE_ID" },Join.INNER_JOIN));
					// Only includeValue[0] is checked here. If includeValue is missing, indexing
					// it throws, and the catch below logs the failure and leaves needvalidation
					// true.
					query.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "FQDN_NAME"), includeValue[0], QueryConstants.LIKE,false));
					query.addSelectColumn(Column.getColumn("Resource", "*"));
					query.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
					DataObject fqdnDataObject = SyMUtil.getPersistence().get(query);
					if(!fqdnDataObject.isEmpty()){
						Iterator resource  = fqdnDataObject.getRows("ManagedComputer");
						Iterator managedCom = fqdnDataObject.getRows("Resource");
						while(resource.hasNext()) {
							try{
								Row resourceRow =  (Row)resource.next();
								Row managedRow = (Row)managedCom.next();
								needvalidation = false;
								environmentValue = (String)managedRow.get("DOMAIN_NETBIOS_NAME");
							}catch(Exception e){
								e.printStackTrace();
							}
							
						}
					}
				}catch(Exception ex){
					// The failed FQDN lookup is only logged. The request goes on with the domain
					// value taken from the request.
					logger.log(Level.INFO,className +"Exception while getting FQDN name ");
				}
			}
			
			// Non-MSP servers use the single default customer. In MSP mode, accountName must name
			// a known customer; the -1 lookup result yields error 2001.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(isMSP){
				String customerName 		= request.getParameter("accountName");
 				customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
				if(customerID == -1L){
					Properties collProps = new Properties();
		 			collProps.setProperty("errorcode", "2001");
		 			collProps.setProperty("errormessage", "Customer is not available in desktop central");
		 			sendErrorResponse(response, collProps);
					return collProps;
				}
			}

			multipleConfigForm.set("CUSTOMER_ID",customerID);
			
			// The resolved domain is passed as both lookup arguments. An empty result fails
			// validateDomain with error 1002, unless an FQDN match above already settled the
			// domain.
			DataObject data = ResourceDataProvider.getResourceRowsAlone(environmentValue,environmentValue,customerID);
			if(needvalidation){
				Properties domainProps = validateDomain(data, response, request);
				if(domainProps != null){
					return domainProps;
				}
			}
			// envType comes from the managed-domain lookup (1 or 2). The "envType" attribute
			// instead repeats the raw environmentType twice, so "domain" gives "domain;domain".
			int envType = domainEnveronmentType(request);
			targetForm[0].set("environmentValue",environmentValue);
			targetForm[0].set("environmentType",envType);
			request.setAttribute("envType",environmentType+";"+environmentType);
			
			String[] includeValues = request.getParameterValues("includeValue");
			
			// Computer targets must all exist, be managed, and pass the agent-type check. The
			// first failing check has already sent its error, which is returned as is.
			if (configType != null && configType.equalsIgnoreCase("computer")) {
             Properties comProps = validateAddedComputers(response, environmentValue, includeValues);
             if(comProps != null){
            	 return comProps;
             }
			}
			
			if(configType!=null)
				targetForm[0].set("includeType",configType);
			
			// Without includeValue the target list stays empty. Otherwise it becomes the
			// lowercased short names from the map keys. For example, {"PC1.corp.local","pc2"}
			// gives "pc1,pc2", or "pc2,pc1", because the order follows the Hashtable and not the
			// input.
			String includeValue = "";

			if (includeValues != null) {
				Map computerMap = getIncludeTypeMap(includeValues, environmentValue);
				includeValue = getTargetComputersNames(computerMap);
				targetForm[0].set("includeValue",includeValue);
			}
			request.setAttribute("setTargetValues", "true");
			request.setAttribute("includeValue", includeValue);
			request.setAttribute("includeDomain", environmentValue);

			targetForm[0].set("validTarget",true);

			ConfigurationUtil.getInstance().setTargetForm(request, targetForm[0], configName, configType);
			logger.log(Level.INFO,className +" targetForm : {0} ", new Object[]{targetForm[0]});
			/**
			 * Set the targetForm with multipleConfigForm as dyna action form
			 */
			multipleConfigForm.set("VALIDATION_LOGIC",targetForm);
			/**
			 * This section is to configure the name of the configuration and the  task assemble time 
			 * if no excludeServer then in rebooted computer assemble queue should'nt execute the configuration 
			 * 
			 */ 
			/**
			 * The label is auto generated and the delimiter is "-" example : SDPConfiguration-10
			 */
			String label = request.getParameter("label");
			// Announcements always use the fixed label "ANNOUNCEMENT". Any other configuration
			// without a label gets the next number from the persisted configuration-suffix.
			if(configName.equals("ANNOUNCEMENT")){
				label = "ANNOUNCEMENT";
			}
			else if (label == null) {
				// The stored suffix is raised before it is used. For example, "41" becomes "42"
				// and the label is "SDPConfiguration-42". A missing or non-numeric suffix throws,
				// which the outer catch turns into a null result and a 2000 error.
				String configurationSuffix = SyMUtil.getSyMParameter("configuration-suffix");
				int suffixInt = new Integer(configurationSuffix).intValue() + 1;
				SyMUtil.updateSyMParameter("configuration-suffix", String.valueOf(suffixInt));
				label = "SDPConfiguration-" + suffixInt;
			}
			multipleConfigForm.set("LABEL", label);

			// EXCLUDE_SERVER defaults to 1. A non-numeric isExcludeRebootServer throws and ends
			// creation through the outer catch.
			int excludeServer = 1;
			if (request.getParameter("isExcludeRebootServer") != null) {
				excludeServer = Integer.parseInt(request.getParameter("isExcludeRebootServer"));
			}
			multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
			
			// The finished parent form is stored in the session under MULTIPLE_CONFIG, where code
			// that reads the session can find it.
			request.getSession().setAttribute("MULTIPLE_CONFIG",multipleConfigForm);
	
			// isModify is read from the parameter, or else from the attribute through
			// String.valueOf. When both are missing, parseBoolean("null") gives false.
			boolean modify = Boolean.parseBoolean(getValueFromRequest(request, "isModify"));
			
			logger.log(Level.INFO,className +"In persistSingleConfig method.., CONFIGURATION NAME : " + multipleConfigForm.get("CURRENT_CONFIG") + " , TYPE(Computer-1,user-2) : "	+ multipleConfigForm.get("CONFIG_TYPE"));
			/**
			 * Constructing the Configuration Properties
			 */
			Properties addCollProps = ConfigurationUtil.getInstance().constructConfigProps(request,	multipleConfigForm, modify);
			ConfigRequestHandler crh = new ConfigRequestHandler();
			Integer actionToPerform = (Integer) addCollProps.get("actionToPerform");
			logger.log(Level.INFO,className +"In persistSingleConfig method.., actionToPerform: " + actionToPerform);
			Properties collProps = null;
			addCollProps.setProperty("CONFIG_TYPE", configType);
			/**
			 * ActionToPerform is used to deploy and modify the configuration
			 * ActionToPerform is 2 for deploy configuration  
			 */
			if (modify && actionToPerform.intValue() == 2) {
				// A modify that deploys goes to handleRequest(4) and needs collectionID. If it is
				// missing, the null Long fails on unboxing and the creation returns null. A plain
				// deploy goes to handleRequest(2), and anything else to handleRequest(1).
				long collectionId = getLongFromRequest(request, "collectionID");
				addCollProps.put("collectionId", collectionId);
				addCollProps.put("targetChanged", true);
				addCollProps.put("time", SyMUtil.getCurrentTime());
				collProps = crh.handleRequest(4, addCollProps);

			} else if (actionToPerform.intValue() == 2) {
				collProps = crh.handleRequest(2,addCollProps);

			} else {
				collProps = crh.handleRequest(1,addCollProps);

			}
			// Domain and Name are added only for computer targets. addOndemandTask reads them to
			// look up the resource ids that receive the immediate task.
			if (configType != null && configType.equalsIgnoreCase("computer")) {
				if (environmentValue != null) {
					collProps.setProperty("Domain", environmentValue);
				}
				collProps.setProperty("Name", includeValue);
			}
			// addOndemandTask catches its own exceptions, so a failure there never changes the
			// Properties returned to createConfigration.
			addOndemandTask(collProps);

			logger.log(Level.INFO,className +" collProps : {0} ", new Object[]{collProps});	
			return collProps;


		} catch (SyMException exp) {
			logger.log(Level.WARNING, className + "SyMException while updating single configuration...", exp);
		} catch (Exception exp) {
			logger.log(Level.WARNING, className + "Exception while updating single configuration...", exp);
		}
		return null;
	}
	
	/**
	 * Script id is present by using the script Name
	 * Converting scripts parameters
	 * @param request
	 * @param response
	 * @param singleConfigForm
	 * @param multipleConfigForm
	 * @return
	 * @throws Exception
	 */
	private Properties convertCustomScriptParameters(HttpServletRequest request, HttpServletResponse response, DynaActionForm[] singleConfigForm, DynaActionForm multipleConfigForm)
			throws Exception {

		// Fills the script sub form. It returns a Properties only when the named script cannot be
		// found, and that error has already been sent.
		String inventoryFile = request.getParameter("inventoryFile");
		String scriptsArgs = request.getParameter("scriptArgs");
		request.getParameter("scriptProvider");
		
		// validateScript gives the script id as a string, or null when no script has that name.
		// Despite its name, this variable holds that id.
		String isSendErrorResponse = SYMClientUtil.validateScript(inventoryFile);
		if(isSendErrorResponse == null) {
			Properties collProps = new Properties();
 			collProps.setProperty("errorcode", "2000");
 			collProps.setProperty("errormessage", inventoryFile+" - "+"Script is not available in Desktop Central");
 			sendErrorResponse(response, collProps);
			return collProps;
		}
		

		// The id string must parse as a Long. A non-numeric id throws into
		// persistAndDeployConfig's catch.
		singleConfigForm[0].set("SCRIPT_ID", Long.valueOf(isSendErrorResponse));
		singleConfigForm[0].set("SCRIPT_ARGS", scriptsArgs);
		singleConfigForm[0].set("SCRIPT_EXEC_TYPE", new Integer(1));
		String configType = request.getParameter("configType");
		// Computer configurations run the script at startup. Every other type, including a missing
		// configType, runs it at logon.
		if(configType!=null && configType.equalsIgnoreCase("computer")){
			singleConfigForm[0].set("INVOCATION_SCHEDULE", "Startup");
		}else{
			singleConfigForm[0].set("INVOCATION_SCHEDULE", "Logon");
		}
		
		return null;
	}
	
	private Properties populateAnnouncementForm(HttpServletRequest request, HttpServletResponse response,
			DynaActionForm[] singleConfigForm, DynaActionForm multipleConfigForm) throws Exception {

		
		// Each announcement field comes from the request parameter or, when that is absent, from a
		// request attribute of the same name.
		singleConfigForm[0].set("TITLE",getStringFromRequest(request,"TITLE"));
		singleConfigForm[0].set("MESSAGE",getStringFromRequest(request,"MESSAGE"));

		singleConfigForm[0].set("START_TIME",getStringFromRequest(request,"START_TIME"));
		// The repeat values are parsed as integers. A non-numeric parameter throws
		// NumberFormatException, and persistAndDeployConfig then returns null.
		singleConfigForm[0].set("REPEAT_FREQUENCY",getIntFromRequest(request,"REPEAT_FREQUENCY"));
		singleConfigForm[0].set("REPEAT_DURATION",getIntFromRequest(request,"REPEAT_DURATION"));
		// END_TIME is set only when supplied, so the bean keeps its initialized default otherwise.
		String endTime = getStringFromRequest(request,"END_TIME");
		if(endTime != null){
			singleConfigForm[0].set("END_TIME",endTime);
		}
		// Announcements are marked as not being a config collection. The method always returns
		// null, so it never rejects a request.
		multipleConfigForm.set("IS_CONFIG_COLLECTION",false);
		return null;
	}
	
	/**
	 * The parameter wins over the attribute. An attribute of another type under the same key would
	 * throw ClassCastException.
	 */
	private String getStringFromRequest(HttpServletRequest request, String key) {

		String value = request.getParameter(key);
		if (value == null) {
			value = (String) request.getAttribute(key);
		}
		return value;

	}
	
	private String getValueFromRequest(HttpServletRequest request, String key) {

		String value = request.getParameter(key);
		if (value == null) {
			// Unlike getStringFromRequest, a missing parameter and attribute give the text "null",
			// not a null reference.
			value = String.valueOf(request.getAttribute(key));
		}
		return value;

	}
	
	private Integer getIntFromRequest(HttpServletRequest request, String key) {

		String param = request.getParameter(key);
		// A present but non-numeric parameter throws and does not fall back to the attribute. The
		// result is null only when both sources are missing.
		Integer value = param != null ? Integer.valueOf(param) : null;
		if (value == null) {
			value = (Integer)request.getAttribute(key);
		}
		return value;

	}
	
	/**
	 * Works like getIntFromRequest but parses and casts to Long.
	 */
	private Long getLongFromRequest(HttpServletRequest request, String key) {

		String param = request.getParameter(key);
		Long value = param != null ? Long.valueOf(param) : null;
		if (value == null) {
			value = (Long) request.getAttribute(key);
		}
		return value;

	}
	
	/**
	 * Converting SWD configuration parameter 
	 * PackageId  is a imported package in desktop central if package not available it return error message
	 * RebootOption,ExecutionOption,FileOperationType,OprationType,UserDetails,SchedulePArameters are setting into the multipleConfigForm
	 * @param request
	 * @param response
	 * @param singleConfigForm
	 * @param multipleConfigForm
	 * @return
	 * @throws Exception
	 */
	private Properties convertSWDParameters(HttpServletRequest request, HttpServletResponse response, DynaActionForm[] singleConfigForm, DynaActionForm multipleConfigForm)
			throws Exception {

		// Fills the software-deployment sub form. It returns a Properties only for a missing
		// package or for an install or uninstall command check that failed.
		String packageName = request.getParameter("packageName");
		String packageIds = ConfigurationUtil.getInstance().getPackageId(packageName);
		// A null id means the package name is unknown, which gives error 1001. An empty id string
		// skips the package block but still fills the user, copy and schedule fields.
		if (packageIds == null) {
			Properties collProps = sendPackageNotAvailableErrorMessage(response, packageName);
			return collProps;
		}
		// PACKAGE_ID is also copied to a request attribute. updateOperationType reads it back from
		// the sub form, so it must be set before that call.
		if (packageIds != null && !packageIds.equals("")) {
			Long packageId = Long.parseLong(packageIds);
			singleConfigForm[0].set("PACKAGE_ID", packageId);
			request.setAttribute("PACKAGE_ID", packageId);
			/**
			 * Get the reboot Value and the execution type option
			 */
			Integer rebootTypeOption = getRebootOption(request);
			// The reboot option comes from swRebootOption, while the reboot time is always set to
			// 5.
			multipleConfigForm.set("REBOOT_REQUIRED", rebootTypeOption);
			multipleConfigForm.set("REBOOT_TIME", new Integer(5));
			Integer executionTypeOption = getExecutionTypeOption(request);
			multipleConfigForm.set("EXECUTION_OPTION", executionTypeOption);
			/**
			 * file type will msi or exe
			 */
			Integer fileTypeOption = updateFileOperation(request, singleConfigForm[0]);
			/**
			 * msi operation type will be install or uninstall
			 */
			Properties opTypeProps = updateOperationType(fileTypeOption, request, response, singleConfigForm[0]);
			// A non-null result means a command check failed and its error was already sent.
			// Nothing else is filled in for this package.
			if (opTypeProps != null) {
				return opTypeProps;
			}
			

		}
 		/**
 		 * got from servicedesk plus if configType is user we need username , password if not 
 		 * we will provide user provider as domain user
 		 */
		updateUserDetails(request, singleConfigForm[0]);
		// An unknown or missing copyOption maps to 0, the same value as "none".
		String copyOption = request.getParameter("copyOption");
		Integer option = getCopyOption(copyOption);
		singleConfigForm[0].set("COPY_OPTION", option);

		// Scheduling is filled last, and only on the parent form.
		updateScheduleData(request, multipleConfigForm);
		
		return null;
	}

	/**
	 * Sends error 1001 naming the package and returns the same Properties, so the caller can stop.
	 */
	private Properties sendPackageNotAvailableErrorMessage(HttpServletResponse response, String packageName)
			throws Exception {

		Properties collProps = new Properties();
		collProps.setProperty("errorcode", "1001");
		collProps.setProperty("errormessage", packageName + " - " + "Package is not available in Desktop Central");
		sendErrorResponse(response, collProps);
		return collProps;
	}
	
	/**
	 * Sends error 3030, used when the license does not allow creating configurations.
	 */
	private Properties sendLicenseFileNotCompatibleErrorMessage(HttpServletResponse response) throws Exception {

		Properties collProps = new Properties();
		collProps.setProperty("errorcode", "3030");
		collProps.setProperty("errormessage", "Purchase Professional/Enterprise Edition to avail this feature");
		sendErrorResponse(response, collProps);
		return collProps;

	}

	/**
	 * Only "exe" in any case gives file type 2. Null, "msi" or any other value gives 1, which
	 * updateOperationType treats as an MSI package.
	 */
	private Integer updateFileOperation(HttpServletRequest request, DynaActionForm singleConfigForm) {

		String fileType = request.getParameter("fileType");
		Integer fileTypeOption = new Integer(1);
		if ((fileType != null) && (fileType.equalsIgnoreCase("exe"))) {
			fileTypeOption = new Integer(2);
		}
		singleConfigForm.set("FILE_TYPE", fileTypeOption);
		return fileTypeOption;
	}
	/**
	 * here we will get the config type from Sdp server 
	 * if config type is computer and user provide userName and password we need to set installerOption as other admin
	 * if not we need to set it as domain user
	 * If user Group we can't get username and password based. 
	 * @param request
	 * @param singleConfigForm
	 */
	private void updateUserDetails(HttpServletRequest request, DynaActionForm singleConfigForm) {

		// A non-empty userName selects INSTALL_OPTION 1 and copies the credentials. Without one, a
		// computer configuration gets 2 and any other type gets 3.
		String userName = request.getParameter("userName");
		String configType = request.getParameter("configType");
		// A password or confirmation that is absent keeps its initialized value.
		// ISPASSWORDMODIFIED is set only when a user name is given.
		if ((userName != null) && (!userName.equals(""))) {
			singleConfigForm.set("ISPASSWORDMODIFIED", true);
			singleConfigForm.set("INSTALL_OPTION", 1);
			singleConfigForm.set("USER_NAME", userName);
			if(request.getParameter("password")!=null) {
				singleConfigForm.set("PASSWORD", request.getParameter("password"));				
			}
			if(request.getParameter("conformPassword")!=null) {
				singleConfigForm.set("CONFORM_PASSWORD", request.getParameter("conformPassword"));				
			} 
		} else {
			// With an empty userName, a null configType would throw here. persistAndDeployConfig
			// then returns null.
			if (configType.equalsIgnoreCase("computer")) {
				singleConfigForm.set("INSTALL_OPTION", 2);
			} else {
				singleConfigForm.set("INSTALL_OPTION", 3);
			}
		}
	}
	
	/**
	 * Fails only when the resource lookup came back empty. It sends error 1002 naming the domain
	 * exactly as the caller sent it, not the resolved value.
	 */
	private Properties validateDomain(DataObject data,HttpServletResponse response,HttpServletRequest request) throws Exception{
		String environmentValue 	= request.getParameter("environmentValue");
		Properties collProps = new Properties();
		if(data.isEmpty()){
			collProps.setProperty("errorcode", "1002");
			collProps.setProperty("errormessage", environmentValue+" - "+"Domain is not available in Desktop Central");
			sendErrorResponse(response, collProps);
			return collProps;
		}
		return null;
	}
	
	private int domainEnveronmentType(HttpServletRequest request){
		// Starts at 1 and becomes 2 when the domain is not managed or is not an AD domain. For
		// example, IS_AD_DOMAIN=false gives 2.
		int resourceType = 1;
		String environmentValue = request.getParameter("environmentValue");
		if (request.getAttribute("environmentValue") != null) {
			environmentValue = (String) request.getAttribute("environmentValue");
		}
		try{
			// The attribute set by persistAndDeployConfig, when present, is used in place of the
			// raw parameter.
			Properties domainProps = SoMHandler.getInstance().getManagedDomainInfo(environmentValue);
			if(domainProps == null){
				resourceType =2 ;
			}else{
			// A missing IS_AD_DOMAIN value fails on unboxing. The catch below logs it and leaves
			// the result at 1.
			Boolean isADDomainString = (Boolean) domainProps.get("IS_AD_DOMAIN");
			boolean isADDomain = isADDomainString;
				if(!isADDomain){
					resourceType = 2;
				}
			}
		}catch(Exception e){
			logger.log(Level.INFO,className +"Schedule Exception while  getting domain "+environmentValue,e);
		}
		return resourceType;
	}

	private void updateScheduleData(HttpServletRequest request, DynaActionForm multipleConfigForm) {

		// Without scheduleTime, deferred installation is switched off. With it, the value must be
		// epoch milliseconds.
		String scheduleTime = request.getParameter("scheduleTime");
		if (scheduleTime != null) {
			multipleConfigForm.set("INS_AFTER_ENABLED", true);
			logger.log(Level.INFO,className +"In persistSingleConfig method.., CONFIGURATION NAME : " + scheduleTime);
			// Date and time are formatted in the JVM's default time zone. For example, 0 gives
			// "1970-01-01" and "00:00" on a UTC server. A non-numeric value throws out of the
			// converter.
			Date d = new Date(new Long(scheduleTime).longValue());
			DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
			String formatDate = dateFormatter.format(d);
			String formatTime = timeFormatter.format(d);
			multipleConfigForm.set("INS_AFTER_TIME", formatTime);
			multipleConfigForm.set("INS_AFTER_DATE", formatDate);
			logger.log(Level.INFO,className +"Schedule date : {0} and Time{1}  ", new Object[]{formatDate,formatTime});

		} else {
			multipleConfigForm.set("INS_AFTER_ENABLED", false);
		}
	}

	private Properties updateOperationType(Integer fileTypeOption, HttpServletRequest request, HttpServletResponse response,
			DynaActionForm singleConfigForm) {

		// Sets PKG_NAME and PKG_OPERATION. For non-MSI files it first checks that the needed
		// install or uninstall command is configured.
		SWPackageHandler swPackHandl = new SWPackageHandler();
		Long packageId = (Long) singleConfigForm.get("PACKAGE_ID");
		// getPackageProperty must return a non-null Properties for this id. Otherwise the get on
		// the next line throws.
		Properties swProperty = swPackHandl.getPackageProperty(packageId);
		String installCmd = (String) swProperty.get("INSTALL_CMD_PARAMS");

		// MSI packages map the requested operation through getOprationMSIValue and skip the
		// command checks entirely.
		if (fileTypeOption.equals(new Integer(1))) {// for msi file...
			singleConfigForm.set("PKG_NAME",
					(String) swProperty.get("PACKAGE_NAME"));
			Integer operationValue = getOprationMSIValue(request);
			singleConfigForm.set("PKG_OPERATION", operationValue);

		} else {// for any file type like exe or bat.
			singleConfigForm.set("PKG_NAME", (String) swProperty.get("PACKAGE_NAME"));
			Integer operationValue = new Integer(1);
			// For exe or other files that have install parameters, "uninstall" needs a stored
			// uninstall command and gives 5. "install" needs a stored install command and keeps 1.
			// Any other value keeps 1 without a check.
			if ((installCmd != null) && (!installCmd.equals(""))) {
				String opMsiType = request.getParameter("operation");
				if ((opMsiType != null) && (opMsiType.equalsIgnoreCase("uninstall"))) {
					Properties errProps = vaildateUninstalledString(response, packageId);
					if (errProps != null) {
						return errProps;
					}
					operationValue = new Integer(5);
				}
				if ((opMsiType != null) && (opMsiType.equalsIgnoreCase("install"))) {
					Properties errProps = vaildateInstalledString(response, packageId);
					if (errProps != null) {
						return errProps;
					}
				}
				logger.log(Level.INFO,className +"opMsiType : {0} and SWDConstants.UNINSTALL : {1}  ", new Object[]{opMsiType,"uninstall"});
			} else {
				// A package with no install parameters always gets 5, whatever operation was asked
				// for. For example, operation=install on such an exe still gives 5.
				operationValue = new Integer(5);
			}
			singleConfigForm.set("PKG_OPERATION", operationValue);
		}
		return null;
	}

	/**
	 * executionOption is present in request
	 * @param request
	 * @return
	 */
	private Integer getExecutionTypeOption(HttpServletRequest request) {

		// "duringStartup" or "duringLogin" gives 1, "afterStartup" or "afterLogin" gives 2, and
		// anything else, including null, gives 3. Case is ignored.
		String executionOption = request.getParameter("executionOption");
		Integer executionTypeOption = new Integer(3);
		if ((executionOption != null)
				&& ((executionOption.equalsIgnoreCase("duringStartup")) || (executionOption.equalsIgnoreCase("duringLogin")))) {
			executionTypeOption = new Integer(1);
		} else if ((executionOption != null)
				&& ((executionOption.equalsIgnoreCase("afterStartup")) || (executionOption.equalsIgnoreCase("afterLogin")))) {
			executionTypeOption = new Integer(2);
		}
		return executionTypeOption;
	}

	/**
	 * Maps swRebootOption ignoring case: forceToReboot 1, forceToShutdown 2, skipReboot 3,
	 * skipShutdown 4. A missing or unknown value gives 0.
	 */
	private Integer getRebootOption(HttpServletRequest request) {
		/**
		 * If reboot not selected
		 */
		Integer rebootTypeOption = new Integer(0);
		String rebootOption = request.getParameter("swRebootOption");
		if ((rebootOption != null) && (rebootOption.equalsIgnoreCase("forceToReboot"))) {
			rebootTypeOption = new Integer(1);
		} else if ((rebootOption != null) && (rebootOption.equalsIgnoreCase("forceToShutdown"))) {
			rebootTypeOption = new Integer(2);
		} else if ((rebootOption != null) && (rebootOption.equalsIgnoreCase("skipReboot"))) {
			rebootTypeOption = new Integer(3);
		} else if ((rebootOption != null) && (rebootOption.equalsIgnoreCase("skipShutdown"))) {
			rebootTypeOption = new Integer(4);
		}
		return rebootTypeOption;
	}

	/**
	 * Maps the MSI operation ignoring case: advertise 2, redeploy 3, uninstall 4. "install", a
	 * missing value or anything else gives 1.
	 */
	private Integer getOprationMSIValue(HttpServletRequest request) {
		String opMsiType = request.getParameter("operation");
		Integer operationValue = new Integer(1);
		if ((opMsiType != null) && (opMsiType.equalsIgnoreCase("advertise"))) {
			operationValue = new Integer(2);
		} else if ((opMsiType != null) && (opMsiType.equalsIgnoreCase("redeploy"))) {
			operationValue = new Integer(3);
		} else if ((opMsiType != null) && (opMsiType.equalsIgnoreCase("uninstall"))) {
			operationValue = new Integer(4);
		}
		return operationValue;
	}

	/**
	 * Returns Map object containing key as computer name and value as user 
	 * given name for the computer. 
	 * @param includeValues
	 * @param environmentValue
	 * @return 
	 */
	private static Map getIncludeTypeMap(String[] includeValues, String environmentValue) {
		// A Hashtable is used, so iteration order is not the input order, and any later join of
		// keys or values comes out in hash order.
		Map computerMap = new Hashtable();
		int length = includeValues.length;
		for(int i=0; i<length; i++) {
			try{
				String compName = includeValues[i];
				// The key is the lowercased text before the first dot. For example,
				// "PC1.corp.local" gives "pc1". A name starting with a dot has index 0 and is kept
				// whole.
				int index = compName.toLowerCase().indexOf(".");
				if(index >0){
					compName = compName.toLowerCase().substring(0,index);					
				}
				// Names with the same short form collapse into one entry. "PC1.a" and "pc1.b" both
				// give key "pc1", and the value is the last original name. A null entry throws and
				// is skipped.
				computerMap.put(compName.toLowerCase(), includeValues[i]);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return computerMap;
	}

	/**
	 * Matches ignoring case: "file" gives 1, "folder" gives 2, and everything else gives 0.
	 */
	private Integer getCopyOption(String copyOption) {
		Integer option = 0;
		if ((copyOption != null) && (copyOption.equalsIgnoreCase("none"))) {
			option = 0;
		} else if ((copyOption != null) && (copyOption.equalsIgnoreCase("file"))) {
			option = 1;
		} else if ((copyOption != null) && (copyOption.equalsIgnoreCase("folder"))) {
			option = 2;
		}
		return option;
	}
	/**
	 * Getting the environment type by using the enveronment paramter value
	 * @param environmentType
	 * @return
	 */
	private int getEnvironmentType(String environmentType) {
		// Exact, case-sensitive match: "domain" 1, "workgroup" 2, "branch-domain" 3,
		// "branch-workgroup" 4, and anything else 1. A null argument throws.
		int envType = 1;
		if (environmentType.equals("domain")) {
			envType = 1;
		} else if (environmentType.equals("workgroup")) {
			envType = 2;
		} else if (environmentType.equals("branch-domain")) {
			envType = 3;
		} else if (environmentType.equals("branch-workgroup")) {
			envType = 4;
		}
		return envType;
	}
	
	/**
	 * Runs three checks in order: every computer exists, every computer is managed, and none fails
	 * the agent-type check. The first failure is returned after its error has been sent exactly
	 * once.
	 */
	private Properties validateAddedComputers(HttpServletResponse response, String domainName, String[] includeVal) throws Exception{
		try{
			Properties computerProps = validateComputerList(response, includeVal, domainName,false);
			if(computerProps != null){
				sendErrorResponse(response, computerProps);
				return computerProps;
			}
			logger.log(Level.WARNING,className + " All Computers are Available : {0} ",new Object[]{includeVal});
			
			// The second pass uses the same names but adds the managed-status criteria, so the
			// error now reports computers that exist but are not managed.
			computerProps = validateComputerList(response, includeVal, domainName,true);
			if(computerProps != null){
				sendErrorResponse(response, computerProps);
				return computerProps;
			}
			logger.log(Level.WARNING,className + " All Computers are managed by DC : {0} ",new Object[]{includeVal});
			//For check mac agent computer in computer
			computerProps = validateAgentTypeComputerList(response, includeVal, domainName,true);
			if(computerProps != null){
				return computerProps;
			}
			logger.log(Level.WARNING,className + " All Computers are managed by DC : {0} ",new Object[]{includeVal});
		}catch(Exception e){
			logger.log(Level.WARNING,className + "validateAddedComputers Exception  : {0} ",e);
		}
		return null;
	}
	
	/**
	 * Removes each found computer from the map by its lowercased FULL_NAME. The keys left over are
	 * the computers that were not found. The caller's map is changed in place and also returned.
	 */
	private static Map getNotAddedList(DataObject data, Map computerMap) throws Exception{
		Iterator itr = data.getRows("ManagedComputer");
		while(itr.hasNext()){
			Row resRow = (Row) itr.next();
			computerMap.remove(((String) resRow.get("FULL_NAME")).toLowerCase());
		}
		return computerMap;
	}
	
	/**
	 * Returns null when every computer in includeVal is found. Otherwise it returns error 1004
	 * (not present) or 1005 (not managed) without sending it; validateAddedComputers does the
	 * sending.
	 */
	public static Properties validateComputerList(HttpServletResponse response, String[] includeVal, String domainName, boolean isManaged) throws Exception{
		logger.log(Level.WARNING,className+" isManaged : {0} ",new Object[]{isManaged});
		Map computerMap = getIncludeTypeMap(includeVal, domainName);
		logger.log(Level.WARNING,className+ " computerMap : {0} ",new Object[]{computerMap});
		Set keySet = computerMap.keySet();
		List computerNamesList = new ArrayList();
		Iterator itr = keySet.iterator();
		while(itr.hasNext()){
			computerNamesList.add(itr.next());
		}			
		// Names are matched against either FULL_NAME or NAME, in the given domain, for resource
		// type 1 only.
		Criteria criteria = getResNameCritria(computerNamesList, domainName);
		DataObject data = null;
			if(isManaged){
				criteria = getManagedComputerCritria(criteria);
			}
		data = ResourceDataProvider.getManagedComputerDO(criteria);
		logger.log(Level.INFO,className + " Data Object : {0} ",new Object[]{data});
		// Matching back is done on FULL_NAME alone. Only rows whose lowercased FULL_NAME equals a
		// map key clear that key.
		computerMap = getNotAddedList(data, computerMap);
		logger.log(Level.WARNING,className +" computerMap getNotAddedList : {0} ",new Object[]{computerMap});
		// Two missing computers give, for example, "PC1.corp,pc2 - Computers are not available
		// ...", and exactly one missing uses the singular wording. The "computer" property lists
		// the original names, not the short keys.
		if(computerMap.keySet().size()>0){
			String failedComputerNames = getComputersNames(computerMap);
			Properties collProps = new Properties();
			String message= "";
			String errorCode = "";
			if(isManaged){
				errorCode = "1005";
				message = "Computers are not managed by Desktop Central";
				if(computerMap.keySet().size()==1){
					message = "Computer is not managed by Desktop Central";
				}
			}else{
				errorCode = "1004";
				message = "Computers are not available in Desktop Central";
				if(computerMap.keySet().size()==1){
					message = "Computer is not available in Desktop Central";
				}
			}
			
			collProps.setProperty("errorcode", errorCode);
			collProps.setProperty("errormessage", failedComputerNames +" - "+ message);
			collProps.setProperty("computer", failedComputerNames);
			return collProps;
		}
		return null;	
	}
	/**
	 * Joins the user-given names stored as map values with commas, so error messages show names
	 * exactly as the caller sent them.
	 */
	private static String getComputersNames(Map computerMap){
		StringBuffer computersStr = new StringBuffer();
		Iterator itr = computerMap.keySet().iterator();
		while(itr.hasNext()){
			String key = (String) itr.next();
			computersStr.append(computerMap.get(key));
			if(itr.hasNext()){
				computersStr.append(",");
			}
		}
		return computersStr.toString();
	}
	/**
	 * Joins the lowercased short keys with commas. These become the stored target list.
	 */
	private String getTargetComputersNames(Map computerMap){
		StringBuffer computersStr = new StringBuffer();
		Iterator itr = computerMap.keySet().iterator();
		while(itr.hasNext()){
			String key = (String) itr.next();
			computersStr.append(key);
			if(itr.hasNext()){
				computersStr.append(",");
			}
		}
		return computersStr.toString();
	}
	/**
	 * Getting the resourceIDList for the given target computer names in the domain
	 * 
	 * @param resIdList
	 * @param resourceName
	 * @param domainName
	 * @return
	 */
	private List getResourceIDList(List resIdList, String resourceName, String domainName) {
			// Appends the RESOURCE_ID of every type-1 resource whose NAME is in the comma list and
			// whose domain matches. A failure is only logged, and the list is returned with
			// whatever was added before it.
			try {
				// The input is split on commas without trimming. A null resourceName throws, so
				// the list comes back unchanged.
				String[] resName = resourceName.split(",");
				Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), resName,
						QueryConstants.IN, Boolean.FALSE.booleanValue());
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
						domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
				criteria = criteria.and(new Criteria(Column
				        .getColumn("Resource", "RESOURCE_TYPE"), Integer
				        .valueOf(1), QueryConstants.EQUAL));
				DataObject resDO = ResourceDataProvider.getResourceDO(criteria);
				if (!resDO.isEmpty()) {
					for (Iterator rows = resDO.getRows("Resource"); rows.hasNext();) {
						Row row = (Row) rows.next();
						resIdList.add((Long) row
								.get("RESOURCE_ID"));
					}
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING,"Exceptionoccured while getting resource ID list for target...", ex);
			}
		return resIdList;
	}
	/**
	 * Invokes ConfigHandler.initiateOnDemandTask for computer configurations within the per-lot computer limit,
	 * or shows the announcement for user configurations
	 *
	 * @param collProps
	 */
	private void addOndemandTask(Properties collProps){
		try{
		Long collectionID = (Long) collProps.get("collectionId");
		
		String configType = (String) collProps.get("CONFIG_TYPE");
		if(configType.equalsIgnoreCase("computer")){
			String domainName = (String) collProps.get("Domain");
			String resourceName = (String) collProps.get("Name");
			List<Long> resIdList = new ArrayList<Long>();
			resIdList = getResourceIDList(resIdList,resourceName,domainName);
			// The per-lot limit comes from the apply-now settings. An immediate task starts only
			// when the target count fits within that limit. For example, with a limit of 50, 60
			// targets start nothing here.
			Hashtable applyNowParam = ConfigurationUtil.getInstance().getApplyNowParams(9);
			int no_Of_Lots = (Integer) applyNowParam.get("NO_OF_COMPUTER_PER_LOT");
			if(resIdList.size()<=no_Of_Lots){
				ConfigHandler confHandler = new ConfigHandler();
				confHandler.initiateOnDemandTask(collectionID, resIdList);
			}
		}else if(configType.equalsIgnoreCase("user")){
			// User configurations push the announcement to all of the collection's targets instead
			// of starting a computer task. A null CONFIG_TYPE throws and is only printed.
			AnnouncementUtil.getInstance().showAnnouncementToMultipleTarget(collectionID.longValue());
		}
	}catch(Exception e){
		e.printStackTrace();
	}
	}
	
	/**
	 * Stores one SDPCollectionToCallbackUrl row that ties the new collection to the caller's
	 * CallbackURL. Nothing is stored when the parameter is absent.
	 */
	private void addCallBackURL(HttpServletRequest request, Properties collProps) throws Exception{
		String callBackURL = request.getParameter("CallbackURL");
		if(callBackURL != null){
			Long collectionID = (Long) collProps.get("collectionId");
			DataObject data = SyMUtil.getPersistence().constructDataObject();
			Row callBackUrlRow = new Row("SDPCollectionToCallbackUrl");
			callBackUrlRow.set("CALLBACK_URL",callBackURL);
			callBackUrlRow.set("COLLECTION_ID",collectionID);
			data.addRow(callBackUrlRow);
			SyMUtil.getPersistence().add(data);
		}
	}
	
/**
 * Deletes a collection and always replies with DCConfigDeleteStatus. Status is "success" when the
 * collection is deleted or already gone, and "Unable to delete" on any exception.
 */
private void deleteCollection(HttpServletRequest request,HttpServletResponse response){
		
		Long collectionID = null;
		int collStatus = 0;
		String status="";
		String loginName = "SDP-SYSTEM-USER"; 
		try{
		    	// A missing or non-numeric collectionID throws at once. The reply then carries
		    	// collectionId "null" and the failure status.
		    	collectionID = new Long(request.getParameter("collectionID"));
		    	/**
		    	 * Here getCollection is used to know if it is already deleted and unavailable in our system  
		    	 */
		DataObject dataObject = CollectionUtil.getCollection(collectionID);
		// An unknown collection counts as already deleted, so repeating a delete keeps returning
		// success.
		if(dataObject.isEmpty()) {
		  status = "success";
		} else{
				collStatus = CollectionUtil.getCollectionStatus(collectionID);
				status = ConfigurationUtil.getInstance().getConfigurationStatus(collStatus);
				Properties props = new Properties();
				props.put("collectionId", collectionID);
				props.put("userName", loginName);
				//Here we are initiate the Task to Delete the Collection informatin which are local to our system
				ConfigRequestHandler crh = new ConfigRequestHandler();
				// Deletion runs through ConfigRequestHandler under the fixed SDP system user.
				// Reaching the next line without an exception is what counts as success.
				props = crh.handleRequest(6, props);
				status = "success";
		}
		}catch (Exception exp) {
			status = "Unable to delete";
			logger.log(Level.WARNING,className + "Exception while Deleting single configuration...", exp);
		}
	// This block runs whatever happened above, so the caller always gets a status unless writing
	// the reply itself fails.
	try{	// Here is to send the Delete status to service desk plus
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCConfigDeleteStatus");
		Element e = responseDoc.createElement("Collection");
		e.setAttribute("collectionId", String.valueOf(collectionID));
		e.setAttribute("status", status);
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);	
		}catch (Exception exp) {
			logger.log(Level.WARNING,className + "Exception while Sending response ", exp);
	}
  }
	
	/**
	 * Deletes an announcement and replies with DCConfigDeleteStatus. Status is "success", "No Such
	 * Announcement" for an id that is not an announcement, or "Failure" on any exception.
	 */
	private void deleteAnnouncement(HttpServletRequest request,HttpServletResponse response){
		Long collectionID = null;
		String status="";
		String loginName = "SDP-SYSTEM-USER"; 
		try{
			collectionID = new Long(request.getParameter("collectionID"));
			boolean isAnnouncement =  AnnouncementUtil.getInstance().isAnnouncement(collectionID);
			if(!isAnnouncement){
				status = "No Such Announcement";
			}
			else{
		List collection = new ArrayList();
		collection.add(collectionID);
		// The announcement's status is changed to 4 before the delete request is handed to
		// ConfigRequestHandler.
		AnnouncementUtil.getInstance().changeAnnouncementStatus(4,collectionID);
		Properties props = new Properties();
		props.put("collectionIds",collectionID);
		props.put("userName", loginName);
		ConfigRequestHandler crh = new ConfigRequestHandler();
		// The id is passed under the plural key "collectionIds" as a single Long.
		props = crh.handleRequest(9,props);
		status = "success";
			}
		}catch (Exception exp) {
			status = "Failure";
			logger.log(Level.WARNING,className + "Exception while Deleting single configuration...", exp);
		}
		try{	
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCConfigDeleteStatus");
		Element e = responseDoc.createElement("Collection");
		e.setAttribute("collectionId", String.valueOf(collectionID));
		e.setAttribute("status", status);
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);	
		}catch (Exception exp) {
			logger.log(Level.WARNING,className + "Exception while Sending response ", exp);
	}
  }
	
	/**
	 * Stops or resumes an announcement. Unlike the delete handlers, the reply root is
	 * DCConfigStatus, and success is written as "Success".
	 */
	private void changeAnnouncementStatus(HttpServletRequest request,HttpServletResponse response){
		Long collectionID = null;
		String status="";
		try{
			collectionID = new Long(request.getParameter("collectionID"));
			boolean isAnnouncement =  AnnouncementUtil.getInstance().isAnnouncement(collectionID);
			if(!isAnnouncement){
				status = "No Such Announcement";
			}
			else{
				int changeTo = 3;
				String statusValue = request.getParameter("status");
				// "stop" in any case gives status 2, and any other value gives 3. A missing status
				// parameter throws and the reply is "Failure".
				if(statusValue.equalsIgnoreCase("stop")){
					changeTo = 2;
				}
				else{
					changeTo = 3;
				}
		AnnouncementUtil.getInstance().changeAnnouncementStatus(changeTo,collectionID);
		status = "Success";
			}
		}catch (Exception exp) {
			status = "Failure";
			logger.log(Level.WARNING,className + "Exception while Change Announcement status...", exp);
		}
		try{	
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCConfigStatus");
		Element e = responseDoc.createElement("Collection");
		e.setAttribute("collectionId", String.valueOf(collectionID));
		e.setAttribute("status", status);
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);	
		}catch (Exception exp) {
			logger.log(Level.WARNING,className + "Exception while Sending response ", exp);
	}
  }
	
	/**Verify and checking the uninstallCommand is not null
	 * 
	 * @param response
	 * @param packageId
	 * @return
	 */
   public Properties vaildateUninstalledString(HttpServletResponse response,Long packageId){
	   // Returns null when the package has a non-blank UNINSTALL_CMD. Otherwise it sends error
	   // 1007 and returns it. An exception is only logged and also returns null, which the caller
	   // treats as a pass.
	   try{
		   Column col = new Column("SWPackageUninstall", "PACKAGE_ID");
		    Criteria crit = new Criteria(col, packageId, QueryConstants.EQUAL);
		   // Only the first SWPackageUninstall row for the package is examined.
		   DataObject data = SyMUtil.getPersistence().get("SWPackageUninstall", crit);
		   if(!data.isEmpty()){
			   Row swUninstallRow = data.getRow("SWPackageUninstall");
			   String swUninstallStr = (String) swUninstallRow.get("UNINSTALL_CMD");
			   if(swUninstallStr!=null && swUninstallStr.trim().length()>0){
				   return null;
			   }
		   }
		   Properties collProps = new Properties();
		   collProps.setProperty("errorcode", "1007");
		   collProps.setProperty("errormessage","Uninstall Command is not configured for the selected package!");
		   sendErrorResponse(response, collProps);
		   return collProps;
		   
	   }catch(Exception exp){
		   logger.log(Level.WARNING,className + "Exception while Sending response ", exp);
	   }
	   
	   return null;
   }
   /**Verify and checking the installCommand is not null
	 * 
	 * @param response
	 * @param packageId
	 * @return
	 */
	public Properties vaildateInstalledString(HttpServletResponse response,Long packageId){
		   // Mirrors the uninstall check for INSTALL_CMD_PARAMS, with error 1008. An exception
		   // returns null and so counts as a pass.
		   try{
			   Column col = new Column("SWPackageInstall", "PACKAGE_ID");
			    Criteria crit = new Criteria(col, packageId, QueryConstants.EQUAL);
			   DataObject data = SyMUtil.getPersistence().get("SWPackageInstall", crit);
			   if(!data.isEmpty()){
				   Row swUninstallRow = data.getRow("SWPackageInstall");
				   String swUninstallStr = (String) swUninstallRow.get("INSTALL_CMD_PARAMS");
				   if(swUninstallStr!=null && swUninstallStr.trim().length()>0){
					   return null;
				   }
			   }
			   Properties collProps = new Properties();
			   collProps.setProperty("errorcode", "1008");
			   collProps.setProperty("errormessage","Install Command is not configured for the selected package!");
			   sendErrorResponse(response, collProps);
			   return collProps;
			   
		   }catch(Exception exp){
			   logger.log(Level.WARNING,className + "Exception while Sending response ", exp);
		   }
		   
		   return null;
	   }
	
	/**
	 * Collects the include names that have no entry in dnNameHash, or whose first entry is an
	 * Object[] starting with "false". They are returned comma-joined in incList order.
	 */
	private String getFailedTargetString(Hashtable dnNameHash, List incList)
		{
			StringBuffer targetName = new StringBuffer();
			List dnNameList = null;
			String dnName = "";
			if(incList != null && dnNameHash != null )
			{
				// Each name is trimmed before lookup and before being appended. The list entries
				// must be Strings and the hash values ArrayLists.
				for(int i=0;i< incList.size();i++){
					String incName = (String) incList.get(i);
					incName = incName.trim();
					dnNameList = (ArrayList) dnNameHash.get(incName);
					if(dnNameList != null && dnNameList.size() > 0){
						// A String first element counts as resolved. dnName is set, but the name
						// is not reported.
						if(dnNameList.get(0) instanceof String){
							dnName = (String) dnNameList.get(0);
						} else{
							Object[] objArray = (Object[])dnNameList.get(0);
							if(objArray[0].toString().equals("false")){
								if(targetName.toString().length() > 0){
									targetName.append(",");
								}
								targetName.append(incName);
							}
						}
					} else {
						// A name with no entry, or with an empty list, is always reported as
						// failed.
						if(targetName.toString().length() > 0){
							targetName.append(",");
						}
						targetName.append(incName);
					}
				}
			}
			
			return targetName.toString();
		} 
	/**
	 * Logs the action and every parameter except the listed credential names, once per request,
	 * before authentication runs.
	 */
	private void logParamsName(HttpServletRequest request){
		String action = request.getParameter("action");
		Map paramMap = new Hashtable();
		for(Enumeration paramNames = request.getParameterNames();paramNames.hasMoreElements();) {
		    String paramName = (String) paramNames.nextElement();
		    // Credentials are never written to the log
		    if(!paramName.equalsIgnoreCase("apiKey") && !paramName.equalsIgnoreCase("password")
		    		&& !paramName.equalsIgnoreCase("conformPassword")){
			    String[] paramValues = request.getParameterValues(paramName);
			    String paramValue = "";
			    // Repeated parameters are comma-joined. For example, includeValue=a&includeValue=b
			    // is logged as "a,b".
			    if(paramValues.length == 1)
			    {
			    	paramValue = paramValues[0];
			    }else{
			    	for(int i=0;i<paramValues.length;i++){
			    		paramValue = paramValue + paramValues[i];
			    		if(i<paramValues.length-1){
			    			paramValue = paramValue+",";
			    		}
			    	}
			    }
			    paramMap.put(paramName, paramValue);
		    }
		  }
		logger.log(Level.SEVERE,className +"SDP Requested action {0} and Params : {1}", new Object[]{action,paramMap});
	}
	
	private void getIsDCUserLimitReachedDetails(HttpServletRequest request,HttpServletResponse response) throws IOException {
		ServletOutputStream out = response.getOutputStream();
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root = responseDoc.createElement("DCUsers");
		Element e = responseDoc.createElement("DCUserLicense");
		// isReached is written as the text "true" or "false" from the license provider's
		// user-limit check.
		e.setAttribute("isReached", ""+LicenseProvider.getInstance().isUserLimitReached()); 
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");
		genealUtil.writeDocToStream(responseDoc, out);
	}

	
	/**
	 * Builds (FULL_NAME in names OR NAME in names) AND domain matches AND RESOURCE_TYPE is 1. A
	 * computer therefore matches by either its full or its short name, but only within the given
	 * domain.
	 */
	private static Criteria getResNameCritria(List computerNamesList, String domainName){
		Criteria fullNameCriteria = new Criteria(
				Column.getColumn("ManagedComputer", "FULL_NAME"),
				computerNamesList.toArray(), QueryConstants.IN,false);
		Criteria nameCriteria = new Criteria(
				Column.getColumn("Resource", "NAME"),
				computerNamesList.toArray(), QueryConstants.IN,false);
		fullNameCriteria = fullNameCriteria.or(nameCriteria);
		Criteria netBiosCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL,false);
		Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL);
		Criteria criteria = fullNameCriteria.and(netBiosCriteria).and(resTypeCri);
		return criteria;
	}
	//Restricts the criteria to managed computers whose agent installation status is none of the excluded ones
	private static Criteria getManagedComputerCritria(Criteria criteria){
		// All four conditions are ANDed onto the incoming criteria, so a computer must satisfy
		// every one of them to remain in the result.
		criteria =  criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(StatusConstants.MANAGED_BY_DC),QueryConstants.EQUAL));				
		Criteria statusCriteria  = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"),Integer.valueOf(StatusConstants.AGENT_YET_TO_INSTALL),QueryConstants.NOT_EQUAL);
		Criteria statusCriteria1 = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"),Integer.valueOf(StatusConstants.AGENT_NOT_INSTALLED),QueryConstants.NOT_EQUAL);
		Criteria statusCriteria2 = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"),Integer.valueOf(StatusConstants.AGENT_UNINSTALLED),QueryConstants.NOT_EQUAL);
		statusCriteria = statusCriteria.and(statusCriteria1).and(statusCriteria2);
		criteria = criteria.and(statusCriteria);
		return criteria;
	}
	/**
	 * Applies the name and managed criteria, plus OS_PLATFORM not equal to 1. Any matching
	 * computer gives error 1050 with a localized message, which is sent here before returning.
	 */
	private Properties validateAgentTypeComputerList(HttpServletResponse response,
			String[] includeVal, String domainName, boolean isManaged) throws Exception{
		logger.log(Level.WARNING,className+" isManaged : {0} ",new Object[]{isManaged});
		Map computerMap = getIncludeTypeMap(includeVal, domainName);
		logger.log(Level.WARNING,className+ " computerMap : {0} ",new Object[]{computerMap});
		Set keySet = computerMap.keySet();
		List computerNamesList = new ArrayList();
		Iterator itr = keySet.iterator();
		while(itr.hasNext()){
			computerNamesList.add(itr.next());
		}			
		Criteria criteria = getResNameCritria(computerNamesList, domainName);
		// The managed filter is always applied, whatever value isManaged has.
		criteria = getManagedComputerCritria(criteria);
		Criteria  macAgentCriteria = new Criteria(
				Column.getColumn("Computer", "OS_PLATFORM"),
				Integer.valueOf(1), QueryConstants.NOT_EQUAL);
		criteria = criteria.and(macAgentCriteria);

		DataObject data = ResourceDataProvider.getManagedComputerAgentTypeDO(criteria);
		logger.log(Level.INFO,className + " Data Object : {0} ",new Object[]{data});
		 // A non-empty result is enough to reject the whole request. The error names every matched
		 // computer.
		 if(!data.isEmpty()){
			 logger.log(Level.INFO,className +"Selected computer having MAC agent ");
			 String failedComputerNames = getMacComputersNames(data);
			 		logger.log(Level.INFO,className + " MAC agent Computer List ",new Object[]{failedComputerNames});
					Properties collProps = new Properties();
					String errorCode = "1050";
					String message = I18N.getMsg("dc.admin.sdp.swd.mac_not_supported", new Object[0]);
						
						collProps.setProperty("errorcode", errorCode);
						collProps.setProperty("errormessage", failedComputerNames +" - "+ message);
						collProps.setProperty("computer", failedComputerNames);
						sendErrorResponse(response, collProps);
						return collProps;
					}
		 return null;
	}
	/**
	 * Joins the matched rows' FULL_NAME values, lowercased, with commas.
	 */
	private String getMacComputersNames(DataObject data) throws Exception {
		StringBuffer computersStr = new StringBuffer();
		Iterator itr = data.getRows("ManagedComputer");
		while(itr.hasNext()){
			Row resRow = (Row) itr.next();
			computersStr.append(((String) resRow.get("FULL_NAME")).toLowerCase());
			if(itr.hasNext()){
				computersStr.append(",");
			}
		}
		logger.log(Level.INFO,className + " getMacComputersNames MAC agent Computer List ",new Object[]{computersStr.toString()});
		return computersStr.toString();
	}
	
	/**
	 * Turns the RDS prompt on or off for one computer. It replies "success" when the computer
	 * resolves to a resource id and "Failure" otherwise.
	 */
	private void configureRdsPromptSettings(HttpServletRequest request,HttpServletResponse response) {
			try{
			String computerName = request.getParameter("computerName");
			try {
				String compName = computerName;
				// The name is shortened to its lowercased part before the first dot. For example,
				// "WS01.corp.local" gives "ws01". A null name throws, the trace is printed, and
				// the lookup then runs with null.
				int index = compName.toLowerCase().indexOf(".");
				if (index > 0) {
					computerName = compName.toLowerCase().substring(0, index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String domainName = request.getParameter("wsDomainName");
			// The domain is normalised the same way as in persistAndDeployConfig before the
			// resource lookup.
			domainName = SoMADUtil.getInstance().getManagedDomain(domainName);
			String isPromptUser = request.getParameter("isPromptEnabled");
			Boolean isPromptEnabled = Boolean.valueOf(isPromptUser);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			// The resource is looked up as type 1 under the default customer only, even on an MSP
			// server.
			Long resID = SoMUtil.getInstance().getResourceID(computerName, domainName, customerID, 1);
			ServletOutputStream out = response.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCServerStatus");
			Element e = responseDoc.createElement("ServerStatus");
			if(resID != null){
				// Enabling the prompt removes the computer from the RDS exclusion list, and
				// disabling it adds or updates an exclusion. Only "true" in any case counts as
				// enabling.
				if (isPromptEnabled) {
					RDSUtil.getInstance().deleteRDSExcludeComputer(resID);
				} else {
					RDSUtil.getInstance().addOrUpdateRDSExclueComputer(resID);
				}
				e.setAttribute("status", "success");
			}
			else{
				e.setAttribute("status", "Failure");
			}
			root.appendChild(e);
			responseDoc.appendChild(root);
			response.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
			// The RDS_Setting counter goes up after the reply is written, for both success and
			// failure replies.
			METrackParamManager.incrementMETrackParams("RDS_Setting");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * If License file Professional/Professional paid we can create new configuration.
	 * If License is Tools Addon we can't create new configuration in sdp/sdp on demand server.
	 * @return boolean
	 */
	private boolean isValidLicenseForCreateConfig() {			
		// Creation is allowed for every product type except TOOLSADDON.
		return !toolsAddOnLicense();
	}
	
	
	/**
	 * Checking for Tools Addon License file
	 * @return true/false
	 */
	private boolean toolsAddOnLicense() {
		// The comparison ignores case. A null product type throws, and createConfigration then
		// only logs the exception without sending a reply.
		String productType = DCLicenseHandler.getInstance().getProductType();
		if(productType.equalsIgnoreCase("TOOLSADDON")) {
			return true;
		}
		return false;
	}
	
}
