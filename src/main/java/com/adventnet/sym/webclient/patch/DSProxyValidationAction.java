/*
 * A Struts dispatch action that prepares the domain list page and always forwards to
 * domaindURLPage. For the DsFailedDomains page it selects the exception list view and, when the
 * current customer has branch offices, puts their list in the branchList attribute. pageType and
 * urlType are copied to request attributes when present.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DSProxyValidationAction extends DispatchAction {

    public ActionForward showDomainListPage(ActionMapping actionmapping,
                                            ActionForm actionform,
                                            HttpServletRequest request,
                                            HttpServletResponse response)
            throws Exception {
        try {
            String pageType = request.getParameter("pageType");
            String urlType = request.getParameter("urlType");
            if (pageType != null && pageType.equals("DsFailedDomains")) {
                request.setAttribute("viewName", "dsdomainExceptionListView");
                Map customerToBranchMap = BranchOfficeUtil.getAllCustomersAndBranchesForFilter();
                // The framework utility gives the customer id, the admin utility turns it into
                // details, and the branch map is keyed by customer name, so the lookup depends on
                // CUSTOMER_NAME matching a map key; no match or an empty list leaves branchList
                // unset.
                Long custId = CustomerInfoUtil.getInstance().getCustomerId();
                Properties customerDetails = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCustomerDetails(custId);
                String customerName = (String) customerDetails.get("CUSTOMER_NAME");
                ArrayList nameList = (ArrayList) customerToBranchMap.get(customerName);
                if (nameList != null) {
                    int roSize = nameList.size();
                    if (roSize > 0) {
                        request.setAttribute("branchList", nameList);
                    }
                }
            }
            if (pageType != null) {
                request.setAttribute("pageType", pageType);
            }
            if (urlType != null) {
                request.setAttribute("urlType", urlType);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        return actionmapping.findForward("domaindURLPage");
    }
}
