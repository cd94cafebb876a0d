/*
 * Holds a status snapshot for one collection, built entirely in the constructor. It optionally
 * loads the config-data status map, then the target-resource status map, the computable flag and
 * the collection status, through CollectionUtil or CollectionStatusUtil. Each loader logs and
 * swallows its own exception, so a failed load leaves that field at its initial value. Config
 * counts come from the in-memory map. Target, pending and per-status resource counts are queried
 * through StatusUtil on each call, so setResourceIdStatus does not affect them.
 */
package com.adventnet.sym.server.status;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.CollectionUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class CollectionStatusData
{
	
	Long collectionId = null;
	//contains configDataId vs status map
	private Hashtable configDataIdVsStatus = new Hashtable();
	
	//contains resourceId vs status map
	private Hashtable resourceIdVsStatus = new Hashtable();
	
	/**
	 * These are the defaults kept when loading fails: the status is computable and the collection
	 * status is -1.
	 */
	Boolean isStatusComputable = Boolean.TRUE;
	int collectionStatus = -1;
	
	private static Logger logger = Logger.getLogger("CollectionStatusLogger");
	private static final String CLASSNAME = "CollectionStatusData";


	public CollectionStatusData(Long collnId, Boolean loadConfigDatas)
	{
		collectionId = collnId;
		// When loadConfigDatas is false the config map stays empty, so config counts and ids start
		// at zero until setConfigStatus adds entries.
		if(loadConfigDatas)
		{
			loadConfigDataIdsWithStatus();
		}
		loadResourceIdWithStatus();
		setisStatusComputable();
		setCollectionStatus();
	}

	private void setisStatusComputable()
	{
		String methodName = "setisStatusComputable";

		try
		{
			isStatusComputable = CollectionUtil.isCollectionStatusComputable(collectionId);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while setting isStatusComputable for collection: "+collectionId, ex);
		}
	}

	private void setCollectionStatus()
	{
		String methodName = "setCollectionStatus";

		try
		{
			collectionStatus = CollectionUtil.getCollectionStatus(collectionId);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while setting status for collection: "+collectionId, ex);
		}		
	}

	/**
	 * Loads the configDataId vs configStatus map
	 * for this collection
	 */
	private void loadConfigDataIdsWithStatus()
	{
		String methodName = "loadConfigDataIdsWithStatus";

		try
		{
			configDataIdVsStatus = CollectionUtil.getConfigDataIdWithStatus(collectionId);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while loading configDataIdVsStatus for collection: "+collectionId, ex);
		}
	}

	/**
	 * Loads the target resourceId vs status map
	 * for this collection
	 */
	private void loadResourceIdWithStatus()
	{
		String methodName = "loadResourceIdWithStatus";

		try
		{
			resourceIdVsStatus = CollectionStatusUtil.getTargetResourceIdVsStatus(collectionId);
		}
		catch (Exception ex)
		{
			SyMLogger.error(logger, CLASSNAME, methodName, "Caught exception while loading resourceIdVsStatus for collection: "+collectionId, ex);
		}
	}

	public int getTargetResourceCount() throws Exception
	{
		return StatusUtil.getTargetResourcesCountForColln(collectionId, null);
	}

	public int getPendingResourceCount() throws Exception
	{
		// This uses the same count query as getTargetResourceCount, but with status 12 in place of
		// null.
		return StatusUtil.getTargetResourcesCountForColln(collectionId, new Integer(12));
	}
	
	
	public void setConfigStatus(Long configDataId, int status)
	{
		// Hashtable put replaces any earlier status for the same id and rejects a null id with
		// NullPointerException.
		this.configDataIdVsStatus.put(configDataId, new Integer(status));
	}

	public int getConfigStatus(Long configDataId)
	{
		// Ids with no entry return -1, the same value as the collection status default.
		int cfgStatus = -1;

		Integer statusVal = (Integer)configDataIdVsStatus.get(configDataId);
		if(statusVal != null)
		{
			cfgStatus = statusVal.intValue();
		}

		return cfgStatus;
	}

	public int getConfigCount() throws Exception
	{
		int configCount = configDataIdVsStatus.size();
		return configCount;
	}

	public int getConfigCountForStatus(int status) throws Exception
	{
		// The status is boxed so that equals can match the stored Integer values; for example,
		// values {3, 5, 3} with status 3 give 2.
		return getElementCountFromHash(configDataIdVsStatus, new Integer(status));
	}

	public List getConfigDataIds()
	{
		List configDataIds = Collections.list(configDataIdVsStatus.keys());
		return configDataIds;
	}
	
	public void setResourceIdStatus(Long resourceId, int status)
	{
		resourceIdVsStatus.put(resourceId, new Integer(status));
	}

	public int getResourceCountForStatus(int status) throws Exception
	{
		return StatusUtil.getTargetResourcesCountForColln(collectionId, new Integer(status));
	}

	public int getStatusUpdatedResourceCount() throws Exception
	{
		// This counts distinct resource ids, so setting one id twice still counts once.
		int resCount = resourceIdVsStatus.size();
		return resCount;
	}

	private int getElementCountFromHash(Hashtable inputHash, Object matchElement)
	{
		int resultCnt = 0;

		Enumeration e = inputHash.elements();

		while(e.hasMoreElements())
		{
			Object elementVal = e.nextElement();
			// Hashtable never holds null values, so elementVal is never null here.
			if(elementVal.equals(matchElement))
			{
				resultCnt++;
			}
		}
		return resultCnt;
	}

	@Override
	public String toString()
	{
		return "collectionId="+collectionId;
	}
}
