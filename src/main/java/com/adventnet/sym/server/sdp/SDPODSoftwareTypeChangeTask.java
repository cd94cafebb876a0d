/*
 * Pushes a "Managed" software type to SDPOD for installed software whose local SW_TYPE is 1. The
 * scheduler set up by createSoftwareTypeChanginginSDPODTask calls executeTask. It reads InvSW rows
 * joined to InvSWInstalled and groups their names into batches. For each batch,
 * getSoftwareDetailsfromSDPOD finds the matching SDPOD records with a GET and sends one PUT that
 * sets all their ids to "Managed". When isSuccessResponse accepts that PUT, the current time is
 * stored under SDPOD_SWTYPE_UPDATETIME, and later incremental runs read it back as their lower
 * bound. The work runs only when both integration flags are on and the posting mode is "managed".
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPODSoftwareTypeChangeTask implements SchedulerExecutionInterface{

	public static final String TASK_NAME = "SDPODSoftwareTypeChangeTask";
	
	private static Logger logger= Logger.getLogger("SDPODIntegrationLog");
	
	private static SDPODSoftwareTypeChangeTask instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static SDPODSoftwareTypeChangeTask getInstance() {
		if (instance == null) {
			instance = new SDPODSoftwareTypeChangeTask();
		}
		return instance;
	}
	
	@Override
	public void executeTask(Properties taskProps) {
		Long startTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO, "********** SDPODSoftwareTypeChangeTask to SDPOD Task is invoked at "+ startTime+" **********");
		try {
			boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
			boolean bServiceDeskODAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
			String swTypePost = SolutionUtil.getInstance().getSWTypePostingtoSDPOD();
			// All three conditions must hold, with "managed" matched case-insensitively; otherwise
			// the task only logs its start time and returns.
			if(bServiceDeskODAssetEnabled && bserviceDeskODEnabled && (swTypePost != null && swTypePost.equalsIgnoreCase("managed"))){
				String tableName = "InvSW";
				SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
				// The inner join drops any software that has no InvSWInstalled row, so only
				// software installed on at least one computer is considered.
				query.addJoin(new Join(tableName, "InvSWInstalled", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
				ArrayList columnList = new ArrayList();
				columnList.add(new Column("InvSW", "SOFTWARE_ID")); 
				columnList.add(new Column("InvSWInstalled", "SOFTWARE_ID")); 
				columnList.add(new Column("InvSWInstalled", "COMPUTER_ID"));
				columnList.add(new Column("InvSW", "SOFTWARE_NAME"));
				columnList.add(new Column("InvSW", "SW_TYPE"));
				query.addSelectColumns(columnList);
				String swTypeUpdatedTime = SolutionUtil.getInstance().getLastSWTypeUpdateTime();
				String fullSWTypeScan = taskProps.getProperty("fullSWTypeScan");
				// Incremental mode applies when a checkpoint exists and fullSWTypeScan is not "1":
				// only SW_TYPE 1 rows with UPDATED_TIME at or after the checkpoint are read. A
				// missing checkpoint or fullSWTypeScan=1 reads every SW_TYPE 1 row. The checkpoint
				// must parse as a long; otherwise the NumberFormatException reaches the outer
				// catch and the run ends.
				if(swTypeUpdatedTime != null && ( fullSWTypeScan == null || !fullSWTypeScan.equalsIgnoreCase("1"))){
					Criteria softwareCrit = new Criteria(new Column("InvSW", "SW_TYPE"), new Integer(1), QueryConstants.EQUAL);
					Criteria timeCrit = new Criteria(new Column("InvSW","UPDATED_TIME"),Long.valueOf(Long.parseLong(swTypeUpdatedTime)),QueryConstants.GREATER_EQUAL);
					softwareCrit =  softwareCrit.and(timeCrit);
					query.setCriteria(softwareCrit);
				}else{
					Criteria softwareCrit = new Criteria(new Column("InvSW", "SW_TYPE"), new Integer(1), QueryConstants.EQUAL);
					query.setCriteria(softwareCrit);
				}
				query.setDistinct(true);
				DataObject dataObject = SyMUtil.getPersistence().get(query);
				// Counts only the InvSW rows in the result, which are the rows the loop below
				// walks, one name per row.
				int size = dataObject.size(tableName);
				logger.log(Level.INFO,"Total number of commerial softwares :" +size );
				int softwareCount=0;
				if(dataObject !=null && size > 0){
					JSONArray softwareArray = new JSONArray();
					Iterator softwareIter = dataObject.getRows(tableName);
					while(softwareIter.hasNext()){
						// An exception for one row, such as a failed cast or an interrupted sleep,
						// is logged and the loop goes on with the next row.
						try{
							Row row = (Row) softwareIter.next();
							String softwareName = (String) row.get("SOFTWARE_NAME");
							softwareArray.put(softwareName);
							softwareCount++;
							
							// send software names in batches of 50, pausing between batches
							if(softwareCount == 50 || softwareCount > 50){
								logger.log(Level.INFO,"Software list   :"+ softwareArray);
								String responseString = getSoftwareDetailsfromSDPOD(softwareArray,softwareCount);
								logger.log(Level.INFO,"Response for softwareType change :"+ responseString);
								softwareArray = new JSONArray();
								softwareCount =0;
								// Waits one minute before building the next batch. For example,
								// 120 names give two batches of 50, each followed by a pause, and
								// then the remaining 20 are sent after the loop with no pause.
								TimeUnit.MINUTES.sleep(1);
							}
						}catch(Exception e){
							logger.log(Level.INFO,"Exception while getting software names");
						}
					}
					// Sends the final partial batch. This is skipped when the row count is an
					// exact multiple of 50, because the counter was just reset to 0.
					if(softwareCount > 0){
						logger.log(Level.INFO,"Software list  :"+ softwareArray);
						String responseString = getSoftwareDetailsfromSDPOD(softwareArray,softwareCount);
						logger.log(Level.INFO,"Response for softwareType change :"+ responseString);
					}

				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while posting software types to servicedesk plus ondemand"+e);
		}        

	}

	/**
	 * Returns the raw GET response, or null if no response was obtained. The PUT result is not
	 * returned; it shows only in the log and in whether the checkpoint moves. Every exception is
	 * logged and swallowed, so callers never see a failure directly.
	 */
	public String getSoftwareDetailsfromSDPOD(JSONArray softwareArray,int softwareCount){
		
		String responseString = null;
		try {
			SdpodRequestImpl sdpodRequest = new SdpodRequestImpl();
			// getSDPODCrit builds the search criteria for these names. The JSON is URL-encoded as
			// UTF-8 so it can travel as the input_data query parameter of a GET.
			JSONObject listJSON = sdpodRequest.getSDPODCrit(softwareArray,softwareCount);

			String softwareStr =  URLEncoder.encode(listJSON.toString(), "UTF-8");
			String baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
			String apiUrl = "/api/v3/software?input_data="+softwareStr;
			baseURL = baseURL + apiUrl;
			logger.log(Level.INFO,"SDPOD api url for getting software ids   :"+ baseURL);
			responseString = sdpodRequest.createSDPODUrlConn(baseURL,"GET");
			if(responseString != null){
				JSONObject responseJson = new JSONObject(responseString);
				// Only the first response_status entry is checked. A missing key makes
				// getJSONArray or getString throw, and the catch below handles it, so no PUT is
				// sent.
				JSONArray responceArray = responseJson.getJSONArray("response_status");
				JSONObject statusJson = responceArray.getJSONObject(0);
				String status_code  = statusJson.getString("status_code");
				if(status_code != null && status_code.equalsIgnoreCase("2000") ){	
					
					JSONArray resArray = responseJson.getJSONArray("software");

					// Builds the PUT body {"software":{"type":{"name":"Managed"}}}, which is sent
					// URL-encoded as input_data, with the target records listed in ids.
					JSONObject nameJson = new JSONObject();
					nameJson.put("name", "Managed");
					JSONObject typeJSON = new JSONObject();
					typeJSON.put("type", nameJson);
					JSONObject swJSON = new JSONObject();
					swJSON.put("software", typeJSON);

					String swStr =  URLEncoder.encode(swJSON.toString(), "UTF-8");
					String softwareUrl = "/api/v3/software?input_data="+swStr+ "&ids="; 
					// Appends each id returned by the lookup, followed by a comma. For example,
					// ids 11 and 12 give "&ids=11,12,", so a single PUT covers the whole batch.
					for(int i=0;i< resArray.length();i++){
						JSONObject softwareJson = resArray.getJSONObject(i);
						String id	= softwareJson.getString("id");
						softwareUrl = softwareUrl +id +",";
					}

					logger.log(Level.INFO,"SDPOD api url for software type change   :"+ softwareUrl);
					String response = sdpodRequest.createSDPODUrlConn(SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL()+softwareUrl,"PUT");

					// The checkpoint advances only on a PUT response whose status is "2000", and
					// on every batch, so a later incremental run skips anything older than the
					// last batch.
					if(response != null && isSuccessResponse(response)){
						Long updatedTime = System.currentTimeMillis();
						SolutionUtil.getInstance().updateIntegrationParameter("SDPOD_SWTYPE_UPDATETIME", updatedTime.toString());
					}

				}
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while getting software names from servicedesk plus ondemand",e);
		}
		return responseString;
	}

	/**
	 * Accepts response_status either as an array or as a single object. An array passes only when
	 * every entry's status_code equals "2000", ignoring case. An object passes only when its own
	 * status_code equals "2000". A missing response_status returns false, and text that is not
	 * JSON throws to the caller's catch.
	 */
	private boolean isSuccessResponse(String response) throws Exception{
		JSONObject json = new JSONObject(response);
		JSONArray statusArray = json.optJSONArray("response_status");
		if(statusArray == null){
			JSONObject statusJson = json.optJSONObject("response_status");
			return statusJson != null && "2000".equalsIgnoreCase(statusJson.optString("status_code"));
		}
		for(int i=0;i< statusArray.length();i++){
			if(!"2000".equalsIgnoreCase(statusArray.getJSONObject(i).optString("status_code"))){
				return false;
			}
		}
		// An empty array has no failing entry, so this length check keeps an empty array from
		// counting as success.
		return statusArray.length() > 0;
	}
	
	/**
	 * Registers a repeating scheduler that runs this class by className every 24 hours, with the
	 * first run one minute from now and missed runs skipped. Any failure is only logged.
	 */
	public void createSoftwareTypeChanginginSDPODTask() {

		try
		{

			Calendar calendar = Calendar.getInstance();
			long currentTime  = (System.currentTimeMillis());
			calendar.setTimeInMillis(currentTime);

			calendar.add(Calendar.MINUTE, 1);//adding some offset to current time

			Timestamp t =  new Timestamp((calendar.getTime().getTime()));
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workflowName","SDPODSoftwareTypeChangeTemplate");
			schedulerProps.put("schedulerName", "SDPODSoftwareTypeChangeScheduler");
			schedulerProps.put("operationType", String.valueOf(7002));
			schedulerProps.put("taskName", "SDPODSoftwareTypeChangeTask");
			schedulerProps.put("className", "com.adventnet.sym.server.sdp.SDPODSoftwareTypeChangeTask");
			schedulerProps.put("description","scheduled to execute every 24 hours");
			schedulerProps.put("startDate", t );
			schedulerProps.put("schType","Hourly");
			schedulerProps.put("timePeriod","24");
			schedulerProps.put("unitOfTime","hours");
			schedulerProps.put("skip_missed_schedule","true");

			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			logger.log(Level.INFO,"Scheduler created successfully for SDPODSoftwareTypeChangeTask");
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception while creating serv");
		}
	}
}
