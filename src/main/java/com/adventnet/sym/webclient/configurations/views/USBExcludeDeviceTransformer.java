/*
 * Renders the USB exclude-device tables. The header hook adds a select-all checkbox and blanks
 * encryption-option headers outside the DiskDrive listing. The cell hook rewrites VALUE for
 * selection checkboxes, exclusion-type labels, edit and delete links, and encryption status. Both
 * hooks let DefaultTransformer render first and then override by column alias, steered by the
 * request parameters isExport, deviceName and usbDeviceID. Rows whose instance ID equals the
 * all-encrypted-devices key get the encrypted-device label and only a delete action.
 */
package com.adventnet.sym.webclient.configurations.views;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.config.USBConfigUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Purpose - To render view.
 */

public class USBExcludeDeviceTransformer extends DefaultTransformer{
    @Override
    public void renderHeader(TransformerContext tableContext)
	    throws Exception {
        super.renderHeader(tableContext);
        HashMap headerProperties = tableContext.getRenderedAttributes();
        String columnalais = tableContext.getPropertyName();
        HttpServletRequest request = tableContext.getRequest();
        String isExport = request.getParameter("isExport");
        if (columnalais.equals("DEVICE_INSTANCE_ID_CHECKBOX")) {
            String checkAll = "";
            // Only a missing isExport parameter adds the checkbox; any value, even false, leaves
            // the header empty.
            if(isExport==null){
                checkAll =  "<input type=\"checkbox\" id=\"selectAll\" value=\"SelectAll\" name=\"selectcheckbox\" onclick=\"javascript:selectAllCheckboxObjects(this.form,this.checked)\">" ;
            }
            headerProperties.put("VALUE",checkAll);
        }else if(columnalais.equals("USBExcludeDeviceDetails.ENCRYPT_OPTION")){
            String deviceName = request.getParameter("deviceName");
            // The header is cleared only when deviceName is present and is not DiskDrive; without
            // deviceName the parent's header stays.
            if(deviceName != null && !deviceName.equalsIgnoreCase("DiskDrive"))
            headerProperties.put("VALUE","");
        }else if(columnalais.equals("USBDivicesView.ENCRYPT_OPTION")){
            String usbDeviceIDStr = request.getParameter("usbDeviceID");
            // Without a usbDeviceID parameter the ID defaults to 1. A non-numeric value throws
            // NumberFormatException out of renderHeader.
            Integer usbDeviceID = 1;
            if(usbDeviceIDStr != null)
                usbDeviceID =  Integer.valueOf(usbDeviceIDStr);
            // The header is cleared unless the ID equals the one USBConfigUtil returns for
            // DiskDrive.
            if(!usbDeviceID.equals(USBConfigUtil.getInstance().getDeviceID("DiskDrive")))
            headerProperties.put("VALUE","");
        }
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try{
            // An exception in any branch below falls through to a second parent render in the
            // catch block, which resets the cell to the parent's output.
            super.renderCell(tableContext);
            HashMap columnProperties = tableContext.getRenderedAttributes();
            Object data = tableContext.getPropertyValue();
            String columnalais = tableContext.getPropertyName();
            HttpServletRequest srvRequest = tableContext.getRequest();
            String isExport = srvRequest.getParameter("isExport");
            if(columnalais.equals("DEVICE_INSTANCE_ID_CHECKBOX")){
                Object id = tableContext.getAssociatedPropertyValue("USBDeviceInstance.USB_DEVICE_ID");
                String resid = "";
                if(isExport==null){
                    // The checkbox value is the row's USB_DEVICE_ID; on export the cell is an
                    // empty string.
                    resid = "<input type=\"checkbox\" value=\""+id+"\" name=\"object_list\" onclick=\"javascript:selectObject(this.form,this.checked)\">";
                 }
                columnProperties.put("VALUE",resid);
            }else if(columnalais.equals("USBExcludeDeviceDetails.IS_DEVICE_INSTANCE")){
                Boolean cellValue = (Boolean) tableContext.getPropertyValue();
                String value =  I18N.getMsg("dc.conf.usbconf.vend_spec_inst");
                // A null or false flag keeps the vendor-specific label. True switches to the
                // device-specific label, or to the encrypted-device label when the instance ID is
                // the all-encrypted key.
                if(cellValue != null && cellValue){
                    value =  I18N.getMsg("dc.conf.usbconf.device_spec_inst");
                    Object dataInstanceID = tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.DEVICE_INSTANCE_ID");
                    String instanceID =  (String)dataInstanceID;
                    // A null instance ID with the flag set throws here and the cell falls back to
                    // the parent's rendering.
                    if(instanceID.equalsIgnoreCase("dc.config.usb.ALL_ENCRYPTED_DEVICE"))
                    value =  I18N.getMsg("dc.conf.usbconf.encrypted_device");
                }
                columnProperties.put("VALUE",value);
            }else if(columnalais.equals("USBDeviceInsToVendor.USB_DEVICE_VENDOR_ID")){
                String val = getDeviceInstance(tableContext);
                columnProperties.put("VALUE",val);
            }else if(columnalais.equals("USBVendorPolicyConfigRel.SECURE_USB_CONFIG_ID")){
                Object cellValue = tableContext.getPropertyValue();
                String value =  I18N.getMsg("dc.conf.usbconf.vend_all_inst");
                // A null config ID switches the label from the vendor all-instances message to the
                // device-instance message.
                if(cellValue == null)
                    value =  I18N.getMsg("desktopcentral.collection.config.usb.configuration.excludedevices.deviceIns");
                columnProperties.put("VALUE",value);
            }else if(columnalais.equals("Action")){
                Object cellValue = tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.ENCRYPT_OPTION");
                Integer encryptionType = (Integer)cellValue;
                
                Object id = tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.ID");
                
                String deviceInsID = (String) tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.DEVICE_INSTANCE_ID");
                // The instance ID goes through replaceEscapeChar before it is placed among the
                // quoted JavaScript arguments of the edit link.
                deviceInsID = USBConfigUtil.getInstance().replaceEscapeChar(deviceInsID);
                Object isDeviceIns = tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.IS_DEVICE_INSTANCE");
                // String concatenation turns a null ID, flag or encryption type into the text null
                // inside the call.
                String editImage = "<a href=# onclick=javascript:modifyExcludeDevice('"+id+"','"+deviceInsID+"','"+isDeviceIns+"','"+encryptionType+"') ><img src=/images/modify.png ></a>";
                String deleteImage = "<a href=# onclick=javascript:deleteExcludeDevice('"+id+"') ><img src=/images/delete.png ></a>";
                String value = editImage+"&nbsp;"+deleteImage;
                Object instanceIDObj = tableContext.getAssociatedPropertyValue("USBExcludeDeviceDetails.DEVICE_INSTANCE_ID");
                if(instanceIDObj != null){
                    String instanceID = (String) instanceIDObj;
                    // The all-encrypted-devices row shows only the delete link.
                    if(instanceID.equalsIgnoreCase("dc.config.usb.ALL_ENCRYPTED_DEVICE"))
                        value = deleteImage;

                }
                columnProperties.put("VALUE",value);
            }else if(columnalais.equals("USBExcludeDeviceDetails.ENCRYPT_OPTION")){
                String deviceName = srvRequest.getParameter("deviceName");
                if(deviceName != null && deviceName.equalsIgnoreCase("DiskDrive")){
                    Object cellValue = tableContext.getPropertyValue();
                    Integer encyptionType = (Integer) cellValue;
                    // An option of 2 or more shows Enabled and anything lower shows Disabled. A
                    // null option throws on unboxing and the fallback render is used.
                    if(encyptionType>=2){
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Enabled"));
                    }else{
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Disabled"));
                    }
                }else{
                    columnProperties.put("VALUE","");
                }
            }else if(columnalais.equals("USBExcludeDeviceDetails.DEVICE_INSTANCE_ID")){
                Object dataInstanceID = tableContext.getPropertyValue();
                String instanceID =  (String)dataInstanceID;
                // Only the all-encrypted key is localized, and other IDs keep the parent's
                // rendering. A null ID throws into the fallback.
                if(instanceID.equalsIgnoreCase("dc.config.usb.ALL_ENCRYPTED_DEVICE"))
                    columnProperties.put("VALUE",  I18N.getMsg(instanceID));
            }else if(columnalais.equals("USBDeviceInstance.DEVICE_INSTANCE_ID")){
                Object dataInstanceID = tableContext.getPropertyValue();
                String instanceID =  (String)dataInstanceID;
                if(instanceID.equalsIgnoreCase("dc.config.usb.ALL_ENCRYPTED_DEVICE"))
                    columnProperties.put("VALUE",  I18N.getMsg(instanceID));
            }else if(columnalais.equals("ENCRYPT_OPTION")){
                String deviceName = srvRequest.getParameter("deviceName");
                if(deviceName != null && deviceName.equalsIgnoreCase("DiskDrive")){
                    Object cellValue = tableContext.getPropertyValue();
                    Integer encryptionType = 0;
                    // The null check uses data, the property value read at the top, so a missing
                    // option counts as 0 and shows Disabled.
                    if(data != null)
                        encryptionType = (Integer)cellValue;
                    if(encryptionType>=2){
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Enabled"));
                    }else{
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Disabled"));
                    }
                }else{
                    columnProperties.put("VALUE","");
                }
            }else if(columnalais.equals("USBDivicesView.ENCRYPT_OPTION")){
                String usbDeviceIDStr = srvRequest.getParameter("usbDeviceID");
                Integer usbDeviceID = 1;
                if(usbDeviceIDStr != null)
                    usbDeviceID =  Integer.valueOf(usbDeviceIDStr);
                // Encryption status is shown only when usbDeviceID is 2. The option comes from the
                // device policy when no vendor policy config is linked, and from the vendor policy
                // otherwise; a missing option counts as 0.
                if(usbDeviceID.equals(2)){
                    Object deviceInstance = tableContext.getAssociatedPropertyValue("USBVendorPolicyConfigRel.SECURE_USB_CONFIG_ID");
                    Object encryptionData = null;
                    if(deviceInstance == null){
                        encryptionData = tableContext.getAssociatedPropertyValue("USBDevicePolicyConfigRel.ENCRYPT_OPTION");
                    }else{
                        encryptionData = tableContext.getAssociatedPropertyValue("USBVendorPolicyConfigRel.ENCRYPT_OPTION");
                    }
                    Integer encryptionType = 0;
                    if(encryptionData != null)
                        encryptionType = (Integer)encryptionData;
                    if(encryptionType>=2){
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Enabled"));
                    }else{
                        columnProperties.put("VALUE",I18N.getMsg("dc.common.Disabled"));
                    }
                }else{
                    columnProperties.put("VALUE","");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            try{
                super.renderCell(tableContext);
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the exclusion-type label followed by a hidden input named exclutionInsType_ plus the
     * device ID, whose value is vendor or instance. If anything throws, it re-renders through the
     * parent and returns '-', which the caller then writes into VALUE.
     */
    private String getDeviceInstance(TransformerContext tableContext) {
        try {
		Object cellValue = tableContext.getPropertyValue();
                Object id = tableContext.getAssociatedPropertyValue("USBDeviceInstance.USB_DEVICE_ID");
		String value =  I18N.getMsg("dc.conf.usbconf.vend_spec_inst");
                String exclutionInsType = "<input type=hidden name=exclutionInsType_"+id+" checked id=exclutionInsType_"+id+" value=vendor  />";
                value+=exclutionInsType;
		// A null vendor ID replaces both the label and the hidden vendor input with the instance
		// variants. The encrypted-device label is used instead when the instance ID is the
		// all-encrypted key.
		if (cellValue == null) {
			value =  I18N.getMsg("dc.conf.usbconf.device_spec_inst")+"<input type=hidden name=exclutionInsType_"+id+"  id=exclutionInsType_"+id+" value=instance />";
                        Object instanceIDObj = tableContext.getAssociatedPropertyValue("USBDeviceInstance.DEVICE_INSTANCE_ID");
                        if(instanceIDObj != null){
                            String instanceID =  (String)instanceIDObj;
                            if(instanceID.equalsIgnoreCase("dc.config.usb.ALL_ENCRYPTED_DEVICE"))
                                value =  I18N.getMsg("dc.conf.usbconf.encrypted_device")+"<input type=hidden name=exclutionInsType_"+id+"  id=exclutionInsType_"+id+" value=instance />";
                        }
		}
		return value;
        } catch (Exception e) {
                e.printStackTrace();
		 try{
                super.renderCell(tableContext);
		}catch(Exception e1){
                e1.printStackTrace();
		}
		return "-";
	}
    }

   
}
