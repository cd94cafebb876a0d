/*
 * Turns the rows of a patch vulnerability report on computers into HTML table headers and cells,
 * and drops columns that should not appear. Each branch is chosen by comparing the column's
 * display name with a localized message, so the same code serves every language. renderHeader adds
 * help icons and a select-all box, and renderCell turns counts into links to /vulReport.do and
 * codes into localized text. Both methods read the isExport request parameter: when it is present,
 * cells get plain text in place of links and markup. A link carries the extra fromVulSystems and
 * selectedTreeElem parameters only when the session's selectedTab equals the product's patch tab.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.sym.server.status.StatusConstants;

public class VulSystemViewColumnTransformer extends NewViewRolecheckerTransformer
{
    /**
     * The logger is named after this class, and each method logs its entry and exit at FINE.
     */
    static String className = VulSystemViewColumnTransformer.class.getName();
    static Logger out = Logger.getLogger(className);
	@Override
	public void renderHeader(TransformerContext tableContext) throws Exception
	{
		out.log(Level.FINE,"Entered into VulSystemViewColumnTransformer.renderHeader()");
		// The parent renders first, so any VALUE it stores is overwritten below only for the
		// columns matched here.
		super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        String isExport = request.getParameter("isExport");
        // Writing into this map changes what the table shows for the header; the method returns
        // nothing itself.
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();
        // The select-all box appears only in the live page and only for users in the
        // PatchMgmt_Write role. In every other case VALUE is set to an empty string, which blanks
        // out the header text.
        if (displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]))) {
            String checkAll = "";
            if (isExport == null && request.isUserInRole("PatchMgmt_Write")) {
                checkAll = "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
            }
            headerProperties.put("VALUE", checkAll);
        }
		// Each wrap reassigns displayName to HTML, so none of the later equals checks can match
		// once one branch has fired. The order of these checks therefore decides which header
		// wins.
		if(displayName.equals(I18N.getMsg("dc.patch.xml.Missing_OS_Patches",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.rep.patchreport.missing_os_patches", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
		if(displayName.equals(I18N.getMsg("dc.patch.xml.Missing_TP_Patches",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.rep.patchreport.missing_tp_patches", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingTPId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
		// The four severity headers reuse the missingOSId image id and differ only in the tooltip
		// message key.
		if(displayName.equals(I18N.getMsg("dc.common.CRITICAL",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.patch.systemvulnerable.CRITICAL", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
		if(displayName.equals(I18N.getMsg("dc.common.IMPORTANT",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.patch.systemvulnerable.IMPORTANT", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
		if(displayName.equals(I18N.getMsg("dc.common.MODERATE",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.patch.systemvulnerable.MODERATE", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
		if(displayName.equals(I18N.getMsg("dc.common.LOW",new Object[0])) && isExport == null){
			String title = I18N.getMsg("dc.patch.systemvulnerable.LOW", new Object[0]);
			displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"missingOSId\" alt=\"Help\" style=\"cursor: pointer;\" />";
			headerProperties.put("VALUE", displayName );
		}
        // Unlike the blocks above, the Owner and Location blocks store VALUE even during export.
        // In that case they store the plain display name.
        if (displayName.equals(I18N.getMsg("dc.common.OWNER", new Object[0]))) {
            if (isExport == null) {
                String title = I18N.getMsg("desktopcentral.som.show_help_owner_field_msg", new Object[0]);
                displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"ownerConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
            }
            headerProperties.put("VALUE", displayName );
        }
        else if(displayName.equals(I18N.getMsg("dc.common.LOCATION", new Object[0]))) {
            if (isExport == null) {
                String title = I18N.getMsg("desktopcentral.som.show_help_location_field_msg", new Object[0]);
                displayName = "<div title=\""+title+"\" >" + displayName +"&nbsp;<img width=\"16\" height=\"16\" border=\"0\" align=\"absmiddle\" src=\"/images/help_small.gif\" id=\"locationConf\" alt=\"Help\" style=\"cursor: pointer;\" />";
            }
            headerProperties.put("VALUE", displayName );
        }
		out.log(Level.FINE,"Finished Executing VulSystemViewColumnTransformer.renderHeader()");
	}
    
  @Override
  public void renderCell(TransformerContext tableContext) 
  {
	  out.log(Level.FINE,"Entered into VulSystemViewColumnTransformer.renderCell()");
	try {
          // The parent renders first, and several branches below overwrite the VALUE it leaves in
          // the map. The shutdown-remarks branch reads that VALUE back.
          super.renderCell(tableContext);
          ViewContext viewCtx = tableContext.getViewContext();
          HttpServletRequest request = viewCtx.getRequest();
          tableContext.getPropertyName();
          Object data = tableContext.getPropertyValue();
          HashMap columnProperties = tableContext.getRenderedAttributes();
          String displyColumn = tableContext.getDisplayName();
          String resourceId = null;
          // The resource id comes from the first of three column aliases that holds a value. If
          // none does, it stays null and the text "null" ends up in the links.
          if(tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID")!=null){
        	  resourceId = tableContext.getAssociatedPropertyValue("ManagedComputer.RESOURCE_ID").toString();
          }else if (tableContext.getAssociatedPropertyValue("r.RESOURCE_ID")!=null){
        	  resourceId = tableContext.getAssociatedPropertyValue("r.RESOURCE_ID").toString();
          }else if (tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")!=null){
        	  resourceId = tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID").toString();
          }
          Integer scanStatusId = null;
          if(tableContext.getAssociatedPropertyValue("PatchClientScanStatus.SCAN_STATUS_ID") != null){
        	  scanStatusId = (Integer) tableContext.getAssociatedPropertyValue("PatchClientScanStatus.SCAN_STATUS_ID");
          }
          // selectedTab can still be null when the session has no such attribute.
          // sysTab.equals(null) is then false, so the shorter links without tree context are
          // built.
          String selectedTab = "";
          if (request.getSession() != null) {
              selectedTab = (String) request.getSession().getAttribute("selectedTab");
          }
          String isExport=request.getParameter("isExport");
          String selectedTreeElem = "";
          if (request.getAttribute("selectedTreeElem") != null) {
        	  selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
          }
          // A request parameter overrides the request attribute of the same name. The attribute
          // only supplies a default.
          if (request.getParameter("selectedTreeElem") != null) {
        	  selectedTreeElem = request.getParameter("selectedTreeElem");
          }
          String sysTab = CustomerInfoUtil.isPMP() ? "PatchMgmt_Computer" : "PatchMgmt";
          // When CustomerInfoUtil.isPMP() is true, the tree element is fixed to scanNetwork
          // whatever the request carries, and the tab name compared against is PatchMgmt_Computer.
          if (CustomerInfoUtil.isPMP()) {
              selectedTreeElem = "scanNetwork";
          }
          // The value is encoded once here because every link below appends it to a query string
          // unchanged.
          selectedTreeElem = URLEncoder.encode(selectedTreeElem, "UTF-8");
          // Each row's checkbox submits its resource id under the shared name object_list. The box
          // is drawn only for users in the write role who are not exporting.
          if (I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0]).equals(displyColumn) && isExport == null && request.isUserInRole("PatchMgmt_Write")) {
              String checkvalue = resourceId;
              String rename = "<input type=\"checkbox\" value=\"" + checkvalue + "\" name=\"object_list\" onclick=\"\">";
              columnProperties.put("VALUE", rename);
          }
          // In export mode nothing is stored here, so the parent's VALUE stands.
          if(I18N.getMsg("dc.common.COMP_NAME",new Object[0]).equals(displyColumn))
          { 
              String compName = (String)data;
              String rename = compName;
          	if(isExport == null)
          	{
                String url ="";
                if(sysTab.equals(selectedTab)){
                    url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&selectedTreeElem="+selectedTreeElem;
                }else{
                    url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId;
                }
              // The shortened text from the parent is preferred for the link label, and either
              // text is HTML-encoded before it goes into the anchor.
              String trimmedVal = (String) columnProperties.get("TRIMMED_VALUE");
              if(trimmedVal != null){
                  rename = "<a href=\""+url+"\">"+DMIAMEncoder.encodeHTML(trimmedVal)+"</a>";
              }
              else{
                  rename = "<a href=\""+url+"\">"+DMIAMEncoder.encodeHTML(compName)+"</a>";
              }
              // This branch does not put VALUE itself. The built anchor is handed to
              // SYMClientUtil.renderResourceAction together with the property map and the raw
              // data.
              SYMClientUtil.renderResourceAction(tableContext, columnProperties, data, resourceId, rename);
          	}
          }
          if(I18N.getMsg("dc.common.INSTALLED_PATCHES",new Object[0]).equals(displyColumn))
          { 
              String installPatch = data.toString();
              String rename = installPatch;
             
          	// A count of "0" stays plain text, since a link would lead to an empty list.
          	// STATUS=Available is the filter this column sends.
          	if(isExport == null && !installPatch.equals("0"))
          	{
                String url ="";
                if(sysTab.equals(selectedTab)){
                    url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Available&selectedTreeElem="+selectedTreeElem;
                }else{
                    url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Available";
                }
                rename = "<a href=\""+url+"\">"+installPatch+"</a>";
          	}
          	columnProperties.put("VALUE", rename);  
          }
          if(I18N.getMsg("desktopcentral.common.Time_Zone",new Object[0]).equals(displyColumn))
          { 
              // Minutes east of GMT become hours:minutes, with no zero padding. For -330, -330/60
              // = -5 and -330%60 = -30, which gives GMT-5:30. For 60 it gives GMT+1:0.
              String offsetValue = data.toString();
              String rename = "--";
             // The null check cannot help here, because data.toString() above already throws on
             // null. That exception, or a parse failure, lands in the outer catch, which renders
             // --.
             if (offsetValue != null && !offsetValue.equals("") && !offsetValue.equals("--"))
             {
            	 Integer offset = Integer.parseInt(offsetValue);
                 rename = "GMT";
                 if(offset >= 0)
                 {
                	 rename += "+";
                 }
                 else
                 {
                	 rename += "-";
                 }
                 String hours   = String.valueOf(Math.abs(offset/60));
                 String minutes = String.valueOf(Math.abs(offset%60));
                 
                 rename += hours + ":" + minutes;
             }
             columnProperties.put("VALUE", rename);
          }
          // This column shares its link pattern with the Installed column, but filters with
          // STATUS=Missing.
          if(I18N.getMsg("dc.common.MISSING_PATCHES",new Object[0]).equals(displyColumn))
          { 
        	  String missingPatch = data.toString();
              String rename = missingPatch;
              if(isExport == null && !missingPatch.equals("0"))
          	{
            	  String url ="";
                  if(sysTab.equals(selectedTab)){
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&selectedTreeElem="+selectedTreeElem;
                  }else{
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing";
                  }
                  rename = "<a href=\""+url+"\">"+missingPatch+"</a>";
          	}
          	columnProperties.put("VALUE", rename);
          }
          // The query value is spelled Obselete exactly as written. Whatever reads the STATUS
          // parameter gets this spelling.
          if(I18N.getMsg("dc.patch.xml.Obselete_Patches",new Object[0]).equals(displyColumn))
          { 
        	  String obseletePatch = data.toString();
              String rename = obseletePatch;
              if(isExport == null && !obseletePatch.equals("0"))
          	{
            	  String url ="";
                  if(sysTab.equals(selectedTab)){
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Obselete&selectedTreeElem="+selectedTreeElem;
                  }else{
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Obselete";
                  }
                  rename = "<a href=\""+url+"\">"+obseletePatch+"</a>";
          	}
          	columnProperties.put("VALUE", rename);
          }
          if(I18N.getMsg("dc.patch.xml.Informational_Patches",new Object[0]).equals(displyColumn))
          { 
        	  String infoPatch = data.toString();
              String rename = infoPatch;
              if(isExport == null && !infoPatch.equals("0"))
          	{
            	  String url ="";
                  if(sysTab.equals(selectedTab)){
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Informational&selectedTreeElem="+selectedTreeElem;
                  }else{
                      url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Informational";
                  }
                  rename = "<a href=\""+url+"\">"+infoPatch+"</a>";
          	}
          	columnProperties.put("VALUE", rename);
          }
			// Missing OS counts link with patchType=1. A null count shows as "0" and is never
			// linked.
			if(I18N.getMsg("dc.patch.xml.Missing_OS_Patches",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				if(data != null)
				{
					String missingPatch = data.toString();
					rename = missingPatch;
					if(isExport == null && !missingPatch.equals("0"))
						{
						String url = "";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&patchType=1&selectedTreeElem="+selectedTreeElem;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing&patchType=1";
						}
                                                // The hover handler gets the resource id, the count
                                                // and the MSPatches category, and nd() is called
                                                // when the pointer leaves the link.
                                                rename = "<a onmouseover=\"showToolTip('"+resourceId+"' ,'"+missingPatch+"',this,'MSPatches');\"  onmouseout=\"nd();\" onmouseleave=\"nd();\"   href=\""+url+"\">"+
                                                                        "<span class=\"bodyboldred\""+">"+missingPatch+"</span>"+"</a>";
						}
				}
				columnProperties.put("VALUE", rename);
			}
			// The four severity columns share one block. Only the severity query value differs: 4
			// for critical, 3 for important, 2 for moderate and 1 for low. All of them use
			// patchType=0.
			if(I18N.getMsg("dc.common.CRITICAL",new Object[0]).equals(displyColumn) || I18N.getMsg("dc.common.IMPORTANT",new Object[0]).equals(displyColumn) || I18N.getMsg("dc.common.MODERATE",new Object[0]).equals(displyColumn) || I18N.getMsg("dc.common.LOW",new Object[0]).equals(displyColumn))
			{
				String severity = "0";
				if(I18N.getMsg("dc.common.CRITICAL",new Object[0]).equals(displyColumn))
				{
					severity = "4";
				}
				else if(I18N.getMsg("dc.common.IMPORTANT",new Object[0]).equals(displyColumn))
				{
					severity = "3";
				}
				else if(I18N.getMsg("dc.common.MODERATE",new Object[0]).equals(displyColumn))
				{
					severity = "2";
				}
				else if(I18N.getMsg("dc.common.LOW",new Object[0]).equals(displyColumn))
				{
					severity = "1";
				}
				String rename = "0";
				if(data != null)
				{
					String missingPatch = data.toString();
					rename = missingPatch;
					if(isExport == null && !missingPatch.equals("0"))
					{
						String url = "";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&patchType=0&selectedTreeElem="+selectedTreeElem+"&severity="+severity;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing&patchType=0&severity="+severity;
						}
						// An approveStatus request attribute, when present and not empty, is
						// URL-encoded and passed on so the target list keeps the same approval
						// filter.
						String appStatus = (String)request.getAttribute("approveStatus");
						if(appStatus!= null && !appStatus.isEmpty()){
							url += "&approveStatus="+URLEncoder.encode(appStatus, "UTF-8");
						}
					   rename = "<a href=\""+url+"\">"+"<span class=\"bodyboldred\""+">"+missingPatch+"</span>"+"</a>";
					}
				}
				columnProperties.put("VALUE", rename);
			}
			// Third-party counts use patchType=2 and the NMSPatches tooltip category, and
			// otherwise mirror the OS branch.
			if(I18N.getMsg("dc.patch.xml.Missing_TP_Patches",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				if(data != null)
				{
					String missingPatch = data.toString();
					rename = missingPatch;
					if(isExport == null && !missingPatch.equals("0"))
						{
						String url = "";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&patchType=2&selectedTreeElem="+selectedTreeElem;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing&patchType=2";
						}
                                                rename = "<a onmouseover=\"showToolTip('"+resourceId+"' ,'"+missingPatch+"',this,'NMSPatches');\" onmouseout=\"nd();\" onmouseleave=\"nd();\"    href=\""+url+"\">"+"<span class=\"bodyboldred\""+">"+missingPatch+"</span>"+"</a>";

					}
				}
				columnProperties.put("VALUE", rename);
			}
			// Installed counts use STATUS=Available with patchType 1 for OS patches or 2 for
			// third-party patches. They get a plain link with no red styling and no tooltip.
			if(I18N.getMsg("dc.patch.xml.Installed_OS_Patches",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				if(data != null)
				{
					String installPatch = data.toString();
					rename = installPatch;
					if(isExport == null && !installPatch.equals("0"))
						{
						String url ="";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Available&patchType=1&selectedTreeElem="+selectedTreeElem;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Available&patchType=1";
						}
						rename = "<a href=\""+url+"\">"+installPatch+"</a>";
						}
				}
				columnProperties.put("VALUE", rename);
			}
			if(I18N.getMsg("dc.patch.xml.Installed_TP_Patches",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				if(data != null)
				{
					String installPatch = data.toString();
					rename = installPatch;
					if(isExport == null && !installPatch.equals("0"))
						{
						String url ="";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Available&patchType=2&selectedTreeElem="+selectedTreeElem;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Available&patchType=2";
						}
						rename = "<a href=\""+url+"\">"+installPatch+"</a>";
						}
				}
				columnProperties.put("VALUE", rename);
			}
			if(I18N.getMsg("dc.patch.xml.Health",new Object[0]).equals(displyColumn))
			{
				// The health code maps as follows: 0 or null is not scanned, 1 is healthy, 2 is
				// vulnerable, and any other value is highly vulnerable.
				int status = 0;
				String value = "";
				if(data != null){
					status = (Integer)data;
				}
				if(status == 0){
					value = I18N.getMsg("dc.rep.vulTransformer.not_scanned",new Object[0]);
				}else if(status == 1){
					value = I18N.getMsg("dc.common.HEALTHY",new Object[0]);
				}else if(status == 2){
					value = I18N.getMsg("dc.common.VULNERABLE",new Object[0]);
				}
				else{
					value = I18N.getMsg("dc.common.HIGHLY_VULNERABLE",new Object[0]);
				}
				columnProperties.put("VALUE", value);
				
			}
			if(I18N.getMsg("dc.common.REMARKS",new Object[0]).equals(displyColumn))
			{
				// The reboot flag is read from an associated column before data is checked,
				// because both branches below need it.
				Boolean isRebootRequired = (Boolean) tableContext.getAssociatedPropertyValue("ResourceToRebootDetails.REBOOT_REQ_STATUS");
				if(data != null){
					if(isRebootRequired == null){isRebootRequired = false;}
					int depStatusId = (Integer)data;
					String value = "--";
					String title = "";
					// A failed deployment always wins, and the reboot flag only picks which
					// failure message to show. Without a failure, the flag alone decides between
					// the reboot message and --.
					if(depStatusId ==StatusConstants.PATCH_DEPLOY_FAIL){
						if(isRebootRequired){
							value = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq",new Object[0]);
							title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_rebootreq_desc",new Object[0]);
						}
						else{
							 value = I18N.getMsg("dc.rep.vulTransformer.dep_failed",new Object[0]);
							 title = I18N.getMsg("dc.rep.vulTransformer.dep_failed_desc",new Object[0]);
						}
					}
					else if(isRebootRequired){
							value = I18N.getMsg("dc.rep.vulTransformer.reboot_required",new Object[0]);
							title = I18N.getMsg("dc.rep.vulTransformer.reboot_desc",new Object[0]);
					}
					// Outside export, a real remark is shown in bold red, and its description
					// becomes the hover title.
					if(isExport == null && !value.equalsIgnoreCase("--"))
					{
						value = "<span class=\"bodyboldred\" title=\""+title+"\">"+value+"</span>";
					}
					columnProperties.put("VALUE", value);
				}
				else{
					// With no deployment status, only the reboot flag can produce text. Export
					// gets the bare message and the page gets it wrapped in a titled span.
					String value = "--";
					if(isExport == null)
					{	
						if(isRebootRequired != null && isRebootRequired){
							value = I18N.getMsg("dc.rep.vulTransformer.reboot_required",new Object[0]); 
							String title = I18N.getMsg("dc.rep.vulTransformer.reboot_desc",new Object[0]);
							value = "<span class=\"bodyboldred\" title=\""+title+"\">"+value+"</span>";
						}
					}
					else if(isRebootRequired != null && isRebootRequired){
						value = I18N.getMsg("dc.rep.vulTransformer.reboot_required",new Object[0]);
					}
					columnProperties.put("VALUE", value);
				}
			}
			if(I18N.getMsg("dc.common.LANGUAGE",new Object[0]).equals(displyColumn)){
				// Here the cell value is itself a message key and is shown translated.
				columnProperties.put("VALUE", I18N.getMsg((String)data, new Object[0]));
			}
			if(I18N.getMsg("dc.common.LAST_SCAN",new Object[0]).equals(displyColumn) ||
					I18N.getMsg("dc.common.LAST_SUCCESSFUL_SCAN",new Object[0]).equals(displyColumn) ||
					I18N.getMsg("dc.common.LAST_BOOTUP_TIME",new Object[0]).equals(displyColumn) || 
					I18N.getMsg("dc.common.LAST_CONTACT_TIME",new Object[0]).equals(displyColumn) || 
					I18N.getMsg("dc.common.LAST_PATCHED_TIME",new Object[0]).equals(displyColumn))
			{
				String rename = "--";
				if(data != null){
				Long date = (Long)data;
				// The timestamp values -1 and 0 both mean no time was recorded and render as --.
				// An export flag equal to true picks Utils.getTime, and any other case, including
				// an export flag with another value, picks Utils.getEventTime.
				if(date.longValue() != -1L && date.longValue() != 0L){
					if(isExport !=null && isExport.equalsIgnoreCase("true")){
						rename =  Utils.getTime(date);
					}else{
						rename = Utils.getEventTime(date);
					}
				}
				}
				columnProperties.put("VALUE", rename);
			}
			// The platform text picks an icon, and Windows is the fallback for any other value.
			// This whole branch is skipped during export, so exported files keep the parent's
			// value.
			if(I18N.getMsg("dc.som.allSoMComputers.os_platform",new Object[0]).equals(displyColumn) && isExport == null)
            {
				String value = data.toString();
				String imgName = "/images/windows.png";
				if(value.equalsIgnoreCase("Mac")){
					imgName = "/images/mac_icon.png";
				}else if(value.equalsIgnoreCase("Linux")){
					imgName = "images/linux_icon.png";
				}
				String displayValue = "";
				if(!value.equalsIgnoreCase("-- ")){
					displayValue = "<img src='"+imgName+"'>" +  "&nbsp;" + value;
				}
				columnProperties.put("VALUE", displayValue);
            }
			if(I18N.getMsg("dc.rc.addoreditshut.shutOrrestart_remarks",new Object[0]).equals(displyColumn))
            { 
                String value = "--";
                String key = "";
                // This branch reads the operation code from the VALUE already stored in the map
                // rather than from data. It does not compare the column name with the property.
                String operation_str = (String)columnProperties.get("VALUE");
                try{
                    if(operation_str != null){
                    // Operation codes 1 to 6 map to log off, shut down, restart, hibernate, stand
                    // by and lock. Any other number leaves the value at --.
                    int operation = Integer.parseInt(operation_str);
                    if(operation == 1){
                    	value = I18N.getMsg("dc.rs.remShutViewTrans.logoff",new Object[0]);
                    }else if(operation == 2){
                    	value = I18N.getMsg("dc.common.SHUTDOWN",new Object[0]);
                    }else if(operation == 3){
                    	value = I18N.getMsg("dc.common.RESTART",new Object[0]);
                    }else if(operation == 4){
                    	value = I18N.getMsg("dc.common.HIBERNATE",new Object[0]);
                    }else if(operation == 5){
                    	value = I18N.getMsg("dc.common.STAND_BY",new Object[0]);
                    }
                    else if(operation == 6){
                        value = I18N.getMsg("dc.rs.remShutViewTrans.lock",new Object[0]);
                    }
                	// Status 1, 2 and 3 choose a message for an action initiated, succeeded or
                	// failed. The message is filled with the operation label and the time
                	// formatted as dd MMM yyyy, HH:mm:ss.
                	Integer status = (Integer)tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.STATUS");
                	if (status!=null)
                	{
                		if(status.intValue() == 1){
                			key = "dc.rc.shutdn_at";
                		}
                		else if(status.intValue() == 2){
                			key = "dc.rc.shutdn_success_at";
                		}
                		else if(status.intValue() == 3){
                			key = "dc.rc.shutdn_failed_at";
                		}
                	}
                	Long datetime = (Long)tableContext.getAssociatedPropertyValue("ResourceShutdownStatus.LAST_ACTION_INITIATED_ON"); 
                	// The cell shows text only when all three pieces are known: a known operation,
                	// a known status and a time. Missing any of them gives --.
                	if (!value.equalsIgnoreCase("--") && !key.equalsIgnoreCase("") && datetime != null)
                	{
                		String dateTime = DateTime.longdateToString(datetime,"dd MMM yyyy, HH:mm:ss");
                		value = I18N.getMsg(key,new Object[]{value,dateTime});
                	}
                	else{
                		value  = "--";
                	}
                    }
                }
                catch(Exception ee){
                	ee.printStackTrace();
                }
                columnProperties.put("VALUE", value);
            }
			// Both total columns link to the missing-patches list without a patchType filter, with
			// the count shown in bold red.
			if(I18N.getMsg("dc.patch.xml.Total_OS_Patches",new Object[0]).equals(displyColumn) ||  I18N.getMsg("dc.patch.xml.Total_TP_Patches",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				if(data != null)
				{
					String totalPatch = data.toString();
					rename = totalPatch;
					if(isExport == null && !rename.equals("0"))
					{
						String url = "";
						if(sysTab.equals(selectedTab)){
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&selectedTreeElem="+selectedTreeElem;
						}else{
							url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing";
						}
						rename = "<a href=\""+url+"\">"+"<span class=\"bodyboldred\""+">"+rename+"</span>"+"</a>";
					}
				}
				columnProperties.put("VALUE", rename);
			}
			if(I18N.getMsg("dc.common.TOTAL_PATCHES",new Object[0]).equals(displyColumn))
			{
				String rename = "0";
				
				Integer totalTPPatces = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_TP_PATCHES");
				Integer totalOSPatches = (Integer) tableContext.getAssociatedPropertyValue("PMResourcePatchCount.TOTAL_MS_PATCHES");
				// The cell shows the sum of the third-party and OS totals taken from associated
				// columns, not from data. For example, 3 plus 5 shows 8 and links to the missing
				// list.
				Integer totalPatches = totalTPPatces+totalOSPatches;
				
				rename = totalPatches.toString();
				if(isExport == null && !rename.equals("0"))
				{
					String url = "";
					if(sysTab.equals(selectedTab)){
						url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&fromVulSystems=true&STATUS=Missing&selectedTreeElem="+selectedTreeElem;
					}else{
						url = "/vulReport.do?actionToCall=showPatches&resourceId="+resourceId+"&STATUS=Missing";
					}
					rename = "<a href=\""+url+"\">"+"<span class=\"bodyboldred\""+">"+rename+"</span>"+"</a>";
				}
				columnProperties.put("VALUE", rename);
			}
          
      
      }
        catch(Exception ex)
      {
    	  out.log(Level.WARNING,"Exception occured while rendering cell value for downloadedpatchscan view ");
          ex.printStackTrace();
          HashMap columnProperties = tableContext.getRenderedAttributes();
          columnProperties.put("VALUE", "--");
      } 
  }
  
  /**
   * The checkbox column is dropped during export, and also when the session tab differs from the
   * product's patch tab. Because equalsIgnoreCase(null) is false, a missing selectedTab also hides
   * the column.
   */
  @Override
  protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception
  {
    ViewContext viewCtx = tableContext.getViewContext();
    HttpServletRequest request = viewCtx.getRequest();
    String displyColumn = tableContext.getDisplayName();
    String isExport=request.getParameter("isExport");
    String sysTab = CustomerInfoUtil.isPMP() ? "PatchMgmt_Computer" : "PatchMgmt";
    String selectedTab = "";
    if (request.getSession() != null) {
    	selectedTab = (String)request.getSession().getAttribute("selectedTab");
    }
    if((isExport != null || !sysTab.equalsIgnoreCase(selectedTab)) && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN", new Object[0])))
    {
      return false;
    }
    // All other columns, and the checkbox column on the patch tab, are left to the parent's rule,
    // which includes its role checks.
    return super.checkIfColumnRendererable(tableContext);
  }
}
