/*
 * Renders the credential manager table's cells on top of the role-checking transformer. It hides
 * the CREATED_USER column from users who are not admins. It then replaces each cell's VALUE by
 * column: a type label, the encoded credential name with a root marker, edit and delete links, or
 * encoded plain text. Columns it does not match keep the base rendering.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class CredentialMgrTransformer extends RolecheckerTransformer
{

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        final ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String columnalais = tableContext.getPropertyName();
        // Returning false here hides the column for non-admins; in every other case the base role
        // check decides.
        if(columnalais.equalsIgnoreCase("CREATED_USER") && (!SYMClientUtil.isUserInAdminRole(request)))
        { 
            return false;
        }
        return super.checkIfColumnRendererable(tableContext);
    }
    
    @Override
    public void renderCell(TransformerContext tableContext)throws Exception {
    	// Base rendering runs first, so each branch below overwrites only the VALUE attribute that
    	// the base produced.
    	super.renderCell(tableContext);
    	tableContext.getRequest();
    	String columnalais = tableContext.getPropertyName();
        HashMap columnProperties = tableContext.getRenderedAttributes();
        Object data = tableContext.getPropertyValue();
        Integer isRoot;
        if (columnalais.equalsIgnoreCase("Credential.CREDENTIAL_TYPE")) {
            if(data!=null){
                // The value is parsed through its string form; 301 and 302 map to their own
                // labels, any other number gets the generic label, and null shows "--".
                Integer credType = Integer.parseInt(String.valueOf(data));
                switch (credType){
                    case 301:columnProperties.put("VALUE", I18N.getMsg("desktopcentral.common.Active_Directory"));break;
                    case 302:columnProperties.put("VALUE", I18N.getMsg("desktopcentral.common.Workgroup"));break;
                    default:columnProperties.put("VALUE", I18N.getMsg("dc.common.OTHERS"));break;
                }
            }else{
                columnProperties.put("VALUE", "--");
            }
        }else if(columnalais.equalsIgnoreCase("Credential.CREDENTIAL_NAME")) {
            isRoot = (Integer) tableContext.getAssociatedPropertyValue("ManagedDomainCredentialRel.IS_ROOT");
            // IS_ROOT equal to 1 appends a passcode icon whose tooltip marks the root account
            // credential.
            if(isRoot!=null && isRoot==1){
                String hint ="<img src=\"images/passcode.png\" height=\"17\" width=\"17\" align=\"absmiddle\" "
                                + "onmouseover=\"return overlib('"+I18N.getMsg("dc.credmgr.root_acc_credential")+"', WIDTH , '135',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" "
                                + "onmouseout=\"return nd();\"/>";
                columnProperties.put("VALUE", (DMIAMEncoder.encodeHTMLAttribute((String)data)+"&nbsp;"+hint));
            }else{
                columnProperties.put("VALUE", DMIAMEncoder.encodeHTMLAttribute((String)data));
            }
        } else if(columnalais.equalsIgnoreCase("Credential.CREDENTIAL_ID")){
            Long credentialID = (Long) tableContext.getAssociatedPropertyValue("Credential.CREDENTIAL_ID");
        	// The name is HTML-encoded and then JavaScript-encoded because it sits inside a quoted
        	// JavaScript argument within an href attribute.
        	String credName = DMIAMEncoder.encodeJavaScript(DMIAMEncoder.encodeHTML((String) tableContext.getAssociatedPropertyValue("Credential.CREDENTIAL_NAME")));
            String editFunction ="showCredentialDetails('"+credentialID +"','"+credName+"');";
            String deleteFunction ="deleteCredential('"+credentialID +"','"+credName+"');";
            isRoot = (Integer) tableContext.getAssociatedPropertyValue("ManagedDomainCredentialRel.IS_ROOT");
            String edit = "<a href=\"javascript:"+editFunction+"\" ><img src=\"images/modify.png\"></a>";
            String del = "<a href=\"javascript:"+deleteFunction+"\" ><img src=\"images/delete.png\"></a>";
            // Demo mode is checked before the root flag, so in demo mode every row gets the greyed
            // icon with the demo tooltip. The edit link is kept in all cases.
            if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
        	{
            	del = "<img src=\"images/remove-grey.png\" height=\"12\" width=\"12\" "
    	            		+"onmouseover=\"return overlib('"+ I18N.getMsg("desktopcentral.common.demo.Action_Not_Support") +"', WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" "
    	            		+"onmouseout=\"return nd();\"/>";
        	}else if(isRoot!=null && isRoot==1){
                	del = "<img src=\"images/remove-grey.png\" height=\"12\" width=\"12\" "
            	            		+"onmouseover=\"return overlib('"+I18N.getMsg("dc.credmgr.root_acc_credential_delete_rst")+"', WIDTH , '150',FGCOLOR, '#faf8de' , BGCOLOR, '#d9ca66');\" "
            	            		+"onmouseout=\"return nd();\"/>";
            }
        	String link = edit+"&nbsp;&nbsp;"+del;
            columnProperties.put("VALUE",link);
        }else if(columnalais.equalsIgnoreCase("Credential.CRD_USERNAME") || columnalais.equalsIgnoreCase("Resource.DOMAIN_NETBIOS_NAME") ||
                columnalais.equalsIgnoreCase("CREATED_USER")){
        	columnProperties.put("VALUE",DMIAMEncoder.encodeHTML((String)data));

        }
    }
}
