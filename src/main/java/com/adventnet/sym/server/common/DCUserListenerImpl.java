/*
 * Reacts to user account events by clearing data tied to the user. A role or scope change drops
 * the user's SoM summary mapping rows. A user deletion removes that user's non-root domain
 * credentials that nothing else uses. Then, outside MSP setups, it strips the user's addresses
 * from the agent-install retry alert list and from the default customer's SoM mail recipients. An
 * admin user deletion runs only the two email cleanups. Each handler catches and logs its own
 * failures, so nothing is thrown back to the code that raised the event.
 */
package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCUserListenerImpl extends AbstractUserListener
{
    private static Logger logger;
    
    static {
        DCUserListenerImpl.logger = Logger.getLogger(DCUserListenerImpl.class.getName());
    }
    
    @Override
    public void userModified(final UserEvent userEvent) {
        // Only these two kinds of change clear the mapping; other edits leave it in place, and the
        // rows are only removed here, not rebuilt.
        if (userEvent.isUserRoleChanged || userEvent.isUserScopeChanged) {
            try {
                SyMUtil.getPersistence().delete(new Criteria(new Column("UserSoMSummaryMapping", "LOGIN_ID"), (Object)userEvent.loginID, QueryConstants.EQUAL));
            }
            catch (final DataAccessException ex) {
                // A failed delete is logged and swallowed, so the user edit itself still
                // completes.
                DCUserListenerImpl.logger.log(Level.SEVERE, "Exception in deleting the User SoM Summary Mapping for Logind id " + userEvent.loginID, (Throwable)ex);
            }
        }
    }
    
    @Override
    public void userDeleted(final UserEvent userEvent) {
        final Long loginID = userEvent.loginID;
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(Table.getTable("Credential"));
            query.addSelectColumn(new Column("Credential", "*"));
            // Both joins are inner joins, so only credentials that have a domain relation row and
            // a user mapping row are returned.
            query.addJoin(new Join("Credential", "ManagedDomainCredentialRel", new String[] { "CREDENTIAL_ID" }, new String[] { "CREDENTIAL_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("Credential", "UserCredentialMapping", new String[] { "CREDENTIAL_ID" }, new String[] { "CREDENTIAL_ID" }, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("ManagedDomainCredentialRel", "IS_ROOT"), (Object)1, QueryConstants.NOT_EQUAL));
            // The second setCriteria replaces the first with the AND of both conditions, so rows
            // must have IS_ROOT other than 1 and belong to the deleted user's ID.
            query.setCriteria(query.getCriteria().and(new Criteria(Column.getColumn("UserCredentialMapping", "USER_ID"), (Object)userEvent.userID, QueryConstants.EQUAL)));
            final DataObject credDO = SyMUtil.getPersistence().get(query);
            final DCCredentialManager credMgr = new DCCredentialManager();
            if (!credDO.isEmpty()) {
                final List<Long> credIds = DBUtil.getColumnValuesAsList(credDO.getRows("Credential"), "CREDENTIAL_ID");
                DCUserListenerImpl.logger.log(Level.WARNING, "User Is deleted " + userEvent.userName + ", hence credential IDs to delete were " + credIds);
                for (final Long credId : credIds) {
                    final List<String> credUsages = new ArrayList<String>();
                    // The OSD status is fetched for every credential, before the in-use check, so
                    // an exception here ends the whole loop.
                    final int credentialStatusInOSD = DCApiFactoryProvider.getDCOSDApi().credentialStatusInOSD(credId);
                    // A credential is deleted only when isCredentialInUse reports no usage and the
                    // OSD status is exactly 0; any other status keeps it. isCredentialInUse fills
                    // credUsages, which is why a fresh list is made for each credential and logged
                    // when it is kept.
                    if (!credMgr.isCredentialInUse(credId, credUsages)) {
                        if (credentialStatusInOSD == 0) {
                            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), (Object)credId, QueryConstants.EQUAL));
                        }
                        else {
                            DCUserListenerImpl.logger.log(Level.INFO, "Credential ID " + credId + " has been used in OSDeployment, hence not deleted..");
                        }
                    }
                    else {
                        DCUserListenerImpl.logger.log(Level.INFO, "Credential ID " + credId + " has been used in " + credUsages + ", hence not deleted..");
                    }
                }
            }
            // The email cleanups sit inside the same try as the credential pass, so an exception
            // while handling credentials skips them too.
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                this.deleteUserEmailAgentRetry(userEvent);
                this.deleteUserEmailSoMPolicy(userEvent);
            }
        }
        catch (final Exception e) {
            DCUserListenerImpl.logger.log(Level.WARNING, "Exception Occurred while deleting credential for user  : ", e);
        }
    }
    
    @Override
    public void adminUserDeleted(final UserEvent userEvent) {
        // Unlike userDeleted, no credentials are examined here; only the two email cleanups run,
        // and only outside MSP mode.
        if (!CustomerInfoUtil.getInstance().isMSP()) {
            this.deleteUserEmailAgentRetry(userEvent);
            this.deleteUserEmailSoMPolicy(userEvent);
        }
    }
    
    /**
     * Removes the deleted user's primary and additional addresses from the comma-separated
     * ALERT_EMAIL_ID of the retry agent config, adding the alternate address when something was
     * removed. For example, "a@x, b@x" with user address a@x and alternate c@x becomes "b@x,c@x";
     * if no stored address matches, nothing is written.
     */
    public void deleteUserEmailAgentRetry(final UserEvent userEvent) {
        try {
            DCUserListenerImpl.logger.log(Level.INFO, "Entered deleteUserEmailAgentRetry to delete email from Agent Installation Retry Settings of the deleted user :" + userEvent.userID);
            final AgentUtil agentUtil = new AgentUtil();
            final DataObject retryAgentDO = agentUtil.getRetryAgentConfigDO();
            final String emailID = (String)userEvent.userContactInfo.get("EMAILID");
            List additionalEmailList = (ArrayList)userEvent.userContactInfo.get("additionalEmailIDsList");
            final String alternameEmail = (String)userEvent.userContactInfo.get("alternateEmail");
            if (additionalEmailList == null) {
                additionalEmailList = new ArrayList();
            }
            // The primary address joins the additional ones, so each stored entry is checked
            // against all of the user's addresses.
            additionalEmailList.add(emailID);
            if (!additionalEmailList.isEmpty() && retryAgentDO != null && !retryAgentDO.isEmpty()) {
                // Only the first RetryAgentConfig row of the data object is read and updated.
                final Row retryAgentRow = retryAgentDO.getRow("RetryAgentConfig");
                String emailIDs = (String)retryAgentRow.get("ALERT_EMAIL_ID");
                boolean isChanged = false;
                List emailArrayList = null;
                if (emailIDs != null && !emailIDs.isEmpty()) {
                    DCUserListenerImpl.logger.log(Level.INFO, "Notofication Email Configured for Agent Retry...");
                    emailArrayList = new ArrayList(Arrays.asList(emailIDs.split(",")));
                    final List finalEmailArrayList = new ArrayList();
                    final int length = emailArrayList.size();
                    for (int i = 0; i < length; ++i) {
                        String emailFromDB = (String)emailArrayList.get(i);
                        // Entries are trimmed before an exact, case-sensitive comparison, and the
                        // trimmed form is what gets written back.
                        emailFromDB = emailFromDB.trim();
                        if (!additionalEmailList.contains(emailFromDB)) {
                            finalEmailArrayList.add(emailFromDB);
                        }
                        else {
                            DCUserListenerImpl.logger.log(Level.INFO, "Removing Email ID : " + emailFromDB);
                            isChanged = true;
                        }
                    }
                    if (isChanged) {
                        // The alternate is appended once, at the end, and only if it was not
                        // already among the stored entries as split.
                        if (alternameEmail != null && !alternameEmail.equalsIgnoreCase("") && !emailArrayList.contains(alternameEmail)) {
                            finalEmailArrayList.add(alternameEmail);
                        }
                        // The kept entries are rejoined with bare commas; if every entry was
                        // removed and there is no alternate, an empty string is stored.
                        emailIDs = "";
                        for (int i = 0; i < finalEmailArrayList.size(); ++i) {
                            emailIDs += finalEmailArrayList.get(i);
                            if (i != finalEmailArrayList.size() - 1) {
                                emailIDs += ",";
                            }
                        }
                        DCUserListenerImpl.logger.log(Level.INFO, "Atleast one Email removed, updating in DB");
                        retryAgentRow.set("ALERT_EMAIL_ID", emailIDs);
                        retryAgentDO.updateRow(retryAgentRow);
                        SyMUtil.getPersistence().update(retryAgentDO);
                    }
                }
            }
        }
        catch (final Exception e) {
            DCUserListenerImpl.logger.log(Level.WARNING, "Exception Occurred while deleting Email for Retry Agent Install  : ", e);
        }
    }
    
    /**
     * Updates the default customer's SoM recipient rows in EMailAddr. The first row matching one
     * of the deleted user's addresses is rewritten to the alternate address, when one is given and
     * not already configured for the customer, and every other matching row is deleted. For
     * example, rows a@x and b@x, both the user's, with alternate c@x, end as a single c@x row.
     */
    public void deleteUserEmailSoMPolicy(final UserEvent userEvent) {
        try {
            DCUserListenerImpl.logger.log(Level.INFO, "Entered deleteUserEmailSoMPolicy to delete email from Agent Installation Retry Settings of the deleted user :" + userEvent.userID);
            boolean isUpdated = false;
            final String emailID = (String)userEvent.userContactInfo.get("EMAILID");
            List additionalEmailList = (ArrayList)userEvent.userContactInfo.get("additionalEmailIDsList");
            final String alternateEmail = (String)userEvent.userContactInfo.get("alternateEmail");
            if (additionalEmailList == null) {
                additionalEmailList = new ArrayList();
            }
            additionalEmailList.add(emailID);
            final AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
            final DataObject mailAddrDO = mailGenerator.getCustomerEMailAddressDO(CustomerInfoUtil.getInstance().getDefaultCustomer(), "SoM");
            if (mailAddrDO != null && !mailAddrDO.isEmpty()) {
                // This list is read once before the loop, so rewriting a row does not affect later
                // checks; isUpdated is what stops a second replacement.
                final List customerEmailList = new ArrayList(Arrays.asList(mailGenerator.getEMailAddressArray(mailGenerator.getCustomerEMailAddress(CustomerInfoUtil.getInstance().getDefaultCustomer(), "SoM"))));
                DCUserListenerImpl.logger.log(Level.INFO, "Email Configured for SoM Policy");
                final Iterator mailAddrItr = mailAddrDO.getRows("EMailAddr");
                while (mailAddrItr.hasNext()) {
                    final Row mailAddrRow = (Row)mailAddrItr.next();
                    String mailAddr = (String)mailAddrRow.get("EMAIL_ADDR");
                    // Trimmed only for the exact, case-sensitive match; a row keeps its stored
                    // value unless it is replaced.
                    mailAddr = mailAddr.trim();
                    if (additionalEmailList.contains(mailAddr)) {
                        if (!isUpdated && alternateEmail != null && !alternateEmail.equalsIgnoreCase("") && !customerEmailList.contains(alternateEmail)) {
                            mailAddrRow.set("EMAIL_ADDR", (Object)alternateEmail);
                            mailAddrDO.updateRow(mailAddrRow);
                            isUpdated = true;
                        }
                        else {
                            mailAddrItr.remove();
                            mailAddrDO.deleteRow(mailAddrRow);
                            isUpdated = true;
                        }
                    }
                }
            }
            // isUpdated can only become true inside the non-empty branch, so mailAddrDO is
            // non-null when it is saved.
            if (isUpdated) {
                DCUserListenerImpl.logger.log(Level.INFO, "Atleast One Email was deleted, going to Update DB");
                SyMUtil.getPersistence().update(mailAddrDO);
            }
        }
        catch (final Exception e) {
            DCUserListenerImpl.logger.log(Level.WARNING, "Exception Occurred while deleting Email for SoM Policy : ", e);
        }
    }
}
