/*
 * Keeps one lazily created instance that records chat, voice and video session data and the chat
 * status of managed computers. Session, member and per-computer session rows are upserted by key,
 * and the last status of each user goes into ChatLastStatusInfo. That status is mirrored into a
 * map held in the cache under CHAT_CONNECTION_STATUS, which is read back to render remarks. Status
 * updates also bump an in-memory remarks version that clients compare against, and may refresh
 * logged-on-user data. Other helpers resolve users, computers and branch offices, build agent
 * request parameters, and locate or read the HTML chat history file of a session.
 */
package com.adventnet.sym.webclient.chat;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentStatusUpdator;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.util.ToolsQuickActionsHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.common.ErrorCodeConstants;

public class DCChatUtil {

	
	/**
	 * Ends with the platform separator, so a file name can be appended directly, as
	 * constructPathForSessionID and getChatHistoryForSession do with sessionId + ".html".
	 */
	public static final String CHAT_HISTORY_FOLDER = "chat"
			+ File.separator;
	/**
	 * Mixes a forward slash with File.separator; isHtmlFileExists puts it between the canonical
	 * server home and the server-data relative path of a chat file.
	 */
	public static final String WEBAPPS_FOLDER = "webapps/DesktopCentral"
			+ File.separator;

	/**
	 * Set by getInstance; the remarks version counter and the gateway settings live on this one
	 * object, so every caller shares them.
	 */
	private static DCChatUtil chatUtilInstance = null;
	/**
	 * Gateway setup and most database helpers log here, while the chat status, cache and file
	 * helpers use chatlog.
	 */
	private static Logger logger = java.util.logging.Logger
			.getLogger("ChatGatewayLogger");
	private static Logger chatlog = java.util.logging.Logger
			.getLogger("ChatClientLogger");

	/**
	 * Name of the SyM parameter that updateChatFirewallPortStatus sets to "true" or "false".
	 */
	public static final String SHOW_CHAT_PORT_FIREWALL_EXCEPTION = "SHOW_CHAT_PORT_FIREWALL_EXCEPTION";

	public static final String VVC_MESSAGE = "SHOW_VVC_MESSAGE";

	public static final String NEW_FT_BANNER = "SHOW_TOOLS_FEATURE_BANNER";

	/**
	 * Starts true; the constructor sets it to the negation of
	 * WebServerUtil.isWebSocketGatewayEnabled, and it keeps true if that call throws.
	 */
	private boolean useNioGateway = true;
	private static final String WS_PORT = "ws.port";
	private static final String WSS_PORT = "wss.port";
	/**
	 * Both port fields are filled only on the web socket path through updateGatewayPorts; they
	 * stay 0 on the NIO path or when the settings cannot be parsed.
	 */
	private int gatewaySecurePort;
	private int gatewayNonSecurePort;
	/**
	 * Filled from LiveConnectUtil only when the NIO gateway is chosen, otherwise left at 0.
	 */
	private int nioPortStatus;
	/**
	 * Counter bumped after each successful updateChatStatusInfo. Clients send back the value they
	 * last saw, and isChangeInRemarks reports whether newer status rows exist. It lives only in
	 * memory and starts at 0 for a new instance.
	 */
	private int updatedRemarksVersion;

	/**
	 * Creates the instance on the first call, which runs the constructor's gateway checks once;
	 * later calls return the same object.
	 */
	public static DCChatUtil getInstance() {
		if (chatUtilInstance == null) {
			chatUtilInstance = new DCChatUtil();
		}
		return chatUtilInstance;
	}

	/**
	 * Picks the gateway mode once: with the NIO gateway only the port status is read, otherwise
	 * only the web socket ports. Any failure is logged and the object is still built, so unread
	 * fields keep their defaults.
	 */
	private DCChatUtil() {
		try {
			this.updatedRemarksVersion = 0;
			this.useNioGateway = !WebServerUtil.isWebSocketGatewayEnabled();
			if (useNioGateway) {
				nioPortStatus = LiveConnectUtil.getInstance()
						.getNioPortStatus();
			} else {
				updateGatewayPorts();
			}
		} catch (Exception ex) {
			logger.log(
					Level.SEVERE,
					"DCChatUtil: Exception while reading value from wsSettings Conf file... Starting with MyComputerGateway",
					ex);
		}
	}

	/**
	 * Reads the secure and non-secure gateway ports from the web server settings.
	 */
	private void updateGatewayPorts() {
		try {
			// Integer.valueOf on a missing wss.port or ws.port throws NumberFormatException, which
			// the catch logs. The secure port is set first, so a missing ws.port still leaves it
			// set: wss.port=8443 with no ws.port gives 8443 and 0.
			Properties webSettingsProps = WebServerUtil
					.getWebServerSettings(false);

			this.gatewaySecurePort = Integer.valueOf(webSettingsProps
					.getProperty(WSS_PORT));
			this.gatewayNonSecurePort = Integer.valueOf(webSettingsProps
					.getProperty(WS_PORT));

		} catch (Exception ex) {
			logger.log(
					Level.SEVERE,
					"DCChatUtil::updateGatewayPorts - Exception while updating Gateway ports",
					ex);
		}
	}

	/**
	 * True when the NIO gateway is in use, as decided once in the constructor.
	 */
	public boolean isNioGatewayEnabled() {
		return useNioGateway;
	}

	public int getGatewaySecurePort() {
		return this.gatewaySecurePort;
	}

	public int getGatewayNonSecurePort() {
		return this.gatewayNonSecurePort;
	}
	
	public int getNioPortStatus() {
		return this.nioPortStatus;
	}


	/**
	 * Method to get the chat history Folder from server data Folder
	 * 
	 * @param sessionId
	 * @param customerId
	 */
	public String getChatHistoryFolder(String sessionId, long customerId) {
		// Returns null only when the server data directory lookup throws; if directory creation
		// throws, the built path is still returned. The result ends with the separator, such as
		// <dataDir>/chat/.
		String strChatFoder = null;

		try {
			String strServerDataDir = DCMetaDataUtil.getInstance()
					.getServerDataDir(customerId);
			strChatFoder = strServerDataDir + File.separator
					+ CHAT_HISTORY_FOLDER;

			// Creates the chat folder if this directory doesnt exist.

			ApiFactory.getFileAccessAPI().createDirectory(strChatFoder);

		} catch (Exception ex) {
			logger.log(Level.INFO, "[getChatHistoryFolder] : {0}", ex);
		}
		return strChatFoder;
	}

	/**
	 * Upserts one GatewaySession row keyed by SESSION_ID: an existing row is updated, otherwise a
	 * new row is added. Every map key is written as a column name, so the keys must match
	 * GatewaySession columns. Returns false for an empty map or any failure, such as a missing or
	 * non-numeric SESSION_ID, and true once the row is stored.
	 */
	public boolean addOrUpdateSessionDetail(Map sessionDetails) {

		boolean returnValue = false;
		boolean bIsAddRow = true;
		long lParticipantId = -1;
		try {

			if (sessionDetails.isEmpty()) {
				return returnValue;
			}

			// SESSION_ID may be a Long or a numeric string, since it goes through toString; a
			// missing key throws NullPointerException, which the generic catch handles.
			long sessionId = Long.valueOf(sessionDetails.get("SESSION_ID")
					.toString());

			Criteria crit = new Criteria(
					Column.getColumn("GatewaySession", "SESSION_ID"), sessionId,
					QueryConstants.EQUAL);
			logger.log(Level.INFO, "[addOrUpdateSessionDetail] : Criteria : "
					+ crit);
			DataObject dobj = SyMUtil.getPersistence().get("GatewaySession",
					crit);
			Row row = null;

			if (dobj.isEmpty()) {
				logger.log(Level.INFO,
						"[addOrUpdateSessionDetail] : dobj Empty");
				bIsAddRow = true;
				row = new Row("GatewaySession");
				row.set("SESSION_ID", sessionId);
			} else {
				logger.log(Level.INFO, "[addOrUpdateSessionDetail] : dobj");
				row = dobj.getRow("GatewaySession");
				logger.log(Level.INFO, "[addOrUpdateSessionDetail] : rowObj"
						+ row);
				bIsAddRow = false;
			}

			// Values are copied after the lookup, so on update every supplied column overwrites
			// the stored one, SESSION_ID included.
			Iterator enume = sessionDetails.keySet().iterator();
			while (enume.hasNext()) {
				String elem = (String) enume.next();
				row.set(elem, sessionDetails.get(elem));
			}
			// Logic to calculate Time Duration in while Updating Session
			// ---- Start
			Long startTime = (Long) row.get("START_TIME");
			// Duration comes from the merged row, so a START_TIME stored earlier combines with a
			// newly supplied END_TIME. Example: START_TIME 1000 and END_TIME 6500 give 5500 ms,
			// stored as 5 seconds; a zero or negative difference stores 0. The casts need both
			// columns to hold Long values.
			Long endTime = (Long) row.get("END_TIME");
			if (startTime != null && endTime != null) {
				Long timeDurationDiff = endTime - startTime;
				Long timeDuration = 0L;
				if (timeDurationDiff > 0) {
					timeDuration = timeDurationDiff / 1000;
				}
				row.set("TIME_DURATION", timeDuration);
			}
			// ---- End
			if (bIsAddRow) {
				dobj.addRow(row);
				SyMUtil.getPersistence().add(dobj);
			} else {
				dobj.updateRow(row);
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (NumberFormatException numEx) {
			logger.log(Level.WARNING,
					"[addOrUpdateSessionDetail] : NumberFormatException : "
							+ sessionDetails + numEx);
			return returnValue;
		} catch (DataAccessException dataEx) {
			logger.log(Level.WARNING,
					"[addOrUpdateSessionDetail] : DataAccess :"
							+ sessionDetails + dataEx);
			return returnValue;
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"[addOrUpdateSessionDetail] : Exception :" + sessionDetails
							+ ex);
			return returnValue;
		}

		returnValue = true;

		return returnValue;
	}

	/**
	 * Upserts one GatewaySessionMembers row keyed by the pair PARTCIPANT_ID and SESSION_ID, using
	 * the key spelling of the table. Returns 1 when the row is stored and 0 for an empty map or
	 * any failure, including a missing or non-numeric id.
	 */
	public int addorUpdateMemberDetails(Map participantDetails) {

		int returnValue = 0;
		boolean bIsAddRow = true;

		try {

			if (participantDetails.isEmpty()) {
				return returnValue;
			}
			long lParticipantId = Long.valueOf(participantDetails.get(
					"PARTCIPANT_ID").toString());
			long lSessionId = Long.valueOf(participantDetails.get("SESSION_ID")
					.toString());
			Criteria crit = new Criteria(Column.getColumn(
					"GatewaySessionMembers", "PARTCIPANT_ID"), lParticipantId,
					QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn(
					"GatewaySessionMembers", "SESSION_ID"), lSessionId,
					QueryConstants.EQUAL));
			logger.log(Level.INFO,
					"[addorUpdateMemberDetails] : Criteria : " + crit);
			DataObject dobj = SyMUtil.getPersistence().get(
					"GatewaySessionMembers", crit);
			Row row = null;

			if (dobj.isEmpty()) {
				logger.log(Level.INFO,
						"[addorUpdateMemberDetails] : Add Member dobj is Emplty");
				bIsAddRow = true;
				row = new Row("GatewaySessionMembers");
				row.set("PARTCIPANT_ID", lParticipantId);
				row.set("SESSION_ID", lSessionId);
				bIsAddRow = true;
			} else {
				logger.log(Level.INFO, "Update Member dobj  : " + dobj);
				row = dobj.getRow("GatewaySessionMembers");
				logger.log(Level.INFO,
						"[addorUpdateMemberDetails] : Update Member rowObj  : "
								+ row);
				bIsAddRow = false;
			}

			// Every map key becomes a column value, so the map may hold only GatewaySessionMembers
			// column names; the two key columns are written again from the map.
			Iterator enume = participantDetails.keySet().iterator();
			while (enume.hasNext()) {
				String elem = (String) enume.next();
				row.set(elem, participantDetails.get(elem));
			}

			if (bIsAddRow) {
				logger.log(Level.INFO,
						"=> [addorUpdateMemberDetails] : Add Row : " + row);
				dobj.addRow(row);
				SyMUtil.getPersistence().add(dobj);
			} else {
				dobj.updateRow(row);
				SyMUtil.getPersistence().update(dobj);
			}
		} catch (NumberFormatException numEx) {
			logger.log(Level.WARNING,
					"=> [addorUpdateMemberDetails] : NumberFormatException : "
							+ participantDetails + numEx);
			return returnValue;
		} catch (DataAccessException dataEx) {
			logger.log(Level.WARNING,
					"=> [addorUpdateMemberDetails] : DataAccess :"
							+ participantDetails + dataEx);
			return returnValue;
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"=> [addorUpdateMemberDetails] : Exception :"
							+ participantDetails + ex);
			return returnValue;
		}

