/*
 * Turns a raw byte array holding a SOAP envelope into an Axiom SOAPMessage by streaming it through
 * a StAX reader that reads the bytes as UTF-8. Any parsing failure is logged as a warning instead
 * of thrown, so callers get null back and must check for it.
 */
package com.adventnet.sym.server.integration.servicenow;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.soap.SOAPMessage;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;

public class SOAPMessageParser
{
  private static Logger logger = Logger.getLogger("ServiceNowIntegrationLogger");
  
  public SOAPMessage getSOAPMessage(byte[] request)
  {
    SOAPMessage msg = null;
    try {
      // A null request makes this constructor throw, which lands in the catch and yields a null
      // result.
      ByteArrayInputStream ins = new ByteArrayInputStream(request);
      XMLInputFactory factory = XMLInputFactory.newInstance();
      // SOAP messages carry no DTDs; refuse them and external entities
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      XMLStreamReader reader = factory.createXMLStreamReader(ins, "utf-8");
      StAXSOAPModelBuilder builder = new StAXSOAPModelBuilder(reader);
      msg = builder.getSoapMessage();
    } catch (Exception exp) {
      // The exception is swallowed here; msg is still null when anything above fails.
      logger.log(Level.WARNING, "Exception occurred during parsing SOAP Message", exp);
    }
    return msg;
  }
}
