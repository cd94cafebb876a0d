/*
 * Receives POSTs that update Red Hat patch data on the server, chosen by the actionToCall
 * parameter. The versionAddition, validateStatusUpdate and pluginStatusUpdate actions read an XML
 * body and convert it to a DataObject. They then pass LinuxPatchUtil either that DataObject or its
 * AgentParams rows flattened into Properties. The pluginFileUpload action checks the file and
 * repository names, maps the repository name to a folder under the offline meta directory, and
 * streams the body to a file there. It checks that file's size and checksum, and on success
 * records the file's meta details and regenerates the Linux offline meta. Any exception is logged,
 * and a response error is sent only for a rejected name.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.LinuxPatchUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedhatStatusServlet extends HttpServlet {

    private static final java.util.logging.Logger PM_LOGGER = java.util.logging.Logger.getLogger("PatchManagementLogger");
    /**
     * This is computed once when the class loads and ends with a separator, so relative paths can
     * be appended directly.
     */
    private final static String REDHAT_OFFLINE_DIR = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + "patch-resources" + File.separator + "linux" + File.separator + "redhat" + File.separator + "offline-meta" + File.separator;
    /**
     * This web-relative form of the same folder is what gets stored in the PATH field of the meta
     * record.
     */
    private static final String REDHAT_OFFLINE_WEBPATH = "client-data/patch-resources/linux/redhat/offline-meta/";

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        try {
            String actionToCall = request.getParameter("actionToCall"); //NO I18N
            PM_LOGGER.log(Level.INFO, "RedhatStatusServlet : actionToCall : " + actionToCall);//NO I18N
            String strXml;
            // A missing actionToCall throws NullPointerException here, which the outer catch logs.
            if (actionToCall.equals("versionAddition")) {//NO I18N
                strXml = readXMLData(request);
                // A null or empty body is skipped without any update or error response.
                if (strXml != null && !strXml.equals("")) {//NO I18N
                    DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
                    PM_LOGGER.log(Level.INFO, "versionAddition props : " + versionDO);//NO I18N
                    LinuxPatchUtil.getInstance().addRedhatVersion(versionDO);
                }
            } else if (actionToCall.equals("validateStatusUpdate")) {//NO I18N
                strXml = readXMLData(request);
                if (strXml != null && !strXml.equals("")) {//NO I18N
                    DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
                    Properties validationProps = convertDOToProps(versionDO);
                    PM_LOGGER.log(Level.INFO, "validateStatusUpdate props : " + validationProps.toString());//NO I18N
                    LinuxPatchUtil.getInstance().updateRedhatValidationStatus(validationProps);
                }
            } else if (actionToCall.equals("pluginStatusUpdate")) {//NO I18N
                strXml = readXMLData(request);
                if (strXml != null && !strXml.equals("")) {//NO I18N
                    DataObject versionDO = SyMUtil.convertXMLToDO(strXml.getBytes());
                    Properties statusProps = convertDOToProps(versionDO);
                    PM_LOGGER.log(Level.INFO, "pluginStatusUpdate props : " + statusProps.toString());//NO I18N
                    LinuxPatchUtil.getInstance().updateRedhatPluginStatus(statusProps);
                }
            } else if (actionToCall.equals("pluginFileUpload")) {
                String filename = request.getParameter("filename");//NO I18N
                String repoName = request.getParameter("repoName");//NO I18N
                // A missing or non-numeric version or productId throws here, before any file or
                // directory is touched.
                Long timeStamp = Long.parseLong(request.getParameter("version"));//NO I18N
                Integer productId = Integer.parseInt(request.getParameter("productId"));//NO I18N
                PM_LOGGER.log(Level.INFO, "pluginFileUpload props | filename : " + filename + " | repoName : " + repoName + " | version : " + timeStamp + " : " + "productId " + productId);//NO I18N
                // The filename is checked with the bz2|xml pattern and the repoName with the
                // default one, and a failure sends 403 and returns before any directory is
                // created.
                if (filename != null && FileUploadUtil.hasVulnerabilityInFileName(filename, "bz2|xml")) {
                    PM_LOGGER.log(Level.WARNING, "RedhatStatusServlet : Going to reject pluginFileUpload : filename has vulnerability");//NO I18N
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");                 
                    return;
                }else if (repoName != null && FileUploadUtil.hasVulnerabilityInFileName(repoName)) {
                    PM_LOGGER.log(Level.WARNING, "RedhatStatusServlet : Going to reject pluginFileUpload : reponame has vulnerability");//NO I18N
                    response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
                    return;
                }
                // getRHOfflinePath returns null for a repo name that does not split into 7 or 8
                // parts, and then nothing is written.
                String path = getRHOfflinePath(repoName);
                if (path != null) {
                    // filepath is relative to REDHAT_OFFLINE_DIR and becomes the recorded NAME,
                    // with its backslashes turned into forward slashes.
                    String filepath = path + filename;
                    String absfilepath = REDHAT_OFFLINE_DIR + filepath;
                    // The directory is created first so that writeFile has a parent folder to
                    // write into.
                    if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(REDHAT_OFFLINE_DIR + path)) {
                        ApiFactoryProvider.getFileAccessAPI().createDirectory(REDHAT_OFFLINE_DIR + path);
                    }
                    String checkSumType = request.getParameter("checksumType");//NO I18N
                    String status = downloadFile(request, absfilepath, checkSumType);
                    // Only Success leads to a meta record, because downloadFile has already
                    // deleted the file on failure.
                    if (status.equals("Success")) {
                        PM_LOGGER.log(Level.INFO, "File received in server" + absfilepath);//NO I18N
                        // The checksum is computed again from the saved file, and this value is
                        // the one stored.
                        String checksum = PatchUtil.getInstance().getCheckSumByType(absfilepath, checkSumType);

                        //Record the offline meta details of the received file
                        Properties metaDetailspro = new Properties();
                        metaDetailspro.put("NAME", filepath.replaceAll("\\\\", "/")); //NO I18N
                        // The same flavour id, 32, is passed to genernateLinuxOfflineMeta below.
                        metaDetailspro.put("FLAVORID", 32); //NO I18N
                        metaDetailspro.put("PRODUCTID", productId); //NO I18N
                        metaDetailspro.put("PATH", REDHAT_OFFLINE_WEBPATH);//NO I18N
                        metaDetailspro.put("LAST_MODIFIED_TIME", timeStamp); //NO I18N
                        // The download time is stored in seconds, for example 1700000000123 ms
                        // becomes 1700000000.
                        metaDetailspro.put("DOWNLOADED_TIME", System.currentTimeMillis() / 1000); //NO I18N
                        metaDetailspro.put("CHECKSUM", checksum); //NO I18N
                        metaDetailspro.put("CHECKSUM_TYPE", checkSumType); //NO I18N

                        PatchUtil.getInstance().addOrUpdateOfflineMetaDetails(metaDetailspro);
                        LinuxPatchUtil.getInstance().genernateLinuxOfflineMeta(32, true);
                    }
                }
            }
        } catch (Exception ex) {
            PM_LOGGER.log(Level.SEVERE, "Exception in RedhatStatusServlet.doPost ", ex);         //NO I18N       
        }
    }

    /**
     * Writes the whole request body to the target file and returns Success only when the file size
     * equals the request content length and the checksum of the given type equals the checksum
     * parameter. Any mismatch or exception returns Failed, and in that case the file is deleted.
     */
    private String downloadFile(HttpServletRequest request, String destnAbsoluteFileName, String checkSumType) {
        String status = "Success";
        // getContentLength returns -1 when the length is unknown, which never equals a file size,
        // so such uploads end as Failed.
        Long nDataLength = (long) request.getContentLength();
        String checkSumValue = request.getParameter("checksum");
        try {
            InputStream appIn = request.getInputStream();
            ApiFactoryProvider.getFileAccessAPI().writeFile(destnAbsoluteFileName, appIn);
            long receivedFileSize = ApiFactoryProvider.getFileAccessAPI().getFileSize(destnAbsoluteFileName);
            PM_LOGGER.log(Level.INFO, "Redhat Plugin Upload STARTS");
            String checkSum = PatchUtil.getInstance().getCheckSumByType(destnAbsoluteFileName, checkSumType);
            // A missing checksum parameter makes equals return false, which also marks the upload
            // Failed.
            if (!(nDataLength == receivedFileSize && checkSum.equals(checkSumValue))) {
                PM_LOGGER.log(Level.INFO, "error in receiving redhat sync file : Received File Size - " + receivedFileSize + " | server generated checksum - " + checkSum + " | checksum from agent - " + checkSumValue);
                status = "Failed";
            }
            PM_LOGGER.log(Level.INFO, "Redhat Plugin Upload ENDS");
        } catch (Exception e) {
            PM_LOGGER.log(Level.WARNING, "Exception occured : " + e);
            status = "Failed";
        } finally {
            try {
                // The finally block runs on both the mismatch and the exception path, so a partly
                // written file is removed as well.
                if (status.equalsIgnoreCase("Failed")) {
                    boolean delStatus = ApiFactoryProvider.getFileAccessAPI().deleteFile(destnAbsoluteFileName);
                    PM_LOGGER.log(Level.INFO, "deleting invalid file " + destnAbsoluteFileName + " | delete status - " + delStatus);
                }
            } catch (Exception ex) {
                PM_LOGGER.log(Level.WARNING, "Exception occured in finally : " + ex);
            }
        }
        return status;
    }

    /**
     * Reads the whole request body into a string and returns null if reading fails at any point,
     * even after some data was read; callers treat that null as an empty body.
     */
    private String readXMLData(HttpServletRequest request) {
        Reader reader = null;
        String strXML = null;
        try {
            SYMClientUtil symUtil = new SYMClientUtil();
            reader = symUtil.getProperEncodedReader(request, reader);
            int read = 0;
            char[] chBuf = new char[500];
            final StringBuilder strBuilder = new StringBuilder();
            // read returns -1 at the end of the stream, and each chunk of up to 500 chars is
            // appended as it arrives.
            while ((read = reader.read(chBuf)) > -1) {
                strBuilder.append(chBuf, 0, read);
            }
            strXML = strBuilder.toString();
        } catch (Exception ex) {
            PM_LOGGER.log(Level.WARNING, "Exception occured while reading data : ", ex);         //NO I18N
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                PM_LOGGER.log(Level.WARNING, "Exception occured while closing the reader : ", ex);//NO I18N
            }
        }

        return strXML;
    }

    /**
     * Flattens every AgentParams row into a PARAM_NAME to PARAM_VALUE entry, and when a name
     * repeats, the last row's value wins. A null name or value makes Properties.put throw
     * NullPointerException, which is not caught here and ends in doPost's catch.
     */
    private Properties convertDOToProps(DataObject dataObject) {
        String sourceMethod = "convertDOToProps";//NO I18N
        Properties props = new Properties();
        try {
            Iterator iter = dataObject.getRows("AgentParams"); //NO I18N
            while (iter.hasNext()) {
                Row paramsRow = (Row) iter.next();
                String value = (String) paramsRow.get("PARAM_VALUE"); //NO I18N
                String key = (String) paramsRow.get("PARAM_NAME"); //NO I18N
                props.put(key, value);
            }
        } catch (DataAccessException ex) {
            PM_LOGGER.log(Level.WARNING, "Exception while converting agent-params-data to props", ex);//NO I18N
        }
        return props;
    }

    /**
     * Maps a dash-separated repo name to a relative repodata folder. For example,
     * p-rhel-server-7-rpms-q-r splits into 7 parts, key rpms gives os, and the result is
     * rhel/rhelServer/7/os/repodata/ with the platform separator.
     */
    private String getRHOfflinePath(String repoName) {
        String[] repo = repoName.split("-");
        if (repo.length != 7 && repo.length != 8) {
            PM_LOGGER.log(Level.SEVERE, "pluginFileUpload : repoName is invalid");//NO I18N
            return null;
        }
        String key = repo[4];
        String path = "";
        // Any other key leaves path empty, which yields two separators in a row, as in
        // rhel/rhelServer/7//repodata/.
        switch (key) {
            case "rpms":
                path = "os";
                break;
            case "extras":
                path = "extras" + File.separator + "os";
                break;
            case "optional":
                path = "optional" + File.separator + "os";
                break;
            default:
                break;
        }
        // repo[2] must not be empty, because substring(0, 1) throws on an empty part, and doPost
        // then only logs the error.
        String directory = repo[1] + File.separator + repo[1] + repo[2].substring(0, 1).toUpperCase() + repo[2].substring(1) + File.separator + repo[3] + File.separator + path + File.separator + "repodata" + File.separator;
        return directory;
    }
}
