/*
 * Renders the cells of the live-tools table views. For the "showLiveToolsList" view it builds a
 * per-device link that calls initiateLiveConnect and formats the remarks column. For Resource.NAME
 * in any view it wraps the name in a resource action. For "showProcess" and "showService" views it
 * turns CPU seconds into h:mm:ss, maps numeric priorities to localized labels, blanks zero process
 * IDs and groups the digits of memory and I/O counters with commas. renderCell writes each result
 * under "VALUE" in the rendered-attributes map after the superclass has rendered the cell.
 * setColumnValue and getData prepare remark text, and checkIfColumnRendererable drops the
 * command-line column from process exports.
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WindowsLiveToolsColumnTransformer extends NewViewRolecheckerTransformer {

    /**
     * Created in the constructor on the "SystemManagerLogger" channel, which
     * WindowsLiveToolsTRAction also writes to.
     */
    private Logger logger;

    public WindowsLiveToolsColumnTransformer() {
        logger = Logger.getLogger("SystemManagerLogger");
    }

    /**
     * Header content comes from the superclass alone.
     */
    @Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        HttpServletRequest request = tableContext.getRequest();
        request.getParameter("isExport");
        tableContext.getRenderedAttributes();
        tableContext.getPropertyName();
        final ViewContext vc = tableContext.getViewContext();
        vc.getUniqueId();
    }

    /**
     * Called once per cell; the view id and column alias pick the branch, and these are separate
     * ifs, so for one alias only the branch matching it writes a value.
     */
    @Override
	public void renderCell(TransformerContext tableContext) {
        HttpServletRequest request = tableContext.getRequest();
        // Read once and tested differently per branch: the action column counts any value other
        // than "false" as export, Resource.NAME renders only when the parameter is absent, and
        // getData treats only "true" as export.
        String isExport = request.getParameter("isExport");
        try {
            // Runs first so the branches below overwrite the superclass "VALUE"; a cell that
            // matches no branch keeps the superclass output.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();
            if (viewName.equalsIgnoreCase("showLiveToolsList")) {
                if (columnalias.equals("LIVETOOLACTION")) {
                    // During export the action cell is left empty instead of holding the HTML
                    // link.
                    if ((isExport != null) && !isExport.equals("false")) {
                        columnProperties.put("VALUE", "");
                    } else {
                        // The current login name is sent to initiateLiveConnect together with the
                        // device name, domain and resource id of this row.
                        String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                        String computerName = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
                        String domainName = (String) tableContext.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
                        Long resourceID = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                        logger.log(Level.INFO, "User Name:{0} Computer Name:{1}Domain Name:{2}Resource Id:{3}", new Object[]{userName, computerName, domainName, resourceID});
                        String titleString = I18N.getMsg("dc.windowslivetools.action.VIEW_TASK_MANAGER", new Object[0]);
                        // The resource id is concatenated as a number, while the three strings
                        // pass through encodeForJsAttribute so that quotes or backslashes in them
                        // stay inside the single-quoted script arguments.
                        String resourceEvent = "<span align=\"center\"> "
                                + "<img style=\"width:17px; padding-right:5px; vertical-align:middle;\" src=\"/images/systemManagerAction.png\"/>"
                                + "&nbsp;<a style=\"vertical-align:middle;\" href=\"javascript:void(0);\" class=\"blueTxt\" title='" + titleString + "' "
                                + "onClick=\"javascript:initiateLiveConnect('" + resourceID + "','" + encodeForJsAttribute(computerName) + "','" + encodeForJsAttribute(userName) + "','" + encodeForJsAttribute(domainName) + "')\">"
                                + I18N.getMsg("dc.mdm.device_mgmt.manage", new Object[0])
                                + "</a></span>";
                        columnProperties.put("VALUE", resourceEvent);
                    }
                }
                if (columnalias.equals("WindowsLiveTools.REMARKS")) {
                    // STATUS defaults to 0 when absent, so a missing status renders as an error
                    // remark with no date.
                    int status = 0;
                    boolean isErr = false;
                    String remarksArgs = null;
                    if (tableContext.getAssociatedPropertyValue("WindowsLiveTools.STATUS") != null) {
                        status = (Integer) tableContext.getAssociatedPropertyValue("WindowsLiveTools.STATUS");
                    }
                    if (status == 0) {
                        isErr = true;
                    } else {
                        // For a nonzero status, the last access time, formatted by
                        // SyMUtil.getDate, is appended after a space to the remark text that is
                        // passed on below.
                        Long accessTime = (Long) tableContext.getAssociatedPropertyValue("WindowsLiveTools.LAST_ACCESS_TIME");
                        remarksArgs = SyMUtil.getDate(accessTime);
                        data = data + " " + remarksArgs;
                    }
                    // Rebinds columnProperties to the same rendered-attributes map after
                    // setColumnValue has filled VALUE, TRIMMED_VALUE and ACTUAL_VALUE;
                    // renderRemarksWithKB then renders using the date-extended data and the error
                    // flag.
                    columnProperties = setColumnValue(tableContext, "WindowsLiveTools.REMARKS");
                    SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, isErr);
                }
            }
            // Not tied to a view, so it runs for Resource.NAME everywhere, and only when isExport
            // is missing entirely; even "false" skips it.
            if (columnalias.equals("Resource.NAME")) {
                if (isExport == null) {
                    // Unboxed to a primitive, so a null resource id throws and the catch block
                    // sets the cell to "--".
                    long resourceId = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                    // The superclass's trimmed text is preferred as the link label; without it,
                    // the full value cast to String is used.
                    String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
                    if (trimmedVal != null) {
                        SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceId), trimmedVal);
                    } else {
                        SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceId), (String) data);
                    }
                }
            }
            if (viewName.equalsIgnoreCase("showProcess") || viewName.equalsIgnoreCase("showService")) {
                if (columnalias.equalsIgnoreCase("CurrentProcessesList.CPU_TIME")) {
                    Long cpuTime = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.CPU_TIME");
                    // Splits a count of seconds, e.g. 3725: seconds = 5, cpuTime becomes 62,
                    // minutes = 2, hour = 1, giving "1:02:05"; hours are neither padded nor capped
                    // at 24.
                    int seconds = (int) ((cpuTime) % 60);
                    cpuTime /= 60;
                    int minutes = (int) ((cpuTime) % 60);
                    int hour = (int) ((cpuTime) / 60);
                    String strCpuTime = hour + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    columnProperties.put("VALUE", strCpuTime);
                }
                if (columnalias.equalsIgnoreCase("CurrentProcessesList.PRIORITY")) {
                    Integer priority = (Integer) tableContext.getAssociatedPropertyValue("CurrentProcessesList.PRIORITY");
                    // Mapping: 0 → not available, 4 → low, 5–7 → below normal, 8 → normal, 9–12 →
                    // above normal, 13 → high; other values keep the superclass text, and a null
                    // priority throws on unboxing, giving "--".
                    if (priority == 0) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.windowslivetools.Process.NOT_AVAILABLE", new Object[0]));
                    } else if (priority == 4) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.common.LOW", new Object[0]));
                    } else if ((priority >= 5) && (priority < 8)) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.windowslivetools.Process.BELOW_NORMAL", new Object[0]));
                    } else if (priority == 8) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.common.NORMAL", new Object[0]));
                    } else if ((priority > 8) && (priority < 13)) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.windowslivetools.Process.ABOVE_NORMAL", new Object[0]));
                    } else if (priority == 13) {
                        columnProperties.put("VALUE", I18N.getMsg("dc.rc.rdsperfTran.high", new Object[0]));
                    }
                }
                if (columnalias.equalsIgnoreCase("CurrentServicesList.PROCESS_ID")) {
                    Integer processID = (Integer) tableContext.getAssociatedPropertyValue("CurrentServicesList.PROCESS_ID");
                    // A process id of 0 is shown as an empty cell.
                    if (processID == 0) {
                        columnProperties.put("VALUE", "");
                    }
                }
                if (columnalias.equalsIgnoreCase("CurrentProcessesList.NP_POOL") || columnalias.equalsIgnoreCase("CurrentProcessesList.PAGED_POOL") || columnalias.equalsIgnoreCase("CurrentProcessesList.COMMIT_SIZE") || columnalias.equalsIgnoreCase("CurrentProcessesList.WORKINGSET") || columnalias.equalsIgnoreCase("CurrentProcessesList.WORKINGSET_DELTA")|| columnalias.equalsIgnoreCase("CurrentProcessesList.PEAK_WORKINGSET")) {
                    // Starts at 0, but every branch below replaces it with the associated value,
                    // so a null value fails at toString and the cell becomes "--".
                    Long col_value = new Long("0");
                    if (columnalias.equalsIgnoreCase("CurrentProcessesList.NP_POOL")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.NP_POOL");
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.PAGED_POOL")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.PAGED_POOL");
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.COMMIT_SIZE")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.COMMIT_SIZE");
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.WORKINGSET")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.WORKINGSET");
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.WORKINGSET_DELTA")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.WORKINGSET_DELTA");
                    }else if (columnalias.equalsIgnoreCase("CurrentProcessesList.PEAK_WORKINGSET")) {
                        col_value = (Long) tableContext.getAssociatedPropertyValue("CurrentProcessesList.PEAK_WORKINGSET");
                    }
                    String col_str = col_value.toString();
                    int count = 0;
                    String value = "";
                    // Walks the digits right to left, with count holding the size of the current
                    // group; the fourth digit gets a comma before the built text and restarts
                    // count at 1. For 1234567 this gives "1,234,567"; a '-' is prepended without
                    // counting, so -1234 gives "-1,234".
                    for (int i = col_str.length() - 1; i >= 0; i--) {
                        if (col_str.charAt(i) == '-') {
                            value = col_str.charAt(i) + value;
                            continue;
                        }
                        if (count < 3) {
                            ++count;
                            value = col_str.charAt(i) + value;
                            continue;
                        }
                        value = col_str.charAt(i) + "," + value;
                        count = 1;
                    }
                    // Memory columns get a " K" suffix, e.g. "1,234,567 K"; the I/O counters below
                    // get none.
                    columnProperties.put("VALUE", value + " K");
                }
                if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_OTHER") || columnalias.equalsIgnoreCase("CurrentProcessesList.IO_WRITE_BYTES") || columnalias.equalsIgnoreCase("CurrentProcessesList.IO_WRITES") || columnalias.equalsIgnoreCase("CurrentProcessesList.IO_READ_BYTES") || columnalias.equalsIgnoreCase("CurrentProcessesList.IO_READS") || columnalias.equalsIgnoreCase("CurrentProcessesList.IO_OTHER_BYTES")) {
                    String col_str = "";
                    if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_OTHER")) {
                        // toString on the associated value, so a null counter throws and the cell
                        // becomes "--".
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_OTHER").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_WRITE_BYTES")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_WRITE_BYTES").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_WRITES")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_WRITES").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_READ_BYTES")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_READ_BYTES").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_READS")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_READS").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.IO_OTHER_BYTES")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.IO_OTHER_BYTES").toString();
                    } else if (columnalias.equalsIgnoreCase("CurrentProcessesList.PAGE_FAULTS")) {
                        col_str = tableContext.getAssociatedPropertyValue("CurrentProcessesList.PAGE_FAULTS").toString();
                    }
                    
                    int count = 0;
                    String value = "";
                    // Same right-to-left comma grouping as the memory columns, e.g. 98765 →
                    // "98,765".
                    for (int i = col_str.length() - 1; i >= 0; i--) {
                        if (col_str.charAt(i) == '-') {
                            value = col_str.charAt(i) + value;
                            continue;
                        }
                        if (count < 3) {
                            ++count;
                            value = col_str.charAt(i) + value;
                            continue;
                        }
                        value = col_str.charAt(i) + "," + value;
                        count = 1;
                    }
                    columnProperties.put("VALUE", value);
                }
            }
        } catch (Exception ex) {
            // Any failure in a branch, including casts and unboxing of nulls, replaces whatever
            // was written with "--".
            logger.log(Level.WARNING,"Exception occured while rendering cell value Windows Live Tools view.. . Exception:{0}", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
    
     /**
      * Produces the remark text for a column: getData first replaces a trailing 13-digit time
      * value, then I18NUtil.transformRemarks fills in arguments read from argsColumn. With
      * TRIM_LENGTH configured, the text cut to that length plus "..." (e.g. limit 10 on 14
      * characters gives 10 characters and "...") or the whole text goes to TRIMMED_VALUE, and
      * VALUE is emptied. Without it, the full text goes to VALUE. ACTUAL_VALUE always holds the
      * full text.
      */
     public HashMap setColumnValue(final TransformerContext tableContext, String argsColumn) {
        HashMap columnProperties = tableContext.getRenderedAttributes();
        Row configRow = tableContext.getColumnConfigRow();
        // Cast to String, so a non-string cell value throws to the caller, which renders "--".
        String data = (String) tableContext.getPropertyValue();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        data = getData(data, isExport);
        String arguments = (String)tableContext.getAssociatedPropertyValue(argsColumn);
        String trimdata = "";
        if (configRow.get("TRIM_LENGTH") != null) {
            int colTrimlength = (Integer) configRow.get("TRIM_LENGTH");
            data = I18NUtil.transformRemarks(data, arguments);
            if(data.length() > colTrimlength) {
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
     
     private static String encodeForJsAttribute(String value) {
        // String.valueOf turns a null argument into the text "null" before escaping.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters and digits pass through unchanged.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

     /**
      * If the last 13 characters are all digits, they are parsed as a long and replaced with
      * Utils.getTime output during export, or Utils.getEventTime output otherwise. Text shorter
      * than 13 characters throws in substring, which is logged, and the original text is returned;
      * null is returned unchanged.
      */
     private String getData(String data, String isExport) {
        String newData = data;
        try {
            if (data != null) {
                Object time = data.substring(data.length() - 13);

                if (time.toString().matches("[0-9]+")) {
                    if ((isExport != null) && isExport.equalsIgnoreCase("true")) {
                        time = Utils.getTime(Long.parseLong(time.toString()));
                    } else {
                        time = (Object) Utils.getEventTime(Long.parseLong(time.toString()));
                    }
                    newData = newData.toString().substring(0, newData.toString().length() - 13);
                    newData += time;
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while parsing data for remarks column of system manager...", e);
        }
        return newData;
    }
     
     /**
      * Hides a column only in the "showProcess" view, during an export with isExport "true", when
      * its display name equals the localized command-line message for the current locale; every
      * other column renders.
      */
     @Override
	 protected boolean checkIfColumnRendererable(final TransformerContext tableContext) throws Exception {
        final ViewContext vc = tableContext.getViewContext();
        HttpServletRequest request = vc.getRequest();
        String displayName = tableContext.getDisplayName();
        String viewName = vc.getUniqueId();
        String isExport = request.getParameter("isExport");
        if (viewName.equalsIgnoreCase("showProcess") && isExport != null && (isExport.equalsIgnoreCase("true")) && displayName.equals(I18N.getMsg("dc.windowslivetools.processes.COMMAND_LINE", new Object[0]))) {
            return false;
        }
        return true;
    }
}
