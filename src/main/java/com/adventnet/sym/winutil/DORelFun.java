package com.adventnet.sym.winutil;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.config.ConfigConstants;

public class DORelFun{

	private static Logger log = Logger.getLogger(DORelFun.class.getName());
	private static DORelFun dORelFun = null;

    private DORelFun()
    {
    }

    public static DORelFun getInstance()
    {
        // Lazy creation with no synchronization. Two threads calling at the same moment may each
        // build an instance, but the class holds no per-instance state, so any instance behaves
        // the same.
        if(dORelFun == null)
        {
            dORelFun = new DORelFun();
        }
        return dORelFun;
    }

	/*
		This function returns the filter component information from the dataobject.
		Components of filter class 11 are skipped.
		@param : 1) filterDO - dataobject containing filter information
				 2) choice - 0 for included components, 1 for excluded components, 2 for all
		@return : Vector v.  Each element in Vector is of type ValidationInfo
				  Datatype of vector elements
					a)  vlType - Integer - Type of validation logic
					b)  vlValue - String - Value of validation logic
					c)  exclude - boolean -  Indicates if the component is excluded
	*/
	public Vector getVector(DataObject filterDO, int choice) throws SyMException
	{
		log.info("getvector called...");
		Vector vlVector = new Vector();
		try
		{
			 // Operator 7 is used here to leave out rows whose FILTER_CLASS_ID is 11, matching the
			 // method comment. Changing the operator code changes which components reach the table
			 // lookup below.
			 Criteria crit = new Criteria(new Column("FilterComponent", "FILTER_CLASS_ID"), new Integer(11), QueryConstants.LESS_THAN);
			 Iterator listFilterCompId = filterDO.getRows("FilterComponent",crit);
			 log.finest("iterator createed");
			 while(listFilterCompId.hasNext())
			 {
			 	 Row simple = (Row)listFilterCompId.next();
				 // EXCLUDE is unboxed with no null check, so a row with a null EXCLUDE throws and
				 // the whole call fails with SyMException 1002.
				 Boolean exclude = (Boolean)simple.get("EXCLUDE");
			 	 boolean bexclude = exclude.booleanValue();
				 int iexclude;
				 if(bexclude)
				 {
					iexclude = 1;
				 }
				 else
				 {
					iexclude= 0;
				 }
				 // choice 0 keeps included rows and choice 1 keeps excluded rows, because iexclude
				 // is 1 exactly when EXCLUDE is true. choice 2 keeps every row. Any other value
				 // keeps nothing and returns an empty vector.
				 if( choice == iexclude || choice == 2)
				 {
				 	  ValidationInfo vlInfo = new ValidationInfo();
					  Integer vlType = (Integer)simple.get("FILTER_CLASS_ID");
					  vlInfo.vlType = vlType;
					  // Only FILTER_CLASS_ID values 1, 2, 3, 4, 7, 8, 9 and 10 map to a filter
					  // table in getValidationLogicValue. Any other class that reaches here leaves
					  // the table name null, and the lookup fails into SyMException 1002, which
					  // aborts the whole vector.
					  vlInfo.vlValue = getValidationLogicValue(vlType.intValue(), (Long)simple.get("FILTER_COMPONENT_ID"));
					  vlInfo.exclude = bexclude;
					  vlVector.add(vlInfo);
				  }
			 }
		}
		catch( Exception ex)
		{
			 log.warning("Exception while calling getVector" + ex);
			 throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		log.info("getVector Ended...");
		return vlVector;
	}

	public static DataObject getGpoFilterDO(Long collectionId) throws SyMException
	{
		log.info("getGpoFilterDO called");
		DataObject resultDO = null;
		try{
			// Get Gpo related details of the filters mapped to the collection
			String baseTblName = "FilterGPORel";
			Table baseTable = new Table(baseTblName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			// Join type 2 links each FilterGPORel row to FilterToCollection on FILTER_ID, so only
			// filters mapped to a collection can match. Only FilterGPORel columns are selected, so
			// the returned DataObject holds only those rows.
			query.addJoin(new Join(baseTblName, "FilterToCollection", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
			Column collnIdCol = new Column("FilterToCollection", "COLLECTION_ID");
			Criteria criteria = new Criteria(collnIdCol, collectionId, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column(baseTblName, "*"));
			resultDO = SyMUtil.getPersistence().get(query);
		}
		catch(Exception ex)
		{
			log.warning("Exception while calling getGpoFilterDO" + ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		log.info("getGpoFilterDO Ended");
		return resultDO;
	}

	public static DataObject isAlreadyDeployed(Long collectionId) throws SyMException
	{
		DataObject resultDO = null;
		try{
			// Get Gpo related details for the collection
			String baseTblName = "FilterGPORel";
			Table baseTable = new Table(baseTblName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			// Unlike getGpoFilterDO, this filters on FilterGPORel's own COLLECTION_ID with no
			// join. A non-empty result means a GPO row already exists for the collection.
			Column collnIdCol = new Column(baseTblName, "COLLECTION_ID");
			Criteria criteria = new Criteria(collnIdCol, collectionId, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column(baseTblName, "*"));
			resultDO = SyMUtil.getPersistence().get(query);
		}
		catch(Exception ex)
		{
			log.warning("Exception while calling getGpoFilterDO" + ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return resultDO;
	}
	/*
	 * The folder path is returned using the filterId.
	 * FILTER_ID of the table "FilterGPORel" is matched against the given filterId.
	 * @Params : FilterId (Long)
	 * @Returns : String - gpoDspath
	*/

	public String getGpoDsPath(Long filterId) throws SyMException
       	 {
		log.info("getGpoDsPath called");
			String vlValue = null;
			try
			{
		 		Criteria crit = new Criteria(new Column("FilterGPORel", "FILTER_ID"), filterId, QueryConstants.EQUAL);
		 		DataObject dataObj = SyMUtil.getPersistence().get("FilterGPORel", crit);
				// A null or empty result is thrown here, but the catch below wraps it again, so
				// the caller gets a 1002 SyMException whose cause is the inner one. When several
				// rows match, only the first GPO_DN is returned.
				if(dataObj == null || dataObj.isEmpty())
				{
					log.finest("DataObject was null/empty when trying to determine the gpoDspath");
					throw new SyMException(1002,"Insufficient Data",null);
				}
				vlValue =(String) dataObj.getFirstValue("FilterGPORel", "GPO_DN");
			}
		 	catch( Exception ex)
		 	{
			 	log.warning("Exception while getting GPO Path using filterId" + ex);
			 	throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		 	}
			log.finest("GpoDsPath: " +vlValue);
			log.info("getGpoDsPath Ended");
			return vlValue;
       	 }

	/*
	 * The folder paths are returned
	 * @Params : filterDO - DataObject containing FilterGPORel rows
	 * @Returns : List - gpoDspaths
	*/

	public List getGpoDsPath(DataObject filterDO) throws SyMException
		 {
		 	log.info("getGpoDsPath called..");
			// The list keeps row order and may hold nulls or duplicates when rows repeat GPO_DN
			// values.
			if (filterDO != null && ! filterDO.isEmpty()) {
			 	List vlValue = new ArrayList();
			 	try
			 	{
				 	Iterator listFilterCompId = filterDO.getRows("FilterGPORel");
				 	log.finest("iterator createed");
			     while(listFilterCompId.hasNext())
			     {
			         Row simple = (Row)listFilterCompId.next();
				 	 String gpoDN = (String)simple.get("GPO_DN");
					 vlValue.add(gpoDN);
			     }
			 	}
			 	catch( Exception ex)
			 	{
			 		log.warning("Exception while getting GPO Path using DO" + ex);
			 		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			 	}
			 	log.info("getGpoDsPath Ended..");
			 	return vlValue;
			}
			else{
				log.finest("DataObject was null/empty when trying to determine the gpoDspath");
				throw new SyMException(1002,"Insufficient Data",null);
			}
		 }

	/*
	   This function returns whether a config specified by its dataobject is a computer configuration or user configuration
	   @param : 1) dataObject - dataobject describing config
	   @return : true - if config is computer config, false = if config is user config
	   Functional Dependencies: <bool computerConfig> <config DO>
    	*/
	public boolean isComputerConfiguration(DataObject dataObject)  throws SyMException
    	{
       		log.info("isComputerConfiguration Called");
		if (dataObject != null && ! dataObject.isEmpty()) {
        		boolean isComputerConfiguration = false;
			// The default of 2 means user config when ConfigData is missing. Only CONFIG_TYPE 1
			// counts as computer config.
			int configType = 2;
			try
			{
				// getConfigId returns null when ConfigData is absent, so the intValue call throws
				// and the call ends as SyMException 1002.
				Integer configID = getConfigId(dataObject);
				// Config 110 is decided only by the registry header: HKLM means computer, and
				// anything else, including null, means user. Config 121 is decided only by the
				// script schedule: STARTUP or SHUTDOWN means computer, and anything else means
				// user. If the expected table is absent, both cases fall through to the
				// CONFIG_TYPE check.
				if(configID.intValue() == ConfigConstants.CUSTOM_REGISTRY) {
					if(dataObject.containsTable("RegCustomValueConfig")) {
						String regHeaderKeyValue = (String) dataObject.getFirstValue("RegCustomValueConfig", "HEADER_KEY");
						if("HKLM".equalsIgnoreCase(regHeaderKeyValue)) {
							isComputerConfiguration = true;
							return isComputerConfiguration;
						}
						else {
							return isComputerConfiguration;
						}
					}
				}
				else if(configID.intValue() == ConfigConstants.CUSTOM_SCRIPT) {
					if(dataObject.containsTable("ScriptConfig")) {
						String scriptScheduleValue = (String) dataObject.getFirstValue("ScriptConfig", "INVOCATION_SCHEDULE");
						if("STARTUP".equalsIgnoreCase(scriptScheduleValue) || "SHUTDOWN".equalsIgnoreCase(scriptScheduleValue)) {
							isComputerConfiguration = true;
							return isComputerConfiguration;
						}
						else {
							return isComputerConfiguration;
						}
					}
				}

				if(dataObject.containsTable("ConfigData")) {
			     		// Unboxing a null CONFIG_TYPE throws, and the catch turns it into
			     		// SyMException 1002.
			     		configType = (Integer)dataObject.getFirstValue("ConfigData","CONFIG_TYPE");
			     	}
				log.finest("Config type: " +configType);
				if (configType == 1) {
					isComputerConfiguration = true;
				}
			}
			catch( Exception ex)
			{
		 		log.warning("Exception while calling isComputerConfiguration" + ex);
		 		throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
        		log.info("isComputerConfiguration Ended");
        		return isComputerConfiguration;
		}
		else {
			log.warning("DataObject was null/empty when trying to determine the Configuration Type");
			throw new SyMException(1002,"Insufficient Data",null);
		}
    	}

	/*
	   This function returns the ConfigID field value in the DO
	   @param : dataObject - dataobject describing config
	*/
	public Integer getConfigId(DataObject dataObject) throws SyMException
	{
		log.info("getConfigId Called");
		if (dataObject != null && ! dataObject.isEmpty()) {
			Integer configID  = null;
			try
			{
				// Each getter of this form returns null, not an error, when the expected table is
				// absent. An error is thrown only when the DataObject itself is null or empty.
				if(dataObject.containsTable("ConfigData")) {
				configID = (Integer)dataObject.getFirstValue("ConfigData","CONFIG_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getConfigId" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("ConfigID: " +configID);
			log.info("getConfigId Ended");
			return configID;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the Configuration ID");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}

	/*
	   This function returns the StatusUnavailableConfigID field value in the DO
	   @param : dataObject - dataobject describing config
	*/
	public Integer getStatusUnavailableConfigId(DataObject dataObject) throws SyMException
	{
		log.info("getStatusUnavailableConfigId Called");
		if (dataObject != null && ! dataObject.isEmpty()) {
			Integer statusUnavailableConfigID  = null;
			try
			{
				if(dataObject.containsTable("StatusUnavailableConfig")) {
					// This reads the CONFIG_DATA_ID column of StatusUnavailableConfig as an
					// Integer, even though the method name speaks of a config id.
					statusUnavailableConfigID = (Integer)dataObject.getFirstValue("StatusUnavailableConfig","CONFIG_DATA_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getConfigId" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("statusUnavailableConfigID: " +statusUnavailableConfigID);
			log.info("statusUnavailableConfigId Ended");
			return statusUnavailableConfigID;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the Status Unavailable Configuration ID");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}

	/*
	   This function returns the ConfigDataID field value in the DO
	   @param : dataObject - dataobject describing config
	*/
	public Long getConfigDataId(DataObject dataObject) throws SyMException
	{
		log.info("getConfigDataId Called");
		if (dataObject != null && ! dataObject.isEmpty()) {
			Long configDataID  = null;
			try
			{
				if(dataObject.containsTable("ConfigData")) {
					configDataID = (Long)dataObject.getFirstValue("ConfigData","CONFIG_DATA_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getConfigId" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("ConfigDataID: " +configDataID);
			log.info("getConfigDataId Ended");
			return configDataID;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the Configuration Data ID");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}



	/*
	   This function returns the filterId field value in the DO
	   @param : filterDO - dataobject describing filter
	   Functional Dependencies: <filter id> <filter DO>
	*/
	public Long getFilterId(DataObject filterDO) throws SyMException
	{
		log.info("getFilterId Called");
		if (filterDO != null && ! filterDO.isEmpty()) {
			Long filterId  = null;
			try
			{
				if(filterDO.containsTable("Filter")) {
					filterId = (Long)filterDO.getFirstValue("Filter","FILTER_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getFilterId" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("filterId : " +filterId);
			log.info("getFilterId Ended");
			return filterId;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the filter ID");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}


	/*
	   This function returns the CollectionId field value in the DO
	   @param : collectionDO - dataobject describing collection
	   Functional Dependencies: <collection id> <Collection DO>
	*/
	public Long getCollectionId(DataObject collectionDO) throws SyMException
	{
		log.info("getCollectionId Called");
		if (collectionDO != null && ! collectionDO.isEmpty()) {
			Long collectionId  = null;
			try
			{
				if(collectionDO.containsTable("Collection")) {
					collectionId = (Long)collectionDO.getFirstValue("Collection","COLLECTION_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getCollectionId" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("collectionID : " +collectionId);
			log.info("getCollectionId Ended");
			return collectionId;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the collection ID");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}

	/*
	   This function returns the CollectionName field value in the DO
	   @param : collectionDO - dataobject describing collection
	   Functional Dependencies: <collection name> <Collection DO>
	*/
	public String getCollectionName(DataObject collectionDO) throws SyMException
	{
		log.info("getCollectionName Called");
		if (collectionDO != null && ! collectionDO.isEmpty()) {
			String collectionName  = null;
			try
			{
				if(collectionDO.containsTable("Collection")) {
					collectionName = (String)collectionDO.getFirstValue("Collection","COLLECTION_NAME");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getCollectionName" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("collectionName : " +collectionName);
			log.info("getCollectionName Ended");
			return collectionName;
		}
		else{
			log.warning("DataObject was null/empty when trying to determine the collection Name");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}

	/*
	   This function returns the collection type for the given configs
	   @param : configDOList - list of dataobjects describing configs
	   Functional Dependencies: <collection type> <List of config DOs>
	   Function returns
	   0 - collection contains only user configs
	   1- collection contains only computer config
	   2- collection contains both computer and user configs
	   3- collection contains no configs
	*/
	public int getCollectionType(List configDOList) throws SyMException
	{
		log.info("getCollectionType Called");
		// A null list throws NullPointerException. An empty list returns 3. Any element that is
		// null or empty makes isComputerConfiguration throw, which aborts the count.
		int configSize = configDOList.size();
		int compConfCount = 0;
		int userConfCount = 0;
		for(int i=0;i<configSize;i++) {
            DataObject configDO = (DataObject)configDOList.get(i);
            if(isComputerConfiguration(configDO))
                compConfCount++;
            else
                userConfCount++;
        }
		log.info("getCollectionType Ended");
		if(compConfCount > 0 && userConfCount > 0){
			return 2;
		}
		else if (compConfCount > 0) {
			return 1;
		}
		else if (userConfCount > 0) {
			return 0;
		}
		else { // it can enter this else only if both counts equal 0
			return 3;
		}
	}

	/*
		This function returns the filter type field value in the DO
    		@param : dataObject - dataobject describing filter
    		Functional Dependencies: <filter type> <filter DO vl type>
	*/
	public int getValidationLogicType(DataObject dataObject) throws SyMException
	{
		log.info("getValidationLogicType Called");
		if (dataObject != null && ! dataObject.isEmpty()) {
			// -1 is returned when FilterComponent is absent. A null FILTER_CLASS_ID in the table
			// would fail on unboxing to int at the return, which is outside the try block.
			Integer vlType = new Integer(-1);
			try
			{
				if(dataObject.containsTable("FilterComponent")) {
					vlType = (Integer)dataObject.getFirstValue("FilterComponent","FILTER_CLASS_ID");
				}
			}
			catch( Exception ex)
			{
				log.warning("Exception while calling getValidationLogicType" +ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
			}
			log.finest("VL type: " +vlType);
			log.info("getValidationLogicType Ended");
			return vlType;
		}
		else {
			log.warning("DataObject was null/empty when trying to determine the ValidationLogic Type");
			throw new SyMException(1002,"Insufficient Data",null);
		}
	}

  /*
    The vl value is read from the database table matching the vl type
    @param : 1) vlType - int specifying type of vl
    		 2) filterCompId - Long specifying the filter component
       @return : String - vl value
	*/
	public String getValidationLogicValue(int vlType, Long filterCompId) throws SyMException
	{
		  log.info("getValidationLogicValue Called");
		  String tableName = null;
		  String columnName = null;

		  // This mapping must stay in step with the copy in the DataObject overload below.
		  // Example: vlType 8 reads IP_ADDRESS from IPAddrFilter.
		  if ( 2 == vlType )
		  {
				tableName = "SiteFilter";
				columnName = "SITE_NAME";
		  }
		  else if( 1 == vlType)
		  {
				tableName = "DomainFilter";
				columnName = "DOMAIN_NAME";
		  }
		  else if( 3 == vlType)
		  {
				tableName = "OUFilter";
				columnName = "OU_NAME";
		  }
		  else if( 9 == vlType)
		  {
				tableName = "ComputerFilter";
				columnName = "COMPUTER_NAME";
		  }
		  else if( 8 == vlType)
		  {
				tableName = "IPAddrFilter";
				columnName = "IP_ADDRESS";
		  }
		  else if( 10 == vlType)
		  {
				tableName = "MacAddrFilter";
				columnName = "MAC_ADDR";
		  }
		  else if( 7 == vlType)
		  {
				tableName = "UserFilter";
				columnName = "USER_NAME";
		  }
		  else if( 4 == vlType)
		  {
				tableName = "GroupFilter";
				columnName = "GROUP_NAME";
		  }
		  String vlValue = null;
		  // The criteria is built outside the try block, so an unmapped vlType leaves the table
		  // name null here. Any failure at this point is not wrapped in SyMException.
		  Criteria crit1 = new Criteria(new Column(tableName, "FILTER_COMPONENT_ID"), filterCompId, QueryConstants.EQUAL);
		  try
		  {
				DataObject dataObj1 = SyMUtil.getPersistence().get(tableName, crit1);
				if(dataObj1 == null || dataObj1.isEmpty())
				{
					log.warning("DataObject was null/empty when trying to determine the ValidationLogic Value");
					throw new SyMException(1002,"Insufficient Data",null);
				}
				if(dataObj1.containsTable(tableName)) {
					vlValue = (String)dataObj1.getFirstValue(tableName,columnName);
				}
		  }
		  catch( Exception ex)
		  {
				log.warning("Exception while calling getValidationLogic Value" + ex);
				throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		  }
		  log.finest("VL value: inside my" +vlValue);
		  log.info("getValidationLogicValue Ended");
		  return vlValue;
	  }

  /*
    The vl value for the given vl type is read from the dataobject
    @param : 1) dataObject - dataobject describing vl
    		 2) vlType - int specifying type of vl
       @return : String - vl value
       Functional Dependencies: <vl value> <vl DO>
	*/
	public String getValidationLogicValue(DataObject dataObject, int vlType) throws SyMException
	{
		  log.info("getValidationLogicValue Called..");
		  if (dataObject != null && ! dataObject.isEmpty()) {
			   String tableName = null;
			   String columnName = null;

			   if ( 2 == vlType )
			   {
					tableName = "SiteFilter";
					columnName = "SITE_NAME";
			   }
			   else if( 1 == vlType)
			   {
					tableName = "DomainFilter";
					columnName = "DOMAIN_NAME";
			   }
			   else if( 3 == vlType)
			   {
					tableName = "OUFilter";
					columnName = "OU_NAME";
			   }
			   else if( 9 == vlType)
			   {
					tableName = "ComputerFilter";
					columnName = "COMPUTER_NAME";
			   }
			   else if( 8 == vlType)
			   {
					tableName = "IPAddrFilter";
					columnName = "IP_ADDRESS";
			   }
			   else if( 10 == vlType)
			   {
					tableName = "MacAddrFilter";
					columnName = "MAC_ADDR";
				}
			   else if( 7 == vlType)
			   {
					tableName = "UserFilter";
					columnName = "USER_NAME";
			   }
			   else if( 4 == vlType)
			   {
					tableName = "GroupFilter";
					columnName = "GROUP_NAME";
			   }
				// An unmapped vlType passes a null table name to containsTable. Whatever that
				// raises is caught and wrapped as SyMException 1002.
				String vlValue = null;
				try
				{
			   if(dataObject.containsTable(tableName)) {
				vlValue = (String)dataObject.getFirstValue(tableName,columnName);
		 	   }
				}
				catch( Exception ex)
				{
					log.warning("Exception while calling getValidationLogic Value" + ex);
					throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
				}
		 		log.finest("VL value: " +vlValue);
				log.info("getValidationLogicValue Ended..");
		 		return vlValue;
		  }
		  else
		  {
		 	 log.warning("DataObject was null/empty when trying to determine the ValidationLogic Value");
		 	 throw new SyMException(1002,"Insufficient Data",null);
			  }
	  }

    /**
    * This is the function that returns the List of subnet names for given site
    * @param siteDN String containing the distinguishedName of the site
    * @return List containing the subnetNames
    * @throws SyMException
    */
    private static List getSubnetNamesForSite(String siteDN) throws SyMException
    {
        List subnetList = new ArrayList();    // To store subnet names

        try {
            String baseTableName = "ADResource";
            Table baseTable = new Table(baseTableName);    // Select Table ADResource

            SelectQuery query = new SelectQueryImpl(baseTable);

            // Join ADResource Table with ADSubnetToSiteRel
            query.addJoin(new Join(baseTableName, "ADSubnetToSiteRel", new String[]{"RESOURCE_ID"}, new String[]{"SITE_RESOURCE_ID"}, Join.INNER_JOIN));

            // Join ADSubnetToSiteRel with ADSubnet
            query.addJoin(new Join("ADSubnetToSiteRel", "ADSubnet", new String[]{"SUBNET_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            // Set Criteria
            Column nameCol = new Column(baseTableName, "DN");
            // The trailing false is passed to Criteria; the shown code does not tell whether it
            // controls case sensitivity. Both the ADSubnetToSiteRel join and the ADSubnet join use
            // type 2, so a site with no subnets yields no rows.
            Criteria criteria = new Criteria(nameCol, siteDN, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);

            // A null table with "*" selects the columns of every joined table, so the ADSubnet
            // rows can be read from the result below.
            query.addSelectColumn(new Column(null, "*"));

            DataObject resultDO = SyMUtil.getPersistence().get(query);

            // If the call could not retrieve any data, return the empty list
            if (resultDO.isEmpty()) {
                return subnetList;
            } else {
                // Get all Subnets
                Iterator subnetRows = resultDO.getRows("ADSubnet");

                // Cycle through all Subnets
                while (subnetRows.hasNext()) {
                    Row subnetRow = (Row) subnetRows.next();
                    // SUBNET_ID values are added as they come, and getComputersForSite later casts
                    // each of them to String.
                    subnetList.add(subnetRow.get("SUBNET_ID"));
			    }
            }
        }
        catch (DataAccessException ex) {
            log.log( Level.SEVERE,"Caught exception while retrieving subnet details for given site: " + siteDN, ex);
            throw new SyMException(1002, ex);
        } catch (Exception ex) {
            log.log( Level.SEVERE,"Caught exception while retrieving subnet details for given site: " + siteDN, ex);
            throw new SyMException(1002, ex);
        }
        return subnetList;
    }

    /**
    * This is the function that returns a list containing the names of Computers in the given site (defined by its siteDN)
    * @param siteDN String containing the distinguishedName of the site
    * @return List containing Properties with the name and distinguishedName of each computer
    * @throws SyMException
    */
    public static List getComputersForSite(String siteDN) throws SyMException
    {
        List computerList = new ArrayList();    // To store computer details

        try {

            // Get subnets of the site
            List subnets = getSubnetNamesForSite(siteDN);
            log.info("subnets retrieved from DB: " + subnets);

            int size = subnets.size();

            for(int s = 0;s < size; s++){
                String subnetName = (String)subnets.get(s);

                // Set Criteria for computers, and retrieve the computers in this subnet
                Column col = new Column("ADComputerTCPIP", "IP_SUBNET");
                Criteria criteria = new Criteria(col, subnetName, QueryConstants.EQUAL,false);
                // Resource type 1 is passed to getResourceDetails together with the IP_SUBNET
                // criteria. Only the ADResource rows of the result are read.
                DataObject outDO = ResourceDataProvider.getResourceDetails(1, criteria);

                log.info("computers retrieved from DB: " + outDO + " for subnet: " + subnetName);

                if (!outDO.isEmpty()) {

                    // Get all Resources
                    Iterator resourceRows = outDO.getRows("ADResource");

                    // Cycle through all Resources
                    while (resourceRows.hasNext()) {
                        Row resourceRow = (Row) resourceRows.next();

                        Properties temp = new Properties();
                        // Properties.setProperty does not accept null, as Hashtable rejects null
                        // values. A null NAME or DN therefore fails the whole call as SyMException
                        // 1002.
                        temp.setProperty("name", (String) resourceRow.get("NAME"));
                        temp.setProperty("distinguishedName", (String) resourceRow.get("DN"));
                        computerList.add(temp);
                    }
                }
            }
        }
        catch (DataAccessException ex) {
            log.log( Level.SEVERE,"Caught exception while retrieving computer details for given site: " + siteDN, ex);
            throw new SyMException(1002, ex);
        } catch (Exception ex) {
            log.log( Level.SEVERE,"Caught exception while retrieving computer details for given site: " + siteDN, ex);
            throw new SyMException(1002, ex);
        }

        return computerList;
    }

    /**
    * This method gets the Container resource records/ Computer resource records
    * and forms a vector containing details of Container/ computer DSPath types.
    *
    * @param currentScopeDO - DataObject containing DSPath/ Computer Resource details
    *
    * @return Vector with the details of the existing scope.
    *
    * @throws SyMException
    */
    public Vector getCurrentScope(DataObject currentScopeDO) throws SyMException
    {
        Vector currentScopeVector = new Vector();

        try {
            // A null DataObject throws, and the call ends as SyMException 1001, not the 1002 used
            // elsewhere in this class.
            Iterator iter = currentScopeDO.getRows("ADResource");

                while (iter.hasNext()) {

                Row resourceRow = (Row) iter.next();

                ValidationInfo vlInfo = new ValidationInfo();

                // The resource TYPE is translated through getFilterValue, so type 5 becomes 1 and
                // type 6 becomes 3. Any other type becomes 0, which getValidationLogicValue does
                // not map.
                vlInfo.vlType  = getFilterValue(((Integer)resourceRow.get("TYPE")).intValue());
                vlInfo.vlValue = (String)resourceRow.get("NAME");
                vlInfo.vlDN = (String)resourceRow.get("DN");
                // Current scope entries are always marked as included.
                vlInfo.exclude = false;

                System.out.println("Alex Current Scope: "+vlInfo.vlType +" "+vlInfo.vlDN);
                currentScopeVector.add(vlInfo);
            }

            return currentScopeVector;
        }

        catch (DataAccessException e) {
            log.log(Level.WARNING, "Exception occured while extracting the scope information from DataObject", e);
            throw new SyMException(1001,"Exception occured while extracting the scope information from DataObject",e.fillInStackTrace());
        } catch (Exception ex) {
            log.log(Level.WARNING, "Exception occured while extracting the scope information from DataObject", ex);
            throw new SyMException(1001,"Exception occured while extracting the scope information from DataObject",ex.fillInStackTrace());
        }
    }

    // Maps a resource type to its filter type: 5 -> 1, 6 -> 3, others -> 0
    public static int getFilterValue(int resourceID)
    {
        int returnVal = 0;
        // The results 1 and 3 are the domain and OU codes in getValidationLogicValue, which reads
        // DomainFilter for 1 and OUFilter for 3.
        switch(resourceID)
        {
            case 5:  returnVal = 1;
                                                break;
            case 6: returnVal = 3;
                                                break;

        }
        return returnVal;
    }

}
