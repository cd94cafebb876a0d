/*
 * Product permission names and user mapping type codes, declared on a subclass of the framework's
 * user constants so that callers reach both sets through one class.
 */
package com.adventnet.sym.server.authentication;

/**
 * Here we add the product specific 
 * Permissions and user mapping types
 */

public class DCUserConstants extends com.me.devicemanagement.framework.server.authentication.DCUserConstants {

    /* Permissions */
    public static final String CONFIGURATIONS_WRITE = "Configurations_Write";
    public static final String TOOLS_RDS_READ = "Tool_RDS_Read";
    public static final String TOOLS_RDS_WRITE = "Tool_RDS_Write";
    public static final String TOOLS_RDS_ADMIN = "Tool_RDS_Admin";
    public static final String TOOLS_READ = "Tools_Read";
    public static final String TOOLS_WRITE = "Tools_Write";
    public static final String PATCHMGMT_WRITE = "PatchMgmt_Write";
    /**
     * Unlike the other permission names, these two contain spaces, so any lookup must match the
     * text exactly as written.
     */
    public static final String KILL_ALL_SESSION = "Kill All Session";
    public static final String KILL_SPECIFIED_SESSION = "Kill Specified Session";
    
    /**
     * The mapping type codes are Long values 0, 1 and 2, so they can be passed where a Long object
     * is expected.
     */
    public static final Long ALL_MGD_USER = 0L;
    public static final Long CG_MAPPED_USER = 1L;
    public static final Long RO_MAPPED_USER = 2L;
}
