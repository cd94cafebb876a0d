/*
 * Prepares the admin feed-custom-data page. It sets request and session attributes, flags whether
 * a nonzero customer id is present, and shows or hides the SOM_NOT_DEFINED message depending on
 * whether SoM is defined. It then loads the AGENT_SETTING_MSG message properties for the page
 * before forwarding to feedCustomDataPage.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class FeedCustomDataAction extends DispatchAction{
	private Logger logger = Logger.getLogger(FeedCustomDataAction.class.getName());
	public ActionForward showFeedCustomDataPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
		request.setAttribute("selectedTreeElem","feedCustomData");
		request.setAttribute("isDemoMode",isDemoMode);
		request.getSession().setAttribute("selectedTab","Admin");
		request.setAttribute("summarypage","true");
		request.setAttribute("disablecustomerfilter","true");
		Long customerID = MSPWebClientUtil.getCustomerID( request );
		// Both a null id and 0 count as no customer, so either one sets customerAdded to "false".
		if(customerID!=null && !customerID.equals(new Long(0)))
		{
			request.setAttribute("customerAdded","true");
		}
		else
		{
			request.setAttribute("customerAdded","false");
		}
		if( SoMUtil.getInstance().isSoMDefined() ){
			MessageProvider.getInstance().hideMessage("SOM_NOT_DEFINED");	
		} else {
			MessageProvider.getInstance().unhideMessage("SOM_NOT_DEFINED");
		}
		MessageProvider msgPro = MessageProvider.getInstance();
		// The flag is false only for the getPropertiesList call and is set back to true before the
		// properties are stored on the request.
		msgPro.isAutoCloseCountFromBackEnd = false;
        Properties msgProperty = msgPro.getPropertiesList("AGENT_SETTING_MSG",null,customerID,request);
        msgPro.isAutoCloseCountFromBackEnd = true;
        request.setAttribute("messageProperties", msgProperty);
		logger.log(Level.INFO,"loading feed Custom Data page!!!");
		return mapping.findForward("feedCustomDataPage");
	}
}
