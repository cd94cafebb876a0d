/*
 * Manages remote (branch) office records. It builds queries over BranchOfficeDetails and its
 * related tables, keeps IP boundary scopes up to date, and rewrites the files that agents and
 * distribution servers download. A boundary change goes from addorupdateBranchBoudaryInfo to
 * addorupdateBranchBoudaryIPRange. The CSV importer reaches the same path by calling
 * addorupdateBranchBoudaryInfo once per accepted record. addorupdateBranchBoudaryIPRange stores
 * the concrete start/end range and then calls generateBranchBoundaryXML, which rewrites
 * boundary-list.xml and the metadata. Other helpers edit per-branch XML, .htaccess rewrite rules,
 * default-branch settings, filter labels and the agent regeneration time. The only static state is
 * the logger and the lazily read default distribution server ports.
 */
package com.adventnet.sym.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUninstaller;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.CSVImportUtil;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * This class has all the util method for the Branch office. It interacts with the database and the xml configuration files.
 */
public class BranchOfficeUtil {

    /**
     * Every method in the class logs through this one named logger, so all branch office messages
     * end up in the same log.
     */
    private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
    /**
     * Name of the boundary list file. generateBranchBoundaryXML writes it under each customer's
     * ds-data directory and registers it in the master repository under this name.
     */
    private static final String BOUNDARYLISTXML = "boundary-list.xml";
    /**
     * Boundary type value for a start/end IP range. Any other boundary type value is handled as a
     * subnet prefix plus mask; the CSV importer uses 2 for that case.
     */
    private static final int IP_RANGE = 1;
	/**
	 * -1 means "not read yet". getDsDefaultHttpPort fills it from the settings file on its first
	 * successful call and reuses the value from then on.
	 */
	private static int dsDefaultHttpPort = -1;
	/**
	 * Same -1 "not read yet" marker for the HTTPS port, filled by getDsDefaultHttpsPort.
	 */
	private static int dsDefaultHttpsPort = -1;
	/**
	 * Not read from any file. getDsDefaultPollingInterval returns this value unchanged.
	 */
	private static int dsDefaultPollingInterval = 2;
	public static final String DS_DEFAULT_HTTP_PORT = "ds.default.http.port";
	public static final String DS_DEFAULT_HTTPS_PORT = "ds.default.https.port";
	/**
	 * Path relative to the server.home system property. getDSDefaultPropertyValue turns it into an
	 * absolute path before reading it.
	 */
	public static final String RO_SETTINGS_CONF_FILE = "conf"+File.separator+"remote_office_settings.conf";

	/**
	 * Returns the BRANCH_OFFICE_NAME of the matching branch, or null when no row has that id.
	 * addOrUpdateDefautBranchOffie uses it to build event log arguments.
	 */
	public static String getBranchNameFromBranchId(Long branchId) throws Exception{
		Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
		DataObject data = SyMUtil.getPersistence().get("BranchOfficeDetails",criteria);
		if(!data.isEmpty()){
			Row boRow = data.getFirstRow("BranchOfficeDetails");
			String branchName = (String) boRow.get("BRANCH_OFFICE_NAME");
			return branchName;
		}
		return null;
	}

