/*
 * Entry point for diff data from the AD connector. The raw string is parsed and wrapped in an
 * LDAPResponseData that carries only the customer id and the JSON. It is then run through a new
 * ADTreeDiffProcessor.
 */
package com.adventnet.sym.server.ldap;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DiffDataResponseHandler {
    
    private static Logger logger = Logger.getLogger("DSServiceProcessorLog");
    
    public static void handleResponseData(String responseDataStr, Long customerID){
        logger.log(Level.INFO, "Response received for Customer "+customerID);
        try {
            logger.log(Level.INFO, "Diff Data received for CUSTOMER ID "+customerID);
            // Malformed JSON throws here and is logged together with the raw text, and no
            // processor is created.
            JSONObject jsonResponse = new JSONObject(responseDataStr);
            LDAPResponseData ldapRespData = new LDAPResponseData();
            ldapRespData.customerId = customerID;
            ldapRespData.responseJSON = jsonResponse;
            logger.log(Level.FINEST, "LDAP Response JSON received for Customer ID "+customerID+" is {0}", new Object[]{ldapRespData});
            processLDAPResponseData(ldapRespData);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception thrown while processing the ldap response received "+responseDataStr, ex);
        }        
    }
    
    /**
     * Callers that already hold an LDAPResponseData can use this directly and skip parsing; a
     * fresh processor is created for every call.
     */
    public static void processLDAPResponseData(LDAPResponseData ldapRespData){
        logger.log(Level.INFO, "Calling ADTreeDiffProcessor execute method");
        LDAPDataProcessor proc = new ADTreeDiffProcessor();
        proc.ldapResponseData = ldapRespData;
        proc.execute();
    }
}
