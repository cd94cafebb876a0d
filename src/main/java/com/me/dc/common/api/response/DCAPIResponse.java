/*
 * Builds JSON error responses whose body is a map holding only errorCode and errorMsg. Every
 * overload funnels into the map-building method, which treats the message as an I18N key with
 * optional arguments and keeps the raw key if translation throws. The Response overload then wraps
 * that map with an HTTP status and the JSON media type. The convenience overloads fix the code to
 * INSUFFICIENT_DATA for a missing parameter or header, or copy status, code and message from a
 * DCAPIException or an existing Response.
 */
package com.me.dc.common.api.response;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.utils.DCAPIException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class DCAPIResponse {
	private static final String ERROR_CODE = "errorCode";

	private static final String ERROR_MSG = "errorMsg";
	
	private static Logger logger = Logger.getLogger(DCAPIResponse.class.getName());
	
	public static Response dcErrorResponse(Response.Status httpStatus, Long productErrorCode,
			String productErrorMsg, String... errorMsgArgs) {
		Map<String, Object> errorResponse = dcErrorResponse(productErrorCode, productErrorMsg, errorMsgArgs);

		return Response.status(httpStatus).entity(errorResponse).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	public static Response missingParamErrorResponse(String missingParam) {
		return dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA,
			"dc.rest.api_param_missing", missingParam);
	}

	public static Response missingHeaderErrorResponse(String missingHeader) {
		return dcErrorResponse(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA,
			"dc.rest.api_header_missing", missingHeader);
	}

	/**
	 * The exception's message is already translated in its constructor, and here it is passed
	 * again as a key.
	 */
	public static Response dcErrorResponse(DCAPIException apiException) {
		return dcErrorResponse(apiException.getHttpStatus(), apiException.getErrorCode(), apiException.getErrorMsg());
	}

	/**
	 * Re-wraps an existing response so its numeric HTTP status doubles as the product error code
	 * and the standard reason phrase becomes the message, for example 404 gives errorCode 404 with
	 * message "Not Found".
	 */
	public static Response dcErrorResponse(Response errorResponse) {
		int status = errorResponse.getStatus();
		Response.Status errorStatus = Response.Status.fromStatusCode(status);
		return dcErrorResponse(errorStatus, new Long(status), errorStatus.getReasonPhrase());
	}

	public static Map<String, Object> dcErrorResponse(Long productErrorCode, String productErrorMsg, String... errorMsgArgs) {

		HashMap<String, Object> errorResponse = new HashMap<>();
		errorResponse.put(DCAPIResponse.ERROR_CODE, productErrorCode);
		// On a translation failure the key itself stays in the message, so the body always carries
		// an errorMsg entry.
		try {
			productErrorMsg = I18N.getMsg(productErrorMsg, errorMsgArgs);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while translating the Key: "+productErrorMsg+" with args: "+errorMsgArgs, ex);
		}
		errorResponse.put(DCAPIResponse.ERROR_MSG, productErrorMsg);
		return errorResponse;
	}
}
