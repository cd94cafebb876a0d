/*
 * Supplies text for named placeholders in a SQL-backed view. SCRITERIA and RELCRITERIA become
 * customer-equality clauses, and any other name yields an empty string. UICRITERIA becomes a chain
 * of filter conditions built from request parameters, and the chosen filters are also echoed back
 * as request attributes.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import javax.servlet.http.HttpServletRequest;

public class SWPackageViewController extends DCSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String varName) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        HttpServletRequest request = viewCtx.getRequest();
        String uniqueId = viewCtx.getUniqueId();
        if (varName.equalsIgnoreCase("SCRITERIA")) {
            return "SWPkgToCustomerRel.CUSTOMER_ID =" + customerID;
        } else if (varName.equalsIgnoreCase("RELCRITERIA")) {
            return "LoginUserCustomerMapping.CUSTOMER_ID =" + customerID;
        }else if(varName.equalsIgnoreCase("UICRITERIA")) {
        	String packageType = request.getParameter("filterParam");
        	String OsType = request.getParameter("osFilterParam");
        	String license = request.getParameter("licenseFilterParam");
        	// Each accepted filter appends a condition followed by " AND ", and the trailing "1=1"
        	// closes the chain. With no filters the result is just "1=1". On MSIRepositoryView,
        	// filterParam=2 with licenseFilterParam=1 gives the package-type condition = 2 AND the
        	// license-type condition = 1 AND 1=1.
        	StringBuffer criteria =new StringBuffer();
        	if(packageType != null) {
            	// Integer.decode throws NumberFormatException for non-numeric text, and nothing
            	// here catches it; only the decoded integer, never the raw parameter, is appended
            	// to the criteria.
            	Integer packType = Integer.decode(packageType);
                String macPatch = request.getParameter("isMacEnabled");
            	request.setAttribute("isMacEnabled", macPatch);
        		if(packType ==1||packType==2||packType==3||packType==4||packType==8) {
        			request.setAttribute("filterParamSw",packageType);
        			// Views other than MSIRepositoryView still get the request attributes set, but
        			// their criteria stays "1=1".
        			if(uniqueId.equalsIgnoreCase("MSIRepositoryView")) {
        			criteria.append("SUBQUERY.\"SWPackage.PACKAGE_TYPE\" = ").append(packType).append(" AND ");
        			}
        		}
        	}
        	if(OsType != null) {
        		Integer osTypeValue = Integer.decode(OsType);
        		request.setAttribute("osfilterParamSw",OsType);
        		request.setAttribute("isMacEnabled","true");
        		if(osTypeValue ==1||osTypeValue==2||osTypeValue==3) {
                	request.setAttribute("isMacEnabled","true");
        			if(uniqueId.equalsIgnoreCase("MSIRepositoryView")) {
        			criteria.append("SUBQUERY.\"SWPackage.OS_PLATFORM\" = ").append(osTypeValue).append(" AND ");
        			}
        		}
        	} if (license != null) {
        		Integer licenseType = Integer.decode(license);
        		request.setAttribute("licenseFilterParamSw",license);
        		request.setAttribute("isMacEnabled","true");
        		if(licenseType ==1||licenseType==2) {
                	request.setAttribute("isMacEnabled","true");
        			if(uniqueId.equalsIgnoreCase("MSIRepositoryView")) {
        			criteria.append("SUBQUERY.\"SWPkgLicenseDetails.PACKAGE_LICENSE_TYPE\" = ").append(licenseType).append(" AND ");
        			}
        		}
        	}
        	criteria.append("1=1");
        	return criteria.toString();
        }
        return "";
    }
}
