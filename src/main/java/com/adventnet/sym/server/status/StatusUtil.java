/*
 * Answers status and membership questions about configuration collections and config data by
 * building persistence-layer select queries over CollnToResources, ConfigToResources,
 * CfgDataToCollection, UpdatedConfigHistory, AppliedConfigHistory and Resource. List methods load
 * rows into a DataObject through SyMUtil.getPersistence(), turn each Resource row into a Resource
 * holding name, domain and type, and wrap any failure in SyMException code 1001. Most count
 * methods instead run a COUNT(DISTINCT) query on a connection from RelationalAPI, log and swallow
 * query errors, and return whatever count was read. Status definitions are read from
 * ConfigStatusDefn into a shared static map the first time getStatusProps or getStatusLabel runs.
 * Some collection helpers combine others: pending is targets with status 12 or 3 minus inactive
 * ones, and success is status 6 minus status 7, both done by removeResources.
 */
package com.adventnet.sym.server.status;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.resource.Resource;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.CollectionUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.admin.SoMUtil;

/**
 * Static-only helper: the private constructor blocks instances, and the only state is the
 * statusData cache, so every other method reads the database on each call.
 */
public class StatusUtil {

	/**
	 * Name of the java.util.logging logger used by every log call in this class; it is public, so
	 * other classes can reach the same logger through this name.
	 */
	public static final String COLLECTION_STATUS_UPDATE_LOGGER = "CollectionStatusLogger";
	
	/**
	 * Cache from the STATUS_ID value of each row to a Properties holding LABEL, STATUS_NAME and
	 * IMAGE_NAME. Null means not yet loaded; fillStatusData makes it non-null before it reads
	 * anything, so an empty or failed load is kept and is not retried later.
	 */
	private static Hashtable statusData = null;

    /**
     * Both the SyMLogger helper calls and the direct FINEST calls in
     * getAppliedResourcesForCollnInternal write through this logger.
     */
    private static Logger logger = Logger.getLogger(COLLECTION_STATUS_UPDATE_LOGGER);
	
	/**
	 * Passed to SyMLogger together with each method's name so log entries show where they came
	 * from.
	 */
	private static final String CLASSNAME = "StatusUtil";
	
	private StatusUtil() {
		
	}
	
	/**
	 * 
	 * @return Properties
	 */
	public static Properties getStatusProps(int status)  {
		// Loads the cache on the first call; after any load, even an empty or failed one,
		// statusData is non-null and this check no longer triggers.
		if(statusData == null) fillStatusData();

		// The lookup key is boxed as an Integer, so an entry is found only when the STATUS_ID
		// object stored by fillStatusData equals an Integer of the same value.
		Properties retProp =(Properties)statusData.get(new Integer(status));

		// An undefined status gets a new, empty Properties rather than null, so callers can call
		// getProperty without a null check; this empty object is not put into the cache.
		if(retProp == null){
			retProp = new Properties();
		}

		return retProp;
	}
	
	
	
	public static String getStatusLabel(int status) {
		// Starts as the decimal text of the id, so a status with no definition, for example 42,
		// comes back as the string "42".
		String statusLabel = status +"";

		// Same lazy load as getStatusProps; both methods share the one cache.
		if(statusData == null) fillStatusData();

		Properties stProp = (Properties)statusData.get(new Integer(status));
		// When the status is defined, its LABEL replaces the numeric fallback as read from the
		// row.
		if(stProp != null){
			statusLabel = (String) stProp.get("LABEL");
		}

		return statusLabel;
	}

