/*
 * Renders the System Manager export history table. The header turns the localized checkbox column
 * into a select-all box tied to the view's unique id. For the SystemManagerHistory view, each row
 * gets a checkbox carrying its resource id. On-screen requests also get an ACTION cell chosen by
 * the row's file status: a download link with the file size for status 4, fixed messages for the
 * other listed codes, and a not-available text for the rest. Any failure while rendering a cell is
 * logged and the cell shows "--".
 */
package com.adventnet.sym.webclient.tools.liveconnect;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TaskManagerHistoryColTransAction extends NewViewRolecheckerTransformer
{
    private Logger logger;
    
    public TaskManagerHistoryColTransAction()
    {
        this.logger = Logger.getLogger("RemRegLogger");
    }
    
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String checkbox = tableContext.getDisplayName();
        // The display name is compared with the localized label, ignoring case, so the header is
        // replaced only when it equals that translation.
        if (checkbox.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]))) {
            String mickeyViewName = tableContext.getViewContext().getUniqueId();
            checkbox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked, '" + mickeyViewName + "')\">";
            headerProperties.put("VALUE", checkbox);
        }
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object propertyValue = tableContext.getPropertyValue();
            String columnalias = tableContext.getPropertyName();
            ViewContext viewContext = tableContext.getViewContext();
            String viewName = viewContext.getUniqueId();
            // Cells of any other view keep what the parent transformer rendered.
            if (viewName.equalsIgnoreCase("SystemManagerHistory")) {
                if (columnalias.equalsIgnoreCase("checkbox_column")) {
                    Long resourceID = (java.lang.Long)tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");
                    // Every row's checkbox uses the name object_list and carries its resource id
                    // as value, so a submitted form lists the checked resources under that one
                    // name.
                    String rename = "<input type=\"checkbox\" value=\"" + resourceID + "\" name=\"object_list\" onclick=\"javascript:checkIndividualCmptsSelected(this.checked)\">";
                    String clientsStr = "";
                    if (!"".equals(clientsStr)) {
                        List clients = this.getList(clientsStr);
                        if (clients.contains(resourceID)) {
                            rename = "<input type=\"checkbox\" value=\"" + resourceID + "\" name=\"object_list\" checked=\"checked\" onclick=\"javascript:checkIndividualCmptsSelected(this.checked)\">";
                        }
                        else {
                            rename = "<input type=\"checkbox\" value=\"" + resourceID + "\" name=\"object_list\" onclick=\"javascript:checkIndividualCmptsSelected(this.checked)\">";
                        }
                    }
                    else {
                        rename = "<input type=\"checkbox\" value=\"" + resourceID + "\" name=\"object_list\" onclick=\"javascript:checkIndividualCmptsSelected(this.checked)\">";
                    }
                    columnProperties.put("VALUE", rename);
                }
                // The ACTION cell is rebuilt only for on-screen requests; in an export it keeps
                // the parent's value.
                if (columnalias.equalsIgnoreCase("ACTION") && (isExport == null || isExport.equals("false"))) {
                    // Starts as the not-available text. It stays for any status not handled below,
                    // and for status 4 when the file location is "--".
                    String value = I18N.getMsg("dc.common.NOT_AVAILABLE", new Object[0]);
                    String valueName = null;
                    Long resourceID = (Long) tableContext.getAssociatedPropertyValue("SystemManagerExportHistory.RESOURCE_ID");
                    // These values are unboxed later. A null status, or a null file size on a
                    // downloadable row, throws and the cell becomes "--".
                    Integer status = (Integer) tableContext.getAssociatedPropertyValue("SystemManagerExportHistory.FILE_STATUS");
                    Integer uniqueID = (Integer) tableContext.getAssociatedPropertyValue("SystemManagerExportHistory.UNIQUE_ID");
                    Long fileSize = (Long) tableContext.getAssociatedPropertyValue("SystemManagerExportHistory.FILE_SIZE");
                    String canonicalPath = "--";
                    if (status.intValue() == 4) {
                        valueName = (String) tableContext.getAssociatedPropertyValue("SystemManagerExportHistory.FILE_LOCATION");
                        // getCanonicalPath can throw an IOException, which the catch turns into
                        // "--".
                        canonicalPath = new File(valueName).getCanonicalPath();
                    }
                    this.logger.log(Level.FINE, "TaskManagerHistoryColTransAction : Branch Name Value is :{0}", status);
                    if (status.intValue() == 4 && valueName != null && !valueName.equalsIgnoreCase("--")) {
                        // URL encoding keeps the path from breaking the JavaScript string it is
                        // placed in, e.g. C:\exports\a b.reg becomes C%3A%5Cexports%5Ca+b.reg.
                        canonicalPath = URLEncoder.encode(canonicalPath);
                        // Keeps the last backslash and the file name. A location without a
                        // backslash makes substring(-1) throw, so the cell becomes "--".
                        String regFilePath = valueName.substring(valueName.lastIndexOf("\\"));
                        // The size is shown in MB with at most two decimals, e.g. 3,670,016 bytes
                        // is 3.5 MB. The "#.##" pattern drops trailing zeros, so exactly 2 MB
                        // prints as 2.
                        final double videoFileSize = fileSize / 1048576.0;
                        DecimalFormat df = new DecimalFormat("#.##");
                        String filesize = df.format(videoFileSize);
                        String sizeDet = I18N.getMsg("dc.rc.rdsScrRecTrans.download_mb", new Object[] { filesize });
                        // Files under about 5 KB round to "0" MB and are shown in KB instead, e.g.
                        // 3,000 bytes is 0.0029 MB, formatted as "0", then 3000 / 1024 = 2.9297,
                        // shown as 2.93 KB.
                        if (filesize.equals("0")) {
                            final double videoFileSize2 = fileSize / 1024.0;
                            df = new DecimalFormat("#.##");
                            filesize = df.format(videoFileSize2);
                            sizeDet = I18N.getMsg("dc.windowslivetools.registry.download_kb", new Object[] { filesize });
                        }
                        regFilePath = URLEncoder.encode(regFilePath);
                        // A non-export request (isExport absent or "false") gets the link.
                        if (isExport == null || isExport.equals("false")) {
                            value = "<span id=\"" + uniqueID + "downloadRegFile\"><a href=\"#" + uniqueID + "downloadRegFile\"  onClick=\"javascript:downloadRegFile('" + uniqueID + "','" + resourceID + "','" + canonicalPath + "');\" onmouseover=\"javascript:showRegPathMessage('" + canonicalPath + "','" + uniqueID + "')\" onmouseout=\"hideCustomMessage()\">" + sizeDet + "</a></span>";
                        }
                        else {
                            value = filesize;
                        }
                    }
                    else if (status.intValue() == 3010) {
                        // Status 3010 shows the localized disk-space error text as a blue link
                        // that opens in a new window.
                        value = "<a href=\" http://www.vendor.example/products/video-recording-disk-space-error.html? \" target=\"_blank\"><font color=\"blue\">" + I18N.getMsg("dc.rc.rdsScrRecTrans.diskspace_err", new Object[0]) + "</font></a>";
                    }
                    else if (status.intValue() == 3) {
                        value = I18N.getMsg("dc.rc.rdsScrRecTrans.collectingData", new Object[0]);
                    }
                    else if (status.intValue() == 2) {
                        value = "Exporting data";
                    }
                    else if (status.intValue() == 5) {
                        // Status 5 joins two localized messages with a space.
                        value = I18N.getMsg("dm.mdmod.table.navigation.export", new Object[0]) + " " + I18N.getMsg("dc.common.SCAN_FAILED", new Object[0]);
                    }
                    else if (status.intValue() == 6 || status.intValue() == 1) {
                        value = I18N.getMsg("dc.common.NOT_AVAILABLE", new Object[0]);
                    }
                    columnProperties.put("VALUE", value);
                }
            }
        }
        catch (Exception ex) {
            this.logger.log(Level.WARNING, "Exception occured while rendering cell value Task Manager History  .. . Exception:{0}", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
    
    /**
     * Splits a comma-separated string and parses each part as a Long, e.g. "12,34" gives [12, 34].
     * An empty or non-numeric part throws NumberFormatException.
     */
    private List getList(final String parameter) {
        final String[] strArray = parameter.split(",");
        final int count = strArray.length;
        final List list = new ArrayList();
        for (int i = 0; i < count; ++i) {
            final Long id = new Long(strArray[i]);
            list.add(id);
        }
        return list;
    }
}
