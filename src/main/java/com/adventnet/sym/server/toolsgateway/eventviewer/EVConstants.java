/*
 * Groups the string keys and numeric codes the event-viewer gateway uses for client types, request
 * parameters and request and response messages.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

public class EVConstants 
{
	public static class ClientType
	{
		public static final String NATIVE = "EV_NATIVE";
		static final String WEBCLIENT = "EV_WEBCLIENT";
	}
	
	static class RequestParams 
	{
		static final String RESOURCE_ID = "resourceId";
		static final String CUSTOMER_ID = "customerId";
	}
	
	static class EventViewer
	{
		static class RequestCode
		{
			/**
			 * Request codes run from 5000 to 5003.
			 */
			static final Integer LOGS_LIST = 5000;
			static final Integer LOGS_DETAILS = 5001;
			static final Integer FILTER = 5002;
			static final Integer EVENT_SOURCE = 5003;
		}
		
		static class ResponseCode
		{
			/**
			 * Response codes are kept separate from request codes.
			 */
			static final Integer SESSION_TIMED_OUT = 5999;
			static final Integer EVENT_VIEWER_DISABLED = 5307;
		}
	}
}
