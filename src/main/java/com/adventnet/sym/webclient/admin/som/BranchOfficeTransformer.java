/*
 * Renders a branch-office listing table's headers and cells, turning each column's raw row value
 * into HTML for the browser or into plain text when the request carries an isExport parameter.
 * checkIfColumnRendererable first decides which columns appear at all: it gates the action, alerts
 * and agent-download columns on the CA_Write role and hides the customer-name column outside MSP
 * mode. renderCell lets the superclass render the cell, then branches on the column alias in one
 * long if/else chain. Each branch reads other values of the same row through
 * getAssociatedPropertyValue and writes its result into the rendered-attributes map under VALUE.
 * Private helpers derive the distribution-server status labels, tooltips and next expected contact
 * time from those same row fields, and escapeJs encodes values placed inside JavaScript string
 * literals in the generated links.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.agent.AgentStatusTracker;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.distributionserver.DSStatusTracker;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.statusupdate.StatusUpdateUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.UrlReplacementUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Layered on RolecheckerTransformer. renderHeader and renderCell call the superclass first and
 * then overwrite VALUE. checkIfColumnRendererable falls through to the superclass only for columns
 * it does not decide itself.
 */
public class BranchOfficeTransformer extends RolecheckerTransformer {

    /**
     * Per-instance logger. renderCell uses it for FINE tracing and getNextScanTimeValue for SEVERE
     * policy lookup failures.
     */
    private Logger logger = Logger.getLogger(BranchOfficeTransformer.class.getName());

    /**
     * Order matters here: the export test runs before the role test, so exports drop the action,
     * alerts and download columns even for CA_Write users. Example: isExport=TRUE on ALERTS
     * returns false. With no isExport, ALERTS returns whether the user holds CA_Write.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String columnalais = tableContext.getPropertyName();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        if (isExport != null && isExport.equalsIgnoreCase("true") && (columnalais.equals("BranchOfficeDetails.BRANCH_OFFICE_ID") || columnalais.equalsIgnoreCase("ALERTS") || columnalais.equalsIgnoreCase("BranchOfficeDetails.AGENT_ARC_LOC"))) {
            return false;
        }
        // Outside export, these three columns depend only on the CA_Write role. The superclass
        // check is never consulted for them.
        if (columnalais.equals("BranchOfficeDetails.AGENT_ARC_LOC") || columnalais.equals("BranchOfficeDetails.BRANCH_OFFICE_ID") || columnalais.equals("ALERTS")) {
            boolean hasAccess = request.isUserInRole("CA_Write");
            return hasAccess;
        }
        // Outside MSP mode the customer-name column is hidden outright. Every other column goes to
        // the superclass rule.
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if (!isMsp && "CustomerInfo.CUSTOMER_NAME".equals(columnalais)) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    /**
     * Only in SAS mode, and only when isExport is entirely absent, appends a help icon to the
     * header whose display name equals the localized download-agent label. The match is against
     * the localized message, so it follows the current locale. isExport=false also suppresses the
     * icon, because only the parameter's absence counts here.
     */
    public void renderHeader(TransformerContext tableContext) throws Exception
    {
        // Superclass rendering runs first. The VALUE put below replaces whatever header text it
        // stored.
        super.renderHeader(tableContext);
        boolean isSAS = CustomerInfoUtil.getInstance().isSAS();
        if (isSAS) {
            ViewContext viewCtx = tableContext.getViewContext();
            HttpServletRequest request = viewCtx.getRequest();
            String isExport = request.getParameter("isExport");
            HashMap headerProperties = tableContext.getRenderedAttributes();
            String displayName = tableContext.getDisplayName();
            if (displayName.equals(I18N.getMsg("dc.common.DOWNLOAD_AGENT")) && isExport == null) {
                displayName += "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\"   onclick=\"showHelpTip('missingOSId','dc.common.DOWNLOAD_AGENT','dc.admin.RO.DS_Install_help');\"  />";
                headerProperties.put("VALUE", displayName);
            }
        }
    }

