/*
 * Integer codes used by patch-management code, grouped as product relations, supersedence flags,
 * patch-count categories (16 to 21), update classifications (0 to 11) and application types.
 * Values repeat across groups: 1 is AFFECTED_PRODUCT, SUPERCEDED_PATCH, CRITICAL_UPDATE and
 * TP_APPLICATION, so a code only has meaning next to the field it is compared with.
 */
package com.adventnet.sym.server.patch.epm;

public class EPMConstants
{
    public static final int AFFECTED_PRODUCT = 1;
    public static final int DEPENDENCY_PRODUCT = 2;
    public static final int NOT_SUPERCEEDED_PATCH = 0;
    public static final int SUPERCEDED_PATCH = 1;
    public static final int ISCONFIG_ENABLED = 1;
    public static final int COMPLETE_SUPERCEDED = 6;
    public static final int TOTAL_MS_PATCHES = 16;
    public static final int MISSING_MS_PATCHES = 17;
    public static final int INSTALLED_MS_PATCHES = 18;
    public static final int TOTAL_TP_PATCHES = 19;
    public static final int MISSING_TP_PATCHES = 20;
    public static final int INSTALLED_TP_PATCHES = 21;
    public static final int SECURITY_UPDATE = 0;
    public static final int THIRD_PARTY_UDPATE = 2;
    public static final int DEFINITION_UPDATE = 4;
    public static final int SERVICE_PACKS = 5;
    public static final int CRITICAL_UPDATE = 1;
    public static final int UPDATES = 3;
    public static final int FEATURE_PACKS = 6;
    public static final int ROLLUPS = 7;
    public static final int TOOLS = 8;
    public static final int DRIVER = 9;
    public static final int OPTIONAL_UPDATES = 10;
    public static final int PREVIEW_ROLLUPS = 11;
    /**
     * Holds only THIRD_PARTY_UDPATE (2), the set of classifications treated as third-party
     * updates.
     */
    public static final int[] TP_UPDATE_ARRAY = { EPMConstants.THIRD_PARTY_UDPATE };
    public static final int OS_APPLICATION = 0;
    public static final int TP_APPLICATION = 1;
    public static final int DRIVER_APPLICATION = 8;
    public static final int BIOS_APPLICATION = 9;
}
