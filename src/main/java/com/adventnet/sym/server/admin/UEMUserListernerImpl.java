/*
 * Keeps modern-management scope in step with user changes. On add and on modify, it builds the
 * technician-customer-device map from the event's scope and login id and passes it to
 * RBDAUtil.addOrUpdateModernMgmtScope. Any failure is logged at SEVERE instead of being
 * propagated, and deletion does nothing.
 */
package com.adventnet.sym.server.admin;

import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.devicemanagement.framework.server.authentication.AbstractUserListener;
import com.me.devicemanagement.framework.server.authentication.UserEvent;
import com.me.mdm.server.role.RBDAUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UEMUserListernerImpl extends AbstractUserListener {
    /**
     * Shares the named MDMModernMgmtLogger rather than using a logger named after this class.
     */
    Logger logger = Logger.getLogger("MDMModernMgmtLogger");
    @Override
    public void userAdded(UserEvent userEvent) {
        int scope = userEvent.scope;
        long loginId = userEvent.loginID;
        try{
            Map<Long,Map<Long,List<Long>>> techniciansCustomerDeviceMap = UEMDeviceHandler.getTechnicaianCustomerDeviceMap(scope,loginId);
            RBDAUtil.getInstance().addOrUpdateModernMgmtScope(techniciansCustomerDeviceMap,Boolean.TRUE);
        }catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while adding modern mgmt scope during user added with loginId-"+loginId,ex);
        }
    }

    @Override
    public void userDeleted(UserEvent userEvent) {
    }

    /**
     * Runs the same steps as userAdded, recomputing the user's scope from the event's current
     * scope value; its failure message still reads "user added", which matters when searching
     * logs.
     */
    @Override
    public void userModified(UserEvent userEvent) {
        
        int scope = userEvent.scope;
        long loginId = userEvent.loginID;
        try{
            Map<Long,Map<Long,List<Long>>> techniciansCustomerDeviceMap = UEMDeviceHandler.getTechnicaianCustomerDeviceMap(scope,loginId);
            RBDAUtil.getInstance().addOrUpdateModernMgmtScope(techniciansCustomerDeviceMap,Boolean.TRUE);
        }catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while adding modern mgmt scope during user added with loginId-"+loginId,ex);
        }
        
    }
}
