/*
 * Serves the software metering pages and their ajax calls for the current customer and login.
 * execute reads actionToCall, sets the attributes every page needs (report count, tab, tree
 * element, custom group and branch filters) and then picks a branch by case-insensitive name. Most
 * branches forward to a view, updateSWMSettings writes true or false straight to the response, and
 * the rule actions hand off to addOrUpdateRules or modifyRules. Because execute is overridden, the
 * branch comes from this parameter and not from DispatchAction's own method lookup. Any exception
 * in execute is logged and rethrown as a RuntimeException.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.adventnet.sym.server.util.EventConstant;

public class InvSWMeteringAction extends DispatchAction {

    private static String className = InvSWMeteringAction.class.getName();
    private static Logger logger = Logger.getLogger(className);

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {
        try {
            String actionToCall = request.getParameter("actionToCall");

            // Customer and login ids are read before the null check, so they are fetched for every
            // request, even one with no action.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long technicianID = SYMClientUtil.getLoginId(request);
            // CR_COUNT is set even when the request then returns with no action.
            request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
            if (actionToCall == null) {
                logger.log(Level.INFO, "No action is specified for software metering.. Returning null..");
                return null;
            }

            logger.log(Level.INFO, "Requested action in software metering is : " + actionToCall);
            request.setAttribute("selectedTab", "Inventory");
            request.setAttribute("selectedTreeElem", "softwareMetering");
            request.setAttribute("showTopExportLink", "false");

            // Both filters run before branching, so every page gets the group and branch lists.
            // Each helper catches its own exceptions, so a failure there does not stop the
            // request.
            setCustomGroupFilter(request);
            setDomainAndBranchFilter(request);
            // Because of equalsIgnoreCase, "SWMETERING" matches too. An action name that matches
            // no branch ends at the final return null.
            if (actionToCall.equalsIgnoreCase("swMetering")) {   //show SW Metering rules page
                ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "SW_Metering_Page");
                Hashtable swmSettings = InvSWMeteringUtil.getInstance().getSWMSettings(customerID);
                String enabled = "false";
                // An empty settings table shows metering as off. A non-empty table must hold
                // IS_METERING_ENABLED, since toString is called on it.
                if (!swmSettings.isEmpty()) {
                    enabled = (swmSettings.get("IS_METERING_ENABLED")).toString();
                }

                request.setAttribute("enabled", enabled);
                request.setAttribute("showSWMeteringalert", InvDBUtil.getInstance().getAlertStatus(technicianID, "ENABLE_SW_METERING_ALERT"));

                return mapping.findForward("swMetering");
            } else if (actionToCall.equalsIgnoreCase("showAddRulesPage")) { //show add rules page
                String mode = request.getParameter("mode");
                // mode must be present, or this throws and the request fails. Any value other than
                // "new" is handled as an update.
                if (mode.equalsIgnoreCase("new")) {
                    ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("InventoryMgmt", "SW_Metering_Add_Rules");
                    ArrayList rules = InvSWMeteringUtil.getInstance().getExistingRules(customerID);
                    request.setAttribute("rulesList", rules);
                } else {    //mode is update
                    // appDefID must parse as a long. The details table, its definition name and
                    // the id all go back to the page.
                    Long appDefID = Long.valueOf(request.getParameter("appDefID"));
                    Hashtable defTabDetails = InvSWMeteringUtil.getInstance().getRulesDetails(appDefID, null);
                    request.setAttribute("mode", "update");
                    request.setAttribute("rulesDetails", defTabDetails);
                    request.setAttribute("defnName", defTabDetails.get("DEFINITION_NAME"));
                    request.setAttribute("appDefID", appDefID);
                }

                return mapping.findForward("showAddRules");
            } else if (actionToCall.equalsIgnoreCase("showSWMeteringSettings")) {
                Hashtable swmSettings = InvSWMeteringUtil.getInstance().getSWMSettings(customerID);
                String enabled = "false";
                if (!swmSettings.isEmpty()) {
                    enabled = (swmSettings.get("IS_METERING_ENABLED")).toString();
                }

                request.setAttribute("enabled", enabled);
                return mapping.findForward("showSWMeteringSettings");
            } else if (actionToCall.equalsIgnoreCase("getSoftwareList")) {  //get the available software list
                // fnCallChk must parse as an int. It is stored, keyed by the login id, in the
                // shared checker cache before the list is built, so a later request from the same
                // login overwrites it.
                int fnCallChk = Integer.parseInt(request.getParameter("fnCallChk"));
                HashMap checkerTemp = new HashMap();
                checkerTemp.put(technicianID, fnCallChk);
                InvReportsUtil.getInstance().putChecker("InvSWMeteringChecker", checkerTemp);//No I18N
                String filterChar = request.getParameter("filterBy");
                // A missing rangeIndex becomes -1.
                int rangeIndex = ((request.getParameter("rangeIndex")!=null))?Integer.parseInt(request.getParameter("rangeIndex")):-1;
                logger.log(Level.FINE, "Inventory Management : Request for getting available softwares starting with letter : " + filterChar);
                ArrayList availableOS = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
                // Only the count of managed OS types is passed on, not the list itself.
                List swList = InvSWMeteringUtil.getInstance().getAllSoftwareList(filterChar, customerID, availableOS.size(), technicianID,rangeIndex);
                if (swList != null) {
                    request.setAttribute("softwareList", swList);
                    request.setAttribute("softwareCount", swList.size());
                }

                // Either Mac or Linux among the managed OS types raises osAlert; otherwise the
                // attribute stays unset.
                if (availableOS.contains("Mac") || availableOS.contains("Linux")) {  //show alert if Mac or Linux computers are managed..
                    logger.log(Level.INFO, "availableOS.size() : " + availableOS.size());
                    request.setAttribute("osAlert", "true");
                }
                // The checker is read back after the list is built. If the cache holds nothing,
                // doNotSet stays unset and the page applies the response.
                HashMap checker = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("InvSWMeteringChecker", 2);
                if (checker != null) {
                    // This compares the boxed marker by reference, so it matches only while the
                    // cache still holds this request's own marker. When the cached entry differs,
                    // for example because a newer request overwrote it, doNotSet tells the page
                    // not to apply this response.
                    if (checkerTemp.get(technicianID) == checker.get(technicianID)) {
                        logger.log(Level.INFO, "Inventory Management : response for letter : " + filterChar + " fncallchk " + fnCallChk);
                    } else {
                        logger.log(Level.INFO, "Inventory Management : response else for letter : " + filterChar + " fncallchk " + fnCallChk);
                        request.setAttribute("doNotSet", 1);    //No I18N
                    }
                }
                return mapping.findForward("allSoftwareList");
            } else if (actionToCall.equalsIgnoreCase("addSWMRules")) {
                ArrayList availableOS = InvDBUtil.getInstance().getAvailableOSTypes(customerID);
                // Unlike getSoftwareList, this branch always uses an empty filter and range index
                // 1.
                List swList = InvSWMeteringUtil.getInstance().getAllSoftwareList("", customerID, availableOS.size(), technicianID,1);
                if (swList != null) {
                    request.setAttribute("softwareList", swList);
                    request.setAttribute("softwareCount", swList.size());
                }

                if (availableOS.contains("Mac") || availableOS.contains("Linux")) {  //show alert if Mac or Linux computers are managed..
                    logger.log(Level.INFO, "availableOS.size() : " + availableOS.size());
                    request.setAttribute("osAlert", "true");
                }
                return mapping.findForward("selectSoftwareList");
            } else if (actionToCall.equalsIgnoreCase("addOrUpdateSWMeteringRules")) {
                logger.log(Level.INFO, "Inventory Management : Request for adding/updating software metering rules..");
                // After saving, the swMetering view is shown without the enabled and alert
                // attributes, which only the swMetering branch sets.
                addOrUpdateRules(request);
                return mapping.findForward("swMetering");
            } else if (actionToCall.equalsIgnoreCase("modifyRule")) {
                logger.log(Level.INFO, "Inventory Management : Request for modifying software metering rules..");
                // This branch returns no forward: control falls through to the final return null.
                modifyRules(request);
            } else if (actionToCall.equalsIgnoreCase("updateSWMSettings")) {
                logger.log(Level.INFO, "Inventory Management : Request for updating software metering settings..");
                boolean enabled = true;
                String isEnabled = request.getParameter("isEnabled");
                // Only "false", in any case, disables metering; a missing or other value enables
                // it. The event is logged before the settings are saved, so a failed save still
                // leaves the event entry.
                if ("false".equalsIgnoreCase(isEnabled)) {
                    enabled = false;
                    String remarksArgs = "Software metering is disabled.";
                    InvUtil.addEventLog(EventConstant.SW_METERING_DISABLED, customerID, remarksArgs, remarksArgs);
                } else {
                    String remarksArgs = "Software metering is enabled.";
                    InvUtil.addEventLog(EventConstant.SW_METERING_ENABLED, customerID, remarksArgs, remarksArgs);
                }


                InvSWMeteringUtil.getInstance().addOrUpdateSWMSettings(customerID, enabled);
                // The body is just "true" or "false". Returning null tells Struts the response is
                // already written.
                response.getWriter().write(String.valueOf(enabled));
                return null;
            } else if (actionToCall.equalsIgnoreCase("swmSettings")) {
                request.setAttribute("selectedTreeElem", "invSWMSettings");
                request.setAttribute("selectedTab", "Admin");

                Hashtable swmSettings = InvSWMeteringUtil.getInstance().getSWMSettings(customerID);
                // With no stored settings the table is empty, each get yields null, and
                // setAttribute with null removes the attribute.
                request.setAttribute("IS_METERING_ENABLED", swmSettings.get("IS_METERING_ENABLED"));
                request.setAttribute("MAINTAIN_HISTORY_DAYS", swmSettings.get("MAINTAIN_HISTORY_DAYS"));
                request.setAttribute("SCHEDULE_SEND_TIME", swmSettings.get("SCHEDULE_SEND_TIME"));
                request.setAttribute("SCHEDULE_SEND_DAYS", swmSettings.get("SCHEDULE_SEND_DAYS"));
                request.setAttribute("swmSettings", swmSettings);

                return mapping.findForward("showSWMSettingsPage");
            } else if (actionToCall.equalsIgnoreCase("saveSWMSettings")) {
                request.setAttribute("selectedTreeElem", "invSWMSettings");
                request.setAttribute("selectedTab", "Admin");
                // Uses the same enable rule as updateSWMSettings, but also saves the retention
                // period and shows the settings page again.
                boolean enabled = true;
                String isEnabled = request.getParameter("isEnabled");
                if ("false".equalsIgnoreCase(isEnabled)) {
                    enabled = false;
                    String remarksArgs = "Software metering is disabled.";
                    InvUtil.addEventLog(EventConstant.SW_METERING_DISABLED, customerID, remarksArgs, remarksArgs);
                } else {
                    String remarksArgs = "Software metering enabled.";
                    InvUtil.addEventLog(EventConstant.SW_METERING_ENABLED, customerID, remarksArgs, remarksArgs);   
                }
                // timeInSec must parse as a long, or the save fails with an exception. The period
                // is kept in whole days, as the usage clean-up reads it.
                Long dataRetentionPeriod = Long.parseLong(request.getParameter("timeInSec"));
                // Seconds become whole days by integer division, e.g. 604800 becomes "7" and 90000
                // becomes "1".
                InvDBUtil.getInstance().updateInvParameter("METERING_DAYS_TO_MAINTAIN", String.valueOf(dataRetentionPeriod / (24 * 60 * 60)));
                InvSWMeteringUtil.getInstance().addOrUpdateSWMSettings(customerID, enabled);

                return mapping.findForward("showSWMSettingsPage");
            }
            return null;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured in software metering..", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds the values for one rule from request parameters and passes them to the metering
     * utility, along with isUpdate exactly as received. isUpdate must be present, and only "false"
     * reads swID. Trace: "TRUE" gives swID 0 and event 1122; "false" with swID "42" gives 42 and
     * event 1124; any other value gives 0 and event 1124. Failures are logged and rethrown.
     */
    public void addOrUpdateRules(HttpServletRequest request) {
        String sourceMethod = "addOrUpdateRules";    //No I18N
        Hashtable values = new Hashtable();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Long swID = 0L;
        try {
            String isUpdate = request.getParameter("isUpdate");
            if (isUpdate.equalsIgnoreCase("false")) {
                swID = Long.valueOf(request.getParameter("swID"));
            }

            String modifiedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

            values.put("PRODUCT_NAME", request.getParameter("productname"));    //No I18N
            values.put("DEFINITION_NAME", request.getParameter("ruleName"));    //No I18N
            values.put("FILE_NAME", request.getParameter("fileName"));  //No I18N
            values.put("ORIGINAL_FILE_NAME", request.getParameter("origFileName"));  //No I18N
            values.put("FILE_VERSION", request.getParameter("version"));    //No I18N
            values.put("COMMENTS", request.getParameter("comments")); //No I18N
            values.put("MODIFIED_BY", modifiedBy); //No I18N

            // The utility takes ids as an array; here the array always holds one element.
            Object swIDs[] = {swID};
            InvSWMeteringUtil.getInstance().addOrUpdateRules(values, customerID, isUpdate, swIDs);

            if ("true".equalsIgnoreCase(isUpdate)) {
                String remarksArgs = "Software metering rule for " + request.getParameter("ruleName") + "is updated.";
                InvUtil.addEventLog(1122, customerID, remarksArgs, remarksArgs);
            } else {
                String remarksArgs = "New software metering rule added for " + request.getParameter("ruleName");
                InvUtil.addEventLog(1124, customerID, remarksArgs, remarksArgs);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured in addOrUpdateRules..", ex);    //No I18N
            throw new RuntimeException(ex);
        }
    }

    /**
     * Applies the requested action to every rule id in selectedRule. An empty or missing list
     * reaches the utility as a null array. Failures are logged and rethrown as a RuntimeException.
     */
    public void modifyRules(HttpServletRequest request) {
        try {
            String action = request.getParameter("action"); //No I18N
            String rules = request.getParameter("selectedRule"); //No I18N
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

            String appDefArr[] = getAppDefList(rules);
            Long loginID = SYMClientUtil.getLoginId(request);

            InvSWMeteringUtil.getInstance().modifyRules(appDefArr, action, customerID, loginID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured in modifyRules..", ex);    //No I18N
            throw new RuntimeException(ex);
        }
    }

    /**
     * Splits on commas with no trimming. "12,15" gives ["12","15"], "12, 15" keeps the space in "
     * 15", and a trailing comma adds nothing because split drops trailing empty strings. Null or
     * an empty string gives null.
     */
    private String[] getAppDefList(String commaSeparatedValues) {
        String values[] = null;
        try {
            if (commaSeparatedValues != null && !"".equals(commaSeparatedValues)) {
                values = commaSeparatedValues.split(",");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Exception occured while getting software list", ex);    //No I18N
        }
        return values;
    }

    /**
     * Left-pads with a zero to at least two digits: 5 becomes "05", and 123 stays "123".
     */
    private String pad2(int number) {

        return String.format("%02d", number);   //No I18N
    }

    /**
     * Fills dateOfMonth, monthOfYear and yearOfDecade with the next date on which a daily time
     * falls: today if it has not passed yet, otherwise tomorrow. time needs two-digit hours at
     * index 0-1 and minutes at 3-4, e.g. "14:30". A short or non-numeric string is logged, and
     * props comes back unchanged. The month is Calendar's zero-based value, so January is "0".
     */
    private Properties getDateAndTime(String time, Properties props) {
        try {
            Calendar calendar = new GregorianCalendar();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            int hrs = Integer.parseInt(time.substring(0, 2));
            int mins = Integer.parseInt(time.substring(3, 5));

            // Example at 14:30: "14:45" and "14:30" fall today, since minutes compare with >=;
            // "13:59" and "14:29" fall tomorrow.
            boolean scheduleOver = false;
            if (hrs >= hour) {
                logger.log(Level.FINE, "Hour comparision shows schedule is yet to occur");
                // minutes only matter when the schedule is in the current hour
                if (hrs > hour || mins >= min) {
                    logger.log(Level.FINE, "schedule is yet to occur.. Setting todays date and time");
                    props.put("dateOfMonth", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    props.put("monthOfYear", String.valueOf(calendar.get(Calendar.MONTH)));
                    props.put("yearOfDecade", String.valueOf(calendar.get(Calendar.YEAR)));
                } else {
                    scheduleOver = true;
                }
            } else {
                scheduleOver = true;
            }

            if (scheduleOver) {
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(new Date());
                // Adding to DAY_OF_YEAR carries into month and year, so the last day of a year
                // gives the first day of the next.
                dateCal.add(Calendar.DAY_OF_YEAR, 1);

                props.put("dateOfMonth", String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH)));
                props.put("monthOfYear", String.valueOf(dateCal.get(Calendar.MONTH)));
                props.put("yearOfDecade", String.valueOf(dateCal.get(Calendar.YEAR)));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Inventory Management : Caught exception while checking date and time", ex); //No I18N
        }
        return props;
    }

    /**
     * Publishes the login's domain mapping, the branch id for "Local Office" and a sorted branch
     * list; containsBranches is "false" when there are no branches. Any exception is only logged,
     * so attributes set before the failure stay and later ones are missing.
     */
    private void setDomainAndBranchFilter(HttpServletRequest request) {
        try {
            Long technicianID = SYMClientUtil.getLoginId(request);
            LinkedHashMap branchMap = new LinkedHashMap();
            request.setAttribute("SOMObject", DCCoreUserHandler.getUserMappingDomainName(technicianID));
            request.setAttribute("localBranchId", WANHandler.getInstance().getBranchID("Local Office"));
            List branchNameList = DCCoreUserHandler.getUserMappingRO(technicianID);
            if (branchNameList != null && branchNameList.size() > 0) {
                branchNameList = InvDBUtil.getInstance().sortBranchOfficeList(branchNameList);
                request.setAttribute("containsBranches", "true");
                request.setAttribute("branchNameList", branchNameList);
            } else {
                request.setAttribute("containsBranches", "false");
            }

        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Inventory Management : DataAccessException while getting branch id for local office", ex);    //No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Inventory Management : Exception while getting branch id for local office", ex);    //No I18N
        }
    }

    /**
     * Sets containsCG and the sorted list only when the login maps to at least one custom group.
     * Otherwise neither attribute is set, unlike containsBranches, which is set to "false".
     * Exceptions are only logged.
     */
    private void setCustomGroupFilter(HttpServletRequest request) {
        try {

            Long technicianID = SYMClientUtil.getLoginId(request);
            List customGpList = DCCoreUserHandler.getUserMappingCG(technicianID);
            if (customGpList != null && customGpList.size() > 0) {
                customGpList = InvDBUtil.getInstance().sortCustomGroupList(customGpList);
                request.setAttribute("containsCG", "true");
                request.setAttribute("costomGroupList", customGpList);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Inventory Management : Exception : ", e);    //No I18N
        }
    }
}
