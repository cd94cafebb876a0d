/*
 * Queue processor for agent USB report XML: it parses the queued string into a DataObject, fills a
 * ComputerDetails from it, then passes both to USBDataPopulator to be stored. If parsing fails
 * with a SAX error whose message mentions an invalid XML character, control characters are
 * stripped and parsing is tried once more. Any other SAX parse error leaves the DataObject null,
 * and that null is still passed on. Other exceptions end the run and are logged.
 */
package com.adventnet.sym.server.usb;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.webclient.usb.ComputerDetails;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class USBDataProcessor extends DCQueueDataProcessor 
{
	Logger logger = Logger.getLogger("USBReportLogger");
	Logger errlogger = Logger.getLogger("USBReportErrLogger");
	private DataObject ConvertXMLtoDO(String strXMLBuilder) throws Exception
	{
		DataObject doXML = null;
		try {
			InputSource ipSource = new InputSource(new StringReader(strXMLBuilder));
			if (ipSource != null) {
				logger.log(Level.INFO, "Going to convert USB XML to Do");
				doXML = Xml2DoConverter.transform(ipSource);
				logger.log(Level.INFO, "Successfully Converted USB XML to Do");
			} else {
				logger.log(Level.WARNING, "Converted InputSource is null!!");
				throw new Exception("Converted USBDataInputSource is null!!");
			}
		} catch (SAXParseException sax) {
			errlogger.log(Level.WARNING, "SAXParse Exception occurs :", sax);
			throw sax;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while converting StringReader to InputSource. ", exp);
			throw exp;
		}
		return doXML;
	}
	private String removeNonPrintableChar(String strReceivedXML) throws Exception{
		String errorLineXML = strReceivedXML;
		try {
			int size = errorLineXML.length();
			errlogger.log(Level.INFO, "Enter into removeNonPrintableChar with size :"+size);
			StringBuilder builder = new StringBuilder(size);
			for(int i = 0; i<size; i++) {
				char c = errorLineXML.charAt(i);
				int charCode = (int)c;
				// Keeps only characters above code 31 other than 127, so tab, newline and carriage
				// return are dropped along with the other control characters; for example "a\tb\n"
				// becomes "ab".
				if(charCode > 31 && charCode != 127){
					builder.append(c);
				}			
			}
			errorLineXML = builder.toString();
			errlogger.log(Level.WARNING, "[removeNonPrintableChar] : End of the function!!");
		} catch (Exception ex) {
			errlogger.log(Level.SEVERE, "Exception while removing non-printable characters from XML.", ex);
			throw ex;
		}
		return errorLineXML;
	}
	@Override
	public void processData(DCQueueData qData) 
	{
		String strXML = null;
		DataObject usbXMLDo  = null;
		try 
		{
			logger.log(Level.INFO, "Entering to USB Queue ProcessData");
			strXML = (String) qData.queueData;
			try {
				usbXMLDo = ConvertXMLtoDO(strXML);
			} catch (SAXParseException e) {
				String exceptionMessage = e.getMessage();
				errlogger.log(Level.WARNING, "SAXParse Exception occurs with the exp msg " + exceptionMessage + " for the usbXML : " + strXML + " Trace : " + e);
				// Only this message triggers the cleanup and a second parse. A SAX error raised by
				// that second parse is not caught here and ends processing through the outer
				// catch.
				if(exceptionMessage.contains("An invalid XML character")){
					strXML = removeNonPrintableChar(strXML);
					errlogger.log(Level.WARNING, "After parsing  Non Printable char" + strXML);
					usbXMLDo = ConvertXMLtoDO(strXML);
				}
			}
			// ComputerDetails must be filled before populateUSBDetails runs, because the populator
			// reads the domain, computer name and customer ID from it to find the resource ID.
			ComputerDetails objComputerDetails = new ComputerDetails();
			USBDataUtil.getInstance().fillUSBComputerDetails(usbXMLDo,objComputerDetails);
			USBDataPopulator.getInstance().populateUSBDetails(usbXMLDo,objComputerDetails);
			logger.log(Level.INFO, "Exiting from ProcessData");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "USB processData Exception",ex);
		}
	}

}
