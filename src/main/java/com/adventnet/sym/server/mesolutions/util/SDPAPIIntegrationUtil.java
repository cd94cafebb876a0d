/*
 * Talks to the help desk's REST endpoint. Callers build small XML documents, requestSDP posts them
 * as form parameters with the technician key and operation name, and retrieveStatusFromResponseMap
 * turns the XML reply into a flat map. The login lookup runs getUserNameForLoginName,
 * getSDPMappedUserName, getLoggedOnUserInfoMapFromSDP, getResponseStringFromSDP and requestSDP, in
 * that order. Notes and resolutions instead go through the request object from HelpDeskFactory,
 * with the technician resolved by that same lookup. The create...Element helpers return detached
 * fragments for callers to assemble, except createAPIElement, which also attaches itself as the
 * document root.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.sdp.HelpDeskFactory;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMSecurityUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This is the util class for performing SDP REST Service operations.
 */
public class SDPAPIIntegrationUtil implements SdpRequestConstants {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static Logger sdpaccesslogger = Logger.getLogger("SDPAccessLog");
    private static SDPAPIIntegrationUtil sdpAPIIntegrationUtil = null;

    private SDPAPIIntegrationUtil() {

    }

    /**
     * Lazy singleton with no synchronization; the class keeps no instance fields, so any instance
     * built here behaves the same.
     */
    public static SDPAPIIntegrationUtil getInstance(){
        if (sdpAPIIntegrationUtil == null) {
            sdpAPIIntegrationUtil = new SDPAPIIntegrationUtil();
        }
        return sdpAPIIntegrationUtil;
    }

    /**
     * Returns the name the help desk knows this login by. The login is first mapped (admin with no
     * domain becomes administrator) and then looked up; the "username" from the reply replaces it
     * only when it is non-blank and differs ignoring case. Example: login "jdoe" with reply
     * username "John.Doe" returns "John.Doe", while a reply of "JDOE" keeps "jdoe". On an
     * exception, or when the reply has no username, the name as mapped so far is returned.
     */
    public String getUserNameForLoginName(String loginName, String domainName) {
        try {
            loginName = getSDPMappedUserName(loginName, domainName);

            Map responseMap = getLoggedOnUserInfoMapFromSDP(loginName, domainName);
            String userName = (String) responseMap.get("username");
            if ((userName != null) && (userName.trim().length() != 0) && (!userName.equalsIgnoreCase(loginName))) {
                loginName = userName;
            }

            logger.log(Level.INFO, " getUserNameForLoginName() UserName  : {0} and LoginName : {1} ", new Object[]{userName, loginName, domainName});
        } catch (Exception e) {
            logger.log(Level.INFO, " getUserNameForLoginName() Exception e : ", e);
        }
        return loginName;
    }

    public Map getLoggedOnUserInfoMapFromSDP(String userName, String domainName) throws Exception {
        // The user name must be non-null, because URLEncoder.encode throws on null. A null domain
        // name is left as null and no domain parameter is added. Values are
        // XML-escaped and then URL-encoded before becoming text content: "a&b" becomes "a&amp;b"
        // and then "a%26amp%3Bb". The DOM serializer escapes again on output.
        userName = StringEscapeUtils.escapeXml(userName);
        userName = URLEncoder.encode(userName, "UTF-8");
        if (domainName != null) {
            domainName = StringEscapeUtils.escapeXml(domainName);
            domainName = URLEncoder.encode(domainName, "UTF-8");
        }

        DocumentBuilder builder = DMSecurityUtil.getDocumentBuilder();
        Document doc = builder.newDocument();

        Element details = doc.createElement("Details");
        doc.appendChild(details);
        Element parameter = doc.createElement("parameter");
        Element name = doc.createElement("name");
        name.setTextContent("loginname");
        parameter.appendChild(name);
        Element vlaue = doc.createElement("value");
        vlaue.setTextContent(userName);
        parameter.appendChild(vlaue);

        details.appendChild(parameter);

        if (domainName != null && domainName.length() > 0) {
            parameter = doc.createElement("parameter");
            name = doc.createElement("name");
            name.setTextContent("domainname");
            parameter.appendChild(name);
            vlaue = doc.createElement("value");
            vlaue.setTextContent(domainName);
            parameter.appendChild(vlaue);

            details.appendChild(parameter);
        }

        // GET_ALL is sent as the operation name. On a connection failure requestSDP returns the
        // text "SDPNotReached", which does not parse as XML, so the map comes back empty and the
        // message entry is then set, letting callers tell an unreachable server from a failed
        // lookup.
        String ressponseString = getResponseStringFromSDP(doc, "GET_ALL");
        Map responseMap = retrieveStatusFromResponseMap(ressponseString); //No I18N
        if (ressponseString.equalsIgnoreCase("SDPNotReached")) {
            responseMap.put("message", "SDPNotReached");
        }
        return responseMap;
    }

