/*
 * Conditional JSP tag that shows its body only when the viewer's role matches roleName. When a
 * collection ID is set, it also shows the body to a viewer who owns that collection. The viewer's
 * role is cached in the session after the first lookup. init clears both attributes on
 * construction and release, so a pooled instance carries nothing over.
 */
package com.adventnet.sym.webclient.taglib;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.jstl.core.ConditionalTagSupport;

public class AccessTag extends ConditionalTagSupport {
    private Long id;    
     
    private String roleName;

    public AccessTag() {
        init();
    }

    public void release() {
        super.release();
        init();
    }

    protected boolean condition() throws JspTagException {
        try {
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            HttpSession session = request.getSession();
            // Cached role from the session; on a miss it is looked up by login ID and stored, so
            // later tags skip the lookup.
            String logonUserRole  = (String) session.getAttribute("roleName");            
            String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
            String ownerName = null;
            if(logonUserRole == null){
               Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); 
               logonUserRole = DCCoreUserHandler.getRoleForUser(loginId);
               session.setAttribute("roleName",logonUserRole);
            }    
            if(id != null) {
                ownerName = DCUserAuditUtil.getInstance().getOwnerForCollection(id);
            }
            // With a collection ID whose owner was found, owning the collection is enough even
            // without the role.
            if( (logonUserRole != null) && (roleName!=null) && (id!= null) && (ownerName!=null) ){
                if(loginUserName.equals(ownerName) || logonUserRole.equals(roleName)) {
                    return true;
                }
                else
                    return false;
            }
            
            // Without a collection ID only the role counts. If no owner is found for a given ID,
            // or roleName is unset, control reaches the final false.
            if((logonUserRole != null) && (roleName!=null) && (id==null))
            {
                if(logonUserRole.equals(roleName))
                    return true;
                else
                    return false;
            }
        } catch (Exception ex) {
            // Any failure, including lookup errors, becomes a JspTagException and the original
            // exception is not attached.
            throw new JspTagException("Exception occured while processing authorization view");
        }
        return false;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    
    public void setCollectionID(Long collectionID) {
        this.id = collectionID;
    }
    private void init() {
        this.roleName = null;
        this.id = null;
    }
}
