/*
 * Tailors the inherited flash-message logic. The constructor installs a DCUpdatesAnalyzer as the
 * updates analyzer. isLargeNetworkCustomer compares the licensed computer count with a threshold
 * read from the "LargeNetwork" section of updatesJSON. fetchLargeNwKeyMap adds that threshold key
 * to the inherited key map, and the divide-by methods return the key names for dividing by
 * computer count.
 */
package com.me.dconpremise.server.common;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.common.FlashMessage;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class DCFlashMessage extends FlashMessage{
	private static Logger logger = Logger.getLogger(DCFlashMessage.class.getName());
	
	public DCFlashMessage() {
		updatesAnalyzer = new DCUpdatesAnalyzer();
	}

	@Override
	public boolean isLargeNetworkCustomer() {
		logger.log(Level.FINE,"Going to check if the Customer is an MSP or LargeNetwork");
		JSONObject largeNWJSON = (JSONObject)updatesJSON.get("LargeNetwork");
		String noOfComp = LicenseProvider.getInstance().getNoOfComutersManaged();
		// A null or "unlimited" count becomes 0, so such a license only qualifies when the
		// threshold is 0 or less.
		Long numberOfComp = (noOfComp != null && !noOfComp.equalsIgnoreCase("unlimited")) ? Long.valueOf(noOfComp):0; 
		Long largeNwComp = Long.valueOf((String)largeNWJSON.get(DCFlashMessageConstants.LNW_COMP_COUNT));
		// Example: 500 managed computers against a stored threshold of "250" gives true.
		return (numberOfComp >= largeNwComp) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public Map fetchLargeNwKeyMap() {
		Map<String, String> largeNwKeyMap = super.fetchLargeNwKeyMap();
		largeNwKeyMap.put(DCFlashMessageConstants.LNW_COMP_COUNT, DCFlashMessageConstants.LNW_COMP_COUNT);
		return largeNwKeyMap;
	}
	
	public String getDivideByKey() {
		return DCFlashMessageConstants.NO_OF_COMP_DIVIDE_BY_VALUE;
	}
	
	public String getDivideByServerKey() {
		return DCFlashMessageConstants.NO_OF_COMPUTERS;
	}
}
