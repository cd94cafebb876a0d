/*
 * Serves API calls over HTTP. GET is forwarded to POST, which checks the apiKey parameter and
 * binds the key's login as the current user. It then takes a module from the path info, looks up
 * that module's class name, and gets an executor for that class and OPERATION_NAME. It runs the
 * executor and writes its output as JSON. Each failed check sends a "Failed" response and returns
 * before any later step runs. Both handlers are synchronized on the servlet instance, so this
 * servlet handles one request at a time.
 */
package com.adventnet.sym.webclient.servlet;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.dcapi.executor.DCAPIModuleExecutor;
import com.adventnet.sym.server.dcapi.util.DCAPIException;
import com.adventnet.sym.server.dcapi.util.DCAPIUtil;
import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;

/**
 * Servlet responsible for handling all API Requests.
 */
public class APIServlet extends HttpServlet
{
    String sourceClass = "APIServlet";
    private Logger logger = Logger.getLogger("DCAPILogger");

    public APIServlet() {
    	super();
    }

    public void init() throws ServletException {
    }

    /**
     * Forwards, so GET and POST requests take exactly the same path and checks.
     */
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        this.doPost(req, resp);
    }

    public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
    	String sourceMethod  = "doPost";
    	try{
    		String operationName = request.getParameter("OPERATION_NAME");    	
    		logger.log(Level.INFO,"--------------------------------------------------------------------------------------------");
    		logger.log(Level.INFO, sourceClass+ " --> "+sourceMethod + " Invoked");    		
            String api_key = request.getParameter("apiKey");
    		// A null DataObject means the key was rejected; this check comes before the operation
    		// name or module is looked at.
    		DataObject authDO = AbstractAuthenticationKeyHandler.getInstance().authenticateAPIKey(api_key,101);

    		if(authDO == null){
    			logger.log(Level.INFO,"Invalid API Key found in the request");
    			DCAPIUtil.getInstance().sendJSONResponse("Failed","Invalid apikey. Unable to process request", "", response);
    			return;
    		}    		
    		// The request acts as the key's login, as the REST filter sets it for its key (DCAuthenticationProviderImpl)
    		Map dcUser = DCCoreUserHandler.getLoginDetails((Long) authDO.getFirstValue("APIKeyDetails", "LOGIN_ID"));
    		// Runs before the operation name is checked, so a request with a valid key but no
    		// operation still sets the user credential.
    		ApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential((String) dcUser.get("NAME"), "system", (String) dcUser.get("DOMAINNAME"), (Long) dcUser.get("USER_ID"));
    		// The literal text "null", in any case, is treated the same as an absent or empty
    		// parameter.
    		if(operationName==null || "".equals(operationName) || "null".equalsIgnoreCase(operationName)){
    			logger.log(Level.INFO, "No operation name specified in request. Invalid request");    
    			DCAPIUtil.getInstance().sendJSONResponse("Failed","No operation name specified in request. Invalid request.", "", response);
    			return;
    		}
    		// This header is used only when writing a successful output, where it is passed to
    		// writeOutputResponse.
    		String requestFrom = request.getHeader("requestFrom");
    		String reqPath = request.getPathInfo();
    		String module = DCAPIUtil.getInstance().getModuleFromPath(reqPath);
    		if(module==null || module.equals("")){
    			DCAPIUtil.getInstance().sendErrorResponse("Failed", "No module specified in the request.", operationName, response);
    			return;
    		}		
    		// A null or empty class name means the module is unsupported; that is checked only
    		// after the values below are logged.
    		String moduleClassName = DCAPIUtil.getInstance().getModuleClassName(module);
    		String xmlContentStr = request.getParameter("IMPORT_DATA");
    		ArrayList<String> urlTokenList = DCAPIUtil.getInstance().getURLTokenList(reqPath);

    		logger.log(Level.INFO, "ModuleClassName = "+moduleClassName+
                    ",\nIMPORT_DATA = "+xmlContentStr+",\nTOKEN_LIST = "+urlTokenList+",\nOPERATION_NAME = "+operationName 
                  );
    		if(moduleClassName==null || moduleClassName.equals("")){
    			DCAPIUtil.getInstance().sendErrorResponse("Failed", "Module provided in the request is not supported.", operationName, response);
    			return;
    		}
    		
    		// The executors build the console's forms from the Struts module, which a request outside Struts finds in the context
    		if (request.getAttribute(Globals.MODULE_KEY) == null) {
    			request.setAttribute(Globals.MODULE_KEY, getServletContext().getAttribute(Globals.MODULE_KEY));
    		}
    		DCAPIModuleExecutor moduleExecutor = DCAPIUtil.getInstance().getModuleExecutor(moduleClassName, operationName);
    		// The executor gets the full request URL before performOperation runs.
    		moduleExecutor.setRequestURL(request.getRequestURL().toString());
    		
    		Object output = null;
        	try {
        		output = moduleExecutor.performOperation(request, xmlContentStr, urlTokenList);
        		// Null or empty-string output counts as failure; any other object is written
        		// through its toString.
        		if(output == null || output.equals("")){
        			DCAPIUtil.getInstance().sendJSONResponse("Failed", "Error when performing required operation.", operationName, response);
        			return;
        		}
        		DCAPIUtil.getInstance().writeOutputResponse(output.toString(), response,"json",requestFrom);
            } catch(DCAPIException dcapie) {
        		// A DCAPIException and any other exception from the executor both become an error
        		// response carrying the exception and operation name.
        		DCAPIUtil.getInstance().sendErrorResponse("Failed", dcapie, operationName, response);
        		return;
            }catch (Exception e) {
        		DCAPIUtil.getInstance().sendErrorResponse("Failed", e, operationName, response);
        		return;
            }
    	}catch(Exception ex){
    		// This outer catch only logs, and writes no response of its own.
    		SyMLogger.error(logger, sourceClass, sourceMethod, "\n\n-Exception in doPost",ex);
    	}    	
    }  
    
}
