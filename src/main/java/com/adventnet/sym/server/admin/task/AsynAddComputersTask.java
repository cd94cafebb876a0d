/*
 * Runs asynchronous computer-add jobs, picking the job by the integer operationType in the task
 * properties. One branch adds computers for a user, marks the user as busy in a shared cache map
 * while it runs, and can start agent installation. Another copies a branch's member computers into
 * BranchSelectedComputer rows under a service id kept in a cached in-progress list. A third
 * imports computers from a CSV reader, and each branch catches and logs its own errors.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsynAddComputersTask implements SchedulerExecutionInterface {

    private static Logger somLogger = Logger.getLogger("SoMLogger");
    private static String sourceClass = "AsynAddComputersTask";

    @Override
    public void executeTask(Properties taskProps) {
        // Unboxing throws NullPointerException if operationType is missing, before any branch
        // runs.
        int operationType = (Integer) taskProps.get("operationType");
        String userName = (String) taskProps.get("userName");
        Long userID = (Long) taskProps.get("userId");
        Long customerID = (Long) taskProps.get("customerId");

        switch (operationType) {
            case 6003: {
                Boolean installAgentImm = (Boolean) taskProps.get("installAgent");
                // A null userID is only logged; execution continues and the null is used as the
                // cache map key below.
                if (userID == null) {
                    somLogger.log(Level.SEVERE, "One of the required Task props is null");
                }
                try {
                    // The flag is set TRUE before the add and FALSE after it; if addSoMComputers
                    // throws, the reset is skipped and the user's flag stays TRUE in the cache.
                    setUserVsAddState(userID, Boolean.TRUE);
                    List resourceList = SoMUtil.getInstance().addSoMComputers(userID, customerID);
                    setUserVsAddState(userID, Boolean.FALSE);
                    // A missing installAgent property unboxes to a NullPointerException, handled
                    // by the generic catch after the computers were already added.
                    if (installAgentImm) {
                        somLogger.log(Level.INFO, "Going to start agent installation for list of computers " + resourceList);
                        SoMUtil.getInstance().startAgentInstallation(resourceList, userID, userName);
                    }
                    somLogger.log(Level.FINEST, "Computers : {0} have been added successfully to the table ManagedComputer", new Object[]{resourceList});//NO I18N
                    String i18n = "desktopcentral.webclient.admin.som.som_defined_success";//NO I18N
                    // The event remark is just the count of added computers, e.g. "3" for three
                    // resources.
                    String remarksArgs = resourceList.size() + "";
                    DCEventLogUtil.getInstance().addEvent(EventConstant.SOM_DEFN_SUCCESS, userName, null, i18n, remarksArgs, false,customerID);
                } catch (DataAccessException ex) {
                    somLogger.log(Level.INFO, "DataAccessException in adding computers to som of user id " + userID, ex);
                } catch (SyMException ex) {
                    somLogger.log(Level.INFO, "Exception in starting agent installation of user ID " + userID, ex);
                } catch (Exception ex) {
                    somLogger.log(Level.INFO, "Exception in adding computers to som of user id " + userID, ex);
                }
                // Returning here skips the unsupported-operation warning at the end of the method.
                return;

            }

            case 6004: {
                Long branchId = (Long) taskProps.get("branchId"); //No I18N
                Long uniqueServiceID = (Long) taskProps.get("uniqueServiceID"); //No I18N
                try {
                    DataObject managedCompDO = SoMUtil.getInstance().getBranchMemberComputerDO(branchId, null);
                    DataObject writableDO = null;
                    Iterator resItr = managedCompDO.getRows("Resource");
                    Row resRow = null;
                    Row managedCompRow = null;

                    // The in-progress list is fetched from the cache and registered there when
                    // absent; the service id is added before the copy and removed after it, so an
                    // exception in between leaves the id in the list.
                    List inProgressRequests = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("RO_INPROGRESS_ADD_REQUESTS", 2);

                    if (inProgressRequests == null) {
                        inProgressRequests = new ArrayList();
                        ApiFactoryProvider.getCacheAccessAPI().putCache("RO_INPROGRESS_ADD_REQUESTS", inProgressRequests, 2);
                    }

                    inProgressRequests.add(uniqueServiceID);

                    while (resItr.hasNext()) {
                        // A fresh DataObject per computer means each BranchSelectedComputer row is
                        // written by its own DataAccess.add call.
                        writableDO = DataAccess.constructDataObject();
                        resRow = (Row) resItr.next();
                        // Finds the ManagedComputer row related to this Resource row in the same
                        // DataObject; its status, full name and GUID are copied over.
                        managedCompRow = managedCompDO.getRow("ManagedComputer", resRow);

                        Row row = new Row("BranchSelectedComputer");
                        row.set("COMPUTER_NAME", resRow.get("NAME"));
                        row.set("CONTAINER_NAME", resRow.get("DOMAIN_NETBIOS_NAME"));
                        row.set("SERVICE_ID", uniqueServiceID);
                        row.set("INSTALLATION_STATUS", managedCompRow.get("INSTALLATION_STATUS"));
                        row.set("FULL_NAME", managedCompRow.get("FULL_NAME"));
                        row.set("CUSTOMER_ID", resRow.get("CUSTOMER_ID"));
                        row.set("GUID", managedCompRow.get("GUID"));
                        row.set("OS_PLATFORM", Integer.valueOf(1));

                        writableDO.addRow(row);
                        DataAccess.add(writableDO);
                    }

                    inProgressRequests.remove(uniqueServiceID);

                } catch (Exception e) {
                    somLogger.log(Level.SEVERE, "DataAccessException in adding computers to som of branch id " + branchId + " service id " + uniqueServiceID + " Task props " + taskProps, e); //No i18n
                }
                return;
            }

            case 6405: {
                try {
                    Long compCSVUserID = (Long) taskProps.get("compCSVUserID");//No I18N
                    CsvReader compCSVReader = (CsvReader) taskProps.get("compCSVReader");//No I18N
                    String compCSVUserName = (String) taskProps.get("compCSVUserName");//No I18N
                    Long compCSVCustomerId = (Long) taskProps.get("customerId");//No I18N
                    SoMUtil.getInstance().importComputersFromCSV(compCSVUserID, compCSVReader, compCSVUserName, compCSVCustomerId);
                    // Both break statements, on success or failure, fall through to the
                    // unsupported-operation warning after the switch, unlike the other branches,
                    // which return.
                    break;
                } catch(Exception ex) {
                    somLogger.log(Level.SEVERE, "Exception while executing import computers from csv task.. "+ex);//No I18N 
                    break;
                }
            }
            default:
                break;
        }

        somLogger.log(Level.WARNING, "UnSupported operation..");
    }

    /**
     * Read-modify-write of the cached user-to-flag map: a new map is created when the cache holds
     * none, and the map is always put back under the same key.
     */
    public void setUserVsAddState(Long userID, Boolean addCompState) {
        Map<Long, Boolean> userVsAddState = (HashMap<Long, Boolean>) ApiFactoryProvider.getCacheAccessAPI().getCache("userVsAddState", 2);
        if (userVsAddState == null) {
            userVsAddState = new HashMap<Long, Boolean>();
        }
        userVsAddState.put(userID, addCompState);
        ApiFactoryProvider.getCacheAccessAPI().putCache("userVsAddState", userVsAddState, 2);
    }
}
