/*
 * Customises cell rendering for an API-key table. The default rendering fills the cell attributes
 * first, then VALUE is overwritten for four columns. The Action column becomes a generate or
 * regenerate link, or plain text, depending on demo mode, on whether the row already has a key,
 * and on whether the row belongs to the signed-in login. The scope column is translated, the first
 * name is HTML-encoded, and a domain shown as "-" becomes "Local". Any exception is logged, and
 * the cell keeps whatever was set before it.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APIKeyTransformer extends DefaultTransformer {

    private static Logger out = Logger.getLogger("APIKeyTransformer");

    @Override
    public void renderCell(TransformerContext context) {
        HashMap columnProperties = null;
        String export = null;
        try {
            // This runs first so that the rendered attributes exist; the checks below only replace
            // their VALUE entry.
            super.renderCell(context);
            
            String displyColumn = context.getPropertyName();
            columnProperties = context.getRenderedAttributes();
            if ("Action".equalsIgnoreCase(displyColumn)) { 
            	String isDemoMode =  String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
            	String value="";
            	String status = I18N.getMsg("desktopcentral.common.Generate");
            	String title =I18N.getMsg("desktopcentral.admin.apikey.generate");
            	String login_id = String.valueOf(context.getAssociatedPropertyValue("AaaLogin.LOGIN_ID"));
            	// A non-null login ID from the joined APIKeyDetails row means a key already
            	// exists, so the labels switch to regenerate.
            	Object api_loginID = context.getAssociatedPropertyValue("APIKeyDetails.LOGIN_ID");
            	if(api_loginID!=null){
            		status = I18N.getMsg("dc.common.Regenerate");
            		title = I18N.getMsg("desktopcentral.admin.apikey.regenerate");
            	}
            	String authid = String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            	// isDemoMode comes from String.valueOf of a boolean, so it is "true" or "false".
            	// In demo mode the label is shown as text without a link.
            	if (isDemoMode != null && !isDemoMode.equalsIgnoreCase("false")) {
            		value = "<span class=\"infoText\">"+status+"</span>";
            	}
            	else {
            		// Only the signed-in login's own row gets the dialog link. Every other row
            		// shows the regenerate label as plain text, even when that row has no key yet.
            		if(authid.equals(login_id)){
            	    	value = "<a href=\"javascript:showURLInDialog('/apiKeyGeneration.do?actionToCall=genrateAPIKey','modal=yes,closeOnEscKey=yes,width=525px,title=" + title+ "');\">"+ status +"</a>";
            		}else{
            			value = "<span class=\"infoText\">"+I18N.getMsg("dc.common.Regenerate")+"</span>";
            		}
            	}
        		columnProperties.put("VALUE",value);
            } 
            if (displyColumn.equals("APIKeyDetails.SCOPE") ) { 
            	String value="";
            	value= I18N.getMsg((String) context.getAssociatedPropertyValue("APIKeyDetails.SCOPE"));
        		columnProperties.put("VALUE",value);
            }
            if (displyColumn.equals("AaaUser.FIRST_NAME") ) { 
            	String value="";
            	value= DMIAMEncoder.encodeHTMLAttribute((String) context.getAssociatedPropertyValue("AaaUser.FIRST_NAME"));
        		columnProperties.put("VALUE",value);
            }
            if (displyColumn.equals("AaaLogin.DOMAINNAME") ) { 
            	String value="";
            	// This reads the VALUE already produced by the default rendering rather than the
            	// raw column value.
            	value= columnProperties.get("VALUE").toString();
        		columnProperties.put("VALUE",(value.equalsIgnoreCase("-") ? "Local" : value));
            }           
        }catch (Exception e) {
        	out.log(Level.WARNING, "Exception while rendering cell", e);
        }
    }

}
