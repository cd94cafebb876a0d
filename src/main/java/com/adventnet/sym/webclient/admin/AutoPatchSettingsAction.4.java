package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

public class AutoPatchSettingsAction extends DispatchAction
{    
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    PatchConfigUtil patchConfigUtil  = new PatchConfigUtil();
    AlertsUtil alertUtil = new AlertsUtil();

	/*
	 * Loads an existing automatic patch deployment task into the configuration form
	 * and forwards to the settings page matching the task's platform and the selected tab.
	 */
	public ActionForward modifyPatchSettings(ActionMapping actionmapping, ActionForm actionform,
			HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		request.setAttribute("selectedTreeElem", "apd");
		try {
			logger.log(Level.INFO, "In modifyPatchSettings method.., taskID :" + request.getParameter("taskID"));
			request.setAttribute("Direct_Download", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			request.getSession().setAttribute("action", "modify");
			request.setAttribute("SOM_DEFINED", SoMUtil.getInstance().isSoMDefined());
			request.setAttribute("HELPURL",
					new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl"))
					.append("/help/patch_management/patch_management_configurations.html").append("?")
					.append(ProductUrlLoader.getInstance().getValue("trackingcode")).append("&did=")
					.append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2))
					.append("#Configure_Patch_Scan_Mode_and_Scan_Interval").toString());
			request.setAttribute("isCreateConfig", "false");
			Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			request.setAttribute("default_userId", defaultUserID);
			request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
			ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);

			String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
			String licenseType = DCLicenseHandler.getInstance().getLicenseType();
			String productType = DCLicenseHandler.getInstance().getProductType();
			request.getParameter("platFormID");
			Boolean isEnterprise = true;
			// The && binds tighter than ||, so a license type of "F" marks the install
			// non-enterprise whatever the product type; otherwise it is non-enterprise only when
			// the product is none of Enterprise, UEM or Patch and the license type is not "T". A
			// null license version always counts as enterprise.
			if (licenseVersion != null && (!productType.equalsIgnoreCase("Enterprise")
					&& !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch")
					&& !licenseType.equalsIgnoreCase("T") || licenseType.equalsIgnoreCase("F"))) {
				isEnterprise = false;
			} else {
				isEnterprise = true;
			}
			request.setAttribute("isEnterprise", isEnterprise);
			if (isEnterprise) {
				String avApp = this.patchConfigUtil.supportedAVList();
				request.setAttribute("avApp", avApp);
			}

