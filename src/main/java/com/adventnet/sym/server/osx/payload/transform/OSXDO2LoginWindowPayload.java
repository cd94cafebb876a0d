/*
 * Builds a login window payload from LoginWindowSettings rows, covering the banner text, the
 * password hint threshold, account visibility, the buttons and the login-policy flags. All sixteen
 * columns are read first, and only then is a fresh payload created and filled through its setters.
 * A cast failure on any column therefore leaves the previous row's payload, or null, as the
 * result. Rows are not merged; the payload from the last row is returned.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXLoginWindowPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2LoginWindowPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXLoginWindowPayload loginwindowpayload = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("LoginWindowSettings");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    // Each column is cast straight to String or Boolean; a value of another type
                    // throws ClassCastException and ends the loop through the catch below.
                    String bannerText = (String) payloadRow.get("BANNER_TEXT");
                    Boolean showUserName = (Boolean) payloadRow.get("SHOW_USER_NAME");
                    Boolean showLocalUsers = (Boolean) payloadRow.get("SHOW_LOCAL_USERS");
                    Boolean showMobileAccounts = (Boolean) payloadRow.get("SHOW_MOBILE_ACCOUNTS");
                    Boolean showNetworkUsers = (Boolean) payloadRow.get("SHOW_NETWORK_USERS");
                    Boolean showAdminUsers = (Boolean) payloadRow.get("SHOW_ADMIN_USERS");
                    Boolean showOthers = (Boolean) payloadRow.get("SHOW_OTHERS");
                    Boolean showSleepButton = (Boolean) payloadRow.get("SHOW_SLEEP_BUTTON");
                    Boolean showRestartButton = (Boolean) payloadRow.get("SHOW_RESTART_BUTTON");
                    Boolean showShutdownButton = (Boolean) payloadRow.get("SHOW_SHUTDOWN_BUTTON");
                    Boolean isAutoLoginDisabled = (Boolean) payloadRow.get("DISABLE_AUTO_LOGIN");
                    Boolean isConsoleLoginEnabled = (Boolean) payloadRow.get("ENABLE_CONSOLE_LOGIN");
                    Boolean adminDisableManagement = (Boolean) payloadRow.get("ADMIN_DISABLE_MANAGEMENT");
                    Boolean CompNameToRecName = (Boolean) payloadRow.get("COMPUTER_NAME_TO_REC_NAME");
                    Boolean isExternalAccEnabled = (Boolean) payloadRow.get("ENABLE_EXTERNAL_ACCOUNTS");
                    Boolean showPasswordHint = (Boolean) payloadRow.get("SHOW_PASSWORD_HINT");
                    
                    loginwindowpayload = new OSXLoginWindowPayload(1, "Desktopcentral", "com.desktopcentral.loginwindow", "LoginWindow Configuration");
                    // A null banner or the placeholder "--" means this setter is not called; any
                    // other string, including an empty one, is set as the banner text.
                    if(bannerText!=null && !bannerText.equalsIgnoreCase("--")){
                        loginwindowpayload.setLoginWindowBannerText(bannerText);
                    }

                    // A null SHOW_PASSWORD_HINT is treated as false. If the hint flag is true, hints appear
                    // after 3 failed attempts; 0 turns them off.
                    if(Boolean.TRUE.equals(showPasswordHint))
                        loginwindowpayload.setPasswordHintsAfter(3);
                    else
                        loginwindowpayload.setPasswordHintsAfter(0);

                    // The remaining flags are handed to their setters as read, nulls included;
                    // only the password hint flag has null treated as false.
                    loginwindowpayload.setAdminMayDisableMCX(adminDisableManagement);
                    loginwindowpayload.setAutoLoginStatus(isAutoLoginDisabled);
                    loginwindowpayload.setComputernametoRecordName(CompNameToRecName);
                    loginwindowpayload.setConsoleAccessStatus(isConsoleLoginEnabled);
                    loginwindowpayload.setExternalAccountStatus(isExternalAccEnabled);
                    loginwindowpayload.setHideAdminUsers(showAdminUsers);
                    loginwindowpayload.setHideLocalUsers(showLocalUsers);
                    loginwindowpayload.setHideMobileAccounts(showMobileAccounts);
                    loginwindowpayload.setIncludeNetworkUser(showNetworkUsers);
                    loginwindowpayload.setShowFullName(showUserName);
                    loginwindowpayload.setShowOther(showOthers);
                    loginwindowpayload.setRestartButtonStatus(showRestartButton);
                    loginwindowpayload.setShutdownButtonStatus(showShutdownButton);
                    loginwindowpayload.setSleepButtonStatus(showSleepButton);
                                  
                 }
            }
         }
         catch(Exception exp){
           // Exceptions are printed and swallowed, so the caller gets either null or whatever
           // payload had been created when the failure happened.
           exp.printStackTrace();
         }
        return loginwindowpayload;
    }
}
