/*
 * JSP tag that writes a localized notice explaining why no managed computers are shown, choosing
 * the text by deployment mode. For MSP setups with a selected customer, it separates having no
 * branch agents, which gets a create link carrying that customer ID, from having agents. With no
 * customer selected, it checks first for any customers, then for any branches across all
 * customers. Non-MSP setups get a single no-domain message, and the tag body is included unchanged
 * before doEndTag appends the notice.
 */
package com.adventnet.sym.webclient.taglib;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.common.ProductUrlLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class ManagedDomainDetailsMessageTag extends TagSupport
{
    public int doStartTag() throws JspTagException {
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException {
        try {
            // isMSP is unboxed by the if test, so a null result ends in the generic
            // JspTagException below.
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            final Locale locale = pageContext.getRequest().getLocale();
            if (isMSP) {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                // A non-null customer ID means one customer is in scope, so branches are fetched
                // for that customer only.
                if (customerId != null) 
                {
                    BranchOfficeConf branchOffceObj = new BranchOfficeConf();
                    ArrayList branchNameList = branchOffceObj.getAllBranches(customerId);
                    // An empty branch list means no agent exists yet; the link carries
                    // customerIDSelected so the setup page opens for that customer.
                    if (branchNameList.size() == 0) {
                        String Have_To_Create_Agent = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Have_To_Create_Agent", new Object[0]);
                        String Create_Now = I18N.getMsg("desktopcentral.common.Create_Now", new Object[0]);
                        pageContext.getOut().write("<span class=\"bodyboldgreenbig\" style=\"line-height:20px;\">&nbsp;"+Have_To_Create_Agent+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\">&nbsp; <a href=\"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges&customerIDSelected="+customerId+"\" class=\"bodytext\">"+Create_Now+"</a></span>");
                    }
                    else {
                        // The dcUrl value fills the message's placeholder.
                        String No_Computer_Is_Managed = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed", new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")});
                        pageContext.getOut().write("<span class=\"bodyboldgreenbig\" style=\"line-height:20px;\">&nbsp;"+No_Computer_Is_Managed+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\"></span>");
                    }
                }
                else {
                    // Both lookups run before the checks; the branch list here spans all
                    // customers.
                    Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomers();
                    BranchOfficeConf branchOffceObj = new BranchOfficeConf();
                    ArrayList branchNameList = branchOffceObj.getAllBranches();
                    // The customer check comes first, so the add-customer link wins over the
                    // create-agent link.
                    if (customerIDs.length == 0) {
                        String No_Customer_Is_Managed = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Customer_Is_Managed", new Object[0]);
                        // This lookup passes the locale and a null as message arguments, unlike
                        // the no-argument lookups above.
                        String add_Cust = I18N.getMsg("dc.msp.common.ADD_CUST", new Object[] { locale, null });
                        pageContext.getOut().write("<span class=\"bodyboldgreenbig\" style=\"line-height:20px;\">&nbsp;"+No_Customer_Is_Managed+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\">&nbsp; <a href=\"/cmInfo.do?actionToCall=addCustomer\" class=\"bodytext\">"+add_Cust+"</a></span>");
                    }
                    else if (branchNameList.size() == 0) {
                        String Have_To_Create_Agent_Common = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Have_To_Create_Agent_Common", new Object[0]);
                        String Create_Now = I18N.getMsg("desktopcentral.common.Create_Now", new Object[] { locale, null });
                        pageContext.getOut().write("<span class=\"bodyboldgreenbig\" style=\"line-height:20px;\">&nbsp;"+Have_To_Create_Agent_Common+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\">&nbsp; <a href=\"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges\" class=\"bodytext\">"+Create_Now+"</a></span>");
                    }
                    else {
                        String No_Computer_Is_Managed_Common = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed_Common", new Object[] { ProductUrlLoader.getInstance().getValue("dcUrl") });
                        pageContext.getOut().write("<span class=\"bodyboldgreenbig\" style=\"line-height:20px;\">&nbsp;"+No_Computer_Is_Managed_Common+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\"></span>");
                    }
                }
            }
            else {
                pageContext.getOut().write(I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_domain_configured", new Object[0]));
            }
            // 6 is Tag.EVAL_PAGE, so the rest of the JSP is processed.
            return 6;
        }
        catch (IOException ex) {
            // Both catch blocks throw the same message and drop the cause.
            throw new JspTagException("ManagedDomainDetailsMessage tag could not write to JSP out");
        }
        catch (Exception e) {
            throw new JspTagException("ManagedDomainDetailsMessage tag could not write to JSP out");
        }
    }
}
