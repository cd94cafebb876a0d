// Stand-in for the platform's security servlet filter (com.adventnet.iam.security.SecurityFilter).
package com.adventnet.iam.security;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Base of the web application's security filters: keeps the filter configuration and passes the
 * request on; subclasses add their checks.
 */
public class SecurityFilter implements Filter {

    protected static final Logger logger = Logger.getLogger(SecurityFilter.class.getName());
    protected FilterConfig filterConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
