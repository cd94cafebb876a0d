package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the task-details section of a patch report from a Hashtable of values prepared by the
 * caller. Every table here has two columns, and cells fill rows left to right, so each label cell
 * must be followed by exactly one value cell or every later row shifts by one cell.
 */
public class PatchPDFUtil {
	static Logger out = Logger.getLogger(PatchPDFUtil.className);
	public static final Color BLUE_BORDER = new Color(0xFFFFFF);
	public static Font white_text_small = FontFactory.getFont("Lato", 8, Font.NORMAL, Color.WHITE);
	/*
	 * Writes the task details to the PDF document. For patch deployment tasks the
	 * patch criteria are added, and for some of them the deployment settings too.
	 */
	public static void setTaskDetails(Document document, Hashtable taskDetails) {
		try {
			int operationType = 0;
			// These are relative widths, so the two columns always split the table width in half
			// whatever the numbers add up to.
			float[] columnWidth = { 50, 50 };
			PdfPTable pTable = new PdfPTable(2);
			pTable.setWidthPercentage(100);
			pTable.setWidths(columnWidth);
			// Each section opens with a header cell spanning both columns. It takes up a full row,
			// so the label/value pairs after it start at the left column.
			PdfPCell cell = new PdfPCell(new Paragraph(
					I18N.getMsg("desktopcentral.admin.viewTaskStatusPage.taskDetails"), white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
			pTable.addCell(cell);
			// Row shading alternates between WHITE and oddrowcolor. Both cells of a pair get the
			// same colour, so a new pair must switch the colour before its label cell.
			Color currentcolour = PDFUtil.WHITE;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TASK_NAME"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("taskName"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.oddrowcolor;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.CURRENT_STATUS"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("CurrentStatus"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.WHITE;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NEXT_RUN_TIME"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("nextRunTime"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.oddrowcolor;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_RUN_TIME"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("lastRunTime"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.WHITE;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MODIFIED_TIME"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("modifiedTime"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.oddrowcolor;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_OPTION"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("depOption"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			currentcolour = PDFUtil.WHITE;
			cell = new PdfPCell(
					new Paragraph(I18N.getMsg("desktopcentral.admin.viewTaskStatusPage.depPolicy"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph((String) taskDetails.get("contDeploy"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			// Leaves a 10-point gap before the next table that is added to the document.
			pTable.setSpacingAfter(10.0f);
			document.add(pTable);
			// Patch criteria
			operationType = (Integer) taskDetails.get("opType");
			// The patch criteria table is written only for operation types 8, 9, 10 and 16. Every
			// other value ends the report after the basic task table.
			if (operationType == 8
					|| operationType == 10
					|| operationType == 16
					|| operationType == 9) {
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(columnWidth);
				cell = new PdfPCell(
						new Paragraph(I18N.getMsg("dc.patch.apd.viewTaskSettings.patch_crit"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
				pTable.addCell(cell);
				// When "platFormID" is absent, the value defaults to 1, which shows the Microsoft
				// labels. Only 2 and 3 choose the Mac and Linux labels, and any other value also
				// falls back to Microsoft.
				int platformId = 1;
				if (taskDetails.get("platFormID") != null) {
					platformId = (Integer) taskDetails.get("platFormID");
				}
				currentcolour = PDFUtil.WHITE;
				if (platformId == 2) {
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.mac_updates"), PDFUtil.black_text_small));
				} else if (platformId == 3) {
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.linux_updates"), PDFUtil.black_text_small));
				} else {
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.patch.apd.microsoft_updates"), PDFUtil.black_text_small));
				}
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				cell = new PdfPCell(
						new Paragraph((String) taskDetails.get("msUpdatesandSeverities"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// The app type decides the suffix on the label: 1 adds "(included)", 2 adds
				// "(excluded)", and any other value adds nothing. For example, 2 gives "<apps
				// label>(Excluded)".
				int msAppType = (Integer) taskDetails.get("msAppType");
				String msAppTypeString = "";
				if (msAppType == 1) {
					msAppTypeString = "(" + I18N.getMsg("dc.patch.apd.included") + ")";
				} else if (msAppType == 2) {
					msAppTypeString = "(" + I18N.getMsg("dc.common.EXCLUDED") + ")";
				}
				currentcolour = PDFUtil.oddrowcolor;
				if (platformId == 2) {
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.patch.apd.mac_apps") + msAppTypeString, PDFUtil.black_text_small));
				} else if (platformId == 3) {
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.patch.deviceinventory.Linux_Apps") + msAppTypeString, PDFUtil.black_text_small));
				} else {
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.patch.apd.microsoft_apps") + msAppTypeString, PDFUtil.black_text_small));
				}
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// "msApplications" wins over "msApplicationsShown" whenever it is present. The
				// shorter shown list is used only when the full value is null.
				String msApplications = (String) taskDetails.get("msApplicationsShown");
				if (taskDetails.get("msApplications") != null) {
					msApplications = (String) taskDetails.get("msApplications");
				}
				cell = new PdfPCell(new Paragraph(msApplications, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				
				currentcolour = PDFUtil.WHITE;
				cell = new PdfPCell(
						new Paragraph(I18N.getMsg("dc.patch.apd.third_party_severities"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph((String) taskDetails.get("tpSeverities"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// This uses the same suffix rule as msAppType, but it reads the third-party key
				// instead.
				int tpAppType = (Integer) taskDetails.get("tpAppType");
				String tpAppTypeString = "";
				if (tpAppType == 1) {
					tpAppTypeString = "(" + I18N.getMsg("dc.patch.apd.included") + ")";
				} else if (tpAppType == 2) {
					tpAppTypeString = "(" + I18N.getMsg("dc.common.EXCLUDED") + ")";
				}
				currentcolour = PDFUtil.oddrowcolor;
				cell = new PdfPCell(
						new Paragraph(I18N.getMsg("dc.patch.patchViews.third_party_apps") + tpAppTypeString, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// This uses the same precedence as the Microsoft list: "tpApplications" replaces
				// "tpApplicationsShown" when it is not null.
				String tpApplications = (String) taskDetails.get("tpApplicationsShown");
				if (taskDetails.get("tpApplications") != null) {
					tpApplications = (String) taskDetails.get("tpApplications");
				}
				cell = new PdfPCell(new Paragraph(tpApplications, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// A value of -1 means no delay is set, so the delay row is left out entirely. Any
				// other value, including 0, adds the row.
				if ((Integer) taskDetails.get("PATCHES_APPROVED_BEFORE") != -1) {
					currentcolour = PDFUtil.WHITE;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.delay_dep"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					String delayDepStr = "";
					// Only DATE_TYPE 0 and 1 produce text. Any other value leaves the value cell
					// empty, but the row is still written. For example, DATE_TYPE 1 with 7 days
					// gives "<deploy patch msg> 7 <days>".
					if ((Integer) taskDetails.get("DATE_TYPE") == 0) {
						delayDepStr = I18N.getMsg("dc.patch.apd.deploy_approved_patch") + " "
								+ ((Integer) taskDetails.get("PATCHES_APPROVED_BEFORE")) + " "
								+ I18N.getMsg("dc.common.DAYS");
					} else if ((Integer) taskDetails.get("DATE_TYPE") == 1) {
						delayDepStr = I18N.getMsg("dc.patch.apd.deploy_patch") + " "
								+ ((Integer) taskDetails.get("PATCHES_APPROVED_BEFORE")) + " "
								+ I18N.getMsg("dc.common.DAYS");
					}
					cell = new PdfPCell(new Paragraph(delayDepStr, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
				}
				pTable.setSpacingAfter(10.0f);
				document.add(pTable);
			}

			// Deployment settings
			if (operationType == 10
					|| operationType == 16
					|| operationType == 9) {

				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(columnWidth);
				cell = new PdfPCell(
						new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_SETTINGS"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
				pTable.addCell(cell);
				// TEMPLATE_ID is compared with the String "-1". If the stored value is of another
				// type, equals returns false and the template branch is taken. A null value throws
				// and ends the report here.
				if (taskDetails.get("TEMPLATE_ID").equals("-1")) {
					// Without a template, the settings come as preformatted strings from the
					// caller and are written in a fixed order with alternating colours.
					currentcolour = PDFUtil.WHITE;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLATION_TIME"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("installationTime"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.oddrowcolor;
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.patch.apd.viewtaskstatus.Installation_between"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("deployBetweenMsg"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.WHITE;
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Skip_Deployment"),
									PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("skipCollMsg"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.oddrowcolor;
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_PROGRESS"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("depProgress"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.WHITE;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REBOOT_POLICY"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("rebootPolicy"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
				} else {
					// With a template, tempColor always holds the same value as currentcolour.
					// Each new pair is shaded with PDFUtil.getNextColor of the previous pair's
					// colour.
					currentcolour = PDFUtil.WHITE;
					Color tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph("Template Applied", PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("TEMPLATE_NAME"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALL_OPTION"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// INSTALL_OPTION 1, 2 and 3 map to startup, refresh-interval, and
					// startup-or-after text. Any other value shows "--". A null value throws on
					// unboxing.
					Integer installOption = (Integer) taskDetails.get("INSTALL_OPTION");
					String installString = "--";
					if (installOption == 3) {
						installString = I18N.getMsg("dc.common.deployTemplate.During_orAfterStartup");
					} else if (installOption == 2) {
						installString = I18N.getMsg("dc.common.DURING_REFRESH_INTERVAL");
					} else if (installOption == 1) {
						installString = I18N.getMsg("dc.common.deployTemplate.During_Startup");
					}
					cell = new PdfPCell(new Paragraph(installString, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_week_schedule"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("WINDOW_WEEKS"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_schedule"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("WINDOW_DAYS"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deployTemplate.Install_between"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// This yields "<start> <and> <stop>". Both times are read as Strings from the
					// map.
					cell = new PdfPCell(new Paragraph((String) taskDetails.get("WIN_START_TIME") + " "
							+ I18N.getMsg("dc.common.AND") + " " + (String) taskDetails.get("WIN_STOP_TIME"),
							PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_staging"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// Any value other than 1 is shown as "Disabled".
					Integer staging = (Integer) taskDetails.get("ENABLE_STAGING");
					String stagingEnable = "Disabled";
					if (staging == 1) {
						stagingEnable = "Enabled";
					}
					cell = new PdfPCell(new Paragraph(stagingEnable, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// No colour step happens before this pair, so the wake-up row shares the
					// staging row's shading.
					cell = new PdfPCell(
							new Paragraph(I18N.getMsg("dc.common.deploytempl.wakeup_message"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					Integer enableWOL = (Integer) taskDetails.get("ENABLE_WOL");
					String wolEnable = "Disabled";
					if (enableWOL == 1) {
						wolEnable = "Enabled";
					}
					cell = new PdfPCell(new Paragraph(wolEnable, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// When pre-notification is off, only one "Disabled" row is written. The skip,
					// timeout and progress rows below appear only when it is on.
					int enableNotify = (Integer) taskDetails.get("ENABLE_PRE_NOTIFY");
					if (enableNotify == 0) {
						currentcolour = PDFUtil.getNextColor(tempColor);
						tempColor = currentcolour;
						cell = new PdfPCell(new Paragraph("Notify Users about Deployment", PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph("Disabled", PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
					} else {
						currentcolour = PDFUtil.getNextColor(tempColor);
						tempColor = currentcolour;
						cell = new PdfPCell(
								new Paragraph(I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Skip_Deployment"),
										PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						// When users may skip, FORCE_DEPLOY_AFTER is passed as the message
						// argument unless it is -1. With -1, the message has no count. Any
						// SKIP_DEPLOYMENT other than 1 shows the restrict text.
						Integer skipDeploy = (Integer) taskDetails.get("SKIP_DEPLOYMENT");
						String skipdeployMsg = "--";
						if (skipDeploy == 1) {
							Integer forceDeployAfter = (Integer) taskDetails.get("FORCE_DEPLOY_AFTER");
							if (forceDeployAfter != -1) {
								skipdeployMsg = I18N.getMsg(
										"dc.configurations.config.windowsInstConfig.Allow_Users_To_Skip_Deployment_for",
										new Object[] { forceDeployAfter });
							} else {
								skipdeployMsg = I18N
										.getMsg("desktopcentral.configurations.config.windowsInstConfig.Allow_Users_To_Skip_Deployment");
							}
						} else {
							skipdeployMsg = I18N.getMsg("dc.sd.common.RESTRICT_USER_INSTALL_UNINST");
						}
						cell = new PdfPCell(new Paragraph(skipdeployMsg, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						// The time-limit row and the idle row exist only when skipping is allowed.
						// The idle row is also left out when IDLE_TIMEOUT is -1. For example, 30
						// gives "30 (Minutes)".
						if (skipDeploy == 1) {
							currentcolour = PDFUtil.getNextColor(tempColor);
							tempColor = currentcolour;
							cell = new PdfPCell(new Paragraph("Notification Time limit", PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(currentcolour);
							pTable.addCell(cell);
							cell = new PdfPCell(
									new Paragraph(((Integer) taskDetails.get("DEPLOY_SKIP_TIMEOUT")).toString() + " (Minutes)",
											PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(currentcolour);
							pTable.addCell(cell);
							Integer idleTimeOut = (Integer) taskDetails.get("IDLE_TIMEOUT");
							if (idleTimeOut != -1) {
								currentcolour = PDFUtil.getNextColor(tempColor);
								tempColor = currentcolour;
								cell = new PdfPCell(
										new Paragraph("Continue Deployment if the system is idle for", PDFUtil.black_text_small));
								cell.setBorderColor(BLUE_BORDER);
								cell.setBackgroundColor(currentcolour);
								pTable.addCell(cell);
								cell = new PdfPCell(
										new Paragraph(idleTimeOut.toString() + " (Minutes)", PDFUtil.black_text_small));
								cell.setBorderColor(BLUE_BORDER);
								cell.setBackgroundColor(currentcolour);
								pTable.addCell(cell);
							}
						}
						// Any SHOW_PROGRESS other than 1 shows the hide-progress text.
						Integer showProgress = (Integer) taskDetails.get("SHOW_PROGRESS");
						String progressString = I18N.getMsg("dc.sd.common.HIDE_DEP_PROG");
						if (showProgress == 1) {
							progressString = I18N
									.getMsg("desktopcentral.configurations.config.windowsInstConfig.Show_Deployment_Progress");
						}
						currentcolour = PDFUtil.getNextColor(tempColor);
						tempColor = currentcolour;
						cell = new PdfPCell(
								new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_PROGRESS"), PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(progressString, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
					}
					currentcolour = PDFUtil.getNextColor(tempColor);
					tempColor = currentcolour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REBOOT_POLICY"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					String rebootString = I18N.getMsg("desktopcentral.config.windowsInstaller.addConfig.Do_Not_Reboot");
					// REBOOT_OPTION 5 keeps the do-not-reboot text and adds no server suffix. For
					// 1 and 2, REBOOT_TIME fills the minutes message. For example, 1 with 10 gives
					// "<force reboot>, <10 mins msg>[<servers>]". For 3 and 4, FORCE_REBOOT_AFTER
					// is used unless it is -1. Any other value keeps the default text but still
					// gets the suffix.
					Integer reb_policy = (Integer) taskDetails.get("REBOOT_OPTION");
					if (reb_policy != 5) {
						if (reb_policy == 1) {
							rebootString = I18N.getMsg("dc.admin.patch.schTask.Fore_reboot");
							int reb_Time = (Integer) taskDetails.get("REBOOT_TIME");
							rebootString = rebootString + ", " + I18N
									.getMsg("dc.common.deploymenttemplate.mins_after_deployment", new Object[] { reb_Time });
						} else if (reb_policy == 2) {
							rebootString = I18N.getMsg("dc.admin.patch.schTask.Fore_shutdoown");
							int reb_Time = (Integer) taskDetails.get("REBOOT_TIME");
							rebootString = rebootString + ", " + I18N
									.getMsg("dc.common.deploymenttemplate.mins_after_deployment", new Object[] { reb_Time });
						} else if (reb_policy == 3) {
							int forceRebAfter = (Integer) taskDetails.get("FORCE_REBOOT_AFTER");
							if (forceRebAfter != -1) {
								rebootString = I18N.getMsg("dc.common.ALLOW_USER_SKIP_REBOOT_FOR",
										new Object[] { forceRebAfter });
							} else {
								rebootString = I18N.getMsg("dc.common.ALLOW_USER_SKIP_REBOOT");
							}
						} else if (reb_policy == 4) {
							int forceRebAfter = (Integer) taskDetails.get("FORCE_REBOOT_AFTER");
							if (forceRebAfter != -1) {
								rebootString = I18N.getMsg("dc.common.ALLOW_USER_SKIP_SHUTDOWN_FOR",
										new Object[] { forceRebAfter });
							} else {
								rebootString = I18N.getMsg("dc.common.ALLOW_USER_SKIP_SHUTDOWN");
							}
						}
						// Only 1 selects the exclude-servers suffix. Every other value, including
						// 0, selects include-servers.
						Integer excludeServer = (Integer) taskDetails.get("EXCLUDE_SERVER");
						if (excludeServer == 1) {
							rebootString = rebootString + "["
									+ I18N.getMsg("dc.common.deploymenttemplate.exclude_servers") + "]";
						} else {
							rebootString = rebootString + "["
									+ I18N.getMsg("dc.common.deploymenttemplate.include_servers") + "]" ;
						}
					}
					cell = new PdfPCell(new Paragraph(rebootString, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// The skip-if-not-required row is added only for reboot options 1 to 4.
					// Options 1 and 3 use the reboot label, options 2 and 4 use the shutdown
					// label, and both read SKIP_REBOOT the same way.
					if ((reb_policy == 1) || (reb_policy == 3)) {
						currentcolour = PDFUtil.getNextColor(tempColor);
						tempColor = currentcolour;
						cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploytempl.skip_reboot_if_not_req"), PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						int skipEnabled = (Integer) taskDetails.get("SKIP_REBOOT");
						String skipString = I18N.getMsg("dc.common.Disabled");
						if (skipEnabled == 1) {
							skipString = I18N.getMsg("dc.common.Enabled");
						}
						cell = new PdfPCell(new Paragraph(skipString, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
					} else if ((reb_policy == 2) || (reb_policy == 4)) {
						currentcolour = PDFUtil.getNextColor(tempColor);
						tempColor = currentcolour;
						cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.skip_shutdown_if_not_req"), PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
						int skipEnabled = (Integer) taskDetails.get("SKIP_REBOOT");
						String skipString = I18N.getMsg("dc.common.Disabled");
						if (skipEnabled == 1) {
							skipString = I18N.getMsg("dc.common.Enabled");
						}
						cell = new PdfPCell(new Paragraph(skipString, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(currentcolour);
						pTable.addCell(cell);
					}
				}

				pTable.setSpacingAfter(10.0f);
				document.add(pTable);
			}

		} catch (Exception ee) {
			out.log(Level.SEVERE, "Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",
					ee);
		}

	}

}
