/*
 * Keeps published software configurations in step with changes to custom groups. Deleting a group
 * finds the collection linked to that group and deletes its configuration under the current login
 * name. Modifying a group bumps that collection's target version, rebuilds the customer's master
 * metadata and starts SWPackageUtil's asynchronous task. Adding a group does nothing. Each handler
 * catches every exception and logs it, so a failure never reaches the code that raised the event.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwPublishPkgCustomGroupListenerImpl implements CustomGroupListener {
	private static Logger swlog = Logger.getLogger("SWDistributionLogger");

	@Override
	public void customGroupAdded(CustomGroupEvent cgEvent) {
	}

	@Override
	public void customGroupDeleted(CustomGroupEvent cgEvent) {
		try {
			// The collection id is passed on unchecked, even when the group has no linked
			// collection, unlike the null check in customGroupModified.
			Long collectionId = SWPublishPkgHandler.getInstance().getCollectionIdforCG(cgEvent.customGroupID);
			// The deletion is recorded against the login of the user whose action raised the
			// event.
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			swlog.log(Level.INFO, "-------------------------- In Deleting Published Group on Deleting CG -------------------------------");
			swlog.log(Level.INFO, "Deleting the Collection Id : " + collectionId);
			swlog.log(Level.INFO, "GroupId  : " + cgEvent.customGroupID);
			ConfigurationUtil cfgUtil = ConfigurationUtil.getInstance();
			cfgUtil.deleteConfiguration(collectionId, loginName);
		} catch (Exception ex) {
			swlog.log(Level.SEVERE, "Exception occured while executing the event customGroupDeleted(" + cgEvent.customGroupID + ") for Sw Publish Package", ex);
		}
	}

	@Override
	public void customGroupModified(CustomGroupEvent cgEvent) {
		try {
			Long collectionId = SWPublishPkgHandler.getInstance().getCollectionIdforCG(cgEvent.customGroupID);
			swlog.log(Level.INFO, "-------------------------- In Modifying Published Group on Modifying CG -------------------------------");
			swlog.log(Level.INFO, "Modifying Collection Id : " + collectionId);
			swlog.log(Level.INFO, "GroupId  : " + cgEvent.customGroupID);
			// Without a linked collection there is no version to bump or metadata to rebuild, but
			// the asynchronous task below still runs.
			if (collectionId != null) {
				TargetBasedConfigHandler.getInstance().updateTargetVersion(collectionId, Boolean.FALSE, Boolean.FALSE);
				HashMap groupProp = CustomGroupUtil.getInstance().getResourceProperties(cgEvent.customGroupID);
				// The customer comes from the group's resource properties, so the master metadata
				// is rebuilt only for the group's owner.
				Long customerID = (Long) groupProp.get("CUSTOMER_ID");
				DCMetaDataUtil.getInstance().generateMasterMetaData(customerID);
			}
			// This call sits outside the null check, so it runs on every modification, whether or
			// not the group has a linked collection.
			SWPackageUtil.getInstance().executeAsAsyncTask();
		} catch (Exception e) {
			swlog.log(Level.WARNING, "Exception occoured in changing CollectionVersion onmodification of custom Group....", e);
		}
	}

}
