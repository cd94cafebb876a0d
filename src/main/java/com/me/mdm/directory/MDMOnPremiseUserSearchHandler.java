/*
 * Finds users for search suggestions: a domain name that SyMUtil.isStringEmpty accepts and that is
 * not "MDM" (ignoring case) is served from the synced directory users of that domain, while any
 * other name falls back to the customer's managed users.
 */
package com.me.mdm.directory;

import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.factory.MDMUserSearchAPI;
import com.me.mdm.webclient.directory.ADSyncDataHandler;

import java.util.List;

public class MDMOnPremiseUserSearchHandler implements MDMUserSearchAPI {

    @Override
    public List getUserList(Long customerID, String domainName, String searchString) {
        if (!SyMUtil.isStringEmpty(domainName) && !domainName.equalsIgnoreCase("MDM")) {
            return ADSyncDataHandler.getInstance().getDirUserListForSuggest(customerID,domainName, searchString);
        }
        return ManagedUserHandler.getInstance().getUserListForSearch(customerID, searchString);
    }
    
}
