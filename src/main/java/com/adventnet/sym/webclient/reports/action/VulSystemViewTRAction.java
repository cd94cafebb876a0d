/*
 * Narrows the query behind a patch-health system table, using filters taken from the HTTP request.
 * setCriteria starts from the scope criteria and ANDs in optional filters: health status,
 * deployment status, domain, branch, language, OS platform, OS category, Windows 10 version and
 * custom group. It then makes rows distinct, ensures an order on Resource.RESOURCE_ID and passes
 * the query to the parent retriever. Along the way it publishes an "approveStatus" request
 * attribute derived from the customer's patch approval settings. If building the filters throws,
 * the query falls back to the scope criteria alone, and the parent's setCriteria still runs
 * afterwards.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.net.URLDecoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Called by the table framework with the query it is about to run; this class only adjusts that
 * query's criteria and sort.
 */
public class VulSystemViewTRAction extends DCTableRetrieverAction {
	
    		
    	  static String className = VulSystemViewTRAction.class.getName();
    	  static Logger out = Logger.getLogger(className);
    	  
    	  @Override
    	  public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) 
    	  { 
    		    out.log(Level.FINE,"Entered into VulSystemViewTRAction.setCriteria()");
    		    
    		    HttpServletRequest request = viewCtx.getRequest();
                String health =  request.getParameter("health");
                
                Criteria healthy =  null; 
                
                try { 
                	
                	Criteria crit= SoMUtil.getInstance().getScopeCriteria(); 
                	 
                	// Health values map as follows: "healthy" gives 1, "vul" gives 2, "highlyVul"
                	// gives 3, and "unknown" gives 0 or NULL. An absent or unrecognised value adds
                	// no health filter.
                	if(health != null && health.equals("healthy")){  
                		healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 1,  QueryConstants.EQUAL);
                	}else if(health != null && health.equals("vul")){ 
                		healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 2,  QueryConstants.EQUAL);
                	} else if(health != null && health.equals("highlyVul")){ 
                		healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 3,  QueryConstants.EQUAL);
                	} else if(health != null && health.equals("unknown")){ 
                		healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 0,  QueryConstants.EQUAL).or(new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), null,  QueryConstants.EQUAL));
                	}
                	
                  	if(healthy != null){ 
                		crit = crit.and(healthy);
                	}

                	String deploymentStatus = request.getParameter("deploymentStatus");
                	Criteria deploymentCrit = null;
                	
                	// "failed" filters on the deploy-fail status and "rebootPending" on the
                	// reboot-required flag.
                	if (deploymentStatus != null && !deploymentStatus.equals("")) {
						if (deploymentStatus.equals("failed")) {
							deploymentCrit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL);
						} else if (deploymentStatus.equals("rebootPending")) {
							deploymentCrit = new Criteria(Column.getColumn("ResourceToRebootDetails", "REBOOT_REQ_STATUS"), true, QueryConstants.EQUAL);
						}
						crit=crit.and(deploymentCrit);
                	}
                	 
                	String jsonString = request.getParameter("jsonObj");
                	// With no jsonObj, an empty criteria array is used, so the parse below
                	// succeeds.
                	if(jsonString == null){
                		jsonString = "{\"criteria\":[]}";
                	}
                	else{
                		try{
    						// If decoding throws, the trace is printed and the raw string is kept;
    						// a malformed result then fails in the JSONObject constructor and
    						// lands in the outer fallback.
    						jsonString = java.net.URLDecoder.decode(jsonString,"UTF-8");
    					}
    					catch(Exception ee){
    						ee.printStackTrace();
    					}
                	}
                	// Parsed only to reject malformed input; the filters come from the request parameters below
                	new JSONObject(jsonString);
					
					String languageId= request.getParameter("languageId");
					String domain= request.getParameter("domain");
					String branchId= request.getParameter("branchId");
					String osName= request.getParameter("osName"); 
					String osCategory= request.getParameter("osCategory");  
					String win10Version= request.getParameter("win10Version");  
					
					Long custID= CustomerInfoUtil.getInstance().getCustomerId();
					// approveStatus defaults to "0". It becomes "-1" only when patch approval is
					// enabled and health is not restricted to approved patches.
					String approveStatus = "0";
					Boolean isApproveEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custID, "PATCH_APPROVAL");
					if(isApproveEnabled){
						Boolean isConsiderOnlyApproved=PatchUtil.getInstance().getIsHealthOnlyForApprovePatch(custID);
						if(!isConsiderOnlyApproved){
							approveStatus = "-1";
						}
					}
					request.setAttribute("approveStatus",approveStatus);
					// "all" or an absent domain means no domain filter; any other value is
					// URL-decoded before matching on the NetBIOS domain name.
					if(domain != null && !"all".equals(domain)) {
						domain=java.net.URLDecoder.decode(domain,"UTF-8");
						Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),
												domain,QueryConstants.EQUAL,false);
						crit = crit.and(domainCrit);
					}
				
					// "-1" and "" both mean all branches. A non-numeric id throws in new Long and
					// triggers the scope-only fallback.
					if (branchId != null && !branchId.equals("-1") && !branchId.equals("")){
						Criteria branchC = new Criteria(
								Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId),QueryConstants.EQUAL);
						crit = crit ==null ? branchC : crit.and(branchC);
					}
					
					// "-1" means all languages; any other value must parse as an integer.
					if (languageId != null && !languageId.equals("-1")){
						Integer langId =Integer.parseInt(languageId);
						Criteria langCrit = new Criteria(Column.getColumn("PatchMgmtOSInfo","LANGUAGEID"), langId,QueryConstants.EQUAL); 
						crit = crit.and(langCrit); 
					} 
					
					if (osName != null && !osName.equals(""))
					{
						// osName carries a numeric platform code, not a name; non-numeric input
						// throws and triggers the fallback.
						Criteria platformCrit = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),Integer.parseInt(osName),QueryConstants.EQUAL);
						crit = crit.and(platformCrit);
					}
					if (osCategory != null && !osCategory.equals("")){ 
						Criteria osCrit=new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"), osCategory,QueryConstants.CONTAINS,false);
						// For "suse", names that also contain "open" are excluded, so a SUSE
						// filter does not match openSUSE rows.
						if(osCategory.equalsIgnoreCase("suse"))
							osCrit=osCrit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","OS_NAME"), "open",QueryConstants.NOT_CONTAINS,false));
						crit = crit.and(osCrit); 
					} 
					
					if (win10Version != null && !win10Version.equals("")){ 
					
						// The service-pack text must contain both the requested version and
						// "Windows 10"; e.g. win10Version "1909" matches only Windows 10 rows
						// mentioning 1909.
						Criteria win10VersionCrit =new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), win10Version,QueryConstants.CONTAINS); 
								win10VersionCrit = win10VersionCrit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), "Windows 10",QueryConstants.CONTAINS));
								crit = crit.and(win10VersionCrit); 
					} 
					
					String customGpStr = request.getParameter("customGroup");
					if (customGpStr != null && !"all".equals(customGpStr)) {
						Long customGroupID = new Long(customGpStr);
						Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
						crit = crit.and(customGpCriteria);
					}
					
					 selectQuery.setDistinct(true); 
					 
					 // The Linux-specific criteria are added only for these two view ids; other
					 // views using this action skip it.
					 if (viewCtx.getUniqueId().equalsIgnoreCase("systemPMHealthViewTable") ||viewCtx.getUniqueId().equalsIgnoreCase("systemPMViewTable") ) {  
						 crit=PatchUtil.getInstance().setLinuxCriteria(crit);
					   }
		    		
                	selectQuery.setCriteria(crit);
                	List sortCols = selectQuery.getSortColumns();
    				SortColumn ascCol = new SortColumn("Resource","RESOURCE_ID", true);
    				SortColumn descCol = new SortColumn("Resource","RESOURCE_ID", false);
    				// An ascending RESOURCE_ID sort is added only when neither direction is
    				// already present, so a user-chosen sort on that column is kept.
    				if (!sortCols.contains(ascCol) && !sortCols.contains(descCol))
    					selectQuery.addSortColumn(ascCol);
                	// Rendered only for the log line; an error here also sends control to the
                	// fallback.
                	String sQuery =  RelationalAPI.getInstance().getSelectSQL(selectQuery); 
    				out.log(Level.INFO, "Query  testing  ----- "+sQuery);
                }catch (Exception ex){
    	    		// Any filter error discards every filter built so far and reapplies the bare
    	    		// scope criteria. If even that fails, a RuntimeException escapes and the
    	    		// parent method is not reached.
    	    		out.log(Level.WARNING, "Exception Occured while setting criteria " ,ex);
    	    		try {
    	    			selectQuery.setCriteria(SoMUtil.getInstance().getScopeCriteria());
    	    		} catch (Exception scopeEx) {
    	    			throw new RuntimeException(scopeEx);
    	    		}
    	    	}
                
                // Runs after this class has set its criteria, on both the normal path and the
                // fallback path.
                super.setCriteria(selectQuery, viewCtx); 
    	        
                
                String sQuery = null;
				try {
					// The final SQL is logged after the parent's changes; if rendering fails, the
					// log shows null.
					sQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
				} catch (QueryConstructionException e) {
					e.printStackTrace();
				}
                out.log(Level.INFO, "Query  testing  ----- "+sQuery);
                
    		    out.log(Level.FINE,"Finished VulSystemViewTRAction.setCriteria()");    	    
    	  }

}
