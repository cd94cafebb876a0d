/*
 * Defines integer identifiers for configuration policies, grouped by platform: unprefixed ones,
 * then Android, iOS, Mac, Windows and Chrome. Every value in the class is distinct, so code that
 * compares against these constants can tell any two policies apart, and a new constant needs a
 * value not already used here.
 */
package com.me.mdm.server.config;

/**
 * Holds only public static final int fields set from literals, which makes them compile-time
 * constants inlined into the classes that read them, so a changed value only reaches those callers
 * once they are recompiled.
 */
public class MDMConfigConstants {
    public static final int PASSCODE_POLICY=172;
    public static final int RESTRICTIONS_POLICY=173;
    public static final int EMAIL_POLICY=174;
    public static final int EXCHANGE_ACTIVE_SYNC_POLICY=175;
    public static final int VPN_POLICY=176;
    public static final int WIFI_POLICY=177;
    public static final int LDAP_POLICY=178;
    public static final int CALDAV_POLICY=179;
    public static final int SUBSCRIBED_CALENDARS_POLICY=180;
    public static final int CARDDAV_POLICY=181;
    public static final int WEBCLIPS_POLICY=182;
    public static final int APP_LOCK_POLICY=183;
    public static final int GLOBAL_HTTP_PROXY_POLICY=184;
	/**
	 * 185 and 186 belong to the two Android constants declared below, which is why this run skips
	 * from 184 to 187.
	 */
	public static final int APN_POLICY=187;
	public static final int WEB_CONTENT_FILTER_POLICY=188;
	
    /**
     * 516 falls inside the 515 to 524 block used by the iOS and Mac constants further down, even
     * though it is declared apart from them.
     */
    public static final int IOS_SCEP_POLICY=516;
    
	
    public static final int ANDROID_PASSCODE_POLICY=185;
    public static final int ANDROID_RESTRICTIONS_POLICY=186;
    
    
    public static final int IOS_CERTIFICATE_POLICY=515;
    public static final int MANAGED_DOMAIN_POLICY=517;
    public static final int IOS_WALLPAPER_POLICY=518;
    public static final int IOS_AIRPRINT_POLICY=519;
    public static final int IOS_SSO_POLICY=520;
    public static final int IOS_PER_APP_VPN = 521;
    public static final int IOS_LOCK_SCREEN_MESSAGE = 522;
    
    public static final int MAC_FILEVAULT_POLICY = 523;
    public static final int MAC_DIRECTORY_BIND_POLICY = 524;
    
    /**
     * 751 lies outside the 523 to 524 Mac block and above the Chrome run of 701 to 713, so it
     * collides with no Chrome value.
     */
    public static final int MAC_RESTRICTIONS_POLICY=751;
    public static final int ANDROID_EMAIL_POLICY = 553;
    public static final int ANDROID_EXCHANGE_ACTIVE_SYNC_POLICY = 554;
    public static final int ANDROID_CERTIFICATE_POLICY = 555;
    public static final int ANDROID_WIFI_POLICY = 556;
    public static final int ANDROID_KIOSK_POLICY = 557;
    public static final int ANDROID_WALLPAPER_POLICY = 558;
    public static final int ANDROID_HTTP_PROXY_POLICY = 559;
    public static final int ANDROID_WEBCLIPS_POLICY = 560;
    public static final int ANDROID_WEB_CONTENT_FILTER = 561;
    public static final int ANDROID_APN_POLICY = 562;
    public static final int ANDROID_AGENT_MIGRATION = 563;
    public static final int ANDROID_VPN_POLICY = 564;
    public static final int ANDROID_EFRP_POLICY = 565;
    
    /**
     * 301 stands alone, as no other constant here uses the 3xx range.
     */
    public static final int APP_POLICY = 301;
    
    /**
     * Windows identifiers run without gaps from 601 to 610.
     */
    public static final int WINDOWS_PASSCODE_POLICY = 601;
    public static final int WINDOWS_EMAIL_POLICY = 602;
    public static final int WINDOWS_EXCHANGE_ACTIVE_SYNC_POLICY = 603;
    public static final int WINDOWS_RESTRICTION_POLICY = 604;
    public static final int WINDOWS_WIFI_POLICY = 605;
    public static final int WINDOWS_SCEP_POLICY = 606;
    public static final int WINDOWS_CERTIFICATE_POLICY = 607;
    public static final int WINDOWS_LOCKDOWN_POLICY = 608;
     public static final int WINDOWS_VPN_POLICY = 609;
     public static final int WINDOWS_EDP_POLICY = 610;
     
     /**
      * Chrome identifiers run without gaps from 701 to 713, so the next free value in this run is
      * 714.
      */
     public static final int CHROME_WIFI_POLICY = 701;
     public static final int CHROME_ETHERNET_POLICY = 702;
     public static final int CHROME_CERTIFICATE_POLICY = 703;
     public static final int CHROME_VPN_POLICY = 704;
     public static final int CHROME_KIOSK_POLICY = 705;
     public static final int CHROME_RESTRICTIONS_POLICY = 706;
     public static final int CHROME_WEB_CONTENT_FILTER = 707;
     public static final int CHROME_POWER_SETTINGS = 708;
     public static final int CHROME_MANAGED_BOOKMARKS = 709;
     public static final int CHROME_USER_RESTRICTIONS = 710;
     public static final int CHROME_VERIFY_ACCESS_API = 711;
     public static final int CHROME_BROWSER_PAYLOAD = 712;
     public static final int CHROME_APPLICATION_POLICY = 713;
     
     
}
