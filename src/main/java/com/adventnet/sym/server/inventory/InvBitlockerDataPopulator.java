/*
 * Applies BitLocker inventory changes for the computer in InventoryDataPopulator.resourceID to the
 * InvBitlockerStatus and InvBitlockerRecoveryKey tables. The entry method first takes the status
 * entries from inventoryData and handles the inserted ("0"), deleted ("1") and updated ("2")
 * arrays in that order, then does the same for the recovery key entries. New rows are queued in
 * the shared InventoryDataPopulator.inventoryAddDO and updates are merged into inventoryUpdateDO,
 * while deletes go straight to the database through DataAccess.delete. Status updates fill
 * excludeDriveList, which the recovery-key pass reads, so status must be handled before recovery
 * keys.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvBitlockerDataPopulator {

	/**
	 * Entry point; resourceID, inventoryAddDO and inventoryUpdateDO on InventoryDataPopulator must
	 * already be set for this computer, because the helpers read them and do not receive them as
	 * parameters.
	 */
	public static void populateBitlockerStatus(final JSONObject inventoryData) throws JSONException, DataAccessException {
		// Collects drives whose status update reported an UNKNOWN recovery key status while a
		// stored status row existed; it is handed to the recovery-key pass so keys for those
		// drives are not deleted, and it stays empty if no status entries are present.
		ArrayList<String> excludeDriveList = new ArrayList<String>();
		if (inventoryData.has(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID.toString())) {
			final JSONObject bitlockerJSONObject = inventoryData.getJSONObject(InvSecurityConstants.BITLOCKER_STATUS_CLASS_ID.toString());

			if (bitlockerJSONObject.has("0")) {
				//inserted objects
				final JSONArray addedObjArray = bitlockerJSONObject.getJSONArray("0");
				final int n = addedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject addedObject = addedObjArray.getJSONObject(i);
					addBitlockerStatus(addedObject);
				}
			}
			if (bitlockerJSONObject.has("1")) {
				//deleted objects
				final JSONArray removedObjArray = bitlockerJSONObject.getJSONArray("1");
				final int n = removedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject removedObject = removedObjArray.getJSONObject(i);
					deleteBitlockerStatus(removedObject);
				}
			}
			if (bitlockerJSONObject.has("2")) {
				//updated objects
				final JSONArray updatedObjArray = bitlockerJSONObject.getJSONArray("2");
				final int n = updatedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject updatedObj = updatedObjArray.getJSONObject(i);
					updateBitlockerStatus(updatedObj, excludeDriveList);
				}
			}
		}
		// Runs even when the status entries are absent, in which case the exclusion list is empty
		// and every reported recovery key deletion goes ahead.
		populateBitlockerRecoveryKey(inventoryData, excludeDriveList);
	}

	/**
	 * Follows the same insert, delete, update order as the status pass; only the delete step
	 * consults excludeDriveList.
	 */
	private static void populateBitlockerRecoveryKey(final JSONObject inventoryData, final ArrayList<String> excludeDriveList) throws JSONException, DataAccessException {

		if (inventoryData.has(InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID.toString())) {
			final JSONObject bitlockerRecoveryKeyJSONObject = inventoryData.getJSONObject(InvSecurityConstants.BITLOCKER_REVOVERY_KEY_CLASS_ID.toString());

			if (bitlockerRecoveryKeyJSONObject.has("0")) {
				//inserted objects
				final JSONArray addedObjArray = bitlockerRecoveryKeyJSONObject.getJSONArray("0");
				final int n = addedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject addedObject = addedObjArray.getJSONObject(i);
					addBitlockerRecoveryKey(addedObject);
				}
			}
			if (bitlockerRecoveryKeyJSONObject.has("1")) {
				//deleted objects
				final JSONArray removedObjArray = bitlockerRecoveryKeyJSONObject.getJSONArray("1");
				final int n = removedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject removedObject = removedObjArray.getJSONObject(i);
					deleteBitlockerRecoveryKey(removedObject, excludeDriveList);
				}
			}
			if (bitlockerRecoveryKeyJSONObject.has("2")) {
				//updated objects
				final JSONArray updatedObjArray = bitlockerRecoveryKeyJSONObject.getJSONArray("2");
				final int n = updatedObjArray.length();
				for (int i = 0; i < n; ++i) {
					final JSONObject updatedObj = updatedObjArray.getJSONObject(i);
					updateBitlockerRecoveryKey(updatedObj);
				}
			}
		}
	}

	/**
	 * Builds a complete status row keyed by computer and logical drive and stamped with the
	 * current time; the row is only queued in inventoryAddDO, not written here. A missing property
	 * makes getString throw JSONException, which stops the whole populate call and leaves later
	 * entries unprocessed.
	 */
	private static void addBitlockerStatus(final JSONObject bitlockerJSONObject) throws DataAccessException, JSONException {

		Long computerID = InventoryDataPopulator.resourceID;
		String logicalDrive = bitlockerJSONObject.getString(InvSecurityConstants.LOGICAL_DRIVE_PROPERTY.toString());
		String encryptionMethod = bitlockerJSONObject.getString(InvSecurityConstants.ENCRYPTION_METHOD_PROPERTY.toString());
		String encryptionStatus = bitlockerJSONObject.getString(InvSecurityConstants.ENCRYPTION_STATUS_PROPERTY.toString());
		String protectionStatus = bitlockerJSONObject.getString(InvSecurityConstants.BITLOCKER_PROTECTION_STATUS_PROPERTY.toString());
		String lockStatus = bitlockerJSONObject.getString(InvSecurityConstants.LOCK_STATUS_PROPERTY.toString());
		String volumeType = bitlockerJSONObject.getString(InvSecurityConstants.VOLUME_TYPE_PROPERTY.toString());
		String recoveryKeyStatus = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_KEY_STATUS_PROPERTY.toString());
		Long lastUpdatedTime = System.currentTimeMillis();

		Row row = new Row("InvBitlockerStatus");
		row.set("COMPUTER_ID", computerID);
		row.set("LOGICAL_DRIVE", logicalDrive);
		row.set("ENCRYPTION_METHOD", encryptionMethod);
		row.set("ENCRYPTION_STATUS", encryptionStatus);
		row.set("PROTECTION_STATUS", protectionStatus);
		row.set("LOCK_STATUS", lockStatus);
		row.set("VOLUME_TYPE", volumeType);
		row.set("RECOVERY_KEY_STATUS", recoveryKeyStatus);
		row.set("LAST_UPDATED_TIME", lastUpdatedTime);

		InventoryDataPopulator.inventoryAddDO.addRow(row);
	}

	/**
	 * Loads the stored row for this computer and drive, merges it into inventoryUpdateDO, then
	 * queues updateRow with a fresh row carrying the reported values under the same computer and
	 * drive key.
	 */
	private static void updateBitlockerStatus(final JSONObject bitlockerJSONObject, final ArrayList<String> excludeDriveList) throws JSONException, DataAccessException {
		Row row = null;
		Long computerID = InventoryDataPopulator.resourceID;
		String logicalDrive = bitlockerJSONObject.getString(InvSecurityConstants.LOGICAL_DRIVE_PROPERTY.toString());
		String encryptionMethod = bitlockerJSONObject.getString(InvSecurityConstants.ENCRYPTION_METHOD_PROPERTY.toString());
		String encryptionStatus = bitlockerJSONObject.getString(InvSecurityConstants.ENCRYPTION_STATUS_PROPERTY.toString());
		String protectionStatus = bitlockerJSONObject.getString(InvSecurityConstants.BITLOCKER_PROTECTION_STATUS_PROPERTY.toString());
		String lockStatus = bitlockerJSONObject.getString(InvSecurityConstants.LOCK_STATUS_PROPERTY.toString());
		String volumeType = bitlockerJSONObject.getString(InvSecurityConstants.VOLUME_TYPE_PROPERTY.toString());
		String recoveryKeyStatus = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_KEY_STATUS_PROPERTY.toString());
		Long lastUpdatedTime = System.currentTimeMillis();
		Criteria updateCriteria = new Criteria(Column.getColumn("InvBitlockerStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvBitlockerStatus", "LOGICAL_DRIVE"), logicalDrive, QueryConstants.EQUAL));
		//Getting, Merging and Updating dataObject
		DataObject dObj = DataAccess.get("InvBitlockerStatus", updateCriteria);
		//A drive reporting UNKNOWN keeps a previously available recovery key status and time, and is listed in excludeDriveList so its recovery key is not deleted.
		if (dObj != null && !dObj.isEmpty() && recoveryKeyStatus.equalsIgnoreCase("UNKNOWN")) {
			excludeDriveList.add(logicalDrive);
			row = dObj.getFirstRow("InvBitlockerStatus");
			String prevRecoveryKeyStatus = (String) row.get("RECOVERY_KEY_STATUS");
			Long previousUpdatedTime = (Long) row.get("LAST_UPDATED_TIME");
			// Example: stored status AVAILABLE with time T and reported UNKNOWN gives a row with
			// AVAILABLE and T, so the last known key state survives; if the stored status was
			// anything else, UNKNOWN and the current time are written, yet the drive is still
			// added to excludeDriveList.
			if (prevRecoveryKeyStatus.equalsIgnoreCase("AVAILABLE")) {
				recoveryKeyStatus = prevRecoveryKeyStatus;
				lastUpdatedTime = previousUpdatedTime;
			}
		}
		// Merging puts the stored row into the shared update object so the updateRow call below
		// has a row with the same key to match; this happens whether or not the UNKNOWN branch
		// ran.
		InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
		//Adding values to the new row object which has to be updated
		row = new Row("InvBitlockerStatus");
		row.set("COMPUTER_ID", computerID);
		row.set("LOGICAL_DRIVE", logicalDrive);
		row.set("ENCRYPTION_METHOD", encryptionMethod);
		row.set("ENCRYPTION_STATUS", encryptionStatus);
		row.set("PROTECTION_STATUS", protectionStatus);
		row.set("LOCK_STATUS", lockStatus);
		row.set("VOLUME_TYPE", volumeType);
		row.set("RECOVERY_KEY_STATUS", recoveryKeyStatus);
		row.set("LAST_UPDATED_TIME", lastUpdatedTime);

		InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
	}

	/**
	 * Removes the status row for this computer and drive at once through DataAccess, unlike adds
	 * and updates, which are only queued in the shared objects.
	 */
	private static void deleteBitlockerStatus(final JSONObject bitlockerJSONObject) throws JSONException, DataAccessException {
		Long computerID = InventoryDataPopulator.resourceID;
		String logicalDrive = bitlockerJSONObject.getString(InvSecurityConstants.LOGICAL_DRIVE_PROPERTY.toString());
		Criteria deleteCriteria = new Criteria(Column.getColumn("InvBitlockerStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvBitlockerStatus", "LOGICAL_DRIVE"), logicalDrive, QueryConstants.EQUAL));
		DataAccess.delete(deleteCriteria);
	}

	/**
	 * Reads the drive from DRIVE_NAME_PROPERTY rather than LOGICAL_DRIVE_PROPERTY as the status
	 * methods do, but stores it in the same LOGICAL_DRIVE column; the row is queued in
	 * inventoryAddDO.
	 */
	private static void addBitlockerRecoveryKey(final JSONObject bitlockerJSONObject) throws DataAccessException, JSONException {

		Long computerID = InventoryDataPopulator.resourceID;
		String logicalDrive = bitlockerJSONObject.getString(InvSecurityConstants.DRIVE_NAME_PROPERTY.toString());
		String recoveryId = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_ID_PROPERTY.toString());
		String recoveryKey = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_KEY_PROPERTY.toString());
		Row row = new Row("InvBitlockerRecoveryKey");
		row.set("COMPUTER_ID", computerID);
		row.set("LOGICAL_DRIVE", logicalDrive);
		row.set("RECOVERY_ID", recoveryId);
		row.set("RECOVERY_KEY", recoveryKey);

		InventoryDataPopulator.inventoryAddDO.addRow(row);
	}

	/**
	 * Uses the same load, merge and update steps as the status update, matching on computer and
	 * drive only, so both the recovery ID and the key are overwritten with the reported values;
	 * there is no UNKNOWN handling here.
	 */
	private static void updateBitlockerRecoveryKey(final JSONObject bitlockerJSONObject) throws JSONException, DataAccessException {
		Row row = null;
		Long computerID = InventoryDataPopulator.resourceID;
		String logicalDrive = bitlockerJSONObject.getString(InvSecurityConstants.DRIVE_NAME_PROPERTY.toString());
		String recoveryId = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_ID_PROPERTY.toString());
		String recoveryKey = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_KEY_PROPERTY.toString());
		Criteria updateCriteria = new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"), logicalDrive, QueryConstants.EQUAL));
		//Getting, Merging and Updating dataObject
		DataObject dObj = DataAccess.get("InvBitlockerRecoveryKey", updateCriteria);
		InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
		//Adding values to the new row object which has to be updated
		row = new Row("InvBitlockerRecoveryKey");
		row.set("COMPUTER_ID", computerID);
		row.set("LOGICAL_DRIVE", logicalDrive);
		row.set("RECOVERY_ID", recoveryId);
		row.set("RECOVERY_KEY", recoveryKey);

		InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
	}

	/**
	 * The drive name compared with excludeDriveList comes from DRIVE_NAME_PROPERTY while the list
	 * holds LOGICAL_DRIVE_PROPERTY values, and contains() needs an exact, case-sensitive match, so
	 * "C:" and "c:" count as different drives.
	 */
	private static void deleteBitlockerRecoveryKey(final JSONObject bitlockerJSONObject, final ArrayList<String> excludeDriveList) throws JSONException, DataAccessException {
		Long computerID = InventoryDataPopulator.resourceID;
		String recoveyId = bitlockerJSONObject.getString(InvSecurityConstants.RECOVERY_ID_PROPERTY.toString());
		String logicalDisk = bitlockerJSONObject.getString(InvSecurityConstants.DRIVE_NAME_PROPERTY.toString());
		//Drives listed in excludeDriveList keep their recovery key.
		if (!excludeDriveList.contains(logicalDisk)) {
			// Matches computer, recovery ID and drive together, so only the reported key is
			// removed and other keys stored for the same drive are kept.
			Criteria deleteCriteria = new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "RECOVERY_ID"), recoveyId, QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("InvBitlockerRecoveryKey", "LOGICAL_DRIVE"), logicalDisk, QueryConstants.EQUAL));
			DataAccess.delete(deleteCriteria);
		}
	}
}
