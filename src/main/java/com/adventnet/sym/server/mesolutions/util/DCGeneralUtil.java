package com.adventnet.sym.server.mesolutions.util;

import com.me.devicemanagement.framework.server.util.DMSecurityUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DCGeneralUtil
{

    /**
     * Serves both as the URL-encoding charset in encode() and as the declared encoding of XML
     * written by writeDocToStream, so changing it affects both.
     */
    private static final String ENCODING = "ISO-8859-1";
    /*
    * Variables used to refer the solution Application
    */
    static final String APPNAME = "HelpDesk";
    private static Logger logger = Logger.getLogger("SDPLogger");
    private static DCGeneralUtil util = null;

    /**
     * Creates one shared instance on the first call and returns that same object on every later
     * call.
     */
    public static DCGeneralUtil getInstance()
    {
        if(util == null)
        {
            util = new DCGeneralUtil();
        }
        return util;
    }

    /**
     * This method will give the URL object to access specified page of Running application
     * @param appName  Name of the Application
     * @param String pageStr   Request parameters String
     * @return URL    URL object to access the page,<code>null</code> if exception occurs.
     */
    public URL getURLForRunningAppln(String appName,String pageStr){
        // Stays null unless PROTOCOL, SERVER, PORT and pageStr are all present. An exception
        // during lookup or URL building also gives null after logging, so callers must check.
        URL url = null;
        try{
            Properties serverProps = SolutionUtil.getInstance().getServerSettings(appName);
        if( serverProps != null &&
            serverProps.getProperty("SERVER") != null &&
            serverProps.getProperty("PORT")   != null &&
            serverProps.getProperty("PROTOCOL") != null &&
            pageStr != null
        ){
             String urlStr = serverProps.getProperty("PROTOCOL") + "://" + serverProps.getProperty("SERVER") + ":" + serverProps.getProperty("PORT") + "/"+pageStr;
             url = new URL(urlStr);
        }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.SEVERE,"Exception Occured while connecting to remote Server.");
        }
        return url;
    }

    /**
     * This method will give the URLConnection object using the given URL
     * @param URL URL obj
     * @return URLConnection object if success,<code>null</code> if failed
     */
    public URLConnection createtURLConnectionForRunningAppln(URL url){
        // Defaults to no Content-Type header, input enabled and output disabled, which allows
        // reading only.
        return createtURLConnectionForRunningAppln(url,null,true,false);
    }

    /**
     * This method will give the URLConnection object using the given URL
     * @param URL URL obj
     * @param String Content type
     * @return URLConnection object if success,<code>null</code> if failed
     */
    public URLConnection createtURLConnectionForRunningAppln(URL url,String contentType,boolean doInput,boolean doOutput){
        try{
            // A null URL, for example from getURLForRunningAppln when settings are missing,
            // returns null without logging.
            if(url == null)
                return null;
            String protocol = "";
            protocol = url.getProtocol();
            if(protocol.equalsIgnoreCase("https"))
            {
                // The cast only runs when the protocol is https. Both branches set the flags
                // before any I/O, because URLConnection rejects changes to them once it is
                // connected.
                HttpsURLConnection uc = (HttpsURLConnection)url.openConnection();
                if(contentType != null)
                    uc.setRequestProperty("Content-Type",contentType);
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                return uc;
            }
            else
            {
                URLConnection uc = url.openConnection();
                if(contentType != null)
                    uc.setRequestProperty("Content-Type",contentType);
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                return uc;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.SEVERE,"Exception Occured while connecting to remote Server.");
        }
        return null;
    }

    /**
     * This method will encode the given string
     * @param String s  String to be encoded
     * @return String   Encoded String if success, else s
     */
    public static String encode(String s){
        try{
            return URLEncoder.encode(s, ENCODING);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Falls through to here only when encoding throws, in which case the input comes back
        // unencoded.
        return s;
    }

    /**
     * This method will give the document object using the given inputstream
     * @param InputStream that specifies the input file
     * @return Document object if success,<code>null</code> if failed
     */
    public Document createDocument(InputStream ic){
        // A null stream gives a new empty Document. A parse failure prints the trace and returns
        // null.
        Document doc = null;
        try{
            DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
            if(ic == null){
                doc = builder.newDocument();
            }
            else{
                doc = builder.parse(ic);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return doc;
    }

    /**
     * This method will write the Document obj to the given stream
     * @param Document object whose information has to be written
     * @param OutputStream to which the content has to be written
     * @return Nothing
     */
    public void writeDocToStream(Document doc,OutputStream out)
    {
        try
        {
            doc.getDoctype();
            TransformerFactory fac = TransformerFactory.newInstance();
            Transformer trans = fac.newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty(OutputKeys.ENCODING, ENCODING);

            // Only the document element is serialized, so nodes that sit beside it at document
            // level are not written. The stream is left open for the caller.
            DOMSource domSource = new DOMSource(doc.getDocumentElement());
            StreamResult result = new StreamResult(out);
            trans.transform(domSource, result);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    * Posts the collection details of the session to the helpdesk application
    * with the status "Ready To Execute".
    */
    public void generateResponse(HttpServletRequest request, HttpServletResponse response) {
        try {
            // A missing parameter or session attribute falls back to 0 or "", so the posted XML
            // always carries all five properties. A non-numeric requestId throws
            // NumberFormatException, which is caught below, and nothing is sent.
            Long requestId = 0L;
            Long collectionId = 0L;
            String collectionName = "";
            String collectionType = "";


            if(request.getParameter("requestId") != null)
            {
                requestId = new Long( request.getParameter("requestId"));
            }
            if(request.getSession().getAttribute("collectionID") != null)
            {
                // The session attribute must be a Long, and collectionName and collectionType must
                // be Strings, otherwise the cast throws and nothing is posted.
                collectionId = (Long)request.getSession().getAttribute("collectionID");
            }
            if(request.getSession().getAttribute("collectionName") != null)
            {
                collectionName = (String)request.getSession().getAttribute("collectionName");
            }
            if(request.getSession().getAttribute("collectionType") != null)
            {
                collectionType = (String)request.getSession().getAttribute("collectionType");
            }

            Properties collectionProps = new Properties();
            collectionProps.put("requestId",requestId.toString());
            collectionProps.put("collectionId",collectionId.toString());
            collectionProps.put("collectionName",collectionName);
            collectionProps.put("collectionType",collectionType);
            collectionProps.put("status","Ready To Execute");


            String servletStr="/servlets/SDPRequestHandler";
            StringBuffer urlStr=new StringBuffer(servletStr);
            urlStr.append("?");
            urlStr.append("action=updateResponse");

            URL url = getURLForRunningAppln("HelpDesk",urlStr.toString());
            // Output must be enabled here, or getOutputStream on the next line throws.
            URLConnection uc=createtURLConnectionForRunningAppln(url,"text/xml",true,true);
            OutputStream out = uc.getOutputStream();

            Document doc = createDocument(null);
            Element root = doc.createElement("Collection");

                // Properties is a Hashtable, so the CollectionProp elements come out in hash
                // order, not in insertion order.
                Enumeration enumKeys = collectionProps.keys();
                while(enumKeys.hasMoreElements())
                {
                    Element e = doc.createElement("CollectionProp");
                    String colName = (enumKeys.nextElement()).toString();
                    String colValue = (String)collectionProps.get(colName);

                    e.setAttribute("name", colName);
                    e.setAttribute("value", colValue);
                    root.appendChild(e);
                }
                doc.appendChild(root);
                //response-data written to the outputstream
                writeDocToStream(doc,out);
                uc.connect();
                // The written body is sent, and the reply awaited, when the input stream is
                // requested. The reply content itself is not read.
                uc.getInputStream().close();

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
