/*
 * Turns the raw values of patch list tables into what the page shows: select-all and row
 * checkboxes, detail links, severity and status icons, localized labels and formatted sizes and
 * times. renderHeader and renderCell pick a case by comparing the column's display name with
 * localized message keys, or for a few columns by the property alias. Most cases read the same
 * request parameters: isExport switches HTML off, and the view's unique id, taskId and patchStatus
 * pick variants. checkIfColumnRendererable runs as a separate check and hides columns outright for
 * some requests. Failures inside renderCell reduce the cell to "--" rather than breaking the
 * table.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.transformer.NewViewRolecheckerTransformer;
import com.me.devicemanagement.framework.server.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class AllPatchColumnTransformer extends NewViewRolecheckerTransformer
{
    
    /**
     * Class name used to create the shared logger below.
     */
    static String className = AllPatchColumnTransformer.class.getName();
    static Logger out = Logger.getLogger(className);
    
    /**
     * Replaces the header text of the two checkbox column kinds with a select-all checkbox, and
     * leaves every other header as the superclass rendered it.
     */
    public void renderHeader(final TransformerContext tableContext) throws Exception 
    {
        out.log(Level.FINE,"Entered into AllPatchColumnTransformer.renderHeader()");
        super.renderHeader(tableContext);
        final ViewContext viewCtx = tableContext.getViewContext();
        final HttpServletRequest request = viewCtx.getRequest();
        final String isExport = request.getParameter("isExport");
        final HashMap headerProperties=tableContext.getRenderedAttributes();
        final String displayName=tableContext.getDisplayName();
        // The display name is compared with the localized label, so the match works in whichever
        // language the message lookup returns.
        if(displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")))
        {
            String checkAll="";
            // Both conditions must hold: not an export and the user has the PatchMgmt_Write role.
            // Otherwise VALUE is set to an empty string, which blanks the header instead of
            // leaving the default label.
            if(isExport==null && request.isUserInRole("PatchMgmt_Write"))
            {
                checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
            }
            headerProperties.put("VALUE",checkAll);
        }
        else if(displayName.equals(I18N.getMsg("dc.patch.xml.detailedCheckbox")) || displayName.equals(I18N.getMsg("dc.patch.xml.detailedViewCheckbox")))
        {
        	// Same rule as the plain checkbox column, but it names the detailed checkbox group and
        	// calls the detailed select-all script.
        	String checkAll="";
            if(isExport==null && request.isUserInRole("PatchMgmt_Write"))
            {
                checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectdetailedcheckbox\" onclick=\"javascript:SelectAllDetailedPatches(this.checked)\">";
            }
            headerProperties.put("VALUE",checkAll);
        }
        out.log(Level.FINE,"Finished Executing AllPatchColumnTransformer.renderHeader()");
    }
    
    /**
     * Renders one cell. It runs the superclass first, collects request parameters and the row's
     * patch id, then walks an else-if chain where the first matching column wins. Display-name
     * checks come before the property-alias checks for install time, patch type and size, so a
     * column whose label matches an earlier case never reaches those alias checks. A branch that
     * puts nothing leaves the attributes as they already were.
     */
    public void renderCell(final TransformerContext tableContext)
    {
        out.log(Level.FINE,"Entered into AllPatchColumnTransformer.renderCell()");
        Object data = null;
        HashMap columnProperties = null;
        try
        {
            super.renderCell(tableContext);
            final HttpServletRequest request = tableContext.getRequest();
            final ViewContext viewCtx = tableContext.getViewContext();
            final String viewName = viewCtx.getUniqueId();
            final String columnalais = tableContext.getPropertyName();
            data= tableContext.getPropertyValue();
            columnProperties=tableContext.getRenderedAttributes();
            final String displyColumn=tableContext.getDisplayName();
            // isExport being non-null is what most branches treat as export mode. Only the
            // install-time branch also looks at its value.
            final String isExport = request.getParameter("isExport");
            final String taskId=request.getParameter("taskId");
            final String tabSelection=request.getParameter("tabSelection");
            final String selectedTab=request.getParameter("selectedTab");
            // The patch id can come from five different aliases, depending on the query behind the
            // view. They are tried in a fixed order and the first non-null one wins. If none is
            // present, patchid stays null and any links built below carry the text "null".
            String patchid = null;
            if(tableContext.getAssociatedPropertyValue("Patch.PATCHID") != null){
                patchid = tableContext.getAssociatedPropertyValue("Patch.PATCHID").toString();
            }else if(tableContext.getAssociatedPropertyValue("pdh.PATCH_ID") != null){
                patchid = tableContext.getAssociatedPropertyValue("pdh.PATCH_ID").toString();
            }else if(tableContext.getAssociatedPropertyValue("p.PATCHID") != null){
                patchid = tableContext.getAssociatedPropertyValue("p.PATCHID").toString();
            }else if(tableContext.getAssociatedPropertyValue("PATCHID") != null){
                patchid = tableContext.getAssociatedPropertyValue("PATCHID").toString();
            }else if(tableContext.getAssociatedPropertyValue("ctp.PATCHID") != null){
                patchid = tableContext.getAssociatedPropertyValue("ctp.PATCHID").toString();
            }
        	// Row checkboxes appear only outside export and for users with PatchMgmt_Write.
        	// Otherwise this case is skipped and the chain moves on to compare the checkbox label
        	// with the later column names.
        	if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn) && isExport==null && request.isUserInRole("PatchMgmt_Write")){
                final String checkvalue=patchid;
                String selTab = null;
                String supercededPatch = null;
                
                // The superseded-by value is read from either of two aliases, with Patch first. If
                // both are null, supercededPatch stays null.
                if(tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY") != null){
                	supercededPatch = tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY").toString();
                }else if(tableContext.getAssociatedPropertyValue("p.SUPERCEDEDBY") != null){
                	supercededPatch = tableContext.getAssociatedPropertyValue("p.SUPERCEDEDBY").toString();
                }
                // For the all-patches view, the patchStatus parameter decides the rendering. Only
                // "Missing" sends rows down the superseded-aware path below.
                if(viewName.equals("allPatchesViewTable")){
                	selTab = request.getParameter("patchStatus");
                }
                //if the view is not LatestPatchesView, installedPatchFilterView,resDeclinePatchView and declinePatchesViewTable
                if( !viewName.equals("LatestPatchesView") && !viewName.equals("installedPatchFilterView") && !viewName.equals("resDeclinePatchView") && !viewName.equals("declinePatchesViewTable") && ( !viewName.equals("allPatchesViewTable") || "Missing".equals(selTab) )){
                	// The integration view restores earlier selections. patchSelection is split on
                	// commas and compared by exact string, so "101,102" checks the box for patch
                	// 102. The list " 102" with a leading space would not match, because nothing
                	// is trimmed.
                	if(viewName.equals("integrationAllPatchesViewTable")){
                		String patchIds = request.getParameter("patchSelection");
                		if(patchIds != null){
                			List selectedPatchIds = Arrays.asList(patchIds.split(","));
                			if((selectedPatchIds).contains(patchid)) {
                				final String rename="<input type=\"checkbox\" checked=\"checked\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"selectPatchCheckBox(this);\">";
                				columnProperties.put("VALUE",rename);
                			} else {
                				final String rename="<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"selectPatchCheckBox(this);\">";
                				columnProperties.put("VALUE",rename);
                			}
                		}else{
                			final String rename="<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"selectPatchCheckBox(this);\">";
                			columnProperties.put("VALUE",rename);
                		}
                	}
                	else{
                		// A superseded patch is any value other than "" and "NA". Such a row gets
                		// a disabled checkbox inside a tooltip anchor that shows the superseded
                		// message. A null value throws here, and the catch block renders "--".
                		if(!supercededPatch.equals("") && !supercededPatch.equals("NA")){
                			final String rename=" <a style='text-decoration: none;' class='tool-tip' href=\"#\" ><input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\" disabled=\"true\"> <span><p>"+I18N.getMsg("dc.patch.supportedpatches.superceded_patch")+"</p></span></a>";

                			columnProperties.put("VALUE",rename);
                		}
                		else{
                			final String rename="<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\">";
                			columnProperties.put("VALUE",rename);
                		}
                	}
                }
                else{
                	// The excluded views, and the all-patches view with any status except Missing,
                	// get a plain enabled checkbox with no superseded check.
                	final String rename="<input type=\"checkbox\" value=\""+checkvalue+"\" name=\"object_list\" onclick=\"\">";
                	columnProperties.put("VALUE",rename);
                }
            }
            else if((I18N.getMsg("dc.patch.xml.detailedCheckbox").equals(displyColumn)
			    || I18N.getMsg("dc.patch.xml.detailedViewCheckbox").equals(displyColumn))
			    && (isExport==null && request.isUserInRole("PatchMgmt_Write"))){
			    // The detailed checkbox needs both Patch.PATCHID and Resource.RESOURCE_ID as
			    // numeric text. A missing or non-numeric value ends in the catch block. The
			    // resource id becomes the element id and the patch id the value, so each checkbox
			    // identifies one patch on one resource.
			    final String patchIDStr=((tableContext.getAssociatedPropertyValue("Patch.PATCHID")).toString());
			    Long patchID = Long.parseLong(patchIDStr);
			    final String resIdStr=((tableContext.getAssociatedPropertyValue("Resource.RESOURCE_ID")).toString());
			    final Long resID = Long.parseLong(resIdStr);
			    String supercededPatch =(String) tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY");
			    // In the installed detail view the checkbox is always enabled, whatever the
			    // superseded state.
			    if(viewName.equals("installedDetailView")){
              		final String  checkbox = "<input type=\"checkbox\" id=\""+resID+"\" value=\""+patchID+"\" name=\"detailed_list\" >";
              		columnProperties.put("VALUE",checkbox);
			       }
			    else{
			        // Re-reads the superseded value through toString when present. This covers a
			        // non-String value that the cast above would reject.
			        if(tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY") != null){
                           	supercededPatch = tableContext.getAssociatedPropertyValue("Patch.SUPERCEDEDBY").toString();
			        }
					if(!supercededPatch.equals("") && !supercededPatch.equals("NA")){		
		        		final String  checkbox = " <a style='text-decoration: none;' class='tool-tip' href=\"#\" ><input type=\"checkbox\" id=\""+resID+"\" value=\""+patchID+"\" name=\"detailed_list\" disabled=\"true\"> <span><p>"+I18N.getMsg("dc.patch.supportedpatches.superceded_patch")+"</p></span></a>";
				        columnProperties.put("VALUE",checkbox);		
					}
		       		else{
		       		final String  checkbox = "<input type=\"checkbox\" id=\""+resID+"\" value=\""+patchID+"\" name=\"detailed_list\" >";					
	        		columnProperties.put("VALUE",checkbox);
		       		}
			    }
       }
            else if(I18N.getMsg("dc.common.PATCH_ID").equals(displyColumn)){
                // In export mode nothing is put, so the exported cell keeps the plain value.
                if(isExport == null){
                    String value = data.toString();
                    final String url="patchinfopatchdetails.do?actionToCall=patchDetailsDO&patchDetails=true&PATCHID="+patchid;
                    final String title=I18N.getMsg("dc.patch.allpatchtr.PatchDetails");					
                    String imageName = "";
                    // Severity name and label both prefer the PMSeverity alias over s. The
                    // lowercased name selects the icon, for example a name "Critical" gives
                    // /images/critical.gif. If both aliases are absent, the name is empty and the
                    // icon path becomes /images/.gif.
                    if(tableContext.getAssociatedPropertyValue("PMSeverity.NAME") != null){
                        imageName = (String) tableContext.getAssociatedPropertyValue("PMSeverity.NAME");
                    }else if(tableContext.getAssociatedPropertyValue("s.NAME") != null){
                        imageName = (String) tableContext.getAssociatedPropertyValue("s.NAME");
                    }
                    imageName = imageName.toLowerCase();
                    final String imgName = imageName;
                    imageName = "<img src=\"/images/"+imageName+".gif\"  width=\"10\" height=\"10\" hspace=\"0\" vspace=\"0\" style=\"padding-bottom:8px\" >";
                    String severityValue = "";
                    if(tableContext.getAssociatedPropertyValue("PMSeverity.I18N") != null){
                        severityValue = (String) tableContext.getAssociatedPropertyValue("PMSeverity.I18N");
                    }else if(tableContext.getAssociatedPropertyValue("s.I18N") != null){
                        severityValue = (String) tableContext.getAssociatedPropertyValue("s.I18N");
                    }
                    severityValue = I18N.getMsg(severityValue);
                    imageName="<a style='text-decoration: none;' class='tool-tip' href=\"#\">"+imageName+"<span style=\"min-width:100px;\"><p>"+severityValue+"</p></span></a>";
                    
                    final String rename = imageName +"&nbsp;<a href=\"javascript:dcOpenWindow('"+url+"' , '"+title+"');\">"+value+"</a>";
                    // The invAllPatchesViewTable view gets the bare id plus a JSON payload
                    // carrying the icon name, the localized severity and the patch id. The client
                    // builds its own markup from these. Every other view gets the HTML link.
                    if(!viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        columnProperties.put("VALUE",rename);  
                    }else if(viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        JSONObject payload = new JSONObject();
                        payload.put("severityImage", imgName);
                        payload.put("severityValue", severityValue);      
                        payload.put("patchID", patchid);
                        columnProperties.put("VALUE",value);
                        columnProperties.put("PAYLOAD", payload);
                    }
                }
            }
            else if(I18N.getMsg("dc.common.LANGUAGE").equals(displyColumn)){
                // The language value is used directly as a message key. A null value is passed
                // through unchanged as a null key.
                String value = I18N.getMsg((String)data);
                columnProperties.put("VALUE",value);
            }
            else if(I18N.getMsg("dc.common.PATCH_STATUS").equals(displyColumn)){
                // The status value is itself the message key. The icon comes from the affected or
                // declined status definition, in that order. In export, only the label is written.
                final String key=(String)data;
                String imgName = "";
                if(tableContext.getAssociatedPropertyValue("AffectedPatchStatusDefn.IMAGE_NAME") != null){
                    imgName=(String)tableContext.getAssociatedPropertyValue("AffectedPatchStatusDefn.IMAGE_NAME");
                }else if(tableContext.getAssociatedPropertyValue("DecAffPatchStatusDefn.IMAGE_NAME") != null){
                    imgName=(String)tableContext.getAssociatedPropertyValue("DecAffPatchStatusDefn.IMAGE_NAME");
                }
                final String label=I18N.getMsg(key);
                String displayValue=label;
                if(isExport==null){
                    displayValue="<img src='"+imgName+"' width=\"14\" height=\"14\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >"+label;
                }
                columnProperties.put("VALUE",displayValue);   
            }            
            else if(I18N.getMsg("dc.common.DEPLOY_STATUS").equals(displyColumn)){
            	// An empty deploy status shows "--" instead of an icon and label.
            	String displayValue="--";
            	if(data != null){
            		final String key=(String)data;
            		final String imgName=(String)tableContext.getAssociatedPropertyValue("InstallStatusDefn.IMAGE_NAME");
            		final String label=I18N.getMsg(key);
            		displayValue=label;
            		if(isExport==null){
            			displayValue="<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
            		}
            	}
            	columnProperties.put("VALUE",displayValue);   

            }
            else if(I18N.getMsg("dc.patch.common.BULLETIN_ID").equals(displyColumn)){
                // Links to the bulletin details for this bulletin and patch. The
                // invAllPatchesViewTable view instead gets the bare bulletin id and a payload with
                // the patch id.
                if(isExport == null){
                    final String value = data.toString();
                    final String url="patchinfopatchdetails.do?actionToCall=bulletinDetailsDO&BULLETINID="+value+"&PATCHID="+patchid;
                    final String title=I18N.getMsg("dc.patch.allpatchtr.BulletinDetails");                 
                    final String rename = "<a href=\"javascript:dcOpenWindow('"+url+"' , '"+title+"');\">"+value+"</a>";
                    if(!viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        columnProperties.put("VALUE",rename);
                    }else if(viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        JSONObject payload = new JSONObject();
                        payload.put("patchID", patchid);
                        columnProperties.put("PAYLOAD", payload);
                        columnProperties.put("VALUE",value);
                    }
                }
            }
            else if(I18N.getMsg("dc.common.PATCH_NAME").equals(displyColumn)){
                if(isExport == null){
                    String sNewImage = "";
                    // A non-null NewPatchInfo.PATCHID marks the patch as new. It adds a "new" icon
                    // in front of the name.
                    final Object isNewPatchID =  tableContext.getAssociatedPropertyValue("NewPatchInfo.PATCHID");
                    if(isNewPatchID != null){
                        sNewImage = "<img src=\"/images/new.gif\" title="+I18N.getMsg("dc.mdm.appcatlog.NEW")+" width=\"24\" height=\"14\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";
                    }
                    String patchName = (String)data;
                    patchName="<a href=\"javascript:dcOpenWindow('patchinfopatchdetails.do?actionToCall=patchDetailsDO&PATCHID="+patchid+"&patchDetails=true','PatchDetails')\">"+patchName+"</a>";
                    Integer downloadStatus = null;
                    if(tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID") != null){
                        downloadStatus = (Integer) tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
                    }
                    String downImage ="";
                    // The downloaded icon is appended only when the store location status equals
                    // the download-available constant. A missing status means no icon.
                    if((downloadStatus != null) && (downloadStatus == StatusConstants.PATCH_DLOAD_AVAILABLE)){
                            downImage = "<img src=\"/images/downloaded.gif\" title="+I18N.getMsg("dc.patch.allpatchtr.patchdloaded")+" width=\"16\" height=\"16\" hspace=\"3\" vspace=\"0\" align=\"absmiddle\" >";
                    }
                    patchName = sNewImage + patchName + downImage;
                    // Here the invAllPatchesViewTable view sets only the payload, with flags for
                    // new and downloaded, and puts no VALUE. The name there is whatever the
                    // attributes already held.
                    if(!viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        columnProperties.put("VALUE",patchName);
                    }else if(viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                        JSONObject payload = new JSONObject();
                        payload.put("patchID", patchid);
                        if(isNewPatchID != null) payload.put("isNewPatch", true); else payload.put("isNewPatch", false);
                        if((downloadStatus != null) && (downloadStatus == StatusConstants.PATCH_DLOAD_AVAILABLE)) payload.put("isDownloadAvailable", true); else payload.put("isDownloadAvailable", false);
                        columnProperties.put("PAYLOAD", payload);
                    }
                }
            }
            else if(I18N.getMsg("dc.common.UNINSTALL_STATUS").equals(displyColumn)){
                // Any non-null value counts as uninstall supported. Only null shows not supported.
                String rename = I18N.getMsg("dc.common.SUPPORTED");
                if(data == null)
                    rename = I18N.getMsg("dc.common.NOT_SUPPORTED");
                final String value=rename;
                columnProperties.put("VALUE",value);
            }  
            else if(I18N.getMsg("dc.common.SEVERITY").equals(displyColumn)){
                // Both lookups run and the PMSeverity alias is checked second, so when both
                // aliases are present it overrides s. The patch id column gets the same preference
                // by checking it first.
                String severityValue = "";
                if(tableContext.getAssociatedPropertyValue("s.I18N") != null)
                	severityValue = (String) tableContext.getAssociatedPropertyValue("s.I18N");
                if(tableContext.getAssociatedPropertyValue("PMSeverity.I18N") != null)
                	severityValue = (String) tableContext.getAssociatedPropertyValue("PMSeverity.I18N");
            	severityValue = I18N.getMsg(severityValue);
                final String value=severityValue;
                String imageName = "";
                if(tableContext.getAssociatedPropertyValue("s.NAME") != null)
                	imageName = (String) tableContext.getAssociatedPropertyValue("s.NAME");
                if(tableContext.getAssociatedPropertyValue("PMSeverity.NAME") != null)
                	imageName = (String) tableContext.getAssociatedPropertyValue("PMSeverity.NAME");
                imageName = imageName.toLowerCase();
                if(isExport==null){
                	final String servityValue="<img src=\"/images/"+imageName+".gif\"  width=\"10\" height=\"10\" hspace=\"3\" vspace=\"0\">"+severityValue;
                    columnProperties.put("VALUE",servityValue);
                }
                else{
                	columnProperties.put("VALUE",value);
                }
            } 
            else if(I18N.getMsg("dc.common.REBOOT").equals(displyColumn)){
                // Reboot codes map as follows: 2 is required, 0 may require, 3 is auto reboot, and
                // any other value, such as 1, is not required. A null value fails the unboxing and
                // ends in the catch block.
                final int value= (Integer) data;
                String rename = I18N.getMsg("dc.patch.patchinfo.NotRequired");
                if(value == 2)
                	rename = I18N.getMsg("dc.patch.patchinfo.Required");
                else if(value == 0)
                	rename = I18N.getMsg("dc.patch.patchinfo.MayRequire");
                else if(value == 3)
                	rename = I18N.getMsg("dc.patch.patchinfo.autoReboot");
                columnProperties.put("VALUE",rename);
            } 
            else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn)){
            	// The defaults cover a patch not yet downloaded. They switch to the downloaded key
            	// and the image from the store status definition only when data is present and the
            	// status id equals the download-available constant.
            	String key="dc.patch.patchviews.Not_yetdownloaded";
            	 String imgName="/images/yettodownload.png";
            	final String key2="dc.patch.patchviews.Downloaded";
            	if(data != null){
                    Integer statusId = (Integer) tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID");
            		if(statusId == StatusConstants.PATCH_DLOAD_AVAILABLE){
            	    	   key = key2;
                           imgName=(String)tableContext.getAssociatedPropertyValue("PatchStoreStatusDefn.IMAGE_NAME");
                        }            		
            	}
            	final String label=I18N.getMsg(key);
            	String displayValue=label;
            	// Outside export and outside invAllPatchesViewTable, the cell gets icon plus
            	// label. The inventory view gets the plain label and a payload whose statusID is
            	// the status as text, or "-1" when data is null. This happens even in export.
            	if(isExport==null && !viewName.equalsIgnoreCase("invAllPatchesViewTable")){
            	    displayValue="<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
                }else if(viewName.equalsIgnoreCase("invAllPatchesViewTable")){
                    JSONObject payload = new JSONObject();
                    if(data != null)
                        payload.put("statusID", tableContext.getAssociatedPropertyValue("PatchStoreLocation.STATUS_ID").toString());
                    else
                        payload.put("statusID", "-1");
                    columnProperties.put("PAYLOAD", payload);
                }
            	columnProperties.put("VALUE",displayValue);   
            }
            else if(I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn)){
                  // The default key and icon cover an unapproved patch. A non-null value replaces
                  // the key. Its icon comes from ApproveStatusDefn or else ConfigStatusDefn, and
                  // if neither exists the unapproved icon stays.
                  String key="desktopcentral.patch.not_approved";
            	 String imgName="/images/unapproved_icon.gif";
            	if(data != null){
            		key=(String)data;
            		if(tableContext.getAssociatedPropertyValue("ApproveStatusDefn.IMAGE_NAME") != null) {
                    imgName=(String)tableContext.getAssociatedPropertyValue("ApproveStatusDefn.IMAGE_NAME");
                }else if(tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME") != null){
                    imgName=(String)tableContext.getAssociatedPropertyValue("ConfigStatusDefn.IMAGE_NAME");
                }
            	}
            	final String label=I18N.getMsg(key);
            	String displayValue=label;
            	if(isExport==null && !viewName.equalsIgnoreCase("invAllPatchesViewTable")){
            		displayValue="<img src='"+imgName+"'>&nbsp;&nbsp;"+label;
            	}
            	columnProperties.put("VALUE",displayValue);   
            }  
            else if(I18N.getMsg("dc.patch.xml.Superceded_By").equals(displyColumn)){
                // Shows the superseding patch as stored, or the localized not-applicable text when
                // there is none.
                if(data != null)
                    columnProperties.put("VALUE",data);
                else
                		columnProperties.put("VALUE",I18N.getMsg("desktopcentral.common.not_applicable"));
            }
            else if(I18N.getMsg("dc.patch.common.AFFECTED_SYS").equals(displyColumn)){
            	// The shown count ignores the cell's own value. It adds the missing and installed
            	// counts, each taken as 0 when absent, so 3 missing and 5 installed display 8.
            	String value = data.toString();
                // A tree selection set as a request attribute takes priority over the request
                // parameter of the same name.
                String selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
                if(selectedTreeElem == null){
                	selectedTreeElem = request.getParameter("selectedTreeElem");
                }
                int missingSys = 0,installedSys = 0,totalSys = 0;
                if( tableContext.getAssociatedPropertyValue("TechAffSystemCount.MISSING_SYSTEM") != null){
                	missingSys = Integer.parseInt(tableContext.getAssociatedPropertyValue("TechAffSystemCount.MISSING_SYSTEM").toString()); 
                }
                if( tableContext.getAssociatedPropertyValue("TechAffSystemCount.INSTALLED_SYSTEM") != null){
                	installedSys = Integer.parseInt(tableContext.getAssociatedPropertyValue("TechAffSystemCount.INSTALLED_SYSTEM").toString());
                }
                totalSys = missingSys+ installedSys;
                value = String.valueOf(totalSys);
            	if(isExport == null){
                	// The tree selection is URL-encoded before it goes into the link. A null
                	// selection is encoded as the text "null".
                	value = "<a href=\"/patchinfopatchdetails.do?actionToCall=getAffectedSystemDetails&PATCHID="+patchid+"&selectedTreeElem="+encodeParam(selectedTreeElem)+"\">"+value+"</a>";

                }
                columnProperties.put("VALUE",value);
            }
            else if(I18N.getMsg("dc.common.MISSING_SYSTEMS").equals(displyColumn)){
            	// A null count displays "0". Only a non-zero count outside export becomes a link,
            	// so a zero never links to an empty list. The count must be numeric text, or
            	// parseInt fails and the catch block shows "--".
            	String value = "0";
            	if(data!=null){
            		value = data.toString();            	
            	}
            	if((Integer.parseInt(value) != 0) && (isExport == null)){
            		String selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
                    if(selectedTreeElem == null){
                    	selectedTreeElem = request.getParameter("selectedTreeElem");
                    }
                    String url = "patchinfopatchdetails.do?actionToCall=getAffectedSystemDetails&PATCHID="+patchid+"&Missing=true"+"&selectedTreeElem="+encodeParam(selectedTreeElem);
                    // When the page belongs to a task, the task id and both tab parameters are
                    // carried into the link so the details page can return to the same tab. Each
                    // one is encoded on its own.
                    if(taskId!=null){
                    	url += "&taskId="+encodeParam(taskId)+"&tabSelection="+encodeParam(tabSelection)+"&selectedTab="+encodeParam(selectedTab);
                    }
                    value = "<a href=\"/"+url+"\">"+value+"</a>";
            	}
                columnProperties.put("VALUE",value); 
            }
            else if(I18N.getMsg("dc.common.INSTALLED_SYSTEMS").equals(displyColumn)){
            	// Same as the missing-systems column, but the link filters on Installed=true.
            	String value = "0";
            	if(data!=null){
            		value = data.toString();            	
            	}
            	if((Integer.parseInt(value) != 0) && (isExport == null)){
            		String selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
                    if(selectedTreeElem == null){
                    	selectedTreeElem = request.getParameter("selectedTreeElem");
                    }
                    String url = "patchinfopatchdetails.do?actionToCall=getAffectedSystemDetails&PATCHID="+patchid+"&Installed=true"+"&selectedTreeElem="+encodeParam(selectedTreeElem);
                    if(taskId!=null){
                    	url += "&taskId="+encodeParam(taskId)+"&tabSelection="+encodeParam(tabSelection)+"&selectedTab="+encodeParam(selectedTab);
                    }
                    value = "<a href=\"/"+url+"\">"+value+"</a>";
            	}
                columnProperties.put("VALUE",value); 
            }
            else if(I18N.getMsg("dc.common.FAILED_SYSTEMS").equals(displyColumn)){
            	// Same as the missing-systems column, but the link filters on Failed=true and the
            	// count is wrapped in a bold red span.
            	String value = "0";
            	if(data!=null){
            		value = data.toString();            	
            	}
            	if((Integer.parseInt(value) != 0) && (isExport == null)){
            		String selectedTreeElem = (String)request.getAttribute("selectedTreeElem");
                    if(selectedTreeElem == null){
                    	selectedTreeElem = request.getParameter("selectedTreeElem");
                    }
                    String url = "patchinfopatchdetails.do?actionToCall=getAffectedSystemDetails&PATCHID="+patchid+"&Failed=true"+"&selectedTreeElem="+encodeParam(selectedTreeElem);
                    if(taskId!=null){
                    	url += "&taskId="+encodeParam(taskId)+"&tabSelection="+encodeParam(tabSelection)+"&selectedTab="+encodeParam(selectedTab);
                    }
                    value = "<a href=\"/"+url+"\">"+"<span class=\"bodyboldred\">"+value+"</span>"+"</a>";
            	}
                columnProperties.put("VALUE",value); 
            }
            else if(I18N.getMsg("dc.mdm.device_mgmt.platform").equals(displyColumn) && isExport == null){
            	String value = data.toString();
            	String imgName = "/images/windows.png";
            	if (value.equalsIgnoreCase("Mac")) {
            		imgName = "/images/mac_icon.png";
            	} else if (value.equalsIgnoreCase("Linux")) {
            		imgName = "/images/linux_icon.png";
            	}
            	
            	String displayValue = "<img src='"+imgName+"'>&nbsp;"+value;
            	columnProperties.put("VALUE",displayValue);   
            }
            else if ("InstallPatchStatus.INSTALLED_TIME".equalsIgnoreCase(columnalais)) {                    
                if(data != null) {
                    if(isExport != null && isExport.equalsIgnoreCase("true")){
                        columnProperties.put("VALUE",Utils.getTime((Long)data));
                    }
                    else{
							columnProperties.put("VALUE",Utils.getEventTime((Long)data));
                    	}
                }    
            }
            //maps the patch type id to its 'Update Type' label
            else if(columnalais.equals("PMPatchType.TYPE")){
            	
            	if(data != null){
            		// Codes 0 to 11 select a message key. Any other code leaves updateType empty,
            		// so no VALUE is put and the cell keeps its existing content.
            		int type = (Integer) data;
            		String updateType = "";
            		switch (type) {
						case 0:
							updateType = "dc.admin.patch.Security_Updates";
							break;
						case 1:
							updateType = "dc.admin.patch.Non_Security_Updates";
							break;
						case 2:
							updateType = "dc.patch.apd.thirdparty_updates";
							break;
						case 3:
							updateType = "dc.admin.patch.updates";
							break;
						case 4:
							updateType = "dc.admin.patch.Definition_Updates";
							break;
						case 5:
							updateType = "dc.admin.patch.Service_Packs";
							break;
						case 6:
							updateType = "dc.admin.patch.Feature_Packs";
							break;
						case 7:
							updateType = "dc.admin.patch.Rollups";
							break;
						case 8:
							updateType = "dc.admin.patch.Tools";
							break;
						case 9:
						    updateType = "dc.admin.patch.Driver";
							break;
						case 10:
						    updateType = "dc.admin.patch.Optional_Updates";
						    break;
						case 11:
						    updateType = "dc.admin.patch.Preview_Rollups";
						    break;
					}
            		
            		if(!updateType.equals(""))
            			columnProperties.put("VALUE",I18N.getMsg(updateType));
            	}
            }
            //'SIZE' is in bytes. Format accordingly..
            else if(columnalais.equals("PMPatchLocation.SIZE") || columnalais.equals("ppl.SIZE")){
            	if(data!=null){
            		// The byte count is formatted by PatchUtil. Outside export, the result is
            		// wrapped in the dontwrap span so the size stays on one line. A missing size
            		// shows the not-applicable text.
            		String displySize = PatchUtil.getInstance().byteCountToDisplaySize((Long)data);
            		if(isExport == null)
            		{
            			displySize = "<span class='dontwrap'>"+displySize+"</span>";
            		}
            		columnProperties.put("VALUE",displySize);
            	}
            	else{
               	 columnProperties.put("VALUE", I18N.getMsg("desktopcentral.common.not_applicable"));
                }
            }        	
        }
        catch( final Exception ex ) {
            // Any exception in the chain, whether a failed cast, a failed number parse or a null
            // value, lands here. The stack trace is printed and the cell is reset to "--", so one
            // bad row does not stop the table from rendering.
            out.log(Level.WARNING,"Exception occured while rendering cell value for all patches view ");
            ex.printStackTrace( );
            columnProperties=tableContext.getRenderedAttributes();
            columnProperties.put("VALUE","--");
        }
    }    

    /**
     * Decides whether a column appears at all. Each listed request condition hides one column by
     * returning false. If none applies, the superclass check decides. All display-name tests
     * compare against localized labels.
     */
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {       
        ViewContext viewCtx = tableContext.getViewContext();
        HttpServletRequest request = viewCtx.getRequest();
        viewCtx.getUniqueId();
		String patchStatus = request.getParameter("patchStatus");
		String taskId=request.getParameter("taskId");
		String displyColumn=tableContext.getDisplayName();
        String isApdTask = request.getParameter("isApdTask");
        String isHealthTask = null;
        isHealthTask = request.getParameter("isHealthTask");
        String viewLocation = request.getParameter("viewLocation");
		
		// When the list shows patches with status "Available", the remarks and reboot columns are
		// hidden.
		if((patchStatus!=null && patchStatus.equals("Available")) && I18N.getMsg("dc.common.REMARKS").equals(displyColumn)){
			return false;
		}
        
        else if(isApdTask != null && isApdTask.equals("true") && I18N.getMsg("dc.mdm.device_mgmt.platform").equals(displyColumn) && (isHealthTask == null || isHealthTask.equals(""))){
			return false;
		}
		else if((patchStatus!=null && patchStatus.equals("Available")) && I18N.getMsg("dc.common.REBOOT").equals(displyColumn)){
			return false;
		}
		else if((patchStatus!=null && (patchStatus.equals(String.valueOf(StatusConstants.PATCH_MISSING))|| patchStatus.equals("Missing")) ) && I18N.getMsg("dc.common.UNINSTALL_STATUS").equals(displyColumn)){
			return false;
		}
		else if(taskId!=null && I18N.getMsg("dc.common.APPROVE_STATUS").equals(displyColumn)){
			return false;
		}
		String isExport = request.getParameter("isExport");
		// Exports drop the checkbox column entirely, which matches the empty header and missing
		// checkboxes that export mode gives elsewhere.
		if(isExport!=null && displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN"))){
		    return false;
		}
        else if(viewLocation != null && viewLocation.equals("Inventory") && (displyColumn.equalsIgnoreCase(I18N.getMsg("dc.common.CHECKBOX_COLUMN")) || displyColumn.equals(I18N.getMsg("dc.common.REMARKS")) || displyColumn.equals(I18N.getMsg("dc.common.INSTALLATION_TIME")))){
            return false;
        }
        else if(I18N.getMsg("dc.common.DOWNLOAD_STATUS").equals(displyColumn) && PatchUtil.getInstance().isDSDirectDownloadEnabled()){
            return false;
        }
        
		return super.checkIfColumnRendererable(tableContext);
	}
    
    /**
     * URL-encodes a query value as UTF-8. String.valueOf turns a null into the text "null" instead
     * of throwing.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
    	return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Splits a comma-separated parameter into a new ArrayList in the same order. An empty string
     * yields one empty element, and trailing empty parts are dropped by split. A null parameter
     * throws.
     */
    private List getList(String parameter){
    	String[] strArray = parameter.split(",");
    	int count=strArray.length;
    	List list = new ArrayList();
    	for(int i=0;i<count;i++){
    		list.add(strArray[i]);
    	}
    	return list;
    }

}
