/*
 * Extends the core home page action with on-premise home page behaviour. setHomePageMessages first
 * runs the base class messages and then the on-premise ones, logging any exception so the page
 * still renders. The on-premise step records evaluator info, fetches a DB lock report for
 * write-role users on licenses other than "T", toggles the hotfix, new-feature and antivirus
 * banners through the shared MessageProvider, and for the DC product sets a mail-failure alert
 * from the stored SMTP error code. getGraphDetails adds two MDM graph entries to the map the
 * parent builds.
 */
package com.me.dconpremise.webclient.home;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.home.DCCoreHomePageAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.server.authentication.util.AgentMstAccessUtil;
import com.me.devicemanagement.framework.server.mailmanager.MailProcessor;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DCHomePageAction extends DCCoreHomePageAction
{
	private Logger logger = Logger.getLogger(DCHomePageAction.class.getName());

	@Override
	public void setHomePageMessages(HttpServletRequest request)
	{
		try
		{
			// Both calls share one try, so if the base messages throw, the on-premise messages are
			// skipped as well.
			super.setHomePageMessages(request);
			setOnPremiseHomePageMessages(request);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception occurred in setHomePageMessages() of DCHomePageAction : " + e);
		}
	}

	@Override
	public HashMap getGraphDetails()
	{
		// The keys mdmdevices and mdmBYODSummary replace any same-named entries from the parent.
		// Both entries use the same generator class and differ only in the XML definition path,
		// which is written with backslash separators.
		HashMap<String, Properties> graphDetails = super.getGraphDetails();
		Properties mdmDevices = new Properties();
		mdmDevices.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
		mdmDevices.put("xmlLocation", "conf\\MDM\\graphs\\mdmDeviceType.xml");
		graphDetails.put("mdmdevices", mdmDevices);

		Properties mdmBYODSummary = new Properties();
		mdmBYODSummary.put("generatorClass", "com.adventnet.sym.server.mdm.graphs.MDMGraphDataProducerImpl");
		mdmBYODSummary.put("xmlLocation", "conf\\MDM\\graphs\\mdmBYODSummary.xml");
		graphDetails.put("mdmBYODSummary", mdmBYODSummary);

		return graphDetails;
	}

	private void loadAlertMessages(HttpServletRequest request) throws Exception
	{
		this.hideOrUnhideHotfixMsg(request);
		this.hideOrUnhideNewFeatureMsg(request);
		this.setAntivirusBannerMessage();
		AgentMstAccessUtil.handleAgentServerAuthenticationMessage();
	}

	public void hideOrUnhideHotfixMsg(HttpServletRequest request)
	{
		// The hotfix message is hidden on every call. It is unhidden only for plugin-login
		// sessions whose update message, download URL and title are all non-null and non-empty, so
		// any other session leaves it hidden.
		MessageProvider.getInstance().hideMessage("HOTFIX_AVAILABLE_MSG");
		String isPuginLogin = (String) WebclientAPIFactoryProvider.getSessionAPI().getSessionAttribute(request, "isPuginLogin");
		if ((isPuginLogin != null) && (isPuginLogin.equalsIgnoreCase("PLUGIN_LOGIN")))
		{	
			HashMap updateProductMsg = UpdatesParamUtil.getInstance().getUpdateProductMsg();
			String updateMsg = (String) updateProductMsg.get("PRODUCT_UPDATE_MSG");
			String updateURL = (String) updateProductMsg.get("UPDATE_DOWNLOAD_URL");
			String updateTitle = (String) updateProductMsg.get("PRODUCT_UPDATE_MSG_TITLE");
			if ((updateMsg != null) && (updateURL != null) && (updateTitle != null) && (!"".equals(updateMsg)) && (!"".equals(updateURL)) && (!"".equals(updateTitle)))
			{
				MessageProvider.getInstance().unhideMessage("HOTFIX_AVAILABLE_MSG");
			}
		}
	}

	private void hideOrUnhideNewFeatureMsg(HttpServletRequest request)
	{
		String showFeatureMessage = SoMUtil.getSoMParameter("SHOW_NEW_FEATURE");

		// For customers that are neither MSP nor SAS, the flag is forced to "false", so the
		// message is hidden whatever the SoM parameter says.
		if (!CustomerInfoUtil.getInstance().isMSPorSAS())
		{
			showFeatureMessage = Boolean.FALSE.toString();
		}
		if ((showFeatureMessage != null) && (showFeatureMessage.equals("true")))
		{
			String isNewFtMsgHidden = SyMUtil.getSyMParameter("IS_NEW_FEATURE_MSG_HIDDEN");

			// A missing or "true" IS_NEW_FEATURE_MSG_HIDDEN unhides the message and "false" hides
			// it. Any other value leaves the message in its current state.
			if ((isNewFtMsgHidden == null) || ("true".equals(isNewFtMsgHidden)))
			{
				MessageProvider.getInstance().unhideMessage("DC_NEW_FEATURE_MSG");
			}
			else if ("false".equals(isNewFtMsgHidden))
			{
				MessageProvider.getInstance().hideMessage("DC_NEW_FEATURE_MSG");
			}
		}
		else
		{
			MessageProvider.getInstance().hideMessage("DC_NEW_FEATURE_MSG");
		}
	}
	
	public void setAntivirusBannerMessage() {
		try{
			// Installs that are not eligible return without touching either AV message.
			if (!ApiFactoryProvider.getAvTestEligibilityAPI().isEligibleForAvTest()) {
				return ;
			}
			
//			hide BannerMessage 
			MessageProvider.getInstance().hideMessage("AV_EXCLUDE_MSG");
			
			// parseInt throws on a missing or non-numeric parameter. The catch then logs at INFO
			// after AV_EXCLUDE_MSG is already hidden, so AV_DETECTION_TEST stays as it was. A
			// value of 0 hides the message and any other integer, such as 1, unhides it.
			int currentBannerStatus = Integer.parseInt(SyMUtil.getSyMParameter("AVbannerDisplay"));		//no I18N
			if (currentBannerStatus == 0) {
				MessageProvider.getInstance().hideMessage("AV_DETECTION_TEST");
			}else {
				MessageProvider.getInstance().unhideMessage("AV_DETECTION_TEST");
			}	
		}catch(Exception e) {
			logger.log(Level.INFO , "Error while setting AV message", e);	//No i18N
		}
		
	}

	public void setOnPremiseHomePageMessages(HttpServletRequest request) throws Exception
	{
		SyMUtil.setEvaluatorInfo(request);
		// The DB lock report needs both the write role and a license type other than "T".
		// getLicenseType must return non-null here.
		boolean isAdminUser = request.isUserInRole("Common_Write");
		String licenseType = DCLicenseHandler.getInstance().getLicenseType();
		if ((isAdminUser) && (!licenseType.equalsIgnoreCase("T")))
		{
			SyMUtil.getDBLockReport(request);
		}

		this.loadAlertMessages(request);
		if (CustomerInfoUtil.isDC())
		{
			// Takes the largest PREVIOUS_ERROR_CODE across SmtpConfiguration rows. Null, -1, 40010
			// and 40011 raise no alert. Any other code is mapped by MailProcessor to an i18n key,
			// and the resolved text is set as MAIL_SEND_FAIL_ALERT. The null check comes first, so
			// the later unboxing comparisons cannot fail.
			Integer errorCode=(Integer)DBUtil.getMaxOfValue("SmtpConfiguration", "PREVIOUS_ERROR_CODE", null);
			if((errorCode==null)||(errorCode==-1)||
					(errorCode==40011) || 
					(errorCode==40010)){
				//Do nothing
			}else{
				request.setAttribute("MAIL_SEND_FAIL_ALERT",I18N.getMsg( MailProcessor.getInstance().getErrorKeyForErrorCode(errorCode),new Object[]{}));
			}
		}
	}
}
