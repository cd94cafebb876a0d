/*
 * Base for LDAP response processors. preProcessHandling splits the response JSON into
 * queryDataMap, keyed by numeric query id with each value a list of JSON objects, and a subclass's
 * processData reads from that map. postProcessHandling records the response time and data state
 * against the service row. Subclasses must implement processData and may override the other two,
 * as ADTreeLDAPProcessor does to defer the service update.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DefaultLDAPDataProcessor extends LDAPDataProcessor {

    /**
     * Filled by preProcessHandling; a query id absent from the response has no entry, so get
     * returns null for it.
     */
    protected Map<Integer, Object> queryDataMap = new HashMap();
    private static Logger logger = Logger.getLogger("DSServiceProcessorLog");

    @Override
    protected void preProcessHandling() {
        JSONObject respJSON = ldapResponseData.responseJSON;
        Iterator ldapQueryIDs = respJSON.keys();
        while(ldapQueryIDs.hasNext()){
            String ldapQueryID = (String)ldapQueryIDs.next(); //queryID -> queryData
            try {
                // A key whose value is not an array throws here; it is logged, and only that key
                // is left out of the map while the other keys are still read.
                JSONArray queryDataArr = respJSON.getJSONArray(ldapQueryID);
                List<JSONObject> queryDataArrList = new LinkedList<JSONObject>();
                for(int i=0; i < queryDataArr.length(); i++){
                    JSONObject value =(JSONObject) queryDataArr.get(i);
                    queryDataArrList.add(value);
                }
                queryDataMap.put(Integer.parseInt(ldapQueryID),queryDataArrList);
            } catch (JSONException ex) {
                logger.log(Level.SEVERE, "Exception in pre Process handling..", ex);
            }
        }
    }

    @Override
    protected abstract void processData();

    @Override
    protected void postProcessHandling() {
        try {
            // Nothing is written without a service id. Otherwise RESPONSE_TIME is set to the
            // current time and DATA_STATE to 2 when serviceState is 2, else 1; for example a
            // serviceState of 0 stores 1.
            if(ldapResponseData.serviceId != null) {
                UpdateQuery reqInfoQuery = new UpdateQueryImpl("DCLDAPServiceInfo");
                reqInfoQuery.setUpdateColumn("RESPONSE_TIME", System.currentTimeMillis());
                reqInfoQuery.setUpdateColumn("DATA_STATE", ldapResponseData.serviceState == 2 ? 2:1);
                Criteria cri = new Criteria(Column.getColumn("DCLDAPServiceInfo", "LQSERVICE_ID"),ldapResponseData.serviceId,QueryConstants.EQUAL);
                reqInfoQuery.setCriteria(cri);
                SyMUtil.getPersistenceLite().update(reqInfoQuery);
            }
        } catch (Exception ex) {
            // Update failures are logged and not rethrown, so callers never see them.
            logger.log(Level.SEVERE, "Exception in PostProcess handling..", ex);
        }
    }
}
