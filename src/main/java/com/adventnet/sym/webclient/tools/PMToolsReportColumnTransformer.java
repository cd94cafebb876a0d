/*
 * Renders three columns of a scheduled-task report by first letting the role-checking superclass
 * render the cell, then overwriting the rendered "VALUE" attribute according to the column name.
 * The "schedule" column is built into a localized sentence from associated columns (period type,
 * start time, intervals, day and month bit masks). The "tools" column turns a comma-separated list
 * of message keys into localized names. The "collid" column becomes a modify/delete action menu or
 * a not-authorized text, depending on the user's role and on exclusion lists read from request
 * attributes. Any exception during this replaces the value with "--".
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.adventnet.sym.webclient.formbean.SchedulerFormBean;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMToolsReportColumnTransformer extends RolecheckerTransformer {
	private Logger logger = Logger
			.getLogger(PMToolsReportColumnTransformer.class.getName());

	@Override
	public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			HttpServletRequest httpRequest = tableContext.getRequest();
			// Only the exact text "true", ignoring case, selects the export formatters below; a
			// missing parameter means on-screen formatting.
			String isExport = httpRequest.getParameter("isExport");

			if (columnalais.equals("schedule")) {
				int timeperiod = (Integer) tableContext
						.getAssociatedPropertyValue("TIME_PERIOD");
				String message = "";
				long datetime = (Long) tableContext
						.getAssociatedPropertyValue("START_TIME");
				// START_TIME is scaled by 1000, treating the stored value as seconds, before it is
				// handed to the Utils formatters.
				datetime = datetime * 1000;
				String date_time = "";
				String date_date = "";
				if (isExport != null && isExport.equalsIgnoreCase("true")) {
					date_time = Utils.getTime(datetime);
					date_date = Utils.getDate(datetime);
				} else {
					date_time = Utils.getEventTime(datetime);
					date_date = Utils.getEventDate(datetime);
				}
				String date = date_date;
				// The time part is derived by deleting the date text from the combined time
				// string. If the formatter's output does not contain that exact date text, time
				// keeps the whole string.
				String time = date_time.replace(date_date, "");
				// Each TIME_PERIOD value picks one branch. 5, 6 and 7 get fixed texts, 1 is daily,
				// 2 weekly, and 3 or 4 monthly. 0 is handled further down, and 5 is wrapped again
				// there. Any other value leaves message empty.
				if (timeperiod == 5) {
					message = I18N.getMsg("dc.systools.reportcolTrans.runsIdle");
				} else if (timeperiod == 6) {
					message = I18N.getMsg("dc.systools.reportcolTrans.runsStartup");
				} else if (timeperiod == 7) {
					message = I18N.getMsg("dc.systools.reportcolTrans.runsuserlogon");
				} else if ((timeperiod == 1)) {
					message = I18N.getMsg("dc.common.SCHEDULED_AT")
							+ time;
					// TYPE 1 and 2 wrap the "scheduled at" text, 3 also inserts DAYS_INTERVAL. Any
					// other TYPE keeps the plain text, and the start date is appended in every
					// case.
					int daily_type = (Integer) tableContext
							.getAssociatedPropertyValue("TYPE");
					if (daily_type == 1) {
						
						message = I18N.getMsg("dc.systools.reportcolTrans.everyDay",message);
					} else if (daily_type == 2) {
						message = I18N.getMsg("dc.systools.reportcolTrans.everyWeekdays",message);
					} else if (daily_type == 3) {
						int daily_days = (Integer) tableContext
								.getAssociatedPropertyValue("DAYS_INTERVAL");
						message = I18N.getMsg("dc.systools.reportcolTrans.everydailydays",message, daily_days);
					}
					message = I18N.getMsg("dc.systools.reportcolTrans.startingdate",message, date);
				} else if (timeperiod == 2) {
					message = I18N.getMsg("dc.systools.reportcolTrans.schduleAt",time)
							+ " ";
					String week_days = "";
					// Slots are indexed in step with SchedulerFormBean.DAYS, so selected day names
					// come out in DAYS order, each followed by ", ".
					String selectedDays[] = new String[7];
					int daysSet = 0;
					Integer daysOfTheWeek = (Integer) tableContext
							.getAssociatedPropertyValue("DAYS_OF_THE_WEEK");
					if (daysOfTheWeek != null) {
						daysSet = daysOfTheWeek.intValue();
						for (int i = 0; i < SchedulerFormBean.DAYS.length; i++) {
							if (SchedulerFormBean.isSet(daysSet,
									SchedulerFormBean.DAYS[i])) {
								selectedDays[i] = SchedulerFormBean.DISPLAYDAYS[i];
							}
						}
						for (int i = 0; i < selectedDays.length; i++) {
							if (selectedDays[i] != null) {
								message = message + selectedDays[i] + ", ";
							}
						}
					}
					String msg = I18N.getMsg("dc.common.OF_EVERY");
					message = message
							+ week_days
							+ " "
							+ msg
							+ " "
							+ tableContext
									.getAssociatedPropertyValue("WEEKS_INTERVAL")
							+ " "
							+ I18N.getMsg("dc.common.WEEK_STARTING")
							+ " " + date;
				} else if (timeperiod == 3 || timeperiod == 4) {
					message = I18N.getMsg("dc.common.SCHEDULED_AT") + " " + time;
					// Shared by the DAY and WEEKS branches, so months flagged by DATE_MONTHS and
					// DOW_MONTHS are merged and each month is listed once, in MONTHS order.
					String selectedMonths[] = new String[31];
					if (tableContext.getAssociatedPropertyValue("DAY") != null) {
						int day = (Integer) tableContext
								.getAssociatedPropertyValue("DAY");
						// DAY is a single-bit mask; count gives the day number
						int count = 1;
						// Halving counts the bit position. For example, day 8 gives 4 (count 2),
						// then 2 (3), then 1 (4), so the text says day 4. A day of 1 stays at
						// count 1.
						if (day != 1) {
							while (day > 1) {
								day = day / 2;
								count++;
							}
						}
						message = I18N.getMsg("dc.systools.reportcolTrans.onDay",message, count)
								+ " ";

						int monthsSet = (Integer) tableContext
								.getAssociatedPropertyValue("DATE_MONTHS");
						for (int i = 0; i < SchedulerFormBean.MONTHS.length; i++) {

							if (SchedulerFormBean.isSet(monthsSet,
									SchedulerFormBean.MONTHS[i])) {

								selectedMonths[i] = SchedulerFormBean.DISPLAYMONTHS[i];

							}
						}
					}
					if (tableContext.getAssociatedPropertyValue("WEEKS") != null) {
						message = message + " " + I18N.getMsg("dc.common.ON_THE") + " ";

						int monthly_weeks = (Integer) tableContext
								.getAssociatedPropertyValue("WEEKS");
						int monthly_dow = (Integer) tableContext
								.getAssociatedPropertyValue("DOW");
						// WEEKS 1 to 4 give an ordinal and 5 gives "last". Any other value adds
						// nothing.
						if (monthly_weeks == 1) {
							message = message + " "
									+ I18N.getMsg("dc.systools.taskwizardsum.first") + " ";
						} else if (monthly_weeks == 2) {
							message = message + " "
									+ I18N.getMsg("dc.systools.taskwizardsum.second") + " ";
						} else if (monthly_weeks == 3) {
							message = message + " "
									+ I18N.getMsg("dc.systools.taskwizardsum.third") + " ";
						} else if (monthly_weeks == 4) {
							message = message + " "
									+ I18N.getMsg("dc.systools.taskwizardsum.fourth") + " ";
						} else if (monthly_weeks == 5) {
							message = message + " "
									+ I18N.getMsg("dc.systools.taskwizardsum.last") + " ";
						}

						// DOW is a single-bit mask from 1 (Sunday) through 64 (Saturday). A value
						// with several bits set matches no branch and adds no day name.
						if (monthly_dow == 1) {
							message = message + " " + I18N.getMsg("dc.common.SUNDAY") + " ";
						} else if (monthly_dow == 2) {
							message = message + " " + I18N.getMsg("dc.common.MONDAY") + " ";
						} else if (monthly_dow == 4) {
							message = message + " " + I18N.getMsg("dc.common.TUESDAY") + " ";
						} else if (monthly_dow == 8) {
							message = message + " " + I18N.getMsg("dc.common.WEDNESDAY") + " ";

						} else if (monthly_dow == 16) {
							message = message + " " + I18N.getMsg("dc.common.THURSDAY") + " ";
						} else if (monthly_dow == 32) {
							message = message + " " + I18N.getMsg("dc.common.FRIDAY") + " ";
						} else if (monthly_dow == 64) {
							message = message + " " + I18N.getMsg("dc.common.SATURDAY") + " ";
						}
						message = message + " " + I18N.getMsg("dc.common.OF_THE_MONTHS") + " ";
						int monthsSet = (Integer) tableContext
								.getAssociatedPropertyValue("DOW_MONTHS");
						for (int i = 0; i < SchedulerFormBean.MONTHS.length; i++) {

							if (SchedulerFormBean.isSet(monthsSet,
									SchedulerFormBean.MONTHS[i])) {

								selectedMonths[i] = SchedulerFormBean.DISPLAYMONTHS[i];

							}
						}
					}
					for (int i = 0; i < selectedMonths.length; i++) {
						if (selectedMonths[i] != null) {
							message = message + selectedMonths[i] + ", ";
						}
					}

					message = message + I18N.getMsg("dc.common.STARTING") + " "
							+ date;
				}
				// A period of 0 uses only the time and date, replacing whatever message holds.
				if (timeperiod == 0) {
					message = I18N.getMsg("dc.systools.reportcolTrans.scheduleOn",time,date);
				}
				// The idle branch wraps the text set earlier for period 5 and appends IDLE_MINS
				// with the minutes label.
				if (timeperiod == 5) {
					message = I18N.getMsg("dc.systools.reportcolTrans.startTask_Idle",message) + " "
							+ tableContext.getAssociatedPropertyValue("IDLE_MINS")
							+ " " + I18N.getMsg("dc.systools.taskwizardsum.minutes");
				}
				// The schedule text is written only when the cell's own value is non-null;
				// otherwise the superclass rendering stays.
				if (data != null) {
					logger.log(Level.FINEST, "Scheduler details" + message);
					columnProperties.put("VALUE", message); // NO I18N

				}
			}
			if (columnalais.equals("tools")) {
				if (data != null) {
					String tools = (String) data;
					// Each piece is used as a message key exactly as split, with no trimming. For
					// example, "a,b" renders as the texts for "a" and "b" joined by ", ".
					String tool[] = tools.split(",");
					String value = "";
					for (int i = 0; i < tool.length; i++) {
						if (i == 0) {
							value = I18N.getMsg(tool[i]);
						} else {
							value = value + ", "
									+ I18N.getMsg(tool[i]);
						}
					}
					columnProperties.put("VALUE", value);
				}
			}
			if (columnalais.equals("collid")) {
				if (data != null) {
					// A non-Long cell value fails this cast and the cell falls through to "--".
					long coll_id = (Long) data;
					HttpServletRequest request = tableContext.getRequest();
					ArrayList adminUserList = (ArrayList) request
							.getAttribute("adminUserList");
					ArrayList excludeROCGUserID = (ArrayList) request
							.getAttribute("excludeROCGUserID");
					ArrayList excludecollID = (ArrayList) request
							.getAttribute("excludecollID");

					String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI()
							.getLoginName();
					DCCoreUserHandler.getRoleForUser(loginUserName);
					String ownerName = (String) tableContext
							.getAssociatedPropertyValue("ownername");
					Long user_ID=(Long)tableContext
							.getAssociatedPropertyValue("userid");
					// A user in the "All_Managed_Computer" role always gets the menu, and the
					// three lists are then not consulted. Otherwise the menu is withheld when
					// userid is in adminUserList or excludeROCGUserID, or the collection id is in
					// excludecollID. If any of these request attributes is absent for a non-role
					// user, contains fails and the cell shows "--". The collection id is boxed to
					// a Long, so excludecollID must hold Long values for a match.
					Boolean isAdmin = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI()
							.getLoginID(),"All_Managed_Computer");
					if (isAdmin
							|| !(adminUserList.contains(user_ID)
									|| excludeROCGUserID.contains(user_ID) || excludecollID
										.contains(coll_id))) {
						// The icon toggles a hidden div whose id embeds the collection id, so each
						// row's menu is distinct. The modify entry navigates directly, while the
						// delete entry goes through confirmAction first.
						String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('tasklistmenu_" + coll_id + "')\">" +
								"<img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS") +"'></a>";
			
						menuHTML += "<div id='tasklistmenu_" + coll_id + "' class='hide'>";
						menuHTML += "<div class='actionDropdown'>";
						menuHTML += "<ul>";
						menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
										menuHTML += "<li onclick=\"closeDialog();location.href='/pmToolsTab.do?actionToCall=modifyTask&collectionID=" + coll_id + "';\" >"+I18N.getMsg("dc.common.MODIFY")+"</li>" +
										"<li onclick=\"closeDialog();confirmAction('/pmToolsTab.do?actionToCall=removeTask&collectionID=" + coll_id + "')\" >"+I18N.getMsg("dc.common.DELETE")+"</li>";
										
						menuHTML += "</ul></div></div>";
						columnProperties.put("VALUE", menuHTML);
						
					} else {
						columnProperties.put("VALUE",I18N.getMsg("dc.common.not_authorized"));
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured while rendering cell value for scheduler ",
					ex);
			// The map is fetched again because the one in the try block is out of scope here.
			// Writing "--" replaces any value already set, including one from the superclass.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--"); // NO I18N
		}
	}

}
