/*
 * Struts dispatch action behind the enrollment user screens: it shows and edits the user tied to
 * an enrollment request, lists and adds managed users, changes a user's email, validates user
 * names, and answers a message-style JSON endpoint. Each handler reads request parameters or a
 * JSON body and passes them to the managed-user, managed-device or enrollment-request handler
 * singletons. It then either forwards to a named view carrying request attributes, or writes its
 * own response and returns null. Most handlers catch and log every exception. The session's
 * customer ID, from MSPWebClientUtil, scopes the lookups and writes that take one. The logger is
 * the only state they share.
 */
package com.adventnet.sym.webclient.mdm.enroll;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class MDMEnrollUserAction extends DispatchAction
{

    private Logger logger = Logger.getLogger( "MDMLogger");
    /**
     * Fills the change-user view for the enrollment request given by the erid parameter. Every
     * exit forwards to changeUserLayout, including errors and a failed ownership check, so the
     * view must cope with any user attribute being absent.
     */
    public ActionForward changeUserAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        try
        {
            if(DMApplicationHandler.isMdmProduct())
            {
                // The tab attributes are set first, so they reach the view even when the lookups
                // below fail.
                request.setAttribute("selectedTab", "Enroll");
                request.setAttribute("selectedTabKey", "dc.mdm.general.enrollment");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=listMdmRequests");
            }
            else
            {
                request.setAttribute("selectedTab", "MDM");
                request.setAttribute("selectedTabKey", "dc.mdm.MDM");
                request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");
            }

            // A missing or non-numeric erid makes parseLong throw NumberFormatException, which the
            // catch below logs.
            final Long erid = Long.parseLong(request.getParameter("erid"));
            final HashMap userMap = ManagedUserHandler.getInstance().getManagedUserDetailsForRequest(erid);
            
            final Long customerId = (Long) userMap.get("CUSTOMER_ID");
            // A request with no CUSTOMER_ID, or one owned by a different customer than the
            // session's, gets the view without any user data. A null session customer ID never
            // matches, so that case is refused too.
            if (customerId == null || !customerId.equals(MSPWebClientUtil.getCustomerID(request)))
            {
                logger.log(Level.WARNING, "Enrollment request {0} does not belong to the current customer", erid);
                return mapping.findForward("changeUserLayout");
            }
            final List domainList = DMDomainDataHandler.getInstance().getAllDMManagedProps(customerId);
            // The customer's managed domains become a TreeMap, exposed to the view as DOMAINNAME.
            final TreeMap domainListMap = MDMEnrollmentUtil.getInstance().getDomainListAsTreeMap(domainList);
            
            // The device name comes in two steps: enrollment request ID to managed device ID, then
            // device ID to name.
            final Long erdId = ManagedDeviceHandler.getInstance().getManagedDeviceIDFromEnrollRequestID(erid);
            final String deviceName = ManagedDeviceHandler.getInstance().getDeviceName(erdId);
            
            request.setAttribute("domainName", (String) userMap.get("DOMAIN_NETBIOS_NAME"));
            request.setAttribute("deviceName", deviceName);
            request.setAttribute("userName", (String) userMap.get("NAME"));
            request.setAttribute("DOMAINNAME", domainListMap);
            request.setAttribute("emailAddress", (String) userMap.get("EMAIL_ADDRESS"));
            request.setAttribute("customerID", customerId);
        }
        catch (final Exception ex)
        {
            logger.log(Level.SEVERE, "Error occured in changeUserAction method",ex);
        }
        return mapping.findForward("changeUserLayout");
    }
    
    /**
     * Saves edited user details from a JSON body. It returns null, so no view is rendered. Success
     * leaves an empty body; any failure sets status 500.
     */
    public ActionForward updateChangeUserAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        try
        {
            // The body is parsed with json-simple and then re-parsed from its string form into an
            // org.json object, the type JSONUtil and the handler take. A body that is not a JSON
            // object fails the cast and ends in the 500 path.
            final JSONObject jsonObject = new JSONObject(((org.json.simple.JSONObject) new JSONParser().parse(request.getReader())).toJSONString());
            
            JSONUtil.getInstance().decodeKeyInJSON(jsonObject, "EMAIL_ADDRESS");
            JSONUtil.getInstance().decodeKeyInJSON(jsonObject, "NAME");
            JSONUtil.getInstance().decodeKeyInJSON(jsonObject, "DEVICE_NAME");
            // optString returns "" when PHONE_NUMBER is absent, so decoding runs only for a value
            // MDMUtil.isStringValid accepts.
            final String phoneNumber = jsonObject.optString("PHONE_NUMBER");
            if (MDMUtil.isStringValid(phoneNumber)) {
                JSONUtil.getInstance().decodeKeyInJSON(jsonObject, "PHONE_NUMBER");
            }
            
            MDMEnrollmentRequestHandler.getInstance().modifyEnrollUserDetails(jsonObject);
        }
        catch(final Exception ex)
        {
            logger.log(Level.SEVERE, "Error occured in updateChangeUserAction method",ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return null;
    }
    
    /**
     * Builds the user list for the user picker and always forwards to userListPage. On error,
     * userList is never set.
     */
    public ActionForward selectUserAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        try
        {
            Criteria cri = null;
            String domainName = request.getParameter("domainName");
            final String searchStr = request.getParameter("searchStr");
            
            // A domainName of "0" stands for the MDM domain. A missing domainName throws
            // NullPointerException here, which the catch logs.
            if(domainName.equalsIgnoreCase("0"))
            {
                domainName = "MDM";
            }
            // A null or empty searchStr leaves the criteria null. Otherwise users are filtered to
            // those whose Resource NAME starts with the search text.
            if(searchStr != null && !searchStr.equalsIgnoreCase(""))
            {
                final Criteria searchCri = new Criteria(new Column("Resource", "NAME"), searchStr, QueryConstants.STARTS_WITH, false);
                cri = searchCri;
            }
            final List userList = ManagedUserHandler.getInstance().getManagedUserListFromDB(domainName, cri);
            
            request.setAttribute("userID", request.getParameter("userID"));
            request.setAttribute("userList", userList);
        }
        catch (final Exception ex)
        {
            logger.log(Level.SEVERE, "Error occured in selectUserAction method",ex);
        }
        return mapping.findForward("userListPage");
    }
    
    /**
     * Adds or updates a managed user from request parameters under the session's customer. It
     * returns null with an empty body, and errors are only logged.
     */
    public ActionForward addNewUserAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        try
        {
            String sUserName = request.getParameter("userName");
            String sDomainName = request.getParameter("domainName");
            final String sEmailID = request.getParameter("emailID");
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            
            // A missing domain defaults to MDM, so only a missing user name or email can skip the
            // save below.
            if(sDomainName == null)
            {
                sDomainName = "MDM";
            }
            if((sUserName != null) && (sDomainName != null) && (sEmailID != null))
            {
                final Properties userProp = new Properties();
                userProp.put("NAME", sUserName);
                userProp.put("DOMAIN_NETBIOS_NAME", sDomainName);
                userProp.put("CUSTOMER_ID", customerID);
                userProp.put("EMAIL_ADDRESS", sEmailID);
                ManagedUserHandler.getInstance().addOrUpdateManagedUser(userProp);
            }
        }
        catch (final Exception ex)
        {
            logger.log(Level.SEVERE, "Error occured in saveUserAction method",ex);
        }
        return null ;
    }
    
    /**
     * Updates a user's email from a JSON body and always answers with JSON holding STATUS SUCCESS
     * or ERROR. Only a SyMException is turned into an error reply. Any other exception, including
     * a parse failure, leaves the method uncaught.
     */
    public ActionForward changeUserEmail(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        final JSONObject jsonObject = new JSONObject();
        JSONObject requestJSON = null;
        try
        {
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            
            requestJSON = new JSONObject(((org.json.simple.JSONObject) new JSONParser().parse(request.getReader())).toJSONString());
            ManagedUserHandler.getInstance().updateEmailAddressForManagedUser(requestJSON, customerID);
            
            jsonObject.put("STATUS", "SUCCESS");
        }
        catch (final SyMException ex) {
            
            jsonObject.put("STATUS", "ERROR");
            switch (ex.getErrorCode())
            {
                // Error code 52110 adds HIDE_ACTION true to the error reply. Every other code adds
                // only STATUS and ERROR_MSG.
                case 52110:
                {
                    jsonObject.put("HIDE_ACTION", true);
                    break;
                }
                default:
                    break;
            }
            
            
            // The localized message is the exception's error key filled with the request's
            // EMAIL_ADDRESS, URL-decoded as UTF-8.
            jsonObject.put("ERROR_MSG", I18N.getMsg(ex.getErrorKey(), new Object[] {URLDecoder.decode(requestJSON.getString(
                                    "EMAIL_ADDRESS"), "UTF-8")}));

        }
        // This runs on both the success and the SyMException path, so either reply is written as
        // JSON.
        SYMClientUtil.writeJsonFormattedResponse(response);
        response.getWriter().println(jsonObject.toString());
        return null;
        
    }
    
    
    /**
     * Checks a user name through the enrollment request handler and writes its JSON result. Any
     * failure is only logged, which leaves the response body empty.
     */
    public ActionForward validateUserName(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try
        {
            final Long customerID = MSPWebClientUtil.getCustomerID(request);
            
            final JSONObject inputDetails = new JSONObject(((org.json.simple.JSONObject) new JSONParser().parse(request.getReader())).toJSONString());
            // The customer ID always comes from the session, replacing any customerID key the
            // client sent.
            inputDetails.put("customerID", customerID);
            logger.log(Level.INFO, "In validateUserName input json :{0}", inputDetails.toString());
            
            JSONUtil.getInstance().decodeAllKeysInJSON(inputDetails);
            JSONObject props = MDMEnrollmentRequestHandler.getInstance().validateUserName(inputDetails);
            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().println(props.toString());
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE, null, ex);
        }
            return null;
        
    }
    
    /**
     * Message endpoint: the body carries MsgRequestType and MsgRequest. The reply holds Status
     * Acknowledged with MsgResponse, or Status Error. An unknown type is still acknowledged, with
     * an empty MsgResponse.
     */
    public ActionForward processMessage(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        try
        {
            final JSONObject inputJSON = new JSONUtil().parseJSONFromRequest(request);

            final JSONObject responseJSON = new JSONObject();
            JSONObject msgResponseJSON = new JSONObject();

            try {

                final String msgRequestType = inputJSON.getString("MsgRequestType");
                // org.json's getString throws rather than return null, so a missing type takes the
                // inner catch, and only an empty type matters here. An empty type skips
                // everything, and the reply is just {}.
                if (msgRequestType != null && !msgRequestType.isEmpty()) {

                    if (msgRequestType.equalsIgnoreCase("GetManagedUserDetails")) {

                        JSONObject userDataJSON = inputJSON.getJSONObject("MsgRequest");

                        // Example: "+91-98 765-43210" splits at the first '-' (index 3) into code
                        // "+91" and "98 765-43210", giving "+91-9876543210". A number with no '-'
                        // gives index -1, and substring throws, which ends in Status Error.
                        if ("PHONE_NUMBER".equals(userDataJSON.getString("USER_IDENTIFIER"))) {
                            String phoneNumber = userDataJSON.getString("PHONE_NUMBER");
                            // strip non-digit characters from the part after the country code
                            int index = phoneNumber.indexOf('-');
                            String code = phoneNumber.substring(0, index); //country code
                            phoneNumber = code + "-" + phoneNumber.substring(index + 1).replaceAll("[^\\d]+", ""); //append country code with phone number
                             userDataJSON.put("PHONE_NUMBER", phoneNumber);
                        }

                        msgResponseJSON = ManagedUserHandler.getInstance().getManagedUserDetails(userDataJSON);

                    } else if (msgRequestType.equalsIgnoreCase("UpdateUserName")) {

                        // UpdateUserName returns nothing, so its acknowledged reply carries an
                        // empty MsgResponse.
                        ManagedUserHandler.getInstance().updateUserNameForManagedUser(inputJSON.getJSONObject("MsgRequest"), MSPWebClientUtil.getCustomerID(request));

                    } else if (msgRequestType.equalsIgnoreCase("ValidateADUserName")) {
                        msgResponseJSON = ManagedUserHandler.getInstance().checkIfValidDomainUserName(MSPWebClientUtil.getCustomerID(request), inputJSON.getJSONObject("MsgRequest"));
                    }

                    responseJSON.put("Status", "Acknowledged");
                    responseJSON.put("MsgResponse", msgResponseJSON);
                }

            } catch (Exception e) {

                // Only a SyMException adds ErrorMsg, ErrorCode and ErrorKey. Any other failure
                // answers with just Status Error and no MsgResponse.
                responseJSON.put("Status", "Error");

                if (e instanceof SyMException) {
                    final SyMException ex = (SyMException) e;

                    msgResponseJSON.put("ErrorMsg", I18N.getMsg(ex.getErrorKey(), ex.getErrorParams()));
                    msgResponseJSON.put("ErrorCode", ex.getErrorCode());
                    msgResponseJSON.put("ErrorKey", ex.getErrorKey());
                    responseJSON.put("MsgResponse", msgResponseJSON);
                }
            }

            SYMClientUtil.writeJsonFormattedResponse(response);
            response.getWriter().println(responseJSON.toString());
            
        }
        catch(Exception ex)
        {
            // This outer catch covers body-parsing and writing failures, which are logged without
            // writing a reply.
            logger.log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
