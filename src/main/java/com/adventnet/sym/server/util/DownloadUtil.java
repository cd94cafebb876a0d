/*
 * Downloads a URL to a file with the HTTPClient library and reports the outcome as an int status
 * code instead of throwing. Both downloadFile overloads lead to submitDownloadFile. That method
 * checks the URL, falls back to the proxy settings PatchUtil gives when none are passed, gets a
 * connection from SSLUtil and sends a GET with optional form data. On a 2xx status it passes the
 * response stream to saveIPStreamToFile, whose code it returns.
 */
package com.adventnet.sym.server.util;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.downloadmgr.SSLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadUtil {
    Logger out = Logger.getLogger(DownloadUtil.class.getName());
    /**
     * Status codes: 0 is success, each value from 10001 to 10009 marks one failure point, and -1
     * means an exception no specific check caught.
     */
    public static final int UNKOWN = -1;
    public static final int SUCCESS =0;
    public static final int EMPTY_URL =10001;
    public static final int MALFORMED_URL =10002;
    public static final int FAILED_TUNNELING =10003;
    public static final int HTTP_ERROR =10004;
    public static final int FAILE_SAVE =10005;
    public static final int STREEM_NULL =10006;
    public static final int ERROR_ON_WT =10007;
    public static final int STREEM_EMPTY =10008;
    public static final int CLOSE_STRM_FAIL =10009;
    
    /**
     * Passes no proxy, so the proxy details are read from the database.
     */
    public int downloadFile(String downloadUrl, String downloadLocation) {
        return downloadFile(downloadUrl, downloadLocation, null);

    }

    /**
     * Sends the request without form data.
     */
    public int downloadFile(String downloadUrl, String downloadLocation, Properties proxyProp) {
        return submitDownloadFile(downloadUrl, null, downloadLocation, proxyProp);
    }

    /**
     * Downloads the given url to a file.
     * @param downloadUrl url to download from
     * @param formData optional query data sent with the request
     * @param saveFile location to save the downloaded file
     * @param proxyProp proxy details; taken from the db when empty
     * @return errorcode
     */

    public int submitDownloadFile(String downloadUrl, NVPair[] formData, String saveFile, Properties proxyProp) {
        URL url = null;
        int lastErrorCode = UNKOWN;
        HTTPResponse rsp = null;
        InputStream inputStream = null;
        int httpErrorCode = 0;
        String contentLength = "0";
        try {
            // A null or empty URL returns EMPTY_URL (10001) before any parsing or network work.
            if (downloadUrl == null || downloadUrl.equals("")) {
                out.log(Level.INFO, "Download url is empty...");
                return EMPTY_URL;
            }
            try {
                url = new URL(downloadUrl);
            } catch (MalformedURLException me) {
                out.log(Level.WARNING, "String specifies an unknown protocol : " + downloadUrl, me);
                return MALFORMED_URL;
            }
            // Both null and empty Properties trigger the database lookup. Only the local parameter
            // is reassigned, so the caller's object is not modified.
            if (proxyProp == null || proxyProp.isEmpty()) {
                out.log(Level.INFO, "Proxy details are empty : getting details from db");
                PatchUtil patchUtil = PatchUtil.getInstance();
                proxyProp = patchUtil.getProxyConfiguration();
            }
            out.log(Level.INFO, "Downloading file from : " + downloadUrl + ", Using proxy details : " + proxyProp);

            SSLUtil sslutil = SSLUtil.getInstance();
            // The connection is built from the full URL, which carries the host and scheme. The
            // GET below therefore sends only url.getFile(), the path plus query string, such as
            // "/a/b.zip?x=1".
            HTTPConnection connection = sslutil.getConnection(downloadUrl, proxyProp);
            try { // Send the request
                if (formData != null) {
                    rsp = connection.Get(url.getFile(), formData);
                } else {
                    rsp = connection.Get(url.getFile());
                }
                httpErrorCode = rsp.getStatusCode();
                // Content-Length is logged only. The saved byte count is never checked against it.
                contentLength = rsp.getHeader("Content-Length"); 
				out.log(Level.INFO, " ContentLength : " + contentLength);
            } catch (Exception ex) {
                out.log(Level.WARNING, "Request failed - downloadUrl : "+downloadUrl + " formData : "+formData + " proxyProp : "+proxyProp,ex);
                return FAILED_TUNNELING;
            }
            out.log(Level.INFO, "HTTP Status Code : " + httpErrorCode);
            // Only codes 200 through 299 are saved. For example, 204 goes on to save and then
            // usually yields STREEM_EMPTY, while 404 returns HTTP_ERROR (10004).
            if (httpErrorCode >= 200 && httpErrorCode < 300) {// Check for HTTP connection error
                out.log(Level.INFO, "Going to save file - Status Code : " + httpErrorCode);
                inputStream = rsp.getInputStream();
                lastErrorCode = saveIPStreamToFile(inputStream, saveFile);
                // A save failure code is passed to the caller unchanged; this method only adds log
                // lines.
                if (lastErrorCode != SUCCESS) {
                    out.log(Level.WARNING, "downloadUrl : "+downloadUrl + " formData : "+formData + " proxyProp : "+proxyProp);
                    out.log(Level.WARNING, "Failed to save in location : " + saveFile+ " Status code : "+lastErrorCode );
                }
            } else {
                out.log(Level.WARNING, "HTTP Status Code : " + httpErrorCode+" : cannot be downloaded");                
                return HTTP_ERROR;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in downloading : " + downloadUrl+" proxyProp : "+proxyProp+" formData : "+formData);
            // An unexpected exception at any point maps to UNKOWN (-1). The early returns above
            // still pass through the finally block below.
            lastErrorCode = UNKOWN;
        } finally {
            try {
                // Closes the response stream even when the save fails. saveIPStreamToFile may
                // already have closed it through its buffered wrapper.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception in closing stream... ");
            }
        }
        return lastErrorCode;
    }

    /**
     * Copies the stream to the file and returns SUCCESS, STREEM_NULL, STREEM_EMPTY, ERROR_ON_WT,
     * FAILE_SAVE or CLOSE_STRM_FAIL. It first waits for data, then peeks one byte so that no file
     * is created for an empty stream.
     */
    public int saveIPStreamToFile(InputStream inputStream, String saveFile) {
        BufferedOutputStream fileOutBuf = null;
        BufferedInputStream inputBufStr = null;
        int returnStatus = UNKOWN;
        try {
            if (inputStream != null) {
                int loopCounter = 0;
                try {
                    // Polls for data, sleeping 10 seconds up to 6 times, for roughly 60 seconds at
                    // most. The stream is then checked by reading from it, so a stream whose
                    // available() stays 0 is only reported as empty when it has no data.
                    while ((inputStream.available() < 1) && (loopCounter < 6)) {

                        loopCounter++;
                        Thread.sleep(10000);
                    }
                } catch (InterruptedException iex) {
                    // An interrupt during the wait ends the save with ERROR_ON_WT (10007), and no
                    // file is created.
                    out.log(Level.WARNING, "Exception while waiting for stream : File Name : " + saveFile, iex);
                    return ERROR_ON_WT;

                }
                inputBufStr = new BufferedInputStream(inputStream, 10);
                // mark(1) together with reset lets the first byte be read as an empty check and
                // then put back. Without the reset, that byte would be missing from the file.
                inputBufStr.mark(1);
                if (inputBufStr.read() != -1) {
                    inputBufStr.reset();

                    // getParent is null for a bare name such as "a.zip". The file is then created
                    // relative to the working directory and no directories are made.
                    String parentLoc = new File(saveFile).getParent();
                    if (parentLoc != null && !parentLoc.equals("")) {
                        new File(parentLoc).mkdirs();
                    }
                    // FileOutputStream replaces any existing file at this path. From here on, an
                    // error leaves a partly written file that is not deleted.
                    fileOutBuf = new BufferedOutputStream(new FileOutputStream(saveFile), 11);
                    int bytRead = 0;
                    // Copies one byte at a time; the small buffers on both sides group the
                    // underlying reads and writes.
                    while ((bytRead = inputBufStr.read()) != -1) {
                        fileOutBuf.write(bytRead);
                    }
                    returnStatus = SUCCESS;
                } else {
                    out.log(Level.INFO, "Stream is empty : could not save file : " + saveFile);
                    returnStatus = STREEM_EMPTY;
                }
            } else if (inputStream == null) {
                // A null stream returns STREEM_NULL (10006) without touching the file system.
                out.log(Level.WARNING, "Input stream is null : could not save file : " + saveFile);
                returnStatus = STREEM_NULL;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception in saving to file : " + saveFile,e);
            // Any I/O error while creating or writing the file maps to FAILE_SAVE (10005).
            returnStatus = FAILE_SAVE;
        } finally {
            // A close failure overwrites any earlier status, including SUCCESS, with
            // CLOSE_STRM_FAIL (10009), even though the data may already be fully written.
            try {
                if (fileOutBuf != null) {
                    fileOutBuf.close();
                }              
                if (inputBufStr != null) {
                    inputBufStr.close();
                }
            } catch (Exception ex) {
                out.log(Level.WARNING, "Exception in saving to file/closing stream... ");
                returnStatus = CLOSE_STRM_FAIL;
            }
        }
        return returnStatus;
    }
}