			// A missing or non-numeric taskID parameter throws here and ends in the configFailure
			// forward rather than the emptyPage forward.
			Long taskID = new Long(request.getParameter("taskID"));
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
			// A task id that parses but has no TaskDetails data goes to emptyPage before any
			// session state for the task is written.
			if (taskDO.isEmpty()) {
				logger.log(Level.WARNING, "No Such task data in DB...");
				return actionmapping.findForward("emptyPage");
			}
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			Integer platFormID = this.patchConfigUtil.getTaskPlatForm(taskID);
			request.getSession().setAttribute("taskID", taskID);
			Long taskTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.setAttribute("targetData",
					TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
			request.setAttribute("targetTypes",
					TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues",
					TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", taskTechId, platFormID));
			request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
			String configType = "Computer";
			multipleConfigForm.set("CONFIG_TYPE", configType);
			multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);

			// The task name carries a "__" suffix; the label is the part before it
			Row taskRow = taskDO.getRow("TaskDetails");
			String tname = (String) taskRow.get("TASKNAME");
			// If the name has no "__", position is -1 and substring throws; the generic catch
			// below then turns that into a configFailure forward with error code 1002.
			int position = tname.lastIndexOf("__");
			String label = tname.substring(0, position);
			String email = (String) taskRow.get("EMAIL");
			multipleConfigForm.set("TASK_ID", taskID);
			multipleConfigForm.set("LABEL", label);
			multipleConfigForm.set("EMAIL", email);
			int emailDuration = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
			multipleConfigForm.set("EMAIL_DURATION", emailDuration);

			String mailServerNotConfigured = "true";
			boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
			if (ismailServerConfigured) {
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);

			Integer type = (Integer) taskRow.get("TYPE");
			multipleConfigForm.set("PATCH_PROCESS", type);
			multipleConfigForm.set("PLATFORM_ID", platFormID);
			String configName = "AUTO_PATCH_INSTALL";
			String title = I18N.getMsg("dc.admin.patch.schTask.Sch_Windows_Task", new Object[0]);
			// Platform 2 selects the Mac config and title, 3 selects Linux; any other value,
			// including 1, keeps the Windows defaults.
			if (platFormID.intValue() == 2) {
				configName = "AUTO_MAC_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Mac_Task", new Object[0]);
			} else if (platFormID.intValue() == 3) {
				configName = "AUTO_LINUX_PATCH_INSTALL";
				title = I18N.getMsg("dc.admin.patch.schTask.Sch_Linux_Task", new Object[0]);
			}
			// Task types 15 and 16 are shown with the anti-virus label and message; every other
			// type gets the platform title set above.
			if (type.intValue() != 15 && type.intValue() != 16) {
				request.setAttribute("LABEL", title);
				request.setAttribute("parameterName",
						I18N.getMsg("dc.admin.patch.schTask.Sch_Patch_Task_msg", new Object[0]));
			} else {
				request.setAttribute("LABEL", I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task", new Object[0]));
				request.setAttribute("parameterName",
						I18N.getMsg("dc.admin.patch.schTask.Sch_Anti_virus_task_msg", new Object[0]));
			}
			PatchConfigUtil.getFilters(taskID);

			boolean isAdminUserOrTechAllMC = SYMClientUtil.isUserInRole(request, "All_Managed_Computer");
			request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			if (isTechMapWithCG) {
				multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
			}
			List roList = DCCoreUserHandler.getUserMappingRO(loginID);
			// Any non-null list counts as a mapping, so an empty list still sets the flag.
			if (roList != null) {
				multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
			}
			ApiFactoryProvider.getSchedulerAPI()
					.setScheduledValuesInJson(tname, request, Boolean.valueOf(true), Boolean.valueOf(false),
					Boolean.valueOf(false));

			Long customerId = MSPWebClientUtil.getCustomerID(request);
			// Each helper returns the form it filled, and the result is reassigned, so later
			// helpers work on the form the earlier one returned.
			multipleConfigForm = updateDeploymentSettingsInForm(multipleConfigForm, request, taskID, customerId,
					platFormID);
			multipleConfigForm = updateRetrySettingsInForm(multipleConfigForm, taskID, platFormID);
			multipleConfigForm = initialiseFormWithUpdates(taskID, multipleConfigForm);
			multipleConfigForm = initialiseFormWithApprovalDate(taskID, multipleConfigForm);
			multipleConfigForm = initialiseFormWithApplications(taskID, multipleConfigForm);

			Boolean isOsUpdatesEnabled = Boolean.FALSE;
			Boolean isTPUpdatesEnabled = Boolean.FALSE;
			PatchDBUtil patchDBUtil = new PatchDBUtil();
			List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platFormID);
			patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
			String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
			// When no quick scheduler time is stored, "60" is used as the input to the
			// hours-and-minutes conversion.
			scheduleTime = QuickUpdatesUtil.getSchedulerHrsMinsCalc(scheduleTime == null ? "60" : scheduleTime);
			request.setAttribute("QUICK_SCHEDULER_TIME", scheduleTime);
			// Each platform reads only its own OS-updates switch; for a platform id outside 1 to 3
			// no switch is read and the flag stays false.
			if (platFormID.intValue() == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")
					|| platFormID.intValue() == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")
					|| platFormID.intValue() == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")) {
				isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
			}
			// Same per-platform rule as above, applied to the third-party update switches.
			if (platFormID.intValue() == 1 && PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")
					|| platFormID.intValue() == 2 && PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")
					|| platFormID.intValue() == 3 && PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
				isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
			}
			request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
			request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);
			// The generic flags are always set; Mac and Linux pages also get their own copies,
			// while Windows uses only the generic ones.
			if (platFormID.intValue() == 2) {
				request.setAttribute("macOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("macTPUpdatesEnabled", isTPUpdatesEnabled);
			} else if (platFormID.intValue() == 3) {
				request.setAttribute("linuxOSUpdatesEnabled", isOsUpdatesEnabled);
				request.setAttribute("linuxTPUpdatesEnabled", isTPUpdatesEnabled);
			}

			Long createdTechId = DCUserAuditUtil.getInstance().getOwnerLoginIDForTask(taskID);
			request.getSession().setAttribute("createdTechId", createdTechId);
			// The session copy of the form is stored while LABEL holds the HTML-encoded text, and
			// the raw label is put back right after; the form object is the same instance, so the
			// order of these three steps decides which value the page sees when it renders.
			multipleConfigForm.set("LABEL", IAMEncoder.encodeHTML(label));
			request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
			request.setAttribute("disablecustomerfilter", "true");
			multipleConfigForm.set("LABEL", label);

			boolean isPatchApprovalEnabled = PatchUtil.getInstance()
					.isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
			if (isPatchApprovalEnabled) {
				request.setAttribute("patchApproval", "true");
			} else {
				request.setAttribute("patchApproval", "false");
			}

			// The selectedTab parameter chooses between the "2" forwards (patch management tab)
			// and the "1" forwards (admin tab), and the choice is also kept in the session for
			// later requests.
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				request.getSession().setAttribute("selectedTab", "PatchMgmt");
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				String actionForward = "autoPatchSettings2";
				if (platFormID.intValue() == 2) {
					actionForward = "autoMacPatchSettings2";
				} else if (platFormID.intValue() == 3) {
					actionForward = "autoLinuxPatchSettings2";
				}
				return actionmapping.findForward(actionForward);
			}
			request.getSession().setAttribute("selectedTab", "Admin");
			String actionForward = "autoPatchSettings1";
			if (platFormID.intValue() == 2) {
				actionForward = "autoMacPatchSettings1";
			} else if (platFormID.intValue() == 3) {
				actionForward = "autoLinuxPatchSettings1";
			}
			return actionmapping.findForward(actionForward);
		} catch (SyMException exp) {
			logger.log(Level.WARNING, "SyMException while modifying automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(exp, request, actionmapping, "configFailure");
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while modifying automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}
	
	/**
	 * Selects every column of fromTable inner-joined to linkTable on commonCol, keeping only rows
	 * where linkTable.compareCol equals compareID. Any failure is printed and null is returned, so
	 * callers must handle null as well as an empty result.
	 */
	private DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable)
	{
		 try {

			SelectQuery sq = new SelectQueryImpl(Table.getTable(fromTable));
			Join join = new Join(fromTable, linkTable, new String[] {commonCol}, new String[] {commonCol}, Join.INNER_JOIN);

			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addJoin(join);

			Criteria crit = new Criteria(Column.getColumn(linkTable,
					compareCol), compareID, QueryConstants.EQUAL);

			sq.setCriteria(crit);
			DataObject instanceDO = SyMUtil.getPersistence().get(sq);
			
			return instanceDO;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
