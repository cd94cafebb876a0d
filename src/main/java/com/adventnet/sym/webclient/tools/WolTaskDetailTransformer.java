/*
 * Renders cells of the wake-on-LAN task and resource tables. renderCell first runs the
 * role-checking parent rendering, then checks the column alias and rewrites the cell's rendered
 * attributes: VALUE, and for some columns also TRIMMED_VALUE, ACTUAL_VALUE and MESSAGE_DISPLAYER.
 * Each alias has its own if block and the aliases are distinct strings, so a call changes at most
 * one block's columns. The numeric wake status codes are grouped the same way in the status
 * column, the remark column and the per-task summary queries. The isExport request parameter
 * switches several columns to plain text, and encodeHtml escapes task names before they go into
 * link markup.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Cell transformer whose only entry point is renderCell; it keeps no per-instance state, and every
 * value comes from the TransformerContext passed in.
 */
public class WolTaskDetailTransformer extends RolecheckerTransformer {

    /**
     * Shared by all instances; the FINE and FINEST entries trace which column is being rendered,
     * and SEVERE records any exception caught in renderCell.
     */
    private static Logger logger=Logger.getLogger("WakeonLanLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.FINEST,"Entering WolTaskDetailTransformer...");
        try {
            // The parent rendering runs first, so the branches below overwrite its attributes; the
            // STATUS branch also reads the raw status from the VALUE it left in the map.
            super.renderCell(tableContext);
        HashMap columnProperties = tableContext.getRenderedAttributes();
        Object data = tableContext.getPropertyValue();

        String columnalais = tableContext.getPropertyName();
        logger.log(Level.FINE,"Columnalais : {0}",new Object[]{columnalais});

        HttpServletRequest request = tableContext.getRequest();
        
        // Only null versus non-null matters for most columns, so any value, even "false", selects
        // plain-text output; STATUS_UPDATE_TIME alone compares it with "true".
        String isExport = request.getParameter("isExport");
        
        // The start time is shown with the repeat frequency when scheduling is enabled, and as a
        // one-off execution time otherwise.
        if (columnalais.equals("TaskDetails.STARTTIME")) {
            
            Long datetime = (Long) data;
            String repeatFrequency = (String) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.REPEAT_FREQUENCY");
            Boolean scheduleEnable = (Boolean) tableContext.getAssociatedPropertyValue("WakeOnConfiguration.ENABE_SCHEDULE");
          
           
            // result[0] holds the date text and result[1] the time text, which the messages below
            // place in different orders.
            String[] result = {Utils.getDate(datetime) , Utils.getTime(datetime)};
            
            String repeatFreq_i18n = SchedulerUtil.getI18nValforRepeatFreq(repeatFrequency);
           
            // The scheduled message takes time, frequency and then date, while the executed
            // message below takes date and then time.
            String sheduleDetail = I18N.getMsg("dc.wol.wolTrans.ScheduledOn",new Object[]{result[1], repeatFreq_i18n, result[0]});
            if(!scheduleEnable){
               sheduleDetail = I18N.getMsg("dc.wol.wolTrans.ExecutedOn",new Object[]{result[0], result[1]});
            }  
            // VALUE is emptied so the cell shows the first 18 characters plus " ..." as
            // TRIMMED_VALUE, with the full sentence kept in ACTUAL_VALUE.
            columnProperties.put("VALUE", ""); //no i18n
            String trimmeddata = sheduleDetail.substring(0, 18) + " ...";
            columnProperties.put("TRIMMED_VALUE", trimmeddata);
            columnProperties.put("ACTUAL_VALUE", sheduleDetail);
            
            
        }
        if (columnalais.equals("TaskDetails.CREATIONTIME")) {
            
            Long datetime = (Long)data;
            // The fixed pattern puts one space between the date and time parts, so splitting on a
            // space gives result[0] as yyyy-MM-dd and result[1] as HH:mm:ss.
            String date_time = DateTime.longdateToString(datetime,"yyyy-MM-dd HH:mm:ss");

            logger.log(Level.FINE,"Date & Time : {0}",new Object[]{date_time});

            String[] result = date_time.split(" ");
              
            String cretionTime = I18N.getMsg("dc.wol.wolTrans.createdOn",new Object[]{result[0], result[1]});
            columnProperties.put("VALUE", ""); //no i18n
            // Trimmed the same way as the start time: 18 characters of the localized message
            // followed by " ...".
            String trimmeddata = cretionTime.substring(0, 18) + " ...";
            columnProperties.put("TRIMMED_VALUE", trimmeddata);
            columnProperties.put("ACTUAL_VALUE", cretionTime);
            
            
        }
        if (columnalais.equals("TaskDetails.TASKNAME")) {
            
            String name_time = (String) data;
            // The regex strips a trailing underscore-plus-digits suffix, so a stored name
            // "Nightly_1700" shows as "Nightly"; a name with no such suffix comes back whole in
            // name[0].
            String[] name = name_time.split("_\\d+$"); //No I18N 
             Long taskId = (Long) tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID");
            String wolLink = "wakeonlan.do?actionToCall=showTaskList&selectedTreeElem=WAKE_ON_LAN&taskId="+taskId+"&operation=showComputers";
            // Only the display name is HTML-escaped; the task id is a Long, so it adds only digits
            // to the URL.
            String nameLink = "<a href=\""+wolLink+"\">"+encodeHtml(name[0])+"</a>";
            columnProperties.put("VALUE", nameLink);
        }
        // Builds an action menu: clicking the dropdown image calls showActionMenu with the id
        // 'schwollistmen_' + taskId, which must match the id of the hidden div built next, so each
        // row opens its own menu.
        if(columnalais.equals("TaskDetails.TASK_ID")) {
            Long taskId = (Long)data;
            String status = (String )tableContext.getAssociatedPropertyValue("TaskDetails.STATUS");
			String menuHTML="<a href='javascript:void(0);' onclick=\"showActionMenu('schwollistmen_"+taskId+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS",new Object[]{})+"'></a>";
           
			menuHTML = menuHTML+"<div id='schwollistmen_"+taskId+"' class='hide'>";
			menuHTML = menuHTML +"<div class='actionDropdown'>";
			menuHTML = menuHTML+"<ul>";
			menuHTML = menuHTML+"<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";					
			menuHTML= menuHTML+"<li onclick=\"closeDialog();javascript:openURLQuickLoad('/wakeonlan.do?actionToCall=showAddSchedule&selectedTreeElem=WAKE_ON_LAN&taskId="+taskId+"')\" >"+I18N.getMsg("dc.common.MODIFY",new Object[]{})+"</li>";
			// A suspended task gets a Resume entry and any other status gets Suspend; Modify and
			// Delete are always present.
			if(!status.equals("SUSPENDED")) {
			  menuHTML = menuHTML+"<li onclick=\"closeDialog();wolTaskOperation('suspend',"+taskId+")\">"+I18N.getMsg("dc.conf.confdet.sus",new Object[]{})+"</li>";
                        } else if (status.equals("SUSPENDED")) {
                          menuHTML = menuHTML+"<li onclick=\"closeDialog();wolTaskOperation('resume',"+taskId+")\">"+I18N.getMsg("dc.conf.confdet.resume",new Object[]{})+"</li>";
			}
                        // Deletion goes through confirmAction with deleteType=task, while the
                        // resource column uses the same URL with deleteType=resource.
                        menuHTML = menuHTML+"<li onclick=\"closeDialog();confirmAction('/wakeonlan.do?actionToCall=deleteAction&deleteType=task&id="+taskId+"')\">"+I18N.getMsg("dc.common.DELETE",new Object[]{})+"</li>";
			menuHTML = menuHTML+"</ul></div></div>";
                        columnProperties.put("VALUE", menuHTML);
        }
        if (columnalais.equals("TaskDetails.STATUS")) {
            // The scheduled icon and text are the default, so any status string not matched below
            // is shown as scheduled.
            String sch = I18N.getMsg("dc.wol.waketask.scheduled",new Object[]{});
            String value = "<img src=\"/images/scheduler_small.gif\" title=\""+I18N.getMsg("dc.wol.waketask.scheduled",new Object[]{})+"\" align=\"absmiddle\">&nbsp;"+sch; //No i18n
            // The raw status is read from the VALUE the parent rendering stored, not from the
            // property value of this cell.
            String status_str = (String)columnProperties.get("VALUE");
            if("RUNNING".equals(status_str))
            {
                String inProgress = I18N.getMsg("dc.db.config.status.in_progress",new Object[]{});
                value = "<img src=\"/images/s_progressbar.gif\" title=\""+I18N.getMsg("dc.common.status.in_progress",new Object[]{})+"\" align=\"absmiddle\">&nbsp;" + inProgress; //No i18n
            }
            else if("COMPLETED".equals(status_str))
            {
                String completed = I18N.getMsg("dc.common.COMPLETED",new Object[]{});
                value = "<img src=\"/images/success.png\" title=\""+I18N.getMsg("dc.common.COMPLETED",new Object[]{})+"\" align=\"absmiddle\">&nbsp;" + completed; //No i18n
             } 
            else if("FAILED".equals(status_str))
            {
                String failed = I18N.getMsg("dc.db.config.status.failed",new Object[]{});
                value = "<img src=\"/images/failureicon.gif\" title=\""+I18N.getMsg("dc.db.config.status.failed",new Object[]{})+"\" align=\"absmiddle\">&nbsp;" + failed; //No i18n
             } 
             else if("SUSPENDED".equals(status_str))
            {
                String suspended = I18N.getMsg("dc.db.config.status.suspended",new Object[]{});
                value = "<img src=\"/images/suspend.png\" title=\""+I18N.getMsg("dc.db.config.status.suspended",new Object[]{})+"\" align=\"absmiddle\">&nbsp;" + suspended; //No i18n
             } 
            columnProperties.put("VALUE", value);
        }
        
        // Both the task-resource and wake-now tables share this code mapping. Codes 2, 5, 8 and 9
        // show in progress, 4 and 7 show success, 3, 6 and 10 show failure, and 1 shows scheduled
        // or "--". Any other code leaves VALUE as the parent rendering set it.
        if (columnalais.equals("WakeOnTaskResourceRel.WOL_STATUS") ||columnalais.equals("WakeOnNowResource.WOL_STATUS") ) {//No I18n
            String failureImg = "<img src=\"images/failureicon.gif\" height=\"15\" width=\"15\" alt=\"failed\" align=\"absmiddle\"/>&nbsp;";
            String successImg = "<img src=\"images/hasDS.gif\" height=\"15\" width=\"15\" alt=\"success\" align=\"absmiddle\"/>&nbsp;";
            if(data!=null)
            {
                Integer wol_status = (Integer) data;
                int status = wol_status;
                // Code 1 reads as scheduled only for task resources; wake-now rows show "--" for
                // it.
                if (status == 1) {

            if (columnalais.equals("WakeOnNowResource.WOL_STATUS")) {
                 columnProperties.put("VALUE", "--");
            }
            else {
                columnProperties.put("VALUE", I18N.getMsg("dc.wol.waketask.scheduled",new Object[]{}));
            }
                }
                if (status == 5 || status == 2 || status == 8 || status == 9) {
                    String rename =  "<img src=\"images/s_progressbar.gif\" title=\""+I18N.getMsg("dc.wol.waketask.processing",new Object[]{})+"\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\"/>"+I18N.getMsg("dc.common.status.in_progress",new Object[]{})+"</span>"; //No i18n
                    // Without isExport the progress image and span markup are included; with it
                    // the cell holds only the localized text, and the success and failure cases
                    // below do the same.
                    if(isExport == null)
                    {
                        columnProperties.put("VALUE", rename);
                    }
                    else
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.common.status.in_progress",new Object[]{}));
                    }
               }
                if (status == 7||status == 4) {
                    if(isExport == null)
                    {
                        columnProperties.put("VALUE", successImg+I18N.getMsg("dc.common.SUCCESS",new Object[]{}));
                    }
                    else
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.common.SUCCESS",new Object[]{}));
                    }    
                }
                if (status == 3 || status == 6 || status == 10) {
                    if(isExport == null)
                    {
                        columnProperties.put("VALUE", failureImg + I18N.getMsg("dc.db.config.status.failed",new Object[]{}));
                    }
                    else
                    {
                        columnProperties.put("VALUE", I18N.getMsg("dc.db.config.status.failed",new Object[]{}));
                    }
                } 
            }
            else{
               columnProperties.put("VALUE", "--");
            }
        }
        //Status_message Transform
        if (columnalais.equals("WakeOnTaskResourceRel.REMARKS") ||columnalais.equals("WakeOnNowResource.REMARKS") ) //No I18n
        {//No I18n
            // A null stored remark starts as "--", and any of codes 1 to 10 replaces it with a
            // fixed localized message; other codes keep the stored text.
            String wolRemarks = data==null ? "--" : (String)data;
            Integer wol_status;

            // The status code is taken from whichever table this remark column belongs to, so the
            // remark follows the matching status column of the same row.
            if (columnalais.equals("WakeOnNowResource.REMARKS")) {
                wol_status = (Integer) tableContext.getAssociatedPropertyValue("WakeOnNowResource.WOL_STATUS");
            }
            else {
                wol_status = (Integer) tableContext.getAssociatedPropertyValue("WakeOnTaskResourceRel.WOL_STATUS");
            }

            // When the status is null, VALUE is not written, and the cell keeps the parent
            // rendering's value instead of wolRemarks.
            if (wol_status != null) {
            int status = wol_status;
             if (status == 1) {
                 if (columnalais.equals("WakeOnNowResource.REMARKS")) {
                     wolRemarks = "--";
                 }
                 else {
                     wolRemarks = I18N.getMsg("dc.wol.wolTrans.Scheduledwakeup",new Object[]{});
                 }
                }
                if (status == 2) {
                    wolRemarks = I18N.getMsg("dc.wol.wolTrans.processUnicast",new Object[]{});
               }
                if (status == 3) {
                     wolRemarks = I18N.getMsg("dc.wol.wolTrans.ipNotValid",new Object[]{});
               }
                if (status == 4) {
                     wolRemarks = I18N.getMsg("dc.wol.wolTrans.sysAlreadyrun",new Object[]{});
               }
                if (status == 5) {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.unicastReqsend",new Object[]{});
                   }
                if (status == 6) {
                    // Codes 6 and 10 give the same boot-up failure text; in the page view it is
                    // wrapped in red font with a knowledge-base link, and exports get only the
                    // text.
                    if(isExport == null)
                    {
                        wolRemarks = "<font class='bodytextred'>"+I18N.getMsg("dc.wol.wolTrans.bootUpFailed",new Object[]{})+"&nbsp</font>"+ "<a target='_blank' style='color: rgb(0, 0, 204);'"+"href='http://docs.example/kb/wake-on-lan-failed.html'>"+I18N.getMsg("dc.common.READ_KB",new Object[]{})+"</a>";
                    }
                    else
                    {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.bootUpFailed",new Object[]{});
                    }
               }
                if (status == 7) {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.bootSucess",new Object[]{});
                   }
                if (status == 8) {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.processwakebymulti",new Object[]{});
                   }
                if (status == 9) {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.multicastreq",new Object[]{});
                   }
                 if (status == 10) {
                    if(isExport == null)
                    {
                        wolRemarks = "<font class='bodytextred'>"+I18N.getMsg("dc.wol.wolTrans.bootUpFailed",new Object[]{})+"&nbsp</font>"+ "<a target='_blank' style='color: rgb(0, 0, 204);'"+"href='http://docs.example/kb/wake-on-lan-failed.html'>"+I18N.getMsg("dc.common.READ_KB",new Object[]{})+"</a>";
                    }
                    else
                    {
                        wolRemarks = I18N.getMsg("dc.wol.wolTrans.bootUpFailed",new Object[]{});
                    }
               }

                // Written only here, inside the non-null status block, so the code mapping above
                // always decides the final remark text.
                columnProperties.put("VALUE", wolRemarks);


           }

        }
        // Counts the task's computers that are managed by this server, first in total and then by
        // status group, using the same code groups as the WOL_STATUS column.
        if(columnalais.equals("ScheduledTaskDetails.TASK_ID")){
            Long taskId= (Long)data;
            // One query object is reused for all four counts; its criteria are replaced before
            // each fetch, so each count must set its criteria before calling get.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

             Join resJoin = new Join("ManagedComputer", "WakeOnTaskResourceRel",new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN); //No I18N
             selectQuery.addJoin(resJoin);
             // The base criteria keep only rows joined to this task whose computer is managed;
             // every group count is ANDed onto this base, so the groups are subsets of the total.
             Criteria taskManCompCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), StatusConstants.MANAGED_BY_DC, QueryConstants.EQUAL);
             taskManCompCrit = taskManCompCrit.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), taskId, QueryConstants.EQUAL));

             Criteria crSuccess = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{4,7}, QueryConstants.IN);
             Criteria crFailed = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{3,6,10}, QueryConstants.IN);
             Criteria crProcessing = new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{5,2,8,9}, QueryConstants.IN);



             selectQuery.setCriteria(taskManCompCrit);
             selectQuery.addSelectColumn(Column.getColumn(null, "*"));

             DataObject totCountDO=SyMUtil.getPersistence().get(selectQuery);

             // Counts come from the size of the fetched rows for the relation table; a negative
             // size is turned into 0 for the total only.
             int totalComputers = totCountDO.size("WakeOnTaskResourceRel");//No I18n
             totalComputers = totalComputers > -1 ? totalComputers : 0;
             Criteria tempCriteria = taskManCompCrit.and(crProcessing);
             selectQuery.setCriteria(tempCriteria);
             totCountDO = SyMUtil.getPersistence().get(selectQuery);
             int computersProcessing = totCountDO.size("WakeOnTaskResourceRel");//No I18n

             tempCriteria = taskManCompCrit.and(crSuccess);
             selectQuery.setCriteria(tempCriteria);
             totCountDO = SyMUtil.getPersistence().get(selectQuery);
             int computersSuccess = totCountDO.size("WakeOnTaskResourceRel");//No I18n

             tempCriteria = taskManCompCrit.and(crFailed);
             selectQuery.setCriteria(tempCriteria);
             totCountDO = SyMUtil.getPersistence().get(selectQuery);
             int computersFailed = totCountDO.size("WakeOnTaskResourceRel");//No I18n

             // Groups with zero computers are left out of both forms, so a task with 5 computers,
             // all successful, shows "T=5&nbsp;S=5&nbsp;".
             String summary = I18N.getMsg("dc.wol.wolTrans.TotalTComp",new Object[]{totalComputers});
             // The short cell form is, for example, "T=12&nbsp;P=2&nbsp;S=9&nbsp;F=1&nbsp;". The
             // longer summary lists the same numbers on separate lines.
             String summaryCell = "T="+totalComputers+"&nbsp;";


             if(computersProcessing>0) {
                 // The long summary puts each nonzero group on a new line after the total, in the
                 // order processing, success, failure.
                 summary = summary + " <br> "+I18N.getMsg("dc.wol.wolTrans.beingProcessed",new Object[]{computersProcessing});
                 summaryCell = summaryCell + "P="+computersProcessing+"&nbsp;";
             }

             if(computersSuccess>0) {
                 summary = summary + " <br> "+I18N.getMsg("dc.wol.wolTrans.bootSuccess",new Object[]{computersSuccess});
                 summaryCell = summaryCell + "S="+computersSuccess+"&nbsp;";
             }
             if(computersFailed>0) {
                 summary = summary + " <br> "+I18N.getMsg("dc.wol.wolTrans.bootfail",new Object[]{computersFailed});
                 summaryCell = summaryCell + "F="+computersFailed+"&nbsp;";

             }


            // The short form fills TRIMMED_VALUE and the full summary goes to ACTUAL_VALUE with an
            // empty VALUE; MESSAGE_DISPLAYER names the mouse-over handler used to show the full
            // text.
            columnProperties.put("TRIMMED_VALUE", summaryCell);//No I18n
            columnProperties.put("ACTUAL_VALUE", summary);//No I18n
            columnProperties.put("VALUE", "");//No I18n
            columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");//No I18n


        }

        // Renders a delete icon whose click asks for confirmation before calling the delete action
        // for this resource id.
        if(columnalais.equals("WakeOnTaskResourceRel.RESOURCE_ID")){
            Long resourceId = (Long) data;
            String action = "<a href=\"#\" onclick=\"confirmAction('/wakeonlan.do?actionToCall=deleteAction&deleteType=resource&id="+resourceId+"')\"><img src=\"images/delete.png\" width=\"13\" alt=\"Delete Configuration\"title=\"Delete Configuration\" height=\"13\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\"></a>";
            columnProperties.put("VALUE", action);//No I18n

        }

        
        // SCHEDULE_TIME is a computed alias, so it reads the schedule flag from the row instead of
        // from this cell's own data.
        if(columnalais.equals("SCHEDULE_TIME")){
            
            Boolean scheduleEnable = (Boolean) tableContext.getAssociatedPropertyValue("WakeOnConfiguration.ENABE_SCHEDULE");
          
           // A disabled schedule shows "not available"; otherwise the next run time is worked out
           // from the table context by DMWebClientCommonUtil.
           if(!scheduleEnable){
               columnProperties.put("VALUE", I18N.getMsg("dc.common.NOT_AVAILABLE",new Object[]{}));
           }
           else{
               DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
               String value = webClientUtil.getNextExecTime(tableContext);
               columnProperties.put("VALUE", value);
               
           }
        }
        
        if(columnalais.equals("WakeOnNowResource.STATUS_UPDATE_TIME")){
            Long timeValue= (Long)data;
            // A null time and the value -1 both render as "--".
            if(timeValue !=null && !timeValue.equals(-1L)){
               
                String timeInString;
                // Exports with isExport equal to "true" in any letter case get the plain time text
                // from Utils.getTime; the page view uses Utils.getEventTime.
                if( isExport != null && isExport.equalsIgnoreCase("true") ){
                    timeInString = Utils.getTime(timeValue);
                }else{
                    timeInString = Utils.getEventTime(timeValue);
                }
                 columnProperties.put("VALUE",timeInString);
            }
            else{
                 columnProperties.put("VALUE", "--");
            }
        }
        
        } catch (Exception e) {
            // Logging here and not rethrowing lets the table keep rendering other cells after one
            // cell fails.
            logger.log(Level.SEVERE,"Exception in WolTaskDetailTransformer",e);
        }
    }

    /**
     * Escapes the five HTML-special characters & < > " and ' as entities and copies all other
     * characters unchanged, so "A&B" becomes "A&amp;B". Null input returns null, and the builder
     * is sized to the input length because the output is at least that long.
     */
    private static String encodeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //No I18N
                case '<': sb.append("&lt;"); break; //No I18N
                case '>': sb.append("&gt;"); break; //No I18N
                case '"': sb.append("&quot;"); break; //No I18N
                case '\'': sb.append("&#39;"); break; //No I18N
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
