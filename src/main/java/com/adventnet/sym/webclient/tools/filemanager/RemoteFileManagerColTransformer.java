/*
 * Renders the remote file listing table as HTML and formats remark text that ends in a timestamp.
 * renderHeader turns the checkbox column's header into a select-all checkbox tied to the view's
 * unique id. For the "showFilesList" view, renderCell builds a checkbox per row that carries the
 * file ID, and a name cell with an icon, a click handler and, for entries that are not hidden, an
 * actions dropdown. Both methods let the parent renderer run first and then overwrite the "VALUE"
 * attribute it produced. setColumnValue passes remark text through getData and I18NUtil, trimming
 * it when the column config sets a length.
 */
package com.adventnet.sym.webclient.tools.filemanager;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RemoteFileManagerColTransformer extends NewViewRolecheckerTransformer {
	private Logger logger = Logger.getLogger("RemoteFileManagerLogger");

	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
		HashMap headerProperties = tableContext.getRenderedAttributes();
		String displayColumnName = tableContext.getDisplayName();

		// The header is found by its localized display name, so the match uses the current
		// locale's message text and ignores case.
		if (displayColumnName.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]))) {
			// The view's unique id goes into the selectAllObjects call so the script can tell
			// which table's checkboxes to toggle.
			String mickeyViewName = tableContext.getViewContext().getUniqueId();
			String headerSelectAllCheckBox = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked, '" + mickeyViewName + "')\">";
			headerProperties.put("VALUE", headerSelectAllCheckBox);
		}
	}

	@Override
	public void renderCell(TransformerContext tableContext) {
		HttpServletRequest request = tableContext.getRequest();
		// A non-null isExport skips the name cell's HTML below, so an export keeps the plain value
		// the parent renderer produced.
		String isExport = request.getParameter("isExport");
		try {
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();

			Object columndata = tableContext.getPropertyValue();
			String columnalias = tableContext.getPropertyName();
			ViewContext viewContext = tableContext.getViewContext();
			String viewName = viewContext.getUniqueId();
			if (viewName.equalsIgnoreCase("showFilesList")) {
				if ("checkbox_column".equals(columnalias)) {
					// The checkbox value is the row's FILE_ID, and IS_DIRECTORY reaches
					// showActionIcons as the text 'true' or 'false'.
					Long fileID = (Long) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_ID");
					Boolean isDirec = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_DIRECTORY");
					String rename = "<input type=\"checkbox\" value=\""+fileID+"\" name=\"object_list\" onclick=\"removeParentCheck(!this.checked); showActionIcons('"+isDirec+"');\">";
					columnProperties.put("VALUE", rename);
				}
				if (isExport == null && columnalias.equals("RemoteFileDetails.FILE_NAME")) {
					Boolean isDirec = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_DIRECTORY");
					String fileName = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_NAME");
					String path = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.DIRECTORY_PATH");
					Long fileID = (Long) tableContext.getAssociatedPropertyValue("RemoteFileDetails.FILE_ID");
					String dirPath = (String) tableContext.getAssociatedPropertyValue("RemoteFileDetails.DIRECTORY_PATH");
					Boolean isHidden = (Boolean) tableContext.getAssociatedPropertyValue("RemoteFileDetails.IS_HIDDEN");
					// Doubles each backslash for a script string, so C:\Temp becomes C:\\Temp.
					if(path.contains("\\")) {
						path = path.replaceAll("\\\\", "\\\\\\\\");
					}
					String fileNameTrim = fileName;
					// Names longer than 35 characters keep their first 35 plus "...", so a
					// 40-character name shows as 38 characters. Escaping comes after the cut, so
					// an entity such as &amp; is never split.
					if(fileName.length()>35) {
						fileNameTrim = fileName.substring(0,35)+"...";
					}
					fileNameTrim = escapeHtml(fileNameTrim);
					// The link passes the file ID and directory flag to openFileFolder. Only the
					// directory branches below embed this link; files show the escaped name as
					// plain text.
					String fileNameNew = "<a href=\"javascript:void(0);\" onclick=\"javascript:openFileFolder('"+fileID+"','"+isDirec+"')\"><span align=\"center\">"+fileNameTrim+"</span></a>";
					// Only entries that are not hidden get the more-actions icon. Hidden entries
					// show just the icon and name.
					if(!isHidden) {
					String moreActions = "&nbsp;&nbsp;<span id='folderActionsIcon"+fileID+"' class='folderActionsIcon'>"
							+ "<img class='moreActImage' src='/images/action_dropdown.png' onclick=\"javascript:moreActionsFileFolder('"+isDirec+"','"+fileID+"','false');\"></span>";
					  if(isDirec) {
						fileNameNew = "<span class='folderActionsView'><img valign='middle' width='15' src='/images/fm_folder.png'/> "
								+ "<span id='renameFileFolder"+fileID+"'>&nbsp;"+fileNameNew+"</span> "
										+ moreActions +" "
								+ "</span>";
					}else {
						fileNameNew = "<span class='folderActionsView'><img valign='middle' width='15' src='/images/file.png'/> "
								+ "<span id='renameFileFolder"+fileID+"'>&nbsp;"+fileNameTrim+"</span> "
										+ moreActions +" "
								+ "</span>";
					}
					}else {
						if(isDirec) {
						fileNameNew = "<span class='folderActionsView'><img valign='middle' width='15' src='/images/fm_folder.png'/> "
								+ "<span id='renameFileFolder"+fileID+"'>&nbsp;"+fileNameNew+""
								+ "</span>"
								+ "</span>";
						}else {
							fileNameNew = "<span class='folderActionsView'><img valign='middle' width='15' src='/images/file.png'/> "
									+ "<span id='renameFileFolder"+fileID+"'>&nbsp;"+fileNameTrim+""
									+ "</span>"
									+ "</span>";
						}
					}
					columnProperties.put("VALUE", fileNameNew);
				}
			}
			// LINK is dropped for every cell in every view, so no link attribute from the parent
			// renderer survives.
			columnProperties.remove("LINK");
		} catch (Exception ex) {
			// Any failure, including a missing associated value or a failed cast, replaces the
			// cell with "--".
			logger.log(Level.WARNING, "Exception occured while rendering cell value Windows Live Tools view.. . Exception:{0}", ex);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE", "--");
		}
	}

	// File names come from the remote machine, so they are escaped before being placed in HTML
	private static String escapeHtml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * argsColumn names the associated column whose value goes with the text into
	 * I18NUtil.transformRemarks. With TRIM_LENGTH 10 and a 14-character result, TRIMMED_VALUE gets
	 * the first 10 characters plus "..." and VALUE is emptied. Without TRIM_LENGTH, VALUE holds
	 * the full text. ACTUAL_VALUE always keeps the untrimmed text.
	 */
	public HashMap setColumnValue(TransformerContext tableContext, String argsColumn) {
		HashMap columnProperties = tableContext.getRenderedAttributes();
		Row configRow = tableContext.getColumnConfigRow();
		String data = (String) tableContext.getPropertyValue();
		HttpServletRequest request = tableContext.getRequest();
		String isExport = request.getParameter("isExport");
		data = getData(data, isExport);
		String arguments = (String) tableContext.getAssociatedPropertyValue(argsColumn);
		String trimdata = "";
		if (configRow.get("TRIM_LENGTH") != null) {
			int colTrimlength = ((Integer) configRow.get("TRIM_LENGTH")).intValue();

			data = I18NUtil.transformRemarks(data, arguments);
			if (data.length() > colTrimlength) {
				trimdata = data.substring(0, colTrimlength) + "...";
				columnProperties.put("TRIMMED_VALUE", trimdata);
			} else {
				columnProperties.put("TRIMMED_VALUE", data);
			}
			columnProperties.put("VALUE", "");
		} else {
			data = I18NUtil.transformRemarks(data, arguments);
			columnProperties.put("VALUE", data);
		}
		columnProperties.put("ACTUAL_VALUE", data);
		columnProperties.put("MESSAGE_DISPLAYER", "customShowMessage");
		return columnProperties;
	}
	
	/**
	 * If the last 13 characters are all digits, they are parsed as a long and replaced by its
	 * formatted time: Utils.getTime for exports and Utils.getEventTime otherwise. Text shorter
	 * than 13 characters makes substring throw; the exception is logged and the input comes back
	 * unchanged.
	 */
	private String getData(String data, String isExport) {
		String newData = data;
		try {
			if (data != null) {
				Object time = data.substring(data.length() - 13);
				if (time.toString().matches("[0-9]+")) {
					if (isExport != null && isExport.equalsIgnoreCase("true")) {
						time = Utils.getTime(Long.valueOf(Long.parseLong(time.toString())));
					} else {
						time = Utils.getEventTime(Long.valueOf(Long.parseLong(time.toString())));
					}
					newData = newData.toString().substring(0,newData.toString().length() - 13);
					newData = newData + time;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while parsing data for remarks column of system manager...",e);
		}
		return newData;
	}
}
