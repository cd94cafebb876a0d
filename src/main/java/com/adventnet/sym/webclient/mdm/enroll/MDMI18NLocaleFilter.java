/*
 * Servlet filter that localizes a single request. It applies the request's locale only when its
 * string form is a key in MDMUtil's locale properties and the language pack license is enabled.
 * The chain then runs under that locale, and the request locale is reset afterwards.
 */
package com.adventnet.sym.webclient.mdm.enroll;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class MDMI18NLocaleFilter implements Filter
{

    public Logger logger = Logger.getLogger("MDMEnrollment");
    private FilterConfig fc;
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        fc = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
    FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest)servletRequest;
        // Without an Accept-Language header, the servlet container supplies its default locale
        // here.
        Locale locale = request.getLocale();
        logger.log(Level.INFO,"## Device Locale display : "+locale.getDisplayLanguage());
        logger.log(Level.INFO,"## Device Locale : "+locale.toString());
        Properties localeProps = MDMUtil.getLocalesProperties();
        boolean isLangLicEnabled = LicenseProvider.getInstance().isLanguagePackEnabled();
        // The key must match Locale.toString exactly, for example "fr_FR" versus "fr". Otherwise
        // the request keeps the default I18N locale.
        if(localeProps.containsKey(locale.toString()) && isLangLicEnabled)
        {
            I18N.setRequestLocale(locale);
        }
        try {
            chain.doFilter(servletRequest, servletResponse);
         } finally {
             // The reset runs in finally, even when nothing was set, so a pooled container thread
             // never carries one request's locale into the next.
             I18N.resetRequestLocale();
         }
        
    }

    @Override
    public void destroy()
    {
            
    }

}
