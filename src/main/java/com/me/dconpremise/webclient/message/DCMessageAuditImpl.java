package com.me.dconpremise.webclient.message;

import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.message.DMMessageAuditAPI;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class DCMessageAuditImpl implements DMMessageAuditAPI {

    String className = DCMessageAuditImpl.class.getName();
    protected Logger out = Logger.getLogger(className);
    private static Persistence persistence = SyMUtil.getPersistence();

	/**
	 * Used to increment the tab click count for a particular tab
	 * 
	 * @param pageId
	 * @param loginId
	 * @param selectedTab
	 */
    public void updateMsgTabClickCountAudit(Long pageId, Long loginId, int selectedTab) {
        try {
			// Checking whether the EnableMsgFwAuditNew is set to true in metrack_config.properties
            String	fileDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "metrack_config.properties";
            Properties properties = FileAccessUtil.readProperties(fileDir);
			if (properties.containsKey("EnableMsgFwAuditNew")) {
				boolean isMsgFwAuditEnabled = Boolean.parseBoolean(properties.get("EnableMsgFwAuditNew").toString());
				if (isMsgFwAuditEnabled) {
					JSONObject moduleJSON = loadJSONFromFile();
					if (moduleJSON.has("U-"+String.valueOf(loginId))) {
						JSONObject userData = (JSONObject) moduleJSON.get("U-"+String.valueOf(loginId));
						if (userData.has(Long.toString(pageId))) {
							String dataFromJSON = userData.getString(Long.toString(pageId));
							// Stored value is dash-separated: alert-info-video tab clicks, message
							// count, update frequency, then optionally link, close and auto-close
							// counts. Example "2-0-1-5-3" becomes "3-0-1-5-3-0-0-0" after one
							// alert-tab click.
							String []jsonDataSplit = dataFromJSON.split("-");
							// split never returns an empty array for a non-empty string, so this
							// check passes for any stored value; a value with fewer than five
							// parts throws here and is only logged, leaving the file unchanged.
							if (jsonDataSplit.length > 0) {
								int alertTabClickFromJSON = Integer.parseInt(jsonDataSplit[0]);
								int infoTabClickFromJSON = Integer.parseInt(jsonDataSplit[1]);
								int videoTabClickFromJSON = Integer.parseInt(jsonDataSplit[2]);
								int msgCount = Integer.parseInt(jsonDataSplit[3]);
								int msgFreq = Integer.parseInt(jsonDataSplit[4]);
								int msgLinkCloseCnt = 0, msgCloseCnt = 0, msgAutoCloseCnt = 0;
								// Only an eight-part value carries the footer click counts; a
								// five-part value starts them at zero, so the rewritten value
								// always has eight parts.
								if(jsonDataSplit.length == 8) {
									msgLinkCloseCnt = Integer.parseInt(jsonDataSplit[5]);
									msgCloseCnt = Integer.parseInt(jsonDataSplit[6]);
									msgAutoCloseCnt = Integer.parseInt(jsonDataSplit[7]);
								}
								if (selectedTab == 1) {
									alertTabClickFromJSON++;
								}
								if (selectedTab == 2) {
									infoTabClickFromJSON++;
								}
								if (selectedTab == 3) {
									videoTabClickFromJSON++;
								}
								// The value is always written back in the eight-part form, even
								// when it was read as five parts.
								String updatedData = alertTabClickFromJSON + "-" + infoTabClickFromJSON + "-" + videoTabClickFromJSON + "-" + msgCount + "-" + msgFreq + "-" + msgLinkCloseCnt + "-" + msgCloseCnt + "-" + msgAutoCloseCnt;
								// Update the result JSON with the updated tab click counts and store it in the JSON file
								updateMsgFwAuditJSON(loginId, Long.toString(pageId), updatedData);
							}
						}
					} 
				}
			}
        } catch(Exception ex) {
            out.log(Level.SEVERE, "Error occured in update tab ClickCountAudit " + ex);
        }

    }

	/**
	 * Used to increment the click counts of the Link, Close and AutoClose options of the message footer
	 * 
	 * @param pageId
	 * @param loginId
	 * @param isLinkClicked
	 * @param isCloseClicked
	 * @param isAutoClosed
	 */
    public void updateClickCountAudit(Long pageId, Long loginId, boolean isLinkClicked, boolean isCloseClicked, boolean isAutoClosed) {
        try {
			// Checking whether the EnableMsgFwAuditNew is set to true in metrack_config.properties
            String	fileDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "metrack_config.properties";
            Properties properties = FileAccessUtil.readProperties(fileDir);
			if (properties.containsKey("EnableMsgFwAuditNew")) {
				boolean isMsgFwAuditEnabled = Boolean.parseBoolean(properties.get("EnableMsgFwAuditNew").toString());
				if (isMsgFwAuditEnabled) {
					JSONObject moduleJSON = loadJSONFromFile();
					if (moduleJSON.has("U-"+String.valueOf(loginId))) {
						JSONObject userData = (JSONObject) moduleJSON.get("U-"+String.valueOf(loginId));
						if (userData.has(Long.toString(pageId))) {
							String dataFromJSON = userData.getString(Long.toString(pageId));
							// Same dash-separated layout as in updateMsgTabClickCountAudit; the
							// five leading counts are copied through unchanged.
							String []jsonDataSplit = dataFromJSON.split("-");
							if (jsonDataSplit.length > 0) {
								int alertTabClickFromJSON = Integer.parseInt(jsonDataSplit[0]);
								int infoTabClickFromJSON = Integer.parseInt(jsonDataSplit[1]);
								int videoTabClickFromJSON = Integer.parseInt(jsonDataSplit[2]);
								int msgCount = Integer.parseInt(jsonDataSplit[3]);
								int msgFreq = Integer.parseInt(jsonDataSplit[4]);
								int msgLinkCloseCnt = 0, msgCloseCnt = 0, msgAutoCloseCnt = 0;
								if(jsonDataSplit.length == 8) {
									msgLinkCloseCnt = Integer.parseInt(jsonDataSplit[5]);
									msgCloseCnt = Integer.parseInt(jsonDataSplit[6]);
									msgAutoCloseCnt = Integer.parseInt(jsonDataSplit[7]);
								}
								// The three flags are independent, so one call may raise more than
								// one counter.
								if (isLinkClicked) {
									msgLinkCloseCnt++;
								}
								if (isCloseClicked) {
									msgCloseCnt++;
								}
								if (isAutoClosed) {
									msgAutoCloseCnt++;
								}
								String updatedData = alertTabClickFromJSON + "-" + infoTabClickFromJSON + "-" + videoTabClickFromJSON + "-" + msgCount + "-" + msgFreq + "-" + msgLinkCloseCnt + "-" + msgCloseCnt + "-" + msgAutoCloseCnt;
								// Update the result JSON with the updated click counts and store it in the JSON file
								updateMsgFwAuditJSON(loginId, Long.toString(pageId), updatedData);
							}
						}
					} 
				}
			}
        } catch(Exception ex) {
            out.log(Level.SEVERE, "Error occured in updateClickCountAudit " + ex);
        }
    }

	/**
	 * Used to increment the message count for the particular loginId and pageId
	 * 
	 * @param pageId
	 * @param loginId
	 * @param msgCount
	 * @param updateFrequency
	 */
    public void addOrUpdateMsgCountAudit(Long pageId, Long loginId, int msgCount, boolean updateFrequency) {
        try {
			// Checking whether the EnableMsgFwAuditNew is set to true in metrack_config.properties
            String	fileDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "metrack_config.properties";
            Properties properties = FileAccessUtil.readProperties(fileDir);
			if (properties.containsKey("EnableMsgFwAuditNew")) {
				boolean isMsgFwAuditEnabled = Boolean.parseBoolean(properties.get("EnableMsgFwAuditNew").toString());
				if (isMsgFwAuditEnabled) {
					// Frequency grows by one per call only when updateFrequency is set, while the
					// message count grows by the full msgCount.
					int msgFreq = updateFrequency ? 1 : 0;
					JSONObject msgAuditJSON = loadJSONFromFile();
					if (msgAuditJSON.has("U-"+String.valueOf(loginId))) {
						JSONObject userDataJSON = (JSONObject) msgAuditJSON.get("U-"+loginId);
						// Data in JSON is stored in the format <PageId>:<AlertTabClickCount>-<InfoTabClickCount>-<VideoTabClickCount>-<TotalCount>-<UpdateFrequency>
						String pageIdStr = Long.toString(pageId);
						if (userDataJSON.has(pageIdStr)) {
							String userPageProps = userDataJSON.getString(pageIdStr);
							String auditValues[] = userPageProps.split("-");
							if (auditValues.length > 0) {
								String updatedAudit = null;
								int alertTabClickFromJSON = Integer.parseInt(auditValues[0]);
								int infoTabClickFromJSON = Integer.parseInt(auditValues[1]);
								int videoTabClickFromJSON = Integer.parseInt(auditValues[2]);
								int msgCountFromJSON = Integer.parseInt(auditValues[3]);
								int msgFreqFromJSON = Integer.parseInt(auditValues[4]);
								int msgLinkCountFromJSON = 0, msgCloseCountFromJSON = 0, msgAutoCloseFromJSON = 0;
								// The existing length is kept: an eight-part value stays eight
								// parts, anything else is rewritten as five parts, dropping any
								// extra fields. Example "0-0-0-4-2" with msgCount 3 and
								// updateFrequency true becomes "0-0-0-7-3".
								if(auditValues.length == 8) {
									msgLinkCountFromJSON = Integer.parseInt(auditValues[5]);
									msgCloseCountFromJSON = Integer.parseInt(auditValues[6]);
									msgAutoCloseFromJSON = Integer.parseInt(auditValues[7]);
									// Increment the message count and message update frequency by the specified msgCount value and msgFreq value in the result JSON
									updatedAudit = alertTabClickFromJSON + "-" + infoTabClickFromJSON + "-" + videoTabClickFromJSON + "-" + (msgCountFromJSON + msgCount) + "-" + (msgFreqFromJSON + msgFreq) + "-" + msgLinkCountFromJSON + "-" + msgCloseCountFromJSON + "-" + msgAutoCloseFromJSON;
								} else {
									// Increment the message count and message update frequency by the specified msgCount value and msgFreq value in the result JSON
									updatedAudit = alertTabClickFromJSON + "-" + infoTabClickFromJSON + "-" + videoTabClickFromJSON + "-" + (msgCountFromJSON + msgCount) + "-" + (msgFreqFromJSON + msgFreq);
								}
								// Update the result JSON with additional message count and store it in the JSON file
								updateMsgFwAuditJSON(loginId, pageIdStr, updatedAudit);
							} else {
								updateMsgFwAuditJSON(loginId, pageIdStr, "0-0-0-" + msgCount + "-" + msgFreq);
							}
						} else {
							// First record for this page: tab clicks start at zero and the footer
							// counts are left off until a click method rewrites the value.
							updateMsgFwAuditJSON(loginId, pageIdStr, "0-0-0-" + msgCount + "-" + msgFreq);
						}
					} else {
						// An unknown user gets a new entry, unlike the click methods, which do
						// nothing when the user or page is absent.
						updateMsgFwAuditJSON(loginId, Long.toString(pageId), "0-0-0-" + msgCount + "-" + msgFreq);
					}
				}
			}
        } catch(Exception ex) {
            out.log(Level.SEVERE, "Error occured in addOrUpdateMsgCountAudit " + ex);
        }
    }
    
    /**
     * Reads the whole audit file on every call. Returns an empty object, never null, when the file
     * is absent, is not a regular file, or cannot be parsed, so a corrupt file is overwritten by
     * the next write.
     */
    private JSONObject loadJSONFromFile() {
		try {
			File trackerFile = new File(System.getProperty("server.home")+File.separator+"bin"+File.separator+"MsgFwAudit.json");
			if (trackerFile.isFile() && trackerFile.exists()) {
				try (FileReader reader = new FileReader(trackerFile)) {
					return new JSONObject(IOUtils.toString(reader));
				}
			}
		} catch (Exception ex) {
			out.log(Level.SEVERE, "Exception in obtaining the json object from the MsgFwAudit.json file", ex);
		}
        return new JSONObject();
    }

	/**
	 * Used to store the audit data of the given loginId and pageId in the JSON file
	 * 
	 * @param loginId
	 * @param pageId
	 * @param updatedAuditData
	 */
    public void updateMsgFwAuditJSON(Long loginId, String pageId, String updatedAuditData) {
		try {
			JSONObject moduleJSON = loadJSONFromFile();
			// loadJSONFromFile never returns null, so the else branch is the one that runs.
			if (moduleJSON == null) {
				moduleJSON = new JSONObject();
				JSONObject pageAuditJSON = new JSONObject();
				pageAuditJSON.put(pageId, updatedAuditData);
				moduleJSON.put("U-"+String.valueOf(loginId), pageAuditJSON);
				writeJSONToFile(moduleJSON);
			} else {
				if (moduleJSON.has("U-"+String.valueOf(loginId))) {
					JSONObject userJSON = moduleJSON.getJSONObject("U-"+String.valueOf(loginId));
					if (userJSON != null) {
						userJSON.put(pageId, updatedAuditData);
						moduleJSON.put("U-"+String.valueOf(loginId), userJSON);
					}
					writeJSONToFile(moduleJSON);
				} else {
					JSONObject pageAuditJSON = new JSONObject();
					pageAuditJSON.put(pageId, updatedAuditData);
					moduleJSON.put("U-"+String.valueOf(loginId), pageAuditJSON);
					writeJSONToFile(moduleJSON);
				}
			}
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in audting message framework", ex);
        }
    }

	/**
	 * Used to write the updated JSON into the JSON file
	 * 
	 * @param msgFwAuditJSON
	 */
	public void writeJSONToFile(JSONObject msgFwAuditJSON) {
		// Same path that loadJSONFromFile reads; the two must stay in step.
		String trackerFile = System.getProperty("server.home")+File.separator+"bin"+File.separator+"MsgFwAudit.json";
		FileAccessAPI fileAccessAPI = ApiFactoryProvider.getFileAccessAPI();
        try { 
			if (!fileAccessAPI.isFileExists(trackerFile)) {
				fileAccessAPI.createNewFile(trackerFile);
			}
			// Logs the entire audit content on every write.
			out.log(Level.INFO, "JSON to be updated "+msgFwAuditJSON);
			// Overwrites the whole file with the serialized object; bytes use the platform default
			// charset.
			fileAccessAPI.writeFile(trackerFile, msgFwAuditJSON.toString().getBytes());
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in writing json to file MsgFwAudit.json", ex);
        }
	}
}
