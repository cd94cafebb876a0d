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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class builds the PDF tables that describe one automated patch deployment task from a
 * prepared Hashtable of display values.
 */
public class PatchPDFUtil {
	
	/**
	 * All failures in this class are logged through this logger at SEVERE.
	 */
	static Logger out = Logger.getLogger(PatchPDFUtil.className);
	public static final Color BLUE_BORDER = new Color(16777215);
	/**
	 * In iText, style 1 is bold and 0 is normal. These fonts are used for section headers and the
	 * window-table header, while body rows use PDFUtil's fonts.
	 */
	public static Font black_text_bold = FontFactory.getFont("Lato", 8.0F, 1, Color.BLACK);
	public static Font white_text_small = FontFactory.getFont("Lato", 8.0F, 0, Color.WHITE);
	
	/**
	 * Adds the details of a patch deployment task into the PDF.
	 * @param document document where data's has to be written
	 * @param taskDetails all the patch deployment task specific data
	 */
	public static void setAPDTaskDetails(Document document,
			Hashtable taskDetails){
		
		try{
			float[] widths = new float[]{50f, 50f};
			// The same widths array is reused by every two-column table, so changing it here
			// changes all of them. The three-column window table sets its own widths.
			PdfPTable pTable = new PdfPTable(2);
			pTable.setWidthPercentage(100);
			pTable.setWidths(widths);
			PdfPCell cell = null;
			
			//Task Details
			cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.admin.viewTaskStatusPage.taskDetails"),
					white_text_small));
			// Header cells use the same colour for background and border so the band looks solid
			// across both columns.
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			// A colspan of 2 makes the section header fill the full width of the two-column table.
			cell.setColspan(2);
		    pTable.addCell(cell);
				
		    //Task Name
		    Color colour = PDFUtil.WHITE;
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

			// Each table gets 10pt spacing after it so that consecutive sections do not touch.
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
		    // The platform id selects the label wording: 1 is Microsoft, 2 is Mac and 3 is Linux.
		    // The same id is reused for the applications row below.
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
			// An app type of 1 appends "(included)", 2 appends "(excluded)", and any other value
			// leaves the label without a suffix.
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
			// An explicit msApplications value takes precedence over msApplicationsShown. The
			// shown value is used only when the explicit one is absent.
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
		    // This follows the same precedence as the Microsoft applications: tpApplications wins
		    // over tpApplicationsShown.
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
			document.add(pTable);
			
