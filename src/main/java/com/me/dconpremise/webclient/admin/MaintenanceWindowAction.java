/*
 * Serves the admin maintenance-window screens as Struts dispatch handlers that read and change two
 * scheduler entries: MaintenanceWorkSchedule and its reminder, MaintenanceEmailWorkSchedule.
 * showMainPage turns the stored schedule values into request attributes and picks a forward.
 * createScheduler, disableMaintenanceSchedule and removeMaintenanceSchedule change the schedules,
 * each gated on the admin role. The conflict handlers read the stored weekday, week numbers and
 * start time, build a window from the start to addOrSubDate(start, 180), and print either "false"
 * or a message from generateOtherTaskErrMsg. Every handler but showMainPage returns void and
 * replies, when it replies at all, through a redirect or text printed to the response.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.adventnet.sym.server.util.EventConstant;

/**
 * DispatchAction calls the method whose name arrives in a request parameter; the URLs built in
 * cancelAction pass that name as actionToCall.
 */
public class MaintenanceWindowAction extends DispatchAction {
    /**
     * Shared by every handler for progress and failure messages.
     */
    public static Logger logger = Logger.getLogger(MaintenanceWindowAction.class.getName());

    /**
     * Redirects back to the maintenance page only when a schedule exists and is enabled; a missing
     * or disabled schedule returns the user to the admin tab.
     */
    public void cancelAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (MaintenanceUtil.isMaintenanceScheduled()) {
            if (MaintenanceUtil.maintenanceScheduleState()) {
                QuickLoadUtil.redirectURL("/maintenanceWindow.do?actionToCall=showMainPage", request, response);
            } else {
                QuickLoadUtil.redirectURL("/adminPage.do?actionToCall=showAdminTab", request, response);
            }
        } else {
            QuickLoadUtil.redirectURL("/adminPage.do?actionToCall=showAdminTab", request, response);
        }
    }

    /**
     * Builds the maintenance page's request attributes from the scheduler and MaintenanceUtil,
     * then forwards to MaintenanceWindowPage or MaintenanceWindowDataPage depending on the
     * schedule state and the inputForm and successMsg parameters.
     */
    public ActionForward showMainPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        // Read before the try so the forward chosen after it still reflects the schedule when the
        // attribute-building code throws.
        boolean isMaintenanceScheduled = ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(
                "MaintenanceWorkSchedule");

        try {
            logger.info("Entering showMainPage");
            Format formatter;
            // Current server time in the default locale, placed on the page as currentDateTime.
            formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss", Locale.getDefault());
            String dateString = formatter.format(new Date());
            request.setAttribute("currentDateTime", dateString);
            request.setAttribute("customersegmentation", "false");
            request.setAttribute("selectedTab", "Admin");
            String email = MaintenanceUtil.getMaintenanceEmailAddress();
            logger.info("email address = " + email);
            Boolean isFosConfigured = FOS.isEnabled();
            logger.info("FOS Configured = " + isFosConfigured);
            // With failover enabled the method returns at once with only the flag and the three
            // attributes set above; schedule details, email and active-task attributes are
            // skipped.
            if (isFosConfigured) {
                request.setAttribute("failoverConfigured", "true");
                return mapping.findForward("MaintenanceWindowDataPage");
            } else if ((email != null) && (!email.isEmpty())) {
                request.setAttribute("emailAddress", email);
            }
            // checkboxDisabled becomes "true" only when the schedule exists but is disabled; an
            // enabled or missing schedule leaves it "false".
            if (isMaintenanceScheduled) {
                if (MaintenanceUtil.maintenanceScheduleState()) {
                    request.setAttribute("checkboxDisabled", "false");
                } else {
                    request.setAttribute("checkboxDisabled", "true");
                }
                request.setAttribute("selectedTreeElem", "maintenanceWindow");
                HashMap scheduleValues = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(
                        "MaintenanceWorkSchedule");

                // The stored parts are Integers and each is zero-padded to two digits, so hours 3,
                // minutes 5 and seconds 0 become ExecTime "03:05:00"; a missing key fails on
                // unboxing and is caught by the outer handler.
                int hrs = ((Integer) scheduleValues.get("exeHours")).intValue();
                int min = ((Integer) scheduleValues.get("exeMinutes")).intValue();
                int sec = ((Integer) scheduleValues.get("exeSeconds")).intValue();
                String seconds = "00";
                String minutes = "00";
                String hours = "00";
                if (hrs < 10) {
                    hours = "0" + Integer.toString(hrs);
                } else {
                    hours = Integer.toString(hrs);
                }
                if (min < 10) {
                    minutes = "0" + Integer.toString(min);
                } else {
                    minutes = Integer.toString(min);
                }
                if (sec < 10) {
                    seconds = "0" + Integer.toString(sec);
                } else {
                    seconds = Integer.toString(sec);
                }
                if (!scheduleValues.isEmpty()) {
                    request.setAttribute("ExecTime", hours + ":" + minutes + ":" + seconds);
                    // The weekday is kept both as the raw Integer and as a display string;
                    // monthlyWeekNum is an int array flattened by intArrToString before weeksForUI
                    // formats it.
                    int monthlyWeekDay = ((Integer) scheduleValues.get("monthlyWeekDay")).intValue();
                    String weeksStr = MaintenanceUtil
                            .intArrToString((int[]) scheduleValues.get("monthlyWeekNum"));
                    request.setAttribute("daysOfWeek", Integer.valueOf(monthlyWeekDay));
                    request.setAttribute("daysOfWeekString", MaintenanceUtil.intToDate(monthlyWeekDay));
                    request.setAttribute("weekNum", weeksStr);
                    request.setAttribute("weekNumString", MaintenanceUtil.weeksForUI(weeksStr));
                    // The last-run line appears only when this server parameter is non-empty and
                    // timeTakenForLastMaintenance also returns a non-empty duration.
                    String lastMaintTime = SyMUtil.getServerParameter("LastMaintenanceTime");
                    if ((lastMaintTime != null) && (!lastMaintTime.isEmpty())) {
                        Long userID = SYMConfigUtil.getUserID(request);
                        Row userSettings = com.adventnet.sym.server.util.SyMUtil.getUserAccountSettings(userID);
                        String TFormat = "MMM d, yyyy hh:mm a";
                        // The default pattern survives only when userSettings is null and get
                        // throws; a stored TIMEFORMAT replaces it.
                        try {
                            TFormat = (String) userSettings.get("TIMEFORMAT");
                        } catch (NullPointerException e) {
                            logger.log(Level.WARNING, "Timeformat is not set", e);
                        }
                        // The stored value is parsed with this two-digit-year pattern and
                        // re-rendered in the user's pattern; a value in another layout throws
                        // ParseException, which the outer catch logs.
                        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                        logger.info("time format = " + TFormat);
                        SimpleDateFormat usersdf = new SimpleDateFormat(TFormat);
                        Date date = sdf.parse(lastMaintTime);
                        String displayTimeString = usersdf.format(date);
                        String time = MaintenanceUtil.timeTakenForLastMaintenance();
                        if ((time != null) && (!time.isEmpty())) {
                            request.setAttribute("lastMaintTime", displayTimeString + " [ "
                                    + I18N.getMsg("dc.admin.session_tracker.duration", new Object[0]) + " : " + time
                                    + " ]");
                        }
                    }

                    // reminderMailConfigured is set only when the reminder schedule exists;
                    // otherwise the attribute is absent rather than "false".
                    if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("MaintenanceEmailWorkSchedule")) {
                        request.setAttribute("reminderMailConfigured", "true");
                    }
                }
            } else {
                request.setAttribute("checkboxDisabled", "false");
            }
            ArrayList tasks = MaintenanceUtil.activeTasks();
            request.setAttribute("activeTasks", tasks);
            // activeTasksString always names the server task and puts the database task first when
            // the list holds "DatabaseMaintenanceTask".
            if (tasks.contains("DatabaseMaintenanceTask")) {
                request.setAttribute("activeTasksString", I18N.getMsg("desktopcentral.admin.mw.databaseTask",
                        new Object[0])
                        + ", " + I18N.getMsg("desktopcentral.admin.mw.serverTask", new Object[0]));
            } else {
                request.setAttribute("activeTasksString",
                        I18N.getMsg("desktopcentral.admin.mw.serverTask", new Object[0]));
            }
        } catch (Exception e) {
            // Failures are only logged, so the page still renders with whatever attributes were
            // set before the exception.
            logger.log(Level.SEVERE, "Caught exception while showMainPage", e);
        }

        // inputForm=true forces MaintenanceWindowPage whatever the schedule state.
        if ((request.getParameter("inputForm") != null) && (!request.getParameter("inputForm").isEmpty())
                && (request.getParameter("inputForm").equals("true"))) {
            return mapping.findForward("MaintenanceWindowPage");
        }
        // A disabled schedule goes to MaintenanceWindowPage; an enabled one goes to
        // MaintenanceWindowDataPage with the success text added when successMsg=true; no schedule
        // at all also falls through to MaintenanceWindowPage.
        if (isMaintenanceScheduled) {
            if (!MaintenanceUtil.maintenanceScheduleState()) {
                return mapping.findForward("MaintenanceWindowPage");
            }
            if ((request.getParameter("successMsg") != null) && (!request.getParameter("successMsg").isEmpty())
                    && (request.getParameter("successMsg").equals("true"))) {
                try {
                    request.setAttribute("Message", I18N.getMsg("desktopcentral.admin.mw.successMessage",
                            new Object[0]));
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Caught exception while getting i18n key", e);
                }
            }
            return mapping.findForward("MaintenanceWindowDataPage");
        }
        return mapping.findForward("MaintenanceWindowPage");
    }

    /**
     * Expects jsondata with time, day, weeksOfMaintenance, email, emailpreference and any number
     * of Boolean task flags. Nothing is written to the response and every failure is caught and
     * logged, so the caller sees no error. The steps run in order: re-enable, flags, maintenance
     * task, reminder; an exception midway leaves the earlier steps applied.
     */
    public void createScheduler(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                return;
            }
            // The user name is looked up before the role check, so a non-admin request still makes
            // those lookups before returning silently.
            boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String userName = SYMClientUtil.getUserNameforUserID(userID);
            if (!isAdmin) {
                return;
            }
            // A schedule left disabled by disableMaintenanceSchedule is re-enabled here and the
            // tracking flag reset to "false" before the new values are applied.
            if ((ApiFactoryProvider.getSchedulerAPI().isScheduleCreated("MaintenanceWorkSchedule"))
                    && (!MaintenanceUtil.maintenanceScheduleState())) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(
                        SchedulerConstants.ENABLE.booleanValue(), "MaintenanceWorkSchedule");
                MaintenanceUtil.addMeTrackingDataToJson("ScheduleDisabled", "false", null);
            }
            logger.info("inside createScheduler");
            // Both configure-maintenance prompts are hidden before the JSON is parsed, so they
            // stay hidden even if parsing fails.
            MessageProvider.getInstance().hideMessage("CONFIGURE_MAINTENANCE_WINDOW");
            MessageProvider.getInstance().hideMessage("CONFIGURE_MAINTENANCE_WINDOW_ADMIN");
            String jsonData = request.getParameter("jsondata");
            logger.info(jsonData);
            JSONParser parser = new JSONParser();
            // A missing or malformed jsondata makes this throw, ending the method at the catch
            // after the steps above have already run.
            JSONObject obj = (JSONObject) parser.parse(jsonData);
            Properties taskprops = new Properties();
            String emailAdd = (String) obj.get("email");
            // The address is stored only when non-empty; an empty or absent value makes no call,
            // so any earlier address stays.
            if ((emailAdd != null) && (!emailAdd.isEmpty())) {
                SyMUtil.addOrUpdateEmailAddr("MaintenanceWindow", true, emailAdd);
            }
            // Properties is a Hashtable, so a missing time, day or weeksOfMaintenance makes put
            // throw NullPointerException and no schedule is created.
            taskprops.put("time", obj.get("time"));
            taskprops.put("day", obj.get("day"));
            Boolean emailpreference = (Boolean) obj.get("emailpreference");
            taskprops.put("weeksOfMaintenance", obj.get("weeksOfMaintenance"));
            // Only these four keys are removed; emailpreference stays in the object and is written
            // as a flag by the loop below along with the task switches.
            obj.remove("time");
            obj.remove("day");
            obj.remove("email");
            obj.remove("weeksOfMaintenance");

            // Each remaining value must be a JSON Boolean: a string such as "true" fails the cast,
            // and the exception aborts before the maintenance task is created, possibly after some
            // flags from this loop were already written.
            for (Iterator i = obj.keySet().iterator(); i.hasNext();) {
                String keyStr = (String) i.next();
                String keyvalue = Boolean.toString(((Boolean) obj.get(keyStr)).booleanValue());
                MaintenanceUtil.setEnableFlagToXML(keyStr, keyvalue);
            }
            // On a postgres database the database task is forced on after the loop, overriding any
            // false sent in the JSON.
            if (DBUtil.getActiveDBName().equalsIgnoreCase("postgres")) {
                MaintenanceUtil.setEnableFlagToXML("DatabaseMaintenanceTask", "true");
            }

            MaintenanceUtil.isMultiThreadedTaskRequired();
            // The scheduled event is logged before createMaintenanceTask, so it is recorded even
            // if task creation then throws.
            DCEventLogUtil
                    .getInstance()
                    .addEvent(EventConstant.MAINTENANCE_SCHEDULED, userName, null,
                            "desktopcentral.admin.mw.eventLog.Scheduled", userName, false, null);
            // The maintenance task is created from the submitted time before that entry is
            // overwritten for the reminder.
            MaintenanceUtil.createMaintenanceTask(taskprops);
            // The reminder mail is scheduled ahead of the maintenance start time
            DateFormat df = new SimpleDateFormat("HH:mm:ss");
            // The time must parse as HH:mm:ss; a value such as "02:00:00" is shifted by
            // addOrSubDate with -120 and formatted back in the same pattern as the reminder time.
            Date date1 = df.parse(taskprops.getProperty("time"));
            String emailTime = df.format(MaintenanceUtil.addOrSubDate(date1, -120));
            taskprops.setProperty("time", emailTime);
            // A missing emailpreference fails on unboxing here, after the maintenance task already
            // exists, leaving the reminder schedule as it was; a false preference deletes the
            // reminder schedule outright.
            if (emailpreference.booleanValue()) {
                logger.info("creating email maintenance scheduler with values = " + taskprops);
                MaintenanceUtil.createMaintenanceEmailTask(taskprops);
            } else {
                ApiFactoryProvider.getSchedulerAPI().removeScheduler("MaintenanceEmailWorkSchedule");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in createScheduler", e);
        }
    }

    /**
     * Prints "true" when the promotion banner should appear and records that moment, or "false"
     * otherwise; exceptions are only logged, so the response may then be empty.
     */
    public void showPromotionMessage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            logger.info("Entering showPromotionMessage");
            boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            HttpSession session = request.getSession();
            // isJustLoggedIn is cleared on every call, before the role and license checks, so even
            // a "false" answer removes it.
            session.removeAttribute("isJustLoggedIn");
            // Only admins under license type "R" can ever receive "true".
            if ((!isAdmin) || (!LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R"))) {
                response.getWriter().print("false");
                return;
            }
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            long lastPromotionMessageTime = MaintenanceUtil.getMaintenancePromotionParameter(userID,
                    MaintenanceUtil.promoMsg);
            logger.info("Last promo message display time = " + lastPromotionMessageTime + " for user = " + userID);
            // The banner is wanted when no maintenance schedule exists or the existing one is
            // disabled.
            boolean showMessage = (!ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(
                    "MaintenanceWorkSchedule"))
                    || (!MaintenanceUtil.maintenanceScheduleState());
            // toDays truncates, so the gap must reach 31 whole days: 30 days and 23 hours gives
            // 30, which is not above 30. A stored time of 0 gives a gap of many years and passes.
            if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastPromotionMessageTime) > 30L
                    && showMessage) {
                // Storing the current time restarts the wait for this user only, since the
                // parameter is keyed by userID.
                MaintenanceUtil.updateMaintenancePromotionMappingParameter(userID, System.currentTimeMillis(),
                        MaintenanceUtil.promoMsg);
                response.getWriter().print("true");
            } else {
                response.getWriter().print("false");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in showPromotionMessage ", e);
        }
    }

    /**
     * Disables both schedules instead of deleting them, so their stored values remain and
     * createScheduler can switch the main one back on; non-admin requests are logged and ignored.
     */
    public void disableMaintenanceSchedule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            boolean isAdmin = SYMClientUtil.isUserInAdminRole(request);
            if (!isAdmin) {
                logger.info("Non admin trying to disable");
                return;
            }
            long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String userName = SYMClientUtil.getUserNameforUserID(userID);
            // Both schedules are switched off before the event and tracking entries are written,
            // so a failure in those later calls still leaves them off.
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(),
                    "MaintenanceWorkSchedule");
            ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(),
                    "MaintenanceEmailWorkSchedule");

            DCEventLogUtil.getInstance().addEvent(EventConstant.MAINTENANCE_DISABLED, userName, null,
                    "desktopcentral.admin.mw.eventLog.disabled", userName, false, null);

            MaintenanceUtil.addMeTrackingDataToJson("ScheduleDisabled", "true", null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in disableMaintenanceSchedule ", e);
        }
    }

    /**
     * Non-admin calls return silently; for admins all work is delegated to MaintenanceUtil and
     * nothing is written to the response.
     */
    public void immediateStartMaintenance(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (!SYMClientUtil.isUserInAdminRole(request)) {
            return;
        }
        MaintenanceUtil.shutDownServerStartMaintenanceTask();
    }

    /**
     * Unlike disableMaintenanceSchedule, this deletes both schedules outright and records no event
     * or tracking entry; non-admin calls return silently.
     */
    public void removeMaintenanceSchedule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (!SYMClientUtil.isUserInAdminRole(request)) {
            return;
        }
        ApiFactoryProvider.getSchedulerAPI().removeScheduler("MaintenanceWorkSchedule");
        ApiFactoryProvider.getSchedulerAPI().removeScheduler("MaintenanceEmailWorkSchedule");
    }

    /**
     * Answers whether a task described by the schedulerData JSON starts inside the maintenance
     * window, printing "false" or the conflict message. Only an existing, enabled maintenance
     * schedule is checked, and an unrecognised scheduleType prints nothing.
     */
    public void isSchedulerConflictWithMaintenance(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (MaintenanceUtil.isMaintenanceScheduled()) {
            if (MaintenanceUtil.maintenanceScheduleState()) {
                String jsonString = null;
                String taskName = null;
                // taskName is used only inside the conflict message.
                jsonString = request.getParameter("schedulerData");
                taskName = request.getParameter("taskName");
                HashMap maintDetails = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(
                        "MaintenanceWorkSchedule");
                logger.info("Maint sch values = " + maintDetails);
                // The stored week numbers become strings through intArrToString and split, so
                // later matches are exact string comparisons: "2" matches but " 2" does not.
                String[] weeksOfMaint = MaintenanceUtil.intArrToString(
                        (int[]) maintDetails.get("monthlyWeekNum")).split(",");
                int maintDay = ((Integer) maintDetails.get("monthlyWeekDay")).intValue();
                String maintWeeks = StringUtils.join(weeksOfMaint, ",");
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat ssdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat fullTimestamp = new SimpleDateFormat("MM/dd/yyyy, HH:mm");
                // The parts are joined unpadded, so 2, 5 and 0 give "2:5:0", which the lenient
                // HH:mm:ss parser still reads as 02:05:00. Parsing only a time puts every Date
                // here on the same calendar day, so comparisons are of time of day alone.
                String maintTimeString = maintDetails.get("exeHours") + ":" + maintDetails.get("exeMinutes") + ":"
                        + maintDetails.get("exeSeconds");
                Date maintStartTime = sdf.parse(maintTimeString);
                // The end comes from addOrSubDate with 180; the tests below use strict after and
                // before, so a task starting exactly at the maintenance start is not reported.
                Date maintenanceend = MaintenanceUtil.addOrSubDate(maintStartTime, 180);
                JSONParser parser = new JSONParser();
                JSONObject obj = (JSONObject) parser.parse(jsonString);
                logger.info("Input json = " + obj.toJSONString());
                // scheduleType is matched case-insensitively against weekly, Monthly, Daily and
                // once; a missing value throws NullPointerException out of the action.
                String schedulerType = (String) obj.get("scheduleType");
                // A weekly task matches only when daysOfWeek equals the maintenance weekday as a
                // whole string, so any other value, a comma list included, never matches; week
                // numbers are not compared.
                if (schedulerType.equalsIgnoreCase("weekly")) {
                    logger.info("is weekly task");
                    String daysOfWeek = (String) obj.get("daysOfWeek");
                    if (daysOfWeek.equalsIgnoreCase(maintDay + "")) {
                        String Time = (String) obj.get("weeklyTime");
                        Date sTime = ssdf.parse(Time);
                        if ((sTime.after(maintStartTime)) && (sTime.before(maintenanceend))) {
                            logger.info("Is in conflict");
                            String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay,
                                    sdf.format(maintStartTime), maintWeeks, sdf.format(maintenanceend), taskName);
                            response.getWriter().print(msg);
                        } else {
                            logger.info("Is not in conflict");
                            response.getWriter().print("false");
                        }
                    } else {
                        logger.info("Is not in conflict");
                        response.getWriter().print("false");
                    }
                } else if (schedulerType.equalsIgnoreCase("Monthly")) {
                    logger.info("is Monthly task");
                    String Time = (String) obj.get("monthlyTime");
                    Date sTime = ssdf.parse(Time);
                    String monthlyPerform = (String) obj.get("monthlyPerform");
                    // Monthly tasks with monthlyPerform "Day" are never reported; the others must
                    // share the weekday, at least one week number and a start time inside the
                    // window.
                    if (!monthlyPerform.equalsIgnoreCase("Day")) {
                        logger.info("is not Day case");
                        String daysOfWeek = (String) obj.get("monthlyWeekDay");
                        if (daysOfWeek.equalsIgnoreCase(maintDay + "")) {
                            String result = "false";
                            String monthlyWeekNum = (String) obj.get("monthlyWeekNum");
                            String[] weeksOfReport = monthlyWeekNum.split(",");
                            // The loop stops at the first shared week whose time conflicts; the
                            // time does not vary per week, so one shared week decides it, and
                            // result stays "false" if none is shared.
                            for (String apdTaskExecWeek : weeksOfReport) {
                                if (Arrays.asList(weeksOfMaint).contains(apdTaskExecWeek)) {
                                    if ((sTime.after(maintStartTime)) && (sTime.before(maintenanceend))) {
                                        logger.info("Is in conflict");
                                        String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay,
                                                sdf.format(maintStartTime), maintWeeks,
                                                sdf.format(maintenanceend), taskName);
                                        result = msg;
                                        break;
                                    }
                                    logger.info("Is not in conflict");
                                }
                            }
                            response.getWriter().print(result);
                        } else {
                            logger.info("Is not on same day as maintenance.");
                            response.getWriter().print("false");
                        }
                    } else {
                        logger.info("Is day case.");
                        response.getWriter().print("false");
                    }
                } else if (schedulerType.equalsIgnoreCase("Daily")) {
                    logger.info("is Daily task");
                    String FullDateTime = (String) obj.get("dailyTime");
                    // Only the text after the first comma of dailyTime is parsed as HH:mm; a value
                    // without a comma throws ArrayIndexOutOfBoundsException out of the action.
                    String Time = FullDateTime.split(",")[1];
                    Date sTime = ssdf.parse(Time);
                    String dailyIntervalType = (String) obj.get("dailyIntervalType");
                    // A weekDays daily task is cleared when the maintenance weekday value is 0 or
                    // 6; every other daily task conflicts whenever its time lies inside the
                    // window, whatever the maintenance weeks.
                    if ((dailyIntervalType.equalsIgnoreCase("weekDays"))
                            && ((maintDay + "").equalsIgnoreCase("0") || (maintDay + "").equalsIgnoreCase("6"))) {
                        logger.info("Maintenance does not fall on weekend");
                        response.getWriter().print("false");
                        return;
                    }
                    if ((sTime.after(maintStartTime)) && (sTime.before(maintenanceend))) {
                        logger.info("Is in conflict");
                        String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay, sdf.format(maintStartTime),
                                maintWeeks, sdf.format(maintenanceend), taskName);
                        response.getWriter().print(msg);
                    } else {
                        logger.info("Is not in conflict");
                        response.getWriter().print("false");
                    }
                } else if (schedulerType.equalsIgnoreCase("once")) {
                    logger.info("is once task");
                    String fullDateTime = (String) obj.get("onceTime");
                    String Time = fullDateTime.split(",")[1];
                    // onceTime must match MM/dd/yyyy, HH:mm; the full stamp supplies weekday and
                    // week, while the part after the comma supplies the time tested against the
                    // window.
                    Date fullTimeStamp = fullTimestamp.parse(fullDateTime);
                    Date execTime = ssdf.parse(Time);
                    Calendar c = Calendar.getInstance();
                    c.setTime(fullTimeStamp);
                    // Calendar.DAY_OF_WEEK runs 1 to 7 with Sunday as 1, and this number is
                    // compared directly with the stored maintenance weekday.
                    int execDay = c.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK_IN_MONTH counts occurrences of that weekday so far in the month:
                    // the 15th is occurrence (15 - 1) / 7 + 1 = 3, so it matches only if week 3 is
                    // a maintenance week.
                    int weekOfMonth = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                    if (Arrays.asList(weeksOfMaint).contains(weekOfMonth + "")) {
                        logger.info("execday= " + execDay + " , maintDay =" + maintDay);
                        if (Integer.toString(execDay).equalsIgnoreCase(maintDay + "")) {
                            if ((execTime.after(maintStartTime)) && (execTime.before(maintenanceend))) {
                                logger.info("Is in conflict");
                                String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay,
                                        sdf.format(maintStartTime), maintWeeks, sdf.format(maintenanceend), taskName);
                                response.getWriter().print(msg);
                            } else {
                                logger.info("Is not in conflict");
                                response.getWriter().print("false");
                            }
                        } else {
                            logger.info("Is not in conflict, execDay");
                            response.getWriter().print("false");
                        }
                    } else {
                        logger.info("Is not in conflict, weekOfMonth");
                        response.getWriter().print("false");
                    }
                }
            } else {
                // A disabled schedule, like a missing one below, never reports a conflict.
                response.getWriter().print("false");
            }
        } else {
            response.getWriter().print("false");
        }
        logger.info("End of class");
    }

    /**
     * Checks a deployment window from jsondata against the maintenance window on the maintenance
     * weekday, printing "false" or the conflict message; week numbers are not compared and appear
     * only in the message.
     */
    public void isDeploymentConflict(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (MaintenanceUtil.isMaintenanceScheduled()) {
            if (MaintenanceUtil.maintenanceScheduleState()) {
                HashMap maintDetails = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(
                        "MaintenanceWorkSchedule");
                String[] weeksOfMaint = MaintenanceUtil.intArrToString(
                        (int[]) maintDetails.get("monthlyWeekNum")).split(",");
                int maintDay = ((Integer) maintDetails.get("monthlyWeekDay")).intValue();
                String maintWeeks = StringUtils.join(weeksOfMaint, ",");
                String jsonData = request.getParameter("jsondata");
                String taskName = request.getParameter("taskName");
                logger.info(jsonData);
                JSONParser parser = new JSONParser();
                JSONObject obj = (JSONObject) parser.parse(jsonData);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat ssdf = new SimpleDateFormat("HH:mm");
                String startTime = (String) obj.get("windowStartTime");
                String endTime = (String) obj.get("windowEndTime");
                // The all-day test compares raw strings, so it needs exactly "00:00:00" and
                // "23:59:59"; any other spelling of a full day goes on to the overlap test.
                if ((startTime.equalsIgnoreCase("00:00:00")) && (endTime.equalsIgnoreCase("23:59:59"))) {
                    logger.info("ignoring as it is all day task.");
                    response.getWriter().print("false");
                    return;
                }

                String daysOfWeek = (String) obj.get("daysOfWeek");
                String[] daysOfWeekArr = daysOfWeek.split(",");
                // Windows spanning more than one weekday are never reported; a single value must
                // equal the maintenance weekday exactly.
                if (daysOfWeekArr.length > 1) {
                    response.getWriter().print("false");
                    return;
                }
                if (daysOfWeekArr[0].equalsIgnoreCase(maintDay + "")) {
                    String maintTimeString = maintDetails.get("exeHours") + ":" + maintDetails.get("exeMinutes")
                            + ":" + maintDetails.get("exeSeconds");
                    Date maintStartTime = sdf.parse(maintTimeString);
                    Date maintenanceend = MaintenanceUtil.addOrSubDate(maintStartTime, 180);
                    // HH:mm parsing reads only the hour and minute at the start of the string, so
                    // seconds in values such as "01:30:00" are ignored.
                    Date apdStartTime = ssdf.parse(startTime);
                    Date apdEndTime = ssdf.parse(endTime);
                    // && binds tighter than ||, giving three cases: start at or after the
                    // maintenance start and before its end; end strictly inside the window; or the
                    // window enclosing the whole maintenance window. A window ending exactly at
                    // the maintenance start matches none and is allowed.
                    if (((apdStartTime.after(maintStartTime)) || (apdStartTime.equals(maintStartTime)))
                            && ((apdStartTime.before(maintenanceend)))
                            || ((apdEndTime.after(maintStartTime)) && (apdEndTime.before(maintenanceend)))
                            || ((apdStartTime.before(maintStartTime)) && ((apdEndTime.after(maintenanceend))))) {
                        String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay,
                                sdf.format(maintStartTime), maintWeeks, sdf.format(maintenanceend), taskName);
                        logger.info("o/p msg = " + msg);
                        response.getWriter().print(msg);
                    } else {
                        logger.info("is different time.");
                        response.getWriter().print("false");
                    }
                } else {
                    logger.info("is in different day.");
                    response.getWriter().print("false");
                }
            } else {
                response.getWriter().print("false");
            }
        } else {
            response.getWriter().print("false");
        }
    }

    /**
     * Applies the same all-day, single-weekday and three-case overlap rules as
     * isDeploymentConflict to a replication window; only the log text differs.
     */
    public void isReplicationConflict(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (MaintenanceUtil.isMaintenanceScheduled()) {
            if (MaintenanceUtil.maintenanceScheduleState()) {
                HashMap maintDetails = ApiFactoryProvider.getSchedulerAPI().getScheduledValues(
                        "MaintenanceWorkSchedule");
                String[] weeksOfMaint = MaintenanceUtil.intArrToString(
                        (int[]) maintDetails.get("monthlyWeekNum")).split(",");
                int maintDay = ((Integer) maintDetails.get("monthlyWeekDay")).intValue();
                String maintWeeks = StringUtils.join(weeksOfMaint, ",");
                String jsonData = request.getParameter("jsondata");
                String taskName = request.getParameter("taskName");
                logger.info(jsonData);
                JSONParser parser = new JSONParser();
                JSONObject obj = (JSONObject) parser.parse(jsonData);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat ssdf = new SimpleDateFormat("HH:mm");
                String startTime = (String) obj.get("windowStartTime");
                String endTime = (String) obj.get("windowEndTime");
                if ((startTime.equalsIgnoreCase("00:00:00")) && (endTime.equalsIgnoreCase("23:59:59"))) {
                    logger.info("ignoring as it is all day task.");
                    response.getWriter().print("false");
                    return;
                }

                String daysOfWeek = (String) obj.get("daysOfWeek");
                String[] daysOfWeekArr = daysOfWeek.split(",");
                if (daysOfWeekArr.length > 1) {
                    response.getWriter().print("false");
                    return;
                }
                if (daysOfWeekArr[0].equalsIgnoreCase(maintDay + "")) {
                    String maintTimeString = maintDetails.get("exeHours") + ":" + maintDetails.get("exeMinutes")
                            + ":" + maintDetails.get("exeSeconds");
                    Date maintStartTime = sdf.parse(maintTimeString);
                    Date maintenanceend = MaintenanceUtil.addOrSubDate(maintStartTime, 180);
                    Date replicationStartTime = ssdf.parse(startTime);
                    Date replicationEndTime = ssdf.parse(endTime);
                    // Same precedence as the deployment test: the first two operands form one
                    // case, and either of the two later cases alone also reports a conflict.
                    if (((replicationStartTime.after(maintStartTime)) || (replicationStartTime.equals(maintStartTime)))
                            && ((replicationStartTime.before(maintenanceend)))
                            || ((replicationEndTime.after(maintStartTime)) && (replicationEndTime.before(maintenanceend)))
                            || ((replicationStartTime.before(maintStartTime)) && ((replicationEndTime.after(maintenanceend))))) {
                        String msg = MaintenanceUtil.generateOtherTaskErrMsg(maintDay,
                                sdf.format(maintStartTime), maintWeeks, sdf.format(maintenanceend), taskName);
                        logger.info("o/p msg = " + msg);
                        response.getWriter().print(msg);
                    } else {
                        logger.info("is not in conflict");
                        response.getWriter().print("false");
                    }
                } else {
                    response.getWriter().print("false");
                }
            } else {
                response.getWriter().print("false");
            }
        } else {
            response.getWriter().print("false");
        }
    }

    /**
     * Collects the APD tasks, replication tasks, scheduled reports and remote shutdown tasks that
     * MaintenanceUtil reports for a proposed start time, weekday and weeks, and prints them as one
     * JSON object. No role check or catch is applied, so any exception propagates to the
     * dispatcher.
     */
    public void checkForConflictingTasks(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        String startAtTime = request.getParameter("startAtTime");
        String dayOfweek = request.getParameter("dayOfWeek");
        String weeksOfMaintenance = request.getParameter("weeksOfMaintenance");
        // Each MaintenanceUtil result is wrapped in an org.json JSONObject, not the json-simple
        // type the other handlers parse with.
        org.json.JSONObject apdValues = new org.json.JSONObject(MaintenanceUtil.getCurrentlyActiveAPDTasks(
                startAtTime, dayOfweek, weeksOfMaintenance));
        // The replication lookup receives only the start time and weekday, not the weeks.
        org.json.JSONObject replicationValues = new org.json.JSONObject(MaintenanceUtil
                .getCurrentlyActiveReplicationTasks(startAtTime, dayOfweek));
        org.json.JSONObject scheduledRepValues = new org.json.JSONObject(MaintenanceUtil
                .getCurrentlyActiveScheduledReports(startAtTime, dayOfweek, weeksOfMaintenance));
        org.json.JSONObject remoteShutdownTaskVal = new org.json.JSONObject(MaintenanceUtil
                .getCurrentlyActiveRemoteShutdownTasks(startAtTime, dayOfweek, weeksOfMaintenance));
        jsonObject.put("APD", apdValues);
        jsonObject.put("Replication", replicationValues);
        jsonObject.put("schReports", scheduledRepValues);
        jsonObject.put("remoteShutdown", remoteShutdownTaskVal);
        // The combined object, keyed APD, Replication, schReports and remoteShutdown, is the whole
        // response body.
        response.getWriter().print(jsonObject.toString());
    }
}
