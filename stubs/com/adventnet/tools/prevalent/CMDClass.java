// Stand-in for the licence tool's command helper (com.adventnet.tools.prevalent.CMDClass); licence checks always refuse here.
package com.adventnet.tools.prevalent;

import java.util.Vector;

/**
 * Lists the users a licence file is issued to; this build reads no licence file, so it refuses.
 */
public class CMDClass {

    public Vector getUserList(String licenseFile) throws Exception {
        LUtil.refuse("Licence files cannot be read by this build: " + licenseFile);
        throw new Exception(LUtil.getErrorMessage());
    }
}
