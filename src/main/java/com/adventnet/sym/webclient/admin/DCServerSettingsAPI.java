/*
 * Applies a consent change to inventory settings. Only the ShareSWDetails group, matched
 * case-insensitively, has an effect; its status is written as "true" or "false" both as the
 * block-exe parameter and as COMMERCIAL_SW_ALERT. Any other group is ignored, and a null group
 * throws NullPointerException.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.inventory.InvDBUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DCServerSettingsAPI {

	protected Logger logger = Logger.getLogger(DCServerSettingsAPI.class.getName());
	private static final String SHARE_SW_WITH_COMMUNITY_CONSENT_GROUP =  "ShareSWDetails";


	/**
	 * Applies a changed consent group status to the related server settings.
	 * @param consentGroup
	 * @param consentStatus
	 */
	public void changeServerSettings(String consentGroup, boolean consentStatus){

		if(consentGroup.equalsIgnoreCase(SHARE_SW_WITH_COMMUNITY_CONSENT_GROUP)){
			// The same string feeds both updates, so the two settings receive the same value.
			String newPSWBlock_CSW_Alert = String.valueOf(consentStatus);
			InvDBUtil.getInstance().updatePSWBlockExeParameter(newPSWBlock_CSW_Alert);
			logger.log(Level.INFO,"Share of software list (which marked as Block) with ConsentGroup "+consentGroup + " and status changed:" + consentStatus);
			Hashtable ht=new Hashtable();
			ht.put("COMMERCIAL_SW_ALERT", newPSWBlock_CSW_Alert);
			InvDBUtil.getInstance().updateCommSWParameter(ht);
			logger.log(Level.INFO,"Share of software list with ConsentGroup  "+consentGroup + " and status changed:" + consentStatus);
		}
	}

}
