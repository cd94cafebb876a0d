/*
 * Fills in the title and HTML body of the "NO_CONF_ADDED" message and leaves every other message
 * untouched. The body depends on two request attributes, SW_TAB and PATCH_TAB, and on whether the
 * user holds the write role for that area. Writers get a localized sentence with a link for
 * creating a configuration. Other users get read-only or contact-admin text.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ConfigMsgHandler implements MsgHandler
{
    @Override
	public Properties modifyMsgProperty(Properties msgProperties,Properties userDefinedProperties,HttpServletRequest request) throws Exception
	{
		// MSG_NAME must be present: if it is missing, equalsIgnoreCase throws NullPointerException
		// out of this method.
		String msgName = (String)msgProperties.get("MSG_NAME");
		if(msgName.equalsIgnoreCase("NO_CONF_ADDED")){
			String msgTitle = I18N.getMsg("dc.conf.collist.no_conf_defned",new Object[]{});
			String msgContent = "";
			String swTab = (String) request.getAttribute("SW_TAB");
			String patchTab = (String) request.getAttribute("PATCH_TAB");
			// SW_TAB is tested first, so when both attributes are "true" the software text wins.
			if(swTab!=null && swTab.equalsIgnoreCase("true"))
			{
				msgContent = I18N.getMsg("dc.conf.collist.no_soft_conf_defned",new Object[]{});
				// Only SWDeploy_Write holders get the link to start a WINDOWS_INSTALLER
				// configuration; everyone else keeps the plain message from the line above.
				if(request.isUserInRole("SWDeploy_Write")){
					msgContent = I18N.getMsg("dc.conf.collist.no_conf_defn",new Object[]{})+"<a href=\"/configAction.do?actionToCall=initSingleConfig&configName=WINDOWS_INSTALLER&ascending=false&configType=Computer&SW_TAB=true\">"+I18N.getMsg("desktopcentral.common.click_here",new Object[]{})+"</a> "+I18N.getMsg("dc.conf.collist.to_add",new Object[]{});
				}
			}
			else if(patchTab!=null && patchTab.equalsIgnoreCase("true"))
			{
				msgContent = I18N.getMsg("dc.conf.collist.no_patch_conf_defned",new Object[]{});
				if(request.isUserInRole("PatchMgmt_Write")){
					msgContent = I18N.getMsg("dc.conf.collist.no_conf_defn",new Object[]{})+"<a href=\"/configAction.do?actionToCall=initSingleConfig&configName=PATCH_INSTALL&ascending=false&configType=Computer&PATCH_TAB=true\">"+I18N.getMsg("desktopcentral.common.click_here",new Object[]{})+"</a> "+I18N.getMsg("dc.conf.collist.to_add",new Object[]{});
				}
			}
			else
			{
				// Outside both tabs there is no role-free default. Non-writers get the
				// contact-admin text instead of a link.
				if(request.isUserInRole("Configurations_Write"))
				{
					msgContent = I18N.getMsg("dc.conf.collist.no_conf_defn",new Object[]{})+"<a href=\"/template.do?actionToCall=viewList&selectConf=true\">"+I18N.getMsg("desktopcentral.common.click_here",new Object[]{})+"</a> "+I18N.getMsg("dc.conf.collist.to_add",new Object[]{});
				}
				else
				{
					msgContent = I18N.getMsg("desktopcentral.contact_admin",new Object[]{});
				}
			}
			// Overwrites any existing title and content in the same Properties object, and that
			// object is then returned.
			msgProperties.put("MSG_TITLE",msgTitle);
			msgProperties.put("MSG_CONTENT",msgContent);
		}
		return msgProperties;
	}
}
