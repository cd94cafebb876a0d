/*
 * Resolves flash-message condition keys to a server value and to a data type name. Both methods
 * ask the superclass first and use their own switch only when it returns null for a value or an
 * empty string for a type. Values come from the license, startup, server and solution utilities,
 * and the agent OS list comes from DCUpdatesAnalyzerUtil.
 */
package com.me.dconpremise.server.common;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.common.UpdatesAnalyzer;
import com.me.devicemanagement.onpremise.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCUpdatesAnalyzer extends UpdatesAnalyzer{
	
	private static Logger logger = Logger.getLogger(DCUpdatesAnalyzer.class.getName());
	
	@Override
	public Object fetchServerValueFor(String conditionKey) {
		logger.log(Level.FINE,"Going to Fetch the Server Value for Key:"+conditionKey);
		// Superclass keys take precedence, so a key it already resolves is never looked up in the
		// switch below.
		Object serverValue = super.fetchServerValueFor(conditionKey);
		if (serverValue == null) {
			switch (conditionKey) {
				case DCFlashMessageConstants.NO_OF_COMPUTERS:
					String noOfComp = LicenseProvider.getInstance().getNoOfComutersManaged();
					// A null or "unlimited" count leaves no number, so the case breaks out and
					// null is returned.
					if (noOfComp != null && !noOfComp.equalsIgnoreCase("unlimited")) {
						return Long.valueOf(noOfComp);
					} else {
						logger.log(Level.INFO,"Couldn't Fetch Value for No of Computer as the value is either null or unlimited");
					}
				break;
				case DCFlashMessageConstants.DC_ARCHITECTURE:
					// Any failure is logged, and the break then leads to a null result.
					try {
						return StartupUtil.dcProductArch();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception while Fetching DC Product Arch", e);
					}
				break;
				case DCFlashMessageConstants.SERVER_OS:
					try {
						return SyMUtil.getServerOS();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception while Fetching Server OS Name", e);
					}
					break;
				case DCFlashMessageConstants.SDP_INTEGRATED:
					return String.valueOf(SolutionUtil.getInstance().getSDPIntegrationMode());
				case DCFlashMessageConstants.AGENT_OS:
					return DCUpdatesAnalyzerUtil.getInstance().getAgentOSList();
				}	
				return null;
		}
		return serverValue;
	}
	
	public String fetchDataTypeFor(String conditionKey) {
		logger.log(Level.FINE,"Going to Fetch DataType for conditon:"+conditionKey);
		String dataType = super.fetchDataTypeFor(conditionKey);
		// An empty string means the superclass has no definition. The types here agree with
		// fetchServerValueFor; for example, NO_OF_COMPUTERS yields a Long value and reports
		// "Long".
		if (dataType.equals("")) {
			switch (conditionKey) {
				case DCFlashMessageConstants.DC_ARCHITECTURE:
				case DCFlashMessageConstants.SERVER_OS:
				case DCFlashMessageConstants.SDP_INTEGRATED:
				case DCFlashMessageConstants.AGENT_OS:
					return "String";
				case DCFlashMessageConstants.NO_OF_COMPUTERS:
					return "Long";
				default:
					logger.log(Level.INFO,"Couldn't Fetch DataType for"+conditionKey+" as no Proper Definition was found");
					return "";
			}
		}
		return dataType;
	}
}
