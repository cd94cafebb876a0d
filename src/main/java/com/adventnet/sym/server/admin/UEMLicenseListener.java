/*
 * On every license change, rebuilds modern-management scope for all existing logins. One query
 * joins AaaAccount to UsersRoleMapping and AaaLoginExtn on LOGIN_ID. For each AaaLoginExtn row,
 * the login's scope and id go to UEMDeviceHandler.getTechnicaianCustomerDeviceMap, and the
 * resulting technician-to-customer-to-device map is passed to RBDAUtil.addOrUpdateModernMgmtScope.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.mdm.server.role.RBDAUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UEMLicenseListener implements LicenseListener {

    Logger logger = Logger.getLogger(UEMLicenseListener.class.getName());

    /**
     * The event's contents are ignored, so every license change, whatever its kind, triggers the
     * full rebuild.
     */
    @Override
    public void licenseChanged(LicenseEvent licenseEvent) {
        createCGForExistingUsers();
    }

    private void createCGForExistingUsers() {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaAccount"));
            Join join1 = new Join("AaaAccount", "UsersRoleMapping", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 1);
            selectQuery.addJoin(join1);
            Join join2 = new Join("AaaAccount", "AaaLoginExtn", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 1);
            selectQuery.addJoin(join2);
            selectQuery.addSelectColumn(new Column("AaaAccount", "ACCOUNT_ID"));
            // Selecting every AaaLoginExtn column gives each row the LOGIN_ID and SCOPE values
            // read in the loop below.
            selectQuery.addSelectColumn(new Column("AaaLoginExtn", "*"));

            DataObject dataObj = DataAccess.get(selectQuery);
            // Logs the generated SQL and the whole fetched DataObject at INFO, so this line grows
            // with the number of accounts.
            logger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(selectQuery)+dataObj);
            Iterator accountIterator = dataObj.getRows("AaaLoginExtn");
            while (accountIterator.hasNext()) {
                Row accountRow = (Row) accountIterator.next();
                // These are unboxing casts: a null LOGIN_ID or SCOPE throws here, which ends the
                // loop for all remaining logins.
                long loginID = (Long) accountRow.get("LOGIN_ID");
                int scope = (Integer) accountRow.get("SCOPE");
                Map<Long,Map<Long,List<Long>>> techniciansCustomerDeviceMap = UEMDeviceHandler.getTechnicaianCustomerDeviceMap(scope, loginID);
                RBDAUtil.getInstance().addOrUpdateModernMgmtScope(techniciansCustomerDeviceMap,Boolean.TRUE);
            }
        } catch (Exception ex) {
            // The try wraps the whole loop, so one failing login stops the rest; the error is only
            // logged and never reaches the license framework.
            logger.log(Level.WARNING, "Exception while rolehaldeForLicenseChage method ", ex);
        }
    }
}
