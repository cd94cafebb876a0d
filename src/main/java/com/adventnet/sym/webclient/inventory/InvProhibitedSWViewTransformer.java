/*
 * Renders the header and cell values of prohibited-software inventory table views, turning raw
 * column values into HTML checkboxes, links, status icons and localized text, or into plain text
 * when the request carries an isExport parameter. renderHeader matches each column by its
 * localized display name, while renderCell matches by column alias and by a view number read from
 * the toolID request parameter. Both call the superclass first and then overwrite the "VALUE"
 * entry of the context's rendered attribute map, so the last matching branch decides what is
 * shown. checkIfColumnRendererable decides whether the two SDPDCRequestMapping columns appear at
 * all, and two private escapers prepare text placed inside onclick handlers.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The superclass's renderHeader and renderCell run first in each override, so the "VALUE" they
 * leave in the rendered attributes is the input that some branches here read back, such as the
 * exclusion count and the computer display name.
 */
public class InvProhibitedSWViewTransformer extends RolecheckerTransformer {
    /**
     * One logger shared by renderCell and getColName; both log failures at WARNING level.
     */
    static String className =  InvProhibitedSWViewTransformer.class.getName();
    static Logger logger =  Logger.getLogger(className);
    
    /**
     * Header cells are matched by comparing the localized display name with I18N messages, so a
     * column renamed in the message bundle stops matching. A null isExport means an on-screen
     * render; most branches add markup only in that case.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception{
        
        super.renderHeader(tableContext);
        
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName       = tableContext.getDisplayName();
        
        // On screen the checkbox column header becomes a select-all box wired to selectAllObjects;
        // in an export the header is blanked so no markup reaches the file.
        if(displayName.equals(I18N.getMsg( "dc.common.CHECKBOX_COLUMN" ))) {
            if(isExport == null) {
                String checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
                headerProperties.put("VALUE", checkAll);
            }else{
                headerProperties.put("VALUE", "");
            }
        }
        if(displayName.equals(I18N.getMsg("dc.common.EXCLUSIONS")) && isExport==null){
            // The quoted id passed to showUsageHelp chooses which help text the page pops up, and
            // the localized column title is passed as its caption.
            displayName +="&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showUsageHelp(this,'exclusionsHelp','"+I18N.getMsg("dc.common.EXCLUSIONS")+"');\"/>";
            headerProperties.put("VALUE", displayName);
        }
        if(displayName.equals(I18N.getMsg(I18N.getMsg("dc.inv.views.common.Auto_Uninstall"))) && isExport==null){
            displayName +="&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showUsageHelp(this,'isUninstallableHelp','"+I18N.getMsg("dc.inv.views.common.Auto_Uninstall")+"');\"/>";
            headerProperties.put("VALUE", displayName);
        }
        
        // Action headers are emptied in exports because renderCell also leaves action cells
        // without a link there.
        if(displayName.equals(I18N.getMsg("dc.common.ACTION")) && isExport!=null)
        {
            headerProperties.put("VALUE","");
        }
        
        // The help icon is appended before the export check, but the header is only replaced on
        // screen, so an export keeps the header the superclass produced.
        if(displayName.equals(I18N.getMsg("dc.common.UNINSTALL_COMMAND"))){
            displayName +="&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showUsageHelp(this,'silentSwitchHelp','"+I18N.getMsg("dc.inv.psw.SILENT_SWITCHES")+"');\"/>";
            
            if(isExport == null){
                headerProperties.put("VALUE", displayName);
            }
        }
        
        // This column treats isExport "false" like an on-screen render; the header is written in
        // both cases, so an export gets the plain localized title.
        if(displayName.equals(I18N.getMsg("dc.common.INSTALLED_USERS_LOGIN"))){
            if(isExport == null || isExport.equals("false")){
                displayName +="&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showUsageHelp(this,'usersLoginHelp','"+I18N.getMsg("dc.common.INSTALLED_USERS_LOGIN")+"');\"/>";
            }
            headerProperties.put("VALUE", displayName);
        }
    }
    
    /**
     * For the SDPDCRequestMapping ticket-id and remarks columns, the column is shown when both
     * integration flags are on, or otherwise when reading that table with no criteria returns any
     * row; every other column is decided by the superclass.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String columnalias = tableContext.getPropertyName();
        if ((columnalias.equalsIgnoreCase("SDPDCRequestMapping.SDP_REQUEST_ID"))
         || (columnalias.equalsIgnoreCase("SDPDCRequestMapping.REMARKS"))) {
            boolean isSDPIntegrationMode = com.adventnet.sym.server.mesolutions.util.SolutionUtil.getInstance().getSDPIntegrationMode();
            boolean sdpProhibitEnabled = SolutionUtil.getInstance().isProhibitIntegrationMode();
            if ((isSDPIntegrationMode) && (sdpProhibitEnabled)) {
                return true;
            }
            Criteria sdpCrit = null;
            // Passing a null Criteria means no filter is applied to the read of
            // SDPDCRequestMapping.
            DataObject prohSDPDO = SyMUtil.getPersistence().get("SDPDCRequestMapping", sdpCrit);
            if(prohSDPDO != null && !prohSDPDO.isEmpty()){
                return true;
            }
            else{
                return false;
            }
        }
        return super.checkIfColumnRendererable(tableContext);
    }
    
    /**
     * Each branch matches one column alias and writes its result into "VALUE". Any exception
     * thrown by a branch, such as a null flag, a failed cast or a non-numeric count, is caught at
     * the end, logged, and the cell shows "--" instead of breaking the whole table.
     */
    public void renderCell(TransformerContext tableContext)
    {
        try
        {
            super.renderCell(tableContext);
            HttpServletRequest request   = tableContext.getRequest();
            Locale locale = request.getLocale();
            String isExport              = request.getParameter("isExport");
            CustomerInfoUtil.getInstance().isMSP();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            // The view number defaults to 2181 and is replaced by the toolID parameter when
            // present. A non-numeric toolID throws NumberFormatException, so every cell in the row
            // renders as "--".
            int viewID = 2181;
            String toolID = request.getParameter("toolID");
            if(toolID != null && !"".equals(toolID)){
                viewID = Integer.parseInt(toolID);
            }
            String displyColumn = tableContext.getDisplayName();
            String columnAlias = tableContext.getPropertyName();
            
            // Checkboxes are blanked in exports (isExport set and not "false"). On screen, view
            // 2181 gives each box the managed software id and view 2182 the resource id; for other
            // views the superclass value stays.
            if(columnAlias.equalsIgnoreCase("checkbox_column")){
                if(isExport!=null && !"false".equals(isExport)){
                    columnProperties.put("VALUE", "");
                }
                else{
                    if(viewID==2181){
                        Long sw_id = (Long)tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
                        String rename = "<input type=\"checkbox\" value=\""+sw_id+"\" name=\"object_list\" onclick=\"\">";
                        columnProperties.put("VALUE", rename);
                    }
                    else if(viewID ==2182){
                        Long resourceID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                        String rename = "<input type=\"checkbox\" value=\""+resourceID+"\" name=\"object_list\" onclick=\"\">";
                        columnProperties.put("VALUE", rename);
                    }
                }
            }
            
            // The cell defaults to the not-configured label. Only uninstallable software (flag
            // "yes", any case) reads the superclass value as an exclusion count, for example "3"
            // gives the configured label and "0" keeps not configured. Users with Inventory_Write
            // see the label as an addExclusion link on screen.
            if(columnAlias.equalsIgnoreCase("Exclusions")) {
                
                String value = I18N.getMsg("dc.common.NOT_CONFIGURED");
                String isUninstallable = (String)tableContext.getAssociatedPropertyValue("InvSW.IS_UNINSTALLABLE");
                // A null IS_UNINSTALLABLE throws here, and the catch block renders the cell as
                // "--".
                if(isUninstallable.toLowerCase().equals("yes")){
                    Object obj = columnProperties.get("VALUE");
                    if(obj != null){
                        Integer countVal = Integer.parseInt((String)obj);
                        if(countVal > 0){
                            value = I18N.getMsg("dc.mdm.device_mgmt.configured");
                        }
                    }
                    if(request.isUserInRole("Inventory_Write")){
                        if(isExport == null || "false".equals(isExport)){
                            Long sw_id = (Long)tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
                            value = "<a href=\"#\" onclick=\"javascript:addExclusion("+sw_id+");return false;\">"+value+"</a>";
                        }
                    }
                }
                columnProperties.put("VALUE", value);
            }
            
            // The Status column only gets a log entry; its value is whatever the superclass
            // rendered.
            if(columnAlias.equalsIgnoreCase("Status")){//Prohibited software page
                logger.log(Level.INFO,"Status column to be processed..."); 
            }
            // The approve/deny link is hidden when the user has neither Inventory_Admin nor
            // CA_Write, when exporting, or when a ticket id or remarks other than "--" already
            // exist for the request.
            if(columnAlias.equalsIgnoreCase("Action")){//prohibited sw pages
                String value = null;
                String sdpTicketId = (String)tableContext.getAssociatedPropertyValue("SDPDCRequestMapping.SDP_REQUEST_ID");
                String remarks = (String)tableContext.getAssociatedPropertyValue("SDPDCRequestMapping.REMARKS");
                
                if(sdpTicketId!=null){
                    // Ticket id and remarks are localized before being compared with "--", so the
                    // comparison is made on the localized text.
                    sdpTicketId = I18NUtil.getString(sdpTicketId, locale, null);
                }
                if(remarks != null){
                    remarks=I18NUtil.getString(remarks, locale, null);
                }
                String i18n = I18NUtil.getString("desktopcentral.webclient.inventory.prohibitedSW.APPROVE/DENY", locale,null);
                if((!request.isUserInRole("Inventory_Admin") && !request.isUserInRole("CA_Write"))
                        || (isExport!=null && !"false".equals(isExport))
                        || (sdpTicketId!=null && !sdpTicketId.equalsIgnoreCase("--"))
                        || (remarks!=null && !remarks.equalsIgnoreCase("--")))
                {
                    columnProperties.put("VALUE", "");
                }
                else
                {
                    Long swID = (Long)tableContext.getAssociatedPropertyValue("InvSWProhibitedExcReq.SOFTWARE_ID");
                    Long resID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                    String domName = (String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                    // The domain name is escaped for JavaScript first and for HTML second, because
                    // the browser decodes the onclick attribute before running it as script; e.g.
                    // a quote in the name becomes \' and then \&#39;, which decodes back to \'
                    // inside the single-quoted argument.
                    value = "<a href=\"#\" onclick=\"javascript:processRequest("+swID+","+resID+","+"'"+escapeHtml(escapeJs(domName))+"'); return false;\">"+i18n+"</a>";
                }
                columnProperties.put("VALUE", value);
            }
            // Only view 2185 has the per-computer summary counts. A count above zero becomes a
            // link on screen, e.g. "4" is a link and "0" stays plain text; a null count throws on
            // toString and the cell shows "--".
            if(viewID == 2185){
                // These three counts open the full detail list, passing the computer id and the
                // column title.
                if(columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.TOTAL_PROHIBITED_COUNT")
                        || columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.TOTAL_REQUESTED_COUNT")
                        || columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.NOT_REQUESTED_COUNT")){
                    String value = tableContext.getAssociatedPropertyValue(columnAlias).toString();
                    if(isExport==null || "false".equals(isExport)){
                        if(Integer.valueOf(value) > 0){
                            Long resID = (Long)tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
                            value = "<a href=\"#\" onclick=\"javascript:showFullDetails("+resID+","+"'"+escapeHtml(escapeJs(displyColumn))+"'"+");\">"+value+"</a>";
                        }
                    }
                    columnProperties.put("VALUE", value);
                }
                // These three approval counts open the request details, also passing the computer
                // name and domain so the popup can label them.
                if(columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.APPROVED_PROHIBITED_COUNT")
                        || columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.REJECTED_PROHIBITED_COUNT")
                        || columnAlias.equalsIgnoreCase("InvProhSWCompWiseSummary.PENDING_APPROVAL_COUNT")){
                    String value = tableContext.getAssociatedPropertyValue(columnAlias).toString();
                    if(isExport==null || "false".equals(isExport)){
                        if(Integer.valueOf(value) > 0){
                            Long resID = (Long)tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
                            String resName = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
                            String domainName = (String)tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                            value = "<a href=\"#\" onclick=\"javascript:showRequestDetails("+resID+","+"'"+escapeHtml(escapeJs(displyColumn))+"'"+","+"'"+escapeHtml(escapeJs(resName))+"'"+","+"'"+escapeHtml(escapeJs(domainName))+"'"+");\">"+value+"</a>";
                        }
                    }
                    columnProperties.put("VALUE", value);
                }
            }
            // Applies only when isExport is null, so an export with isExport "false" keeps the
            // plain name. The superclass's display text is HTML-escaped and wrapped in a link to
            // that computer's inventory summary.
            if(columnAlias.equalsIgnoreCase("Resource.NAME") && isExport==null){
                String compDisplayName = (String)columnProperties.get("VALUE");
                Long resID = (Long)tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
                // Views without a ManagedComputer id fall back to Resource.RESOURCE_ID for the
                // link.
                if(resID==null){
                    resID = (Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                }
                String temp = "<a href=\"";
                String url ="/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"+resID+"/summary"; 
                compDisplayName = temp + url + "\">"+escapeHtml(compDisplayName)+"</a>";
                columnProperties.put("VALUE", compDisplayName);
            }
            
            // Software names link to the computers that have that software, except in view 2182.
            // The URL carries the managed software id and the current view number as toolID.
            if((columnAlias.equalsIgnoreCase("InvSW.DISPLAY_NAME") || columnAlias.equalsIgnoreCase("InvSWProhibitedExcReq.SOFTWARE_NAME")) && isExport==null && viewID!=2182){
                Long swID = (Long) tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
                String colName = "InvSW.DISPLAY_NAME";
                String value = "";
                // In view 2183 the name comes from the requested software name column, whichever
                // of the two aliases matched.
                if(viewID == 2183){
                    colName = "InvSWProhibitedExcReq.SOFTWARE_NAME"; //to get the requested prohibited software name.
                    value = tableContext.getAssociatedPropertyValue(colName).toString();
                }else{
                    value = tableContext.getAssociatedPropertyValue(colName).toString();
                }
                String url ="/modifySoftwareInfo.do?actionToCall=showComputersByprohibitedSW&details=false&swID="+swID+"&toolID="+viewID;
                value = "<a href=\""+url+"\">"+escapeHtml(value)+"</a>";
                columnProperties.put("VALUE", value);
            }
            // The count links to the same per-software computer list. The equals(0) test boxes the
            // literal as an Integer, so only an Integer zero or null renders a plain "0".
            if(columnAlias.equalsIgnoreCase("InvSWSummary.SW_COUNT") && isExport==null){
                Long swID = (Long) tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
                
                Object colValue = tableContext.getAssociatedPropertyValue("InvSWSummary.SW_COUNT");
                if(colValue != null && !colValue.equals(0)){
                    String value = colValue.toString();
                    String url ="/modifySoftwareInfo.do?actionToCall=showComputersByprohibitedSW&details=false&swID="+swID+"&toolID="+viewID;
                    value = "<a href=\""+url+"\">"+value+"</a>";
                    columnProperties.put("VALUE", value);
                }
                else
                {
                    columnProperties.put("VALUE", "0");
                }
            }
            // Shows the silent switch, or the not-configured label when it is absent or "--". The
            // switch is HTML-escaped only on screen, so exports get the raw text.
            if(columnAlias.equalsIgnoreCase("InvSWSwitches.SILENT_SWITCH")){
                String value = null;
                String val = I18N.getMsg("dc.common.NOT_CONFIGURED");
                String silentSwitch = (String)tableContext.getAssociatedPropertyValue("InvSWSwitches.SILENT_SWITCH");
                if(silentSwitch != null && !silentSwitch.equals("--")){
                    val = (isExport==null || "false".equals(isExport)) ? escapeHtml(silentSwitch) : silentSwitch;
                }
                String installerFormat = (String)tableContext.getAssociatedPropertyValue("InvSW.INSTALLED_FORMAT");
                // MSI installers show not applicable. Other formats let Inventory_Admin or
                // CA_Write users open showSilentSwitchUI with the software and managed software
                // ids on screen. A null INSTALLED_FORMAT throws and the cell shows "--".
                if(!installerFormat.toLowerCase().equals("msi"))
                {
                    Long swID = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
                    Long parentID = (Long)tableContext.getAssociatedPropertyValue("InvManagedSW.MANAGED_SW_ID");
                    if(request.isUserInRole("Inventory_Admin")||(request.isUserInRole("CA_Write")))
                    {
                        if(isExport==null || "false".equals(isExport))
                        {
                            value = "<a href=\"#\" onclick=\"javascript:showSilentSwitchUI("+swID+","+parentID+"); return false;\">"+val+"</a>";
                        }
                        else
                        {
                            value = val;
                        }
                    }
                    else
                    {
                        value = val;
                    }
                }
                else
                {
                    value = I18N.getMsg("dc.db.config.status.not_applicable");
                }
                columnProperties.put("VALUE", value);
            }
            
            // Status 0 renders as failed and 1 as success, with an icon only when isExport is
            // null. Any other status writes a null value, and a null status throws during
            // unboxing, so the cell shows "--".
            if(columnAlias.equalsIgnoreCase("UninstallSWRemarks.UNINSTALLATION_STATUS")){
                String value = null;
                Integer uninstallStatus = (Integer)tableContext.getAssociatedPropertyValue("UninstallSWRemarks.UNINSTALLATION_STATUS");
                if(uninstallStatus == 0 ){//Failed
                    if(isExport==null){
                        value = "<img src=\"/images/failureicon.gif\" title=\""+I18N.getMsg( "dc.db.som.status.uninstallation_failed" )+"\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.db.config.status.failed")+"</span>";
                    }
                    else
                    {
                        value = I18N.getMsg("dc.db.config.status.failed");
                    }
                }
                else if(uninstallStatus == 1){//Success
                    if(isExport==null){
                        value = "<img src=\"/images/success.png\" title=\""+I18N.getMsg( "dc.common.UNINST_SUCCESS" )+"\" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ><span class=\"bodytextbig\">"+I18N.getMsg("dc.common.SUCCESS")+"</span>";
                    }
                    else
                    {
                        value = I18N.getMsg("dc.common.SUCCESS");
                    }
                }
                columnProperties.put("VALUE", value);
            }
            // Remarks are stored as a key plus arguments; transformRemarks merges them into
            // readable text.
            if(columnAlias.equalsIgnoreCase("UninstallSWRemarks.REMARKS")){
                String remarks = (String)tableContext.getAssociatedPropertyValue("UninstallSWRemarks.REMARKS");
                String remarksArgs = (String)tableContext.getAssociatedPropertyValue("UninstallSWRemarks.REMARKS_ARGS");
                String value = I18NUtil.transformRemarks(remarks, remarksArgs);
                columnProperties.put("VALUE", value);
            }
            // On screen the count links to showDetailedSummary for the computer; in exports the
            // superclass value is kept. A null count throws during unboxing.
            if(columnAlias.equalsIgnoreCase("UninstallSWSummary.SW_COUNT")){
                String value = null;
                Long resID = (Long)tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID");
                int swCnt = (Integer)tableContext.getAssociatedPropertyValue("UninstallSWSummary.SW_COUNT");
                if(isExport==null){
                    value = "<a href=\"#\" onclick=\"javascript:showDetailedSummary("+resID+");\">"+swCnt+"</a>";
                    columnProperties.put("VALUE", value);
                }
            }
            if(columnAlias.equalsIgnoreCase("InvSWProhibitedAudit.REMARKS")){ //prohibited.. audit summary
                String remarks = (String)tableContext.getAssociatedPropertyValue("InvSWProhibitedAudit.REMARKS");
                String remarksArgs = (String)tableContext.getAssociatedPropertyValue("InvSWProhibitedAudit.REMARKS_ARGS");
                columnProperties.put("VALUE", I18NUtil.transformRemarks(remarks, remarksArgs));
            }
            // The approval label is translated with transformRemarks and no arguments; a null
            // label is written as null.
            if(columnAlias.equalsIgnoreCase("PswApprovalStatus.APPROVAL_LABEL")){ //prohibited.. approval status
                String status = (String)tableContext.getAssociatedPropertyValue("PswApprovalStatus.APPROVAL_LABEL");
                if(status != null){
                    status = I18NUtil.transformRemarks(status, null);
                }
                columnProperties.put("VALUE", status);
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory prohibited software view ",ex); 
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
    
    /**
     * Ampersands are replaced first so the entities added by later replacements are not escaped
     * again; e.g. "a<b" becomes "a&lt;b". A null input returns null, which string concatenation
     * renders as the text "null".
     */
    private static String escapeHtml(String s){
        if(s == null){
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
    
    private static String escapeJs(String s){
        if(s == null){
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for(char c : s.toCharArray()){
            switch(c){
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Maps one of six localized summary column titles to its InvProhSWCompWiseSummary column and
     * returns that column's value as a string. A title that matches none leaves the column name
     * empty for the lookup. Any exception, including a null value on toString, is logged and an
     * empty string is returned.
     */
    private String getColName(TransformerContext tableContext, String displayName){
        String colName = "";
        String value = "";
        
        try{
            if(I18N.getMsg("dc.inv.psw.PSW_CNT").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.TOTAL_PROHIBITED_COUNT";
            else if(I18N.getMsg("dc.inv.views.common.Total_Requests").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.TOTAL_REQUESTED_COUNT";
            else if(I18N.getMsg("dc.common.NOT_REQUESTED").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.NOT_REQUESTED_COUNT";
            else if(I18N.getMsg("dc.inv.views.common.Approved_Requests").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.APPROVED_PROHIBITED_COUNT"; 
            else if(I18N.getMsg("dc.inv.views.common.Rejected_Requests").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.REJECTED_PROHIBITED_COUNT"; 
            else if(I18N.getMsg("dc.inv.views.common.Pending_Requests").equalsIgnoreCase(displayName))
                colName = "InvProhSWCompWiseSummary.PENDING_APPROVAL_COUNT";
            
            value = tableContext.getAssociatedPropertyValue(colName).toString();
        }
        catch(Exception ex){
            logger.log(Level.WARNING,"Inventory Management : Exception occured in getColName : ",ex); 
        }
        return value;
    }
}
