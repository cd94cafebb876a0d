/*
 * Sets up the server's event wiring at startup and runs a set of startup checks and tasks.
 * handleSystem makes a fresh listener of each kind and adds it to the singleton handler that will
 * notify it: scope-of-management, custom group, user, customer, licence, AD, database sync, branch
 * distribution server, group event and managed device. Some of these listeners are added only for
 * MSP or SAS setups, and one pair only when neither applies. handleOrg then refreshes cached data,
 * reads stored parameters to decide which scheduler tasks to queue, and always queues agent slot
 * allocation. The listener lists themselves live in those handlers, so this class keeps no state
 * besides its logger.
 */
package com.adventnet.sym.server.service;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.activedir.ADListener;
import com.adventnet.sym.server.activedir.ADListenerForSoM;
import com.adventnet.sym.server.activedir.ADListenerImpl;
import com.adventnet.sym.server.activedir.SoMListenerForAD;
import com.adventnet.sym.server.activedir.connect.ADConnectorHandler;
import com.adventnet.sym.server.admin.CGSoMListner;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.GeneralCustomerListenerImpl;
import com.adventnet.sym.server.admin.MessageSoMListener;
import com.adventnet.sym.server.admin.RBCASoMListener;
import com.adventnet.sym.server.admin.SoMAdSyncListener;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMMgrListenerImpl;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.UEMCGListernerImpl;
import com.adventnet.sym.server.admin.UEMLicenseListener;
import com.adventnet.sym.server.admin.UEMUserListernerImpl;
import com.adventnet.sym.server.admin.billing.BillingCustomerListenerImpl;
import com.adventnet.sym.server.admin.billing.BillingSoMListenerImpl;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.common.DCUserListenerImpl;
import com.adventnet.sym.server.common.ServerUserListenerImpl;
import com.adventnet.sym.server.config.ConfigCustomGroupListenerImpl;
import com.adventnet.sym.server.config.ConfigCustomerListenerImpl;
import com.adventnet.sym.server.config.ConfigUserListenerImpl;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.BranchDSListenerHandler;
import com.adventnet.sym.server.distributionserver.SoMListenerForDS;
import com.adventnet.sym.server.groupevent.GroupEventListener;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.inventory.InvCustomGroupListenerImpl;
import com.adventnet.sym.server.inventory.InvOnDemandScanListener;
import com.adventnet.sym.server.inventory.InvSoMListenerImpl;
import com.adventnet.sym.server.inventory.InvUserListenerImpl;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.ldap.ADTreeSyncHandler;
import com.adventnet.sym.server.ldap.ADTreeSyncListener;
import com.adventnet.sym.server.mdm.config.ProfileDistributionCGMemberListener;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mobileapp.MobileAppUserListenerImpl;
import com.adventnet.sym.server.patch.data.CGListernerForPatchImpl;
import com.adventnet.sym.server.patch.task.PatchScanOnDemandListener;
import com.adventnet.sym.server.patch.util.PatchSoMListenerImpl;
import com.adventnet.sym.server.patch.util.PatchUserListenerImpl;
import com.adventnet.sym.server.report.ReportUserListenerImpl;
import com.adventnet.sym.server.report.SoMListenerForADReport;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.swpackage.SWUserListenerImpl;
import com.adventnet.sym.server.swpackage.SoftwareMeteringListenerImpl;
import com.adventnet.sym.server.swpackage.SwPackageSoMListenerImpl;
import com.adventnet.sym.server.swpackage.SwPublishPkgCustomGroupListenerImpl;
import com.adventnet.sym.server.tools.RemoteShutdownCustomGPListnerImpl;
import com.adventnet.sym.server.tools.SoMListenerForToolsLog;
import com.adventnet.sym.server.tools.ToolsUserListenerImpl;
import com.adventnet.sym.server.usb.SoMListenerForUSBReport;
import com.adventnet.sym.server.userlogon.SoMListenerForULT;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.TargetADChangeListenerImpl;
import com.me.dc.integration.mdm.ModernMgmtManagedDeviceListener;
import com.me.dc.integration.mdm.SoMListenerForModernMgmt;
import com.me.mdm.server.license.MDMEditionLicenseListener;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.UserListenerHandler;
import com.me.devicemanagement.framework.server.customer.CustomerHandler;
import com.me.devicemanagement.framework.server.customer.CustomerListener;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract because updateDCServerInfo has no body here, so each subclass must supply it before
 * handleOrg can run.
 */
