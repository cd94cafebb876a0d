/*
 * Hands out one shared instance per service interface, created on first request and cached in a
 * static field. Most getters pass a fixed key to the inherited getImplClassInstance and cast the
 * result to the interface, so a key that maps to a class of another type fails at the cast.
 * getDCADAccessAPI instead picks one of two concrete classes from the customer mode. The static
 * initializer starts every cache at null, and no getter ever clears a cache, so the first instance
 * a getter resolves stays in use.
 */
package com.me.dc.server.factory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdatorAPI;
import com.adventnet.sym.server.common.CountryProviderApi;
import com.adventnet.sym.server.factory.DCADAccessAPI;
import com.adventnet.sym.server.integration.IntegrationAPI;
import com.adventnet.sym.server.ldap.ADDBProvider;
import com.adventnet.sym.server.mesolutions.util.SolutionUtilAPI;
import com.adventnet.sym.server.util.DCUtilAccessAPI;
import com.adventnet.sym.webclient.admin.DCServerSettingsAPI;
import com.adventnet.sym.webclient.admin.customcolumn.DCCustomColumnHandler;
import com.adventnet.sym.webclient.reports.ReportAPI;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCApiFactoryProvider extends ApiFactoryProvider
{
    /**
     * Cache for the DC_UTIL_ACCESS_API_CLASS implementation; it stays null until
     * getDCUtilAccessAPI first resolves it.
     */
    private static DCUtilAccessAPI dCUtilAccessAPI;
    /**
     * This field is final but receives its value in the static initializer rather than here.
     */
    private static final Logger LOGGER;
    /**
     * These are the key names that getAuthTokenAPI and getfosAPI look up; those getters pass the
     * same text as literals.
     */
    public static final String DC_AUTHTOKEN_CLASS = "DC_AUTHTOKEN_CLASS";
    public static final String DC_FOS_API_CLASS = "DC_FOS_API_CLASS";
    private static AuthTokenAPI authtokenapi;
    private static FOSAPI fosAPI;
	private static PatchDBSyncApi patchDBSyncApi;
    private static NotificationServiceAPI notificationServiceAPI;
    private static ReportAPI reportAPI;
    private static DCADAccessAPI dcadAccessAPI;
    private static DCOSDApi dcosdApi;
    /**
     * Unlike the other caches this field is public, so code outside this class can read or replace
     * the instance that getSolutionUtilAPI returns.
     */
    public static SolutionUtilAPI solutionUtilAPI;
    private static IntegrationAPI integrationAPI;
    /**
     * Keys for the two license listener implementations; both getters store their result in the
     * single licenseListener field.
     */
    public static final String DC_LICENSE_LISTENER_CLASS = "DC_LICENSE_LISTENER_CLASS";
    public static final String OSD_LICENSE_LISTENER_CLASS = "OSD_LICENSE_LISTENER_CLASS";
    /**
     * This cache is shared by getLicenseListenerAPI and getLicenseListenerAPIForOSD.
     */
    private static LicenseListener licenseListener;
    private static DCServerSettingsAPI dcServerSettingUtilAPI;
    private static FeatureTrackingAPI featureTrackingAPI;
    private static CountryProviderApi countryProviderApi;
    private static DCCustomColumnHandler dcCustomColumnHandler;
    private static SupportFileCreationAPI supportFileCreationAPI;
    private static AgentStatusUpdatorAPI agentStatusUpdatorAPI;
    
    public static PatchDBSyncApi getPatchDBSyncApi() {
    	// Every getter below follows the same lazy pattern: it resolves by key only while the
    	// cache is null and then reuses the result. A null result leaves the cache empty, so the
    	// next call looks the key up again.
    	if(patchDBSyncApi==null) {
    		patchDBSyncApi = (PatchDBSyncApi)getImplClassInstance("DC_PATCH_DBSYNC_CLASS");
    	}
		return patchDBSyncApi;
	}
    
    public static DCUtilAccessAPI getDCUtilAccessAPI() {
        if (DCApiFactoryProvider.dCUtilAccessAPI == null) {
            DCApiFactoryProvider.dCUtilAccessAPI = (DCUtilAccessAPI)getImplClassInstance("DC_UTIL_ACCESS_API_CLASS");
        }
        return DCApiFactoryProvider.dCUtilAccessAPI;
    }
    
    public static NotificationServiceAPI getNotificationServiceAPI() {
        if (DCApiFactoryProvider.notificationServiceAPI == null) {
            DCApiFactoryProvider.notificationServiceAPI = (NotificationServiceAPI)getImplClassInstance("DC_NS_CLASS");
        }
        return DCApiFactoryProvider.notificationServiceAPI;
    }
    
    public static LicenseListener getLicenseListenerAPI() {
        if (DCApiFactoryProvider.licenseListener == null) {
            DCApiFactoryProvider.licenseListener = (LicenseListener)getImplClassInstance("DC_LICENSE_LISTENER_CLASS");
        }
        return DCApiFactoryProvider.licenseListener;
    }
    
    public static LicenseListener getLicenseListenerAPIForOSD() {
        // This checks the same field as getLicenseListenerAPI, so whichever of the two runs first
        // decides the instance. For example, after getLicenseListenerAPI has run, this returns the
        // DC_LICENSE_LISTENER_CLASS instance and never loads the OSD key.
        if (DCApiFactoryProvider.licenseListener == null) {
            DCApiFactoryProvider.licenseListener = (LicenseListener)getImplClassInstance("OSD_LICENSE_LISTENER_CLASS");
        }
        return DCApiFactoryProvider.licenseListener;
    }
    
    public static FOSAPI getfosAPI() {
        if (DCApiFactoryProvider.fosAPI == null) {
            DCApiFactoryProvider.fosAPI = (FOSAPI)getImplClassInstance("DC_FOS_API_CLASS");
        }
        return DCApiFactoryProvider.fosAPI;
    }
    
    public static AuthTokenAPI getAuthTokenAPI() {
        if (DCApiFactoryProvider.authtokenapi == null) {
            DCApiFactoryProvider.authtokenapi = (AuthTokenAPI)getImplClassInstance("DC_AUTHTOKEN_CLASS");
        }
        return DCApiFactoryProvider.authtokenapi;
    }
    
    /**
     * Reports whether ProductClassLoader maps the type name to a non-blank class name, without
     * creating an instance of it.
     */
    public static boolean isSingleImplProductClassAvailable(final String typeName) {
        try {
            final String classname = ProductClassLoader.getSingleImplProductClass(typeName);
            // Null, empty and whitespace-only names all count as unavailable; for example, "  "
            // trims to length 0 and gives false.
            if (classname == null || classname.trim().length() == 0) {
                return false;
            }
            return true;
        }
        catch (final Exception ex) {
            DCApiFactoryProvider.LOGGER.log(Level.SEVERE, "Exception in checking isSingleImplProductClassAvailable", ex);
            return false;
        }
    }
    
    public static ReportAPI getReportAPI() {
        if (DCApiFactoryProvider.reportAPI == null) {
            DCApiFactoryProvider.reportAPI = (ReportAPI)getImplClassInstance("DM_REPORTAPI_CLASS");
        }
        return DCApiFactoryProvider.reportAPI;
    }
    
    public static DCADAccessAPI getDCADAccessAPI() {
        // No key is used here; the concrete class is chosen from the customer mode on the first
        // call.
        if (DCApiFactoryProvider.dcadAccessAPI == null) {
            // ADAccessProvider is used only when the setup is neither MSP nor SAS, and
            // ADDBProvider is used if either flag is true. Because the choice is cached, a later
            // change in these flags does not switch providers.
            if (!CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                DCApiFactoryProvider.dcadAccessAPI = new ADAccessProvider();
            }
            else {
                DCApiFactoryProvider.dcadAccessAPI = new ADDBProvider();
            }
        }
        return DCApiFactoryProvider.dcadAccessAPI;
    }
    
    public static SolutionUtilAPI getSolutionUtilAPI() {
        if (DCApiFactoryProvider.solutionUtilAPI == null) {
            DCApiFactoryProvider.solutionUtilAPI = (SolutionUtilAPI)getImplClassInstance("DC_SOLUTION_UTIL_CLASS_NAME");
        }
        return DCApiFactoryProvider.solutionUtilAPI;
    }
    
    public static IntegrationAPI getIntegrationAPI() {
        if (DCApiFactoryProvider.integrationAPI == null) {
            DCApiFactoryProvider.integrationAPI = (IntegrationAPI)getImplClassInstance("DC_INTEGRATION_UTIL_CLASS_NAME");
        }
        return DCApiFactoryProvider.integrationAPI;
    }
    
    public static DCCustomColumnHandler getDCCustomColumnHandler() {
        if (DCApiFactoryProvider.dcCustomColumnHandler == null) {
            DCApiFactoryProvider.dcCustomColumnHandler = (DCCustomColumnHandler)getImplClassInstance("DC_CUSTOM_COLUMN_CLASS");
        }
        return DCApiFactoryProvider.dcCustomColumnHandler;
    }
    
    public static DCServerSettingsAPI getDcServerSettingUtilAPI() {
        if (DCApiFactoryProvider.dcServerSettingUtilAPI == null) {
            DCApiFactoryProvider.dcServerSettingUtilAPI = (DCServerSettingsAPI)getImplClassInstance("DC_SERVER_SETTINGS_UTIL_CLASS");
        }
        return DCApiFactoryProvider.dcServerSettingUtilAPI;
    }
    
    public static FeatureTrackingAPI getFeatureTrackingAPI() {
        if (DCApiFactoryProvider.featureTrackingAPI == null) {
            DCApiFactoryProvider.featureTrackingAPI = (FeatureTrackingAPI)getImplClassInstance("DM_FEATURE_TRACKING_CLASS");
        }
        return DCApiFactoryProvider.featureTrackingAPI;
    }
    
    public static AgentStatusUpdatorAPI getAgentStatusUpdatorAPI() {
        if (DCApiFactoryProvider.agentStatusUpdatorAPI == null) {
            DCApiFactoryProvider.agentStatusUpdatorAPI = (AgentStatusUpdatorAPI)getImplClassInstance("DC_AGENTSTATUSUPDATOR_API_CLASS_NAME");
        }
        return DCApiFactoryProvider.agentStatusUpdatorAPI;
    }
    
    public static DCOSDApi getDCOSDApi() {
        if (DCApiFactoryProvider.dcosdApi == null) {
            DCApiFactoryProvider.dcosdApi = (DCOSDApi)getImplClassInstance("DC_OSD_API_CLASS");
        }
        return DCApiFactoryProvider.dcosdApi;
    }
    
    public static CountryProviderApi getCountryProviderApi() {
        if (DCApiFactoryProvider.countryProviderApi == null) {
            DCApiFactoryProvider.countryProviderApi = (CountryProviderApi)getImplClassInstance("DC_COUNTRY_PROVIDER");
        }
        return DCApiFactoryProvider.countryProviderApi;
    }
    
    public static SupportFileCreationAPI getSupportFileCreationAPI() {
        if (DCApiFactoryProvider.supportFileCreationAPI == null) {
            DCApiFactoryProvider.supportFileCreationAPI = (SupportFileCreationAPI)getImplClassInstance("DC_SUPPORTFILE_CREATION_API_CLASS_NAME");
        }
        return DCApiFactoryProvider.supportFileCreationAPI;
    }
    
    static {
        // This block runs once when the class is initialized. The explicit nulls match the default
        // that static reference fields already have, and LOGGER must get its only value here
        // because it is final.
        DCApiFactoryProvider.dCUtilAccessAPI = null;
        LOGGER = Logger.getLogger(DCApiFactoryProvider.class.getName());
        DCApiFactoryProvider.authtokenapi = null;
        DCApiFactoryProvider.fosAPI = null;
        DCApiFactoryProvider.patchDBSyncApi = null;
        DCApiFactoryProvider.notificationServiceAPI = null;
        DCApiFactoryProvider.reportAPI = null;
        DCApiFactoryProvider.dcadAccessAPI = null;
        DCApiFactoryProvider.dcosdApi = null;
        DCApiFactoryProvider.solutionUtilAPI = null;
        DCApiFactoryProvider.integrationAPI = null;
        DCApiFactoryProvider.licenseListener = null;
        DCApiFactoryProvider.dcServerSettingUtilAPI = null;
        DCApiFactoryProvider.featureTrackingAPI = null;
        DCApiFactoryProvider.countryProviderApi = null;
        DCApiFactoryProvider.dcCustomColumnHandler = null;
        DCApiFactoryProvider.supportFileCreationAPI = null;
        DCApiFactoryProvider.agentStatusUpdatorAPI = null;
    }
}
