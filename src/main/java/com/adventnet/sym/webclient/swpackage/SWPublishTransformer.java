/*
 * Customizes how table views of published software packages and their associated groups are
 * rendered, turning raw column values into HTML or localized text. The framework calls
 * renderHeader for each column heading and renderCell for each cell. Both first delegate to the
 * parent role-checking transformer and then overwrite the VALUE entry of the rendered attributes
 * map. Which branch runs depends on the column alias and, for some columns, the view's unique id.
 * When the request carries an isExport parameter, some interactive markup, such as checkboxes and
 * icons, is left out or replaced by plain text.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.transformer.RolecheckerTransformer;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * SWPublishTransformer is to tranform the content in the tables(retrive)
* 
 */
public class SWPublishTransformer extends RolecheckerTransformer {

    private static Logger logger = Logger.getLogger("SWDistributionLogger");

    /**
     * Values of the Collection.COLLECTION_TYPE column, used in renderCell to choose a computer or
     * user icon.
     */
    public static final int COMPUTER = 1;
    public static final int USER = 2;

    /**
     * Values of SWPackage.PACKAGE_TYPE that renderCell maps to localized type names; any other
     * value is shown unchanged.
     */
    public static final int WINDOWS_INSTALLER_PACKAGE = 1;
    public static final int WINDOWS_INSTALLER_PATCH = 2;
    public static final int MAC_PACKAGE = 3;

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
        ViewContext viewCtx = tableContext.getViewContext();
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String head = tableContext.getDisplayName();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        // Only the checkbox column of AssociatedGroupView gets a custom header. The heading is
        // matched against the localized checkbox label, so the match depends on the current
        // locale's text.
        if (viewCtx.getUniqueId().equals("AssociatedGroupView") && head.equals(I18N.getMsg("dc.common.CHECKBOX_COLUMN")) ) {
            String checkAll = "";
            // The select-all box is emitted only for on-screen views by users holding
            // SWDeploy_Write; otherwise the header is blanked so no checkbox label appears.
            if (isExport == null && request.isUserInRole("SWDeploy_Write")) {
                checkAll = "<input type=\"checkbox\" id=\"selectAllgrp\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllGrpObjects(this.checked)\">";
            } 
            headerProperties.put("VALUE", checkAll);
        } 
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            // Parent rendering runs first so the branches below can overwrite VALUE. Any exception
            // in this method is logged and leaves whatever VALUE the parent set.
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            String isExport = request.getParameter("isExport");
            String viewName = tableContext.getViewContext().getUniqueId();
            // isAdmin is looked up once per cell for the logged-in user, whether or not the branch
            // uses it. The action columns require it together with the SWDeploy_Admin request
            // role.
            Boolean isAdmin = DMUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
            if (columnalais.equals("CustomGroup.RESOURCE_ID")) {
            	// Without both checks the cell shows a not-authorized message instead of the
            	// action menu.
            	if (request.isUserInRole("SWDeploy_Admin") &&  isAdmin) {
            		String groupName = (String) tableContext.getAssociatedPropertyValue("Resource.NAME");
                    int grouptype = (Integer) tableContext.getAssociatedPropertyValue("Collection.COLLECTION_TYPE");
                    Long collnId = (Long) tableContext.getAssociatedPropertyValue("SWPackageCollection.COLLECTION_ID");
                    int groupCategory = (Integer) tableContext.getAssociatedPropertyValue("CustomGroup.GROUP_CATEGORY");
                    Long resourceId = (Long) data;
                    // A null resource id leaves the parent-rendered value in place.
                    if (data != null) {
                        // The menu div id embeds the resource id, for example groupresid_42, so
                        // showActionMenu opens only this row's hidden block.
                        String menuHTML = "<a href='javascript:void(0);' onclick=\"showActionMenu('groupresid_"+resourceId+"')\"><img src='/images/action_dropdown.png' height='16' width='20' title='" + I18N.getMsg("dc.common.ACTIONS") + "'></a>";
                        menuHTML += "<div id='groupresid_"+resourceId+"' class='hide'>";
                        menuHTML += "<div class='actionDropdown'>";
                        menuHTML += "<ul>";
                        menuHTML += "<div class='dropdown_pointer'><img src='/images/dropdown_point.png' width='11' height='19'></div>";
                        // The group name is URL-encoded as UTF-8 for the edit link's query string,
                        // while the ids and type values are appended as they are.
                        menuHTML += "<li onclick=\"closeDialog();openURLQuickLoad('swPublishPackage.do?actionToCall=editGroupList&groupName=" + URLEncoder.encode(String.valueOf(groupName), "UTF-8") +
                            "&resourceId=" + resourceId +"&collectionId=" + collnId +"&groupCategory=" + groupCategory + "&groupType=" + grouptype +"');\">" + I18N.getMsg("dc.conf.grpmgt.mod_grp") + 
                            "</li>";
                        // Here the name goes into a JavaScript string literal, so it is escaped
                        // for JavaScript rather than URL-encoded.
                        menuHTML += "<li onclick=\"closeDialog();confirmGroupDelete('" + DMIAMEncoder.encodeJavaScript(String.valueOf(groupName)) + "', '" + collnId + "' , '" + resourceId + "', '" + groupCategory + "','"+grouptype+"')\">" + I18N.getMsg("dc.conf.grpmgt.delete_grp")
                            + "</li>";
                        menuHTML += "</ul></div></div>";
                        columnProperties.put("VALUE", menuHTML);
                    } 
            	} else {
            		columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
            	}
            } else if (columnalais.equals("Collection.COLLECTION_TYPE")) {
                if (data != null) {
                    int type = ((Integer) data);
                    String imgName = "";
                    // The defaults assume a computer: any type other than USER keeps the computer
                    // text, and a type other than COMPUTER or USER leaves the image path empty.
                    String displayValue = I18N.getMsg("dc.common.COMPUTER");
                    int size = 14;
                    if (type == COMPUTER) {
                        imgName = "/images/menu_computer.png";

                    } else if (type == USER) {
                        imgName = "/images/menu_user.png";
                        displayValue = I18N.getMsg("dc.common.USER");
                        // The user icon is drawn 16 pixels square, against 14 for the computer
                        // icon.
                        size = 16;
                    }
                    // On screen the text is replaced by the icon alone; an export keeps the
                    // localized word.
                    if (isExport == null) {
                        displayValue = "&nbsp;&nbsp;<img src='" + imgName + "' width='" + size + "' height='" + size + "'>&nbsp;";
                    }
                    columnProperties.put("VALUE", displayValue);
                }
            } else if(viewName.equalsIgnoreCase("AssociatedGroupView") && columnalais.equals("Resource.RESOURCE_ID")) {
                    if (request.isUserInRole("SWDeploy_Admin") &&  isAdmin) {
                    	Long collnId = (Long) tableContext.getAssociatedPropertyValue("FilterToCollection.COLLECTION_ID");
                        Long packageId = (Long) tableContext.getAssociatedPropertyValue("SWPackage.PACKAGE_ID");
                        Long groupresId = (Long) data;

                        if (data != null) {
                            String action = "<a href=\"javascript:confirmPackageDelete( '" + collnId+ "' ,  '" + groupresId + "','" + packageId + "')\" ><img src=\"images/disconnect.gif\" width=\"20\" alt=\"DisAssociate Package\" title=\""+ I18N.getMsg("dc.sd.ssp.Disassociate_Package") +"\" height=\"10\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\" >&nbsp;" + I18N.getMsg("dc.sd.ssp.Disassociate_Package") + "</a>";
                            columnProperties.put("VALUE", action);
                        }
                    } else {
                		columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
                	}
               }else if(viewName.equalsIgnoreCase("AssociatedGroupView") && columnalais.equals("Collection.COLLECTION_ID")) {
                    String colval = "";
                    // A per-row checkbox whose value is the collection id, shown under the same
                    // condition as the select-all header; otherwise the cell is blanked.
                    if (isExport == null && request.isUserInRole("SWDeploy_Write")) {
                        long collection_id = (Long) tableContext.getAssociatedPropertyValue("Collection.COLLECTION_ID");
                        Long user_ID = (Long) tableContext.getAssociatedPropertyValue("AaaUser.USER_ID");
                        if (data != null) {
                            colval = "<input type=\"checkbox\" value=\"" + collection_id + "\" name=\"group_list\" onclick=\"javascript:selectGrpObject(this.checked)\">";
                        }
                    }
                    columnProperties.put("VALUE", colval);
               }
            else if (columnalais.equals("SWPackage.PACKAGE_ID")) {
                	if (request.isUserInRole("SWDeploy_Admin") &&  isAdmin) {
                		Long collnId = (Long) tableContext.getAssociatedPropertyValue("FilterToCollection.COLLECTION_ID");
	                    Long groupresId = (Long) tableContext.getAssociatedPropertyValue("FilterToCustomGroupRel.GROUP_RESOURCE_ID");
	                    Long packageId = (Long) data;
	                    if (data != null) {
	                        String action = "<a href=\"javascript:confirmPackageDelete( '" + collnId+ "' ,  '" + groupresId + "','" + packageId + "')\" ><img src=\"images/disconnect.gif\" width=\"20\" alt=\"DisAssociate Package\" title=\""+ I18N.getMsg("dc.sd.ssp.Disassociate_Package") +"\" height=\"10\" hspace=\"3\" vspace=\"0\" border=\"0\" align=\"absmiddle\" ></a>";
	                        columnProperties.put("VALUE", action);
	                    }
	                } else {
                		columnProperties.put("VALUE", I18N.getMsg("dc.common.not_authorized"));
                	}
               }
            else if (columnalais.equals("SWPackage.PACKAGE_TYPE")) {
                if (data != null) {
                    int type = (Integer) data;
                    // For example, type 2 becomes the msiexec text, while an unknown type is put
                    // back as the original Integer.
                    if (type == WINDOWS_INSTALLER_PACKAGE) {
                        data = I18N.getMsg("dc.common.MSI");
                    } else if (type == WINDOWS_INSTALLER_PATCH) {
                        data = I18N.getMsg("dc.sd.common.msiexec_exe");
                    } else if (type == MAC_PACKAGE) {
                        data = I18N.getMsg("dc.common.MAC");
                    }
                    columnProperties.put("VALUE", data);
                }
            }
            else if (columnalais.equals("CustomGroup.GROUP_CATEGORY")) {
                int category = (Integer)data;
                // Categories 1, 2 and 5 map to the static, dynamic and unique labels; any other
                // value keeps the parent's rendering.
                if (category == 1) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_static"));
                } else if (category == 2) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_dynamic"));
                } else if (category == 5) {
                    columnProperties.put("VALUE", I18N.getMsg("dc.admin.cg.group_unique"));
                }
            } else if (columnalais.equals("SWPublishPkgConfig.IS_APPROVAL_REQUIRED")){
            	if (data != null) {
            		int type = (Integer) data;
                    // 0 means not required and 1 means required; any other value is shown as the
                    // raw number.
                    if (type == 0) {
                        data = I18N.getMsg("dc.patch.patchinfo.NotRequired");
                    } else if (type == 1) {
                        data = I18N.getMsg("dc.patch.patchinfo.Required");
                    } 
                    columnProperties.put("VALUE", data);
            	}
         	}
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while rendering cell value for ssp Publish package Software", ex);
        }
    }

    
}
