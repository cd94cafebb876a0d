/*
 * Adds two column adjustments on top of the framework's user-administration table transformer,
 * after the parent has filled the rendered attributes. The last-logon column is looked up by the
 * user's first name in a table that the request must carry as the "UserLastLogon" attribute. A
 * domain shown as "-" becomes "Local". renderHeader and checkIfColumnRendererable only delegate to
 * the parent.
 */
package com.adventnet.sym.webclient.common.transformer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.authentication.UserAdministrationTransformer;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class DCUserAdministrationTransformer extends UserAdministrationTransformer {
	
	 @Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		super.renderHeader(tableContext);
	}

	@Override
	public void renderCell(TransformerContext tableContext) {
		// The parent call must come first, because it fills the rendered attributes that the
		// branches below read and overwrite.
		super.renderCell(tableContext);		
		HashMap columnProperties = tableContext.getRenderedAttributes();
		String displayColumn = tableContext.getPropertyName();	
		HttpServletRequest srvRequest = tableContext.getRequest();
		if(displayColumn.equalsIgnoreCase("LastLogonTime")){
			// The map is keyed by AaaUser.FIRST_NAME and holds times as strings. A missing entry
			// shows "--"; otherwise Long.valueOf parses the string for Utils.getEventTime.
			Hashtable<String,String> userLogonDetail = (Hashtable) srvRequest.getAttribute("UserLastLogon");
			String userName = ((String)tableContext.getAssociatedPropertyValue("AaaUser.FIRST_NAME"));
			String value = userLogonDetail.get(userName);
			columnProperties.put("VALUE", value==null?"--":Utils.getEventTime(Long.valueOf(value)));			
		}
		if(displayColumn.equals("AaaLogin.DOMAINNAME")) {
			// This relies on the parent having set VALUE for this column. "-" in any case becomes
			// "Local".
			String value = columnProperties.get("VALUE").toString();
			columnProperties.put("VALUE", value.equalsIgnoreCase("-")?"Local":value);				
		
		}
	}
	
	@Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return super.checkIfColumnRendererable(tableContext);
    }
}
