/*
 * Struts dispatch action behind the license page: it renders current license and usage details,
 * takes an uploaded license file, applies it, and runs the follow-up work a license change needs.
 * storeLicenseFile saves an upload, parses it and compares it with the running license. A
 * downgrade or an MSP allocation conflict stops at an alert; otherwise upgrade runs. upgrade picks
 * the file path, splits a bundled file and calls upgradeLicense, which relies on
 * applyLicensAndVerify to back up, install, check limits and revert on failure. Status strings
 * pass between these methods as request attributes, and every normal path ends by rendering
 * through loadDetails.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.NativeException;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.license.DCCoreLicenseUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.Details;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.WebLicenseUpgrade;
import com.adventnet.tools.prevalent.Wield;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.dc.server.license.UEMTrailHandler;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.devicemanagement.onpremise.server.license.LicenseUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.license.MDMLicenseImplMSP;
import com.me.osd.server.license.OSDExtendedTrial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each public method taking mapping, form, request and response is a dispatch target that Struts
 * selects by the request parameter named in the action mapping. Each returns a forward looked up
 * by name, so the names used here, such as licensePage, freeEditionPage, about and configFailure,
 * have to be defined for this action.
 */
public class LicenseUpgradeAction extends DispatchAction {
    private static Logger logger = Logger.getLogger(LicenseUpgradeAction.class.getName());
    /**
     * Separate named logger, written to only when a license change triggers agent regeneration in
     * upgradeLicense.
     */
    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
    private static final String AWS_LICENSE_USERNAME = "ManageEngine AWS";

