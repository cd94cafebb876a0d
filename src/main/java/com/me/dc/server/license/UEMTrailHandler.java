/*
 * Turns a UEM trial on or off by writing user-management parameters, scheduling a follow-up task
 * and notifying license listeners. enableUemTrail refuses if the "UEMTrailEnable" parameter
 * already exists. Otherwise it schedules UEMTrailTask 30 days ahead, records the enable time, sets
 * the flag to "Enabled" and fires the listeners. disableUemTrail sets the flag to "Disabled" and
 * fires the listeners. Then, unless the license combination is excluded, it passes the enrollment
 * request IDs of selected managed devices to MDMUtil.updateFreeEditionDetails.
 */
package com.me.dc.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UEMTrailHandler {

	public static Logger logger = Logger.getLogger(UEMTrailHandler.class.getName());

	/**
	 * The same key UEMEditionHandler reads; only the value "Enabled" counts there as an active
	 * trial.
	 */
	public static String uemTrailEnableKey = "UEMTrailEnable";
	public static String uemTrailEnableTimeKey = "UEMTrailTimeEnable";

    // Enabling the Trial mode version of the product
    public static boolean enableUemTrail()
    {
		logger.log(Level.INFO,"Entering into enableUemTrail");

       	// Check whether UEMTrail has been enabled before.
       	String uemTrailEnableParameter = UserMgmtUtil.getUserMgmtParameter(uemTrailEnableKey);

       	// Any stored value, "Disabled" included, blocks a second enable.
       	if(uemTrailEnableParameter != null){
       		// UEM trail was already enabled once. For clarification - "UEM-Trail" is considered seperate from UEM Edition.
       		return false;
       	}

       	// The scheduler is created first, so if startScheduler throws, the method leaves before
       	// any parameter is stored.
       	startScheduler();
       	logger.log(Level.INFO,"scheduler started uem");

       	Date date = new Date();
        long dateLong=date.getTime();
        // This stored format differs from the MM/dd/yyyy form startScheduler builds for the
        // scheduler.
        String date_time = DateTimeUtil.longdateToString(dateLong,"dd MMM yyyy HH:mm:ss");
        UserMgmtUtil.updateUserMgmtParameter(uemTrailEnableTimeKey, date_time);
		logger.log(Level.INFO,"set UEMTrailEnableTime : "+date_time);

		UserMgmtUtil.updateUserMgmtParameter(uemTrailEnableKey, "Enabled");
		logger.log(Level.INFO,"set  UEMTrailEnable key is enabled");

       	// Listeners fire after the flag is written, so they see "Enabled".
       	invokeLicense();
		logger.log(Level.INFO, "UEMTrailHandler - enable - License invoke completed");
		return true;
	}

    public static boolean disableUemTrail()
    {

    	UserMgmtUtil.updateUserMgmtParameter(uemTrailEnableKey, "Disabled");
		logger.log(Level.INFO," UEMTrailEnable key is disabled");
    	// Listeners fire before the license values below are read, so those reads reflect any
    	// change the listeners made.
    	invokeLicense();
    	String productType = LicenseProvider.getInstance().getProductType();
		String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
		String licenseType = LicenseProvider.getInstance().getLicenseType();

    	try {
    		// The empty branch skips the device update for Enterprise/UEM product-version pairs in
    		// either order and for "T" or "F" license types; these comparisons ignore case, unlike
    		// UEMEditionHandler.
    		if((productType.equalsIgnoreCase("Enterprise") && licenseVersion.equalsIgnoreCase("UEM")) || (productType.equalsIgnoreCase("UEM") && licenseVersion.equalsIgnoreCase("Enterprise"))  || licenseType.equalsIgnoreCase("T")|| licenseType.equalsIgnoreCase("F")){

    		}else{
        		Criteria resourceTypeCriteria = new Criteria(Column.getColumn("DeviceResource", "RESOURCE_TYPE"), 121, 0);
    			Criteria modernMgmtCriteria = new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), 3, 0);
    			// The two criteria are combined with and, then negated, so the device list holds
    			// devices that fail at least one of them.
    			Criteria mdmCriteria = resourceTypeCriteria.and(modernMgmtCriteria).negate();

    			List<Map> manageDeviceDetailsList = ManagedDeviceHandler.getInstance().getManagedDeviceList(mdmCriteria);

    			Long erId;
				String erIdsStr = "";
				// Null IDs are skipped, so IDs 7, null, 9 build "7,9,".
				for(Map managedDeviceDetail : manageDeviceDetailsList) {
					erId = (Long) managedDeviceDetail.get("ENROLLMENT_REQUEST_ID");
					if(erId!=null) {
						erIdsStr = erIdsStr + erId + ",";
					}
				}
				// Drops the trailing comma, giving "7,9"; an empty device list leaves "".
				erIdsStr = erIdsStr.endsWith(",") ? erIdsStr.substring(0, erIdsStr.lastIndexOf(",")) : erIdsStr;

    			MDMUtil.getInstance().updateFreeEditionDetails(erIdsStr);
    		}
			// Logged also when the empty branch is taken and nothing was moved.
			logger.log(Level.INFO,"Successfully moved already enrolled UEM devices to WaitingForLicense state");
		}
    		catch (Exception ex){
    			logger.log(Level.SEVERE,"Exception in moving already enrolled UEM devices to WaitingForLicense state",ex);
    		}

		logger.log(Level.INFO, "UEMTrailHandler - disable - License invoke completed");
		return true;
	}

	/*
	 * Starts a one-time scheduler that runs UEMTrailTask 30 days from now.
	 */
	public static boolean startScheduler()
	{
		 // Thirty calendar days from the current time, in the default time zone.
		 Calendar cal = Calendar.getInstance();
		 cal.add(Calendar.DATE, 30);
	     Date date = cal.getTime();
	     long dateLong=date.getTime();
	     String date_time = DateTimeUtil.longdateToString(dateLong,"MM/dd/yyyy HH:mm:ss");

		 // The format has exactly one space, so result[0] is the MM/dd/yyyy part and result[1] the
		 // HH:mm:ss part.
		 String result[] = date_time.split(" ");
		 String scheduledDate = result[0];
		 String scheduledTime = result[1];

		 Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		 String name = "UEMTrail";
		 String operationType = String.valueOf(6987);
		 HashMap schedulerProps = new HashMap();
		 schedulerProps.put("workEngineId", name);
		 schedulerProps.put("operationType", operationType);
		 schedulerProps.put("workflowName", name);
		 schedulerProps.put("schedulerName", name);
		 schedulerProps.put("taskName", name);
		 schedulerProps.put("className", "com.adventnet.sym.server.admin.task.UEMTrailTask");
		 schedulerProps.put("description", "UEM description");
		 schedulerProps.put("customerID", customerID);
		 schedulerProps.put("schType", "Once");
		 schedulerProps.put("skip_missed_schedule", "true");
		 schedulerProps.put("time", scheduledTime);
		 schedulerProps.put("date", scheduledDate);
		 // The returned task ID is only logged; the method returns true whatever it is.
		 Long taskId =  ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
		 logger.log(Level.INFO, "Scheduler tak id : " + taskId);
		 return true;

	}


	/**
	 * Fires a new LicenseEvent with no data set on it, so listeners must read the current license
	 * state themselves.
	 */
	public static void invokeLicense()
	{
		logger.log(Level.INFO, "Invoking License Listener");
		LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(new LicenseEvent());
	}
}
