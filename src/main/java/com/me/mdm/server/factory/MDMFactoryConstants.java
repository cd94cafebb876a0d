/*
 * Shared string constants of two kinds. The first kind is fully qualified class-name strings,
 * mostly paired between onpremise and mdmcloud packages. The second kind is plain keys whose value
 * is exactly the constant's own name. Each is public static final with a literal value, so it is a
 * compile-time constant inlined into referencing classes, and changing a value requires
 * recompiling those classes. The class has no methods or state.
 */
package com.me.mdm.server.factory;

public class MDMFactoryConstants
{
    /**
     * Pairs run onpremise first and then cloud, for the secure key provider and the auth token
     * util. Within each pair only the package differs.
     */
    public static final String MDM_ONPREMISE_SECURE_KEY_PROVIDER_CLASSNAME = "com.me.mdm.onpremise.util.SecureKeyProviderImpl";
    public static final String MDM_CLOUD_SECURE_KEY_PROVIDER_CLASSNAME = "com.me.mdmcloud.server.util.SecureKeyProviderImpl";
    public static final String MDM_ONPREMISE_AUTH_TOKEN_UTIL_CLASSNAME = "com.me.mdm.onpremise.util.MDMAuthTokenUtilImpl";
    public static final String MDM_CLOUD_AUTH_TOKEN_UTIL_CLASSNAME = "com.me.mdmcloud.server.util.MDMAuthTokenUtilImpl";
    /**
     * The tracker has only a cloud class name here and AD sync only an onpremise one, so neither
     * has a counterpart in this class.
     */
    public static final String MDM_CLOUD_MDM_TRACKER_CLASSNAME = "com.me.mdmcloud.server.tracker.MDMTrackerImpl";
    public static final String MDM_ONPREMISE_ADSYNC_CLASSNAME = "com.me.mdm.server.ad.ADSyncDataHandler";
    
    // Directory Access Interface
    public static final String MDM_STANDALONE_ONPREMISE_AD_ACCESS_PROVIDER_CLASSNAME = "com.me.mdm.directory.OnpremiseADAccessProvider";
    /**
     * Directory access provider class names: hybrid, standalone Azure, a directory service
     * provider, and two mdmcloud providers. The onpremise standalone provider sits just above.
     */
    public static final String MDM_HYBRID_AD_ACCESS_PROVIDER_CLASSNAME = "com.me.mdm.directory.HybridADAccessProvider";
    public static final String MDM_STANDALONE_AZURE_AD_ACCESS_PROVIDER_CLASSNAME = "com.me.mdm.directory.service.azure.AzureADAccessProvider";
    public static final String MDM_GSUITE_DIRECTORY_ACCESS_PROVIDER_CLASSNAME = "com.me.mdm.directory.service.gsuite.GSuiteDirectoryServiceAccessProvider";	
    public static final String MDMCLOUD_ZOHO_DIRECTORY_ACCESS_PROVIDER_CLASSNAME = "com.me.mdmcloud.server.activedirectory.iamdirectory.MDMCloudIAMADAccessAPIImpl";
    public static final String MDMCLOUD_STANDALONE_AZURE_AD_ACCESS_PROVIDER_CLASSNAME = "com.me.mdmcloud.server.activedirectory.azure.AzureADHandler";
    /**
     * SDP integration has an onpremise implementation and a listener class name, with no cloud
     * entries.
     */
    public static final String MDM_ONPREMISE_SDP_INTEG_CLASSNAME ="com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationImpl";
    public static final String MDM_ONPREMISE_SDP_INTEG_LISTENER_CLASSNAME ="com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationManagedDeviceListener";
    /**
     * Assist auth token handlers: the onpremise class first, then the ondemand one in the mdmcloud
     * package.
     */
    public static final String MDM_ONPREMISE_ASSIST_AUTHTOKEN_HANDLER = "com.me.mdm.onpremise.remotesession.AuthTokenHandlerOnPremiseImpl";
    public static final String MDM_ONDEMAND_ASSIST_AUTHTOKEN_HANDLER = "com.me.mdmcloud.server.remotesession.AssistIntegrationHandlerImpl";
    
