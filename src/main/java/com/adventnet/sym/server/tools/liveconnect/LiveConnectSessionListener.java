/*
 * Listens to gateway session lifecycle events and acts only when a session is removed, at which
 * point it clears the live-connect data held for that session's resource. Add and member events
 * are ignored. The resource and customer IDs come from user properties stored on the session, and
 * cleanup runs only when the resource ID is present.
 */
package com.adventnet.sym.server.tools.liveconnect;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.niogateway.core.GatewaySession;
import com.adventnet.sym.server.niogateway.core.GatewaySessionListener;
import com.adventnet.sym.server.niogateway.core.Participant;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveConnectSessionListener implements GatewaySessionListener {

    private static Logger logger = Logger.getLogger("SystemManagerLogger");

    @Override
    public void addSession(final GatewaySession theGatewaySession) {
        //do nothing
    }

    @Override
    public void addMember(final GatewaySession theGatewaySession, final Participant theParticipant) {
        //do nothing
    }

    @Override
    public void removeMember(final GatewaySession theGatewaySession, final Participant theParticipant) {
        //do nothing
    }

    /**
     * The steps run in order and stop at the first exception, which is logged rather than thrown.
     * A failure partway, for example in the process-list delete, leaves the later tables, the
     * tools list and the log entry untouched.
     */
    @Override
    public void removeSession(final GatewaySession theGatewaySession) {
        try {
            // These casts require the properties to be Long values. Any other type raises
            // ClassCastException and skips the whole cleanup.
            Long resourceID = (Long) theGatewaySession.getUserProperty("resource_id");

            Long customerId = (Long) theGatewaySession.getUserProperty("customer_id");

            if(resourceID != null) {
               LiveConnectUtil.getInstance().deleteLiveConnectCache(resourceID);
               Criteria criteria = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
               DataAccess.delete("CurrentProcessesList",criteria);
               criteria = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), resourceID,QueryConstants.EQUAL);
               DataAccess.delete("CurrentServicesList",criteria);
               logger.log(Level.INFO,"[LiveConnectSessionListener::removseSession] Successfully table data has been deleted for resource id : {0}",resourceID);
               LiveConnectUtil.getInstance().updateLiveToolsList(resourceID);
               // Logs the close with status 3 and the reason "--", passing null for the three name
               // arguments. customerId may itself be null if that property was never set.
               LiveConnectUtil.getInstance().addLiveConnectLogEntry(resourceID,null,null,null,"--",3,3,customerId);

            }
        } catch(Exception ex) {
            logger.log(Level.WARNING,"Exception is occurred at [LiveConnectSessionListener::removseSession]. Exception occurred during cleanup of data :{0}",ex);
        }
    }

}
