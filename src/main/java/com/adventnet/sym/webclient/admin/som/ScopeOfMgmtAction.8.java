package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ScopeOfMgmtAction extends DispatchAction {

    Logger out = Logger.getLogger(className);
    private Logger somLogger = Logger.getLogger("SoMLogger");
    private static String sourceClass = "ScopeOfMgmtAction";
    DCEventLogUtil eventUtil = null;

    public ActionForward addSomAdSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        somLogger.log(Level.INFO, "start of  add som ad settings ");
        Properties prop = getAdSettingsParam(request);

        //new schedular added/updated, to add the computers from the OU
        String workEngineId = "DesktopCentral";
        String workflowName = "ADSoMSynchTask";
        String schedulerName = "ADSoMSynchScheduler";
        String taskName;
        String operationType = String.valueOf(6500);

        HashMap taskInfoMap = new HashMap();
        taskName = "SoMAdSynchTask";

        taskInfoMap.put("taskName", taskName);
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());

        Properties userProps = new Properties();
        // The sync task is started once immediately, before the daily scheduler is created below,
        // so a new or changed policy takes effect without waiting for the first scheduled run.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.SoMAdSynchTask", taskInfoMap, userProps);

        try {
            String fromPage = request.getParameter("fromPage");
            // Coming from the troubleshooting page increments a persisted counter. A missing value
            // counts as 0, so the first visit stores "1". A non-numeric stored value throws and
            // also skips the scheduler setup in this block.
            if ((fromPage != null) && (fromPage.equalsIgnoreCase("troubleshooting"))) {
                String somPolicyConfigStr = SoMUtil.getSoMParameter("TROUBLESHOOT_SOM_POLICY");
                int somPolicyConfig = somPolicyConfigStr == null ? 0 : Integer.parseInt(somPolicyConfigStr);
                somPolicyConfig++;
                SoMUtil.updateSoMParameter("TROUBLESHOOT_SOM_POLICY", somPolicyConfig + "");
            }
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", operationType);
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", schedulerName);
            schedulerProps.put("taskName", "SoMAdSynchTask");
            schedulerProps.put("className", "com.adventnet.sym.server.admin.task.SoMAdSynchTask");
            schedulerProps.put("description", "Scheduled Som Policy");
            schedulerProps.put("customerID", (Long) prop.get("CUSTOMER_ID"));
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            schedulerProps.put("schType", "Daily");
            // The daily run time comes straight from the "synctime" request parameter. The fixed
            // start date only anchors the schedule.
            schedulerProps.put("time", (String) prop.get("SYNC_TIME"));
            schedulerProps.put("date", "01/01/2014");
            schedulerProps.put("dailyIntervalType", "everyDay");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            // The scheduler is enabled by name after creation, so it is active even if it existed
            // before in a disabled state.
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerName);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception while adding scheduler" + ex);
        }
        somLogger.log(Level.INFO, " The som ad scheduler is added successfully ");

        Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        // Only non-MSP setups store add/delete flags, and only they fill those keys in
        // getAdSettingsParam. An MSP setup would otherwise cast absent values here.
        if (isMsp == false) {
            DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
            try {
                //adding data to somadsyncetails table
                Criteria cCust = new Criteria(new Column("SoMAdSyncDetails", "CUSTOMER_ID"), (Long) prop.get("CUSTOMER_ID"), 0);
                DataObject adSyncDo = SyMUtil.getPersistence().get("SoMAdSyncDetails", cCust);
                Row syncRow;
                // There is at most one SoMAdSyncDetails row per customer. An existing row is
                // updated, otherwise one is inserted, and the insert is also treated as the
                // first-time configuration for the event log.
                if (adSyncDo.isEmpty()) {
                    syncRow = new Row("SoMAdSyncDetails");
                } else {
                    syncRow = adSyncDo.getFirstRow("SoMAdSyncDetails");
                }
                syncRow.set("CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
                syncRow.set("ADD_ENABLED", (Boolean) prop.get("ADD_ENABLED"));
                syncRow.set("AUTOMATIC_AD_COMP_ADD", (Boolean) prop.get("AUTOMATIC_AD_COMP_ADD"));
                syncRow.set("DELETE_ENABLED", (Boolean) prop.get("DELETE_ENABLED"));
                syncRow.set("AUTOMATIC_AD_COMP_DEL", (Boolean) prop.get("AUTOMATIC_AD_COMP_DEL"));

                String userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
                // The event customer comes from CustomerInfoUtil, while the stored row uses the
                // customer ID taken from the request. The two may differ.
                Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                logSoMPolicySummary(prop, userName, customerID);
                if (adSyncDo.isEmpty()) {
                    adSyncDo.addRow(syncRow);
                    SyMUtil.getPersistence().add(adSyncDo);
                    MessageProvider.getInstance().hideMessage("SOM_POLICY_NOT_CONFIGURED");
                    somLogger.log(Level.INFO, "SoM Policy configured for first time with the properties " + prop);

                    eventUtil.addEvent(214, userName, null, "dc.admin.som.event_logs.som_policy_defn_add", null,
                            false, customerID);
                } else {
                    adSyncDo.updateRow(syncRow);
                    SyMUtil.getPersistence().update(adSyncDo);
                    MessageProvider.getInstance().hideMessage("SOM_POLICY_NOT_CONFIGURED");
                    somLogger.log(Level.INFO, "SoM Policy updated with the properties " + prop);
                    eventUtil.addEvent(214, userName, null, "dc.admin.som.event_logs.som_policy_defn_update", null,
                            false, customerID);
                }
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception while adding the SoM AD Sync details table ", ex);
            }
        }
        //adding the data to sompolicy table
        try {
            // SoMPolicyCustRel links a customer to its policy row. When no link exists, the policy
            // row is inserted first so its generated SOM_POLICY_ID can be read back for the link
            // row.
            Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
            if (relRow != null) {
                Long policyId = (Long) relRow.get("SOM_POLICY_ID");
                Criteria cPolId = new Criteria(new Column("SoMPolicyDetails", "SOM_POLICY_ID"), policyId, 0);
                DataObject policyDO = SyMUtil.getPersistence().get("SoMPolicyDetails", cPolId);
                Row policyRow = policyDO.getFirstRow("SoMPolicyDetails");
                policyRow.set("SYNC_TIME", (String) prop.get("SYNC_TIME"));
                policyRow.set("DELETE_INACTIVE_COMP", (Boolean) prop.get("DELETE_INACTIVE_COMP"));
                policyRow.set("DELETE_INTERVAL", (Long) prop.get("DELETE_INTERVAL"));
                policyRow.set("ALERT_INACTIVE_COMP", (Boolean) prop.get("ALERT_INACTIVE_COMP"));
                policyRow.set("ALERT_INTERVAL", (Long) prop.get("ALERT_INTERVAL"));

                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
            } else {
                DataObject Do = SyMUtil.getPersistence().constructDataObject();
                Row policyRow = new Row("SoMPolicyDetails");
                policyRow.set("SYNC_TIME", (String) prop.get("SYNC_TIME"));
                policyRow.set("DELETE_INACTIVE_COMP", (Boolean) prop.get("DELETE_INACTIVE_COMP"));
                policyRow.set("DELETE_INTERVAL", (Long) prop.get("DELETE_INTERVAL"));
                policyRow.set("ALERT_INACTIVE_COMP", (Boolean) prop.get("ALERT_INACTIVE_COMP"));
                policyRow.set("ALERT_INTERVAL", (Long) prop.get("ALERT_INTERVAL"));

                Do = SyMUtil.getPersistence().constructDataObject();
                Do.addRow(policyRow);
                SyMUtil.getPersistence().add(Do);

                Row policyRelRow = new Row("SoMPolicyCustRel");

                policyRelRow.set("CUSTOMER_ID", (Long) prop.get("CUSTOMER_ID"));
                policyRelRow.set("SOM_POLICY_ID", (Long) policyRow.get("SOM_POLICY_ID"));

                Do = SyMUtil.getPersistence().constructDataObject();
                Do.addRow(policyRelRow);
                SyMUtil.getPersistence().add(Do);
            }
            AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil();
            // The alert e-mail address is saved even when it is null. This step is skipped if
            // anything earlier in this try throws.
            mailGenerator.setCustomerEMailAddress((Long) prop.get("CUSTOMER_ID"), (String) prop.get("EMAIL_ADDR"), "SoM");
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, " Exception while adding the som policy settings ", e);
        }

        // The response is written by the client side or left empty. No forward is used.
        return null;
    }

    /**
     * Logs one summary event for adding and one for deleting. The automatic action takes
     * precedence over notify-only, and no event is logged when neither is set. A missing flag
     * causes a NullPointerException on unboxing, which is only logged.
     */
    private void logSoMPolicySummary(Properties prop, String userName, Long customerID) {
        try {
            String i18NArgs = null;
            if ((Boolean) prop.get("AUTOMATIC_AD_COMP_ADD")) {
                i18NArgs = I18N.getMsg("dc.som.som_policy.Install_Agent_notify", new Object[0]);
            } else if ((Boolean) prop.get("ADD_ENABLED")) {
                i18NArgs = I18N.getMsg("dc.som.som_policy.Notify_me", new Object[0]);
            }

            if (i18NArgs != null) {
                DCEventLogUtil.getInstance().addEvent(214, userName, null, "dc.admin.som.event_logs.som_policy_add_comp_defn_summary", i18NArgs,
                        false, customerID);
            }
            String deleteI18NArgs = null;
            if ((Boolean) prop.get("AUTOMATIC_AD_COMP_DEL")) {
                deleteI18NArgs = I18N.getMsg("dc.som.som_policy.del_comp_from_som", new Object[0]);
            } else if ((Boolean) prop.get("DELETE_ENABLED")) {
                deleteI18NArgs = I18N.getMsg("dc.som.som_policy.Notify_me", new Object[0]);
            }
            if (deleteI18NArgs != null) {
                DCEventLogUtil.getInstance().addEvent(214, userName, null, "dc.admin.som.event_logs.som_policy_delete_comp_defn_summary",
                        deleteI18NArgs, false, customerID);
            }
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception thrown while logging som policy summary..", ex);
        }
    }

    /**
     * Every key is filled from request parameters. A parse error stops filling at that point, and
     * the partially filled Properties is returned anyway, so later keys are absent.
     */
    private Properties getAdSettingsParam(HttpServletRequest request) {
        Properties prop = new Properties();
        try {
            String syncTime = request.getParameter("synctime");
            prop.put("SYNC_TIME", syncTime);

            //  get customer id
            Long custId = MSPWebClientUtil.getCustomerID(request);
            prop.put("CUSTOMER_ID", custId);
            Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (!isMsp) {
                Boolean isAddEnable = Boolean.valueOf(request.getParameter("isAddEnabled"));
                prop.put("ADD_ENABLED", isAddEnable);
                Boolean isDelEnable = Boolean.valueOf(request.getParameter("isDelEnabled"));
                prop.put("DELETE_ENABLED", isDelEnable);
                Boolean isAutoAdd = Boolean.FALSE;
                // Automatic add and automatic delete are forced to false unless the matching
                // enable flag is true, so an automatic action never appears without its enable
                // flag.
                if (isAddEnable) {
                    isAutoAdd = Boolean.valueOf(request.getParameter("isAutoAdd"));
                }
                prop.put("AUTOMATIC_AD_COMP_ADD", isAutoAdd);
                Boolean isAutoDel = Boolean.FALSE;
                if (isDelEnable) {
                    isAutoDel = Boolean.valueOf(request.getParameter("isAutoDel"));
                }
                prop.put("AUTOMATIC_AD_COMP_DEL", isAutoDel);
            }

            Boolean isDeleInactive = Boolean.valueOf(request.getParameter("isDelInactive"));
            prop.put("DELETE_INACTIVE_COMP", isDeleInactive);
            // Defaults are 90 for the delete interval and 15 for the alert interval, and they
            // apply whenever the matching option is off. When an option is on, a missing or
            // non-numeric interval throws NumberFormatException.
            Long delInv = 90L;
            if (isDeleInactive) {
                delInv = Long.parseLong(request.getParameter("deleteInt"));
            }
            prop.put("DELETE_INTERVAL", delInv);
            Boolean isNotifyInactive = Boolean.valueOf(request.getParameter("isNotactive"));
            prop.put("ALERT_INACTIVE_COMP", isNotifyInactive);
            Long notInv = 15L;
            if (isNotifyInactive) {
                notInv = Long.parseLong(request.getParameter("notifyInt"));
            }
            prop.put("ALERT_INTERVAL", notInv);

            String email = request.getParameter("email");
            prop.put("EMAIL_ADDR", email);

        } catch (Exception e) {
            somLogger.log(Level.SEVERE, " Exception while getting the data from request", e);
        }
        return prop;
    }

    public ActionForward showSoMAdSyncOU(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String sourceMethod = "showSoMAdSyncOU";
        try {
            List adDomainList = SoMUtil.getInstance().getADManagedDomainNames();
            PrintWriter out = response.getWriter();
            if (adDomainList.isEmpty()) {
                out.print("false");
                return null;
            }
            Iterator domainIter = adDomainList.iterator();
            String adList = "";
            while (domainIter.hasNext()) {
                String guid = "NA";
                String domainName = (String) domainIter.next();
                Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
                String adDomainName = props.getProperty("AD_DOMAIN_NAME");
                String dcName = props.getProperty("DC_NAME");
                String userName = props.getProperty("USER_NAME");
                String password = props.getProperty("PASSWORD");
                // Builds an LDAP base DN from the dotted domain name, for example
                // "corp.example.com" becomes "DC=corp,DC=example,DC=com". A null AD_DOMAIN_NAME
                // throws here and ends the whole listing.
                String strDN = "DC=" + adDomainName.replace(".", ",DC=");
                Integer portNo = (Integer) props.get("PORT_NO");
                Boolean isSSL = (Boolean) props.get("USE_SSL");

                // A GUID lookup failure is only logged. The domain is still listed with guid "NA",
                // and the selected-OU check is then run against "NA".
                try {
                    guid = ADAccessProvider.getInstance().getDomainGUID(domainName, adDomainName, dcName, userName, password, isSSL, portNo);
                } catch (Exception e) {
                    somLogger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while getting GUID for domain " + domainName, e);
                }
                // Response format: one entry per domain as name,,guid,,dn,,selected, with entries
                // joined by ";" and no trailing separator. When there are no managed domains, the
                // response is the literal text "false" instead.
                if (adList.equals("")) {
                    adList = domainName + ",," + guid + ",," + strDN + ",," + isAdSyncSelectedOu(guid);
                } else {
                    adList = adList + ";" + domainName + ",," + guid + ",," + strDN + ",," + isAdSyncSelectedOu(guid);
                }
            }

            out.print(adList);
        } catch (SyMException ex) {
            somLogger.log(Level.SEVERE, "Exception while showing ", ex);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while getting the ad domain details for SoM AD Sync settings ", e);
        }
        return null;
    }

    /**
     * Returns true when any stored selection has this GUID. Lookup errors are logged and reported
     * as false.
     */
    private Boolean isAdSyncSelectedOu(String guid) {
        Boolean isPresent = Boolean.FALSE;

        try {
            Criteria cGuid = new Criteria(new Column("SoMADSelectedOu", "GUID"), guid, 0);
            DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cGuid);
            if (!DO.isEmpty()) {
                isPresent = Boolean.TRUE;
            }
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while checking whether ou is already present " + e);
        }
        return isPresent;

    }

    public ActionForward getAndShowOUOfADDomain(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        List listAttr = new ArrayList();
        listAttr.add("name");
        listAttr.add("objectGUID");
        listAttr.add("distinguishedName");
        String guid = request.getParameter("guid");
        String domainName = request.getParameter("domainName");

        String output = "";
        List valueList = new ArrayList();
        List containerList = new ArrayList();
        try {
            // Fetches two object kinds (6 and 9) under the given GUID with the same attributes. If
            // either fetch throws SyMException, "error" starts the output, and any entries from a
            // fetch that already succeeded are still appended after it.
            valueList = ADAccessProvider.getInstance().getADObjects(domainName, 6, guid, listAttr, 1);
            containerList = ADAccessProvider.getInstance().getADObjects(domainName, 9, guid, listAttr, 1);
        } catch (SyMException ex) {
            output = "error";
            Logger.getLogger(ScopeOfMgmtAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        Iterator i = valueList.iterator();
        while (i.hasNext()) {
            Properties prop = (Properties) i.next();
            String ouGuid = prop.getProperty("objectGUID");
            String ouName = prop.getProperty("name");
            String ouDN = prop.getProperty("distinguishedName");
            // Each entry is guid,,name,,dn,,selected followed by ";", so the output always ends
            // with ";" when there is at least one entry. Missing attributes appear as the text
            // "null".
            output = output + ouGuid + ",," + ouName + ",," + ouDN + ",," + isAdSyncSelectedOu(ouGuid) + ";";
        }
        Iterator item = containerList.iterator();
        while (item.hasNext()) {
            Properties prop = (Properties) item.next();
            String ouGuid = prop.getProperty("objectGUID");
            String ouName = prop.getProperty("name");
            String ouDN = prop.getProperty("distinguishedName");
            output = output + ouGuid + ",," + ouName + ",," + ouDN + ",," + isAdSyncSelectedOu(ouGuid) + ";";
        }
        try {
            PrintWriter out = response.getWriter();
            out.print(output);
        } catch (Exception ex) {
            somLogger.log(Level.SEVERE, "Exception while writing to output stream", ex);
        }
        return null;
    }

    public ActionForward saveSelectedOU(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String selectedOu = request.getParameter("selectedOu");
        somLogger.log(Level.INFO, " Adding selected OU for SOM AD SYNC " + selectedOu);
        Long customer_id = CustomerInfoUtil.getInstance().getDefaultCustomer();
        if (selectedOu != null) {
            String[] ouArray = selectedOu.split(",,");
            // Walks the entries from last to first. Each ",,"-separated entry is ";"-separated as
            // guid;ouName;domainName;type;dn, so an entry with fewer than five parts throws
            // ArrayIndexOutOfBoundsException outside the try and ends the whole request.
            for (int i = ouArray.length - 1; i >= 0; i--) {
                String[] oudetails = ouArray[i].split(";");
                String guid = oudetails[0];
                String ouName = oudetails[1];
                String domainName = oudetails[2];
                int type = Integer.parseInt(oudetails[3]);
                String dn = oudetails[4];
                try {
                    // For type 5 the entry is skipped when a stored row already has DOMAIN_NAME
                    // equal to this entry's ouName field. Otherwise it is skipped when a stored
                    // row has OU_NAME equal to this entry's domainName field. Because of the
                    // reverse walk, entries later in the request are stored first and can cause
                    // earlier ones to be skipped.
                    if (type == 5) {
                        Criteria cDOmain = new Criteria(new Column("SoMADSelectedOu", "DOMAIN_NAME"), ouName, 0);
                        DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cDOmain);
                        if ((DO != null) && (!DO.isEmpty())) {
                            somLogger.log(Level.INFO, " The domain " + domainName + " already has OU selected, so the" + " parent domain is not added");
                            continue;
                        }
                    } else {
                        Criteria cDOmain = new Criteria(new Column("SoMADSelectedOu", "OU_NAME"), domainName, 0);
                        DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cDOmain);
                        if ((DO != null) && (!DO.isEmpty())) {
                            somLogger.log(Level.INFO, " The domain " + domainName + " is already selected, so the " + "child OU " + ouName + " is not added");
                            continue;
                        }

                    }
                    // Upsert keyed on GUID: an existing row for the same GUID is overwritten in
                    // place rather than duplicated. The empty DataObject returned by the lookup is
                    // reused for the insert.
                    Criteria cGuid = new Criteria(new Column("SoMADSelectedOu", "GUID"), guid, 0);
                    DataObject DO = SyMUtil.getPersistence().get("SoMADSelectedOu", cGuid);
                    if ((DO != null) && (!DO.isEmpty())) {
                        Row row = DO.getFirstRow("SoMADSelectedOu");
                        row.set("OU_NAME", ouName);
                        row.set("DOMAIN_NAME", domainName);
                        row.set("GUID", guid);
                        row.set("TARGET_TYPE", type);
                        row.set("CUSTOMER_ID", customer_id);
                        row.set("DN", dn);
                        DO.updateRow(row);
                        SyMUtil.getPersistence().update(DO);
                    } else {
                        Row row = new Row("SoMADSelectedOu");
                        row.set("OU_NAME", ouName);
                        row.set("DOMAIN_NAME", domainName);
                        row.set("GUID", guid);
                        row.set("TARGET_TYPE", type);
                        row.set("CUSTOMER_ID", customer_id);
                        row.set("DN", dn);
                        DO.addRow(row);
                        SyMUtil.getPersistence().add(DO);
                    }
                } catch (Exception e) {
                    somLogger.log(Level.SEVERE, "Exception while adding OU", e);
                }
            }
        }
        try {
            PrintWriter out = response.getWriter();
            // Reports the total number of SoMADSelectedOu rows, counted with no criteria, not just
            // the rows added by this request. Entries that failed or were skipped are therefore
            // not reflected in a separate count.
            int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);
            out.print(selectedOuCount);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception while getting the selected OU count", e);
        }
        return null;
    }
}
