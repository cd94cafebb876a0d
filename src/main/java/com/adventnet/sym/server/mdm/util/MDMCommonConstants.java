package com.adventnet.sym.server.mdm.util;

/**
 * Constants shared by the mobile-device code: the consent ids recorded when a helpdesk
 * integration starts or stops receiving mobile-device data.
 */
public class MDMCommonConstants {

    /** Mobile-device inventory posted to the helpdesk as assets. */
    public static final Long SDP_ASSET_CONSENT_ID = 601L;
    /** Mobile-device alerts raised as helpdesk requests. */
    public static final Long SDP_ALERTS_CONSENT_ID = 602L;
    /** Mobile-device inventory posted to the asset manager. */
    public static final Long AE_ASSET_CONSENT_ID = 603L;
}