    /**
     * The technician key is read from the "HelpDesk" server settings under AUTHENDICATION_KEY and
     * passed on still encoded, because requestSDP decodes it. The post goes to the service desk
     * base URL plus "/sdpapi/requester" with no content type set. Exceptions from reading settings
     * or building the URL propagate to the caller.
     */
    public String getResponseStringFromSDP(Document doc, String operationName) throws Exception {

        String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
        String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/sdpapi/requester";
        URL urlObj = new URL(apiurl);
        logger.log(Level.INFO, " getLoggedInUserDetailsFromSDP() URL to post data : " + urlObj); //No I18N
        String contentType = null;
        URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
        String responsefromSdp = requestSDP(conn, doc, authenticationKey, operationName);
        return responsefromSdp;
    }

    
        /**
         * Reads the text of the first status and message elements into the map. Only when status
         * equals "success", ignoring case, are the parameters under every Details element copied
         * as name to value; a later parameter with the same name overwrites an earlier one. A
         * parse error or a missing status or message element is logged and stops processing, so
         * the map keeps only what was already put, for example just "status" when the message
         * element is absent.
         */
        public static Map retrieveStatusFromResponseMap(String response) {
        Map responseMap = new HashMap<>();
        try {
            DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
            // The response comes from a remote server, so DTDs and external entities are refused
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder        builder  = factory.newDocumentBuilder();
            Document               doc      = builder.parse(new InputSource(new StringReader(response)));
            Element                statusElement = (Element) doc.getElementsByTagName("status").item(0);
            String                 statusValue   = statusElement.getChildNodes().item(0).getNodeValue();
            responseMap.put("status", statusValue); //No i18N
            
            Element                messageElement = (Element) doc.getElementsByTagName("message").item(0);
            String                 messageValue   = messageElement.getChildNodes().item(0).getNodeValue();
            responseMap.put("message", messageValue); //No i18N

            if (statusValue.equalsIgnoreCase("success")) {
                NodeList detailsList = doc.getElementsByTagName("Details");
                if (detailsList != null && detailsList.getLength() > 0) {
                    for (int j = 0; j < detailsList.getLength(); j++) {
                        Element detailEle = (Element) detailsList.item(j);
                        NodeList paramList = detailEle.getElementsByTagName("parameter");
                        if (paramList != null && paramList.getLength() > 0) {
                            for (int i = 0; i < paramList.getLength(); i++) {
                                Element  ele             = (Element) paramList.item(i);
                                Element  workOrderElement = (Element) ele.getElementsByTagName("name").item(0); //No i18N
                                String   workOrderName    = workOrderElement.getChildNodes().item(0).getNodeValue();
                                // A parameter whose value element has no child node is skipped
                                // rather than stored as empty.
                                if ((ele.getElementsByTagName("value") != null && ele.getElementsByTagName("value").item(0).getChildNodes().item(0) != null)) {
                                    String workOrderValue = ele.getElementsByTagName("value").item(0).getChildNodes().item(0).getNodeValue();
                                    responseMap.put(workOrderName, workOrderValue);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "responseFromSdp Exception  : ", e); //No I18N
        }
        return responseMap;
    }

    /**
     * Writes a form-style body to conn and returns the whole reply with its line breaks removed.
     * The body is TECHNICIAN_KEY=key&OPERATION_NAME=op, followed by the serialized document as
     * "data" when isMSP is true or as "INPUT_DATA" otherwise; the XML is not URL-encoded here. The
     * body is written as UTF-8, while the reply is read with the platform default charset. A
     * ConnectException yields the marker "SDPNotReached"; other failures are logged and return
     * whatever was read so far, usually an empty string.
     */
    public static String requestSDP(URLConnection conn, Document doc, String authenticationKey, String operationName) {
        String params = "";
        String urlParams = "";
        String line = "";
        StringBuffer strbuff = new StringBuffer();
        try {
            // The stored key is decoded before use; if decoding yields null, neither the key nor
            // the operation parameter is added.
            authenticationKey = Encoder.convertFromBase(authenticationKey);
            if (authenticationKey != null && operationName != null) { //No I18N
                params = "TECHNICIAN_KEY=" + authenticationKey.trim() + "&" + "OPERATION_NAME" + "=" + operationName.trim(); //No I18N
                // Only the text from the last "&" is logged, so the leading technician key stays
                // out of the log; with just the key and the operation this is
                // "&OPERATION_NAME=GET_ALL".
                urlParams = params.substring(params.lastIndexOf("&"));
                logger.log(Level.INFO, "Request send to SDP-" + operationName + " : " + urlParams); //No I18N
            }
            if (doc != null) {
                StringWriter strWrite = new StringWriter();
                Source src = new DOMSource(doc);
                Transformer trans = TransformerFactory.newInstance().newTransformer();
                Result res = new StreamResult(strWrite);
                trans.transform(src, res);
                if (authenticationKey != null && operationName != null && strWrite.toString() != null) {
                    if (CustomerInfoUtil.getInstance().isMSP()) { //No I18N
                        params = params + "&" + "data" + "=" + strWrite.toString().trim(); //No I18N
                    } else {
                        params = params + "&" + "INPUT_DATA" + "=" + strWrite.toString().trim(); //No I18N
                    }
                }
            }
            // Recomputed after the document is appended, so the log now shows "&INPUT_DATA=<xml…>"
            // or "&data=<xml…>". If the key or operation was null, params is still empty,
            // lastIndexOf gives -1 and substring throws, so the general catch returns an empty
            // string before anything is posted.
            urlParams = params.substring(params.lastIndexOf("&")); //No I18N
            logger.log(Level.INFO, "Request send to SDP-" + operationName + " : " + urlParams); //No I18N
            // The body must be fully written and flushed before getInputStream, which sends the
            // request and waits for the reply.
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8"); //No I18N
            osw.write(params);
            osw.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = rd.readLine()) != null) {
                strbuff.append(line);
            }
            osw.close();
            rd.close();
        } catch (java.net.ConnectException cex) {
            return "SDPNotReached";
        } catch (Exception e) {
            logger.log(Level.WARNING, "requestSDP Exception ", e); //No I18N
        }
        return strbuff.toString();
    }

    /**
     * Only the login "admin", in any case, with a null domain becomes "administrator"; an empty
     * domain string or any other name passes through unchanged, and a null login returns null.
     */
    public String getSDPMappedUserName(String loginName, String domainName) {

        if (domainName == null && loginName != null && loginName.equalsIgnoreCase("admin")) {
            loginName = "administrator";
        }

        return loginName;
    }
    /**
     * Adds a public note to the given request. The technician is the current user's login resolved
     * through getUserNameForLoginName; if that step throws, the technician property is left out
     * and the note is still sent. The text is XML-escaped, then passed through encodeParameter,
     * and the response text from addNotes is returned as is.
     */
    public String addNotesToSDp(String requestID, String sbf) {
		Properties propRequest = new Properties();
        try{
        	String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			String domaiName = ApiFactoryProvider.getAuthUtilAccessAPI().getDomainName();
			userName = getInstance().getUserNameForLoginName(userName, domaiName);
			propRequest.setProperty("technician", SolutionUtil.getInstance().encodeParameter(userName));
        }catch (Exception e) {
			e.printStackTrace();
		}

		propRequest.setProperty("isPublic", "true");
		propRequest.setProperty("notesText", SolutionUtil.getInstance().encodeParameter(escapeSpecialChars(sbf.toString())));
		String responseText = HelpDeskFactory.getRequestObject().addNotes(propRequest, requestID);
		return responseText;
	}
    
    /**
     * Follows the same flow as addNotesToSDp, but sets "resolutiontext" with no isPublic flag and
     * calls addResolution.
     */
    public String addResolutionToSDp(String requestID, String sbf) {                 
    	Properties propRequest = new Properties();
        try{
        	String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        	String domaiName = ApiFactoryProvider.getAuthUtilAccessAPI().getDomainName();
        	userName = getInstance().getUserNameForLoginName(userName, domaiName);
        	propRequest.setProperty("technician", SolutionUtil.getInstance().encodeParameter(userName));
        }catch (Exception e) {
			e.printStackTrace();
		}
    	propRequest.setProperty("resolutiontext", SolutionUtil.getInstance().encodeParameter(escapeSpecialChars(sbf.toString())));
		String responseText = HelpDeskFactory.getRequestObject().addResolution(propRequest, requestID);
		return responseText;
	}
    
    /**
     * "&" must be replaced first, or the entities inserted by the later steps would be escaped
     * again. For example, "<a>" becomes "&lt;a&gt;".
     */
    public String escapeSpecialChars(String value) {
        if(value != null){
            value = value.replace("&", "&amp;");
            value = value.replace("<", "&lt;");
            value = value.replace(">", "&gt;");
            // The double quote and the backslash become the numeric character references &#34; and
            // &#92;.
            value = value.replace("\"", "&#34;");
            value = value.replace("\\", "&#92;");
            value = value.replace("/\f+/", "");
        }
        return value;
    }
    
    /**
     * Creates the API root with version="1.0" and appends it to doc, so doc must not already have
     * a document element, or the DOM throws. Callers add the other fragments under the returned
     * element.
     */
    public Element createAPIElement(Document doc) {
        Element apiElement = doc.createElement("API");
        Attr attr1 = doc.createAttribute("version");
        attr1.setValue("1.0");
        apiElement.setAttributeNode(attr1);
        doc.appendChild(apiElement);
        return apiElement;
    }
    /**
     * Returns an unattached criterias/criteria/parameter tree that matches a CI whose "CI Name" IS
     * assetName; the caller must append it, for example under the element from createAPIElement.
     */
    public Element createCriteriaElement(Document doc,String assetName) {
        Element criterias = doc.createElement("criterias");
        Element criteria = doc.createElement("criteria");
        criterias.appendChild(criteria);
        Element parameter = doc.createElement("parameter");
        criteria.appendChild(parameter);
        Element name = doc.createElement("name");
        name.setTextContent("CI Name");
        Attr attr = doc.createAttribute("compOperator");
        attr.setValue("IS");
        name.setAttributeNode(attr);
        parameter.appendChild(name);
        Element value = doc.createElement("value");
        value.setTextContent(assetName);
        parameter.appendChild(value);
    
        return criterias;
    }
    /**
     * Returns an unattached newvalue record that sets "Asset State" to assetStatus.
     */
    public Element createNewValueElement(Document doc,String assetStatus) {
        Element newvalue = doc.createElement("newvalue");
        Element record = doc.createElement("record");
        newvalue.appendChild(record);
        Element parameter1 = doc.createElement("parameter");
        record.appendChild(parameter1);
        Element name1 = doc.createElement("name");
        name1.setTextContent("Asset State");
        parameter1.appendChild(name1);
        Element value1 = doc.createElement("value");
        value1.setTextContent(assetStatus);
        parameter1.appendChild(value1);
        return newvalue;
    }
    /**
     * Uses the fixed type "Workstation"; the overload below takes the type from the caller.
     */
    public Element createCITypeElement(Document doc) {
        Element citype = doc.createElement("citype");
        Element name = doc.createElement("name");
        name.setTextContent("Workstation");
        citype.appendChild(name);
        return citype;
    }
    public Element createCITypeElement(Document doc,String ciType) {
        Element citype = doc.createElement("citype");
        Element name = doc.createElement("name");
        name.setTextContent(ciType);
        citype.appendChild(name);
        return citype;
    }
    
    
    /**
     * Works like createNewValueElement but fixes the state at "In use" and adds an "Assign
     * Ownership" multi-valued parameter whose inner record sets "User" to userName, so the same
     * record carries both the state and the owner.
     */
    public Element createNewOwnerValueElement(Document doc,String userName) {
        Element newvalue = doc.createElement("newvalue");
        Element record = doc.createElement("record");
        newvalue.appendChild(record);
        Element parameter1 = doc.createElement("parameter");
        record.appendChild(parameter1);
        Element name1 = doc.createElement("name");
        name1.setTextContent("Asset State");
        parameter1.appendChild(name1);
        Element value1 = doc.createElement("value");
        value1.setTextContent("In use");
	parameter1.appendChild(value1);
        Element multiValuedParam = doc.createElement("multi-valued-parameter");
	Attr name = doc.createAttribute("name");
        name.setValue("Assign Ownership");
        multiValuedParam.setAttributeNode(name);
	record.appendChild(multiValuedParam);
        Element userRecord = doc.createElement("record");
        multiValuedParam.appendChild(userRecord);
        Element userParameter = doc.createElement("parameter");
        userRecord.appendChild(userParameter);
        Element user = doc.createElement("name");
        user.setTextContent("User");
        userParameter.appendChild(user);
        Element uservalue = doc.createElement("value");
        uservalue.setTextContent(userName);
        userParameter.appendChild(uservalue);
        return newvalue;
           
    }
}
