/*
 * Turns raw cell values of the remote event viewer tables into display HTML while the table is
 * rendered. renderCell lets the parent transformer fill the rendered attributes first. It then
 * overwrites the VALUE entry according to the view's unique id and the column alias: checkboxes
 * marked from the shared computer-id list, remarks rebuilt through setColumnValue and getData,
 * resource names with action links, event levels with icons, and event messages with a link that
 * opens the message. escapeHtml and escapeJsString protect text placed into HTML attributes and
 * JavaScript calls, and any exception leaves "--" as the cell value.
 */
package com.adventnet.sym.webclient.tools.eventmanager;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.task.SharedResourceContainer;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemoteEventViewerColTransformer extends NewViewRolecheckerTransformer
{

    /**
     * Uses the same logger name as RemoteEventViewerLogsTRAction, so both classes write to one
     * log.
     */
    private Logger logger = Logger.getLogger("RemoteEventViewerLogger");

    @Override
    public void renderCell(TransformerContext tableContext) {

        HttpServletRequest request = tableContext.getRequest();
        // Read once per cell. A null value, and for the level and message columns also "false",
        // means on-screen rendering, so HTML decoration is added; export requests keep plain
        // values in those columns.
        String isExport = request.getParameter("isExport");
        try {

            // The parent runs first so that getRenderedAttributes already holds its VALUE,
            // TRIMMED_VALUE and LINK entries, which the branches below then overwrite or remove.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();

            if ((viewName.equalsIgnoreCase("showEventManagerList") || viewName.equalsIgnoreCase("showRemoteEventLogs")) && "checkbox_column".equals(columnalias)) {
                String checkboxID = (String) columnProperties.get("VALUE");
                String rename = "";
                String isDisabled = "";
                
                // This plain checkbox is kept as-is for showRemoteEventLogs; only
                // showEventManagerList replaces it below.
                rename = "<input type=\"checkbox\" value=\"" + checkboxID + "\" name=\"object_list\"" + " onclick=\"removeParentCheck(!this.checked)\">";

                // Only an exact-case view id reaches this branch. Long.decode accepts decimal,
                // 0x-prefixed hex and leading-zero octal ids, and a non-numeric VALUE throws into
                // the catch, leaving "--".
                if (viewName.equals("showEventManagerList")) {
                    Long selectId = Long.decode(checkboxID);
                    List idList = SharedResourceContainer.getComputerIds();
                    // Computers already present in the shared id list are shown pre-checked, and
                    // every other row's checkbox is disabled, so only listed computers stay
                    // selectable.
                    if (idList != null && idList.contains(selectId)) {
                        rename = "<input type=\"checkbox\" value=\"" + checkboxID + "\" name=\"object_list\"" + " onclick=\"removeParentCheck(!this.checked)\" checked=\"true\">";
                    } else {
                        rename = "<input type=\"checkbox\" value=\"" + checkboxID + "\" name=\"object_list\"" + " onclick=\"removeParentCheck(!this.checked)\" disabled=\"true\">";
                    }
                }

                columnProperties.put("VALUE", rename);
            }
            if (viewName.equalsIgnoreCase("showEventManagerList") && columnalias.equals("RemoteEventLogManager.REMARKS")) {
                int status = 0;
                boolean isErr = false;
                String remarksArgs = null;
                // A missing STATUS leaves status at 0, and 0 is rendered as an error remark
                // without a time.
                if (tableContext.getAssociatedPropertyValue("RemoteEventLogManager.STATUS") != null) {
                    status = (Integer) tableContext.getAssociatedPropertyValue("RemoteEventLogManager.STATUS");
                }
                if (status == 0) {
                    isErr = true;
                } else {
                    // A nonzero status appends the formatted LAST_CONTACT_TIME to the remark text.
                    // A null time throws NullPointerException into the catch.
                    Long accessTime = ((Long) tableContext.getAssociatedPropertyValue("RemoteEventLogManager.LAST_CONTACT_TIME")).longValue();
                    remarksArgs = SyMUtil.getDate(accessTime);
                    data = data + " " + remarksArgs;
                }
                // setColumnValue rebuilds VALUE, TRIMMED_VALUE and ACTUAL_VALUE from the raw
                // property value. The time-augmented data and the error flag go separately to
                // renderRemarksWithKB.
                columnProperties = setColumnValue(tableContext, "RemoteEventLogManager.REMARKS");
                SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
            }
            if (columnalias.equals("Resource.NAME") && isExport == null) {

                // Unboxing fails if RESOURCE_ID is absent, which sends the cell to the catch. The
                // parent's trimmed text is preferred as link text, with the full value as
                // fallback. This branch runs only when isExport is absent, not when it is "false".
                long resourceId = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
                if (trimmedVal != null) {
                    SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceId), trimmedVal);
                } else {
                    SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceId), (String) data);
                }
            }
            if (columnalias.equalsIgnoreCase("RemoteEventLogs.EVENT_LEVEL") && (isExport == null || isExport.equals("false"))) {
                 String eventLevel = (String) tableContext.getAssociatedPropertyValue("RemoteEventLogs.EVENT_LEVEL");
                    String imgSrc = "";
                    
                    // Names match ignoring case: Information or Verbose gets the info icon, Error
                    // or Critical the failure icon, Warning the alert icon. Any other level leaves
                    // imgSrc empty and shows text only, and a null level throws into the catch.
                    if(eventLevel.equalsIgnoreCase("Information") || eventLevel.equalsIgnoreCase("Verbose"))
                    {
                        imgSrc = "/images/info.gif";
                    }
                    else if(eventLevel.equalsIgnoreCase("Error") || eventLevel.equalsIgnoreCase("Critical"))
                    {
                        imgSrc = "/images/failureicon.gif";
                    }
                    else if(eventLevel.equalsIgnoreCase("Warning"))
                    {
                        imgSrc = "/images/alert-small.gif";
                    }
                    
                    String resourceEvent="";
                    // Escaped once and used twice, as the title attribute and as the visible text.
                    String eventLevelHtml = escapeHtml(eventLevel);
                    if(!imgSrc.equals(""))
                    {
                        resourceEvent = "<span align=\"center\">&nbsp;<img width='16' height='16' src='" + imgSrc+ "' title='" + eventLevelHtml + "' style=\"vertical-align:text-bottom;\">&nbsp;&nbsp;" + eventLevelHtml + "</span>";
                    }
                    else
                    {
                        resourceEvent = "<span align=\"center\">&nbsp;" + eventLevelHtml + "</span>";
                    }
                    
                    columnProperties.put("VALUE", resourceEvent);
            }
            if(columnalias.equalsIgnoreCase("RemoteEventLogs.EVENT_MESSAGE") && (isExport == null || isExport.equals("false")))
            {
                String eventMessage = (String) tableContext.getAssociatedPropertyValue("RemoteEventLogs.EVENT_MESSAGE");
                String pageIndexID = (String) tableContext.getAssociatedPropertyValue("RemoteEventLogs.INDEX_ID");
                eventMessage = "--";
                // The cell never shows the message itself. It becomes a link whose click passes
                // the JavaScript-escaped INDEX_ID, so quotes in it cannot end the string literal,
                // and the resource id to viewEventMessage.
                Long resourceID = ((Long)tableContext.getAssociatedPropertyValue("RemoteEventLogs.RESOURCE_ID")).longValue();

                String resourceEvent = "<span align=\"center\"><a class='bluetxt' href=\"javascript:void(0);\" title='View Message' onClick=\"javascript:viewEventMessage(\'"+escapeJsString(pageIndexID)+"\',\'" +resourceID+"')\">View Message</a></span>";

                columnProperties.put("VALUE", resourceEvent);
            }
            // Runs for every column, so no link attribute set by the parent survives on these
            // cells.
            columnProperties.remove("LINK");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value Windows Live Tools view.. . Exception:{0}", ex);
            // The catch skips the LINK removal, so only VALUE is replaced here.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }

    /**
     * Builds remark attributes from the raw cell text. getData first swaps a trailing timestamp,
     * then I18NUtil.transformRemarks combines the text with the associated value of argsColumn.
     */
    public HashMap setColumnValue(TransformerContext tableContext, String argsColumn){
           HashMap columnProperties = tableContext.getRenderedAttributes();
           Row configRow = tableContext.getColumnConfigRow();
           String data = (String) tableContext.getPropertyValue();
           HttpServletRequest request = tableContext.getRequest();
           String isExport = request.getParameter("isExport");
           data = getData(data,isExport);
           String arguments = (String) tableContext.getAssociatedPropertyValue(argsColumn);
           String trimdata = "";
           // With TRIM_LENGTH 10 and a 15-character remark, TRIMMED_VALUE becomes the first 10
           // characters plus "..." and VALUE is blanked. A remark of 10 or fewer characters is
           // stored whole as TRIMMED_VALUE.
           if(configRow.get("TRIM_LENGTH") != null) {
                       int colTrimlength = ((Integer)configRow.get("TRIM_LENGTH")).intValue();
                       data = I18NUtil.transformRemarks(data, arguments);
                       if (data.length() > colTrimlength) {
                           trimdata = data.substring(0, colTrimlength) + "...";
                           columnProperties.put("TRIMMED_VALUE", trimdata);
                           } else{
                           columnProperties.put("TRIMMED_VALUE", data);
                           }
                       columnProperties.put("VALUE", "");
                   }
           else {
                   data = I18NUtil.transformRemarks(data, arguments);
                   columnProperties.put("VALUE", data);
           }
           // ACTUAL_VALUE always holds the untrimmed transformed text, whichever branch ran.
           columnProperties.put("ACTUAL_VALUE", data);
           columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage");
           return columnProperties;
   }
    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b", and
     * returns null for null.
     */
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

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Replaces a trailing 13-digit millisecond count with formatted time: Utils.getTime for
     * exports and Utils.getEventTime otherwise. Text that does not end in 13 digits is returned
     * unchanged.
     */
    private String getData(String data, String isExport) {
        String newData = data;
        try {
            if (data != null) {
                // Text shorter than 13 characters makes substring throw. The catch logs it and the
                // original data is returned.
                Object time = data.substring(data.length() - 13);
                if (time.toString().matches("[0-9]+"))
                {

                    if (isExport != null && isExport.equalsIgnoreCase("true")) {
                        time = Utils.getTime(Long.valueOf(Long.parseLong(time.toString())));
                    } else {
                        time = Utils.getEventTime(Long.valueOf(Long.parseLong(time.toString())));
                    }

                    newData = newData.toString().substring(0, newData.toString().length() - 13); // Replace the trailing millisecond timestamp with the formatted time
                    newData = newData + time;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while parsing data for remarks column of system manager...", e);
        }
        return newData;
    }

}
