/*
 * Downloads the client component zip from the configured BSP server and installs it under the
 * client data directory, then answers with a JSON status. The zip is written to a fixed file name
 * and extracted into a backup folder. Only after extraction succeeds is the existing bsp folder
 * deleted and the backup folder's content copied into the data directory; the backup folder and
 * the zip are then removed.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.onpremise.server.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.nio.file.FileSystems;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBSPClientServlet extends HttpServlet {

	private Logger logger = Logger.getLogger("BSPIntegrationLogger");

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// The status is always 200, and success or failure is reported in the body's status field.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter pout = response.getWriter();
		// Stays true unless copyDirectory reports a failure.
		boolean status = true;
		JSONObject responseBody = new JSONObject();
		try {
			Properties props = SolutionUtil.getInstance().getServerSettings(BSPIntegUtil.BSPAPPLICATION);			
			String bspBaseUrl = BSPIntegUtil.getBaseURL(props);
			JSONObject requestJSON = new JSONObject();
			requestJSON.put("url",  bspBaseUrl + BSPIntegUtil.BSPCLIENTURL);					
			// The connection is used directly, with no response-code check. If getUrlConnection
			// returned an error, the get below throws and the request ends with status failed.
			JSONObject responseUrlJSON = BSPIntegUtil.getUrlConnection(requestJSON);
			URLConnection uc = (URLConnection) responseUrlJSON.get("response_object");
			// The stored key is sent as the raw Authorization header, the same way getUrlResponse
			// sends it.
			uc.setRequestProperty("Authorization",props.getProperty("AUTHENDICATION_KEY"));
			// getInputStream sends the request and throws IOException for HTTP error statuses. The
			// whole zip is held in memory.
			byte[] byteBuf = IOUtils.toByteArray(uc.getInputStream());
			String parentDir = DCMetaDataUtil.getInstance().getClientDataParentDir();
			// Any zip left from an earlier run is deleted before the new bytes are written.
			ApiFactoryProvider.getFileAccessAPI().deleteFile(parentDir + File.separator + BSPIntegUtil.BSPADDONZIP);
			ApiFactoryProvider.getFileAccessAPI().writeFile(parentDir + File.separator + BSPIntegUtil.BSPADDONZIP, byteBuf);

			JSONObject zipRequest = new JSONObject();
			zipRequest.put("zip_path", parentDir + File.separator + BSPIntegUtil.BSPADDONZIP);
			zipRequest.put("dest_path", parentDir + File.separator + BSPIntegUtil.BSPINTEGBACKUPFOLDER);

			// The installed bsp folder is removed only after extraction succeeds, so a failed
			// download or extraction leaves the current clients in place.
			if (unzipAndCopyFiles(zipRequest) == true) {
				// delete existing bsp folder
				ApiFactoryProvider.getFileAccessAPI().deleteDirectory(parentDir + File.separator + BSPIntegUtil.BSPINTEGFOLDER);
				status = ApiFactoryProvider.getFileAccessAPI().copyDirectory(parentDir + File.separator + BSPIntegUtil.BSPINTEGBACKUPFOLDER,parentDir);
				// The backup folder is removed whether or not the copy succeeded.
				ApiFactoryProvider.getFileAccessAPI().deleteDirectory(parentDir + File.separator + BSPIntegUtil.BSPINTEGBACKUPFOLDER);
				// check if the failures exist while
				// copying the files to the data dir folder
				// in the dcserver
				if (status) {
					responseBody.put("status", "success");
				} else {
					responseBody.put("status", "failed");
					responseBody.put("error","failed to copy the bsp client components inside dcserver");
				}
			} else {
				responseBody.put("status","zip error");
				responseBody.put("error","failed to unzip the downloaded bsp client components inside dcserver");
			}
			// The zip is deleted after both branches, but not when an exception was thrown
			// earlier.
			ApiFactoryProvider.getFileAccessAPI().deleteFile(parentDir + File.separator + BSPIntegUtil.BSPADDONZIP);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"exception while loading the bsp client component in the dcserver : {0}", e);
			try {
				responseBody.put("status", "failed");
			} catch (JSONException e1) {
				logger.log(Level.SEVERE,"json exception in loading bsp server - {0}", e);
			}
		}
		// After an exception, the body carries status failed with no error text.
		pout.print(responseBody.toString());
		pout.close();
	}

	// extracts the zip with 7-Zip, keeping the full paths of the entries
	private boolean unzipAndCopyFiles(JSONObject json) {
		// The result is what SevenZipCommand returns, and false when either path key is missing.
		String fileName = "";
		String destFolder = "";
		try {
			fileName = json.getString("zip_path");
			destFolder = json.getString("dest_path");
			ZipUtil zipper = new ZipUtil();
			/* 7-Zip command line arguments */
			String[] arguments = new String[6];
			arguments[1] = "e";
			// -aoa tells 7-Zip to overwrite existing files without prompting.
			arguments[2] = "-aoa";
			arguments[3] = "-o"
					+ FileSystems.getDefault().getPath(destFolder).normalize().toAbsolutePath().toString();
			arguments[4] = FileSystems.getDefault().getPath(fileName).normalize().toAbsolutePath().toString();
			arguments[5] = "-spf";
			return zipper.SevenZipCommand(arguments, "processing the zip file");
		} catch (JSONException ex) {
			logger.log(Level.SEVERE, "JSONException while extracting - {0}", ex);
			return false;
		}
	}
}
