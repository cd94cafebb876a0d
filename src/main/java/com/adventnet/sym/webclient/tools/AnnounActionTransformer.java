/*
 * Renders the cells of the announcement summary table, both for the web page and for its export.
 * checkIfColumnRendererable decides whether the action column appears at all. renderCell first
 * lets the default transformer fill the cell's rendered attributes, then rewrites VALUE (or
 * TRIMMED_VALUE and ACTUAL_VALUE) according to which column the property name matches. Without an
 * isExport parameter, most branches build HTML links, spans and script calls, passing user text
 * through escapeHtml and escapeJsString. Most export branches write plain text instead.
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AnnounActionTransformer extends DefaultTransformer {

    private Logger logger = Logger.getLogger(AnnounActionTransformer.class.getName());

    /**
     * Hides any column whose display name contains the localized action label when the request has
     * an isExport parameter, whatever its value, or when the user lacks the Tools_Write role;
     * every other column falls through to the default decision.
     */
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {

        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String displyColumn = tableContext.getDisplayName();
        String isExport = request.getParameter("isExport");
        if (displyColumn.contains(I18N.getMsg("dc.common.ACTION"))) {
            if (isExport != null) {
                return false;
            }
            if (!request.isUserInRole("Tools_Write")) {
                return false;
            }
        }
        return super.checkIfColumnRendererable(tableContext);
    }

    /**
     * Edits the map from context.getRenderedAttributes(), so every change must come after
     * super.renderCell has filled it. Branches are tested in order and mostly use contains, so
     * only the first match applies: a name containing both START_TIME and STATUS gets the time
     * branch. An exception is logged with the map, and the cell keeps whatever was written before
     * the failure.
     */
    @Override
    public void renderCell(TransformerContext context) {

        HashMap columnProperties = null;
        String export = null;
        try {
            super.renderCell(context);
            columnProperties = context.getRenderedAttributes();
            export = context.getRequest().getParameter("isExport");
            Long collectionId = (Long) context.getAssociatedPropertyValue("CfgDataToCollection.COLLECTION_ID");
            String value = (String) columnProperties.get("VALUE");

            if (context.getPropertyName().contains("START_TIME") || context.getPropertyName().contains("END_TIME")) {
                // The "--" placeholder is kept as is; otherwise the stored time is treated as
                // seconds and multiplied by 1000 for Utils, so 1700000000 becomes 1700000000000.
                if (!value.equals("--")) {
                    Long time;
                    if (context.getPropertyName().contains("START_TIME")) {
                        time = (Long) context.getAssociatedPropertyValue("AnnouncementToolConfig.START_TIME");
                    } else {
                        time = (Long) context.getAssociatedPropertyValue("AnnouncementToolConfig.END_TIME");
                    }
                    // Only an isExport value of "true", in any case, picks the export format; the
                    // other branches test just for the parameter's presence.
                    if (export != null && export.equalsIgnoreCase("true")) {
                        value = Utils.getTime(time*1000);
                    }else{
                        value = Utils.getEventTime(time*1000);
                    }

                }
                columnProperties.put("VALUE", value);
            } else if (context.getPropertyName().contains("ANNOUNCEMENT_HEADING")) {
                if (export == null) {
                    // The heading is HTML-escaped before it goes inside the link, whose id
                    // collectionId_coll ties it to the row.
                    columnProperties.put("VALUE", " <a id='" + collectionId + "_coll' href='/announcement.do?actionToCall=showDetails&collectionID=" + collectionId + "' >" + escapeHtml(String.valueOf(columnProperties.get("VALUE"))) + "</a>");
                } else {
                    columnProperties.put("VALUE", value);
                }

            } else if (context.getPropertyName().contains("COLLECTION_ID")) {
                if (export == null) {
                    Object configdataId = context.getAssociatedPropertyValue("AnnouncementToolConfig.CONFIG_DATA_ITEM_ID");
                    Object title = context.getAssociatedPropertyValue("AnnouncementToolConfig.ANNOUNCEMENT_HEADING");
                    Object action = context.getAssociatedPropertyValue("AnnouncementToolConfig.ANNOUNCEMENT_ACTION");
                    Long endTime = (Long) context.getAssociatedPropertyValue("AnnouncementToolConfig.END_TIME");
                    String createdBy =(String)context.getAssociatedPropertyValue("AaaUser.FIRST_NAME");
                    // An END_TIME of -1 means no end and gives 0; otherwise the status is 75 once
                    // END_TIME*1000 is before the current time. The value is passed to listAction
                    // as its fourth argument.
                    int status = endTime != -1L && (endTime * 1000) < SyMUtil.getCurrentTime() ? 75 : 0;
                    String valueString = null;
                    // Rows whose creator's first name is SDP-SYSTEM-USER get the dropdown image
                    // with a not-allowed cursor and no listAction link; both forms emit the hidden
                    // announList input and the title span.
                    if(createdBy.equalsIgnoreCase("SDP-SYSTEM-USER"))
                    {
                        valueString = "<span class='hide' id='" + collectionId + "_title'>" + escapeHtml(title.toString()) + "</span>"
                            +"<input type=hidden value=\'"+collectionId+"\' name=\"announList\" /><img src='/images/action_dropdown.png' style='cursor: not-allowed !important;' width='20' height='16' hspace='3' vspace='0' align='absmiddle'></a>";
                    }
                    else
                    {
                        valueString = "<span class='hide' id='" + collectionId + "_title'>" + escapeHtml(title.toString()) + "</span>"
                            + "<input type=hidden value=\'" + collectionId + "\' name=\"announList\" /><a href='javascript:listAction(" + action + "," + collectionId + "," + configdataId + "," + status + ")' nowrap=''><img src='/images/action_dropdown.png' width='20' height='16' hspace='3' vspace='0' align='absmiddle'></a>";
                    }
                    columnProperties.put("VALUE", valueString);
                } else {
                    columnProperties.put("VALUE", "");
                }
            } else if (context.getPropertyName().contains("STATUS")) {
                String colValue = "";
                String statusValue = "";
                int action = (Integer) context.getAssociatedPropertyValue("AnnouncementToolConfig.ANNOUNCEMENT_ACTION");
                Long currentTime = System.currentTimeMillis();
                Long startTime = (Long) context.getAssociatedPropertyValue("AnnouncementToolConfig.START_TIME");
                Long endTime = (Long) context.getAssociatedPropertyValue("AnnouncementToolConfig.END_TIME");
                // Expiry is tested first, so an expired announcement reads Expired even when its
                // action is 2. Next, action 2 gives suspended, then a start at or after now gives
                // yet to start, and anything else is in progress. Example: start 100, end -1,
                // action 1 and now 50000 ms gives yet to start, since 50000 <= 100000.
                if (endTime != -1L && currentTime >= endTime * 1000) {
                    colValue = " <div  class='bodytext'  id='" + collectionId + "' >" + I18N.getMsg("dc.common.EXPIRED") + "</div>";
                    statusValue = I18N.getMsg("dc.common.EXPIRED");
                } else if (action == 2) {
                    colValue = " <div  class='bodytext' id='" + collectionId + "'  >" + I18N.getMsg("dc.db.config.status.suspended") + "</div>";
                    statusValue = I18N.getMsg("dc.db.config.status.suspended");
                } else if (currentTime <= startTime * 1000) {
                    colValue = " <div  class='bodytext' id='" + collectionId + "'  >" + I18N.getMsg("dc.common.status.yet_to_start") + "</div>";
                    statusValue = I18N.getMsg("dc.common.status.yet_to_start");
                } else {
                    colValue = " <div  class='bodytext' id='" + collectionId + "'  >" + I18N.getMsg("dc.common.status.in_progress") + "</div>";
                    statusValue = I18N.getMsg("dc.common.status.in_progress");
                }
                if (export == null) {
                    columnProperties.put("VALUE", colValue);
                } else {
                    columnProperties.put("VALUE", statusValue);
                }

            } else if (context.getPropertyName().equals("c2r.remarks")) {
                String arguments = (String) context.getAssociatedPropertyValue("c2r.remarks_args");
                Integer statusId = (Integer) context.getAssociatedPropertyValue("csd.status_id");
                value = (String) columnProperties.get("VALUE");
                // An empty VALUE means the text sits in ACTUAL_VALUE as a remarks key, expanded
                // with the stored arguments. The full text goes back to ACTUAL_VALUE and a
                // 25-character cut plus "..." goes to TRIMMED_VALUE, so a 30-character remark
                // shows its first 25 characters.
                if (value.equals("")) {
                    value = (String) columnProperties.get("ACTUAL_VALUE");
                    value = I18NUtil.transformRemarks(value, arguments);
                    String trimdata = value;
                    if (value.length() > 25) {
                        trimdata = value.substring(0, 25) + "...";
                    }
                    if (statusId != null) {
                        int installStatus = statusId;
                        if (installStatus == 7) {
                            trimdata = "<span class=\"bodytextred\" >" + trimdata + "</span>";
                        }
                    }
                    columnProperties.put("TRIMMED_VALUE", trimdata);
                    columnProperties.put("ACTUAL_VALUE", value);
                } else {
                    columnProperties.put("VALUE", value);
                }
            } else if (export == null && context.getPropertyName().equals("resource.name")) {
                HttpServletRequest request = context.getRequest();
                request.getParameter("collectionDetails.viewName");
                // Text longer than 25 characters is shown from TRIMMED_VALUE, so the icon is
                // prefixed to that key instead of VALUE. The length is taken once so both checks
                // agree after value is replaced.
                int dataLen = value.length();
                if (dataLen > 25) {
                    value = (String) columnProperties.get("TRIMMED_VALUE");
                }
                value = "<img width=\"16\" hspace=\"3\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"images/browser_user.png\"/>" + value;
                if (dataLen > 25) {
                    columnProperties.put("TRIMMED_VALUE", value);
                } else {
                    columnProperties.put("VALUE", value);
                }
            } else if (context.getPropertyName().equals("csd.label")) {
                if (export == null) {
                    String imgName = (String) context.getAssociatedPropertyValue("csd.image_name");
                    String img = "<img src='" + imgName + "'  align='absmiddle'>&nbsp;</img>";
                    // The column value is used as an i18n key, so both forms show its translation.
                    value = img + I18N.getMsg(value);
                    columnProperties.put("VALUE", value);
                } else {
                    columnProperties.put("VALUE", I18N.getMsg(value));
                }
            }else if( context.getPropertyName().contains("CONFIG_DATA_ITEM_ID")){
                HashMap targetDetails = AnnouncementUtil.getInstance().getTargets(collectionId);
                String targets = (String)targetDetails.get("targets");
                String targetType = (String)targetDetails.get("assigneedTo");
                String includedDomains = (String)targetDetails.get("includedDomains");
                // Shown text and tooltip both start as assignee type, a dash and the target list.
                // On the web, text longer than 23 characters is cut to 22 plus "..", so 30
                // characters become 24, while the tooltip keeps the full text with " : " collapsed
                // to ":". The export gets the uncut text.
                String fullValue = value= targetType+"-"+targets;
                if(export== null){
                if(value.length()>23){
                  value = value.substring(0,22)+"..";
                }
                fullValue = fullValue.replaceAll(" : ", ":");
                value = " <a onmouseout='return nd();' onmouseover=showTargetValue('"+escapeJsString(fullValue)+"','"+escapeJsString(includedDomains)+"') href=\"/announcement.do?actionToCall=showDetails&collectionID=" +  collectionId + "\" >"+ escapeHtml(value) +"</a>";
                }
               columnProperties.put("VALUE", value);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occur in AnnouncementSummary Transformer", ex);
            logger.log(Level.INFO, "columnProperties-->" + columnProperties);
        }

    }

    /**
     * Replaces the five HTML-significant characters with entities, so the text can sit in element
     * content or in single- or double-quoted attributes.
     */
    private static String escapeHtml(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String input) {
        String text = String.valueOf(input);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
