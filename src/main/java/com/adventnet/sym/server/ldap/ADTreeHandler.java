/*
 * Reads and prunes the Active Directory tree stored in the Container, ContainerADObjectRel,
 * ADGroupDetails, group member and ManagedCompADContainerObjMapping tables. Each query method
 * builds an all-column SelectQuery and joins toward the table that carries the customer id and
 * domain NetBIOS name. It filters on both, ANDs in the caller's criteria when that is not null,
 * and returns the DataObject from getPersistenceLite. cleanAndDeleteOldEntries picks rows of one
 * resource type left unchanged since a sync began, asks ADAccessProvider whether each name still
 * exists in the domain, and hands the GUIDs of the missing ones to deleteADObjects.
 * addManagedComputerAdObjectRel writes a computer-to-object mapping only after a lookup finds
 * none.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class handles the AD Tree related DB operations like querying the containers, AD objects and groups of a
 * domain, deleting the old entries and adding the relation between managed computers and AD objects.
 */
public class ADTreeHandler 
{
        /**
         * Used by cleanAndDeleteOldEntries; deleteADObjects logs through its own local logger
         * taken from SyMLogger instead.
         */
        Logger somLogger = Logger.getLogger("SoMLogger");
	
	//This method deletes the AD entries of the given type that were not updated since the sync start and are no longer valid in AD

