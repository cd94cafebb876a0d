/*
 * Renders patch management data into an iText PDF Document as full-width tables: one computer's
 * system, application and patch summaries, and one deployment task's settings, target definition,
 * scan, download and deploy results. Each section method builds its tables locally and fills them
 * from a Hashtable the caller prepared or from lists returned by PatchConfigUtil, PatchUtil and
 * related services. It then adds the tables to the Document, and catches and logs its own
 * exceptions, so a failed section is left out and the method still returns normally. The only
 * shared state is the static fonts: the constructor, reached through getInstance, rebuilds them
 * and several PDFUtil fonts from the locale's base font, so it has to run before drawing if the
 * locale fonts are to be used. setTaskDeploymentDetails picks which task sections or status
 * messages appear from the task's history, status key and operation type, while
 * setAPDTaskDeploymentDetails writes its four result sections in a fixed order.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.reports.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.inventory.InvReportsUtil;
import java.util.Iterator;
import java.util.List;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.data.ExportDataObjectService;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.lowagie.text.DocumentException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import com.lowagie.text.Rectangle;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Writes patch automation task details into PDF reports: shared fonts and colours,
 * the constructor that builds the fonts for the current locale, the singleton accessor,
 * and the choice of which task status text goes into a PDF document.
 */
/**
 * Builds the task-details section of a patch report from a Hashtable of values prepared by the
 * caller. Every table here has two columns, and cells fill rows left to right, so each label cell
 * must be followed by exactly one value cell or every later row shifts by one cell.
 *
 * Builds the PDF sections of the patch summary export. Both methods log failures at SEVERE and
 * return, so a failed section is left out of the document rather than ending the export.
 *
 * Contains Utility Methods for Patch Management PDF Export Functionalities
 *
 * This class builds the PDF tables that describe one automated patch deployment task from a
 * prepared Hashtable of display values.
 *
 * Static helpers that each add a heading, then a full-width bordered table to an iText Document
 * for one task; every table uses the same header and alternating-row styling.
 */
public class PatchPDFUtil {

    /**
     * Single shared instance, created by getInstance on its first call. The object itself carries
     * no data; creating it matters only because the constructor replaces the static fonts that
     * every section method reads.
     */
    private static PatchPDFUtil patchPDFUtil = null;

    /**
     * Fully qualified class name, used only to name the logger declared below.
     */
    static String className = PatchPDFUtil.class.getName();

    /**
     * Logger for all failures in this class. The section methods catch their exceptions and log
     * them here at SEVERE, while getPatchInfo and the two target-definition methods log at
     * WARNING. An error therefore never reaches the caller, and only the log shows why a table is
     * missing from the document.
     */
    static Logger out = Logger.getLogger(className);

    /**
     * java.awt.Color reads 0xffffff as RGB white, so every cell border set from this field is
     * drawn in white; against white row backgrounds the borders are not visible, and only the
     * coloured rows show the grid.
     */
    public static final Color BLUE_BORDER = new Color(0xffffff);
    /**
     * Public RGB colour built from 0x0A77BA. The section-title rows in this class take their
     * background from PDFUtil.rowheadercolor, not from this field.
     */
    public static final Color BLUE_BACKGROUND = new Color(0x0A77BA);


    /**
     * Bold 8-point black font for column headings and for the message body in setTaskMsg. The
     * FontFactory lookup here only supplies the starting value; the constructor replaces it with a
     * font built on the locale's base font.
     */
    public static Font black_text_bold = FontFactory.getFont("Lato", 8,
            Font.BOLD, Color.BLACK);
    /**
     * White 8-point font for the text of the coloured title rows that open the two-column tables.
     * Like the other fonts here, the constructor replaces it.
     */
    public static Font white_text_small = FontFactory.getFont("Lato",
            8, Font.NORMAL, Color.WHITE);
    /**
     * White 10-point font used only by addHeading for the section titles drawn above the
     * multi-column tables; also replaced by the constructor.
     */
    public static Font tab_title = FontFactory.getFont("Lato", 10,
            Font.NORMAL, Color.WHITE);
    
