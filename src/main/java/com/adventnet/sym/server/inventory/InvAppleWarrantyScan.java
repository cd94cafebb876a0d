/*
 * Provides the Apple version of InvWarrantyScan. getPostPath fills the product ID into the
 * "{SERIAL_NUMBER}" placeholder of a URL template taken from the vendor properties. getResponse
 * fetches that URL with GET, through a proxy if one is configured, and returns the body as text.
 * When the fetch fails it returns a marker word such as "IOException" instead of throwing.
 * parseDates scans that text for known error phrases and for the estimated expiration date. It
 * returns the result as epoch milliseconds under "EXPIRY_DATE" inside a "dates" table.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class InvAppleWarrantyScan implements InvWarrantyScan {

    final String appleDateFormat = "MMMM dd,yyyy";
    /**
     * Matches a month word, a one- or two-digit day, a comma, a space and a two- to four-digit
     * year, e.g. "June 1, 2021". appleDateFormat is then applied to each match.
     */
    final String appleRegEX = "[a-zA-Z]+\\s\\d{1,2},\\s\\d{2,4}";
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvWarrantyScanUtil";
    /**
     * Holds the last exception caught in getResponse; it is static, so all instances share it.
     */
    private static Exception exception = null;

    @Override
    public Hashtable parseDates(StringBuilder sb) {
        String sourceMethod = "parseDates-InvDellWarrantyScan-overriden";
        boolean stopParsing = false;
        Hashtable retHash = new Hashtable(); //holds the parsed dates and, if any, the error key
        Hashtable errList = getErrorList();
        BufferedReader reader = null;
        Hashtable dates = new Hashtable();

        boolean getDate = false;
        Long timeStamp = 0L;

        try {
            if (null != sb) {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Received response is : " + sb);
                Scanner scan = new Scanner(sb.toString());
                while (scan.hasNextLine()) {
                    String line = scan.nextLine();
                    // The date checks sit inside the loop over error phrases. So on each line they
                    // run once for every phrase the line does not contain. The first line with an
                    // error phrase ends the scan at once with that phrase's key under "error" and
                    // empty dates.
                    Enumeration enume = errList.keys();
                    while (enume.hasMoreElements()) {
                        CharSequence elem = (CharSequence) enume.nextElement();
                        if (line.contains((CharSequence) errList.get(elem))) {
                            stopParsing = true;
                            SyMLogger.info(logger, sourceClass, sourceMethod, "ABANDONING AS NO INFO IS AVAILABLE");
                            retHash.put("error", elem);
                            retHash.put("dates", new Hashtable());
                            return retHash;
                        } else {
                            if (line.contains("Estimated Expiration Date:")) {
                                getDate = true;
                            }
                            // After "Estimated Expiration Date:" is seen, that line and the lines
                            // after it are tried until one yields a positive timestamp. That value
                            // is stored and date seeking stops.
                            if ((!stopParsing) && (getDate)) {
                                //keep reading lines until one yields an expiry date
                                timeStamp = parseDates(appleRegEX, appleDateFormat, line);
                                if (timeStamp > 0) {
                                    getDate = false;
                                    dates.put("EXPIRY_DATE", timeStamp);
                                }
                            } else if (line.contains("Telephone Technical Support: Expired")) {
                                dates.put("EXPIRY_DATE", 0L);
                                SyMLogger.info(logger, sourceClass, sourceMethod, "Warranty of this apple product is expired !");
                                break;
                            }
                        }
                    }
                }
                retHash.put("dates", dates);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Error while closing stream ", e);
            }
        }
        return retHash;

    }

    @Override
    public String getPostPath(Properties vendorProps, ArrayList vendorParams) {
        String sourceMethod = "getPostPath-InvAppleWarrantyScan-overriden";
        String postPath = null;
        try {
            SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorProps : " + vendorProps);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "vendorParams : " + vendorParams);


            Hashtable ht = (Hashtable) vendorParams.get(0);
            if (!ht.isEmpty()) {
                postPath = (String) vendorProps.get("postPath");
                String productId = (String) ht.get("PRODUCT_ID");
                if ((productId != null) && (productId.trim().length() != 0) && (!productId.equals("--"))) {
                    postPath = postPath.replace("{SERIAL_NUMBER}", productId);
                } else {
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath cannot be formed since service tag is not available.. ");
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "postPath : " + postPath);
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Post path cannot be constructed since service tag is not available for the apple machine.. Returning null..");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return postPath;

    }

    @Override
    public StringBuilder getResponse(String postPath, Properties proxyProps, String manufacturer, ArrayList vendorParams) {
        String sourceMethod = "getResponse";
        HttpURLConnection connection = null;
        BufferedReader rd = null;
        StringBuilder sb = new StringBuilder();
        String line = null;
        URL serverAddress = null;
        DataOutputStream dos = null;
        try {
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            serverAddress = new URL(postPath);
            Properties systemProperties = System.getProperties();
            // The proxy is used only when the "proxy_defined" parameter equals "true" in any case
            // and both host and port are present. A non-numeric port makes Integer.parseInt throw
            // NumberFormatException, which none of the catch clauses handle, so it propagates.
            if ((proxyDefined != null) && (proxyDefined.equalsIgnoreCase("true"))) {
                String proxyUser = (String) proxyProps.get("proxyUser");
                String proxyPass = (String) proxyProps.get("proxyPass");
                String proxyHost = (String) proxyProps.get("proxyHost");
                String proxyPort = (String) proxyProps.get("proxyPort");
                String encodedUserPwd = java.util.Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPass).getBytes());
                if ((proxyHost != null) && (proxyPort != null)) {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)));
                    connection = (HttpURLConnection) serverAddress.openConnection(proxy);
                    // These set process-wide system properties, so they also affect other HTTP
                    // connections in the same JVM.
                    systemProperties.setProperty("http.proxyHost", (String) proxyProps.get("proxyHost"));
                    systemProperties.setProperty("http.proxyPort", (String) proxyProps.get("proxyPort"));
                    if (!"".equalsIgnoreCase(proxyUser) && !"".equalsIgnoreCase(proxyPass)) {
                        connection.setRequestProperty("Proxy-Authorization", "Basic " + encodedUserPwd);
                    }
                }
            }
            if (connection == null) {
                connection = (HttpURLConnection) serverAddress.openConnection();
            }
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setReadTimeout(60000);

            // getResponseCode already connects and sends the request, so the later connect() has
            // nothing left to do. With an error status, getInputStream throws and the
            // "IOException" marker is returned.
            InvWarrantyScanUtil.updateResponseCode(connection.getResponseCode(), manufacturer);
            connection.connect();
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = rd.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (MalformedURLException e) {
            exception = e;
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
            if ((e.toString().contains("UnknownHostException")) || (e.toString().contains("UnknownServiceException"))) {
                sb.append("UnknownHostException");
            } else {
                sb.append("IOException");
            }
            SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
            }
        }
        return sb;

    }

    /**
     * Returns the latest date matched on the line in epoch milliseconds, or 0 if nothing matches
     * or parsing fails. For example, "March 3, 2020 and June 1, 2021" returns the June 2021 value.
     * Month names are parsed in the English locale, whatever the default locale is.
     */
    public static Long parseDates(String regEx, String dateFormat, String line) {
        String sourceMethod = "parseDates";
        Long ts = 0L;
        try {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(line);
            ArrayList al = new ArrayList();
            while (m.find()) {
                // A new SimpleDateFormat is made for each match, and its English locale lets month
                // names parse whatever the default locale is.
                DateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                // A match that fails to parse ends the loop through the catch. ts then keeps the
                // last value parsed before it rather than the latest of the collected ones.
                Date date = format.parse(m.group());
                ts = date.getTime();
                al.add(ts);
            }
            // the latest date found on the line wins
            if (al.size() > 0) {
                Object[] dateArr = al.toArray();
                // The collected values are Longs, so an ascending sort puts the latest date last.
                Arrays.sort(dateArr);
                if (dateArr.length > 0) {
                    ts = (Long) dateArr[dateArr.length - 1];
                }
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "", ex);
        }
        return ts;
    }

    /**
     * Keys are the codes returned under "error", and values are the phrases looked for in each
     * response line. A new table is built on every call.
     */
    private Hashtable getErrorList() {
        Hashtable errList = new Hashtable();
        errList.put("UNAVAILABLE", "No information available");
        errList.put("NO_SERIAL", "Enter your service tag");
        return errList;
    }
}
