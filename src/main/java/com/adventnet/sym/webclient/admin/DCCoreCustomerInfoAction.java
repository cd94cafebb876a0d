/*
 * Serves the customer administration screens as a Struts dispatch action. It fills request
 * attributes for the customer list, add, edit and view pages, and writes plain-text or JSON
 * replies for name checks, delete checks, customer deletion, rebrand reset and directory connector
 * settings. Form fields are gathered into Properties maps by setAddCustomerProps and
 * setModifyCustomerProps, which only return the map; none of the methods shown here writes that
 * map to the database. Blank text fields become "--" through putInMap, and the edit page turns
 * "--" back into an empty string. License counts depend on the license type string, where "T" and
 * "F" skip parts of the computer-count logic.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.billing.ServicePlanManagementHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.start.util.CertificateGenerator;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.json.JSONException;
import org.json.JSONObject;

public class DCCoreCustomerInfoAction extends DispatchAction 
{
	/**
	 * Logger for the add, edit, validate and delete paths.
	 */
	private static Logger logger 	= SyMLogger.getCustomerLogger();
	/**
	 * Logger named after this class, used for the list page, certificate, view, rebrand-reset,
	 * connector and file-copy paths.
	 */
	private static Logger out = Logger.getLogger(DCCoreCustomerInfoAction.class.getName());
			 	   
	/**
	 * Puts the attributes for the customer summary list onto the request and returns the same
	 * request object. Any exception is only logged, so the attributes set before the failing step
	 * stay on the request and later ones are missing.
	 */
	protected HttpServletRequest customersListPage(HttpServletRequest request)
	{
		String sourceMethod = "DCCoreCustomerInfoAction::customersListPage";
		try
		{
			request.setAttribute("selectedTreeElem","Customers");
			request.setAttribute("setInnerTab","customersList");
			request.setAttribute("computersPage","false");
			request.setAttribute("viewName", "customerList");
			request.setAttribute("summarypage", "true");		
			request.setAttribute("customersegmentation", "false");
			int totalNoOfCmptrs = 0;
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			// For "T" and "F" license types totalComputers stays 0. For other types the managed
			// count is parsed with Integer.valueOf, so text that is not a number throws
			// NumberFormatException; the catch below then skips every later attribute.
			if(!licenseType.equalsIgnoreCase("T") && !licenseType.equalsIgnoreCase("F"))
			{				
				String totalCmptrs = LicenseProvider.getInstance().getNoOfComutersManaged();
				totalNoOfCmptrs = Integer.valueOf(totalCmptrs);
			}
			request.setAttribute("totalComputers",totalNoOfCmptrs);
			// Sums NO_OF_COMPUTERS over every customer mapping row. The sum is null when there are
			// no rows, and the next line turns that null into 0.
			Object totalAllocatedCmptrs = DBUtil.getSumOfValue("ComputerLimitToCustomerMapping","NO_OF_COMPUTERS",(Criteria)null);
			int totalAllocated = totalAllocatedCmptrs == null?0:  ((Integer)totalAllocatedCmptrs ).intValue();
			request.setAttribute("totalAllocated",totalAllocated);			
			//Get the CustomerID whose details frame is displayed
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			
			request.setAttribute("customerID",customerID);
			
			ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
			// With no created customers the page gets the getting-started flag.
			if(customerList.size() == 0) {
				request.setAttribute("showGettingStartedMSP","true");
				}
			BranchOfficeConf branchOff=new BranchOfficeConf();
			branchOff.setAttributeForRemoteOffice(request);
			// Both filter arguments are null, so the summary is requested without a customer or
			// filter restriction.
			request.setAttribute("agentInstallStatusSummary", SoMUtil.getInstance().getInstallStatusSummary(null, (String)null));
		}
		catch(Exception e)
		{
			out.log(Level.WARNING, sourceMethod+"--> Exception while getting customer List -- ",e);
		}
		return request;
	}

	/**
	 * Prepares the attribute set for the add-customer form: user and role lists, logos, and
	 * license usage. It returns null, so Struts performs no forward from this method, and because
	 * it declares throws Exception, any failure propagates to the framework.
	 */
	public ActionForward addCustomer(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
                throws Exception 
	{
		String sourceMethod = "DCCoreCustomerInfoAction::addCustomer";
		// Users whose role is Administrator are left out of the lists built below.
		Criteria avoidAdmin = new Criteria(new Column("UMRole", "UM_ROLE_NAME"), "Administrator", QueryConstants.NOT_EQUAL);
		ArrayList<Hashtable> allUserRoles	= DCCoreUserHandler.getDCUsers(avoidAdmin);
		HashSet<String> roleList = new HashSet<String>();
		String roleNames="", userRoles="", userIDs="", userNames="";
		// Builds comma-separated strings that line up by position: userRoles, userIDs and
		// userNames hold one entry per user. roleNames holds each role once because the HashSet
		// add returns false for a repeat. Its comma depends on the user index and not on the
		// number of unique roles. For example, roles A, B, A give userRoles "A,B,A" and roleNames
		// "A,B,".
		for (int index = 0; index < allUserRoles.size(); index++) {
			Hashtable ht = allUserRoles.get(index);
			if(roleList.add(ht.get("ROLE")+""))			{
				roleNames += ht.get("ROLE");
				if(index < allUserRoles.size()-1)				{
					roleNames+=",";
				}
			}
			userRoles += ht.get("ROLE");
			userIDs   += ht.get("USER_ID");
			userNames += ht.get("NAME");
			if(index < allUserRoles.size()-1) {
				userRoles+=",";
				userIDs+=",";
				userNames+=",";
			}
		}
		request.setAttribute("GRPLIST",       roleNames);	
		request.setAttribute("userRoles", 	userRoles);
		request.setAttribute("userIDs",       userIDs);	
		request.setAttribute("userNames",     userNames);
		// The custom-logo flag is false and the customer id is 0, since no customer exists yet.
		String logoPath = CustomerInfoUtil.getInstance().getCustomerLogoPathforWbCl(false, 0l);
		request.setAttribute("logo", logoPath);
		// Agent logo looked up for customer id 0.
		request.setAttribute("agentLogo", getAgentRebrandLogoPathForCustomer(0));
		request.setAttribute("summarypage", "true");
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTreeElem", "Customers");
		request.setAttribute("disablecustomerfilter", "true");
		int totalNoOfCmptrs = 0;		
		String licenseType = DCLicenseHandler.getInstance().getLicenseType();
		String totalCmptrs = LicenseProvider.getInstance().getNoOfComutersManaged();
		// Only "T" skips parsing here, whereas customersListPage skips both "T" and "F". A count
		// that is not a number throws out of this method.
		if(!licenseType.equalsIgnoreCase("T"))
		{			
			totalNoOfCmptrs = Integer.valueOf(totalCmptrs);
		}
		request.setAttribute("totalComputers",totalNoOfCmptrs);
		DCLicenseImplMSP dcl = new DCLicenseImplMSP();
		int noOfAllocatedComp = dcl.getTotalComputersAllocated();
		request.setAttribute("noOfAllocatedComp",noOfAllocatedComp);
		// Remaining equals total minus allocated. For example, 100 licensed and 30 allocated gives
		// 70. With the "T" type the total is 0, so 30 allocated gives -30.
		int remainingCmptrs = totalNoOfCmptrs-noOfAllocatedComp;
		request.setAttribute("licenseUsage", I18N.getMsg("mdm.msp.available.licenses", new Object[]{remainingCmptrs,totalNoOfCmptrs}));
		request.setAttribute("TIMEZONE", "");
		return null;
	}

	
	/**
	 * Ensures a root CA certificate and key exist in the customer's server-data certificate
	 * folder, then copies only the certificate into the matching client-data folder. On repeat
	 * calls an existing pair is reused and only the copy is redone.
	 */
	protected void generateRootCertificateForCustomer(Long customerID) throws Exception {
		out.log(Level.INFO, "generateRootCertificateForCustomer() method starts");
		String directoryToCreateRootCertificate = ApiFactoryProvider.getUtilAccessAPI().getServerHome()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"server-data"+File.separator+customerID+File.separator+"server-certificates";
		String rootCertPath = directoryToCreateRootCertificate+File.separator+"DMRootCA.crt",rootKeyPath = directoryToCreateRootCertificate+File.separator+
				"DMRootCA.key";
		String directoryToPlaceRootCertificate = ApiFactoryProvider.getUtilAccessAPI().getServerHome()+File.separator+"webapps"+File.separator+"DesktopCentral"+File.separator+"client-data"+File.separator+customerID+File.separator+"server-certificates";
 		String rootCertPathToPlace = directoryToPlaceRootCertificate+File.separator+"DMRootCA.crt";
 		
 		FileAccessAPI fileAccessAPI = ApiFactory.getFileAccessAPI();
		if(!fileAccessAPI.isFileExists(directoryToCreateRootCertificate)) {
			fileAccessAPI.createDirectory(directoryToCreateRootCertificate);
		}
		// A new pair is generated when either the certificate or the key is absent, so a folder
		// holding only one of them gets a fresh pair.
		if(!fileAccessAPI.isFileExists(rootCertPath) || !fileAccessAPI.isFileExists(rootKeyPath)) {
			CertificateGenerator.getInstance().generateCARootCertificate(rootCertPath,rootKeyPath,"ManageEngineCA-DS","ManageEngine-DS");
		}
		// The copy runs on every call, even when no new certificate was generated.
		fileAccessAPI.copyFile(rootCertPath, rootCertPathToPlace);
		out.log(Level.INFO, "generateRootCertificateForCustomer() method ends");
	}
	/**
	 * Collects the add-customer form into a Properties map keyed by column name. CUSTOMER_ID is
	 * always -2 in the returned map. Exceptions are logged together with the partly filled map,
	 * and that partial map is still returned.
	 */
	protected Properties setAddCustomerProps(ActionForm form, HttpServletRequest request)
	{
		String sourceMethod = "DCCoreCustomerInfoAction::addCustomer";
		Long customerID = new Long(-2);
		String customerName = null;
		boolean isNewLogo = false;	
		Properties customerInfo = new Properties();
		try 
		{
			FormFile dcLogoFormFile   = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CUSTOMER_LOGO");
			customerName = request.getParameter("customerName");
			String companyName = request.getParameter("companyName");
			String description = request.getParameter("description");

			String doorNo = request.getParameter("doorNo");
			String street = request.getParameter("street");
			String landMark = request.getParameter("landMark");
			String city = request.getParameter("city");
			String postalCode = request.getParameter("postalCode");
			String state = request.getParameter("state");
			String country = request.getParameter("country");
			String landLine = request.getParameter("landline");
			String fax = request.getParameter("fax");
			String emailID = request.getParameter("emailID");
			String timezone = request.getParameter("timezone");
			String webUrl = request.getParameter("webUrl");
			// A custom logo counts as supplied only when an uploaded file exists and its file name
			// is not empty.
			if(dcLogoFormFile!=null && !dcLogoFormFile.getFileName().equals("")) {
				isNewLogo = true;
			}
			
			// Each optional field goes through putInMap: a non-blank value is stored under the
			// column key, and a blank value stores "--" under the translated key text instead.
			putInMap(customerInfo,"COMPANY_NAME",companyName);
			putInMap(customerInfo,"DESCRIPTION",description);
			putInMap(customerInfo,"DOOR_NO",doorNo); 
			putInMap(customerInfo,"STREET",street);
			putInMap(customerInfo,"LANDMARK",landMark);
			putInMap(customerInfo,"CITY",city);
			putInMap(customerInfo,"POSTALCODE",postalCode);
			putInMap(customerInfo,"STATE",state);
			putInMap(customerInfo,"COUNTRY",country);
			putInMap(customerInfo,"LANDLINE",landLine);
			putInMap(customerInfo,"FAX",fax);
			if(webUrl != null && !webUrl.trim().equals("")){
				webUrl = webUrl.startsWith("http")?webUrl:"http://"+webUrl;
			}else{
				webUrl = "--";
			}
			putInMap(customerInfo,"WEB_URL",webUrl);
			customerInfo.put("CUSTOMER_ID", customerID);
			customerInfo.put("CUSTOMER_NAME", customerName);
			customerInfo.put("CUSTOMER_EMAIL", emailID);
			// A missing timezone parameter makes isEmpty throw. The catch then returns the map
			// without TIMEZONE, IS_CUSTOM_LOGO_ENABLE and NO_OF_COMPUTERS.
			if(!timezone.isEmpty())
			{
				customerInfo.put("TIMEZONE", timezone);
			}
			customerInfo.put("IS_CUSTOM_LOGO_ENABLE", isNewLogo);
			String numCmptrs = "";
			DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
			String licenseType = dcLicenseHandler.getLicenseType();
			// For every license type except "F", NO_OF_COMPUTERS is stored as a trimmed String,
			// and a blank value defaults to "0". It is not stored as an int.
			if(!licenseType.equalsIgnoreCase("F"))
			{
				numCmptrs = request.getParameter("noOfComputers");		
				numCmptrs = (numCmptrs != null && !numCmptrs.trim().equals("")) ? numCmptrs.trim() : "0";
				customerInfo.put("NO_OF_COMPUTERS", numCmptrs);
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,sourceMethod+"--> Exception while adding customer", exp);
			logger.log(Level.WARNING,sourceMethod+"-->  customer Info ::"+customerInfo);
		}
		return customerInfo;
	}
	
	/**
	 * Stores the customer logo and the agent logo after a customer is created. Nothing happens
	 * unless customerID is positive, so the -2 id from setAddCustomerProps triggers no file work.
	 */
	protected void handleAddCustomerRebrand(Long customerID, ActionForm form, HttpServletRequest request) throws Exception
	{
		String sourceMethod = "DCCoreCustomerInfoAction::addCustomer";
		FormFile dcLogoFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CUSTOMER_LOGO");
		FormFile agentLogoFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "AGENT_LOGO");		
		boolean isNewLogo = false;
		if(dcLogoFormFile!=null && !dcLogoFormFile.getFileName().equals("")) {
			isNewLogo = true;
		}
		if(customerID > 0 && isNewLogo){
			saveCustomerImage(dcLogoFormFile,customerID);
		}
		//Rebrand Agent.
		if(customerID > 0 && (agentLogoFormFile!=null && !agentLogoFormFile.getFileName().equals("")) && (new DCCoreRebrandAction().validateAndUploadAgentImage(agentLogoFormFile, customerID, request)) )
		{
			logger.log(Level.SEVERE,"Validating and uploading the agent logo Successfully. "+request.getAttribute("STATUS_MSG"));
		}
		else
		{
			// When the agent logo is missing or fails validation, the ICON_PATH column is reset to
			// the default agent icon, with separators rewritten to '/'.
			if(customerID > 0 )
			{
				logger.log(Level.SEVERE,"Validating and uploading the agent logo Failed/Not given. "+request.getAttribute("STATUS_MSG"));
				new DCCoreRebrandAction().updateRebrandColumn("ICON_PATH", DCCoreRebrandAction.defaultAgentIconPath.replace(File.separator, "/"), customerID);
			}
		}
	}
	
	/**
	 * Edit-time variant of the logo handling. The customer logo is saved only when the id is
	 * present, the name is non-empty and a file was uploaded. A failed agent logo is only logged
	 * here, whereas the add path also resets ICON_PATH.
	 */
	protected void handleModifyCustomerRebrand(Long customerID,String customerName,ActionForm form, HttpServletRequest request) throws Exception{   
		boolean copyFile = false;
		//Rebrand Agent
		FormFile agentLogoFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "AGENT_LOGO");
		FormFile dcLogoFormFile   = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CUSTOMER_LOGO");
		if(dcLogoFormFile!=null && !dcLogoFormFile.getFileName().equals(""))
		{
			copyFile = true;
		}
		if(customerID != null && customerName!=null && !customerName.equals("") && copyFile){
			saveCustomerImage(dcLogoFormFile,customerID);			
		}
		if(customerID != null && (agentLogoFormFile != null && !agentLogoFormFile.getFileName().equals("") ) && !(new DCCoreRebrandAction().validateAndUploadAgentImage(agentLogoFormFile, customerID, request)) ){
			logger.log(Level.SEVERE,"Validating and uploading the agent logo failed. "+request.getAttribute("STATUS_MSG"));
		}
	}

	/**
	 * Writes "true" when the name is non-empty and no other customer uses it, and "false"
	 * otherwise. customerID is optional: a blank value passes null to the duplicate check. A
	 * non-numeric id throws and also yields "false".
	 */
	public ActionForward validateCustomer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String valid = "false";
		String customerName = "";
		String customerId = "";
		try
		{
			customerName = request.getParameter("customerName");
			customerId = request.getParameter("customerID");
			Long customerID= null;
			if(customerId != null && !customerId.trim().equals("")){
				customerID = Long.valueOf(customerId);
			}
			if(customerName!=null && !customerName.equals("") && !CustomerInfoUtil.getInstance().anotherCustomerHasSameName(customerID,customerName))
			{
				valid = "true";
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.INFO,"Exception occur while validateCustomer...customer info ::"+customerName+" ; "+customerId, exp);
			valid = "false";
		}
		response.getWriter().println(valid);
		return null;
	}
	
	/**
	 * Loads a stored customer into request attributes for the edit form and computes how many
	 * licenses remain for this customer. It returns null, so Struts performs no forward from this
	 * method.
	 */
	public ActionForward editCustomer(ActionMapping mapping, ActionForm form, 
                HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String sourceMethod = "DCCoreCustomerInfoAction::editCustomer";
		Long customerID = null;
		Properties customerInfo = null;
		int noOfCurrentCustomerAllotedComp=0;
		int noOfOtherCustomerAllottedComp=0;
		int totalNoOfCmptrs = 0;
		DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
		String licenseType = dcLicenseHandler.getLicenseType();
		String licenseUsage="";
		try 
		{
		
			// A missing or non-numeric id throws here. The catch then skips all attributes in this
			// block, and customerID stays null for the managed-count step below.
			customerID = Long.valueOf(request.getParameter("customerID")); 
			customerInfo = CustomerInfoUtil.getInstance().getAllDetailsOfCustomer(customerID);
			String customerName = (String) customerInfo.get("CUSTOMER_NAME");
			String customerEMail = (String) customerInfo.get("CUSTOMER_EMAIL");
			String customerTimezone = (String) customerInfo.get("TIMEZONE");
			String companyName = (String) customerInfo.get("COMPANY_NAME");
			String description = (String) customerInfo.get("DESCRIPTION");
			if(!licenseType.equalsIgnoreCase("F"))
			{
				// The cast unboxes to int, so a null value from getValueFromDB throws and the rest
				// of this block is skipped.
				noOfCurrentCustomerAllotedComp = (Integer) DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", customerID, "NO_OF_COMPUTERS");
			}
		
			String doorNo = (String) customerInfo.get("DOOR_NO");
			String state = (String) customerInfo.get("STATE");
			String street = (String) customerInfo.get("STREET");
			String landMark = (String) customerInfo.get("LANDMARK");
			String city = (String) customerInfo.get("CITY");
			String postalCode = (String) customerInfo.get("POSTALCODE");
			String country = (String) customerInfo.get("COUNTRY");
			String landLine = (String) customerInfo.get("LANDLINE");
			String fax = (String) customerInfo.get("FAX");
			String url = (String) customerInfo.get("WEB_URL");
			// Unboxing requires IS_CUSTOM_LOGO_ENABLE to be present in the loaded details.
			boolean customIconEnable = (Boolean) customerInfo.get("IS_CUSTOM_LOGO_ENABLE");
			if(customIconEnable){
				// Only an enabled flag is re-checked, and checkAndUpdateCustomerLogo's answer
				// replaces it before the logo path is chosen.
				customIconEnable = CustomerInfoUtil.getInstance().checkAndUpdateCustomerLogo(customerID);
			}
			String logoPath = CustomerInfoUtil.getInstance().getCustomerLogoPathforWbCl(customIconEnable, customerID.longValue());
			// "--" is the blank marker written by putInMap, so it is shown as an empty field. Null
			// values are shown as empty too.
			request.setAttribute("COMPANY_NAME",(companyName != null && !companyName.equals("--"))?companyName:"");
			request.setAttribute("DESCRIPTION",(description != null && !description.equals("--"))?description:"");
			request.setAttribute("DOOR_NO",(doorNo != null && !doorNo.equals("--"))?doorNo:"");
			request.setAttribute("STREET",(street != null && !street.equals("--"))?street:"");
			request.setAttribute("LANDMARK",(landMark != null && !landMark.equals("--"))?landMark:"");
			request.setAttribute("CITY",(city != null && !city.equals("--"))?city:"");
			request.setAttribute("POSTALCODE",(postalCode != null && !postalCode.equals("--"))?postalCode:"");
			request.setAttribute("STATE",(state != null && !state.equals("--"))?state:"");
			request.setAttribute("COUNTRY",(country != null && !country.equals("--"))?country:"");
			request.setAttribute("LANDLINE",(landLine != null && !landLine.equals("--"))?landLine:"");
			request.setAttribute("FAX",(fax != null && !fax.equals("--"))?fax:"");
			request.setAttribute("WEB_URL",(url != null && !url.equals("--"))?url:"");
			request.setAttribute("CUSTOMER_ID", customerID);
			request.setAttribute("CUSTOMER_NAME",customerName);
			request.setAttribute("CUSTOMER_EMAIL", customerEMail);
			request.setAttribute("TIMEZONE", customerTimezone);
			if(!licenseType.equalsIgnoreCase("F"))
			{
				request.setAttribute("NO_OF_COMPUTERS", noOfCurrentCustomerAllotedComp);
			}
			request.setAttribute("IS_CUSTOM_LOGO_ENABLE", customIconEnable);
			request.setAttribute("disablecustomerfilter","true");
			request.setAttribute("logo", logoPath);
			request.setAttribute("agentLogo", getAgentRebrandLogoPathForCustomer(customerID));
			DCLicenseImplMSP dcl = new DCLicenseImplMSP();
			noOfOtherCustomerAllottedComp = dcl.getNoOfComputersAllocatedExcludingCustomer(customerID);
			request.setAttribute("noOfAllocatedComp",noOfOtherCustomerAllottedComp);
			// totalDevices is always 0 in this method.
			int totalNoOfDevices = 0;
			String totalComputers= LicenseProvider.getInstance().getNoOfComutersManaged();
			// As in addCustomer, only "T" skips parsing the managed computer count.
			if(!licenseType.equalsIgnoreCase("T"))
			{
				totalNoOfCmptrs = Integer.valueOf(totalComputers);				
			}
			request.setAttribute("totalComputers", totalNoOfCmptrs);
			request.setAttribute("totalDevices", totalNoOfDevices);
			// Remaining equals the license total minus other customers' allocation minus this
			// customer's own allocation. For example, 100 - 40 - 25 = 35. It is exposed both
			// inside the message and as remainingCmptrsforEdit.
			int remainingCmptrs = totalNoOfCmptrs-noOfOtherCustomerAllottedComp-noOfCurrentCustomerAllotedComp;
			licenseUsage = I18N.getMsg("mdm.msp.available.licenses", new Object[]{remainingCmptrs,totalNoOfCmptrs});
			request.setAttribute("licenseUsage",licenseUsage);
			request.setAttribute("remainingCmptrsforEdit", remainingCmptrs);
		}
		catch(Exception exp)
		{
			logger.log(Level.WARNING,sourceMethod+"--> Exception while getting customer Info -->>"+customerID, exp);		
		}
		// These page flags are set even when loading the customer failed.
		request.setAttribute("summarypage", "true");	
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTreeElem", "Customers");
		request.setAttribute("isEdit", "true");
		try
		{
			// Kept in its own try so that the failed load above still reaches this point. A null
			// customerID throws here and is logged.
			int managedCompCount = CustomerInfoUtil.getInstance().getManagedComputersCount(customerID.longValue(), (Criteria)null);
			request.setAttribute("managedCompCount", managedCompCount);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,sourceMethod+"--> Exception while getting customer Info -->>"+customerID, e);		
		}
		return null;
	}
	
	/**
	 * Collects the edit form into a Properties map using the same keys and blank handling as
	 * setAddCustomerProps, but with the real customer id. Because the id is parsed before the try,
	 * a missing or non-numeric customerID throws out of this method instead of being logged.
	 */
	protected Properties setModifyCustomerProps(ActionForm form, HttpServletRequest request)
	{
		DynaActionForm dynaForm = null;
		Properties customerInfo = new Properties();
		String customerName = "";
		String companyName = null;
		String description=null;
		String doorNo=null;
		String street=null;
		String landMark=null;
		String city=null;
		String postalCode=null;
		String state=null;
		String country=null;
		String landLine=null;
		String fax=null;
		String emailID=null;
		String timezone=null;
		String msg = "";
		int noOfCmptrs = 0;
		int noOfDevices = 0;
		int managedCompCount = 0;
		int numBeforeEdit = 0;
		DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
		String licenseType = dcLicenseHandler.getLicenseType();
		String result = "";
		Long customerID = Long.valueOf(request.getParameter("customerID"));
		try
		{
			msg = I18N.getMsg("desktopcentral.webclient.admin.CustomerInfoAction.Customer.modify_failure", new Object[]{customerName});
			result = "Failed";
			dynaForm = (DynaActionForm) form;
			FormFile dcLogoFormFile   = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CUSTOMER_LOGO");
			FormFile agentFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "AGENT_LOGO");
			customerName = request.getParameter("customerName");
			companyName = request.getParameter("companyName");
			description = request.getParameter("description");
			doorNo = request.getParameter("doorNo");
			street = request.getParameter("street");
			landMark = request.getParameter("landMark");
			city = request.getParameter("city");
			postalCode = request.getParameter("postalCode");
			state = request.getParameter("state");
			country = request.getParameter("country");
			landLine = request.getParameter("landline");
			fax = request.getParameter("fax");
			emailID = request.getParameter("emailID");
			timezone = request.getParameter("timezone");
			String webUrl = request.getParameter("webUrl");
			// Boolean.valueOf gives false for a missing parameter. Uploading a new logo forces the
			// flag to true whatever the form sent.
			Boolean customIconEnable= Boolean.valueOf(request.getParameter("customIconEnable"));
			if(dcLogoFormFile!=null && !dcLogoFormFile.getFileName().equals("")) {
				customIconEnable = true;
			}
			putInMap(customerInfo,"COMPANY_NAME",companyName);
			putInMap(customerInfo,"DESCRIPTION",description);
			putInMap(customerInfo,"DOOR_NO",doorNo); 
			putInMap(customerInfo,"STREET",street);
			putInMap(customerInfo,"LANDMARK",landMark);
			putInMap(customerInfo,"CITY",city);
			putInMap(customerInfo,"POSTALCODE",postalCode);
			putInMap(customerInfo,"STATE",state);
			putInMap(customerInfo,"COUNTRY",country);
			putInMap(customerInfo,"LANDLINE",landLine);
			putInMap(customerInfo,"FAX",fax);
			if(webUrl != null && !webUrl.trim().equals("")){
				webUrl = webUrl.startsWith("http")?webUrl:"http://"+webUrl;
			}else{
				webUrl = "--";
			}
			putInMap(customerInfo,"WEB_URL",webUrl);
			customerInfo.put("CUSTOMER_ID", customerID);
			customerInfo.put("CUSTOMER_NAME", customerName);
			customerInfo.put("CUSTOMER_EMAIL", emailID);
			// As in the add path, a missing timezone throws. The map is then returned without
			// TIMEZONE and IS_CUSTOM_LOGO_ENABLE.
			if(!timezone.isEmpty())
			{
				customerInfo.put("TIMEZONE", timezone);
			}
			customerInfo.put("IS_CUSTOM_LOGO_ENABLE", customIconEnable);
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occur while modifyCustomer...customer info ::"+customerID, exp);
		}
		return customerInfo;
	}
	
	/**
	 * Outside demo mode, clears IS_CUSTOM_LOGO_ENABLE for the customer, deletes the stored logo
	 * file, writes the confirmation message and logs event 121. In demo mode the response stays
	 * empty.
	 */
	public ActionForward resetCustomRebrand(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		try {
			if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
				Long customerId = Long.valueOf(request.getParameter("customerID"));
				UpdateQuery updateQuery = new UpdateQueryImpl("CustomerInfo");
				updateQuery.setCriteria(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
				updateQuery.setUpdateColumn("IS_CUSTOM_LOGO_ENABLE", false);									
				// The database flag is cleared before the file is deleted. If the delete throws,
				// the flag is already false, but no message is written and no event is logged.
				SyMUtil.getPersistence().update(updateQuery);
				String customIconPath = CustomerInfoUtil.getInstance().getCustomerLogoPath(customerId);
				ApiFactoryProvider.getFileAccessAPI().deleteFile(customIconPath);							
				response.getWriter().print(I18N.getMsg("dc.admin.reset.rebranding",new Object[]{}));
				DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request), null, "dc.admin.reset.rebranding", customerId, false);
			}            
		} catch (Exception e) {
			out.log(Level.WARNING,"Exception while resetting customer rebrand : ", e);
		}
		return null;
	}
	
	/**
	 * Builds an ordered map of translated label to display value for the customer detail page and
	 * always forwards to "viewCustomer", even after a failure. In that case the page may lack the
	 * customerInfo attribute.
	 */
	public ActionForward viewCustomer(ActionMapping mapping, ActionForm form, 
                    HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String sourceMethod = "DCCoreCustomerInfoAction::viewCustomer";
		Long customerID = null;
		Properties customerInfo = null;
		// LinkedHashMap keeps the insertion order below, which is the order in which the rows are
		// displayed.
		LinkedHashMap info = new LinkedHashMap();	
		try 
		{
			customerID = Long.valueOf(request.getParameter("customerID")); 
			customerInfo = CustomerInfoUtil.getInstance().getAllDetailsOfCustomer(customerID);
			String customerName = (String) customerInfo.get("CUSTOMER_NAME");
			String customerEMail = (String) customerInfo.get("CUSTOMER_EMAIL");
			String customerTimezone = (String) customerInfo.get("TIMEZONE");
			String companyName = (String) customerInfo.get("COMPANY_NAME");
			String description = (String) customerInfo.get("DESCRIPTION");
			
			String doorNo = (String) customerInfo.get("DOOR_NO");
			String state = (String) customerInfo.get("STATE");
			String street = (String) customerInfo.get("STREET");
			String landMark = (String) customerInfo.get("LANDMARK");
			String city = (String) customerInfo.get("CITY");
			String postalCode = (String) customerInfo.get("POSTALCODE");
			String country = (String) customerInfo.get("COUNTRY");
			String landLine = (String) customerInfo.get("LANDLINE");
			String fax = (String) customerInfo.get("FAX");
			String url = (String) customerInfo.get("WEB_URL");
			boolean customIconEnable = (Boolean) customerInfo.get("IS_CUSTOM_LOGO_ENABLE");
	
			ArrayList<Long> selectedUsersID = CustomerInfoUtil.getInstance().getUsersForCustomer(customerID);
			ArrayList<Long> adminIDs = DMUserHandler.getAdminRoleUserIds() ;
			// Users with the admin role are removed from the list of assigned users.
			selectedUsersID.removeAll(adminIDs);
			String selectedUsers ="";
			// Joins user names with ", ". For example, ids for u1 and u2 give "u1, u2".
			for(int i=0;i<selectedUsersID.size();i++)
			{
				long loginID = selectedUsersID.get(i);
				selectedUsers = selectedUsers+DMUserHandler.getUserName(loginID);
				if(i<selectedUsersID.size()-1)
					selectedUsers = selectedUsers+", ";
			}
			
			putInMapI18nkey(info,"xml.report.Company_Name",companyName);
			putInMapI18nkey(info,"dc.common.DESCRIPTION",description);
			// This label is stored as the literal key "Assigned Users" when non-blank. putInMap
			// only translates the key for a blank value, and then stores "--".
			putInMap(info,"Assigned Users",selectedUsers);
			putInMapI18nkey(info,"dc.common.EMAIL_ID",customerEMail);
			
			// An empty timezone is kept as it is, and a null one throws. Any other value is
			// formatted by SyMUtil.
			putInMapI18nkey(info,"dc.msp.common.timezone",customerTimezone.isEmpty()?customerTimezone:SyMUtil.getFormattedTimeZone(customerTimezone));
			
			if(url != null && !url.equals("") && !url.equals("--")){
				// The URL is HTML-escaped before it is placed in both the href and the link text,
				// because the value is rendered as markup.
				String safeUrl = StringEscapeUtils.escapeHtml(url);
				putInMapI18nkey(info,"desktopcentral.common.Website","<a href='"+safeUrl+"' target='_blank'>"+safeUrl+"</a>");
			}else{
				putInMapI18nkey(info,"desktopcentral.common.Website","");
			}
			
			String i18Address="dc.common.address";
			putInMapI18nkey(info,i18Address,doorNo);
			i18Address = "";
			// Unlike the other fields, street and landmark are added only when non-empty, so a
			// missing value is left out instead of shown as "--".
			if (street !=null && !street.equals("")) 
			{
				putInMapI18nkey(info,i18Address,street);
				i18Address = " ";
			}
			if (landMark !=null && !landMark.equals("")) 
			{
				putInMapI18nkey(info,i18Address,landMark);
			}
			putInMapI18nkey(info,"dc.common.CITY",city);
			putInMapI18nkey(info,"xml.report.Postal_Code",postalCode);
			putInMapI18nkey(info,"dc.common.STATE",state);
			putInMapI18nkey(info,"dc.common.COUNTRY",country);
			putInMapI18nkey(info,"dc.mdm.inv.phone_number",landLine);
			putInMapI18nkey(info,"dc.common.FAX_NO",fax);
			
			request.setAttribute("customerInfo",info);
			request.setAttribute("customerName",customerName);	
			// The logo flag is checked the same way as in editCustomer, after the info map has
			// been placed on the request.
			if(customIconEnable){
				customIconEnable = CustomerInfoUtil.getInstance().checkAndUpdateCustomerLogo(customerID);
			}
			String logoPath = CustomerInfoUtil.getInstance().getCustomerLogoPathforWbCl(customIconEnable, customerID.longValue());
			request.setAttribute("logo", logoPath);
			request.setAttribute("agentLogo", getAgentRebrandLogoPathForCustomer(customerID));
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING,sourceMethod+"--> Exception while getting customer Info -->>"+customerID, exp);		
		}
		return mapping.findForward("viewCustomer");
	}

	/**
	 * Writes JSON for the delete confirmation. deleteResponse is "true" when no users block the
	 * delete, or otherwise the affected user names joined by ", ". isBillingAvailable is added
	 * when the customer has a service plan mapping. On any exception nothing is written.
	 */
	public ActionForward removeCustomerValidation(ActionMapping mapping,ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject deleteResponse = new JSONObject();
		try {
			deleteResponse.put("deleteResponse", "true");
			Long customerId = Long.parseLong(request.getParameter("customerID"));
			ArrayList<String> userList = isUserMappedWithCustomer(customerId);
			if (userList.size() > 0) {
				// Strips the list brackets. For example, [u1, u2] becomes "u1, u2".
				deleteResponse.put("deleteResponse", userList.toString().replace("[", "").replace("]", ""));
			}
			if (new ServicePlanManagementHandler().hasPlanAssociatedToCustomer(new Criteria(new Column("CustomerPlanMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))) {
				deleteResponse.put("isBillingAvailable", "true");
			}

			response.getWriter().write(deleteResponse.toString());
		} catch (Exception e) {
			logger.log(Level.SEVERE ,  "Exception while validation customer for deletion" , e );
		}

		return null;
	}

	/**
	 * Returns the names of non-administrator users whose customer mappings all point at
	 * customerId. The first query collects names mapped to any customer, and the second removes
	 * every name that also maps to a different customer. For example, if u1 is mapped to 5, u2 to
	 * 5 and 7, and u3 to 7, then customerId 5 yields [u1]. Exceptions are logged and whatever list
	 * was built so far is returned.
	 */
	private ArrayList<String> isUserMappedWithCustomer(Long customerId) throws Exception {
		ArrayList<String> completeList = new ArrayList<String>();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("LoginUserCustomerMapping"));
			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
			selectQuery.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("AaaLogin", "UsersRoleMapping", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("UsersRoleMapping", "UMRole", new String[] { "UM_ROLE_ID" }, new String[] { "UM_ROLE_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("UMRole", "UM_ROLE_NAME"), "Administrator", QueryConstants.NOT_EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if ((dataObject != null) && (!dataObject.isEmpty())) {
				Iterator iterator = dataObject.getRows("AaaLogin");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					completeList.add((String) row.get("NAME"));
				}
			}
			// The and() result adds the different-customer filter on top of the non-administrator
			// filter.
			selectQuery.setCriteria(criteria.and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.NOT_EQUAL)));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			if ((dataObject != null) && (!dataObject.isEmpty())) {
				Iterator iterator = dataObject.getRows("AaaLogin");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					// remove drops only the first matching entry for each returned row.
					completeList.remove((String) row.get("NAME"));
				}
			}
		} catch (Exception e) {
			out.log(Level.WARNING,"Exception while checking isUserMappedWithCustomer : "+e);
		}
		return completeList;
	}

	/**
	 * Deletes a customer after checking that the logged-in user manages it, then logs a success or
	 * failure event and writes deleteCustomer's message. Any string other than "success" is
	 * treated as failure. An unauthorized user gets the "notAuthorized" forward; every other path
	 * returns null.
	 */
	public ActionForward removeCustomer(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
		String sMessage = null;
		String customerName = null;
		Locale locale = null;
		Long userID = null;
		try {
			request.setAttribute("selectedTab","Admin");
			request.setAttribute("viewName","CustomerSummary");
			request.setAttribute("SHOW_TREE_NAVIGATION","false");
			request.setAttribute("summarypage", "true");

			Long customerId = Long.parseLong(request.getParameter("customerID"));
			if(!MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerId)){
				request.setAttribute("setFooter","false");
				return mapping.findForward("notAuthorized");
			}
			customerName = request.getParameter("customerName");
			userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			sMessage = CustomerInfoUtil.getInstance().deleteCustomer(customerId,userID);
			locale = request.getLocale();
			String i18n;
			Object remarksArgs;
			if ("success".equals(sMessage)) {
				i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.deleted_success";
				remarksArgs = customerName;
				DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_DELETE_SUCCESS, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, true);	
			} else {
				i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.delete_failure";
				remarksArgs = customerName;
				DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_DELETE_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, true);	
			}
			response.getWriter().write(sMessage);
			// After a delete attempt, the customer selection cookie is set to "All".
			MSPWebClientUtil.setCustomerIDSummaryInCookie(request, response,"All");
		} catch (IOException ex) {
			logger.log(Level.WARNING, "--> Exception while writing 'Delete Customer Msg' in response", ex);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "--> Exception while writing 'Delete Customer Msg' in response", ex);
			try {
				String i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.delete_failure";
				Object remarksArgs = customerName;
				DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_DELETE_FAILURE, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, true);	
			} catch (Exception ex1) {
				logger.log(Level.SEVERE, null, ex1);
			}
		}

		return null;

	}
	
	/**
	 * Returns the ICON_PATH of the customer's DCRebrand row. If the data object has no such row,
	 * it returns the default agent icon path. If the data object is empty or the lookup fails, it
	 * returns the default with '/' separators.
	 */
	public String getAgentRebrandLogoPathForCustomer(long customerID)
	{
		String defaultAgentIconPath = File.separator + "images" + File.separator + "rebrand.gif";
		DataObject dataObject=null;
		try {
			dataObject = new DCCoreRebrandAction().getRebrandDataObject(true, new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), Long.valueOf(customerID), QueryConstants.EQUAL));
			if(dataObject != null && !dataObject.isEmpty())
			{
				Row r = dataObject.getRow("DCRebrand");
				return r!=null?(String)r.get("ICON_PATH"):defaultAgentIconPath;
			}
		} catch (DataAccessException ex) {
			out.log(Level.SEVERE, "Exception in getting the rebrand data object for Agent", ex);
		}
		return defaultAgentIconPath.replace(File.separator, "/");
	}
	
	/**
	 * Writes JSON with success true and the configurable connector list. For the three listed
	 * checked exceptions it writes an object without those keys. A missing or non-numeric
	 * customerId throws NumberFormatException out of the method, because that exception is not in
	 * the catch list.
	 */
	public ActionForward getConfigADConnectors(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException 
	{
		String customerID = request.getParameter("customerId");
		JSONObject outputJSON = new JSONObject();
		try 
		{
			List<Properties> connectorProps = ADConnectorUtil.getConfigurableADConnectors(Long.parseLong(customerID));
			outputJSON.put("success",Boolean.TRUE);
			outputJSON.put("adConnectors",connectorProps);
		}
		catch(DataAccessException | SyMException | JSONException exp)
		{
			out.log(Level.WARNING,"--> Exception while getting ADConnectors -->>"+customerID, exp);		
		}
		response.getWriter().println(outputJSON);
		return null;
	}
	
	/**
	 * Writes JSON whose success value starts as true. Any message other than "success" from
	 * SoMWebClientUtil replaces it with the message text, and an exception sets it to false. A
	 * missing customerId leaves it true without doing anything.
	 */
	public ActionForward addOrUpdateADConnector(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException, JSONException 
	{
		 
		String customerID = request.getParameter("customerId");
		JSONObject outputJSON = new JSONObject();
		outputJSON.put("success",Boolean.TRUE);
		try 
		{
			if(customerID != null)
			{	
				String msg = SoMWebClientUtil.addOrUpdateADConnector(Long.parseLong(customerID), request);
				if(!(msg.equalsIgnoreCase("success")))
				{
					outputJSON.put("success",msg);
				}
			}
		}
		catch(Exception ex)
		{
			out.log(Level.WARNING, "Exception in getAddDomainAlertMsg...", ex);
			outputJSON.put("success",Boolean.FALSE);
		}
		response.getWriter().println(outputJSON);
		return null;
	}
	
		
	/**
	 * Stores a non-blank value under the key unchanged. For a null or blank value it stores "--"
	 * under I18N.getMsg of the key, so blank fields end up under the translated text rather than
	 * the raw column key.
	 */
	private Map putInMap(Map map, Object key, String value) throws Exception
	{
		if(value != null && !value.trim().equals("") ){
			map.put(key,value);
		}
		else{
			map.put(I18N.getMsg((String)key),"--");
		}		

		return map;
	}
	
	/**
	 * Saves the upload as "customer-logo.png" in the customer's logo folder, whatever the uploaded
	 * file was called. The original name only appears in the log. It returns copyFile's result, or
	 * false on an exception.
	 */
	public boolean saveCustomerImage(FormFile formFile,Long customerId){		
		String imgName = "customer-logo.png";
		out.log(Level.INFO, "changing customer logo for customerId:::"+customerId);
		String fileName = null;
		try{			
			InputStream fileInput   = formFile.getInputStream();
			fileName = formFile.getFileName();
			boolean copyFile = copyFile(fileInput, imgName, customerId);
			
			return copyFile;
		}catch (Exception ex){
			out.log(Level.WARNING, "Import Form File Operation failed for " +fileName+ ex);  
		}
		return false;
	}

	private boolean copyFile(InputStream fileInput, String fileName, Long customerId)
	{
		boolean flag = false;
		FileOutputStream fout = null;
		try{
			// The buffer is sized from available() and filled by a single read call, so its length
			// is the number of bytes that available() reported.
			byte[]file= new byte[fileInput.available()];
			fileInput.read(file);
			out.log(Level.INFO,"Request to import new form file: "+fileName);
			// Size limit of 50*1024 = 51200 bytes. For example, 40000 bytes is written and 60000
			// bytes is rejected with false.
			if(file.length<50*1024){			
			//construct the logo file path for customer
				if(file.length > 0){
					String directory = DCMetaDataUtil.getInstance().getCustomerLogoFolderPath(customerId);
					File imgDir = new File(directory);
					if(!imgDir.exists()){
						// Creates any missing parent folders before the FileOutputStream opens the
						// file.
						imgDir.mkdirs();
					}
					File imgFile = new File(directory+File.separator+fileName);
					fout = new FileOutputStream(imgFile);
					fout.write(file);
					out.log(Level.INFO,"Successfully copied file : "+fileName+" to customerdata Repository");
				}				
				flag = true;			
			} else {
				flag = false;
				out.log(Level.WARNING," Not a valid file; So couldn't copy!");
			}
		}catch (Exception ex){
			out.log(Level.WARNING, "Import Form File Operation failed "+ fileName + " " +ex);  
			flag = false; 
		}finally{
			// The output stream is closed in finally on every path, and a failure while closing is
			// only logged.
			try {
				if(fout!=null)
					fout.close();				
			} catch (Exception e) {
				out.log(Level.WARNING, "Exception while closing the stream!");
			}
		}
		return flag;
	}
	
	
	/**
	 * Like putInMap, but the key is always translated, and a blank value is shown as "--".
	 */
	private Map putInMapI18nkey(Map map, Object key, String value) throws Exception
	{
		if(value != null && !value.trim().equals("") )
		{
			map.put(I18N.getMsg((String)key),value);
		}
		else{
			map.put(I18N.getMsg((String)key),"--");
		}		

		return map;
	}
	
  /**
   * Checks that other customers' allocation plus noOfCmptrs fits within the license count. If it
   * does not, it sets STATUS_MSG and RESULT "Failed" on the request and returns false. For
   * example, 80 + 30 = 110 against 100 fails.
   */
  public boolean validateAllocation(HttpServletRequest request,int noOfCmptrs,Long customerID){
	/**
	 * validate the Allocated Computer with License limit
	 */
  String msg = null;
  try{
	  int allocatedComputerCount = new DCLicenseImplMSP().getNoOfComputersAllocatedExcludingCustomer(customerID) + noOfCmptrs;
       String noOfComputersManaged=LicenseProvider.getInstance().getNoOfComutersManaged();
      // A blank or "unlimited" license count skips the limit check, so the method returns true.
      if(StringUtils.isNotBlank(noOfComputersManaged) && !("unlimited".equalsIgnoreCase(noOfComputersManaged)))
      {
      int totalComputerLicenseCount = Integer.parseInt(noOfComputersManaged);
      if(allocatedComputerCount > totalComputerLicenseCount)
      {
          msg = I18N.getMsg("desktopcentral.webclient.admin.CustomerInfoAction.Customer.modify_failure",new Object[]{});
      }
      }
  }catch(Exception e){
	  // On an exception msg stays null, so the method returns true.
	  logger.log(Level.WARNING, "Exception while validating customer license limit", e);
  }
  if(StringUtils.isNotBlank(msg)){
	  	request.setAttribute("STATUS_MSG",msg);
		request.setAttribute("RESULT","Failed");
		return false;
	  	}
       return true;
}
}