			//Delay Deployment	
			if((Integer)taskDetails.get("PATCHES_APPROVED_BEFORE")!=-1){
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				//Delay Deployment
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.patch.apd.delay_dep"), 
						white_text_small));
				// The delay explanation is a sentence rather than a label/value pair, so both the
				// header and the value cell span the two columns.
				cell.setColspan(2);
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
			    pTable.addCell(cell);
			    String delayDepStr = "";
				// DATE_TYPE 0 counts days from approval and 1 uses the plain deploy wording. Any
				// other value leaves the cell empty under the header.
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
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				// The tab only separates the label from the period inside one cell. EXPIRY_PERIOD
				// is concatenated as-is, so a missing value prints as "null".
				String expiryMsg = I18N.getMsg("dc.patch.apd.expiry_msg")+"\t"+
						taskDetails.get("EXPIRY_PERIOD");
				//Expiry Period
				colour = PDFUtil.WHITE;
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.EXPIRY_SETTINGS"), 
						PDFUtil.white_text_small));
				// The expiry header uses PDFUtil's white font rather than this class's own
				// white_text_small.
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
			pTable.setWidthPercentage(100);
			pTable.setWidths(widths);
			cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.DEPLOYMENT_SETTINGS"),
					white_text_small));
			cell.setBackgroundColor(PDFUtil.rowheadercolor);
			cell.setBorderColor(PDFUtil.rowheadercolor);
			cell.setColspan(2);
		    pTable.addCell(cell);
			
			// TEMPLATE_ID is compared as the string "-1", so the stored value must be a String. A
			// non-String value, even numerically -1, goes to the template branch, and a null key
			// throws. "-1" means no template, so each deployment setting is listed individually
			// from preformatted messages.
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
				pTable.setSpacingAfter(10f);
				document.add(pTable);
			}
			else{
				
				// In the template branch, row shading is chained through PDFUtil.getNextColor from
				// the previous row's colour. Rows are conditional here, so the alternation stays
				// correct however many rows are skipped. currentcolour must be updated after each
				// call to keep the chain.
				colour = PDFUtil.WHITE;
				Color currentcolour = colour;
				// This label is a literal and is not localized, unlike most labels here.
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
			    // Install options 1 to 3 map to startup, refresh-interval and startup-or-after
			    // wording. Any other value shows "--".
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
			    Integer staging = (Integer)taskDetails.get("ENABLE_STAGING");
			    String stagingEnable = "Disabled";
			    // Only the exact value 1 shows Enabled. Any other value, including 0, shows
			    // Disabled, but a null unboxing throws.
			    if(staging == 1){
			    	stagingEnable = "Enabled";
			    }
			    cell = new PdfPCell(new Paragraph(stagingEnable, PDFUtil.black_text_small));
	            cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    
			    colour = PDFUtil.getNextColor(currentcolour);
				currentcolour = colour;
			    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.common.deploytempl.wakeup_message"), PDFUtil.black_text_small));
				cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
			    pTable.addCell(cell);
			    Integer enableWOL = (Integer)taskDetails.get("ENABLE_WOL");
			    String wolEnable = "Disabled";
			    // The wake-on-LAN row uses the same rule as staging: exactly 1 means Enabled.
			    if(enableWOL == 1){
			    	wolEnable = "Enabled";
			    }
			    cell = new PdfPCell(new Paragraph(wolEnable, PDFUtil.black_text_small));
	            cell.setBorderColor(BLUE_BORDER);
				cell.setBackgroundColor(colour);
				pTable.addCell(cell);
				
			    // A pre-notify value of 0 collapses the user-notification details into a single
			    // "Disabled" row. Any other value shows the skip-deployment, timeout, idle and
			    // progress rows.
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
				    
				    Integer skipDeploy = (Integer)taskDetails.get("SKIP_DEPLOYMENT");				    
					String skipdeployMsg = "--";
					// Only SKIP_DEPLOYMENT == 1 allows users to skip. A FORCE_DEPLOY_AFTER of -1
					// means no forced deadline, so the message without a count is used. Any other
					// value is passed as the single message argument.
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
      
					// The timeout and idle rows exist only when users may skip. An IDLE_TIMEOUT of
					// -1 hides the idle row.
					if(skipDeploy == 1){
						colour = PDFUtil.getNextColor(currentcolour);
						currentcolour = colour;
						cell = new PdfPCell(new Paragraph("Notification Time limit", PDFUtil.black_text_small));
						cell.setBorderColor(BLUE_BORDER);
						cell.setBackgroundColor(colour);
						pTable.addCell(cell);
						// DEPLOY_SKIP_TIMEOUT must be non-null when skipping is allowed, because
						// toString is called on it directly.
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
					// Only 1 shows the progress message. Every other value shows the hide-progress
					// text.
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
	      		
				// Option 0 means no reboot or shutdown, so only the policy row is written and all
				// method details are skipped.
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
					
					// Options 5 and above add one "schedule N" row per entry, numbered from 1.
					// SCHEDULER_REBOOT_MSG_SIZE must not exceed the size of the
					// SCHEDULER_REBOOT_MSG list, or details.get throws and the outer catch drops
					// the rest of the report.
					if(rebootOption >=5){
						int size =(Integer)taskDetails.get("SCHEDULER_REBOOT_MSG_SIZE");
						ArrayList details = (ArrayList)taskDetails.get("SCHEDULER_REBOOT_MSG");
						int pos=1;
						for(int i=0; i<size;i++){
							colour = PDFUtil.getNextColor(currentcolour);
							currentcolour = colour;
							cell = new PdfPCell(new Paragraph(I18N.getMsg("desktopcentral.common.schedule") +(pos++), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
							cell = new PdfPCell(new Paragraph((String)details.get(i), PDFUtil.black_text_small));
							cell.setBorderColor(BLUE_BORDER);
							cell.setBackgroundColor(colour);
							pTable.addCell(cell);
						}
						// Only 5 gets the reboot wording. Every other value of 5 or more, such as
						// 6, gets the shutdown wording.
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
						Integer rebootTime = (Integer)taskDetails.get("REBOOT_TIME");
						// REBOOT_TIME is null-checked here, where it is optional. The
						// notify-time-limit row further down unboxes nothing and prints it as-is,
						// so a null there is printed as "null".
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
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploy_templ.reboot_window_title") : I18N.getMsg("dc.common.deploy_templ.shut_down_windiw_title");
					colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
					cell = new PdfPCell(new Paragraph(method, PDFUtil.black_text_small));
					cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					// REBOOT_TITLE and REBOOT_MSG are printed as given, and a missing value
					// becomes a cell built from null text.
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
					
					
					// Force and alert rows apply only to options 3 and 4. A value of -1 for either
					// key hides that row.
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
					// This is the complement of the 3/4 check above, so every non-zero option
					// shows either the force/alert rows or the notification time limit, never
					// both.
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
					method = rebootOption % 2 == 1 ? I18N.getMsg("dc.common.deploytempl.skip_reboot_if_not_req") :I18N.getMsg("dc.common.deploy_templ.skip_shutdown_if_not_req");
					Integer value = (Integer)taskDetails.get("SKIP_REBOOT");
					// Exactly 1 counts as Enabled. EXCLUDE_SERVER below follows the same rule.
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
				
					// Even options are the shutdown variants, and only these get the
					// restart-then-shutdown row. RESTART_AND_SHUTDOWN must be a non-null Boolean
					// for them.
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
				
				pTable.setSpacingAfter(10f);
				document.add(pTable);
				// The heading is written between the settings table and the window table, so it
				// must follow the first document.add to appear in the right place.
				addHeading(document, I18N.getMsg("dc.common.deploy_templ.deploy_window_settings"));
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
			    
			    // Each entry supplies the three columns in the order weeks, days, time, matching
			    // the three header cells. An empty list yields a table with only the header row.
			    ArrayList<Hashtable> windowDetails = (ArrayList)taskDetails.get("WINDOW_DETAILS");
			    // The window table restarts its shading from white, so its first data row gets
			    // getNextColor(WHITE) independent of the settings table above.
			    currentcolour = Color.WHITE;
			    for(int i=0; i< windowDetails.size(); i++){
			    	colour = PDFUtil.getNextColor(currentcolour);
					currentcolour = colour;
			    	Hashtable windowHash = windowDetails.get(i);
			    	cell = new PdfPCell(new Paragraph((String)windowHash.get("WINDOW_WEEKS"), PDFUtil.black_text_small));
			        cell.setBackgroundColor(colour);
			        cell.setBorderColor(BLUE_BORDER);
			        // A colspan of 1 keeps each value in its own column of the three-column table.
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
				
				pTable = new PdfPTable(2);
				pTable.setWidthPercentage(100);
				pTable.setWidths(widths);
				cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.som.som_policy.Notification_Settings"),
						white_text_small));
				cell.setBackgroundColor(PDFUtil.rowheadercolor);
				cell.setBorderColor(PDFUtil.rowheadercolor);
				cell.setColspan(2);
			    pTable.addCell(cell);
					
			    // Each notification kind adds two rows, frequency and next notify, shaded white
			    // then odd-row. If both kinds are enabled, the shading repeats instead of
			    // continuing to alternate.
			    if(taskDetails.get("failedNotify") != null && (Boolean)taskDetails.get("failedNotify")) {
			    	//Failure notification
				    colour = PDFUtil.WHITE;
				    cell = new PdfPCell(new Paragraph(I18N.getMsg("dc.admin.patch.apd.fail_notify_frq"), 
				    		PDFUtil.black_text_small));
				    cell.setBorderColor(BLUE_BORDER);
					cell.setBackgroundColor(colour);
					pTable.addCell(cell);
					// The hour count is unboxed only for string concatenation, so a missing
					// emailduration prints "null" rather than throwing.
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
			out.log(Level.SEVERE,
			"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF", ee);
		}
	}
}
