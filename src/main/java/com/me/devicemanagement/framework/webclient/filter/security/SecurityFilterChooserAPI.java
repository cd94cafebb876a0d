package com.me.devicemanagement.framework.webclient.filter.security;

import javax.servlet.FilterConfig;

/**
 * The product's choice of which security checks the web filter runs.
 */
public interface SecurityFilterChooserAPI {

    /**
     * Whether the web filter runs its security checks under this filter configuration.
     */
    boolean useSecurityFilter(FilterConfig filterConfig);

    boolean licenseChecker(FilterConfig filterConfig);
}
