/*
 * Scheduled job that sends a backlog of prohibited-software exception requests to the help desk. A
 * counter row in PendingDataPostingtoSDP, keyed by task id, records how many posts are
 * outstanding. addorupdatePendingDataPostingSDP raises the counter and creates the row at 1 if it
 * is missing. decrementofPendingDataPostingSDP lowers it and switches the
 * PendingDataPostingScheduler off when it reaches zero. schedulePendingDataProcess creates that
 * schedule once; its run, executeTask, posts waiting requests one by one and, at the first
 * unreachable or failed response, records the error on the rows still waiting and stops.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PendingDataUpdatorTask implements SchedulerExecutionInterface {

	/**
	 * Shared instance, created on the first getInstance call and returned by every call after
	 * that.
	 */
	private static PendingDataUpdatorTask pendingdatautil = null;

	public static PendingDataUpdatorTask getInstance() {
		if (pendingdatautil == null) {
			pendingdatautil = new PendingDataUpdatorTask();
		}
		return pendingdatautil;
	}

	private static Logger logger = Logger.getLogger("SDPIntegrationLog");

	/**
	 * <code>executeTask</code> method checks whether is pending records is
	 * available in table and post the pending data to SDP.
	 * 
	 * @param taskProps
	 *            a <code>Properties</code> value
	 */
	@Override
	public void executeTask(Properties taskProps) {
		try {
			logger.log(Level.INFO, "**************** Executing PendingStatusUpdatorTask ****************");
			SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));
			ArrayList<Column> columnList = new ArrayList<Column>();
			columnList.add(new Column("PendingDataPostingtoSDP", "PENDINGCOUNT"));
			columnList.add(new Column("PendingDataPostingtoSDP", "TASKNAME"));
			columnList.add(new Column("PendingDataPostingtoSDP", "TASK_ID"));
			query.addSelectColumns(columnList);
			Row pendingDataRow = null;
			// Task id 1 is the counter that addorupdatePendingDataPostingSDP names "ProhibitData"
			// when it creates the row.
			Criteria pendingTaskCrit = new Criteria(new Column("PendingDataPostingtoSDP", "TASK_ID"), 1, QueryConstants.EQUAL);
			query.setCriteria(pendingTaskCrit);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");
			// With no counter row there is nothing pending, so the run ends without touching any
			// request.
			if (iterator.hasNext()) {
				pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
				// A null count would throw here; the catch below logs it and ends the run.
				long pendingCount = (Long) pendingDataRow.get("PENDINGCOUNT");
				// Only a positive count leads to posting; a count of 0 or less leaves the requests
				// untouched.
				if (pendingCount > 0) {
					SelectQuery selectQuery = new SelectQueryImpl(new Table("InvSWProhibitedExcReq"));
					ArrayList<Column> columnLists = new ArrayList<Column>();
					columnLists.add(new Column("InvSWProhibitedExcReq", "RESOURCE_ID"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_NAME"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "REQUESTED_USER_NAME"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "REQUEST_MESSAGE"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_VERSION"));
					columnLists.add(new Column("InvSWProhibitedExcReq", "CC_LIST"));
					selectQuery.addSelectColumns(columnLists);
					// Selects requests with approval status 4, the same status written back to
					// rows that are left unsent below.
					Criteria pendingCrit = new Criteria(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"), 4, QueryConstants.EQUAL);
					selectQuery.setCriteria(pendingCrit);
					DataObject DO = SyMUtil.getPersistence().get(selectQuery);
					Iterator pendingiter = DO.getRows("InvSWProhibitedExcReq");
					while (pendingiter.hasNext()) {
						Row pendingrow = (Row) pendingiter.next();
						HashMap map = new HashMap();
						// The fresh map is filled by getProhSWRequestDetails and returned, so the
						// assignment just keeps that same object.
						map = getProhSWRequestDetails(map, pendingrow);
						// The customer id is read again for each row and is used only when
						// remaining rows are rewritten after a failure.
						String customerId = String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
						// The counter is lowered before the post is attempted, whatever the
						// outcome. If it was 1, this also switches the scheduler off.
						decrementofPendingDataPostingSDP(1);
						String sdpStatusValue = SdpProhibitSWPost.getInstance().sendRequestToSdp(map, true);
						String messageValue = I18N.getMsg("dc.admin.helpdeskserver.sdpnotreachable");
						// An unreachable help desk is detected by comparing the response with the
						// localized not-reachable message. Every row after the current one is then
						// saved with that message as REMARKS, status 4 and request id "--". The
						// current row is not rewritten in this branch.
						if ((sdpStatusValue != null) && (sdpStatusValue.equalsIgnoreCase(messageValue))) {
							while (pendingiter.hasNext()) {
								Row pendingdatarow = (Row) pendingiter.next();
								HashMap dataMap = new HashMap();
								dataMap = getProhSWRequestDetails(dataMap, pendingdatarow);
								dataMap.put("REMARKS", messageValue);
								dataMap.put("PSW_APPROVAL_STATUS", 4);
								dataMap.put("SDP_REQUEST_ID", "--");
								SdpProhibitSWPost.getInstance().addOrUpdateSDPRequestDetails(dataMap, Long.valueOf(customerId));
							}
							// Returning here stops this run from trying more posts against an
							// unreachable server.
							return;
						}
						// Any other response is read as JSON at operation.result.status and
						// message. A response that is not JSON throws, and the catch ends the run.
						JSONObject responseJSON = new JSONObject(sdpStatusValue);
						JSONObject operationResponse = responseJSON.getJSONObject("operation");
						JSONObject resultofResponse = operationResponse.getJSONObject("result");
						String statusValue = (String) resultofResponse.get("status");
						messageValue = (String) resultofResponse.get("message");
						// On a "failed" status the remark becomes the status and message joined by
						// a dot, for example "failed.Invalid input". Every later row gets that
						// remark, status 4 and request id "--". Any other status moves on to the
						// next row.
						if (statusValue.equalsIgnoreCase("failed")) {
							messageValue = statusValue + "." + messageValue;
							while (pendingiter.hasNext()) {
								Row pendingdatarow = (Row) pendingiter.next();
								HashMap dataMap = new HashMap();
								dataMap = getProhSWRequestDetails(dataMap, pendingdatarow);
								dataMap.put("REMARKS", messageValue);
								dataMap.put("PSW_APPROVAL_STATUS", 4);
								dataMap.put("SDP_REQUEST_ID", "--");
								SdpProhibitSWPost.getInstance().addOrUpdateSDPRequestDetails(dataMap, Long.valueOf(customerId));
							}
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the run, but counter decrements already written stay in place.
			logger.log(Level.WARNING, "Exception while posting the pending data to sdp", e);
		}
	}

	/**
	 * <code>getProhSWRequestDetails</code> method builds the request
	 * parameters from the pending row.
	 * 
	 * @param pendingrow
	 *            a <code>Row</code> value
	 */
	public HashMap getProhSWRequestDetails(HashMap map, Row pendingrow) {
		// Copies the request columns of the row into the map. It adds the current customer id, the
		// domain name looked up from RESOURCE_ID, and STATUS 1. If anything throws, the map is
		// returned holding only the entries put before the failure.
		try {
			String customerId = String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
			Long resourceId = (Long) pendingrow.get("RESOURCE_ID");
			map.put("RESOURCE_ID", pendingrow.get("RESOURCE_ID"));
			map.put("SOFTWARE_NAME", pendingrow.get("SOFTWARE_NAME"));
			map.put("SOFTWARE_VERSION", pendingrow.get("SOFTWARE_VERSION"));
			map.put("REQUESTED_USER_NAME", pendingrow.get("REQUESTED_USER_NAME"));
			map.put("REQUEST_MESSAGE", pendingrow.get("REQUEST_MESSAGE"));
			map.put("CUSTOMER_ID", customerId);
			InvProhibitedSWReqUtil.getInstance();
			// The domain name comes from the resource id, so a row without RESOURCE_ID fails here
			// and leaves the later keys unset.
			String domainname = InvProhibitedSWReqUtil.getDomainName(resourceId);
			map.put("DOMAIN_NETBIOS_NAME", domainname);
			map.put("SOFTWARE_ID", pendingrow.get("SOFTWARE_ID"));
			map.put("ADMIN_MESSAGE", pendingrow.get("ADMIN_MESSAGE"));
			map.put("REQUESTED_AT", pendingrow.get("REQUESTED_AT"));
			map.put("CC_LIST", pendingrow.get("CC_LIST"));
			map.put("STATUS", 1);

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting Prohibit software details", e);
		}
		return map;
	}

	/**
	 * <code>schedulePendingDataProcess</code> method create a Schedule for post
	 * the pending data to SDP.
	 * 
	 */
	public void schedulePendingDataProcess() {
		try {
			String schedulerName = "PendingDataPostingScheduler";
			// Returns if the schedule already exists, so calling this more than once still leaves
			// a single PendingDataPostingScheduler.
			boolean isscheduled = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(schedulerName);
			if (isscheduled)
				return;
			String workflowName = "PendingDataStatusTask";
			String workEngineId = "DesktopCentral";
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", workEngineId);
			schedulerProps.put("operationType", String.valueOf(7002));
			schedulerProps.put("workflowName", workflowName);
			schedulerProps.put("schedulerName", schedulerName);
			schedulerProps.put("taskName", "PendingDataStatusTask");
			// className names this class, which implements SchedulerExecutionInterface, so its
			// executeTask is the job the schedule runs.
			schedulerProps.put("className", "com.adventnet.sym.server.sdp.PendingDataUpdatorTask");
			schedulerProps.put("description", "pending data posting to SDP");
			schedulerProps.put("schType", "Hourly");
			schedulerProps.put("timePeriod", "2");
			schedulerProps.put("unitOfTime", "minutes");
			logger.log(Level.INFO, "Pending task updator Scheduler created successfully");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while creating PendingDataPostingScheduler scheduler", ex);
		}
	}

	/**
	 * <code>decrementofPendingDataPostingSDP</code> method decrease the pending
	 * count for send request to SDP.
	 * 
	 * @param taskID
	 *            an <code>int</code> value
	 */
	public void decrementofPendingDataPostingSDP(int taskID) {
		// Lowers PENDINGCOUNT of the row for taskID by one. If no such row exists, this does
		// nothing.
		try {
			SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));
			ArrayList<Column> columnList = new ArrayList<Column>();
			columnList.add(new Column("PendingDataPostingtoSDP", "PENDINGCOUNT"));
			columnList.add(new Column("PendingDataPostingtoSDP", "TASKNAME"));
			columnList.add(new Column("PendingDataPostingtoSDP", "TASK_ID"));
			query.addSelectColumns(columnList);
			Row pendingDataRow = null;
			Persistence per = SyMUtil.getPersistence();
			Criteria critforTaskId = new Criteria(new Column("PendingDataPostingtoSDP", "TASK_ID"), taskID, QueryConstants.EQUAL);
			query.setCriteria(critforTaskId);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");
			if (iterator.hasNext()) {
				pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
				long pendingCount = (Long) pendingDataRow.get("PENDINGCOUNT");
				// The count is lowered with no lower bound, for example 3 becomes 2.
				pendingDataRow.set("PENDINGCOUNT", pendingCount - 1);
				dataObject.updateRow(pendingDataRow);
				// The changed row is written through the persistence layer; updating the
				// DataObject alone would not save it.
				per.update(dataObject);
				// pendingCount still holds the value from before the decrement, so 1 means the
				// counter has just reached 0 and the schedule is switched off. Nothing in this
				// method switches it back on.
				if (pendingCount == 1) {
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(false, "PendingDataPostingScheduler");
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while decrementing the pending count", e);
		}
	}

	/**
	 * <code>addorupdatePendingDataPostingSDP</code> method increase the pending
	 * count for send request to SDP, adding the row if it does not exist.
	 * 
	 * @param taskID
	 *            an <code>Integer</code> value
	 */
	public void addorupdatePendingDataPostingSDP(Integer taskID) {
		// Raises PENDINGCOUNT for taskID by one, or inserts a row starting at 1 if none exists.
		// Neither branch changes the scheduler state.
		try {
			SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));
			query.addSelectColumn(new Column("PendingDataPostingtoSDP", "*"));
			Row pendingDataRow = null;
			Persistence per = SyMUtil.getPersistence();
			Criteria c1 = new Criteria(new Column("PendingDataPostingtoSDP", "TASK_ID"), taskID, QueryConstants.EQUAL);
			query.setCriteria(c1);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");
			if (iterator.hasNext()) {
				pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
				long pendingCount = (Long) pendingDataRow.get("PENDINGCOUNT");
				// An existing row goes up by one, for example 0 becomes 1.
				pendingDataRow.set("PENDINGCOUNT", pendingCount + 1);
				dataObject.updateRow(pendingDataRow);
				per.update(dataObject);
			} else {
				DataObject postStatusObject = new WritableDataObject();
				Row row = new Row("PendingDataPostingtoSDP");
				// Only task id 1 gets the TASKNAME "ProhibitData"; rows for other ids are created
				// with no name.
				if (taskID == 1) {
					row.set("TASKNAME", "ProhibitData");
				}
				row.set("PENDINGCOUNT", 1);
				row.set("TASK_ID", taskID);
				postStatusObject.addRow(row);
				// The new row is inserted with add because no row for this task id exists yet.
				per.add(postStatusObject);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while add or update the pendingdata in table", e);
		}
	}
}
