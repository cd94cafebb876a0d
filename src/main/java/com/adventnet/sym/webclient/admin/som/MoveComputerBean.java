/*
 * Moves selected managed computers into a target remote office and tracks the move. The web action
 * reads a comma-separated list of computer resource IDs and a target office ID from the request,
 * keeps them in the bean, and hands them to the scheduler as an asynchronous task. The static move
 * routine then works in two passes over the computers not yet in that branch: computers matching
 * one installation status are told to move, and the others get their branch and WAN details
 * updated and may be queued for agent installation. Progress is shared through RemoteResourceUtil
 * as a moving flag plus success and failure counts. A separate routine waits out the longest
 * replication polling interval of the involved branches, plus five minutes, before clearing the
 * recorded move operations.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.sql.SQLQueryAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Serializable bean whose fields hold the selection from the most recent move request; the static
 * routines keep no per-instance state.
 */
public class MoveComputerBean implements Serializable {

    /**
     * One logger shared by every instance and by both static routines, so all move and clean-up
     * messages go to the agent installer log.
     */
    private static Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");

    /**
     * Raw request value, kept unparsed; it stays empty until a move request or the setter supplies
     * one.
     */
    private String selectedComputerRIDs = "";

    private boolean movingStatus = false;
    /**
     * Number of tokens split from the selection, counted before parsing, so it is set even if a
     * later token fails to parse.
     */
    private int totalComputerSize = 0;
    /**
     * Nothing in this class computes this value; it holds only what a caller passes to the setter.
     */
    private int agentImproperComputerCount = 0;
    /**
     * Reused across requests: each move request clears it and refills it with the parsed IDs, and
     * that same list object is handed to the scheduled task.
     */
    private List resourceList = new ArrayList();

    public List getResourceList() {
        return resourceList;
    }

    /**
     * Returns the unparsed ID tokens once the task is scheduled, before any computer has moved. It
     * returns null when any step throws, for example a missing parameter or a non-numeric ID, and
     * in that case nothing is scheduled.
     */
    public String[] moveComputerToRemoteOffice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

