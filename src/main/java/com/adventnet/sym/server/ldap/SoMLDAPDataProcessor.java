/*
 * Stores domain details responses. For request ID 150 it takes the entries gathered under query ID
 * 151 in the inherited queryDataMap and writes each domain's ResponseData as one row in the table
 * named by ldapTableName. Each row is written by a separate add call, so one failure is logged and
 * leaves rows already written in place. Responses with any other request ID store nothing.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SoMLDAPDataProcessor extends DefaultLDAPDataProcessor {

    Logger somLogger = Logger.getLogger("SoMLogger");

    @Override
    @SuppressWarnings("unchecked")
    protected void processData() {
        // Only DOMAIN_DETAILS_REQUEST_ID has a case, so every other request ID falls through
        // without work.
        switch (ldapResponseData.ldapReqId) {
            case LDAPRequestConstants.DOMAIN_DETAILS_REQUEST_ID:
                // Raw cast: every element is used as a JSONObject. When no list is present for
                // query 151, nothing is stored.
                List<JSONObject> allDomainDetails = (List) queryDataMap.get(LDAPQueryConstants.ADD_DOMAIN_DETAILS_QUERY);
                if (allDomainDetails != null) {
                    for (JSONObject domainDetails : allDomainDetails) {
                        try {
                            // An entry missing DomainName or ResponseData throws JSONException, is
                            // logged and skipped, and later entries still run.
                            String domainName = domainDetails.getString("DomainName");
                            JSONObject respJSON = domainDetails.getJSONObject("ResponseData");
                            somLogger.log(Level.INFO, "Add or update domain details result json obtained is " + respJSON);
                            populateResponseJSON(domainName, respJSON);
                        } catch (JSONException ex) {
                            somLogger.log(Level.SEVERE, "Exception in populating the domain details response json", ex);
                        }
                    }
                }
                break;
        }
    }

    private void populateResponseJSON(String domainName, JSONObject respJSON) {
        try {
            DataObject ldapResDO = new WritableDataObject();

            // The table name comes from LDAP_TABLE_NAME of the metadata row. LQSERVICE_ID ties the
            // row to the ServiceRequestID of the response.
            Row respRow = new Row(ldapTableName);
            respRow.set("LQSERVICE_ID", ldapResponseData.serviceId);
            respRow.set("DOMAIN_NETBIOS_NAME", domainName);
            // The response is stored as JSON text, not as separate columns.
            respRow.set("RESPONSE_DATA", respJSON.toString());
            ldapResDO.addRow(respRow);

            SyMUtil.getPersistenceLite().add(ldapResDO);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in populate response json block..", ex);
        }
    }
}
