/*
 * Stamps the current time in epoch seconds into meta data params when domains are added: as
 * IPScopeModifiedTime if any branch office boundary rows exist, then as DSInfoChanged for each
 * added domain's NetBIOS name and customer. The two steps sit in separate try blocks, so a failure
 * in the first still lets the second run.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;

public class SoMListenerForDS extends AbstractSoMListenerImpl {
	@Override
	public void domainsAdded(SoMEvent[] somEventArr){
		try {
			DataObject DO = SyMUtil.getPersistence().get("BranchOfficeBoundaryInfo", (Criteria)null);
			// The query has no criteria, so this counts every boundary row; with zero rows the IP
			// scope time is left unchanged.
			int branchOffice = DO.size("BranchOfficeBoundaryInfo");
		if(branchOffice > 0){
		Long startTime = new Long(System.currentTimeMillis() / 1000);
					DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam("IPScopeModifiedTime",
							startTime.toString());

		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			Long startTime = new Long(System.currentTimeMillis()/1000);
			String paramName = "DSInfoChanged";
			String paramValue = startTime.toString();
			DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
			// Every event gets the one timestamp taken before the loop; an exception on any event
			// stops the rest.
			for(int i=0;i<somEventArr.length;i++){
				Properties resourceProperties = somEventArr[i].resourceProperties;
				String netBiasName = (String) resourceProperties.get("DOMAIN_NETBIOS_NAME");
				Long customerId = (Long) resourceProperties.get("CUSTOMER_ID");

				metaDataUtil.addOrUpdateMetaDataParam(paramName, paramValue, netBiasName, customerId);

			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
