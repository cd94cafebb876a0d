/*
 * Saves a user's consent choices to the database inside a JTA transaction, and reads consent
 * status back for display. saveConsentDetails parses a JSON array string and passes it to
 * saveConsentList. saveConsentList and saveConsentValue each begin a transaction through
 * startTransaction, save consent statuses with an audit event, and commit only when every step
 * returns result code 1000; otherwise they roll back and return false. Status codes are 1
 * approved, 2 denied, 3 enabled and 4 disabled. getConsentByGroup adds a boolean STATUS to the
 * consent records it reads.
 */
package com.adventnet.sym.webclient.privacy;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.consents.ConsentStatusUtil;
import com.me.devicemanagement.framework.server.consents.ConsentsUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettingsUtil {

    private static Logger logger = Logger.getLogger(com.adventnet.sym.webclient.privacy.PrivacySettingsAction.class.getName());

    private static final String REMARK_DELIMITER="@@@";

    /**
     * Returns "success" or a localized failure message for the caller to show; an empty string
     * skips all work. consentDetails must not be null, because the isEmpty check sits outside the
     * try block.
     */
    public static String saveConsentDetails(String consentDetails, String userName, Long userID, Long customerId) {
        if(!consentDetails.isEmpty()) {
            try{
                JSONArray consentList = new JSONArray(consentDetails);
                // All entries are saved in one transaction, so a false result means none of them
                // were kept.
                boolean saved = saveConsentList(consentList, userName, userID, customerId);
                if (saved) {
                    return "success";
                } else {
                    String errorMsg = I18N.getMsg("dc.privacy.consent.update_failed");
                    logger.log(Level.SEVERE, errorMsg);
                    return errorMsg;
                }
            }
            catch(JSONException e){
                // Malformed JSON is reported to the caller with the same localized failure text
                // used when the save itself fails.
                logger.log(Level.SEVERE, "Error parsing Json while saving consent details " + consentDetails, e);
                try {
                    return I18N.getMsg("dc.privacy.consent.update_failed");
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Error while getting i18n value", e);
                    return "success";
                }
            }catch(Exception e){
                logger.log(Level.SEVERE,"Error while saving consent details( " + consentDetails + ") {userId" + userID + "}", e);
            }
        }
        return "success";
    }

    /**
     * Saves one consent in its own transaction and returns true only after the commit succeeds.
     */
    public static boolean saveConsentValue(Long userId, boolean status, Long consent_id, Long customerId) {
        TransactionManager transactionManager = startTransaction();
        if(transactionManager == null){
            logger.log(Level.SEVERE,"Unable to get Transaction Manager Instance");
            return false;
        }
        try {
            JSONObject con = ConsentsUtil.getConsent(consent_id);
            String consentDesc = "";
               // If the consent record is missing, the description stays empty and the save goes
               // ahead; saveConsentList rolls back in the same case.
               if(con!=null){
                   consentDesc = con.getString("CONSENT_DESCRIPTION") ;
            }

            int consentStatus;
            int eventId;
            String consentState;

            // Common consents are recorded as enabled or disabled, and all others as approved or
            // denied. For example, a common consent with status false gets code 4 and
            // EVENT_CONSENT_DISABLED, and a non-common one gets code 2 and EVENT_CONSENT_DENIED.
            if(ConsentsUtil.isCommonConsent(consent_id)){
                    if(status){
                        consentStatus = 3;
                        eventId = EventConstant.EVENT_CONSENT_ENABLED;
                        consentState = I18N.getMsg("dc.common.ENABLED");
                    }else {
                        consentStatus = 4;
                        eventId = EventConstant.EVENT_CONSENT_DISABLED;
                        consentState = I18N.getMsg("dc.common.Disabled");
                    }
                }else if(status){
                    consentStatus = 1;
                    eventId = EventConstant.EVENT_CONSENT_APPROVED;
                    consentState = I18N.getMsg("dc.common.APPROVED");
                }else {
                    consentStatus = 2;
                    eventId = EventConstant.EVENT_CONSENT_DENIED;
                    consentState = I18N.getMsg("dc.privacy.denied");
                }

            String userName = SYMClientUtil.getUserNameforUserID(userId);

            String remarksParam = I18N.getMsg(consentDesc)+ REMARK_DELIMITER+consentState+REMARK_DELIMITER+userName;
            JSONObject consentEventDetails = new JSONObject();
            consentEventDetails.put("event_id",eventId);
            consentEventDetails.put("remarks","dc.privacy.consent.remark.update");
            consentEventDetails.put("remarksArgs",remarksParam);

            // Only code 1000 counts as success; any other code rolls back the transaction.
            int code = ConsentStatusUtil.saveConsentStatus(userId, consentStatus, consent_id, consentEventDetails, customerId);
            if (1000 != code) {
                logger.log(Level.SEVERE, "Error while saving the consent(" + consent_id + ") with status(" + status + ") ErrorCode(" + code + ")");
                rollBackTransaction(transactionManager);
                return false;
            }
            logger.info("Consent(" + consent_id + ") with status(" + status + ") Saved Successfully");
            // commitTransaction rethrows on failure; the generic catch below then logs the error,
            // rolls back and returns false.
            commitTransaction(transactionManager);
            return true;
        }catch(DataAccessException e){
            logger.log(Level.SEVERE, "Data Access Error While saving consent {userId=" + userId + "}", e);
            rollBackTransaction(transactionManager);
            return false;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Error While saving consentList {userId=" + userId + "}", e);
            rollBackTransaction(transactionManager);
            return false;
        }
    }

    /**
     * Saves or deletes every entry in one all-or-nothing transaction. Each entry must have "id",
     * "status" and "isDelete"; a missing key throws, which rolls back everything. An empty array
     * commits an empty transaction and returns true.
     */
    public static boolean saveConsentList(JSONArray consentList, String userName, Long userId, Long customerId){
        TransactionManager transactionManager = startTransaction();
        if(transactionManager == null){
            logger.log(Level.SEVERE,"Unable to get Transaction Manager Instance");
            return false;
        }
        try {
            for (int i = 0; i < consentList.length(); i++) {
                JSONObject consent = consentList.getJSONObject(i);

                Long consentId = consent.getLong("id");
                boolean status = consent.getBoolean("status");
                boolean isDelete = consent.getBoolean("isDelete");
				// A delete only requires the delete call to return 1000. It skips the consent
				// lookup, the audit remark and the status save; "status" must still be present
				// because it is read first.
				if(isDelete){
					int resultCode = ConsentStatusUtil.deleteConsentStatusDetails(consentId);
					if(resultCode != 1000){
						logger.log(Level.INFO,"Unable to Delete Consent Id"+consentId);
						rollBackTransaction(transactionManager);
						return false;
					}
					logger.log(Level.INFO,"Consent Id "+consentId+" Deleted");
					continue;
				}
                JSONObject con = ConsentsUtil.getConsent(consentId);
                String consentDesc = "";
                // An unknown consent id aborts the whole list, including entries already processed
                // in this transaction.
                if(con == null){
                    logger.log(Level.SEVERE,"Unable to retrive consent(" + consentId + ") details {userId=" + userId + "}");
                    rollBackTransaction(transactionManager);
                    return false;
                }
                // Category 1 consents also switch the server setting named by their group. This
                // happens before the status is saved for that entry.
                if (con.getInt("CONSENT_CATEGORY")==1){

                    String consentGroup = con.getString("CONSENT_GROUP_NAME");
                    DCApiFactoryProvider.getDcServerSettingUtilAPI().changeServerSettings(consentGroup,status);
                            }
                consentDesc = con.getString("CONSENT_DESCRIPTION");


                String consentName = con.getString("CONSENT_NAME");
                int consentStatus;
                int eventId;
                String consentState;
                // Enabled/disabled codes are chosen here by consent name, whereas saveConsentValue
                // asks ConsentsUtil.isCommonConsent.
                if(consentName.equals("UploadDBLog") || consentName.equals("CollectUsage") || consentName.equals("ShareSWDetails")){
                    if(status){
                        consentStatus = 3;
                        eventId = EventConstant.EVENT_CONSENT_ENABLED;
                        consentState = I18N.getMsg("dc.common.ENABLED");
                    }else {
                        consentStatus = 4;
                        eventId = EventConstant.EVENT_CONSENT_DISABLED;
                        consentState = I18N.getMsg("dc.common.Disabled");
                    }
                }else if(status){
                    consentStatus = 1;
                    eventId = EventConstant.EVENT_CONSENT_APPROVED;
                    consentState = I18N.getMsg("dc.common.APPROVED");
                }else {
                    consentStatus = 2;
                    eventId = EventConstant.EVENT_CONSENT_DENIED;
                    consentState = I18N.getMsg("dc.privacy.denied");
                }

                String remarksParam = I18N.getMsg(consentDesc) + REMARK_DELIMITER+consentState+REMARK_DELIMITER + userName;
                JSONObject consentEventDetails = new JSONObject();
                consentEventDetails.put("event_id", eventId);
                consentEventDetails.put("remarks", "dc.privacy.consent.remark.update");
                consentEventDetails.put("remarksArgs", remarksParam);

                // The result is checked for each entry, so the first failure stops the loop and
                // rolls back earlier saves.
                int code = ConsentStatusUtil.saveConsentStatus(userId, consentStatus, consentId, consentEventDetails, customerId);
                if (1000 != code) {
                    logger.log(Level.SEVERE, "Error while saving the consent(" + consentId + ") with status(" + status + ") ErrorCode(" + code + ")");
                    rollBackTransaction(transactionManager);
                    return false;
                }
                logger.info("Consent(" + consentId + ") with status(" + status + ") Saved Successfully");
            }
            commitTransaction(transactionManager);
            return true;
        }catch(DataAccessException e){
            logger.log(Level.SEVERE, "Data Access Error While saving consent {userId=" + userId + "}", e);
            rollBackTransaction(transactionManager);
            return false;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Error While saving consentList {userId=" + userId + "}", e);
            rollBackTransaction(transactionManager);
            return false;
        }
    }

    /**
     * STATUS is set to true for stored status 1 and to false for any other non-zero status. Status
     * 0 leaves STATUS absent. An exception stops the loop, and the list is returned annotated only
     * up to that entry.
     */
    public static JSONArray getConsentByGroup(String... groupList){
        JSONArray list = ConsentsUtil.getConsentDetails(groupList);
        try {
            for(int i=0; i<list.length(); i++){
                JSONObject consent = list.getJSONObject(i);
                // CONSENT_ID is read as an int and widened to a Long for the status lookup.
                Long consentId = (long)consent.getInt("CONSENT_ID");
                int status = ConsentStatusUtil.getConsentStatus(consentId);
                if(status != 0){
                    consent.put("STATUS", (status==1));
                }
            }
        }catch (Exception e){
            logger.log(Level.SEVERE, "Error while getting consent by Group(" + Arrays.toString(groupList) + ")", e);
        }
        return list;
    }

    /**
     * Returns a manager with a transaction begun, or null on failure; both callers check for null
     * before doing any work. The NullPointerException catch covers getUserTransaction returning
     * null.
     */
    private static TransactionManager startTransaction()
    {
        TransactionManager transactionManager = SyMUtil.getUserTransaction();
        try
        {
            transactionManager.begin();
            return transactionManager;
        } catch(NotSupportedException nse) {
            logger.log(Level.SEVERE,"Exception in transaction manager" + nse);
            return null;
        } catch(SystemException systemException) {
            logger.log(Level.SEVERE,"Exception in transaction manager" + systemException);
            return null;
        } catch(NullPointerException nullExp) {
            logger.log(Level.SEVERE,"transaction manager is null" + nullExp);
            return null;
        }
    }
    /**
     * Rollback failures are only logged, so callers still return false as planned.
     */
    private static void rollBackTransaction(TransactionManager transactionManager)
    {
        logger.log(Level.INFO,"Transaction going to rollback...");
        try
        {
            transactionManager.rollback();
        } catch(SystemException s) {
            logger.log(Level.SEVERE,"Exception while rolling back the transaction" + s);
        }
    }

    /**
     * Logs and rethrows, so the caller's catch blocks can roll back and report failure.
     */
    private static void commitTransaction(TransactionManager transactionManager) throws Exception
    {
        try
        {
            transactionManager.commit();
        } catch(Exception e) {
            logger.log(Level.SEVERE,"Exception while committing the transaction" + e);
            throw e;
        }
    }
}