public abstract class DCCoreHandler {
    private static Logger logger;
    static {
        // One logger is set in the static initializer and shared by the static and the instance
        // methods below.
        DCCoreHandler.logger = Logger.getLogger(DCCoreHandler.class.getName());
    }
    
    /**
     * Each call below makes new listener objects and adds them to a handler singleton. The MSP and
     * SAS checks inside some register methods are read at the moment they run, so the customer
     * mode must already be known when handleSystem is called.
     */
    public void handleSystem() {
        registerSoMListenerForULT();
        registerInvSoMListenerImpl();
        registerInvCGListenerImpl();
        registerConfigCGListenerImpl();
        registerRemoteShutdownCustomGPListener();
        registerPatchCustomGPListener();
        registerSwPublishPkgCustomGPListener();
        registerUEMCGListener();
        registerSwPkgSoMListenerImpl();
        registerSoMListenerForADReport();
        registerSoMListenerForDS();
        registerSoMListenerForRBCA();
        registerSoMListernerForAD();
        registerADListenerForADChangesTracking();
        registerSoMListernerForADChangesTracking();
        registerSoMMgrListener();
        registerCustomGPSomListener();
        registerCRSChangeListener();
        registerToolsLogSoMListener();
        registerDCCustomerListener();
        registerADSyncListenerForDefineTarget();
        registerMessageSoMListerner();
        registerCustomerListenerForConfig();
        registerBillingCustomerListener();
        registerMessageSoMListerner();
        registerBillingSomListener();
        registerSoMListenerForADSync();
        registerSoMListenerForUSBReport();
        registerPatchUserListenerImpl();
        registerPatchSoMListenerImpl();
        registerInventoryUserListenerImpl();
        registerToolsUserListenerImpl();
        registerDCUserListenerImpl();
        registerMobileAppUserListenerImpl();
        registerReportUserListenerImpl();
        registerConfigUserListenerImpl();
        registerServerUserListenerImpl();
        registerUEMUserListenerImpl();
        registerServerUserListenerImpl();
        registerSWUserListenerImpl();
        // The two licence methods are public instance methods, not private statics, so a subclass
        // may override them and this call then reaches the override.
        this.registerLicenseListenerImpl();
        this.registerUEMLicenseListenerImpl();
        // The branch registration adds its own new SoMMgrListenerImpl, separate from the one
        // registerSoMMgrListener gives the scope-of-management handler.
        registerBranchListenerImpl();
        registerMDMModernMgmtListenerImpl();
        registerMDMListenerImpl();
    }
    
