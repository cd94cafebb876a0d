/*
 * Serves customer records for an API in two directions: listing the customers linked to a user,
 * and creating customers in batches from JSON input. getCustomerListsForTech checks that the login
 * in the request exists, then hands off to getCustomersForUser. That method runs one joined query
 * and flattens each customer row and its optional address row into a map. addCustomer walks the
 * request's "customers" array in order, checking each entry with the regex helpers and the license
 * quotas. It writes a status and message back into that same array through setMessageDetails, so
 * the response echoes the input with a result for each entry. The class has no fields, so calls
 * share no state.
 */
package com.me.dconpremise.server.dcapi.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.mdm.server.license.MDMLicenseImplMSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSPAPIDataCollector
{
	
	/**
	 * Returns a JSONArray in every case and does not throw. If no login matches, the array holds
	 * one error object. If an exception occurs, for example "loginid" is not a Long, the array
	 * stays empty.
	 */
	public JSONArray getCustomerListsForTech(APIRequest request)
	{
		JSONArray customerProps = new JSONArray();
		
		try
		{	
			// The login id is expected to be in the parameter map already as a Long; a value of
			// another type makes the cast throw, and the catch below handles it.
			Long loginId = (Long)request.getParameterList().get("loginid");
			Criteria techIdCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),loginId, QueryConstants.EQUAL,Boolean.FALSE);
			
			if(DCCoreUserHandler.isUserAvailable(techIdCriteria))
			{	
				Long userId = DMUserHandler.getUserIdForLoginId(loginId);
				 // The list of HashMaps from getCustomersForUser becomes a JSONArray whose
				 // elements are JSONObjects with the same keys.
				 customerProps = new JSONArray(getCustomersForUser(userId));	
			}
			else
			{
				// The error shape is an array holding one object with error_code,
				// error_description and status, so callers tell it apart from a customer list by
				// its status key.
				ArrayList errorList = new ArrayList();
				HashMap errorMap = new HashMap();
				errorMap.put("error_code", "1009");
				errorMap.put("error_description", "Invalid or expired token");
				errorMap.put("status", "error");
				errorList.add(errorMap);
				customerProps = new JSONArray(errorList);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return customerProps;
	}
	
	/**
	 * The inner join to LoginUserCustomerMapping keeps only customers mapped to userId. The left
	 * join to CustomerAddress keeps customers that have no address. Rows are sorted by customer
	 * name, ascending. The result is an empty list when nothing matches, and also when any
	 * exception is caught here.
	 */
	public ArrayList getCustomersForUser(Long userId) throws Exception
	{
		ArrayList customerListForUser = new ArrayList(); 
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
			query.addJoin(new Join("CustomerInfo", "LoginUserCustomerMapping",
					 new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CustomerInfo", "CustomerAddress",
					 new String[] {"CUSTOMER_ID"}, new String[] {"CUSTOMER_ID"}, Join.LEFT_JOIN));
		    // The "*" column brings back every column of all three joined tables, so the address
		    // fields read below are present in the result.
		    query.addSelectColumn(new Column(null,"*"));
			Criteria cri = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userId, QueryConstants.EQUAL);
			query.setCriteria(cri);
			SortColumn sortColumn  = new SortColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"),true);
			query.addSortColumn(sortColumn);
			// The DataObject groups rows by table, so customer rows and address rows are read
			// separately below and linked again by CUSTOMER_ID.
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			if (resultDO != null) {
				Iterator it = resultDO.getRows("CustomerInfo");

				while(it.hasNext()){
				HashMap customerMap = new HashMap();
				Row custRow = (Row) it.next();
				// Column names become snake_case response keys here. Some differ from their
				// columns, for example POSTALCODE becomes postalcode and WEB_URL becomes web_url.
				customerMap.put("customer_id", (Long) custRow.get("CUSTOMER_ID"));
				customerMap.put("customer_name", custRow.get("CUSTOMER_NAME"));
				customerMap.put("customer_email", custRow.get("CUSTOMER_EMAIL"));
				customerMap.put("is_custom_logo_enable", custRow.get("IS_CUSTOM_LOGO_ENABLE"));
				customerMap.put("added_time", (Long) custRow.get("ADDED_TIME"));
				customerMap.put("updated_time", (Long) custRow.get("UPDATED_TIME"));
				// Address rows are matched to customer rows by customer id. Customers without an
				// address row get no address keys.
				Row custDetailsRow = resultDO.getRow("CustomerAddress", new Criteria(Column.getColumn("CustomerAddress", "CUSTOMER_ID"), custRow.get("CUSTOMER_ID"), QueryConstants.EQUAL));
				if(custDetailsRow != null)
				{
					customerMap.put("company_name", custDetailsRow.get("COMPANY_NAME"));
					customerMap.put("description", custDetailsRow.get("DESCRIPTION"));
					customerMap.put("door_no", custDetailsRow.get("DOOR_NO"));
					customerMap.put("street", custDetailsRow.get("STREET"));
					customerMap.put("state", custDetailsRow.get("STATE"));
					customerMap.put("landmark", custDetailsRow.get("LANDMARK"));
					customerMap.put("city", custDetailsRow.get("CITY"));
					customerMap.put("postalcode", custDetailsRow.get("POSTALCODE"));
					customerMap.put("country", custDetailsRow.get("COUNTRY"));
					customerMap.put("landline", custDetailsRow.get("LANDLINE"));
					customerMap.put("fax", custDetailsRow.get("FAX"));
					customerMap.put("web_url", custDetailsRow.get("WEB_URL"));
				}
				// The logo path is looked up separately for each customer, so this is one extra
				// call per row returned.
				customerMap.put("customer_logo_path", CustomerInfoUtil.getInstance().getCustomerLogoPath((Long)custRow.get("CUSTOMER_ID")));
				customerListForUser.add(customerMap);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return customerListForUser;
	}
	
	/**
	 * Each entry must have customer_name and then customer_email; every other field is optional
	 * and only has a length cap or a format check. At the first failed check, the entry gets
	 * status "Failed" and a message, and the loop goes on to the next entry. A created entry gets
	 * customer_id and status "Success". The result is {"customers": array}, or the 7001 error
	 * object if an exception escapes, for example when "customers" is missing.
	 */
	public JSONObject addCustomer(APIRequest request)
	{
		JSONObject customerObj = new JSONObject();
		
		try
		{	
			HashMap parameterList = request.getParameterList(); 
			JSONArray customerArray = (JSONArray)parameterList.get("customers");
		
			for(int iterator = 0; iterator < customerArray.length(); iterator++)
			{
				JSONObject inputCustomerObj = (JSONObject) customerArray.get(iterator);
				// A new Properties is made for each entry, so values gathered for a rejected entry
				// never reach the next one.
				Properties customerInfo  = new Properties();
				
				if (inputCustomerObj.has("customer_name") && inputCustomerObj.get("customer_name")!=null) {
					String customerName = (String) inputCustomerObj.get("customer_name");
					// The length is checked before the characters, so a 60-character name with a
					// "/" in it gets the length message, not the character message.
					if (customerName.length()>50) {
						setMessageDetails(customerArray,inputCustomerObj,iterator,"Customer Name should not exceed 50 characters","Failed");
						continue;
					}
					else if (!validateCustomerName(customerName)) {
						setMessageDetails(customerArray,inputCustomerObj,iterator,"Customer Name can not contain any of the following characters: %/:;?*'<>|&#\\\"","Failed");
						continue;
					} else if (inputCustomerObj.has("customer_email") && inputCustomerObj.get("customer_email")!=null) {
						String customerEmail = (String) inputCustomerObj.get("customer_email");
						if (customerEmail.length()>50) {
							setMessageDetails(customerArray,inputCustomerObj,iterator,"Email ID cannot exceed 50 characters","Failed");
							continue;
						}  
						else if (!validateCustomerEmail(customerEmail)) {
							setMessageDetails(customerArray,inputCustomerObj,iterator,"Specify a valid Email-ID","Failed");
							continue;
						}
						else {
							// The email is stored before the optional fields are checked, but a
							// later failure's continue drops customerInfo along with it.
							customerInfo.put("CUSTOMER_EMAIL", customerEmail); 			
						if (inputCustomerObj.has("company_name") && inputCustomerObj.get("company_name")!=null) {
							// company_name, description, door_no, city, country, fax, phone_no and
							// postal_code go through String.valueOf, so a numeric JSON value is
							// taken as text. landmark, state, street and website are cast to
							// String, and a non-string value there throws ClassCastException,
							// which the outer catch turns into the 7001 error.
							String companyName = String.valueOf(inputCustomerObj.get("company_name"));
							if (companyName.length()>250) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Company Name should not exceed 250 characters","Failed");
								continue;
							}  else {
								customerInfo.put("COMPANY_NAME", companyName); 			
							}
						}
						if (inputCustomerObj.has("description") && inputCustomerObj.get("description")!=null) {
							String description = String.valueOf(inputCustomerObj.get("description"));
							if (description.length()>250) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Description should not exceed more than 250 characters.","Failed");
								continue;
							} else {
								customerInfo.put("DESCRIPTION", description);
							}
						}
						if (inputCustomerObj.has("door_no") && inputCustomerObj.get("door_no")!=null) {
							String doorNo = String.valueOf(inputCustomerObj.get("door_no"));
							if (doorNo.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Door No. cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("DOOR_NO", doorNo);			
							}
						}
						if (inputCustomerObj.has("city") && inputCustomerObj.get("city")!=null) {
							String city = String.valueOf(inputCustomerObj.get("city"));
							if (city.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"City cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("CITY", city);	 			
							}
						}
						if (inputCustomerObj.has("country") && inputCustomerObj.get("country")!=null) {
							String country = String.valueOf(inputCustomerObj.get("country"));
							if (country.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Country cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("COUNTRY", country); 			
							}
						}
						if (inputCustomerObj.has("fax") && inputCustomerObj.get("fax")!=null) {
							String fax = String.valueOf(inputCustomerObj.get("fax"));
							if (fax.length()>30) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Fax cannot exceed 30 characters","Failed");
								continue;
							}  else if (!validatePhoneOrFaxNumber(fax)) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Specify a valid fax","Failed");
								continue;
							} else {
								customerInfo.put("FAX", fax);			
							}
						}
						// The input key phone_no is stored in the LANDLINE column, and
						// getCustomersForUser returns it under the key landline.
						if (inputCustomerObj.has("phone_no") && inputCustomerObj.get("phone_no")!=null) {
							String phoneNo = String.valueOf(inputCustomerObj.get("phone_no"));
							if (phoneNo.length()>30) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Landline cannot exceed 30 characters","Failed");
								continue;
							}  else if (!validatePhoneOrFaxNumber(phoneNo)) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Specify a valid Landline","Failed");
								continue;
							} else {
								customerInfo.put("LANDLINE", phoneNo); 			
							} 
						}
						if (inputCustomerObj.has("landmark") && inputCustomerObj.get("landmark")!=null) {
							String landmark = (String)inputCustomerObj.get("landmark");
							if (landmark.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Landmark cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("LANDMARK", landmark); 			
							}
						}
						// postal_code is stored as POSTALCODE, and its format check rejects
						// characters such as "." or "#".
						if (inputCustomerObj.has("postal_code") && inputCustomerObj.get("postal_code")!=null) {
							String postalCode = String.valueOf(inputCustomerObj.get("postal_code"));
							if (postalCode.length()>20) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"PostalCode cannot exceed 20 characters","Failed");
								continue;
							} else if (!validatePostalCode(postalCode)) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Specify a valid Postal Code","Failed");
								continue;
							} else {
								customerInfo.put("POSTALCODE", postalCode); 			
							}
						}
						if (inputCustomerObj.has("state") && inputCustomerObj.get("state")!=null) {
							String state = (String)inputCustomerObj.get("state");
							if (state.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"State cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("STATE", state); 			
							}
						}
						if (inputCustomerObj.has("street") && inputCustomerObj.get("street")!=null) {
							String street = (String)inputCustomerObj.get("street");
							if (street.length()>50) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Street cannot exceed 50 characters","Failed");
								continue;
							} else {
								customerInfo.put("STREET", street); 			
							} 
						}
						if (inputCustomerObj.has("website") && inputCustomerObj.get("website") != null) {
							String website = (String)inputCustomerObj.get("website");
							if (website.length()>100) {
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Website cannot exceed 100 characters","Failed");
								continue;
							} else {
								customerInfo.put("WEB_URL", website); 			
							}
						}
						
						//Assign computer
						DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
						// The license type is read once for each entry and used by both quota
						// checks below; a type of "T" skips those checks.
						String licenseType = dcLicenseHandler.getLicenseType();
						
						// In a free edition, any computer_limit is rejected. Otherwise the limit
						// is checked against what is left. For example, with 500 licensed and 420
						// already allocated, 80 remain: a limit of 80 passes and 81 fails. A limit
						// of 0, or a licensed count of "unlimited", skips the check. Input that is
						// not an integer throws NumberFormatException, which the outer catch turns
						// into 7001.
						if(inputCustomerObj.has("computer_limit") && inputCustomerObj.get("computer_limit")!=null){
							if(FreeEditionHandler.getInstance().isFreeEdition())
							{
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Computers limit cannot be allocated in a Free Edition","Failed");
								continue;
							}
							int noOfComputer = Integer.parseInt(inputCustomerObj.get("computer_limit").toString());
							String totalCmptrs = LicenseProvider.getInstance().getNoOfComutersManaged();
							DCLicenseImplMSP dcl = new DCLicenseImplMSP();
							int noOfAllocatedComp = dcl.getTotalComputersAllocated();
							if(!licenseType.equalsIgnoreCase("T") && (noOfComputer != 0) && (!totalCmptrs.equalsIgnoreCase("unlimited")))
							{
								int totalCmpInt = Integer.parseInt(totalCmptrs);
								int remainingComp = (totalCmpInt - noOfAllocatedComp);
								if(noOfComputer > remainingComp)
								{
									setMessageDetails(customerArray,inputCustomerObj,iterator,"Mentioned Computer Limit is invalid","Failed");
									continue;
								}
							}
							customerInfo.put("NO_OF_COMPUTERS",String.valueOf(noOfComputer));
						}
						// Works like the computer limit, but counts devices that are allocated or
						// managed. The parse here only checks the value; the column gets the
						// input's own string form.
						if(inputCustomerObj.has("mobile_device_limit") && inputCustomerObj.get("mobile_device_limit")!=null){
							if(FreeEditionHandler.getInstance().isFreeEdition())
							{
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Mobile devices limit cannot be allocated in a Free Edition","Failed");
								continue;
							}
							int noOfMobileDevice = Integer.parseInt(inputCustomerObj.get("mobile_device_limit").toString());
							String totalDevices = LicenseProvider.getInstance().getNoOfMobileDevicesManaged();
							MDMLicenseImplMSP mdmLicenseMSP = new MDMLicenseImplMSP();
							int noOfAllocatedDevices = mdmLicenseMSP.getTotalDeviceAllocatedOrManaged();
							if(!licenseType.equalsIgnoreCase("T") && (noOfMobileDevice != 0) && (!totalDevices.equalsIgnoreCase("unlimited")))
							{
								int totDeviceInt = Integer.parseInt(totalDevices);
								int remainingDevice = (totDeviceInt - noOfAllocatedDevices);
								if(noOfMobileDevice > remainingDevice)
								{
									setMessageDetails(customerArray,inputCustomerObj,iterator,"Mentioned Mobile device limit is invalid","Failed");
									continue;
								}
							}
							customerInfo.put("NO_OF_DEVICES",String.valueOf(inputCustomerObj.get("mobile_device_limit")));
						}
						// Duplicates are found by exact name through getCustomerId, and -1 from
						// that call means no customer has this name. After addCustomer, -1 or -2
						// means the add failed. customer_id is written into the entry before that
						// check, so a failed entry also carries the -1 or -2.
						Long customerIDLong = CustomerInfoUtil.getInstance().getCustomerId(customerName);
						
						if(customerIDLong.equals(new Long(-1L)))
						{
							customerIDLong = CustomerInfoUtil.getInstance().addCustomer(customerName, customerInfo);
							inputCustomerObj.put("customer_id", customerIDLong);
							if(!customerIDLong.equals(-1L) && !customerIDLong.equals(-2L))
							{
								String i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.Added";
								Object remarksArgs = customerName;
								// Both the success and failure events need a "username" request
								// parameter, which is logged together with the new customer id.
								DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_SUCCESS,parameterList.get("username").toString(),null,i18n, remarksArgs, true, customerIDLong);
								inputCustomerObj.put("customer_id", customerIDLong);
								inputCustomerObj.put("status", "Success"); 
								
								customerArray.put(iterator, inputCustomerObj);
							
							}
							else
							{
								String i18n = "desktopcentral.webclient.admin.CustomerInfoAction.Customer.exist";
								Object remarksArgs = customerName;
								DCEventLogUtil.getInstance().addEvent(EventConstant.CUSTOMER_ADDED_FAILURE,parameterList.get("username").toString(),null, i18n, remarksArgs, true, customerIDLong);
								setMessageDetails(customerArray,inputCustomerObj,iterator,"Error Occured while adding customer","Failed");
								continue;
							}
						}
						else
						{
							setMessageDetails(customerArray,inputCustomerObj,iterator,"Customer Already exists","Failed");
							continue;
						}
				 }
			     } else {
			    	 setMessageDetails(customerArray,inputCustomerObj,iterator,"Customer Email ID is mandatory","Failed");
			    	 continue;
			     }
				} else {
					setMessageDetails(customerArray,inputCustomerObj,iterator,"Customer name is mandatory","Failed");
					continue;
				}
		  }
			 // The input array, changed in place, is the response body; its entries stay at the
			 // same indexes as in the request.
			 customerObj.put("customers", customerArray);
		}
		catch(Exception e){
			e.printStackTrace();
			customerObj = setErrorDetails("7001","Unknown error occured while creating the customers");
		}
		
		return customerObj;
	}
	
	/**
	 * Builds an object with only error_code and error_description, with no status key, unlike the
	 * error map in getCustomerListsForTech.
	 */
	public JSONObject setErrorDetails(String errorCode,String errorMessage)
	{
		JSONObject jsonObject = new JSONObject();
		
		try
		{
			jsonObject.put("error_code", errorCode);
			jsonObject.put("error_description", errorMessage);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return jsonObject;
	}	
	
	/**
	 * JSONArray.put with an index replaces the element at that position, so the array keeps its
	 * length and each result stays at its input's index. The entry object is changed in place
	 * before it is put back.
	 */
	public void setMessageDetails(JSONArray jsonArray, JSONObject jsonObject,int iterator,String message,String status)
	{
		try
		{
			jsonObject.put("status", status); 	
			jsonObject.put("message", message);
			jsonArray.put(iterator, jsonObject);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean validatePhoneOrFaxNumber(String number) {

		// The pattern can match nothing, so an empty string is accepted. Digits, plus,
		// hyphen, parentheses and whitespace are allowed in any order; for example, "+1 (555)
		// 123-4567" matches.
		Pattern pattern = Pattern.compile("[0-9+()\\s-]*");
		return pattern.matcher(number).matches();

	}
	
	/**
	 * At least one character is required, from letters, digits, underscore, whitespace and hyphen.
	 * For example, "SW1A 1AA" and "560-001" match, but "12.34" does not.
	 */
	public boolean validatePostalCode(String postalCode) {   
		
		Pattern pattern = Pattern.compile("[0-9a-zA-Z_\\s-]+");
		return pattern.matcher(postalCode).matches();
	}
	   
	public boolean validateCustomerEmail(String emailId) {
		
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\."+
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]" +
                "{2,7}$");
		return pattern.matcher(emailId).matches();
	}
	
	/**
	 * One or more characters are required, and matches must cover the whole name. "Acme Corp"
	 * passes and "A/B" fails; the 50-character limit is checked separately by the caller.
	 */
	public boolean validateCustomerName(String customerName) {

		// <>:;"'&*#\/%?| these special characters are not allowed
		Pattern pattern = Pattern.compile("^[^/\\\\:;?*<\">|&#'%]+$");
		return pattern.matcher(customerName).matches();
	}
	
}
