/*
 * Serves the directory REST calls: getAllDirectory lists the customer's managed directory domains
 * as JSON, and modifyDomainDetails updates one domain. For the update, any field the request
 * leaves out is filled from the stored domain before the full set goes to the add-or-modify domain
 * handler. Both methods load data with one DomainDataProvider query and then pick related rows out
 * of the returned DataObject by DOMAIN_ID or by table. getDomainName turns the request's resource
 * ID into the domain name that the update query and handler key on. APIHTTPException errors are
 * logged and passed through, and any other exception becomes COM0004.
 */
package com.me.mdm.directory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.domain.DomainDataProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryAPIFacade {
    Logger logger = Logger.getLogger("MDMConfigLogger");
    /**
     * Builds one JSON object per DMDomain row, joining the managed-domain, credential-relation and
     * credential rows from the same DataObject, and returns them under "Domains"; with no domains
     * the array is empty.
     */
    public JSONObject getAllDirectory(JSONObject request) throws APIHTTPException{
        try{
            JSONObject response = new JSONObject();
            JSONArray domainArray = new JSONArray();
            Long customer_id = APIUtil.getCustomerID(request);
            List<Integer> clientArray = new ArrayList<Integer>();
            // This one-element list is passed as the client list argument of the managed-domain
            // query below.
            clientArray.add(2);
            SelectQuery query = DomainDataProvider.getDMManagedDomainQuery(customer_id,null,null,clientArray,false);
            // All joined tables come back in this one DataObject, so the loop below only picks
            // rows out of it and runs no further query.
            DataObject dataObject = MDMUtil.getPersistence().get(query);
            Iterator<Row> it = dataObject.getRows("DMDomain");
            while (it.hasNext()){
                Row row = it.next();
                Long domainID = (Long) row.get("DOMAIN_ID");
                Row managedRow = dataObject.getRow("DMManagedDomain",new Criteria(Column.getColumn("DMManagedDomain", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
                Row credentialRelRow = dataObject.getRow("DMManagedDomainCredentialRel", new Criteria(Column.getColumn("DMManagedDomainCredentialRel", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
                // The credential is found in two steps: the relation row gives CREDENTIAL_ID,
                // which then selects the Credential row.
                Long credential_id = (Long) credentialRelRow.get("CREDENTIAL_ID");
                Row credentialRow = dataObject.getRow("Credential",new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credential_id, QueryConstants.EQUAL));
                JSONObject domainJson = new JSONObject();
                domainJson.put("NAME",(String) row.get("NAME"));
                domainJson.put("DOMAIN_ID", (Long) row.get("DOMAIN_ID"));
                domainJson.put("AD_DOMAIN_NAME",(String) managedRow.get("AD_DOMAIN_NAME"));
                domainJson.put("DC_NAME",(String) managedRow.get("DC_NAME"));
                domainJson.put("USERNAME",(String) credentialRow.get("CRD_USERNAME"));
                // Read by column position 3 rather than by name, so this depends on the column
                // order of the DMDomain rows in this query.
                domainJson.put("DOMAIN_TYPE", (Integer) row.get(3));
                domainArray.put(domainJson);
            }
            response.put("Domains", domainArray);
            return response;
        }
        catch(APIHTTPException e){
            logger.log(Level.SEVERE, "Error Occured in getAllDirectory",e);
            throw e;
        }
        catch(Exception e){
            // Any other failure, such as a failed cast or a row lookup that throws, is logged and
            // reported to the caller only as COM0004.
            logger.log(Level.SEVERE, "Error Occured in getAllDirectory",e);
            throw new APIHTTPException("COM0004");
        }
    }

    /**
     * Applies a partial update: only fields present in msg_body change, the rest are copied from
     * the stored domain, and the event log entry is written only after the handler returns without
     * throwing.
     */
    public void modifyDomainDetails(JSONObject request) throws APIHTTPException{
        try{
            Long domain_id = APIUtil.getResourceID(request, "director_id");
            // Looked up first because the stored-details query and the handler both work by domain
            // name; an unknown ID stops here with COM0008.
            String domain_name = getDomainName(domain_id);
            JSONObject msg_body = request.getJSONObject("msg_body");
            // The name comes from the stored row, so any domain_name sent in the request body is
            // overwritten.
            msg_body.put("domain_name",domain_name);
            String login_user = "";
            Long customer_id = APIUtil.getCustomerID(request);
            SelectQuery query = DomainDataProvider.getDMManagedDomainQuery(customer_id,domain_name,null,null,false);
            DataObject dataObject = MDMUtil.getPersistence().get(query);
            Row dmDomainRow = dataObject.getRow("DMDomain");
            Row dmManagedRow = dataObject.getRow("DMManagedDomain");
            Row credentialRow = dataObject.getRow("Credential");
            // Fill in any missing fields from the stored domain details
            if(!msg_body.has("client_id")){
                msg_body.put("client_id",(Integer)dmDomainRow.get("CLIENT_ID"));
            }
            if(!msg_body.has("ad_domain_name")){
                msg_body.put("ad_domain_name",(String)dmManagedRow.get("AD_DOMAIN_NAME"));
            }
            if(!msg_body.has("user_name")){
                msg_body.put("user_name",(String)credentialRow.get("CRD_USERNAME"));
            }
            if(!msg_body.has("password")){
                // When no new password is supplied, the stored password is passed back, decrypted
                // as a new one would arrive.
                msg_body.put("password",ApiFactoryProvider.getCryptoAPI().decrypt((String)credentialRow.get("CRD_PASSWORD"),(Integer)credentialRow.get("CRD_ENC_TYPE")));
            }
            if(!msg_body.has("dc_name")){
                msg_body.put("dc_name",(String)dmManagedRow.get("DC_NAME"));
            }
            if(!msg_body.has("is_ad_domain")){
                msg_body.put("is_ad_domain",(Boolean)dmManagedRow.get("IS_AD_DOMAIN"));
            }
            if(!msg_body.has("dns_suffix")){
                msg_body.put("dns_suffix",(String)dmManagedRow.get("DNS_SUFFIX"));
            }
            if(!msg_body.has("use_ssl")){
                // The SSL setting is kept with the managed domain of the same name.
                List managedDomains = SoMADUtil.getInstance().getAllManagedDomains(new Criteria(Column.getColumn("Resource", "NAME"), domain_name, QueryConstants.EQUAL, false)
                        .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customer_id, QueryConstants.EQUAL)));
                // True only when at least one managed domain matches and the first match's USE_SSL
                // is Boolean.TRUE; no match, or a USE_SSL stored as the string "true", gives
                // false.
                msg_body.put("use_ssl",!managedDomains.isEmpty() && Boolean.TRUE.equals(((Properties)managedDomains.get(0)).get("USE_SSL")));
            }
            // Set after all defaults and unconditionally, so the handler receives the caller's
            // customer even if the body carried a different customer_id.
            msg_body.put("customer_id",customer_id);
            MDMApiFactoryProvider.getAddOrModifyDomainHandler().addorModifyDomain(msg_body);

            MDMEventLogHandler.getInstance().MDMEventLogEntry(4001, null, login_user, "dc.admin.credmgr.cred_modified", domain_name, customer_id);
        }
        catch(APIHTTPException e){
            logger.log(Level.SEVERE, "Error Occured in modifyDomainDetails",e);
            throw e;
        }
        catch(Exception e){
            logger.log(Level.SEVERE, "Error Occured in modifyDomainDetails",e);
            throw new APIHTTPException("COM0004");
        }
    }
    /**
     * Returns the NAME of the DMDomain row with the given ID; no row gives COM0008, which the
     * first catch rethrows unchanged, while any other failure becomes COM0004.
     */
    private String getDomainName(Long domain_id) throws APIHTTPException{
        try{
            SelectQuery query = new SelectQueryImpl(Table.getTable("DMDomain"));
            query.addSelectColumn(Column.getColumn("DMDomain", "DOMAIN_ID"));
            query.addSelectColumn(Column.getColumn("DMDomain", "NAME"));
            Criteria criteria = new Criteria(Column.getColumn("DMDomain", "DOMAIN_ID"),domain_id,QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject dataObject = MDMUtil.getPersistence().get(query);
            if(dataObject.isEmpty()){
                throw new APIHTTPException("COM0008");
            }
            Row row = dataObject.getRow("DMDomain");
            return (String)row.get("NAME");
        }
        catch (APIHTTPException e){
            logger.log(Level.SEVERE, "Error Occured in getDomainName",e);
            throw e;
        }
        catch (Exception e){
            logger.log(Level.SEVERE, "Error Occured in getDomainName",e);
            throw new APIHTTPException("COM0004");
        }
    }
}
