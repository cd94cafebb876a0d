/*
 * Answers web-client checks on whether software packages are still in use, so they can be safely
 * changed or deleted. For a single PACKAGE_ID it writes an XML "packageDetails" object listing
 * configurations, publications and configuration templates that refer to the package. For a
 * comma-separated list it writes JSON that splits the ids into ones to delete and ones to retain.
 * Both methods query SWPackageHandler and SWPublishPkgHandler for each package, and on MSP setups
 * compare each row's CUSTOMER_ID with the request's customer. On success they write the response
 * themselves and return null. Any exception is logged and passed to SYMClientUtil.handleException
 * as code 1002 with the "configFailure" forward.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.simple.JSONObject;

public class MSIRepositoryUtil extends DispatchAction {
	String className = MSIRepositoryUtil.class.getName();
	/**
	 * Static logger shared by every instance; it records only the edition-check step.
	 */
	private static Logger swdistributelog = Logger.getLogger("SWDistributionLogger");
	Logger out = Logger.getLogger(className);

	/**
	 * Reads PACKAGE_ID from the request. A missing or non-numeric value makes parseLong throw, and
	 * the catch block turns that into the failure forward.
	 */
	public ActionForward isConfigDefined(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		out.log(Level.INFO, " isConfigDefined method is invoked for package id : "+request.getParameter("PACKAGE_ID"));
		try {
			Long packageId = Long.parseLong(request.getParameter("PACKAGE_ID"));
			SWPackageHandler handler = SWPackageHandler.getInstance();
			DataObject resultDO = null;
			DataObject publishDO = null;
			DataObject configTemplateDO = null;
			out.log(Level.INFO, " isConfigDefined method is invoked for package id : "+packageId);
			// Users without the "Ssp_Epr" role get checkProfEditionAndDelPublishPkg called first,
			// ahead of the three lookups below.
			if (!request.isUserInRole("Ssp_Epr")){
				swdistributelog.log(Level.INFO, "Check Edition : It is not an Enterprise/Free/Patch Edition. Now Checking any Packages are published.");
				handler.checkProfEditionAndDelPublishPkg();
			}
			resultDO = handler.isConfigDefinedDO(packageId,true);
			publishDO = SWPublishPkgHandler.getInstance().isPackagePublished(packageId,true);
			configTemplateDO = handler.isConfigUserTemplateDefinedDO(packageId,true);
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			// Each flag is true when its DataObject holds at least one row. Each flag is then sent
			// back as "yes" or "no".
			boolean isConfigDefined = !resultDO.isEmpty();
			boolean isPackagePublished = !publishDO.isEmpty();
			boolean isConfigTemplateCreated = !configTemplateDO.isEmpty();
			Properties packageProps = new Properties();
			
			if(isConfigDefined) {
				packageProps.put("isConfigDefined","yes");
			}
			else {
				packageProps.put("isConfigDefined","no");
			}
			if(isPackagePublished){
				packageProps.put("isPackagePublished","yes");
			}
			else {
				packageProps.put("isPackagePublished","no");
			}
			if(isConfigTemplateCreated) {
				packageProps.put("isConfigTemplateCreated","yes");
			} else {
				packageProps.put("isConfigTemplateCreated","no");
			}
			
			if(isConfigDefined) {
				// Collection names are joined with a bare comma, so rows A and B give "A,B".
				// Publish names below use ", " instead.
				Iterator iterator = resultDO.getRows("Collection");
				StringBuilder collectionNameBuilder = new StringBuilder();
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					if (collectionNameBuilder.length() == 0) {
						collectionNameBuilder.append((String) row.get("COLLECTION_NAME"));
					} else {
						collectionNameBuilder.append(",").append((String) row.get("COLLECTION_NAME"));
					}
				}
				String collectionName = collectionNameBuilder.toString();
				packageProps.put("collectionName", collectionName);
				// On MSP, every CollnToCustomerRel row marks the configuration as belonging to the
				// request's customer or to another one. Both flags can end up "true": for example,
				// rows for customers 5 and 7 with request customer 5 set both.
				if(isMSP)
				{
					String isConfigDefforOtherCust = "false";
					String isConfigDefforSameCust = "false";
					Iterator iter = resultDO.getRows("CollnToCustomerRel");
					while(iter.hasNext())
					{
						Row custRow = (Row) iter.next();
						Long custId = (Long) custRow.get("CUSTOMER_ID");
						if (!customerID.equals(custId)) {
							isConfigDefforOtherCust = "true";
						} else if(customerID.equals(custId)){
							isConfigDefforSameCust = "true";
						}
					}
					packageProps.put("isConfigDefforOtherCust",isConfigDefforOtherCust);
					packageProps.put("isConfigDefforSameCust",isConfigDefforSameCust);
				}
			}
		
			// These request parameters are echoed back only when present. isAllCustPkg always
			// comes from the handler, and packageId is stored as a Long.
			String isSaveAs = request.getParameter("isSaveAs");
			String isAllCustomerPkg = request.getParameter("isAllCustomerPkg");
			String packageOS = request.getParameter("packageOS");
			String isAllCustPkg = SWPackageHandler.getInstance().checkIsAllCustPkg(packageId);
			packageProps.put("isAllCustPkg", isAllCustPkg);
			packageProps.put("packageId",packageId);
			if(isSaveAs != null)
			{
				packageProps.put("isSaveAs",isSaveAs);
			}
			if(isAllCustomerPkg != null)
			{
				packageProps.put("isAllCustomerPkg", isAllCustomerPkg);
			}
			if(packageOS != null)
			{
				packageProps.put("packageOS",packageOS);
			}
			if(isPackagePublished) {
				// Resource names are joined with ", ", so groups G1 and G2 give "G1, G2".
				Iterator iter = publishDO.getRows("Resource");
				String cgNames = "";
				while(iter.hasNext()) {
					Row resRow = (Row) iter.next();
					if(cgNames.equalsIgnoreCase("")) {
						cgNames = (String) resRow.get("NAME");
					} else {
						cgNames = cgNames + ", "+ (String) resRow.get("NAME");
					}
				}
				if(isMSP)
				{
					String ispublishedforOtherCust = "false";
					String ispublishedforSameCust = "false";
					// Walks the same Resource rows a second time, reading CUSTOMER_ID to set the
					// same-customer and other-customer publish flags, as done for configurations
					// above.
					Iterator iterator1 = publishDO.getRows("Resource");
					while(iterator1.hasNext())
					{
						Row custRow = (Row) iterator1.next();
						Long custId = (Long) custRow.get("CUSTOMER_ID");
						if (!customerID.equals(custId)) {
							ispublishedforOtherCust = "true";
						} else if(customerID.equals(custId)){
							ispublishedforSameCust = "true";
						}
					}
					packageProps.put("ispublishedforOtherCust",ispublishedforOtherCust);
					packageProps.put("ispublishedforSameCust",ispublishedforSameCust);
				}
				packageProps.put("publishCGNames", cgNames);
			}

			// Serialises the properties as the "packageDetails" XML object straight into the
			// response. Returning null tells Struts there is no forward to follow.
			SYMClientUtil.createXMLObject("packageDetails", packageProps,
					response);	
			return null;
		} catch (Exception exp) {
			out.log(Level.WARNING, "Exception while getting MSI package details ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping, "configFailure");
		}
	}
	
	/**
	 * Takes "package_ids" as a comma-separated list; any piece that does not parse as a long, such
	 * as " 2" with a space, fails the whole request through the catch block. The per-customer and
	 * permission flags are shared across all ids: once any package sets a flag to "true", it stays
	 * "true".
	 */
	public ActionForward isConfigDefinedforMultiplePkgIds(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		out.log(Level.INFO, " isConfigDefinedforMultiplePkgIds method is invoked for package ids : "+request.getParameter("package_ids"));
		try {
			SWPackageHandler handler = SWPackageHandler.getInstance();
			JSONObject pkgIdResponseJSON = new JSONObject();
			JSONArray associatedpkgsArray = new JSONArray();
			JSONObject jsonPerPkgObj = new JSONObject();
			// Supplies USER_ID for the per-package delete-permission check.
			Properties requestAttributes = SWPackageUtil.getInstance().getRequestAttributes(request);
			DataObject resultDO = null;
			DataObject publishDO = null;
			DataObject configTemplateDo = null;
			String packageId = request.getParameter("package_ids");//No I18N
			String[] packageIdArray = packageId.split(",");
			String packageIds = "";
			String packageIdsToRetain = "";
			String isUserhasNoDeletePermission = "false";// No i18N
			String isConfigDefforOtherCust = "false";// No i18N
			String isConfigDefforSameCust = "false";// No i18N
			String ispublishedforOtherCust = "false";// No i18N
			String ispublishedforSameCust = "false";// No i18N
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			for(int pkgId =0; pkgId<packageIdArray.length; pkgId++) {
				Long packageIdToValidate = Long.parseLong(packageIdArray[pkgId]);
				// The edition check runs again for each id, not once per request.
				if (!request.isUserInRole("Ssp_Epr")){
					swdistributelog.log(Level.INFO, "Check Edition : It is not an Enterprise/Free/Patch Edition. Now Checking any Packages are published.");
					handler.checkProfEditionAndDelPublishPkg();
				}
				resultDO = handler.isConfigDefinedDO(packageIdToValidate,true);
				publishDO = SWPublishPkgHandler.getInstance().isPackagePublished(packageIdToValidate,true);
				configTemplateDo = handler.isConfigUserTemplateDefinedDO(packageIdToValidate,true);
				boolean isConfigDefined = !resultDO.isEmpty();
				boolean isPackagePublished = !publishDO.isEmpty();
				boolean isConfigTemplateDefined = !configTemplateDo.isEmpty();
				boolean isUserCandelete = handler.isUserHavingPermission((Long)requestAttributes.get("USER_ID"), packageIdToValidate);

				// A package is retained if it has a configuration, a publication or a
				// configuration template, or if the user lacks permission on it; otherwise it can
				// be deleted. For example, with "10,11,12" where only 11 is published,
				// pkgIdToDelete is "10,12" and pkgIdToRetain is "11".
				if (isConfigDefined || isPackagePublished || !isUserCandelete || isConfigTemplateDefined){
					if(packageIdsToRetain.equals("")) {
						packageIdsToRetain = packageIdToValidate.toString();
					} else {
						packageIdsToRetain = packageIdsToRetain + "," + packageIdToValidate.toString();
					}
				} else {
					if(packageIds.equals("")) {
						packageIds = packageIdToValidate.toString();
					} else {
						packageIds = packageIds + "," + packageIdToValidate.toString();
					}
				}
				if(!isUserCandelete){
					isUserhasNoDeletePermission = "true";
				}
				// Customer flags come only from configuration and publish rows, never from
				// template rows.
				if(isMSP)
				{
					Iterator iter = resultDO.getRows("CollnToCustomerRel");
					while(iter.hasNext())
					{
						Row custRow = (Row) iter.next();
						Long custId = (Long) custRow.get("CUSTOMER_ID");
						if (!customerID.equals(custId)) {
							isConfigDefforOtherCust = "true";
						} else if(customerID.equals(custId)){
							isConfigDefforSameCust = "true";
						}
					}
				}
				
				if(isMSP)
				{
					Iterator iterator1 = publishDO.getRows("Resource");//No i18N
					while(iterator1.hasNext())
					{
						Row custRow = (Row) iterator1.next();
						Long custId = (Long) custRow.get("CUSTOMER_ID");
						if (!customerID.equals(custId)) {
							ispublishedforOtherCust = "true";
						} else if(customerID.equals(custId)){
							ispublishedforSameCust = "true";
						}
					}
				}
			}
			// All results go into one JSON object, which is wrapped as the single element of
			// "associatedpkgsArray".
			jsonPerPkgObj.put("pkgIdToDelete", packageIds);				
			jsonPerPkgObj.put("pkgIdToRetain", packageIdsToRetain);	
			jsonPerPkgObj.put("isUserhasNoDeletePermission", isUserhasNoDeletePermission);
			jsonPerPkgObj.put("isConfigDefforOtherCust",isConfigDefforOtherCust);// No i18N
			jsonPerPkgObj.put("isConfigDefforSameCust",isConfigDefforSameCust);// No i18N
			jsonPerPkgObj.put("ispublishedforOtherCust",ispublishedforOtherCust);// No i18N
			jsonPerPkgObj.put("ispublishedforSameCust",ispublishedforSameCust);// No i18N
			associatedpkgsArray.put(jsonPerPkgObj);
			pkgIdResponseJSON.put("associatedpkgsArray",associatedpkgsArray);// No i18N
			response.getWriter().write(pkgIdResponseJSON.toJSONString());
			return null;
		} catch (Exception exp) {
			out.log(Level.WARNING, "Exception while getting MSI package details ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp),request, mapping, "configFailure");
		}
	}
}
