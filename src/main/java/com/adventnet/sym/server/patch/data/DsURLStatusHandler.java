/*
 * Records a remote office's report on its patch-scan download URLs and toggles one console message
 * to match. processStatusUpdate walks the report's entries, resolves each URL to an id with
 * getUrlId, and upserts one DSDomainExceptionList row per office and URL id through
 * addOrUpdateDsURLStatus. Entries whose URL has no GlobalMetaData row are skipped. After the loop,
 * any failed known URL unhides the message; otherwise checkAndHideMessage decides from the stored
 * rows.
 */
package com.adventnet.sym.server.patch.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class DsURLStatusHandler {

	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILED = 2;

	public static final int PATCH_SCAN_URL = 101;

	public static final String PATCH_SCAN_ZIP_FAILED_MESSAGE = "SCAN_ZIP_FAILED";

	public static void processStatusUpdate(JSONObject updateStatus) throws Exception {
		JSONArray patchScanStatus = updateStatus.optJSONArray("Patch-Resource");
		// getLong throws if remoteOfficeID is absent or not numeric. It runs before the
		// Patch-Resource null check, so even a report without entries needs it.
		long remoteOfficeId = updateStatus.getLong("remoteOfficeID");
		if(patchScanStatus != null) {
			// Only entries for known URLs can set this, so an unknown URL that failed never
			// unhides the message.
			boolean failed = false;
			String vendor = "ManageEngine";
			int urlType = PATCH_SCAN_URL;
			for(int index = 0; index < patchScanStatus.length(); index++) {
				JSONObject urlDetails = patchScanStatus.getJSONObject(index);
				String url = urlDetails.getString("url");
				String status = urlDetails.getString("status");
				// Every entry defaults to failed. Only the exact, case-sensitive status "success"
				// turns it into STATUS_SUCCESS.
				String remarks = "Connection failed";
				int urlStatus = DsURLStatusHandler.STATUS_FAILED;
				// Kept as text here and parsed with Long.parseLong on store. A non-numeric value
				// throws and stops the loop, but rows already written for earlier entries stay.
				String downloadTime = urlDetails.getString("downloadTime");
				int urlId = getUrlId(url);
				if(urlId != -1){
					if(status.equals("success")) {
						urlStatus = DsURLStatusHandler.STATUS_SUCCESS;
						remarks = "Connection Success";
					}
					else {
						failed = true;
					}
					addOrUpdateDsURLStatus(remoteOfficeId, remarks, downloadTime, url, urlId, urlType, vendor, urlStatus);
				}
			}
			// For example, two known URLs reported as "success" and "timeout" set failed, so the
			// message is unhidden without querying the table.
			if(failed) {
				MessageProvider.getInstance().unhideMessage(PATCH_SCAN_ZIP_FAILED_MESSAGE);
			}
			else{
				checkAndHideMessage(urlType, PATCH_SCAN_ZIP_FAILED_MESSAGE);
			}
		}
	}

	/**
	 * appID is the remote office id. Rows are keyed by office id and URL id: a new row is inserted
	 * when none matches, otherwise the existing one is overwritten. Both paths commit through
	 * persistence update on the same DataObject.
	 */
	private static void addOrUpdateDsURLStatus(long appID, String remarks, String downloadTime, String url, int urlId, int urlType, String vendor, int status) throws Exception {
		String domain = getDomainFromURL(url);

		SelectQuery selectExistingRow = new SelectQueryImpl(Table.getTable("DSDomainExceptionList"));
		selectExistingRow.addSelectColumn(new Column("DSDomainExceptionList", "*"));
		Criteria branchCri = new Criteria(Column.getColumn("DSDomainExceptionList", "BRANCH_OFFICE_ID"), appID, QueryConstants.EQUAL);
		Criteria urlIdCri = new Criteria(Column.getColumn("DSDomainExceptionList", "URLID"), urlId, QueryConstants.EQUAL);		
		selectExistingRow.setCriteria(branchCri.and(urlIdCri));
		DataObject dObj  = SyMUtil.getPersistence().get(selectExistingRow);

		if (dObj.isEmpty()) {
			Row dsDomainValRow = new Row("DSDomainExceptionList");
			dsDomainValRow.set("BRANCH_OFFICE_ID", appID);
			dsDomainValRow.set("URLID", urlId);
			dsDomainValRow.set("REMARKS", remarks);
			dsDomainValRow.set("UPDATED_VERSION", Long.parseLong(downloadTime));
			dsDomainValRow.set("URLDOMAIN", domain);
			dsDomainValRow.set("URLTYPE", urlType);
			dsDomainValRow.set("VENDORNAME", vendor);
			dsDomainValRow.set("STATUS", status);
			dObj.addRow(dsDomainValRow);
			SyMUtil.getPersistence().update(dObj);
		} else{
			// If several rows share this office and URL id, only the first one is refreshed.
			Row dsDomainValRow = dObj.getFirstRow("DSDomainExceptionList");
			dsDomainValRow.set("REMARKS", remarks);
			dsDomainValRow.set("UPDATED_VERSION", Long.parseLong(downloadTime));
			dsDomainValRow.set("URLDOMAIN", domain);
			dsDomainValRow.set("URLTYPE", urlType);
			dsDomainValRow.set("VENDORNAME", vendor);
			dsDomainValRow.set("STATUS", status);
			dObj.updateRow(dsDomainValRow);
			SyMUtil.getPersistence().update(dObj);
		}
	}
 
	// The whole URL is stored as the domain
	private static String getDomainFromURL(String url){
		return url;
	}

	/**
	 * Hides the message only when no row for this URL type, in any office, is still marked failed.
	 * Failures stored by earlier batches keep the message shown.
	 */
	private static void checkAndHideMessage(int urlType, String messageName) throws DataAccessException{
		SelectQuery selectExistingRow = new SelectQueryImpl(Table.getTable("DSDomainExceptionList"));
		selectExistingRow.addSelectColumn(new Column("DSDomainExceptionList", "*"));
		Criteria urlTypeCri = new Criteria(Column.getColumn("DSDomainExceptionList", "URLTYPE"), urlType, QueryConstants.EQUAL);
		Criteria failedCri = new Criteria(Column.getColumn("DSDomainExceptionList", "STATUS"), DsURLStatusHandler.STATUS_FAILED, QueryConstants.EQUAL);
		selectExistingRow.setCriteria(urlTypeCri.and(failedCri));
		DataObject dObj  = SyMUtil.getPersistence().get(selectExistingRow);
		if(dObj.isEmpty()){
			MessageProvider.getInstance().hideMessage(messageName);
		}
	}

	/**
	 * Looks up GlobalMetaData by exact EXTERNAL_DOWNLOAD_URL match and returns that row's DATA_ID,
	 * taking the first row when several match. Returns -1 when there is no match, which
	 * processStatusUpdate treats as "skip this entry".
	 */
	private static int getUrlId(String url) throws DataAccessException, QueryConstructionException {
		SelectQuery selectId = new SelectQueryImpl(Table.getTable("GlobalMetaData"));
		selectId.addSelectColumn(new Column("GlobalMetaData", "*"));
		Criteria urlCri = new Criteria(Column.getColumn("GlobalMetaData", "EXTERNAL_DOWNLOAD_URL"), url, QueryConstants.EQUAL);		
		selectId.setCriteria(urlCri);
		DataObject dataObject = SyMUtil.getPersistence().get(selectId);
		if (!dataObject.isEmpty()) {
			Row row = dataObject.getFirstRow("GlobalMetaData");
			return (Integer)row.get("DATA_ID");
		}
		return -1;
	} 
}
