/*
 * Looks up a machine's warranty expiry from a vendor web service and returns it as a timestamp.
 * getResponse drives the flow: downloadWarrantyDetails POSTs the model and serial as a multipart
 * CSV upload, copies cookies from that reply into a GET, and saves the returned CSV to a fixed
 * file under the client inventory directory. The public parseDates then reads that file rather
 * than the StringBuilder it is given, so a download must come before each parse. The file on disk
 * and the static exception field are shared by all instances.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class InvLenovoWarrantyScan implements InvWarrantyScan {

  /**
   * Content-Type value whose boundary token also separates the parts inside the two body constants
   * below.
   */
  public static final String MULTIPART_FORM_DATA_BOUNDARY_LENOVO = "multipart/form-data; boundary=lenovo-warranty";
  /**
   * First half of the multipart body. downloadWarrantyDetails appends "model,serial," so the data
   * row is model, serial, then the comment text that CONTECT_PART_II opens with.
   */
  public static final String CONTENT_PART_I = "lenovo-warranty\nContent-Disposition:form-data;name=\"file\";filename=\"Warranty_Lenovo.csv\"\nContent-Type:text/csv\n\nProductID,Serial,Comments\n";
  /**
   * Finishes the CSV row with its comment value, then adds fixed form fields and the closing
   * boundary.
   */
  public static final String CONTECT_PART_II = "comment1\n\nlenovo-warranty\nContent-Disposition:form-data;name=\"country\"\n\n897\nlenovo-warranty\nContent-Disposition:form-data;name=\"iws\"\n\noff\nlenovo-warranty\nContent-Disposition:form-data;name=\"sitestyle\"\n\nlenovo\nlenovo-warranty--\n";
  /**
   * The only channel between downloadWarrantyDetails, which writes this file, and
   * parseDates(StringBuilder), which reads it.
   */
  public static final String LENOVO_WARRANTY_CSV = "Lenovo_Warranty.csv";
  final String lenovoDateFormat = "yyyy-MM-dd";
  /**
   * Matches 2-4 digits, dash, 1-2 digits, dash, 1-2 digits, the shape lenovoDateFormat parses.
   */
  final String lenovoRegEX = "\\d{2,4}-\\d{1,2}-\\d{1,2}";
  private static Logger logger = Logger.getLogger("InventoryLog");
  private static String sourceClass = "InvWarrantyScanUtil";
  /**
   * Set by every failure branch of downloadWarrantyDetails; being static, it is shared by all
   * instances and holds only the latest failure.
   */
  private static Exception exception = null;
  private static final String INVENTORY_DERECTORY=DCMetaDataUtil.getInstance().getClientDataDir()+ File.separator + "inventory";

/**
 * Reads the saved CSV, not the response: it takes the first data row's UpgradeEndDate, or
 * WarrantyEndDate if that is blank, and parses it to epoch millis. With no file, "dates" is empty;
 * with a file but a blank or unparseable date, EXPIRY_DATE is 0; on an IOException, "dates" is
 * absent.
 */
