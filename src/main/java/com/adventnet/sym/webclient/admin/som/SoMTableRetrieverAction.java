/*
 * Builds the filter for the managed-computer report from many optional request parameters. When
 * the request lacks a parameter or has it empty, the code uses the same-named query parameter of
 * the page in the Referer header. Every filter starts from MANAGED_STATUS not equal to 63, and
 * each further filter is ANDed on; several also add SoMUtil's scope criteria. The result is ANDed
 * behind any criteria already on the query, the query is made distinct, and it goes through
 * RBCAQueryImpl.getRBCAQueryUsingCG before the superclass sees it. That RBCA step runs once
 * whether or not building the filter succeeded.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;
import com.me.dc.server.authentication.RBCAQueryImpl;
import com.me.devicemanagement.framework.server.util.CommonUpdatesUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class SoMTableRetrieverAction extends DCTableRetrieverAction {

    private Logger logger = Logger.getLogger(SoMTableRetrieverAction.class.getName());

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        HttpServletRequest request = viewCtx.getRequest();
        // Set only after the RBCA query has been applied inside the try, so the fallback after the
        // catch applies it exactly when the main path did not get that far.
        boolean rbcaApplied = false;
        try {
            // Parameters of the referring page, used when the request itself lacks them
            Map<String, String> refParams = new HashMap<String, String>();
            String referer = request.getHeader("Referer");
            if (referer != null && !referer.isEmpty()) {
                // A Referer that is not a valid URL throws here, which skips the whole filter and
                // leaves only the fallback RBCA step.
                URL url = new URL(referer);
                String queryString = url.getQuery();
                if (queryString != null && !queryString.isEmpty()) {
                    // Pairs are split on & and then on =, and only the text between the first and
                    // second = is kept. So a=b=c yields a -> b, a pair without a value such as
                    // flag= or flag is dropped, and a repeated name keeps its last value.
                    String[] queryParameters = queryString.split("&");
                    for (String params : queryParameters) {
                        String[] pair = params.split("=");
                        if (pair.length > 1) {
                            refParams.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                        }
                    }
                }
            }
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(63), QueryConstants.NOT_EQUAL);
            // Lookup order is request installationStatus, request filter, referer
            // installationStatus, then referer filter. The request filter is consulted only when
            // installationStatus is absent, not when it is empty, so installationStatus= goes
            // straight to the referer values.
            String instStatus = request.getParameter("installationStatus");
            if (instStatus == null) {
                instStatus = request.getParameter("filter");
            }
            if (instStatus == null || instStatus.isEmpty()) {
                instStatus = refParams.get("installationStatus");
            }
            if (instStatus == null || instStatus.isEmpty()) {
                instStatus = refParams.get("filter");
            }

            logger.log(Level.INFO, "Installation status :"+instStatus);
            if (instStatus != null && !instStatus.equals("")) {
                // Maps the status names to the constants handed to
                // SoMUtil.getInstallationStatusCriteria; a name that matches none of them is
                // logged and adds no filter.
                int instConst = -1;
                if (instStatus.equalsIgnoreCase("YetToInstall"))
                    instConst = 21;
                if (instStatus.equalsIgnoreCase("NotInstalled"))
                    instConst = 26;
                else if (instStatus.equalsIgnoreCase("Installed"))
                    instConst = 22;
                else if (instStatus.equalsIgnoreCase("InstallFailed"))
                    instConst = 29;
                else if (instStatus.equalsIgnoreCase("UnInstalled"))
                    instConst = 23;
                else if (instStatus.equals("UnInstallFailed"))
                    instConst = 31;
                if (instConst != -1) {
                    Criteria cri = SoMUtil.getInstance().getInstallationStatusCriteria(instConst);
                    criteria = criteria.and(cri);
                }else{
                    logger.log(Level.WARNING, "Invalid installation status!!!");
                }
            }
            String resId = request.getParameter("resId");
            if(resId == null || resId.isEmpty()) {
                resId = refParams.get("resId");
            }
            // resId is applied whenever it is non-null, and it is compared with RESOURCE_ID as the
            // string given.
            if (resId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resId, QueryConstants.EQUAL));
            }
            String managedStatus = request.getParameter("managedStatus");
            if(managedStatus == null || managedStatus.isEmpty()) {
                managedStatus = refParams.get("managedStatus");
            }
            // Only the exact value true adds MANAGED_STATUS = 61, which then holds together with
            // the base MANAGED_STATUS <> 63.
            if(managedStatus != null && managedStatus.equals("true")){
            	criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            }
            String EOLComputers = request.getParameter("EOLComputers");
            if(EOLComputers == null || EOLComputers.isEmpty()) {
                EOLComputers = refParams.get("EOLComputers");
            }
            if(EOLComputers != null && EOLComputers.equals("true")){
            	// The eolOS setting is read as a JSON array of OS names. When the setting is
            	// missing or empty, the EOLComputers filter is skipped; otherwise only computers
            	// with MANAGED_STATUS 61 and an OS_NAME in that list are kept.
            	String eolOSList = CommonUpdatesUtil.getInstance().getValue("eolOS");
            	if(eolOSList != null && !eolOSList.isEmpty()) {
            		JSONArray eolOSListArray = new JSONArray(eolOSList);
            		String[] osList = null;
            		if(eolOSListArray != null) {
            			int length = eolOSListArray.length();
            			osList = new String[length];
            			for (int i=0;i<length; i++) {
            				osList[i] = eolOSListArray.optString(i);
            			}
            		}
            		Criteria mcCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            		Criteria osCriteria = new Criteria(Column.getColumn("Computer", "OS_NAME"), osList, QueryConstants.IN);
            		criteria = criteria.and(mcCriteria.and(osCriteria));
            	}
            }
            String agentVersion = request.getParameter("agentVersion");
            if(agentVersion == null || agentVersion.isEmpty()) {
                agentVersion = refParams.get("agentVersion");
            }
            logger.log(Level.INFO, "Agent Version :"+agentVersion);
            if (agentVersion != null && !agentVersion.equals("")) {
                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "AGENT_VERSION"), agentVersion, QueryConstants.EQUAL));
                // This and several later filters each AND the scope criteria again, so combining
                // them repeats that criteria without changing which rows match.
                criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
            }
          
            String branchId = request.getParameter("branchOffice");
            if(branchId == null || branchId.isEmpty()) {
                branchId = refParams.get("branchOffice");
            }
            if (branchId != null && !branchId.equals("")) {

                // A non-numeric branchOffice value makes new Long throw, which abandons the whole
                // filter.
                criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL));
            }
            String domainName = request.getParameter("domainName");
            if(domainName == null || domainName.isEmpty()) {
                domainName = refParams.get("domainName");
            }
            if (domainName != null && !domainName.equals("")) {
                // The value has the form TYPE:DC:VALUE. DN:DC:CORP filters on DOMAIN_NETBIOS_NAME
                // CORP, while any other type, such as X:DC:7, treats the second part as branch
                // office id 7. A value without :DC: makes env[1] throw and abandons the filter.
                String[] env = domainName.split(":DC:");
                String type = env[0];
                String name  = env[1];
                if(type.equals("DN")){
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), name, QueryConstants.EQUAL,false));
                }
                else{
                 criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"),new Long(name), QueryConstants.EQUAL));
                }
            }
            String liveStatus = request.getParameter("liveStatus");
            if(liveStatus == null || liveStatus.isEmpty()) {
                liveStatus = refParams.get("liveStatus");
            }
            if (liveStatus != null && !liveStatus.equals("")) {
                // liveStatus here, and osName below, must be integers; a non-numeric value throws
                // and abandons the filter.
                criteria = criteria.and(new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), Integer.valueOf(Integer.parseInt(liveStatus)), QueryConstants.EQUAL));
                criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
            }
            String osName = request.getParameter("osName");
            if(osName == null || osName.isEmpty()) {
                osName = refParams.get("osName");
            }
            if (osName != null && !osName.equals("")) {
                criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), Integer.valueOf(Integer.parseInt(osName)), QueryConstants.EQUAL));
                criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
            }
          
            String custgrop = request.getParameter("customGroupId");
            if(custgrop == null || custgrop.isEmpty()) {
                custgrop = refParams.get("customGroupId");
            }
            if (custgrop != null && !custgrop.equals("")) {
                Long customGroupID = Long.parseLong(custgrop);

                // The inner join to CustomGroupMemberRel is added directly to the query because
                // the group criteria reference that table.
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                criteria = criteria.and(customGpCriteria).and(SoMUtil.getInstance().getScopeCriteria());
            }

            String lastContactTime = request.getParameter("lastContactTime");
            if(lastContactTime == null || lastContactTime.isEmpty()) {
                lastContactTime = refParams.get("lastContactTime");
            }
            if (lastContactTime != null) {
                // Every lastContactTime value, even an unrecognised one, keeps computers whose
                // LAST_CONTACT_TIME is at or before the fromDate of DateTimeUtil's one-day-back
                // range. The known bucket names also AND SoMUtil.getLastContactCriteria with the
                // pair shown; for example, 4_day_to_7_day passes 4 and 3.
                Criteria lastContactCriteria =  new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), DateTimeUtil.getDateRangeFromNoOfDaysPast(1, true).get("fromDate"), QueryConstants.LESS_EQUAL);
                if (lastContactTime.equalsIgnoreCase("equal_3_day")) {
                    lastContactCriteria = lastContactCriteria.and(SoMUtil.getInstance().getLastContactCriteria(3, 1));
                }else if (lastContactTime.equalsIgnoreCase("4_day_to_7_day")) {
                    lastContactCriteria = lastContactCriteria.and(SoMUtil.getInstance().getLastContactCriteria(4, 3));
                }else if (lastContactTime.equalsIgnoreCase("8_day_to_15_day")) {
                    lastContactCriteria = lastContactCriteria.and(SoMUtil.getInstance().getLastContactCriteria(8,7));
                }else if (lastContactTime.equalsIgnoreCase("16_day_to_30_day")) {
                    lastContactCriteria = lastContactCriteria.and(SoMUtil.getInstance().getLastContactCriteria(16, 14));
                }else if (lastContactTime.equalsIgnoreCase("greater_30_day")) {
                    lastContactCriteria = lastContactCriteria.and(SoMUtil.getInstance().getLastContactCriteria(30, 0));
                }
                criteria = criteria.and(lastContactCriteria);
                criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
            }

            String agentNotUpgradedCriteria = request.getParameter("agentNotUpgraded");
            if(agentNotUpgradedCriteria == null || agentNotUpgradedCriteria.isEmpty()) {
                agentNotUpgradedCriteria = refParams.get("agentNotUpgraded");
            }
            // The parameter's presence alone triggers this filter, so agentNotUpgraded=false also
            // excludes the versions returned by SoMUtil.getAgentExcludeVersionList.
            if (agentNotUpgradedCriteria != null) {
                List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();

                criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "AGENT_VERSION"), excludeVersionList.toArray(new String[excludeVersionList.size()]), QueryConstants.NOT_IN));
                criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
            }
            String installFailedErrorCode = request.getParameter("instFailErrorCode");
            String installFailSummary = request.getParameter("installFailSummary");            
            if(installFailedErrorCode == null || installFailedErrorCode.isEmpty()) {
                installFailedErrorCode = refParams.get("instFailErrorCode");
            }
            if(installFailSummary == null || installFailSummary.isEmpty()) {
                installFailSummary = refParams.get("installFailSummary");
            }
            // An error code takes precedence over installFailSummary; installFailSummary=true with
            // no error code instead adds ERROR_CODE EQUAL null.
            if (installFailedErrorCode != null) {
                criteria = criteria.and(Column.getColumn("ManagedComputerToErrCode", "ERROR_CODE"), Integer.valueOf(Integer.parseInt(installFailedErrorCode)), QueryConstants.EQUAL);
            }
            else if(installFailSummary != null && installFailSummary.equalsIgnoreCase("true")) {
                criteria = criteria.and(Column.getColumn("ManagedComputerToErrCode", "ERROR_CODE"), null, QueryConstants.EQUAL);
            }       
            
            // Set only on the success path, so a query whose filter building threw earlier is not
            // made distinct.
            selectQuery.setDistinct(true);
            
            Criteria oldCriteria = selectQuery.getCriteria();

            // Criteria already on the query come first and the built filter is ANDed after them,
            // so nothing set earlier is lost.
            if (oldCriteria != null) {
                criteria = oldCriteria.and(criteria);
            }
            selectQuery.setCriteria(criteria);
            // The query returned by getRBCAQueryUsingCG replaces the local reference, and that
            // returned query is what reaches super.setCriteria.
            selectQuery = new RBCAQueryImpl().getRBCAQueryUsingCG(selectQuery, request);
            rbcaApplied = true;
            
            logger.log(Level.INFO, "final criteria in SoMTableRetrieverAction :" + selectQuery.getCriteria());
            // The SQL text is generated only for the FINEST log line and has no effect on the
            // query.
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.FINEST, "##INSIDE setCriteria method.., Unique id :" + viewCtx.getUniqueId() + " \n selectQuery : " + sqlQuery);
            
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while setting criteria for SoM report  ", ex);
        }
        // If building the filter failed before the RBCA step, the RBCA query is still applied to
        // the unfiltered query; if that also fails, the query goes to the superclass without it.
        if (!rbcaApplied) {
            try {
                selectQuery = new RBCAQueryImpl().getRBCAQueryUsingCG(selectQuery, request);
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured while applying RBCA criteria for SoM report  ", ex);
            }
        }
         super.setCriteria(selectQuery, viewCtx);
    }
    
    /**
     * Returns the query unchanged, so the only RBCA step in this class is the one in setCriteria.
     */
    @Override
    public SelectQuery getRBCAQuery(SelectQuery selectQuery, ViewContext viewContext) {
    	return selectQuery;
    }
}
