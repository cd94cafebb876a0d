/*
 * Supplies chart data for patch-management graphs, keyed by graph name: chart titles and axis
 * labels, per-column entries with colors and drill-down links, and named count maps. Each public
 * method matches the name case-insensitively. getChartProps and getGraphColumnsWithValues pass any
 * name they do not handle to the GraphDataProducer superclass. getGraphValues instead falls
 * through to a technician-report lookup and returns an empty map for names it does not know.
 * Counts come from PatchConfigUtil, persistence queries on patch tables, and the package-private
 * helpers at the bottom, which getGraphValues calls for severity breakdowns.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.report.CustomerPatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;
import com.me.devicemanagement.framework.webclient.graphs.util.GraphUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Adds patch graphs on top of the generic producer; every method here either answers a patch graph
 * name or delegates upward.
 */
public class PatchGraphDataProducerImpl extends GraphDataProducer {
	
	/**
	 * Only the two operating-system column charts get localized title and axis labels here; any
	 * other name uses the superclass properties.
	 */
	public HashMap<String, String> getChartProps(String name, HashMap parameterMap) throws Exception {
		HashMap<String, String> chartProps = null;
		if (name.equalsIgnoreCase("systems_by_os")) {
			chartProps = new HashMap<String, String>();
			chartProps.put("title", I18N.getMsg("dc.wc.inv.common.Computers_ByOperatingSystem", new Object[0]));
			chartProps.put("xaxislabel", I18N.getMsg("dc.common.OPERATING_SYSTEM", new Object[0]));
			chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS", new Object[0]));
		} else if (name.equalsIgnoreCase("windows10_systems_by_version")) {
			chartProps = new HashMap<String, String>();
			chartProps.put("title", I18N.getMsg("dc.patch.graph.windows10_computers", new Object[0]));
			chartProps.put("xaxislabel", I18N.getMsg("dc.common.VERSION", new Object[0]));
			chartProps.put("yaxislabel", I18N.getMsg("dc.common.NO._OF_COMPUTERS", new Object[0]));
		} else {
			chartProps = super.getChartProps(name, parameterMap);
		}
		return chartProps;
	}

	/**
	 * Builds one GraphEntry per map key, in the HashMap key order, so column order is not sorted.
	 * Names other than the two column graphs go to the superclass.
	 */
	public LinkedList<GraphEntry> getGraphColumnsWithValues(String graphName, HashMap parameterMap) throws Exception {
		LinkedList<GraphEntry> graphEntries = new LinkedList<GraphEntry>();
		PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
		Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		HashMap<String, Long> graphData;
		GraphUtil util;
		
		// Computed once before the branch; without the PatchMgmt_Read role, entries get no action
		// link, so the columns are not clickable.
		boolean isPatchUser = DCCoreUserHandler.isUserInRole(loginID, "PatchMgmt_Read");
		
		int index;
		if (graphName.equalsIgnoreCase("systems_by_os")) {
			graphData = new HashMap<>();
			graphData = patchConfigUtil.getSystemsGraphbyOS();
			index = 0;
			util = GraphUtil.getInstance();
			ArrayList<String> osList = new ArrayList<String>(graphData.keySet());
			for (int i = 0; i < osList.size(); ++i) {
				String osName = osList.get(i);
				int osCount = Integer.valueOf(graphData.get(osName).toString());
				GraphEntry gEntry = new GraphEntry();
				gEntry.setName(osName);
				gEntry.setLabel(osName);
				gEntry.setValue(Long.valueOf(String.valueOf(osCount)));
				// The color comes from the current slot, which advances only after a non-empty
				// entry. For counts 3, 0, 5 the colors are slots 0, 1 and 1, so a zero entry
				// shares its slot with the next column.
				gEntry.setColor(util.getColorFromColorMap(index));
				if (isPatchUser) {
					// The OS name is appended raw to the query string as the osCategory filter for
					// the details page.
					gEntry.setActionLink("/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=managed&osCategory="+osName);
				}
				graphEntries.add(gEntry);
				// only non-empty entries advance the color slot
				if (Long.valueOf(String.valueOf(osCount)) > 0L) {
					++index;
				}
			}
		} else if (graphName.equalsIgnoreCase("windows10_systems_by_version")) {
			graphData = new HashMap<>();
			graphData = patchConfigUtil.getWin10SystemsGraphbyOS();
			index = 0;
			util = GraphUtil.getInstance();
			ArrayList<String> win10VersionList = new ArrayList<>(graphData.keySet());
			// With no Windows 10 data, a single placeholder entry with an empty name, zero value,
			// first color and empty link is returned instead of an empty list.
			if (win10VersionList.isEmpty()) {
				GraphEntry gEntry = new GraphEntry();
				gEntry.setName("");
				gEntry.setLabel("");
				gEntry.setValue(Long.valueOf(String.valueOf(0)));
				gEntry.setColor(util.getColorFromColorMap(0));
				gEntry.setActionLink("");
				graphEntries.add(gEntry);
			} else {
				for (int i = 0; i < win10VersionList.size(); ++i) {
					String win10Version = win10VersionList.get(i);
					int win10VerCount = Integer.valueOf(graphData.get(win10Version).toString());
					GraphEntry gEntry = new GraphEntry();
					gEntry.setName(win10Version);
					gEntry.setLabel(win10Version);
					gEntry.setValue(Long.valueOf(String.valueOf(win10VerCount)));
					// Unlike the OS chart, each version takes the next color slot whether or not
					// its count is zero.
					gEntry.setColor(util.getColorFromColorMap(index++));
					if (isPatchUser) {
						gEntry.setActionLink("/patchinfopatchdetails.do?actionToCall=allSystems&selectedTreeElem=allSystems&viewType=managed&win10Version="+win10Version);
					}
					graphEntries.add(gEntry);
				}
			}
		} else {
			graphEntries = super.getGraphColumnsWithValues(graphName, parameterMap);
		}
		return graphEntries;
	}

