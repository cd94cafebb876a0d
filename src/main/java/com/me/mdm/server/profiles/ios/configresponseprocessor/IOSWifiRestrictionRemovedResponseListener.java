/*
 * Handles the response to removing an iOS Wi-Fi restriction. Success is delegated to the Wi-Fi
 * restriction listener, and failure does nothing.
 */
package com.me.mdm.server.profiles.ios.configresponseprocessor;

import com.me.mdm.server.profiles.MDMProfileResponseListener;

import org.json.JSONObject;

public class IOSWifiRestrictionRemovedResponseListener implements MDMProfileResponseListener
{

	@Override
	public void successHandler(JSONObject profileData)
	{
		// A new listener is built for each call and is given the same profileData unchanged.
		IOSWifiRestrictionResponseListener obj = new IOSWifiRestrictionResponseListener();
		obj.successHandler(profileData);

	}

	@Override
	public void failureHandler(JSONObject hMAP)
	{

	}

}
