/*
 * Renders the cells of a per-tool status report table, where each row carries comma-separated
 * lists of tool ids, statuses, start and end times, log paths and history ids, delivered either as
 * strings or as byte streams. For every cell, renderCell lets the default transformer run first,
 * then getQueryValues splits the row's lists into arrays and getParams turns them into per-tool
 * lookup tables inside a columnHash built fresh for that cell. getColumnTransformed then looks up
 * the tool id tied to the column and writes the cell's VALUE and ICON into the rendered
 * attributes. The computer-name column becomes a link to a per-computer status page unless the
 * table is being exported, and any exception reduces the cell to "-".
 */
package com.adventnet.sym.webclient.tools;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

/**
 * Invoked once per table cell; the logger is its only field, so no tool data carries over from one
 * cell to the next.
 */
public class PMToolsStatusReportTransformer extends DefaultTransformer {

	private Logger logger = Logger.getLogger(PMToolsStatusReportTransformer.class.getName());

	public void renderCell(TransformerContext tableContext) {
		try {
			HttpServletRequest request = tableContext.getRequest();
			super.renderCell(tableContext);
			// Any non-null isExport value, even an empty one, means export mode, in which no
			// anchor HTML is produced.
			String isExport = request.getParameter("isExport");
			// Five inner tables, each keyed by tool id, are created here because getParams fetches
			// them by name and writes into them without creating them; getColumnTransformed then
			// reads them back.
			Hashtable columnHash = new Hashtable();
			columnHash.put("STATUS", new Hashtable());
			columnHash.put("LOGPATH", new Hashtable());
			columnHash.put("START_TIME", new Hashtable());
			columnHash.put("END_TIME", new Hashtable());
			columnHash.put("HISTORY_ID", new Hashtable());
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			// The execution_date cell keeps whatever the superclass rendered, and
			// getColumnTransformed reads that same property as a Long for the tool columns.
			if(columnalais.equals("execution_date")) {
				return;
			}
			// Dash default, kept when a tool column has null data, the row has no tool_id, the
			// column matches none of the names below, or the tool's status matches no handled
			// code; res.name overwrites it further down.
			columnProperties.put("VALUE", "-");
			if (!columnalais.equals("res.name") && tableContext.getAssociatedPropertyValue("tool_id") != null) {
				Hashtable qparams = getQueryValues(tableContext);
				// A field absent from the row leaves its key unset, so the matching array argument
				// arrives as null.
				getParams((String[]) qparams.get("TOOLID"), (String[]) qparams.get("TOOLSTATUS"), (String[]) qparams.get("TOOLSTARTTIME"), (String[]) qparams.get("TOOLENDTIME"), (String[]) qparams.get("TOOLLOGPATH"), (String[]) qparams.get("HISTORY_ID"),columnHash);
				if (data != null) {
					// Column-to-id mapping: check_disk looks up tool id "201", clean_disk "202"
					// and defragmenter "200"; each _cp variant uses the same id and differs only
					// in the page argument.
					if (columnalais.equals("check_disk")) {
						getColumnTransformed("201", tableContext,"statusPage",columnHash);
					} else if (columnalais.equals("clean_disk")) {
						getColumnTransformed("202", tableContext,"statusPage",columnHash);
					} else if (columnalais.equals("defragmenter")) {
						getColumnTransformed("200", tableContext,"statusPage",columnHash);
					} else if (columnalais.equals("check_disk_cp")) {
						getColumnTransformed("201", tableContext,"computerStatusPage",columnHash);
					} else if (columnalais.equals("clean_disk_cp")) {
						getColumnTransformed("202", tableContext,"computerStatusPage",columnHash);
					} else if (columnalais.equals("defragmenter_cp")) {
						getColumnTransformed("200", tableContext,"computerStatusPage",columnHash);
					}
				}
			}
			if (columnalais.equals("res.name")) {
				if(data != null) {
					columnProperties.put("VALUE", data);
					// When exporting, the plain computer name set just above is the final value.
					if (isExport == null) {
						String compName = (String) data;
						String resourceId = tableContext.getAssociatedPropertyValue("resid").toString();
						String collectionID = tableContext.getAssociatedPropertyValue("collectionID").toString();
						String temp = "";
						// Only the computer name is URL-encoded; the resource and collection ids
						// are appended as their toString text.
						String url = "/pmToolsTab.do?actionToCall=showComputerStatus&collectionID=" + collectionID + "&computerName=" + URLEncoder.encode(compName, "UTF-8") + "&computerResourceID=" + resourceId + "&reportCategory=2" + "&selectedTreeElem=200&tools=tools";
						// When a TRIMMED_VALUE is present in the rendered attributes it becomes
						// the link text in place of the full name; either text is HTML-escaped
						// before it goes into the anchor.
						String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
						if (trimmedVal != null) {
							url = temp + "<a href=\"" + url + "\">" + escapeHtml(trimmedVal) + "</a>";
						} else {
							url = temp + "<a href=\"" + url + "\">" + escapeHtml(compName) + "</a>";
						}
						// The finished anchor HTML is handed, together with the resource id, to
						// the shared resource-action renderer.
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, url);
					}
				}
			}

			// Logged at FINEST for every cell rendered, so it costs little unless that level is
			// enabled.
			String Message = "**** Rendering cell value for tool status columnalais : "
			        + tableContext.getPropertyName() + ", collection id : "
			        + tableContext.getAssociatedPropertyValue("collectionID") + ", resource id: "
			        + tableContext.getAssociatedPropertyValue("resid") + ", execution date : "
			        + tableContext.getAssociatedPropertyValue("execution_date") + " ****";
			logger.log(Level.FINEST, Message);
		} catch (Exception ex) {
			// Any failure while parsing the lists or building HTML lands here, and the cell falls
			// back to "-" so the rest of the table still renders.
			String exMessage = "Exception occured while rendering cell value for tool status columnalais : "
			        + tableContext.getPropertyName() + ", collection id : "
			        + tableContext.getAssociatedPropertyValue("collectionID") + ", resource id: "
			        + tableContext.getAssociatedPropertyValue("resid") + ", execution date : "
			        + tableContext.getAssociatedPropertyValue("execution_date");
			logger.log(Level.WARNING, exMessage, ex);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "-");
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged; for
	 * example, A&B<1> becomes A&amp;B&lt;1&gt;.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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

