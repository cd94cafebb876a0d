/*
 * Keeps per-customer user logon tracking and per-domain meta data params in line with domain
 * events. When domains are added, it reads the server locale once and then handles each event in
 * turn: it enables or disables logon tracking to match the customer's setting, records
 * PowerStatusTracking when that customer param is Disabled, and stores ServerLocale for the
 * domain. Domain updates and domain managing only apply the enable or disable step. Each handler
 * wraps its whole loop in a single try, so an exception stops the remaining events of that batch.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMListenerForULT extends AbstractSoMListenerImpl {

    private Logger logger = Logger.getLogger("SoMLogger");

    public void domainsAdded(SoMEvent[] se) {
        Long timeVal = new Long(System.currentTimeMillis() / 1000);
        String mdParamName = "SoMLastSynchTime";
        String mdParamValue = timeVal.toString();
        try {
            String serverLocale = "";

            // A failed locale lookup is logged and the empty string is kept, so every added domain
            // still gets a ServerLocale param, possibly with an empty value.
            try {
                serverLocale = WinAccessProvider.getInstance().getServerLocale();

            }
            catch (SyMException ex) {
                logger.log(Level.SEVERE, " Exception while genetating meta data params for serverLocale", ex);

            }

            for (int i = 0; i < se.length; i++) {
                Properties prop = se[i].resourceProperties;
                String netBiosName = (String) prop.get("DOMAIN_NETBIOS_NAME");
                Long customerId = (Long) prop.get("CUSTOMER_ID");

                // Tracking is set on every added domain to match the customer's current setting,
                // in either direction.
                if (UserLogonUtil.getInstance().isUserLogonEnabled(customerId)) {
                    UserLogonUtil.getInstance().enableUserLogonTracking(customerId);
                } else {
                    UserLogonUtil.getInstance().disableUserLogonTracking(customerId);
                }
                String powerStatusTracking = CustomerParamsHandler.getInstance().getParameterValue("PowerStatusTracking", customerId);
                // Only the value Disabled is written as a domain meta data param; any other value,
                // or a null value, writes nothing here.
                if (powerStatusTracking != null && powerStatusTracking.equalsIgnoreCase("Disabled")) {
                    DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("PowerStatusTracking", powerStatusTracking, netBiosName, customerId);
                }
                //genereate the meta data params to be pushed to database
                DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("ServerLocale", serverLocale, netBiosName, customerId);

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while genetating meta data params for SOMLASTSYNCTIME" + e);
        }
    }


    public void domainsUpdated(SoMEvent[] se) {
        updateUserLogonTracking(se);
    }

    public void domainsManaged(SoMEvent[] se) {
        updateUserLogonTracking(se);
    }

    private void updateUserLogonTracking(SoMEvent[] se) {
        try {
            List domainList = null;
            for (SoMEvent soMEvent : se) {
                Properties props = soMEvent.resourceProperties;
                Long customerId = (Long) props.get("CUSTOMER_ID");
                if (props != null && props.get("DOMAIN_NETBIOS_NAME") != null) {
                    if (domainList == null) {
                        domainList = new ArrayList();
                    }
                    domainList.add(props);
                }
                // The customer's tracking setting is applied for every event, whether or not it
                // carries a NetBIOS name.
                if (UserLogonUtil.getInstance().isUserLogonEnabled(customerId)) {
                    UserLogonUtil.getInstance().enableUserLogonTracking(customerId);
                } else {
                    UserLogonUtil.getInstance().disableUserLogonTracking(customerId);
                }
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, " Exception while updating UserLogonTracking" + e);
        }
    }
}
