/*
 * Returns the parent's value for a view variable unchanged and, as a side effect, puts the AD
 * connector and branch office data objects into request attributes for later code on the same
 * request.
 */
package com.adventnet.sym.webclient.customer;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.activedir.connect.ADConnectorUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;

public class CustomerSummarySqlViewController extends com.me.devicemanagement.framework.webclient.customer.CustomerSummarySqlViewController{
	 @Override
   public String getVariableValue(ViewContext viewCtx, String variableName)
   {
		String scrit = super.getVariableValue(viewCtx, variableName);
		// A DataAccessException is printed and swallowed; attributes already set stay, and the
		// value is still returned.
		try{

			DataObject adConnectDO = ADConnectorUtil.getADConnectorDO(null);
			viewCtx.getRequest().setAttribute("ADConnectDO",adConnectDO);
			
			viewCtx.getRequest().setAttribute("BranchOfficeDO", BranchOfficeUtil.getBranchOfficeDO((Criteria)null));
					
		}catch(DataAccessException e){e.printStackTrace();}
		
        return scrit;
    }
}
