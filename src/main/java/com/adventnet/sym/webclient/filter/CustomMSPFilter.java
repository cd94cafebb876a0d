/*
 * Servlet filter that, for each request, asks MSPWebClientUtil for the customer ID tied to the SOM
 * client ID and stores it in CustomerInfoThreadLocal before passing the request down the chain.
 */
package com.adventnet.sym.webclient.filter;

import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.customer.DCMSPWebConstants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CustomMSPFilter implements Filter {

	public CustomMSPFilter() {
		
	}

	public void destroy() {		
	}

	
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws ServletException, IOException {
		String customerID = MSPWebClientUtil.getCustomerIDFromCookieForSettings((HttpServletRequest) req, DCMSPWebConstants.SOM_CLIENT_ID);
		// With no customer ID the thread-local is left as it was, and the request still continues.
		if(customerID != null){
			CustomerInfoThreadLocal.setCustomerId(customerID);
		}
		
	    chain.doFilter(req, resp);		
	}

	public void init(FilterConfig config) throws ServletException {		
	}

}
