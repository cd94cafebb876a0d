/*
 * Turns the chat computers table into HTML: user names become history links, logged-in computer
 * lists become text or a dropdown, chat status becomes chat or call buttons, and contact time,
 * branch office and remarks get wrapped in spans keyed by resource id. renderCell decides what to
 * do from the column's property name, reads other columns of the same row through
 * getAssociatedPropertyValue, and stores the markup under the "VALUE" rendered attribute. User,
 * computer and domain names placed in JavaScript string arguments pass through jsString, and data
 * shown as HTML text passes through htmlText. If any cell throws, it is rendered as "--".
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.common.ErrorCodeConstants;
import com.adventnet.sym.webclient.chat.MessageConstants;

public class ChatViewTransformer extends NewViewRolecheckerTransformer {

    private Logger logger = Logger.getLogger("ChatClientLogger");

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        // The base header is rendered first, so the put calls below replace any VALUE it set for
        // the two columns.
        super.renderHeader(tableContext);
        String uniqueId = tableContext.getViewContext().getUniqueId();
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport =	request.getParameter("isExport");
        // Help-tip icons are added only for on-screen rendering of ChatComputersView; exports keep
        // the plain header text.
        if(isExport==null) {
            if(uniqueId.equalsIgnoreCase("ChatComputersView"))
            {
                HashMap headerProperties = tableContext.getRenderedAttributes();
                String columnalais = tableContext.getPropertyName();
                String displayName = tableContext.getDisplayName();
                if(columnalais.equals("userresource.NAME")){
                    displayName += "<a id=\"chatAvailUserHelpCard\" onClick=\"showHelpTip('chatAvailUserHelpCard','dc.common.USER_NAME','dc.chat.compview.availuserhelp_content');return false;\" ><img src=\"/images/help_small.gif\" align=\"texttop\" border=\"0\" height=\"15\" width=\"15\"></a>";
                    headerProperties.put("VALUE", displayName);
                }
                if(columnalais.equals("agentcontact.last_contact_time")){
                    displayName +="<a id=\"lastContactHelpCard\" onClick=\"showHelpTip('lastContactHelpCard','dc.common.LAST_CONTACT_TIME','dc.chat.compview.contactTimehelp_content');return false;\" ><img src=\"/images/help_small.gif\" align=\"texttop\" border=\"0\" height=\"15\" width=\"15\"></a>";
                    headerProperties.put("VALUE", displayName);
                }
            }
        }
       
        logger.log(Level.FINE,"Finished Executing ChatViewTransformer.renderHeader()");
    }
    
    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            // The base rendering runs first, so every branch below overwrites VALUE for its own
            // column only.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data       = tableContext.getPropertyValue();
            String  columnalais = tableContext.getPropertyName();
            if(columnalais.equals("userresource.NAME")){
                if(data != null) {
                    // The (long) cast unboxes the value, so a null user resource id throws here
                    // and the cell ends up as "--" through the catch block.
                    Long userResourceID = (long)tableContext.getAssociatedPropertyValue("usercomputermappingrel.user_resource_id");
                    String userName = (String)tableContext.getAssociatedPropertyValue("userresource.NAME");
                    // The user name goes into the JavaScript call through jsString and into the
                    // visible link text through htmlText, because the two contexts need different
                    // escaping.
                    String chatHistoryEvent="<a href=\"javascript:showHistoryEvents('"+userResourceID+"','"+jsString(userName)+"')\" "+
                                      "onmouseover=\"javascript:showCustomMessage('"+jsString(I18N.getMsg("dc.chat.compPage.chat_history_view",new Object[]{userName}))+"', this, 'dccustomalert')\" "+
                                      "onmouseout=\"hideCustomMessage()\">"+htmlText(data)+"</a>";
                    columnProperties.put("VALUE", chatHistoryEvent);
                }
            }
            if(columnalais.equals("sublogged_in_computers")){
                String computerName = "";
                Boolean onlineStatus=false;                
                // With no logged-in computers the cell stays empty.
                if(tableContext.getAssociatedPropertyValue("sublogged_in_computers")!=null)
                        {
                    Long userResourceID = (long)tableContext.getAssociatedPropertyValue("usercomputermappingrel.user_resource_id");
                    computerName = (String)tableContext.getAssociatedPropertyValue("sublogged_in_computers");
                    // The list is comma-separated: "PC1,PC2" splits into two entries and gets a
                    // dropdown that passes the whole escaped list to openChatCompList, while "PC1"
                    // is shown as escaped text.
                    String[] loggedInComputers= computerName.split(",");
                    int length= loggedInComputers.length;
                    if(length>1){    
                        computerName="<span> <a id=\""+userResourceID+ "chatdropDownDiv\" "+
                                "style=\"white-space:nowrap;padding:3px;color:#000 !important;\" class=\"rdsBtn_default\" onclick=\"javascript:openChatCompList('"+jsString(computerName)+
                                 "','"+userResourceID+ "')\""+
                                " onmouseout=\"javascript:clearDropdownMenu()\"> "+I18N.getMsg("dc.chat.view.selectComp")+" <img id=\""+
                                 userResourceID+"chatdropDownDiv\""+
                                " align=\"absmiddle\" width=\"7\" height=\"12\" src=\"images/actionitems_collapse.gif\"></a>  </span>"; 
                    } else {
                        computerName = htmlText(computerName);
                    }
                        }
                columnProperties.put("VALUE", computerName);
            }
            if(columnalais.equals("chatlaststatusinfo.chat_status")){
                HttpServletRequest request = tableContext.getRequest();
                // A null status leaves chatStatus at 0; it is not used further in this branch.
                int chatStatus = 0; 
                String initiateChat="--";
                String computerName="--";
                String domainName="--";
                if(data != null) {
                   chatStatus = (int)data; 
                }
                Long loggedOnUserID = (long)tableContext.getAssociatedPropertyValue("usercomputermappingrel.user_resource_id");
                String loggedOnUserName = (String)tableContext.getAssociatedPropertyValue("userresource.NAME");                
                Boolean onlineStatus=false;
                // The cell stays "--" when the row has no computer list or the list is "Not
                // Available".
                if(tableContext.getAssociatedPropertyValue("sublogged_in_computers")!=null){
                    computerName=(String)tableContext.getAssociatedPropertyValue("sublogged_in_computers");                    
                    Long resourceID = (long)tableContext.getAssociatedPropertyValue("compresource.resource_id");
                    domainName = (String)tableContext.getAssociatedPropertyValue("compresource.domain_netbios_name");
                    if(!(computerName.equalsIgnoreCase("Not Available"))) {
                        String computerNameJs = jsString(computerName);
                        String userNameJs = jsString(loggedOnUserName);
                        String domainNameJs = jsString(domainName);
                        // Voice and video buttons are shown only when the request user has the
                        // ToolsCall_Epr role and the WebSocket gateway is enabled; otherwise only
                        // a text-chat icon and link are rendered.
                        boolean isUserHasAccessToCall = Boolean.valueOf(request.isUserInRole("ToolsCall_Epr")) && WebServerUtil.isWebSocketGatewayEnabled();
                        // Chat Type: 1 - textChat, 2 - voiceCall, 3 - videoCall
                        int textChat = 1;
                        int voiceCall = 2;
                        int videoCall = 3;
                        // connectChat is called with the computer's resource id and name, so this
                        // markup targets one specific computer.
                        if(isUserHasAccessToCall) {
                            initiateChat="<span style=\"display: inline-flex; margin-left: -5px;\" id=\""+loggedOnUserID+ "initChatStatusDiv\">"+
                                "<span id=\"textChatHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChat('"+resourceID+
                                "','"+computerNameJs+"','"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+textChat+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "<span id=\"voiceCallHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChat('"+resourceID+
                                "','"+computerNameJs+"','"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+voiceCall+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "<span id=\"videoCallHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChat('"+resourceID+
                                "','"+computerNameJs+"','"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+videoCall+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "</span>";
                        }
                        else {
                        initiateChat="<span id=\""+loggedOnUserID+ "initChatStatusDiv\">"+
                                "<img src=\"images/initiateChat_single.png\" align=\"absmiddle\" style=\"cursor: pointer;\" "+
                                "title=\""+I18N.getMsg("dc.common.Chat")+"\" onClick=\"javascript:connectChat('"+
                                resourceID+"','"+computerNameJs+"','"+userNameJs+"','"+loggedOnUserID+"','"+
                                domainNameJs+"','"+textChat+"')\">"+
                                "&nbsp;<a href=\"#\" onClick=\"javascript:connectChat('"+
                                resourceID+"','"+computerNameJs+"','"+userNameJs+"','"+loggedOnUserID+"','"+
                                domainNameJs+"','"+textChat+"')\"><font>"+I18N.getMsg("dc.common.Chat")+"</font></a>"
                                +"</span>";
                        }
                        // When the user is logged in on several computers, the markup built above
                        // is replaced by connectChatwithUserResId calls, which carry no computer
                        // id or name because no single computer applies.
                        String[] loggedInComputers= computerName.split(",");
                        int length= loggedInComputers.length;
                        if(length>1){
                            if(isUserHasAccessToCall) {
                                initiateChat="<span style=\"display: inline-flex;\" id=\""+loggedOnUserID+ "initChatStatusDiv\">"+
                                "<span id=\"textChatHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChatwithUserResId('"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+textChat+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "<span id=\"voiceCallHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChatwithUserResId('"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+voiceCall+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "<span id=\"videoCallHomeIcon\" class=\"chatHomeIcon\" onClick=\"javascript:connectChatwithUserResId('"+userNameJs+"','"+loggedOnUserID+"','"+domainNameJs+"','"+videoCall+"')\""+
                                "onmouseover=\"javascript:showChatTooltip(this);\" onmouseleave=\"javascript:hideChatTooltip(this);\"><div></div></span>"+
                                "</span>";
                            }
                            else {
                            initiateChat="<span id=\""+loggedOnUserID+ "initChatStatusDiv\">"+
                                    "<img src=\"images/initiateChat_single.png\" align=\"absmiddle\" style=\"cursor: pointer;\" "+
                                    "title=\""+I18N.getMsg("dc.common.Chat")+"\" onClick=\"javascript:connectChatwithUserResId('"+userNameJs+"','"+loggedOnUserID+"','"+
                                    domainNameJs+"','"+textChat+"')\">"+
                                    "&nbsp;<a href=\"#\" onClick=\"javascript:connectChatwithUserResId('"+userNameJs+"','"+loggedOnUserID+"','"+
                                    domainNameJs+"','"+textChat+"')\"><font>"+I18N.getMsg("dc.common.Chat")+"</font></a>"
                                    +"</span>";
                            }    
                        }             
                    }
                }                
                columnProperties.put("VALUE", initiateChat);
            }
            if(columnalais.equals("agentcontact.last_contact_time")){
                String computerName = "--";
                String agentContactTime = "";
                // A null compresource.resource_id throws on the unboxing cast, so the cell falls
                // back to "--".
                Long loggedOnUserID =  (long)tableContext.getAssociatedPropertyValue("compresource.resource_id");
                Long agentContact = (Long)tableContext.getAssociatedPropertyValue("agentcontact.last_contact_time");
                // A missing contact time renders as an empty cell, not "--".
                if(agentContact!=null)
                {
                    agentContactTime="<span id=\""+loggedOnUserID+ "agentContactDiv\">"+getAgentContactTime(agentContact)+
                        "</span>";
                }
                columnProperties.put("VALUE", agentContactTime);
            }
            if(columnalais.equals("branchofficedetails.branch_office_name")){
                String computerName = "--";
                String remoteOffice="--";
                Long loggedOnUserID =  (long)tableContext.getAssociatedPropertyValue("compresource.resource_id");
                remoteOffice = (String)tableContext.getAssociatedPropertyValue("branchofficedetails.branch_office_name");
                // A missing branch office name renders as "--"; a present one is HTML-escaped
                // inside a span keyed by the computer's resource id.
                if(remoteOffice!=null)
                {    
                        remoteOffice="<span id=\""+loggedOnUserID+ "remoteOfficeDiv\">"+htmlText(remoteOffice)+
                        "</span>";
                }
                else {
                   remoteOffice="--"; 
                }
                columnProperties.put("VALUE", remoteOffice);
            }
            if(columnalais.equals("chatlaststatusinfo.remarks")){
                // A null remark becomes "--" before it is cast and passed on to
                // I18NUtil.transformRemarks.
                if(data == null) {
                    data = "--";
                }
                int chatStatus = 0;
                boolean isErr = false;
                String remarks = (String)data;
                Long loggedOnUserID =  (long)tableContext.getAssociatedPropertyValue("compresource.resource_id");
                String remarksArgs = (String)tableContext.getAssociatedPropertyValue("chatlaststatusinfo.remarks_args");
                SimpleDateFormat f = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");   
                // Arguments with no "@@@" separator and no letters are treated as a time of day.
                // For example, "14:05:09" gets today's date prepended to match the "dd:MM:yyyy
                // HH:mm:ss" pattern, is parsed to epoch milliseconds, and is then reformatted. A
                // value that does not parse throws ParseException, and the cell becomes "--".
                if( (remarksArgs != null) && (!remarksArgs.contains("@@@")) && (!remarksArgs.matches(".*[a-zA-Z].*"))) {
                    SimpleDateFormat f1 = new SimpleDateFormat("dd:MM:yyyy");
                    String current_date = f1.format(System.currentTimeMillis());
                    Date d = f.parse(current_date+" "+remarksArgs);
                    long milliseconds = d.getTime();
                    HttpServletRequest request = tableContext.getRequest();
	            String isExport = request.getParameter("isExport");
	            // Exports use Utils.getTime, while on-screen views use Utils.getEventTime. In both
	            // cases the text the matching date formatter returns for the same instant is
	            // removed, leaving only the time part.
	            if((isExport != null) && (isExport.equalsIgnoreCase("true"))) {
                        remarksArgs = Utils.getTime(milliseconds);
                        remarksArgs = remarksArgs.replace(Utils.getDate(milliseconds), "");
                    } else {
                        remarksArgs =Utils.getEventTime(Long.valueOf(milliseconds));
                        remarksArgs=remarksArgs.replace(Utils.getEventDate(Long.valueOf(milliseconds)), "");
                    }
                }
                if(tableContext.getAssociatedPropertyValue("chatlaststatusinfo.chat_status")!=null){
                    chatStatus = (int)tableContext.getAssociatedPropertyValue("chatlaststatusinfo.chat_status");
                }
                String statusElem="<span id=\""+loggedOnUserID+ "remarks\">";
                String newdata=I18NUtil.transformRemarks(remarks, remarksArgs);
                // These three status codes mark the remark as an error for renderRemarksWithKB.
                if(chatStatus == ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE || chatStatus == ErrorCodeConstants.AGENT_VERSION_NOT_COMPATIBLE_CODE || chatStatus == MessageConstants.USER_NOT_IN_ACTIVE_CODE) {
                	isErr = true;
                }
                statusElem+=newdata+"</span>";
                columnProperties.put("VALUE", statusElem);
                // VALUE is set before this call, so the call receives the span-wrapped remark
                // along with the raw data, the arguments and the error flag.
                SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, remarksArgs, isErr);
            }
            
        }
        catch(Exception ex) {
            logger.log(Level.WARNING,"Exception occured while rendering cell value chat Computers view..  ",ex);
            // Any failure in any column leaves the cell showing "--" rather than partial markup.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");
        }
    }
    
    private String getAgentContactTime(Long agentContactTime){
      return  Utils.getEventTime(agentContactTime);
       
    }

    private static String jsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == ',' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * "&" is replaced first so that entities produced by the later replacements are not escaped
     * again. For example, a<b becomes a&lt;b rather than a&amp;lt;b.
     */
    private static String htmlText(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
