/*
 * Keeps agent-reported USB device inventory and each customer's USB report and alert settings, and
 * publishes those settings as files. Agent data comes in two steps. fillUSBComputerDetails unpacks
 * name/value rows into a ComputerDetails. addOrUpdateEventDetail first resolves the device through
 * addOrUpdateusbDeviceDetail, which resolves its type through getDeviceTypeId, and then stores one
 * event row. Settings rows are upserted per customer, exported as XML under
 * client-data/<customer>/report-settings, and registered with the metadata utility.
 * CleanUpUsbRecords removes events older than each customer's retention in batches of resource
 * ids. getInstance lazily creates one shared instance whose only state is the logger.
 */
package com.adventnet.sym.server.usb;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.usb.ComputerDetails;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class USBDataUtil {
	/**
	 * Every method logs through this one named logger; exceptions are logged here rather than
	 * thrown, except by the few methods that declare throws.
	 */
	Logger logger = Logger.getLogger("USBReportLogger");
    /**
     * Stays null until the first getInstance call creates the single instance.
     */
    private static USBDataUtil stUSBDataUtil = null;

    /**
     * The path-building methods below spell these folder and file names as literals, so changing a
     * constant alone does not move the generated files.
     */
    public static final String REPORT_SETTINGS_FOLDER_NAME = "report-settings";
    public static final String USB_ALERT_REPORT_SETTINGS_XML_NAME = "usb-alert-settings.xml";
    public static final String USB_SETTINGS_XML_NAME = "usb-settings.xml";

    private USBDataUtil() {
    }

    /**
     * The first call creates the instance and every later call returns that same object; there is
     * no locking around the null check.
     */
    public static USBDataUtil getInstance() {
        if (stUSBDataUtil == null) {
            stUSBDataUtil = new USBDataUtil();
        }

        return stUSBDataUtil;
    }
   
    /**
     * Collects the AgentParams name/value rows into a map and then copies known keys into the
     * caller's object in a fixed order. A missing or non-numeric numeric key throws inside the
     * try. The catch only logs, so fields assigned before the failure stay set and later ones keep
     * their old values. For example, if REPORT_TYPE is absent, the computer name, domain, customer
     * id, error code and REMARKS_EN are filled, but the event time, remarks, resource id and
     * remote office id are not.
     */
    public void fillUSBComputerDetails(DataObject dataObject, ComputerDetails objUSBComputerDetails) {

        logger.log(Level.INFO, "[FillUSBComputerDetails] : Received USB details from agent ");
        try {
            Iterator iter = dataObject.getRows("AgentParams");
            // When two rows share a PARAM_NAME, the later row's value replaces the earlier one in
            // this map.
            TreeMap errMap = new TreeMap();
            while (iter.hasNext()) 
            {
                Row dataRow =  (Row) iter.next();
                String paramName = (String) dataRow.get("PARAM_NAME");
                String paramValue = (String) dataRow.get("PARAM_VALUE");
                errMap.put(paramName, paramValue);
            }
            objUSBComputerDetails.strComputerName = (String)errMap.get("COMPUTER_NAME");
            objUSBComputerDetails.strDomainName = (String)errMap.get("DOMAIN_NETBIOS_NAME");
            // Long.valueOf on a missing key gets null and throws NumberFormatException, which the
            // catch at the end of the method absorbs.
            objUSBComputerDetails.lCustomerId = Long.valueOf((String)errMap.get("CUSTOMER_ID"));

            logger.log(Level.INFO, "=============USBUSAGE Report==============");
            logger.log(Level.INFO, "Domain  : "+ objUSBComputerDetails.strDomainName);
            logger.log(Level.INFO, "Client  : "+ objUSBComputerDetails.strComputerName);
            logger.log(Level.INFO, "=============================================");
	    
	        objUSBComputerDetails.strErrorCode = (String)errMap.get("ERROR_CODE");
            objUSBComputerDetails.strRemarks_en = (String)errMap.get("REMARKS_EN");
            // REPORT_TYPE, EVENT_TIME, RESOURCE_ID and REMOTE_OFFICE_ID must all be numeric
            // strings; the first one that fails stops the remaining assignments.
            objUSBComputerDetails.iReporttype = Integer.valueOf((String)errMap.get("REPORT_TYPE"));
            objUSBComputerDetails.lEventDateTime = Long.valueOf((String)errMap.get("EVENT_TIME"));
	        objUSBComputerDetails.strRemarks = (String)errMap.get("REMARKS");
            objUSBComputerDetails.lResourceId = Long.valueOf((String)errMap.get("RESOURCE_ID"));
            objUSBComputerDetails.lRemoteOfficeID=Long.valueOf((String)errMap.get("REMOTE_OFFICE_ID"));
        }catch(Exception ex)
        {
	        logger.log(Level.SEVERE, "[fillUSBComputerDetails] : Exception occured while updating "+ex);
        }
    }
    
    
    
    /*
     * This method will add or update event details 
     */
    public boolean addOrUpdateEventDetail(Map usbDeviceEvents , Map usbDeviceDetails)
    {
    	    // Returns true only when a new InvUSBDeviceEvents row was added. It returns false for
    	    // an empty map, an unresolved device id, an event already stored under the same
    	    // resource, device and event time, or any exception. The caller's usbDeviceEvents map
    	    // is changed in place: its three time values are converted to milliseconds, so the
    	    // same map should not be passed twice.
    	    boolean returnValue=false; 
    	    boolean bIsAddRow= true;
    	    Long lUSBDeviceId = 0L;
    	    
    	    try
    	    {
    	        // An empty map on either side ends the call before any database access or device
    	        // creation.
    	        if (usbDeviceEvents.isEmpty() || usbDeviceDetails.isEmpty()) {
    	            return returnValue;
    	        }
    	        
    	        // The device row is resolved first so its USB_DEVICE_ID can key the event. If that
    	        // call fails it returns 0, and the event is then not stored.
    	        lUSBDeviceId = addOrUpdateusbDeviceDetail(usbDeviceDetails);
    	        if (lUSBDeviceId == null || lUSBDeviceId.longValue() == 0L) {
    	            logger.log(Level.WARNING, "[addOrUpdateEventDetail] : USB device id not resolved : " + usbDeviceDetails);
    	            return returnValue;
    	        }
    	        // Agent times come in seconds and are stored in milliseconds, for example 1234
    	        // becomes 1234000. A missing time key gives a NullPointerException from toString,
    	        // which the generic catch turns into false.
    	        long lDeviceEventTime = (Long.valueOf(usbDeviceEvents.get("DEVICE_EVENT_TIME").toString())) * 1000;
            // Writing the converted value back into the map matters, because the loop below copies
            // the map into the new row and the lookup uses the same millisecond value.
            usbDeviceEvents.put("DEVICE_EVENT_TIME",lDeviceEventTime);
            long lInsertedTime = (Long.valueOf(usbDeviceEvents.get("DEVICE_INSERTED_TIME").toString())) * 1000;
            usbDeviceEvents.put("DEVICE_INSERTED_TIME", lInsertedTime);
            long lRemovedTime = (Long.valueOf(usbDeviceEvents.get("DEVICE_REMOVED_TIME").toString())) * 1000;
            usbDeviceEvents.put("DEVICE_REMOVED_TIME", lRemovedTime);
            
            long lResId = Long.valueOf(usbDeviceEvents.get("RESOURCE_ID").toString());
            // Resource, device and millisecond event time together identify an event. The cleanup
            // methods compare DEVICE_EVENT_TIME against millisecond cutoffs, which depends on this
            // conversion.
            Criteria crit =new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"),lResId,QueryConstants.EQUAL); 
            crit =crit.and(Column.getColumn("InvUSBDeviceEvents", "USB_DEVICE_ID"),lUSBDeviceId,QueryConstants.EQUAL); 
            crit =crit.and(Column.getColumn("InvUSBDeviceEvents", "DEVICE_EVENT_TIME"),lDeviceEventTime,QueryConstants.EQUAL);
            logger.log(Level.FINE, "[addOrUpdateEventDetail] : Criteria : "+crit);
            DataObject dobj =DataAccess.get("InvUSBDeviceEvents",crit);
            Row row = null;
            // A matching event already exists, so nothing is written and false tells the caller
            // the report added no new row.
            if(!dobj.isEmpty())
            {
                logger.log(Level.FINE, "[addOrUpdateEventDetail] : invusbdeviceevents dobj is not empty");
                row = dobj.getRow("InvUSBDeviceEvents");
                logger.log(Level.FINE, "[addOrUpdateEventDetail] : invusbdeviceevents rowObj" +row);
                bIsAddRow = false;
                return false;
            }else if(dobj.isEmpty()){
    	            logger.log(Level.INFO, "[addOrUpdateEventDetail] : invusbdeviceevents dobj Empty");
    	            bIsAddRow = true;
    	            // USB_DEVICE_ID is set first, then every key in the event map is copied as a
    	            // column of the same name. A map key named USB_DEVICE_ID would replace the
    	            // resolved id.
    	            row = new Row("InvUSBDeviceEvents");
	            row.set("USB_DEVICE_ID",lUSBDeviceId);
	            Iterator enume = usbDeviceEvents.keySet().iterator();
	            String elem;
	            while(enume.hasNext()){
	                elem =(String)enume.next();
	                row.set(elem,usbDeviceEvents.get(elem));   
	            }
            }
                
            if(bIsAddRow){
                // The row is added to the fetched data object, which was empty, and then
                // persisted.
                dobj.addRow(row);
                DataAccess.add(dobj);
                logger.log(Level.INFO, "[addOrUpdateEventDetail] : invusbdeviceevents rowObj is added");
                
            }else{
                dobj.updateRow(row);
                DataAccess.update(dobj);
                logger.log(Level.INFO, "[addOrUpdateEventDetail] : invusbdeviceevents rowObj is updated");
            }
      }
      catch(NumberFormatException numEx){
           logger.log(Level.WARNING,"[addOrUpdateEventDetail] : NumberFormatException : "+ usbDeviceEvents,numEx);
           return returnValue; 
      }
      catch(DataAccessException dataEx){
           logger.log(Level.WARNING,"[addOrUpdateEventDetail] : DataAccess :"+ usbDeviceEvents , dataEx);
           return returnValue; 
      }
      catch(Exception ex){
           logger.log(Level.WARNING,"[addOrUpdateEventDetail] : Exception :"+ usbDeviceEvents , ex); 
              return returnValue; 
      }
    	    // Reached only after the new event row has been persisted.
    	    returnValue = true;
        return returnValue ; 
    }
    
    /*
     * This method will add or update USB details
     * return's the lUSBDeviceId 
     */
    public Long addOrUpdateusbDeviceDetail(Map usbDeviceDetails)
    {
        // Devices are matched by DEVICE_INSTANCE_ID alone. An existing device returns its stored
        // id and none of its columns are changed. A new device gets its type resolved to
        // DEVICE_TYPE_ID and every other map key copied as a column. The result is 0 for an empty
        // map or after any exception, and addOrUpdateEventDetail treats 0 as "do not store the
        // event".
        Long lUSBDeviceId = 0L;
        boolean bIsAddRow = true;
        
        try
        {
            if(usbDeviceDetails.isEmpty())
            {	
                return lUSBDeviceId ; 
            }
            // DEVICE_TYPE and DEVICE_INSTANCE_ID are required keys; if either is absent, toString
            // throws and the method returns 0.
            String strDevicetype = usbDeviceDetails.get("DEVICE_TYPE").toString();
            String strDeviceInstanceId = usbDeviceDetails.get("DEVICE_INSTANCE_ID").toString();
            // The type is resolved before the device lookup, so a type row can be created even
            // when the device already exists and its stored type is not changed.
            Long deviceTypeId = getDeviceTypeId(strDevicetype);
            Criteria crit =new Criteria(Column.getColumn("InvUSBDeviceDetails", "DEVICE_INSTANCE_ID"),strDeviceInstanceId,QueryConstants.EQUAL); 
            logger.log(Level.FINE, "[addorUpdateMemberDetails] : Criteria : "+crit);
            DataObject dobj =DataAccess.get("InvUSBDeviceDetails",crit);
            Row row = null ;
            // An existing device short-circuits here with its current id; the add path below runs
            // only for new devices.
            if(!dobj.isEmpty())
            {
                logger.log(Level.FINE, "Update Member dobj  : "+dobj);
                row = dobj.getRow("InvUSBDeviceDetails");
                logger.log(Level.FINE, "[addorUpdateMemberDetails] : Update Member rowObj  : "+row);
                lUSBDeviceId = (Long)row.get("USB_DEVICE_ID");
                bIsAddRow = false;
                return lUSBDeviceId;
	            }else if(dobj.isEmpty())
	            {
	                logger.log(Level.INFO, "[addorUpdateMemberDetails] : Add Member dobj is Emplty");
	    	            row = new Row("InvUSBDeviceDetails");
	    	            row.set("DEVICE_TYPE_ID", deviceTypeId);
	    	            bIsAddRow =true;
	    	            Iterator enume =usbDeviceDetails.keySet().iterator();
	    	            String elem ; 
	    	            while(enume.hasNext()){
	    	                elem =(String)enume.next();
	    	                // The text type is not copied, because the row already carries it as
	    	                // the DEVICE_TYPE_ID set above.
	    	                if (!(elem.equals("DEVICE_TYPE")))
	                    {
	    	                    row.set(elem,usbDeviceDetails.get(elem));
	                    }
	    	            }
	    	        }
    	        if(bIsAddRow)
    	        {
                logger.log(Level.FINE, "=> [addOrUpdateusbDeviceDetail] : Add Row : " + row);
                dobj.addRow(row);
                DataAccess.add(dobj);
                // The id is read back from the added row after DataAccess.add and becomes the key
                // that event rows use.
                lUSBDeviceId    = (Long)row.get("USB_DEVICE_ID");
            }
            logger.log(Level.INFO, "=> [addOrUpdateusbDeviceDetail] : Added Row for the lUSBDeviceId: " + lUSBDeviceId);
          } 
          catch(NumberFormatException numEx){
              logger.log(Level.WARNING,"=> [addOrUpdateusbDeviceDetail] : NumberFormatException : "+ usbDeviceDetails , numEx);
       }
          catch(DataAccessException dataEx){
              logger.log(Level.WARNING,"=> [addOrUpdateusbDeviceDetail] : DataAccess :"+ usbDeviceDetails , dataEx);
          }
          catch(Exception ex){
              logger.log(Level.WARNING,"=> [addOrUpdateusbDeviceDetail] : Exception :"+ usbDeviceDetails , ex);
          }
      return lUSBDeviceId ;
      }
    
    /*
     * This method will return the deviceTypeId
     */
    public Long getDeviceTypeId(String strDeviceType) {
        // Looks up the type by its text and inserts a new InvUSBDeviceTypes row when none exists,
        // so every call yields an id for known or first-seen types. DEVICE_TYPE_ID is read from
        // the fetched or newly added row. Only DataAccessException is caught here, returning 0;
        // other exceptions go to the caller, which addOrUpdateusbDeviceDetail catches.
        Long lDevieTypeId = 0L;
        try
        {
            Criteria crit = new Criteria (Column.getColumn("InvUSBDeviceTypes","DEVICE_TYPE"),strDeviceType,QueryConstants.EQUAL,Boolean.FALSE);
            logger.log(Level.FINE, "[getDeviceTypeId] Crit : "+ crit);
            DataObject dobj     = DataAccess.get("InvUSBDeviceTypes",crit);
            Row row             = null;
            if(dobj.isEmpty())
            {
                row = new Row("InvUSBDeviceTypes");
                row.set("DEVICE_TYPE", strDeviceType);
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
	            else
	            {
	                row = dobj.getRow("InvUSBDeviceTypes");
	            }
            lDevieTypeId    = (Long)row.get("DEVICE_TYPE_ID");
            
        }catch(DataAccessException e){
            logger.log(Level.WARNING, "=> [GetDeviceTypeId] : DataAccessException : "+ strDeviceType, e);
        }
        return lDevieTypeId;
    }
    
    /*
     * This method will return Device types list
     */
    
    public List getDeviceTypesList(){
        // Passing null skips the resource filter, giving the types of devices that have events on
        // any resource.
        List deviceTypesList = new ArrayList();
        deviceTypesList = getDeviceTypesList(null);
        return deviceTypesList;
    }
    /**
     * Returns a boolean as the string "true" or "false". A null resource id or any exception gives
     * "false"; otherwise the text is the result of checkIfTableEmpty over InvUSBDeviceEvents rows
     * for that resource.
     */
    public String getEventsDO(Long resId)
    {
    	    String isDoEmpty ="false";
    	    try
    	    {
    		    	if(resId == null)
    		    	{
	    	    	    return isDoEmpty;
	    	    }
	    	    	
    		    	if(resId != null)
    		    	{	
		    		    	Criteria criteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
		    		    	isDoEmpty = Boolean.toString(InvDBUtil.getInstance().checkIfTableEmpty("InvUSBDeviceEvents", criteria, Column.getColumn("InvUSBDeviceEvents","RESOURCE_ID")));
	    		    	}
    	    }
    	    catch(Exception ex)
    	    {
    		    	logger.log(Level.SEVERE,"Caught exception while getting do from DB: ",ex);
    	    }
    	    return isDoEmpty;
    }
    
    /**
     * Inner joins go from types to device details to events, so only types with at least one
     * recorded event are returned. Without a resource id every resource counts; with one, only its
     * events do. DISTINCT keeps each combination of the selected columns once. Exceptions go to
     * the caller.
     */
    public DataObject getDeviceTypeDO(Long resourceID) throws Exception
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvUSBDeviceTypes"));
        query.addJoin(new Join("InvUSBDeviceTypes", "InvUSBDeviceDetails", new String[] { "DEVICE_TYPE_ID" }, new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
        query.addJoin(new Join("InvUSBDeviceDetails", "InvUSBDeviceEvents", new String[] { "USB_DEVICE_ID" }, new String[] { "USB_DEVICE_ID" }, Join.INNER_JOIN));
        
        query.addSelectColumn(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE"));
        query.addSelectColumn(Column.getColumn("InvUSBDeviceTypes", "DEVICE_TYPE_ID"));
        query.addSelectColumn(Column.getColumn("InvUSBDeviceDetails", "DEVICE_TYPE_ID"));
	    	query.addSelectColumn(Column.getColumn("InvUSBDeviceEvents", "USB_DEVICE_ID"));
	    
	    	if(resourceID != null) {
	    	    	Criteria criteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
	    	    	query.setCriteria(criteria);
	    	}
	    	query.setDistinct(Boolean.TRUE);
	    // getSelectSQL builds the SQL text on every call, even when FINEST logging is off.
	    logger.log(Level.FINEST,"[getDeviceTypesList] Query: "+RelationalAPI.getInstance().getSelectSQL(query));
	    DataObject resultDO = SyMUtil.getPersistence().get(query);
	    return resultDO;
    }
     
	   /**
	    * Any failure while querying or reading is logged and an empty list is returned, so callers
	    * never receive null.
	    */
	   public List getDeviceTypesList(Long resId){
	        List deviceTypesList = new ArrayList();
	        DataObject resultDO     = null;
	   
	        try
	        {
	            resultDO = getDeviceTypeDO(resId);
	            deviceTypesList = constructdeviceTypesFromDO(resultDO);
	            logger.log(Level.INFO,"[getDeviceTypesList] Device types from DB: "+deviceTypesList);
	        }
	        catch(Exception ex)
	        {
	            logger.log(Level.SEVERE,"Caught exception while retrieving device types from DB: ", ex);
	        }
	        return deviceTypesList;
	    }
	    
	    /**
	     * Reads DEVICE_TYPE from each InvUSBDeviceTypes row in the result; a null or empty data
	     * object gives an empty list.
	     */
	    private List constructdeviceTypesFromDO(DataObject deviceDO) throws Exception{
	        
	        List deviceList     = new ArrayList();
	        if((deviceDO != null) && (!deviceDO.isEmpty()))
	        {
	            Row devicerow;
	            String deviceType;
	            Iterator rows = deviceDO.getRows("InvUSBDeviceTypes");
	            while(rows.hasNext())
	            {
	                devicerow = (Row) rows.next();
	                deviceType = (String) devicerow.get("DEVICE_TYPE");
	                deviceList.add(deviceType);
	            }
	        }
	        return deviceList;
	   }
	   
   /*
    * This method return the list of manufacturers
    */
    
	   public List getManufacturerList(){
	        List manufacturerList = new ArrayList();
	        manufacturerList = getManufacturerList(null);
	        return manufacturerList;
	    }

	   /**
	    * Runs a DISTINCT query for manufacturers of devices with at least one event, optionally
	    * for one resource, on its own connection through a raw DataSet. The result list is
	    * replaced only after all rows are read, so a failure midway returns an empty list rather
	    * than a partial one.
	    */
	   public List getManufacturerList(Long resid)
	   {
	        List manufacturerList = new ArrayList();
	        Connection conn = null;
	        DataSet ds = null;
	        try
	        {
	    	    	SelectQuery query = new SelectQueryImpl(Table.getTable("InvUSBDeviceDetails"));
	    	    	query.addJoin(new Join("InvUSBDeviceDetails", "InvUSBDeviceEvents", new String[] { "USB_DEVICE_ID" }, new String[] { "USB_DEVICE_ID" },Join.INNER_JOIN));
	    	    	query.addSelectColumn(Column.getColumn("InvUSBDeviceDetails", "DEVICE_MANUFACTURER"));
	    	    	if(resid != null)
	    	    	{	
	                	Criteria criteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"), resid, QueryConstants.EQUAL);
	                	query.setCriteria(criteria);
	    	    	}
	    	    	query.setDistinct(true);
	    	    	String querytest=RelationalAPI.getInstance().getSelectSQL(query);
	    	    	logger.log(Level.FINEST,"[getManufacturerList] Query: "+querytest);
	    	    	conn = RelationalAPI.getInstance().getConnection();
	 	    ds = RelationalAPI.getInstance().executeQuery(query, conn);
	        	    manufacturerList= constructManufactFromDO(ds);    
	            
	            logger.log(Level.INFO,"[getManufacturerList]Manufaturer types from DB: "+manufacturerList);
	        }
	        catch(Exception ex)
	        {
	            logger.log(Level.SEVERE,"Caught exception while retrieving device types from DB: ", ex);
	        }
	        finally 
	        {
	        	    // The data set and connection are closed in finally on both success and
	        	    // failure; a close error is logged and the list is still returned.
	        	    if(conn != null || ds!= null)
	        	    {
		    	    	    try
		    	    	    {
		    	    	        if(ds != null) {
		    	    	            ds.close();
		    	    	        }
		    	    	        if(conn != null) {
		    	    	            conn.close();
		    	    	        }
		    	    	    }
		    	    	    catch(Exception e)
		    	    	    {
		    	    	        logger.log(Level.SEVERE,"Could not Close the Connection...", e);
		    	    	    }
	        	    }
	        }
	        return manufacturerList;
	    }
	   
	   /**
	    * Reads the manufacturer column by name from each remaining row. Whatever getValue gives,
	    * including null, is added, so the list can hold a null entry.
	    */
	   private List constructManufactFromDO(DataSet ds) throws Exception
	   {
	        
	        List manufactList     = new ArrayList();
	        if(ds != null){
	            String manufacturer;
	            while(ds.next())
	            {
	        	    	manufacturer = (String) ds.getValue("DEVICE_MANUFACTURER");
	                manufactList.add(manufacturer);
	            }
	        }
	        return manufactList;
	   }
    
	    /**
	     * Fetches the customer's single InvUSBUsageSettings row. The result is null when no row
	     * exists or the lookup throws, and getUsbSettings treats null as "use defaults".
	     */
	    public Row getUsbReportSettings(Long customerId){
	        String tableName = null;
	        Row row = null;
	        
	        try{
	            tableName = "InvUSBUsageSettings";
	            Criteria custCrit = new Criteria(new Column(tableName,"CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
	            DataObject resultDO = SyMUtil.getPersistence().get(tableName,custCrit);
	            row = resultDO.getRow(tableName);
	        }
	        catch(Exception ex){
	            logger.log(Level.WARNING,"Exception got while getting InvUSBUsageSettings Row ",ex);
	        }
	        
	        return row;
	    }
	    
	   /**
	    * With no stored row, the defaults are 30 days kept, report enabled and interval 1;
	    * constructUsbSettingsDefaultRow uses the same numbers. Otherwise every non-null column of
	    * the stored row is copied under its column name. Defaults are not merged, so a stored row
	    * with a null DAYS_TO_MAINTAIN yields no such key.
	    */
	   public Properties getUsbSettings(Long custId)
	   {
	        Properties returnProp = new Properties();
	        try {
	            Row row = getUsbReportSettings(custId);
	            
	            if(row == null){
	                returnProp.put("DAYS_TO_MAINTAIN",new Integer(30));
	                returnProp.put("USB_REPORT_ENABLED",Boolean.TRUE);
	                returnProp.put("DATA_COLLN_INTERVAL",new Integer(1));
	                return returnProp;
	            }
	            
	            List columnList = row.getColumns();
	            for(int j = 0; j < columnList.size(); j++)
	            {
	                String columnName = (String)columnList.get(j);
	                Object content = row.get(columnName);
	                // The null check is needed because Properties, as a Hashtable, throws on a
	                // null value.
	                if(content != null)
	                {
	                    returnProp.put(columnName, content);
	                }
	            }
	        }
	        catch (Exception e) 
	        {
	            logger.log(Level.SEVERE,"Caught exception while getting UsbSettings Given props: "+returnProp, e);
	        }
	        return returnProp;
	   }
	
	    /**
	     * Upserts one InvUSBUsageSettings row. The lookup uses the customerID argument, but the
	     * stored CUSTOMER_ID comes from props, so callers must keep the two equal. An empty props
	     * object leaves a fetched row's values unchanged. Errors are logged, not thrown.
	     */
	    public void addorupdateUsbReportSettings(Long customerID,Properties props)
	    {
	        try{    
	            String tableName = "InvUSBUsageSettings";
	            Criteria custCrit = new Criteria(new Column(tableName,"CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
	            DataObject resultDO = SyMUtil.getPersistence().get(tableName,custCrit);
	            Row  usbSettingsRow = null;
	            if(resultDO.isEmpty()){
	                usbSettingsRow = new Row(tableName);
	                usbSettingsRow = constructUsbSettingsRow(usbSettingsRow,props);
	                resultDO.addRow(usbSettingsRow);
	                SyMUtil.getPersistence().add(resultDO);
	            }
	            else{
	                usbSettingsRow = resultDO.getRow(tableName);
	                usbSettingsRow = constructUsbSettingsRow(usbSettingsRow,props);
	                resultDO.updateRow(usbSettingsRow);
	                SyMUtil.getPersistence().update(resultDO);
	            }
	            logger.log(Level.INFO,"[addorupdateUsbReportSettings] row updated successfully for the given props: "+ props);
	        }
	        catch(Exception ex){
	            logger.log(Level.SEVERE,"Caught exception while add/update of usb report settings. Given props: "+ props, ex);
	        }
	    }
	    
	    /**
	     * First upserts the USBAlertSettings row, then handles USBEndUserAlert. The message row is
	     * added or updated only when USB_ALERT_ENABLED is TRUE. Turning alerts off leaves any
	     * existing message row as it was. If the second step throws, for example because
	     * USB_ALERT_ENABLED is missing and unboxing fails, the first table's write has already
	     * been issued.
	     */
	    public void addorupdateUsbAlertReportSettings(Long customerID,Properties props)
	    {
	        try{    
	            String tableName = "USBAlertSettings";
	            Criteria custCrit = new Criteria(new Column(tableName,"CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
	            DataObject resultDO = SyMUtil.getPersistence().get(tableName,custCrit);
	            Row  usbSettingsRow = null;
	            if(resultDO.isEmpty()){
	                usbSettingsRow = new Row(tableName);
	                usbSettingsRow = constructUsbAlertSettingsRow(usbSettingsRow,props);
	                resultDO.addRow(usbSettingsRow);
	                SyMUtil.getPersistence().add(resultDO);
	            }
	            else{
	                usbSettingsRow = resultDO.getRow(tableName);
	                usbSettingsRow = constructUsbAlertSettingsRow(usbSettingsRow,props);
	                resultDO.updateRow(usbSettingsRow);
	                SyMUtil.getPersistence().update(resultDO);
	            }
	            
	            tableName = "USBEndUserAlert";
	            custCrit = new Criteria(new Column(tableName,"CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
	            resultDO = SyMUtil.getPersistence().get(tableName,custCrit);
	            // This must be a Boolean; a missing value makes the if statements below throw a
	            // NullPointerException when unboxing.
	            Boolean isUsbEnabled = (Boolean)props.get("USB_ALERT_ENABLED");
	            if(resultDO.isEmpty()){
		            	if (isUsbEnabled)
		            	{
			                Row usbAlertSettingsRow = new Row(tableName);
			                usbAlertSettingsRow = constructUsbAlertMsgSettingsRow(usbAlertSettingsRow,props);
			                resultDO.addRow(usbAlertSettingsRow);
			                SyMUtil.getPersistence().add(resultDO);
		            	}
	            }
	            else{
		            	if (isUsbEnabled)
		            	{
		                Row usbAlertSettingsRow = resultDO.getRow(tableName);
		                usbAlertSettingsRow = constructUsbAlertMsgSettingsRow(usbAlertSettingsRow,props);
		                resultDO.updateRow(usbAlertSettingsRow);
		                SyMUtil.getPersistence().update(resultDO);
		            	}
	            }
	            
	            logger.log(Level.FINE,"[addorupdateUsbAlertReportSettings] row updated successfully for the given props: "+ props);
	        }
	        catch(Exception ex){
	            logger.log(Level.SEVERE,"Caught exception while add/update of usb alert report settings. Given props: "+ props, ex);
	        }
	    }
	    
	    /**
	     * Requires USB_REPORT_ENABLED as Boolean, DAYS_TO_MAINTAIN and DATA_COLLN_INTERVAL as
	     * Integer, and CUSTOMER_ID as Long. Other types throw ClassCastException, and missing keys
	     * set the column to null. Empty props return the row untouched.
	     */
	    private Row constructUsbSettingsRow(Row usbSettingsRow, Properties props) throws Exception{
	        
	        if(!props.isEmpty())
	        {
	            Boolean isUsbEnabled = (Boolean)props.get("USB_REPORT_ENABLED");
	            Integer maintaing_days = (Integer)props.get("DAYS_TO_MAINTAIN");
	            Integer colln_interval = (Integer)props.get("DATA_COLLN_INTERVAL");
	            Long customerId = (Long)props.get("CUSTOMER_ID");
	            usbSettingsRow.set("USB_REPORT_ENABLED",isUsbEnabled);
	            usbSettingsRow.set("DAYS_TO_MAINTAIN",maintaing_days);
	            usbSettingsRow.set("DATA_COLLN_INTERVAL",colln_interval);
	            usbSettingsRow.set("CUSTOMER_ID",customerId);
	        }
	        logger.log(Level.FINE,"[constructUsbSettingsRow] Constructed usb report settings Row : " +usbSettingsRow);
	        
	        return usbSettingsRow;
	    }
	    
	        /**
	         * Sets only the enable flag and customer id, with the same cast rules as above:
	         * USB_ALERT_ENABLED must be Boolean and CUSTOMER_ID must be Long.
	         */
	        private Row constructUsbAlertSettingsRow(Row usbSettingsRow, Properties props) throws Exception{
	        
	        if(!props.isEmpty())
	        {
	            Boolean isUsbEnabled = (Boolean)props.get("USB_ALERT_ENABLED");
	            Long customerId = (Long)props.get("CUSTOMER_ID");
	            usbSettingsRow.set("USB_ALERT_ENABLED",isUsbEnabled);
	            usbSettingsRow.set("CUSTOMER_ID",customerId);
	        }
	        logger.log(Level.FINE,"[constructUsbSettingsRow] Constructed usb report settings Row : " +usbSettingsRow);
	        
	        return usbSettingsRow;
	    }
	        
	        /**
	         * ALERT_TITLE and ALERT_MESSAGE go through toString, so any value type is accepted but
	         * a missing key throws a NullPointerException. USB_NOTIFY_ONCE_ENABLED must be Boolean
	         * and CUSTOMER_ID must be Long.
	         */
	        private Row constructUsbAlertMsgSettingsRow(Row usbSettingsRow, Properties props) throws Exception{
	        
	        if(!props.isEmpty())
	        {
	            String alertTitle = props.get("ALERT_TITLE").toString();
	            String alertMessage = props.get("ALERT_MESSAGE").toString();
	            Long customerId = (Long)props.get("CUSTOMER_ID");
	            Boolean isNotifyOnceEnabled = (Boolean)props.get("USB_NOTIFY_ONCE_ENABLED");
	            usbSettingsRow.set("ALERT_TITLE",alertTitle);
	            usbSettingsRow.set("ALERT_MESSAGE",alertMessage);
	            usbSettingsRow.set("USB_NOTIFY_ONCE_ENABLED",isNotifyOnceEnabled);
	            usbSettingsRow.set("CUSTOMER_ID",customerId);
	        }
	        logger.log(Level.FINE,"[constructUsbAlertSettingsRow] Constructed usb alert report settings Row : " +usbSettingsRow);
	        
	        return usbSettingsRow;
	    }
	    
	    /**
	     * Builds the default settings with the same values getUsbSettings returns when no row
	     * exists, 30, true and 1. Keep both in step so the exported file matches what the settings
	     * page shows.
	     */
	    @SuppressWarnings("rawtypes")
		private Row constructUsbSettingsDefaultRow(Row usbSettingsRow,Long customerId) throws Exception
	    {
	        Boolean isUsbEnabled = true;
	        Integer history_maintaing_days = 30;
	        Integer data_colln_interval = 1;
	        Properties prop = new Properties();
	        prop.put("USB_REPORT_ENABLED",isUsbEnabled);
	        prop.put("DAYS_TO_MAINTAIN",history_maintaing_days);
	        prop.put("DATA_COLLN_INTERVAL",data_colln_interval);
	        prop.put("CUSTOMER_ID",customerId);
	        usbSettingsRow = constructUsbSettingsRow(usbSettingsRow,prop);
	        logger.log(Level.FINEST,"[constructUsbSettingsRow] Constructed usb report settings Row : " +usbSettingsRow);
	        return usbSettingsRow;
	    }
	    
	    /**
	     * For each customer, reads DAYS_TO_MAINTAIN from the settings row, or uses 30, and purges
	     * older events. Any exception reaches the single outer catch and ends the loop, so later
	     * customers are not cleaned in that run.
	     */
	    public void CleanUpUsbRecords()
	    {
	        try
	        {
	            String tableName = "InvUSBUsageSettings";
	            Criteria custCrit=null;
	            
	            Integer recMaintainsSize = 30;   //If only creates a new customer and didn't click Save, then this  default value will be taken to delete
	            Long[] customersId= CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
	            if(customersId!=null){
		            	for(int i=0;i<customersId.length;i++){
		            			Long customerId=customersId[i];
		            			// Resetting for each customer stops the previous customer's saved
		            			// value from carrying over to one without a settings row.
		            			recMaintainsSize = 30;
		            			custCrit=new Criteria(new Column(tableName,"CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
		                    DataObject resultDO = SyMUtil.getPersistence().get(tableName,custCrit);
		                    if (!resultDO.isEmpty())
		                    {
		                        Row row = resultDO.getRow(tableName);
		                        // A null DAYS_TO_MAINTAIN would fail when unboxed into
		                        // CleanUpTask's int parameter.
		                        recMaintainsSize = (Integer)row.get("DAYS_TO_MAINTAIN");
		                    }
		                    CleanUpTask(customerId, recMaintainsSize);
		            	}
	            }
	        }catch(Exception ex){
	            logger.log(Level.WARNING,"Caught Exception while cleaning usb report records:",ex);
	        }
	    }
	    
	    /**
	     * Returns the distinct ids of the customer's resources that have at least one event before
	     * deletionTime, using the join to Resource for the customer filter. SQL and
	     * query-construction errors are logged and give an empty or partial list. The connection
	     * and data set are closed in finally.
	     */
	    private ArrayList getResourcesForCustomer(Long customerID, Long deletionTime)
	        {
	            ArrayList resources = new ArrayList();
	            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvUSBDeviceEvents"));
	            
	            selectQuery.addJoin(new Join("InvUSBDeviceEvents", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
	            Column resIDCol = Column.getColumn("InvUSBDeviceEvents","RESOURCE_ID");
	            Column distinctResource = resIDCol.distinct();
	            Criteria timeCriteria = new Criteria(Column.getColumn("InvUSBDeviceEvents", "DEVICE_EVENT_TIME"), new Long(deletionTime.longValue()), QueryConstants.LESS_THAN);
	            Criteria criteria = timeCriteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID , QueryConstants.EQUAL));
	            
	            selectQuery.setCriteria(criteria);
	            selectQuery.addSelectColumn(distinctResource);
	            ArrayList list = new ArrayList();
	            list.add(resIDCol);
	            GroupByClause groupByClause = new GroupByClause(list);
		    	    selectQuery.setGroupByClause(groupByClause);
	            
	            Connection connection = null;
	            DataSet dataSet = null;
	            
	            try
	            {
	                connection = RelationalAPI.getInstance().getConnection();
	                dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
	                if(dataSet != null)
	                {
	        	    	        while(dataSet.next())
	        	    	    	    {
	                        // Column 1 is the only selected column, the distinct RESOURCE_ID.
	                        resources.add(dataSet.getValue(1));
	        	    	        }
	    	    	    }
	            }
	            catch(SQLException e)
	            {
	                logger.log(Level.SEVERE, "SQLException while getting resource ids for usb data clean up",e);
	            }
	            catch (QueryConstructionException e)
	            {
	                logger.log(Level.SEVERE, "QueryConstructionException while getting resource ids for usb data clean up", e);
	            }
	            finally
	            {
	    	    	    	try
	    	    	    	{
	    	    	    	    if(connection != null)
	    	    	    	    {
	    	    	    	        connection.close();
	    	    	    	    }
	    	    	    	    if(dataSet != null)
	    	    	    	    {
	    	    	    	        dataSet.close();
	    	    	    	    }
	    	    	    	}
	    	    	    	catch(Exception e)
	    	    	    	{
	    	    	    	    logger.log(Level.SEVERE,"Exception while closing connections and dataset",e);
	    	    	    	}
	            }
	            return resources;
	            
	    	}
	    
	    /************************************************************************************ 
	    * clean up the Usage records which are older than the specified no of days. 
	    * args 
	    * Long custId customer id of the customer usb records to be cleaned up
	    * integer iNoofDays number of days records to be cleaned up
	    ***********************************************************************************/
	    private void CleanUpTask(Long custId, int iNoofDays)
	    {
		    	    // The cutoff is now minus the given number of calendar days, in milliseconds,
		    	    // matching the stored DEVICE_EVENT_TIME unit. Resource ids are deleted in
		    	    // batches of at most 1000. For example, 2500 ids run as 1000, then 1000, then
		    	    // the 500 left after the loop. Exactly 1000 ids skip both the first branch and
		    	    // the loop and go out in one call.
		    	    try{
		    	    	    Long startTime = System.currentTimeMillis();
		    	    	    Calendar cal   = Calendar.getInstance();
		    	    	    cal.setTimeInMillis(startTime);
		    	    	    cal.add(Calendar.DAY_OF_MONTH, -1*iNoofDays);
		    	    	    long deletionTime = cal.getTime().getTime();
		    	    	    logger.log(Level.FINE, "The cust id for the records to be deleted "+custId);
		    	    	    @SuppressWarnings("unchecked")
				    List resourceList = getResourcesForCustomer(custId, deletionTime);
		    	    		if(resourceList.isEmpty())
		    	    		{
		    	    			    logger.log(Level.INFO, "Cleaning Usb Records - Resource ids to be cleaned up is Empty");
		    	    			    return;
		    	    		}
		    	    	 int mainListSize =resourceList.size();
		    	    	 logger.log(Level.INFO, "Cleaning Usb Records - Resources list size "+mainListSize);
		    	    		if(mainListSize < 1000)
		    	    		{
		    	    			    deleteUsbRecords(resourceList, deletionTime);
		    	    		}
		    	    		else
		    	    		{
		    	    			    while(mainListSize > 1000)
		    	    			    {
		    	    			    	    @SuppressWarnings("unchecked")
						List subList = resourceList.subList(0,1000);
		    	    			    	    resourceList = resourceList.subList(1000,mainListSize);
		    	    			    	    mainListSize = resourceList.size();
		    	    			    	    deleteUsbRecords(subList, deletionTime);
		    	    			    }
		    	    			    deleteUsbRecords(resourceList, deletionTime);
		    	    		}
		    	    	    logger.log(Level.INFO,"USB Records entries beyond "+iNoofDays+ " days has been deleted");
		    	    }
		    	    catch(Exception ex){
		    	            logger.log(Level.WARNING,"Caught Exception while cleaning usb report records:",ex);
		    	    }
		    }
	    
	    private void deleteUsbRecords(List subList,Long eventTime)
	    {
	            try
	            {
	                // The time condition is repeated because a resource was chosen for having some
	                // old event, and its newer events must survive. A failed batch is logged, and
	                // CleanUpTask still sends the following batches.
	                Criteria eventIdCrit = new Criteria(Column.getColumn("InvUSBDeviceEvents", "RESOURCE_ID"), subList.toArray(), QueryConstants.IN);
	                eventIdCrit = eventIdCrit.and(new Criteria(Column.getColumn("InvUSBDeviceEvents", "DEVICE_EVENT_TIME"), (Object)eventTime, QueryConstants.LESS_THAN));
	                logger.log(Level.INFO, "The criteria of the INVUSBDEVICEEVENTS to be deleted is "+eventIdCrit);
	                DataAccess.delete("InvUSBDeviceEvents",eventIdCrit);
	            }
	            catch(DataAccessException e){
	                logger.log(Level.WARNING,"Caught DataAccessException while cleaning usb report records:",e);
	            }
	    }
    
    /*
     * This method generates xml files for the USB Report settings configured in db 
     */
    public void generateUsbReportSettingsXMLForCustomers() throws Exception
    {
        // Regenerates the file for every customer. Per-customer failures are absorbed inside
        // generateUsbReportSettingsXMLs, so only an exception from reading the customer ids
        // reaches the caller.
        Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        if (customerIds != null)
        {
            for (int i = 0; i < customerIds.length; i++)
            {
            	Long customerId = customerIds[i];
                generateUsbReportSettingsXMLs(customerId);
            }
        }
    }
    
    /**
     * method to generate xml for a customer id given
     * param long customerID customer id of the customer for which the usb settings file is generated
     */               
    public void generateUsbReportSettingsXMLs(Long customerId)
    {

        // If the customer has no settings row, a default row is persisted and the same data object
        // is exported, so the file and the database agree. The metadata step runs only after the
        // XML is written, because a failure in generateUSBXml skips to the catch.
        try
        {
            String tableName = "InvUSBUsageSettings";
            String directory = "client-data" + File.separator + customerId + File.separator + "report-settings";
            String metaDataXMLFile = directory + File.separator + "usb-settings.xml";
            
            Criteria criteria = new Criteria(Column.getColumn(tableName,"CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
            DataObject settingsDO = DataAccess.get(tableName, criteria);
            if(settingsDO.isEmpty()){
                // adding default records
                Row usbSettingsRow = new Row(tableName);
                usbSettingsRow = constructUsbSettingsDefaultRow(usbSettingsRow,customerId);
                settingsDO.addRow(usbSettingsRow);
                SyMUtil.getPersistence().add(settingsDO);
            }
            logger.log(Level.INFO,"Creating USB Setting Xml for the customer id :"+customerId);
            generateUSBXml(settingsDO, metaDataXMLFile,customerId,"usb-settings");
            generateMetaDataXMLs(customerId);
        }
        catch (Exception ex)
        {
        logger.log(Level.WARNING, "Exception while creating agent-settings.xml :", ex);
    }
    }
    
    /**
     * method to generate xml for a customer id given
     * param long customerID customer id of the customer for which the usb settings file is generated
     */               
    public void generateUsbAlertReportSettingsXMLs(Long customerId)
    {
        // The left join keeps alert settings even when no end-user message row exists. The filter
        // returns rows only when alerts are enabled. A disabled or missing customer gets a default
        // row with USB_ALERT_ENABLED set to the string "false", which is exported but not saved to
        // the database.
        try
        {
            String tableName = "USBAlertSettings";
            String directory = "client-data" + File.separator + customerId + File.separator + "report-settings";
            String metaDataXMLFile = directory + File.separator + "usb-alert-settings.xml";
            
            SelectQuery alertSQ=new SelectQueryImpl(Table.getTable(tableName));
            alertSQ.addJoin(new Join(tableName, "USBEndUserAlert", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.LEFT_JOIN));
            Criteria criteria = new Criteria(Column.getColumn(tableName,"CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
            criteria=criteria.and(new Criteria(Column.getColumn(tableName,"USB_ALERT_ENABLED"),Boolean.TRUE,QueryConstants.EQUAL));
            alertSQ.setCriteria(criteria);
            alertSQ.addSelectColumn(Column.getColumn(null, "*"));
            DataObject settingsDO = DataAccess.get(alertSQ);
            
            if(settingsDO.isEmpty()){
                // adding default records
                Row usbSettingsRow = new Row(tableName);
                usbSettingsRow.set("CUSTOMER_ID",customerId);
                usbSettingsRow.set("USB_ALERT_ENABLED","false");
                settingsDO.addRow(usbSettingsRow);
            }
            logger.log(Level.INFO,"Creating USB alert Setting Xml for the customer id :"+customerId);
            logger.log(Level.INFO,"data object is  :"+settingsDO);
            generateUSBXml(settingsDO, metaDataXMLFile,customerId,"usb-alert-settings");
            generateUSBAlertMetaDataXMLs(customerId);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception while creating usb-alert-settings.xml :", ex);
        }
    }
    
    
    /**
     * Registers usb-settings.xml under the customer's report-settings folder, then records and
     * regenerates metadata for each of the customer's domains. Errors are logged only.
     */
    public void generateMetaDataXMLs(Long customerId){
        try
        {
            String directory = "client-data" + File.separator + customerId + File.separator + "report-settings";
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterRepository("usb-settings",directory,"usb-settings.xml",DCMetaDataUtil.DS_GLOBAL_DATA,customerId);
            updateMetaData("usb-settings", customerId);
        }
        catch (Exception ex)
        {
        logger.log(Level.WARNING, "Exception while creating agent-settings.xml :", ex);
    }

    }
    
     /**
      * Does the same as generateMetaDataXMLs, using the usb-alert-settings name and file.
      */
     public void generateUSBAlertMetaDataXMLs(Long customerId){
        try
        {
            String directory = "client-data" + File.separator + customerId + File.separator + "report-settings";
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterRepository("usb-alert-settings",directory,"usb-alert-settings.xml",DCMetaDataUtil.DS_GLOBAL_DATA,customerId);
            updateMetaData("usb-alert-settings", customerId);
        }
        catch (Exception ex)
        {
        logger.log(Level.WARNING, "Exception while creating agent-settings.xml :", ex);
    }

    }
     
    /**
     * Records metadata for the given mode once per NetBIOS domain name of the customer's managed
     * domains. generateMetaData runs in finally, so it is still called when the query or a
     * per-domain update fails.
     */
    private void updateMetaData(String mode,Long customerID)
    {
        String sourceMethod="updateMetaData";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        query.addJoin(new Join("ManagedDomain", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        query.setCriteria(crit);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        try{
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query, conn);
            while(ds.next())
            {
            	    String domain = (String)ds.getValue(1);
            	    DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
            }
            ds.close();
        }
        catch(Exception ex){
           logger.log(Level.WARNING, "Exception while setting meta data params", ex);
        }
        finally{
            try{
                if(conn != null){
                    conn.close();
                }
                DCMetaDataUtil.getInstance().generateMetaData(customerID);
            }catch(Exception ex){ex.printStackTrace(); }
        }
    }
    
     
    /**
     * The file path is resolved against the client-data parent directory, while the folder created
     * beforehand comes from getClientDataDir(customerID). The caller's relative path must
     * therefore point into that same report-settings folder, or the write can target a missing
     * directory. Any failure is rethrown as SyMException with code 1001, and the stream is closed
     * in finally.
     */
    public void generateUSBXml(DataObject usbSettingsDO,String xmlFilePath,Long customerID,String fileName)throws Exception
    {
        logger.log(Level.FINE,"DATA OBJECT\t:\t" +usbSettingsDO+
                "\n File path\t:\t"+xmlFilePath);
        OutputStream os = null;
        try
        {
            String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + xmlFilePath;
            String serverXMLDir  = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "report-settings";
            
            //------ Creating Parent Directory for generating XML Files. --------------------
            boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
            // The folder is created only when absent; a false result from createDirectory is not
            // treated as an error before the write is attempted.
            if(!exists){
                boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
                if(success){
		    	        logger.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));
		    	    }
            }
            os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
            Do2XmlConverter.transform(usbSettingsDO, os, fileName, true);
            logger.log(Level.INFO, "{0} - file created.", serverXMLPath.replace("\\", "\\\\"));
        }
        catch(Exception exp)
        {
            logger.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
            throw new SyMException(1001, exp);
        }
        finally
        {
            if(os != null)
            {
                try
                {
                    os.close();
                }
                catch(Exception e)
                {
                    logger.log(Level.WARNING,"Exception while closing streams", e);
                }
            }
        }
    }

    /*
     * This method stores the navigation path in the session
     */
    public void getNavigationForReportPage(HttpServletRequest request){
        // Builds a two-step breadcrumb, Reports and then the USB usage report, each with a
        // localized pathName and a pathURL. It stores the pair in the session as navigationPath,
        // replacing any earlier path. Failures are logged and the session is left unchanged.
        try
        {
            Vector navigationPath   = new Vector();
            Properties prop         = new Properties();
            String url              = "reportTab.do?actionToCall=showReportTab";
            prop.setProperty("pathName", I18N.getMsg("dc.common.REPORTS"));
            prop.setProperty("pathURL",url);
            navigationPath.add(prop);
            
            // add to navigation path
            prop                    = new Properties();
            url                     = "usbReport.do?actionToCall=showUsbHistory&selectedTreeElem=1521&reportCategory=1500";
            prop.setProperty("pathName", I18N.getMsg("dc.usbreport.usb_usage_report"));
            prop.setProperty("pathURL",url);
            navigationPath.add(prop);
            request.getSession().setAttribute("navigationPath", navigationPath);
        
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, " -> Exception while getting navigation path from request ..", ex);
        }
  
    }
}
