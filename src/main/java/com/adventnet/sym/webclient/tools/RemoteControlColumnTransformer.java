/*
 * Renders cells of a remote-control computer table by letting the superclass render each cell
 * first and then rewriting the VALUE (or TRIMMED_VALUE) entry of the rendered attributes, chosen
 * by the column's property name, with HTML built from the row's associated properties. Several
 * columns emit inline onClick handlers, so values placed inside JavaScript string arguments pass
 * through escapeJsAttr and visible text through escapeHtml. The meeting-status column picks
 * connect, disconnect, view, waiting or connect-anyway markup from the meeting status, the login
 * user's role and whether a viewer is alive. Any exception while rendering is logged and the cell
 * falls back to "--".
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.rds.RDSShadowUserSesHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemoteControlColumnTransformer extends RolecheckerTransformer {
	 private Logger logger = Logger.getLogger("RDSLogger");
	 /**
	  * Each column block is an independent if, so one call can run several blocks when names match
	  * more than one. All of them read the same columnProperties map, and the superclass call must
	  * come first because the blocks overwrite the attributes it leaves.
	  */
	 public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			String branchName = (String) tableContext.getAssociatedPropertyValue("BranchOfficeDetails.BRANCH_OFFICE_NAME");
			// isWan stays "false" unless the notification service is disabled and the row's branch
			// office name is present and not "Local Office". It is passed as a quoted string
			// literal into the JavaScript calls built below.
			String isWan = "false";
			if(!DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) {
				if (branchName != null && !branchName.equals("Local Office")) {
					isWan = "true";
				}
			} 

			//Add  My Tool Box icon on Computer Name Column
			if (columnalais.equals("Resource.NAME") && (data != null )) {
				//Standard and Tools add-on editions show the plain computer name
				String licenseType = DCLicenseHandler.getInstance()
						.getProductType();
				Long resourceID = null;
				String rename = "";
				// Standard and TOOLSADDON licenses get the raw name with no link or action
				// rendering; comparison is case-insensitive in both tests.
				if (("standard").equals(licenseType.toLowerCase())
						|| licenseType.equalsIgnoreCase("TOOLSADDON")) {
					columnProperties.put("VALUE", data);
				} else {
					HttpServletRequest request = tableContext.getRequest();
					// Unboxing the associated Long throws a NullPointerException when the row has
					// no resource ID, which the catch turns into "--".
					resourceID = ((Long) tableContext
							.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
					String trimmedVal = (String) columnProperties
							.get("TRIMMED_VALUE");
					// With Inventory_Read the name becomes a link to the computer's inventory
					// summary, preferring the trimmed text when one exists; without it the name is
					// only HTML-escaped.
					boolean hasinvAccess = request
							.isUserInRole("Inventory_Read");
					if (hasinvAccess) {
						if (trimmedVal != null) {
							rename = "<a ignoreQuickLoad=\"true\" href=\"/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"
									+ resourceID + "/summary\">" + escapeHtml(trimmedVal) + "</a>";
						} else {
							rename = "<a ignoreQuickLoad=\"true\" href=\"/inventoryTab.do?actionToCall=showInventoryHomePage#/dc/inventory/computers/"
									+ resourceID + "/summary\">" + escapeHtml(data) + "</a>";
						}
					} else {
						rename = escapeHtml(data);
					}
					String isExport = request.getParameter("isExport");
					// Any isExport parameter, whatever its value, skips renderResourceAction, so
					// an exported cell keeps the VALUE set by the superclass and the computed
					// rename is not used.
					if (isExport == null) {
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, String.valueOf(resourceID), rename);
					}

				}
			}

			// Showing edit ip icon to edit the ip address for remote access.
			if (columnalais.equals("ResourceMACIP.IP_ADDRESS")
					&& (data != null)) {
				Long resourceID = ((Long) tableContext
						.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
				String computerName = (String) tableContext
						.getAssociatedPropertyValue("Resource.NAME");
				@SuppressWarnings("unused")
				String domainName = (String) tableContext
						.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
				String ipAddress = (String) data;
				@SuppressWarnings("unused")
				RDSUtil rdsConstants = RDSUtil.getInstance();
				int meetingStatus = RDSUtil.NOT_YET_INITIATED;
				if (tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS")!=null){
					meetingStatus = (Integer) tableContext
							.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
				}
				
				
				String ipImage = "";

				// The edit-IP icon is added only when the notification service is disabled and the
				// user holds Tool_RDS_Write; otherwise ipImage stays empty and only the escaped
				// address is shown.
				if (!DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled() && tableContext.getRequest().isUserInRole("Tool_RDS_Write")) {
					ipImage = "<img src=\"/images/edit_icon.gif\" alt=\"Edit IP\" title=\"Edit IP\" hspace=\"3\" "
							+ "vspace=\"0\" "
							+ "align=\"absmiddle\" "
							+ "onClick=\"javascript:connectByIPAddress('"
							+ resourceID
							+ "','"
							+ escapeJsAttr(computerName)
							+ "','"
							+ escapeJsAttr(ipAddress)
							+ "');\" "
							+ "style=\"cursor:pointer;\" >";

				} 

				String ipElem = ipImage + escapeHtml(ipAddress);

				String value  = null;
				int dataLen = ipAddress.length();			
				// Addresses longer than 30 characters use the trimmed text already in the
				// attributes, prefixed by the icon, and store it back under TRIMMED_VALUE; shorter
				// ones replace VALUE with icon plus full address.
				if(dataLen >30){
					value = (String) columnProperties.get("TRIMMED_VALUE");						
				}
				if(dataLen >30){
					ipElem = ipImage+escapeHtml(value);
					columnProperties.put("TRIMMED_VALUE", ipElem);						
				} else {
					columnProperties.put("VALUE", ipElem);
				}						

			}							

			// Showing action links (eg. History), in Remote Control
			// Status
			// in Remote access page

			if (columnalais
					.equals("ManagedComputer.INSTALLATION_STATUS")) {
				HttpServletRequest request = tableContext.getRequest();

				String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
				Long resourceID = ((Long) tableContext
						.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
				String computerName = (String) tableContext
						.getAssociatedPropertyValue("Resource.NAME");

				@SuppressWarnings("unused")
				String domainName = (String) tableContext
						.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");

				// The computer name is HTML-escaped inside the message, and the whole message is
				// then escaped again for the JavaScript attribute; the browser's attribute
				// decoding removes only the outer layer.
				String msg = I18N.getMsg("dc.rc.rccolumntrans.view_history", new Object[] { escapeHtml(computerName) });

				String resourceEvent = "<img src=\"images/user_access.gif\" "
						+ "onmouseover=\"javascript:showCustomMessage('"
						+ escapeJsAttr(msg)
						+ "', this, 'dccustomalert')\" "
						+ "onmouseout=\"hideCustomMessage()\" "
						+ "hspace=\"3\" vspace=\"0\" align=\"absmiddle\" "
						+ "onClick=\"javascript:showResourceEvents('"
						+ resourceID
						+ "','"
						+ escapeJsAttr(computerName)
						+ "','"
						+ escapeJsAttr(userName)
						+ "')\" "
						+ "style=\"cursor:pointer\">";

				columnProperties.put("VALUE", resourceEvent);
			}


			if (columnalais
					.equals("RCOnGoingMeetings.MEETING_STATUS")) {
				int meetingStatus = RDSUtil.NOT_YET_INITIATED;
				// A null status cell is treated as NOT_YET_INITIATED, which falls to the final
				// else below.
				if(data!=null)
				{
					meetingStatus = ((Integer) data).intValue();
				}

				Long resourceID = (Long) tableContext
						.getAssociatedPropertyValue("Resource.RESOURCE_ID");
				String computerName = (String) tableContext
						.getAssociatedPropertyValue("Resource.NAME");

				Object excluderesourceID = tableContext.getAssociatedPropertyValue("RDSExcludeComputers.RESOURCE_ID");
				String excluderesIDStr = "";
				// userID starts at 0 and is replaced only in the STARTED branch; sameUser likewise
				// only becomes true there.
				Long userID = (long) 0;
				String addConnect = "";
				boolean sameUser = false;
				String userNamesDC = "";
				if(excluderesourceID != null)
				{
					excluderesIDStr = excluderesourceID.toString();
				}
				
				String con = I18N.getMsg("dc.common.CONNECT");
				String viewDesk = I18N.getMsg("dc.rc.rccoltrans.viewDesk");
				String discon = I18N.getMsg("dc.rc.rccoltrans.disconnect");
				String connecting = I18N.getMsg("dc.rc.rclist.connect");
				String userLoggedIn = (String)tableContext.getAssociatedPropertyValue("UserResource.NAME");
				
				//Connect Anyway HTML markup
				String conAnyway = I18N.getMsg("dc.rc.rccoltrans.connAnyway");
				
				// Every markup variant opens an outer span and leaves it unclosed; the trailing
				// </span> added when building action closes whichever variant is chosen.
				String connectAnyWayNew = "<span class=\"connInline\" id=\""+resourceID+"connStatusDiv\""+
									 "><span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default\" onClick=\"javascript:rdpAlert('"
									 + resourceID + "','" + escapeJsAttr(computerName) +"','"+ isWan +"'"
									 + ")\">"+ conAnyway +"</span>" ;
				
				String newConnect = "<span class=\"connInline\" id=\"" + resourceID +"connStatusDiv\">"+"<span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default\" " +
						"onClick=\"javascript:connectRDSMachine('"
						+ resourceID + "','" + escapeJsAttr(computerName) + "','"
						+ isWan+ "','"+excluderesIDStr+"','false','desktop')\">"+			
						con +"</span>";
				String viewDesktopNew = "<span id=\""+resourceID+"viewDesktopDiv\">"+"<span id=\""+resourceID+"viewDesktopDivInt\" class=\"rdsBtn_default viewDesktop\" "+
				"onclick=\"javascript:getView('"
					+ resourceID + "','" + escapeJsAttr(computerName) + "');\">"+viewDesk+"</span>" ;
				String disconnectNew = "<span id=\""+resourceID+"connStatusDiv\">"+"<span id=\""+resourceID+"connStatusDivInt\" class=\"rdsBtn_default disconnect\" " +
						"onClick=\"javascript:disConnect('"
						+ resourceID + "','" + escapeJsAttr(computerName) + "','"
						+ isWan+ "')\">"+ discon +"</span>" ;
				String osName = (String)tableContext.getAssociatedPropertyValue("OSPlatformType.OS_PLATFORM_NAME");
				if(userLoggedIn!=null){
					// Multiple comma-separated logged-in users are each suffixed with ":DC:", so
					// "a,b" becomes "a:DC:b:DC:"; a single name is kept as is. An empty string
					// splits into one empty element, giving an empty result.
					String[] userName = userLoggedIn.split(",");
					if (userName.length>1){
						for(String name: userName){
							userNamesDC+=name+":DC:"; 
						}

					}
					else if (userName.length ==1){
						userNamesDC = userName[0];
					}
				}
				// For a started meeting the button is Disconnect only when disconnect is
				// authorized and a viewer is alive for this resource and login name; otherwise it
				// is View Desktop.
				if (meetingStatus == RDSUtil.STARTED) {
					boolean isDisconnectAuthorized = true;
					userID = SyMUtil.getInstance().getLoggedInUserID();
					String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
					String loginUserRole = DCCoreUserHandler.getRoleForUser(loginUserName);
					logger.log(Level.WARNING," LoginUserName - "+loginUserName+" LoginUserRole - "+loginUserRole);
					// A non-Administrator may not disconnect a session opened by a different user
					// whose role is Administrator; Administrators and the session's own user are
					// always authorized.
					if(!loginUserRole.equals("Administrator")){
						String connectedUserName = RDSUtil.getInstance().getUserName((Long)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.LOGIN_ID"));
						if(connectedUserName != null && !connectedUserName.equals(loginUserName)){
							String connectedUserRole = DCCoreUserHandler.getRoleForUser(connectedUserName);
							if(connectedUserRole.equals("Administrator")){
								isDisconnectAuthorized = false;
							}
						}
					}
					boolean isViewerAlive = RDSShadowUserSesHandler.getInstance().isViewerAliveForResID(resourceID, loginUserName);
					
					if(isDisconnectAuthorized && isViewerAlive){
						newConnect = disconnectNew;
					}
					else {
						newConnect = viewDesktopNew;
					}
					Long userLoginId = (Long)tableContext.getAssociatedPropertyValue("RCOnGoingMeetings.LOGIN_ID");

					// The more-actions icon appears when the meeting belongs to another login ID
					// and no viewer is alive; sameUser is still false in that markup because this
					// branch runs only when the IDs differ.
					if(userID!=null && userLoginId!=null)
					{
						if(userLoginId.equals(userID)) {
							sameUser = true;
						} 
						else if(!isViewerAlive){
							addConnect = "<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" "+
							"src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+escapeJsAttr(computerName)+"','"+isWan+"','"+excluderesIDStr+"','"+meetingStatus+"','"+
							escapeJsAttr(userNamesDC)+"','"+escapeJsAttr(osName)+"','" + sameUser + "')\"" +
							" alt=\"\"/>";
						}
					}
					// Mac machines without a live viewer always get the more-actions icon, even
					// for the same user, in which case sameUser is passed as true.
					if(osName!=null && osName.equalsIgnoreCase("Mac") && !isViewerAlive)
					{
						addConnect = "<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" "+
						"src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+escapeJsAttr(computerName)+"','"+isWan+"','"+excluderesIDStr+"','"+meetingStatus+"','"+
						escapeJsAttr(userNamesDC)+"','"+escapeJsAttr(osName)+"','" + sameUser + "')\"" +
						" alt=\"\"/>";
					}
				}
				else if(meetingStatus == RDSUtil.YET_TO_START)
				{	
					newConnect = "<span class=\"connInline\" id=\"" + resourceID + "connStatusDiv\">" +
								 "<span id=\"" +resourceID +"connStatusDivInt\" class=\"rdsBtn_default connectingRDS\" >"+
									 connecting+"</span>";
				}
				else if(meetingStatus == RDSUtil.RDP_RUNNING)
				{
		            newConnect = connectAnyWayNew;
				}
				else if(meetingStatus == RDSUtil.REBOOT_INIT || meetingStatus == RDSUtil.REBOOT_RECONNECT)
				{
					newConnect = disconnectNew;
                }
                else
				{
					// For any status not matched above, only rows whose platform name is Windows
					// (case-insensitive) get the more-actions icon beside the Connect button.
					if(osName!=null && osName.equalsIgnoreCase("Windows"))
					{
						addConnect = "<img id=\"rdsMoreActionIcon\" class=\"rdsliveStatusIcon\" style=\"cursor:pointer;\" align=\"absmiddle\" "+
						"src=\"images/more_action.png\" onClick=\"javascript:showConnectOptions('"+resourceID+"','"+escapeJsAttr(computerName)+"','"+isWan+"','"+excluderesIDStr+"','"+meetingStatus+"','"+
						escapeJsAttr(userNamesDC)+"','"+escapeJsAttr(osName)+"','" + sameUser + "')\"" +
						" alt=\"\"/>";
					}
				}
				String action = newConnect +"&nbsp;&nbsp;&nbsp;&nbsp;"+addConnect+"</span>";
				columnProperties.put("VALUE",action);

			}
			// A null label stays null and is stored as VALUE without transformation.
			if (columnalais.equalsIgnoreCase("ConfigStatusDefn.LABEL")) {
				String status = (String) tableContext
						.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
				if (status != null) {
					status = I18NUtil.transformRemarks(status, null);
				}
				columnProperties.put("VALUE", status);
			}

			if (columnalais.equals("RCOnGoingMeetings.REMARKS"))
			{
				String newdata ;
				if(data==null)
				{
					// A null remark is shown as "--", and that same value is passed to
					// renderRemarksWithKB later.
					data = "--";
				}
				boolean isErr = false;
				Long resourceID = ((Long) tableContext
				.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();
				String computerName = (String) tableContext
						.getAssociatedPropertyValue("Resource.NAME");

				String domainName = (String) tableContext
						.getAssociatedPropertyValue("Resource.DOMAIN_NETBIOS_NAME");
				String remarksArgs =  (String) tableContext
				.getAssociatedPropertyValue("RCOnGoingMeetings.REMARKS_ARGS");
				
				Integer status = null;
				if (tableContext
						.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS") != null) {
					status = (Integer) tableContext
					.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
				}
				// The time suffix is re-parsed against today's date with this pattern, so the
				// stored clock time is reinterpreted as occurring today.
				DateFormat f = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss aa");
				// Time reformatting runs only when remark arguments exist and the meeting status
				// is 1 or 6.
				if(remarksArgs != null && status!=null && (status == 1 || status == 6)) {

					int remarksArgsLen = remarksArgs.length();
					// the last 11 characters hold the time (hh:mm:ss aa)
					if(remarksArgsLen>=11 && !remarksArgs.contains("@@@"))
					{
						String temp = remarksArgs;
						remarksArgs = remarksArgs.substring(remarksArgsLen-11);
						SimpleDateFormat f1 = new SimpleDateFormat("dd:MM:yyyy");
						String current_date = f1.format(System.currentTimeMillis());
						// If the suffix does not match the pattern, parse throws and the whole
						// cell becomes "--" via the catch.
						Date d = f.parse(current_date+" "+remarksArgs);
						long milliseconds = d.getTime();
						HttpServletRequest request = tableContext.getRequest();
						
						String isExport = request.getParameter("isExport");
						// Export output uses getTime and getDate while on-screen output uses the
						// event variants; in both cases the date text is replaced with empty so
						// only the time portion remains.
						if(isExport!= null && isExport.equalsIgnoreCase("true"))
						{	
							//returns date and time
							remarksArgs = Utils.getTime(milliseconds); 
							//now remove the date to show only the time part as required
							remarksArgs = remarksArgs.replace( Utils.getDate(milliseconds), "");
						}
						else
						{
							//returns date and time
							remarksArgs = Utils.getEventTime(milliseconds); 
							//now remove the date to show only the time part as required
							remarksArgs = remarksArgs.replace( Utils.getEventDate(milliseconds), "");
							
						}
						temp =temp.substring(0,remarksArgsLen-11);
						// The original prefix is reattached in front of the reformatted time.
						remarksArgs =  temp +remarksArgs;
					}

				}
				String ipAddress = (String) tableContext
				.getAssociatedPropertyValue("RCOnGoingMeetings.IP_ADDRESS");

				@SuppressWarnings("unused")
				RDSUtil rdsConstants = RDSUtil.getInstance();
				int meetingStatus = RDSUtil.NOT_YET_INITIATED;
				String statusElem = "<span id=\""+resourceID+"remarks\">";
				if (tableContext
						.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS") != null) {
					meetingStatus = (Integer) tableContext
					.getAssociatedPropertyValue("RCOnGoingMeetings.MEETING_STATUS");
				}

				String connAnywayImage = "<img src=\"/images/conn_ignoringrdp.gif\" alt=\"Connect Anyway\" title=\"Connect Anyway\" "
					+ "hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";

				//Connect Anyway HTML markup
				String conAnyway = I18N.getMsg("dc.rc.rccoltrans.connAnyway");
				String connAnywayElem = "<a  href=\"#\" onClick=\"javascript:rdpAlert('"
						+ resourceID + "','" + escapeJsAttr(computerName) +"','"+ isWan +"'"+ ")\">"+connAnywayImage+conAnyway+"</a>&nbsp;";

				newdata = (String) data;
				@SuppressWarnings("unused")RDSUtil rdsConstants1 = RDSUtil.getInstance();
				// Only this branch sets isErr. FAILED counts here only with a known IP; FAILED
				// without an IP falls through to the final else, which is also red but leaves
				// isErr false.
				if ((meetingStatus == RDSUtil.FAILED && ipAddress != null) ||
						(meetingStatus == RDSUtil.LINUX_GUI_ERROR) ||
							(meetingStatus == RDSUtil.MAC_PERMISSION_ERROR))
				{
					statusElem = "<span id=\""+resourceID+"remarks\" class=\"bodytextred\">";
					statusElem = statusElem+newdata+"</span>";
					isErr = true;

				}
				else if(!(meetingStatus == RDSUtil.FAILED || meetingStatus == RDSUtil.USER_DENIED_ACCESS ||
						meetingStatus == RDSUtil.PROMPT_TIMED_OUT || meetingStatus == RDSUtil.RDS_PORT_NOT_REACHABLE_FROM_AGENT))
				{
					@SuppressWarnings("unused")RDSUtil rdsConstants2 = RDSUtil.getInstance();
					if(meetingStatus == RDSUtil.RDS_REC_ERROR)
					{
						statusElem = "<span id=\""+resourceID+"remarks\" class=\"bodytextred\">";
						// Recording errors add a help anchor after the red remark text.
						statusElem = statusElem+newdata+"</span>"+
							"&nbsp;<a href=\"http://www.manageengine.com/products/desktop-central/video-uploading-recording-error.html? \" "+
							"style=\"color: rgb(0, 0, 204);\" target=\"_blank\">Read KB</a>";
						

					}
					else if(meetingStatus == RDSUtil.RDP_RUNNING)
					{
						statusElem = "<span id=\""+resourceID+"remarks\" class=\"bodytextred\">";
						// RDP_RUNNING puts the connect-anyway link before the remark text, all in
						// red.
						statusElem =  statusElem + connAnywayElem + newdata +"</span>";
					}

					else
					{
						statusElem = statusElem+newdata+"</span>";
					}

				} else {

					// Reached for USER_DENIED_ACCESS, PROMPT_TIMED_OUT,
					// RDS_PORT_NOT_REACHABLE_FROM_AGENT, and FAILED without an IP.
					statusElem = "<span id=\""+resourceID+"remarks\" class=\"bodytextred\">";
					statusElem = statusElem+newdata+"</span>";

				}

				columnProperties.put("VALUE", statusElem);
				
				// Called after VALUE is set, with the raw data (or "--"), the time-adjusted
				// remarksArgs and the error flag from the branches above.
				SYMClientUtil.renderRemarksWithKB(tableContext, columnProperties, data, remarksArgs, isErr);
			}


			if (columnalais.equalsIgnoreCase("RDSStatusDefn.LABEL")) {
				String status = (String) tableContext
						.getAssociatedPropertyValue("RDSStatusDefn.LABEL");
				status = I18NUtil.transformRemarks(status, null);
				columnProperties.put("VALUE", status);
			}
			
			if(columnalais.equalsIgnoreCase("UserResource.NAME")) {
				String activeUsers = (String) tableContext
				.getAssociatedPropertyValue("UserResource.NAME");	
				Long resourceID = ((Long) tableContext
				.getAssociatedPropertyValue("Resource.RESOURCE_ID")).longValue();	
				// A missing user list shows "NA"; text of 20 or more characters is not wrapped, so
				// VALUE keeps what the superclass rendered.
				if(activeUsers == null) {
					activeUsers = "NA";
				} 
				if(activeUsers.length() < 20) {
					// The span id, built from the resource ID, gives each row's user name element
					// a distinct id.
					activeUsers = "<span id=\""+resourceID+"userNameElem\">"+escapeHtml(activeUsers)+"</span>";
					columnProperties.put("VALUE", activeUsers);
				}
			}

			if(columnalais.equalsIgnoreCase("OSPlatformType.OS_PLATFORM_NAME")) {
				String type = "";
				// Null or "--" leaves the cell unchanged; any platform name other than mac or
				// linux, case-insensitive, shows the Windows logo.
				if(data != null && !data.equals("--")) {
					type = (String)data;
					String imgName = "/images/windowslogo.png";
					if(type.equalsIgnoreCase("windows")) {
						imgName = "/images/windowslogo.png";
					} else if(type.equalsIgnoreCase("mac")){
						imgName = "/images/mac_icon.png";
					} else if(type.equalsIgnoreCase("linux")){
						imgName = "/images/linux_icon.png";
					}
					String displayValue = "<img class='imageWH16' src='"+imgName+"' align=\"absmiddle\">&nbsp;";
					columnProperties.put("VALUE", displayValue);
				}
			}

			if (columnalais.equalsIgnoreCase("ConfigStatusDefn.LABEL")) {
				String status = (String) tableContext
				.getAssociatedPropertyValue("ConfigStatusDefn.LABEL");
				if (status != null) {
					status = I18NUtil.transformRemarks(status, null);
				}
				columnProperties.put("VALUE", status);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occured while rendering cell value rds ongoing meetings view..  ",ex);
			// Any exception from a block, such as a null cast unboxing or a failed time parse,
			// replaces the cell with "--" rather than propagating.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}

	/**
	 * Replaces the five HTML-significant characters with entities, e.g. a<b"c becomes
	 * a&lt;b&quot;c; null input returns null, and non-string objects are converted with
	 * String.valueOf first.
	 */
	private static String escapeHtml(Object value) {
		if (value == null) {
			return null;
		}
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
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

	private static String escapeJsAttr(Object value) {
		if (value == null) {
			return null;
		}
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return escapeHtml(sb.toString());
	}
}
