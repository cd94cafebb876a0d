/*
 * Formats chat history tables for display. Headers of the user and initiated-by columns in
 * ChatHistoryView get help-tip anchors outside export. In the cells, the session path becomes a
 * view link when the transcript file exists, duration seconds become HH:MM:SS, and chat type codes
 * become localized labels. Column visibility hides the session path during export and shows chat
 * type only to users with the call role while the WebSocket gateway is enabled. Every case falls
 * back to the parent transformer first or last.
 */
package com.adventnet.sym.webclient.tools.chat;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ChatHistoryViewTransformer extends NewViewRolecheckerTransformer {

	private Logger logger = Logger.getLogger("ChatClientLogger");

	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
		String uniqueId = tableContext.getViewContext().getUniqueId();
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		// Header changes apply only to ChatHistoryView and only when the request is not an export,
		// since the appended markup is HTML.
		if(isExport == null && uniqueId.equalsIgnoreCase("ChatHistoryView")){
			HashMap headerProperties = tableContext.getRenderedAttributes();
			String columnalais = tableContext.getPropertyName(); 
			String displayName = tableContext.getDisplayName();
			if(columnalais.equals("GatewaySessionMembers.PARTICIPANT_NAME")) {
				displayName += "<a id=\"chatUserHelpCard\" onClick=\"showHelpTip('chatUserHelpCard','dc.common.USER','dc.chat.history.userhelp_content');return false;\" >" +
				"<img src=\"/images/help_small.gif\" align=\"texttop\" border=\"0\" height=\"15\" width=\"15\"></a>";
				headerProperties.put("VALUE", displayName);
			} else if(columnalais.equals("GatewaySessionInitMembers.PARTICIPANT_USERNAME")) {
				displayName += "<a id=\"chatInitiateHelpCard\" onClick=\"showHelpTip('chatInitiateHelpCard','dc.chat.views.initiated_by','dc.chat.history.initiatedby_content');return false;\" >" +
				"<img src=\"/images/help_small.gif\" align=\"texttop\" border=\"0\" height=\"15\" width=\"15\"></a>";
				headerProperties.put("VALUE", displayName);
			}
		}
		logger.log(Level.FINE, "Finished Executing RdsPerformanceTransformer.renderHeader()");
	}

	public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();

			HashMap columnProperties = tableContext.getRenderedAttributes();
			String columnalais = tableContext.getPropertyName();
			String uniqueId = tableContext.getViewContext().getUniqueId();
			
			String isExport = request.getParameter("isExport");
			// The link stays "Not Available" when the path is null or "--", when the file is not
			// found, or during export.
			if(columnalais.equals("GatewaySession.SESSION_PATH")) {
				String link       = "Not Available";
				String computerName = "";
				String htmlFilePath = (String) tableContext.getAssociatedPropertyValue("GatewaySession.SESSION_PATH");
				Long chatHistSessID = (Long) tableContext.getAssociatedPropertyValue("GatewaySession.SESSION_ID");
				Long resId = (Long) tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID");

				String participantName = (String) tableContext.getAssociatedPropertyValue("GatewaySessionMembers.PARTICIPANT_NAME");
				String initParticipantName   = (String)tableContext.getAssociatedPropertyValue("GatewaySessionInitMembers.PARTICIPANT_USERNAME");
				// Other views keep an empty computer name.
				if(uniqueId.equalsIgnoreCase("ChatHistoryView")){
					computerName   = (String)tableContext.getAssociatedPropertyValue("Resource.NAME");
				} else if(uniqueId.equalsIgnoreCase("ChatHistoryEventView")){
					computerName   = (String)tableContext.getAssociatedPropertyValue("UserResource.NAME");
				}
					
				if(htmlFilePath != null && !htmlFilePath.equals("--")){
					boolean isFileExists = DCChatUtil.getInstance().isHtmlFileExists(htmlFilePath);
					if(isFileExists){
						logger.log(Level.FINE, "ChatHistoryViewTransformer : ChatHTMLFilePath File Exists in :{0}", htmlFilePath);
						if(!htmlFilePath.equalsIgnoreCase("--")){
							logger.log(Level.FINE, "ChatHistoryViewTransformer : isExport : {0}", isExport);
							if(isExport == null) {
								Long userResId = (Long)tableContext.getAssociatedPropertyValue("ComputerChatSession.USER_RESOURCE_ID");
								// The names are escaped for the single-quoted JavaScript
								// arguments. The ids are numeric values inserted as-is, and a
								// missing one appears as the text null.
								link = "<a href=\"#\" onClick=\"javascript:openHtmlChatFile('"+resId+"','"+toJsStringContent(computerName)+"','"+toJsStringContent(participantName)+"','"+chatHistSessID+"','"+userResId+"');\" ><font>"+I18N.getMsg("dc.common.VIEW", new Object[0])+"</font></a>";
							}
						}
						
					} else {
						logger.log(Level.FINE, "ChatHistoryViewTransformer : ChatHTMLFilePath File Doesn't Exists in :"+htmlFilePath);
					}
				}	
				columnProperties.put("VALUE",link);
			}
			if(columnalais.equals("GatewaySession.TIME_DURATION")) {
				// The value is whole seconds. For example, 3725 gives 1 hour with remainder 125,
				// that is 2 minutes and 5 seconds, shown as "01:02:05". Hours of 100 or more
				// simply print with more digits.
				String colValue = tableContext.getAssociatedPropertyValue("GatewaySession.TIME_DURATION").toString();
				Long value = Long.valueOf(colValue);

				int hours = (int)(value/3600);
				int remainder = (int) (value % 3600);
				int minutes = remainder / 60;
				int seconds = remainder - minutes * 60;

				colValue = (hours < 10 ? "" + String.format("%02d", hours) : "" + hours) + ":" + (minutes < 10 ? 
						"" + String.format("%02d", minutes) : "" + minutes) + ":" + (seconds < 10 ? 
								"" + String.format("%02d", seconds) : "" + seconds);

				columnProperties.put("VALUE", colValue);
			}

			if(columnalais.equals("GatewaySession.CHAT_TYPE")) {
				String colValue = tableContext.getAssociatedPropertyValue("GatewaySession.CHAT_TYPE").toString();
				int chatType = Integer.valueOf(colValue);

				// Codes 1, 2 and 3 map to text, voice and video labels, and any other code shows
				// "--".
				switch (chatType) {
				case 1:
					colValue = I18N.getMsg("dc.chat.views.text_chat", new Object[0]);
					break;
				case 2:
					colValue = I18N.getMsg("dc.chat.views.voice_call", new Object[0]);
					break;
				case 3:
					colValue = I18N.getMsg("dc.chat.views.video_call", new Object[0]);
					break;
				default:
					colValue = "--";
					break;
				}
				columnProperties.put("VALUE", colValue);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "ChatHistoryViewTransformer -> Exception :  ", ex);
		}
	}

	private static String toJsStringContent(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {

		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String columnalais = tableContext.getPropertyName();
		String isExport = request.getParameter("isExport");

		// Export never renders the session path column.
		if(isExport != null && columnalais.equalsIgnoreCase("GatewaySession.SESSION_PATH")) {
			return false;
		}

		if(columnalais.equalsIgnoreCase("GatewaySession.CHAT_TYPE")) {
			// This decides the chat type column without consulting the parent check. It needs both
			// the ToolsCall_Epr role and the WebSocket gateway to be enabled.
			boolean isUserHasAccessToCall = Boolean.valueOf(request.isUserInRole("ToolsCall_Epr")) && WebServerUtil.isWebSocketGatewayEnabled();
			return isUserHasAccessToCall;
		}

		return super.checkIfColumnRendererable(tableContext);
	}

}