		returnValue = 1;

		return returnValue;
	}

	/**
	 * Returns the SESSION_PATH of the GatewaySession row, which populateChatSessionTable sets to
	 * the .html path for chatType 1 and to "--" otherwise. Returns null when no row exists or the
	 * lookup fails.
	 */
	public String getSessionPath(long lsessionId) {

		boolean returnValue = false;

		String strPath = null;

		try {

			Criteria crit = new Criteria(
					Column.getColumn("GatewaySession", "SESSION_ID"),
					lsessionId, QueryConstants.EQUAL);
			logger.log(Level.INFO, "Crit : " + crit);
			DataObject dobj = SyMUtil.getPersistence().get("GatewaySession",
					crit);
			Row row = null;

			if (dobj.isEmpty()) {
				return strPath;
			} else {

				row = dobj.getRow("GatewaySession");
				strPath = (String) row.get("SESSION_PATH");

			}

		} catch (DataAccessException dataEx) {
			logger.log(Level.WARNING,
					"=> [addorUpdateMemberDetails] : DataAccess :" + dataEx);
			return strPath;
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"=> [addorUpdateMemberDetails] : Exception :" + ex);
			return strPath;
		}

		return strPath;
	}

	/**
	 * Records that a computer took part in a chat session by inserting a ComputerChatSession row
	 * for the triple session, participant and resource. lUserResId is stored but is neither
	 * checked nor matched. Returns true both when a row is added and when one already exists, and
	 * false when any of the three ids is -1 or the lookup or insert fails.
	 */
	public boolean addComputerChatSession(long lSessionId,
			long lParticipantId, long lResourceId, long lUserResId) {
		boolean returnValue = false;

		try {

			if (lSessionId == -1 || lParticipantId == -1 || lResourceId == -1) {
				return returnValue;
			}

			Criteria crit = new Criteria(Column.getColumn(
					"ComputerChatSession", "PARTCIPANT_ID"), lParticipantId,
					QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("ComputerChatSession",
					"SESSION_ID"), lSessionId, QueryConstants.EQUAL));
			crit = crit.and(new Criteria(Column.getColumn("ComputerChatSession",
					"RESOURCE_ID"), lResourceId, QueryConstants.EQUAL));
			logger.log(Level.INFO, "Crit : " + crit);
			// The existence check queries ComputerChatSession with the criteria on its own
			// columns. The row that is added goes into the returned
			// DataObject.
			DataObject dobj = SyMUtil.getPersistence().get(
					"ComputerChatSession", crit);

			// Insert only: an existing row for the triple is left as it is, so the
			// USER_RESOURCE_ID of a repeated call is not written.
			if (dobj.isEmpty()) {
				Row row = null;
				row = new Row("ComputerChatSession");
				row.set("SESSION_ID", lSessionId);
				row.set("RESOURCE_ID", lResourceId);
				row.set("PARTCIPANT_ID", lParticipantId);
				row.set("USER_RESOURCE_ID", lUserResId);
				dobj.addRow(row);
				logger.log(Level.INFO, "[addComputerChatSession] : DataObject : "
						+ row);
				SyMUtil.getPersistence().add(dobj);
			} else {
				logger.log(Level.INFO,
						"[addComputerChatSession] : DataObject : Already avail");
			}

		} catch (NumberFormatException numEx) {
			logger.log(Level.WARNING,
					"=> [addComputerChatSession] : NumberFormatException : "
							+ numEx);
			return returnValue;
		} catch (DataAccessException dataEx) {
			logger.log(Level.WARNING,
					"=> [addComputerChatSession] : DataAccess :" + dataEx);
			return returnValue;
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"=> [addComputerChatSession] : Exception :" + ex);
			return returnValue;
		}

		returnValue = true;

		return returnValue;
	}

	/**
	 * <p>
	 * This method will populate the GateWAYSession table
	 * </p>
	 * 
	 * @param chatProps
	 */
	public void populateChatSessionTable(Properties chatProps) {
		// Builds the GatewaySession row of a new session from the chat properties and stores it
		// through addOrUpdateSessionDetail; empty properties do nothing.
		try {
			// If chat properties is empty then ignore the request
			if (!chatProps.isEmpty()) {
				// customerId, webClientMemberId and sessionId are cast to String and must be
				// numeric. chatType is read through toString, so any object whose text is an int
				// works. A missing or bad value throws and is logged by the outer catch before
				// anything is stored.
				String customerID = (String) chatProps.get("customerId");
				String webClientParticipantId = (String) chatProps
						.get("webClientMemberId");
				String sessionId = (String) chatProps.get("sessionId");
				int chatType = Integer.valueOf(chatProps.get("chatType")
						.toString());
				String sessionPath = "--";
				// Only chatType 1 gets a history file path such as
				// <dataDir>/chat/<sessionId>.html; every other type stores "--".
				if (chatType == 1) {
					sessionPath = constructPathForSessionID(sessionId,
							Long.valueOf(customerID));
				}
				Map sessionDetailsMap = new HashMap();
				sessionDetailsMap.put("SESSION_ID", Long.valueOf(sessionId));
				// START_TIME and END_TIME are both set to now, so addOrUpdateSessionDetail
				// computes a TIME_DURATION of 0 seconds unless a full second passes between the
				// two calls. On an existing row both times are replaced.
				sessionDetailsMap.put("START_TIME", System.currentTimeMillis());
				sessionDetailsMap.put("INIT_PARTICIPANT_ID",
						Long.valueOf(webClientParticipantId));
				sessionDetailsMap.put("CUSTOMER_ID", Long.valueOf(customerID));
				sessionDetailsMap.put("END_TIME", System.currentTimeMillis());
				sessionDetailsMap.put("SESSION_PATH", sessionPath);
				sessionDetailsMap.put("CHAT_TYPE", chatType);
				logger.log(
						Level.INFO,
						"[populateChatSessionTable] : Going to populate GateWaySession table with Properties : "
								+ sessionDetailsMap);
				boolean sessionAdded = addOrUpdateSessionDetail(sessionDetailsMap);
				logger.log(Level.INFO,
						"[populateChatSessionTable] : Is GateWaySession table Populated : "
								+ sessionAdded);

			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					" => [PopulateChatSessionTable] Exception : " + ex);
		}
	}

	/**
	 * Returns LOGGED_ON_USERS from the first AgentContact row of the resource. It stays an empty
	 * string when no row exists or the lookup fails, and it may be null if the column itself is
	 * null.
	 */
	public static String getLoggedOnUser(Long resId) {
		String sourceMethod = "DCChatUtil::getLoggedOnUser";
		String loggedOnUser = "";

		try {
			Criteria loggedUser = new Criteria(Column.getColumn(
					"AgentContact", "RESOURCE_ID"), resId,
					QueryConstants.EQUAL);
			DataObject lou = SyMUtil.getPersistence().get("AgentContact",
					loggedUser);
			if (lou != null && !lou.isEmpty()) {
				loggedOnUser = (String) lou.getFirstRow("AgentContact").get(
						"LOGGED_ON_USERS");
			}

		} catch (Exception ex) {
			chatlog.log(Level.WARNING,
					sourceMethod
							+ " => Exception while getting logged on User from AgentContact table.. ",
					ex);
		}

		return loggedOnUser;

	}

	/**
	 * Builds an unsaved DataObject of ten AgentRequestParams rows, each a PARAM_NAME and
	 * PARAM_VALUE pair taken from the chat properties. Values are passed as found, so a missing
	 * key gives a row with a null value. Only DataAccessException is caught, so useSsl must be
	 * present: reading its text on a missing key throws NullPointerException to the caller.
	 */
	public DataObject getChatRequestDoForNS(Properties chatDetailProps) {
		String sourceMethod = "DCChatUtil::getChatRequestDoForNs";
		int totalchatDetail = 10;
		DataObject requestDO = null;
		String gatewayPort;
		try {

			boolean useSsl = Boolean.valueOf(chatDetailProps.get("useSsl")
					.toString());
			// With SSL, the NAT port is used when it is set. String.valueOf turns a missing
			// natPort into the text "null", so both "null" and "0" fall back to gatewayPort;
			// natPort 0 with gatewayPort 8031 gives "8031". Without SSL, natPort is ignored.
			if (useSsl) {
				gatewayPort = String.valueOf(chatDetailProps.get("natPort"));
				if (gatewayPort.equals("null") || gatewayPort.equals("0")) {
					gatewayPort = String.valueOf(chatDetailProps
							.get("gatewayPort"));
				}
			} else {
				gatewayPort = String.valueOf(chatDetailProps.get("gatewayPort"));
			}

			requestDO = SyMUtil.getPersistence().constructDataObject();
			if (!chatDetailProps.isEmpty()) {
				// Set the Chat propeties for the Tab Session in
				// AgentRequestParams via DataObject
				for (int i = 0; i < totalchatDetail; i++) {
					Row chatrow = new Row("AgentRequestParams");
					switch (i) {
					case 0: {
						chatrow.set("PARAM_NAME", "MEMBER_ID");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("nativeMemberId"));
						break;
					}
					case 1: {
						chatrow.set("PARAM_NAME", "SESSION_ID");
						chatrow.set("PARAM_VALUE", chatDetailProps.get("sessionId"));
						break;
					}
					case 2: {
						chatrow.set("PARAM_NAME", "USER_NAME");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("chatJoinedName"));
						break;
					}
					case 3: {
						chatrow.set("PARAM_NAME", "CHAT_INITIATEDBY");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("chatInitiatedBy"));
						break;
					}
					case 4: {
						chatrow.set("PARAM_NAME", "PORT");
						chatrow.set("PARAM_VALUE", gatewayPort);
						break;
					}
					case 5: {
						chatrow.set("PARAM_NAME", "USER_ID");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("userId"));
						break;
					}
					case 6: {
						chatrow.set("PARAM_NAME", "IS_NIO_GATEWAY_ENABLED");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("isNioGatewayEnabled"));
						break;
					}
					case 7: {
						chatrow.set("PARAM_NAME", "USE_SSL");
						// Stores the parsed flag as "true" or "false", so any useSsl text other
						// than true, in any case, becomes "false".
						chatrow.set("PARAM_VALUE", String.valueOf(useSsl));
						break;
					}
					case 8: {
						chatrow.set("PARAM_NAME", "CHAT_TYPE");
						chatrow.set("PARAM_VALUE", chatDetailProps.get("chatType"));
						break;
					}
					case 9: {
						chatrow.set("PARAM_NAME", "LOG_LEVEL");
						chatrow.set("PARAM_VALUE",
								chatDetailProps.get("serverLogLevel"));
						break;
					}

					default: {
						break;
					}
					}
					requestDO.addRow(chatrow);
				}
			}
		} catch (DataAccessException ex) {
			chatlog.log(Level.WARNING, sourceMethod + " - Exception :" + ex);
		}
		return requestDO;

	}

	// this method convert the current system calendar to String in the format
	// "HH:mm:ss"
	public static String timeinString() {
		// Formats the current local time as HH:mm:ss, such as 14:05:09. updateChatStatusInfo
		// stores this as REMARKS_ARGS for a disconnect, and getRenderableRemarks recognizes it
		// because it holds only digits and colons.
		String timeformat = "HH:mm:ss";
		SimpleDateFormat dateFormatObj = new SimpleDateFormat(timeformat);
		Calendar time = Calendar.getInstance();
		return dateFormatObj.format(time.getTime());

	}

	/**
	 * Builds the history file path without creating anything: data dir D and session 55 give D +
	 * separator + "chat" + separator + "55.html". This is the same file that
	 * getChatHistoryForSession reads.
	 */
	public String constructPathForSessionID(String sessionId, Long custId) {
		String server_home = DCMetaDataUtil.getInstance().getServerDataDir(
				custId);
		String sessionPath = server_home + File.separator
				+ CHAT_HISTORY_FOLDER + sessionId + ".html";
		return sessionPath;
	}

	/*
	 * This method used to update the Chat Connection Status information
	 * (Status, Time, Remarks) for users
	 */
	public boolean updateChatStatusInfo(HashMap chatStatusDetail) {

		// Upserts the last chat status of a user in ChatLastStatusInfo, keyed by USER_RESOURCE_ID.
		// It then records the tool action time for the computer, refreshes the cache entry and the
		// logged-on users for the statuses listed below, and bumps the remarks version. Returns
		// false for an empty map or any failure.
		boolean returnValue = false;

		boolean bIsAddRow = true;

		Long lLastChatPerformedAt = 0L;
		String lastChatInitiatedBy = "--";
		String remarksArgs = null;

		try {

			if (chatStatusDetail.isEmpty()) {
				return returnValue;
			}

			// Required keys are RESOURCE_ID, USER_RESOURCE_ID, NAME, REMARKS, INITIATOR_NAME,
			// STATUS_CODE and ACTIVE_LOGGED_ON_USERS. A missing one throws NullPointerException,
			// caught below, so nothing is written. REMARKS must be present even though the stored
			// remarks come from getRemarksForStatus.
			long lResId = Long.valueOf(chatStatusDetail.get("RESOURCE_ID").toString());
			long lUserId = Long.valueOf(chatStatusDetail.get("USER_RESOURCE_ID")
					.toString());
			// Name of the RESOURCE_TYPE 2 Resource row with this id, or null when none is found;
			// string joining below then writes it as "null".
			String loUserName = getUserNameForResId(lUserId);
			String computerName = chatStatusDetail.get("NAME").toString();
			String remarks = chatStatusDetail.get("REMARKS").toString();
			String userName = chatStatusDetail.get("INITIATOR_NAME").toString();
			Integer chatStatus = Integer.parseInt(chatStatusDetail.get(
					"STATUS_CODE").toString());
			String activelou = chatStatusDetail.get("ACTIVE_LOGGED_ON_USERS")
					.toString();
			Criteria crit = new Criteria(Column.getColumn(
					"ChatLastStatusInfo", "USER_RESOURCE_ID"),
					lUserId, QueryConstants.EQUAL);

			chatlog.log(Level.FINE, "Crit : " + crit);
			DataObject dobj = SyMUtil.getPersistence().get(
					"ChatLastStatusInfo", crit);
			Row row = null;

			if (dobj.isEmpty()) {
				row = new Row("ChatLastStatusInfo");
			} else {
				row = dobj.getRow("ChatLastStatusInfo");
				bIsAddRow = false;
			}

			lLastChatPerformedAt = System.currentTimeMillis();
			lastChatInitiatedBy = userName;
			// Remark keys and their arguments are chosen here. Arguments are joined with "@@@":
			// user u1, computer pc1 and active users u2 give "u1@@@pc1@@@u2". The disconnect
			// argument is the current HH:mm:ss time, and codes 100 and 101 take the user name
			// alone. Every other code stores null arguments.
			remarks = getRemarksForStatus(chatStatus);
			if (chatStatus == MessageConstants.USER_NOT_IN_ACTIVE_CODE) {
				remarks = "dc.chat.user_notActive_remarks";
				remarksArgs = loUserName + "@@@" + computerName + "@@@"
						+ activelou;
			} else if (chatStatus == MessageConstants.CHAT_DISCONNECT_CODE) {
				remarks = "dc.chat.session_disconnected_remarks";
				remarksArgs = timeinString();
			} else if (chatStatus == 100
					|| chatStatus == 101) {
				remarksArgs = loUserName;
			}

			row.set("USER_RESOURCE_ID", lUserId);
			row.set("CHAT_STATUS", chatStatus);
			row.set("LAST_CHAT_INITIATED_BY", lastChatInitiatedBy);
			row.set("REMARKS", remarks);
			row.set("REMARKS_ARGS", remarksArgs);// arguments used to complete
			// the remarks message
			// The last performed time is not updated for the disconnected
			// status.
			if (chatStatus != MessageConstants.CHAT_DISCONNECT_CODE) {
				row.set("LAST_CHAT_PERFORMED_AT", lLastChatPerformedAt);
			}

			// Uses the computer RESOURCE_ID rather than the user id, with the same timestamp as
			// the status row. It runs before the row is saved, so it has already happened if the
			// save then fails.
			ToolsCommonUtil.getInstance().setToolsActionStatus(lResId,
					2, lLastChatPerformedAt);

			chatlog.log(Level.INFO, "Status Info Table Updated for ResID ("
					+ lUserId + ") with Status : " + chatStatus + ", Remarks : "
					+ remarks);
			chatlog.log(Level.FINE, "DataObject : " + row);

			if (bIsAddRow) {
				dobj.addRow(row);
				SyMUtil.getPersistence().add(dobj);

			} else {
				dobj.updateRow(row);
				SyMUtil.getPersistence().update(dobj);
			}
			// Only these statuses reach the cache and the logged-on-user update.
			// CHAT_DISCONNECT_CODE, EM_REMOVE_SESSION and codes 100 to 110 are stored in the table
			// but not cached; the switch in getRemarksForStatus guarantees none of them equals a
			// listed constant. The row is already saved, so a failure here, such as a missing
			// SESSION_ID, returns false with the row kept.
			if (chatStatus == MessageConstants.SUCCESS_CODE || chatStatus == MessageConstants.FAILED_CODE
					|| chatStatus == MessageConstants.USER_NOT_IN_ACTIVE_CODE
					|| chatStatus == MessageConstants.NO_LOGGEDON_USER_CODE
					|| chatStatus == MessageConstants.EM_INITIATE_CHAT
					|| chatStatus == MessageConstants.EM_NIO_DISABLED
					|| chatStatus == MessageConstants.NO_ACTIVE_LOGGEDON_USER_CODE
					|| chatStatus == MessageConstants.CONNECTION_STATUS_TIMEOUT_CODE
					|| chatStatus == MessageConstants.EM_RDS_CHAT_INITATED
					|| chatStatus == MessageConstants.EM_RDS_CHAT_DISCONNECT)

			{
				// creating map with resource Id and status
				String strSessionUsrResId = chatStatusDetail.get(
						"USER_RESOURCE_ID").toString()
						+ chatStatusDetail.get("SESSION_ID").toString();
				updateChatStatusinCache(chatStatus, strSessionUsrResId,
						chatStatusDetail);

				// No need to update agent contact table when status is 7
				if (chatStatus != MessageConstants.CONNECTION_STATUS_TIMEOUT_CODE) {
					updateLoggedOnUser(chatStatusDetail);
				}
			}

			chatlog.log(Level.INFO,
					"UpdateChatStatusInfo method Ends Here... ");

			// Bumped only after every step has succeeded; isChangeInRemarks compares client
			// versions against this value.
			updatedRemarksVersion = updatedRemarksVersion + 1;

		} catch (NumberFormatException numEx) {
			chatlog.log(Level.INFO, "Exception" + chatStatusDetail, numEx);
			return returnValue;
		} catch (DataAccessException dataEx) {
			chatlog.log(Level.INFO, "Exception" + chatStatusDetail, dataEx);
			return returnValue;
		} catch (Exception ex) {
			chatlog.log(Level.INFO, "Exception" + chatStatusDetail, ex);
			return returnValue;
		}

		returnValue = true;

		return returnValue;
	}

	/**
	 * chat status according to the error codes
	 */
	public String getRemarksForStatus(int iStatusCode) {

		// Maps a status code to an i18n remark key, or to an empty string for an unknown code.
		// Case labels are compile-time constants and must differ, so the MessageConstants and
		// ErrorCodeConstants values here cannot equal 100 to 110 or each other. SUCCESS_CODE and
		// EM_INITIATE_CHAT share a key, as do FAILED_CODE and CONNECTION_STATUS_TIMEOUT_CODE.
		String strRemarks = "";

		switch (iStatusCode) {
		case MessageConstants.SUCCESS_CODE: {
			strRemarks = "dc.chat.chat_initiated_remarks";
			break;
		}
		case MessageConstants.FAILED_CODE: {
			strRemarks = "dc.chat.chat_timedout_remarks";
			break;
		}
		case MessageConstants.USER_NOT_IN_ACTIVE_CODE: {
			strRemarks = "dc.chat.sel_user_not_active";
			break;
		}
		case MessageConstants.NO_LOGGEDON_USER_CODE: {
			strRemarks = "dc.chat.no_lou_remarks";
			break;
		}
		case MessageConstants.EM_INITIATE_CHAT: {
			strRemarks = "dc.chat.chat_initiated_remarks";
			break;
		}
		case MessageConstants.EM_NIO_DISABLED: {
			strRemarks = "dc.chat.chat_niodisabled_remarks";
			break;
		}
		case MessageConstants.NO_ACTIVE_LOGGEDON_USER_CODE: {
			strRemarks = "dc.chat.noActive_lou_remarks";
			break;
		}
		case MessageConstants.CONNECTION_STATUS_TIMEOUT_CODE: {
			strRemarks = "dc.chat.chat_timedout_remarks";
			break;
		}
		case MessageConstants.EM_REMOVE_SESSION: {
			strRemarks = "dc.chat.session_removed_remarks";
			break;
		}
		case MessageConstants.CHAT_DISCONNECT_CODE: {
			// Callers may override this key: updateChatStatusInfo always swaps in
			// dc.chat.session_disconnected_remarks, and addChatActionLogViewerEntry swaps in a
			// per-type key for chatType 1 to 3.
			strRemarks = "dc.chat.session_disconnected";
			break;
		}
		case MessageConstants.EM_RDS_CHAT_INITATED: {
			strRemarks = "dc.chat.rdsChatInitiated_remarks";
			break;
		}
		case MessageConstants.EM_RDS_CHAT_DISCONNECT: {
			strRemarks = "dc.chat.rdsChatdisconnected_remarks";
			break;
		}
		case 100: {
			// Codes 100 to 110 select dc.call keys; 104, for example, gives
			// dc.call.signal_port_in_use.
			strRemarks = "dc.call.opponent.call_rejected";
			break;
		}
		case 101: {
			strRemarks = "dc.call.opponent.call_missed";
			break;
		}
		case 102: {
			strRemarks = "dc.call.opponent.no_compatible_browser_found";
			break;
		}
		case 103: {
			strRemarks = "dc.call.participant.connection_timed_out";
			break;
		}
		case 104: {
			strRemarks = "dc.call.signal_port_in_use";
			break;
		}
		case 105: {
			strRemarks = "dc.call.signal_port_blocked";
			break;
		}
		case 106: {
			strRemarks = "dc.call.signal_port_not_reachable";
			break;
		}
		case 107: {
			strRemarks = "dc.call.session.idle_timeout";
			break;
		}
		case 108: {
			strRemarks = "dc.call.call_interrupted";
			break;
		}
		case 109: {
			strRemarks = "dc.call.caller.incompatible_browser";
			break;
		}
		case 110: {
			strRemarks = "dc.call.agent.signal_port_not_reachable";
			break;
		}
		case ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE: {
			strRemarks = "dc.common.AGENT_NOT_REACHABLE";
			break;
		}
		case ErrorCodeConstants.AGENT_VERSION_NOT_COMPATIBLE_CODE: {
			strRemarks = "dc.common.AGENT_VER_INCOMPATIBLE";
			break;
		}

		default: {

			break;
		}
		}
		return strRemarks;
	}

	/**
	 * Function to get CHAT_REMARKS column value for the user.
	 * Returns an empty map if no record is found.
	 * 
	 * @param resourceId
	 * @return
	 */
	public Map<String, String> getChatStatusForResourceId(final Long resourceId) {

		// Finds the newest status row among the users mapped to the computer and turns it into
		// display data: CHAT_REMARKS rendered through getRenderableRemarks, IS_ERROR, and KB_URL
		// when one is linked. Returns an empty map when no mapped user has a status row or the
		// query fails.
		final String sourceMethod = "DCChatUtil::getChatStatusForResourceId";
		final Map<String, String> chatRemarksMap = new HashMap<>();
		Connection conn = null;
		try {
			final SelectQuery selectQuery = new SelectQueryImpl(
					Table.getTable("UserComputerMappingRel"));
			final Criteria criteria = new Criteria(Column.getColumn(
					"UserComputerMappingRel", "COMPUTER_RESOURCE_ID"),
					resourceId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);

			final Join chatStatusJoin = new Join("UserComputerMappingRel",
					"ChatLastStatusInfo", new String[] { "USER_RESOURCE_ID" },
					new String[] { "USER_RESOURCE_ID" }, Join.INNER_JOIN);

			// The left join keeps status rows that have no ErrorCodeToKBUrl entry; KB_URL is then
			// null and is left out of the result.
			final Join errorCodeJoin = new Join("ChatLastStatusInfo",
					"ErrorCodeToKBUrl", new String[] { "CHAT_STATUS" },
					new String[] { "ERROR_CODE" }, Join.LEFT_JOIN);

			selectQuery.addJoin(chatStatusJoin);
			selectQuery.addJoin(errorCodeJoin);

			selectQuery.addSelectColumn(Column.getColumn("ChatLastStatusInfo",
					"REMARKS"));
			selectQuery.addSelectColumn(Column.getColumn("ChatLastStatusInfo",
					"REMARKS_ARGS"));
			selectQuery.addSelectColumn(Column.getColumn("ChatLastStatusInfo",
					"LAST_CHAT_PERFORMED_AT"));
			selectQuery.addSelectColumn(Column.getColumn("ChatLastStatusInfo",
					"CHAT_STATUS"));
			selectQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl",
					"KB_URL"));

			// A descending sort plus Range(1, 1) limits the result to the row with the latest
			// LAST_CHAT_PERFORMED_AT. When several users are mapped to the computer, only the most
			// recent status is shown.
			final SortColumn sortLastUpdatedTime = new SortColumn(
					Column.getColumn("ChatLastStatusInfo",
							"LAST_CHAT_PERFORMED_AT"), false);
			selectQuery.addSortColumn(sortLastUpdatedTime);
			final Range range = new Range(1, 1);
			selectQuery.setRange(range);
			
			conn = RelationalAPI.getInstance().getConnection();
			final DataSet statusDataSet = RelationalAPI.getInstance()
					.executeQuery(selectQuery, conn);

			if (statusDataSet.next()) {
				final String remarks = (String) statusDataSet
						.getValue("REMARKS");
				final String remarksArgs = (String) statusDataSet
						.getValue("REMARKS_ARGS");
				// A null REMARKS leaves CHAT_REMARKS out of the map, while IS_ERROR is still set.
				if (remarks != null) {
					String renderableRemarks = getRenderableRemarks(remarks,
							remarksArgs);
					chatRemarksMap.put("CHAT_REMARKS", renderableRemarks);
				}

				Integer chatStatus = (Integer) statusDataSet
						.getValue("CHAT_STATUS");
				// A null status is treated as 0 before the comparison below.
				if (chatStatus == null) {
					chatStatus = 0;
				}
				// IS_ERROR is "true" only for RESOURCE_NOT_REACHABLE_CODE,
				// AGENT_VERSION_NOT_COMPATIBLE_CODE and USER_NOT_IN_ACTIVE_CODE; every other
				// status gives "false".
				if (chatStatus == ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE
						|| chatStatus == ErrorCodeConstants.AGENT_VERSION_NOT_COMPATIBLE_CODE
						|| chatStatus == MessageConstants.USER_NOT_IN_ACTIVE_CODE) {

					chatRemarksMap.put("IS_ERROR", String.valueOf(Boolean.TRUE));
				} else {
					chatRemarksMap.put("IS_ERROR", String.valueOf(Boolean.FALSE));
				}

				String kbUrl = (String) statusDataSet.getValue("KB_URL");
				// An empty URL or "--" counts as no link.
				if (kbUrl != null && !kbUrl.equals("") && !kbUrl.equals("--")) {
					chatRemarksMap.put("KB_URL", kbUrl);
				}

			}
			chatlog.log(Level.FINE,
					"{0}Chat remarks for resource ID: {1} -> {2}", new Object[] {
							sourceMethod, resourceId, chatRemarksMap });

		} catch (SQLException | QueryConstructionException | ParseException ex) {
			chatlog.log(Level.SEVERE, sourceMethod
					+ "Exception while fetching chat status info", ex);
		}
		finally {
			// The connection taken from RelationalAPI is closed here on every path, and a close
			// failure is only logged. The catch above covers only the three listed checked
			// exceptions, so any runtime exception propagates after the close.
			try {
				if (conn != null ) {
					conn.close();
				}
			} catch (SQLException ex) {
				logger.log(Level.SEVERE, sourceMethod
						+ "Exception while closing db connection", ex);
			}
		}
		return chatRemarksMap;
	}

	/**
	 * Fills a remark key with its arguments through I18NUtil.transformRemarks. Arguments with no
	 * "@@@" and no letters are read as an HH:mm:ss time from timeinString. They are parsed against
	 * today's date and formatted with Utils.getEventTime, and the Utils.getEventDate text for the
	 * same instant is removed. A user name such as u1 contains letters and passes through
	 * unchanged. Text that fits neither form makes parse throw ParseException to the caller.
	 */
	public String getRenderableRemarks(String remarks, String remarksArgs)
			throws ParseException {

		if (remarksArgs != null && !remarksArgs.contains("@@@")
				&& !remarksArgs.matches(".*[a-zA-Z].*")) {

			SimpleDateFormat f = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
			SimpleDateFormat f1 = new SimpleDateFormat("dd:MM:yyyy");
			// The stored text holds no date, so it is always placed on the current day: "14:05:09"
			// becomes today at 14:05:09.
			String currentDate = f1.format(System.currentTimeMillis());

			Date d = f.parse(currentDate + " " + remarksArgs);
			long milliseconds = d.getTime();

			remarksArgs = Utils.getEventTime(Long.valueOf(milliseconds));
			remarksArgs = remarksArgs.replace(Utils.getEventDate(Long
					.valueOf(milliseconds)), "");

		}
		String renderableRemarks = I18NUtil.transformRemarks(remarks,
				remarksArgs);
		return renderableRemarks;

	}

	/**
	 * Removes one session-user entry from the cached status map and writes the map back; nothing
	 * is written when the map is empty. An absent key still rewrites the unchanged map. Errors are
	 * logged and swallowed here.
	 */
	public void clearChatStatusFromCache(String strSesresId) throws Exception {

		String sourceMethod = "DCChatUtil::clearChatStatusFromCache";
		try {

			chatlog.log(Level.INFO, sourceMethod+" -> ResourceId to be cleared : "+ strSesresId);

			// Reading the existing status Map from cache and removing the
			// given entry from it.

			List resourceIdList = new ArrayList();

			HashMap chatStatusHash = this.getChatStatusFromCache();
			String status = null;

			if (!chatStatusHash.isEmpty()) {
				chatlog.log(Level.FINEST,
						sourceMethod + " -> The resourceId-status hash is : "
								+ status);
				if (chatStatusHash.containsKey(strSesresId)) {
					chatStatusHash.remove(strSesresId);
					chatlog.log(Level.FINE,
							sourceMethod + " -> The status for the resource ID "
									+ strSesresId);

				}

				this.setChatStatusToCache(chatStatusHash);
			}

		} catch (Exception exp) {
			chatlog.log(
					Level.WARNING,
					sourceMethod
							+ " -> Caught exception while clearing resId-status from cache : ",
							exp);
		}

	}

	/**
	 * Returns the cached status as text for a key built as USER_RESOURCE_ID followed by
	 * SESSION_ID. Returns null when the key is absent, the map is empty or reading fails.
	 */
	public String getChatStatusfromCache(String strSesResId) throws Exception {
		String sourceMethod = "DCChatUtil::getChatStatusfromCache";
		try {
			HashMap chatStatusHash = this.getChatStatusFromCache();
			String chatStatus = null;

			if (!chatStatusHash.isEmpty()) {
				chatlog.log(Level.FINEST,
						sourceMethod + "ChatStatus hash is : " + chatStatusHash);

				if (chatStatusHash.containsKey(strSesResId)) {

					HashMap chatChaheMap = (HashMap) chatStatusHash
							.get(strSesResId);
					chatStatus = chatChaheMap.get("chatStatus").toString();
				}
			}
			chatlog.log(Level.FINE,
					sourceMethod + "Chat Status for the resource ID "
							+ strSesResId + " is : " + chatStatus);
			return chatStatus;// Returns the status value from resource ID to
			// status map.

		} catch (Exception exp) {
			chatlog.log(
					Level.WARNING,
					sourceMethod
					+ " -> Caught exception while Getting chat Status from cache : ",
					exp);
			return null;
		}

	}

	/**
	 * Reads ACTIVE_LOGGED_ON_USERS from the detail map that updateChatStatusInfo stored under the
	 * same key. Returns null when it is absent or on any failure, including a value that is not a
	 * String.
	 */
	public String getChatActiveLoggedOnUserFromCache(String strSesResId)
			throws Exception {
		String sourceMethod = "DCChatUtil::getChatStatusfromCache";
		try {
			HashMap chatStatusHash = this.getChatStatusFromCache();
			String activelou = null;

			if (!chatStatusHash.isEmpty()) {
				chatlog.log(Level.FINEST,
						sourceMethod + "ChatStatus hash is : " + chatStatusHash);

				if (chatStatusHash.containsKey(strSesResId)) {
					HashMap chatChaheMap = (HashMap) chatStatusHash
							.get(strSesResId);
					HashMap chatStatusDetails = (HashMap) chatChaheMap
							.get("chatStatusDetail");
					activelou = (String) chatStatusDetails
							.get("ACTIVE_LOGGED_ON_USERS");
				}
			}

			chatlog.log(Level.FINE, sourceMethod
					+ "Chat Status for the resource ID " + strSesResId
					+ " activelou is : " + activelou);
			return activelou;

		} catch (Exception exp) {
			chatlog.log(
					Level.WARNING,
					sourceMethod
					+ " -> Caught exception while Getting chat Status from cache : ",
					exp);
			return null;
		}

	}

	/**
	 * Returns the map held in the cache under CHAT_CONNECTION_STATUS, or a new empty map when
	 * nothing is cached. Callers change the returned map and then store it with
	 * setChatStatusToCache, so every update rewrites the whole map.
	 */
	private HashMap getChatStatusFromCache() throws Exception {

		HashMap chatStatusHash = new HashMap();

		Object chatStatusDetailsObj = ApiFactory.getCacheAccessAPI().getCache(
				"CHAT_CONNECTION_STATUS");

		if (chatStatusDetailsObj != null) {
			chatStatusHash = (HashMap) chatStatusDetailsObj;
		}

		chatlog.log(Level.FINE,
				"DCChatUtil::getChatStatusFromCache -> chatStatusHash : "
						+ chatStatusHash);

		return chatStatusHash;
	}

	/**
	 * Replaces the cached map as a whole, under the same key that getChatStatusFromCache reads.
	 */
	private void setChatStatusToCache(HashMap chatStatusDetailsHash) {

		chatlog.log(Level.FINE,
				"DCChatUtil::setChatStatusToCache -> chatStatusDetailsHash : "
						+ chatStatusDetailsHash);

		ApiFactory.getCacheAccessAPI().putCache("CHAT_CONNECTION_STATUS",
				chatStatusDetailsHash);

	}

	/**
	 * Logs chat request details in the action log viewer.
	 *
	 * @param chatType
	 * @param resourceID
	 * @param userName
	 * @param loggedOnUser
	 * @param computerName
	 * @param domainName
	 * @param reasonMessage
	 * @param statusCode
	 * @param custId
	 */
	public void addChatActionLogViewerEntry(int chatType, long resourceID,
			String userName, String loggedOnUser, String computerName,
			String domainName, String reasonMessage, int statusCode, Long custId) {

		// Chooses a remark key and arguments from the status and chat type, then adds one event
		// through DCEventLogUtil with the computer details in resMap. Failures are only logged.
		String strRemarks = "";
		String remarksArgs = null;
		int iEventConst = EventConstant.CHAT_ACTION;

		try {
			HashMap resMap = new HashMap();

			resMap.put("resourceID", resourceID);
			resMap.put("computerName", computerName);
			resMap.put("domainName", domainName);
			resMap.put("reasonMessage", reasonMessage);

			// The default key comes from getRemarksForStatus, and the branches below override it.
			// chatType 1, 2 and 3 pick the chat, voice and video keys; any other type keeps the
			// default.
			strRemarks = getRemarksForStatus(statusCode);
			if ((statusCode == MessageConstants.SUCCESS_CODE)) {

				// Remarks if user initiates the operation successfully.

				if (chatType == 1) {
					strRemarks = "dc.chat.chat_init_success_event";
				} else if (chatType == 2) {
					strRemarks = "dc.chat.voice_init_success_event";
				} else if (chatType == 3) {
					strRemarks = "dc.chat.video_init_success_event";
				}
				// Arguments are the logged-on user, then the initiator, joined with "@@@": u1 and
				// admin give "u1@@@admin".
				remarksArgs = loggedOnUser + "@@@" + userName;

			} else if ((statusCode == MessageConstants.CHAT_DISCONNECT_CODE)) {

				// Remarks if user disconnect the operation successfully.

				if (chatType == 1) {
					strRemarks = "dc.chat.chat_discon_success_event";
				} else if (chatType == 2) {
					strRemarks = "dc.chat.voice_discon_success_event";
				} else if (chatType == 3) {
					strRemarks = "dc.chat.video_discon_success_event";
				}
				remarksArgs = loggedOnUser + "@@@" + userName;

			} else if ((statusCode == 2)) {

				// Remarks if chat operation failed because the selected user
				// is not active

				remarksArgs = loggedOnUser;

			} else if ((statusCode == ErrorCodeConstants.RESOURCE_NOT_REACHABLE_CODE)) {

				// Remarks if chat operation failed due to agent Not reachable

				strRemarks = "dc.chat.agent_not_reach";
				// The not-reachable and incompatible-version branches pass only the logged-on
				// user, as does the literal status 2 branch above, which also keeps the default
				// key.
				remarksArgs = loggedOnUser;

			} else if ((statusCode == ErrorCodeConstants.AGENT_VERSION_NOT_COMPATIBLE_CODE)) {

				// Remarks if chat operation failed due to agent version
				// incompatible

				strRemarks = "dc.chat.agent_ver_incomp";
				remarksArgs = loggedOnUser;

			} else if ((statusCode == 1)) {

				// Remarks if voice/video operation failed due to chat time out

				if (chatType == 2) {
					// Literal status 1 with chatType 2 or 3 picks the failed keys; chatType 1
					// keeps the default key but still gets both arguments.
					strRemarks = "dc.chat.voice_failed_event";
				} else if (chatType == 3) {
					strRemarks = "dc.chat.video_failed_event";
				}
				remarksArgs = loggedOnUser + "@@@" + userName;

			}

			// Statuses 0, 4, 8, 10, 12 and 13 are logged as CHAT_ACTION and all others as
			// CHAT_ACTION_FAILED. The event type does not depend on which remark branch ran above.
			if ((statusCode == 0) || (statusCode == 4)
					|| (statusCode == 8)
					|| (statusCode == 10)
					|| (statusCode == 12)
					|| (statusCode == 13)) {

				iEventConst = EventConstant.CHAT_ACTION;

			} else {

				iEventConst = EventConstant.CHAT_ACTION_FAILED;

			}

			DCEventLogUtil.getInstance().addEvent(iEventConst, userName,
					resMap, strRemarks, remarksArgs, true, custId);

		} catch (Exception e) {
			chatlog.log(Level.WARNING,
					"Exception while adding entry for actionlogviewer : ", e);
		}
	}

	/**
	 * Creates or replaces the entry for the key, storing the status and the full detail map, then
	 * writes the whole map back. Unlike the getters, this method lets cache exceptions reach the
	 * caller; in updateChatStatusInfo they land in its catch and make it return false.
	 */
	public void updateChatStatusinCache(Integer status, String sessionResId,
			HashMap chatStatusDetail) throws Exception {
		String sourceMethod = "DCChatUtil::updateChatStatusinCache";
		chatlog.log(Level.FINE, sourceMethod + " status : " + status);
		HashMap chatStatusHash = this.getChatStatusFromCache();
		HashMap sessionCacheMap = (HashMap) chatStatusHash.get(sessionResId);
		if (sessionCacheMap == null) {
			sessionCacheMap = new HashMap();
		}
		sessionCacheMap.put("chatStatus", status);
		sessionCacheMap.put("chatStatusDetail", chatStatusDetail);
		chatStatusHash.put(sessionResId, sessionCacheMap);
		this.setChatStatusToCache(chatStatusHash);
	}

	/**
	 * Returns the USER_ID of the AaaLogin row with the given NAME, or null when none exists or the
	 * lookup fails.
	 */
	public Long getLoginUserIdFromDB(String loginUserName) {
		Long userId = null;
		try {
			String tableName = "AaaLogin";
			Criteria criteria = new Criteria(Column.getColumn(tableName, "NAME"), loginUserName, QueryConstants.EQUAL);
			DataObject loginDo = SyMUtil.getPersistence().get(tableName,criteria);
			if (!loginDo.isEmpty())
			{
				Row loginRow = loginDo.getFirstRow(tableName);
				userId = (Long)loginRow.get("USER_ID");
			}

		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return userId;
	}


	/**
	 * Refreshes logged-on user data from a status map. Only when LOGGED_ON_USERS is set and not
	 * "--" does it update AgentContact and pass RESOURCE_ID, CUSTOMER_ID, NAME,
	 * DOMAIN_NETBIOS_NAME, LOGGED_ON_USERS and, when set, DN_LOGGED_ON_USERS to
	 * AgentStatusUpdator. Properties rejects null values, so a missing NAME or DOMAIN_NETBIOS_NAME
	 * throws before any update and is only logged.
	 */
	public void updateLoggedOnUser(HashMap chatStatusProp)
	{
		Long resourceId = null;
		try
		{
			chatlog.log(Level.INFO," Going to update UserComputerMappingRel and Agent Contact : " +chatStatusProp);
			resourceId = Long.valueOf(chatStatusProp.get("RESOURCE_ID").toString());
			Long customerId = Long.valueOf(chatStatusProp.get("CUSTOMER_ID").toString());
			String dnloggedOnUsers = (String) chatStatusProp.get("DN_LOGGED_ON_USERS");
			String loggedOnUsers = (String) chatStatusProp.get("LOGGED_ON_USERS");

			Properties props = new Properties();
			props.put("RESOURCE_ID",resourceId);
			props.put("CUSTOMER_ID",customerId);
			props.put("NAME",(String)chatStatusProp.get("NAME"));
			props.put("DOMAIN_NETBIOS_NAME", (String)chatStatusProp.get("DOMAIN_NETBIOS_NAME"));

			if(loggedOnUsers != null && !loggedOnUsers.equals("") && !loggedOnUsers.equals("--"))
			{
				props.put("LOGGED_ON_USERS",loggedOnUsers);
				chatlog.log(Level.INFO," Updating LoggedOnUser in Agent Contact : " +chatStatusProp);
				updateLoggedOnUser(resourceId,loggedOnUsers);
				chatlog.log(Level.INFO," Updating LoggedOnUsers in UserComputerMappingRel : " +props);
				if(dnloggedOnUsers != null && !dnloggedOnUsers.equals("") && !dnloggedOnUsers.equals("--"))
				{
					props.put("DN_LOGGED_ON_USERS",dnloggedOnUsers);
				}
				com.adventnet.sym.server.agent.AgentStatusUpdator.getInstance().addUserComputerMappingInfo(props);
			}

		}
		catch (Exception ex) {
			chatlog.log(
					Level.SEVERE,
					" Exception while trying to update the agent contact and mapping table for resource id "
							+ resourceId, ex);
		}

	}

	/**
	 * Sets LOGGED_ON_USERS on the first AgentContact row of the resource, or adds a new row with
	 * only RESOURCE_ID and LOGGED_ON_USERS when none exists. Failures are only logged.
	 */
	public void updateLoggedOnUser(Long resourceId,String loggedOnUser)
	{

		Criteria cRes = new Criteria(new Column("AgentContact", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL);

		try
		{
			DataObject DO = SyMUtil.getPersistence().get("AgentContact",cRes);
			chatlog.log(Level.INFO,"Updating Logged On User in Agent Contact for RES Id : "+resourceId+" USERNAME : "+loggedOnUser);
			if(DO != null && !DO.isEmpty())
			{
				Row agentRow = DO.getFirstRow("AgentContact");
				agentRow.set("LOGGED_ON_USERS",loggedOnUser);
				DO.updateRow(agentRow);
				SyMUtil.getPersistence().update(DO);
			}
			else
			{
				Row agentRow = new Row("AgentContact");
				agentRow.set("RESOURCE_ID",resourceId);
				agentRow.set("LOGGED_ON_USERS",loggedOnUser);
				DO.addRow(agentRow);
				SyMUtil.getPersistence().add(DO);
			}

		}
		catch (Exception ex) {
			chatlog.log(
					Level.SEVERE,
					" Exception while trying to update the agent contact for resource id"
							+ resourceId, ex);
		}
	}

	/**
	 * Turns a file path into a server-data relative path for URLs: the canonical path is cut at
	 * the first "server-data" and backslashes become slashes, so x\server-data\1\chat\55.html
	 * gives "server-data/1/chat/55.html". The path must contain server-data, or substring(-1)
	 * throws StringIndexOutOfBoundsException, which is not caught here. Returns null only on
	 * IOException.
	 */
	public String getExactHtmlFilePath(String htmlFilePath) {
		try {

			File chatHtmlFile = new File(htmlFilePath);
			htmlFilePath = chatHtmlFile.getCanonicalPath();
			htmlFilePath = htmlFilePath.substring(htmlFilePath
					.indexOf("server-data"));
			htmlFilePath = htmlFilePath.replaceAll("\\\\", "/");

			return htmlFilePath;

		} catch (IOException ex) {
			chatlog.log(Level.WARNING,
					" Caught exception while Getting htmlPath : ", ex);
		}
		return null;
	}

	/**
	 * Gives the same result as getExactHtmlFilePath, except that any thrown exception, such as a
	 * path without server-data, is logged and gives an empty string. An IOException inside still
	 * gives null.
	 */
	public String getFilePathAsURL(final String filepath) {

		String path = "";
		try {
			path = getExactHtmlFilePath(filepath);
			chatlog.log(Level.FINE, "GetFilePathAsURL :" + path);
		} catch (Exception ex) {
			chatlog.log(Level.WARNING,
					" [getFilePathAsURL] Caught exception while Getting htmlPath : ",
					ex);
		}

		return path;
	}

	/**
	 * Checks whether the chat file exists under the web application folder by appending the
	 * server-data relative path to the canonical server.home plus WEBAPPS_FOLDER. Only IOException
	 * is caught, so a path without server-data, or an unset server.home property, throws to the
	 * caller.
	 */
	public boolean isHtmlFileExists(final String filePath) {
		boolean isExists = false;

		try {
			final String htmlFilePath = getExactHtmlFilePath(filePath);
			String serverHome = new File(System.getProperty("server.home"))
					.getCanonicalPath();
			String fname = serverHome + File.separator + WEBAPPS_FOLDER
					+ htmlFilePath;

			if (ApiFactory.getFileAccessAPI().isFileExists(fname)) {
				isExists = true;
			}
		} catch (IOException ex) {
			chatlog.log(Level.WARNING,
					" Caught exception while Getting htmlPath : ", ex);

		}

		return isExists;
	}

	/*
	 * Checks if the given Port is blocked/Configured other than Chat
	 */
	public boolean checkNioPortBlocked() {
		// Returns true when a ServerSocket can be bound to the NIO web server port and closed
		// again, meaning the port is free on this host. Returns false when the port is negative or
		// the bind fails.
		int nioserverPortNum = DCApiFactoryProvider.getDCUtilAccessAPI().getNioWebServerPort();
		if (nioserverPortNum < 0) {
			return false;
		} else {
			try {

				ServerSocket sock = new ServerSocket(nioserverPortNum);
				sock.close();
				return true;
			} catch (Exception ex) {
				logger.log(
						Level.SEVERE,
						"DCChatUtil::NioPort Blocked -> Port " + nioserverPortNum
						+ " occupied");
				return false;

			}
		}
	}

	/**
	 * Returns the first computer mapped to the user whose name matches compName, ignoring case.
	 * Returns null when none matches, no mapping exists or a lookup fails. Each mapped computer
	 * costs one SoMUtil name lookup.
	 */
	public Long getResIdForUserIdAndName(Long userId, String compName) {
		Long resourceId = null;
		try {
			String tableName = "UserComputerMappingRel";
			Criteria criteria = new Criteria(Column.getColumn(tableName, "USER_RESOURCE_ID"), userId, QueryConstants.EQUAL);
			DataObject compDo = SyMUtil.getPersistence().get(tableName,criteria);
			logger.log(Level.FINE,"[getResIdForUserIdAndName] DataObject : "+compDo);
			if(!compDo.isEmpty())
			{
				Iterator rows = compDo.getRows("UserComputerMappingRel");
				while(rows.hasNext())
				{
					Row row  = (Row)rows.next();
					long resID = ((Long)row.get("COMPUTER_RESOURCE_ID"));
					String computerName = SoMUtil.getInstance().getComputerName(resID);
					if(computerName.equalsIgnoreCase(compName))
					{
						resourceId = resID;
						break;
					}
				}
				logger.log(Level.INFO,"[getResIdForUserIdAndName] Computer Resource ID for the compName ("+compName+") and User Id ("+userId+") is "+ resourceId);
				return resourceId;
			}
		}
		catch(Exception ee)
		{
			chatlog.log(Level.WARNING," Caught exception while Getting resourceId from UserId : ",ee);
		}
		return resourceId;
	}

	/**
	 * Returns the LAST_CONTACT_TIME of the AgentContact row for the resource, or null when there
	 * is no row or the query fails.
	 */
	public Long getLastContactTime(Long resourceId) {

		Long agentContactTime = null;
		SelectQuery query = new SelectQueryImpl(Table.getTable("AgentContact"));
		Criteria cri = new Criteria(Column.getColumn("AgentContact",
				"RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		query.setCriteria(cri);
		query.addSelectColumn(new Column(null, "*"));
		DataObject resultDO = null;
		try {
			resultDO = SyMUtil.getPersistence().get(query);
			if (!resultDO.isEmpty()) {
				agentContactTime = (Long) resultDO.getFirstValue("AgentContact",
						"LAST_CONTACT_TIME");
			}
			logger.log(Level.INFO,
					"[getLastContactTime] LastContactTime for the resID("
							+ resourceId + ") is " + agentContactTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return agentContactTime;
	}

	/**
	 * Returns the BRANCH_OFFICE_NAME of the office the resource belongs to through
	 * BranchMemberResourceRel, or null when it belongs to none; with several memberships, the
	 * first value read is used. Exceptions are rethrown unchanged.
	 */
	public static String getBranchOfficeName(Long resID) throws Exception {
		try {

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("BranchOfficeDetails"));

			query.addJoin(new Join("BranchOfficeDetails",
					"BranchMemberResourceRel",
					new String[] { "BRANCH_OFFICE_ID" },
					new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));

			Criteria crit = new Criteria(Column.getColumn(
					"BranchMemberResourceRel", "RESOURCE_ID"), resID,
					QueryConstants.EQUAL);

			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit);

			DataObject dataObject = SyMUtil.getPersistence().get(query);

			// The containsTable check treats a result without membership rows as having no office.
			if (dataObject.isEmpty()
					|| !dataObject.containsTable("BranchMemberResourceRel")) {
				return null;
			}

			String officeName = (String) dataObject.getFirstValue(
					"BranchOfficeDetails", "BRANCH_OFFICE_NAME");

			return officeName;

		} catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * Checks whether the Nio port is blocked in the firewall and stores the
	 * result as a SyM parameter.
	 * 
	 * @return true if the port is blocked in the firewall
	 */
	public boolean updateChatFirewallPortStatus() {
		// Asks WinAccessProvider whether the firewall blocks the NIO web server port and stores
		// the answer as the SyM parameter SHOW_CHAT_PORT_FIREWALL_EXCEPTION. The local
		// nioPortStatus hides the field of the same name, which stays unchanged. If the port
		// lookup or the firewall check throws, the method returns the initial true and leaves the
		// parameter as it was.
		boolean nioPortStatus = true;
		try {

			int nioPort = DCApiFactoryProvider.getDCUtilAccessAPI()
					.getNioWebServerPort();
			nioPortStatus = WinAccessProvider.getInstance()
					.isFirewallEnabledInDCServer(nioPort);
			if (nioPortStatus) {
				logger.log(Level.INFO, "Nio Port " + nioPort
						+ " is blocked in Firewall.");
				SyMUtil.updateSyMParameter(
						SHOW_CHAT_PORT_FIREWALL_EXCEPTION,
						String.valueOf(Boolean.TRUE));
			} else {
				logger.log(Level.INFO, "Nio Port " + nioPort
						+ " is opened in Firewall.");

				SyMUtil.updateSyMParameter(
						SHOW_CHAT_PORT_FIREWALL_EXCEPTION,
						String.valueOf(Boolean.FALSE));
			}

		} catch (Exception exp) {
			logger.log(
					Level.WARNING,
					"Exception occurred while updating the ChatNioFirewallPortStatus.",
					exp);
		}
		return nioPortStatus;
	}

	/**
	 * Returns the NAME of the Resource row with this id and RESOURCE_TYPE 2, or null when no such
	 * row exists or the lookup fails.
	 */
	public String getUserNameForResId(Long userId) {
		String loggedOnUserName = null;
		try {
			String tableName = "Resource";
			Criteria criteria = new Criteria(Column.getColumn(tableName, "RESOURCE_ID"), userId, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "RESOURCE_TYPE"), new Integer(2), QueryConstants.EQUAL));
			DataObject compDo = SyMUtil.getPersistence().get(tableName,criteria);
			if(!compDo.isEmpty())
			{
				loggedOnUserName = (String)(compDo.getFirstValue("Resource", "NAME"));
			}
		}
		catch(Exception ee)
		{
			chatlog.log(Level.WARNING," Caught exception while Getting userName from UserId : ",ee);
		}
		return loggedOnUserName;
	}

	/**
	 * Returns true only when UserComputersRel has no rows counted by USER_RESOURCE_ID; any row, or
	 * a failure while counting, gives false.
	 */
	public boolean checkForUserComputerRelDetails(){
		try {
			int rowCount = DBUtil.getRecordCount("UserComputersRel", "USER_RESOURCE_ID", (Criteria) null);
			if (rowCount >= 1) {
				return false;
			} else {
				return true;
			}
		} catch (Exception ex) {

			chatlog.log(Level.WARNING," Caught exception while Checking UserTable : ",ex);
			return false;
		}
	}

	public String getComputerNames(Long userId, HttpServletRequest request) {
		String name = null;
		// request must not be null, because getParameter is called outside the try.
		String isPatchEdition = request.getParameter("isPatchEdition");
		try {
			String tableName = "UserComputerMappingRel";
			final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", tableName,
					new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_RESOURCE_ID" },
					Join.INNER_JOIN));
			final Long loginID = DCCoreUserHandler.getLoginId();
			final boolean isAllComputerUser = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			Criteria userCriteria = null;
			if (!isAllComputerUser) {
				query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID,
						QueryConstants.EQUAL);
				query.setCriteria(userCriteria);
			}
			Criteria criteria = new Criteria(Column.getColumn(tableName, "USER_RESOURCE_ID"), userId, QueryConstants.EQUAL);
			// The user criteria are folded into the final criteria, so the setCriteria call
			// further down keeps the login restriction even though it replaces the earlier one.
			criteria = userCriteria == null ? criteria : userCriteria.and(criteria);
			if (isPatchEdition != null && isPatchEdition.equals("true")) {
				List computersList = ToolsQuickActionsHandler.getInstance().getPatchAllFeatCGComp();
				Criteria patchCrit = new Criteria(Column.getColumn("UserComputerMappingRel", "COMPUTER_RESOURCE_ID"), computersList, QueryConstants.IN);
				criteria = criteria.and(patchCrit);
			}

			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(criteria);
			DataObject compDo = SyMUtil.getPersistence().get(query);
			logger.log(Level.FINE,"[getResIdForUserIdAndName] DataObject : "+compDo);
			if(!compDo.isEmpty())
			{
				Iterator rows = compDo.getRows("Resource");
				while(rows.hasNext())
				{
					Row row  = (Row)rows.next();
					String computerName = (String) row.get("NAME");
					Long resourceID = (Long) row.get("RESOURCE_ID");

					// name stays null until the first row, so a comma is added only between
					// entries.
					if(name != null && !name.equals("")) {
						name = name+","+computerName+"@@_@@"+resourceID.toString();
					}else{
						name = computerName+"@@_@@"+resourceID.toString();
					}
				}
				logger.log(Level.INFO,"Computer Name separated by comma for the User Id ("+userId+") is "+ name);
			}		
		}
		catch(Exception ee)
		{
			chatlog.log(Level.WARNING," Caught exception while Getting comma separated value from UserId : ",ee);
		}
		return name;
	}

	/**
	 * Runs the same user-to-computer query as getComputerNames, without the role, login or patch
	 * filters, and returns only names, such as "pc1,pc2", or null when none exist.
	 */
	public String searchComputerNames(Long userId) {
		String name = null;
		try {
			String tableName = "UserComputerMappingRel";
			final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", tableName,
					new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_RESOURCE_ID" },
					Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn(tableName, "USER_RESOURCE_ID"), userId, QueryConstants.EQUAL);
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(criteria);
			DataObject compDo = SyMUtil.getPersistence().get(query);
			logger.log(Level.FINE,"[getResIdForUserIdAndName] DataObject : "+compDo);
			if(!compDo.isEmpty())
			{
				Iterator rows = compDo.getRows("Resource");
				while(rows.hasNext())
				{
					Row row  = (Row)rows.next();
					String computerName = (String) row.get("NAME");

					if(name != null && !name.equals("")) {
						name = name+","+computerName;
					}else{
						name = computerName;
					}
				}
				logger.log(Level.INFO,"Computer Name separated by comma for the User Id ("+userId+") is "+ name);
			}

		}
		catch(Exception ee)
		{
			chatlog.log(Level.WARNING," Caught exception while Getting comma separated value from UserId : ",ee);
		}
		return name;
	}

	/**
	 * Collects a user's properties: the columns of the user's Resource row, then those of the
	 * first mapping row for the user's computers within the customer and scope. It then sets
	 * RESOURCE_ID back to the user's id and adds LOGGED_IN_COMPUTERS as a comma list of the mapped
	 * computer names. Later values replace earlier ones with the same column name. Whatever was
	 * filled before a failure is returned.
	 */
	public Properties getResPorpertyForUser(final String clientUser,final String domainName,final Long customerID){

		Properties props = new Properties();
		try {

			Long userResid = null;

			DataObject userResDO = getUserResourceDO(clientUser, domainName);
			if (!userResDO.isEmpty()) {
				// When several Resource rows match the name, the first one is used.
				userResid = (Long) userResDO.getFirstValue("Resource", "RESOURCE_ID");
			}


			final SelectQuery query = new SelectQueryImpl(Table.getTable("UserComputerMappingRel"));

			query.addJoin(new Join("UserComputerMappingRel", "ManagedComputer",
					new String[] { "COMPUTER_RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));

			query.addJoin(new Join("UserComputerMappingRel", "Resource",
					new String[] { "COMPUTER_RESOURCE_ID" },
					new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));

			Criteria userCrit = new Criteria(Column.getColumn("UserComputerMappingRel", "USER_RESOURCE_ID"), userResid,
					QueryConstants.EQUAL);
			// Computers are sorted by DB_UPDATED_TIME, newest first, which orders the rows read
			// below.
			final SortColumn sortcolumn = new SortColumn(Column.getColumn("Resource", "DB_UPDATED_TIME"), false); 


			query.addSelectColumn(Column.getColumn(null, "*"));
			query.addSortColumn(sortcolumn);
			Criteria cusCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);

			userCrit = userCrit.and(cusCrit);

			// SoMUtil's scope criteria are ANDed with the user and customer filters.
			query.setCriteria(userCrit.and(SoMUtil.getInstance()
					.getScopeCriteria()));
			
			DataObject dataObject = SyMUtil.getPersistence().get(query);


			if (!userResDO.isEmpty()) {
				Row userResRow = userResDO.getRow("Resource");
				props = updateProps(userResRow, props);
			}
			if (!dataObject.isEmpty()) {

				Row userResRelRow = dataObject.getRow("UserComputerMappingRel");
				props = updateProps(userResRelRow, props);
				// Overwrites the RESOURCE_ID copied from either row with the user's resource id.
				props.put("RESOURCE_ID", userResid);
				
				Iterator resRoWitr = dataObject.getRows("Resource"); // collects every computer mapped to the user
				StringBuffer loggedInComputer = new StringBuffer();
				while (resRoWitr.hasNext()) {
					Row userCompResRelRow = (Row) resRoWitr.next();
					String computerName = (String) userCompResRelRow.get("NAME");
					loggedInComputer.append(computerName);
					if (resRoWitr.hasNext()) {
						loggedInComputer.append(",");
					}
				}

				props.put("LOGGED_IN_COMPUTERS", loggedInComputer.toString());
				
			}
			
			chatlog.log(Level.WARNING, " User Props props :  {0}", props);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;

	}

	/**
	 * Copies each non-null column of the row into the properties, because Properties, being a
	 * Hashtable, rejects null values; a null row leaves them unchanged. The same object is
	 * returned.
	 */
	private Properties updateProps(final Row resRow, final Properties chatProps) {
		if (resRow != null) {
			final List columnList = resRow.getColumns();
			for (int i = 0; i < columnList.size(); i++) {
				if (resRow.get((String) columnList.get(i)) != null) {
					chatProps.put(columnList.get(i),resRow.get((String) columnList.get(i)));
				}
			}
		}
		return chatProps;
	}

	/**
	 * Reads the HTML chat history of the session into one string, joining lines without separators
	 * and appending closing body and html tags. Returns null when the folder lookup failed, the
	 * resolved file lies outside the chat folder, or the file does not exist. On a read failure,
	 * the text gathered so far is returned.
	 */
	public String getChatHistoryForSession(final String sessionId,final Long customerId,final String requestID) {

		StringBuffer sbf = new StringBuffer();
		String chatFileURL = DCChatUtil.getInstance().getChatHistoryFolder(
				sessionId, customerId);
		try {
			String filePath = chatFileURL + sessionId + ".html";

			File chatHisFile = new File(filePath);
			// A sessionId with segments such as ../ that resolve outside the chat folder returns
			// null here; a null folder from getChatHistoryFolder fails this check as well.
			if (!isInsideFolder(chatHisFile, chatFileURL)) {
				return null;
			}
			if(!chatHisFile.exists()){
				return null;
			}

			FileInputStream fstream = new FileInputStream(filePath);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine = null;
			try {

				while (((strLine = br.readLine()) != null)) {
					sbf.append(strLine);
				}

				sbf.append("</body>");
				sbf.append("</html>");
			} finally

			{
				// Close the input stream
				if (in != null) {
					in.close();
				}
				if (br != null) {
					br.close();
				}
				if (fstream != null) {
					fstream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sbf.toString();
	}

	/**
	 * Compares canonical paths and adds a trailing separator to the base, so a sibling such as
	 * chat2 is not taken as being inside chat.
	 */
	private static boolean isInsideFolder(File file, String folder) throws IOException {
		if (folder == null) {
			return false;
		}
		String basePath = new File(folder).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns true when a Resource row of RESOURCE_TYPE 2 matches the user name and the customer,
	 * and also the domain when domainName is given. Returns false when none matches or the query
	 * fails.
	 */
	public boolean isUserAvailable(final String clientUser,final String domainName,final Long customerID){
		try {

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("Resource"));

			Criteria userCrit = new Criteria(Column.getColumn("Resource", "NAME"),
					clientUser,QueryConstants.EQUAL,false);
			Criteria resTypeCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),Integer.valueOf(2),
					QueryConstants.EQUAL);

			Criteria cusCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);

			Criteria crit = userCrit.and(resTypeCrit);
			crit = crit.and(cusCrit);

			if (domainName!= null) {
				Criteria userDomaiCrit = new Criteria(Column.getColumn("Resource",
						"DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL,false);
				crit = crit.and(userDomaiCrit);
			}

			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit);
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			if (dataObject.isEmpty()) {
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Like isUserAvailable but without the customer filter, and returns the matching Resource
	 * rows. On a query failure it returns the empty DataObject built first, so callers can test
	 * isEmpty; an exception while building that object propagates.
	 */
	private DataObject getUserResourceDO(final String clientUser,
			final String domainName) throws Exception {
		DataObject dataObject = SyMUtil.getPersistence()
				.constructDataObject();
		try {

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("Resource"));

			Criteria userCrit = new Criteria(Column.getColumn("Resource", "NAME"),
					clientUser,
					QueryConstants.EQUAL,false);
			Criteria resTypeCrit = new Criteria(Column.getColumn("Resource",
					"RESOURCE_TYPE"),Integer.valueOf(2),
					QueryConstants.EQUAL);

			Criteria crit = userCrit.and(resTypeCrit);
			if (domainName != null) {
				Criteria userDomaiCrit = new Criteria(Column.getColumn("Resource",
						"DOMAIN_NETBIOS_NAME"), domainName,
						QueryConstants.EQUAL,false);
				crit = crit.and(userDomaiCrit);
			}
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(crit);
			dataObject = SyMUtil.getPersistence().get(query);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Gets the users mapped to the given computer resource
	 * 
	 * @param resourceId
	 * @return list of Properties holding resourceID and name of each user
	 * @throws Exception
	 */
	public List getUsersListForResource(long resourceId) throws Exception {
		// Lists the users mapped to the computer by joining Resource to UserComputerMappingRel on
		// USER_RESOURCE_ID. Each entry is a Properties with resourceID as text and name. Returns
		// an empty list when no users are mapped or the query fails.
		List userList = new ArrayList();

		try {
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("Resource"));

			query.addJoin(new Join("Resource", "UserComputerMappingRel",
					new String[] {"RESOURCE_ID" }, new String[] {
					"USER_RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria criteria = new Criteria(Column.getColumn(
					"UserComputerMappingRel", "COMPUTER_RESOURCE_ID"),resourceId,
					QueryConstants.EQUAL);

			query.addSelectColumn(Column.getColumn(null, "*"));

			query.setCriteria(criteria);

			DataObject dataObject = SyMUtil.getPersistence().get(query);

			if (!dataObject.isEmpty()) {

				Iterator itr = dataObject.getRows("Resource");
				while (itr.hasNext()) {
					Properties userDetails = new Properties();
					Row resourceRow = (Row) itr.next();

					long resourceID = (Long) resourceRow.get("RESOURCE_ID");
					String name = (String) resourceRow.get("NAME");

					userDetails.put("resourceID", String.valueOf(resourceID));
					userDetails.put("name", name);

					userList.add(userDetails);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}
	
	/**
	 * Returns true only when the client's version is a number below the current counter: client 3
	 * with counter 5 gives true, and 5 with 5 gives false. Null or empty gives false, and
	 * non-numeric text throws NumberFormatException to the caller.
	 */
	public boolean isChangeInRemarks(String remarksVersion){
		boolean isRemarksChanged = false;
		
		if(remarksVersion != null && !remarksVersion.equals("")){
			
			int curVersion = Integer.valueOf(remarksVersion);
			
			if(curVersion < this.updatedRemarksVersion){
				isRemarksChanged = true;
			}
		}
		
		return isRemarksChanged;
		
	}
	
	/**
	 * Current counter, for clients to keep and later send back to isChangeInRemarks.
	 */
	public int getUpdatedRemarksVersion(){		
		return this.updatedRemarksVersion;
	}
	
	/**
	 * Adds one ToolsChatMapping row linking a tools id and session to a chat session. The
	 * DataObject is fetched with no criteria, so it holds every existing mapping row before the
	 * new one is added and saved with update. sessionId and chatSessionId must be numeric, because
	 * NumberFormatException is not caught here.
	 */
	public void mapToolsChatConnection(String toolsId,String sessionId,String chatSessionId){
		try{
			DataObject toolsChatMappingDO = DataAccess.get("ToolsChatMapping",(Criteria)null);
			Row toolsChatMappingRow = new Row("ToolsChatMapping");
			toolsChatMappingRow.set("TOOLS_ID",toolsId);
			toolsChatMappingRow.set("TOOLS_SESSION_ID",Long.valueOf(sessionId));
			toolsChatMappingRow.set("CHAT_SESSION_ID",Long.valueOf(chatSessionId));
			toolsChatMappingDO.addRow(toolsChatMappingRow);
			SyMUtil.getPersistence().update(toolsChatMappingDO);
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		
	}

}
