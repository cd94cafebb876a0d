/*
 * Customer-level utilities: counting managed computers per customer, deleting a customer with its
 * dependent data, finding the customer for a collection or a login, and seeding a new customer's
 * rows from default tables. The class is a lazily created singleton reached through getInstance,
 * and deleteCustomer itself calls that singleton to read the customer's properties. Counting and
 * login lookups change the thread-local skip-customer-filter flag around their queries and restore
 * it in a finally block. The seeding methods each read a default or template table, build new rows
 * carrying the given customer ID into one data object, and add it in a single persistence call;
 * their failures are logged, not rethrown.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.billing.ServicePlanManagementHandler;
import com.adventnet.sym.server.agent.AgentUninstaller;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.tools.SystemToolsLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerEvent;
import com.me.devicemanagement.framework.server.customer.CustomerHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class CustomerInfoUtil extends  com.me.devicemanagement.framework.server.customer.CustomerInfoUtil {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static CustomerInfoUtil custInfoUtil=null;

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized CustomerInfoUtil getInstance(){
		if (custInfoUtil==null) {
			custInfoUtil = new CustomerInfoUtil();
		}
		return custInfoUtil;
	} 

	/** Method to get count of Managed Computers pertaining to a customerID, narrowed by the given criteria. Returns 0 if the customer has none.
	 **/
    public int getManagedComputersCount(long customerID, Criteria criteria) throws SyMException {
		// Delegates to the grouped count with this customer's ID, so the map holds at most this
		// one key; for example, a result of {5=12} for customer 5 returns 12.
		Map managedItemCustomerMapping=getManagedItemsCount(customerID, criteria, "ManagedComputer", "MANAGED_STATUS", "RESOURCE_ID");
		// The query produces no group for a customer without matching rows, so a missing key means
		// a count of zero.
		if (!managedItemCustomerMapping.isEmpty() && managedItemCustomerMapping.containsKey(customerID) ) {
			return (Integer)managedItemCustomerMapping.get(customerID);	
		} else {
			return 0;
		}
	}
	
	/**
	 * Passes a null customer ID so no customer condition is added, giving one map entry per
	 * customer that has matching rows.
	 */
	public Map getManagedComputersCount() throws SyMException {
		return getManagedItemsCount(null, null, "ManagedComputer", "MANAGED_STATUS", "RESOURCE_ID");
	}
	
	
	
	/**
	 * Joins Resource to the given table on RESOURCE_ID, keeps rows whose status column equals 61,
	 * groups by Resource.CUSTOMER_ID and selects that ID with its row count; each result row
	 * becomes a map entry from customer ID to count.
	 */
	private Map getManagedItemsCount(final Long customerID,final Criteria criteria, final String tableName, final String columnName, final String resourceColumnName) throws SyMException{
		Map<Long, Object> managedItemCustomerMapping = new HashMap<Long, Object>();
		// The caller's flag value is saved so the finally block can put it back, whether the query
		// succeeds or fails.
		String previousSkipFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
		CustomerInfoThreadLocal.setSkipCustomerFilter("true");
		SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
		final Join resourceJoin =  new Join("Resource",tableName,new String[] {"RESOURCE_ID"}, new String[] {resourceColumnName}, Join.INNER_JOIN );
		Criteria criteria1  =  new Criteria(Column.getColumn(tableName,columnName), Integer.valueOf(61), QueryConstants.EQUAL);
		
		// Only when a customer ID is given is the result narrowed to that customer; otherwise
		// groups for all customers are returned.
		if(customerID != null){
			criteria1.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		}
		
		Column column1 = new Column("Resource", "CUSTOMER_ID");
		Column colCount = column1.count();
		
		query.addJoin(resourceJoin);
		// Grouping by CUSTOMER_ID means each result row has exactly the customer ID and its count,
		// which the loop below reads by position.
		query.setGroupByClause(new GroupByClause(Arrays.asList(new Column[] {
				column1
		})));
		query.addSelectColumn(column1);
		query.addSelectColumn(colCount);
		
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		// The caller's criteria is ANDed on top of the status condition and, if present, the
		// customer condition.
		query.setCriteria(criteria1.and(criteria));
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = relationalAPI.getConnection();
			ds		=	relationalAPI.executeQuery(query,conn);
			while(ds.next()){
				// Positions 1 and 2 follow the order of the addSelectColumn calls above;
				// reordering those calls would break these casts.
				managedItemCustomerMapping.put((Long)ds.getValue(1),ds.getValue(2));
			}		
		} catch (Exception ex) {
			out.log(Level.SEVERE,"Caught exception while retrieving managed item count for customer: "+customerID, ex);
			throw new SyMException(1001,"Exception occurred while retrieving managed item count", ex);          
		} finally {
			// Restored before the resources are closed, so the changed flag does not stay on this
			// thread for later work.
			CustomerInfoThreadLocal.setSkipCustomerFilter(previousSkipFilter);
			try {
				if (ds!=null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ex) {
				out.log(Level.SEVERE,"Caught exception while retrieving managed computer count for customer: "+customerID, ex);
				throw new SyMException(1001,"Exception occurred while retrieving managed computer count", ex);           
			}
		}
		return managedItemCustomerMapping;
	}
	
		
		
	
	@Override
	public String deleteCustomer(Long customerId, Long userId){
		String sMessage =  "";
		try{
			AgentUninstaller.getInstance().unInstallAgentsUnderCustomer(customerId,userId);
			SystemToolsLogUtil.deleteLogFilesForCustomer(customerId);
			ConfigUtil.updateCollectionStateForCustomer(customerId);
			// Read before the delete below so that the event sent to listeners still carries the
			// customer's properties after the row is gone.
			Properties customerProperties	=  CustomerInfoUtil.getInstance().getCustomerInfo(customerId);
			new ServicePlanManagementHandler().endBillingProcess(new Long[]{customerId},null);
			Criteria crt = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(crt);

			CustomerEvent customerEvent		=	new CustomerEvent(customerId, customerProperties);
			CustomerHandler.getInstance().invokeCustomerListeners(customerEvent, CustomerHandler.CUSTOMER_DELETED);	
			sMessage=	"success";	
		}catch (Exception ee) {
			out.log(Level.WARNING, "Caught exception while deleting a customer : "+customerId, ee);
			sMessage=	"failure";
		}
		return sMessage;
	}
	/**
	 * this method returns the customer to which the collection is mapped
	 */
	public Long getCustomerIDForCollnID(Long collectionID){
		String sourceMethod = "CustomerInfoUtil::getCustomerIDForCollnID";
		Long customerID = null;
		try{
			Criteria crit = new Criteria(new Column("CollnToCustomerRel", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
			DataObject collnToCustRelDO = SyMUtil.getPersistence().get("CollnToCustomerRel", crit);
			if(!collnToCustRelDO.isEmpty()) {
				customerID = (Long) collnToCustRelDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
			}
		}catch(DataAccessException ex){
			out.log(Level.WARNING, sourceMethod + "--> Exception while getting customerID from collectionID", ex);
		}
		return customerID;
		}
/*
	 * populateMailPropsTemplateForCust will copy the default help desk mail props to the customer
	 * when no agent settings exist for that customer yet.
*/
	public static void populateMailPropsTemplateForCust(Long customerId) {
		out.log(Level.INFO," Inside populateMailPropsTemplateForCust for customerId : "+customerId);
		try{
			Persistence per=(Persistence)BeanUtil.lookup("Persistence");
			String baseTblName ="AgentSettings";
			Table table 	=	Table.getTable(baseTblName);
			Criteria custCrit 	=	new Criteria(Column.getColumn("AgentSettingsToCustRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			SelectQuery query =	new SelectQueryImpl(table);
			query.addJoin(new Join(baseTblName,"AgentSettingsToCustRel", new String[] { "SETTINGS_ID" },new String[] { "SETTINGS_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join(baseTblName,"HelpDeskMailToCustRel", new String[] { "SETTINGS_ID" },new String[] { "SETTINGS_ID" }, Join.LEFT_JOIN));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(custCrit);
			DataObject agentSetDO = per.get(query);
			if(agentSetDO.isEmpty()){
				out.log(Level.INFO," no data for customerId : "+customerId);
				Row row = null;
				Row agentSetRow = new Row("AgentSettings");
				agentSetDO.addRow(agentSetRow);
				Row agentSetCustRow = new Row("AgentSettingsToCustRel");
				// The new settings row's SETTINGS_ID is read back and reused as the link for the
				// customer relation and for every mail row, so all of them point at the same
				// settings record.
				agentSetCustRow.set("SETTINGS_ID", agentSetRow.get("SETTINGS_ID"));
				agentSetCustRow.set("CUSTOMER_ID", customerId);
				agentSetDO.addRow(agentSetCustRow);
				table 	=	Table.getTable("HelpDeskMailProps");
				SelectQuery sq2 = new SelectQueryImpl(table);
				sq2.addSelectColumn(new Column(null, "*"));
				DataObject dobj2 	= 	per.get(sq2);
				Iterator itr = dobj2.getRows("HelpDeskMailProps");
				while(itr.hasNext()){
					row = (Row) itr.next();
					Long mailProp_Id = (Long) row.get("HELPDESK_MAILPROPS_ID");
					Row mailCustRow = new Row("HelpDeskMailToCustRel");
					mailCustRow.set("SUBJECT", row.get("SUBJECT"));
					mailCustRow.set("CONTENT", row.get("CONTENT"));
					mailCustRow.set("ORDER_OF_DISPLAY", row.get("ORDER_OF_DISPLAY"));
					mailCustRow.set("SETTINGS_ID", agentSetRow.get("SETTINGS_ID"));
					agentSetDO.addRow(mailCustRow);
				}
				out.log(Level.INFO," DataObject : "+agentSetDO);
				per.add(agentSetDO);
			}
		}catch(Exception ee){
			out.log(Level.WARNING, "ERROR IS:"+ee.getMessage());
		}
	} 
	/**
	 * Use this method to map software default categories with specified customer in DB
	 */	
	public void mapDefaultSWCategoriesToCustomer(Long customerID){
		String sourceMethod = "CustomerInfoAction::mapDefaultSWCategoriesToCustomer";
		Criteria cri = null;
		try{
			DataObject defCategDO = SyMUtil.getPersistence().get("InvDefaultSWCategory", cri);
			DataObject mapCustCategDO = new WritableDataObject();
			Iterator iterator = defCategDO.getRows("InvDefaultSWCategory");
			while(iterator.hasNext()){
			Row row = (Row) iterator.next();
			String categoryName = (String) row.get("SW_CATEGORY_NAME");
			Row categRow = new Row("InvSWCategory");
			categRow.set("SW_CATEGORY_NAME", categoryName);
			categRow.set("CUSTOMER_ID" , customerID);
			mapCustCategDO.addRow(categRow);
			}
			SyMUtil.getPersistence().add(mapCustCategDO);
		}catch(Exception ex){
			out.log(Level.WARNING, sourceMethod + "--> Exception while mapping default software categories to a customer in DB ...", ex);
		}
	}
	/**
	 * Use this method to map inventory scan setting with specified customer in DB
	 */	
	public void mapDefaultScanSettingToCustomer(Long customerID){
		String sourceMethod = "CustomerInfoAction::mapDefaultScanSettingToCustomer";
		Criteria cri = null;
		try{
			DataObject defScanDO = SyMUtil.getPersistence().get("InvDefaultScanSetting", cri);
			DataObject mapCustScanDO = new WritableDataObject();
			Iterator iterator = defScanDO.getRows("InvDefaultScanSetting");
			while(iterator.hasNext()){
			Row row = (Row) iterator.next();
			Integer classID = (Integer) row.get("CLASS_ID");
			// Unboxing to a primitive throws if the column is null; the catch below then logs it
			// and no scan rows are added for this customer.
			boolean isScanEnabled = (Boolean) row.get("IS_SCAN_ENABLED");
			Row scanSettingRow = new Row("InvScanSetting");
			scanSettingRow.set("CLASS_ID", classID);
			scanSettingRow.set("IS_SCAN_ENABLED", isScanEnabled);
			scanSettingRow.set("CUSTOMER_ID", customerID);
			mapCustScanDO.addRow(scanSettingRow);
			}
			SyMUtil.getPersistence().add(mapCustScanDO);
		}catch(Exception ex){
			out.log(Level.WARNING, sourceMethod + "--> Exception while mapping default scan setting to a customer in DB ...", ex);
		}
	}
	/*
	 * addorUpdateComputerAllocation API provides the facility to add or update the computer allocation of a customer 
	 */
	public void addorUpdateComputerAllocation(Long customerID, int computerLimit) {
		try {
			Criteria criteria = new Criteria(new Column("ComputerLimitToCustomerMapping", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
			DataObject cmInfoDO = SyMUtil.getPersistence().get("ComputerLimitToCustomerMapping", criteria);
			Row cmInfoRow = cmInfoDO.getRow("ComputerLimitToCustomerMapping");
			if (cmInfoRow == null) {
				cmInfoRow = new Row("ComputerLimitToCustomerMapping");
				cmInfoRow.set("CUSTOMER_ID", customerID);
				cmInfoRow.set("NO_OF_COMPUTERS", computerLimit);
				cmInfoDO.addRow(cmInfoRow);
			} else {
				cmInfoRow.set("NO_OF_COMPUTERS", computerLimit);
				cmInfoDO.updateRow(cmInfoRow);
			}
			SyMUtil.getPersistence().update(cmInfoDO);
		} catch (Exception e) {
			out.log(Level.INFO, "Exception : " + e);
		}
	}
	
	/*
	 * This API provides the ArrayList of CustomerIds for login id.
	 */
	public ArrayList<Long> getCustomerIDsForLogIn(Long loginId) {
		// Non-MSP setups return a one-element list with the default customer and never query. For
		// MSP, the login ID is mapped to a user ID, and every LoginUserCustomerMapping row for
		// that user adds its CUSTOMER_ID; on an error the list holds whatever was read before it.
		Long userId = DMUserHandler.getUserIdForLoginId(loginId);
		ArrayList<Long> customerList = new ArrayList<Long>();
		String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
		boolean flagSet=false;
		if(!isMSP()) {
			customerList.add(getDefaultCustomer());
			return customerList;
		}
		try{
			// The flag is switched only when it is exactly "false", and flagSet records that so
			// the finally block resets it to "false" only then; a null or "true" flag is left
			// unchanged.
			if(skipCustomerFilter!=null && skipCustomerFilter.equals("false")){
				CustomerInfoThreadLocal.setSkipCustomerFilter("true");
				flagSet=true;
			}
			SelectQuery query = new SelectQueryImpl(Table.getTable("LoginUserCustomerMapping"));
			Criteria cri = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userId, QueryConstants.EQUAL);
			query.addSelectColumn(new Column("LoginUserCustomerMapping", "CUSTOMER_ID"));
			query.addSelectColumn(new Column("LoginUserCustomerMapping", "DC_USER_ID"));
			query.setCriteria(cri);
			DataObject resultDO = com.me.devicemanagement.framework.server.util.SyMUtil.getReadOnlyPersistence().get(query);
			Iterator customerItr =resultDO.getRows("LoginUserCustomerMapping");
			while(customerItr.hasNext()){
				Row row = (Row)customerItr.next();
				Long customerId = (Long) row.get("CUSTOMER_ID");
				customerList.add(customerId);
			}
		}catch(Exception ex){
			out.log(Level.SEVERE,
					"Caught exception while Fetching customer Ids mapped To Login Id ",ex);
		}finally{
			if(flagSet){
			CustomerInfoThreadLocal.setSkipCustomerFilter("false");
			}
		}
		return customerList;
	}
	/**
	 * True only when the isSAS configuration value is exactly the string "true"; a missing value
	 * gives false.
	 */
	public static boolean getIsSASFromPersistence(){
		String configSAS = PersistenceInitializer.getConfigurationValue("isSAS");
		boolean isSAS = false;
		if(configSAS!=null && configSAS.equals("true"))
		{
			 isSAS=true;
		}
		return isSAS;
	}
	
	public boolean isMSPorSAS(){
		return (isMSP() || isSAS());
	}
	/*
	 * This method will add the default certificate store setting (disabled) for each
	 * certificate store to the customer.
	 */
	public void populateDefaultCertStoreSetting(Long customerId) {
		String sourceMethod = "CustomerInfoAction::populateDefaultCertStoreSetting";
		Criteria cri = null;
		try {
			DataObject certStoreDO = SyMUtil.getPersistence().get("InvCertificateStores", cri);
			DataObject custStoreSettingDO = new WritableDataObject();
			Iterator certStoreRows = certStoreDO.getRows("InvCertificateStores");
			while (certStoreRows.hasNext()) {
				Row row = (Row) certStoreRows.next();
				Integer storeID = (Integer) row.get("CERTIFICATE_STORE_ID");
				Row custStoreSettingRow = new Row("InvCertStoreSetting");
				custStoreSettingRow.set("STORE_ID", storeID);
				custStoreSettingRow.set("CUSTOMER_ID", customerId);
				custStoreSettingRow.set("IS_ENABLED", false);
				custStoreSettingDO.addRow(custStoreSettingRow);
			}
			SyMUtil.getPersistence().add(custStoreSettingDO);
		} catch (Exception ex) {
			out.log(Level.WARNING,
					sourceMethod + "--> Exception while adding default certificate scan setting to a customer in DB ...",
					ex);
		}
	}
	
	
}