	/**
	 * Handles six row properties in the same way: a ByteArrayInputStream is read fully and decoded
	 * with the platform default charset, a String is used as is, and any other type or an empty
	 * stream leaves that key out of the result.
	 */
	public Hashtable getQueryValues(TransformerContext tableContext) throws IOException {
		Hashtable queryValues = new Hashtable();
		String toolid = null;
		if (tableContext.getAssociatedPropertyValue("tool_id") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("tool_id");
			byte[] byteToolId = IOUtils.toByteArray(bArrayInput);
			if (byteToolId.length > 0) {
				toolid = new String(byteToolId);
			}
			// Rewinds the stream to its mark so that a later read of the same stream object starts
			// from the beginning again instead of finding zero bytes.
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("tool_id") instanceof String) {
			toolid = (String) tableContext.getAssociatedPropertyValue("tool_id");
		}
		if (toolid != null) {
			// Splitting on commas keeps list order, so index i refers to the same tool in every
			// array; for example, "200,201" becomes ["200","201"].
			queryValues.put("TOOLID", toolid.split(","));
		}
		String toolstatus = null;
		if (tableContext.getAssociatedPropertyValue("tool_status") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("tool_status");
			byte[] byteToolStatus = IOUtils.toByteArray(bArrayInput);
			if (byteToolStatus.length > 0) {
				toolstatus = new String(byteToolStatus);
			}
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("tool_status") instanceof String) {
			toolstatus = (String) tableContext.getAssociatedPropertyValue("tool_status");
		}
		if (toolstatus != null) {
			queryValues.put("TOOLSTATUS", toolstatus.split(","));
		}
		String starttime = null;
		if (tableContext.getAssociatedPropertyValue("execution_start_time") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("execution_start_time");
			byte[] byteExecutionStartTime = IOUtils.toByteArray(bArrayInput);
			if (byteExecutionStartTime.length > 0) {
				starttime = new String(byteExecutionStartTime);
			}
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("execution_start_time") instanceof String) {
			starttime = (String) tableContext.getAssociatedPropertyValue("execution_start_time");
		}
		if (starttime != null) {
			queryValues.put("TOOLSTARTTIME", starttime.split(","));
		}
		String endtime = null;
		if (tableContext.getAssociatedPropertyValue("execution_end_time") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("execution_end_time");
			byte[] byteExecutionEndTime = IOUtils.toByteArray(bArrayInput);
			if (byteExecutionEndTime.length > 0) {
				endtime = new String(byteExecutionEndTime);
			}
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("execution_end_time") instanceof String) {
			endtime = (String) tableContext.getAssociatedPropertyValue("execution_end_time");
		}
		if (endtime != null) {
			queryValues.put("TOOLENDTIME", endtime.split(","));
		}
		String LogPath = null;
		if (tableContext.getAssociatedPropertyValue("log_path") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("log_path");
			byte[] byteLogPath = IOUtils.toByteArray(bArrayInput);
			if (byteLogPath.length > 0) {
				LogPath = new String(byteLogPath);
			}
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("log_path") instanceof String) {
			LogPath = (String) tableContext.getAssociatedPropertyValue("log_path");
		}
		if (LogPath != null) {
			queryValues.put("TOOLLOGPATH", LogPath.split(","));
		}
		String historyId = null;
		if (tableContext.getAssociatedPropertyValue("history_id") instanceof ByteArrayInputStream) {
			ByteArrayInputStream bArrayInput = (ByteArrayInputStream) tableContext.getAssociatedPropertyValue("history_id");
			byte[] byteLogPath = IOUtils.toByteArray(bArrayInput);
			if (byteLogPath.length > 0) {
				historyId = new String(byteLogPath);
			}
			bArrayInput.reset();
		} 
		else if (tableContext.getAssociatedPropertyValue("history_id") instanceof String) {
			historyId = (String) tableContext.getAssociatedPropertyValue("history_id");
		}
		if (historyId != null) {
			queryValues.put("HISTORY_ID", historyId.split(","));
		}
		return queryValues;
	}