@Override
  public Hashtable parseDates(StringBuilder response) {
    String sourceMethod = "parseDates-InvLenovoWarrantyScan-overriden";
    Hashtable retHash = new Hashtable();

    BufferedReader reader = null;
    Hashtable dates = new Hashtable();
    Long timeStamp = 0L;
    try {
      String fileName = INVENTORY_DERECTORY + File.separator + LENOVO_WARRANTY_CSV;
      if (ApiFactory.getFileAccessAPI().isFileExists(fileName)) {
        CsvReader csvReader = new CsvReader(fileName);
        csvReader.readHeaders();
        // Only the first data row is read; any later rows are ignored.
        csvReader.readRecord();
        String expiryDate = csvReader.get("UpgradeEndDate");
        if (expiryDate == null || expiryDate.trim().length() == 0) {
          expiryDate = csvReader.get("WarrantyEndDate");
        }
        if (expiryDate != null && expiryDate.trim().length() > 0) {
          try {
            DateFormat format = new SimpleDateFormat(lenovoDateFormat, Locale.getDefault());
            Date date = format.parse(expiryDate);
            timeStamp = date.getTime();

          } catch (ParseException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "ParseException occured", e);
            // A bad date is reported as 0, the same as a missing one, so getResponse still
            // retries.
            timeStamp = 0L;
          }
        }
        dates.put("EXPIRY_DATE", timeStamp);
      }
      retHash.put("dates", dates);
    } catch (FileNotFoundException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "FileNotFoundException occured", ex);
    } catch (IOException ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "IOException occured", ex);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (Exception e) {
        SyMLogger.warning(logger, sourceClass, sourceMethod, "Error while closing stream ");
      }
    }
    return retHash;
  }

  /**
   * Parses every regex match in the line and keeps the last: a line holding two matching dates
   * returns the second. Returns 0 when nothing matches or any exception occurs.
   */
  private Long parseDates(String regEX, String dateFormat, String line) {
    String sourceMethod = "parseDates - lenovo";
    Long ts = 0L;
    try {
      Pattern p = Pattern.compile(regEX);
      Matcher m = p.matcher(line);
      while (m.find()) {
        DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Date date = format.parse(m.group());
        ts = date.getTime();
      }
    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
    }
    return ts;
  }

  /**
   * Only the first Hashtable in vendorParams is used. An empty one returns null. A blank or "--"
   * SERVICETAG returns the template with {SERIAL_NUMBER} left in place.
   */
  @Override
  public String getPostPath(Properties vendorProps, ArrayList vendorParams) {
    String sourceMethod = "getPostPath-InvLenovoWarrantyScan-overriden";
    String postPath = null;
    try {
      SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorProps : " + vendorProps);
      SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorParams : " + vendorParams);
      Hashtable ht = (Hashtable) vendorParams.get(0);
      if (!ht.isEmpty()) {
        postPath = (String) vendorProps.get("postPath");
        String serviceTag = (String) ht.get("SERVICETAG");
        if (serviceTag != null && serviceTag.trim().length() != 0 && !serviceTag.equals("--")) {
          postPath = postPath.replace("{SERIAL_NUMBER}", serviceTag);
          String model = (String) ht.get("MODEL");
          if (model != null && !model.equals("--")) {
            // A MODEL of "20L5ABC" adds "&sysMachType=20L5". A model shorter than four characters
            // throws StringIndexOutOfBoundsException, which the catch logs, leaving the serial
            // substituted and no machine type.
            model = model.substring(0, 4);
            postPath = postPath + "&sysMachType=" + model;
          }
        } else {
          SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath cannot be formed since service tag is not available.. ");
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "postPath : " + postPath);
      } else {
        SyMLogger.info(logger, sourceClass, sourceMethod, "Post path cannot be constructed since service tag is not available for the dell machine.. Returning null..");
      }
    } catch (Exception ex) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
    }
    return postPath;
  }

  /**
   * Makes up to two downloads: first with MODEL blanked, then, if no expiry was parsed, with the
   * original model. The returned builder holds only an error keyword from the last download, or
   * nothing on success.
   */
  @Override
  public StringBuilder getResponse(String postPath, Properties proxyProps, String manufacturer, ArrayList vendorParams) {
    String sourceMethod = "getResponse";
    InvLenovoWarrantyScan invLenovoWarrantyScan = new InvLenovoWarrantyScan();
    StringBuilder sb = new StringBuilder();
    Hashtable retHash = new Hashtable();
    try {
      Hashtable ht = (Hashtable) vendorParams.get(0);
      String model = "";
      // First try without the model; retry with it if no expiry date was found
      if (!ht.isEmpty()) {
        model = (String) ht.get("MODEL");
        // Mutates the caller's Hashtable in place. If the first attempt finds an expiry, MODEL
        // stays empty afterwards.
        ht.put("MODEL", "");
        // vendorParams is reduced to this single Hashtable; any other entries are dropped.
        vendorParams.clear();
        vendorParams.add(ht);
      }
      sb = downloadWarrantyDetails(postPath, proxyProps, manufacturer, vendorParams);
      // Parses the file the download above just wrote; sb's contents play no part.
      retHash = invLenovoWarrantyScan.parseDates(sb);
      Hashtable dates = (Hashtable) retHash.get("dates");
      // A missing or 0 expiry means the first attempt found nothing usable and triggers the retry.
      if (dates.get("EXPIRY_DATE") == null || (Long) dates.get("EXPIRY_DATE") == 0L) {
        if (!ht.isEmpty()) {
          ht.put("MODEL", model);
          vendorParams.clear();
          vendorParams.add(ht);
        }
        sb = downloadWarrantyDetails(postPath, proxyProps, manufacturer, vendorParams);
      }
    } catch (Exception e) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
    }
    return sb;
  }

  /**
   * Returns an empty builder on success or when either URL parameter is missing or blank.
   * Otherwise it returns one keyword naming the failure class.
   */
  private static StringBuilder downloadWarrantyDetails(String postPath, Properties proxyProps, String manufacturer, ArrayList vendorParams) {
    String sourceMethod = "downloadWarrantyDetails";
    HttpURLConnection connection = null;
    BufferedReader rd = null;
    StringBuilder sb = new StringBuilder();
    String line = null;
    URL serverAddress = null;
    DataOutputStream dos=null;

    try {

      // Deleted first so a failed download leaves no file, and parseDates then yields no
      // EXPIRY_DATE rather than a stale one.
      new File(INVENTORY_DERECTORY + File.separator + LENOVO_WARRANTY_CSV).delete();
      String lenovoPostURL = InvDBUtil.getInstance().getInvParameter("LENOVO_POST_URL");
      String lenovoGetURL = InvDBUtil.getInstance().getInvParameter("LENOVO_GET_URL");
      if(lenovoPostURL!=null && lenovoGetURL!=null && lenovoPostURL.trim().length()>0 && lenovoGetURL.trim().length()>0){
      serverAddress = new URL(lenovoPostURL);
      System.getProperties();
      Hashtable ht = (Hashtable) vendorParams.get(0);
      if (!ht.isEmpty()) {
        String serviceTag = (String) ht.get("SERVICETAG");
        String model = (String) ht.get("MODEL");
        String content = CONTENT_PART_I + model.trim() + "," + serviceTag.trim()+","+CONTECT_PART_II;
        // Converts the body to CRLF line endings, which multipart requires.
        content = content.replace("\n", "\r\n");
        
        connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);
        connection.addRequestProperty("Content-Type", MULTIPART_FORM_DATA_BOUNDARY_LENOVO);
        // content.length() counts chars, and writeBytes writes one byte per char, so the header
        // matches the bytes sent.
        connection.addRequestProperty("Content-Length", String.valueOf(content.length()));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setReadTimeout(60000);

        dos = new DataOutputStream(connection.getOutputStream());
        dos.writeBytes(content);
        dos.flush();

        int responseCode = connection.getResponseCode();
        InvWarrantyScanUtil.updateResponseCode(responseCode, manufacturer);
        // Keep the load balancer and session cookies for the following GET request
        Map<String,List<String>> headerFields = connection.getHeaderFields();
        Set<String> headerFieldsSet = headerFields.keySet();
        Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();
        String slb = "";
        String session = "";
        while (hearerFieldsIter.hasNext()) {
            String headerFieldKey = hearerFieldsIter.next();
            List<String> headerFieldValue = headerFields.get(headerFieldKey);
            for (String headerValue : headerFieldValue) {
                // Every header's values are scanned, keeping only the name=value part before the
                // first ';'. A later match overwrites an earlier one.
                String[] fields = headerValue.split(";\\s*");
                String cookieValue = fields[0];
                if(cookieValue.contains("saplb")){
                   slb = cookieValue;
                }
                else if(cookieValue.contains("JSESSIONID")){
                    session = cookieValue;
                }
            }
        }     
        if (connection != null) {
          connection.disconnect();
        }
        serverAddress = new URL(lenovoGetURL);
        
        connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);
        // With neither cookie found, the header is just "; ; ".
        connection.setRequestProperty("Cookie", slb+"; "+session+"; ");
        connection.setRequestProperty("Content-Type","application/csv");
        connection.setRequestMethod("GET");
        connection.setReadTimeout(60000);
        responseCode = connection.getResponseCode();
        InvWarrantyScanUtil.updateResponseCode(responseCode, manufacturer);
        // getResponseCode has already sent the request, and connect() on a connected
        // HttpURLConnection does nothing.
        connection.connect();
       
        rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        if (!ApiFactory.getFileAccessAPI().isFileExists(INVENTORY_DERECTORY)) {
          ApiFactory.getFileAccessAPI().createDirectory(INVENTORY_DERECTORY);
        }
        CsvWriter csvWriter = new CsvWriter(INVENTORY_DERECTORY + File.separator + LENOVO_WARRANTY_CSV);
        while ((line = rd.readLine()) != null) {
          // Each line is split on commas and rewritten as a record. String.split drops trailing
          // empty fields and ignores quoting.
          String[] values = line.split(",");
          csvWriter.writeRecord(values);
        }
        // Closing flushes the writer so the file is complete before parseDates reads it.
        csvWriter.close();
      } else {
        SyMLogger.info(logger, sourceClass, sourceMethod, "Warranty for lenovo cannot be fetched since the service tag and model are missing....Returning null....");
      }
      }

    } catch (MalformedURLException e) {
      exception = e;
      // An unknown-protocol URL is reported as "ProtocolException", not "MalformedURLException".
      if (e.toString().contains("unknown protocol")) {
        sb.append("ProtocolException");
      } else {
        sb.append("MalformedURLException");
      }
      SyMLogger.error(logger, sourceClass, sourceMethod, "MalformedURLException : ", e);
    } catch (ProtocolException e) {
      exception = e;
      sb.append("ProtocolException");
      SyMLogger.error(logger, sourceClass, sourceMethod, "ProtocolException : ", e);
    } catch (IOException e) {
      exception = e;
      // Matched by exception text, so unknown host and unknown service both map to
      // "UnknownHostException"; any other I/O failure maps to "IOException".
      if (e.toString().contains("UnknownHostException") || e.toString().contains("UnknownServiceException")) {
        sb.append("UnknownHostException");
      } else {
        sb.append("IOException");
      }
      SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);

    } finally {
      try {
        // Only the GET connection can still be open here, since the POST connection was
        // disconnected before the GET.
        if (connection != null) {
          connection.disconnect();
        }
        if(dos != null){
            dos.close();
          }
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
      }
    }
    return sb;
  }


  /**
   * Maps the SERIAL error key to its message text.
   */
  private Hashtable getErrorList() {
    String source = "getErrorList";
    Hashtable errList = new Hashtable();
    errList.put("SERIAL", "Machine Type and Serial Not Found in IBase");
    return errList;
  }
}
