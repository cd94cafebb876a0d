/*
 * Lets a request set how often Postgres vacuum and analyze run by passing the RepeatFrequency
 * parameter, in hours, to the scheduling utility. The usage text is printed before any parsing, so
 * every response begins with it. When parsing or scheduling fails, an error message follows it.
 */
package com.me.dconpremise.webclient.common;

import com.me.devicemanagement.onpremise.server.dbtuning.PostgresVacuumAnalyzeSetScheduleUtil;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PostgresVacuumAnalyzeSetScheduleAction extends DispatchAction {
	Logger logger = Logger.getLogger(PostgresVacuumAnalyzeSetScheduleAction.class.getName());
	public ActionForward PostgresVacuumAnalyzeSetSchedule(ActionMapping mapping, ActionForm aform,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		logger.info("Inside PostgresVacuumAnalyzeSetScheduleAction");
		response.getWriter().print(
				"add parameter RepeatFrequency , 0 disables the scheduler, value added is equal to number of hours. i.e, 5 = 5 hours once.");

		try {
			// A missing or non-numeric value makes parseInt throw, so the schedule is left
			// unchanged. For example, RepeatFrequency=5 schedules a run every 5 hours, and 0
			// disables it.
			int repeatFrequency = Integer.parseInt(request.getParameter("RepeatFrequency"));
			PostgresVacuumAnalyzeSetScheduleUtil.getInstance().PostgresVacuumAnalyzeSetSchedule(repeatFrequency);
		}
		catch(Exception e) {
			logger.info("Exception is = " + e.getMessage());
			try {
				// Printing the error can itself fail with IOException, which is only printed to
				// the stack trace.
				response.getWriter().print("Exception occurred " + e.getMessage());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return mapping.findForward(null);
	}
}
