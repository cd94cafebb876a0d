/*
 * Business store access offers three calls: fetch SaaS app details, fetch a redirect URL, and
 * configure the store from a details JSONObject. All three return JSON and declare Exception, and
 * named string constants sit alongside them.
 */
package com.me.mdm.server.factory;

import org.json.JSONObject;

public interface BusinessStoreAccessInterface {

	/**
	 * Interface fields are implicitly public static final, so these four constants cannot be
	 * reassigned even though final is not written.
	 */
	public static String APP_AUTH = "app_authentication";
	public static String SSO_AUTH = "is_sso_user";
	public static String ADMIN_APP_AUTH =  "is_authenticated";
	public static String REDIRECT_URL = "redirect_url";
	
	public JSONObject  getSaaSAppDetails() throws Exception;
	public JSONObject getBusinessStoreRedirectURL() throws Exception;
	public JSONObject configureBusinessStore( JSONObject details ) throws Exception;
}
