/*
 * Callback contract for sync tasks, covering start and completion notices plus a stopped flag.
 */
package com.adventnet.sym.server.ldap.task;

import java.util.Properties;

public interface LDAPSynchListener {

    public void taskInitiated(Properties props);

    public void taskCompleted(Properties props);
    
    public boolean getTaskStopped();
    
    public void setTaskStopped(boolean isTaskStopped);
}
