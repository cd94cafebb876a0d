/*
 * Renders the header and body cells of a per-computer patch deployment table, choosing what to
 * show by comparing each column's localized display name with message keys. Each cell starts from
 * the base transformer's rendering, and the matching branch then replaces the rendered VALUE
 * attribute. Count and name cells become links to /vulReport.do that carry the current request's
 * tab, tree, task and tab-selection parameters. When the request has an isExport parameter,
 * branches emit plain text instead of HTML, and the checkbox column can be hidden.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Extends the role-checking transformer, so each override defers to the superclass first and only
 * adjusts the result afterwards.
 */
public class APDDeployDetailsTransformer extends NewViewRolecheckerTransformer {
	

	private Logger logger = java.util.logging.Logger.getLogger(APDDeployDetailsTransformer.class.getName());
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	/**
	 * Runs the superclass header rendering first, then adds a clickable help icon to the Remarks
	 * header when not exporting. Matching is by exact equality with the localized Remarks message,
	 * so the icon appears only when that text is the header's display name.
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		logger.log(Level.FINE,"Entered into APDDeployDetailsTransformer.renderHeader()");
		super.renderHeader(tableContext);

		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");

		HashMap headerProperties = tableContext.getRenderedAttributes();
		String name = tableContext.getDisplayName();
		String displayName = tableContext.getDisplayName(); 
		if(displayName.equals(I18N.getMsg("dc.common.REMARKS")) && isExport==null) {
			
			displayName=displayName+ 
						"&nbsp;<img id=\"remarksHelp\" width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" alt=\"Help\" style=\"cursor: pointer;\" onclick=\"showHelpTip('remarksHelp','dc.patch.apd.Remarks_help','dc.patch.apd.Remarks_desc');\"/>";
			headerProperties.put("VALUE", displayName);
		}
		logger.log(Level.FINE,"Finished Executing APDDeployDetailsTransformer.renderHeader()");

	}

	/**
	 * Picks a branch by the column's localized display name. Each branch writes the VALUE
	 * attribute itself, except the computer-name link, which is handed to
	 * SYMClientUtil.renderResourceAction. Any exception, such as a missing resource ID or a
	 * non-numeric count, is caught and printed, and the cell keeps whatever the superclass
	 * rendered.
	 */
	public void renderCell(TransformerContext tableContext) {
		logger.log(Level.FINE,"Entering APDDeployTransformer...");
		try{
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			logger.log(Level.FINE,"Columnalais : "+columnalais);
			HttpServletRequest request = tableContext.getRequest();
			String selectedTab = request.getParameter("selectedTab");
			String selectedTreeElem = request.getParameter("selectedTreeElem");
			ViewContext viewCtx = tableContext.getViewContext();
			String isExport = request.getParameter("isExport");

			String displyColumn = tableContext.getDisplayName();
			String taskId = request.getParameter("taskId");
			String tabSelection = request.getParameter("tabSelection");
			// Resource ID is read for every column, not just the linked ones, so a row without
			// res.RESOURCE_ID fails here and falls to the catch block.
			String resourceId = tableContext.getAssociatedPropertyValue("res.RESOURCE_ID").toString();
			if(I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn)){
				String compName = (String)data;
				String rename = compName;
				if(isExport==null) {
					// TRIMMED_VALUE is set by the superclass rendering when the name was
					// shortened; if present it is the link text, otherwise the full name is used,
					// and both are HTML-encoded.
					String trimmedVal = (String)columnProperties.get("TRIMMED_VALUE");
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&selectedTreeElem="+encodeParam(selectedTreeElem)+"&taskId="+encodeParam(taskId)+"&selectedTab="+encodeParam(selectedTab)+"&tabSelection="+encodeParam(tabSelection);

	
					// The platform ID is appended only when the row has one, so the patch view can
					// filter by OS platform.
					if(tableContext.getAssociatedPropertyValue("computer.os_platform")!=null)
					{
						Integer platFormID = (Integer)tableContext.getAssociatedPropertyValue("computer.os_platform");
						url= url + "&platFormID="+platFormID;

					}
					if(trimmedVal != null) {
						rename = "<a href=\""+url+"\">"+IAMEncoder.encodeHTML(trimmedVal)+"</a>";
					}else {
						rename = "<a href=\""+url+"\">"+IAMEncoder.encodeHTML(compName)+"</a>";
					}
					SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, rename);
				}
				else {
					// In export mode the raw computer name is written without encoding or a link.
					columnProperties.put("VALUE", rename);
				}
			}
			if(I18N.getMsg("dc.common.MISSING_PATCHES").equals(displyColumn)){
				// A null count renders as 0; e.g. data "5" gives the text "5" wrapped in a
				// Missing-status link, while data null gives a plain "0" with no link.
				int count = 0;
				if(data!=null){
					count =  Integer.parseInt(data.toString());
				}

				String rename = Integer.toString(count);
				if(isExport==null && count>0) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&taskId="+encodeParam(taskId)+"&selectedTab="+encodeParam(selectedTab)+"&STATUS=Missing&resourceId="+resourceId+"&selectedTreeElem="+encodeParam(selectedTreeElem)+"&tabSelection="+encodeParam(tabSelection);

					rename = "<a href=\""+url+"\">"+rename+"</a>";
				}

