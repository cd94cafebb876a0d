/*
 * Handles USB usage reports posted by agents: the request body is read as XML text, its
 * AgentParams rows are mapped into a ComputerDetails object, and the request then takes one of two
 * paths. A "status" of "failed" writes one fixed-width row through the USB access logger, with a
 * column header logged first when the access file lacks data. Any other status puts the raw XML on
 * the "usb-data" queue, tagged with the report type, customer and remote office. The XML must be
 * read into the builder before it is parsed, because parsing works only on the builder's text.
 */
package com.adventnet.sym.webclient.usb;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class USBReportServlet extends HttpServlet {
    
    // Create LOGGER
    Logger usbLog = Logger.getLogger("USBReportLogger");
    /**
     * Receives the column header and the per-failure rows built by doAccessFileHandling and
     * doAccessLogEntries.
     */
    Logger usbAccessLog = Logger.getLogger("UsbAccessLogger");
    /**
     * Passed to SyMLogger together with each method's name so its entries show where they came
     * from.
     */
    String sourceClass = USBReportServlet.class.getName();
    
    /**
     * Method to read RequestData from HttpServletRequest and write data to a
     * StringBuilder
     *
     * @param requestDataReader reader of the request data
     * @param strBuilder builder the data is appended to
     *
     */
    public void readRequestData(Reader requestDataReader, StringBuilder strBuilder) throws ServletException, IOException {
        
        // Data is read in chunks of up to 500 chars, so a 1200-char body is appended as 500, 500
        // and 200; the loop ends when read returns -1.
        int iReadlen = 0;
        
        try {
            
            // A null reader leaves the builder unchanged, which later makes fillUSBComputerDetails
            // take its empty-XML branch.
            if (requestDataReader != null) {
                char chBuf[] = new char[500];        //Buffer to read the char stream.
                while((iReadlen = requestDataReader.read(chBuf)) > -1)  {
                    strBuilder.append(chBuf, 0, iReadlen);
                }
            }
            
        } catch (Exception ex) {
            // Read errors are logged and swallowed, so the builder may hold only part of the body
            // and the caller goes on with it.
            usbLog.log(Level.SEVERE, "[readRequestData] : Exception occured while converting InputSource to DataObject. ", ex);
        } finally {
            // The reader is closed here, so the caller must not read from it afterwards; doPost
            // still calls close again in its own finally.
            if (requestDataReader != null) {
                try {
                    requestDataReader.close();
                } catch (Exception ex) {
                    usbLog.log(Level.SEVERE, "[readRequestData] : finally Exception occured while converting InputSource to DataObject. ", ex);
                }
            }
        }
    }
    
    /**
     * Fills a new ComputerDetails from AgentParams rows and returns it; on empty XML it returns
     * early and the fields stay unset.
     */
    public ComputerDetails fillUSBComputerDetails(HttpServletRequest request, String stringXML) {
        
        DataObject dataObject = null;
        Iterator iter;
        Row dataRow;
        // The remote host is used only in the log line below.
        String ipAddr = request.getRemoteHost();
        
        usbLog.log(Level.INFO, "[FillUSBComputerDetails] : Received USB details from agent " + ipAddr);
        ComputerDetails objUSBComputerDetails = new ComputerDetails();
        try {
            if (stringXML == null || stringXML.isEmpty()) {
                usbLog.log(Level.INFO, "[FillUSBComputerDetails] : XMLData Empty");
                // The empty-input path returns an object whose fields all keep their default
                // values.
                return objUSBComputerDetails;
            }
            dataObject = SyMUtil.convertXMLToDO(stringXML.getBytes());
            iter = dataObject.getRows("AgentParams");
            // Keyed by PARAM_NAME, so when a name repeats, the last row's value wins.
            TreeMap errMap = new TreeMap();
            while (iter.hasNext()) {
                dataRow = (Row) iter.next();
                String paramName = (String) dataRow.get("PARAM_NAME");
                String paramValue = (String) dataRow.get("PARAM_VALUE");
                errMap.put(paramName, paramValue);
            }
            objUSBComputerDetails.strComputerName = (String) errMap.get("COMPUTER_NAME");
            objUSBComputerDetails.strDomainName = (String) errMap.get("DOMAIN_NETBIOS_NAME");
            // A missing or non-numeric CUSTOMER_ID throws here, so every field below is left
            // unset.
            objUSBComputerDetails.lCustomerId = Long.valueOf((String) errMap.get("CUSTOMER_ID"));

            usbLog.log(Level.INFO, "=============USBUSAGE Report==============");
            usbLog.log(Level.INFO, "Domain  : " + objUSBComputerDetails.strDomainName);
            usbLog.log(Level.INFO, "Client  : " + objUSBComputerDetails.strComputerName);
            usbLog.log(Level.INFO, "=============================================");
            objUSBComputerDetails.strErrorCode = (String) errMap.get("ERROR_CODE");
            objUSBComputerDetails.strRemarks_en = (String) errMap.get("REMARKS_EN");
            // A missing or non-numeric REPORT_TYPE, EVENT_TIME, RESOURCE_ID or REMOTE_OFFICE_ID
            // throws and leaves every later field unset; the exception is logged and the partly
            // filled object is still returned.
            objUSBComputerDetails.iReporttype = Integer.valueOf((String) errMap.get("REPORT_TYPE"));
            objUSBComputerDetails.lEventDateTime = Long.valueOf((String) errMap.get("EVENT_TIME"));
            objUSBComputerDetails.strRemarks = (String) errMap.get("REMARKS");
            objUSBComputerDetails.lResourceId = Long.valueOf((String) errMap.get("RESOURCE_ID"));
            objUSBComputerDetails.lRemoteOfficeID = Long.valueOf((String) errMap.get("REMOTE_OFFICE_ID"));


        }        
        catch (Exception ex) {
            usbLog.log(Level.SEVERE, "[fillUSBComputerDetails] : Exception occured while updating ", ex);     
        }
        return objUSBComputerDetails;
    }    


    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        usbLog.log(Level.INFO, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`");
        usbLog.log(Level.INFO, "USB Servlet data post`");
        usbLog.log(Level.INFO, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~`");
        Reader reader=null;
        try
        {
            // The encoding-aware reader comes from SYMClientUtil; the null argument is only its
            // starting value.
            reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
            
            USBQueueData objUsbQueueData = new USBQueueData();
            // This must run before fillUSBComputerDetails, which parses the text this call
            // collects.
            readRequestData(reader, objUsbQueueData.strXMLBuilder);
			ComputerDetails objUSBComputerDetails = fillUSBComputerDetails(request,objUsbQueueData.strXMLBuilder.toString());
          
            usbLog.log(Level.INFO, "[doPost] : XML Data" + objUsbQueueData.strXMLBuilder.toString());
            // This is a reference to the details object filled for this request, not a copy.
            objUsbQueueData.objComputerDetails = objUSBComputerDetails;

			String status = request.getParameter("status");
            // Only "failed", compared after trimming and ignoring case, selects the access-log
            // path; an absent or any other status enqueues the report.
            if (status != null && status.trim().equalsIgnoreCase("failed")) {
                usbLog.log(Level.INFO, "Failure data Received");
                // String concatenation turns an unset computer or domain name into the text "null"
                // in the access-log row.
                doAccessLogEntries(objUSBComputerDetails.lCustomerId+"", objUSBComputerDetails.lResourceId+"", objUSBComputerDetails.strComputerName+"", objUSBComputerDetails.strDomainName+"", status);
            } else {
                usbLog.log(Level.INFO, "Success data received.");
                DCQueueData qData = new DCQueueData();
                // The queue data type is the agent's REPORT_TYPE value.
                qData.queueDataType = objUSBComputerDetails.iReporttype;
                qData.postTime = System.currentTimeMillis();
                qData.queueData = objUsbQueueData.strXMLBuilder.toString();
                // With customer 5, computer PC1, domain CORP and event time 1700 this gives
                // "5-PC1-CORP-1700-<now>.txt"; the current time keeps names apart when the same
                // event is posted twice.
                qData.fileName = objUSBComputerDetails.lCustomerId+"-"+objUSBComputerDetails.strComputerName+"-"+objUSBComputerDetails.strDomainName+"-"+objUSBComputerDetails.lEventDateTime+"-"+System.currentTimeMillis()+".txt";    //No I18N
                qData.customerID = objUSBComputerDetails.lCustomerId;
                qData.remoteOfficeID = objUSBComputerDetails.lRemoteOfficeID;
                // The XML is only queued here; it is processed by whatever consumes the "usb-data"
                // queue.
                DCQueueHandler.addToQueue("usb-data", qData);
            }
            
            usbLog.log(Level.INFO, "[doPost] : END ");
            
        }
        catch (Exception ex) {
            usbLog.log(Level.SEVERE, "[doPost] : Exception occured while updating ", ex);
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
                usbLog.log(Level.SEVERE, "[doPost] : Exception occured whiel closing reader ", ex);
            }
        }
    }
    
        public void doAccessFileHandling(){
        String sourceMethod = "doAccessFileHandling";
        try {
            boolean bRet = false;
            // The path is built from the server.home system property with backslash separators.
            String str= System.getProperty("server.home")+"\\logs\\usbaccess0.txt";
            File file = new File(str);
            if (file.exists()) {
                FileReader fr= new FileReader(file);
                LineNumberReader ln= new LineNumberReader(fr);
                int count =0;
                while (ln.readLine() != null){
                    if (count >= 2) {
                        bRet = true;//No I18N
                        break;
                    }
                    count++;
                }
                ln.close();
                fr.close();
            }
            else
            {
                SyMLogger.info(usbLog, sourceClass, sourceMethod, "File does not exists!");//No I18N
                bRet = false;
            }
                // The two header lines are logged when the file is missing or has fewer than three
                // lines.
                if (!bRet) {
                    SyMLogger.info(usbLog, sourceClass, sourceMethod, "usbAccessLog.log -> DATA ABSENT"); //No I18N
                    String line1 = "CUSTOMER_ID   RESOURCE_ID   COMPUTER            DOMAIN            STATUS";
                    String line2 = "-----------   -----------   --------           --------           -------";
                    usbAccessLog.log(Level.INFO, line1);
                    usbAccessLog.log(Level.INFO, line2);
                }
          }
        catch(Exception ex)
        {
            SyMLogger.error(usbLog, sourceClass, sourceMethod, "Exception in doAccessFileHandling", ex); //No I18N
        }
    } 
        
    /**
     * Pads each value to a fixed column: 14 chars for customer and resource IDs, 20 for computer,
     * 18 for domain, then the status.
     */
    private void doAccessLogEntries(String customerId, String resourceId, String computerName, String domainName, String status){
        try
        {
            doAccessFileHandling();
            int len11 = 11;
            int len8 = 8;
            int len6 = 6;
            int gaplen12 = 12;
            int gaplen3 = 3;
            String printstr = customerId;
            // For customerId "42", 11+3-2 = 11 spaces are added, so the resource ID starts at
            // column 15.
            printstr = fillgaps(printstr,len11+gaplen3-customerId.length());
            printstr = printstr+ resourceId;
            printstr = fillgaps(printstr,len11+gaplen3-resourceId.length());
            printstr = printstr+computerName;
            printstr = fillgaps(printstr, len8+gaplen12-computerName.length());
            printstr = printstr+domainName;
            printstr = fillgaps(printstr,len6-domainName.length()+gaplen12);
            printstr = printstr+status;
            usbAccessLog.log(Level.INFO, printstr);
        }
        catch(Exception ex)
        {
            usbLog.log(Level.WARNING, "Exception occurred while entering access log entries ", ex);
        }
    }
    
    /**
     * Appends gaplen spaces; zero or a negative gaplen leaves the string as it is, so a value
     * longer than its column pushes the later columns to the right.
     */
    private String fillgaps(String strVal,int gaplen)
    {
        try
        {
        for(int i=0; i<gaplen;i++)
        {
        strVal = strVal + " ";//No I18N
        }
        }
        catch(Exception ex)
        {
            usbLog.log(Level.WARNING, "Exception occurred while filling gaps for access logs.. ", ex);
        }
        return strVal;
        
        
    }
    
}
