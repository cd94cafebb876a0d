/*
 * Turns each raw table-model cell into display text chosen by its column name, returning it in a
 * new Properties object under "VALUE". renderCell reads the column name and value and trims string
 * values. It then takes one branch per known column: timestamps are formatted, numeric or string
 * codes are mapped to labels, patch sizes are scaled, and nulls are replaced by column-specific
 * placeholders such as "--", "0" or -1. renderHeader passes the column name through unchanged
 * under "HEADER". Both methods build a fresh Properties on every call, so no state is shared
 * between cells.
 */
package com.adventnet.sym.webclient.common.renderer;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.webclient.components.table.TableRenderer;
import com.adventnet.webclient.components.table.ViewColumn;

import java.util.Properties;
import com.adventnet.sym.server.patch.util.PatchConstants;

public class SYMTableRenderer extends TableRenderer {

	/**
	 * The branch is picked by an exact, case-sensitive match on the column name. A column not
	 * listed falls to the last branch, which passes the value through and shows null as "--".
	 * Several branches cast the value straight to Long or Integer, so they depend on the model
	 * supplying that type for that column.
	 */
	public Properties renderCell(TableNavigatorModel tableModel, int rowIndex, int columnIndex, ViewColumn viewColumn) {
		String headerName = null;
		Properties cellProperties = new Properties();
		headerName = tableModel.getColumnName(columnIndex);
		Object value = tableModel.getValueAt(rowIndex, columnIndex);
		// Trimming happens before any comparison, so a value such as " AVAILABLE " still matches
		// its constant below.
		if(value instanceof String) {
			value = ((String)value).trim();
		}
		if ((headerName.equals("CREATION_TIME")) || (headerName.equals("MODIFIED_TIME")) || (headerName.equals("LAST_LOGON")) || (headerName.equals("APPLIED_TIME")) 
				|| (headerName.equals("AGENT_APPLIED_TIME")) || (headerName.equals("INSTALLED_ON")) || (headerName.equals("ADDED_ON"))
				|| (headerName.equals("COMPLETIONTIME"))|| (headerName.equals("DOWNLOADEDTIME")) || (headerName.equals("STARTTIME")) || (headerName.equals("BAD_PWD_TIME")) || (headerName.equals("PWD_LAST_SET_DATE"))){
			if (value == null) {
				cellProperties.put("VALUE", "--");
			} else {
				// The value is read as a Long time and formatted by SYMClientUtil.getTimeString;
				// null shows "--" instead.
				long time = ((Long) value).longValue();
				String formattedDate = SYMClientUtil.getTimeString(time);
				cellProperties.put("VALUE", formattedDate);
			}
		} else if (headerName.equals("GROUP_TYPE")) {
			String typeString = "--";
			if(value != null){
				// Only the sign matters: negative gives "Security Group", positive gives
				// "Distribution Group", and zero keeps "--".
				long type = (((Long) value).longValue());
				if(type<0){
					typeString="Security Group";
				}else if(type>0){
					typeString="Distribution Group";
				}
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("LOCATION")) {
			String typeString = "--";
			if(value != null){
				// The literal "Not Available" is shown as "--", the same as a null location.
				if(value.toString().equals("Not Available")){
					typeString="--";
				}else{
					typeString=value.toString();
				}
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("EVENT_TIMESTAMP")) {
			if (value == null) {
				cellProperties.put("VALUE", "--");
			} else {
				long time = ((Long) value).longValue();
				// -1 is treated like null and shown as "--".
				if (time == -1) {
					cellProperties.put("VALUE", "--");
				} else {
					String formattedDate = SYMClientUtil.getTimeString(time);
					cellProperties.put("VALUE", formattedDate);
				}
			}
		} else if (headerName.equals("HEALTH_STATUS")) {
			// Starts as "Not Available", so a code that matches none of the PatchConstants values
			// keeps that label.
			String typeString = "Not Available";
			if(value != null){
				int type = ((Integer) value).intValue();
				if (type == PatchConstants.HEALTHY) {
					typeString = "Healthy";
				}
				else if (type == PatchConstants.VULNERABLE) {
					typeString = "Moderately Vulnerable";
				}
				else if (type == PatchConstants.HIGHLY_VULNERABLE) {
					typeString = "Highly Vulnerable";
				}
				else if (type == PatchConstants.HEALTH_UNAVAILABLE) {
					typeString = "Not Available";
				}
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("TYPE")) {
			// 1 shows "COMPUTER", 2 shows "USER", and any other code shows an empty string.
			int type = ((Integer) value).intValue();
			String typeString = "";
			if (type == 1) {
				typeString = "COMPUTER";
			} else if (type == 2) {
				typeString = "USER";
			} else {
				typeString = "";
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("EVENT_ID")) {
			// Null reads "NotStarted". The groups below are tested in order and the first match
			// wins; a code in no group stays an empty string.
			String typeString = "";
			if (value == null) {
				typeString = "NotStarted";
			}
			else {
				int type = ((Integer) value).intValue();
				if (type == 105 || type == 127 || type == 107 || type == 129) {
					typeString = "Downloaded";
				}
				else if (type == 106 || type == 129) {
					typeString = "Error";
				}
				else if (type == 108 || type == 112 || type == 130) {
					typeString = "In Progress";
				}
				else if (type == 109) {
					typeString = "Success";
				}
				else if (type == 110) {
					typeString = "Failed";
				}
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("PATCH_SIZE")) {
			if (value == null) {
				cellProperties.put("VALUE", "0");
			} else {				
				// The value is divided by 1024 as a Float, and the text is then cut, not rounded,
				// to two decimals. Example: 1536123 / 1024 gives "1500.1201", which is cut to
				// "1500.12"; 2048000 gives "2000.0" and is kept as is.
				Float patchsize = 	(new Float(value.toString())) / 1024;		
				String patchSize = patchsize.toString();
				         
				// Cuts only when a point exists and more than two digits follow it, so short
				// results such as "1.5" are kept whole.
				if((patchSize.indexOf(".") != -1) && (patchSize.length()) > 4){            
					int index = patchSize.indexOf(".");			
					if((index + 3) < patchSize.length()){
						patchSize = patchSize.substring(0,(patchSize.indexOf(".")+3));
					}
				}	            		       
				cellProperties.put("VALUE", patchSize);
			}
		}else if(headerName.equals("DOWNLOADTASKSTATUS")){	
			// Matches are exact. Null and "NOT_AVAILABLE" both read "Not Downloaded", and any
			// other unrecognised non-null value reads "In Progress".
			String downloadStatus = "Not Available";
			if (value == null) {				
				downloadStatus = "Not Downloaded";
			}
			else{
				if(value.equals("AVAILABLE")){
					downloadStatus = "Downloaded";
				}
				else if(value.equals("NOT_AVAILABLE")){
					downloadStatus = "Not Downloaded";
				}
				else if(value.equals("DLOAD_FAILED")){
					downloadStatus = "Error";
				}
				else{
					downloadStatus = "In Progress";
				}
			}
			cellProperties.put("VALUE",downloadStatus);
		}else if (headerName.equals("STATUS")) {
			int type = ((Integer) value).intValue();
			// The label comes from SYMClientUtil.getAgentStatusString, and a null result falls
			// back to "--".
			String typeString = com.adventnet.sym.webclient.common.SYMClientUtil.getAgentStatusString(type);
			if (typeString==null) {
				typeString = "--";
			}
			cellProperties.put("VALUE", typeString);
		} else if (headerName.equals("TOTAL_SYSTEM") || headerName.equals("INSTALLED_SYSTEM") 
				|| headerName.equals("MISSING_SYSTEM") || headerName.equals("NOTSCANNED_SYSTEM")) {
			if (value != null) {
				cellProperties.put("VALUE", value);
			} else {
				// An empty count is stored as the Integer -1, not as a string.
				cellProperties.put("VALUE", -1);
			}
		} else if(headerName.equals("SUPERCEDED")) {
			if (value != null) {
				cellProperties.put("VALUE", value);				
			} else {
				cellProperties.put("VALUE", "NA");
			}
		}else if(headerName.equals("EVENT_TYPE")){
			int type = ((Integer) value).intValue();
			String typeString = "";
			// 1, 2 and 3 map to Error, Information and Warning; any other code shows "NA".
			if (type == 1) {
				typeString = "Error";
			} else if (type == 2) {
				typeString = "Information";
			} else if (type == 3) {
				typeString = "Warning";
			}else{
				typeString= "NA";
			}
			cellProperties.put("VALUE", typeString);
		}else if(headerName.equals("EVENT_STATUS")){
			// Null reads "Not Scanned". 0, 1 and 2 map to Failed, In Progress and Success, and any
			// other code gives an empty string.
			if(value == null){
				cellProperties.put("VALUE", "Not Scanned");
			} else {
				int type = ((Integer) value).intValue();
				String typeString = "";
				if (type == 0) {
					typeString = "Failed";
				} else if (type == 1) {
					typeString = "In Progress";
				} else if (type == 2) {
					typeString = "Success";
				}
				cellProperties.put("VALUE", typeString);
			}
		}else if(headerName.equals("EVENT_REMARKS")){
			if(value == null){
				cellProperties.put("VALUE", "--");
			} else {
				cellProperties.put("VALUE", value);
			}
		}else if(headerName.equals("OS_NAME")){
			if(value == null){
				cellProperties.put("VALUE", "--");
			} else {
				cellProperties.put("VALUE", value);
			}
		} else if(headerName.equals("SP_NAME")) {
			// The string value is resolved to a service pack id through EPMPatchUtil and then to
			// its short name; null or "--" gives an empty cell. If either lookup throws, the stack
			// trace is printed and this cell gets no VALUE at all.
			EPMPatchUtil epmPatchUtil = EPMPatchUtil.getInstance();
			if(value != null && !value.equals("--")){
				try {
					Integer spid = epmPatchUtil.getServicePackId((String)value,0);
					String spName = epmPatchUtil.getSPShortName(spid);
					if(spName != null){
						cellProperties.put("VALUE", spName);
					} else {
						cellProperties.put("VALUE","");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cellProperties.put("VALUE", "");
			}
		} else if(headerName.equals("PATCH_INSTALL_STATUS_ICON")) {
			// Only null is replaced, here by the yet-to-start image path. A non-null value leaves
			// the Properties without a VALUE entry.
			if (value == null) {
				cellProperties.put("VALUE", "images/status_yettostart.gif");
			}
		} else if(headerName.equals("PATCH_INSTALL_STATUS_LABEL")) {
			if (value == null) {
				cellProperties.put("VALUE", "Yet To Apply");
			}
		}else if (headerName.equals("TOTAL_PATCHES") || headerName.equals("INSTALLED_PATCHES") 
				|| headerName.equals("MISSING_PATCHES") || headerName.equals("MSNS_PATCHES")
				|| headerName.equals("OBSELETE_PATCHES") || headerName.equals("INFORMATIONAL_PATCHES")) {
			// A null patch count becomes the string "0", while PATCHSTATUS below uses the Integer
			// -1.
			if (value == null) {
				value = "0";
			} 
			cellProperties.put("VALUE", value);
		} else if(headerName.equals("PATCHSTATUS")){
			if (value == null) {
				value = -1;
			}
			cellProperties.put("VALUE", value);
		}else {
			if (value == null) {
				value = "--";
			}
			cellProperties.put("VALUE", value);
		}
		return cellProperties;
	}

	/**
	 * The header text is the view column's name, unchanged.
	 */
	public Properties renderHeader(ViewColumn viewColumn) {  
		String columnName = viewColumn.getColumnName();  
		Object transformedHeader = columnName; 
		Properties headerProperties = new Properties();
		headerProperties.put("HEADER", transformedHeader);
		return headerProperties;
	}	
}
