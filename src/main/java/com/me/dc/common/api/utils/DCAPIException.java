/*
 * Checked exception carrying an HTTP status, a product error code and a message for API error
 * responses. The four-argument constructor does the work: it translates the message key with its
 * arguments through I18N at construction time and keeps the raw key if translation throws, so
 * getErrorMsg returns display text. Constructors given no status default to 500
 * INTERNAL_SERVER_ERROR.
 */
package com.me.dc.common.api.utils;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.response.DCAPIErrorCodes;

import javax.ws.rs.core.Response;

public class DCAPIException extends Exception {
	private Response.Status httpStatus;

	private Long errorCode;
	
	private String errorMsg;	

	/**
	 * Copies status, code and message only when the cause is another DCAPIException; any other
	 * cause gets status 500 and leaves code and message null. The cause is kept.
	 */
	public DCAPIException(Throwable cause) {
		super(cause);
 		if (cause instanceof DCAPIException) {
			DCAPIException thrownException = (DCAPIException) cause;
			httpStatus = thrownException.httpStatus;
			errorCode = thrownException.errorCode;
			errorMsg = thrownException.errorMsg;
		} else {
			httpStatus = Response.Status.INTERNAL_SERVER_ERROR;
		}
	}
	
	public Response.Status getHttpStatus() {
		return httpStatus;
	}

	public Long getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public DCAPIException(Throwable cause, Long errorCode, String errorMsg, String... msgArgs){
	  this(errorCode, errorMsg,msgArgs);
	}
	
	public DCAPIException(Long errorCode, String errorMsg, String... msgArgs) {
		this(Response.Status.INTERNAL_SERVER_ERROR, errorCode, errorMsg, msgArgs);
	}

	public DCAPIException(Response.Status status, Long errorCode, String errorMsg, String... msgArgs) {
		httpStatus = status;
		this.errorCode = errorCode;
		try {
			this.errorMsg	=	I18N.getMsg(errorMsg, msgArgs);
		}
		catch(Exception ex) {
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * Factory for the no-data case, built with status 412 PRECONDITION_FAILED, code NO_CONTENT and
	 * a translated message.
	 */
	public static DCAPIException noDataAvailable() {
		return new DCAPIException(Response.Status.PRECONDITION_FAILED,
				DCAPIErrorCodes.NO_CONTENT, "dc.rest.api_no_content");
	}
}
