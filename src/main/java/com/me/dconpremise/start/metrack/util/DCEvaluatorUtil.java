/*
 * Finds a JSON tracking file at bin/TrackTrial.json under a server home directory and returns the
 * sub-object stored for one module. It also supplies a fixed table from summary keys to module
 * names. The no-argument constructor reads the server home from the "server.home" system property,
 * and the other constructor takes it from the caller; the path is built from it on each lookup.
 */
package com.me.dconpremise.start.metrack.util;

import com.adventnet.sym.start.metrack.util.DCEvaluatorConstants;
import com.me.devicemanagement.onpremise.start.metrack.util.DeviceMgmtEvaluatorUtil;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DCEvaluatorUtil extends DeviceMgmtEvaluatorUtil implements DCEvaluatorConstants {

	/**
	 * Base directory for the tracking file. Both constructors replace the empty default.
	 */
	private String serverHome = new String();
	private static Logger logger = Logger.getLogger(DCEvaluatorUtil.class.getName());
	public DCEvaluatorUtil() {
		super();
		serverHome = System.getProperty("server.home");
	}
	
	public DCEvaluatorUtil(String serverHome) {
		this.serverHome = serverHome;
	}
	
	public JSONObject getJSONFromFileForModule(String moduleName) {
		JSONObject jsonFromFile = new JSONObject();
		
		// Every failure gives back an empty object: a missing or non-regular file, a file without
		// the module key, or a read or parse exception, which is logged.
		File trackerFile = new File(serverHome + File.separator + "bin" + File.separator + "TrackTrial.json");
		try {
			if (trackerFile.isFile() && trackerFile.exists()) {
				jsonFromFile = new JSONObject(IOUtils.toString(new FileReader(trackerFile)));
				return jsonFromFile.has(moduleName)?jsonFromFile.getJSONObject(moduleName):new JSONObject();
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Reading json object from TrackTrail.json failed.", ex);
		}
		return new JSONObject();
	}
	
	/**
	 * A new map is built on each call, so a caller may change it without affecting other callers.
	 */
	public HashMap<String,String> getMETrackKeyAndModule(){
		HashMap<String,String> meTrackKeyVsModule= new HashMap<>();
		meTrackKeyVsModule.put("SoM_Evaluator_Summary","SoM" );
		meTrackKeyVsModule.put("Patch_Evaluator_Summary","PatchMgmt" );
		meTrackKeyVsModule.put("Inventory_Evaluator_Summary","InventoryMgmt" );
		meTrackKeyVsModule.put("Configuration_Evaluator_Summary","Configuration" );
		meTrackKeyVsModule.put("SD_Evaluator_Summary","SoftwareDeployment" );
		meTrackKeyVsModule.put("Tools_Evaluator_Summary","Tools" );
		meTrackKeyVsModule.put("OSD_Evaluator_Summary","OS_DEPLOYMENT" );
		return meTrackKeyVsModule;
	}
}