    /**
     * Rebuilds the three fonts of this class on the base font that PDFUtil picks for the current
     * locale, then overwrites four of PDFUtil's own static fonts the same way. Because all these
     * fields are static, the change reaches every PDF drawn afterwards, including tables PDFUtil
     * builds itself. Body cells here use PDFUtil.black_text_small, so this constructor also
     * decides the body-text font of these tables.
     */
    public PatchPDFUtil(){
    	// One BaseFont is shared by all seven fonts built below, so they differ only in size,
    	// style and colour.
    	BaseFont bf = PDFUtil.getBaseFontForLocale();
        black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        white_text_small= new Font(bf, 8, Font.NORMAL, Color.WHITE);
        tab_title= new Font(bf, 10, Font.NORMAL, Color.WHITE);
        
        // These assignments change PDFUtil's fonts, not this class's. Small and bold text are 8
        // point and black_text_medium is 9 point, all on the same locale base font.
        PDFUtil.black_text_small=new Font(bf, 8, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_medium=new Font(bf, 9, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        PDFUtil.white_text_small= new Font(bf, 8, Font.NORMAL, Color.WHITE);
    }
   /**
    * Creates the instance on the first call only and returns that same object afterwards. The
    * locale fonts are therefore built once, for whatever locale is current at that first call, and
    * a later locale change does not rebuild them through this method. Calling the public
    * constructor directly rebuilds them again.
    */
   public static PatchPDFUtil getInstance() {
        if(patchPDFUtil == null){
            patchPDFUtil = new PatchPDFUtil();
        }
        return patchPDFUtil;
    }
   
   /**
    * Writes the results part of a non-APD task report. It draws a scan table, then picks status
    * messages or result tables from four things: the task's latest history, its current status
    * key, its operation type, and whether direct download is enabled. Whenever the task has
    * history, taskDetails must hold an Integer under opType. Branches may combine tables and a
    * message, for example download tables followed by a downloading-in-progress message.
    */
   public static void setTaskDeploymentDetails(Document document,Long taskId, Hashtable taskDetails){
       try {
           PatchConfigUtil patchconfig = new PatchConfigUtil();
           // When no recent history id exists, the outer else branch writes only a not-started
           // message. The scan table and the status checks below run only for a non-null id.
           Long historyId = patchconfig.getRecentHistoryId(taskId);
           if(historyId != null){
               // The scan summary is written before any status test. Every report for a task with
               // history therefore starts with it, even when only a short message follows.
               setTaskScanData(document,taskId);
               // Unboxing a missing or null opType throws NullPointerException. The catch at the
               // end logs it, and the document keeps the scan table already added but nothing
               // after it.
               int operationType  = (Integer) taskDetails.get("opType");
               // Operation types 4 and 15 only report missing patches
               if(operationType == 4 || operationType == 15){
                   // The status key is read once for this branch. A null key passes the explicit
                   // null checks and falls into the final else, so it draws the missing-patch
                   // table.
                   String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
                   String title = I18N.getMsg("Missing Patches Details");
                   String msg = null;
                   // For operations 4 and 15 a running scan produces a message carrying the next
                   // execution time of this task itself, not of a child task as in the other
                   // branch.
                   if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated")){
                       String downloadTime = "";
                       Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
                       // The scheduler gives null or -1 when no run is due. The time then stays an
                       // empty string and the message is still written, with an empty time in it.
                       if(nextExecTime != null && nextExecTime != -1){
                           downloadTime = Utils.getEventTime(nextExecTime);
                       }
                       // The message joins two bundle texts with a hyphen, and the second takes
                       // downloadTime as its only argument. Example: a due run gives the scanning
                       // text, "-", then the after-scan text filled with the time formatted by
                       // Utils.getEventTime.
                       msg = I18N.getMsg("dc.common.SCANNING_IN_PROGRESS") + "-"+ I18N.getMsg("dc.patch.apd.data_available_after_scan_completed",new Object[]{downloadTime});                       
                       setTaskMsg(document,title,msg);
                   } else if(currentStatuskey!= null && currentStatuskey.equals("dc.patch.common.NO_MISSING_PATCHES")) {
                       // A no-missing-patches status replaces both title and text with the
                       // not-initiated pair, so the missing-patch table is not drawn.
                       title = I18N.getMsg("dc.patch.apd.deploy_not_initiated");
                       msg = I18N.getMsg("desktopcentral.server.patch.task.no_missing_patches_found");
                       setTaskMsg(document, title, msg);
                   }
                   else{
                       // Any other status, including null, lists the task's missing patches
                       // through setTaskMissingPatchData.
                       setTaskMissingPatchData(document,taskId);
                   }
               } else{
                   // Operation types other than 4 and 15 pass through download and deploy stages.
                   // The checks below follow that order: scan still running, nothing to deploy,
                   // then download results followed by deploy results.
                   String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
                   String title;
                   String msg;
                   if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated")){
                       // While the scan is running with direct download enabled, nothing is
                       // written after the scan table. Otherwise the message shows the next run of
                       // the child task returned by getChildTaskId rather than of taskId.
                       if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                           title = I18N.getMsg("dc.patch.xml.Download_Details");
                           String downloadTime = "";
                           Long childTask = patchconfig.getChildTaskId(taskId);
                           Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(childTask);
                           // The same null and -1 handling as in the other branch: no due run
                           // leaves downloadTime empty, and the message is still written.
                           if(nextExecTime != null && nextExecTime != -1){
                               downloadTime = Utils.getEventTime(nextExecTime);
                           }
                           msg = I18N.getMsg("dc.common.SCANNING_IN_PROGRESS") + "-"+ I18N.getMsg("dc.patch.apd.data_available_after_scan_completed",new Object[]{downloadTime});
                           setTaskMsg(document,title,msg);
                       }
                   }
                   else if(currentStatuskey != null && (currentStatuskey.equals("dc.patch.util.no_resource_found")
                           || currentStatuskey.equals("dc.patch.util.no_missing_patches_found") 
                           || currentStatuskey.equals("dc.patch.util.missing_patches_not_approved") 
                           || currentStatuskey.equals("dc.patch.util.missing_patches_not_before_time")
                           || currentStatuskey.equals("dc.patch.common.NO_MISSING_PATCHES"))){
                       // Five status keys lead here, and all of them give the same not-initiated
                       // title and no-missing-patches text. Only for operation 8 with direct
                       // download disabled does the title change to the download-details title.
                       title = I18N.getMsg("dc.patch.apd.deploy_not_initiated");
                       msg = I18N.getMsg("desktopcentral.server.patch.task.no_missing_patches_found");
                       if(!PatchUtil.getInstance().isDSDirectDownloadEnabled() && operationType == 8){
                           title = I18N.getMsg("dc.patch.xml.Download_Details");
                       }
                       setTaskMsg(document, title, msg);
                   } else {
                           // The download and dependent-file tables are drawn only when direct
                           // download is disabled. They always come before any deploy output for
                           // the same task, in the order download table, then dependent files.
                           if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                               setTaskDownloadData(document,taskId);
                               setTaskDependentFilesFailedData(document,taskId);
                           }
                       // Only operations 9, 10 and 16 continue to deploy output. Other types, 8
                       // among them, end with the download tables, or with nothing further when
                       // direct download is enabled.
                       if(operationType == 9 || 
                               operationType == 10 ||
                               operationType == 16) {
                           // While patches are still downloading, a message with the
                           // system-details title takes the place of the deploy tables.
                           if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.download_initiated")){
                               title = I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE");
                               msg = I18N.getMsg("dc.patch.apd.patch_download_inprogress") + "-" +  I18N.getMsg("dc.patch.apd.deployment_initiated_after_download");
                               setTaskMsg(document,title,msg);
                           } else {
                               // The task collection status decides the rest. A value of 1 gives
                               // an awaiting-deployment message and 15 gives a download-failed
                               // message. Any other value draws the per-computer deploy table and
                               // then the per-patch deploy table, in that order.
                               int taskCollStatus = patchconfig.gettaskCollectionStatus(taskId);
                               if(taskCollStatus == 1){
                                   title = I18N.getMsg("dc.patch.apd.awaiting_deployment");
                                   msg = I18N.getMsg("dc.patch.apd.deployment_initiate_manually");
                                   setTaskMsg(document, title, msg);
                               } else if(taskCollStatus == 15){
                                   title = I18N.getMsg("dc.patch.apd.deploy_not_initiated");
                                   msg = I18N.getMsg("dc.patch.util.dloadfailedremarks");
                                   setTaskMsg(document, title, msg);
                               } else {
                                   setTaskDeployData(document,taskId);
                                   setTaskPatchDeployData(document,taskId);
                               }
                           }
                       }
                   }
               }
           } else {
               // For a task with no history, only a not-started block is written. It carries the
               // task's next scheduled run, or an empty time when the scheduler reports none.
               String title = I18N.getMsg("dc.patch.apd.NOT_STARTED");
               String msg;
               String nextTime = "";
               Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
               if(nextExecTime != null && nextExecTime != -1){
                   nextTime = Utils.getEventTime(nextExecTime);
               }
               msg = I18N.getMsg("dc.patch.apd.data_available_after_scan_starts",new Object[]{nextTime});
               setTaskMsg(document,title,msg);
           }
       }
       catch (Exception ee)
       {
           // Any failure in the branches above, such as a ClassCastException on opType, ends the
           // method here. Tables and messages added before the failure stay in the document.
           out.log(Level.SEVERE,"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",ee);
       }

   }

	/*
	 * Writes the task details to the PDF document. For patch deployment tasks the
	 * patch criteria are added, and for some of them the deployment settings too.
	 */
	public static void setTaskDetails(Document document, Hashtable taskDetails) {
		// Draws up to three two-column tables. General task details are always drawn, patch
		// criteria for operation types 8, 9, 10 and 16, and deployment settings for 9, 10 and 16.
		// Each table is added to the document as soon as it is complete, so a failure while
		// building a later table leaves the earlier ones in place.
		try {
			int operationType = 0;
			// Relative widths of 50:50 give label and value equal halves. This same array is
			// reused for every table built in this method.
			float[] columnWidth = { 50, 50 };
			PdfPTable pTable = new PdfPTable(2);
			pTable.setWidthPercentage(100);
			pTable.setWidths(columnWidth);
			// The title cell spans both columns, so it fills a whole row, and the label/value
			// pairs that follow each start on a fresh row.
			PdfPCell cell = new PdfPCell(new Paragraph(
					I18N.getMsg("desktopcentral.admin.viewTaskStatusPage.taskDetails"), white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
			pTable.addCell(cell);
			// Row colours are set by hand. Both cells of a row share one colour, starting with
			// white and switching to oddrowcolor on each new row, so the six detail rows come out
			// white, odd, white, odd, white, odd.
			Color currentcolour = PDFUtil.WHITE;
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TASK_NAME"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(currentcolour);
			pTable.addCell(cell);
			// Values are cast to String, and a value of another type throws ClassCastException.
			// Because this table is only added to the document after all six rows are built, none
			// of it appears in that case.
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
			// 10 points of space below the table keep it apart from the next section. The same
			// spacing follows every table in this method.
			pTable.setSpacingAfter(10.0f);
			document.add(pTable);
			// Patch criteria
			operationType = (Integer) taskDetails.get("opType");
			// opType is read only after the details table is added, so a missing value still lets
			// that table print before the NullPointerException is caught. Types 8, 9, 10 and 16
			// get the criteria table. Every other type stops after the details table, because the
			// settings check further down covers a subset of this list.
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
				// platFormID is optional here and defaults to 1. The label is Mac for 2 and Linux
				// for 3; every other value, 1 included, gets the Microsoft label.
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
				// msAppType must be present. A value of 1 appends an included marker, 2 an
				// excluded marker, and any other value no marker. Example: value 2 gives the apps
				// label followed by "(", the excluded text and ")".
				int msAppType = (Integer) taskDetails.get("msAppType");
				String msAppTypeString = "";
				if (msAppType == 1) {
					msAppTypeString = "(" + I18N.getMsg("dc.patch.apd.included") + ")";
				} else if (msAppType == 2) {
					msAppTypeString = "(" + I18N.getMsg("dc.common.EXCLUDED") + ")";
				}
				// The apps row repeats the platform choice made for the updates row, so both rows
				// name the same platform.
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
				// When msApplications is present, its list is shown instead of
				// msApplicationsShown.
				String msApplications = (String) taskDetails.get("msApplicationsShown");
				if (taskDetails.get("msApplications") != null) {
					msApplications = (String) taskDetails.get("msApplications");
				}
				cell = new PdfPCell(new Paragraph(msApplications, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				
				// The third-party severities row is white again, continuing the hand-set
				// alternation after the odd apps row.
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
				// The same marker scheme as msAppType, applied to third-party applications;
				// tpAppType must be present because it is unboxed.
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
				String tpApplications = (String) taskDetails.get("tpApplicationsShown");
				if (taskDetails.get("tpApplications") != null) {
					tpApplications = (String) taskDetails.get("tpApplications");
				}
				cell = new PdfPCell(new Paragraph(tpApplications, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(currentcolour);
				pTable.addCell(cell);
				// A PATCHES_APPROVED_BEFORE of -1 leaves out the delay row, and any other value
				// adds it. DATE_TYPE 0 and 1 choose between two wordings; any other DATE_TYPE
				// writes an empty value cell, so the label still has its partner. Example:
				// DATE_TYPE 0 with 7 gives the approved-patch text, " 7 ", then the days text.
				if ((Integer) taskDetails.get("PATCHES_APPROVED_BEFORE") != -1) {
					currentcolour = PDFUtil.WHITE;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.delay_dep"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					String delayDepStr = "";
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

				// The deployment settings table is built for operations 9, 10 and 16 only;
				// operation 8 ends after the criteria table.
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(columnWidth);
				cell = new PdfPCell(
						new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_SETTINGS"), white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
				pTable.addCell(cell);
				// TEMPLATE_ID is compared with equals against the String "-1". A String "-1" shows
				// the five preformatted rows, and any other value, an Integer -1 included, takes
				// the template branch. A missing key throws NullPointerException here, and the
				// settings table is left out.
				if (taskDetails.get("TEMPLATE_ID").equals("-1")) {
					// The five custom-setting values come as preformatted strings, and their
					// colours alternate by hand as in the details table.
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
					// In the template branch each row takes its colour from PDFUtil.getNextColor
					// applied to the previous row's colour, kept in tempColor. Optional rows can
					// therefore be added or skipped without setting colours by hand.
					currentcolour = PDFUtil.WHITE;
					Color tempColor = currentcolour;
					// This label is a literal English string, not a bundle message, as are the
					// Enabled, Disabled, notification and Minutes texts further down.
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
					// INSTALL_OPTION values 3, 2 and 1 each select their own text, and any other
					// value shows "--". A null value throws on the first == comparison, because
					// the Integer is unboxed.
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
					// The week and day schedules come as single strings under WINDOW_WEEKS and
					// WINDOW_DAYS, so this method shows one window. setAPDTaskDetails lists
					// several windows from WINDOW_DETAILS instead.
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
					// The install window reads start, the localized "and", then stop. String
					// concatenation turns a missing start or stop into the text "null" rather than
					// throwing.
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
					// ENABLE_STAGING of 1 shows Enabled and anything else Disabled; a null value
					// throws on unboxing.
					Integer staging = (Integer) taskDetails.get("ENABLE_STAGING");
					String stagingEnable = "Disabled";
					if (staging == 1) {
						stagingEnable = "Enabled";
					}
					cell = new PdfPCell(new Paragraph(stagingEnable, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(currentcolour);
					pTable.addCell(cell);
					// No getNextColor call comes before this row, so it keeps the staging row's
					// background colour.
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
					// ENABLE_PRE_NOTIFY 0 adds one row stating that notification is disabled. Any
					// other value adds instead the skip-deployment row, the optional timeout rows
					// and the progress row.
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
						// SKIP_DEPLOYMENT 1 allows skipping. If FORCE_DEPLOY_AFTER is not -1, the
						// text carries that count as its argument; with -1 the no-limit text is
						// used. Any other value shows the restrict-user text. Example: 1 with 3
						// gives the skip-for text filled with 3.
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
						// The notification timeout row and the optional idle row appear only when
						// skipping is allowed. DEPLOY_SKIP_TIMEOUT must then be present, and an
						// IDLE_TIMEOUT of -1 leaves out the idle row. Example: a timeout of 15
						// gives "15 (Minutes)".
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
						// SHOW_PROGRESS of 1 shows the show-progress text, and any other value
						// shows the hide text.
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
					// The default text is do-not-reboot. REBOOT_OPTION 5 keeps that text with no
					// suffix. Options 1 and 2 use the Fore_reboot and Fore_shutdoown texts with
					// REBOOT_TIME minutes; 3 and 4 use the skip texts, with FORCE_REBOOT_AFTER
					// when it is not -1. Any other value keeps the default text but still gets the
					// server suffix.
					String rebootString = I18N.getMsg("desktopcentral.config.windowsInstaller.addConfig.Do_Not_Reboot");
					Integer reb_policy = (Integer) taskDetails.get("REBOOT_OPTION");
					if (reb_policy != 5) {
						if (reb_policy == 1) {
							rebootString = I18N.getMsg("dc.admin.patch.schTask.Fore_reboot");
							// Example: option 1, REBOOT_TIME 10 and EXCLUDE_SERVER 1 give the
							// Fore_reboot text, ", ", the minutes-after-deployment text filled
							// with 10, then "[", the exclude_servers text and "]".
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
						// The bracketed suffix shows the exclude_servers text when EXCLUDE_SERVER
						// is 1 and the include_servers text for any other value.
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
					// A skip-if-not-required row follows only for options 1 and 3, with reboot
					// wording, or 2 and 4, with shutdown wording. Both read SKIP_REBOOT, where 1
					// shows Enabled.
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
			// Any exception here is logged with the same text setTaskDeploymentDetails uses, for
			// example a ClassCastException from a value of the wrong type. Tables added before the
			// failure remain in the document.
			out.log(Level.SEVERE, "Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",
					ee);
		}

	}

    /**
     * Writes one two-column table for a single computer: its name, operating system, service pack
     * and language from getOSDetails, health, IP, the namespace under the netBiosName label,
     * remote office, last logged-on user and last successful scan. Each optional lookup has a
     * fallback text, so every label keeps a value cell and the rows stay paired.
     */
    public static void setSystemDetails(Document document,Long resourceID)
    {
        PatchUtil patchutil =null;
        try
        {
            patchutil = PatchUtil.getInstance();
            // getOSDetails supplies OperatingSystem, ServicePack and OSLanguage, which are cast to
            // String without the fallbacks used for the lookups further down.
            Hashtable resourceDetails = patchutil.getOSDetails(resourceID);
            float[] widths ={50f,50f};
            // Width percentage and spacing are set near the end, just before the table is added.
            PdfPTable pTable = new PdfPTable(2);
            pTable.setWidths(widths);
            PdfPCell cell = null;
            Color colour = null;

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SYSTEM_DETAILS"),white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(2);
            pTable.addCell(cell);

            // Rows alternate white and oddrowcolor by hand, and both cells of a row share their
            // colour.
            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.NAME"),PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            String nameOfRes = SYMClientUtil.getNameOfResource(resourceID);
            cell = new PdfPCell(new Paragraph(nameOfRes,PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("OperatingSystem"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SERVICE_PACK"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("ServicePack"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LANGUAGE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph((String)resourceDetails.get("OSLanguage"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.HEALTH_STATUS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // A null health status shows the not-applicable text instead.
            String health = patchutil.getResourceHealthStatus(resourceID);
            if(health !=null)
                cell = new PdfPCell(new Paragraph(health, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph (I18N.getMsg("desktopcentral.common.not_applicable"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.IP_ADDRESS"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // An IP that is null or empty shows "--". The namespace and remote-office lookups
            // below test only for null, so an empty string there gives an empty cell.
            String resIP = SoMUtil.getInstance().getResourceIP(resourceID);
            if(resIP != null && !resIP.equals(""))
                cell = new PdfPCell(new Paragraph(resIP, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.common.netBiosName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String nameSpace = SoMUtil.getInstance().getNameSpaceForResourceID(resourceID);
            if(nameSpace !=null)
                cell = new PdfPCell(new Paragraph(nameSpace, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            String remoteOffcieName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
            if(remoteOffcieName !=null)
                cell = new PdfPCell(new Paragraph(remoteOffcieName, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.common.loggedOnUser"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // The last logged-on user comes from InvReportsUtil; when it is null, the
            // not-applicable text is shown, as for health.
            String lastLoggedUserName =  InvReportsUtil.getInstance().getUserName(resourceID);
            if(lastLoggedUserName !=null)
                cell = new PdfPCell(new Paragraph(lastLoggedUserName, PDFUtil.black_text_small));
            else
                cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.common.not_applicable"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            // A scan time of 0 shows "--", and any other value is formatted by Utils.getEventTime.
            // A null Long throws at longValue; the catch logs it and the whole table is left out.
            Long lastScanTime = patchutil.getLastSuccessfulScanTime(resourceID);
            if(lastScanTime.longValue()!= 0L)
            {
                Utils utils = new Utils();
                cell = new PdfPCell(new Paragraph(Utils.getEventTime(lastScanTime), PDFUtil.black_text_small));
            }
            else
                cell = new PdfPCell(new Paragraph("--", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            pTable.setWidthPercentage(100f);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        }
        catch(Exception ex)
        {
            out.log(Level.SEVERE,"Patch Management : Application and Patch Summary Export PDF : Exception occured while setting System data",ex);
        }
    }

    /**
     * Writes the patch summary table for one computer, or the declined-patch summary when
     * forDeclined is true. A taskId of -1 lists all the computer's patches, and any other id
     * narrows them to that task. When getPatchInfo returns an empty list nothing is written, not
     * even the title row.
     */
    public static void setPatchData(Document document,Long resourceID,long taskId, String tabSelection, Boolean forDeclined)
    {
        try
        {
            List patchList = getPatchInfo(resourceID, taskId, tabSelection, forDeclined);
            if(!patchList.isEmpty())
            {
                // Relative widths 8:10:50:12:8:12 over six columns give the description half the
                // table width.
                float[] widths ={8f,10f,50f,12f,8f,12f};
                PdfPTable pTable = new PdfPTable(6);
                pTable.setWidths(widths);

                PdfPCell cell = null;
                Color colour   = null;

                String title = I18N.getMsg("dc.patch.patchsummary.Patch_Summary");
                // forDeclined is unboxed here, and only when the list is not empty. A null value
                // then throws NullPointerException and the section is skipped.
                if(forDeclined)
                    title = I18N.getMsg("dc.patch.patchsummary.Declined_Patch_Summary");
                cell = new PdfPCell(new Paragraph(title,white_text_small));
                cell.setBackgroundColor(PDFUtil.rowheadercolor);
                cell.setBorderColor(PDFUtil.rowheadercolor);
                cell.setColspan(6);
                pTable.addCell(cell);

                // The column-heading row uses oddrowcolor and bold text, while data rows start
                // from white, so the first data row looks different from the headings.
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_STATUS"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_TYPE"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                Iterator iter = patchList.iterator();
                int i=0;
                while(iter.hasNext())
                {
                    // i counts data rows from 1, so odd rows are white and even rows oddrowcolor.
                    // Example: the third patch gets white and the fourth gets oddrowcolor.
                    i++;
                    colour = PDFUtil.WHITE;
                    if(i%2 ==0 )
                    {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable detailHash = (Hashtable)iter.next();

                    // PATCH_ID holds the Long taken from the Patch row, so it goes through
                    // toString; the other five values are Strings built by getPatchInfo.
                    cell = new PdfPCell(new Paragraph(detailHash.get("PATCH_ID").toString(),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("BULLETINID"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("DESCRIPTION"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("PATCH_STATUS"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("SEVERITY"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)detailHash.get("PATCH_TYPE"),PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100f);
                pTable.setSpacingAfter(10f);
                document.add(pTable);
            }
        }
        catch(Exception ex)
        {
            out.log(Level.SEVERE,"Patch Management : Application and Patch Summary Export PDF : Exception occured while setting patch data",ex);
        }
    }

    /**
     * Writes the application summary for one computer. It has a totals row, an operating-system
     * row, then one row per product from the first list and one per product from the second. A
     * declined column is added only when the computer has declined patches. taskId and
     * tabSelection are passed on to PatchUtil to filter the counts.
     */
    public static void setApplicationData(Document document, Long resourceID, Long taskId, String tabSelection) {

        PatchUtil patchutil = null;
        try {
            patchutil = PatchUtil.getInstance();
            // osDetails supplies both the totals (TotalMissing, TotalAvailable, TotalDeclined) and
            // the operating-system row (productName, SPNAME, vendorName, Missing, Available,
            // Declined). The counts are shown through toString, so they may be numbers or text.
            Hashtable osDetails = patchutil.getOSPatches(resourceID, taskId, tabSelection);

            int appType = 0;
            // appType 0 fills the list printed first, and appType 1 fills the list printed after
            // it.
            List microsoftProList = patchutil.getProductSummaryList(resourceID, appType, taskId, tabSelection);
            appType = 1;
            List nonmicrosoftProList = patchutil.getProductSummaryList(resourceID, appType, taskId, tabSelection);
            Color colour;

            int appColumnCount = 4;
            // TotalDeclined is parsed from its text form, so it must be a number or an integer
            // string, and a value above 0 adds a fifth column. Example: 0 declined keeps four
            // columns with widths 40:20:20:20, and 2 declined gives five columns with widths
            // 40:15:15:15:15.
            if (Integer.parseInt(osDetails.get("TotalDeclined").toString()) > 0) {
                appColumnCount = 5;
            }

            float widths[];
            if (appColumnCount == 4) {
                widths = new float[]{40, 20, 20, 20};
            } else {
                widths = new float[]{40, 15, 15, 15, 15};
            }
            // Every data row below adds exactly appColumnCount cells, guarded by the same == 5
            // checks, so the rows stay aligned with the headings.
            PdfPTable pTable = new PdfPTable(appColumnCount);
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.applicationlist.Application_Summary"), white_text_small));
            cell.setBackgroundColor(PDFUtil.rowheadercolor);
            cell.setBorderColor(PDFUtil.rowheadercolor);
            cell.setColspan(5);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PRODUCT_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.VENDOR_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.patch.declined_patches"), black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }

            // The totals row is white. Its vendor cell holds an empty paragraph that only fills
            // the column.
            colour = PDFUtil.WHITE;
            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.applicationlist.All_Products"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph("", PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("TotalMissing").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("TotalAvailable").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(osDetails.get("TotalDeclined").toString(), PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }

            // The operating-system row uses oddrowcolor and joins productName, a space, SPNAME and
            // the literal "(OS)".
            colour = PDFUtil.oddrowcolor;
            cell = new PdfPCell(new Paragraph((String) osDetails.get("productName") +  " " + (String) osDetails.get("SPNAME") +"(OS)" , PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph((String) osDetails.get("vendorName"), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("Missing").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(osDetails.get("Available").toString(), PDFUtil.black_text_small));
            cell.setBorderColor(BLUE_BORDER);
            cell.setBackgroundColor(colour);
            pTable.addCell(cell);
            if (appColumnCount == 5) {
                cell = new PdfPCell(new Paragraph(osDetails.get("Declined").toString(), PDFUtil.black_text_small));
                cell.setBorderColor(BLUE_BORDER);
                cell.setBackgroundColor(colour);
                pTable.addCell(cell);
            }

            // i is shared by both product loops, so the alternation carries on from the first list
            // into the second. Example: three products in the first list come out white, odd,
            // white, and the first product of the second list gets oddrowcolor. Product row 1 is
            // white, unlike the OS row above it.
            int i = 0;
            if (microsoftProList != null && microsoftProList.size() > 0) {
                Iterator iter = microsoftProList.iterator();
                while (iter.hasNext()) {
                    i++;
                    colour = PDFUtil.WHITE;
                    if (i % 2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable detailHash = (Hashtable) iter.next();
                    // productName and SpName are joined with a space. String concatenation writes
                    // a missing value as the text "null".
                    cell = new PdfPCell(new Paragraph((String) detailHash.get("productName") + " " + (String) detailHash.get("SpName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) detailHash.get("vendorName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Missing").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Available").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                    if (appColumnCount == 5) {
                        cell = new PdfPCell(new Paragraph(detailHash.get("Declined").toString(), PDFUtil.black_text_small));
                        cell.setBorderColor(BLUE_BORDER);
                        cell.setBackgroundColor(colour);
                        pTable.addCell(cell);
                    }
                }
            }


            // Same row layout as the first list, with i continuing from where the first loop
            // stopped.
            if (nonmicrosoftProList != null && nonmicrosoftProList.size() > 0) {
                Iterator iter1 = nonmicrosoftProList.iterator();
                while (iter1.hasNext()) {
                    i++;
                    colour = PDFUtil.WHITE;
                    if (i % 2 == 0) {
                        colour = PDFUtil.oddrowcolor;
                    }
                    Hashtable detailHash = (Hashtable) iter1.next();
                    cell = new PdfPCell(new Paragraph((String) detailHash.get("productName") + " " + (String) detailHash.get("SpName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String) detailHash.get("vendorName"), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Missing").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph(detailHash.get("Available").toString(), PDFUtil.black_text_small));
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setBackgroundColor(colour);
                    pTable.addCell(cell);
                    if (appColumnCount == 5) {
                        cell = new PdfPCell(new Paragraph(detailHash.get("Declined").toString(), PDFUtil.black_text_small));
                        cell.setBorderColor(BLUE_BORDER);
                        cell.setBackgroundColor(colour);
                        pTable.addCell(cell);
                    }
                }
            }
            // Full page width and 10 points below, as for the other summary tables.
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            document.add(pTable);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Application and Patch Summary Export PDF : Exception occured while setting application data", ex);
        }
    }

    /**
     * Collects display rows for one computer's patches, missing patches first and then the rest.
     * Each row is a Hashtable holding PATCH_ID, BULLETINID, SEVERITY, PATCH_STATUS, DESCRIPTION
     * and PATCH_TYPE. On any exception it logs a warning and returns what it has gathered. A
     * failure inside the loop therefore returns only the missing rows built so far, because the
     * other rows are appended after the loop.
     */
    private static List getPatchInfo(long resourceID, long taskId, String tabSelection, Boolean forDeclined) {
        out.log(Level.FINE, "Patch Management : Entered into getPatchInfo()");
        List patchDetailsList = new ArrayList();
        List installPatchDetailsList = new ArrayList();
        try {
            ExportDataObjectService exportDOService = new ExportDataObjectService();
            // The map goes from patch id to status id for the resource, and forDeclined selects
            // which patches it holds. Its keys drive every later lookup.
            HashMap affPatchIdStatusHash = exportDOService.getAffPatchIdStatusHashForRes(resourceID, forDeclined);

            //Getting PatchInfo by passing AffectedPatchs Ids
            Object[] patchIds = new Object[affPatchIdStatusHash.size()];
            // The keys are copied into an Object array in the map's iteration order, the form that
            // getAPDPatchesForTask and getPatchesInfo take.
            Set keyset = affPatchIdStatusHash.keySet();
            Iterator iter = keyset.iterator();
            int count = 0;
            while (iter.hasNext()) {
                patchIds[count] = iter.next();
                count++;
            }

            // A taskId of -1 keeps every patch of the resource. Any other id replaces the array
            // with the task's APD patches for tabSelection.
            if (taskId != -1) {
                List affectedPatchList = PatchUtil.getInstance().getAPDPatchesForTask(taskId, patchIds, tabSelection);
                patchIds = affectedPatchList.toArray();
            }
            // One DataObject carries the Patch, PatchDetails and PMPatchType rows. The loop walks
            // the Patch rows and picks the matching rows of the other two tables by PATCHID.
            DataObject patchInfoDO = EPMDataProvider.getInstance().getPatchesInfo(patchIds);
            if (!patchInfoDO.isEmpty()) {
                Iterator itr = patchInfoDO.getRows("Patch");
                while (itr.hasNext()) {
                    Row patchRow = (Row) itr.next();
                    Hashtable patchHash = new Hashtable();
                    Long patchId = (Long) patchRow.get("PATCHID");
                    patchHash.put("PATCH_ID", patchRow.get("PATCHID"));
                    patchHash.put("BULLETINID", patchRow.get("BULLETINID"));
                    // The I18N column holds a bundle key, which is translated here to give the
                    // severity text.
                    patchHash.put("SEVERITY", I18N.getMsg(patchRow.get("I18N").toString()));

                    // status 202 marks a missing patch
                    int statusId = (Integer) affPatchIdStatusHash.get(patchId);
                    // The status comes from the map by the Long PATCHID. A patch in the DataObject
                    // but missing from the map gives null, and unboxing it throws into the catch.
                    if (statusId == PatchUtil.MISSING) {
                        patchHash.put("PATCH_STATUS", I18N.getMsg("dc.common.MISSING"));
                    } else {
                        patchHash.put("PATCH_STATUS", I18N.getMsg("dc.common.INSTALLED"));
                    }

                    //Getting PatchDetailsRow for the patchId 
                    String desc = "";
                    // PatchDetails may have no row for a patch; the description then stays an
                    // empty string rather than failing.
                    Criteria patchDetailCrit = new Criteria(Column.getColumn("PatchDetails", "PATCHID"), patchId, QueryConstants.EQUAL);
                    Row patchDetailsRow = patchInfoDO.getRow("PatchDetails", patchDetailCrit);
                    if (patchDetailsRow != null) {
                        desc = (String) patchDetailsRow.get("DESCRIPTION");
                    }
                    patchHash.put("DESCRIPTION", desc);

                    Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "PATCHID"), patchId, QueryConstants.EQUAL);
                    // PMPatchType, unlike PatchDetails, is read without a null check, so a patch
                    // with no type row throws NullPointerException into the catch. TYPE is parsed
                    // from its text form; 2 takes the Third_Party text and any other value takes
                    // the os_Apps text.
                    Row patchTypeRow = patchInfoDO.getRow("PMPatchType", patchTypeCrit);
                    int type = Integer.parseInt(patchTypeRow.get("TYPE").toString());
                    // type 2 is a third party patch
                    if (type != 2) {
                        patchHash.put("PATCH_TYPE", I18N.getMsg("desktopcentral.patch.deviceInventory.os_Apps"));
                    } else {
                        patchHash.put("PATCH_TYPE", I18N.getMsg("dc.patch.configutil.Third_Party"));
                    }
                    // Rows are split by status so that the final list puts every missing patch
                    // before the others, whatever order the DataObject returns them in.
                    if (statusId == PatchUtil.MISSING) {
                        patchDetailsList.add(patchHash);
                    } else {
                        installPatchDetailsList.add(patchHash);
                    }
                }
                // The non-missing rows are appended only after the loop, which keeps the
                // missing-first order.
                patchDetailsList.addAll(installPatchDetailsList);
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Patch Management : SQLException while getting patch Info", ex);
        }
        return patchDetailsList;
    }

    /**
     * Writes a titled message block: a heading from addHeading, then a one-column table holding
     * the message on white. setTaskDeploymentDetails uses it for each status it reports as text
     * instead of a table.
     */
    public static void setTaskMsg(Document doc, String title, String message) {
        try {
            addHeading(doc, title);
            PdfPTable pTable = new PdfPTable(1);
            // A single relative width of 100 gives the one cell the whole table, which
            // setWidthPercentage(100) stretches across the page.
            float widths[] = new float[]{100};
            pTable.setWidths(widths);

            // The message is set in black_text_bold, the same font as column headings, so it
            // stands out from ordinary body text.
            PdfPCell cell = new PdfPCell(new Paragraph(message, black_text_bold));
            cell.setBackgroundColor(PDFUtil.WHITE);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);

        } catch (DocumentException e2) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting Message Info", e2);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting Message Info", ex);
        }
    }

    /**
     * Writes the scan summary for a non-APD task: a heading, a bold column-heading row, then one
     * row per computer from PatchConfigUtil.getScanDetails. An empty list still produces the
     * heading and the column headings.
     */
    public static void setTaskScanData(Document doc, Long taskId) {
        try {
            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.TASK_SCAN_SUMMARY"));
            PdfPTable pTable = new PdfPTable(7);
            // Relative widths 15:15:15:15:10:15:15 sum to 100 and give scan time the narrowest
            // column.
            float widths[] = new float[]{15, 15, 15, 15, 10, 15, 15};
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SCAN_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Scan_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_CONTACT_TIME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Scan_Remarks"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            // Each Hashtable must hold compName, domainName, osName, scanStatus, scanTime,
            // lastContactTime and scanRemarks as Strings. A value of another type throws
            // ClassCastException, and the table is not added, though the heading already is.
            List scanDetailList = new PatchConfigUtil().getScanDetails(taskId);

            int i = 0;
            for (Iterator iterator = scanDetailList.iterator(); iterator.hasNext();) {
                // The row counter starts at 1, so odd rows are white and even rows oddrowcolor.
                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                Hashtable scanDetailHash = (Hashtable) iterator.next();
                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("osName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("lastContactTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanRemarks"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        } catch (SyMException e1) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", e1);
        } catch (DocumentException e2) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", e2);
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting scan info", ex);
        }
    }

    /**
     * Draws a section title as a one-row, one-column table with the header background, no border,
     * and the 10-point white tab_title font. The 10 points of space above separate it from the
     * previous table, and the section that follows supplies its own spacing below.
     */
    public static void addHeading(Document doc, String heading){
        try {
            PdfPTable t =  new PdfPTable(1);
        
            PdfPCell c = new PdfPCell(new Paragraph(heading,tab_title));
            c.setBackgroundColor(PDFUtil.rowheadercolor);
            c.setColspan(1);
            // Rectangle.NO_BORDER removes all four borders, so only the coloured background marks
            // the title.
            c.setBorder(Rectangle.NO_BORDER);
            t.addCell(c);
            t.setWidthPercentage(100);
            t.setSpacingBefore(10);
            doc.add(t); 
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while adding heading", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception while adding heading for ", ex);
        }
    }

    /**
     * Writes the patch download summary for a non-APD task: a heading, seven column headings, then
     * one row per patch from getDownloadDetails. It leaves 20 points below the table, twice the 10
     * used by most sections.
     */
    public static void setTaskDownloadData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            addHeading(doc,I18N.getMsg("dc.patch.apd.graph.PATCH_DOWNLOAD_SUMMARY"));

            t = new PdfPTable(7);
            // Relative widths 15:10:15:15:15:15:15 sum to 100, and the bulletin column is the
            // narrowest.
            float[] widths = new float[] { 15f, 10f, 15f, 15f, 15f, 15f, 15f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Download_Time"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve download data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // The list is read after the column headings are built, so a SyMException from
            // getDownloadDetails drops the table while the heading from addHeading is already in
            // the document.
            List downloadDetailList = patchConfigUtil.getDownloadDetails(taskId);
            Iterator it = downloadDetailList.iterator();
            int count = 0;
            Hashtable downloadDetailHash;
            // count reaches 1 on the first row, so odd rows are white and even rows oddrowcolor.
            while(it.hasNext()){
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                downloadDetailHash = (Hashtable) it.next();

                // patchId goes through toString and so may be any non-null object; the other six
                // values must be Strings.
                c = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("description"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("dloadStatus"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("size"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            t.setWidthPercentage(100);
            t.setSpacingAfter(20);
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
    }

    /**
     * Writes the missing-patch list of a task: a heading, six column headings, then one row per
     * patch. setTaskDeploymentDetails calls it for operation types 4 and 15.
     */
    public static void setTaskMissingPatchData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            addHeading(doc,I18N.getMsg("dc.patch.apd.graph.MISSING_PATCH_DETAILS"));

            t = new PdfPTable(6);
            // Widths 7:8:43:15:7:10 sum to 90. iText treats them as proportions, so the
            // description still gets 43/90 of the table width.
            float[] widths = new float[] { 7f, 8f, 43f, 15f, 7f, 10f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_TYPE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.RELEASE_DATE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve missing patch data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // The list comes from getMissingPatchDetails, and each Hashtable holds patchId,
            // bulletinId, description, patchtype, severity and releasetime.
            List downloadDetailList = patchConfigUtil.getMissingPatchDetails(taskId);
            Iterator it = downloadDetailList.iterator();
            int count = 0;
            Hashtable downloadDetailHash;
            while(it.hasNext()){
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                downloadDetailHash = (Hashtable) it.next();

                c = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("description"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("patchtype"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) downloadDetailHash.get("severity"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                // releasetime is shown through toString, so it may be text or another object; a
                // null value throws NullPointerException and the section is dropped after its
                // heading.
                c = new PdfPCell(new Paragraph(downloadDetailHash.get("releasetime").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            t.setWidthPercentage(100);
            t.setSpacingAfter(10);
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
    }

    /**
     * Writes one row per computer with its missing, installed and failed patch counts and its
     * deploy status, from getDeployDetails. setTaskDeploymentDetails draws it first and the
     * per-patch table from setTaskPatchDeployData right after it.
     */
    public static void setTaskDeployData(Document doc, Long taskId){
        try {
            PdfPTable t  = null;
            PdfPCell c = null;

            addHeading(doc,I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE"));

            t = new PdfPTable(7);
            // Widths 15:13:15:14:14:14:15 sum to 100; the domain column is the narrowest.
            float[] widths = new float[] { 15f, 13f, 15f, 14f, 14f, 14f, 15f };
            t.setWidths(widths);
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_PATCHES"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Failed_Patches"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);
            
            c = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOY_STATUS"), black_text_bold));
            c.setBackgroundColor(PDFUtil.oddrowcolor);
            c.setBorderColor(BLUE_BORDER);
            c.setColspan(1);
            t.addCell(c);

            //Retrieve deploy data to display in PDF tab
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // Each Hashtable holds compName, domainName, branchOffice and deployStatus as Strings.
            // The three counts may be any non-null object, since they are shown through toString.
            List scanDetailList = patchConfigUtil.getDeployDetails(taskId);
            Iterator it = scanDetailList.iterator();
            int count = 0;
            Hashtable scanDetailHash;
            while(it.hasNext()){
                count = count+1;
                Color colour;
                if(count%2==0){
                    colour = PDFUtil.oddrowcolor;
                }else{
                    colour = PDFUtil.WHITE;
                }
                scanDetailHash = (Hashtable) it.next();

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("branchOffice"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("missingCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("installedCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph(scanDetailHash.get("failedCount").toString(), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);

                c = new PdfPCell(new Paragraph((String) scanDetailHash.get("deployStatus"), PDFUtil.black_text_small));
                c.setBackgroundColor(colour);
                c.setBorderColor(BLUE_BORDER);
                c.setColspan(1);
                t.addCell(c);
            }

            t.setWidthPercentage(100);
            t.setSpacingAfter(10);
            doc.add(t);  
        } catch (SyMException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }catch (DocumentException ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }catch (Exception ex) {
           out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting system deploy info", ex);
        }
    }

     /*
     Adds the patch deployment details of the given task as a table to the document.
     @param doc
     @param taskId
     */
    public static void setTaskPatchDeployData(final Document doc, final Long taskId){
        // Writes one row per patch with the number of systems where it is missing, installed or
        // failed, from getPatchDeployDetails. It uses the same heading, column-heading and
        // alternating-row layout as the other result tables.
        try{
            addHeading(doc,I18N.getMsg("dc.patch.apd.PATCH_DETAILS_TITLE"));
            final PdfPTable pTable = new PdfPTable(7);
            // Widths 15:15:15:10:15:15:15 sum to 100, and severity gets the narrowest column.
            final float[] widths = {15,15,15,10,15,15,15};//Percentage
            pTable.setWidths(widths);

            PdfPCell cell = null;

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.patch.common.BULLETIN_ID"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FAILED_SYSTEMS"),black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);
            
            final PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            final List scanDetailList = patchConfigUtil.getPatchDeployDetails(taskId);
            
            Hashtable scanDetailHash = null;
            int i = 0;
            // The enhanced for loop with the counter i gives the same alternation as the iterator
            // loops elsewhere, starting with white.
            for (Object scanDetailList1 : scanDetailList) {
                ++i;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }
                scanDetailHash = (Hashtable) scanDetailList1;

                // patchId and the three system counts go through toString, while bulletinId,
                // description and severity must be Strings.
                cell = new PdfPCell(new Paragraph(scanDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("description"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("severity"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("missingSys").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("installedSys").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("failedSys").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10);
            doc.add(pTable);

        }catch(SyMException ex){
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }catch(DocumentException ex){
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }catch(Exception ex){
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info",ex); 
        }

    }
   
   /**
     * This method is used to get the target definition details related to patch definition
     * and set it into the output stream
     * @param document
     * @param taskId
     */
    public static void setTaskTargetDetails(final Document document, final Long taskId) {
        // Loads the task's target definition as JSON through TargetGenerationUtil, keyed by
        // TASK_ID under the PatchMgmt login, and the target-type names for the task's platform.
        // When the JSON has no allTargets entry nothing is written, not even the heading.
        try {
            final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            final JSONObject targetData = TargetGenerationUtil.getTargetData(taskId, "FilterToTask", "TASK_ID", loginID);
            final Integer platFormID = new PatchConfigUtil().getTaskPlatForm(taskId);
            // targetTypes holds a targetsList whose entries pair a numeric targetID with a bundle
            // key; the row loop below uses it to name each row's target type.
            final JSONObject targetTypes = TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID);
            if (targetData.has("allTargets")) {
                JSONArray allTargets = (JSONArray) targetData.get("allTargets");
                final int noOfTargets = allTargets.length();
                /* newLineStr is the string, which will be added before the target,
                   to make it as a sublevel of target type*/
                String newLineStr ="";
                // Builds a run of 100 spaces, used as the separator between parts of a cell in
                // place of a line break.
                for (int i=0; i < 100; i++)
                {
                    newLineStr = newLineStr+" ";
                }
                // emptyLineStr is a tilde followed by the same 100 spaces. It is placed between
                // exclusion groups, after one more run of spaces.
                final String emptyLineStr = "~"+newLineStr;
                addHeading(document, I18N.getMsg("dc.common.TARGET")+" "+I18N.getMsg("dc.common.DEFINITION"));

                //Single Target Table Properties
                PdfPTable pTable = new PdfPTable(3);
                // Three columns with widths 30:35:35 hold the target scope, the refinement applied
                // to it, and the excluded items.
                final float[] widths = {30, 35, 35};//Percentage
                pTable.setWidths(widths);

                PdfPCell cell = null;

                cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.config.definetarget.target_scope"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.config.definetarget.apply_to"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.conf.tar_det.exc_itm"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                Color colour = PDFUtil.WHITE;
                
                // One table row per target. Index 0 and other even indexes are white, and odd
                // indexes get oddrowcolor.
                for (int i = 0; i < noOfTargets; i++) {
                    // A "-" stays in any column for which the target has no component row of that
                    // kind.
                    String mainTargetValues = "-";
                    String refineTargetValues = "-";
                    String excludeTargetValues = "-";
                    final JSONArray singleTargetComponent = allTargets.getJSONObject(i).getJSONArray("singleTargetComponent");
                    if (i % 2 != 0) {
                        colour = PDFUtil.oddrowcolor;
                    } else {
                        colour = PDFUtil.WHITE;
                    }
                    // Each component row is sorted by its flags: isMainTarget first, otherwise
                    // isExclude, otherwise it counts as a refinement. A later row of the same kind
                    // overwrites the main and refinement cells, while exclusions accumulate.
                    for (int j = 0; j < singleTargetComponent.length(); j++) {
                        final JSONObject singleTargetRow = singleTargetComponent.getJSONObject(j).getJSONObject("singleTargetRow");
                        final JSONObject rowProperties = (JSONObject) singleTargetRow.get("rowProperties");
                        final JSONArray rowValues = (JSONArray) singleTargetRow.get("rowValues");
                        // getBoolean and the Integer cast require these properties. A missing key
                        // throws JSONException, and a targetType stored as another numeric type
                        // throws ClassCastException; both are caught below.
                        final Boolean isMainTarget = rowProperties.getBoolean("isMainTarget");
                        final Boolean isExclude = rowProperties.getBoolean("isExclude");
                        final Integer targetType = (Integer) rowProperties.get("targetType");
                        /* domain Targets are used when the target type is one of the domain based types;
                          their values are grouped by domain */
                        boolean isDomainTargets = false;
                        // Target types 5 to 9 list their values grouped by domain. Every other
                        // type lists them as a single comma-separated run.
                        if (targetType== 5||targetType== 6||targetType== 7||targetType== 8||targetType== 9) {
                            isDomainTargets = true;
                        }
                        String targetTypeName = "";
                        String targetValues = "";
                        final JSONArray targetsList = targetTypes.getJSONArray("targetsList");
                        // A linear search for the matching targetID. Without a match the type name
                        // stays empty and the cell begins with the separator.
                        for (int l = 0; l < targetsList.length(); l++) {
                            final int targetID = targetsList.getJSONObject(l).getInt("targetID");
                            if (targetID == targetType) {
                                targetTypeName = I18N.getMsg(targetsList.getJSONObject(l).getString("dispNameI18n"));
                                break;
                            }
                        }
                        // A fresh map for each component row, so domain groups never mix values
                        // from different rows.
                        final HashMap<String, ArrayList> domainTargets = new HashMap<String, ArrayList>();
                        for (int k = 0; k < rowValues.length(); k++) {
                            final JSONObject rowValue = rowValues.getJSONObject(k);
                            final String targetDisplayText = rowValue.getString("targetDisplayText");
                            if (isDomainTargets) {
                                // put the values based on the domain
                                final String domainName = rowValue.getString("domain");
                                // Values of the same domain are collected into one list, in the
                                // order they appear in rowValues.
                                if (domainTargets.containsKey(domainName)) {
                                    final ArrayList<String> domainTargetsList = domainTargets.get(domainName);
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                } else {
                                    final ArrayList<String> domainTargetsList = new ArrayList<String>();
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                }
                            } else {
                                // Non-domain values are joined with ", ". Example: A, B and C give
                                // "A, B, C".
                                targetValues += ((targetValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                            }
                        }
                        if (isDomainTargets) {
                            // get the values from hashmap, and change the targetValues
                            for (Map.Entry<String, ArrayList> entry : domainTargets.entrySet()) {
                                // HashMap iteration order is unspecified, so domain groups may
                                // appear in any order. Example: domain D with values A and B
                                // becomes "D : A, B", and each further group follows after a run
                                // of spaces.
                                String domainValues = "";
                                final String domainName = entry.getKey();
                                final ArrayList<String> domainTargetsList = entry.getValue();
                                for (final String targetDisplayText : domainTargetsList) {
                                    domainValues += ((domainValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                                }
                                domainValues = domainName + " : " + domainValues;
                                targetValues += ((targetValues.equals("")) ? domainValues : newLineStr + domainValues);
                            }
                        }
                        if (isDomainTargets) {
                            // For domain types the name ends with ":" and the space run, so the
                            // first group follows as a separate part. Other types use " : ", and
                            // the values follow directly. Example: type name N with values A and B
                            // gives "N : A, B".
                            targetTypeName = targetTypeName + ":" + newLineStr;
                        } else {
                            targetTypeName = targetTypeName + " : ";
                        }
                        if (isMainTarget) {
                            mainTargetValues = targetTypeName + targetValues;
                        } else if (isExclude) {
                            // The first exclusion replaces the "-". Each later one is appended
                            // after the space run and emptyLineStr.
                            if (excludeTargetValues.equals("-")) {
                                excludeTargetValues = targetTypeName + targetValues;
                            } else {
                                excludeTargetValues += newLineStr + emptyLineStr;
                                excludeTargetValues += targetTypeName + targetValues;
                            }
                        } else {
                            refineTargetValues = targetTypeName + targetValues;
                        }
                    }
                    // Exactly three cells per target keep the three-column rows aligned.
                    cell = new PdfPCell(new Paragraph(mainTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(refineTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(excludeTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10);
                document.add(pTable);
            }
        } catch (JSONException jsonExp) {
            // Failures are logged at WARNING and the target table is left out; a heading already
            // added stays in the document.
            out.log(Level.WARNING, "JSONException occurred while setting configuration data for reports : {0}", jsonExp);
        } catch (DataAccessException dataAccessExp) {
            out.log(Level.WARNING, "DataAccessException occurred while setting configuration data for reports : {0}", dataAccessExp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occurred while setting configuration data for reports : {0}", exp);
        }
    }

    /**
     * This method is used to get the target definition details related to APD definition
     * and set it into the output stream
     * @param document
     * @param taskId
     */
    public static void setAPDTaskTargetDetails(final Document document, final Long taskId) {
        // Builds the same table as setTaskTargetDetails, but fetches the target definition for the
        // task's collection, keyed by COLLECTION_ID. The platform still comes from the task.
        try {
            final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            // getCollectionIdFromTask returns a primitive long, which Long.valueOf boxes for
            // getTargetData.
            final long collectionId = new PatchConfigUtil().getCollectionIdFromTask(taskId);
            final JSONObject targetData = TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID);
            final Integer platFormID = new PatchConfigUtil().getTaskPlatForm(taskId);
            final JSONObject targetTypes = TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID);
            if (targetData.has("allTargets")) {
                JSONArray allTargets = (JSONArray) targetData.get("allTargets");
                final int noOfTargets = allTargets.length();
                /* newLineStr is the string, which will be added before the target,
                   to make it as a sublevel of target type*/
                String newLineStr ="";
                // The same 100-space separator and tilde-prefixed exclusion separator as in
                // setTaskTargetDetails.
                for (int i=0; i < 100; i++)
                {
                    newLineStr = newLineStr+" ";
                }
                final String emptyLineStr = "~"+newLineStr;
                addHeading(document, I18N.getMsg("dc.common.TARGET")+" "+I18N.getMsg("dc.common.DEFINITION"));

                //Single Target Table Properties
                PdfPTable pTable = new PdfPTable(3);
                final float[] widths = {30, 35, 35};//Percentage
                pTable.setWidths(widths);

                PdfPCell cell = null;

                cell=new PdfPCell(new Paragraph(I18N.getMsg("dc.config.definetarget.target_scope"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.config.definetarget.apply_to"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                cell=new PdfPCell(new Paragraph( I18N.getMsg("dc.conf.tar_det.exc_itm"),black_text_bold));
                cell.setBackgroundColor(PDFUtil.oddrowcolor);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                
                Color colour = PDFUtil.WHITE;
                
                // Row colouring and the "-" defaults match setTaskTargetDetails: even indexes
                // white, odd indexes oddrowcolor.
                for (int i = 0; i < noOfTargets; i++) {
                    String mainTargetValues = "-";
                    String refineTargetValues = "-";
                    String excludeTargetValues = "-";
                    final JSONArray singleTargetComponent = allTargets.getJSONObject(i).getJSONArray("singleTargetComponent");
                    if (i % 2 != 0) {
                        colour = PDFUtil.oddrowcolor;
                    } else {
                        colour = PDFUtil.WHITE;
                    }
                    for (int j = 0; j < singleTargetComponent.length(); j++) {
                        final JSONObject singleTargetRow = singleTargetComponent.getJSONObject(j).getJSONObject("singleTargetRow");
                        final JSONObject rowProperties = (JSONObject) singleTargetRow.get("rowProperties");
                        final JSONArray rowValues = (JSONArray) singleTargetRow.get("rowValues");
                        final Boolean isMainTarget = rowProperties.getBoolean("isMainTarget");
                        final Boolean isExclude = rowProperties.getBoolean("isExclude");
                        final Integer targetType = (Integer) rowProperties.get("targetType");
                        /* domain Targets are used when the target type is one of the domain based types;
                          their values are grouped by domain */
                        boolean isDomainTargets = false;
                        // Domain grouping for types 5 to 9, exactly as in setTaskTargetDetails.
                        if (targetType== 5||targetType== 6||targetType== 7||targetType== 8||targetType== 9) {
                            isDomainTargets = true;
                        }
                        String targetTypeName = "";
                        String targetValues = "";
                        final JSONArray targetsList = targetTypes.getJSONArray("targetsList");
                        for (int l = 0; l < targetsList.length(); l++) {
                            final int targetID = targetsList.getJSONObject(l).getInt("targetID");
                            if (targetID == targetType) {
                                targetTypeName = I18N.getMsg(targetsList.getJSONObject(l).getString("dispNameI18n"));
                                break;
                            }
                        }
                        final HashMap<String, ArrayList> domainTargets = new HashMap<String, ArrayList>();
                        for (int k = 0; k < rowValues.length(); k++) {
                            final JSONObject rowValue = rowValues.getJSONObject(k);
                            final String targetDisplayText = rowValue.getString("targetDisplayText");
                            if (isDomainTargets) {
                                // put the values based on the domain
                                final String domainName = rowValue.getString("domain");
                                if (domainTargets.containsKey(domainName)) {
                                    final ArrayList<String> domainTargetsList = domainTargets.get(domainName);
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                } else {
                                    final ArrayList<String> domainTargetsList = new ArrayList<String>();
                                    domainTargetsList.add(targetDisplayText);
                                    domainTargets.put(domainName, domainTargetsList);
                                }
                            } else {
                                targetValues += ((targetValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                            }
                        }
                        if (isDomainTargets) {
                            // get the values from hashmap, and change the targetValues
                            for (Map.Entry<String, ArrayList> entry : domainTargets.entrySet()) {
                                String domainValues = "";
                                final String domainName = entry.getKey();
                                final ArrayList<String> domainTargetsList = entry.getValue();
                                for (final String targetDisplayText : domainTargetsList) {
                                    domainValues += ((domainValues.equals("")) ? targetDisplayText : ", " + targetDisplayText);
                                }
                                domainValues = domainName + " : " + domainValues;
                                targetValues += ((targetValues.equals("")) ? domainValues : newLineStr + domainValues);
                            }
                        }
                        if (isDomainTargets) {
                            targetTypeName = targetTypeName + ":" + newLineStr;
                        } else {
                            targetTypeName = targetTypeName + " : ";
                        }
                        // Main and refinement cells keep the last row of their kind, while
                        // exclusions accumulate with the separators.
                        if (isMainTarget) {
                            mainTargetValues = targetTypeName + targetValues;
                        } else if (isExclude) {
                            if (excludeTargetValues.equals("-")) {
                                excludeTargetValues = targetTypeName + targetValues;
                            } else {
                                excludeTargetValues += newLineStr + emptyLineStr;
                                excludeTargetValues += targetTypeName + targetValues;
                            }
                        } else {
                            refineTargetValues = targetTypeName + targetValues;
                        }
                    }
                    cell = new PdfPCell(new Paragraph(mainTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(refineTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                    
                    cell = new PdfPCell(new Paragraph(excludeTargetValues, PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);
                }
                pTable.setWidthPercentage(100);
                pTable.setSpacingAfter(10);
                document.add(pTable);
            }
        } catch (JSONException jsonExp) {
            out.log(Level.WARNING, "JSONException occurred while setting configuration data for reports : {0}", jsonExp);
        } catch (DataAccessException dataAccessExp) {
            out.log(Level.WARNING, "DataAccessException occurred while setting configuration data for reports : {0}", dataAccessExp);
        } catch (Exception exp) {
            out.log(Level.WARNING, "Exception occurred while setting configuration data for reports : {0}", exp);
        }
    }
	
	/**
	 * Adds the details of a patch deployment task into the PDF.
	 * @param document document where data's has to be written
	 * @param taskDetails all the patch deployment task specific data
	 */
	public static void setAPDTaskDetails(Document document,
			Hashtable taskDetails){
		
		// Writes the settings part of an APD task report as a chain of tables: task details, patch
		// criteria, an optional delay table, an optional expiry table, deployment settings, a
		// three-column deployment-window table for templates, and an optional notification table.
		// Each table is added as soon as it is complete, so a failure in a later table leaves the
		// earlier ones in the document.
		try{
			// The 50:50 width array is shared by every two-column table in this method; the window
			// table sets its own widths.
			float[] widths = new float[]{50f, 50f};
			PdfPTable pTable = new PdfPTable(2);
			pTable.setWidthPercentage(100);
			pTable.setWidths(widths);
			PdfPCell cell = null;
			
			//Task Details
			cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.admin.viewTaskStatusPage.taskDetails"),
					white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
		    pTable.addCell(cell);
				
		    //Task Name
		    Color colour = PDFUtil.WHITE;
		    // The task-detail rows alternate by hand starting from white: name, status, deployment
		    // status, window time, modified time, deployment option.
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.TASK_NAME"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("taskName"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //TaskStatus
		    colour = PDFUtil.oddrowcolor;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.configutil.Task_Status"), 
		    		PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("TaskStatus"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //DeploymentStatus
		    colour = PDFUtil.WHITE;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOY_STATUS"), 
		    		PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("DeploymentStatus"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //Window time
		    colour = PDFUtil.oddrowcolor;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.window_time"), 
		    		PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("WINDOW_TIME"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //Last Modified time
		    colour = PDFUtil.WHITE;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MODIFIED_TIME"), 
		    		PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("modifiedTime"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //Deployment Option
		    colour = PDFUtil.oddrowcolor;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_OPTION"), 
		    		PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
		    cell = new PdfPCell(new Paragraph(
		    		(String)taskDetails.get("depOption"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);

			// The details table is added before the criteria values are read, so a missing
			// platFormID still leaves it in the document.
			pTable.setSpacingAfter(10f);
			document.add(pTable);
			
			//Patch Criteria
			pTable = new PdfPTable(2);
			pTable.setWidthPercentage(100);
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.viewTaskSettings.patch_crit"),
					white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
		    pTable.addCell(cell);
				
		    //Updates
		    colour = PDFUtil.WHITE;
		    // platFormID is required here, unlike in setTaskDetails. The values 1, 2 and 3 select
		    // the Microsoft, Mac and Linux labels for both the updates row and the apps row.
		    int platFormID = (Integer) taskDetails.get("platFormID");
		    if( platFormID == 1) {
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.microsoft_updates"), PDFUtil.black_text_small));
		    }
		    else if(platFormID == 2){
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.mac_updates"), PDFUtil.black_text_small));  
		    }
		    else if(platFormID == 3){
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.linux_updates"), PDFUtil.black_text_small));  
		    }
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(
			    		(String)taskDetails.get("msUpdatesandSeverities"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
			    
		    //Platform Applications
		    int msAppType = (Integer) taskDetails.get("msAppType");
			// A msAppType of 1 appends an included marker and 2 an excluded marker; other values
			// add none.
			String msAppTypeString = "";
			if(msAppType == 1) {
				msAppTypeString = "(" + I18N.getMsg("dc.patch.apd.included") + ")";
			} else if(msAppType == 2) {
				msAppTypeString = "(" + I18N.getMsg("dc.common.EXCLUDED") + ")";
			}
		    colour = PDFUtil.oddrowcolor;
		    if(platFormID == 1) {
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.microsoft_apps") + msAppTypeString, 
		    			PDFUtil.black_text_small));
			} else if(platFormID == 2) {
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.mac_apps") + msAppTypeString, 
		    			PDFUtil.black_text_small));
			} else if(platFormID == 3) {
		    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.deviceinventory.Linux_Apps") + msAppTypeString, 
		    			PDFUtil.black_text_small));
			}
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
			// When msApplications is present, it is shown instead of msApplicationsShown, as in
			// setTaskDetails.
			String msApplications = (String)taskDetails.get("msApplicationsShown");
			if(taskDetails.get("msApplications") != null) {
				msApplications = (String)taskDetails.get("msApplications");
			}
			cell = new PdfPCell(new Paragraph(msApplications, PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //ThirdParty Applications
		    colour = PDFUtil.WHITE;
		    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.third_party_severities"), PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(
				    		(String)taskDetails.get("tpSeverities"), PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
			cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    
		    // tpAppType uses the same marker scheme for third-party applications.
		    int tpAppType = (Integer) taskDetails.get("tpAppType");
			String tpAppTypeString = "";
			if(tpAppType == 1) {
				tpAppTypeString = "(" + I18N.getMsg("dc.patch.apd.included") + ")";
			} else if(tpAppType == 2) {
				tpAppTypeString = "(" + I18N.getMsg("dc.common.EXCLUDED") + ")";
			}
		    colour = PDFUtil.oddrowcolor;
	    	cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.patchViews.third_party_apps") + tpAppTypeString, 
	    			PDFUtil.black_text_small));
			cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    String tpApplications = (String)taskDetails.get("tpApplicationsShown");
			if(taskDetails.get("tpApplications") != null) {
				tpApplications = (String)taskDetails.get("tpApplications");
			}
		    cell = new PdfPCell(new Paragraph(tpApplications, PDFUtil.black_text_small));
		    cell.setBorderColor(BLUE_BORDER);
		    cell.setBackgroundColor(colour);
		    pTable.addCell(cell);
		    
		    //Definition Updates
		    if(taskDetails.get("avApplications")!= null){
				// Any non-null avApplications adds a definition-updates row whose value is always
				// the localized All text; the stored value itself is not shown.
				colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.admin.patch.Definition_Updates"), 
						PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.ALL"), 
			    		PDFUtil.black_text_small));
			    cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);		
		    }
		    
			pTable.setSpacingAfter(10f);
			// The criteria table is added before the delay and expiry checks.
			document.add(pTable);
			
			//Delay Deployment	
			if((Integer)taskDetails.get("PATCHES_APPROVED_BEFORE")!=-1){
				// Unlike setTaskDetails, the delay setting here gets its own table: a title row
				// and one full-width value row. A value of -1 leaves the table out. Example:
				// DATE_TYPE 1 with 14 gives the deploy-patch text, " 14 ", then the days text; a
				// DATE_TYPE other than 0 or 1 gives an empty value row.
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				//Delay Deployment
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.delay_dep"), 
						white_text_small));
				cell.setColspan(2);
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
			    pTable.addCell(cell);
			    String delayDepStr = "";
				if((Integer)taskDetails.get("DATE_TYPE")== 0)
					delayDepStr =I18N.getMsg("dc.patch.apd.deploy_approved_patch")+" "+ 
					(Integer)taskDetails.get("PATCHES_APPROVED_BEFORE")+
					" "+I18N.getMsg("dc.common.DAYS");
				else if((Integer)taskDetails.get("DATE_TYPE")== 1)
					delayDepStr =I18N.getMsg("dc.patch.apd.deploy_patch")+" "+ 
					(Integer)taskDetails.get("PATCHES_APPROVED_BEFORE")+
					" "+I18N.getMsg("dc.common.DAYS");
				
				cell = new PdfPCell(new Paragraph(delayDepStr, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(PDFUtil.WHITE);
				cell.setColspan(2);
				pTable.addCell(cell);
				pTable.setSpacingAfter(10f);
				document.add(pTable);
			}
			
			
			//Expiry Period
			if((Boolean)taskDetails.get("EXPIRY_ENABLE")){
				// EXPIRY_ENABLE must be a Boolean, because a missing value throws
				// NullPointerException on unboxing and everything from here on is skipped.
				// EXPIRY_PERIOD is appended after a tab through string conversion, so any value
				// prints.
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				String expiryMsg = I18N.getMsg("dc.patch.apd.expiry_msg")+"\t"+
						taskDetails.get("EXPIRY_PERIOD");
				//Expiry Period
				colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.EXPIRY_SETTINGS"), 
						PDFUtil.white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(expiryMsg, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				cell.setColspan(2);
			    pTable.addCell(cell);
			    pTable.setSpacingAfter(10f);
				document.add(pTable);
				
			}
			
			//Deployment Settings
			pTable = new PdfPTable(2);
			// The deployment settings table is always created and gets its title before the
			// custom/template split; each branch then adds the table to the document itself.
			pTable.setWidthPercentage(100);
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_SETTINGS"),
					white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
		    pTable.addCell(cell);
			
			// A String "-1" means custom settings, shown as five preformatted rows. Any other
			// value, a non-String included, takes the template branch, which also writes the
			// window table.
			if(taskDetails.get("TEMPLATE_ID").equals("-1")){
				//Installation Time
				colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLATION_TIME"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(
				    		(String)taskDetails.get("installationTime"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
	      
			    //Installation Between
			    colour = PDFUtil.oddrowcolor;
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.viewtaskstatus.Installation_between"), PDFUtil.black_text_small));
			    cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(
				    		(String)taskDetails.get("deployBetweenMsg"), PDFUtil.black_text_small));
			    cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
			    //Skip Collision
			    colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Skip_Deployment"),  PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(
						(String)taskDetails.get("skipCollMsg"),  PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				
				//Show Deployment
				colour = PDFUtil.oddrowcolor;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_PROGRESS"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(
				    		(String)taskDetails.get("depProgress"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
				//RebootPolicy
				colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REBOOT_POLICY"),  PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				cell = new PdfPCell(new Paragraph(
						(String)taskDetails.get("rebootPolicy"),  PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				// The custom branch adds the settings table itself and writes no window table.
				pTable.setSpacingAfter(10f);
				document.add(pTable);
			}
			else{
				
				// From here each row takes its colour from PDFUtil.getNextColor of the previous
				// row's colour, kept in currentcolour.
				colour = PDFUtil.WHITE;
				Color currentcolour = colour;
				cell = new PdfPCell(new Paragraph("Template Applied", PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(
						(String)taskDetails.get("TEMPLATE_NAME"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
			    colour = PDFUtil.getNextColor(currentcolour);
				currentcolour = colour;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALL_OPTION"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
                Integer installOption = (Integer)taskDetails.get("INSTALL_OPTION");
			    String installString = "--";
			    if(installOption == 3 ){
			    	installString = I18N.getMsg("dc.common.deployTemplate.During_orAfterStartup");
			    }
			    else if(installOption == 2 ){
			    	installString = I18N.getMsg("dc.common.DURING_REFRESH_INTERVAL");
			    }
			    else if(installOption == 1 ){
			    	installString = I18N.getMsg("dc.common.deployTemplate.During_Startup");
			    }
			    cell = new PdfPCell(new Paragraph(installString, PDFUtil.black_text_small));
	            cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
			    colour = PDFUtil.getNextColor(currentcolour);
				currentcolour = colour;
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_staging"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    // Staging and ENABLE_WOL show the literal Enabled for 1 and Disabled for any other
			    // value.
			    Integer staging = (Integer)taskDetails.get("ENABLE_STAGING");
			    String stagingEnable = "Disabled";
			    if(staging == 1){
			    	stagingEnable = "Enabled";
			    }
			    cell = new PdfPCell(new Paragraph(stagingEnable, PDFUtil.black_text_small));
	            cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
			    colour = PDFUtil.getNextColor(currentcolour);
				currentcolour = colour;
			    // Unlike in setTaskDetails, the ENABLE_WOL row advances the colour, so its
			    // background differs from the staging row's.
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploytempl.wakeup_message"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    Integer enableWOL = (Integer)taskDetails.get("ENABLE_WOL");
			    String wolEnable = "Disabled";
			    if(enableWOL == 1){
			    	wolEnable = "Enabled";
			    }
			    cell = new PdfPCell(new Paragraph(wolEnable, PDFUtil.black_text_small));
	            cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				
			    // ENABLE_PRE_NOTIFY 0 gives a single disabled row. Any other value adds the
			    // skip-deployment row, the optional timeout rows and the progress row, as in
			    // setTaskDetails.
			    int enableNotify = (Integer)taskDetails.get("ENABLE_PRE_NOTIFY");
			    if(enableNotify == 0){
			    	colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
			    	cell = new PdfPCell(new Paragraph("Notify Users about Deployment", PDFUtil.black_text_small));
			    	cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph("Disabled", PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
			    }
			    else{
			    	colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
			    	cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Skip_Deployment"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
				    pTable.addCell(cell);
				    
				    // SKIP_DEPLOYMENT 1 allows skipping, limited by FORCE_DEPLOY_AFTER unless that
				    // value is -1; any other value shows the restrict text.
				    Integer skipDeploy = (Integer)taskDetails.get("SKIP_DEPLOYMENT");				    
					String skipdeployMsg = "--";
					if(skipDeploy == 1){
						Integer forceDeployAfter = (Integer)taskDetails.get("FORCE_DEPLOY_AFTER");
						if(forceDeployAfter != -1){
		    				skipdeployMsg = I18N.getMsg("dc.configurations.config.windowsInstConfig.Allow_Users_To_Skip_Deployment_for", 
								new Object[] { forceDeployAfter });
						}
						else {
							skipdeployMsg = I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Allow_Users_To_Skip_Deployment"); 
						}
					}
					else{
						skipdeployMsg = I18N.getMsg("dc.sd.common.RESTRICT_USER_INSTALL_UNINST");
					}
					cell = new PdfPCell(new Paragraph(skipdeployMsg, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
      
					// The timeout rows appear only when skipping is allowed, and an IDLE_TIMEOUT
					// of -1 drops the idle row. Example: DEPLOY_SKIP_TIMEOUT 30 gives "30
					// (Minutes)".
					if(skipDeploy == 1){
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph("Notification Time limit", PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(((Integer)taskDetails.get("DEPLOY_SKIP_TIMEOUT")).toString()+" (Minutes)", PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						Integer idleTimeOut = (Integer)taskDetails.get("IDLE_TIMEOUT");
						if(idleTimeOut != -1){
							colour = PDFUtil.getNextColor(currentcolour);
							currentcolour = colour;
							cell = new PdfPCell(new Paragraph("Continue Deployment if the system is idle for", PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
							cell = new PdfPCell(new Paragraph(idleTimeOut.toString()+" (Minutes)", PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
						}
					}
					Integer showProgress = (Integer)taskDetails.get("SHOW_PROGRESS");
					String progressString = I18N.getMsg("dc.sd.common.HIDE_DEP_PROG");
					if(showProgress==1){
						progressString = I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Show_Deployment_Progress");
					}
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_PROGRESS"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(progressString, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);

			    }
			    
			    colour = PDFUtil.getNextColor(currentcolour);
				currentcolour = colour;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REBOOT_POLICY"),  PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				String rebPolicy = "";
				String rebMethod = "";
				String method = "";
				String rebMethodtTitle = "";
				// REBOOT_OPTION is decoded by parity: 0 means no reboot, odd values reboot, and
				// even non-zero values shut down. Within each group, 1 or 2 and 3 or 4 pick their
				// own method texts, and larger values pick the delay text. Example: 5 gives reboot
				// with delay_reboot, and 6 gives shutdown with delay_shutdown. In Java a negative
				// odd value has remainder -1, so it matches neither branch and leaves the policy
				// text empty.
				Integer rebootOption = (Integer)taskDetails.get("REBOOT_OPTION");
				if(rebootOption == 0) {
					rebPolicy = I18N.getMsg("dc.common.deploy_templ.do_not_reb");
				} else if(rebootOption % 2 == 1){
					rebPolicy = I18N.getMsg("dc.common.REBOOT");
					rebMethodtTitle = I18N.getMsg("dc.common.deploy_templ.reboot_method");
				   rebMethod = rebootOption== 1 ? I18N.getMsg("dc.patch.dep_policy.reboot_after_dep") : 
					   	rebootOption== 3 ? I18N.getMsg("dc.common.deploy_templ.skip_reboot"):I18N.getMsg("dc.patch.dep_policy.delay_reboot");
					
				} else if(rebootOption % 2 == 0) {
					rebPolicy = I18N.getMsg("dc.common.SHUTDOWN");
					rebMethodtTitle = I18N.getMsg("dc.common.deploy_templ.shutdown_method");
				   rebMethod = rebootOption== 2 ? I18N.getMsg("dc.patch.dep_policy.shutdown_after_dep") :
					   	rebootOption== 4 ? I18N.getMsg("dc.common.deploy_templ.skip_shutdown"):I18N.getMsg("dc.patch.dep_policy.delay_shutdown");
				}
				
				cell = new PdfPCell(new Paragraph(rebPolicy, PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
	      		
				// Option 0 shows only the policy row. Every other option adds the method row and
				// the rows below.
				if(rebootOption != 0) {
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(rebMethodtTitle, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(rebMethod, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					
					// Options 5 and above list SCHEDULER_REBOOT_MSG_SIZE schedule rows from
					// SCHEDULER_REBOOT_MSG, then one row pairing the immediate text with
					// REBOOT_DURING_AWAKE. The list must hold at least that many entries, or get
					// throws IndexOutOfBoundsException into the catch.
					if(rebootOption >=5){
						int size =(Integer)taskDetails.get("SCHEDULER_REBOOT_MSG_SIZE");
						ArrayList details = (ArrayList)taskDetails.get("SCHEDULER_REBOOT_MSG");
						int pos=1;
						for(int i=0; i<size;i++){
							colour = PDFUtil.getNextColor(currentcolour);
							currentcolour = colour;
							// pos numbers the schedules from 1 and is appended to the label with
							// no space. Example: the second entry is labelled with the schedule
							// text directly followed by 2.
							cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.common.schedule") +(pos++), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
							cell = new PdfPCell(new Paragraph((String)details.get(i), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
						}
						// Exactly 5 gets the immediate-reboot text, and every other option in this
						// branch, 6 and above, gets the immediate-shutdown text.
						method = rebootOption== 5 ? I18N.getMsg("dc.common.schedule_reboot.immediate_reboot") : I18N.getMsg("dc.common.schedule_shutdown.immediate_shutdown");
						Boolean reboot_during_awake =(Boolean)taskDetails.get("REBOOT_DURING_AWAKE");
						String reboot_during_awakeStr = reboot_during_awake ? I18N.getMsg("dc.common.Enabled") :	I18N.getMsg("dc.common.Disabled");
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(reboot_during_awakeStr, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
					}else if(rebootOption >=3){
						// Options 3 and 4 add up to three optional rows: the postpone message when
						// it is non-empty, the timeout when REBOOT_TIME is neither null nor -1,
						// and the allowed intervals when present.
						String postPonemsg  = (String)taskDetails.get("POSTPONE_msg");
						if(postPonemsg != null && !postPonemsg.equals("")){
						method = rebootOption== 3 ? I18N.getMsg("dc.common.reboot_prompt_schedule") : I18N.getMsg("dc.common.shutdown_prompt_schedule");
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(postPonemsg, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						}
						// REBOOT_TIME is checked for null here, whereas the notification-time row
						// for other options prints it without a check.
						Integer rebootTime = (Integer)taskDetails.get("REBOOT_TIME");
						if(rebootTime != null && rebootTime!=-1){
						method = rebootOption== 3 ? I18N.getMsg("dc.common.postpone_reboot_timeout_msg") : I18N.getMsg("dc.common.postpone_shutdown_timeout_msg");
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(rebootTime +" "+I18N.getMsg("dc.common.MINUTES"), PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						}
						String allowedValue = (String)taskDetails.get("ALLOWED_POSTPONE_INTERVALS");
						if(allowedValue != null){
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.allowed_intervals_details_msg"), PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						cell = new PdfPCell(new Paragraph(allowedValue, PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
					    pTable.addCell(cell);
						}
					}
					// Every non-zero option gets the window-title and notify-message rows, worded
					// for reboot when the option is odd and for shutdown when it is even.
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploy_templ.reboot_window_title") : I18N.getMsg("dc.common.deploy_templ.shut_down_windiw_title");
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)taskDetails.get("REBOOT_TITLE"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploy_templ.notify_msg_before_reboot") : I18N.getMsg("dc.common.deploy_templ.notify_msg_before_shutdown");
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)taskDetails.get("REBOOT_MSG"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					
					
					// Options 3 and 4 add the force and alert rows unless their values are -1.
					// FORCE_REBOOT_AFTER is shown in hours and ALERT_FORCE_REBOOT in minutes. Both
					// keys must be present, because the comparison unboxes them.
					if(rebootOption == 3 || rebootOption == 4 ){
						Integer forceRebootAfter = (Integer)taskDetails.get("FORCE_REBOOT_AFTER");
						if(forceRebootAfter!=-1){
							method = rebootOption== 3 ? I18N.getMsg("dc.common.force_reboot_details") : I18N.getMsg("dc.common.force_shutdown_details");
							colour = PDFUtil.getNextColor(currentcolour);
							currentcolour = colour;
							cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
							cell = new PdfPCell(new Paragraph(forceRebootAfter+" "+I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.hours"), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
						}
						Integer alertForceReboot = (Integer)taskDetails.get("ALERT_FORCE_REBOOT");
						if(alertForceReboot!=-1){
							method = rebootOption== 3 ? I18N.getMsg("dc.common.alert_reboot_details") : I18N.getMsg("dc.common.alert_shutdown_details");
							colour = PDFUtil.getNextColor(currentcolour);
							currentcolour = colour;
							cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
							cell = new PdfPCell(new Paragraph(alertForceReboot+" "+I18N.getMsg("dc.common.MINUTES"), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
						}
					}
					// Every other non-zero option shows REBOOT_TIME as the notification time
					// limit; string concatenation prints a null value as "null".
					if(rebootOption != 3 && rebootOption != 4){
					method = I18N.getMsg("dc.common.deploy_templ.notify_time_limit");
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					Integer rebootTime = (Integer)taskDetails.get("REBOOT_TIME");
					cell = new PdfPCell(new Paragraph(rebootTime+" "+I18N.getMsg("dc.common.MINUTES"), PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					}
					// SKIP_REBOOT of 1 shows Enabled and other values Disabled, with the label
					// following the option's parity.
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploytempl.skip_reboot_if_not_req") :I18N.getMsg("dc.common.deploy_templ.skip_shutdown_if_not_req");
					Integer value = (Integer)taskDetails.get("SKIP_REBOOT");
					String valueStr = value==1 ? I18N.getMsg("dc.common.Enabled") :I18N.getMsg("dc.common.Disabled") ;
					
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(valueStr, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
				
					// EXCLUDE_SERVER uses the same rule, 1 meaning Enabled, and reuses the value
					// and valueStr variables.
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploytempl.exclude_server_machines") :I18N.getMsg("dc.common.deploy_templ.exclude_server_machines_shut_down") ;
					
					 value = (Integer)taskDetails.get("EXCLUDE_SERVER");
					  valueStr = value==1 ? I18N.getMsg("dc.common.Enabled") :I18N.getMsg("dc.common.Disabled") ;
					
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(valueStr, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
				
					// Even options add the restart-and-then-shutdown row from the Boolean
					// RESTART_AND_SHUTDOWN, which must be present.
					if(rebootOption % 2 == 0){
					Boolean restartAndShutdown =(Boolean)taskDetails.get("RESTART_AND_SHUTDOWN");
					valueStr = restartAndShutdown ? I18N.getMsg("dc.common.Enabled") : I18N.getMsg("dc.common.Disabled");
					method = I18N.getMsg("dc.patch.dep_policy.restart_and_then_shutdown");
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(valueStr, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					}

				}
				
				// The settings table is added before the window heading, so the heading sits
				// between the two tables.
				pTable.setSpacingAfter(10f);
				document.add(pTable);
				addHeading(document, I18N.getMsg("dc.common.deploy_templ.deploy_window_settings"));
				// Three columns list each deployment window's week schedule, day schedule and
				// install-between time.
				pTable = new PdfPTable(3);
				pTable.setWidthPercentage(100);
				// own widths so the two-column tables below keep theirs
				pTable.setWidths(new float[]{35f, 35f, 30f});
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_week_schedule"), 
						black_text_bold));
				cell.setBackgroundColor(PDFUtil.oddrowcolor);
				cell.setBorderColor(BLUE_BORDER);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploy_templ.deploy_schedule"),
			    		black_text_bold));
			    cell.setBackgroundColor(PDFUtil.oddrowcolor);
				cell.setBorderColor(BLUE_BORDER);
			    pTable.addCell(cell);
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deployTemplate.Install_between"),
			    		black_text_bold));
			    cell.setBackgroundColor(PDFUtil.oddrowcolor);
				cell.setBorderColor(BLUE_BORDER);
			    pTable.addCell(cell);
			    
			    // WINDOW_DETAILS must be a list of Hashtables with String values under
			    // WINDOW_WEEKS, WINDOW_DAYS and WINDOW_TIME. A null list throws
			    // NullPointerException after the window heading has already been written.
			    ArrayList<Hashtable> windowDetails = (ArrayList)taskDetails.get("WINDOW_DETAILS");
			    // Because the loop starts from Color.WHITE, the first window row takes
			    // getNextColor of white rather than white itself.
			    currentcolour = Color.WHITE;
			    for(int i=0; i< windowDetails.size(); i++){
			    	colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
			    	Hashtable windowHash = windowDetails.get(i);
			    	cell = new PdfPCell(new Paragraph((String)windowHash.get("WINDOW_WEEKS"), PDFUtil.black_text_small));
			        cell.setBackgroundColor(colour);
			        cell.setBorderColor(BLUE_BORDER);
			        cell.setColspan(1);
			        pTable.addCell(cell);
			        cell = new PdfPCell(new Paragraph((String)windowHash.get("WINDOW_DAYS"), PDFUtil.black_text_small));
			        cell.setBackgroundColor(colour);
			        cell.setBorderColor(BLUE_BORDER);
			        cell.setColspan(1);
			        pTable.addCell(cell);
			    	   
			    	cell = new PdfPCell(new Paragraph((String)windowHash.get("WINDOW_TIME"), PDFUtil.black_text_small));
			        cell.setBackgroundColor(colour);
			        cell.setBorderColor(BLUE_BORDER);
			        cell.setColspan(1);
			        pTable.addCell(cell);
			    }
			    pTable.setSpacingAfter(10f);
				document.add(pTable);
			
			}
			//Notification Settings
			if((taskDetails.get("failedNotify") != null && (Boolean)taskDetails.get("failedNotify"))
					|| (taskDetails.get("reportNotify") != null && (Boolean)taskDetails.get("reportNotify"))) {
				
				// The notification table is drawn only when failedNotify or reportNotify is true,
				// and a null value counts as false. Each enabled kind adds two rows.
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.som.som_policy.Notification_Settings"),
						white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
			    pTable.addCell(cell);
					
			    // Failure notices add the frequency row, built from emailduration between tabs
			    // followed by the hours text, and a next-notify row from nextMailNotifyForFailure.
			    if(taskDetails.get("failedNotify") != null && (Boolean)taskDetails.get("failedNotify")) {
			    	//Failure notification
				    colour = PDFUtil.WHITE;
				    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.admin.patch.apd.fail_notify_frq"), 
				    		PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(
							I18N.getMsg("dc.admin.patch.apd.notify_hrs") + "\t" 
							+ (Integer)taskDetails.get("emailduration") + "\t" 
							+ I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.hours"), PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
				    pTable.addCell(cell);
				    
				    //Next Notify
				    colour = PDFUtil.oddrowcolor;
				    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.next_notify"), PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(
							(String)taskDetails.get("nextMailNotifyForFailure") + "\t" 
							+ I18N.getMsg("dc.admin.patch.apd.next_fail_notify_msg"), PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
				    pTable.addCell(cell);
		     
			    }
				    
				// Daily report notices add the same pair of rows from reportTime and
				// nextMailNotifyForDailyReport. With both kinds enabled the colours run white,
				// odd, white, odd.
				if(taskDetails.get("reportNotify") != null && (Boolean)taskDetails.get("reportNotify")) {
					//Daily Notify
					colour = PDFUtil.WHITE;
				    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.admin.patch.apd.daily_notify_frq"),
				    		PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph(
							I18N.getMsg("dc.admin.patch.apd.notify_hrs") + "\t" 
							+ (Integer)taskDetails.get("reportTime") + "\t"
							+ I18N.getMsg("desktopcentral.configurations.details.schedulerDetails.hours"), 
				    		PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
				    pTable.addCell(cell);
				    
				    //Next Notify
				    colour = PDFUtil.oddrowcolor;
				    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.next_notify"), PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					cell = new PdfPCell(new Paragraph((String)taskDetails.get("nextMailNotifyForDailyReport"), PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					
				    pTable.addCell(cell);
			    }
 	    
			    pTable.setSpacingAfter(10f);
				document.add(pTable);
			}
		} catch(Exception ee){
			// Logged with the same text as setTaskDeploymentDetails, so log lines alone do not
			// tell the two methods apart.
			out.log(Level.SEVERE,
			"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF", ee);
		}
	}

    /**
     * Writes the four APD result sections in a fixed order: download summary, dependent-file
     * downloads, per-computer deploy results, then per-patch deploy results. Each callee catches
     * its own exceptions, so one failing section does not stop the next. The scan summary is left
     * to setAPDTaskScanData.
     */
    public static void setAPDTaskDeploymentDetails(Document document, Long taskId, Hashtable taskDetails){

        try {
            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

            setAPDTaskDownloadData(document,taskId);
            setAPDTaskDepFileFailedData(document,taskId);
            setAPDTaskDeployData(document,taskId);
            setAPDTaskPatchDeployData(document,taskId);

        }
        catch(Exception ee){
            out.log(Level.SEVERE,"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",ee);
        }

    }

    /**
     * Writes the APD scan summary from getAPDScanDetails. The layout matches setTaskScanData, but
     * the fifth and seventh columns are headed last scan time and remarks.
     */
    public static void setAPDTaskScanData(Document doc, Long taskId){

        try {

            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.TASK_SCAN_SUMMARY"));

            PdfPTable pTable = new PdfPTable(7);

            // The same 15:15:15:15:10:15:15 widths as the non-APD scan table.
            float[] widths = new float[] {15f, 15f, 15f, 15f, 10f,15f,15f};
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.OPERATING_SYSTEM"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SCAN_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.inv.views.common.Last_Scan_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.LAST_CONTACT_TIME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // Rows need the same seven String keys as in setTaskScanData.
            List scanDetailList = patchConfigUtil.getAPDScanDetails(taskId);
            int i = 0;
            for(Iterator iterator = scanDetailList.iterator(); iterator.hasNext();) {

                i++;
                Color colour = PDFUtil.WHITE;
                if (i % 2 == 0) {
                    colour = PDFUtil.oddrowcolor;
                }

                Hashtable scanDetailHash = (Hashtable) iterator.next();

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               
                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("osName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
              

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
               

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("lastContactTime"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("scanRemarks"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
                

            }

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting scan info",ex2);
        }
    }

    /**
     * Writes the APD download summary from getAPDDownloadDetails, with the same columns, widths
     * and 20-point spacing below as setTaskDownloadData.
     */
    public static void setAPDTaskDownloadData(Document doc, Long taskId){

        try {
            addHeading(doc, I18N.getMsg("dc.patch.apd.graph.PATCH_DOWNLOAD_SUMMARY"));



            PdfPTable pTable = new PdfPTable(7);

            float[] widths = new float[] {15f, 10f, 15f, 15f, 15f, 15f, 15f};
            pTable.setWidths(widths);

            PdfPCell cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Download_Time"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            int i = 0;


                PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
                // patchId is shown through toString, and the other six values must be Strings.
                List downloadDetailList = patchConfigUtil.getAPDDownloadDetails(taskId);

                for (Iterator iterator = downloadDetailList.iterator(); iterator.hasNext();) {

                    i++;
                    Color colour = PDFUtil.WHITE;
                    if(i%2==0){
                        colour = PDFUtil.oddrowcolor;
                    }

                    Hashtable downloadDetailHash = (Hashtable) iterator.next();

                    cell = new PdfPCell(new Paragraph(downloadDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("bulletinId"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("description"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadStatus"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);

                    cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
                    cell.setBackgroundColor(colour);
                    cell.setBorderColor(BLUE_BORDER);
                    cell.setColspan(1);
                    pTable.addCell(cell);


                }
            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(20f);
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting download info",ex2);
        }
    }

    /**
     * Per-computer deploy results from getAPDDeployDetails, laid out like setTaskDeployData.
     */
    public static void setAPDTaskDeployData(Document doc, Long taskId){
        try {
            PdfPCell cell = null;

            addHeading(doc, I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE"));

            PdfPTable pTable = new PdfPTable(7);

            float[] widths = new float[] {15f, 13f, 15f, 14f, 14f, 14F, 15F};
            pTable.setWidths(widths);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.COMP_NAME"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOMAIN"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMOTE_OFFICE"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_PATCHES"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Failed_Patches"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);


            cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOY_STATUS"), black_text_bold));
            cell.setBackgroundColor(PDFUtil.oddrowcolor);
            cell.setBorderColor(BLUE_BORDER);
            cell.setColspan(1);
            pTable.addCell(cell);

            PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
            // The counts are shown through toString, while name, domain, office and status must be
            // Strings.
            List scanDetailList = patchConfigUtil.getAPDDeployDetails(taskId);

            int i = 0;
            for(Iterator iterator = scanDetailList.iterator(); iterator.hasNext();){
                i++;
                Color colour = PDFUtil.WHITE;
                if(i%2==0){
                    colour = PDFUtil.oddrowcolor;
                }

                Hashtable scanDetailHash = (Hashtable) iterator.next();

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("compName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("domainName"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String) scanDetailHash.get("branchOffice"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("missingCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("installedCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph(scanDetailHash.get("failedCount").toString(), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);

                cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("deployStatus"), PDFUtil.black_text_small));
                cell.setBackgroundColor(colour);
                cell.setBorderColor(BLUE_BORDER);
                cell.setColspan(1);
                pTable.addCell(cell);
            }

            pTable.setWidthPercentage(100);
            pTable.setSpacingAfter(10f);
            doc.add(pTable);
        }
        catch (SyMException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }
        catch (DocumentException ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }
        catch (Exception ex2) {
            out.log(Level.SEVERE,"Patch Management : Task Details Export PDF : Exception occured while setting system deploy info",ex2);
        }

    }
	
	
	/**
	 * Per-patch deploy results from getAPDPatchDeployDetails, laid out like
	 * setTaskPatchDeployData.
	 */
	public static void setAPDTaskPatchDeployData(Document doc,Long taskId){
		try{
	       	PdfPCell cell;
	       	addHeading(doc,I18N.getMsg("dc.patch.apd.PATCH_DETAILS_TITLE"));        						
			PdfPTable pTable = new PdfPTable(7);
			float[] widths = new float[]{15f, 15f, 15f, 10f, 15f, 15f, 15f};
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.common.BULLETIN_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.PATCH_DESCRIPTION"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.SEVERITY"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.MISSING_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.INSTALLED_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.FAILED_SYSTEMS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
	       
			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// Rows start white and alternate with oddrowcolor; patchId and the three system counts
			// go through toString.
			List scanDetailList = patchConfigUtil.getAPDPatchDeployDetails(taskId);
							Iterator iterator = scanDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable scanDetailHash = (Hashtable) iterator.next();
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("patchId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("bulletinId"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("description"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)scanDetailHash.get("severity"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("missingSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("installedSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph(scanDetailHash.get("failedSys").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
	           
	       	}
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting patch deploy info", ex);
		}
	}
	
	/**
	 * Writes the dependent-file download table for a non-APD task from getDepFileDetailsforOldAPD:
	 * a heading, six column headings, then one row per file. setTaskDeploymentDetails draws it
	 * right after the patch download table when direct download is disabled.
	 */
	public static void setTaskDependentFilesFailedData(Document doc,Long taskId){
		try{
			PdfPCell cell;
			addHeading(doc,I18N.getMsg("dc.patch.apd.graph.DEP_FILE_DOWN_FAIL_SUMMARY"));
			PdfPTable pTable = new PdfPTable(6);
			// Widths 10:20:20:10:20:20 sum to 100, with the id and last-attempt columns the narrow
			// ones.
			float[] widths = new float[]{10f, 20f, 20f, 10f, 20f, 20f};
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.windowslivetools.shares.File_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Dep_File_Name"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Last_Download_Attempt"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);

			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// Each Hashtable holds fileId, shown through toString, and fileName, downloadStatus,
			// dloadTime, size and remarks as Strings.
			List downloadDetailList = patchConfigUtil.getDepFileDetailsforOldAPD(taskId);
							Iterator iterator = downloadDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable downloadDetailHash = (Hashtable) iterator.next();
								cell = new PdfPCell(new Paragraph(downloadDetailHash.get("fileId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("fileName"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("downloadStatus"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
							}
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
	}
	/**
	 * Builds the same table as setTaskDependentFilesFailedData, filled from
	 * getDepFileDetailsforNewAPD; setAPDTaskDeploymentDetails draws it second.
	 */
	public static void setAPDTaskDepFileFailedData(Document doc,Long taskId){
		try{
			PdfPCell cell;
			addHeading(doc,I18N.getMsg("dc.patch.apd.graph.DEP_FILE_DOWN_FAIL_SUMMARY"));
			PdfPTable pTable = new PdfPTable(6);
			float[] widths = new float[]{10f, 20f, 20f, 10f, 20f, 20f};
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.windowslivetools.shares.File_ID"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Dep_File_Name"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DOWNLOAD_STATUS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Last_Download_Attempt"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.xml.Size_(in_KB)"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.REMARKS"),black_text_bold));
			cell.setBackgroundColor(PDFUtil.oddrowcolor);
			cell.setBorderColor(BLUE_BORDER);
			cell.setColspan(1);
			pTable.addCell(cell);

			int i = 0;
			PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
			// An empty list still leaves the heading and the column headings in the document.
			List downloadDetailList = patchConfigUtil.getDepFileDetailsforNewAPD(taskId);
							Iterator iterator = downloadDetailList.iterator();
							while (iterator.hasNext()){
								i++;
								Color colour = PDFUtil.WHITE;
								if ((i % 2) == 0) {
									colour = PDFUtil.oddrowcolor;
								}
								Hashtable downloadDetailHash = (Hashtable) iterator.next();
								cell = new PdfPCell(new Paragraph(downloadDetailHash.get("fileId").toString(), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("fileName"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("downloadStatus"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("dloadTime"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("size"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
								cell = new PdfPCell(new Paragraph((String)downloadDetailHash.get("remarks"), PDFUtil.black_text_small));
								cell.setBackgroundColor(colour);
								cell.setBorderColor(BLUE_BORDER);
								cell.setColspan(1);
								pTable.addCell(cell);
							}
							pTable.setWidthPercentage(100f);
			pTable.setSpacingAfter(10f);
			doc.add(pTable);
		}catch (SyMException ex) {
            out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
        }
        catch(DocumentException ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
		catch(Exception ex){
			out.log(Level.SEVERE, "Patch Management : Task Details Export PDF : Exception occured while setting download info", ex);
		}
	}

}