	/**
	 * Returns counts keyed by the names the chart expects. Any exception, including a missing
	 * parameter or JSON key, is logged and the map is returned as built so far. For branches that
	 * read all inputs before storing, that map is empty.
	 */
	public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) {
		HashMap<String, Long> data = new HashMap<String, Long>();
		try {
			long dummy = 10;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// Both patch-history graphs compute the same severity breakdown from the task history
			// id; only the graph name differs.
			if (graphName.equalsIgnoreCase("missing_patches")) {
				String historyId = parameterMap.get("historyId").toString();
				data = getPatchSeverityCount(historyId);
			} else if (graphName.equalsIgnoreCase("installed_patches")) {
				String historyId = parameterMap.get("historyId").toString();
				data = getPatchSeverityCount(historyId);
			} else if (graphName.equalsIgnoreCase("severity_counts")) {
				// Zero defaults are set first, so every severity key is present even when no
				// summary row exists for this technician and customer.
				data.put("critical", 0L);
				data.put("important", 0L);
				data.put("moderate", 0L);
				data.put("low", 0L);
				data.put("unrated", 0L);
				Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
				Long custID = CustomerInfoUtil.getInstance().getCustomerId();
				// The helper may regenerate the summary table before reading it, so these counts
				// reflect a fresh summary when one was due.
				DataObject dataObject = getTechSeverityCntDO(techID, custID);
				if (!dataObject.isEmpty()) {
					Row row = dataObject.getFirstRow("TechSeverityPatchCnt");
					if (row != null) {
						// The columns hold Integer values and are widened to Long to fit the map
						// type.
						data.put("critical", new Long(((Integer) row.get("CRITICAL_COUNT")).intValue()));
						data.put("important", new Long(((Integer) row.get("IMPORTANT_COUNT")).intValue()));
						data.put("moderate", new Long(((Integer) row.get("MODERATE_COUNT")).intValue()));
						data.put("low", new Long(((Integer) row.get("LOW_COUNT")).intValue()));
						data.put("unrated", new Long(((Integer) row.get("UNRATED_COUNT")).intValue()));
					}
				}
			} else if (graphName.equalsIgnoreCase("apdScanGraph")) {
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
				Hashtable statusCountHash = patchConfigUtil.getScanStatusSummaryForGraph(collectionId);
				long success = (Long) statusCountHash.get(StatusConstants.PATCH_SCAN_SUCCESS);
				long failed = (Long) statusCountHash.get(StatusConstants.PATCH_SCAN_FAIL);
				long not_done = (Long) statusCountHash.get(StatusConstants.PATCH_SCAN_NOT_DONE);
				// The four status buckets are read by key from the scan summary table. Unboxing
				// fails if any key is absent, which lands in the catch with an empty map.
				long not_app = (Long) statusCountHash.get(227);
				// TOTAL is the sum of the four buckets, not a separately stored target count.
				long total = success + failed + not_done + not_app;
				data.put("scan_success", success);
				data.put("scan_failed", failed);
				data.put("yet_to_scan", not_done);
				data.put("scan_inprogress", not_app);
				data.put("TOTAL", total);
			} else if (graphName.equalsIgnoreCase("apdDownloadGraph")) {
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
				JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForTaskGraph(collectionId);
				// Download counts are read by numeric status-code string keys. This graph uses
				// only "221" for success, while the history-based summary below adds "222" as
				// well.
				long success = patchJson.getInt("221");
				long failure = patchJson.getInt("223");
				long yet_to_dload = patchJson.getInt("224");
				long total = success + failure + yet_to_dload;
				data.put("download_success", success);
				data.put("download_failed", failure);
				data.put("yet_to_download", yet_to_dload);
				data.put("TOTAL", total);
			} else if (graphName.equalsIgnoreCase("apdDeploymentGraph")) {
				String deployStatus = (String) parameterMap.get("deployStatusId");
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				JSONObject statusToResJson = patchConfigUtil.getSystemCountJsonForTask(taskId);
				long success = 0L;
				long failed = 0L;
				long in_progress = 0L;
				long total = 0L;
				long yetToDeploy = 0L;
				// A status filter other than "-1" fills only the bucket or buckets for that id,
				// leaving the rest at zero. TOTAL then equals their sum. An id not listed gives
				// all zeros.
				if (deployStatus != null && !deployStatus.equals("-1")) {
					int deployStatusId = Integer.parseInt(deployStatus);
					if (deployStatusId == 6) {
						success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
					} else if (deployStatusId == 12) {
						in_progress = statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
						yetToDeploy = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
						// The reported yet-to-deploy count has the in-progress count removed. For
						// example, 10 yet to apply and 3 in progress give 7.
						yetToDeploy -= in_progress;
					} else if (deployStatusId == 3) {
						in_progress = statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
					} else if (deployStatusId == 16 || deployStatusId == 10) {
						// Both retry-in-progress and in-progress-with-failure systems are shown
						// together as failed.
						failed = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase())
								+ statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
					}
					total = success + failed + in_progress + yetToDeploy;
				} else {
					// Without a filter, every bucket is filled and TOTAL is the stored target
					// count, so it need not equal the sum of buckets.
					success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
					failed = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase())
							+ statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
					in_progress = statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
					// The JSON keys are stored in lower case, hence the toLowerCase on each
					// constant name.
					total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
					yetToDeploy = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
					yetToDeploy -= in_progress;
				}
				data.put("deploy_success", success);
				data.put("deploy_failed", failed);
				data.put("deploy_in_progress", in_progress);
				data.put("TOTAL", total);
				data.put("yet_to_deploy", yetToDeploy);
			} else if (graphName.equalsIgnoreCase("apd_scan_summary")) {
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				JSONObject statusToResJson = patchConfigUtil.getScanCountJsonForTask(taskId);
				long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
				long failed = statusToResJson.getInt("FAILED_COUNT".toLowerCase());
				long not_done = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
				long not_app = statusToResJson.getInt("NOT_APPLICABLE_COUNT".toLowerCase());
				long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
				data.put("scan_success", success);
				data.put("scan_failed", failed);
				data.put("yet_to_scan", not_done);
				data.put("not_applicable", not_app);
				data.put("TOTAL", total);
			} else if (graphName.equalsIgnoreCase("apd_download_summary")) {
				Long hisId = Long.parseLong(parameterMap.get("historyId").toString());
				JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForHistory(hisId);
				// Success adds the counts under two status keys, so for example 4 and 6 give 10.
				// TOTAL is then 10 plus the failure and yet-to-download counts.
				long success = patchJson.getInt("222") + patchJson.getInt("221");
				long failure = patchJson.getInt("223");
				long yet_to_dload = patchJson.getInt("224");
				long total = success + failure + yet_to_dload;
				data.put("download_success", success);
				data.put("download_failed", failure);
				data.put("yet_to_download", yet_to_dload);
				data.put("TOTAL", total);
			} else if (graphName.equalsIgnoreCase("apd_deployment_summary")) {
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				JSONObject statusToResJson = patchConfigUtil.getDeployCountJsonForTask(taskId);
				long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
				long failed = statusToResJson.getInt("FAILED_COUNT".toLowerCase());
				long not_done = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
				long not_app = statusToResJson.getInt("NOT_APPLICABLE_COUNT".toLowerCase());
				long in_progress = statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
				long retry_in_progress = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase());
				long in_progress_with_failures = statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
				long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
				data.put("deploy_success", success);
				data.put("deploy_failed", failed);
				data.put("deploy_in_progress", in_progress);
				// As in the deployment graph, in-progress systems are removed from yet-to-deploy.
				// For example, 8 not done and 2 in progress give 6.
				data.put("yet_to_deploy", not_done - in_progress);
				data.put("retry_in_progress", retry_in_progress);
				data.put("in_progress_with_failures", in_progress_with_failures);
				data.put("TOTAL", total);
			} else if (graphName.equalsIgnoreCase("apd_draft_summary")) {
				// A draft has deployed nothing yet, so every deploy bucket is zero and the whole
				// target count from the scan counts is shown as in draft.
				Long taskId = Long.parseLong(parameterMap.get("taskId").toString());
				JSONObject statusToResJson = patchConfigUtil.getScanCountJsonForTask(taskId);
				long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
				data.put("deploy_success", 0L);
				data.put("deploy_failed", 0L);
				data.put("deploy_in_progress", 0L);
				data.put("yet_to_deploy", 0L);
				data.put("in_draft", total);
				data.put("TOTAL", total);
			} else {
				// All remaining graphs need a report row for this customer and the PatchMgmt
				// login. With no such row, or with a graph name not matched below, the map stays
				// empty.
				Criteria customercriteria = new Criteria(Column.getColumn("TechnicianPatchReports", "CUSTOMER_ID"),
						CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
				customercriteria = customercriteria.and(new Criteria(Column.getColumn("TechnicianPatchReports", "TECH_ID"),
						DCCoreUserHandler.getLoginId("PatchMgmt"), QueryConstants.EQUAL));
				DataObject patchReportsDO = SyMUtil.getPersistence().get("TechnicianPatchReports", customercriteria);
				if (!patchReportsDO.isEmpty()) {
					Row patchReportsRow = patchReportsDO.getFirstRow("TechnicianPatchReports");
					if (graphName.equalsIgnoreCase("system_health_summary")) {
						long hsysValue = 0L;
						long vsysValue = 0L;
						long hvsValue = 0L;
						long hnvValue = 0L;
						String health = (String) parameterMap.get("health");
						// The filter "unknown" uses the positional overload with only that
						// argument set. Otherwise the criteria array comes from the criteriaJson
						// parameter, and is empty when that parameter is absent.
						if ((health != null) && (health.equalsIgnoreCase("unknown"))) {
							data = patchConfigUtil.updateHealthGraphByFilters(null, null, null, null, "unknown", null);
						} else {
							JSONArray critJsonArr = new JSONArray();
							String jsonStr = (String) parameterMap.get("criteriaJson");
							if (jsonStr != null) {
								JSONObject json = new JSONObject(jsonStr);
								critJsonArr = json.getJSONArray("criteria");
							}
							data = patchConfigUtil.updateHealthGraphByFilters(critJsonArr);
						}
					} else if (graphName.equalsIgnoreCase("patch_status_summary")) {
						// Only this graph reads the report row itself; the other graphs in this
						// block just need the row to exist.
						long installPatch = ((Integer) patchReportsRow.get("INSTALLED_PATCHES")).intValue();
						long missingPatch = ((Integer) patchReportsRow.get("MISSING_PATCHES")).intValue();
						data.put("installed_patches", installPatch);
						data.put("missing_patches", missingPatch);
					} else if (graphName.equalsIgnoreCase("network_scan_summary")) {
						String health = (String) parameterMap.get("health");
						// Same filter handling as the health summary, using the scan-system graph
						// overloads.
						if ((health != null) && (health.equalsIgnoreCase("unknown"))) {
							data = patchConfigUtil.updateScanSystemGraphByFilters(null, null, null, "unknown", null, null,
									null);
						} else {
							JSONArray critJsonArr = new JSONArray();
							String jsonStr = (String) parameterMap.get("criteriaJson");
							if (jsonStr != null) {
								JSONObject json = new JSONObject(jsonStr);
								critJsonArr = json.getJSONArray("criteria");
							}
							data = patchConfigUtil.updateScanSystemGraphByFilters(critJsonArr);
						}
					} else if (graphName.equalsIgnoreCase("vulnerable_computers_dpo")) {
						// All filters are null, so the health graph is computed without any
						// filter.
						data = patchConfigUtil.updateHealthGraphByFilters(null, null, null, null, null, null);
					} else if (graphName.equalsIgnoreCase("missing_patches_by_RT")) {
						data = patchConfigUtil.getMissingPatchesByReleaseTime();
					} else if (graphName.equalsIgnoreCase("missing_patches_by_AT")) {
						data = patchConfigUtil.getMissingPatchesByApprovedTime();
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in generating data for patch graph " + graphName, e);
		}
		return data;
	}

	/**
	 * Maps severity codes 0 to 4 from the shared patch utility to unrated, low, moderate,
	 * important and critical. A code absent from the result counts as zero.
	 */
	HashMap<String, Long> getPatchSeverityCount(String historyId) throws Exception {
		long unrated = 0L;
		long low = 0L;
		long moderate = 0L;
		long critical = 0L;
		long important = 0L;
		long totalCount = 0L;
		ArrayList patchList = getPatchDownloadHistory(historyId);
		// TOTAL counts the patch rows for the history, not the sum of the severity buckets. For
		// example, 5 patches with 3 critical and 2 low give TOTAL 5.
		totalCount = patchList.size();
		HashMap severityHash = EPMPatchUtil.getInstance().getSeverityWisePatchCount(patchList.toArray());
		HashMap<String, Long> data = new HashMap<String, Long>();
		if (severityHash.containsKey(0)) {
			unrated = (Integer) severityHash.get(0);
		}
		if (severityHash.containsKey(1)) {
			low = (Integer) severityHash.get(1);
		}
		if (severityHash.containsKey(2)) {
			moderate = (Integer) severityHash.get(2);
		}
		if (severityHash.containsKey(3)) {
			important = (Integer) severityHash.get(3);
		}
		if (severityHash.containsKey(4)) {
			critical = (Integer) severityHash.get(4);
		}
		data.put("unrated", unrated);
		data.put("low", low);
		data.put("moderate", moderate);
		data.put("critical", critical);
		data.put("important", important);
		data.put("TOTAL", totalCount);
		return data;
	}

	/**
	 * Collects PATCH_ID from every download-history row of the given task history. A non-numeric
	 * id or a query failure is logged and yields whatever was collected, possibly an empty list.
	 */
	ArrayList getPatchDownloadHistory(String historyId) {
		ArrayList<Long> patchList = new ArrayList<Long>();
		long patchListStr = 0L;
		int index = 0;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDownloadHistory"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			Criteria c = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), new Long(historyId),
					QueryConstants.EQUAL);
			query.setCriteria(c);
			query.setDistinct(true);
			DataObject apdDO = SyMUtil.getPersistence().get(query);
			if (!apdDO.isEmpty()) {
				Iterator itr = apdDO.getRows("PatchDownloadHistory");
				while (itr.hasNext()) {
					Row osplatRow = (Row) itr.next();
					patchListStr = (Long) osplatRow.get("PATCH_ID");
					// Inserting at the running index puts each id at the end, so the list keeps
					// row order.
					patchList.add(index, Long.valueOf(patchListStr));
					++index;
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception Occured while setting criteria ", ex);
		}
		return patchList;
	}

	/**
	 * Refreshes the technician's severity summary when the summary utility returns a time, then
	 * reads it. The refresh runs first so the query sees the updated counts. Any exception is
	 * printed and null is returned.
	 */
	DataObject getTechSeverityCntDO(Long techID, Long custID) {
		DataObject dataObject = null;
		try {
			Long summaryTime = PatchSummaryUtil.getInstance().isSeverityCntSummaryGenRequired(techID, custID);
			if (summaryTime != null) {
				CustomerPatchReportHandler crh = new CustomerPatchReportHandler();
				crh.updateSeverityPatchCount(new Long[] { techID }, new Long[] { custID }, summaryTime);
			}
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TechSeverityPatchCnt"));
			selectQuery.addSelectColumn(Column.getColumn("TechSeverityPatchCnt", "*"));
			Criteria techCrit = new Criteria(Column.getColumn("TechSeverityPatchCnt", "TECH_ID"), techID, QueryConstants.EQUAL);
			Criteria custCrit = new Criteria(Column.getColumn("TechSeverityPatchCnt", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
			Criteria missingCrit = new Criteria(Column.getColumn("TechSeverityPatchCnt", "STATUS_ID"),
					Integer.valueOf(StatusConstants.PATCH_MISSING), QueryConstants.EQUAL);
			// Only rows for this technician and customer with the missing-patch status are read,
			// so these severity counts are for missing patches.
			selectQuery.setCriteria(techCrit.and(custCrit.and(missingCrit)));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}
}