    /**
     * Builds the branch office DO with all its related details, sorted by branch office name.
     * @param branchCriteria optional criteria, may be null
     * @return
     */
    public static DataObject createBODataObject(Criteria branchCriteria) throws DataAccessException {
        out.log(Level.FINE, "Going to create select querry ");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));

        //Left join proxy settings
        Join proxyJoin = new Join("BranchOfficeDetails", "BranchOffProxyDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //Left join agent communication details
        Join commJoin = new Join("BranchOfficeDetails", "AgentServerCommunicationDtl", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //Left Join Branch Agent Details
        Join branchAgentJoin = new Join("BranchOfficeDetails", "BranchAgentDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //Left Join masteragent details
        Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //Left join resource
        Join resourceJoin = new Join("DisServerDetails", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);

        //Left join customer Info
        Join customerJoin = new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);

        //Left join Replication Performance Settings.
        Join performJoin = new Join("BranchOfficeDetails", "RCPerformanceSettings", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //Left join branchonfficecredentialmapping
        Join boCredJoin = new Join("BranchOfficeDetails", "BranchOfficeCredentialMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //left join POLICY_BO_REL
        Join repPolicyRelJoin = new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //left join ReplicationPolicyDetails
        Join repPolicyDetailsJoin = new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.LEFT_JOIN);

        //left join DisServerResource
        Join masterResourceJoin = new Join("DisServerDetails", "DisServerResource", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        //left join BranchOfficeStatusForOSD
        Join branchOfficeEnabledJoin = new Join("BranchOfficeDetails", "BranchOfficeStatusForOSD", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);

        // Every join is a left join, so a branch with no row in a related table is still returned.
        // Each chained join is added after the join that brings in its parent table: Resource and
        // DisServerResource hang off DisServerDetails, and ReplicationPolicyDetails hangs off
        // PolicyToBranchOfficeRel.
        selectQuery.addJoin(proxyJoin);
        selectQuery.addJoin(commJoin);
        selectQuery.addJoin(masterAgentJoin);
        selectQuery.addJoin(resourceJoin);
        selectQuery.addJoin(branchAgentJoin);
        selectQuery.addJoin(customerJoin);
        selectQuery.addJoin(performJoin);
        selectQuery.addJoin(boCredJoin);
        selectQuery.addJoin(repPolicyRelJoin);
        selectQuery.addJoin(repPolicyDetailsJoin);
        selectQuery.addJoin(masterResourceJoin);
        selectQuery.addJoin(branchOfficeEnabledJoin);

        // Rows are sorted ascending by branch office name.
        Column nameCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
        SortColumn sortCol = new SortColumn(nameCol, true);
        selectQuery.addSortColumn(sortCol);

        // With a null criteria every branch office of every customer is loaded;
        // getAllCustomersAndBranches relies on this. Callers may also pass criteria on any joined
        // table, as isRemoteOfficeMstFailure does with BranchAgentDetails.
        if (branchCriteria != null) {
            selectQuery.setCriteria(branchCriteria);
        }
        // The returned DataObject holds the joined result grouped by table, so callers read each
        // table separately through getRows or getFirstRow.
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        return dataObject;
    }

	/**
	 * Lighter version of createBODataObject that joins only CustomerInfo. A criteria passed here
	 * can therefore refer only to BranchOfficeDetails and CustomerInfo columns.
	 */
	public static DataObject createBODataObjectForFilter(Criteria branchCriteria) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
		selectQuery.addSelectColumn(Column.getColumn(null, "*"));
		
		Join customerJoin = new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);
		selectQuery.addJoin(customerJoin);
		
		Column nameCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
        SortColumn sortCol = new SortColumn(nameCol, true);
        selectQuery.addSortColumn(sortCol);
        
        if(branchCriteria != null){
        	selectQuery.setCriteria(branchCriteria);
        }
		
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		return dataObject;
	}

    /**
     * Get the branch offices of every customer.
     *
     * @return: Map : Customer name  -   List of Map : REMOTE_OFF_ID - branch office ID
     *                                     REMOTE_OFF_NAME - branch office name
     */
    public static Map getAllCustomersAndBranchesForFilter() {
        Map customerToBranchMap = new HashMap();
        try {
            DataObject dataObject = createBODataObjectForFilter((Criteria) null);
            // The query starts from BranchOfficeDetails and left-joins CustomerInfo. A customer
            // therefore appears here only if it owns at least one branch office.
            Iterator cusItr = dataObject.getRows("CustomerInfo");
            while (cusItr.hasNext()) {
                ArrayList nameList = new ArrayList();
                Row customerRow = (Row) cusItr.next();
                Long customerID = (Long) customerRow.get("CUSTOMER_ID");
                String customerName = (String) customerRow.get("CUSTOMER_NAME");
                
                // Filters the DataObject already loaded in memory, so the method issues no extra
                // database query per customer.
                Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                Iterator iter = dataObject.getRows("BranchOfficeDetails", boCriteria);
                
                boolean hasBO = false;
                
                while (iter.hasNext()) {
                  hasBO = true;	
                  Row row = (Row) iter.next();
                  HashMap branchHash = new HashMap();
                  String branchName = (String) row.get("BRANCH_OFFICE_NAME");
                  branchHash.put("REMOTE_OFF_NAME",branchName );                  
                  branchHash.put("REMOTE_OFF_ID",row.get("BRANCH_OFFICE_ID") );
                  branchHash.put("hasDS",row.get("HAS_MASTERAGENT") );
                  branchHash.put("agentLoc",row.get("AGENT_ARC_LOC") );
                  nameList.add(branchHash);
                  
                }
                // Customers with no branches are left out. The map is keyed by customer name, so
                // if two customers share a name, the later one's list replaces the earlier one.
                if (hasBO) {
                    customerToBranchMap.put(customerName, nameList);
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged, and whatever was gathered so far is returned, which may be an
            // empty map.
            out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
        }
        return customerToBranchMap;
    }
    
    /**
     * Get the branch offices of every customer.
     *
     * @return: Map : Customer name  -   List of Map : id - branch office ID
     *                                     name - branch office name
     */
    public static Map getAllCustomersAndBranches() {
        Map customerToBranchMap = new HashMap();
        try {
            // Uses the fully joined DataObject. The per-branch maps use the keys "name" and "id"
            // and also carry "customerID", unlike the REMOTE_OFF_* keys of the filter variant.
            DataObject dataObject = createBODataObject((Criteria) null);
            Iterator cusItr = dataObject.getRows("CustomerInfo");
            while (cusItr.hasNext()) {
                ArrayList nameList = new ArrayList();
                Row customerRow = (Row) cusItr.next();
                Long customerID = (Long) customerRow.get("CUSTOMER_ID");
                String customerName = (String) customerRow.get("CUSTOMER_NAME");
                
                Criteria boCriteria = new Criteria(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                Iterator iter = dataObject.getRows("BranchOfficeDetails", boCriteria);
                
                boolean hasBO = false;
                
                while (iter.hasNext()) {
                  hasBO = true;	
                  Row row = (Row) iter.next();
                  HashMap branchHash = new HashMap();
                  String branchName = (String) row.get("BRANCH_OFFICE_NAME");
                  branchHash.put("name",branchName );                  
                  branchHash.put("id",row.get("BRANCH_OFFICE_ID") );
                  branchHash.put("hasDS",row.get("HAS_MASTERAGENT") );
                  branchHash.put("agentLoc",row.get("AGENT_ARC_LOC") );
                  branchHash.put("customerID",customerID);
                  nameList.add(branchHash);
                  
                }
                if (hasBO) {
                    customerToBranchMap.put(customerName, nameList);
                }
            }
        }
        catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting list of branch office names...", e);
        }
        return customerToBranchMap;
    }
    
    /**
     * Add or Update the branch boundary Table
     * @param prop
     */
    
    public static Boolean addorupdateBranchBoudaryInfo(Properties prop)
    {
    	try
    	{
    		// A BoundaryID of null or 0 selects the insert path. Any other value is treated as the
    		// id of an existing BranchOfficeBoundaryInfo row to update.
    		Long BoundaryID = (Long) prop.get("BoundaryID");
    		Long branchId = (Long) prop.get("BranchID");
    		// The values are cast as typed objects: BoundaryID, BranchID and BoundaryType must be
    		// Long, and SubnetType must be Integer. A value of another type throws
    		// ClassCastException, which the outer catch turns into FALSE.
    		Long BoudaryType =  (Long) prop.get("BoundaryType");
    		String startIP   =  (String) prop.get("StartIp");
    		String endIP =  (String) prop.get("EndIp");
    		String BoundaryDesc =  (String) prop.get("BoundaryDesc");
    		// A missing or empty description is stored as "--"; a non-empty one is trimmed first.
    		BoundaryDesc = (BoundaryDesc != null && BoundaryDesc.length() > 0) ? BoundaryDesc.trim():"--";
    		
       		Row branhOfcRow = DBUtil.getRowFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId);
       		// The branch's customer scopes the duplicate check and selects which customer's
       		// boundary XML is regenerated at the end.
       		Long customerID = (Long) branhOfcRow.get("CUSTOMER_ID");
       		
       		
			// The duplicate check starts from boundary type and customer, not from the branch. The
			// same scope defined on a different branch of the same customer therefore also counts
			// as a duplicate.
			Criteria crit1 = new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "BOUNDARY_TYPE"), BoudaryType, QueryConstants.EQUAL,false);				
			crit1 = crit1.and(new Criteria(new Column("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			if(BoundaryID == null || BoundaryID == 0 )
			{
			 // INSERT
				
				DataObject boundaryDo = SyMUtil.getPersistence().constructDataObject();
				Row row = new Row("BranchOfficeBoundaryInfo");
				row.set("BRANCH_OFFICE_ID",branchId);
				row.set("BOUNDARY_TYPE",BoudaryType);
				
				// Comparing the Long with the int constant unboxes it, so a missing BoundaryType
				// throws NullPointerException and the method returns FALSE.
				if(BoudaryType == BranchOfficeUtil.IP_RANGE)
				{
					
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_START_RANGE"), startIP, QueryConstants.EQUAL,false));
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_END_RANGE"), prop.get("EndIp"), QueryConstants.EQUAL,false));
					
					row.set("IP_START_RANGE", startIP);
					row.set("IP_END_RANGE", (String)prop.get("EndIp"));
				}
				else
				{
					
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "SUBNET_PREFIX"), prop.get("NetworkAddress"), QueryConstants.EQUAL,false));
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "SUBNET_MASK"), prop.get("SubnetMask"), QueryConstants.EQUAL,false));
					row.set("SUBNET_PREFIX", (String)prop.get("NetworkAddress"));
					row.set("SUBNET_MASK", (String)prop.get("SubnetMask"));
				}
				row.set("IP_SCOPE_DESC",BoundaryDesc);
				boundaryDo.addRow(row);
				
				//check if there are no duplicates
				Boolean notDefined = isIpScopeAlreadyDefined(crit1);
				// isIpScopeAlreadyDefined returns FALSE when a matching row exists. A duplicate
				// therefore makes this method return FALSE before anything is written.
				if (!notDefined) {
					out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryInfo", "Following row already exits in Boundary table" + row);
					return Boolean.FALSE;
				}
				SyMUtil.getPersistence().add(boundaryDo);				
				out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryInfo", "Following row added " + row);
				// The row built above carries no BOUNDARY_ID. The new id is read back by querying
				// the table with that row's values, and it keys the IP range row written at the
				// end.
				Row boundaryrow = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo", row).getFirstRow("BranchOfficeBoundaryInfo");
				BoundaryID = (Long)boundaryrow.get("BOUNDARY_ID");
			}
			else
			{
				// UPDATE SCOPE
				
				Criteria crit = new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "BOUNDARY_ID"),BoundaryID, QueryConstants.EQUAL);
		
				DataObject boundaryDo = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo", crit);
				
				Row row = boundaryDo.getFirstRow("BranchOfficeBoundaryInfo");
				row.set("BOUNDARY_TYPE", BoudaryType);
				
				if(BoudaryType == BranchOfficeUtil.IP_RANGE)
				{
					
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_START_RANGE"), startIP, QueryConstants.EQUAL,false));
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_END_RANGE"), prop.get("EndIp"), QueryConstants.EQUAL,false));
					
					row.set("IP_START_RANGE",startIP);
					row.set("IP_END_RANGE", (String)prop.get("EndIp"));
					// When an update switches the boundary to a range, the subnet columns are
					// reset to "--" so the old pair does not remain. The subnet branch below does
					// the same for the range columns.
					row.set("SUBNET_PREFIX","--");
					row.set("SUBNET_MASK", "--");
				}
				else
				{
					
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "SUBNET_PREFIX"), prop.get("NetworkAddress"), QueryConstants.EQUAL,false));
					crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "SUBNET_MASK"), prop.get("SubnetMask"), QueryConstants.EQUAL,false));
					
					row.set("IP_START_RANGE","--");
					row.set("IP_END_RANGE", "--");
					row.set("SUBNET_PREFIX", (String)prop.get("NetworkAddress"));
					row.set("SUBNET_MASK",(String)prop.get("SubnetMask"));
				}
				
				row.set("IP_SCOPE_DESC",BoundaryDesc);
				// On update, the description is also part of the duplicate criteria, so an edit
				// that changes only the description passes. An update that changes nothing matches
				// its own stored row and returns FALSE.
				crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_SCOPE_DESC"), BoundaryDesc, QueryConstants.EQUAL,false));
				//check if there are no duplicates
				Boolean notDefined = isIpScopeAlreadyDefined(crit1);
				if (!notDefined) {
					out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryInfo", "Following row already exits in Boundary table" + row);
					return Boolean.FALSE;
				}
				
				boundaryDo.updateRow(row);
				out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryInfo", "Following row updated " + row);
				SyMUtil.getPersistence().update(boundaryDo);
			}
			if(BoudaryType != BranchOfficeUtil.IP_RANGE) {
				String subnetPrefix = (String) prop.get("NetworkAddress");
				String subnetMask = (String) prop.get("SubnetMask");
				int subnetType = (Integer) prop.get("SubnetType");
				
				Properties props = changeSubnetToIPRange(subnetPrefix,subnetMask,subnetType);
				startIP = (String) props.get("STARTRANGE");
				endIP = (String) props.get("ENDRANGE");
				
			}
			// Both paths end here. This call writes the range row and regenerates the customer's
			// boundary XML. It logs its own exceptions and does not rethrow them, so this method
			// still returns TRUE afterwards.
			addorupdateBranchBoudaryIPRange(BoundaryID, customerID, startIP,  endIP);
    	}
    	catch(Exception ex)
    	{
    		// Rows already persisted earlier in this call are not undone when a later step throws.
    		out.logp(Level.SEVERE, "BranchOfficeUtil", "addorupdateBranchBoudaryInfo", "Got Exception in addorupdateBranchBoudaryInfo(): ", ex);
    		return Boolean.FALSE;
    	}
    	return Boolean.TRUE;
    }
    
    /**
     * check if an Ip scope is already defined for a customer.
     * @param criteria
     * @return false if the scope is already defined
     */
    private static Boolean isIpScopeAlreadyDefined(Criteria criteria) {
		// Starts as TRUE, so a failed query reports "not defined" and the caller goes ahead.
		Boolean notDefined = Boolean.TRUE;		
		try {
			// The query joins CustomerInfo and BranchOfficeBoundaryInfo to BranchOfficeDetails.
			// This lets callers combine boundary columns with either CustomerInfo.CUSTOMER_ID or
			// BranchOfficeDetails.CUSTOMER_ID; both forms are used.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
						selectQuery.addSelectColumn(Column.getColumn(null, "*"));
						Join customerJoin = new Join("BranchOfficeDetails", "CustomerInfo", new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"}, Join.LEFT_JOIN);
						Join boundaryJoin = new Join("BranchOfficeDetails", "BranchOfficeBoundaryInfo", new String[]{"BRANCH_OFFICE_ID"},
								new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
						selectQuery.addJoin(customerJoin);
						selectQuery.addJoin(boundaryJoin);
						selectQuery.setCriteria(criteria);
						DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
						// Any matching row flips the result to FALSE, meaning the scope already
						// exists.
						if (!dataObject.isEmpty()) {
							notDefined = Boolean.FALSE;
						}
		   }catch (Exception e) {
			out.logp(Level.INFO, "BranchOfficeUtil", "isIpScopeAlreadyDefined", "Exception while checking if the ip scope is already defined");
		}
		   
		return notDefined;
	}
    
    /**
     * to change subnet to IP Range
     * @param subnetPrefix
     * @param subnetMask
     * @param subnetType
     * @return
     */
    public static Properties changeSubnetToIPRange(String subnetPrefix, String subnetMask, int subnetType)
    {
    	out.logp(Level.INFO, "BranchOfficeUtil", "changeSubnetToIPRange", "Subnet to IP convertion started ");
    	int startOctet = 0;
    	int endOctet = 0;
    	int numofHost = 0;
    	Properties iprangeProp = new Properties();
    	String startIP = "";
    	String endIP = "";
    	// These calls run before the try block, so a null prefix or mask throws out of the method
    	// instead of returning null.
    	subnetPrefix = subnetPrefix.trim();
    	subnetMask = subnetMask.trim();
    	String sPoctetsArray[] = subnetPrefix.split("\\.");
    	String sMoctetsArray[] = subnetMask.split("\\.");
    	try
    	{
    		int[] ipPrefixOctet = new int[4];
    		int[] subnetMaskOctet = new int[4];
    		// Both strings need at least four dot-separated numeric parts. Fewer parts or a
    		// non-numeric part throws inside the try, and the method returns null.
    		for(int i=0;i<4;i++)
    		{
    			ipPrefixOctet[i] = Integer.valueOf(sPoctetsArray[i]);
    			subnetMaskOctet[i] = Integer.valueOf(sMoctetsArray[i]);
    		}
    		
    		// subnetType names the octet where the mask stops being 255: 1 means the second octet,
    		// 2 the third and 3 the fourth, matching getSubnetType. Any other value leaves both
    		// addresses as empty strings.
    		switch(subnetType)
    		{
    		  case 1: 
        		  numofHost = 255 - subnetMaskOctet[1];
        		  if(ipPrefixOctet[1] <= numofHost)
        		  {
        			  startOctet = 0;
        			  endOctet = numofHost;
        		  }
        		  else
        		  {
        			  int tmp = ipPrefixOctet[1]/(numofHost+1);
        			  startOctet = tmp*(numofHost+1);
        			  endOctet = startOctet + numofHost;
        		  }
        		  // Ending the start with .0.1 and the end with .255.254 leaves out the first and
        		  // last address of the whole block.
        		  startIP = ipPrefixOctet[0] + "." + startOctet + ".0.1";
        		  endIP = ipPrefixOctet[0] + "." + endOctet + ".255.254";
        		  break;
    		  case 2: 
        		  numofHost = 255 - subnetMaskOctet[2];
        		  if(ipPrefixOctet[2] <= numofHost)
        		  {
        			  startOctet = 0;
        			  endOctet = numofHost;
        		  }
        		  else
        		  {
        			  int tmp = ipPrefixOctet[2]/(numofHost+1);
        			  startOctet = tmp*(numofHost+1);
        			  endOctet = startOctet + numofHost;
        		  }
        		  startIP = ipPrefixOctet[0] + "." + ipPrefixOctet[1] + "." + startOctet + ".1";
        		  endIP = ipPrefixOctet[0] + "." + ipPrefixOctet[1] + "." + endOctet + ".254";
        		  break;
    		  case 3: 
        		  numofHost = 255 - subnetMaskOctet[3];
        		  // In the last octet the start is one past the block start and the end is one
        		  // before the block end. With mask .192 (63): prefix .10 gives .1 to .62; prefix
        		  // .70 gives 70/64 = 1, start 65, end 65 + 63 - 2 = 126.
        		  if(ipPrefixOctet[3] <= numofHost)
        		  {
        			  startOctet = 1;
        			  endOctet = numofHost-1;
        		  }
        		  else
        		  {
        			  int tmp = ipPrefixOctet[3]/(numofHost+1);
        			  startOctet = tmp*(numofHost+1) + 1;
        			  endOctet = startOctet + numofHost - 2;
        		  }   
        		  startIP = ipPrefixOctet[0] + "." + ipPrefixOctet[1] + "." + ipPrefixOctet[2] +"." +startOctet;
        		  endIP = ipPrefixOctet[0] + "." + ipPrefixOctet[1] + "." + ipPrefixOctet[2] +"." +endOctet;
        		  break;
    		}
    		
    		// addorupdateBranchBoudaryInfo reads these two keys back as the range to store.
    		iprangeProp.put("STARTRANGE",startIP);
    		iprangeProp.put("ENDRANGE",endIP);
    		out.logp(Level.INFO, "BranchOfficeUtil", "changeSubnetToIPRange", "Subnet to IP convertion ended ");
    		return iprangeProp;
    	}
    	catch(Exception ex)
    	{
    		// A null return reaches addorupdateBranchBoudaryInfo, where reading the keys then
    		// throws and that method returns FALSE.
    		out.log(Level.WARNING, "Got Exception in changeSubnetToIPRange(): ",ex);
    	}
    	return null;
        }
    
    /**
     * Adds or updates the boundary's ip start and ip end range in the BranchBoundaryIPRange table
     * @param boundaryId
     * @param CustomerID
     * @param startIPrange
     * @param endIPrange
     */
    public static void addorupdateBranchBoudaryIPRange(Long boundaryId,Long CustomerID, String startIPrange, String endIPrange) 
    {
    	// A null boundary id does nothing at all, and the boundary XML is not regenerated either.
    	if(boundaryId != null)
        {
    		Criteria crit = new Criteria(Column.getColumn("BranchBoundaryIPRange", "BOUNDARY_ID"),boundaryId, QueryConstants.EQUAL);
        	try {
        		DataObject boundaryRangeDo = SyMUtil.getPersistence().get("BranchBoundaryIPRange", crit);
        		// A boundary id with no range row gets a new one. Otherwise the first row found
        		// for that id has both addresses replaced.
        		if(boundaryRangeDo.isEmpty())
        		{
        			 Row row = new Row("BranchBoundaryIPRange");
        			 row.set("BOUNDARY_ID",boundaryId);
        			 row.set("IP_START_RANGE",startIPrange);
        			 row.set("IP_END_RANGE",endIPrange);
        			 boundaryRangeDo.addRow(row);
        			 SyMUtil.getPersistence().add(boundaryRangeDo);
        			 out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryIPRange", "Branch Boundary IP Range added row is "+row);
        		}
        		else
        		{
        			
        			Row row = boundaryRangeDo.getRow("BranchBoundaryIPRange");
        			 row.set("IP_START_RANGE", startIPrange);
        			 row.set("IP_END_RANGE", endIPrange);
        			 boundaryRangeDo.updateRow(row);
	       			 SyMUtil.getPersistence().update(boundaryRangeDo);
	       			 out.logp(Level.INFO, "BranchOfficeUtil", "addorupdateBranchBoudaryIPRange", "Branch Boundary IP Range updated row is "+row);
        		}
        		
        		// Generating IP Scope Xml File
       			 Boolean isXmlGenerated =generateBranchBoundaryXML(CustomerID); 
       			 if(isXmlGenerated)
       			 {
       				out.log(Level.INFO, "Xml for branch boundary is generated successfully");
       			 }
        	}
        	catch(Exception ex)
        	{
        		// Failures are logged and swallowed, so the caller cannot tell that the range or
        		// the XML was not written.
        		out.log(Level.WARNING, "Got Exception in addorupdateBranchBoudaryIPRange(): ",ex);
        	}
        }
    }
    
    /**
     * Delete branch boundary and regenerate the boundary xml.
     *
     * @param boundaryId the boundary id
     */
    public static void deleteBranchBoudaryInfo(Long boundaryId)
    {
    	 Criteria boundaryCriteria = new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "BOUNDARY_ID"), boundaryId, QueryConstants.EQUAL);
         try 
         {
			DataObject BranchBoundaryDO = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo",boundaryCriteria);
		    // When no boundary has this id, nothing is deleted and the XML is not regenerated.
		    Row row = BranchBoundaryDO.getRow("BranchOfficeBoundaryInfo");
		    if(row!=null)
		    {
			   // The branch id is read before the row is deleted because it is needed afterwards
			   // to find the customer whose XML must be rebuilt.
			   Long branchId = (Long)row.get("BRANCH_OFFICE_ID");
			   BranchBoundaryDO.deleteRow(row);
			   // Persisting the DataObject with the row marked deleted removes it from the
			   // database.
			   SyMUtil.getPersistence().update(BranchBoundaryDO);
			   out.logp(Level.INFO, "BranchOfficeUtil", "deleteBranchBoudaryInfo", "Branch Boundary deleted row : " + row);
			   Row branhOfcRow = DBUtil.getRowFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId);
			   Long customerID = (Long) branhOfcRow.get("CUSTOMER_ID");
			   // The boundary list is rebuilt so the removed scope drops out of boundary-list.xml.
			   Boolean isXmlGenerated = generateBranchBoundaryXML(customerID);
			   if(isXmlGenerated)
			   {
				   out.logp(Level.INFO, "BranchOfficeUtil", "deleteBranchBoudaryInfo", "Xml for branch boundary is generated successfully");
			   }
		    }
		    
		   
		 } 
         catch (DataAccessException ex) 
		 {
        	out.logp(Level.SEVERE, "BranchOfficeUtil", "deleteBranchBoudaryInfo" , "Exception occured while deleting the boundary values ", ex);
		 }
         catch(Exception e)
         {
        	out.logp(Level.SEVERE, "BranchOfficeUtil", "deleteBranchBoudaryInfo" , "Exception occured while deleting the boundary values ", e);  
         }
    }
    
 
    /**
     * Method to generate Branch Boundary xml based on customer id
     * @param customerId
     * @return
     */
    public static boolean generateBranchBoundaryXML(Long customerId)
    {
    	try
        {
    		 
    		 Column branchNameColumn = new Column("BranchOfficeDetails", "BRANCH_OFFICE_NAME");
    		 Column branchIdColumn = new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID");
    		 Column branchofficeIDColumn = new Column("BranchOfficeBoundaryInfo", "BRANCH_OFFICE_ID");
    		 Column CbranchBoundaryID = new Column("BranchOfficeBoundaryInfo", "BOUNDARY_ID");
    		 Column CBoundaryID = new Column("BranchBoundaryIPRange", "BOUNDARY_ID");
    		 Column CIpStart = new Column("BranchBoundaryIPRange", "IP_START_RANGE");
    		 Column CIpEnd = new Column("BranchBoundaryIPRange", "IP_END_RANGE");
    		
    		 // The query starts from the range table, so only boundaries that already have a
    		 // stored range are written. The left joins add the branch id and name, and the
    		 // customer criterion on BranchOfficeDetails limits the list to one customer.
    		 SelectQuery selectquery = new SelectQueryImpl(Table.getTable("BranchBoundaryIPRange"));
    		 Join boundaryInfo = new Join("BranchBoundaryIPRange", "BranchOfficeBoundaryInfo", new String[] {"BOUNDARY_ID"},
    				    new String[] {"BOUNDARY_ID"}, Join.LEFT_JOIN);
    		 Join branchInfo = new Join("BranchOfficeBoundaryInfo", "BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"},
 				    new String[] {"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
    		 Criteria cutomerC = new Criteria(new Column("BranchOfficeDetails","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    		 
    		 //Adding the columns for select Query
    		 selectquery.addSelectColumn(branchIdColumn);
    		 selectquery.addSelectColumn(branchNameColumn);
    		 selectquery.addSelectColumn(branchofficeIDColumn);
    		 selectquery.addSelectColumn(CbranchBoundaryID);
    		 selectquery.addSelectColumn(CBoundaryID);
    		 selectquery.addSelectColumn(CIpStart);
    		 selectquery.addSelectColumn(CIpEnd);
    		 
    		 //Adding the joins to the query.
    		 selectquery.addJoin(boundaryInfo);
    		 selectquery.addJoin(branchInfo);
    		 selectquery.setCriteria(cutomerC );
    		 
    		 DataObject boundarylist = SyMUtil.getPersistence().get(selectquery);
    		 
    		// to generate xml for default branch
	        DataObject defaultRODo = getDefaultBranchDO(customerId, true);
	        if(! defaultRODo.isEmpty()){
	        	boundarylist.merge(defaultRODo);
	        }
    		 
			// The absolute path is used to write the file. The relative directory string, for
			// example client-data/3/ds-data for customer 3, is what the master repository entry
			// records.
			String clientdataDir = DCMetaDataUtil.getInstance().getClientDataDir(customerId);
			String boundaryListfilePath  = clientdataDir+File.separator+"ds-data"+File.separator+ BOUNDARYLISTXML;
			String directory = "client-data"+File.separator+customerId+File.separator+"ds-data";
			
			// Steps in order: write the file, register it, regenerate the master metadata, set
			// IPScopeModifiedTime to the current epoch seconds, then regenerate the customer
			// metadata so it carries the new timestamp.
			DCMetaDataUtil.getInstance().generateXML(boundarylist,boundaryListfilePath);
			DCMetaDataUtil.getInstance().addOrUpdateMasterRepository("boundary-list", directory, BOUNDARYLISTXML , DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerId);
			DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
			
			Long startTime = new Long(System.currentTimeMillis()/1000);
			DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("IPScopeModifiedTime",startTime.toString());
			DCMetaDataUtil.getInstance().generateMetaData(customerId);
			
			out.logp(Level.INFO, "BranchOfficeUtil", "generateBranchBoundaryXML", "boundary-list.xmlxml generated successfully ");
			return true;
        }
        catch(Exception ex)
        {
    		// Any failure returns false. Steps that already ran, such as a written file, are not
    		// undone.
    		out.logp(Level.SEVERE, "BranchOfficeUtil", "generateBranchBoundaryXML", "Got Exception in generateBranchBoundaryXML(): ", ex);
    	}
    	return false;
    }
    
    public static void deleteArchiveFile(String oldBranchName, Long customerID){
    	try{
    	 // The archive path is the customer's agent directory, then remoteOff_archives, then the
    	 // branch name with .zip. A missing file is a no-op, and a failed delete only logs a
    	 // warning.
    	 String archivePath = getAgentDir(customerID) + File.separator + "remoteOff_archives" + File.separator+ oldBranchName +".zip";
    	 if(ApiFactory.getFileAccessAPI().isFileExists(archivePath)){
             if(!ApiFactory.getFileAccessAPI().deleteFile(archivePath)){
                 out.log(Level.WARNING, "Could not delete the agent archive : ");
             }
         }
     	} catch (Exception ex) {
     		out.logp(Level.SEVERE, "BranchOfficeUtil", "deleteArchiveFile", "Exception in deleteBranchOffice(): ", ex);
     	} 
    }
    
    
    public static boolean deleteBranchOffice(Long branchId,String branchName,Long customerID,Long userId){
    	boolean returnStatus = false;
    	try{
    	    // Removes the branch's own folder, named by branch id, under the customer's agent
    	    // directory. The outcome is only logged and does not stop the steps that follow.
    	    boolean isDeletedAgentDirectory = ApiFactory.getFileAccessAPI().deleteDirectory(getAgentDir(customerID)+ File.separator + branchId);
    		
    		out.log(Level.INFO,"Agent Path deleted status : {0} ",new Object[]{isDeletedAgentDirectory});
    		
    		AgentUninstaller.getInstance().unInstallAgentsUnderBranchOffice(branchId,userId);
            // The criteria targets DisServerResource, which getBranchOfficeDO joins through
            // DisServerDetails. The distribution server resource is removed only when such a row
            // exists.
            DataObject dsDO = BranchOfficeUtil.getBranchOfficeDO(new Criteria(Column.getColumn("DisServerResource", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL));
            if(dsDO != null && !dsDO.isEmpty()){
            	new DSUtil().removeDSResource(dsDO,customerID);
            }
            
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
            // The branch row itself is deleted last. If an earlier step throws, the method returns
            // false and the steps that already ran are not undone.
            DataAccess.delete(criteria);
            returnStatus = true;
    	} catch (Exception ex) {
    		out.logp(Level.SEVERE, "BranchOfficeUtil", "deleteBranchOffice", "Exception in deleteBranchOffice(): ", ex);
    	} 
    	return returnStatus;
    }
    
    
    
    public static String getAgentDir(Long customerId) {
		// Path built as client-data parent, then the customer's relative directory, then "agent".
		final String agentDir = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + DCMetaDataUtil.getInstance().getClientDataDirRelative(customerId)+ File.separator + "agent";
		try {
			// The directory is created when it is missing or is not a directory. A creation
			// failure is only logged, and the path is returned either way.
			if (!ApiFactory.getFileAccessAPI().isDirectory(agentDir) || !ApiFactory.getFileAccessAPI().isFileExists(agentDir)) {
				ApiFactory.getFileAccessAPI().createDirectory(agentDir);
			}
		} catch (Exception ex) {
			out.log(Level.WARNING, "Exception in creating the directory for client-data/customerid/agent");
		}
		return agentDir;
	}
    
    public static int getDsDefaultHttpPort() throws Exception{
    	// The file is read only while the cached value is still -1. A read or parse exception
    	// propagates and leaves -1, so the next call tries again.
    	if(dsDefaultHttpPort == -1){
    		dsDefaultHttpPort = new BranchOfficeUtil().getDSDefaultPropertyValue(DS_DEFAULT_HTTP_PORT);
    	}
    	return dsDefaultHttpPort;
    }
    
    public static int getDsDefaultHttpsPort() throws Exception{
    	if(dsDefaultHttpsPort == -1){
    		dsDefaultHttpsPort = new BranchOfficeUtil().getDSDefaultPropertyValue(DS_DEFAULT_HTTPS_PORT);
    	}
    	return dsDefaultHttpsPort;
    }
    
    public static int getDsDefaultPollingInterval(){

    	return dsDefaultPollingInterval;
    }
        
    public int getDSDefaultPropertyValue(final String key) throws Exception {
        try {
        	// The settings file is read fresh on every call. A missing key makes parseInt see null
        	// and throw NumberFormatException. The catch block rethrows every exception unchanged.
        	String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
 
        	final String fname = serverHome + File.separator+RO_SETTINGS_CONF_FILE;
            Properties portProps = FileAccessUtil.readProperties(fname);
            final String httpsPortStr = portProps.getProperty(key);
            int defaultPort = Integer.parseInt(httpsPortStr);
            return defaultPort;
        } catch (final Exception ex) {
           throw ex;
        }
    }
    
    private static boolean isRemoteOffAgentInstalled() throws Exception {
        out.log(Level.INFO,"Checking - is any remote office agent installed : ");
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        Column branchColumn = new Column("BranchOfficeDetails","*");
        Column branchMemberRel = new Column("BranchMemberResourceRel","*");
        ArrayList colList = new ArrayList();
        colList.add(branchMemberRel);
        colList.add(branchColumn);
        selectQuery.addSelectColumns(colList);
        // Left-joining BranchMemberResourceRel and requiring a null RESOURCE_ID picks branches
        // with no member resource at all. The branch named "Local Office" is excluded.
        Join relationJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel",new String[] { "BRANCH_OFFICE_ID" },new String[] { "BRANCH_OFFICE_ID" },Join.LEFT_JOIN);
        selectQuery.addJoin(relationJoin);
        Criteria agentNotInstalled = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),null,QueryConstants.EQUAL);
        Criteria notLocal = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
        selectQuery.setCriteria(notLocal.and(agentNotInstalled));
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        // No such branch means every branch other than "Local Office" has at least one member, and
        // the method returns true.
        if(dataObject.isEmpty()){
            out.log(Level.INFO,"All branches have managed computers ");
            return true;
        }
        out.log(Level.INFO,"All branches do not have managed computers ");
        return false;
        }
    
    public static boolean isSecondaryIPChanged(String secondaryUIIP){
		boolean returnStatus = false;
		try{
			DataObject dataObject = SyMUtil.getDCServerInfoDO();
			if(!dataObject.isEmpty()){
			    Row r = dataObject.getRow("DCServerInfo");
			    String existingSecoundryIP = (String)r.get("SERVER_SEC_IPADDR");
				// A null argument or an unchanged value returns false and writes nothing. Once the
				// value differs, true is returned even if storing it or regenerating the metadata
				// throws afterwards.
				if(secondaryUIIP != null && !secondaryUIIP.equals(existingSecoundryIP)){
					returnStatus = true;
					Properties updatedProp = new Properties();
					updatedProp.setProperty("SERVER_SEC_IPADDR",secondaryUIIP );
					SyMUtil.addOrUpdateDCServerInfo(updatedProp);
					out.log(Level.INFO,"Going to update meta date ");
					DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
					metaDataUtil.generateMetaData();
				}
			}
		} catch (Exception e) {
			out.log(Level.WARNING,"Caught exception while checking for secondary ip change  ",e);
		}
		return returnStatus;
    }
    
    
    public  static Long getBranchOfficeID(final String branchOfficeName,Long customerID) throws Exception{
    	// -1 is returned when the customer has no branch with this name. With more than one match,
    	// the first row returned is used.
    	Long branchId = -1L;
    	Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchOfficeName, QueryConstants.EQUAL);
    	Criteria crit1 = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		criteria = crit1.and(criteria);
    	DataObject data = SyMUtil.getPersistence().get("BranchOfficeDetails",criteria);
    	Row boRow = data.getRow("BranchOfficeDetails");
    	if(boRow != null){
    		branchId = (Long)boRow.get("BRANCH_OFFICE_ID");
    	}
    	return branchId;
    }
    
    
    public static void updateArchiveLocation(Long customerID,Long branchId, String archiveLocation) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
		Criteria crit1 = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		Criteria criteria = crit1.and(crit);
        DataObject data = SyMUtil.getPersistence().get("BranchOfficeDetails",criteria);
        
        // Nothing is written when the branch id does not belong to this customer. Otherwise only
        // AGENT_ARC_LOC is replaced on the matching row.
        if(!data.isEmpty()){
            Row boRow = data.getRow("BranchOfficeDetails",criteria);
            boRow.set("AGENT_ARC_LOC",archiveLocation);
            data.updateRow(boRow);
            SyMUtil.getPersistence().update(data);
        }
	}
    
    
	public static Boolean isRemoteOfficeMstFailure() {
		
		Boolean mstCreationSuccessful = Boolean.FALSE;
		
		try
		{
			// Only AgentStatusFailure is passed to the query. The method returns TRUE when no
			// branch has a BranchAgentDetails row with AGENT_STATUS equal to 2.
			Criteria AgentStatusFailure = new Criteria(new Column("BranchAgentDetails", "AGENT_STATUS"), new Integer(2), QueryConstants.EQUAL);
			Criteria ServerAgentFailure = new Criteria(new Column("DisServerDetails", "AGENT_STATUS"), new Integer(2), QueryConstants.EQUAL); 
			DataObject RemoteDO = createBODataObject(AgentStatusFailure);
			
			if(RemoteDO.isEmpty())
			{
				
				mstCreationSuccessful = Boolean.TRUE;
				
			}
		
		
		}
				
		catch (DataAccessException ex) {
			// Only DataAccessException is caught, and in that case FALSE is returned.
			Logger.getLogger(BranchOfficeUtil.class.getName()).log(Level.SEVERE, null, ex);
		}
		return mstCreationSuccessful;
	}
	
	public static String isEnableDsRoute(Long remoteId)
	{
		try
		{
			Criteria cRemoteId = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteId, QueryConstants.EQUAL);
			Criteria is_enabled = new Criteria(new Column("BranchOfficeDetails","ENABLE_DS_ROUTE" ), Boolean.TRUE, QueryConstants.EQUAL);
			Criteria criteria = cRemoteId.and(is_enabled);
			// The result is "yes" when the branch exists and its ENABLE_DS_ROUTE is true. It is
			// "no" when the branch is missing, the flag is false, or any exception occurs.
			DataObject dataObject = createBODataObject(criteria);
			

			if (dataObject.isEmpty()) {

				return "no";
			} else {

				return "yes";

			}
		}
		catch(Exception ex)
		{
			Logger.getLogger(BranchOfficeUtil.class.getName()).log(Level.SEVERE, null, ex);
			
		}
		return "no";
	}
	
	
	public static Boolean generateXmlForBranchOffice(Long remoteId[], Boolean isEnabled)
	{
       	try
    	{
            // The customer comes from CustomerInfoUtil's current customer, not from the branch
            // ids. Each id's file is looked for under that customer's ds-data directory.
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            final String  clientdataDir = DCMetaDataUtil.getInstance().getClientDataDir(customerId);
            for(int i=0;i<remoteId.length;i++)
        	{
            	String directory  = clientdataDir+File.separator+"ds-data"+File.separator+remoteId[i]+File.separator+"ds-server-info.xml";
            
            	// A missing or unparsable ds-server-info.xml gives null, and that branch is
            	// skipped without touching any metadata.
            	DataObject db = getDOForXmlPath(directory);
            	 
            	String enableDs = "no";
            	// isEnabled is unboxed here, so a null flag throws and the catch below ends the
            	// whole loop.
            	if(isEnabled) 
            	{
            		 enableDs = "yes";
            	}
            	
            	if(db!=null)
            	{
            		Criteria enableDS = new Criteria(new Column("AgentParams","PARAM_NAME"), "ENABLE_DS_ROUTE", QueryConstants.EQUAL);
            		Row row = db.getRow("AgentParams",enableDS);
            		// An existing ENABLE_DS_ROUTE parameter is updated in place. Otherwise a new
            		// AgentParams row is added with the fixed AGENT_PARAM_ID "1000".
            		if(row !=null)
            		{
            			row.set("PARAM_VALUE", enableDs);
            			db.updateRow(row);
            		}else {
                        row = new Row("AgentParams");
                        row.set("AGENT_PARAM_ID", "1000");
                        row.set("PARAM_VALUE",enableDs);
                        row.set("PARAM_NAME", "ENABLE_DS_ROUTE");
                        db.addRow(row);
                    }
            		
            		 Long startTime = new Long(System.currentTimeMillis()/1000);
            		Criteria Modifiedtime = new Criteria(new Column("AgentParams","PARAM_NAME"), "MODIFIDEDTIME", QueryConstants.EQUAL);
            		// This requires an existing MODIFIDEDTIME row. Without one, row1 is null, and
            		// the exception stops processing of all remaining ids.
            		Row row1 = db.getRow("AgentParams",Modifiedtime);
            		row1.set("PARAM_VALUE", startTime.toString());
            		db.updateRow(row1);
            		
            		// The file is rewritten before the DSInfoChanged timestamp, in epoch seconds,
            		// is set in both the master and the customer metadata. The customer metadata
            		// is then regenerated.
            		DCMetaDataUtil.getInstance().generateXML(db, directory);
    				DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParam("DSInfoChanged", startTime.toString(),customerId);
    				DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("DSInfoChanged", startTime.toString() );
    	    		DCMetaDataUtil.getInstance().generateMetaData(customerId);
            		
            		out.log(Level.INFO, "Master xml and ds-info xml generated successfully for enabling DS route");
            	}
        	}	
    	}
       	catch(Exception e)
       	{
       		// Any exception ends the loop, so ids after the failing one are not processed.
       		out.log(Level.SEVERE, "Exception "+e);
       	}
		return false;
	}
    
    
	public static DataObject getDOForXmlPath(String strPath)
	{
    	// A null path returns null straight away without trying to open a file.
    	if(strPath == null)
    	{
    		out.log(Level.WARNING, "Return Path to load XML is null");
    		return null;
    	}

    	out.log(Level.INFO, "xml file going to load " + strPath);

    	try{
    	//read file content
    	Reader reader = new FileReader(strPath);
    	int read = 0;
    	char[] chBuf = new char[500];
    	StringBuilder strBuilder = new StringBuilder();
    	// The whole file is read in 500-character chunks until read returns -1. The chunks are
    	// joined into one string before parsing.
    	while((read = reader.read(chBuf)) > -1 )
    	{
    	strBuilder.append(chBuf,0,read);
    	}

    	String strXml = strBuilder.toString();  	
    	if(strXml == null) {
    		return null;
    	}

    	InputSource ipSource  = new InputSource(new StringReader(strXml));
    	if(ipSource == null) {
    		return null;
    	}

    	DataObject doXml = null;

    	try {
    		// A parse failure returns null here. I/O failures such as a missing file are caught by
    		// the outer block, which also returns null.
    		doXml = Xml2DoConverter.transform(ipSource);
    	}
    	catch(Exception ex)
    	{
    		out.log(Level.SEVERE, "Exception e"+ex);
    		return null;
    	}

    	return doXml;
    	}
    	catch(Exception e)
    	{
    		out.log(Level.SEVERE, "Exception e"+e);
    	}
    	return null;
	}
	
	
	public static Long getLocalOfficeID() {
		// The cache is checked first. The database is queried only when the cache holds no
		// LOCAL_OFFICE_ID value.
		Long localOfficeID = (Long) ApiFactoryProvider.getCacheAccessAPI().getCache("LOCAL_OFFICE_ID", 2);
		if(localOfficeID == null){
			try {
				out.log(Level.INFO,"Checking - is any remote office agent installed : ");
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
				Column branchColumn = new Column("BranchOfficeDetails","*");
				ArrayList colList = new ArrayList();
				colList.add(branchColumn);
				selectQuery.addSelectColumns(colList);
				// Despite the variable name, the criterion uses EQUAL. It selects the branch named
				// exactly "Local Office".
				Criteria notLocal = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.EQUAL);
				selectQuery.setCriteria(notLocal);
				DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
				if(!dataObject.isEmpty()){
					Row branchOfficeRow = dataObject.getFirstRow("BranchOfficeDetails");
					if(branchOfficeRow != null){
						localOfficeID = (Long) branchOfficeRow.get("BRANCH_OFFICE_ID");
					}
				}
				ArrayList<String> tableNames = new ArrayList<String>();
				tableNames.add("BranchOfficeDetails");
				// The result is handed to putCache together with the BranchOfficeDetails table
				// name, even when no row was found and it is null. If an exception occurs, nothing
				// is cached and null is returned.
				ApiFactoryProvider.getCacheAccessAPI().putCache("LOCAL_OFFICE_ID", localOfficeID, tableNames, 2);
			} catch (Exception e) {
				out.log(Level.SEVERE, "Exception e"+e);
			}
		}
		return localOfficeID;
		}
	
	public static void updateBranchAgentURL(Long branchId,Long customerID) throws Exception{
		// Relative path: customer directory, then agent/<branchId>/, then a file named <branchId>_
		// followed by the AgentConstants.AGENTMST value. Every BranchAgentDetails row of the
		// branch gets it, without being read first.
		String agentURL = DCMetaDataUtil.getInstance().getClientDataDirRelative(customerID) +File.separator+"agent"+File.separator+branchId+File.separator+branchId+"_"+AgentConstants.AGENTMST;
		UpdateQuery query = new UpdateQueryImpl("BranchAgentDetails");
        Criteria crit = new Criteria(Column.getColumn("BranchAgentDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
        query.setCriteria(crit);    
        query.setUpdateColumn("AGENT_LOCATION",agentURL);
        SyMUtil.getPersistence().update(query);
	}
	
	
	public static void updateBranchToDomainRel(String oldBranchName,Long branchId) throws Exception{
		Criteria branchIdCri = new Criteria(Column.getColumn("BranchToDomainRel", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
		DataObject data = WANUtil.getInstance().getBranchDomainDO(branchIdCri);
		// Loops over every domain relation row of the branch. The branch and domain names come
		// from the Resource and BranchOfficeDetails rows that getBranchDomainDO loads alongside.
		Iterator itr = data.getRows("BranchToDomainRel", branchIdCri);
		while(itr.hasNext()) {
		    Row row = (Row)itr.next();
		    long resourceID = (Long)row.get("RESOURCE_ID");
		    long branchOfficeID = (Long)row.get("BRANCH_OFFICE_ID");
		    Column resCol = Column.getColumn("Resource","RESOURCE_ID");
            Criteria resCri = new Criteria(resCol, resourceID, QueryConstants.EQUAL);
            String domainName  = (String)data.getValue("Resource","NAME",resCri);
            Column boCol = Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_ID");
            Criteria boCri = new Criteria(boCol, branchOfficeID, QueryConstants.EQUAL);
            String branchOfficeName = (String)data.getValue("BranchOfficeDetails","BRANCH_OFFICE_NAME",boCri);
            String oldBranchLabel = (String) row.get("BRANCH_LABEL");
            // The new label is the branch name, a hyphen, then the domain name. For example,
            // branch "HQ" in domain "corp" becomes "HQ-corp".
            String branchLabel = branchOfficeName+"-"+ domainName;
            row.set("BRANCH_LABEL",branchLabel);
            data.updateRow(row);
            // Filter rows with the old label are changed immediately by their own update query.
            // The relation rows themselves are saved only once, after the loop.
            updateBranchLable(oldBranchLabel,branchLabel);
            
            // Runs once per relation row with the same old name, current name and branch id.
            ConfigHandler.getInstance().updateBranchLableFilterCompExp(oldBranchName, branchOfficeName,branchId); 
            
            out.log(Level.SEVERE, "After update BranchToDomainRel table dataobject {0} ", data);
		}
	    // One save covers all relation label changes. If the loop throws first, none of them is
	    // saved, but Filter updates already issued for earlier rows remain.
	    SyMUtil.getPersistence().update(data);
	}
	
    private static void updateBranchLable(String oldbranchLabel,String branchLabel) throws Exception{
        String baseTableName = "Filter";
        UpdateQuery query = new UpdateQueryImpl(baseTableName);
        // Every Filter row whose BRANCH_LABEL exactly equals the old label is switched to the new
        // one.
        Criteria branchLabelCri = new Criteria(Column.getColumn("Filter", "BRANCH_LABEL"), oldbranchLabel, QueryConstants.EQUAL);
        Criteria cri = branchLabelCri;
        query.setCriteria(cri);
        query.setUpdateColumn("BRANCH_LABEL", branchLabel);
        SyMUtil.getPersistence().update(query);
    }
	
	
	/**
     * Get the branch office DO of the given customer
     * @param customerId
     * @throws com.adventnet.persistence.DataAccessException 
     */
    public static DataObject getBranchOfficeDO(final Long customerId) throws DataAccessException{ 
        
    	Column customerIdColumn = Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID");
    	Criteria customerIdCri  =  new Criteria(customerIdColumn, customerId, QueryConstants.EQUAL);

        // Delegates to the criteria overload with a CUSTOMER_ID filter, so it returns the same
        // joined shape.
        return getBranchOfficeDO(customerIdCri);
    }
    
    /**
     * Get the branch office DO, with its distribution server details, for the given criteria
     * @param criteria
     * @throws com.adventnet.persistence.DataAccessException 
     */
    public static DataObject getBranchOfficeDO(final Criteria criteria) throws DataAccessException{ 

    	String sourceMethod ="WANUtil::getBranchOfficeDO";
		 out.log(Level.INFO,sourceMethod+" -> Started to get DO of criteria "+criteria );
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
		selectQuery.addSelectColumn(new Column(null, "*"));
		
		// Left joins keep branches without a distribution server. DisServerResource is reached
		// through DisServerDetails, so a criteria can target it, as deleteBranchOffice does.
		Join disServerJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"},
		        new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN);
		selectQuery.addJoin(disServerJoin);
		
		Join disServerResJoin = new Join("DisServerDetails", "DisServerResource", new String[]{"BRANCH_OFFICE_ID"},
		        new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN);
		selectQuery.addJoin(disServerResJoin);
		

		selectQuery.setCriteria(criteria);
		
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		out.log(Level.FINEST, sourceMethod+" -> Branch Office DO SIZE :  {0}", new Object[] { dataObject.size("BranchOfficeDetails")});

        return dataObject;
    }
    
    
	 /**
     * to create/update apache redirect configuration file for remote agent package
     * @param msiconfPath
     * @param msiMapping
     * @param xmlconfPath
     * @param roxmlMapping
     */
    
    private void generateRemOffNameToIDMapping(final String msiconfPath, final String msiMapping, final String xmlconfPath,
    		final String roxmlMapping) {
		final String confLine1 = "RewriteEngine On";
		FileOutputStream msiConfout = null;
		FileOutputStream xmlConfout = null;
		try {
			// Both files are opened with append set to false, so each is overwritten. The content
			// is "RewriteEngine On", a newline, then the rules. A failure on the first file means
			// the second file is not written.
			msiConfout = new FileOutputStream(msiconfPath, false);
			msiConfout.write(confLine1.getBytes());
			msiConfout.write("\n".getBytes()); 
			msiConfout.write(msiMapping.getBytes());
			msiConfout.flush();
			// The stream is closed here and again in finally. Closing an already closed
			// FileOutputStream has no effect.
			msiConfout.close();
			
			xmlConfout = new FileOutputStream(xmlconfPath, false);
			xmlConfout.write(confLine1.getBytes());
			xmlConfout.write("\n".getBytes());
			xmlConfout.write(roxmlMapping.getBytes());
			xmlConfout.flush();
			xmlConfout.close();
			
		} catch (final Exception ex) {
			out.log(Level.SEVERE, "Caught exception while writing apache redirect conf file" ,ex);
		} finally {
			if (msiConfout != null) {
				try {
					msiConfout.close();
				} catch (final IOException ex) {
					out.log(Level.INFO, "Expception while closing stream");
				}
			}
			if (xmlConfout != null) {
				try {
					xmlConfout.close();
				} catch (final IOException ex) {
					out.log(Level.INFO, "Expception while closing stream");
				}
			}
		}
		}
    
    public void mapRemoteOfficeNameToID() {
    	out.log(Level.INFO, "Start Remote office name to ID mapping" );
    	
    	try 
    	{
    		
			
			Criteria crit1 = null;
			// Called with a null Criteria. Each returned customer is processed on its own.
			DataObject cmInfoDO = DataAccess.get("CustomerInfo", crit1);
			Iterator cmInfoRows = cmInfoDO.getRows("CustomerInfo");
			while (cmInfoRows.hasNext()) {
				Row cmInfoRow = (Row) cmInfoRows.next();

				final Long customerId = (Long) cmInfoRow.get("CUSTOMER_ID");

				Criteria crit = new Criteria(
						Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"),
						customerId, QueryConstants.EQUAL);

				DataObject ro_DO = DataAccess.get("BranchOfficeDetails", crit);
				// A customer with no branch offices gets no .htaccess written, so any existing
				// files for that customer are left as they are.
				if (!ro_DO.isEmpty()) {
					Iterator ro_rows = ro_DO.getRows("BranchOfficeDetails");
					
					// The criteria already requires IS_MAC_ENABLED = 1, so the value stays 1
					// whether or not a row is found. The Mac rewrite rule is therefore written for
					// every branch.
					Integer isMacEnabled = new Integer(1);
					Criteria cus_crit = new Criteria(Column.getColumn("MacAgentSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
					Criteria mac_crit = new Criteria(Column.getColumn("MacAgentSettings", "IS_MAC_ENABLED"), isMacEnabled, QueryConstants.EQUAL);
					DataObject mac_DO = DataAccess.get("MacAgentSettings", mac_crit.and(cus_crit));
					if(!mac_DO.isEmpty()){
						Row macsettingsRow = mac_DO.getRow("MacAgentSettings");
						isMacEnabled = (Integer) macsettingsRow.get("IS_MAC_ENABLED");
						}
					
					final String clientdatadir = DCMetaDataUtil.getInstance()
							.getClientDataDir(customerId);
					// Both rule strings are reset for each customer and grow by one line per
					// branch. The DS and Mac lines also go into the agent rules.
					String msipatternStr = "";
					String xmlpatternStr = "";
					while (ro_rows.hasNext()) {

						Row branchOffRow = (Row) ro_rows.next();

						String branchofficename = (String) branchOffRow
								.get("BRANCH_OFFICE_NAME");
						// Special characters are escaped before the name goes into a quoted
						// rewrite pattern. For example, with the default set, "HQ Site" becomes
						// "HQ\ Site".
						branchofficename = getSpacialCharHandling(branchofficename);
						Long branchofficeid = (Long) branchOffRow
								.get("BRANCH_OFFICE_ID");
						Boolean isDSEnabled = (Boolean) branchOffRow
								.get("HAS_MASTERAGENT");
						
						 String tmpagentPatternStr = new String();
						 // For customer 5, branch 12 named "HQ", this gives: RewriteRule
						 // "HQ_DesktopCentralAgent.msi"
						 // /client-data/5/agent/12_DesktopCentralAgent.msi.
						 tmpagentPatternStr = String
						 .format("RewriteRule \"%s_DesktopCentralAgent.msi\" /client-data/%s/agent/%s_DesktopCentralAgent.msi\n",
						 branchofficename, customerId.toString(),
						 branchofficeid.toString());
						 msipatternStr = msipatternStr.concat(tmpagentPatternStr);
						 
						 // HAS_MASTERAGENT is unboxed, so a null value throws. The outer catch
						 // then stops the whole run, including the customers not yet processed.
						 if (isDSEnabled) {
								String tmpDSPatternStr = new String();
								tmpDSPatternStr = String.format(
										"RewriteRule \"%s_DCDistributionServer.msi\" /client-data/%s/agent/%s_DCDistributionServer.msi\n",
										branchofficename, customerId.toString(),
										 branchofficeid.toString());
								 msipatternStr = msipatternStr.concat(tmpDSPatternStr);
								 }
						 if(isMacEnabled == 1) {
							 String tmpMacPatternStr = new String();
							 tmpMacPatternStr = String.format(
										"RewriteRule \"%s_DCMacAgent.zip\" /client-data/%s/agent/%s_DCMacAgent.zip\n",
										 branchofficename,
										 customerId.toString(),branchofficeid.toString());
									 msipatternStr = msipatternStr.concat(tmpMacPatternStr);
						 }

						String tmpxmlPatternStr = new String();
						// Maps the branch name path to the id-named ds-server-info.xml under the
						// customer's ds-data directory.
						tmpxmlPatternStr = String
								.format("RewriteRule \"%s/ds-server-info.xml\" /client-data/%s/ds-data/%s/ds-server-info.xml\n",
										branchofficename,customerId.toString(), branchofficeid.toString());
								xmlpatternStr = xmlpatternStr.concat(tmpxmlPatternStr);

					}

					// One .htaccess goes into the customer's agent directory and one into its
					// ds-data directory, matching the two sets of rules.
					final String msiconfPath = clientdatadir + File.separator
							+ "agent" + File.separator + ".htaccess";
					final String xmlconfPath = clientdatadir + File.separator
							+ "ds-data" + File.separator + ".htaccess";
					this.generateRemOffNameToIDMapping(msiconfPath, msipatternStr, 
							xmlconfPath, xmlpatternStr);
				}

			}
			
			
		} catch (final Exception ex) {
			out.log(Level.SEVERE, "Caught exception:", ex);
		}
    }
    /**
     * Adding "\" to BranchOffice special charector
     */
      private String getSpacialCharHandling(String branchOfficeName){
    	  
    	//  Every character of DC_SPECIAL_CHAR_STR is escaped with \ for the rewrite rules
    	  
    	 String branchOfficeNew = "";
    	 
    	  try
    	  {   		 
    		   
			// A null name throws here. The catch then returns the original value, which is null.
			char branchOfficeCharArray[] = branchOfficeName.toCharArray();
			String specialString = SyMUtil
					.getSyMParameter("DC_SPECIAL_CHAR_STR");
			// When the system parameter is missing, the default set is stored first and then read
			// back, so later calls find it.
			if (specialString == null) {
				addSpecialCharToSystemParams();
				specialString = SyMUtil
						.getSyMParameter("DC_SPECIAL_CHAR_STR");
			}
			char specialCh[] = specialString.toCharArray();

			// Each character is compared with every character in the set. A match is prefixed with
			// a backslash, so "A.B" becomes "A\.B".
			for (int i = 0; i < branchOfficeCharArray.length; i++) {

				boolean isSPLCharFound = false;

				for (char value : specialCh) {
					if (branchOfficeCharArray[i] == value) {
						isSPLCharFound = true;
					}
				}
				if (isSPLCharFound) {

					branchOfficeNew = branchOfficeNew + "\\"
							+ branchOfficeCharArray[i];
				} else {

					branchOfficeNew = branchOfficeNew
							+ branchOfficeCharArray[i];
				}
			}
    		   
    		  return branchOfficeNew;	
    		   
    	  }
    	  catch(Exception ex)
    	  {
    		  out.log(Level.SEVERE, "getSpacialCharHandling() Caught exception Branch Name  "+branchOfficeName, ex);
    		  // Any failure returns the name unescaped, so the rule is still written with the raw
    		  // name.
    		  return branchOfficeName;
    	  }
    }
    
    private void addSpecialCharToSystemParams() {

		// Sysparams : default values
		SyMUtil.updateSyMParameter("DC_SPECIAL_CHAR_STR",
				"`~!@%$^*()_+[] .{}\"?=-&/:;?*'<>|&#\\");
	}
    
	public static HashMap getAffectedBranchOfficeName() {
		out.log(Level.SEVERE, "getAffectedBranchOfficeName() Statrted  ");
		HashMap customerTOBranchNameMap = new HashMap();
		try {

			final SelectQuery query = new SelectQueryImpl(new Table("Filter")); 

			Column col = new Column("BranchOfficeDetails","BRANCH_OFFICE_NAME");
			Column col1 = new Column("BranchOfficeDetails","BRANCH_OFFICE_ID");
			Column col2 = new Column("BranchOfficeDetails","CUSTOMER_ID");
			
			List gbcolList = new ArrayList();
			
			// Filters are matched to branches by comparing FILTER_TYPE_VALUE with the branch name
			// in an inner join. Only filters with FILTER_TYPE 3 or 4 count.
			query.addJoin(new Join("Filter", "BranchOfficeDetails",
					new String[] { "FILTER_TYPE_VALUE" }, new String[] { "BRANCH_OFFICE_NAME" },
					Join.INNER_JOIN));
			
			gbcolList.add(col);
			gbcolList.add(col1);
			gbcolList.add(col2);
			
			// Grouping by name, id and customer collapses a branch referenced by several filters
			// into one result row.
			final GroupByClause gbc = new GroupByClause(gbcolList);
			query.setGroupByClause(gbc);
			query.addSelectColumn(col);
			query.addSelectColumn(col1);
			query.addSelectColumn(col2);
			final Criteria criteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(3), QueryConstants.EQUAL);
			final Criteria criteria1 = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL);
			query.setCriteria(criteria.or(criteria1));

			getAffectedBranchNameMap(query, customerTOBranchNameMap);
			
			// The FilterComponentExpr lookup runs only when the Filter query found no branches at
			// all.
			if(customerTOBranchNameMap.keySet().size()==0)
			{
				out.log(Level.SEVERE,"getAffectedBranchOfficeName() customerTOBranchNameMap is zero   " );
				customerTOBranchNameMap = getAffectedBranchOfficeNameFilterComponenetExp(customerTOBranchNameMap);
				out.log(Level.SEVERE,"getAffectedBranchOfficeName() getAffectedBranchOfficeNameFilterComponenetExp  customerTOBranchNameMap :    " +customerTOBranchNameMap );
			}
		} catch (final Exception e) {
			// An exception prints a stack trace, and the map gathered so far is returned.
			e.printStackTrace();
		}
		return customerTOBranchNameMap;
	}

	public static HashMap getAffectedBranchOfficeNameFilterComponenetExp(HashMap customerTOBranchNameMap) {
		out.log(Level.SEVERE,"getAffectedBranchOfficeNameFilterComponenetExp() Started  " );
		try {

			final SelectQuery query = new SelectQueryImpl(new Table("FilterComponentExpr"));

			Column col = new Column("BranchOfficeDetails","BRANCH_OFFICE_NAME");
			Column col1 = new Column("BranchOfficeDetails","BRANCH_OFFICE_ID");
			Column col2 = new Column("BranchOfficeDetails","CUSTOMER_ID");
			
			List gbcolList = new ArrayList();
			
			// Same shape as the Filter query, but the match is on FILTER_COMP_VALUE, limited to
			// FILTER_CLASS_ID 17. Results are merged into the map passed in, which is returned.
			query.addJoin(new Join("FilterComponentExpr", "BranchOfficeDetails",
					new String[] { "FILTER_COMP_VALUE" }, new String[] { "BRANCH_OFFICE_NAME" },
					Join.INNER_JOIN));
			
			gbcolList.add(col);
			gbcolList.add(col1);
			gbcolList.add(col2);
			
			final GroupByClause gbc = new GroupByClause(gbcolList);
			query.setGroupByClause(gbc);
			query.addSelectColumn(col);
			query.addSelectColumn(col1);
			query.addSelectColumn(col2);
			final Criteria criteria = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(17), QueryConstants.EQUAL);

			query.setCriteria(criteria);

			getAffectedBranchNameMap(query, customerTOBranchNameMap);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return customerTOBranchNameMap;
	}
	
	private static void getAffectedBranchNameMap(SelectQuery query, HashMap customerTOBranchNameMap) throws Exception
	{
            final RelationalAPI relapi = RelationalAPI.getInstance();
		final String queryString = relapi.getSelectSQL(query);
		out.log(Level.INFO, "getAffectedBranchOfficeName() queryString  {0} ", queryString);
		Connection conn = null;
		DataSet ds = null;

		try {
			conn = RelationalAPI.getInstance().getConnection();
			// The query runs on a raw connection from RelationalAPI. The finally block hands the
			// connection and dataset to CustomGroupUtil to close, even after a failure.
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while (ds.next()) {
				final String branchName = (String) ds.getValue("BRANCH_OFFICE_NAME");
				final Long branchID = (Long) ds.getValue("BRANCH_OFFICE_ID");
				final Long customerID = (Long) ds.getValue("CUSTOMER_ID");
				
				final HashMap branchDetailsMap = new HashMap();
				branchDetailsMap.put("BRANCH_OFFICE_NAME", branchName);
				branchDetailsMap.put("BRANCH_OFFICE_ID", branchID);
				branchDetailsMap.put("CUSTOMER_ID", customerID);
				
				// Each customer's inner map is keyed by branch id. A customer seen again reuses
				// its map, and a repeated branch id replaces the earlier details.
				HashMap branchNameMap =(HashMap) customerTOBranchNameMap.get(customerID);
				
				if(branchNameMap == null)
				{
					branchNameMap = new HashMap();
				}
				branchNameMap.put(branchID, branchDetailsMap);
				
				customerTOBranchNameMap.put(customerID, branchNameMap);
			}
			
			out.log(Level.INFO, "getAffectedBranchOfficeName()  Branch Name Details {0} ", customerTOBranchNameMap);
		}catch (final Exception e) {
			// Query failures are logged and not rethrown, so callers only see a partial or empty
			// map.
			out.log(Level.INFO, "Exception occoured in getAppInstalledCount Query Execution....", e);
		} finally {
			CustomGroupUtil.getInstance().closeConnection(conn, ds);
		}
	}
	
	public static HashMap getDefaultBranchNameMap(Long customerID){
		HashMap map = new HashMap();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDefault"));
			Column branchColumn = new Column("BranchOfficeDefault","*");
			ArrayList colList = new ArrayList();
			colList.add(branchColumn);
			selectQuery.addSelectColumns(colList);
			Criteria notLocal = new Criteria(Column.getColumn("BranchOfficeDefault","CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
			selectQuery.setCriteria(notLocal);
			selectQuery.addJoin(new Join("BranchOfficeDefault", "BranchOfficeDetails",new String[] { "BRANCH_OFFICE_ID" },new String[] { "BRANCH_OFFICE_ID" },Join.INNER_JOIN)); 
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			
			if(!dataObject.isEmpty()){
				Row defaultBranchRow = dataObject.getFirstRow("BranchOfficeDefault");
				// All columns of the default row, then all columns of the joined
				// BranchOfficeDetails row, are copied into one flat map. A column name present in
				// both tables keeps the BranchOfficeDetails value.
				List columnList = defaultBranchRow.getColumns();
				
					for(int i =0 ; i<columnList.size();i++){
						map.put(columnList.get(i), defaultBranchRow.get((String)columnList.get(i)));
					}
					
					 defaultBranchRow = dataObject.getFirstRow("BranchOfficeDetails");
					 columnList = defaultBranchRow.getColumns();
						
					 for(int i =0 ; i<columnList.size();i++){
							map.put(columnList.get(i), defaultBranchRow.get((String)columnList.get(i)));
						}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		out.log(Level.INFO, "getDefaultBranchNameMap()  Branch Name Details  MAP : {0} ", map);
		return map;
	}
	
	   private static DataObject getDefaultBranchDO(Long customerID, boolean ignoreDisabled) throws Exception{
	    	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDefault"));
	            Column branchColumn = new Column("BranchOfficeDefault","*");
	            ArrayList colList = new ArrayList();
	            colList.add(branchColumn);
	            selectQuery.addSelectColumns(colList);
	            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDefault","CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
	            // With ignoreDisabled set, only a row with STATUS equal to
	            // DEFAULT_RO_STATUS_ENABLE is returned. generateBranchBoundaryXML passes true;
	            // addOrUpdateDefautBranchOffie passes false so it can edit a disabled row.
	            if(ignoreDisabled){
	            	Criteria statusCriteria = new Criteria(Column.getColumn("BranchOfficeDefault","STATUS"),DEFAULT_RO_STATUS_ENABLE, QueryConstants.EQUAL);
	            	criteria = criteria.and(statusCriteria);
	            }
	            selectQuery.setCriteria(criteria);
	            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
	            return dataObject;
	    }
	
	/**
	 * STATUS values stored in BranchOfficeDefault: 1 for enabled and 0 for disabled.
	 */
	public static final Integer DEFAULT_RO_STATUS_ENABLE = new Integer(1);
	public static final Integer DEFAULT_RO_STATUS_DISABLE = new Integer(0);
	
	/*
	 * To mark default remote office
	 */
	public static boolean addOrUpdateDefautBranchOffie(Long customerID,Boolean isEnableDefaultRO,String branchIdString){
		try{
			out.log(Level.INFO,"addOrUpdateDefautBranchOffie()  Default Remote office enabled status :  "+isEnableDefaultRO);
	    	DataObject dataObject= getDefaultBranchDO(customerID, false);
			    	    	
			    	    	// Each customer keeps a single default row. When more than one is
			    	    	// found, only the first is read and updated.
			    	    	Row defaultBranchRow = dataObject.getRow("BranchOfficeDefault");
			    	    	
			    			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			    			String remarks = null, remarksArgs = null;
			    			String customerName = "";
			    			// The customer name is looked up only for MSP setups. It is then
			    			// appended as an extra "@@@"-separated event argument.
			    			if(isMSP) {
			    				customerName = CustomerInfoUtil.getInstance().getCustomerName(customerID);
			    			}						
		
			    			if(defaultBranchRow == null){
			    				out.log(Level.INFO,"addOrUpdateDefautBranchOffie()  Default Remote ooffice id : "+branchIdString );
			    				defaultBranchRow = new Row("BranchOfficeDefault");
			    				// A non-numeric branchIdString throws NumberFormatException, which
			    				// the catch turns into a false result.
			    				defaultBranchRow.set("BRANCH_OFFICE_ID",new Long(branchIdString));
			    				defaultBranchRow.set("CUSTOMER_ID",customerID);
			    				
			    				if(isEnableDefaultRO){
			    					defaultBranchRow.set("STATUS", DEFAULT_RO_STATUS_ENABLE);
			    					remarksArgs = getBranchNameFromBranchId(new Long(branchIdString));
			    					if(isMSP) {
			    						remarks = "desktopcentral.webclient.admin.som.msp.default.RO_configured";
			    						remarksArgs = remarksArgs + "@@@" + customerName;
			    					} else {
			    						remarks = "desktopcentral.webclient.admin.som.default.RO_configured";
			    					}
			    				} else {
			    					defaultBranchRow.set("STATUS", DEFAULT_RO_STATUS_DISABLE);
			    					remarksArgs = getBranchNameFromBranchId(new Long(branchIdString));
			    					if(isMSP) {
			    						remarks = "desktopcentral.webclient.admin.som.msp.default.RO_disabled";
			    						remarksArgs = remarksArgs + "@@@" + customerName;
			    					} else {
			    						remarks = "desktopcentral.webclient.admin.som.default.RO_disabled";
			    					}
			    				}
			    				
			    			    dataObject.addRow(defaultBranchRow);
			    			} else{
			    				out.log(Level.INFO,"addOrUpdateDefautBranchOffie() ELSE  Default Remote ooffice id : "+branchIdString );
			    				// Enabling on an existing row moves it to the given branch. An
			    				// event is logged only when the old and new branch names differ,
			    				// so re-enabling the same branch logs nothing.
			    				if(isEnableDefaultRO){
			    					String oldDefaultROName = getBranchNameFromBranchId((Long)defaultBranchRow.get("BRANCH_OFFICE_ID"));
			    					String newDefaultROName = getBranchNameFromBranchId(new Long(branchIdString));
			    					defaultBranchRow.set("STATUS", DEFAULT_RO_STATUS_ENABLE);
			    					defaultBranchRow.set("BRANCH_OFFICE_ID",new Long(branchIdString));
			    					defaultBranchRow.set("CUSTOMER_ID", customerID);
			    					
			    					// If the previously stored branch no longer exists, its name
			    					// is null, this call throws, and false is returned before
			    					// anything is saved.
			    					if(!oldDefaultROName.equals(newDefaultROName)) {
			    		    			// For example, a move from "BranchA" to "BranchB" gives
			    		    			// "BranchA@@@BranchB". MSP setups append "@@@" and the
			    		    			// customer name.
			    		    			remarksArgs = oldDefaultROName + "@@@" + newDefaultROName;
			    						if(isMSP) {
			    							remarks = "desktopcentral.webclient.admin.som.msp.default.RO_changed";
			    							remarksArgs = remarksArgs + "@@@" + customerName;
			    						} else {
			    							remarks = "desktopcentral.webclient.admin.som.default.RO_changed";
			    						}
			    					}
			    				} else{
			    					// Disabling keeps the stored BRANCH_OFFICE_ID. The event names
			    					// the branch given by branchIdString.
			    					defaultBranchRow.set("STATUS", DEFAULT_RO_STATUS_DISABLE);
			    					remarksArgs = getBranchNameFromBranchId(new Long(branchIdString));
			    					if(isMSP) {
			    						remarks = "desktopcentral.webclient.admin.som.msp.default.RO_disabled";
			    						remarksArgs = remarksArgs + "@@@" + customerName;
			    					} else {
			    						remarks = "desktopcentral.webclient.admin.som.default.RO_disabled";
			    					}
			    				}
			    				dataObject.updateRow(defaultBranchRow);
			    			}
			    	    	
		    			// Data is saved before the event is logged. A failure while logging still
		    			// returns false, even though the row is already saved.
		    			SyMUtil.getPersistence().update(dataObject);
		    			if(remarks != null) {
		        			// The event is recorded under the current login name with the customer
		        			// id.
		        			DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_GENERAL_RUN_TIME_INFO, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, remarks, remarksArgs, false, customerID);	

		    			}
		    			
		    			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static List getBranchOfcForLoginId(final Long loginId){
		
		//get branch_office_id from BranchMemberResourceRel with RESOURCE_ID
		
		 List branchList = new ArrayList();
		 SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails")); 
		 // Inner joins keep only branches that have a member resource mapped to a user. A null
		 // loginId skips the filter, so branches mapped to any user are returned.
		 Join branchJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" },new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
		 selectQuery.addJoin(branchJoin);
		 Join userJoin = new Join("BranchMemberResourceRel", "UserResourceMapping", new String[] { "RESOURCE_ID" },new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
		 selectQuery.addJoin(userJoin);
		 if(loginId != null){
			 Criteria cLogin = new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginId,
					 QueryConstants.EQUAL);
			 selectQuery.setCriteria(cLogin);
		 }
	       
		 selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
		 selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
		 
		 
		 try 
		 {
			DataObject brachDO = SyMUtil.getPersistence().get(selectQuery);
			Iterator branchItem = brachDO.getRows("BranchOfficeDetails");
			while (branchItem.hasNext()){
				 Row row = (Row) branchItem.next();
				 HashMap branchMap = new HashMap();
				 branchMap.put("BRANCH_OFFICE_NAME",(String)row.get("BRANCH_OFFICE_NAME"));
				 branchMap.put("BRANCH_OFFICE_ID",(Long)row.get("BRANCH_OFFICE_ID"));
				 branchList.add(branchMap);
			 }
		 } catch (DataAccessException ex) {
			 out.log(Level.SEVERE,"Exception while getting branch office ", ex);
		 }
		 
		 return branchList;
	}
	
    public static List getBranchIDForLoginId(final Long loginId){

        //get branch_office_id from BranchMemberResourceRel with RESOURCE_ID

         List branchId = new ArrayList();
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails")); 
         // Same joins as getBranchOfcForLoginId, but only the ids are collected into the list.
         Join branchJoin = new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" },new String[]{"BRANCH_OFFICE_ID"},Join.INNER_JOIN);
         selectQuery.addJoin(branchJoin);
         Join userJoin = new Join("BranchMemberResourceRel", "UserResourceMapping", new String[] { "RESOURCE_ID" },new String[]{"RESOURCE_ID"},Join.INNER_JOIN);
         selectQuery.addJoin(userJoin);
         if(loginId != null){
             Criteria cLogin = new Criteria(new Column("UserResourceMapping", "LOGIN_ID"), loginId,
                     QueryConstants.EQUAL);
             selectQuery.setCriteria(cLogin);
         }
           
         selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
         
         
         try 
         {
            DataObject brachDO = SyMUtil.getPersistence().get(selectQuery);
            Iterator branchItem = brachDO.getRows("BranchOfficeDetails");
            while (branchItem.hasNext()){
                 Row row = (Row) branchItem.next();
                 branchId.add((Long)row.get("BRANCH_OFFICE_ID"));
             }
         } catch (DataAccessException ex) {
             out.log(Level.SEVERE,"Exception while getting branch office ", ex);
         }
         
         return branchId;
    }

    
    
    public static void updateAgentRegenerationTime(final Long timeStamp) {
        final UpdateQuery s = new UpdateQueryImpl("AgentMstConfig");
        out.log(Level.SEVERE, "Updating agent regeneration time ");
        // The update has no criteria, so every AgentMstConfig row receives the timestamp.
        s.setUpdateColumn("REGENERATION_TIME", timeStamp);

        try {
            SyMUtil.getPersistence().update(s);
        }
        catch (final DataAccessException ex) {
            out.log(Level.SEVERE, "Exception in updating agent time stamp", (Throwable)ex);
        }
        catch (final Exception ex) {
            out.log(Level.SEVERE, "Exception in committing the changes for regeneration time", ex);
        }
    }


    public static Long getAgentRegenerationTime() {

        try {
            final DataObject globalsDO = WANHandler.getInstance().getAgentMSTConfigDO();
            // Returns null when the config DataObject is missing or empty, when it has no
            // AgentMstConfig row, or when the read fails.
            if (globalsDO == null || globalsDO.isEmpty()) {
                return null;
            }
            final Row row = globalsDO.getRow("AgentMstConfig");
            if (row == null) {
                out.log(Level.SEVERE, "No rows found for agent mst config");
                return null;
            }
            return (Long)row.get("REGENERATION_TIME");
        }
        catch (final DataAccessException ex) {
            out.log(Level.SEVERE, "Exception in getting the agent regeneration time", ex);
            return null;
        }
        
    }
    
    /**
     * import ip scope from csv file
     * @param userID
     * @param reader
     * @param userName
     * @param customerId
     * @throws Exception
     */
    public void importIPScopeFromCSV(final Long userID, final CsvReader reader, final String userName,final Long customerId) throws Exception {
    	// Each record runs in its own user transaction, which is committed on every path that does
    	// not throw, including rejection. The success and failure counters are written to user parameters as
    	// they change so progress can be read during the import. The same Properties object is
    	// reused, and every key is set again before each add.
    	Properties ipScopeProperties = new Properties(); 
		final CSVImportUtil csvImportUtil = new CSVImportUtil();
		// Steps run in order: mark the user's import as IP scope, clear error files from earlier
		// imports, then read the header row.
		csvImportUtil.setImportForIPScope(userID);
		csvImportUtil.deleteErrorFiles();
		reader.readHeaders();
		final String[] headers = reader.getHeaders();
		final List allowedColList = csvImportUtil.getAllowedIPScopeColumn();
		final StringBuffer failedHeaders = new StringBuffer();
		// boundaryType, subnetType and crit1 are declared outside the record loop. Their values
		// therefore carry from one record to the next until a later record reassigns them.
		Long boundaryType =  1L;
		final String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
		int subnetType = 1;
		int successCount = 0;
		int failedCount = 0;
        Criteria crit1 = null;
		try {
			//Collecting the header names that are not allowed
			out.log(Level.INFO,"Inside import ip scope from csv");	
			// Blank headers are ignored. Every other header not in the allowed list is collected
			// into one comma-separated string.
			for (int i = 0; i < headers.length; ++i) {
				final String header = headers[i];
				if (header != null && header.trim().length() > 0 && !allowedColList.contains(header)) {
					if (failedHeaders.toString().length() > 0) {
						failedHeaders.append(",");
			        }
					failedHeaders.append(header);
		        }
			}
			
			//Initializing the import status parameters
			
			SyMUtil.updateUserParameter(userID, "IP_IMPORT_SUCCESS_COUNT", "0");
			SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", "0");
			SyMUtil.updateUserParameter(userID, "IP_IMPORT_MESSAGE_STATUS", "block");
			
			// A single disallowed header rejects the whole file: success 0, failure 1, and no
			// records processed. The finally block then sets FINISHED again.
			if (failedHeaders.toString().length() > 0) {
				csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed",new Object[] { failedHeaders.toString() }), true);
				SyMUtil.updateUserParameter(userID, "IP_IMPORT_MESSAGE_STATUS", "block");
				SyMUtil.updateUserParameter(userID, "IP_IMPORT_SUCCESS_COUNT", "0");
				SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", "1");
				SyMUtil.updateUserParameter(userID, "IP_IMPORT_STATUS", "FINISHED");
				return;
			}
			
			while (reader.readRecord()) {
  			  SyMUtil.getUserTransaction().begin();
  			// The REMOTE_OFFICE_NAME column's presence is checked for every record through its
  			// header index.
  			if (reader.getIndex("REMOTE_OFFICE_NAME") == -1) 
				{
						csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missing_RO", new Object[0]));
						++failedCount;
						SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
				    	SyMUtil.getUserTransaction().commit();
						continue;
				}else {

							String boName = reader.get("REMOTE_OFFICE_NAME");						
							if (boName != null && boName.trim().length() > 0) {	
								// The branch is looked up by name only among the importing
								// customer's branches.
								Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails","BRANCH_OFFICE_NAME"), boName, QueryConstants.EQUAL, false);
								criteria = criteria.and(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
								DataObject dataObject =SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
								if (dataObject != null && !dataObject.isEmpty()) {
									Row row = dataObject.getFirstRow("BranchOfficeDetails");
									Long branchId = (Long) row.get("BRANCH_OFFICE_ID");	
									// The branch id goes into the shared Properties object and
									// replaces the previous record's value.
									ipScopeProperties.put("BranchID", branchId);									
								String isIp = reader.get("IS_IP");
								String isSubnet = reader.get("IS_SUBNET");
								String startIp = "",endIp = "",network = "",subnetMask = "";
								String description = "";
								String temp = null;
								
								if(reader.getIndex("IS_IP") == -1) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missing_IP", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
									continue;
								}
								
								// IS_IP must be "yes" or "no", ignoring case. It is checked before
								// IS_SUBNET is looked at.
								if(!isIp.equalsIgnoreCase("yes") && !isIp.equalsIgnoreCase("no")) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_is_ip", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
									continue;	
								}
								
								if(isIp != null && isIp !="" && isIp.equalsIgnoreCase("yes")) {	
									boundaryType =  1L;									
									//for IPscope 
									if(isSubnet != null && isSubnet != "" && isSubnet.equalsIgnoreCase("yes")) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_ipscope_option", new Object[0]));
										++failedCount;
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
								    	SyMUtil.getUserTransaction().commit();
										continue;	
									}
									// A missing START_IP or END_IP column is noted and reported
									// once both have been checked. An empty or invalid value
									// rejects the record at once.
									StringBuffer missedColumn = new StringBuffer();
									boolean isColumnMissed = false;										
									if(reader.getIndex("START_IP") == -1) {										
										missedColumn.append("START_IP").append(',');
										isColumnMissed = true;
									}else {
										temp = reader.get("START_IP");
										if(temp.isEmpty() || temp.equalsIgnoreCase("")) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_start_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}
										boolean isValidIP = SYMClientUtil.isIPAddress(reader.get("START_IP"));
										if(!isValidIP) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_start_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;
										}
										startIp = reader.get("START_IP");
										// crit1 is rebuilt from the start address and customer.
										// END_IP is added below, and the duplicate check runs only
										// once both values are known.
										crit1 = new Criteria(
												Column.getColumn("BranchOfficeBoundaryInfo", "IP_START_RANGE"), startIp,
												QueryConstants.EQUAL, false);
										crit1 = crit1.and(Column.getColumn(
												"BranchOfficeDetails", "CUSTOMER_ID"), customerId,
												QueryConstants.EQUAL);
										
									}									
									if(reader.getIndex("END_IP") == -1) {	
										missedColumn.append("END_IP");
										isColumnMissed = true;
									}else {
										temp = reader.get("END_IP");
										if(temp.isEmpty() || temp.equalsIgnoreCase("")) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_end_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}										
										boolean isValidIP = SYMClientUtil.isIPAddress(reader.get("END_IP"));
										if(!isValidIP) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_end_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}										
										endIp = reader.get("END_IP");
										if(crit1 != null) {
											crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "IP_END_RANGE"), endIp, QueryConstants.EQUAL,false));
											boolean notDefined = isIpScopeAlreadyDefined(crit1);
											if (!notDefined) {
												csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.som.ip_scope.IP_Scope_already_defined", new Object[0]));
												++failedCount;
												SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
										    	SyMUtil.getUserTransaction().commit();
												continue;	
											}
										}
										
									}
									if (isColumnMissed) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missed_field_ip", new Object[] { missedColumn.toString() }));
										++failedCount;
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
								    	SyMUtil.getUserTransaction().commit();
										continue;
									}	
									// ipStartEndVerify accepts only a start address strictly below
									// the end address. Equal addresses are rejected.
									if(!ipStartEndVerify(startIp, endIp)) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.som.ip_scope.starting_IP_less_End_IP", new Object[] { missedColumn.toString() }));
										++failedCount;
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
								    	SyMUtil.getUserTransaction().commit();
										continue;
									}
								}

								// IS_SUBNET is checked even for IP range records, so a file needs
								// both the IS_IP and IS_SUBNET columns.
								if(reader.getIndex("IS_SUBNET") == -1) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missing_Subnet", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
									continue;
								}
								
								if(!isSubnet.equalsIgnoreCase("yes") && !isSubnet.equalsIgnoreCase("no")) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_is_subnet", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
									continue;	
								}

								if(isSubnet != null && isSubnet != "" && isSubnet.equalsIgnoreCase("yes")) {
									boundaryType =  2L;	
									StringBuffer missedColumn = new StringBuffer();
									boolean isColumnMissed = false;										
									if(reader.getIndex("SUBNET_IP") == -1) {										
										missedColumn.append("SUBNET_IP").append(',');
										isColumnMissed = true;
									}else {
										temp = reader.get("SUBNET_IP");
										if(temp.isEmpty() || temp.equalsIgnoreCase("")) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_subnet_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}
										boolean isValidIP = SYMClientUtil.isIPAddress(reader.get("SUBNET_IP"));
										if(!isValidIP) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_subnet_ip", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;
										}
										network = reader.get("SUBNET_IP");	
										crit1 = new Criteria(Column.getColumn(
												"BranchOfficeBoundaryInfo", "SUBNET_PREFIX"), network,
												QueryConstants.EQUAL, false);
										crit1 = crit1.and(Column.getColumn(
												"BranchOfficeDetails", "CUSTOMER_ID"), customerId,
												QueryConstants.EQUAL);
										
									}									
									if(reader.getIndex("SUBNET_MASK") == -1) {	
										missedColumn.append("SUBNET_MASK");
										isColumnMissed = true;
									}else {
										temp = reader.get("SUBNET_MASK");
										if(temp.isEmpty() || temp.equalsIgnoreCase("")) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_subnet_mask", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}	
										boolean isValidIP = SYMClientUtil.isIPAddress(reader.get("SUBNET_MASK"));
										if(!isValidIP) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_subnet_mask", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;	
										}		
										subnetMask = reader.get("SUBNET_MASK");
										if(getSubnetType(subnetMask) == 0) {
											csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_subnet_mask", new Object[0]));
											++failedCount;
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									    	SyMUtil.getUserTransaction().commit();
											continue;
										}
										// The subnet type (1, 2 or 3) later tells
										// changeSubnetToIPRange which octet to expand.
										subnetType = getSubnetType(subnetMask);
										if(crit1 != null) {
											crit1 = crit1.and(new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "SUBNET_MASK"), subnetMask, QueryConstants.EQUAL,false));
											boolean notDefined = isIpScopeAlreadyDefined(crit1);
											if (!notDefined) {
												csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.som.ip_scope.IP_Scope_already_defined", new Object[0]));
												++failedCount;
												SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
										    	SyMUtil.getUserTransaction().commit();
												continue;
											}
										}
									}
									if (isColumnMissed) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missed_field_subnet", new Object[] { missedColumn.toString() }));
										++failedCount;
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
								    	SyMUtil.getUserTransaction().commit();
										continue;
									}									
								}
								else if(isIp != null && isIp !="" && isIp.equalsIgnoreCase("no")) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_ipscope_option", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
									SyMUtil.getUserTransaction().commit();
									continue;	
								}									
								String desc  = reader.get("DESCRIPTION");
								// A description longer than 250 characters rejects the record.
								if(desc != null && desc != "" && desc.length()>250 ) {
									csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.som.som_list.description_exceed", new Object[0]));
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
									continue;
								}					
								
		                         // Every key is set again for each record. An IP range record
		                         // stores empty network and mask values. A subnet record stores
		                         // empty start and end values, which are filled in later by
		                         // changeSubnetToIPRange.
		                         ipScopeProperties.put("BoundaryType",boundaryType);
		                         ipScopeProperties.put("StartIp",startIp);
		                         ipScopeProperties.put("EndIp",endIp);
		                         ipScopeProperties.put("NetworkAddress",network);
		                         ipScopeProperties.put("SubnetMask",subnetMask);
		                         ipScopeProperties.put("SubnetType",subnetType);
		                         // The description is taken only when the column exists. Otherwise
		                         // it stays "", which addorupdateBranchBoudaryInfo stores as "--".
		                         if(reader.getIndex("DESCRIPTION") != -1) {
			                         description  = reader.get("DESCRIPTION");
		                         }
		                         ipScopeProperties.put("BoundaryDesc", description);
	                          
		                         
		                         // No BoundaryID key is ever put into these properties, so
		                         // addorupdateBranchBoudaryInfo always takes its insert path for
		                         // imported records.
		                         Boolean isAdded = addorupdateBranchBoudaryInfo(ipScopeProperties);
		                         
		                         // FALSE comes back for a duplicate or for any other failure
		                         // inside the add, which is logged there.
		                         if(!isAdded) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.import_failed", new Object[0]));
										++failedCount;
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
								    	SyMUtil.getUserTransaction().commit();
										continue;                          
		                         }else {
										// The transaction is committed first, then both counters
										// are published.
										++successCount;
								    	SyMUtil.getUserTransaction().commit();
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_SUCCESS_COUNT", String.valueOf(successCount));
										SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
										if(successCount == 0 && failedCount == 0){
											SyMUtil.updateUserParameter(userID, "IP_IMPORT_NO_DATA", "true");
				                		}
		                		}
									
								}else {
									// The branch was not found for this customer. The MSP message
									// includes the customer name.
									if(CustomerInfoUtil.getInstance().isMSP()) {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.msp.RO_not_exist", new Object[] { customerName }));
									}else {
										csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.RO_not_exist", new Object[0]));
									}
									
									++failedCount;
									SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
							    	SyMUtil.getUserTransaction().commit();
							    	continue;
								}								
								
								
					}else {
								// Reached when REMOTE_OFFICE_NAME is present but blank.
								csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.invalid_remote_office", new Object[0]));
								++failedCount;
								SyMUtil.updateUserParameter(userID, "IP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
						    	SyMUtil.getUserTransaction().commit();
								continue;
					}
			}
			}
			out.log(Level.INFO, "IP Scope Details has been added successfully through csv");
			// The import event is logged whenever the loop finishes without an exception, even if
			// every record failed.
			DCEventLogUtil.getInstance().addEvent(EventConstant.IMPORTED_IP_SCOPE, userName, null, "dc.admin.som.ip_scope_imported", null, true);
		} catch (Exception e) {
			out.log(Level.WARNING, "Exception while import of ip scope", e);
			try {
				// Only the transaction of the record being processed is rolled back. Records
				// committed earlier stay.
				SyMUtil.getUserTransaction().rollback();
			} catch (Exception ex) {
				out.log(Level.WARNING, "Exception while rolling back ip scope import transaction", ex);
			}
		} finally {
		
		try {
			// FINISHED is set on every exit path: after a header rejection, after an exception,
			// and after a normal end.
			SyMUtil.updateUserParameter(userID, "IP_IMPORT_STATUS", "FINISHED");
		} catch (Exception e) {
			out.log(Level.WARNING, "Exception while updating import status", e);		}

		}
		
    }
    
    /**
     * To verify  start ip should be lessthan end ip.
     * @param ipStart
     * @param ipEnd
     * @return 
     * @throws Exception
     */
    public boolean ipStartEndVerify(String ipStart, String ipEnd) throws Exception {
		
		try {
			String []startIp = ipStart.split("\\.");
		    String []endIp = ipEnd.split("\\.");
		    boolean isCorrect = false;
		    for(int i=0;i<4;i++) {
		    	if(Integer.valueOf(startIp[i]) < Integer.valueOf(endIp[i])) {
		    		isCorrect = true;
		    		break;
		    	}
		    	else if(Integer.valueOf(startIp[i]) > Integer.valueOf(endIp[i])) {
		    		isCorrect = false;
		    		break;
		    	}
		    }
		    
		    if(isCorrect) {
		    	return true;
		    }
		    return false;
		} catch (Exception ex) {
			// Fewer than four parts or a non-numeric octet ends up here and returns false.
			out.log(Level.WARNING, "Exception while verifying start ip and end ip", ex);
			return false;
		}		
	}

    public int getSubnetType( String subnetMask) throws Exception {
   	 int subnetType = 0;
   	 final ArrayList<String> classA = new ArrayList<String>();
   	 final ArrayList<String> classB = new ArrayList<String>();
   	 final ArrayList<String> classC = new ArrayList<String>();
   	 try {
   		 classC.add("255.255.255.0");
   		 classC.add("255.255.255.128");
   		 classC.add("255.255.255.192");
   		 classC.add("255.255.255.224");
   		 classC.add("255.255.255.240");
   		 classC.add("255.255.255.248");
   		 classC.add("255.255.255.252");
   		 classB.add("255.255.0.0");
   		 classB.add("255.255.128.0");
   		 classB.add("255.255.192.0");
   		 classB.add("255.255.224.0");
   		 classB.add("255.255.240.0");
   		 classB.add("255.255.248.0");
   		 classB.add("255.255.252.0");
   		 classB.add("255.255.254.0");
   		 classA.add("255.0.0.0");
   		 classA.add("255.128.0.0");
   		 classA.add("255.192.0.0");
   		 classA.add("255.224.0.0");
   		 classA.add("255.240.0.0");
   		 classA.add("255.248.0.0");
   		 classA.add("255.252.0.0");
   		 classA.add("255.254.0.0");
   		 if (classA.contains(subnetMask)) {
   			 subnetType = 1;
   		 }
   		 else if (classB.contains(subnetMask)) {
   			 subnetType = 2;
   		 }
   		 else if (classC.contains(subnetMask)) {
   			 subnetType = 3;
   		 }
   	 }
   	 catch (Exception e) {
   		 out.log(Level.WARNING, "Exception while getting subnet type", e);
   	 }
   	 return subnetType;
   }

}
