/*
 * Reports the product version and build number to the FOS version check, reading both from product
 * properties through SyMUtil, and treats every version as compatible.
 */
package com.me.devicemanagement.onpremise.server.fos;

import com.adventnet.mfw.VersionHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class FosVersionHandler implements VersionHandler{
    
    public String getCurrentVersion() {
        return SyMUtil.getProductProperty("productversion");
    }

    /**
     * Returns true for any argument, including null.
     */
    public boolean isCompatible(String version) {
        return true;
    }

    public long getCurrentBuildNumber() {
        // new Long(String) throws NumberFormatException if the buildnumber property is null or not
        // a whole decimal number.
        return new Long(SyMUtil.getProductProperty("buildnumber")).longValue();
    }

}