    /**
     * Runs its steps in order. The flag-driven steps catch their own exceptions, except
     * checkAndTriggerAgentInstallStatus, so a failure there ends handleOrg before the startup
     * handler check and slot allocation.
     */
    public void handleOrg() {
        new AgentUtil().addTrayLastModifiedTime();
        new InvUtil().regenrateInvWMIClassesXML();
        // Dispatches to the subclass's implementation, because this class declares the method
        // without a body.
        this.updateDCServerInfo();
        checkAndRegenerateCGFiles();
        // The group event listeners are added here, not in handleSystem, so on-demand scan actions
        // have no listeners until handleOrg has run.
        registerGroupEventListeners();
        checkAndTriggerAgentInstallStatus();
        checkAndTriggerServerStartUpHandler();
        // Unlike the flag-checked tasks, slot allocation is queued on every call. The map names
        // the task and stamps it with the current time in milliseconds, and the Properties stay
        // empty.
        final HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "AgentSlotAllocationHandler");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        final Properties taskProp = new Properties();
        // The handler is named by its fully qualified class name, so renaming or moving that class
        // breaks this call without a compile error.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.agent.slot.AgentSlotAllocationHandler", taskInfoMap, taskProp);
    }
    
    /**
     * Queues the server start-up task only when the enableServerStartUp parameter equals "true",
     * in any letter case. A null or any other value queues nothing.
     */
    private void checkAndTriggerServerStartUpHandler() {
        try {
            final String isServerStartUpEnabled = SyMUtil.getSyMParameter("enableServerStartUp");
            if (isServerStartUpEnabled != null && isServerStartUpEnabled.equalsIgnoreCase("true")) {
                final HashMap taskInfoMap = new HashMap();
                final Properties attributes = new Properties();
                taskInfoMap.put("taskName", "ServerStartUpTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                // The attributes object is always empty at this point, so the log shows only the
                // task name and time.
                DCCoreHandler.logger.log(Level.INFO, "Task info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap + " and with attributes :: " + attributes);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.ServerStartUpHandler", taskInfoMap, attributes);
            }
        }
        catch (final Exception e) {
            // The exception is logged at WARNING and swallowed, so handleOrg goes on with the next
            // step.
            DCCoreHandler.logger.log(Level.WARNING, "Exception while checkAndTriggerServerStartUpHandler:", e);
        }
    }
    
    /**
     * Has three outcomes from isCGNewFlow. "false" queues CGServerStartUpHandling, and "true"
     * deletes the CustomGroupsMetaData client metadata. Null or any other text does nothing.
     */
    private static void checkAndRegenerateCGFiles() {
        try {
            final String isCGNewFlow = SyMUtil.getSyMParameter("isCGNewFlow");
            // Checking for null first keeps equalsIgnoreCase from being called on a missing
            // parameter.
            if (isCGNewFlow != null && isCGNewFlow.equalsIgnoreCase("false")) {
                final HashMap taskInfoMap = new HashMap();
                final Properties attributes = new Properties();
                taskInfoMap.put("taskName", "CGChangeNewFlowTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                DCCoreHandler.logger.log(Level.INFO, "Task info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap + " and with attributes :: " + attributes);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.CGServerStartUpHandling", taskInfoMap, attributes);
            }
            else if (isCGNewFlow != null && isCGNewFlow.equalsIgnoreCase("true")) {
                final DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
                // Runs only on the "true" branch, so the scheduled task and the metadata delete
                // never both happen in one call.
                dcMetaDataUtil.deleteClientMetaData("CustomGroupsMetaData");
            }
        }
        catch (final Exception ex) {
            // A failure in either branch is logged at SEVERE and not rethrown, so handleOrg
            // continues.
            DCCoreHandler.logger.log(Level.SEVERE, "Exception while checking and regenerating custom group files...", ex);
        }
    }
    
    /**
     * Ties one listener to each on-demand action in the group event notifier: a patch scan to
     * PatchScanOnDemandListener, and an inventory scan to InvOnDemandScanListener.
     */
    private static void registerGroupEventListeners() {
        final GroupEventListener patchOnDemandListener = new PatchScanOnDemandListener();
        GroupEventNotifier.getInstance().addEventListenerForAction(GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, patchOnDemandListener);
        final GroupEventListener invScanListener = new InvOnDemandScanListener();
        GroupEventNotifier.getInstance().addEventListenerForAction(GroupEventNotifierConstants.INV_SCAN_ONDEMAND, invScanListener);
    }
    
    /**
     * Creates the one-time InvFileScanRulesPopulatorScheduler only when no schedule of that name
     * exists yet, so repeated calls add at most one.
     */
    public static void addFileScanRulesPopulatorTask() {
        try {
            if (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("InvFileScanRulesPopulatorScheduler")) {
                // run once, two minutes from now
                long currentTime = System.currentTimeMillis();
                // Adds 120000 ms, which is two minutes. For example, at 10:15:30 the run is set
                // for 10:17:30, and at 23:59:00 it falls at 00:01:00 on the next day.
                currentTime += 120000L;
                // Date and time come from one formatted string of a single instant, so a run that
                // rolls past midnight also carries the next day's date.
                final String currentTimeStr = DateTimeUtil.longdateToString(currentTime, "MM/dd/yyyy HH:mm:ss");
                // The pattern has exactly one space, so the split gives two parts: index 0 is
                // "MM/dd/yyyy" and index 1 is "HH:mm:ss".
                final String[] dateTime = currentTimeStr.split(" ");
                final String time = dateTime[1];
                final String date = dateTime[0];
                final HashMap schedulerProps = new HashMap();
                schedulerProps.put("operationType", "2");
                schedulerProps.put("workflowName", "InvFileScanRulesPopulatorTemplate");
                schedulerProps.put("schedulerName", "InvFileScanRulesPopulatorScheduler");
                // The task name and the schedule name are the same string, and the
                // isScheduleCreated check above looks up that name.
                schedulerProps.put("taskName", "InvFileScanRulesPopulatorScheduler");
                schedulerProps.put("className", "com.adventnet.sym.server.inventory.task.InvFileScanRulesPopulatorScheduler");
                schedulerProps.put("skip_missed_schedule", Boolean.FALSE);
                schedulerProps.put("description", "adding file scan rules");
                // "Once" together with the date and time fields below describes a single run at
                // the computed moment, not a repeating schedule.
                schedulerProps.put("schType", "Once");
                schedulerProps.put("time", time);
                schedulerProps.put("date", date);
                // The scheduler receives only this property map and is expected to turn it into a
                // schedule.
                ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            }
        }
        catch (final Exception e) {
            // The exception is logged and not rethrown, so the caller can't tell whether the
            // schedule was created.
            DCCoreHandler.logger.log(Level.SEVERE, "Exception while adding file scan rules populator task {0}", e);
        }
    }
    
    /**
     * Called from handleOrg after the inventory WMI XML is regenerated and before the custom group
     * files are checked.
     */
    public abstract void updateDCServerInfo();
    
    /**
     * The static synchronized register methods lock on the class object, so two of them can't run
     * at the same time.
     */
    private static synchronized void registerSoMMgrListener() {
        final SoMMgrListenerImpl somMsgLisn = new SoMMgrListenerImpl();
        // Scope-of-management listeners all go to the single SoMHandler instance, one
        // addSoMListener call per listener.
        SoMHandler.getInstance().addSoMListener(somMsgLisn);
    }
    
    private static synchronized void registerSoMListenerForULT() {
        final SoMListenerForULT ultSoMListener = new SoMListenerForULT();
        SoMHandler.getInstance().addSoMListener(ultSoMListener);
    }
    
    private static synchronized void registerInvSoMListenerImpl() {
        final InvSoMListenerImpl invSoMListener = new InvSoMListenerImpl();
        SoMHandler.getInstance().addSoMListener(invSoMListener);
    }
    
    private static synchronized void registerInvCGListenerImpl() {
        final InvCustomGroupListenerImpl invCGListener = new InvCustomGroupListenerImpl();
        // Custom group listeners go to CustomGroupUtil's singleton, not to SoMHandler.
        CustomGroupUtil.getInstance().addCustomGroupListener(invCGListener);
    }
    
    private static synchronized void registerConfigCGListenerImpl() {
        final ConfigCustomGroupListenerImpl configCGListener = new ConfigCustomGroupListenerImpl();
        CustomGroupUtil.getInstance().addCustomGroupListener(configCGListener);
    }
    
    private static synchronized void registerSoMListenerForADReport() {
        final SoMListenerForADReport adReportSoMListener = new SoMListenerForADReport();
        SoMHandler.getInstance().addSoMListener(adReportSoMListener);
    }
    
    private static synchronized void registerSoMListenerForDS() {
        final SoMListenerForDS soMListenerForDS = new SoMListenerForDS();
        SoMHandler.getInstance().addSoMListener(soMListenerForDS);
    }
    
    private static synchronized void registerRemoteShutdownCustomGPListener() {
        final RemoteShutdownCustomGPListnerImpl customGroupListener = new RemoteShutdownCustomGPListnerImpl();
        CustomGroupUtil.getInstance().addCustomGroupListener(customGroupListener);
    }
    
    private static synchronized void registerPatchCustomGPListener() {
        final CGListernerForPatchImpl cgListenerForDeclinePatch = new CGListernerForPatchImpl();
        CustomGroupUtil.getInstance().addCustomGroupListener(cgListenerForDeclinePatch);
    }
    
    private static synchronized void registerSwPublishPkgCustomGPListener() {
        final SwPublishPkgCustomGroupListenerImpl cgListenerForSWPublishPkg = new SwPublishPkgCustomGroupListenerImpl();
        CustomGroupUtil.getInstance().addCustomGroupListener(cgListenerForSWPublishPkg);
    }
    
    private static synchronized void registerUEMCGListener() {
        final UEMCGListernerImpl cgListenerForUEM = new UEMCGListernerImpl();
        CustomGroupUtil.getInstance().addCustomGroupListener(cgListenerForUEM);
    }
    
    private static synchronized void registerSwPkgSoMListenerImpl() {
        final SwPackageSoMListenerImpl sdSoMListener = new SwPackageSoMListenerImpl();
        SoMHandler.getInstance().addSoMListener(sdSoMListener);
    }
    
    private static synchronized void registerCustomGPSomListener() {
        final CGSoMListner customGroupListener = new CGSoMListner();
        SoMHandler.getInstance().addSoMListener(customGroupListener);
    }
    
    private static synchronized void registerToolsLogSoMListener() {
        final SoMListenerForToolsLog toolsLogSoMListener = new SoMListenerForToolsLog();
        SoMHandler.getInstance().addSoMListener(toolsLogSoMListener);
    }
    
    private static synchronized void registerSoMListenerForUSBReport() {
        final SoMListenerForUSBReport usbSoMListener = new SoMListenerForUSBReport();
        SoMHandler.getInstance().addSoMListener(usbSoMListener);
    }
    
    private static synchronized void registerDCCustomerListener() {
        // Adds the general customer listener when either isMSP or isSAS is true. When both are
        // false, nothing is added.
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
        if (isMSP || isSAS) {
            final CustomerListener generalCustomerListener = new GeneralCustomerListenerImpl();
            CustomerHandler.getInstance().addCustomerListener(generalCustomerListener);
        }
    }
    
    private static synchronized void registerCustomerListenerForConfig() {
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
        if (isMSP || isSAS) {
            // Uses the same MSP-or-SAS test as registerDCCustomerListener, so the config and
            // general customer listeners are always added together or not at all.
            final CustomerListener configCustomerListener = new ConfigCustomerListenerImpl();
            CustomerHandler.getInstance().addCustomerListener(configCustomerListener);
        }
    }
    
    /**
     * Checks only isMSP, so a SAS-only setup gets the general and config customer listeners but no
     * billing customer listener.
     */
    private static synchronized void registerBillingCustomerListener() {
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if (isMSP) {
            final CustomerListener BillingCustomerListener = new BillingCustomerListenerImpl();
            CustomerHandler.getInstance().addCustomerListener(BillingCustomerListener);
        }
    }
    
    private static synchronized void registerMessageSoMListerner() {
        final MessageSoMListener soMListener = new MessageSoMListener();
        SoMHandler.getInstance().addSoMListener(soMListener);
    }
    
    private static synchronized void registerADSyncListenerForDefineTarget() {
        // Uses the combined isMSPorSAS call where the two customer listener methods make two
        // separate calls.
        final boolean isMSPorSAS = CustomerInfoUtil.getInstance().isMSPorSAS();
        if (isMSPorSAS) {
            // TargetADChangeListenerImpl goes to ADTreeSyncHandler, so it hears about AD tree sync
            // changes, not scope-of-management changes.
            final ADTreeSyncListener targetChangeListener = new TargetADChangeListenerImpl();
            ADTreeSyncHandler.getInstance().addADTreeSyncListener(targetChangeListener);
        }
    }
    
    private static synchronized void registerBillingSomListener() {
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // Like the billing customer listener, the billing scope-of-management listener is added
        // only in MSP mode.
        if (isMSP) {
            final BillingSoMListenerImpl billingSoMListener = new BillingSoMListenerImpl();
            SoMHandler.getInstance().addSoMListener(billingSoMListener);
        }
    }
    
    private static void registerSoMListenerForADSync() {
        final SoMAdSyncListener syncListener = new SoMAdSyncListener();
        SoMHandler.getInstance().addSoMListener(syncListener);
    }
    
    private static void registerSoMListernerForAD() {
        final SoMListenerForAD soMListenerForAD = new SoMListenerForAD();
        SoMHandler.getInstance().addSoMListener(soMListenerForAD);
    }
    
    /**
     * Adds ADListenerImpl to ResourceDataPopulator's static listener list and logs the listener's
     * toString, so the log shows which object was added.
     */
    private static void registerADListenerForADChangesTracking() {
        final ADListener adListen = new ADListenerImpl();
        ResourceDataPopulator.addADListener(adListen);
        DCCoreHandler.logger.log(Level.INFO, "Registered ADListener: " + adListen);
    }
    
    private static void registerSoMListernerForADChangesTracking() {
        // Adds a second, different AD listener to the same ResourceDataPopulator list, so AD data
        // changes reach both.
        final ADListener adListen = new ADListenerForSoM();
        ResourceDataPopulator.addADListener(adListen);
        DCCoreHandler.logger.log(Level.INFO, "Registered ADListener: " + adListen);
    }
    
    private static synchronized void registerCRSChangeListener() {
        final SoftwareMeteringListenerImpl predefLisn = new SoftwareMeteringListenerImpl();
        // The software metering listener is added to DBSyncHandler as a change listener, a
        // different channel from the scope-of-management and custom group handlers.
        DBSyncHandler.getInstance().addChangeListener(predefLisn);
    }
    
    private static synchronized void registerSoMListenerForRBCA() {
        final RBCASoMListener listener = new RBCASoMListener();
        SoMHandler.getInstance().addSoMListener(listener);
    }
    
    private static synchronized void registerPatchUserListenerImpl() {
        final PatchUserListenerImpl userListener = new PatchUserListenerImpl();
        // User listeners all go to the framework's UserListenerHandler singleton, one
        // addUserListener call each.
        UserListenerHandler.getInstance().addUserListener(userListener);
    }
    
    private static synchronized void registerPatchSoMListenerImpl() {
        final PatchSoMListenerImpl somListener = new PatchSoMListenerImpl();
        SoMHandler.getInstance().addSoMListener(somListener);
    }
    
    private static synchronized void registerInventoryUserListenerImpl() {
        final InvUserListenerImpl invUserListener = new InvUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(invUserListener);
    }
    
    private static synchronized void registerToolsUserListenerImpl() {
        final ToolsUserListenerImpl toolsUserListener = new ToolsUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(toolsUserListener);
    }
    
    private static synchronized void registerDCUserListenerImpl() {
        final DCUserListenerImpl dcUserListener = new DCUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(dcUserListener);
    }
    
    private static synchronized void registerReportUserListenerImpl() {
        final ReportUserListenerImpl reportsUserListener = new ReportUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(reportsUserListener);
    }
    
    private static synchronized void registerMobileAppUserListenerImpl() {
        final MobileAppUserListenerImpl mobileAppUserListener = new MobileAppUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(mobileAppUserListener);
    }
    
    private static synchronized void registerConfigUserListenerImpl() {
        final ConfigUserListenerImpl configUserListener = new ConfigUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(configUserListener);
    }
    
    private static synchronized void registerServerUserListenerImpl() {
        // Creates the listener inline, so no local reference to it is kept.
        UserListenerHandler.getInstance().addUserListener(new ServerUserListenerImpl());
    }
    
    private static synchronized void registerUEMUserListenerImpl() {
        UserListenerHandler.getInstance().addUserListener(new UEMUserListernerImpl());
    }
    
    private static synchronized void registerSWUserListenerImpl() {
        final SWUserListenerImpl swUserListener = new SWUserListenerImpl();
        UserListenerHandler.getInstance().addUserListener(swUserListener);
    }
    
    /**
     * Synchronized on the instance, not the class, so it doesn't block the static register
     * methods. It adds the two listeners that DCApiFactoryProvider returns, one general and one
     * for OSD.
     */
    public synchronized void registerLicenseListenerImpl() {
        LicenseListenerHandler.getInstance().addLicenseListener(DCApiFactoryProvider.getLicenseListenerAPI());
        LicenseListenerHandler.getInstance().addLicenseListener(DCApiFactoryProvider.getLicenseListenerAPIForOSD());
    }
    
    public synchronized void registerUEMLicenseListenerImpl() {
        final LicenseListener listenerForUEM = new UEMLicenseListener();
        // Goes to the same LicenseListenerHandler as the two factory-made listeners.
        LicenseListenerHandler.getInstance().addLicenseListener(listenerForUEM);
    }
    
    private static synchronized void registerBranchListenerImpl() {
        // Both objects added here become branch distribution server listeners: the AD connector
        // handler, and a second SoMMgrListenerImpl instance.
        final ADConnectorHandler adConnectHandler = new ADConnectorHandler();
        BranchDSListenerHandler.getInstance().addBranchDSListener(adConnectHandler);
        final SoMMgrListenerImpl soMMgrListener = new SoMMgrListenerImpl();
        BranchDSListenerHandler.getInstance().addBranchDSListener(soMMgrListener);
    }
    
    private static synchronized void checkAndTriggerAgentInstallStatus() {
        // Acts only when TRIGGER_AGENT_INSTALL_STATUS is "true" in any letter case. A null or
        // other value leaves everything as it is.
        final String isRegenerate = SoMUtil.getSoMParameter("TRIGGER_AGENT_INSTALL_STATUS");
        if (isRegenerate != null && isRegenerate.equalsIgnoreCase("true")) {
            SoMUtil.getInstance().updateSoMLastSyncTimeAndRegenerateMeta();
            // Resetting the parameter to "false" after the regenerate makes it run once per time
            // the flag is set. If the regenerate throws, the reset is skipped and the flag stays
            // "true".
            SoMUtil.updateSoMParameter("TRIGGER_AGENT_INSTALL_STATUS", "false");
        }
    }
    
    /**
     * The mobile-device module's listeners: its profiles follow the members of the mobile-device
     * groups, and its edition's features follow licence changes.
     */
    private static synchronized void registerMDMListenerImpl() {
        MDMGroupHandler.getInstance().addGroupMemberListener(new ProfileDistributionCGMemberListener());
        // handleSystem calls this last, so the MDM edition listener follows the licence listeners
        // added by the two public licence methods.
        LicenseListenerHandler.getInstance().addLicenseListener(new MDMEditionLicenseListener());
    }

    private static synchronized void registerMDMModernMgmtListenerImpl() {
        // The opposite test from the billing and customer listeners: both flags must be false.
        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        final boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
        // modern management listeners apply only to on-premise, single-customer setups
        if (!isMSP && !isSAS) {
            final SoMListenerForModernMgmt soMListenerForModernMgmt = new SoMListenerForModernMgmt();
            SoMHandler.getInstance().addSoMListener(soMListenerForModernMgmt);
            // The same condition also adds a listener to ManagedDeviceHandler, so both modern
            // management listeners are either added together or skipped together.
            ManagedDeviceHandler.getInstance().addManagedDeviceListener(new ModernMgmtManagedDeviceListener());
        }
    }
    
    /**
     * Reads pre-defined custom groups from a JSON file and adds each one through the custom group
     * factory. Any I/O, JSON or lookup exception is passed to the caller.
     */
    public void createDefaultCGFromFile() throws Exception {
        // With a server home of /opt/server on Unix, this reads
        // /opt/server/conf/PrePopulateCustomGroup.json. The empty String array adds no further
        // path segments, and a missing file throws an IOException.
        final byte[] encoded = Files.readAllBytes(Paths.get(ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "PrePopulateCustomGroup.json", new String[0]));
        // new String(bytes) decodes with the platform's default charset.
        final JSONObject accessJSON = new JSONObject(new String(encoded));
        // getJSONArray throws a JSONException if the PreDefinedCustomGroups key is missing or
        // isn't an array.
        final JSONArray preDefinedGroups = accessJSON.getJSONArray("PreDefinedCustomGroups");
        for (int i = 0; i < preDefinedGroups.length(); ++i) {
            // Each entry must be a JSON object, or the cast throws. A missing key in any getter
            // below also throws, which stops the loop at that entry.
            final JSONObject parameters = (JSONObject)preDefinedGroups.get(i);
            final CustomGroupDetails cgDetails = new CustomGroupDetails();
            cgDetails.isStaticUniqueCG = parameters.getBoolean("isStaticUniqueCG");
            cgDetails.isCriteriaCG = parameters.getBoolean("isCriteriaCG");
            // The file holds message keys, not display text. I18N.getMsg resolves them with no
            // arguments, and the description below works the same way.
            cgDetails.groupName = I18N.getMsg(parameters.getString("groupName"), new Object[0]);
            // In SAS mode, every group takes the current customer's id and the file's customerId
            // is not read at all. Otherwise, each entry supplies its own customerId.
            cgDetails.customerId = (CustomerInfoUtil.getInstance().isSAS() ? CustomerInfoUtil.getInstance().getCustomerId().longValue() : parameters.getLong("customerId"));
            cgDetails.groupType = parameters.getInt("groupType");
            cgDetails.platformType = parameters.getInt("platformType");
            cgDetails.isEditable = parameters.getBoolean("isEditable");
            cgDetails.groupDescription = I18N.getMsg(parameters.getString("groupDescription"), new Object[0]);
            // No resource ids are given, so the group starts with no listed members. Criteria
            // groups rely on criteriaParams instead.
            cgDetails.resourceIds = null;
            cgDetails.criteriaParams = parameters.getString("criteriaParams");
            cgDetails.resourceIdStr = "";
            cgDetails.groupPlatformType = parameters.getInt("groupPlatformType");
            cgDetails.isDummyDomain = parameters.getBoolean("isDummyDomain");
            final boolean isAllComputerGroup = parameters.getBoolean("isAllComputerGroup");
            cgDetails.isAllComputerGroup = isAllComputerGroup;
            // Each group is added as soon as it is read. If a later entry fails, groups already
            // passed to addGroup are not undone by this method.
            CustomGroupFactory.getCGObject().addGroup(cgDetails);
        }
    }
}
