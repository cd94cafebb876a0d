/*
 * Manages per-customer user logon tracking: it turns tracking on or off for each managed domain,
 * keeps one ADUserLogonConfig settings row per customer, trims old logon history, computes logon
 * frequencies and registers a daily clean-up schedule. Enable and disable write a
 * UserLogonTracking metadata parameter for every managed domain of a customer and then regenerate
 * that domain's metadata. getUserLogonSettings is the shared entry point for the history,
 * start-time and enabled readers, and on first access it creates the settings row and enables
 * tracking. History tables UserLogonInfo and ADUserLogonInfo are joined to Resource through
 * COMPUTER_RESOURCE_ID so every delete and count can filter on Resource.CUSTOMER_ID.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.scheduler.SchedulerConstants;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLogonUtil{

    /**
     * Shared instance handed out by getInstance; it stays null until the first call creates it.
     */
    private static UserLogonUtil userLogonUtil = null;
    private Logger logger = Logger.getLogger("UserLogonTrackerLogger");
    /**
     * Lazily creates the single instance on first call and returns the same object afterwards.
     */
    public static UserLogonUtil getInstance(){
	if(userLogonUtil == null){
	    userLogonUtil = new UserLogonUtil();
	}
	return userLogonUtil;
    }

    /**
     * For every managed domain of the customer, stores UserLogonTracking=ENABLED as a metadata
     * parameter and then regenerates that domain's metadata. Exceptions are logged and swallowed,
     * so a failure on one domain leaves earlier domains updated and later ones untouched, and the
     * caller is never told.
     */
    public void enableUserLogonTracking(Long customerID) {
	List domainList = null;
	logger.log(Level.INFO, "Going to enable user logon tracking...");

	try {
	    String mdParamName = "UserLogonTracking" ;
	    String mdParamValue = "ENABLED" ;
	    logger.log(Level.WARNING, "No domains passed to enable user logon tracking. Retrieving all managed AD domains from DB...");
	    // Managed domains are chosen by the Resource.CUSTOMER_ID of the given customer only.
	    Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
	    domainList = SoMUtil.getInstance().getAllManagedDomains(custCriteria);
	    // With no managed domains there is nothing to write, so the method returns without
	    // changing any metadata.
	    if(domainList == null || domainList.isEmpty()){
		logger.log(Level.WARNING, "No managed domains found in db to enable user logon tracking !");
		return;
	    }

	    int size = domainList.size();
	    for(int s=0;s<size;s++)
	    {
		Properties domainProp = (Properties)domainList.get(s);
		// Each entry is a Properties map, and its NetBIOS domain name is the key under which the
		// parameter is stored and the metadata regenerated.
		String domainName = (String)domainProp.get("DOMAIN_NETBIOS_NAME");
		// The parameter is stored before generateMetaData runs for the same domain and customer.
		DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName, mdParamValue, domainName,customerID);
		logger.log(Level.INFO, "Going to regenerate meta data to enable user logon tracking for domain: " + domainName + " customerID: " + customerID);
		DCMetaDataUtil.getInstance().generateMetaData(customerID, domainName);
	    }

	} catch (Exception ex) {
	    logger.log(Level.WARNING, "Caught exception while enabling user logon tracking. ", ex);
	}
    }

    /**
     * Disables tracking for each customer ID read from the database. The per-customer call
     * swallows its own exceptions, so one customer's failure does not stop the loop; only a
     * failure while reading the IDs ends the whole run.
     */
    public void disableUserLogonTracking() {
	try {
		Long[] customerID = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
		for(int i=0; i<customerID.length;i++){
			disableUserLogonTracking(customerID[i]);
		}
	}
	catch (Exception e) {
		logger.log(Level.WARNING, "Caught exception while disabling UserLogonTracking for all customers. ", e);
	}
    }
    /**
     * Mirror of enableUserLogonTracking(Long) that writes DISABLED instead of ENABLED, with the
     * same domain lookup, per-domain order and swallowed exceptions.
     */
    public void disableUserLogonTracking(Long customerID) {
	List domainList = null;
	logger.log(Level.INFO, "Going to disable user logon tracking...");

	try {
	    String mdParamName = "UserLogonTracking" ;
		String mdParamValue = "DISABLED" ;
	    logger.log(Level.WARNING, "No domains passed to disable user logon tracking. Retrieving all managed domains from DB...");
	    Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
	    domainList = SoMUtil.getInstance().getAllManagedDomains(custCriteria);	    
	    if(domainList == null || domainList.isEmpty()){
		logger.log(Level.WARNING, "No domains found in db to disable user logon tracking !");
		return;
	    }
	    int size = domainList.size();
	    for(int s=0;s<size;s++)
	    {
		Properties domainProp = (Properties)domainList.get(s);
		String domainName = (String)domainProp.get("DOMAIN_NETBIOS_NAME");
		DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(mdParamName, mdParamValue, domainName,customerID);
		logger.log(Level.INFO, "Going to regenerate meta data to disable user logon tracking for domain: " + domainName + " customerID: " + customerID);
		DCMetaDataUtil.getInstance().generateMetaData(customerID, domainName);
	    }

	} catch (Exception ex) {
	    logger.log(Level.WARNING, "Caught exception while disabling user logon tracking. ", ex);
	}
    }

    /**
     * Returns the customer's ADUserLogonConfig rows, or null when customerID is null. Reading has
     * side effects on first access: an empty result inserts a new config row, hides two messages
     * and enables tracking on all of the customer's domains. Any exception is wrapped in
     * SyMException code 1001.
     */
    public DataObject getUserLogonSettings(Long customerID) throws SyMException{

	DataObject dataObject = null; 

	logger.log(Level.FINE, "Inside getUserLogonSettings Method ");
	try{
	    if(customerID!=null){
		SelectQuery query = new SelectQueryImpl(Table.getTable("ADUserLogonConfig"));
		query.addSelectColumn(Column.getColumn("ADUserLogonConfig","*"));
		Criteria custCriteria = new Criteria(Column.getColumn("ADUserLogonConfig", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		query.setCriteria(custCriteria);
		dataObject = SyMUtil.getPersistence().get(query);
		if(dataObject.isEmpty())
		{
		    // The returned object is replaced by the newly persisted one, so callers still get a
		    // DataObject that holds a row.
		    dataObject = addUserLogonConfigRow(customerID);
			// Enabling runs only after the row is stored, and since it swallows its own errors a
			// metadata failure does not make this read fail.
			getInstance().enableUserLogonTracking(customerID);
		}
	    }
	}catch(Exception dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in getUserLogonSettings ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "getUserLogonSetting returned with this DO :"+dataObject);
	return dataObject;
    }

    /**
     * Returns USER_LOGON_HISTORY, the number of days of history kept, or 0 for a null customer.
     * SyMException from getUserLogonSettings passes through unchanged, and DataAccessException
     * from reading the row is wrapped with code 1001.
     */
    public int getUserLogonHistory(Long customerID) throws SyMException{

	int noOfDays=0;

	logger.log(Level.FINE, "Inside getUserLogonHistory Method ");
	try{
	    if(customerID != null){
		DataObject userLogonSettingsDO = getUserLogonSettings(customerID);
		Row userLogonSettingsRow = userLogonSettingsDO.getRow("ADUserLogonConfig");
		noOfDays=( (Integer)userLogonSettingsRow.get("USER_LOGON_HISTORY")).intValue();
	    }
	}catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in getUserLogonHistory ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of getUserLogonHistory Method ");
	return noOfDays;
    }

    /**
     * Returns LOGON_TRACKING_START_TIME in epoch milliseconds, or 0 for a null customer; it uses
     * the same lookup and error handling as getUserLogonHistory.
     */
    public long getTrackingStartTime(Long customerID) throws SyMException{

	long startTime=0;

	logger.log(Level.FINE, "Inside getTrackingStartTime Method ");
	try{
	    if(customerID != null){
		DataObject userLogonSettingsDO = getUserLogonSettings(customerID);
		Row userLogonSettingsRow = userLogonSettingsDO.getRow("ADUserLogonConfig");
		startTime=( (Long)userLogonSettingsRow.get("LOGON_TRACKING_START_TIME")).longValue();
	    }
	}catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in getTrackingStartTime ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of getTrackingStartTime Method ");
	return startTime;
    }

    /**
     * Returns the earliest time for which logon data should exist: the later of the tracking start
     * and now minus (history + 1) days. Example: with 30 days of history, 31*86,400,000 =
     * 2,678,400,000 ms are subtracted from now, and if tracking started only 10 days ago the start
     * time is kept instead.
     */
    public long getDataAvailableFromTime(Long customerID) throws SyMException{

	long startTime=0;

	logger.log(Level.FINE, "Inside getDataAvailableFromTime Method ");
	try{
	    if(customerID != null){
		DataObject userLogonSettingsDO = getUserLogonSettings(customerID);
		Row userLogonSettingsRow = userLogonSettingsDO.getRow("ADUserLogonConfig");
		startTime=( (Long)userLogonSettingsRow.get("LOGON_TRACKING_START_TIME")).longValue();
		// getUserLogonHistory calls getUserLogonSettings again, so each call reads the settings
		// table twice.
		int historyPeriod = getUserLogonHistory(customerID) + 1;
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		// The int product historyPeriod*24*60*60 is computed first and only then widened by 1000L,
		// so the seconds value must fit in an int.
		long timeBefore = (historyPeriod*24*60*60*1000L);
		long resultTime = time-timeBefore;
		if(resultTime > startTime)
		{
			startTime = resultTime;
		}
	    }
	}catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in getDataAvailableFromTime ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of getDataAvailableFromTime Method ");
	return startTime;
    }

    /**
     * Reads IS_ENABLED from the customer's settings row and returns false for a null customer; any
     * exception is wrapped in SyMException 1001.
     */
    public boolean isUserLogonEnabled(Long customerID) throws SyMException{

	boolean isEnabled = false;
	DataObject userLogonSettingsDO = null;
	logger.log(Level.FINE, "Inside isUserLogonEnabled Method ");
	try{
	    if(customerID != null){
		userLogonSettingsDO = getUserLogonSettings(customerID);
		Row userLogonSettingsRow = userLogonSettingsDO.getRow("ADUserLogonConfig");
		isEnabled = (((Boolean)userLogonSettingsRow.get("IS_ENABLED")).booleanValue());
	    }
	}catch(Exception dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in isUserLogonEnabled ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of getUserLogonHistory Method ");
	return isEnabled;
    }

    /**
     * Trims history using the customer's configured number of days.
     */
    public void cleanUserLogonHistory(Long customerID) throws SyMException{
	cleanUserLogonHistory(customerID,getUserLogonHistory(customerID));
    }

    /**
     * Deletes the customer's logon records older than noOfDays before now from both history
     * tables; zero or negative days deletes nothing. Example: 7 days gives a cutoff of now minus
     * 604,800,000 ms.
     */
    public void cleanUserLogonHistory(Long customerID,int noOfDays) throws SyMException{

	logger.log(Level.INFO, " cleanUserLogonHistory Called at :"+new Date());
	try{
	    if(noOfDays > 0){
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		long timeBefore = (noOfDays*24*60*60*1000L);
		long resultTime = time-timeBefore;
		logger.log(Level.INFO, "Date before "+noOfDays+" :"+new Date(resultTime));
		logger.log(Level.INFO, "resultTime :"+resultTime);
		// UserLogonInfo is trimmed before ADUserLogonInfo as two separate deletes, so a failure in
		// the second leaves the first already applied; either failure surfaces as SyMException
		// 1001.
		cleanUserLogonHistory(customerID, new Long(resultTime));
		cleanOldUserLogonHistory(customerID,new Long(resultTime));
	    }
	}catch(Exception excep){
	    throw new SyMException(1001,excep);
	}
	logger.log(Level.INFO, " cleanUserLogonHistory Ended at :"+new Date());
    }

    /**
     * Deletes UserLogonInfo rows whose LOGON_TIME and LOGOFF_TIME are both earlier than time
     * (epoch ms) and whose computer belongs to the customer.
     */
    public void cleanUserLogonHistory(Long customerID,Long time) throws SyMException{

	DataObject dataObject = null;

	logger.log(Level.FINE, "Inside cleanUserLogonHistory Method ");
	try{
	    String tableName = "UserLogonInfo";
	    DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
	    // The inner join to Resource on the computer resource is what lets the
	    // Resource.CUSTOMER_ID criterion limit the delete to this customer.
	    Join computerResourceJoin = new Join("UserLogonInfo","Resource",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
		deleteQuery.addJoin(computerResourceJoin);
		Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
	    Column column = Column.getColumn(tableName,"LOGON_TIME");
	    Column logOffColumn = Column.getColumn(tableName,"LOGOFF_TIME");
	    Criteria criteria = new Criteria(column,time,QueryConstants.LESS_THAN);
	    Criteria logOffCriteria = new Criteria(logOffColumn,time,QueryConstants.LESS_THAN);
	    // All three conditions are joined with AND: logon before cutoff, logoff before cutoff and
	    // matching customer.
	    criteria = criteria.and(logOffCriteria.and(custCriteria));
	    deleteQuery.setCriteria(criteria);
	    DataAccess.delete(deleteQuery);
	}
	catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of cleanUserLogonHistory Method ");
    }

    /**
     * Same cutoff delete as cleanUserLogonHistory(Long, Long), applied to ADUserLogonInfo.
     */
    public void cleanOldUserLogonHistory(Long customerID,Long time) throws SyMException{

	DataObject dataObject = null;

	logger.log(Level.FINE, "Inside cleanOldUserLogonHistory Method ");
	try{
	    String tableName = "ADUserLogonInfo";
	    DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
	    Join computerResourceJoin = new Join("ADUserLogonInfo","Resource",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
		Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		deleteQuery.addJoin(computerResourceJoin);
	    Column column = Column.getColumn(tableName,"LOGON_TIME");
	    Column logOffColumn = Column.getColumn(tableName,"LOGOFF_TIME");
	    Criteria criteria = new Criteria(column,time,QueryConstants.LESS_THAN);
	    Criteria logOffCriteria = new Criteria(logOffColumn,time,QueryConstants.LESS_THAN);
	    criteria = criteria.and(logOffCriteria.and(custCriteria));
	    deleteQuery.setCriteria(criteria);
	    DataAccess.delete(deleteQuery);
	}
	catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of cleanOldUserLogonHistory Method ");
    }

    /**
     * Number of days of history actually collected: whole days since the tracking start plus one,
     * capped at the configured history. Example: a start 36 hours ago gives 129,600,000 /
     * 86,400,000 = 1, plus 1 = 2; with 30 days configured, 2 is returned.
     */
    public int getLogonHistoryCapturedTimeInDays(Long customerID) throws SyMException{

	long currentTime = System.currentTimeMillis();
	long startTime=getTrackingStartTime(customerID);
	int userLogonHistory = getUserLogonHistory(customerID);
	long numberOfDays = ((currentTime - startTime)/86400000)+1; // For example, result of divide is 0.71 then it is 1 for long.
	logger.log(Level.FINE, "Numberof Days (Available History):"+numberOfDays);
	// The cap keeps the divisor used by the frequency calculations within the retention period.
	if(numberOfDays > userLogonHistory){
	    return userLogonHistory;
	}
	return (int)numberOfDays;
    }

    /**
     * Returns a two-element list, user frequency first and computer frequency second, each the
     * number of UserLogonInfo rows for that resource divided by the days captured. Example: 12
     * logons over 4 captured days gives 3.0. When the day count is 0, float division yields
     * Infinity, or NaN for a zero count.
     */
    public List getLogonFrequency(Long userResourceId,Long computerResourceId,Long customerID) throws SyMException{

	int logonHistoryCapturedTimeInDays=getLogonHistoryCapturedTimeInDays(customerID);
	float userLogonFrequency=0;
	float computerLogonFrequency=0;

	// The counts come from UserLogonInfo only and are not filtered by customer; they match on the
	// resource ID alone.
	int userCount = getResourceCount("USER_RESOURCE_ID", userResourceId);

	int computerCount = getResourceCount("COMPUTER_RESOURCE_ID", computerResourceId);

	userLogonFrequency=((float)userCount/(float)logonHistoryCapturedTimeInDays);
	computerLogonFrequency = ((float)computerCount/(float)logonHistoryCapturedTimeInDays);
	List retVal = new ArrayList();
	retVal.add(new Float(userLogonFrequency));
	retVal.add(new Float(computerLogonFrequency));

	return retVal;
    }

    /**
     * Recalculates LOGON_FREQUENCY for every CurrentUserLogon and CurrentComputerLogon row of the
     * customer and writes each table back in one update. The captured-day divisor is computed
     * once, while each row runs its own count query.
     */
    public void refreshLogonFrequency(Long customerID) throws SyMException{
	try{
	    float userLogonFrequency=0;
	    float computerLogonFrequency=0;

	    int userCount = 0;
	    int computerCount = 0;
	    int logonHistoryCapturedTimeInDays=getLogonHistoryCapturedTimeInDays(customerID);

	    DataObject currentUserLogonDO = getThisTableDO("CurrentUserLogon",customerID);
	    DataObject currentComputerLogonDO = getThisTableDO("CurrentComputerLogon",customerID);

	    // A null DataObject means the customer has no rows in that table, so its update is
	    // skipped.
	    if(null!=currentUserLogonDO){
		Iterator currentUserLogonItr = currentUserLogonDO.getRows("CurrentUserLogon");
		while(currentUserLogonItr.hasNext()){
		    Row currentUserLogonRow = (Row)currentUserLogonItr.next();
		    userCount = getResourceCount("USER_RESOURCE_ID", (Long)currentUserLogonRow.get("USER_RESOURCE_ID"));
		    userLogonFrequency = ((float)userCount/(float)logonHistoryCapturedTimeInDays);
		    currentUserLogonRow.set("LOGON_FREQUENCY", new Float(userLogonFrequency));
		    // updateRow only marks the row as changed inside the DataObject; the database is
		    // written by the persistence update after the loop.
		    currentUserLogonDO.updateRow(currentUserLogonRow);
		}
		SyMUtil.getPersistence().update(currentUserLogonDO);
	    }
	    if(null!=currentComputerLogonDO){
		Iterator currentComputerLogonItr = currentComputerLogonDO.getRows("CurrentComputerLogon");
		while(currentComputerLogonItr.hasNext()){
		    Row currentComputerLogonRow = (Row)currentComputerLogonItr.next();
		    computerCount = getResourceCount("COMPUTER_RESOURCE_ID", (Long)currentComputerLogonRow.get("COMPUTER_RESOURCE_ID"));
		    computerLogonFrequency = ((float)computerCount/(float)logonHistoryCapturedTimeInDays);
		    currentComputerLogonRow.set("LOGON_FREQUENCY", new Float(computerLogonFrequency));
		    currentComputerLogonDO.updateRow(currentComputerLogonRow);
		}
		SyMUtil.getPersistence().update(currentComputerLogonDO);
	    }
	}catch(DataAccessException dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in isUserLogonEnabled ", dae);
	    throw new SyMException(1001, dae);
	}
    }

    /**
     * Runs SELECT COUNT(column) on UserLogonInfo where that column equals columnValue, using its
     * own connection. It returns 0 when the query cannot be built, when SQL fails (both only
     * logged) or when the count comes back null.
     */
    private int getResourceCount(String columnName, Long columnValue) throws SyMException{

	int recordCount = 0;
	String baseTableName = "UserLogonInfo";

	Table baseTable = Table.getTable(baseTableName);
	SelectQuery query = new SelectQueryImpl(baseTable);
	Column col = Column.getColumn(baseTableName, columnName);
	Criteria criteria = new Criteria(col,columnValue, QueryConstants.EQUAL);
	query.setCriteria(criteria);

	Column selCol = new Column(baseTableName,columnName);
	selCol = selCol.count();
	query.addSelectColumn(selCol);
	RelationalAPI relapi = RelationalAPI.getInstance();
	Connection conn = null ;
	try
	{
	    conn = relapi.getConnection();
	        DataSet ds = relapi.executeQuery(query, conn);
	        // A COUNT query yields one row, and the loop keeps its value.
	        while(ds.next())
	        {
	                Object value = ds.getValue(1);
	                if(value != null)
	                {
	                        // The count value is cast to Integer.
	                        recordCount = ((Integer)value).intValue();
	                }
	        }
	        ds.close();
	}catch(QueryConstructionException ex){
	    logger.log(Level.SEVERE, "Caught exception while retrieving count for columnName: "+columnName, ex);
	}
	catch(SQLException ex1)
	{
	    logger.log(Level.SEVERE, "Caught exception while retrieving count for columnName: " + columnName, ex1);
	}
	finally
	{
	    // The connection is closed in finally so it is released on both success and failure; an
	    // error while closing is ignored.
	    try
	    {
	            if(conn!=null)
	            {
	                    conn.close();
	            }
	    }
	    catch(SQLException err)
	    {
	    	
	    }
	}
	return recordCount;
    }

    /**
     * Loads every column of CurrentComputerLogon or CurrentUserLogon rows whose resource belongs
     * to the customer, returning null rather than an empty DataObject when none match.
     */
    private DataObject getThisTableDO(String tableName,Long customerID) throws SyMException {
    	logger.log(Level.FINE, "Inside getThisTableDO Method");
	    Join resourceJoin= null;
	    try{
		    SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		    // CurrentComputerLogon joins Resource through COMPUTER_RESOURCE_ID; any other table
		    // name is treated as CurrentUserLogon and joins through USER_RESOURCE_ID.
		    if(tableName.equalsIgnoreCase("CurrentComputerLogon")){
		    	  resourceJoin=new Join("CurrentComputerLogon","Resource",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
			}else{
			      resourceJoin=new Join("CurrentUserLogon","Resource",new String[] {"USER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
			}
		    Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		    query.addSelectColumn(Column.getColumn(tableName,"*"));
		    query.addJoin(resourceJoin);
		    query.setCriteria(custCriteria);
		    DataObject dataObject = SyMUtil.getPersistence().get(query);
		    if(dataObject.isEmpty()){
		    	logger.log(Level.FINE, "There is no Data in the table "+tableName);
		        dataObject =null;
		    }
		    logger.log(Level.FINE, "End Of getThisTableDO Method");
		    return dataObject;
	    } catch (DataAccessException dae){
	    	logger.log(Level.SEVERE, "Caught Exception while fetching data from the database", dae);
	    	throw new SyMException(1001, dae);
		}
    }

    /**
     * Total logon records for the customer, counting RECORD_ID across UserLogonInfo and
     * ADUserLogonInfo, each joined to Resource by computer and filtered by customer; a null
     * customer gives 0.
     */
    public int getUserLogonCount(Long customerID) throws SyMException{

	int count = 0;

	logger.log(Level.FINE, "Inside getUserLogonCount Method ");
	try{
	    if(customerID != null){
		SelectQuery userLogonQuery = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
		Join computerResourceJoin = new Join ("UserLogonInfo","Resource",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
		Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

		userLogonQuery.addJoin(computerResourceJoin);
		userLogonQuery.setCriteria(custCriteria);
		count = DBUtil.getRecordCount(userLogonQuery,"UserLogonInfo","RECORD_ID");

		// A new query, join and criteria are built because the base table changes and the earlier
		// query was built on UserLogonInfo.
		userLogonQuery = new SelectQueryImpl(Table.getTable("ADUserLogonInfo"));
		computerResourceJoin = new Join ("ADUserLogonInfo","Resource",new String[] {"COMPUTER_RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
		custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		userLogonQuery.addJoin(computerResourceJoin);
		userLogonQuery.setCriteria(custCriteria);
		count = count + DBUtil.getRecordCount(userLogonQuery,"ADUserLogonInfo","RECORD_ID");

	    }
	}catch(Exception dae){
	    logger.log(Level.SEVERE, "Exception occured while retrieving the data in isUserLogonEnabled ", dae);
	    throw new SyMException(1001, dae);
	}
	logger.log(Level.FINE, "End Of getUserLogonHistory Method ");
	return count;
    }
    /**
     * Creates and stores the customer's settings row with the tracking start set to the current
     * time, then hides the two user logon report messages for that customer. Columns not set here
     * are left to the persistence layer. Any failure is wrapped in SyMException 1001.
     */
    public DataObject addUserLogonConfigRow(Long customerID) throws SyMException
    {
    	DataObject dataObject = null ;
    	try
    	{
    		dataObject = SyMUtil.getPersistence().constructDataObject();
        	Row userLogonSettings = new Row("ADUserLogonConfig");
        	userLogonSettings.set("LOGON_TRACKING_START_TIME", System.currentTimeMillis());
        	userLogonSettings.set("CUSTOMER_ID", customerID);
        	dataObject.addRow(userLogonSettings);
        	// The DataObject returned by update replaces the local one and is what callers
        	// receive.
        	dataObject = SyMUtil.getPersistence().update(dataObject);
        	MessageProvider.getInstance().hideMessage("USER_LOGON_REP_NOT_ENABLE", customerID);
        	MessageProvider.getInstance().hideMessage("USER_LOGON_REP_FOR_WORKGROUP", customerID);
        	return dataObject;
    	}
    	catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception occured while adding UserLogon Config Row ", e);
	        throw new SyMException(1001, e);
		}
    }
    
    /**
     * Registers ULHCleanScheduler to run ULHCleanTask every day at 13:00 from today's date,
     * formatted as month/day/year, and skipping missed runs, then enables the scheduler by that
     * name. Creation must come first because the state change looks the scheduler up by name.
     * Exceptions are logged and swallowed.
     */
    public void enableUserLogonScheduler(){

		try{
			Date date = new Date();
			String dateFormat = "MM/dd/yyyy";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			String formattedCurrentDate = simpleDateFormat.format(date);
			HashMap schedulerProps = new HashMap();
			String scheduleTime = "13:00:00";

	         schedulerProps.put("workEngineId", "Reports");
	         schedulerProps.put("workflowName", "ULHCleanTemplate");
	         schedulerProps.put("schedulerName", "ULHCleanScheduler");
	         schedulerProps.put("operationType", String.valueOf(52));
	         schedulerProps.put("taskName", "ULHCleanScheduler");
	         schedulerProps.put("className", "com.adventnet.sym.server.userlogon.ULHCleanTask");
	         schedulerProps.put("description", "scheduled to execute daily");
	         schedulerProps.put("schType","Daily");
	         schedulerProps.put("time",scheduleTime);
	         schedulerProps.put("date", formattedCurrentDate);
	         schedulerProps.put("dailyIntervalType", "everyDay");
	         schedulerProps.put("skip_missed_schedule","true");
	        ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
	    	ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), "ULHCleanScheduler");
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception in method regenerateAgentSettingsXML: ", e);
		}
	}
}
