/*
 * Writes software-package metadata when new domains or computers come into scope. For each added
 * domain it takes the dynamic custom group collections from SWPublishPkgHandler and writes that
 * domain's metadata for each collection through ConfigHandler, DCMetaDataUtil and
 * TargetBasedConfigHandler. It then regenerates the domain's collection metadata and the
 * customer's master metadata. Added computers only start SWPackageUtil's asynchronous task, and
 * every failure is logged rather than rethrown.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwPackageSoMListenerImpl extends AbstractSoMListenerImpl
{

    private Logger logger = Logger.getLogger("SWDistributionLogger");

    @Override
    public void domainsAdded(SoMEvent[] somEvents) {
    	// The try sits inside this loop, so an exception for one domain is logged and the
    	// remaining domains are still processed.
    	for(int i=0; i<somEvents.length; i++)
		{
			SoMEvent somEvent = somEvents[i];
			Properties resourceProperties	= somEvent.resourceProperties;
			// Both values come from the event's resource properties, and the casts require a
			// String name and a Long customer id.
			String domainName		= (String)resourceProperties.get("DOMAIN_NETBIOS_NAME");
			Long customerID			= (Long)resourceProperties.get("CUSTOMER_ID");
	
			try
			{
				// Each element is a HashMap keyed by CollectionId, CollectionType, PlatformId and
				// ApplyType; the int casts unbox, so a missing key would throw and skip this
				// domain.
				List collectionIdList  = SWPublishPkgHandler.getInstance().getCollectionIdsforDynamicCGs();
				int configID = 452;
				Boolean isTargetBasedConfig = Boolean.TRUE;
				for(int j=0; j<collectionIdList.size(); j++)
				{
					HashMap map = (HashMap) collectionIdList.get(j);
					
					Long collectionId = (Long) map.get("CollectionId");
					int collectionType = (Integer) map.get("CollectionType");
					int platformId = (Integer) map.get("PlatformId");
					int applyType = (Integer) map.get("ApplyType");

					String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID,collectionId);

					//adding collection meta data for the domain
					ConfigHandler.getInstance().addorUpdateCollectionMetaData(collectionId, collnDataDirPath, domainName);
					// The same configID is passed here and to the target-based generation below,
					// so the two stay consistent; the two -1 arguments are positional values this
					// call expects.
					DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType, -1, -1, domainName, customerID, platformId, configID);
					TargetBasedConfigHandler.getInstance().generateTargetBasedCollectionMetaData(customerID, configID, domainName, applyType, collectionType, platformId);
				}
				//regenerate collection meta xml
				DCMetaDataUtil.getInstance().generateMetaData(customerID,domainName,false);
				// The master metadata is rebuilt after the domain metadata, so it reflects the
				// domain just added.
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);

			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, "Exception while regenerating xmls while adding domain for ssp",e);
			}
	
		}
    }

    @Override
    public void computersAdded(SoMEvent[] somEvents) {
		try {
			// No per-computer work is done; any failure is logged at WARNING and not passed back
			// to the event source.
			SWPackageUtil.getInstance().executeAsAsyncTask();
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while executing task of .Net installation", exp);
		}
	}
    
}
