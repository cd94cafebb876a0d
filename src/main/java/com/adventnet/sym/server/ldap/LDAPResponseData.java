/*
 * Public-field holder for one response entry, filled by LDAPResponseHandler and handed to an
 * LDAPDataProcessor before execute.
 */
package com.adventnet.sym.server.ldap;

import org.json.JSONObject;

public class LDAPResponseData {
	
	public JSONObject responseJSON;
	public int ldapReqId = -1;
	public Long customerId;
	public Long serviceId;
	public int serviceState;
	
	@Override
	public String toString() {
		return "ldap query Id := "+ldapReqId+" customer Id :="+customerId+" ldap response json :="+responseJSON;
	}
}