    /**
     * Renders the corrupted-license view without setting request attributes or reading the
     * license.
     */
    public ActionForward loadFileCorruptedDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        return mapping.findForward("dcLicenseCorrupted");
    }

    /**
     * Fills request attributes for the license page from the current license handler and live
     * usage counts, then forwards to freeEditionPage or licensePage. It is also the final step of
     * storeLicenseFile and upgrade, so it shows the license state they leave behind. Any
     * exception, NativeException included, is caught and the page is still returned with an
     * errorMessage attribute. Apart from those two pages, the only other exit is the no-permission
     * forward for non-admin users on a free license.
     */
    public ActionForward loadDetails(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final String systemHWType = SyMUtil.getServerParameter("SYSTEM_HW_TYPE");
            // Placeholder values let the page show something if a later step throws; on success
            // the same keys are overwritten near the end of the method.
            request.setAttribute("licenseType", (Object)"Not Available");
            request.setAttribute("productName", (Object)"Not Available");
            request.setAttribute("productVersion", (Object)"Not Available");
            request.setAttribute("buildnumber", (Object)"Not Available");
            request.setAttribute("disablecustomerfilter", (Object)true);
            // Set on the current thread before the SoM, device and OSD count calls below, which
            // run on the same thread; this method does not reset it.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            boolean isFreeEditionDO = false;
            final DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            final boolean serverPropertyPresent = dcLicenseHandler.isServerPropertyPresent();
            String licenseType = dcLicenseHandler.getLicenseType();
            // Starts as a trial message whatever the license type. This starting text is what the
            // SyM parameter and the servlet context receive below; the branches further down
            // replace it only for the request attribute.
            String licenseTypeMessage = CustomerInfoUtil.isPMP() ? I18N.getMsg("dc.license.enterprise_trial_version", new Object[0]) : I18N.getMsg("dc.license.uem_trial_version", new Object[0]);
            String productType = dcLicenseHandler.getProductType();
            final String licenseVersion = dcLicenseHandler.getLicenseVersion();
            final String productName = dcLicenseHandler.getProductName();
            String productExpiryDate = dcLicenseHandler.getProductExpiryDate();
            final long noOfDays = dcLicenseHandler.getEvaluationDays();
            final String ver = SyMUtil.getProductVersionFromLicense();
            // A registered license reporting product version 3.0.0 is treated as Professional. The
            // override flows into the stored productType, the context attribute and the message
            // selection below.
            if (licenseType.equals("R") && ver.equals("3.0.0")) {
                productType = "Professional";
            }
            SyMUtil.updateSyMParameter("licenseType", licenseTypeMessage);
            SyMUtil.updateSyMParameter("productType", productType);
            SyMUtil.updateSyMParameter("licenseVersion", licenseVersion);
            final String productVersion = SyMUtil.getProductProperty("productversion");
            SyMUtil.getProductProperty("macagentversion");
            String licenseMsg = "";
            String upgradeMsg = "";
            // Evaluation days from the handler, as text. The trial branch publishes it, and the
            // free-edition branch replaces it with a localized never message.
            String noOfDaysToGo = String.valueOf(noOfDays);
            final HttpSession session = request.getSession();
            final ServletContext context = session.getServletContext();
            // Context attributes are application-wide and shared by every session, unlike the
            // request attributes set elsewhere in this method.
            context.setAttribute("licenseType", (Object)licenseTypeMessage);
            context.setAttribute("productType", (Object)productType);
            context.setAttribute("licenseVersion", (Object)licenseVersion);
            LicenseUpgradeAction.logger.info("loadDetails - licenseType : " + context.getAttribute("licenseType"));
            LicenseUpgradeAction.logger.info("loadDetails - serverPropertyPresent : " + serverPropertyPresent);
            final String licensedTo = dcLicenseHandler.getCompanyName();
            final String licenseUserName = dcLicenseHandler.getUserName();
            final boolean flag = true;
            final boolean sent = true;
            ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // The Common_Write role marks the user as admin for the page and is required to see
            // free-edition details. Other users on a free license are sent to
            // NoPermissionToApplyForLicense.
            final boolean isAdminUser = request.isUserInRole("Common_Write");
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // Endpoint mode counts only for a registered license. When it is on, counts go out
            // under endpoint keys (numberOfWSEndpoints, managedEndpointCount), and the separate
            // mobile and OSD figures are left out.
            final boolean isEndpointEnabled = LicenseProvider.getInstance().isEndpointServiceEnabled() && licenseType.equals("R");
            request.setAttribute("endpointEnabled", (Object)isEndpointEnabled);
            if (isAdminUser) {
                request.setAttribute("adminUser", (Object)true);
            }
            // Trial license: product-specific trial text, replaced by a generic trial text for MSP
            // setups; the evaluation days are shown.
            if (licenseType != null && licenseType.equals("T")) {
                licenseTypeMessage = (CustomerInfoUtil.isPMP() ? I18N.getMsg("dc.license.enterprise_trial_version", new Object[0]) : I18N.getMsg("dc.license.uem_trial_version", new Object[0]));
                if (isMSP) {
                    licenseTypeMessage = I18N.getMsg("dc.license.trial_version", new Object[0]);
                }
                licenseMsg = I18N.getMsg("dc.license.trial_version_msg", new Object[] { licenseTypeMessage });
                upgradeMsg = "dc.license.extend_your_trial_period";
                request.setAttribute("noOfDaysToGo", (Object)noOfDaysToGo);
            }
            else if (licenseType != null && licenseType.equals("F")) {
                // Free edition: non-admin users leave here before any free-edition data is
                // gathered.
                final Long loginID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                final String roleName = DCUserHandler.getRoleForUser(loginID);
                LicenseUpgradeAction.logger.log(Level.INFO, "role name {0}", roleName);
                LicenseUpgradeAction.logger.log(Level.INFO, "Admin User:" + isAdminUser + "\t{0}", roleName);
                if (!isAdminUser) {
                    return mapping.findForward("NoPermissionToApplyForLicense");
                }
                // When the free-edition page is required, the computer, server and mobile device
                // lists it needs are loaded. isFreeEditionDO then makes the method end on
                // freeEditionPage instead of licensePage.
                final boolean isFreeEditionForwardRequired = LicenseProvider.getInstance().isFreeEditionForwardRequired();
                LicenseUpgradeAction.logger.info("loadDetails - isFreeEditionForwardRequired : " + isFreeEditionForwardRequired);
                if (isFreeEditionForwardRequired) {
                    LicenseUpgradeAction.logger.info("loadDetails - inside isFreeEditionForwardRequired");
                    request.setAttribute("isComputerDefined", (Object)false);
                    final Column osNameColumn = Column.getColumn("Computer", "OS_NAME");
                    final Column isServerOsColumn = Column.getColumn("Computer", "IS_SERVER_OS");
                    Criteria criteria = null;
                    // With server licensing present, servers are excluded from the computer list
                    // and listed separately in serverList. Without it, criteria stays null and no
                    // serverList is built.
                    if (serverPropertyPresent) {
                        criteria = SoMUtil.getInstance().isNotServerCriteria(osNameColumn, isServerOsColumn);
                        final Hashtable<String, Hashtable<String, Long>> serverList = SoMUtil.getInstance().getCurrentScopeComputerNames(SoMUtil.getInstance().isServerCriteria(osNameColumn, isServerOsColumn));
                        request.setAttribute("serverList", (Object)serverList);
                        request.setAttribute("serverModuleState", (Object)"true");
                    }
                    final Hashtable<String, Hashtable<String, Long>> computerList = SoMUtil.getInstance().getCurrentScopeComputerNames(criteria);
                    request.setAttribute("list", (Object)computerList);
                    final Criteria resourceTypeCriteria = new Criteria(Column.getColumn("DeviceResource", "RESOURCE_TYPE"), (Object)120, 0);
                    final List managedDeviceList = ManagedDeviceHandler.getInstance().getManagedDeviceList(resourceTypeCriteria);
                    request.setAttribute("mobileDeviceList", (Object)managedDeviceList);
                    isFreeEditionDO = true;
                }
                licenseTypeMessage = I18N.getMsg("dc.license.edtion.free_edition", new Object[0]);
                noOfDaysToGo = I18N.getMsg("dc.common.NEVER", new Object[0]);
                upgradeMsg = "dc.license.upgrade_to_professional";
                // Free-edition limits come from FreeEditionHandler; the server limit is published
                // only when server licensing is present.
                final int freeEdnComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();
                if (serverPropertyPresent) {
                    final int freeEdnServers = FreeEditionHandler.getInstance().getFreeEditionServers();
                    LicenseUpgradeAction.logger.info("loadDetails - freeEdnServers : " + freeEdnServers);
                    request.setAttribute("numberOfServers", (Object)freeEdnServers);
                }
                final int freeEdnMobileDevices = FreeEditionHandler.getInstance().getFreeEditionMobileDevices();
                // Message arguments in order: edition text, free computer count, never text, and
                // the computer count again for a second placeholder.
                licenseMsg = I18N.getMsg("dc.license.free_edition_msg", new Object[] { licenseTypeMessage, freeEdnComputers, noOfDaysToGo, freeEdnComputers });
                request.setAttribute("numberOfSystems", (Object)freeEdnComputers);
                // numberOfMobileDevices is published unless the setup is both PMP and RAP, and
                // mdmLicenseEdition ends as Professional on every free-edition path.
                if (!CustomerInfoUtil.isPMP()) {
                    request.setAttribute("numberOfMobileDevices", (Object)freeEdnMobileDevices);
                }
                if (!CustomerInfoUtil.getInstance().isRAP()) {
                    request.setAttribute("numberOfMobileDevices", (Object)freeEdnMobileDevices);
                    LicenseProvider.getInstance().getMDMLicenseAPI();
                    request.setAttribute("mdmLicenseEdition", (Object)"Professional");
                }
                LicenseProvider.getInstance().getMDMLicenseAPI();
                request.setAttribute("mdmLicenseEdition", (Object)"Professional");
            }
            else if (licenseType != null && licenseType.equals("R")) {
                // Registered license: the edition text follows productType. Standard and
                // Tools_Standard share one text. TOOLSADDON and Patch also hide the comparison
                // matrix. Anything else starts from the professional text.
                if (productType.equals("Standard") || productType.equals("Tools_Standard")) {
                    licenseTypeMessage = I18N.getMsg("dc.license.standard_registered_version", new Object[0]);
                }
                else if (productType.equalsIgnoreCase("TOOLSADDON")) {
                    request.setAttribute("hideComparisonMatrix", (Object)"true");
                    licenseTypeMessage = I18N.getMsg("dc.license.tools_registered_version", new Object[0]);
                }
                else if (productType != null && productType.equalsIgnoreCase("Patch")) {
                    request.setAttribute("hideComparisonMatrix", (Object)"true");
                    licenseTypeMessage = I18N.getMsg("dc.license.patch_registered_version", new Object[0]);
                }
                else {
                    licenseTypeMessage = I18N.getMsg("dc.license.professional_registered_version", new Object[0]);
                    if (productType != null && productType.equalsIgnoreCase("Enterprise")) {
                        licenseTypeMessage = I18N.getMsg("dc.license.enterprise_registered_version", new Object[0]);
                        if (isMSP) {
                            licenseTypeMessage = I18N.getMsg("dc.license.registered_version", new Object[0]);
                        }
                    }
                    // A UEM product type or a UEM license version overrides the enterprise or MSP
                    // text chosen just above.
                    if (productType != null && (productType.equalsIgnoreCase("UEM") || (licenseVersion != null && licenseVersion.equalsIgnoreCase("UEM")))) {
                        licenseTypeMessage = I18N.getMsg("dc.license.uem_registered_version", new Object[0]);
                    }
                }
                // Built from the expiry date before formatDate runs, so the message carries the
                // raw license value while the attribute below gets the formatted one.
                licenseMsg = I18N.getMsg("dc.license.renew_subscription_msg", new Object[] { licenseTypeMessage, productExpiryDate });
                try {
                    final String noOfTech = dcLicenseHandler.getNoOfTechnicians();
                    if (noOfTech != null) {
                        request.setAttribute("numberOfTechnicians", (Object)noOfTech);
                    }
                }
                catch (Exception ex) {
                    LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while getting the technicians count from the licens efile", ex);
                }
                // Values with three space-separated parts are reformatted. A value such as never
                // has one token and comes back unchanged, which the never checks below rely on.
                productExpiryDate = formatDate(productExpiryDate, " ");
                // The expiry date is shown whenever expiry messages are required; otherwise only a
                // never expiry is shown.
                if (LicenseProvider.getInstance().isLicenseExpiryMsgRequired()) {
                    request.setAttribute("productExpiryDate", (Object)productExpiryDate);
                }
                else if (productExpiryDate.equalsIgnoreCase("never")) {
                    request.setAttribute("productExpiryDate", (Object)productExpiryDate);
                }
                request.setAttribute("licensedTo", (Object)licensedTo);
                final String numberOfSystems = dcLicenseHandler.getNoOfComutersManaged();
                LicenseUpgradeAction.logger.info("loadDetails - numberOfSystems : " + numberOfSystems);
                // An unlimited computer license gets the renew text; any numeric limit gets the
                // increase-count text.
                if (numberOfSystems.equals("unlimited")) {
                    upgradeMsg = "dc.license.renew_subscription";
                }
                else {
                    upgradeMsg = "dc.license.increase_computer_count";
                }
                // In endpoint mode the computer limit is presented as a workstation endpoint limit
                // under a different key.
                if (!isEndpointEnabled) {
                    request.setAttribute("numberOfSystems", (Object)numberOfSystems);
                }
                else {
                    request.setAttribute("numberOfWSEndpoints", (Object)numberOfSystems);
                }
                if (serverPropertyPresent) {
                    final String numberOfServers = dcLicenseHandler.getNoOfServersLicense();
                    request.setAttribute("numberOfServers", (Object)numberOfServers);
                }
                // For a never-expiring license with expiry messages on, the separate AMS expiry
                // date is shown, parsed with dash separators instead of spaces.
                if (productExpiryDate != null && productExpiryDate.equalsIgnoreCase("never") && LicenseProvider.getInstance().isLicenseExpiryMsgRequired()) {
                    String amsExpireDate = dcLicenseHandler.getProductAMSExpiryDate();
                    if (amsExpireDate != null) {
                        amsExpireDate = formatDate(amsExpireDate, "-");
                        request.setAttribute("amsExpireDate", (Object)amsExpireDate);
                    }
                }
                final String primaryContact = DCLicenseHandler.getInstance().getPrimaryContact();
                // Empty string instead of null, so the page never receives a null contact.
                request.setAttribute("PrimaryContact", (primaryContact != null) ? ((Object)primaryContact) : "");
            }
            // Hides the licensed-to line on amazon_virtual hardware when the license user name
            // matches the fixed cloud-license user name; every other case shows it.
            if (systemHWType != null && systemHWType.equalsIgnoreCase("amazon_virtual") && licenseUserName != null && licenseUserName.equalsIgnoreCase("ManageEngine AWS")) {
                request.setAttribute("isDisplaylicensedTo", (Object)"false");
            }
            else {
                request.setAttribute("isDisplaylicensedTo", (Object)"true");
            }
            // Mobile usage is added only for non-TOOLSADDON products outside PMP and RAP setups,
            // and not in endpoint mode, where devices are part of the endpoint total instead.
            if (!productType.equalsIgnoreCase("TOOLSADDON")) {
                CustomerInfoUtil.getInstance();
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.getInstance().isRAP()) {
                    // Device limit from the license and the current managed device count. The
                    // count uses the same criteria as the mobile check in applyLicensAndVerify.
                    final String numberOfMobileDevices = dcLicenseHandler.getNoOfMobileDevicesManaged();
                    final int managedDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider.getMDMUtilAPI().getManagedDeviceCountCriteriaForLicenseCheck());
                    if (!isEndpointEnabled) {
                        request.setAttribute("enrolledMobileDevicesCount", (Object)managedDeviceCount);
                        request.setAttribute("numberOfMobileDevices", (Object)numberOfMobileDevices);
                        request.setAttribute("mdmLicenseEdition", (Object)LicenseProvider.getInstance().getMDMLicenseAPI().getMDMLiceseEditionType());
                    }
                }
            }
            // Deployed OSD machine counts for the two type arguments, kept as server and
            // workstation counts. A -1 from that API becomes 0, so it cannot lower the endpoint
            // total computed later.
            int deployedServerMachinesCount = LicenseProvider.getInstance().getOSDLicenseAPI().getDeployedMachinesCount(1);
            int deployedWorkStationMachinesCount = LicenseProvider.getInstance().getOSDLicenseAPI().getDeployedMachinesCount(2);
            deployedServerMachinesCount = ((deployedServerMachinesCount == -1) ? 0 : deployedServerMachinesCount);
            deployedWorkStationMachinesCount = ((deployedWorkStationMachinesCount == -1) ? 0 : deployedWorkStationMachinesCount);
            if (!productType.equalsIgnoreCase("TOOLSADDON")) {
                CustomerInfoUtil.getInstance();
                // OSD licensed and deployed counts are published only for non-TOOLSADDON, non-PMP,
                // non-MSP, non-RAP setups with OSD enabled and endpoint mode off.
                if (!CustomerInfoUtil.isPMP() && !CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isRAP() && DMModuleHandler.isOSDEnabled() && !isEndpointEnabled) {
                    request.setAttribute("numberOfServerMachines", (Object)LicenseProvider.getInstance().getOSDLicenseAPI().getLicensedMachineCount(1));
                    request.setAttribute("numberOfWSMachines", (Object)LicenseProvider.getInstance().getOSDLicenseAPI().getLicensedMachineCount(2));
                    request.setAttribute("deployedServerMachinesCount", (Object)((deployedServerMachinesCount == -1) ? 0 : deployedServerMachinesCount));
                    request.setAttribute("deployedWSMachinesCount", (Object)((deployedWorkStationMachinesCount == -1) ? 0 : deployedWorkStationMachinesCount));
                }
            }
            final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            request.setAttribute("isDemoMode", (Object)isDemoMode);
            if (isDemoMode.equals("true")) {
                request.setAttribute("demoModeMessage", (Object)I18N.getMsg("desktopcentral.common.demo.Action_Not_Support", new Object[0]));
            }
            request.setAttribute("licenseType", (Object)licenseTypeMessage);
            request.setAttribute("licenseMsg", (Object)licenseMsg);
            // upgradeMsg holds a message key chosen above; it is resolved here with a contact link
            // as its single argument.
            request.setAttribute("upgradeMsg", (Object)I18N.getMsg(upgradeMsg, new Object[] { "<span class=\"bodytextunline\"><a href=\"mailto:sales@vendor.example\" target=\"_blank\">Example Vendor Inc.</a></span>" }));
            request.setAttribute("productName", (Object)productName);
            request.setAttribute("productVersion", (Object)productVersion);
            request.setAttribute("buildnumber", (Object)SyMUtil.getProductProperty("buildnumber"));
            final String isMultiLang = LicenseProvider.getInstance().isLanguagePackEnabled() ? I18N.getMsg("dc.common.Enabled", new Object[0]) : I18N.getMsg("dc.common.Disabled", new Object[0]);
            request.setAttribute("isMultiLang", (Object)isMultiLang);
            boolean hideFos = false;
            boolean hideFws = false;
            // RAP setups hide both the FOS and FWS rows. The flags go to the page as strings, and
            // the enabled state is looked up only for rows that are shown.
            if (CustomerInfoUtil.getInstance().isRAP()) {
                hideFws = true;
                hideFos = true;
            }
            request.setAttribute("hideFos", (Object)String.valueOf(hideFos));
            request.setAttribute("hideFws", (Object)String.valueOf(hideFws));
            if (!hideFos) {
                final String isFosEnabled = LicenseProvider.getInstance().isFosEnabled() ? I18N.getMsg("dc.common.Enabled", new Object[0]) : I18N.getMsg("dc.common.Disabled", new Object[0]);
                request.setAttribute("isFosEnabled", (Object)isFosEnabled);
            }
            if (!hideFws) {
                final String isFwsEnabled = LicenseProvider.getInstance().isFwsEnabled() ? I18N.getMsg("dc.common.Enabled", new Object[0]) : I18N.getMsg("dc.common.Disabled", new Object[0]);
                request.setAttribute("isFwsEnabled", (Object)isFwsEnabled);
            }
            // The installation property holds epoch milliseconds as text and is converted for
            // display; a missing or empty value shows --. A non-numeric value throws and lands in
            // the generic catch below.
            final String installationdateInLong = SyMUtil.getInstallationProperty("it");
            if (installationdateInLong != null && !installationdateInLong.equals("")) {
                final long instDate = new Long(installationdateInLong);
                request.setAttribute("builddate", (Object)Utils.getDate(instDate));
            }
            else {
                request.setAttribute("builddate", (Object)"--");
            }
            // showInline is copied only when the parameter is exactly true.
            final String showInline = request.getParameter("showInline");
            if (showInline != null && showInline.equals("true")) {
                request.setAttribute("showInline", (Object)"true");
            }
            // The endpoint total adds managed computers, managed mobile devices and both deployed
            // OSD counts, then subtracts osdCommonCount, the overlap SoMUtil reports. Example: 40
            // computers + 10 devices + 2 + 3 deployed - 1 shared = 54. A free license counts all
            // SoM computers instead of managed ones.
            if (isEndpointEnabled) {
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String)null);
                if (licenseType != null && licenseType.equals("F")) {
                    managedCompCount = SoMUtil.getInstance().getAllSoMComputersCount((String)null);
                }
                final int managedDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider.getMDMUtilAPI().getManagedDeviceCountCriteriaForLicenseCheck());
                final int osdCommonCount = SoMUtil.getInstance().getUnifiedMCAndImgDeploymentCount();
                final int totalEndpoints = managedCompCount + managedDeviceCount + deployedServerMachinesCount + deployedWorkStationMachinesCount - osdCommonCount;
                request.setAttribute("managedEndpointCount", (Object)totalEndpoints);
            }
            else {
                // Without endpoint mode, computers and servers are reported separately. On a free
                // license both figures switch from managed counts to all-SoM counts.
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(serverPropertyPresent);
                LicenseUpgradeAction.logger.info("loadDetails - managedCompCount : " + managedCompCount);
                LicenseUpgradeAction.logger.info("loadDetails - allSOMcount : " + SoMUtil.getInstance().getAllSoMComputersCount((String)null));
                if (serverPropertyPresent) {
                    int managedServerCount = 0;
                    if (licenseType != null && licenseType.equals("F")) {
                        managedServerCount = SoMUtil.getInstance().getAllSoMServersCount();
                    }
                    else {
                        managedServerCount = SoMUtil.getInstance().getManagedServersCount((String)null);
                    }
                    LicenseUpgradeAction.logger.info("loadDetails - managedServerCount : " + managedServerCount);
                    request.setAttribute("managedServerCount", (Object)managedServerCount);
                }
                if (licenseType != null && licenseType.equals("F")) {
                    managedCompCount = SoMUtil.getInstance().getAllSoMComputersCount(serverPropertyPresent);
                }
                request.setAttribute("managedCompCount", (Object)managedCompCount);
            }
            // Users with login are shown as technician usage next to the licensed technician
            // count.
            final int userCount = DCUserHandler.getUsersCountWithLogin();
            request.setAttribute("noOftechnician", (Object)userCount);
            // An absent isMigratedSetup means false. Otherwise its value is passed through, and
            // the hardware type picks an amazon or azure label; other types get no label.
            final String migration = SyMUtil.getServerParameter("isMigratedSetup");
            if (migration == null) {
                request.setAttribute("migration", (Object)false);
            }
            else {
                request.setAttribute("migration", (Object)migration);
                final String machine = SyMUtil.getServerParameter("SYSTEM_HW_TYPE");
                if (machine.equals("amazon_virtual")) {
                    request.setAttribute("machine_name", (Object)"amazon");
                }
                else if (machine.equals("azure_virtual")) {
                    request.setAttribute("machine_name", (Object)"azure");
                }
            }
            // freeEditionPage needs both a free license and the lists loaded in the free-edition
            // branch; every other successful run shows licensePage.
            if (licenseType != null && licenseType.equals("F") && isFreeEditionDO) {
                return mapping.findForward("freeEditionPage");
            }
            return mapping.findForward("licensePage");
        }
        catch (final NativeException ex) {
            // Both catches return the same page with a fixed English error text. A failure
            // part-way leaves the attributes already set, plus the placeholders.
            LicenseUpgradeAction.logger.log(Level.WARNING, "NativeException while loading upgrade license page ", (Throwable)ex);
            request.setAttribute("errorMessage", (Object)"Problem in getting license information !!");
            return mapping.findForward("licensePage");
        }
        catch (final Exception ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while loading upgrade license page ", ex);
            request.setAttribute("errorMessage", (Object)"Problem in getting license information !!");
            return mapping.findForward("licensePage");
        }
    }

    /**
     * Handles an upload from the browse field. The file is saved under the license directory,
     * parsed, and its product category and license type are compared with the running license. A
     * move onto TOOLSADDON or away from UEM only sets confirmApply with an alert. An MSP
     * allocation conflict also stops with alert attributes. Only the remaining path applies the
     * license, through upgrade. Every path that does not apply finishes in loadDetails.
     */
    public ActionForward storeLicenseFile(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            String fileName = null;
            String licensePath = null;
            final DynaActionForm dynForm = (DynaActionForm)actionForm;
            final FormFile formFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFormFile(actionForm, request, "browse");
            // A null file name skips storing and applying entirely, so the page is rendered
            // unchanged.
            fileName = formFile.getFileName();
            if (fileName != null) {
                try {
                    licensePath = this.storeFile(fileName, formFile);
                    // The saved file is parsed here. The details under ID supply the new category
                    // and license type used in the checks below.
                    final InputFileParser input = new InputFileParser(licensePath);
                    final DataClass data = input.getDataClass();
                    final Details det = data.getDetails("ID");
                    final String cat = det.getProductCategory();
                    final String currentLicense = DCLicenseHandler.getInstance().getProductType();
                    final String licenType = det.getProductLicenseType();
                    final String currentLicenseType = DCLicenseHandler.getInstance().getLicenseVersion();
                    LicenseUpgradeAction.logger.log(Level.INFO, "New license file uploaded..license type:{0} ", cat);
                    LicenseUpgradeAction.logger.log(Level.INFO, "Running license type:{0} ", currentLicense);
                    // Stored on the request so upgrade uses this server-side path directly,
                    // without the request-parameter path check.
                    request.setAttribute("licensePath", (Object)licensePath);
                    LicenseUpgradeAction.logger.log(Level.INFO, "license file stored path {0} ", licensePath);
                    String alertTitle = "";
                    String alertMsg = "";
                    // Moving onto TOOLSADDON from another product needs confirmation: the alert is
                    // prepared and nothing is applied in this request.
                    if (cat.equalsIgnoreCase("TOOLSADDON") && !currentLicense.equalsIgnoreCase("TOOLSADDON")) {
                        LicenseUpgradeAction.logger.log(Level.INFO, "Customer migrated from {0} license to {1} License.so confirm action invoked. ", new Object[] { currentLicense, cat });
                        request.setAttribute("isToolsAddon", (Object)true);
                        request.setAttribute("confirmApply", (Object)true);
                        alertTitle = I18N.getMsg("dc.license.limited_edition_license", new Object[0]);
                        alertMsg = I18N.getMsg("dc.license.tools_registered_version.alert", new Object[0]);
                        request.setAttribute("alertTitle", (Object)alertTitle);
                        request.setAttribute("alertMsg", (Object)alertMsg);
                    }
                    else if ((!licenType.equalsIgnoreCase("UEM") && currentLicenseType.equalsIgnoreCase("UEM")) || (!cat.equalsIgnoreCase("UEM") && currentLicense.equalsIgnoreCase("UEM"))) {
                        // Leaving UEM also needs confirmation, detected either by the license
                        // version or by the category. Example: a running UEM category with a new
                        // Enterprise file matches the second test.
                        LicenseUpgradeAction.logger.log(Level.INFO, "Customer migrated from {0} license to {1} License.so confirm action invoked. ", new Object[] { currentLicense, cat });
                        request.setAttribute("isNotUltimate", (Object)true);
                        request.setAttribute("confirmApply", (Object)true);
                        alertTitle = I18N.getMsg("dc.license.downgrade_Ultimate.title", new Object[] { cat });
                        alertMsg = I18N.getMsg("dc.license.downgrade_Ultimate.alert", new Object[] { cat });
                        request.setAttribute("alertTitle", (Object)alertTitle);
                        request.setAttribute("alertMsg", (Object)alertMsg);
                    }
                    else {
                        // Non-MSP setups apply at once. MSP setups apply only when
                        // handleAllocatedAlertMsgForMsp finds no allocation excess, and the
                        // forward from upgrade is returned as it is.
                        final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                        if (!isMSP || (isMSP && this.handleAllocatedAlertMsgForMsp(request, det))) {
                            return this.upgrade(actionMapping, actionForm, request, response);
                        }
                    }
                }
                catch (final Exception ex) {
                    // Failures while saving or parsing the file lead to the configFailure error
                    // page instead of the license page.
                    LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while storing the license file ", ex);
                    return SYMClientUtil.handleException(new SyMException(1002, (Throwable)ex), request, actionMapping, "configFailure");
                }
                final String showInline = request.getParameter("showInline");
                if (showInline != null && !showInline.equals("") && showInline.equals("true")) {
                    request.setAttribute("showInline", (Object)showInline);
                }
            }
        }
        catch (final Exception e) {
            // Reached when reading the uploaded form file fails; the failure is only logged and
            // the license page is rendered as usual.
            LicenseUpgradeAction.logger.log(Level.SEVERE, "Exception occurred : ", e);
        }
        return this.loadDetails(actionMapping, actionForm, request, response);
    }

    /**
     * Resolves which license file to apply, applies it through upgradeLicense and, on success,
     * runs the license-dependent updates before rendering through loadDetails. Exceptions from
     * upgradeLicense go to configFailure. A rejected license returns normally, with the status
     * attributes the checks set.
     */
    public ActionForward upgrade(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        String licensePath = null;
        try {
            licensePath = (String)request.getAttribute("licensePath");
            LicenseUpgradeAction.logger.log(Level.INFO, "upgrade method invoked.license file path {0} ", licensePath);
            // The attribute set by storeLicenseFile wins. The request parameter is a fallback and
            // is accepted only if it resolves inside the license directory; otherwise the path
            // becomes null and nothing is applied.
            if (licensePath == null || licensePath.trim().equalsIgnoreCase("")) {
                licensePath = request.getParameter("licensePath");
                if (licensePath != null && !isInLicenseDirectory(licensePath)) {
                    LicenseUpgradeAction.logger.log(Level.WARNING, "License file path is outside the license directory: {0} ", licensePath);
                    licensePath = null;
                }
            }
            LicenseUpgradeAction.logger.log(Level.INFO, "upgrade method invoked.license file path {0} ", licensePath);
            request.setAttribute("isManagedRO", (Object)"false");
            if (licensePath != null) {
                // A bundled file is reduced to its single-product part before applying; a plain
                // license file path comes back trimmed.
                licensePath = getLicenseLocation(request, licensePath);
                final boolean status = this.upgradeLicense(request, response, licensePath);
                // These updates run only after a verified apply, in this order:
                // postDCLicenseToSDP, license-oriented changes, request-level changes, expiry
                // message details, hiding both free-edition messages, then the OSD extended trial
                // count and license updates.
                if (status) {
                    SolutionUtil.getInstance().postDCLicenseToSDP();
                    LicenseUpgradeAction.logger.log(Level.INFO, "Scheduler : User moving to registered version if any previous scheduler is enabled it will be retained as new (WMI to Inventory and viceversa)");
                    DCLicenseHandler.getInstance().licenseOrientedChanges();
                    DCLicenseHandler.getInstance().licenseChanges(request);
                    LicenseUtil.addOrUpdateLicenseExpiryMsgDetails();
                    MessageProvider.getInstance().hideMessage("DC_FREE_EDITION_MSG");
                    MessageProvider.getInstance().hideMessage("DC_FREE_EDITION_LIMIT_REACHED");
                    OSDExtendedTrial.getInstance().checkAppliedLicenseCount();
                    OSDExtendedTrial.getInstance().updateExtendedTrialLicense();
                    LicenseUpgradeAction.logger.log(Level.INFO, "License Oriented changes completed..");
                }
            }
            // Runs whether or not a license was applied, so the written license type follows
            // whatever license is installed after this request.
            SyMUtil.writeLicenseTypeInFile();
            final String showInline = request.getParameter("showInline");
            if (showInline != null && !showInline.equals("") && showInline.equals("true")) {
                request.setAttribute("showInline", (Object)showInline);
            }
        }
        catch (final Exception ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while upgrading the license file ", ex);
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)ex), request, mapping, "configFailure");
        }
        return this.loadDetails(mapping, form, request, response);
    }

    /**
     * Applies the file through applyLicensAndVerify and reports whether it took effect. The old
     * module map, product type and license type are captured first, because the apply replaces the
     * handler state they come from. The map goes to the license-changed listeners; the old types
     * feed the comparison matrix flag and the event log remarks. On success it updates agent
     * settings, messages, metadata, session and parameters. On rejection it keeps the specific
     * status the checks set, or adds a generic invalid-license text.
     */
    public boolean upgradeLicense(final HttpServletRequest request, final HttpServletResponse response, final String licensePath) throws SyMException {
        String upgradestatus = null;
        boolean status = Boolean.FALSE;
        try {
            DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            final LicenseEvent licEvent = new LicenseEvent();
            // Copied into a new map before applying, so the event keeps the pre-upgrade modules.
            licEvent.oldLicenseDetails = new HashMap(dcLicenseHandler.getmoduleProMap());
            final String oldProductType = dcLicenseHandler.getProductType();
            final String oldLicenseType = dcLicenseHandler.getLicenseType();
            status = this.applyLicensAndVerify(request, licensePath);
            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade licenseUpgradeStatus: {0} ", status);
            request.setAttribute("licenseStatus", (Object)status);
            if (status) {
                // The local handler is replaced with the regenerated one, so the product type,
                // license version and license type read below come from it.
                dcLicenseHandler = DCLicenseHandler.reGenerateDcLicenseHandler();
                upgradestatus = I18N.getMsg("dc.license.upgraded_successfully", new Object[0]);
                LicenseUpgradeAction.logger.log(Level.INFO, "License upgraded successfully.");
                // A failing listener is logged and does not stop the rest of the upgrade.
                try {
                    LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licEvent);
                }
                catch (final Exception ex) {
                    LicenseUpgradeAction.logger.log(Level.INFO, "Exception in invoking license listeners", ex);
                }
                // When the fws_restart_required parameter is true, the success text becomes a
                // restart-needed text and the restart message is shown.
                final String restartFws = SyMUtil.getSyMParameter("fws_restart_required");
                if (restartFws != null && restartFws.equalsIgnoreCase("true")) {
                    upgradestatus = I18N.getMsg("dc.license.upgrade_restart_needed", new Object[0]);
                    MessageProvider.getInstance().unhideMessage("FWS_RESTART_REQUIRED");
                }
                // The module map is refreshed, then master agent version info and master metadata
                // for all customers are regenerated, followed by the core post-upgrade actions.
                DCLicenseHandler.getInstance().setmoduleProMap();
                final DCMetaDataUtil dcmetadatautil = DCMetaDataUtil.getInstance();
                dcmetadatautil.updateMasterAgentVersionInfo();
                dcmetadatautil.generateMasterMetaDataForAllCustomers();
                LicenseUpgradeAction.logger.log(Level.INFO, "All master-meta-data.xml regenerated with respect to license change.");
                DCCoreLicenseUtil.postLicenseUpgradeActions();
                SyMUtil.logLicenseDetails();
                // The new license type is published both as a JVM system property and in the
                // session.
                System.setProperty("licenseType", DCLicenseHandler.getInstance().getLicenseType());
                request.getSession().setAttribute("licenseType", (Object)DCLicenseHandler.getInstance().getLicenseType());
                request.setAttribute("upgradeSuccess", (Object)"true");
                CustomGroupingHandler.updateDeleteOptionForEvaluvationCG(Boolean.TRUE);
                MessageProvider.getInstance().hideMessage("ADD_COMPUTERS_EVALUATION_CG");
                final String productType = dcLicenseHandler.getProductType();
                final String licenseVersion = dcLicenseHandler.getLicenseVersion();
                // Agent settings depend on product type. Standard and TOOLSADDON hide the
                // vulnerability and patch notices and take tray icon settings. Patch also turns
                // off inventory scans in post-install settings for the request's customer.
                // Professional and Tools_Standard hide the SSP menu, clear both SSP settings and
                // disable the UEM trail. Every other type shows the SSP and prohibited software
                // menus.
                Properties props = new Properties();
                if (productType.equals("Standard")) {
                    MessageProvider.getInstance().hideMessage("VUL_DB_NOT_SCHEDULE");
                    MessageProvider.getInstance().hideMessage("NO_EMAIL_VUL_DB");
                    MessageProvider.getInstance().hideMessage("NO_EMAIL_PATCH_DEPLOY");
                    props = AgentSettingsUtil.getAgentTrayIconSettings(productType, props);
                }
                else if (productType.equalsIgnoreCase("TOOLSADDON")) {
                    MessageProvider.getInstance().hideMessage("VUL_DB_NOT_SCHEDULE");
                    MessageProvider.getInstance().hideMessage("NO_EMAIL_VUL_DB");
                    MessageProvider.getInstance().hideMessage("NO_EMAIL_PATCH_DEPLOY");
                    props = AgentSettingsUtil.getAgentTrayIconSettings(productType, props);
                }
                else if (productType != null && productType.equalsIgnoreCase("Patch")) {
                    final Properties postInstallProps = new Properties();
                    postInstallProps.setProperty("INVENTORY_SCAN", "false");
                    final Long customerId = MSPWebClientUtil.getCustomerID(request);
                    postInstallProps.put("CUSTOMER_ID", customerId);
                    AgentSettingsUtil.addOrUpdateAgentPostInstSettings(postInstallProps);
                    props = AgentSettingsUtil.getAgentTrayIconSettings(productType, props);
                }
                else if (productType != null && (productType.equalsIgnoreCase("Professional") || productType.equalsIgnoreCase("Tools_Standard"))) {
                    props.setProperty("SHOW_SSP_MENU", "false");
                    final SWPackageUtil util = SWPackageUtil.getInstance();
                    util.clearSSPSettings();
                    util.clearSWSSPSettings();
                    UEMTrailHandler.disableUemTrail();
                }
                else {
                    final Long customerId = MSPWebClientUtil.getCustomerID(request);
                    final Properties agentProps = AgentSettingsUtil.getAgentSettings(customerId);
                    final Boolean showConfigMenu = (Boolean)agentProps.get("SHOW_CONFIG_MENU");
                    final Boolean showPatchMenu = (Boolean)agentProps.get("SHOW_PATCH_MENU");
                    final Boolean showInvMenu = (Boolean)agentProps.get("SHOW_INV_MENU");
                    props.setProperty("SHOW_PROHIBITED_SW_MENU", "true");
                    props.setProperty("SHOW_SSP_MENU", "true");
                    // If any of the config, patch or inventory menus is currently shown for the
                    // customer, all three are shown afterwards; otherwise they are left out of
                    // props.
                    if (showConfigMenu || showPatchMenu || showInvMenu) {
                        props.setProperty("SHOW_CONFIG_MENU", "true");
                        props.setProperty("SHOW_PATCH_MENU", "true");
                        props.setProperty("SHOW_INV_MENU", "true");
                    }
                }
                // The chosen props are written for every customer, not only the one on the
                // request.
                AgentSettingsUtil.addOrUpdateAgentSettingsForAllCustomers(props);
                // For Standard, TOOLSADDON and Patch, agents are regenerated for the request's
                // customer after the MST log source is set to mark the license upgrade as the
                // cause.
                if (productType.equalsIgnoreCase("Standard") || productType.equalsIgnoreCase("TOOLSADDON") || productType.equalsIgnoreCase("Patch")) {
                    LicenseUpgradeAction.mstCreationLogger.log(Level.INFO, " %%%%%%%%%%%% Upgrading License File calling for Regenerate Agents  %%%%%%%%%%%% ");
                    MSTLogHandler.getInstance().setSource("License File Upgraded");
                    final Long customerId = MSPWebClientUtil.getCustomerID(request);
                    new AgentUtil().regenerateAgents(customerId);
                }
                SyMUtil.updateSyMParameter("IS_RESTART_TRIGGERED", "false");
                final String licenseType = dcLicenseHandler.getLicenseType();
                // True only when moving from a T or F license to Professional or Tools_Standard.
                final boolean isComparisonMatrixShown = (productType.equalsIgnoreCase("Professional") || productType.equalsIgnoreCase("Tools_Standard")) && (oldLicenseType.equalsIgnoreCase("T") || oldLicenseType.equalsIgnoreCase("F"));
                request.setAttribute("isComparisonMatrixShown", (Object)isComparisonMatrixShown);
                // INCOMPATIBLE_DS_LICENSE is shown for product types other than Enterprise,
                // Tools_Professional and UEM unless the license type is T, and is hidden in every
                // other case.
                if (!productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("Tools_Professional") && !productType.equalsIgnoreCase("UEM") && (!licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))) {
                    MessageProvider.getInstance().unhideMessage("INCOMPATIBLE_DS_LICENSE");
                }
                else {
                    MessageProvider.getInstance().hideMessage("INCOMPATIBLE_DS_LICENSE");
                }
                // A free license shows the upgrade-to-patch-edition message.
                if (licenseType.equalsIgnoreCase("F")) {
                    MessageProvider.getInstance().unhideMessage("UPGRADE_TO_PATCH_EDITION", null);
                }
                try {
                    final String usertype = DCLicenseHandler.getInstance().getLicenseUserType();
                    SyMUtil.updateSyMParameter("licenseusertype", usertype);
                }
                catch (final Exception e) {
                    LicenseUpgradeAction.logger.log(Level.WARNING, "Error in updating Symparams for usertype");
                }
                // For license types other than T and F, excluding the Enterprise/UEM pairings of
                // product type and license version, the enrollment request IDs of managed devices
                // go to updateFreeEditionDetails. The negated criteria select every device except
                // those matching both the resource type and the platform values.
                if ((!productType.equalsIgnoreCase("Enterprise") || !licenseVersion.equalsIgnoreCase("UEM")) && (!productType.equalsIgnoreCase("UEM") || !licenseVersion.equalsIgnoreCase("Enterprise")) && !licenseType.equalsIgnoreCase("T") && !licenseType.equalsIgnoreCase("F")) {
                    final Criteria resourceType = new Criteria(Column.getColumn("DeviceResource", "RESOURCE_TYPE"), (Object)121, 0);
                    final Criteria platformType = new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), (Object)3, 0);
                    final Criteria finalCriteria = resourceType.and(platformType).negate();
                    final List<Map> manageDeviceDetailsList = ManagedDeviceHandler.getInstance().getManagedDeviceList(finalCriteria);
                    String erIdsStr = "";
                    for (final Map managedDeviceDetail : manageDeviceDetailsList) {
                        final Long erId = (Long)managedDeviceDetail.get("ENROLLMENT_REQUEST_ID");
                        if (erId != null) {
                            erIdsStr = erIdsStr + erId + ",";
                        }
                    }
                    // Drops the trailing comma: IDs 5 and 9 give 5,9, and an empty list gives an
                    // empty string.
                    erIdsStr = (erIdsStr.endsWith(",") ? erIdsStr.substring(0, erIdsStr.lastIndexOf(",")) : erIdsStr);
                    MDMUtil.getInstance().updateFreeEditionDetails(erIdsStr);
                }
                // Session attributes and SyM parameters take the new license type, product type
                // and version, replacing the values loadDetails stored earlier.
                final HttpSession session = request.getSession();
                session.setAttribute("licenseType", (Object)licenseType);
                session.setAttribute("productType", (Object)productType);
                session.setAttribute("licenseVersion", (Object)licenseVersion);
                SyMUtil.updateSyMParameter("licenseType", licenseType);
                SyMUtil.updateSyMParameter("productType", productType);
                SyMUtil.updateSyMParameter("licenseVersion", licenseVersion);
                request.setAttribute("upgradestatus", (Object)upgradestatus);
                SoMHandler.getInstance().hideShowLicenseMessage(false);
                SoMHandler.getInstance().hideShowServerLicenseMessage(false);
                SyMUtil.getInstance();
                // The parameter is removed through the framework SyMUtil, not the on-premise
                // SyMUtil used elsewhere in this class.
                com.me.devicemanagement.framework.server.util.SyMUtil.deleteSyMParameter("DC_LICENSE_FIRST_TIME_SHOWNED");
                // Event remarks: from a free license, the new edition name is logged. A change of
                // license or product type logs old and new names joined by @@@. Otherwise the
                // plain upgraded key is logged with no argument.
                String eventRemarks = "dc.admin.license.event.upgraded";
                String remarksArg = null;
                final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                if (oldLicenseType.equalsIgnoreCase("F")) {
                    eventRemarks = "dc.admin.license.event.change";
                    remarksArg = I18N.getMsg(DCCoreLicenseUtil.getKeyForLicense(licenseType, productType, isMSP), new Object[0]);
                }
                else if (!oldLicenseType.equals(licenseType) || !oldProductType.equals(productType)) {
                    eventRemarks = "dc.admin.license.event.changeto";
                    remarksArg = I18N.getMsg(DCCoreLicenseUtil.getKeyForLicense(oldLicenseType, oldProductType, isMSP), new Object[0]) + "@@@" + I18N.getMsg(DCCoreLicenseUtil.getKeyForLicense(licenseType, productType, isMSP), new Object[0]);
                }
                // The event is recorded under the current login name with the remarks chosen
                // above.
                DCEventLogUtil.getInstance().addEvent(121, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, eventRemarks, remarksArg, true, null);
            }
            else {
                // Rejected: each check in applyLicensAndVerify leaves its own status attribute.
                // The generic enter-valid-license text is set only when none of them is present,
                // licenseCorrupted included.
                final String endpointLicenseMismatchStatus = (String)request.getAttribute("endpointLicenseMismatchStatus");
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade endpointLicenseMismatchStatus: {0} ", endpointLicenseMismatchStatus);
                final String serverLicenseExceedStatus = (String)request.getAttribute("serverLicenseExceedStatus");
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade serverLicenseExceedStatus : {0} ", serverLicenseExceedStatus);
                final String computerLicenseMismatchStatus = (String)request.getAttribute("computerLicenseMismatchStatus");
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade computerLicenseMismatchStatus: {0} ", computerLicenseMismatchStatus);
                final String deviceLicenseMismatchStatus = (String)request.getAttribute("deviceLicenseMismatchStatus");
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade deviceLicenseMismatchStatus: {0} ", deviceLicenseMismatchStatus);
                final String TechLicenseLimitExceedStatus = (String)request.getAttribute("TechLicenseLimitExceedStatus");
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade TechLicenseLimitExceedStatus: {0} ", TechLicenseLimitExceedStatus);
                final String licenseCorrupted = (String)request.getAttribute("licenseCorrupted");
                if (endpointLicenseMismatchStatus == null && computerLicenseMismatchStatus == null && deviceLicenseMismatchStatus == null && TechLicenseLimitExceedStatus == null && licenseCorrupted == null && serverLicenseExceedStatus == null) {
                    upgradestatus = I18N.getMsg("dc.license.enter_valid_license", new Object[0]);
                    request.setAttribute("upgradestatus", (Object)upgradestatus);
                }
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgrade upgradestatus: {0} ", upgradestatus);
            }
        }
        catch (final Exception ex) {
            // Any failure above sets a not-applied text for the page and surfaces as SyMException,
            // which upgrade turns into configFailure; no false status is returned in this case.
            status = Boolean.FALSE;
            try {
                upgradestatus = I18N.getMsg("dc.license.not_applied_properly", new Object[0]);
            }
            catch (final Exception e) {
                LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while getting i18n " + e);
            }
            request.setAttribute("upgradestatus", (Object)upgradestatus);
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while applying the license file ", ex);
            throw new SyMException(1002, (Throwable)ex);
        }
        return status;
    }

    /**
     * Backs up the installed license, validates and installs the new file, then checks the new
     * limits against current usage; if any check fails, the backup is reinstalled. The status
     * attributes listed first are reset to null before any check runs. upgradestatus starts as the
     * success text and is overwritten by whichever failing check runs last. The finally block
     * refreshes the free-edition status and deletes the backup, so the backup exists only during
     * this call.
     */
    private boolean applyLicensAndVerify(final HttpServletRequest request, final String licensePath) throws Exception {
        request.setAttribute("computerLicenseMismatchStatus", (Object)null);
        request.setAttribute("deviceLicenseMismatchStatus", (Object)null);
        request.setAttribute("serverLicenseExceedStatus", (Object)null);
        request.setAttribute("upgradestatus", (Object)null);
        request.setAttribute("endpointLicenseMismatchStatus", (Object)null);
        LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade applyLicensAndVerify licensePath  : {0} ", licensePath);
        String upgradestatus = I18N.getMsg("dc.license.upgraded_successfully", new Object[0]);
        final String productHomeDir = System.getProperty("server.home");
        // The installed license file under lib and its backup name in the same directory, both
        // built from the server.home system property.
        final String oldLicensePath = productHomeDir + File.separator + "lib" + File.separator + "AdventNetLicense.xml";
        final String backupLicensePath = productHomeDir + File.separator + "lib" + File.separator + "AdventNetLicense_old.xml";
        boolean isComputerLicenseLimitExceed = false;
        boolean isDeviceLicenseLimitExceed = false;
        boolean licenseAppliedStatus = false;
        boolean isTechLicenseLimitExceed = false;
        DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
        try {
            copyfile(oldLicensePath, backupLicensePath);
            final String home = productHomeDir;
            final CMDClass cmd = new CMDClass();
            boolean status = false;
            final Wield w = Wield.getInstance();
            final Validation valid = Validation.getInstance();
            // Validation runs for the first user listed in the uploaded file.
            final String user = (String)cmd.getUserList(licensePath).elementAt(0);
            status = w.doValidation(home, user, licensePath, false, true);
            LicenseUpgradeAction.logger.log(Level.WARNING, "After Apply new License : {0} ", status);
            boolean serverPropertyPresent = dcLicenseHandler.isServerPropertyPresent();
            boolean isServerBasedUpgrade = false;
            // Decided from the license installed before this apply. A nonServerBased SoM parameter
            // on a registered license with server licensing marks a server-based upgrade. That
            // forces the server check below and makes a successful apply delete the parameter.
            if (SoMUtil.getSoMParameter("nonServerBased") != null && dcLicenseHandler.getLicenseType().equals("R") && dcLicenseHandler.isServerPropertyPresent()) {
                isServerBasedUpgrade = true;
                serverPropertyPresent = true;
            }
            if (status) {
                // The new file is copied in and the handler regenerated only after validation
                // passes. Every limit check below therefore reads the new limits, which is why a
                // failing check must restore the backup.
                valid.copyLicenseFile(home, licensePath);
                DCLicenseHandler.reGenerateDcLicenseHandler();
                dcLicenseHandler = DCLicenseHandler.getInstance();
                licenseAppliedStatus = true;
                // Managed status of installed computers is refreshed for every non-free license
                // before the counts are taken.
                if (!DCLicenseHandler.getInstance().getLicenseType().equalsIgnoreCase("F")) {
                    SoMUtil.getInstance().updateManagedStatusForInstalledComputers();
                }
                // Technician usage counts users who can log in, taken after the new license is
                // installed.
                final int technicianCount = DCUserHandler.getUsersCountWithLogin();
                final String noOfTechniciansNew = DCLicenseHandler.getInstance().getNoOfTechnicians();
                final String newLicenseType = dcLicenseHandler.getLicenseType();
                // A missing or empty technician limit marks the file corrupted unless it is a free
                // license. A numeric limit is compared with users: 6 users against a limit of 5
                // fails and stores both numbers for the alert.
                if (noOfTechniciansNew == null || noOfTechniciansNew.equalsIgnoreCase("")) {
                    if (newLicenseType != null && !newLicenseType.equalsIgnoreCase("F")) {
                        this.setCorruptedLicenseMsg(request);
                        licenseAppliedStatus = false;
                    }
                }
                else if (!noOfTechniciansNew.equalsIgnoreCase("unlimited")) {
                    final int noOftechs = Integer.valueOf(noOfTechniciansNew);
                    LicenseUpgradeAction.logger.log(Level.WARNING, "Already Managed Technicians:" + technicianCount + "\tLicence Upgrade :" + noOftechs);
                    if (technicianCount > noOftechs) {
                        LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade if Already added tech count > License TechCount true");
                        request.setAttribute("AddedTech", (Object)technicianCount);
                        request.setAttribute("LicenceTech", (Object)noOftechs);
                        isTechLicenseLimitExceed = true;
                        upgradestatus = I18N.getMsg("dc.license.technician_exceed_alert", new Object[] { technicianCount, noOftechs });
                        request.setAttribute("TechLicenseLimitExceedStatus", (Object)upgradestatus);
                        licenseAppliedStatus = false;
                    }
                }
                final boolean isEndpointServiceEnabled = DCLicenseHandler.getInstance().isEndpointServiceEnabled();
                LicenseUpgradeAction.logger.log(Level.INFO, "New License Details, isEndpointServiceEnabled : " + isEndpointServiceEnabled);
                // Managed computers and managed mobile devices are counted once and reused by the
                // endpoint, computer and mobile checks.
                final int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade managedCompCount : {0} ", managedCompCount);
                final int managedDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider.getMDMUtilAPI().getManagedDeviceCountCriteriaForLicenseCheck());
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade added Enrollment Request Count : {0} ", managedDeviceCount);
                // Endpoint licenses cap computers and mobile devices together: 80 computers + 30
                // devices = 110 against a limit of 100 fails. An empty limit counts as corrupted,
                // unlimited passes, and a null limit skips the check.
                if (isEndpointServiceEnabled) {
                    final int totalEndpointManaged = managedCompCount + managedDeviceCount;
                    final String noOfWorkstationEndpointLicense = DCLicenseHandler.getInstance().getNoOfWorkstationEndpointLicense();
                    LicenseUpgradeAction.logger.log(Level.INFO, "New License Details, noOfWorkstationEndpointLicense : " + noOfWorkstationEndpointLicense);
                    if (noOfWorkstationEndpointLicense != null && !noOfWorkstationEndpointLicense.equalsIgnoreCase("unlimited")) {
                        if (!noOfWorkstationEndpointLicense.equalsIgnoreCase("")) {
                            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade inside the workstation endpoint check so no unlimited license ");
                            final int noOfWorkstationAllowed = Integer.valueOf(noOfWorkstationEndpointLicense);
                            if (totalEndpointManaged > noOfWorkstationAllowed) {
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade if enrolledDeviceCount > noOfMobileDevices  true");
                                request.setAttribute("totalEndpointManaged", (Object)totalEndpointManaged);
                                request.setAttribute("noOfWorkStationAllowed", (Object)noOfWorkstationAllowed);
                                upgradestatus = I18N.getMsg("dc.license.workstation_endpoint_limit_exceed_alert", new Object[] { totalEndpointManaged, noOfWorkstationEndpointLicense });
                                request.setAttribute("endpointLicenseMismatchStatus", (Object)upgradestatus);
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgradestatus {0} ", upgradestatus);
                                licenseAppliedStatus = false;
                            }
                        }
                        else {
                            this.setCorruptedLicenseMsg(request);
                            licenseAppliedStatus = false;
                        }
                    }
                }
                else {
                    // Server limit: a numeric value is compared with managed servers. A null or
                    // empty value counts as corrupted on non-free licenses, and unlimited passes.
                    if (serverPropertyPresent) {
                        LicenseUpgradeAction.logger.log(Level.INFO, "After Apply new License :");
                        final int managedServersCount = SoMUtil.getInstance().getManagedServersCount(null);
                        final String newServersCount = DCLicenseHandler.getInstance().getNoOfServersLicense();
                        if (newServersCount != null && !newServersCount.equalsIgnoreCase("") && !newServersCount.equalsIgnoreCase("unlimited")) {
                            final int newServersCountInt = Integer.valueOf(newServersCount);
                            LicenseUpgradeAction.logger.log(Level.WARNING, "applyLicensAndVerify - Already Managed Servers : " + managedServersCount + "\tNew Servers in Applied License : " + newServersCount);
                            if (managedServersCount > newServersCountInt) {
                                LicenseUpgradeAction.logger.log(Level.WARNING, "applyLicensAndVerify - already managed Servers count exceeds new Servers count in License");
                                request.setAttribute("managedServersCount", (Object)managedServersCount);
                                request.setAttribute("newServersCount", (Object)newServersCountInt);
                                upgradestatus = I18N.getMsg("dc.license.managed_servers_limit_alert", new Object[] { managedServersCount, newServersCountInt });
                                request.setAttribute("serverLicenseExceedStatus", (Object)upgradestatus);
                                licenseAppliedStatus = false;
                            }
                        }
                        else if (newLicenseType != null && !newLicenseType.equalsIgnoreCase("F") && !"unlimited".equalsIgnoreCase(newServersCount)) {
                            this.setCorruptedLicenseMsg(request);
                            licenseAppliedStatus = false;
                        }
                    }
                    LicenseUpgradeAction.logger.log(Level.INFO, "applyLicensAndVerify crossed serverPropertyPresent check");
                    // Computer limit: the comparison is delegated to DCLicenseImpl with the
                    // managed count taken earlier. The attribute shown uses a count that follows
                    // server licensing, while the message uses the earlier count. An empty limit
                    // counts as corrupted.
                    final String noOfComputerLicense = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                    LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade noOfComputer Allowed in License : {0} ", noOfComputerLicense);
                    if (noOfComputerLicense != null && !noOfComputerLicense.equalsIgnoreCase("unlimited")) {
                        if (!noOfComputerLicense.equalsIgnoreCase("")) {
                            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade inside the computer check so no unlimited license ");
                            if (new DCLicenseImpl().isTotalMachinesLimitExceed(managedCompCount)) {
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade if managedCompCount > noOfComputerLicense  true");
                                request.setAttribute("managedCompsCount", (Object)SoMUtil.getInstance().getManagedComputersCount(serverPropertyPresent));
                                request.setAttribute("noOfComputerLicense", (Object)noOfComputerLicense);
                                isComputerLicenseLimitExceed = true;
                                upgradestatus = I18N.getMsg("dc.license.managed_computer_limit_alert", new Object[] { managedCompCount, noOfComputerLicense });
                                request.setAttribute("computerLicenseMismatchStatus", (Object)upgradestatus);
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgradestatus {0} ", upgradestatus);
                                licenseAppliedStatus = false;
                            }
                        }
                        else {
                            this.setCorruptedLicenseMsg(request);
                            licenseAppliedStatus = false;
                        }
                    }
                    // Mobile limit, skipped for free licenses. The MDM API can force the value to
                    // empty, which then counts as corrupted. A numeric limit below the managed
                    // device count fails.
                    String noOfMobileDevicesManagedLicense = DCLicenseHandler.getInstance().getNoOfMobileDevicesManaged();
                    if (LicenseProvider.getInstance().getMDMLicenseAPI().isNoOfMobileDevicesManagedIsEmptyString()) {
                        noOfMobileDevicesManagedLicense = "";
                    }
                    LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade no Of Mobile Devices allowed to Manage : {0} ", noOfMobileDevicesManagedLicense);
                    if (newLicenseType != null && !newLicenseType.equals("F") && noOfMobileDevicesManagedLicense != null && !noOfMobileDevicesManagedLicense.equalsIgnoreCase("unlimited")) {
                        if (!noOfMobileDevicesManagedLicense.equalsIgnoreCase("")) {
                            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade inside the mobile check so no unlimited license ");
                            final int noOfMobileDevices = Integer.valueOf(noOfMobileDevicesManagedLicense);
                            if (managedDeviceCount > noOfMobileDevices) {
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade if enrolledDeviceCount > noOfMobileDevices  true");
                                request.setAttribute("enrolledMobileDevicesCount", (Object)managedDeviceCount);
                                request.setAttribute("noOfDevice", (Object)noOfMobileDevicesManagedLicense);
                                isDeviceLicenseLimitExceed = true;
                                upgradestatus = I18N.getMsg("dc.license.managed_device_limit_exceed_alert", new Object[] { managedDeviceCount, noOfMobileDevicesManagedLicense });
                                request.setAttribute("deviceLicenseMismatchStatus", (Object)upgradestatus);
                                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgradestatus {0} ", upgradestatus);
                                licenseAppliedStatus = false;
                            }
                        }
                        else {
                            this.setCorruptedLicenseMsg(request);
                            licenseAppliedStatus = false;
                        }
                    }
                }
            }
            else {
                licenseAppliedStatus = false;
                // Validation failed, so nothing was copied in, yet the revert below still runs
                // because the flag is false.
                upgradestatus = I18N.getMsg("dc.license.enter_valid_license", new Object[0]);
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade Else part {0} Error Message {1} ", new Object[] { upgradestatus, LUtil.getErrorMessage() });
            }
            // Called whether or not validation passed, before the revert decision.
            w.validateInvoke("Desktop central");
            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade licenseAppliedStatus {0} ", licenseAppliedStatus);
            if (!licenseAppliedStatus) {
                // Restore the previously installed license from the backup copy
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade license revert started ");
                // The backup is loaded back into lib and the handler regenerated. The revert's
                // validity is only logged, and the method still returns false.
                final WebLicenseUpgrade lt1 = new WebLicenseUpgrade(productHomeDir, "lib", backupLicensePath);
                dcLicenseHandler = DCLicenseHandler.reGenerateDcLicenseHandler();
                status = lt1.isValidLicense();
                LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade license revert status {0}", status);
            }
            else {
                // Success: the server-based marker is dropped, the final status text is published,
                // and the migration and VMInstanceID server parameters are removed.
                if (isServerBasedUpgrade) {
                    SoMUtil.deleteSoMParameter("nonServerBased");
                }
                request.setAttribute("upgradestatus", (Object)upgradestatus);
                com.me.devicemanagement.framework.server.util.SyMUtil.deleteServerParameter("migration");
                com.me.devicemanagement.framework.server.util.SyMUtil.deleteServerParameter("VMInstanceID");
            }
        }
        catch (final Exception e) {
            // Exceptions are logged and end the method with the flag as it stood when the
            // exception was raised.
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception in applyLicensAndVerify: {0} ", e);
            return licenseAppliedStatus;
        }
        finally {
            // Runs on every exit, the exception path included.
            LicenseProvider.getInstance().setFreeEditionConfiguredStatus();
            this.deleteBackupLicenseFile(backupLicensePath);
        }
        return licenseAppliedStatus;
    }

    /**
     * Both paths are canonicalized, so dot segments and symbolic links are resolved before
     * comparing. Path.startsWith matches whole name elements: user.dir/license/a.xml passes, while
     * user.dir/license2/a.xml and user.dir/license/../x.xml do not. An IOException from
     * canonicalization propagates to upgrade and ends in configFailure.
     */
    private static boolean isInLicenseDirectory(final String path) throws IOException {
        final File baseDir = new File(System.getProperty("user.dir") + File.separator + "license").getCanonicalFile();
        final File target = new File(path.trim()).getCanonicalFile();
        return target.toPath().startsWith(baseDir.toPath());
    }

    /**
     * The delete result is not checked; a missing backup leaves nothing to do.
     */
    private void deleteBackupLicenseFile(final String filePath) {
        final File f1 = new File(filePath);
        f1.delete();
    }

    /**
     * Copies in 1 KiB chunks until read reports the end of the stream. An IOException while
     * copying is logged, not rethrown.
     */
    private static void copyfile(final String srFile, final String dtFile) {
        try {
            final File f1 = new File(srFile);
            final File f2 = new File(dtFile);
            final InputStream in = new FileInputStream(f1);
            final OutputStream out = new FileOutputStream(f2);
            final byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            LicenseUpgradeAction.logger.log(Level.INFO, "File copied.");
        }
        catch (final FileNotFoundException ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, ex.getMessage() + " in  the specified directory.");
            System.exit(0);
        }
        catch (final IOException e) {
            LicenseUpgradeAction.logger.log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Writes the upload into the license directory under the working directory, the same base that
     * isInLicenseDirectory checks. It creates that directory when absent and returns the absolute
     * path. Errors are logged and rethrown to storeLicenseFile.
     */
    private String storeFile(final String fileName, final FormFile formFile) throws Exception {
        FileOutputStream fout = null;
        File saveFile = null;
        try {
            final InputStream fileInput = formFile.getInputStream();
            byte[] file = new byte[fileInput.available()];
            fileInput.read(file);
            final String currentPath = System.getProperty("user.dir");
            final String directory = currentPath + File.separator + "license";
            final File saveDir = new File(directory);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // Only the base name of the uploaded file is used so it stays inside the license directory
            saveFile = new File(directory + File.separator + new File(fileName).getName());
            fout = new FileOutputStream(saveFile);
            fout.write(file);
            fout.close();
            LicenseUpgradeAction.logger.log(Level.INFO, "The License File " + fileName + " stored successfully...");
            return saveFile.getAbsolutePath();
        }
        catch (final FileNotFoundException ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while storing the licence file under license directory ", ex);
            throw ex;
        }
        catch (final IOException ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while storing the licence file under license directory ", ex);
            throw ex;
        }
        finally {
            if (fout != null) {
                fout.close();
            }
        }
    }

    /**
     * Fills the about page with the licensed company, the product name from the URL loader, the
     * version and the build number; failures go to configFailure.
     */
    public ActionForward aboutUs(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
            request.setAttribute("companyName", (Object)dcLicenseHandler.getCompanyName());
            request.setAttribute("productName", (Object)ProductUrlLoader.getInstance().getValue("productname"));
            request.setAttribute("productVersion", (Object)SyMUtil.getProductProperty("productversion"));
            request.setAttribute("buildnumber", (Object)SyMUtil.getProductProperty("buildnumber"));
        }
        catch (final Exception ex) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while showing AboutUs page ", ex);
            return SYMClientUtil.handleException(new SyMException(1002, (Throwable)ex), request, mapping, "configFailure");
        }
        return mapping.findForward("about");
    }

    /**
     * Disables InvScanTaskScheduler only for the Standard product type; other types leave
     * scheduling unchanged.
     */
    private void setScheduler(final String licenseType) throws Exception {
        LicenseUpgradeAction.logger.log(Level.INFO, "Scheduler : User moving to registered version if any previous scheduler is enabled it will be retained as new (WMI to Inventory and viceversa)");
        if (licenseType.equals("Standard")) {
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "InvScanTaskScheduler");
        }
    }

    /**
     * Only an R license maps to Standard or Patch; every other combination, including a T license
     * with a Standard product, reports Professional. productType must be non-null when the license
     * type is R.
     */
    public static String getLicenseType() {
        final DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
        final String productType = dcLicenseHandler.getProductType();
        final String licenseType = dcLicenseHandler.getLicenseType();
        String license = "Professional";
        if (licenseType != null && licenseType.equals("R") && productType.equals("Standard")) {
            license = "Standard";
        }
        else if (licenseType != null && licenseType.equals("R") && productType.equals("Patch")) {
            license = "Patch";
        }
        return license;
    }

    /**
     * True if any branch office row matches all three criteria after joining DisServerDetails on
     * BRANCH_OFFICE_ID. The criteria are the office name compared with Local Office, a DS status
     * value and the master-agent flag. An empty result or any exception gives false.
     */
    private boolean isManagedRomoteOffices() {
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), (Object)"Local Office", 1);
            criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), (Object)22, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), (Object)true, 0));
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            final Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 2);
            selectQuery.addSelectColumn(Column.getColumn((String)null, "*"));
            selectQuery.setCriteria(criteria);
            selectQuery.addJoin(masterAgentJoin);
            final DataObject data = SyMUtil.getPersistence().get(selectQuery);
            if (data.isEmpty()) {
                return false;
            }
            return true;
        }
        catch (final Exception exp) {
            LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while checking for agent updation.........", exp);
            return false;
        }
    }

    // A bundled license holds several products; the Desktop Central part is extracted into its own file
    public static String getLicenseLocation(final HttpServletRequest request, final String licensePath) {
        // Parses the file. When the root tag is the bundled-license tag, it copies the product
        // element matching a fixed product name into temp_license and returns that path. A
        // different root, no matching product, or a parse failure returns the trimmed input path.
        String registered_license_dir = licensePath.trim();
        try {
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities and external DTD loading are turned off, so parsing the uploaded
            // file reads only its own content.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            final DocumentBuilder db = dbf.newDocumentBuilder();
            final Document doc = db.parse(new File(registered_license_dir.toString()));
            final Element rootNode = doc.getDocumentElement();
            final String rootElement = rootNode.getTagName();
            // Only a bundled root changes the returned path; the tag name is compared
            // case-insensitively.
            if (rootElement != null && rootElement.equalsIgnoreCase("MELicense")) {
                LicenseUpgradeAction.logger.log(Level.WARNING, "Updated license is a Bundled license.");
                final String serverHome = System.getProperty("server.home");
                final NodeList productTag = doc.getElementsByTagName("AdventNetLicense");
                // The extracted file goes to logs/temp_license under server.home; mkdir creates
                // only that last directory.
                final String dcLicenseDir = serverHome + File.separator + "logs" + File.separator + "temp_license";
                final File dcLicenseDirFile = new File(dcLicenseDir);
                if (!dcLicenseDirFile.isDirectory()) {
                    dcLicenseDirFile.mkdir();
                }
                LicenseUpgradeAction.logger.log(Level.WARNING, "Product Name Tag : " + productTag.toString());
                final Transformer tf = TransformerFactory.newInstance().newTransformer();
                // Each product element is checked. A matching one becomes the root of a fresh
                // document; if several match, each overwrites the same file and the last wins. A
                // failure on one element is printed and the loop moves on.
                for (int j = 0; j < productTag.getLength(); ++j) {
                    try {
                        final Document productDoc = db.newDocument();
                        final Element productN = (Element)productTag.item(j);
                        final String productName1 = productN.getAttribute("name");
                        LicenseUpgradeAction.logger.log(Level.WARNING, "product name is:" + productName1);
                        if (productName1.equalsIgnoreCase("ManageEngine Desktop Central")) {
                            final String dcLicensePath = dcLicenseDir + File.separator + "desktopcentral.xml";
                            final File licFile = new File(dcLicensePath);
                            licFile.createNewFile();
                            final Element componentTag = (Element)productDoc.importNode((org.w3c.dom.Node)productN, true);
                            productDoc.appendChild((org.w3c.dom.Node)componentTag);
                            final StreamResult stResult = new StreamResult(licFile);
                            tf.transform(new DOMSource((org.w3c.dom.Node)productDoc), stResult);
                            registered_license_dir = dcLicensePath;
                        }
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return registered_license_dir;
    }

    /**
     * Puts a corrupted-license text into licenseCorrupted, resolving the support mail id key from
     * product URLs. upgradeLicense reads this attribute so the generic invalid-license text does
     * not replace it. Failures building the text are only logged.
     */
    public void setCorruptedLicenseMsg(final HttpServletRequest request) {
        String upgradestatus = null;
        try {
            upgradestatus = I18N.getMsg("desktopcentral.admin.dcLicenseCorrupted.license_corruped_message", new Object[] { I18N.getMsg(ProductUrlLoader.getInstance().getValue("supportmailid"), new Object[0]) });
            request.setAttribute("licenseCorrupted", (Object)upgradestatus);
            LicenseUpgradeAction.logger.log(Level.WARNING, "LicenseUpgrade upgradestatus {0} ", upgradestatus);
        }
        catch (final Exception exception) {
            LicenseUpgradeAction.logger.log(Level.SEVERE, "Caught an exception while setting Corrupted License Message:" + exception);
        }
    }

    /**
     * Reformats a value of exactly three numeric tokens, split on token in year, month, day order,
     * into MMM dd, yyyy. The month is 1-based in the input, hence mm - 1 for Calendar. Any other
     * token count returns the input unchanged. parseInt runs outside the try, so a non-numeric
     * token throws to the caller.
     */
    public String formatDate(String expiryDate, final String token) {
        final Calendar cal = Calendar.getInstance();
        final StringTokenizer stt = new StringTokenizer(expiryDate, token);
        if (stt.countTokens() == 3) {
            final int yyyy = Integer.parseInt(stt.nextToken());
            final int mm = Integer.parseInt(stt.nextToken());
            final int dd = Integer.parseInt(stt.nextToken());
            try {
                cal.set(yyyy, mm - 1, dd);
                final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                expiryDate = sdf.format(cal.getTime());
            }
            catch (final Exception ex) {
                LicenseUpgradeAction.logger.log(Level.WARNING, "Exception while changing the product expiry date to simple date format.", ex);
                LicenseUpgradeAction.logger.log(Level.INFO, "Month value is :" + mm);
            }
        }
        return expiryDate;
    }

    /**
     * Returns true when the file may be applied without confirmation. On a free license with no
     * unmanaged computers, a customer whose allocation exceeds its managed count counts as spare
     * capacity, e.g. 20 allocated and 15 managed. The computer check runs only when spare capacity
     * exists; the mobile check always runs. Either check finding an excess returns false.
     */
    private boolean handleAllocatedAlertMsgForMsp(final HttpServletRequest request, final Details det) throws Exception {
        boolean status = true;
        boolean hasUnManagedComp = SoMHandler.getInstance().hasUnmanagedComputers();
        if (!hasUnManagedComp && LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("F")) {
            final Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            final Map managedItemCustomerMapping = CustomerInfoUtil.getInstance().getManagedComputersCount();
            if (customerIds != null && customerIds.length > 0) {
                for (final Long customerId : customerIds) {
                    // Allocations are read per customer from the database, while managed counts
                    // come from one map keyed by customer ID.
                    final int allocatedPerCustomer = (Integer)DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", (Object)customerId, "NO_OF_COMPUTERS");
                    final int managed = (Integer)managedItemCustomerMapping.get(customerId);
                    if (allocatedPerCustomer > managed) {
                        hasUnManagedComp = true;
                        break;
                    }
                }
            }
        }
        if (hasUnManagedComp && this.isComputerLimitExceeded(request, det)) {
            status = false;
        }
        if (this.isMobileLimitExceeded(request, det)) {
            status = false;
        }
        return status;
    }

    /**
     * A non-blank canUpgrade parameter skips the check. Otherwise the total allocated is the sum
     * of per-customer allocations plus the managed count of customers with no allocation. Example:
     * allocations 50 + 30 + 0, with 25 managed by the third customer, give 105. That exceeds a
     * license of 100 and sets confirmApply with an alert.
     */
    private boolean isComputerLimitExceeded(final HttpServletRequest request, final Details det) throws Exception {
        final String canUpgrade = request.getParameter("canUpgrade");
        int licenseCmptrCount = 0;
        int totalAllocated = 0;
        if (StringUtils.isNotBlank(canUpgrade)) {
            return false;
        }
        // A file without a Computers component never triggers the alert.
        final Properties prop = det.getComponentProperties("Computers");
        if (prop == null) {
            return false;
        }
        final String licenseCompCount = (String)prop.get("NumberOfComputers");
        // A blank computer count leaves the limit at 0, so any positive allocation exceeds it.
        if (StringUtils.isNotBlank(licenseCompCount)) {
            licenseCmptrCount = Integer.valueOf(licenseCompCount);
        }
        try {
            final Object allocatedCmptrs = DBUtil.getSumOfValue("ComputerLimitToCustomerMapping", "NO_OF_COMPUTERS", null);
            if (allocatedCmptrs != null) {
                totalAllocated = (Integer)allocatedCmptrs;
            }
            final Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            final Map managedItemCustomerMapping = CustomerInfoUtil.getInstance().getManagedComputersCount();
            if (customerIds != null && customerIds.length > 0) {
                for (final Long customerId : customerIds) {
                    final int allocatedPerCustomer = (Integer)DBUtil.getValueFromDB("ComputerLimitToCustomerMapping", "CUSTOMER_ID", (Object)customerId, "NO_OF_COMPUTERS");
                    if (allocatedPerCustomer == 0) {
                        totalAllocated += ((Integer)managedItemCustomerMapping.get(customerId)).intValue();
                    }
                }
            }
        }
        catch (final Exception ex) {
            // Errors while totaling are logged, and the comparison uses whatever was summed so
            // far.
            LicenseUpgradeAction.logger.log(Level.SEVERE, "Exception in getting the total allocated count ", ex);
        }
        if (totalAllocated > licenseCmptrCount) {
            request.setAttribute("confirmApply", (Object)true);
            final String alertTitle = I18N.getMsg("dc.common.ALERT", new Object[0]);
            final String alertMsg = I18N.getMsg("dc.license.allocated_limit_alert", new Object[] { totalAllocated, licenseCmptrCount });
            request.setAttribute("alertTitle", (Object)alertTitle);
            request.setAttribute("alertMsg", (Object)alertMsg);
            request.setAttribute("newComputerCount", (Object)licenseCmptrCount);
            request.setAttribute("totalComputerAllocated", (Object)totalAllocated);
            return true;
        }
        return false;
    }

    /**
     * Compares the new file's mobile device count with the total allocated across MSP customers.
     * An excess stores both numbers on the request and returns true without setting confirmApply.
     * A file without NumberOfMobileDevices skips the comparison. isMDMLicenseDegradable is set
     * only when no excess is found.
     */
    private boolean isMobileLimitExceeded(final HttpServletRequest request, final Details det) {
        final MDMLicenseImplMSP mdmMSPLicense = new MDMLicenseImplMSP();
        int newDeviceCount = 0;
        final boolean isMDMLicenseDegradable = true;
        final Properties mobileDevicesProp = det.getComponentProperties("MobileDevices");
        if (mobileDevicesProp != null && mobileDevicesProp.containsKey("NumberOfMobileDevices")) {
            final String numberOfMobileDevices = mobileDevicesProp.getProperty("NumberOfMobileDevices");
            if (numberOfMobileDevices != null) {
                newDeviceCount = Integer.valueOf(numberOfMobileDevices);
            }
            // The allocated total comes from the MSP MDM license: 120 allocated against 100 in the
            // file returns true.
            final int totalDeviceAllocated = mdmMSPLicense.getTotalDeviceAllocated();
            if (totalDeviceAllocated > newDeviceCount) {
                request.setAttribute("totalDeviceAllocated", (Object)totalDeviceAllocated);
                request.setAttribute("newDeviceCount", (Object)newDeviceCount);
                return true;
            }
        }
        request.setAttribute("isMDMLicenseDegradable", (Object)isMDMLicenseDegradable);
        return false;
    }
}
