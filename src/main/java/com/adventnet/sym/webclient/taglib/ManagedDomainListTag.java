/*
 * JSP tag that renders the AD-managed domain names as checkboxes, three per table row, each
 * calling selectDomain when clicked. doEndTag builds the whole HTML string, logs it at FINEST and
 * writes it after the body. escapeHtml encodes each name before it goes into both the value
 * attribute and the label.
 */
package com.adventnet.sym.webclient.taglib;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.SoMUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class ManagedDomainListTag extends TagSupport {
    
    static String className = ManagedDomainListTag.class.getName();
    static Logger out = Logger.getLogger(className);
    
    private String html="";
    
    public int doStartTag() throws JspTagException {
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {
        try {
            List domainList = SoMUtil.getInstance().getADManagedDomainNames();
            int actualDomainList = 0;
            // A null list is treated as empty and shows the no-domains message.
            if(domainList != null) actualDomainList = domainList.size();
            String html= "<div style=\"text-align:justify; font-size:12px; font-family:Verdana, Arial, Helvetica, sans-serif;\">";
            if(actualDomainList==0){
                html += I18N.getMsg("dc.som.allSoMComputers.No_DomainsAvailable", new Object[0]);
            }
            else {
                // count cycles 0, 1, 2: a table opens at 0 and closes at 2 or at the last item.
                // Example with 4 domains: items 0 to 2 fill the first table, and item 3 opens a
                // second table that closes at once because it is last.
                int count = 0;
                for(int i=0; i<actualDomainList; i++) {
                    if(count == 0)
                        html += "<table border=\"0\" class=\"bodytext\" cellspacing=\"0\" cellpadding=\"10\" width=\"60%\"><tr>";
                    String value = (String)domainList.get(i);
                    // Null or empty names are skipped but still advance count, so a row may hold
                    // fewer than three boxes.
                    if(value != null && !value.equals("")) {
                        html += getCheckBox(value);
                    }
                    if((count==2) || (i==actualDomainList-1)) {
                        html += "</tr></table>";
                    }
                    count = count + 1;
                    if(count==3)
                        count = 0;
                }
           }
           out.log(Level.FINEST,"HTML got from domain filter tag : "+html);
           pageContext.getOut().write(html);
           return EVAL_PAGE;
      } catch (Exception exp) {
            out.log(Level.SEVERE,"Exception while getting domain filter tag : ",exp);
            // The exception is logged with its stack, then rethrown with only its text in the
            // message.
            throw new JspTagException("Exception while getting domain filter tag : " + exp);
     }         
    }
    private String getCheckBox(String value) {
        String encodedValue = escapeHtml(value);
        String checkbox = "<td  nowrap width=\"15%\" nowrap><input type=\"checkbox\" name=\"domainName\" value=\""+encodedValue+"\" onClick=\"javascript:selectDomain()\" >"+encodedValue+"&nbsp;&nbsp;</td>";
        return checkbox;
    }

    /**
     * Replaces the five HTML-special characters with entities, so quotes and angle brackets in a
     * name appear as text instead of ending the attribute or opening a tag.
     */
    private String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
   
}
