/*
 * Decides whether a report view may be shown in the current edition and builds the download URL
 * for a file produced by a scheduled report task. The free-edition view IDs are collected once
 * into a static list when the class loads, and the edition check consults that list only when the
 * product runs as the free edition. For a download URL, the task's file path is cut to start at
 * "webapps" and registered as a published report to get a report ID. The task's USE_NAT_LINK flag
 * then picks the base URL, and a backup of the file is scheduled. Any exception is logged, and the
 * method returns whatever URL was built before the failure, which is empty if it failed early.
 */
package com.adventnet.sym.webclient.reports;

import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.reports.schedulereport.DCScheduleReportUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.webclient.reports.ReportsProductInvoker;
import com.me.devicemanagement.framework.webclient.schedulereport.PublishedReportHandler;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DCReportsProductInvokerImpl extends ReportsProductInvoker
{
	/**
	 * Logs under the shared logger name "ScheduleReportLogger", not under this class's name.
	 */
	private static Logger out = Logger.getLogger("ScheduleReportLogger");
	/**
	 * Built once during class initialisation and shared by every instance; lookups against it are
	 * linear contains calls.
	 */
	final static ArrayList<Integer> FREE_EDN_REPORTS=getFreeEditionReportList();
	
	public DCReportsProductInvokerImpl(){
	}

	/**
	 * Edition is re-read on every call, so a change of edition takes effect without reloading the
	 * list; outside the free edition every view ID, including null, is accepted.
	 */
	@Override
		public boolean isValidViewForThisEdition(Integer viewID)
			{
				boolean isFreeEdition=FreeEditionHandler.getInstance().isFreeEdition();
				if(isFreeEdition && !FREE_EDN_REPORTS.contains(viewID))
				{
					return false;
				}
				return true;
			}
	/**
	 * Only membership matters to callers, so the order of the IDs has no effect.
	 */
	public static ArrayList<Integer> getFreeEditionReportList() {
				ArrayList<Integer> freeReportList = new ArrayList<Integer>();
				freeReportList.add(40101); // cm
				freeReportList.add(40102); // cm distribution
				freeReportList.add(40103); //cm history
				freeReportList.add(40104); //device status distribution
				freeReportList.add(40201); //unmanaged
				freeReportList.add(40301);
				freeReportList.add(40302);
				freeReportList.add(40303);
				freeReportList.add(40401);
				freeReportList.add(40402);
				freeReportList.add(40403);
				freeReportList.add(40304);
				//summary
				freeReportList.add(100); // hardware
				freeReportList.add(200); // OS Type
				freeReportList.add(300); // OS Version
				freeReportList.add(600); // SCCM Client
				freeReportList.add(700); // MDM Client
				//all warranty reports
				freeReportList.add(4);
				freeReportList.add(7);
				freeReportList.add(8);
				freeReportList.add(5);
				// OS Patch Compliance
				freeReportList.add(9010);
				freeReportList.add(9020);
				freeReportList.add(9030);
				// OS Patch Deployment
				freeReportList.add(9110);
				freeReportList.add(9070);
				freeReportList.add(9080);
				freeReportList.add(9090);
				freeReportList.add(9100);
				//Reg Computer (inventory)
				freeReportList.add(10001);
				//Domain Reports
				freeReportList.add(17002);
				freeReportList.add(17011);
				freeReportList.add(17251);
				//Admin Reports
				freeReportList.add(17252);
				freeReportList.add(17253);
				freeReportList.add(17254);
				freeReportList.add(17255);
				freeReportList.add(17261);
				freeReportList.add(17262);
				freeReportList.add(17258);
				freeReportList.add(17259);
				//Computer Reports
				freeReportList.add(17201);
				freeReportList.add(17206);
				freeReportList.add(17203);
				freeReportList.add(73);
				freeReportList.add(74);
				freeReportList.add(75);
				freeReportList.add(81);
				//U-M
				freeReportList.add(15009);
				freeReportList.add(15010);
				freeReportList.add(15011);
				freeReportList.add(15012);
				//commands
				freeReportList.add(1110);
				freeReportList.add(1111);
				freeReportList.add(1112);
				freeReportList.add(1113);
				freeReportList.add(1114);
				freeReportList.add(1115);
				freeReportList.add(1116);
				freeReportList.add(1130);
				freeReportList.add(1131);
				freeReportList.add(1132);
				freeReportList.add(1135);
				freeReportList.add(1140);
				freeReportList.add(1902);
				freeReportList.add(1903);
				freeReportList.add(1904);
				freeReportList.add(1905);
				freeReportList.add(1906);
				freeReportList.add(35107);
				freeReportList.add(35108);
				freeReportList.add(1150);
				//asset info
				freeReportList.add(1101);
				freeReportList.add(1133);
				freeReportList.add(1200); // Hardware RR
				freeReportList.add(6200);//User summary report
				freeReportList.add(6201);//User OU Distribution
				freeReportList.add(6202);//User Device Distribution
				freeReportList.add(6203);//Corporate Device Distribution
				freeReportList.add(6204);//Domain Device
				freeReportList.add(6205);//BYOD Device Status
				freeReportList.add(1144);
				freeReportList.add(1907);
				freeReportList.add(1909);
				freeReportList.add(2301);
				freeReportList.add(2302);
				freeReportList.add(2303);
				freeReportList.add(2304);
				//Compliance report
				freeReportList.add(6100);
				freeReportList.add(6101);
				freeReportList.add(6102);
				freeReportList.add(6103);
				freeReportList.add(6104);
				//Dep Summary
				freeReportList.add(17352);
				freeReportList.add(1119);
				freeReportList.add(1134);
				freeReportList.add(1137);
				freeReportList.add(1138);
				freeReportList.add(1201);//Hardware Rr
				return freeReportList;
			}


	/**
	 * Returns an empty string when registration yields no report ID or when a failure happens
	 * before the URL is assigned.
	 */
	@Override
	public String getDownloadUrlForFile(JSONObject taskRelevantDetails) {
		String downloadURL = "";
		DCScheduleReportUtil dcScheduleReportUtil=new DCScheduleReportUtil();
		com.adventnet.sym.webclient.reports.DCUtilAccessImpl dcUtilAccess = new com.adventnet.sym.webclient.reports.DCUtilAccessImpl();
		String reportID = null;
		try {
			// Both keys must be present; JSONObject.get throws for a missing key, which lands in
			// the catch below.
			Object fileName= taskRelevantDetails.get("file_name");
			// The task ID must be stored as a Long, since any other boxed type fails this cast and
			// falls into the catch.
			Long taskId = (Long)taskRelevantDetails.get("task_id");
			File file = new File(fileName.toString());
			String filePath = file.getPath();
			// Uses the last "webapps" occurrence, so /opt/app/webapps/ROOT/a.pdf becomes
			// webapps/ROOT/a.pdf; if the word is absent, substring(-1) throws and the catch
			// returns an empty string.
			int webapp = filePath.lastIndexOf("webapps");
			filePath= filePath.substring(webapp,filePath.length());
			Row row1 = ScheduleReportUtil.getInstance().getSchedulerReportTaskProperties(taskId).getFirstRow("ScheduleRepTask");
			// Unboxed in the if below, so a null flag throws there and is caught.
			Boolean useNAT = (Boolean)row1.get("USE_NAT_LINK");
			// Returning here skips the backup, so only files that got a report ID are backed up.
			if((reportID= PublishedReportHandler.addReportRelatedDetails(filePath, true))==null){
				return downloadURL;
			}
			// With NAT links the base URL may be the NAT address; otherwise the framework URL is
			// used directly. Report ID 42 gives
			// <base>/commonRedirect.do?actionToCall=exportReport&reportID=42.
			if(useNAT){
				downloadURL = dcUtilAccess.getServerURL()+"/commonRedirect.do?actionToCall=exportReport&reportID="+reportID;;
			}
			else{
				 downloadURL = ApiFactoryProvider.getUtilAccessAPI().getServerURL()+"/commonRedirect.do?actionToCall=exportReport&reportID="+reportID;
		}
			// Runs after the URL is set, so if it throws, the already built URL is still returned.
			dcScheduleReportUtil.scheduleBackup(filePath);
		
		} catch (Exception ex) {
			 out.log(Level.WARNING, "Exception occured while fetching DO for PublishedReportDetails"+ex);
		}
		return downloadURL;
	}	
}
