/*
 * Narrows a branch office boundary table to one branch, or else to the branches mapped to the
 * logged-in user, and sets the table's empty message to match. With a non-empty branchid request
 * parameter it filters by that id and, for users in the Settings_Write role, names the branch in
 * the empty message. Without one it filters by the login's branches and uses a generic message.
 * The edited view configuration row is written back through persistence before the base class
 * applies its own criteria.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BranchBoundaryTableRetriverAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(BranchBoundaryTableRetriverAction.class.getName());

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
    {
          // Any failure here, including a missing branch row, is only logged, and the base
          // criteria at the end still run so the table renders.
          try{
          HttpServletRequest request=viewCtx.getRequest();
          Criteria criteria = null;
          String branchid = request.getParameter("branchid");
            DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
            Row ACTableViewConfig = tableViewDO.getFirstRow("ACTableViewConfig");
            Row ViewConfiguration = tableViewDO.getFirstRow("ViewConfiguration");
            String viewName = (String) ViewConfiguration.get("VIEWNAME");
          // An empty string is treated like an absent parameter and falls through to the
          // login-based branch filter.
          if (branchid!=null && !branchid.equals("")){

                criteria = new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "BRANCH_OFFICE_ID"), branchid, QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                //addRemoteOffceFilter
              boolean roleID = request.isUserInRole("Settings_Write");
                if(roleID){
                 Criteria remoteCriteria=new Criteria(new Column("BranchOfficeDetails","BRANCH_OFFICE_ID"),branchid,QueryConstants.EQUAL);  
                 // Loads the branch details row only to read its name for the empty-table message.
                 DataObject remoteOfficeDO=BranchOfficeUtil.createBODataObject(remoteCriteria);           
                 Row remoteRow=remoteOfficeDO.getFirstRow("BranchOfficeDetails");  
                 String branch_name=(String)remoteRow.get("BRANCH_OFFICE_NAME"); 
                 String parameter="&boundarytype=1&boundaryid=0&branchid="+branchid;
                 String editHref="/branchOfficeConf.do?actionToCall=showAddorEditRemoteOfficeBoundary";
                 String i18n = I18N.getMsg("dc.som.ip_scope.Add_IP_Scope", new Object[]{});
                 String i18nLabel = I18N.getMsg("dc.som.ip_scope.Add_scope", new Object[]{});
                 i18n = I18N.getMsg("dc.som.ip_scope.IP_scope_not_defined", new Object[]{branch_name});
                 // Only Settings_Write users get the branch-specific message; for others the
                 // message stays as the stored configuration already has it.
                 ACTableViewConfig.set("EMPTY_TABLE_MESSAGE",i18n);
                }                                
            }
          else {
        	  	Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
              	if(loginID!=null) {
              		List branchId = BranchOfficeUtil.getBranchIDForLoginId(loginID);
              		// With no login ID or no mapped branches, no criteria is set here and the
              		// query keeps whatever criteria it already had.
              		if(!branchId.isEmpty())
              		{
              			Criteria branch = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"),  branchId.toArray(), QueryConstants.IN);
              	        selectQuery.setCriteria(branch);
              		}
              	}
        ACTableViewConfig.set("EMPTY_TABLE_MESSAGE",I18N.getMsg("dc.admin.som.NO_IP_SCOPE_DEFINED", new Object[]{}));
          }
        // The message change is saved into the persisted view configuration, not just this
        // request's copy, so it stays until a later request sets it again.
        tableViewDO.updateRow(ACTableViewConfig);
				SyMUtil.getPersistence().update(tableViewDO);  
          }
          catch(Exception ex){
                  logger.log(Level.WARNING, "Exception occured while setting criteria for Branch office boundary report  " , ex);
          }
          super.setCriteria(selectQuery, viewCtx);
    }
}
