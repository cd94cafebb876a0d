/*
 * Decides which license report columns are shown, rewrites header cells, and replaces each cell's
 * VALUE in the rendered attributes map. Cell values become HTML such as checkboxes, file links,
 * formatted dates, compliance badges and action menus, or plain text when the request is an
 * export. Both render methods call the superclass first and then overwrite VALUE. Later branches
 * in renderCell can overwrite what earlier ones wrote, so the order of steps matters. Columns are
 * matched by comparing the display name with I18N messages, and the view's unique id picks which
 * property aliases are read.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Hooks called by the table framework for each column and cell of the license views. Column
 * visibility falls back to the role check in RolecheckerTransformer unless a view-specific rule
 * below applies.
 */
public class InvLicenseViewsTransformer extends RolecheckerTransformer {

    /**
     * Shared by all instances. FINE messages mark entry to and exit from header and cell
     * rendering.
     */
    static String className = InvLicenseViewsTransformer.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Returning false hides the column. The Action column is hidden in the compliance temp and
     * search views, and icons_column is always shown in the manage view. All other columns defer
     * to the superclass check. displayName and columnAlias both hold the property name, so both
     * Action tests compare the same value, ignoring case.
     */
    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String viewName = tableContext.getViewContext().getUniqueId();
        String displayName = tableContext.getPropertyName();
        String columnAlias = tableContext.getPropertyName();
        if ("InvLicByComplianceTemp".equalsIgnoreCase(viewName) && "Action".equalsIgnoreCase(displayName)) {
            return false;
        } else if ("InvMngLicViewTemp".equalsIgnoreCase(viewName) && "icons_column".equalsIgnoreCase(displayName) ) {
            return true;
        } else if ("InvLicByComplianceSearch".equalsIgnoreCase(viewName) && columnAlias.equalsIgnoreCase("Action")) {
			return false;
		}
		return super.checkIfColumnRendererable(tableContext);
   }

    
    /**
     * Runs the superclass rendering first so that its VALUE can be replaced. The checkbox column
     * header becomes a select-all box that calls selectAllObjects with its checked state, and the
     * multi-license icon header is blanked to two spaces.
     */
    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        logger.log(Level.FINE,"Inventory Management : Inside Render Header for license report views");
        super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String displayName = tableContext.getDisplayName();
        // The match uses the current locale's message, so the column's display name must equal
        // that localized text.
        if ( displayName.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")) ) {
            String checkAll="<input type=\"checkbox\" id=\"selectAll\" value=\""+I18N.getMsg("dc.wc.inv.common.SelectAll")+"\" name=\"selectcheckbox\" onclick=\"javascript:selectAllObjects(this.checked)\">";
            headerProperties.put("VALUE", checkAll); 
        }
        if(displayName.equals(I18N.getMsg("dc.inv.views.common.MultiLic_Icon"))){//NO I18N
        	
            String val = "  ";
            headerProperties.put("VALUE", val);
        }
        logger.log(Level.FINE,"Inventory Management : Finished Render Header for license report views");
    }

    /**
     * Every value written here goes into the VALUE key of the rendered attributes. Any exception
     * raised along the way is caught below, and the cell then shows "--".
     */
    @Override
    public void renderCell(TransformerContext tableContext) {
        logger.log(Level.FINE,"Inventory Management : Inside Render Cell for license report views");
        try {
            super.renderCell(tableContext);
            String viewName = tableContext.getViewContext().getUniqueId();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            HttpServletRequest request = tableContext.getRequest();
            // Only the exact string "true" sets export. The date branches below use
            // equalsIgnoreCase, so with isExport=TRUE dates get the export format while links and
            // menus are still built.
            String isExport = request.getParameter("isExport");
            String columnAlias = tableContext.getPropertyName();
            boolean export = false;
            if(isExport != null && "true".equals(isExport)){
                export = true;
            }
            
            String displyColumn = tableContext.getDisplayName();
            // Both ids are cast to Long. A missing value stays null and is then concatenated into
            // the markup as "null".
            Long swID = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
            Long licDetailsId = (Long)tableContext.getAssociatedPropertyValue("InvSWLicenseDetails.LICENSE_DETAILS_ID");
            // Each row's checkbox carries the software id under the name object_list, which
            // selectAllObjects toggles from the header box.
            if(I18N.getMsg("dc.common.CHECKBOX_COLUMN").equals(displyColumn)){
                String rename= "<input type=\"checkbox\" value=\""+swID+"\" name=\"object_list\" onclick=\"\">";
                columnProperties.put("VALUE", rename);  
            }
            // These are property aliases, not values. The defaults read from InvSWLicenseDetails.
            String licenseFileName = "InvSWLicenseDetails.LICENSE_FILE_NAME";
            String licenseFilePath = "InvSWLicenseDetails.LICENSE_CANONICAL_PATH";
            String invoiceFileName = "InvSWLicenseDetails.INVOICE_FILE_NAME";
            String invoiceFilePath = "InvSWLicenseDetails.INVOICE_CANONICAL_PATH";
            String purchaseDate = "InvSWLicenseDetails.PURCHASE_DATE";
            String expiryDate = "InvSWLicenseDetails.EXPIRY_DATE";
            
            // The two temp views read these fields through the LICENSESUBQUERY alias instead, so
            // the lookups match the columns that their query supplies.
            if (viewName.equals("InvMngLicViewTemp") || viewName.equals("InvLicByComplianceTemp")){
            	licenseFileName = "LICENSESUBQUERY.LICENSE_FILE_NAME";
                licenseFilePath = "LICENSESUBQUERY.LICENSE_CANONICAL_PATH";
                invoiceFileName = "LICENSESUBQUERY.INVOICE_FILE_NAME";
                invoiceFilePath = "LICENSESUBQUERY.INVOICE_CANONICAL_PATH";
                purchaseDate = "LICENSESUBQUERY.PURCHASE_DATE";
                expiryDate = "LICENSESUBQUERY.EXPIRY_DATE";
            }
            
            //In exports the plain file name is kept rather than a link
            if(I18N.getMsg("dc.common.LICENSE_FILE").equals(displyColumn) && !export){
                // The alias variables are reused and now hold the fetched values. A link is
                // written only when the path is non-null and not "--"; otherwise the superclass
                // value is kept.
                licenseFileName = (String)tableContext.getAssociatedPropertyValue(licenseFileName);
                licenseFilePath = (String)tableContext.getAssociatedPropertyValue(licenseFilePath);
                if ( licenseFilePath != null && !"--".equals(licenseFilePath) ) {
                    String rename = "<a href=\""+escapeHtml(licenseFilePath)+"\" target=\"_blank\">"+escapeHtml(licenseFileName)+"</a>";//NO I18N
                    columnProperties.put("VALUE", rename);
                }
            }
            if(I18N.getMsg("dc.common.INVOICE_FILE").equals(displyColumn) && !export){
                invoiceFileName = (String)tableContext.getAssociatedPropertyValue(invoiceFileName);
                invoiceFilePath = (String)tableContext.getAssociatedPropertyValue(invoiceFilePath);
                if ( invoiceFilePath != null && !"--".equals(invoiceFilePath) ){
                    String rename = "<a href=\""+escapeHtml(invoiceFilePath)+"\" target=\"_blank\">"+escapeHtml(invoiceFileName)+"</a>";//NO I18N
                    columnProperties.put("VALUE", rename);
                }
            }
            // VALUE is always set for this column when not exporting. If IS_MULTIPLE is null or
            // false it is set to an empty string, so only multi-license rows show the icon, with a
            // hover message.
            if(I18N.getMsg("dc.inv.views.common.MultiLic_Icon").equals(displyColumn)&& !export){
                String rename="";
		    	if (tableContext.getAssociatedPropertyValue("InvSWLicense.IS_MULTIPLE") != null) {//NO I18N
					boolean multiLic = false;
					multiLic = (Boolean) tableContext.getAssociatedPropertyValue("InvSWLicense.IS_MULTIPLE");//NO I18N
					if(multiLic) {
						rename="<span id=\"multiLic"+swID+"\" " + "onmouseover=\"javascript:showCustomMessage('"+ I18N.getMsg("dc.wc.inv.lic.Having_Multiple_Lic")+"', this, 'dccustomalert')\" onmouseout=\"hideCustomMessage()\">" +"<img src=\"/images/multiLicenseIcon.gif\" align=\"absmiddle\" height=\"16\" width=\"16\" border=\"0\" style=\"display: inline;\"/>"+"</span>";//NO I18N
					}
		    	}
                columnProperties.put("VALUE", rename);
            }
            // Only these six views get date formatting, multi-license masking, compliance badges,
            // summary action menus and name links. Every other view goes to the else branch, which
            // builds a menu per license detail row.
            if(viewName.equals("InvLicToRenewTemp") || viewName.equals("InvMngLicViewTemp") || viewName.equals("InvLicByComplianceTemp") || viewName.equals("InvLicByComplianceDetails") || viewName.equals("InvLicByComplianceReport") || viewName.equals("InvLicByComplianceSearch")){
		// A missing IS_MULTIPLE is treated as a single license.
		boolean isMutiple=false;
		if (tableContext.getAssociatedPropertyValue("InvSWLicense.IS_MULTIPLE") != null) {//NO I18N
			isMutiple = (Boolean) tableContext.getAssociatedPropertyValue("InvSWLicense.IS_MULTIPLE");//NO I18N
		}
                if(I18N.getMsg("dc.common.PURCHASE_DATE").equals(displyColumn)){
		    // The value is cast to Long and unboxed. Zero means no date and shows "--". Exports
		    // use getDate; screen views use getEventDate.
		    long longDate = (Long)tableContext.getAssociatedPropertyValue(purchaseDate);
		    if(longDate != 0){
			if(isExport != null && isExport.equalsIgnoreCase("true")){
			    columnProperties.put("VALUE",com.me.devicemanagement.framework.server.util.Utils.getDate(((Long)longDate)));
			}else{
			    columnProperties.put("VALUE",com.me.devicemanagement.framework.server.util.Utils.getEventDate(longDate));
			}
		    }else{
			columnProperties.put("VALUE", "--");//NO I18N
		    }
                }
                if(I18N.getMsg("dc.common.EXPIRY_DATE").equals(displyColumn)){
		    long longDate = (Long)tableContext.getAssociatedPropertyValue(expiryDate);
		    if(longDate != 0){
			if(isExport != null && isExport.equalsIgnoreCase("true")){
			    columnProperties.put("VALUE",com.me.devicemanagement.framework.server.util.Utils.getDate(((Long)longDate)));
			}else{
			    columnProperties.put("VALUE",com.me.devicemanagement.framework.server.util.Utils.getEventDate(longDate));
			}
		    }else{
			columnProperties.put("VALUE", "--");
		    }
                }
		// This step runs after the link and date steps, so for multi-license rows it overwrites
		// them. For example, a formatted purchase date becomes "--". InvLicByComplianceDetails
		// keeps the per-license values.
		if (!viewName.equals("InvLicByComplianceDetails")) {
			if (isMutiple && (I18N.getMsg("dc.common.LICENSED_TO").equals(displyColumn) || I18N.getMsg("dc.common.LICENSE_FILE").equals(displyColumn)
		    || I18N.getMsg("dc.common.PURCHASE_DATE").equals(displyColumn) || I18N.getMsg("dc.common.REMARKS").equals(displyColumn)
		    || I18N.getMsg("dc.common.EXPIRY_DATE").equals(displyColumn) || I18N.getMsg("dc.common.INVOICE_FILE").equals(displyColumn)
		    || I18N.getMsg("dc.common.LICENSE_KEY").equals(displyColumn))) {
				columnProperties.put("VALUE", "--");
			}
		}
		// The DESCRIPTION value is itself used as an I18N key. Status 1 gets the over-licensed
		// icon and title, 0 the under-licensed ones, and 2 the in-compliance ones. Any other
		// status shows only the localized description.
		if (I18N.getMsg("dc.inv.common.COMPLIANCE_STATUS").equals(displyColumn) && !export) {
		    int compliantStatus = (Integer) tableContext.getAssociatedPropertyValue("InvSWLicenseUsage.COMPLIANT_STATUS");
		    String complainceStatus = (String) tableContext.getAssociatedPropertyValue("InvSWComplianceType.DESCRIPTION");
		    String rename = I18N.getMsg(complainceStatus);
		    if (compliantStatus == 1) { 
			rename = "<span id=\"complianceStatusSpan" + swID + "\" " + "title=\"" + I18N.getMsg("dc.inventory.status.db.complaince.over_licensed.title") + "\">"+"<img src=\"/images/over-license.gif\" height=\"15\" width=\"15\" border=\"0\" style=\"display: inline;\"/> &nbsp;&nbsp;" + I18N.getMsg(complainceStatus) + "</span>";
		    } else if (compliantStatus == 0) {
			rename = "<span id=\"complianceStatusSpan" + swID + "\" " + "title=\"" + I18N.getMsg("dc.inventory.status.db.complaince.under_licensed.title") + "\">"+"<img src=\"/images/not-avail.gif\" height=\"15\" width=\"15\" border=\"0\" style=\"display: inline;\"/>&nbsp;&nbsp;" + I18N.getMsg(complainceStatus) + "</span>";
		    } else if (compliantStatus == 2) {
			rename = "<span id=\"complianceStatusSpan" + swID + "\" " + "title=\"" + I18N.getMsg("dc.inventory.status.db.complaince.In_Compliance.title") + "\">"+"<img src=\"/images/license-comp.gif\" height=\"15\" width=\"15\" border=\"0\" style=\"display: inline;\"/>&nbsp;&nbsp;" + I18N.getMsg(complainceStatus) + "</span>";
		    }
		    columnProperties.put("VALUE", rename);
		} else if (I18N.getMsg("dc.inv.common.COMPLIANCE_STATUS").equals(displyColumn) && export) {
		    String complainceStatus = (String) tableContext.getAssociatedPropertyValue("InvSWComplianceType.DESCRIPTION");
		    String rename = I18N.getMsg(complainceStatus);
		    rename = I18N.getMsg(complainceStatus);
		    columnProperties.put("VALUE", rename);
		}
                // Single-license rows get a menu with id invLicenseSummaryMenu_<swID>. Modify
                // calls addOrModifyLicense with 'false' and 0, and delete passes 0 as the detail
                // id.
                if(!isMutiple){
		    if (I18N.getMsg("dc.common.ACTION").equals(displyColumn) && !export) {
			String swName = (String)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME"); 
			String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invLicenseSummaryMenu_"+swID+"')\">"
			    +"<img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";

			    menuHTML += "<div id='invLicenseSummaryMenu_"+swID+"' class='hide'>";
			    menuHTML += "<div class='actionDropdown'>";
			    menuHTML += "<ul>";
			    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";

			    menuHTML += "<li onclick=\"closeDialog();addOrModifyLicense("+swID+",'true',null)\" title='"+I18N.getMsg("dc.inv.lic.ADD_MORE_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.sd.addpackage.fileupload.add_more")+"</li>";

			    menuHTML += "<li onclick=\"closeDialog();addOrModifyLicense("+swID+",'false',0)\" title='"+I18N.getMsg("dc.inv.lic.EDIT_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.common.MODIFY")+"</li>";
			    // The name is escaped for JavaScript first and then for HTML, because it sits in a
			    // single-quoted JS string inside a double-quoted attribute. For O'Neil this gives
			    // O\'Neil and then O\&#39;Neil. The browser decodes the attribute back to O\'Neil
			    // before running the script.
			    menuHTML += "<li onclick=\"closeDialog();confirmDeleteLicense("+swID+","+"'"+escapeHtml(escapeJs(swName))+"',0)\" title='"+I18N.getMsg("dc.inv.lic.DEL_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.common.DELETE")+"</li>";
				
			    menuHTML += "</ul></div></div>";
                		columnProperties.put("VALUE", menuHTML);
		    }
		} else {
		     // Multi-license rows get a menu with id invLicenseMenu_<swID>. Modify opens
		     // licenseDetails, and delete passes licDetailsId to confirmDeleteLicenseDetails.
		     if(I18N.getMsg("dc.common.ACTION").equals(displyColumn) && !export){
		 	String swName = (String)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME"); 
		 	String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invLicenseMenu_"+swID+"')\">"
		 	    +"<img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";

			 menuHTML += "<div id='invLicenseMenu_"+swID+"' class='hide'>";
			 menuHTML += "<div class='actionDropdown'>";
			 menuHTML += "<ul>";
			 menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";

			 menuHTML += "<li onclick=\"closeDialog();addOrModifyLicense("+swID+",'true',null)\" title='"+I18N.getMsg("dc.inv.lic.ADD_MORE_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.sd.addpackage.fileupload.add_more")+"</li>";

			 menuHTML += "<li onclick=\"closeDialog();licenseDetails("+swID+")\" title='"+I18N.getMsg("dc.inv.lic.EDIT_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.common.MODIFY")+"</li>";
			 menuHTML += "<li onclick=\"closeDialog();confirmDeleteLicenseDetails("+swID+","+"'"+escapeHtml(escapeJs(swName))+"',"+licDetailsId+")\" title='"+I18N.getMsg("dc.inv.lic.DEL_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.common.DELETE")+"</li>";
				 
			 menuHTML += "</ul></div></div>";
                 	columnProperties.put("VALUE", menuHTML);
		      }
		}
                // The escaped display name is wrapped in a link chosen by view. The isMutiple flag
                // in the URL is true for the compliance temp and search views and false for the
                // manage view. The compliance details and report views get no URL and keep plain
                // text. A null display name throws here and ends in the "--" fallback.
                if(columnAlias.equalsIgnoreCase("InvSW.DISPLAY_NAME") && !export){
                    Long softId = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
                    String value = escapeHtml((tableContext.getAssociatedPropertyValue("InvSW.DISPLAY_NAME")).toString());
                    String url ="";
                    logger.log(Level.INFO,"viewname is "+viewName);
	                if(viewName.equalsIgnoreCase("InvLicToRenewTemp")){
                        url = "/invManageLicense.do?actionToCall=showLicenseDetails&toolID=1140&swID="+softId;
	                }else if(viewName.equalsIgnoreCase("InvLicByComplianceTemp")|| viewName.equalsIgnoreCase("InvLicByComplianceSearch")){
                        url = "/invManageLicense.do?actionToCall=showLicenseDetails&isMutiple=true&toolID=1140&swID="+softId;
	                }else if(viewName.equalsIgnoreCase("InvMngLicViewTemp")){
                        url = "/invManageLicense.do?actionToCall=showLicenseDetails&isMutiple=false&toolID=1140&swID="+softId;
		            }
	                // url starts as "" and is only ever set to literals, so the length test alone
	                // decides whether the value becomes a link.
	                if( url != null && url.trim().length() > 0 ){
                        value = "<a href=\""+url+"\">"+value+"</a>";//NO I18N
	                }
	                columnProperties.put("VALUE", value); 
                }
                // Installed copies link to the license details in the compliance temp view and to
                // the software summary in the manage view. Other views show the plain count.
                if(columnAlias.equalsIgnoreCase("InvSWLicenseUsage.INSTALLED_COPIES") && !export){
                    Long softId = (Long)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_ID");
                    String value = (tableContext.getAssociatedPropertyValue("InvSWLicenseUsage.INSTALLED_COPIES")).toString();
                    String url ="";
                    if(viewName.equalsIgnoreCase("InvLicByComplianceTemp")){
                        url = "/invManageLicense.do?actionToCall=showLicenseDetails&isMutiple=true&toolID=1140&swID="+softId;
	                }else if(viewName.equalsIgnoreCase("InvMngLicViewTemp")){
                        url = "/invSummaryReports.do?actionToCall=showSoftwareSummary&toolID=4202&swID="+softId;
		            }
	                if( url != null && url.trim().length() > 0 ){
                        value = "<a href=\""+url+"\">"+value+"</a>";//NO I18N
	                }
                	columnProperties.put("VALUE", value); 
                }
            } else {
                // The menu id combines swID and licDetailsId, as in invLicenseMenu_12_34, so each
                // license detail row gets its own menu. Both the edit and delete actions pass that
                // detail id.
                if(I18N.getMsg("dc.common.ACTION").equals(displyColumn) && !export){
                    String swName = (String)tableContext.getAssociatedPropertyValue("InvSW.SOFTWARE_NAME");
                    String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('invLicenseMenu_"+swID+"_"+licDetailsId+"')\">"
                        +"<img src='/images/action_dropdown.png' height='16' width='20' title='"+I18N.getMsg("dc.common.ACTIONS")+"'></a>";

                    menuHTML += "<div id='invLicenseMenu_"+swID+"_"+licDetailsId+"' class='hide'>";
                    menuHTML += "<div class='actionDropdown'>";
                    menuHTML += "<ul>";
                    menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";

                    menuHTML += "<li onclick=\"closeDialog();addOrModifyLicense("+swID+",'false',"+licDetailsId+")\" title='"+I18N.getMsg("dc.inv.lic.EDIT_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.inv.lic.EDIT_ASSOCIATE")+"</li>";
                    menuHTML += "<li onclick=\"closeDialog();confirmDeleteLicense("+swID+","+"'"+escapeHtml(escapeJs(swName))+"',"+licDetailsId+")\" title='"+I18N.getMsg("dc.inv.lic.DEL_LIC_INFO_FOR",new Object[]{escapeHtml(swName)})+"'>"+I18N.getMsg("dc.common.DELETE")+"</li>";

                    menuHTML += "</ul></div></div>";
                    columnProperties.put("VALUE", menuHTML);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING,"Inventory Management : Exception occured while rendering cell value for inventory license view ",ex);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "--");//NO I18N
        }
        logger.log(Level.FINE,"Inventory Management : Finished Render Cell for license report views");
    }

    /**
     * Replaces the five characters that are special in HTML text and in quoted attributes. For
     * example, a"b becomes a&quot;b. Null is passed through as null, and string concatenation then
     * renders it as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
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
     * Backslash-escapes backslashes, both quote kinds, CR and LF so the text can sit inside a
     * quoted JavaScript string literal. For example, a'b\c becomes a\'b\\c. Other characters such
     * as < pass through unchanged, and the callers apply escapeHtml afterwards for the attribute
     * context. Null is returned as null.
     */
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
