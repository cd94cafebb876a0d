/*
 * Strips a deleted user's email addresses from the EMailAddr recipients of three notification
 * modules: server startup failure, scheduled DB backup and maintenance window. Both normal and
 * admin deletions go through handleForUserDeletion, which builds one removal list from the primary
 * and additional addresses. It passes that list, with the optional alternate address, to
 * removeORReplaceEmailFromEMailAddrTble for each module in turn. That method rewrites each row's
 * comma-separated list through replaceEmailAddress or removeEmailAddress, deletes rows left empty,
 * and saves only when something changed.
 */
package com.adventnet.sym.server.common;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class ServerUserListenerImpl extends AbstractUserListener
{
    private static Logger logger;
    
    static {
        ServerUserListenerImpl.logger = Logger.getLogger(ServerUserListenerImpl.class.getName());
    }
    
    @Override
    public void userDeleted(final UserEvent userEvent) {
        this.handleForUserDeletion(userEvent);
    }
    
    @Override
    public void adminUserDeleted(final UserEvent userEvent) {
        this.handleForUserDeletion(userEvent);
    }
    
    public void handleForUserDeletion(final UserEvent userEvent) {
        try {
            ServerUserListenerImpl.logger.log(Level.INFO, "########################### Entering for server user delete listener! ######################");
            final HashMap userContactInfo = userEvent.userContactInfo;
            final String emailID = (String)userContactInfo.get("EMAILID");
            // With no additional list in the contact info, a new empty list is used, so the
            // removal list holds at least the primary address.
            final List doRemoveEmailList = userContactInfo.containsKey("additionalEmailIDsList") ? (ArrayList)userContactInfo.get("additionalEmailIDsList") : new ArrayList();
            final String alternateEmail = (String)userContactInfo.get("alternateEmail");
            doRemoveEmailList.add(emailID);
            ServerUserListenerImpl.logger.log(Level.INFO, "Going to remove server startup failure email notification.");
            // Each module call catches its own exceptions, so a failure for one module does not
            // stop the next one.
            this.removeORReplaceEmailFromEMailAddrTble("ServerStartupFailure", alternateEmail, doRemoveEmailList);
            ServerUserListenerImpl.logger.log(Level.INFO, "Going to remove schedule db backup email notification.");
            this.removeORReplaceEmailFromEMailAddrTble("DBBackup", alternateEmail, doRemoveEmailList);
            ServerUserListenerImpl.logger.log(Level.INFO, "Going to remove maintenance window email notification.");
            this.removeORReplaceEmailFromEMailAddrTble("MaintenanceWindow", alternateEmail, doRemoveEmailList);
            ServerUserListenerImpl.logger.log(Level.INFO, "########################### Ends for server user delete listener! ######################");
        }
        catch (final Exception e) {
            ServerUserListenerImpl.logger.log(Level.SEVERE, "Exception occurred  : ", e);
        }
    }
    
    public void removeORReplaceEmailFromEMailAddrTble(final String module, final String alternateEmail, final List doRemoveEmailList) {
        try {
            final DataObject emailAddDO = SyMUtil.getEmailAddDO(module);
            if (emailAddDO == null || emailAddDO.isEmpty()) {
                ServerUserListenerImpl.logger.log(Level.INFO, "No rows found for '" + module + "' module.");
            }
            else {
                boolean updateActionNeeded = false;
                // A non-blank alternate turns every match into a replacement; a null or empty one
                // means plain removal.
                final boolean isReplaceAction = alternateEmail != null && !alternateEmail.equalsIgnoreCase("");
                final List lowerRemoveEmailList = new ArrayList();
                for (final Object entry : doRemoveEmailList) {
                    // Removal entries are lowercased so matching ignores case; null entries stay
                    // null.
                    lowerRemoveEmailList.add(entry == null ? null : entry.toString().toLowerCase());
                }
                final Iterator rows = emailAddDO.getRows("EMailAddr");
                while (rows.hasNext()) {
                    final Row emailRow = (Row)rows.next();
                    // The stored value and the list entries are both lowercased before matching.
                    final String emailAddressInTable = emailRow.get("EMAIL_ADDR").toString().toLowerCase();
                    final String newEmailAddress = isReplaceAction ? this.replaceEmailAddress(emailAddressInTable, lowerRemoveEmailList, alternateEmail) : this.removeEmailAddress(emailAddressInTable, lowerRemoveEmailList);
                    // A row whose list becomes empty is deleted, an unchanged row is skipped, and
                    // any other row is rewritten. The new value comes from lowercased, trimmed
                    // entries joined without spaces, so "a@x, b@x" with nothing removed still
                    // returns "a@x,b@x", differs, and is written back.
                    if (!emailAddressInTable.equalsIgnoreCase(newEmailAddress) && newEmailAddress.equalsIgnoreCase("")) {
                        emailAddDO.deleteRow(emailRow);
                        updateActionNeeded = true;
                    }
                    else {
                        if (emailAddressInTable.equalsIgnoreCase(newEmailAddress)) {
                            continue;
                        }
                        emailRow.set("EMAIL_ADDR", (Object)newEmailAddress);
                        emailAddDO.updateRow(emailRow);
                        updateActionNeeded = true;
                    }
                }
                if (updateActionNeeded) {
                    // All deletions and updates gathered for the module are saved in one update
                    // call.
                    DataAccess.update(emailAddDO);
                    ServerUserListenerImpl.logger.log(Level.INFO, "Email address removed for '" + module + "' module.");
                }
                else {
                    ServerUserListenerImpl.logger.log(Level.INFO, "There are no action required for '" + module + "' module.");
                }
            }
        }
        catch (final Exception e) {
            ServerUserListenerImpl.logger.log(Level.SEVERE, "Exception occurred  : ", e);
        }
    }
    
    /**
     * Walks the stored list in order, trimming each entry. The first entry found in the removal
     * list becomes alternateEmail and later matches are dropped, so "a,b,d" with removal list
     * {a,d} and alternate c gives "c,b". The alternate is not checked against entries already
     * present.
     */
    public String replaceEmailAddress(final String existsEmailAddress, final List doRemoveEmailList, final String alternateEmail) throws Exception {
        final List<String> existsList = Arrays.asList(existsEmailAddress.split(","));
        final List<String> newEmailAddress = new ArrayList<String>();
        boolean alternateEmailAdded = false;
        for (final String iterator : existsList) {
            final String email = iterator.trim();
            if (doRemoveEmailList.contains(email)) {
                if (alternateEmailAdded) {
                    continue;
                }
                newEmailAddress.add(alternateEmail);
                alternateEmailAdded = true;
            }
            else {
                newEmailAddress.add(email);
            }
        }
        return listToString(newEmailAddress);
    }
    
    /**
     * Keeps, in order, the trimmed entries not in the removal list: "a, b" with removal {a} gives
     * "b", and removing every entry gives "".
     */
    public String removeEmailAddress(final String existsEmailAddress, final List doRemoveEmailList) throws Exception {
        final List<String> existsList = Arrays.asList(existsEmailAddress.split(","));
        final List<String> newEmailAddress = new ArrayList<String>();
        for (final String iterator : existsList) {
            final String email = iterator.trim();
            if (!doRemoveEmailList.contains(email)) {
                newEmailAddress.add(email);
            }
        }
        return listToString(newEmailAddress);
    }
    
    /**
     * Joins with a bare comma; an empty list yields the empty string, which the caller treats as a
     * row to delete.
     */
    public String listToString(final List<String> list) throws Exception {
        return StringUtils.join((Iterator)list.iterator(), ",");
    }
}
