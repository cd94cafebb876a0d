/*
 * Narrows the rows of a computer inventory table to what the request asks for. It starts from the
 * scope criteria from SoMUtil and ANDs on optional filters for scan state, domain, branch, live
 * status and custom group. setCriteria asks each helper for its criteria and skips the ones that
 * come back null. It joins CustomGroupMemberRel when a group is picked, stores the result on the
 * query and only then hands over to the parent's setCriteria. If decoding the domain parameter
 * fails, the error is logged, and neither the criteria nor the parent call is applied.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.webclient.common.DCTableRetrieverAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvScanSystemsTRAction extends DCTableRetrieverAction {

    /**
     * Used only as the logger name.
     */
    static String className = InvScanSystemsTRAction.class.getName();
    static Logger logger = Logger.getLogger(className);

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            logger.log( Level.FINE, "Inventory Manangement : setCriteria in InvScanSystemsTRAction");
            HttpServletRequest request = viewCtx.getRequest();
            // Every filter below is ANDed onto this scope criteria rather than replacing it.
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();

            //Adding the criteria for machine scan status
            Criteria scanCriteria = getScanCriteria(request);
            
            //Adding domain & branch criteria
            Criteria domainCriteria = getDomainCriteria(request);
            Criteria branchCriteria = getBranchCriteria(request);
            
            // Add live status criteria
            Criteria liveStatusCriteria = InvUtil.getInstance().getLiveStatusCriteria(request);
            
            // A null criteria means its request parameter was absent or asked for no filtering, so
            // it is left out of the AND chain.
            if (scanCriteria != null) {
                criteria = criteria.and(scanCriteria);
            }
            
            if (domainCriteria != null) {
                criteria = criteria.and(domainCriteria);
            }
            if (branchCriteria != null) {
                criteria = criteria.and(branchCriteria);
            }
            
            if (liveStatusCriteria != null) {
                criteria = criteria.and(liveStatusCriteria);
            }
            //Adding the criteria for custom group selected
            String customGpStr = request.getParameter("customGroup");
            // A missing value or "all" leaves groups unfiltered. Any other value must parse as a
            // Long, and a NumberFormatException from it is not caught by this method.
            if (customGpStr != null && !"all".equals(customGpStr)) {
                Long customGroupID = new Long(customGpStr);

                // The inner join from Resource.RESOURCE_ID to MEMBER_RESOURCE_ID makes
                // GROUP_RESOURCE_ID available to the criteria below. It also drops computers that
                // belong to no group, and it is added only when a group is chosen.
                selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
                Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
                if (criteria == null) {
                    criteria = customGpCriteria;
                } else {
                    criteria = criteria.and(customGpCriteria);
                }
            }
            logger.log( Level.FINE, "Inventory Management : Criteria for scan systems view : " + criteria);
            // The combined criteria is stored before the parent's setCriteria runs, so the parent
            // works on the already filtered query.
            selectQuery.setCriteria(criteria);
            logger.log( Level.FINE, "Inventory Management : SelectQuery for scan systems view : " + selectQuery);
            super.setCriteria(selectQuery, viewCtx);
        } catch (UnsupportedEncodingException ex) {
            logger.log( Level.SEVERE, "Unsupported Encoding detected! while trying to set criteria");
        }
    }

    /**
     * Returns null when the branch parameter is missing or empty. Otherwise it matches
     * BranchMemberResourceRel.BRANCH_OFFICE_ID to the parsed value, e.g. branch=7 gives
     * BRANCH_OFFICE_ID = 7. Unlike the custom group filter, no join is added here, and a
     * non-numeric value throws NumberFormatException.
     */
    private Criteria getBranchCriteria(HttpServletRequest request) {
        Criteria criteria = null;
        String branchIdStr = request.getParameter("branch"); //No I18N
        if(!(branchIdStr==null || "".equals(branchIdStr))){
            Long branchId = new Long(branchIdStr);
            criteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(branchId), QueryConstants.EQUAL); //No I18N
        }
        return criteria;
    }

    /**
     * Reads domain from the map InvDBUtil builds from the query string and URL-decodes it as UTF-8
     * here, e.g. SALES%20DEPT becomes SALES DEPT. An absent, empty or "all" value yields null, so
     * no domain filter is applied.
     */
    private Criteria getDomainCriteria(HttpServletRequest request) throws UnsupportedEncodingException {
        Criteria criteria = null;
       
        HashMap<String, String> reqParamMap = InvDBUtil.getInstance().getRequestParamsMapFromQueryString(request);
        String domainFilter = null;
         if(reqParamMap.containsKey("domain")) { //No I18N
                    domainFilter = URLDecoder.decode(reqParamMap.get("domain"), "UTF-8");
                }
        if (!(domainFilter==null || "".equals(domainFilter) || "all".equals(domainFilter))) { //No I18N
            criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL, false);
        }       
        
        return criteria;
    }

    /**
     * Maps scanFilter to one criteria: 22 and 29 match ManagedComputer.INSTALLATION_STATUS
     * exactly, and 21 matches every INSTALLATION_STATUS other than 22. Any other number matches
     * InvClientScanStatus.SCAN_STATUS. A missing value or "all" returns null, and a non-numeric
     * value throws NumberFormatException.
     */
    private Criteria getScanCriteria(HttpServletRequest request) {
        Criteria criteria = null;
        String scanFilter = request.getParameter("scanFilter");
        if (scanFilter != null && !"all".equals(scanFilter)) {
            int filter = Integer.parseInt(scanFilter);
            if (filter == 22) {
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                criteria = new Criteria(critCol, new Integer(22), QueryConstants.EQUAL);
            } else if (filter == 29) {
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                criteria = new Criteria(critCol, new Integer(29), QueryConstants.EQUAL);
            } else if (filter == 21) {
                Column critCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
                criteria = new Criteria(critCol, new Integer(22), QueryConstants.NOT_EQUAL);
            } else {
                Column scanStatus = Column.getColumn("InvClientScanStatus", "SCAN_STATUS");
                criteria = new Criteria(scanStatus, filter, QueryConstants.EQUAL);
                // For -1 the criteria becomes SCAN_STATUS = -1 OR SCAN_STATUS is null, so rows
                // with no recorded scan status are listed together with -1.
                if(filter == -1) {
                	Criteria nullCrit = new Criteria(Column.getColumn("InvClientScanStatus", "SCAN_STATUS"), null, QueryConstants.EQUAL, false);
                	criteria = criteria.or(nullCrit);
                }
            }
        }
        return criteria;
    }
}
