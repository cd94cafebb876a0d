/*
 * Adds the computer (1) and user (2) group type constants and a servlet request field to the
 * framework's CustomGroupDetails.
 */
package com.adventnet.sym.server.admin;

import javax.servlet.http.HttpServletRequest;

public class CustomGroupDetails extends com.me.devicemanagement.framework.server.customgroup.CustomGroupDetails {

	public static final int CUSTOM_GROUP_TYPE_COMPUTER = 1;
	public static final int CUSTOM_GROUP_TYPE_USER = 2;
	public HttpServletRequest request = null;
	
	public CustomGroupDetails() {
		
	}
	
}
