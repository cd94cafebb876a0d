/*
 * Turns raw stored values in custom report columns into display text. renderHeader only delegates.
 * renderCell lets the superclass render, reads the property value as a string, and picks a branch
 * by the column's property name, then overwrites VALUE in the rendered-attribute map. Most
 * branches translate numeric codes or true/false strings into localized messages. A few combine
 * associated columns, look up the operating system type, or compute formatted offsets and sizes.
 * In most branches a null raw value leaves the superclass VALUE untouched.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.HashMap;

/**
 * 
 * Transformer to format the value of a particular column in Custom Reports
 *
 */
public class InvCustomReportTransformer extends NewViewRolecheckerTransformer {
	
	public InvCustomReportTransformer()
	{

	}
	
	 @Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
	}
	
	@Override
	public void renderCell(TransformerContext tableContext) throws Exception {
		super.renderCell(tableContext);
		tableContext.getDisplayName();
		String columnName		= tableContext.getPropertyName();
		String value			= null;
		// value stays null when the property value is null, which makes most branches below skip
		// their update.
		if(tableContext.getPropertyValue()!=null)
		{
			value				= tableContext.getPropertyValue().toString();
		}
		HashMap columnProperties = tableContext.getRenderedAttributes();
		
		if(columnName.equals("InvClientScanStatus.SCAN_STATUS"))
		{
			if(value!=null)
			{
				// A non-integer value makes parseInt throw, and the exception propagates out of
				// renderCell. Codes -1 to 2 map to messages, and any other code writes an empty
				// string.
				int status = Integer.parseInt(value);
				String statusStr = "";
				switch (status) {
				case -1:
					statusStr = I18N.getMsg("dc.common.NOT_AVAILABLE");
					break;
				case 0:
					statusStr = I18N.getMsg("dc.common.FAILURE");
					break;
				case 1:
					statusStr = I18N.getMsg("dc.common.status.in_progress");
					break;
				case 2:
					statusStr = I18N.getMsg("dc.common.SUCCESS");
					break;

				default:
					break;
				}
				columnProperties.put("VALUE", statusStr);
			}
		}
		
		else if(columnName.equals("InvClientScanStatus.REMARKS"))
		{
			if(value!=null)
			{
				// The stored remark is itself used as a message key.
				columnProperties.put("VALUE", I18N.getMsg(value));
			}
		}
		
		else if(columnName.equals("InvPrinter.DEFAULT"))
		{
			if(value!=null)
			{
				// Only the exact lowercase string "true" gives Yes. Any other non-null text,
				// including "TRUE", gives No.
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvPrinter.NETWORK"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE", I18N.getMsg("dc.common.NETWORK_PRINTER"));
				else
					columnProperties.put("VALUE", I18N.getMsg("dc.common.LOCAL_PRINTER"));
			}
		}
		
		else if(columnName.equals("InvSystemUsers.IS_DISABLED"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvSystemUsers.IS_PASSWORD_CHANGEABLE"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvSystemUsers.PASSWORD_EXPIRES"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvSystemUsers.IS_LOCAL_ACCOUNT"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvSystemUsers.IS_PASSWORD_REQUIRED"))
		{
			if(value!=null)
			{
				if(value.equals("true"))
					columnProperties.put("VALUE",I18N.getMsg("dc.common.YES"));
				else
					columnProperties.put("VALUE",I18N.getMsg("dc.common.NO"));
			}
		}
		
		else if(columnName.equals("InvSWComplianceType.DESCRIPTION"))
		{
			if(value!=null)			
				columnProperties.put("VALUE",I18N.getMsg(value));
		}	
		
		else if(columnName.equals("InvSharePermissions.READ"))
		{
			// The read flag comes from VALUE as already rendered by the superclass, while write
			// and full control come from associated columns. If all three are "Allow", the result
			// is "Read, Write, Full Control". If none is, the result is an empty string.
			String columnValue = "";
			String read  = (String)columnProperties.get("VALUE");
			String write = (String)tableContext.getAssociatedPropertyValue("InvSharePermissions.WRITE");
			String fullControl = (String)tableContext.getAssociatedPropertyValue("InvSharePermissions.FULL_CONTROL");
			
			if(read!=null && read.equals("Allow"))
			{
				
				if(!columnValue.equals(""))
				{
					columnValue+= ",";
				}
				columnValue+="Read";					
			}
			if(write!=null && write.equals("Allow"))
			{
				if(!columnValue.equals(""))
				{
					columnValue+= ", ";
				}
				columnValue+="Write";
			}
			if(fullControl!=null && fullControl.equals("Allow"))
			{
				if(!columnValue.equals(""))
				{
					columnValue+= ", ";
				}
				columnValue+="Full Control";
			}
			columnProperties.put("VALUE",columnValue);
		}	
		
		else if(columnName.equals("InvFirewallStatus.FIREWALL_NAME"))
		{
			// If the superclass produced no name and the row has a computer id, the OS type is
			// looked up. Type 1 yields "Windows Firewall", and any other type leaves VALUE null.
			String columnValue = (String)columnProperties.get("VALUE");
			if(columnValue==null && tableContext.getAssociatedPropertyValue("InvWindowsFirewallStatus.COMPUTER_ID")!=null)
			{
				long resID = (Long)tableContext.getAssociatedPropertyValue("InvWindowsFirewallStatus.COMPUTER_ID");
				int osPlatform =InvDBUtil.getInstance().getOSType(resID);
				if(osPlatform==1)
					columnValue = "Windows Firewall";
			}
			columnProperties.put("VALUE",columnValue);
		}
		
		else if(columnName.equals("InvTPM.IS_ACTIVATED")||columnName.equals("InvTPM.IS_ENABLED")||columnName.equals("InvTPM.IS_OWNED"))
		{
			if(value!=null)
			{
				int status = Integer.parseInt(value);
				// 1 maps to Yes, 0 to No, and any other integer to Unknown.
				String statusStr = "dc.common.UNKNOWN";
				if(status==1)
					statusStr = "dc.common.YES";
				else if (status==0) {
					statusStr = "dc.common.NO";
				}
				statusStr = I18N.getMsg(statusStr);
				columnProperties.put("VALUE", statusStr);
			}
		}
		
		else if(columnName.equals("ResourceLiveStatus.STATUS"))
		{
			if(value!=null)
			{
				int status = Integer.parseInt(value);
				String statusStr = null;
				// 1 is live, 2 is server down, and every other code is unknown.
				switch (status) {
				case 1:
					statusStr = I18N.getMsg("dc.common.live");
					break;
				case 2:
					statusStr = I18N.getMsg("dc.admin.fos.server_down");
					break;

				default:
					statusStr = I18N.getMsg("dc.rep.computerReportGraph.unknown");
					break;
				}
				columnProperties.put("VALUE",statusStr);
			}
		}
		
		else if(columnName.equals("InvSWUsageType.SW_USAGE_TYPE"))
		{
			if(value!=null)			
				columnProperties.put("VALUE",I18N.getMsg(value));
		}	
		
		else if(columnName.equals("InvSWCategory.SW_CATEGORY_NAME"))
		{
			if(value!=null)			
				columnProperties.put("VALUE",I18N.getMsg(value));
		}
		
		else if(columnName.equals("InvDeviceDriver.PROBLEM_CODE"))
		{
			if(value!= null)
			{
				Integer status = Integer.parseInt(value);
				// 0 means working. Any other code is passed to transformRemarks with the
				// error-code message key.
				String statusStr = I18N.getMsg("dc.inv.driver.WORKING");
				if(status!=0)
					statusStr = I18NUtil.transformRemarks("dc.inv.driver.ERROR_CODE", status.toString());
				
				columnProperties.put("VALUE",statusStr);
			}
		}
		
		else if(columnName.equals("Computer.TIMEZONE_OFFSET")){
			// The offset is in minutes. 330 gives "GMT+5:30", and -90 gives "GMT-1:30" because
			// both division and remainder are negative before abs. Minutes are not zero-padded, so
			// 60 gives "GMT+1:0". Null, empty or "--" gives "--".
			String offsetValue = value;
			String offsetText = "--";
			if((offsetValue != null)&&!offsetValue.equals("")&&!offsetValue.equals("--")){
				Integer offset = Integer.parseInt(offsetValue);
				offsetText = "GMT";
				if(offset >= 0){
					offsetText += "+";
				} else {
					offsetText += "-";
				}
				String hours = String.valueOf(Math.abs(offset/60));
				String minutes = String.valueOf(Math.abs(offset%60));
				offsetText += hours + ":" + minutes;
			}
			columnProperties.put("VALUE",offsetText);
		}
		else if(columnName.equals("InvPhysicalMemory.CAPACITY")){
			if(value!= null)
			{
				long capacityInBytes = Long.parseLong(value);
				// Integer division truncates. For example, 8589934592 bytes gives "8", and any
				// capacity below 1 GiB gives "0".
				long capacityInGB = capacityInBytes/1024/1024/1024;
				String capacity = Long.toString(capacityInGB);
				columnProperties.put("VALUE",capacity);
			}
		}
	}
}