	/**
	 * Treats the arrays as parallel lists indexed by tool_id; with tool_id ["200","201"] and
	 * tool_status ["6","7"], STATUS becomes {200=6, 201=7}.
	 */
	public void getParams(String[] tool_id, String[] tool_status, String[] start_time, String[] end_time, String[] log_path, String[] history_id, Hashtable columnHash) {
		for (int i = 0; i < tool_id.length; i++) {
			logger.log(Level.FINEST, "selected tool_id" + tool_id[i]);
		}
		for (int i = 0; i < tool_id.length; i++) {
			int status = 0;
			// Without a status list, every tool gets -1, which getColumnTransformed shows as "-".
			if(tool_status != null) {
				status = Integer.parseInt(tool_status[i]);
			}
			else {
				status = -1;
			}
			//for Show Status
			Hashtable st = (Hashtable)columnHash.get("STATUS");
			st.put(tool_id[i],status);
		}
		for (int i = 0; i < tool_id.length; i++) {
			long time = 0;
			// A missing start-time list stores 0 for each tool, and the end times below are
			// handled the same way.
			if(start_time != null) {
				time = Long.parseLong(start_time[i]);
			}
			Hashtable stime = (Hashtable)columnHash.get("START_TIME");
			stime.put(tool_id[i],time);
		}
		for (int i = 0; i < tool_id.length; i++) {
			long time = 0;
			if(end_time != null) {
				time = Long.parseLong(end_time[i]);
			}
			Hashtable etime = (Hashtable)columnHash.get("END_TIME");
			etime.put(tool_id[i],time);
		}
		for (int i = 0; i < tool_id.length; i++) {
			Hashtable logHash = (Hashtable) columnHash.get("LOGPATH");
			// Stores "" first and overwrites it only when log_path has an entry at index i; with
			// log_path ["a"] and two tool ids, the second tool keeps "".
			logHash.put(tool_id[i], "");
			if (i < log_path.length) {
				logHash.put(tool_id[i], log_path[i]);
			}
		}
		for (int i = 0; i < tool_id.length; i++) {
			Hashtable historyIDHash = (Hashtable) columnHash.get("HISTORY_ID");
			// Same empty-string default for history ids, which later fill the viewLogFile link.
			historyIDHash.put(tool_id[i], "");
			if (i < history_id.length) {
				historyIDHash.put(tool_id[i], history_id[i]);
			}
		}
	}

