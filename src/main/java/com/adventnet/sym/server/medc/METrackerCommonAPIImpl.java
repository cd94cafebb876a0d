/*
 * Gathers API usage counts for usage tracking. initApiMETrackProperties reads the API mapper XML
 * into shared static lists of "entity.operation" names. getTrackerProperties fills those lists
 * when they are empty, then calls getAPIMETrackJSON once per module to collect the non-zero stored
 * counts for each integration type. It also adds the API Explorer access count and the newest
 * update time from getAPILastAccessTime. incrementMETrackParams is the write side: it classifies
 * one request by integration name or user agent and increments the matching counter.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.json.JSONException;
import org.json.JSONObject;

public class METrackerCommonAPIImpl implements MEDCTracker
{
	private static Logger logger = Logger.getLogger(METrackerCommonAPIImpl.class.getName());
	private static String sourceClass = "METrackerCommonAPIImpl";

	/**
	 * Static lists shared by all instances and filled only by initApiMETrackProperties;
	 * getAPIMETrackJSON reads apiMETrackProperties. Nothing clears them, so each further init call
	 * would append duplicates.
	 */
	static List<String> apiMETrackProperties = new ArrayList<String>();
	static List<String> apiEntityList = new ArrayList<String>();

	public void initApiMETrackProperties()
	{
		String fileName = APIRequestMapper.getAPIFileName();

		String apiProperty = "";
		try
		{
			File file = new File(fileName);
			// When the mapper file is missing the lists stay empty, so every module JSON comes
			// back empty and getTrackerProperties tries loading again on its next call.
			if (file.exists())
			{
				JAXBContext context = JAXBContext.newInstance("com.me.devicemanagement.framework.webclient.api.mapper");
				Unmarshaller un = context.createUnmarshaller();

				RequestMapper requestMapper = (RequestMapper) un.unmarshal(file);

				// Get List of Entity
				List<RequestMapper.Entity> entities = requestMapper.getEntity();
				for (RequestMapper.Entity entity : entities)
				{
					String entityName = entity.getName();

					apiEntityList.add(entityName);

					// Get List of Request
					List<RequestMapper.Entity.Request> requests = entity.getRequest();
					for (RequestMapper.Entity.Request request : requests)
					{
						// The lower-cased URI names the operation only when the request has no
						// operation name; for example, entity "inventory" with URI "/API/Scan"
						// gives "inventory./api/scan".
						String uri = request.getUri().toLowerCase();
						String operationName = request.getOperationName();
						if (operationName == null)
						{
							operationName = uri;
						}

						apiProperty = entityName + "." + operationName;
						apiMETrackProperties.add(apiProperty);
					}
				}
			}
		}

		catch (Exception e)
		{
			// A failure part-way through leaves the lists partly filled, and because they are then
			// non-empty they are not reloaded.
			logger.log(Level.INFO, "Exception occurs while initializinf METrack Properties:", e);
		}
	}

	/**
	 * The checks run in order and the first match wins. An integration name of "APIExplorer" beats
	 * a "ServiceNow" user agent, Spiceworks matches on either field, and anything unmatched is
	 * counted as "GeneralAPI".
	 */
	public static void incrementMETrackParams(Properties meTrackProps) throws Exception
	{
		String integrationName = meTrackProps.getProperty("integrationName");
		String paramName = meTrackProps.getProperty("meTrackParamName");
		String userAgent = meTrackProps.getProperty("userAgent");

		String apiType = "GeneralAPI";

		if (integrationName != null && integrationName.equalsIgnoreCase("APIExplorer"))
		{
			apiType = "APIExplorer";
		}
		else if (userAgent != null && userAgent.equalsIgnoreCase("ServiceNow"))
		{
			apiType = "ServiceNow";
		}
		else if (userAgent != null && userAgent.equalsIgnoreCase("DCSpiceworks")
				|| (integrationName != null && integrationName.equalsIgnoreCase("DCSpiceworks")))
		{
			apiType = "Spiceworks";
		}
		else if (integrationName != null && integrationName.equalsIgnoreCase("Zendesk"))
		{
			apiType = "Zendesk";
		}
		else if (integrationName != null && integrationName.equalsIgnoreCase("Jira"))
		{
			apiType = "Jira";
		}
		else if (integrationName != null && integrationName.equalsIgnoreCase("ServiceDeskPlus"))
		{
			apiType = "SDP";
		}

		paramName = MEDCAPIParamsUtil.appendIntegPrefixToParam(paramName, apiType);

		// The parameter name, now carrying the prefix chosen for apiType, and the type itself go
		// to the shared counter store.
		MEDCAPIParamsUtil.incrementAPIMETrackParams(paramName, apiType);

	}

	@Override
	public Properties getTrackerProperties()
	{
		logger.log(Level.INFO, "METracking for InputAPIForm Starts here");

		// Constants used in METrack Properties JSON List

		String COMMON_API_DETAILS = "CommonAPIDetails";
		String CONFIG_API_DETAILS = "ConfigAPIDetails";
		String INV_API_DETAILS = "InventoryAPIDetails";
		String PATCH_API_DETAILS = "PatchAPIDetails";
		String RC_API_DETAILS = "RCAPIDetails";
		String SHUTDOWN_API_DETAILS = "ShutdownAPIDetails";
		String SOM_API_DETAILS = "SoMAPIDetails";
		String SWD_API_DETAILS = "SwDAPIDetails";
		String SYSMANAGE_API_DETAILS = "SysManagerAPIDetails";
		String TOOLS_API_DETAILS = "ToolsAPIDetails";
		String USERS_API_DETAILS = "UsersAPIDetails";
		String WLAN_API_DETAILS = "WLanAPIDetails";
		String API_EXPLORER_ACCESS_COUNT = "APIExplorerAccessCount";
		String APILastUsedTime = "APILastUsedTime";

		SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Summary starts here......");

		Properties apiMETrackingProps = new Properties();
		try
		{
			// Lazy load: the mapper XML is parsed on the first call, and again only while no
			// properties could be read.
			if (apiMETrackProperties.isEmpty())
			{
				initApiMETrackProperties();
			}

			apiMETrackingProps.put(CONFIG_API_DETAILS, getAPIMETrackJSON("configuration"));
			apiMETrackingProps.put(INV_API_DETAILS, getAPIMETrackJSON("inventory"));
			apiMETrackingProps.put(PATCH_API_DETAILS, getAPIMETrackJSON("patch"));
			apiMETrackingProps.put(RC_API_DETAILS, getAPIMETrackJSON("remotecontrol"));
			apiMETrackingProps.put(SHUTDOWN_API_DETAILS, getAPIMETrackJSON("remoteshutdown"));
			apiMETrackingProps.put(SOM_API_DETAILS, getAPIMETrackJSON("som"));
			apiMETrackingProps.put(SWD_API_DETAILS, getAPIMETrackJSON("swdeployment"));
			apiMETrackingProps.put(SYSMANAGE_API_DETAILS, getAPIMETrackJSON("sysmanager"));
			apiMETrackingProps.put(TOOLS_API_DETAILS, getAPIMETrackJSON("tools"));
			apiMETrackingProps.put(USERS_API_DETAILS, getAPIMETrackJSON("userManagement"));
			apiMETrackingProps.put(WLAN_API_DETAILS, getAPIMETrackJSON("wakeonlan"));

			Properties apiExplorerAccessCount = METrackerUtil.getMETrackParams(API_EXPLORER_ACCESS_COUNT);
			int accessCount = 0;
			// With no stored Explorer count the value stays 0; a non-numeric stored value throws
			// NumberFormatException, which the catch below handles.
			if (!apiExplorerAccessCount.isEmpty())
			{
				accessCount = Integer.parseInt(apiExplorerAccessCount.getProperty(API_EXPLORER_ACCESS_COUNT));
			}
			// The "desktop" module doubles as the common section, which also carries the Explorer
			// access count and the last-used time.
			JSONObject commonJson = getAPIMETrackJSON("desktop");
			commonJson.put(API_EXPLORER_ACCESS_COUNT, accessCount);

			long apiLastAccessTime = getAPILastAccessTime();
			commonJson.put(APILastUsedTime, apiLastAccessTime);

			apiMETrackingProps.put(COMMON_API_DETAILS, commonJson);

			SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Tracking Summary : " + apiMETrackingProps);
		}
		catch (Exception e)
		{
			// On any failure the properties gathered so far are still returned, so later modules
			// or the common section may be missing.
			SyMLogger.info(logger, sourceClass, "getTrackerProperties", "API Usage Tracking Summary Exception : " + e);
		}

		return apiMETrackingProps;
	}

	public JSONObject getAPIMETrackJSON(String moduleName) throws JSONException
	{

		JSONObject apiJSON = new JSONObject();

		// apiPrefix entries line up index by index with apiType
		String[] apiType = { "GeneralAPI", "APIExplorer", "ios", "Android", "ServiceNow", "Spiceworks", "Zendesk", "Jira",
				"ServiceDeskPlus" };
		// Each prefix is joined to the full property name to form the stored counter key, for
		// example "Explorer_" + "inventory.scan" gives "Explorer_inventory.scan".
		String[] apiPrefix = { "API_", "Explorer_", "IOS_", "Android_", "SNOW_", "SPW_", "ZEN_", "Jira_", "SDP_" };

		int jValue, iValue, meTrackCount;
		String propertyName;

		for (iValue = 0; iValue < apiMETrackProperties.size(); iValue++)
		{
			propertyName = apiMETrackProperties.get(iValue);

			// This is a plain prefix match that does not stop at the dot, so any entity whose name
			// begins with moduleName is included too.
			if (propertyName.startsWith(moduleName))
			{
				for (jValue = 0; jValue < apiType.length; jValue++)
				{
					// Nine lookups are made per matching property, one for each type; a
					// non-numeric count throws NumberFormatException out of this method.
					meTrackCount = Integer
							.parseInt(MEDCAPIParamsUtil.getAPIMETrackCount(apiPrefix[jValue] + propertyName, apiType[jValue]));
					// Zero counts are left out, so the JSON holds only keys that have actually
					// been used.
					if (meTrackCount != 0)
					{
						apiJSON.put(apiPrefix[jValue] + propertyName, meTrackCount);
					}
				}
			}
		}

		return apiJSON;
	}

	public long getAPILastAccessTime()
	{
		long lastUpdateTime = 0;
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APIMETrackParams"));
			Column lastupdatedTime = new Column("APIMETrackParams", "LAST_UPDATED_TIME");
			Column apimetrackparamid = new Column("APIMETrackParams", "API_METRACK_PARAM_ID");

			selectQuery.addSelectColumn(lastupdatedTime);
			selectQuery.addSelectColumn(apimetrackparamid);

			List sortList = new ArrayList();
			// Sorting descending on LAST_UPDATED_TIME puts the newest row first, so the first row
			// read below holds the latest access time.
			SortColumn sortColumn = new SortColumn(lastupdatedTime, false);
			sortList.add(sortColumn);
			selectQuery.addSortColumns(sortList);

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (dataObject != null && !dataObject.isEmpty())
			{
				Row row = dataObject.getFirstRow("APIMETrackParams");
				// The column value is unboxed from Long. The method returns 0 when the table is
				// empty or the query fails.
				lastUpdateTime = (Long) row.get("LAST_UPDATED_TIME");

			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception in method last updated time of api: ", e);
		}
		return lastUpdateTime;
	}

}
