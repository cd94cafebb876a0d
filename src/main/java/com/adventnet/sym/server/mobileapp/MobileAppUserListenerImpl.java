/*
 * Keeps mobile app login rows and the cached login summary in step with user add and delete events
 * from the authentication framework.
 */
package com.adventnet.sym.server.mobileapp;

import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MobileAppUserListenerImpl extends AbstractUserListener {

    private static Logger logger = Logger.getLogger(MobileAppUserListenerImpl.class.getName());

    public MobileAppUserListenerImpl() {
        logger.log(Level.INFO, "Registering MobileAppUserListenerImpl..");
    }

    @Override
    public void userAdded(UserEvent userEvent) {
        // A new login gets a row with both app flags unset, because the agent NONE matches neither
        // platform. The cache is then refreshed so it is recomputed with the new row present.
        Long loginID = userEvent.loginID;
        try {
            boolean initialValueForApp =  Boolean.FALSE;
            String userAgent = "NONE";
            MobileAppAPIHandler.getInstance().addOrUpdateMobAppUserLoginDB(loginID, initialValueForApp,userAgent);
            MobileAppAPIHandler.getInstance().updateMobileAppCache();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred : ", e);
        }

    }

    @Override
    public void userDeleted(UserEvent userEvent) {
        try {
            // No row is removed here; a deletion only triggers a cache refresh.
            MobileAppAPIHandler.getInstance().updateMobileAppCache();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting user  : ", e);
        }

    }
}
