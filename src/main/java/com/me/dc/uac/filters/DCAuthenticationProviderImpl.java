/*
 * Authenticates a servlet request from an API key in the Authorization header, or else from a
 * login ID the auth util access API already holds, and otherwise rejects it with an
 * AUTHENTICATION_FAILED IAMSecurityException. authenticate tries the private key lookup first and
 * falls back to the access API's login ID. It then loads the user's name, domain and user ID, and
 * writes those back to the access API only for key-based logins. Any exception on the way is
 * logged and becomes the same AUTHENTICATION_FAILED error.
 */
package com.me.dc.uac.filters;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.ZSecAuthenticationProviderImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.AuthenticationKeyUtil;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DCAuthenticationProviderImpl extends ZSecAuthenticationProviderImpl {
    private static Logger logger = Logger.getLogger(DCAuthenticationProviderImpl.class.getName());
    @Override
    public boolean authenticate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String authToken = request.getHeader("Authorization");
        try {
            Long loginID = this.getLoginIDIFValidAuthToken(authToken);
            Long loginIDFromMickey = DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();

            // This throw is inside the try, so it is caught and logged below and the equivalent
            // exception is thrown again at the end.
            if (loginIDFromMickey == null && loginID == null) {
                throw new IAMSecurityException("AUTHENTICATION_FAILED", request.getRequestURI(),
         request.getRemoteAddr(), request.getHeader("Referer"));
            }
            boolean isAPILogin = false;
            // A valid key takes precedence over an existing login; only without one is the access
            // API's login ID fetched again and used.
            if (loginID == null) {
                loginID = DCApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            } else {
                isAPILogin = true;
            }
            Map dcUser = DCCoreUserHandler.getLoginDetails(loginID);
            String loginName = (String) dcUser.get("NAME");
            String domainName = (String) dcUser.get("DOMAINNAME");
            Long userID = (Long) dcUser.get("USER_ID");
            //setting in mickey
            if (isAPILogin) {
                DCApiFactoryProvider.getAuthUtilAccessAPI().setUserCredential(loginName, "system", domainName, userID);
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while fetching loginID from Factory Provider", ex);
        }
        
        throw new IAMSecurityException("AUTHENTICATION_FAILED", request.getRequestURI(),
         request.getRemoteAddr(), request.getHeader("Referer"));
    }
    private Long getLoginIDIFValidAuthToken(String authToken) {
        Long loginID = null;
        // A missing or whitespace-only header skips the key check and yields null, which sends
        // authenticate to the fallback.
        if (authToken == null || authToken.trim().equals("")) {
            return null;
        }
        // A null or empty result leaves loginID null, exactly like having no key.
        DataObject authDO = AuthenticationKeyUtil.getInstance().authenticateAPIKey(authToken, "301");

        try {
            if (authDO != null && !authDO.isEmpty()) {
                Row authRow = authDO.getRow("APIKeyDetails");
                loginID = (Long) authRow.get("LOGIN_ID");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while fetching loginID from AuthToken", ex);
        }
        return loginID;

    }
    
}
