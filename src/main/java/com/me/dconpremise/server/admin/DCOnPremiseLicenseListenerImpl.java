/*
 * Runs on-premise follow-up work after the parent listener handles a license change. For the Patch
 * product type it either creates the evaluation custom group, maps it to a role and unhides its
 * message, or disables deletion of the existing group. It clears two-factor settings when no user
 * holds the TwoFactor_Epr role. It then sets or clears "fws.license.check" in the web server
 * settings from the forwarding server license, configuration and trial state. Last, it writes the
 * license properties to two server_info.props files, whichever branch ran.
 */
package com.me.dconpremise.server.admin;

import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.DCLicenseListenerImpl;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.license.LicenseUtil;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.FwsUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise specific license listener.
 */

public class DCOnPremiseLicenseListenerImpl extends DCLicenseListenerImpl {
    private static Logger logger = Logger.getLogger(DCOnPremiseLicenseListenerImpl.class.getName());

    /**
     * This method will be called when license type/edition changes
     * 
     * @param licenseEvent
     *            LicenseEvent object which encapsulate properties required
     */
    @Override
	public void licenseChanged(LicenseEvent licenseEvent) {

		super.licenseChanged(licenseEvent);
		if (DCLicenseHandler.getInstance().getProductType().equalsIgnoreCase(
				"Patch")) {
			// The presence of "All Features Group" by name decides whether the evaluation group
			// must be created or only locked against deletion.
			List groupNames = CustomGroupingHandler.getGroupNameListFromDB();
			if (!groupNames.contains("All Features Group")) {
				CustomGroupingHandler.createDummyStaticUniqueCGForPatchEdition();
				DCUserHandler
						.mapDummyStaticUniqueCGForPatchEditionToDummyRole();
				MessageProvider.getInstance().unhideMessage(
						"ADD_COMPUTERS_EVALUATION_CG", null);
			} else {
				CustomGroupingHandler
						.updateDeleteOptionForEvaluvationCG(Boolean.FALSE);// Delete should not be enabled for Evaluvation CG
			}
		}
		List twoFactorUsers = DCUserHandler.getLoginIDsForAAARoleName("TwoFactor_Epr");
		// With no TwoFactor_Epr users, two-factor is marked disabled and the authType and otp
		// user-management parameters are deleted.
		if(twoFactorUsers.isEmpty()){
			TwoFactorAction.UpdateTwoFactorDiabledDetails();
			UserMgmtUtil.deleteUserMgmtParameter(new String[]{"authType", "otp"});
		}
		Boolean isFwsLicenseValid=DCLicenseHandler.getInstance().isFwsEnabled();
		String licenseCheckSkipped = SyMUtil.getSyMParameter("fs_license_valid");
		String isFwsConfigured = SyMUtil.getSyMParameter("forwarding_server_config");
		// If fetching the settings fails, props stays null and the error is logged without the
		// exception.
		Properties props = null;
		try{
			props = DCWebServerUtil.getWebServerSettings();
		} catch (Exception e) {
	        logger.log(Level.SEVERE, "Exception while fetching web server properties");
	    }
		// The whole forwarding server block is skipped when fs_license_valid is "true", compared
		// ignoring case.
		if(licenseCheckSkipped == null || !licenseCheckSkipped.equalsIgnoreCase("true") ){
			if(!isFwsLicenseValid) {
				// trial expiry check
				if(isFwsConfigured == null || !isFwsConfigured.equalsIgnoreCase("true") ||
						(FwsUtil.isFwsTrialFlagEnabled() && FwsUtil.getFwsTrialExpiryPeriod() > 0)){
					// not configured or trial valid, no need to set reject header in the web server conf 
				} else {
					// Reached only with an invalid license, forwarding_server_config set to
					// "true", and no active trial (flag off or expiry period of 0 or less). It
					// turns the check on, marks the server unconfigured, and reloads the entries
					// with fws_status false.
					try {
						props.setProperty("fws.license.check", "true");
						DCWebServerUtil.storeProperWebServerSettings(props);
						SyMUtil.updateSyMParameter("forwarding_server_config","false");
						FwsUtil.fsProps.setProperty("fws_status","false");
						FwsUtil.setAndReloadFwsEntries(FwsUtil.fsProps);
					}catch (Exception e) {
						logger.log(Level.SEVERE, "Exception while setting reject header");
					}
				}
			} else if(props != null && props.getProperty("fws.license.check") != null && props.getProperty("fws.license.check").equalsIgnoreCase("true")) {
				// remove reject header from webserver_props file
				props.setProperty("fws.license.check", "false");
				// A valid license with the check still on turns it off; the restart flag is
				// recorded before the store, so it stays set even if storing fails.
				SyMUtil.updateSyMParameter("fws_restart_required", "true");
				try {
					DCWebServerUtil.storeProperWebServerSettings(props);
				}catch (Exception e) {
					logger.log(Level.SEVERE, "Exception while storing web server properties after disabling license check for forwarding server");
				}
			}
		}
		updateLicensePropsInServerInfo();
	}
    
	public void updateLicensePropsInServerInfo() {
		Map licenseProps = LicenseUtil.getLicenseProps();
		Properties serverInfoProps = new Properties();
		// Copies the license map into Properties so the same set can be stored to both files.
		serverInfoProps.putAll(licenseProps);
		try {
			String serverInfoConfFile = SyMUtil.getInstallationDir()
					+ File.separator + "conf" + File.separator
					+ "server_info.props";
			String serverInfoLogFile = SyMUtil.getInstallationDir()
					+ File.separator + "logs" + File.separator
					+ "server_info.props";
			// The identical properties go to the conf directory and to the logs directory.
			FileAccessUtil
					.storeProperties(serverInfoProps, serverInfoConfFile, true);
			FileAccessUtil.storeProperties(serverInfoProps, serverInfoLogFile,
					true);
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"Exception while updating License Props in Server Info", e);
		}
	}
	
	public void updateCatchedetails(){
		String currentLicenseType = LicenseProvider.getInstance().getLicenseType();
		boolean isPMP = com.adventnet.sym.server.admin.CustomerInfoUtil.isPMP();
		boolean allow = false;
		// allow is true only for license type "F", ignoring case, on a PMP install; every other
		// case caches false under IS_SECURITY_FILTER_ENABLED.
		if(currentLicenseType.equalsIgnoreCase("F") && isPMP){
			allow = true;
		}
		ApiFactoryProvider.getCacheAccessAPI().putCache("IS_SECURITY_FILTER_ENABLED", allow, 1);
	}

}
