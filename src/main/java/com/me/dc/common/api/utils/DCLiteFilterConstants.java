/*
 * String keys naming the three lite filter kinds: domain, branch office and custom group.
 */
package com.me.dc.common.api.utils;

public class DCLiteFilterConstants {
	public static final String DOMAIN_FILTER = "domain";

	public static final String BRANCH_OFFICE_FILTER = "branchOffice";

	public static final String CUSTOM_GROUP_FILTER = "customGroup";
}
