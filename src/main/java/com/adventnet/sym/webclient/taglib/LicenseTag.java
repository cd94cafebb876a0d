/*
 * Conditional JSP tag that decides whether content is shown for the session's product edition.
 * With moduleName set, Standard hides the patch and inventory modules, and hides softwareinstall
 * when SoftwarePackage is "false". Professional hides wmischeduler. Without a module, configID
 * decides: some IDs are hidden for Standard or when software packages are off.
 */
package com.adventnet.sym.webclient.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.jstl.core.ConditionalTagSupport;

public class LicenseTag extends ConditionalTagSupport {

    private String moduleName;
    private Integer configID;

    public LicenseTag() {
        super();
        init();
    }

    public void release() {
        super.release();
        init();
    }

    protected boolean condition() throws JspTagException {
        try {
            
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            HttpSession session = request.getSession();
            String licenseType = (String) session.getAttribute("licenseType");
            String productType = (String) session.getAttribute("productType");
            String swPackage = (String) session.getAttribute("SoftwarePackage");

            // No product type in the session means no restriction, so everything is shown.
            if(productType == null){
                return true;
            }
            
            // moduleName takes precedence: once it is set, configID is never consulted.
            if(moduleName != null) {
            
                if(productType.equals("Standard") && (moduleName.equalsIgnoreCase("patch"))) {
                    return false;
                }
                if(productType.equals("Standard") && (moduleName.equalsIgnoreCase("inventory"))) {
                    return false;
                }                
                if(productType.equals("Standard") && (moduleName.equalsIgnoreCase("softwareinstall"))) {
                    if(swPackage != null && swPackage.equalsIgnoreCase("false")){
                        return false;
                    }
                } 
                if(productType.equals("Professional") && (moduleName.equalsIgnoreCase("wmischeduler"))) {
                    return false;
                }
                return true;
            }

            // Professional and Patch (exact case), and Enterprise and UEM (any case), show every
            // configID.
            if (productType.equals("Professional") || productType.equalsIgnoreCase("Enterprise")|| productType.equalsIgnoreCase("UEM") || productType.equals("Patch")) { 
                return true;
            }
            
            if((configID == null)){
                return true;
            }
            
            // Reached only with a non-null configID; with no SoftwarePackage attribute, ID 124 is
            // shown at once, skipping the Standard list below.
            if((swPackage == null) && (configID != null)){
                
                if(configID.intValue() == 124){
                    return true;
                }
            }
              
            // An explicit "false" hides ID 124. Example: Standard, SoftwarePackage "false",
            // configID 152 passes these checks and is then hidden by the Standard list.
            if((swPackage != null) && swPackage.equals("false")){
                
                if(configID.intValue() == 124){
                    return false;   
                }
            }
            
            if(productType.equals("Standard") && ((configID.intValue() == 151) || (configID.intValue() == 401) || (configID.intValue() == 153) || (configID.intValue() == 152) || (configID.intValue() == 800))) {
                    return false;
                }
            
            return true;
        
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new JspTagException("Exception occured while processing authorization view");
        }
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    
    public void setConfigID(Integer configID) {
            this.configID = configID;
        }

    private void init() {
        this.moduleName = null;
        this.configID = null;
    }
}
