/*
 * When a CRS change notification contains a software-details entry, queues an asynchronous
 * inventory operation, operationType 2480, for every customer ID read from the database. Other
 * notifications are ignored, and exceptions are only printed to standard error.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.crawler.CRSChangeListener;
import com.adventnet.sym.server.inventory.InvUtil;

import java.util.Hashtable;
import java.util.Properties;

public class SoftwareMeteringListenerImpl implements CRSChangeListener{

	@Override
	public void stateChanged(Hashtable model) {
		try {
			if( model.get("software-details") != null ){
				Long[] customerIDs = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
				InvUtil invUtil = new InvUtil();
				Properties props = new Properties();
				props.put("operationType",2480);
				props.put("customerIDs",customerIDs);
				invUtil.executeAsAsynTask(props);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
