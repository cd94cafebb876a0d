package com.me.devicemanagement.framework.webclient.reports;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;

import org.json.JSONObject;

/**
 * The product's say in reports: which reports the edition offers, and the link a mailed
 * scheduled report is downloaded with. By default every report is offered and the link is the
 * file's place under the web application on the server's URL.
 */
public class ReportsProductInvoker {

    /**
     * By default every view is offered in every edition.
     */
    public boolean isValidViewForThisEdition(Integer viewID) {
        return true;
    }

    /** The download link of the report file (file_name) of the task (task_id); "" when it lies outside the web application. */
    public String getDownloadUrlForFile(JSONObject taskRelevantDetails) {
        // The link is the server URL plus the path after the last "webapps/", minus the web-app
        // folder: .../webapps/ROOT/reports/a.pdf gives <server URL>/reports/a.pdf. A missing
        // file_name becomes "null" and gives "".
        String path = new File(String.valueOf(taskRelevantDetails.opt("file_name"))).getPath().replace(File.separatorChar, '/');
        int webapps = path.lastIndexOf("webapps/");
        if (webapps < 0) {
            return "";
        }
        String relative = path.substring(webapps + "webapps/".length());
        relative = relative.substring(relative.indexOf('/') + 1);
        return ApiFactoryProvider.getUtilAccessAPI().getServerURL() + "/" + relative;
    }
}
