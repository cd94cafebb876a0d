/*
 * Runs the Struts dispatch actions behind the resource-details editor. editDetails loads one
 * resource's product number, shipping date and warranty expiry into the form. getCSVFile reads an
 * uploaded CSV into rows, hands them to EditResourceDetailUtil with the current customer and
 * technician, and turns the returned counts into request status attributes before forwarding.
 * saveDetails applies one set of submitted values to a comma-separated list of resource ids and
 * writes the outcome as an XML response instead of forwarding.
 */
package com.adventnet.sym.webclient.common;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.EditResourceDetailUtil;
import com.adventnet.sym.webclient.admin.FeedCustomDataAction;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;

public class EditResourceDetailsAction extends DispatchAction
{
	static String className=EditResourceDetailsAction.class.getName();
	static Logger logger = Logger.getLogger(className);

	public EditResourceDetailsAction()
	{
		super();
	}	
	
	/**
	 * Only a non-empty resourceID triggers a lookup; otherwise the three form fields are set to
	 * empty strings. A non-numeric id throws in the Long constructor, so the form fields are left
	 * unset, but the method still forwards to editDetails.
	 */
	public ActionForward editDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		logger.log(Level.INFO,"Edit Resource Details : Action for Edit Resource UI");		
		DynaActionForm dynaForm = (DynaActionForm)form;
		String resourceIDStr;
		String productNum="";
		String shippingDate = "";
		String expiryDate = "";
		try{
			resourceIDStr = request.getParameter("resourceID");	
			if(resourceIDStr != null && !"".equals(resourceIDStr)){
				Long resourceID = new Long(resourceIDStr);
				Hashtable resDetailHash = EditResourceDetailUtil.getInstance().getResourceDetails(resourceID);
				productNum =(String)resDetailHash.get("PRODUCT_NUMBER");
				shippingDate =(String)resDetailHash.get("SHIPPING_DATE");
				expiryDate =(String)resDetailHash.get("WARRANTY_EXPIRY_DATE");
				// The whole detail table is exposed to the page as well, beyond the three fields
				// copied into the form.
				request.setAttribute("resourceDetailHash", resDetailHash);
			}
			dynaForm.set("productNumber",productNum);
			dynaForm.set("shippingDate",shippingDate);
			dynaForm.set("expiryDate",expiryDate);
		}catch(Exception ex){
			logger.log(Level.WARNING, "Edit Resource Details : Exception occured while executing editDetails Action", ex);
		}
		return mapping.findForward("editDetails");
	}

	public ActionForward importFromCSV(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		logger.log(Level.INFO,"Edit Resource Details : Action for Importing from CSV file");		
		return mapping.findForward("importCSV");
	}

	public ActionForward getCSVFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		logger.log(Level.INFO,"Edit Resource Details : Action for getting values CSV file and to save it");				
		InputStreamReader inputReader=null;
		BufferedReader bufReader=null;
		try
		{
			DynaActionForm dynaForm =  (DynaActionForm)form;
			// The upload is looked up under the form field name CSV_FILE.
			final FormFile csvFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(form, request, "CSV_FILE");
			logger.log(Level.INFO,"CSV File Name : "+csvFile.getFileName());			
			Long technicianID = SYMClientUtil.getLoginId(request);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			inputReader = new InputStreamReader(csvFile.getInputStream());
            bufReader = new BufferedReader(inputReader);            
            // Skip a leading byte order mark, if present
            bufReader.mark(1);
            // Example: for a file starting with "id,owner", the read returns 'i', which is not
            // 0xFEFF, so the reset puts the reader back at 'i'.
            if (0xFEFF != bufReader.read()) {
                bufReader.reset();
            }
			CSVReader csvReader = new CSVReader(bufReader);
			// Every row is read into memory at once as a list of string arrays and passed whole to
			// the save call.
			List readAll = csvReader.readAll();
			// The success text is the default. If the save returns null, no statusMessage
			// attribute is set at all.
			String message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_SUCCESS",new Object[0]);
			try{
				Hashtable props = EditResourceDetailUtil.getInstance().saveResourceDetails(readAll, customerID, technicianID);
				if(props != null){
					// These casts unbox directly, so a missing key raises an exception, which the
					// inner catch turns into a failure message.
					int successCount = (Integer) props.get("SUCCESS_COUNT");
					int failureCount = (Integer) props.get("FAILURE_COUNT");
					int dbInsertionFailureCount = (Integer) props.get("DB_INSERTION_FAILURE");
					// Example: 3 saved and 2 failed gives the partial-success text plus the
					// failure text, joined by ",\n". 0 saved and 2 failed gives only the failure
					// text and marks the status failed.
					if(failureCount > 0){
						if(successCount > 0){
							String messageSeperator = ",\n";
							message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_PARTIAL_SUCCESS",new Object[]{successCount}) + messageSeperator + I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_UNMANAGED_COMP_FAILURE",new Object[]{failureCount});
						}else{
							message = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_UNMANAGED_COMP_FAILURE",new Object[]{failureCount});
							request.setAttribute("status", "failed");
						}
					}
					// Database insertion failures are appended to whichever message was chosen
					// above, including the success text, and always mark the status failed.
					if(dbInsertionFailureCount >0 ){
						message += " "+I18N.getMsg("dc.inv.compDetails.DB_INSERTION_FAILURE",new Object[]{dbInsertionFailureCount});
						request.setAttribute("status", "failed");
					}
					request.setAttribute("statusMessage", message);
				}
			}catch(Exception ex){
				// Save-time errors carry the exception text into the user-visible message. Errors
				// in reading the upload reach the outer catch, which shows only the generic text.
				message =  I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED", new Object[0])+" "+ex.getMessage();
				request.setAttribute("statusMessage", message);
				request.setAttribute("status", "failed");
			}
		}catch(Exception ex){
			String message = null;
			try {
				message =  I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED", new Object[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			request.setAttribute("statusMessage", message);
			request.setAttribute("status", "failed");
			logger.log(Level.SEVERE, "Exception occured while getting csv file and saving the contents into db", ex);
		}finally{
			try{
				if(inputReader!=null){
					inputReader.close();
				}
				if(bufReader!=null){
					bufReader.close();
				}
			}catch(IOException ex){
				logger.log(Level.SEVERE, "Exception occured while closing connection...", ex);
			}
		}
		String fwdString = "/invSummaryReports.do?actionToCall=showComputersSummary&toolID=2102";		
		String selectedTab=(String)request.getSession().getAttribute("selectedTab");	
		// A session tab other than inventory, including no tab at all, hands this same request to
		// the custom-data page action, so the status attributes set above stay visible there. Only
		// the inventory tab gets a new forward to the computer summary path.
		if(!"inventory".equalsIgnoreCase(selectedTab))
		{
			fwdString = "/feedCustomData.do?actionToCall=showFeedCustomDataPage";			
			return new FeedCustomDataAction().showFeedCustomDataPage(mapping, form, request, response);
		}
		else
			return new ActionForward(fwdString);
	}	


	/**
	 * Writes its result directly to the response and returns null, so Struts performs no forward.
	 */
	public ActionForward saveDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String resourceIds = request.getParameter("resourceIds");
		Properties props= new Properties();
		try{
			if(resourceIds !=null && !"".equals(resourceIds)){
				// Bulk mode is signalled by the mere presence of a bulkData parameter, whatever
				// its value.
				Boolean isBulkData = request.getParameter("bulkData") != null;
				// Outside bulk mode, an absent field becomes "--". In bulk mode it stays null and
				// is left out of the map below. Example: with bulkData present and no owner
				// parameter, OWNER is never put.
				String owner = (request.getParameter("owner") == null && !isBulkData) ?"--" : request.getParameter("owner");
				String location = (request.getParameter("location") == null && !isBulkData) ?"--" : request.getParameter("location");
				String searchTag = (request.getParameter("searchTag") == null && !isBulkData) ?"--" : request.getParameter("searchTag");
				String description = (request.getParameter("description") == null && !isBulkData) ?"--" : request.getParameter("description");
				String ownerID = (request.getParameter("ownerID") == null && !isBulkData) ?"--" : request.getParameter("ownerID");
				String prodNumber =(request.getParameter("prodNum") == null) ?"" : request.getParameter("prodNum");
				String shippingDate =request.getParameter("shippingDate")+"";
				String expiryDate =request.getParameter("expiryDate")+"";
				
				Hashtable resDetails = new Hashtable();
				if(owner != null)
					resDetails.put("OWNER",owner);	
				if(location != null)
					resDetails.put("LOCATION",location);
				if(searchTag != null)
					resDetails.put("SEARCH_TAG",searchTag);
				if(description != null)
					resDetails.put("DESCRIPTION",description);
				if(ownerID != null)
					resDetails.put("OWNER_EMAIL_ID",ownerID);
				resDetails.put("IS_BULK_DATA",isBulkData);			
				resDetails.put("PRODUCT_NUMBER",prodNumber);	
				resDetails.put("SHIPPING_DATE",shippingDate);	
				resDetails.put("WARRANTY_EXPIRY_DATE",expiryDate);	
				
				// Example: "12,15" becomes [12, 15]. A non-numeric piece or one with spaces throws
				// in the Long constructor, and the catch below reports FAILED.
				String[] selectedSystems = resourceIds.split(",");
				int length=selectedSystems.length;
				long[] resources=new long[length];
				Long resID=null;
				for(int i=0; i < length ; i++){
					resID = new Long(selectedSystems[i]);
					resources[i] = resID;
				}
				logger.log(Level.FINE, "ResourceIDs to update : "+Arrays.toString(resources));
				logger.log(Level.FINE, "Values to update : "+resDetails);
				boolean saved = EditResourceDetailUtil.getInstance().saveResourceDetails(resources, resDetails);
				String statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_SUCCESS",new Object[0]);
				String status = "SUCCESS";
				if(!saved){
					statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED",new Object[0]);
					status = "FAILED";
				}
				props.put("STATUS_MSG",statusMessage);
				props.put("STATUS",status);
				SYMClientUtil.createXMLObject("EditDetailsStatus", props, response);
			}else{
				String statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED",new Object[0]);
				props.put("STATUS_MSG",statusMessage);
				SYMClientUtil.createXMLObject("EditDetailsStatus", props, response);
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, "Exception while saving details", ex);
			String statusMessage = null;
			try {
				statusMessage = I18N.getMsg("dc.inv.compDetails.CUSTOM_DATA_ADD_FAILED",new Object[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			props.put("STATUS_MSG",statusMessage);
			props.put("STATUS","FAILED");
			SYMClientUtil.createXMLObject("EditDetailsStatus", props, response);
		}
		return null;
	}

}
