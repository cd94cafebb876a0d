/*
 * Manages replication policies per customer: creating, editing, listing, deleting, linking them to
 * branch offices, and keeping a per-policy JSON file in the client data directory in step with the
 * database row. Add and update validate the input, check that the name is unique within the
 * customer, save the ReplicationPolicyDetails row, and then write the JSON file from the input
 * map. Update and the LAN-rate methods also regenerate agents for every branch office linked to
 * the policy through PolicyToBranchOfficeRel. Delete refuses while any branch office is still
 * linked, and removes the JSON file before the row. All of these methods build the same file path
 * from the client data directory, the customer id and the policy id, so that layout must stay the
 * same in every place it is built.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.JSONUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplicationPolicyUtil {
    /**
     * Logger shared by every method here. Failures are logged rather than rethrown, except where a
     * method declares throws and the error happens before its own try block.
     */
    private static Logger logger = Logger.getLogger("RemoteOfficeMgmtLogger"); 
    /**
     * Name and description of the policy that getDefaultRepPolicyId finds or creates for each
     * customer. It is also the lookup key, so renaming a policy away from this text makes the next
     * call create a new default.
     */
    private static String defaultPolicy = "Default Replication Policy";
    public ReplicationPolicyUtil() { }

    /**
     * Returns a JSON with STATUS "SUCCESS" or "FAILED", a localized MESSAGE, and POLICY_ID as a
     * string on success. Any exception inside, including a missing key or a non-numeric rate, is
     * caught and turned into the add_failed message.
     */
    public JSONObject addReplicationPolicy(JSONObject policyDetails) throws Exception {
        JSONObject responseJSON = new JSONObject();
        String policyName = "";
        Long policyId;
        try {
            policyName = (String) policyDetails.get("policyName");
            String description = (String) policyDetails.get("description");
            // Concatenating with "" accepts the rate as either a JSON number or a numeric string:
            // 512 and "512" both become "512" for Long.parseLong below.
            String dataTransferRate = ""+policyDetails.get("dataTransferRate");
            String pollingInterval = ""+policyDetails.get("pollingInterval");
            String windowStartTime = (String) policyDetails.get("windowStartTime");
            String windowEndTime = (String) policyDetails.get("windowEndTime");
            String daysOfWeek = (String) policyDetails.get("daysOfWeek");
            String dataTransferRateLAN = null;
            // The LAN rate is optional. When the key is absent, the column is left unset on the
            // new row.
            if(policyDetails.has("dataTransferRateLAN")){
                dataTransferRateLAN = ""+policyDetails.get("dataTransferRateLAN");
            }
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // In MSP mode the caller must send customerId as a string. A JSON number fails the
            // String cast here and the request ends as add_failed.
            if(CustomerInfoUtil.getInstance().isMSP()){
            	String customerIdStr = (String) policyDetails.get("customerId");
            	customerId = Long.parseLong(customerIdStr);
            }
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Name uniqueness is checked only within one customer, so two customers may each have
            // a policy with the same name.
            Criteria custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false);
            Criteria policyNameCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_NAME"), policyName, QueryConstants.EQUAL,false);
            custIdCirteria = custIdCirteria.and(policyNameCirteria);
            DataObject repPolicyDO = SyMUtil.getPersistence().get("ReplicationPolicyDetails",custIdCirteria);
            // A null result is treated the same as a name clash. Either way the method stops
            // before anything is written.
            if(repPolicyDO == null || !repPolicyDO.isEmpty()){
                responseJSON.put("STATUS", "FAILED");
                responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.policy_name_exists"));
                return responseJSON;
            }
            Row row = new Row("ReplicationPolicyDetails");
            row.set("POLICY_NAME", policyName);
            // A null or whitespace-only description leaves the DESCRIPTION column unset rather
            // than storing an empty string.
            if(description != null && !description.trim().equalsIgnoreCase("")){
                row.set("DESCRIPTION", description);
            }
            row.set("DATA_TRANSFER_RATE", Long.parseLong(dataTransferRate));
            row.set("POLLING_INTERVAL", Integer.parseInt(pollingInterval));
            row.set("REP_WINDOW_START_TIME", windowStartTime);
            row.set("REP_WINDOW_END_TIME", windowEndTime);
            row.set("REP_DAYS_OF_WEEK", daysOfWeek);
            row.set("CUSTOMER_ID", customerId);
            row.set("CREATED_TIME", Long.valueOf(System.currentTimeMillis()));
            row.set("USER_ID", userId);
            if(dataTransferRateLAN != null) {
            	row.set("DATA_TRANSFER_RATE_LAN", Long.parseLong(dataTransferRateLAN));
            }
            // The new row is added to the empty DataObject returned by the uniqueness query and
            // saved through it.
            repPolicyDO.addRow(row);
            SyMUtil.getPersistence().add(repPolicyDO);
            // The row was built without POLICY_ID, so the id is read back from the DataObject
            // after the add.
            Row addedRow = repPolicyDO.getFirstRow("ReplicationPolicyDetails");
            policyId = (Long)addedRow.get("POLICY_ID");
            // The id is stored back as a string and customerId as a Long, because
            // addOrUpdateReplicationPolicyJSON casts policyId to String and customerId to Long.
            policyDetails.put("policyId", policyId + "");
            policyDetails.put("customerId", customerId);
            // That method catches and logs its own errors, so a failed file write still leaves
            // this method reporting SUCCESS.
            addOrUpdateReplicationPolicyJSON(policyDetails);// Add or update the replication policy json in client data
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding Replication Policy Details",e);
            responseJSON.put("STATUS", "FAILED");
            // The policy name is HTML-encoded before it goes into the message. If the failure
            // happens before policyName is read, the message carries an empty name.
            responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.add_failed",new Object[]{DMIAMEncoder.encodeHTML(policyName)}));
            return responseJSON;
        }
        responseJSON.put("STATUS", "SUCCESS");
        responseJSON.put("MESSAGE",I18N.getMsg("dc.som.ReplicationPolicy.add_success", new Object[]{DMIAMEncoder.encodeHTML(policyName)}));
        responseJSON.put("POLICY_ID", policyId.toString());
        return responseJSON;
    }

    /**
     * Same input keys as add, plus policyId as a string and customerId. A customerId of -1 means
     * the logged-in customer. The response has the same shape as add, and POLICY_ID is echoed back
     * as given.
     */
    public JSONObject updatePolicyDetails(JSONObject policyDetails) throws Exception {
        JSONObject responseJSON = new JSONObject();
        String policyName = "";
        String policyId;
        try {
            policyName = (String) policyDetails.get("policyName");
            policyId = (String) policyDetails.get("policyId");
            String description = (String) policyDetails.get("description");
            String dataTransferRate = ""+policyDetails.get("dataTransferRate");
            String pollingInterval = ""+policyDetails.get("pollingInterval");
            String windowStartTime = (String) policyDetails.get("windowStartTime");
            String windowEndTime = (String) policyDetails.get("windowEndTime");
            String daysOfWeek = (String) policyDetails.get("daysOfWeek");
            String dataTransferRateLAN = null;
            if(policyDetails.has("dataTransferRateLAN")){
                dataTransferRateLAN = ""+policyDetails.get("dataTransferRateLAN");
            }
            String customerIDStr = policyDetails.get("customerId").toString();
        	// Example: customerId "-1" resolves to CustomerInfoUtil's current customer, and "42"
        	// becomes 42L. Because toString is used, a number or a string are both accepted here.
        	Long customerId = Long.parseLong(customerIDStr)==-1? CustomerInfoUtil.getInstance().getCustomerId():Long.parseLong(customerIDStr);
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // The caller must manage the target customer. This check runs before any query, so
            // unmanaged customers get policy_customer_user and nothing is read or written.
            if(!MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerId)){
            	responseJSON.put("STATUS", "FAILED");
            	responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.policy_customer_user"));
            	return responseJSON;
            }
            Criteria custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false);
            Criteria policyNameCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_NAME"), policyName, QueryConstants.EQUAL,false);
            Criteria policyIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyId, QueryConstants.EQUAL,false);
            // The NOT_EQUAL on POLICY_ID leaves the edited policy out of the name check, so saving
            // a policy under its own current name does not count as a clash.
            Criteria policyIdCirtForNameCheck = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyId, QueryConstants.NOT_EQUAL,false);
            custIdCirteria = custIdCirteria.and(policyNameCirteria).and(policyIdCirtForNameCheck);// Policy name check
            DataObject repPolicyDO = SyMUtil.getPersistence().get("ReplicationPolicyDetails",custIdCirteria);
            if(repPolicyDO == null || !repPolicyDO.isEmpty()){
                responseJSON.put("STATUS", "FAILED");
                responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.policy_name_exists"));
                return responseJSON;
            }
            // Loads the row only if it belongs to this customer. When no row matches, the block
            // below is skipped, nothing is written, and the method still reports SUCCESS.
            Criteria curPolicyCriteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false).and(policyIdCirteria);
            DataObject curPolicyDO = SyMUtil.getPersistence().get("ReplicationPolicyDetails",curPolicyCriteria);
            if(curPolicyDO != null && !curPolicyDO.isEmpty()){
                Row repPolicyRow = curPolicyDO.getFirstRow("ReplicationPolicyDetails");
                repPolicyRow.set("POLICY_NAME", policyName);
                // Unlike add, only a null description is skipped here, so an empty string does
                // overwrite the stored description.
                if(description != null){
                    repPolicyRow.set("DESCRIPTION", description);
                }
                repPolicyRow.set("DATA_TRANSFER_RATE", Long.parseLong(dataTransferRate));
                repPolicyRow.set("POLLING_INTERVAL", Integer.parseInt(pollingInterval));
                repPolicyRow.set("REP_WINDOW_START_TIME", windowStartTime);
                repPolicyRow.set("REP_WINDOW_END_TIME", windowEndTime);
                repPolicyRow.set("REP_DAYS_OF_WEEK", daysOfWeek);
                repPolicyRow.set("CUSTOMER_ID", customerId);
                repPolicyRow.set("MODIFIED_TIME", Long.valueOf(System.currentTimeMillis()));
                repPolicyRow.set("USER_ID", userId);
                if(dataTransferRateLAN != null) {
                	repPolicyRow.set("DATA_TRANSFER_RATE_LAN", Long.parseLong(dataTransferRateLAN));
                }else if(repPolicyRow.get("DATA_TRANSFER_RATE_LAN") != null){
                	dataTransferRateLAN = String.valueOf(repPolicyRow.get("DATA_TRANSFER_RATE_LAN"));
                	policyDetails.put("dataTransferRateLAN",dataTransferRateLAN);
                }
                // The row is saved first, then agents are regenerated for the linked branch
                // offices, then the client-data JSON is rewritten from policyDetails.
                curPolicyDO.updateRow(repPolicyRow);
                SyMUtil.getPersistence().update(curPolicyDO);
                regenerateAgentsForPolicyID(Long.parseLong(policyId));
                policyDetails.put("customerId", customerId);
                addOrUpdateReplicationPolicyJSON(policyDetails);// Add or update the replication policy json in client data
            }
            // This call sits outside the row-found block, so it runs whenever OSD is enabled, even
            // if no row matched above.
            if(DMModuleHandler.isOSDEnabled()) {
				DCApiFactoryProvider.getDCOSDApi().modifyReplicationPolicy(Long.parseLong(policyId));
			}
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding Replication Policy Details",e);
            responseJSON.put("STATUS", "FAILED");
            responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.add_failed",new Object[]{DMIAMEncoder.encodeHTML(policyName)}));
            return responseJSON;
        }
        responseJSON.put("STATUS", "SUCCESS");
        responseJSON.put("MESSAGE",I18N.getMsg("dc.som.ReplicationPolicy.update_success", new Object[]{DMIAMEncoder.encodeHTML(policyName)}));
        responseJSON.put("POLICY_ID", policyId);
        return responseJSON;
    }

    /**
     * A null customerId applies no customer filter, so policies of every customer are returned.
     */
    public static JSONArray fetchAvailablePolicyDetails(Long customerId){
        Criteria custIdCirteria = customerId == null ? null : new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false);
        JSONArray availableRepPolicies = fetchPolicyDetails(null,custIdCirteria);
        return availableRepPolicies;
    }

    /**
     * Upsert: if the branch office already has a relation row, its policy, time and user are
     * overwritten; otherwise a new row is added. Errors are only logged, and the caller gets no
     * signal of failure.
     */
    public static void associateRepPolicyToRO(Long remoteOfficeId, Long policyId, Long userId){
        SelectQuery policyToRORelSelect = new SelectQueryImpl(Table.getTable("PolicyToBranchOfficeRel"));
        Criteria roCriteria = new Criteria(Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID"), remoteOfficeId, QueryConstants.EQUAL);
        policyToRORelSelect.addSelectColumn(Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID"));
        policyToRORelSelect.addSelectColumn(Column.getColumn("PolicyToBranchOfficeRel", "POLICY_ID"));
        policyToRORelSelect.addSelectColumn(Column.getColumn("PolicyToBranchOfficeRel", "ASSOCIATED_BY_USER_ID"));
        policyToRORelSelect.setCriteria(roCriteria);
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(policyToRORelSelect);
            if(dataObject != null && !dataObject.isEmpty()){
                // Only the first relation row found for this branch office is changed.
                Row relRow = dataObject.getRow("PolicyToBranchOfficeRel");
                relRow.set("POLICY_ID",policyId);
                relRow.set("ASSOCIATED_TIME", Long.valueOf(System.currentTimeMillis()));
                relRow.set("ASSOCIATED_BY_USER_ID", userId);
                dataObject.updateRow(relRow);
            }else{
                Row relRow = new Row("PolicyToBranchOfficeRel");
                relRow.set("BRANCH_OFFICE_ID", remoteOfficeId);
                relRow.set("POLICY_ID", policyId);
                relRow.set("ASSOCIATED_BY_USER_ID", userId);
                relRow.set("ASSOCIATED_TIME",  Long.valueOf(System.currentTimeMillis()) );
                // A null result from the query is replaced by a new WritableDataObject so the new
                // row can still be added and saved.
                dataObject = dataObject == null ? new WritableDataObject() : dataObject;
                dataObject.addRow(relRow);
            }
            // One update call saves either the changed row or the newly added row, whichever
            // branch ran.
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception Occured while Associating Remote Office",ex);
        }
        return;
    }

    /**
     * Either filter may be null. Both are joined with AND, one alone is used as is, and with
     * neither every policy is returned. Each entry carries the policy columns plus CUSTOMER_NAME
     * and STATUS "true".
     */
    public static JSONArray fetchPolicyDetails(Long policyId, Criteria criteria) {
        JSONArray policyArr = new JSONArray();
        SelectQuery repPolicySelect = new SelectQueryImpl(Table.getTable("ReplicationPolicyDetails"));
        Criteria policyIdCrit = policyId == null ? null : new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyId, QueryConstants.EQUAL,false);
        if(criteria != null){
            criteria = policyIdCrit != null ? criteria.and(policyIdCrit) : criteria ;
            repPolicySelect.setCriteria(criteria);
        }else if(policyIdCrit != null){
            repPolicySelect.setCriteria(policyIdCrit);
        }
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID")) ;
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_NAME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "DESCRIPTION"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "CUSTOMER_ID"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLLING_INTERVAL"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "REP_DAYS_OF_WEEK"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "DATA_TRANSFER_RATE"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "REP_WINDOW_START_TIME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "REP_WINDOW_END_TIME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "CREATED_TIME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "MODIFIED_TIME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "DATA_TRANSFER_RATE_LAN"));
        // The inner join on CUSTOMER_ID drops any policy whose customer has no CustomerInfo row.
        repPolicySelect.addJoin(new Join("ReplicationPolicyDetails", "CustomerInfo", 
                    new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
        repPolicySelect.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"));
        repPolicySelect.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));
        try {
            DataObject repPolicyDO = SyMUtil.getPersistence().get(repPolicySelect);
            Iterator repPolicyItr = repPolicyDO.getRows("ReplicationPolicyDetails");
            while(repPolicyItr.hasNext()){
                Row policyRow = (Row)repPolicyItr.next();
                Long policyIdFromRow = (Long)policyRow.get("POLICY_ID");
                String policyName = (String)policyRow.get("POLICY_NAME");
                String description = (String)policyRow.get("DESCRIPTION");
                Integer pollingInterval = (Integer)policyRow.get("POLLING_INTERVAL");
                Long dataTransferRate = (Long)policyRow.get("DATA_TRANSFER_RATE");
                String daysOfWeek = (String)policyRow.get("REP_DAYS_OF_WEEK");
                String startTime = (String)policyRow.get("REP_WINDOW_START_TIME");
                String endTime = (String)policyRow.get("REP_WINDOW_END_TIME");
                Long customerId = (Long)policyRow.get("CUSTOMER_ID");
                Long createdTime = (Long)policyRow.get("CREATED_TIME");
                Long modifiedTime = (Long)policyRow.get("MODIFIED_TIME");
                Long dataTransferRateLAN = (Long)policyRow.get("DATA_TRANSFER_RATE_LAN");
                
                Criteria customerIdCriteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
                // The customer row is looked up inside the same joined DataObject by this policy's
                // CUSTOMER_ID.
                Row customerRow = repPolicyDO.getRow("CustomerInfo",customerIdCriteria);
                String customerName = (String)customerRow.get("CUSTOMER_NAME");
                JSONObject policyDetails = new JSONObject();
                policyDetails.put("POLICY_ID", policyIdFromRow);
                policyDetails.put("POLICY_NAME", policyName);
                // A null description becomes "" here. Null LAN rate or MODIFIED_TIME values are
                // passed to org.json put, which leaves those keys out of the entry rather than
                // storing null.
                policyDetails.put("DESCRIPTION", description == null ? "" : description);
                policyDetails.put("POLLING_INTERVAL", pollingInterval);
                policyDetails.put("DATA_TRANSFER_RATE", dataTransferRate);
                policyDetails.put("REP_DAYS_OF_WEEK", daysOfWeek);
                policyDetails.put("REP_WINDOW_START_TIME", startTime);
                policyDetails.put("REP_WINDOW_END_TIME", endTime);
                policyDetails.put("CUSTOMER_ID", customerId);
                policyDetails.put("CUSTOMER_NAME", customerName);
                policyDetails.put("CREATED_TIME", createdTime);
                policyDetails.put("MODIFIED_TIME", modifiedTime);
                policyDetails.put("DATA_TRANSFER_RATE_LAN", dataTransferRateLAN);
                policyDetails.put("STATUS", "true");
                policyArr.put(policyDetails);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception Occured while Fetching Replication Policy Details",ex);
        }
        return policyArr;
    }

    /**
     * Order matters: load the branch office links, load the policy to learn its customer, check
     * that the user manages it, refuse while links exist, then delete the JSON file and the row.
     */
    public static JSONObject deleteReplicationPolicy(Long policyId){
        SelectQuery repPolicySelect = new SelectQueryImpl(Table.getTable("PolicyToBranchOfficeRel"));
        Criteria policyIdCrit = new Criteria(new Column("PolicyToBranchOfficeRel" ,"POLICY_ID"), policyId, QueryConstants.EQUAL,false);
        JSONObject responseJSON = new JSONObject();
        try {
            // The response starts as FAILED so that every exception path returns a failure without
            // further work.
            responseJSON.put("STATUS", "FAILED");
            responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.delete_failed"));
            repPolicySelect.addSelectColumn(new Column("PolicyToBranchOfficeRel" ,"POLICY_ID"));
            repPolicySelect.addSelectColumn(new Column("PolicyToBranchOfficeRel" ,"BRANCH_OFFICE_ID"));
            repPolicySelect.setCriteria(policyIdCrit);
            DataObject repPolicyDO = SyMUtil.getPersistence().get(repPolicySelect);
            // get(0) throws when no policy has this id. The exception is caught below and the
            // prefilled delete_failed response is returned.
            JSONObject policyDetails = (JSONObject)fetchPolicyDetails(policyId,null).get(0);
            Long customerIdPol = (Long)policyDetails.get("CUSTOMER_ID");
            if(!MSPWebClientUtil.isCustomerManagedByLoggedInUser(customerIdPol)){
            	logger.log(Level.INFO,"Cannot delete Replication Policy as the logged in user is not mapped to the customer to thich the replication policy belongs.");
            	responseJSON.put("STATUS", "FAILED");
                responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.delete_failed"));
                return responseJSON;
            }
            // Any branch office still linked to the policy blocks deletion with
            // delete_failed_associated.
            if(repPolicyDO != null && !repPolicyDO.isEmpty()){
                responseJSON.put("STATUS", "FAILED");
                responseJSON.put("MESSAGE",I18N.getMsg("dc.som.ReplicationPolicy.delete_failed_associated"));
                return responseJSON;
            }else{
                policyIdCrit = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyId, QueryConstants.EQUAL,false);
                DataObject policyToDelDo = SyMUtil.getPersistence().get("ReplicationPolicyDetails",policyIdCrit);
                String policyName = "";
                if(policyToDelDo != null && !policyToDelDo.isEmpty()) {// Deleting policy json from client data
                	Row policyToDel = policyToDelDo.getFirstRow("ReplicationPolicyDetails");
                	Long customerId = (Long)policyToDel.get("CUSTOMER_ID");
                	policyName = (String)policyToDel.get("POLICY_NAME");
                	// Example: customer 7 and policy 42 give
                	// <clientDataDir>/7/replication-policies/42.json, the same path that
                	// addOrUpdateReplicationPolicyJSON and generateReplicationPolicyJSON write.
                	String policyJsonPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator +customerId + File.separator + "replication-policies"+File.separator+policyId+".json";
                	ApiFactoryProvider.getFileAccessAPI().deleteFile(policyJsonPath);
                }
                // The row delete runs even when the lookup above found nothing. In that case the
                // success message carries an empty policy name.
                SyMUtil.getPersistence().delete(policyIdCrit);
                responseJSON.put("STATUS", "SUCCESS");
                responseJSON.put("MESSAGE", I18N.getMsg("dc.som.ReplicationPolicy.delete_success", new Object[]{DMIAMEncoder.encodeHTML(policyName)}));
                return responseJSON;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception Occured while deleting Replication Policy Details",ex);
        }
        return responseJSON;
    }

    /**
     * Collects every branch office linked to the policy and passes their ids, as strings, to
     * AgentUtil in a single call. Nothing happens when no office is linked, and errors are logged
     * with the policy id.
     */
    public void regenerateAgentsForPolicyID(Long policyId){
        SelectQuery policyToRORelSelect = new SelectQueryImpl(Table.getTable("PolicyToBranchOfficeRel"));
        Criteria roCriteria = new Criteria(Column.getColumn("PolicyToBranchOfficeRel", "POLICY_ID"), policyId, QueryConstants.EQUAL);
        policyToRORelSelect.setCriteria(roCriteria);
        policyToRORelSelect.addSelectColumn(new Column("PolicyToBranchOfficeRel","*"));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(policyToRORelSelect);
            if(dataObject != null && !dataObject.isEmpty()){
                // The array is sized from the row count so that each branch office id fills
                // exactly one slot, in iteration order.
                int dataObjectSize = dataObject.size("PolicyToBranchOfficeRel");
                if(dataObjectSize > 0){
                    String[] branchIds = new String[dataObjectSize];
                    int count = 0;
                    for(Iterator iter = dataObject.getRows("PolicyToBranchOfficeRel");iter.hasNext();){
                        Row row = (Row)iter.next();
                        String branchOfficeIdStr = ((Long) row.get("BRANCH_OFFICE_ID")).toString();                    
                        branchIds[count] = branchOfficeIdStr;
                        count++;
                    }
                    AgentUtil agentUtil = new AgentUtil();
                    logger.log(Level.INFO,"Regenerating agent for the branch office IDs {0}",branchIds);
                    agentUtil.regenerateAgentsForBranchIds(branchIds,true);                 
                }
            }
            else{
                logger.log(Level.INFO,"No remote office mapped with the policy ID {0}",policyId);
            }
        } catch (Exception ex) {
            // The message carries only the policy id, and the stack trace goes to standard error
            // rather than to this logger.
            logger.log(Level.SEVERE, "Exception Occured while while regenerate agent mst for policy ID {0}",policyId);
            ex.printStackTrace();
        }
    }

    /**
     * Writes the policy JSON file from the request map rather than from the database. It requires
     * policyId as a String and customerId as a Long, as the add and update methods put them.
     * Errors are logged and swallowed.
     */
    public void addOrUpdateReplicationPolicyJSON(JSONObject policyDetails) {
		try {
			String policyName = (String) policyDetails.get("policyName");
            String policyId = (String) policyDetails.get("policyId");
            String dataTransferRate = ""+policyDetails.get("dataTransferRate");
            String pollingInterval = ""+policyDetails.get("pollingInterval");
            String windowStartTime = (String) policyDetails.get("windowStartTime");
            String windowEndTime = (String) policyDetails.get("windowEndTime");
            String daysOfWeek = (String) policyDetails.get("daysOfWeek");
            Long customerId = (Long)policyDetails.get("customerId");
            // Defaults to "0" so the file always has DATA_TRANSFER_RATE_LAN, even when the map
            // does not carry the LAN rate.
            String dataTransferRateLAN = "0";
            if(policyDetails.has("dataTransferRateLAN")){
                dataTransferRateLAN = ""+policyDetails.get("dataTransferRateLAN");
            }
            JSONObject policyObj = new JSONObject();
			policyObj.put("POLICY_ID", Long.parseLong(policyId));
			policyObj.put("POLICY_NAME", policyName);
			policyObj.put("POLLING_INTERVAL", Integer.parseInt(pollingInterval));
			policyObj.put("DATA_TRANSFER_RATE", Long.parseLong(dataTransferRate));
			policyObj.put("REP_DAYS_OF_WEEK", daysOfWeek);
			policyObj.put("REP_WINDOW_START_TIME", windowStartTime);
			policyObj.put("REP_WINDOW_END_TIME", windowEndTime);
            policyObj.put("DATA_TRANSFER_RATE_LAN", Long.parseLong(dataTransferRateLAN));
            String policyJsonPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator +customerId + File.separator + "replication-policies"+File.separator+policyId+".json";
			JSONUtil.getInstance().writeJSONObjectToFile(policyObj, policyJsonPath);
		} catch (Exception ex) {
            logger.log(Level.SEVERE, "Execption while adding/updating Replication Policy JSON in client data ", ex);
		}
    }
    
    // To get the Replication Poilicy Id for a particular customer, given the policyName
    public static Long fetchPolicyIdByName(String policyName, Long customerId) {
        // Returns -1 both when no policy has that name for the customer and when the query fails,
        // so callers cannot tell the two cases apart.
        SelectQuery repPolicySelect = new SelectQueryImpl(Table.getTable("ReplicationPolicyDetails"));
        Criteria customerIdCrit = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false);
        Criteria policyNameCriteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_NAME"), policyName, QueryConstants.EQUAL,false);
        policyNameCriteria = policyNameCriteria.and(customerIdCrit);
        repPolicySelect.setCriteria(policyNameCriteria);
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_NAME"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "CUSTOMER_ID"));
        try {
            DataObject repPolicyDO = SyMUtil.getPersistence().get(repPolicySelect);
            if(repPolicyDO != null && !repPolicyDO.isEmpty()){
            	// Only the first matching row's id is returned.
            	Row repPolicy = repPolicyDO.getRow("ReplicationPolicyDetails");
                return (Long)repPolicy.get("POLICY_ID");
            }
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Execption in fetchPolicyIdByName for policyName: " + policyName + " and CustomerId: " + customerId,e);
        }
        return -1L;
    }

    /**
     * Get-or-create: returns the id of the customer's default policy, creating it first if it is
     * missing. It returns null if either step throws.
     */
    public static Long getDefaultRepPolicyId(Long customerId) {
        Long policyId=null;
        SelectQuery repPolicySelect = new SelectQueryImpl(Table.getTable("ReplicationPolicyDetails"));
        Criteria customerIdCrit = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerId, QueryConstants.EQUAL,false);
        Criteria policyNameCriteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_NAME"), defaultPolicy, QueryConstants.EQUAL,false);
        policyNameCriteria = policyNameCriteria.and(customerIdCrit);
        repPolicySelect.setCriteria(policyNameCriteria);
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID"));
        repPolicySelect.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "CUSTOMER_ID"));
        try {
            DataObject repPolicyDO = SyMUtil.getPersistence().get(repPolicySelect);
            if(repPolicyDO != null && !repPolicyDO.isEmpty()){
            	Row repPolicy = repPolicyDO.getRow("ReplicationPolicyDetails");
                policyId =  (Long)repPolicy.get("POLICY_ID");
            }else{
                // The created default has no rate limit on either link (0), a polling interval of
                // 2, a window from 00:00 to 23:59, and days "1,2,3,4,5,6,7", owned by the
                // DC-SYSTEM-USER account.
                Row row = new Row("ReplicationPolicyDetails");
                row.set("POLICY_NAME", defaultPolicy);
                row.set("DESCRIPTION", defaultPolicy);
                row.set("DATA_TRANSFER_RATE", new Long(0));
                row.set("POLLING_INTERVAL", new Integer(2));
                row.set("REP_WINDOW_START_TIME", "00:00");
                row.set("REP_WINDOW_END_TIME", "23:59");
                row.set("REP_DAYS_OF_WEEK", "1,2,3,4,5,6,7");
                row.set("CUSTOMER_ID", customerId);
                row.set("CREATED_TIME", Long.valueOf(System.currentTimeMillis()));
                row.set("USER_ID", DCCoreUserHandler.getUserID("DC-SYSTEM-USER"));
                row.set("DATA_TRANSFER_RATE_LAN", new Long(0));
                // The row is added to the empty DataObject from the lookup, and the generated
                // POLICY_ID is read back from it after the add.
                repPolicyDO.addRow(row);
                SyMUtil.getPersistence().add(repPolicyDO);
                Row addedRow = repPolicyDO.getFirstRow("ReplicationPolicyDetails");
                policyId =  (Long)addedRow.get("POLICY_ID");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Execption in getDefaultRepPolicyProps for CustomerId: " + customerId,e);
        }
        return policyId;
    }

    /**
     * Sets the LAN rate on every policy of one customer. Each policy goes through
     * updateDTRForPolicy, which regenerates agents and rewrites the JSON file separately for that
     * policy. Only the initial query can throw to the caller.
     */
    public void updateDTRForAllPolicies(Long customerID, Long dtrLAN) throws Exception{
    	SelectQuery query = new SelectQueryImpl(Table.getTable("ReplicationPolicyDetails"));
    	Criteria custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerID, QueryConstants.EQUAL,false);
     	query.addSelectColumn(Column.getColumn("ReplicationPolicyDetails", "POLICY_ID"));
        query.setCriteria(custIdCirteria);
        DataObject repPolicyDO = SyMUtil.getPersistence().get(query);
    	if(repPolicyDO != null && !repPolicyDO.isEmpty()){
    		 for(Iterator it= repPolicyDO.getRows("ReplicationPolicyDetails");it.hasNext();){
                 Row policyRow= (Row) it.next();
                 updateDTRForPolicy(customerID,(Long)policyRow.get("POLICY_ID"), dtrLAN);
             }
    	}
    }
    
    public void updateDTRForPolicy(Long customerID, Long policyID, Long dtrLAN) throws Exception{
    	try {
            Criteria custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerID, QueryConstants.EQUAL,false);
            Criteria policyIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyID, QueryConstants.EQUAL,false);
            custIdCirteria = custIdCirteria.and(policyIdCirteria);
            // The existence check limits the update, agent regeneration and file write to a policy
            // that belongs to this customer. An unknown pair does nothing.
            DataObject repPolicyDO = SyMUtil.getPersistence().get("ReplicationPolicyDetails",custIdCirteria);
            if(repPolicyDO != null && !repPolicyDO.isEmpty()){
                UpdateQuery updateQuery = new UpdateQueryImpl("ReplicationPolicyDetails");
                updateQuery.setCriteria(custIdCirteria);
                updateQuery.setUpdateColumn("DATA_TRANSFER_RATE_LAN", dtrLAN);
                SyMUtil.getPersistence().update(updateQuery);
                regenerateAgentsForPolicyID(policyID);
                // Unlike add and update, the file is rebuilt here from the saved row, so it
                // reflects the new LAN rate together with the stored values.
                generateReplicationPolicyJSON(customerID, policyID);// Generate a replication policy json in client data
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding Replication Policy Details",e);
        }
    }

    /**
     * Reads the saved policy row and writes the same JSON fields as
     * addOrUpdateReplicationPolicyJSON, to the same path. Any null among the toString fields
     * throws, is caught and logged, and leaves the existing file untouched.
     */
    private void generateReplicationPolicyJSON(Long customerID, Long policyID) {
    	try {
            Criteria custIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"CUSTOMER_ID"), customerID, QueryConstants.EQUAL,false);
            Criteria policyIdCirteria = new Criteria(new Column("ReplicationPolicyDetails" ,"POLICY_ID"), policyID, QueryConstants.EQUAL,false);
            custIdCirteria = custIdCirteria.and(policyIdCirteria);
            DataObject repPolicyDO = SyMUtil.getPersistence().get("ReplicationPolicyDetails",custIdCirteria);
			if(repPolicyDO != null && !repPolicyDO.isEmpty()){
                Row policyRow = repPolicyDO.getFirstRow("ReplicationPolicyDetails");
				JSONObject policyObj = new JSONObject();
				policyObj.put("POLICY_ID", (Long)policyRow.get("POLICY_ID"));
				policyObj.put("POLICY_NAME", policyRow.get("POLICY_NAME").toString());
				policyObj.put("POLLING_INTERVAL", (Integer)policyRow.get("POLLING_INTERVAL"));
				policyObj.put("DATA_TRANSFER_RATE", (Long)policyRow.get("DATA_TRANSFER_RATE"));
				policyObj.put("REP_DAYS_OF_WEEK", policyRow.get("REP_DAYS_OF_WEEK").toString());
                policyObj.put("REP_WINDOW_START_TIME", policyRow.get("REP_WINDOW_START_TIME").toString());
                policyObj.put("REP_WINDOW_END_TIME", policyRow.get("REP_WINDOW_END_TIME").toString());
                // A null LAN rate in the row is passed to org.json put, which omits the key,
                // unlike the "0" default used when writing from the request map.
                policyObj.put("DATA_TRANSFER_RATE_LAN", (Long)policyRow.get("DATA_TRANSFER_RATE_LAN"));
				String policyJsonPath = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator +customerID + File.separator + "replication-policies"+File.separator+policyID+".json";
				JSONUtil.getInstance().writeJSONObjectToFile(policyObj, policyJsonPath);
            }
		} catch (Exception ex) {
            logger.log(Level.SEVERE, "Execption while adding/updating Replication Policy JSON in client data ", ex);
		}
	}

}
