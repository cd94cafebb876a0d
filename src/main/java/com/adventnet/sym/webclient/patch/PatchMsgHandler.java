/*
 * Adjusts a patch-module message just before it is displayed. It reads MSG_NAME and, for each
 * recognised name, edits the same Properties object in place. Depending on the name, it fills the
 * {0} placeholder in MSG_CONTENT, replaces MSG_TITLE and MSG_CONTENT, or appends a link. The
 * values come from crawler parameters, the quick-update scheduler, the cached agent settings,
 * patch Tuesday parameters, server parameters, the product URL loader, or attributes an earlier
 * step stored on the request. When a needed value is absent, several branches tell MessageProvider
 * to hide a message instead of editing the text.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Message Handler for Patch Management Module.
 * Particular message can be controlled by implementing the modifyMsgProperty Method and get the message Props.
 * later can be modified and send back to generate the message.
 *
 */
public class PatchMsgHandler implements MsgHandler {
	
	private Logger logger = Logger.getLogger(PatchMessageHandler.class.getName());

	public PatchMsgHandler() {
	}

	@Override
	public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception {
		// MSG_NAME must be present, because the first equalsIgnoreCase call runs on this value and
		// throws if it is null. The branches below are separate if blocks compared
		// case-insensitively, so a name such as sync_download_failed also matches.
		String msgName = (String) msgProperties.get("MSG_NAME");
		
		//Following code for displaying the failed CRS link to the user while DB Synch fails
		if(msgName.equalsIgnoreCase("SYNC_DOWNLOAD_FAILED")){
			String downlodError = DBSyncHandler.getStaticCrawlerParam("DOWNLOAD_FAILED_CRS_URL");
			// Only a non-empty crawler value fills the placeholder. Otherwise the message is
			// hidden, and the key passed to hideMessage is not the MSG_NAME being handled.
			if(downlodError != null && !downlodError.equalsIgnoreCase("")){
				String msgContent = (String) msgProperties.get("MSG_CONTENT");
				// String.replace substitutes every occurrence of {0}, so a content of "Retry {0}"
				// with value U becomes "Retry U".
				msgContent = msgContent.replace("{0}", downlodError);
				msgProperties.put("MSG_CONTENT", msgContent);
			}else{
				MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
			}
		}
		
		//Following code for displaying the failed SQL file link while execute SQL failed
		if(msgName.equalsIgnoreCase("SQL_DOWNLOAD_FAILED")){
			String downloadFailedFileName = DBSyncHandler.getStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
			// Same pattern as the CRS case: a non-empty failed SQL file name fills {0}, and
			// otherwise the SQL sync failure message is hidden.
			if(downloadFailedFileName != null && !downloadFailedFileName.equalsIgnoreCase("")){
				String msgContent = (String) msgProperties.get("MSG_CONTENT");
				msgContent = msgContent.replace("{0}", downloadFailedFileName);
				msgProperties.put("MSG_CONTENT", msgContent);
			}else{
				MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_SYNC_FAILED");
			}
		}
		
		//Following code for displaying the failed Zip file link while execute Zip failed
		if(msgName.equalsIgnoreCase("ZIP_DOWNLOAD_FAILED")){
			String downloadFailedFileName = DBSyncHandler.getStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
			// Same pattern for the failed zip file: fill {0} when the name is non-empty, otherwise
			// hide the zip sync failure message.
			if(downloadFailedFileName != null && !downloadFailedFileName.equalsIgnoreCase("")){
				String msgContent = (String) msgProperties.get("MSG_CONTENT");
				msgContent = msgContent.replace("{0}", downloadFailedFileName);
				msgProperties.put("MSG_CONTENT", msgContent);
			}else{
				MessageProvider.getInstance().hideMessage("PATCH_DB_ZIP_SYNC_FAILED");
			}
		}
		
		if(msgName.equalsIgnoreCase("AV_DEF_APD_MSG")){
			String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			// A missing scheduler time falls back to "60" before formatting, so the placeholder is
			// always filled with formatted text rather than left blank.
			if(scheduleTime == null){
				scheduleTime = "60";
			}
			scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime);
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			msgContent = msgContent.replace("{0}", scheduleTime);
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		
		if(msgName.equalsIgnoreCase("PATCH_NEW_LINUX_SUPPORT")) {
			logger.log(Level.INFO, "modifying new feature msg");
			Long customerID = MSPWebClientUtil.getCustomerID(request);
			// The Linux setting is read from the cache for the customer resolved from this
			// request, so different customers can get different links.
			String isLinuxEnabled = new AgentSettingsUtil().getLinuxSettingsfromCache(customerID);
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			// Only the exact string "false" sends the user to the Linux agent settings tab. A null
			// value or any other value links to the scan page instead. Either way, a localized
			// "try now" anchor is appended after the existing content.
			if(isLinuxEnabled != null && "false".equals(isLinuxEnabled)) {
				logger.log(Level.INFO, "linux enabled - false");
				msgContent = msgContent+"<a href=\"#\" " +
				"onclick=\"javascript:redirectToLink(1,'/agentSettings.do?actionToCall=showSettingsPage&setTab=LinuxAgentSettings','_blank')\">" +
				I18N.getMsg("dc.mobile.app.try_Now")+"</a>";
			}
			else {
				logger.log(Level.INFO, "linux enabled - else");
				msgContent = msgContent+"<a href=\"#\" " +
						"onclick=\"javascript:redirectToLink(1,'/scan.do?actionToCall=scanDevice&ascending=false','_blank')\">" +
						I18N.getMsg("dc.mobile.app.try_Now")+"</a>";
			}
			logger.log(Level.INFO, "Msg content after modification "+msgContent);
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		
		if(msgName.equalsIgnoreCase("PATCH_TUESDAY_MSG")) {
			logger.log(Level.INFO, "modifying patch tuesday msg");
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			String patchTuesdayTitle,patchTuesdayMsg,patchTuesdayURL,patchTuesdayActive;
			PatchUtil patchUtil = PatchUtil.getInstance();
			patchTuesdayTitle = patchUtil.getTuesdayParameter("PATCH_TUESDAY_TITLE");
			patchTuesdayMsg =  patchUtil.getTuesdayParameter("PATCH_TUESDAY_MSG");
			patchTuesdayURL = patchUtil.getTuesdayParameter("PATCH_TUESDAY_URL");
			// All four patch Tuesday values are read up front, but the active flag alone decides
			// whether the message is shown at all.
			patchTuesdayActive = patchUtil.getTuesdayParameter("PATCH_TUESDAY_ACTIVE");
			// The flag counts as active when it is non-null, non-empty and not "false" in any
			// letter case. Otherwise the message is hidden and the title and content stay
			// untouched.
			if((patchTuesdayActive != null) && !("".equals(patchTuesdayActive)) && !(patchTuesdayActive.equalsIgnoreCase("false")) ){
				if((patchTuesdayTitle != null) && !("".equals(patchTuesdayTitle))){
					msgProperties.put("MSG_TITLE",patchTuesdayTitle);
				}
				// The content is replaced only when both the text and the URL are non-empty, so a
				// message without a URL keeps its default content. A title, by contrast, is
				// applied on its own.
				if((patchTuesdayMsg != null) && !("".equals(patchTuesdayMsg)) && (patchTuesdayURL != null) && !("".equals(patchTuesdayURL))){
					String msg = patchTuesdayMsg + "<a href=\"#\" " +
							"onclick=\"javascript:redirectToLink(1,'"
							+patchTuesdayURL+"','_blank')\">>>"+
							I18N.getMsg("dc.common.MORE_DETAILS")+"</a>";
					msgProperties.put("MSG_CONTENT", msg);
				}
			}
			else{
				MessageProvider.getInstance().hideMessage("PATCH_TUESDAY_MSG");
			}
			logger.log(Level.INFO, "Msg content after modification "+msgContent);
		}
		if(msgName.equalsIgnoreCase("PATCH_SCAN_DETAILS")){
		    // Title and content are copied from request attributes that must be set before
		    // rendering. Properties is a Hashtable, so if an attribute is missing, put with a null
		    // value throws a NullPointerException.
		    msgProperties.put("MSG_TITLE",(String)request.getAttribute("scanTitle"));
		    msgProperties.put("MSG_CONTENT", (String)request.getAttribute("scanMsg"));
		}
		if(msgName.equalsIgnoreCase("PATCH_SCAN_OS_DETAILS")){
            msgProperties.put("MSG_TITLE",(String)request.getAttribute("scanMessageBoxTitle"));
            msgProperties.put("MSG_CONTENT", (String)request.getAttribute("scanMessageBoxMsg"));
		}
		if(msgName.equalsIgnoreCase("PATCH_SCAN_FAILURE_DETAILS")){
                msgProperties.put("MSG_TITLE",(String)request.getAttribute("scanFailureTitle"));
                msgProperties.put("MSG_CONTENT", (String)request.getAttribute("scanFailureMsg"));
            }
		if(msgName.equalsIgnoreCase("COPY_OLD_SERVER_PATCHES")){
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			// Concatenating with "" means a null store directory is inserted as the text null
			// instead of throwing.
			String patchStore = SyMUtil.getSyMParameter("storedir");
			msgContent = msgContent.replace("{0}", patchStore+"");
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if(msgName.equalsIgnoreCase("FEATURE_PACKS_WRITE")){
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			String helpUrl = "/windows10-feature-packs.html?";
			// The help page path depends on whether the product is the PMP product. The chosen
			// path is appended to prodUrl and passed through replaceUrlAndAppendTrackCode before
			// it fills {0}.
			if(CustomerInfoUtil.getInstance().isPMPProduct()){
				helpUrl = "/how-to/Windows-10-feature-pack-deployment.html?";
			}
			String url = UrlReplacementUtil.replaceUrlAndAppendTrackCode(ProductUrlLoader.getInstance().getValue("prodUrl") + helpUrl);
			msgContent = msgContent.replace("{0}", url);
			msgProperties.put("MSG_CONTENT", msgContent);
			logger.log(Level.INFO, "Msg content after modification "+msgContent);
		}
		if(msgName.equalsIgnoreCase("AV_DEF_MSG")){
		    msgProperties.put("MSG_TITLE",(String)request.getAttribute("avMsgTitle"));
		    msgProperties.put("MSG_CONTENT", (String)request.getAttribute("avMsgContent"));
		}

		// The returned object is the same instance that was passed in, with any edits already
		// applied.
		return msgProperties;

	}

}
