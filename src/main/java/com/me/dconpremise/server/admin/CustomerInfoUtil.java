/*
 * Extends the base customer utility as a lazily created singleton whose constructor calls isMSP()
 * and isSAS() once. addCustomer and updateCustomer delegate to the parent and stop early on its -1
 * or -2 results. Otherwise they parse computer and device counts from the NO_OF_COMPUTERS and
 * NO_OF_DEVICES properties and record them as allocations, and an update also logs an event.
 * Smaller helpers map a software package to its customer, read one flag from dc_compatibility.conf
 * into a static cache, and pass an empty Properties object to the remote control settings of the
 * default customer.
 */
package com.me.dconpremise.server.admin;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.mdm.server.customer.MDMCustomerLicenseUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomerInfoUtil extends com.adventnet.sym.server.admin.CustomerInfoUtil
{
	private static Logger out = SyMLogger.getCustomerLogger();
	private static Logger logger = Logger.getLogger(CustomerInfoUtil.class.getName());
	private static CustomerInfoUtil custInfoUtil = null;
	private static Boolean isMSP = null;
	public static Boolean isSAS = false;
	public static final String MSPNAME = "DC_MSP";
	public static final String CUSTOMER_LOGO="customer-logo.png";
	private static Boolean autoUpgradeOldAgents = null;
	
    /**
     * CustomerInfoUtil constructor - private member
     */
    private CustomerInfoUtil()
    {
        isMSP();
        isSAS();
    }
    /**
     * Synchronized so that concurrent first calls build only one instance, and so the
     * constructor's isMSP() and isSAS() calls run once.
     */
    public static synchronized CustomerInfoUtil getInstance()
    {
        if(custInfoUtil == null)
        {
            custInfoUtil = new CustomerInfoUtil();
        }
        return custInfoUtil;
    }
    
    /**
    * For getting the customer ID related to a software package
    * @param packageID (Long) package ID mapped to a customer
    * @returns Long the customer ID mapped to the package, or null if none is found
    */
   public Long getCustomerIDForPackageID(Long packageID) {
       String sourceMethod = "CustomerInfoUtil::getCustomerIDForPackageID";
       Long customerID = null;
       try {
           Criteria crit = new Criteria(new Column("SWPkgToCustomerRel", "PACKAGE_ID"), packageID, QueryConstants.EQUAL);
           DataObject collnToCustRelDO = SyMUtil.getPersistence().get("SWPkgToCustomerRel", crit);
           // When several rows match, only the first CUSTOMER_ID is used; a DataAccessException is
           // logged and yields null, just as no mapping does.
           if (!collnToCustRelDO.isEmpty()) {
               customerID = (Long) collnToCustRelDO.getFirstValue("SWPkgToCustomerRel", "CUSTOMER_ID");
           }
       } catch (DataAccessException ex) {
           logger.log(Level.WARNING, sourceMethod + "--> Exception while getting customerID from packageID", ex);
       }
       return customerID;
   }
   
   
   // The value is read once and then cached
   public Boolean autoUpgradeOldAgents(String key){
	   try {
		   // The cache is one static field shared by every key, so the first key read decides the
		   // result for all later calls, whatever key they pass.
		   if (autoUpgradeOldAgents==null){
		   String fname = SyMUtil.getInstallationDir() + File.separator + "conf"+File.separator+"dc_compatibility.conf";
		   Properties props = FileAccessUtil.readProperties(fname);
		   String value = props.getProperty(key);
		   // Only the exact lowercase string "true" enables the flag, so a missing key or "TRUE"
		   // caches false.
		   if (value!=null && value.equals("true")){
			   autoUpgradeOldAgents = true;
		   }else{
			   autoUpgradeOldAgents = false;
		   }
		   }
		} catch (Exception ex) {
		    // If reading fails before the field is set, this call returns null and the next call
		    // tries the file again.
		    logger.log(Level.WARNING,"Caught exception while getting property from msp_properties file : " ,ex);
		}
		return autoUpgradeOldAgents;
   }
   
   public static void updateDefaultRCSettings(){
		// Nothing is updated when no default customer exists.
		Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
		Properties prop = new Properties();
		if(customerId!=null)
			RDSUtil.getInstance().updateRCSettings(customerId, prop);
   }
   
   @Override
   public Long addCustomer(String customerName, Properties customerInfo) {
	// Stays -2 if the parent call throws, so callers see the same failure value.
	Long customerId  = new Long(-2);
		try {
			customerId = super.addCustomer(customerName, customerInfo);
			// -1 and -2 from the parent are failure results, returned before any allocation is
			// written.
			if (customerId.equals(new Long(-1)) || customerId.equals(new Long(-2))) {
				return customerId;
			}
			int numComputers = 0;
			int numDevices = 0;
			String noOfComputers = (String) customerInfo.get("NO_OF_COMPUTERS");
			String noOfDevices = (String) customerInfo.get("NO_OF_DEVICES");
			
			// A missing or empty count becomes 0; a non-numeric count throws, is logged in the
			// catch, and the new customer id is still returned.
			if (noOfComputers != null && !noOfComputers.equals("")) {
				numComputers = Integer.valueOf(noOfComputers);
			}
			if (noOfDevices != null && !noOfDevices.equals("")) {
				numDevices = Integer.valueOf(noOfDevices);
			}
			
			// On add, both allocations are always written, including zero values.
			addorUpdateComputerAllocation(customerId,numComputers);
			MDMCustomerLicenseUtil.getInstance().addorUpdateDeviceAllocation(customerId, numDevices);
		} catch (Exception exp) {
			out.log(Level.INFO,"Exception while allocating customer"+ exp);
		}
		return customerId;
	}
	
	@Override
	public Long updateCustomer(Long customerId, String customerName, Properties customerInfo) {
	Long customerID = new Long(-2);
		try {
			customerID = super.updateCustomer(customerId, customerName, customerInfo);
			if (customerID.equals(new Long(-1)) || customerID.equals(new Long(-2))) {
				return customerID;
			}
			// The modification event is logged under the current login name before any allocation
			// is touched.
			DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, AuthUtil.getUserCredential().getLoginName(), null, "dc.webclient.admin.som.customer_mod_success", customerName, false, customerID);
			String numComputers = (String) customerInfo.get("NO_OF_COMPUTERS");
			String numDevices = (String) customerInfo.get("NO_OF_DEVICES");
			int noOfComputers=0;
			int noOfDevices=0;
			// Unlike add, an absent key leaves the existing allocation unchanged, while an empty
			// string sets it to 0.
			if(numComputers!=null){
				if(!numComputers.equals("")) { noOfComputers = Integer.valueOf(numComputers); }
				addorUpdateComputerAllocation(customerID,noOfComputers);
			} 
			if(numDevices!=null){
				if(!numDevices.equals("")) { noOfDevices = Integer.valueOf(numDevices);}
				MDMCustomerLicenseUtil.getInstance().addorUpdateDeviceAllocation(customerId, noOfDevices);
			}
		} catch (Exception exp) {
			out.log(Level.INFO,"Exception while updating customer computer allocation"+ exp);
		}
		return customerID;
	}
}
