/*
 * Fills in the variable parts of inventory notification messages before they are shown.
 * modifyMsgProperty reads MSG_NAME and, for each name it recognises, rewrites MSG_CONTENT in the
 * same Properties object. Depending on the message, it substitutes a count for {0}, puts a linked
 * count in front of the text, rebuilds the text from localized strings around a link, or adds a
 * settings link for users who hold both inventory roles. The counts come from the warranty scan,
 * the software summary, the free-edition limit or a request attribute. Messages with other names
 * pass through unchanged.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvWarrantyScanUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.patch.PatchMessageHandler;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvMsgHandler implements MsgHandler
{
	private Logger logger = Logger
	        .getLogger(PatchMessageHandler.class.getName());

	/**
	 * MSG_NAME is dereferenced without a null check, so it must be present. The names tested are
	 * all distinct, so at most one branch rewrites the content. The same Properties instance that
	 * was passed in is modified and returned.
	 */
	public Properties modifyMsgProperty(Properties msgProperties, Properties userDefined, HttpServletRequest request) throws Exception {
		String msgName = (String) msgProperties.get("MSG_NAME");
		if (msgName.equalsIgnoreCase("WARRANTY_EXPIRED")) {
			Long technicianID = SYMClientUtil.getLoginId(request);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			boolean isAdmin = DCCoreUserHandler.isUserManagingAllComputers(technicianID);
			// The user's login id and whether they manage all computers are both passed on, so the
			// count of expired warranties is scoped to what this user can see. String.replace
			// swaps every "{0}", so a count of 3 turns "{0} computers" into "3 computers".
			String size = String.valueOf(InvWarrantyScanUtil.getInstance().checkForExpiredWarranty(customerID, null, technicianID, isAdmin));
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			msgContent = msgContent.replace("{0}", size);
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("PROHIBITED_SW"))
		{
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			Long technicianID = SYMClientUtil.getLoginId(request);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			HashMap<String, Object> swSummary = InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID);
			// String.valueOf turns a missing map entry into the text "null", and that text is what
			// would appear in the message.
			String prohibitedSw = String.valueOf(swSummary.get("PROHIBITED_SW"));
			// The template text is kept and the count goes in front of it as a bold link. A count
			// of 5 gives a linked "5" followed by the original sentence.
			msgContent = "<a href=\"javascript:redirectToLink(1,'/modifySoftwareInfo.do?actionToCall=manageProhibitedSW&toolID=2181&selectedTreeElem=prohibitateSW&filterMode=network','_self',event)\"><b>"
					+ prohibitedSw + "</b></a> " + msgContent;
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("UNDER_LICENSED_SW"))
		{
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			Long technicianID = SYMClientUtil.getLoginId(request);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			HashMap<String, Object> swSummary = InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID);
			String underLicensed = String.valueOf(swSummary.get("UNDER_LICENSED"));
			// The link opens license management with compliance=0 and shows the under-licensed
			// count.
			msgContent = "<a href=\"javascript:redirectToLink(1,'/invManageLicense.do?actionToCall=manageLicense&toolID=2171&compliance=0','_self',event)\"><b>"
					+ underLicensed + "</b></a> " + msgContent;
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("LICENSE_EXPIRED"))
		{
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			Long technicianID = SYMClientUtil.getLoginId(request);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			HashMap<String, Object> swSummary = InvDBUtil.getInstance().getSWSummaryCount(technicianID, customerID);
			String licExpired = String.valueOf(swSummary.get("LIC_EXPIRED"));
			// The displayed text is built entirely from the two localized strings on either side
			// of the linked expired-license count.
			msgContent = I18N.getMsg("dc.inv.common.License_Expiredfor")+ " <a href=\"javascript:redirectToLink(1,'/invManageLicense.do?actionToCall=manageLicense&toolID=2171&compliance=expired','_self',event)\"><b>"
					+ licExpired + "</b></a> "+I18N.getMsg("dc.inv.common.software_inthenetwork");
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("LICENSE_ABT_TO_EXPIRE"))
		{
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			// The count is read from the request attribute licenseExpireCount, which must be set
			// earlier in the same request. If it is absent, the text "null" is shown. The link
			// opens the license report for the next 30 days.
			String licExpCount = String.valueOf(request.getAttribute("licenseExpireCount"));
			msgContent = I18N.getMsg("dc.inv.common.License_about_to_expire_within") + " <a href=\"javascript:redirectToLink(1,'/invReports.do?actionToCall=showLicenseReports&toolID=1136&selectedTreeElem=1136&reportCategory=200&days=30','_self',event)\"><b>"
					+ licExpCount + "</b></a> "+I18N.getMsg("dc.inv.common.software_inthenetwork");
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("ADD_COMPUTERS_EVALUATION_CG_INV_WRITE"))
		{
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			int freeComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();
			// The free-edition computer limit replaces "{0}" in the template.
			msgContent = msgContent.replace("{0}", freeComputers+"");
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		if (msgName.equalsIgnoreCase("FILE_SCAN_NOT_ENABLED")) {
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			// The login id here comes from DCCoreUserHandler without the request. Only users
			// holding both All_Managed_Computer and Inventory_Admin get the "enable now" link. For
			// other users the content is left as it was and is not put back.
			Long loginID = DCCoreUserHandler.getLoginId();
			boolean isAllManaged = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			boolean isInvAdmin = DCCoreUserHandler.isUserInRole(loginID, "Inventory_Admin");
			if (isAllManaged && isInvAdmin) {
				msgContent = msgContent + " <a href=\"javascript:redirectToLink(1,'/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Inventory&selectedSubTab=fileScan','_self')\"> "
						+ I18N.getMsg("dc.rep.userlogonreport.enable_now") + "</a>";
				msgProperties.put("MSG_CONTENT", msgContent);
			}
		}
		if (msgName.equalsIgnoreCase("FILE_SCAN_NOT_CONFIG")) {
			String msgContent = (String) msgProperties.get("MSG_CONTENT");
			Long loginID = DCCoreUserHandler.getLoginId();
			boolean isAllManaged = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			boolean isInvAdmin = DCCoreUserHandler.isUserInRole(loginID, "Inventory_Admin");
			if (isAllManaged && isInvAdmin) {
				// replaceAll treats its pattern as a regex, but this pattern contains no special
				// characters, so the placeholder link is matched literally. Every user has the
				// placeholder removed, and only users with both roles get the real localized link
				// added.
				msgContent = msgContent.replaceAll("<a>Schedule Now</a>", "")+" <a href=\"javascript:redirectToLink(1,'/inventorySettings.do?actionToCall=showScheduleScanPage&tab=Inventory&selectedSubTab=fileScan','_self')\"> "
						+ I18N.getMsg("dc.patch.homepage.Schedule_Now") + " </a>";
			}
			else
			{
				msgContent = msgContent.replaceAll("<a>Schedule Now</a>", "");
			}
			msgProperties.put("MSG_CONTENT", msgContent);
		}
		return msgProperties;
	}
}
