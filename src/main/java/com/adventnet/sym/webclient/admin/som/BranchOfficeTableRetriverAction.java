/*
 * Builds the branch office list query with per-branch member counts and applies customer,
 * branch-permission and distribution-server version filters. Parameters are read from the request
 * and also from the Referer URL's query string, so a filter passed to the parent page still
 * applies to this table. Two grouped subqueries over branch membership are left-joined to the
 * branch table to supply the COUNT and INSTALLCOUNT columns. The filters are ANDed and set on the
 * query only when at least one exists, after which the base class adds its own criteria.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class BranchOfficeTableRetriverAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(BranchOfficeTableRetriverAction.class.getName());

    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx)  {
        try{
        HttpServletRequest request=viewCtx.getRequest(); 
        Map<String, String> refParams = new HashMap<>();
    	// Referer parameters are only a fallback source, read below just for dsupgradation.
    	String referer = request.getHeader("Referer");
        if(referer !=null && !referer.isEmpty()) {
          try {
        	URL url = new URL(referer);
        	String queryString = url.getQuery();
        	if(queryString != null && !queryString.isEmpty()) {
                	String queryParameters[] = queryString.split("&");
                	for (String params : queryParameters) {
                	    // A pair without a value, such as "a=" or "a", splits into fewer than two
                	    // parts and is skipped; a value containing "=" keeps only the text before
                	    // it, so "a=b=c" stores a -> b.
                	    String[] pair = params.split("=");
                	    if(pair.length > 1) {
                	    String key = URLDecoder.decode(pair[0], "UTF-8");
                	    String value = URLDecoder.decode(pair[1], "UTF-8");
                	    refParams.put(key, value);
                	    }
                	}
        	}
          } catch(Exception ex) {
        	logger.log(Level.WARNING,"Unable to read Referer parameters in BranchOfficeTableRetriverAction",ex);
          }
        }
        //Edititon Specific
         boolean isProfEdition=new DCLicenseImpl().isProfessionalEdition();  
         request.setAttribute("isProfEdition",isProfEdition);
        Table branchOfficeDetails=Table.getTable("BranchOfficeDetails");
        SelectQuery managedSubSQ  = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
        // Holders of All_Managed_Computer count every member of each branch; others count only
        // resources mapped to their login through UserResourceMapping.
        boolean isAdmin = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles().contains("All_Managed_Computer");
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        if(!isAdmin) {
        	managedSubSQ.addJoin(new Join("BranchMemberResourceRel", "UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
        	Criteria cgCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            managedSubSQ.setCriteria(cgCriteria);
        }
        managedSubSQ.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"));  
        // Counts member resources per branch and aliases the count as RESOURCE_ID so the outer
        // query can read it by that column name from the derived table.
        Column column_config_data = Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID").count();
        column_config_data.setColumnAlias("RESOURCE_ID");   
  	    managedSubSQ.addSelectColumn(column_config_data);
		List list = new ArrayList();
		Column groupByCol = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");
		list.add(groupByCol);
		GroupByClause groupBy = new GroupByClause(list);  
	    managedSubSQ.setGroupByClause(groupBy);
	    // The derived table reuses the name BranchMemberResourceRel, so outer columns on that name
	    // refer to the grouped result. The left join keeps branches with no counted members, whose
	    // count then comes back null.
	    DerivedTable dtab= new DerivedTable("BranchMemberResourceRel", managedSubSQ);
 	    selectQuery.addJoin(new Join(branchOfficeDetails,dtab,new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));
 	    // Marks this thread to skip the automatic customer filter; customer scoping is added
 	    // explicitly below instead.
 	    CustomerInfoThreadLocal.setSkipCustomerFilter("true");                               //No I18N
     	Column maxCountCol = new Column("BranchMemberResourceRel", "RESOURCE_ID");                                              //No I18N
	 	maxCountCol.setColumnAlias("COUNT");                                                                                    //No I18N
        selectQuery.addSelectColumn(maxCountCol);

	    // Cloning keeps the group-by and, for non-admins, the login join and criteria, so the
	    // installed count is limited the same way as the member count.
	    SelectQuery installCompSubSQ = (SelectQuery) managedSubSQ.clone();
 	    installCompSubSQ.addJoin(new Join("BranchMemberResourceRel","ManagedComputer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));                    //No I18N
	    Criteria installCriteria = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), new Integer(27),QueryConstants.EQUAL);                                //No I18N
	    // ANDs with any existing login criteria instead of replacing it, so a non-admin's
	    // restriction survives.
	    installCompSubSQ.setCriteria(installCompSubSQ.getCriteria() == null ? installCriteria : installCompSubSQ.getCriteria().and(installCriteria));
	    DerivedTable installDerived= new DerivedTable("BranchInstallMember", installCompSubSQ);
	    selectQuery.addJoin(new Join(branchOfficeDetails,installDerived,new String[]{"BRANCH_OFFICE_ID"},new String[]{"BRANCH_OFFICE_ID"},Join.LEFT_JOIN));                             //No I18N
	    Column installCountCol = new Column("BranchInstallMember", "RESOURCE_ID");                                              //No I18N
	    installCountCol.setColumnAlias("INSTALLCOUNT");                                                                            //No I18N
	    selectQuery.addSelectColumn(installCountCol);
        String  sqlTemp = RelationalAPI.getInstance().getSelectSQL(selectQuery);

        Criteria criteria=null;

        String isClientCall = com.adventnet.sym.server.admin.CustomerInfoThreadLocal.getIsClientCall();
        if(isClientCall != null)
        {
        	 Long[] customers = CustomerInfoUtil.getInstance().getCustomers();
	         // A lone customer of -1 adds no customer filter; one other customer uses EQUAL and
	         // several use IN.
	         if(customers!=null && customers.length>0 &&!(customers.length== 1 && customers[0] == -1)){
	            if(customers.length==1){
	                criteria = new Criteria(Column.getColumn("CustomerInfo","CUSTOMER_ID"),customers[0],QueryConstants.EQUAL);         //No I18N
	            }else{
	                criteria = new Criteria(Column.getColumn("CustomerInfo","CUSTOMER_ID"),customers,QueryConstants.IN);             //No I18N
	            }
	        }
        }
        
  		List branchId = BranchOfficeUtil.getBranchIDForLoginId(loginID);
  		// Admins skip this branch restriction, so their rows are not limited to mapped branches.
  		if(!branchId.isEmpty() && !isAdmin)
  		{
             Criteria rCriteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"),  branchId.toArray(), QueryConstants.IN);
             if(criteria != null){
            	 criteria = criteria.and(rCriteria);
             }else{
            	 criteria = rCriteria;
             }
  		
  		}

        String dsupgradation = request.getParameter("dsupgradation");    
        // The request parameter takes priority; an absent or empty one falls back to the Referer
        // value.
        dsupgradation = (dsupgradation == null || dsupgradation.isEmpty() ? refParams.get("dsupgradation") : dsupgradation); //No I18N
        if(dsupgradation != null){
        	Column dsVersionCol = Column.getColumn("DisServerDetails", "DS_VERSION");
        	Criteria dsUpgradationCriteria = null;
        	// "success" keeps distribution servers already at the master agent version, "failed"
        	// keeps those whose version is not in the exclude list, and any other value adds no
        	// filter.
        	if(dsupgradation.equalsIgnoreCase("success")){
        		String currentVersion = AgentUtil.getMasterAgentVersion();
        		dsUpgradationCriteria = new Criteria(dsVersionCol, currentVersion, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
        	}
        	else if(dsupgradation.equalsIgnoreCase("failed")) {
        		List<String> excludeVersionList = SoMUtil.getInstance().getDSAgentExcludeVersionList();
        		dsUpgradationCriteria = new Criteria(dsVersionCol,excludeVersionList.toArray(new String[excludeVersionList.size()]), QueryConstants.NOT_IN);
			}
        	if(criteria!=null && dsUpgradationCriteria!=null){
        		criteria = criteria.and(dsUpgradationCriteria);
        	}
        	else if(dsUpgradationCriteria!=null){
        		criteria = dsUpgradationCriteria;
        	}
        }
        // When no filter applies, the query's existing criteria are left as they are instead of
        // being cleared.
        if(criteria!=null){
				selectQuery.setCriteria(criteria);
		}
        super.setCriteria(selectQuery, viewCtx);
        }
        catch(Exception e){
        	// Failures are only logged, and since the base call is inside the try, its criteria
        	// are then not applied.
        	logger.log(Level.WARNING,"Exception occoured in BranchOfficeTableRetriverAction...",e);
        }
    }


    
   
}
