/*
 * Renders the header and body cells of several patch-task web tables, choosing what each cell
 * shows by matching its localized display name (or, in two cases, its column alias) and the view's
 * unique id. renderHeader and renderCell each call the parent first and then overwrite the VALUE
 * entry of the rendered-attribute map, so the markup built here replaces the parent's. The request
 * parameter isExport switches between plain text for exports and HTML with icons, links and
 * checkboxes. Permission checks read lists that an earlier step must have stored as request
 * attributes. checkIfColumnRendererable hides some columns before any cell is rendered.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;
import com.adventnet.sym.server.OperationConstant;

public class APDViewTransformer extends NewViewRolecheckerTransformer {

	private Logger logger = Logger.getLogger(APDViewTransformer.class.getName());
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();

	// URL-encodes a request parameter before it is placed in a link; null stays null
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". UTF-8 is a charset every
		// Java runtime must support, so the declared exception does not occur in practice.
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	// Escapes HTML special characters of a text value placed into markup; null stays null
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length and grows as entities lengthen the text. For
		// example, Tom's <PC> becomes Tom&#39;s &lt;PC&gt;.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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

	/**
	 * Replaces the select-all header of the checkbox columns. The checkbox name used in each view
	 * matches the name given to the row checkboxes in renderCell, so the page script can find them
	 * together.
	 */
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception {
		logger.log(Level.FINE, "Entered into apdviewtransformer.renderHeader()");
		// The parent runs first so that its attributes exist. The puts below then overwrite its
		// VALUE.
		super.renderHeader(tableContext);
		ViewContext viewCtx = tableContext.getViewContext();
		String viewName = viewCtx.getUniqueId();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		// This is the live attribute map of the header being drawn, so putting VALUE into it
		// changes the text shown for this column.
		HashMap headerProperties = tableContext.getRenderedAttributes();
		// Columns are identified by comparing this text with I18N messages. A match therefore
		// depends on the same locale being used for the view definition and the message lookup.
		String checkbox = tableContext.getDisplayName();
		tableContext.getDisplayName();
		// The dependency download view names its checkboxes selectcheckbox, unlike the object_list
		// name used by the other views.
		if (checkbox.equals(I18N.getMsg("dc.patch.xml.checkbox")) && viewName.equals("apdDepDloadDetailsTable")) {
			// When the page is exported or the user lacks the write role, the header becomes empty
			// instead of showing the column title.
			String checkAll = "";
			// Any non-null isExport, even "false", counts as an export here.
			if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
				checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
			}
			headerProperties.put("VALUE", checkAll);
		}
		if (checkbox.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")) && (viewName.equals("apdListTable")
				|| viewName.equals("APDDownloadDetailsTable") || viewName.equals("DownloadDetailsListForMail") || viewName.equals("integApdListTable"))) {
			String checkAll = "";
			if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
				checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"object_list\" onclick=\"javascript:selectAllObjects(this.checked)\">";
			}
			headerProperties.put("VALUE", checkAll);
		}
		logger.log(Level.FINE, "Finished Executing apdviewtransformer.renderHeader()");
	}

	/**
	 * Fills in one body cell. A chain of independent blocks each tests the column and view and, on
	 * a match, puts VALUE (and sometimes TRIMMED_VALUE or ACTUAL_VALUE). The whole body is inside
	 * one try, so an exception in any block, such as a missing associated value or request
	 * attribute, skips every later block. The cell then keeps whatever the parent or an earlier
	 * block put.
	 */
	@Override
	public void renderCell(TransformerContext tableContext) {
		logger.log(Level.FINE, "Entering apdviewtransformer...");
		try {
			// The parent's rendering runs first so that the blocks below can override it, and so
			// TRIMMED_VALUE can be read at the computer-name and remarks blocks.
			super.renderCell(tableContext);
			HashMap columnProperties = tableContext.getRenderedAttributes();
			Object data = tableContext.getPropertyValue();
			String columnalais = tableContext.getPropertyName();
			tableContext.getDisplayName();
			logger.log(Level.FINE, "Columnalais : " + columnalais);

			HttpServletRequest request = tableContext.getRequest();
			// These values are URL-encoded once and then concatenated into links. An absent
			// parameter stays null, and string concatenation turns it into the literal text null
			// in the URL.
			String taskID = encodeParam(request.getParameter("taskId"));
			String tabSelection = encodeParam(request.getParameter("tabSelection"));
			String selectedTab = encodeParam(request.getParameter("selectedTab"));
			String selectedTreeElem = encodeParam(request.getParameter("selectedTreeElem"));
			ViewContext viewCtx = tableContext.getViewContext();
			// resourceId stays 0 for views other than the three handled below, and 0 then appears
			// in their links.
			long resourceId = 0;
			String viewName = viewCtx.getUniqueId();

			// The resource id comes from a differently aliased associated column in each view. A
			// null value fails on toString, which the outer catch absorbs.
			if (viewName.equals("ScanDetailsView") || viewName.equals("apdDetailedView")) {
				resourceId = Long
						.parseLong(tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString());
			}

			if (viewName.equals("apdSystemView")) {
				resourceId = Long.parseLong(tableContext.getAssociatedPropertyValue("res.RESOURCE_ID").toString());
			}

			String isExport = request.getParameter("isExport");

			String displyColumn = tableContext.getDisplayName();

			// In the download detail views, the row checkbox carries the patch id and shares the
			// object_list name with the header's select-all box.
			if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)
					&& (viewName.equals("APDDownloadDetailsTable") || viewName.equals("DownloadDetailsListForMail"))) {
				String patchId = tableContext.getAssociatedPropertyValue("PATCHID").toString();
				if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
					String checkvalue = patchId;
					String rename = "<input type=\"checkbox\" value=\"" + checkvalue
							+ "\" name=\"object_list\" onclick=\"\">";
					columnProperties.put("VALUE", rename);
				}
			}

			// A dependency count of 0 shows as "--". Any other value keeps the parent's rendering.
			// A non-numeric value throws in parseInt and ends this cell's processing.
			if (I18N.getMsg("dc.patch.dependency_of").equals(displyColumn)
					&& (viewName.equals("APDDownloadDetailsTable") || viewName.equals("DownloadDetailsListForMail")
							|| viewName.equals("APDDSDownloadDetailsTable") || viewName.equals("DDDownloadDetailsListForMail"))) {
				if (data != null && Integer.parseInt(data.toString()) == 0) {
					columnProperties.put("VALUE", "--");
				}
			}

			
			// The task list checkbox is enabled or disabled from the task type, the caller's role
			// and the request-scoped user and exclusion lists.
			if (I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)
					&& (viewName.equals("apdListTable") || viewName.equals("apdCompFilterTable"))) {
				// taskId is a String here, so the exclusion lists checked below must hold String
				// ids for contains() to match. The action column compares a Long instead.
				String taskId = tableContext.getAssociatedPropertyValue("ApdTasks.TASK_ID").toString();
				Integer type = (Integer) tableContext.getAssociatedPropertyValue("TaskDetails.TYPE");
				// -1 stands in for a missing creator. It matches a list entry only if some list
				// holds -1.
				Long userId = -1L;
				if (tableContext.getAssociatedPropertyValue("CREATEDUSER.USER_ID") != null) {
					userId = ((Long) tableContext.getAssociatedPropertyValue("CREATEDUSER.USER_ID"));
				}
				Boolean isAdmin = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
				// The checkbox starts disabled, and only the permission paths below can enable it.
				Boolean disableCheckBox = Boolean.TRUE;
				// For auto-deploy tasks, an admin can always select the task. Anyone else can
				// select it only when the creator is in neither user list and the task's
				// collection id, boxed to Long for contains(), is not excluded.
				if (type == OperationConstant.AUTO_PATCH_DEPLOY) {
					if (request.isUserInRole("PatchMgmt_Write")) {						
						// These lists are read from request attributes that must be set before the
						// table renders. If one is absent, contains() throws and the outer catch
						// leaves the parent's value.
						ArrayList adminUserList = (ArrayList) request.getAttribute("adminUserList");
						ArrayList excludeROCGUserID = (ArrayList) request.getAttribute("excludeROCGUserID");
						ArrayList excludecollID = (ArrayList) request.getAttribute("excludecollID");
						long collectionId = (Long) tableContext.getAssociatedPropertyValue("TASKTOCOLLECTION.COLLECTION_ID");
						if (isAdmin || !(adminUserList.contains(userId) || excludeROCGUserID.contains(userId) || excludecollID.contains(collectionId))) {
							disableCheckBox = Boolean.FALSE;
						} else {
							disableCheckBox = Boolean.TRUE;
						}
					}
				} else {
					if (request.isUserInRole("PatchMgmt_Write")) {
						// userType must be present. "allComputer" enables the box outright,
						// "cgUser" uses the CG rules, and any other value falls to the RO rules.
						String userType = (String) tableContext.getRequest().getAttribute("userType");
						if (userType.equalsIgnoreCase("allComputer")) {
							disableCheckBox = Boolean.FALSE;
						} else {
							ArrayList adminUserList = (ArrayList) tableContext.getRequest().getAttribute("adminUserList");
							ArrayList cgUserArray = (ArrayList) tableContext.getRequest().getAttribute("cgUserArray");
							ArrayList roUserArray = (ArrayList) tableContext.getRequest().getAttribute("roUserArray");
							// A CG user may select a task only when its creator is neither an
							// admin nor an RO user and the task is not in excludedTaskForCG.
							if (userType.equalsIgnoreCase("cgUser")) {
								if (!adminUserList.contains(userId)) {
									if (!roUserArray.contains(userId)) {
										ArrayList excludedTaskForCG = (ArrayList) tableContext.getRequest().getAttribute("excludedTaskForCG");
										if (!excludedTaskForCG.contains(taskId)) {
											disableCheckBox = Boolean.FALSE;
										}
									}
								}
							} else if (!adminUserList.contains(userId)) {
								if (!cgUserArray.contains(userId)) {
									ArrayList excludedtaskForRO = (ArrayList) tableContext.getRequest().getAttribute("excludedtaskForRO");
									if (!excludedtaskForRO.contains(taskId)) {
										disableCheckBox = Boolean.FALSE;
									}
								}
							}
						}
					}
				}
				
				// Without the write role, or during an export, no checkbox markup is produced and
				// the parent's value stays.
				if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
					String checkvalue = taskId;
					String rename = "<input type=\"checkbox\" value=\"" + checkvalue
							+ "\" name=\"object_list\"  onclick=\"javascript:EnableActions()\">";

					// A disabled box is wrapped in a tool-tip anchor whose hidden span shows the
					// not-authorized message on hover.
					if (disableCheckBox == true) {
						rename = " <a style='text-decoration: none;' class='tool-tip' href=\"#\" >"
								+ "<input type=\"checkbox\" value=\"" + checkvalue
								+ "\" name=\"object_list\" onclick=\"\" disabled=\"true\"> "
								+ "<span><p>"+I18N.getMsg("dc.common.not_authorized")+"</p></span>" + "</a>";
					}
					columnProperties.put("VALUE", rename);
				}
			}
			// The checkbox value here is the patch id from the Patch.PATCHID alias, named
			// selectcheckbox to match this view's header.
			if (I18N.getMsg("dc.patch.xml.checkbox").equals(displyColumn) && viewName.equals("apdDepDloadDetailsTable")) {
				String patchId = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
				if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
					String checkvalue = patchId;
					String rename = "<input type=\"checkbox\" value=\"" + checkvalue
							+ "\" name=\"selectcheckbox\" onclick=\"\">";
					columnProperties.put("VALUE", rename);
				}
			}
			// data holds a message key, not the text itself. A null row falls back to the
			// not-yet-downloaded key and its fixed image. Otherwise the image comes from the
			// joined status definition.
			if (I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn)
					&& (viewName.equals("APDDownloadDetailsTable") || viewName.equals("DownloadDetailsListForMail")
							|| viewName.equals("APDDSDownloadDetailsTable") || viewName.equals("DDDownloadDetailsListForMail"))) {
				String key = "dc.patch.patchviews.Not_yetdownloaded";
				String imgName = "/images/yettodownload.png";
				if (data != null) {
					key = (String) data;
					imgName = (String) tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
				}
				String label = I18N.getMsgFromPropFile(key);
				String displayValue = label;
				if (isExport == null) {
					displayValue = "<img src='" + imgName + "'>&nbsp;&nbsp;" + label;
				}
				columnProperties.put("VALUE", displayValue);
			}
			// This column is matched by alias, not by display name. Its data is a byte count, and
			// a null count shows as zero.
			if (columnalais.equals("PATCH_SIZE") && (viewName.equals("APDDownloadDetailsTable")
					|| viewName.equals("DownloadDetailsListForMail") || viewName.equals("APDDSDownloadDetailsTable") || viewName.equals("DDDownloadDetailsListForMail"))) {
				Long size = 0L;
				if(data != null) {
					size = (Long) data;
				}

				if (tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID") != null) {
					int downloadStatus = (Integer) tableContext
							.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
					// A patch whose store status is still yet-to-download shows a size of zero,
					// whatever size the row holds.
					if (downloadStatus == StatusConstants.PATCH_YET_TO_DLOAD) {

						size = 0L;
					}
				}
				// The byte count is converted to a readable size string, and that plain string
				// becomes the cell value.
				String displySize =PatchUtil.getInstance().byteCountToDisplaySize(size);
				String valueStr = displySize;
				if (isExport == null) {
					valueStr = "<span class='dontwrap'>" + displySize + "</span>";
				}
				size = (long) size / 1024;
				columnProperties.put("VALUE", displySize);
			}

			// Builds the task name cell. A null name fails on toString and ends this cell's
			// processing.
			if (I18N.getMsg("dc.common.NAME").equals(displyColumn) && (viewName.equals("apdListTable")
					|| viewName.equals("apdCompFilterTable")|| viewName.equals("integApdListTable"))) {

				String name = data.toString();
				
				Integer platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID");
				String imgName = "/images/windows.png";
				int type = Integer.parseInt(tableContext.getAssociatedPropertyValue("TaskDetails.TYPE").toString());
				if(type != OperationConstant.AUTO_PATCH_DEPLOY) {
					// Drop the "__" suffix from the task name
					int position = name.lastIndexOf("__");
					if(position != -1) {
						name = name.substring(0, position);
					}
				}
				String actualName = name;
				String nameLink = name;

				if (isExport == null) {

					Long taskId = (Long) tableContext.getAssociatedPropertyValue("ApdTasks.TASK_ID");
					String link = "";
					// Auto-deploy tasks link to the auto-patch status page, and all other types
					// link to the patch settings page. Both carry the encoded selected tab and the
					// platform id.
					if(type == OperationConstant.AUTO_PATCH_DEPLOY) {
						link = "autopatchSettings.do?actionToCall=viewTaskStatus&taskId="+taskId+"&selectedTab="+selectedTab
								+ "&platFormID=" +platformId;
					}
					else {
						link = "patchSettings.do?actionToCall=viewTaskStatus&taskId="+taskId+"&selectedTab="+selectedTab
								+ "&platFormID=" +platformId;
					}	

					// The encoded tab value is unchanged for "Integration", so this comparison
					// still works. On that tab the link opens in a new window.
					if(selectedTab != null && selectedTab.equalsIgnoreCase("Integration")) {
						// The task name is HTML-escaped before being placed in the anchor. The
						// closing span pairs with the span prepended at the icon step.
						nameLink = "<a href=\"" + link + "\" target=\"_blank\">" + escapeHtml(name) + "</a></span>";
					}
					else {
						nameLink = "<a href=\"" + link + "\">" + escapeHtml(name) + "</a></span>";
					}
					// platformId is unboxed here, so a null platform throws. Value 2 selects the
					// Mac icon, 3 the Linux icon, and every other value keeps the Windows icon.
					if (platformId == 2) {
						imgName = "/images/mac_icon.png";
					} else if(platformId == 3) {
						imgName = "/images/linux_icon.png";
					}
					nameLink = "<span style=\"white-space:nowrap;\"><img src='" + imgName + "' vspace='0' style='width:14px !important;height:14px !important;' align='absmiddle'>&nbsp;" + nameLink;
					columnProperties.put("VALUE", nameLink);
				} else {
					// Export output is the bare name with its suffix already removed, with no
					// markup and no escaping.
					columnProperties.put("VALUE", nameLink);
				}
			}
			if ((I18N.getMsg("dc.admin.patch.apd.migration_status").equals(displyColumn)) && (viewName.equals("apdListTable")
					|| viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable"))) {
				// data must be a non-null Integer task type. Auto-deploy shows "--". Types 10, 8,
				// 16 and 9 show the yet-to-migrate label, and every other type shows the
				// deprecated label, with an icon only outside export.
				int type = ((Integer) data);
				String value = "";
				if(type == OperationConstant.AUTO_PATCH_DEPLOY) {
					value = "--";
				}
				else if(type == 10 || type == 8 || type == 16 || type == 9) {
					if (isExport == null) {
						value = "<img src=\"/images/not-yet-deployed.png\" width=\"13\" height=\"13\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\">" +I18N.getMsg("dc.admin.patch.apd.yetToMigrateStatus");
					} else {
						value = I18N.getMsg("dc.admin.patch.apd.yetToMigrateStatus");
					}
				}
				else {
					if (isExport == null) {
						value = "<img src=\"/images/blacklist_app_disabled.png\" width=\"14\" height=\"14\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\">" +I18N.getMsg("dc.patch.apd_deprecated");
					} else {
						value = I18N.getMsg("dc.patch.apd_deprecated");
					}
				}
				columnProperties.put("VALUE", value);
			}
			
			// Builds the per-row action menu link. Permission follows the same rules as the task
			// list checkbox, but starts from "not shown" and uses the Long task id taken from the
			// cell data.
			if(I18N.getMsg("dc.common.ACTION").equals(displyColumn) && (viewName.equals("apdListTable") || viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable")) ) {
				
				Boolean showActionLink = Boolean.FALSE;
				
				Long taskId = (Long) data;
				Integer platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID");
				Integer type = (Integer) tableContext.getAssociatedPropertyValue("TaskDetails.TYPE");
				Long userId = -1L;
				if (tableContext.getAssociatedPropertyValue("CREATEDUSER.USER_ID") != null) {
					userId = ((Long) tableContext.getAssociatedPropertyValue("CREATEDUSER.USER_ID"));
				}
				Boolean isAdmin = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
				
				if (type == OperationConstant.AUTO_PATCH_DEPLOY) {
					if (request.isUserInRole("PatchMgmt_Write")) {
						ArrayList adminUserList = (ArrayList) request.getAttribute("adminUserList");
						ArrayList excludeROCGUserID = (ArrayList) request.getAttribute("excludeROCGUserID");
						ArrayList excludecollID = (ArrayList) request.getAttribute("excludecollID");
						long collectionId = (Long) tableContext.getAssociatedPropertyValue("TASKTOCOLLECTION.COLLECTION_ID");
						if (isAdmin || !(adminUserList.contains(userId) || excludeROCGUserID.contains(userId) || excludecollID.contains(collectionId))) {
							showActionLink = Boolean.TRUE;
						} else {
							showActionLink = Boolean.FALSE;
						}
					}
					// The collection status is passed to the page script as two string flags. 5
					// sets suspendedstatus and 75 sets isExpired, so apdAction receives "true" or
					// "false" text for each.
					if(showActionLink) {
						boolean suspendedstatus=false;
						int collStatus = (Integer) tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS");
						if(collStatus == 5){
							suspendedstatus = true;
						}
						Boolean isExpired = Boolean.FALSE;
						if(collStatus == 75) {
							isExpired = true;
						}
						
						String action = "<a href=\"javascript:apdAction('"+ taskId + "','" + suspendedstatus + "','" + platformId + "','"+isExpired+"')\"><img src=\"/images/action_dropdown.png\" width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"></a>";

						columnProperties.put("VALUE", action);
					}
					else {
						// A row the caller may not act on shows the not-authorized text instead of
						// the menu icon.
						columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
					}
				}
				else {
					if (request.isUserInRole("PatchMgmt_Write")) {
						String userType = (String) tableContext.getRequest().getAttribute("userType");
						if (userType.equalsIgnoreCase("allComputer")) {
							showActionLink = Boolean.TRUE;
						} else {
							ArrayList adminUserList = (ArrayList) tableContext.getRequest().getAttribute("adminUserList");
							ArrayList cgUserArray = (ArrayList) tableContext.getRequest().getAttribute("cgUserArray");
							ArrayList roUserArray = (ArrayList) tableContext.getRequest().getAttribute("roUserArray");
							if (userType.equalsIgnoreCase("cgUser")) {
								if (!adminUserList.contains(userId)) {
									if (!roUserArray.contains(userId)) {
										ArrayList excludedTaskForCG = (ArrayList) tableContext.getRequest().getAttribute("excludedTaskForCG");
										if (!excludedTaskForCG.contains(taskId)) {
											showActionLink = Boolean.TRUE;
										}
									}
								}
							} else if (!adminUserList.contains(userId)) {
								if (!cgUserArray.contains(userId)) {
									ArrayList excludedtaskForRO = (ArrayList) tableContext.getRequest().getAttribute("excludedtaskForRO");
									if (!excludedtaskForRO.contains(taskId)) {
										showActionLink = Boolean.TRUE;
									}
								}
							}
						}
					}
					if(showActionLink) {
						// The scheduler's state is encoded for the script as 3 when
						// getSchedulerState returns true and 4 otherwise. It is passed together
						// with the scheduler class id, platform and type.
						Long schedClassID = (Long) tableContext.getAssociatedPropertyValue("ScheduledTaskDetails.SCHEDULER_CLASS_ID");
						Integer status = ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedClassID)?3:4;
						String action = "<a href=\"javascript:apdMigrationAction('"+ taskId + "','" + schedClassID + "','" + status + "','" + platformId + "','" + type + "')\"><img src=\"/images/action_dropdown.png\" width=\"20\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\"></a>";

						columnProperties.put("VALUE", action);
					}
					else {
						columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
					}
				}
			}
			
			// Maps the task type to a deployment-option label. Any type not listed here leaves an
			// empty cell.
			if (I18N.getMsg("dc.common.DEPLOYMENT_OPTION").equals(displyColumn) && (viewName.equals("apdListTable") 
					|| viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable"))) {
				int type = Integer.parseInt(tableContext.getAssociatedPropertyValue("TaskDetails.TYPE").toString());
				String value = "";
				if(type == 4) {
					value = I18N.getMsg("dc.common.SCAN");
				}
				else if(type == 15) {
					value = I18N.getMsg("dc.patch.apdtransformer.AV_Scan");
				}
				else if(type == 8) {
					value = I18N.getMsg("dc.patch.apdtransformer.Scan_anddownload");
				}
				else if(type == 9) {
					value = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddraft");
				}
				else if(type == 10) {
					value = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddeploy");
				}
				else if(type == 16) {
					value = I18N.getMsg("dc.patch.apdtransformer.AV_Scan_downloadanddeploy");
				}
				else if(type == 18) {
					value = I18N.getMsg("dc.patch.apdtransformer.Downloadanddeploy_option");
				}
				
				columnProperties.put("VALUE", value);
			}
			if (I18N.getMsg("dc.common.REMARKS").equals(displyColumn) && viewName.equals("ScanDetailsView")) {
			}
			// The exported scan status is the translated label of the matching status-definition
			// row. A null status defaults to PATCH_SCAN_NOT_DONE, and a status with no row shows
			// "--". Each cell issues its own database read.
			if (I18N.getMsg("dc.common.SCAN_STATUS").equals(displyColumn) && isExport != null
					&& viewName.equals("ScanDetailsView")) {
				int status = StatusConstants.PATCH_SCAN_NOT_DONE;
				if (data != null) {
					String value = data.toString();
					status = Integer.parseInt(value);
				}
				Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
				Criteria cri = new Criteria(resCol, Integer.valueOf(status), QueryConstants.EQUAL);
				DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
				String currState = "--";
				if (!resDO.isEmpty()) {
					currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL") ;
					currState = I18N.getMsg(currState);
				}
				columnProperties.put("VALUE", currState);

			}
			// The page version does the same lookup, but prefixes the translated label with that
			// row's IMAGE_NAME icon.
			if (I18N.getMsg("dc.common.SCAN_STATUS").equals(displyColumn) && isExport == null
					&& viewName.equals("ScanDetailsView")) {
				int status = StatusConstants.PATCH_SCAN_NOT_DONE;
				if (data != null) {
					String value = data.toString();
					status = Integer.parseInt(value);
				}
				Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
				Criteria cri = new Criteria(resCol, Integer.valueOf(status), QueryConstants.EQUAL);
				DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
				String currState = "--";
				if (!resDO.isEmpty()) {
					currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
					String imgName = (String) resDO.getFirstValue("ConfigStatusDefn", "IMAGE_NAME");
					currState = "<img src='" + imgName
							+ "'  width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"
							+ "&nbsp;&nbsp;" + I18N.getMsg(currState);
				}
				columnProperties.put("VALUE", currState);

			}
			
			// data holds a deployment template id. Its first window entry supplies the days, weeks
			// and time range, and an empty list throws and ends this cell.
			if (I18N.getMsg("dc.common.window_time").equals(displyColumn) && (viewName.equals("apdListTable")
					|| viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable"))) {
				String value = "--";
				if (data != null) {
					long templateId = Long.parseLong(data.toString());
					DeploymentTemplateHandler templateHandler = new DeploymentTemplateHandler();
					ArrayList templateHash = templateHandler.getDepWindowProps(templateId);
					boolean isPatchTuesday = templateHandler.isPatchTuesDayReferenceTemplate(templateId);
					Hashtable temp = (Hashtable) templateHash.get(0);
					String windowDays = (String) temp.get("WINDOW_DAY_OF_WEEK");
					String windowWeeks = (String) temp.get("WINDOW_WEEK_OF_MONTH");
					String windowStartTime = (String) temp.get("WINDOW_START_TIME");
					String windowEndTime = (String) temp.get("WINDOW_END_TIME");
					// Templates referenced to Patch Tuesday pass week type 0 to getSchedulerText,
					// and all others pass 1. This changes how the week field is phrased.
					int weekType = isPatchTuesday ? 0 : 1;
					windowDays = templateHandler.getSchedulerText(windowWeeks, windowDays, weekType);
					// The time range becomes "start<TAB>to<TAB>end". Export shows only this text,
					// while the page wraps it in a tooltip with the day text and adds a popup link
					// to the template details.
					windowStartTime += "\tto\t" + windowEndTime;
					if (isExport == null) {
						String url = "deploymentTemplate.do?actionToCall=showdeployTemplateDetails&tempId="+templateId;
						String templateNameAction = "<a href=\"javascript:openWindow('" + url + "', '"+I18N.getMsg("dc.patch.deploytemplist.dep_temp_details")+"');\">" + "&nbsp;"
								+ "<img src='images\\popup.png' vspace='0' align='absmiddle' width='14px' height='14px' /></a>";
						value = "<a style='text-decoration: none;cursor:default;' href=\"#\" class='tool-tip'>" + windowStartTime + "<span>"
								+ "<p>" + "<img src='images\\calendar.png' width=\"14\" height=\"14\" hspace=\"3\" vspace=\"0\"/>"
								+ windowDays + "." + "</p>" + "<p>"
								+ "<img src='images\\timer.png' width=\"14\" height=\"14\" hspace=\"3\" vspace=\"0\"/>" + windowStartTime + "</p>"
								+ "</span>" + "</a>" +"\t\t"+ templateNameAction;
					} else {
						value = windowStartTime;
					}
				}
				columnProperties.put("VALUE", value);
			}
			// Platform names compare case-insensitively. "Mac" and "Linux" get their own icons,
			// and every other value gets the Windows icon. A null value throws on toString.
			if (I18N.getMsg("dc.mdm.device_mgmt.platform").equals(displyColumn) && (viewName.equals("apdListTable")
					|| viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable"))) {

				String value = data.toString();
				String displayValue = value;

				if (isExport == null) {
					String imgName = "/images/windows.png";
					if (value.equalsIgnoreCase("Mac")) {
						imgName = "/images/mac_icon.png";
					}
					else if(value.equalsIgnoreCase("Linux")) {
						imgName = "/images/linux_icon.png";
					}

					displayValue = "<img src='" + imgName + "'>&nbsp;" + value;
				}

				columnProperties.put("VALUE", displayValue);
			}
			// For type 18, data holds a collection id, and the cell shows expired, suspended, or a
			// bar of target counts. For every other type, data is a message key that is translated
			// directly.
			if (I18N.getMsg("dc.common.CURRENT_STATUS").equals(displyColumn) && (viewName.equals("apdListTable")
					|| viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable"))) {
				int type = (Integer) tableContext.getAssociatedPropertyValue("TaskDetails.TYPE");
				String value = "";
				Long taskId = (Long) tableContext.getAssociatedPropertyValue("ApdTasks.TASK_ID");
				int platformId = 0;
				if (tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID") != null) {
					platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID");
				}
				if (type == 18) {
					long collectionId = Long.parseLong(data.toString());
					int collStatus= (Integer) tableContext.getAssociatedPropertyValue("CollectionStatus.STATUS");
					// Collection status 75 shows the expired label, and 5 shows the suspended
					// label. Only other statuses fall through to the count bar.
					if(collStatus == 75) {
						if (isExport == null) {
							String imgName = "/images/expired.gif";
							value = "<img src='" + imgName + "'>&nbsp;"+I18N.getMsg("dc.db.config.status.Expired");
						}
						else {
							value = I18N.getMsg("dc.db.config.status.Expired");
						}
					}
					else if(collStatus == 5) {
						if (isExport == null) {
							String imgName = "/images/suspend.png";
							value = "<img src='" + imgName + "'>&nbsp;"+I18N.getMsg("dc.db.config.status.suspended");
						}
						else {
							value =  I18N.getMsg("dc.db.config.status.suspended");
						}
					}
					
					else {
						Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionId);
						int success = (Integer) statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT);
						// Failed combines the retrying and the in-progress-failed counts. With
						// total 10, success 4, failed 1+1 and in progress 1, yetToApply is
						// 10-(4+2+1)=3.
						int failed = (Integer) statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT)
								+ (Integer) statusCountHash.get(CollectionUtil.INPROGRESS_FAILED_TARGETS_COUNT);
						int total = (Integer) statusCountHash.get(CollectionUtil.TOTAL_TARGETS_COUNT);
						int inprogress = (Integer) statusCountHash.get(CollectionUtil.INPROGRESS_TARGETS_COUNT);

						LinkedHashMap targetCount = new LinkedHashMap();

						int yetToApply = (total - (success + failed + inprogress));
						// Each non-zero group adds one coloured table cell. Each cell links to the
						// task status page, filtered by its deployStatusId: 6 for success, 16 for
						// failure, 3 for in progress and 12 for yet to apply.
						if (isExport == null) {
							String innerHTML = "<div style=\"height:0px;\">" + "<table width=\"200\" cellpadding=\"0\" "
									+ "cellspacing=\"1\" border=\"0\">" + "<tr>";
							String title = "";
							int widthPx = 0;
							if (total != 0) {
								// Succeeded targets
								if (success != 0) {
									String successURL = "/autopatchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId
											+ "&tabSelection=system&selectedTab=" + selectedTab + "&deployStatusId=6"
											+ "&platFormID=" +platformId;
									// Widths share a 200-pixel bar with integer division, so they
									// truncate. For example, 4 of 10 gives 80, and 3 of 7 gives
									// 600/7=85, so the cells can sum to slightly less than 200.
									widthPx = ((success * 200) / total);
									title = I18N.getMsg("dc.admin.patch.apd.fully_patched_machine");
									if(selectedTab != null && selectedTab.equalsIgnoreCase("Integration")) {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:#75d9a2 !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top: -16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + successURL + "\" target=\"_blank\">"
												+ success + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + success + "</div>"
												+ "</td>";
									}
									else {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:#75d9a2 !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top: -16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + successURL + "\">"
												+ success + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + success + "</div>"
												+ "</td>";
									}

								}

								// Failed targets
								if (failed != 0) {
									String failedURL = "/autopatchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId
											+ "&tabSelection=system&selectedTab=" + selectedTab + "&deployStatusId=16"
											+ "&platFormID=" +platformId;
									widthPx = ((failed * 200) / total);
									title = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail");
									if(selectedTab != null && selectedTab.equalsIgnoreCase("Integration")) {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:f2a39d  !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top: -16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + failedURL + "\" target=\"_blank\">"
												+ failed + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + failed + "</div>"
												+ "</td>";
									}
									else {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:f2a39d  !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top: -16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + failedURL + "\">"
												+ failed + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + failed + "</div>"
												+ "</td>";
									}
								}
								// In-progress targets
								if (inprogress != 0) {
									String inprogressURL = "/autopatchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId
											+ "&tabSelection=system&selectedTab=" + selectedTab + "&deployStatusId=3"
											+ "&platFormID=" +platformId;
									widthPx = ((inprogress * 200) / total);
									title = I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine");
									if(selectedTab != null && selectedTab.equalsIgnoreCase("Integration")) {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:92c6f6 !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top:-16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + inprogressURL + "\" target=\"_blank\">"
												+ inprogress + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + inprogress + "</div>"
												+ "</td>";
									}
									else {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:92c6f6 !important;position: relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top:-16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + inprogressURL + "\">"
												+ inprogress + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + inprogress + "</div>"
												+ "</td>";
									}
								}
								//Yet to apply
								if (yetToApply != 0) {
									String yetToApplyURL = "/autopatchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId
											+ "&tabSelection=system&selectedTab=" + selectedTab + "&deployStatusId=12"
											+ "&platFormID=" +platformId;
									widthPx = ((yetToApply * 200) / total);
									title = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine");
									if(selectedTab != null && selectedTab.equalsIgnoreCase("Integration")) {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:f3cb83  !important;position:relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top:-16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + yetToApplyURL + "\" target=\"_blank\">"
												+ yetToApply + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + yetToApply + "</div>"
												+ "</td>";
									}
									else {
										innerHTML += "<td width=\"" + widthPx + "\" "
												+ "style=\"background-color:f3cb83  !important;position:relative;border-radius:5px;\" "
												+ "title=\"" + title + "\">" + "<span style=\"position: absolute;margin-top:-16px;"
												+ "font-size:13px;width: 100%;text-align: center;\">" + "<a href=\"" + yetToApplyURL + "\">"
												+ yetToApply + "</a>" + "</span>"
												+ "<div style=\"visibility: hidden;height:7px;\">" + yetToApply + "</div>"
												+ "</td>";
									}
								}
								innerHTML += "</tr>" + "</table>" + "</div>";

							} else {
								// With zero targets, no bar is built, which also avoids dividing
								// by total.
								String msg = I18N.getMsg("dc.systools.execStat.notargetsavail");
								innerHTML = msg;
							}
							value = innerHTML;
						} else {
							// LinkedHashMap keeps insertion order, so the export text lists
							// success, failed, in progress and yet to apply, in that order, as
							// {label=count, ...}.
							if (total != 0) {
								targetCount.put(I18N.getMsg("dc.admin.patch.apd.fully_patched_machine"), success);
								targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail"), failed);
								targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine"), inprogress);
								targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine"), yetToApply);
								value = targetCount.toString();
							}
							else {
								value = I18N.getMsg("dc.systools.execStat.notargetsavail");
							}
						}
					}
				} else {
					value = I18N.getMsg(data.toString());

				}
				columnProperties.put("VALUE", value);
			}
			// The total-targets link goes to the auto-patch page for type 18, to the scan tab for
			// types 4, 15 and 8, and to the system tab otherwise. A count of 0 stays as plain "0".
			if (I18N.getMsg("dc.common.TOTAL_TARGETS").equals(displyColumn) && (viewName.equals("apdListTable") || viewName.equals("integApdListTable"))) {
				int targetCount = 0;
				if (data != null) {
					targetCount = Integer.parseInt(data.toString());
				}
				int platformId = 0;
				if (tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID") != null) {
					platformId = (Integer) tableContext.getAssociatedPropertyValue("OSPLATFORMTYPE.OS_PLATFORM_ID");
				}
				Long taskId = (Long) tableContext.getAssociatedPropertyValue("ApdTasks.TASK_ID");
				int type = (Integer) tableContext.getAssociatedPropertyValue("TaskDetails.TYPE");
				String url = "";

				if (type == 18) {
					url = "/autopatchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId
							+ "&tabSelection=system&selectedTab=" + selectedTab
							+ "&platFormID=" + platformId;
				}
				else if(type == 4 || type == 15 || type== 8) {
					url = "/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId + "&tabSelection=scan&selectedTab=" + selectedTab
							+ "&platFormID=" +platformId; 
				}
				else {
					url = "/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskId + "&tabSelection=system&selectedTab=" + selectedTab
							+ "&platFormID=" +platformId; 
				}
				String value = "0";
				
				if (targetCount != 0) {
					value = String.valueOf(targetCount);
					if (isExport == null) {
						value = "<a href='" + url + "'>"+ targetCount + "</a>";
					}
				}
				columnProperties.put("VALUE", value);
			}

			else if (I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn)) {
				String key = "desktopcentral.patch.not_approved";
				String imgName = "/images/unapproved_icon.gif";

				if (data != null) {
					key = (String) data;
					imgName = (String) tableContext.getAssociatedPropertyValue("approveStatusDefn.IMAGE_NAME");
				}

				String label = I18N.getMsg(key);

				String displayValue = label;

				if (isExport == null) {
					displayValue = "<img src='" + imgName + "'  align='absmiddle'>&nbsp;&nbsp;" + label;
				}

				columnProperties.put("VALUE", displayValue);

			}
			// Maps the per-computer deploy status: 12 yet to apply, 3 in progress, 6 success, and
			// 16 or 10 failure. A null value or any other status keeps the not-applicable label.
			if (I18N.getMsg("dc.common.DEPLOY_STATUS").equals(displyColumn) && viewName.equals("apdSystemView")) {
				String rename = I18N.getMsg("desktopcentral.common.not_applicable");
				if (data != null) {
					int deployStatus = (Integer) data;
					if (deployStatus == 12) {
						if (isExport == null) {
							rename = "<img src=\"/images/status_yettostart.gif\" title=\'"
									+ I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine") + "\'" + " width=\"16\" "
									+ "height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine");
						}
						else {
							rename = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine");
						}
					} else if (deployStatus == 3) {
						if (isExport == null) {
							rename = "<img src=\"/images/status_inprog.gif\" title='"
									+ I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine") + "'"
									+ " width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" "
									+ "align=\"absmiddle\" >" + I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine");
						}
						else {
							rename = I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine");
						}
					} else if (deployStatus == 6) {
						if (isExport == null) {
							rename = "<img src=\"/images/success_info.png\" title=\'"
									+ I18N.getMsg("dc.admin.patch.apd.fully_patched_machine") + "\'" + " width=\"16\" "
									+ "height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.admin.patch.apd.fully_patched_machine");
						}
						else {
							rename = I18N.getMsg("dc.admin.patch.apd.fully_patched_machine");
						}
					} else if (deployStatus == 16 || deployStatus == 10) {
						if (isExport == null) {
							rename = "<img src=\"/images/error_icon.gif\" title=\'"
									+ I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail") + "\'" + " width=\"16\" "
									+ "height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail");
						}
						else {
							rename = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail");
						}
					}
				}
				columnProperties.put("VALUE", rename);
			}
			// Only a positive count becomes a link to the patch report for this resource. The link
			// reuses the encoded request parameters and the resource id read at the top.
			if (I18N.getMsg("dc.common.INSTALLED_PATCHES").equals(displyColumn) && viewName.equals("apdSystemView")) {
				int count = 0;
				if (data != null) {
					count = Integer.parseInt(data.toString());
				}
				String rename = Integer.toString(count);

				if (isExport == null && count > 0) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&taskId=" + taskID + "&selectedTab=" + selectedTab
							+ "&STATUS=Available&resourceId=" + resourceId + "&selectedTreeElem=" + selectedTreeElem
							+ "&tabSelection=" + tabSelection;
					rename = "<a href=\"" + url + "\">" + rename + "</a>";
				}
				columnProperties.put("VALUE", rename);
			}
			if (I18N.getMsg("dc.patch.xml.Failed_Patches").equals(displyColumn) && viewName.equals("apdSystemView")) {
				int count = 0;
				if (data != null) {
					count = Integer.parseInt(data.toString());
				}
				String rename = Integer.toString(count);
				if (isExport == null && count > 0) {
					String url = "";
					// Failed patches use the same Missing query as the missing column, narrowed by
					// the extra depStatusId filter.
					url = "/vulReport.do?actionToCall=showPatches&taskId=" + taskID + "&selectedTab=" + selectedTab
							+ "&STATUS=Missing&resourceId=" + resourceId + "&selectedTreeElem=" + selectedTreeElem
							+ "&tabSelection=" + tabSelection + "&depStatusId=206";
					rename = "<a href=\"" + url + "\">" + rename + "</a>";
				}
				columnProperties.put("VALUE", rename);
			}

			if (I18N.getMsg("dc.common.MISSING_PATCHES").equals(displyColumn) && viewName.equals("apdSystemView")) {
				int count = 0;
				if (data != null) {
					count = Integer.parseInt(data.toString());
				}
				String rename = Integer.toString(count);
				if (isExport == null && count > 0) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&taskId=" + taskID + "&selectedTab=" + selectedTab
							+ "&STATUS=Missing&resourceId=" + resourceId + "&selectedTreeElem=" + selectedTreeElem
							+ "&tabSelection=" + tabSelection;
					rename = "<a href=\"" + url + "\">" + rename + "</a>";
				}
				columnProperties.put("VALUE", rename);
			}
			// Links the computer name to its patch report. Nothing is set during export, so the
			// parent's value stays. The platform is appended only when known, and scan status 12
			// or 7 adds the yetToScan or scanFailed flag.
			if (I18N.getMsg("dc.common.COMP_NAME").equals(displyColumn)
					&& (viewName.equals("ScanDetailsView") || viewName.equals("apdSystemView") || viewName.equals("apdDetailedView"))) {

				String compName=(String)data;
				String rename = compName;
				String taskId = encodeParam(request.getParameter("taskId"));
				if (isExport == null) {
					String url = "";
					url = "/vulReport.do?actionToCall=showPatches&resourceId=" + resourceId + "&selectedTreeElem="
							+ selectedTreeElem + "&taskId=" + taskId + "&selectedTab=" + selectedTab + "&tabSelection="
							+ tabSelection;
					if (tableContext.getAssociatedPropertyValue("computer.os_platform") != null) {
						Integer platFormID = (Integer) tableContext.getAssociatedPropertyValue("computer.os_platform");
						url += "&platFormID=" + platFormID;
					}
					if (tableContext.getAssociatedPropertyValue("ScanCollnToResources.STATUS") != null) {
						int scanStatus = (Integer) tableContext.getAssociatedPropertyValue("ScanCollnToResources.STATUS");
						if (scanStatus == 12) {
							url = url + "&yetToScan=true";
						} else if (scanStatus == 7) {
							url = url + "&scanFailed=true";
						}
					}
					// A trimmed value from the parent is used as the link text in preference to
					// the full name. Either text is escaped before insertion.
					String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
					if(trimmedVal != null){
						rename = "<a href=\"" + url + "\">" + escapeHtml(trimmedVal) + "</a>";
					}
					else{
						rename = "<a href=\"" + url + "\">" + escapeHtml(compName) + "</a>";	
					}
					// In the per-computer view, the link is passed to
					// SYMClientUtil.renderResourceAction, which sets the cell itself. The other
					// views put the link directly.
					if(viewName.equals("apdSystemView")) {
						SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId + "",
								rename);
					}
					else {
						columnProperties.put("VALUE",	rename);
					}
				}
			}
			// This check applies to every view. data must be a non-null Integer. 0 shows
			// not-superseded, and any other value shows superseded.
			if (I18N.getMsg("desktopcentral.patch.storedPatches.SupersedeStatus").equals(displyColumn)) {
				int status = (Integer) data;
				String value = "--";
				if (status == 0) {
					value = I18N.getMsg("desktopcentral.patch.storedPatches.notsuperseded");
				} else {
					value = I18N.getMsg("desktopcentral.patch.storedPatches.superseded");
				}
				columnProperties.put("VALUE", value);
			}
			// Remarks are shown only for install statuses 12, 16 and 10, and only when the stored
			// key is in the allowed list below. Every other case shows "--".
			if ((columnalais.equals("ctr.REMARKS")) && viewName.equals("apdSystemView")) {
				String arguments = (String) tableContext.getAssociatedPropertyValue("ctr.REMARKS_ARGS");
				Integer statusId = (Integer) tableContext.getAssociatedPropertyValue("ctr.STATUS");
				resourceId = (Long) tableContext.getAssociatedPropertyValue("res.RESOURCE_ID");
				String value = data.toString();
				int installStatus = statusId;
				if ((installStatus == 12) || (installStatus == 16) || (installStatus == 10)) {
					ArrayList<String> allowedRemarksKeys = new ArrayList<String>();
					allowedRemarksKeys.add("dc.db.agent.patch.rh_cache_system_not_subscribed");
					allowedRemarksKeys.add("dc.db.agent.config.common.user_skip_colln");
					allowedRemarksKeys.add("dc.db.agent.patchinstall.wnd_expired");
					allowedRemarksKeys.add("dc.db.agent.config.patchscan.apt_corrupted");
					allowedRemarksKeys.add("dc.db.agent.config.patchscan.yum_already_running");
					allowedRemarksKeys.add("dc.db.agent.patch.rh_cache_system_not_nominated");
					allowedRemarksKeys.add("dc.db.agent.patch.rh_not_subscribed");

					if ((value != null) && allowedRemarksKeys.contains(value)) {
						// transformRemarks fills the stored arguments into the message for this
						// remark key.
						value = I18NUtil.transformRemarks(value, arguments);
					} else {
						value = "--";
					}
				} else {
					value = "--";
				}
				String valueToTrim = value;

				int dataLen = valueToTrim.length();
				String trimdata = valueToTrim;
				// Text over 25 characters is cut to 25 and given "...", so a 30-character remark
				// becomes 28 characters.
				if (dataLen > 25) {
					trimdata = valueToTrim.substring(0, 25) + "...";
				}
				String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
				// When the parent set no trimmed value, the full text goes into VALUE. Otherwise
				// the short form replaces TRIMMED_VALUE and the full text goes into ACTUAL_VALUE.
				if(trimmedVal == null){
					columnProperties.put("VALUE",	value);
				}
				else {
					columnProperties.put("TRIMMED_VALUE",trimdata);
					isExport = request.getParameter("isExport");
					// Unlike the earlier checks, only the text "true", in any case, counts as an
					// export here.
					if (isExport != null && isExport.equalsIgnoreCase("true")) {
						columnProperties.put("ACTUAL_VALUE", value);
					} else {
						// For page output, quotes and backslashes become character references, so
						// a"b\c becomes a&#34;b&#92;&#92;c, with each backslash written as two
						// references.
						value = value.replaceAll("[\"]", "&#34;");
						value = value.replaceAll("[\\\\]", "&#92;&#92;");
						columnProperties.put("ACTUAL_VALUE", value);
					}
				}
			}
		}

		catch (Exception e) {
			// The stack trace goes to standard error, and the method returns normally, leaving the
			// cell as far as it was rendered.
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether a column is drawn at all, before any cell is rendered. In the three task
	 * list views, the Action column is hidden during export. The migration-status and
	 * deployment-option columns are hidden when migrationStatusRendering is present and parses as
	 * false. Every other case defers to the parent.
	 */
	@Override
	protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
		ViewContext viewCtx = tableContext.getViewContext();
		HttpServletRequest request = viewCtx.getRequest();
		String isExport = request.getParameter("isExport");
		String displyColumn = tableContext.getDisplayName();
		String viewName = viewCtx.getUniqueId();

		if ((viewName.equals("apdListTable") || viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable")) && isExport != null) {
			if(displyColumn.equals(I18N.getMsg("dc.common.ACTION"))) {
				return false;
			}
		}
		
		if(viewName.equals("apdListTable") || viewName.equals("apdCompFilterTable") || viewName.equals("integApdListTable")) {
			String migrationStatusRendering = request.getParameter("migrationStatusRendering");
			if(migrationStatusRendering != null) {
				// Boolean.valueOf returns true only for "true" in any case, so a value such as
				// "no" or "0" also hides the two columns.
				boolean showStatus = Boolean.valueOf(migrationStatusRendering);
				if(showStatus == false) {
					if((displyColumn.equals(I18N.getMsg("dc.admin.patch.apd.migration_status")))) {
						return false;
					}
					if((displyColumn.equals(I18N.getMsg("dc.common.DEPLOYMENT_OPTION")))) {
						return false;
					}
				}
			}
		}
		
		return super.checkIfColumnRendererable(tableContext);
	}

}
