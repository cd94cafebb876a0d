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

/*
 * Writes patch automation task details into PDF reports: shared fonts and colours,
 * the constructor that builds the fonts for the current locale, the singleton accessor,
 * and the choice of which task status text goes into a PDF document.
 */
public class PatchPDFUtil {

    private static PatchPDFUtil patchPDFUtil = null;

    static String className = PatchPDFUtil.class.getName();

    static Logger out = Logger.getLogger(className);

    public static final Color BLUE_BORDER = new Color(0xffffff);
    public static final Color BLUE_BACKGROUND = new Color(0x0A77BA);


    public static Font black_text_bold = FontFactory.getFont("Lato", 8,
            Font.BOLD, Color.BLACK);
    public static Font white_text_small = FontFactory.getFont("Lato",
            8, Font.NORMAL, Color.WHITE);
    public static Font tab_title = FontFactory.getFont("Lato", 10,
            Font.NORMAL, Color.WHITE);
    
    /**
     * Each construction replaces these public static fonts and the shared fonts of PDFUtil with
     * ones built from the locale's base font. Text written after this then renders in the current
     * locale's script.
     */
    public PatchPDFUtil(){
    	BaseFont bf = PDFUtil.getBaseFontForLocale();
        black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        white_text_small= new Font(bf, 8, Font.NORMAL, Color.WHITE);
        tab_title= new Font(bf, 10, Font.NORMAL, Color.WHITE);
        
        PDFUtil.black_text_small=new Font(bf, 8, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_medium=new Font(bf, 9, Font.NORMAL, Color.BLACK);
        PDFUtil.black_text_bold = new Font(bf, 8, Font.BOLD, Color.BLACK);
        PDFUtil.white_text_small= new Font(bf, 8, Font.NORMAL, Color.WHITE);
    }
   /**
    * Lazy and unsynchronized, so concurrent first calls can each run the constructor. Once built,
    * the fonts are not rebuilt if the locale changes later.
    */
   public static PatchPDFUtil getInstance() {
        if(patchPDFUtil == null){
            patchPDFUtil = new PatchPDFUtil();
        }
        return patchPDFUtil;
    }
   
   /**
    * Chooses, from the most recent history of the task, which status message or data sections go
    * into the PDF. With no history yet, only a "not started" note with the next scheduled time is
    * written. Any exception is logged and stops the remaining sections, so earlier sections stay
    * in the document.
    */
   public static void setTaskDeploymentDetails(Document document,Long taskId, Hashtable taskDetails){
       try {
           PatchConfigUtil patchconfig = new PatchConfigUtil();
           Long historyId = patchconfig.getRecentHistoryId(taskId);
           if(historyId != null){
               setTaskScanData(document,taskId);
               // Unboxing throws if "opType" is missing or null. The exception is caught below, so
               // the PDF then carries only the scan data already written.
               int operationType  = (Integer) taskDetails.get("opType");
               // Operation types 4 and 15 only report missing patches
               if(operationType == 4 || operationType == 15){
                   String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
                   String title = I18N.getMsg("Missing Patches Details");
                   String msg = null;
                   if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated")){
                       String downloadTime = "";
                       // A next execution time of -1 or null leaves the time argument empty, so
                       // the message is still written, just without a time.
                       Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
                       if(nextExecTime != null && nextExecTime != -1){
                           downloadTime = Utils.getEventTime(nextExecTime);
                       }
                       msg = I18N.getMsg("dc.common.SCANNING_IN_PROGRESS") + "-"+ I18N.getMsg("dc.patch.apd.data_available_after_scan_completed",new Object[]{downloadTime});                       
                       setTaskMsg(document,title,msg);
                   } else if(currentStatuskey!= null && currentStatuskey.equals("dc.patch.common.NO_MISSING_PATCHES")) {
                       title = I18N.getMsg("dc.patch.apd.deploy_not_initiated");
                       msg = I18N.getMsg("desktopcentral.server.patch.task.no_missing_patches_found");
                       setTaskMsg(document, title, msg);
                   }
                   else{
                       setTaskMissingPatchData(document,taskId);
                   }
               } else{
                   String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
                   String title;
                   String msg;
                   if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated")){
                       // When direct download is enabled, a scan in progress adds nothing beyond
                       // the scan data.
                       if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                           title = I18N.getMsg("dc.patch.xml.Download_Details");
                           String downloadTime = "";
                           // Outside the missing-patches-only types, the pending download runs as
                           // a child task, so its schedule gives the time shown.
                           Long childTask = patchconfig.getChildTaskId(taskId);
                           Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(childTask);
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
                       title = I18N.getMsg("dc.patch.apd.deploy_not_initiated");
                       msg = I18N.getMsg("desktopcentral.server.patch.task.no_missing_patches_found");
                       // For operation type 8 without direct download, only the title changes, so
                       // the message appears under the download section.
                       if(!PatchUtil.getInstance().isDSDirectDownloadEnabled() && operationType == 8){
                           title = I18N.getMsg("dc.patch.xml.Download_Details");
                       }
                       setTaskMsg(document, title, msg);
                   } else {
                           // Download and dependent-file failure sections appear only when patches
                           // are downloaded by the server rather than directly.
                           if(!PatchUtil.getInstance().isDSDirectDownloadEnabled()){
                               setTaskDownloadData(document,taskId);
                               setTaskDependentFilesFailedData(document,taskId);
                           }
                       // Only these operation types go on to deployment, so for others the PDF
                       // ends with the download data.
                       if(operationType == 9 || 
                               operationType == 10 ||
                               operationType == 16) {
                           if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.download_initiated")){
                               title = I18N.getMsg("dc.patch.apd.SYSTEM_DETAILS_TITLE");
                               msg = I18N.getMsg("dc.patch.apd.patch_download_inprogress") + "-" +  I18N.getMsg("dc.patch.apd.deployment_initiated_after_download");
                               setTaskMsg(document,title,msg);
                           } else {
                               // A status of 1 means awaiting manual deployment and 15 means the
                               // download failed. Any other value lists deployment results, first
                               // the task deploy data and then the per-patch data.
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
           out.log(Level.SEVERE,"Patch Management : APD TaskDetails : Exception occured while setting Task data to PDF",ee);
       }

   }

}
