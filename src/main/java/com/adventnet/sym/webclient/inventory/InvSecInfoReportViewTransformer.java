/*
 * Turns raw security inventory values into display text for a report table. TPM flags become
 * localized Yes, No or Unknown, and BitLocker recovery keys are decrypted and, outside exports,
 * wrapped with a copy-to-clipboard control. Remaining text columns get a status icon chosen from
 * their value. renderCell calls the parent first and then overwrites the VALUE entry of the
 * rendered attributes. An absent isExport parameter means browser view, where icons and markup are
 * added. Any exception is logged and leaves the cell as rendered up to that point.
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

/**
 * Transformer for the security info report view.
 */
public class InvSecInfoReportViewTransformer extends RolecheckerTransformer {
    private static String className = InvSecInfoReportViewTransformer.class.getName();
    private static Logger logger = Logger.getLogger(className);
    /**
     * Passed as the second argument to the crypto API's decrypt for each half of a stored recovery
     * key.
     */
    public static final int CRED_ENC_POCO = 8; 

    /**
     * Adds nothing to the parent's header rendering.
     */
    @Override

    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
    }//end of renderHeader()

    @Override
    public void renderCell(TransformerContext tableContext) {
            try {
                super.renderCell(tableContext);
                HttpServletRequest request = tableContext.getRequest();
                HashMap columnProperties = tableContext.getRenderedAttributes();
                String columnAlias = tableContext.getPropertyName();
                String isExport = request.getParameter("isExport"); // no i18n
                
                // The three TPM flags arrive as Integer: 1 gives Yes, 0 gives No, and any other
                // number gives Unknown, all localized. A null value fails on unboxing in the
                // comparison, and the catch below leaves the parent's rendering.
                if ("InvTPM.IS_ACTIVATED".equalsIgnoreCase(columnAlias) || "InvTPM.IS_ENABLED".equalsIgnoreCase(columnAlias) || "InvTPM.IS_OWNED".equalsIgnoreCase(columnAlias)) {
                    Integer value = (Integer) tableContext.getPropertyValue();
                    String statusStr = "dc.common.UNKNOWN";
                    if (value == 1) {
                            statusStr = "dc.common.YES";
                    } else if (value == 0) {
                            statusStr = "dc.common.NO";
                    }
                    statusStr = I18N.getMsg(statusStr);
                    columnProperties.put("VALUE", statusStr); //No i18N 
                }else if("InvBitlockerRecoveryKey.RECOVERY_KEY".equalsIgnoreCase(columnAlias)) {
                    String value = (String) tableContext.getPropertyValue();
                    // A stored key of two encrypted parts joined by one hyphen, like A-B, is shown
                    // as decrypt(A) followed directly by decrypt(B) with no separator. A value
                    // that splits into any other number of parts is shown as stored.
                    String[] reoveryKeySlpit = value.split("-");
                    if(reoveryKeySlpit.length == 2) {
                        value = ApiFactoryProvider.getCryptoAPI().decrypt(reoveryKeySlpit[0], CRED_ENC_POCO);
                        value += ApiFactoryProvider.getCryptoAPI().decrypt(reoveryKeySlpit[1], CRED_ENC_POCO);
                    }
                    String html = value;
                    // Only the browser view gets the markup, with the key placed as is into the
                    // copyTextToClipboard argument; exports receive the plain key.
                    if(isExport == null) {
                        html = "<div class=\"recoveryKeyRow\"  >"+ value +"<div class=\"tooltip\"><img onclick=\"copyTextToClipboard('"+value+"',this)\" class=\"copyText\" src=\"../images/copy_1.png\" alt=\"\" style=\"border: none;height:15px;display:none\" border=\"0\" /><span class=\"tooltiptext\">Copy</span></div></div>";
                    }
                    columnProperties.put("VALUE", html);
                }else{
                    // Every other column is read as a String and gets an icon only in browser
                    // view; with no matching rule the text is shown unchanged.
                    String value = (String) tableContext.getPropertyValue();
                    String img = "";
                    if(isExport == null) {
                    // For these protection columns, Enabled in any case gets the on icon, -- gets
                    // none, and any other text gets the off icon.
                    if ("InvAntivirusStatus.PROTECTION_STATUS".equalsIgnoreCase(columnAlias) || "InvBitlockerStatus.PROTECTION_STATUS".equalsIgnoreCase(columnAlias) || "InvFirewallStatus.PROTECTION_STATUS".equalsIgnoreCase(columnAlias) || 
                            "InvWindowsFirewallStatus.STANDARD_PROFILE_STATUS".equalsIgnoreCase(columnAlias) || "InvWindowsFirewallStatus.DOMAIN_PROFILE_STATUS".equalsIgnoreCase(columnAlias) || "InvWindowsFirewallStatus.PUBLIC_PROFILE_STATUS".equalsIgnoreCase(columnAlias)) {
                        if(value.equalsIgnoreCase("Enabled")){
                            img = "/images/SecurityCompliance/protection_on.png";
                        }else if(!(value.equals("--"))){
                            img = "/images/SecurityCompliance/protection_off.png";
                        }
                    }
                    // Up to date gets the up-to-date icon; any other text except -- gets the
                    // out-of-date icon.
                    if ("InvAntivirusStatus.LICENSE_STATUS".equalsIgnoreCase(columnAlias)) {
                        if(value.equalsIgnoreCase("Up to date")){
                            img = "/images/SecurityCompliance/uptodate.png";
                        }else if(!(value.equals("--"))){
                            img = "/images/SecurityCompliance/outofdate.png";
                        }
                    }
                    // Unlike the protection columns, encryption and lock status get an icon only
                    // for the two listed values; any other text stays plain.
                    if("InvBitlockerStatus.ENCRYPTION_STATUS".equalsIgnoreCase(columnAlias)){
                        if(value.equalsIgnoreCase("Fully Encrypted")){
                            img = "/images/SecurityCompliance/fully_encrypted.png";
                        }else if(value.equalsIgnoreCase("Fully Decrypted")){
                            img = "/images/SecurityCompliance/fully_decrypted.png";
                        }
                    }
                    if("InvBitlockerStatus.LOCK_STATUS".equalsIgnoreCase(columnAlias)){
                        if(value.equalsIgnoreCase("Unlocked")){
                            img = "/images/SecurityCompliance/unlocked.png";
                        }else if(value.equalsIgnoreCase("Locked")){
                            img = "/images/SecurityCompliance/locked.png";
                        }
                    }
                    // The key icon needs the same row's BitLocker protection status to be Enabled
                    // and a method other than None or --. A null protection status throws and is
                    // caught below.
                    if("InvBitlockerStatus.ENCRYPTION_METHOD".equalsIgnoreCase(columnAlias)){
                        String bitlockerEnabled = (String) tableContext.getAssociatedPropertyValue("InvBitlockerStatus.PROTECTION_STATUS");
                        if(bitlockerEnabled.equalsIgnoreCase("Enabled")){
                            if(!(value.equalsIgnoreCase("None") || value.equals("--"))){
                                img = "/images/SecurityCompliance/key.png";
                            }
                        }
                    }
                    if("InvMacFileVaultStatus.FILEVAULT_STATUS".equalsIgnoreCase(columnAlias)){
                        if(value.equalsIgnoreCase("Enabled")){
                            img = "/images/SecurityCompliance/protection_on.png";
                        }else if(value.equalsIgnoreCase("Disabled")){
                            img = "/images/SecurityCompliance/protection_off.png";
                        }
                    }
                    // Both FileVault key columns use Set for the on icon and Not Set for the off
                    // icon.
                    if("InvMacFileVaultStatus.HAS_PRIVATE_KEY".equalsIgnoreCase(columnAlias)){
                        if(value.equalsIgnoreCase("Set")){
                            img = "/images/SecurityCompliance/protection_on.png";
                        }else if(value.equalsIgnoreCase("Not Set")){
                            img = "/images/SecurityCompliance/protection_off.png";
                        }
                    }
                    if("InvMacFileVaultStatus.HAS_INSTITUTIONAL_KEY".equalsIgnoreCase(columnAlias)){
                        if(value.equalsIgnoreCase("Set")){
                            img = "/images/SecurityCompliance/protection_on.png";
                        }else if(value.equalsIgnoreCase("Not Set")){
                            img = "/images/SecurityCompliance/protection_off.png";
                        }
                    }
                    // img still refers to the initial empty literal only when no rule picked an
                    // icon, since every match assigns a different literal. A match prepends the
                    // icon with a non-breaking space, e.g. Enabled becomes the protection_on image
                    // followed by Enabled.
                    if(img != ""){
                        String disPlayValue = "<img src='"+img+"' class='status' style='width: 13px; vertical-align: middle; padding-bottom: 3px;'>&nbsp;"+value;
                        columnProperties.put("VALUE", disPlayValue);
                    }else {
                        columnProperties.put("VALUE", value);
                    }
                }
                }
            }
            catch (Exception e) {
                // Logged with the stack trace; no placeholder is written, so the cell keeps what
                // was rendered before the failure.
                logger.log(Level.WARNING,"InvSecInfoReportViewTransformer -> Exception :  ", e);
            }
        }
}
