package com.adventnet.sym.webclient.admin.som;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ScopeOfMgmtAction extends DispatchAction {

    private Logger somLogger = Logger.getLogger("SoMLogger");
    private Logger agentInstallLogger = Logger.getLogger("AgentInstallerLogger");
    private static String sourceClass = "ScopeOfMgmtAction";
    private List uninstallList = null;
    DCEventLogUtil eventUtil = null;

    public ActionForward uninstallAgent(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        agentInstallLogger.log(Level.INFO, "uninstall agent start...");
        try {
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final String resID = request.getParameter("selectedComputer");
            String resourceName = "";
            final String[] resIDs = resID.split(",");
            final List winResIDList = Arrays.asList(resIDs);
            final int uninstallComputersCount = winResIDList.size();
            final List resourceList = new ArrayList();
            uninstallList = new ArrayList();
            for (int i = 0; i < uninstallComputersCount; i++) {
                final Long resourceID = Long.parseLong(String.valueOf(winResIDList.get(i)));
                uninstallList.add(resourceID);
                resourceList.add(resourceID);
                final String resName = SoMUtil.getInstance().getComputerName(resourceID);

                if (i != 0) {
                    resourceName = resourceName + ", " + resName;
                } else {
                    resourceName = resName;
                }
            }
            agentInstallLogger.log(Level.INFO, "agents List :"+resourceList);
            if (resourceList.size() > 0) {
                eventUtil = DCEventLogUtil.getInstance();
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                final HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
                final String customerIDStr = (String) customerInfoHash.get("customerid");
                if (customerIDStr != null && customerIDStr.equals("All") && resourceList.size() > 1) {
                    customerID = null;
                } else if (customerIDStr != null && customerIDStr.equals("All") && resourceList.size() <= 1) {
                    customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resourceList.get(0));
                } else if (customerIDStr != null) {
                    customerID = Long.parseLong(customerIDStr);
                }
                request.getLocale();
                final String i18n = "desktopcentral.webclient.admin.som.agent_uninstall_started";
                eventUtil.addEvent(203, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, resourceList.size(), false, customerID);
                SoMUtil.getInstance().startAgentUninstallation(resourceList, userID, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                Thread.sleep(3000);
            }
            this.writeInstallProps(userID, response, "uninstall", uninstallComputersCount, 0);
        } catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in uninstallAgent of SoM", ex);
        }
        agentInstallLogger.log(Level.INFO, "uninstall agent end...");
        return null;
    }

    public ActionForward getUnInstallResult(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            int totalCount = 0;
            int completedCount = 0;
            final String completedCountStr = request.getParameter("completedCount");
            final String totalCountStr = request.getParameter("totalCount");

            if (totalCountStr != null && !totalCountStr.equals("")) {
                totalCount = Integer.parseInt(totalCountStr);
            }
            if (completedCountStr != null && !completedCountStr.equals("")) {
                completedCount = Integer.parseInt(completedCountStr);
            }
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            this.writeInstallProps(userID, response, "uninstall", totalCount, completedCount);
        } catch (Exception ex) {
            agentInstallLogger.log(Level.WARNING, "Exception in getUnInstallResult of SoM", ex);
        }
        return null;
    }

    public ActionForward preRemoveSoMComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "preRemoveSoMComputers start...");
        final String sourceMethod = "preRemoveSoMComputers";
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, 8);
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), 22, 0));
            
            final int installedComps = DBUtil.getRecordCount("ManagedComputer", "RESOURCE_ID", criteria);
            
            if(installedComps > 0) {
                response.getWriter().write("false");
            } else {
                response.getWriter().write("true");
            }
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in preRemoveSoMComputers of SoM", ex);
        }
        somLogger.log(Level.INFO, "preRemoveSoMComputers end...");
        return null;
    }
    
    public ActionForward removeSoMComputers(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "removeSoMComputers start...");
        eventUtil = DCEventLogUtil.getInstance();
        String i18n = null;
        final String sourceMethod = "removeSoMComputers";
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            final int computersCount = resIDs.length;
            request.getLocale();
            final Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            final List res = new ArrayList();
            for (int i = 0; i < computersCount; i++) {
                res.add(Long.parseLong(resIDs[i]));
            }
            final Object[] resourceIDs = res.toArray();
            try {
                SoMUtil.getInstance().removeComputers(resourceIDs, userID);
            } catch (Exception ex) {
                somLogger.log(Level.WARNING, "Exception while removing computers from SoM", ex);
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                final HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
                final String customerIDStr = (String) customerInfoHash.get("customerid");
                if (customerIDStr != null && customerIDStr.equals("All") && resIDs != null && resIDs.length > 1) {
                    customerID = null;
                } else if (customerIDStr != null && customerIDStr.equals("All") && resIDs != null && resIDs.length <= 1) {
                    customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.parseLong(resIDs[0]));
                } else if (customerIDStr != null) {
                    customerID = Long.parseLong(customerIDStr);
                }
                i18n = "desktopcentral.webclient.admin.som.remove_all_computers_failure";
                eventUtil.addEvent(205, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, null, false, customerID);
                SyMLogger.info(somLogger, sourceClass, sourceMethod, "Failure while removing computers from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            }
            for (int i = 0; i < computersCount; i++) {
                final Long resourceID = new Long(resIDs[i]);
                final String resName = SoMUtil.getInstance().getComputerName(resourceID);
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                SyMLogger.info(somLogger, sourceClass, sourceMethod, resName + " has been removed successfully from "
                        + "Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                Object remarksArgs = null;
                if (!CustomerInfoUtil.getInstance().isMSP()) {
                    i18n = "desktopcentral.webclient.admin.som.remove_computer_success";
                    remarksArgs = resName;
                } else {
                    i18n = "desktopcentral.webclient.admin.msp.som_remove_computer_success";
                    remarksArgs = resName + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                }
                eventUtil.addEvent(204, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
            }
            SoMHandler.getInstance().updateHasManagedComputers();
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            int managedServerCount = SoMUtil.getInstance().getManagedServersCount((String) null);
            managedServerCount = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServerCount);
            if (DCLicenseHandler.getInstance().isServerPropertyPresent()) {
                if (!DCLicenseHandler.getInstance().isServerLicenseReached(managedServerCount)) {
                    SoMHandler.getInstance().hideShowServerLicenseMessage(false);
                }
            }
            String isReached = "false";
            if (DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedCompCount)) {
                isReached = "true";
            } else {
                SoMHandler.getInstance().hideShowLicenseMessage(false);
            }
            String isComputerLicenseReached = "false";
            if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)) {
                isComputerLicenseReached = "true";
            }
            response.getWriter().write(String.valueOf(computersCount) + ":" + isReached + ":" + isComputerLicenseReached);
            SoMUtil.getInstance().writeSoMPropsInFile();
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in removeSoMComputers of SoM", ex);
        }
        somLogger.log(Level.INFO, "removeSoMComputers end...");
        return null;
    }

    public ActionForward removeComputersFromScope(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        somLogger.log(Level.INFO, "removeComputersFromScope start...");
        eventUtil = DCEventLogUtil.getInstance();
        final String sourceMethod = "removeComputersFromScope";
        request.getLocale();
        String i18n = null;
        try {
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            for (int i = 0; i < uninstallList.size(); i++) {
                final Long resourceID = (Long) uninstallList.get(i);
                final String resourceName = SoMUtil.getInstance().getComputerName(resourceID);
                final Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                try {
                    SoMUtil.getInstance().removeComputer(resourceID);
                    SyMLogger.info(somLogger, sourceClass, sourceMethod, resourceName + " has been removed "
                            + "successfully from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                    Object remarksArgs = null;
                    if (!CustomerInfoUtil.getInstance().isMSP()) {
                        i18n = "desktopcentral.webclient.admin.som.remove_computer_success";
                        remarksArgs = resourceName;
                    } else {
                        i18n = "desktopcentral.webclient.admin.msp.som_remove_computer_success";
                        remarksArgs = resourceName + "@@@" + CustomerInfoUtil.getInstance().getCustomerName(customerId);
                    }
                    eventUtil.addEvent(204, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
                } catch (Exception ex) {
                    somLogger.log(Level.WARNING, "Exception while removing computers from SoM", ex);
                    i18n = "desktopcentral.webclient.admin.som.remove_computer_failure";
                    final Object remarksArgs = resourceName;
                    eventUtil.addEvent(205, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerId);
                    SyMLogger.info(somLogger, sourceClass, sourceMethod, "Failure while removing " + resourceName + " from Scope of Management by user " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                }
            }
            SoMHandler.getInstance().updateHasManagedComputers();
            response.getWriter().write("true");
        } catch (Exception ex) {
            somLogger.log(Level.WARNING, "Exception in removeComputersFromScope of SoM", ex);
        }
        somLogger.log(Level.INFO, "removeComputersFromScope end...");
        return null;
    }
    
    public ActionForward validateMoveAgent(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final String resID = request.getParameter("selectedComputer");
            final String[] resIDs = resID.split(",");
            MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
            final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, 2));
            final Criteria criteria1 = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resIDs, 8);
            Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), 22, 1));
            criteria = criteria.or(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), new Integer[] {1, 2, 3}, 9).and(criteria1));
            query.setCriteria(criteria);
            final int installedComps = DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");
            moveComputer.setAgentImproperComputerCount(installedComps);
            response.getWriter().write(String.valueOf(installedComps));
        }  catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }
    
    
    public ActionForward MoveAgentToRemoteOffice(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {
        agentInstallLogger.log(Level.INFO, "MoveAgentToRemoteOffice function starts...");
        String i18n = null;
        request.getLocale();
        try {
            MoveComputerBean moveComputer = (MoveComputerBean) request.getSession().getAttribute("moveComputer");
            final String[] toMoveResIds = moveComputer.moveComputerToRemoteOffice(mapping, form, request, response);
            if (toMoveResIds != null) {
                final int yetToInsCount = DBUtil.getRecordCount("ManagedComputer", "RESOURCE_ID", SoMUtil.getInstance().getInstallationStatusCriteria(22).negate().and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), toMoveResIds, 8)));
                final String status = (yetToInsCount == toMoveResIds.length)?"YetToInstall":"NSRequired";
                response.getWriter().write(status);
            } else {
                response.getWriter().write(String.valueOf("started"));
            }
             eventUtil = DCEventLogUtil.getInstance();
            final String targetRemoffID = request.getParameter("targetRemoteOffice");
            final Long targetRemoteOfficeID = Long.parseLong(targetRemoffID.trim());
            final String remoteName = BranchOfficeUtil.getBranchNameFromBranchId(targetRemoteOfficeID);
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            i18n = "desktopcentral.webclient.admin.som.AgentMoveStart";
            final Object remarksArgs = remoteName;
            eventUtil.addEvent(213, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, remarksArgs, false, customerID);
        }  catch (Exception ex) {
            agentInstallLogger.log(Level.SEVERE, "Exception in MoveAgentToRemoteOffice of SoM", ex);
        }
        return null;
    }
}