	public void cleanAndDeleteOldEntries(String domainName, Long customerId, int nResType, long synchStartTime)
	{
                somLogger.log(Level.INFO,"Start of cleanAndDeleteOldEntries for resType "+nResType);
		// Stays null if the lookup below throws, and the check after the switch then treats that
		// as nothing to clean.
		DataObject adObjectDO = null;
		String tableName = null;
		Criteria criteria = null;

		try
		{
			// Stale means UPDATED_TIME at or before synchStartTime: with a sync started at 1000, a
			// row last updated at 1000 is checked but one updated at 1001 is not. The domainName
			// argument is matched against DOMAIN_NETBIOS_NAME.
			switch (nResType)
			{
				// container types are kept in the Container table, all other objects in ContainerADObjectRel
				case 5:
				case 6:
				case 9:
					tableName = "Container";
					criteria =  new Criteria(Column.getColumn(tableName, "UPDATED_TIME"), synchStartTime, QueryConstants.LESS_EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn(tableName, "CONTAINER_TYPE"), nResType, QueryConstants.EQUAL));
					adObjectDO = getADContainerDO(customerId, domainName, criteria);
					break;
				// Every other resource type is matched on RESOURCE_TYPE in ContainerADObjectRel,
				// whose rows getADObjectRelDO limits to containers of this customer and domain.
				default:
					tableName = "ContainerADObjectRel";
					criteria =  new Criteria(Column.getColumn(tableName, "UPDATED_TIME"), synchStartTime, QueryConstants.LESS_EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn(tableName, "RESOURCE_TYPE"), nResType, QueryConstants.EQUAL));
					adObjectDO = getADObjectRelDO(customerId, domainName, criteria);
					break;
			}
		}
		catch (DataAccessException ex)
		{
			somLogger.log(Level.SEVERE,"Exception in getting the DO of tableName "+tableName, ex);
		}
		
		// A failed lookup (null) and a lookup with no stale rows both skip validation and deletion
		// entirely.
		if (adObjectDO != null && !adObjectDO.isEmpty())
		{
			try
			{
				// Rows are read from tableName, the table the stale criteria were set on.
				Iterator objItr = adObjectDO.getRows(tableName);
				List objList = new ArrayList();
				while (objItr.hasNext())
				{
					Row objRow = (Row)objItr.next(); 
					// Starts true so that a row is kept when the AD check throws; only a definite
					// false from the check marks it for removal.
					boolean isExists = Boolean.TRUE;
					try
					{
						isExists = ADAccessProvider.getInstance().isValidADObjectName(domainName, (String)objRow.get("NAME"),nResType);
					}
					catch (SyMException ex)
					{
						somLogger.log(Level.SEVERE,"Exception in checking isValidADObjectName", ex);
					}
					if(!isExists)
					{
						somLogger.log(Level.INFO,("Deleting the ad object row.. " + objRow));
						// GUIDs are collected because deleteADObjects matches rows on the GUID
						// column.
						objList.add(objRow.get("GUID"));
					}
				}
				// Called even when no row was missing; deleteADObjects then only logs that nothing
				// was found.
				deleteADObjects(objList, nResType, domainName, customerId);
			}
			catch (DataAccessException ex)
			{
				// A failure while iterating or deleting is logged, and the method still ends
				// normally.
				somLogger.log(Level.SEVERE,"Exception in cleaning up the old entries..", ex);
			}
			
		}
                somLogger.log(Level.INFO,"End of cleanAndDeleteOldEntries for resType "+nResType);
		return;
	}
	

	//This method returns the member sync status rows of the AD groups of the domain
	public DataObject getADGroupMembersSyncStatus(Long customerId, String domainNetBIOSName, Criteria criteria) throws DataAccessException
	{
		// The inner join on GROUP_ID = ADGROUP_ID keeps only status rows whose group has an
		// ADGroupDetails row, which supplies the customer and domain filter.
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ADGroupMembersSyncStatus" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ADGroupMembersSyncStatus", "ADGroupDetails", new String[] { "GROUP_ID" }, new String[] { "ADGROUP_ID" }, Join.INNER_JOIN));
		
		Criteria cri =  new Criteria(Column.getColumn("ADGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ADGroupDetails", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
		
	}

	//This method returns the group member relations of the AD groups of the domain
	public DataObject getADGroupMembersRel(Long customerId, String domainNetBIOSName, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ADGroupMembersRel" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ADGroupMembersRel", "ADGroupDetails", new String[] { "GROUP_ID" }, new String[] { "ADGROUP_ID" }, Join.INNER_JOIN));
		// The second join, ADGROUP_ID = ADOBJECT_ID, also drops member rows whose group has no
		// ContainerADObjectRel entry.
		sQuery.addJoin(new Join("ADGroupDetails", "ContainerADObjectRel", new String[] { "ADGROUP_ID" }, new String[] { "ADOBJECT_ID" }, Join.INNER_JOIN));
		
		Criteria cri =  new Criteria(Column.getColumn("ADGroupDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ADGroupDetails", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
		
	}
	 
	 /**
	  * Returns member relation rows whose member object, found through MEMBER_ID = ADOBJECT_ID,
	  * has one of the given resource types and lies in a container of this customer and domain.
	  * The group's own details are not joined.
	  */
	 public DataObject getADGroupMembersByResourceType(Long customerId, String domainNetBIOSName, Integer[] resourceType, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ADGroupMembersRel" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ADGroupMembersRel", "ContainerADObjectRel", new String[] { "MEMBER_ID" }, new String[] { "ADOBJECT_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] {"CONTAINER_ID"}, new String[] {"CONTAINER_ID"}, Join.INNER_JOIN));
		
		Criteria cri =  new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false));
		  
		// resourceType becomes an IN criterion, so an array of two types keeps members of either
		// type.
		cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), resourceType, QueryConstants.IN));
		
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
	}
	 
	 /**
	  * Groups are tied to a customer and domain through their own object row: ADGROUP_ID joins
	  * ContainerADObjectRel, whose CONTAINER_ID joins Container.
	  */
	 public DataObject getADGroupDetailsDO(long customerId, String domainNetBIOSName, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ADGroupDetails" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ADGroupDetails", "ContainerADObjectRel", new String[] { "ADGROUP_ID" }, new String[] { "ADOBJECT_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
		
		Criteria cri = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"),domainNetBIOSName, QueryConstants.EQUAL,false));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
	}
	
	/**
	 * Returns all object relation rows in containers of this customer and domain.
	 * cleanAndDeleteOldEntries passes its stale-row criteria here for non-container types.
	 */
	public DataObject getADObjectRelDO(long customerId, String domainNetBIOSName, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ContainerADObjectRel" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
		
		Criteria cri =  new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
	}
	
	
	/**
	 * Same as getADObjectRelDO, with an added NAME = compName filter on the object row.
	 */
	public DataObject getADObjectRelWithCompDO(long customerId, String domainNetBIOSName, String compName, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ContainerADObjectRel" ));
		sQuery.addSelectColumn(new Column(null,"*"));
		sQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
		
		Criteria cri =  new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId,QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false));
		cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "NAME"), compName, QueryConstants.EQUAL, false));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		
		 sQuery.setCriteria(cri);
		 DataObject adObjDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
	   	return adObjDO;
	}

	/**
	 * Container carries the customer and domain columns itself, so no join is needed;
	 * cleanAndDeleteOldEntries uses this for the container types.
	 */
	public DataObject getADContainerDO(long customerId, String domainNetBIOSName, Criteria criteria) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("Container"));
		sQuery.addSelectColumn(new Column(null, "*"));
		
		Criteria cri =  new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, QueryConstants.EQUAL, false);
		cri = cri.and(new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
		if (criteria != null)
		{
			cri = cri.and(criteria);
		}
		 sQuery.setCriteria(cri);
		 DataObject adContainerDO = SyMUtil.getPersistenceLite().get(sQuery);
		 
		return adContainerDO;
	}

	/**
	 * Finds the container holding the given object for the customer. Unlike the other lookups, it
	 * applies no domain filter.
	 */
	public DataObject getADContainerObjectDO(long customerId, long adObjectId) throws DataAccessException
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("Container"));
		sQuery.addSelectColumn(new Column(null, "*"));
		sQuery.addJoin(new Join("Container", "ContainerADObjectRel", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
		Criteria cri =  new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "ADOBJECT_ID"), adObjectId, QueryConstants.EQUAL));

		 sQuery.setCriteria(cri);
		 DataObject adContainerDO = SyMUtil.getPersistenceLite().get(sQuery);
	   	return adContainerDO;
	}
	
	//This method deletes the entries present in the guidlist of the nResType, in batches of 50
	public void deleteADObjects(List<Object> guidList, Integer nResType, String domainName, long customerId)
	{
		Criteria customerCri = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		// Every delete below is limited to this customer and domain through the Container columns.
		Criteria domainCri = customerCri.and(new Criteria(Column.getColumn("Container", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false));
		Logger somLogger = SyMLogger.getSoMLogger();					
		try
		{
			// size marks the exclusive end of the next batch, so batches are taken from the end of
			// the list backward.
			int size = guidList.size();
			int startindex=0;
			int endindex=0;
			
		        if (!guidList.isEmpty())
			{
			       do
			       {
				        // With 120 GUIDs the batches are [70,120), [20,70) and [0,20). A negative
				        // start is clamped to 0, and size becomes the new start, so the loop stops
				        // once the batch reaching index 0 is done. An empty list never gets here,
				        // which keeps subList within range.
				        startindex=size-50;
					endindex=size;
					if(startindex<0)
					{
						startindex=0;
					}
					size=startindex;
					List subList=guidList.subList(startindex, endindex);
					
					// First removes matching object rows, joined to Container so the customer and
					// domain filter can apply.
					DeleteQuery deleteQuery = (DeleteQuery)new DeleteQueryImpl("ContainerADObjectRel");
					deleteQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" }, Join.INNER_JOIN));
					deleteQuery.setCriteria(domainCri.and(new Criteria(Column.getColumn("ContainerADObjectRel", "RESOURCE_TYPE"), (Object) nResType, QueryConstants.EQUAL)
							.and(new Criteria(Column.getColumn("ContainerADObjectRel", "GUID"), subList.toArray(), QueryConstants.IN,false))));
					SyMUtil.getPersistenceLite().delete(deleteQuery);
					
					// Then removes Container rows with matching CONTAINER_TYPE and GUID. Both
					// deletes run for every batch, whatever the resource type.
					deleteQuery = new DeleteQueryImpl("Container");
					deleteQuery.setCriteria(domainCri.and(new Criteria(Column.getColumn("Container", "CONTAINER_TYPE"), (Object) nResType, QueryConstants.EQUAL)
												  .and(new Criteria(Column.getColumn("Container", "GUID"), subList.toArray(), QueryConstants.IN,false))));
					SyMUtil.getPersistenceLite().delete(deleteQuery);
				}while(!(size<=0));
				 
				somLogger.log(Level.INFO, "Deleted GUID list of size " + guidList.size() + " for domain " + domainName);
				somLogger.log(Level.FINE, "Successfully deleted Guid List {0} resource type {1} domain name {2} customer id {3}", new Object[] { guidList, nResType, domainName,
				        customerId });
			}
			else
			{
                                somLogger.log(Level.INFO, "No deleted ad objects found for domain " + domainName + " of resource type " + nResType);
			}
		}
		catch (DataAccessException ex)
		{
			// A failure stops the remaining batches from being attempted, and the error is only
			// logged, not thrown.
			somLogger.log(Level.SEVERE,"Exception in delete ADObjects..", ex);
		}
		
	}

	/**
	 * Looks up the mapping between one managed computer and one AD object. The joins through
	 * ContainerADObjectRel and Container let the customer filter apply.
	 */
	private DataObject getManagedCompAdObjRel(Long compResId, Long adObjId, Long custId)
			throws DataAccessException 
	{
		SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("ManagedCompADContainerObjMapping"));
		sQuery.addSelectColumn(new Column(null, "*"));
		sQuery.addJoin(new Join("ManagedCompADContainerObjMapping","ContainerADObjectRel", new String[] { "ADOBJECT_ID" },new String[] { "ADOBJECT_ID" }, Join.INNER_JOIN));
		sQuery.addJoin(new Join("ContainerADObjectRel", "Container", new String[] { "CONTAINER_ID" }, new String[] { "CONTAINER_ID" },Join.INNER_JOIN));
		
		Criteria cri = new Criteria(Column.getColumn("Container", "CUSTOMER_ID"), custId,QueryConstants.EQUAL);
		cri = cri.and(new Criteria(Column.getColumn("ManagedCompADContainerObjMapping", "RESOURCE_ID"), compResId,QueryConstants.EQUAL));
		cri = cri.and(new Criteria(Column.getColumn("ManagedCompADContainerObjMapping", "ADOBJECT_ID"), adObjId,QueryConstants.EQUAL));
		
		sQuery.setCriteria(cri);
		DataObject adContainerDO = SyMUtil.getPersistenceLite().get(sQuery);
		return adContainerDO;
	}
	
	/**
	 * Adds the mapping only when the lookup returns an empty DataObject, so a second call for the
	 * same pair inserts nothing, and a null result adds nothing. The new row goes into the
	 * DataObject returned by the lookup, which is then saved; lookup and save exceptions reach the
	 * caller.
	 */
	public void addManagedComputerAdObjectRel(Long compResId, Long adObjId, Long custId) throws DataAccessException {
		    DataObject adChildObj = getManagedCompAdObjRel(compResId, adObjId, custId);
			if(adChildObj != null && adChildObj.isEmpty())
			{
			
			
				Row compADObjRow = new Row("ManagedCompADContainerObjMapping");
				compADObjRow.set("RESOURCE_ID", compResId);                    
				compADObjRow.set("ADOBJECT_ID", adObjId);
				
				adChildObj.addRow(compADObjRow);
				SyMUtil.getPersistenceLite().add(adChildObj);
			}
	}
	
	
}
