/*
 * Counts agent installs and uninstalls in METrackManagedComputer, posts them as one row to a
 * creator form through CreatorDataPost, and empties the table after a post whose response status
 * is success. The form's credentials and names come from creator_properties.conf. They, the field
 * names and the values are all written into CreatorDataPost's static fields before
 * submitCreatorData is called, so those assignments must come before the submit. Nothing is posted
 * on MSP servers or when the table is empty, and each failure is logged rather than rethrown to
 * the scheduler.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMMETrackerUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import java.net.HttpURLConnection;

/**
 * 
 * <code>SoMWeeklyTask</code> Weekly task for SoM servers.
 * 
 */
public class SoMWeeklyTask implements SchedulerExecutionInterface {
	private static Logger somLogger = Logger.getLogger("SoMLogger");
 
    @Override
    public void executeTask(Properties props) {        
    	postAgentInstallMETrackData();
    }

    /**
     * Posts Agent Install ME Track Data to creator form
     */
    public void postAgentInstallMETrackData() {
        try {
            // On MSP servers the method returns before reading any data, and it logs this at
            // SEVERE.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                somLogger.log(Level.SEVERE, "MSP hence, returning from post Agent Install ME Track data..");
                return;
            }
            // A null criteria counts every row; an empty table, as left by a successful post, ends
            // the method without contacting the form.
            int actualCount = DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", null);
            if (actualCount == 0) {
                somLogger.log(Level.INFO, "No data, hence not posting the remote agent installation tracking details to creator form...");
                return;
            }
            // The file sits in the conf folder under the installation directory; any key missing
            // from it leaves the matching static field null.
            String fileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "creator_properties.conf";
            Properties creatorProperties = FileAccessUtil.readProperties(fileName);
            String authtoken = creatorProperties.getProperty("rai_tracking_creator_auth_token");
            String formName = creatorProperties.getProperty("rai_tracking_creator_form_name");
            String ownername = creatorProperties.getProperty("rai_tracking_creator_owner_name");
            String applicationName = creatorProperties.getProperty("rai_tracking_creator_application_name");

            // This is called before the static fields are assigned, so the settings below are
            // applied after the reset.
            CreatorDataPost.getInstance().resetCodes();

            CreatorDataPost.creator_auth_token = authtoken;
            CreatorDataPost.creator_form_name = formName;
            CreatorDataPost.creator_owner_name = ownername;
            CreatorDataPost.creator_application_name = applicationName;

            // The eight field names must match, by position, the eight values added to list below:
            // ID, time, four install counts, uninstall JSON and error-code JSON.
            ArrayList<String> fieldList = new ArrayList<String>();
            fieldList.add("CustomerID");
            fieldList.add("DateInSec");
            fieldList.add("LANInstallSuccess");
            fieldList.add("LANInstallFailure");
            fieldList.add("WANInstallSuccess");
            fieldList.add("WANInstallFailure");
            fieldList.add("UninstallSummary");
            fieldList.add("InstFailedErrCode");
            CreatorDataPost.xml_field_list = fieldList;

            List list = new ArrayList();
            list.add(String.valueOf(METrackParamManager.getMEDCTrackId()));
            // The current time is sent as a decimal string of epoch milliseconds.
            list.add(String.valueOf(System.currentTimeMillis()));

            Criteria agentInstCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.INSTALLED), QueryConstants.EQUAL);
            Criteria agentInstFailCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.INSTALL_FAILED), QueryConstants.EQUAL);

            // INSTALL_TYPE 1 is reported under the LAN field names and 2 under the WAN ones.
            Criteria lanCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALL_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
            Criteria wanCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALL_TYPE"), Integer.valueOf(2), QueryConstants.EQUAL);

            // Status and type criteria are combined; for example, a row with status INSTALLED and
            // INSTALL_TYPE 1 counts toward lanInstSuccess only.
            int lanInstSuccess = DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentInstCri.and(lanCri));
            int lanInstFailure = DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentInstFailCri.and(lanCri));

            list.add(String.valueOf(lanInstSuccess));
            list.add(String.valueOf(lanInstFailure));

            int wanInstSuccess = DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentInstCri.and(wanCri));
            int wanInstFailure = DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentInstFailCri.and(wanCri));

            list.add(String.valueOf(wanInstSuccess));
            list.add(String.valueOf(wanInstFailure));

            // The four uninstall counts have no fields of their own; they are packed into one JSON
            // string sent as UninstallSummary.
            JSONObject uninstSummaryObj = new JSONObject();

            Criteria agentUninstCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.UNINSTALLED), QueryConstants.EQUAL);
            Criteria agentUninstFailCri = new Criteria(Column.getColumn("METrackManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.UNINSTALL_FAILED), QueryConstants.EQUAL);

            uninstSummaryObj.put("LANUninstSuccess", String.valueOf(DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentUninstCri.and(lanCri))));
            uninstSummaryObj.put("LANUninstFailed", String.valueOf(DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentUninstFailCri.and(lanCri))));
            uninstSummaryObj.put("WANUninstSuccess", String.valueOf(DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentUninstCri.and(wanCri))));
            uninstSummaryObj.put("WANUninstFailed", String.valueOf(DBUtil.getRecordActualCount("METrackManagedComputer", "RESOURCE_ID", agentUninstFailCri.and(wanCri))));
            list.add(uninstSummaryObj.toJSONString());

            SoMMETrackerUtil soMMETrackerUtil = new SoMMETrackerUtil();
            // Error codes are gathered only for failed installs, one object per install type, and
            // both are nested into the single InstFailedErrCode value.
            JSONObject lanErrorObj = soMMETrackerUtil.getErrorCodeJSONObject(agentInstFailCri.and(lanCri));
            JSONObject wanErrorObj = soMMETrackerUtil.getErrorCodeJSONObject(agentInstFailCri.and(wanCri));

            JSONObject resultantObj = new JSONObject();
            resultantObj.put("LANErrorCodes", lanErrorObj);
            resultantObj.put("WANErrorCodes", wanErrorObj);
            list.add(resultantObj.toJSONString());

            // The form takes a list of rows, and this post carries exactly one.
            List<List> valuesList = new ArrayList<List>();
            valuesList.add(list);

            // The values are assigned last, once every count is computed and just before
            // submission.
            CreatorDataPost.xml_filed_values = valuesList;

            somLogger.log(Level.INFO, "Posting data to creator: " + list);

            int code;
            String responseXML = "";
            String status = "";
            code = CreatorDataPost.getInstance().submitCreatorData();
            // Only HTTP 200 leads to reading the response; any other code is logged with
            // CreatorDataPost's return code and the table is kept for the next run.
            if (code == HttpURLConnection.HTTP_OK) {
                somLogger.log(Level.INFO, "Status code obtained is 200..Connection established successfully");
                responseXML = CreatorDataPost.getResultData();
                somLogger.log(Level.INFO, "creator response: {0}", responseXML);
                // This takes the text between the last <status> and </status> tags, and the 8
                // skips the length of "<status>"; for example, "<status>Success</status>" gives
                // "Success", which passes the case-insensitive check.
                status = responseXML.substring(responseXML.lastIndexOf("<status>") + 8, responseXML.lastIndexOf("</status>"));
                if (!"success".equalsIgnoreCase(status)) {
                    somLogger.log(Level.INFO, "script sharing failed response : {0}", responseXML);
                    return;
                }
                // Null criteria deletes every tracked row, so the next run reports only rows added
                // after this successful post.
                DataAccess.delete("METrackManagedComputer", (Criteria)null);
                if (!status.equalsIgnoreCase("success")) {
                    return;
                }
            } else {
                somLogger.log(Level.INFO, "Error Code obtained while posting data to creator : {0}", CreatorDataPost.getReturnCode());
            }
        } catch (Exception e) {
            // Any exception, including one from the file read or the count queries, ends the
            // attempt here without rethrowing to the scheduler.
            somLogger.log(Level.SEVERE, "Exception in postAgentInstallMETrackData ", e);
        }
    }  
}
