/*
 * Service state codes numbered 0 to 3, as parsed from ServiceState into
 * LDAPResponseData.serviceState.
 */
package com.adventnet.sym.server.ldap;

public class LDAPServiceStateConstants {
		public static final int REQUEST_SENT = 0;
		public static final int RESPONSE_INPROGRESS = 1;
		public static final int RESPONSE_COMPLETE = 2;
		public static final int RESPONSE_FAILED = 3;
}
