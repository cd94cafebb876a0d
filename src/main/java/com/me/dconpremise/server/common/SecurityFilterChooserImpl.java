/*
 * Decides whether the security filter applies to a filter configuration. It applies only when the
 * ConditionallyEnableSecurityFilter init parameter is "true" in any letter case, and then only
 * when the EditionForSecurityFilter parameter names "all" or the current license type. Every other
 * case gives false.
 */
package com.me.dconpremise.server.common;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.webclient.filter.security.SecurityFilterChooserAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterConfig;

public class SecurityFilterChooserImpl implements SecurityFilterChooserAPI {
    private static Logger logger = Logger.getLogger(SecurityFilterChooserImpl.class.getName());
    
    @Override
    public boolean useSecurityFilter(FilterConfig filterconfig) {
        boolean allow = false;
        String editionForSecurityFilter = filterconfig.getInitParameter("ConditionallyEnableSecurityFilter");
        if(editionForSecurityFilter != null && editionForSecurityFilter.equalsIgnoreCase("true")) {
        allow = licenseChecker(filterconfig);
        logger.log(Level.SEVERE,"To allow the security params is = "+allow);
        }
        return allow;
    }
    
    public boolean licenseChecker(FilterConfig filterconfig) {
         return checkForLicenseMatch(filterconfig);
        
     }
    
    private boolean checkForLicenseMatch(FilterConfig filterconfig){
        boolean isLicenseMatching = false;
        String licenseValues = filterconfig.getInitParameter("EditionForSecurityFilter");
        String currentLicenseType = LicenseProvider.getInstance().getLicenseType();
        // Entries are split on commas without trimming. "all" is matched ignoring case, but
        // license types must match exactly. Every entry is checked, and a single match is enough;
        // for example, "Professional,Enterprise" with license "Enterprise" gives true.
        String licenseTypes[] = licenseValues.split(",");
        for(String licenseType:licenseTypes){
            if(licenseType.equalsIgnoreCase("all")){
        	isLicenseMatching = true;
            }else{
        	if(licenseType.equals(currentLicenseType)){
        	    isLicenseMatching = true;
        	}
            }
        }
        return isLicenseMatching;
    }
}
