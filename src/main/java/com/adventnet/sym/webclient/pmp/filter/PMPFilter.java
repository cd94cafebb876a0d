/*
 * Records in the HTTP session whether the "computer" tab was requested, then always passes the
 * request down the filter chain. A request with a tab parameter of exactly "computer" stores that
 * tab and a false disableTreeNavigation flag. Any other tab value removes both attributes, and a
 * request without the parameter leaves the session unchanged.
 */
package com.adventnet.sym.webclient.pmp.filter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PMPFilter implements Filter {

	private static Logger logger = Logger.getLogger(PMPFilter.class.getName());

	public PMPFilter() {

	}


	public void init(FilterConfig filterConfig) throws ServletException {

	}


	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {

		HttpServletRequest servletRequest = (HttpServletRequest) request;
		// getSession() with no argument creates a session when none exists, so every request
		// passing through this filter ends up with one.
		HttpSession session = servletRequest.getSession();
		if (servletRequest.getParameter("tab") != null) {
			String tab = servletRequest.getParameter("tab");
			logger.log(Level.INFO, "PMPFilter called: " + tab);
			// The comparison is case-sensitive, so "Computer" takes the else branch and clears
			// both attributes.
			if (tab.equals("computer")) {
				session.setAttribute("tab", "computer");
				// The flag is stored as a boxed Boolean, not the string "false".
				session.setAttribute("disableTreeNavigation", false);
			} else {
				session.removeAttribute("tab");
				session.removeAttribute("disableTreeNavigation");
			}
		}

		filterChain.doFilter(request, response);
	}

	public void destroy() {
		logger.log(Level.INFO, "Destroyed");
	}

}
