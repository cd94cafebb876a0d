// Stand-in for the platform's security helpers (com.adventnet.iam.security.SecurityUtil).
package com.adventnet.iam.security;

import com.adventnet.iam.xss.XSSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML parsing without external entities, and the names of the anti-CSRF cookie and parameter.
 */
public class SecurityUtil {

    private static final String CSRF_COOKIE = "dccookcsr";
    private static final String CSRF_PARAM = "dcparamcsr";

    /** A parser that refuses DOCTYPEs and external entities. */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        factory.setXIncludeAware(false);
        return factory.newDocumentBuilder();
    }

    public static String getCSRFCookieName(HttpServletRequest request) {
        return CSRF_COOKIE;
    }

    public static String getCSRFParamName(HttpServletRequest request) {
        return CSRF_PARAM;
    }

    /**
     * Prepares the XSS detector of the named filter from its rule files. {@link XSSUtil#detectXSS} has
     * its patterns built in, so there is nothing to load.
     */
    public static void createXSSUtil(String filterName, String[] ruleFiles) {
    }
}
