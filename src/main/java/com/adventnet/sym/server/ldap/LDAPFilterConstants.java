/*
 * Integer codes for LDAP filter kinds. Each object type (domain, container, OU, computer, user,
 * group and site) gets its own block of one hundred, starting at 7001.
 */
package com.adventnet.sym.server.ldap;

public interface LDAPFilterConstants {
	public static final int DOMAIN_FILTER_OBJ_EQUAL = 7001;
	public static final int DOMAIN_FILTER_NAME_EQUAL = 7002;
	
	public static final int CONTAINER_FILTER_OBJ_EQUAL = 7101;
	
	public static final int OU_FILTER_OBJ_EQUAL = 7201;
	
	public static final int COMPUTER_FILTER_OBJ_EQUAL = 7301;
	/**
	 * Codes ending in 03 mark a contains-type match, next to the 01 object-equal code of the same
	 * block.
	 */
	public static final int COMPUTER_FILTER_CONTAINS_TYPE = 7303;
	
	public static final int USER_FILTER_OBJ_EQUAL = 7401;
	public static final int USER_FILTER_CONTAINS_TYPE = 7403;
	
	public static final int GROUP_FILTER_OBJ_EQUAL = 7501;
	
	public static final int SITE_FILTER_OBJ_EQUAL = 7601;
}