	  /**
	   * Loads the mapping of each status id to its label, status name and
	   * image name (from the DB) into statusData.
	   * */
	private static void fillStatusData(){

		final String methodName = "fillStatusData";
		
		// The map is created before the read, so a read that fails part way leaves callers with
		// the rows loaded up to that point rather than a null map.
		statusData = new Hashtable();
		try{
			// A null criteria loads every row of ConfigStatusDefn into one DataObject.
			DataObject statusDO = SyMUtil.getPersistence().get(
					"ConfigStatusDefn", (Criteria) null);

			// With no rows the map stays empty and, being non-null, is never loaded again, so
			// every lookup falls back to the defaults of the two getters.
			if (statusDO.isEmpty()) {
				SyMLogger.warning(logger, CLASSNAME, methodName, "No status defn available in the DB.");
				return;
			}
			for (Iterator rows = statusDO.getRows("ConfigStatusDefn");
					rows.hasNext();){
				Row statusRow = (Row)rows.next();
				// One Properties per status row, so each definition carries its label, status name
				// and image name together.
				Properties prop = new Properties();
				// Properties extends Hashtable, so a null column value makes put throw
				// NullPointerException; the generic catch below then logs it, and the rows after
				// that one are not loaded.
				prop.put("LABEL", statusRow.get("LABEL"));
				prop.put("STATUS_NAME", statusRow.get("STATUS_NAME"));
				prop.put("IMAGE_NAME", statusRow.get("IMAGE_NAME"));
				// The row's STATUS_ID object itself is the key, which is why getters must look up
				// with an equal Integer.
				statusData.put(statusRow.get("STATUS_ID"), prop);
			}
		}catch (DataAccessException ex){
			// Errors are logged and not thrown, so callers never see a load failure; they only get
			// the default values.
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retriving the status defn from the DB.", ex);
		}
		catch (Exception e){
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retriving the status defn from the DB.", e);
		}

	}
	 
	  
	/**
	 * Method to get the list of target resources for the given collection id and status
	 * 
	 * @param collectionId, Collection Id
	 * @param status, Status of the operation
	 * @return List, List of target resources
	 * @throws {@link SyMException}
	 */
	public static List getTargetResourcesForColln(Long collectionId,
	    Integer status) throws SyMException {

	  final String methodName = "getTargetResourcesForColln";
	  // Filled only from rows that match; an empty result returns this empty list, never null.
	  List resourceList = new ArrayList();
	  try {
	    String baseTblName = "CollnToResources";
	    // The query starts from the CollnToResources link table and inner-joins Resource, so link
	    // rows whose RESOURCE_ID has no Resource row are dropped.
	    Table baseTable = Table.getTable(baseTblName);
	    SelectQuery query = new SelectQueryImpl(baseTable);

	    query.addJoin(new Join(baseTblName, "Resource", new String[] { "RESOURCE_ID" },
	        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

	    // Add Select columns
	    query.addSelectColumn(Column.getColumn("Resource", "*"));

	    // Criteria
	    Column collIdCol = Column.getColumn("CollnToResources", "COLLECTION_ID");
	    // Without a status, every resource linked to the collection is returned, whatever its link
	    // status.
	    Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);

	    if ((status != null)) {
	      // Status criteria; status 12 also takes in resources with status 3.
	      Column statusCol = Column.getColumn("CollnToResources", "STATUS");
	      Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
	      
	      // Worked example: status 12 builds COLLECTION_ID = id AND (STATUS = 12 OR STATUS = 3);
	      // status 6 builds COLLECTION_ID = id AND STATUS = 6.
	      if(status.intValue() == 12){
	          Column statusCol2 = Column.getColumn("CollnToResources", "STATUS");
	          Criteria statusCri2 = new Criteria(statusCol2, new Integer(3), QueryConstants.EQUAL);
	          statusCri = statusCri.or(statusCri2);
	      }
	      
	      // The status part is ANDed onto the collection criterion, so the OR for 12 stays inside
	      // its own group.
	      criteria = criteria.and(statusCri);
	    }

	    query.setCriteria(criteria);

	    // Only Resource columns are selected, so the DataObject holds Resource rows, which are
	    // read back below.
	    DataObject resultDO = SyMUtil.getPersistence().get(query);

	    if (!resultDO.isEmpty()) {
	      for (Iterator rows = resultDO.getRows("Resource"); rows.hasNext();) {
	        Row row = (Row) rows.next();

	        // Each Resource is built from NAME and DOMAIN_NETBIOS_NAME, and RESOURCE_TYPE goes
	        // into the public type field afterwards; RESOURCE_ID is not kept.
	        Resource res = new Resource((String) row.get("NAME"), (String) row.get("DOMAIN_NETBIOS_NAME"));
	        res.type = (Integer) row.get("RESOURCE_TYPE");

	        resourceList.add(res);
	      }
	    }

	    return resourceList;
	  } catch (DataAccessException ex) {
	    SyMLogger.error(logger, CLASSNAME, methodName,
	        "Caught exception while retrieving target resources for collection id: " + collectionId, ex);
	    // Both catch branches log with the collection id and rethrow as SyMException 1001, so
	    // callers see one exception type for any failure.
	    throw new SyMException(1001, ex);
	  } catch (Exception e) {
	    SyMLogger.error(logger, CLASSNAME, methodName,
	        "Caught exception while retrieving target resources for collection id: " + collectionId, e);
	    throw new SyMException(1001, e);
	  }

	}
	
	/**
	 * Method to get the list of target resource id's for the given collection id and status
	 * @param collectionId, Collection Id
	 * @param status, Status of the operation
	 * @return List, List of target resources
	 * @throws {@link SyMException}
	 */
	public static List getTargetResourceIdsForColln(Long collectionId,
	    Integer status, Integer comparator) throws SyMException {

	  final String methodName = "getTargetResourceIdsForColln";
	  // Holds the raw RESOURCE_ID values, not Resource objects.
	  List resourceIdList = new ArrayList();
	  try {
	    String baseTblName = "CollnToResources";

	    // Criteria
	    Column collIdCol = Column.getColumn(baseTblName, "COLLECTION_ID");
	    Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);

	    // When status is null the comparator is never read, so it may be null then; with a
	    // non-null status, a null comparator fails on intValue and comes out as SyMException 1001.
	    if (status != null) {
	      // Criteria for status
	      Column statusCol = Column.getColumn(baseTblName, "STATUS");
	      // comparator takes the place of the QueryConstants.EQUAL used elsewhere, so the caller
	      // picks the operator applied to STATUS; status 12 is not widened to include 3 here.
	      Criteria statusCri = new Criteria(statusCol, status, comparator.intValue());

	      criteria = criteria.and(statusCri);
	    }

	    // No join is needed because RESOURCE_ID is read straight from CollnToResources, so ids
	    // with no Resource row are still returned, unlike getTargetResourcesForColln.
	    DataObject resultDO = SyMUtil.getPersistence().get(baseTblName, criteria);

	    if (!resultDO.isEmpty()) {
	      for (Iterator rows = resultDO.getRows(baseTblName); rows.hasNext();) {
	        Row row = (Row) rows.next();

	        // Values are added as the row returns them, in the column's own object type.
	        resourceIdList.add(row.get("RESOURCE_ID"));
	      }
	    }

	    return resourceIdList;
	  } catch (Exception e) {
	    SyMLogger
	        .error(
	            logger, CLASSNAME, methodName,
	            "Caught exception while retrieving target resources ids for collection id: " + collectionId,
	            e);
	    throw new SyMException(1001, e);
	  }

	}
	
