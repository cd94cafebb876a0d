/*
 * Writes, at the end of a JSP tag, an HTML notice that no computers are managed yet, with links
 * that depend on the deployment mode. In MSP mode the notice depends on whether a customer is
 * selected and whether any customers or remote offices exist. Otherwise, when the framework's
 * isSAS flag is set, it lists the remote offices mapped to the logged-in user as agent download
 * links. In any other case it shows fixed links to add computers or a remote office. The two
 * static escape helpers encode office names before they go into HTML text, attributes and
 * JavaScript string literals.
 */
package com.adventnet.sym.webclient.taglib;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.admin.som.BranchOfficeConf;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class SoMMessageTag extends TagSupport
{
    /**
     * Process the start tag.
     *
     */
    public int doStartTag() throws JspTagException
    {
        // Body content passes through unchanged; all of the notice's markup is written in
        // doEndTag, after the body.
        return EVAL_BODY_INCLUDE;
    }


    /**
     * Process the end tag.
     *
     * @return always EVAL_PAGE
     *
     * @exception JspTagException if the JSP output could not be written
     */
    public int doEndTag() throws JspTagException
    {
        Long customerID=null;
        try{
        	// The MSP flag splits the output into the per-customer and all-customer messages below
        	// and the non-MSP messages in the outer else.
        	Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            pageContext.getRequest().getLocale();
        	if(isMSP) {
        		// A non-null ID means one customer is selected; null means the all-customers view
        		// handled in the else branch.
        		customerID = CustomerInfoUtil.getInstance().getCustomerId();
        		if(customerID != null ) {
        		    // An empty branch list for this customer leads to the create-remote-office
        		    // prompt, whose link carries the customer, e.g. ID 42 gives
        		    // customerIDSelected=42.
        		    ArrayList branchNameList = new BranchOfficeConf().getAllBranches(customerID);
        		    if(branchNameList.size()==0){
        		    	String haveToCreateAgentMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Have_To_Create_Agent",new Object[]{});
        		    	String createNowMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Create_RO",
        		    	                                                    new Object[]{"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges&customerIDSelected="+customerID});
        		    	pageContext.getOut().write("<div  style=\"padding: 3px 0px 3px 8px;\">"+haveToCreateAgentMsg+"</div>" +
        		    	       "<div class=\"bodytext\" style=\"padding-bottom: 3px; padding-left: 8px; padding-top:3px;\">"+createNowMsg+"</div>");
        		    	
        		    }
        		    else {
        		    	// The configured dcUrl value is passed as the single argument of the
        		    	// localized message.
        		    	String noComputerManagedMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed",new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")});
        		    	pageContext.getOut().write("<div style=\"padding: 3px 0px 3px 8px;\">Install Agent to Manage the Computers</div>" +
        		                               "<div class=\"bodytext\" style=\"padding-bottom: 3px; padding-left: 8px; padding-top:3px;\">"+noComputerManagedMsg+"</div>");
        		    }
        		}
        		else {
        			Long customerIDs[] = CustomerInfoUtil.getInstance().getCustomers();
        			ArrayList branchNameList = new BranchOfficeConf().getAllBranches();
        			
        			// Customers are checked before branches, so with no customers the add-customer
        			// prompt is shown even when the branch list is also empty.
        			if(customerIDs.length==0){
        			    String noCustomerManagedMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Customer_Is_Managed",new Object[]{});
        			    String addCustomerMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.addCustomer",new Object[]{"/cmInfo.do?actionToCall=addCustomer"});
        			    pageContext.getOut().write("<div style=\"padding: 3px 0px 3px 8px;\">"+noCustomerManagedMsg+"</div>" +
        			               "<div class=\"bodytext\" style=\"padding-bottom: 3px; padding-left: 8px; padding-top:3px;\">"+addCustomerMsg+"</div>");
        			}
        			else if(branchNameList.size()==0){
		    	    	// Same create link as the per-customer case but without
		    	    	// customerIDSelected, because no customer is chosen.
		    	    	String haveToCreateAgentCommonMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Have_To_Create_Agent_Common",new Object[]{});
		    	    	String createNowMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.Create_RO",
		    	                                                    new Object[]{"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges"});
		    	    	pageContext.getOut().write("<div  style=\"padding: 3px 0px 3px 8px;\">"+haveToCreateAgentCommonMsg+"</div>" +
		    	    	       "<div class=\"bodytext\" style=\"padding-bottom: 3px; padding-left: 8px; padding-top:3px;\">"+createNowMsg+"</div>");
		    	    	
		    	    }else{
                        String noComputerManagedCommonMsg = I18N.getMsg("desktopcentral.webclient.taglib.SoMMessageTag.No_Computer_Is_Managed_Common",new Object[]{ProductUrlLoader.getInstance().getValue("dcUrl")});
                        pageContext.getOut().write("<div  style=\"padding: 3px 0px 3px 8px;\">Install Agent to Manage the Computers</div>" +
                                                   "<div class=\"bodytext\" style=\"padding-bottom: 3px; padding-left: 8px; padding-top:3px;\">"+noComputerManagedCommonMsg+"</div>");
		    	    }
        		}
        	}
        	else{

                // Used only to log failures inside the SAS branch below.
                Logger somLogger = Logger.getLogger("SoMLogger");

                // The fully qualified framework class is used here because the imported
                // CustomerInfoUtil is a different class.
                if (com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.isSAS) {
                    String message = "", title = "";
                    try {
                        BranchOfficeConf branchOfficeObj = new BranchOfficeConf();
                        // isBOCreated returns a String; only the exact value "false" shows the
                        // add-remote-office prompt, and any other value builds the office list.
                        if (branchOfficeObj.isBOCreated().equals("false")) { // No RO Created
                            message = I18N.getMsg("dc.ro.Remote_Offices_Not_Added.content1", new Object[]{}) + "<a style=\"margin:3px; margin-left:2px;\" href=\"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges&tab=computer\" class=\"bodytext\">&nbsp;&nbsp;" + I18N.getMsg("desktopcentral.common.addremoteoffice", new Object[]{}) + "</a>";
                            pageContext.getOut().write("<span  style=\"font-size:15px;margin-left:13px;\">&nbsp;" + I18N.getMsg("dc.ro.Remote_Offices_Not_Added.title", new Object[]{}) + "</span><br><div style=\"font-size:13px;margin-left:18px;margin-top:8px;color:#000\">" + message + "</div>");
                        } else {  //ROs created, show the list
                            String ROList = "", msg2 = "", tooltip = "", agentimg = "";
                            // Only offices mapped to the current login ID are listed, not all
                            // offices.
                            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                            List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);
                            String hRefLink = "";
                            // With a null mapping, ROList, msg2 and hRefLink stay empty, so the
                            // download link's href holds only spaces and no list is written.
                            if (branchNameList != null) {
                                Long roID = 0L;
                                String roName = "";
                                // Each entry is a Hashtable carrying REMOTE_OFF_ID,
                                // REMOTE_OFF_NAME and a Boolean hasDS; hasDS picks the tooltip and
                                // the icon.
                                for (int i = 0; i < ((ArrayList) branchNameList).size(); i++) {
                                    Hashtable hashtable = (Hashtable) ((ArrayList) branchNameList).get(i);
                                    roID = (Long) hashtable.get("REMOTE_OFF_ID");
                                    roName = (String) hashtable.get("REMOTE_OFF_NAME");
                                    if ((Boolean) hashtable.get("hasDS")) {
                                        tooltip = I18N.getMsg("dc.admin.RO.Download_Wan_agent_n_DS", new Object[]{});
                                        agentimg = "/images/hasdsagent.gif";
                                    } else {
                                        tooltip = I18N.getMsg("dc.admin.RO.Download_Wan_agent", new Object[]{});
                                        agentimg = "/images/nodsagent.gif";
                                    }
                                    ROList += "<li style=\"padding:5px 0px;\" id=\"" + escapeHtml(roName) + "_row\"><a href=\"javascript:void(0);\" onclick=\"javascript:downloadAgent(" + roID + ",'" + escapeJsString(roName) + "');\" title=\"" + tooltip + "\"><img src=" + agentimg + " style=\"display:inline-flex;\" height=\"7\" width=\"7\" align=\"absmiddle\">&nbsp;&nbsp;" + escapeHtml(roName) + "</a>" + "</li>";
                                }
                                // The list is emitted hidden (display:none) and absolutely
                                // positioned, so it takes no space until page script shows it.
                                msg2 = "<div id=\"ROList\" class=\"cascadesidebar\" style=\"margin-left:405px;position:absolute;display:none\">\n" +
                                        "<ul style=\"min-width:150px;\" id=\"agentLocationTable\">\n" + ROList + "</ul></div>";
                                // After the loop, roID and roName hold the last entry, which with
                                // exactly one mapping is the only office, so the link starts that
                                // download directly; zero or several mappings fall to the picker.
                                if (branchNameList.size() == 1) { //if only one RO is mapped
                                    hRefLink = "javascript:downloadAgent(" + roID + ",' " + escapeJsString(roName) + "')";
                                } else {  //otherwise let the user pick from the list
                                    hRefLink = "javascript:showBranchesList_msgbox('downloadDS')";
                                }
                            }
                            // hRefLink is placed between spaces inside the href value.
                            String msg = "<div style=\"margin:5px 0px 0px 8px;line-height:17px;\">&nbsp;&nbsp;&nbsp;<span>" + I18N.getMsg("dc.common.msg.agent_not_installed.content1", new Object[]{}) + "</span>&nbsp;&nbsp;<a id=\"downloadDS\"  href = \" " + hRefLink + " \"; style=\"margin:3px 0px 0px 2px;color:#0669ac !important\" >" + I18N.getMsg("dc.common.DOWNLOAD_AGENT", new Object[]{}) + "</a><a href=\"/agentDeployment.do?actionToCall=showDSDeploymentHelp\" target=\"_blank\" ><img src=\"images/help_small.gif\" style=\"display:inline-block;\" align=\"absmiddle\"></a></div>";
                            title = I18N.getMsg("dc.common.msg.agent_not_installed.title", new Object[]{});
                            // Title, message and hidden list are written in one call, so the list
                            // always follows the download link in the output.
                            pageContext.getOut().write("<span  style=\"font-size:16px;margin-left:13px;\">&nbsp;" + title + "</span><br><span style=\"font-size:13px;margin-left:20px;color:#000\">" + msg + msg2 + "</span>");
                        }
                    } catch(Exception e){
                        // Failures in the SAS branch are logged and swallowed here, so nothing is
                        // written for this case and the outer catches are not reached.
                        somLogger.log(Level.WARNING, "Exception in SoMMsgHandler...............",e);
                    }
               } else {
                    // Neither MSP nor SAS: a fixed notice with links to add computers and to add a
                    // remote office.
                    pageContext.getOut().write("<span  style=\"line-height:20px;\">&nbsp;"+I18N.getMsg("desktopcentral.common.No_Computers_Managed",new Object[]{})+"</span><br><span class=\"bodytext\" style=\"line-height:30px;\">&nbsp;<a href=\"/som.do?actionToCall=showManagedComputers&isAddComputers=true\" class=\"bodytext\">"+I18N.getMsg("desktopcentral.admin.som.addBranchOffice.add_computers",new Object[]{})+"</a>  | <a href=\"/branchOfficeConf.do?actionToCall=showMSIPropertyChanges\" class=\"bodytext\">"+I18N.getMsg("desktopcentral.common.addremoteoffice",new Object[]{})+"</a></span>");
	            }

        	}
        }
        catch (IOException ex) {
            // Write failures reach the JSP engine as a JspTagException; the original exception is
            // not attached.
            throw new JspTagException("SoMMessage tag could not write to JSP out");
        }
        catch(Exception ee){
            // Any other failure is only printed, and the page still continues through EVAL_PAGE
            // below.
            ee.printStackTrace();
        }

        return EVAL_PAGE;
    }

    /**
     * Replaces the five HTML-special characters with entities so the value cannot end a
     * double-quoted attribute or open a tag; String.valueOf turns null into the text "null".
     */
    private static String escapeHtml(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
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

    private static String escapeJsString(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
