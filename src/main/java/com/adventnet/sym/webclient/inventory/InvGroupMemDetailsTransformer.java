/*
 * Renders the cells of a group-members table, picking the value by comparing the column's display
 * name with localized message texts. The member type read from InvGroupMembers.MEMBER_TYPE decides
 * whether user fields (InvSystemUsers) or group fields (InvGroupMemberGroups) are read. Name cells
 * for groups get a domain prefix and, outside export, a payload carrying a group id from the
 * "adGroups" cache. Each result goes into TRIMMED_VALUE when the VALUE already in the rendered
 * attributes is empty, and into VALUE otherwise. Any exception is logged and the cell shows "--".
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class InvGroupMemDetailsTransformer extends RolecheckerTransformer {
	
	static String className = InvGroupMemDetailsTransformer.class.getName();
	static Logger out = Logger.getLogger(className);
	
	/**
	 * Codes for InvGroupMembers.MEMBER_TYPE; any code other than GROUP or OTHER is read with the
	 * user fields.
	 */
	private static final int USER = 1;
    private static final int GROUP = 2;
    private static final int OTHER = 3;
	
	@Override
	public void renderCell(TransformerContext tableContext) {
		try {
			super.renderCell(tableContext);
			HttpServletRequest request = tableContext.getRequest();
			String isExport = request.getParameter("isExport");
			HashMap columnProperties = tableContext.getRenderedAttributes();
			String displayColumn = tableContext.getDisplayName();
			// Unboxing the cast value throws a NullPointerException when MEMBER_TYPE is null,
			// which the catch turns into "--".
			int memberType = (Integer)tableContext.getAssociatedPropertyValue("InvGroupMembers.MEMBER_TYPE");
			String memType = "User";
			if(GROUP == Integer.valueOf(memberType)) {
				memType = "Group";
			}
			else if(OTHER == Integer.valueOf(memberType)) {
				memType = "Other";
			} else {
				// A code such as 0 or 5 is folded into USER, so the column branches below read
				// InvSystemUsers fields, and the type label stays "User".
				memberType = USER;
			}
			// The match is on translated text, so it only works when the display name uses the
			// same locale as I18N.getMsg.
			if(displayColumn.equals(I18N.getMsg("dc.common.NAME"))){
				String value = "";
				if(USER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvSystemUsers.CAPTION");
					if (name != null) {
						value = name.toString();
					}
				}
				else if(GROUP == memberType || OTHER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvGroupMemberGroups.NAME");
					Object domainName = tableContext.getAssociatedPropertyValue("InvGroupMemberGroups.DOMAIN_NAME");
					if(name != null) {
						// A domain of "--" counts as no domain; domain "CORP" with name "Admins"
						// gives "CORP\Admins".
						if(domainName != null && !domainName.toString().equalsIgnoreCase("--")) {
							name = domainName.toString().concat("\\").concat(name.toString());
						}
						// The cache is keyed by the qualified name built above; a missing cache or
						// a missing key leaves groupID null, and no payload is added.
						HashMap adGroups = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache("adGroups", 2);
						Object groupID = null;
						if(adGroups != null) {
							groupID = adGroups.get(name);
						}
						if(groupID != null) {
							// Export requests carry an isExport parameter and get no payload, only
							// the plain name.
							if(isExport == null){
								JSONObject payload = new JSONObject();
								payload.put("groupID",groupID);
								columnProperties.put("PAYLOAD", payload);
							}
						}
						value = name.toString();
					}
				}
				// A missing VALUE attribute makes toString throw, and the catch then shows "--".
				if(columnProperties.get("VALUE").toString().equals(""))
				{
					columnProperties.put("TRIMMED_VALUE",value);
				}
				else
				{
					columnProperties.put("VALUE",value);
				}
			}else if(displayColumn.equals(I18N.getMsg("dc.conf.grpmgm_det.mem_type"))){
				columnProperties.put("VALUE",memType);
			}else if(displayColumn.equals(I18N.getMsg("dc.common.DESCRIPTION"))){
				String value = "";
				if(USER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvSystemUsers.DESCRIPTION");
					if (name != null) {
						value = name.toString();
					}
				}
				else if(GROUP == memberType || OTHER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvGroupMemberGroups.DESCRIPTION");
					if (name != null) {
						value = name.toString();
					}
				}
				if(isExport == null){
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
						// Unlike the SID and status columns, the description also sets
						// ACTUAL_VALUE to the same text.
						columnProperties.put("ACTUAL_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}else{
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
						columnProperties.put("ACTUAL_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}
				
			}else if(displayColumn.equals(I18N.getMsg("dc.common.SID"))) {
				String value = "";
				if(USER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvSystemUsers.SID");
					if (name != null) {
						value = name.toString();
					}
				}
				else if(GROUP == memberType || OTHER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvGroupMemberGroups.SID");
 					if (name != null) {
						value = name.toString();
					}
				}
				if(isExport == null){
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}else{
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}
			}else if(displayColumn.equals(I18N.getMsg("dc.common.STATUS"))) {
				String value = "";
				if(USER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvSystemUsers.STATUS");
					if (name != null) {
						value = name.toString();
					}
				}
				else if(GROUP == memberType || OTHER == memberType) {
					Object name = tableContext.getAssociatedPropertyValue("InvGroupMemberGroups.STATUS");
					if (name != null) {
						value = name.toString();
					}
				}
				if(isExport == null){
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}else{
					if(columnProperties.get("VALUE").toString().equals("")){
						columnProperties.put("TRIMMED_VALUE",value);
					}else{
						columnProperties.put("VALUE",value);
					}
				}		
			}
			
		}
		catch(Exception ex) {
			out.log(Level.WARNING, "Inventory Management : Exception occured while rendering cell value for group members view ", ex);
			// Fallback for any failure above, including bad casts and lookups.
			HashMap columnProperties = tableContext.getRenderedAttributes();
			columnProperties.put("VALUE","--");
		}
	}

}