				columnProperties.put("VALUE", rename);
			}

			// Same pattern as the missing-patches column, but the link passes STATUS=Available.
			if(I18N.getMsg("dc.common.INSTALLED_PATCHES").equals(displyColumn)){

				int count = 0;
				if(data!=null){
					count =  Integer.parseInt(data.toString());
				}


				String rename = Integer.toString(count);
				if(isExport==null && count>0) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&taskId="+encodeParam(taskId)+"&selectedTab="+encodeParam(selectedTab)+"&STATUS=Available&resourceId="+resourceId+"&selectedTreeElem="+encodeParam(selectedTreeElem)+"&tabSelection="+encodeParam(tabSelection);

					rename = "<a href=\""+url+"\">"+rename+"</a>";
				}
				columnProperties.put("VALUE", rename);
			}

			if(I18N.getMsg("dc.common.DEPLOY_STATUS").equals(displyColumn)){
				
				// A null status becomes the not-deployed message. Each of the listed status codes
				// picks an icon plus a localized label, or only the label when exporting. Any
				// other code keeps the not-applicable text set here.
				String rename = I18N.getMsg("desktopcentral.common.not_applicable");
				if(data!=null) {
					int deployStatus = (Integer)data;
					if(deployStatus == 12) {
						if( isExport==null){
							rename = "<img src=\"/images/status_yettostart.gif\" title="+I18N.getMsg("dc.patch.dloadpatchtr.Not_YetDeployed")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.patch.apd.viewtaskstatus.Yet_toDeploy");
						}
						else{
							rename = I18N.getMsg("dc.patch.apd.viewtaskstatus.Yet_toDeploy");
						}
					}
					else if(deployStatus == 3) {						
						if( isExport==null){
							rename = "<img src=\"/images/status_inprog.gif\" title="+I18N.getMsg("dc.patch.apd.viewtaskstatus.dep_in_progress")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.db.config.status.in_progress");
						}
						else{
							rename = I18N.getMsg("dc.db.config.status.in_progress");
						}
						
					}
					else if(deployStatus == 6) {					
						if( isExport==null){
					      	rename = "<img src=\"/images/successful.gif\" title="+I18N.getMsg("dc.db.config.status.succeeded")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.common.SUCCESS");
						}
						else{
							rename = I18N.getMsg("dc.common.SUCCESS");
						}
					}
					else if(deployStatus == 7) {
						if( isExport==null){
					      	rename = "<img src=\"/images/delete.png\" title="+I18N.getMsg("dc.db.config.status.failed")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.db.config.status.failed");
						}
						else{
							rename = I18N.getMsg("dc.db.config.status.failed");
						}
					}
					else if(deployStatus == 1) {
						if( isExport==null){
					      	rename = "<img src=\"/images/draft.gif\" title="+I18N.getMsg("dc.patch.apd.graph.IN_DRAFT")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.patch.apd.graph.IN_DRAFT");
						}
						else{
							rename = I18N.getMsg("dc.patch.apd.graph.IN_DRAFT");
						}
					}
					else if(deployStatus == 8) {
						if( isExport==null){
					      	rename = "<img src=\"/images/notapplicable.gif\" title="+I18N.getMsg("dc.db.config.status.not_applicable")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.db.config.status.not_applicable");
						}
						else{
							rename = I18N.getMsg("dc.db.config.status.not_applicable");
						}
					}
					else if(deployStatus == 16){
						if( isExport==null){
					      	rename = "<img src=\"/images/config_status_retry_in_progress.png\" title="+I18N.getMsg("dc.db.config.status.retry_in_progress")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.db.config.status.retry_in_progress");
						}
						else{
							rename = I18N.getMsg("dc.db.config.status.retry_in_progress");
						}
					}
					else if(deployStatus == 10){
						if( isExport==null){
					      	rename = "<img src=\"/images/config_status_in_progress_failed.png\" title="+I18N.getMsg("dc.db.config.status.inprogress_failed")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.db.config.status.inprogress_failed");
						}
						else{
							rename = I18N.getMsg("dc.db.config.status.inprogress_failed");
						}
					}
				}else{
					rename = I18N.getMsg("desktopcentral.patch.common.notDeployed");
				}

				columnProperties.put("VALUE", rename);
			}

			// Same pattern as the missing-patches column, but the link adds a depStatusId filter
			// and shows the count in bold red.
			if(I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displyColumn)){

				int count = 0;
				if(data!=null){
					count =  Integer.parseInt(data.toString());
				}

				String rename = Integer.toString(count);
				if(isExport==null && count>0) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&taskId="+encodeParam(taskId)+"&selectedTab="+encodeParam(selectedTab)+"&STATUS=Missing&depStatusId=206&resourceId="+resourceId+"&selectedTreeElem="+encodeParam(selectedTreeElem)+"&tabSelection="+encodeParam(tabSelection);
					rename = "<a href=\""+url+"\">"+"<span class=\"bodyboldred\">"+rename+"</span>"+"</a>";
				}
				columnProperties.put("VALUE", rename);
			}

			if(I18N.getMsg("dc.common.REMARKS").equals(displyColumn)) {


				// Remarks depend on the view: apdTaskSystemView reads the collection-to-resource
				// status and remarks, the draft view uses only the deploy status and reboot flag,
				// and any other view leaves the superclass rendering untouched. A null status also
				// leaves it untouched.
				if(data!=null) {
					int depStatusId = (Integer) data;
					String value = "--";
					String title = "";

					String viewName = viewCtx.getUniqueId();
					Boolean isRebootRequired = (Boolean)tableContext.getAssociatedPropertyValue("rrd.REBOOT_REQ_STATUS");
					// A missing reboot-required flag is treated as false so the checks below need
					// no null test.
					if(isRebootRequired == null){
						isRebootRequired = false;
					}

					if(viewName != null && viewName.equalsIgnoreCase("apdTaskSystemView")) {
						// ctr.STATUS must be present and numeric here; if it is not, parsing
						// throws and the whole cell falls back through the catch block.
						Integer collnToResStatus = Integer.parseInt(tableContext.getAssociatedPropertyValue("ctr.STATUS").toString());
						String collnToResRemarks = String.valueOf(tableContext.getAssociatedPropertyValue("ctr.REMARKS") == null ? "" : tableContext.getAssociatedPropertyValue("ctr.REMARKS"));
						String remarks_args=null;
						if(tableContext.getAssociatedPropertyValue("ctr.REMARKS_ARGS")!=null){
							remarks_args = tableContext.getAssociatedPropertyValue("ctr.REMARKS_ARGS").toString();
						}
						if(collnToResStatus == 12) {
							// Stored remarks that are empty or "--" count as absent.
							if(collnToResRemarks!= null && !collnToResRemarks.equals("") && !collnToResRemarks.equals("--")) {
								value = I18NUtil.transformRemarks(collnToResRemarks,remarks_args);
							}
							else {//no remarks yet: link to the agent's last contact and bootup times
								String lastBootupTime = tableContext.getAssociatedPropertyValue("ac.LAST_BOOTUP_TIME").toString();
								String lastContactTime = tableContext.getAssociatedPropertyValue("ac.LAST_CONTACT_TIME").toString();
								String staticMessage = "View Details";
								if( isExport==null){
									// The link passes last contact time, last bootup time and
									// resource ID to viewRemarksYetToDeploy on the page.
									value = "<a style=\"color: blue;\" href=\"javascript:viewRemarksYetToDeploy('"+lastContactTime+"','"+lastBootupTime+"','"+resourceId+"');\">"+staticMessage+"</a>";
								}
								else{
									value = "--";
								}
							}


						}
						else if(collnToResStatus != 3 && collnToResStatus != 16 && collnToResStatus != 10) {

							if(depStatusId == StatusConstants.PATCH_DEPLOY_FAIL){
								if(isRebootRequired){ //Error occured due to reboot
									value = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq");
									title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq_desc");
								}else{
									value = I18N.getMsg("dc.rep.vulTransformer.dep_failed");
									title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_desc");
								}                                
								if( isExport==null){
									value = "<span class=\"bodyboldred\">"+value+"</span>";
								}

							}
							else if(isRebootRequired){
								//if patch is deployed but reboot is required
								value =  I18N.getMsg("dc.rep.vulTransformer.reboot_required");
							}

						}
						else if(collnToResRemarks!= null && !collnToResRemarks.equals("") && !collnToResRemarks.equals("--")) {
							value = I18NUtil.transformRemarks(collnToResRemarks,remarks_args);
						}

						columnProperties.put("VALUE", value);
					}
					else if(viewName != null && viewName.equals("apdTaskSystemViewForDraft")) {

						// Draft view applies the same failure and reboot rules without consulting
						// the collection status or stored remarks.
						if(depStatusId == StatusConstants.PATCH_DEPLOY_FAIL){
							if(isRebootRequired){
								value = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq");
								title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq_desc");
							}else{
								value = I18N.getMsg("dc.rep.vulTransformer.dep_failed");
								title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_desc");
							}                                
							if( isExport==null){
								value = "<span class=\"bodyboldred\">"+value+"</span>";
							}

						}
						else if(isRebootRequired){
							value =  I18N.getMsg("dc.rep.vulTransformer.reboot_required");
						}
						columnProperties.put("VALUE", value);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * URL-encodes a request parameter as UTF-8, so "a b" becomes "a+b". A null value becomes the
	 * literal text "null" in the query string rather than being omitted.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		if(value == null) {
			return "null";
		}
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * When the request carries both opType and isExport, the checkbox column is dropped from the
	 * output. In every other case the superclass decides. opType must be numeric whenever present,
	 * or parsing throws.
	 */
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String type = request.getParameter("opType");

		if(type != null){
			String displyColumn = tableContext.getDisplayName();
			int opType = Integer.parseInt(type);

			String isExport = request.getParameter("isExport");
			if(isExport != null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
				return false;
			}
		}

		return super.checkIfColumnRendererable(tableContext);
	}

}