	/**
	 * Method to get the count of target resources for the given collection id and status
	 * 
	 * @param collectionId, Collection Id for which the target resources count has to be retrieved.
	 * @param status, Status of the operation
	 * @return int, Count of target resources
	 * @throws {@link SyMException}
	 */
	public static int getTargetResourcesCountForColln(Long collectionId, Integer status)
			throws SyMException {
		
		final String methodName = "getTargetResourcesCountForColln";
		// Stays 0 if the query fails or yields no value, since the catch blocks below only log.
		int recordCount = 0;
		
		String baseTblName = "CollnToResources";
		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);		
		// The inner join to Resource means only link rows with a matching Resource row are
		// counted.
		query.addJoin(new Join(baseTblName, "Resource", new String[] {  "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
		
		// Criteria
		Column collIdCol = Column.getColumn("CollnToResources", "COLLECTION_ID");
		Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);
		
	     /**
         *  For collections of type 1, count only the resources whose
         *  managed status is 61.
         */
        long resourceType = CollectionUtil.getCollectionType(collectionId).intValue();
        // For a collection of type 1 the extra inner join to ManagedComputer, plus the
        // MANAGED_STATUS criterion, also drops target resources that have no ManagedComputer row
        // at all.
        if (resourceType == 1L) {
            String mcTblName = "ManagedComputer";
            query.addJoin(new Join(baseTblName, mcTblName, new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            Criteria manStatusCriteria = new Criteria(Column.getColumn(mcTblName, "MANAGED_STATUS"), new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
            criteria = criteria.and(manStatusCriteria);
        }
		
		if((status != null)){
		// Status criteria; status 12 also takes in resources with status 3.
		Column statusCol = Column.getColumn("CollnToResources", "STATUS");
		Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
		
		// Same status rule as getTargetResourcesForColln: asking for 12 also counts links with
		// status 3.
		if(status.intValue() == 12){
		      Column statusCol2 = Column.getColumn("CollnToResources", "STATUS");
		      Criteria statusCri2 = new Criteria(statusCol2, new Integer(3), QueryConstants.EQUAL);
		      statusCri = statusCri.or(statusCri2);
		  }
		
		criteria = criteria.and(statusCri);
		}
		// The criteria is set only after both optional parts are ANDed in, so it holds collection,
		// managed status and link status together.
		query.setCriteria(criteria);
				
		// COUNT(DISTINCT Resource.RESOURCE_ID) counts each resource once even if the joins give
		// several rows for it.
		Column selCol = new Column("Resource", "RESOURCE_ID");
		selCol = selCol.distinct();
		selCol = selCol.count();
		query.addSelectColumn(selCol);
		Connection conn = null;
		// The aggregate is read as column 1 of a DataSet from RelationalAPI, on a connection this
		// method opens and must close itself.
		RelationalAPI relapi  = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query,conn);
			
			// The count query yields one row; the loop keeps the last non-null value, and a null
			// value leaves recordCount at 0.
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value != null){
					recordCount = ((Integer)value).intValue();
				}
			}
			// ds.close runs only when the read succeeds; the connection is closed in the finally
			// block on every path.
			ds.close();
		}
		catch (QueryConstructionException ex) {
			// Query construction and SQL errors are logged and swallowed, so the caller gets 0 and
			// cannot tell a failed query from a collection with no matching resources.
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving target resources count for collection Id : "+collectionId, ex);
		}
		catch (SQLException sqlEx) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving target resources count for collection Id : "+collectionId, sqlEx);
		} finally {
			// Errors while closing are ignored, so they cannot replace the returned count.
			try {
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		
		return recordCount;
	}
    
    
    /**
     * This method can be used to get the applied resources for the given collection.
     * If status is null, then all the applied resources are returned irrespective of status.
     * If the status is SUCCESS (6), then the resources for which the configuration was applied
     * successfully, excluding those with a FAILURE (7) entry.
     * Otherwise the resources whose applied status matches the given status.
     * 
     * @param collectionId
     * @param status 
     * @return resource list
     * @throws SyMException
     */
    public static List getAppliedResourcesForColln(Long collectionId, Integer status) throws SyMException{
        // Worked example: if A, B and C have status 6 applied rows and B also has a status 7 row,
        // the result is A and C.
        if (status != null && status.intValue() == 6) {
            // Both lists come from the internal query, so each is already free of equal
            // duplicates.
            List successRes = getAppliedResourcesForCollnInternal(collectionId, status);
            List faliedRes = getAppliedResourcesForCollnInternal(collectionId, new Integer(7));
            // removeResources changes successRes in place and returns it; each status 7 entry
            // removes at most one equal entry.
            successRes = removeResources(successRes, faliedRes);
            return successRes;
        }
        // Any other status, or null for all, goes straight to the single query with no
        // subtraction.
        return getAppliedResourcesForCollnInternal(collectionId, status);
    }    
    
	/**
	 * Method to get the applied resources for the given collection whose status corresponds to the given status
	 * If status is null, then all the applied resources are returned irrespective of status
	 * 
	 * @param collectionId
	 * @param status
	 * @return resource list 
	 * @throws SyMException
	 */
	private static List getAppliedResourcesForCollnInternal(Long collectionId, Integer status) throws SyMException {
		final String methodName = "getAppliedResourcesForCollnInternal";
		// Filled without equal duplicates through isResourceExists; empty when nothing matches.
		List resourceList = new ArrayList();
		try {
        String baseTableName = "CfgDataToCollection";
		    Table baseTable = Table.getTable(baseTableName);
		    SelectQuery query = new SelectQueryImpl(baseTable);
            // Links the collection's config data to UpdatedConfigHistory by CONFIG_DATA_ID; how
            // Resource is reached depends on whether a status filter is asked for.
            query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

            // Criteria for collection Id
            Column collIdCol = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);
            
            // With a status, Resource is joined through AppliedConfigHistory.RESOURCE_ID, so the
            // resources returned are those named on the applied rows that have that STATUS.
            if(status != null){
                query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[] { "HISTORY_ID" }, new String[] { "HISTORY_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("AppliedConfigHistory", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                
                // Add the status criteria
                Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
    	        Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
    	        criteria = criteria.and(statusCri);
            }else{
                // Without a status, resources come from UpdatedConfigHistory.RESOURCE_ID and
                // AppliedConfigHistory is not joined, so resources with history but no applied row
                // are returned too.
                query.addJoin(new Join("UpdatedConfigHistory", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            }
    		    query.setCriteria(criteria);
		    
            // Add Select columns
            query.addSelectColumn(Column.getColumn("Resource", "*"));
		    DataObject resultDO = SyMUtil.getPersistence().get(query);
            // These two messages are logged only at FINEST, but their strings are built on every
            // call, including the query and the whole DataObject as text.
            logger.log(Level.FINEST,"Inside getAppliedResourcesForCollnInternal(): Query used for retrieving applied config for given collectionId: " + collectionId + " and status: " + status + " is: " + query);
            logger.log(Level.FINEST,"Inside getAppliedResourcesForCollnInternal(): Applied config DataObject retrieved for given collectionId: " + collectionId + " and status: " + status + " is " + resultDO);
		    if (!resultDO.isEmpty()) {
		      for (Iterator rows = resultDO.getRows("Resource"); rows.hasNext();) {
		        Row row = (Row) rows.next();
                Resource res = new Resource((String) row.get("NAME"), (String) row.get("DOMAIN_NETBIOS_NAME"));
                res.type = (Integer) row.get("RESOURCE_TYPE");
                
                // isResourceExists scans the list built so far with Resource.equals and keeps the
                // first of any equal entries; each row costs a pass over the list.
                if(!isResourceExists(res, resourceList)){
                    resourceList.add(res);
                }
		      }
		    }

		    return resourceList;    
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied resources for collection id: " + collectionId, ex);
			// Both catch branches log with the collection id and rethrow as SyMException 1001.
			throw new SyMException(1001, ex);
		} catch (Exception e) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied resources for collection id: " + collectionId, e);
			throw new SyMException(1001, e);
		}

	}
	
	/**
	 * Method to get the count of applied resources for the given collection whose status corresponds to the given status
	 * If status is null, then all the applied resources are returned irrespective of status
	 * 
	 * @param collectionId
	 * @param status
	 * @return int
	 * @throws SyMException
	 */
	public static int getAppliedResourcesCountForColln(Long collectionId, Integer status) throws  SyMException {
        int recordCount = 0;    
        // The count is the size of the list from getAppliedResourcesForColln, so status 6 gets the
        // same minus-status-7 rule and duplicates are already gone; all matching resources are
        // loaded to get it.
        List resources = getAppliedResourcesForColln(collectionId, status);
        recordCount = resources.size();
        return recordCount;
	}
	
	/**
	 * Returns the target resources of the collection with status 12 or 3,
	 * excluding the inactive ones.
	 *  
	 * @param collectionId
	 * @return pending resources
	 * @throws SyMException
	 */
    public static List getPendingResourcesForColln(Long collectionId) throws SyMException {
        final String methodName = "getPendingResourcesForColln";
        // Status 12 makes getTargetResourcesForColln also take links with status 3, so both count
        // as pending here.
        List resourceList = getTargetResourcesForColln(collectionId, new Integer(12));
        SyMLogger.debug(logger, CLASSNAME, methodName, "Inside getPendingResourcesForColln(): Target Resources with YET_TO_APPLY: {0}", new Object[]{resourceList});
        // Inactive resources of the collection, whatever their link status, are fetched separately
        // so they can be taken out.
        List inactRes = getInactiveResourcesForColln(collectionId);
        SyMLogger.debug(logger, CLASSNAME, methodName, "Inside getPendingResourcesForColln(): Inactive Resources: {0}", new Object[]{inactRes});
        // One equal entry is removed per inactive resource; the result is the same list object,
        // now shorter.
        resourceList  = removeResources(resourceList, inactRes);
        SyMLogger.debug(logger, CLASSNAME, methodName, "Inside getPendingResourcesForColln(): Pending Resources after removing inactive resources: {0}", new Object[]{resourceList});
        return resourceList;
    }
    
    public static int getPendingResourcesCountForColln(Long collectionId) throws SyMException{
        int recordCount = 0;    
        // Computed in memory from getPendingResourcesForColln, so it follows the same status and
        // inactive rules and throws the same SyMException.
        List resources = getPendingResourcesForColln(collectionId);
        recordCount = resources.size();
        return recordCount;
    }
    
    /**
     * Removes from sourceList the first matching entry of each resource in subList.
     * 
     * @param sourceList
     * @param subList
     * @return sourceList after removal
     */
    private static List removeResources(List sourceList, List subList){
        // Mutates sourceList in place and returns the same object. Example: source [A, A, B] with
        // sub [A] gives [A, B], because the inner loop stops after its first match.
        int subSize=  subList.size();
        for(int s =0;s< subSize;s++){
            Resource subRes = (Resource)subList.get(s);
            // Read again on each outer pass because earlier removals shrink the list; the inner
            // loop breaks right after its one removal, so it never reads past the new end.
            int sourceSize = sourceList.size();
            for(int k=0;k<sourceSize;k++){
                Resource sourceRes = (Resource)sourceList.get(k);
                if(sourceRes.equals(subRes)){
                    // remove(Object) removes by equality, taking out one element before the break.
                    sourceList.remove(sourceRes);
                    break;
                }
            }
        }
        return sourceList;
    }

    /**
     * Returns the inactive resources targeted by the given collection.
     * 
     * @param collectionId
     * @return inactive resources
     * @throws SyMException
     */
    public static List getInactiveResourcesForColln(Long collectionId) throws SyMException {
        final String methodName = "getInactiveResourcesForColln";
        // Filled from Resource rows; empty when the collection has no inactive targets.
        List resourceList = new ArrayList();
        try{
            String baseTblName = "CollnToResources";
            Table baseTable = Table.getTable(baseTblName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            
            // Inner join so the IS_INACTIVE column of the linked Resource row can be tested.
            query.addJoin(new Join(baseTblName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        
            Column collnIdCol = Column.getColumn(baseTblName, "COLLECTION_ID");
            Criteria criteria = new Criteria(collnIdCol, collectionId, QueryConstants.EQUAL);
         
            Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
            // Only links whose Resource row has IS_INACTIVE true match; the link STATUS is not
            // looked at.
            Criteria inactCri = new Criteria(inactCol, new Boolean(true), QueryConstants.EQUAL);
          
            criteria = criteria.and(inactCri);
            query.setCriteria(criteria);
            
            // Selecting Resource columns puts Resource rows into the DataObject for the loop
            // below.
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if(!resultDO.isEmpty()){
                for (Iterator rows = resultDO.getRows("Resource"); rows.hasNext();) {
    		        Row row = (Row) rows.next();
                    Resource res = new Resource((String) row.get("NAME"), (String) row
                            .get("DOMAIN_NETBIOS_NAME"));
                    res.type = (Integer) row.get("RESOURCE_TYPE");
    		        resourceList.add(res);
    		      }
            }
            return resourceList;
        }catch (DataAccessException ex) {
            SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving inactive resources for collection id: " + collectionId, ex);
            // Both catch branches log with the collection id and rethrow as SyMException 1001.
            throw new SyMException(1001, ex);
        } catch (Exception e) {
            SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving inactive resources for collection id: " + collectionId, e);
            throw new SyMException(1001, e);
        }
        
    }
    
    public static int getInactiveResourcesCountForColln(Long collectionId) throws SyMException{
        final String methodName = "getInactiveResourcesCountForColln";
        // Stays 0 when the query fails, since the catch blocks only log.
        int recordCount = 0;
        
        String baseTblName = "CollnToResources";
        Table baseTable = Table.getTable(baseTblName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        
        query.addJoin(new Join(baseTblName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
    
        Column collnIdCol = Column.getColumn(baseTblName, "COLLECTION_ID");
        Criteria criteria = new Criteria(collnIdCol, collectionId, QueryConstants.EQUAL);
     
        Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
        Criteria inactCri = new Criteria(inactCol, new Boolean(true), QueryConstants.EQUAL);
      
        criteria = criteria.and(inactCri);
        query.setCriteria(criteria);
        
        // Counts distinct resource ids with the same join and filter as
        // getInactiveResourcesForColln, without loading rows.
        Column selCol = new Column("Resource", "RESOURCE_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        query.addSelectColumn(selCol);
        
        Connection conn = null;
        RelationalAPI relapi  = RelationalAPI.getInstance();
        try {
            conn = relapi.getConnection();
            DataSet ds = relapi.executeQuery(query,conn);
            
            // One row is expected; the last non-null value wins and a null leaves 0.
            while(ds.next()){
                Object value = ds.getValue(1);
                if(value != null){
                    recordCount = ((Integer)value).intValue();
                }
            }
            ds.close();          
        }

        catch (QueryConstructionException ex) {
            // Errors are logged and swallowed, so a failure returns 0 like a collection with no
            // inactive targets.
            SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving inactive resources count for collection id : "+collectionId, ex);
        }
        catch (SQLException sqlEx) {
            SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving inactive resources count for collection id : "+collectionId, sqlEx);
        } finally {
			// Close errors are ignored; the connection is closed whether or not the query
			// succeeded.
			try {
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
			}
        }
	return recordCount;
    }
                

	
	
	/**
	 * Method to get the list of failed configurations for the given collection id and resource
	 * 
	 * @param collectionId, Collection Id for which the failed configurations has to be retrieved.
	 * @param resource, Resource for which the failed configurations has to be retrieved.
	 * @return List, List of failed configurations
	 * @throws {@link SyMException}
	 */	
	public static List getFailedConfigurations(Long collectionId, Resource resource) throws SyMException {
		
		final String methodName = "getFailedConfigurations";
		List configList = new ArrayList();
		
		// Fixed status 7, the same value getAppliedResourcesForColln subtracts from its status 6
		// result.
		Integer status = new Integer(7);
		
	    try {
	    	String baseTableName = "CfgDataToCollection";
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);

			// Joins
			query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			// The joins run CfgDataToCollection, UpdatedConfigHistory, AppliedConfigHistory,
			// ConfigData, ConfigurationParams, so each label belongs to the config named on a
			// matching applied row.
			query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[] { "HISTORY_ID" }, new String[] { "HISTORY_ID" }, Join.INNER_JOIN));

			query.addJoin(new Join("AppliedConfigHistory", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

			query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[] { "CONFIG_ID" }, new String[] { "CONFIG_ID" }, Join.INNER_JOIN));
			
			// Criteria for collection Id
			Column collIdCol = Column.getColumn(baseTableName, "COLLECTION_ID");
			Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);

			// Criteria for resource Id
			Column resIdCol = Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID");
			// The resource id is looked up from name, domain and type; if no row matches,
			// resourceId is null and that null is passed into this criterion.
			Long resourceId = getResourceId(resource);
			Criteria resIdCri = new Criteria(resIdCol, resourceId, QueryConstants.EQUAL);

			criteria = criteria.and(resIdCri);			
			
			// Criteria for status
			Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
			// Collection, resource and status are all ANDed, so only failures of this one resource
			// in this one collection are returned.
			Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
			
			criteria = criteria.and(statusCri);
			query.setCriteria(criteria);
			
			// Only ConfigurationParams columns are selected; one LABEL is added per
			// ConfigurationParams row in the result.
			query.addSelectColumn(Column.getColumn("ConfigurationParams","*"));
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			
			if(!resultDO.isEmpty()){
				for (Iterator rows = resultDO.getRows("ConfigurationParams"); rows.hasNext();) {
					Row row = (Row) rows.next();
					
					configList.add(row.get("LABEL"));
				}
			}
			return configList;
	    } catch (DataAccessException ex) {
	    	SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving failed configurations for collection id: " + collectionId +" with resource: "+ resource, ex);
	    	// Both catch branches log the collection id and resource, then rethrow as SyMException
	    	// 1001; a failure inside getResourceId reaches the generic branch.
	    	throw new SyMException(1001, ex);
	    } catch (Exception e) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving failed configurations for collection id: " + collectionId + " with resource: "+ resource, e);
			throw new SyMException(1001, e);
		}	
	}

    /**
     * Maps each resource id that has status 7 applied rows in the collection to a comma-joined
     * string of the failed configs' LABEL values; resources for which no label is found get no
     * entry.
     */
    public static Hashtable getFailedConfigurationsForResources(Long collectionId) throws SyMException {

        final String methodName = "getFailedConfigurationsForResources";
        Hashtable resourcesVsFailedCfg = new Hashtable();
        Integer status = new Integer(7);

        try {
            String baseTableName = "CfgDataToCollection";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);

            // Joins
            query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[] { "HISTORY_ID" },
                    new String[] { "HISTORY_ID" }, Join.INNER_JOIN));

            query.addJoin(new Join("AppliedConfigHistory", "ConfigData", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

            query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[] { "CONFIG_ID" },
                    new String[] { "CONFIG_ID" }, Join.INNER_JOIN));

            // Criteria for collection Id
            Column collIdCol = Column.getColumn(baseTableName, "COLLECTION_ID");
            // No resource criterion here: every resource of the collection with a status 7 applied
            // row is covered in one query.
            Criteria criteria = new Criteria(collIdCol, collectionId, QueryConstants.EQUAL);

            // Criteria for status
            Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
            Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);

            criteria = criteria.and(statusCri);

            query.setCriteria(criteria);

            // A null table with "*" selects every column of every joined table, so the DataObject
            // holds rows of all five tables and can be searched below without further queries.
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);

            if (!resultDO.isEmpty()) {
                // One pass per UpdatedConfigHistory row; a resource with several history rows is
                // processed again, and its entry is replaced with the string built on that pass.
                Iterator updatedCfgRows = resultDO.getRows("UpdatedConfigHistory");
                while (updatedCfgRows.hasNext()) {
                    Row updatedCfgRow = (Row) updatedCfgRows.next();
                    Long resourceId = (Long) updatedCfgRow.get("RESOURCE_ID");
                    Column col = Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID");
                    // This criterion and join are used only to filter the DataObject in memory,
                    // not to query the database.
                    Criteria cr = new Criteria(col, resourceId, QueryConstants.EQUAL);
                    Join join1 = new Join("UpdatedConfigHistory", "ConfigData",
                            new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
                    // getRows with a criterion and join returns the ConfigData rows in the
                    // DataObject that are reachable from this resource's history rows.
                    Iterator configRows = resultDO.getRows("ConfigData", cr, join1);
                    String configNames = "";
                    while (configRows.hasNext()) {
                        Row cfgRow = (Row) configRows.next();
                        Integer configId = (Integer) cfgRow.get("CONFIG_ID");
                        // A template row carrying only CONFIG_ID is used to find the matching
                        // ConfigurationParams row in the DataObject.
                        Row configParamRow = new Row("ConfigurationParams");
                        configParamRow.set("CONFIG_ID", configId);
                        Row configParamsRow = resultDO.getRow("ConfigurationParams", configParamRow);
                        String cfgName = (String)configParamsRow.get("LABEL");
                        // Example: labels X then Y give "X,Y"; the first label has no leading
                        // comma.
                        if (configNames.equals("")) {
                            configNames = cfgName;
                        } else {
                            configNames = configNames+","+cfgName;
                        }
                    }
                    // An empty string means no labels were found, so the resource is left out
                    // rather than mapped to "".
                    if(!configNames.equals("")) {
                        resourcesVsFailedCfg.put(resourceId, configNames);
                    }
                }
            }
            return resourcesVsFailedCfg;
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, CLASSNAME, methodName,
                    "Caught exception while retrieving failed configurations for collection id: " + collectionId, ex);
            // Both catch branches log with the collection id and rethrow as SyMException 1001.
            throw new SyMException(1001, ex);
        } catch (Exception e) {
            SyMLogger.error(logger, CLASSNAME, methodName,
                    "Caught exception while retrieving failed configurations for collection id: " + collectionId, e);
            throw new SyMException(1001, e);
        }
    }
	/**
	 * Method to get the resource id for the given resource
	 * 
	 * @param resource, Resource for which the resource id has to be retrieved.
	 * @return Long, Resource Id
	 * @throws {@link SyMException}
	 */		
	private static Long getResourceId(Resource resource) throws SyMException {
		final String methodName = "getResourceId";
		Long resourceId = null;
		try{
			String tableName = "Resource";
			
			Column nameCol = Column.getColumn(tableName, "NAME");
			// A Resource row must match all three of NAME, DOMAIN_NETBIOS_NAME and RESOURCE_TYPE
			// taken from the given Resource.
			Criteria criteria = new Criteria(nameCol, resource.name, QueryConstants.EQUAL);
			
			Column dnameCol = Column.getColumn(tableName, "DOMAIN_NETBIOS_NAME");
			Criteria dnameCri = new Criteria(dnameCol, resource.domainName, QueryConstants.EQUAL);
			criteria = criteria.and(dnameCri);
			
			Column typeCol = Column.getColumn(tableName, "RESOURCE_TYPE");
			Criteria typeCri =  new Criteria(typeCol, new Integer(resource.type), QueryConstants.EQUAL);
			criteria = criteria.and(typeCri);
			
			DataObject resultDO = SyMUtil.getPersistence().get(tableName, criteria);
			
			if(!resultDO.isEmpty()){
				// If several rows match, only the first row's id is used.
				Row row = resultDO.getFirstRow(tableName);
				resourceId = (Long)row.get("RESOURCE_ID");
			}
			
			// Null means no Resource row matched; callers pass it on unchanged.
			return resourceId;
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while getting resource id for resource: "+ resource, ex);
			// Any failure, including a null resource argument, is logged and rethrown as
			// SyMException 1001.
			throw new SyMException(1001, ex);
		} catch (Exception e) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while getting resource id for resource: "+ resource, e);
			throw new SyMException(1001, e);
		}		
	}
	
	/**
	 * Method to check whether the given resource is already exists in the given resource list.
	 * 
	 * @param resource
	 * @param resourceList
	 * @return True if already exist, false otherwise.
	 */
	private static boolean isResourceExists(Resource resource, List resourceList){
		// Linear scan with Resource.equals; an empty list gives false.
		boolean exists = false;
		
		int size = resourceList.size();
		for(int s=0;s<size;s++){
			Resource res = (Resource) resourceList.get(s);
			
			if(res.equals(resource)){
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	
	/**
	 * This method can be used to get the list of target resources for the given config data id
	 * 
	 * @param configDataId, Config Data Id
	 * @return List, List of target resources
	 * @throws {@link SyMException}
	 */
	public static List getTargetResources(Long configDataId) throws SyMException {
        final String methodName = "getTargetResources";
		// Empty when no target matches; otherwise one entry per Resource row in the result.
		List resourceList = new ArrayList();
        try {
            String baseTblName = null;
            Criteria criteria = null;
    		// A config data id that belongs to a collection gets its targets from
    		// CollnToResources; otherwise they come from ConfigToResources directly.
    		// getTargetResourcesCount, getPendingResources, getPendingResourcesCount,
    		// getInactiveResources and getInactiveResourcesCount make the same choice.
    		Long collId = ConfigUtil.getCollectionId(configDataId);
            if(collId != null) {
                baseTblName = "CollnToResources";
                
                Column collIdCol = Column.getColumn("CollnToResources", "COLLECTION_ID");
                criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);
                
                // Within a collection only resources whose RESOURCE_TYPE equals the config's type
                // count as targets; for example, a config type of 2 keeps only linked Resource
                // rows with RESOURCE_TYPE 2.
                Integer typeVal = ConfigUtil.getConfigType(configDataId);
                Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
                Criteria typeCri =  new Criteria(typeCol, typeVal, QueryConstants.EQUAL);
                criteria = criteria.and(typeCri);
            } else {
                baseTblName = "ConfigToResources";
                
                Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
                // Outside a collection there is no type filter: every resource linked to the
                // config data id is a target.
                criteria = new Criteria(cfgIdCol, configDataId, QueryConstants.EQUAL);
            }
            
            // The criterion may refer to Resource.RESOURCE_TYPE, so the Resource join below is
            // needed in the collection case.
            Table baseTable = Table.getTable(baseTblName);
    		  SelectQuery query = new SelectQueryImpl(baseTable);
    		  query.addJoin(new Join(baseTblName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            
    		  if (!resultDO.isEmpty()) {
    		    for (Iterator rows = resultDO.getRows("Resource"); rows.hasNext();) {
    		        Row row = (Row) rows.next();
    		        Resource res = new Resource((String) row.get("NAME"), (String) row.get("DOMAIN_NETBIOS_NAME"));
    		        res.type = (Integer) row.get("RESOURCE_TYPE");
    		        resourceList.add(res);
    		      }
    		    }
            return resourceList;
        } catch (DataAccessException ex) {
          SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving target resources for config data id: " + configDataId, ex);
          // Both catch branches log with the config data id and rethrow as SyMException 1001.
          throw new SyMException(1001, ex);
        } catch (Exception e) {
          SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving target resources for config data id: " + configDataId, e);
          throw new SyMException(1001, e);
        } 
	}
	
	/**
	 * This method can be used to get the count of target resources for the given config data id
	 * 
	 * @param configDataId, Config Data Id
	 * @return int, Count of target resources
	 * @throws {@link SyMException}
	 */
	public static int getTargetResourcesCount(Long configDataId) throws SyMException {
		
		final String methodName = "getTargetResourcesCount";
		int recordCount = 0;

		String baseTblName = null;
		Criteria criteria = null;
		// These ConfigUtil calls sit outside the try block below, so anything they throw
		// propagates directly instead of being logged here.
		Long collId = ConfigUtil.getCollectionId(configDataId);
		if (collId != null) {
			baseTblName = "CollnToResources";

			Column collIdCol = Column.getColumn("CollnToResources",
					"COLLECTION_ID");
			criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);

			Integer typeVal = ConfigUtil.getConfigType(configDataId);
			Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
			Criteria typeCri = new Criteria(typeCol, typeVal,
					QueryConstants.EQUAL);
			criteria = criteria.and(typeCri);
		} else {
			baseTblName = "ConfigToResources";

			Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
			criteria = new Criteria(cfgIdCol, configDataId,
					QueryConstants.EQUAL);
		}

		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join(baseTblName, "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));

		query.setCriteria(criteria);

		// COUNT(DISTINCT Resource.RESOURCE_ID) over the same tables and criteria as
		// getTargetResources, without loading rows.
		Column selCol = new Column("Resource", "RESOURCE_ID");
		selCol = selCol.distinct();
		selCol = selCol.count();
		query.addSelectColumn(selCol);
		Connection conn = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);

			// The last non-null value read wins; a failed query leaves 0.
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount = ((Integer) value).intValue();
				}
			}
			ds.close();
		}

		catch (QueryConstructionException ex) {
			// Errors are logged and swallowed, so a failure returns 0 like a config with no
			// targets.
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving target resources count for configDataId : "
									+ configDataId, ex);
		} catch (SQLException sqlEx) {
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving target resources count for configDataId : "
									+ configDataId, sqlEx);
		} finally {
			// Close errors are ignored; the connection is closed on every path.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}

		return recordCount;
	}

	/**
	 * This method can be used to get the applied resources for the config data Id.
	 * If status is null, then all the applied resources are returned irrespective of status.
	 * Otherwise only the resources whose applied status matches the given status are returned.
	 * 
	 * @param configDataId
	 * @param status
	 * @return resource list
	 * @throws SyMException
	 */
	public static List getAppliedResources(Long configDataId, Integer status) throws SyMException {
		final String methodName = "getAppliedResources";
		List resourceList = new ArrayList();		
			
		try {			
			// Starts from UpdatedConfigHistory for this config data id, not from the target
			// tables, so it covers any resource that has a history row for the config.
			String baseTableName = "UpdatedConfigHistory";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(new Join(baseTableName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));	
			
			// Criteria for Config Data Id
			Column cfgIdCol = Column.getColumn(baseTableName, "CONFIG_DATA_ID");
			Criteria criteria = new Criteria(cfgIdCol, configDataId, QueryConstants.EQUAL);
            
            // With a status, only history rows whose AppliedConfigHistory row has that STATUS are
            // kept; without one, AppliedConfigHistory is not joined.
            if(status != null){
                query.addJoin(new Join(baseTableName, "AppliedConfigHistory", new String[] { "HISTORY_ID" }, new String[] { "HISTORY_ID" }, Join.INNER_JOIN));
                
                // Add the status criteria
                Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
                Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
                criteria = criteria.and(statusCri);
            }
            
			query.addSelectColumn(Column.getColumn("Resource", "*"));			
			query.setCriteria(criteria);
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			
			if (!resultDO.isEmpty()) {
				// Rows are added without the isResourceExists check used by
				// getAppliedResourcesForCollnInternal.
				for (Iterator rows = resultDO.getRows("Resource"); rows.hasNext();) {
					Row row = (Row) rows.next();
					Resource res = new Resource((String) row.get("NAME"), (String) row.get("DOMAIN_NETBIOS_NAME"));
                res.type = (Integer) row.get("RESOURCE_TYPE");
                resourceList.add(res);
				}
			}

            return resourceList;			
		}catch (DataAccessException ex) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied resources for config data id: " + configDataId, ex);
			// Both catch branches log with the config data id and rethrow as SyMException 1001.
			throw new SyMException(1001, ex);
		} 
		catch (Exception e) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied resources for config data id: " + configDataId, e);
			throw new SyMException(1001, e);
		} 
	}
	
	/**
	 * This method can be used to get the count of applied resources for the config data Id.
	 * If status is null, then all the applied resources are counted irrespective of status.
	 * Otherwise only the resources whose applied status matches the given status are counted.
	 * 
	 * @param configDataId
	 * @param status
	 * @return count of applied resources
	 * @throws SyMException
	 */
	public static int getAppliedResourcesCount(Long configDataId, Integer status) throws SyMException {
		final String methodName = "getAppliedResourcesCount";
		int recordCount = 0;
		
		// The count is taken from UpdatedConfigHistory itself with no join to Resource.
		String baseTableName = "UpdatedConfigHistory";
	    Table baseTable = Table.getTable(baseTableName);
	    SelectQuery query = new SelectQueryImpl(baseTable);
		// Criteria for Config Data Id
		Column cfgIdCol = Column.getColumn(baseTableName, "CONFIG_DATA_ID");
		Criteria criteria = new Criteria(cfgIdCol, configDataId, QueryConstants.EQUAL);
		
        // The AppliedConfigHistory join is added only for a status filter, so a null status counts
        // every resource with a history row for the config.
        if(status != null) {
            // Join to status table
            query.addJoin(new Join(baseTableName, "AppliedConfigHistory", new String[] { "HISTORY_ID" }, new String[] { "HISTORY_ID" }, Join.INNER_JOIN));            
            // Add the status criteria
            Column statusCol = Column.getColumn("AppliedConfigHistory", "STATUS");
            Criteria statusCri = new Criteria(statusCol, status, QueryConstants.EQUAL);
            criteria = criteria.and(statusCri);
        }   		
		query.setCriteria(criteria);
				
		// COUNT(DISTINCT UpdatedConfigHistory.RESOURCE_ID) counts each resource once even when it
		// has several history or applied rows.
		Column selCol = new Column(baseTableName, "RESOURCE_ID");
		selCol = selCol.distinct();
		selCol = selCol.count();
		query.addSelectColumn(selCol);
		Connection conn = null;
		RelationalAPI relapi  = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query,conn);
			
			// One row is expected; the last non-null value wins and a null leaves 0.
			while(ds.next()){
				Object value = ds.getValue(1);
				if(value != null){
					recordCount = ((Integer)value).intValue();
				}
			}
			ds.close();
		}
		catch (QueryConstructionException ex) {
			// Errors are logged with the config data id and status and then swallowed, so a
			// failure returns 0.
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied configuration count for given configDataId : "+configDataId + " for status: " + status, ex);
		}
		catch (SQLException sqlEx) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving applied configuration count for given configDataId : "+configDataId + " for status: " + status, sqlEx);
		} finally {
			try {
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
			}
		}
		
		return recordCount;		
	}
	
	/**
	 * This method returns the pending resources for the given config data id.
	 * Pending resources are active resources with no entry in UpdatedConfigHistory for that config.
	 *     
	 * @param configDataId
	 * @return pending resources
	 * @throws SyMException
	 */
	public static List getPendingResources(Long configDataId) throws SyMException {
		final String methodName = "getPendingResources";
		List resourceList = new ArrayList();
		
		try {
            String baseTblName = null;
            Criteria criteria = null;
			Long collId = ConfigUtil.getCollectionId(configDataId);
			// Same target choice as getTargetResources: collection links filtered by the config's
			// type, or the config's own ConfigToResources links.
			if(collId != null) {
                baseTblName = "CollnToResources";
    		    Column collIdCol = Column.getColumn("CollnToResources", "COLLECTION_ID");
    		    criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);
    		    
                Integer typeVal = ConfigUtil.getConfigType(configDataId);
                Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
                Criteria typeCri =  new Criteria(typeCol, typeVal, QueryConstants.EQUAL);
                criteria = criteria.and(typeCri);
			} else {
                baseTblName = "ConfigToResources";
                
                Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
                criteria = new Criteria(cfgIdCol, configDataId, QueryConstants.EQUAL);
			}
			
            Table baseTable = Table.getTable(baseTblName);
		    SelectQuery query = new SelectQueryImpl(baseTable);
		    
			// Resource is inner-joined so the IS_INACTIVE test below has a row to read.
			query.addJoin(new Join(baseTblName, "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			// The LEFT JOIN with an UpdatedConfigHistory.RESOURCE_ID equal-null criteria keeps
			// only resources that have no history row. The join is on RESOURCE_ID and this
			// config data id, so only history for this config excludes the resource.
			Criteria histJoinCri = new Criteria(Column.getColumn(baseTblName, "RESOURCE_ID"), Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), QueryConstants.EQUAL);
			histJoinCri = histJoinCri.and(new Criteria(Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL));
			query.addJoin(new Join(baseTblName, "UpdatedConfigHistory", histJoinCri, Join.LEFT_JOIN));			
			
			// Criteria for resources without an UpdatedConfigHistory entry
			Column resIdCol = Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID");
			Criteria resIdCri = new Criteria(resIdCol, null, QueryConstants.EQUAL);
			
			criteria = criteria.and(resIdCri);
			
			// Criteria to exclude inactive resources
			Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
			// IS_INACTIVE false drops inactive targets. Example: targets A (active, no history), B
			// (active, history for this config) and C (inactive) give just A.
			Criteria inactCri = new Criteria(inactCol, new Boolean(false), QueryConstants.EQUAL);
			
			criteria = criteria.and(inactCri);
			query.setCriteria(criteria);

            // Add Select columns
            query.addSelectColumn(Column.getColumn("Resource", "*"));
          
			// Only Resource columns are selected, so the DataObject holds Resource rows for the
			// loop below.
			DataObject resultDO = SyMUtil.getPersistence().get(query);

			if (!resultDO.isEmpty()) {
				for (Iterator rows = resultDO
						.getRows("Resource"); rows.hasNext();) {
					Row row = (Row) rows.next();

					Resource res = new Resource((String) row.get("NAME"),
							(String) row.get("DOMAIN_NETBIOS_NAME"));
					res.type = (Integer) row.get("RESOURCE_TYPE");

					resourceList.add(res);
				}
			}

			return resourceList;
			
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving pending resources for config data id: " + configDataId, ex);
			// Both catch branches log with the config data id and rethrow as SyMException 1001.
			throw new SyMException(1001, ex);
		} catch (Exception e) {
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while retrieving pending resources for config data id: " + configDataId, e);
			throw new SyMException(1001, e);
		} 
		
	}
	
	/**
	 * This method returns the count of pending resources.
	 * Pending resources are active resources with no entry in UpdatedConfigHistory.
	 * 
	 * @param configDataId
	 * @return count of pending resources
	 * @throws SyMException
	 */
	public static int getPendingResourcesCount(Long configDataId)
			throws SyMException {
		final String methodName = "getPendingResourcesCount";
		// Stays 0 when the query fails, since the catch blocks only log.
		int recordCount = 0;
		
		String baseTblName = null;
		Criteria criteria = null;
		// Same target choice as getPendingResources, made outside the try, so ConfigUtil errors
		// propagate directly.
		Long collId = ConfigUtil.getCollectionId(configDataId);
		if (collId != null) {
			baseTblName = "CollnToResources";

			Column collIdCol = Column.getColumn("CollnToResources",
					"COLLECTION_ID");
			criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);

			Integer typeVal = ConfigUtil.getConfigType(configDataId);
			Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
			Criteria typeCri = new Criteria(typeCol, typeVal,
					QueryConstants.EQUAL);
			criteria = criteria.and(typeCri);
		} else {
			baseTblName = "ConfigToResources";

			Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
			criteria = new Criteria(cfgIdCol, configDataId,
					QueryConstants.EQUAL);
		}

		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);

		query.addJoin(new Join(baseTblName, "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));
		query.addJoin(new Join(baseTblName, "UpdatedConfigHistory",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN));

		// Criteria for resources without an UpdatedConfigHistory entry
		Column resIdCol = Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID");
		// A null value with EQUAL on the left-joined column keeps only the rows for which the join
		// found no history row.
		Criteria resIdCri = new Criteria(resIdCol, null, QueryConstants.EQUAL);

		criteria = criteria.and(resIdCri);

		// Criteria to exclude inactive resources
		Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
		Criteria inactCri = new Criteria(inactCol, new Boolean(false),
				QueryConstants.EQUAL);

		criteria = criteria.and(inactCri);
		query.setCriteria(criteria);

		// COUNT(DISTINCT Resource.RESOURCE_ID) counts each resource once even when the joins give
		// several rows for it.
		Column selCol = new Column("Resource", "RESOURCE_ID");
		selCol = selCol.distinct();
		selCol = selCol.count();
		query.addSelectColumn(selCol);

		Connection conn = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);

			// One row is expected; the last non-null value wins and a null leaves 0.
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount = ((Integer) value).intValue();
				}
			}
			ds.close();
		}

		catch (QueryConstructionException ex) {
			// Errors are logged and swallowed, so a failure returns 0 like a config with nothing
			// pending.
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving pending resources count for given configDataId : "
									+ configDataId, ex);
		} catch (SQLException sqlEx) {
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving pending resources count for given configDataId : "
									+ configDataId, sqlEx);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}

		return recordCount;

	}
	
	/**
	 * This method returns the inactive resources targeted by the given config data id.
	 *  
	 * @param configDataId
	 * @return inactive resources
	 * @throws SyMException
	 */
	public static List getInactiveResources(Long configDataId)
			throws SyMException {
		final String methodName = "getInactiveResources";
		// Empty when no inactive target matches.
		List resourceList = new ArrayList();
		
		try {
			String baseTblName = null;
			Criteria criteria = null;
			Long collId = ConfigUtil.getCollectionId(configDataId);
			// Same target choice as getTargetResources: collection links filtered by the config's
			// type, or ConfigToResources links.
			if (collId != null) {
				baseTblName = "CollnToResources";

				Column collIdCol = Column.getColumn("CollnToResources",
						"COLLECTION_ID");
				criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);

				Integer typeVal = ConfigUtil.getConfigType(configDataId);
				Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
				Criteria typeCri = new Criteria(typeCol, typeVal,
						QueryConstants.EQUAL);
				criteria = criteria.and(typeCri);
			} else {
				baseTblName = "ConfigToResources";

				Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
				criteria = new Criteria(cfgIdCol, configDataId,
						QueryConstants.EQUAL);
			}

			Table baseTable = Table.getTable(baseTblName);
		    SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(new Join(baseTblName, "Resource",
					new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));

			// Criteria to include only inactive resources
			Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
			// Only rows with IS_INACTIVE true match; history and applied status are not looked at.
			Criteria inactCri = new Criteria(inactCol, new Boolean(true),
					QueryConstants.EQUAL);

			criteria = criteria.and(inactCri);
			query.setCriteria(criteria);

			query.addSelectColumn(Column.getColumn("Resource", "*"));
			DataObject resultDO = SyMUtil.getPersistence().get(query);

			if (!resultDO.isEmpty()) {
				for (Iterator rows = resultDO
						.getRows("Resource"); rows.hasNext();) {
					Row row = (Row) rows.next();

					Resource res = new Resource((String) row.get("NAME"),
							(String) row.get("DOMAIN_NETBIOS_NAME"));
					res.type = (Integer) row.get("RESOURCE_TYPE");

					resourceList.add(res);
				}
			}

			return resourceList;

		} catch (DataAccessException ex) {
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving inactive resources for config data id: "
									+ configDataId, ex);
			// Both catch branches log with the config data id and rethrow as SyMException 1001.
			throw new SyMException(1001, ex);
		} catch (Exception e) {
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving inactive resources for config data id: "
									+ configDataId, e);
			throw new SyMException(1001, e);
		}
	}
	
	/**
	 * This method returns the count of inactive resources targeted by the given config data id.
	 *   
	 * @param configDataId
	 * @return count of inactive resources
	 * @throws SyMException
	 */
	public static int getInactiveResourcesCount(Long configDataId)
			throws SyMException {
		final String methodName = "getInactiveResourcesCount";
		int recordCount = 0;

		String baseTblName = null;
		Criteria criteria = null;
		// Same target choice as getInactiveResources, made outside the try, so ConfigUtil errors
		// propagate directly.
		Long collId = ConfigUtil.getCollectionId(configDataId);
		if (collId != null) {
			baseTblName = "CollnToResources";

			Column collIdCol = Column.getColumn("CollnToResources",
					"COLLECTION_ID");
			criteria = new Criteria(collIdCol, collId, QueryConstants.EQUAL);

			Integer typeVal = ConfigUtil.getConfigType(configDataId);
			Column typeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
			Criteria typeCri = new Criteria(typeCol, typeVal,
					QueryConstants.EQUAL);
			criteria = criteria.and(typeCri);
		} else {
			baseTblName = "ConfigToResources";

			Column cfgIdCol = Column.getColumn(baseTblName, "CONFIG_DATA_ID");
			criteria = new Criteria(cfgIdCol, configDataId,
					QueryConstants.EQUAL);
		}

		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join(baseTblName, "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN));

		// Criteria to include only inactive resources
		Column inactCol = Column.getColumn("Resource", "IS_INACTIVE");
		Criteria inactCri = new Criteria(inactCol, new Boolean(true),
				QueryConstants.EQUAL);

		criteria = criteria.and(inactCri);
		query.setCriteria(criteria);

		// Counts distinct inactive resource ids over the same tables and criteria as
		// getInactiveResources, without loading rows.
		Column selCol = new Column("Resource", "RESOURCE_ID");
		selCol = selCol.distinct();
		selCol = selCol.count();
		query.addSelectColumn(selCol);

		Connection conn = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);

			// The last non-null value read wins; a failed query leaves 0.
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount = ((Integer) value).intValue();
				}
			}
			ds.close();
		}

		catch (QueryConstructionException ex) {
			// Errors are logged and swallowed, so a failure returns 0 like a config with no
			// inactive targets.
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving inactive resources count for given configDataId : "
									+ configDataId, ex);
		} catch (SQLException sqlEx) {
			SyMLogger
					.error(
							logger,
							CLASSNAME,
							methodName,
							"Caught exception while retrieving inactive resources count for given configDataId : "
									+ configDataId, sqlEx);
		} finally {
			// Close errors are ignored; the connection is closed whether or not the query
			// succeeded.
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
		}

		return recordCount;
	}    
}
