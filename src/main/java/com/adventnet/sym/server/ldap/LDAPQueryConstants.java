/*
 * Integer identifiers for LDAP queries, sitting just above the request IDs in
 * LDAPRequestConstants: 101 to 105 after 100, 151 after 150, and 201 after 200.
 */
package com.adventnet.sym.server.ldap;

public interface LDAPQueryConstants {
	public static final int ADTREE_SYNCH_CONTAINER_QUERY = 101;
	public static final int ADTREE_SYNCH_COMPUTER_QUERY = 104;
	public static final int ADTREE_SYNCH_USER_QUERY = 105;
	public static final int ADTREE_SYNCH_GROUP_QUERY = 103;
	public static final int ADTREE_SYNCH_SITE_QUERY = 102;
	public static final int ADTREE_SYNCH_MEMBERS_QUERY = 201;
	public static final int ADD_DOMAIN_DETAILS_QUERY = 151;
	
}
