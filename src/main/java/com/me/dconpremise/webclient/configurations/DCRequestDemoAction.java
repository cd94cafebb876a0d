/*
 * Serves a request-demo form and a country list as Struts dispatch methods. registerRequestDemo
 * loads posting settings from creator_properties.conf into static fields of CreatorDataPost and
 * turns the request parameters into one JSON record. It submits that record as a single
 * three-field row and writes a line starting "success :" or "error :" to the response.
 * getCountries writes countries.conf as one comma-separated line sorted by value. Both methods
 * write straight to the response and return null, so no Struts forward follows.
 * getAdditionalPropsToPost supplies extra pairs that are merged into the JSON record.
 */
package com.me.dconpremise.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.onpremise.server.metrack.EvaluatorTrackerUtil;
import com.me.devicemanagement.onpremise.webclient.configurations.RequestDemoAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class DCRequestDemoAction extends RequestDemoAction {
    static Logger logger = Logger.getLogger(DCRequestDemoAction.class.getName());
    public DCRequestDemoAction() {
    }    
    @Override
    public ActionForward registerRequestDemo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        logger.log(Level.INFO, "DCRequestDemoAction.registerRequestDemo() action method called...!");
        try {
            // CreatorDataPost state is shared through a single instance and static fields, so
            // codes are reset before the settings, field list and values for this post are
            // assigned.
            CreatorDataPost.getInstance().resetCodes();
            String fileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "creator_properties.conf";
            Properties creatorProperties = FileAccessUtil.readProperties(fileName);
            // If the file can't be read, the static settings keep whatever values they already
            // held.
            if (creatorProperties != null) {
                CreatorDataPost.creator_auth_token = creatorProperties.getProperty("request_demo_creator_auth_token");
                CreatorDataPost.creator_form_name = creatorProperties.getProperty("request_demo_creator_form_name");
                CreatorDataPost.creator_owner_name = creatorProperties.getProperty("request_demo_creator_owner_name");
                CreatorDataPost.creator_application_name = creatorProperties.getProperty("request_demo_creator_application_name");
            }

            // These three names are the columns of the posted row; the values list built below
            // must follow the same order (Email, the JSON content as PerDtl, Source).
            ArrayList<String> fieldList = new ArrayList<String>();
            JSONObject submitJSONObject = new JSONObject();
            Properties additionalProperties = new Properties();
            String additionalFailureParams = "";
            fieldList.add("Email");
            fieldList.add("PerDtl");
            fieldList.add("Source");
            CreatorDataPost.xml_field_list = fieldList;
            String name = request.getParameter("Name");
            submitJSONObject.put("Name", name);
            String email = request.getParameter("Email");
            submitJSONObject.put("Email", email);
            String phone = request.getParameter("TelephoneNumber");
            submitJSONObject.put("Phone", phone);
            String country = request.getParameter("Country");
            submitJSONObject.put("Country", country);
            // Country_Code and Consent are optional and are added to the JSON only when the form
            // sent them.
            String countryCode = request.getParameter("Country_Code");
            if(countryCode != null) {
            	submitJSONObject.put("Country_Code", countryCode);
            }
            String consent = request.getParameter("Consent");
            if(consent != null) {
            	submitJSONObject.put("Consent", consent);
            }
            String dateTime = request.getParameter("DatefortheDemo");
            String trackingCode = ProductUrlLoader.getInstance().getValue("trackingcode");
            Long scheduledTime = null;
            if (dateTime != null) {
                // The expected input is date, comma, then 24-hour time; the parsed local time
                // becomes epoch milliseconds stored as DemoDate.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                Date calcScTime = sdf.parse(dateTime);
                scheduledTime = calcScTime.getTime();
                submitJSONObject.put("DemoDate", scheduledTime);
            }  
		  scheduledTime.toString();
		  // Keeps the trimmed text after the first comma, so an input ending in ", 14:30" gives
		  // "14:30".
		  String perferedTime = dateTime.substring(dateTime.indexOf(",") + 1).trim(); 
		   submitJSONObject.put("perferedTime", perferedTime);
           // Each extra property becomes a JSON key and is also appended as "&key=value" to
           // additionalFailureParams.
           additionalProperties = getAdditionalPropsToPost(request);
            Enumeration props = additionalProperties.propertyNames();
            while(props.hasMoreElements()) {
                String key = (String) props.nextElement();
                String value = additionalProperties.getProperty(key);
                submitJSONObject.put(key, value);
                additionalFailureParams = additionalFailureParams + "&" + key + "=" + value;
            }

            String source = request.getParameter("Source");
            String loginUserName = "";
            // The login name is looked up only for an authenticated request; otherwise
            // LoggedInUser is sent as an empty string.
            if(request.getUserPrincipal() != null){
                loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }

		// Fetching Users offset and storing it
            String offset = request.getParameter("Offset");
            // The browser's offset is passed on unchanged as BrowserTimeZone.
            submitJSONObject.put("BrowserTimeZone", offset);
            submitJSONObject.put("LoggedInUser", loginUserName);
                     
            String submitContentString = submitJSONObject.toString();
            List list = new ArrayList();
            list.add(request.getParameter("Email"));
            list.add(submitContentString);
            list.add(source);
            List<List> valuesList = new ArrayList<List>();
            valuesList.add(list);
            CreatorDataPost.xml_filed_values = valuesList;
            logger.log(Level.INFO, "Posting data to creator: " + list);
            // The returned code is an HTTP status; only 200 leads on to reading the result body.
            int code = CreatorDataPost.getInstance().submitCreatorData();
            source = source.replaceAll(trackingCode+"-nrdf",trackingCode+"-demopostFailure");
            source = source.replaceAll("=", ":");
            // Every failure line the client sees carries the same "<trackingCode>-demopostFailure"
            // marker.
            String failureParams = trackingCode+"-demopostFailure";
            if(code == HttpURLConnection.HTTP_OK){
                logger.log(Level.INFO, "Status code obtained is 200..Connection established successfully");
                String resultXML = CreatorDataPost.getResultData();
                logger.log(Level.INFO, "Demo Response: "+resultXML);
                // Takes the text between the last "<status>" and the last "</status>"; 8 is the
                // length of "<status>". For "<status>Success</status>" this yields "Success",
                // which passes the case-insensitive check.
                String result = resultXML.substring(resultXML.lastIndexOf("<status>") + 8, resultXML.lastIndexOf("</status>"));
                if("success".equalsIgnoreCase(result)){
                    response.getWriter().println("success :" + I18N.getMsg("dc.request_demo.successMsg", new Object[0]));
					String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                    // A successful request is recorded as event 121 under the current user and
                    // customer id.
                    DCEventLogUtil.getInstance().addEvent(121, SYMClientUtil.getCurrentlyLoggedInUserName(request),null,"dm.request.demo.event.logger",owner,false,CustomerInfoUtil.getInstance().getCustomerId());
                }else{
                    logger.log(Level.INFO, "Status obtained : "+result);
                    response.getWriter().println("error :" + failureParams);
                }
            }else{
                logger.log(Level.INFO, "Error Code obtained while posting data to creator : " + CreatorDataPost.getReturnCode());
                response.getWriter().println("error :" + failureParams);
           }
            // The cookie removal and trial click count run after both success and failure replies,
            // but are skipped if an exception was thrown earlier.
            removeRequestDemoCookie(request, response, "register");
		 EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("RequestDemoRegisteredUser",String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));  
        } catch (Exception e) {
            // Exceptions are only logged; the client then gets no "success" or "error" line at
            // all.
            logger.log(Level.SEVERE, "Exception in Register Request Demo" + e);
        }
        return null;
    }
    @Override
    public ActionForward getCountries(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        Properties props = null;
        try{
            String fname = com.me.devicemanagement.onpremise.server.util.SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "countries.conf";
            props = FileAccessUtil.readProperties(fname);
            // The properties are copied into a map so the entries can be sorted by value rather
            // than by key; String.compareTo makes the order case-sensitive.
            HashMap map = new HashMap(props); 
            Set<Map.Entry<String, String>> set = map.entrySet();
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(set);
            Collections.sort(list, new Comparator<Map.Entry<String, String>>(){
                public int compare( Map.Entry<String, String> o1, Map.Entry<String, String> o2 )
                {
                    return (o1.getValue()).compareTo( o2.getValue() );
                }
            });

                // Each entry is prefixed with a comma, giving ",k1=v1,k2=v2", and replaceFirst
                // then drops the leading one; an empty file yields an empty line.
                StringBuilder stringBuilder = new StringBuilder();
                for(Map.Entry<String, String> entry : list){
                    stringBuilder.append("," + entry.getKey() + "=" + entry.getValue());
             }
            response.getWriter().println(stringBuilder.toString().replaceFirst(",",""));
        }
        catch(Exception ex){
            logger.log(Level.WARNING,"Caught exception while getting countries.",ex);
        }
        return null;
    }

    @Override
    protected Properties getAdditionalPropsToPost(HttpServletRequest request) {
        Properties submitProperties = new Properties();
        String compCount = request.getParameter("MangedCompDevices");
        submitProperties.put("CompCount", compCount);

        return submitProperties;
    }
}
