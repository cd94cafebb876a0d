/*
 * Renders cells for three table views: shares, remote sessions and shared open files. For action
 * columns and share names it builds clickable HTML that calls page-side JavaScript functions,
 * passing string values through escapeJsString and visible text through escapeHtml. For session
 * active and idle times it turns a count of seconds into zero-padded hours, minutes and seconds.
 * Any exception during rendering replaces the cell value with "--". setColumnValue handles
 * remark-style columns separately: getData first swaps a trailing millisecond timestamp for a
 * formatted time, then the text is localized and trimmed to the configured length.
 */
package com.adventnet.sym.webclient.tools.shares;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemSharesSessionsColTransformer extends NewViewRolecheckerTransformer {

    /**
     * Logs under the same logger name as RemSharesSessionsTRAction, so both classes write to one
     * log.
     */
    private Logger logger = Logger.getLogger("SystemManagerLogger");

    @Override
    public void renderCell(final TransformerContext tableContext) {
       final HttpServletRequest request =tableContext.getRequest();
       String isExport =  request.getParameter("isExport");
        try {
            // Runs before any override so that the attribute map already holds the default
            // rendering, which the branches below then overwrite.
            super.renderCell(tableContext);
            final HashMap columnProperties = tableContext.getRenderedAttributes();
            tableContext.getPropertyValue();
            String columnalias=tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();
            String hourStr = null;
            String minutesStr = null;
            String secondsStr = null;
            
            if(viewName.equalsIgnoreCase("showShares")){
                if(columnalias.equalsIgnoreCase("ACTION")){
                    // The comparison with "false" is case-sensitive, so HTML is built only when
                    // isExport is absent or exactly "false". Any other value, such as "true",
                    // leaves the superclass value for export.
                    if(isExport == null || isExport.equals("false")){
                        final Long resourceID =(Long) tableContext.getAssociatedPropertyValue("RemoteSharesList.RESOURCE_ID");
                        final Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("RemoteSharesList.UNIQUE_ID");
                        final String shareName = (String) tableContext.getAssociatedPropertyValue("RemoteSharesList.SHARE_NAME");
                        String modify = "Modify";
                        // uniqueID and resourceID are concatenated directly because they are
                        // numbers. Only the share name can hold quotes, so it is
                        // JavaScript-escaped to keep it inside its string literal.
                        String modifyShares = "<span align=\"center\"><img valign='bottom' src='/images/action_dropdown.png' onclick=\"javascript:editShares('"+uniqueID+"','"+resourceID+ "', '"+ escapeJsString(shareName) +"')\" title='"+modify+"' style=\"cursor: pointer;\"></span>";
                        columnProperties.put("VALUE", modifyShares);
                    }
               }else if(columnalias.equalsIgnoreCase("RemoteSharesList.SHARE_NAME")){
                   if(isExport == null || isExport.equals("false")){
                    final Long resourceID =(Long) tableContext.getAssociatedPropertyValue("RemoteSharesList.RESOURCE_ID");
                    final String shareName = (String) tableContext.getAssociatedPropertyValue("RemoteSharesList.SHARE_NAME");
                    final Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("RemoteSharesList.UNIQUE_ID");
                    // The share name is encoded twice in different ways: JavaScript escaping for
                    // the onclick argument, and HTML escaping for the visible link text.
                    String viewShares = "&nbsp;&nbsp;<a class='blueTxt' href=\"javascript:void(0);\"><span align=\"center\" onclick=\"javascript:viewShareMembers('" + uniqueID + "','" + escapeJsString(shareName) + "','"+resourceID+"')\">" + escapeHtml(shareName) + "</span></a>";
                    columnProperties.put("VALUE", viewShares);
                   }
               }
            }
            if(viewName.equalsIgnoreCase("showRemoteSessions")){
                if(columnalias.equalsIgnoreCase("ACTION")){
                    if(isExport == null || isExport.equals("false")){
                    final Long resourceID =(Long) tableContext.getAssociatedPropertyValue("RemoteSessions.RESOURCE_ID");
                    final Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("RemoteSessions.UNIQUE_ID");
                    final String compName = (String) tableContext.getAssociatedPropertyValue("RemoteSessions.COMPUTER_NAME");
                    final String userName = (String) tableContext.getAssociatedPropertyValue("RemoteSessions.USER_NAME");
                    String modify = "Close Session";
                    String imgSrc = "/images/delete.png";
                    // Both the computer name and the user name are free text, so each is
                    // JavaScript-escaped before it goes into the closeSessions call.
                    String modifyShares = "<span align=\"center\"><img valign='bottom' src='"+ imgSrc +"' onclick=\"javascript:closeSessions('"+uniqueID+"','"+resourceID+ "', '"+ escapeJsString(compName) +"', '"+escapeJsString(userName)+"')\" title='"+modify+"' style=\"cursor: pointer;\"></span>";
                    columnProperties.put("VALUE", modifyShares);
                }
               }
                if(columnalias.equalsIgnoreCase("RemoteSessions.ACTIVE_TIME")){
                    // The value is a count of seconds. If it is null, unboxing in toHours throws,
                    // and the catch block shows "--".
                    Long uptime =(Long) tableContext.getAssociatedPropertyValue("RemoteSessions.ACTIVE_TIME");
                    
                // Hours and minutes are peeled off in turn and leave the remainder in uptime. For
                // example, 3725 s gives 1 h, leaving 125; that gives 2 min, leaving 5; the cell
                // reads "01 : 02 : 05". Padding applies only to a single digit, so 360000 s prints
                // as "100 : 00 : 00".
                Long hours = TimeUnit.SECONDS.toHours(uptime);
                uptime -= TimeUnit.HOURS.toSeconds(hours);
                Long minutes = TimeUnit.SECONDS.toMinutes(uptime);
                uptime -= TimeUnit.MINUTES.toSeconds(minutes);
                hourStr = hours.toString();
                if(hourStr.length() == 1){
                    hourStr = "0"+hourStr;
                }
                minutesStr = minutes.toString();
                if(minutesStr.length() == 1){
                    minutesStr = "0"+minutesStr;
                }
                secondsStr = uptime.toString();
                if(secondsStr.length() == 1){
                    secondsStr = "0"+secondsStr;
                }
                
                String activeTime=hourStr+" : "+ minutesStr +" : "+ secondsStr;
                columnProperties.put("VALUE", activeTime);
                }
                
                if(columnalias.equalsIgnoreCase("RemoteSessions.IDLE_TIME")){
                    // Uses the same hours, minutes and seconds breakdown and padding as the
                    // active-time column, on the idle seconds.
                    Long uptime = (Long) tableContext.getAssociatedPropertyValue("RemoteSessions.IDLE_TIME");
                Long hours = TimeUnit.SECONDS.toHours(uptime);
                uptime -= TimeUnit.HOURS.toSeconds(hours);
                Long minutes = TimeUnit.SECONDS.toMinutes(uptime);
                uptime -= TimeUnit.MINUTES.toSeconds(minutes);
                hourStr = hours.toString();
                if(hourStr.length() == 1){
                    hourStr = "0"+hourStr;
                }
                minutesStr = minutes.toString();
                if(minutesStr.length() == 1){
                    minutesStr = "0"+minutesStr;
                }
                secondsStr = uptime.toString();
                if(secondsStr.length() == 1){
                    secondsStr = "0"+secondsStr;
                }
                String idleTime=hourStr+" : "+ minutesStr +" : "+ secondsStr;
                columnProperties.put("VALUE", idleTime);
                }
            }if(viewName.equalsIgnoreCase("showSharedOpenFiles")){
                if(columnalias.equalsIgnoreCase("ACTION")){
                    if(isExport == null || isExport.equals("false")){
                    final Long resourceID =(Long) tableContext.getAssociatedPropertyValue("SharedFilesOpenList.RESOURCE_ID");
                    final Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("SharedFilesOpenList.UNIQUE_ID");
                    final Integer fileID = (Integer) tableContext.getAssociatedPropertyValue("SharedFilesOpenList.FILE_ID");
                    String modify = "Close Opened Files";
                    String imgSrc = "/images/delete.png";
                    // All three arguments are numbers, so none of them needs string escaping.
                    String modifyShares = "<span align=\"center\"><img valign='bottom' src='"+ imgSrc +"' onclick=\"javascript:closeOpenedFiles('"+uniqueID+"','"+resourceID+ "', '"+ fileID +"')\" title='"+modify+"' style=\"cursor: pointer;\"></span>";
                    columnProperties.put("VALUE", modifyShares);
                }
               }
            }
        } catch (Exception ex) {
            // The catch also covers a cast failure when an associated property has an unexpected
            // type.
            logger.log(Level.WARNING, "Exception occured while rendering cell value Remote Shares and Sessions view.. . Exception:{0}", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }

    }
    /**
     * Replaces a trailing timestamp first and only then localizes the text with
     * I18NUtil.transformRemarks, using the arguments read from the argsColumn property. When the
     * config row has a TRIM_LENGTH, the display text goes to TRIMMED_VALUE and VALUE is emptied.
     * With a trim length of 10 and 14 characters of text, TRIMMED_VALUE holds the first 10
     * characters plus "...". ACTUAL_VALUE always holds the full localized text.
     */
    public HashMap setColumnValue(TransformerContext tableContext, String argsColumn) {
        HashMap columnProperties = tableContext.getRenderedAttributes();
        Row configRow = tableContext.getColumnConfigRow();
        String data = (String) tableContext.getPropertyValue();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        data=getData(data,isExport);
        String arguments = (String) tableContext.getAssociatedPropertyValue(argsColumn);
        String trimdata = "";
        if (configRow.get("TRIM_LENGTH") != null) {
            int colTrimlength = (Integer) configRow.get("TRIM_LENGTH");
            data = I18NUtil.transformRemarks(data, arguments);
            if (data.length() > colTrimlength) {
                trimdata = data.substring(0, colTrimlength) + "...";
                columnProperties.put("TRIMMED_VALUE", trimdata);
            } else {
                columnProperties.put("TRIMMED_VALUE", data);
            }
            columnProperties.put("VALUE", "");
        } else {
            data = I18NUtil.transformRemarks(data, arguments);
            columnProperties.put("VALUE", data);
        }
        columnProperties.put("ACTUAL_VALUE", data);
        columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage");
        return columnProperties;
    }
    
    
    // Replaces a trailing 13-digit millisecond timestamp in the remarks with a formatted time.
    private String getData(String data,String isExport){
        // Starts from the input, so the caller gets the unchanged text whenever the tail is not
        // numeric or parsing fails.
        String newData=data;
        try{
            if(data!=null) {
                // A string shorter than 13 characters makes substring throw. The catch below then
                // logs it and returns the input unchanged.
                Object time = data.substring(data.length() - 13);
                if (time.toString().matches("[0-9]+")) {
                    // Exports use Utils.getTime and on-screen views use Utils.getEventTime. For
                    // example, "abc1234567890123" becomes "abc" followed by the formatted time.
                    if (isExport != null && isExport.equalsIgnoreCase("true"))
                        time = Utils.getTime(Long.valueOf(Long.parseLong(time.toString())));
                    else
                        time = Utils.getEventTime(Long.valueOf(Long.parseLong(time.toString())));
                    newData = newData.toString().substring(0, newData.toString().length() - 13);
                    newData = newData + time;
                }
            }
        } catch(Exception e){
            logger.log(Level.SEVERE, "Exception while parsing data for remarks column of system manager...", e);
        }
        return newData;
    }

    // Encodes text for display inside HTML element content.
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Encodes text as the content of a quoted JavaScript string inside an HTML attribute.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
  

}
