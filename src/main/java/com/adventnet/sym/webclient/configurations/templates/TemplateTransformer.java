/*
 * Customizes how template tables render: it decides which columns appear, turns one header into a
 * select-all checkbox, and rewrites cell values into icons, localized text, action links and row
 * checkboxes. The isExport request parameter switches modes: when it is present at all, the id
 * columns are hidden and type cells get plain words instead of HTML. renderCell first lets the
 * parent render, then tests the column's property name and the view's unique id, and each matching
 * branch overwrites VALUE (and sometimes other keys) in the rendered attributes map.
 */
package com.adventnet.sym.webclient.configurations.templates;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TemplateTransformer extends DefaultTransformer{
	private Logger logger = Logger.getLogger(TemplateTransformer.class.getName());
	
	/**
	 * Returns false only for the template id and collection id columns while isExport is set (any
	 * value, even empty); every other case defers to the parent.
	 */
	@Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
    	ViewContext viewCtx = tableContext.getViewContext();
    	HttpServletRequest request = viewCtx.getRequest();
    	String columnalais = tableContext.getPropertyName();
    	String isExport = request.getParameter("isExport");
    	// The template id and collection id columns are hidden on export
    	if(!(((columnalais.equals("DCTemplate.TEMPLATE_ID")) || (columnalais.equals("Collection.COLLECTION_ID")))) || isExport == null ){
    		return super.checkIfColumnRendererable(tableContext);
    	}
    	return false;
    }
	
	 /**
	  * The checkbox column is found by its display text, so it matches only while the header
	  * equals the localized dc.common.CHECKBOX_COLUMN message; the inserted box calls
	  * checkAllTemplates, pairing with the per-row boxes that renderCell adds.
	  */
	 public void renderHeader(TransformerContext tableContext) throws Exception
     {
		 super.renderHeader(tableContext);
		 tableContext.getViewContext();
		 HashMap headerProperties = tableContext.getRenderedAttributes();
		 tableContext.getPropertyValue();
		 String head = tableContext.getDisplayName();
		 HttpServletRequest request = tableContext.getRequest();
		 request.getParameter("isExport");
		 if(head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
		 	String radioButton = "<input type=\"checkbox\" id=\"selectHead\" onclick=\"checkAllTemplates(this.checked)\">";
		 	headerProperties.put("VALUE",radioButton);
		 }
    }
	

	/**
	 * Exceptions are caught for the whole method, so a failing branch leaves the cell with the
	 * parent's value or whatever an earlier branch already put.
	 */
	public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            HttpServletRequest srvRequest = tableContext.getRequest();
            // The session build number is appended as a cid query parameter to image URLs; if the
            // attribute is missing the URL ends in cid=null.
            String buildnumber = (String) srvRequest.getSession().getAttribute("buildnumber");
            String viewName = tableContext.getViewContext().getUniqueId();
            
            Object data = tableContext.getPropertyValue();
            String isExport = srvRequest.getParameter("isExport");
            String columnalais = tableContext.getPropertyName();
            // Type 1 maps to Computer and 2 to User, shown as an icon on screen and as the word on
            // export; any other integer gives an empty VALUE, and non-Integer data leaves the
            // parent's value.
            if(((columnalais.equals("Type")) || (columnalais.equals("DCTemplate.TEMPLATE_TYPE"))) && data != null ){
            	logger.log(Level.INFO, "Transforms type as image."+data);
                if(data instanceof Integer){
                	int type = ((Integer)data).intValue();
                	String value = "";
                	if(type == 1){
            			value = "Computer";
            			if(isExport == null){
            			value = "<img src=\"/images/browser_computer.png?cid="+buildnumber+"\">";
            			}
                	}else if(type == 2){
            			value = "User";
            			if(isExport == null){
            			value = "<img src=\"/images/browser_user.png?cid="+buildnumber+"\">";
            			}
                	}
            		columnProperties.put("VALUE",value);
                }
            }
            
            if((viewName.equalsIgnoreCase("ConfigTemplateView")) && columnalais.equals("collectionID")){
            	// The template id comes from the row's templateID column through its string form
            	// and is passed unquoted to createTemplate, while the collection id is passed
            	// quoted.
            	long templateID = Long.parseLong(tableContext.getAssociatedPropertyValue("templateID").toString());
            	if (data != null) {
            		String conf = I18N.getMsg("dc.conf.colltitle.create_conf");
            		columnProperties.put("VALUE",""
						+ "<a style=\"cursor:pointer\" onclick=\"javascript:createTemplate('"+data+"',"+templateID+");\">"+conf+"</a>");
            	}
            }
            // Template names and descriptions hold I18N keys here, replaced by the localized
            // message.
            if(columnalais.equals("template_name") && data != null){
            	data = I18N.getMsg(data.toString());
            	columnProperties.put("VALUE",data);
            }
            if(columnalais.equals("template_desc") && data != null){
            	data = I18N.getMsg(data.toString());
            	columnProperties.put("VALUE",data);
            }
            
            if((isExport == null) && (viewName.equalsIgnoreCase("ConfigUserDefinedTemplateView")) && columnalais.equals("Collection.COLLECTION_ID")){
            	long templateId = Long.parseLong(tableContext.getAssociatedPropertyValue("DCTemplate.TEMPLATE_ID").toString());
            	int configID = ((Integer)tableContext.getAssociatedPropertyValue("Configuration.CONFIG_ID")).intValue();
            	boolean patchWrite = srvRequest.isUserInRole("PatchMgmt_Write");
            	boolean sdWrite = srvRequest.isUserInRole("SWDeploy_Write");
            	boolean configWrite = srvRequest.isUserInRole("Configurations_Write");
            	boolean sdConfig =false;
            	boolean patchConfig =false;
            	boolean notPatchSDConfig = false;
        		// Config ids 124, 451 and 803 form the sdConfig group checked against
        		// SWDeploy_Write, and 151, 153, 401, 152 and 800 the patchConfig group checked
        		// against PatchMgmt_Write; all others need Configurations_Write. E.g. config 401
        		// for a user without PatchMgmt_Write shows NotAuthorized instead of the action
        		// link.
        		sdConfig = configID == 124 || configID == 451 || configID == 803;

        		patchConfig = configID == 151 || configID == 153 || configID == 401 || configID == 152 || configID == 800;
        		if(!sdConfig && !patchConfig){
        			notPatchSDConfig = true;
        		}
        		if (data != null) {
        			String actionStr ="";
        			if(((patchConfig && !patchWrite) ||( sdConfig  && !sdWrite) )|| (notPatchSDConfig && !configWrite) ){
        				actionStr = "NotAuthorized";
        			}else{
        				Long tempUserId=Long.valueOf(tableContext.getAssociatedPropertyValue("DCUsersCollectionMapping.DC_USER_ID").toString());
        				Integer platform_id = Integer.valueOf(tableContext.getAssociatedPropertyValue("Collection.PLATFORM_ID").toString());
        				Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(srvRequest); 
        				boolean isAdminUser = true;
        				String isSameUser = "";
        				isAdminUser = SYMClientUtil.isUserInAdminRole(tableContext.getRequest());
        				isSameUser = "false";
        				// isSameUser is the string true only when the row's owner id equals the
        				// logged-in user id.
        				if(tempUserId.equals(userID))
        				{
        					isSameUser = "true";
        				}
        				Boolean isTemplatePublished = false;
        				Object  sdpMappedTemplate = tableContext.getAssociatedPropertyValue("SDPMappedDCTemplate.TEMPLATE_MAP_ID");
        				// A template counts as published when the row carries an
        				// SDPMappedDCTemplate map id.
        				if(sdpMappedTemplate != null){
        					isTemplatePublished = true;
        				}
        				// Every argument, booleans and ids included, reaches createUserDefTemplate
        				// as a quoted JavaScript string.
        				actionStr = 
	                    "<a href=\"javascript:createUserDefTemplate('"+data+"','"+templateId+"','"+isTemplatePublished+"','"+isAdminUser+"','"+isSameUser+"','"+platform_id+"')\" nowrap><img src=\"/images/action_dropdown.png\"  width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" ></a>";
        			}
            		columnProperties.put("VALUE",actionStr);
            	}
            }
            // Each on-screen row gets a selectTemplate checkbox whose value is the template id,
            // which the header checkbox toggles in bulk.
            if((isExport == null) && (viewName.equalsIgnoreCase("ConfigUserDefinedTemplateView")) && columnalais.equals("DCTemplate.TEMPLATE_ID")){
            	Long templateId = (Long) tableContext.getAssociatedPropertyValue("DCTemplate.TEMPLATE_ID");
            	String radioButton = "<input type=\"checkbox\" value=\""+templateId+"\" name=\"selectTemplate\" onclick=\"setSelectTempHead(this.checked)\">";
            	columnProperties.put("VALUE",radioButton);
            }
            
            if((viewName.equalsIgnoreCase("ConfigUserDefinedTemplateView")) && columnalais.equals("ConfigurationParams.LABEL")){
	            	// The configuration label is an I18N key.
	            	data = I18N.getMsg(data.toString());
	            	columnProperties.put("VALUE",data);
            }
            
            if((viewName.equalsIgnoreCase("ConfigUserDefinedTemplateView")) && columnalais.equals("DCTemplate.TEMPLATE_DESC")){
            	String desc = (String) data;
            	Object trimLengthValue = tableContext.getColumnConfigRow().getOriginalValue("TRIM_LENGTH");
            	// Line breaks become spaces and single quotes are removed before display. Past 24
            	// characters the cell keeps VALUE empty and offers TRIMMED_VALUE plus
            	// ACTUAL_VALUE, e.g. a 30-character text with TRIM_LENGTH 20 yields its first 20
            	// characters followed by "...".
            	desc = desc.replaceAll("\r\n", " ");
            	desc =	desc.replaceAll("'", "");
            	if(desc.length() > 24)
            	{
            		int trimLength = Integer.parseInt(trimLengthValue.toString());
            		columnProperties.put("TRIMMED_VALUE",desc.substring(0, trimLength).concat("..."));
            		columnProperties.put("VALUE","");
            		columnProperties.put("ACTUAL_VALUE", desc);        		
            	}else{
            		columnProperties.put("VALUE",desc);
            	}
            }   

            
        } catch (Exception ex) {
           // Logged only; the table keeps rendering the remaining cells.
           logger.log(Level.WARNING,"Exception occured while rendering cell value ",ex);
        }
    }
}
