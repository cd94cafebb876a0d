/*
 * Dispatch actions that track, per user, whether the product update notification has been seen.
 * notifyCustomer writes a plain "true" or "false" to the response. It writes "false" only when
 * there is no non-empty unique_id in the fixes file, "showVersionMsg" is "true" and the current
 * login has no NotifiedUserForUpdates row. removeNotificationIcon increments the user's click
 * count and, unless "showVersionMsg" is null or "false", inserts that login row. After that, later
 * notifyCustomer calls for the same login answer "true".
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class NotifyUpdates extends DispatchAction {

    public ActionForward notifyCustomer(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {

        String responseText = new String();
        String showUpdate = new String();
        // The file is read from conf/JarTracker under the installation directory, and a missing
        // file is treated as having no unique_id.
        String uniqueIDFileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "JarTracker" + File.separator + "fixes_id.properties";
        Properties unique_props = new Properties();
        File uniqueIDFile = new File(uniqueIDFileName);
        Boolean hasCustomPPM = Boolean.FALSE;
        if(uniqueIDFile.exists()) {
            try (FileReader uniqueIDReader = new FileReader(uniqueIDFile)) {
                unique_props.load(uniqueIDReader);
            }
            String issueIdsString = unique_props.getProperty("unique_id");
            // A non-empty unique_id makes the method skip the update parameter and database checks
            // and answer "true".
            if (issueIdsString != null && !issueIdsString.isEmpty()) {
                hasCustomPPM = Boolean.TRUE;
            }
        }
        if(!hasCustomPPM) {
            showUpdate = UpdatesParamUtil.getUpdParameter("showVersionMsg");
            if (showUpdate != null) {
                // The comparison ignores case, and any value other than "true" answers "true".
                if(showUpdate.equalsIgnoreCase("true")) {
                    Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                    // The whole table is fetched with no criteria, and getRow then filters it in
                    // memory by the current login ID.
                    DataObject updParamsDO = DataAccess.get("NotifiedUserForUpdates", (Criteria) null);
                    Criteria criteria = new Criteria(Column.getColumn("NotifiedUserForUpdates", "LOGIN_ID"),loginID,QueryConstants.EQUAL,false);
                    Row updParamRow = updParamsDO == null ? null : updParamsDO.getRow("NotifiedUserForUpdates", criteria);
                    // "false" is written only when no row matches this login, meaning it has not
                    // yet been recorded by removeNotificationIcon.
                    if(updParamRow == null){
                        responseText = "false";
                    } else {
                        responseText = "true";
                    }
                } else {
                    responseText = "true";
                }
            } else {
                responseText = "true";
            }
        } else {
            responseText = "true";
        }
        // The answer is written straight to the response body rather than rendered through a page
        // forward.
        response.getWriter().print(responseText);
        return actionmapping.findForward(null);
    }

    public ActionForward removeNotificationIcon(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String showUpdate = UpdatesParamUtil.getUpdParameter("showVersionMsg");
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        DataObject updParamsDO = null;
        Row r;
        long no_of_clicks = 0;
        // Clicks are keyed by user ID, while the notified flag below is keyed by login ID.
        Criteria c1 = new Criteria(Column.getColumn("CheckforUpdatesUserClicks", "USER_ID"), userID, QueryConstants.EQUAL, false);
        updParamsDO = DataAccess.get("CheckforUpdatesUserClicks", c1);
        // The first click creates a row with a count of 1, and later clicks add one each, so a
        // stored 4 becomes 5.
        if (updParamsDO.isEmpty()) {
            Row r1 = new Row("CheckforUpdatesUserClicks");
            r1.set("USER_ID", userID);
            r1.set("NO_OF_CLICKS", ++no_of_clicks);
            updParamsDO.addRow(r1);
        } else {
            r = updParamsDO.getRow("CheckforUpdatesUserClicks", c1);
            // The stored NO_OF_CLICKS value is cast to Long.
            no_of_clicks = (Long) r.get("NO_OF_CLICKS");
            no_of_clicks += 1;
            r.set("NO_OF_CLICKS", no_of_clicks);
            updParamsDO.updateRow(r);
        }
        // This persists either the newly added row or the updated count.
        DataAccess.update(updParamsDO);
        // A null "showVersionMsg" skips the login record, and any value other than "false"
        // (ignoring case) records it.
        if(showUpdate != null && !showUpdate.equalsIgnoreCase("false")){
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Criteria criteria = new Criteria(Column.getColumn("NotifiedUserForUpdates", "LOGIN_ID"),loginID,QueryConstants.EQUAL,false);
            updParamsDO = DataAccess.get("NotifiedUserForUpdates", criteria);
            // A row is inserted only when none exists for the login, so repeated calls do not add
            // duplicates.
            if(updParamsDO.isEmpty()){
                r = new Row("NotifiedUserForUpdates");
                r.set("LOGIN_ID", loginID);
                updParamsDO.addRow(r);
                DataAccess.update(updParamsDO);
            }
        }
        return actionmapping.findForward(null);
    }


}
