/*
 * Conditional JSP tag that shows its body when the session's sdpLoginEnabled flag equals the
 * isSDPLogin attribute; a missing flag counts as false.
 */
package com.adventnet.sym.webclient.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.jstl.core.ConditionalTagSupport;

public class DCSDPTag extends ConditionalTagSupport{
    private Boolean isSDPLogin;
    
    public DCSDPTag(){
        init();
    }
    
    public void release(){
        super.release();
        init();
    }
    
    protected boolean condition() throws JspTagException{
        Boolean returnValue = false;
        try{
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            HttpSession session = request.getSession();
            String integrationMode  = (String)session.getAttribute("sdpLoginEnabled");
            if(integrationMode == null){
                 integrationMode = "false";
            }
          
            // Boolean.valueOf gives true only for "true", ignoring case. If isSDPLogin is unset,
            // equals against null is false, so the body stays hidden whatever the session holds.
            if( (integrationMode != null) && (Boolean.valueOf(integrationMode).equals(isSDPLogin)))
                returnValue = true;
      }catch(Exception ex){
        System.out.println("Exception!");
        throw new JspTagException("Exception occured while checking whether is SDP Integration Mode is enabled or not.");
      }
      return returnValue;
    }
    
    public void setIsSDPLogin(Boolean isSDPLogin){
        this.isSDPLogin = isSDPLogin;
    }
    
    private void init(){
        isSDPLogin = null;
    }

}
