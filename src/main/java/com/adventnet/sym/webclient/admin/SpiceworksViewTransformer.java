/*
 * Customizes how cells of two table views, a patch listing and a configuration listing, are
 * rendered as HTML. renderCell first lets DefaultTransformer render the cell. Then, unless the
 * request is an export, it replaces the VALUE entry of the rendered attributes for selected
 * columns, picked by comparing the column's display name with localized labels. For patch
 * configurations the action cell embeds the JSON list built by getPatchDetailsForColln. The two
 * escape helpers encode collection names before they go into HTML text or inline JavaScript string
 * literals.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.util.web.ExceptionUtils;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;
import com.adventnet.sym.server.config.ConfigConstants;

public class SpiceworksViewTransformer extends DefaultTransformer{


	private static Logger logger = Logger.getLogger(SpiceworksViewTransformer.class.getName());
	/**
	 * Any exception, such as an associated value that is null where a cast unboxes it, is logged
	 * by the catch below. The cell then keeps whatever super.renderCell already put into the
	 * attributes.
	 */
	@Override
	public void renderCell(TransformerContext transformerContext) {
	
		logger.log(Level.INFO, "Inside SpiceworksViewTransformer renderCell()");

		try {
			super.renderCell(transformerContext);
			HttpServletRequest httpServletRequest = transformerContext.getRequest();
			
			// The logged-in technician's ID is used later for the PatchMgmt_Write and
			// SWDeploy_Write role checks on the action column.
			Long technicianID = SYMClientUtil.getLoginId(httpServletRequest);
			
			// Any non-null isExport, even an empty one, skips every HTML override below, so
			// exports keep the values from the default rendering.
			String isExport = httpServletRequest.getParameter("isExport");
			String displayName = transformerContext.getDisplayName();
			transformerContext.getPropertyName();
			ViewContext viewContext = transformerContext.getViewContext();
			String viewName = viewContext.getUniqueId();
			// Each branch below overrides the cell by putting its HTML under the VALUE key of this
			// map.
			HashMap columnProperties = transformerContext.getRenderedAttributes();

			if (viewName.equalsIgnoreCase("integrationAllPatchesViewTable")) {


				// Columns are matched by comparing the display name with the localized label for a
				// message key, so a header that differs from that label is left as rendered by
				// default.
				if (isExport == null &&  I18N.getMsg("dc.common.PATCH_ID",new Object[0]).equals(displayName))
				{
					Object data = transformerContext.getPropertyValue();
					String value = data.toString();

					String imageName = "";

					// Severity comes from the PMSeverity columns when present, otherwise from the
					// s-aliased columns. With neither, imageName and severityValue stay empty
					// strings.
					if(transformerContext.getAssociatedPropertyValue("PMSeverity.NAME")!=null)
					{
						imageName = (String)transformerContext.getAssociatedPropertyValue("PMSeverity.NAME");
					}
					else if (transformerContext.getAssociatedPropertyValue("s.NAME")!=null)
					{
						imageName = (String)transformerContext.getAssociatedPropertyValue("s.NAME");
					}

					// Lowercasing builds the file name; for example, a severity name Critical
					// gives /images/critical.gif.
					imageName = imageName.toLowerCase();

					imageName = "<img src=\"/images/"+imageName+".gif\"  width=\"10\" height=\"10\" hspace=\"0\" vspace=\"0\" style=\"padding-bottom:8px\" >";

					String severityValue = "";

					if(transformerContext.getAssociatedPropertyValue("PMSeverity.I18N")!=null)
					{
						severityValue = (String)transformerContext.getAssociatedPropertyValue("PMSeverity.I18N");
					}
					else if (transformerContext.getAssociatedPropertyValue("s.I18N")!=null)
					{
						severityValue = (String)transformerContext.getAssociatedPropertyValue("s.I18N");
					}

					// The I18N value is treated as a message key and resolved here to the tooltip
					// text placed in the span next to the icon.
					severityValue = I18N.getMsg(severityValue,new Object[0]);

					imageName = "<a style='text-decoration: none;' class='tool-tip' href=\"#\">"+imageName+"<span style=\"min-width:100px;\"><p>"+severityValue+"</p></span></a>";

					String cellHtml = imageName + "&nbsp;" + value;

					columnProperties.put("VALUE",cellHtml);
				}
				else if (I18N.getMsg("dc.common.PATCH_NAME",new Object[0]).equals(displayName) && isExport == null)
				{
					Object data = transformerContext.getPropertyValue();

					String sNewImage = "";
					// A non-null NewPatchInfo.PATCHID prepends the new.gif badge to the patch
					// name.
					Object  newPatchInfo = transformerContext.getAssociatedPropertyValue("NewPatchInfo.PATCHID");
					if(newPatchInfo!=null)
					{
						sNewImage = "<img src=\"/images/new.gif\" title="+(I18N.getMsg("dc.mdm.appcatlog.NEW",new Object[0]))+" width=\"24\" height=\"14\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";
					}

					String patchName = (String)data;
					Integer downloadStatus = null;

					if (transformerContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID")!=null)
					{
						downloadStatus = (Integer) transformerContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
					}

					String downImage = "";

					// The downloaded icon is appended only when the store location status equals
					// PATCH_DLOAD_AVAILABLE; a null status adds nothing.
					if(downloadStatus!=null && downloadStatus.intValue() == StatusConstants.PATCH_DLOAD_AVAILABLE)
					{
						downImage = "<img src=\"/images/downloaded.gif\" title="+I18N.getMsg("dc.patch.allpatchtr.patchdloaded", new Object[0])+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";
					}

					patchName = sNewImage+patchName+downImage;

					columnProperties.put("VALUE",patchName);
				}

			}

			// This is a separate if, but one unique ID can match at most one of the two view
			// names, so only one block runs per cell.
			if (viewName.equalsIgnoreCase("IntegConfigView")) {

				if (isExport == null && I18N.getMsg("dc.conf.mod_list.conf_name",new Object[0]).equals(displayName))
				{
					// These casts unbox directly, so a null collection ID or config ID throws and
					// lands in the catch below.
					long collectionId = (Long) transformerContext.getAssociatedPropertyValue("Collection.COLLECTION_ID");
					String collectionName = (String) transformerContext.getAssociatedPropertyValue("Collection.COLLECTION_NAME");
					int configID = (Integer) transformerContext.getAssociatedPropertyValue("Configuration.CONFIG_ID");

					// Patch configurations
					if (configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.PATCH_UNINSTALL  || configID == ConfigConstants.MAC_PATCH_INSTALL  || configID == ConfigConstants.LINUX_PATCH_INSTALL) {
						// The name is escaped two ways: JavaScript escaping for the argument
						// inside the onclick string and HTML escaping for the link text. Config
						// IDs outside both groups keep the default cell.
						String value = "<a onclick=\"javascript:openPatchDetailsView('"+ collectionId + "','" + escapeJsString(collectionName) + "');\" style=\"cursor:pointer;\">" +  escapeHtml(collectionName) + "</a>";
						columnProperties.put("VALUE",value);
					}
					// Software deployment configurations
					else if (configID == ConfigConstants.WINDOWS_INSTALLER || configID == ConfigConstants.MAC_INSTALLER || configID == ConfigConstants.LINUX_INSTALLER)
					{

						String value = "<a onclick=\"javascript:openPrimaryViewFromSd('"+ collectionId + "','" +  escapeJsString(collectionName) + "');\" style=\"cursor:pointer;\">" + escapeHtml(collectionName) + "</a>";
						columnProperties.put("VALUE",value);
					}

				}

				if (isExport == null && I18N.getMsg("dc.common.ACTION",new Object[0]).equals(displayName))
				{
					String collectionName = (String) transformerContext.getAssociatedPropertyValue("Collection.COLLECTION_NAME");
					long collectionId = (Long) transformerContext.getAssociatedPropertyValue("Collection.COLLECTION_ID");
					int configID = (Integer) transformerContext.getAssociatedPropertyValue("Configuration.CONFIG_ID");

					ArrayList  adminUserList=(ArrayList) httpServletRequest.getAttribute("adminUserList");
					ArrayList excludeROCGUserID   = (ArrayList) httpServletRequest.getAttribute("excludeROCGUserID");
					ArrayList excludecollID= (ArrayList) httpServletRequest.getAttribute("excludecollID");

					Boolean isAdmin = httpServletRequest.isUserInRole("All_Managed_Computer") ? true :false;
					Long user_ID = (Long) transformerContext.getAssociatedPropertyValue("AaaUser.USER_ID");

					String actionStr = "NotAuthorized";
					// Users without the All_Managed_Computer role see NotAuthorized when any of
					// the three request lists is absent, or when a list holds the row's user ID or
					// collection ID. Only otherwise do the config-type checks below run.
					if(!isAdmin && ( adminUserList==null || adminUserList.contains(user_ID) || excludeROCGUserID==null || excludeROCGUserID.contains(user_ID) || excludecollID==null || excludecollID.contains(collectionId) )){
						columnProperties.put("VALUE",actionStr);

					}
					else if (configID == ConfigConstants.PATCH_INSTALL || configID == ConfigConstants.PATCH_UNINSTALL  || configID == ConfigConstants.MAC_PATCH_INSTALL || configID == ConfigConstants.LINUX_PATCH_INSTALL){
					

						// Edit and delete icons appear only when the technician holds
						// PatchMgmt_Write. The patch statuses fetched here become the third
						// argument of checkAndEditPatchConfig.
						if(DCCoreUserHandler.isUserInRole(technicianID, "PatchMgmt_Write")){
								String patchIds = SYMConfigUtil.getPatchIds(collectionId);
								JSONArray patchInfo = getPatchDetailsForColln(patchIds);
								
								String cellHtml = "<span id=\"editInfoSpan\"><img src=\"/images/edit_icon.gif\" width=\"18\" height=\"15\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" title=\"Edit Configuration\" style=\"cursor: pointer;\" onclick=javascript:checkAndEditPatchConfig('"+collectionId+"','"+configID+"','"+patchInfo.toString()+"')></span><span id=\"deleteInfoSpan\"><img src=\"/images/remove.png\" width=\"18\" height=\"15\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" style=\"cursor: pointer;\" title=\"Delete Configuration\" onclick=\"javascript:deleteColln('"+collectionId+"','"+escapeJsString(collectionName)+"')\"></span>";
								columnProperties.put("VALUE",cellHtml);
							
						}else{
								columnProperties.put("VALUE",actionStr);
						}

					}else if (configID == ConfigConstants.WINDOWS_INSTALLER || configID == ConfigConstants.MAC_INSTALLER || configID == ConfigConstants.LINUX_INSTALLER){
						
						
						
						// Software deployment rows require SWDeploy_Write instead and pass only
						// the collection ID to the edit call. For a permitted user, config types
						// outside both groups keep the default cell.
						if(DCCoreUserHandler.isUserInRole(technicianID, "SWDeploy_Write")){
						
							String cellHtml = "<span id=\"editInfoSpan\"><img src=\"/images/edit_icon.gif\" width=\"18\" height=\"15\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" title=\"Edit Configuration\" style=\"cursor: pointer;\" onclick=\"javascript:checkAndEditSDConfig('"+collectionId+"')\"></span><span id=\"deleteInfoSpan\"><img src=\"/images/remove.png\" width=\"18\" height=\"15\" hspace=\"3\" title=\"Delete Configuration\" vspace=\"0\" align=\"absmiddle\" style=\"cursor: pointer;\" onclick=\"javascript:deleteColln('"+collectionId+"','"+escapeJsString(collectionName)+"')\"></span>";
							columnProperties.put("VALUE",cellHtml);
							
						}else{
								columnProperties.put("VALUE",actionStr);
						}
					}
				}

				// The status cell pairs the StatusImage path with the property value, which is
				// resolved as a message key into localized text.
				if (isExport == null && I18N.getMsg("dc.common.STATUS",new Object[0]).equals(displayName))
				{
					String statusStr = "";
					String statusImage = (String) transformerContext.getAssociatedPropertyValue("StatusImage");

					Object statusObj = transformerContext.getPropertyValue();
					statusObj = I18N.getMsg(statusObj.toString(),new Object[0]);

					statusStr = "<img src=\""+statusImage+"\" width=\"13\" height=\"13\" align=\"absmiddle\">&nbsp;";
					statusStr = statusStr+statusObj;

					columnProperties.put("VALUE",statusStr);
				}

			}

		}

		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception occured while rendering cell in SpiceworksViewTransformer :"+ExceptionUtils.getStackTrace(e));
		}

	}
	
	/**
	 * Builds one JSON object per comma-separated ID, with the keys patchid and patchstatus,
	 * querying AffectedPatchStatus once per ID. For example, "101,102" yields two objects whose
	 * patchid values are the strings "101" and "102". An empty input yields one entry with an
	 * empty patchid, because split returns a single empty element. A null input throws.
	 */
	public JSONArray getPatchDetailsForColln(String patchIds) throws Exception{
		List patchList = Arrays.asList(patchIds.split(","));
		JSONArray jsonArray = new JSONArray();
		for(int i =0; i< patchList.size(); i++){
			JSONObject patchJson = new JSONObject();
			patchJson.put("patchid", patchList.get(i));
			// 201 is reported when no AffectedPatchStatus row matches the ID. Otherwise the
			// STATUS_ID of the row returned by the DataObject is used, as text.
			String patchStatus = "201";
			DataObject dataObject = DataAccess.get("AffectedPatchStatus",new Criteria(new Column("AffectedPatchStatus", "PATCH_ID"), patchList.get(i), QueryConstants.EQUAL));
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("AffectedPatchStatus");
				patchStatus = row.get("STATUS_ID").toString();
			}
			patchJson.put("patchstatus", patchStatus);
			jsonArray.put(patchJson);
		}
		return jsonArray;
	}

	/**
	 * Replaces the five HTML-special characters with entities so the name displays as text. A null
	 * input becomes the text null through String.valueOf.
	 */
	private static String escapeHtml(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJsString(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				// Each char is one UTF-16 unit, so a character outside the basic plane becomes two
				// consecutive escapes, one per surrogate.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	

}
