/*
 * Restricts the computer names table to computers with managed status 61 that also match the
 * installation status criteria SoMUtil builds for 29, optionally narrowed by domain or branch. The
 * domainName parameter has the form type:DC:value. Type DN filters by NetBIOS domain name, and any
 * other type treats the value as a branch office id.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ComputerNamesRetrieverAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(ComputerNamesRetrieverAction.class.getName());

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try{
                HttpServletRequest request = viewCtx.getRequest(); 
                Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    Integer.valueOf(61), QueryConstants.EQUAL);
                criteria = criteria.and(SoMUtil.getInstance().getInstallationStatusCriteria(29));
                logger.log(Level.INFO, "final criteria in ComputerNamesRetrieverAction :" + criteria);
                String domainName = request.getParameter("domainName");
                logger.log(Level.INFO, "domain name in ComputerNamesRetrieverAction:" + domainName);
                if(domainName != null && !domainName.equals("")){
                    // For "DN:DC:CORP" the type is DN and the name is CORP; for "BO:DC:5" branch
                    // id 5 is used. A value without ":DC:" gives a one-element array, so env[1]
                    // throws and the catch skips setCriteria, leaving the query unfiltered here; a
                    // non-numeric branch value fails the same way.
                    String[] env=domainName.split(":DC:"); 
                    String type=env[0];
                    String name=env[1];
                    if(type.equals("DN")){
                         criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), name, QueryConstants.EQUAL));
                     }
                     else {
                         criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(name), QueryConstants.EQUAL));
                     }

                }
                selectQuery.setCriteria(criteria);

        }catch(Exception ex){
                logger.log(Level.WARNING, "Exception occured while setting criteria for SoM report  " , ex);
        }
        // Runs outside the try, so the base criteria still apply when building the filter fails.
        super.setCriteria(selectQuery, viewCtx);
    }
}
