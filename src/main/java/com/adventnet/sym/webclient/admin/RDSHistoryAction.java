/*
 * Serves the remote desktop session history and performance pages, saves performance settings, and
 * hands out recorded sessions as an extracted video or as the stored 7z archive. execute picks one
 * of six branches from the actionToCall parameter. Page branches fill request attributes and
 * forward to a named view, while settings and recording branches write straight to the response
 * and return null. Recording branches look up FILE_PATH and RESOURCE_ID for a connection in
 * RCHistoryConnection. openAviFile unpacks the archive with 7za.exe into a temp folder as
 * computerName-connectionId.avi, and downloadVideoFile streams that file, so it only finds a file
 * after an earlier extraction for the same connection.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

public class RDSHistoryAction extends Action {

    private static Logger logger;

    static {
        // A logger looked up by the name RDSLogger rather than by class, so its output follows
        // whatever configuration exists for that name.
        RDSHistoryAction.logger = Logger.getLogger("RDSLogger");
    }
    String returnMsg;

    public RDSHistoryAction() {
        this.returnMsg = "";
    }

    /**
     * Parameter matching ignores case. A null or unknown actionToCall, or a page helper that does
     * not return "Success", falls through to WebViewAPI.sendResponse. Any exception is logged and
     * rethrown as a RuntimeException, so the container sees the failure.
     */
    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        try {
            final String actionToCall = request.getParameter("actionToCall");
            RDSHistoryAction.logger.log(Level.INFO, "RDSHistoryAction::execute --> ActionToCall: " + actionToCall);
            if (actionToCall != null && actionToCall.equalsIgnoreCase("showHistoryPage")) {
                final String check = this.showHistory(request, response);
                if (check.equals("Success")) {
                    final String selectedTab = request.getParameter("selectedTab");
                    if (selectedTab != null && selectedTab.equalsIgnoreCase("Reports")) {
                        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                        // SHOW_QUERY_REPORT is set for every non-MSP install, and in MSP mode only
                        // for users in the admin role.
                        if (!isMSP || SYMClientUtil.isUserInAdminRole(request)) {
                            request.setAttribute("SHOW_QUERY_REPORT", "true");
                        }
                        request.setAttribute("reportCategory", String.valueOf(4000));
                        request.setAttribute("selectedTreeElem", String.valueOf(7102));
                        // Replaces the "Tools" value that showHistory stored through
                        // setSelectedTab, so the report view sees "Reports".
                        request.setAttribute("selectedTab", selectedTab);
                        return mapping.findForward("rdsHistoryReport");
                    }
                    return mapping.findForward("rdsHistory");
                }
            } else if (actionToCall != null && actionToCall.equalsIgnoreCase("showPerformancePage")) {
                final String check = this.showPerformance(request, response);
                if (check.equals("Success")) {
                    return mapping.findForward("rdsPerformance");
                }
            } else {
                if (actionToCall != null && actionToCall.equalsIgnoreCase("ModifySettings")) {
                    final String tempMsg = this.updateChanges(request, response);
                    // The status text from updateChanges becomes the whole response body.
                    response.getWriter().println(tempMsg);
                    return null;
                }
                if (actionToCall != null && actionToCall.equalsIgnoreCase("openAviFile")) {
                    final String responseData = this.extractRDSScreenRecVideoFile(request, response);
                    // The body is the JSON with connectionId and customerID on success, or
                    // "Failed".
                    response.getWriter().println(responseData);
                    return null;
                }
                if (actionToCall != null && actionToCall.equalsIgnoreCase("downloadVideoFile")) {
                    // Streams the .avi that an earlier openAviFile call extracted for this
                    // connection.
                    this.downloadExtractedVideoFile(request, response);
                    return null;
                }
                if (actionToCall != null && actionToCall.equalsIgnoreCase("download7zFile")) {
                    this.downloadRDSScreenRec7zFile(request, response);
                    return null;
                }
            }
            return WebViewAPI.sendResponse(request, response, false, "", null);
        } catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.SEVERE, "Error occured while execute history ", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Stores the domains, remote offices and custom groups mapped to the current login, each with
     * its size, as request attributes for the history view. A null list from DCCoreUserHandler
     * becomes an empty one, so the view gets a size of 0. Any exception is logged and turned into
     * "Failed", which execute treats as a non-success.
     */
    public String showHistory(final HttpServletRequest request, final HttpServletResponse response) throws SyMException {
        final String sourceMethod = "RDSHistoryAction::showHistory";
        String tempStr = "Success";
        try {
            final Long loginID = DCCoreUserHandler.getLoginId();
            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            allDomainList = ((allDomainList == null) ? new ArrayList() : allDomainList);
            request.setAttribute("DOMAIN", (Object)allDomainList);
            request.setAttribute("domainListCount", (Object)allDomainList.size());
            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
            remoteOfficeList = ((remoteOfficeList == null) ? new ArrayList() : remoteOfficeList);
            request.setAttribute("remoteOfficeList", (Object)remoteOfficeList);
            request.setAttribute("remoteOfficeListSize", (Object)remoteOfficeList.size());
            List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
            customGpList = ((customGpList == null) ? new ArrayList() : customGpList);
            request.setAttribute("customGroupList", (Object)customGpList);
            request.setAttribute("customGroupListSize", (Object)customGpList.size());
            this.setSelectedTab(request);
        } catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.SEVERE, sourceMethod + " --> Error occured while Showing All Computers" + ex);
            tempStr = "Failed";
        }
        return tempStr;
    }

    /**
     * Only sets the tab attributes and logs the customer ID. An exception yields "Error Occurs",
     * which makes execute skip the rdsPerformance forward.
     */
    public String showPerformance(final HttpServletRequest request, final HttpServletResponse response) {
        final String sourceMethod = "RDSHistoryAction::showPerformance";
        String tempStr = "Success";
        try {
            this.setSelectedTab(request);
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            RDSHistoryAction.logger.log(Level.WARNING, sourceMethod + " --> the custormer id  " + customerId);
        } catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.WARNING, sourceMethod + " --> Exception got while showing the performanceView " + ex);
            tempStr = "Error Occurs";
        }
        return tempStr;
    }

    /**
     * Each of the four parameters is optional and stays null when absent. A present but
     * non-numeric compressionType, qualityType or remoteOffId throws NumberFormatException, which
     * is caught and reported as "Error Occurs". The parsed values are passed on with the customer
     * ID and login name to savePerformanceSettings.
     */
    public String updateChanges(final HttpServletRequest request, final HttpServletResponse response) {
        final String sourceMethod = "RDSHistoryAction::updateChanges - ";
        try {
            Integer compressionType = null;
            Integer qualityType = null;
            Long remoteOfficeId = null;
            String remoteOfficeName = null;
            if (request.getParameter("compressionType") != null) {
                compressionType = Integer.parseInt(request.getParameter("compressionType"));
            }
            if (request.getParameter("qualityType") != null) {
                qualityType = Integer.parseInt(request.getParameter("qualityType"));
            }
            if (request.getParameter("remoteOffId") != null) {
                remoteOfficeId = Long.parseLong(request.getParameter("remoteOffId"));
            }
            if (request.getParameter("remoteOffName") != null) {
                remoteOfficeName = request.getParameter("remoteOffName");
            }
            RDSHistoryAction.logger.log(Level.FINE, sourceMethod + " --> compressionType : " + compressionType + ", Color Quality Type : " + qualityType + ", Remote office ID " + remoteOfficeId);
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            final String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            RDSSettingsHandler.getInstance().savePerformanceSettings(compressionType, qualityType, remoteOfficeId, remoteOfficeName, customerId, userName);
            this.setSelectedTab(request);
            return "Successfully Modified";
        } catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.WARNING, sourceMethod + " --> Exception got while Modifying rdssettings " + ex);
            return "Error Occurs";
        }
    }

    /**
     * selectedTab is always set to "Tools" here. isDemoMode is stored as the string "true" or
     * "false", and only "true" adds the restricted-mode message.
     */
    private void setSelectedTab(final HttpServletRequest request) {
        request.setAttribute("selectedTab", "Tools");
        final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if (isDemoMode.equals("true")) {
            request.setAttribute("demoModeMessage", "Running in restricted Mode");
        }
    }

    /**
     * Looks up the stored archive path for the connection and keeps its last path segment,
     * URL-decoded, under the customer's data folder and the scr-rec folder. It unpacks the archive
     * into the temp folder unless the extracted .avi is already there. It then returns the IDs the
     * client needs to request downloadVideoFile. A missing row makes getFilePathFromDB return
     * null, and the split then throws, so the method returns "Failed".
     */
    public String extractRDSScreenRecVideoFile(final HttpServletRequest request, final HttpServletResponse response) {
        final String sourceMethod = "RDSHistoryAction::extractRDSScreenRecVideoFile";
        try {
            Long customerId = null;
            Long resourceID = null;
            Long connectionId = null;
            String videoPath = null;
            String toolsSecDirPath = "";
            if (request.getParameter("customerID") != null) {
                customerId = Long.parseLong(request.getParameter("customerID"));
            }
            if (request.getParameter("resId") != null) {
                resourceID = Long.parseLong(request.getParameter("resId"));
            }
            if (request.getParameter("connectionId") != null) {
                connectionId = Long.parseLong(request.getParameter("connectionId"));
            }
            final String computerName = SoMUtil.getInstance().getComputerName(resourceID);
            String videoName = this.getFilePathFromDB(connectionId);
            // getFilePathFromDB doubled every backslash, and the regex splits on single
            // backslashes, which leaves empty segments between parts but the same last one. For
            // example, a\\b\\rec%201.7z splits to a, "", b, "", rec%201.7z, and decoding gives
            // "rec 1.7z".
            final String[] fileName = videoName.split("\\\\");
            videoName = fileName[fileName.length - 1];
            if (videoName != null) {
                toolsSecDirPath = DCMetaDataUtil.getInstance().getServerDataDir(customerId);
                videoPath = toolsSecDirPath + File.separator + RDSUtil.RDS_SCRREC_FOLDER + File.separator + URLDecoder.decode(videoName);
            }
            // The check only looks for computerName-connectionId.avi in the temp folder. If that
            // file exists, the earlier extraction is reused and 7za is not run again.
            final boolean fileExists = this.checkForfileExists(videoPath, customerId, computerName, connectionId);
            if (fileExists) {
                RDSHistoryAction.logger.log(Level.INFO, "{0} -> Source path : {1} -> is the file exits already : {2}", new Object[] { sourceMethod, videoPath, fileExists });
            }
            else {
                // The temp folder is created before extraction if it does not exist yet.
                final String destination = toolsSecDirPath + File.separator + RDSUtil.RDS_SCRREC_TEMP_FOLDER;
                if (!ApiFactory.getFileAccessAPI().isFileExists(destination)) {
                    ApiFactory.getFileAccessAPI().createDirectory(destination);
                }
                this.extract7zfile(videoPath, destination);
            }
            // Both branches block the request thread for five seconds before the JSON reply.
            Thread.sleep(5000L);
            RDSHistoryAction.logger.log(Level.FINE, "{0}VideoPath in temp Folder : {1}", new Object[] { sourceMethod, videoPath });
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("connectionId", (Object)connectionId);
            jsonObj.put("customerID", (Object)customerId);
            return jsonObj.toString();
        }
        catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.WARNING, "{0} --> Exception got while Opening Avi file : {1}", new Object[] { sourceMethod, ex });
            return "Failed";
        }
    }
    
    /**
     * Rebuilds the temp-folder name computerName-connectionId.avi that checkForfileExists looks
     * for, with the computer name resolved from the connection's RESOURCE_ID. It then streams the
     * file as an attachment. The customer ID comes from MSPWebClientUtil, not from the customerID
     * value that openAviFile echoed back.
     */
    public void downloadExtractedVideoFile(final HttpServletRequest request, final HttpServletResponse response) {
        final String sourceMethod = "RemoteControlAction::downloadExtractedVideoFile";
        RDSHistoryAction.logger.log(Level.FINEST, "{0} --> Method starts  here..", sourceMethod);
        FileInputStream fin = null;
        try {
            final String connectionId = request.getParameter("connectionId");
            final String customerID = String.valueOf(MSPWebClientUtil.getCustomerID(request));
            final Long resourceID = this.getResourceIDForConnID(Long.valueOf(connectionId));
            final String computerName = SoMUtil.getInstance().getComputerName(resourceID);
            final String rdsScrRecDir = DCMetaDataUtil.getInstance().getServerDataDir(Long.valueOf(customerID));
            final String rdsScrRecFilePath = rdsScrRecDir + File.separator + RDSUtil.RDS_SCRREC_TEMP_FOLDER + File.separator + computerName + "-" + connectionId + ".avi";
            final File file = new File(rdsScrRecFilePath);
            // The name is the text after the last backslash, for example PC1-42.avi. With no
            // backslash, lastIndexOf returns -1 and the whole path is kept.
            final String fileName = rdsScrRecFilePath.substring(rdsScrRecFilePath.lastIndexOf("\\") + 1, rdsScrRecFilePath.length());
            // Existence is checked against the server home path with the first two characters of the file path dropped
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            // For example, C:\data\PC1-42.avi becomes \data\PC1-42.avi, which is then appended to
            // the canonical server.home path.
            final String rdsScrRecFilePathNew = rdsScrRecFilePath.substring(2, rdsScrRecFilePath.length());
            serverHome += rdsScrRecFilePathNew;
            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(serverHome)) {
                // A missing file gets a plain "File Not Found" body and no download headers.
                response.getWriter().print("File Not Found");
                return;
            }
            fin = new FileInputStream(file);
            final byte[] bytesread = new byte[262144];
            long receivedFileSize = 0L;
            // Each setContentType call replaces the previous one, so the response carries the last
            // type set.
            response.setContentType("application/octet-stream");
            response.setContentType("application/force-download");
            response.setContentType("application/application/x-www-form-urlencoded");
            // The length comes from the file on disk, read before streaming starts.
            response.addHeader("Content-Length", Long.toString(file.length()));
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
            // This mirrors try-with-resources. If writing fails, a failure while closing is
            // attached as suppressed to the first exception, which is rethrown and then logged by
            // the catch below.
            Throwable primaryException = null;
            try {
                final OutputStream out = response.getOutputStream();
                try {
                    int numread;
                    // read returns -1 at end of file. Writing only numread bytes keeps the last,
                    // partial chunk of the 262144-byte buffer from being padded.
                    while ((numread = fin.read(bytesread)) != -1) {
                        out.write(bytesread, 0, numread);
                        receivedFileSize += numread;
                        RDSHistoryAction.logger.log(Level.FINE, "{0} -> receivedFileSize: {1}", new Object[] { sourceMethod, receivedFileSize });
                    }
                    out.close();
                }
                catch (final Throwable thrown) {
                    primaryException = thrown;
                    throw thrown;
                }
                finally {
                    if (out != null) {
                        if (primaryException != null) {
                            try {
                                out.close();
                            }
                            catch (final Throwable exception) {
                                primaryException.addSuppressed(exception);
                            }
                        }
                        else {
                            out.close();
                        }
                    }
                }
            }
            catch (final Exception e) {
                RDSHistoryAction.logger.log(Level.SEVERE, "{0} -> receivedFileSize: {1}", new Object[] { sourceMethod, e.getMessage() });
            }
        }
        catch (final Exception e) {
            RDSHistoryAction.logger.log(Level.SEVERE, "{0} -> receivedFileSize: {1}", new Object[] { sourceMethod, e.getMessage() });
        }
        finally {
            // fin is still null when the method returned before opening the file, so the close is
            // skipped in that case.
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (final Exception e) {
                RDSHistoryAction.logger.log(Level.SEVERE, "{0} -> Exception in closing the FileInputStream: {1}", new Object[] { sourceMethod, e.getMessage() });
            }
        }
    }

    /**
     * Returns whether the temp-folder file computerName-connectionId.avi exists under the
     * customer's data folder. For example, compName PC1 and connectionId 42 give PC1-42.avi.
     * filePath is only used to log its part from "scr-rec" onward.
     */
    private boolean checkForfileExists(final String filePath, final Long custId, final String compName, final Long connectionId) {
        final String videoPathtest = filePath.substring(filePath.indexOf("scr-rec"));
        boolean isExists = false;
        RDSHistoryAction.logger.log(Level.FINE, "RdsHistoryAction::checkForfileExists -> video File Name :  " + videoPathtest);
        final String server_home = DCMetaDataUtil.getInstance().getServerDataDir(custId);
        final String destination = server_home + File.separator + RDSUtil.RDS_SCRREC_TEMP_FOLDER + File.separator + compName + "-" + connectionId + ".avi";
        RDSHistoryAction.logger.log(Level.FINE, "RdsHistoryAction::checkForfileExists -> Destination Path : " + destination);
        final File f = new File(destination);
        if (f.exists()) {
            isExists = true;
        }
        return isExists;
    }

    /**
     * Runs server.home\bin\7za.exe with the x command, and the output folder is joined directly to
     * -o as 7-Zip's switch syntax requires. The process shares the server's standard streams, and
     * the call blocks until it exits. The method returns nothing, and exceptions are logged and
     * swallowed.
     */
    public void extract7zfile(final String source1, final String destination1) {
        try {
            final String baseDir = System.getProperty("server.home") + File.separator + "bin" + File.separator + "7za.exe";
            RDSHistoryAction.logger.log(Level.INFO, "RdsHistoryAction::extract7zfile -> base Path : " + baseDir + " -> Source Path : " + source1 + " Destination Path : " + destination1);
            final ProcessBuilder pbuilder = new ProcessBuilder(new String[] { baseDir, "x", source1, "-o" + destination1 });
            pbuilder.inheritIO();
            pbuilder.start().waitFor();
        }
        catch (final Exception e) {
            RDSHistoryAction.logger.log(Level.WARNING, "RDSHistoryAction::extract7zfile -> Exception Occured while extracting the zip file :", e);
        }
    }

    /**
     * Reads FILE_PATH from the RCHistoryConnection row whose CONNECTION_ID matches. It returns
     * null when there is no row or the query fails. Every backslash is doubled, so a\b becomes
     * a\\b.
     */
    private String getFilePathFromDB(final Long connectionID) {
        String videoFileName = null;
        try {
            final String tblName = "RCHistoryConnection";
            final Criteria resCrit = new Criteria(Column.getColumn(tblName, "CONNECTION_ID"), (Object)connectionID, QueryConstants.EQUAL);
            final DataObject rcHistoryConnDO = SyMUtil.getPersistence().get(tblName, resCrit);
            if (rcHistoryConnDO != null && !rcHistoryConnDO.isEmpty()) {
                final Row row = rcHistoryConnDO.getRow(tblName);
                final String filePath = (String)row.get("FILE_PATH");
                videoFileName = filePath.replace("\\", "\\\\");
            }
        }
        catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.WARNING, "Exception got while getFilePathFromDB ", ex);
        }
        return videoFileName;
    }

    /**
     * Same lookup as getFilePathFromDB, but it returns RESOURCE_ID. The result is null when there
     * is no matching row or the query fails.
     */
    private Long getResourceIDForConnID(final Long connectionID) {
        Long resourceID = null;
        try {
            final String tblName = "RCHistoryConnection";
            final Criteria resCrit = new Criteria(Column.getColumn(tblName, "CONNECTION_ID"), (Object)connectionID, QueryConstants.EQUAL);
            final DataObject rcHistoryConnDO = SyMUtil.getPersistence().get(tblName, resCrit);
            if (rcHistoryConnDO != null && !rcHistoryConnDO.isEmpty()) {
                final Row row = rcHistoryConnDO.getRow(tblName);
                resourceID = (Long)row.get("RESOURCE_ID");
            }
        }
        catch (final Exception ex) {
            RDSHistoryAction.logger.log(Level.WARNING, "getResourceIDForConnID -> Exception occured getting Connection - ID :", ex);
        }
        return resourceID;
    }

    /**
     * Streams the stored archive itself from the scr-rec folder, not the extracted video. The
     * attachment is named with the last path segment before URL-decoding, while the file opened
     * uses the decoded name. A missing connectionId parameter makes Long.valueOf throw, and that
     * is logged.
     */
    public void downloadRDSScreenRec7zFile(final HttpServletRequest request, final HttpServletResponse response) {
        final String sourceMethod = "RemoteControlAction::downloadRDSScreenRec7zFile";
        RDSHistoryAction.logger.log(Level.FINEST, "{0} --> Method starts  here..", sourceMethod);
        FileInputStream fin = null;
        try {
            final Long connectionId = Long.valueOf(request.getParameter("connectionId"));
            final Long customerId = MSPWebClientUtil.getCustomerID(request);
            final Long resourceID = this.getResourceIDForConnID(connectionId);
            SoMUtil.getInstance().getComputerName(resourceID);
            String videoPath = null;
            String toolsSecDirPath = "";
            final String videoName = this.getFilePathFromDB(connectionId);
            final String[] fileName = videoName.split("\\\\");
            final String finalVideoName = fileName[fileName.length - 1];
            if (finalVideoName != null) {
                toolsSecDirPath = DCMetaDataUtil.getInstance().getServerDataDir(customerId);
                videoPath = toolsSecDirPath + File.separator + RDSUtil.RDS_SCRREC_FOLDER + File.separator + URLDecoder.decode(finalVideoName);
            }
            // Existence is checked against the server home path with the first two characters of the video path dropped
            String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
            // Drops the first two characters of the video path before appending it to server.home,
            // as downloadExtractedVideoFile does. A null videoPath throws here and is logged by
            // the outer catch.
            serverHome += videoPath.substring(2, videoPath.length());
            final File file = new File(videoPath);
            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(serverHome)) {
                // The same plain-text reply as the extracted-video download when the archive is
                // missing.
                response.getWriter().print("File Not Found");
                return;
            }
            fin = new FileInputStream(file);
            final byte[] bytesread = new byte[262144];
            long receivedFileSize = 0L;
            response.setContentType("application/octet-stream");
            response.setContentType("application/force-download");
            response.setContentType("application/application/x-www-form-urlencoded");
            response.addHeader("Content-Length", Long.toString(file.length()));
            response.setHeader("Content-Disposition", "attachment; filename=\"" + finalVideoName + "\"");
            // Same suppressed-exception pattern as in downloadExtractedVideoFile.
            Throwable primaryException = null;
            try {
                final OutputStream out = response.getOutputStream();
                try {
                    int numread;
                    while ((numread = fin.read(bytesread)) != -1) {
                        out.write(bytesread, 0, numread);
                        receivedFileSize += numread;
                        RDSHistoryAction.logger.log(Level.FINE, "{0} -> receivedFileSize: {1}", new Object[] { sourceMethod, receivedFileSize });
                    }
                    out.close();
                }
                catch (final Throwable thrown) {
                    primaryException = thrown;
                    throw thrown;
                }
                finally {
                    if (out != null) {
                        if (primaryException != null) {
                            try {
                                out.close();
                            }
                            catch (final Throwable exception) {
                                primaryException.addSuppressed(exception);
                            }
                        }
                        else {
                            out.close();
                        }
                    }
                }
            }
            catch (final Exception e) {
                RDSHistoryAction.logger.log(Level.SEVERE, "Exception occured while download video 7z file :" + e);
            }
        }
        catch (final Exception e) {
            RDSHistoryAction.logger.log(Level.SEVERE, "Exception occured while download video 7z file :" + e);
        }
        finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            }
            catch (final Exception e) {
                RDSHistoryAction.logger.log(Level.SEVERE, "{0} -> Exception in closing the FileInputStream: {1}", new Object[] { sourceMethod, e.getMessage() });
            }
        }
    }

}
