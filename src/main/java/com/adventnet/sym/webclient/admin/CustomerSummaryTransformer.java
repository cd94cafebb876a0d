/*
 * Customer summary table rendering: decides which columns show, rewrites header text and rewrites
 * each cell's rendered attributes (VALUE, LINK and tooltip keys) according to the column alias,
 * the export flag and the user's roles. Every hook first lets RolecheckerTransformer fill in its
 * defaults, then overwrites only the keys it needs. Cells get action menus, licence and usage
 * markup, download or create-agent links and AD connector pickers. Data not in the row comes from
 * the ADConnectDO and BranchOfficeDO request attributes. Two private escapers keep customer and
 * connector names safe inside the generated HTML and JavaScript, and a fixed alias list marks
 * count columns whose missing or zero value drops its link.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CustomerSummaryTransformer extends RolecheckerTransformer {

    /**
     * Instance logger, used only by renderCell's catch block to record rendering failures before
     * the cell falls back to dashes.
     */
    private Logger logger = Logger.getLogger(CustomerSummaryTransformer.class.getName());

    /**
     * The home download-link column is never shown when the request has isExport=true, in any
     * letter case. Otherwise it is shown only to users in the CA_Write role. Every other column
     * defers to the superclass rule.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String columnalias = tableContext.getPropertyName();
        if (columnalias.equalsIgnoreCase("BranchOffice_Home_Download_Link")) {
            ViewContext vc = tableContext.getViewContext();
            HttpServletRequest request = vc.getRequest();
            String isExport = request.getParameter("isExport");
            if (isExport != null && isExport.equalsIgnoreCase("true")) {
                return false;
            }
            boolean temp = request.isUserInRole("CA_Write");
            return temp;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    /**
     * The superclass renders the header first, so this only overwrites VALUE. The customer-id
     * header is blanked for exports and for non-admin users, matching the empty cells renderCell
     * writes for that column. The AD connector header gets a help icon unless exporting, because
     * exports need plain text.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String columnalais = tableContext.getPropertyName();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");

        if (columnalais.equals("CustomerInfo.CUSTOMER_ID")) {
            if (isExport != null && isExport.equalsIgnoreCase("true")) {
                headerProperties.put("VALUE", "");
            } else {
                if (!SYMClientUtil.isUserInAdminRole(request)) {
                    headerProperties.put("VALUE", "");
                }
            }
        }
        if (columnalais.equals("ADConnector_Config_Link")) {
            String heading = I18N.getMsg("dc.admin.som.msp.AD_Connector", new Object[0]);
            if (isExport != null && isExport.equalsIgnoreCase("true")) {
                headerProperties.put("VALUE", heading);
            } else {
                String adConnectorToolTip = heading + " &nbsp;<img width=\"16\" height=\"16\" border=\"0\" "
                        +"align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"adConnectorHelp\" alt=\"Help\" "
                        +"style=\"cursor: pointer;\" onclick=\"showHelpTip('adConnectorHelp','AD Connector','dc.admin.som.msp.ad_connector_help');\"/>";
                headerProperties.put("VALUE", adConnectorToolTip);
            }
        }
    }

    /**
     * The superclass fills the rendered attributes first, and the branches below then replace
     * VALUE or clear LINK for specific aliases. Any exception, such as a missing associated value,
     * is caught at the end and the cell shows indented dashes instead of breaking the table.
     */
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String columnalais = tableContext.getPropertyName();
            HttpServletRequest request = tableContext.getRequest();
            String isExport = request.getParameter("isExport");
            // The row's customer id is read for every column, because it is embedded in element
            // ids and JavaScript calls by several branches. It may be null for rows without it,
            // and it is then printed as "null".
            Long customerID = (Long) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID");
            if (columnalais.equals("CustomerInfo.CUSTOMER_ID")) {
                if (isExport != null && isExport.equalsIgnoreCase("true")) {
                    columnProperties.put("VALUE", "");
                } else {
                    if (request.isUserInRole("CA_Write")) {
                        // The name is escaped for JavaScript first and HTML second, since it sits
                        // inside a JS string inside an HTML attribute. The browser undoes the HTML
                        // layer before running the script. For example, O'Neil becomes O\'Neil,
                        // then O\&#39;Neil; the browser decodes that back to O\'Neil, which
                        // JavaScript reads as O'Neil.
                        String customerName = escapeHtml(escapeJsString((String) tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_NAME")));
                        String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('customerviewmenu_" + customerID + "')\"><img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS", new Object[0]) + "'></a>";
                        menuHTML += "<div id='customerviewmenu_" + customerID + "' class='hide'>";
                        menuHTML += "<div class='actionDropDown'>";
                        menuHTML += "<ul>";
                        menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                        menuHTML += "<li onclick=\"closeDialog();addBranchCustomerSelected('" + customerID + "')\" >" + I18N.getMsg("desktopcentral.common.addremoteoffice", new Object[0]) + "</li>";
                        menuHTML += "<li onclick=\"closeDialog();editCustomer('" + customerID + "')\" >" + I18N.getMsg("dc.common.MODIFY", new Object[0]) + "</li>";
                        menuHTML += "<li onclick=\"closeDialog();confirmAction('/cmInfo.do?actionToCall=removeCustomer&customerID=" + customerID + "&customerName=" + customerName + "', '" + customerName + "', '" + customerID + "')\">" + I18N.getMsg("dc.common.DELETE", new Object[0]) + "</li>";
                        menuHTML += "</ul></div></div>";
                        String actionStr = "<a href=\"javascript:addBranchCustomerSelected('" + customerID + "')\" class=\"bodytext\"><img src=\"/images/addRemoteOffice.png\" width=\"15\" height=\"14\" border=\"0\" align=\"absmiddle\" alt=\"Add Remote Office\" title=\"" + I18N.getMsg("desktopcentral.common.addremoteoffice", new Object[0]) + "\"></a>&nbsp;&nbsp;";
                        actionStr += "<a href=\"javascript:editCustomer('" + customerID + "')\" class=\"bodytext\"><img src=\"/images/modify.png\" width=\"13\" height=\"13\" border=\"0\" align=\"absmiddle\" alt=\"Edit Customer\" title=\"" + I18N.getMsg("desktopcentral.common.Edit_Customer", new Object[0]) + "\"></a>&nbsp;&nbsp;";
                        actionStr += "<a href=\"javascript:confirmAction('/cmInfo.do?actionToCall=removeCustomer&customerID=" + customerID + "&customerName=" + customerName + "', '" + customerName + "', '" + customerID + "')\" class=\"bodytext\"><img src=\"/images/delete.png\" width=\"13\" height=\"13\" border=\"0\" align=\"absmiddle\" alt=\"Delete Customer\" title=\"" + I18N.getMsg("dc.common.Delete_Customer", new Object[0]) + "\"></a>&nbsp;&nbsp;";
                        // Only menuHTML is stored as the cell value, and the dropdown is keyed by
                        // customerviewmenu_ plus the id so that showActionMenu can find it.
                        columnProperties.put("VALUE", menuHTML);
                    } else {
                        columnProperties.put("VALUE", "");
                    }
                }
            } else if (columnalais.equals("ComputerLimitToCustomerMapping.NO_OF_COMPUTERS")) {
                // Concatenating with "" turns a null value into the text "null", so only a literal
                // "0" is rewritten. When the licence type is "F", 0 shows as "--"; otherwise it
                // shows as the no-limit message. Non-zero limits keep the superclass value.
                String columnValue = "" + columnProperties.get("VALUE");
                String licenseType = LicenseProvider.getInstance().getLicenseType();
                if (columnValue.equals("0")) {
                    if (licenseType.equals("F")) {
                        columnProperties.put("VALUE", "--");
                    } else {
                        String replaceValue = I18N.getMsg("dc.admin.common.no_limit", new Object[0]);
                        columnProperties.put("VALUE", replaceValue);
                    }
                }

            } else if (columnalais.equals("CustomerInfo.TIMEZONE")) {
                String timeZone = (String) tableContext.getPropertyValue();
                if (timeZone != null) {
                    // The tooltip pattern needs the cut text, the full text and a message handler,
                    // with VALUE emptied so the cut text is shown. A formatted zone shorter than
                    // 15 characters makes substring throw, which lands in the catch block and
                    // renders dashes.
                    columnProperties.put("TRIMMED_VALUE", SyMUtil.getFormattedTimeZone(timeZone).substring(0, 15) + "...");
                    columnProperties.put("ACTUAL_VALUE", SyMUtil.getFormattedTimeZone(timeZone));
                    columnProperties.put("MESSAGE_DISPLAYER", "showMessageOnTextMouseOver");
                    columnProperties.put("VALUE", "");
                } else {
                    columnProperties.put("VALUE", "--");
                }
            } else if (columnalais.equals("ManagedComputer.RESOURCE_ID")) {
                long managedSystems = 0;
                Long allocatedValue = null;
                String limitmoverOvertext = "";
                if (columnProperties.get("VALUE") != null) {
                    // A null VALUE leaves managedSystems at 0.
                    managedSystems = Long.valueOf((columnProperties.get("VALUE").toString()));
                }
                // The allocated limit comes from the associated NO_OF_COMPUTERS value. When it is
                // 0, no percentage is computed and VALUE stays as the superclass left it.
                allocatedValue = Long.valueOf(tableContext.getAssociatedPropertyValue("ComputerLimitToCustomerMapping.NO_OF_COMPUTERS").toString());
                limitmoverOvertext = I18N.getMsg("desktopcentral.admin.about_to_reach_limit", new Object[0]);
                if (allocatedValue != 0) {
                    // Integer percentage of the limit used. For example, 80 managed out of 100
                    // gives 80, which shows orange. 100 out of 100 gives exactly 100, which shows
                    // red. 120 out of 100 gives 120, which matches neither range and falls to
                    // plain text, as does anything under 75.
                    Long diffPercent = managedSystems * 100 / allocatedValue;
                    if ((diffPercent >= 75) && (diffPercent < 100)) {
                        columnProperties.put("VALUE", "<div style=\"color:orange;\" onmouseover=\"return overlib('" + limitmoverOvertext + "', WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\"  onmouseout=\"return nd()\">" + managedSystems + "</div>");
                    } else if (diffPercent == 100) {
                        columnProperties.put("VALUE", "<div style=\"color:red;\" onmouseover=\"return overlib('" + limitmoverOvertext + "', WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\"  onmouseout=\"return nd()\">" + managedSystems + "</div>");
                    } else {
                        columnProperties.put("VALUE", "" + managedSystems);
                    }
                }
            } else if (columnalais.equals("BranchOffice_Download_Link") || columnalais.equals("BranchOffice_Home_Download_Link")) {
                Object branchOfficeCount = tableContext.getPropertyValue();
                // A non-null branch-office value gives a download link with a positioned div that
                // showAvailableAgents fills. Null means no branch office exists yet, so a
                // create-agent link is offered instead.
                if (branchOfficeCount != null) {
                    String link = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<div style=\"position:absolute;\" id=\"Cust" + customerID + "\"></div><a href=\"javascript:showAvailableAgents('Cust" + customerID + "','" + customerID + "')\" ><img src=\"images/download_this.gif\"></a>";
                    columnProperties.put("VALUE", link);
                } else {
                    String add = "<img src=\"images/add.gif\" height=\"16\" width=\"16\" align=\"absmiddle\"><a href=\"javascript:addBranchCustomerSelected('" + customerID + "');\">" + I18N.getMsg("dc.admin.common.CREATE_AGENT", new Object[0]) + "</a>";
                    columnProperties.put("VALUE", add);
                }
            } else if (columnalais.equals("ADConnector_Config_Link")) {
                DataObject adConnectDO = (DataObject) request.getAttribute("ADConnectDO");
                String selectedADConnectorForExport = "--";
                // The connector lookup uses the DataObject stored on the request under
                // ADConnectDO, matching Resource rows by this customer's id. If there is no
                // DataObject or no matching row, VALUE is left as the superclass set it.
                if (adConnectDO != null && !adConnectDO.isEmpty()) {
                    Row resRow = adConnectDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                    if (resRow != null) {
                        Long configResID = (Long) resRow.get("RESOURCE_ID");
                        // The raw name is kept unescaped for export, since exported output is
                        // plain text. The HTML branch below uses the escaped copy.
                        selectedADConnectorForExport = (String) resRow.get("NAME");
                        String connectorName = escapeHtml(String.valueOf(resRow.get("NAME")));
                        // Two elements are built: an editable label, and a hidden combo that
                        // showAllConnectors opens with the current connector's resource id. Both
                        // are keyed by the customer id, so the page script can swap between them.
                        String divRO = "<div class=\"edit cursorPointer roEdit\" onmouseover=\"showEditImage(this);\" onmouseout=\"hideEditImage(this);\" id=\"" + customerID + "_editContainer\" style=\"width:157px\" onclick=\"editAdConnector('" + customerID + "');\"><span style=\"padding: 3px 10px 3px 10px;\">" + connectorName + "</span><img class=\"adEditImage hide\"  src=\"/images/modify.png\"/></div>";
                        divRO += "<div class=\"filtercombo cursorPointer hide\" id=\"" + customerID + "_container\"><div id=\"" + customerID + "_title\" onclick=\"showAllConnectors('" + customerID + "','" + configResID + "');\">" + connectorName + "</div></div>";
                        columnProperties.put("VALUE", divRO);
                    }
                }
                DataObject branchOfficeDO = (DataObject) request.getAttribute("BranchOfficeDO");
                // The fallback applies only while VALUE is still null, that is, when no connector
                // matched and the superclass left no value.
                if (columnProperties.get("VALUE") == null) {
                    String add = "<a href=\"javascript:addADConnectorSelected('" + customerID + "');\">" + I18N.getMsg("dc.common.CONFIGURE", new Object[0]) + "</a>";
                    if (branchOfficeDO != null && !branchOfficeDO.isEmpty()) {
                        // The default is a plain Configure link. If this customer has a
                        // branch-office row with HAS_MASTERAGENT true, a connector picker is shown
                        // instead, opened with an empty resource id because none is selected yet.
                        Row branchRow = branchOfficeDO.getRow("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE, QueryConstants.EQUAL).and(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                        if (branchRow != null) {
                            add = "<div class=\"filtercombo cursorPointer\" id=\"" + customerID + "_container\"><div id=\"" + customerID + "_title\" onclick=\"showAllConnectors('" + customerID + "','');\">" + I18N.getMsg("Select AD Connector", new Object[0]) + "</div></div>";
                        }
                    }
                    columnProperties.put("VALUE", add);
                }
                // Export replaces whatever HTML was built with the plain connector name, or "--"
                // when none matched.
                if (isExport != null && isExport.equalsIgnoreCase("true")) {
                    columnProperties.put("VALUE", selectedADConnectorForExport);
                }
            } else if ((!columnalais.equals("BranchOffice_Count")) && (!columnalais.equals("ManagedComputer.RESOURCE_ID") && (!columnalais.equals("ManagedDevice.RESOURCE_ID")) && (!columnalais.equals("ManagedComputer.MANAGED_COMPUTER")) && (!columnalais.equals("InvTechCompleteSummary.MANAGED_COMPUTER")) && (!columnalais.equals("CustomerInfo.CUSTOMER_NAME")))) {
                if (columnalais.equals("CustomerPatchReports.MISSING_PATCHES")) {
                    boolean hasAccess = request.isUserInRole("PatchMgmt_Read");
                    if (!hasAccess) {
                        columnProperties.put("LINK", null);
                    }
                } else if (columnalais.equals("InvTechCompleteSummary.TOTAL_SW")) {
                    boolean hasAccess = request.isUserInRole("Inventory_Read");
                    if (!hasAccess) {
                        columnProperties.put("LINK", null);
                    }
                } else if (columnalais.equals("InvTechCompleteSummary.PROHIBITED_SW")) {
                    boolean hasReportAccess = request.isUserInRole("Report_Read");
                    boolean hasInventoryAccess = request.isUserInRole("Inventory_Read");
                    if (!hasReportAccess && !hasInventoryAccess) {
                        columnProperties.put("LINK", null);
                    }
                }
            } else {
                boolean hasAccess = request.isUserInRole("CA_Write");
                if (!hasAccess) {
                    columnProperties.put("LINK", null);
                }
            }
            // Runs after every branch for the listed count columns. Because of the ""
            // concatenation, value is never null, and a missing VALUE shows up as the text "null".
            // That case is replaced by "0", and both it and a real 0 lose their link, so users
            // cannot drill into an empty report.
            if (checkValueIsZero(columnalais)) {
                String value = "" + columnProperties.get("VALUE");
                if (value != null && !value.equalsIgnoreCase("null")) {
                    if (value.equals("0")) {
                        columnProperties.put("LINK", null);
                    }
                } else {
                    columnProperties.put("VALUE", "0");
                    columnProperties.put("LINK", null);
                }
            }
        } catch (Exception ex) {
            // Failures are logged with the stack trace and only VALUE is replaced. Other
            // attributes the superclass or earlier branches set stay in place.
            logger.log(Level.WARNING, "Exception occured while rendering cell value in CustomerSummaryTransformer ", ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "&nbsp;&nbsp;&nbsp;&nbsp;--");
        }
    }

    /**
     * Each character is mapped once, so no output is escaped twice, and a null input becomes the
     * text "null". Quotes, backslashes and line breaks are backslash-escaped. Angle brackets and
     * percent become \x hex escapes, so the literal carries none of them raw. For example, a"b<c
     * turns into a\"b\x3Cc.
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '%': sb.append("\\x25"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A single pass mapping the five HTML-special characters to entities. Because each character
     * is handled once, an existing &amp; becomes &amp;amp; rather than being left alone. For
     * example, <b> turns into &lt;b&gt;. A null input becomes "null".
     */
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    // Count columns whose missing or zero value is shown as 0 without a link.
    private boolean checkValueIsZero(String columnAlias) {
        // The list is rebuilt on every call, and renderCell calls this once per cell.
        List list = new ArrayList();
        list.add("CustomerPatchReports.MISSING_PATCHES");
        list.add("CustomerPatchReports.INSTALLED_PATCHES");
        list.add("CustomerPatchReports.APPLICABLE_PATCHES");
        list.add("CustomerPatchReports.HIGHLY_VULNERABLE_COUNT");
        list.add("CustomerPatchReports.MODERATE_VULNERABLE_COUNT");
        list.add("CustomerPatchReports.HEALTHY_COUNT");
        list.add("CustomerPatchReports.TOTAL_SYSTEMS");

        list.add("TechnicianPatchReports.MISSING_PATCHES");
        list.add("TechnicianPatchReports.INSTALLED_PATCHES");
        list.add("TechnicianPatchReports.APPLICABLE_PATCHES");
        list.add("TechnicianPatchReports.HIGHLY_VULNERABLE_COUNT");
        list.add("TechnicianPatchReports.MODERATE_VULNERABLE_COUNT");
        list.add("TechnicianPatchReports.HEALTHY_COUNT");
        list.add("TechnicianPatchReports.TOTAL_SYSTEMS");

        list.add("InvTechCompleteSummary.MANAGED_COMPUTER");
        list.add("InvTechCompleteSummary.TOTAL_SW");
        list.add("InvTechCompleteSummary.PROHIBITED_SW");
        list.add("InvTechCompleteSummary.LIC_EXPIRED");
        list.add("InvTechCompleteSummary.UNDER_LICENSED");
        list.add("InvTechCompleteSummary.OVER_LICENSED");
        list.add("InvTechCompleteSummary.IN_COMPLIANCE");
        list.add("ManagedComputer.RESOURCE_ID");
        list.add("ManagedDevice.RESOURCE_ID");
        list.add("BranchOffice_Count");
        list.add("InvCompleteSummary.TOTAL_SW");
        list.add("InvCompleteSummary.PROHIBITED_SW");
        // contains uses equals, so the alias must match exactly, including case.
        return list.contains(columnAlias);
    }
}
