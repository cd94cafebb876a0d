/*
 * Processes queued SDP request XML. Each item's string is parsed into a DataObject and passed,
 * with the item's customer id, to SWPublishPkgHandler as a send, resend or cancel, chosen by
 * queueDataType. If the parse fails with an invalid-XML-character error, control characters are
 * stripped and the parse is retried once. Any exception, including a failed retry, is logged in
 * processData, and nothing further is done for that item.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.swpackage.SWPublishPkgHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class SDPRequestProcessor extends DCQueueDataProcessor
{
    private static Logger logger = Logger.getLogger("SDPQueueLogger");

    /**
     * Wraps the string in an InputSource and hands it to Xml2DoConverter. A SAXParseException is
     * logged and rethrown unchanged so processData can inspect its message; any other exception is
     * also logged and rethrown.
     */
    private DataObject ConvertXMLtoDO(String strXMLBuilder) throws Exception
    {
        try
        {
            InputSource ipSource = new InputSource(new StringReader(strXMLBuilder));
            if (ipSource == null)
            {
                logger.log(Level.WARNING, "Converted InputSource is null!!");
                throw new Exception("Converted InputSource is null!!");
            }

            logger.log(Level.INFO, "Going to convert SDP Request XML to Do");
            DataObject doXML = Xml2DoConverter.transform(ipSource);
            logger.log(Level.INFO, "Successfully Converted SDP Request  XML to Do");
            return doXML;
        }
        catch (SAXParseException sax)
        {
            logger.log(Level.WARNING, "SAXParse Exception occurs :", sax);
            throw sax;
        }
        catch (Exception exp)
        {
            logger.log(Level.WARNING, "Exception while converting StringReader to InputSource. ", exp);
            throw exp;
        }
    }

    /**
     * Keeps only characters whose code is above 31 and not 127, so tab, newline and carriage
     * return are removed along with the other control characters. For example, "a\tb" followed by
     * a DEL character becomes "ab". Characters above 127 are kept. A null input throws, and the
     * exception is logged and rethrown.
     */
    private String removeNonPrintableChar(String strReceivedXML) throws Exception
    {
        try
        {
            int size = strReceivedXML.length();
            logger.log(Level.INFO, "Enter into removeNonPrintableChar with size :" + size);
            StringBuilder builder = new StringBuilder(size);
            for (int i = 0; i < size; i++)
            {
                char c = strReceivedXML.charAt(i);
                int charCode = (int) c;
                if (charCode > 31 && charCode != 127)
                    builder.append(c);

            }
            logger.log(Level.WARNING, "[removeNonPrintableChar] : End of the function!!");
            return builder.toString();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while removing non-printable characters from XML.", ex);
            throw ex;
        }
    }

    @Override
    public void processData(DCQueueData qData)
    {
        DataObject sdpXMLDo = null;
        try
        {
            logger.log(Level.INFO, "Entering to SDP Request  ProcessData");
            // queueData must be a String. Any other type throws ClassCastException, which the
            // outer catch logs.
            String strXML = (String) qData.queueData;
            Long customerId = qData.customerID;

            try
            {
                sdpXMLDo = ConvertXMLtoDO(strXML);
            }
            catch (SAXParseException e)
            {
                String exceptionMessage = e.getMessage();
                logger.log(Level.WARNING, "SAXParse Exception occurs with the exp msg " + exceptionMessage + " for the sspXML : " + strXML + " Trace : " + e);

                // Any other SAX error is rethrown to the outer catch and the item is dropped.
                if (exceptionMessage != null && exceptionMessage.contains("An invalid XML character"))
                {
                    // Retries the parse once on the cleaned text. If it fails again, the exception
                    // goes to the outer catch and the item is dropped.
                    strXML = removeNonPrintableChar(strXML);
                    logger.log(Level.WARNING, "After parsing  Non Printable char" + strXML);
                    sdpXMLDo = ConvertXMLtoDO(strXML);
                }
                else
                {
                    throw e;
                }
            }

            logger.log(Level.INFO, "Action to be performed : " + qData.queueDataType);
            // The handler is reached only after a successful parse. A queueDataType other than 1,
            // 2 or 3 parses the XML and then performs no action.
            SWPublishPkgHandler handler = com.adventnet.sym.server.swpackage.SWPublishPkgHandler.getInstance();
            // 1 = send, 2 = resend, 3 = cancel
            if (qData.queueDataType == 1)
            {
                handler.sendRequestToSdp(customerId, sdpXMLDo);
            }
            else if (qData.queueDataType == 2)
            {
                handler.resendRequestToSdp(customerId, sdpXMLDo);
            }
            else if (qData.queueDataType == 3)
            {
                handler.cancelRequestToSdp(customerId, sdpXMLDo);
            }
            logger.log(Level.INFO, "Exiting from ProcessData");
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "SDP Request processData Exception", ex);

        }
    }
}
