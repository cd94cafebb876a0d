package com.adventnet.sym.server.ldap;

/**
 * Request ids used as the outer JSON key; on response they select the metadata row.
 */
public interface LDAPRequestConstants {
	
	public static final int ADTREE_SYNCH_REQUEST_ID = 100;
	
	public static final int DOMAIN_DETAILS_REQUEST_ID = 150;
	
	public static final int MEMBERS_SYNCH_REQUEST_ID = 200;
	
}