	/**
	 * Formats one tool's cell from the tables built by getParams; the result is written into the
	 * rendered attributes and nothing is returned.
	 */
	public void getColumnTransformed(String toolID, TransformerContext tableContext,String page, Hashtable columnHash) throws Exception {
		logger.log(Level.FINEST, "After Constructing hash :: "+columnHash);
		HashMap columnProperties = tableContext.getRenderedAttributes();
		String export = null;
		ViewContext viewCtx = tableContext.getViewContext();
		if (viewCtx.getRequest().getParameter("isExport") != null) {
			export = viewCtx.getRequest().getParameter("isExport");
		}
		Hashtable statusHash = (Hashtable) columnHash.get("STATUS");
		Long executiondate = (Long) tableContext.getAssociatedPropertyValue("execution_date");
		// Needs both a status for this tool id and a non-null execution date; otherwise the cell
		// shows "-".
		if (statusHash.get(toolID) != null && executiondate != null) {
			executiondate = executiondate.longValue();
			int status = (Integer) statusHash.get(toolID);
			String datetime = DateTime.longdateToString(executiondate, "yyyy-MM-dd HH:mm:ss");
			String result[] = datetime.split(" ");
			String date = result[0];
			Hashtable stimeHash = (Hashtable) columnHash.get("START_TIME");
			// Start and end times are formatted as yyyy-MM-dd HH:mm:ss and split on the space, so
			// index 1 holds only the HH:mm:ss part shown in the tooltip.
			long starttime = (Long) stimeHash.get(toolID);
			String start_date_time =  DateTime.longdateToString(starttime, "yyyy-MM-dd HH:mm:ss");
			String startresult[] = start_date_time.split(" ");
			String start_time = startresult[1];
			Hashtable etimeHash = (Hashtable) columnHash.get("END_TIME");
			long endtime = (Long) etimeHash.get(toolID);
			String end_date_time = DateTime.longdateToString(endtime, "yyyy-MM-dd HH:mm:ss");
			String endresult[] = end_date_time.split(" ");
			String end_time = endresult[1];
			// This text becomes the alt and title tooltip on the success or failure link or span.
			String time = "Start Time : "+start_time+"\n"+" End Time : "+end_time;
			if (status != -1) {
				Hashtable logHash = (Hashtable)columnHash.get("LOGPATH");
				String logPath = (String)logHash.get(toolID);
				Hashtable historyHash =(Hashtable) columnHash.get("HISTORY_ID");
				String historyID = (String)historyHash.get(toolID);
				// Status 72 shows the scheduled message, prefixed with &nbsp; in HTML or a plain
				// space in export; 73, 6 and 7 each set their own icon, and any other code keeps
				// the earlier "-".
				if (status == 72) {
					(tableContext.getRenderedAttributes()).put("ICON", "/images/readytodeploy.png");
					if (export == null) {
						columnProperties.put("VALUE", "&nbsp;" + I18N.getMsg("dc.db.announ.status.Scheduled", new Object[0]));
					} else {
						columnProperties.put("VALUE", " " + I18N.getMsg("dc.db.announ.status.Scheduled", new Object[0]));
					}
				}
				else if (status == 73) {
					(tableContext.getRenderedAttributes()).put("ICON", "/images/scheduled.gif");
					// Status 73 writes the same Schedule Failed text whether or not the table is
					// being exported.
					columnProperties.put("VALUE", " Schedule Failed");
				}
				else if (status == 6) {
					(tableContext.getRenderedAttributes()).put("ICON", "/images/success.gif");
					// For status 6, a log path other than "" or "Not Available" makes the success
					// text a link that calls viewLogFile with the history id; otherwise it is a
					// span with the same tooltip, and export gets plain text.
					if (!logPath.equals("") && !logPath.equals("Not Available")) {
						if (export == null) {
							columnProperties.put("VALUE", "&nbsp;<a ignoreQuickLoad=\"true\" href='javascript:viewLogFile(" + historyID + ");' alt=\"" + time + "\" title=\"" + time + "\" >" + I18N.getMsg("dc.common.SUCCESS", new Object[0]) + "</a>");
						} else {
							columnProperties.put("VALUE", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
						}
					} else {
						if (export == null) {
							columnProperties.put("VALUE", "&nbsp;<span alt=\"" + time + "\" title=\"" + time + "\" >" + I18N.getMsg("dc.common.SUCCESS", new Object[0]) + "</span>");
						} else {
							columnProperties.put("VALUE", I18N.getMsg("dc.common.SUCCESS", new Object[0]));
						}
					}
				}
				else if (status == 7) {
					(tableContext.getRenderedAttributes()).put("ICON", "/images/failureicon.gif");
					// Status 7 follows the same link, span or plain-text rules as status 6,
					// showing the failure message instead.
					if (!logPath.equals("") && !logPath.equals("Not Available")) {
						if (export == null) {
							columnProperties.put("VALUE", "&nbsp;<a ignoreQuickLoad=\"true\" href='javascript:viewLogFile(" + historyID + ");'  alt=\"" + time + "\" title=\"" + time + "\" >" + I18N.getMsg("dc.common.FAILURE", new Object[0]) + "</a>");
						} else {
							columnProperties.put("VALUE", I18N.getMsg("dc.common.FAILURE", new Object[0]));
						}
					} else {
						if (export == null) {
							columnProperties.put("VALUE", "&nbsp;<span alt=\"" + time + "\" title=\"" + time + "\" >" + I18N.getMsg("dc.common.FAILURE", new Object[0]) + "</span>");
						} else {
							columnProperties.put("VALUE", I18N.getMsg("dc.common.FAILURE", new Object[0]));
						}
					}
				}
			} else {
				// Status -1, set when the row had no status list, is shown as a dash.
				columnProperties.put("VALUE", "-");
			}
		} else {
			// Reached when this tool id has no status entry or the row has no execution date.
			columnProperties.put("VALUE", "-");
		}

	}
}
