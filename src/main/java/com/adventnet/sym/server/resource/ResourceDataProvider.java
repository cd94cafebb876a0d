/*
 * Builds and runs read queries for resources: domain rows from Resource left-joined to ADResource,
 * and managed-computer rows joined to Resource and, in one variant, Computer. getResourceRows
 * narrows by name and type and hands the criteria to getManagedComputerDO. getDomains turns
 * data-access failures into a SyMException, while the computer queries log failures and return
 * null, so their callers must handle a null result.
 */
package com.adventnet.sym.server.resource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.logging.Level;

/**
 * logger and sourceClass are not declared here, so they resolve to members inherited from the base
 * provider.
 */
public class ResourceDataProvider extends com.me.devicemanagement.framework.server.resource.ResourceDataProvider {

	/**
	 * The private constructor prevents instances; every method is static.
	 */
	private ResourceDataProvider() {
	}
	
	/**
	 * Returns domain details from DB.
	 * @return DataObject
	 * @throws SyMException
	 */
	public static DataObject getDomains() throws SyMException {
		String sourceMethod="getDomains";
		
		SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
		// The left join keeps each RESOURCE_TYPE 5 row even when it has no ADResource row.
		query.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
		Column resTypeCol = Column.getColumn("Resource", "RESOURCE_TYPE");
		Criteria criteria = new Criteria(resTypeCol,new Integer(5) ,QueryConstants.EQUAL);
		query.setCriteria(criteria);
		
		query.addSelectColumn(Column.getColumn(null, "*"));
		DataObject resultDO = null;

		try {
			resultDO = SyMUtil.getPersistence().get(query);
		} catch (DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving domain details from DB: ", ex);
			// A DataAccessException is wrapped with code 1002 and the original cause; no other
			// exception type is caught here.
			throw new SyMException(1002, ex
					.getMessage(), ex.fillInStackTrace());
		}
		return resultDO;
	}
	
	public static DataObject getResourceRows(String[] resNameList, boolean isManagedDomain) throws SyMException {
		String sourceMethod = "RDSUtil::updateWithSoMComputer";              
        logger.log(Level.INFO, sourceMethod + " -->  Method starts here ... ");
        DataObject resultDO = null;
        try {
        	// A null or empty name list skips the query and returns null.
        	if(resNameList != null && resNameList.length != 0) {
                logger.log(Level.FINEST, sourceMethod + " --> resource list to be updated in ongoingmeetings table : " + resNameList);
                Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), resNameList, QueryConstants.IN);
                // Only Resource rows whose NAME is in the list and whose RESOURCE_TYPE is 1 are
                // selected.
                Criteria typeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(1), QueryConstants.EQUAL);
                criteria = criteria.and(typeCri);
                // Query failures are logged inside getManagedComputerDO and arrive here as a null
                // result rather than an exception.
                resultDO = ResourceDataProvider.getManagedComputerDO(criteria);
            }
        } catch (Exception exp) {
        	logger.log(Level.INFO, sourceMethod + " -->  Method starts here ... ");
        }
        return resultDO;
	}
	
	/**
	 * Selects all columns of ManagedComputer inner-joined to Resource on RESOURCE_ID and filtered
	 * by the caller's criteria, so only computers that have a Resource row are returned; returns
	 * null when the query throws.
	 */
	public static DataObject getManagedComputerDO(Criteria criteria)
    {
	String sourceMethod = "ResourceDataProvider::getManagedComputerDO";              

        DataObject dataObject = null;
        try
        {
        	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Join resJoin = new Join("ManagedComputer", "Resource",
            new String[] {"RESOURCE_ID"},
            new String[] {"RESOURCE_ID"}, 
            Join.INNER_JOIN);
            selectQuery.addJoin(resJoin);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            dataObject  = SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception ex)
        {
        	logger.log(Level.WARNING, sourceMethod + " --> Exception while getting getManagedComputerDO ", ex);
        }
        return dataObject;
    }
	
	/**
	 * Same query as getManagedComputerDO plus an inner join to Computer, so a row appears only
	 * when ManagedComputer, Resource and Computer all share the RESOURCE_ID; returns null on any
	 * exception.
	 */
	public static DataObject getManagedComputerAgentTypeDO(Criteria criteria)
    {
	String sourceMethod = "ResourceDataProvider::getManagedComputerDO";

        DataObject dataObject = null;
        try
        {
        	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Join resJoin = new Join("ManagedComputer", "Resource",
            new String[] {"RESOURCE_ID"},
            new String[] {"RESOURCE_ID"}, 
            Join.INNER_JOIN);
            Join computerJoin = new Join("ManagedComputer", "Computer",
                    new String[] {"RESOURCE_ID"},
                    new String[] {"RESOURCE_ID"}, 
                    Join.INNER_JOIN);
            selectQuery.addJoin(resJoin);
            selectQuery.addJoin(computerJoin);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.setCriteria(criteria);
            dataObject  = SyMUtil.getPersistence().get(selectQuery);
        }
        catch (Exception ex)
        {
        	logger.log(Level.WARNING, sourceMethod + " --> Exception while getting getManagedComputerDO ", ex);
        }
        return dataObject;
    }
}
