package com.me.devicemanagement.framework.server.api;

import java.util.HashMap;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Product part of the support page: the server's operating system, collecting event logs,
 * uploading agent logs and the state of a support upload.
 */
public interface SupportAPI
{
    String getServerOS() throws Exception;

    /**
     * Writes the events of logName on serverName to destinationPath.
     */
    void logComputerEvents(String serverName, String logName, String destinationPath) throws Exception;

    /**
     * Takes the Struts action's inputs; the Properties report how the upload went.
     */
    Properties uploadAgentLogs(ActionMapping mapping, ActionForm form, HttpServletRequest request) throws Exception;

    HashMap<String, String> getSupportParam() throws Exception;

    Properties getSupportUploadState() throws Exception;
}
