/*
 * Supplies SQL fragments for the variables of a SQL-backed view. For "ID_JOIN" it returns a join
 * on UserResourceMapping for users without the "All_Managed_Computer" role, or an empty string
 * otherwise. For "SCRITERIA" on the USB summary view it ANDs together customer, date-range,
 * domain, custom-group and per-user conditions, then joins the result with the superclass's own
 * criterion. Any other variable, and any other view, gets back the superclass value unchanged.
 */
package com.adventnet.sym.webclient.usb;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class USBReportTRAction extends DCSqlViewController {
    private static Logger logger = Logger.getLogger("USBReportLogger");    
    
    @Override
    public String getVariableValue(ViewContext viewCtx,String variableName){
        String crit=super.getVariableValue(viewCtx,variableName);
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        // scrit keeps the superclass value, and crit is cleared so the conditions are built from
        // scratch.
        String scrit=crit;
        crit="";
		if(variableName.equals("ID_JOIN"))  //No I18N
        {
            String userJoin="";
            Long loginID = SYMClientUtil.getLoginId(request);
            // Non-admin users get the join here; it pairs with the LOGIN_ID condition added for
            // SCRITERIA, which filters on the joined table.
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if(!isAdmin) {
                //user -> restrict with mapping
                userJoin = "inner join UserResourceMapping on Resource.RESOURCE_ID = UserResourceMapping.RESOURCE_ID";
            }
            return userJoin;
        }
        
		if(variableName.equals("SCRITERIA")) //No I18N
        {
			// Only the summary view builds filters; for other views crit stays empty and the
			// superclass value is used.
			if(uniqueID.equals("USBReportSummaryView")) //No I18N
            {
                String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
                if(!customerCrit.equals("") ) {
                    if(crit.equals("")) {
                        crit = customerCrit;
                    }
                    else{
                        crit += " and "+customerCrit; //No I18N
                    }
                }

                String fromDateValue=viewCtx.getRequest().getParameter("fromDate"); //No I18N
                String toDateValue = viewCtx.getRequest().getParameter("toDate"); //No I18N

               // dates are epoch values inserted into the SQL, so only plain numbers are accepted
               if( (fromDateValue != null && toDateValue != null) && !fromDateValue.equalsIgnoreCase("null") && !toDateValue.equalsIgnoreCase("null") && !fromDateValue.equalsIgnoreCase("all") && !toDateValue.equalsIgnoreCase("all")
                       && fromDateValue.matches("-?\\d+") && toDateValue.matches("-?\\d+")){
				       // This starts with " and", which assumes customerCrit was non-empty;
				       // a leading "and" is removed below when nothing precedes it.
				       crit+=" and InvUSBDeviceEvents.DEVICE_EVENT_DBUPDATED_TIME >= "+fromDateValue +" and InvUSBDeviceEvents.DEVICE_EVENT_DBUPDATED_TIME  <= "+toDateValue;	//No I18N
                }
                String domainName =  viewCtx.getRequest().getParameter("domainName"); //No I18N
                if(domainName != null && !domainName.equals("") && !domainName.equals("All")) //No I18N
                {
                    // Single quotes are doubled so the domain name stays inside the SQL string
                    // literal.
                    crit+=" and Resource.DOMAIN_NETBIOS_NAME ="+DBUtil.getConditionPrefix()+"'"+domainName.replace("'", "''")+"'"; //No I18N
                }

                String customGPId =  viewCtx.getRequest().getParameter("customGPId"); //No I18N
                if(customGPId != null && !customGPId.equals("") && !customGPId.equals("-1")) //No I18N
                {
                    // The group ID is compared as a quoted literal, with quotes doubled as for the
                    // domain.
                    crit+=" and CustomGroupMemberRel.GROUP_RESOURCE_ID = '"+customGPId.replace("'", "''")+"'"; //No i18N
                }
                
                Long loginID = SYMClientUtil.getLoginId(request);
                if(!DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer")) {
                    String userCrit = "UserResourceMapping.LOGIN_ID = "+loginID;
                    crit += " and " + userCrit;
                }
                // With only a domain given, crit is " and Resource.DOMAIN_NETBIOS_NAME =…", and
                // removing the first 5 characters drops the leading " and ".
                if(crit.startsWith(" and ")) { //No I18N
                    crit = crit.substring(5);
                }
                
            }
			// An empty built criterion falls back to the superclass value; otherwise that value,
			// when present, is ANDed on.
			if(crit.equals("")) { //No I18N
                crit=scrit;
            }
            else if(scrit!=null){
                crit+=" and "+scrit;
            }
        }
        logger.log(Level.INFO,"Criteria :"+crit); //No I18N
        // Catches variable names other than the two handled above, whose crit is still empty here.
        if("".equals(crit) && scrit!=null) { //No I18N
            crit=scrit;
        }
        return crit;
    }
}
