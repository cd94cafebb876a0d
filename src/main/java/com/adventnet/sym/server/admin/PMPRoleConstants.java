/*
 * Module names that PMPServiceUtil.getPMPModules keeps; TOOLS_MODULE is not among them.
 */
package com.adventnet.sym.server.admin;

public class PMPRoleConstants {

        public static final String PATCH_MODULE = "Patch Management";
        public static final String SOM_MODULE = "SOM";
        public static final String SETTING_MODULE = "Settings";
        public static final String TOOLS_MODULE = "Tools";


}
