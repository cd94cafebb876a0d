/*
 * Sends pending configuration status rows from StatusNotificationInfo to a help desk server over
 * HTTP, then removes each row once it has been handled. sendCollectionStatusToSDP drives the flow.
 * It reads the pending ids, probes the server through the status servlet and validates the stored
 * key. For each id it then joins in the status label and callback URL and passes a one-entry map
 * to changeStatusInSDP. changeStatusInSDP posts the status as XML through writeNotificationToSDP
 * and sendNotification, then deletes the rows when there was nothing to send or a response came
 * back. Data moves between these steps in plain maps under fixed string keys, and failures are
 * mostly logged and swallowed rather than thrown.
 */
package com.adventnet.sym.server.mesolutions.notification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public class NotificationTaskUtil
{
private static final int DEFAULT_SIZE = 1;
private static Logger logger = Logger.getLogger("SDPIntegrationLog");
private static String className = "NotificationTaskUtil | ";
/**
 * Appended directly to the base URL by isSDPServerRunning to build the probe address.
 */
public static final String SDP_SERVER_STATUS_SERVLET = "/servlets/SDServerStatusServlet";

public static int getDEFAULT_SIZE()
{
	return DEFAULT_SIZE;
}
public static String getSDP_SERVER_STATUS_SERVLET()
{
	return SDP_SERVER_STATUS_SERVLET;
}
/**
 * Catches everything so the scheduled task never sees an exception from the send cycle.
 */
public static void updateStatus()
{
	logger.log(Level.INFO, className+" updateStatus is Called : ");
	try
	{
	    sendCollectionStatusToSDP();
	}
	catch (Exception e)
	{
	    logger.log(Level.WARNING, className+"Caught exception while add/update of updateStatus : "+e);
	}
}
public static void sendCollectionStatusToSDP() 
{
	logger.log(Level.INFO, className+" sendCollectionStatusToSDP is Called : ");
	 try 
	 {
	     // getCollectionIds never returns null; if the read fails it returns an empty list, and
	     // then no network call is made.
	     List collnIds = getCollectionIds();
	     if(collnIds.size() == 0)
	     {
	    	 logger.log(Level.INFO,className + " No collection status available for sending status");
                 return ;
	     }
	     Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
	     String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
	     // When the probe fails, the method returns before any row is deleted, so every pending
	     // status waits for a later run.
	     boolean isSDPServerRunning = isSDPServerRunning(baseURL);
	     if(!isSDPServerRunning)
	     {
	    	 logger.log(Level.INFO,className+" SDP  Server is not running : ");
	         return ;
	     }
	     String key = getServiceDeskKey(props);
	     // A non-null message means the key was rejected. Stopping here keeps all rows queued for
	     // a later run.
	     String errorMessage = SolutionUtil.getInstance().validateKey(baseURL + "/",key);
	     if (errorMessage != null)
	     {
	    	 logger.log(Level.INFO,className+" SDP  Server Authendication KEY : "+errorMessage);
	         return ;
	     }
	     logger.log(Level.INFO,className+" SDP  Server collnIds : "+collnIds);
	     // Each pass takes the head id, builds at most one map entry, sends it and pauses. The
	     // head is removed on both the success and the exception path, so the loop ends. Example:
	     // ids [7, 9] take two passes, first 7, then 9.
	     while(!collnIds.isEmpty())
	      {
	         List collectionToDelete = new ArrayList();
	         Map collectionAllMap = new Hashtable();
	         Long collnId = (Long)collnIds.get(0);
	         try
	         {
	              Column col = new Column("StatusNotificationInfo", "COLLECTION_ID");
	              Criteria crit = new Criteria(col, collnId, QueryConstants.EQUAL);
	              DataObject dataObject = getCollectionStatus(crit);
	              logger.log(Level.INFO,className+" StatusNotificationInfo retrieved for updating the configuration status : " +dataObject);
	              String status= null;
	              // An empty result still lets the id reach the delete list below. That happens
	              // when no matching status definition or callback row exists, because both joins
	              // are inner. The row is then dropped without any notification being sent.
	              if(!dataObject.isEmpty())
	              {
	                  status= (String)dataObject.getFirstValue("ConfigStatusDefn", "LABEL");
	                  status = I18N.getMsg(status, new Object[0]);
	                  String callbackUrl= (String)dataObject.getFirstValue("SDPCollectionToCallbackUrl", "CALLBACK_URL");
	                  // The cast unboxes, so a null STATUS_ID throws here and sends control to the
	                  // catch.
	                  int statusid= (Integer) dataObject.getFirstValue("ConfigStatusDefn", "STATUS_ID");
	                  Map collMap = new HashMap();
	                  collMap.put("CODE", String.valueOf(statusid));
	                  collMap.put("STAUS", status);
	                  collMap.put("COLLECTION_ID", collnId);
	                  collMap.put("CALLBACK_URL", callbackUrl);
	                  collMap.put("BASE_URL",baseURL);
	                  logger.log(Level.INFO,className+" collectionAllMap : {0} ",new Object[]{collMap});
	                  // The key is added after the log call, so it does not appear in the logged
	                  // map.
	                  collMap.put("KEY",key);
	                  collectionAllMap.put(collnId, collMap);
	              }
	              collectionToDelete.add(collnId);
	              collnIds.remove(0);
	          }
	          catch (Exception ex)
	          {
	              // The id leaves the working list but never reached collectionToDelete, so its
	              // row stays in the table and a later run retries it.
	              collnIds.remove(0);
	              logger.log(Level.WARNING, className+"Caught exception while updating status inSDP : "+collnId, ex);
	          }
	          // Called on the exception path too. There both the map and the delete list are
	          // empty, so nothing is sent or deleted.
	          changeStatusInSDP(collectionAllMap, collectionToDelete);
	          try
	          {
	               // Pauses 500 ms between collections. An interrupt is only logged, and the loop
	               // carries on.
	               Thread.sleep(500L);
	          }
	          catch (InterruptedException ex)
	          {
	        	  logger.log(Level.WARNING, className+"InterruptedException exception while updating status inSDP : ", ex);
	          }
	      }
	 }
	 catch (Exception e)
	 {
	     logger.log(Level.WARNING, className+"Caught exception while updating status inSDP : ", e);
	 }
}
public static List getCollectionIds() throws Exception
{
	 List collnIds = new ArrayList();
	 try
	 {
	     String tblName = "StatusNotificationInfo";
	     // A null criterion reads every row. Ids are kept in the order returned, duplicates
	     // included. A repeated id later finds its rows already gone, gets an empty result and
	     // just repeats the delete.
	     DataObject collDO = SyMUtil.getPersistence().get(tblName, (Criteria)null);
	     if(!collDO.isEmpty())
	     {
	         Iterator rows = collDO.getRows(tblName);
	         while(rows.hasNext())
	         {
	             Row row = (Row)rows.next();
	             collnIds.add(row.get("COLLECTION_ID"));
	         }
	         
	     }
	 }
	 catch (Exception ex)
	 {
	     // Despite the throws clause, a failure is only logged, and the ids gathered so far
	     // (possibly none) are returned.
	     logger.log(Level.WARNING, className+"Error while retrieving collection ids."+ex);
	 }
	 return collnIds;
}
/**
 * Rows are deleted only when the map was empty (nothing to send) or at least one send got a
 * response. A failed send leaves them queued. A null map returns at once and deletes nothing.
 */
public static boolean changeStatusInSDP(Map collectionAllMap, List collectionIdDelete)
{
	logger.log(Level.INFO, className+" changeStatusInSDP is Called : ");
        boolean status = false;
        if (collectionAllMap == null)
        {
            return status;
        }
        try
        {
            boolean result = writeNotificationToSDP(collectionAllMap);
            if (collectionAllMap.isEmpty() || result)
            {
                deleteEntriesInDB(collectionIdDelete);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
}
/**
 * Returns true if any entry's send produced a response stream. A missing BASE_URL stops the whole
 * loop and returns the result gathered so far.
 */
public static boolean writeNotificationToSDP(Map collectionAllMap)
{
	logger.log(Level.INFO, className+" writeNotificationToSDP is Called : ");
       boolean result = false;
       try
       {
           Iterator itr = collectionAllMap.keySet().iterator();
           while (itr.hasNext())
           {
               Long collectionID = (Long)itr.next();
               Map collectionMap = (Map)collectionAllMap.get(collectionID);
               String baseUrl = (String)collectionMap.get("BASE_URL");
               String callbackUrl = (String)collectionMap.get("CALLBACK_URL");
               if(baseUrl == null)
               {
            	   logger.log(Level.INFO, className+" base url is null . Check the SDP Server setting : ");
                   return result;
               }
               // Example: base "B" and callback "C?id=1" become "B/C?id=1". The key below is
               // joined with '&', so it forms a query parameter only when the callback URL already
               // holds '?'.
               String servletStr = baseUrl +"/"+callbackUrl;


               logger.log(Level.INFO, className+" Response URL for Collection Status update : {0}",new Object[]{servletStr});

               servletStr += "&KEY=" + collectionMap.get("KEY");

               StringBuffer urlStr = new StringBuffer(servletStr);
               String fullUrl = urlStr.toString();
               Properties statusProps = new Properties();
               // String concatenation turns a missing value into the text "null" instead of
               // failing.
               statusProps.setProperty("collectionId", "" + collectionMap.get("COLLECTION_ID"));
               statusProps.setProperty("status", "" + collectionMap.get("STAUS"));
               String code = (String)collectionMap.get("CODE");
               // CODE comes from String.valueOf in sendCollectionStatusToSDP, so it is non-null
               // here. Properties would throw on a null value.
               statusProps.setProperty("code", code);
               // sendNotification reads these three extra keys to build the XML: the attributes,
               // the root element name and the child element name.
               collectionMap.put("statusProps", statusProps);
               collectionMap.put("rootAttribute", "DCConfigStatus");
               collectionMap.put("childAttribute", "Collection");

               InputStream is = sendNotification(fullUrl, collectionMap);
               if (is != null) {
                   result = true;
                   // The response body is not read. Getting a stream at all counts as success.
                   is.close();
                    }
               }
              return result;
       }
       catch (Exception e)
       {
           e.printStackTrace();
           logger.log(Level.WARNING, className+"Exception while writing in to SDP:", e);
       }
       return result;
}
/**
 * Convenience overload that looks up the base URL and probes it. Any lookup failure yields false.
 */
public static boolean isSDPServerRunning() 
{
    boolean sdpServerStatus = false;
    try 
    {
        String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();        
        sdpServerStatus = isSDPServerRunning(baseURL);
    } 
    catch (Exception e) 
    {
        logger.log(Level.WARNING, className+"  Exception : ", e);
    }
    return sdpServerStatus;
}
/**
 * The result is set to true once connect succeeds. It falls back to false if connect or
 * getInputStream throws; HttpURLConnection throws an IOException for error status codes. Reading
 * the body only drains the stream and cannot turn the result to false.
 */
public static boolean isSDPServerRunning(String urlStr)
{
    BufferedInputStream is = null;
    ByteArrayOutputStream bos = null;
    URLConnection uc = null;
    boolean toReturn = false;
    try 
    {
       // Example: base "B" gives the probe URL "B/servlets/SDServerStatusServlet".
       URL url = new URL(urlStr + SDP_SERVER_STATUS_SERVLET);
       uc = SDPNotificationUtil.getInstance().createSDPURLConnection(url,"text/xml; charset=\"UTF-8\"", true, true, false);
       uc.connect();
       toReturn = true;
       InputStream ic = uc.getInputStream();
       is = new BufferedInputStream( ic );
       bos = new ByteArrayOutputStream();
       byte[] buffer = new byte[4096];
       int length = -1;
       if (is.available() > 0)
       {
           while ((length = is.read(buffer, 0, buffer.length)) != -1)
           {
                bos.write(buffer, 0, length);
           }
           byte[] result = bos.toByteArray();
           if (result.length > 0)
           {
                toReturn = true;
            }
       }
         
    }
    catch (Exception ex)
    {
       logger.log(Level.WARNING, className+" Exception while creating URL connection to SDP:", ex);
       toReturn = false;
    }
    finally
    {
       try
       {
           if (is != null) 
           {
               is.close();
           }
           if (bos != null) 
           {
               bos.close();
           }
       } 
       catch (Exception exp)
       {
           exp.printStackTrace();
       }
    }
    return toReturn;
}
/**
 * Builds a document shaped like <DCConfigStatus><Collection collectionId=".." status=".."
 * code=".."/></DCConfigStatus> and writes it as the request body. The attributes follow the hash
 * order of the Properties keys. It returns null when the URL or the properties are missing, or on
 * any failure.
 */
public static InputStream sendNotification(String urlStr, Map collectionMap)
{
	logger.log(Level.INFO, className+" sendNotification is Called : ");
        BufferedInputStream is = null;
        ByteArrayOutputStream bos = null;
        try
        {
            Properties statusProps = (Properties)collectionMap.get("statusProps");
            if (urlStr == null || statusProps == null)
            {
                return null;
            }

            URL url = new URL(urlStr);
            URLConnection uc = SDPNotificationUtil.getInstance().createSDPURLConnection(url,"text/xml; charset=\"UTF-8\"", true, true, true);
            // getOutputStream opens the connection, so the later connect call has no further
            // effect. The body must be fully written before getInputStream sends the request and
            // reads the reply.
            OutputStream out = uc.getOutputStream();
            // With a null stream this builds an empty document. If it returns null instead,
            // createElement throws and the catch below returns null.
            Document doc = createDocument(null);
            String rootAttribute = (String)collectionMap.get("rootAttribute");
            Element root = doc.createElement(rootAttribute);
            String childAttribute =(String)collectionMap.get("childAttribute");
            Element e = doc.createElement(childAttribute);
            Iterator itr = statusProps.keySet().iterator();
            while (itr.hasNext())
            {
                String key = (String)itr.next();
                String value = statusProps.getProperty(key);
                e.setAttribute(key, value);
            }
                        
            root.appendChild(e);
            doc.appendChild(root);
            writeDocToStream(doc, out);
            uc.connect();
            InputStream ic = uc.getInputStream();
             // The caller receives the open response stream and closes it.
             return ic;
         }
         catch (Exception ex)
         {
             // Only the exception's class name is logged, not its message or stack.
             logger.log(Level.WARNING, className+"Exception while creating URL connection to SDP: " + ex.getClass().getName());
             return null;
         }
         finally
         {
             try
             {
                 if (is != null)
                 {
                  is.close();
                 }
                 if (bos != null)
                 {
                 bos.close();
                 }
         }
         catch (Exception exp) {
           exp.printStackTrace();
             }
         }

     }

     /**
      * Loads key=value pairs and closes the stream. A null stream gives null rather than empty
      * properties.
      */
     public static Properties getPropertiesFromStream(InputStream ic) throws Exception
    {
        if (ic != null)
        {
             Properties p = new Properties();
             p.load(ic);
             ic.close();
             return p;
        }
        return null;
    }
    /**
     * Reads the HelpDesk settings again on every call instead of caching them.
     */
    public static String getServiceDeskKey() throws Exception 
    {
        Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
        return getServiceDeskKey(props);
    }
/**
     * Decodes the authentication key from the given help desk settings.
     *
     * @return String
     * @throws Exception
     */
  public static String getServiceDeskKey(Properties props) throws Exception 
  {
    String authKey = "";
    // If the settings or the key are missing, the empty string is returned, and that is what
    // validateKey then receives.
    if (props != null && props.getProperty("AUTHENDICATION_KEY") != null)
    {
           authKey = props.getProperty("AUTHENDICATION_KEY");
           // The stored value goes through Encoder.convertFromBase before it is used as the key.
           authKey = Encoder.convertFromBase(authKey);
    }
    return authKey;
  }
      
/**
 * Deletes by COLLECTION_ID, so every StatusNotificationInfo row with that id goes, and the
 * callback table is left as it is. Each id has its own try, so one failed delete skips only that
 * id. A null list is caught by the outer catch.
 */
private static void deleteEntriesInDB(List collnToDelete)
{
      try
      {
          String tblName = "StatusNotificationInfo";
          int size = collnToDelete.size();
          logger.log(Level.INFO, className+" DeleteEntries in DB  : "+size+" collnToDelete "+collnToDelete);
          for(int s=0;s<size;s++)
          {
              Long collnId = (Long)collnToDelete.get(s);
              try
              {
                  Column col = new Column(tblName, "COLLECTION_ID");
                  Criteria crit = new Criteria(col, collnId, QueryConstants.EQUAL);
                  SyMUtil.getPersistence().delete(crit);
              }
              catch (Exception ex)
              {
            	  logger.log(Level.WARNING, className+"Exception in DeQueue for StatusNotificationInfo for collectionId.............: "+collnId);
              }
          }
      }
      catch(Exception ex)
      {
    	  logger.log(Level.WARNING, className+"Exception in DeQueue for StatusNotificationInfo ...............: "+ex);
      }
}// End of deleteEntriesInDB method ....................
/**
 * Uses the builder from DMSecurityUtil. A null stream yields a new empty document, otherwise the
 * stream is parsed. Any failure returns null.
 */
private static Document createDocument(InputStream ic)
{
      Document doc = null;
      
      try
      {
          DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
          DOMImplementation im = builder.getDOMImplementation();
          if(ic == null)
          {
              doc = builder.newDocument();
          }
          else
          {
              doc = builder.parse(ic);
          }
      }
      catch(Exception ex)
      {
    	  logger.log(Level.WARNING, className+"Exception in creating a document ...............: "+ex);
      }
      return doc;
}// End of createDocument method ....................

@SuppressWarnings("unused")
private static void writeDocToStream(Document doc, OutputStream out)
{
    try
    {
        DocumentType dType = doc.getDoctype();
        TransformerFactory fac = TransformerFactory.newInstance();
        Transformer trans = fac.newTransformer();
        trans.setOutputProperty("indent","yes");
        trans.setOutputProperty("encoding","ISO-8859-1");
        DOMSource domSource = new DOMSource(doc.getDocumentElement());
        StreamResult result = new StreamResult(out);
        trans.transform(domSource,result);
     
    }
    catch(Exception e){
    	logger.log(Level.WARNING, className+"Exception in creating Stream  .........: "+e);
    }
}// End of writeDocToStream method ....................

/**
 * Both branches set the same content type, flags and GET method; only the connection cast differs.
 * A null URL or any failure returns null.
 */
public static URLConnection createURLConnection(URL url,String contentType,boolean doInput,boolean doOutput)
{
        try
        {
            if(url == null)
            {
                return null;
            }
            URLConnection uc;
            String protocol = "";
            protocol = url.getProtocol();
            if(protocol.equalsIgnoreCase("https"))
            {
                uc = (HttpsURLConnection)url.openConnection();
                if(contentType != null)
                {
                    uc.setRequestProperty("Content-Type", contentType);
                }
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                ((HttpsURLConnection)uc).setRequestMethod("GET");
            }
            else
            {
                uc = (HttpURLConnection)url.openConnection();
                if(contentType != null)
                {
                    uc.setRequestProperty("Content-Type", contentType);
                }
                uc.setDoOutput(doOutput);
                uc.setDoInput(doInput);
                ((HttpURLConnection)uc).setRequestMethod("GET");
            }
            return uc;
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, className+"Exception Occured while connecting to remote Server.");
            ex.printStackTrace();
            return null;
        }
}// End of createURLConnection method ....................
/**
 * Inner-joins ConfigStatusDefn.STATUS_ID to StatusNotificationInfo.STATUS, and
 * StatusNotificationInfo.COLLECTION_ID to SDPCollectionToCallbackUrl.COLLECTION_ID, selecting
 * every column. A row missing either partner drops out of the result.
 */
public static DataObject getCollectionStatus(Criteria crit)
    throws SyMException
{
    SelectQuery query = new SelectQueryImpl(new Table("ConfigStatusDefn"));
    query.addJoin(new Join("ConfigStatusDefn", "StatusNotificationInfo", new String[] {
        "STATUS_ID"
    }, new String[] {
        "STATUS"
    }, Join.INNER_JOIN));
    query.addJoin(new Join("StatusNotificationInfo", "SDPCollectionToCallbackUrl", new String[] {
        "COLLECTION_ID"
    }, new String[] {
        "COLLECTION_ID"
    }, Join.INNER_JOIN));
    query.setCriteria(crit);
    query.addSelectColumn(new Column(null, "*"));
    DataObject resultDO = null;
    try
    {
        resultDO = SyMUtil.getPersistence().get(query);
        return resultDO;
    }
    catch(Exception ex)
    {
        logger.log(Level.SEVERE,className+"Caught exception while retrieving Status : ", ex);
        // Persistence failures are rethrown as SyMException with code 1002, unlike most methods
        // here, which swallow them.
        throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
    }
}
}
