/*
 * Records Active Directory add, modify and delete callbacks by passing each one to ADDataUpdator
 * with an operation code: 5101 for added, 5102 for modified and 5103 for deleted. These are the
 * codes that the change summary later counts as added, modified and deleted. A deletion is also
 * copied into ADResourceDeleted. That copy holds the name, domain and type from the Resource row,
 * the AD details from the ADResource row when present, and the time the deletion was seen. Each
 * callback catches and logs its own exceptions, so the caller is never interrupted.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.logging.Logger;

/*
 This class is used to listen to ADResource modifications.
 */
public class ADListenerImpl implements ADListener {
	private Logger logger = SyMLogger.getADLogger();
	/**
	 * Log entries are tagged with this source name, not with this class's own name.
	 */
	private String sourceClass = "ADToDBUpdator";

	public void objectAdded(DataObject resourceDO) {
		String sourceMethod = "objectAdded";
		try {
			if(resourceDO != null)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "objectAdded invoked for resource: " + resourceDO);
				// The change summary counts code 5101 as an addition.
				ADDataUpdator.getInstance().addOrUpdateADResourceTracked(resourceDO, 5101);
			} else {
				SyMLogger.info(logger, sourceClass, sourceMethod, "ADResource Row is Empty " + resourceDO);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in ADListenerImpl.objectAdded(), input resourceDO: " + resourceDO, ex);
		}
	}

	public void objectModified(DataObject resourceDO) {
		String sourceMethod = "objectModified";
		try {
			if(resourceDO != null)
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "objectModified invoked for resource: " + resourceDO);
				ADDataUpdator.getInstance().addOrUpdateADResourceTracked(resourceDO, 5102);
			} else {
				SyMLogger.info(logger, sourceClass, sourceMethod, "ADResource Row is Empty " + resourceDO);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in ADListenerImpl.objectModified(), input resourceDO: " + resourceDO, ex);
		}
	}

	public void objectDeleted(DataObject resourceDO) {
		String sourceMethod = "objectDeleted";
		try {
			// Unlike the other callbacks there is no null check, so a null input fails at this
			// call and ends in the catch block.
			Row resRow = resourceDO.getRow("Resource");
			SyMLogger.info(logger, sourceClass, sourceMethod, "objectModified invoked for resource: " + resRow);
			// The tracking entry is written before the deleted-resource record is built, so the
			// deletion is counted even if later steps fail.
			ADDataUpdator.getInstance().addOrUpdateADResourceTracked(resourceDO, 5103);
			Row resDelRow = new Row("ADResourceDeleted");
			resDelRow.set("NAME",resRow.get("NAME"));
			resDelRow.set("DOMAIN_NETBIOS_NAME",resRow.get("DOMAIN_NETBIOS_NAME"));
			resDelRow.set("RESOURCE_TYPE",resRow.get("RESOURCE_TYPE"));
			// Later, the post-sync handler pulls any stamp after the sync start back to that start
			// time.
			resDelRow.set("DELETION_FOUND_AT", new Long(System.currentTimeMillis()));
			Row adResRow = resourceDO.getRow("ADResource"); //No I18N
			// Without an ADResource row, only the name, domain, type and time are stored.
			if(adResRow != null) {
				resDelRow.set("DOMAIN_NAME",adResRow.get("DOMAIN_NAME"));
				resDelRow.set("GUID",adResRow.get("GUID"));
				resDelRow.set("DN",adResRow.get("DN"));
				resDelRow.set("DESCRIPTION",adResRow.get("DESCRIPTION"));
				resDelRow.set("CREATION_TIME",adResRow.get("CREATION_TIME"));
				resDelRow.set("MODIFIED_TIME",adResRow.get("MODIFIED_TIME"));
			}
			// Fetches any stored row that the persistence layer matches to resDelRow and
			// overwrites it if one is found; otherwise the row is inserted, so a repeated deletion
			// refreshes the record.
			DataObject resDelDO = SyMUtil.getPersistence().get("ADResourceDeleted",resDelRow);
			if(!resDelDO.isEmpty()){
				 resDelDO.updateRow(resDelRow);
				 SyMUtil.getPersistence().update(resDelDO);
			} else {
				 resDelDO.addRow(resDelRow);
				 SyMUtil.getPersistence().add(resDelDO);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in ADListenerImpl.objectDeleted(), input resourceDO: " + resourceDO, ex);
		}
	}

	/**
	 * Builds a tracking row from the Resource row with the operation code and the current time. It
	 * stores the row with the same fetch-then-update-or-add pattern as objectDeleted, and a null
	 * row returns after the log line.
	 */
	private void updateADResourceTracked(Row resRow, int operation) {
		String sourceMethod =  "updateADResourceTracked";
		try {
			SyMLogger.info(logger, sourceClass, sourceMethod, "updateADResourceTracked() invoked for resource: " + resRow + " with operation: " + operation);
			if(resRow == null) {
				return;
			}
			Row resTrackRow = new Row("ADResourceTracked");
			resTrackRow.set("NAME",resRow.get("NAME"));
			resTrackRow.set("DOMAIN_NETBIOS_NAME",resRow.get("DOMAIN_NETBIOS_NAME"));
			resTrackRow.set("RESOURCE_TYPE",resRow.get("RESOURCE_TYPE"));
			resTrackRow.set("OPERATION_TYPE",new Integer(operation));
			resTrackRow.set("TRACKED_AT",new Long(System.currentTimeMillis()));
		   	DataObject resTrackDO = SyMUtil.getPersistence().get("ADResourceTracked",resTrackRow);

			if(!resTrackDO.isEmpty()){
				 resTrackDO.updateRow(resTrackRow);
				 SyMUtil.getPersistence().update(resTrackDO);
			} else {
				 resTrackDO.addRow(resTrackRow);
				 SyMUtil.getPersistence().add(resTrackDO);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in ADListenerImpl.updateADResourceTracked(), input resourceRow: " + resRow, ex);
		}
	}
    
}