    /**
     * Each branch writes one VALUE and returns, so the else-if chain applies at most one branch
     * per cell. Aliases not matched keep the superclass rendering as is. Any exception is printed
     * and swallowed, leaving the cell as the superclass left it.
     */
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.FINE, "Entering BranchOfficeTransformer...");
        try {
            super.renderCell(tableContext);
            HttpServletRequest srvRequest = tableContext.getRequest();
            srvRequest.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(srvRequest);
            String toolID = srvRequest.getParameter("toolID");
                   // Map already filled by super.renderCell. Putting VALUE here replaces the
                   // content shown for the cell.
                   HashMap columnProperties = tableContext.getRenderedAttributes();
                 Object data = tableContext.getPropertyValue();

            String columnalais = tableContext.getPropertyName();
            logger.log(Level.FINE,"Columnalais : "+columnalais);
            // Branches test this in different ways. Most treat any value other than "false" as
            // export. The boundary-action and customer-name branches need it to be absent, so
            // isExport=false renders HTML in most columns but "--" in the boundary-action column.
            String isExport = srvRequest.getParameter("isExport");
            String link = "";
            // mstModifiedSuccess parameter indicates whether status for MSI customization is successfull(true) or unsuccessfull(false)
            String msiCreationStatus = srvRequest.getParameter("mstModifiedSuccess");
            String count = "";
           
            
            // Action-menu column. On export it is "--". Otherwise it renders a dropdown icon whose
            // userActions call carries the branch id, a DS flag and a DS-install-enabled flag.
            if (columnalais.equals("BranchOfficeDetails.BRANCH_OFFICE_ID")) {
                Long branchId = (Long) data;
                String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                if (isExport != null && isExport.equalsIgnoreCase("true")) {
                    columnProperties.put("VALUE", "--");
                    return;
                } else {
                    // The Local Office row always passes false as the DS flag and adds a fourth
                    // false argument, unlike the remote-branch call below.
                    if (brchName.equals("Local Office")) {
                        // String.valueOf turns a missing request attribute into "null", which
                        // parseBoolean reads as false, so the absence of isProfEdition means not
                        // professional edition.
                        boolean isProfEdition = Boolean.parseBoolean(String.valueOf(srvRequest.getAttribute("isProfEdition")));
                        // True in professional edition. Otherwise it follows demo mode, so outside
                        // both it is false.
                        boolean enableDSInstall = isProfEdition ? isProfEdition : ApiFactoryProvider.getDemoUtilAPI().isDemoMode() ;
                        String userActions = "userActions('" + branchId + "','" + false + "','" + enableDSInstall + "','" + false + "')";
                        link = "<a href=\"javascript:" + userActions + "\"><img src=\"/images/action_dropdown.png\" height='16' width='20' title=\"" + I18N.getMsg("dc.common.ACTION") + "\"></a>";
                        columnProperties.put("VALUE", link);
                        return;
                    } else {
                        Boolean hasDS = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                        // The DS flag passed to the menu is true only when the row has a master
                        // agent and the server is neither SAS nor MSP. A null HAS_MASTERAGENT
                        // gives false. Example: HAS_MASTERAGENT true in MSP mode yields false.
                        hasDS = (hasDS != null && hasDS.booleanValue()) ? !CustomerInfoUtil.getInstance().isSAS() && !CustomerInfoUtil.getInstance().isMSP() : false;
                        boolean isProfEdition = Boolean.parseBoolean(String.valueOf(srvRequest.getAttribute("isProfEdition")));
                        boolean enableDSInstall = isProfEdition ? isProfEdition : ApiFactoryProvider.getDemoUtilAPI().isDemoMode() ;
                        String userActions = "userActions('" + branchId + "','" + hasDS + "','" + enableDSInstall + "')";
                        link = "<a href=\"javascript:" + userActions + "\" ><img src=\"/images/action_dropdown.png\" height='16' width='20' title=\"" + I18N.getMsg("dc.common.ACTION") + "\"></a>";
                        columnProperties.put("VALUE", link);
                        return;
                    }
                }
            } else if (columnalais.equals("BranchOfficeDetails.AGENT_ARC_LOC")) {
                // Customer id taken from the request. It keys the cached Mac and Linux agent
                // settings and names the clone dropdown button for the Local Office row.
                Long customer_id = (Long) srvRequest.getAttribute("defaultCustomerId");
                String location = (String) data;
                link = "";
                // Only an explicit "false" mstModifiedSuccess counts as a failure; then the download
                // link is replaced by the failure notice.
                if (msiCreationStatus != null && msiCreationStatus.equalsIgnoreCase("false")) { // MSI customization updation failed.So do not allow user to download msi.
                    link = "&nbsp;&nbsp;&nbsp;&nbsp;<a onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.som.msg.msi_creation_failed") + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:showMsiCreationFailure('dc.som.msi_failed.cannot_download', 'dc.som.msi_failed.cannot_download.message')\" ><img src=\"images/download_this.gif\"></a>";
                } else {// Proceed as usual.
                    String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                    // The branch id is reparsed from its string form into an int so it can be
                    // embedded in the CSS class and JS calls. Integer.parseInt throws for values
                    // outside int range, and the outer catch then swallows the exception.
                    int branchId = Integer.parseInt(tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID").toString());
                    String lanAgent = "/agent/DesktopCentralAgent.msi";
                    // The Local Office row always points at the fixed LAN MSI path. Whenever MSI
                    // status is not a failure, an export of that row shows this path rather than
                    // the stored location.
                    location = brchName.equals("Local Office") ? lanAgent : location;
                    AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                    String toolTipMsg = getDownlodBinaryToolTip(tableContext);
                    // The cached settings are compared with the string "true". When either Mac or
                    // Linux is enabled, the link calls a script instead of pointing at a file.
                    // Local Office gets a clone dropdown keyed by customer id. Remote branches
                    // call checkAndDownloadAgent('WAN', …) when Mac is on, and downloadAgent
                    // otherwise.
                    boolean isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customer_id).equals("true");
                    if (isMacEnabled || agentSettingsUtil.getLinuxSettingsfromCache(customer_id).equals("true")) {
                        if (brchName.equals("Local Office")) {
                            // The CSS class is the branch name with all whitespace removed, a
                            // hyphen and the id. Example: "Local Office" with id 1 gives class
                            // LocalOffice-1.
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a class=\"" + brchName.replaceAll("\\s+", "") + "-" + branchId + "\" id=\"CloneDropDownMenu" + customer_id + "_BTN\"onmouseout=\"return nd();\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:showCloneDropDown('CloneDropDownMenu'," + customer_id + ")\" ><img src=\"images/download_this.gif\"></a>";

                        } else if (isMacEnabled) {
                            // The same stripped name goes through two encodings: HTML-encoding for
                            // the class attribute and escapeJs for the quoted JS argument, each
                            // suited to where it lands.
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a class=\"" + DMIAMEncoder.encodeHTML(brchName.replaceAll("\\s+", "")) + "-" + branchId + "\" onmouseout=\"return nd();\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:checkAndDownloadAgent('WAN'," + branchId + ",'" + escapeJs(brchName.replaceAll("\\s+", "")) + "')\"  ><img src=\"images/download_this.gif\"></a>";
                        } else {
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a class=\"" + DMIAMEncoder.encodeHTML(brchName.replaceAll("\\s+", "")) + "-" + branchId + "\" onmouseout=\"return nd();\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:downloadAgent(" + branchId + ",'" + escapeJs(brchName.replaceAll("\\s+", "")) + "')\"  ><img src=\"images/download_this.gif\"></a>";
                        }
                    } else {
                        // Without Mac or Linux, a direct href to the file is used only when the
                        // location exists and is not a directory. Otherwise Local Office falls
                        // back to downloadLANAgent('1') and other branches to downloadAgent with
                        // id and stripped name.
                        if (ApiFactory.getFileAccessAPI().isFileExists(location) && !ApiFactory.getFileAccessAPI().isDirectory(location)) {
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a onmouseout=\"return nd();\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"" + DMIAMEncoder.encodeHTML(location) + "\" ><img src=\"images/download_this.gif\"></a>";
                        } else if (brchName.equals("Local Office")) {
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a onmouseout=\"return nd();\" class=\"" + brchName.replaceAll("\\s+", "") + "-" + branchId + "\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , ";
                            link += "'150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:downloadLANAgent('1')\"  ><img src=\"images/download_this.gif\"></a>";
                        } else {
                            link = "&nbsp;&nbsp;&nbsp;&nbsp;<a onmouseout=\"return nd();\" class=\"" + DMIAMEncoder.encodeHTML(brchName.replaceAll("\\s+", "")) + "-" + branchId + "\" onmouseover=\"return overlib('" + toolTipMsg + "' , WIDTH , ";
                            link += "'150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"javascript:downloadAgent(" + branchId + ",'" + escapeJs(brchName.replaceAll("\\s+", "")) + "')\"  ><img src=\"images/download_this.gif\"></a>";
                        }
                    }
                }
                // Any isExport value other than "false" (case-insensitive) exports the raw
                // location path. Absent or "false" renders the link built above.
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", location);
                } else {
                    columnProperties.put("VALUE", link);
                }
                return;
            } else if (columnalais.equals("COUNT")) {
                boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
                count = String.valueOf(data);
                String branchName = null;
                String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                if ((count == null) || count.equals("null")) {
                    count = "0";
                }
                // Zero-count cells show text rather than a link. An MSP row with no branch name
                // shows "--", and users without CA_Write see the bare 0. Otherwise the cell shows
                // the localized not-installed message, with a help icon for remote branches unless
                // toolID is 9000.
                if (count.equals("0")) {
                    boolean hasAccess = srvRequest.isUserInRole("CA_Write");
                    if (brchName == null && isMsp) {
                        link = "--";
                    } else if (!hasAccess) {
                        link = count;
                    } else if ((brchName != null) && (!brchName.equalsIgnoreCase("Local Office"))) {
                        Boolean hasDS = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                        // The help layer receives the DS flag and, only when the branch has a
                        // master agent, the row's Resource.NAME escaped for JS.
                        if (hasDS) {
                            link = (toolID != null && toolID.equals("9000")) ? I18N.getMsg("dc.admin.RO.Agent_not_installed") : I18N.getMsg("dc.admin.RO.Agent_not_installed") + "&nbsp;<img align=\"absmiddle\" style=\"cursor: pointer;\" onclick=\"showHelpLayer(this,'" + hasDS + "','" + escapeJs((String) tableContext.getAssociatedPropertyValue("Resource.NAME")) + "');\" src=\"images/help_small.gif\" title=\"" + I18N.getMsg("dc.admin.RO.Quick_Help") + "\" />";
                        } else {
                            link = (toolID != null && toolID.equals("9000")) ? I18N.getMsg("dc.admin.RO.Agent_not_installed") : I18N.getMsg("dc.admin.RO.Agent_not_installed") + "&nbsp;<img align=\"absmiddle\" style=\"cursor: pointer;\" onclick=\"showHelpLayer(this,'" + hasDS + "','');\" src=\"images/help_small.gif\" title=\"" + I18N.getMsg("dc.admin.RO.Quick_Help") + "\" />";
                        }
                    } else {
                        link = (toolID != null && toolID.equals("9000")) ? I18N.getMsg("dc.admin.RO.Agent_not_installed") : I18N.getMsg("dc.admin.RO.Agent_not_installed");
                    }
                } else {
                    // Non-zero counts: toolID 9000 gets the plain number. Otherwise the cell links
                    // to the branch's computers page, or shows an install-initiated link instead.
                    if (toolID != null && toolID.equals("9000")) {
                        link = count;
                    } else {
                        Long brchId = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
                        branchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                        // Concatenation with an empty string turns a null INSTALLCOUNT into
                        // "null", which the next line maps to "0".
                        String installInitCount = tableContext.getAssociatedPropertyValue("INSTALLCOUNT") + "";

                        installInitCount = (installInitCount == null || installInitCount.equals("null")) ? "0" : installInitCount;
                        // Outside MSP mode, a non-zero install count wins over the agent count.
                        // The link shows the install-initiated text and passes 'install' to
                        // openComputersPage.
                        if (!installInitCount.equals("0") && !isMsp) {
                            link = "<a href=\"javascript:openComputersPage('" + brchId + "','" + escapeJs(branchName) + "','install')\">" + I18N.getMsg("dc.som.wan.agent_install_initiate") + "</a>";
                        } else {
                            // In MSP mode the count links to the MSP computers page with the row's
                            // customer id, but only for CA_Write users. Others see the plain
                            // count.
                            if(isMsp){
                                 boolean hasAccess = srvRequest.isUserInRole("CA_Write");
                                 if(hasAccess){
                                     Long customerID=(Long)tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID");
                                    link = "<a href=\"javascript:openComputersPageForMSP('" + brchId + "','" + escapeJs(branchName)+ "','"+customerID+"')\">" + count+ "</a>";
                                 }
                                 else{
                                     link=count;
                                 }
                                
                            }
                            else{
                            // For non-MSP branches without a master agent, the count gives way to
                            // the install-initiated link whenever the tracker lists any
                            // in-progress resource ids for the current user. That list is per
                            // user, not filtered by branch. Example: two ids in progress for the
                            // user, with HAS_MASTERAGENT false, shows the install link. A null or
                            // empty list keeps the count link.
                            Boolean hasMasterAgent = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                            boolean showCount = true;
                            if (!hasMasterAgent) {
                                Long userId = SYMConfigUtil.getUserID(srvRequest);
                                List installInProgress = AgentStatusTracker.getInstance().getResourceIdsForUserId(userId);
                                showCount = installInProgress == null || installInProgress.isEmpty();
                            }
                            if (showCount) {
                                link = "<a href=\"javascript:openComputersPage('" + brchId + "','" + escapeJs(branchName) + "')\">" + count + "</a>";
                            } else {
                                link = "<a href=\"javascript:openComputersPage('" + brchId + "','" + escapeJs(branchName) + "','install')\">" + I18N.getMsg("dc.som.wan.agent_install_initiate") + "</a>";
                            }
                            }
                        }
                    }
                }
                // Export writes the normalised count, never the link or message text. A null count
                // therefore exports as 0.
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", count);
                    return;
                } else {
                    columnProperties.put("VALUE", link);
                    return;
                }
            } else if (columnalais.equals("ERROR_COUNT")) {
                count = data.toString();

                String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                link = "--";
                if (count.equals("0")) {
                    count = "--";
                } else {
                    Long brchId = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
                    link = "<a  class=bodytextred href=\"javascript:openErrorsPage('" + brchId + "','" + escapeJs(brchName) + "')\"><span class=bodytextred >" + count + "</span></a>";

                }
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", count);
                    return;
                } else {
                    columnProperties.put("VALUE", link);
                    return;
                }
            } else if (columnalais.equals("ALERTS")) {
                link = "--";
                String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                Long brchId = (Long) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
                link = "<a  href=\"javascript:openAlertsPage('" + brchId + "','" + escapeJs(brchName) + "')\">" + I18N.getMsg("dc.common.VIEW") + "</a>";
                
                Boolean hasMasterAgent = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                
                // Here both an absent isExport and isExport=false count as on-screen rendering.
                if ((isExport == null || isExport.equalsIgnoreCase("false")) && hasMasterAgent) {
                    columnProperties.put("VALUE", link);
                } else {
                    columnProperties.put("VALUE", "--");
                }
                return;
            } else if (columnalais.equals("BranchOfficeDetails.BRANCH_OFFICE_NAME")) {
                String brchName = data.toString();
                Long branchId = (Long)tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
                link = "<span id=\"branchName_" + branchId + "\">"+DMIAMEncoder.encodeHTML(brchName)+"</span>";
                // Only the Local Office row gets the local help icon.
                if (brchName.equals("Local Office")) {
                    link += "&nbsp;<img align=\"absmiddle\" style=\"cursor: pointer;\" onclick=\"showHelpLayerLocal(this,'" + brchName + "');\" src=\"images/help_small.gif\" title=\"" + I18N.getMsg("dc.admin.RO.Quick_Help") + "\" />";
                }
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", brchName);
                    return;
                } else {
                    columnProperties.put("VALUE", link);
                    return;
                }
            } else if (columnalais.equals("DisServerDetails.REMARKS")) {
                Integer status = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_STATUS");
                String remarks = "--";
                if (data != null) {
                    remarks = data.toString();
                    String[] rem = I18NUtil.parseI18NString(remarks);
                    remarks = I18N.getMsg(rem[0], new Object[] {});
                    if (rem.length > 1) {
                        remarks = I18N.getMsg(rem[0], new Object[] {rem[1]});
                    }
                }
                // In HTML mode, remarks are drawn red when the row's DS_STATUS is 29 or 31, and as
                // plain body text otherwise.
                if (isExport == null || isExport.equalsIgnoreCase("false")) {
                    if (status != null && (status.intValue() == 29 || status.intValue() == 31)) {
                        remarks = "<span class=\"bodytextred\" >" + remarks + "</span>";
                    } else {
                        remarks = "<span class=\"bodytext\" >" + remarks + "</span>";
                    }
                    String kbURL = (String)tableContext.getAssociatedPropertyValue("ErrorCodeToKBUrl.KB_URL");
                    // The KB link is appended only for a URL that is non-empty and not "--", and
                    // only when isExport is entirely absent. That is stricter than the enclosing
                    // check, so isExport=false gets the styling but no KB link.
                    if (kbURL != null && !kbURL.equals("") && !kbURL.equals("--") && isExport == null) {
                        kbURL = UrlReplacementUtil.replaceUrlAndAppendTrackCode(kbURL);
                        StringBuffer kbStr = new StringBuffer("&nbsp;<a href=\"" + kbURL + "\" style=\"color: rgb(0, 0, 204);\" target=\"_blank\" >");
                        Integer errorCode = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.ERROR_CODE");
                        // Two specific error codes get Learn More link text. Every other code with
                        // a KB URL gets the Read KB text.
                        if (errorCode != null && (errorCode.intValue() == AlertConstants.DS_NEET_ENP_LICENSE.longValue() || errorCode.intValue() == AlertConstants.DS_NOT_SUPPORT_XP.longValue())) {
                            kbStr.append(I18N.getMsg("dc.common.LEARN_MORE") + "</a>");
                        } else {
                            kbStr.append(I18N.getMsg("dc.common.READ_KB") + "</a>");
                        }
                        remarks += kbStr.toString();
                    }
                }
                columnProperties.put("VALUE", remarks);
                return;
            } else if (columnalais.equals("DisServerDetails.DS_STATUS")) {
                Integer dsAgentStatus = (Integer) data;
                Long branchId = Long.parseLong(tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID").toString());
                if (DSStatusTracker.getInstance().isDSInstallInProgress(branchId)) {
                    dsAgentStatus = 27;
                }
                // Export shows the label alone. HTML wraps it in a span with the tooltip from
                // getAgentStatusToolTipMessage.
                String status = getAgentStatus(dsAgentStatus);
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", "" + status);
                    return;
                } else {
                    String toolTipMessage = getAgentStatusToolTipMessage(dsAgentStatus);
                    String message = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + toolTipMessage + "' , WIDTH , '100',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"#\" >" + status + "</span>";
                    // Codes 25, 104, 105 and 106 are wrapped in red styling. Code 27 gets the
                    // progress icon. All others get the plain tooltip span.
                    if (dsAgentStatus != null && (dsAgentStatus == 25 || dsAgentStatus == 104 || dsAgentStatus == 106 || dsAgentStatus == 105)) {
                        columnProperties.put("VALUE", "<span class=bodytextred>" + message + "</span>");
                    } else if (dsAgentStatus != null && dsAgentStatus.intValue() == 27) {
                        columnProperties.put("VALUE", "<img src=\"images/s_progressbar.gif\" align=\"absmiddle\"/>&nbsp;<span class=\"bodytext\">" + message + "</span>");
                    } else {
                        columnProperties.put("VALUE", message);
                    }
                    return;
                }
            }
            else if ( columnalais.equals("AgentServerCommunicationDtl.DATA_TRANSFER_RATE" )){
                Long value = (Long)data;
                if(value != null && value == 0){
                    columnProperties.put("VALUE",I18N.getMsg("dc.admin.som.addBranchofc.Unlimited"));
                }
                else{
                    columnProperties.put("VALUE",value);
                }
                
                return;
            }
            else if ( columnalais.equals("AgentServerCommunicationDtl.BRANCH_OFFICE_ID" )){
                String value= "--";
                Boolean hasMasterAgent = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                if(hasMasterAgent){                    
                    Integer status = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_SYNC_STATUS");
                    Integer dsstatus = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_STATUS");
                    if( (status != null && status.intValue() != AlertConstants.DS_STOPPED.longValue() && status.intValue() != AlertConstants.DS_UNINSTALLED.longValue()) && (dsstatus != null && dsstatus==22) ){                        
                       value = getNextScanTime(tableContext,isExport);
                    }
                }
                columnProperties.put("VALUE",value);
                return;
                
            }
            else if ( columnalais.equals("AgentServerCommunicationDtl.POLLING_INT" )){
                Object value = data;
                if(value != null){
                    columnProperties.put("VALUE",value);                    
                }
                else{
                    columnProperties.put("VALUE","--");                    
                }                
                return;
            }
            else if ( columnalais.equals("AgentServerCommunicationDtl.IS_HTTPS" )){
                Boolean hasMasterAgent = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                if(hasMasterAgent){
                    Boolean value = (Boolean)data;
                    if(value) {
                        columnProperties.put("VALUE","HTTPS");                        
                    } else {
                        columnProperties.put("VALUE","HTTP");
                    }
                }
                else{
                    columnProperties.put("VALUE","--");
                }
                return;
            }
            else if(columnalais.equals("BranchOfficeBoundaryInfo.BOUNDARY_ID")){
                link ="--";
                if (isExport == null) {
                    String editHref = "/branchOfficeConf.do?actionToCall=showAddorEditRemoteOfficeBoundary";
                    Long boundaryid = (Long)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.BOUNDARY_ID");
                    Long boundarytype = (Long)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.BOUNDARY_TYPE");
                    Long branchid = (Long)tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_ID");
                    String branchName = (String)tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
                    String startip = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.IP_START_RANGE");
                    String endip = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.IP_END_RANGE");
                    String subnetmask = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.SUBNET_MASK");
                    String netwokaddress = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.SUBNET_PREFIX");
                    String parameter = "&boundarytype="+boundarytype +"&startip="+startip+"&endip="+endip+"&netwokaddress="+netwokaddress+"&subnetmask="+subnetmask+"&boundaryid="+boundaryid+"&branchid="+branchid;
                    String deleteparam = "&boundarytype="+boundarytype +"&startip="+startip+"&endip="+endip;
                    if(boundarytype != 1){
                        deleteparam = "&boundarytype="+boundarytype +"&startip="+netwokaddress+"&endip="+subnetmask;
                    }
                    String deleteHref = "/branchOfficeConf.do?actionToCall=deleteBoundary&boundaryId="+boundaryid+"&name="+branchName+deleteparam;
                    // Each full URL is escaped with escapeJs before going into a quoted JS
                    // argument inside an onclick attribute.
                    String editFunc = "showAddRemoteOfficeBoundary('"+escapeJs(editHref+parameter)+"','"+I18N.getMsg("dc.som.ip_scope.Edit_ip_scope")+"')";
                    String delFunc = "confirmAndDeleteBoundary('"+escapeJs(deleteHref)+"')";
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('somipsmenu_"+boundaryid+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";
                    // The container id somipsmenu_ plus the boundary id must match the id given to
                    // showActionMenu above, or the icon opens nothing.
                    menuHTML += "<div id='somipsmenu_"+boundaryid+"' class='hide'><div class='actionDropdown'><ul>";
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                    menuHTML += "<li onclick=\"closeDialog();"+editFunc+"\" title=\""+I18N.getMsg("dc.som.ip_scope.Edit_ip_scope")+"\">"+I18N.getMsg("dc.common.MODIFY")+"</li>";                     
                    menuHTML += "<li onclick=\"closeDialog();"+delFunc+"\" title=\""+I18N.getMsg("dc.som.ip_scope.Delete_IP_scope")+"\">"+I18N.getMsg("dc.common.DELETE")+"</li>";
                    menuHTML += "</ul></div></div>";
                    link = menuHTML;
                }
                columnProperties.put("VALUE",link);
                return;
            }
            else if(columnalais.equals("BranchOfficeBoundaryInfo.IP_START_RANGE")){
                String startip = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.IP_START_RANGE");
                String endip = (String)tableContext.getAssociatedPropertyValue("BranchOfficeBoundaryInfo.IP_END_RANGE");
                if(startip.equals("--") || endip.equals("--")){
                    columnProperties.put("VALUE", "--");
                }else{
                    columnProperties.put("VALUE", startip + " - " + endip);
                }
                return;
            } else if (isExport == null && CustomerInfoUtil.getInstance().isMSP() && "CustomerInfo.CUSTOMER_NAME".equals(columnalais)){
                columnProperties.put("VALUE", "<a href=\"javascript:viewCustomerDetails('"+tableContext.getAssociatedPropertyValue("CustomerInfo.CUSTOMER_ID")+"')\"+  >"+DMIAMEncoder.encodeHTML(String.valueOf(data))+"</a>");
                return;
            }
            else if(columnalais.equals("Resource.NAME")){
                Boolean hasMasterAgent = (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                link = "--";
                String dsCompName = "--";
                if(!hasMasterAgent) {
                    link = "NA";
                } else {
                    dsCompName = (String) data;
                    link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.db.som.status.yet_to_replicate") + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                    + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/not_configured.png>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    // The computed contact time feeds getValidTime, whose result separates lost or
                    // not-yet-installed servers from the remaining states.
                    long nextScanTime = getNextScanTimeValue(tableContext);
                    boolean isValidTime = getValidTime(tableContext, nextScanTime);
                    Integer dsstatus = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_STATUS");
                    Integer dsSyncStatus = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_SYNC_STATUS");
                    Integer status = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.ERROR_CODE");
                    // Error codes for stopped, uninstalled or unable to start, plus the two codes
                    // that get Learn More text in the remarks column, outrank every other state.
                    if (status != null && (status.intValue() == AlertConstants.DS_STOPPED.longValue() || status.intValue() == AlertConstants.DS_UNINSTALLED.longValue() || status.intValue() == AlertConstants.DS_UNABLE_START.longValue() || status.intValue() == AlertConstants.DS_NEET_ENP_LICENSE.longValue() || status.intValue() == AlertConstants.DS_NOT_SUPPORT_XP.longValue())) {
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.admin.RO.DS_Stopped") + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/error_icon.gif>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    } else if (dsSyncStatus != null && dsSyncStatus.intValue() == 101) {
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + getAgentStatusToolTipMessage(dsSyncStatus) +"' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/sync_spinner.gif>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    } else if ((!isValidTime && (dsstatus != null && dsstatus==22))) {
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.admin.RO.DS_lost") + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/error_icon.gif>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    } else if ((!isValidTime && (dsstatus != null && dsstatus==21))|| dsstatus == 29 ) {
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.db.som.status.yet_to_install") + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/not_configured.png>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    } else if (status != null && (status.intValue() == AlertConstants.DS_SYNC_ERROR.longValue() || status.intValue() == AlertConstants.DS_REP_FAILED.longValue() || status.intValue() == AlertConstants.DS_NO_SPACE.longValue())) {
                        String remarks = "--";
                        String remarksData = (String) tableContext.getAssociatedPropertyValue("DisServerDetails.REMARKS");
                        if(remarksData != null) {
                            remarks = remarksData.toString();
                            String[] rem = I18NUtil.parseI18NString(remarks);
                            remarks = I18N.getMsg(rem[0], new Object[]{});
                            if (rem.length > 1) {
                                remarks = I18N.getMsg(rem[0], new Object[]{rem[1]});
                            }
                        }
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + remarks + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/alerts.png>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    } else if (status != null && (status.intValue() == AlertConstants.DS_SYNC_STATUS.longValue())) {
                        link = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + I18N.getMsg("dc.common.HEALTHY") + "' , WIDTH , '100',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" >"
                        + "<img width=\"16\" height=\"16\" align=\"absmiddle\" src=images/sucess_green.png>&nbsp;" + DMIAMEncoder.encodeHTML(dsCompName) + "</span>";
                    }
                }
                if (isExport != null && !isExport.equalsIgnoreCase("false")) {
                    columnProperties.put("VALUE", dsCompName);
                } else {
                    columnProperties.put("VALUE", link);
                }
                return;
            }else if(columnalais.equals("BranchOfficeBoundaryInfo.IP_SCOPE_DESC")){
                if (isExport == null || isExport.equalsIgnoreCase("false")) {
                    String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE");
                    String value = (String)columnProperties.get("VALUE");
                    columnProperties.put("TRIMMED_VALUE", DMIAMEncoder.encodeHTML(trimmedVal));
                    columnProperties.put("VALUE", DMIAMEncoder.encodeHTML(value));
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Returns false only when the row's sync status is present, is not 101, and the current time
     * from StatusUpdateUtil is past nextScanTime. A null sync status or status 101 always counts
     * as valid. Example: next scan at T, now T+1, sync status 102 gives false.
     */
    private boolean getValidTime(TransformerContext tableContext, long nextScanTime){
        
        Integer status = (Integer) tableContext.getAssociatedPropertyValue("DisServerDetails.DS_SYNC_STATUS");
        if((status != null && status.intValue() != 101) && (StatusUpdateUtil.getInstance().getCurrentTime() > nextScanTime )){
            return false;
        }
        return true;
    }
    
    /**
     * Formats the expected contact time with Utils.getTime when isExport is "true", and with
     * Utils.getEventTime otherwise. In non-export mode an overdue time is wrapped in a red span
     * with the lost tooltip. Here only the literal "true" counts as export.
     */
    private String getNextScanTime(TransformerContext tableContext,String isExport) throws Exception{
        long nextScanTime = getNextScanTimeValue(tableContext);
        String dateFormate = "--";
        if(isExport != null && isExport.equalsIgnoreCase("true")){
            dateFormate = Utils.getTime(nextScanTime);
        }
        else {
            dateFormate = Utils.getEventTime(nextScanTime);
        }        
        boolean isValidTime = getValidTime(tableContext, nextScanTime);
        if(!isValidTime && (isExport== null || !isExport.equalsIgnoreCase("true")) ){
            String msg = I18N.getMsg("dc.admin.RO.DS_lost");
            dateFormate = "<span onmouseout=\"return nd();\" onmouseover=\"return overlib('" + msg + "' , WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" href=\"#\" class=bodytextred>" + dateFormate + "</span>";
        }
        
        return dateFormate;
    }
    
    /**
     * Picks the LAN tooltip for Local Office. For other branches it picks one of two WAN tooltips,
     * depending on HAS_MASTERAGENT. Any failure, such as a null branch name, is printed and yields
     * an empty string.
     */
    private String getDownlodBinaryToolTip(TransformerContext tableContext){
        String toolTip ="";
        try{
            String brchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
            if(brchName.equals("Local Office")){
                toolTip = I18N.getMsg("dc.admin.RO.Download_Lan_agent");
            }
            else{
                Boolean data =  (Boolean) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.HAS_MASTERAGENT");
                if(data){
                     toolTip = I18N.getMsg("dc.admin.RO.Download_Wan_agent_n_DS");
                }else{
                    toolTip = I18N.getMsg("dc.admin.RO.Download_Wan_agent");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return toolTip;
    }
    
    /**
     * Maps a DS status code to a localized label. Null gives "--". Any code without a mapping is
     * shown as its number, for example 31 renders as "31".
     */
    private String getAgentStatus(Integer dsAgentStatus) throws Exception {
        String status = "--";
        if (dsAgentStatus == null) {
            status = "--";
        } else if (dsAgentStatus.intValue() == 21) {
            status = I18N.getMsg("desktopcentral.admin.som.allSomComputersRead.Yet_To_Install");
        } else if (dsAgentStatus.intValue() == 35) {
            status = I18N.getMsg("dc.admin.RO.Agent_running");
        } else if (dsAgentStatus.intValue() == 22) {
            status = I18N.getMsg("dc.admin.RO.DS_Install_Success");
        } else if (dsAgentStatus.intValue() == 29) {
            status = I18N.getMsg("dc.admin.RO.DS_Install_Failure");
        } else if (dsAgentStatus.intValue() == 23) {
            status = I18N.getMsg("dc.db.som.status.uninstalled_successfully");
        } else if (dsAgentStatus.intValue() == 27) {
            status = I18N.getMsg("dc.admin.RO.DS_Install_InProgress");
        } else if (dsAgentStatus.intValue() == 25) {
            status = I18N.getMsg("dc.tools.rds.ERROR_OCCURED");
        } else if (dsAgentStatus.intValue() == 101) {
            status = I18N.getMsg("dc.admin.RO.Synchronizing");
        }else if (dsAgentStatus.intValue() == 102) {
            status = I18N.getMsg("dc.admin.RO.Idle");
        }else if (dsAgentStatus.intValue() == 104) {
            status = I18N.getMsg("dc.admin.RO.Synchronizing_error");
        }else if (dsAgentStatus.intValue() == 105) {
            status = I18N.getMsg("dc.common.STOPPED");
        }else if (dsAgentStatus.intValue() == 106) {
            status = I18N.getMsg("dc.admin.RO.Unable_to_start_ds");
        }else {
            status = "" + dsAgentStatus;
        }
        return status;
    }
    
    /**
     * Counterpart to getAgentStatus, but with tooltip message keys. Unlike there, an unmapped code
     * yields "--".
     */
    private String getAgentStatusToolTipMessage(Integer dsAgentStatus) throws Exception {
        String status = "--";
        if (dsAgentStatus == null) {
            status = "--";
        } else if (dsAgentStatus == 21) {
            status = I18N.getMsg("dc.admin.RO.DS_not_installed");
        } else if (dsAgentStatus == 35) {
            status = I18N.getMsg("dc.admin.RO.Agent_running");
        } else if (dsAgentStatus == 22) {
            status = I18N.getMsg("dc.admin.RO.DS_Installed");
        } else if (dsAgentStatus == 27) {
            status = I18N.getMsg("dc.admin.RO.DS_Install_InProgress");
        } else if (dsAgentStatus == 29) {
            status = I18N.getMsg("dc.admin.RO.DS_Install_Failure");
        } else if (dsAgentStatus == 23) {
            status = I18N.getMsg("dc.admin.RO.DS_Uninstalled");
        } else if (dsAgentStatus == 25) {
            status = I18N.getMsg("dc.tools.rds.ERROR_OCCURED");
        } else if (dsAgentStatus == 101) {
            status = I18N.getMsg("dc.admin.RO.Data_Sync_Inprogress");
        } else if (dsAgentStatus == 102) {
            status = I18N.getMsg("dc.admin.RO.Data_Sync_Stop_help");
        } else if (dsAgentStatus == 104) {
            status = I18N.getMsg("dc.admin.RO.Data_Sync_Error");
        }
        else if (dsAgentStatus == 105) {
            status = I18N.getMsg("dc.admin.RO.DS_not_running");
        }
        else if (dsAgentStatus == 106) {
            status = I18N.getMsg("dc.admin.RO.Unable_to_Start_DS");
        }
        return status;
    }
    
    /**
     * Expected next contact equals last contact plus the polling interval in minutes. When the
     * last contact is null or -1, the current time is returned instead. The interval comes from
     * the first record returned for the row's POLICY_ID, defaulting to 2 minutes when there is no
     * policy or the lookup throws.
     */
    private long getNextScanTimeValue(TransformerContext tableContext){
        Long lastContactTime = (Long) tableContext.getAssociatedPropertyValue("DisServerDetails.LAST_CONTACT_TIME");
        long nextScanTime = System.currentTimeMillis();         
        if(lastContactTime != null && !lastContactTime.equals(-1l) ){
            Long policyId = (Long) tableContext.getAssociatedPropertyValue("ReplicationPolicyDetails.POLICY_ID");           
            Integer pollingInterval = null;
            if(policyId != null ){
                try {
                    JSONArray policyDetailsArr = ReplicationPolicyUtil.fetchPolicyDetails(policyId, null);
                    JSONObject policyDetailsObj = (JSONObject)policyDetailsArr.get(0);
                    pollingInterval = (Integer)policyDetailsObj.get("POLLING_INTERVAL");
                }catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception while fetching polling interval from policy id", ex);
                }
            }
            if(pollingInterval == null){
                pollingInterval = 2;
            }            
            // Minutes are converted to milliseconds in int arithmetic before being added to the
            // long. Example: last contact 1,000,000 with the default 2 gives 1,000,000 + 120,000 =
            // 1,120,000.
            nextScanTime = lastContactTime + (pollingInterval * 60 * 1000);
        }
        return nextScanTime;
    }
}