    // MDM ER Invitation listeners
    public static final String MDM_ONPREMISE_INVITATION_EREQUEST_LISTENER 	= "com.me.mdm.onpremise.server.enrollment.EnrollmentInvitationListenerOnPremise";
    public static final String MDM_ONDEMAND_INVITATION_EREQUEST_LISTENER = "com.me.mdmcloud.server.tinyurl.EnrollmentInvitationCloudListener";
    
    // MDM ER device listeners
    public static final String  MDM_ONPREMISE_MANAGED_DEVICE_LISTENER		= "com.me.mdm.onpremise.server.enrollment.ManagedDeviceListenerOnPremise";
    public static final String  MDM_ONDEMAND_MANAGED_DEVICE_LISTENER	    = "com.me.mdmcloud.server.tinyurl.ERDeviceCloudListener";
    
    
    // Active Directory
    public static final String MDM_ONPREMISE_AD_SCHDULE_CLASSNAME = "com.me.mdm.directory.MDMOnpremiseADSchuduleHandlerImpl";
    public static final String MDM_CLOUD_AD_SCHDULE_CLASSNAME = "com.me.mdmcloud.server.activedirectory.MDMCloudADSchuduleHandlerImpl";

    /**
     * From here on most values equal their own constant names rather than class names. The
     * class-name strings resume at the domain handlers.
     */
    public static final String MDM_CHAT_INFO_CLASSNAME = "MDM_CHAT_INFO_CLASSNAME";
    public static final String MDM_GDPR_SETTINGS_INFO_CLASSNAME = "MDM_GDPR_SETTINGS_INFO_CLASSNAME";
    
    public static final String MDM_UTIL_API_CLASS = "MDM_UTIL_API_CLASS";
    public static final String MDM_BUSINESS_STORE_API_CLASS = "MDM_BUSINESS_STORE_API_CLASS";
    public static final String MDM_WIN_MSI_EXTRACTOR_CLASS = "MDM_WIN_MSI_EXTRACTOR_CLASS";
    public static final String MDM_PURPOSE_KEY_GENERATOR_CLASS = "MDM_PURPOSE_KEY_GENERATOR_CLASS";
    
    public static final String MDM_API_USER_DETAILS_UTIL = "MDM_API_USER_DETAILS_UTIL";
    public static final String MDM_LOGIN_USER_API = "MDM_LOGIN_USER_API";

    public static final String MDM_ANONYMOUS_TRACKING_IMPL = "MDM_ANONYMOUS_TRACKING_IMPL";
    public static final String MDM_UDAPI_CLASS = "MDM_UDAPI_CLASS";
    public static final String MDM_METRACKPARAM_CLASS = "MDM_METRACKPARAM_CLASS";
    public static final String MDM_REDIRECT_URL_CLASSNAME = "MDM_REDIRECT_URL_CLASSNAME";
    
    /**
     * Both domain handler class names end in AddDomainAPIHandler and differ only by package, cloud
     * first.
     */
    public static final String MDM_CLOUD_DOMAIN_HANDLER = "com.me.mdmcloud.server.activedirectory.AddDomainAPIHandler";
    public static final String MDM_ONPREMISE_DOMAIN_HANDLER = "com.me.mdm.onpremise.winaccess.AddDomainAPIHandler";
    public static final String MDM_COMPRESS_API = "MDM_COMPRESS_API";
    public static final String MDM_MDMLOG_CLASS = "MDM_MDMLOG_CLASS";
    /**
     * A cloud-only class name for the cloud file storage table, surrounded by name-equals-value
     * keys.
     */
    public static final String MDM_CLOUD_UPDATE_CLOUD_FILE_STORAGE_TABLE ="com.me.mdmcloud.server.cloudpickerintegration.CloudFileStorageCloudImpl";
    public static final String DIRECTORY_DB_API= "DIRECTORY_DB_API";
    public static final String MDM_USER_SEARCH_API = "MDM_USER_SEARCH_API";
    
    /**
     * Serializer and deserializer get separate keys with distinct values, even though
     * MDMAssociationQueueSerializerAPI declares both methods in one interface.
     */
    public static final String MDM_ASSOCIATION_QUEUE_SERIALIZER = "MDM_ASSOCIATION_QUEUE_SERIALIZER";
    public static final String MDM_ASSOCIATION_QUEUE_DESERIALIZER = "MDM_ASSOCIATION_QUEUE_DESERIALIZER";
    public static final String MDM_UPLOAD_ACTION = "MDM_UPLOAD_ACTION";
    
}
