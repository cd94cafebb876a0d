/*
 * Extends the framework's MSP web utility with two static helpers. The first returns an HTML
 * warning when a customer has no remote office data or no distribution server row with the
 * required status. The second reads a customer id from a cookie whose name depends on the settings
 * id.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.customer.DCMSPWebConstants;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class MSPWebClientUtil extends com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil implements DCMSPWebConstants{
		
		/**
		 * Returns null when both checks pass, so callers can treat null as "nothing to show". An
		 * empty branch office DataObject yields a message linking to the add-remote-office page
		 * for that customer. A DataObject with no DisServerDetails row whose DS_STATUS is 22
		 * yields a message with a link that runs a client-side script.
		 */
		public static String getConfigROForADConnector(Long customerID) throws Exception{
		    DataObject branchOfficDO=BranchOfficeUtil.getBranchOfficeDO(customerID);
	        if(branchOfficDO.isEmpty()){
	            String editHref = "/branchOfficeConf.do?actionToCall=showMSIPropertyChanges&customerIDSelected="+customerID;
	            String edit = "&nbsp;<a href='"+editHref+"' target='_blank' class='bluetxt bodytext' >"
	                                       +I18N.getMsg("desktopcentral.common.addremoteoffice")+"</a>";
	            return "<span class='bodytextred'>"+I18N.getMsg("dc.admin.som.add_remote_office.config")+"</span>"+edit;
	        }
	        // 0 is the equality comparator of the criteria
	        Row disServerRow = branchOfficDO.getRow("DisServerDetails",new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL));
	        if(disServerRow == null){
	        	 String editHref = "/branchOfficeConf.do?actionToCall=showBranchList";
	             String edit = "&nbsp;<a target='_blank' class='bluetxt bodytext' id='remoteOfficeButton' onclick='setCustomerAndAddRo()' style='cursor:pointer' >"+ I18N.getMsg("desktopcentral.admin.som.remoteOffice.displayName") +"</a>";
	             return "<span class='bodytextred'>"+I18N.getMsg("dc.admin.som.add.ds.config")+"</span>"+edit;
	        }
	        return null;
		}
		
		/**
		 * Looks for the cookie named settingID plus "_customerid"; for example, settingID 5
		 * matches "5_customerid". It returns the first match's value as an unparsed string. It
		 * returns null when the request has no cookies or none match.
		 */
		public static String getCustomerIDFromCookieForSettings(HttpServletRequest request, int settingID) {
		 	 Cookie[] cookies = request.getCookies();
		        if (cookies != null) {
		            for (int i = 0; i < cookies.length; i++) {
		                        Cookie c = cookies[i];
		                        if (c.getName().equals(settingID + "_customerid")) {
		                                    return c.getValue();
		            }
		        }
		    }
		    return null;
		}
		
		
}
