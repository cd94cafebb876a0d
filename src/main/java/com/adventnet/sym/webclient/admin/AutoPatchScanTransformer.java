/*
 * Turns rows of patch-task and patch-download tables into display values, overwriting each
 * column's VALUE attribute with links, icons, checkboxes or localized text. The column is picked
 * by comparing its display name with a localized message, or by its property name. A request
 * parameter isExport switches most columns from HTML to plain text, and the PatchMgmt_Write role
 * gates the checkboxes and the action menu. renderHeader and renderCell call the superclass first
 * and then overwrite its attributes, while checkIfColumnRendererable drops the checkbox and action
 * columns from exports. The action column reads the request attributes userType, adminUserList,
 * cgUserArray, roUserArray and the excluded-task lists, so the request must carry them before
 * rendering.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.common.DMWebClientCommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class AutoPatchScanTransformer
        extends NewViewRolecheckerTransformer {

    private Logger logger = Logger.getLogger(AutoPatchScanTransformer.class.getName());
    /**
     * Shared helper used by the action column to read a task's collection status for the draft
     * check.
     */
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

    /**
     * Runs the superclass first so its rendered attributes exist, then replaces VALUE for two
     * headers: the checkbox header and the total-targets header, which gets a help icon.
     */
    @Override
    public void renderHeader(TransformerContext tableContext)
            throws Exception {
        logger.log(Level.FINE, "Entered into AutoPatchScanTransformer.renderHeader()");
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        // This map is changed in place; putting VALUE replaces the header content the superclass
        // produced.
        HashMap headerProperties = tableContext.getRenderedAttributes();
        // Both variables start as the same display name; displayName is later extended with the
        // help icon markup.
        String checkbox = tableContext.getDisplayName();
        String displayName = tableContext.getDisplayName();
        if (checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
            // The empty default means exports and users without PatchMgmt_Write get a blank header
            // cell instead of the select-all box.
            String checkAll = "";
            if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }
        if (displayName.equals(I18N.getMsg("dc.common.TOTAL_TARGETS"))) {
            // The onclick passes the image's element id and two message keys to showHelpTip.
            displayName = displayName + "&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"totalTargetId\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip('totalTargetId','dc.patch.apd.graph.TOTAL_TARGET_COMPUTERS','dc.patch.apd.total_target');\"/>";
            headerProperties.put("VALUE", displayName);
        }

        logger.log(Level.FINE, "Finished Executing AutoPatchScanTransformer.renderHeader()");

    }

    /**
     * Every column test below is a separate if, so more than one block could match a cell and the
     * later one would overwrite VALUE. Any exception is caught at the end and printed, and the
     * cell keeps whatever was set before it. Because matching uses I18N.getMsg, columns are found
     * by their localized labels in the current locale.
     */
    @Override
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.FINE, "Entering AutoPatchTransformer...");
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            logger.log(Level.FINE, "Columnalais : " + columnalais);
            HttpServletRequest request = tableContext.getRequest();
            // Read once and carried into the generated links so that following them keeps the
            // current tab and tree element.
            String selectedTab = request.getParameter("selectedTab");
            String selectedTreeElem = request.getParameter("selectedTreeElem");
            ViewContext viewCtx = tableContext.getViewContext();
            // A null isExport means a normal HTML render; any value, even an empty one, means
            // export output.
            String isExport = request.getParameter("isExport");
            String displyColumn = tableContext.getDisplayName();
            if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)) {
                // The row's patch id becomes the checkbox value, and every row box shares the name
                // object_list.
                String patchId = tableContext.getAssociatedPropertyValue("PatchDownloadHistory.PATCH_ID").toString();
                if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                    String checkvalue = patchId;
                    String rename = "<input type=\"checkbox\" value=\"" + checkvalue + "\" name=\"object_list\" onclick=\"\">";
                    columnProperties.put("VALUE", rename);
                }
            }
            if (I18N.getMsg("dc.common.NAME").equals(displyColumn)) {
                Integer platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPlatformType.OS_PLATFORM_ID");
                String name_time = (String) data;
                // The regex removes a trailing "__" plus digits from the end of the name, e.g.
                // "Weekly Scan__1712345" gives ["Weekly Scan"]; a name without that suffix stays
                // whole in name[0].
                String[] name = name_time.split("__\\d+$");
                String nameLink = name[0];
                if (isExport == null) {
                    Long taskId = (Long) tableContext.getAssociatedPropertyValue("TaskDetails.TASK_ID");
                    // Only selectedTab goes through encodeParam; taskId and platformId are
                    // appended as their plain toString values.
                    String link = "patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId + "&selectedTab=" + encodeParam(selectedTab) + "&platFormID=" + platformId;
                    nameLink = "<a href=\"" + link + "\">" + IAMEncoder.encodeHTML(name[0]) + "</a>";
                    String imgName = "/images/windows.png";
                    // Platform id 2 selects the mac icon, 3 the linux icon, and any other id keeps
                    // the windows icon.
                    if (platformId.intValue() == 2) {
                        imgName = "/images/mac_icon.png";
                    } else if (platformId.intValue() == 3) {
                        imgName = "/images/linux_icon.png";
                    }
                    nameLink = "<img src='" + imgName + "' vspace='0' align='absmiddle'>&nbsp;" + nameLink;
                }
                // In an export the cell is just the name with the suffix removed, with no link or
                // icon.
                columnProperties.put("VALUE", nameLink);
            }
            if (I18N.getMsg("dc.common.SCHEDULE").equals(displyColumn)) {
                // Known frequencies are matched case-insensitively to message keys; any other
                // value is itself used as the key, e.g. "Hourly" is rendered as
                // I18N.getMsg("Hourly").
                String repeatFrequency = (String) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.REPEAT_FREQUENCY");
                String repFreqKey = repeatFrequency;
                if (repeatFrequency.equalsIgnoreCase("Once")) {
                    repFreqKey = "dc.common.ONCE";
                } else if (repeatFrequency.equalsIgnoreCase("Daily")) {
                    repFreqKey = "dc.common.DAILY";
                } else if (repeatFrequency.equalsIgnoreCase("Weekly")) {
                    repFreqKey = "dc.common.WEEKLY";
                } else if (repeatFrequency.equalsIgnoreCase("Monthly")) {
                    repFreqKey = "dc.common.MONTHLY";
                }
                columnProperties.put("VALUE", I18N.getMsg(repFreqKey));
            }

            if (I18N.getMsg("dc.common.CURRENT_STATUS").equals(displyColumn)) {
                // The cell data holds a message key, which is translated for display.
                String key = (String) data;
                String displayValue = I18N.getMsg(key);
                columnProperties.put("VALUE", displayValue);
            }
            if (I18N.getMsg("dc.common.REMARKS").equals(displyColumn)) {
                String key = (String) data;
                String displayValue = I18N.getMsg(key);
                columnProperties.put("VALUE", displayValue);
                columnProperties.put("TOOLTIP_VALUE", displayValue);
                // isErr turns true only when the last result id equals APD_TASK_STATUS_DLOAD_FAIL;
                // a null result leaves it false.
                boolean isErr = false;
                Integer status = (Integer) tableContext.getAssociatedPropertyValue("TaskExecutionDetails.LAST_RESULT_ID");
                if (status != null) {
                    int taskStatus = status.intValue();
                    if (taskStatus == StatusConstants.APD_TASK_STATUS_DLOAD_FAIL) {
                        isErr = true;
                    }
                }
                // The HTML path hands the rendering to renderRemarksWithKB. The export path
                // overwrites VALUE with transformRemarks output, while TOOLTIP_VALUE keeps the
                // translated text set above.
                if (isExport == null) {
                    SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, null, isErr);
                } else {
                    String val = I18NUtil.transformRemarks(key, null);
                    columnProperties.put("VALUE", val);
                }
            }
            // The action menu shows only for PatchMgmt_Write users. userType allComputer always
            // sees it. A cgUser sees it unless the task's creator is an admin or RO user, or the
            // task is in excludedTaskForCG. Any other userType takes the RO branch with the
            // mirrored rules.
            if (I18N.getMsg("dc.common.ACTION").equals(displyColumn)) {
                Long taskId = (Long) data;
                Boolean showActionLink = Boolean.FALSE;
                if (request.isUserInRole("PatchMgmt_Write")) {
                    String userType = (String) tableContext.getRequest().getAttribute("userType");
                    if (userType.equalsIgnoreCase("allComputer")) {
                        showActionLink = Boolean.TRUE;
                    } else {
                        // A task with no creator id is checked as -1L; the lists must hold Long
                        // values for contains to match.
                        Long userId = -1L;
                        if (tableContext.getAssociatedPropertyValue("CreatedUser.USER_ID") != null) {
                            userId = (Long) tableContext.getAssociatedPropertyValue("CreatedUser.USER_ID");
                        }
                        ArrayList adminUserList = (ArrayList) tableContext.getRequest().getAttribute("adminUserList");
                        ArrayList cgUserArray = (ArrayList) tableContext.getRequest().getAttribute("cgUserArray");
                        ArrayList roUserArray = (ArrayList) tableContext.getRequest().getAttribute("roUserArray");
                        if (userType.equalsIgnoreCase("cgUser")) {
                            // An empty branch leaves showActionLink false, which hides the menu
                            // for tasks created by admins or RO users.
                            if (adminUserList.contains(userId) || roUserArray.contains(userId)) {
                                //do nothing
                            } else {
                                ArrayList excludedTaskForCG = (ArrayList) tableContext.getRequest().getAttribute("excludedTaskForCG");
                                if (!excludedTaskForCG.contains(taskId)) {
                                    showActionLink = Boolean.TRUE;
                                }
                            }
                        } else {
                            // As above, tasks created by admins or cg users keep the menu hidden
                            // for RO users.
                            if (adminUserList.contains(userId) || cgUserArray.contains(userId)) {

                            } else {
                                ArrayList excludedtaskForRO = (ArrayList) tableContext.getRequest().getAttribute("excludedtaskForRO");
                                if (!excludedtaskForRO.contains(taskId)) {
                                    showActionLink = Boolean.TRUE;
                                }
                            }
                        }

                    }
                }
                if (showActionLink) {
                    Long schedClassID = (Long) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.SCHEDULER_CLASS_ID");
                    int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskId);
                    // Starts as 3 when the scheduler reports a true state for this scheduler
                    // class, otherwise 4.
                    Integer status = ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedClassID) ? 3 : 4;
                    Integer platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPlatformType.OS_PLATFORM_ID");
                    DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
                    String nextExecTime = webClientUtil.getNextExecTime(tableContext);
                    // With no next run time (null or "--"), the status is taken from the config
                    // label instead: suspended gives 4 and any other label gives 3.
                    if (nextExecTime == null || nextExecTime.equalsIgnoreCase("--")) {
                        String currentStatus = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
                        if (currentStatus.equals("dc.db.config.status.suspended")) {
                            status = 4;
                        } else {
                            status = 3;
                        }
                    }
                    Boolean isDraftCase = Boolean.FALSE;
                    // The null check comes before unboxing; a draft case needs TaskDetails.TYPE 9
                    // together with collection status 1.
                    if (tableContext.getAssociatedPropertyValue("TaskDetails.TYPE") != null
                            && (Integer) tableContext.getAssociatedPropertyValue("TaskDetails.TYPE") == 9 && taskCollStatus == 1) {
                        isDraftCase = Boolean.TRUE;
                    }
                    // All five values are passed as quoted strings, e.g.
                    // apdAction('101','5','false','3','1').
                    String action = "<a href=\"javascript:apdAction('" + taskId + "','" + schedClassID + "','" + isDraftCase + "','" + status + "','" + platformId + "')\"><img src=\"/images/action_dropdown.png\" width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"></a>";
                    columnProperties.put("VALUE", action);
                } else {
                    columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
                }
            }

            if (I18N.getMsg("dc.common.DEPLOYMENT_OPTION").equals(displyColumn)) {
                // Each known type maps to one message; any other type leaves value null, and null
                // is put as VALUE.
                int type = (Integer) data;
                String value = null;
                if (type == 4) {
                    value = I18N.getMsg("dc.common.SCAN");
                } else if (type == 15) {
                    value = I18N.getMsg("dc.patch.apdtransformer.AV_Scan");
                } else if (type == 8) {
                    value = I18N.getMsg("dc.patch.apdtransformer.Scan_anddownload");
                } else if (type == 9) {
                    value = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddraft");
                } else if (type == 10) {
                    value = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddeploy");
                } else if (type == 16) {
                    value = I18N.getMsg("dc.patch.apdtransformer.AV_Scan_downloadanddeploy");
                }
                columnProperties.put("VALUE", value);
            }

            // Applies only to HTML output; in an export the cell keeps the superclass value.
            if (I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn) && (isExport == null)) {
                String patchName = (String) data;
                Long patchId = (Long) tableContext.getAssociatedPropertyValue("PatchDownloadHistory.PATCH_ID");
                String link = "javascript:showDownloadDetails(" + patchId + ")";
                String nameLink = "<a href=\"" + link + "\">" + patchName + "</a>";
                columnProperties.put("VALUE", nameLink);
            }

            // Matched by property name rather than display name.
            if (columnalais.equals("PatchStoreLocation.PATCH_SIZE")) {
                Long size = (Long) data;
                // When the download status equals PATCH_YET_TO_DLOAD, the size shown is forced to
                // 0.
                if (tableContext.getAssociatedPropertyValue("PatchDownloadHistory.STATUS_ID") != null) {
                    int downloadStatus = (Integer) tableContext.getAssociatedPropertyValue("PatchDownloadHistory.STATUS_ID");
                    if (downloadStatus == StatusConstants.PATCH_YET_TO_DLOAD) {
                        size = 0L;
                    }
                }
                // Converts the byte count to a readable size string, which becomes the cell VALUE.
                String displySize = PatchUtil.getInstance().byteCountToDisplaySize(size);
                String valueStr = displySize;
                if (isExport == null) {
                    valueStr = "<span class='dontwrap'>" + displySize + "</span>";
                }
                size = size / 1024;
                columnProperties.put("VALUE", displySize);
            }

            if (I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn)) {
                // When the row has no status key, the cell falls back to the failed label and the
                // failure icon.
                String key = "dc.db.config.status.failed";
                String imgName = "/images/failureicon.gif";
                if (data != null) {
                    key = (String) data;
                    imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                }
                String label = I18N.getMsgFromPropFile(key);
                String displayValue = label;
                if (isExport == null) {
                    displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label;
                }
                columnProperties.put("VALUE", displayValue);
            }

            if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn)) {
                String compName = (String) data;
                String rename = compName;
                // The task id comes from the request parameters, not from the row.
                String taskId = request.getParameter("taskId");
                if (isExport == null) {
                    String tabSelection = request.getParameter("tabSelection");
                    String url = "";
                    String resourceId = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();

                    // Each request parameter goes through encodeParam, so a missing parameter
                    // appears in the URL as the text "null".
                    url = "/vulReport.do?actionToCall=showPatches&resourceId=" + resourceId + "&selectedTreeElem=" + encodeParam(selectedTreeElem) + "&taskId=" + encodeParam(taskId) + "&selectedTab=" + encodeParam(selectedTab) + "&tabSelection=" + encodeParam(tabSelection);
                    if (tableContext.getAssociatedPropertyValue("computer.os_platform") != null) {
                        Integer platFormID = (Integer) tableContext.getAssociatedPropertyValue("computer.os_platform");
                        url += "&platFormID=" + platFormID;
                    }
                    // Scan status 12 adds yetToScan=true and 7 adds scanFailed=true; any other
                    // status adds nothing.
                    if (tableContext.getAssociatedPropertyValue("ScanCollnToResources.STATUS") != null) {
                        int scanStatus = (Integer) tableContext.getAssociatedPropertyValue("ScanCollnToResources.STATUS");
                        if (scanStatus == 12) {
                            url += "&yetToScan=true";
                        } else if (scanStatus == 7) {
                            url += "&scanFailed=true";
                        }
                    }
                    // When the attribute map already holds a TRIMMED_VALUE, that shorter text
                    // becomes the link label.
                    String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
                    if (trimmedVal != null) {
                        rename = "<a href=\"" + url + "\">" + IAMEncoder.encodeHTML(trimmedVal) + "</a>";
                    } else {
                        rename = "<a href=\"" + url + "\">" + IAMEncoder.encodeHTML(compName) + "</a>";
                    }
                    // The built link is passed to renderResourceAction; in an export the cell
                    // keeps the superclass value.
                    SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, rename);
                }

            }
            if (I18N.getMsg("dc.common.PATCH_TYPE").equals(displyColumn)) {
                int value = (Integer) data;
                columnProperties.put("VALUE", value);
            }
            if (I18N.getMsg("dc.common.REBOOT").equals(displyColumn)) {
                // 0 shows Required, 3 shows autoReboot, and any other value shows NotRequired.
                int value = (Integer) data;
                String rename = I18N.getMsg("dc.patch.patchinfo.NotRequired");
                if (value == 0) {
                    rename = I18N.getMsg("dc.patch.patchinfo.Required");
                } else if (value == 3) {
                    rename = I18N.getMsg("dc.patch.patchinfo.autoReboot");
                }
                columnProperties.put("VALUE", rename);
            }
            if (I18N.getMsg("dc.common.SEVERITY").equals(displyColumn)) {
                // The severity text comes from the I18N key, and the image file comes from the
                // lowercased NAME, e.g. "Critical" becomes /images/critical.gif.
                String severityValue = (String) tableContext.getAssociatedPropertyValue("PMSeverity.I18N");
                severityValue = I18N.getMsg(severityValue);
                String value = severityValue;
                String imageName = (String) tableContext.getAssociatedPropertyValue("PMSeverity.NAME");
                imageName = imageName.toLowerCase();
                // Other views in HTML mode get an inline icon. invAllPatchesViewTable gets the
                // image name as a JSON PAYLOAD in both modes. Exports of other views get plain
                // text.
                if (isExport == null && !viewCtx.getUniqueId().equalsIgnoreCase("invAllPatchesViewTable")) {
                    value = "<img src=\"/images/" + imageName + ".gif\"  width=\"10\" height=\"10\" hspace=\"3\" vspace=\"0\" >" + severityValue;
                } else if (viewCtx.getUniqueId().equalsIgnoreCase("invAllPatchesViewTable")) {
                    JSONObject payload = new JSONObject();
                    payload.put("severityImage", imageName);
                    columnProperties.put("PAYLOAD", payload);
                }
                columnProperties.put("VALUE", value);
            }
            if (I18N.getMsg("dc.common.SCAN_STATUS").equals(displyColumn)) {
                // Statuses 12, 6, 7 and 8 each get an icon plus label in HTML and just the label
                // in exports; any other status shows the yet-to-scan label with no icon.
                int scanStatus = (Integer) data;
                String value = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN");
                if (scanStatus == 12) {
                    if (isExport == null) {
                        value = "<img src=\"/images/not-yet-deployed.png\" title=" + I18N.getMsg("dc.common.NOT_SCANNED") + " width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >" + I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN");
                    } else {
                        value = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN");
                    }
                } else if (scanStatus == 6) {
                    if (isExport == null) {
                        value = "<img src=\"/images/success.png\" title=" + I18N.getMsg("dc.common.SCAN_SUCCESS") + " width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >" + I18N.getMsg("dc.common.SUCCESS");
                    } else {
                        value = I18N.getMsg("dc.common.SUCCESS");
                    }
                } else if (scanStatus == 7) {
                    if (isExport == null) {
                        value = "<img src=\"/images/failureicon.gif\" title=" + I18N.getMsg("dc.common.SCAN_FAILED") + " width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >" + I18N.getMsg("dc.db.config.status.failed");
                    } else {
                        value = I18N.getMsg("dc.db.config.status.failed");
                    }
                } else if (scanStatus == 8) {
                    if (isExport == null) {
                        value = "<img src=\"/images/notapplicable.gif\" title=" + I18N.getMsg("dc.db.config.status.not_applicable") + " width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >" + I18N.getMsg("dc.db.config.status.not_applicable");
                    } else {
                        value = I18N.getMsg("dc.db.config.status.not_applicable");
                    }
                }
                columnProperties.put("VALUE", value);
            }
            // Matched by property name; in HTML the patch id becomes a link that opens the patch
            // details page in a window.
            if (columnalais.equals("PatchDownloadHistory.PATCH_ID")) {
                String value = data.toString();
                if (isExport == null) {
                    String url = "patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID=" + value;
                    String title = I18N.getMsg("dc.patch.allpatchtr.PatchDetails");
                    String rename = "<a href=\"javascript:openWindow('" + url + "' , '" + title + "');\">" + value + "</a>";
                    columnProperties.put("VALUE", rename);
                }
            }
            // The bulletin link carries both the bulletin id and the row's patch id.
            if ((I18N.getMsg("dc.patch.common.BULLETIN_ID").equals(displyColumn)) && (isExport == null)) {
                String patchid = tableContext.getAssociatedPropertyValue("PatchDownloadHistory.PATCH_ID").toString();
                String value = data.toString();
                String url = "patchinfopatchdetails.do?actionToCall=bulletinDetailsDO&BULLETINID=" + value + "&PATCHID=" + patchid;
                String title = I18N.getMsg("dc.patch.allpatchtr.BulletinDetails");
                String rename = "<a href=\"javascript:openWindow('" + url + "' , '" + title + "');\">" + value + "</a>";
                columnProperties.put("VALUE", rename);
            }
            // Compared case-insensitively: Mac and Linux get their own icons, and every other
            // value gets the windows icon.
            if (I18N.getMsg("dc.mdm.device_mgmt.platform").equals(displyColumn) && isExport == null) {
                String value = data.toString();
                String imgName = "/images/windows.png";
                if (value.equalsIgnoreCase("Mac")) {
                    imgName = "/images/mac_icon.png";
                } else if (value.equalsIgnoreCase("Linux")) {
                    imgName = "/images/linux_icon.png";
                }
                String displayValue = "<img src='" + imgName + "'>&nbsp;" + value;
                columnProperties.put("VALUE", displayValue);
            }
            // The stored value is replaced with the next execution time computed from the row
            // context.
            if (columnalais.equals("SCHEDULE_TIME")) {
                DMWebClientCommonUtil webClientUtil = new DMWebClientCommonUtil();
                String value = webClientUtil.getNextExecTime(tableContext);
                columnProperties.put("VALUE", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.valueOf turns null into "null" before encoding; UTF-8 is a charset every Java
     * platform must support.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Drops the checkbox column only when opType is present and the request is an export, and
     * drops the action column on any export. Otherwise the superclass decides.
     */
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String type = request.getParameter("opType");
        String isExport = request.getParameter("isExport");
        String displyColumn = tableContext.getDisplayName();
        if (type != null) {
            // A non-numeric opType throws NumberFormatException out of this method.
            Integer.parseInt(type);
            if (isExport != null && displyColumn.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))) {
                return false;
            }
        }
        if (isExport != null && displyColumn.equals(I18N.getMsg("dc.common.ACTION"))) {
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }
}
