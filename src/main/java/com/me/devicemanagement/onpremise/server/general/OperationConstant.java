/*
 * Adds three on-premise int operation codes, 5000, 5001 and 5003, to the framework
 * OperationConstant. The superclass is named in full because it shares this class's simple name.
 */
package com.me.devicemanagement.onpremise.server.general;

/**
 * This  class defines OperationConstant
 */
public class OperationConstant extends com.me.devicemanagement.framework.server.general.OperationConstant{

    /**
     * DB Backup Task
     */
    public static final int DB_BACKUP_TASK = 5000;
    public static final int SILENT_UPDATE = 5001;

    public static final int POSTGRES_VACUUMANALYZE = 5003;

}
