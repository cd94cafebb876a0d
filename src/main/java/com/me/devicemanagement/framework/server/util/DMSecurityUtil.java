package com.me.devicemanagement.framework.server.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Hands out XML parsers that refuse document type declarations and outside entities, so
 * that XML from agents and uploads cannot read files or reach other hosts.
 */
public class DMSecurityUtil
{
    public static DocumentBuilder getDocumentBuilder() throws Exception
    {
        // A new factory and builder on each call; a DocumentBuilder is not safe to share between
        // threads.
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws when the parser does not support a feature, so an unsupported parser
        // fails here instead of being handed out with a feature off.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
