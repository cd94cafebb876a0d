/*
 * Manages the link to a remote BSP server: it reads the stored server settings, checks a new
 * configuration against the live server before saving it, and rebuilds the integration conf files.
 * checkServerStatus and getBSPBuildNumber send their requests through getUrlResponse. That method
 * opens the connection with getUrlConnection and hands back the open connection under
 * "response_object", and the caller then reads the body itself. A save that asks for a restart
 * stores its time under DCRESTARTFORBSP, and getBSPServerDetails compares that time with the last
 * server startup to report a pending restart. getInstance shares one lazily created instance.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dconpremise.integration.util.IntegUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.util.DemoUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPIntegUtil extends IntegUtil {

	/**
	 * The same logger name is used by both servlets and by getUrlResponse, so all integration
	 * messages go to one logger.
	 */
	static Logger logger = Logger.getLogger("BSPIntegrationLogger");
	public static final String BSPAPPLICATION = "BrowserSecurityPlus";
	public static final String BSPHOST = "bsp_host";
	public static final String BSPPORT = "bsp_port";
	public static final String BSPPROTOCOL = "bsp_protocol";
	public static final String BSPAUTH = "bsp_auth_key";
	public static final String BSPENABLE = "bsp_enable";
	public static final String SERVERUPURL = "/bsp/logindata";
	public static final String AUTHKEYURL = "/bsp/api/v1/bmp/users";
	public static final String BSPCLIENTURL = "/bsp/downloads/clients";
	public static final String BSPINTEGFOLDER = "bsp";
	public static final String BSPINTEGBACKUPFOLDER = "bspclientbackup";
	public static final String BSPADDONZIP = "bspAddon.zip";
	/**
	 * Regex placeholder that the conf updates replace with the host and protocol. The escaped
	 * dollars make it match the literal text #$REPLACE-IN-RUNTIME-BSP$#.
	 */
	public static final String BSPINTEGREGEX = "#\\$REPLACE-IN-RUNTIME-BSP\\$#";
	/**
	 * Integration parameter key. Its value is an epoch-millisecond time saved by
	 * saveBSPServerDetails when a restart is needed.
	 */
	public static final String DCRESTARTFORBSP = "DC_RESTART_FOR_BSP";
	
	private static BSPIntegUtil bspIntegUtil = null;
	
	/**
	 * function to return singletone instance of bsp integration
	 * @return
	 */
	public static BSPIntegUtil getInstance(){
		// The instance is created on the first call and reused after that.
		if(bspIntegUtil == null){
			bspIntegUtil = new BSPIntegUtil();
		}
		return bspIntegUtil;
	}
	
	/**
	 * function is used to get the integrated server details 
	 * and returns the details in the form of json object.
	 * @return
	 * @throws Exception
	 */
	
	public JSONObject getBSPServerDetails() throws Exception{
		
		Properties props = SolutionUtil.getInstance().getServerSettings(BSPAPPLICATION);
		JSONObject response = new JSONObject();
		// When no settings are stored, an empty object is returned, and callers read every key
		// with opt or default values.
		if((props != null) && (!props.isEmpty())){
			response.put(BSPHOST,props.get("SERVER"));
			response.put(BSPPORT, props.get("PORT"));
			response.put(BSPPROTOCOL, props.get("PROTOCOL"));
			response.put(BSPAUTH, props.get("AUTHENDICATION_KEY"));
			response.put(BSPENABLE, props.get("IS_ENABLED"));
			String lastBSPRestartTime = com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().getIntegrationParamsValue(BSPIntegUtil.DCRESTARTFORBSP);
			// Restart flag: if the stored restart request is later than the last startup (for
			// example, request 1700 and startup 1600), restart_server is set. After the next
			// startup, the startup time is later, so the flag stops appearing. A non-numeric
			// stored value throws NumberFormatException to the caller.
			if(lastBSPRestartTime != null && Long.valueOf(lastBSPRestartTime) > Long.valueOf(SyMUtil.getLastServerStartupTimeFromDB())){
				response.put("restart_server", true);
			}
			if(new DemoUtil().isDemoMode()){
				response.put("demo_mode", true);
			}
		}
		return response;
	}
	
	/**
	 * function is used the get the host servlet details from the jsonObject
	 * and update the integration details in the database
	 * @param requestJSON
	 * @return
	 * @throws JSONException
	 */
	public JSONObject saveBSPServerDetails(JSONObject requestJSON) throws JSONException{
		// getString throws JSONException when host, protocol or auth key is missing. Port and
		// enable are optional and default to "" and false.
		String bspHost = requestJSON.getString(BSPHOST);
		String bsp_port = requestJSON.optString(BSPPORT);
		String bsp_protocol = requestJSON.getString(BSPPROTOCOL);
		String bsp_auth_key = requestJSON.getString(BSPAUTH);
		Boolean bsp_enable = requestJSON.optBoolean(BSPENABLE);
		
		try {
			logger.log(Level.INFO, "\n################## Saving BSP Server Details: ################## \n");
			// serverProps uses the lowercase keys that saveIntegrationSettings takes. hostDetails
			// uses the same uppercase keys as the stored settings because getBaseURL reads both
			// kinds of Properties the same way.
			Properties serverProps = new Properties();
			serverProps.put("enable", bsp_enable);
			serverProps.put("host", bspHost);
			serverProps.put("port", bsp_port);
			serverProps.put("protocol",bsp_protocol);
			serverProps.put("auth_key", bsp_auth_key);
			serverProps.put("app_name",BSPAPPLICATION);
			
			Properties hostDetails = new Properties();
			hostDetails.put("SERVER", bspHost);
			hostDetails.put("PORT", bsp_port);
			hostDetails.put("PROTOCOL", bsp_protocol);
			
			JSONObject requestServerJSON = new JSONObject();
			requestServerJSON.put("url", getBaseURL(hostDetails));
			requestServerJSON.put("auth_key", bsp_auth_key);
			// The server is probed only when the integration is being enabled. Disabling saves
			// without contacting the server.
			if(bsp_enable){
				JSONObject responseServerJSON = this.checkServerStatus(requestServerJSON);
				// An error from checkServerStatus, such as a failed connection or an empty URL, is
				// returned as is, and nothing is saved.
				if(responseServerJSON.has("error")){
					return responseServerJSON;
				}
				boolean serverStatus = responseServerJSON.optBoolean("server_running");
				boolean apiStatus = responseServerJSON.optBoolean("authenticated");

				// If the server cannot be reached, the message is the connection message; if it is
				// reachable but authentication failed, it is the invalid-key message. The returned
				// object also keeps the server_running and authenticated flags.
				if(!(serverStatus && apiStatus)){
					if(!serverStatus){
						responseServerJSON.put("error",I18N.getMsg("desktopcentral.webclient.admin.BSPServerSettingsAction.Could_Not_Establish_Connection"));
					}else{
						responseServerJSON.put("error",I18N.getMsg("desktopcentral.admin.common.invalid_key"));
					}
					return responseServerJSON;
				}
			}
			
			// Settings are stored before the conf files are updated. If the update below throws,
			// updated_bsp_integ becomes false even though the settings are already saved.
			this.saveIntegrationSettings(serverProps);

			//updating integration conf file
			JSONObject requestIntegUpdateJSON = new JSONObject();
			requestIntegUpdateJSON.put("host", requestJSON.get(BSPHOST));
			requestIntegUpdateJSON.put("port", requestJSON.opt(BSPPORT));
			requestIntegUpdateJSON.put("protocol", requestJSON.get(BSPPROTOCOL));
			requestIntegUpdateJSON.put("regex", BSPINTEGREGEX);
			requestIntegUpdateJSON.put("enable", bsp_enable);
			
			// This call receives the same object, so the restart_server flag read below can only
			// be set by it.
			this.updateIntegrationConfigurations(requestIntegUpdateJSON);
			// The caller gets back its own request object, with this status flag added.
			requestJSON.put("updated_bsp_integ", true);
			
			if(requestIntegUpdateJSON.optBoolean("restart_server")){
				// Storing the current time makes getBSPServerDetails report restart_server until
				// the server next starts.
				com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil.getInstance().updateIntegrationParameter(BSPIntegUtil.DCRESTARTFORBSP,String.valueOf(System.currentTimeMillis()));
			}
			logger.log(Level.INFO, "\n################## Successfully saved BSP Server Details.. ################## \n");
		} catch (Exception e) {		
			// Any failure, including a JSON error, ends here and is reported through
			// updated_bsp_integ=false rather than thrown.
			logger.log(Level.SEVERE, "\n################## Exception while updating the browser security plus server integration details  ################## \n : {0}",e);
			requestJSON.put("updated_bsp_integ", false);	
		}
		return requestJSON;
	}
	
	/**
	 * Builds the probe request from the stored settings. The auth key is read from the
	 * AUTHENDICATION_KEY column, spelled as stored.
	 */
	public JSONObject getBSPHostandAPIKey() throws Exception {
		Properties props = SolutionUtil.getInstance().getServerSettings(BSPAPPLICATION);
		String bspBaseUrl = getBaseURL(props);
		JSONObject requestJSON = new JSONObject();
		requestJSON.put("url", bspBaseUrl);
		requestJSON.put("auth_key",props.getProperty("AUTHENDICATION_KEY"));
		return requestJSON;
	}
	
	public JSONObject checkBSPServerStatus() throws Exception{
		//gets base url and auth key
		JSONObject requestJSON = this.getBSPHostandAPIKey();
		return checkServerStatus(requestJSON);
	}
	
	/**
	 * -1 is returned when there is no URL, the body has no build_number, or any step throws.
	 */
	public Long getBSPBuildNumber() {
		Long buildNumber = -1l;
		try {
			JSONObject requestJSON = this.getBSPHostandAPIKey();
		    String bspBaseUrl = requestJSON.getString("url");
			if ((bspBaseUrl != null) && (!bspBaseUrl.isEmpty())) {
				JSONObject request = new JSONObject();
				request.put("url", bspBaseUrl + BSPIntegUtil.SERVERUPURL);
				request.put("content_type", "application/json; charset=\"UTF-8\"");
				JSONObject response = getUrlResponse(request);

				int responsecode = response.optInt("response_code");
				if (!(responsecode == HttpURLConnection.HTTP_NOT_FOUND) || !response.has("error")){
					InputStream in = ((URLConnection) response.get("response_object")).getInputStream();
					byte[] byteBuf = IOUtils.toByteArray(in);
					// The body is decoded as UTF-8 JSON. A body that is not valid JSON throws, and
					// the method returns -1.
					JSONObject jsonObject = new JSONObject(new String(byteBuf, "UTF-8"));
					if(jsonObject.has("build_number")){
						buildNumber = Long.valueOf(jsonObject.getString("build_number"));
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "exception while getting the build number from the bsp {0)", ex);
		}
		return buildNumber;
	}
	
	
	/**
	 * function to check the status of the bsp server
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject checkServerStatus(JSONObject requestJSON) throws JSONException{
		JSONObject serverResponseJSON = new JSONObject();
		 
		    String bspBaseUrl = requestJSON.getString("url");
			// Two probes run in order: the login-data URL without credentials shows whether the
			// server is up, then the users API with the key shows whether the key is accepted.
			if((bspBaseUrl != null) && (!bspBaseUrl.isEmpty())){
				JSONObject request = new JSONObject();
				request.put("url",bspBaseUrl + BSPIntegUtil.SERVERUPURL);
				request.put("content_type","application/json; charset=\"UTF-8\"");
				JSONObject response = getUrlResponse(request);
				
				int responsecode = response.optInt("response_code");
				// Codes 400 to 510 count as down. The synthetic 404 from getUrlResponse's
				// IOException path lands here, while a redirect such as 302 counts as running.
				if((responsecode >= 400 && responsecode <= 510) || response.has("error")){					
					serverResponseJSON.put("error", response.opt("error"));	
					serverResponseJSON.put("server_running",false);
					return serverResponseJSON;
					
				}else{
					serverResponseJSON.put("server_running",true);		
				}	
				
				//authkey
				request.put("url", bspBaseUrl + BSPIntegUtil.AUTHKEYURL);
				request.put("bsp_auth_key", requestJSON.optString("auth_key"));
				response = getUrlResponse(request);
				
				// Unlike optInt above, getInt throws JSONException when no response_code is
				// present, which happens when getUrlConnection reported an error.
				responsecode = response.getInt("response_code");
				if((responsecode >= 400 && responsecode <= 510) || response.has("error")){					
					serverResponseJSON.put("authenticated",false);							
				}else{
					serverResponseJSON.put("authenticated",true);		
				}
				
			}else{
				// An empty URL gives only an error, with no server_running key, so
				// saveBSPServerDetails returns it without saving.
				serverResponseJSON.put("error", "empty url.. configure bsp integration to check the server status");
			}
			return serverResponseJSON;
	}
	
	/**
	 * Returns either response_code plus the open connection under response_object, with its body
	 * still unread, or an error. Optional request keys are do_input, do_output, content_type and
	 * bsp_auth_key.
	 */
	protected static JSONObject getUrlResponse(JSONObject jsonObject) throws JSONException{
		BufferedInputStream is = null;
		ByteArrayOutputStream bos = null;		
		JSONObject response = new JSONObject();
	
		String urlStr = jsonObject.getString("url");
				
		try {
			URL url = new URL(urlStr);
			String protocol = url.getProtocol(); 
			int responseCode = -1; 
			JSONObject responseUrlJSON = getUrlConnection(jsonObject);
			if(!responseUrlJSON.has("error")){
				
				((URLConnection) responseUrlJSON.get("response_object")).setDoInput(jsonObject.optBoolean("do_input",true));
				((URLConnection) responseUrlJSON.get("response_object")).setDoOutput(jsonObject.optBoolean("do_output",true));
				
				// The content type defaults to text/plain. Both callers in this class pass JSON
				// instead.
				String contentType = jsonObject.optString("content_type","text/plain; charset=\"UTF-8\"");
				// The Authorization header is sent only when the caller supplies bsp_auth_key, as
				// checkServerStatus does for the users API.
				String authorization = jsonObject.optString(BSPAUTH,"");
				if(contentType != null){
					((URLConnection) responseUrlJSON.get("response_object")).setRequestProperty("Content-Type", contentType);
				}
				if((authorization != null) && (!authorization.isEmpty())){
					((URLConnection) responseUrlJSON.get("response_object")).setRequestProperty("Authorization", authorization);
				}				
				// getResponseCode sends the request. The cast follows the same protocol test that
				// getUrlConnection used to choose the connection type.
				if (protocol.equalsIgnoreCase("https")) {
					responseCode = ((HttpsURLConnection) responseUrlJSON.get("response_object")).getResponseCode();
				} else {
					responseCode = ((HttpURLConnection) responseUrlJSON.get("response_object")).getResponseCode();
				}
				
				response.put("response_code", responseCode);
				response.put("response_object", responseUrlJSON.get("response_object"));				
			}else{
				response.put("error", responseUrlJSON.get("error"));
			}
		} catch (IOException ex) {
			Logger.getLogger("BSPIntegrationLogger").log(Level.WARNING, " Exception while getting response from the URL connection", ex);
			try{
				response.put("error", I18N.getMsg("desktopcentral.webclient.admin.BSPServerSettingsAction.Could_Not_Establish_Connection"));
			}catch(Exception e){
				response.put("error", "Connection could not be established to the bsp url");
			}
			response.put("response_code", 404);
		}  finally {				
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException exp) {
				logger.log(Level.SEVERE,"exception while closing file stream", exp);
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException exp) {
				logger.log(Level.SEVERE,"exception while closing file stream", exp);
			}
		}
		return response;
	}
	
	/**
	 * Opens an unconnected connection with Proxy.NO_PROXY, so any configured proxy is bypassed.
	 * HTTPS connections get an SSL context built on BSPHttpsTrustManager and a
	 * BSPHostNameVerifier.
	 */
	protected static JSONObject getUrlConnection(JSONObject jsonObject) throws JSONException{
		JSONObject response = new JSONObject();
		try{
			URL url = new URL(jsonObject.getString("url"));
			if(url != null){				
				String protocol = "";		
				protocol = url.getProtocol();
				if(protocol.equalsIgnoreCase("https")){
					HttpsURLConnection uc = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);			
					SSLContext sc = SSLContext.getInstance("SSL");
					BSPHttpsTrustManager[] bspHttpsTrustManager = new BSPHttpsTrustManager[1];
					bspHttpsTrustManager[0] = new BSPHttpsTrustManager();
					sc.init(null,bspHttpsTrustManager, new SecureRandom());
					uc.setSSLSocketFactory(sc.getSocketFactory());
					uc.setHostnameVerifier(new BSPHostNameVerifier());
					response.put("response_object", uc);
				}else{
					HttpURLConnection uc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
					response.put("response_object", uc);
				}	
			}
		}catch(Exception ex){
			try{
				response.put("error", I18N.getMsg("desktopcentral.admin.browsersecurityplusserver.somthing_went_wrong"));
			}catch(Exception e){
				response.put("error", "Something went wrong ");
			}				
			logger.log(Level.SEVERE,"malformed url while checking the bsp servlet status ", ex);
		}
		return response;
	}
	/**
	 * Only these three parameter names are counted, and any other name is ignored. A missing
	 * param_name throws JSONException.
	 */
	public void checkAndUpdateBSPIntegMetrack(JSONObject jsonObject) throws JSONException{
		String paramName = jsonObject.getString("param_name");
		switch (paramName){
			case "CLICK_BSP_INTEG_NOW":
			case "BSP_SERVER_DOWNLOAD":
			case "BSP_TAB":
				METrackerUtil.incrementMETrackParams(jsonObject.getString("param_name"));
				break;
		}
		
	}
	
	/**
	 * Recreates a missing apache or nginx integration.conf from the stored settings. Existing
	 * files are left untouched.
	 */
	public void regenerateBSPIntegrationConf(){
		try{
			String serverHome = System.getProperty("server.home");
			if(serverHome != null){
				serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
			}
			String apacheConfFile = serverHome + File.separator + "apache"+ File.separator+ "conf" +File.separator + "integration.conf";
			String nginxConfFile = serverHome + File.separator + "nginx" + File.separator+ "conf" + File.separator + "integration.conf";
			// The method continues if either file is missing, and each file is checked again
			// before it is written.
			if(!new File(apacheConfFile).exists() || !new File(nginxConfFile).exists()){
				JSONObject jsonObject = this.getBSPServerDetails();
				JSONObject requestIntegUpdateJSON = new JSONObject();
				// getBSPServerDetails returns an empty object when nothing is stored, so this is
				// false and nothing is written.
				boolean integrated = jsonObject.optBoolean(BSPENABLE,false);
				if(integrated){
					requestIntegUpdateJSON.put("host", jsonObject.get(BSPHOST));
					requestIntegUpdateJSON.put("port", jsonObject.get(BSPPORT));
					requestIntegUpdateJSON.put("protocol", jsonObject.get(BSPPROTOCOL));
					requestIntegUpdateJSON.put("regex", BSPINTEGREGEX);
					requestIntegUpdateJSON.put("enable", jsonObject.getBoolean(BSPENABLE));
					JSONObject requestJSON = new JSONObject();
					JSONObject temp = new JSONObject();
					// The port is appended when present. For example, host "srv" and port "8443"
					// give "srv:8443", and an empty port gives "srv".
					temp.put("host", requestIntegUpdateJSON.getString("host") + ((requestIntegUpdateJSON.optString("port","").isEmpty() ? "" : ":" + requestIntegUpdateJSON.getString("port"))));
					temp.put("protocol", requestIntegUpdateJSON.getString("protocol"));
					requestJSON.put("replacements", temp);
					requestJSON.put("regex", requestIntegUpdateJSON.get("regex"));
					// The same request is reused for both files; only integration_file changes
					// between the two calls.
					requestJSON.put("integration_file", apacheConfFile);
					if(!new File(apacheConfFile).exists()){
						this.updateIntegrationConf(requestJSON);
					}
					requestJSON.put("integration_file", nginxConfFile);
					if(!new File(nginxConfFile).exists()){
						this.updateIntegrationConf(requestJSON);
					}
				}			
			}
		}catch(Exception ex){
			// Failures are logged and not rethrown, so callers continue without the regenerated
			// files.
			logger.log(Level.SEVERE,"unable to regenerate the integration conf files",ex);
		}
		
	}
	
}
