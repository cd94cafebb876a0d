/*
 * Numeric product error codes placed in API error bodies, boxed as Long to match the code
 * parameters of DCAPIResponse and DCAPIException; codes in the 1000s cover authentication,
 * authorization, headers and request checks, the 10000s input and data problems, the 20000s
 * resource and upload problems, and 30000L a data fetch failure.
 */
package com.me.dc.common.api.response;

public class DCAPIErrorCodes {
	public static final Long UAC_UNAUTHENTICATED = 1000L;

	public static final Long UAC_UNAUTHORIZED = 1001L;

	public static final Long CUSTOMER_HEADER_MISSING = 1002L;
	
	public static final Long INTERNAL_ERROR = 1003L;
	
	public static final Long UAC_AUTHENTICATION_FAILED = 1004L;
	
	public static final Long XSS_DETECTED = 1005L;

	public static final Long LITE_FILTER_NOT_CONFIGURED = 1007L;

	public static final Long INSUFFICIENT_DATA = 10001L;

	public static final Long IMPORT_HEADER_MISSING = 10002L;

	public static final Long BLANK_CSV = 10003L;
	
	public static final Long NO_CONTENT = 10004L;

	public static final Long INCOMPATIBLE_LICENSE = 10005L;
	
	public static final Long RESOURCE_NOT_AVAILABLE = 20000L;
	
	public static final Long CUSTOMER_RESOURCE_MISMATCH = 20001L;
	
	public static final Long RESOURCE_NOT_IN_SCOPE = 20002L;

	public static final Long FILE_UPLOAD_FAILED = 20101L;
	
	public static final Long CUSTOM_FIELD_NOT_FOUND = 20102L;

	public static final Long NS_DATA_FETCH_ERROR = 30000L;
}
