/*
 * Renders the header and cells of a scheduled scan table, adding an action menu, an enabled or
 * disabled status, the next run time and a localized repeat frequency on top of what the parent
 * transformer renders. Both methods call the parent first and then overwrite the VALUE entry of
 * the rendered attributes for the columns they recognize. Other columns stay as the parent left
 * them. Enabled state comes from the scheduler API for the row's scheduler class ID, and the
 * action menu and the status column each ask for it separately. Export requests get an empty
 * action header and action cells instead of markup.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Transformer for the inventory schedule scan view.
 */
public class InvScheduleScanTransformer extends NewViewRolecheckerTransformer {
    static String className = InvScheduleScanTransformer.class.getName();
    static Logger out = java.util.logging.Logger.getLogger(className);

    /**
     * The Action header is found by comparing the display name with the localized text. It is
     * blanked for any isExport value, whereas renderCell blanks the action cells only when
     * isExport is exactly "true".
     */
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport"); //no i18n
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();
        out.log(Level.FINE, "Entered into InvScheduleScanTransformer.renderHeader()");

        if (displayName.equals(I18N.getMsg("dc.common.ACTION")) && isExport != null) {//nolint //No I18N
            headerProperties.put("VALUE", ""); //No I18N
        }
        out.log(Level.FINE, "Finished Executing InvScheduleScanTransformer.renderHeader()");
    }//end of renderHeader()

    @Override
    public void
            renderCell(TransformerContext tableContext) {
        out.log(Level.FINE, "Entered into InvScheduleScanTransformer.renderCell()");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            tableContext.getPropertyValue();
            HttpServletRequest request = tableContext.getRequest();
            String isExport = request.getParameter("isExport");    //no i18n
            String selectedTab = request.getParameter("tab"); //No I18N
            if (selectedTab == null) {
                selectedTab = "Inventory"; //No I18N
            }
            // Login ID of the row's creator, or the viewer's own login ID when the row has none.
            // This, not the task ID, is the value the Modify, Delete and Enable or Disable items
            // pass to the page scripts.
            Long technicianID = (Long) tableContext.getAssociatedPropertyValue("AaaLogin.LOGIN_ID");
            String technicianName = (String) tableContext.getAssociatedPropertyValue("CreatedUser.FIRST_NAME");
            Long loggedInTechnicianID = SYMClientUtil.getLoginId(request);
            if(technicianID==null){
                technicianID = loggedInTechnicianID;
            }
            String columnAlias = tableContext.getPropertyName();
            String displayName = tableContext.getDisplayName();
            // Read for every cell; the action menu and the status column both pass it to the
            // scheduler API to learn whether the schedule is enabled.
            Long schedulerClassID = (Long) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.SCHEDULER_CLASS_ID"); //No I18N 
            if (columnAlias.equals("TaskDetails.TASK_ID")) { //No I18N
                // Exported data gets an empty action cell so no menu markup ends up in the export.
                if ("true".equals(isExport)) {//nolint //No I18N
                    columnProperties.put("VALUE", ""); //No I18N
                } else {
                    Long task_id = (Long) tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID"); //No I18N
                    
                    boolean isEnabled  =  ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID);                    
                    // The task ID only names the hidden menu div that showActionMenu reveals, e.g.
                    // task 105 gives the id invschscanmenu_105 on both the link and the div.
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invschscanmenu_" + task_id + "')\"><img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS")+ "'></a>"; //No I18N
                    menuHTML += "<div id='invschscanmenu_" + task_id + "' class='hide'>";    //No I18N
                    menuHTML += "<div class='actionDropdown'>";    //No I18N
                    menuHTML += "<ul>";    //No I18N  
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                    menuHTML += "<li onclick=\"closeDialog();editSchedule('" + technicianID + "');\" >" + I18N.getMsg("dc.common.MODIFY") + "</li>";
                    // The creator name goes inside a single-quoted script argument within a
                    // double-quoted attribute, so it is passed through escapeJsString first.
                    menuHTML += "<li onclick=\"closeDialog();deleteSchedule('" + technicianID + "','"+escapeJsString(technicianName)+"')\" >" + I18N.getMsg("dc.common.DELETE") + "</li>";
                    // The menu offers the opposite of the current state: Disable for an enabled
                    // schedule, Enable for a disabled one.
                    if(isEnabled){
                        menuHTML += "<li onclick=\"closeDialog();modifySchedule('disable' ,"+technicianID +")\" >" + I18N.getMsg("dc.common.DISABLE") + "</li>";
                    } else {
                        menuHTML += "<li onclick=\"closeDialog();modifySchedule('enable' ,"+technicianID +")\" >" + I18N.getMsg("dc.common.ENABLE") + "</li>";
                    }
                    menuHTML += "</ul></div></div>";
                    columnProperties.put("VALUE", menuHTML); //No I18N
                }
            }            
            // Chosen by localized display name rather than column alias. The text is Enabled
            // unless the scheduler API reports the schedule disabled.
            if(displayName.equals(I18N.getMsg("dc.common.STATUS"))){
                boolean isEnabled = ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID);  
                String value1 = I18N.getMsg("dc.common.ENABLED");
                if(!isEnabled){
                   value1 = I18N.getMsg("dc.common.DISABLED");
                }
                columnProperties.put("VALUE", value1); //No I18N
            }
            // for displaying the next execution time of the scheduler
            if (columnAlias.equals("SCHEDULE_TIME")) {
                DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
                String value2 = webClientUtil.getNextExecTime(tableContext);
                columnProperties.put("VALUE", value2);
            }
            // Matching is case-insensitive and covers only weekly, daily and monthly; any other
            // frequency keeps the value the parent rendered. A null frequency throws
            // NullPointerException on toString, which the catch below turns into --.
            if(columnAlias.equals("ScheduledTaskDetails.REPEAT_FREQUENCY")){
                String repeatFreq = String.valueOf(tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.REPEAT_FREQUENCY").toString());
                if(repeatFreq.equalsIgnoreCase("weekly")){
                    columnProperties.put("VALUE",I18N.getMsg("dc.common.WEEKLY"));
                }
                else if(repeatFreq.equalsIgnoreCase("daily")){
                     columnProperties.put("VALUE",I18N.getMsg("dc.common.DAILY"));
                }
                else if(repeatFreq.equalsIgnoreCase("monthly")){
                     columnProperties.put("VALUE",I18N.getMsg("dc.common.MONTHLY"));
                }
            }
        } catch (Exception ex) {
            // Any failure in this method, such as a failed cast or scheduler lookup, replaces the
            // cell with -- rather than breaking the table.
            out.log(Level.WARNING, "Inventory Management : Exception occurred while rendering cell value for inventory scan view ");
            ex.printStackTrace();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--"); //No I18N
        }
    }//end of renderCell()

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c)); //No I18N
            }
        }
        return sb.toString();
    }
}