        try {
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

            // If the parameter is absent this is null and the split below throws, which the catch
            // turns into a null result.
            String selectedCompIDs = request.getParameter("selectedComputer");
            this.selectedComputerRIDs = selectedCompIDs;
            // Example: "101,102" gives ["101","102"], totalComputerSize 2, and resourceList [101,
            // 102]. Tokens are not trimmed, so "101, 102" fails on " 102". An empty value gives
            // one empty token, which also fails to parse.
            final String[] resIDs = selectedCompIDs.split(",");
            this.totalComputerSize = resIDs.length;

            resourceList.clear();
            if (resIDs != null) {
                for (String resID : resIDs) {
                    resourceList.add(Long.parseLong(resID));
                }
            }
            String targetRemoffID = request.getParameter("targetRemoteOffice");
            // Only the target ID is trimmed before parsing.
            final Long targetRemoteOfficeID = Long.parseLong(targetRemoffID.trim());

            agentInstallLogger.log(Level.INFO, "agents List :" + resourceList);

            agentInstallLogger.log(Level.FINEST, "installComputersCount from array :" + resourceList.size());

            // Runs only after every ID and the target parsed, so a bad input never reaches the
            // scheduler.
            this.moveAgentROFromCSVThread(resourceList, targetRemoteOfficeID, userID);

            agentInstallLogger.log(Level.INFO, "MoveAgentToRemoteOffice: started the agent move action.....");

            return resIDs;
        } catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }

    /**
     * Packs the list, target, user and a fixed operation type into task properties. The scheduler
     * time is set to the current time, and the named task class runs them later on the scheduler.
     */
    private void moveAgentROFromCSVThread(List resList, Long targetRemOffID, Long userID) throws SyMException {

        Properties taskProps = new Properties();
        taskProps.put("resList", resList);
        taskProps.put("targetRemOffID", targetRemOffID);
        taskProps.put("userID", userID);
        taskProps.put("operationType", 7000);
        String taskClassName = "com.adventnet.sym.server.admin.task.AsynROImportFromCSVTask";

        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());

        // Returns without waiting for the task, so this method's caller sees only scheduling
        // failures, as SyMException.
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
    }

    /**
     * Any exception inside the main block is logged and stops the remaining computers. The code
     * after the catch still publishes the counts gathered so far and clears the moving flag.
     */
    public static void MovetoOtherRemoteOffice(List resList, Long targetRemOffID, Long userID) throws Exception {
        int failedComputerCount = 0;
        int sucessComputerCount = 0;
        String sucessComputerNames = "";
        try {
            RemoteResourceUtil.getInstance().setAgentMoveStatus(Boolean.TRUE);
            /**
             * DataObject containing the items that are yet to be moved
             */
            DataObject dataobject = SoMUtil.getInstance().getComputerNotInBranchDO(resList, targetRemOffID);
            // First pass: ManagedComputer rows matching the installation-status criteria for code
            // 22.
            Iterator itr = dataobject.getRows("ManagedComputer", SoMUtil.getInstance().getInstallationStatusCriteria(22));
            while (itr.hasNext()) {
                Row mcomputerRow = (Row) itr.next();
                Long resourceID = (Long) mcomputerRow.get("RESOURCE_ID");
                // WAN handling for the move is recorded before the agent is contacted, whatever
                // that contact's outcome.
                WANHandler.getInstance().doWANHandlingForDCOperation(resourceID, "MOVE_AGENT_TO_REMOTEOFFICE", targetRemOffID);

                String computerName = (String) mcomputerRow.get("FULL_NAME");


                /**
                 * Criteria for selecting the row from Resource table for
                 * Selected computer
                 */
                Criteria resCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

                /**
                 * Selected computer row from Resource table
                 */
                Row resourceRow = dataobject.getRow("Resource", resCriteria);

                String domainNetBiosName = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
                boolean status = true;
                // Identifiers sent with the status update in the finally block; failure details
                // are added only when the catch runs.
                Properties agentProp = new Properties();
                agentProp.put("RESOURCE_ID", resourceID);
                agentProp.put("NAME", resourceRow.get("NAME"));
                agentProp.put("DOMAIN_NETBIOS_NAME", resourceRow.get("DOMAIN_NETBIOS_NAME"));
                agentProp.put("CUSTOMER_ID", resourceRow.get("CUSTOMER_ID"));
                try {
                    // With NIO enabled, the move data is sent to the agent as request type 7.
                    // Otherwise the RDS service is started remotely, but only for non-WAN
                    // computers with a name. WAN computers and unnamed computers on that path keep
                    // status true without being contacted.
                    if (AgentRequestHandler.getInstance().isNIOEnabled()) {
                        Properties requestProp = new Properties();
                        DataObject moveDo = WANHandler.getInstance().getROMoveData(resourceID);
                        requestProp.put("REQUEST_DO", moveDo);
                        AgentRequestHandler.getInstance().sendRequest(resourceID, 7, requestProp);
                    } else {
                        boolean isWanResource = WANHandler.getInstance().isWANResourceID(resourceID);
                        if (!isWanResource && computerName != null) {
                            status = ServiceUtil.getInstance().startRDSService(domainNetBiosName, computerName, null);

                            agentInstallLogger.log(Level.INFO, "moveAgentThread: RDS service successfully started for the computer:  {0} Status ............... {1}", new Object[]{computerName, status});
                        }
                    }
                } catch (SyMException exp) {
                    int errorCode = exp.getErrorCode();
                    String temp = exp.getMessage();
                    agentInstallLogger.log(Level.WARNING, "SyMException : starting RdS service failed for the computer:  " + computerName + " Error Code : " + errorCode + " Error Message : " + temp, exp);
                    status = false;
                    agentProp.put("REMARKS", temp);
                    agentProp.put("ERROR_CODE", String.valueOf(errorCode));
                } finally {
                    agentInstallLogger.log(Level.INFO, "agentProp -> {0}", agentProp);
                    AgentStatusUpdator.getInstance().updateStatusFromServer(agentProp);
                }
                if (status) {
                    sucessComputerCount++;
                    // Names are comma-joined as they succeed: "A" then "B" gives "A,B".
                    if (sucessComputerNames.length() > 0) {
                        sucessComputerNames += ",";
                    }
                    sucessComputerNames += "" + computerName;

                    agentInstallLogger.log(Level.INFO, "moveAgentThread: service successfully started for the computer:  " + computerName);
                } else {
                    failedComputerCount++;
                    agentInstallLogger.log(Level.WARNING, "moveAgentThread: starting service failed for the computer:  " + computerName);
                }
            }
            // Second pass: the remaining rows, those not matching the first pass's status
            // criteria, are not contacted. They are assigned the branch directly and collected for
            // agent installation.
            itr = dataobject.getRows("ManagedComputer", SoMUtil.getInstance().getInstallationStatusCriteria(22).negate());
            List notInstalledResIds = new ArrayList();
            while (itr.hasNext()) {
                Row mcomputerRow = (Row) itr.next();
                Long resourceID = (Long) mcomputerRow.get("RESOURCE_ID");
                /**
                 * Criteria for selecting the row from Resource table for
                 * Selected computer
                 */
                Criteria resCriteria = new Criteria(new Column("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
                /**
                 * Selected computer row from Resource table
                 */
                Row resourceRow = dataobject.getRow("Resource", resCriteria);
                Properties agentProp = new Properties();
                agentProp.put("RESOURCE_ID", resourceID);
                notInstalledResIds.add(resourceID);
                String computerName = (String) resourceRow.get("NAME");
                String netbiosName = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
                Long customerId = (Long) resourceRow.get("CUSTOMER_ID");
                agentProp.put("NAME", computerName);
                agentProp.put("DOMAIN_NETBIOS_NAME", netbiosName);
                agentProp.put("CUSTOMER_ID", customerId);
                // The branch name comes from the target ID, so it is the same on every iteration
                // of this loop.
                String branchOfficeName = BranchOfficeUtil.getBranchNameFromBranchId(targetRemOffID);
                agentProp.put("BRANCH_OFFICE_NAME", branchOfficeName);
                agentProp.put("BRANCH_OFFICE_ID", targetRemOffID);
                Properties domainProps = SoMHandler.getInstance().getDomainResPropsForCustomer(netbiosName, customerId);

                // A failed WAN update is counted and logged, and the loop carries on with the next
                // computer.
                try {
                    AgentStatusUpdator.getInstance().updateWANInfo(resourceID, agentProp, domainProps);
                    agentInstallLogger.log(Level.INFO, "moveAgentThread: successfully moved the computer  " + computerName + " to " + branchOfficeName);
                    sucessComputerCount++;
                } catch (Exception ex) {
                    agentInstallLogger.log(Level.SEVERE, "Caugt exception in update WAN Info - Move ComputerBean  ", ex);
                    failedComputerCount++;
                }
            }
            // Installation starts only when the second pass found computers and both isMSP and
            // isSAS return false.
            if (!notInstalledResIds.isEmpty() && !CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS()) {
                SoMUtil.getInstance().startAgentInstallation(notInstalledResIds, userID, SYMClientUtil.getUserNameforUserID(userID));
            }
        } catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Caugt exception in moveAgentThread  ", ex);
        }
        // Published after the catch, so a run that stopped early reports only the computers
        // handled before the exception.
        RemoteResourceUtil.getInstance().setAgentSuccessCount(sucessComputerCount);
        RemoteResourceUtil.getInstance().setAgentFailureCount(failedComputerCount);
        RemoteResourceUtil.getInstance().setAgentMoveStatus(Boolean.FALSE);
    }

    /**
     * @return the agentImprperComputerCount
     */
    public int getAgentImprperComputerCount() {
        return agentImproperComputerCount;
    }

    /**
     * @param agentImproperComputerCount the agentImproperComputerCount to set
     */
    public void setAgentImproperComputerCount(int agentImproperComputerCount) {
        this.agentImproperComputerCount = agentImproperComputerCount;
    }

    /**
     * @param movingStatus the movingStatus to set
     */
    public void setMovingStatus(boolean movingStatus) {
        this.movingStatus = movingStatus;
    }

    /**
     * @return the totalComputerSize
     */
    public int getTotalComputerSize() {
        return totalComputerSize;
    }

    /**
     * @param totalComputerSize the totalComputerSize to set
     */
    public void setTotalComputerSize(int totalComputerSize) {
        this.totalComputerSize = totalComputerSize;
    }

    /**
     * @param selectedComputerRIDs the selectedComputerRIDs to set
     */
    public void setSelectedComputerRIDs(String selectedComputerRIDs) {
        this.selectedComputerRIDs = selectedComputerRIDs;
    }

    /**
     * @return the movingStatus
     */
    public boolean isMovingStatus() {
        return movingStatus;
    }

    /**
     * @return the selectedComputerRIDs
     */
    public String getSelectedComputerRIDs() {
        return selectedComputerRIDs;
    }

    /**
     * Blocks the calling thread for the whole wait, then clears the move operations recorded for
     * these resources. Any exception, including an interrupted sleep, is logged and skips the
     * clearing.
     */
    public static void clearAgentMoveTaskFromMemory(List resourceList){
        try {
            SelectQuery query = new SelectQueryImpl(new Table("PolicyToBranchOfficeRel"));
            // The left join links policies to branch member rows and the inner join adds policy
            // details. The IN criteria on member resources keeps only branches that contain the
            // given computers.
            Join join = new Join(new Table("PolicyToBranchOfficeRel"), new Table("BranchMemberResourceRel"), new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN);
            Join policyJoin = new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN);


            Criteria criteria =  new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray() , QueryConstants.IN);
            query.setCriteria(criteria);
            query.addJoin(join);
            query.addJoin(policyJoin);
            Column column = new Column("ReplicationPolicyDetails" , "POLLING_INTERVAL");
            // Selects the maximum polling interval over the matched policies, under the alias
            // MaxPollinterval.
            column =  column.maximum();
            column.setColumnAlias("MaxPollinterval");
            query.addSelectColumn(column);

            // The SQL is generated once for the log and again for execution.
            String query_out = RelationalAPI.getInstance().getSelectSQL(query);
            agentInstallLogger.log(Level.WARNING,"=======>Executed query:"+query_out);

            Object selQObj = SQLQueryAPI.getFirstValue(RelationalAPI.getInstance().getSelectSQL(query));
            Long maxIntval = 0l;
            // A null result, meaning no matching policy, leaves the interval at 0, so the wait is
            // five minutes.
            if(selQObj != null){
                String selQuery = selQObj.toString();
                maxIntval = Long.valueOf(selQuery);
            }
            // Wait for the longest polling interval plus five minutes before clearing
            Long sleepTime = (maxIntval + 5l) * 60l * 1000l;
            // Example: a maximum interval of 10 gives (10 + 5) × 60 × 1000 = 900000 ms, fifteen
            // minutes.
            Thread.sleep(sleepTime);
            // Runs only after the full wait completes.
            WANHandler.getInstance().clearResourceOperations(WANHandler.MOVE_AGENT_TO_OTHER_REMOTEOFFICE, resourceList);

        } catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING,"Exception occurred in clearAgentMoveTaskFromMemory():", ex);
        }

    }
    

}
