/*
 * Refreshes the stored security feed list from a crawler server. executeTask builds the download
 * URL from two crawler parameters and sends a conditional request using the last saved
 * modification time. On success it parses the saved JSON file and replaces every SecurityFeeds row
 * with the entries that list this product's code or list no product. It then stores the new
 * modification time and reloads the SECURITY_FEEDS cache. A not-modified response changes nothing,
 * and any other non-success status is only logged.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SecurityFeedDownloadTask implements SchedulerExecutionInterface {
	private Logger logger = Logger.getLogger(SecurityFeedDownloadTask.class.getName());


	@SuppressWarnings("unchecked")
	@Override
	public void executeTask(Properties properties) {		
		try {
			DownloadManager downloadManager = DownloadManager.getInstance();
			// The download goes to a fixed JSON file under conf/User-Conf in the installation
			// directory, which is read back below for parsing.
			String storeFilePath = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "User-Conf" + File.separator + "SecurityFeed.json";
			String crsBaseUrl = PatchUtil.getInstance().getCrawlerParam("crsBaseUrl");
			String securityFeedsFile = PatchUtil.getInstance().getCrawlerParam("securityFeedsFile");
			String downloadPath = crsBaseUrl + "/" + securityFeedsFile;
			Properties header = new Properties();
			String lastModifiedTime = DBSyncHandler.getStaticCrawlerParam("feed_last_modified_time");
			// When no time has been stored yet, no If-Modified-Since header is sent, so the server
			// answers with the full file.
			if(lastModifiedTime != null) {
				header.put("If-Modified-Since", lastModifiedTime);
			}
			DownloadStatus ds = downloadManager.downloadFile(downloadPath, storeFilePath, null, header);
			if(DownloadStatus.SUCCESS == ds.getStatus()) {
				// download successful
				String newModifiedTime = ds.getLastModifiedTime();
				String pmpProductCode = ProductUrlLoader.getInstance().getValue("productcode"); 
				JSONParser parser = new JSONParser();
				JSONObject feedsJson;
				// try-with-resources closes the reader even if parsing throws. A top-level value
				// that is not a JSON object causes ClassCastException and goes to the outer catch.
				try (FileReader feedsReader = new FileReader(storeFilePath)) {
					feedsJson =  (JSONObject) parser.parse(feedsReader);
				}
				JSONArray feedsArray = (JSONArray) feedsJson.get("feeds");	
				// first we delete all the existing rows in SecurityFeeds and then insert again since the data would be stale 
				DeleteQuery deleteQuery = new DeleteQueryImpl("SecurityFeeds");
				// All rows are removed before any insert, so from this point on the table holds
				// only entries from this file.
				SyMUtil.getPersistence().delete(deleteQuery);
				// A missing feeds array throws NullPointerException here, after the delete, and
				// ends the run through the outer catch.
				for(Iterator iterator = feedsArray.iterator(); iterator.hasNext();){
					try {
					JSONObject jsonFeed = (JSONObject) iterator.next();
					JSONArray productType = (JSONArray) jsonFeed.get("productType");
					// check if PMP is listed as product type
					if(productType.size() == 0 || productType.contains(pmpProductCode)){
						// Each field is read with toString and parseLong, so a missing key or a
						// non-numeric id or updatedTime throws and that entry is skipped.
						long id = Long.parseLong(jsonFeed.get("id").toString()); 
						String description = jsonFeed.get("description").toString(); 
						String link = jsonFeed.get("link").toString(); 
						String severity = jsonFeed.get("severity").toString(); 
						String published_time = jsonFeed.get("time").toString(); 
						long updated_time = Long.parseLong(jsonFeed.get("updatedTime").toString());
						// construct new dataobject and add rows to SecurityFeeds table
						DataObject securityFeedParamsDo = SyMUtil.getPersistence().constructDataObject();
						Row feedRows = new Row("SecurityFeeds");				
						feedRows.set("FEED_ID", id);
						feedRows.set("DESCRIPTION",  description);
						feedRows.set("LINK", link);
						feedRows.set("SEVERITY", severity);
						feedRows.set("PUBLISHED_TIME", published_time);
						feedRows.set("UPDATED_TIME", updated_time);
						securityFeedParamsDo.addRow(feedRows);
						SyMUtil.getPersistence().add(securityFeedParamsDo);
					} 
					} catch (NullPointerException | ClassCastException | NumberFormatException ex) {
						logger.log(Level.WARNING, "Skipping malformed security feed entry: " + ex);
					}
				}
				DBSyncHandler.updateStaticCrawlerParam("feed_last_modified_time", newModifiedTime);
				//Update cache
				try {
					// A cache failure has its own catch, so it leaves the rewritten table and the
					// saved modification time in place.
					ApiFactory.getCacheAccessAPI().putCache("SECURITY_FEEDS", PatchUtil.getInstance().getSecurityFeeds() , 1);
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Error in saving feeds in cache "+ ex.getMessage());
				}
			} else if (ds.getStatus() != DownloadStatus.NOT_MODIFIED) {
				logger.log(Level.SEVERE, "Downloading security feeds JSON file failed with status: "+ ds.getStatus());
			}
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception in reading security feeds JSON file: "+ ex);
		} 	
	}			
}
